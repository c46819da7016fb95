/*
 * Builds and serves the three startup screens: a localized splash chosen by the user's language
 * index, then two logos held in the last two of nine slots.
 */
package org.velnora.dsa01;

public class SplashScreen {

	public static CLMemSprite[] Init()
	{
		// Slots 0 to 6 follow the language order of the advertise arrays in Sprites, and the two
		// logos must stay last for Load and Get to find them.
		CLMemSprite[] res = new CLMemSprite[9];
		
		res[0] = new CLMemSprite(1, 1, "splashscreen.de.png");
		res[0 + 1] = new CLMemSprite(1, 1, "splashscreen.en.png");
		res[0 + 2] = new CLMemSprite(1, 1, "splashscreen.fr.png");
		res[0 + 3] = new CLMemSprite(1, 1, "splashscreen.es.png");
		res[0 + 4] = new CLMemSprite(1, 1, "splashscreen.it.png");
		res[0 + 5] = new CLMemSprite(1, 1, "splashscreen.nl.png");
		res[0 + 6] = new CLMemSprite(1, 1, "splashscreen.pt.png");
		res[0 + 7] = new CLMemSprite(1, 1, "logo-xendex.png");
		res[0 + 8] = new CLMemSprite(1, 1, "logo-velnora.png");

		return res;
	}
	
	public static void Load()
	{
	      // Loads exactly the entries Get returns for idx 0 to 2; UserLanguage must stay within 0
	      // to 6 to pick a splash rather than a logo.
	      Sprites.GFX_SPLASH_SCREEN[CLResourceManager.UserLanguage].load();
	      Sprites.GFX_SPLASH_SCREEN[Sprites.GFX_SPLASH_SCREEN.length - 2].load();
	      Sprites.GFX_SPLASH_SCREEN[Sprites.GFX_SPLASH_SCREEN.length - 1].load();
	}
	
	public static int Count()
	{
		return 3;
	}
	
	public static ISprite Get(int idx)
	{
		int pos;
		
		// First screen is the localized splash, the rest are the logos at the end of the array
		if (idx == 0) pos = CLResourceManager.UserLanguage; else
			pos = Sprites.GFX_SPLASH_SCREEN.length - Count() + idx;

		return Sprites.GFX_SPLASH_SCREEN[pos];
	}
	
	public static boolean ShowNextURL()
	{
		return false;		
	}
	
	public static boolean ShowForum()
	{
		return false;
	}
	
	public static boolean ShowAdLink()
	{
		return false;		
	}
	
}
