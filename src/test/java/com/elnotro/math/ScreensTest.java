/*
 * Tests the screens around the game. LaunchActivity opens PrivacyActivity until the consent flag
 * is stored, and MainActivity after that. PrivacyActivity stores the flag, opens its two policy
 * pages, ignores Back, adapts density and places an age label. MainActivity closes the launch
 * screen, and MyApplication initialises UMUtils early enough for the channel to be read.
 */
package com.elnotro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.commonsdk.utils.UMUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Launch, consent screen and game screen. */
public class ScreensTest extends AppTestBase {

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Class name of the next activity started, or null when none was.
     */
    private static String opened(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The flag lives in a preferences file and under a key both named PRIVACY_SAVE_KEY, and reads
     * false when absent.
     */
    private boolean agreed() {
        return app.getSharedPreferences(Constants.PRIVACY_SAVE_KEY, 0).getBoolean(Constants.PRIVACY_SAVE_KEY, false);
    }

    @Test
    public void launchOpensConsentUntilAgreedThenTheGame() {
        assertEquals(PrivacyActivity.class.getName(), opened(launch()));
        // commit writes synchronously, so the next launch reads the flag.
        app.getSharedPreferences(Constants.PRIVACY_SAVE_KEY, 0).edit().putBoolean(Constants.PRIVACY_SAVE_KEY, true).commit();
        assertEquals(MainActivity.class.getName(), opened(launch()));
    }

    @Test
    public void agreeStoresTheFlagAndOpensTheGame() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertFalse(agreed());
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(agreed());
        assertEquals(MainActivity.class.getName(), opened(privacy));
    }

    @Test
    public void linksOpenTheirPagesAndBackIsIgnored() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.txt_use).performClick();
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://server.example/udc/app/agreement/", page.getDataString());
        privacy.findViewById(R.id.txt_privacy).performClick();
        assertEquals("https://server.example/udc/app/privacy/", shadowOf(privacy).getNextStartedActivity().getDataString());
        privacy.onBackPressed();
        // Back leaves the consent screen open.
        assertFalse(privacy.isFinishing());
    }

    /**
     * The qualifiers give an 800 by 400 dp screen at xhdpi's 2x, that is 1600 by 800 px.
     */
    @Test
    @Config(qualifiers = "w800dp-h400dp-xhdpi")
    public void densityIsAdaptedAndTheAgeLabelPlacedBottomRight() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // 800px high over 360dp: density about 2.22 instead of xhdpi's 2
        assertEquals(800f / 360, privacy.getResources().getDisplayMetrics().density, 1e-6f);
        // 160 times 800/360 is about 355.6, which is kept as 355.
        assertEquals(355, privacy.getResources().getDisplayMetrics().densityDpi);
        // Lets posted layout work add and place the age label.
        ShadowLooper.idleMainLooper();
        FrameLayout layout = privacy.findViewById(R.id.privacyLayout);
        // The age label is the layout's last child.
        TextView age = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("建议年龄：6+", age.getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) age.getLayoutParams();
        assertEquals(40, params.rightMargin);
        assertEquals(40, params.bottomMargin);
        // Right and bottom margins are fixed at 40; left and top only need to be positive.
        assertTrue(params.leftMargin > 0 && params.topMargin > 0);
    }

    @Test
    public void gameScreenHostsUnityClosesTheLaunchAndLaterLaunchesOnlyClose() {
        LaunchActivity first = launch();
        // Starts the game from the intent the launch issued; the launch then finishes because
        // MainActivity.onCreate closes the screen held in LaunchAct.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertTrue(first.isFinishing());
        assertSame(game, MainActivity.GetContext());
        assertSame(game, UnityPlayer.currentActivity);
        FrameLayout content = game.findViewById(android.R.id.content);
        // setContentView put the UnityPlayer first in the content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        LaunchActivity later = launch();
        // Once the game exists, a later launch finishes without starting anything.
        assertTrue(later.isFinishing());
        assertNull(opened(later));
    }

    @Test
    public void appStartPreInitialisesUmengSoTheChannelIsKnown() {
        assertTrue(app instanceof MyApplication);
        // The channel is readable right after the application starts, before any screen.
        assertEquals("YOUR_UMENG_CHANNEL", UMUtils.getChannel(app));
    }
}
