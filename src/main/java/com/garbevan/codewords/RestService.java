/*
 * Builds one Retrofit RestAdapter against Constant.ServerLink on an OkHttp client with 25-second
 * read and connect timeouts and full request logging. It exposes the generated AppsService proxy,
 * and each instance creates its own client.
 */
package com.garbevan.codewords;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {
    private AppsService apiService;
    private RestAdapter restAdapter;
    public RestService() {
        OkHttpClient okHttp = new OkHttpClient();
        okHttp.setReadTimeout(25,  TimeUnit.SECONDS);
        okHttp.setConnectTimeout(25,  TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constant.ServerLink)
                .setClient(new OkClient(okHttp))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        apiService = restAdapter.create(AppsService.class);
    }


    public AppsService getService() {
        return apiService;
    }
}
