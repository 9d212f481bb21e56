/*
 * Asks for confirmation on exit as a BaseDialogFragment. It inflates ppa_pay_exit_dialog_view,
 * fills the title and text from string resources in onContentReady, and handles both buttons
 * itself. The left button dismisses the dialog and finishes the host activity; any other click
 * only dismisses.
 */
package com.milero.sdk.view.dialog;

import android.view.View;

import com.milero.sdk.util.ResourceUtil;

public class PayExitDialog extends BaseDialogFragment implements View.OnClickListener{

    @Override
    public void onContentReady() {
        super.onContentReady();
        setTextByName("tv_title", getResString("ppa_pay_exit_dialog_title"))
                .setTextByName("tv_content", getResString("ppa_pay_exit_dialog_content"))
                .setClickListenerByName("btn_left", this)
                .setClickListenerByName("btn_right", this);

    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutId(context,"ppa_pay_exit_dialog_view");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == getResId("btn_left")) {
            dismiss();
            getActivity().finish();
        }else {
            dismiss();
        }
    }
}
