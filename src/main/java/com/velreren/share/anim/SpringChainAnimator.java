/*
 * Plays an entry animation on a container's children: each child is hidden, then after a 400 ms
 * delay it is pushed down and pulled back into place by a rebound spring chain, fading in as it
 * starts to move. start() builds the chain and posts the runnable that attaches one spring per
 * child; stop() cancels that runnable and detaches the listeners. The tuning values are static and
 * shared by every instance, and a settings dialog can edit them at runtime, so changes take effect
 * on the next start().
 */
package com.velreren.share.anim;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.velreren.share.ShareResource;
import com.velreren.share.log.ShareLog;
import com.velreren.share.utils.FloatUtils;

import java.util.List;

/**
 * 分享按钮的入场动画
 */
public class SpringChainAnimator {

    /**
     * Static, so edits from showSettingDialog reach all instances; start() reads the spring values
     * when it creates the chain, and the runnable reads heightRatio and fadeDuration when it runs.
     */
    private static double heightRatio = 0.4;    //起始位移占子视图高度的比例
    private static int stiffness = 120;
    private static int damping = 5;
    private static int controlStiffness = 100;
    private static int controlDamping = 10;
    private static long fadeDuration = 200;     //动画持续时间

    private ViewGroup container;
    /**
     * Recreated on each start(); null before the first call, which stop() checks for.
     */
    private SpringChain springChain;

    public SpringChainAnimator(ViewGroup container) {
        this.container = container;
    }

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty container gives no height to work from, so nothing is animated and the
            // children stay at alpha 0.
            if (container == null || container.getChildAt(0) == null) {
                return;
            }
            // The offset is a fraction of the first child's measured height and is used for every
            // child; for example, a 200 px child with ratio 0.4 gives 80 px. If that child has not
            // been measured yet, this is 0.
            final double beginH = container.getChildAt(0).getMeasuredHeight() * heightRatio;
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = container.getChildAt(i);
                springChain.addSpring(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        double px = spring.getCurrentValue();
                        // The fade starts once per view: start() left alpha at exactly 0, and once
                        // the spring has moved more than 5 px up (below 75 px in the 80 px
                        // example), alpha is bumped to 0.01 so later updates skip this branch
                        // while the fade runs to 1.
                        if (FloatUtils.isFloatEqual(view.getAlpha(), 0) && px < beginH - 5) {
                            view.setAlpha(0.01f);
                            view.animate().setDuration(fadeDuration).setInterpolator(new DecelerateInterpolator()).alpha(1f);
                        }
                        view.setTranslationY((float) px);
                    }
                });
            }

            // Springs are placed at the offset only after all listeners are attached, so every
            // child begins shifted down by beginH.
            List<Spring> springs = springChain.getAllSprings();
            for (int i = 0; i < springs.size(); i++) {
                springs.get(i).setCurrentValue(beginH);
            }
            // The first child's spring leads; moving its end value to 0 makes the chain pull each
            // following spring toward 0 in turn, which gives the staggered rise.
            springChain.setControlSpringIndex(0).getControlSpring().setEndValue(0);
        }
    };

    /**
     * Children are hidden before the delay so they do not show in their final spot before the
     * animation starts.
     */
    public void start() {
        springChain = SpringChain.create(stiffness, damping, controlStiffness, controlDamping);
        int childCount = container.getChildCount();     //执行动画前先隐藏所有子视图
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).setAlpha(0);
        }
        container.postDelayed(startRunnable, 400);
    }

    public void stop() {
        // Cancelling the pending runnable keeps springs from being added after stop; removing
        // listeners stops further translation updates and leaves the views where they are.
        container.removeCallbacks(startRunnable);
        if (springChain != null) {
            List<Spring> springs = springChain.getAllSprings();
            for (Spring s : springs) {
                s.removeAllListeners();
            }
        }
    }

    //点击后关闭dialog并打开动画参数设置界面
    public void bindDismissClick(final Activity activity, final Dialog dialog, View rlSharePanel) {
        // Only a TextView gets the handler, and any other view is left untouched; a click closes
        // the given dialog and opens the tuning dialog.
        if (rlSharePanel instanceof TextView) {
            TextView tv = (TextView) rlSharePanel;
            tv.setText("");
            tv.setTextColor(Color.RED);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showSettingDialog(activity);
                }
            });
        }
    }

    /**
     * Opens a dialog with six fields prefilled from the current static values, in this order:
     * ratio, stiffness, damping, control stiffness, control damping, fade duration.
     */
    public static void showSettingDialog(Activity mActivity) {
        final Dialog dialog = new Dialog(mActivity, ShareResource.Style.Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(ShareResource.Layout.phone_chainanim_setting, null);
        final EditText et__1 = (EditText) view.findViewById(ShareResource.Id.et__1);
        final EditText et__2 = (EditText) view.findViewById(ShareResource.Id.et__2);
        final EditText et__3 = (EditText) view.findViewById(ShareResource.Id.et__3);
        final EditText et__4 = (EditText) view.findViewById(ShareResource.Id.et__4);
        final EditText et__5 = (EditText) view.findViewById(ShareResource.Id.et__5);
        final EditText et__6 = (EditText) view.findViewById(ShareResource.Id.et__6);

        et__1.setText(String.valueOf(heightRatio));
        et__2.setText(String.valueOf(stiffness));
        et__3.setText(String.valueOf(damping));
        et__4.setText(String.valueOf(controlStiffness));
        et__5.setText(String.valueOf(controlDamping));
        et__6.setText(String.valueOf(fadeDuration));

        view.findViewById(ShareResource.Id.bt_chainanim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are assigned one by one, so if a later field fails to parse, the earlier
                // ones are already changed; on failure the dialog stays open.
                try {
                    heightRatio = Double.parseDouble(et__1.getText().toString());
                    stiffness = Integer.parseInt(et__2.getText().toString());
                    damping = Integer.parseInt(et__3.getText().toString());
                    controlStiffness = Integer.parseInt(et__4.getText().toString());
                    controlDamping = Integer.parseInt(et__5.getText().toString());
                    fadeDuration = Long.parseLong(et__6.getText().toString());
                    ShareLog.log("");
                    dialog.dismiss();
                } catch (Throwable t) {
                    ShareLog.log("");
                }
            }
        });
        view.findViewById(ShareResource.Id.bt_fuwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to fixed values that differ from the field initialisers (ratio 1 instead
                // of 0.4) and writes them to the statics at once, without closing the dialog.
                heightRatio = 1;
                stiffness = 55;
                damping = 6;
                controlStiffness = 85;
                controlDamping = 9;
                fadeDuration = 250;
                et__1.setText(String.valueOf(heightRatio));
                et__2.setText(String.valueOf(stiffness));
                et__3.setText(String.valueOf(damping));
                et__4.setText(String.valueOf(controlStiffness));
                et__5.setText(String.valueOf(controlDamping));
                et__6.setText(String.valueOf(fadeDuration));
            }
        });
        dialog.setTitle(null);
        dialog.setContentView(view);
        dialog.show();
    }
}
