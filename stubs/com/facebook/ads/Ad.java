/*
 * Stand-in for the Facebook Audience Network ad SDK (not served here): members the app calls only.
 */
package com.facebook.ads;

/** An ad of any kind. */
public interface Ad {
}
