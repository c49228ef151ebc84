/*
 * Event parameters for a tag update: the tag set's toString, such as "[a, b]", stored under
 * "tags_name".
 */
package com.ralradex.push.core.dispatch;

import java.util.HashMap;

class TagsParams extends HashMap<String, String> {
    final TagsCallback callback;

    TagsParams(TagsCallback callback) {
        this.callback = callback;
        put("tags_name", callback.tags.toString());
    }
}
