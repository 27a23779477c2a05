/*
 * Maps adapter position 0 to the header view and positions 1 to n to models[position - 1], so
 * there is always one more row than models. Each tile binds its title and its image, with a
 * placeholder. A tap opens the screen that createIntent picks from the model type. An artist with
 * a SoundCloud page also gets a play toggle. The adapter holds one playingSoundcloud name:
 * setPlayingSoundcloud changes it and rebinds every row, and bind compares each artist's page with
 * it to choose the selected state and the play or stop text. A play tap only calls the listener
 * and does not change this state itself.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * The Discover grid: the header view first, then one tile per model. A tap on a tile opens the
 * model's screen; an artist with a SoundCloud page gets a play control, which asks the listener
 * to play it and shows whether it is playing.
 */
public class BaseDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface OnSoundcloudPlayListener {
        void onPlay(String soundCloudName);
    }

    private final Context context;
    private final View header;
    private final List<DiscoverModel> models;
    private final boolean largeGrid;
    private final OnSoundcloudPlayListener playListener;
    /**
     * Null when nothing plays; bind compares each artist's SoundCloud name with it.
     */
    private String playingSoundcloud;

    /**
     * largeGrid: tiles come without layout params, so the grid's layout manager sizes them;
     * otherwise they keep the height of their layout.
     */
    public BaseDiscoverAdapter(Context context, View header, List<DiscoverModel> models, boolean largeGrid,
                               OnSoundcloudPlayListener playListener) {
        this.context = context;
        this.header = header;
        this.models = models;
        this.largeGrid = largeGrid;
        this.playListener = playListener;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; with no models the count is 1 and only the header shows.
        return models.size() + 1;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Marks the item with this SoundCloud page as playing or not; one item plays at a time.
     */
    public void setPlayingSoundcloud(String soundCloudName, boolean isPlaying) {
        if (isPlaying) {
            playingSoundcloud = soundCloudName;
        } else if (soundCloudName != null && soundCloudName.equals(playingSoundcloud)) {
            playingSoundcloud = null;
        }
        // Rebinds every row, since the old and the new playing tiles can be at any position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view instance is wrapped each time. ViewHolder is abstract, hence
            // the empty anonymous body.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout's root layout params, so the grid's layout
        // manager sizes the tile. Passing the parent keeps the layout's height.
        return new ItemHolder(largeGrid ? inflater.inflate(R.layout.discover_item, null)
                : inflater.inflate(R.layout.discover_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind, and the item index is shifted by one for the
        // header.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(models.get(position - 1));
        }
    }

    private final class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView play;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.discover_item_image);
            title = (TextView) view.findViewById(R.id.discover_item_title);
            play = (TextView) view.findViewById(R.id.discover_item_play);
        }

        void bind(final DiscoverModel model) {
            title.setText(model.getDiscoverTitle());
            // A null URL shows R.drawable.performer_default.
            ImageLoader.loadImageWithPlaceholder(context, model.getDiscoverImageUrl(), image, R.drawable.performer_default);
            // The listener is set on every bind because holders are recycled across models.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(createIntent(model));
                }
            });

            // hasSoundcloud is checked first, so getSoundcloud is only called for artists that
            // have a page. The else branch hides the control, so a recycled holder from an artist
            // does not keep its button.
            if (model instanceof Artist && ((Artist) model).hasSoundcloud()) {
                final String soundcloud = ((Artist) model).getSoundcloud();
                boolean playing = soundcloud.equals(playingSoundcloud);
                play.setVisibility(View.VISIBLE);
                play.setSelected(playing);
                play.setText(playing ? R.string.discover_stop : R.string.discover_play);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap only reports the name; the shown state changes when
                        // setPlayingSoundcloud is called back.
                        playListener.onPlay(soundcloud);
                    }
                });
            } else {
                play.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The screen of the model: the artist, the event on its artist's screen, the POI or the news
     * item.
     */
    private Intent createIntent(DiscoverModel model) {
        // An event is cast to Event to get its artist, and it opens on that artist's screen. Every
        // type other than the three named ones opens the news screen.
        switch (model.getModelType()) {
            case ARTIST:
                return ArtistDetailActivity.createArtistIntent(context, model.getId());
            case EVENT:
                return ArtistDetailActivity.createEventIntent(context, ((Event) model).getArtistId(), model.getId());
            case POI:
                return POIDetailActivity.createPOIIntent(context, model.getId());
            default:
                return NewsDetailActivity.createIntent(context, model.getId());
        }
    }

}
