package com.bridania.master.radio;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the song a radio plays now from its now-playing feed.
 */
public interface RadioXmlParser {
    AudioPlayer.RadioHistorySongItem parse(InputStream inputStream) throws XmlPullParserException, IOException;
}
