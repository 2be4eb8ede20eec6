/*
 * Keeps a long-poll loop running on a dedicated low-priority looper thread and forwards each
 * received Update to every registered client Messenger. Clients register or unregister by sending
 * what 1 or 2 to the binder's Messenger. Registering, onStartCommand and a connectivity broadcast
 * reporting a connected network all call startPolling, which sets running, queues MSG_START and
 * takes the wake and wifi locks. MSG_START fetches server data and then polls, MSG_REQUEST polls
 * again, and each outcome reschedules through scheduleUpdate. The messengers list is shared
 * between the client handler and the worker thread, so every access synchronizes on it.
 */
package com.welvevik.vkfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.welvevik.vkfree.commands.GetLongPollServerCommand;
import com.welvevik.vkfree.commands.GetLongPollServerCommand.LongPollServerData;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.util.AppLog;
import java.util.ArrayList;

import com.welvevik.vkfree.commands.LongPollData;
import com.welvevik.vkfree.commands.LongPollUpdateCommand;

public class LongPollService extends Service {

	/**
	 * What 1 adds msg.replyTo to the subscribers and starts polling if it is stopped, and what 2
	 * removes it; adding the same messenger twice makes it receive each update twice.
	 */
	class IncomingHandler extends Handler { // Handler of incoming messages from clients.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // register client
				synchronized (messengers) {
					messengers.add(msg.replyTo);
				}

				if (!running) {
					startPolling();
				}

				break;

			case 2: // unregister client
				synchronized (messengers) {
					messengers.remove(msg.replyTo);
				}

				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	private final Messenger messenger = new Messenger(new IncomingHandler());

	private static final int MSG_START = 256;
	private static final int MSG_REQUEST = 257;

	private WorkerThread worker;
	/**
	 * Set when a server fetch or poll throws; scheduleUpdate reads it once and clears it, stopping
	 * polling if the error is recoverable.
	 */
	private ExceptionWithErrorCode lastError;
	/**
	 * Exponent of the retry delay; it grows on every scheduleUpdate call and drops back to 0 only
	 * after a poll that was not marked failed.
	 */
	private int backoffAttempts;
	private Handler handler;

	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	private ConnectivityManager connectivityManager;

	/**
	 * When false, scheduleUpdate queues nothing, so messages already queued still run but the
	 * chain ends after them.
	 */
	private boolean running = false;

	private ArrayList<Messenger> messengers = new ArrayList<Messenger>();

	private LongPollServerData serverData;
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (netInfo != null && netInfo.isConnected()) {
				AppLog.debug(128, "connectivity: CONNECTED");
				startPolling();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			// Not reference counted, so repeated acquire calls from startPolling do not stack and
			// one release in stopPolling frees the lock.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.setReferenceCounted(false);
		}

		final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
			wifiLock.setReferenceCounted(false);
		}

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		worker = new WorkerThread("LongPoll worker");
		// Bound to the worker's looper so the blocking network calls in fetchServerData and
		// pollUpdates run off the thread that handles client messages.
		handler = new Handler(worker.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_START: {
					LongPollServerData serverData = fetchServerData();
					if (serverData != null) {
						// Stored before polling because pollUpdates reads the field and returns at
						// once while it is null.
						LongPollService.this.serverData = serverData;
						pollUpdates();
					} else {
						AppLog.debug(128, "failed to get mServerUrl");
						scheduleUpdate(MSG_START);
					}

					break;
				}

				case MSG_REQUEST: {
					pollUpdates();
					break;
				}
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(connectivityReceiver);

		stopPolling();

		worker.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPolling();
		return START_STICKY;
	}

	private synchronized void startPolling() {

		running = true;

		scheduleUpdate(MSG_START);

		if (wakeLock != null) {
			// The timeout releases the CPU lock after five minutes even if stopPolling is never
			// reached.
			wakeLock.acquire(5 * 60 * 1000);
		}

		if (wifiLock != null) {
			wifiLock.acquire();
		}
	}

	private synchronized void stopPolling() {
		running = false;

		if (wakeLock != null) {
			wakeLock.release();
		}

		if (wifiLock != null) {
			wifiLock.release();
		}
	}

	private LongPollServerData fetchServerData() {
		AppLog.debug(128, "getLongPollServer()");
		final GetLongPollServerCommand command = new GetLongPollServerCommand(true);
		try {
			return command.call();
		} catch (ExceptionWithErrorCode e) {
			lastError = e;
			return null;
		}
	}

	private void pollUpdates() {
		if (serverData == null) {
			return;
		}

		AppLog.debug(128, "longPollUpdate()");
		try {
			final LongPollUpdateCommand command = new LongPollUpdateCommand(serverData.server, serverData.key,
					serverData.pts, serverData.lastEventId);
			LongPollData lpData = command.call();

			// A failed response leads back to MSG_START, so fresh server data is fetched before
			// the next poll.
			if (lpData.failed) {

				scheduleUpdate(MSG_START);
				return;

			} else {

				for (Update update : lpData.updates) {
					AppLog.debug(128, "update: " + update);

					synchronized (messengers) {
					for (int i = messengers.size() - 1; i >= 0; i--) {
						Messenger m = messengers.get(i);
						try {

							// Each client gets its own Message with what 3 and the Update as obj.
							Message msg = Message.obtain(null, 3, 0, 0, update);
							m.send(msg);

						} catch (RemoteException e) {
							// The client is dead. Remove it from our list;
							// we are going through the list
							// from back to front so this is safe to do
							// inside the loop.
							messengers.remove(i);
						}
					}
					}
				}

				// Advancing the event id makes the next MSG_REQUEST continue after the updates
				// just delivered.
				serverData.lastEventId = lpData.lastEventId;
				backoffAttempts = 0;

			}

		} catch (ExceptionWithErrorCode e) {
			e.printStackTrace();
			lastError = e;

			// A recoverable error clears lastError here, so the refetch under MSG_START is not cut
			// short by scheduleUpdate.
			if (e.isRecoverable()) {
				lastError = null;
				scheduleUpdate(MSG_START);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after a successful poll, a non-recoverable error or any other exception, so
		// polling continues with the stored server data.
		scheduleUpdate(MSG_REQUEST);
	}

	/**
	 * Schedule next update with exponential backoff
	 */
	private void scheduleUpdate(int what) {

		if (!running) {
			return;
		}

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			// no Internet
			stopPolling();
			lastError = null;
			return;
		}

		if (lastError != null) {
			if (lastError.isRecoverable()) {
				stopPolling();
				lastError = null;
				return;
			}

			lastError = null;
		}

		// Delay in milliseconds is 2^attempts clamped to 50..10000: attempts 0 gives 1, raised to
		// 50; attempts 6 gives 64; attempts 14 gives 16384, cut to 10000.
		int delay = Math.max(Math.min((int) Math.pow(2, backoffAttempts++), 10000), 50);
		AppLog.debug(128, "requestUpdate(): what = " + what + ", delay = " + delay);

		// Drops any pending message of the same kind, so repeated startPolling calls do not start
		// parallel poll chains.
		handler.removeMessages(what);

		handler.sendEmptyMessageDelayed(what, delay);
	}

	private class WorkerThread implements Runnable {
		private final Object lock = new Object();
		private Looper looper;

		WorkerThread(String name) {
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();

			// Blocks the constructor until run has published the looper, so getLooper never
			// returns null to the Handler constructor; interrupts are ignored and the wait
			// continues.
			synchronized (lock) {
				while (looper == null) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						// ignore the exception
					}
				}
			}
		}

		public Looper getLooper() {
			return looper;
		}

		public void quit() {
			looper.quit();
		}

		public void run() {
			synchronized (lock) { // get Looper
				Looper.prepare();
				looper = Looper.myLooper();
				lock.notifyAll();
			}

			Looper.loop();
		}
	}
}
