/*
 * Frame layout that centres a child video view by giving it equal margins. The size comes from the
 * video height and a fixed 16:9 or 4:3 picture shape. layoutVideo computes the margins from the
 * latest view size, video size and resize mode. It runs again when the view is resized, when a new
 * video size arrives and on refreshLayout. Values given to setResizemode or setVideoView take
 * effect only at the next of these calls.
 */
package tv.branerex.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.branerex.player.core.Player;

public class VideoView extends FrameLayout {
    private int resizeMode = 0;
    /**
     * Hold the derived picture width and the video height, so refreshLayout reuses the same shape;
     * the video's own width is not kept.
     */
    private float videoWidth = 0;
    private float videoHeight = 0;
    private boolean is16by9 = true;
    private int viewWidth = 0, viewHeight = 0;
    private View videoView = null;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoView(Context context) {
        super(context);
    }

    private void layoutVideo(float width, float height, int resize_mode, boolean is16by9) {
        // Skipped until a video size is known, so the starting zeros stop onSizeChanged from
        // laying out early.
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        // Example: a height of 720 with 16:9 gives a width of 1280.
        float pictureWidth = is16by9 ? 16*height/9 : 4*height/3;
        videoWidth = pictureWidth;
        videoHeight = height;

        int margin_x = 0;
        int margin_y = 0;

        // 0 fits the video inside the view, 2 fills the view and crops; other modes use no margins
        switch (resize_mode) {
            case Player.NORMAL_VIDEO:
                float scale;
                // Example: a 1920x1200 view with a 720-high 16:9 picture, 1280 wide, gives ratios
                // 1.5 and 1.667. The smaller ratio, 1.5, is taken, so the picture is 1920x1080,
                // margin_x is 0 and margin_y is 60.
                if (viewWidth / pictureWidth < viewHeight / height) {
                    scale = viewWidth/pictureWidth;
                } else {
                    scale = viewHeight/height;
                }
                margin_x = (int) ((viewWidth - (pictureWidth*scale))/2);
                margin_y = (int) ((viewHeight - (height*scale))/2);
                break;
            case Player.CROP_VIDEO:
                float scale2;
                // The larger ratio is taken, so the picture covers the view and the margin turns
                // negative on the cropped axis. In the same 1920x1200 case the scale is 1.667, the
                // width is 2133 and margin_x is -106.
                if (viewWidth / pictureWidth > viewHeight / height) {
                    scale2 = viewWidth/pictureWidth;
                } else {
                    scale2 = viewHeight/height;
                }
                margin_x = (int) ((viewWidth - (pictureWidth*scale2))/2);
                margin_y = (int) ((viewHeight - (height*scale2))/2);
        }

        if (videoView != null) {

            FrameLayout.LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
            // The margins are changed in place on the child's existing params, which must be
            // FrameLayout params. The layout request is posted, not called directly, because this
            // can run from onSizeChanged during a layout pass.
            lp.setMargins(margin_x, margin_y, margin_x, margin_y);
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }


    public void refreshLayout() {
        layoutVideo(videoWidth, videoHeight, resizeMode, is16by9);
    }

    /**
     * Only the sign of width matters here; layoutVideo derives the picture width from the height
     * and the shape.
     */
    public void setVideoSize(int width, int height, boolean is16by9) {
        this.is16by9 = is16by9;
        layoutVideo(width, height, resizeMode, is16by9);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        layoutVideo(videoWidth, videoHeight, resizeMode, is16by9);
    }

    public void setResizemode(int mode) {
        resizeMode = mode;
    }
    public void setVideoView(View view) {
        videoView = view;
    }

}
