/*
 * Runs a three-step avatar flow: the user picks a gallery image or takes a photo, the image
 * optionally goes through the system crop activity, and the resulting Uri goes to the callback.
 * The host activity must forward its results to onActivityResult and call saveState/restoreState,
 * because tempUri has to survive recreation for the crop result to be reported. Camera output is
 * named from the shared ApplicationInit.startTimeMillis, which startCamera sets and
 * onActivityResult reads back to rebuild the same path. On API 30+ the crop writes to a fresh
 * MediaStore entry, which is decoded, deleted and re-encoded into tempUri.
 */
package com.tormelin.mvp.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ToastUtil;

import app.storage.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class AvatarPicker {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so the
     * host must forward results carrying these codes.
     */
    public static final int REQUEST_PICK_IMAGE = 11;
    public static final int REQUEST_CAPTURE = 12;
    public static final int REQUEST_CROP = 13;

    public static final String MIME_IMAGE_ANY = "image/*";

    /**
     * Receives the final image Uri: the crop result at tempUri, or the picked or captured Uri
     * itself when cropping is off or the crop activity cannot start.
     */
    public interface AvatarCallback {
        void onImageSelected(Uri imageUri);
    }

    private AvatarCallback callback;

    /**
     * Bundle key under which saveState stores tempUri as a string and restoreState reads it back.
     */
    private static final String TEMP_URI_KEY = "KEY_TEMP_URI";


    /**
     * When false, startCrop skips the crop activity and hands the source Uri straight to the
     * callback.
     */
    private boolean cropEnabled = true;

    /**
     * Destination of the cropped image, set each time a crop starts; REQUEST_CROP results report
     * it, so it must be restored after recreation.
     */
    private Uri tempUri;

    private Activity activity;

    /**
     * Relative name used both to build tempFilePath and, on API 30+, as the MediaStore display
     * name.
     */
    String tempFileName = "/temp/imagehead.jpg";

    private String tempFilePath = StorageUtils.resolveFullPath(tempFileName);


    /**
     * Defaults to cropping enabled.
     */
    public AvatarPicker(Activity activity, AvatarCallback callback) {
        this(activity, callback, true);
    }

    public AvatarPicker(Activity activity, AvatarCallback callback, boolean cropEnabled) {
        this.activity = activity;
        this.callback = callback;
        this.cropEnabled = cropEnabled;
    }

    /**
     * Any result other than RESULT_OK is ignored, so a cancelled pick, capture or crop produces no
     * callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        // A null data intent is skipped silently; otherwise the picked content Uri
                        // goes on to cropping.
                        startCrop(data.getData());
                    }
                    break;
                case REQUEST_CAPTURE:
                    // Rebuilds the file path startCamera used from the shared timestamp; a zero
                    // timestamp is treated as no capture started, and nothing happens.
                    if (ApplicationInit.startTimeMillis != 0) {
                        File hf = new File(StorageUtils.getOrCreateDir("temp"), ApplicationInit.startTimeMillis + ".jpg");
                        // If the camera app wrote no file, the result is dropped without a
                        // callback.
                        if (hf.exists()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = FileProvider.getUriForFile(activity, activity
                                        .getPackageName() + ".fileProvider", hf);
                                startCrop(contentUri);
                            } else {
                                startCrop(Uri.fromFile(hf));
                            }
                        }
                    }
                    break;
                case REQUEST_CROP:
                    if (data != null && callback != null) {
                        // On API 30+ the crop app wrote to the MediaStore entry created in
                        // startCrop, and data carries that Uri; the image is copied from it into
                        // tempUri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Uri srcUri = data.getData();
                            Bitmap bitmap = null;
                            InputStream inputStream = null;
                            try {
                                inputStream = activity.getContentResolver().openInputStream(srcUri);
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            } finally {
                                // The finally block always closes the stream and deletes the
                                // MediaStore entry, even when decoding failed, so the temporary
                                // image does not stay in the shared collection.
                                IoUtil.closeQuietly(inputStream);
                                try {
                                    activity.getContentResolver().delete(srcUri, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only a decoded bitmap is re-encoded as a quality-100 JPEG into
                            // tempUri and reported; a failed decode means no callback.
                            if (bitmap != null) {
                                OutputStream stream = null;
                                try {
                                    stream = activity.getContentResolver().openOutputStream(tempUri);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    stream.flush();
                                } catch (Throwable throwable) {
                                }
                                IoUtil.closeQuietly(stream);
                                // The bitmap is recycled before the callback runs, so the receiver
                                // must read the image from tempUri.
                                BitmapUtil.recycle(bitmap);
                                callback.onImageSelected(tempUri);
                            }
                        }
                        else {
                            // Below API 30 the crop app wrote directly to tempUri through
                            // EXTRA_OUTPUT, so tempUri is reported as is.
                            callback.onImageSelected(tempUri);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Needs a non-null Bundle; an absent or empty key leaves tempUri null.
     */
    public void restoreState(Bundle savedInstanceState){
        String uri = savedInstanceState.getString(TEMP_URI_KEY, "");
        tempUri = StringUtil.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * Writes nothing when no crop has started, so a later restoreState yields null.
     */
    public void saveState(Bundle outState) {
        if(tempUri!=null)
            outState.putString(TEMP_URI_KEY, tempUri.toString());
    }

    /**
     * Stamps the shared start time before naming the output file, so onActivityResult can rebuild
     * the same path; for example, a time of 12345 gives temp/12345.jpg.
     */
    public void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ApplicationInit.startTimeMillis = System.currentTimeMillis();
            File hf = new File(StorageUtils.getOrCreateDir("temp"), ApplicationInit.startTimeMillis + ".jpg");
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(activity, activity
                        .getPackageName() + ".fileProvider", hf);
                // The camera app needs write permission on the provider Uri to save the photo
                // there.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                contentUri = Uri.fromFile(hf);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            LogUtil.logException(e);
            LogUtil.logMessage("$$$ No Camera.");
            ToastUtil.showToast(R.string.tip_no_gallery);
        }
    }

    /**
     * With cropping off, the source Uri goes straight to the callback and tempUri keeps its old
     * value.
     */
    public void startCrop(Uri uri) {
        if (!cropEnabled) {
            if (callback != null) {
                callback.onImageSelected(uri);
            }
            return;
        }

        try{
            // This action is not part of the public SDK, so on a device with no matching activity
            // the start call throws and control falls into the catch below.
            Intent intent = new Intent("com.android.camera.action.CROP"); //run the crop action
            intent.setDataAndType(uri, MIME_IMAGE_ANY); //set data and type to the given URI and type of action

            intent.putExtra("crop", true); //enable crop property

            intent.putExtra("aspectX", 1); //set the aspect ratio of x to 1
            intent.putExtra("aspectY", 1); //set the aspect ratio of y to 1

            intent.putExtra("outputX", 360); //set cropped image width to maximum 360 pixels
            intent.putExtra("outputY", 360); //set cropped image height to maximum 360 pixels

            // tempUri is the file Uri on every API level, because on API 30+ onActivityResult
            // copies the MediaStore result into it.
            tempUri= Uri.parse("file:///"+tempFilePath);
            Uri resultUri = tempUri;
            // On API 30+ the crop app gets a new MediaStore image entry as its output instead of
            // the file Uri; onActivityResult deletes that entry after copying it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, tempFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, MIME_IMAGE_ANY);
                resultUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri); //set the Uri

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // set crop image to jpg
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            activity.startActivityForResult(intent, REQUEST_CROP);
        }
        catch (Exception ex){
            LogUtil.logMessage("$$$ No Gallery.");
            if (callback != null) {
                callback.onImageSelected(uri);
            }
        }
    }

    /**
     * Opens the system picker over external images; the result arrives as REQUEST_PICK_IMAGE and
     * is forwarded to startCrop.
     */
    public void startGallery() {
        try{
            //use standard intent to pick an image
            Intent captureIntent = new Intent(Intent.ACTION_PICK,null);
            captureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_IMAGE_ANY);
            //we will handle the returned data in onActivityResult
            activity.startActivityForResult(captureIntent, REQUEST_PICK_IMAGE);
        }
        catch (Exception ex){
            // Having no picker app only produces a toast; the callback is not called.
            LogUtil.logMessage("$$$ No Gallery.");
            ToastUtil.showToast(R.string.tip_no_gallery);
        }
    }
}
