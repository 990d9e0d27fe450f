/*
 * Backs the channel list screen by mirroring the shared PlaylistState's visible channels as
 * ChannelItem rows. It forwards select, play, favourite, number-entry and group-reset actions back
 * to that state. It listens only between onStarted and onStopped. State callbacks rebuild rows on
 * channel or group changes, refresh programme titles on EPG updates and move the selected flag.
 * User selections also post a ChangeEvent on the bus, and a Callback set by the screen hears about
 * channel changes and favourite-dialog requests.
 */
package tv.branerex.playlist_page.viewmodel;

import com.squareup.otto.Bus;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import me.tatarka.bindingcollectionadapter2.ItemBinding;
import tv.branerex.BaseViewModel;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.UserPreferences;
import tv.branerex.dialog.OnFavoriteItemListener;
import tv.branerex.events.ChangeEvent;
import tv.branerex.network.ApiClient;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.ChannelGroup;

public class PlaylistViewModel extends BaseViewModel implements OnFavoriteItemListener {

    /**
     * Starts as an empty non-null list, so lookups and callbacks can iterate it before the first
     * reload.
     */
    public final MutableLiveData<List<ChannelItem>> items = new MutableLiveData<>(new ArrayList<>());
    public final ItemBinding<ChannelItem> itemBinding = ItemBinding.of(1, R.layout.dialog_favorite_channel_item);

    private UserPreferences settings;

    /**
     * The row last marked selected by onSelectionChanged, which onChannelSelected uses to ignore a
     * tap on the row already chosen.
     */
    private ChannelItem current;
    private Bus bus;

    private Callback listener;
    private PlaylistState channelManager;
    private PlaylistState.StateListener channelListener;

    public PlaylistViewModel() {
        settings = BranerexApp.instance.getUserPreferences();
        bus    = BranerexApp.instance.getEventBus();

        BranerexApp.instance.getInterfaceSize();
        channelManager = BranerexApp.instance.getPlaylistStore();

        itemBinding.bindExtra(11, this);

        ApiClient.createService();

        channelListener = new PlaylistState.StateListener() {
            @Override
            public void onSelectionChanged(int channelId) {
                if (current != null) {
                    current.selected.setValue(false);
                }

                for (ChannelItem channelItem : items.getValue()) {
                    channelItem.selected.setValue(false);
                }

                settings.setCurrentChannelId(channelId);
                current = findItemById(channelId);

                if (current != null) {
                    current.selected.setValue(true);
                }
            }

            @Override
            public void onEpgUpdated() {
                refreshProgramTitles();
            }

            @Override
            public void onPlayingChanged() {

            }

            @Override
            public void onChannelsChanged() {
                reloadItems();
            }

            @Override
            public void onGroupChanged() {
                // A group change rebuilds the rows and also tells the screen callback that the
                // channel changed.
                reloadItems();
                listener.onChannelChanged();
            }

            @Override
            public void onListUpdated() {

            }
        };
    }

    /**
     * Linear search by channel id that returns null when no row has it.
     */
    private ChannelItem findItemById(int id) {
        for (ChannelItem item: items.getValue()) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /**
     * For each visible channel, finds its row by id and updates the head programme title. Rows
     * with no matching channel keep their old title.
     */
    private void refreshProgramTitles() {
        for (Channel channel: channelManager.visibleChannels) {
            for (ChannelItem item: items.getValue()) {
                if (item.getId() == channel.getId()) {
                    item.programTitle.setValue(channel.getProgramTitle(0));
                    break;
                }
            }
        }
    }


    /**
     * Rebuilds all rows in visible-channel order and pre-marks the selected one. The list is
     * replaced with a single setValue, so observers see one update.
     */
    private void reloadItems() {
        List<Channel> channels = channelManager.visibleChannels;
        ArrayList<ChannelItem> buffer = new ArrayList<>();

        int selectedChannelId = BranerexApp.instance.getPlaylistStore().getSelectedChannelId();
        boolean selectedVisible = false;

        for (Channel channel: channels) {
            if (selectedChannelId == channel.getId()) selectedVisible = true;

            // In the favorites group the placeholder channel becomes an "add favorite" entry
            if (channel.getId() == 9999 && channelManager.getCurrentGroupId() == ChannelGroup.FAVORITE) {
                ChannelItem item = new ChannelItem();
                item.setType(ChannelItem.ADD_FAVORITE);
                item.setId(channel.getId());
                buffer.add(item);
            } else {
                ChannelItem item = new ChannelItem(channel);
                item.selected.setValue(channel.getId() == selectedChannelId);
                buffer.add(item);
            }
        }

        items.setValue(buffer);
        // Playback follows the selection only when the selected channel is visible, and otherwise
        // the playing channel is left alone.
        if (selectedVisible) channelManager.setPlayingChannel(selectedChannelId);
    }

    /**
     * A tap on the already selected row does nothing. Any other tap asks the state to select that
     * id and posts a ChangeEvent.
     */
    public void onChannelSelected(ChannelItem item) {
        if (current != null && current.getId() == item.getId()) return;
        channelManager.selectChannel(item.getId());
        bus.post(new ChangeEvent());
    }

    public void onChannelPlayed(ChannelItem item) {
        channelManager.setPlayingChannel(item.getId());
        bus.post(new ChangeEvent());
    }

    /**
     * Returns the selected channel's visible position and makes it the playing channel. Example:
     * with visible A, B, C and C selected, it returns 2 and plays C. With no selection, or a
     * selection outside the visible list, it plays the first visible channel and returns 0. An
     * empty list also returns 0, and nothing is played.
     */
    public int getCurrentIndex() {
        Channel currentChannel = channelManager.findSelectedChannel();

        if (currentChannel == null) {
            if (channelManager.visibleChannels.size() > 0) channelManager.setPlayingChannel(channelManager.visibleChannels.get(0).getId());
            return 0;
        }

        int index = channelManager.visibleChannels.indexOf(currentChannel);

        if (index < 0) {
            if (channelManager.visibleChannels.size() > 0) channelManager.setPlayingChannel(channelManager.visibleChannels.get(0).getId());
            return 0;
        } else {
            channelManager.setPlayingChannel(currentChannel.getId());
            return index;
        }
    }

    /**
     * Builds fresh rows from filterChannels(ALL), independent of the current group and of items,
     * with no selected flag set.
     */
    public List<ChannelItem> buildItems() {
        List<ChannelItem> buffer = new ArrayList<>();
        List<Channel> channels = channelManager.filterChannels(ChannelGroup.ALL);

        for (Channel channel: channels) {
            buffer.add(new ChannelItem(channel));
        }

        return buffer;
    }

    public void selectNext() {
        channelManager.selectNext();
    }

    /**
     * Matches channel numbers, not channel ids. When no loaded item has that number,
     * the group is reset to ALL before selecting. onChannelChanged fires only when the selection
     * changed.
     */
    public boolean selectChannelByNumber(int number) {
        boolean found = false;
        // Only the loaded rows are checked. For example, typing 42 while a group without channel
        // 42 is shown switches to ALL first.
        for (ChannelItem item: items.getValue()) {
            if (item.number == number) found = true;
        }

        if (!found) selectAllGroup();
        boolean changed = channelManager.selectByNumber(number);

        if (changed && listener!=null) listener.onChannelChanged();
        return changed;
    }

    public void selectPrevious() {
        channelManager.selectPrevious();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void selectAllGroup() {
        channelManager.setGroup(ChannelGroup.ALL);
    }

    public void openFavoriteDialog() {
        if (listener != null) listener.onOpenFavoriteDialog();
    }


    @Override
    public void onItemChosen(ChannelItem item) {
        // Flips the row's flag before telling the state, so the row shows the new value at once.
        item.favorite.setValue(!item.favorite.getValue());
        channelManager.setFavorite(item.getId(), item.favorite.getValue());
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // The listener is registered before rebuilding, so later state changes reach the fresh
        // rows. onStopped removes this same instance, which is created once in the constructor.
        channelManager.addListener(channelListener);
        reloadItems();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        channelManager.removeListener(channelListener);
    }

    /**
     * Implemented by the screen. onOpenFavoriteDialog follows openFavoriteDialog, and
     * onChannelChanged follows a group change or a number entry that moved the selection.
     */
    public interface Callback {
        void onOpenFavoriteDialog();
        void onChannelChanged();
    }
}
