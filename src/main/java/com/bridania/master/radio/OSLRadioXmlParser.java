/*
 * Parses a now-playing XML feed into one RadioHistorySongItem that holds a track title and artist.
 * parse builds a pull parser that ignores namespaces, moves it onto the root tag and hands it to
 * readFeed, and the stream is closed whether or not parsing succeeds. readFeed requires a
 * nowplaying-info-list root and stops at the first nowplaying-info child. readModel reads that
 * child by position rather than by searching for its properties.
 */
package com.bridania.master.radio;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OSLRadioXmlParser implements RadioXmlParser {
    private final static String TAG = OSLRadioXmlParser.class.getSimpleName();

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream inputStream)
            throws XmlPullParserException, IOException {
        // The finally block closes the stream even when parsing throws, so callers need not close
        // it; exceptions still reach the caller.
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlParser.setInput(inputStream, null);
            // nextTag skips whitespace before the root and leaves the parser on the root start tag
            // that readFeed requires.
            xmlParser.nextTag();

            return readFeed(xmlParser);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    protected AudioPlayer.RadioHistorySongItem readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws if the root is anything other than nowplaying-info-list, so a wrong feed fails
        // instead of returning null.
        parser.require(XmlPullParser.START_TAG, null, "nowplaying-info-list");
        AudioPlayer.RadioHistorySongItem radioHistorySongItem = null;
        // The loop ends at the first end tag it meets, so null is returned unless a
        // nowplaying-info start tag comes before that.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("nowplaying-info")) {
                radioHistorySongItem = readModel(parser);
                break;
            } else {
                Log.e(TAG, "No available xml");
            }
        }
        return radioHistorySongItem;
    }

    public AudioPlayer.RadioHistorySongItem readModel(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Order matters: track_artist_name must come straight after nowplaying-info, and cue_title
        // must follow it. nextTag skips the whitespace between the tags.
        parser.nextTag();
        // Trace for the artist and title properties in order: nextTag lands on the artist
        // property, next gives its text, nextTag reaches its end tag, and the nextTag below lands
        // on the cue_title property.
        String artist = null;
        if ((parser.getEventType() == XmlPullParser.START_TAG)
                && parser.getName().equalsIgnoreCase("property")
                && parser.getAttributeValue(null, "name").equalsIgnoreCase("track_artist_name")) {
            parser.next();
            artist = parser.getText();
            parser.nextTag();
        }

        parser.nextTag();
        String title = null;
        if (parser.getName().equalsIgnoreCase("property")
                && parser.getAttributeValue(null, "name").equalsIgnoreCase("cue_title")) {
            parser.next();
            title = parser.getText();
            parser.nextTag();
        }

        // Only the title and artist come from the feed; the third value is passed as null.
        return new AudioPlayer.RadioHistorySongItem(title, artist, null);
    }
}
