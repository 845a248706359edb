/*
 * Builds a small popup bar for an anchor view, holding a text, an optional logo, and close and
 * back controls, inside a PopupWindow of wrap-content width and 28dp height. After construction,
 * the setters change the content or attach click listeners. show places the popup at the
 * bottom-left of the anchor's window, raised by a fixed margin plus the navigation bar height, and
 * dismiss hides it. Both show and dismiss do nothing when the popup is already in the target
 * state.
 */
package org.velreren.basecore.widget.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.imageloader.ImageLoaderFacade;
import org.velreren.basecore.utils.DisplayUtils;
import org.velreren.basecore.utils.NavigationBarUtils;
import org.velreren.pluginlibrary.utils.ContextUtils;
import org.velreren.res.R;

public class PopupHelper {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private View anchorView;
    private ImageView logoView;
    private TextView contentText;

    public PopupHelper(View anchor) {
        context = anchor.getContext();
        anchorView = anchor;
        initViews();
        // The window is created after initViews because it needs contentView.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(28f));
        // The popup is not focusable, and touches outside it are not delivered to it; it still
        // takes taps on its own views.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    private void initViews() {
        Context oriContext = ContextUtils.getOriginalContext(context);
        // The layout is inflated from the context that ContextUtils.getOriginalContext returns for
        // the anchor's context. No parent is passed, so layout params on the layout's root are not
        // applied.
        contentView = LayoutInflater.from(oriContext).inflate(R.layout.back_popupwindow_content, null);
        contentText = (TextView) contentView.findViewById(R.id.popup_content);
        logoView = (ImageView) contentView.findViewById(R.id.popup_logo);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    /**
     * An empty or null URL hides the logo. Otherwise the URL is stored as the view's tag before
     * display, which receives only the view.
     */
    public void setLogoUrl(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setTag(logoUrl);
            ImageLoaderFacade.display(logoView);
        }
    }

    public void setLogoDrawable(Drawable drawable) {
        if (drawable == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(drawable);
        }
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        // A null drawable keeps the current background rather than clearing it.
        if (backgroundDrawable != null) {
            contentView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public void setCloseVisible(boolean visible) {
        // The close and back views are looked up on every call, so the layout must contain them.
        contentView.findViewById(R.id.popup_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        contentView.findViewById(R.id.popup_close).setOnClickListener(closeClickListener);
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        contentView.findViewById(R.id.popup_back).setOnClickListener(backClickListener);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // With BOTTOM gravity the y offset is measured up from the bottom, so the popup sits
            // 73dp plus the navigation bar height above it, at the left edge.
            int y = DisplayUtils.dpToPx(73f) + NavigationBarUtils.getNavigationBarHeight(context);
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, y);
        }
    }

    public View getAnchor() {
        return anchorView;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Any Throwable thrown by dismiss is rethrown when CoreLog reports debug mode, and
            // otherwise dropped.
            try {
                popupWindow.dismiss();
            } catch (Throwable e) {
                if (CoreLog.isDebug()) {
                    throw e;
                }
            }
        }
    }
}
