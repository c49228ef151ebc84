/*
 * Holds a game content version and a map of custom string settings, and turns them into a two-key
 * map.
 */
package com.branelin.core.info;

import com.base.IPublic;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: SDK 配置信息
 */

public class BranelinSDKConfiguration implements IPublic {
    String gameContentVersion = "";
    Map<String, String> map = new HashMap<>();

    public BranelinSDKConfiguration(String gameContentVersion) {

        this.gameContentVersion = gameContentVersion;
    }

    public BranelinSDKConfiguration(String gameContentVersion, Map<String, String> map) {
        this.gameContentVersion = gameContentVersion;
        this.map = map;
    }

    /**
     * Returns a new map with "gameContentVersion" and "custom". The custom value is the same map
     * object held here, and is null if the two-argument constructor got null.
     */
    public Map<String, Object> toMapContent(){
        Map<String, Object> gameMapContent = new HashMap<>();
        gameMapContent.put("gameContentVersion", this.gameContentVersion);
        gameMapContent.put("custom", this.map);
        return gameMapContent;
    }
}
