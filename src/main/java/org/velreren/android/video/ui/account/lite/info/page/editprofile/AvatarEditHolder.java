/*
 * Lets the user replace their avatar by taking a photo or picking an image, cropping it square,
 * re-encoding the file and uploading it with the current login's authcookie. onImageOptionSelected
 * asks for camera or storage permission, and only a granted callback reaches launchImageSource.
 * The host must forward each result to handleActivityResult, which routes it to the next step by
 * request code: capture or pick, then crop, then a background re-encode and upload. avatarPath is
 * the shared state across these steps: each launch overwrites it, and the next result reads it.
 * Upload outcomes come back through uploadHandler on the main thread, which updates the callback
 * and the stored user info.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.AvatarUploader;
import org.velreren.android.video.ui.account.editinfo.EditInfoCallback;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.FileProviderUtils;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class AvatarEditHolder {
    private final static String TAG = "EditNameIconViewHolder";
    /**
     * Request codes passed to startActivityForResult and matched again in handleActivityResult.
     * CROP_PIC is issued only by cropImage, and CALLERY_HIGH only by the gallery picker on KitKat
     * and later.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;
    private static final int CROP_PIC = 2;
    private static final int CALLERY_HIGH = 5;

    /* 是否是KITKAT(安卓版本号19)及以上 */
    private static final boolean ISKIKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * Base name given to obtainImageSavePath for every capture, copy and crop output.
     */
    private String tempFileName = "EditPersonalTemp";
    private boolean canEdit = true;
    private Fragment fragment;
    private AccountBaseActivity activity;
    /**
     * Names the file the currently launched activity was told to write. launchImageSource and
     * cropImage reassign it, and handleActivityResult and uploadAvatar read it, so it has to
     * survive activity recreation.
     */
    private String avatarPath;
    private EditInfoCallback editInfoUI;

    private boolean avatarUploaded;

    public AvatarEditHolder(
            AccountBaseActivity activity,
            Fragment fragment,
            EditInfoCallback editInfoUI,
            View root,
            Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.editInfoUI = editInfoUI;
        // Restores the path under the key "mAvatarPath", so a result delivered after recreation
        // still finds the capture or crop file.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("mAvatarPath");
        }
        canEdit = true;
    }

    /**
     * 选择操作对话框
     */
    public void onImageOptionSelected(int view) {
        // The argument is a clicked view id. The left option leads to the camera and the right
        // option to the gallery, and any other id does nothing. The launch happens only inside
        // onPermissionResult with a grant, so a refusal starts no activity, and a denial goes to
        // the rationale handlers instead.
        if (view == R.id.psdk_half_info_images_left) {
            activity.requestPermission(Manifest.permission.CAMERA, 1,
                    new AccountBaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(String permission, boolean grantResult, boolean isGrantedByUser) {
                            PassportManager.getClient().getPermissionHandler().onCameraPermissionResult(activity, grantResult,
                                    isGrantedByUser);
                            if (grantResult) {
                                launchImageSource(CAMERA);
                            }
                        }

                        @Override
                        public void onPermissionDenied(boolean shouldShowBeforeRequest, boolean shouldShowAfterRequest) {
                            PassportManager.getClient().getPermissionHandler().onCameraRationale(activity, shouldShowBeforeRequest, shouldShowAfterRequest);
                        }
                    });
        } else if (view == R.id.psdk_half_info_images_right) {
            activity.requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 3,
                    new AccountBaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(String permission, boolean grantResult, boolean isGrantedByUser) {
                            PassportManager.getClient().getPermissionHandler().onStoragePermissionResult(activity, grantResult,
                                    isGrantedByUser);
                            if (grantResult) {
                                launchImageSource(GALLERY);
                            }

                        }

                        @Override
                        public void onPermissionDenied(boolean shouldShowBeforeRequest, boolean shouldShowAfterRequest) {
                            PassportManager.getClient().getPermissionHandler().onStorageRationale(activity, shouldShowBeforeRequest, shouldShowAfterRequest);
                        }
                    });
        }
    }

    private void launchImageSource(int type) {
        // A fresh save path is taken before each launch, so the result handler reads the file this
        // launch targets.
        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri imageUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        switch (type) {
            case CAMERA:
                //清除文件
                if (imageUri != null && EditInfoUtils.isFileValid(imageUri)) {
                    File fi = new File(imageUri.getPath());
                    fi.delete();
                }
                Intent i_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i_camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                i_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // If no activity can handle the intent, the exception is only logged, and the URI
                // grant below still runs.
                try {
                    fragment.startActivityForResult(i_camera, CAMERA);
                } catch (Exception e) {
                    LogBuffer.logFormat(TAG, "startActivityForResult:%s", e.getMessage());
                }
                FileProviderUtils.grantUriPermissions(activity, i_camera, imageUri);
                break;
            case GALLERY:
                // Before KitKat, the picker is asked to crop a 1:1, 300x300 JPEG straight into
                // imageUri, and the result returns as GALLERY. From KitKat on, a plain openable
                // picker returns a content URI as CALLERY_HIGH, which is copied and cropped
                // separately.
                if (!ISKIKAT) {
                    Intent i_gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
                    i_gallery.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    i_gallery.setType("image/*");
                    i_gallery.putExtra("crop", "true");
                    i_gallery.putExtra("aspectX", 1);
                    i_gallery.putExtra("aspectY", 1);
                    i_gallery.putExtra("outputX", 300);
                    i_gallery.putExtra("outputY", 300);
                    i_gallery.putExtra("scale", false);
                    i_gallery.putExtra("return-data", false);
                    i_gallery.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    i_gallery.putExtra("noFaceDetection", false);
                    i_gallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        fragment.startActivityForResult(i_gallery, GALLERY);
                    } catch (Exception e) {
                        LogBuffer.log(TAG, e.toString());
                    }
                } else {
                    Intent i_gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    i_gallery.setType("image/*");
                    i_gallery.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        fragment.startActivityForResult(i_gallery, CALLERY_HIGH);
                    } catch (Exception e) {
                        LogBuffer.log(TAG, e.toString());
                    }
                }
                break;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilt from avatarPath, which at this point names the file the finished activity was
        // told to write.
        final Uri imageUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        // A CAMERA result with a valid file goes to cropping whatever the resultCode is. Any other
        // result that is not RESULT_OK is reported as cancelled.
        if (requestCode == CAMERA && EditInfoUtils.isFileValid(imageUri)) {
            EditInfoUtils.resetPictureOrientation(avatarPath);
            cropImage(imageUri);
        } else if (resultCode != Activity.RESULT_OK) {
            editInfoUI.onEditCancelled();
        } else {
            switch (requestCode) {
                case CAMERA:
                    // Reached only when the result is OK but the camera file failed the validity
                    // check. It still resets orientation and crops.
                    EditInfoUtils.resetPictureOrientation(avatarPath);
                    cropImage(imageUri);
                    break;
                case GALLERY:
                    // The file at avatarPath already holds the picker's crop. Decoding, re-saving
                    // and upload run on AsyncTask.SERIAL_EXECUTOR so they stay off the main
                    // thread, and queued jobs run one at a time. If decoding returns null, the
                    // file is uploaded as it is. Any Throwable is only logged.
                    if (imageUri != null) {
                        editInfoUI.onLoginStart();
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity != null) {
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.prepareBitmap(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        uploadAvatar();
                                    }
                                } catch (Throwable ex) {
                                    LogBuffer.log(TAG, ex.toString());
                                }
                            }
                        });
                    }
                    break;
                case CALLERY_HIGH:
                    if (data != null) {
                        // The document URI is resolved to a file path first, falling back to a
                        // content resolver lookup. If both give an empty path, or the file is
                        // missing, nothing further happens.
                        String realPathFromUri = EditInfoUtils.getPathFromDocumentUri(activity,
                                data.getData());
                        if (StringUtils.isEmpty(realPathFromUri)) {
                            realPathFromUri = EditInfoUtils.getPathFromUri(activity.getContentResolver(),
                                    data.getData());
                        }
                        if (!StringUtils.isEmpty(realPathFromUri)) {
                            File file = new File(realPathFromUri);
                            if (file.exists()) {
                                FileInputStream inputStream = null;
                                try {
                                    // The picked image is copied into a save path of this app, so
                                    // the crop activity receives a FileProvider URI. cropImage
                                    // then puts its own output path into avatarPath.
                                    inputStream = new FileInputStream(file);
                                    String outputPath =
                                            EditInfoUtils.obtainImageSavePath(activity, tempFileName);
                                    EditInfoUtils.writeStreamToFile(outputPath, inputStream);
                                    cropImage(FileProviderUtils.getUriForFile(activity, outputPath));
                                } catch (FileNotFoundException e) {
                                    LogBuffer.logFormat(TAG, "cropImageUri:%s", e.getMessage());
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            LogBuffer.logFormat(TAG, "inputStream.close:%s", e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case CROP_PIC:
                    // The crop result sits at the avatarPath that cropImage set. It gets the same
                    // off-thread decode, re-save and upload as GALLERY, but here only Exception is
                    // caught.
                    if (imageUri != null) {
                        editInfoUI.onLoginStart();
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity != null) {
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.prepareBitmap(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        uploadAvatar();
                                    }
                                } catch (Exception ex) {
                                    LogBuffer.log(TAG, ex.toString());
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the executor thread. It does nothing when avatarPath is null or empty. The
     * authcookie comes from the user info the passport module returns for the request built by
     * PassportExBean.obtain. The upload outcome arrives as a message on uploadHandler.
     */
    private void uploadAvatar() {
        if (avatarPath != null && !StringUtils.isEmpty(avatarPath)) {
            AvatarUploader avatarThread = new AvatarUploader();
            avatarThread.setHandler(uploadHandler);
            if (!StringUtils.isEmpty(avatarPath)) {
                ModuleCommunication<PassportExBean> commu = ModuleManager.getInstance().getPassportModule();
                PassportExBean passportExBean = PassportExBean.obtain(101);
                UserInfo info = commu.getDataFromModule(passportExBean);
                avatarThread.uploadAvatar(avatarPath, info.getLoginResponse().authcookie);
            }
        }
    }

    private void cropImage(Uri imageUri) {
        // Asks a system crop activity for a 1:1 crop. The output size is fixed at 200x200 only on
        // KitKat and later.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (ISKIKAT) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // The crop output goes to a new path stored in avatarPath, so the CROP_PIC result reads
        // the cropped file, not the source. If no URI can be made for it, a storage toast is shown
        // and no crop starts.
        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri imageUri2 = FileProviderUtils.getUriForFile(activity, avatarPath);
        if (imageUri2 == null) {
            PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_half_info_enter_sdcard);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, CROP_PIC);
            } catch (Exception e) {
                LogBuffer.log(TAG, e.toString());
            }
            // The grant is made after the start attempt and only in the branch that launched.
            FileProviderUtils.grantUriPermissions(activity, intent, imageUri2);
        }
    }

    /**
     * Bound to the main looper, so the uploader can post from a worker thread while these UI
     * updates run on the UI thread. Message what 1 is success, with the new avatar URL in obj.
     * Message what 2 is failure.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    avatarUploaded = true;
                    editInfoUI.onFinish();
                    PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_upload_avator_success);
                    String avatarUrl = (String) msg.obj;
                    saveAvatarUrl(avatarUrl);
                    editInfoUI.onAvatarUploaded(avatarUrl);
                    break;
                case 2:
                    editInfoUI.onFinish();
                    // For a failure string with this prefix, the text after the first '#' is shown
                    // in a dialog: "P00181#text" shows "text". Without '#', indexOf gives -1 and
                    // the whole string is shown. Any other failure shows the generic failure
                    // toast.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String msgObj = (String) msg.obj;
                        int i = msgObj.indexOf("#");
                        ConfirmDialog.showOkDialogSilently(activity, msgObj.substring(i + 1), null);
                    } else {
                        PassportManager.getPreferenceStore().showToast(activity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 将头像地址写入当前用户信息
     */
    public void saveAvatarUrl(String avatarUrl) {
        // The URL is written into the current user's login response, and the user is stored back.
        // With no login response, the user is re-stored unchanged.
        UserInfo info = PassportManager.getCurrentUser();

        if (info.getLoginResponse() != null) {
            info.getLoginResponse().icon = avatarUrl;
        }
        PassportManager.setCurrentUser(info);
    }

}
