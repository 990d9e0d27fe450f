/*
 * Keeps the group rows of the groups popup in step with the playlist store and marks the row whose
 * id equals the store's current group. subscribe registers this object as a store listener and
 * fills the rows at once. After that, list updates rebuild every row and group changes move the
 * selection. A click asks the store to switch groups and then tells the optional listener.
 * unsubscribe detaches it from the store.
 */
package tv.branerex.groupmenu;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.lifecycle.ViewModel;

import java.util.List;

import me.tatarka.bindingcollectionadapter2.ItemBinding;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.ChannelGroup;

public class GroupsViewModel extends ViewModel implements PlaylistState.StateListener {
    /**
     * Only this row has its selected flag set to true; selectGroup clears the previous row before
     * marking a new one.
     */
    private GroupItem selectedGroup;

    private PlaylistState playlistManager;

    public final ObservableList<GroupItem> groups = new ObservableArrayList<>();
    // 6 and 11 are binding variable ids
    public final ItemBinding<GroupItem> itemBinding = ItemBinding.of(6, R.layout.popup_groups_menu_item);

    public final ObservableField<String> selectedTitle = new ObservableField<>("");

    private GroupSelectedListener listener;

    public interface GroupSelectedListener {
        void onGroupSelected(int groupId);
    }

    public GroupsViewModel() {
        // Hands this view model to every row layout as an extra binding variable next to the row
        // item.
        itemBinding.bindExtra(11, this);
        playlistManager = BranerexApp.instance.getPlaylistStore();
    }

    private void selectGroup(GroupItem item) {
        if (selectedGroup != null)
            selectedGroup.selected.set(false);

        selectedGroup = item;
        selectedGroup.selected.set(true);

        // The header shows the row's subtitle, which the GroupItem constructor filled from the
        // group's icon value and not from its name.
        selectedTitle.set(selectedGroup.subtitle.get());
    }

    @Override
    public void onGroupChanged() {
        for (GroupItem g : groups) {
            // Linear scan that stops at the first row with a matching id; when no row matches, the
            // selection stays as it was.
            if (g.getGroupId() == playlistManager.getCurrentGroupId()) {
                selectGroup(g);
                break;
            }
        }
    }

    @Override
    public void onListUpdated() {
        setGroups(playlistManager.getGroups());
    }

    @Override
    public void onChannelsChanged() {

    }

    @Override
    public void onEpgUpdated() {

    }

    @Override
    public void onPlayingChanged() {

    }

    @Override
    public void onSelectionChanged(int index) {

    }

    public void setGroups(List<ChannelGroup> items) {
        groups.clear();
        for (ChannelGroup g : items) {
            GroupItem item = new GroupItem(g);
            // The match is selected before the row is added, so selectedTitle is already set while
            // the list is still being filled.
            if (g.getId() == playlistManager.getCurrentGroupId()) {
                selectGroup(item);
            }
            groups.add(item);
        }
    }

    public void onGroupClicked(GroupItem item) {
        // Clicking the row that is already selected does nothing.
        if (selectedGroup != null && selectedGroup.getGroupId() == item.getGroupId())
            return;

        // This method does not mark the clicked row itself; only onGroupChanged and setGroups move
        // the selection.
        playlistManager.setGroup(item.getGroupId());

        if (listener != null)
            listener.onGroupSelected(selectedGroup.getGroupId());
    }

    public void subscribe() {
        playlistManager.addListener(this);
        // Fills the rows right away, so the popup has content before any store callback arrives.
        setGroups(playlistManager.getGroups());
    }

    public void unsubscribe() {
        playlistManager.removeListener(this);
    }

    public void setListener(GroupSelectedListener listener) {
        this.listener = listener;
    }
}
