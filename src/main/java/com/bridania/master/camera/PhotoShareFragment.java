/*
 * Previews the saved image as a square as wide as the screen, with share and cancel buttons that
 * forward to the host activity. newInstance puts the uri into the arguments, and onViewCreated
 * reads it back and shows it. onAttach takes the host as a Callback, and clicks on the registered
 * button ids arrive in onClick. A global layout listener sizes the image once, after the first
 * layout, then removes itself.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

public class PhotoShareFragment extends BaseFragment {

    private static final String TAG = PhotoShareFragment.class.getSimpleName();

    /**
     * Argument key written by newInstance and read as a required value in onViewCreated.
     */
    public static final String ARG_IMAGE_URI = "image_uri";

    /**
     * The host activity cast to Callback in onAttach; both button actions go through it.
     */
    private Callback callback;
    private ImageView imageView;
    private Uri imageUri;

    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_IMAGE_URI, imageUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before imageView is assigned below, but it runs only at the next layout pass,
        // after onViewCreated has returned, so imageView is set by then.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @TargetApi(16)
                @Override
                public final void onGlobalLayout() {

                    ViewTreeObserver obs = getView().getViewTreeObserver();
                    // Removed first so the sizing runs once; before API 16 the listener can only
                    // be removed through the older method name.
                    if (Build.VERSION.SDK_INT < 16) {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    else {
                        obs.removeOnGlobalLayoutListener(this);
                    }

                    // Make the image a square as wide as the screen
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int screenWidth;

                    // Display.getSize exists from API 13; older devices read getWidth.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        Point size = new Point();
                        display.getSize(size);
                        screenWidth = size.x;
                    }
                    else {
                        screenWidth = display.getWidth();
                    }

                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = screenWidth;
                    // The height copies the width: a 1080-pixel-wide screen gives a 1080 by 1080
                    // image.
                    params.height = params.width;
                    imageView.setLayoutParams(params);
                }
        });

        imageUri = BundleChecker.getExtraOrThrow(ARG_IMAGE_URI, Uri.class, getArguments());
        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageURI(imageUri);
        // Registers the share and cancel ids so that their clicks reach onClick.
        registerForClickListener(new int[]{R.id.filter_share, R.id.filter_cancel});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_share) {
            callback.shareImage();
        } else if (id == R.id.filter_cancel) {
            callback.onComplete();
        } else {
            // Ids other than share and cancel go to the base fragment.
            super.onClick(v);
        }
    }

    /**
     * FilterActivity implements this interface: shareImage opens its share dialog and onComplete
     * finishes it.
     */
    public static interface Callback {

        public void shareImage();

        public void onComplete();
    }
}
