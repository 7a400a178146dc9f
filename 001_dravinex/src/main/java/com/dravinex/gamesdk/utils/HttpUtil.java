/*
 * Lazily created singleton that holds only a response listener; getInstance is synchronized so
 * concurrent first calls share one object.
 */
package com.dravinex.gamesdk.utils;

public class HttpUtil {

    private static HttpUtil instance;

    private ResponseListener responseListener;

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    /** 请求结果的监听者 */
    public interface ResponseListener {
    }
}
