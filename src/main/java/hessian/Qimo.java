/*
 * Serializable holder of one video's album, TV, channel and program ids, display name, type
 * strings, resolution, play position and local path; its only behaviour is toString, which prints
 * a subset of these fields.
 */
package hessian;

import java.io.Serializable;

public class Qimo implements Serializable {

	/**
	 * Pinned so instances serialized earlier still deserialize after the field list changes.
	 */
	private static final long serialVersionUID = -2832384876149784107L;
	
	public static final int FORM_DEFAULT = -1;
	public static final int FROM_ICON_PLAY = 1;
	public static final int FROM_PUSH_ASISTANT = 2;

	private int cid;
	public String album_id;
	public String tv_id;
	private String videoName;
	private String ctype;
	private String prv;

	private int resolution;
	public long playTime;
	private String channel_id;
	private String program_id;

	private String localPath;

	private String m3u8Url;

	private String prviewType;

	private long begTimeStamp;
	private String pListId;
	private int nFromSource;

	private String boss;

	private int from_where;

	@Override
	public String toString() {
		return " aid = " + album_id + " tid = " + tv_id + " videoName = " + videoName + " boss = " + boss + " ctype = " + ctype + " resolution = " + resolution + " playTime = " + playTime + " channelId = " + channel_id + " localPath = " + localPath;
	}
}
