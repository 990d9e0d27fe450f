package tv.branerex.playlist_page;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list whose scrollToPosition also moves the focus to that row once it is laid out, so
 * key navigation that the rows consume still moves between channels.
 */
public class PlaylistLayoutManager extends LinearLayoutManager {
    private int focusPosition = RecyclerView.NO_POSITION;

    public PlaylistLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void scrollToPosition(int position) {
        focusPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        View row = focusPosition == RecyclerView.NO_POSITION ? null : findViewByPosition(focusPosition);
        if (row != null) {
            focusPosition = RecyclerView.NO_POSITION;
            row.requestFocus();
        }
    }
}
