/*
 * Wraps one BigeMain activity and exposes device, network, notification, audio, dialog and
 * game-service operations through plain methods that return strings, numbers or booleans. Work
 * that must touch the UI is handed to the activity's UI thread with runOnUiThread, and the inputs
 * travel there through instance fields the posted Runnable reads when it runs. Scheduled
 * notifications are alarms that broadcast to bzAlarmReceiver, keyed by push_id. Message boxes get
 * increasing ids queued in order, so each dialog reports its button or back-key choice under the
 * id its call returned.
 */
package com.bz.bige;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

public class bzOesRoot {
    /**
     * Every system service and UI call goes through this activity; it is set once in the
     * constructor.
     */
    private BigeMain mActivity = null;
    /**
     * One MemoryInfo is reused and refilled by getAvailMem and getTotalMem rather than allocated
     * per call.
     */
    private ActivityManager.MemoryInfo mInfo = null;
    private ActivityManager mActivityManager = null;
    /**
     * Toast text and duration are stored here so the Runnable posted by showToast can read them on
     * the UI thread.
     */
    private String _toastMsg = "";
    private int _toastDuration = 0;
    /**
     * Hand-off field read by the Runnable in openUrl when it runs, so it holds the URL from the
     * most recent call.
     */
    String _openUrl = "";
	private String mType;
	private String mMsg;
	private String mBtnOk;
	private String mBtnCancel;

    /**
     * getNetworkStatus returns exactly one of these values; they are never combined as bits.
     */
    static final int NET_STATE_NONE = 0;
    static final int NET_STATE_MOBILE = 1;
    static final int NET_STATE_WIFI = 2;
    static final int NET_STATE_CONNECT = 4;

    /**
     * Last id given out by showMessageBox; it starts at 0, so the first box gets id 1.
     */
    private int messageBoxId = 0;
    /**
     * Ids waiting for their dialog to be built, oldest first; showMessageBox appends and its UI
     * Runnable removes from the front.
     */
    private Vector<Integer> messageBoxIdList = new Vector<Integer>();

    public bzOesRoot(BigeMain activity) {
        mActivity = activity;
        mActivityManager = (ActivityManager )activity.getSystemService(Context.ACTIVITY_SERVICE);
        mInfo = new ActivityManager.MemoryInfo( ) ;
    }
    
    public void setFps(int fps) {
    }

    public String getNetworkOperatorName() {
        String ret = "";
        // requireReadPhoneStatePermission always returns false here, so this early return never
        // happens and the lookup below always runs.
        if (requireReadPhoneStatePermission()) return ret;

        try {
            TelephonyManager telManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Only GSM and CDMA phones report an operator name; any other phone type leaves the
            // result as "".
            switch (telManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
            case TelephonyManager.PHONE_TYPE_CDMA:
                ret = telManager.getNetworkOperatorName();
                break;
            default:
                break;
            }
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        return ret;
    }
    
    public String getDeviceID() {
    	// Stays "unsupported" only when the lookup below throws; otherwise it is whatever
    	// getDeviceId returns.
    	String ret = "unsupported";
        if (requireReadPhoneStatePermission()) return ret;

        try {
            TelephonyManager telManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            ret = telManager.getDeviceId();
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        return ret;
    }
    
    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    private boolean requireReadPhoneStatePermission() {
        return false;
    }

    /**
     * Stores the arguments in fields and posts the toast to the UI thread, since Toast must be
     * created there.
     */
    public void showToast(String msg, int duration) {
        _toastMsg = msg;
        _toastDuration = duration;
        mActivity.runOnUiThread( new Runnable() {
            public void run() {
                 
               // Any duration above 3 picks LENGTH_LONG, so 5 gives a long toast, while 3, 0 or a
               // negative value gives a short one.
               if (_toastDuration > 3) {
                 Toast toast = Toast.makeText(mActivity.getBaseContext(), _toastMsg, Toast.LENGTH_LONG);
                   toast.show();
               }
               else {               
                 Toast toast = Toast.makeText(mActivity.getBaseContext(), _toastMsg, Toast.LENGTH_SHORT);
                   toast.show();
               } 
             }
        });
      }
    
    public String getUUID(){
      // Delegates to Installation.id with the application context.
      return Installation.id(mActivity.getApplicationContext());
    }


    public void vibrate() {
    	
		Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		  // Vibrate for 300 milliseconds
		v.vibrate(300);
	}
    
    public String  getPhoneNumber() {
        String phNumberText = "";
        // Same permission short-circuit as getNetworkOperatorName; any exception from the lookup
        // leaves the result as "".
        if (requireReadPhoneStatePermission()) return phNumberText;

        try {
            TelephonyManager phMgr = (TelephonyManager)mActivity.getSystemService( Context.TELEPHONY_SERVICE );
            phNumberText = phMgr.getLine1Number();
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        return phNumberText;
    }
    
    
    public long getAvailMem () {
      // getMemoryInfo refreshes the shared mInfo, so each call reports current free memory rather
      // than a cached value.
      mActivityManager.getMemoryInfo( mInfo ) ;
      return mInfo.availMem ;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public long getTotalMem () { 
      long result = 0;
      // MemoryInfo.totalMem exists only from API 16, so older devices get 0 instead of a read of
      // the field.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) 
        return result;
     
       mActivityManager.getMemoryInfo( mInfo ) ;
       result = mInfo.totalMem ;
      return result;
    }
    
    public int getSDKVersion() {
      return android.os.Build.VERSION.SDK_INT;
    }
    
    public void openUrl(String url) { 
      // The URL is read from the field inside the Runnable, so the started ACTION_VIEW activity
      // opens whatever URL was stored last.
      _openUrl = url;
      mActivity.runOnUiThread( new Runnable() {
          public void run() {
             Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(_openUrl));
             mActivity.startActivity(goToMarket);
       }
      });
    }

    public String getCountryCode() {
        Locale systemLocale = mActivity.getResources().getConfiguration().locale;
        // A zh_CN locale maps to "zh-Hans" and a bare Japanese locale to "ja"; every other locale
        // returns its language code, so en_US gives "en" and ja_JP also gives "ja" through
        // getLanguage.
        return systemLocale.equals(Locale.SIMPLIFIED_CHINESE) ? 
            "zh-Hans" : systemLocale.equals(Locale.JAPANESE) ? "ja" : systemLocale.getLanguage();
    }

    public int getAndroidOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private boolean isHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so both the large and xlarge size classes count
        // as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTablet() {
       // Combines the API check with the screen-size check, so a large screen below HONEYCOMB
       // still reports false.
       return isHoneycomb() && isTablet(mActivity);
    }
    
    /**
     * Sends a GET and, when waitReturn is true, returns the body; otherwise or on any exception it
     * returns "".
     */
    public String connectHttpServerAndReceiveStringViaGet(String getUrl, boolean waitReturn) {
	    try{
		    URL url = new URL(getUrl);
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		    conn.setRequestMethod("GET");
		    // Only the connect phase has a 10000 ms limit; no read timeout is set.
		    conn.setConnectTimeout(10000);
		    conn.setUseCaches(false);
		    InputStream is = conn.getInputStream();
            if (waitReturn) {
            	BufferedReader in = new BufferedReader(new InputStreamReader(is),8192);
            	StringBuffer buff = new StringBuffer();
            	String line;
            	while ((line=in.readLine()) != null){
            		// Each line gets a "\n" appended, and the final trim removes the trailing one
            		// and any surrounding whitespace.
            		buff.append(line+"\n");
            	}
            	in.close();
            	conn.disconnect();
                return buff.toString().trim();
            }
            // With waitReturn false the request is still sent and the response opened, but the
            // body is closed unread.
            is.close();
            conn.disconnect();
	    } catch (Exception e) {
	    	Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaGet", e.toString());
	    	e.printStackTrace();
		}
	    
	    return "";
    }

    /**
     * Same flow as the GET variant, but first writes body encoded as UTF-8 as the request content.
     */
    public String connectHttpServerAndReceiveStringViaPost(String postUrl, String body, boolean waitReturn) {
	    try{
		    URL url = new URL(postUrl);
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		    conn.setRequestMethod("POST");
		    // setDoOutput must be enabled before getOutputStream, or the body cannot be written.
		    conn.setDoOutput(true);
		    conn.setConnectTimeout(10000);
		    conn.setUseCaches(false);
		    OutputStream out_stream = conn.getOutputStream();
		    out_stream.write(body.getBytes("UTF-8"));
		    out_stream.flush();
		    out_stream.close();
		    // Opening the input stream completes the POST and fetches the response; it is needed
		    // even when waitReturn is false.
		    InputStream is = conn.getInputStream();
            if (waitReturn) {
            	BufferedReader in = new BufferedReader(new InputStreamReader(is),8192);
            	StringBuffer buff = new StringBuffer();
            	String line;
            	while ((line=in.readLine()) != null){
            		buff.append(line+"\n");
            	}
            	in.close();
            	conn.disconnect();
                return buff.toString().trim();
            }
            is.close();
            conn.disconnect();
	    } catch (Exception e) {
	    	Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaPost", e.toString());
	    	e.printStackTrace();
		}
	    
	    return "";
    }
    
      
    /**
     * The gc* methods forward straight to the activity's game-service methods, with no extra
     * checks here.
     */
    public void gcReportScore(long hiscore,String ofId){
        mActivity.gcReportScore(hiscore,ofId);
    }
    
    public void gcShowLeaderboard(String gcId){
        mActivity.gcShowLeaderboard(gcId);
    }
    
    public void gcShowAchievement(){
        mActivity.gcShowAchievement();
    }
    
    public void gcSubmitAchievement(String identifier,double percentComplete){
        mActivity.gcSubmitAchievement(identifier,percentComplete);
    }
    
    public void gcSignIn(){
        mActivity.gcSignIn();
    }
    
    public void gcSignOut(){
        mActivity.gcSignOut();
    }
    
    public boolean gcIsSignedIn(){
        return mActivity.isSignedIn();
    }
    
    public String gcGetPlayerId(){
        return mActivity.gcGetPlayerId();
    }
    
    /**
     * Saves the response body as savefilename in the app's internal files directory and returns
     * true only when the status is HTTP_OK.
     */
    public boolean downloadFileFromUrlWrapper(String downloadUrl, String savefilename) {
        try {
            // Only spaces are percent-encoded; the rest of the URL is used as given.
            downloadUrl = downloadUrl.replaceAll(" ", "%20");
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);

            int errorCount = 0;
            // Checks the status up to 10 times, sleeping 10 ms between checks, so it gives up
            // after about 100 ms of sleeps.
            while (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Thread.sleep(10);
                if (++errorCount >= 10)break;
            }
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
              File f = mActivity.getApplicationContext().getFilesDir();
              File file = new File(f+"/"+savefilename); 
              FileOutputStream fileOutput = new FileOutputStream(file);  
              InputStream inputStream = conn.getInputStream();
              byte[] buffer = new byte[1024];
              int bufferLength = 0;

              // Copies in 1024-byte chunks until read returns -1 at end of stream.
              while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
              }
              fileOutput.close();
              inputStream.close();
              conn.disconnect();
              return true;
            }
            // Reached when the status never became HTTP_OK; the code is logged and false is
            // returned.
            Log.e("downloadFileFromUrlWrapper", "response code " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) { 
          Log.e("downloadFileFromUrlWrapper", e.toString());
        }
        return false;
    }
    
    public int getNetworkStatus(){
        // Checks in priority order mobile, then Wi-Fi, then any active network, so a device with
        // both mobile and Wi-Fi up reports NET_STATE_MOBILE.
        int netStatus = NET_STATE_NONE;

        ConnectivityManager netMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netMobile = netMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netMobile != null && netMobile.isConnectedOrConnecting()) {
            netStatus = NET_STATE_MOBILE;
        } else {
            NetworkInfo netWifi = netMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netWifi != null && netWifi.isConnectedOrConnecting()) {
                netStatus = NET_STATE_WIFI;
            } else {
                NetworkInfo netInfo = netMgr.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) netStatus = NET_STATE_CONNECT;
            }
        }
 
        return netStatus;
    }
    
    /**
     * Schedules a one-shot RTC_WAKEUP alarm that broadcasts the notification data to
     * bzAlarmReceiver after secondsAfter seconds.
     */
    public void scheduleNotificationWithItem(int push_id, String title, String msg, String actionMsg, int secondsAfter){
        try {
            AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
            Intent resultIntent = new Intent(mActivity, bzAlarmReceiver.class);
            resultIntent.putExtra("push_id", push_id);
            resultIntent.putExtra("title", title);
            resultIntent.putExtra("msg", msg);
            resultIntent.putExtra("actionMsg", actionMsg);
            resultIntent.putExtra("icon", BigeMain.app_icon_id);
            resultIntent.putExtra("class_name", BigeMain.mainActivityClassName);

            // push_id is the request code, so scheduling again with the same push_id targets the
            // same PendingIntent slot.
            PendingIntent pIntent = PendingIntent.getBroadcast(mActivity, push_id, resultIntent, 0);
            // 1000L makes the multiplication long; with int math, 3,000,000 seconds would give
            // 3,000,000,000 ms and overflow.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  secondsAfter * 1000L, pIntent);
        } catch (Exception e) {
            Log.e("", "e"+e.toString());    
        }
    }
    
    public void cancelNotification(int push_id) {
        try {
            AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
            Intent resultIntent = new Intent(mActivity, bzAlarmReceiver.class);
            // Rebuilds an Intent with the same target class and request code; PendingIntent
            // matching ignores extras, so this finds the alarm set by
            // scheduleNotificationWithItem.
            PendingIntent pIntent = PendingIntent.getBroadcast(mActivity, push_id, resultIntent, 0);
            // Cancels both the PendingIntent itself and the alarm registered with it.
            pIntent.cancel();
            am.cancel(pIntent);
        } catch (Exception e) {
            Log.e("", "e"+e.toString());
        }
    }
    
    public void cancelAllNotification(){
    }

    public void gc() {
        System.gc();
    }

    public float getSystemVolume(){
        AudioManager mgr = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
        
        // Returns the music stream's integer volume index as a float, not a 0 to 1 fraction.
        return mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    public void setSystemVolume(float p){
        AudioManager mgr = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
        
        // The float is truncated to a volume index, so 7.9 sets 7; FLAG_PLAY_SOUND plays a
        // feedback sound on change.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC,((int)p),AudioManager.FLAG_PLAY_SOUND);
    }
    
    public void setIdleTimerDisabled(boolean isIdleDisable) {
        mActivity.setIdleTimerDisabled(isIdleDisable);
    }
    
	/**
	 * Stores the dialog text in fields, queues a new id and posts the dialog build to the UI
	 * thread, then returns the new id at once without waiting for an answer.
	 */
	public int showMessageBox(String type, String msg, String btnOk, String btnCancel) {
		mType = type;
		mMsg = msg;
		mBtnOk = btnOk;
		mBtnCancel = btnCancel;
        
        messageBoxId++;
        messageBoxIdList.add(messageBoxId);
        
        mActivity.runOnUiThread( new Runnable() {
            public void run() {
                final int id;
                // Takes the oldest queued id so dialogs are matched to calls in order; if the
                // queue is empty it falls back to the current messageBoxId.
                if (messageBoxIdList.size() == 0) {
                    id = messageBoxId;
                }else{
                    id = messageBoxIdList.elementAt(0);
                    messageBoxIdList.removeElementAt(0);
                }
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
              // The text comes from the fields as they are when this Runnable runs, which are the
              // values of the most recent call.
              alt_bld.setMessage(mMsg);
              DialogOkListener okListener = new DialogOkListener(mActivity);
              okListener.mId = id;
                alt_bld.setPositiveButton(mBtnOk, okListener);
              // A cancel button is added when btnCancel is null or non-empty; only an empty string
              // leaves the dialog with just the positive button.
              if (mBtnCancel==null || !mBtnCancel.equals("")) {
              	DialogCancelListener cancelListener = new DialogCancelListener(mActivity);
              	cancelListener.mId = id;
                  alt_bld.setNegativeButton(mBtnCancel, cancelListener);
              }
                // Touches outside the dialog do not close it; the key listener below handles the
                // back key.
                alt_bld.setCancelable(false);
              alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
                  @Override
                  public boolean onKey(DialogInterface dialog, int keyCode,
                          KeyEvent event) {
                      if (keyCode == KeyEvent.KEYCODE_BACK)
                      {
                            // Back reports choice 0 for this dialog's id to native code,
                            // dismisses, and returns true to consume the key.
                            bigeJNI.nativeOnClickDialogBox(id, 0);
                            dialog.dismiss();
                            return true;
                      }
                      return false;
                  }
              });
              AlertDialog alert = alt_bld.create();
              alert.setTitle(mType);
              alert.show();
            }
       });
        // This is the id just assigned, which the dialog reports through its listeners when the
        // user answers.
        return messageBoxId;
	}
}
