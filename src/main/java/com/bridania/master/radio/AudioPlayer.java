package com.bridania.master.radio;

import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.util.Utils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The radio side of the audio player: the songs the radio plays, and reading the one it plays now.
 */
public final class AudioPlayer {

    private AudioPlayer() {
    }

    /**
     * A song of the radio, as in the RadioHistory table; playedTime is null when not known.
     */
    public static class RadioHistorySongItem {
        public final String title;
        public final String artist;
        public final Long playedTime;

        public RadioHistorySongItem(String title, String artist, Long playedTime) {
            this.title = title;
            this.artist = artist;
            this.playedTime = playedTime;
        }
    }

    /**
     * Downloads the now-playing feed at the URL given to execute and reads it with the parser;
     * null when the feed can't be had or read.
     */
    public static class NowPlayingTask extends AsyncTask<String, Void, RadioHistorySongItem> {
        private static final String TAG = NowPlayingTask.class.getSimpleName();

        private final RadioXmlParser parser;

        public NowPlayingTask(RadioXmlParser parser) {
            this.parser = parser;
        }

        @Override
        protected RadioHistorySongItem doInBackground(String... urls) {
            try {
                return parser.parse(Utils.downloadHttps(urls[0]));
            } catch (IOException | XmlPullParserException e) {
                Log.w(TAG, "No now-playing song from " + urls[0], e);
                return null;
            }
        }
    }
}
