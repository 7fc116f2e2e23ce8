/*
 * Stand-in for the MoPub ad SDK (not served here): members the app calls only.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
