/*
 * Adds nothing to UnitMagic, so it behaves exactly like it.
 */
package org.velnora.dsa01.actions;

public class UnitMagicD extends UnitMagic {


}
