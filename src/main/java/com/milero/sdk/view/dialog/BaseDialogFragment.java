/*
 * Builds DialogFragment dialogs whose content comes either from a layout id or from a view a
 * subclass supplies, and offers chained helpers to set text and click listeners by id or by
 * resource name. onAttach stores the Context. onCreateDialog then builds a Dialog in the
 * ppa_waite_dialog style, fills contentView and calls onContentReady, so subclasses set up their
 * views in that hook. onDetach clears context, so the name-based helpers depend on being called
 * between attach and detach.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    public Context context;
    public View contentView;

    // Returning 0 makes the dialog use createContentView() instead of a layout
    public int getLayoutResId() {
        return 0;
    }

    public View createContentView() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        // A non-zero layout id wins. createContentView is only consulted when the id is 0, and if
        // it also returns null the dialog gets no content view.
        if(getLayoutResId() != 0) {
            contentView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        }else {
            contentView = createContentView();
        }
        if(contentView != null){
            dialog.setContentView(contentView);
        }
        // Runs after contentView is assigned and before the dialog is returned, so findView works
        // here. It runs even when contentView is null, and then findView throws.
        onContentReady();
        return dialog;
    }

    // Called once the content view has been created
    public void onContentReady() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Throws NullPointerException when no content view exists. A missing id returns null, which
     * the setters below turn into their own NullPointerException.
     */
    public <T extends View> T findView(int id){
        checkNotNull(contentView,"thd dialog content view is null,check it again");
        return contentView.findViewById(id);
    }

    public BaseDialogFragment setClickListener(int id, View.OnClickListener clickListener) {
        View view = findView(id);
        checkNotNull(view,"setViewClick but tartget view is null");
        view.setOnClickListener(clickListener);
        return this;
    }

    public BaseDialogFragment setTextById(int id, CharSequence text) {
        // The generic return is cast on assignment, so an id that belongs to a non-TextView fails
        // here with ClassCastException.
        TextView tv = findView(id);
        checkNotNull(tv,"setText but target view is null");
        tv.setText(text);
        return this;
    }

    public BaseDialogFragment setClickListenerByName(String name, View.OnClickListener clickListener) {
        setClickListener(getResId(name), clickListener);
        return this;
    }

    public BaseDialogFragment setTextByName(String name, CharSequence text) {
        setTextById(getResId(name), text);
        return this;
    }

    /**
     * Uses the stored context, which is null before onAttach and after onDetach.
     */
    public int getResId(String name) {
        return ResourceUtil.getId(context, name);
    }

    public String getResString(String name){
        return ResourceUtil.getString(context,name);
    }

    public final void checkNotNull(Object obj, String msg) {
        if(obj == null) {
            throw new NullPointerException(BaseDialogFragment.class.getName() + ":" + msg);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
