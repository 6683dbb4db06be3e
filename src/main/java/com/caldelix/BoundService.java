/*
 * Runs in the background to keep one socket session for the signed-in member, run timer tasks and
 * send app open and closed status to the server. Screens reach it through the static getInstance
 * rather than by binding, and the socket client and connected flag are static too. onStartCommand
 * reschedules the timers on every start, but connects the socket only once per service instance.
 * Each send method first calls connectSocket, which builds and logs in a new client only when none
 * is live and a main screen exists. Incoming socket events are rebroadcast inside the app as
 * CHAT_RECEIVED intents, and API responses arrive at onResult.
 */
package com.caldelix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_Chat.ChatDatabase;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.config.AppConfig;
import com.caldelix.socket.SocketAckCallback;
import com.caldelix.socket.SocketClient;
import com.caldelix.socket.SocketError;
import com.caldelix.socket.SocketListener;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.MemberStatsResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundService extends Service implements OverrideResultReceiver.ResultListener {
	
    /**
     * Set true by connectSocket before the client reports a connection, and by onConnect. Cleared
     * by onDisconnect, disconnectSocket and onDestroy.
     */
    public static boolean socketConnected = false;
    
	/**
	 * Assigned in onCreate and cleared in onDestroy, so getInstance returns null while the service
	 * is not running and callers must check.
	 */
	private static BoundService instance;
    /**
     * After onStartCommand this holds the UPDATEFLAG Timer, which ReminderTask reschedules itself
     * on.
     */
    public Timer timer;
    /**
     * Reset in onCreate, so reading the member extras and the first connect in onStartCommand
     * happen once per service instance, not once per start.
     */
    public static boolean serviceStarted;
    public Timer loginReminderTimer = null;
    private int loginReminderInterval = (60 * 60 * 24 * 1000); // one day in milliseconds
    private int nearbyMatchInterval = (60 * 60 * 1000); // one hour in milliseconds
    /**
     * Replaced by the stored LOGINREMAINDERDISPTIME on each login reminder run.
     */
    private int reminderDisplayMinutes =  15;
    private int updateFlagInterval = (60 * 10 * 1000); //  in 10 min
    
    private Handler          handler;
    private OverrideResultReceiver   resultReceiver;
    private String loginDate;
    private Context appContext;
    public String memberId;
    public String memberName;
    /**
     * Static, so it outlives the service instance. disconnectSocket nulls it and connectSocket
     * replaces it.
     */
    public static SocketClient socketClient;
    

    /**
     * Local chat store: sendMessage inserts rows, and the ack callbacks mark them sent.
     */
    private ChatDatabase chatStore;
    
    
    public static BoundService getInstance() {
        return instance;
    }
 
    @Override
    public void onCreate() {
        super.onCreate();
        serviceStarted = false;
    	appContext = this;
    	instance = this;
       	handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);
		chatStore= new ChatDatabase(appContext);
    }
    
  
    @Override
    public void onDestroy() {
    	AppHelper.getInstance().logError("XXXSERVICEXXX","Service stopped");
        super.onDestroy();
        // Only a client that reports itself connected is disconnected, and the static reference is
        // kept.
        if(socketClient !=null && socketClient.isConnected() ){
        	socketClient.disconnect();
        }
        socketConnected = false;
        if (loginReminderTimer != null) loginReminderTimer.cancel();
        if (timer != null) timer.cancel();
        instance = null;
    }
 
   
    @Override
    public IBinder onBind(Intent intent) {
    	// Binding yields no IBinder, so screens use getInstance instead.
    	return null;
    }   
    
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// NEARBYMATCHTIME is read as milliseconds and becomes the one-shot delay below. A
		// non-numeric value makes Integer.parseInt throw.
		if(!AppHelper.getInstance().getStringValue(this, 1, "NEARBYMATCHTIME").isEmpty()){
			nearbyMatchInterval = (Integer.parseInt(AppHelper.getInstance().getStringValue(this, 1, "NEARBYMATCHTIME" )));	
		}
		
		// A later start command replaces the timers of the one before
		if (loginReminderTimer != null) loginReminderTimer.cancel();
		if (timer != null) timer.cancel();
		//Login Reminder
		if (loginReminderInterval > 0){
    		loginReminderTimer = new Timer();
    		// The zero delay runs the reminder at once. Every onStartCommand creates another
    		// fixed-rate Timer; the earlier one was cancelled above.
    		loginReminderTimer.scheduleAtFixedRate(new ReminderTask("LOGINREMAINDER"),0,loginReminderInterval);
    	}
     	
		
		//Nearby Match
		if (nearbyMatchInterval > 0){
			// NEARBYMATCHCHECK runs once after the delay, because schedule without a period does
			// not repeat.
			timer = new Timer();
			timer.schedule(new ReminderTask("NEARBYMATCHCHECK"), nearbyMatchInterval);
		}
		
		if (updateFlagInterval > 0){
			// Reassigning timer leaves it pointing at this UPDATEFLAG Timer, which onDestroy and
			// the next start cancel.
			timer = new Timer();
			timer.schedule(new ReminderTask("UPDATEFLAG"), updateFlagInterval);
		}
    	
    	if(!serviceStarted){
	    	serviceStarted = true;
	    	try {
	    		// Both extras are optional. Without MEMBERID, and with no id kept from before, no
	    		// connect happens here, though later send calls still try connectSocket.
	    		if (intent != null && intent.hasExtra("MEMBERID"))
	    	        memberId = intent.getStringExtra("MEMBERID");
	    		if (intent != null && intent.hasExtra("MEMBERNAME"))
	    	        memberName = intent.getStringExtra("MEMBERNAME");
	    			if(memberId != null){
	    				connectSocket();
	    			}
	    	}catch(Exception e){
	    		// Any failure while reading extras or connecting is reported, not rethrown.
	    		AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/onStartCommand/Exception/while parsing intent data");
	    	}
    	}
        // Redeliver the last intent if the service gets killed.
        return START_REDELIVER_INTENT;
    }
    

	
	/**
	 * API Result Receiver
	 */
	@Override
    public void onResult(int resultCode, Bundle resultData) {
		// The raw response is logged, then turned into a stream with the platform default charset
		// for the parser.
		String result = resultData.getString(AppConfig.apiOutputKey);
		AppHelper.getInstance().logError("API RESULT(Service)", result);
		InputStream resultStream = new ByteArrayInputStream(result.getBytes());
		ResponseParser responseParser = new ResponseParser();
		switch (resultCode) {
		 // Only result code 33 is acted on. Other codes are logged above and dropped.
		 case 33:
			 try {
	        		MemberStatsResponse statsResponse = (MemberStatsResponse) responseParser.ObjParser(resultStream,resultCode);
	        		// Stats are saved only when parsing gave a response, RESPONSECODE is 1 and
	        		// MEMSTATSUPDATE has entries.
	        		if (statsResponse != null && statsResponse.RESPONSECODE == 1) {
	        			if(statsResponse.MEMSTATSUPDATE != null && statsResponse.MEMSTATSUPDATE.size() > 0){
	        				AppHelper.getInstance().saveAll(appContext, 1, statsResponse.MEMSTATSUPDATE);
	        			}
	        		} 
			 }catch (Exception e) {
				 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/onReceiveResult/Exception/while using jackson parser");
			 }
		    break;
		}
		
	}
    /**
     * Runs on the Timer's own background thread, not the main thread. The type string picks the
     * branch in run.
     */
    public class ReminderTask extends TimerTask {
    	private String type = "";
    	ReminderTask(String type){
    		this.type = type;
    	}
    	
        @Override
        public void run() {
        	try{
	        	if(this.type.equals("LOGINREMAINDER")){
	        		// Pattern d-M-y gives the day and month without padding and the year in full,
	        		// the same format MEMBERLOGINDATE is stored in here.
	        		DateFormat dateFormat = new SimpleDateFormat("d-M-y");
	    			Calendar cal = Calendar.getInstance();
	    			String nowDate  = dateFormat.format(cal.getTime()); //Today's date
	    			loginDate = AppHelper.getInstance().getStringValue(appContext, 1, "MEMBERLOGINDATE");   
	    			// The first run with no stored date records today as the login date.
	    			if(loginDate == null){
	    				loginDate = nowDate;
	    				AppHelper.getInstance().saveString(appContext, 1, "MEMBERLOGINDATE", loginDate);
	    			}
	    			AppHelper.getInstance().daysBetween(loginDate, nowDate);
	    			if(!AppHelper.getInstance().getStringValue(appContext, 1, "LOGINREMAINDERDISPTIME").isEmpty()){
	    				reminderDisplayMinutes =  Integer.parseInt(AppHelper.getInstance().getStringValue(appContext, 1, "LOGINREMAINDERDISPTIME"));	
	    			}
	        	}else if(this.type.equals("UPDATEFLAG")){
	        		// A state above 0 other than 6 counts as live. connectSocket rebuilds on the
	        		// opposite test.
	        		if(socketClient != null && (socketClient.getState() > 0 && socketClient.getState() != 6)){
	    				updateAppStatus(memberId, "1");
	    				// updateAppStatus drops the socket; the live one joins again at once
	    				connectSocket();
	        		}else{
	        			updateAppStatus(memberId, "0");
	    			}
	        		// Each run schedules the next one, so UPDATEFLAG repeats every ten minutes as
	        		// a chain of one-shot tasks. Once timer is cancelled, schedule throws
	        		// IllegalStateException, which the catch reports, and the chain stops.
	        		timer.schedule(new ReminderTask("UPDATEFLAG"), updateFlagInterval);     	
	        	}
        	}catch(Exception e){
          	 AppHelper.getInstance().reportAnalytics(appContext,1, e,"BoundService//MyTimerTask//Run//Exception");
        	}
        }
    }
    
    public void disconnectSocket(){
    	if(socketClient !=null){
    		socketClient.disconnect();
    		// Nulling the static client makes the next connectSocket build a new one.
    		socketClient = null;
    	}
    	socketConnected = false;
    	
    }
    
    public void connectSocket(){
		// Without network nothing happens and the current client is left as it is.
		if (AppHelper.getInstance().isNetworkAvailable(appContext)) {
	        try {
		        	   // A new client is built only when there is none, or its state is 0 or
		        	   // below, or 6. A live client is reused.
		        	   if(socketClient == null ||  
		        			   (socketClient !=null && (socketClient.getState() <= 0 || socketClient.getState() == 6)) ){
		        		   // A MainActivity or MyHomeActivity instance must also exist, or no
		        		   // connect is attempted.
		        		   if( (MainActivity.instance!=null) || (MyHomeActivity.currentInstance!=null) ) {
			        	   		// Falls back to the stored MEMBER_ID. If that is empty too, the
			        	   		// method returns without connecting.
			        	   		if(memberId == null || memberId.isEmpty()){
				                    memberId = AppHelper.getInstance().getStringValue(appContext, 1, "MEMBER_ID");
				                    if(memberId.isEmpty()){
				                    	return;
				                    }
				                }
				                socketConnected = true;
				                
	        			        if(socketClient !=null){
	        			        	// The old client is disconnected before it is replaced, so two
	        			        	// sessions are never open at once.
	        			        	socketClient.disconnect();
	        			        }
	        			        socketClient = new SocketClient(AppConfig.secondaryBaseUrl);
	        			        socketClient.setListener(new SocketListener() {
				        	           @Override
				        	           public void onEvent(String event, SocketAckCallback ack, Object... args) {
				        	        	 // Forwards every server event as an app-only broadcast,
				        	        	 // with the event name and the first argument as a string.
				        	        	 // setPackage limits delivery to this app's receivers.
				        	        	 Intent loadDataIntent = new Intent();
				        	             loadDataIntent.setAction("com.caldelix.intent.action.CHAT_RECEIVED");
				        	             loadDataIntent.setPackage(getPackageName());
				        	             loadDataIntent.putExtra("event", event);
				        	             loadDataIntent.putExtra("data", args[0].toString());
				        	             sendBroadcast(loadDataIntent);
				        	           }
				        	            	   
				        	           @Override
				        	           public void onJson(JSONObject jsonObject, SocketAckCallback ack) {
				        	 
				        	           }
				        	 
				        	           @Override
				        	           public void onMessage(String data, SocketAckCallback ack) {
				        	        	   AppHelper.getInstance().logError("Socket On Message", data);
				        	           }
				        	 
				        	           @Override
				        	           public void onError(SocketError error) {
				        	        	   AppHelper.getInstance().logError("Socket Error", error.toString());
				        	        	   // Disconnects whichever client the static field holds
				        	        	   // at the time of the error.
				        	        	   socketClient.disconnect();
				        	           }
	        	
				        	           @Override
				        	           public void onDisconnect() {
				        	               socketConnected = false;
				        	           }
	        
				        	           @Override
				        	           public void onConnect() {
				        	               socketConnected = true;
				        	           }
				        	    });
				        	    
				        	    // Carries the member id and name, app type and app version.
				        	    // joinRoom sends it as both loginentry and receivemsg.
				        	    JSONObject loginObj = new JSONObject();
				        	    loginObj.put("userid", memberId);
				        	    loginObj.put("membername", memberName);
				        	    loginObj.put("apptype", "101");
				        	    loginObj.put("appversion", AppConfig.appVersion);
				        	    loginObj.put("appversioncode", AppConfig.versionCode);
				        	    joinRoom(loginObj);
			        	   }
		        	   }
	         } catch (MalformedURLException e) {
         		 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/connectSocket/MalformedURLException/while socket connect");
	         } catch (Exception e) {
	        	 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/connectSocket/Exception/while parsing json data");
	         }
		}
    }
    
    public void sendMessage(JSONObject message){
	   	try{
	   		// Connecting first means a dead session is rebuilt before sending.
	   		connectSocket();
	   		// The row is stored before any emit, so it exists even when no client is available. A
	   		// missing key throws JSONException before storing, and the catch reports it.
	   		Long insertid = chatStore.insertChatMessage(message.get("rid").toString(), message.get("message").toString(),message.get("msgtype").toString(),message.getString("iceid"),message.getString("tmpuniqid"),message.getString("anonymous"),message.getString("partnerImage1"),message.getString("partnerName1"),message.getString("PartnerAge"));
		    AppHelper.getInstance().logError("INSERTID", insertid.toString());
		    if(socketClient !=null){
		    	AppHelper.getInstance().logError("SENDMESSAGE", message.toString());
	    		// The ack marks the stored row sent ("1") with the server's _id and uniqid, then
	    		// updates ChatActivity by tmpuniqid.
	    		socketClient.emitWithAck("sendmsg", new SocketAckCallback() {
	    			@Override
	    			public void call(Object... response) {
	    				AppHelper.getInstance().logError("SENDMESSAGE-ACK", "========");
			    		try {
			    			JSONObject sendResponse = (JSONObject) response[0]; 
			    			Integer updatedid = chatStore.updateSentStatusById(Long.toString(insertid),"1",sendResponse.getString("_id"),sendResponse.getString("uniqid"));
			    			AppHelper.getInstance().logError("SENDMESSAGE-ACK", Integer.toString(updatedid)+"--"+response);
			    			ChatActivity.updateMessageStatus("1",sendResponse.getString("tmpuniqid"));
			             } catch (JSONException e) {
			            	 e.printStackTrace();
			             }
			       }
	    		}, message); 
	    	}
	   }catch(Exception e){
		AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/sendMessage/Exception/while send message");
	   }
	}
	    
    /**
     * Unlike sendMessage, no row is inserted here; the ack updates the existing row whose id is
     * passed in.
     */
    public void retryMessage(final String id, JSONObject message){
	   	try{
	   		connectSocket();
		    if(socketClient !=null){
		    	AppHelper.getInstance().logError("RETRYMESSAGE", message.toString());
	    		socketClient.emitWithAck("sendmsg", new SocketAckCallback() {
	    			@Override
	    			public void call(Object... response) {
	    				AppHelper.getInstance().logError("RETRYMESSAGE-ACK", "========");
			    		try {
			    			JSONObject sendResponse = (JSONObject) response[0]; 
			    			Integer updatedid = chatStore.updateSentStatusById(id,"1",sendResponse.getString("_id"),sendResponse.getString("uniqid"));
			    			AppHelper.getInstance().logError("RETRYMESSAGE-ACK", Integer.toString(updatedid)+"--"+sendResponse.getString("_id")+"=="+sendResponse.getString("uniqid"));
			    			ChatActivity.updateMessageStatus("1",sendResponse.getString("tmpuniqid"));
			             } catch (JSONException e) {
			            	 e.printStackTrace();
			             }
			       }
	    		}, message); 
	    	}
	   }catch(Exception e){
		AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/sendMessage/Exception/while send message");
	   }
	}
    
   

    public void revealAnonymous(JSONObject payload){
	   	try{
	   		connectSocket();
		    if(socketClient !=null){
	    		// Plain emit with no acknowledgement, unlike the message sends.
	    		socketClient.emit("revealanonymous", payload); 
	    	}
	   }catch(Exception e){
		AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/sendMessage/Exception/while send message");
	   }
	}
    
    public void joinRoom(JSONObject loginObj){
   	    try {
   	    	// socketClient must be non-null here. If it is not, the exception is reported and
   	    	// nothing is sent.
   	    	socketClient.emit("loginentry", loginObj);
    	    socketClient.emit("receivemsg", loginObj);
        } catch(Exception e) {
        	 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/join/Exception/while join user in socket");
        }
    }
    
    public void updateAppStatus(String memberId,String flag){
    	
    	// Every status update drops the socket first. The ten-minute UPDATEFLAG run joins a live
    	// one again at once; screens reconnect through connectSocket.
    	disconnectSocket();
     
    	// APPOPENED keeps the latest flag sent, "1" or "0".
    	AppHelper.getInstance().saveString(appContext, 1, "APPOPENED", String.valueOf(flag));
    	
		HashMap<String,String> moreParams = new HashMap<String,String>();
		moreParams.put("FLAG", String.valueOf(flag));
		moreParams.put("SERVICEMEMBERID", memberId);
		ApiUrl url = new ApiUrl(1);
	    // Request type 26 carries FLAG and SERVICEMEMBERID, and its response returns to onResult
	    // through resultReceiver.
	    ApiRequestTask updateAppStatusTask = new ApiRequestTask(appContext, RequestParamsBuilder.buildParams(appContext, 26, moreParams), 26, resultReceiver,url.appendEndpoint(26)); 
	    // THREAD_POOL_EXECUTOR runs the request alongside other AsyncTasks instead of queueing it
	    // on the serial executor.
	    updateAppStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppConfig.postMethod);
    }
    
    public void notifyDelivered(String messageId){
    	
    	try {
    		connectSocket();
    		if(socketClient !=null){
	    		socketClient.emit("delivered", messageId); 
	    	}
    	 } catch(Exception e) {
         	 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/join/Exception/while delivered socket");
         }
		
    }
    
    /**
     * An incoming chat message: tell the server it was delivered, by its msguniqid.
     */
    public void handleChatData(String data){
    	try {
    		// Malformed data or a missing msguniqid throws JSONException, which is reported.
    		// Otherwise notifyDelivered connects if needed and emits delivered.
    		notifyDelivered(new JSONObject(data).getString("msguniqid"));
    	} catch(JSONException e) {
    		AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/handleChatData/JSONException/while parsing chat data");
    	}
    }

    public void notifyViewed(JSONObject payload){
    	
    	try {
    		connectSocket();
    		if(socketClient !=null){
	    		// The payload is sent unchanged, with no acknowledgement.
	    		socketClient.emit("viewed", payload); 
	    	}
    	 } catch(Exception e) {
         	 AppHelper.getInstance().reportAnalytics(appContext,1, e,"CaldelixApp/BoundService/join/Exception/while viewed socket");
         }
		
    }
}
