package tv.branerex.events;

import java.util.List;

import tv.branerex.playlist_page.model.Stream;

/**
 * The streams of the playing channel and the one being played.
 */
public class StreamSelectedEvent {
    public final List<Stream> streams;
    public final Stream selected;

    public StreamSelectedEvent(List<Stream> streams, Stream selected) {
        this.streams = streams;
        this.selected = selected;
    }
}
