/*
 * Offers a paged strip of alternative sign-in options inside the account screens and starts
 * whichever one the user taps. At construction it records the current page tag and host activity.
 * It then builds a list of WayItem entries from SDK switches and device checks, splits it into
 * pages of four for the ViewPager and draws one dot per page. A click dispatches on the item's
 * wayId: it either pushes or opens another login page on the host, or calls out to a third-party
 * SDK. Results come back through the listener and presenter callbacks here, which show toasts,
 * route to verification, binding or multi-account pages, and end with finishLogin, which closes
 * the host with result 1000.
 */
package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.login.LoginManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.bean.SnsLoginChecker;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;
import org.velreren.android.video.ui.account.dialog.ThirdpartyHostImpl;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.helper.ThirdPartyLoginHandler;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.PTextView;

@SuppressWarnings("all")
public class OtherWayView extends RelativeLayout
        implements View.OnClickListener, MultiAccountContract.View2, ThirdpartyUi.ThirdpartyListener {

    /**
     * Set by setFragment and only handed to loginFacebook on a Facebook click; it may still be
     * null.
     */
    private Fragment fragment;
    /**
     * Stays false until tryAutoLogin finds both the Facebook app and SDK sign-in available, and is
     * never reset afterwards.
     */
    private boolean autoLoginDone;
    private PTextView otherWayText;
    /**
     * Page tag captured once in bindViews; getRpage and several click branches compare it against
     * fixed page names to pick pingback keys and target pages.
     */
    private String fromPage;
    /**
     * Created fresh on every Xiaomi click; it stays null until then, which is why
     * cancelPendingCallbacks checks it.
     */
    private ThirdPartyLoginHandler handler;

    private ThirdpartyHostImpl loginHelper;
    /**
     * Maps page index (0-based) to the up-to-four items shown on that page.
     */
    private SparseArray<List<WayItem>> pageItems;
    /**
     * Dots passed to PageDotsListener; left null when pageCount is 0 and empty when there is a
     * single page, since the lone placeholder dot is not added.
     */
    private List<View> pointViews;
    private ViewPager viewPager;
    /**
     * Number of pager pages, computed in buildPages as the item count divided by four, rounded up.
     */
    private int pageCount = 0;
    /**
     * Registered lazily by loginWechat and unregistered in finishLogin; the null checks there stop
     * a second registration while a receiver exists.
     */
    private WxLoginSuccessReceiver wxLoginSuccessReceiver;
    private WxLoginEndReceiver wxLoginEndReceiver;

    /**
     * Created in startLoginVerify; onAccountsLoaded and onError later use this same instance, so
     * it must exist before those callbacks run.
     */
    private MultiAccountContract.Presenter loginPresenter;
    private MultiAccountDialog multiAccountDialog;
    /**
     * Host activity taken from the constructor context; almost every navigation and dialog call
     * here goes through it.
     */
    private AccountBaseActivity activity;
    private final String logTag = "OtherWayView";
    /**
     * Way id filtered out of the not-logged-in list; -1 means nothing is removed.
     */
    private int excludedWayId = -1;

    public OtherWayView(Context context) {
        super(context);

        initViews(context);
    }

    public OtherWayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * bindViews must run first because it sets activity and fromPage, and the availability checks
     * inside buildPages read both.
     */
    private void initViews(Context context) {
        bindViews(context);

        initPager(context);
    }

    /**
     * The adapter is given the finished pageItems map, so items must be collected and split before
     * the adapter is made.
     */
    private void initPager(Context context) {
        buildPages();

        WayPagerAdapter adapter = new WayPagerAdapter(context, pageItems, this);
        viewPager.setAdapter(adapter);

        //init point
        setupPointIndicator(context);
        // The listener receives pointViews as they stand after setupPointIndicator, so the dots
        // must be built first.
        PageDotsListener otherWayPageChangeListener = new PageDotsListener(pointViews);
        viewPager.addOnPageChangeListener(otherWayPageChangeListener);
    }

    /**
     * Inflates the layout into this RelativeLayout itself, so the findViewById calls below resolve
     * against the inflated children.
     */
    private void bindViews(Context context) {
        View.inflate(context, AccountRes.Layout.psdk_other_login_way, this);
        fromPage = LoginFlow.getInstance().getCurrentPageTag();

        viewPager = (ViewPager) findViewById(AccountRes.Id.vp_content);
        otherWayText = (PTextView) findViewById(AccountRes.Id.ptv_other_way);

        // The context must be an InterflowActivity, a LiteAccountActivity or an
        // A_BaseUIPageActivity; any other context fails the final cast with ClassCastException.
        if (context instanceof InterflowActivity) {
            activity = (InterflowActivity) context;
        } else if(context instanceof LiteAccountActivity){
            activity = (LiteAccountActivity) context;
        } else {
            activity = (A_BaseUIPageActivity) context;
        }

        loginHelper = new ThirdpartyHostImpl(this);

    }

    /**
     * The split is always by four items, so changing the per-page count changes both pageCount and
     * the slices.
     */
    private void buildPages() {
        final int ITEM_COUNT_PER_PAGE = 4;

        List<WayItem> wayItems = new ArrayList<>();
        // A logged-in user gets a shorter list: no Weibo, Baidu, Huawei or Xiaomi, no interflow
        // entry, and no exclusion filter.
        if (PassportManager.isLogin()) {
            addLoggedWayItems(wayItems);
        } else {
            addUnloggedWayItems(wayItems);
        }

        // Rounds up, for example 6 items gives 6 / 4 = 1 with a remainder, so pageCount is 2; 8
        // items gives exactly 2.
        if (wayItems.size() > 0) {
            if (wayItems.size() % ITEM_COUNT_PER_PAGE == 0) {
                pageCount = wayItems.size() / ITEM_COUNT_PER_PAGE;
            } else {
                pageCount = wayItems.size() / ITEM_COUNT_PER_PAGE + 1;
            }
        }

        pageItems = new SparseArray<>();
        // i counts pages and j is the index of the first item on page i, advancing by four each
        // pass.
        for (int i = 0, j = 0; i < pageCount; i++) {
            if (wayItems.size() > 0) {
                List<WayItem> list;
                // On the last page it copies j up to the next-to-last item and then appends the
                // last one, which together cover j to the end. For example, with 6 items page 1
                // starts at j = 4, 8 >= 6 holds, so it takes item 4 and then item 5.
                if (j + ITEM_COUNT_PER_PAGE >= wayItems.size()) {
                    list = new ArrayList<>(wayItems.subList(j, wayItems.size() - 1));
                    list.add(wayItems.get(wayItems.size() - 1));
                } else {
                    // Full page: exactly four items from j to j + 3.
                    list = new ArrayList<>(wayItems.subList(j, j + ITEM_COUNT_PER_PAGE));
                }
                pageItems.put(i, list);
                j += ITEM_COUNT_PER_PAGE;
            } else {
                pageItems.put(0, new ArrayList<WayItem>(0));
            }
        }
    }

    /**
     * Insertion order here is the on-screen order across pages, so reordering these calls moves
     * the icons.
     */
    private void addUnloggedWayItems(List<WayItem> wayItems) {
        // The interflow entry needs the SDK switch on, interflow available for this activity, and
        // the view not already on the interflow page.
        if (PassportManager.getClient().getAccountOps().isInterflowEnabled() && InterflowManager.isInterflowAvailable(activity) && !"InterflowActivity".equals(fromPage)) {
            wayItems.add(new WayItem(WayItem.IQIYI, AccountRes.String.psdk_sms_iqiyi, AccountRes.Drawable.psdk_share_login_iqiyi));
        }

        addFingerWay(wayItems);

        // Always adds exactly one item, either one-click mobile login or its SMS fallback, so this
        // list is never empty.
        addMobileLoginWay(wayItems);

        addFacebookWay(wayItems);

        addWeixinWay(wayItems);

        addQqWay(wayItems);

        addScanLoginWay(wayItems);

        addPwdLoginWay(wayItems);

        addWeiboWay(wayItems);

// baidu
        if (PassportManager.getClient().getAccountOps().isBaiduLoginEnabled()) {
            wayItems.add(new WayItem(WayItem.BD, AccountRes.String.psdk_sns_title_baidu, AccountRes.Drawable.psdk_share_baidu));
        }

// huawei
        boolean mOpenHuaweiSdkLogin = PassportHelper.isNativeLoginAvailable(getContext());
        // Huawei and Xiaomi are exclusive: Xiaomi is only tried when Huawei native sign-in is
        // unavailable, and then also needs its switch and a Xiaomi device.
        if (mOpenHuaweiSdkLogin) {
            wayItems.add(new WayItem(WayItem.HW, AccountRes.String.psdk_sns_title_huawei, AccountRes.Drawable.psdk_share_huawei));
        } else if (PassportManager.getClient().getAccountOps().isXiaomiLoginEnabled() && PassportUtils.isXiaomiDevice()) {
            // xiaomi
            wayItems.add(new WayItem(WayItem.XM, AccountRes.String.psdk_sns_title_xiaomi, AccountRes.Drawable.psdk_share_xiaomi));
        }

        // Collects the matches first and then calls removeAll, so the list is not changed while
        // the loop walks it.
        if(excludedWayId != -1) {
            List<WayItem> tobeRemove = new ArrayList<>();
            for(WayItem wayItem : wayItems) {
                if(excludedWayId == wayItem.wayId) {
                    tobeRemove.add(wayItem);
                }
            }
            wayItems.removeAll(tobeRemove);
        }

    }

    /**
     * With needCheckSignature false the install check is skipped and isInstalled stays true, so
     * only the SDK switch and the checker decide; addWeixinWay passes false.
     */
    public boolean isWxLoginAvailable(boolean needCheckSignature) {
        boolean isInstalled = true;
        if(needCheckSignature) {
            String appid = PassportManager.getClient().getAccountOps().getWeixinAppId();
            // Creating and registering the WeChat API client is needed before isWXAppInstalled can
            // report on the app.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, appid, true);
            wxapi.registerApp(appid);
            isInstalled = wxapi.isWXAppInstalled();
        }

        return PassportManager.getClient().getAccountOps().isWeixinLoginEnabled() && SnsLoginChecker.isWxSupported() && isInstalled;
    }

    public boolean isQqLoginAvailable() {
        // Java binds && tighter than ||, so this reads as enabled AND ((SDK supported AND SDK
        // available) OR web supported).
        return PassportManager.getClient().getAccountOps().isQqLoginEnabled() &&
                (SnsLoginChecker.isQqSdkSupported() && PassportManager.getClient().getAccountOps().isQqSdkAvailable(activity) || SnsLoginChecker.isQqWebSupported());
    }

    public boolean isWeiboLoginAvailable() {
        // Same shape as the QQ check: the switch must be on, and then either a usable Weibo SDK or
        // the web flow.
        return PassportManager.getClient().getAccountOps().isWeiboLoginEnabled() &&
                (SnsLoginChecker.isWeiboSdkSupported() && PassportManager.getClient().getAccountOps().isWeiboSdkAvailable(activity) || SnsLoginChecker.isWeiboWebSupported());
    }

    /**
     * Both add methods that take no condition still run here, so password login and the mobile or
     * SMS entry always show for logged-in users too.
     */
    private void addLoggedWayItems(List<WayItem> wayItems) {
        addFingerWay(wayItems);

        addMobileLoginWay(wayItems);

        addFacebookWay(wayItems);

        addScanLoginWay(wayItems);

        addPwdLoginWay(wayItems);

        addWeixinWay(wayItems);

        addQqWay(wayItems);
    }

    private void addMobileLoginWay(List<WayItem> wayItems) {
        // All three must hold for the one-click MOBILE item; any false value substitutes the SMS
        // item, which uses the same label and icon but routes to SMS login on click.
        boolean isMobileLoginEnable = PassportManager.getClient().getAccountOps().isMobileLoginEnabled();
        boolean isMobileSdkEnable = PassportManager.getClient().getAccountOps().isMobileSdkEnabled(activity);
        boolean isMobilePrefechSuccess = LoginFlow.getInstance().isMobilePrefetchSuccess();

        if (isMobileLoginEnable && isMobileSdkEnable && isMobilePrefechSuccess) {
            wayItems.add(new WayItem(WayItem.MOBILE, AccountRes.String.psdk_once_login, AccountRes.Drawable.psdk_once_login));
        } else {
            addOneClickFallbackWay(wayItems);
        }
    }

    private void addPwdLoginWay(List<WayItem> wayItems) {
        wayItems.add(new WayItem(WayItem.PWD, AccountRes.String.psdk_title_my_account_pwd_login, AccountRes.Drawable.psdk_share_pwd));
    }

    private void addScanLoginWay(List<WayItem> wayItems) {
        if (PassportManager.getClient().getAccountOps().isQrLoginEnabled()) {
            wayItems.add(new WayItem(WayItem.QR, AccountRes.String.psdk_title_my_account_scan_login, AccountRes.Drawable.psdk_share_qr));
        }
    }

    private void addFacebookWay(List<WayItem> wayItems) {
        // Facebook is offered only outside the mainland client and not on the interflow page; the
        // tryAutoLogin side effect runs at the same time, while the pages are being built.
        if (!PassportManager.getClient().isMainland() && !"InterflowActivity".equals(fromPage)) {
            tryAutoLogin(activity);
            wayItems.add(new WayItem(WayItem.FB, AccountRes.String.psdk_sns_title_facebook, AccountRes.Drawable.psdk_share_facebook));
        }
    }

    private void addFingerWay(List<WayItem> wayItems) {
        // Finger login needs the feature switch on, a previously signed-in user and a phone that
        // supports fingerprints.
        boolean mFingerEnbale = com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerLoginEnabled();
        boolean mLastLogin = com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.hasLastUser();
        boolean mDeviceSupport = com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isPhoneSupportFinger();
        if (mFingerEnbale && mLastLogin && mDeviceSupport) {
            wayItems.add(new WayItem(WayItem.FINGER, AccountRes.String.psdk_login_by_finger, AccountRes.Drawable.psdk_share_login_finger));
        }
    }

    /**
     * Same label and icon as the one-click MOBILE item, but with the SMS id, so clicks go to
     * openSmsLogin.
     */
    private void addOneClickFallbackWay(List<WayItem> wayItems) {
        wayItems.add(new WayItem(WayItem.SMS, AccountRes.String.psdk_once_login, AccountRes.Drawable.psdk_once_login));
    }

    private void addWeixinWay(List<WayItem> wayItems) {
        if (isWxLoginAvailable(false)) {
            wayItems.add(new WayItem(WayItem.WX, AccountRes.String.psdk_sns_title_weixin, AccountRes.Drawable.psdk_share_login_wx));
        }
    }

    private void addQqWay(List<WayItem> wayItems) {
        if (isQqLoginAvailable()) {
            wayItems.add(new WayItem(WayItem.QQ, AccountRes.String.psdk_sns_title_qq, AccountRes.Drawable.psdk_share_login_qq));
        }
    }

    private void addWeiboWay(List<WayItem> wayItems) {
        if (isWeiboLoginAvailable()) {
            wayItems.add(new WayItem(WayItem.WB, AccountRes.String.psdk_sns_title_weibo, AccountRes.Drawable.psdk_share_login_sina));
        }
    }

    /**
     * Clears the dot row first so that rebuilding cannot leave stale dots behind.
     */
    private void setupPointIndicator(Context context) {
        LinearLayout mll_point = (LinearLayout) findViewById(AccountRes.Id.ll_point);
        mll_point.removeAllViews();

        // With no pages the whole dot row is hidden.
        if (pageCount == 0) {
            mll_point.setVisibility(GONE);
        } else {
            pointViews = new ArrayList<>(pageCount);

            // A single page still gets one invisible 14x14 view, which keeps the row's height so
            // the layout does not shift; it is left out of pointViews.
            if (pageCount == 1) {
                View point = new View(context);
                LinearLayout.LayoutParams p_p = new LinearLayout.LayoutParams(14, 14);
                point.setLayoutParams(p_p);
                point.setVisibility(INVISIBLE);
                mll_point.addView(point);
            } else {
                for (int i = 0; i < pageCount; i++) {
                    View point = new View(context);
                    LinearLayout.LayoutParams p_p = new LinearLayout.LayoutParams(14, 14);
                    // The first dot is fully opaque as the current page; the others are dimmed to
                    // 0.3 alpha and spaced 16 units to the right of the one before.
                    if (i != 0) {
                        p_p.leftMargin = 16;
                        point.setAlpha(0.3f);
                    }
                    point.setLayoutParams(p_p);
                    point.setBackgroundResource(AccountRes.Drawable.psdk_shape_other_login_way_point);
                    mll_point.addView(point);
                    pointViews.add(point);
                }
            }
        }
    }

    /**
     * Runs at most once per view: autoLoginDone is set once the Facebook app and the host's
     * Facebook sign-in are there. The host offers no Facebook SDK sign-in, so loginFacebook takes
     * the web flow either way.
     */
    public void tryAutoLogin(Context context) {
        //Facebook免登陆
        if (!autoLoginDone) {
            if (PassportHelper.isFacebookInstalled(context) && PassportManager.getClient().getAccountOps().isFacebookLoginAvailable(context)) {
                autoLoginDone = true;
            }
        }
    }

    /**
     * Maps fromPage to the rpage sent with pingbacks, for example "LoginBySMSUI" becomes
     * "sms_login". The QR page also reads the flow state, giving "qr_login_ok" once QR login has
     * succeeded. Any unlisted page gives "other_loginpanel".
     */
    private String getRpage() {
        return "LoginByPhoneUI".equals(fromPage) ? "account_login"
                : "LoginBySMSUI".equals(fromPage) ? "sms_login"
                : "LoginByResmsUI".equals(fromPage) ?  "re_sms_login" :
                "LoginByQRCodeUI".equals(fromPage) ? (LoginFlow.getInstance().isQrLoginOk() ? "qr_login_ok" : "qr_login") :
                "InterflowActivity".equals(fromPage) ? "sso_login" : "other_loginpanel";
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        // If the view has no tag or a non-Integer tag, unboxing throws, the exception is logged,
        // and pos stays -1, which matches no case, so the click is ignored.
        int pos = -1;
        try {
            pos = (int) v.getTag();
        } catch (Exception e) {
            LogBuffer.log(logTag, e.getMessage());
        }
        // Cases match WayItem ids, so each item's wayId must be what its view carries as a tag.
        switch (pos) {

            case WayItem.WX:
                // From the mobile one-click page, the WeChat, QQ, SMS and password clicks report a
                // numbered quick-login click instead of the usual pingback.
                if ("LoginByMobileUI".equals(fromPage)) {
                    Pingback2.sendQuickLoginClick(3);
                } else {
                    Pingback2.sendClick("ol_go_wx", getRpage());
                }
                loginWechat(activity, false);
                break;
            case WayItem.QQ:
                if ("LoginByMobileUI".equals(fromPage)) {
                    Pingback2.sendQuickLoginClick(4);
                } else {
                    Pingback2.sendClick("ol_go_qq", getRpage());
                }
                loginQq((Activity) activity);
                break;
            case WayItem.WB:
                Pingback2.sendClick("ol_go_wb", getRpage());
                loginWeibo(activity);
                break;
            // These two ids are handled but no add method here puts them in the list;
            // loginBySnsType sends their pingbacks itself.
            case WayItem.ZFB:
            case WayItem.GG:
                loginBySnsType(activity, pos);
                break;
            case WayItem.FB:
                // No pingback here because loginFacebook sends "ol_go_fb" itself.
                loginFacebook(activity, fragment);
                break;
            case WayItem.IQIYI:
                Pingback2.sendClick("psprt_go2sso", getRpage());
                restartInterflow();
                break;
            case WayItem.BD:
                Pingback2.sendClick("ol_go_bd", getRpage());
                loginBaidu((Activity) activity);
                break;
            case WayItem.HW:
                Pingback2.sendClick("ol_go_hw", getRpage());
                loginHuawei();
                break;
            case WayItem.XM:
                Pingback2.sendClick("ol_go_xm", getRpage());
                loginXiaomi(activity);
                break;
            case WayItem.SMS:
                if ("LoginByMobileUI".equals(fromPage)) {
                    Pingback2.sendQuickLoginClick(2);
                } else {
                    Pingback2.sendClick("psprt_go2sl", getRpage());
                }
                openSmsLogin(activity);
                break;
            case WayItem.MAIL:
                Pingback2.sendClick("psprt_go2mil", getRpage());
                openMailLogin(activity);
                break;
            case WayItem.PWD:
                if ("LoginByMobileUI".equals(fromPage)) {
                    Pingback2.sendQuickLoginClick(5);
                } else {
                    Pingback2.sendClick("psprt_go2al", getRpage());
                }
                openPhoneLogin(activity);
                break;
            case WayItem.QR:
                Pingback2.sendClick("psprt_go2qr", getRpage());
                openQrLogin(activity);
                break;
            case WayItem.FINGER:
                loginByFinger();
                break;
            case WayItem.MOBILE:
                // Marks this view as the source of mobile login before the page opens.
                LoginFlow.getInstance().setMobileLoginSource(1);
                Pingback2.sendClick("psprt_qkln_btn", "psprt_qkln");
                openMobileLogin();
                break;
        }
    }

    private void loginByFinger() {
        FingerLoginHelper.startFingerLogin((Activity) activity);
    }

    /*
     * 微博登录 "psdk_wbsdk_cant_login"
     */
    public void loginWeibo(AccountBaseActivity mActivity) {
        // Three paths: with SDK support and an available SDK, checkWeiboSdk must pass first; with
        // SDK support but no usable SDK, it goes straight to the web check; with only web support,
        // likewise. With neither, nothing happens.
        if (SnsLoginChecker.isWeiboSdkSupported()) {
            if (PassportManager.getClient().getAccountOps().isWeiboSdkAvailable(mActivity)) {
                String loginTip = mActivity.getString(AccountRes.String.psdk_wbsdk_cant_login);
                if (SnsLoginChecker.checkWeiboSdk(mActivity, loginTip)) {
                    checkWeiboAndLogin(mActivity);
                }
            } else {
                checkWeiboAndLogin(mActivity);
            }
        } else if (SnsLoginChecker.isWeiboWebSupported()){
            checkWeiboAndLogin(mActivity);
        }
    }

    /**
     * Runs the web-flow checks with the tip strings, and on success opens the generic SNS page for
     * Weibo.
     */
    private void checkWeiboAndLogin(Activity mActivity) {
        String loginTip = mActivity.getString(AccountRes.String.psdk_wbsdk_cant_login);
        String installSharePluginTip = mActivity.getString(AccountRes.String.psdk_login_shareplugin_not_installed_tips);
        String installPluginTip = mActivity.getString(AccountRes.String.psdk_wbweb_login_wb_not_installed_tips);
        if (SnsLoginChecker.checkWeiboWeb(mActivity, loginTip, installSharePluginTip, installPluginTip)) {
            loginBySnsType(mActivity, WayItem.WB);
        }
    }

    /**
     * QQ登录
     *
     * @param mActivity
     */
    public void loginQq(Activity mActivity) {
        // When the QQ SDK is supported, checkQqSdk must pass or nothing more happens. An available
        // SDK then starts SDK login through loginHelper, and otherwise it falls back to the web
        // flow if that is supported.
        LogBuffer.log(logTag, "do doQQLogin");
        String logintip;
        if (SnsLoginChecker.isQqSdkSupported()) {
            logintip = mActivity.getString(AccountRes.String.psdk_qqsdk_cant_login);
            if (SnsLoginChecker.checkQqSdk(mActivity, logintip)) {
                if (PassportManager.getClient().getAccountOps().isQqSdkAvailable(mActivity)) {
                    //如果QQSDK 可以使用
                    LogBuffer.log(logTag, "do QQSDK login");
                    loginHelper.initialize((Context) mActivity);
                } else if (SnsLoginChecker.isQqWebSupported()) {
                    // 再验证Webview的可用性
                    loginQqWeb(mActivity);
                }
            }
        } else if (SnsLoginChecker.isQqWebSupported()) {
            // 再验证Webview的可用性
            loginQqWeb(mActivity);
        }
    }

    /**
     * On a passing check it opens the generic SNS page configured for qqWeb, which also sends the
     * "ol_go_QQ" pingback.
     */
    private void loginQqWeb(Activity mActivity) {
        String qqWebLoginWarnInfo = mActivity.getString(AccountRes.String.psdk_qqweb_login_tips);
        String loginTip = mActivity.getString(AccountRes.String.psdk_qqsdk_cant_login);
        String installSharePluginTip = mActivity.getString(AccountRes.String.psdk_login_shareplugin_not_installed_tips);
        String installPluginTip = mActivity.getString(AccountRes.String.psdk_qqweb_login_qq_not_installed_tips);
        if (SnsLoginChecker.checkQqWeb(mActivity, loginTip,
                installSharePluginTip, installPluginTip)) {
            loginBySnsType(mActivity, WayItem.QQ);
            LogBuffer.log(logTag, "do QQWeb login");
        }
    }

    public void loginBaidu(Activity activity) {
        // Each navigation method here branches on the host type the same way: an InterflowActivity
        // gets a numeric page code and an A_BaseUIPageActivity gets a PhoneAccountActivity.UiId
        // ordinal. Any other host, such as LiteAccountActivity, falls through with no navigation.
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(6, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).goToPage(PhoneAccountActivity.UiId.BAIDU_LOGIN.ordinal());
        }
    }

    private void loginXiaomi(AccountBaseActivity mActivity) {
        // Replaces any earlier handler, so cancelPendingCallbacks only reaches the most recent
        // Xiaomi attempt.
        handler = new ThirdPartyLoginHandler(mActivity);
        handler.startLogin(mActivity);
    }

    private void openMailLogin(Activity activity) {
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(23, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).pushPage(PhoneAccountActivity.UiId.LOGIN_MAIL.ordinal(), null);
        }
    }

    private void openSmsLogin(Activity activity) {
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(10, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).pushPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), null);
        }
    }

    private void openQrLogin(Activity activity) {
        // Records "qr_login" as the last rpage before the QR page opens.
        LoginFlow.getInstance().setLastRpage("qr_login");
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(11, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).pushPage(PhoneAccountActivity.UiId.LOGIN_QR_CODE.ordinal(), null);
        }
    }

    public void openPhoneLogin(Activity activity) {
        if (activity instanceof InterflowActivity) {
            InterflowActivity inf = (InterflowActivity) activity;
            // Interflow hosts get page 24 when no last-login info is stored, and page 30 when it
            // is.
            if (LoginFlow.getInstance().getLastLoginInfo() == null) {
                inf.openPage(24, null);
            } else {
                inf.openPage(30, null);
            }
        } else if (activity instanceof A_BaseUIPageActivity) {
            A_BaseUIPageActivity phoneActivity = (A_BaseUIPageActivity) activity;
            // Coming from the resend-SMS page it opens the re-password page; every other page
            // opens plain phone/password login.
            if ("LoginByResmsUI".equals(fromPage)) {
                phoneActivity.pushPage(PhoneAccountActivity.UiId.LOGIN_REPWD.ordinal(), null);
            } else {
                phoneActivity.pushPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), null);
            }
        }
    }

    /**
     * Starts a new InterflowActivity, then closes this host with 0,0 passed to
     * finishWithAnimation.
     */
    private void restartInterflow() {
        Intent intent = new Intent(activity, InterflowActivity.class);
        activity.startActivity(intent);
        activity.finishWithAnimation(0, 0);
    }

    /**
     * Facebook登录
     *
     * @param mActivity
     * @param fragment
     */
    public void loginFacebook(Activity mActivity, Fragment fragment) {
        Pingback2.sendClick("ol_go_fb", getRpage());
        // facebook 自动登录
        if (autoLoginDone) {
            loginBySnsType(mActivity, WayItem.FB);
        } else {
            // 走web登录流程
            loginBySnsType(mActivity, WayItem.FB);
        }
    }

    private void openMobileLogin() {
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(33, null);
        } else if(activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).pushPage(PhoneAccountActivity.UiId.LOGIN_MOBILE.ordinal(), null);
        }
    }

    /*
     * 华为账号登录
     */
    private void loginHuawei() {
        // Hands type 22 to onLoginType, which shows the sign-in-failed toast for that type and may
        // notify a PhoneAccountActivity host.
        onLoginType(22);
    }


    public void loginWechat(Activity mActivity, boolean isLite) {
        // A null network info from PassportUtils counts as offline, and then only a toast is
        // shown.
        boolean isNeworkAvailable = (PassportUtils.getNetworkInfo(mActivity) != null);
        if (isNeworkAvailable) {
            // isLite true maps to 1 and false to 0, and the choice is stored in LoginFlow before
            // the install check runs.
            LoginFlow.getInstance().setWxLoginCall(LoginFlow.WxLoginCall.of(isLite ? 1 : 0));
            String wechatInstallTip = mActivity.getString(AccountRes.String.psdk_wechat_cant_login);
            if (SnsLoginChecker.checkWx(mActivity, wechatInstallTip)) {
                // Attaches loginHelper only after checkWx passes.
                loginHelper.attach(mActivity);

                //注册微信登陆成功之后发出的广播
                if (!isLite) {
                    // Receivers are registered only for the non-lite flow, and on the
                    // application-context LocalBroadcastManager, so they are independent of the
                    // activity's lifecycle until finishLogin unregisters them.
                    if (wxLoginSuccessReceiver == null) {
                        wxLoginSuccessReceiver = new WxLoginSuccessReceiver();
                        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).registerReceiver(wxLoginSuccessReceiver, new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
                    }

                    //注册微信登录结束之后发出的广播
                    if (wxLoginEndReceiver == null) {
                        wxLoginEndReceiver = new WxLoginEndReceiver();
                        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).registerReceiver(wxLoginEndReceiver, new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_END"));
                    }
                }
            }
        } else {
            PassportManager.getPreferenceStore().showToast(mActivity, AccountRes.String.psdk_toast_account_vip_net_failure);
        }
    }

    /**
     * 微信登录以后发出的广播
     */
    private class WxLoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A WeChat success broadcast goes on to the same verification step that onBindType
            // uses.
            startLoginVerify();
        }
    }

    /**
     * 微信登录以后发出的广播
     */
    private class WxLoginEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A WeChat end broadcast closes the host right away through finishLogin.
            finishLogin();
        }
    }

    /**
     * Fills an SNSType for the given way id and hands it to the SNS login page. An id not listed
     * leaves the SNSType unset but still opens the page.
     */
    private void loginBySnsType(Activity mActivity, int snsType) {
        SNSType type = new SNSType();

        switch (snsType) {
            case WayItem.WB: //微博
                type.config_name = "weibo";
                // bind_type is set only for Weibo and QQ; the other types keep the SNSType
                // default.
                type.bind_type = SNSType.SNSBIND_TYPE.SINA.ordinal();
                type.login_type = 2;
                break;
            case WayItem.QQ: //qq
                Pingback2.sendClick("ol_go_QQ", getRpage());
                type.config_name = "qqWeb";
                type.bind_type = SNSType.SNSBIND_TYPE.QZONE.ordinal();
                type.login_type = 4;
                break;
            case WayItem.XM: //Xiaomi
                type.config_name = "xiaomi";
                type.login_type = 30;
                break;
            case WayItem.ZFB: //支付宝
                Pingback2.sendClick("ol_go_zfb", getRpage());
                type.config_name = "zhifubao";
                type.login_type = 5;
                break;
            case WayItem.FB:
                type.config_name = "facebook";
                type.login_type = 28;
                break;
            case WayItem.GG:
                Pingback2.sendClick("ol_go_gg", getRpage());
                type.config_name = "google";
                type.login_type = 32;
                break;
            default:
                break;
        }
        if (mActivity instanceof InterflowActivity) {
            InterflowActivity mInterflowActivity = (InterflowActivity) mActivity;
            Bundle data = new Bundle();
            // Interflow hosts receive the type serialized under "BUNDLEKEY" on page 25, and page
            // hosts receive the object directly via showPage.
            data.putSerializable("BUNDLEKEY", type);
            mInterflowActivity.openPage(25, data);
        } else if (mActivity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) mActivity).showPage(PhoneAccountActivity.UiId.SNSLOGIN.ordinal(),type);
        }
    }


    /**
     * The host must forward its onActivityResult here so the account ops can finish SDK sign-ins
     * that return through an activity result.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        PassportManager.getClient().getAccountOps().onActivityResult(requestCode, resultCode, data);
    }

    public void cancelPendingCallbacks() {
        // Passing null removes every pending callback and message on the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLoginStart() {
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_login));
    }

    @Override
    public void onFinish() {
        activity.dismissLoading();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onLoginType(int type) {
        // 28 is the login_type loginBySnsType gives Facebook, so a failed Facebook login also logs
        // out its Facebook session before the toast.
        if (type == 28) {
            PassportManager.getClient().getAccountOps().logoutFacebook();
        }
        // The failure text is a format string filled with the login title looked up for this type.
        PassportManager
                .getPreferenceStore()
                .showToast(
                        activity,
                        activity.getString(AccountRes.String.psdk_sns_login_fail,
                                activity.getString(PassportHelper
                                        .getLoginTitleResId(type))));

        // Only a PhoneAccountActivity host in a third-party login flow is told the attempt failed.
        if (LoginFlow.getInstance().isThirdpartyLogin() && activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).onThirdPartyLogin(false);
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onBindType(int type) {
        // Stores the type as the current login type and, as a string, as the last login way for
        // later sessions.
        LoginManager.getInstance().setLoginType(type);
        LoginPreferences.setLastLoginWay(String.valueOf(type));

        // Types 22, 28 and 2 get their own success page pingback; every type then sends the rpage
        // pingback.
        if (type == 22) {
            Pingback2.sendPage("mba3rdlgnok_hw");
        } else if (type == 28) {
            Pingback2.sendPage("mba3rdlgnok_fb");
        } else if (type == 2) {
            Pingback2.sendPage("mba3rdlgnok_wb");
        }

        Pingback2.sendPage(getRpage());

        PassportManager
                .getPreferenceStore()
                .showToast(
                        activity,
                        activity.getString(AccountRes.String.psdk_sns_login_success,
                                activity.getString(PassportHelper
                                        .getLoginTitleResId(type))));

        // Goes straight to account verification when the bind state is 1 or no phone has to be bound.
        // Otherwise it opens the bind-phone page.
        if (PassportSession.getPhoneBindState() == 1 || !PassportHelper.shouldBindPhone()) {
            startLoginVerify();
        } else {
            if (activity instanceof InterflowActivity) {
                ((InterflowActivity) activity).openPage(3, null);
            } else if (activity instanceof A_BaseUIPageActivity) {
                ((A_BaseUIPageActivity) activity).startPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        }
    }

    @Override
    public void onCancel() {
        // Each callback from here on hides the keyboard before it changes page or shows a dialog.
        PassportHelper.hideSoftInput(activity);
        Bundle bundle = new Bundle();
        // Opens device verification with isSetPrimaryDevice set to false.
        bundle.putBoolean("isSetPrimaryDevice", false);
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(9, bundle);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
        }
    }

    @Override
    public void onLoginSuccess() {
        PassportHelper.hideSoftInput(activity);
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(29, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal(), null);
        }
    }

    @Override
    public void onMessage(String msg) {
        PassportHelper.hideSoftInput(activity);
        ConfirmDialog.showQrLoginConfirmDialog(activity, msg, getRpage());
    }

    @Override
    public void onLoginFailure() {
        PassportHelper.hideSoftInput(activity);

        // Marks the pending verification as third-party rather than password before the phone
        // verification entry opens.
        LoginFlow.getInstance().setThirdpartyVerify(true);
        LoginFlow.getInstance().setPwdVerify(false);
        if (activity instanceof InterflowActivity) {
            ((InterflowActivity) activity).openPage(16, null);
        } else if (activity instanceof A_BaseUIPageActivity) {
            ((A_BaseUIPageActivity) activity).goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }
    }

    @Override
    public void onPair(String code, String msg) {
        PassportHelper.hideSoftInput(activity);
        ConfirmDialog.showOkDialogSilently(activity, msg, null);
    }

    @Override
    public void onBindPair(String code, String msg) {
        PassportHelper.hideSoftInput(activity);
        ConfirmDialog.showRegisterDialog(activity);
    }

    /**
     * Only a mainland client with no signed-in user checks for several accounts, and the answer
     * comes back in onAccountsLoaded. Every other case reports login finished to FingerLoginHelper
     * with false and closes at once.
     */
    protected void startLoginVerify() {
        if (PassportManager.getClient().isMainland() && !PassportManager.isLogin()) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            loginPresenter = new MultiAccountPresenter(this);
            loginPresenter.loadAccounts();
        } else {
            FingerLoginHelper.onLoginFinished((Activity) activity, false);
            finishLogin();
        }
    }

    @Override
    public void onAccountsLoaded(MultiAccountResult result) {
        // Dismisses the loading shown by startLoginVerify. The dialog appears only on a
        // successful, non-null result; a null or failed result is treated as having no account
        // choice and finishes straight away.
        activity.dismissLoading();
        if (result != null && result.success) {
            multiAccountDialog = new MultiAccountDialog();
            // Closing the account dialog ends the flow the same way as the no-choice path.
            multiAccountDialog.setDismissListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FingerLoginHelper.onLoginFinished((Activity) activity, false);
                    finishLogin();
                }
            });
            multiAccountDialog.setData(loginPresenter, result, activity);
            multiAccountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
        } else {
            FingerLoginHelper.onLoginFinished((Activity) activity, false);
            finishLogin();
        }
    }

    @Override
    public void onError(String code, String msg, String auth_cookie) {
        // Expects multiAccountDialog to have been created in onAccountsLoaded before any error
        // arrives.
        multiAccountDialog.dismiss();
        // Checked in order: an auth cookie is exchanged first; then code P00606; then any message;
        // the last fallback is the timeout pingback plus a network toast.
        if (auth_cookie != null) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            loginPresenter.exchangeAuthCookie(auth_cookie, new AuthCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoading();
                    MultiAccountResult.Account account = LoginFlow.getInstance().getSelectedAccount();
                    // Fills the toast with the selected account's name, or an empty string when no
                    // account is selected.
                    String info = String.format(activity.getString(AccountRes.String.psdk_use_account_login), (account != null ? account.name : ""));
                    PassportManager.getPreferenceStore().showToast(activity, info);
                    activity.finish();
                }

                @Override
                public void onFailed(String code, String msg) {
                    activity.dismissLoading();
                    ConfirmDialog.showErrorDialog(activity, null, null, getRpage());
                }

                @Override
                public void onCancel() {
                    activity.dismissLoading();
                    Pingback2.sendClick("psprt_timeout", getRpage());
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            });
        } else if ("P00606".equals(code)) {
            // Sets verify type 4 and passes the selected account's phone, or an empty string, to
            // the phone verification entry.
            MdeviceSession.getInstance().setVerifyType(4);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", LoginFlow.getInstance().getSelectedAccount() != null ? LoginFlow.getInstance().getSelectedAccount().phone : "");
            if (activity instanceof InterflowActivity) {
                ((InterflowActivity) activity).openPage(16, bundle);
            } else if (activity instanceof A_BaseUIPageActivity) {
                ((A_BaseUIPageActivity) activity).startPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
            }
        } else if (msg != null) {
            ConfirmDialog.showErrorDialog(activity, msg, code, getRpage());
        } else {
            Pingback2.sendClick("psprt_timeout", getRpage());
            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
        }
    }

    /**
     * Unregisters whichever WeChat receivers exist. Result code 1000 is what the host reports
     * before closing; every finishing path here ends in this method.
     */
    private void finishLogin() {
        if (wxLoginSuccessReceiver != null) {
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).unregisterReceiver(wxLoginSuccessReceiver);
        }
        if (wxLoginEndReceiver != null) {
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).unregisterReceiver(wxLoginEndReceiver);
        }

        activity.setResult(1000);
        activity.finish();
    }

    /**
     * Holds one entry's way id and its name and icon resources. The ids are what onClick and
     * loginBySnsType switch on, so each must stay unique.
     */
    public class WayItem {
        static final int WX = 0;
        static final int QQ = 1;

        static final int WB = 3;
        static final int XM = 4;
        static final int BD = 5;
        static final int ZFB = 6;

        static final int FB = 7;
        static final int GG = 8;
        static final int HW = 9;
        static final int MAIL = 10;
        // 一键登录不可用时的降级入口
        static final int SMS = 11;
        static final int QR = 12;
        static final int PWD = 13;
        static final int IQIYI = 14;
        /**
         * The only public id, so code outside this package can refer to the one-click mobile
         * entry.
         */
        public static final int MOBILE = 15;
        static final int FINGER = 16;

        /**
         * Compared against excludedWayId and matched by the click switch; the two resource ids
         * pick the label and icon.
         */
        int wayId;
        int nameResId;
        int iconResId;

        WayItem(int wayId, int nameResId, int iconResId) {
            this.wayId = wayId;
            this.nameResId = nameResId;
            this.iconResId = iconResId;
        }
    }
}
