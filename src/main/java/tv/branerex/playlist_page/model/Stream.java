/*
 * One playable variant of a channel, holding its URL, bitrate, id, resolution label and type,
 * filled either from JSON or through setters. The type starts as TYPE_NORMAL and changes only
 * through setType.
 */
package tv.branerex.playlist_page.model;

import org.json.JSONObject;

public class Stream {
    public static final int TYPE_MAX = 2;
    public static final int TYPE_NORMAL = 0;
    public static final int BITRATE_MAX = 9999;

    private String url;
    private int bitrate;
    private int id;
    private String label;

    private int type = TYPE_NORMAL;

    public String name;

    public int getBitrate() {
        return bitrate;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Stream() {

    }

    public Stream(JSONObject json) {
        this.id = json.optInt("id", -1);
        this.bitrate = json.optInt("bitrate", 500);
        this.url = json.optString("url", "");

        // The label uses height when present and otherwise the bitrate. For example,
        // {"bitrate":800} with no height gives "800p", and an empty object gives "500p" from the
        // default bitrate.
        int height = json.optInt("height", this.bitrate);
        this.label = height + "p";
    }
}
