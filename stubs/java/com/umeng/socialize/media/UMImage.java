// Stand-in for the Umeng share SDK (not served by any registry here): a share thumbnail, a drawable
// resource or a picture URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String source;

    public UMImage(Context context, int resourceId) {
        source = "resource:" + resourceId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return source;
    }
}
