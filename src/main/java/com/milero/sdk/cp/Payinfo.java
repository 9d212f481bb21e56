/*
 * Order data that the game fills in for a purchase, made Parcelable so it can pass between
 * components. writeToParcel and the Parcel constructor handle the same ten fields in the same
 * order. CREATOR rebuilds instances and arrays.
 */
package com.milero.sdk.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏下单信息，经Parcel传给收银台
 */
public class Payinfo implements Parcelable {
    private float amount;
    private String cpOrderId;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String extend;

    public Payinfo() {
    }

    /**
     * Reads must follow the exact order written below: amount, seven strings, roleLevel, then
     * extend. A new field must go at the same position in both places, or every later field is
     * read from the wrong bytes.
     */
    protected Payinfo(Parcel in) {
        amount = in.readFloat();
        // readString returns null where writeString wrote null, so unset fields stay null after a
        // round trip.
        cpOrderId = in.readString();
        productId = in.readString();
        productName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        extend = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // amount is a float, so a value such as 0.1 is kept as the nearest float, not exactly.
        dest.writeFloat(amount);
        dest.writeString(cpOrderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeString(extend);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR field; without it, reading
     * a Payinfo from a Parcel fails at runtime.
     */
    public static final Creator<Payinfo> CREATOR = new Creator<Payinfo>() {
        @Override
        public Payinfo createFromParcel(Parcel in) {
            return new Payinfo(in);
        }

        @Override
        public Payinfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the contract expects.
            return new Payinfo[size];
        }
    };

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
