/*
 * Builds a loading dialog whose style and layout are looked up by name. Because it cannot be
 * cancelled, Back does not close it and the caller must dismiss it.
 */
package com.lanrenia.sdk.market.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * 对话框
 */
public class DialogUtils {

    /**
     * 加载中对话框，不可取消
     */
    public static Dialog createLoadingDialog(Activity activity) {
        // RUtil throws IllegalArgumentException if the style or layout name is absent.
        Dialog dialog = new Dialog(activity, RUtil.style("MixSDK_Loading_Dialog"));
        dialog.setContentView(RUtil.layout("mix_dialog_loading"));
        dialog.setCancelable(false);
        return dialog;
    }
}
