/*
 * Runs as the main game activity, wiring the Android side into the native engine and forwarding
 * lifecycle events to it. onCreate stores the instance in a static field and makes the window
 * fullscreen without a title. It then hands native code its root object, file helper, writable
 * files directory and package version, and clears this app's notifications. Start and stop events
 * go to the optional store manager and analytics object, and are queued to the GL thread as native
 * calls once a GL view is set. A screen wake lock, created on request, is released on pause and
 * taken again on resume.
 */
package com.bz.bige;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bz.bige.track.bzAnalytics;

import java.io.File;

@SuppressWarnings("deprecation")
public class BigeMain extends BigeActivity{
    /////////////////////////////////////////////////////////////////////////////////////////
    //데이터
	public static  BigeMain	bigeMain;
    /**
     * Stays null until assigned elsewhere; while null, lifecycle calls and activity results skip
     * it.
     */
    public static  bzStoreKitManager mStoreKitManager = null;
    public static int app_icon_id = -1;
    /**
     * When true, this activity forwards no lifecycle events or activity results to the store
     * manager.
     */
    public static boolean isUseStoreKitActivity = false;
	
    protected static bzAndroidFile androidFile = null;
	static AssetManager assetManager;
    /**
     * Subclasses may change this before onCreate; it is applied only on Gingerbread or later.
     */
    protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    private PowerManager.WakeLock mWakeLock = null;
    private bzOesRoot mOesRoot = null;
    protected bzAnalytics mAnalytics = null;
    /**
     * Read when initAndroidFile builds the file helper, so it must be set before onCreate runs.
     */
    protected boolean useExtensionApk = false;

    static public String mainActivityClassName = null;
    /**
     * True from onCreate or onResume until onPause.
     */
    public boolean isRunning = false;

	/**
	 * While null, native onStart and onStop notifications are skipped.
	 */
	protected GLSurfaceView glView = null;

	public void setMainActivityClass(Class<?> klass){
		mainActivityClassName = klass.getName();
	}

    public bzOesRoot getOesRoot(){
        return mOesRoot;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //함수
    protected void initAndroidFile(AssetManager assetManager){
        // The helper is created first and then registered with native code, so native file access
        // works from this point on.
        androidFile = new bzAndroidFile(assetManager, this.getApplicationContext(), this.useExtensionApk);
        bigeJNI.nativeSetAndroidFile(androidFile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so static access to the activity already works during
        // engine setup.
        bigeMain = this;
        isRunning = true;
        // Window flags and the no-title feature are set before super.onCreate, because
        // requestWindowFeature must run before any content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(requestedOrientation);
        }

        assetManager = getAssets();
        mOesRoot = new bzOesRoot(this);

        // The root object is handed to native code before the file helper, directory and version.
        bigeJNI.nativeSetOesRoot(mOesRoot);
        initAndroidFile(assetManager);

        File f = getApplicationContext().getFilesDir();
        if(!f.exists()) {
            // A failure to create the directory is only logged; the path is still passed to native
            // code.
            if (!f.mkdirs()) {
                Log.e("BigeMain", "create " + f.toString() + " fail!");
            }
        }
        bigeJNI.nativeSetArchiveDir(f.toString());

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    this.getPackageName(),
                    0
            );
            // The integer version code is sent as a decimal string, so 10006 becomes "10006".
            bigeJNI.nativeSetVersion("" + packageInfo.versionCode);
            bigeJNI.nativeSetVersionString(packageInfo.versionName);


        } catch (PackageManager.NameNotFoundException e){
            // Looking up this app's own package should not fail; if it does, no version reaches
            // native code.
            Log.e("ERROR", "e=" + e.toString());
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications this app posted earlier, both at launch and on every resume.
        notificationManager.cancelAll();

    }

    /**
     * Request code for the phone-state permission, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    public void setIdleTimerDisabled(boolean isIdleDisable) {
        if(isIdleDisable) {
			// Repeated requests to disable idle do nothing while a lock exists, so only one lock
			// is ever held.
			if(mWakeLock == null) {
				mWakeLock = ((PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
				mWakeLock.acquire();
			}
		} else {
			if(mWakeLock != null) {
				if(mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				// Dropping the lock object stops onResume from taking it again.
				mWakeLock = null;
			}
		}
	}

    @Override
    protected void onUserLeaveHint() {
        try {
            // Any exception, including NullPointerException when no lock was created, is caught
            // and logged.
            mWakeLock.release();
        } catch (Exception e) {
            Log.e("Exception in on menu", "exception on menu");
        }

        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        Log.i("BigeMain", "onPause()");
        isRunning = false;
        super.onPause();
        // The lock object is kept, so onResume can take it again.
        if(mWakeLock != null) {
			if(mWakeLock.isHeld()) 
				mWakeLock.release();
		}
    }
	
    @Override
    protected void onResume() {
        Log.i("BigeMain", "onResume()");
        isRunning = true;
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if(mWakeLock != null)
			mWakeLock.acquire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // The store manager sees the result first; if it returns true the result is consumed, and
        // otherwise it reaches BigeActivity, which handles sign-in.
        if(!isUseStoreKitActivity) {
            if(mStoreKitManager == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if(mStoreKitManager.onActivityResult(requestCode, resultCode, data)) return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        Log.i("BigeMain", "onStart()");
        if(!isUseStoreKitActivity && mStoreKitManager != null) {
            mStoreKitManager.onStart();
        }
        super.onStart();
        if(mAnalytics != null) {
            mAnalytics.onStart();
        }
        if(glView != null){
            // Native engine calls are posted to the GL renderer thread rather than run on the UI
            // thread.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    bigeJNI.nativeOnStart();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        Log.i("BigeMain", "onRestart()");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Log.i("BigeMain", "onStop()");
        if(!isUseStoreKitActivity && mStoreKitManager != null) {
            mStoreKitManager.onStop();
        }
        super.onStop();
        if(mAnalytics != null) {
            mAnalytics.onStop();
        }

        if(glView != null){
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    bigeJNI.nativeOnStop();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Log.i("BigeMain", "onDestroy()");
        if(!isUseStoreKitActivity && mStoreKitManager != null) {
            mStoreKitManager.onDestroy();
        }
        if(mWakeLock != null) {
            if(mWakeLock.isHeld())
                mWakeLock.release();
        }
        super.onDestroy();
    }

    public void clickBackButton(){
    }
    
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

    /**
     * Finishes the activity, then ends the process with status 0.
     */
    public void ExitGame(int exitcode){
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
