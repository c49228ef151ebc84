/*
 * Event parameter map holding the query callback's view accountId under game_account_id.
 */
package com.ui.core.realname;

import java.util.HashMap;

class AccountParams extends HashMap {

    final QueryInfoCallback parent;

    AccountParams(QueryInfoCallback parent) {
        this.parent = parent;
        put("game_account_id", parent.outer.accountId);
    }

}
