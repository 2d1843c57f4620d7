// Stand-in for RxJava's ObservableSource under the short name the app uses; extends io.reactivex.ObservableSource.
package f.a;

public interface n<T> extends io.reactivex.ObservableSource<T> {
}
