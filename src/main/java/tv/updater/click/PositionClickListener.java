package tv.updater.click;

import android.view.View;

/**
 * An {@link android.view.View.OnClickListener} that forwards the click
 * to an {@link ItemClickHandler}, adding the position it was created with.
 */
public final class PositionClickListener implements View.OnClickListener {
    /**
     * The position is fixed here, so a listener reused after items move still reports its old
     * position until it is replaced.
     */
    public PositionClickListener(final ItemClickHandler ich, final int pos) {
        handler = ich;
        position = pos;
    }

    public interface ItemClickHandler {
        /**
         * @param pos - position of clicked View
         * @param v -  View
         */
        void onItemClick(int pos, View v);
    }

    final ItemClickHandler handler;
    final int position;
    /**
     * Passes the click on the item View to {@link #handler} together with {@link #position}.
     */
    @Override
    public void onClick(View v) {
        // A null handler fails only here, on click.
        handler.onItemClick(position, v);
    }
}
