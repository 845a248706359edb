/*
 * Lets the user change a nickname and pick, crop and upload an avatar from the camera or the
 * gallery. onClick handles the avatar popup's two choices by asking for camera or storage
 * permission, then launchImageSource starts a picker whose result the host must pass to
 * handleActivityResult. Camera and document-picker results go to cropImage, while crop results and
 * legacy gallery results are resized on a serial background executor and uploaded. Every step
 * shares avatarPath, the temp image file, and saveState keeps it across recreation so the result
 * handler can still find it. The upload answer comes back on avatarHandler on the main thread,
 * which updates the stored user and the avatar view; avatarView and nicknameEdit are public fields
 * the constructor leaves null, so they must be assigned before initViews.
 */
package org.velreren.android.video.ui.account.editinfo;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.FileProviderUtils;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class EditNameIconViewHolder implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in handleActivityResult;
     * CALLERY_HIGH is used for the document picker on API 19 and later.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;
    private static final int CROP_PIC = 2;
    private static final int CALLERY_HIGH = 5;
    private static final String TAG = "EditNameIconViewHolder";
    private AccountBaseActivity activity;
    private Fragment fragment;
    private EditInfoCallback editInfoCallback;
    /**
     * Created lazily by showAvatarPopup and set back to null when a menu choice is taken, so the
     * next show inflates a fresh popup.
     */
    PopupWindow avatarPopup;
    public PDraweeView avatarView;
    private View rootView;

    /**
     * Together with iconSaved, this decides in handleBackPress whether back finishes the activity.
     */
    public void setNameSaved(boolean nameSaved) {
        this.nameSaved = nameSaved;
    }

    public boolean isIconSaved() {
        return iconSaved;
    }

    public void setIconSaved(boolean iconSaved) {
        this.iconSaved = iconSaved;
    }

    private boolean nameSaved;
    private boolean iconSaved;
    /**
     * Stays true unless saveState runs, so clearTempFile keeps the temp image when the state was
     * saved and the restored avatarPath still points at it.
     */
    private boolean shouldClearTemp = true;

    /**
     * Restores avatarPath from a saved bundle so that a picker result arriving after recreation
     * still finds the temp file; with a null bundle avatarPath stays null until a picker is
     * launched.
     */
    public EditNameIconViewHolder(AccountBaseActivity activity, Fragment fragment, EditInfoCallback editInfoCallback,
                                  View rootView, Bundle bundle) {
        this.activity = activity;
        this.fragment = fragment;
        this.editInfoCallback = editInfoCallback;
        this.rootView = rootView;
        if (bundle != null) {
            avatarPath = bundle.getString("mAvatarPath");
        }
        shouldClearTemp = true;
    }

    /**
     * Needs avatarView and nicknameEdit to be set first. Shows the placeholder avatar and moves
     * the cursor to the end of any existing nickname.
     */
    public void initViews() {
        avatarView.setImageResource(AccountRes.Drawable.psdk_edit_head_icon);
        nicknameEdit.addTextChangedListener(new NicknameTextWatcher());
        nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nicknameEdit.setSelection(nicknameEdit.getText().length());
    }

    private class NicknameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The limit counts bytes in the platform default charset, not characters: with UTF-8,
            // 30 ASCII letters pass while 11 Chinese characters (33 bytes) are rejected. Only the
            // upper bound is checked, so any text of 30 bytes or fewer, including empty, goes to
            // onNicknameChanged.
            String newNickname = nicknameEdit.getText().toString();
            if (newNickname.getBytes().length > 30) {
                PassportManager.getPreferenceStore().showToast(activity, "昵称必须是4~30位字符串");
            } else {
                editInfoCallback.onNicknameChanged(newNickname);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public EditText nicknameEdit;
    /**
     * The same base name is passed to every obtainImageSavePath call and to clearTempFiles.
     */
    private String tempFileName = "EditPersonalTemp";

    /**
     * Handles the three views wired in showAvatarPopup: a tap on the backdrop only dismisses the
     * popup, and each menu choice closes it and asks for a permission first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.avatar_root_layout) {
            if (avatarPopup != null) {
                avatarPopup.dismiss();
            }
        } else if (id == AccountRes.Id.avatar_popup_menu_choice_one) {

            if (avatarPopup != null && avatarPopup.isShowing()) {
                avatarPopup.dismiss();
                avatarPopup = null;
            }
            // The passport permission handler is told about every result and every denial; the
            // camera starts only when showAllow is true.
            activity.requestPermission("android.permission.CAMERA", 1, new AccountBaseActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean showAllow, boolean showForever) {
                    PassportManager.getClient().getPermissionHandler().onCameraPermissionResult(activity, showAllow,
                            showForever);
                    if (showAllow) {
                        launchImageSource(CAMERA);
                    }
                }

                @Override
                public void onPermissionDenied(boolean showAllowPrevious, boolean showForeverPrevious) {
                    PassportManager.getClient().getPermissionHandler().onCameraRationale(activity, showAllowPrevious,
                            showForeverPrevious);
                }
            });
        } else if (id == AccountRes.Id.avatar_popup_menu_choice_two) {
            if (avatarPopup != null && avatarPopup.isShowing()) {
                avatarPopup.dismiss();
                avatarPopup = null;
            }
            // Same flow as the camera choice, with the storage permission and request code 3.
            activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3,
                    new AccountBaseActivity.PermissionCallback() {

                @Override
                public void onPermissionResult(String permission, boolean showAllow, boolean showForever) {
                    PassportManager.getClient().getPermissionHandler().onStoragePermissionResult(activity, showAllow,
                            showForever);
                    if (showAllow) {
                        launchImageSource(GALLERY);
                    }
                }

                @Override
                public void onPermissionDenied(boolean showAllowPrevious, boolean showForeverPrevious) {
                    PassportManager.getClient().getPermissionHandler().onStorageRationale(activity, showAllowPrevious,
                            showForeverPrevious);
                }
            });
        }
    }

    private String avatarPath;

    /**
     * A fresh temp path is stored in avatarPath before launching, because handleActivityResult
     * rebuilds the URI from avatarPath to find the output.
     */
    private void launchImageSource(int type) {
        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri imageUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        switch (type) {
            case CAMERA: {
                // Deletes any leftover image at the temp path, so that the isFileValid check in
                // handleActivityResult reflects only what the camera writes this time.
                if (imageUri != null) {
                    if (EditInfoUtils.isFileValid(imageUri)) {
                        File file = new File(imageUri.getPath());
                        file.delete();
                    }
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // If no activity takes the intent, the exception is only logged, nothing is
                    // launched and no result arrives; the URI grants below still run.
                    fragment.startActivityForResult(intent, CAMERA);
                } catch (Exception e) {
                    LogBuffer.logFormat(TAG, "startActivityForResult:%s", e.getMessage());
                }
                FileProviderUtils.grantUriPermissions(activity, intent, imageUri);
                break;
            }
            case GALLERY: {
                // On API 19 and later the plain document picker is used without crop extras; its
                // result comes back as CALLERY_HIGH and is copied to a temp file and cropped
                // there.
                if (ISKIKAT) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        fragment.startActivityForResult(intent, CALLERY_HIGH);
                    } catch (Exception e) {
                        LogBuffer.log(TAG, e.toString());
                    }
                    break;
                }
                // Older versions ask the picker itself to crop to a 1:1, 300x300 JPEG written to
                // imageUri, so a GALLERY result is uploaded without a separate crop step.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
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
                break;
            }
            default:
                break;
        }
    }

    /**
     * For CAMERA, a valid temp file counts as success even when responseCode is not RESULT_OK;
     * every other request needs RESULT_OK. onEditCancelled fires only when neither holds, such as
     * a camera closed without writing a file or a picker returning RESULT_CANCELED. A case that
     * then finds no URI or path does nothing and does not call onEditCancelled.
     */
    public void handleActivityResult(int requestCode, int responseCode, final Intent responseData) {
        boolean failed = true;
        // Rebuilt from avatarPath, which launchImageSource or cropImage set before launching, or
        // which the constructor restored from the bundle.
        Uri imageUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        if (requestCode == CAMERA && EditInfoUtils.isFileValid(imageUri)) {
            failed = false;
            EditInfoUtils.resetPictureOrientation(avatarPath);
            cropImage(imageUri);
        } else if (responseCode == Activity.RESULT_OK) {
            failed = false;
            switch (requestCode) {
                case CAMERA: {
                    EditInfoUtils.resetPictureOrientation(avatarPath);
                    cropImage(imageUri);
                    break;
                }
                case CROP_PIC: {
                    if (imageUri != null) {
                        // onFinish is sent later from avatarHandler when the upload reports its
                        // result.
                        editInfoCallback.onLoginStart();
                        // SERIAL_EXECUTOR runs these jobs one at a time off the main thread, so
                        // decoding and saving the bitmap does not block the UI and two results
                        // never rewrite the file at once.
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            public void run() {
                                try {
                                    if (null != activity) {
                                        // The cropped file is decoded down-sampled, processed and
                                        // written back over the same path before upload; if
                                        // decoding returns null, the file is uploaded unchanged.
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.processBitmap(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        uploadAvatar();
                                    }
                                } catch (Exception e) {
                                    LogBuffer.log(TAG, e.toString());
                                }
                            }
                        });
                    }
                    break;
                }
                // Same steps as CROP_PIC, because before API 19 the picker already cropped into
                // avatarPath; this branch catches Throwable, so errors such as OutOfMemoryError
                // are also only logged.
                case GALLERY: {
                    if (imageUri != null) {
                        editInfoCallback.onLoginStart();
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            public void run() {
                                try {
                                    if (null != activity) {
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.processBitmap(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        uploadAvatar();
                                    }
                                } catch (Throwable e) {
                                    LogBuffer.log(TAG, e.toString());
                                }
                            }
                        });
                    }
                    break;
                }
                // Resolves the picked document to a file path, trying the document-URI lookup
                // first and a content-resolver query second, then copies the file into a temp path
                // and crops the copy; a null response or an unresolved path ends here with no
                // further action.
                case CALLERY_HIGH: {
                    if (responseData != null) {
                        String path = EditInfoUtils.getPathFromDocumentUri(activity,
                                responseData.getData());
                        if (StringUtils.isBlank(path)) {
                            path = EditInfoUtils.getPathFromUri(activity.getContentResolver(),
                                    responseData.getData());
                        }
                        if (!StringUtils.isBlank(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                FileInputStream inputStream = null;
                                try {
                                    inputStream = new FileInputStream(file);
                                    String file1 = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
                                    EditInfoUtils.writeStreamToFile(file1, inputStream);
                                    Uri uri = FileProviderUtils.getUriForFile(activity, file1);
                                    cropImage(uri);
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
                }
            }
        }
        if (failed) {
            editInfoCallback.onEditCancelled();
        }
    }

    /**
     * Runs on the serial executor thread. Fetches the current user from the passport module, then
     * passes that user's auth cookie and avatarPath to an AvatarUploader whose handler is
     * avatarHandler.
     */
    private void uploadAvatar() {
        if (avatarPath != null && !StringUtils.isBlank(avatarPath)) {
            AvatarUploader avatarThread = new AvatarUploader();
            avatarThread.setHandler(avatarHandler);
            if (!StringUtils.isBlank(avatarPath)) {
                ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
                PassportExBean passportExBean = PassportExBean.obtain(101);
                UserInfo user = (UserInfo) passportModule.getDataFromModule(passportExBean);
                avatarThread.uploadAvatar(avatarPath, user.getLoginResponse().authcookie);
            }
        }
    }

    /**
     * True on API 19 (KitKat) and later; selects the document picker in launchImageSource and a
     * 200x200 output size in cropImage.
     */
    private static final boolean ISKIKAT = (Build.VERSION.SDK_INT >= 19);

    /**
     * Starts the system crop action on uri with a square aspect and writes the JPEG to a fresh
     * avatarPath, so that CROP_PIC in handleActivityResult decodes and uploads that file. Below
     * API 19 no output size is set. If no URI can be made for the temp path, a toast is shown and
     * no crop starts.
     */
    private void cropImage(Uri uri) {
        Intent intent;
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (ISKIKAT) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // avatarPath is replaced here, after the source uri was already passed in, so the crop
        // reads the old file and writes the new one.
        avatarPath = EditInfoUtils.obtainImageSavePath(activity, tempFileName);
        Uri imageUri = FileProviderUtils.getUriForFile(activity, avatarPath);
        if (imageUri == null) {
            PassportManager.getPreferenceStore().showToast(activity, "请插入内存卡后重试");
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, CROP_PIC);
            } catch (Exception e) {
                LogBuffer.log(TAG, e.toString());
            }
            FileProviderUtils.grantUriPermissions(activity, intent, imageUri);
        }

    }

    /**
     * Writes the new icon URL into the current user's login response when one exists and saves the
     * user back, then shows the URL in avatarView; avatarHandler calls this on the main thread,
     * which the view update needs.
     */
    public void updateAvatar(String result) {
        UserInfo userInfo = PassportManager.getCurrentUser();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = result;
        }
        PassportManager.setCurrentUser(userInfo);
        avatarView.setImageURI(Uri.parse(result));
    }

    /**
     * Full-screen popup (-1 is MATCH_PARENT for both sizes) centred on rootView (17 is
     * Gravity.CENTER); all three clickable views route to onClick.
     */
    public void showAvatarPopup() {
        if (avatarPopup == null) {
            View view = LayoutInflater.from(activity).inflate(AccountRes.Layout.psdk_avatar_modify_popup_menu_layout,
                    null);
            avatarPopup = new PopupWindow(view, -1, -1);
            view.findViewById(AccountRes.Id.avatar_popup_menu_choice_one).setOnClickListener(this);
            view.findViewById(AccountRes.Id.avatar_popup_menu_choice_two).setOnClickListener(this);
            view.findViewById(AccountRes.Id.avatar_root_layout).setOnClickListener(this);
        }
        avatarPopup.showAtLocation(rootView, 17, 0, 0);
    }

    /**
     * The key matches the one the constructor reads, and clearing shouldClearTemp stops
     * clearTempFile from deleting the image the restored instance will need.
     */
    public void saveState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
        shouldClearTemp = false;
    }

    /**
     * Once saveState has run on this instance, nothing sets shouldClearTemp back to true, so its
     * temp files are kept; a newly constructed instance starts with clearing enabled.
     */
    public void clearTempFile() {
        if (shouldClearTemp) {
            EditInfoUtils.clearTempFiles(activity, tempFileName);
        }

    }

    /**
     * Returns true when back was consumed: an open popup is closed first; otherwise the activity
     * finishes once both name and icon are saved. False leaves back handling to the caller.
     */
    public boolean handleBackPress() {
        if (avatarPopup != null && avatarPopup.isShowing()) {
            avatarPopup.dismiss();
            return true;
        } else if (nameSaved && iconSaved) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Bound to the main looper so that upload results posted from the executor thread can touch
     * views; messages are ignored once activity is null. what 1 carries the avatar URL in obj, and
     * what 2 is the failure path.
     */
    private Handler avatarHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message what) {
            if (EditNameIconViewHolder.this.activity != null) {
                switch (what.what) {
                    case 1:
                        // Marks the icon as saved for handleBackPress, then reports onFinish and
                        // onAvatarUploaded; onCancel is called only for a non-blank URL, and the
                        // stored user and view are updated last.
                        iconSaved = true;
                        editInfoCallback.onFinish();
                        PassportManager.getPreferenceStore().showToast(EditNameIconViewHolder.this.activity,
                                AccountRes.String.psdk_tips_upload_avator_success);
                        final String url = (String) what.obj;
                        editInfoCallback.onAvatarUploaded(url);
                        if (!StringUtils.isBlank(url)) {
                            editInfoCallback.onCancel();
                        }
                        updateAvatar(url);
                        break;
                    case 2:
                        editInfoCallback.onFinish();
                        // A message starting with P00181 carries display text after its first '#':
                        // "P00181#text" shows "text". With no '#', indexOf returns -1 and the
                        // whole message is shown.
                        if (what.obj instanceof String && ((String) what.obj).startsWith("P00181")) {
                            String msg = (String) what.obj;
                            int endIndex = msg.indexOf("#");
                            ConfirmDialog.showOkDialogSilently
                                    (EditNameIconViewHolder.this.activity, msg.substring(endIndex + 1), null);
                        } else {
                            PassportManager.getPreferenceStore().showToast(EditNameIconViewHolder.this.activity,
                                    AccountRes.String.psdk_tips_upload_avator_failure);
                        }
                        break;
                }
            }
        }
    };
}
