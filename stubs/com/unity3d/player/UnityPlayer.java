/*
 * Stand-in for the Unity engine's UnityPlayer, which only a Unity game provides. It has the one
 * member the plug-in calls and writes each message to the Android log under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
