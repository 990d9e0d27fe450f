package tv.branerex.events;

/**
 * The video size mode chosen in the video size popup.
 */
public class ResizeModeEvent {
    private final int mode;

    public ResizeModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
