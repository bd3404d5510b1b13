// Plain stand-in of Unity's UnityPlayer: only the static currentActivity, which
// VkAndroidSdkWrapper reads by reflection. Tests and the example set it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
