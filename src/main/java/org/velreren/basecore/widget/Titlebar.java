package org.velreren.basecore.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.resources.ResourceIds;

public class Titlebar extends RelativeLayout implements View.OnClickListener {

    protected ImageView logoView;
    protected TextView titleView;
    protected RelativeLayout titleBarLayout;
    protected LinearLayout menuContainer;
    protected PopupMenu popupMenu;
    private FrameLayout contentContainer;
    private View titleDivider;
    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    private int menuItemTextSize = -1;
    protected int menuItemTextColor = Color.parseColor("#d0d0d0");
    private int menuItemTextStyle = -1;
    private int menuSpace = dpToPx(6);
    protected boolean hasLogo = false;

    public Titlebar(Context context) {
        super(context);
        initView(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(ResourceIds.layout.phone_title_bar, this, true);
        titleBarLayout = (RelativeLayout) findViewById(ResourceIds.id.phone_title_bar);
        logoView = (ImageView) findViewById(ResourceIds.id.phone_title_logo);
        titleView = (TextView) findViewById(ResourceIds.id.phone_title_text);
        contentContainer = (FrameLayout) findViewById(ResourceIds.id.phone_title_content_view);
        menuContainer = (LinearLayout) findViewById(ResourceIds.id.phone_title_menu_container);
        titleDivider = findViewById(ResourceIds.id.phone_title_divider);
        popupMenu = new PopupMenu(context, menuContainer);

        if (attrs == null)
            return;

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.styleable.Titlebar);
        if (ta.hasValue(ResourceIds.styleable.Titlebar_tb_logo)) {
            hasLogo = true;
            Drawable drawable = ta.getDrawable(ResourceIds.styleable.Titlebar_tb_logo);
            logoView.setImageDrawable(drawable);
        }
        boolean homeAsUp = true;
        if (ta.hasValue(ResourceIds.styleable.Titlebar_homeAsUp)) {
            homeAsUp = ta.getBoolean(ResourceIds.styleable.Titlebar_homeAsUp, true);
        }
        setHomeAsUp(homeAsUp);
        boolean showTitle = true;
        if (ta.hasValue(ResourceIds.styleable.Titlebar_showTitle)) {
            showTitle = ta.getBoolean(ResourceIds.styleable.Titlebar_showTitle, true);
        }
        titleView.setVisibility(showTitle ? VISIBLE : GONE);
        if (ta.hasValue(ResourceIds.styleable.Titlebar_tb_title)) {
            CharSequence text = ta.getText(ResourceIds.styleable.Titlebar_tb_title);
            titleView.setText(text);
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_titleTextColor)) {
            int color = ta.getColor(ResourceIds.styleable.Titlebar_titleTextColor, Color.parseColor("#ffffff"));
            titleView.setTextColor(color);
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_titleTextSize)) {
            int size = ta.getDimensionPixelSize(ResourceIds.styleable.Titlebar_titleTextSize, dpToPx(18));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_dividerColor)) {
            int color = ta.getColor(ResourceIds.styleable.Titlebar_dividerColor, Color.parseColor("#e7e7e7"));
            titleDivider.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_menuItemTextSize)) {
            menuItemTextSize = ta.getDimensionPixelSize(ResourceIds.styleable.Titlebar_menuItemTextSize, -1);
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_menuItemTextColor)) {
            menuItemTextColor = ta.getColor(ResourceIds.styleable.Titlebar_menuItemTextColor, Color.parseColor("#d0d0d0"));
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_menuItemTextStyle)) {
            menuItemTextStyle = ta.getInt(ResourceIds.styleable.Titlebar_menuItemTextStyle, -1);
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_menuSpace)) {
            menuSpace = ta.getDimensionPixelSize(ResourceIds.styleable.Titlebar_menuSpace, dpToPx(6));
        }
        if (ta.hasValue(ResourceIds.styleable.Titlebar_tb_menu)) {
            inflateMenu(ta.getResourceId(ResourceIds.styleable.Titlebar_tb_menu, 0));
        }
        ta.recycle();
    }

    public void setHomeAsUp(boolean homeAsUp) {
        if (homeAsUp) {
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    public void setContentView(View contentView) {
        logoView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        contentContainer.addView(contentView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public void setLogo(Drawable drawable) {
        logoView.setImageDrawable(drawable);
    }

    public void setOnLogoClickListener(OnClickListener listener) {
        logoView.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void inflateMenu(@MenuRes int resId) {
        Menu menu = popupMenu.getMenu();
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(resId, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            lp.leftMargin = 0;
            View child;
            if (menuItem.getIcon() != null) {
                child = new ImageView(getContext());
                ImageView iv = (ImageView)child;
                iv.setImageDrawable(menuItem.getIcon());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                lp.width = lp.height = dpToPx(32);
                lp.rightMargin = dpToPx(6);
                lp.leftMargin = dpToPx(6);
                iv.setTag(i);
            } else {
                child = new TextView(getContext());
                TextView tv = (TextView)child;
                tv.setText(menuItem.getTitle());
                tv.setTextColor(menuItemTextColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                if (menuItemTextSize > 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuItemTextSize);
                }
                if (menuItemTextStyle >= 0) {
                    tv.setTypeface(tv.getTypeface(), menuItemTextStyle);
                }
                lp.rightMargin = dpToPx(12);
            }
            child.setId(menuItem.getItemId());
            child.setOnClickListener(this);
            lp.weight = 1;
            menuContainer.addView(child, lp);
            child.setVisibility(menuItem.isVisible() ? VISIBLE : GONE);
        }
        updateMenuMargins();
    }

    private void updateMenuMargins() {
        int z = menuContainer.getChildCount();
        boolean isLastVisibleItem = true;
        for (int i = z - 1; i >= 0; i--) {
            View child = menuContainer.getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                if (isLastVisibleItem) {
                    lp.rightMargin = child instanceof TextView ? dpToPx(12) : dpToPx(6);
                    isLastVisibleItem = false;
                } else {
                    lp.rightMargin = child instanceof TextView ? dpToPx(12) : menuSpace;
                }
            }
        }
    }

    /**
     * This will show/hide title bar's title view if it has.
     */
    public void setTitleVisibility(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * This will show/hide title bar's logo view if it has.
     */
    public void setLogoVisibility(boolean visible) {
        if (logoView != null) {
            logoView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTitlebarBackground(@ColorInt int color) {
        titleBarLayout.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        int childCount = menuContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuContainer.getChildAt(i);
            if (child == v) {
                Menu menu = popupMenu.getMenu();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(menu.getItem(i));
                }
                break;
            }
        }
    }

    private void finishActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    public LinearLayout getmMenuContainer() {
        return menuContainer;
    }

}
