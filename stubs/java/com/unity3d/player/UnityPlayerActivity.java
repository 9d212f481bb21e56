// Stand-in for the Unity engine host activity (com.unity3d.player.UnityPlayerActivity).
// This is NOT the real Unity library: the game engine is not part of this build, so this
// activity only shows a plain full-screen placeholder view.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    private static final String TAG = "UnityPlayerActivity";

    /**
     * Unity's activity builds a UnityPlayer view and forwards lifecycle and input events to it;
     * here only onCreate is overridden, and no player exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: showing placeholder view, the game engine is not part of this build");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0x1a, 0x1a, 0x1a));

        TextView text = new TextView(this);
        text.setText("The game engine is not part of this build.");
        text.setTextColor(Color.LTGRAY);
        text.setGravity(Gravity.CENTER);
        root.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
