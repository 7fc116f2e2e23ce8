/*
 * Shared song-list screen. onViewCreated registers for SongUpdateEvent, wires pull-to-refresh,
 * builds a SongAdapter inside a HeaderWrapperAdapter and starts the first load. Subclasses supply
 * loadSongs and getSourceType. A tap opens a RingtoneSheetFragment for the song. A long press
 * confirms, then deletes the file on the TaskRunner executor, rescans media or removes the table
 * row depending on the source type, and posts SongUpdateEvent so every registered list reloads.
 * Registration in onViewCreated is paired with unregistration in onDestroyView.
 */
package app.songlist;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.phonebells.ringtone.ringtonemaker.R;
import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.bean.SongInfo;

import app.db.AudioCutterTable;
import app.event.SongUpdateEvent;
import app.ui.SongAdapter;
import app.ui.adapter.BaseRecyclerAdapter;
import app.ui2.HeaderWrapperAdapter;
import app.ui2.RingtoneSheetFragment;
import app.util.AppUtils;

import async.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSongsFragment extends Fragment {
    /**
     * Cached at attach; subclasses pass it when fetching banner views.
     */
    public Activity activity;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Handed by reference to SongAdapter, so loads must clear and refill it rather than replace
     * it.
     */
    public List<SongInfo> songs = new ArrayList<>();
    public HeaderWrapperAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    /**
     * Stops receiving song update events.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so the view and its subscription share one
        // lifetime.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets events posted from the background delete runnable reload the list on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(SongUpdateEvent e) {
        this.loadSongs();
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.music_list_fragment, null);
    }

    @Override 
    public void onViewCreated(View rootView, Bundle bundle) {
        // Registered here rather than in onCreate so it pairs with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        this.refreshLayout.setColorSchemeColors(ContextCompat.getColor(App.context, R.color.colorAccent));
        // A pull calls loadSongs; the subclass's onPostExecute turns the spinner off.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSongs();
            }
        });

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(App.context, LinearLayoutManager.VERTICAL, false));
        SongAdapter songAdapter = new SongAdapter(getActivity(), R.layout.song_list_item, this.songs);
        songAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle args = new Bundle();
                // The tapped song is passed to the sheet as a Parcelable under the key "song".
                args.putParcelable("song", songs.get(position));
                RingtoneSheetFragment sheet = new RingtoneSheetFragment();
                sheet.setArguments(args);
                sheet.show(getChildFragmentManager(), "song");
            }
        };
        songAdapter.onItemLongClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final RecyclerView.ViewHolder holder,
                             final int position) {
                // Any failure while building the dialog is only logged; the long press is still
                // consumed.
                try {
                    // Read on the UI thread at the press, so a reload before the delete can't shift it.
                    final SongInfo songInfo = songs.get(position);
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(R.string.delete);
                    builder.content(R.string.delete_text_music);
                    builder.positiveText(R.string.alert_ok_button);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            Runnable deleteRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs off the UI thread.
                                        File localFile = new File(songInfo.path);
                                        // A file still there after the delete is reported, and
                                        // the list is left as it is.
                                        if (!localFile.delete() && localFile.exists()) {
                                            AppUtils.showToast(App.context.getString(R.string.delete_error));
                                            return;
                                        }
                                        // Source 1 (device files): the path is rescanned so the
                                        // media store drops the file. The toast and reload wait
                                        // until the scan completes.
                                        if (getSourceType() == 1) {
                                            MediaScannerConnection.scanFile(App.context, new String[]{localFile.getAbsolutePath()}, new String[]{"audio/*"}, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    AppUtils.showToast(App.context.getString(R.string.delete_success));
                                                    EventBus.getDefault().post(new SongUpdateEvent());
                                                }

                                                @Override
                                                public void onMediaScannerConnected() {
                                                }
                                            });
                                        } else {
                                            // Otherwise the table row with the same file_path is
                                            // removed. A failure here is only logged, and success
                                            // is still reported.
                                            try {
                                                App.context.getContentResolver().delete(AudioCutterTable.CONTENT_URI, "file_path= ?", new String[]{songInfo.path});
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            AppUtils.showToast(App.context.getString(R.string.delete_success));
                                            EventBus.getDefault().post(new SongUpdateEvent());
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }


                                }
                            };

                            // The delete runs on the shared executor, away from the dialog
                            // callback's thread.
                            TaskRunner.getInstance().logger.log("execute Runnable" + deleteRunnable.toString());
                            TaskRunner.getInstance().executor.execute(deleteRunnable);
                        }
                    });
                    builder.negativeText(R.string.cancel);
                    builder.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        };
        this.adapter = new HeaderWrapperAdapter(songAdapter);
        this.recyclerView.setAdapter(this.adapter);
        // Items fall into place when the list is laid out
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_down);
        this.recyclerView.setLayoutAnimation(controller);

        // The spinner shows before the first load; loadSongs is responsible for stopping it.
        refreshLayout.setRefreshing(true);
        loadSongs();
    }

    /**
     * Must stop the spinner and refill songs in place; it is also called from refresh and update
     * events.
     */
    public abstract void loadSongs();

    /**
     * 1 means device audio files; any other value means the app's audio table, which decides the
     * delete path.
     */
    public abstract int getSourceType();
}
