/*
 * Reuses MenuHeroInvLE's screen with type 130, where LE passes 129.
 */
package org.velnora.dsa01.menus;

public class MenuHeroInvAE extends MenuHeroInvLE
{
	public MenuHeroInvAE	()							{ super(130); }
}
