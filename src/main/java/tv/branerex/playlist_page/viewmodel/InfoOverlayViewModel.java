/*
 * Drives a channel info overlay. showOverlay makes it visible, fills name, logo and current
 * programme from the selected channel in the shared playlist state, and schedules its own hiding.
 * One Handler and one Runnable carry that timer, so every show cancels the pending hide before
 * posting a new one, and hideOverlay cancels it too. The no-arg Handler binds to the constructing
 * thread's Looper, so construction needs a thread that has one, such as the main thread.
 */
package tv.branerex.playlist_page.viewmodel;

import android.os.Handler;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import java.util.List;

import tv.branerex.BaseViewModel;
import tv.branerex.BranerexApp;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.Program;

public class InfoOverlayViewModel extends BaseViewModel {

    public final ObservableBoolean overlayVisible      = new ObservableBoolean(false);

    public final ObservableField<String> channelName = new ObservableField<>("");
    public final ObservableField<String> channelLogo = new ObservableField<>("");
    public final ObservableField<String> programTitle = new ObservableField<>("");

    private Handler handler       = new Handler();
    private PlaylistState channelManager;

    /**
     * A null selection leaves the previous fields unchanged. The name reads as "number. name", so
     * 5 and News give "5. News". The programme title is the head programme's title, or empty when
     * there is no schedule.
     */
    private void bindChannel(Channel channel) {
        if (channel == null) return;
        channelName.set(channel.getNumber() + ". " + channel.getName());
        channelLogo.set(channel.getLogoUrl());

        List<Program> programs = channel.getPrograms();
        if (programs.size()>0) {
            programTitle.set(programs.get(0).getTitle());
        } else {
            programTitle.set("");
        }
    }

    @Override
    public void onStarted() {
        bindChannel(channelManager.findSelectedChannel());
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            overlayVisible.set(false);
        }
    };

    public InfoOverlayViewModel() {
        channelManager = BranerexApp.instance.getPlaylistStore();
    }

    public void hideOverlay() {
        overlayVisible.set(false);
        handler.removeCallbacks(hideTask);
    }

    // Shows the overlay and hides it again after five seconds.
    public void showOverlay() {
        overlayVisible.set(true);
        bindChannel(channelManager.findSelectedChannel());
        // Removing before posting restarts the countdown, so repeated calls keep the overlay up
        // until five seconds after the last call.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 5000);
    }
}
