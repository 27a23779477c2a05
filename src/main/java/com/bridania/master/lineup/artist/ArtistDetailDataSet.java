package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;
import java.util.Map;

/**
 * What the artist screen shows: the artist, its events (as a sorted list and by id) and every
 * stage by id.
 */
public class ArtistDetailDataSet extends DataSet {
    public Artist artist;
    public Map<Long, Stage> stageMap;
    public List<Event> eventList;
    public Map<Long, Event> eventMap;
}
