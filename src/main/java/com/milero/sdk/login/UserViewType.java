/*
 * Names the page that the user interface opens on first.
 */
package com.milero.sdk.login;

/**
 * 用户界面打开时显示的页面
 */
public enum UserViewType {
    LoginView,
    RegisterQuickView,
    RegisterPhoneView
}
