/*
 * Carries the user id and session id handed to the game after login.
 */
package com.milero.sdk.cp;

/**
 * 登录成功后回调给游戏的账号信息
 */
public class LoginInfo {
    public String userId;
    public String sessionId;

    public LoginInfo(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }
}
