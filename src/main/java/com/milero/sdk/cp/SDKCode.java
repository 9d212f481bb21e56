/*
 * The three outcomes that every listener callback reports: success, failure or cancel.
 */
package com.milero.sdk.cp;

/**
 * SDK回调结果码
 */
public enum SDKCode {
    CODE_SUCCESS,
    CODE_FAIL,
    CODE_CANCEL
}
