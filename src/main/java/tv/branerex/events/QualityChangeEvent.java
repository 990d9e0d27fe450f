package tv.branerex.events;

import tv.branerex.menu.ChoiceItem;

/**
 * The stream chosen in the quality popup.
 */
public class QualityChangeEvent {
    public final ChoiceItem item;

    public QualityChangeEvent(ChoiceItem item) {
        this.item = item;
    }
}
