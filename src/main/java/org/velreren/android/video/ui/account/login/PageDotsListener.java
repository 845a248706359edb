package org.velreren.android.video.ui.account.login;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Highlights the dot that matches the selected ViewPager page: the dot at that index gets alpha 1
 * and all others 0.3. Dots are matched to pages by list index, so the list must be in page order.
 */
public class PageDotsListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    private List<View> points;

    public PageDotsListener(List<View> list) {
        this.points = list;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < points.size(); i++) {
            if (position == i)
                points.get(i).setAlpha(1f);
            else
                points.get(i).setAlpha(0.3f);
        }
    }
    
}
