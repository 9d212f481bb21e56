/*
 * Builds a dialog from the lc_activity layout and fills its StackView with one ImageView per entry
 * of the given list. Back presses and outside touches are disabled, so the close image is the
 * user's way out. Resources are looked up by name at run time through getIdentifier, so a missing
 * name yields id 0 rather than a build error.
 */
package com.lib.platform.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.StackView;

import com.milero.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LcActivityDialog extends Dialog {
    List<Map<String,String>> datas;
    public LcActivityDialog(Context context, List<Map<String, String>> datas) {
        // getStyleId is static because the style id is needed inside the super call, before any
        // instance method may run.
        super(context,getStyleId(context, "LcActivityDialog"));
        this.datas = datas;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lc_activity"), null);
        setContentView(view);
        ImageView imageView = view.findViewById(getId(context, "close"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LcActivityDialog.this.cancel();
            }
        });
        StackView stack = (StackView) findViewById(getId(context, "content"));
        // one image per data entry; a StackView takes its children from an adapter
        List<View> images = new ArrayList<>();
        for (Map<String, String> data:datas){
            ImageView image = new ImageView(context);
            // Each image shows lc_close_icon_2, and the values inside each data map are not read
            // here.
            image.setImageResource(getDrawableId(context,"lc_close_icon_2"));
            images.add(image);
        }
        // Resource id 0 is never inflated: getView returns the prebuilt view for the position and
        // ignores convertView, so each entry keeps its own ImageView.
        stack.setAdapter(new ArrayAdapter<View>(context, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
    }




    /**
     * Returns 0 for a null context or an unknown name, which is also what getIdentifier gives for
     * a missing name. The instance helpers below follow the same rule for the drawable, id and
     * layout types.
     */
    public static int getStyleId(Context context,String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"style",context.getPackageName());
    }
    public int getDrawableId(Context context,String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }

    public int getId(Context context,String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"id",context.getPackageName());
    }
    public int getLayoutId(Context context,String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"layout",context.getPackageName());
    }
}
