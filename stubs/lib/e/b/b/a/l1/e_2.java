// Stand-in for the media player library's Allocator; no renderer buffers here, so the player passes none.
package e.b.b.a.l1;

/**
 * Has none of the library Allocator's methods.
 */
public interface e_2 {
}
