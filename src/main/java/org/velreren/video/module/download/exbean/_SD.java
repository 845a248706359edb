/*
 * Records one reservation or subscription entry for an album. It is serializable so it can be
 * parcelled inside lists, and its identity rests only on aid plus order.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class _SD implements Serializable {
	public String aid;
	public String tvid;
	public int res_type;
	public String title;
	public String imgurl;
	public int video_type;//剧集类型，0－长视频；1－短视频
	public boolean is3DSource;//是否是3D片源
	public int order;//最后一集
	public String variety_last_id;//这里保存了订阅时候的listID
	public int reserveType;//0表示预定，1表示订阅
	public String plistId;
	public boolean supportStar;
	public String year;
	public int videoBizType;    //区分是短视频还是中视频
	public boolean isDubi;//杜比视频 true为是，false为否
	public boolean showDubi;//杜比视频开关 true为开， false为关
	public int t_3d=1;//是否为3d视频 0不是，1是 default:1
	public int t_pano;//是否全景视频 0不是，1是
	public String clm;
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return  true;
		}
		if(o == null){
			return false;
		}
		if(getClass() != o.getClass()){
			return false;
		}
		// Equality is decided by comparing aid and order, which also affects the AutoEntity.reserves set.
		_SD other = (_SD) o;
		if(order != other.order){
			return false;
		}
		// Null aids match only each other; otherwise String.equals decides. Example: aid "100"
		// with order 3 equals another aid "100" with order 3, even when their titles differ.
		return aid == null ? other.aid == null : aid.equals(other.aid);
	}

	@Override
	public int hashCode() {
		// String.valueOf turns a null aid into "null", so null aids hash alike and the hash stays
		// consistent with equals. No other field affects the hash.
		return String.valueOf(aid).hashCode() + order;
	}

	@Override
	public String toString() {
		return "_SD{" +
				"aid='" + aid + '\'' +
				", tvid='" + tvid + '\'' +
				", res_type=" + res_type +
				", title='" + title + '\'' +
				", imgurl='" + imgurl + '\'' +
				", video_type=" + video_type +
				", is3DSource=" + is3DSource +
				", order=" + order +
				", variety_last_id=" + variety_last_id +
				", reserveType=" + reserveType +
				", videoBizType=" + videoBizType+
				'}';
	}
}
