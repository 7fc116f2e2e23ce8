/*
 * Stand-in for the Facebook Audience Network ad SDK (not served here): members the app calls only.
 */
package com.facebook.ads;

public class AdError {
    public final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
