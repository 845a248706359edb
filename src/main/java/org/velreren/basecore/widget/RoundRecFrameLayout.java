/*
 * Clips a FrameLayout and its children to a rounded rectangle. Everything is drawn into an
 * offscreen layer the size of the view. A white rounded-rectangle bitmap is then composited over
 * it with DST_IN, which keeps content only where the mask is opaque and clears the corners. draw()
 * does this for the whole view, and dispatchDraw() does it only when draw() has not run, so the
 * mask is not applied twice. The mask bitmap is cached and rebuilt when the view's size changes.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.velreren.resource.ResourceIds;
import org.velreren.basecore.utils.DeprecatedUiUtils;

public class RoundRecFrameLayout extends FrameLayout {

    private Bitmap cornerMask;

    private Paint paint;

    /**
     * This is set once draw() runs; from then on dispatchDraw leaves the masking to draw().
     */
    private boolean inDraw;
    public RoundRecFrameLayout(Context context) {
        super(context);

        initView();
    }

    public RoundRecFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs ,
                ResourceIds.styleable.RoundRecFrameLayout, defStyleAttr, 0);

        if(arr.hasValue(ResourceIds.styleable.RoundRecFrameLayout_radius)) {
            // The attribute is read only when present; otherwise the 10dp field default stays.
            cornerRadius = arr.getDimension(ResourceIds.styleable.RoundRecFrameLayout_radius, DeprecatedUiUtils.dpToPx(10.0F));
        }

        arr.recycle();

        initView();
    }

    public RoundRecFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {

        paint = new Paint();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private float cornerRadius = DeprecatedUiUtils.dpToPx(10.0F);

    @Override
    public void draw(Canvas canvas) {
        inDraw = true;
        // The layer keeps DST_IN to what this view draws, so pixels behind the view are not
        // cleared at the corners.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);

        drawCornerMask(canvas);

        canvas.restoreToCount(count);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(inDraw) {
            super.dispatchDraw(canvas);
        }else {
            // This path runs when dispatchDraw is reached without draw() having run first, so the
            // layer and mask are applied here instead.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);

            drawCornerMask(canvas);

            canvas.restoreToCount(count);
        }

    }

    private void drawCornerMask(Canvas canvas){
        // The mask is built at the first draw's size and rebuilt whenever the view's size changes.
        if(cornerMask == null || cornerMask.getWidth() != getWidth() || cornerMask.getHeight() != getHeight()){
            createCornerMask();
        }

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(cornerMask, 0f, 0f, paint);
    }

    private Bitmap createCornerMask(){
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        cornerMask =  bitmap;
        // The radius is capped at half the shorter side, and the capped value is stored, so later
        // rebuilds start from it. For example, a 30px radius on a 40x40 view becomes 20px.
        cornerRadius = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) * 0.5f);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#ffffff"));

        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        canvasTemp.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return bitmap;
    }
}
