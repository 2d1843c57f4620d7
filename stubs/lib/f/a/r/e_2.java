// Stand-in for RxJava's Function under the short name the app uses; extends io.reactivex.functions.Function.
package f.a.r;

public interface e_2<T, R> extends io.reactivex.functions.Function<T, R> {
}
