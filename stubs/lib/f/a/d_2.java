// Stand-in for RxJava's Flowable under the short name the app uses; hands on to io.reactivex.Flowable.
package f.a;

import f.a.r.e_2;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.BooleanSupplier;
import org.reactivestreams.Subscriber;

public abstract class d_2<T> extends Flowable<T> {
    protected abstract void b(i.a.b<? super T> subscriber);

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        // Everything the subclass emits goes into an unbounded buffer, whatever the subscriber has
        // requested; a real Flowable subclass is handed the Subscriber itself and must keep to its
        // requests.
        Flowable.<T>create(emitter -> b(new i.a.b<T>() {
            @Override
            public void b(T item) {
                emitter.onNext(item);
            }

            @Override
            public void a() {
                emitter.onComplete();
            }

            @Override
            public void a(Throwable error) {
                emitter.tryOnError(error); // after a cancel the error has nowhere to go
            }
        }), BackpressureStrategy.BUFFER).subscribe(subscriber);
    }

    private static <T> d_2<T> wrap(Flowable<T> source) {
        return new d_2<T>() {
            @Override
            protected void b(i.a.b<? super T> subscriber) {
                source.subscribe(subscriber::b, subscriber::a, subscriber::a);
            }

            @Override
            protected void subscribeActual(Subscriber<? super T> subscriber) {
                source.subscribe(subscriber);
            }
        };
    }

    public static <T> d_2<T> b(T item) {
        return wrap(Flowable.just(item));
    }

    public <R> d_2<R> b(e_2<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    public d_2<T> a(BooleanSupplier stop) {
        return wrap(repeatUntil(stop));
    }

    public l<T> a() {
        return new l<>(toObservable());
    }
}
