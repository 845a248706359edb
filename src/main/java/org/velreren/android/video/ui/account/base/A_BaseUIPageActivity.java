/*
 * Activity that hosts account pages through a UIPageNavigator, by default one made by
 * UIPageStackNavigator. Subclasses register page classes by id, attach a container, then open
 * pages with goToPage, showPage or startPage. showPage and startPage first store a payload in
 * extraData for the opened page to read through getExtraData. The navigator sees back-key events
 * and activity results before the activity does, and exitToLogin decides whether navigator state
 * is saved and restored. After onDestroy the navigator is null, so the null-checked methods do
 * nothing.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class A_BaseUIPageActivity extends AccountBaseActivity implements UIPageNavigator
        .PageListener {

    private UIPageNavigator pageManager = null;

    /**
     * Single shared slot. It is overwritten by every showPage and startPage call and left
     * unchanged by goToPage.
     */
    private Object extraData = null;

    protected final int modeSinglePage = 1;

    protected final int modeMultiPage = 2;

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;

        // Built through an overridable factory so a subclass can supply another navigator. The
        // activity registers itself to hear page changes.
        pageManager = createPageManager();
        pageManager.setPageListener(this);


        closeToHome();
        // Only a recreated activity restores anything; a fresh start opens no page here.
        if(savedInstanceState != null)
                restorePage(savedInstanceState);
    }
    
    public void closeToHome() {

    }

    private void restorePage(Bundle savedInstanceState) {
        // With the default mode 1 the back stack is cleared; only mode 2 restores the navigator
        // from the bundle.
        switch (exitToLogin()) {
            default:
                showDefaultPage();
                break;
            case 2:
                restoreState(savedInstanceState);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Navigator state is written only in multi-page mode, matching the restore branch in
        // restorePage.
        if (isStatefulMode()) {
            if (pageManager != null) {
                pageManager.saveState(outState);
            }
            super.onSaveInstanceState(outState);
        }
    }

    private boolean isStatefulMode() {
        return exitToLogin() == modeMultiPage;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    protected int exitToLogin() {
        return modeSinglePage;
    }

    protected UIPageNavigator createPageManager() {
        return UIPageStackNavigator.create(this);
    }

    public void goToPage(int pageId) {
        if (pageManager != null) {
            pageManager.openPage(pageId);
        }
    }
    
    public void showPage(int pageId, Object transformData) {
        if (pageManager != null) {
            setExtraData(transformData);
            pageManager.openPage(pageId);
        }
    }

    public void pushPage(int pageId, Object transformData) {
        startPage(pageId, false, transformData);
    }


    public void startPage(int pageId, boolean clearStack, Object transformData) {
        if (pageManager != null) {
            setExtraData(transformData);
            pageManager.openPageWithStack(pageId, clearStack);
        }
    }

    protected void attachContainer(ViewGroup container) {
        if (pageManager != null) {
            pageManager.setContainer(container);
        }
    }

    protected void registerPage(int pageId, Class<? extends A_UIPage> clazz) {
        if (pageManager != null) {
            pageManager.registerPage(pageId, clazz);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The navigator gets the key first. The platform handles it only when the navigator
        // returns false or there is no navigator.
        return pageManager != null ? pageManager.handleKeyEvent(keyCode, event) || super
                .onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);

    }

    public void showDefaultPage() {
        if (pageManager != null) {
            pageManager.clearBackStack();
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (pageManager != null) {
            pageManager.restoreState(savedInstanceState);
        }
    }

    public void setExtraData(Object obj) {
        extraData = obj;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void handleBack() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is synthesized as a key-down event. The activity finishes only when the navigator
        // leaves the event unhandled, and nothing happens at all without a navigator.
        if (pageManager != null && !pageManager.handleKeyEvent(KeyEvent.KEYCODE_BACK, event)) {
            finish();
        }
    }

    public int getCurrentPageId() {
        // Returns 0 when no navigator exists.
        return pageManager != null ? pageManager.getCurrentPageId() : 0;
    }

    @Nullable
    public A_BaseUIPage getCurrentPage() {
        if (pageManager != null) {
            A_UIPage uiPage = pageManager.findPageById(getCurrentPageId());
            // Returns null when the current page is not an A_BaseUIPage.
            if (uiPage instanceof A_BaseUIPage) {
                return (A_BaseUIPage) uiPage;
            }
        }
        return null;
    }

    public A_UIPage getPage(int id) {
        return pageManager.findPageById(id);
    }

    @Override
    public void onPageChanged(int pageId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        pageManager.dispatchActivityResult(requestCode, resultCode, data);
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Registered pages are cleared while the navigator still exists. The navigator is then
        // dropped, so later calls meet the null checks.
        pageManager.clearRegisteredPages();
    	super.onDestroy();
        
        pageManager = null;
        destroyed = true;
    }

}
