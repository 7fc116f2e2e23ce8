/*
 * Stand-in for the Facebook Audience Network ad SDK (not served here): members the app calls only.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static Context context;

    public static void initialize(Context context) {
        AudienceNetworkAds.context = context.getApplicationContext();
    }
}
