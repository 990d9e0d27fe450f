/*
 * Keeps an ordered list of Stream entries that can be sorted by bitrate, highest first, and
 * prefixed with a synthetic "Max" entry.
 */
package tv.branerex.playlist_page.model

class StreamPlaylist {

    /**
     * Negating both bitrates reverses the natural order, so a bitrate of 2000 sorts before 500.
     */
    class StreamComparator : Comparator<Stream> {
        override fun compare(s1: Stream, s2: Stream)
                = compareValues(-s1.bitrate, -s2.bitrate)
    }

    private val streams = ArrayList<Stream>()

    fun add(stream: Stream) {
        streams.add(stream)
    }

    fun setStreams(streams: List<Stream>?) {
        this.streams.clear()
        this.streams.addAll(streams!!)
    }

    /**
     * Copies id, url and label from whatever entry is currently first, so the result depends on
     * call order; an empty list gets id -1.
     */
    fun addMaxEntry() {
        val maxStream = Stream()
        maxStream.id = streams.firstOrNull()?.id ?: -1
        maxStream.bitrate = Stream.BITRATE_MAX
        maxStream.type = Stream.TYPE_MAX
        maxStream.url = streams.firstOrNull()?.url ?: ""
        maxStream.label = "Max"
        maxStream.name = streams.firstOrNull()?.label ?: ""
        streams.add(0, maxStream)
    }

    fun getStreams() = streams

    fun sortStreams() {
        if(streams.size > 1) streams.sortWith(StreamComparator())
    }
}
