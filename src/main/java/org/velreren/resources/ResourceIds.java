/*
 * The third and largest holder over org.velreren.res.R, with drawables, view ids, layouts,
 * strings, styles and styleable attribute sets. Each nested class takes the name of the R kind it
 * copies, and each field takes the name and value of its R constant. A resource removed or renamed
 * in R therefore has to be changed here too, or this class no longer compiles.
 */
package org.velreren.resources;

import org.velreren.res.R;

/**
 * Resource ids under the names their callers use. The values are the generated R's: one resource
 * set stands behind the three holders (org.velreren.res, .resource, .resources).
 */
public final class ResourceIds {

    /**
     * Only ids pass through these fields; the drawables themselves are resolved later through
     * Resources for the device configuration.
     */
    public static final class drawable {
        public static final int bg_film_btn_green = R.drawable.bg_film_btn_green;
        public static final int custom_dialog_middle_btn_green_select = R.drawable.custom_dialog_middle_btn_green_select;
        public static final int custom_dialog_right_btn_select_rect = R.drawable.custom_dialog_right_btn_select_rect;
        public static final int round_rect_green = R.drawable.round_rect_green;
        public static final int single_btn_select = R.drawable.single_btn_select;
    }

    /**
     * View ids are shared across layouts, so an id such as title or message can occur in several
     * inflated views, and findViewById looks it up per view tree.
     */
    public static final class id {
        public static final int btn_click = R.id.btn_click;
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int confirm_btn = R.id.confirm_btn;
        public static final int divider = R.id.divider;
        public static final int empty_btn = R.id.empty_btn;
        public static final int empty_image = R.id.empty_image;
        public static final int empty_page_container = R.id.empty_page_container;
        public static final int empty_text = R.id.empty_text;
        public static final int img_c = R.id.img_c;
        /**
         * This is a field named layout inside id, next to the nested class layout:
         * ResourceIds.layout is the class of layout ids, while ResourceIds.id.layout is this view
         * id, and the two are not interchangeable.
         */
        public static final int layout = R.id.layout;
        public static final int ll_content = R.id.ll_content;
        public static final int message = R.id.message;
        public static final int neutral_btn = R.id.neutral_btn;
        public static final int phone_menu_item_delete = R.id.phone_menu_item_delete;
        public static final int phone_menu_item_select_all = R.id.phone_menu_item_select_all;
        /**
         * This view id and the layout id of the same name in the layout class below are different
         * resources, with values from different R kinds.
         */
        public static final int phone_title_bar = R.id.phone_title_bar;
        public static final int phone_title_content_view = R.id.phone_title_content_view;
        public static final int phone_title_divider = R.id.phone_title_divider;
        public static final int phone_title_logo = R.id.phone_title_logo;
        public static final int phone_title_menu_container = R.id.phone_title_menu_container;
        public static final int phone_title_text = R.id.phone_title_text;
        public static final int second_line = R.id.second_line;
        public static final int single_line = R.id.single_line;
        public static final int title = R.id.title;
        public static final int txt = R.id.txt;
    }

    public static final class layout {
        public static final int customdialog = R.layout.customdialog;
        public static final int layout_button_film_subscribe = R.layout.layout_button_film_subscribe;
        public static final int layout_button_subscribe = R.layout.layout_button_subscribe;
        public static final int layout_button_subscribe_1 = R.layout.layout_button_subscribe_1;
        public static final int main_phone_del_menu = R.layout.main_phone_del_menu;
        /**
         * This layout shares its name with the view id id.phone_title_bar, so pick the field that
         * fits the call: this one to inflate, the other for findViewById.
         */
        public static final int phone_title_bar = R.layout.phone_title_bar;
        public static final int toast_tips_default = R.layout.toast_tips_default;
    }

    /**
     * These are string ids only, and the text comes from Context.getString or Resources, so the
     * locale is applied at that point and not here.
     */
    public static final class string {
        public static final int empty_login = R.string.empty_login;
        public static final int empty_nothing = R.string.empty_nothing;
        public static final int phone_bottom_select_all_text = R.string.phone_bottom_select_all_text;
        public static final int phone_bottom_unselect_all_text = R.string.phone_bottom_unselect_all_text;
        /**
         * The spelling subscirbe_txt_toast matches the R field it copies, so correcting it here
         * alone would not compile.
         */
        public static final int subscirbe_txt_toast = R.string.subscirbe_txt_toast;
        public static final int subscribe_txt_done = R.string.subscribe_txt_done;
        public static final int subscribe_txt_normal = R.string.subscribe_txt_normal;
    }

    public static final class style {
        public static final int age_select_dialog_style = R.style.age_select_dialog_style;
        public static final int custom_dialog_style = R.style.custom_dialog_style;
    }

    public static final class styleable {
        /**
         * The array field holds a reference to R's array rather than a copy, so writing into it
         * would change R's array as well.
         */
        public static final int[] EmptyView = R.styleable.EmptyView;
        public static final int EmptyView_btnBackground = R.styleable.EmptyView_btnBackground;
        public static final int EmptyView_btnText = R.styleable.EmptyView_btnText;
        public static final int EmptyView_btnTextColor = R.styleable.EmptyView_btnTextColor;
        public static final int EmptyView_imgMarginTop = R.styleable.EmptyView_imgMarginTop;
        public static final int EmptyView_imgSrc = R.styleable.EmptyView_imgSrc;
        public static final int EmptyView_lottieAutoPlay = R.styleable.EmptyView_lottieAutoPlay;
        public static final int EmptyView_lottieFileName = R.styleable.EmptyView_lottieFileName;
        public static final int EmptyView_lottieImageAssetsFolder = R.styleable.EmptyView_lottieImageAssetsFolder;
        public static final int EmptyView_lottieLoop = R.styleable.EmptyView_lottieLoop;
        public static final int EmptyView_showBtn = R.styleable.EmptyView_showBtn;
        public static final int EmptyView_text = R.styleable.EmptyView_text;
        public static final int EmptyView_textColor = R.styleable.EmptyView_textColor;
        public static final int[] Titlebar = R.styleable.Titlebar;
        public static final int Titlebar_dividerColor = R.styleable.Titlebar_dividerColor;
        public static final int Titlebar_homeAsUp = R.styleable.Titlebar_homeAsUp;
        public static final int Titlebar_menuItemTextColor = R.styleable.Titlebar_menuItemTextColor;
        public static final int Titlebar_menuItemTextSize = R.styleable.Titlebar_menuItemTextSize;
        public static final int Titlebar_menuItemTextStyle = R.styleable.Titlebar_menuItemTextStyle;
        public static final int Titlebar_menuSpace = R.styleable.Titlebar_menuSpace;
        public static final int Titlebar_showTitle = R.styleable.Titlebar_showTitle;
        public static final int Titlebar_tb_logo = R.styleable.Titlebar_tb_logo;
        public static final int Titlebar_tb_menu = R.styleable.Titlebar_tb_menu;
        public static final int Titlebar_tb_title = R.styleable.Titlebar_tb_title;
        public static final int Titlebar_titleTextColor = R.styleable.Titlebar_titleTextColor;
        public static final int Titlebar_titleTextSize = R.styleable.Titlebar_titleTextSize;
        public static final int[] TriangleView = R.styleable.TriangleView;
        public static final int TriangleView_color = R.styleable.TriangleView_color;
        public static final int TriangleView_reverse = R.styleable.TriangleView_reverse;
    }
}
