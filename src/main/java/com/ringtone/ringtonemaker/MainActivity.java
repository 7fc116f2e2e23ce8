/*
 * Builds the tab pager, points the application's ad slot at this layout's container and asks
 * Vungle to load into it through an AdHandler, then checks storage permission. A granted request
 * posts SongUpdateEvent on the EventBus; the menu offers sharing, and back first offers the rating
 * screen.
 */
package com.ringtone.ringtonemaker;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.adds.VungleAdLoader;
import com.facebook.adds.VungleLoadListener;
import com.google.android.material.tabs.TabLayout;
import com.mopub.rateus.RateusActivity;
import com.phonebells.ringtone.ringtonemaker.R;
import com.vungle.warren.Vungle;

import app.event.SongUpdateEvent;
import app.ui.TabAdapter;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The start: the phone's songs and the tones made here, in two tabs, with the ad slot below.
 */
public class MainActivity extends AppCompatActivity {

    public static final int REQUEST_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Only the visible tab's fragment reaches resumed; the other is held at started.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        App app = (App) getApplication();
        // Set before loadAd, so the handler has this container to hide if loading fails.
        app.adContainer = findViewById(R.id.ad_container);
        // app.new binds the handler to this App instance, whose adContainer it reads.
        Vungle.loadAd(VungleAdLoader.placementId, new VungleLoadListener(app.new AdHandler()));

        AppUtils.checkStoragePermission(this, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The lists read the storage again once it may be read.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new SongUpdateEvent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            AppUtils.shareApp();
            // True marks the share item handled, so the superclass does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The rating screen decides itself whether it shows; when it does not, back leaves.
        if (!RateusActivity.launch(this)) {
            super.onBackPressed();
        }
    }
}
