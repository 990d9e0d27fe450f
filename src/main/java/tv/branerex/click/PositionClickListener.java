/*
 * Turns a view click into a Callback call that also carries the integer position fixed at
 * construction, so one Callback can serve many views and tell them apart.
 */
package tv.branerex.click;

import android.view.View;

/**
 * Передаёт позицию элемента в обработчик нажатия
 */
public final class PositionClickListener implements View.OnClickListener {
    final Callback callback;
    final int position;

    public PositionClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    public interface Callback {
        void onItemClick(int position, View v);
    }
}
