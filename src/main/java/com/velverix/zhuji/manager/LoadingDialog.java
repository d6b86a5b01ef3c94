/*
 * Shows an indeterminate, cancelable progress dialog through one shared instance and closes it
 * either on request or after a timeout. Each show builds a new dialog and schedules a
 * LoadingTimeoutTask on a new Timer to run 15 seconds later. dismiss closes the dialog and cancels
 * that timer, then clears both fields, so a later dismiss does nothing.
 */
package com.velverix.zhuji.manager;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Timer;

public class LoadingDialog {

    private Timer timer;
    ProgressDialog dialog;

    /**
     * 展示dialog
     */

    public void show(Activity activity){
        try {

            dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);

            dialog.setMessage("Loading...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.show();

            LoadingTimeoutTask timeoutTask = new LoadingTimeoutTask();
            timeoutTask.loadingDialog = this;
            timeoutTask.activity = activity;
            timer = new Timer();
            timer.schedule(timeoutTask, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private LoadingDialog() {}
    public static LoadingDialog getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static LoadingDialog INSTANCE = new LoadingDialog();
    }
}
