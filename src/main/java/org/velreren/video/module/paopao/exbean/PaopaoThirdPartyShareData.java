/*
 * Share-result data that adds only int status constants to the base extras Bundle, so it parcels
 * exactly as its base does.
 */
package org.velreren.video.module.paopao.exbean;

/**
 * 第三方分享回传数据BEAN
 */
public class PaopaoThirdPartyShareData extends PaopaoTranferDataBase {
	public final static int CANCELED = 3;
	public final static int FAILED = 2;
	public final static int SUCCEED = 1;

	public final static int ON_PLATFORM_CLICK = 5;
	public final static int ON_SHARE_PANEL_DISMISS = -2;
}
