/*
 * A plain WebView with only the single-Context constructor and no added behavior.
 */
package com.ixdalio.yisuoyun.util;

import android.content.Context;
import android.webkit.WebView;

public class ShuPaiWebView extends WebView {


    public ShuPaiWebView(Context context) {
        super(context);
    }
}
