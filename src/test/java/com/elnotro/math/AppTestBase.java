/*
 * Robolectric base for the app's tests. Before each test it clears the static state that
 * MainActivity, UnityPlayer and FileProvider keep across tests in one JVM. It also offers helpers
 * to fake installed packages, prepare the share folder and start the game screen. Further helpers
 * read what was sent to Unity, which shows up as log entries under the tag "Unity".
 */
package com.elnotro.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts each test on a fresh install and collects what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test; without these resets, GetContext and LaunchAct could hand a
        // finished activity from an earlier test to this one.
        MainActivity.mainActivity = null;
        MainActivity.EnterUnityDone = false;
        MainActivity.LaunchAct = null;
        UnityPlayer.currentActivity = null;
        // FileProvider keeps the roots it parsed, and each test has other storage folders
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails every test here instead of leaving stale roots in
            // place.
            throw new AssertionError(e);
        }
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is set, which is enough for DeviceUtil.IsInstalledPackage and for
        // Share's install check.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Where PicUtils.saveImage writes the picture to share (a device has the folder). */
    protected static File shareFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elnotro.math/files");
        folder.mkdirs();
        return folder;
    }

    protected MainActivity startGame() {
        // setup runs create, start and resume, so onCreate has stored mainActivity before the test
        // continues.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String lastUnityMessage() {
        List<String> messages = unityMessages();
        // Null when nothing has reached Unity yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
