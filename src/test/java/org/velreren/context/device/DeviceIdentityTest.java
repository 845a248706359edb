/*
 * Robolectric tests for the device-identity helpers. setUp uses reflection to reset the static id
 * caches in QyIdProvider and the SharedPreferenceHelper instance map. It then grants the phone,
 * storage and location permissions, mounts external storage and fills the shadow TelephonyManager
 * with fixed identifiers. Each test reads an id, the secret store or a wsc_* parameter map and
 * compares the result with those values. Because the helpers keep static state, every test depends
 * on this reset running first.
 */
package org.velreren.context.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import org.velreren.basecore.utils.SharedPreferenceHelper;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.velreren.basecore.crypto.Md5Utils;
import org.velreren.basecore.io.FileHelper;
import org.velreren.basecore.utils.IdPreferences;
import org.velreren.context.ContextHelper;

/**
 * The device id is built from the device's identifiers, kept in preferences and in an
 * AES-encrypted hidden file; the wsc_* security parameters come from the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceIdentityTest {
    /**
     * One value is used for both IMEI and device id, so the id asserts hold whichever of the two
     * the code reads.
     */
    private static final String IMEI = "867530912345678";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // a new process: no id kept in memory by an app started in an earlier test
        for (String cache : new String[]{"qyIdCache", "imeiCache", "macMd5Cache", "openUdidCache"}) {
            // getDeclaredField throws if a cache field is renamed, which fails every test in setUp
            // rather than leaving a stale id behind.
            java.lang.reflect.Field field = QyIdProvider.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, "");
        }
        app = RuntimeEnvironment.getApplication();
        // nor the preference files an earlier app opened
        java.lang.reflect.Field prefs = org.velreren.basecore.utils.SharedPreferenceHelper.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        // These grants are the baseline; later tests deny one of them to check the empty
        // fallbacks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The encrypted id file checked below sits under public external storage, so it has to
        // look mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(IMEI);
        shadowOf(tm).setDeviceId(IMEI);
        // The operator, subscriber id and SIM serial come back unchanged as wsc_isc, wsc_istr and
        // wsc_st.
        shadowOf(tm).setNetworkOperator("46001");
        shadowOf(tm).setSubscriberId("460011234567890");
        shadowOf(tm).setSimSerialNumber("89860012345678901234");
    }

    @Test
    public void qiyiIdIsTheImeiAndIsKeptInPreferencesAndAnEncryptedFile() {
        // The helper reads the static context field, so it is set before the first id call.
        ContextHelper.context = app;
        String id = ContextHelper.getQiyiId();

        assertEquals(IMEI, id);
        assertEquals(IMEI, ContextHelper.getDeviceId());
        assertEquals(IMEI, IdPreferences.get(app, "qyid_v1"));
        File secFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ".secIds/" + Md5Utils.md5("qyid_v1.txt") + ".cfg");
        assertTrue(secFile.isFile());
        // The file holds the IMEI only in encrypted form, yet loadSecretValue below decrypts it to
        // the same text.
        assertFalse(FileHelper.readString(secFile.getAbsolutePath()).contains(IMEI));
        assertEquals(IMEI, SecretIdStore.loadSecretValue(app, "qyid_v1.txt"));
    }

    @Test
    public void secretValuesNeedTheStoragePermission() {
        SecretIdStore.saveSecretValue(app, "k.txt", "v1");
        assertEquals("v1", SecretIdStore.loadSecretValue(app, "k.txt"));
        // A key that was never saved loads as the empty string rather than null.
        assertEquals("", SecretIdStore.loadSecretValue(app, "missing.txt"));

        // Without the storage permission, loading returns the empty string even for the saved
        // k.txt, and saving k2.txt writes nothing. So k2.txt stays missing after the permission is
        // granted again.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", SecretIdStore.loadSecretValue(app, "k.txt"));
        SecretIdStore.saveSecretValue(app, "k2.txt", "v2");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", SecretIdStore.loadSecretValue(app, "k2.txt"));
    }

    @Test
    public void wscParamsCarryLocationOperatorAndPhoneIdentifiers() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        location.setTime(1000L);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider has to be enabled as well as given a last known location for the builder to
        // report it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Map<String, String> params = WscParamBuilder.buildWscParams(app);

        // The coordinates come out as plain decimal text, for example 31.25 and 121.5 with no
        // trailing zeros.
        assertEquals("31.25", params.get("wsc_ltt"));
        assertEquals("121.5", params.get("wsc_lgt"));
        assertEquals("02", params.get("wsc_tt"));
        assertEquals("46001", params.get("wsc_isc"));
        assertEquals(IMEI, params.get("wsc_imei"));
        assertEquals("460011234567890", params.get("wsc_istr"));
        assertEquals("89860012345678901234", params.get("wsc_st"));
        assertFalse(params.get("wsc_sm").contains(":"));
        // Only the presence of wsc_sid is checked, not its value.
        assertTrue(params.containsKey("wsc_sid"));
    }

    @Test
    public void phoneValuesAreEmptyWithoutThePhonePermission() {
        // Without these permissions the phone and location keys stay in the map with empty values
        // rather than being left out.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Map<String, String> params = WscParamBuilder.buildWscParams(app);
        assertEquals("", params.get("wsc_imei"));
        assertEquals("", params.get("wsc_istr"));
        assertEquals("", params.get("wsc_ltt"));
    }

    @Test
    public void idV2IsStableAndNotAHardwareId() {
        String v2 = DeviceIdentifier.getIdV2(app);
        // The id is 32 characters long, returns the same on a second call and is not the MD5 of
        // the IMEI.
        assertEquals(32, v2.length());
        assertEquals(v2, DeviceIdentifier.getIdV2(app));
        assertNotEquals(Md5Utils.md5(IMEI), v2);
    }

    @Test
    public void contextHelperKnowsTheAppAndItsProcess() {
        assertTrue(ContextHelper.appContext instanceof Application);
        // The version and process checks run against the Robolectric application, which counts as
        // the main process.
        assertEquals("2.13.1", ContextHelper.getVersion(app));
        assertTrue(ContextHelper.isMainProcess(app));
        assertFalse(ContextHelper.isSubProcess(app));
    }
}
