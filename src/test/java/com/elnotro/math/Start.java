/*
 * Walks the app's chain of screens under Robolectric, starting LaunchActivity the way the launcher
 * does. Each screen's class and its visible texts are printed by a recursive walk of the view
 * tree. The activity that screen started then becomes the next screen, and the walk stops at a
 * screen that starts none. Output goes only to standard output and nothing is asserted.
 */
package com.elnotro.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches LaunchActivity as the launcher does, follows each
 * activity that a screen opens, and prints each screen's class and the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        while (screen != null) {
            System.out.println("screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
            // Only one started activity is taken per screen, so a screen that opens several leads
            // down a single path.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so TextViews inside a hidden group print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
