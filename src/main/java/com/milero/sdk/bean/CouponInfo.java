/*
 * Coupon data: the id, the threshold condition, the discount price, the expiry endTime kept as a
 * string, and a select flag. It only holds values; nothing here checks the threshold or the
 * expiry.
 */
package com.milero.sdk.bean;

/**
 * 优惠券：满condition减price，endTime为到期时间（秒）
 */
public class CouponInfo {
    private int id;
    private int condition;
    private int price;
    private String endTime;
    /**
     * Per-instance selection flag, false by default.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
