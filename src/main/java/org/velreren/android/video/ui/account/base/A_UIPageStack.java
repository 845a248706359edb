/*
 * Stack of pages that also indexes each pushed page by its page id, so a page can be found by id.
 * The overridden push, pop and peek go through the typed methods, which keeps the map in step with
 * the stack.
 */
package org.velreren.android.video.ui.account.base;

import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.LinkedHashMap;
import java.util.Stack;

public class A_UIPageStack extends Stack {

    private static final String TAG = "A_UIPageStack--> ";
    /**
     * Holds one page per id. Pushing a second page with the same id replaces the entry, and
     * popping either page removes it.
     */
    private LinkedHashMap<Integer, A_UIPage> mIdMap;

    public A_UIPageStack() {
        mIdMap = new LinkedHashMap<>();
    }
    
    @Override
    public Object peek() {
        return peekPage();
    }
    
    @Override
    public Object pop() {
        return popPage();
    }
    
    @Override
    public Object push(Object o) {
        // Any object that is not an A_UIPage fails the cast with ClassCastException.
        return pushPage((A_UIPage)o);
    }
    
    public synchronized A_UIPage popPage() {
        // On an empty stack this throws EmptyStackException rather than returning null.
        A_UIPage ret = (A_UIPage)super.pop();
        if (ret != null) {
            mIdMap.remove(ret.getPageId());
        }
        return ret;
    }
    
    public A_UIPage pushPage(A_UIPage object) {
        if (object != null) {
            mIdMap.put(object.getPageId(), object);
        }
        return (A_UIPage)super.push(object);
    }
    
    public synchronized A_UIPage peekPage() {
        A_UIPage ui = null;
        try {
            // Returns null on an empty stack because the EmptyStackException is caught and logged.
            ui = (A_UIPage)super.peek();
        } catch (Exception e) {
            LogBuffer.log(TAG, e.getMessage());
        }
        return ui;
    }
    
    public int indexOfPage(int pageId) {
        int index = -1;
        if (mIdMap.containsKey(pageId)) {
            index = search(mIdMap.get(pageId));
            if (index >= 0) {
                // search gives the 1-based distance from the top, so this yields the 0-based
                // position from the bottom. In a stack of 3, the top page gives 3 - 1 = 2 and the
                // bottom page gives 3 - 3 = 0. Unknown ids give -1.
                index = size() - index;
            }
        }

        return index;
    }
    
}
