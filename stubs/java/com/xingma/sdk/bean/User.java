// Stand-in for the channel SDK's signed-in user bean (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: a plain holder for the fields the project reads.
package com.xingma.sdk.bean;

public class User {

    private String user_id;
    private String sign;
    private String timestamp;
    private String sdk_flag;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSdk_flag() {
        return sdk_flag;
    }

    public void setSdk_flag(String sdk_flag) {
        this.sdk_flag = sdk_flag;
    }

    @Override
    public String toString() {
        return "User{user_id=" + user_id + ", sign=" + sign + ", timestamp=" + timestamp
                + ", sdk_flag=" + sdk_flag + "}";
    }
}
