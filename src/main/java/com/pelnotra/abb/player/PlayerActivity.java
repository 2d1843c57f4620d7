/*
 * Drives the player panel and the download strip of the main screen, and leaves the service intent
 * and the bind callbacks to subclasses. onCreate binds the views, registers with DownloadManager
 * and SearchEventHub, and then binds PlayerService. The connection keeps the service only when it
 * has a player and a current track, and only then shows the panel. Playback callbacks repaint the
 * buttons, seek bar and track text, while button taps and seek releases go back through
 * playerService. Download callbacks refresh the adapter and the summary strip, and completed
 * downloads are queued and shown as notices one at a time.
 */
package com.pelnotra.abb.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.abb.R;
import com.pelnotra.abb.adapters.DownloadAdapter;
import com.pelnotra.abb.adapters.MenuAdapter;
import com.pelnotra.abb.download.DownloadItem;
import com.pelnotra.abb.download.DownloadManager;
import com.pelnotra.abb.events.Refreshable;
import com.pelnotra.abb.events.SearchEventHub;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.util.LineProgress;
import com.pelnotra.abb.util.ImageLoader;
import com.pelnotra.abb.util.TimeFormatter;

import e.a.a.s.l.c_2;
import e.a.a.s.m.b;
import e.b.b.a.PlaylistPlayer;
import e.b.b.a.m0;
import e.e.i_2;
import e.e.j_2;
import e.e.k;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply createPlayerIntent, onPlayerBound and onPlayerUnbound, while the service
 * connection lifecycle and all view handling live here.
 */
public abstract class PlayerActivity extends AppCompatActivity implements
        Refreshable, PlaybackController.PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, DownloadManager.Listener {
    protected RelativeLayout playerContainer;

    protected TextView downloadText, downloadPercentText;
    private TextView closeButton, statusText;
    protected LineProgress downloadProgressBar;
    protected RelativeLayout downloadLayout;
    public ImageView notificationImage;
    ImageView albumImage, backgroundImage;
    public RelativeLayout notificationLayout;
    public TextView notificationText;
    private LinearLayout metadataLayout, smallPartLayout, progressBarLayout;
    private RelativeLayout controlsLayout, controlsLayout2, playbackControlsLayout;

    private TextView songNameText, artistNameText;
    private RecyclerView downloadList, menuList;
    protected MenuAdapter menuAdapter;
    private DownloadAdapter downloadAdapter;
    private RelativeLayout rootLayout;
    /**
     * True while controlsLayout2 is shown; it is flipped at the end of toggleExpandedLayout, after
     * the views have been switched.
     */
    boolean expanded = false;
    /**
     * Height of backgroundImage saved just before expanding so that collapsing can restore it; it
     * stays zero until the first expand.
     */
    int collapsedHeight;
    /**
     * Both runnables are set together in showNextDownloadNotice, and the notice tap handler acts
     * only when both are non-null, that is, once a notice has been shown.
     */
    java.lang.Runnable nextNotificationRunnable;
    java.lang.Runnable hideNotificationRunnable;
    /**
     * bound records whether bindService succeeded and guards unbindPlayer. seeking is true while
     * the user drags the seek bar, so onProgressUpdated leaves the thumb alone.
     */
    private boolean bound, seeking, needsRecreate;
    /**
     * Null until a connection delivers a PlayerBinder, and null again after unbindPlayer; onClick
     * and onStopTrackingTouch check it before use.
     */
    protected PlayerService playerService;
    /**
     * handler carries the step to the next notice and hideHandler carries the hide step, so the
     * notice tap can cancel each one separately.
     */
    private Handler handler = new Handler(), hideHandler = new Handler();
    private TextView currentTimeText, endTimeText, seekDisplayText;
    private SeekBar seekBar;
    private ImageButton playPauseButton, playPauseButton2, repeatButton, backwardButton, forwardButton, shuffleButton;
    private ProgressBar progressBar, progressBar2;
    private ImageView downButton;
    /**
     * Queue of completed downloads waiting for a notice; items are always taken from index 0, so
     * the oldest is shown first.
     */
    private ArrayList<DownloadItem> pendingNotifications = new ArrayList<>();
    /**
     * Non-null while a notice is on screen or waiting out its 600 ms gap, which stops
     * showNextDownloadNotice from starting another.
     */
    private DownloadItem currentNotification = null;
    private ServiceConnection playerConnection;

    public abstract Intent createPlayerIntent();

    public abstract void onPlayerBound();

    public abstract void onPlayerUnbound();

    private void showPlayerContainer() {
        playerContainer.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        smallPartLayout = findViewById(R.id.small_part);
        controlsLayout = findViewById(R.id.controls);
        controlsLayout2 = findViewById(R.id.controls2);
        playbackControlsLayout = findViewById(R.id.playback_controls);
        progressBarLayout = findViewById(R.id.progress_bar);
        downButton = findViewById(R.id.down);
        metadataLayout = findViewById(R.id.metadata);

        // All three areas go through the same toggle, so the expanded flag stays in step whichever
        // one is tapped.
        smallPartLayout.setOnClickListener(view -> toggleExpandedLayout());
        downButton.setOnClickListener(view -> toggleExpandedLayout());
        metadataLayout.setOnClickListener(view -> toggleExpandedLayout());


        playerContainer = findViewById(R.id.layout_player_container);

        albumImage = findViewById(R.id.image);
        backgroundImage = findViewById(R.id.bg_image);
        statusText = findViewById(R.id.status);
        closeButton = findViewById(R.id.control_close);

        downloadProgressBar = findViewById(R.id.line_download);
        downloadText = findViewById(R.id.txt_download_text);
        downloadPercentText = findViewById(R.id.txt_download_progress);
        downloadLayout = findViewById(R.id.layout_download);

        notificationLayout = findViewById(R.id.layoutNotification);
        notificationImage = findViewById(R.id.imgNotificaiton);
        notificationText = findViewById(R.id.txtNotification);

        rootLayout = findViewById(R.id.root);

        // Tapping the notice hides it right away instead of waiting for the delay
        notificationLayout.setOnClickListener(v -> {
            if (hideNotificationRunnable != null && nextNotificationRunnable != null) {
                hideHandler.removeCallbacks(hideNotificationRunnable);
                handler.removeCallbacks(nextNotificationRunnable);
                // Running the hide step directly still posts nextNotificationRunnable after 600
                // ms, so the queue carries on after a tap.
                hideNotificationRunnable.run();
            }
        });

        downloadLayout.setOnClickListener(v -> SearchEventHub.openDownloadDrawer());

        closeButton.setOnClickListener(view -> {
            try {
                // Sends the close action as a broadcast; if the PendingIntent has been cancelled,
                // the exception is only printed and nothing else happens.
                PendingIntent.getBroadcast(this, 123789, new Intent(BackgroundPlayer.ACTION_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT).send();
            } catch (PendingIntent.CanceledException e1) {
                e1.printStackTrace();
            }
        });

        downloadList = findViewById(R.id.download_list);
        downloadList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The divider reads its orientation from the layout manager set on the line above, so
        // setLayoutManager must come first or the cast would get null.
        DividerItemDecoration downloadDivider = new DividerItemDecoration(downloadList.getContext(), ((LinearLayoutManager) downloadList.getLayoutManager()).getOrientation());
        downloadDivider.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        downloadList.addItemDecoration(downloadDivider);

        downloadAdapter = new DownloadAdapter(this);
        downloadList.setAdapter(downloadAdapter);
        // The listener is registered before requestDownloads so that the loaded list can reach
        // onDownloadsLoaded. downloadAdapter already exists at this point for that callback and
        // the later ones.
        DownloadManager.addListener(this);
        DownloadManager.requestDownloads();

        menuList = findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration menuDivider = new DividerItemDecoration(menuList.getContext(), ((LinearLayoutManager) menuList.getLayoutManager()).getOrientation());
        menuDivider.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        menuList.addItemDecoration(menuDivider);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);

        // These lookups must finish before bindPlayer runs in onCreate, because the playback
        // callbacks write to the views found here.
        bindSongViews();
        bindSeekViews();
        bindControlButtons();
    }

    private void bindControlButtons() {
        repeatButton = findViewById(R.id.control_repeat);
        backwardButton = findViewById(R.id.control_backward);
        playPauseButton = findViewById(R.id.control_play_pause);
        playPauseButton2 = findViewById(R.id.control_play_pause2);
        forwardButton = findViewById(R.id.control_forward);
        shuffleButton = findViewById(R.id.control_shuffle);
        progressBar = findViewById(R.id.control_progress_bar);
        progressBar2 = findViewById(R.id.control_progress_bar2);
        repeatButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void bindSongViews() {
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
    }

    private void bindSeekViews() {
        currentTimeText = findViewById(R.id.current_time);
        seekBar = findViewById(R.id.seek_bar);
        endTimeText = findViewById(R.id.end_time);
        seekDisplayText = findViewById(R.id.seek_display);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Shows at most one notice at a time: it returns while one is active and otherwise pops the
     * oldest queued item. A notice stays for 3000 ms, is hidden, and 600 ms later the next one
     * starts. So a second completion queued 1 s after the first appears 3600 ms after the first
     * notice.
     */
    private void showNextDownloadNotice() {
        if (currentNotification != null) return;

        if (pendingNotifications.size() > 0) {
            currentNotification = pendingNotifications.remove(0);
            String typeText;
            // Audio streams are labelled MP3 and every other stream type is labelled MP4 in the
            // downloaded text.
            if (currentNotification.media.getStreamType() == StreamType.AUDIO_STREAM) {
                typeText = "MP3";
            } else {
                typeText = "MP4";
            }
            notificationText.setText(String.format(Locale.getDefault(), getString(R.string.downloaded), typeText, currentNotification.media.getTitle()));

            j_2 showTransition = new i_2(Gravity.END);
            showTransition.a(250L);
            showTransition.a(notificationLayout);

            k.a(rootLayout, showTransition);
            notificationLayout.setVisibility(View.VISIBLE);


            // Clears the slot before recursing so the guard at the top does not block the next
            // call; with an empty queue the call just hides the layout.
            nextNotificationRunnable = () -> {
                currentNotification = null;
                showNextDownloadNotice();
            };
            hideNotificationRunnable = () -> {
                j_2 hideTransition = new i_2(Gravity.END);
                hideTransition.a(250L);
                hideTransition.a(notificationLayout);

                k.a(rootLayout, hideTransition);
                notificationLayout.setVisibility(View.GONE);
                handler.postDelayed(nextNotificationRunnable, 600);
            };

            hideHandler.postDelayed(hideNotificationRunnable, 3000);

        } else {
            // Reached when the queue is empty, including after the last notice has gone, so the
            // layout ends hidden.
            notificationLayout.setVisibility(View.GONE);
        }
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // A binder that is not a PlayerBinder leaves playerService as it was (null after
                // creation or after unbind), so the check below unbinds. A service without a
                // player or a current track is unbound at once, which keeps the panel hidden until
                // a later refresh binds again.
                if (service instanceof PlayerBinder) {
                    playerService = ((PlayerBinder) service).getService();
                }
                if (playerService == null || playerService.getPlayer() == null || playerService.getCurrentTrack() == null) {
                    unbindPlayer();
                } else {
                    onPlayerBound();
                    showPlayerContainer();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // A lost connection is handled like a stop: the service is unbound, the panel is
                // hidden and playerService is cleared.
                unbindPlayer();
            }
        };
    }

    /**
     * Order matters when expanding: the current background height is read into collapsedHeight
     * before the background is shrunk to smallPartLayout's measured height, and collapsing writes
     * that saved value back. For example, a 600 px background with a 120 px small part becomes 120
     * px and later returns to 600 px.
     */
    private void toggleExpandedLayout() {
        if (expanded) {
            playbackControlsLayout.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            controlsLayout2.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            backgroundImage.getLayoutParams().height = collapsedHeight;
            backgroundImage.requestLayout();
        } else {
            playbackControlsLayout.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.GONE);
            collapsedHeight = backgroundImage.getMeasuredHeight();
            backgroundImage.getLayoutParams().height = smallPartLayout.getMeasuredHeight();
            backgroundImage.requestLayout();
        }
        expanded = !expanded;
    }

    /**
     * Guarded by bound, so repeated calls from a disconnect, from onServiceStopped and from
     * onDestroy unbind only once. playerService is cleared last, so onPlayerUnbound still sees the
     * old service.
     */
    private void unbindPlayer() {
        if (bound) {
            unbindService(playerConnection);
            bound = false;
            onPlayerUnbound();
            playerContainer.setVisibility(View.GONE);
            playerService = null;
        }
    }

    /**
     * Each call makes a new connection so that refresh can bind again after an unbind. bound
     * copies the result of bindService, so when binding fails the next refresh tries again.
     */
    protected void bindPlayer() {
        playerConnection = createServiceConnection();
        boolean result = bindService(createPlayerIntent(), playerConnection, Context.BIND_AUTO_CREATE);
        if (!result) {
            unbindService(playerConnection);
        }
        bound = result;
    }

    /**
     * Averages progress over the downloads still running and picks one of three displays: none
     * hides the strip, one names that download, and several show a count. Example: two running at
     * 30 and 71 give 101 / 2.0 = 50.5, shown as %50. With none running the division is 0 / 0f,
     * which is NaN and casts to 0, and the size check returns before the value is used.
     */
    public void updateDownloadProgress() {
        int progress = 0, size = 0;
        ArrayList<DownloadItem> progressItems = new ArrayList<>();
        for (DownloadItem item : downloadAdapter.items) {
            // Statuses 0 to 6 are downloads that are still running
            if (item.status >= 0 && item.status <= 6) {
                progressItems.add(item);
                progress += item.progress;
                size++;
            }
        }
        progress = (int) (progress / (float) size);

        if (size == 0) {
            downloadLayout.setVisibility(View.GONE);
            return;
        } else if (size == 1) {
            String typeText;
            if (progressItems.get(0).media.getStreamType() == StreamType.AUDIO_STREAM) {
                typeText = "MP3";
            } else {
                typeText = "MP4";
            }
            downloadText.setText(String.format(Locale.getDefault(), getString(R.string.downloading), typeText, progressItems.get(0).media.getTitle()));
            if (progress > 0) {
                // The doubled percent sign prints a literal %, so 42 shows as %42, and zero shows
                // an empty label instead of %0.
                downloadPercentText.setText(String.format(Locale.getDefault(), "%%%d", progress));
            } else {
                downloadPercentText.setText("");
            }
            downloadProgressBar.setProgress(progress);
        } else {
            // The string is formatted with the number of running downloads in place of a title.
            downloadText.setText(String.format(Locale.getDefault(), getString(R.string.cont), size));
            if (progress > 0) {
                downloadPercentText.setText(String.format(Locale.getDefault(), "%%%d", progress));
            } else {
                downloadPercentText.setText("");
            }
            downloadProgressBar.setProgress(progress);
        }

        downloadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive before a service is bound, or after it is unbound, are ignored.
        if (playerService == null) {
            return;
        }

        if (view.getId() == repeatButton.getId()) {
            playerService.toggleRepeatMode();
        } else if (view.getId() == backwardButton.getId()) {
            playerService.skipToPrevious();
        } else if (view.getId() == playPauseButton.getId() || view.getId() == playPauseButton2.getId()) {
            playerService.togglePlayPause();
        } else if (view.getId() == forwardButton.getId()) {
            playerService.skipToNext();
        } else if (view.getId() == shuffleButton.getId()) {
            playerService.toggleShuffle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        // Views are bound before the service so that connection callbacks find them. Registering
        // with SearchEventHub lets refresh() bind again later.
        bindPlayer();
        SearchEventHub.addRefreshable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops download callbacks and pending notice steps from reaching this destroyed activity.
        // unbindPlayer does nothing if nothing is bound.
        DownloadManager.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        unbindPlayer();
        SearchEventHub.removeRefreshable(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags change the labels. Progress is in milliseconds, so 95500 becomes 95
            // seconds by integer division before it goes to TimeFormatter.
            String timeText = TimeFormatter.format(progress / 1000);
            currentTimeText.setText(timeText);
            seekDisplayText.setText(timeText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRecreate) {
            recreate();
            needsRecreate = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Once this is set, service progress updates stop moving the thumb and the current time,
        // and the new position is sent only on release.
        seeking = true;
        seekDisplayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, to the bar's value in milliseconds, instead of on every change. With no
        // service bound the seek is dropped, but the display still resets.
        if (playerService != null) playerService.seekTo(seekBar.getProgress());
        seekDisplayText.setVisibility(View.GONE);
        seeking = false;
    }

    @Override
    public void refresh() {
        // Rebinding only when not bound avoids a second connection, and it lets the player come
        // back after an earlier bind was dropped for lack of a track.
        if (!bound) {
            bindPlayer();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState, int repeatMode, boolean shuffleMode, m0 error) {
        updatePlayPauseButton(playbackState);
        updateRepeatMode(repeatMode, shuffleMode);
    }

    @Override
    public void onProgressUpdated(int progressMillis, int durationMillis, int bufferedPercent) {
        // The bar works in milliseconds: its max is the duration and the secondary progress is the
        // buffered share, so 200000 ms at 25% buffered gives 50000.
        seekBar.setMax(durationMillis);
        seekBar.setSecondaryProgress((int) (seekBar.getMax() * (bufferedPercent / 100f)));
        endTimeText.setText(TimeFormatter.format(durationMillis / 1000));

        // While the user drags, the thumb and current time keep the user's position, while the end
        // time and the buffer still update.
        if (!seeking) {
            seekBar.setProgress(progressMillis);
            currentTimeText.setText(TimeFormatter.format(progressMillis / 1000));
        }
    }

    @Override
    public void onDownloadAdded(final DownloadItem item) {
        // Download callbacks post their work with runOnUiThread, so the adapter and the strip are
        // changed on the main thread.
        runOnUiThread(() -> {
            downloadAdapter.addItem(item);
            updateDownloadProgress();
        });
    }

    @Override
    public void onDownloadFailed(final DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(item);
            updateDownloadProgress();
        });
    }

    @Override
    public void onTrackChanged(MediaResult media) {
        // A null track changes nothing. Once loaded, the artwork goes into both the album and the
        // background image, and the empty Drawable callbacks leave the views as they are.
        if (media == null) {
            return;
        }

        ImageLoader.with(this).b().a(media.getImageUrl()).a(new c_2<Bitmap>() {
            @Override
            public void a(Bitmap bitmap, b<? super Bitmap> transition) {
                albumImage.setImageBitmap(bitmap);
                backgroundImage.setImageBitmap(bitmap);
            }

            @Override
            public void a(Drawable placeholderDrawable) {

            }

            @Override
            public void c(Drawable errorDrawable) {

            }

            @Override
            public void b(Drawable drawable) {

            }
        });
        songNameText.setText(media.getTitle());
        artistNameText.setText(media.getArtist());
        endTimeText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTrackStateChanged(MediaResult media, int streamState, int progress) {
        if (media == null) {
            return;
        }
        runOnUiThread(() -> {
            // Artwork, title and artist are set again on every state callback, and then the status
            // line is chosen from streamState.
            ImageLoader.with(this).b().a(media.getImageUrl()).a(new ArtworkTarget(this));
            String text = "";

            songNameText.setText(media.getTitle());
            artistNameText.setText(media.getArtist());

            // States 0 to 3 show their text followed by " - %" and the progress, for example "...
            // - %40", though state 0 adds the progress only when it is above zero. The two
            // negative states show only their error text, state 4 hides the line but keeps its
            // space, and any other value leaves the line unchanged.
            switch (streamState) {
                case 2:
                    text = getString(R.string.state_preparing);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, progress);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    text = getString(R.string.state_wait);
                    if (progress > 0) {
                        text = String.format(Locale.getDefault(), "%s - %%%d", text, progress);
                    }
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    text = getString(R.string.state_converting);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, progress);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    text = getString(R.string.state_queue);
                    text = String.format(Locale.getDefault(), "%s - %%%d", text, progress);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusText.setVisibility(View.INVISIBLE);
                    break;
                case -2:
                    text = getString(R.string.state_error);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    text = getString(R.string.state_load_error);
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    private void updateRepeatMode(int repeatMode, boolean shuffleMode) {
        // 0: repeat off, 1: repeat one, 2: repeat all
        switch (repeatMode) {
            case 2:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_all);
                break;

            case 1:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_one);
                break;

            case 0:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_off);
                break;
        }

        // Shuffle has no separate icon: when on it is fully opaque at 255, and when off it is
        // dimmed to 77 of 255, about 30%. Repeat values outside 0 to 2 leave the repeat icon
        // unchanged.
        shuffleButton.setImageAlpha(shuffleMode ? 255 : 77);
    }

    @Override
    public void onDownloadsLoaded(ArrayList<DownloadItem> downloads) {
        // Replaces the whole adapter list and then recomputes the strip from it.
        downloadAdapter.setItems(downloads);
        updateDownloadProgress();
    }

    @Override
    public void onDownloadProgress(final DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.refreshItem(item);
            updateDownloadProgress();
        });
    }

    /**
     * Only the playing, ended and paused states set icons. Any other state keeps the old icon,
     * hides both buttons with INVISIBLE so the row keeps its layout, makes them unclickable and
     * shows the spinners in their place.
     */
    private void updatePlayPauseButton(int playbackState) {
        switch (playbackState) {
            case PlaylistPlayer.STATE_PLAYING:
                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                playPauseButton2.setImageResource(R.drawable.ic_pause_white);
                break;

            case PlaylistPlayer.STATE_ENDED:
                playPauseButton.setImageResource(R.drawable.ic_replay_white);
                playPauseButton2.setImageResource(R.drawable.ic_replay_white);
                break;

            case PlaylistPlayer.STATE_PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                playPauseButton2.setImageResource(R.drawable.ic_play_arrow_white);
                break;
        }

        if (playbackState == PlaylistPlayer.STATE_PLAYING
                || playbackState == PlaylistPlayer.STATE_PAUSED
                || playbackState == PlaylistPlayer.STATE_ENDED) {
            playPauseButton.setClickable(true);
            playPauseButton2.setClickable(true);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton2.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
        } else {
            playPauseButton.setClickable(false);
            playPauseButton2.setClickable(false);
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton2.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onServiceStopped() {
        // Takes the same path as a lost connection: the panel is hidden and playerService is
        // dropped.
        unbindPlayer();
    }

    @Override
    public void onDownloadCompleted(final DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(item);
            updateDownloadProgress();
            // Status 7 marks a finished download
            if (item.status == 7) {
                // The item joins the notice queue; if a notice is already showing, it waits for
                // its turn.
                pendingNotifications.add(item);
                showNextDownloadNotice();
                SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Keeps a running count of completed downloads under the "downloads" key in this
                // activity's own preferences, starting from 0. apply writes the value without
                // blocking this thread.
                int downloads = sp.getInt("downloads", 0);
                downloads++;
                editor.putInt("downloads", downloads);
                editor.apply();
            }
        });
    }
}
