/*
 * Plain data holder for one message. MessageManager saves it into the messages table field for
 * field and rebuilds it from rows in the same way. It has no logic, and the setters accept any
 * value without checks.
 */
package com.milero.sdk.param;

/**
 * 服务端推送的消息，createTime为秒，state 0未读 1已读
 */
public class MessageInfo {
    private String id;
    private int msgType;
    private String title;
    private String message;
    private long createTime;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
