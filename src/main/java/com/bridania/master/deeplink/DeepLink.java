package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

/**
 * A link into the app: bridaniafest://app/{appId}/{model}/{modelId}, e.g.
 * bridaniafest://app/1/news/2, where model is a festival API model name. An http(s) link is a
 * web page (model "web") of the active app. A link of neither form has no model.
 */
public class DeepLink {
    public static final String WEB = "web";

    private final Uri uri;
    private String model;
    private long modelId;
    private int appId;

    public DeepLink(Uri uri) {
        this.uri = uri;
        appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        List<String> path = uri.getPathSegments();
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            model = WEB;
        } else if (path.size() == 3) {
            try {
                appId = Integer.parseInt(path.get(0));
                modelId = Long.parseLong(path.get(2));
                model = path.get(1);
            } catch (NumberFormatException e) {
                model = null;
            }
        }
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The model name, lower case; null when the link names none.
     */
    public String getModel() {
        return model == null ? null : model.toLowerCase();
    }

    public long getModelId() {
        return modelId;
    }

    public int getAppId() {
        return appId;
    }
}
