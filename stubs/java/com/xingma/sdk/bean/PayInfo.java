// Stand-in for the channel SDK's payment request bean (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: a plain holder for the fields the project sets.
package com.xingma.sdk.bean;

public class PayInfo {

    /** Amount in the smallest currency unit (cents). */
    private int amount;
    private String productId;
    private String productName;
    private int count;
    private String productDesc;
    private String extraInfo;
    private RoleInfo roleInfo;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        return "PayInfo{amount=" + amount + ", productId=" + productId + ", productName=" + productName
                + ", count=" + count + ", productDesc=" + productDesc + ", extraInfo=" + extraInfo
                + ", roleInfo=" + roleInfo + "}";
    }
}
