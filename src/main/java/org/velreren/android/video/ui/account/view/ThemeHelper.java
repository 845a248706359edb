/*
 * Static helpers that apply passport UI config colors to views and fade in a logo. Both theme
 * entry points walk the tree depth-first and call applyTheme on every ThemeAware view, children
 * before their parent. animationStage is shared static state: callers reset and advance it, and
 * animateLogoIn acts only when it equals 1.
 */
package org.velreren.android.video.ui.account.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.StringUtils;

public class ThemeHelper {
	/**
	 * For example, after resetAnimationStage and one advanceAnimationStage, the value is 1 and the
	 * logo fades. After a second advance it does not.
	 */
	private static int animationStage = 0;

	public static void applyThemeToActivity(Activity mActivity) {
		View decorView = mActivity.getWindow().getDecorView();
		applyThemeRecursive(decorView);

	}

	public static void applyTheme(View itemView) {
		applyThemeRecursive(itemView);
	}

	private static void applyThemeRecursive(View view){

		if(view instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)view;
			for(int i = 0; i < vg.getChildCount(); i++){
				View childAt = vg.getChildAt(i);
				applyThemeRecursive(childAt);
			}
		}
		if(view instanceof ThemeAware){
			ThemeAware iv = (ThemeAware)view;
			iv.applyTheme();
		}
	}

	public static void animateLogoIn(final View logo) {
		if (animationStage == 1) {
			// Alpha drops to zero at once, then after 333 ms fades to full over 300 ms. At any
			// other stage the logo is untouched.
			logo.setAlpha(0);
			logo.postDelayed(new Runnable() {
				@Override
				public void run() {
					logo.animate().setDuration(300).alpha(1);
				}
			}, 333);
		}
	}

	public static void resetAnimationStage(){
		animationStage = 0;
	}

	public static void advanceAnimationStage(){
		animationStage ++;
	}

	public static void applyBackgroundColor(ViewGroup viewGroup) {
		Drawable background = viewGroup.getBackground();
		String pageBackgroudColor = PassportManager.getUiConfig().getPageBackgroundColor();
		String topbarBackgroudColor = PassportManager.getUiConfig().getTopbarBackgroundColor();
		// Only a plain ColorDrawable background is recolored. White becomes the page color, and
		// #191919, opaque or with F2 alpha, becomes the top bar color. An empty config value
		// leaves the background as it is.
		if (background instanceof ColorDrawable) {
			ColorDrawable cd = (ColorDrawable) background;
			int color = cd.getColor();
			if(color == Color.WHITE)
			{
				if (!StringUtils.isEmpty(pageBackgroudColor)) {
					viewGroup.setBackgroundColor(Color.parseColor(pageBackgroudColor));
				}
			} else if(color == Color.parseColor("#F2191919") || color == Color.parseColor("#191919")){
				if (!StringUtils.isEmpty(topbarBackgroudColor)) {
					viewGroup.setBackgroundColor(Color.parseColor(topbarBackgroudColor));
				}
			}
		}
	}

}
