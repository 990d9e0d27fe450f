/*
 * Process-wide event bus: publish pushes any object into one PublishSubject, and listen filters it
 * by class.
 */
package tv.branerex.utils.bus

import androidx.annotation.Keep
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

@Keep
object RxBus {
    val events: PublishSubject<Any> = PublishSubject.create<Any>()

    fun <T> listen(eventType: Class<T>): Observable<T> = events.ofType(eventType)

    fun publish(event: Any) = events.onNext(event)
}
