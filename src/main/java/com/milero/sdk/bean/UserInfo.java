/*
 * The logged-in user's data, with underscored field and accessor names matching the server's keys.
 * The account dialogs change is_bindphone and is_idauth on the cached instance after their
 * requests.
 */
package com.milero.sdk.bean;

/**
 * 登录返回的用户信息，字段名与服务端一致
 */
public class UserInfo {
    private String user_id;
    private String session_id;
    private String user_name;
    private String guid;
    /**
     * An integer state, not a boolean: RealNameAuthView stores 1 or whatever the server returns,
     * and hides the float window's marker only for 1.
     */
    private int is_idauth;
    /**
     * 1 after a bind and 0 after an unbind, as set by the phone dialogs.
     */
    private int is_bindphone;
    private int pkg_discount;
    private int platform_currency;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getIs_idauth() {
        return is_idauth;
    }

    public void setIs_idauth(int is_idauth) {
        this.is_idauth = is_idauth;
    }

    public int getIs_bindphone() {
        return is_bindphone;
    }

    public void setIs_bindphone(int is_bindphone) {
        this.is_bindphone = is_bindphone;
    }

    public int getPkg_discount() {
        return pkg_discount;
    }

    public void setPkg_discount(int pkg_discount) {
        this.pkg_discount = pkg_discount;
    }

    public int getPlatform_currency() {
        return platform_currency;
    }

    public void setPlatform_currency(int platform_currency) {
        this.platform_currency = platform_currency;
    }
}
