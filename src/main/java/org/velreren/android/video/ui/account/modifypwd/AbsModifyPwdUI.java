/*
 * Drives the three-bar password-strength meter and its tip text for password-change pages, and
 * checks a candidate password against three rules in a fixed order. A subclass must call initViews
 * once rootView is set, before showStrength or updateStrength, because both write to the views
 * that initViews looks up. validatePassword returns the message for the first rule that fails and
 * sends a pingback for it, or returns null when every rule passes.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.register.RegisterHelper;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;

public abstract class AbsModifyPwdUI extends AccountBaseUIPage{
	protected TextView strengthTips;
	protected View strengthBar1;
	protected View strengthBar2;
	protected View strengthBar3;
	
	/**
	 * Looks up the tip text and the three bars inside rootView, so rootView must already be
	 * assigned or the lookup throws a NullPointerException.
	 */
	public void initViews() {
		strengthTips = (TextView) rootView.findViewById(AccountRes.Id.tv_strength_tips);
		strengthBar1 = rootView.findViewById(AccountRes.Id.view1);
		strengthBar2 = rootView.findViewById(AccountRes.Id.view2);
		strengthBar3 = rootView.findViewById(AccountRes.Id.view3);
	}
	
	/**
	 * Shortcut that always refreshes the tip text along with the bars.
	 */
	protected void showStrength(int strength) {
		updateStrength(strength, true);
	}
	
	/**
	 * 密码处理
	 * @param s 密码字符串
	 * @return 错误信息
	 */
	protected String validatePassword(String s) {
		// Stays null only when all three checks pass, so callers treat a null result as a valid
		// password.
		String errorNotification = null;
		// The checks return at the first failure, so a password with invalid characters that is
		// also too short gets only the invalid-character message and pingback.
		boolean inValidCharacters = !RegisterHelper.isValidCharacters(s);
		if (inValidCharacters) {
			errorNotification = activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_invalid);
			Pingback2.sendPageWithSeat("psprt_mimabaohanwuxiaozifu", getRpage());
			return errorNotification;
		}
		// 8 and 20 are passed to the helper as the length bounds, which is stricter than the
		// submit-button gate in subclasses, so such input can still reach this check.
		boolean isValidLength = RegisterHelper.isValidLength(8, 20, s);
		if (!isValidLength) {
			errorNotification = activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_too_short);
			Pingback2.sendPageWithSeat("psprt_mimachangduyingweibadaoershigezifu", getRpage());
			return errorNotification;
		}
		boolean hasVariety = RegisterHelper.hasMultipleCharTypes(s);
		if (!hasVariety) {
			errorNotification = activity.getString(AccountRes.String.psdk_phone_my_account_reg_phone_pwd_hint);
			Pingback2.sendPageWithSeat("psprt_mimayingweizimushuzizifuzhongdeliangzhong", getRpage());
			return errorNotification;
		}
		
		return errorNotification;
	}
	
	/**
	 * 更新密码强度显示
	 * @param strength 密码强度级别（0~3）
	 * @param changeTips 是否同时更新提示文字
	 */
	protected void updateStrength(int strength, boolean changeTips) {
		// Bars fill from left to right: strength n gives the first n bars the normal drawable and
		// the rest the base drawable, so strength 2 fills bars 1 and 2 and leaves bar 3 empty. A
		// value outside 0 to 3 matches no case and leaves the bars and the tip unchanged.
		switch (strength) {
		case 0:
			strengthBar1.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			strengthBar2.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			strengthBar3.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			if (changeTips) {
				strengthTips.setText(AccountRes.String.psdk_phone_my_account_strenth0);
			}
			break;
		case 1:	// weak
			strengthBar1.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			strengthBar2.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			strengthBar3.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			if (changeTips) {
				strengthTips.setText(AccountRes.String.psdk_phone_my_account_strenth1);
			}
			break;
		case 2:
			strengthBar1.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			strengthBar2.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			strengthBar3.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength);
			if (changeTips) {
				strengthTips.setText(AccountRes.String.psdk_phone_my_account_strenth2);
			}
			break;
		case 3: // strong
			strengthBar1.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			strengthBar2.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			strengthBar3.setBackgroundResource(AccountRes.Drawable.psdk_shape_pwd_strength_normal);
			if (changeTips) {
				strengthTips.setText(AccountRes.String.psdk_phone_my_account_strenth3);
			}
			break;
		}
	}
}
