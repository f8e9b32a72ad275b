/*
 * Text helper that turns each occurrence of a keyword into a colored, non-underlined clickable
 * span, all sharing one click listener.
 */
package com.lanrenia.sdk.market.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文本处理
 */
public class TextUtil {

    /**
     * 给文本中每处关键字着色并设为可点击，点击时交给 listener
     *
     * @param color   关键字颜色，如 "#F59A23"
     * @param text    文本
     * @param keyword 关键字
     */
    public static SpannableString checkKeyWordWithoutWithClick(String color, String text, String keyword, final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Parsed once before the loop; an unknown color string throws IllegalArgumentException
        // before any span is set.
        final int keywordColor = Color.parseColor(color);
        // The search resumes after each match, so overlapping hits are skipped. Example: keyword
        // "aa" in "aaa" marks only index 0 to 2.
        for (int start = text.indexOf(keyword); start >= 0; start = text.indexOf(keyword, start + keyword.length())) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Every span forwards to the same listener, so the click cannot tell which
                    // occurrence was tapped.
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(keywordColor);
                    // Turns off the underline that ClickableSpan draws by default, leaving only
                    // the color.
                    ds.setUnderlineText(false);
                }
            }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
