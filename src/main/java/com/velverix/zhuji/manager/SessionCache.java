/*
 * Process-wide session state: login status, the current user and a label object, restored from
 * preferences. load reads the saved status and, when it equals STATUS_LOGGED_IN, parses the stored
 * user and label JSON with Gson. The static firstLoad flag makes every load after a successful one
 * return at once. Setters change only the in-memory values and write nothing back to preferences.
 * getUserId prefers the user object's id.
 */
package com.velverix.zhuji.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.velverix.zhuji.bean.PublicLabelBean;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.util.PrefsUtil;

public class SessionCache {
    protected static boolean firstLoad = true;

    public static int STATUS_LOGGED_OUT = 1;
    public static int STATUS_LOGGED_IN = 0;

    private static SessionCache instance = null;
    /**
     * Static, so the status is shared by all code regardless of instance; it starts as logged out
     * (1).
     */
    private static int loginStatus = STATUS_LOGGED_OUT;

    private UserBean user;
    private PublicLabelBean publicLabel;
    private String fallbackUserId;

    public String loginStatusKey = "loginStatus";
    public String userInfoKey = "userInfo";
    public String loginInKey = "loginIn";
    public String loginOutKey = "LoginOut";
    public String tokenOutKey = "tokenOut";
    public String soHistoryKey = "soHistory";
    public String allJsonKey = "allJson";
    public String labelStrKey = "labelStr";
    public String passwordKey = "password";


    private SessionCache(){}

    public static SessionCache getInstance(){
        if (instance == null){
            synchronized ("cache") {
                instance = new SessionCache();
            }
        }


        return instance;
    }

    /**
     * Updates the shared in-memory status only; nothing is written to preferences here.
     */
    public void setLoginStatus(int status){

        loginStatus = status;
    }

    public void load(Context context) {

        if (!firstLoad) {
            return;
        }

        // The current in-memory value is the default when no status has been stored.
        loginStatus = PrefsUtil.getInt(context, loginStatusKey, loginStatus);
        if (loginStatus == STATUS_LOGGED_IN) {
            String json = PrefsUtil.getString(context, userInfoKey, "");
            // Gson returns null for an empty string, so with nothing stored the user stays null.
            user = new Gson().fromJson(json, UserBean.class);
        }

        if (loginStatus == STATUS_LOGGED_IN){
            String labelJson = PrefsUtil.getString(context, labelStrKey, "");
            publicLabel = new Gson().fromJson(labelJson, PublicLabelBean.class);
        }

        // Set only after both parses succeed; if Gson throws, firstLoad stays true and the next
        // load retries.
        firstLoad = false;

    }

    public void setPublicLabel(PublicLabelBean label){
        this.publicLabel = label;
    }
    public void setUser(UserBean user){
        this.user = user;
    }

    public int getLoginStatus(){
        return loginStatus;
    }

    public PublicLabelBean getPublicLabel(){
        return publicLabel;
    }

    public UserBean getUser(){
        return user;
    }

    public String getUserId(){
        if (getUser() != null){
            return getUser().getUser_id();
        }

        // Used only when no user object is present.
        return fallbackUserId;
    }
}
