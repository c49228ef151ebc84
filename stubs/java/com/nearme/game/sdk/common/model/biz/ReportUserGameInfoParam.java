// Stand-in for the OPPO game union SDK (com.nearme.game.sdk): only the members this SDK calls.
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

public class ReportUserGameInfoParam {
    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId, String realmName,
                                   String chapter, Map<String, Number> ext) {
    }
}
