/*
 * Holds relative server paths that are appended to a base server address elsewhere in the app.
 */
package com.evvirio.bpm.constants;

/**
 * function： 服务器连接地址
 */
public class ServerUrl {
    /**
     * The only path here that is not under the app plugins directory.
     */
    public static final String LoginTicket = "/loginTicket";
    /**
     * app注册userTicket和userID
     */
    public static final String RegTicket = "/plugins/app/regTicket.jsp";

    public static final String PushBind = "/plugins/app/pushBind.jsp";

    public static final String PushState = "/plugins/app/pushState.jsp";


    //获取用户信息
    public static final String AuthUser = "/plugins/app/userinfo.jsp";
}
