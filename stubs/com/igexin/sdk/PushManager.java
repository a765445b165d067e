// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk.PushManager): initialize hands the
// app its client id by the broadcast the app's receiver reads (int "action" 10002, "clientid");
// stopService stops the service before a pending delivery.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	// One client id per installation, here per process.
	private static final String clientId = UUID.randomUUID().toString().replace("-", "");
	private Handler handler;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(final Context context) {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.igexin.sdk.action.clientid");
				intent.setPackage(context.getPackageName());
				intent.putExtra("action", 10002);
				intent.putExtra("clientid", clientId);
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Only drops a client-id broadcast not yet posted; GeTui's stopService stops the push service
	 * itself.
	 */
	public synchronized void stopService(Context context) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
