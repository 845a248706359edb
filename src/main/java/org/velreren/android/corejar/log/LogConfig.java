/*
 * Log settings with read-only access: level (verbose by default), an enabled flag and a count.
 */
package org.velreren.android.corejar.log;

import android.util.Log;

public class LogConfig {
	private int level = Log.VERBOSE;
	private boolean enabled = true;
	private int count = 0;
	public int getLevel() {
		return level;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public int getCount() {
		return count;
	}
	
	
}
