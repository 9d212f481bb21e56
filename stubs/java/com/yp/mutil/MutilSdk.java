// Stand-in for the ad-attribution reporting SDK (com.yp.mutil.MutilSdk).
// This is NOT the real library: it reports nothing; it logs each call and records each pay
// report so a run or a test can read them.
package com.yp.mutil;

import android.app.Activity;
import android.util.Log;

import com.yp.mutilbase.PayReportInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutilSdk {

    private static final String TAG = "MutilSdk";

    private static MutilSdk instance;

    public static synchronized MutilSdk get() {
        if (instance == null) {
            instance = new MutilSdk();
        }
        return instance;
    }

    /** Every PayReportInfo given to payReport, oldest first. */
    public final List<PayReportInfo> payReports = Collections.synchronizedList(new ArrayList<PayReportInfo>());

    private MutilSdk() {
    }

    public void onCreateActivity(Activity activity) {
        log("onCreateActivity:" + (activity != null ? activity.getClass().getSimpleName() : "null"));
    }

    public void setUserUniqueID(String userId) {
        log("setUserUniqueID:" + userId);
    }

    public void loginReport(String userId) {
        log("loginReport:" + userId);
    }

    public void payReport(PayReportInfo info) {
        payReports.add(info);
        log("payReport:" + info);
    }

    public void clear() {
        payReports.clear();
    }

    /** Logs a call as "name:argument", e.g. "loginReport:123" or "onCreateActivity:MainActivity". */
    private void log(String entry) {
        Log.i(TAG, entry);
    }
}
