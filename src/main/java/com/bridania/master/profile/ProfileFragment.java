/*
 * An abstract Android fragment that lays out a profile screen: a collapsing header with title,
 * details, likes or rating, a row of tabs, and a ViewFlipper that shows the schedule, about,
 * reviews or menu content. Subclasses supply the like and share behaviour and the analytics name,
 * then call setupHeader, setupProfileTabs and the add*Item methods once onViewCreated has found
 * the views and loaded the tab names. A tab is picked by an integer constant that serves as the
 * tab view's tag, the content container's tag and the analytics label, and chooseTab keeps the
 * flipper and the tab bar in step through currentTab. setupAboutDescription and onClickReadMore
 * share the expand and startExpanded flags to collapse a long description to a fixed pixel height
 * and let the user toggle it.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement the like, share and analytics hooks and fill the header, tabs and
 * containers after the view exists.
 */
public abstract class ProfileFragment extends BaseFragment {

	private static final String TAG = "ProfileFragment";

	/**
	 * Tab identifiers, boxed to Integer when set as view tags; chooseTab compares those tags
	 * against these values with equals.
	 */
	public static final int PROFILE_ABOUT = 0;
	public static final int PROFILE_SCHEDULE = 1;
	public static final int PROFILE_REVIEWS = 2;
	public static final int PROFILE_MENU = 3;

	/**
	 * Its children are looked up by their Integer tag in chooseTab, so each child needs a tag.
	 */
	private ViewFlipper infoViewFlipper;

	private ImageView headerImage;

	private ImageView likeButton;

	private LinearLayout aboutContainer;
	private LinearLayout reviewContainer;
	private LinearLayout tabBar;
	private RelativeLayout scheduleTab, aboutTab, reviewsTab, menuTab;
	private RelativeLayout scheduleTabSelected, aboutTabSelected, reviewsTabSelected, menuTabSelected;
	private RelativeLayout scheduleTabUnselected, aboutTabUnselected, reviewsTabUnselected, menuTabUnselected;
	protected LinearLayout menuLayout;
	private RelativeLayout headerLikesLayout;
    private CollapsingToolbarLayout collapsingToolbar;
	private FestTextView toolbarTitle;
	private TextView scheduleTabName, reviewsTabName, menuTabName;
	protected TextView aboutTabName;

	private LinearLayout scheduleContainer;

	public String mProfileAbout;
	public String mProfileReviews;
	public String mProfileSchedule;
	public String mProfileMenu;

	protected int mSelTab;

	/**
	 * Read from global preferences in setupAboutDescription; when true the description is never
	 * capped and read-more only swaps the label.
	 */
	public boolean startExpanded;
	/**
	 * True means the description is currently capped, so the next read-more click will expand it.
	 */
	protected boolean expand;
	protected boolean isEventRequest;
	/**
	 * Last liked state passed to a header call; updateLikeButton picks the button image from it.
	 */
	private boolean liked;
	/**
	 * Starts at the schedule tab, so onClickTab(PROFILE_SCHEDULE) does nothing until another tab
	 * has been chosen; call chooseTab directly to show the first tab.
	 */
	private int currentTab = PROFILE_SCHEDULE;
	/**
	 * Number of tabs in the last setupProfileTabs call that had tabs; each tab's width is the
	 * screen width divided by it.
	 */
	private int tabCount;
	/**
	 * Pixel value of profile_header_scroll_offset, truncated to int, added to the screen height in
	 * setMinScrollHeight.
	 */
	private int scrollOffset;

	/**
	 * Guards the one-time collapse decision in setupAboutDescription; later layout passes leave
	 * the webview height alone.
	 */
	private boolean heightMeasured = false;
	/**
	 * Set by setupAboutDescription; onClickReadMore resizes this view and relabels openCloseText,
	 * so it must run first.
	 */
	protected ProfileWebView openWebview;
	protected TextView openCloseText;
	protected View openCloseTextContainer;
	/**
	 * Tab views whose title matched a known tab name; chooseTab walks this list to restyle
	 * selected and unselected bars.
	 */
	private ArrayList<ViewGroup> tabViews;

	/**
	 * Views are looked up under whichever root is passed in, so an id absent from that root leaves
	 * its field null; the header methods build one holder on the display container and another on
	 * the title area.
	 */
	public static class HeaderHolder {
		public final ImageView image;
		public final TextView detailsA;
		public final TextView detailsB;
		public final TextView likes;
		public final ViewGroup ratingContainer;
		public final RatingHolder rating;
		public final TextView ratingLbl;

		public HeaderHolder(View root) {
			image = (ImageView) root.findViewById(R.id.prof_hdr_image_bg);
			detailsA = (TextView) root.findViewById(R.id.prof_hdr_details);
			detailsB = (TextView) root.findViewById(R.id.prof_hdr_details_b);
			likes = (TextView) root.findViewById(R.id.prof_hdr_likes_txt);
			ratingContainer = (ViewGroup) root.findViewById(R.id.prof_hdr_ratings_container);
			rating = (RatingHolder) root.findViewById(R.id.prof_hdr_rating);
			ratingLbl = (TextView) root.findViewById(R.id.prof_hdr_rating_lbl);
		}
	}

	/**
	 * Built once per inflated tab item; the selected bar gets the active accent colour here, so
	 * every tab shares it.
	 */
	private static final class TabViewHolder {
		public final RelativeLayout selectedBar;
		public final RelativeLayout unselectedBar;
		public final TextView titleText;

		public TabViewHolder(View view) {
			selectedBar = (RelativeLayout) view.findViewById(R.id.prof_tab_bar_s);
			selectedBar.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
			unselectedBar = (RelativeLayout) view.findViewById(R.id.prof_tab_bar_u);
			titleText = (TextView) view.findViewById(R.id.prof_tab_title);
		}
	}

	/**
	 * Plain lookups of the about section's rows under one root; setupAboutDescription uses the
	 * webview, read-more text, its container and the root layout.
	 */
	public static class AboutViewHolder {
		public final LinearLayout rootLayout;
		public final LinearLayout emptyLayout;
		public final RelativeLayout mapLayout;
		public final ImageView mapImage;
		public final TextView mapText;
		public final ProfileWebView webviewSel;
		public final TextView readMoreTxt;
		public final RelativeLayout readContainer;
		public final RelativeLayout soundcloudLayout;
		public final ImageView soundcloudImg;
		public final TextView soundcloudTxt;
		public final RelativeLayout spotifyLayout;
		public final ImageView spotifyImg;
		public final TextView spotifyTxt;
		public final RelativeLayout videoLayout;
		public final ImageView videoImg;
		public final TextView videoTxt;
		public final RelativeLayout twitterLayout;
		public final ImageView twitterImg;
		public final TextView twitterTxt;
		public final RelativeLayout facebookLayout;
		public final ImageView facebookImg;
		public final TextView facebookTxt;
		public final RelativeLayout websiteLayout;

		public final RelativeLayout poiLayout;
		public final TextView poiText;
		public final RelativeLayout addressLayout;
		public final TextView addressText;
		public final RelativeLayout instagramLayout;
		public final ImageView instagramImg;
		public final TextView instagramTxt;

		public AboutViewHolder(View root) {
			rootLayout = (LinearLayout) root.findViewById(R.id.artist_detail_about_root);
			emptyLayout = (LinearLayout) root.findViewById(R.id.artist_detail_about_empty_container);
			mapLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_map_container);
			mapImage = (ImageView) root.findViewById(R.id.artist_detail_about_map_img);
			mapText = (TextView) root.findViewById(R.id.artist_detail_about_map_txt);
			webviewSel = (ProfileWebView) root.findViewById(R.id.artist_detail_about_webview_s);
			readMoreTxt = (TextView)  root.findViewById(R.id.artist_detail_about_read_more);
			readContainer = (RelativeLayout) root.findViewById(R.id.artist_detail_about_read_container);
			soundcloudLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_soundcloud_container);
			soundcloudImg = (ImageView) root.findViewById(R.id.artist_detail_about_soundcloud_img);
			soundcloudTxt = (TextView) root.findViewById(R.id.artist_detail_about_soundcloud_txt);
			spotifyLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_spotify_container);
			spotifyImg = (ImageView) root.findViewById(R.id.artist_detail_about_spotify_img);
			spotifyTxt = (TextView) root.findViewById(R.id.artist_detail_about_spotify_txt);
			videoLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_video_container);
			videoImg = (ImageView) root.findViewById(R.id.artist_detail_about_video_img);
			videoTxt = (TextView) root.findViewById(R.id.artist_detail_about_video_txt);
			twitterLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_twitter_container);
			twitterImg = (ImageView) root.findViewById(R.id.artist_detail_about_twitter_img);
			twitterTxt = (TextView) root.findViewById(R.id.artist_detail_about_twitter_txt);
			facebookLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_facebook_container);
			facebookImg = (ImageView) root.findViewById(R.id.artist_detail_about_facebook_img);
			facebookTxt = (TextView) root.findViewById(R.id.artist_detail_about_facebook_txt);
			websiteLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_website_container);

			poiLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_poi_container);
			poiText = (TextView) root.findViewById(R.id.artist_detail_about_poi_txt);
			addressLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_address_container);
			addressText = (TextView) root.findViewById(R.id.artist_detail_about_address_txt);

			instagramLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_instagram_container);
			instagramImg = (ImageView) root.findViewById(R.id.artist_detail_about_instagram_img);
			instagramTxt = (TextView) root.findViewById(R.id.artist_detail_about_instagram_txt);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu flag is not part of the saved state, so it is set on a restore as well.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.profile_parent_activity, container, false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These localized names are what setupProfileTabs compares incoming tab titles against, so
		// tabs can only be set up after this method.
		mProfileAbout = getString(R.string.artist_about);
		mProfileReviews = getString(R.string.artist_reviews);
		mProfileSchedule = getString(R.string.artist_schedule);
		mProfileMenu = getString(R.string.menu_title);

        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
		infoViewFlipper = (ViewFlipper) view.findViewById(R.id.profile_info_view);
		tabBar = (LinearLayout) view.findViewById(R.id.profile_tab_bar);
		headerLikesLayout = (RelativeLayout) view.findViewById(R.id.profile_header_likes);
		headerImage = (ImageView) view.findViewById(R.id.prof_hdr_image_bg);
		likeButton = (ImageView) view.findViewById(R.id.profile_like_button);

		scheduleContainer = (LinearLayout) view.findViewById(R.id.profile_schedule_container);
		aboutContainer = (LinearLayout) view.findViewById(R.id.profile_about_container);
		reviewContainer = (LinearLayout) view.findViewById(R.id.profile_review_container);
		menuLayout = (LinearLayout) view.findViewById(R.id.profile_menu_container);
		// Giving each content container its tab constant lets chooseTab find the flipper child
		// that matches a tab.
		scheduleContainer.setTag(PROFILE_SCHEDULE);
		aboutContainer.setTag(PROFILE_ABOUT);
		reviewContainer.setTag(PROFILE_REVIEWS);
		menuLayout.setTag(PROFILE_MENU);

        //Setup the toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");

        // The action bar title is blanked above and setTitle writes here instead, so the styled
        // text in this view is the only visible title.
        toolbarTitle = (FestTextView) view.findViewById(R.id.toolbar_title);

        // Both built-in collapsing titles are made transparent so they never draw over
        // toolbarTitle.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

        scrollOffset = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);

		tabViews = new ArrayList<>();
		// Routes taps on the like button to onClick below.
		registerForClickListener(new int[]{R.id.profile_like_button });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Runs again each time a header method calls supportInvalidateOptionsMenu, so canShare is
		// checked afresh every time.
		inflater.inflate(R.menu.profile_menu, menu);

		if (!canShare()) {
			menu.removeItem(R.id.menu_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_share:
				onClickShare();
				return true;
		}
		  return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			// onClickLike does nothing unless a subclass overrides it; any other registered id
			// goes to the base class.
			case R.id.profile_like_button:
				onClickLike();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * Its result starts the analytics label chooseTab sends, followed by a space and the tab
	 * number.
	 */
	public abstract String getAnalyticModelName();
	/**
	 * Checked by updateLikeButton to show or hide the whole likes area in the header.
	 */
	public abstract boolean canLike();
	public abstract boolean canShare();

	public void onClickLike() {}
	public abstract void onClickShare();

	public ImageView getProfileImageView(){
		return headerImage;
	}

	/**
	 * Opens the map screen with no extras.
	 */
	public void onClickMap() {
		Intent intent = new Intent(getActivity(), MapTabActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds one tab item per title, each as wide as the screen divided by the tab count, and
	 * wires its click to onClickTab with the tab's constant. A null or empty list hides the whole
	 * tab bar container and leaves tabCount unchanged.
	 */
	public void setupProfileTabs(ArrayList<String> tabs) {

		if (tabs == null || tabs.size() == 0) {
			LinearLayout tabBarContainer = (LinearLayout) getView().findViewById(R.id.tab_bar_container);
			tabBarContainer.setVisibility(View.GONE);

			return;
		}

		// Clears old tab items from the bar before adding the new set.
		tabBar.removeAllViews();
		tabCount = tabs.size();

		// One params object is shared by every tab; with 3 tabs on a 1080 px wide screen each is
		// 360 px wide and fills the bar's height.
		RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(getTabWidth(tabCount), RelativeLayout.LayoutParams.MATCH_PARENT);

		LayoutInflater inflater;

		for (final String tab : tabs) {

			inflater = LayoutInflater.from(getActivity());
			// Inflated with no parent, so the layout's own root params are not applied; the params
			// passed to addView below size it.
			final View profileTabViewer = inflater.inflate(R.layout.profile_tab_item, null);
			TabViewHolder holder = new TabViewHolder(profileTabViewer);

			holder.titleText.setText(tab);

			// Schedule, reviews and menu match the whole title ignoring case, while about matches
			// when the title contains the about string, case-sensitively. A title that matches
			// none is still added to the bar but gets no tag and is not put in tabViews.
			if (tab.equalsIgnoreCase(mProfileSchedule)) {
				profileTabViewer.setTag(PROFILE_SCHEDULE);
				scheduleTab = (RelativeLayout) profileTabViewer;
				scheduleTabSelected = holder.selectedBar;
				scheduleTabUnselected = holder.unselectedBar;

				scheduleTabName = holder.titleText;
				tabViews.add(scheduleTab);
			} else if (tab.contains(mProfileAbout)) {
				profileTabViewer.setTag(PROFILE_ABOUT);
				aboutTab = (RelativeLayout) profileTabViewer;
				aboutTabSelected = holder.selectedBar;
				aboutTabUnselected = holder.unselectedBar;
				aboutTabName = holder.titleText;
				tabViews.add(aboutTab);
			} else if (tab.equalsIgnoreCase(mProfileReviews)) {
				profileTabViewer.setTag(PROFILE_REVIEWS);
				reviewsTab = (RelativeLayout) profileTabViewer;
				reviewsTabSelected = holder.selectedBar;
				reviewsTabUnselected = holder.unselectedBar;
				reviewsTabName = holder.titleText;
				tabViews.add(reviewsTab);
			}else if (tab.equalsIgnoreCase(mProfileMenu)) {
				profileTabViewer.setTag(PROFILE_MENU);
				menuTab = (RelativeLayout) profileTabViewer;
				menuTabSelected = holder.selectedBar;
				menuTabUnselected = holder.unselectedBar;
				menuTabName = holder.titleText;
				tabViews.add(menuTab);
			}


			scheduleContainer.setTag(PROFILE_SCHEDULE);
			aboutContainer.setTag(PROFILE_ABOUT);
			reviewContainer.setTag(PROFILE_REVIEWS);
			menuLayout.setTag(PROFILE_MENU);

			profileTabViewer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Reads the tag when clicked, so it reflects the constant set above for this
					// tab item.
					final Integer tag = (Integer) profileTabViewer.getTag();

					onClickTab(tag);

				}
			});

			tabBar.addView(profileTabViewer, tabLayoutParams);
		}
	}

	public void onClickTab(int tab) {

		// Skips the analytics event and the restyling when the tapped tab is already current.
		if (tab != currentTab) {
			chooseTab(tab);
		}
	}

	/**
	 * Shows the flipper child tagged with this tab, records the choice in analytics, then marks
	 * this tab's bar as selected and every other tracked tab as unselected.
	 */
	public void chooseTab(int tab) {

		// The event is skipped when the fragment is detached, though the views are still switched
		// below.
		if (getActivity() != null) {
			AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_ui_action), getString(R.string.analytics_action_click), getAnalyticModelName() + " " + tab);
		}

		for (int i = 0; i < infoViewFlipper.getChildCount(); i++) {
			// Integer equals matches only a boxed tab constant, so a flipper child needs an
			// Integer tag; a child with no tag before the match would throw here.
			if (infoViewFlipper.getChildAt(i).getTag().equals(tab)) {
				infoViewFlipper.getChildAt(i).setVisibility(View.VISIBLE);
				infoViewFlipper.setDisplayedChild(i);
				currentTab = tab;
				break;
			}
		}

		// A selected tab shows its selected bar and hides its unselected bar with GONE; other tabs
		// keep the selected bar's space with INVISIBLE and show the unselected bar.
		for (final ViewGroup tabView : tabViews) {

			if (tabView.getTag().equals(PROFILE_SCHEDULE)) {
				if (tab == PROFILE_SCHEDULE) {
					scheduleTabSelected.setVisibility(View.VISIBLE);
					scheduleTabUnselected.setVisibility(View.GONE);
					scheduleTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					scheduleTabSelected.setVisibility(View.INVISIBLE);
					scheduleTabUnselected.setVisibility(View.VISIBLE);
					scheduleTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			} else if (tabView.getTag().equals(PROFILE_ABOUT)) {
				if (tab == PROFILE_ABOUT) {
					aboutTabSelected.setVisibility(View.VISIBLE);
					aboutTabUnselected.setVisibility(View.GONE);
					aboutTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					aboutTabSelected.setVisibility(View.INVISIBLE);
					aboutTabUnselected.setVisibility(View.VISIBLE);
					aboutTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			} else if (tabView.getTag().equals(PROFILE_REVIEWS)) {
				if (tab == PROFILE_REVIEWS) {
					reviewsTabSelected.setVisibility(View.VISIBLE);
					reviewsTabUnselected.setVisibility(View.GONE);
					reviewsTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					reviewsTabSelected.setVisibility(View.INVISIBLE);
					reviewsTabUnselected.setVisibility(View.VISIBLE);
					reviewsTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			} else if (tabView.getTag().equals(PROFILE_MENU)) {
				if (tab == PROFILE_MENU) {
					menuTabSelected.setVisibility(View.VISIBLE);
					menuTabUnselected.setVisibility(View.GONE);
					menuTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					menuTabSelected.setVisibility(View.INVISIBLE);
					menuTabUnselected.setVisibility(View.VISIBLE);
					menuTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			}

		}

		// Set even when no flipper child matched, so onClickTab will then ignore a second tap on
		// the same tab.
		currentTab = tab;
	}

	/**
	 * Fills the header with the title, the details line and the like count, stores the liked flag
	 * and refreshes the like button and options menu.
	 */
	public void setupHeader(String title, boolean withTime, String stageOrCategory, long likes, boolean liked, String imageUrl) {
		// The display container holds the likes text, while header_title_area below holds the
		// details text, so two holders are needed.
		View header = getView().findViewById(R.id.profile_display_container);
		HeaderHolder hdrHolder = new HeaderHolder(header);

		View descriptive = getView().findViewById(R.id.header_title_area);
		HeaderHolder descrHolder = new HeaderHolder(descriptive);

		setTitle(title);
		descrHolder.detailsA.setText(stageOrCategory);
		hdrHolder.likes.setText(String.valueOf(likes));
		this.liked = liked;
		// Makes the options menu rebuild, which calls onCreateOptionsMenu again.
		getActivity().supportInvalidateOptionsMenu();
		// Likes show only when enabled in preferences and not already INVISIBLE; once hidden with
		// INVISIBLE they stay hidden on later calls here and in refreshHeader.
		if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && hdrHolder.likes.getVisibility() != View.INVISIBLE) {
			hdrHolder.likes.setVisibility(View.VISIBLE);
		}else{
			hdrHolder.likes.setVisibility(View.INVISIBLE);
		}
		updateLikeButton();
	}

	/**
	 * Shows the star rating and a review count label in place of likes.
	 */
	public void setupHeader(String title, int rating, int reviews) {
		View view = getView().findViewById(R.id.profile_display_container);
		HeaderHolder holder = new HeaderHolder(view);
		setTitle(title);

		holder.ratingContainer.setVisibility(View.VISIBLE);
		holder.rating.setRating(rating);

		// Exactly 1 uses the singular string, e.g. "1 review" style; 0 or 5 use the plural after
		// the number.
		if (reviews == 1) {
			holder.ratingLbl.setText("1 " + getActivity().getString(R.string.artist_review));
		} else {
			holder.ratingLbl.setText(reviews + " " + getActivity().getString(R.string.artist_reviews));
		}
	}

	/**
	 * Returns null without touching anything when the fragment has no view yet; otherwise returns
	 * the holder for the display container so callers can fill its image and rating.
	 */
	public HeaderHolder setupHeader(String title, String details, String shortDescription) {

		if (getView() == null) {
			return null;
		}

		View view = getView().findViewById(R.id.profile_display_container);
		HeaderHolder holder = new HeaderHolder(view);

		View secondaryHeaderView = getView().findViewById(R.id.header_title_area);
		HeaderHolder descrHolder = new HeaderHolder(secondaryHeaderView);
		setTitle(title);
		descrHolder.detailsA.setText(details);
		// An empty or null short description leaves detailsB as the layout set it.
		if(!TextUtils.isEmpty(shortDescription)){
			descrHolder.detailsB.setText(shortDescription);
			descrHolder.detailsB.setVisibility(View.VISIBLE);
		}

		// This header form never shows a like count.
		holder.likes.setVisibility(View.GONE);
		return holder;
	}

	/**
	 * The likes area is shown only when the subclass allows liking, and the button image then
	 * follows the stored liked flag.
	 */
	private void updateLikeButton() {

		if (canLike()) {
			headerLikesLayout.setVisibility(View.VISIBLE);

			if (liked) {
				likeButton.setImageResource(R.drawable.artist_like_btn_s);
			} else {
				likeButton.setImageResource(R.drawable.artist_like_btn_u);
			}
		} else {
			headerLikesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the title into the toolbar's own text view, applying the case and typeface from the
	 * actionBarTitleTextStyle style. The base title is set to empty so only toolbarTitle shows
	 * text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle("");

		final int[] attrs = new int[]{R.attr.caseType, R.attr.typeface};

		// Both attributes are copied to locals before recycle, since the TypedArray must not be
		// read after it is recycled.
		TypedArray typedArray = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);
		final int caseType = typedArray.getInt(0, 0);
		final int typefaceId = typedArray.getInt(1, -1);
		typedArray.recycle();

		// caseType 1 upper-cases and 2 lower-cases using the default locale; 0 or any other value
		// keeps the text as given.
		switch (caseType) {
			case 1:
				title = title.toString().toUpperCase(Locale.getDefault());
				break;
			case 2:
				title = title.toString().toLowerCase(Locale.getDefault());
				break;
			case 0:
			default:
				//Do nothing
				break;
		}

		boolean fakeBoldText = false;

		// Flags the device models matched here so that on API level 16 they keep the default
		// typeface.
		if (Build.MODEL.startsWith("LG") || "VS870 4G".equals(Build.MODEL)) {
			fakeBoldText = true;
		}

		if (Build.VERSION.SDK_INT == 16 && fakeBoldText) {
			//Do not set custom typeface
		} else {
			// A typeface id with no CustomTypeface gives null, and the title is then set as plain
			// text.
			CustomTypeface typeface = CustomTypeface.getTypeface(typefaceId);
			if (typeface != null) {
				SpannableString spannableTitle = new SpannableString(title);
				CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(getActivity(), typeface);
				// The span covers the whole title, from index 0 to its length.
				spannableTitle.setSpan(typefaceSpan, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = spannableTitle;
			}
		}

		toolbarTitle.setText(title);
	}

	/**
	 * Updates only the like count and liked state, using the same visibility rule as the first
	 * setupHeader.
	 */
	public void refreshHeader(boolean withTime, long likes, boolean liked) {
		View header = getView().findViewById(R.id.profile_display_container);
		HeaderHolder hdrHolder = new HeaderHolder(header);
		hdrHolder.likes.setText(String.valueOf(likes));
		this.liked = liked;
		getActivity().supportInvalidateOptionsMenu();
		if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && hdrHolder.likes.getVisibility() != View.INVISIBLE) {
			hdrHolder.likes.setVisibility(View.VISIBLE);
		}else{
			hdrHolder.likes.setVisibility(View.INVISIBLE);
		}
		updateLikeButton();
	}

	/**
	 * Integer division drops the remainder, so 1080 px across 7 tabs gives 154 px each with 2 px
	 * unused; setupProfileTabs never calls it with 0 tabs.
	 */
	public int getTabWidth(int tabs) {
		return getResources().getDisplayMetrics().widthPixels / tabs;
	}

	/**
	 * Sets the flipper's minimum height to the screen height plus the scroll offset minus the
	 * header and tab bar heights, all in pixels; for a 1920 px screen, 100 px offset, 600 px
	 * header and 150 px tab bar that is 1270 px.
	 */
	public void setMinScrollHeight() {

		float scrollHeight =
				getResources().getDisplayMetrics().heightPixels
						+ scrollOffset
						- (getResources().getDimension(R.dimen.profile_header_display_height)
								+ getResources().getDimension(R.dimen.profile_tab_bar_height));

		infoViewFlipper.setMinimumHeight((int) scrollHeight);
	}

	public ViewFlipper getViewPager() {
		return infoViewFlipper;
	}

	/**
	 * An Android view can have only one parent, so the item is removed from any current parent
	 * before it is added here.
	 */
	public void addScheduleItem(View scheduleItem) {
		if (scheduleItem.getParent() != null) {
			((ViewGroup) scheduleItem.getParent()).removeView(scheduleItem);
		}
		scheduleContainer.addView(scheduleItem);
	}

	public void addMenuItem(View menuItem) {
		if (menuItem.getParent() != null) {
			((ViewGroup) menuItem.getParent()).removeView(menuItem);
		}
		menuLayout.addView(menuItem);
	}

	public ViewGroup getMenuLayout() {
		return menuLayout;
	}

	public ViewGroup getScheduleLayout() {

		return scheduleContainer;
	}

	/**
	 * Unlike schedule and menu items, the view is not detached first, so it must not already have
	 * a parent.
	 */
	public void addAboutItem(View aboutItem) {
		aboutContainer.addView(aboutItem);
	}

	public ViewGroup getAboutLayout() {
		return aboutContainer;
	}

	public void addReviewItem(View reviewItem) {
		reviewContainer.addView(reviewItem);
	}

	public ViewGroup getReviewLayout() {
		return reviewContainer;
	}

	/**
	 * Binds the about holder's webview and read-more controls, then waits for the webview to be
	 * laid out to decide whether to cap its height.
	 */
	public void setupAboutDescription(final AboutViewHolder holder) {

		final String sReadMore = getString(R.string.artist_read_more);
		final String sReadLess = getString(R.string.artist_read_less);

		// Read before the listener is added, so the layout callback sees the current preference
		// value.
		startExpanded = PreferencesFactory.getGlobalPreferences().hasProfileBioExpandedEnabled();

		openWebview = holder.webviewSel;
		openCloseText = holder.readMoreTxt;
		openCloseTextContainer = holder.readContainer;
		final LinearLayout rootLayout = holder.rootLayout;

		// The listener stays registered, so every layout pass posts another delayed run; after the
		// first measured height those runs only make the root layout visible.
		openWebview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Created on the UI thread inside the layout callback, so the delayed run executes
				// on the main looper about 100 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						int webHeight = openWebview.getHeight();
						// A height of zero means the webview has not been measured yet, so the
						// decision waits for a later layout pass.
						if (webHeight <= 0) {
							return;
						}

						// Collapse the description only once, after its first real measurement
						if (!heightMeasured) {
							heightMeasured = true;

                            // Layout params heights are in pixels, so the cap is 315 px whatever
                            // the screen density. onClickReadMore uses the same value and the two
                            // must match. A bio set to show expanded is not capped.
                            final int MAX_ABOUT_HEIGHT = 315;

                            // A 800 px description with startExpanded false is capped at 315 px
                            // and shows read-more; a 200 px one is left at wrap content with the
                            // toggle hidden and unclickable.
                            if (webHeight > MAX_ABOUT_HEIGHT && !startExpanded) {
								openWebview.getLayoutParams().height = MAX_ABOUT_HEIGHT;
								openWebview.setLayoutParams(openWebview.getLayoutParams());
								expand = true;
								openCloseText.setText(sReadMore);
								openCloseText.setVisibility(View.VISIBLE);
								openCloseTextContainer.setClickable(true);
							} else {
								openWebview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								openWebview.setLayoutParams(openWebview.getLayoutParams());
								expand = false;
								openCloseText.setVisibility(View.GONE);
								openCloseTextContainer.setClickable(false);
							}
						}

						// The root stays hidden until a positive height is seen, so the about
						// section does not appear before the cap is applied.
						rootLayout.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
	}

	/**
	 * Toggles the description between capped and full height, and the label between read-more and
	 * read-less. Passing true does nothing.
	 */
	public void onClickReadMore(boolean expandFinal) {
		if (!expandFinal) {
			// When the bio starts expanded its height is never changed here, and only the label
			// and flag flip.
			if (!startExpanded) {

				// The expand flag is true while capped, so this branch grows the webview to wrap
				// content and offers read-less.
				if (expand) {

					openWebview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					openWebview.setLayoutParams(openWebview.getLayoutParams());
					openCloseText.setText(getString(R.string.artist_read_less));
					expand = false;
				} else {
					// Must equal the cap in setupAboutDescription so collapsing returns to the
					// same 315 px height.
					final int MAX_ABOUT_HEIGHT = 315;

					openWebview.getLayoutParams().height = MAX_ABOUT_HEIGHT;
					openWebview.setLayoutParams(openWebview.getLayoutParams());
					openCloseText.setText(getString(R.string.artist_read_more));
					expand = true;
				}
			} else {
				if (expand) {
					openCloseText.setText(getString(R.string.artist_read_less));
					expand = false;
				} else {
					openCloseText.setText(getString(R.string.artist_read_more));
					expand = true;
				}
			}
		}
	}

	/**
	 * Non-static, so instances are created through a fragment instance; position is the key
	 * sortTabs orders by.
	 */
	public class TabDataSet {

		public int type;
		public String name;
		public int position;

		public TabDataSet(int type, String name, int position) {
			this.type = type;
			this.name = name;
			this.position = position;
		}
	}

	/**
	 * Sorts in place by ascending position, e.g. positions 3, 1, 2 become 1, 2, 3;
	 * Collections.sort is stable, so equal positions keep their input order.
	 */
	public void sortTabs(List<TabDataSet> tabList) {

		Collections.sort(tabList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				TabDataSet a = (TabDataSet) o1;
				TabDataSet b = (TabDataSet) o2;

				if (b.position < a.position) return 1;
				if (b.position > a.position) return -1;

				return 0;
			}
		});
	}

	/**
	 * Delegates to the active app preferences for this tab type's sort value.
	 */
	protected int getSortOrder(AppPreferences.ProfileTab tabType) {
		return PreferencesFactory.getActiveAppPreferences().getProfileTabSort(tabType);
	}
}
