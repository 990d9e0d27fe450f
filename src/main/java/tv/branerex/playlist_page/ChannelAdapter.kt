/*
 * Shows a list of ChannelItem rows in a RecyclerView, with every row inflated from the same layout
 * and bound to its item through data binding. setItems() swaps the whole list and redraws all
 * rows. Ids come from item ids, so rows keep a stable identity. Each row forwards clicks, focus
 * gains and D-pad up/down presses to the single ChannelListener set on the adapter.
 */
package tv.branerex.playlist_page

import android.view.KeyEvent
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.Disposable

import tv.branerex.R
import tv.branerex.binding.PlaylistItemBinding
import tv.branerex.playlist_page.viewmodel.ChannelItem

class ChannelAdapter(private val fragment: Fragment) : RecyclerView.Adapter<ChannelAdapter.FavoriteChannelViewHolder>() {

    open class FavoriteChannelViewHolder(private val binding: PlaylistItemBinding) : RecyclerView.ViewHolder(binding.root) {

        open fun bind(
                item: ChannelItem,
                listener: ChannelListener?,
                position: Int,
                itemCount: Int
        ) {

            binding.root.setOnClickListener {
                listener?.onItemClicked(item)
            }

            binding.root.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                    listener?.onItemFocused(item)
            }

            // Up and down are consumed on both press and release, so the default focus movement
            // does not run. The listener sees only the press, together with the row's bound
            // position. Other keys return false and keep their default handling.
            binding.root.setOnKeyListener { v, keyCode, event ->

                when {
                    keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                        if (event.action == KeyEvent.ACTION_DOWN)
                            listener?.onItemKey(keyCode, position)
                        true
                    }
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (event.action == KeyEvent.ACTION_DOWN)
                            listener?.onItemKey(keyCode, position)
                        true
                    }
                    else -> false
                }
            }

            binding.setViewModel(item)
        }
    }

    private var disposable: Disposable? = null

    private var items: List<ChannelItem> = listOf()
    fun getItem(position: Int): ChannelItem? = items.getOrNull(position)

    var listener: ChannelListener? = null

    fun setItems(channels: List<ChannelItem>) {
        this.items = channels
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // A position out of range gives id 0.
        return getItem(position)?.id?.toLong() ?: 0L
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder uses one layout whatever this returns.
        return getItem(position)?.type ?: 0
    }

    init {
        setHasStableIds(true)
    }

    /**
     * Rows are rebound with their current position each time, and the key listener captures that
     * position.
     */
    override fun onBindViewHolder(holder: FavoriteChannelViewHolder, position: Int) {
        val channel = getItem(position)
        if (channel != null)
            holder.bind(channel, listener, position, getItemCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteChannelViewHolder {
        // The fragment's inflater and viewLifecycleOwner tie each row binding to the fragment's
        // view, so any LiveData the layout observes stops updating once that view is destroyed.
        val tvBinding: PlaylistItemBinding = DataBindingUtil.inflate(
                fragment.layoutInflater,
                R.layout.dialog_favorite_channel_item,
                parent,
                false
        )
        tvBinding.setLifecycleOwner(fragment.viewLifecycleOwner)
        return FavoriteChannelViewHolder(tvBinding)
    }

    override fun onViewRecycled(holder: FavoriteChannelViewHolder) {
        this.disposable?.dispose()
    }

    interface ChannelListener {

        fun onItemFocused(item: ChannelItem)

        fun onItemClicked(item: ChannelItem)

        fun onItemKey(keyCode: Int, position: Int)

    }
}
