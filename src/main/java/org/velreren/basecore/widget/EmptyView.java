/*
 * Placeholder for empty content: a centred Lottie image, a caption and an optional button, stacked
 * vertically. Every constructor builds the children in code through createLayout, adds them, and
 * finds them again by id. It then overrides their defaults with any XML attributes given. Callers
 * reach the children through the getters to change text, image or the button, and the image's top
 * margin can be set after construction.
 */
package org.velreren.basecore.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.resources.ResourceIds;
import org.velreren.android.corejar.log.CoreLog;

/**
 * 空布局显示。
 */
public class EmptyView extends RelativeLayout {

	/** 显示图片的控件 */
	private LottieAnimationView animationView;

	/** 显示文字的控件 */
	private TextView textView;

	/** 显示按钮的控件 */
	private Button button;

	public EmptyView(Context context) {
		super(context);
		applyAttributes(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EmptyView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(context, attrs);
	}

	/**
	 * Shared by every constructor, so the children exist and the fields are set before any getter
	 * or setImageMarginTop call. Attributes are applied only after the children are added, so they
	 * override the defaults chosen in createLayout.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		View view = createLayout(context);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, rlp);
		animationView = (LottieAnimationView)findViewById(ResourceIds.id.empty_image);
		// Called on every animation frame: if the image is hidden or gone while still playing, the
		// animation is cancelled, so invisible frames are not rendered.
		animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if(animationView.getVisibility() != View.VISIBLE && animationView.isAnimating()) {
					animationView.cancelAnimation();
				}
			}
		});
		textView = (TextView)findViewById(ResourceIds.id.empty_text);
		button = (Button)findViewById(ResourceIds.id.empty_btn);
		// With null attributes (the one-argument constructor) the createLayout defaults stay,
		// including the hidden button. Each value below is read only when hasValue confirms it, so
		// the default passed to each getter is never the one applied.
		if(attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.styleable.EmptyView);
			Drawable drawable;
			if(ta.hasValue(ResourceIds.styleable.EmptyView_imgSrc)) {
				drawable = ta.getDrawable(ResourceIds.styleable.EmptyView_imgSrc);
				animationView.setImageDrawable(drawable);
			}
			if(ta.hasValue(ResourceIds.styleable.EmptyView_imgMarginTop)) {
				// getDimensionPixelSize converts the dimension to pixels, so 10dp on a screen of
				// density 3.0 gives a 30px top margin.
				int marginTop = ta.getDimensionPixelSize(ResourceIds.styleable.EmptyView_imgMarginTop, 280);
				RelativeLayout.LayoutParams lp = (LayoutParams)animationView.getLayoutParams();
				if(lp != null) {
					lp.topMargin = marginTop;
					animationView.setLayoutParams(lp);
				}
			}
			// The loop, image-folder and auto-play attributes are read only when an animation file
			// is named; without one they are ignored.
			if(ta.hasValue(ResourceIds.styleable.EmptyView_lottieFileName)) {
				String file = ta.getString(ResourceIds.styleable.EmptyView_lottieFileName);
				animationView.setAnimation(file);
				if(ta.hasValue(ResourceIds.styleable.EmptyView_lottieImageAssetsFolder)) {
					String imageFolder = ta.getString(ResourceIds.styleable.EmptyView_lottieImageAssetsFolder);
					animationView.setImageAssetsFolder(imageFolder);
				}
				if(ta.hasValue(ResourceIds.styleable.EmptyView_lottieLoop)) {
					Boolean loop = ta.getBoolean(ResourceIds.styleable.EmptyView_lottieLoop, true);
					animationView.loop(loop);
				}
				if(ta.hasValue(ResourceIds.styleable.EmptyView_lottieAutoPlay)) {
					Boolean autoPlay = ta.getBoolean(ResourceIds.styleable.EmptyView_lottieAutoPlay, false);
					if (autoPlay) {
						animationView.playAnimation();
					}
				}
			}
			CharSequence text;
			if(ta.hasValue(ResourceIds.styleable.EmptyView_text)) {
				text = ta.getText(ResourceIds.styleable.EmptyView_text);
				textView.setText(text);
			}
			int color;
			if(ta.hasValue(ResourceIds.styleable.EmptyView_textColor)) {
				color = ta.getColor(ResourceIds.styleable.EmptyView_textColor, Color.parseColor("#8b8b8b"));
				textView.setTextColor(color);
			}
			boolean showBtn = false;
			if(ta.hasValue(ResourceIds.styleable.EmptyView_showBtn)) {
				showBtn = ta.getBoolean(ResourceIds.styleable.EmptyView_showBtn, false);
			}
			// The button is shown only when showBtn is explicitly true; in every other case it is
			// GONE, matching its default from createLayout.
			button.setVisibility(showBtn ? VISIBLE : GONE);
			if(ta.hasValue(ResourceIds.styleable.EmptyView_btnBackground)) {
				drawable = ta.getDrawable(ResourceIds.styleable.EmptyView_btnBackground);
				// API 16 added setBackground; older devices fall back to setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= 16) {
					button.setBackground(drawable);
				} else {
					button.setBackgroundDrawable(drawable);
				}
			}
			if(ta.hasValue(ResourceIds.styleable.EmptyView_btnText)) {
				text = ta.getText(ResourceIds.styleable.EmptyView_btnText);
				button.setText(text);
			}
			if(ta.hasValue(ResourceIds.styleable.EmptyView_btnTextColor)) {
				color = ta.getColor(ResourceIds.styleable.EmptyView_btnTextColor, Color.parseColor("#0FD651"));
				button.setTextColor(color);
			}
			// Returns the TypedArray to the framework pool; no attribute may be read from ta after
			// this.
			ta.recycle();
		}
	}

	/**
	 * Builds the same view tree an XML layout would: a RelativeLayout holding the image, the
	 * caption below it and the button below the caption, linked by the same ids that
	 * applyAttributes looks up. The BELOW rules depend on these ids, so changing one means
	 * changing both places. The button starts GONE.
	 */
	private View createLayout(Context ctx) {
        if (CoreLog.isDebug()) {
			CoreLog.debug("X2C",
					String.format("===> use X2C inflate layout : R.layout.empty_view_page"));
        }
        Resources resources = ctx.getResources();
        RelativeLayout layout = new RelativeLayout(ctx);
        layout.setId(ResourceIds.id.empty_page_container);

        SafeLottieView imageView = new SafeLottieView(ctx);
        // The image is a 180dp square; dp converts to pixels by display density and the cast
        // truncates, so density 2.0 gives 360px per side.
        LayoutParams lp_img = new LayoutParams((int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 180, resources.getDisplayMetrics()),
				(int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 180, resources.getDisplayMetrics()));
        imageView.setId(ResourceIds.id.empty_image);
        // For RelativeLayout a rule value of -1 is RelativeLayout.TRUE, which turns the centring
        // on.
        lp_img.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp_img.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				7, resources.getDisplayMetrics());
        imageView.setLayoutParams(lp_img);
        layout.addView(imageView);

        TextView textView = new TextView(ctx);
        LayoutParams lp_text = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        textView.setId(ResourceIds.id.empty_text);
        lp_text.addRule(RelativeLayout.BELOW, ResourceIds.id.empty_image);
        lp_text.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        textView.setGravity(Gravity.CENTER);
        textView.setText(ResourceIds.string.empty_nothing);
        textView.setTextColor(Color.parseColor("#666666"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(lp_text);
        layout.addView(textView);

        Button button = new Button(ctx);
        LayoutParams lp_btn = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        button.setId(ResourceIds.id.empty_btn);
        lp_btn.addRule(RelativeLayout.BELOW, ResourceIds.id.empty_text);
        lp_btn.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp_btn.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, resources.getDisplayMetrics());
        button.setText(ResourceIds.string.empty_login);
        button.setTextColor(Color.parseColor("#0FD651"));
        button.setVisibility(View.GONE);
        button.setLayoutParams(lp_btn);
        layout.addView(button);

        return layout;
	}

	/**
	 * 设置按钮点击事件监听器。
	 */
	private void setOnButtonClickListener(OnClickListener l) {
		// Guards against use before applyAttributes has looked the button up.
		if(button == null) {
			throw new IllegalStateException("empty button is not initial");
		}
		button.setOnClickListener(l);
	}

	/**
	 * 获取显示图片的控件。
	 * @return ImageView
	 */
	public ImageView getImageView() {
		// Returns the Lottie view itself, which is usable as an ImageView because
		// LottieAnimationView extends it.
		return animationView;
	}

	public LottieAnimationView getLottieView() {
		return animationView;
	}

	/**
	 * 获取显示文字的控件。
	 * @return TextView
	 */
	public TextView getTextView() {
		return textView;
	}

	/**
	 * 获取显示按钮的控件。
	 * @return Button
	 */
	public Button getButton() {
		return button;
	}

	/**
	 * Changes the image's top margin after construction in the same way as the imgMarginTop
	 * attribute; the value is in pixels, not dp.
	 */
	public void setImageMarginTop(int marginTop) {
		if (null != animationView) {
			RelativeLayout.LayoutParams lp = (LayoutParams) animationView.getLayoutParams();
			if(lp != null) {
				lp.topMargin = marginTop;
				animationView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Each constructor only forwards to LottieAnimationView; it is the class createLayout uses for
	 * the image.
	 */
	public static class SafeLottieView extends LottieAnimationView {

		public SafeLottieView(Context context) {
			super(context);
		}

		public SafeLottieView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SafeLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}
	}
}
