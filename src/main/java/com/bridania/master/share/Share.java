/*
 * Shares a Event, Artist, POI, Stage or Parking model as plain text through the Android chooser.
 * shareModel shows a non-cancelable loading dialog, encodes the model's fields into one parameter
 * string, and hands it with a UrlShortenTask to Utils.executeSafely. The task posts that string to
 * the shortener in the background and passes the "shorturl" result, or null on any failure, back
 * to a ShortenedUrlTaskCallback on the UI thread. The callback dismisses the dialog and, on
 * success, fills the message template and appends the link before opening the chooser.
 */
package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.social.SocialTypeEnums;
import com.bridania.master.util.LoadingDialog;
import com.bridania.master.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Share {

    /**
     * Both methods are called from UrlShortenTask.onPostExecute: success with the short URL, which
     * is an empty string when the app preferences hide short links, and error when the request or
     * parsing failed.
     */
    public interface ShortenedUrlTaskCallback {
        void success(String url);
        void error();
    }

    public static final String TAG = Share.class.getSimpleName();

    private Context context;
    private LoadingDialog loadingDialog;

    public Share(Context context) {
        // A null context leaves both fields null, and shareModel uses both, so shareModel needs an
        // instance built with a non-null context.
        if (context == null) return;

        this.context = context;
        this.loadingDialog = new LoadingDialog(context);
        // The dialog can't be dismissed by the user while the request runs; only the callback's
        // success or error dismisses it.
        this.loadingDialog.setCancelable(false);
    }

    public void shareModel(final ProfileModel model) {
        ShortenedUrlTaskCallback callback = new ShortenedUrlTaskCallback() {

            @Override
            public void success(String url) {
                // The dialog is dismissed before the chooser opens, so it doesn't stay over the
                // share UI.
                loadingDialog.dismiss();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Resources res = context.getResources();
                String body = res.getString(R.string.profile_share_message);
                // The platform-specific template replaces the generic one only when the DEFAULT
                // constant matches one of these cases; otherwise the generic profile message is
                // kept.
                switch (SocialTypeEnums.DEFAULT) {
                    case FACEBOOK:
                        body = res.getString(R.string.profile_share_message_facebook);
                        break;
                    case TWITTER:
                        body = res.getString(R.string.profile_share_message_twitter);
                        break;
                    case SMS:
                        body = res.getString(R.string.profile_share_message_sms);
                        break;
                    default:
                        break;
                }

                // Placeholders in the templates are quoted tokens such as 'ARTIST' and are
                // replaced literally.
                body = body.replace("'ARTIST'", model.getName());

                if (body.contains("'TWITTER_NAME'")) {
                    String share_twitter_name = context.getString(R.string.twitter_share_string);

                    // A non-empty twitter_share_string resource wins; otherwise the preference
                    // decides whether "@" plus the configured name is inserted. If neither
                    // applies, the 'TWITTER_NAME' token stays in the text.
                    if (share_twitter_name.length() > 0) {
                        body = body.replace("'TWITTER_NAME'", share_twitter_name);
                    } else if (PreferencesFactory
                            .getActiveSocialPreferences().showTwitterAtName()) {
                        body = body.replace("'TWITTER_NAME'", "@" + PreferencesFactory
                                .getActiveSocialPreferences().getTwitterAtName());
                    }
                }

                if (body.contains("'TWITTER_HASH'"))
                    body = body.replace("'TWITTER_HASH'", "#" + PreferencesFactory
                            .getActiveSocialPreferences().getTwitterHashName());

                // When short links are hidden the url is empty, so the body ends with a bare
                // newline.
                body += "\n" + url;
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                // A null title gives the chooser no custom heading.
                context.startActivity(Intent.createChooser(sendIntent, null));
            }

            @Override
            public void error() {
                // On failure nothing is shared; the user only sees the dialog close.
                loadingDialog.dismiss();
                Log.e(TAG, "Error Shortening Pin.");
            }

        };

        // The dialog is shown first, and encode runs on the calling thread before the task starts.
        // For model types encode doesn't handle it returns null, and that null is what the task
        // receives.
        this.loadingDialog.show();
        UrlShortenTask shortenTask = new UrlShortenTask(callback);
        String url = encode(model);
        Utils.executeSafely(shortenTask, url);
    }

    // Builds the "key:value$,$key:value" share parameter string for the model and encodes it.
    private static String encode(ProfileModel model) {
        String url = "";
        String appId = "";
        String type = "";
        String title = "";
        String id = "";
        String image = "";
        String latitude = "";
        String longitude = "";
        String description = "";
        String website = "";

        // Each branch builds its fields in a fixed order. AppId, type and title each end with
        // "$,$", the id has no trailing separator, and later fields start with "$,$".
        // String.valueOf always yields non-empty text, so AppId, the id, Lat and Lng are always
        // added. Example for a POI with app id 5, name Cafe, id 12, no website, image or
        // description, and coordinates 1.5 and 2.0:
        // "AppId:5$,$type:location$,$title:Cafe$,$MapPinId:12$,$Lat:1.5$,$Lng:2.0".
        if (model instanceof POI) {
            POI m = (POI) model;
            type = "location";
            appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            title = m.getName();
            id = String.valueOf(m.getId());
            image = m.getBigImageUrl();
            website = m.getWebsite();
            latitude = String.valueOf(m.getLatitude());
            longitude = String.valueOf(m.getLongitude());
            // stripHtml never returns null, so a missing description becomes "" and the check
            // below skips it.
            description = stripHtml(m.getDescription());

            if (appId != null && !"".equalsIgnoreCase(appId))
                url += "AppId:" + appId + "$,$";

            if (!"".equalsIgnoreCase(type))
                url += "type:" + type + "$,$";

            if (title != null && !"".equalsIgnoreCase(title))
                url += "title:" + title + "$,$";

            if (id != null && !"".equalsIgnoreCase(id))
                url += "MapPinId:" + id;

            if (website != null && !"".equalsIgnoreCase(website))
                url += "$,$website:" + website;

            if (image != null && !"".equalsIgnoreCase(image))
                url += "$,$image:" + image;

            if (description != null && !"".equalsIgnoreCase(description))
                url += "$,$description:" + description;

            if (latitude != null && !"".equalsIgnoreCase(latitude))
                url += "$,$Lat:" + latitude;

            if (longitude != null && !"".equalsIgnoreCase(longitude))
                url += "$,$Lng:" + longitude;

        } else if (model instanceof Event) {
            Event m = (Event) model;
            type = "event";
            appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            title = m.getTitle();
            id = String.valueOf(m.getId());
            description = stripHtml(m.getShowInfo());

            if (appId != null && !"".equalsIgnoreCase(appId))
                url += "AppId:" + appId + "$,$";

            if (!"".equalsIgnoreCase(type))
                url += "type:" + type + "$,$";

            if (title != null && !"".equalsIgnoreCase(title))
                url += "title:" + title + "$,$";

            // Event ids are sent under the ArtistId key, the same key the Artist branch uses.
            if (id != null && !"".equalsIgnoreCase(id))
                url += "ArtistId:" + id;

            if (description != null && !"".equalsIgnoreCase(description))
                url += "$,$description:" + description;

        } else if (model instanceof Artist) {
            Artist m = (Artist) model;
            type = "artist";
            appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            title = m.getName();
            id = String.valueOf(m.getId());
            // Artists send their small image URL, while POI and Stage send the big one.
            image = m.getSmallImageUrl();
            website = m.getWebsite();
            description = stripHtml(m.getBio());

            if (appId != null && !"".equalsIgnoreCase(appId))
                url += "AppId:" + appId + "$,$";

            if (!"".equalsIgnoreCase(type))
                url += "type:" + type + "$,$";

            if (title != null && !"".equalsIgnoreCase(title))
                url += "title:" + title + "$,$";

            if (id != null && !"".equalsIgnoreCase(id))
                url += "ArtistId:" + id;

            if (website != null && !"".equalsIgnoreCase(website))
                url += "$,$website:" + website;

            if (image != null && !"".equalsIgnoreCase(image))
                url += "$,$image:" + image;

            if (description != null && !"".equalsIgnoreCase(description))
                url += "$,$description:" + description;

        } else if (model instanceof Stage) {
            // Stage shares coordinates and an image but no website or description.
            Stage m = (Stage) model;
            type = "stage";
            appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            title = m.getName();
            id = String.valueOf(m.getId());
            latitude = String.valueOf(m.getLatitude());
            longitude = String.valueOf(m.getLongitude());
            image = m.getBigImageUrl();

            if (appId != null && !"".equalsIgnoreCase(appId))
                url += "AppId:" + appId + "$,$";

            if (!"".equalsIgnoreCase(type))
                url += "type:" + type + "$,$";

            if (title != null && !"".equalsIgnoreCase(title))
                url += "title:" + title + "$,$";

            if (id != null && !"".equalsIgnoreCase(id))
                url += "StageId:" + id;

            if (image != null && !"".equalsIgnoreCase(image))
                url += "$,$image:" + image;

            if (latitude != null && !"".equalsIgnoreCase(latitude))
                url += "$,$Lat:" + latitude;

            if (longitude != null && !"".equalsIgnoreCase(longitude))
                url += "$,$Lng:" + longitude;

        } else if (model instanceof Parking) {
            Parking m = (Parking) model;
            // Parking is shared like a POI, with type location and the MapPinId key.
            type = "location";
            appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            title = m.getName();
            id = String.valueOf(m.getId());
            // Website and image are forced empty, so the two checks for them below never add
            // anything.
            website = "";
            image = "";
            latitude = String.valueOf(m.getLat());
            longitude = String.valueOf(m.getLon());
            description = stripHtml(m.getDescription());

            if (appId != null && !"".equalsIgnoreCase(appId))
                url += "AppId:" + appId + "$,$";

            if (!"".equalsIgnoreCase(type))
                url += "type:" + type + "$,$";

            if (title != null && !"".equalsIgnoreCase(title))
                url += "title:" + title + "$,$";

            if (id != null && !"".equalsIgnoreCase(id))
                url += "MapPinId:" + id;

            if (!"".equalsIgnoreCase(website))
                url += "$,$website:" + website;

            if (!"".equalsIgnoreCase(image))
                url += "$,$image:" + image;

            if (description != null && !"".equalsIgnoreCase(description))
                url += "$,$description:" + description;

            if (latitude != null && !"".equalsIgnoreCase(latitude))
                url += "$,$Lat:" + latitude;

            if (longitude != null && !"".equalsIgnoreCase(longitude))
                url += "$,$Lng:" + longitude;
        } else {
            // Unsupported model types skip encoding and yield null.
            return null;
        }

        return encodeForShare(url);
    }

    /**
     * Converts HTML to plain text and caps it at 1300 characters. A null input is treated as
     * empty. A 2000-character text becomes its first 1297 characters plus "...", exactly 1300.
     */
    private static String stripHtml(String htmlString) {
        if (htmlString == null) {
            htmlString = "";
        }

        String parsedText = Html.fromHtml(htmlString).toString();

        if (parsedText.length() > 1300) {
            parsedText = parsedText.substring(0, 1297) + "...";
        }

        return parsedText;
    }

    /**
     * Replaces "&" with "and", then spaces and newlines with the literal "%25$", then URL-encodes
     * the whole string as UTF-8. For example "a b" becomes "a%25$b" and then "a%2525%24b", since
     * URLEncoder turns "%" into "%25" and "$" into "%24".
     */
    private static String encodeForShare(String message) {
        String encoded = message.replace("&", "and");
        encoded = encoded.replace(" ", "%25$");
        encoded = encoded.replace("\n", "%25$");

        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            // Java platforms must support UTF-8, so this fallback to the platform default encoding
            // is not expected to run.
            encoded = URLEncoder.encode(encoded);
        }

        return encoded;
    }

    private final class UrlShortenTask extends
            AsyncTask<String, Integer, String> {

        private ShortenedUrlTaskCallback callback;

        UrlShortenTask(ShortenedUrlTaskCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is read; it is the already URL-encoded parameter string,
            // which goes straight into the query.
            String output = params[0];

            HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            // The request address is the shortener base from the global preferences, followed by
            // the fixed share address whose params query carries the model data.
            HttpPost httpPostMethod = new HttpPost(PreferencesFactory.getGlobalPreferences().getShortenerUrl() + "http://share.example/?params=" + output);
            try {
                HttpResponse response = httpClient.execute(httpPostMethod);
                JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response
                        .getEntity()));
                // This check comes after the request and JSON parsing, so a failed request still
                // ends in error even when short links are hidden. Returning "" counts as success,
                // and the message is shared without a link.
                if (!PreferencesFactory.getActiveAppPreferences().shouldShowShortlinkInShareMessage()) {
                    return "";
                }
                // getString throws JSONException when "shorturl" is missing, which leads to the
                // null return below.
                return jsonResponse.getString("shorturl");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Each task creates its own client, so its connection manager is shut down in
                // every case, success or failure.
                httpClient.getConnectionManager().shutdown();
            }

            // Reached only after one of the caught exceptions; null tells onPostExecute to call
            // error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (null != result) {
                    this.callback.success(result);
                } else {
                    this.callback.error();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
