/*
 * Stand-in for the beacon SDK's requirements check. The stand-in radio (BeaconManager) is always
 * present and on, so there is nothing to ask the user for.
 */
package com.estimote.sdk;

import android.app.Activity;

public class SystemRequirementsChecker {
    public static boolean checkWithDefaultDialogs(Activity activity) {
        return true;
    }
}
