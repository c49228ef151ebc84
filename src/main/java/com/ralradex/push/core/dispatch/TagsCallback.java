/*
 * Reports a successful tag update as a "push_set_tags" analytics event, with the event parameters
 * built by TagsParams; a failed update sends no event.
 */
package com.ralradex.push.core.dispatch;

import com.base.log.JMData;
import com.ralradex.push.core.JodoPushError;

import java.util.Set;

class TagsCallback implements com.ralradex.push.core.api.operation.TagRegistrar.TagCallback {
    final Set tags;

    TagsCallback(PushManager manager, Set tags) {
        this.tags = tags;
    }

    @Override
    public void onSuccess() {
        JMData.onEvent("push_set_tags", new TagsParams(this));
    }

    @Override
    public void onFail(JodoPushError error) {}
}
