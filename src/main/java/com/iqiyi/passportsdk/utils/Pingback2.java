/*
 * Builds pingback query URLs for page views and clicks and hands them to the client's
 * sendPingback. Every public entry point ends in send, which picks the event type t from the
 * optional parts present. send then appends device, user, version, VIP kind (hu), locale mode and
 * the login flow's s2 to s4 fields, followed by rpage, rseat, block and the lite marker when
 * given. The click helpers join their non-null parts with underscores after a psprt prefix to form
 * rseat. sendQuickLoginClick turns the quick-login page type and an MPTYPE code into a seat and
 * page name.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

public class Pingback2 {
    private static final String URL = "http://msg.pingback.example/v5/alt/act?";
    /**
     * Codes for sendQuickLoginClick; any value outside 0 to 5 makes it send nothing.
     */
    public static final byte MPTYPE_AGREE = 0;
    public static final byte MPTYPE_CANCEL = 1;
    public static final byte MPTYPE_SMS = 2;
    public static final byte MPTYPE_WX = 3;
    public static final byte MPTYPE_QQ = 4;
    public static final byte MPTYPE_PWD = 5;

    public static void sendPage(String rpage) {
        send(URL, rpage, null, null, false);
    }

    public static void sendPageWithSeat(String rseat, String rpage) {
        send(URL, rpage, rseat, null, false);
    }

    public static void sendLitePage(String rpage) {
        send(URL, rpage, null, null, true);
    }

    public static void sendLitePageWithSeat(String rseat, String rpage) {
        send(URL, rpage, rseat, null, true);
    }

    public static void sendPopPage(String rpage) {
        send("http://msg.pingback.example/pop?", rpage, null, null, false);
    }

    /**
     * Example: sendClick("p", "a", null, "b") sends seat "psprt_a_b" on page p, because null parts
     * are skipped.
     */
    public static void sendClick(String rpage, String... msg) {
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append("psprt").append("_");
        for (String m : msg) {
            if (m != null) {
                stringBuilder.append(m).append("_");
            }
        }
        // Removes the trailing underscore, so with no parts the seat is just "psprt".
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        sendPageWithSeat(stringBuilder.toString(), rpage);
    }

    /**
     * Same seat building as sendClick, but sent with the lite marker.
     */
    public static void sendLiteClick(String rpage, String... msg) {
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append("psprt").append("_");
        for (String m : msg) {
            if (m != null) {
                stringBuilder.append(m).append("_");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        sendLitePageWithSeat(stringBuilder.toString(), rpage);
    }

    private static void send(String url, String rpage, String rseat, String block, boolean isLite) {
        // With no client set, nothing is built or sent.
        if (PassportManager.getClient() != null) {
            StringBuilder builder = new StringBuilder(url);
            UserInfo userInfo = PassportManager.getCurrentUser();
            String t;
            // t is 20 when a seat is given, 21 for a block alone and 22 for a page alone. Every
            // caller here passes a null block, so only 20 and 22 occur.
            if (!StringUtils.isEmpty(rseat)) {
                t = "20";
            } else if (!StringUtils.isEmpty(block)) {
                t = "21";
            } else {
                t = "22";
            }
            // stime and rn share the same millisecond value.
            long currentTimeMillis = System.currentTimeMillis();
            // pu is empty when the user has no login response, and a null mode suffix is appended
            // as the text null.
            builder.append("t=").append(t)
                    .append("&bstp=").append("0")
                    .append("&p1=").append(PassportManager.getClientParams().getPlatformCode())
                    .append("&u=").append(StringUtils.encoding(PassportManager.getClientParams().getDeviceId()))
                    .append("&pu=").append(userInfo.getLoginResponse() == null ? "" : userInfo.getLoginResponse().getUserId())
                    .append("&v=").append(StringUtils.getVersionName(PassportManager.getApplicationContext()))
                    .append("&stime=").append(currentTimeMillis)
                    .append("&rn=").append(currentTimeMillis)
                    .append("&hu=").append(getUserType())
                    .append("&qyidv2=").append(PassportManager.getClientParams().getQyidV2())
                    .append("&mod=").append(getModeSuffix())
                    .append("&s2=").append(LoginFlow.getInstance().getS2())
                    .append("&s3=").append(LoginFlow.getInstance().getS3())
                    .append("&s4=").append(LoginFlow.getInstance().getS4());
            if (!StringUtils.isEmpty(rpage)) {
                builder.append("&rpage=").append(rpage);
            }
            if (!StringUtils.isEmpty(rseat)) {
                builder.append("&rseat=").append(rseat);
            }
            if (!StringUtils.isEmpty(block)) {
                builder.append("&block=").append(block);
            }
            // Lite sends add mcnt=login_embed, which is all that separates them from the plain
            // page and seat sends.
            if(isLite) {
                builder.append("&mcnt=login_embed");
            }
            PassportManager.getClient().sendPingback(builder.toString());
        }
    }

    /**
     * 模式后缀
     * 台湾简体 tw_s
     * 台湾繁体 tw_t
     * 大陆简体 cn_s
     * 大陆繁体 cn_t
     */
    private static String getModeSuffix() {
        // Any area other than tw or cn, or a language other than zh_CN or zh_TW, leaves the suffix
        // null.
        String suffix = null;
        if ("tw".equals(PassportManager.getClientParams().getArea())) {
            if ("zh_CN".equals(PassportManager.getClientParams().getLanguage())) {
                suffix = "tw_s";
            } else if ("zh_TW".equals(PassportManager.getClientParams().getLanguage())) {
                suffix = "tw_t";
            }
        } else if ("cn".equals(PassportManager.getClientParams().getArea())) {
            if ("zh_CN".equals(PassportManager.getClientParams().getLanguage())) {
                suffix = "cn_s";
            } else if ("zh_TW".equals(PassportManager.getClientParams().getLanguage())) {
                suffix = "cn_t";
            }
        }
        return suffix;
    }

    /**
     * 根据会员类型、状态和剩余时间计算 hu 参数，默认 -1
     */
    private static int getUserType() {
        // -1 is returned when there is no user, no login response, no vip object, or no rule below
        // matches.
        int type = -1;
        UserInfo userInfo = PassportManager.getCurrentUser();
        if (userInfo != null && userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
            int vipType = 0;
            int vipStatus = 0;
            int vipOverDue = 0; //vip的剩余时间
            // Fields are parsed in the order type, surplus, status. A bad number stops the rest,
            // and those fields stay 0.
            try {
                if (userInfo.getLoginResponse().vip.type != null && !StringUtils.isEmpty(userInfo.getLoginResponse().vip.type)) {
                    vipType = Integer.parseInt(userInfo.getLoginResponse().vip.type);
                }
                if (userInfo.getLoginResponse().vip.surplus != null && !StringUtils.isEmpty(userInfo.getLoginResponse().vip.surplus)) {
                    vipOverDue = Integer.parseInt(userInfo.getLoginResponse().vip.surplus);
                }
                if (userInfo.getLoginResponse().vip.status != null && !StringUtils.isEmpty(userInfo.getLoginResponse().vip.status)) {
                    vipStatus = Integer.parseInt(userInfo.getLoginResponse().vip.status);
                }
            } catch (NumberFormatException exception) {
                LogBuffer.log("PassportPingback", exception.toString());
            }

            // Trace: type 1, surplus 5, status 0 matches here and gives 0. Type 1, surplus 30,
            // status 1 fails here and gives 3 below. Type 3, surplus 0, status 1 gives 2. Each
            // later rule means its type with status 1 and surplus of 0 or more, so a negative
            // surplus gives -1.
            if (vipType > 0 && vipOverDue > 0 && (vipStatus == 2 || vipStatus == 0)) {
                type = 0;
            } else if (vipType == 1 && vipOverDue > 0 && vipStatus == 1 || vipType == 1 && vipStatus == 1 && vipOverDue == 0) {
                type = 3;
            } else if (vipType == 3 && vipOverDue > 0 && vipStatus == 1 || vipType == 3 && vipStatus == 1 && vipOverDue == 0) {
                type = 2;
            } else if (vipType == 4 && vipOverDue > 0 && vipStatus == 1 || vipType == 4 && vipStatus == 1 && vipOverDue == 0) {
                type = 4;
            }
        }
        return type;
    }

    /**
     * 一键登录点击事件
     */
    public static void sendQuickLoginClick(int mobileSdkPingbackType) {
        String rPage;

        // Page types 1, 2 and 3 use page quick_login2 to quick_login4 and seat suffix 2 to 4, and
        // any other type uses suffix 1. For example, page type 2 with MPTYPE_QQ sends seat
        // qkln_qq3 on page quick_login3.
        if(LoginFlow.getInstance().getQuickLoginPageType() == 1) {
            rPage = "quick_login2";

            switch(mobileSdkPingbackType) {
                case MPTYPE_AGREE:
                    Pingback2.sendPageWithSeat("qkln_btn2", rPage);
                    break;

                case MPTYPE_CANCEL:
                    Pingback2.sendPageWithSeat("qkln_back2", rPage);
                    break;

                case MPTYPE_SMS:
                    Pingback2.sendPageWithSeat("qkln_sms2", rPage);
                    break;

                case MPTYPE_WX:
                    Pingback2.sendPageWithSeat("qkln_wecht2", rPage);
                    break;

                case MPTYPE_QQ:
                    Pingback2.sendPageWithSeat("qkln_qq2", rPage);
                    break;

                case MPTYPE_PWD:
                    Pingback2.sendPageWithSeat("qkln_psw2", rPage);
                    break;
            }
        } else if(LoginFlow.getInstance().getQuickLoginPageType() == 2) {
            rPage = "quick_login3";

            switch(mobileSdkPingbackType) {
                case MPTYPE_AGREE:
                    Pingback2.sendPageWithSeat("qkln_btn3", rPage);
                    break;

                case MPTYPE_CANCEL:
                    Pingback2.sendPageWithSeat("qkln_back3", rPage);
                    break;

                case MPTYPE_SMS:
                    Pingback2.sendPageWithSeat("qkln_sms3", rPage);
                    break;

                case MPTYPE_WX:
                    Pingback2.sendPageWithSeat("qkln_wecht3", rPage);
                    break;

                case MPTYPE_QQ:
                    Pingback2.sendPageWithSeat("qkln_qq3", rPage);
                    break;

                case MPTYPE_PWD:
                    Pingback2.sendPageWithSeat("qkln_psw3", rPage);
                    break;
            }
        } else if(LoginFlow.getInstance().getQuickLoginPageType() == 3) {
            rPage = "quick_login4";

            switch(mobileSdkPingbackType) {
                case MPTYPE_AGREE:
                    Pingback2.sendPageWithSeat("qkln_btn4", rPage);
                    break;

                case MPTYPE_CANCEL:
                    Pingback2.sendPageWithSeat("qkln_back4", rPage);
                    break;

                case MPTYPE_SMS:
                    Pingback2.sendPageWithSeat("qkln_sms4", rPage);
                    break;

                case MPTYPE_WX:
                    Pingback2.sendPageWithSeat("qkln_wecht4", rPage);
                    break;

                case MPTYPE_QQ:
                    Pingback2.sendPageWithSeat("qkln_qq4", rPage);
                    break;

                case MPTYPE_PWD:
                    Pingback2.sendPageWithSeat("qkln_psw4", rPage);
                    break;
            }
        } else {
            // Covers every page type other than 1, 2 and 3, including 0 and negative values.
            rPage = "quick_login1";

            switch(mobileSdkPingbackType) {
                case MPTYPE_AGREE:
                    Pingback2.sendPageWithSeat("qkln_btn1", rPage);
                    break;

                case MPTYPE_CANCEL:
                    Pingback2.sendPageWithSeat("qkln_back1", rPage);
                    break;

                case MPTYPE_SMS:
                    Pingback2.sendPageWithSeat("qkln_sms1", rPage);
                    break;

                case MPTYPE_WX:
                    Pingback2.sendPageWithSeat("qkln_wecht1", rPage);
                    break;

                case MPTYPE_QQ:
                    Pingback2.sendPageWithSeat("qkln_qq1", rPage);
                    break;

                case MPTYPE_PWD:
                    Pingback2.sendPageWithSeat("qkln_psw1", rPage);
                    break;
            }
        }
    }
}
