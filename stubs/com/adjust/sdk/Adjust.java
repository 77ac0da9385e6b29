// Stand-in for the Adjust attribution SDK: no Adjust service here, session starts and ends are only logged.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void onResume() {
        Log.d("Adjust", "session resumed");
    }

    public static void onPause() {
        Log.d("Adjust", "session paused");
    }
}
