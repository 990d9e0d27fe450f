/*
 * Binder that hands bound clients the BranerexMediaService instance directly.
 */
package tv.branerex.services

import android.os.Binder

class MediaBinder(val service: BranerexMediaService): Binder()
