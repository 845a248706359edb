/*
 * Runs an account-closure flow as a fragment page whose screens are ViewStubs, shown one at a
 * time. When the host's extra bundle sets is_open_logout, the page shows preparation tips,
 * confirms, applies for closure, runs a countdown on a progress bar, then checks the detection
 * result and confirms the closure. Otherwise it shows a form where an apply ID and phone number
 * are used to query progress or cancel the closure. When a request fails with G00000, the verify
 * center starts and the environment check routes to SMS, slide, up-SMS or email verification. On
 * return, the saved page action is replayed, using the inspect tokens held in the RegisterManager
 * singleton.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.callback.SdkCallback;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.ScreenshotUtils;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.CloseAccountRequests;
import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.verify.SmsCountdownHandler;

/**
 * Acts as the click listener for the query form and the result screen's close button. It is also
 * the countdown listener, so the ticks of its own SmsCountdownHandler drive the progress bar and
 * start the next request.
 */
public class PassportLogoutUI extends AccountBaseUIPage implements View.OnClickListener, SmsCountdownHandler.CountdownListener {

    private static final String TAG = "PassportLogoutUI---> ";
    /**
     * This flag and the two below are the only values showLogoutStatus binds: 1 from
     * queryInspectResult, 2 from queryUnfreezeResult, 3 from queryProcess.
     */
    private static final int ACTION_PAGE_LOGOUT_SUBMIT_RESULT = 2;
    private static final int ACTION_PAGE_LOGOUT_PROCESS = 3;
    private static final int ACCOUT_PAGE_RESULT = 1;
    /**
     * Full span of the closure countdown; onCountdown sets the progress to this minus the
     * remaining time.
     */
    private static final int MAX_PROCESS = 60;

	/**
	 * Each stub holds one screen of the page; the show methods hide the others and inflate the one
	 * they need.
	 */
	private ViewStub prepareTipsStub;
	private ViewStub inspectingStub;

	private ViewStub logoutTipsStub;
    private ViewStub queryLoginStub;
	private ViewStub unfreezeSuccessStub;

    /**
     * Kept after the first inflate so that later showLogoutStatus calls can rebind the same tips
     * layout.
     */
    private View tipsView;
    private RecyclerView recyclerView;
    /**
     * Created with this page as listener; sending message 1 starts the countdown and removing
     * message 1 stops it.
     */
    private SmsCountdownHandler handler = new SmsCountdownHandler(this);
    private ProgressBar progressBar;

    /**
     * On the open-logout path this comes from the session; on the query path it is copied from the
     * username field on every edit. It is sent by the closure, verify-center and SMS requests.
     */
    private String phoneNumber;
    private String areaCode;
    /**
     * Only assigned from the session in loadCachedAccount, so on the query path it stays null when
     * the email verification page is opened.
     */
    private String email;

    private EditText appIdEdit;
    private EditText usernameEdit;
    private ImageView appIdDeleteIcon;
    private ImageView usernameDeleteIcon;
    private TextView queryProcessTv;
    private TextView unfreezeLogoutTv;

    /**
     * The current request kind: 15 for applyCloseAccount, 16 for cancelCloseAccount, 17 for
     * progress query. It is set before each request so a verification detour or the countdown end
     * can resume the same step, and it is mapped to the request type through
     * PageAction.mapPageActionToType.
     */
    private int pageAction;
    /**
     * These three are filled by readArguments from the host activity's extra bundle and keep their
     * last value when no bundle is present.
     */
    private int secondInspectAction;
    private String appId;
    private boolean fromSecondInspect;
    private boolean openLogout;

	@Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_logout_layout;
    }

    /**
     * Order matters here: arguments must be read before openLogout picks the screen, and the stubs
     * must be looked up before any show method hides or inflates them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        readArguments();
		prepareTipsStub = (ViewStub) rootView.findViewById(AccountRes.Id.psdk_vs_prepare_logout_tips);
        inspectingStub = (ViewStub) rootView.findViewById(AccountRes.Id.psdk_vs_inspecting_logout);
        logoutTipsStub = (ViewStub) rootView.findViewById(AccountRes.Id.psdk_logout_tips_vs);
        queryLoginStub = (ViewStub) rootView.findViewById(AccountRes.Id.ll_login_query_vs);
        unfreezeSuccessStub = (ViewStub) rootView.findViewById(AccountRes.Id.psdk_vs_unfreeze_success_page);

        afterViewCreated();
		// Clears the inspect tokens so a new flow does not send tokens left over from an earlier
		// verification round.
		clearSessionInfo();
		if (openLogout) {
            showPrepareTips();
            loadCachedAccount();
		} else {
		    initQueryForm();
        }
    }

	/**
	 * Inflates the preparation tips; its confirm button opens the protocol dialog, and that
	 * dialog's positive click starts requestLogout.
	 */
	private void showPrepareTips() {
	    View view = prepareTipsStub.inflate();
        view.findViewById(AccountRes.Id.tv_confirm_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfirmDialog();
            }
        });
    }

    /**
     * 展示申请结果相关的UI
     */
    private void showLogoutStatus(int flag) {
        prepareTipsStub.setVisibility(View.GONE);
        inspectingStub.setVisibility(View.GONE);
        queryLoginStub.setVisibility(View.GONE);
        // A ViewStub leaves its parent once inflated and cannot be inflated again, so this check
        // inflates only on the first call and later calls reuse tipsView.
        if(logoutTipsStub.getParent() != null)
        {
            tipsView = logoutTipsStub.inflate();
        }
        if (tipsView != null) {
            // The recycler must be looked up here because setTimelineAdapter, called by all three
            // binders, uses this field.
            recyclerView = (RecyclerView) tipsView.findViewById(AccountRes.Id.psdk_logout_rc);
            switch (flag) {
                case ACTION_PAGE_LOGOUT_PROCESS:
                    bindProcessView(tipsView);
                    break;
                case ACCOUT_PAGE_RESULT:
                    showInspectResult(tipsView);
                    break;
                case ACTION_PAGE_LOGOUT_SUBMIT_RESULT:
                    showCancelResult(tipsView);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Binds the progress screen after a successful progress query: no title image, a bold
     * left-aligned title, one close button, and a timeline built from the events that LoginFlow
     * stored.
     */
    private void bindProcessView(View contentView) {
	    ImageView titleImage = contentView.findViewById(AccountRes.Id.psdk_logout_img_title);
	    titleImage.setVisibility(View.GONE);
	    TextView titleTv = contentView.findViewById(AccountRes.Id.psdk_logout_title);
        TextView leftTv = contentView.findViewById(AccountRes.Id.psdk_logout_1_btn);
        TextView rightTv = contentView.findViewById(AccountRes.Id.psdk_logout_2_btn);
        rightTv.setVisibility(View.GONE);
        leftTv.setText(activity.getString(AccountRes.String.psdk_close));
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        titleTv.setText(AccountRes.String.psdk_logout_process);
        titleTv.setGravity(Gravity.LEFT);
        titleTv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        JSONArray processTimeLine = LoginFlow.getInstance().getCloseAccountEvents();
        // With no events, the title and close button are still shown but the list stays without an
        // adapter.
        if (processTimeLine == null || processTimeLine.length() == 0) {
            return;
        }
        List<LogoutAdapter.TimelineItem> list = new ArrayList<>();
        for(int i = 0; i < processTimeLine.length(); i++) {
            try {
                JSONObject jsonObject = processTimeLine.getJSONObject(i);
                LogoutAdapter.TimelineItem item = new LogoutAdapter.TimelineItem();
                // The event time is in seconds; formatTime multiplies it by 1000, so 90 becomes
                // 90000 milliseconds before formatting.
                long frozenTime = jsonObject.optLong("time");
                String time = formatTime(frozenTime);
                item.title = time;
                item.description = jsonObject.optString("desc");
                list.add(item);
            } catch (JSONException e) {
                LogBuffer.log(TAG, e.getMessage());
            }
        }
        // This is the only caller that passes true for showTimeline; the detection and
        // submit-result lists pass false.
        setTimelineAdapter(list, true);
    }

    /**
     * Inflates the query form used when the page is not opened for a new closure; both action
     * buttons route through onClick to queryProcess or unfreezeLogout.
     */
    private void initQueryForm() {
        View queryLoginForm = queryLoginStub.inflate();
        appIdEdit = (EditText) queryLoginForm.findViewById(AccountRes.Id.psdk_et_appid);
        appIdDeleteIcon = queryLoginForm.findViewById(AccountRes.Id.psdk_iv_appid_del);
        usernameEdit = (EditText) queryLoginForm.findViewById(AccountRes.Id.psdk_et_username);
        usernameDeleteIcon = queryLoginForm.findViewById(AccountRes.Id.psdk_iv_username_del);
        queryProcessTv = queryLoginForm.findViewById(AccountRes.Id.psdk_query_process_tv);
        unfreezeLogoutTv = queryLoginForm.findViewById(AccountRes.Id.psdk_unfreeze_logout_tv);

        appIdDeleteIcon.setOnClickListener(this);
        usernameDeleteIcon.setOnClickListener(this);
        unfreezeLogoutTv.setOnClickListener(this);
        queryProcessTv.setOnClickListener(this);

        appIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is shown only while the field has text, and the button state is
                // rechecked after every edit.
                if (s != null && s.length() > 0) {
                    appIdDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    appIdDeleteIcon.setVisibility(View.GONE);
                }
                updateButtonsState();
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    usernameDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteIcon.setVisibility(View.GONE);
                }
                updateButtonsState();
            }
        });
    }

    /**
     * Copies both fields into phoneNumber and appId, which the query and cancel requests send.
     */
    private void updateButtonsState() {
        phoneNumber = usernameEdit.getText().toString();
        appId = appIdEdit.getText().toString();
        boolean hasValue = true;
        // Both buttons are enabled only when both fields are non-empty; for example, an apply ID
        // "A1" with an empty phone disables both.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(phoneNumber)) {
            hasValue = false;
        }
        unfreezeLogoutTv.setEnabled(hasValue);
        queryProcessTv.setEnabled(hasValue);
    }

	/**
	 * Fills the contact fields from PassportSession for the open-logout path; the openLogout check
	 * repeats the caller's condition.
	 */
	private void loadCachedAccount() {
        if (openLogout) {
            phoneNumber = PassportSession.getUserPhone();
            areaCode = PassportSession.getUserAreaCode();
            email = PassportSession.getUserEmail();
        }
    }

    private void clearSessionInfo() {
        // clear cache token
        RegisterManager registerManager = RegisterManager.getInstance();
        registerManager.setInspectToken1(null);
        registerManager.setInspectToken2(null);
        registerManager.setInspectHelpToken(null);
    }

	/**
	 * Page name attached to every Pingback2 event and error dialog sent from this page.
	 */
	@Override
    protected String getRpage() {
        return "login_logout";
    }

    @Override
    protected String getPageTag() {
        return TAG;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending countdown ticks so onCountdown and onCountdownFinished do not run after
        // the view is gone.
        handler.removeMessages(1);
    }

    /**
     * When the page becomes visible again after a verification page, the arguments are re-read. If
     * from_second_inspect is set, the saved action is restored and re-sent; for example, action 16
     * calls unfreezeLogout again.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            readArguments();
            if (fromSecondInspect) {
                setPageAction(secondInspectAction);
                dispatchPageAction(secondInspectAction);
            }
        }
    }

    /**
     * Replays the request that matches a page action; any other value only dismisses the loading
     * dialog.
     */
    private void dispatchPageAction(int action) {
        switch (action) {
            case 15:
                requestLogout(true);
                break;
            case 16:
                unfreezeLogout();
                break;
            case 17:
                queryProcess();
                break;
            default:
                activity.dismissLoading();
                break;
        }
    }

	private void readArguments() {
        Object args = activity.getExtraData();
        // Non-Bundle or missing extra data leaves the previous values; missing keys read as 0 and
        // false, which leads onViewCreated to the query form.
        if (args instanceof Bundle) {
            Bundle bundle = (Bundle) args;
            secondInspectAction = bundle.getInt("from_second_inspect_action");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
            openLogout = bundle.getBoolean("is_open_logout");
        }
    }

	private void showConfirmDialog() {
        // The dialog is skipped once the fragment is detached, since it needs a live activity.
        if (isAdded()) {
            ConfirmDialog.showLogoutProtocolDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLogout(true);
                }
            });
        }
    }

    /**
     * Replaces the tips with the inspecting screen; progressBar stays null until this runs, and
     * onCountdown checks for that.
     */
    private void showProgressView() {
        prepareTipsStub.setVisibility(View.GONE);
        View progressView = inspectingStub.inflate();
        progressBar = (ProgressBar) progressView.findViewById(AccountRes.Id.psdk_logout_progress_bar);
    }

    /**
     * Applies for closure with request type 34 and inspect token 1. The action is set to 15 first
     * so the countdown end and any verification return come back to this request.
     */
    private void requestLogout(boolean isLoading) {
        setPageAction(15);
        if (isLoading) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        }
        String authCookie = RegisterManager.getInstance().getInspectToken1();
        // On success, the inspecting screen is shown and message 1 starts the countdown;
        // onCountdownFinished then calls queryInspectResult.
        CloseAccountRequests.applyCloseAccount(34, authCookie, new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoading();
                    showProgressView();
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    // P00159 goes to the danger screen. G00000 starts the verify center without
                    // its own loading dialog, so the current dialog stays up until the
                    // verify-center callback dismisses it. Any other code shows the server message
                    // in a dialog.
                    if ("P00159".equals(code)) {
                        activity.dismissLoading();
                        showDangerResult();
                    } else if ("G00000".equals(code)) {
                        initVerifyCenter(phoneNumber, areaCode, false);
                    } else {
                        activity.dismissLoading(); 
                        ConfirmDialog.showDismissDialog(activity, msg, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_net_err)); 
                }
            }
        });
    }

    /**
     * Starts a verification round for the phone number; both success and error end in
     * handleEnvResult, which picks the verification method from LoginFlow's environment check
     * result.
     */
    private void initVerifyCenter(String phoneNumber, String areaCode, boolean isLoading) {
        if (isLoading) {
            activity.showLoading(null);
        }
        PassportApi.initVerifyCenter(phoneNumber, areaCode, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleVerifyCenterInit((VerifyCenterInfo) result);
            }

            @Override
            public void onError(Object error) {
                activity.dismissLoading();
                handleEnvResult();
            }

            // Only code A00000 stores new tokens; any other code routes by the environment check
            // with the tokens unchanged.
            public void handleVerifyCenterInit(VerifyCenterInfo initResult) {
                activity.dismissLoading();
                if ("A00000".equals(initResult.getCode())) {
                    RegisterManager.getInstance().setPendingResult(initResult);
                    EnvCheckResult checkEnvResult = LoginFlow.getInstance().getCheckEnvResult();
                    // For environment level 2 with auth type 3, token 2 is the main token;
                    // otherwise it is the second token. handleAuthType later passes token 2 to the
                    // slide verify page.
                    if (checkEnvResult != null && checkEnvResult.getLevel() == 2 && checkEnvResult.getAuthType() == 3) {
                        RegisterManager.getInstance().setInspectToken2(initResult.getToken());
                    } else {
                        // 记录验证中心的token
                        RegisterManager.getInstance().setInspectToken2(initResult.getSecondToken());
                    }
                    RegisterManager.getInstance().setInspectToken1(initResult.getToken());
                    // The help token is cleared so that a slide result from an earlier round is
                    // not sent with the new token 1.
                    RegisterManager.getInstance().setInspectHelpToken(null);
                    handleEnvResult();
                } else {
                    handleEnvResult();
                }
            }

        });
    }

    /**
     * Routes by environment level: 0 and 1 do nothing, 2 picks a method by auth type, and 3 shows
     * the danger screen. A null result or other level ends silently, after the caller has already
     * dismissed loading.
     */
    private void handleEnvResult() {
        EnvCheckResult envResult = LoginFlow.getInstance().getCheckEnvResult();
        if (envResult == null) {
            return;
        }
        switch (envResult.getLevel()) {
            case 0:
            case 1:
                handleNoAction();
                break;
            case 2:
                handleAuthType(envResult.getAuthType());
                break;
            case 3:
                showDangerResult();
                break;
            default:
                break;
        }
    }


    private void handleAuthType(int authType) {
        // Auth types 0, 1, 6 and 7 send an SMS code. Types 2, 3 and 9 open slide verify with token
        // 2, using request codes 101, 100 and 102, or send the SMS when token 2 is empty. Type 4
        // opens up-SMS, type 5 sends an email code, and type 8 shows the danger screen. For
        // example, type 3 with a token returns through onActivityResult code 100, which replays
        // the page action.
        switch (authType) {
            case 0:
            case 1:
            case 6:
            case 7:
                // 短信验证
                submitLogout(true);
                break;
            case 2:
                String inspectToken = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken)) {
                    launchVerify(activity, PageAction.mapPageActionToType(getPageAction()),
                            101, this, inspectToken);
                } else {
                    submitLogout(false);
                }
                break;
            case 3:
                inspectToken = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken)) {
                    // 用于带参数返回的Activity
                    launchVerify(activity, PageAction.mapPageActionToType(getPageAction()),
                            100, this, inspectToken);
                } else {
                    submitLogout(false);
                }
                break;
            case 4:
                gotoVerifyUpSms();
                break;
            case 5:
                // 邮箱验证
                submitInspect(false);
                break;
            case 8:
                showDangerResult();
                break;
            case 9:
                inspectToken = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken)) {
                    // 用于带参数返回的Activity
                    launchVerify(activity, PageAction.mapPageActionToType(getPageAction()),
                            102, this, inspectToken);
                } else {
                    submitLogout(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The target fragment is passed so that the slide page's result arrives in this fragment's
     * onActivityResult with the given request code.
     */
    private void launchVerify(A_BaseUIPageActivity activity, int type, int requestCode, Fragment targetFragment,
                              String inspectToken) {
        PassportHelper.openSlideVerifyPage(activity, targetFragment, requestCode, inspectToken, type);

    }

    /**
     * Sends an SMS code with the phone, area code, token 1 and the slide help token;
     * verifyCallback handles every outcome.
     */
    private void submitLogout(boolean isLoading) {
        if (isLoading) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        }
        RegisterManager registerManager = RegisterManager.getInstance();
        PassportApi.sendSmsCode(phoneNumber, registerManager.getInspectToken1(), registerManager.getInspectHelpToken(), areaCode,
                verifyCallback);
    }

    /**
     * The bundle marks the verification as an inspect step and carries the current page action
     * under page_action_vcode, so the verify page knows which closure request it belongs to.
     */
    private void gotoVerifySmsCode() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("page_action_vcode", getPageAction());
        activity.showPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    /**
     * Resets LoginFlow's up-SMS flag to false before opening the up-SMS page with the same bundle
     * keys as the SMS page.
     */
    private void gotoVerifyUpSms() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("page_action_vcode", getPageAction());
        LoginFlow.getInstance().setUpSmsFlag(false);
        activity.showPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    /**
     * Stores the slide result's token as the help token, which submitLogout and submitInspect send
     * next.
     */
    private void saveSlideToken(Intent data) {
        String helpToken = data.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(helpToken);
    }

    /**
     * Environment levels 0 and 1 end here, leaving the current screen unchanged.
     */
    private void handleNoAction() {
    }

    /**
     * Runs when the countdown ends for action 15. If LoginFlow holds a detection result, that
     * result is shown; otherwise the closure is confirmed at once.
     */
    private void queryInspectResult() {
        activity.showLoading(null);
        CloseAccountRequests.detectCloseAccountResult(new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoading();
                    // 注销验证结果
                    JSONObject json = LoginFlow.getInstance().getDetectResult();
                    if (json != null) {
                        showLogoutStatus(ACCOUT_PAGE_RESULT);
                    } else {
                        queryUnfreezeResult(false);
                    }
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    if ("P00159".equals(code)) {
                        showDangerResult();
                    } else {
                        ConfirmDialog.showDismissDialog(activity, msg, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_net_err)); 
                }
            }
        });
    }

    /**
     * Shows what the account holds before closure. Result 0 gives the cannot-close title with only
     * a close button; result 1 gives cancel and continue buttons, and continue confirms the
     * closure. An empty detail list skips this screen and confirms directly.
     */
    private void showInspectResult(final View contentView) {
        JSONObject json = LoginFlow.getInstance().getDetectResult();
        int detectResult = json.optInt("result");
        JSONArray detailJson = json.optJSONArray("detail");
        if (detailJson == null || detailJson.length() == 0) {
            queryUnfreezeResult(true);
            return;
        }
        ImageView titleImageIv = contentView.findViewById(AccountRes.Id.psdk_logout_img_title);
        titleImageIv.setImageResource(detectResult == 0 ?
                AccountRes.Drawable.psdk_icon_dialog_warn :AccountRes.Drawable.psdk_icon_dialog_warn);
        TextView titleTv = contentView.findViewById(AccountRes.Id.psdk_logout_title);
        // Any non-zero result uses the with-rights title, but only 0 and 1 rebind the buttons.
        titleTv.setText(detectResult == 0 ?
                AccountRes.String.psdk_inspect_cant_logout
                : AccountRes.String.psdk_inspect_logout_with_right);

        List<LogoutAdapter.TimelineItem> list = new ArrayList<>();
        for(int i = 0; i < detailJson.length(); i++) {
            try {
                JSONObject jsonObject = detailJson.getJSONObject(i);
                LogoutAdapter.TimelineItem item = new LogoutAdapter.TimelineItem();
                // Each detail entry becomes one list row: the rights text as title and desc as
                // description.
                item.title = jsonObject.optString("rights");
                item.description = jsonObject.optString("desc");
                list.add(item);
            } catch (JSONException e) {
                LogBuffer.log(TAG, e.getMessage());
            }
        }
        setTimelineAdapter(list, false);

        TextView leftTv = contentView.findViewById(AccountRes.Id.psdk_logout_1_btn);
        TextView rightTv = contentView.findViewById(AccountRes.Id.psdk_logout_2_btn);
        if (detectResult == 1) {
            leftTv.setText(AccountRes.String.psdk_cancel_logout);
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });
            rightTv.setText(AccountRes.String.psdk_con_logout);
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryUnfreezeResult(true);
                }
            });
        } else if (detectResult == 0) {
            rightTv.setVisibility(View.GONE);
            leftTv.setText(AccountRes.String.psdk_close);
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });
        }

    }

    /**
     * Needs recyclerView to have been set by showLogoutStatus, so it is only valid on the tips
     * screen.
     */
    private void setTimelineAdapter(List<LogoutAdapter.TimelineItem> list, boolean showTimeline) {
        LogoutAdapter adapter = new LogoutAdapter(activity, list, showTimeline);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reuses the final result screen with the danger icon and text.
     */
    private void showDangerResult() {
        showFinalResult(true);
    }

    /**
     * Sends confirmCloseAccount; on success the tips screen is rebound as the submit result. The
     * isLoading flag is false when called from queryInspectResult, which has already dismissed its
     * own dialog.
     */
    private void queryUnfreezeResult(boolean isLoading) {
        if (isLoading) {
            activity.showLoading(null);
        }
        CloseAccountRequests.confirmCloseAccount(new AuthCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoading();
                    // 申请注销结果
                    showLogoutStatus(ACTION_PAGE_LOGOUT_SUBMIT_RESULT);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    if ("P00159".equals(code)) {
                        showDangerResult();
                    } else {
                        ConfirmDialog.showDismissDialog(activity, msg, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_net_err)); 
                }
            }
        });
    }

    /**
     * Binds the submitted-closure screen. The left button saves a screenshot, and the title shows
     * at once.
     */
    private void showCancelResult(View contentView) {
        ImageView titleImageIv = contentView.findViewById(AccountRes.Id.psdk_logout_img_title);
        TextView contentTitleTv = contentView.findViewById(AccountRes.Id.psdk_logout_title);
        TextView appIdTv = contentView.findViewById(AccountRes.Id.psdk_logout_appid);
        TextView leftTv = contentView.findViewById(AccountRes.Id.psdk_logout_1_btn);
        leftTv.setText(AccountRes.String.psdk_cut_screen);
        TextView rightTv = contentView.findViewById(AccountRes.Id.psdk_logout_2_btn);
        rightTv.setVisibility(View.GONE);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSavePhoto();
            }
        });
        titleImageIv.setImageResource(AccountRes.Drawable.psdk_set_password_ok);
        contentTitleTv.setText(AccountRes.String.psdk_logout_commit_already);
        JSONObject json = LoginFlow.getInstance().getConfirmResult();
        // Without confirm data or its frozen_time object, the method returns here, so the apply
        // ID, timeline and local logout are all skipped.
        if (json == null || json.length() == 0) {
            return;
        }
        String appId = json.optString("applyID");
        JSONObject freezeTimeJson = json.optJSONObject("frozen_time");
        if (freezeTimeJson == null) {
            return;
        }
        // The from and to values are in seconds, like the event times, and are formatted by
        // formatTime.
        long from = freezeTimeJson.optLong("from");
        long endTime = freezeTimeJson.optLong("to");

        appIdTv.setVisibility(View.VISIBLE);
        appIdTv.setText(activity.getString(AccountRes.String.psdk_logout_appid_num, appId));
        List<LogoutAdapter.TimelineItem> list = new ArrayList<>();

        String title1 = activity.getString(AccountRes.String.psdk_logout_result_title_1);
        String description1 = activity.getString(AccountRes.String.psdk_logout_result_des_1);
        LogoutAdapter.TimelineItem item1 = new LogoutAdapter.TimelineItem();
        item1.title = title1;
        item1.description = description1;
        list.add(item1);

        // The second row's title fills both formatted freeze times into one string resource.
        String title2 = activity.getString(AccountRes.String.psdk_logout_freeze_time, formatTime(from), formatTime(endTime));
        String description2 = activity.getString(AccountRes.String.psdk_logout_result_des_2);
        LogoutAdapter.TimelineItem item2 = new LogoutAdapter.TimelineItem();
        item2.title = title2;
        item2.description = description2;
        list.add(item2);

        String title3 = activity.getString(AccountRes.String.psdk_logout_result_title_3);
        String description3 = activity.getString(AccountRes.String.psdk_logout_result_des_3);
        LogoutAdapter.TimelineItem item3 = new LogoutAdapter.TimelineItem();
        item3.title = title3;
        item3.description = description3;
        list.add(item3);

        setTimelineAdapter(list, false);
        // The local logout runs only after the full result has been bound.
        updateLogoutStatus();
    }

    /**
     * Logs out locally with status LOGOUT_LOGOUT and the boolean argument false.
     */
    private void updateLogoutStatus() {
        PassportManager.logout(false, UserInfo.USER_STATUS.LOGOUT_LOGOUT);
    }

    /**
     * Treats the input as seconds since the epoch and formats it in the device's default locale as
     * year-month-day hours:minutes:seconds.
     */
    private String formatTime(long time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Handles the SMS send started by submitLogout; every branch first dismisses the loading
     * dialog and is skipped once the fragment is detached.
     */
    private SdkCallback verifyCallback = new SdkCallback() {

        @Override
        public void onStart() {
            if (isAdded()) {
                activity.dismissLoading();
                // After the send starts, the keyboard is hidden and the SMS verify page opens with
                // the current page action.
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_phone_email_register_vcodesuccess); 
                PassportHelper.hideSoftInput(activity);
                gotoVerifySmsCode();
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_P00174", getRpage());
                // The dialog's second button switches to up-SMS verification, and each choice
                // sends its own Pingback2 seat.
                ConfirmDialog.createConfirmDialog(activity, activity.getString(AccountRes.String.psdk_sms_over_limit_tips),
                        activity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("psprt_P00174_1/2", getRpage());
                            }
                        }, activity.getString(AccountRes.String.psdk_sms_btn_use_up), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoVerifyUpSms();
                                Pingback2.sendPageWithSeat("psprt_P00174_2/2", getRpage());
                            }
                        });
            }

        }

        @Override
        public void onResult(String code, String msg) {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), new String[]{code});
                // The result code is sent as a click event and shown with the message in an error
                // dialog.
                ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try); 
            }
        }
    };

    private void requestSavePhoto() {
        // Requests storage write permission with request code 50000; the result callback captures
        // and saves the screen, and the denied callback shows a toast.
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 50000, new AccountBaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String permission, boolean granted, boolean isGrantedByUser) {
                savePhotoToAlbum(activity);
            }

            @Override
            public void onPermissionDenied(boolean shouldShowBeforeRequest, boolean shouldShowAfterRequest) {
                PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_not_have_write_right); 
            }
        });
    }

    private void savePhotoToAlbum(Activity activity) {
        // A null capture shows the failure toast and inserts nothing.
        Bitmap newBitmap = ScreenshotUtils.capture(activity, true);
        if (newBitmap != null) {
            insertImageToAlbum(activity, newBitmap);
            PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_save_photo_to_album_success)); 
        } else {
            PassportManager.getPreferenceStore().showToast(activity, activity.getString(AccountRes.String.psdk_save_photo_to_album_fail)); 
        }
    }

    private void insertImageToAlbum(Activity activity, Bitmap image) {
        // The image name is the current time in yyyyMMdd_HHmmss format plus ".jpg", formatted with
        // the China locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String time = dateFormat.format(new Date());
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, time + ".jpg", null);
    }

    /**
     * Sends an email code with token 1 and the help token; on success inspectCallback opens the
     * email verify page.
     */
    private void submitInspect(boolean isLoading) {
        if (isLoading) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        }
        RegisterManager registerManager = RegisterManager.getInstance();
        PassportApi.sendEmailCode(registerManager.getInspectToken1(), registerManager.getInspectHelpToken(), inspectCallback);
    }

    /**
     * Same handling pattern as verifyCallback, but for the email code: success opens the page,
     * failure shows an error dialog, and cancel shows a timeout toast.
     */
    private AuthCallback inspectCallback = new AuthCallback() {
        @Override
        public void onSuccess() {
            if (isAdded()) {
                activity.dismissLoading();
                gotoVerifyEmailCode();
            }
        }

        @Override
        public void onFailed(String code, String msg) {
            if (isAdded()) {
                activity.dismissLoading();
                Pingback2.sendClick(getRpage(), new String[]{code});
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
     * Same bundle as the SMS pages plus the session email, which is null on the query path.
     */
    private void gotoVerifyEmailCode() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", getPageAction());
        bundle.putBoolean("from_second_inspect", true);
        activity.showPage(PhoneAccountActivity.UiId.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }

	/**
	 * Only a RESULT_OK return with data continues. The slide token becomes the help token, then
	 * code 100 replays the page action, 101 sends the SMS code and 102 sends the email code.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String helpToken = data.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(helpToken);
        saveSlideToken(data);
        switch (requestCode) {
            case 100:
                dispatchPageAction(getPageAction());
                break;
            case 101:
                submitLogout(true);
                break;
            case 102:
                submitInspect(true);
                break;
            default:
                break;
        }
    }

    /** get pageAction */
    private int getPageAction() {
        return pageAction;
    }

    /**
     * Called before each closure request so that onHiddenChanged, onActivityResult code 100 and
     * onCountdownFinished resume the same request.
     */
    private void setPageAction(int action) {
        pageAction = action;
    }

    /**
     * Advances the progress bar by the remaining countdown time.
     */
    @Override
    public void onCountdown(int currentTime) {
        // Skipped while hidden or before showProgressView has run; for example, 45 remaining
        // seconds sets the progress to 15.
        if (!isHidden() && progressBar != null) {
            progressBar.setProgress(MAX_PROCESS - currentTime);
        }
    }

    /**
     * Stops the countdown, then continues by action: 15 checks the detection result, while 16 and
     * 17 repeat the cancel or progress request.
     */
    @Override
    public void onCountdownFinished() {
        handler.removeMessages(1);
        int action = getPageAction();
        switch (action) {
            case 15:
                queryInspectResult();
                break;
            case 16:
                // 解冻注销
                unfreezeLogout();
                break;
            case 17:
                // 查询注销进度
                queryProcess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clearing a field triggers its watcher, which hides the delete icon and disables both
        // buttons.
        if (viewId == AccountRes.Id.psdk_iv_appid_del) {
            appIdEdit.setText(null);
        } else if (viewId == AccountRes.Id.psdk_iv_username_del) {
            usernameEdit.setText(null);
        } else if (viewId == AccountRes.Id.psdk_query_process_tv) {
            queryProcess();
        } else if (viewId == AccountRes.Id.psdk_unfreeze_logout_tv) {
            unfreezeLogout();
        } else if (viewId == AccountRes.Id.psdk_logout_result_close) {
            closePage();
        }
    }

    /**
     * Finishes the host activity, which ends the whole flow rather than just this page.
     */
    private void closePage() {
        activity.finish();
    }

    /**
     * Queries closure progress with the form's apply ID and phone, the mapped type and token 1.
     * The action is set to 17 first so a verification detour can replay the query.
     */
    private void queryProcess() {
        activity.showLoading(null);
        PassportHelper.hideSoftInput(activity);
        setPageAction(17);
        String authCookie = RegisterManager.getInstance().getInspectToken1();
        CloseAccountRequests.fetchCloseAccountProgress(appId, phoneNumber, PageAction.mapPageActionToType(getPageAction()),
                authCookie, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        if (isAdded()) {
                            activity.dismissLoading();
                            showLogoutStatus(ACTION_PAGE_LOGOUT_PROCESS);
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (isAdded()) {
                            // Same routing as requestLogout, except that other failures show the
                            // server message as a toast instead of a dialog.
                            if ("P00159".equals(code)) {
                                activity.dismissLoading();
                                showDangerResult();
                            } else if ("G00000".equals(code)) {
                                initVerifyCenter(phoneNumber, areaCode, false);
                            } else {
                                activity.dismissLoading(); 
                                PassportManager.getPreferenceStore().showToast(activity, msg); 
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isAdded()) {
                            activity.dismissLoading();
                            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try); 
                        }
                    }
                });
    }

    /**
     * Cancels the closure for the form's apply ID and phone with token 1. The action is set to 16
     * first so a verification detour can replay it; success shows the final screen with the
     * success icon.
     */
    private void unfreezeLogout() {
        setPageAction(16);
        PassportHelper.hideSoftInput(activity);
        activity.showLoading(null);
        String authCookie = RegisterManager.getInstance().getInspectToken1();
        CloseAccountRequests.cancelCloseAccount(appId, phoneNumber, PageAction.mapPageActionToType(getPageAction()),
                authCookie, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        if (isAdded()) {
                            activity.dismissLoading();
                            showUnfreezeSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (isAdded()) {
                            activity.dismissLoading();
                            // P00159 goes to the danger screen and G00000 to the verify center;
                            // other failures show the message in a dialog.
                            if ("P00159".equals(code)) {
                                activity.dismissLoading();
                                showDangerResult();
                            } else if ("G00000".equals(code)) {
                                initVerifyCenter(phoneNumber, areaCode, false);
                            } else {
                                activity.dismissLoading(); 
                                ConfirmDialog.showDismissDialog(activity, msg, null);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isAdded()) {
                            activity.dismissLoading();
                            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try); 
                        }
                    }
                });
    }

    private void showUnfreezeSuccess() {
        showFinalResult(false);
    }

    /**
     * Hides the preparation, inspecting and query screens and inflates the final screen. The
     * danger case uses the level-3 icon and text; otherwise the unfreeze-success icon and text are
     * shown. Its close button goes through onClick to closePage.
     */
    private void showFinalResult(boolean isDanger) {
        prepareTipsStub.setVisibility(View.GONE);
        inspectingStub.setVisibility(View.GONE);
        queryLoginStub.setVisibility(View.GONE);
        View resultView = unfreezeSuccessStub.inflate();
        TextView closeTV = resultView.findViewById(AccountRes.Id.psdk_logout_result_close);
        closeTV.setEnabled(true);
        closeTV.setOnClickListener(this);
        ImageView resultTitleIV = resultView.findViewById(AccountRes.Id.psdk_logout_result_title_iv);
        TextView resultDescTv = resultView.findViewById(AccountRes.Id.psdk_logout_result_title_tv);
        resultTitleIV.setImageResource(isDanger ? AccountRes.Drawable.psdk_icon_inspect_level3 :
                                                  AccountRes.Drawable.psdk_set_password_ok);
        resultDescTv.setText(isDanger ? AccountRes.String.psdk_inspect_pwd_level3 :
                                        AccountRes.String.psdk_accout_unfreeze_success);
    }



}
