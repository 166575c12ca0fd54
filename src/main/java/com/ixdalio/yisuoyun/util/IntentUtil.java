/*
 * Builds a chooser that offers gallery picking plus a camera capture. The camera option writes to
 * a new file named by the time of day in an "image" folder under the external cache. That file's
 * Uri is kept in a static field, so the caller can read it with getImageUri once the result comes
 * back. Each build first deletes the plain files already in that folder.
 */
package com.ixdalio.yisuoyun.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IntentUtil {

    /**
     * Set by takePhoto and shared by all callers, so only the last chooser built can be read back.
     */
    private static Uri imageUri;    //图片路径的Uri

    /**
     * 打开相册或者拍照的intent
     */
    public static Intent createImageChooserIntent(Context cx){

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraIntent = takePhoto(cx);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "选译操作");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {cameraIntent});
        return chooserIntent;
    }

    //创建一个ACTION_IMAGE_CAPTURE的Intent
    private static Intent takePhoto(Context cx){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // From Android N on, a content Uri from FileProvider is used, with authority
            // packageName plus ".fileProvider". Older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(cx,
                        cx.getApplicationInfo().packageName + ".fileProvider",
                        createImageFile(cx));
            }else {
                imageUri = Uri.fromFile(createImageFile(cx));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 指定存储路径，这样就可以保存原图了
        if(imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        return intent;
    }


    //创建目录，保存拍照的图片
    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDir = new File(context.getExternalCacheDir().getPath() + File.separator + "image" + File.separator);
        if (storageDir.exists()) {
            if (storageDir.isDirectory()) {
                // Only plain files are cleared. If a file sits where the folder should be, it is
                // deleted so mkdir can create the folder.
                deleteDirectory(storageDir);
            } else if (storageDir.isFile()) {
                storageDir.delete();
            }
        }
        storageDir.mkdir();
        // The name follows the pattern yyyyMMdd_HHmmss plus ".jpg", so two captures within the
        // same second share a name.
        return new File(storageDir.getPath(), imageFileName);
    }

    private static void deleteDirectory(File storageDir) {
        File[] files = storageDir.listFiles();

        for (int i = 0; i < files.length; i++) {
            // 只删除文件，子目录保留
            if (files[i].isFile()) {
                files[i].delete(); // 删除该文件
            }
        }
    }

    public static Uri getImageUri(){
        return imageUri;
    }


}
