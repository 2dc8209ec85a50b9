package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine's message call: logs object.method(message) under tag Unity. */
public class UnityPlayer {
    /**
     * Only logs here; Unity's own call delivers the message to the named GameObject's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
