/*
 * Keeps observable text fields for one channel (title, subtitle, first programme, the rest of the
 * schedule and their joined body) in step with the PlaylistState store. onStarted registers as a
 * state listener and fills the fields from the selected channel. Selection changes use the
 * selected channel, while playing, EPG and channel-list changes prefer the playing channel and
 * fall back to the selected one. Every refresh ends by calling the optional OnUpdateListener, and
 * onStopped unregisters again.
 */
package tv.branerex.info;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import java.util.List;

import tv.branerex.BaseViewModel;
import tv.branerex.BranerexApp;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.Program;

public class InfoViewModel extends BaseViewModel implements PlaylistState.StateListener {
    public final ObservableBoolean loading = new ObservableBoolean(true);
    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableField<String> firstItem = new ObservableField<>("");
    public final ObservableField<String> itemList = new ObservableField<>("");
    public final ObservableBoolean visible = new ObservableBoolean(true);
    public final ObservableField<String> body = new ObservableField<>("");

    private PlaylistState playlistManager;
    private OnUpdateListener listener;

    public InfoViewModel() {
        // Requires BranerexApp.instance to exist when the view model is created.
        playlistManager = BranerexApp.instance.getPlaylistStore();
    }

    private void updateFromPlaylist(Channel channel) {
        // A null channel leaves every field as it was and does not notify the listener.
        if(channel == null)
            return;

        // For example, number 5 and name News give the title "5. News".
        title.set(channel.getNumber() + ". " + channel.getName());
        subtitle.set(channel.getLogoUrl());

        List<Program> list = channel.getPrograms();

        if(list.size() > 0) {
            firstItem.set(list.get(0).getTitle());

            String line = "";

            // Starts at 1 because entry 0 is already firstItem. Programmes A, B and C give
            // firstItem "A" and one line each for B and C, indented two spaces, with time label,
            // title and a trailing newline.
            for (int i = 1; i < list.size(); i++) {
                line += "  " + list.get(i).getTimeLabel() + " " +
                        list.get(i).getTitle() + "\n";
            }

            itemList.set(line);
        }
        else {
            // An empty programme list clears both fields so the previous channel's schedule is not
            // left behind.
            firstItem.set("");
            itemList.set("");
        }
        // With an empty list the body is a lone newline.
        body.set(firstItem.get() + "\n" + itemList.get());

        if(listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void onSelectionChanged(int selected) {
        updateFromPlaylist(playlistManager.findSelectedChannel());
    }

    @Override
    public void onPlayingChanged() {
        Channel channel = playlistManager.findPlayingChannel();
        updateFromPlaylist(channel == null ? playlistManager.findSelectedChannel() : channel);
    }

    @Override
    public void onEpgUpdated() {
        Channel channel = playlistManager.findPlayingChannel();
        updateFromPlaylist(channel == null ? playlistManager.findSelectedChannel() : channel);
    }

    @Override
    public void onChannelsChanged() {
        Channel channel = playlistManager.findPlayingChannel();
        updateFromPlaylist(channel == null ? playlistManager.findSelectedChannel() : channel);
    }

    @Override
    public void onListUpdated() {
    }

    @Override
    public void onGroupChanged() {
    }

    @Override
    public void onStarted() {
        playlistManager.addListener(this);
        updateFromPlaylist(playlistManager.findSelectedChannel());
    }

    @Override
    public void onStopped() {
        playlistManager.removeListener(this);
    }

    public interface OnUpdateListener {
        void onChanged();
    }

    public void setListener(OnUpdateListener l) {
        listener = l;
    }
}
