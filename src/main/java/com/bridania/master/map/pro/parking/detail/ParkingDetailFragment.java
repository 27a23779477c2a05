/*
 * Shows one parking's profile: a header, a single About tab and its reviews. onViewCreated
 * resolves the Parking, from setParking or by reloading the "ModelId" argument, and requests the
 * data set "POI<id>" with itself as loader. load and reload fill reviews, newest first. onReady,
 * when the fragment is still attached, sets up the tab, picks the opening tab and binds header,
 * about and review views. setTabs must run before bindAllData because it sets aboutTabEnabled.
 * bindReviewData iterates reviews, which only loadReviews assigns. Map and read-more taps arrive
 * in onClick; map taps go to the host's Callback taken in onAttach.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.VendorReview;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {

    private static final String logTag = ParkingDetailFragment.class.getSimpleName();

    /**
     * Set only by setTabs and read by bindAllData to decide whether the About view is built.
     */
    private boolean aboutTabEnabled;
    private Parking parking;
    private ProgressDialog progressDialog;
    private Callback callback;
    /**
     * Null until loadReviews runs.
     */
    private List<ReviewModel> reviews;
    View placeholderView;
    private TextView headerDetailsView;
    /**
     * Passed to onClickReadMore. bindAboutData sets it to false when a description is shown and to
     * true when there is none.
     */
    private boolean collapsed = true;
    /**
     * Assigned only when bindAboutData finds a usable location.
     */
    private TextView mapTextView;
    private String progressMessage;


    /**
     * The Parking must be set before onViewCreated, which reads its id to name the data set. Its
     * id is kept in the arguments, so a fragment the system recreates loads the Parking again.
     */
    public static ParkingDetailFragment newInstance(Parking parking) {
        ParkingDetailFragment fragment = new ParkingDetailFragment();
        fragment.setParking(parking);
        Bundle arguments = new Bundle();
        arguments.putLong("ModelId", parking.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; such an
     * instance has no Parking until onViewCreated reloads it.
     */
    public ParkingDetailFragment(){
        super();
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback, as ParkingDetailActivity does.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        placeholderView = new View(getActivity());

        progressMessage = getString(R.string.pull_to_refresh_pull_label);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        headerDetailsView = (TextView) view.findViewById(R.id.prof_hdr_details);

        if (parking == null) {
            try {
                parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, getArguments().getLong("ModelId"));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure it returns before requesting the data set, so none of the data
                // binding starts.
                return;
            }
        }

        // For example, parking id 42 gives the data set name "POI42".
        String dataSetName = "POI" + parking.getId();

        ModelCore.getCore().requestDataSet(dataSetName, ParkingDetailFragment.this);

    }

    @Override
    public DataSet load() {
        // Both load and reload only refresh the reviews. load returns null and reload hands back
        // the data set it was given.
        loadReviews();
        return null;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        loadReviews();
        return dataSet;
    }

    @Override
    public void process(DataSet dataSet, Object o) {

    }

    @Override
    public void onResume() {

        super.onResume();

        // mapTextView is only assigned when bindAboutData finds a location (neither empty nor
        // "null"), so it may still be null here. The catch keeps onResume from failing in that case.
        try {

            headerDetailsView.setTextColor(Color.WHITE);
            mapTextView.setTextColor(Color.parseColor("#3f3f3f"));

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public String getAnalyticModelName() {
        return "Parking";
    }

    @Override
    public void onClick(View v) {

        // The read-more container toggles using the current collapsed value. The map container
        // passes the coordinates to the host, whose onClickMapLayout ignores them and forwards the
        // ModelId extra. All other views go to the base class.
        int viewId = v.getId();
        if (viewId == R.id.artist_detail_about_read_container) {
            onClickReadMore(collapsed);
        } else if (viewId == R.id.artist_detail_about_map_container) {
            callback.onClickMapLayout(parking.getLat(), parking.getLon());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean canShare() {
        // Sharing is allowed only when the active app preferences enable parking sharing.
        return PreferencesFactory.getActiveAppPreferences().isParkingSharingEnabled();
    }

    @Override
    public boolean canLike() {
        return false;
    }


    @Override
    public void onClickShare() {
        Share share = new Share(getActivity());
        share.shareModel(parking);
        // The parking name is sent as the analytics label.
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_parking_sharing), getString(R.string.analytics_action_native_share), parking.getName());

    }

    @Override
    public void onClickMap() {
        headerDetailsView.setTextColor(getResources().getColor(R.color.profile_header_liked));
        Intent mapIntent = new Intent(getActivity(), MapTabActivity.class);
        startActivity(mapIntent);

    }

    public void onClickMapLayout() {

        mapTextView.setTextColor(getResources().getColor(R.color.profile_header_liked));
        Intent mapIntent = new Intent(getActivity(), MapTabActivity.class);
        startActivity(mapIntent);
    }

    public void setTabs(){

        ArrayList<TabDataSet> tabs = new ArrayList<TabDataSet>();

        // Only the About tab is built, so sortTabs and setupProfileTabs receive one entry.
        tabs.add(new TabDataSet(PROFILE_ABOUT, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.PARKING_ABOUT)));
        aboutTabEnabled = true;


        sortTabs(tabs);

        ArrayList<String> tabLabels = new ArrayList<String>();

        for (TabDataSet ds : tabs) {
            tabLabels.add(ds.name);
        }
        setupProfileTabs(tabLabels);

    }

    public void bindAllData(){

        // A location equal to the text "null" is treated as absent, and the header gets an empty
        // address.
        String address = (parking.getLocation() != null && !parking.getLocation().equals("null")) ? parking.getLocation() : "";
        setupHeader(parking.getName(), address, null);

        if (aboutTabEnabled) {
            bindAboutData();
        }

        bindReviewData();

    }

    public void bindAboutData(){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout aboutView = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);

        registerForClickListener(this, aboutView, new int[] { R.id.artist_detail_about_read_container, R.id.artist_detail_about_map_container, R.id.artist_detail_about_facebook_container });
        AboutViewHolder holder = new AboutViewHolder(aboutView);


        String detail = parking.getDescription();

        // A non-empty description starting with '<' is treated as HTML and loaded into the web
        // view, with white font tags turned black so the text shows on the panel. For example,
        // <font color="white">Open</font> becomes black. Other non-empty text goes to the plain
        // text view, and an empty description shows the empty layout.
        if ( ( !detail.equalsIgnoreCase("")&&(detail.charAt(0) =='<'))){

            String text = detail.replace("<font color=\"white\">", "<font color=\"black\">");
            holder.webviewSel.loadData(text, "text/html", "UTF-8");
            collapsed = false;

        } else if ( ( !detail.equalsIgnoreCase("")&&(detail.charAt(0) !='<'))){

            holder.poiLayout.setVisibility(View.VISIBLE);
            holder.poiText.setText(parking.getDescription());
            collapsed = false;
            holder.readContainer.setVisibility(LinearLayout.GONE);


        }  else {

            collapsed = true;
            holder.readContainer.setVisibility(LinearLayout.GONE);

            holder.emptyLayout.setVisibility(LinearLayout.VISIBLE);
        }

        // The map row appears only when the location is non-null, non-empty and not the text
        // "null".
        if ((parking.getLocation() != null && !parking.getLocation().equals("") && !parking.getLocation().equals("null"))) {

            holder.mapLayout.setVisibility(LinearLayout.VISIBLE);
            holder.mapText.setText(parking.getLocation());

            mapTextView = holder.mapText;

        }

        // The social and media rows of the shared about layout are always hidden for parkings.
        holder.soundcloudLayout.setVisibility(LinearLayout.GONE);
        holder.twitterLayout.setVisibility(LinearLayout.GONE);
        holder.websiteLayout.setVisibility(LinearLayout.GONE);
        holder.facebookLayout.setVisibility(LinearLayout.GONE);
        holder.videoLayout.setVisibility(LinearLayout.GONE);
        holder.instagramLayout.setVisibility(LinearLayout.GONE);

        addAboutItem(aboutView);
        setupAboutDescription(holder);
    }


    public void bindReviewData(){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup reviewView = (ViewGroup) inflater.inflate(R.layout.profile_detail_review, null);

        int reviewIndex = 0;

        // A review is shown only if its text is non-null, non-empty and not "null". reviewIndex
        // counts shown rows only, so backgrounds alternate over what is visible: the 1st shown row
        // gets #C7CACC and the 2nd #D2D5D6, even when a blank review lies between them.
        for (ReviewModel vendorReviewModel: reviews) {

            if (vendorReviewModel.getReviewText()!=null && !vendorReviewModel.getReviewText().equalsIgnoreCase("") && !vendorReviewModel.getReviewText().equalsIgnoreCase("null")){

                RelativeLayout singleReviewView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
                ReviewViewHolder reviewHolder = new ReviewViewHolder(singleReviewView);
                singleReviewView.setTag(reviewHolder);

                // A title is hidden only when it is null or "null" after trimming; an empty title
                // stays visible as empty text.
                if(vendorReviewModel.getTitle() != null && !vendorReviewModel.getTitle().trim().equalsIgnoreCase("null")){

                    reviewHolder.titleView.setText(vendorReviewModel.getTitle().trim());

                } else {

                    reviewHolder.titleView.setVisibility(View.GONE);
                }

                reviewHolder.textView.setText(vendorReviewModel.getReviewText().trim());
                reviewHolder.dateView.setText(Utils.getReviewTime(vendorReviewModel.getReviewDateTime()));
                reviewHolder.ratingView.setRating((vendorReviewModel.getRating()));

                // Alternate row backgrounds
                if(reviewIndex%2==0){

                    singleReviewView.setBackgroundColor(Color.parseColor("#C7CACC"));

                }else{

                    singleReviewView.setBackgroundColor(Color.parseColor("#D2D5D6"));
                }

                reviewView.addView(singleReviewView);
                reviewIndex++;


            }

        }

        // The review container is added even when no review passed the filter.
        addReviewItem(reviewView);
    }

    @Override
    public void onReady(DataSet dataSet) {

        // onReady may arrive after the fragment has detached, when getResources and the views can
        // no longer be used.
        if (getActivity() == null) {
            return;
        }

        setTabs();


        // The opening tab index comes from an integer resource.
        int openingTab = getResources().getInteger(R.integer.AP_PARKING_DETAIL_OPENING_TAB);
        chooseTab(openingTab);


        bindAllData();

        ModelQueries.getParkingDisplayName(DatabaseFactory.getAppDatabase(), parking.getTypeId());

        setMinScrollHeight();
    }

    public void onClickAddress(){



        // For example, lat 51.5, lon -0.12 and name "Lot A" give "geo:0,0?q=51.5,-0.12 (Lot A)".
        // setComponent sends the intent straight to the Google Maps activity instead of letting
        // the user choose an app.
        Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+parking.getLat()+","+parking.getLon()+" ("+parking.getName()+")"));
        navIntent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
        startActivity(navIntent);

    }

    public BitmapDrawable writeOnDrawable(int drawableId, String text){

        // The decoded resource is copied as a mutable bitmap because a Canvas can only draw into a
        // mutable one.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Utils.getBitmapConfigBasedOnResourceStarvedMode(), true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextSize(17);

        Canvas canvas = new Canvas(bm);
        // With the default left alignment the text starts at the horizontal centre. Its baseline
        // sits at 42% of the height; for a 100x80 bitmap that is x=50, y=33.6, with text size 17
        // px.
        canvas.drawText(text, bm.getWidth()/2, (float) (bm.getHeight()*0.42), paint);

        return new BitmapDrawable(getResources(), bm);
    }

    public void loadReviews() {

        // Reads all reviews stored for this parking's id.
        reviews = ModelQueries.getReviewsByPOI(DatabaseFactory.getAppDatabase(), parking.getId());

        // Newest reviews first
        Collections.sort(reviews, new Comparator<ReviewModel>() {
            @Override
            public int compare(ReviewModel first, ReviewModel second) {
                // Descending by review time. Collections.sort is stable, so reviews with equal
                // times keep their query order.
                if (first.getReviewDateTime() < second.getReviewDateTime())
                    return 1;
                else if (first.getReviewDateTime() > second.getReviewDateTime())
                    return -1;
                else
                    return 0;
            }
        });


    }

    /**
     * Keeps reviews whose text is non-null and not "null"; unlike the filter in bindReviewData,
     * empty text is kept.
     */
    public ArrayList<VendorReview> deleteBlankReviews(List<VendorReview> reviews){

        ArrayList<VendorReview> filteredReviews = new ArrayList<VendorReview>();

        for (int i=0; i<reviews.size(); i++ ){

            String detail = reviews.get(i).getReviewText();

            if (detail != null && !detail.equalsIgnoreCase("null")){
                filteredReviews.add(reviews.get(i));
            }
        }

        return filteredReviews;

    }

    /**
     * Looks up each review row's views once; bindReviewData stores it as the row's tag.
     */
    private static final class ReviewViewHolder {
        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder ratingView;
        public ReviewViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.reviewed_title);
            dateView = (TextView) v.findViewById(R.id.reviewed_date);
            textView = (TextView) v.findViewById(R.id.reviewed_text);
            ratingView = (RatingHolder) v.findViewById(R.id.reviewed_stars);
        }
    }

    /**
     * Implemented by the host activity; onAttach obtains it through castActivity.
     */
    public interface Callback {
        public void onClickMap();
        public void onClickMapLayout(double lat, double lng);
        public void onClickWriteReview(long poiID);
    }



}
