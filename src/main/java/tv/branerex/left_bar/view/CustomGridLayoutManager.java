package tv.branerex.left_bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Сетка, в которой перемещение фокуса задано вручную
 * для строк по три элемента
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private View preferredFocus = null;

    public CustomGridLayoutManager(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * With three items per row, the item below idx is idx + 3. Focus stays put when idx + 3 would
     * reach getItemCount() or beyond. For example, with getItemCount() of 10, indices 7 to 9 stay.
     */
    private View findBelow(View focused) {
        int idx = getPosition(focused);

        //Определим, в какой строке находится сейчас фокус
        if(idx >= getItemCount() - 3) { //Последняя строка уже
            return focused;
        }

        return findViewByPosition(idx + 3);
    }

    /**
     * Indices 0, 3, 6 and so on form the left column. Leaving it goes to the view given to
     * setPreferredFocus.
     */
    private View findLeft(View focused) {
        int idx = getPosition(focused);

        if(idx % 3 == 0)//Самый левый столбец, надо переходить на предпочтительный фокус
        {
            return preferredFocus;
        }

        return findViewByPosition(idx - 1);
    }

    /**
     * Right moves by one index, so from the end of a row it goes on to the start of the next row,
     * for example from 2 to 3.
     */
    private View findRight(View focused) {
        int idx = getPosition(focused);

        int count = getItemCount();

        if(idx + 1 == count) { //С последнего элемента переходим на первый
            return findViewByPosition(0);
        }

        return findViewByPosition(idx + 1);
    }

    private View findAbove(View focused) {
        int idx = getPosition(focused);

        if(idx < 3) {
            return focused;//Выше ничего нет
        }

        return findViewByPosition(idx - 3);
    }

    // Перехватывает перемещение фокуса стрелками и выбирает
    // соседний элемент сетки вручную
    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int idx = getPosition(focused);

        // Only the four arrow directions are handled here. Other directions use the default
        // search.
        switch(direction) {
            case View.FOCUS_RIGHT: {
                return findRight(focused);
            }
            case View.FOCUS_LEFT: {
                return findLeft(focused);
            }
            case View.FOCUS_UP: {
                return findAbove(focused);
            }
            case View.FOCUS_DOWN: {
                return findBelow(focused);
            }
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    public void setPreferredFocus(View v) {
        preferredFocus = v;
    }
}
