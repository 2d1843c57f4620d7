// Stand-in for the Reactive Streams subscriber under the short name the app uses: b = onNext, a() = onComplete, a(Throwable) = onError.
package i.a;

/**
 * Lacks the Reactive Streams onSubscribe, so nothing here can request items or cancel.
 */
public interface b<T> {
    void b(T item);

    void a();

    void a(Throwable error);
}
