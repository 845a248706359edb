/*
 * Receives one login result: a Bundle of fields, or null on failure.
 */
package com.selnorio.micro.client.h5game.sdklogin;

import android.os.Bundle;

public interface LoginCallback {
	void onLoginResult(Bundle bundle);
}
