package org.dortavo;

import org.reactivestreams.Subscription;

/**
 * An interface for subscriber implementation to handle
 * the events pushed from publisher.
 * The sequence:
 * 1. onSubscribe
 * 2. onNext (0 .. N)
 * 3. onComplete (end of the stream/task) / onError (failure)
 *
 * @param <T> the expected next emitted value type.
 */
public interface Subscriber<T> {

    /**
     * Called by publisher with a Subscription implementation
     * representing the control of the subscriber over the publisher.
     * @param subscription subscription control/comm.
     */
    void onSubscribe(Subscription subscription);

    /**
     * Event/Data received from a subscription (the publisher).
     * @param item Actual value received.
     */
    void onNext(T item);

    /**
     * In case of failure (error).
     * @param failure the corresponding failure
     */
    void onError(Throwable failure);

    /**
     * In case of completion (normal end of the stream/task)
     */
    void onComplete();
}
