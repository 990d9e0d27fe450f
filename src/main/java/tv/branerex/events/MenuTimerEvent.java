package tv.branerex.events;

/**
 * Posted on the event bus; carries no data.
 */
public class MenuTimerEvent {
}
