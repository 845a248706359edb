/*
 * Holds the state shared by page navigators: a stack of pages, a set of page ids marked as added,
 * the target container, a UIPageFactory and the host's FragmentManager. Concrete navigators open
 * pages and handle keys; this base answers queries on the stack, forwards activity results to the
 * top page, and reports page changes to an optional listener. Saving, restoring and clearing the
 * back stack do nothing here unless a subclass overrides them.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.HashSet;

/**
 * 管理页面的切换、历史栈、存取规则，使用Fragment来管理相关页面的创建、开始、停止、销毁
 */
public abstract class UIPageNavigator {

    public static final String TAG = "uipage";
    public static final String STATE_TAG = "STATE_TAG";
    public static final String ADD_KEYS_TAG = "ADD_KEYS_TAG";
    // 动作描述
    protected static final int ACTION_REPLACE = 0x01;
    protected static final int ACTION_ADD = 0x02;
    protected static final int ACTION_REMOVE = 0x03;
    protected static final int ACTION_SHOW = 0x04;
    protected static final int ACTION_HIDE = 0x05;
    protected static final int ACTION_ATTACH = 0x06;
    protected static final int ACTION_DEATCH = 0x07;
    // 页面栈
    protected A_UIPageStack pageStack = new A_UIPageStack();
    // 已经添加到界面的pageId
    protected HashSet<Integer> addedPageIds = new HashSet<Integer>();
    protected ViewGroup container; // 页面显示的容器
    protected UIPageFactory pageFactory; // 页面生成工厂菜管
    protected FragmentManager fragmentManager; // fragment管理菜管
    // 页面监听
    protected PageListener callback = null;

    /**
     * The factory and fragment manager come from the activity; setContainer must be called before
     * any page can be shown.
     */
    public UIPageNavigator(A_BaseUIPageActivity uiPageActivity) {
        pageFactory = new UIPageFactory(uiPageActivity);
        fragmentManager = uiPageActivity.getSupportFragmentManager();
    }

    /**
     * 设置页管理容器，用于切换页面
     *
     * @param container 显示的容器视图面板
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * 提供注册页面的功能
     *
     * @param uiPageId
     */
    public void registerPage(int uiPageId, Class<? extends A_UIPage> clazz) {
        pageFactory.registerPage(uiPageId, clazz);
    }

    /**
     * 提供清除页面的功能
     */
    public void clearRegisteredPages() {
        pageFactory.clearPages();
    }

    // 打开页面
    public abstract void openPage(int nextPageId);

    /**
     * @param nextPageId
     * @param clearStack
     */
    public abstract void openPageWithStack(int nextPageId, boolean clearStack);

    public abstract boolean handleKeyEvent(int keyCode, KeyEvent event);

    /**
     * 获取当前页面id
     *
     * @return 当前页面id
     */
    public int getCurrentPageId() {
        // Gives -1 when the stack is empty.
        int ret = -1;
        A_UIPage temp = pageStack.peekPage();
        if (temp != null) {
            ret = temp.getPageId();
        }
        return ret;
    }

    /**
     * 根据id在页面栈中查找页面
     *
     * @param pageId
     */
    public A_UIPage findPageById(int pageId) {
        A_UIPage page = null;
        // Returns the first page with the id by stack index, or null when none matches.
        for (int i = 0; i < pageStack.size(); i++) {
            page = (A_UIPage) pageStack.get(i);
            if (page.getPageId() == pageId) {
                break;
            }
            page = null;
        }
        return page;
    }

    /**
     * 派发activityResult
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        A_UIPage temp = pageStack.peekPage();
        if (temp != null) {
            temp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 页面切换
     */
    interface PageListener {
        void onPageChanged(int pageId);
    }

    public void setPageListener(PageListener callback) {
        this.callback = callback;
    }

    /**
     * 通知其它模块页面发生切换
     *
     * @param pageId 即将切换的目的地
     */
    protected void notifyPageChanged(int pageId) {
        if (callback != null) {
            // Listener exceptions are caught and logged so a failing listener cannot break
            // navigation.
            try {
                callback.onPageChanged(pageId);
            } catch (Exception e) {
                LogBuffer.log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Hook that receives the page ids and added ids on both save and restore; empty in this base.
     */
    public void onStateSaved(String act, int pageIds[], int addKeysArr[]) {
    }

    public void saveState(Bundle outState) {

    }

    public void restoreState(Bundle state) {

    }

    public void clearBackStack() {

    }

}
