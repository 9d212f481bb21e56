// Stand-in for the TapTap share service builder (com.taptapshare.TapTapShareBuilder).
// This is NOT the real library: share() opens the system share chooser with a plain-text
// ACTION_SEND (title as EXTRA_SUBJECT, contents as EXTRA_TEXT) and returns 0, or returns a
// non-zero code and starts nothing when the title, contents or app id is empty.
package com.taptapshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class TapTapShareBuilder {

    private static final String TAG = "TapTapShareBuilder";

    public static final int SHARE_OK = 0;
    public static final int ERROR_NO_TITLE = 1;
    public static final int ERROR_NO_CONTENTS = 2;
    public static final int ERROR_NO_APP_ID = 3;
    public static final int ERROR_NO_ACTIVITY = 4;
    public static final int ERROR_START_FAILED = 5;

    private String title;
    private String contents;
    private String appId;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Share build() {
        return new Share(title, contents, appId);
    }

    /**
     * A built share request.
     */
    public static class Share {
        private final String title;
        private final String contents;
        private final String appId;

        Share(String title, String contents, String appId) {
            this.title = title;
            this.contents = contents;
            this.appId = appId;
        }

        /**
         * Returns 0 once the chooser is started, otherwise one of the ERROR_ codes.
         */
        public int share(Activity activity) {
            int code = check(activity);
            if (code != SHARE_OK) {
                Log.w(TAG, "share not started, code=" + code);
                return code;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, contents);
            try {
                activity.startActivity(Intent.createChooser(send, title));
            } catch (Exception e) {
                Log.w(TAG, "share: chooser could not start: " + e);
                return ERROR_START_FAILED;
            }
            Log.i(TAG, "share started: appId=" + appId + ", title=" + title);
            return SHARE_OK;
        }

        private int check(Activity activity) {
            if (TextUtils.isEmpty(title)) {
                return ERROR_NO_TITLE;
            }
            if (TextUtils.isEmpty(contents)) {
                return ERROR_NO_CONTENTS;
            }
            if (TextUtils.isEmpty(appId)) {
                return ERROR_NO_APP_ID;
            }
            if (activity == null) {
                return ERROR_NO_ACTIVITY;
            }
            return SHARE_OK;
        }
    }
}
