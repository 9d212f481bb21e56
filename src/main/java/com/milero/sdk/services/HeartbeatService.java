/*
 * A bound service that runs a repeating heartbeat on the main thread's Handler. Each run reports a
 * heartbeat, fetches messages, then schedules itself again. The interval is read from
 * Utils.getHeartBeatTime() on every run, so a config change applies from the next beat. Stopping
 * through the binder, or destroying the service, removes the pending run.
 */
package com.milero.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.milero.sdk.api.SdkApi;
import com.milero.sdk.util.Utils;

/**
 * 心跳服务：每隔 Utils.getHeartBeatTime() 秒上报心跳并拉取消息
 */
public class HeartbeatService extends Service {
    private final HeartbeatBinder binder = new HeartbeatBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            SdkApi.sendHeartbeat(HeartbeatService.this);
            SdkApi.fetchMessages(HeartbeatService.this);
            // Seconds to milliseconds: 30 gives 30000.
            handler.postDelayed(this, Utils.getHeartBeatTime() * 1000L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes any pending beat so the runnable is not run again after the service is gone.
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    public class HeartbeatBinder extends Binder {

        /**
         * 立即发一次心跳，之后按间隔重复；重复调用不会叠加。间隔为0时心跳关闭
         */
        public void start() {
            // Removing first keeps repeated start calls from running two loops at once.
            handler.removeCallbacks(beat);
            if (Utils.getHeartBeatTime() > 0) {
                handler.post(beat);
            }
        }

        public void stop() {
            handler.removeCallbacks(beat);
        }
    }
}
