/*
 * Wraps Flurry analytics for one activity. The constructor starts the Flurry session with the
 * given key, with logging off, and caches the activity's ActivityManager and one reusable
 * MemoryInfo. Page views and purchases become Flurry events whose parameters are string maps. Page
 * views pass through the generic event method, optionally followed by a free-memory event.
 */
package com.bz.bige.track;

import android.app.Activity;
import android.app.ActivityManager;
import android.opengl.GLSurfaceView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class bzAnalytics {
	private Activity mActivity = null;
    private GLSurfaceView mGLView = null;
    private ActivityManager activityManager = null;
	/**
	 * Refilled in place by each memory check rather than allocated per call.
	 */
	private ActivityManager.MemoryInfo info = null;

    public bzAnalytics(Activity obj, GLSurfaceView view, String id)
    {
    	mActivity = obj;
        mGLView = view;
        activityManager = (ActivityManager)mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
        info = new ActivityManager.MemoryInfo();

        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(false).build(mActivity, id);
    }

    public void analyticsDispath(){
    }

    public void onStart()
    {

    }
    public void onStop()
    {

    }

    public void analyticsTrackPage(String urlPage){
        analyticsTrackPage2(urlPage, false);
    }

    public void analyticsTrackPage2(String urlPage, boolean checkMemory){
        // The page name is sent as the NAME parameter, with an empty ID and a value of 0.
        analyticsTrackEvent("page", urlPage, "", 0);
        if (checkMemory)
        {
            activityManager.getMemoryInfo(info);
            // available memory in megabytes
            int availmem = (int)(info.availMem/1024/1024);
            // Integer division truncates, so 1,610,612,736 free bytes becomes 1536 and anything
            // under 1 MB reports 0.
            analyticsTrackEvent("check memory","check free", urlPage, availmem);
        }
    }

    public void analyticsTrackEvent(String st_category, String st_view, String st_name, int st_value) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("ID", st_view);
        eventParams.put("NAME", st_name);
        // Flurry parameters are strings, so the number is sent as its decimal text.
        eventParams.put("VALUE", String.valueOf(st_value));
        FlurryAgent.logEvent(st_category, eventParams);
    }

    public void analyticsBuyItem(String st_category, String item_id, String item_name, int category_id, double price
                                 ) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("CATEGORY", st_category);
        eventParams.put("ITEM_NAME", item_name);
        eventParams.put("PRODUCT_ID", item_id);
        eventParams.put("CATEGORY_ID", String.valueOf(category_id));
        // The price is sent as the text of a double, so 0.99 is sent as "0.99".
        eventParams.put("PRICE", String.valueOf(price));
        FlurryAgent.logEvent("ANALYTICS_BUY", eventParams);
    }
}
