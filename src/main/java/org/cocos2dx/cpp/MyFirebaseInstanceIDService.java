package org.cocos2dx.cpp;

import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    String _token;

    /**
     * Called when the InstanceID token is updated, including when it is
     * first generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the arrival is logged, not the token value.
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hands the token to native code, on the UI thread when the main
     * activity exists.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        // The runnable reads this field when it runs, so a newer token stored before then is the
        // one sent.
        _token = token;
        if(BigeMain.bigeMain != null){
            BigeMain.bigeMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bigeJNI.nativeSetGCMID(_token);
                }
            });
        }
        else{
            // Without the main activity the native call runs on the caller's thread.
            bigeJNI.nativeSetGCMID(_token);
        }
    }
}
