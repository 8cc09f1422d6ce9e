/*
 * Stand-in for the Facebook SDK class of this name: sign-in is not rebuilt here. Only the
 * members this app calls; no sign-in service is reachable, so every login reports an error.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
