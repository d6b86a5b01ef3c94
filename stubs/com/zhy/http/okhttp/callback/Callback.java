// Stand-in for okhttputils 2.x (com.zhy.http.okhttp): callback turning an OkHttp response into T (off the main thread) and answering on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
