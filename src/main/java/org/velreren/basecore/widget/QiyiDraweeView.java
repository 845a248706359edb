package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The project's drawee view. FrescoImageLoader looks it up by name and hands views of this type
 * the image uri directly. Subclasses read their own attributes in initAttributes.
 */
public class QiyiDraweeView extends SimpleDraweeView {

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An empty hook. No constructor here calls it, so a subclass that overrides it must call it
     * itself.
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
    }
}
