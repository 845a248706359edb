/*
 * Fills the pull-to-refresh frame with a RecyclerView and uses its scroll limits both for the top
 * check and for the end-of-list trigger. Callers set the layout manager and adapter through this
 * wrapper.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * Pull-to-refresh RecyclerView: scrolling down to the last item asks for more.
 */
public class PtrSimpleRecyclerView extends PtrAbstractLayout<RecyclerView> {

    public PtrSimpleRecyclerView(Context context) {
        super(context);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll that can go no further asks for more; scrolling back up
                // at the end, or a list too short to scroll, does not.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        return recyclerView;
    }

    @Override
    protected boolean canContentScrollUp() {
        // Direction -1 asks about scrolling toward the top; true leaves the pull to the list.
        return contentView.canScrollVertically(-1);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        contentView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        contentView.setAdapter(adapter);
    }
}
