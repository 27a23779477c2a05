package com.bridania.master.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import com.bridania.master.preferences.PreferencesFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shared helpers: background tasks, streams and downloads.
 */
public class Utils {
    static final int TIMEOUT_MS = 15000;

    /**
     * Runs the task on the shared thread pool, so tasks do not wait behind each other.
     */
    @SafeVarargs
    public static <P> void executeSafely(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean hasNetwork(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Connection settings for the Apache HTTP client: the same time-outs as the other requests.
     */
    public static HttpParams getHttpConnectionParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return params;
    }

    /**
     * "9:30 PM" for a time in seconds.
     */
    public static String getHhMmXM(long seconds) {
        return format(seconds, "h:mm a");
    }

    /**
     * "21:30" for a time in seconds.
     */
    public static String getHhMm(long seconds) {
        return format(seconds, "HH:mm");
    }

    /**
     * "Friday" for a time in seconds.
     */
    public static String getDayOfWeek(long seconds) {
        return format(seconds, "EEEE");
    }

    public static String getDateFormat(long seconds, String pattern) {
        return format(seconds, pattern);
    }

    /**
     * "Jul 14, 2027" for a review's time in seconds.
     */
    public static String getReviewTime(long seconds) {
        return format(seconds, "MMM d, yyyy");
    }

    /**
     * RGB_565 on a low-memory device, which has few resources to spare, else ARGB_8888.
     */
    public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
        ActivityManager manager = (ActivityManager) ContextHelper.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * A description as the body of an about page: opened in a block in the app's text style,
     * which the caller may close.
     */
    public static String escapeHtmlContent(String html) {
        return "<div style=\"font-family: sans-serif; color: #333333;\">" + html;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Opens a GET stream on url (http or https); throws IOException on a non-2xx answer.
     */
    public static InputStream downloadHttps(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    public static Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    /**
     * A GET stream on url, or null when the download fails.
     */
    public static InputStream download(String url) {
        try {
            return downloadHttps(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text; "" for no stream or one that fails while being read.
     */
    public static String streamToString(InputStream in) {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * "1,2,3" as a list of numbers; empty for null or "".
     */
    public static List<Long> convertStringToLongArrayList(String ids) {
        List<Long> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                list.add(Long.parseLong(id.trim()));
            }
        }
        return list;
    }

    public static String convertLongArrayListToString(List<Long> ids) {
        return TextUtils.join(",", ids);
    }

    /**
     * The smallest power of two that is at least value (1 for values below 1).
     */
    public static int getNextPowerOf2(int value) {
        int power = 1;
        while (power < value) {
            power <<= 1;
        }
        return power;
    }

    public static void closeStream(Closeable stream) {
        close(stream);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
    /**
     * Base URL of the presence service, ending in "/".
     */
    public static String getPresenceUrl() {
        return PreferencesFactory.getGlobalPreferences().getPresenceUrl();
    }

    public static String getPresenceToken() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceToken();
    }

    public static long getPresenceExpoId() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceExpoId();
    }

    /**
     * The body of an Apache HTTP response as text, unzipped when the server sent it gzipped (the
     * client asks for gzip by hand and does not unzip it).
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        InputStream in = response.getEntity().getContent();
        try {
            Header encoding = response.getFirstHeader("Content-Encoding");
            if (encoding != null && encoding.getValue().contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            return streamToString(in);
        } finally {
            close(in);
        }
    }

    /**
     * Writes data to the file name in the app's files folder.
     */
    public static void saveToCacheFile(Context context, String name, String data) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("Utils", "Could not write " + name, e);
        } finally {
            close(out);
        }
    }

    /**
     * The text of the file name in the app's files folder, or null when it can't be read.
     */
    public static String getStringFromCacheFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.openFileInput(name);
            return streamToString(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }
}
