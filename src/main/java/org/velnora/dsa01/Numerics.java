package org.velnora.dsa01;

/**
 * Marker interface of the game logic classes; it declares no members.
 */
public interface Numerics {
}
