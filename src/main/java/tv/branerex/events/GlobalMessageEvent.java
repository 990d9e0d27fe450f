package tv.branerex.events;

/**
 * A message for the menu's text line; an empty message clears a global message shown before.
 */
public class GlobalMessageEvent {
    public final String message;

    public GlobalMessageEvent(String message) {
        this.message = message;
    }
}
