/*
 * Drives the audio player page from a content type and a content data string set by newInstance.
 * For Spotify content, SpotifyApiClient fetches the playlist, onFinished lists its tracks and
 * creates the player, and onInitialized enables the controls. After that, the player's callbacks
 * move between tracks, and a Handler refreshes the seek bar and time every second until the view
 * is destroyed. Playlist and player errors are passed to the host activity through the two
 * listener interfaces, and the activity must implement them.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The audio player page. Spotify content (any type but 1) loads the tracks of its Spotify URI and
 * plays them on the Spotify player: play/pause, seek, the position as it plays, and the next track
 * when one ends (after the last, the first). Content type 1 needs no Spotify: the page shows the
 * song the radio plays now, from its now-playing feed.
 */
public class AudioPlayerFragment extends BaseFragment implements AudioPlayerListener, SpotifyApiClient.OnSpotifyPlaylistListener {
    private static final String ARG_CONTENT_TYPE = "content_type";
    private static final String ARG_CONTENT_DATA = "content_data";
    /**
     * Delay between refreshes of the seek bar and the position text.
     */
    private static final int POSITION_UPDATE_MS = 1000;

    /**
     * Posts to the main looper so the position refreshes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FestAudioPlayer player;
    private List<Track> tracks;
    /**
     * Index into tracks; starts at 0, so the first track is shown and played first.
     */
    private int currentTrack;
    private TextView messageView;
    private TextView positionView;
    private SeekBar seekBar;
    private TextView playButton;

    /**
     * The host activity implements this to receive every error code except 401.
     */
    public interface OnErrorListener {
        void onError(int errorCode);
    }

    /**
     * The host activity implements this; it is called on a 401 error or a login error, so the user
     * can sign in again.
     */
    public interface SpotifyAuthFailedListener {
        void onSpotifyAuthFailed();
    }

    public static Fragment newInstance(int contentType, String contentData) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT_TYPE, contentType);
        args.putString(ARG_CONTENT_DATA, contentData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.player_message);
        positionView = (TextView) view.findViewById(R.id.player_position);
        seekBar = (SeekBar) view.findViewById(R.id.player_seek);
        playButton = (TextView) view.findViewById(R.id.player_play);
        registerForClickListener(R.id.player_play);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only once the user lets go of the bar, then redraws at once instead of
                // waiting for the next refresh.
                player.updateTrackPosition(seekBar.getProgress());
                showPosition();
            }
        });

        // Type 1 hides the Spotify controls; its content data, when present, is a web address,
        // otherwise the now-playing song is shown.
        if (getArguments().getInt(ARG_CONTENT_TYPE) == 1) {
            view.findViewById(R.id.player_controls).setVisibility(View.GONE);
            String address = getArguments().getString(ARG_CONTENT_DATA);
            if (address == null) {
                showRadioSong();
            } else {
                // An artist's SoundCloud page plays in the web view, as the app's web pages load
                view.findViewById(R.id.radio_now_playing).setVisibility(View.GONE);
                WebView webView = (WebView) view.findViewById(R.id.player_web);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(address);
            }
        } else {
            view.findViewById(R.id.radio_now_playing).setVisibility(View.GONE);
            // The result arrives later in onFinished or onError, which is why both of them check
            // that the view still exists.
            SpotifyApiClient.getPlaylistTracks(getContext(), getArguments().getString(ARG_CONTENT_DATA), this);
        }
    }

    private void showRadioSong() {
        final TextView songView = (TextView) getView().findViewById(R.id.radio_now_playing);
        // The task downloads on a background thread and hands the parsed song, or null, to
        // onPostExecute on the UI thread.
        Utils.executeSafely(new AudioPlayer.NowPlayingTask(new OSLRadioXmlParser()) {
            @Override
            protected void onPostExecute(AudioPlayer.RadioHistorySongItem song) {
                // The page may have been left while the download ran; getString fails on a
                // fragment that is not attached.
                if (!isAdded()) {
                    return;
                }
                songView.setText(song == null ? getString(R.string.radio_now_playing_unknown)
                        : getString(R.string.radio_now_playing, song.title, song.artist));
            }
        }, PreferencesFactory.getGlobalPreferences().getRadioNowPlayingUrl());
    }

    @Override
    public void onFinished(Playlist playlist) {
        if (getView() == null) {
            return;
        }
        // Kept for onClick, onSongEnd and showState, which index it with currentTrack.
        tracks = playlist.trackList;
        // With an empty playlist no player is created, so the controls stay without a player.
        if (tracks.isEmpty()) {
            messageView.setText(R.string.player_no_tracks);
            return;
        }
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(getString(R.string.player_track, track.title, track.artist));
        }
        ((ListView) getView().findViewById(R.id.player_tracks)).setAdapter(
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        // The list titles and this text use the same player_track format, so the first track's
        // entry is shown here.
        messageView.setText(titles.get(currentTrack));
        player = new SpotifyAudioPlayer();
        // The player reports back through this fragment's AudioPlayerListener methods, starting
        // with onInitialized.
        player.initializePlayer(getContext(), this);
    }

    @Override
    public void onError(int error) {
        if (getView() == null) {
            return;
        }
        // 401: the stored token is expired or unknown, so the user signs in again
        if (error == 401) {
            castActivity(SpotifyAuthFailedListener.class).onSpotifyAuthFailed();
        } else {
            castActivity(OnErrorListener.class).onError(error);
        }
    }

    @Override
    public void onInitialized() {
        playButton.setEnabled(true);
        seekBar.setEnabled(true);
        showPosition();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_play) {
            // Plays the current track's URI; showState then redraws the button and position from
            // the player's state after the call.
            player.play(tracks.get(currentTrack).trackUri);
            showState();
        }
    }

    @Override
    public void onSongEnd() {
        // Moves on to the next track and wraps around after the last: with 3 tracks, index 2
        // becomes (2 + 1) % 3 = 0.
        currentTrack = (currentTrack + 1) % tracks.size();
        player.playTrack(tracks.get(currentTrack).trackUri);
        showState();
    }

    @Override
    public void onLoginError() {
        castActivity(SpotifyAuthFailedListener.class).onSpotifyAuthFailed();
    }

    @Override
    public void onPermissionError(String message) {
        // Pauses so that play does not continue without permission, then shows the paused state
        // and the player's message.
        player.pause();
        showState();
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showState() {
        messageView.setText(getString(R.string.player_track, tracks.get(currentTrack).title, tracks.get(currentTrack).artist));
        playButton.setText(player.isPlaying() ? R.string.player_pause : R.string.player_play);
        showPosition();
    }

    /**
     * Shows the position now, then every second from now on.
     */
    private void showPosition() {
        // Cancels any refresh that is still waiting, so repeated calls from clicks and seeks keep
        // one chain of updates instead of starting another each time.
        handler.removeCallbacks(positionUpdate);
        int duration = (int) player.getPlayingTrackDuration();
        int position = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionView.setText(getString(R.string.player_position, minutes(position), minutes(duration)));
        // Schedules the next call to itself through positionUpdate, which repeats once a second
        // until the callbacks are removed.
        handler.postDelayed(positionUpdate, POSITION_UPDATE_MS);
    }

    private static String minutes(int ms) {
        // Formats milliseconds as minutes and zero-padded seconds, for example 125000 becomes
        // 2:05; Locale.US keeps the digits in ASCII.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            showPosition();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating refresh before the player is destroyed, so no update runs against
        // the views or player that have gone.
        handler.removeCallbacks(positionUpdate);
        if (player != null) {
            player.destroy();
            player = null;
        }
    }
}
