/*
 * Tests DeviceUtil against a running game screen. It covers the device UUID, kept encrypted in a
 * ".spt" file both in an external "Elnotro" folder and in the app's external files, and restored
 * from either copy. It also checks RAM, CPU frequency and package facts, and clipboard copying
 * with its failure toast.
 */
package com.elnotro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Device facts. */
public class DeviceUtilTest extends AppTestBase {
    private MainActivity game;
    private File externalFolder;

    private static String readText(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "utf-8");
    }

    @Before
    public void gameRuns() {
        // Starting the game first sets MainActivity's static context before any DeviceUtil call.
        game = startGame();
        externalFolder = new File(Environment.getExternalStorageDirectory(), "Elnotro");
    }

    @Test
    public void deviceUuidIsKeptEncryptedAndReadBackTheSame() throws Exception {
        // from Android 10 the IMEI is refused to an ordinary app even with the permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted but phone state refused, the ID must still come out in
        // lower-case UUID form: 8-4-4-4-12 hex digits.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String uuid = DeviceUtil.GetDeviceUuid();
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        String kept = readText(new File(externalFolder, ".spt"));
        // The stored text must not contain the ID in the clear, and a second call must read the
        // same ID back.
        assertFalse(kept.contains(uuid));
        assertEquals(uuid, DeviceUtil.GetDeviceUuid());
    }

    @Test
    public void deviceUuidComesBackFromTheAppFilesWhenTheExternalCopyIsGone() throws Exception {
        // a file in place of the folder: the external copy can be neither written nor read
        assertTrue(externalFolder.createNewFile());
        String uuid = DeviceUtil.GetDeviceUuid();
        // The ID must then sit only in the copy under getExternalFilesDir("elnotro"), and the next
        // call must read it from there.
        assertTrue(new File(app.getExternalFilesDir("elnotro"), ".spt").isFile());
        assertEquals(uuid, DeviceUtil.GetDeviceUuid());

        // Once the blocker is gone, the next call must return the ID from the app files and also
        // rewrite the external copy.
        assertTrue(externalFolder.delete());
        assertEquals(uuid, DeviceUtil.GetDeviceUuid());
        assertTrue(new File(externalFolder, ".spt").isFile());
        assertEquals(uuid, DeviceUtil.GetDeviceUuid());
    }

    @Test
    public void factsOfTheDeviceAndTheApp() throws Exception {
        assertTrue(DeviceUtil.GetTotalRam() > 0);
        File maxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // On a host without the cpufreq file the expected value is 0.
        assertEquals(maxFreq.exists() ? Integer.parseInt(readText(maxFreq).trim()) : 0, DeviceUtil.GetMaxCpuFreq());
        assertEquals("com.elnotro.math", DeviceUtil.GetAppName());
        assertTrue(DeviceUtil.IsInstalledPackage("com.elnotro.math"));
        assertFalse(DeviceUtil.IsInstalledPackage("com.not.installed"));
        // An empty package name counts as not installed.
        assertFalse(DeviceUtil.IsInstalledPackage(""));
    }

    @Test
    public void copiesTextToTheClipboardButNotAnEmptyText() {
        assertTrue(DeviceUtil.CopyTextToClipboard(game, "CODE42"));
        // Runs work posted to the main looper before the clipboard is read.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Empty text returns false and shows the failure toast instead of copying.
        assertFalse(DeviceUtil.CopyTextToClipboard(game, ""));
        assertEquals("复制不成功", ShadowToast.getTextOfLatestToast());
    }
}
