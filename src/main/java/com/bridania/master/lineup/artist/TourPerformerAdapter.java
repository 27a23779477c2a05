/*
 * Shows a list of artists, each as a rounded image with a name, with an optional sponsor banner in
 * position 0 that shifts every artist down by one. getItemViewType, getItemCount and
 * onBindViewHolder all apply that one-slot offset from sponsorHeaderEnabled and must stay in step
 * with each other. A tap on an artist reports its id through OnClickPerformerListener. setData and
 * enableSponsorHeader only change fields and do not notify the RecyclerView themselves.
 * GridSpacingItemDecoration adds horizontal spacing between grid columns.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class TourPerformerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = TourPerformerAdapter.class.getSimpleName();
    /**
     * View type for the banner row; it can only appear at position 0.
     */
    public static final int SPONSOR_TYPE = 0;
    public static final int CONTENT_TYPE = 1;

    private OnClickPerformerListener listener;
    private List<Artist> data;
    private Context context;
    /**
     * When true, adapter position 0 holds the banner and every artist sits one position later than
     * its index in data.
     */
    private boolean sponsorHeaderEnabled;

    public TourPerformerAdapter(Context context, List<Artist> data, boolean sponsorHeaderEnabled) {
        this.context = context;
        this.data = data;
        this.sponsorHeaderEnabled = sponsorHeaderEnabled;
    }

    public void setOnClickPerformerListener(OnClickPerformerListener listener) {
        this.listener = listener;
    }

    public void enableSponsorHeader(boolean sponsorHeaderEnabled) {
        this.sponsorHeaderEnabled = sponsorHeaderEnabled;
    }

    public void setData(List<Artist> data) {
        this.data = data;
    }

    public List<Artist> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;

        if (viewType == SPONSOR_TYPE) {

            View sponsorBannerView = LayoutInflater.from(context).inflate(R.layout.sponsor_banner, null);
            viewHolder = new SponsorViewHolder(sponsorBannerView);
        } else {

            View performerView = LayoutInflater.from(context).inflate(R.layout.participant_list_item, parent, false);
            viewHolder = new PerformerViewHolder(performerView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == CONTENT_TYPE) {

            int adjustedDataIndex;
            // With the header on, position 3 reads data index 2; with it off, it reads index 3.
            if (sponsorHeaderEnabled) {
                adjustedDataIndex = position - 1;
            } else {
                adjustedDataIndex = position;
            }

            final Artist artist = data.get(adjustedDataIndex);
            final PerformerViewHolder performerViewHolder = (PerformerViewHolder) holder;

            ImageLoader.loadRoundedFitImageWithPlaceholder(context, artist.getSmallImageUrl(), performerViewHolder.performerImage, R.drawable.performer_default, 20);
            performerViewHolder.performerName.setText(artist.getName());

            // The listener is read when the tap happens, so one set after binding still receives
            // it; without one, the tap is only logged.
            performerViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickPerformer(artist.getId());
                    } else {
                        Log.e(LOG_TAG, "OnClickPerformerListener is null!");
                    }
                }
            });

        } else if (holder.getItemViewType() == SPONSOR_TYPE) {

            SponsorViewHolder sponsorHolder = (SponsorViewHolder) holder;

            // The banner image is filled in by SponsorsCache each time the banner row is bound.
            SponsorsCache.setupNextSponsor(sponsorHolder.sponsorImage, context);
        }
    }

    @Override
    public int getItemViewType(int pos) {

        // Only position 0 becomes the banner, and only while the header is on.
        if (pos == 0 && sponsorHeaderEnabled) {
            return SPONSOR_TYPE;
        }

        return CONTENT_TYPE;
    }

    @Override
    public int getItemCount() {
        // Five artists with the header on give six rows.
        if (sponsorHeaderEnabled) {
            return data.size() + 1;
        }

        return data.size();
    }

    public static class PerformerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView performerImage;
        public FestTextView performerName;

        public PerformerViewHolder(View itemView) {

            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.performer);
            performerImage = (ImageView) itemView.findViewById(R.id.performer_image);
            performerName = (FestTextView) itemView.findViewById(R.id.performer_name);
        }
    }

    public static class SponsorViewHolder extends RecyclerView.ViewHolder {

        public ImageView sponsorImage;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            sponsorImage = (ImageView) itemView.findViewById(R.id.sponsor_banner);
        }
    }

    /**
     * Adds horizontal spacing to grid items according to their span index.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view); // item position
            // The cast assumes the RecyclerView uses a GridLayoutManager.
            int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

            // Because && binds tighter than ||, this reads (position >= 0 and not includeEdge) or
            // (position > 0 and includeEdge): with includeEdge, position 0 gets no offset, and in
            // both cases a negative position gets none.
            if (position >= 0 && !includeEdge || position > 0 && includeEdge) {

                // Span index 1 gets left padding and every other span gets right padding; in a
                // two-column grid with spacing 8, the gap between columns is 16.
                if (column == 1) {
                    outRect.left = spacing; // item spacing
                } else {
                    outRect.right = spacing;
                }
            }
        }
    }

    /**
     * Implemented by the host screen to open the tapped artist by id.
     */
    public interface OnClickPerformerListener {
        void onClickPerformer(long performerId);
    }
}
