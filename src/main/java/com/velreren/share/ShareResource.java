/*
 * Copies resource ids of com.selnorio.micro.client.h5game.R into constants grouped by resource
 * kind in nested classes, so share code reaches views, layouts, styles, strings and its one
 * drawable through a single class. Every field is a plain alias of the R field of the same name;
 * no value is computed or changed. Since the constants only mirror R, a resource renamed or
 * removed there makes this class fail to compile rather than fail at run time, and adding a
 * resource for the share module means adding both the resource and a matching constant here.
 */
package com.velreren.share;

import com.selnorio.micro.client.h5game.R;

/**
 * Resource ids of the share module under the names its files use; the values are the generated R's.
 */
public final class ShareResource {

    /**
     * View ids; each constant has exactly the name of its R.id field, so a name looked up in
     * either class gives the same id.
     */
    public static final class Id {
        public static final int bt_chainanim = R.id.bt_chainanim;
        public static final int bt_fuwei = R.id.bt_fuwei;
        public static final int et__1 = R.id.et__1;
        public static final int et__2 = R.id.et__2;
        public static final int et__3 = R.id.et__3;
        public static final int et__4 = R.id.et__4;
        public static final int et__5 = R.id.et__5;
        public static final int et__6 = R.id.et__6;
        public static final int share_debug_cancel = R.id.share_debug_cancel;
        public static final int share_debug_confirm = R.id.share_debug_confirm;
        public static final int share_debug_des = R.id.share_debug_des;
        public static final int share_debug_img_url = R.id.share_debug_img_url;
        public static final int share_debug_repeal = R.id.share_debug_repeal;
        public static final int share_debug_share_type = R.id.share_debug_share_type;
        public static final int share_debug_title = R.id.share_debug_title;
        public static final int share_debug_url = R.id.share_debug_url;
        public static final int share_type_gif = R.id.share_type_gif;
        public static final int share_type_img = R.id.share_type_img;
        public static final int share_type_text = R.id.share_type_text;
        public static final int share_type_video = R.id.share_type_video;
        public static final int share_type_webpage = R.id.share_type_webpage;
        public static final int share_panel_title = R.id.share_panel_title;
        public static final int share_panel_items = R.id.share_panel_items;
        public static final int share_panel_cancel = R.id.share_panel_cancel;
    }

    /**
     * Layout ids, named as in R.layout; the ids of Id are views inside these layouts only as far
     * as the layouts declare them.
     */
    public static final class Layout {
        public static final int debug_for_all_share = R.layout.debug_for_all_share;
        public static final int phone_chainanim_setting = R.layout.phone_chainanim_setting;
        public static final int share_panel = R.layout.share_panel;
        public static final int share_panel_item = R.layout.share_panel_item;
    }

    /**
     * Style ids, named as in R.style.
     */
    public static final class Style {
        public static final int ShareDebugDialogStyle = R.style.ShareDebugDialogStyle;
        public static final int Theme_dialog = R.style.Theme_dialog;
    }

    /**
     * Named Strings, so java.lang.String stays unshadowed inside ShareResource; the values are
     * R.string ids, not text, and need Resources.getString to become text.
     */
    public static final class Strings {
        public static final int sns_need_install_qq = R.string.sns_need_install_qq;
        public static final int sns_need_install_weibo = R.string.sns_need_install_weibo;
        public static final int sns_net_error = R.string.sns_net_error;
        public static final int share_platform_wechat = R.string.share_platform_wechat;
        public static final int share_platform_wechat_pyq = R.string.share_platform_wechat_pyq;
        public static final int share_platform_qq = R.string.share_platform_qq;
        public static final int share_platform_qqzone = R.string.share_platform_qqzone;
        public static final int share_platform_sina = R.string.share_platform_sina;
        public static final int share_platform_copylink = R.string.share_platform_copylink;
        public static final int sns_copy_failed = R.string.sns_copy_failed;
        public static final int sns_copy_success = R.string.sns_copy_success;
        public static final int sns_share_fail = R.string.sns_share_fail;
        public static final int weixin_dialog_msg_no_weixin_app = R.string.weixin_dialog_msg_no_weixin_app;
        public static final int weixin_dialog_msg_weixin_not_support = R.string.weixin_dialog_msg_weixin_not_support;
    }

    /**
     * The one drawable id of the module, the default share logo, taken from R.drawable.
     */
    public static final class Drawable2 {
        public static final int share_default_logo = R.drawable.share_default_logo;
    }
}
