/*
 * One schedule entry read from a positional JSON array of start, end and title. Start and end are
 * epoch seconds, and the start is formatted once into an HH:mm label.
 */
package tv.branerex.playlist_page.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class Program {
    private long   start;
    private long end;
    private String title;
    private String timeLabel;

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public long getEnd() {
        return end;
    }


    public Program(JSONArray json) {
        start = json.optLong(0, 0);
        end   = json.optLong(1, 0);
        title = json.optString(2, "");
        // SimpleDateFormat uses the device's default time zone because none is set here, and
        // Locale.US only fixes the digit style.
        timeLabel = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start * 1000L));
    }
}
