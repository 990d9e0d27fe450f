/*
 * Compares two ChannelItem lists for DiffUtil. Rows match by id and count as unchanged only when
 * selected, favorite and the program title value are equal. The constructor takes the new list
 * first.
 */
package tv.branerex.playlist_page

import androidx.recyclerview.widget.DiffUtil

import tv.branerex.playlist_page.viewmodel.ChannelItem

class ChannelDiffCallback(newList: List<ChannelItem>, oldList: List<ChannelItem>) : DiffUtil.Callback() {

    private val newItems: List<ChannelItem> = newList
    private val oldItems: List<ChannelItem> = oldList

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems.getOrNull(oldItemPosition)
        val newItem = newItems.getOrNull(newItemPosition)

        // A change to any other field of an item with the same id produces no update.
        return oldItem?.selected == newItem?.selected
                && oldItem?.favorite == newItem?.favorite
                && oldItem?.programTitle?.value == newItem?.programTitle?.value
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newItems.getOrNull(newItemPosition)?.id == oldItems.getOrNull(oldItemPosition)?.id
    }

    override fun getNewListSize(): Int {
        return this.newItems.size
    }

    override fun getOldListSize(): Int {
        return this.oldItems.size
    }
}
