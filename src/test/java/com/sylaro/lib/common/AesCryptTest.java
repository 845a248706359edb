/*
 * Encrypts a device-id string with the KeyProvider key and checks that TextCodec decodes the
 * result to 32 bytes. It then checks that the same key decrypts it back. Decrypting with a
 * different 16-character key, or decrypting text that TextCodec cannot read, must return null
 * rather than throw.
 */
package com.sylaro.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored device id's encoding: AES with the KeyProvider key, as text, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCryptTest {

    @Test
    public void deviceIdRoundTripsAndAWrongKeyOrTextGivesNull() {
        String stored = AesCrypt.encrypt("qkDvid:A1234abcd", KeyProvider.getKey());

        assertEquals(32, TextCodec.decode(stored).length);   // two AES blocks
        assertEquals("qkDvid:A1234abcd", AesCrypt.decrypt(stored, KeyProvider.getKey()));
        assertNull(AesCrypt.decrypt(stored, "another-16b-key!"));
        assertNull(AesCrypt.decrypt("not*base64", KeyProvider.getKey()));
    }
}
