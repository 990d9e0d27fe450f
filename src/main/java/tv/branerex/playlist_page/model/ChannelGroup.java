/*
 * Observable holder for a channel group's id, name and icon. Callers pass these ids to the
 * playlist state to choose which channels are shown. Fixed ids mark special groups: ALL is 0,
 * FAVORITE is 777, and SETTINGS, ABOUT and LETTHER use negative ids.
 */
package tv.branerex.playlist_page.model;

import androidx.databinding.BaseObservable;

public class ChannelGroup extends BaseObservable {
    public static final int ALL = 0;
    public static final int FAVORITE = 777;
    public static final int SETTINGS = -3;
    public static final int ABOUT    = -1;
    public static final int LETTHER  = -2;


    private int id;
    private String name;
    private String icon;

    public ChannelGroup() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ChannelGroup(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

}
