package com.galravex.apm.bean;

/**
 * The game's player ids, added to every report as user_id and server_id.
 */
public class ApmOptions {
    public String userId;
    public String serverId;
}
