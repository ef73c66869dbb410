/*
 * Started service that allows no binding. Returning START_STICKY asks the system to recreate it
 * after it is killed, in which case it is restarted with a null Intent.
 */
package cn.prilatec.kuxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务的占位（无推送 SDK）：首页退出后常驻
 */
public class JPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
