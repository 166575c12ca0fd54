/*
 * Starts HomeActivity after the device finishes booting, ignoring other broadcast actions. A
 * one-shot timer waits 2700 ms, then launches the activity only if a network is available,
 * otherwise logging an error.
 */
package com.ixdalio.yisuoyun.ui.doublewindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.quatatia.base.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开机自启动
 */
public class AutoiniciadorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {   //Una vez que el sistema operativo haya cargado
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the timer's background thread once this
                    // single run completes.
                    timer.cancel();
                    //Se verifica que existe una conexión a internet
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        Intent in = new Intent(context, HomeActivity.class);
                        // Required because the context here is not an Activity.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);
                        context.startService(in);
                    } else {
                        Log.e("CrashHandler", "自启动失败！");
                    }
                }
            }, 2700); //se espera 2,7 segundos
        }
    }
}
