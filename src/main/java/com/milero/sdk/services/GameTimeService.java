/*
 * A bound service whose binder times play with the elapsedRealtime clock and adds each finished
 * stretch to a stored total. Calls to start and stop must pair up. A second start before stop
 * keeps the first start time, and a stop without a start does nothing.
 */
package com.milero.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.milero.sdk.util.SharePrefUtil;

/**
 * 在线时长服务：把前台游戏时长（毫秒）累计到 "key_start_game_time"
 */
public class GameTimeService extends Service {
    private final TimeBinder binder = new TimeBinder();
    /**
     * 0 means no stretch is being timed; stop resets it to 0.
     */
    private long startAt = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class TimeBinder extends Binder {

        public void start() {
            if (startAt == 0) {
                startAt = SystemClock.elapsedRealtime();
            }
        }

        public void stop() {
            if (startAt != 0) {
                long played = SystemClock.elapsedRealtime() - startAt;
                // Read, add, write: a stored 60000 plus 15000 played stores 75000, so the total
                // builds up across stretches.
                SharePrefUtil.putLong("key_start_game_time", SharePrefUtil.getLong("key_start_game_time", 0L) + played);
                startAt = 0;
            }
        }
    }
}
