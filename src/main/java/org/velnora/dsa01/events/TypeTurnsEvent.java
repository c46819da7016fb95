/*
 * Marks an event done by setting the top two bits of its first byte, once a referenced event has
 * fired and the event's own turn counter is zero.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeTurnsEvent extends EventType {
    public void handle(Game game, byte[] event, int offset){
        // Byte offset+1 picks a bit counted from the top of eventsTriggered, so 0 tests bit 63 and
        // 5 tests bit 58.
        if ((game.eventsTriggered>>>63-event[offset+1]&1) != 0L && event[offset+2] == 0) {
            event[offset] |= 0xc0;
        }
    }

    public StringBuffer append(StringBuffer sb, byte[] event, int offset){
        return super.append(sb, event, offset).append('[').append(event[offset+2]).append("t->").append(event[offset+1]+1).append(']');
    }

}
