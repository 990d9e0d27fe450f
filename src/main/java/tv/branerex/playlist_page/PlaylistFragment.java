/*
 * Shows the channel list in a RecyclerView and links it to PlaylistViewModel. The adapter, layout
 * manager and item listener are built once in onCreate, attached to each new view in onCreateView
 * and detached in onDestroyView. When the first batch of items fills an empty list, the fragment
 * scrolls to the current channel. Focusing a row plays its channel. Clicking a row selects it or
 * opens the add-to-favourites dialog, and key presses move focus with wrap-around. The view
 * model's callback is set in onStart and cleared in onStop, so it reaches the fragment only while
 * the fragment is started.
 */
package tv.branerex.playlist_page;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Bus;

import tv.branerex.BaseFragment;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.binding.FragmentPlaylistBinding;
import tv.branerex.events.ChangeEvent;
import tv.branerex.dialog.AddToFavoriteDialog;
import tv.branerex.playlist_page.viewmodel.ChannelItem;
import tv.branerex.playlist_page.viewmodel.PlaylistViewModel;

public class PlaylistFragment extends BaseFragment {
    private PlaylistViewModel viewModel;
    private FragmentPlaylistBinding binding;
    private PlaylistAdapter adapter;
    private PlaylistLayoutManager layoutManager;
    /**
     * Taken from the application when the fragment is constructed.
     */
    private Bus eventBus = BranerexApp.instance.getEventBus();

    private void setupRecycler() {
        // Stable ids must be turned on before attaching, since an adapter that already has
        // observers rejects the change.
        adapter.setHasStableIds(true);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted on every scroll step, not just when scrolling ends.
                eventBus.post(new ChangeEvent());
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setNestedScrollingEnabled(false);
    }

    private void observeChannels() {
        viewModel.items.observe(getViewLifecycleOwner(), list -> {
            // Only a batch that lands in an empty adapter triggers the jump to the current
            // channel; later updates leave the scroll position alone.
            boolean needScroll = adapter.getItemCount() == 0;
            adapter.submitItems(list, true);
            if (needScroll)
                binding.recyclerView.post(() -> scrollToCurrent());

        });
    }

    @Override
    public void onStart() {
        super.onStart();

        viewModel.setListener(new PlaylistViewModel.Callback() {
            @Override
            public void onOpenFavoriteDialog() {
                AddToFavoriteDialog dialog = new AddToFavoriteDialog(getActivity());
                dialog.setItemListener(viewModel);
                dialog.showWithPlaylist(PlaylistFragment.this, viewModel.buildItems());

                DisplayMetrics dispMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
                final int screenWidth = dispMetrics.widthPixels;
                final int screenHeight = dispMetrics.heightPixels;

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // Half the screen wide and full height; on a 1920×1080 display that gives 960 by
                // 1080 pixels.
                lp.width = (int) (screenWidth * 0.5f);
                lp.height = screenHeight;

                dialog.getWindow().setAttributes(lp);
            }

            @Override
            public void onChannelChanged() {
                scrollToCurrent();
            }
        });
    }

    public void selectNext() {
        viewModel.selectNext();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Keeps view model callbacks from reaching the fragment once it is no longer started.
        viewModel.setListener(null);
    }

    public boolean selectChannelByNumber(int channelNumber) {
        return viewModel.selectChannelByNumber(channelNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Flushes pending bindings so the layout reflects the view model before the observer
        // starts delivering items.
        binding.executePendingBindings();
        observeChannels();
    }

    public void selectPrevious() {
        viewModel.selectPrevious();
    }

    public void scrollToCurrent() {
        // The view model reports the index, and the layout manager brings that row into view.
        int position = viewModel.getCurrentIndex();
        layoutManager.scrollToPosition(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model, adapter and layout manager live as long as the fragment and survive view
        // recreation; onCreateView depends on them already existing.
        viewModel = getViewModel(PlaylistViewModel.class);
        adapter = new PlaylistAdapter(this);
        layoutManager = new PlaylistLayoutManager(getContext());
        adapter.setListener(new PlaylistAdapter.PlaylistListener() {
            @Override
            public void onItemFocused(ChannelItem channelItem) {
                // Focusing a channel starts playing it. Add-favourite items are only acted on when
                // clicked.
                if (channelItem.getType() != PlaylistAdapter.Companion.getTypeAddFavorite()) {
                    viewModel.onChannelPlayed(channelItem);
                }
            }

            @Override
            public void onItemClicked(ChannelItem channelItem) {
                if (channelItem.getType() == PlaylistAdapter.Companion.getTypeAddFavorite()) {
                    viewModel.openFavoriteDialog();
                } else {
                    viewModel.onChannelSelected(channelItem);
                }
            }

            @Override
            public void onItemKey(int keyCode, int position) {
                // The list wraps around at both ends
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    // With 10 items, Down at position 9 goes to 0, and Up at position 0 goes to 9.
                    if (position == adapter.getItemCount() - 1)
                        layoutManager.scrollToPosition(0);
                    else
                        layoutManager.scrollToPosition(position + 1);
                } else {
                    // Any other key moves up. From the first item, focus jumps to the
                    // last.
                    if (position == 0)
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    else
                        layoutManager.scrollToPosition(position - 1);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new binding is inflated each time the view is recreated, and the view model is bound
        // to it at once.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_playlist, container, false);
        binding.setViewModel(viewModel);

        setupRecycler();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and layout manager outlive the view: the old RecyclerView lets go of them,
        // so that setupRecycler can attach them to the next one.
        binding.recyclerView.setAdapter(null);
        binding.recyclerView.setLayoutManager(null);
    }
}
