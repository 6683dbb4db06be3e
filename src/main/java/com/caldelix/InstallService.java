/*
 * A started service with a daily timer. On the ticks one, four and seven days after it starts, it
 * has GcmRegistration register the device if the network is available. registerDevice builds a
 * UUID from device identifiers and posts an API request onto the service's handler. Results come
 * back to onResult through an OverrideResultReceiver. The static timer is shared by all start
 * commands, and the tick counters live in this service instance.
 */
package com.caldelix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.caldelix.config.AppConfig;
import com.caldelix.config.GcmRegistration;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class InstallService extends Service implements OverrideResultReceiver.ResultListener {
    public static Timer timer = null;
    Context context;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    private static InstallService instance;

    /**
     * One day in milliseconds. Seven days is 604,800,000, which still fits in an int.
     */
    private int dayMillis = 86400000;
    /**
     * Starts at one day so the first counted tick matches dayMillis.
     */
    private int elapsedMillis = dayMillis;
    private int fourDaysMillis = 4 * dayMillis;
    private int weekMillis = 7 * dayMillis;
    /**
     * Counts every run, including the first one at delay 0, which does no work.
     */
    private int tickCount = 0;

    public static InstallService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        context = this;
        instance = this;
        // The handler is bound to the thread running onCreate, so work posted from the timer
        // thread runs on that thread instead.
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command creates a new Timer and replaces the static reference; the earlier
        // timer is cancelled first, so one timer moves the shared counters.
        if (timer != null) timer.cancel();
        // scheduleAtFixedRate rejects a period that is not positive, so the timer is only created
        // and scheduled when dayMillis is above zero.
        if (dayMillis > 0) {
            timer = new Timer();
            // Runs the registration reminder once a day
            timer.scheduleAtFixedRate(new RegisterReminderTask("REGISTERREMAINDER"), 0, dayMillis);
        }

        // If the process is killed, the system restarts the service and redelivers the intent,
        // which starts a fresh timer with counters back at their initial values.
        return Service.START_REDELIVER_INTENT;
    }

    public class RegisterReminderTask extends TimerTask {

        /**
         * Only the value "REGISTERREMAINDER" does any work in run.
         */
        private String payload = "";

        RegisterReminderTask(String mParam) {
            this.payload = mParam;
        }

        @Override
        public void run() {
            try {
                if (payload.equals("REGISTERREMAINDER")) {

                    // The first tick, at 0, is skipped. Registration then runs while elapsedMillis
                    // equals one, four or seven days, and it advances by a day per later tick.
                    if(tickCount > 0){
                        // Trace: after the day-1 tick, elapsed goes from 1d to 2d; the day-2 and
                        // day-3 ticks raise it to 4d; day 4 registers again; by day 7 it is 7d, so
                        // the third registration runs and elapsed becomes 8d.
                        if((elapsedMillis == dayMillis) || (elapsedMillis == fourDaysMillis) || (elapsedMillis == weekMillis)) {
                            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                                GcmRegistration reg = new GcmRegistration();
                                // The context field holds this service, so the cast is always to
                                // the running instance.
                                reg.registerWithService((InstallService) context, elapsedMillis);
                            }
                        }

                        elapsedMillis = elapsedMillis + dayMillis;
                        // Stops the timer once elapsedMillis passes a week, after the seven-day
                        // registration check has run.
                        if(elapsedMillis > weekMillis)
                            timer.cancel();
                    }
                    tickCount ++;

                }
            } catch (Exception e) {
                // Catching here matters because an exception escaping a TimerTask cancels its
                // Timer and stops all later ticks.
                AppHelper.getInstance().reportAnalytics(context, 1, e, "InstallService//MyTimerTask//Run//Exception");
            }
        }
    }

    @Override
    public void onResult(int returncode, Bundle resultData) {
    }

    public void registerDevice(final String regId, int interval) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with "" turns a null value into the text "null", so the hashCode calls
        // below never see null.
        String tmDevice = "" + tManager.getDeviceId();
        String tmSerial = "" + tManager.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The hash of the Android ID forms the high 64 bits; the device ID hash, shifted left by
        // 32 and combined with the SIM serial hash, forms the low bits. The same inputs always
        // give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        final String deviceId = deviceUuid.toString();
        // For example, TIMEINTERVAL is "345600000" on the four-day tick.
        final HashMap<String , String> params = new HashMap<String , String>();
        params.put("REGISTERID",deviceId);
        params.put("GCMID",regId);
        // Sends the interval of the tick that asked for this registration, in milliseconds.
        params.put("TIMEINTERVAL",Integer.valueOf(interval).toString());

        // Posting to the handler moves the request's creation and execution off the timer thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                ApiUrl makeUrl = new ApiUrl(1);
                int apiEndPoint = 54;
                String meUrl = makeUrl.appendEndpoint(apiEndPoint);
                ApiRequestTask registerCall = new ApiRequestTask(context, RequestParamsBuilder.buildParams(context,apiEndPoint,params), apiEndPoint, resultReceiver, meUrl);
                registerCall.execute(AppConfig.postMethod);
            }
        });

        // This runs once the request is posted, before it executes, so it is logged whatever the
        // response.
        AppHelper.getInstance().reportAnalytics(context, 2, null, "InstallRegister");
    }
}
