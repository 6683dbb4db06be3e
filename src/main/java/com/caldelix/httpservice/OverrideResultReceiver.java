/*
 * Forwards results sent to this ResultReceiver to one optional listener, with onReceiveResult
 * running through the Handler given to the constructor. With no listener set, results are dropped;
 * an exception thrown by the listener is caught, printing its trace only in debug builds.
 */
package com.caldelix.httpservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.caldelix.config.AppConfig;

public class OverrideResultReceiver extends ResultReceiver {
    private ResultListener listener;

    public OverrideResultReceiver(Handler handler){
        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData){
        try {
            if (listener != null) {
                listener.onResult(resultCode, resultData);
            }
        }
        catch (Exception e)
        {
            if (AppConfig.isDebugBuild) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener{
        void onResult(int resultCode, Bundle resultData);
    }
}
