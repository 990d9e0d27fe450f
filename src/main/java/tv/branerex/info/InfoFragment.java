/*
 * Shows the info panel for a channel through a data-bound layout and turns user touches and
 * scrolling into event bus posts. onCreate fetches the view model, interface size and bus.
 * onCreateView inflates the layout, binds both models and registers a listener that scrolls back
 * to the top whenever the view model refreshes. onViewCreated then wires scrolling to ChangeEvent
 * and taps or touch-downs to ClickEvent, and onDestroyView unhooks the view model listener again.
 */
package tv.branerex.info;

import com.squareup.otto.Bus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.databinding.DataBindingUtil;

import tv.branerex.BaseFragment;
import tv.branerex.InterfaceSize;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.binding.PlayerBinding;
import tv.branerex.events.ChangeEvent;
import tv.branerex.events.ClickEvent;

public class InfoFragment extends BaseFragment {

    private InfoViewModel viewModel;
    private PlayerBinding binding;
    private Bus eventBus;
    private InterfaceSize settings;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs binding from onCreateView and eventBus from onCreate to be set already.
        binding.executePendingBindings();
        // Each scroll change posts a new ChangeEvent, so one fling posts many of them in a row.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                eventBus.post(new ChangeEvent());
            }
        });

        // The root, title and subtitle each post the same ClickEvent, so subscribers cannot tell
        // which of them was tapped.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new ClickEvent());
            }
        });
        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new ClickEvent());
            }
        });
        binding.subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new ClickEvent());
            }
        });
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN posts, so a touch gesture on the scroll view gives one
                // ClickEvent, not one per move.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    eventBus.post(new ClickEvent());
                }

                // Returning false leaves the touch unconsumed, so the scroll view still scrolls as
                // usual.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These must be set before onCreateView runs, since it binds viewModel and settings into the layout.
        viewModel = getViewModel(InfoViewModel.class);
        settings = BranerexApp.instance.getInterfaceSize();
        eventBus = BranerexApp.instance.getEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_menu_info, container, false);
        binding.setViewModel(viewModel);
        binding.setInterfaceSize(settings);
        // This listener holds this fragment's binding, and it is cleared again in onDestroyView.
        viewModel.setListener(new InfoViewModel.OnUpdateListener() {
            @Override
            public void onChanged() {
                // Прокрутим содержимое в начало
                binding.scrollView.scrollTo(0, 0);
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, updates still change the observable fields but no longer scroll a view that
        // is gone.
        viewModel.setListener(null);
    }
}
