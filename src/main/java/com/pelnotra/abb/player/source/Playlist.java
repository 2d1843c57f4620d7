/*
 * Keeps the playlist's ItemSources inside a single u instance and exposes index-based reads and
 * synchronized edits. Each edit checks its indexes first and silently does nothing when one is out
 * of range.
 */
package com.pelnotra.abb.player.source;

import android.os.Handler;

import e.b.b.a.i1.l0;
import e.b.b.a.i1.u;

public class Playlist {
    private final u sources = new u(false, new l0.a(0));

    public ItemSource getSource(int index){
        // Returns null instead of throwing for a bad index, and insertEmptyAt relies on this.
        if(index < 0 || index >= size()) return null;
        return (ItemSource) sources.a(index);
    }

    public u getSources(){
        return sources;
    }

    public int size(){
        return sources.c();

    }

    public synchronized void removeAt(int index){
        if(index < 0 || index >= sources.c()) return;

        sources.b(index);
    }

    public synchronized void clear(){
        while(sources.c() > 0) sources.b(0);
    }

    public synchronized void add(ItemSource source){
        sources.a(source);
    }

    public synchronized void move(int from,int to){
        if(from < 0 || to < 0) return;
        if(from >= sources.c() || to >= sources.c()) return;

        sources.a(from,to);
    }


    public synchronized void insertEmptyAt(int index, Handler eventHandler, Runnable actionOnCompletion){
        ItemSource source = getSource(index);
        // Avoids stacking a second placeholder when the slot already holds an EmptySource.
        if(source instanceof EmptySource) return;

        insertAt(index,new EmptySource(),eventHandler,actionOnCompletion);
    }

    public synchronized void insertAt(int index, ItemSource source, Handler eventHandler, Runnable actionOnCompletion){
        if(index < 0 || index >= sources.c()) return;

        // The new source goes right after index, so with 3 items insertAt(1) places it at position
        // 2. Because index must name an existing item, this cannot append past the end.
        sources.a(index + 1,source);
        sources.a(index,eventHandler,actionOnCompletion);
    }

}
