package tv.branerex.events;

/**
 * A text for the menu's title line.
 */
public class AutoSpeedEvent {
    public final String text;

    public AutoSpeedEvent(String text) {
        this.text = text;
    }
}
