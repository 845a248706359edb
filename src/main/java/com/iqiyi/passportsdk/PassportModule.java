package com.iqiyi.passportsdk;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.event.core.UserTrackerManager;
import org.velreren.video.module.icommunication.BaseModule;
import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * The passport module the app registers with ModuleManager as "passport": it answers the other
 * modules' questions about the signed-in user, signs out or replaces the user on request, and is
 * the factory of the user trackers, so that a user change made here or by PassportSync reaches
 * every live BaseUserTracker. Actions it doesn't know get null (get) or onError(null) (send).
 * The bean goes back to its pool after each call.
 */
public class PassportModule extends BaseModule<PassportExBean>
        implements UserTrackerManager.SdkUserTrackerFactory {

    /**
     * Building the single instance makes it the tracker factory, so trackers come from here only
     * once this class has been loaded.
     */
    private static final PassportModule instance = new PassportModule();

    /**
     * Copy-on-write: trackers added or released while notifyUserChanged loops don't disturb it,
     * and the loop runs over the list as it was when it began.
     */
    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    private PassportModule() {
        UserTrackerManager.getInstance().setFactory(this);
    }

    public static PassportModule getInstance() {
        return instance;
    }

    @Override
    public UserTrackerManager.SdkUserTracker createTracker() {
        return new Tracker();
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    /** 100: signed in?, 101: the current user, 102: its authcookie, 302: a copy of the user to edit. */
    @Override
    @SuppressWarnings("unchecked")
    public <V> V getDataFromModule(PassportExBean bean) {
        // 102 gives "" when nobody is signed in. The bean goes back to the pool in every case,
        // even when a branch throws, so callers must not use it afterwards.
        try {
            switch (bean.getAction()) {
                case 100:
                    return (V) Boolean.valueOf(PassportManager.isLogin());
                case 101:
                    return (V) PassportManager.getCurrentUser();
                case 102:
                    return (V) PassportSession.getAuthCookie();
                case 302:
                    return (V) PassportManager.getCurrentUserCopy();
                default:
                    return null;
            }
        } finally {
            PassportExBean.release(bean);
        }
    }

    /** 204: the user's info from the server, 214: sign out (from a page, once confirmed in the logout dialog), 300: make bean.userInfo the current user; PassportManager tells the trackers. */
    @Override
    public <V> void sendDataToModule(PassportExBean bean, ModuleCallback<V> callback) {
        try {
            switch (bean.getAction()) {
                // Branches that answer later copy callback into a final and touch the bean only
                // before returning, since the finally hands the bean back to the pool on return.
                case 214:
                    // from a page: the user confirms in the logout dialog first
                    if (bean.context instanceof android.support.v4.app.FragmentActivity) {
                        final ModuleCallback<V> confirmed = callback;
                        // The callback is answered only when the user confirms; until then nothing
                        // changes.
                        org.velreren.android.video.ui.account.helper.PassportHelper.showLogoutDialog(bean.context, new ModuleCallback<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                PassportManager.logout();
                                if (confirmed != null) {
                                    confirmed.onSuccess(null);
                                }
                            }
                        });
                        return;
                    }
                    // Any other context signs out at once, and the server is told.
                    PassportManager.logout();
                    break;
                case 300:
                    // A null userInfo makes a signed-out user current.
                    PassportManager.setCurrentUser(bean.userInfo);
                    break;
                case 204:
                    // the signed-in user's info, fresh from the server
                    final ModuleCallback<V> fetched = callback;
                    // Unlike the other actions, callback must not be null here. The answer
                    // replaces the user even if the user changed meanwhile; when nobody is signed
                    // in, the request carries "".
                    PassportManager.loginByAuthCookie(PassportSession.getAuthCookie(), new com.iqiyi.passportsdk.register.AuthCallback() {
                        @Override
                        public void onSuccess() {
                            fetched.onSuccess((V) PassportManager.getCurrentUser().getLoginResponse());
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            fetched.onError(code);
                        }

                        @Override
                        public void onCancel() {
                            fetched.onError(null);
                        }
                    });
                    return;
                default:
                    if (callback != null) {
                        callback.onError(null);
                    }
                    return;
            }
            // Reached only by 214 without a page and by 300. The trackers may still be waiting for
            // their posted call.
            if (callback != null) {
                callback.onSuccess(null);
            }
        } finally {
            PassportExBean.release(bean);
        }
    }

    /**
     * Tells every tracker not yet released that the user changed from lastUser to newUser, on the
     * main thread: the trackers touch views (a page's logout comes on the WebView's bridge thread).
     */
    public void notifyUserChanged(final UserInfo newUser, final UserInfo lastUser) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Called off the main thread, this returns at once; the trackers hear later, in the
            // order the changes were posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyUserChanged(newUser, lastUser);
                }
            });
            return;
        }
        // listener is set before the tracker joins the list, so it is never null here.
        for (Tracker tracker : trackers) {
            tracker.listener.handleUserChanged(newUser, lastUser);
        }
    }

    private class Tracker implements UserTrackerManager.SdkUserTracker {
        UserTrackerManager.UserChangeListener listener;

        @Override
        public void addListener(UserTrackerManager.UserChangeListener listener) {
            // A second addListener replaces the listener and adds the tracker again, so the
            // tracker is then told twice per change; release removes only one entry.
            this.listener = listener;
            trackers.add(this);
        }

        @Override
        public void release() {
            trackers.remove(this);
        }
    }
}
