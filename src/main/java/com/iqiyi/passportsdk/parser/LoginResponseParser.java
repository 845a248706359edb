/*
 * Parses a login-style JSON response into a UserInfo.LoginResponse, with the action chosen at
 * construction steering one branch. parseLoginResponse attaches four empty VIP holders and fills
 * top-level fields from data for any code. Only on code "A00000" does it read profile, guid
 * binding texts, cookie and the four VIP blocks, taken from data.login_userinfo for
 * ACTION_VERIFY_NEWDEVICE. As a side effect, the update_items flags are written to shared
 * preferences. Any exception thrown while parsing makes the whole result null.
 */
package com.iqiyi.passportsdk.parser;

import android.content.Context;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;
import org.velreren.basecore.utils.PreferenceUtils;

/**
 * 解析登陆返回的数据
 */
public class LoginResponseParser extends JsonResponseParser{
	
	/**
	 * Values passed to the constructor; only ACTION_VERIFY_NEWDEVICE changes how parsing runs, and
	 * the other three take the same path.
	 */
	public static final int ACTION_LOGIN = 0;//登陆
	public static final int ACTION_VERIFY_NEWDEVICE = 1;//验证新设备，登陆成功后要从data返回的login_userinfo中获取当前用户的数据
	public static final int ACTION_VERIFICATION_PHONE = 2;//非完整登录
	public static final int ACTION_OPT_LOGIN = 3;//免密登陆
	
	/**
	 * Set once in the constructor and read only inside the success branch of parseLoginResponse.
	 */
	private int action;//解析的数据中返回的类型
	
	public LoginResponseParser(int action) {
		this.action = action;
	}
	
	@Override
	public Object parse(JSONObject jsonObject) {
		return parseLoginResponse(jsonObject);
	}

	/**
	 * 解析出错时返回null
	 */
	public UserInfo.LoginResponse parseLoginResponse(JSONObject user) {
		// Starting from null lets both the catch block and the missing login_userinfo case hand
		// callers null.
		UserInfo.LoginResponse loginResponse = null;
		try {
			loginResponse = new UserInfo.LoginResponse();
			//response
			String code = readString(user, "code");
			// data may be absent; then only code and msg are filled, and the four VIP holders stay
			// attached but empty with no code set.
			JSONObject data = readObject(user, "data");
			loginResponse.msg = optString(user, "msg", "");
			loginResponse.code = code;
			//vip
			UserInfo.Vip vip = new UserInfo.Vip();
			UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
			UserInfo.FunVip funVip = new UserInfo.FunVip();
			UserInfo.SportVip sportVip = new UserInfo.SportVip();
			loginResponse.vip = vip;
			loginResponse.tennisVip = tennisVip;
			loginResponse.funVip = funVip;
			loginResponse.sportVip = sportVip;
			if (data != null) {
				//data
				loginResponse.token = optString(data, "token", "");
				// These top-level fields are read for any code, so error responses still carry
				// token, needcode and similar hints; on "A00000" phone and areaCode are
				// overwritten from userinfo below.
				loginResponse.phone = optString(data, "phone", "");
				loginResponse.areaCode = optString(data, "area_code", "");
				loginResponse.guideToBindPhone = optBoolean(data, "guide_to_bind_phone", false);
				loginResponse.needUpMsg = optBoolean(data, "need_up_msg", false);
				loginResponse.recommendQrcode = optBoolean(data, "recommend_qrcode", false);//是否推荐使用二维码登录
				loginResponse.masterDevice = optString(data, "master_device", "");
				// needcode falls back to 0 when absent, while imgtype uses readInt with no
				// explicit default.
				loginResponse.needCode = optInt(data, "needcode", 0);
				loginResponse.imgType = readInt(data, "imgtype"); //是否为新图形验证码
				
				// Everything below runs only for the success code; other codes keep just the
				// data-level fields read above.
				if ("A00000".equals(code)) {
					if (action == LoginResponseParser.ACTION_VERIFY_NEWDEVICE) {
						//验证新设备时，用户的数据是data中login_userinfo返回的
						data = readObject(data, "login_userinfo");
						if(data == null) {
							return null;
						}
					}
					//qiyi vip
					JSONObject qiyi_vip_info = readObject(data, "qiyi_vip_info");
					//tennis vip
					JSONObject qiyi_tennis_vip = readObject(data, "qiyi_tennis_vip");
					//fun vip
					JSONObject qiyi_fun_vip = readObject(data, "fun_vip");
					//sport vip
					JSONObject qiyi_sport_vip = readObject(data, "sport_vip");
					//userinfo
					JSONObject userinfo = readObject(data, "userinfo");
					//guid bind device
					JSONObject guid = readObject(data, "guid");
					// update_items is optional; when present it drives preference writes rather
					// than fields of the response.
					JSONObject update_items = readObject(data, "update_items");
					
					// Binding guidance texts are copied only when a guid object is present;
					// otherwise these fields keep their defaults.
					if(guid!=null){			
						loginResponse.privilegeContent = readString(guid,"privilege_content");
						loginResponse.chooseContent = readString(guid,"choose_content");
						loginResponse.acceptNotice = readString(guid,"accept_notice");
						loginResponse.bindType = readString(guid,"bind_type");
					}
					loginResponse.insecureAccount = readInt(data, "insecure_account"); 
					//cookie
					loginResponse.authcookie = readString(data, "authcookie");
					
					loginResponse.setUserId(readString(userinfo, "uid"));
					loginResponse.nickname = readString(userinfo, "nickname");
					loginResponse.phone = readString(userinfo, "phone");
					loginResponse.areaCode = readString(userinfo, "area_code");
					loginResponse.email = readString(userinfo, "email");
					loginResponse.icon = readString(userinfo, "icon");
					loginResponse.accountType = readString(userinfo, "accountType");
					loginResponse.email = readString(userinfo, "email");
					loginResponse.edu = readString(userinfo, "edu");
					loginResponse.birthday = readString(userinfo, "birthday");
					loginResponse.selfIntro = readString(userinfo, "self_intro");
					loginResponse.gender = readString(userinfo, "gender");
					loginResponse.province = readString(userinfo, "province");
					loginResponse.city = readString(userinfo, "city");
					loginResponse.realName = readString(userinfo, "real_name");
					loginResponse.work = readString(userinfo, "work");
					loginResponse.activated = readString(userinfo, "activated"); //是否激活
					//qiyi vip
					vip.code = code;
					//tennis vip
					tennisVip.code = code;
					//fun vip
					funVip.code = code;
					//sport vip
					sportVip.code = code;
					// One deadline variable serves all four VIP blocks; each block reassigns it
					// before reading, so no value carries over from an earlier block.
					JSONObject deadline;
					// Each VIP block is filled only if its object exists, but the codes were
					// already set to the response code, so a holder can carry "A00000" with every
					// other field unset.
					if (qiyi_vip_info != null) {
						vip.level = readString(qiyi_vip_info, "level");
						vip.status = readString(qiyi_vip_info, "status");
						vip.payType = readString(qiyi_vip_info, "payType");
						// payType is read first, and the snake_case pay_type key is used only when
						// that comes back empty; for example {"pay_type":"1"} yields payType "1".
						if(com.iqiyi.passportsdk.utils.StringUtils.isEmpty(vip.payType)){
							vip.payType = readString(qiyi_vip_info, "pay_type");
						}
						vip.name = optString(qiyi_vip_info, "name", "");
						vip.vipType = readString(qiyi_vip_info, "vipType");
						vip.type = readString(qiyi_vip_info, "type");
						deadline = readObject(qiyi_vip_info, "deadline");
						if(deadline!=null){
							vip.deadline = optString(deadline, "date", "");
						}
						vip.surplus = optString(qiyi_vip_info, "surplus", "");
						vip.channel = optString(qiyi_vip_info, "channel", "");
						vip.autoRenew = optString(qiyi_vip_info, "autoRenew", "");
					} 
					// The tennis, fun and sport blocks repeat the main VIP reads field for field,
					// including the pay_type fallback and the nested deadline.date.
					if (qiyi_tennis_vip != null) {
						tennisVip.level = readString(qiyi_tennis_vip, "level");
						tennisVip.status = readString(qiyi_tennis_vip, "status");
						tennisVip.payType = readString(qiyi_tennis_vip, "payType");
						if(com.iqiyi.passportsdk.utils.StringUtils.isEmpty(tennisVip.payType)){
							tennisVip.payType = readString(qiyi_tennis_vip, "pay_type");
						}
						tennisVip.name = optString(qiyi_tennis_vip, "name", "");
						tennisVip.vipType = readString(qiyi_tennis_vip, "vipType");
						tennisVip.type = readString(qiyi_tennis_vip, "type");
						deadline = readObject(qiyi_tennis_vip, "deadline");
						if(deadline!=null){
							tennisVip.deadline = optString(deadline, "date", "");
						}
						tennisVip.surplus = optString(qiyi_tennis_vip, "surplus", "");
						tennisVip.channel = optString(qiyi_tennis_vip, "channel", "");
						tennisVip.autoRenew = optString(qiyi_tennis_vip, "autoRenew", "");
					} 
					if (qiyi_fun_vip != null) {
						funVip.level = readString(qiyi_fun_vip, "level");
						funVip.status = readString(qiyi_fun_vip, "status");
						funVip.payType = readString(qiyi_fun_vip, "payType");
						if(com.iqiyi.passportsdk.utils.StringUtils.isEmpty(funVip.payType)){
							funVip.payType = readString(qiyi_fun_vip, "pay_type");
						}
						funVip.name = optString(qiyi_fun_vip, "name", "");
						funVip.vipType = readString(qiyi_fun_vip, "vipType");
						funVip.type = readString(qiyi_fun_vip, "type");
						deadline = readObject(qiyi_fun_vip, "deadline");
						if(deadline!=null){
							funVip.deadline = optString(deadline, "date", "");
						}
						funVip.surplus = optString(qiyi_fun_vip, "surplus", "");
						funVip.channel = optString(qiyi_fun_vip, "channel", "");
						funVip.autoRenew = optString(qiyi_fun_vip, "autoRenew", "");
					} 
					if (qiyi_sport_vip != null) {
						sportVip.level = readString(qiyi_sport_vip, "level");
						sportVip.status = readString(qiyi_sport_vip, "status");
						sportVip.payType = readString(qiyi_sport_vip, "payType");
						if(com.iqiyi.passportsdk.utils.StringUtils.isEmpty(sportVip.payType)){
							sportVip.payType = readString(qiyi_sport_vip, "pay_type");
						}
						sportVip.name = optString(qiyi_sport_vip, "name", "");
						sportVip.vipType = readString(qiyi_sport_vip, "vipType");
						sportVip.type = readString(qiyi_sport_vip, "type");
						deadline = readObject(qiyi_sport_vip, "deadline");
						if(deadline!=null){
							sportVip.deadline = optString(deadline, "date", "");
						}
						sportVip.surplus = optString(qiyi_sport_vip, "surplus", "");
						sportVip.channel = optString(qiyi_sport_vip, "channel", "");
						sportVip.autoRenew = optString(qiyi_sport_vip, "autoRenew", "");
					} 
					
					if(update_items != null) {
						// getBoolean throws JSONException when a key is missing or not a boolean,
						// and the outer catch turns that into a null result; all five are read
						// before any write, so such a failure stores nothing.
						boolean NICK = update_items.getBoolean("NICK");
						boolean GENDER = update_items.getBoolean("GENDER");
						boolean ICON = update_items.getBoolean("ICON");//头像
						boolean SELF_INTRO = update_items.getBoolean("SELF_INTRO");//签名
						boolean BIRTHDAY = update_items.getBoolean("BIRTHDAY");
						
						Context context = PassportManager.getApplicationContext();
						// Each flag is stored under the same key name in the preferences file
						// named by the last argument.
						PreferenceUtils.putBoolean(context, "NICK", NICK, "com.iqiyi.passportsdk.SharedPreferences");
						PreferenceUtils.putBoolean(context, "GENDER", GENDER, "com.iqiyi.passportsdk.SharedPreferences");
						PreferenceUtils.putBoolean(context, "ICON", ICON, "com.iqiyi.passportsdk.SharedPreferences");
						PreferenceUtils.putBoolean(context, "SELF_INTRO", SELF_INTRO, "com.iqiyi.passportsdk.SharedPreferences");
						PreferenceUtils.putBoolean(context, "BIRTHDAY", BIRTHDAY, "com.iqiyi.passportsdk.SharedPreferences");
					}
				} 
			}
		}catch (Exception e) {
			// Any exception, including one from getBoolean above, discards the partly built
			// response.
			e.printStackTrace();
			loginResponse = null;
		}
		return loginResponse;
	}
	
}
