/*
 * Draws the list's extra visuals: a divider under each row, a section label above each row that
 * begins a section, and a pinned label at the top. Section starts are position 1, which gets the
 * common-region string, position commonRegions.size(), and each later row whose pinyin first
 * letter differs from the row before. getItemOffsets leaves headerHeight of space above those same
 * rows for onDraw's labels. onDrawOver pins the label of the first visible row and pushes it up as
 * the next section reaches the top. All of this relies on the list holding the common rows first
 * and then rows sorted by pinyin.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

import org.velreren.android.video.ui.account.AccountRes;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Because this field is static, each new instance overwrites the text size that every instance
     * uses.
     */
    private static int sectionTextSize;
    private static int sectionTextColor = Color.parseColor("#999999");

    private List<Region> regions;
    private List<Region> commonRegions;
    private Drawable divider;
    private Paint paint;
    private float leftMargin;
    private Context context;
    private int baseHeight;

    /**
     * Equals 20dp plus the 14dp text size; at density 3 that is 60 + 42 = 102px.
     */
    private int headerHeight;

    private Rect textBounds;

    public SectionDecoration(Context context, List<Region> datas, List<Region> mCustomDatas,int drawable) {
        this.context = context;
        this.regions = datas;
        this.commonRegions = mCustomDatas;
        // Serves as the x of every label, and a quarter of it is added to the label's baseline.
        this.leftMargin = context.getResources().getDimension(AccountRes.Dimen.psdk_area_selected_margin_left);
        paint = new Paint();
        textBounds = new Rect();
        baseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()); //根据分辨率动态计算

        sectionTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        headerHeight = baseHeight + sectionTextSize;  //headerHeight = 基础高度 + 文字大小
        divider = context.getResources().getDrawable(drawable);

        paint.setTextSize(sectionTextSize);
        paint.setAntiAlias(true);
    }

    /**
     * 通过分组的判断，在分组的item项上方，画上分组的标题
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            //画分割线
            final int top = child.getBottom() + params.bottomMargin;
            // A divider of its intrinsic height is drawn under every attached child.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            //画分类
            final int position = params.getViewLayoutPosition();
            // Position 0 and any position past the end of the list get no label.
            if (regions != null && !regions.isEmpty() && position <= regions.size() - 1 && position >= 1) {
                if (0 < position) {
                    if (1 == position) {
                        drawSectionHeader(c, left, right, child, params, position);
                    } else if (position >= commonRegions.size() && (position == commonRegions.size() ||
                            regions.get(position).pinyin != null && !regions.get(position).pinyin.substring(0, 1).equals(regions.get(position - 1).pinyin.substring(0, 1)))) {
                        drawSectionHeader(c, left, right, child, params, position);
                    }
                }
            }
        }
    }

    /**
     * 画分组头部
     */
    private void drawSectionHeader(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        paint.setColor(sectionTextColor);

        String tag = regions.get(position).pinyin.substring(0, 1);
        if (1 == position) tag = context.getResources().getString(AccountRes.String.psdk_phone_register_common_region);
        paint.getTextBounds(tag, 0, tag.length(), textBounds);
        // The baseline comes from the child's top minus its top margin, plus a quarter of
        // leftMargin.
        c.drawText(tag, leftMargin, child.getTop() - params.topMargin + leftMargin / 4.0F, paint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //通过LayoutManger找到当前可见的第一个item的position
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // The first row, position 0, gets no pinned label.
        if (regions != null && !regions.isEmpty() && pos <= regions.size() - 1 && pos >= 1) { //第一个item不画
            boolean flag = false;
            String tag = regions.get(pos).pinyin.substring(0, 1);

            View child = parent.findViewHolderForLayoutPosition(pos).itemView;
            // When the next row begins a new letter section and the bottom of the first visible
            // row is above headerHeight, the canvas is shifted up by the difference. For example,
            // with a top of -50, a height of 120 and headerHeight 102, the shift is 70 - 102 =
            // -32, so the new section pushes the old label out.
            if (pos + 1 < regions.size() && pos >= commonRegions.size() && !tag.equals(regions.get(pos + 1).pinyin.substring(0, 1))) {
                if (child.getHeight() + child.getTop() < headerHeight) {
                    //保存画布当前的状态
                    c.save();
                    flag = true;
                    //通过平移画布，给Header腾出既定高度的画画空间
                    c.translate(0, child.getHeight() + child.getTop() - headerHeight);
                }
            }
            //画一个和背景一样颜色的矩形，把之前的内容覆盖掉。
            paint.setColor(Color.parseColor("#F2FFFFFF"));

            // A translucent white band, with alpha F2, is painted over the rows under the pinned
            // label.
            c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(),
                    parent.getPaddingTop() + headerHeight, paint);

            paint.setColor(sectionTextColor);
            // Rows that belong to the common part show the common-region string instead of a
            // letter.
            if (pos < commonRegions.size()) tag = context.getResources().getString(AccountRes.String.psdk_phone_register_common_region);
            paint.getTextBounds(tag, 0, tag.length(), textBounds);
            // The label baseline sits inside the band, lifted by half the band height less half
            // the text height, plus a quarter of leftMargin.
            c.drawText(tag, leftMargin,
                    parent.getPaddingTop() + headerHeight + leftMargin / 4.0F - (headerHeight / 2.0F - textBounds.height() / 2.0F), paint);
            if (flag) {
                //恢复画布到之前保存的状态
                c.restore();
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // This uses the same rule as onDraw, so every label drawn there lands in the space
        // reserved here.
        if (regions != null && !regions.isEmpty() && position <= regions.size() - 1 && position > 0) {
            if (1 == position) {
                outRect.set(0, headerHeight, 0, 0);

            } else if (position >= commonRegions.size() && (position == commonRegions.size() ||
                    regions.get(position).pinyin.substring(0, 1) != null && !regions.get(position).pinyin.substring(0, 1).equals(regions.get(position - 1).pinyin.substring(0, 1)))) {
                outRect.set(0, headerHeight, 0, 0);
            }
        }
    }
}
