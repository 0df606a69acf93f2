package com.rentevo.lib.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

/**
 * The push receiver: Google's REGISTRATION answers, pushed messages (RECEIVE) and the local pushes of
 * GvUtils.setLocalPushNotification (com.rentevo.push.intent.LOCAL).
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context _context, Intent _intent) {
		String action = _intent.getAction();
		GvUtils.log("|PUSH onReceive " + action);

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			onRegistration(_context.getApplicationContext(), _intent);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
				|| "com.rentevo.push.intent.LOCAL".equals(action)) {
			onPush(_context, _intent);
		}
	}

	private void onRegistration(final Context _context, Intent _intent) {
		final String regId = _intent.getStringExtra("registration_id");
		boolean c2dm = GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM;

		if (regId != null) {
			GCMRegistrar.setRegistrationId(_context, regId);
			if (c2dm) {
				GvMessageManager.shared().sendMessage(50, regId, 0, 0);
			} else {
				final PendingResult result = goAsync();
				new Thread() {
					@Override
					public void run() {
						if (!GvGCMServer.sendGcmRegistrationId(_context, regId)) {
							GCMRegistrar.unregister(_context);
						}
						result.finish();
					}
				}.start();
			}
		} else if (_intent.getStringExtra("unregistered") != null) {
			String oldId = GCMRegistrar.getRegistrationId(_context);
			GCMRegistrar.setRegistrationId(_context, "");
			GCMRegistrar.setRegisteredOnServer(_context, false);
			if (c2dm) {
				GvMessageManager.shared().sendMessage(54, oldId, 0, 0);
			}
		} else {
			GvUtils.log("|PUSH registration error " + _intent.getStringExtra("error"));
		}
	}

	// Push type "2" opens the popup at once, any other goes to the status bar and opens it from there
	private void onPush(Context _context, Intent _intent) {
		Intent target = new Intent();
		target.setClassName(_context, _context.getPackageName() + ".PushActivity");
		if (_intent.getExtras() != null) {
			target.putExtras(_intent.getExtras());
		}
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if ("2".equals(_intent.getStringExtra("pushtype"))) {
			_context.startActivity(target);
			return;
		}

		int id = 0;
		try {
			id = Integer.parseInt(_intent.getStringExtra("gvNotificationId"));
		} catch (Exception e) {
		}
		String title = _intent.getStringExtra("title");
		if (title == null) {
			title = _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
		}

		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(_context, "push")
				.setSmallIcon(_context.getApplicationInfo().icon != 0 ? _context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(_intent.getStringExtra("msg"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(_context, id, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		nm.notify(id, notification);
	}
}
