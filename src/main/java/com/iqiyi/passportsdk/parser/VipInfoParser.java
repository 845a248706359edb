/*
 * Builds a UserInfo.LoginResponse that carries only membership data from a VIP-info response. Four
 * VIP holders are created and attached first, each preset to code A00301. On code A00000, each of
 * qiyi_vip_info, qiyi_tennis_vip, fun_vip and sport_vip is copied into its holder when present,
 * and an absent block clears its holder's code to null. No profile field of the response is filled
 * here.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;

/**
 * 解析用户的会员信息
 */
public class VipInfoParser extends JsonResponseParser{
	
	@Override
	public Object parse(JSONObject jsonObject) {
		return parseVipInfo(jsonObject);
	}

	public UserInfo.LoginResponse parseVipInfo(JSONObject jsonObject) {
		UserInfo.LoginResponse user = new UserInfo.LoginResponse();
		//vips
		UserInfo.Vip vip = new UserInfo.Vip();
		UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
		UserInfo.FunVip funVip = new UserInfo.FunVip();
		UserInfo.SportVip sportVip = new UserInfo.SportVip();
		user.tennisVip = tennisVip;
		user.vip = vip;
		user.funVip = funVip;
		user.sportVip = sportVip;
		//assign the invalid result
		tennisVip.code = "A00301";
		vip.code = "A00301";
		funVip.code = "A00301";
		sportVip.code = "A00301";
		
		try {
			//response
			String code = readString(jsonObject, "code");
			if ("A00000".equals(code)) {
				//data
				JSONObject data = readObject(jsonObject, "data");
				JSONObject qiyi_vip_info = readObject(data, "qiyi_vip_info");
				JSONObject qiyi_tennis_vip = readObject(data, "qiyi_tennis_vip");
				JSONObject fun_vip = readObject(data, "fun_vip");
				JSONObject sport_vip = readObject(data, "sport_vip");
				// A present block takes the response code and an absent one gets null; for
				// example, a success carrying only qiyi_vip_info yields vip.code A00000 and null
				// codes for the other three holders.
				if (qiyi_vip_info != null) {//解析会员属性
					vip.code = code;
					// Only these keys are read here, using readString rather than optString with
					// an empty default; name, channel and the pay_type fallback are not read.
					vip.autoRenew = readString(qiyi_vip_info, "autoRenew");
					vip.level = readString(qiyi_vip_info, "level");
					vip.vipType = readString(qiyi_vip_info, "vipType");
					vip.payType = readString(qiyi_vip_info, "payType");
					vip.status = readString(qiyi_vip_info, "status");
					vip.type = readString(qiyi_vip_info, "type");
					vip.surplus = readString(qiyi_vip_info, "surplus");
					// deadline is a nested object whose date string becomes the holder's deadline;
					// without it that field stays unset.
					JSONObject deadline = readObject(qiyi_vip_info, "deadline");
					if (deadline != null) {
						vip.deadline = readString(deadline, "date");
					}
				} else {
					vip.code = null;
				}
				
				if (qiyi_tennis_vip != null) {//解析网球会员属性
					tennisVip.code = code;
					tennisVip.autoRenew = readString(qiyi_tennis_vip, "autoRenew");
					tennisVip.level = readString(qiyi_tennis_vip, "level");
					tennisVip.vipType = readString(qiyi_tennis_vip, "vipType");
					tennisVip.payType = readString(qiyi_tennis_vip, "payType");
					tennisVip.status = readString(qiyi_tennis_vip, "status");
					tennisVip.type = readString(qiyi_tennis_vip, "type");
					tennisVip.surplus = readString(qiyi_tennis_vip, "surplus");
					JSONObject deadline = readObject(qiyi_tennis_vip, "deadline");
					if (deadline != null) {
						tennisVip.deadline = readString(deadline, "date");
					}
				} else {
					tennisVip.code = null;
				} 
				
				if (fun_vip != null) {//解析泛娱乐会员属性
					funVip.code = code;
					funVip.autoRenew = readString(fun_vip, "autoRenew");
					funVip.level = readString(fun_vip, "level");
					funVip.vipType = readString(fun_vip, "vipType");
					funVip.payType = readString(fun_vip, "payType");
					funVip.status = readString(fun_vip, "status");
					funVip.type = readString(fun_vip, "type");
					funVip.surplus = readString(fun_vip, "surplus");
					JSONObject deadline = readObject(fun_vip, "deadline");
					if (deadline != null) {
						funVip.deadline = readString(deadline, "date");
					}
				} else {
					funVip.code = null;
				}
				if (sport_vip != null) {//解析体育会员属性
					sportVip.code = code;
					sportVip.autoRenew = readString(sport_vip, "autoRenew");
					sportVip.level = readString(sport_vip, "level");
					sportVip.vipType = readString(sport_vip, "vipType");
					sportVip.payType = readString(sport_vip, "payType");
					sportVip.status = readString(sport_vip, "status");
					sportVip.type = readString(sport_vip, "type");
					sportVip.surplus = readString(sport_vip, "surplus");
					JSONObject deadline = readObject(sport_vip, "deadline");
					if (deadline != null) {
						sportVip.deadline = readString(deadline, "date");
					}
				} else {
					sportVip.code = null;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
}
