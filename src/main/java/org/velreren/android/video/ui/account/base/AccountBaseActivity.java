/*
 * Base activity for account pages: it routes page events and activity results into the passport
 * login flow, starts and stops registered animations with the activity lifecycle, owns one
 * reusable loading dialog, and wraps a single-permission request. Animations are kept as weak
 * references in a set locked on itself, so registerAnimation, onResume and onPause never walk it
 * at the same time. The loading dialog is created lazily by showLoadingDialog and reused until
 * dismissLoading drops it, and showResult acts only while it is showing. requestPermission stores
 * the callback, pending permission and rationale flag that onRequestPermissionsResult reads later,
 * so the two must run in that order.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.basecore.utils.PermissionUtils;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

/**
 * 简单说明：页面的activity都要继承这个基类，在这个基类做页面命令分发
 * <p>
 * 详细说明：本类需要处理的内容包括：<br>
 * 1.实现openPage,将页面和统一的入口组织起来<br>
 * 2.公共的对话框处理{@link #showLoadingDialog(String, boolean, boolean)},{@link #dismissLoading()} <br>
 * 3.动画与权限请求的公共处理<br>
 */
public abstract class AccountBaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        PDraweeView.AnimationRegistrar {

    /* debug */
    protected static final String TAG = "AccountBaseActivity";

    /* 动画 */
    Set<WeakReference<Animatable>> animatables = new HashSet<WeakReference<Animatable>>();

    /* 页面权限请求相关状态参数 */
    private String pendingPermission;
    /**
     * Rationale flag sampled before the system prompt; it is passed to onPermissionDenied as its
     * first argument next to the flag read after the answer.
     */
    private boolean shouldShowRationale;
    /**
     * Replaced by every requestPermission call, so only the latest caller hears about a result;
     * results that arrive while it is null are dropped.
     */
    private PermissionCallback permissionCallback;


    // bundle:some Key Values
    public void openPage(Context context, int pageId, boolean inSameFlow, Bundle bundle) {
        // 目前忽略pageId与inSameFlow，统一打开同一页面
        PassportHelper.startPhoneAccountWithBundle(context, 36, bundle, false, -1);
    }

    /**
     * 处理页面事件
     */
    public void onPageEvent(int eventId) {
        switch (eventId) {
            case 6000:
                exitToLogin();
                break;
            case 6001:
                closeToHome();
                break;

            default:
                break;
        }
    }


    /**
     * Marks the login flow as a relogin that has not finished before opening account page 16, so
     * the opened page sees that state; this activity then finishes with the slide set in finish().
     */
    private void exitToLogin() {
        LoginFlow.getInstance().setRelogin(true);
        LoginFlow.getInstance().setLoginFinished(false);
        PassportHelper.startPhoneAccount(this, 16, false, -1);
        finish();
    }

    /**
     * Opens account page 9 and then finishes this activity through the overridden finish().
     */
    private void closeToHome() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        PassportHelper.startPhoneAccount(this, 9, false, -1);
        finish();
    }

    /**
     * 获取页面的名称
     */
    public String getPageTag() {
        // The base version gives an empty tag for every page.
        String pageTag = "";
        return pageTag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the SDK client's page lifecycle before restarting animations.
        PassportManager.getClient().getPageLifecycle().onResume(this);
        // Locked because registerAnimation may change the set; collected references are skipped
        // here and only pruned on the next registration.
        synchronized (animatables) {
            for (WeakReference<Animatable> weakAnim : animatables) {
                Animatable anim = weakAnim.get();
                if (anim != null) {
                    anim.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassportManager.getClient().getPageLifecycle().onPause(this);
        // Stops each live animation so none runs while paused; collected entries stay in the set
        // until the next registerAnimation.
        synchronized (animatables) {
            for (WeakReference<Animatable> weakAnim : animatables) {
                Animatable anim = weakAnim.get();
                if (anim != null) {
                    anim.stop();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; the "token" extra is stored in
        // RegisterManager before dispatch, also for request codes not listed below, and is null
        // when the extra is absent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            RegisterManager.getInstance().setInspectHelpToken(token);
            switch (requestCode) {
                // Codes 30000 and 30001 differ only in which stored phone number (current user or
                // last user) and which value (32 or 33) go to FingerLoginHelper with the token.
                case 30000:
                    String phoneNumber = PassportSession.getUserPhone();
                    FingerLoginHelper.onInspectPassed(AccountBaseActivity.this, phoneNumber, token, 32, "rpage");
                    break;
                case 30001:
                    String pNumber = PassportSession.getLastUserPhoneNum();
                    FingerLoginHelper.onInspectPassed(AccountBaseActivity.this, pNumber, token, 33, "rpage");
                    break;
                case 30003:
                    // Code 30003 hands control back to InspectLoginHelper to resume its login with
                    // this activity.
                    org.velreren.android.video.ui.account.login.inspect.InspectLoginHelper.getInstance().resumeLogin(this);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 注册动画，动画在onResume时开始，在onPause时停止；已被回收的动画会被清除
     *
     * @param anim
     */
    @Override
    public void registerAnimation(Animatable anim) {
        // Entries whose animation was garbage collected are pruned before adding, so the set does
        // not keep growing; each call wraps anim in a new WeakReference, which compares by
        // identity, so registering one animation twice keeps two entries.
        synchronized (animatables) {
            for (Iterator<WeakReference<Animatable>> itor = animatables.iterator(); itor.hasNext(); ) {
                WeakReference<Animatable> weakAnim = itor.next();
                Animatable animatable = weakAnim.get();
                if (animatable == null) {
                    itor.remove();
                }
            }
            animatables.add(new WeakReference<Animatable>(anim));
        }
    }


    /***************
     * Loading
     ****************************************/
    private LoadingProgressDialog loadingDialog;

    // 显示
    public void showLoading(String message) {
        // Defaults to a cancelable dialog in login style.
        showLoadingDialog(message, true, true);
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean isLooginStyle) {
        // A null or empty message is replaced by the default wait string.
        if (StringUtils.isEmpty(message)) {
            message = getString(AccountRes.String.psdk_loading_wait);
        }

        // Failures in the window, style or show calls are caught and logged so the page keeps
        // running; the dialog object stays for the next call.
        try {
            // One dialog instance is reused across calls until dismissLoading clears the field.
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(this);
            }
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setLoginStyle(isLooginStyle);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(cancelable);
            // Touches outside never cancel the dialog, even when cancelable lets the back key
            // cancel it.
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!StringUtils.isEmpty(message)) {
                loadingDialog.setTips(message);
            }
            loadingDialog.show();
        } catch (Exception e) {
            LogBuffer.log(TAG, e.getMessage());
        }
    }

    // 消失
    public void dismissLoading() {
        // Only a showing dialog is dismissed and dropped; one that is created but not showing
        // stays and is reused by the next showLoadingDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // 全局动画loading结果显示,必须在显示一个LoadingProgressDialog后才能调用
    public void showResult(boolean success, String resultTips, ProgressLoadingDrawable.StateListener l) {
        // Without a visible dialog this does nothing, so the listener l is never notified.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.showResult(success, resultTips, l);
        }
    }


    /***********************************
     * 权限请求
     ***********************************/
    public interface PermissionCallback {
        /**
         * grantedImediatly is true when the permission was already held or the system dialog
         * granted it; requestedViaSystem tells whether the system dialog was involved.
         */
        void onPermissionResult(String permission, boolean grantedImediatly, boolean requestedViaSystem);

        /**
         * answeredAlways gets the rationale flag from before the request and answeredNow the one
         * read after the answer.
         */
        void onPermissionDenied(boolean answeredAlways, boolean answeredNow);
    }

    /**
     * A held permission is reported at once without touching pendingPermission, so callBack must
     * not be null; otherwise the rationale flag is sampled before the system dialog opens.
     */
    public void requestPermission(String permission, int requestCode, PermissionCallback callBack) {
        permissionCallback = callBack;
        String[] permissions = {permission};
        if (PermissionUtils.hasSelfPermission(this, permission)) {
            permissionCallback.onPermissionResult(permission, true, false);
        } else {
            pendingPermission = permission;
            this.shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermission);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with no callback or empty arrays are ignored; only the first permission and
        // first grant result are read.
        if (permissionCallback != null && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            boolean granted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Read after the answer: true means the user denied but can still be asked, so that
            // case goes to onPermissionResult with granted false rather than to
            // onPermissionDenied.
            boolean promptAgain_now = ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermission);
            if (granted || promptAgain_now) {
                permissionCallback.onPermissionResult(permissions[0], granted, true);
            } else {
                permissionCallback.onPermissionDenied(shouldShowRationale, promptAgain_now);
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including those from exitToLogin and closeToHome, plays the global slide;
        // overridePendingTransition follows super.finish() so it applies to this exit.
        super.finish();
        // 这里使用全局资源ID，层级不明确
        this.overridePendingTransition(org.velreren.resource.ResourceIds.anim.slide_in_front_global, org.velreren.resource.ResourceIds.anim.slide_out_right_global);
    }

    /**
     * 按照指定动画返回页面
     *
     * @param animEnter 进入动画
     * @param animExit  退出动画
     */
    public void finishWithAnimation(int animEnter, int animExit) {
        // Calls super.finish() directly so the default slide in finish() is skipped and only the
        // given animations run.
        super.finish();
        this.overridePendingTransition(animEnter, animExit);
    }
}
