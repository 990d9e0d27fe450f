/*
 * Collects remote digit presses into a channel number of at most three digits and shows the input
 * while it is in progress. The number goes to the listener when commitNumber is called or 3
 * seconds after the last digit, and it is then reset to zero with the input hidden.
 */
package tv.branerex.main;

import android.os.Handler;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import tv.branerex.BaseViewModel;

public class ChannelNumberViewModel extends BaseViewModel {

    public interface NumberListener {
        void onNumberSelected(int channelNumber);
    }


    public ObservableInt channelNumber = new ObservableInt(0);
    public ObservableBoolean numberInputVisible = new ObservableBoolean(false);

    private Handler handler = new Handler();

    private NumberListener listener;

    public void appendDigit(int digit) {
        // Each digit shifts the number left by one place. For example, 1 then 2 gives 12, and a
        // further 3 then 4 gives 1234, which is capped to 999.
        int newNumber = channelNumber.get() * 10 + digit;
        if (newNumber > 999) newNumber = 999;

        channelNumber.set(newNumber);
        numberInputVisible.set(true);
        // Each digit restarts the 3 second countdown, so the number commits only after a pause in
        // typing.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }

    public void commitNumber() {
        if (listener != null)
            listener.onNumberSelected(channelNumber.get());

        // Resetting after the listener call means the next digit starts a new number from zero.
        numberInputVisible.set(false);
        channelNumber.set(0);
        handler.removeCallbacks(hideRunnable);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            commitNumber();
        }
    };

    public void setListener(NumberListener listener) {
        this.listener = listener;
    }
}
