/*
 * Plain holder for a game role: role and server ids and names, level, creation time, VIP level,
 * gender and power. Values are set field by field with no validation. Level and creation time are
 * ints, while ids, names and VIP level are strings, so callers pass each in its own type.
 */
package com.milero.sdk.cp;

/**
 * 游戏角色信息
 */
public class RoleInfo {
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String gender;
    private int power;
    /**
     * 0 when never set, like roleLevel and power.
     */
    private int roleCreateTime;
    private String vipLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
