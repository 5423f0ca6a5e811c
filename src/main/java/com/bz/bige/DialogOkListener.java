package com.bz.bige;

import android.content.DialogInterface;

/**
 * Reports an OK press on a dialog to native code as choice 1, running the call on the UI thread.
 */
class DialogOkListener implements DialogInterface.OnClickListener{
    /**
     * Holds -1 until the creator assigns the id of the dialog being answered.
     */
    public int mId = -1;
    private BigeMain mActivity;

    public DialogOkListener(BigeMain activity){
        mActivity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bigeJNI.nativeOnClickDialogBox(mId, 1);
            }
        });
    }

}
