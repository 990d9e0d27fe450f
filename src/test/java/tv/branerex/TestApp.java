package tv.branerex;

import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as each test creates it: Robolectric makes a new BranerexApp per test in one process,
 * so Picasso's process-wide singleton, which onCreate sets, is cleared first.
 */
public class TestApp extends BranerexApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        super.onCreate();
    }
}
