// Stand-in for ButterKnife's Unbinder; the app's *_ViewBinding classes implement it without methods.
package butterknife;

/**
 * Has no unbind method, unlike ButterKnife's.
 */
public interface Unbinder {
}
