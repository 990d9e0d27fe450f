/*
 * Builds the ongoing notifications of the "branerex_playback" channel for the loading, playing and
 * source-lost states, plus a plain title-only one, and creates or deletes that channel. Each
 * build...Notification function sets the shared small icon, public visibility, title and ongoing
 * flag, then takes its custom content from the matching build...View function. Every view function
 * fills a RemoteViews layout with text and click intents and starts an asynchronous Picasso load,
 * whose target later writes the logo bitmap into that same RemoteViews. On Android 8 and later a
 * notification posted to a missing channel is not shown, so createChannel has to run before
 * posting.
 */
package tv.branerex.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import tv.branerex.R

object NotificationHelper {

    const val TAG = "NotificationHelper"

    fun buildNotification(ctx: Context, title: String, desc: String, iconUrl: String,
                          contentIntent: PendingIntent?, closeIntent: PendingIntent?): Notification {

        // The channel id must match the one createChannel registers.
        val builder = NotificationCompat.Builder(ctx, "branerex_playback")

        builder.setSmallIcon(R.mipmap.ic_launcher)

        // Public visibility shows the full content on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentTitle(title)
        builder.setCustomContentView(
            buildLoadingView(ctx, title, desc, iconUrl, closeIntent))

        // Ongoing notifications cannot be swiped away by the user, so the caller has to cancel
        // this one.
        builder.setOngoing(true)

        // Without a content intent, tapping the notification body does nothing.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }

        return builder.build()
    }

    fun createChannel(appCtx: Context) {
        val notificationManager = appCtx
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channels = ArrayList<NotificationChannel>()

        // The channel is added only when this lookup finds none, so repeated calls change nothing.
        val branerexChannel = notificationManager.getNotificationChannel("branerex_playback")

        if (branerexChannel == null) {
            // Low importance posts without sound, and the lock-screen setting matches the public
            // visibility the builders use.
            channels.add(NotificationChannel("branerex_playback","TVBranerex", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Branerex notifications"
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            })
        }

        // The batch call is skipped when nothing needs creating.
        if (!channels.isEmpty()) {
            notificationManager.createNotificationChannels(channels)
        }
    }

    fun buildLoadingView(context: Context,
                                 title: String, desc: String, iconUrl: String,
                                 closeIntent: PendingIntent?): RemoteViews {
        // Fills the title, desc and close_button ids of the layout; the logo arrives later, when
        // the Picasso target fires.
        val views = RemoteViews(context.packageName, R.layout.notification_loading_min).apply {
            setTextViewText(R.id.title, title)
            setTextViewText(R.id.desc, desc)
            // The load runs asynchronously, so the views are returned before the bitmap is set.
            Picasso.get().load(iconUrl).into(LoadingLogoTarget(this))
            setOnClickPendingIntent(R.id.close_button, closeIntent)
        }
        return views
    }

    /**
     * Writes a loaded bitmap into the logo of the RemoteViews it wraps; a pending or failed load
     * leaves the layout's own logo as it is.
     */
    class LoadingLogoTarget(private val views: RemoteViews) : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            views.setImageViewBitmap(R.id.logo, bitmap)
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }

        override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        }
    }

    /**
     * Same setup as buildNotification, but the content view carries a play/pause button wired to
     * playIntent.
     */
    fun buildPlayingNotification(ctx: Context, title: String, desc: String, iconUrl: String,
                          isPlaying: Boolean,
                          contentIntent: PendingIntent?, playIntent: PendingIntent, closeIntent: PendingIntent?): Notification {

        val builder = NotificationCompat.Builder(ctx, "branerex_playback")

        builder.setSmallIcon(R.mipmap.ic_launcher)

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentTitle(title)
        builder.setCustomContentView(
            buildPlayingView(ctx, title, desc, iconUrl, isPlaying, playIntent, closeIntent))

        builder.setOngoing(true)

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }

        return builder.build()
    }

    fun buildPlayingView(context: Context,
                                 title: String, desc: String, iconUrl: String,
                                 isPlaying: Boolean,
                                 playIntent: PendingIntent, closeIntent: PendingIntent?): RemoteViews {

        val views = RemoteViews(context.packageName, R.layout.notification_playing_min).apply {
            setTextViewText(R.id.title, title)
            setTextViewText(R.id.desc, desc)
            Picasso.get().load(iconUrl).into(PlayingLogoTarget(this))
            // While playing the button shows pause and while paused it shows play, so it displays
            // the action a tap will take; the same playIntent is attached in both states.
            if (isPlaying) setImageViewResource(R.id.imageButton, android.R.drawable.ic_media_pause)
            else setImageViewResource(R.id.imageButton, android.R.drawable.ic_media_play)
            setOnClickPendingIntent(R.id.close_button, closeIntent)
            setOnClickPendingIntent(R.id.imageButton, playIntent)
        }
        return views
    }

    /**
     * Same behaviour as LoadingLogoTarget, bound to the playing layout's views.
     */
    class PlayingLogoTarget(private val views: RemoteViews) : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            views.setImageViewBitmap(R.id.logo, bitmap)
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }

        override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        }
    }

    /**
     * Like buildNotification, but the custom view also shows the tick text.
     */
    fun buildSourceLostNotification(ctx: Context, title: String, desc: String, iconUrl: String,
                                 contentIntent: PendingIntent?,
                                 tick: String,
                                 closeIntent: PendingIntent?): Notification {

        val builder = NotificationCompat.Builder(ctx, "branerex_playback")

        builder.setSmallIcon(R.mipmap.ic_launcher)

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentTitle(title)
        builder.setCustomContentView(
            buildSourceLostView(ctx, title, desc, iconUrl, tick, closeIntent))

        builder.setOngoing(true)

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }

        return builder.build()
    }

    /**
     * Same as the loading view plus the tick text.
     */
    fun buildSourceLostView(context: Context,
                                 title: String, desc: String, iconUrl: String,
                                 tick: String,
                                 closeIntent: PendingIntent?): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.notification_source_lost_min).apply {
            setTextViewText(R.id.title, title)
            setTextViewText(R.id.desc, desc)
            // tick goes into tick_text as given, so any formatting is up to the caller.
            setTextViewText(R.id.tick_text, tick)
            Picasso.get().load(iconUrl).into(SourceLostLogoTarget(this))
            setOnClickPendingIntent(R.id.close_button, closeIntent)
        }
        return views
    }

    /**
     * Same behaviour as LoadingLogoTarget, bound to the source-lost layout's views.
     */
    class SourceLostLogoTarget(private val views: RemoteViews) : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            views.setImageViewBitmap(R.id.logo, bitmap)
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }

        override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        }
    }

    /**
     * Uses no custom view, only the title, so no Picasso load or close button is involved.
     */
    fun buildSimpleNotification(ctx: Context, title: String, contentIntent: PendingIntent?): Notification {

        val builder = NotificationCompat.Builder(ctx, "branerex_playback")

        builder.setSmallIcon(R.mipmap.ic_launcher)

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentTitle(title)
        builder.setOngoing(true)

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }

        return builder.build()
    }

    /**
     * Removes the channel that createChannel registers; a later createChannel finds it missing and
     * creates it again.
     */
    fun deleteChannel(appCtx: Context) {
        val notificationManager = appCtx
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.deleteNotificationChannel("branerex_playback")
    }
}
