/*
 * Holds the listener and an optional loading dialog for one request. ApiClient calls `onStart`,
 * then `notifySucceed` or `notifyFailed`, then `dismissDialog`, with the last three posted to the
 * main thread. The dialog is created in a runnable posted to the main looper during construction.
 * Because construction comes before `send` enqueues the call, that runnable is queued ahead of the
 * later dismissal, which finds the dialog already shown.
 */
package com.milero.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.widget.LoadingDialog;

public class RequestSession {

    public HttpListener listener;
    public Activity activity;
    public boolean cancelable;
    public LoadingDialog loadingDialog;

    public RequestSession(Activity mActivity,HttpListener httpListener,boolean isCancelable,boolean isShowLoading) {
        this.activity = mActivity;
        this.cancelable = isCancelable;
      
        if (activity != null && isShowLoading) {
        	new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
		            // Built on the main thread, because dialog creation and `show` must run there.
		            loadingDialog = new LoadingDialog(activity, ResourceUtil.getStyleId(activity, "ppa_waite_dialog"));
		            loadingDialog.setCancelable(cancelable);
		            loadingDialog.show();
		            
				}
			});
          
        }
        listener = httpListener;
    }

    public void onStart(int requestId) {
    }

    public void dismissDialog(int requestId) {
        // The null check covers sessions created without an activity or without loading, where no
        // dialog exists.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null) {
            loadingDialog.dismiss();
        }
    }

    public void notifyFailed(int requestId,String message) {
    	if(listener != null) {
            // Always reports -1 to the listener, whatever requestId is passed in.
            listener.onFailed(-1, message);
        }
    }
    public void notifySucceed(int requestId,String tag,String message) {
    	if(listener != null) {
            listener.onSucceed(0, tag, message);
        }
    }

}
