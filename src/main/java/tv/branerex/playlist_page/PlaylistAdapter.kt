/*
 * Displays the playlist as two kinds of rows, channel rows and an add-favorite row, chosen by each
 * item's type. Both holders share BaseViewHolder's wiring of click, focus and D-pad up/down to the
 * PlaylistListener, and each subclass only adds its own binding of the item. The list changes
 * through submitItems(). That happens either at once with a full redraw, or through a background
 * DiffUtil pass whose result swaps the list and updates only the changed rows.
 */
package tv.branerex.playlist_page

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.Callable

import tv.branerex.R
import tv.branerex.binding.BaseImageItemBinding
import tv.branerex.binding.BasePlaylistItemBinding
import tv.branerex.playlist_page.viewmodel.ChannelItem

class PlaylistAdapter(private val fragment: Fragment) : RecyclerView.Adapter<PlaylistAdapter.BaseViewHolder>() {

    companion object {
        /**
         * Type 1 selects the channel layout; any other type, including the 0 given for a missing
         * item, gets the add-favorite layout.
         */
        private var CHANNEL = 1
        private var ADD_FAVORITE = 2

        /**
         * Lets other code give an item the add-favorite type without seeing the private value.
         */
        fun getTypeAddFavorite(): Int = ADD_FAVORITE
    }

    open class BaseViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        open fun bind(
                item: ChannelItem,
                listener: PlaylistListener?,
                position: Int,
                itemCount: Int
        ) {
            view.setOnClickListener {
                listener?.onItemClicked(item)
            }

            view.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                    listener?.onItemFocused(item)
            }

            // As in the channel adapter, up and down are consumed on press and release. The
            // listener only receives the press, with the position from the last bind.
            view.setOnKeyListener { v, keyCode, event ->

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

        }
    }

    class FavoriteViewHolder(private val binding: BaseImageItemBinding) : BaseViewHolder(binding.root) {

        override fun bind(
                item: ChannelItem,
                listener: PlaylistListener?,
                position: Int,
                itemCount: Int
        ) {
            super.bind(item, listener, position, itemCount)
            binding.setItem(item)
        }
    }

    class ChannelViewHolder(private val binding: BasePlaylistItemBinding) : BaseViewHolder(binding.root) {

        override fun bind(
                item: ChannelItem,
                listener: PlaylistListener?,
                position: Int,
                itemCount: Int
        ) {
            super.bind(item, listener, position, itemCount)
            binding.setItem(item)
        }
    }

    /**
     * Setting this directly does not notify the RecyclerView; submitItems() does.
     */
    var items: List<ChannelItem> = listOf()

    fun getItem(position: Int): ChannelItem? = items.getOrNull(position)

    private var disposable: Disposable? = null

    var listener: PlaylistListener? = null

    /**
     * A position out of range gives id 0.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.id?.toLong() ?: 0L

    override fun getItemViewType(position: Int): Int = getItem(position)?.type ?: 0

    override fun getItemCount(): Int = items.size

    // A diff still being calculated is dropped only when the list leaves its RecyclerView, not
    // when a row is recycled.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.disposable?.dispose()
    }

    /**
     * Stable ids let the RecyclerView keep views tied to channel ids across
     * notifyDataSetChanged().
     */
    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val channel = getItem(position)
        if (channel != null)
            holder.bind(channel, listener, position, getItemCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = fragment.layoutInflater
        if (viewType == CHANNEL) {
            val tvBinding: BasePlaylistItemBinding = DataBindingUtil.inflate(
                    inflater,
                    R.layout.playlist_channel_item,
                    parent,
                    false
            )
            tvBinding.setLifecycleOwner(fragment.viewLifecycleOwner)
            return ChannelViewHolder(tvBinding)
        }

        val tvBinding: BaseImageItemBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.playlist_add_favorite_item,
                parent,
                false
        )
        tvBinding.setLifecycleOwner(fragment.viewLifecycleOwner)
        return FavoriteViewHolder(tvBinding)
    }

    /**
     * With instantly false, the old list stays in place until the diff arrives, so rows bound in
     * the meantime still show old items. The subscription is kept so that detaching can cancel it.
     * For example, old ids [1,2,3] and new ids [1,3,4] yield one removal and one insertion. Rows 1
     * and 3 are rebound only if their flags or title changed.
     */
    fun submitItems(channels: List<ChannelItem>, instantly: Boolean) {
        if (instantly) {
            items = channels
            notifyDataSetChanged()
        } else {
            // the diff is calculated off the main thread and dispatched on it
            disposable = io.reactivex.Observable.fromCallable(Callable { DiffUtil.calculateDiff(ChannelDiffCallback(channels, items)) })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<DiffUtil.DiffResult> {
                        // The list has to change before dispatch, because the dispatched
                        // notifications make the RecyclerView bind rows from items.
                        items = channels
                        it.dispatchUpdatesTo(this@PlaylistAdapter)
                    })
        }
    }


    interface PlaylistListener {

        fun onItemFocused(item: ChannelItem)

        fun onItemClicked(item: ChannelItem)

        fun onItemKey(keyCode: Int, position: Int)

    }
}
