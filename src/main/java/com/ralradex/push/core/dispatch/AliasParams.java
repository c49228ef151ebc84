/*
 * Event parameter map for a set-alias success, holding the callback's alias under "alias_name".
 */
package com.ralradex.push.core.dispatch;

import java.util.HashMap;

class AliasParams extends HashMap<String, String> {
    final AliasCallback callback;

    AliasParams(AliasCallback callback) {
        this.callback = callback;
        put("alias_name", callback.alias);
    }
}
