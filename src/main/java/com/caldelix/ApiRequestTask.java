/*
 * Runs one HTTP call off the main thread and hands the reply to the launching Activity, which must
 * implement ResultCallback. onPreExecute may show a loading dialog and doInBackground goes through
 * sendRequest. onPostExecute goes to onResponse and onCancelled goes to onRequestCancelled, and
 * both dismiss the dialog. When no network is reported, sendRequest returns the marker string
 * "NWISSUE", and onResponse turns it into a toast instead of a callback.
 */
package com.caldelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class ApiRequestTask extends AsyncTask<String, Integer, String> {

	ResultCallback callback;
	HashMap<String, String> params = null;
	Context context;
	ProgressDialog progressDialog = null;
	/**
	 * Read in onPreExecute, so disableProgress only has an effect when it is called before
	 * execute.
	 */
	Boolean showProgress = true;
	String requestTag, method = "GET";

	public interface ResultCallback {
		public void onResult(String response, String tag);
	}

	@Override
	public String doInBackground(String... url) {
		return sendRequest(url);
	}

	@Override
	protected void onCancelled(String result) {
		onRequestCancelled(result);
	}

	@Override
	public void onPostExecute(String response) {
		onResponse(response);
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		handleProgress(progress);
	}

	/**
	 * The Activity is cast to ResultCallback, so passing one that does not implement it throws
	 * ClassCastException here, at construction.
	 */
	public ApiRequestTask(Activity context, String method,
			HashMap<String, String> params, String requestTag) {
		this.callback = ((ResultCallback) context);
		this.context = context;
		this.method = method;
		this.params = params;
		this.requestTag = requestTag;
	}

	public void disableProgress() {
		this.showProgress = false;
	}

	/**
	 * Returns the raw reply body, "NWISSUE" when no network is reported, or null when no method
	 * string matches or when any exception is caught and reported.
	 */
	public String sendRequest(String... url) {
		String response = null;
		try {
			String urlStr = url[0].toString();
			AppHelper.getInstance().logError("API REQUEST URL", urlStr);
			AppHelper.getInstance().logError("API REQUEST DATA", params.toString());
			
			if(!AppHelper.getInstance().isNetworkAvailable(context)) {
				return "NWISSUE";
			}
			
			if (this.method == "POST") {
				response = AppHelper.getInstance().postFormData(urlStr, this.params);
			} else if (this.method == "GET") {
				response = AppHelper.getInstance().postFormData(urlStr, this.params);
			} else if (this.method == "POSTMULTIPART") {
				response = AppHelper.getInstance().uploadMultipart(context, urlStr, this.params);
			}
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e, "ExampleApp/AsyncRequest/doInBackground/Exception/while sending data to server", new String[]{});
		}
		return response;
	}

	@Override
	public void onPreExecute() {
		try{
			if(showProgress) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading data..");
				// Showing a dialog on a finishing Activity can fail with a window error, so the
				// dialog is built but shown only while the Activity is still alive.
				if(!((Activity) context).isFinishing()) {
					progressDialog.show();
				}
			}
		}
		catch(Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e, "ExampleApp/AsyncRequest/onPreExecute/Exception/while dailog show", new String[]{});
		}
	}

	public void handleProgress(Integer... value) {
    }

	public void onResponse(String response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		
		AppHelper.getInstance().logError("API RESPONSE DATA", response);
		
		
		// On "NWISSUE" the caller gets no onResult at all. Any other reply, including null or
		// empty, reaches the callback, and only non-empty replies go through handleApiResponse
		// first.
		if("NWISSUE".equals(response)) {
			AppHelper.getInstance().showToast(context, context.getString(R.string.connect_internet), new int[]{});
		}
		else {
			if(response != null && !response.isEmpty()) {
				AppHelper.getInstance().handleApiResponse(context, response);
			}
			callback.onResult(response, this.requestTag);
		}
		
		
	}

	/**
	 * Unlike onResponse, cancellation always calls back, passing the result given to onCancelled,
	 * which may be null.
	 */
	protected void onRequestCancelled(String response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		callback.onResult(response, this.requestTag);
	}
}
