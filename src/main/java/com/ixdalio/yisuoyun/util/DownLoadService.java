/*
 * Service that takes a download URL from the intent that starts it and queues the file with the
 * system DownloadManager in the app's external Downloads folder. It then watches the downloads
 * provider for changes. On each change it looks up its own task by id and broadcasts the
 * percentage under "DownLoadService.GetFileSize". On success it broadcasts "download.finish" and
 * stops, and on failure it just stops. download() sets mTaskId and downloadManager before it
 * registers the observer, and checkDownloadStatus() reads both, so that order must hold.
 */
package com.ixdalio.yisuoyun.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class DownLoadService extends Service {
    private static String TAG = "DownLoadService";
    /**
     * Id returned by enqueue. A later download replaces it, so only the newest task is tracked.
     */
    private long mTaskId;
    /**
     * Rebuilt for each progress broadcast. The success broadcast uses its own local intent.
     */
    Intent intent;
    private DownLoadChangeObserver observer;
    private DownloadManager downloadManager;
    /**
     * File name taken from the last path segment of the URL.
     */
    private String versionName;
    /**
     * Directory from Util.getDownLoadDir, used only to delete a same-named file before enqueueing.
     */
    private String downloadDir;//下载目录
    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent (a restart) or no "updateUrl" extra nothing is enqueued and the service
        // just keeps running.
        String downloadUrl = intent == null ? null : intent.getStringExtra("updateUrl");
        if(downloadUrl == null){
            return super.onStartCommand(intent,flags,startId);
        }
        //获取新版本的apk文件名
        versionName =  downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
        // For example "a/b/app.apk" gives "app.apk". A URL with no "/" is used whole, and one
        // ending in "/" gives an empty name.
        download(downloadUrl, versionName);
        return super.onStartCommand(intent,flags,startId);
    }


    /**
     * Runs for each start command that carries a URL. It builds and enqueues the request, then
     * replaces any earlier observer.
     */
    public void download(String downloadUrl, String versionName) {
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //漫游网络是否可以下载
        request.setAllowedOverRoaming(false);
        //设置文件类型，可以在下载结束后自动打开该文件
        request.setMimeType("application/vnd.android.package-archive");
        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //被扫描到
        request.setVisibleInDownloadsUi(true);
        //设置通知栏的标题
        request.setTitle("正在下载...");
        //获取下载目录
        downloadDir = Util.getDownLoadDir(this);
        //文件存放目录
        File apkFile = new File(downloadDir, versionName);
        // A same-named file left from an earlier run is removed first.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        // The file keeps the URL's name and lands in the Downloads folder of the app's external
        // files directory.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, versionName);
        //获取系统的服务DownloadManager
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //加入下载队列
        mTaskId = downloadManager.enqueue(request);

        //注册监听
        if (observer != null) {
            // Without this, the observer of an earlier download would keep firing next to the new
            // one.
            getContentResolver().unregisterContentObserver(observer);
        }
        // With a null handler, onChange is delivered on a binder thread rather than the main
        // thread.
        observer = new DownLoadChangeObserver(null);
        // notifyForDescendants is true, so changes to any download row trigger a query. The query
        // then keeps only mTaskId.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    class DownLoadChangeObserver extends ContentObserver{
        public DownLoadChangeObserver(Handler handler){
            super(handler);
        }

        //当所监听的Uri发生改变的时候，就会回到onChange方法
        @Override
        public void onChange(boolean selfChange) {
            checkDownloadStatus();
        }
    }


    /**
     * Reads the single row for mTaskId, broadcasts progress, then acts on the status. It relies on
     * download() having already set downloadManager.
     */
    private void checkDownloadStatus(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);//筛选下载任务，传入任务ID
        Cursor cursor = downloadManager.query(query);
        try {
            // If the task is gone, the cursor is empty and nothing is sent.
            if(cursor.moveToFirst()){
                //文件总大小
                int  fileSizeIdx =
                        cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                //这个是已经下载的进度
                int  downloadSizeIdx =
                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long  fileSize = cursor.getLong(fileSizeIdx);//文件大小
                long   downloadedSize = cursor.getLong(downloadSizeIdx);//已下载的文件大小
                intent = new Intent();
                intent.setAction("DownLoadService.GetFileSize");
                // The percentage uses integer division, e.g. 2,500,000 of 10,000,000 bytes gives
                // 25; it is 0 while the total size is not known yet.
                long progress = fileSize > 0 ? downloadedSize*100/fileSize : 0;
                intent.putExtra("progress",(int) progress);
                Log.i(TAG,">>>正在下载" +progress);
                sendBroadcast(intent);

                //通过Cursor拿到当前下载状态
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                //成功时广播下载完成并停止服务，失败时停止服务
                switch (status){
                    // PAUSED and PENDING have no break and fall through to RUNNING, so a paused
                    // task logs all three lines. None of these three stops the service.
                    case DownloadManager.STATUS_PAUSED:
                        Log.d(TAG,">>>下载暂停");
                    case DownloadManager.STATUS_PENDING:
                        Log.d(TAG,">>>下载延迟");
                    case DownloadManager.STATUS_RUNNING:
                        Log.d(TAG,">>>正在下载");
                        break;
                    // After stopSelf, onDestroy unregisters the observer, so no further progress
                    // is sent.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.d(TAG,">>>下载完成");
                        Intent intent = new Intent("download.finish");
                        sendBroadcast(intent);
                        stopSelf();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        stopSelf();
                        Log.d(TAG,">>>下载失败");
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs on every path, including after an exception while reading columns.
            cursor.close();
        }

    }

    @Override
    public void onDestroy() {
        // Ends change callbacks once the service is gone.
        if(observer!=null){getContentResolver().unregisterContentObserver(observer);}
        super.onDestroy();
    }
}
