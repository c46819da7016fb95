/*
 * Chooses the interface language from a saved option or the system locale and loads that
 * language's text resource. It also provides a linear congruential random generator that keeps its
 * seed in a shared static field.
 */
package org.velnora.dsa01;

import java.util.Locale;

import javax.microedition.io.ResourceManager;

public final class CLResourceManager extends ResourceManager
{
	static final String CONST_NUMERICS = "/res/dat/numerics.dat";
	static final String CONST_SETTINGS = "/res/dat/settings.dat";

	public static final String[] Languages = { "de", "en" };

	public static int RandomSeed;
	public static int UserLanguage;

	static void Init()
	{
		String s;

		// Bit 6 marks a user choice, and the low six bits hold the language index.
		UserLanguage = MainMenu.Options[42];
 
		// bit 6 set: language chosen by the user, otherwise taken from the system locale
		if ( (UserLanguage & 64) != 0 )
		{
			UserLanguage &= 63;
		}
		else
		{
			s = Locale.getDefault().getLanguage();

			if ( s.equals("de") )
			{
				UserLanguage = 0;
			}
			else if ( s.equals("fr") )
			{
				UserLanguage = 2;
			}
			else if ( s.equals("es") )
			{
				UserLanguage = 3;
			}
			else if ( s.equals("it") )
			{
				UserLanguage = 4;
			}
			else if ( s.equals("pt") )
			{
				UserLanguage = 6;
			}
			else
			{
				UserLanguage = 1;
			}
		}

		// Index 5 and any index above 6 load no text resource.
		if ( UserLanguage == 0 )		Texts.loadXMLResource("text.de.xml");
		else if ( UserLanguage == 1 )	Texts.loadXMLResource("text.en.xml");
		else if ( UserLanguage == 2 )	Texts.loadXMLResource("text.fr.xml");
		else if ( UserLanguage == 3 )	Texts.loadXMLResource("text.es.xml");
		else if ( UserLanguage == 4 )	Texts.loadXMLResource("text.it.xml");
		else if ( UserLanguage == 6 ) Texts.loadXMLResource("text.pt.xml");
	}

	/**
	 * The seed is multiplied by 0x19660d and incremented, wrapping on overflow. The unsigned shift
	 * keeps the value non-negative, giving 0..n-1 for positive n; n == 0 throws
	 * ArithmeticException.
	 */
	public static int Random(int n)
	{
		RandomSeed *= 0x19660d;
		++RandomSeed;
		return ( RandomSeed >>> 1 ) % n;
	}
}
