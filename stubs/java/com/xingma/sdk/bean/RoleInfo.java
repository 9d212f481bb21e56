// Stand-in for the channel SDK's role report bean (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: a plain holder for the fields the project sets.
package com.xingma.sdk.bean;

public class RoleInfo {

    private String roleId;
    private String roleName;
    private int roleLevel;
    private String roleLevelStr;
    private String zoneId;
    private String zoneName;
    private int balance;
    private int vip;
    private int createTime;
    private String partyName;
    private long levelTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelStr(String roleLevelStr) {
        this.roleLevelStr = roleLevelStr;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setLevelTime(long levelTime) {
        this.levelTime = levelTime;
    }

    @Override
    public String toString() {
        return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", roleLevelStr=" + roleLevelStr + ", zoneId=" + zoneId + ", zoneName=" + zoneName
                + ", balance=" + balance + ", vip=" + vip + ", createTime=" + createTime
                + ", partyName=" + partyName + ", levelTime=" + levelTime + "}";
    }
}
