/*
 * Opens MainActivity as soon as it is created and then finishes, so Back from MainActivity does
 * not return to this screen.
 */
package tv.branerex;

import android.content.Intent;
import android.os.Bundle;

import tv.branerex.main.MainActivity;

/**
 * The launcher: opens MainActivity and closes itself.
 */
public class SplashActivity extends FoullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
