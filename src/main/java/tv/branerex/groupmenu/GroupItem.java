/*
 * Wraps one channel group as a bindable popup row. The constructor copies the group's id, its name
 * into title and its icon value into subtitle, and GroupsViewModel toggles the selected flag when
 * the current group changes.
 */
package tv.branerex.groupmenu;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import tv.branerex.playlist_page.model.ChannelGroup;

public class GroupItem {
    int groupId = -1;

    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableBoolean selected = new ObservableBoolean(false);

    public GroupItem() {
    }

    public int getGroupId() {
        return groupId;
    }

    public GroupItem(ChannelGroup group) {
        this.groupId = group.getId();
        this.title.set(group.getName());
        this.subtitle.set(group.getIcon());
    }
}
