/*
 * Keeps a queue of pay orders as a JSON array in shared preferences. Every method loads the whole
 * list, changes it and saves it again, and the methods are synchronized so these read-modify-write
 * steps do not overlap. New orders go to the end, so peekOrder yields the oldest.
 * increaseCheckCount counts lookups per order, and markReported or removeOrder take an order out
 * of the queue.
 */
package com.milero.sdk.report;

import com.alibaba.fastjson.JSON;
import com.milero.sdk.util.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报的支付订单，按下单先后保存在本地，等订单查询成功后上报
 */
public class AdReporter {
    private static final String KEY_ORDERS = "ppa_report_orders";
    private static AdReporter instance;

    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    private List<AdEventBuilder> load() {
        // A missing preference defaults to "[]" and parses to an empty list; the null check below
        // covers a null parse result.
        List<AdEventBuilder> orders = JSON.parseArray(SharePrefUtil.getString(KEY_ORDERS, "[]"), AdEventBuilder.class);
        return orders == null ? new ArrayList<AdEventBuilder>() : orders;
    }

    private void save(List<AdEventBuilder> orders) {
        SharePrefUtil.putString(KEY_ORDERS, JSON.toJSONString(orders));
    }

    /**
     * 记下订单及下单时间（秒），查询次数从0开始；同一订单号只保留最新的一条
     */
    public synchronized void reportPay(AdEventBuilder builder) {
        List<AdEventBuilder> orders = load();
        // remove(null) just returns false when no order has this id, so a new order is appended
        // without error; example: [A, B] with a new A gives [B, A].
        orders.remove(find(orders, builder.getOrderId()));
        // Seconds since the epoch, stored in an int.
        builder.setTime((int) (System.currentTimeMillis() / 1000));
        builder.setCheckCount(0);
        orders.add(builder);
        save(orders);
    }

    private static AdEventBuilder find(List<AdEventBuilder> orders, String orderId) {
        for (AdEventBuilder order : orders) {
            if (order.getOrderId() != null && order.getOrderId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * 最早的待上报订单，没有时返回null
     */
    public synchronized AdEventBuilder peekOrder() {
        List<AdEventBuilder> orders = load();
        // Orders come from a fresh parse on every load, so changing a returned order does not
        // persist; the update methods reload and save instead.
        return orders.isEmpty() ? null : orders.get(0);
    }

    public synchronized AdEventBuilder getOrder(String orderId) {
        return find(load(), orderId);
    }

    public synchronized void increaseCheckCount(String orderId) {
        List<AdEventBuilder> orders = load();
        // An unknown order id is ignored and nothing is saved.
        AdEventBuilder order = find(orders, orderId);
        if (order != null) {
            order.setCheckCount(order.getCheckCount() + 1);
            save(orders);
        }
    }

    /**
     * 已上报的订单不再查询
     */
    public synchronized void markReported(String orderId) {
        removeOrder(orderId);
    }

    public synchronized void removeOrder(String orderId) {
        List<AdEventBuilder> orders = load();
        // The list is rewritten only when an order was actually removed.
        if (orders.remove(find(orders, orderId))) {
            save(orders);
        }
    }

    /**
     * Order record kept in the queue; AdReporter sets time and checkCount itself, overwriting
     * whatever the caller put there.
     */
    public static class AdEventBuilder {
        private String userId;
        private String orderId;
        private String productName;
        private String productId;
        private String productType;
        private String payType;
        private float amount;
        private int time;
        private int checkCount;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        /**
         * Returns the same amount field as getAmount.
         */
        public float getMoney() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getAmount() {
            return amount;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getCheckCount() {
            return checkCount;
        }

        public void setCheckCount(int checkCount) {
            this.checkCount = checkCount;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }
}
