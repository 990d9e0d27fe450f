/*
 * Hosts the video surface and ties PlayerController to the playback service across the fragment's
 * start and stop. onStart registers for bus events and service status broadcasts, sets the
 * controller callback, and starts and binds the service. Once bound, the controller builds its
 * core player on the service's video thread and either resumes the service's stream or starts the
 * current one. The service then reports through "tv.branerex.service" broadcasts, which drive the
 * controller's player and flags and may open SourceLostDialog. onStop undoes these steps, so each
 * registration made in onStart has its release there.
 */
package tv.branerex.player;

import com.squareup.otto.Bus;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.squareup.otto.Subscribe;

import tv.branerex.BaseFragment;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.binding.FragmentVideoBinding;
import tv.branerex.events.GlobalMessageEvent;
import tv.branerex.events.QualityChangeEvent;
import tv.branerex.events.ResizeModeEvent;
import tv.branerex.dialog.SourceLostDialog;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.services.MediaBinder;
import tv.branerex.services.BranerexMediaService;

public class PlayerFragment extends BaseFragment {
    private SourceLostDialog channelDialog = null;
    private Bus eventBus;
    private PlayerController playerController;
    FragmentVideoBinding binding;
    /**
     * Set only while the service is connected; onStartStream skips the service when it is null.
     */
    private MediaBinder binder = null;
    /**
     * Non-null from bind until unbind, including before the service connects.
     */
    ServiceConnection serviceConnection = null;
    BroadcastReceiver statusReceiver;

    void bindPlaybackService() {
        Intent intent = new Intent(getActivity(), BranerexMediaService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to MediaBinder, so the service must return that type.
                binder = (MediaBinder) service;
                // The core player is built before either branch, so both startPlayer and
                // playCurrentStream find a player.
                playerController.startPlayback(binder.getService().getVideoThread(), binding.surfaceView);
                // state 2: the service is already playing, so resume its stream
                if (binder.getService().getState() == BranerexMediaService.STATE_PLAYING) {
                    playerController.postCurrentStream();
                    // The service's current URL is played again on this surface, instead of asking
                    // for a new stream.
                    playerController.startPlayer(binder.getService().getStreamUrl());
                } else {
                    // playCurrentStream fetches channel data and, through onStartStream, hands the
                    // stream to the now-bound service.
                    playerController.playCurrentStream();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    void unregisterStatusReceiver(){
        // Pairs with registerStatusReceiver in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(statusReceiver);
    }

    void showSourceLostDialog() {
        // A dialog still open from an earlier report is closed, so that none is left behind.
        if (channelDialog != null) {
            channelDialog.dismiss();
        }
        channelDialog = new SourceLostDialog(getContext());
        // The controller receives the dialog's restart and lower-quality restart choices.
        channelDialog.setListener(playerController);
        channelDialog.setCountdownEnabled(true);
        // The lower-quality restart is offered only when the saved bitrate is above 500.
        if (BranerexApp.instance.getUserPreferences().getBitrate() > 500) {
            channelDialog.setLowRestartVisible(true);
        }
        channelDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("status", "onStart");
        eventBus.register(this);
        binding.videoLayout.setResizemode(BranerexApp.instance.getUserPreferences().getVideoSize());
        playerController.setCallback(new PlayerController.PlayerCallback() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Channel channel = BranerexApp.instance.getPlaylistStore().findSelectedChannel();
                if (channel != null) {
                    // The size is applied only while a channel is selected, because that channel's
                    // isWide flag picks the 16:9 or 4:3 shape.
                    binding.videoLayout.setVideoSize(width, height, channel.isWide());
                }
            }

            @Override
            public void onMessage(String text) {
                eventBus.post(new GlobalMessageEvent(text));
            }

            @Override
            public void onChannelUnavailable(String error) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The toast is shown on the UI thread; nothing is shown when getActivity() returns null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fixed text is followed by the error passed from the core player.
                            Toast.makeText(getContext(), "Канал в данный момент недоступен. " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onStartStream(String url, String channel, String epg, String logo) {
                // If the service is not bound yet, nothing starts here; once the service connects,
                // onServiceConnected plays the stream.
                if (binder != null) {
                    binder.getService().startNewStream(url, channel, epg, logo);
                }
                Log.e("BranerexService", "startNewStream " + binder);
            }
        });
        // The receiver is registered before the service is started and bound, so status broadcasts
        // from the new connection reach it.
        registerStatusReceiver();
        // Starting the service before binding keeps it running after onStop unbinds; only the binding
        // ends there.
        startPlaybackService();
        bindPlaybackService();
        // The surface is handed to the layout, which sets its margins.
        binding.videoLayout.setVideoView(binding.surfaceView);
    }

    void startPlaybackService() {
        Intent intent = new Intent(getActivity(), BranerexMediaService.class);
        // On Android 8 and later this uses startForegroundService, which requires the service to
        // call startForeground soon after it starts.
        ContextCompat.startForegroundService(getContext(), intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
        // The callback is cleared first, so no further starts, messages or toasts reach this
        // fragment.
        playerController.setCallback(null);
        unregisterStatusReceiver();
        unbindPlaybackService();
        binding.videoLayout.setVideoView(null);
        // The core player is detached after the surface has left the layout; the started service
        // keeps running.
        playerController.stopPlayback();
        if (channelDialog != null) {
            channelDialog.dismiss();
        }
    }

    void unbindPlaybackService() {
        if (serviceConnection != null) {
            // binder is cleared first so onStartStream stops using the service. The binding ends
            // also when the service has not connected yet or has disconnected.
            binder = null;
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.executePendingBindings();
    }

    @Subscribe
    public void changeVideoQuality(QualityChangeEvent event) {
        // A quality choice posted on the bus goes to the controller, which stores it and restarts
        // playback only when the URL changes.
        playerController.switchQuality(event.item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = BranerexApp.instance.getEventBus();
        // The controller is obtained here, before onCreateView binds it and onStart uses it.
        playerController = getViewModel(PlayerController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video, container, false);
        binding.setController(this.playerController);
        binding.setFragment(this);
        binding.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The surface format is set to transparent when the surface is created and on
                // every change.
                holder.setFormat(PixelFormat.TRANSPARENT);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setFormat(PixelFormat.TRANSPARENT);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void setResizeMode(ResizeModeEvent event) {
        // The new mode is stored and the current video size is laid out again with it.
        binding.videoLayout.setResizemode(event.getMode());
        binding.videoLayout.refreshLayout();
    }

    void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status extra reads as 0, which plays the given URL.
                int command = intent.getIntExtra("branerex_service_status", 0);
                String url = intent.getStringExtra("branerex_service_data");
                Log.e("BranerexService", "BroadcastReceiver");
                // 0: play url, 1: source lost, 2: pause, 3: pause while connecting
                switch (command) {
                    case 0:
                        playerController.startPlayer(url);
                        playerController.connecting.set(false);
                        playerController.stopped.set(false);
                        Log.e("BranerexService", "startPlayer " + url);
                        break;
                    case 1:
                        showSourceLostDialog();
                        playerController.connecting.set(false);
                        // While the dialog shows, both flags are cleared.
                        playerController.stopped.set(false);
                        Log.e("BranerexService", "showSourceLost");
                        break;
                    case 2:
                        playerController.pausePlayer();
                        playerController.connecting.set(false);
                        playerController.stopped.set(false);
                        break;
                    case 3:
                        playerController.pausePlayer();
                        playerController.connecting.set(true);
                        playerController.stopped.set(true);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("tv.branerex.service");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getActivity(), statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
