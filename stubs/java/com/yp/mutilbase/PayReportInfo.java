// Stand-in for the ad-attribution pay report bean (com.yp.mutilbase.PayReportInfo).
// This is NOT the real library: a plain holder for the fields the project sets.
package com.yp.mutilbase;

public class PayReportInfo {

    private float money;
    private String productId;
    private String productName;
    private String payType;
    private String producType;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProducType(String producType) {
        this.producType = producType;
    }

    @Override
    public String toString() {
        return "PayReportInfo{money=" + money + ", productId=" + productId + ", productName=" + productName
                + ", payType=" + payType + ", producType=" + producType + "}";
    }
}
