/*
 * Runs the photo editing flow: a filter screen is placed in the content frame, and once the image
 * is saved either a share preview replaces it or the activity closes. The two intent factories
 * write the extras that onCreate reads. FilterFragment reports back through onImageSaved and
 * onComplete, and PhotoShareFragment through shareImage and onComplete. The saved image uri is
 * kept in mImageUri, survives recreation through the saved-state bundle, and is returned as the
 * activity result in finish. Share options open in a dialog held in mDialog, and each show call
 * dismisses the previous dialog first, so at most one is open.
 */
package com.bridania.master.camera;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestStateDrawable;

public class FilterActivity extends BaseActivity implements FilterFragment.Callback, PhotoShareFragment.Callback {

    /**
     * Used for three things: the install check, the store links shown when the app is absent, and
     * setPackage to aim the share intent at that app alone.
     */
    protected static final String instagram_package = "com.instagram.android";
    /**
     * Keys shared by the two intent factories and onCreate; each factory sets only the subset its
     * source needs.
     */
    public static final String EXTRA_SOURCE = "Source", EXTRA_DATA = "Data",
            EXTRA_SCREEN_WIDTH = "ScreenWidth", EXTRA_REGULATOR_WIDTH = "RegulatorWidth",
            EXTRA_AUTO_SAVE = "AutoSave", EXTRA_OPENED_FROM_OUTSIDE = "OpenedFromOutside",
            EXTRA_SHOW_SHARE = "ShowShare";
    /**
     * Saved-state key; the uri is stored as its string form and parsed back in onCreate.
     */
    public static final String IMAGE_URI = "ImageUri";
    /**
     * onActivityResult closes the activity whenever a result with this code arrives.
     */
    protected static final int REQUEST_CODE_SHARE = 1;

    /**
     * Static, and reloaded from the social preferences on every onCreate; it is used as the share
     * text for the generic share and the Instagram share.
     */
    private static String hashTag;

    protected Dialog mDialog;
    protected Uri mImageUri;
    /**
     * mShowShare decides whether a saved image leads to the share preview or straight to finish;
     * mOpenedFromOutside stops finish from starting CameraActivity.
     */
    protected boolean mShowShare, mOpenedFromOutside = false;

    /**
     * Always targets FilterActivity itself, passes both widths, and marks the launch as not from
     * outside, so finish goes back to the camera.
     */
    public static Intent createIntentFromPreview(Context context, Uri data, int screenWidth, int regulatorWidth,
                                                 boolean autoSave, boolean showShare) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_SOURCE, "CameraPreview");
        intent.putExtra(EXTRA_SCREEN_WIDTH, screenWidth);
        intent.putExtra(EXTRA_REGULATOR_WIDTH, regulatorWidth);
        intent.putExtra(EXTRA_AUTO_SAVE, autoSave);
        intent.putExtra(EXTRA_SHOW_SHARE, showShare);
        intent.putExtra(EXTRA_OPENED_FROM_OUTSIDE, false);
        return intent;
    }

    /**
     * Resolves the target class through LaunchManager and sets no width extras, so onCreate reads
     * both widths as -1 and picks the shorter FilterFragment factory.
     */
    public static Intent createIntentFromCroppedImage(Context context, Uri data, boolean autoSave, boolean showShare, boolean openedFromOutside) {
        Intent intent = new Intent(context, LaunchManager.getFilterActivityClass(context));
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_SOURCE, "CroppedImage");
        intent.putExtra(EXTRA_AUTO_SAVE, autoSave);
        intent.putExtra(EXTRA_SHOW_SHARE, showShare);
        intent.putExtra(EXTRA_OPENED_FROM_OUTSIDE, openedFromOutside);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(R.string.camera_edit_photo);

        hashTag = PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
        // Only a missing '#' anywhere in the tag adds the prefix: "fest" becomes "#fest", while
        // "a#b" is left as it is.
        if (!hashTag.contains("#")){
            hashTag = "#"+hashTag;
        }

        // The share and outside flags are read from the intent on every creation. The fragment is
        // added only on first creation, because on recreation the fragment manager restores it.
        // Only the saved image uri needs rebuilding.
        Bundle bundle = getIntent().getExtras();
        mShowShare = BundleChecker.getExtra(EXTRA_SHOW_SHARE, true, bundle);
        mOpenedFromOutside = BundleChecker.getExtra(EXTRA_OPENED_FROM_OUTSIDE, false, bundle);
        if (savedInstanceState == null) {
            // Source and data are read with getExtraOrThrow, unlike the optional extras, which
            // fall back to defaults.
            String source = BundleChecker.getExtraOrThrow(EXTRA_SOURCE, String.class, bundle);
            Uri data = BundleChecker.getExtraOrThrow(EXTRA_DATA, Uri.class, bundle);
            boolean autoSave = BundleChecker.getExtra(EXTRA_AUTO_SAVE, false, bundle);
            int screenWidth = BundleChecker.getExtra(EXTRA_SCREEN_WIDTH, -1, bundle);
            int regulatorWidth = BundleChecker.getExtra(EXTRA_REGULATOR_WIDTH, -1, bundle);

            Fragment fragment;
            // Both widths at -1 means neither extra was sent, as with
            // createIntentFromCroppedImage. If only one is -1, the five-argument factory still
            // runs and receives that -1.
            if (screenWidth == -1 && regulatorWidth == -1) fragment = FilterFragment.newInstance(source, data, autoSave);
            else fragment = FilterFragment.newInstance(source, data, autoSave, screenWidth, regulatorWidth);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();


        } else {
            // Null when no image had been saved before recreation, and mImageUri then stays null.
            String path = savedInstanceState.getString(IMAGE_URI);
            if(path != null){
                mImageUri = Uri.parse(path);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Make the up arrow white
        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        // The system "up" id may not match any view in this layout; findViewById then returns null
        // and the arrow is left unchanged.
        ImageView up = (ImageView) findViewById(upId);
        if(up != null) {
            Drawable upArrow = up.getDrawable();

            if (upArrow != null) {
                int whiteColor = getResources().getColor(R.color.white);
                // The current arrow drawable is wrapped with white for both colour arguments and
                // SRC_ATOP, a mode that paints only where the arrow's own pixels are opaque.
                FestStateDrawable whiteDrawable = new FestStateDrawable(new Drawable[] { upArrow }, whiteColor, whiteColor, PorterDuff.Mode.SRC_ATOP);
                up.setImageDrawable(whiteDrawable);
            }
        }
    }

    // Close once the share activity returns
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code with this request code closes the activity, a cancel included; finish
        // then returns any saved uri.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SHARE){
            finish();
        }
    }

    @Override
    public void setTitle(int title_id) {
        // Every title set by id, in onCreate and again in onImageSaved, gets a Roboto bold span
        // over its whole text.
        SpannableString s = new SpannableString(getString(title_id));
        s.setSpan(new CustomTypefaceSpan(this, CustomTypeface.ROBOTO_BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setTitle(s);
    }

    @Override
    public void finish() {
        // A result is set only after an image was saved; finishing before that leaves the result
        // unset.
        if (mImageUri != null) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
            intent.setData(mImageUri);//In case of file provider
            setResult(RESULT_OK, intent);
        }
        // Calls the base helper with CameraActivity before closing, except when the flow was
        // opened from outside.
        if(!mOpenedFromOutside) startActivity(this, CameraActivity.class, false);
        super.finish();
    }

    /**
     * Called by either fragment when the user is done; it takes the same path as a normal finish.
     */
    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onImageSaved(Uri uri) {
        // Stored before branching, so finish and every share intent see the new uri.
        mImageUri = uri;
        if (mShowShare) {
            setTitle(R.string.camera_share_photo);
            Fragment fragment = PhotoShareFragment.newInstance(uri);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Replace rather than add, so the filter fragment leaves content_frame and only the
            // share preview shows.
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
        else {
            finish();
        }
    }

    /**
     * Opens a cancelable dialog whose OK button sends the image to the address read from the
     * active app preferences.
     */
    protected void shareFestEmail() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.camera_fest_email_dialog, null);
        FestButton ok = (FestButton) dialogLayout.findViewById(R.id.camera_fest_email_dialog_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { PreferencesFactory.getActiveAppPreferences().getFestEmail() });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.camera_fest_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.camera_fest_email_body));
                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(intent, "Email Photo!"));
            }
        });
        showCancelableDialog(dialogLayout);
    }

    @Override
    public void shareImage() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.camera_share_dialog, null);
        Button festEmail = (Button) dialogLayout.findViewById(R.id.camera_share_btn_fest_email);

        if(!TextUtils.isEmpty(getString(R.string.camera_fest_email_btn_title))){
            festEmail.setVisibility(View.VISIBLE);
            festEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    shareFestEmail();
                }
            });
        }

        Button No = (Button) dialogLayout.findViewById(R.id.camera_share_btn_no);
        No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Plain email share: the subject comes from resources, the body is empty, and the image is
        // attached as the stream.
        Button Email = (Button) dialogLayout.findViewById(R.id.camera_share_btn_email);
        Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.camera_share_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(intent, getString(R.string.camera_share_email_title)));
            }
        });

        // Generic share: an image/jpeg send intent carrying the hashtag text, open to any app in
        // the chooser.
        Button Socialize = (Button) dialogLayout.findViewById(R.id.camera_share_btn_socialize);
        Socialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, hashTag);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(intent, getString(R.string.camera_share)));
            }
        });

        Button mInstagram = (Button) dialogLayout.findViewById(R.id.camera_share_btn_instagram);
        mInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Instagram is missing, the market uri opens the store app, and the web store
                // page is the fallback when nothing handles market links; the dialog stays open in
                // that branch.
                boolean installed = appInstalledOrNot(instagram_package);
                if (!installed) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + instagram_package)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + instagram_package)));
                    }
                } else {
                    dismissDialog();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, hashTag);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                    // setPackage limits the chooser to Instagram.
                    intent.setPackage(instagram_package);
                    startActivity(Intent.createChooser(intent, getString(R.string.camera_share)));
                }
            }
        });
        // Not cancelable, so back or an outside tap does not close it; only the buttons do.
        showDialog(dialogLayout);
    }

    /**
     * Differs from showCancelableDialog only in setCancelable. Dismissing first keeps mDialog
     * pointing at the one dialog on screen.
     */
    protected void showDialog(View v){
        dismissDialog();

        mDialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    protected void showCancelableDialog(View view){
        dismissDialog();

        mDialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    protected void dismissDialog(){
        // The null check makes repeated calls harmless, and clearing the field stops a second
        // dismiss of the same dialog.
        if(mDialog!=null) {
            mDialog.dismiss();
            mDialog = null;
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception is the false case here.
     */
    protected boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so an open dialog's window does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Written only after a save; onCreate parses it back into mImageUri.
        if(mImageUri != null)
            outState.putString(IMAGE_URI, mImageUri.toString());
        super.onSaveInstanceState(outState);
    }

}
