/*
 * Talks to the remote API through one lazily built Retrofit service. The first getInstance call
 * sets up an OkHttp client with a disk cache and a base URL read from the global preferences, and
 * response bodies arrive as plain strings. Fetched items are deserialized by the model named in
 * the request and inserted into that app's database before the callback sees them. Package
 * downloads and form posts hand back raw results. Failed requests end in a callback with null or
 * an error message.
 */
package com.bridania.master.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressLint("CheckResult")
public class FestApiClient {

    public static final String TAG = "FestApiClient";
    private static FestApiClient instance;
    private static FestApiClientService service;
    private static Retrofit retrofit;
    /**
     * Kept per instance so clearCache can evict it; only the constructor call that builds retrofit
     * sets it.
     */
    private Cache cache;

    private FestApiClient() {
        if (retrofit == null) {

            File httpCacheDir = new File (ContextHelper.getApplicationContext().getCacheDir(), "retrofit_cache");
            // 1024 * 1024 * 10 = 10,485,760 bytes, so the cache holds about 10 MiB of responses.
            cache = new Cache(httpCacheDir, 1024 * 1024 * 10);
            OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .build();

            // The scalars converter keeps bodies as Strings for createModelFromJson, and the
            // RxJava2 adapter turns each service method into a Single. The base URL is read only
            // here, so a later change to the preference is not picked up.
            retrofit = new Retrofit.Builder()
                    .baseUrl(PreferencesFactory.getGlobalPreferences().getFestApiUrl())
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            service = retrofit.create(FestApiClientService.class);
        }
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }

        return instance;
    }

    /**
     * The request runs on a new thread, while deserializing, the database insert and the callback
     * all run on the main thread. A failed request, a null body or an unknown model gives the
     * callback null.
     */
    public void fetchAndSaveItem(final String model, final long id, final int appId, final FestApiCallback callback) {
        service.getFestItem(model, id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                 json -> {
                     FestModel item = createModelFromJson(model, json);
                     if (item != null) {
                         // The item is saved before the callback runs, so the listener can already
                         // find it in the database.
                         persistModel(item, appId);
                         callback.onComplete(item);
                         return;
                    }
                    deliverEmpty(callback);
                 },
                 throwable -> deliverEmpty(callback));
    }

    /**
     * Declared throws Exception to match RxJava's Consumer.accept, because it is called from those
     * lambdas.
     */
    static final void deliverEmpty(FestApiCallback callback) throws Exception {
        callback.onComplete(null);
    }

    public void clearCache() {
        try {
            if (cache != null) {
                cache.evictAll();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error deleting cache.", e);
        }

    }

    public void downloadPackage(final int appId, final String loc, final FestStringCallback callback) {
        requestPackage("packages", appId, null, loc, callback);
    }

    public void downloadV2Package(final int appId, final String token, final String loc, final FestStringCallback callback) {
        requestPackage("packages-v2", appId, token, loc, callback);
    }

    /**
     * Neither subscribeOn nor observeOn is used, and the adapter came from
     * RxJava2CallAdapterFactory.create(). So the request runs synchronously on the caller's
     * thread, and the callback fires there before this method returns.
     */
    private static void requestPackage(final String endPoint,
                                       final int appId,
                                       final String token,
                                       final String loc,
                                       final FestStringCallback callback) {
        service.downloadPackage(endPoint, appId, token, loc)
            .subscribe(
                (Response<String> response) -> {
                    // Only a reply that reached the network with status 200 counts. A response
                    // answered from the cache alone has no network response, and any other status
                    // yields null.
                    if (response != null
                         && response.raw().networkResponse() != null
                         && response.raw().networkResponse().code() == 200) {
                        callback.onComplete(response.body());
                    } else {
                        deliverEmpty(callback);
                    }
                },
                (Throwable throwable) -> {
                    deliverEmpty(callback);
                }
            );
    }

    static final void deliverEmpty(FestStringCallback callback) throws Exception {
        callback.onComplete(null);
    }

    /**
     * Looks up the deserializer registered for the model name; a null json or an unknown model
     * returns null instead of throwing.
     */
    public FestModel createModelFromJson(String model, String json) {
        if (json != null) {
            FestApiModel apiModel = FestApiModel.getModel(model);
            if (apiModel != null) {
                return apiModel.deserialize(json);
            }
        }

        return null;
    }

    /**
     * Inserts into the table named by the item's model name, using the item's own column values.
     * CONFLICT_IGNORE keeps an existing row on a key clash, and a null item is skipped.
     */
    public void persistModel(FestModel item, int appId) {
        if (item != null) {
            DatabaseFactory.getAppDatabase(appId).insertWithOnConflict(item.getModelName(), item.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * formId is used as the request URL. Because the call returns Response, any HTTP status ends
     * in onFinished; only a failed request reaches onError, whose message may be null.
     */
    public void postForm(final String formId,
                         final String json,
                         final OnFormSubmitListener listener) {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "text/plain");
        service.postForm(formId, json, headerMap)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> notifyFormFinished(listener),
                throwable -> listener.onError(throwable.getMessage())
            );
    }

    static final void notifyFormFinished(final OnFormSubmitListener listener) throws Exception {
        listener.onFinished();
    }

    public interface FestApiCallback {
        void onComplete(FestModel item);
    }

    public interface FestStringCallback {
        void onComplete(String item);
    }

    public interface OnFormSubmitListener {
        void onError(String message);
        void onFinished();
    }
}
