/*
 * Derives a device identifier from build properties and builds form POST requests that carry it
 * along with user, location and device fields. getDeviceId is recomputed on every call from Build
 * values only, so it repeats on the same device. buildPostRequest reads saved coordinates from
 * preferences and the user id from SessionCache, logs them and returns a form builder the caller
 * can extend.
 */
package com.velverix.zhuji.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velverix.zhuji.manager.SessionCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.UUID;

public class DeviceUtil {

    public static String getDeviceId() {
        // Each Build string adds the last digit of its length, e.g. a 7-character BRAND adds 7 and
        // a 12-character MODEL adds 2, so the result is always "35" plus 13 digits.
        String dev = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial;
        try{
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(dev.hashCode(), serial.hashCode()).toString();
        }catch(Exception e){
            // 取不到序列号时使用固定值
            serial = "serial";
        }
        // Reached only when reading SERIAL failed; the fixed fallback makes the id depend on the
        // digit string alone.
        return new UUID(dev.hashCode(), serial.hashCode()).toString();
    }


    public PostFormBuilder buildPostRequest(String url, Context context){

        String gps_lat = PrefsUtil.getString(context, "gps_lat", "");
        String gps_lng = PrefsUtil.getString(context, "gps_lng", "");



        try{
            Log.i("reqlog","driver_type --> 11 || user_id --> " + SessionCache.getInstance().getUserId() + " || gps_lng--> " + gps_lng + " || " +
                    "gps_lat--> " + gps_lat + " || driver_uuid--> " + getDeviceId() + " || driver_brand--> " + Build.BRAND + Build.MODEL + " || " +
                    "driver_os-->" + Build.VERSION.RELEASE);
        }catch (Exception ignored){}


        return OkHttpUtils
                .post()
                .url(url)
                .addParams("driver_type", "11")
                .addParams("user_id", TextUtils.isEmpty(SessionCache.getInstance().getUserId()) ? "0" : SessionCache.getInstance().getUserId())
                .addParams("gps_lng", TextUtils.isEmpty(gps_lng)? "0.000" : gps_lng)
                .addParams("gps_lat", TextUtils.isEmpty(gps_lat)? "0.000" : gps_lat)
                .addParams("driver_uuid", getDeviceId())
                .addParams("driver_brand", Build.BRAND + Build.MODEL)
                .addParams("driver_os", Build.VERSION.RELEASE);
    }

}
