/*
 * Timer task that dismisses the dialog still held by LoadingDialog and shows a network-error
 * toast; it does nothing if that dialog field is already null.
 */
package com.velverix.zhuji.manager;

import android.app.Activity;

import com.velverix.zhuji.util.ToastUtil;

import java.util.TimerTask;

class LoadingTimeoutTask extends TimerTask {

    LoadingDialog loadingDialog;
    Activity activity;

    @Override
    public void run() {

        if (loadingDialog.dialog != null){
            loadingDialog.dialog.dismiss();
            ToastUtil.show(activity, "网络异常!");
        }

    }
}
