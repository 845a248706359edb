package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.resources.ResourceIds;

public class TriangleView extends View {
    private boolean reverse;
    private Paint paint;
    private Path path;
    private int color;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.styleable.TriangleView);
        if (ta.hasValue(ResourceIds.styleable.TriangleView_color)) {
            color = ta.getColor(ResourceIds.styleable.TriangleView_color, 0);
        }
        if (ta.hasValue(ResourceIds.styleable.TriangleView_reverse)) {
            reverse = ta.getBoolean(ResourceIds.styleable.TriangleView_reverse, false);
        }
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(paint == null){
            paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }
        if(path == null){
            path = new Path();
        }
        path.reset();
        int h = getHeight();
        int w = getWidth();
        if (reverse) {
            path.moveTo(0,0);
            path.lineTo(w / 2, h);
            path.lineTo(w, 0);
            path.lineTo(0, 0);
        } else {
            path.moveTo(0,h);
            path.lineTo(w / 2, 0);
            path.lineTo(w, h);
            path.lineTo(0, h);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
