/*
 * Fragment base that carries an integer page id for the navigator, plus a key hook that by default
 * handles nothing.
 */
package org.velreren.android.video.ui.account.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class A_UIPage extends Fragment {
    
    private int pageId;
    
    public A_UIPage() {
    }
    
    public void setPageId(int id) {
        pageId = id;
    }
    
    public int getPageId() {
        return pageId;
    }
    
    /**
     * Returning false leaves the key event to other handlers.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
