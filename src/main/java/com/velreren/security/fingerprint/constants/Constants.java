/*
 * Gathers the fixed values shared across the fingerprint code: JSON field names, storage keys,
 * numeric error codes with their message strings, limits for the error log, request parameter keys
 * and query separators, file and folder names, and service endpoints. Every member is a public
 * static final value. The private constructor leaves nothing to instantiate.
 */
package com.velreren.security.fingerprint.constants;

public class Constants {
    /**
     * JSON field names, kept apart from the storage keys below, which use different spellings for
     * the same ideas (for example "exp_time" here against "DFP_FP_EXP_TIME").
     */
    public static final String JSON_KEY_DFP = "dfp";
    public static final String JSON_KEY_EXP_TIME = "exp_time";
    public static final String JSON_KEY_TTL = "ttl";
    public static final String JSON_KEY_LAST_TIME = "last_time";


    /**
     * Keys prefixed SP_ name stored entries. Their string values all begin with "DFP_", so they
     * share one naming space.
     */
    public static final String SP_KEY_EXP_TIME = "DFP_FP_EXP_TIME";
    public static final String SP_KEY_LAST_GET_DFP_TIME = "DFP_LAST_GET_TIME";
    public static final String SP_KEY_TTL = "DFP_TTL";
    public static final String SP_KEY_FP = "DFP_DEV_FP";
    public static final String SP_KEY_DEI = "DFP_DEV_ENV_INFO";
    public static final String SP_KEY_MSG_ID = "DFP_DEV__MSG_ID";

    //获取指纹的错误code
    public static final int GET_DFP_ERROR = 0;
    //获取mac的错误code
    public static final int GET_MAC_ERROR = 2;
    //获取蓝牙mac的错误code
    public static final int GET_BT_MAC_ERROR = 1;
    //保存指纹时候的错误code
    public static final int SAVE_DFP_ERROR = 3;
    //获取设备数据dev_env_data的错误code
    public static final int GET_ENVINFO_FAILED = 5;

    /**
     * Together with the codes above, this makes the six error codes 0 to 5, each distinct.
     */
    public static final int DEV_CRASH = 4;

    /**
     * Text counterparts named like the numeric codes above.
     */
    public static final String GET_MAC_FAILED = "get_mac_failed";

    public static final String GET_BT_MAC_FAILED = "get_bt_mac_failed";

    public static final String SAVE_DFP_FAILED = "save2storage_failed";

    public static final String SIGN_FAILED = "sign_failed";

    public static final String ENVINFO_FAILED = "envifo_failed";

    public static final String CALL_STACK = "call stack";

    public static final String CRASH = "crash";

    /**
     * A separate series whose values 0 to 2 coincide with GET_DFP_ERROR, GET_BT_MAC_ERROR and
     * GET_MAC_ERROR, so the number alone does not tell the series.
     */
    public static final int ERR_0 = 0;
    public static final int ERR_1 = 1;
    public static final int ERR_2 = 2;

    //蓝牙的默认地址
    public static final String DEFAULT_BLOOTH_DRESS = "02:00:00:00:00:00";

    //dfp错误文件名
    public static final String DFP_ERROR_FILE_NAME = "dfp_error.log";
    /**
     * 1024 * 500 = 512000 bytes.
     */
    public static final long  DFP_ERROR_MAX_SIZE= 1024 * 500; //500K
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    public static final long ERROR_MSG_EXPIRE_TIME = 24 * 60 * 60 * 1000L;//允许的最大时间延差

    public static final String DFP_ERR_URL = "http://msg.api.example/v5/app/secsdk";

    public static final String PLATFORM = "ANDROID";
    public static final String SDK_VERSION = "6.0";

    //固定的key
    public static final String DFP = "dfp";
    public static final String SDK = "sdk";
    public static final String SYS = "sys";
    public static final String S_DNS = "s_dns";
    public static final String S_AID= "s_aid";
    public static final String S_V = "s_v";
    public static final String S_SYS_V = "sys_v";
    public static final String S_ET = "s_et";
    public static final String S_AV = "s_av";
    public static final String S_D = "s_d";
    public static final String KEY_DATA = "data";
    public static final String KEY_TIME = "time";
    public static final String S_E = "s_e";
    public static final String S_ED = "s_ed";
    public static final String S_UA_MODEL = "ua_model";

    /**
     * The standard query-string separators, for building requests from the parameter keys above.
     */
    public static final String EQU = "=";
    public static final String QUE = "?";
    public static final String AND = "&";

    public static final String KEY_MSG = "msg";

    //设备指纹的文件夹名以及设备指纹的文件内容的文件名
    public static final String FP_FILE_DIR = "finger";
    public static final String FP_FILE_NAME = "fingerprint";

    //设备环境数据文件名
    public static final String DCD_FILE_NAME = "dev_env_data";

    public static final String DFP_SERVER_URL = "https://sign.api.example/security/dfp/sign";

    public static final String CLOUD_IP_URL = "http://config.api.example/merlin/fetch?key=hadns-{dfp-[iqiyi]}";


    //域名解析的SP存储的key
    public static final String SP_KEY_DNS_IP_COUNT_NUM = "sp_key_dns_ip_count_num";
    /**
     * Unlike the count key before it, this value ends in an underscore.
     */
    public static final String SP_KEY_DNS_IPLIST_NAME = "sp_key_dns_iplist_name_";

    /**
     * Private, so the class holds only statics.
     */
    private Constants() {

    }
}
