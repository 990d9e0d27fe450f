/*
 * List-row view model for one channel. It copies name, logo URL, number and id out of a Channel,
 * and exposes the current programme title, selection and favourite flag as LiveData for binding. A
 * row is either CHANNEL or ADD_FAVORITE, and PlaylistViewModel builds ADD_FAVORITE rows with only
 * a type and id.
 */
package tv.branerex.playlist_page.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.MutableLiveData;

import tv.branerex.playlist_page.model.Channel;

public class ChannelItem extends BaseObservable {

    public static final int CHANNEL     = 1;
    public static final int ADD_FAVORITE = 2;

    public String name = "";
    public String logo = "";
    public int number  =  0;
    private int type   =  CHANNEL;
    private int id     =  0;

    public final MutableLiveData<String> programTitle = new MutableLiveData<>("");
    public final MutableLiveData<Boolean> selected   = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> favorite   = new MutableLiveData<>(false);


    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void bindChannel(Channel channel) {
        this.name = channel.getName();
        // Index 0 gives the head programme's title without a time label.
        programTitle.setValue(channel.getProgramTitle(0));
        this.logo = channel.getLogoUrl();
        this.favorite.setValue(channel.isFavorite());
        this.number = channel.getNumber();
        this.id = channel.getId();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ChannelItem() {

    }

    /**
     * A null channel leaves every default in place: empty strings, number and id 0, and type
     * CHANNEL.
     */
    public ChannelItem(Channel channel) {
        if (channel != null) bindChannel(channel);
    }
}
