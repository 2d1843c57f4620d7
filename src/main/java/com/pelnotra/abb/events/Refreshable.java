package com.pelnotra.abb.events;

/**
 * Implemented by any object that SearchEventHub calls back through refresh() when notified.
 */
public interface Refreshable {
    void refresh();
}
