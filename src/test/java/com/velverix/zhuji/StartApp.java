package com.velverix.zhuji;

import android.app.Activity;
import android.content.Intent;

import com.velverix.zhuji.activity.LoginActivity;

import org.junit.Test;

/** The start command: launches the app as the launcher does and prints each screen it reaches. */
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        // The launch intent names the activity the launcher would start, so the test opens the
        // same class with the same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        print(screen);
        // If the first screen is already the login screen, nothing is followed.
        while (!(screen instanceof LoginActivity)) {
            screen = follow();
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }
}
