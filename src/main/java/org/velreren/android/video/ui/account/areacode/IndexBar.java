/*
 * Draws a vertical strip of index letters, spread evenly over the band between topMargin and the
 * bottom margin of the same size. A touch maps its y to a letter slot, highlights that letter and
 * reports it to the listener. The listener set at construction shows the letter in the hint view
 * and scrolls the layout manager to the first fetched row whose pinyin starts with it. setData
 * shares the activity's lists, and itemHeight is recomputed on a size change or on setData.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边索引
 */
public class IndexBar extends View {

    /**
     * Common rows sit at the front of this list, and findPositionForTag searches only the rows
     * after them.
     */
    private List<Region> sourceDatas;//源数据
    private List<Region> commonDatas;//自定义数据
    /**
     * A value of -1 means no letter is highlighted; onDraw paints the highlighted letter green.
     */
    private int pressedIndex = -1;//默认没有选中
    /**
     * topMargin is kept empty both above and below the letters. It is 150dp by default and 80dp
     * after setLiteStyle(true).
     */
    private int width, height, topMargin;  //当前控件的宽高与上边距
    private Paint paint;//画笔
    private org.velreren.android.video.ui.account.areacode.IndexBar.OnIndexPressedListener onIndexPressedListener;//接口监听
    private LinearLayoutManager layoutManager; //数据列表的LayoutManger，主要用于滚动

    /**
     * The height in pixels of one letter slot. It stays 0 until computeItemHeight runs.
     */
    private int itemHeight;//平均高度

    private List<String> indexLetters;//索引字母表
    Rect textBounds = new Rect();//字母的范围，主要是为了取高度与宽度
    private TextView pressedHintView;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // 12dp is converted to pixels with the current density, so at density 3 the text size is
        // 36px.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        indexLetters = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#999999"));

        // Installed at construction; calling setmOnIndexPressedListener replaces it, along with
        // its hint and scrolling.
        setmOnIndexPressedListener(new OnIndexPressedListener() {
            @Override
            public void onIndexPressed(int index, String text) {
                if (pressedHintView != null) {
                    pressedHintView.setVisibility(View.VISIBLE);
                    pressedHintView.setText(text);
                }

                if (layoutManager != null) {
                    // pos is -1 when no fetched row starts with the letter. The check against
                    // commonDatas.size() skips that case and only scrolls into the fetched rows.
                    // Reaching this line requires setData to have been called, since commonDatas
                    // is read here.
                    int pos = findPositionForTag(text);
                    if (pos >= commonDatas.size()) {
                        // An offset of 0 puts the target row at the top of the list.
                        layoutManager.scrollToPositionWithOffset(pos, 0);//滚动到选中位置
                    }
                }
            }

            @Override
            public void onPressReleased() {
                if (pressedHintView != null) {
                    pressedHintView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidth = 0, measureHeight = 0;


        // Finds the widest and the tallest bounds among the letters.
        for (int i = 0; i < indexLetters.size(); i++) {
            String index = indexLetters.get(i);
            paint.getTextBounds(index, 0, index.length(), textBounds);
            measureWidth = Math.max(textBounds.width(), measureWidth);
            measureHeight = Math.max(textBounds.height(), measureHeight);
        }
        // The measured height is the tallest letter times the number of letters, plus the padding
        // and the top margin that computeItemHeight takes off twice; in other measure modes this
        // raw value is used as is.
        measureHeight = measureHeight * indexLetters.size() + getPaddingTop() + getPaddingBottom() + topMargin * 2;

        // In UNSPECIFIED mode the width of the widest letter is used as is.
        switch (wMode) {
            case MeasureSpec.AT_MOST: {
                measureWidth = Math.min(measureWidth, wSize);
                break;
            }
            case MeasureSpec.EXACTLY: {
                measureWidth = wSize;
                break;
            }
        }

        //根据不同的情况设置控件的高度。
        switch (hMode) {
            //最大值模式,当控件的layout_height属性为wrap_content时的默认值
            case MeasureSpec.AT_MOST: {
                measureHeight = Math.min(measureHeight, hSize);
                break;
            }
            //精确值模式，当控件的layout_height属性为具体的值或者match_parent时采用精确值
            case MeasureSpec.EXACTLY: {
                measureHeight = hSize;
                break;
            }
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //让每个索引项居中
        final int t = getPaddingTop() + topMargin;
        for (int i = 0; i < indexLetters.size(); i++) {
            final String index = indexLetters.get(i);
            if (pressedIndex == i) {
                paint.setColor(Color.parseColor("#0bbe06"));
            } else {
                paint.setColor(Color.parseColor("#999999"));
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // FontMetrics top is negative and bottom is positive, so this centres the glyph box in
            // its slot. For example, itemHeight 40, top -30 and bottom 8 give (40 - 8 + 30) / 2 =
            // 31.
            float baseline = (itemHeight - fontMetrics.bottom -fontMetrics.top) / 2;
            // x centres the letter on the view width, and y is the start of the slot plus the
            // baseline.
            canvas.drawText(index, width / 2.0F - paint.measureText(index)/2, itemHeight * i + t + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                final float y = event.getY();//当前在控件上的纵坐标
                // Converts the touch y into a slot index. For example, with padding 0, topMargin
                // 160 and itemHeight 40, y = 250 gives 90 / 40 = 2.25, truncated to 2. Touches
                // above the band clamp to 0 and touches below it clamp to the last letter.
                int pressI = (int) ((y - getPaddingTop() - topMargin) / itemHeight);
                if (pressI < 0) {
                    pressI = 0;
                } else if (pressI >= indexLetters.size()) {
                    pressI = indexLetters.size() - 1;
                }
                pressedIndex = pressI;

                invalidate();

                // With no letters, the clamp leaves pressI at -1, so this range check skips the
                // call.
                if (onIndexPressedListener != null && pressI > -1 && pressI < indexLetters.size()) {
                    onIndexPressedListener.onIndexPressed(pressI, indexLetters.get(pressI));
                }
                break;
            }

            // Up, cancel and every other action clear the highlight and report the release.
            default: {
                pressedIndex = -1;
                invalidate();

                if (onIndexPressedListener != null) {
                    onIndexPressedListener.onPressReleased();
                }
                break;
            }
        }
        // Returning true keeps the following move and up events of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Skipped when there are no letters, since computeItemHeight divides by their count.
        if (indexLetters != null && !indexLetters.isEmpty()) {
            computeItemHeight();
        }
    }

    /********* getter *******/
    public OnIndexPressedListener getmOnIndexPressedListener() {
        return onIndexPressedListener;
    }

    /********* setter *******/
    public void setmOnIndexPressedListener(OnIndexPressedListener mOnIndexPressedListener) {
        this.onIndexPressedListener = mOnIndexPressedListener;
    }

    /********** 索引的接口 *********/
    public interface OnIndexPressedListener {
        void onIndexPressed(int index, String text);

        void onPressReleased();
    }

    /********** 链式调用 **************/

    public IndexBar setLiteStyle(boolean isLite){
        if (isLite){
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        }
        return this;
    }

    public IndexBar setPressedHintView(TextView mPressedShowTextView) {
        this.pressedHintView = mPressedShowTextView;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager mLayoutManager) {
        this.layoutManager = mLayoutManager;
        return this;
    }

    /**
     * The three lists are stored as references, so later changes the activity makes to them show
     * up here. itemHeight is recomputed and a new layout pass is requested.
     */
    public IndexBar setData(List<Region> mSourceDatas, List<Region> mCustomDatas, List<String> mIndexDatas) {
        this.sourceDatas = mSourceDatas;
        this.commonDatas = mCustomDatas;
        this.indexLetters = mIndexDatas;
        refreshIndex();
        requestLayout();
        return this;
    }

    private void refreshIndex() {
        //先检验是否有数据
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return;
        }
        // 没有索引字母时不计算高度
        if (indexLetters == null || indexLetters.isEmpty()) {
            return;
        }
        computeItemHeight();
    }

    private void computeItemHeight() {
        // Both margins and both paddings come off the height before it is divided. For example,
        // height 1000, padding 0, topMargin 160 and 17 letters give 680 / 17 = 40.
        itemHeight = (height - getPaddingTop() - getPaddingBottom() - topMargin*2) / indexLetters.size();
    }

    //根据字母查找相对应的位置
    private int findPositionForTag(String tag) {
        int position = -1;
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return position;
        }
        if (!TextUtils.isEmpty(tag)) {
            // The search starts after the common rows, so a letter jumps to the first matching
            // fetched row even when a common region shares that letter.
            for (int i = commonDatas.size(); i < sourceDatas.size(); i++) {
                if (tag.equals(sourceDatas.get(i).pinyin.substring(0, 1))) {
                    return i;
                }
            }
        }
        return position;
    }
}
