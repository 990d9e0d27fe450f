/*
 * Callback that receives the channel the user picks in AddToFavoriteDialog.
 */
package tv.branerex.dialog;

import tv.branerex.playlist_page.viewmodel.ChannelItem;

public interface OnFavoriteItemListener {
    void onItemChosen(ChannelItem channelItem);
}
