/*
 * A process-wide holder for the game id and channel id. SDKManager.init fills both fields, and
 * other code reads them from here.
 */
package com.evvanor.common.model;

/**
 * The game and channel this build belongs to, read from the manifest on init.
 */
public class CommonSdkClientConfigInfo {
    private static CommonSdkClientConfigInfo instance;
    private String gameId;
    private String channelId;

    /**
     * Lazy singleton; synchronized so that two threads cannot create two instances. Both fields
     * stay null until init sets them.
     */
    public synchronized static CommonSdkClientConfigInfo getInstance() {
        if (instance == null) {
            instance = new CommonSdkClientConfigInfo();
        }
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
