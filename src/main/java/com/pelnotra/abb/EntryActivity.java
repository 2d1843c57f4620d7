/*
 * Starts the app. It stores the music folder and the base URL in AppState, then posts the start
 * request to the service. Whether the request succeeds or fails, it stores the result and moves on
 * to MainActivity. It then finishes itself, so back does not return here. A progress bar is the
 * only view while it waits.
 */
package com.pelnotra.abb;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.pelnotra.abb.api.ApiClient;
import com.pelnotra.abb.events.SearchEventHub;
import com.pelnotra.abb.player.MainActivity;
import com.pelnotra.app.data.model.MainResponse;

import java.io.File;

import f.a.l;

/**
 * The launcher: loads the config from the service (its base URL is the "service_url" setting,
 * by default R.string.service_url) and opens MainActivity with it; when it cannot be loaded the
 * app opens in offline mode with an empty config.
 */
public class EntryActivity extends Activity {
    /**
     * Sent as the API version argument of the start request.
     */
    private static final int API_VERSION = 1;
    private f.a.p.b configDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // Called only for its side effect; the returned instance is not kept.
        SearchEventHub.getInstance();
        AppState state = AppState.getInstance();
        // The music folder is a subfolder named after the app under the shared Music directory.
        state.musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                getString(R.string.app_name)).getAbsolutePath();
        // This must be set before postMain is called, because ApiClient resolves every path
        // against baseUrl at call time.
        state.baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("service_url", getString(R.string.service_url));
        long version;
        // If the package info cannot be read, the version falls back to 0. The long code is cast
        // to int for the request.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            version = 0;
        }
        // The timestamp is sent in whole seconds.
        configDisposable = l.a(ApiClient.musicApi.postMain(getString(R.string.lang), System.currentTimeMillis() / 1000,
                        (int) version, API_VERSION, Build.VERSION.SDK_INT, getPackageName()))
                .b(f.a.v.a.b()).a(f.a.o.b.a.a())
                .a(config -> {
                    state.serverConfig = config;
                    state.offlineMode = false;
                    openMain();
                }, error -> {
                    error.printStackTrace();
                    // On failure an empty MainResponse is stored rather than null. So after either
                    // branch, serverConfig holds an object.
                    state.serverConfig = new MainResponse();
                    state.offlineMode = true;
                    openMain();
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        configDisposable.dispose();
    }
}
