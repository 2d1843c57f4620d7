// Stand-in for RxJava's Disposable under the short name the app uses; extends io.reactivex.disposables.Disposable.
package f.a.p;

public interface b extends io.reactivex.disposables.Disposable {
}
