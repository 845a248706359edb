/*
 * Robolectric tests, with native graphics, that build the library's custom widgets in a live
 * activity and check what they measure, draw, call back and animate to. Each test lays a widget
 * out through layOut or drawn, which measure at exact sizes and place the view at the origin.
 * Touches go through touch and drag. Callbacks append to the calls list, and later assertions read
 * that list in order. Animations finish by idling the main looper for a fixed time, since nothing
 * else drives them.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import org.velreren.basecore.imageloader.ImageLoaderFacade;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velreren.basecore.widget.cropview.CropImageView;
import org.velreren.basecore.widget.popup.PopupHelper;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;
import org.velreren.res.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ratio image views, crop view, wave, styled views, back popup, pull-to-refresh list, loading drawable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetDrawingTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity and an empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Assertions compare its toString, for example "[refresh]", so both the order and the count of
     * callbacks matter.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void ratioImageViewsDeriveOneSideFromTheOther() {
        // the drawee views need Fresco, set up as the app sets it up: once a process, and later
        // tests in this process load their images through it
        ImageLoaderFacade.initFresco(activity);
        KeepRatioImageView keepRatio = new KeepRatioImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "0.5").build());
        KeepHeightRatioImageView keepHeight = new KeepHeightRatioImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.wh_ratio, "2").build());

        keepRatio.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        keepHeight.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));

        // Width 200 given exactly, times ratio 0.5, gives height 100.
        assertEquals(100, keepRatio.getMeasuredHeight());
        // Height 50 given exactly, times wh_ratio 2, gives width 100.
        assertEquals(100, keepHeight.getMeasuredWidth());
    }

    @Test
    public void cropViewCutsTheBoxDraggedOnTheFittedImage() {
        CropImageView crop = new CropImageView(activity);
        crop.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        layOut(crop, 200, 200);
        // The crop box is the view's first child, and touches go straight to it rather than
        // through the crop view.
        View box = crop.getChildAt(0);

        // the image is fitted at half size, centred: its left edge is at x 0, from y 50 to 150
        touch(box, MotionEvent.ACTION_DOWN, 0, 100);
        touch(box, MotionEvent.ACTION_MOVE, 100, 100);
        touch(box, MotionEvent.ACTION_UP, 100, 100);

        Bitmap cut = crop.getCropImage();
        // The drag spans 100 view pixels across an image shown at half size, so the cut is 100 /
        // 0.5 = 200 image pixels wide and 200 high.
        assertEquals(200, cut.getWidth());
        assertEquals(200, cut.getHeight());

        // a second, upright picture, the view 40 px down in its parent: fitted at half size, x 50 to 150,
        // drawn, with the box over the view and the whole picture cut
        Bitmap upright = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        upright.eraseColor(Color.RED);
        crop.setImageBitmap(upright);
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(200, 200);
        below.topMargin = 40;
        parent.addView(crop, below);
        // Parent pixel (70, 70) is view point (70, 30), inside the fitted picture's x range 50 to
        // 150, so it shows the red fill.
        assertEquals(Color.RED, drawn(parent, 200, 240).getPixel(70, 70));
        // The box keeps top 0 inside the crop view despite the 40 px margin, so its position is
        // relative to the crop view, not the parent.
        assertEquals(0, box.getTop());
        // The picture is 400 high, so a cut of height 400 covers all of it.
        assertEquals(400, crop.getCropImage().getHeight());
    }

    @Test
    public void waveStaysWithinItsAmplitudeAroundTheMiddle() {
        WaveView wave = new WaveView(activity);
        layOut(wave, 200, 100);
        wave.setAmplitude(10);
        Bitmap bitmap = drawn(wave, 200, 100);

        int inBand = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // The bitmap starts fully transparent (0), so any non-zero pixel was painted by
                // the wave.
                if (bitmap.getPixel(x, y) != 0) {
                    // The allowed band is y 37 to 63, 13 pixels either side of the middle row 50
                    // of the 100-high view.
                    assertTrue("y=" + y, y >= 37 && y <= 63);
                    inBand++;
                }
            }
        }
        // More than 200 painted pixels, about one per column of the 200-wide view, shows the wave
        // was actually drawn.
        assertTrue(inBand > 200);
    }

    @Test
    public void backPopupShowsOverTheAnchorAndReportsItsClose() {
        View anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        PopupHelper popup = new PopupHelper(anchor);
        popup.setContentText("Back to the app");
        // A null logo is expected to hide the logo view, which is checked below as GONE.
        popup.setLogoDrawable(null);
        popup.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("close");
            }
        });

        popup.show();
        assertTrue(popup.isShowing());
        // The popup's content view is private and is read by reflection.
        View bar = (View) findPopupContent(popup);
        assertEquals("Back to the app", ((TextView) bar.findViewById(R.id.popup_content)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.popup_logo).getVisibility());
        // performClick runs the listener synchronously, so "close" is recorded before dismiss.
        bar.findViewById(R.id.popup_close).performClick();
        popup.dismiss();

        assertEquals("[close]", calls.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pullingTheListDownRefreshesItUntilComplete() {
        PtrSimpleRecyclerView list = new PtrSimpleRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // Three 40 px rows take up 120 of the list's 400 px.
                item.setLayoutParams(new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("device " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        layOut(list, 200, 400);

        // A downward drag of 290 px, from y 10 through 155 to 300.
        drag(list, 10, 300);
        assertEquals("[refresh]", calls.toString());
        assertTrue(list.getContentView().getTranslationY() > 0);

        list.refreshComplete();
        // One second of idling lets the posted return animation bring the content back to
        // translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, list.getContentView().getTranslationY(), 0f);

        list.setPullRefreshEnable(false);
        // The same drag with pull-refresh disabled must add nothing, so the list stays
        // "[refresh]".
        drag(list, 10, 300);
        assertEquals("[refresh]", calls.toString());
    }

    @Test
    public void loadingDrawableEndsInTheAskedStateAndTellsItsListener() {
        ProgressLoadingDrawable drawable = new ProgressLoadingDrawable();
        drawable.setStateListener(new ProgressLoadingDrawable.StateListener() {
            @Override
            public void onStateChanged(int state, int animateState, boolean changeToNext) {
                // Only end-of-animation reports are recorded, so the last entry is the final state
                // reached.
                if (animateState == ProgressLoadingDrawable.StateListener.ANIMATE_END) {
                    calls.add(state + ":" + changeToNext);
                }
            }
        });
        drawable.setBounds(0, 0, 120, 120);
        // The drawable reports running without any start call, right from construction.
        assertTrue(drawable.isRunning());

        drawable.setLoadingState(ProgressLoadingDrawable.LOAD_FAILED);
        // Five seconds of idling lets the failure animation run to its end before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(drawable.isRunning());
        assertEquals(ProgressLoadingDrawable.LOAD_FAILED + ":true", calls.get(calls.size() - 1));
    }

    @Test
    public void styledViewsDrawWhatTheirAttributesAsk() {
        TriangleView triangle = new TriangleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color, "#ffff0000")
                .addAttribute(R.attr.reverse, "true")
                .build());
        OuterFrameTextView framed = new OuterFrameTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outer_frame, "rect")
                .addAttribute(R.attr.out_frame_bg, "#ff0000ff")
                .build());

        Bitmap triangleBitmap = drawn(triangle, 40, 40);
        Bitmap framedBitmap = drawn(framed, 40, 20);

        // reversed: the wide side at the top, the point at the bottom middle
        assertEquals(0xffff0000, triangleBitmap.getPixel(20, 2));
        // Near the bottom-left corner, beside the point at the bottom middle, nothing is painted.
        assertEquals(0, triangleBitmap.getPixel(2, 37));
        // The centre of the text view shows the blue out_frame_bg of its rect frame.
        assertEquals(0xff0000ff, framedBitmap.getPixel(20, 10));
    }

    private static Object findPopupContent(PopupHelper popup) {
        try {
            java.lang.reflect.Field field = PopupHelper.class.getDeclaredField("contentView");
            field.setAccessible(true);
            return field.get(popup);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test, rather than handing back null.
            throw new AssertionError(e);
        }
    }

    /**
     * Lays the view out at width by height, then renders it into a new transparent ARGB bitmap of
     * that size.
     */
    private static Bitmap drawn(View view, int width, int height) {
        layOut(view, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The view is placed at (0, 0), so view and bitmap coordinates match.
        view.layout(0, 0, width, height);
    }

    private static void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, 50, fromY);
        // The midpoint move gives the view an intermediate position before the final one, as a
        // real drag would.
        touch(view, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, 50, toY);
        touch(view, MotionEvent.ACTION_UP, 50, toY);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so a view must not keep a reference to
        // it.
        event.recycle();
    }
}
