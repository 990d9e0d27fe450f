/*
 * Wraps the "UserInfo" shared preferences with typed getters and setters for playback, channel,
 * group, favorite and identity settings. Every setter writes with apply(), so later getters see
 * the new value at once while the disk write runs in the background. Favorite ids are stored as an
 * ArrayList's toString() and parsed back by hand. The user id is generated on first read.
 */
package tv.branerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

public class UserPreferences {
    /**
     * Values stored under "PlayingTypeAfterHideApp"; stopping playback is the default.
     */
    public static final int AFTER_HIDE_APP_STOP_PLAY = 0;
    public static final int AFTER_HIDE_APP_PICTURE_IN_PICTURE = 1;
    public static final int AFTER_HIDE_APP_PLAY_AUDIO = 2;

    private SharedPreferences preferences;



    public UserPreferences(Context context) {
        this.preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }



    public int getVideoSize(){ return preferences.getInt("video_size",0);}
    public int getBitrate(){ return preferences.getInt("bitrate",9999);}
    public int getCurrentChannelId() {
        return preferences.getInt("currentChannelId", -1);
    }
    public int getGroupId() {
        return preferences.getInt("group_id", 0);
    }
    /**
     * Parses the format written by setFavoriteIds. "[3, 17, 42]" loses its brackets and spaces,
     * becomes "3,17,42", and is then split on commas. A saved empty list "[]" splits into one
     * empty item, which fails to parse and is logged and skipped, so the result is empty.
     * Duplicate ids are kept.
     */
    public ArrayList<Integer> getFavoriteIds() {
        ArrayList<Integer> list = new ArrayList<>();
        if (preferences.contains("favorite_id_list")) {
            String source = preferences.getString("favorite_id_list","");
            source = source.replace("[", "");
            source = source.replace("]", "");
            source = source.replace(" ","");

            String[] items = source.split(",");
            for (int i = 0; i < items.length; i++) {
                try {
                    int value = Integer.parseInt(items[i]);
                    list.add(value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }
    /**
     * The default type is 3 on API 24 and 25 (N and N_MR1) and 1 elsewhere; a saved value takes
     * precedence.
     */
    public int getPlayerType() {
        int defaultPlayerType = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            defaultPlayerType = 3;
        }
        return preferences.getInt("branerex_player_type_2", defaultPlayerType);
    }



    public int getPlayingTypeAfterHideApp() {
        return preferences.getInt("PlayingTypeAfterHideApp", AFTER_HIDE_APP_STOP_PLAY);
    }
    /**
     * The first call generates a random id and saves it, so later calls return the same id.
     */
    public String getUserId() {
        String id = preferences.getString("userId", "");
        if (id.isEmpty()) {
            id = DeviceInfo.generateRandomId();
            setUserId(id);
        }
        return id;
    }
    /**
     * The key is the literal "isSouwHiDialog" followed by the group id, so each group keeps its
     * own flag.
     */
    public boolean isHiDialogShown(int groupId) {
        return preferences.getBoolean("isSouwHiDialog" + groupId, false);
    }



    public void setFavoriteIds(ArrayList<Integer> ids) {
        // Relies on ArrayList.toString producing "[a, b]", the form getFavoriteIds strips apart.
        preferences.edit().putString("favorite_id_list", ids.toString()).apply();
    }
    public void setHiDialogShown(int groupId) {
        preferences.edit().putBoolean("isSouwHiDialog" + groupId, true).apply();
    }
    public void setVideoSize(int videoSize) {
         preferences.edit().putInt("video_size", videoSize).apply();
    }

    public void setBitrate(int bitrate){ preferences.edit().putInt("bitrate",bitrate).apply();}
    public void setCurrentChannelId(int channelId) {
        preferences.edit().putInt("currentChannelId", channelId).apply();
    }
    public void setGroupId(int groupId) {
        preferences.edit().putInt("group_id", groupId).apply();
    }
    public void setPlayerType(int type) {
        preferences.edit().putInt("branerex_player_type_2", type).apply();
    }
    public void setPlayingTypeAfterHideApp(int playingTypeAfterHideApp) {
        preferences.edit().putInt("PlayingTypeAfterHideApp", playingTypeAfterHideApp).apply();
    }
    public void setShift(long shift) {
        preferences.edit().putLong("shift", shift).apply();
    }
    public void setUserId(String userId) {
        preferences.edit().putString("userId", userId).apply();
    }
}
