/*
 * Singleton that collects the device location and dispatches clear, register and request events
 * that carry it. Public methods only post messages to a LocationHandler on a dedicated
 * HandlerThread, so the internal methods run one at a time on that thread. GPS and network
 * listeners are registered with callbacks on the main looper. Before an event is built,
 * lastLocation is seeded from the best enabled provider's last known fix, and a request may block
 * the worker thread while it polls lastLocation for a fix.
 */
package com.tencent.stat.lbs;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatLogger;
import com.tencent.stat.common.StatLoggerFactory;
import com.tencent.stat.event.ClearEvent;
import com.tencent.stat.event.RegisterEvent;
import com.tencent.stat.event.RequestEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatLbsClient {
	public static final int OK = 0;
	public static final String TAG = "MtaSDK";
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile StatLbsClient instance = null;
	static StatLogger logger = StatLoggerFactory.getLogger();
	private Context context = null;
	private LocationManager locationManager = null;
	/**
	 * Read by the worker thread's polling loop and by getLastLocation from any thread, hence
	 * volatile.
	 */
	volatile Location lastLocation = null;
	private Handler handler = null;
	private StatLbsOption locationOption = new StatLbsOption();
	private LbsIdentity lbsIdentity = new LbsIdentity();
	private LocationListener gpsListener = null;
	private LocationListener networkListener = null;
	volatile int status = OK;
	/**
	 * Milliseconds per wait. It grows by 10000 after each wait that ends without a location and
	 * wraps to 10000 once it passes 180000, e.g. 180000 → 190000 → 10000.
	 */
	private int gpsTimeout = 10000;

	private StatLbsClient(Context context) {
		// Keeps the application context rather than the caller's, since the singleton lives as
		// long as the process.
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		logger.setDebugEnable(StatConfig.isDebugEnable());
		HandlerThread handlerThread = new HandlerThread(TAG);
		// The thread must be started before getLooper, which blocks until the thread's looper
		// exists.
		handlerThread.start();
		handler = new LocationHandler(this, handlerThread.getLooper());
	}

	void doClearLocation(StatLbsClearOption option) {
		// A null option is replaced by a default one.
		if (option == null) {
			option = new StatLbsClearOption();
		}
		ClearEvent event = new ClearEvent(context);
		EventDispatcher.getInstance(context).dispatch(event, option);
	}

	void requestLocationInternal(StatLbsRequestOption requestOption) {
		// Only fills an empty cache; getBestProvider returns null when no enabled provider
		// matches, and then lastLocation stays as it is.
		if (lastLocation == null && getBestProvider() != null) {
			lastLocation = locationManager.getLastKnownLocation(getBestProvider());
		}
		logger.d("request lastLocation:" + lastLocation);
		// Level 1 waits but dispatches whatever it has; level 2 fails through the callback with
		// code 10000 if no fix arrives; any other level dispatches at once, possibly with a null
		// location.
		switch (requestOption.getGpsLevel()) {
		case 1:
			waitForLocation(gpsTimeout);
			break;
		case 2:
			boolean ret = waitForLocation(gpsTimeout);
			if (!ret) {
				requestOption.getCallback().onReceive(10000, "GPS is disable.");
				return;
			}
			break;
		default:
			break;
		}

		RequestEvent event = new RequestEvent(context, lastLocation, requestOption);
		EventDispatcher.getInstance(context).dispatch(event, requestOption);
	}

	final void registerInternal(StatUser user, StatLbsRegisterOption option) {
		if (lastLocation == null && getBestProvider() != null) {
			lastLocation = locationManager.getLastKnownLocation(getBestProvider());
		}
		StatLbsRegisterOption registerOption = option;
		if (registerOption == null) {
			registerOption = new StatLbsRegisterOption();
		}

		// The user is stored before the event is built and dispatched.
		StatUserStore.save(context, user);
		RegisterEvent event = new RegisterEvent(context, user, lastLocation);
		EventDispatcher.getInstance(context).dispatch(event, registerOption);

	}

	/**
	 * Returns true once lastLocation is non-null. It does nothing and returns false when no
	 * provider is enabled and nothing is cached. It polls every 200 ms, so max_wait 10000 gives 50
	 * polls, and no poll runs if a location is already cached.
	 */
	private boolean waitForLocation(int max_wait) {
		boolean result = false;

		if (isGpsOpened() || lastLocation != null) {
			int sleep_s = 200;
			int times = max_wait / sleep_s;
			boolean wasRunning = gpsListener != null || networkListener != null;
			startLocationUpdates();

			for (int i = 0; i < times && lastLocation == null; i++) {
				try {
					Thread.sleep(sleep_s);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

			// Listeners that start() had already registered are left running; only ones this wait
			// started are removed.
			if (!wasRunning) {
				stopLocationUpdates();
			}

			if (lastLocation != null) {
				result = true;
			} else {
				// wait longer next time, wrapping back after 180s
				gpsTimeout += 10000;
				if (gpsTimeout > 180000) {
					gpsTimeout = 10000;
				}
			}
		}

		return result;
	}

	/**
	 * Asks for a fine, low-power, no-cost provider without altitude or bearing; the true flag
	 * limits the choice to enabled providers.
	 */
	private String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return locationManager.getBestProvider(criteria, true);
	}

	/**
	 * Parses a JSON array and wraps each element's string form in a StatUser, passing 0 as the
	 * first argument. On any parse error it returns the users added so far, possibly an empty
	 * list, never null.
	 */
	public static ArrayList<StatUser> decode(String data) {
		ArrayList<StatUser> list = new ArrayList<StatUser>(3);
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				StatUser user = new StatUser(0, (array.get(i).toString()));
				list.add(user);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return list;
	}

	private void startGpsLocation() {
		// Does nothing if a GPS listener already exists; updates use locationOption's min time and
		// distance and arrive on the main looper.
		if (gpsListener == null) {
			try {
				logger.d("startGpsLocation locationOption:" + locationOption);
				gpsListener = new LocationListenerImpl(this, LocationManager.GPS_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						locationOption.getMinTime(),
						locationOption.getMinDistance(),
						gpsListener, Looper.getMainLooper());
			} catch (Throwable ex) {
				logger.e(ex);
			}
		}
	}

	private void startNetworkLocation() {
		// Same as startGpsLocation, but for the network provider.
		if (networkListener == null) {
			try {
				logger.d("startNetworkLocation locationOption:" + locationOption);
				networkListener = new LocationListenerImpl(this, LocationManager.NETWORK_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						locationOption.getMinTime(),
						locationOption.getMinDistance(),
						networkListener, Looper.getMainLooper());
			} catch (Throwable ex) {
				logger.e(ex);
			}
		}
	}

	/**
	 * Both start methods skip an existing listener, so repeated calls do not register it twice.
	 */
	final void startLocationUpdates() {
		startGpsLocation();
		startNetworkLocation();
	}

	public static StatLbsClient getInstance(Context context) {
		// Double-checked locking: only the first caller's context is used.
		if (instance == null) {
			synchronized (StatLbsClient.class) {
				if (instance == null) {
					instance = new StatLbsClient(context);
				}
			}
		}
		return instance;
	}

	private void stopGpsLocation() {
		if (gpsListener != null) {
			logger.d("stopGpsLocation");
			locationManager.removeUpdates(gpsListener);
			// Clearing the field lets a later start register a new listener.
			gpsListener = null;
		}
	}

	private void stopNetworkLocation() {
		if (networkListener != null) {
			logger.d("stopNetworkLocation");
			locationManager.removeUpdates(networkListener);
			networkListener = null;
		}
	}

	final void stopLocationUpdates() {
		stopGpsLocation();
		stopNetworkLocation();
	}

	boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * A null option is allowed; doClearLocation substitutes a default.
	 */
	public void clearLocation(StatLbsClearOption option) {
		if (handler != null) {
			logger.d("clearLocation()");
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = option;
			msg.sendToTarget();
		}
	}

	public Context getContext() {
		return context;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public long getLbsId() {
		return lbsIdentity.getId();
	}

	public String getLbsKey() {
		return lbsIdentity.getKey();
	}

	/**
	 * True when either GPS or the network provider is enabled.
	 */
	public boolean isGpsOpened() {
		return isGpsEnabled() || isNetworkEnabled();
	}

	public void register(StatUser user, StatLbsRegisterOption registerOption) {
		// Ignored when user is null. A null registerOption leaves no "option" key, since
		// JSONObject.put with a null value removes the mapping.
		if (handler != null && user != null) {
			logger.d("register()");
			Message msg = handler.obtainMessage();
			msg.what = 1;
			try {
				JSONObject json = new JSONObject();
				json.put("user", user);
				json.put("option", registerOption);
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (JSONException localJSONException) {
				logger.e(localJSONException);
			}
		}
	}

	public void requestLocation(StatLbsRequestOption requestOption) {
		if (handler != null) {
			logger.d("requestLocation with option:" + requestOption);

			// Rejected here so that requestLocationInternal can call getCallback without a null
			// check.
			if ((requestOption == null) || (requestOption.getCallback() == null)) {
				Log.e(TAG, "requestLocation failed. requestOption == null || requestOption.getCallback() == null");

				return;
			}

			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = requestOption;
			handler.sendMessage(msg);
		}
	}

	public void setLbsId(long lbsValue) {
		lbsIdentity.setId(lbsValue);
	}

	public void setLbsKey(String Key) {
		lbsIdentity.setKey(Key);
	}

	/**
	 * Posts message 3, which makes the worker thread register both listeners.
	 */
	public void start() {
		if (handler != null) {
			logger.d("start()");
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Posts message 4, which makes the worker thread remove both listeners.
	 */
	public void stop() {
		if (handler != null) {
			logger.d("stop()");
			handler.sendEmptyMessage(4);
		}
	}

}
