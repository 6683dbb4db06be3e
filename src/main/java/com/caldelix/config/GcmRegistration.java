/*
 * Gets a push registration id for the device and passes it on, either to an InstallService or to
 * the server through an API request. Both entry points check Play Services and read the saved id
 * under "GCMREGID". An empty id starts a background task that retries registration; a saved id is
 * forwarded at once. The registered flag, service and interval are set only by registerWithService
 * and are kept across calls, so they decide where ids from later registerWithActivity calls go.
 * Server replies arrive through the result receiver at onResult.
 */
package com.caldelix.config;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.caldelix.AppHelper;
import com.caldelix.InstallService;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.SimpleResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

public class GcmRegistration implements OverrideResultReceiver.ResultListener {
	private String registrationId = "";
	private Context context;
	private Activity activity;
	private GoogleCloudMessaging gcmClient;
	private OverrideResultReceiver resultReceiver;
	private Object service;
	/**
	 * Chooses the route for ids: true sends them to the stored service, false sends them to
	 * sendRegistrationToServer.
	 */
	private Boolean registered = false;
	private int interval;
	private IntentFilter filter = new IntentFilter();

	public GcmRegistration() {
		if (filter != null) {
			filter.addAction("GCM_RECEIVED_ACTION");
		}
	}

	public void registerWithService(InstallService service, int interval) {
		context = service.getApplicationContext();
		this.interval = interval;
		registered = true;
		this.service = service;
		try {
			if (checkPlayServices()) {
				gcmClient = GoogleCloudMessaging.getInstance(context);
				AppHelper.getInstance();
				registrationId = AppHelper.getInstance().getStringValue(context,
						1, "GCMREGID");
				if (registrationId.equals("")) {
					registerInBackground();
				} else {
					// A saved id skips network registration and goes straight to the service with
					// the caller's interval.
					service.registerDevice(registrationId, interval);
				}
			} else {
				AppHelper.getInstance().logError("GCMPUSH",
						"PushNotification/checkPlayServices not available error// ");
			}
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e,
					"CaldelixApp/GCMPushRegistration/registerClient/Exception/push registration to server");

		}
	}

	public void registerWithActivity(Activity activity, Handler handler) {
		context = activity.getApplicationContext();
		this.activity = activity;
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		try {
			if (checkPlayServices()) {
				gcmClient = GoogleCloudMessaging.getInstance(context);
				registrationId = AppHelper.getInstance().getStringValue(context,
						1, "GCMREGID");
				if (registrationId.equals("")) {
					registerInBackground();
				} else {
					// The registered flag is only true if registerWithService ran earlier on this
					// object, and only then is the cast service non-null.
					if (registered) {
						((InstallService) service).registerDevice(registrationId, interval);
					} else if (registrationId != null) {
						sendRegistrationToServer(registrationId);
					}
				}
			} else {
				AppHelper.getInstance().logError("GCMPUSH",
						"PushNotification/checkPlayServices not available error// ");
			}
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e,
					"CaldelixApp/GCMPushRegistration/registerClient/Exception/push registration to server");
		}
	}

	/**
	 * Any result other than SUCCESS returns false. The error dialog, with request code 9000, is
	 * shown only for a user-recoverable error while a live activity is present; the service path
	 * never sets the activity, so it gets no dialog.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			try {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					if ((activity != null) && !(activity.isFinishing())) {
						GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
								9000).show();
					}
				}
			} catch (Exception e) {
				AppHelper.getInstance().reportAnalytics(context, 1, e,
						"CaldelixApp/GCMPushRegistration/checkPlayServices()/Exception/while dialog show");
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return runRegistration(params);
			}

			protected String runRegistration(Object... params) {
				String regId = "";
				boolean regResult = false;
				String msg = "";
				int loopCount = 0;
				// retries every 2 seconds, giving up after more than 5 attempts
				while (!regResult) {
					loopCount++;
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						if (gcmClient == null) {
							gcmClient = GoogleCloudMessaging.getInstance((context));
						}
						regId = gcmClient.register(AppConfig.pushSenderId);
					} catch (IOException ex) {
						AppHelper.getInstance().reportAnalytics(context, 1, ex,
								"CaldelixApp/GCMPushRegistration/registerInBackground/IOException/push registration to server");
						msg = "Error :" + ex.getMessage();
					}
					if (!regId.isEmpty() || (loopCount>5)) {
						regResult = true;
					}
					if (!regId.isEmpty()) {
						msg = "Device registered, registration ID=" + regId;
						AppHelper.getInstance().logError("XXXGCMREGXXX", msg);
						if (registered) {
							((InstallService) service).registerDevice(regId, interval);
						} else {
							sendRegistrationToServer(regId);
						}
						// The id is saved after it is forwarded, so later register calls read it
						// and skip background registration.
						AppHelper.getInstance().saveString(context, 1,
								"GCMREGID", regId);
					}
				}
				return msg;
			}

		}.execute(null, null, null);
	}

	/**
	 * Records regId as the current id. It is posted under "REGISTERID" as request type 14 only
	 * when the network is available and the id is not blank after trimming. The reply goes to
	 * resultReceiver, which only registerWithActivity sets.
	 */
	public void sendRegistrationToServer(String regId) {
		try {
			if (AppHelper.getInstance().isNetworkAvailable(context)) {
				registrationId = regId;
				if ((registrationId != null) && (registrationId.trim().length() > 0)) {
					HashMap<String, String> parameterMap = new HashMap<String, String>();
					parameterMap.put("REGISTERID", registrationId);
					ApiUrl api = new ApiUrl(1);
					new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 14,
							parameterMap), 14, resultReceiver, api.appendEndpoint(14)).execute(AppConfig.postMethod);
				}
			}
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e,
					"CaldelixApp/GCMPushRegistration/sendRegistrationToServer/Exception/push registration to server");
		}
	}

	/**
	 * Reads the raw reply stored under apiOutputKey and parses it only for request type 14. A
	 * RESPONSECODE of 1 rebuilds the filter with the same action. Other codes are ignored, and
	 * parse failures are reported rather than thrown.
	 */
	@Override
	public void onResult(int resultCode, Bundle resultData) {
		String response = resultData.getString(AppConfig.apiOutputKey);
		ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
		ResponseParser responseParser = new ResponseParser();
		try {
			SimpleResponse registerResponse = null;
			switch (resultCode) {
			case 14:
				registerResponse = (SimpleResponse) responseParser.ObjParser(responseStream, resultCode);
				if (registerResponse!=null && registerResponse.RESPONSECODE == 1) {
					filter = new IntentFilter();
					if (filter != null) {
						filter.addAction("GCM_RECEIVED_ACTION");
					}
				}
				break;
			}
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e,
					"CaldelixApp/GCMPushRegistration/onReceiveResult/Exception/while using jackson parser");

		}
	}
}
