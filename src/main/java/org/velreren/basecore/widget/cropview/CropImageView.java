/*
 * Shows a bitmap scaled to fit and centered in this view, under a full-size CropHighLightView, and
 * cuts out the region the user framed. Setting a bitmap gives the overlay a crop box covering the
 * whole bitmap. On the next layout, fitImageToView builds the fit matrix once, maps the image
 * rectangle and that same crop box object into view coordinates, and passes the image rectangle to
 * the overlay as its bounds. onDraw draws the bitmap through the matrix. getCropImage maps the
 * overlay's current box back to bitmap pixels using the stored offset and scale.
 */
package org.velreren.basecore.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.velreren.android.corejar.log.CoreLog;

/**
 * 抠图ImageView
 */
public class CropImageView extends ViewGroup {
    private static final String TAG = "CropImageView";
    //绘制Matrix
    private Matrix drawMatrix;
    //缩放值
    private float scale = 1.0f;
    //源图
    private Bitmap bitmap;
    //源图原始区域
    private RectF imageRect;
    //截取的区域
    private RectF cropRect;
    //绘制画笔
    private Paint paint;
    //上下文
    private Context context;
    //选框HighLightView
    private CropHighLightView cropView;
    //是否在抠图
    private boolean cropping = false;
    //是否已适配视图
    private boolean fitted = false;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        drawMatrix = new Matrix();
        paint = new Paint();
        // A ViewGroup skips its own onDraw unless told otherwise; this one draws the bitmap.
        setWillNotDraw(false);
        cropView = new CropHighLightView(this.context);
        // -1 is MATCH_PARENT for both dimensions; onMeasure and onLayout size the overlay to cover
        // this view.
        addView(cropView, -1, -1);
    }

    /**
     * 设置bitmap
     * @param image bitmap
     */
    public void setImageBitmap(Bitmap image) {
        // A new bitmap gets a fresh imageRect and crop size, which the next layout fits into view
        // space.
        if (bitmap != image) {
            bitmap = image;
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The overlay gets a new rectangle object here, so until the next layout this view's
            // cropRect still refers to the old one.
            cropView.setCropSize(bitmap.getWidth(), bitmap.getHeight());
            fitted = false;
            requestLayout();
        }
    }

    /**
     * Converts the crop box from view space back to bitmap pixels by subtracting the image's drawn
     * top-left corner, dividing by scale and truncating to int. With scale 0.5 and the image's
     * left edge at 40, a box left of 140 maps to pixel 200. Before the first layout cropRect is
     * null, and the bitmap itself is returned.
     */
    public Bitmap getCropImage() {
        Bitmap resultImage;
        if (cropRect == null) {
            resultImage = bitmap;
        } else {
            cropping = true;
            int left = (int) ((cropRect.left - imageRect.left) / scale);
            int top = (int) ((cropRect.top - imageRect.top) / scale);
            int width = (int) (cropRect.width() / scale);
            int height = (int) (cropRect.height() / scale);
            // Sizes are floored at 1 because Bitmap.createBitmap rejects a zero width or height.
            resultImage = Bitmap.createBitmap(bitmap, left, top, width > 0 ? width : 1, height > 0 ? height : 1);
            cropping = false;
        }
        return resultImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The overlay gets the same specs, so it measures to this view's size.
        cropView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fitting runs before the child's layout so the child's crop and image rectangles are
        // already in view space.
        fitImageToView();
        cropView.layout(0, 0, cropView.getMeasuredWidth(), cropView.getMeasuredHeight());
    }

    /**
     * 处理缩放和平移
     */
    private void fitImageToView() {
        // fitted prevents a second run: mapRect changes imageRect and cropRect in place, so
        // mapping again would scale them twice.
        if(bitmap == null || fitted) {
            return;
        }
        int dwidth = bitmap.getWidth();
        int dheight = bitmap.getHeight();
        int vwidth = getWidth();
        int vheight = getHeight();
        float scaleW = vwidth * 1.0f / dwidth;
        float scaleH = vheight * 1.0f / dheight;
        // Taking the smaller ratio makes the whole bitmap fit, and it is then centered. Example: a
        // 2000x1000 bitmap in a 1080x1920 view gets 0.54, is drawn at 1080x540, and moves down
        // (1920 - 540) / 2 = 690.
        float scale = Math.min(scaleW, scaleH);
        float translateX = Math.max((vwidth - dwidth * scale) / 2, 0);
        float translateY = Math.max((vheight - dheight * scale) / 2, 0);
        CoreLog.debug(TAG, "viewWidth = ", vwidth, ",viewHeight = ", vheight, ",imageWidth = ", dwidth, ",imageHeight = ", dheight);
        drawMatrix.reset();
        //缩放和平移
        drawMatrix.postScale(scale, scale);
        // postTranslate after postScale applies the offset in view pixels, after scaling.
        drawMatrix.postTranslate(translateX, translateY);
        drawMatrix.mapRect(imageRect);
        fitted = true;
        if (cropView != null) {
            // This is the same object the overlay holds, so mapping it here also updates the box
            // the overlay draws and edits.
            cropRect = cropView.getCropRect();
            if (cropRect != null) {
                drawMatrix.mapRect(cropRect);
                cropView.setImageRect(imageRect);
            }
        }
        // The local scale shadows this field; getCropImage divides by the value stored here.
        this.scale = scale;
        CoreLog.debug(TAG, "scale = ", scale, ",deltaX = ", translateX, ",deltaY = ", translateY, "imageRect = ", cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled() && drawMatrix != null) {
            canvas.drawBitmap(bitmap, drawMatrix, paint);
            CoreLog.debug(TAG, "onDraw");
        }
    }

}
