/*
 * Modal consent dialog whose theme, layout, view ids and text are all looked up by name through
 * RUtil. The refuse button only shows a toast, so agreeing is the one exit: it dismisses the
 * dialog and then hands the click to the caller's listener. The agreement phrase inside the
 * description text is made clickable and opens WebActivity with privacyUrl when that value looks
 * usable.
 */
package com.lanrenia.sdk.market.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.market.app.WebActivity;
import com.lanrenia.sdk.market.util.RUtil;
import com.lanrenia.sdk.market.util.TextUtil;

public class PrivacyDialog extends Dialog {
    private View.OnClickListener clickListener;
    private String privacyUrl;

    private PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PrivacyDialog(Context context, String privacyUrl, View.OnClickListener onClickListener) {
        this(context, RUtil.style("MixSDK_Dialog"));
        this.clickListener = onClickListener;
        this.privacyUrl = privacyUrl;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(RUtil.layout("mix_dialog_privacy"));
        // With cancel disabled, the back key and outside taps cannot close the dialog, which keeps
        // agree as the only way out.
        setCancelable(false);
        findViewById(RUtil.id("mix_tv_privacy_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "需要同意协议才能继续游戏", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(RUtil.id("mix_tv_privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the caller's listener runs, so whatever the
                // listener opens next does not sit under this dialog.
                dismiss();
                clickListener.onClick(view);
            }
        });
        String describe = getContext().getResources().getString(RUtil.string("mix_dialog_privacy_describe"));
        TextView textView = findViewById(RUtil.id("mix_tv_privacy_describe"));
        textView.setText(TextUtil.checkKeyWordWithoutWithClick("#F59A23", describe, "《服务及隐私政策协议》", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values "1", "" and "null" count as no link. In those cases the user sees a
                // toast naming the value instead of opening a blank page.
                if (!privacyUrl.equals("1") && !privacyUrl.equals("") && !privacyUrl.equals("null")) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("WEB_URL", privacyUrl);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "隐私协议链接错误：" + privacyUrl, Toast.LENGTH_SHORT).show();
                }
            }
        }));
        textView.setHighlightColor(Color.parseColor("#FFFFFF"));
        // LinkMovementMethod lets taps reach the clickable phrase. The white highlight color set
        // above replaces the default tap highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
