/*
 * Lets the user pick a new avatar from the camera or an image picker, crops it to a square with
 * the system crop activity, and reports the saved file path through an EditInfoCallback. The flow
 * starts at onAvatarOptionClick, which asks for the camera or storage permission and then calls
 * launchPicker. Each launched activity is started on the fragment with a request code, and the
 * host must forward the matching results to onActivityResult. That method sends camera and picker
 * results to startCrop, and sends the crop result to a background step that re-encodes the file
 * before calling onAvatarUploaded. Every step reads or overwrites the shared avatarPath field,
 * which the constructor restores from the saved-state key mAvatarPath.
 */
package org.velreren.android.video.ui.account.lite.info.page.editprofile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.FileProviderUtils;

public class AvatarPicker {

    private static final String TAG = "EditNameIconViewHolder";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * launchPicker's switch uses the literals 0 and 1, which equal CAMERA and GALLERY. On API 19
     * and up the picker uses CALLERY_HIGH (5) instead of GALLERY.
     */
    private final static int CAMERA = 0;
    private final static int GALLERY = 1;
    private final static int CROP_PIC = 2;
    private final static int CALLERY_HIGH = 5;
    private View view;
    private AccountBaseActivity activity;
    private Fragment fragment;

    /**
     * Path of the temporary image that the camera, the crop or the pre-API-19 picker writes to.
     * launchPicker and startCrop reassign it before each launch, and onActivityResult builds its
     * URI from the last value stored here.
     */
    private String avatarPath;
    private EditInfoCallback editUI;
    private boolean ready;
    /**
     * True on API 19 and later. It selects the picker variant in launchPicker and decides whether
     * startCrop asks for a fixed output size.
     */
    private final static boolean ISKIKAT = Build.VERSION.SDK_INT >= 19;

    /**
     * Base name passed to EditInfoUtils.obtainImageSavePath for every camera, picker and crop
     * output.
     */
    private String tempFileName = "EditPersonalTemp";

    public AvatarPicker(AccountBaseActivity activity, Fragment fragment, EditInfoCallback editInfoCallback
            , View iconView, Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.editUI = editInfoCallback;
        this.view = iconView;
        // When the host is recreated, the path of the image in progress is restored, so a late
        // activity result still refers to its file.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState
                    .getString("mAvatarPath");
        }
        ready = true;
    }

    /**
     * The left image option needs the camera permission and the right one needs the
     * external-storage write permission; any other id does nothing. The picker starts only from
     * onPermissionResult when result is true. Grant results and denials are also passed to the
     * PassportManager permission handler.
     */
    public void onAvatarOptionClick(int viewId) {

        if (viewId == AccountRes.Id.psdk_half_info_images_left) {
            activity.requestPermission(Manifest.permission.CAMERA, 1, new AccountBaseActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean result, boolean ungrantedForever) {
                    PassportManager.getClient().getPermissionHandler().onCameraPermissionResult(activity, result, ungrantedForever);
                    if (result) {
                        launchPicker(CAMERA);
                    }
                }

                @Override
                public void onPermissionDenied(boolean ungrantedForeverBeforeRequest, boolean ungrantedForever) {
                    PassportManager.getClient().getPermissionHandler().onCameraRationale(activity, ungrantedForeverBeforeRequest, ungrantedForever);
                }
            });
        } else if (viewId == AccountRes.Id.psdk_half_info_images_right) {
            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, new AccountBaseActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean result, boolean ungrantedForever) {
                    PassportManager.getClient().getPermissionHandler().onStoragePermissionResult(activity, result, ungrantedForever);
                    if (result) {
                        launchPicker(GALLERY);
                    }
                }

                @Override
                public void onPermissionDenied(boolean ungrantedForeverBeforeRequest, boolean ungrantedForever) {
                    PassportManager.getClient().getPermissionHandler().onStorageRationale(activity, ungrantedForeverBeforeRequest, ungrantedForever);
                }
            });
        }
    }

    /**
     * Gets a fresh temporary path and content URI, then starts either the camera (choice 0) or an
     * image picker (choice 1). Any other value only updates avatarPath. If the activity fails to
     * start, the exception is logged and otherwise ignored.
     */
    private void launchPicker(int choice) {
        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri iconUri = FileProviderUtils.getUriForFile(activity, avatarPath);

        switch (choice) {
            case 0:

                // 用户两次打开相机，没进行任何操作，可能导致之前缓存的图像将被使用
                if (iconUri != null && EditInfoUtils.isFileValid(iconUri)) {
                    File file = new File(iconUri.getPath());
                    file.delete();
                }

                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to iconUri instead of returning a
                // thumbnail. The read and write grant flags let it open that content URI.
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, iconUri);
                intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    fragment.startActivityForResult(intentCamera, CAMERA);
                } catch (Exception e) {
                    LogBuffer.logFormat(TAG, "startActivityForResult:%s", e.getMessage());
                }
                FileProviderUtils.grantUriPermissions(activity, intentCamera, iconUri);
                break;
            case 1:
                // Below API 19, one GET_CONTENT intent asks the picker to crop to 1:1 at 300 by
                // 300 and write a JPEG straight to iconUri. Its GALLERY result therefore goes to
                // the re-encode step without a separate startCrop.
                if (!ISKIKAT) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", false);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        fragment.startActivityForResult(intent, GALLERY);
                    } catch (Exception e) {
                        LogBuffer.log(TAG, e.toString());
                    }
                } else {// KITKAT，兼容4.4
                    // From API 19, the picker only returns a URI in the result data. The
                    // CALLERY_HIGH branch of onActivityResult copies that image and then crops it.
                    Intent picture = new Intent();
                    picture.setAction(Intent.ACTION_GET_CONTENT);
                    picture.setType("image/*");
                    picture.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        fragment.startActivityForResult(picture, CALLERY_HIGH);
                    } catch (Exception e) {
                        LogBuffer.log(TAG, e.toString());
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * Handles results for the four request codes. The URI is rebuilt from avatarPath before
     * branching, so it points at the file of the most recent launch. Any result other than
     * RESULT_OK calls onEditCancelled, except a camera result whose target file is already valid.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri iconUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        // This check comes before the result code. A photo already written to the target file is
        // therefore cropped even if the camera reports a cancel.
        if (requestCode == CAMERA && EditInfoUtils.isFileValid(iconUri)) {
            EditInfoUtils.resetPictureOrientation(avatarPath);
            startCrop(iconUri);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Reached only when the file check above failed but the camera reported RESULT_OK;
                // the crop is still attempted.
                case CAMERA:
                    EditInfoUtils.resetPictureOrientation(avatarPath);
                    startCrop(iconUri);
                    break;

                // The crop activity wrote its JPEG to the path startCrop chose. That file is
                // decoded, passed through BitmapUtils.process and saved over the same path before
                // the callback receives the path.
                case CROP_PIC:
                    if (iconUri == null) {
                        break;
                    }
                    // SERIAL_EXECUTOR runs queued tasks one at a time. Decoding and saving stay
                    // off the main thread, and the tasks queued here never overlap each other.
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (activity == null) {
                                    return;
                                }
                                Bitmap iconBitmap = EditInfoUtils.decodeSampledBitmap(
                                        activity, avatarPath);
                                if (iconBitmap != null) {
                                    BitmapUtils.process(iconBitmap);
                                    BitmapUtils.saveToFile(avatarPath, iconBitmap);
                                    iconBitmap.recycle();
                                }
                                // Called even when decoding returned null, in which case the
                                // callback gets the path of the unchanged file. It runs on the
                                // executor's thread, not the main thread.
                                updateAvatar();
                            } catch (Exception e) {
                                LogBuffer.log(TAG, e.toString());
                            }
                        }
                    });
                    break;
                // Result of the pre-API-19 picker, which has already cropped into avatarPath, so
                // the same re-encode step as CROP_PIC runs. This task catches Throwable, so errors
                // such as OutOfMemoryError are logged as well.
                case GALLERY:
                    if (iconUri == null) {
                        break;
                    }
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (activity == null) {
                                    return;
                                }
                                Bitmap iconBitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                if (iconBitmap != null) {
                                    BitmapUtils.process(iconBitmap);
                                    BitmapUtils.saveToFile(avatarPath, iconBitmap);
                                    iconBitmap.recycle();
                                }
                                updateAvatar();
                            } catch (Throwable e) {
                                LogBuffer.log(TAG, e.toString());
                            }
                        }
                    });
                    break;
                // Result of the API 19+ picker. The chosen item is resolved to a file path, first
                // as a document URI and then through the content resolver. If neither gives an
                // existing file, the method stops and no callback fires.
                case CALLERY_HIGH:
                    if (data == null) {
                        break;
                    }
                    Uri uri = data.getData();
                    String picturePathFromDocumentUri = EditInfoUtils.getPathFromDocumentUri(
                            activity, uri);

                    if (StringUtils.isEmpty(picturePathFromDocumentUri)) {
                        picturePathFromDocumentUri = EditInfoUtils.getPathFromUri(
                                activity.getContentResolver(), uri);
                    }
                    if (StringUtils.isEmpty(picturePathFromDocumentUri)) {
                        break;
                    }
                    File file = new File(picturePathFromDocumentUri);
                    if (!file.exists()) {
                        break;
                    }
                    FileInputStream fileInputStream = null;

                    try {
                        fileInputStream = new FileInputStream(file);
                        // The picked file is copied into the temporary file so the crop reads a
                        // URI this app provides instead of the source file. startCrop then calls
                        // obtainImageSavePath again with the same name for its output.
                        String temp = EditInfoUtils.obtainImageSavePath(activity,
                                tempFileName);
                        EditInfoUtils.writeStreamToFile(temp, fileInputStream);
                        startCrop(FileProviderUtils.getUriForFile(activity, temp));
                    } catch (FileNotFoundException e) {
                        LogBuffer.logFormat(TAG, "cropImageUri:%s", e.getMessage());
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                LogBuffer.logFormat(TAG, "inputStream.close:%s", e.getMessage());
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        } else {
            editUI.onEditCancelled();
        }

    }

    private void updateAvatar() {
        editUI.onAvatarUploaded(avatarPath);
    }

    /**
     * Starts the system crop action on uri with a 1:1 aspect ratio and scaling enabled. The JPEG
     * goes to a newly obtained temporary path instead of being returned in the result; on API 19
     * and up the output is fixed at 200 by 200.
     */
    private void startCrop(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (ISKIKAT) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);

        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri temp = FileProviderUtils.getUriForFile(activity, avatarPath);

        // A null URI means no temporary location was available. The psdk_half_info_enter_sdcard
        // toast is shown, no crop starts, and no CROP_PIC result will arrive.
        if (temp == null) {
            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_half_info_enter_sdcard);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, temp);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, CROP_PIC);
            } catch (Exception e) {
                LogBuffer.log(TAG, e.toString());
            }
            FileProviderUtils.grantUriPermissions(activity, intent, temp);
        }
    }
}
