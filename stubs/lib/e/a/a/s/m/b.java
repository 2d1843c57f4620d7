// Stand-in for Glide's Transition under the short name the app uses; ImageLoader applies no transitions.
package e.a.a.s.m;

/**
 * Has no transition method, unlike Glide's Transition.
 */
public interface b<R> {
}
