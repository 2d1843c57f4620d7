// Stand-in for the media player library's TransferListener; this engine meters no bandwidth, so it passes none.
package e.b.b.a.l1;

/**
 * Has none of the library TransferListener's callbacks.
 */
public interface h0 {
}
