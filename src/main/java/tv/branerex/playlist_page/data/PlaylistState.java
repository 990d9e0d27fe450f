/*
 * Holds the in-memory playlist: all channels, the groups shown to the user, the favourite ids kept
 * in user preferences, the current group, and the selected and playing channel ids. Each mutator
 * changes the state and then tells every registered StateListener what changed. The selection,
 * group and playing setters do nothing and send nothing when the value is unchanged.
 * visibleChannels is the current group's filtered list. It is recomputed by update and setGroup,
 * and by setFavorite while the favourites group is shown. Next and previous navigation wrap around
 * the visible list.
 */
package tv.branerex.playlist_page.data;

import java.util.ArrayList;
import java.util.List;

import tv.branerex.BranerexApp;
import tv.branerex.UserPreferences;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.ChannelGroup;

public class PlaylistState {
    private ArrayList<Channel> allChannels = new ArrayList<>();
    /**
     * Public and read directly by callers; when the group is ALL it is the same list object as
     * allChannels.
     */
    public List<Channel> visibleChannels = new ArrayList<>();
    private ArrayList<ChannelGroup> groups = new ArrayList<>();
    private ArrayList<Integer> favoriteIds = new ArrayList<>();
    private ChannelGroup favoritesGroup;
    private ChannelGroup allGroup;

    private int currentGroupId = ChannelGroup.ALL;
    private long lastUpdate = 0;
    /**
     * -1 means nothing has been selected yet; PlaylistUpdater relies on that to detect its first
     * load.
     */
    private int selectedChannelId = -1;
    private int playingChannelId = -1;
    private ArrayList<StateListener> listeners = new ArrayList<>();
    private UserPreferences settings = BranerexApp.instance.getUserPreferences();

    public PlaylistState() {
        // Favourites are restored from preferences before any channels arrive, and update marks
        // them on the channels.
        favoriteIds.addAll(settings.getFavoriteIds());

        allGroup = new ChannelGroup();
        allGroup.setName("Все каналы");
        allGroup.setIcon("icon:all");
        allGroup.setId(ChannelGroup.ALL);

        favoritesGroup = new ChannelGroup();
        favoritesGroup.setName("Избранные");
        favoritesGroup.setIcon("icon:favorite");
        favoritesGroup.setId(ChannelGroup.FAVORITE);
    }

    private void rebuildGroups(ArrayList<ChannelGroup> fromServer) {
        groups.clear();
        // The All group always comes first and Favorites last, around the server's groups in their
        // own order.
        groups.add(allGroup);
        groups.addAll(fromServer);
        groups.add(favoritesGroup);
    }

    public void addListener(StateListener stateListener) {
        listeners.add(stateListener);
    }

    List<Channel> getVisibleChannels() {
        return filterChannels(currentGroupId);
    }

    public List<Channel> filterChannels(int groupId) {
        ArrayList<Channel> result = new ArrayList();
        // Returns allChannels itself, not a copy.
        if (groupId == ChannelGroup.ALL)
            return allChannels;

        if (groupId == ChannelGroup.FAVORITE) {
            // Favourites keep the order of favoriteIds, and ids with no matching channel are
            // skipped.
            for (Integer cid : favoriteIds) {
                for (Channel channel : allChannels) {
                    if (channel.getId() == cid) {
                        result.add(channel);
                        break;
                    }
                }
            }
            // A blank Channel is appended after the favourites.
            result.add(new Channel());
            return result;
        }

        for (Channel channel : allChannels) {
            if (channel.containsGroup(groupId))
                result.add(channel);
        }
        return result;
    }

    public Channel findSelectedChannel() {
        for (Channel channel : allChannels) {
            if (selectedChannelId == channel.getId())
                return channel;
        }
        return null;
    }

    public int getSelectedChannelId() {
        return selectedChannelId;
    }

    public int getCurrentGroupId() {
        return currentGroupId;
    }

    public Channel findPlayingChannel() {
        for (Channel channel : allChannels) {
            if (playingChannelId == channel.getId())
                return channel;
        }
        return null;
    }

    public ArrayList<ChannelGroup> getGroups() {
        return groups;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public Channel nextChannel(final int currentId, boolean onlyVisible) {
        final List<Channel> source = onlyVisible ? visibleChannels : allChannels;

        for (int i = 0; i < source.size(); ++i) {
            if (source.get(i).getId() == currentId){
                // Wraps around: in a list of 5, the channel at index 4 is followed by index 0. An
                // id not in the list gives null.
                if (i == source.size()-1)
                    return source.get(0);

                return source.get(i+1);
            }
        }

        return null;
    }

    public Channel previousChannel(final int currentId, boolean onlyVisible) {
        final List<Channel> source = onlyVisible ? visibleChannels : allChannels;

        for (int i = 0; i < source.size(); ++i) {
            if (source.get(i).getId() == currentId){
                if (i == 0)
                    return source.get(source.size()-1);

                return source.get(i-1);
            }
        }

        return null;
    }

    public void removeListener(StateListener stateListener) {
        listeners.remove(stateListener);
    }

    public void selectChannel(int channelId) {
        if (selectedChannelId != channelId) {
            selectedChannelId = channelId;

            for (StateListener l : listeners)
                l.onSelectionChanged(channelId);
        }
    }

    public boolean selectByNumber(int channelNumber) {
        for (Channel c : allChannels) {
            if (c.getNumber() == channelNumber) {
                selectChannel(c.getId());
                // Jumping by number both selects and plays the channel, and only the first channel
                // with that number counts.
                setPlayingChannel(c.getId());
                return true;
            }
        }

        return false;
    }

    public void setGroup(int groupId) {
        if (currentGroupId != groupId) {
            currentGroupId = groupId;
            // The group is saved to preferences before listeners hear of the change.
            settings.setGroupId(groupId);
            visibleChannels = getVisibleChannels();

            for (StateListener l : listeners)
                l.onGroupChanged();
        }
    }

    public void selectNext() {
        Channel channel = nextChannel(selectedChannelId, true);
        if (channel != null) {
            // A channel with id 9999 is stepped over by taking the one after it.
            if (channel.getId() == 9999)
                channel = nextChannel(9999, true);
            selectChannel(channel.getId());
        } else if (allChannels.size() > 0) {
            selectChannel(allChannels.get(0).getId());
        }
    }

    public void selectPrevious() {
        Channel channel = previousChannel(selectedChannelId, true);
        if (channel != null) {
            if (channel.getId() == 9999)
                channel = previousChannel(9999, true);
            selectChannel(channel.getId());
        } else if (allChannels.size() > 0) {
            selectChannel(allChannels.get(0).getId());
        }
    }

    public void update(ArrayList<Channel> channels, ArrayList<ChannelGroup> groups) {
        // Keeps the caller's list itself; no copy is made.
        allChannels = channels;
        rebuildGroups(groups);
        lastUpdate = System.currentTimeMillis();
        for (Integer id : favoriteIds) {
            for (Channel c : allChannels) {
                if (c.getId() == id) {
                    c.setFavorite(true);
                    break;
                }
            }
        }

        visibleChannels = getVisibleChannels();

        // Each listener gets onChannelsChanged before onListUpdated.
        for (StateListener l : listeners) {
            l.onChannelsChanged();
            l.onListUpdated();
        }
    }

    public void setPlayingChannel(int channelId) {
        if (playingChannelId != channelId) {
            playingChannelId = channelId;

            for (StateListener l : listeners) {
                l.onPlayingChanged();
            }
        }
    }

    public void setFavorite(int channelId, boolean favorite) {
        for (Channel c : allChannels) {
            if (c.getId() == channelId) {
                c.setFavorite(favorite);
                break;
            }
        }

        if (favorite)
            favoriteIds.add(channelId);
        else
            favoriteIds.remove((Integer) channelId);

        settings.setFavoriteIds(favoriteIds);

        // The All and server groups do not depend on favourites, so only the favourites view is
        // filtered again.
        if (currentGroupId == ChannelGroup.FAVORITE) {
            visibleChannels = getVisibleChannels();
        }

        for (StateListener l : listeners) {
            l.onChannelsChanged();
        }
    }

    public void updateEpg(long currentTimeMillis) {
        for (Channel c : allChannels) {
            // Each channel drops its expired programmes for the given time, and then the listeners
            // are told once.
            c.dropExpiredPrograms(currentTimeMillis);
        }

        for (StateListener l : listeners)
            l.onEpgUpdated();
    }

    public static interface StateListener {
        void onSelectionChanged(int channelId);
        void onGroupChanged();
        void onPlayingChanged();
        void onListUpdated();
        void onChannelsChanged();
        void onEpgUpdated();
    }
}
