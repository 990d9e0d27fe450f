package tv.branerex.binding;

import android.view.SurfaceView;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import tv.branerex.player.PlayerController;
import tv.branerex.player.PlayerFragment;
import tv.branerex.player.VideoView;

/**
 * Binding for the video page: the SurfaceView the player draws on, inside the VideoView that fits
 * it to the frame. The subclass shows the controller's stopped and connecting state.
 */
public abstract class FragmentVideoBinding extends ViewDataBinding {

    protected PlayerController controller;
    protected PlayerFragment fragment;
    public final SurfaceView surfaceView;
    public final VideoView videoLayout;

    protected FragmentVideoBinding(Object bindingComponent, View root, int localFieldCount, SurfaceView surfaceView,
                                   VideoView videoLayout) {
        super(bindingComponent, root, localFieldCount);
        this.surfaceView = surfaceView;
        this.videoLayout = videoLayout;
    }

    public abstract void setController(PlayerController controller);

    public abstract void setFragment(PlayerFragment fragment);
}
