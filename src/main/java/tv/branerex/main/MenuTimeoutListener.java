/*
 * Callback run when the menu's hide countdown runs out.
 */
package tv.branerex.main;

public interface MenuTimeoutListener {
    void onMenuTimeout();
}
