/*
 * Stand-in for the Vungle ad SDK (not served here): members the app calls only.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
