package tv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.branerex.R;
import tv.branerex.SplashActivity;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.branerex.main.MenuViewModel;

/**
 * The README's start command: runs the app under Robolectric as a device would, against the stub
 * server with the shipped data, and prints what the main screen shows. Not a test (Maven runs it
 * only when named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + TestHost.server().baseUrl());
        TestHost.service();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        MenuViewModel menu = ViewModelProviders.of(main).get(MenuViewModel.class);

        System.out.println("Started " + next.getComponent().getShortClassName() + " from the launcher");
        printScreen(list, menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        System.out.println("After 15 s:");
        printScreen(list, menu);
    }

    private static void printScreen(RecyclerView list, MenuViewModel menu) {
        System.out.println("Menu: " + (menu.isMenuVisible() ? "shown" : "hidden")
                + ", text line: \"" + menu.searchText.get() + "\"");
        System.out.println("Channel rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectTexts(list.getChildAt(i), row);
            System.out.println("  " + row.toString().trim());
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append("   ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
