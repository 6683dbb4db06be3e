// Stand-in for the Facebook SDK's CallbackManager.
package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The login stand-in answers without an
 * activity of its own, so there is no activity result here to pass on.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false: never handles a result, unlike the SDK.
                    return false;
                }
            };
        }
    }
}
