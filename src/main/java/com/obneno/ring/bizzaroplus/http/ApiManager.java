/*
 * Builds a Retrofit client for the server address stored in the base_url preference and runs its
 * calls with RxJava. getInstance rebuilds the client whenever that preference no longer matches
 * the address the current one was built with, so callers should go through getInstance each time
 * rather than keep an ApiService. execute subscribes on the IO scheduler and delivers each result
 * or error to an HttpCallback on the main thread.
 */
package com.obneno.ring.bizzaroplus.http;

import com.obneno.ring.bizzaroplus.app.MyApplication;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.model.ResponseObject;
import com.obneno.ring.bizzaroplus.model.UserModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's server. Its address is the "base_url" preference, Constant.BASE_URL by default.
 */
public class ApiManager {
    /**
     * Key of the preference holding the server address, not the address itself.
     */
    public static final String BASE_URL = "base_url";
    private static ApiManager instance;
    private final String baseUrl;
    private final ApiService apiService;

    /**
     * Endpoints: updateProfile sends the profile as form fields; uploadPhoto sends the image with
     * user_id and token as separate multipart parts.
     */
    public interface ApiService {
        @FormUrlEncoded
        @POST("user/updateProfile")
        Observable<ResponseObject<UserModel>> updateUserProfile(@FieldMap Map<String, String> params);

        @Multipart
        @POST("user/uploadPhoto")
        Observable<Map<String, String>> uploadUserPhoto(@Part MultipartBody.Part file,
                                                         @Part("user_id") RequestBody userId,
                                                         @Part("token") RequestBody token);
    }

    /**
     * onSuccess runs for each emitted item; onError runs instead when the request or parsing
     * fails.
     */
    public interface HttpCallback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }

    private ApiManager() {
        baseUrl = getBaseUrl();
        // Gson parses the JSON bodies, and the RxJava adapter lets endpoints return Observables.
        // Retrofit rejects a base URL whose path does not end in a slash.
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static String getBaseUrl() {
        return (String) SPUtils.get(MyApplication.getInstance(), BASE_URL, Constant.BASE_URL);
    }

    /**
     * Made anew when the base_url preference has changed since the last one was made.
     */
    public static synchronized ApiManager getInstance() {
        // A string compare against the live preference, so changing base_url takes effect on the
        // next getInstance call.
        if (instance == null || !instance.baseUrl.equals(getBaseUrl())) {
            instance = new ApiManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Runs the request off the main thread and answers on it.
     */
    public <T> Subscription execute(Observable<T> observable, final HttpCallback<T> callback) {
        // The returned Subscription can be unsubscribed to stop the callback from firing.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    // Nothing to do here, since the result was already handed over in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }
                });
    }
}
