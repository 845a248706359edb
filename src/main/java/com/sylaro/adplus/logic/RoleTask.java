/*
 * Reports a player's role on the calling thread: run fills AdpManager.newParams("role") with the
 * server, role, level, VIP, guild and extra fields in that order and passes the result to
 * AdpManager.report.
 */
package com.sylaro.adplus.logic;

public class RoleTask implements Runnable {
	private final AdpManager adpMgr;
	private final String serverId;
	private final String serverName;
	private final String roleId;
	private final String roleName;
	private final String roleLevel;
	private final String vipLevel;
	private final String guildName;
	private final String extraInfo;

	public RoleTask(AdpManager adpMgr, String serverId, String serverName, String roleId, String roleName,
			String roleLevel, String vipLevel, String guildName, String extraInfo)
	{
		this.adpMgr = adpMgr;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.vipLevel = vipLevel;
		this.guildName = guildName;
		this.extraInfo = extraInfo;
	}

	@Override
	public void run()
	{
		// Every value is sent as the string the caller gave, so levels keep whatever formatting
		// they arrived with.
		adpMgr.report(adpMgr.newParams("role").put("serverId", serverId).put("serverName", serverName)
				.put("roleId", roleId).put("roleName", roleName).put("roleLevel", roleLevel)
				.put("vipLevel", vipLevel).put("guildName", guildName).put("extraInfo", extraInfo));
	}
}
