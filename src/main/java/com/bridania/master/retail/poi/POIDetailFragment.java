/*
 * Builds a POI's profile page on the shared profile layout from the POI and map pin type given to
 * newInstance. The About tab is filled once, when the view is created. The Reviews tab and the
 * header rating are worked out from the stored reviews each time they are bound. The write-review
 * row opens a ReviewPOIDialogFragment aimed back at this fragment, and its save calls
 * onReviewSaved, which rebinds them. Twitter, website and map clicks go to the host activity's
 * Callback.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a POI (a vendor, a bar, a first-aid post): its name and type, with its rating when
 * its type is reviewable; an About tab with the description and the Twitter, website and map
 * links; and a Reviews tab, newest first, where a reviewable POI can be reviewed.
 */
public class POIDetailFragment extends ProfileFragment implements ReviewDialogFragment.OnReviewSavedListener {

    /**
     * Set only by newInstance, not kept in the fragment's arguments; every bind and click reads
     * it.
     */
    private POI poi;
    private MapPinTypes mapPinType;
    private Callback callback;
    /**
     * Stays true unless bindAboutData loads a description; onClick hands it to onClickReadMore.
     */
    private boolean aboutIsEmpty = true;

    public interface Callback {
        void onClickTwitter(String twitterHandle);

        void onClickWebsite(String url);

        void onClickMap(long poiId, double lat, double lng);
    }

    public static POIDetailFragment newInstance(POI poi, MapPinTypes mapPinType) {
        POIDetailFragment fragment = new POIDetailFragment();
        fragment.poi = poi;
        fragment.mapPinType = mapPinType;
        return fragment;
    }

    /**
     * The flags tell of the user's and the vendor's menu, a tab this page does not have yet.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinTypes mapPinType, boolean myMenu, boolean myVendorMenu) {
        return newInstance(poi, mapPinType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Twitter, website and map clicks all go through this callback.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tabs are About then Reviews, and chooseTab below opens About first.
        ArrayList<String> tabs = new ArrayList<String>();
        tabs.add(mProfileAbout);
        tabs.add(mProfileReviews);
        setupProfileTabs(tabs);

        // The header first shows the pin type's name. For reviewable types, bindReviewData
        // replaces it with the rounded average rating and the review count.
        setupHeader(poi.getName(), mapPinType.getName(), null);
        ImageLoader.loadImageWithPlaceholder(getActivity(), poi.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);
        bindAboutData();
        bindReviewData();
        chooseTab(PROFILE_ABOUT);
        setMinScrollHeight();
    }

    private void bindAboutData() {
        LinearLayout aboutItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);
        AboutViewHolder holder = new AboutViewHolder(aboutItem);

        String description = poi.getDescription();
        if (TextUtils.isEmpty(description)) {
            holder.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.webviewSel.loadDataWithBaseURL(null, Utils.escapeHtmlContent(description), "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        }

        if (TextUtils.isEmpty(poi.getTwitter())) {
            holder.twitterLayout.setVisibility(View.GONE);
        } else {
            // Shown with a leading @, while onClick passes the bare handle to the callback.
            holder.twitterTxt.setText("@" + poi.getTwitter());
        }
        holder.websiteLayout.setVisibility(TextUtils.isEmpty(poi.getWebsite()) ? View.GONE : View.VISIBLE);
        holder.mapLayout.setVisibility(hasLocation() ? View.VISIBLE : View.GONE);

        // The shared about layout also has SoundCloud, video, Facebook and Instagram rows, and
        // this page hides all four.
        holder.soundcloudLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.facebookLayout.setVisibility(View.GONE);
        holder.instagramLayout.setVisibility(View.GONE);

        // onClick tells apart these same four container ids.
        registerForClickListener(this, aboutItem, R.id.artist_detail_about_read_container, R.id.artist_detail_about_twitter_container,
                R.id.artist_detail_about_website_container, R.id.artist_detail_about_map_container);
        setupAboutDescription(holder);
        addAboutItem(aboutItem);
    }

    /**
     * Fills the Reviews tab anew, and the header's rating with it.
     */
    private void bindReviewData() {
        ViewGroup reviewLayout = getReviewLayout();
        // Clearing first lets onReviewSaved call this again without doubling the rows.
        reviewLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Only reviewable types get the write-review row, and its clicks come back to onClick.
        if (mapPinType.isReviewable()) {
            View writeReview = inflater.inflate(R.layout.poi_detail_write_review, reviewLayout, false);
            writeReview.setOnClickListener(this);
            addReviewItem(writeReview);
        }

        List<ReviewModel> reviews = ModelQueries.getReviewsByPOI(DatabaseFactory.getAppDatabase(), poi.getId());
        // Summed as the rows are added, to give the header's average below.
        float ratingSum = 0;
        for (ReviewModel review : reviews) {
            View row = inflater.inflate(R.layout.vendor_detail_review_item, reviewLayout, false);
            TextView title = (TextView) row.findViewById(R.id.reviewed_title);
            if (TextUtils.isEmpty(review.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(review.getTitle());
            }
            ((TextView) row.findViewById(R.id.reviewed_date)).setText(Utils.getReviewTime(review.getReviewDateTime()));
            ((TextView) row.findViewById(R.id.reviewed_text)).setText(review.getReviewText());
            ((RatingHolder) row.findViewById(R.id.reviewed_stars)).setRating(review.getRating());
            addReviewItem(row);
            // Each row's stars go through RatingHolder.setRating, which rounds, so 4.5 fills five
            // stars.
            ratingSum += review.getRating();
        }
        // With no reviews, the tab shows a single empty-state line, placed after the write-review
        // row when there is one.
        if (reviews.isEmpty()) {
            TextView empty = (TextView) inflater.inflate(R.layout.profile_detail_empty, reviewLayout, false);
            empty.setText(R.string.poi_no_reviews);
            addReviewItem(empty);
        }

        if (mapPinType.isReviewable()) {
            // The average is rounded to whole stars. Ratings 4, 5 and 5 sum to 14, and 14 / 3 ≈
            // 4.67 shows as 5. With no reviews the header gets 0 and the division is never made.
            setupHeader(poi.getName(), reviews.isEmpty() ? 0 : Math.round(ratingSum / reviews.size()), reviews.size());
        }
    }

    private boolean hasLocation() {
        // A latitude or longitude of exactly 0 counts as no location. That hides both the map row
        // in About and the map menu item.
        return poi.getLatitude() != 0 && poi.getLongitude() != 0;
    }

    @Override
    public void onReviewSaved(long poiId) {
        // The dialog can report a save after this fragment's view is gone. The rebind is then
        // skipped, because onViewCreated binds the reviews again.
        if (getView() != null) {
            bindReviewData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutIsEmpty);
        } else if (id == R.id.artist_detail_about_twitter_container) {
            callback.onClickTwitter(poi.getTwitter());
        } else if (id == R.id.artist_detail_about_website_container) {
            callback.onClickWebsite(poi.getWebsite());
        } else if (id == R.id.artist_detail_about_map_container) {
            onClickMap();
        } else if (id == R.id.poi_write_review) {
            ReviewPOIDialogFragment dialog = ReviewPOIDialogFragment.newInstance(poi.getId());
            // Making this fragment the target is what makes the dialog call onReviewSaved here,
            // since it tells its target fragment and not the activity.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), null);
        } else {
            // Any other id goes to the profile base class.
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The map item appears only when hasLocation holds, the same test that shows the About map
        // row.
        if (hasLocation()) {
            inflater.inflate(R.menu.poi_detail_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled the same way as a click on the About map row.
        if (item.getItemId() == R.id.menu_map) {
            onClickMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickMap() {
        // Hands the POI id and its coordinates to the host activity.
        callback.onClickMap(poi.getId(), poi.getLatitude(), poi.getLongitude());
    }

    @Override
    public String getAnalyticModelName() {
        // The model name this page reports to the base profile page's analytics.
        return "POI";
    }

    /**
     * POI pages answer false to both liking and sharing, and onClickShare does nothing.
     */
    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public boolean canShare() {
        return false;
    }

    @Override
    public void onClickShare() {
    }
}
