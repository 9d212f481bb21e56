/*
 * Single callback; agree is true when the user accepted the protocol.
 */
package com.milero.sdk.view.dialog;

/**
 * 用户协议弹框的选择结果
 */
public interface ProtocolDialogListener {
    void onAgree(boolean agree);
}
