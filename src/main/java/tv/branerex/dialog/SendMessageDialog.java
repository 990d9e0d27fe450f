/*
 * Collects a name, an optional email and a required message, validates them, and submits them with
 * device details through the ApiClient feedback service. onCreate builds the views and the
 * Retrofit callback, so sending works only after the dialog has been shown. The in-flight call is
 * kept in pendingRequest so that dismiss and hide can cancel it. The callback reports the result
 * by toast only while the dialog is still showing, and closes the dialog after a successful reply.
 */
package tv.branerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.branerex.DeviceInfo;
import tv.branerex.R;
import tv.branerex.network.ApiClient;

public class SendMessageDialog extends Dialog implements View.OnClickListener {

    private EditText nameField;
    private EditText emailField;
    private EditText messageField;

    /**
     * Created in onCreate and used by sendMessage to enqueue, so it is null until the dialog has
     * been created.
     */
    Callback<JSONObject> sendCallback;
    /**
     * Most recently enqueued call, kept so dismiss or hide can cancel it.
     */
    Call<JSONObject> pendingRequest;

    public SendMessageDialog(Context context) {
        super(context);
    }

    private void sendMessage() {
        // The three user fields and the device fields go into one flat string map; the version
        // code becomes a string by concatenation with "".
        Map<String, String> params = new HashMap<>();
        params.put("name", nameField.getText().toString());
        params.put("email", emailField.getText().toString());
        params.put("text", messageField.getText().toString());

        params.put("app-mac", DeviceInfo.getMacAddress());
        params.put("app-board", DeviceInfo.getDeviceModel());
        params.put("app-version_code", DeviceInfo.getVersionCode() + "");
        params.put("app-android_version", Build.VERSION.RELEASE);
        params.put("app-manufacturer", Build.MANUFACTURER);
        params.put("brand", "branerex");

        pendingRequest = ApiClient.createService().submitFeedback(params);
        // Runs the request asynchronously and reports back through sendCallback.
        pendingRequest.enqueue(sendCallback);
    }

    private boolean validateInput() {
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String message = messageField.getText().toString();

        // Errors from an earlier attempt are cleared first so only current problems show; the name
        // field is never checked.
        emailField.setError(null);
        messageField.setError(null);

        boolean result = true;
        View focusView = null;
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Не правильный email адрес");
            focusView = emailField;
            result = false;
        }

        // The message is checked last, so when both fields fail, focus lands on the message field.
        if (message.isEmpty()) {
            messageField.setError("Вы забыли ввести текст");
            focusView = messageField;
            result = false;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        return result;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A cancelled Retrofit call reports through onFailure, and since the dialog is no longer
        // showing, no error toast appears.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button sends; the close and cancel buttons, and any other view routed
        // here, close the dialog.
        switch (v.getId()) {
            case R.id.send_message_button:
                if (validateInput()) {
                    sendMessage();
                }
                break;
            default:
                dismiss();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_send_message);

        findViewById(R.id.send_close_button).setOnClickListener(this);
        findViewById(R.id.send_cancel_button).setOnClickListener(this);
        findViewById(R.id.send_message_button).setOnClickListener(this);

        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        messageField = findViewById(R.id.text);

        sendCallback = new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // An HTTP error status means the message was not accepted.
                if (!response.isSuccessful()) {
                    // Sends an HTTP error through the same failure path, so a 500 reply becomes an
                    // IOException reading "HTTP 500 " plus the status text, shown in the error
                    // toast.
                    onFailure(call, new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                // A reply that arrives after the dialog was closed shows nothing.
                if (isShowing()) {
                    Toast.makeText(getContext(), "Спасибо! Ваше сообщение успешно отправлено.",
                            Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (isShowing()) {
                    Toast.makeText(getContext(), "Ошибка: " + t.getMessage() + "\n Повторите ваш запрос немноно позже",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
