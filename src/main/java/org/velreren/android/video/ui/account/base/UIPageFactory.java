/*
 * Maps integer page ids to page classes and builds a fresh fragment for an id on request, stamping
 * it with that id. A LinkedHashMap keeps registration order, and registering an id again replaces
 * its earlier class.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.LinkedHashMap;

/**
 * 提供页面的生成规则，需要注册页面，将页面id与生成的页面类做映射 {@link #pageClasses }提供注册
 */
public class UIPageFactory {

    private Activity activity = null;
    private LinkedHashMap<Integer, Class<? extends A_UIPage>> pageClasses =
            new LinkedHashMap<Integer, Class<? extends A_UIPage>>();

    public UIPageFactory(Activity activity) {
        this.activity = activity;
    }

    public A_BaseUIPage createPage(int pageId) {
        A_BaseUIPage ret = null;
        Class<?> pc = null;

        pc = pageClasses.get(pageId);

        if (pc != null) {
            try {
                // Fragment.instantiate needs a public no-argument constructor; a failure is logged
                // and gives null, as does an unregistered id, so callers get null in both cases.
                ret = (A_BaseUIPage) Fragment.instantiate(activity, pc.getName());
                if (ret != null) {
                    ret.setPageId(pageId);
                }
            } catch (Exception e) {
                LogBuffer.logFormat("error", "generateUIPage e:%s", e.toString());
            }
        }
        return ret;
    }

    /**
     * 注册所有要显示的页面
     *
     * @param pageId 页面id
     * @param pas    页面对应的{@link A_BaseUIPage}类
     */
    public void registerPage(int pageId, Class<? extends A_UIPage> pas) {
        pageClasses.put(pageId, pas);
    }

    public void clearPages() {
        pageClasses.clear();
    }
}
