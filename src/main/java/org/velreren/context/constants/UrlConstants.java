/*
 * Central table of server hosts, endpoint paths and full reporting URLs used by the network code.
 * Hosts are kept apart from paths: some constants are bare method names or relative paths to be
 * joined with a host, others are absolute http URLs. The getters expose ifaceHost and iface2Host.
 * msgHost, iface2Host, walletHost and extraHost are public and non-final, so any code can replace
 * them at runtime.
 */
package org.velreren.context.constants;

public class UrlConstants {
    /**
     * Private hosts can be read from outside only through a getter, and among the private ones
     * only ifaceHost has one.
     */
    private static String ifaceHost = "iface.videoportal.example";
    private static String ifaceLogHost = "ifacelog.videoportal.example";
    /**
     * These hosts are plain non-final statics that any code can reassign; constants already built
     * from them keep the value they had when the class was initialized.
     */
    public static String msgHost = "msg.statshub.example";
    public static String iface2Host = "iface2.videoportal.example";
    public static String walletHost = "wallet.videoportal.example";
    private static String cardsHost = "cards.videoportal.example";
    private static String noticeHost = "notice.videoportal.example";
    private static String cacheHost = "cache.video.videoportal.example";
    private static String liveHost = "live.video.videoportal.example";
    private static String vipLiveCheckUrl = "api.vip.videoportal.example/services/ckLiveN.action";
    private static String iface2HostBackup = "iface2.videoportal.example";
    private static String mobileHost = "m.videoportal.example";
	private static String passportHost = "passport.videoportal.example";
    private static String cupidMixerUrl = "http://api.cupid.videoportal.example/mixer";
    private static String subscriptionHost = "subscription.videoportal.example";
    private static String vipHost = "i.vip.videoportal.example";

    /**
     * Empty by default, so anything concatenated with it gets nothing added until a caller assigns
     * a host.
     */
    public static String extraHost = "";

    /**
     * Scheme prefix joined with a literal host, as in RETRIEVE_PASSWORD_URL.
     */
    public static final String HTTP = "http://";

    /**
     * Entries like this are bare method names rather than paths, so the caller supplies the host
     * and any separator.
     */
    public static final String IFACE_GETMESSAGES = "getMessages";// 个人中心站内信
    /**
     * Values that start with a slash are paths meant to follow a host directly, for example HTTP +
     * getIface2Host() + this path.
     */
    public static final String IFACE_GETPLUGINS = "/fusion/3.0/plugin";// 获取插件列表
    public static final String IFACE_CHANNEL_ADPINGBACK = "adPingback";

    public static final String VIP_HOME_TOP_MENU_URL = "/views/3.0/vip_home"; // vip首页顶部菜单
    public static final String NATIVE_PLAY_VV_PINGBACK_URL = "http://msg.statshub.example/v5/mbd/ex_vv";//local play pingback 上报
    /**
     * URLs ending in "?" are built so that parameters appended to them land straight in the query
     * string.
     */
    public static final String PINGBACK_URL_ALT = "http://msg.statshub.example/v5/alt/act?"; //pingback地址

    public static final String MY_COUPON_URL = "/views_general/3.0/coupons?page_st=tab&card_v=3.0";

    /** 获取订阅界面 **/
    public static final String MY_SUBSCRIPT= "http://" + iface2Host + "/views/3.0/my_subscription";

    /**
     * Built from iface2Host once during class initialization, which works because iface2Host is
     * declared above; since iface2Host is not final this is no compile-time constant, and later
     * reassignments of iface2Host do not reach it.
     */
    public static final String VIP_SUPER_THEATRE = "http://" + iface2Host + "/aggregate/3.0/vip_theatre";

    /** 订阅 **/
    public static final String SUBSCRIPT_ADD = "subscribe/add.htm";

    /** 取消订阅 **/
    public static final String SUBSCRIPT_CANCEL ="subscribe/cancel.htm";

    /** 获取订阅数和订阅状态 **/
    public static final String SUBSCRIPT_COUNT_AND_STATE = "subscribe/countAndState.htm";

    /** 预登陆订阅 **/
    public static final String SUBSCRIPT_UNLOGIN_ADD = "subscribe/unlogin/add.htm";

    /** 取消预登陆订阅 **/
    public static final String SUBSCRIPT_UNLOGIN_CANCEL = "subscribe/unlogin/cancel.htm";

    /** 订阅更多相似 **/
    public static final String IFACE_SUBSCIBE_SIMILAR = "subscribe_more_recommend";

    public static final String ALL_SEARCH_URL = "http://www.videoportal.example/common/ipadplay.html";
    public static final String PINGBACK_URL_FLUX = "http://msg.statshub.example/v5/ypt/flux_manager?";

    public static final String PINGBACK_URL_LOADING = "http://msg.statshub.example/v5/mbd/playerloading?";// 播放器播放loading 打点
    public static final String PLAYER_CAST_FIAL_PINGBACK_URL = "http://msg.statshub.example/v5/mbd/sjzs";//投屏到 tv 失败打点地址
    public static final String UPLOAD_AVATAR = "apis/pusericon/upload_icon.action";
    public static final String PINGBACK_URL = "http://msg.legacyvideo.example/tmpstats.gif";
    /**
     * Built from HTTP and a fixed literal host, so reassigning the host fields above does not
     * change it.
     */
    public static final String RETRIEVE_PASSWORD_URL = HTTP + "m.passport.videoportal.example"
            + "/pages/secure/password/find_pwd_index.action";

    public static final String PLAY_ERROR_CODE_PINGBACK_URL = "http://msg.statshub.example/v5/mbd/g_play_error?";
    /** 首页底部 menu **/
    public static final String HOME_BOTTOM_MENU ="/views/3.0/home_bottom_menu";


    /** 首页顶部菜单 **/
    public static final String HOME_TOP_MENU_URL = "/views/3.0/home_top_menu";

    /** 发现菜单 **/
    public static final String DISCOVER_MENU_URL = "/views/3.0/discover";

    /** 我的订单**/
    public static final String MY_ORDER_TOP_MENU_URL = "/views/3.0/menus_page";

    /**我的视频**/
    public static final String HANDLE_MY_VIDEOS = "handleMyVideo";

	/**我的页面主菜单**/
    public static final String IFACE_MY_MAIN_MENU = "getMyMenu";

    public static final String IFACE_GET_USER_INFO = "get2UserInfo";
	
	public static final String IFACE_GET_USER_FEED = "getMyTimeline";
    
//  获取他人3.0时间线
    public static final String IFACE_GET_OTHER_USER_FEED = "getUserOtherInfo";

	/**
	 * Paths with no leading slash and ending in .php, .jsp, .htm or .action are relative to
	 * whichever host serves them, so the caller must add the separator.
	 */
	public static final String IFACE_ALIPAY_AUTH = "apis/sns/alipay_auth.php";

    public static final String IFACE_HANDLE_FRIENDSHP = "handleFriends";

	public static final String IFACE_TIPS_INF = "getNewActivity";// 个人中心tips通知接口

    //播放异常打点上报地址
    public static final String IFACE_SERVLET_UPLOADEXCEPTIONLOG = "elog.jsp";

    //获取interface文档信息接口地址
    public static final String IFACE_SERVLET_HELP_ABOUT = "iface15";

    public static final String IFACE_SERVLET_HOT_WORDS = "iface11";

    public static final String IFACE_SERVLET_GETNEWADINFO = "getNewAdInfo";

    /**获取分享配置**/
    public static final String IFACE_SERVLET_SHARE_CONGIG = "shareconfig";

    //产品推荐接口
    public static final String IFACE_SERVLET_PRODUCTRECOMMEND = "productRecommend";

    //启动日志上报接口
    public static final String IFACE_SERVLET_LOG_STARTUP= "logs/startup?v=3";

    public static final String IFACE_PUSH_MSG = "iface30";

    public static final String IFACE_PUSH_MSG_PINGBACK = "log_module/msgpush";

    //发现--取码接口
    public static final String IFACE_DISCOVER = "getDiscover";

    public static final String IFACE_QIDAN = "handleQidan";

	//联合版本切换
    public static final String FUSION_SWITCH = "/fusion/3.0/fusion_switch";

    /**
     * Returns the current value of the private ifaceHost, the only way to read it from outside
     * this class.
     */
    public static String getIfaceHost() {
        return ifaceHost;
    }

    /**
     * Gives the same value as reading the public iface2Host field directly, including any runtime
     * reassignment.
     */
    public static String getIface2Host() {
        return iface2Host;
    }
}
