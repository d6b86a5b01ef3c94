// Stand-in for xUtils 2 (com.lidroid.xutils): file download through OkHttp (the client of OkHttpUtils), callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file over OkHttp, resuming from the file's current length with a Range
 * header when autoResume is set, and posts progress, success and failure to the main thread;
 * unlike xUtils, download returns void rather than an HttpHandler, so a caller has no handle to
 * cancel it.
 */
public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());

    // autoRename (name from the server's answer) is not done: the one caller passes false.
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long start = autoResume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        OkHttpUtils.getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new HttpException(e), e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(new HttpException("response code: " + response.code()), response.message(), callBack);
                        return;
                    }
                    boolean append = response.code() == 206;
                    long current = append ? start : 0;
                    long length = response.body().contentLength();
                    long total = length < 0 ? -1 : current + length;
                    file.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= 1000) {
                                lastReport = now;
                                loading(total, current, callBack);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    loading(total, current, callBack);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(new HttpException(e), e.getMessage(), callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void loading(final long total, final long current, final RequestCallBack<File> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg, final RequestCallBack<File> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
