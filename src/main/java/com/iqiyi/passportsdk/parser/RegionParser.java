/*
 * Flattens a region JSON response into a list of Region objects. On code "A00000", each key of
 * data is paired with its value, or with every slash-separated piece of that value. Other codes or
 * missing data return null, and list order follows the JSONObject's key iteration.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.http.JsonResponseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 解析地区列表
 */
public class RegionParser extends JsonResponseParser{

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseRegions(jsonObject);
	}

	public List<Region> parseRegions(JSONObject jsonObject) {
		List<Region> retList = null;
		String code = readString(jsonObject, "code");
		if(code.equals("A00000")){
			JSONObject datas = readObject(jsonObject,"data");
			if(datas != null) {
				retList = new ArrayList<Region>();
				Iterator<String> it = datas.keys();
				String key;
				String value;
				while(it.hasNext()){
					key = it.next();
					value = readString(datas, key);
			        // indexOf > 0 needs a slash after the first character: "a/b" under key "k"
			        // adds ("a","k") and ("b","k"), while "/a" is kept whole as one Region.
			        if(value.indexOf("/") > 0) {
						String[] values = value.split("/");
						for(String v : values) {
							Region area = new Region(v, key);
							retList.add(area);
						}
					} else {
						Region area = new Region(value, key);
						retList.add(area);
					}
				}
			}
		}
		return retList;
	}
}
