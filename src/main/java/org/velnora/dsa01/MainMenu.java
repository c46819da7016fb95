/*
 * Abstract base for the game's menu states. It holds a list model that subclasses fill and paint:
 * rows in entries, per-row text in options, per-row actions in values, and the selection in
 * actEntry and maxEntry. It also holds static state shared by all menus: the running game, the
 * active hero, persisted option bytes, an exception log and one StringBuffer. When a menu is
 * attached through setMIDlet, hero-related types refresh hero data, and the AT/PA types compute a
 * row-by-row breakdown from Hero.HeroValues, game.unitValues, game.mapValues and Game.Data tables.
 * Text helpers replace hero placeholders and word-wrap the result into entries, and Initialize
 * must run before any menu reads Options or Game.Data.
 */
package org.velnora.dsa01;

import java.util.TimeZone;

import org.velnora.dsa01.menus.MenuHeroGPAttributes;
import org.velnora.dsa01.menus.MenuHeroNameError;


public abstract class MainMenu extends CLState implements Constants
{
	/**
	 * Menu state ids, passed to subclasses through the constructor and stored in values rows. All
	 * of them stay below 256, so a row can pack an id in the low byte and a parameter above it:
	 * MENU_HERO_ANSAGE | (12 << 8) gives 132 + 3072 = 3204.
	 */
	protected static final int MENU_ACCOUNT_CHOICE = 164;
	protected static final int MENU_ACCOUNT_CREATE = 165;
	protected static final int MENU_ACCOUNT_CREATE_ERROR = 166;
	protected static final int MENU_ACCOUNT_CREATE_REQUEST = 167;
	protected static final int MENU_ACCOUNT_CREATE_RESPONSE = 168;
	protected static final int MENU_ACCOUNT_DOWNLOAD_REQUEST = 175;
	protected static final int MENU_ACCOUNT_LIST_REQUEST = 172;
	protected static final int MENU_ACCOUNT_LOGIN_REQUEST = 170;
	protected static final int MENU_ACCOUNT_SEND_PASSWORD_REQUEST = 178;
	protected static final int MENU_ACCOUNT_UPLOAD_REQUEST = 169;
	protected static final int MENU_ADVERTISE = 171;
	protected static final int MENU_APP_STORE = 179;
	protected static final int MENU_CAMPAGNE = 43;
	protected static final int MENU_CAMPAGNE_WAIT = 13;
	protected static final int MENU_CHEAT_EVENTS = 158;
	protected static final int MENU_CHEAT_TASKS = 159;
	protected static final int MENU_CREDITS = 5;
	protected static final int MENU_DELETE = 34;
	protected static final int MENU_DELETE_HERO = 45;
	protected static final int MENU_DELETE_HERO_CONTINUE = 47;
	protected static final int MENU_DELETE_HERO_DELETE = 150;
	protected static final int MENU_DELETE_HERO_DELETE_WAIT = 151;
	protected static final int MENU_DELETE_HERO_WAIT = 46;
	protected static final int MENU_DELETE_WAIT = 24;
	protected static final int MENU_DIFFICULTY = 79;
	protected static final int MENU_DOWNLOAD_BATTLE = 36;
	protected static final int MENU_DOWNLOAD_BATTLE_THREAD = 56;
	protected static final int MENU_DOWNLOAD_BATTLE_WAIT = 26;
	protected static final int MENU_DOWNLOAD_HERO = 37;
	protected static final int MENU_DOWNLOAD_HERO_THREAD = 57;
	protected static final int MENU_DOWNLOAD_HERO_WAIT = 27;
	protected static final int MENU_DOWNLOAD_LEVEL = 30;
	protected static final int MENU_DOWNLOAD_LEVEL_THREAD = 50;
	protected static final int MENU_DOWNLOAD_LEVEL_WAIT = 20;
	protected static final int MENU_DOWNLOAD_SAVEGAME = 33;
	protected static final int MENU_DOWNLOAD_SAVEGAME_THREAD = 53;
	protected static final int MENU_DOWNLOAD_SAVEGAME_WAIT = 23;
	protected static final int MENU_DOWNLOAD_SETTINGS = 31;
	protected static final int MENU_DOWNLOAD_SETTINGS_THREAD = 51;
	protected static final int MENU_DOWNLOAD_SETTINGS_WAIT = 21;
	protected static final int MENU_EXCEPTIONS = 39;
	protected static final int MENU_EXIT = 6;
	protected static final int MENU_FINAL_GAME = 161;
	protected static final int MENU_FINAL_GAMES = 160;
	protected static final int MENU_FINAL_GAME_INFO = 163;
	protected static final int MENU_FINAL_GAME_SAVE = 162;
	protected static final int MENU_FINISH = 145;
	protected static final int MENU_FINISH_WAIT = 146;
	protected static final int MENU_HELP = 176;
	protected static final int MENU_HELP_ICONS = 177;
	protected static final int MENU_HELP_MENU = 2;
	protected static final int MENU_HERO = 42;
	protected static final int MENU_HEROS = 15;
	protected static final int MENU_HERO_ADD_NAME = 152;
	protected static final int MENU_HERO_ADD_NAME_WAIT = 153;
	protected static final int MENU_HERO_ANSAGE = 132;
	protected static final int MENU_HERO_AP_ADVANCES = 101;
	protected static final int MENU_HERO_AP_ATTRIBUTES = 102;
	protected static final int MENU_HERO_AP_INFO = 104;
	protected static final int MENU_HERO_AP_INFO1 = 103;
	protected static final int MENU_HERO_AP_MENU = 100;
	protected static final int MENU_HERO_EXTRAS_MENU = 111;
	protected static final int MENU_HERO_GP_ADVANCES = 93;
	protected static final int MENU_HERO_GP_ADVANCES2 = 117;
	protected static final int MENU_HERO_GP_ATTRIBUTES = 94;
	protected static final int MENU_HERO_GP_CANCEL = 95;
	protected static final int MENU_HERO_GP_INFO = 91;
	protected static final int MENU_HERO_GP_INFO2 = 97;
	protected static final int MENU_HERO_GP_INFO3 = 98;
	protected static final int MENU_HERO_GP_INFO4 = 105;
	protected static final int MENU_HERO_GP_MENU = 90;
	protected static final int MENU_HERO_GP_VALUES = 92;
	protected static final int MENU_HERO_INC_ATTRIBUTES = 106;
	protected static final int MENU_HERO_INC_MENU = 112;
	protected static final int MENU_HERO_INC_VALUES = 118;
	protected static final int MENU_HERO_INFO = 76;
	protected static final int MENU_HERO_INFO_ADVANCES = 116;
	protected static final int MENU_HERO_INFO_ATTRIBUTES = 115;
	protected static final int MENU_HERO_INFO_INFO = 131;
	protected static final int MENU_HERO_INFO_INFO_C = 134;
	protected static final int MENU_HERO_INFO_INFO_OK = 136;
	protected static final int MENU_HERO_INFO_MENU = 110;
	protected static final int MENU_HERO_INFO_MENU2 = 119;
	protected static final int MENU_HERO_INFO_VALUES = 113;
	protected static final int MENU_HERO_INFO_VALUES2 = 114;
	protected static final int MENU_HERO_INV_AE = 130;
	protected static final int MENU_HERO_INV_ARMOUR = 124;
	protected static final int MENU_HERO_INV_ARMOURS = 121;
	protected static final int MENU_HERO_INV_EXTRA = 125;
	protected static final int MENU_HERO_INV_EXTRAS = 122;
	protected static final int MENU_HERO_INV_GIVE_ACT = 127;
	protected static final int MENU_HERO_INV_GIVE_USELESS = 128;
	public static final int MENU_HERO_INV_LE = 129;
	protected static final int MENU_HERO_INV_THROW = 126;
	protected static final int MENU_HERO_INV_WEAPON = 123;
	protected static final int MENU_HERO_INV_WEAPONS = 120;
	protected static final int MENU_HERO_LOAD = 173;
	protected static final int MENU_HERO_LOAD_LIST = 174;
	protected static final int MENU_HERO_NAME_CHOICE = 138;
	protected static final int MENU_HERO_NAME_ERROR = 133;
	protected static final int MENU_HERO_NAME_INFO = 135;
	protected static final int MENU_HERO_NAME_SELECT = 137;
	protected static final int MENU_HERO_SHOW_AT = 107;
	protected static final int MENU_HERO_SHOW_PA = 108;
	protected static final int MENU_HERO_TEXT = 75;
	protected static final int MENU_INFO = 16;
	protected static final int MENU_INFO_C = 17;
	protected static final int MENU_INGAME_RESULT = 141;
	protected static final int MENU_INGAME_RESULT_WAIT = 147;
	protected static final int MENU_INGAME_SPEECH = 142;
	protected static final int MENU_INGAME_TEXT = 140;
	protected static final int MENU_INTERNET = 4;
	protected static final int MENU_LANGUAGES = 29;
	protected static final int MENU_LEVEL = 44;
	protected static final int MENU_LEVEL_LOAD = 49;
	protected static final int MENU_LEVEL_LOAD_WAIT = 19;
	protected static final int MENU_LEVEL_WAIT = 14;
	protected static final int MENU_LOAD = 41;
	protected static final int MENU_LOAD_LOAD = 48;
	protected static final int MENU_LOAD_LOAD_WAIT = 18;
	protected static final int MENU_LOAD_WAIT = 11;
	protected static final int MENU_MAIN = 9;
	protected static final int MENU_MAIN_FIRST = 7;
	protected static final int MENU_MISSION_GOAL = 70;
	protected static final int MENU_MISSION_GOAL_FROM_GAME = 71;
	protected static final int MENU_OPTIONS = 3;
	protected static final int MENU_OPTIONS_ANIMATION = 182;
	protected static final int MENU_OPTIONS_LANGUAGE = 181;
	protected static final int MENU_OPTIONS_SOUND = 180;
	protected static final int MENU_PLAY = 8;
	protected static final int MENU_PLAY_CONTINUE = 10;
	protected static final int MENU_PLAY_CONTINUE_WAIT = 155;
	protected static final int MENU_PLAY_REDO_WAIT = 154;
	protected static final int MENU_PLAY_WAIT = 1;
	protected static final int MENU_RESULT = 143;
	protected static final int MENU_RESULT_WAIT = 144;
	protected static final int MENU_SAVE = 72;
	protected static final int MENU_SAVE_ASK = 74;
	protected static final int MENU_SAVE_ERROR = 78;
	protected static final int MENU_SAVE_RESULT = 156;
	protected static final int MENU_SAVE_RESULT_WAIT = 157;
	protected static final int MENU_SAVE_SAVED = 77;
	protected static final int MENU_SAVE_WAIT = 73;
	protected static final int MENU_SAVE_WAIT_SAVED = 62;
	protected static final int MENU_SAVING_WAIT = 80;
	protected static final int MENU_SET_SETTINGS = 35;
	protected static final int MENU_SET_SETTINGS_WAIT = 25;
	protected static final int MENU_SOUND = 0;
	protected static final int MENU_THREAD_ERROR2 = 60;
	protected static final int MENU_THREAD_READY2 = 61;
	protected static final int MENU_UNIT_MAGIC = 148;
	protected static final int MENU_UPLOAD_HERO = 38;
	protected static final int MENU_UPLOAD_HERO_THREAD = 58;
	protected static final int MENU_UPLOAD_HERO_WAIT = 28;
	protected static final int MENU_UPLOAD_SAVEGAME = 32;
	protected static final int MENU_UPLOAD_SAVEGAME_THREAD = 52;
	protected static final int MENU_UPLOAD_SAVEGAME_WAIT = 22;

	/**
	 * The shared running game. The AT and PA breakdowns built in setMIDlet dereference it without
	 * a null check, so it must be set before those two menu types are attached.
	 */
	public static Game game;
	
	protected CLMIDlet midlet;
	/**
	 * Index of the selected row. getActValue and getActIndex read it, and it is expected to stay
	 * within 0 to maxEntry-1.
	 */
	protected int actEntry;
	protected String title;
	protected String leftText;
	protected String rightText;
	/**
	 * Number of rows in use in entries and values; the AT/PA builders and removeActEntry keep it
	 * in step with the filled slots.
	 */
	protected int maxEntry;
	/**
	 * Pixel width limit for the first two wrapped lines of each block in initTextRepeated; later
	 * lines use 420.
	 */
	protected int maxl=420;
	protected String[] entries;
	protected String[] options;
	/**
	 * Per-row action: either a menu id with an optional parameter shifted left by 8, or -1.
	 * removeActEntry also shifts a second band of this array that starts at index 32.
	 */
	protected int[] values = null;
	/**
	 * initMenu sets buttons[0] to 3 when the menu can be cancelled and to -1 otherwise.
	 */
	protected int[] buttons = new int[] {-1,-1,-1,-1,-1};
	/**
	 * Bit c is set for each entry row c that initTextRepeated fills.
	 */
	protected long smallFont=0;	
	protected int face=-1;
	
	
	protected int displayCounter;
	
	protected static boolean SaveHeroData = false; 
	
	/**
	 * Fixed log of up to 20 caught exceptions, filled by AddException.
	 */
	protected static Throwable[] Exceptions = new Throwable[20];
	/**
	 * Stores t in the first empty slot. Once all 20 slots are taken, further exceptions are
	 * dropped without notice.
	 */
	public static void AddException(Throwable t)
	{
		for(int i=0; i<Exceptions.length; i++)
		{
			if(Exceptions[i] == null)
			{
				Exceptions[i] = t;
				break;
			}
		}
	}
	
	protected static byte[] OldHeroValues;
	/**
	 * ActHero selects the hero's 384-byte block in Hero.HeroValues at offset ActHero*384. The
	 * value 3 takes separate formulas in the AT/PA menus.
	 */
	public static int ActHero,SecondHero,SecondUnit;
	
	/**
	 * Menu id chosen at construction; setMIDlet branches on it.
	 */
	protected final int type;
	
	public MainMenu(int type)
	{
		this.type = type;
	}
	
	/**
	 * Called when the menu becomes active; it resets msPerFrame to 0 and refreshes hero data for
	 * the types that show it. The extras menu recounts items into values[0..2], which a subclass
	 * must already have allocated, or the step is skipped. The AT/PA menus rebuild all their rows
	 * here, so reopening them shows current values.
	 */
	public void setMIDlet(CLMIDlet midlet)
	{
		this.midlet = midlet;
		this.midlet.msPerFrame = 0;
		
		if(type == MENU_HERO_EXTRAS_MENU && values != null)
		{
			values[0] = Hero.HeroHasWeaponsFor(ActHero,SecondHero);
			values[1] = Hero.HeroHasArmoursFor(ActHero,SecondHero);			
			values[2] = Hero.HeroHasExtrasFor(ActHero,SecondHero);			
		}
		
		// The range covers MENU_HERO_EXTRAS_MENU (111) through MENU_HERO_INFO_ADVANCES (116),
		// which includes the INC and INFO value and attribute menus.
		if(type >= MENU_HERO_EXTRAS_MENU && type <= MENU_HERO_INFO_ADVANCES)
		{
			Hero.HeroRecompute(ActHero);

			// The copy runs after HeroRecompute, so the unit receives the freshly computed hero
			// values; it happens only when game.missionId is 0 or more.
			if(game != null && game.missionId>=0)
			{
				game.copyHeroValues(ActHero,game.getHeroUnit(ActHero),false);
			}
		}
		if(type == MENU_HERO_SHOW_AT) initShowATMenu();
		if(type == MENU_HERO_SHOW_PA) initShowPAMenu();
	}
	
	public void keyReleased(int key)
	{
		
	}
	
	public abstract void keyPressed(int k);
	
	
	/**
	 * Subclasses override updateDefault for per-frame work; update only forwards to it.
	 */
	public void update(int time)
	{
		updateDefault(time);
	}
	
	protected void updateDefault(int time)
	{
		
	}
	
	public abstract void paint(CLScreen screen);
	
	/**
	 * Prompts for a name of at most 10 characters, trims it, and accepts it only if 1 to 10
	 * characters remain and at least one is an ASCII letter. A rejected name pushes
	 * MenuHeroNameError, passing delete on, and returns false. A null result returns false with no
	 * change. Only an accepted name is stored through Hero.HeroSetName, and it returns true.
	 * Example: "  42 " trims to "42", has no letter, and is rejected.
	 */
	protected boolean addHeroName(boolean delete)
	{
		String Result = midlet.getUserString("TXT_MENU_HERO_NAME_TITLE",
													 "TXT_MENU_HERO_NAME_LEFT",
													 "TXT_MENU_HERO_NAME_RIGHT",
													 "",
													 10,false);
		
		if(Result != null)
		{
			Result = Result.trim();
			if(Result.length()>10) Result = Result.substring(0,10);
			// the name needs at least one latin letter
			boolean ok = false;
			for(int i=Result.length()-1;i>=0;i--)
			{
				char c = Result.charAt(i);
				// Together the three comparisons accept 'A'..'Z' and 'a'..'z' but reject the
				// characters between the two ranges, such as '[' or '_'.
				if(c>='A' && (c <= 'Z' || c>='a') && c<='z')
				{
					ok = true;
					break;
				}
			}

			if(Result.length() < 1 || Result.length() > 10 || !ok)
			{
				midlet.pushState(new MenuHeroNameError(delete));
				return false;
			}
			Hero.HeroSetName(midlet,MainMenu.ActHero,Result);
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the attack breakdown for ActHero. options is split into bands of 20: [n] holds the
	 * left text, [20+n] the modifier shown, and [40+n] and [60+n] the info text and title keys for
	 * MENU_INFO rows. options[19] holds the base value. The local at accumulates the unit's value
	 * with conditional adjustments, tb holds the terrain modifier, and the last rows show their
	 * sum.
	 */
	protected void initShowATMenu()
	{
		// hero data block of the active hero
		int ha = ActHero*384;
		entries = new String[20];
		options = new String[80];
		values = new int[20];
		
		initMenu("TXT_MENU_HERO_SHOW_AT_TITLE", true);
		
		entries[0] = Texts.getIndexed("TXT_MENU_HERO_SHOW_AT_00",0); 
		entries[1] = Texts.getIndexed("TXT_MENU_HERO_SHOW_AT_00",1); 
		
		int uo = game.getHeroUnit(ActHero), v;
		
		
		// With vN meaning HeroValues[ha+N], hero 3 uses (v2+v4+v7+2)/5 + v21. Other heroes use
		// (v0+v5+v7+2)/5 plus v21 halved and rounded up. Example for others: 12, 13, 11 and v21 =
		// 5 give 38/5 = 7, plus 6>>1 = 3, so 10.
		v = (ActHero==3) ?
			((Hero.HeroValues[ha + 2] + Hero.HeroValues[ha + 4] + Hero.HeroValues[ha + 7] + 2) / 5) +
			Hero.HeroValues[ha + 21]:
			((Hero.HeroValues[ha + 0] + Hero.HeroValues[ha + 5] + Hero.HeroValues[ha + 7] + 2 ) / 5) +
			((Hero.HeroValues[ha + 21] + 1) >> 1);

		options[19] = String.valueOf(v);
		
		maxEntry = 0;

		// wg picks a slot. The byte at ha+64+wg indexes the Game.Data tables below, and the byte
		// at ha+96+wg is compared with 12.
		byte wg = Hero.HeroValues[ha + 39];
		byte wff = Hero.HeroValues[ha + 64+wg];
		
		// Hero 3 gets no BE or weapon rows. maxEntry therefore stays 0, and the next rows
		// overwrite the texts put in entries[0] and entries[1] above.
		if(ActHero != 3)
		{
			// BE is halved with >>1, rounding down, and negated: BE 3 shows -1.
			options[20] = String.valueOf(-(Hero.HeroGetEffectiveBE(ActHero,true) >> 1));

			values[0] = MENU_HERO_EXTRAS_MENU;
			options[0] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT0");
			
			// The table value at 44828+wff is reduced when HeroValues[ha+7] is below the threshold
			// at 44636+wff. The reduction is the shortfall divided, as an integer, by the divisor
			// at 44684+wff. Example: threshold 14, value 11 and divisor 2 give a reduction of 1.
			v = Game.Data[44828+wff];
			if(Hero.HeroValues[ha+7] < Game.Data[44636+wff])
				v -= (Game.Data[44636+wff]-Hero.HeroValues[ha+7])/Game.Data[44684+wff];
			options[21] = String.valueOf(v); 
			
			// The active weapon's index rides above bit 8, so the row can open that weapon.
			values[1] = MENU_HERO_INV_WEAPON | (Hero.HeroGetActWeapon(ActHero)<<8);
			options[1] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT0");
			
			maxEntry += 2;
		}

	
		if(Hero.HeroValues[ha + 96 + wg] >= 12)
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_03");
			// The row lands at index maxEntry, which is 0 for hero 3 and 2 otherwise, so its
			// modifier goes to options[20+maxEntry].
			options[20+maxEntry] = String.valueOf((ActHero==3) ? -12 : -6);
			values[maxEntry] = MENU_HERO_INV_WEAPONS;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT1");
			maxEntry++;
		}
		
		// at starts from unitValues[3584+uo]. It gains HeroValues[ha+381] when
		// unitValues[4928+uo], the PA base used by initShowPAMenu, exceeds that value. This
		// happens whether or not the 0x40 row below is shown.
		int at = game.unitValues[3584+uo]; 
		if(game.unitValues[4928+uo] > Hero.HeroValues[ha+381]) at += Hero.HeroValues[ha + 381];
		
		// Each flagged row subtracts its hero value only while at still exceeds it; otherwise mod
		// stays 0 and the row keeps the LEFT2 text. Example: at 8 with value 5 gives mod -5 and at
		// 3, while at 4 with value 5 leaves at unchanged.
		if((Hero.HeroValues[ha + 16] & 0x10) != 0)
		{
			int mod = 0;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT2");
			values[maxEntry] = MENU_HERO_ANSAGE | (12 << 8);
			if(at > Hero.HeroValues[ha + 380])
			{
				mod = -Hero.HeroValues[ha + 380];
				if(mod != 0) options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT3");
				at += mod;
			}
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_04");
			options[20+maxEntry] = String.valueOf(mod);
			maxEntry++;
		}
		
		// Same rule as the row above, using flag 0x10 in byte 17, the value at ha+383 and ANSAGE
		// parameter 20.
		if((Hero.HeroValues[ha + 17] & 0x10) != 0)
		{
			int mod = 0;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT2");
			values[maxEntry] = MENU_HERO_ANSAGE | (20 << 8);
			if(at > Hero.HeroValues[ha + 383])
			{
				mod = -Hero.HeroValues[ha + 383];
				if(mod != 0) options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT3");
				at += mod;
			}
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_05");
			options[20+maxEntry] = String.valueOf(mod);
			maxEntry++;
		}
		
		if((Hero.HeroValues[ha + 17] & 4) != 0)
		{
			int mod = 0;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT2");
			values[maxEntry] = MENU_HERO_ANSAGE | (18 << 8);
			if(at > Hero.HeroValues[ha + 382])
			{
				mod = -Hero.HeroValues[ha + 382];
				if(mod != 0) options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT3");
				at += mod;
			}
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_06");
			options[20+maxEntry] = String.valueOf(mod);
			maxEntry++;
		}
		
		// Displays the bonus that was already folded into at above, without adding it again. A
		// positive value gets an explicit '+', since String.valueOf adds none.
		if((Hero.HeroValues[ha + 16] & 0x40) != 0)
		{
			byte bonus = 0;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT2");
			values[maxEntry] = MENU_HERO_ANSAGE | (14 << 8);
			if(game.unitValues[4928+uo] > Hero.HeroValues[ha + 381])
			{
				bonus = Hero.HeroValues[ha + 381];
				if(bonus != 0) options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT3");
			}
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_07");
			if(bonus > 0)
				options[20+maxEntry] = "+" + String.valueOf(bonus);
			else
				options[20+maxEntry] = String.valueOf(bonus);
			maxEntry++;
		}
	
		// Display-only row with value -1. The left text is unitValues[8736+uo] followed by the
		// LEFT4 text, and the right text is the negated value at 8960.
		if (game.unitValues[8736+uo] != 0)
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_09");
			values[maxEntry] = -1;
			options[maxEntry] = String.valueOf(game.unitValues[8736+uo]) + Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT4");
			options[20+maxEntry] = String.valueOf(-game.unitValues[8960+uo]);
			maxEntry++;
		}
		
		if (game.unitValues[7616+uo] != 0) 
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_10");
			values[maxEntry] = -1;
			options[maxEntry] = String.valueOf(game.unitValues[7616+uo]) + Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT4");
			options[20+maxEntry] = "+" + String.valueOf(game.unitValues[13664+uo]);
			maxEntry++;
		}
	
		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_11");
		values[maxEntry] = MENU_INFO;
		options[40+maxEntry] = "TXT_MENU_INFO_TEXT_WOUND";
		options[60+maxEntry] = "TXT_MENU_INFO_TITLE_WOUND";
		options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT0");
		// Shows the difference between this unit's values at 3584 and 4256.
		options[20+maxEntry] = String.valueOf(game.unitValues[3584+uo] - game.unitValues[4256+uo]);
		maxEntry++;
		
		// terrain modifier of the field the hero stands on
		v = Game.GetIndexOf(game.unitValues[224+uo],game.unitValues[448+uo]);
		// The cell's low 4 bits plus the byte unitValues[uo] times 8 index the table at 34803.
		// With flag 0x20 in byte 16 and cell kind 5, tb is halved by >>1, which rounds toward
		// minus infinity: -3 becomes -2 and 3 becomes 1.
		int tb = Game.Data[34803 + (game.mapValues[3072 + v] & 15) + game.unitValues[0+uo]*8];	

		if(((Hero.HeroValues[ha+16] & 0x20) != 0) && ((game.mapValues[3072+v] & 15) == 5))
		{
			tb = tb >> 1;
		}
			
		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_12");
		values[maxEntry] = MENU_INFO;
		options[40+maxEntry] = "TXT_MENU_INFO_TEXT_TERRAIN";
		options[60+maxEntry] = "TXT_MENU_INFO_TITLE_TERRAIN";
		options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_LEFT0");
		if(tb > 0)
			options[20+maxEntry] = "+" + String.valueOf(tb);
		else
			options[20+maxEntry] = String.valueOf(tb);
		maxEntry++;
		
		// The total shown is at + tb. The BE, weapon and wound rows above are only displayed and
		// do not enter it.
		v = at + tb;
		
		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_13");
		values[maxEntry] = -1;
		options[20+maxEntry] = String.valueOf(v);
		maxEntry++;
		
		// A total of 0 or less adds one more row showing 1.
		if(v <= 0)
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_AT_14");
			values[maxEntry] = -1;
			options[20+maxEntry] = "1";
			maxEntry++;
		}
		
	}

	/**
	 * Builds the parry breakdown using the same options bands as the AT menu. pa starts from
	 * unitValues[4928+uo]. Unlike the AT menu, the special-ability bonus rows here are added into
	 * pa.
	 */
	protected void initShowPAMenu()
	{
		// hero data block of the active hero
		int ha = ActHero*384;
		entries = new String[20];
		options = new String[80];
		values = new int[20];
		

		initMenu("TXT_MENU_HERO_SHOW_PA_TITLE", true);
		

		entries[0] = Texts.get("TXT_MENU_HERO_SHOW_PA_00");
		int v, uo = game.getHeroUnit(ActHero);


		// The base is (v2+v5+v7+2)/5, plus v21>>1 (rounded down) for heroes other than 3. Example:
		// 12, 13, 11 and v21 = 5 give 7 + 2 = 9.
		v = (Hero.HeroValues[ha + 2 ] + Hero.HeroValues[ha + 5 ] + Hero.HeroValues[ha + 7 ] + 2) / 5;
		if(ActHero != 3) v += Hero.HeroValues[ha + 21 ] >> 1;
		options[19] = String.valueOf(v);

		int pa = game.unitValues[4928+uo];
		options[0] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
		values[0] = MENU_HERO_EXTRAS_MENU;
		// Hero 3 shows the full BE; other heroes show half, rounded up. So BE 3 shows -2 here,
		// whereas the AT menu shows -1.
		v = Hero.HeroGetEffectiveBE(ActHero,true);
		if(ActHero != 3) v = (v + 1) >> 1;
		options[20] = String.valueOf(-v);
		maxEntry = 1;

		if(ActHero != 3)
		{
			byte wg = Hero.HeroValues[ha + 39];
			byte wff = Hero.HeroValues[ha + 64+wg];

			entries[1] = Texts.get("TXT_MENU_HERO_SHOW_PA_02");
			values[1] = MENU_HERO_INV_WEAPON | (Hero.HeroGetActWeapon(ActHero)<<8);
			options[1] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");

			// Same threshold reduction as the AT weapon row, but the base comes from 44876+wff.
			v = Game.Data[44876+wff];
			if(Hero.HeroValues[ha+7] < Game.Data[44636+wff])
				v -= (Game.Data[44636+wff]-Hero.HeroValues[ha+7])/Game.Data[44684+wff];
			options[21] = String.valueOf(v); 

			maxEntry++;
		
			if(Hero.HeroValues[ha + 96+wg] >= 12)
			{       
				entries[2] = Texts.get("TXT_MENU_HERO_SHOW_PA_03");
				values[2] = MENU_HERO_INV_WEAPONS;
				options[2] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT1");
				options[22] = "-6";
				maxEntry++;
			}
		}

	
		// Subtracts HeroValues[ha+381] only when pa exceeds it, and adds the result into pa.
		if((Hero.HeroValues[ha + 16] & 0x40) != 0)
		{
			v = 0;
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT2");
			values[maxEntry] = MENU_HERO_ANSAGE | (14 << 8);
		
			if(pa > Hero.HeroValues[ha + 381])
			{
				v = -Hero.HeroValues[ha + 381];
			}

			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_04");
			if(v != 0) options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT3");
			options[20+maxEntry] = String.valueOf(v);
			maxEntry++;
			pa += v;
		}

		byte u = game.unitValues[0+uo];
		
		// Only the highest of flags 8, 4 and 2 in byte 16 counts, adding 9, 6 or 3 to pa; the else
		// chain keeps them from stacking.
		if((Hero.HeroValues[ha + 16] & 8) != 0)
		{
			pa += 9;
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_05");
			values[maxEntry] = MENU_INFO;
			options[40+maxEntry] = "TXT_MENU_HERO_INFO_INFO_SF11";
			options[60+maxEntry] = "TXT_MENU_HERO_AP_ADVANCES_02";
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
			options[20+maxEntry] = "+9";
			maxEntry++;
		}
		else if((Hero.HeroValues[ha + 16] & 4) != 0)
		{
			pa += 6;
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_06");
			values[maxEntry] = MENU_INFO;
			options[40+maxEntry] = "TXT_MENU_HERO_INFO_INFO_SF10";
			options[60+maxEntry] = "TXT_MENU_HERO_AP_ADVANCES_01";
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
			options[20+maxEntry] = "+6";
			maxEntry++;
		}
		else if((Hero.HeroValues[ha + 16] & 2) != 0)
		{
			pa += 3;
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_07");
			values[maxEntry] = MENU_INFO;
			options[40+maxEntry] = "TXT_MENU_HERO_INFO_INFO_SF09";
			options[60+maxEntry] = "TXT_MENU_HERO_AP_ADVANCES_00";
			options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
			options[20+maxEntry] = "+3";
			maxEntry++;
		}
	
		// The +2 is display text only; pa is not changed.
		if(game.unitValues[7392 + uo] != 0)
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_08");
			values[maxEntry] = -1;
			options[maxEntry] = String.valueOf(game.unitValues[7392 + uo]) + Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT4");
			options[20+maxEntry] = "+2";
			maxEntry++;
		}

		if(game.unitValues[8736 + uo] != 0)
		{       
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_09");
			values[maxEntry] = -1;
			options[maxEntry] = String.valueOf(game.unitValues[8736 + uo]) + Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT4");
			options[20+maxEntry] = String.valueOf(-game.unitValues[9184 + uo]);
			maxEntry++;
		}

		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_10");
		values[maxEntry] = MENU_INFO;
		options[40+maxEntry] = "TXT_MENU_INFO_TEXT_WOUND";
		options[60+maxEntry] = "TXT_MENU_INFO_TITLE_WOUND";
		options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
		// Shows the difference between this unit's values at 4928 and 5152.
		options[20+maxEntry] = String.valueOf(game.unitValues[4928+uo] - game.unitValues[5152+uo]);
		maxEntry++;
		
		// terrain modifier of the field the hero stands on
		v = Game.GetIndexOf(game.unitValues[224 + uo],game.unitValues[448 + uo]);

		// Same terrain lookup as the AT menu, but using the table at 35835, with the same halving
		// for cell kind 5.
		int tb = Game.Data[35835 + (game.mapValues[3072 + v] & 15) + u*8];	


		if(((Hero.HeroValues[ha + 16] & 0x20) != 0) && ((game.mapValues[3072+v] & 15) == 5))
		{
			tb = tb >> 1;
		}

		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_11");
		values[maxEntry] = MENU_INFO;
		options[40+maxEntry] = "TXT_MENU_INFO_TEXT_TERRAIN";
		options[60+maxEntry] = "TXT_MENU_INFO_TITLE_TERRAIN";
		options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
	
		if(tb > 0)
			options[20+maxEntry] = "+" + String.valueOf(tb);
		else
			options[20+maxEntry] = String.valueOf(tb);
		maxEntry++;
	
		// The total is pa + tb; a value of 0 or less adds a row showing 1.
		v = pa + tb;

		entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_12");
		options[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_LEFT0");
		values[maxEntry] = -1;

		options[20+maxEntry] = String.valueOf(v);
		maxEntry++;
		
		if (v <= 0)
		{
			entries[maxEntry] = Texts.get("TXT_MENU_HERO_SHOW_PA_13");
			values[maxEntry] = -1;
			options[20+maxEntry] = "1";
			maxEntry++;
		}


	}
	
	
	/**
	 * Removes the selected row by shifting later entries, values and values[32+n] down by one. It
	 * then resets the selection to row 0 and pops this menu once no rows remain. values needs
	 * slots up to 32 plus the new maxEntry, and options is not shifted. Example: with 3 rows and
	 * actEntry 1, row 2 moves to 1 and maxEntry becomes 2.
	 */
	public void removeActEntry()
	{
		maxEntry--;
		while(actEntry < maxEntry)
		{
			entries[actEntry] = entries[actEntry+1];			
			values[actEntry] = values[actEntry+1];
			values[32+actEntry] = values[32+actEntry+1];			
			actEntry++;
		}
		actEntry = 0;
		if(maxEntry <= 0)
		{
			midlet.popState();
		}
	}
	
	public int getActValue()
	{
		return values[actEntry];
	}

	public int getActIndex()
	{
		return actEntry;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public boolean hasOptions()
	{
		return options != null && options.length > 0;
	}
	
	/**
	 * Looks up "TXT_NET_" + type. An unknown code yields the generic unknown text, then " - ",
	 * then the raw code, so the code stays visible.
	 */
	public String getErrorMsg(String type)
	{
		if(!Texts.exists("TXT_NET_" + type))
			return Texts.get("TXT_NET_TXT_NET_UNKNOWN") + " - " + type;
		else
			return Texts.get("TXT_NET_" + type);
	}
	
	/**
	 * entries must already be allocated with at least maxEntry slots; row i gets the i-th indexed
	 * text of entry. A null key leaves the matching text null.
	 */
	protected void initMenuOld(String title, String leftText, String rightText,
										   String entry, int maxEntry)
	{
		this.title = null;
		this.leftText = null;
		this.rightText = null;
		if(title != null) this.title = Texts.get(title);
		if(leftText != null) this.leftText = Texts.get(leftText);
		if(rightText != null) this.rightText = Texts.get(rightText);
		for(int i=0; i<maxEntry; i++)
			this.entries[i] = Texts.getIndexed(entry, i);
	}

	/**
	 * Resets the left and right texts to null; the title is looked up only when a key is given.
	 */
	protected void initMenu(String title, boolean cancel)
	{
		this.title = null;
		leftText = null;
		rightText = null;
		if(title != null) this.title = Texts.get(title);

		buttons[0] = cancel ? 3 : -1;
		
	}
	
	/**
	 * Wraps with a 64-row block period, so only the first two rows use maxl.
	 */
	protected int initText(String text, int i)
	{
		return initTextRepeated(text, i, 64);
	}
	
	/**
	 * Replaces hero placeholders and then game text codes, word-wraps the result into entries
	 * starting at row i, and returns the first row after the text. Within each block of rep rows,
	 * the first two rows are limited to maxl pixels and the rest to 420. Each filled row sets its
	 * bit in smallFont.
	 */
	protected int initTextRepeated(String text, int i, int rep)
	{

		String tx = text;
		int c = i;
		if(Hero.HeroValues != null && ActHero >= 0)
		{
			Hero.HeroFillTxt(ActHero,TxtHeroReplace);
		
			// Above the GP attributes menu, the #GENERATION{ block is kept because its replacement
			// "" is non-null. The #STEIGERUNG{ block is dropped because its replacement is null,
			// following Replace's rule for '{' tags.
			if(midlet != null && midlet.getStateBefore(this) instanceof MenuHeroGPAttributes)
			{
			
				if(!TxtHeroSearch[32].equals("#GENERATION{")) 
					System.out.println("FEHLER: TxtHeroReplace! Bernd informieren!");
			
				TxtHeroReplace[32] = "";
				TxtHeroReplace[33] = null;
				
			}
		
			tx = Replace(Replace(text,TxtHeroSearch,TxtHeroReplace,null,null),
						 Game.TextCodes,Game.TextReplacements,null,null);
		 
		}
		
		// word-wrap the text into entries; '~' forces a line break
		int co;
		for(; tx.length()>0 && c<this.entries.length; tx = tx.substring(co), c++)
		{
			// Each leading '~' yields an empty row; running out of rows returns early.
			while(tx.startsWith("~"))
			{
				this.entries[c] = "";
				c++;				
				if(c >= this.entries.length) return c;
				tx = tx.substring(1);
			}
		
			this.entries[c] = "";

			co = 0;
			int len = tx.length();
			
			// Adds one word at a time while the line fits. The co > 0 check keeps a first word
			// that is too wide on its own line, and stopping after a consumed '~' ends the row
			// there.
			while(co < len && (co == 0 || tx.charAt(co-1) != '~'))
			{
				// indexOf returns -1 when a separator is absent, and -1 & 0xffff = 65535, so the
				// min falls back to len. Example "ab cd~ef": first x = 2 ("ab"), then x = 5 ("ab
				// cd"); the '~' is consumed and "ef" starts the next row.
				int x = Math.min(Math.min(tx.indexOf(' ', co) & 0xffff, len), tx.indexOf('~', co) & 0xffff);
				
				String line = tx.substring(0,x);
					
				// (c-i) % rep is the row's position within its block.
				int w = (((c-i) % rep) >= 2) ? 420 : maxl;
				
				if(CLScreen.smallStringWidth(line) > w && co > 0) break;

				this.entries[c] = line;
				this.smallFont |= 1L<<c;
				co = x;
				if(co < len) co++;
			}
		}
		return c;
	}
	
	
	
	/**
	 * Turns a name of the form slot_id_turn.ext into display text. An id of 128 or more is a
	 * battle numbered (id & ~0x80) + 1; a lower id is a level numbered id + 1; the turn follows.
	 * Example: "2_130_15.sav" gives battle 3, turn 15. A parse error is logged, and whatever was
	 * already appended is returned.
	 */
	protected static String ConvertSaveGameName(String Name)
	{
		sb.setLength(0);
	
		try
		{
			Name = Name.substring(Name.indexOf('_')+1);
			int p = Name.indexOf('_');
			int i = Integer.parseInt(Name.substring(0,p));
			Name = Name.substring(p+1);
			p = Name.indexOf('.');
			if(i >= 128)
			{
				Texts.append(sb,"TXT_MENU_LOAD_BATTLE").append((i&~0x80)+1);
			}
			else
			{
				Texts.append(sb,"TXT_MENU_LOAD_LEVEL").append(i+1);
			}
			
			Texts.append(sb,"TXT_MENU_LOAD_TURN").append(Integer.parseInt(Name.substring(0,p)));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AddException(exc);
		}
	
		return sb.toString();
	}

	/**
	 * Parses the number before the first '_'; on failure it logs the error and returns 0.
	 */
	protected static int GetSaveGameNameSlot(String Name)
	{
		int r=0;
		try
		{
			r=Integer.parseInt(Name.substring(0,Name.indexOf('_')));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AddException(exc);
		}
		return r;
	}

	/**
	 * Parses the number between the second '_' and the next '.', so "2_130_15.sav" gives 15; it
	 * returns 0 on failure.
	 */
	protected static int GetSaveGameNameTurn(String Name)
	{
		int r=0;
		try 
		{
			Name = Name.substring(Name.indexOf('_')+1);
			int p = Name.indexOf('_')+1;
			Name = Name.substring(p);
			p = Name.indexOf('.');
			r=Integer.parseInt(Name.substring(0,p));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AddException(exc);
		}
		return r;
	}
	
	/**
	 * Parses the number between the first and second '_', so "2_130_15.sav" gives 130; it returns
	 * 0 on failure.
	 */
	protected static int GetSaveGameNameId(String Name)
	{
		int r=0;
		try
		{
			Name = Name.substring(Name.indexOf('_')+1);
			int p = Name.indexOf('_');
			r=Integer.parseInt(Name.substring(0,p));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AddException(exc);
		}
		return r;
	}
	
	/**
	 * Persisted option bytes, 43 of them after Initialize; ChangeOptions writes changes back to
	 * options.o.
	 */
	protected static byte[] Options;
	
	/**
	 * A missing options file starts as 43 zero bytes. A shorter file is zero-padded to 43 and
	 * saved at once, so every later index is in range. The settings table's header counts and its
	 * length of 45484 bytes are checked only with console warnings, and loading continues either
	 * way.
	 */
	static void Initialize()
	{
		Options = CLResourceManager.ReadFile("options.o");

		if(Options == null)
		{
			Options = new byte[43];
		}
		else if(Options.length < 43)
		{
			byte[] tmp = new byte[43];
			System.arraycopy(Options,0,tmp,0,Options.length);
			Options = tmp;
			
			SaveOptions();
		}
		
		CLResourceManager.Init();
		
		sb.ensureCapacity(800);



		Game.Data = CLResourceManager.GetResource("/res/dat/settings.dat");
		
		if((Game.Data[0]&255) != 128) System.out.println("settings: units incorrect");
		if((Game.Data[1]&255) != 128) System.out.println("settings: units2 incorrect");
		if((Game.Data[2]&255) != 3) System.out.println("settings: classes incorrect");
		if((Game.Data[3]&255) != 48) System.out.println("settings: terrains incorrect");
		if((Game.Data[4]&255) != 8) System.out.println("settings: grounds incorrect");
		if((Game.Data[5]&255) != 12) System.out.println("settings: projectiles incorrect");
		if((Game.Data[6]&255) != 13) System.out.println("settings: magics incorrect");
		
		// The printed difference is negative when the file is short and positive when it is long.
		if(Game.Data.length < 45484) System.out.println("settings: file too short " + (Game.Data.length-45484));
		if(Game.Data.length > 45484) System.out.println("settings: file too long " + (Game.Data.length-45484));
		
		Game.Numerical = CLResourceManager.GetResource("/res/dat/numerics.dat");
		
		Sprites.GFX_MENU_SET_SOURCE.load();
		Sprites.GFX_MENU_SET.load();
		CLSound.SND_MENU.load();
		
		
	}
	
	/**
	 * Compares the low 8 bits, so a write happens only on a real change. Example: storing 200 over
	 * an existing byte -56 skips the file write.
	 */
	protected static void ChangeOptions(int opt, int v)
	{
		if((Options[opt]&255) != (v&255))
		{
			Options[opt] = (byte) v;
			SaveOptions();
		}
	}
	
	protected static void SaveOptions()
	{
		CLResourceManager.WriteFile("options.o",Options);
	}

	/**
	 * Placeholders matched by Replace, index-aligned with TxtHeroReplace, which is passed to
	 * HeroFillTxt. Tags ending in '{' open a block that closes at '}'. Index 32 must be
	 * "#GENERATION{" for initTextRepeated's override to hit that tag.
	 */
	private final static String[] TxtHeroSearch = 
	{
		"#MU", "#KL", "#IN", "#CH", "#FF", "#GE", "#KO", "#KK", "#HLE", "#HMR", "#HRS", "#MAX_TAW",
		"#ZFP01", "#ZFP02", "#ZFP03", "#ZFP04", "#ZFP05", "#ZFP06", "#ZFP07",
		"#ZFP08", "#ZFP09", "#ZFP10",
		"#HAZM{", "#HME{", "#HE{", "#HAZ{", "#HM{", "#HAME{", 
		"#HZ{","#%LE","#%MR","#%AE",
		"#GENERATION{","#STEIGERUNG{",
		"#MAX_LE","#MAX_MR","#MAX_AE", 
		"#+LE","#+MR","#+AE", 
		"#HAE",
		"#AT","#PA","#TAW", "#-AT","#-PA", 
		"#BR", "#SW", "#HAZE{"
	};
	
	/**
	 * Replacement texts at the same indices as TxtHeroSearch; there are 49 slots.
	 */
	private static String[] TxtHeroReplace = new String[49];
	
	
	/**
	 * One buffer shared by Replace, ConvertSaveGameName and TimeStampToString. Each of them clears
	 * it first, so the returned String must be taken before the next call.
	 */
	protected static StringBuffer sb = new StringBuffer();
	
	/**
	 * Copies tx into sb, replacing matches of search[i] with replace[i] and matches of search2
	 * with replace2. Entries are tried from the end, so when several match at one position, the
	 * highest index wins. Any character not consumed by a match is copied unchanged.
	 */
	public static String Replace(String tx, String[] search, String[] replace,
								 String search2, String replace2)
	{
		int c = 0;
		int d = tx.length();
		sb.setLength(0);
		while(c < d)
		{
			int co = c; 
			if(search != null)
			{
				for(int i=search.length-1; i>= 0; i--)
				{
					if(tx.startsWith(search[i],c))
					{
						// "{" tags keep their block if a replacement exists, otherwise skip it up to '}'
						if(search[i].endsWith("{"))
						{
							c += search[i].length();
							int p = tx.indexOf('}',c);
							if(p >= 0)
							{
								if(replace[i] != null)
								{
									// Deleting the '}' and shortening d keeps the block text,
									// which is then copied character by character; the tag itself
									// produces no output.
									tx = tx.substring(0,p) + tx.substring(p+1);
									d--;
								}
								else
								{
									c = p+1;
								}
							}
							else
							{
								System.out.println("Fehler in Text: "+tx);
							}
						}
						else
						{
							sb.append(replace[i]);
							c += search[i].length();
						}
						break;
					}
				}
			}

			// search2 is tried at the position reached after any array match, so both can consume
			// text in one pass.
			if(search2 != null)
			{
				if(tx.startsWith(search2,c))
				{
					sb.append(replace2);
					c += search2.length();
				}
			}

			// Nothing matched at this position, so one character is copied to guarantee progress.
			if(co==c)
			{
				sb.append(tx.charAt(c));
				c++;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Forwards pause and resume to the state below this menu, so a menu stacked on the game passes
	 * both calls down.
	 */
	public void onPause()
	{
		if(midlet.getStateBefore(this) != null)
			midlet.getStateBefore(this).onPause();
	}
	
	public void onResume()
	{
		if(midlet.getStateBefore(this) != null)
			midlet.getStateBefore(this).onResume();
	}
	
	/**
	 * Formats t, in seconds since 1970 UTC, as local "d.m.yyyy hh:mm", applying the default zone's
	 * current offset. Uses the shared sb.
	 */
	protected static String TimeStampToString(long t)
	{
		t += TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		
		int se = (int) (t % 60);
		t /= 60;
		int mi = (int) (t % 60);
		t /= 60;
		int st = (int) (t % 24);
		t /= 24;
		
		// t is now days since 1970; split into blocks of four years
		int quad = (int) (t / 1461);
		t -= 1461 * quad;
		int ye = 1970 + 4*quad;
		
		// Within a block the years take 365, 365, 366 and 365 days, as 1970 to 1973 do, so the
		// third year is the leap year.
		if(t >= 365)
		{
			ye++;
			t -= 365;
			if (t >= 365)
			{
				ye++;
				t -= 365;
				if (t >= 366)
				{
					ye++;
					t -= 366;
				}
			}
		}
	
	
		int[] dta = new int[12];
		
		dta[0] = 31;
		// Treats every year divisible by four as a leap year.
		dta[1] = ((ye&3) == 0) ? 29 : 28;
		dta[2] = 31;
		dta[3] = 30;
		dta[4] = 31;
		dta[5] = 30;
		dta[6] = 31;
		dta[7] = 31;
		dta[8] = 30;
		dta[9] = 31;
		dta[10] = 30;
		dta[11] = 31;
		
		int mo = 1;
		// Subtracts month lengths until the remainder falls within a month; December needs no
		// check. Example: day 31 of 1970 leaves t = 0 in month 2, giving 1.2.1970.
		while(mo < 12 && t >= dta[mo-1])
		{
			t -= dta[mo-1];
			mo++;
		}
		int ta = (int) t + 1;

		sb.setLength(0);
		
		sb.append(ta).append('.');
		sb.append(mo).append('.');
		sb.append(ye);
		
		sb.append(' ');

		// Adding 100 and dropping the first digit pads to two digits: 7 becomes "107" and then
		// "07".
		sb.append(Integer.toString(st + 100).substring(1));
		
		sb.append(':');
		
		sb.append(Integer.toString(mi + 100).substring(1));
			
		return sb.toString();
	}
}
