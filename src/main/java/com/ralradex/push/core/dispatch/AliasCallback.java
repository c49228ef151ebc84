/*
 * Reports a successful alias registration as a "push_set_alias" analytics event, with the event
 * parameters built by AliasParams from the stored alias; a failed registration sends no event.
 */
package com.ralradex.push.core.dispatch;

import com.base.log.JMData;
import com.ralradex.push.core.JodoPushError;

class AliasCallback implements com.ralradex.push.core.api.operation.AliasRegistrar.AliasCallback {
    final String alias;

    AliasCallback(PushManager manager, String alias) {
        this.alias = alias;
    }

    @Override
    public void onSuccess() {
        JMData.onEvent("push_set_alias", new AliasParams(this));
    }

    @Override
    public void onFail(JodoPushError error) {}
}
