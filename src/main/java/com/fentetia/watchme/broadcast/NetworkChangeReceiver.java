/*
 * Reacts to connectivity broadcasts. When the active network is connected and no recheck is
 * pending, it sets a static flag, creates a WeatherWidget, registers it with WeatherWidgetManager
 * under key 1, asks it to refresh, and posts a NetworkCheckTask to run 30 seconds later. The flag
 * stays set until resetReconnect clears it, so connect broadcasts that arrive in between are
 * ignored. A disconnect is only logged.
 */
package com.fentetia.watchme.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fentetia.watchme.module.weather.WeatherWidgetManager;

import unnamed.AppConfig;
import unnamed.Log2;
import unnamed.NetworkCheckTask;
import unnamed.WeatherWidget;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so one flag is shared by every receiver instance: it is true from the moment a
     * recheck is posted until resetReconnect is called.
     */
    private static boolean reconnectScheduled = false;

    //设置标志位
    public static void resetReconnect(boolean zhengchang){
        reconnectScheduled = false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before AppConfig.instance is set are ignored entirely, so they
        // neither schedule a recheck nor set the flag.
        if (AppConfig.instance == null){
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 获取当前的活动网络信息
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network counts once it is connected; its type is not checked here.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // 网络已连接
            Log2.log("NetworkChangeReceiver", "网络已连接");

            if(reconnectScheduled){
                // 如果已经安排了重接操作，则不再安排新的重接操作
                return;
            }

            // 安排重接操作
            reconnectScheduled = true;

            // 检测断连后，30秒后进行重新检测跟天气连接问题
            // 创建WeatherWidget实例
            WeatherWidget weatherUpdater = new WeatherWidget(1,0,2);
            // （注册监听者）更新监听者列表
            WeatherWidgetManager.getInstance().registerListener(1,weatherUpdater);
            //请求网络数据更新天气信息
            weatherUpdater.refresh(context);

            // 使用Handler来安排重接操作
            Handler handler = new Handler(Looper.getMainLooper());

            //使用Runnable将实现类放入任务队列中
           NetworkCheckTask r = new NetworkCheckTask(this);
            // Posting to the main looper makes the task run on the main thread after 30000 ms,
            // whichever thread delivered the broadcast.
            handler.postDelayed(r, 30000); // 延迟30秒


        } else {
            // 网络已断开
            Log2.log("NetworkChangeReceiver", "网络已断开");
        }
    }
}
