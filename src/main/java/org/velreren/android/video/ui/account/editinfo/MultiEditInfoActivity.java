/*
 * The container is a FrameLayout made in code. Its generated id is kept in onSaveInstanceState, so
 * after recreation the fragments that the fragment manager restores find a container with the same
 * id. Only a fresh start adds the first step; steps after it come from replaceFragment.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * The profile steps after a registration: nickname and avatar ({@link MultiEditInfoNameIconUI}),
 * then gender ({@link MultiEditInfoGenderUI}), one fragment at a time in one container.
 */
public class MultiEditInfoActivity extends AccountBaseActivity {
    private static final String KEY_CONTAINER_ID = "containerId";
    /**
     * Id of the one container; every fragment transaction targets it.
     */
    private int containerId;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A new id is generated only when no saved one exists.
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt(KEY_CONTAINER_ID, View.generateViewId())
                : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        // After recreation the fragment manager restores the current step itself, and adding it
        // here as well would show it twice.
        if (savedInstanceState == null) {
            replaceFragment(new MultiEditInfoNameIconUI(), "MultiEditInfoNameIconUI", false);
        }
    }

    /**
     * Shows the step; with addToBackStack, Back returns to the step before.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Commits even after the state is saved, so the change may be lost on recreation rather
        // than throwing.
        transaction.commitAllowingStateLoss();
    }
}
