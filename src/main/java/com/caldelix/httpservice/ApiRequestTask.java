/*
 * Runs one form-encoded HTTP call per task off the main thread and hands the reply to a result
 * receiver. The constructor fixes the URL, body, timeouts and an HTTP client; execute is then
 * given the method string, which doInBackground passes through doRequest to sendRequest on the
 * worker thread. sendRequest yields the body or the marker NWISSUE, and doRequest turns any
 * failure into server_problem. onPostExecute passes that string to deliverResult on the main
 * thread, which toasts, logs or forwards it. All request state lives in the task's own params map,
 * read back by key.
 */
package com.caldelix.httpservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.caldelix.AppHelper;
import com.caldelix.R;
import com.caldelix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiRequestTask  extends AsyncTask {

    private HttpClient httpClient;
    private OverrideResultReceiver resultReceiver;
    /**
     * Keys CONTEXT, POSTDATA, REQUESTTYPE, POSTURL and HTTPCLIENT are written once in the
     * constructor, and sendRequest and deliverResult cast them back to their types.
     */
    private HashMap<String,Object> params = new HashMap<String,Object>();
    int apiType;
    /**
     * Filled once per task in deliverResult, with the body under AppConfig.apiOutputKey.
     */
    Bundle resultBundle = new Bundle();
    @Override
    protected Object doInBackground(Object[] params) {
        // Here params is the argument given to execute, not the field: its first element is the
        // method, where "POST" posts and any other string sends a GET.
        return doRequest((String)params[0]);

    }

    @Override
    protected void onPostExecute(Object result) {

        deliverResult((String)result);
    }

    public ApiRequestTask(Context context, ArrayList<NameValuePair> postdata, int apiType, OverrideResultReceiver mResultReceiver, String contextUrl) {
        this.apiType =  apiType;
        this.resultReceiver = mResultReceiver;
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect and the read timeout are 120000 ms, two minutes.
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        this.httpClient = new DefaultHttpClient(httpParams);
        this.params.put("CONTEXT", context);
        this.params.put("POSTDATA", postdata);
        this.params.put("REQUESTTYPE", apiType);
        this.params.put("POSTURL", contextUrl);
        this.params.put("HTTPCLIENT", httpClient);
        if(AppConfig.isStaging) {
            // For a URL ending x.php with pairs a=1 and b=2 this logs x.php?a=1&b=2&, trailing
            // ampersand included.
            String URL_REQ = contextUrl+"?";
            for(int i = 0; i < postdata.size(); i++)
                URL_REQ += postdata.get(i)+"&";
            AppHelper.getInstance().logError("API REQUEST URL", URL_REQ);
        }
    }

    private String sendRequest(String method) {
        // Names the worker thread after the type, so apiType 5 shows as AsynTask: APIType5.
        Thread.currentThread().setName("AsynTask: APIType" + apiType);
        try {


            Context context = (Context) params.get("CONTEXT");
            // Without a network no request is attempted, and the marker later produces a toast
            // instead of a callback.
            if (!AppHelper.getInstance().isNetworkAvailable(context)) {
                return "NWISSUE";
            }

            HttpResponse response;
            synchronized (params) {
                // Credentials from AppConfig are offered for the URL's host on any port and
                // scheme, so a server that challenges for authentication receives them.
                AuthScope authScope = new AuthScope(new java.net.URL(params.get("POSTURL").toString()).getHost(), AuthScope.ANY_PORT, AuthScope.ANY_SCHEME);
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(AppConfig.dbUser, AppConfig.dbPassword);
                ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
                AppHelper.getInstance().logError("API REQUEST URL", params.get("POSTURL").toString());
                AppHelper.getInstance().logError("API REQUEST DATA", params.get("POSTDATA").toString());
                if (method.equals("POST")) {
                    HttpPost httppost = new HttpPost(params.get("POSTURL").toString());
                    httppost.addHeader("Cache-Control", "no-cache");
                    httppost.setEntity(new UrlEncodedFormEntity((ArrayList<NameValuePair>) this.params.get("POSTDATA")));
                    response = httpClient.execute(httppost);
                } else {
                    HttpGet httpGet = new HttpGet(params.get("POSTURL").toString());
                    httpGet.setHeader("Content-Type", "application/json");
                    httpGet.setHeader("Cache-Control", "no-cache");
                    response = ((HttpClient) this.params.get("HTTPCLIENT")).execute(httpGet);
                }

                int statusCode = response.getStatusLine().getStatusCode();
                AppHelper.getInstance().logError("API RESPONSE CODE", Integer.toString(statusCode));
                // Any status other than 200 is reported to analytics with URL, request data and
                // status, and becomes server_problem.
                if (statusCode != HttpStatus.SC_OK) {
                    AppHelper.getInstance().reportAnalytics(context, 1, null, "APIRESPONSEERR", new String[]{params.get("POSTURL").toString() + "/\n" + "Request Data:" + params.get("POSTDATA").toString() + "/\nResponse Status: " + statusCode + "/\n"});
                    return "server_problem";
                } else {
                    String response_data = EntityUtils.toString(response.getEntity());
                    if (response_data.toString() != null){
                        AppHelper.getInstance().logError("API RESPONSE DATA", response_data.toString());
                        return response_data.toString();
                    }
                }
            }

        } catch (Exception e) {
            AppHelper.getInstance().reportAnalytics((Context) params.get("CONTEXT"), 1, e, "CaldelixApp/PostApiService/doInBackground/Exception/while sending data to server", new String[0]);
            return null;
        }
        return null;
    }
    /**
     * A null from sendRequest means an exception was caught; mapping it to server_problem means
     * deliverResult gets a marker rather than null from this path.
     */
    protected String doRequest(String ...value) {
        String result = sendRequest(value[0]);
        // no result (the request failed) is handled like a server problem: no callback, no spin
        return result != null ? result : "server_problem";
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        Context context = (Context) params.get("CONTEXT");

            if(result == null)
                result="";

            // The comparison ignores case, so a body reading server_problem in any case also ends
            // here: logged, with no toast and no receiver call.
            if(result.equalsIgnoreCase("server_problem")){
                AppHelper.getInstance().logError("Error","Unable to fetch data from server");
            } else if(result.equals("NWISSUE")){
                AppHelper.getInstance().showToast(context, context.getString(R.string.connect_internet), new int[0]);
            } else {
                // Only a real body reaches the app-wide handler and then the receiver, whose
                // result code is the apiType given to the constructor.
                resultBundle.putString(AppConfig.apiOutputKey, result);
                AppHelper.getInstance().handleApiResponse((Context) params.get("CONTEXT"), result);

                if (resultReceiver != null)
                    resultReceiver.send(apiType, resultBundle);
            }

    }
}
