/*
 * Fetches the current user's coupon list from the server, keeps it sorted by condition, and
 * reorders it for a given price. requestCoupons signs a user_coupon_list request, parses the data
 * array into CouponInfo objects and passes them through sortByCondition. It then reports 0 or -1
 * to the callback. splitByCondition reads that stored list, so a request must complete first,
 * because coupons is null until then.
 */
package com.milero.sdk.ui;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.bean.CouponInfo;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 优惠券管理类
 */
public class CouponManager {
    public static CouponManager instance;
    /**
     * The list is replaced as a whole on each successful fetch, never merged.
     */
    public List<CouponInfo> coupons;

    public List<CouponInfo> getCoupons() {
        return coupons;
    }

    public static synchronized CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    /**
     * 分割优惠券，满足使用条件的排在前面
     * @param price 商品价格
     */
    public List<CouponInfo> splitByCondition(float price) {
        List<CouponInfo> canUseLists = new ArrayList<>();
        List<CouponInfo> cannotUseLists = new ArrayList<>();
        List<CouponInfo> resultList = new ArrayList<>();
        // A coupon is usable when its condition is at or below the price. Example: with price 80
        // and conditions 100, 50 and 80, the result is 80 then 50 (usable) and then 100
        // (unusable).
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).getCondition() <= price) {
                canUseLists.add(coupons.get(i));
            } else {
                cannotUseLists.add(coupons.get(i));
            }
        }
        if (canUseLists.size() > 0) {
            resultList.addAll(sortByCondition(canUseLists));
        }
        if (cannotUseLists.size() > 0) {
            resultList.addAll(sortByCondition(cannotUseLists));
        }
        return resultList;
    }

    /**
     * 优惠券排序，按使用条件从高到低排列
     */
    public final List<CouponInfo> sortByCondition(List<CouponInfo> couponList) {
        // This raw Comparator orders id-to-condition entries by condition, highest first.
        Comparator comparator = new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        };
        // TreeMap keeps ids in ascending order and Collections.sort is stable, so coupons with
        // equal conditions come out by ascending id. Example: ids 3, 1, 2 with conditions 50, 100,
        // 50 give 1, 2, 3. Coupons that share an id collapse into one entry, so only one of them
        // is returned.
        Map<Integer, Integer> map = new TreeMap<>();
        for (int i = 0; i < couponList.size(); i++) {
            map.put(couponList.get(i).getId(), couponList.get(i).getCondition());
        }
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(map.entrySet());
        Collections.sort(list, comparator);
        List<CouponInfo> newList = new ArrayList<>();
        // Each sorted id is matched back to its CouponInfo, and the break keeps one coupon per id.
        // The work grows with the product of the two list sizes.
        for (int i = 0; i < list.size(); i++) {
            for (CouponInfo info : couponList) {
                Map.Entry<Integer, Integer> entry = list.get(i);
                if (info.getId() == entry.getKey()) {
                    newList.add(info);
                    break;
                }
            }
        }
        return newList;
    }

    public void requestCoupons(final Activity activity, CouponCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        // The timestamp is in whole seconds, as a string.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        SignUtil.addCommonParams(paramMap, activity, timeStamp, "");
        paramMap.put("user_id", AccountManager.get().getUid());
        paramMap.put("apitype", "user_coupon_list");
        // The signature covers the common params, user_id and apitype; sign is added afterward, so
        // it is not part of its own input.
        String sign = SignUtil.sign(paramMap);
        paramMap.put("sign", sign);
        ApiHelper.postWithDialog(activity, paramMap, "", new HttpListener() {
            @Override
            public void onSucceed(int requestCode, String tag, String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                LogUtil.e(response);
                // A response with no ret key, or a nonzero ret, reports -1 and logs the raw
                // response.
                if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) {
                    if (jsonObject.containsKey("data")) {
                        String data = jsonObject.getString("data");
                        // Only ret 0 with data replaces the list; otherwise the previous coupons
                        // stay, and ret 0 without data reports -1.
                        coupons = JSON.parseArray(data, CouponInfo.class);
                        coupons = sortByCondition(coupons);
                        if (callback != null) {
                            callback.onFinish(0);
                        }
                    } else if (callback != null) {
                        callback.onFinish(-1);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish(-1);
                    }
                    LogUtil.e("获取失败：" + response);
                }
            }

            @Override
            public void onFailed(int requestCode, String msg) {
                if (callback != null) {
                    callback.onFinish(-1);
                }
                LogUtil.e("获取失败");
            }
        });
    }

    public interface CouponCallback {
        void onFinish(int code);
    }
}
