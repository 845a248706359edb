/*
 * Base fragment for account pages. It links each page to its host A_BaseUIPageActivity, keeps its
 * page id when the page is recreated, and inflates the layout that a subclass names. onAttach
 * caches the host, onSaveInstanceState writes the page id that onCreate reads back, and
 * onCreateView inflates getLayoutId(). If inflation fails, onCreateView finishes the host. Each
 * lifecycle step is logged to LogBuffer under the subclass's simple name.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.LogBuffer;

import org.velreren.android.video.ui.account.view.ThemeHelper;

public class A_BaseUIPage extends A_UIPage {

    /**
     * Host cached by onAttach. It stays null when the fragment is attached to an activity of any
     * other type.
     */
    public A_BaseUIPageActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity();
        LogBuffer.log(getClass().getSimpleName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBuffer.log(getClass().getSimpleName(), "onCreate");

        if (savedInstanceState != null) {
            // -1 marks a missing entry, so a bundle without the key leaves the current page id as
            // it is. A saved id of 0 is restored normally.
            int pageId = savedInstanceState.getInt("pageId", -1);
            if (pageId != -1) {
                setPageId(pageId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("pageId", getPageId());
        
        LogBuffer.log(getClass().getSimpleName(), "onSaveInstanceState ");
    }

    private void bindActivity() {
        Activity current = getActivity();
        if (current instanceof A_BaseUIPageActivity) {
            activity = (A_BaseUIPageActivity) current;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogBuffer.log(getClass().getSimpleName(), "onCreateView");

        return buildContentView(inflater, container, getLayoutId());
    }

    /**
     * Subclasses override this to return their layout resource. The default 0 is not a valid
     * resource, so inflation with it takes the catch path in buildContentView.
     */
    protected int getLayoutId() {
        return 0;
    }

    private View buildContentView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = null;
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            view = inflater.inflate(layoutId, container, false);
        } catch (Throwable e) {
            LogBuffer.log("buildContentView", e.getMessage());
            activity.finish();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogBuffer.log(getClass().getSimpleName(), "onViewCreated");
        ThemeHelper.advanceAnimationStage();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getTag() + " " + hashCode() + "}";
    }
}
