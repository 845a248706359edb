/*
 * A debug screen with a login-status button and a grid of test actions for the passport SDK.
 * onCreate builds the views, then registers a BaseUserTracker that redraws the button on user
 * changes, then draws the button for the current user and tries an auth-cookie login. After that
 * it fetches switches and initializes the client and interflow. The tracker is released in
 * onDestroy. Grid rows map to actions by index, so the order of the item array must match the
 * switch cases.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.AuthCallback;

import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.helper.DeviceRequests;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.settings.SubAccountLoginHelper;
import org.velreren.video.module.event.core.BaseUserTracker;

public class PassportTestActivity extends Activity {

    private Button loginButton;
    private GridView gridView;
    /**
     * This field is kept so onDestroy can release the same tracker that onCreate registered.
     */
    private BaseUserTracker userChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountRes.Layout.psdk_activity_test_passport);
        // initViews must run before updateLoginButton, which uses loginButton and would throw a
        // NullPointerException if it were still unset.
        initViews();
        // 监听用户登录
        userChangeListener = new BaseUserTracker() {
            @Override
            protected void onUserChanged(UserInfo newUser, UserInfo oldUser) {
                updateLoginButton(newUser);
            }
        };
        // The tracker only reacts through onUserChanged, so the button is drawn once here for the
        // user already signed in.
        updateLoginButton(PassportManager.getCurrentUser());
        initPassportCallbacks();

        SwitchConfig.fetchSwitches();

        PassportManager.getClient().init();

        InterflowManager.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the tracker stops user-change callbacks from reaching this destroyed activity
        // and its views.
        userChangeListener.release();
    }

    private void initViews() {
        loginButton = (Button) findViewById(AccountRes.Id.bt_login);
        gridView = (GridView) findViewById(AccountRes.Id.gv_main);
        // These labels take positions 0 to 8. Position 0 has no case below, so tapping it does
        // nothing.
        String[] items = new String[]{"换肤", "账号与安全页", "最近的passport接口log", "wiki",
                "清除主设备", "清除每日续租上限", "清除实名验证手机",
                "亚账号登录", "退登"};
        gridView.setAdapter(new ArrayAdapter(getActivityContext(),
                android.R.layout.simple_list_item_1, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        // 账号与安全页
                        PassportHelper.startPhoneAccount(getActivityContext(), 0, false, -1);
                        break;
                    case 2:
                        // 跳转到passport接口log页面
                        Intent intent = new Intent();
                        // The target activity is named by a string and resolved at runtime in this
                        // app's package. If it does not exist, startActivity throws
                        // ActivityNotFoundException.
                        intent.setClassName(getPackageName(), "org.velreren.android.video.activitys.SearchLogActivity");
                        intent.putExtra("text", PassportTestActivity.class.getName());
                        startActivity(intent);
                        break;
                    case 3:
                        // 复制wiki地址
                        String wiki = "http://wiki.example/pages/viewpage.action?pageId=74089992";
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is plain text with a null label, and a toast confirms the
                        // copied value.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, wiki));
                        PassportManager.getPreferenceStore().showToast(getActivityContext(), "已复制:" + wiki);
                        break;
                    case 4:
                        // 清除主设备
                        ConfirmDialog.createConfirmDialog((Activity) getActivityContext(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceRequests.removeMasterDevice();
                            }
                        }, "n", null);
                        break;
                    case 5:
                        // 清除每日续租上限
                        ConfirmDialog.createConfirmDialog((Activity) getActivityContext(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The key is built from the current user id, so only that user's
                                // entry is removed. For example, user id 123 gives
                                // "Last_RenewAuthcookie_Time_123".
                                String key = "Last_RenewAuthcookie_Time_" + PassportSession.getUserId();
                                PassportManager.getPreferenceStore().remove(key, "com.iqiyi.passportsdk.SharedPreferences");
                            }
                        }, "n", null);
                        break;
                    case 6:
                        // 清除实名验证手机
                        ConfirmDialog.createConfirmDialog((Activity) getActivityContext(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceRequests.clearVerifyPhone();
                            }
                        }, "n", null);
                        break;
                    case 7:
                        // 亚账号登录
                        SubAccountLoginHelper.startSubAccountLogin();
                        break;
                    case 8:
                        // 退登
                        PassportManager.logout();
                        break;
                }
            }
        });
    }

    /**
     * The text and click action are chosen by PassportManager.isLogin(). The dialog shows the
     * currentUser captured when this listener was set, which is the user from the last refresh.
     */
    private void updateLoginButton(final UserInfo currentUser) {
        if (PassportManager.isLogin()) {
            loginButton.setText("查看用户信息");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showErrorDialog(getActivityContext(), currentUser.toString(), null, "");
                }
            });
        } else {
            loginButton.setText("未登录");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportHelper.startPhoneAccount(getActivityContext(), 1, false, -1);
                }
            });
        }
    }

    private void initPassportCallbacks() {
        // Tries to log in again with the stored auth cookie. On success, fetchUserInfo issues a
        // second call, a failure opens the re-login dialog with the message and code, and a cancel
        // is ignored.
        PassportManager.loginByAuthCookie(PassportSession.getAuthCookie(), new AuthCallback() {
            @Override
            public void onSuccess() {
                fetchUserInfo();
            }

            @Override
            public void onFailed(String code, String failMsg) {
                GuideReLoginActivity.showReLoginDialog(getActivityContext(), failMsg, code);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void fetchUserInfo() {
        // Repeats the same auth-cookie login call. Success triggers nothing more, and a failure
        // opens the same re-login dialog.
        PassportManager.loginByAuthCookie(PassportSession.getAuthCookie(), new AuthCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String code, String failMsg) {
                GuideReLoginActivity.showReLoginDialog(getActivityContext(), failMsg, code);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The anonymous listeners call this to get the enclosing Activity instead of their own this,
     * and some callers cast the result to Activity.
     */
    private Activity getActivityContext() {
        return this;
    }
}
