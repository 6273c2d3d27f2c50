/*
 * Sends form POST requests in the background and hands each response to a callback on the UI
 * thread. Callers register their callback with setDefs and then call setAsync. The callback is
 * captured at that moment, so the static field can change without redirecting replies already in
 * flight. With no network, no request is sent and "no_net" is posted instead; any HTTP or I/O
 * failure reports an empty string.
 */
package com.fennotec.ydac.asyn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennotec.ydac.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @描述 异步访问服务器: 后台以表单 POST 请求, 结果在 UI 线程回调给发请求时设置的 ConnectServerDefs
 */
public class ConnectServerAsyn {
    private static final String TAG = "ConnectServerAsyn";

    /** 无网络时回调的结果 */
    private static final String NO_NET = "no_net";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Shared by all callers and read only when setAsync starts, so setDefs must come right before
     * each request.
     */
    private static ConnectServerDefs mDefs;

    /**
     * 请求结果回调
     */
    public interface ConnectServerDefs {
        /**
         * @param result   服务器返回内容; 无网络时为 "no_net", 请求失败时为 ""
         * @param execFlag 发请求时传入的标志
         */
        void executeMyReslut(String result, int execFlag);
    }

    public static void setDefs(ConnectServerDefs defs) {
        mDefs = defs;
    }

    /**
     * 发送请求
     *
     * @param url    接口地址
     * @param ctx    上下文(用于判断网络)
     * @param flag   回调时原样返回的标志
     * @param params 表单内容 "k=v&k2=v2", 原样发送
     * @return 请求是否已发出
     */
    public static boolean setAsync(String url, Context ctx, final int flag, String params) {
        // 回调对象在发请求时确定, 连续发请求时各自回调给自己的 defs
        final ConnectServerDefs defs = mDefs;
        // The no-network reply is posted rather than called directly, so it arrives after setAsync
        // has returned, like a normal reply.
        if (!NetUtils.isNetworkconnected(ctx)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (defs != null) {
                        defs.executeMyReslut(NO_NET, flag);
                    }
                }
            });
            return false;
        }
        // AsyncTask runs doInBackground off the UI thread and onPostExecute on it.
        new ConnectTask(defs, flag).execute(url, params);
        return true;
    }

    private static class ConnectTask extends AsyncTask<String, Void, String> {
        private ConnectServerDefs defs;
        private int flag;

        ConnectTask(ConnectServerDefs defs, int flag) {
            this.defs = defs;
            this.flag = flag;
        }

        @Override
        protected String doInBackground(String... args) {
            return post(args[0], args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (defs != null) {
                defs.executeMyReslut(result, flag);
            }
        }
    }

    /**
     * 以 application/x-www-form-urlencoded 方式 POST 表单
     *
     * @return 返回内容(UTF-8), 失败时为 ""
     */
    private static String post(String url, String params) {
        HttpURLConnection conn = null;
        try {
            // A null params sends an empty body. The bytes are computed first so the exact length
            // is known for fixed-length streaming.
            byte[] body = (params == null ? "" : params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends Content-Length and streams the body without buffering all of
            // it.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as an empty
            // result.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "http " + code + " : " + url);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            // Bytes are collected first and decoded once, so multi-byte UTF-8 characters split
            // across reads stay intact.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "request failed : " + url, e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a bad status.
                conn.disconnect();
            }
        }
    }
}
