/*
 * Forwards every download that a WebView page starts to DownLoadService. The URL goes in the
 * "updateUrl" extra, and the user agent, disposition, MIME type and length are ignored.
 */
package download;

import android.content.Context;
import android.content.Intent;

import com.ixdalio.yisuoyun.util.DownLoadService;

/**
 * Hands a download that a page starts to DownLoadService.
 */
public class DownloadListener implements android.webkit.DownloadListener {

    private final Context context;

    public DownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        context.startService(new Intent(context, DownLoadService.class).putExtra("updateUrl", url));
    }
}
