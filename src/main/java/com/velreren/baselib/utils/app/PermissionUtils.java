/*
 * Runs runtime permission requests through a transparent helper activity that reads its work from
 * a static instance. The activity runs an optional pre-request hook, may divert to a rationale
 * callback, and otherwise requests the listed permissions. It then sorts each one into granted,
 * denied and permanently denied lists and reports them through the result and permission
 * callbacks. Each callback is cleared once the flow reaches it, so it fires at most once. The
 * manifest-declared permissions are read once, when the class loads.
 */
package com.velreren.baselib.utils.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.velreren.baselib.facade.LogUtils;
import com.velreren.baselib.utils.ExceptionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {
    private static final String TAG = "PermissionUtil";

    private static PermissionUtils instance;

    /**
     * Resolved during class initialization, so AppStatusTracker must be able to supply an
     * Application by then.
     */
    private static final List<String> defaultPermissions = getDeclaredPermissions();

    private List<String> requestedPermissions;
    private Set<String> allPermissions;

    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    private List<String> permanentlyDeniedPermissions;

    private ResultCallback resultCallback;
    private PermissionCallback permissionCallback;
    private PreRequestCallback preRequestCallback;
    private RationaleCallback rationaleCallback;

    public static final int PERMISSION_PHONE_STATE = 0;
    public static final int PERMISSION_CAMEAR = 1;
    public static final int PERMISSION_LOCATION = 2;
    public static final int PERMISSION_STORAGE = 3;
    public static final int PERMISSION_RECORD_AUDIO = 4;
    public static final int PERMISSION_PLAYER_CAPTURE_STORE = 5;
    public static final int PERMISSION_READ_CALENDAR = 6;
    public static final int PERMISSION_WRITE_CALENDAR = 7;

    public interface ResultCallback {

        void onAllGranted();

        void onDenied();

    }


    public interface PermissionCallback {

        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> permanentDenied, List<String> denied);

    }


    public interface PreRequestCallback {

        /**
         * @param activity intermediary transparent activity which requests the permissions
         */
        void onPreRequest(Activity activity);

    }

    public interface RationaleCallback {

        void showRationale(final RationaleDecision d);

        interface RationaleDecision {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // These flags stop the window from taking touches and let it be told of touches
            // outside it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // With no pending request there is nothing to do. super.onCreate still runs before
            // finish, as Activity requires.
            if (instance == null) {
                super.onCreate(savedInstanceState);
                LogUtils.logMessage("PermissionUtils", "request permissions failed");
                finish();
                return;
            }

            // The hook receives the activity before super.onCreate runs.
            if (instance.preRequestCallback != null) {
                instance.preRequestCallback.onPreRequest(this);
            }
            super.onCreate(savedInstanceState);

            // check rationale before requesting permissions
            if (instance.checkRationale(this)) {
                // stop process
                finish();
            } else {
                if (instance.requestedPermissions != null) {
                    final int size = instance.requestedPermissions.size();
                    if (size > 0) {
                        // The fixed request code 1 is not checked in onRequestPermissionsResult,
                        // which re-checks each permission itself.
                        requestPermissions(instance.requestedPermissions.toArray(new String[size]), 1);

                        // get the result in onRequestPermissionsResult
                        return;
                    }

                    // stop process for there is no permission to request
                    finish();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The result arrays are not read. handleResult queries the current grant state of
            // every requested permission instead.
            instance.handleResult(this);
            finish();
        }

        // Any touch closes the transparent activity
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            finish();
            return true;
        }

    }

    /**
     * Returns the permissions requested by this app's manifest.
     */
    public static List<String> getDeclaredPermissions() {
        return getPermissionsOf(AppStatusTracker.getApplication().getPackageName());
    }

    public static List<String> getPermissionsOf(String packageName) {
        final PackageManager pm = AppStatusTracker.getApplication().getPackageManager();
        List<String> declaredPermissions;
        try {
            final String[] requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A package that declares no permissions yields an empty list rather than null. An
            // unknown package also yields an empty list, after logging.
            declaredPermissions = requested == null ? Collections.<String>emptyList() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionUtils.printStackTrace(e);
            declaredPermissions = Collections.emptyList();
        }

        return declaredPermissions;
    }

    private static boolean isPermissionGranted(String permission) {
        // always return true on api < M
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(AppStatusTracker.getApplication(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkRationale(Activity activity) {
        final boolean isRationale;

        // Without a rationale callback no rationale check happens and the request goes ahead.
        if (rationaleCallback != null) {
            boolean found = false;

            for (String perm : requestedPermissions) {
                // The first permission that needs a rationale causes all requested permissions to
                // be classified and hands control to the callback. The scan then stops, and
                // returning true makes the activity finish without requesting.
                if (activity.shouldShowRequestPermissionRationale(perm)) {
                    found = true;

                    classifyPermissions(activity);
                    rationaleCallback.showRationale(new RationaleCallback.RationaleDecision() {
                    });
                    break;
                }
            }
            // Cleared whether or not a rationale was shown, so a later pass through the activity
            // requests directly.
            rationaleCallback = null;

            isRationale = found;
        } else {
            isRationale = false;
        }

        return isRationale;
    }

    /**
     * Appends to the existing lists without clearing them, so each request needs fresh lists. A
     * denied permission for which shouldShowRequestPermissionRationale returns false also lands in
     * the permanently denied list. For example, camera access denied with don't-ask-again lands in
     * both lists.
     */
    private void classifyPermissions(Activity activity) {
        for (String perm : requestedPermissions) {
            if (isPermissionGranted(perm)) {
                grantedPermissions.add(perm);
            } else {
                deniedPermissions.add(perm);
                if (!activity.shouldShowRequestPermissionRationale(perm)) {
                    permanentlyDeniedPermissions.add(perm);
                }
            }
        }
    }

    private void dispatchCallbacks() {
        if (resultCallback != null) {
            // All granted is judged by comparing allPermissions' size with the granted count, and
            // an empty request counts as all granted. For example, with 3 in allPermissions, 3
            // granted gives onAllGranted, while 2 granted and 1 denied gives onDenied.
            if (requestedPermissions.size() == 0 || allPermissions.size() == grantedPermissions.size()) {
                resultCallback.onAllGranted();
            } else if (!deniedPermissions.isEmpty()) {
                resultCallback.onDenied();
            }
            resultCallback = null;
        }

        if (permissionCallback != null) {
            if (requestedPermissions.size() == 0 || allPermissions.size() == grantedPermissions.size()) {
                permissionCallback.onPermissionsGranted(grantedPermissions);
            } else if (!deniedPermissions.isEmpty()) {
                permissionCallback.onPermissionsDenied(permanentlyDeniedPermissions, deniedPermissions);
            }
            permissionCallback = null;
        }

        // Every callback is dropped after dispatch, so a new request has to set them again.
        rationaleCallback = null;
        preRequestCallback = null;
    }

    /**
     * Classification must come before dispatch because the callbacks read the filled lists.
     */
    private void handleResult(Activity activity) {
        classifyPermissions(activity);
        dispatchCallbacks();
    }

}
