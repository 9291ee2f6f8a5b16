// Stand-in for the Unity engine's player view, which is not rebuilt here: a plain View that the
// activity can show, and a message call that only writes what would reach the game to the log.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public void quit() {
        Log.i(TAG, "player quit");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
