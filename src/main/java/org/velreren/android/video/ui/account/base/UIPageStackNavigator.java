/*
 * Keeps pageStack in step with fragment transactions: a page replaces the container when the stack
 * is empty or the top was not recorded as added, otherwise the top is hidden and the new page is
 * added onto the fragment back stack. openPage pops back to a page already on the stack and
 * re-adds that instance, or creates a new one; openPageWithStack pops down to an existing page and
 * shows it, or empties the stack before creating the page. Only new pages from openPage have their
 * ids recorded in addedPageIds. saveState and restoreState carry the page ids and added ids
 * through a Bundle.
 */
package org.velreren.android.video.ui.account.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.Iterator;
import java.util.List;

/**
 * 页面管理菜管,这个菜管有以下管理规则：
 * <p>
 * <li>通过{@link #fragmentManager}添加的页面会按照压栈的方式管理<br>
 * <li>处理{@link KeyEvent#KEYCODE_BACK}事件时，若页面未消费且栈内有多个页面，则弹出栈顶页面
 */
public class UIPageStackNavigator extends UIPageNavigator {

    public static UIPageStackNavigator create(A_BaseUIPageActivity uiPageActivity) {
        return new UIPageStackNavigator(uiPageActivity);
    }

    public UIPageStackNavigator(A_BaseUIPageActivity uiPageActivity) {
        super(uiPageActivity);
    }

    @Override
    public void clearBackStack() {
        // Reads the count once and pops that many entries synchronously, so the fragment back
        // stack is empty on return; pageStack and addedPageIds are left as they are.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void openPage(int nextPageId) {
        // When the target is already on top and attached it is only made visible, and no page
        // change is reported.
        A_UIPage uiPage = pageStack.peekPage();
        // 下一页面在管道中并且不在栈顶,则弹出页面
        if (uiPage != null && uiPage.getPageId() == nextPageId && uiPage.isAdded()) {
            // 前进
            showIfHidden(uiPage);
        } else {
            // Example: stack [1,2,3] and openPage(2) pops 3, then pops 2 and re-adds that same
            // instance through addPage(..., false), giving [1,2]; if a pop returns null the loop
            // stops and a new page is created instead.
            int position = pageStack.indexOfPage(nextPageId);
            if (position >= 0) { // 加入到管道
                while (true) {
                    // 后退
                    uiPage = popTopPage(true);
                    if (uiPage == null) {
                        break;
                    }
                    if (uiPage.getPageId() == nextPageId) {// 已回退到目标页
                        addPage(uiPage, false);
                        notifyPageChanged(nextPageId);
                        return;
                    }
                }
            }
            // 生成下一跳页面
            uiPage = pageFactory.createPage(nextPageId);
            // New pages use isAdd true, so they go onto the fragment back stack when a page exists
            // below and their id is recorded in addedPageIds.
            addPage(uiPage, true);
            notifyPageChanged(nextPageId);
        }
    }

    @Override
    public void openPageWithStack(int nextPageId, boolean clearStack) {
        A_UIPage uiPage = pageStack.peekPage();
        // 1.目标与栈顶相同
        if (uiPage != null && uiPage.getPageId() == nextPageId && uiPage.isAdded()) {
            showIfHidden(uiPage);
        } else {
            // 1.目标在栈内
            int position = pageStack.indexOfPage(nextPageId);
            if (position >= 0) {
                while (true) {
                    // Unlike openPage, the loop peeks before popping, so the target stays on the
                    // stack and is only shown again; stack [1,2,3] with target 2 pops 3 and stops
                    // at 2.
                    uiPage = pageStack.peekPage();
                    if (uiPage == null) {
                        break;
                    }
                    if (uiPage.getPageId() == nextPageId) {
                        break;
                    }
                    uiPage = popTopPage(true);
                    if (uiPage == null) {
                        break;
                    }
                }
                // pop到该页面，直接show
                if (uiPage != null) {
                    showIfHidden(uiPage);
                    notifyPageChanged(nextPageId);
                    return;
                }
                // 2.目标不在栈内，清空整个栈
            } else {
                // With clearStack false, popTopPage keeps a top whose id is in addedPageIds, so
                // such pages stay; with clearStack true every page is popped and both collections
                // are then cleared outright.
                int count = pageStack.size();
                for (int i = 0; i < count; i++) {
                    uiPage = popTopPage(clearStack);
                }
                if (clearStack) {
                    pageStack.clear();
                    addedPageIds.clear();
                }
            }
            // isAdd false here, so the page replaces the container when the stack is empty or its
            // top was never recorded as added, and its own id is not recorded.
            uiPage = pageFactory.createPage(nextPageId);
            addPage(uiPage, false);
            notifyPageChanged(nextPageId);
        }
    }

    // 弹出栈顶页面；ignoreAdd为false时，栈顶为已添加的页面则不弹出
    private A_UIPage popTopPage(boolean ignoreAdd) {
        // A successful pop also schedules one fragment back-stack pop and forgets the id; null
        // means the top was kept, the stack was empty or popBackStack threw.
        A_UIPage uiPage = pageStack.peekPage();
        if ((ignoreAdd || uiPage == null || !addedPageIds.contains(uiPage.getPageId())) && pageStack.size() > 0) {
            uiPage = pageStack.popPage();
            try {
                fragmentManager.popBackStack();
                if (uiPage != null) {
                    addedPageIds.remove(uiPage.getPageId());
                }
                return uiPage;
            } catch (Exception e) {
                LogBuffer.log(TAG, e.getMessage());
            }
        }
        return null;
    }

    private void addPage(A_UIPage uiPage, boolean isAdd) {
        // isAdd true: with a page below, the old top is hidden and the new page is added onto the
        // fragment back stack; on an empty stack it replaces the container. Either way its id is
        // recorded as added.
        if (isAdd) {
            if (pageStack.size() > 0) {
                performTransaction(pageStack.peekPage(), ACTION_HIDE, false);
                performTransaction(uiPage, ACTION_ADD, true);
            } else {
                performTransaction(uiPage, ACTION_REPLACE, false);
            }
            addedPageIds.add(uiPage.getPageId());
        } else if (pageStack.peekPage() == null
                || !addedPageIds.contains(pageStack.peekPage().getPageId())) {
            // isAdd false: replace when the stack is empty or its top was never recorded as added;
            // otherwise hide and add as above, without recording the id.
            performTransaction(uiPage, ACTION_REPLACE, false);
        } else {
            performTransaction(pageStack.peekPage(), ACTION_HIDE, false);
            performTransaction(uiPage, ACTION_ADD, true);
        }
        // Makes a reused page visible again if an earlier hide left it hidden.
        showIfHidden(uiPage);
    }

    // ====================================
    // ============fragment事务管理===============
    // ====================================
    private void performTransaction(A_UIPage uiPage, int action, boolean isAddBackStack) {
        // Without a page or a container nothing happens and pageStack is not touched.
        if (uiPage == null || container == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (action) {
            case ACTION_HIDE: {
                ft.hide(uiPage);
            }
            break;
            case ACTION_SHOW: {
                ft.show(uiPage);
            }
            break;
            case ACTION_REPLACE:
                ft.replace(container.getId(), uiPage);
                // Replace and add push onto pageStack and remove pops it, so pageStack changes
                // while the transaction is built, before it is committed.
                pageStack.pushPage(uiPage);
                break;
            case ACTION_ADD:
                ft.add(container.getId(), uiPage);
                pageStack.pushPage(uiPage);
                break;
            case ACTION_REMOVE:
                ft.remove(uiPage);
                pageStack.popPage();
                break;
            default:
                break;
        }
        if (isAddBackStack) {
            ft.addToBackStack(null);
        }
        try {
            // commitAllowingStateLoss does not throw after the activity state is saved, but such a
            // change can be lost on restore; other commit errors are only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogBuffer.log(TAG, "error:" + e.getMessage());
        }
    }

    private void showIfHidden(A_UIPage uipage) {
        if (uipage != null && uipage.isHidden()) {
            performTransaction(uipage, ACTION_SHOW, false);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Page ids are written in stack index order; added ids follow HashSet iteration order,
        // which has no set order.
        int pageIds[] = new int[pageStack.size()];
        for (int i = 0; i < pageStack.size(); i++) {
            A_UIPage uipage = (A_UIPage) pageStack.get(i);
            pageIds[i] = uipage.getPageId();
        }

        outState.putIntArray(STATE_TAG, pageIds);

        int keysArr[] = new int[addedPageIds.size()];
        Iterator<Integer> iterator = addedPageIds.iterator();
        int tempIndex = 0;
        while (iterator.hasNext()) {
            keysArr[tempIndex] = iterator.next();
            tempIndex++;
        }
        onStateSaved("saveState", pageIds, keysArr);
        outState.putIntArray(ADD_KEYS_TAG, keysArr);
    }

    @Override
    public void restoreState(Bundle state) {
        // The hook sees the arrays even when null; without saved page ids nothing is restored and
        // addedPageIds keeps its current values.
        int pageIds[] = state.getIntArray(STATE_TAG);
        int addKeysArr[] = state.getIntArray(ADD_KEYS_TAG);
        this.onStateSaved("restoreState", pageIds, addKeysArr);

        if (pageIds == null || pageIds.length == 0) {
            return;
        }
        pageStack.clear();
        for (int pageId : pageIds) {
            A_UIPage uipage = null;
            List<Fragment> fragments = fragmentManager.getFragments();
            // 复用界面
            if (fragments != null && fragments.size() > 0) {
                // Reuses a fragment the FragmentManager already restored with the same page id;
                // when several match, the last one in the list wins, and with none the factory
                // builds a new page.
                for (Fragment f : fragments) {
                    if (f instanceof A_UIPage) {
                        if (((A_UIPage) f).getPageId() == pageId) {
                            uipage = (A_UIPage) f;
                        }
                    }
                }
            }
            // 界面不复用，则直接生成
            if (uipage == null) {
                uipage = pageFactory.createPage(pageId);
            }
            uipage.setPageId(pageId);
            pageStack.pushPage(uipage);
        }
        // The fragment back stack is emptied after pageStack is rebuilt, so only pageStack holds
        // the restored order.
        this.clearBackStack();

        if (addKeysArr == null || addKeysArr.length == 0) {
            return;
        }
        // With no saved added ids the current set is kept unchanged.
        addedPageIds.clear();
        for (int key : addKeysArr) {
            addedPageIds.add(key);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        A_UIPage uiPage = pageStack.peekPage();
        if (uiPage != null) {
            // The page sees the key first; only an unconsumed back event with at least two pages
            // pops the top, then shows and reports the new top. With one page it returns false so
            // the host can handle back itself.
            isHandle = uiPage.onKeyEvent(keyCode, event);
            // 统一处理回退按钮
            if (!isHandle && (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pageStack.size() > 1)) {
                try {
                    // 管道弹出，后退
                    popTopPage(true);
                } catch (Exception e) {
                    return isHandle;
                }
                showIfHidden(pageStack.peekPage());
                notifyPageChanged(pageStack.peekPage().getPageId());
                isHandle = true;
            }
        }
        return isHandle;
    }
}
