package com.milero.sdk.floatviewv2;

import android.app.Activity;

// Only the members its callers use so far; the screen is finished with its job.
public class WorkOrderActivity extends Activity {
}
