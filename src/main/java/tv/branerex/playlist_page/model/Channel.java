/*
 * Holds one TV channel built from a JSON object: its identity, logo path, stream variants,
 * programme schedule and group ids. The JSON constructor fills the stream playlist, sorts it and
 * appends a max entry. setStreams runs the same three steps on a replacement list. Programs keep
 * their list order, so getProgramTitle and dropExpiredPrograms treat index 0 as the current
 * programme, and the trim removes entries from that head as time passes.
 */
package tv.branerex.playlist_page.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel {
    private boolean favorite = false;
    private boolean wide     = true;
    private StreamPlaylist streams = new StreamPlaylist();
    private ArrayList<Program> programs = new ArrayList<>();
    private ArrayList<Integer> groupIds = new ArrayList<>();

    /**
     * The no-arg constructor leaves id and number at 9999, while the JSON constructor falls back
     * to -1 and 0 instead.
     */
    private int id = 9999;
    private String logo;
    private String name = "";
    private int number = 9999;

    public String getLogoUrl() {
        // A non-empty logo is a path appended to a fixed host prefix, and an empty one yields the
        // "icon:play" placeholder.
        return !logo.isEmpty() ? "https://app.streamhost.example" + logo : "icon:play";
    }

    /**
     * Linear scan for the stream whose bitrate is closest to the request, including the appended
     * max entry. Only a strictly smaller difference replaces the pick, so on ties the earlier
     * stream wins. A difference of 10000 or more is never taken, so an empty playlist returns
     * null. Example: bitrates 500, 1500 and 3000 with a request of 1200 give differences of 700,
     * 300 and 1800, so 1500 is returned.
     */
    public Stream getStreamNearBitrate(int bitrate) {
        Stream goodStream  = null;
        int difference = 10000;

        for (Stream stream : streams.getStreams()) {
            if (difference > Math.abs(stream.getBitrate() - bitrate)) {
                difference = Math.abs(stream.getBitrate() - bitrate);
                goodStream = stream;
            }
        }

        return goodStream;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public StreamPlaylist getStreams() {
        return streams;
    }

    /**
     * Every index after the first gets its HH:mm start label prepended, index 0 gives the bare
     * title, and an out-of-range index gives an empty string.
     */
    public String getProgramTitle(int i) {
        if (i>=0 && i<programs.size()) {
            Program program = programs.get(i);
            return i>0 ? program.getTimeLabel() + " " + program.getTitle() : program.getTitle();
        }

        return "";
    }

    /**
     * A null list counts as belonging to no group.
     */
    public boolean containsGroup(int currentGroupId) {
        if (groupIds == null) return false;

        for (Integer groupId : groupIds) {
            if (groupId == currentGroupId) return true;
        }

        return false;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isWide() {
        return wide;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Sorting and appending the max entry keeps this playlist in the same shape the JSON
     * constructor builds.
     */
    public void setStreams(List<Stream> streams) {
        this.streams.setStreams(streams);
        this.streams.sortStreams();
        this.streams.addMaxEntry();
    }

    // Removes programs from the head of the list once their end time has passed.
    public void dropExpiredPrograms(long timeStamp) {
        if (programs.isEmpty()) return;

        // Elapsed seconds are current epoch seconds minus timeStamp minus the head start. Dividing
        // by the head duration gives progress. Example: now 1000, timeStamp 0, start 900, end 960
        // gives 100 / 60 ≈ 1.67, so the head is dropped.
        float currentTime = (float)(System.currentTimeMillis()/1000L - timeStamp - programs.get(0).getStart());
        long duration = (programs.get(0).getEnd() - programs.get(0).getStart());
        double percent = currentTime / duration;

        // A head programme that has not started stops the trim. One past its end is removed, and
        // the recursion repeats on the new head until a programme is still running or the list is
        // empty.
        if (percent < 0) return;
        if (percent > 1) {
            programs.remove(0);
            dropExpiredPrograms(timeStamp);
        }
    }

    public Channel() {
    }

    public Channel(JSONObject json, boolean isFavorite) {
        // Missing fields fall back to defaults: id -1, name and logo empty, number 0, wide true,
        // and no streams, programs or groups.
        id = json.optInt("id", -1);
        name = json.optString("name", "");
        logo = json.optString("logo", "");
        json.optString("swarm_id", "");
        number = json.optInt("number", 0);
        wide = json.optBoolean("wide", true);
        favorite = isFavorite;

        // Each optional array is skipped when absent, because the loop condition checks for null
        // before reading its length.
        JSONArray streamsJson = json.optJSONArray("streams");
        for (int i=0; streamsJson != null && i<streamsJson.length(); i++)
            this.streams.add(new Stream(streamsJson.optJSONObject(i)));

        streams.sortStreams();
        streams.addMaxEntry();

        JSONArray programsJson = json.optJSONArray("programs");
        for (int i=0; programsJson != null && i<programsJson.length(); i++)
            this.programs.add(new Program(programsJson.optJSONArray(i)));

        JSONArray groupsJson = json.optJSONArray("group_ids");
        for (int i=0; groupsJson != null && i<groupsJson.length(); i++)
            this.groupIds.add(groupsJson.optInt(i));
    }
}
