/*
 * Recolors this text view from the passport UI config by matching its current text color against a
 * fixed set of default colors and swapping in the configured color for the match. applyTheme is
 * the entry point, and ThemeHelper calls it through ThemeAware while walking a view tree. A config
 * value that is not a valid color string makes Color.parseColor throw.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.StringUtils;
import org.velreren.android.video.ui.account.AccountRes;

public class PTextView extends TextView implements ThemeAware {
	public PTextView(Context context) {
		super(context);
	}
	public PTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void applyTheme(){
		int currentTextColor = this.getCurrentTextColor();
		String textColorLevel1 = PassportManager.getUiConfig().getTextColorLevel1();
		String textColorLevel2 = PassportManager.getUiConfig().getTextColorLevel2();
		String textColorLevel3 = PassportManager.getUiConfig().getTextColorLevel3();
		String textColorPrimary = PassportManager.getUiConfig().getTextColorPrimary();
		String textColorWarning = PassportManager.getUiConfig().getTextColorWarning();
		String textColorBtnLight = PassportManager.getUiConfig().getButtonTextColorLight();
		String textColorBtnDark = PassportManager.getUiConfig().getButtonTextColorDark();

		// The branches are checked in order and at most one runs. Matching is on the exact opaque
		// ARGB value, so a color such as #80333333 or #343434 is left unchanged.
		if(!StringUtils.isEmpty(textColorLevel1) && currentTextColor == Color.parseColor("#333333")){
			setTextColor(Color.parseColor(textColorLevel1));
		}
		else if(!StringUtils.isEmpty(textColorLevel2) && currentTextColor == Color.parseColor("#666666")){
			setTextColor(Color.parseColor(textColorLevel2));
		}
		else if(!StringUtils.isEmpty(textColorLevel3) && currentTextColor == Color.parseColor("#999999")){
			setTextColor(Color.parseColor(textColorLevel3));
		}
		else if(!StringUtils.isEmpty(textColorPrimary) && currentTextColor == Color.parseColor("#0bbe06")){
			setTextColor(Color.parseColor(textColorPrimary));
		}
		else if(!StringUtils.isEmpty(textColorWarning) && currentTextColor == Color.parseColor("#e32024")){
			setTextColor(Color.parseColor(textColorWarning));
		}
		else if(!StringUtils.isEmpty(textColorBtnLight) && currentTextColor == Color.parseColor("#ffffff") &&
				getId() != AccountRes.Id.phoneTitle){
			// White text is left alone on the phone title view, because the title color step below
			// handles that view.
			setTextColor(Color.parseColor(textColorBtnLight));
		}
		else if(!StringUtils.isEmpty(textColorBtnDark) && currentTextColor == Color.parseColor("#23d41e")){
			setTextColor(Color.parseColor(textColorBtnDark));
		}

		//手机账户标题
		textColorLevel1 = PassportManager.getUiConfig().getTitleTextColor();
		// This runs after the chain, so for the phone title it replaces whatever the chain set.
		// textColorLevel1 is reused here to hold the title color.
		if(!StringUtils.isEmpty(textColorLevel1) && getId() == AccountRes.Id.phoneTitle){
			setTextColor(Color.parseColor(textColorLevel1));
		}
	}
}
