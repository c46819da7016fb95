package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeTurns extends EventType {
    /**
     * Byte offset+1 is the turn counter. Only exactly zero marks the event; any other value,
     * negative included, leaves it untouched.
     */
    public void handle(Game game, byte[] event, int offset){
        // mark the event as done once its turn counter has run out
        if (event[offset+1] == 0) {
            event[offset] |= 0xc0;
        }
    }

    /**
     * Appends the raw turn counter as a signed byte, e.g. "[3t]".
     */
    public StringBuffer append(StringBuffer sb, byte[] event, int offset){
        return super.append(sb, event, offset).append('[').append(event[offset+1]).append("t]");
    }

}
