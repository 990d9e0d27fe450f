/*
 * Static helpers for image views and plain views. loadImage either maps an "icon:<name>" string to
 * a bundled drawable or loads the string as a URL with Picasso, keeping the Picasso instance in
 * the view's tag so a later call can cancel the earlier request. The other helpers set an SRC_IN
 * tint by selection state and switch a view between VISIBLE and GONE.
 */
package tv.branerex.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import tv.branerex.R;

public class ImageUtils {
    public static void loadImage(ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        try {
            // The tag is taken to be a Picasso instance left by an earlier call; a tag of any
            // other type throws ClassCastException, which the catch below swallows, so nothing
            // loads.
            Picasso picasso = (Picasso) imageView.getTag();
            // Cancelling the earlier request on this view stops a slower, older load from
            // replacing the new image.
            if (picasso == null)
                picasso = Picasso.get();
            else
                picasso.cancelRequest(imageView);

            if (url.startsWith("icon")) {
                // For "icon:play" the name is "play"; a bare "icon" with no colon throws and is
                // swallowed, and an unknown name leaves the image as it was.
                String iconName = url.split(":")[1];
                switch (iconName) {
                    case "all":
                        imageView.setImageResource(R.drawable.all_icon);
                        break;
                    case "favorite":
                        imageView.setImageResource(R.drawable.star);
                        break;
                    case "custom":
                        imageView.setImageResource(R.drawable.ic_person_outline_black_24dp);
                        break;
                    case "play":
                        imageView.setImageResource(R.drawable.play);
                        break;
                }
            } else {
                // The instance goes into the tag only on the network path, so only URL loads can
                // be cancelled by the next call.
                imageView.setTag(picasso);
                picasso.load(url).into(imageView);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setImageResId(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void tintIcon(ImageView view, boolean isSelected) {
        if (isSelected) {
            view.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            // Unselected icons are tinted with the colorIconDefault colour resource, read through
            // the view's own resources.
            view.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
            view.setVisibility(View.GONE);
        }
    }
}
