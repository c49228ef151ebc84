// Stand-in for the Facebook Login SDK: only the members this SDK calls.
// Results never come back through an activity here, so onActivityResult has nothing to do.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
