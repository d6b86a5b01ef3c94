// Stand-in for NetEase NIM UIKit (com.netease.nim.uikit.api.NimUIKit): no IM server exists here; login answers
// onSuccess on the main thread and startP2PSession opens nothing.
package com.netease.nim.uikit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    private static String account;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;

    public static void login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(loginInfo);
            }
        });
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static void loginSuccess(String account) {
        NimUIKit.account = account;
    }

    /**
     * These filters are only stored in this stub; with no message forwarding or revoking here,
     * nothing ever consults them.
     */
    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static void startP2PSession(Context context, String account) {
        Log.i("NimUIKit", "startP2PSession " + account);
    }
}
