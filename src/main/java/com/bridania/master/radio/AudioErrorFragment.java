/*
 * Builds the audio player's error page from the arguments that newInstance puts in its Bundle, so
 * the error code survives when the fragment is recreated.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * The audio player's error page: what went wrong (400 no network, 403 refused by Spotify, else
 * not loaded) and a Retry button, which calls the host's onClickRetry.
 */
public class AudioErrorFragment extends BaseFragment {
    private static final String ARG_ERROR_CODE = "error_code";
    /**
     * Stored by newInstance but not read by onCreateView.
     */
    private static final String ARG_CONTENT_TYPE = "content_type";

    public static Fragment newInstance(int errorCode, int contentType) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_CODE, errorCode);
        args.putInt(ARG_CONTENT_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_error_fragment, container, false);
        // A missing argument reads as 0, which, like any code other than 400 or 403, shows the
        // not-loaded message.
        int errorCode = getArguments().getInt(ARG_ERROR_CODE);
        ((TextView) view.findViewById(R.id.audio_error_message)).setText(errorCode == 400 ? R.string.audio_error_no_network
                : errorCode == 403 ? R.string.audio_error_refused : R.string.audio_error_not_loaded);
        return view;
    }
}
