/*
 * Shows short toasts through one shared Toast, which after the first call is reused by changing
 * its text. A message equal to lastMessage is shown again only if time has moved past
 * lastShowTime. A different message replaces the text and is remembered. If creating the toast
 * throws, a Looper is prepared on the calling thread and creation is retried.
 */
package com.velverix.zhuji.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil{

    protected static Toast toast = null;

    private static String lastMessage;
    private static long lastShowTime = 0;

    private static long now = 0;


    public static void show(Context context, String message){

        if (toast == null){
                 try {
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Looper.prepare();
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }
            toast.show();
            lastShowTime = System.currentTimeMillis();

        }else {

            now = System.currentTimeMillis();

            if (message.equals(lastMessage)){

                long time = now - lastShowTime;

                if (time > 0){

                    toast.show();
                }
            }else{
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }

        }

        lastShowTime = now;

    }
}
