/*
 * Shows a list of notification color themes built from a color array resource, loads an adaptive
 * banner ad, and restarts the network speed indicator service when the done menu item is tapped.
 * onCreate inflates the layout and fills the list before the banner is attached. A static field
 * exposes the live instance and is cleared on destroy. Leaving by up, back or done finishes the
 * activity with the app's exit transition.
 */
package com.ixvodor.netspeedindicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixvodor.netspeedindicator.adapters.NotificationThemesAdapter;
import com.ixvodor.netspeedindicator.classes.NotificationThemesData;
import com.ixvodor.netspeedindicator.services.NetworkSpeedHelper;

import java.util.ArrayList;

public class ThemesActivity extends AppCompatActivity {
    /**
     * Static reference to the current instance, set in SetView and cleared in onDestroy only while
     * it still points at this instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity notification_themes_activity;
    public RecyclerView rv_themes;
    public Animation push_animation;

    public NotificationThemesAdapter themes_adapter;
    public ArrayList<NotificationThemesData> array_themes = new ArrayList<>();

    public NotificationThemesData theme_data;
    public int[] themes_array;

    public LinearLayout adContainerView;
    public AdView adViewone;

    /**
     * Creates the AdView, attaches it to the adsmultyViews container, then sizes it and requests
     * an ad; the failure callback is empty, so a failed load leaves the container without an ad.
     */
    public void BannerAds() {
        adContainerView = findViewById(R.id.adsmultyViews);
        adViewone = new AdView(getApplicationContext());
        adViewone.setAdUnitId(getString(R.string.AdMob_Banner));
        adContainerView.addView(adViewone);
        BannerLoad();
        adViewone.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            }
        });
    }
    public final void BannerLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = BannerGetSize();
        // The size must be set on the AdView before loadAd is called.
        adViewone.setAdSize(adSize);
        // Start loading the ad in the background.
        adViewone.loadAd(adRequest);
    }
    public final AdSize BannerGetSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts the screen width from pixels to density-independent pixels, truncating: 1080 px
        // at density 2.75 gives 392.7, cast to 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);

        // SetView must run first because BannerAds looks up adsmultyViews in the inflated
        // layout.
        SetView();

        BannerAds();

    }

    public final void SetView() {
        setContentView(R.layout.activity_themes);

        notification_themes_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        setUpActionBar();

        // The recycler is looked up after setContentView, and FillThemesData runs last because it
        // sets the adapter on rv_themes.
        rv_themes = findViewById(R.id.themes_recycler_view);
        rv_themes.setHasFixedSize(true);
        rv_themes.setLayoutManager(new LinearLayoutManager(this));
        rv_themes.setItemAnimator(new DefaultItemAnimator());
        FillThemesData();
    }

    public final void FillThemesData() {
        themes_array = getResources().getIntArray(R.array.theme_colors);

        // Clearing first keeps a repeated call from appending a second copy of every theme.
        array_themes.clear();
        for (int i = 0; i < themes_array.length; i++) {
            // Names are 1-based: the color at index 0 becomes "Theme 1".
            String theme_name = "Theme " + (i + 1);
            int theme_color = themes_array[i];

            theme_data = new NotificationThemesData();
            theme_data.theme_name = theme_name.trim();
            theme_data.theme_color = theme_color;

            array_themes.add(theme_data);
        }

        // With an empty color array no adapter is set, so the list stays blank.
        if (array_themes.size() > 0) {
            themes_adapter = new NotificationThemesAdapter(this, array_themes);
            rv_themes.setAdapter(themes_adapter);
        }
    }

    public final void setUpActionBar() {
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_theme));

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar toolbarActionBar = getSupportActionBar();
        toolbarActionBar.setDisplayShowTitleEnabled(false);
        toolbarActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.themes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled cases still fall through to the superclass call, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.theme_menu_done:
                RefreshNotification();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the indicator service and clears its flag, then starts it again and sets the flag back
     * to true, so the service restarts with the current settings; onBackPressed then closes this
     * screen.
     */
    public final void RefreshNotification() {
        StopNotifyIndicatorService();
        StoredPreferencesValue.setNotifyIndicatorOnOff(false, this);
        StartNotifyIndicatorService();
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, this);
        onBackPressed();
    }

    public final void StartNotifyIndicatorService() {
        // A new helper is created for each start or stop call; no helper instance is kept between
        // them.
        NetworkSpeedHelper networkSpeedHelper = new NetworkSpeedHelper();
        networkSpeedHelper.StartIndicatorService(this);
    }

    public final void StopNotifyIndicatorService() {
        NetworkSpeedHelper networkSpeedHelper = new NetworkSpeedHelper();
        networkSpeedHelper.StopIndicatorService(this);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then BackScreen finishes and applies the app's exit
        // transition.
        super.onBackPressed();

        BackScreen();
    }

    public void BackScreen() {

        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps a newer instance's reference from being cleared when an older instance
        // is destroyed later.
        if (notification_themes_activity == this) {
            notification_themes_activity = null;
        }
    }

}
