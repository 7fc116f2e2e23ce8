/*
 * Bottom sheet dialog fragment that builds its content once and keeps it in contentView for reuse:
 * a song's title, play and edit actions, and an optional banner ad. onCreateDialog inflates and
 * wires the view only while contentView is null, sets it into the dialog and takes the sheet
 * behavior from its new parent. onStart then expands the sheet, and onDestroy detaches the view
 * again.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.adds.FacebookBannerAds;
import com.facebook.adds.MoPubAdsHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.phonebells.ringtone.ringtonemaker.R;
import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.bean.SongInfo;

public abstract class BaseSheetFragment extends BottomSheetDialogFragment {
    public Context context;
    public View contentView;
    public BottomSheetBehavior behavior;
    public Dialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // Detaching lets a later onCreateDialog, which reuses the kept contentView, place it in a
        // new dialog, since a view can have only one parent; the catch covers a null view or
        // parent.
        try {
            super.onDestroy();
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Inflation and wiring run only while no view is kept, so each later dialog reuses the
        // same view and listeners.
        if (contentView == null) {
            // the ringtone sheet is the only kind of sheet built here
            RingtoneSheetFragment fragment = (RingtoneSheetFragment) this;
            contentView = View.inflate(context, R.layout.ringtone_sheet_dialog, null);
            // getArguments must be non-null and hold a "song" parcelable; a missing one makes the
            // title line below throw.
            fragment.song = (SongInfo) fragment.getArguments().getParcelable("song");
            fragment.contentView.findViewById(R.id.play_view_viewgroup).setOnClickListener(new PlayClickListener(fragment));
            fragment.contentView.findViewById(R.id.edit_view_viewgroup).setOnClickListener(new EditClickListener(fragment));
            ((TextView) fragment.contentView.findViewById(R.id.title_tv)).setText(fragment.song.title);
            try {
                FrameLayout adContainer = (FrameLayout) fragment.contentView.findViewById(R.id.bottom_ad_container);
                // The Facebook banner is tried first, and the MoPub one only when that yields no
                // view. With neither, the container is hidden, and any failure leaves the sheet
                // shown without an ad.
                View adView = FacebookBannerAds.getBannerView(fragment.getActivity());
                if (adView == null) {
                    adView = MoPubAdsHelper.getBannerAdView();
                }
                if (adView != null) {
                    View bottomAdView = LayoutInflater.from(App.context).inflate(R.layout.faceb_ad_temple, null);
                    ((FrameLayout) bottomAdView.findViewById(R.id.ad_frame)).addView(adView);
                    adContainer.removeAllViews();
                    adContainer.addView(bottomAdView);
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        dialog.setContentView(contentView);
        // Must follow setContentView, which gives contentView the sheet container as parent that
        // BottomSheetBehavior.from needs.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setSkipCollapsed(true);
        ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Height is known only after layout, so the peek height is set on a posted run once the
        // view is measured.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(contentView.getHeight());
            }
        });
        return dialog;
    }


    @Override
    public void onStart() {
        try {
            super.onStart();
            // behavior exists here because onCreateDialog runs before onStart; with skipCollapsed
            // set, the sheet opens fully expanded.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
