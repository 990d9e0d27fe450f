/*
 * Shows a full-screen confirmation with a title, a text and two buttons; each button reports to a
 * TwoButtonCallback and then closes the dialog. All views are created in the constructor, so
 * setTitleAndText, setButtonTexts and setCallback can be called before show.
 */
package tv.branerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tv.branerex.R;

public class TwoButtonDialog extends Dialog {
    public interface TwoButtonCallback {
        public void onRightClick();
        public void onLeftClick();
    }

    private TwoButtonCallback callback;
    private TextView titleView;
    private TextView textView;
    private Button rightButton;
    private Button leftButton;

    public TwoButtonDialog(Context mContext) {
        super(mContext);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_two_button);

        findViewById(R.id.config_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = findViewById(R.id.dialog_title);
        textView = findViewById(R.id.dialog_text);

        rightButton = findViewById(R.id.right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; without one, either button only closes the dialog.
                if (callback != null) {
                    callback.onRightClick();
                }
                dismiss();
            }
        });

        leftButton = findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLeftClick();
                }
                dismiss();
            }
        });

        // The right button gets initial focus for d-pad navigation.
        rightButton.requestFocus();
    }

    /**
     * Parameters come in left-then-right order.
     */
    public void setButtonTexts(String leftText, String rightText) {
        rightButton.setText(rightText);
        leftButton.setText(leftText);
    }

    public void setCallback(TwoButtonCallback callback) {
        this.callback = callback;
    }

    public void setTitleAndText(String title, String text) {
        titleView.setText(title);
        textView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // The close button is hidden only when cancelling is turned off; passing true later does
        // not show it again.
        if (!flag) {
            findViewById(R.id.config_close_button).setVisibility(View.GONE);
        }
    }
}
