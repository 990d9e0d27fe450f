/*
 * Builds a row of toggle buttons, one per stream, inside a given container, and after any click
 * exactly one of them is checked. The owner must fill container, anchorView and listener before
 * setItems. setItems turns streams into ChoiceItems, marks those matching the selected bitrate and
 * calls rebuildButtons, which recreates every button, chains their focus and puts focus back on
 * the same position. A click checks only the pressed button and reports it unless its item was
 * marked selected.
 */
package tv.branerex.menu;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.UserPreferences;
import tv.branerex.playlist_page.model.Stream;

public class ToggleGroup
{
    /**
     * Replaced wholesale by each setItems call; buttons are built from it in order.
     */
    private List<ChoiceItem> items = new ArrayList<>();
    public ItemListener listener;
    public LinearLayout container;
    /**
     * Focus target to the left of and above the first button.
     */
    public View anchorView;

    public ToggleGroup()
    {
        new UserPreferences(BranerexApp.instance);
    }

    /**
     * onItemShown fires during setItems for each selected item, and onItemClicked fires when a
     * button whose item is not marked selected is clicked.
     */
    interface ItemListener
    {
        void onItemShown(ChoiceItem item);
        void onItemClicked(ChoiceItem item);
    }

    private void    rebuildButtons()
    {
        // Remembers which child had focus before the views are dropped, so focus can return to the
        // same slot in the new list.
        int index = -1;
        for (int i = 0; i < container.getChildCount(); i ++) {
            if (container.getChildAt(i).hasFocus()) {
                index = i;
                break;
            }
        }
        container.removeAllViews();

        for (int i =0; i < items.size(); i ++) {
            container.addView(createButton(items.get(i)));
        }

        for (int i = 0; i < container.getChildCount(); i ++) {
            View button = container.getChildAt(i);
            // Focus ring: the first button points back to anchorView and the last points forward
            // to the first. With b0, b1 and b2: b0 goes back to the anchor and on to b1, and b2
            // goes back to b1 and on to b0. Up and down follow left and right.
            View left = (i - 1 >= 0) ? container.getChildAt(i - 1) : anchorView;
            View right = (i + 1 < container.getChildCount()) ? container.getChildAt(i + 1) : container.getChildAt(0);
            button.setNextFocusUpId(left.getId());
            button.setNextFocusDownId(right.getId());
            button.setNextFocusRightId(right.getId());
            button.setNextFocusLeftId(left.getId());
        }

        if (index != -1) {
            container.getChildAt(index).requestFocus();
        }
    }

    private ToggleButton    createButton(final ChoiceItem item)
    {
        // A generated id lets other views name this button in setNextFocus calls, as MenuFragment
        // does for the quality toggle.
        ToggleButton button = new ToggleButton(container.getContext());
        button.setId(ViewCompat.generateViewId());
        button.setTextOff(item.subtitle);
        button.setTextOn(item.subtitle);
        // item.selected is fixed when the list is built, so clicking the stream that was current
        // at that time never notifies, even after another stream was picked.
        button.setOnClickListener(v -> {

            for (int i =0; i < container.getChildCount(); i ++) {
                ToggleButton current = (ToggleButton)container.getChildAt(i);
                current.setChecked((current == v));
            }
            if (listener != null) {
                if (!item.selected) {
                    listener.onItemClicked(item);
                }
            }
        });

        button.setPadding(10,10, 10, 10);
        Resources r = container.getContext().getResources();
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.text_size_head));
        button.setChecked(item.selected);
        button.setBackgroundResource(R.drawable.focused_item_bg);
        // A checked button matches the first state and shows white; any other enabled button shows
        // grey, because a state list uses its first match.
        int [][] states = new int[][] {
            new int[] { android.R.attr.state_checked },
            new int[] { android.R.attr.state_enabled }
        };
        int [] colors = new int [] {
            Color.WHITE,
            Color.parseColor("#999999")
        };
        ColorStateList csl = new ColorStateList(states, colors);
        button.setTextColor(csl);
        button.setFocusable(true);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return button;
    }

    void    setItems(List<Stream> streams, Stream selected)
    {
        items.clear();
        for (Stream stream : streams) {
            // Matching is by bitrate alone, so every stream that shares the selected bitrate is
            // marked, and onItemShown may then fire more than once.
            boolean isSelected = (stream.getBitrate() == selected.getBitrate());

            String subtitle = stream.getLabel();

            String title = stream.getLabel();

            // streams of type 2 show their name as the title
            if (stream.getType() == Stream.TYPE_MAX) {
                title = stream.name;
            }

            ChoiceItem item = new ChoiceItem(title, subtitle, stream.getBitrate(), isSelected);
            if (isSelected && listener != null) {
                listener.onItemShown(item);
            }
            items.add(item);
        }
        rebuildButtons();
    }
}
