/*
 * Callback interface whose single method receives one boolean answer.
 */
package com.yp.platform;

/**
 * 渠道是否需要显示分享按钮
 */
public interface NeedShareListener {
    void onNeed(boolean need);
}
