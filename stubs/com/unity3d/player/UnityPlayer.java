package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player, which is not part of this project: an empty view in
 * place of the game, and UnitySendMessage writing each message to the Android log (tag "Unity")
 * instead of delivering it to the game's scripts.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
