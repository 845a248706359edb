/*
 * Runs a risk check on the account before a sensitive account action, chosen by a numeric page
 * action (2, 6, 7, 8 or 11), and turns the verdict into a next step. A spinner runs while a
 * 3-second timer races an environment check. On success with a token, that check chains a
 * verify-center init, and readyCounter shows the result once two arrivals are in. Level 1 shows a
 * direct action button. Level 2 leads to second verification by downlink SMS, uplink SMS, slide or
 * email, and level 3 shows a blocked notice. Tokens are kept in the RegisterManager singleton, and
 * slide results come back through onActivityResult by request code.
 */
package org.velreren.android.video.ui.account.inspection;

import com.iqiyi.passportsdk.utils.StringUtils;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.callback.SmsCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginFlow;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Fragment page driven through the inherited activity field, which startVerifyActivity receives as
 * an A_BaseUIPageActivity; that field supplies the loading dialogs, the extra data and all page
 * navigation.
 */
public class PhoneSafetyInspectionUI extends AccountBaseUIPage {
    public static final String TAG = "PhoneSafetyInspectionUI";
    /**
     * Used both as the pingback page name and as a seat prefix; the back key at level 1, for
     * example, sends the seat "modpsd_noverify_back".
     */
    private static final String MODPSD_NOVERIFY = "modpsd_noverify";
    /**
     * The account action being guarded. 0 means no usable arguments, and the page backs out.
     * PAGE_ACTION_FORBIDDEN shows the blocked notice without any check. 2, 6, 7, 8 and 11 pick
     * texts and targets in the switches below.
     */
    private int pageAction;
    /**
     * 0 unless the arguments carry UI_ACTION. Values 200 to 204 pick the target in
     * handleAuthByAction after a return from second verification.
     */
    private int uiAction = 0;
    private String phoneNumber;
    private String areaCode;
    private String email;
    private RelativeLayout inspectingLayout;
    private ImageView inspectingIcon;
    private RelativeLayout noNetworkLayout;
    private RelativeLayout inspectLayout;
    private ImageView levelIcon;
    private TextView levelText;
    private TextView actionButton;
    /**
     * Counts result arrivals since the last checkInspection reset. The result is shown only by the
     * increment that makes it exactly 2, so a third arrival does nothing.
     */
    private AtomicInteger readyCounter = new AtomicInteger();
    /**
     * Set only from a check response whose code is "A00000". It stays null until then, and it
     * feeds showVerifyResult and the back-key pingback.
     */
    private EnvCheckResult envResult;
    /**
     * Non-null only while a spinner runs; cancelAnimation stops it and clears the field.
     */
    private ValueAnimator rotateAnimator;
    /**
     * Sentinel page action that jumps straight to the blocked notice; launch puts it into the page
     * bundle.
     */
    private static final int PAGE_ACTION_FORBIDDEN = -300;
    /**
     * Set by handleEnvResult and never cleared by this class. It is passed on to the verify pages,
     * and once true it stops onActivityResult and handleSlideSuccess from showing a loading
     * dialog.
     */
    private boolean fromSecondInspect = false;

    /**
     * Opens this page with page_action_vcode set to PAGE_ACTION_FORBIDDEN. When onViewCreated
     * reads that value back as pageAction, it shows the blocked notice instead of running a check.
     */
    public static void launch(A_BaseUIPageActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", PAGE_ACTION_FORBIDDEN);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_safety_inspection;
    }

    /**
     * getPageTag and getRpage both return null, so every Pingback2 call and error dialog in this
     * class receives null as its page name.
     */
    @Override
    protected String getRpage() {
        return null;
    }

    /**
     * Saves the five argument fields under the same keys the arguments use. A recreated view
     * restores them in onViewCreated instead of re-reading the activity's extra data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", pageAction);
        outState.putInt("UI_ACTION", uiAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A fresh view reads its arguments from the activity's extra data; a restored view takes
        // them from the saved bundle instead.
        if (savedInstanceState == null) {
            loadArguments();
        } else {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            uiAction = savedInstanceState.getInt("UI_ACTION");
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        // Bundle.getInt returns 0 for a missing key, so a page opened without an action closes
        // through handleBack before any view lookup.
        if (pageAction == 0) {
            activity.handleBack();
            return;
        }
        inspectingLayout = (RelativeLayout) rootView.findViewById(AccountRes.Id.rl_inspecting);
        noNetworkLayout = (RelativeLayout) rootView.findViewById(AccountRes.Id.rl_no_network);
        inspectLayout = (RelativeLayout) rootView.findViewById(AccountRes.Id.rl_inspect);
        inspectingIcon = (ImageView) rootView.findViewById(AccountRes.Id.iv_inspecting_outer);
        // The forbidden action returns before checkInspection, so no network request is made.
        // showLevel3Blocked sets up the result views itself.
        if (pageAction == PAGE_ACTION_FORBIDDEN) {
            showLevel3Blocked();
            return;
        }
        checkInspection();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page becomes visible again, loadArguments refreshes pageAction and
        // uiAction from whatever extra data the activity now holds, and the switch below then
        // reads that uiAction.
        if (!hidden) {
            loadArguments();
            // uiAction values 200 to 204 mark a return from the second-verification flow. The page
            // re-reads the arguments and acts on the result cached in LoginFlow rather than
            // running a new check; without one (a first inspection) it checks the number handed.
            switch (uiAction) {
                //二次校验结果
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    showInspectingAnimation();
                    handleEnvResult();
                    break;
                default:
                    checkInspection();
                    break;
            }
        }
    }

    /**
     * Fields change only when the extra data is a Bundle; otherwise they keep their values. A
     * missing page_action_vcode or UI_ACTION reads as 0.
     */
    private void loadArguments() {
        Object pageInfo = activity.getExtraData();
        if (pageInfo instanceof Bundle) {
            Bundle bundle = (Bundle) pageInfo;
            pageAction = bundle.getInt("page_action_vcode");
            uiAction = bundle.getInt("UI_ACTION", 0);
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            email = bundle.getString("email");
        }
    }

    private void checkInspection() {
        // Resets the arrival count so each run needs its own two arrivals. A retry from the
        // no-network panel, for example, starts again from 0.
        readyCounter.set(0);
        // 检查网络
        if (PassportUtils.getNetworkInfo(activity) == null) {
            showNoNetworkView();
        } else {
            startInspecting();
        }
    }

    private void showNoNetworkView() {
        inspectingLayout.setVisibility(View.GONE);
        inspectLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // Tapping anywhere on the no-network panel reruns the whole check, including the network
        // test.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInspection();
            }
        });
    }

    private void showInspectingAnimation() {
        // Does nothing while the fragment is detached, so no animator is created then.
        if (isAdded()) {
            inspectingLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            inspectLayout.setVisibility(View.GONE);

            // The icon turns one full circle every 600 ms at a constant speed, repeating until
            // cancelAnimation runs.
            rotateAnimator = ValueAnimator.ofFloat(0, 360f);
            rotateAnimator.setDuration(600);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    inspectingIcon.setRotation((float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.start();
        }
    }

    /**
     * 发起环境校验，并在3秒计时结束后尝试显示结果
     */
    private void startInspecting() {
        showInspectingAnimation();
        // 发起修改密码环境校验，成功后再进行安全中心初始化
        requestCheckEnv();
        // 计时结束，如果校验和安全中心初始化任一未返回，显示结果
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer counts as one of the two arrivals, so the result appears after 3 s at
                // the earliest and never before the check chain has finished. Example: the check
                // returns with a token at 1 s and the init at 2 s (count 1); the timer at 3 s
                // makes it 2 and the result shows. If the init instead takes 5 s, the timer counts
                // 1 at 3 s and the result shows at 5 s.
                if (isBothResultsReady()) {
                    onBothResultsReady();
                }
            }
        }, 3000L);
    }

    /**
     * Outcome handler for sendSmsCode. Every branch first dismisses the loading dialog, which
     * covers calls made without one, and does nothing at all once the fragment is detached.
     */
    private SmsCallback smsListener = new SmsCallback() {
        @Override
        public void onStart() {
            // onStart is handled as a successful send: a toast, the keyboard hidden, then the
            // SMS-code page is pushed.
            if (isAdded()) {
                activity.dismissLoading();
                // 发短信成功
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_email_register_vcodesuccess);
                PassportHelper.hideSoftInput(activity);
                goVerifySmsCode();
            }
        }

        @Override
        public void onCancel() {
            // Handled as the SMS send limit being reached. The dialog's second button switches to
            // the uplink-SMS page, and the first only records a pingback.
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_P00174", getRpage());
                ConfirmDialog.createConfirmDialog((Activity) activity,
                        (CharSequence) activity.getString(AccountRes.String.psdk_sms_over_limit_tips),
                        activity.getString(AccountRes.String.psdk_btn_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("psprt_P00174_1/2", getRpage());
                            }
                        },
                        activity.getString(AccountRes.String.psdk_sms_btn_use_up),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goVerifyUpSms();
                                Pingback2.sendPageWithSeat("psprt_P00174_2/2", getRpage());
                            }
                        });
            }
        }

        @Override
        public void onResult(String code, String msg) {
            // Server rejection: the returned code is recorded and shown with its message in an
            // error dialog.
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), code);
                ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
            }
        }

        @Override
        public void onFinish() {
            // Handled as a network timeout: a pingback and a retry toast, with no navigation.
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
            }
        }
    };
    /**
     * Passed in this class only to sendEmailCode. Success pushes the email-code page, and failure
     * or cancel mirror the SMS error and timeout handling.
     */
    private AuthCallback slideListener = new AuthCallback() {
        @Override
        public void onSuccess() {
            if (isAdded()) {
                activity.dismissLoading();
                goVerifyEmailCode();
            }
        }

        @Override
        public void onFailed(String code, String msg) {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), code);
                ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
            }
        }
    };

    /**
     * Handles a return from second verification using the result cached in LoginFlow, not the
     * envResult field. Level 1 goes straight to the uiAction target, level 2 starts the route for
     * its auth type and level 3 blocks.
     */
    private void handleEnvResult() {
        // Set before anything is dispatched, so every page opened from here receives
        // from_second_inspect true.
        fromSecondInspect = true;
        EnvCheckResult checkResult = LoginFlow.getInstance().getCheckEnvResult();
        // With no cached result, or a level outside 1 to 3, nothing happens and the spinner
        // started in onHiddenChanged keeps turning.
        if (checkResult != null) {
            switch (checkResult.getLevel()) {
                case 1: // 直接可过
                    handleAuthByAction();
                    break;
                case 2: // 有风险
                    dispatchAuthType(checkResult.getAuthType());
                    break;
                case 3: // 熔断
                    showLevel3Blocked();
                    break;
            }
        }
    }

    /**
     * Maps the returning uiAction to the action itself. 200 and 201 go to the password apply page,
     * and 202 sets the main device without a loading dialog. Any other value does nothing.
     */
    private void handleAuthByAction() {
        switch (uiAction) {
            case 200:
            case 201:
                // 跳到申请修改密码页面
                goModifyPwdApply();
                break;
            case 202:
                setMainDevice(false);
                break;
            case 203:
                // 跳到绑定手机页面
                goBindPhone();
                break;
            case 204:
                // 跳到更换手机页面
                goChangePhone();
                break;
        }
    }

    /**
     * Starts the verification right away instead of showing a result button, and with no loading
     * dialog. Slide types 3, 2 and 9 use inspectToken2 with request codes 100, 101 and 102, so
     * onActivityResult continues with the action, SMS or email. An empty token falls back to
     * downlink SMS in all three.
     */
    private void dispatchAuthType(int type) {
        switch (type) {
            case 3:
                // 优先滑块，其次下行短信
                String inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken2)) {
                    startVerifyActivity(activity, PageAction.mapPageActionToType(pageAction),
                            100, this, inspectToken2);
                } else {
                    requestSmsCodeInternal(false);
                }
                break;
            case 4: // 上行短信
                goVerifyUpSms();
                break;
            case 5: // 邮箱验证码
                requestEmailCode(false);
                break;
            case 2: // 滑块
                String inspectToken = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken)) {
                    startVerifyActivity(activity, PageAction.mapPageActionToType(pageAction),
                            101, this, inspectToken);
                } else {
                    requestSmsCodeInternal(false);
                }
                break;
            case 1: // 下行短信
            case 6:
            case 7:
                requestSmsCodeInternal(false);
                break;
            case 8:
                showLevel3Blocked();
                break;
            case 9:
                String helpToken = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(helpToken)) {
                    startVerifyActivity(activity, PageAction.mapPageActionToType(pageAction),
                            102, this, helpToken);
                } else {
                    requestSmsCodeInternal(false);
                }
                break;
            default:
                // An unknown auth type reruns the whole inspection from scratch.
                checkInspection();
                break;
        }
    }

    /**
     * Clears every token and the LoginFlow cache first, so SMS or email requests made after this
     * check never carry tokens from an earlier one.
     */
    private void requestCheckEnv() {
        RegisterManager.getInstance().setInspectToken1(null);
        RegisterManager.getInstance().setInspectToken2(null);
        RegisterManager.getInstance().setInspectHelpToken(null);
        RegisterManager.getInstance().setSessionId(null);
        LoginFlow.getInstance().setCheckEnvResult((EnvCheckResult) null);
        // The server gets a business type derived from pageAction by
        // PageAction.mapPageActionToType rather than the raw page action.
        PassportApi.checkEnvironment(phoneNumber, areaCode, PageAction.mapPageActionToType(pageAction), new HttpCallback() {

            @Override
            public void onSuccess(Object t) {
                onCheckEnvResult((EnvCheckResult) t);
            }

            public void onCheckEnvResult(EnvCheckResult checkEnvResult) {
                // "A00000" is the only code handled as success; any other code goes through
                // onError so it still counts as one arrival.
                if ("A00000".equals(checkEnvResult.getCode())) {
                    envResult = checkEnvResult;
                    // With a token, counting is handed to the verify-center init, which will count
                    // once. Without a token, this response is the chain's last and counts now.
                    if (!StringUtils.isEmpty(checkEnvResult.getToken())) {
                        RegisterManager.getInstance().setInspectToken1(checkEnvResult.getToken());
                        // 请求安全中心初始化
                        requestVerifyCenterInit(checkEnvResult);
                    } else {
                        if (isBothResultsReady()) {
                            onBothResultsReady();
                        }
                    }
                } else {
                    onError(checkEnvResult.getMsg());
                }
            }

            // A failed request counts as the chain's arrival. envResult then stays unset by this
            // run, and showVerifyResult goes straight to jumpByPageAction.
            @Override
            public void onError(Object t) {
                if (isBothResultsReady()) {
                    onBothResultsReady();
                }
            }
        });
    }

    /**
     * 安全中心初始化
     */
    private void requestVerifyCenterInit(final EnvCheckResult checkEnvResult) {
        // Runs only after a successful check that returned a token. Whether it succeeds or fails,
        // it supplies the chain's single arrival.
        PassportApi.initVerifyCenter(phoneNumber, areaCode, new HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                onVerifyCenterInit((VerifyCenterInfo) t);
            }

            public void onVerifyCenterInit(VerifyCenterInfo verifyCenterInitResult) {
                if ("A00000".equals(verifyCenterInitResult.getCode())) {
                    // Picks the token later used to open the slide page. Level 2 with auth type 3
                    // takes the primary token and every other combination takes the second token.
                    // Level 2 with type 2, for example, stores getSecondToken.
                    if (checkEnvResult.getLevel() == 2 && checkEnvResult.getAuthType() == 3) {
                        RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getToken());
                    } else {
                        RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getSecondToken());
                    }
                    if (isBothResultsReady()) {
                        onBothResultsReady();
                    }
                } else {
                    // On failure inspectToken2 stays null from the reset in requestCheckEnv, so
                    // the slide routes fall back to SMS, email or the direct action.
                    onError(verifyCenterInitResult.getMsg());
                }
            }

            @Override
            public void onError(Object t) {
                if (isBothResultsReady()) {
                    onBothResultsReady();
                }
            }
        });
    }

    /**
     * Has a side effect: each call is one arrival and must be made exactly once per arrival. Calls
     * return false, true, then false again (counts 1, 2, 3).
     */
    private boolean isBothResultsReady() {
        return readyCounter.incrementAndGet() == 2;
    }

    /**
     * The spinner is stopped before the isAdded check, so it does not keep running on a detached
     * page.
     */
    private void onBothResultsReady() {
        // 停止动画
        cancelAnimation();
        if (!isAdded()) {
            return;
        }
        // 根据场景分支
        switch (pageAction) {
            // Only these five page actions get a result screen. For any other value the spinner
            // stops and the inspecting layout stays up with nothing more.
            case 2:
            case 6:
            case 7:
            case 8:
            case 11:
                showVerifyResult();
                break;
        }
    }

    /**
     * Opens the primary-device page with the contact fields. A device type of "1" asks for
     * rebinding (11); any other value asks for first-time setup (14).
     */
    private void goPrimaryDevice() {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
            // 改绑主设备
            bundle.putInt("page_action_primary", 11);
        } else {
            // 设置主设备
            bundle.putInt("page_action_primary", 14);
        }
        activity.startPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), true, bundle);
    }

    /**
     * showLoading is true only on a user tap (the level-1 button, or slide success on a first
     * inspection). Each callback also stops the spinner, which covers calls made while it still
     * runs after a second-verification return.
     */
    private void setMainDevice(final boolean showLoading) {
        if (showLoading) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        }
        RegisterManager.getInstance().setPrimaryDevice(new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    cancelAnimation();
                    activity.dismissLoading();
                    if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
                        // 切换主设备成功
                        PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_inspect_change_main_device_success));
                    } else {
                        // 设置主设备成功
                        PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_inspect_set_main_device_success));
                    }
                    goPrimaryDevice();
                }
            }

            @Override
            public void onFailed(String code, final String failMsg) {
                if (isAdded()) {
                    cancelAnimation();
                    Pingback2.sendClick(getRpage(), code);
                    // P00159 turns into the blocked notice and P00223 into second verification.
                    // Any other failure code is shown in an error dialog.
                    if ("P00159".equals(code)) {
                        activity.dismissLoading();
                        showLevel3Blocked();
                    } else if ("P00223".equals(code)) {
                        // Second verification needs a cached check result carrying a token. A
                        // fresh verify-center init then renews inspectToken2; without such a
                        // result, the cached result is handled directly with the tokens already
                        // set.
                        if (LoginFlow.getInstance().getCheckEnvResult() != null && !StringUtils.isEmpty(LoginFlow.getInstance().getCheckEnvResult().getToken())) {
                            // 触发二次校验
                            PassportApi.initVerifyCenter(phoneNumber, areaCode, new HttpCallback() {
                                @Override
                                public void onSuccess(Object t) {
                                    onRetryVerifyCenterInit((VerifyCenterInfo) t);
                                }

                                public void onRetryVerifyCenterInit(VerifyCenterInfo verifyCenterInitResult) {
                                    if (isAdded()) {
                                        if ("A00000".equals(verifyCenterInitResult.getCode())) {
                                            activity.dismissLoading();
                                            // Keeps the init response as the pending result and
                                            // picks inspectToken2 by the same level 2, type 3 rule
                                            // as requestVerifyCenterInit. It clears the help token
                                            // so an earlier slide token is not sent again, then
                                            // lets handleEnvResult choose the route.
                                            RegisterManager.getInstance().setPendingResult(verifyCenterInitResult);
                                            EnvCheckResult envResult = LoginFlow.getInstance().getCheckEnvResult();
                                            if (envResult != null && envResult.getLevel() == 2 && envResult.getAuthType() == 3) {
                                                RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getToken());
                                            } else {
                                                RegisterManager.getInstance().setInspectToken2(verifyCenterInitResult.getSecondToken());
                                            }
                                            RegisterManager.getInstance().setInspectHelpToken(null);
                                            handleEnvResult();
                                        } else {
                                            // A rejected init still hands over to handleEnvResult,
                                            // using whatever inspectToken2 was already stored.
                                            activity.dismissLoading();
                                            handleEnvResult();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Object t) {
                                    // A network error shows the original setPrimaryDevice failure,
                                    // with its code and message, rather than anything from this
                                    // init.
                                    if (isAdded()) {
                                        activity.dismissLoading();
                                        ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
                                    }
                                }
                            });
                        } else {
                            activity.dismissLoading();
                            handleEnvResult();
                        }
                    } else {
                        activity.dismissLoading();
                        ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    cancelAnimation();
                    activity.dismissLoading();
                    Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Fallback used when no successful check result exists or no slide token is available. It goes
     * to the action with no verification step: 8 to the password entrance, 11 to the apply page, 6
     * sets the main device without a loading dialog.
     */
    private void jumpByPageAction() {
        switch (pageAction) {
            case 8:
                goModifyPwd();
                break;
            case 2:
                goBindPhone();
                break;
            case 6:
                setMainDevice(false);
                break;
            case 7:
                goChangePhone();
                break;
            case 11:
                goModifyPwdApplyDirect();
                break;
        }
    }

    /**
     * Reached only from jumpByPageAction for page action 8; it opens the modify-password entrance
     * through goToPage.
     */
    private void goModifyPwd() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        activity.goToPage(PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal());
    }

    /**
     * Always passes page action 2, whichever action led here, so the same bind page is reached
     * from page action 2 and from uiAction 203.
     */
    private void goBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        activity.showPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * Needs initInspectViews to have bound levelIcon, levelText and actionButton first;
     * showVerifyResult does that before calling here.
     */
    private void showLevel1Verify() {
        // show inspect
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        levelIcon.setImageResource(AccountRes.Drawable.psdk_icon_inspect_level1);
        setLevelTexts();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPageWithSeat("modpsd_noverify_button", MODPSD_NOVERIFY);
                onLevel1Action();
            }
        });
    }

    /**
     * Level-1 button action. Unlike jumpByPageAction, both 8 and 11 lead to the apply page, and
     * setting the main device shows a loading dialog because the user tapped.
     */
    private void onLevel1Action() {
        switch (pageAction) {
            case 8:
            case 11:
                goModifyPwdApply();
                break;
            case 2:
                goBindPhone();
                break;
            case 6:
                setMainDevice(true);
                break;
            case 7:
                goChangePhone();
                break;
        }
    }

    /**
     * Always pushes the change-phone page with page action 7 and the inspection flag set.
     */
    private void goChangePhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        activity.pushPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    /**
     * Picks the level-1 message and button label for the page action. Only the password actions (8
     * and 11) record the "modpsd_noverify" page view.
     */
    private void setLevelTexts() {
        switch (pageAction) {
            case 8:
            case 11:
                levelText.setText(AccountRes.String.psdk_inspect_pwd_level0);
                actionButton.setText(AccountRes.String.psdk_modify_pwd_title);
                Pingback2.sendPage(MODPSD_NOVERIFY);
                break;
            case 2:
                levelText.setText(AccountRes.String.psdk_inspect_bind_phone_level1);
                actionButton.setText(AccountRes.String.psdk_inspect_bind_phone);
                break;
            case 6:
                if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
                    levelText.setText(AccountRes.String.psdk_inspect_change_main_device_level1);
                    actionButton.setText(AccountRes.String.psdk_inspect_change_main_device);
                } else {
                    levelText.setText(AccountRes.String.psdk_inspect_set_main_device_level1);
                    actionButton.setText(AccountRes.String.psdk_inspect_set_main_device);
                }
                break;
            case 7:
                levelText.setText(AccountRes.String.psdk_inspect_change_phone_level1);
                actionButton.setText(AccountRes.String.psdk_inspect_change_phone);
                break;
        }
    }

    /**
     * Builds the level-2 screen on a first inspection. Types 3 and 8 act at once (slide, or
     * blocked), while the other known types wait for a button tap.
     */
    private void verifyByAuthType(int type) {
        switch (type) {
            case 1:
                showLevel1SmsVerify(type);
                break;
            // Types 6 and 7 are treated as downlink SMS by passing 1, so onSmsAction sends the
            // code directly.
            case 6:
            case 7:
                showLevel1SmsVerify(1);
                break;
            case 8:
                showBlockedResult();
                break;
            case 2:
                showLevel1SmsVerify(type);
                break;
            case 3:
                verifyBySlideToken();
                break;
            case 4:
                showLevel1SmsVerify(type);
                break;
            case 5:
                showLevel2Verify(type);
                break;
            case 9:
                showLevel2Verify(type);
                break;
            // An unknown type is only logged, which leaves the result panel visible with no level
            // text or action set.
            default:
                LogBuffer.logFormat(TAG, "not in switch case : ",type);
                break;
        }
    }

    /**
     * A slide token opens the slide page with request code 100, and its success runs
     * handleSlideSuccess. Without a token, the action runs directly and the fallback is logged.
     */
    private void verifyBySlideToken() {
        String inspectToken2 = RegisterManager.getInstance().getInspectToken2();
        if (!TextUtils.isEmpty(inspectToken2)) {
            int type = PageAction.mapPageActionToType(pageAction);
            startVerifyActivity(activity, type, 100, this, inspectToken2);
        } else {
            jumpByPageAction();
            LogBuffer.log(TAG, "no slide token ,so default to modifypwd page");
        }
    }

    /**
     * Blocks only the five known page actions; password actions 8 and 11 also record the block
     * page view.
     */
    private void showBlockedResult() {
        switch (pageAction) {
            case 2:
            case 6:
            case 7:
                showLevel3Blocked();
                break;
            case 8:
            case 11:
                showLevel3Blocked();
                Pingback2.sendPage("modpsd_hiskblock");
                break;
        }
    }

    /**
     * A missing or unsuccessful check goes straight to the action. Example: the check request
     * fails and the timer arrives, so count 2 with envResult null sends page action 7 to the
     * change-phone page.
     */
    private void showVerifyResult() {
        if (envResult == null || !"A00000".equals(envResult.getCode())) {
            jumpByPageAction();
            return;
        }
        // The result views are bound before the level switch because every branch below writes to
        // them.
        initInspectViews();
        switch (envResult.getLevel()) {
            case 1:
                showLevel1Verify();
                break;
            case 2:
                verifyByAuthType(envResult.getAuthType());
                break;
            case 3:
                showBlockedResult();
                break;
            default:
                LogBuffer.log(TAG, envResult.toString());
                break;
        }
    }

    /**
     * 启动滑块
     *
     * @param activity    当前activity
     * @param type        发起滑块请求的的业务类型
     * @param requestCode 滑块成功后回调的requestCode
     * @param fragment    当前的fragment
     */
    private void startVerifyActivity(A_BaseUIPageActivity activity, int type, int requestCode, Fragment fragment, String token) {
        // The activity parameter shadows the field of the same name. The slide page is opened for
        // this fragment, so its outcome arrives in onActivityResult under requestCode.
        PassportHelper.openSlideVerifyPage(activity, fragment, requestCode, token, type);
    }

    /**
     * Wires the "problems" link to the client's help page, swaps the spinner for the result panel
     * and binds the three level views. The show methods call it lazily when levelIcon is still
     * null.
     */
    private void initInspectViews() {
        rootView.findViewById(AccountRes.Id.tv_problems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportManager.getClient().getPageRouter().openHelp(activity);
            }
        });

        inspectingLayout.setVisibility(View.GONE);
        rootView.findViewById(AccountRes.Id.rl_inspect).setVisibility(View.VISIBLE);
        levelIcon = (ImageView) rootView.findViewById(AccountRes.Id.iv_inspect);
        levelText = (TextView) rootView.findViewById(AccountRes.Id.tv_inspect);
        actionButton = (TextView) rootView.findViewById(AccountRes.Id.tv_inspect_btn1);
    }

    /**
     * Back presses are only recorded here, then passed to the base class; this method never
     * consumes the key itself.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportBackEvent();
        }
        return super.onKeyEvent(keyCode, event);
    }

    private void reportBackEvent() {
        // Back presses record nothing until a check has succeeded; the pingback seat follows the
        // risk level.
        if (envResult != null) {
            switch (envResult.getLevel()) {
                case 1:
                    Pingback2.sendPageWithSeat(MODPSD_NOVERIFY + "_back", MODPSD_NOVERIFY);
                    break;
                case 2:
                    Pingback2.sendPageWithSeat("modpsd_smsverify_back", MODPSD_NOVERIFY);
                    break;
                case 3:
                    Pingback2.sendPageWithSeat("modpsd_hiskblock_back", MODPSD_NOVERIFY);
                    break;
            }
        }
    }

    private void showLevel3Blocked() {
        // Can run before any check, as with the forbidden launch from onViewCreated, so the result
        // views may not be bound yet.
        if (levelIcon == null) {
            initInspectViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        levelIcon.setImageResource(AccountRes.Drawable.psdk_icon_inspect_level3);
        levelText.setText(AccountRes.String.psdk_inspect_pwd_level3);
        actionButton.setText(AccountRes.String.psdk_iknown);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPageWithSeat("modpsd_hiskblock_button", MODPSD_NOVERIFY);
                activity.handleBack();
            }
        });
    }

    /**
     * 展示二次验证获得的内容
     *
     * @param verifyMode 二次验证方式（邮箱验证码 or 滑块）
     */
    private void showLevel2Verify(final int verifyMode) {
        // Lazy binding, since this can be reached from showVerifyResult or directly after a fresh
        // view.
        if (levelIcon == null) {
            initInspectViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        levelIcon.setImageResource(AccountRes.Drawable.psdk_icon_inspect_level2);
        levelText.setText(AccountRes.String.psdk_inspect_pwd_level12);
        // With no email on record the button receives no text or listener here, so email
        // verification cannot start from this screen.
        if (!TextUtils.isEmpty(email)) {
            final String formatEmail = DisplayFormatter.maskEmail(email);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(String.format(activity.getString(AccountRes.String.psdk_modify_pwd_entrance_email_full), formatEmail));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPageWithSeat("modpsd_emailverify_button", MODPSD_NOVERIFY);
                    // Mode 5 sends the email code with a loading dialog. Mode 9 runs the slide
                    // first (request code 102) and sends the email after it succeeds; with no
                    // slide token it sends the email directly.
                    if (verifyMode == 5) { // 邮箱验证码
                        requestEmailVerify();
                    } else if (verifyMode == 9) { // 邮箱验证码 + 滑块
                        String inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                        if (!TextUtils.isEmpty(inspectToken2)) {
                            int type = PageAction.mapPageActionToType(pageAction);
                            startVerifyActivity(activity, type, 102, PhoneSafetyInspectionUI.this, inspectToken2);
                        } else {
                            requestEmailVerify();
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries the page action and all contact fields, so the apply page can continue with the same
     * phone number and email.
     */
    private void goModifyPwdApply() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putString("email", email);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        activity.pushPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    /**
     * Behaves exactly like goModifyPwdApply; jumpByPageAction uses it for page action 11.
     */
    private void goModifyPwdApplyDirect() {
        goModifyPwdApply();
    }

    /**
     * 根据二次验证获取的内容，展示短信校验界面
     *
     * @param verifyMode 二次验证方式（上行短信、下行短信 or 滑块）
     */
    private void showLevel1SmsVerify(final int verifyMode) {
        // Lazy binding, as in the other level screens, before the texts are set.
        if (levelIcon == null) {
            initInspectViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        setLevel2Texts();
        // The button is set up only when both phone number and area code are present and the
        // fragment is attached; DisplayFormatter masks the number for display.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            final String formatNumber = DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
            if (isAdded()) {
                actionButton.setText(String.format(activity.getString(AccountRes.String.psdk_modify_pwd_entrance_phone_full), formatNumber));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPageWithSeat("modpsd_smsverify_button", MODPSD_NOVERIFY);
                        onSmsAction(verifyMode);
                    }
                });
            }
        }
    }

    /**
     * Level-2 icon and message. Actions 2 and 7 share the change-phone message, and an unknown
     * action keeps the previous text.
     */
    private void setLevel2Texts() {
        levelIcon.setImageResource(AccountRes.Drawable.psdk_icon_inspect_level2);
        switch (pageAction) {
            case 2:
            case 7:
                levelText.setText(AccountRes.String.psdk_inspect_change_phone_level2);
                break;
            case 6:
                if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
                    levelText.setText(AccountRes.String.psdk_inspect_change_main_device_level2);
                } else {
                    levelText.setText(AccountRes.String.psdk_inspect_set_main_device_level2);
                }
                break;
            case 8:
            case 11:
                levelText.setText(AccountRes.String.psdk_inspect_pwd_level12);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the level-2 SMS button. 1 sends a downlink code with a loading dialog, 2 tries the
     * slide first (request code 101) then SMS, and 4 goes to uplink SMS; other modes do nothing.
     */
    private void onSmsAction(int verifyMode) {
        switch (verifyMode) {
            case 1:
                requestSmsCode();
                break;
            case 2:
                String inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken2)) {
                    int type = PageAction.mapPageActionToType(pageAction);
                    startVerifyActivity(activity, type, 101, PhoneSafetyInspectionUI.this, inspectToken2);
                } else {
                    requestSmsCode();
                }
                break;

            case 4://上行短信校验
                goVerifyUpSms();
                break;
        }
    }

    /**
     * Stops the spinner so it does not keep rotating an icon that belongs to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAnimation();
    }

    /**
     * Listeners are removed before cancel so no update touches the icon again. Clearing the field
     * makes repeated calls no-ops.
     */
    private void cancelAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * 显示加载框并发送邮箱验证码
     */
    private void requestEmailVerify() {
        requestEmailCode(true);
    }

    /**
     * 发送邮箱验证码
     */
    private void requestEmailCode(final boolean showLoading) {
        if (showLoading) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        }
        // Sends inspectToken1 from the check plus the help token, which is null unless a slide
        // result stored one; the outcome arrives in slideListener.
        PassportApi.sendEmailCode(RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectHelpToken(),
                slideListener);
    }

    /**
     * 邮箱验证码成功后，进入下一个页面
     */
    private void goVerifyEmailCode() {
        // Email-code page gets the full context, including whether this flow came from a
        // second-verification return.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        activity.pushPage(PhoneAccountActivity.UiId.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }


    /**
     * 发送短信验证码
     */
    private void requestSmsCode() {
        requestSmsCodeInternal(true);
    }

    /**
     * Sends the phone and area code with inspectToken1 and the slide help token; smsListener
     * decides what happens next.
     */
    private void requestSmsCodeInternal(final boolean showLoading) {
        if (showLoading) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        }
        PassportApi.sendSmsCode(phoneNumber,
                RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectHelpToken(),
                areaCode,
                smsListener);
    }

    /**
     * 需要进入校验短信验证码页面
     */
    private void goVerifySmsCode() {
        // Uses getPageAction() to pass pageAction on, along with the second-verification flag.
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        activity.pushPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    /**
     * 上行短信校验
     */
    private void goVerifyUpSms() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        // The LoginFlow uplink-SMS flag is reset before the uplink page opens.
        LoginFlow.getInstance().setUpSmsFlag(false);
        activity.pushPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    /**
     * Keeps the slide page's "token" extra as the help token, which later SMS and email requests
     * send along.
     */
    private void saveSlideToken(Intent intent) {
        String slideToken = intent.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(slideToken);
    }

    /**
     * 页面action
     */
    public int getPageAction() {
        return pageAction;
    }

    /**
     * 滑块成功结果处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled slide leaves tokens and
        // screen as they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The slide token is stored before dispatch so the SMS or email request started below
        // already sends it.
        saveSlideToken(data);
        if (requestCode == 100) {
            handleSlideSuccess();
            return;
        }
        if (requestCode == 101) {
            // 100 runs the guarded action, 101 sends an SMS code and 102 an email code. A loading
            // dialog shows only on a first inspection: 101 after a first check calls
            // requestSmsCodeInternal(true).
            requestSmsCodeInternal(fromSecondInspect ? false : true);
            return;
        }
        if (requestCode == 102) {
            requestEmailCode(fromSecondInspect ? false : true);
        }
    }

    /**
     * After a successful slide, runs the action for the page action; only setting the main device
     * shows a loading dialog, and only on a first inspection.
     */
    private void handleSlideSuccess() {
        // 滑块成功，执行业务
        switch (pageAction) {
            case 8:
            case 11:
                goModifyPwdApply();
                break;
            case 2:
                goBindPhone();
                break;
            case 6:
                setMainDevice(!fromSecondInspect);
                break;
            case 7:
                goChangePhone();
                break;
            default:
                break;
        }
    }
}
