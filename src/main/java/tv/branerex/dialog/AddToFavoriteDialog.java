/*
 * Shows a channel list in a dialog so the user can pick one channel, and hands the choice to an
 * OnFavoriteItemListener. showWithPlaylist shows the dialog first. On the first showing the
 * platform then runs onCreate, which builds the binding and layout manager. It then wires a
 * ChannelAdapter whose key callback wraps focus from the last row to the first and back. Closing
 * by dismiss or cancel posts a ChangeEvent on the application event bus, and opening posts
 * StopHideMenuTimer on the same bus.
 */
package tv.branerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Bus;

import java.util.List;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.binding.DialogAddToFavoriteBinding;
import tv.branerex.events.ChangeEvent;
import tv.branerex.playlist_page.ChannelAdapter;
import tv.branerex.playlist_page.PlaylistLayoutManager;
import tv.branerex.playlist_page.viewmodel.ChannelItem;
import tv.branerex.utils.bus.StopHideMenuTimer;

public class AddToFavoriteDialog extends Dialog {


    private DialogAddToFavoriteBinding binding;
    private PlaylistLayoutManager layoutManager;

    private Bus bus = BranerexApp.instance.getEventBus();

    /**
     * Should be set before the first show, because onCreate hands the current value to the
     * binding; adapter clicks read this field at click time.
     */
    private OnFavoriteItemListener itemListener;

    public AddToFavoriteDialog(Context context) {
        super(context);
    }

    public void setItemListener(OnFavoriteItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void cancel() {
        super.cancel();
        bus.post(new ChangeEvent());
    }

    public void showWithPlaylist(Fragment fragment, List<ChannelItem> playlist) {
        // Showing comes first because the first Dialog.show runs onCreate, which creates binding
        // and layoutManager for the lines below.
        super.show();

        final ChannelAdapter adapter = new ChannelAdapter(fragment);
        adapter.setListener(new ChannelAdapter.ChannelListener() {
            @Override
            public void onItemClicked(ChannelItem item) {
                itemListener.onItemChosen(item);
            }

            @Override
            public void onItemKey(int keyCode, int position) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    if (position == adapter.getItemCount() - 1) {
                        layoutManager.scrollToPosition(0);
                    } else {
                        layoutManager.scrollToPosition(position + 1);
                    }
                } else {
                    if (position == 0) {
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        layoutManager.scrollToPosition(position - 1);
                    }
                }
            }

            @Override
            public void onItemFocused(ChannelItem item) {
            }
        });

        adapter.setItems(playlist);

        binding.setLifecycleOwner(fragment);
        binding.channelList.setAdapter(adapter);
        // Posted to the list's message queue, so the scroll to the top runs after the layout
        // manager has been attached below.
        binding.channelList.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPosition(0);
            }
        });

        binding.channelList.setLayoutManager(layoutManager);
        binding.channelList.setNestedScrollingEnabled(false);
        binding.channelList.setHasFixedSize(true);
        // Asks, over the bus, for the menu hide timer to stop while the picker is open.
        bus.post(new StopHideMenuTimer());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        bus.post(new ChangeEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_add_to_favorite, null, false);
        // Binds the listener held at this moment; a listener set after creation is not passed to
        // the binding again.
        binding.setListener(itemListener);
        setContentView(binding.getRoot());

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutManager = new PlaylistLayoutManager(getContext());
    }
}
