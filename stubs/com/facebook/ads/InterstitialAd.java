/*
 * Stand-in for the Facebook Audience Network ad SDK (not served here): members the app calls only.
 */
package com.facebook.ads;

/** Only named as a type by the app. */
public class InterstitialAd implements Ad {
}
