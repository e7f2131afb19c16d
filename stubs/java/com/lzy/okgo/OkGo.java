/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry serves: GET requests run on okhttp3, the
 * served client that OkGo itself is built on.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    static final OkHttpClient client = new OkHttpClient();

    public static BaseRequest get(String url) {
        return new BaseRequest(client, url);
    }
}
