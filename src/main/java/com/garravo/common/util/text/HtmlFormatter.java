/*
 * Turns an HTML string into styled text, using the flagged fromHtml on API 24 and later and the
 * one-argument form before.
 */
package com.garravo.common.util.text;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Styled text (bold, line breaks...) from HTML.
 */
public class HtmlFormatter {

    @SuppressWarnings("deprecation")
    public static Spanned format(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
