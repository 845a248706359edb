/*
 * Pager adapter for the strip of other login ways. Each page is one SparseArray entry, a list of
 * WayItems placed into a layout with four slots. instantiateItem fills the slots in list order and
 * adds a corner badge to a way that was the last one used or is the recommended one. It tags each
 * icon and label with the way id and routes their clicks to OtherWayView. The inflated root view
 * is both the page object and the view added to the container.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.login.OtherWayView.WayItem;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class WayPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Keys are expected to run from 0 to size()-1, because getCount uses size() and
     * instantiateItem looks pages up by position.
     */
    private SparseArray<List<WayItem>> pageViews;
    private LayoutInflater inflater;
    private OtherWayView wayView;

    public WayPagerAdapter(Context context, SparseArray<List<WayItem>> array, OtherWayView wayView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pageViews = array;
        this.wayView = wayView;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object is the root view returned by instantiateItem, so identity with the view
        // is the right test.
        return view.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching; it is added to the container only after all slots are filled
        // and the theme is applied.
        View root = inflater.inflate(AccountRes.Layout.psdk_other_login_way_item, container, false);
        ImageView imgView;
        TextView tv;
        List<WayItem> pageItems = pageViews.get(position);
        // i is the slot index. Items 0 to 2 go to slots one to three, and every item from index 3
        // on goes to the fourth slot.
        int i = 0;
        for (WayItem item : pageItems) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            PRelativeLayout prl;
            // A fresh corner view is created for each item but is added to the layout only when a
            // badge is shown.
            ImageView corner = new ImageView(context);
            switch (i) {
                case 0:
                    imgView = (ImageView) root.findViewById(AccountRes.Id.img_one);
                    tv = (TextView) root.findViewById(AccountRes.Id.tv_one);

                    // A way cannot be both last used and recommended, since id 15 has no case in
                    // isWayEnabled. The last-used badge is therefore the only one checked first.
                    if (isWayEnabled(item) || isRecommended(item)) {
                        prl = (PRelativeLayout) root.findViewById(AccountRes.Id.rl_one);
                        params.addRule(RelativeLayout.ALIGN_LEFT, AccountRes.Id.img_one);
                        // LayoutParams margins are in pixels, so this 60 does not scale with
                        // screen density.
                        params.leftMargin = 60;

                        corner.setLayoutParams(params);
                        if (isWayEnabled(item))
                            corner.setImageResource(AccountRes.Drawable.psdk_other_way_corner);
                        else
                            corner.setImageResource(AccountRes.Drawable.psdk_recom_login);
                        prl.addView(corner);
                    }
                    break;
                case 1:
                    imgView = (ImageView) root.findViewById(AccountRes.Id.img_two);
                    tv = (TextView) root.findViewById(AccountRes.Id.tv_two);
                    if (isWayEnabled(item) || isRecommended(item)) {
                        prl = (PRelativeLayout) root.findViewById(AccountRes.Id.rl_two);
                        params.addRule(RelativeLayout.ALIGN_LEFT, AccountRes.Id.img_two);
                        params.leftMargin = 60;

                        corner.setLayoutParams(params);
                        if (isWayEnabled(item))
                            corner.setImageResource(AccountRes.Drawable.psdk_other_way_corner);
                        else
                            corner.setImageResource(AccountRes.Drawable.psdk_recom_login);
                        prl.addView(corner);
                    }
                    break;
                case 2:
                    imgView = (ImageView) root.findViewById(AccountRes.Id.img_three);
                    tv = (TextView) root.findViewById(AccountRes.Id.tv_three);
                    if (isWayEnabled(item) || isRecommended(item)) {
                        prl = (PRelativeLayout) root.findViewById(AccountRes.Id.rl_three);
                        params.addRule(RelativeLayout.ALIGN_LEFT, AccountRes.Id.img_three);
                        params.leftMargin = 60;

                        corner.setLayoutParams(params);
                        if (isWayEnabled(item))
                            corner.setImageResource(AccountRes.Drawable.psdk_other_way_corner);
                        else
                            corner.setImageResource(AccountRes.Drawable.psdk_recom_login);
                        prl.addView(corner);
                    }
                    break;
                default:
                    imgView = (ImageView) root.findViewById(AccountRes.Id.img_four);
                    tv = (TextView) root.findViewById(AccountRes.Id.tv_four);
                    if (isWayEnabled(item) || isRecommended(item)) {
                        prl = (PRelativeLayout) root.findViewById(AccountRes.Id.rl_four);
                        params.addRule(RelativeLayout.ALIGN_LEFT, AccountRes.Id.img_four);
                        params.leftMargin = 60;

                        corner.setLayoutParams(params);
                        if (isWayEnabled(item))
                            corner.setImageResource(AccountRes.Drawable.psdk_other_way_corner);
                        else
                            corner.setImageResource(AccountRes.Drawable.psdk_recom_login);
                        prl.addView(corner);
                    }
                    break;
            }
            imgView.setImageResource(item.iconResId);
            tv.setText(item.nameResId);
            // The way id stored as the tag is what OtherWayView reads when the icon or its label is clicked.
            imgView.setTag(item.wayId);
            imgView.setOnClickListener(wayView);
            tv.setTag(item.wayId);
            tv.setOnClickListener(wayView);

            i++;
        }
        // The theme is applied after every slot has its image and text, so it covers the badges
        // added above.
        ThemeHelper.applyTheme(root);
        // Must be added here because the ViewPager matches pages through isViewFromObject;
        // destroyItem removes the same view again.
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // whether this way was the last one used to log in
    private boolean isWayEnabled(WayItem item) {
        // Maps a way id to the stored last login type. For example, if the last type is 4, only
        // the way with id 1 gets the badge. Any id without a case returns false.
        boolean res;
        switch (item.wayId) {
            case 0:
                res = LoginPreferences.getLastLoginType() == 29;
                break;
            case 3:
                res = LoginPreferences.getLastLoginType() == 2;
                break;
            case 1:
                res = LoginPreferences.getLastLoginType() == 4;
                break;
            case 4:
                res = LoginPreferences.getLastLoginType() == 30;
                break;
            case 5:
                res = LoginPreferences.getLastLoginType() == 1;
                break;
            case 7:
                res = LoginPreferences.getLastLoginType() == 28;
                break;
            case 8:
                res = LoginPreferences.getLastLoginType() == 32;
                break;
            default:
                res = false;
        }
        return res;
    }

    private boolean isRecommended(WayItem item) {
        // Only the way with id 15 is recommended; it gets the psdk_recom_login badge in whichever
        // slot it fills.
        return item.wayId == 15;
    }
    
}
