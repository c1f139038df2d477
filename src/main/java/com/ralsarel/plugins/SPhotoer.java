/*
 * Lets the Unity side get a cropped photo from the camera or the gallery and receive the resulting
 * file path. The static cropPhoto stores the requested output size and starts the camera or the
 * picker. onActivityResult then passes the returned image to the system crop activity and, when
 * that finishes, reports the cropped file to Unity. The camera image is staged as temp.jpg under
 * storedRoot, while the crop output is a fixed file in the external cache. initialize must run
 * before any request, because it sets the activity and the storage root.
 */
package com.ralsarel.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.elvorix.u3dplugins.AppUtils;
import com.elvorix.u3dplugins.PluginBase;
import com.elvorix.u3dplugins.PluginMiddleware;

import java.io.File;
import java.io.FileOutputStream;

public class SPhotoer extends PluginBase {
    private Activity activity;
    private String packageName;
    public File storedRoot;
    /**
     * Output size in pixels passed to the crop activity; it stays 400 by 400 until the static
     * cropPhoto overwrites both values.
     */
    private int cropWidth = 400;
    private int cropHeight = 400;

    public static final int RID_NONE = 0;
    public static final int RID_PHOTOTAKE = 101001;
    public static final int RID_PHOTOSELECT = 101002;
    public static final int RID_PHOTOZOOM = 101003;
    public static final int RID_CROPRESULT = 101004;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    public void initialize(PluginMiddleware middleware) {
        super.initialize(middleware);
        this.activity = middleware.currentActivity();
        // Below API 24 the camera gets a file URI and cannot write into private files, so the
        // photo goes to the external cache there.
        this.storedRoot = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? activity.getFilesDir() : activity.getExternalCacheDir();
        this.packageName = this.activity.getApplication().getPackageName();
    }

    /**
     * Acts only on the request codes this plugin starts and ignores all others. After a camera
     * shot the data intent is not read, because the camera wrote to temp.jpg through EXTRA_OUTPUT,
     * so the crop step is given that file's URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RID_PHOTOSELECT:
                if (resultCode == Activity.RESULT_CANCELED || data == null) return;
                this.cropPhoto(data.getData());
                break;
            case RID_PHOTOTAKE:
                if (resultCode == Activity.RESULT_CANCELED) return;
                this.cropPhoto(getUriForFile(getStoredPath("temp.jpg")));
                break;
            case RID_CROPRESULT:
                break;
            case RID_PHOTOZOOM:
                // Success is judged by the cropped file existing, which works because cropPhoto
                // deletes any earlier file first; Unity then gets "0;" followed by the file's
                // absolute path.
                File file = getCroppedStorePath();
                if (resultCode == Activity.RESULT_CANCELED || !file.isFile()) break;
                AppUtils.logD("onCropPhotoResult file:" + file.getAbsolutePath());
                this.middleware.sendUnityMessege("OnPortraitCallback", "0;" + file.getAbsolutePath());
                break;
        }
    }

    /**
     * Called from the Unity side. Looks up the instance registered under "SPhotoer" and stores the
     * size for the later crop step, then opens the camera when way is 1 and the gallery picker for
     * any other value.
     */
    static public void cropPhoto(int way, int width, int height) {
        SPhotoer instance = (SPhotoer) PluginMiddleware.getInstance().pluginsMap.get("SPhotoer");
        instance.cropWidth = width;
        instance.cropHeight = height;

        if (way == 1) {
            instance.takePhoto(RID_PHOTOTAKE);
        } else {
            instance.selectPhoto(RID_PHOTOSELECT);
        }
    }

    public File getStoredPath(String filename) {
        return new File(storedRoot, filename);
    }

    /**
     * From API 24 a FileProvider content URI is used, with the package name plus ".provider" as
     * authority, since plain file URIs cannot be handed to other apps there.
     */
    public Uri getUriForFile(File file) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(activity, this.packageName + ".provider", file) : Uri.fromFile(file);
    }

    /**
     * Both branches point the camera at the same temp.jpg; only from API 24 are read and write
     * grants added so the camera can write through the provider URI.
     */
    private void takePhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = getUriForFile(this.getStoredPath("temp.jpg"));
        } else {
            imageUri = Uri.fromFile(getStoredPath("temp.jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        this.activity.startActivityForResult(intent, requestCode);
    }

    private void selectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        this.activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fixed crop target in the external cache on every API level, unlike storedRoot; each crop
     * overwrites the same file.
     */
    private File getCroppedStorePath() {
        return new File(activity.getExternalCacheDir(), "ralsarel/croped.jpg");
    }

    private void cropPhoto(Uri sourceUri) {
        File croppedFile = getCroppedStorePath();

        File cropDir = croppedFile.getParentFile();
        if (!cropDir.isDirectory()) {
            if (!cropDir.mkdirs()) {
                AppUtils.logE("CropPhoto failed ,I/O error, can not access or create dir:" + cropDir.getAbsolutePath());
                return;
            }
        }
        // Removing the old result keeps a stale crop from being reported when the crop activity
        // returns without writing a new one.
        if (croppedFile.isFile()) {
            croppedFile.delete();
        }
        Uri croppedUri = getUriForFile(croppedFile);
        final String ACTION_NAME = "com.android.camera.action.CROP";
        Intent intent = new Intent(ACTION_NAME);
        intent.setDataAndType(sourceUri, IMAGE_UNSPECIFIED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The grant reaches the output URI only through the clip data.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, croppedUri));
        }
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropWidth);// 裁剪后输出图片的尺寸大小
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("noFaceDetection", true);// 人脸识别
        // With return-data false the crop activity writes the image to EXTRA_OUTPUT instead of
        // returning it in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, RID_PHOTOZOOM);
    }

    private void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
        bitmap.compress(format, 100, fOut);
        fOut.flush();
        fOut.close();
    }
}
