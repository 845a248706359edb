package com.iqiyi.passportsdk.login;

import java.io.Serializable;

/**
 * What the account page does once the user has signed in: type 1 opens the callback URL in data,
 * type 3 answers an interflow (another app's) authorization request with data. Travels in intents.
 */
public class AuthorizationCall implements Serializable {
    /**
     * Serializable so it can travel as an intent extra. What data holds depends on type.
     */
    public int type;
    public String data;
}
