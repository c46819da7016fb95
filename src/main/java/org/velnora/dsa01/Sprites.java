/*
 * Holds the game's graphics as static final fields, created once when the class is first
 * initialized, for a canvas 480 wide and 800 high. Static fields initialize in textual order, so
 * the menu coordinate table and the source sheets GFX_MENU_SET_SOURCE and GFX_UNITS come before
 * the sprites built from them. Every CLDeflatedSprite here wraps the one shared GFX_UNITS instance
 * together with its own data file. Localized images sit in arrays indexed by a language number in
 * the fixed order de, en, fr, es, it, nl, pt, and the splash array comes from SplashScreen.Init.
 */
package org.velnora.dsa01;

public class Sprites {       
      /**
       * Height 800 against width 480 makes the canvas portrait.
       */
      public static final int CANVAS_HEIGHT = 800;
      public static final int CANVAS_WIDTH = 480;

      /**
       * Raw values read by CLArraySprite together with GFX_MENU_SET_SOURCE; their grouping is
       * defined there, so edit them only in that layout. Declared above GFX_MENU_SET so the table
       * is already filled when that field is built.
       */
      private static final short[] GFX_MENU_SET_SPRITES = {0, 0, 480, 16, 0, 0, 480, 16, 0, 16, 480, 16, 0, 464, 480, 480,
            0, 32, 480, 80, 0, 0, 480, 80, 0, 112, 448, 64, 16, 0, 480, 64, 448, 112, 16, 64, 0, 0, 16, 64, 464, 112,
            16, 64, 464, 0, 16, 64, 0, 176, 480, 16, 0, 0, 480, 16, 0, 192, 480, 80, 0, 0, 480, 80, 16, 272, 448, 3, 16,
            655, 480, 658, 480, 0, 16, 82, 0, 80, 16, 162, 496, 0, 16, 82, 464, 80, 480, 162, 480, 82, 16, 82, 0, 0, 16,
            162, 496, 82, 16, 82, 464, 0, 480, 162, 480, 164, 16, 24, 0, 16, 16, 40, 496, 164, 16, 24, 464, 16, 480, 40,
            480, 188, 16, 19, 0, 480, 16, 499, 496, 188, 16, 19, 464, 480, 480, 499, 480, 207, 16, 26, 0, 0, 16, 42,
            496, 207, 16, 26, 464, 0, 480, 42, 16, 272, 448, 3, 16, 77, 480, 80};

      /**
       * Package-private source sheets; the menu set and each deflated sprite below take one of
       * these objects as their first argument, so these lines must stay above their users.
       */
      static final CLSprite GFX_MENU_SET_SOURCE = new CLSprite(1, 1, "menu_set.png");
      static final CLSprite GFX_UNITS = new CLSprite(1, 1, "units.png");

      public static final ISprite GFX_MENU_SET = new CLArraySprite(GFX_MENU_SET_SOURCE, GFX_MENU_SET_SPRITES);

      /**
       * Each CLDeflatedSprite pairs the same GFX_UNITS object with its own .dat file, so all of
       * them share that one instance.
       */
      static final ISprite GFX_CURSOR = new CLDeflatedSprite(GFX_UNITS, "cursor.dat");

      /**
       * Plain CLSprite entries load one PNG each, unlike the deflated sprites that read a .dat
       * file through GFX_UNITS.
       */
      static final ISprite GFX_GROUND = new CLSprite(8, 12, "ground.png");
      static final ISprite GFX_GROUND2 = new CLSprite(8, 16, "ground2.png");
      static final ISprite GFX_TREES = new CLSprite(4, 2, "trees.png");

      public static final ISprite GFX_MENU = new CLSprite(4, 6, "menu.png");
      public static final ISprite GFX_BUTTONS = new CLSprite(3, 8, "buttons.png");
      public static final ISprite GFX_RINGMENU = new CLSprite(5, 8, "ringmenu.png");
      public static final ISprite GFX_ARMORS = new CLSprite(19, 1, "items_armor.png");
      public static final ISprite GFX_EXTRAS = new CLSprite(9, 1, "items_extra.png");
      public static final ISprite GFX_WEAPONS = new CLSprite(8, 5, "items_weapon.png");

      public static final ISprite GFX_MAGIC = new CLDeflatedSprite(GFX_UNITS, "magic.dat");
      public static final ISprite GFX_SYMBOLS = new CLDeflatedSprite(GFX_UNITS, "info_symbole.dat");

      static final ISprite GFX_MINIMAP_UNITS = new CLSprite(8, 16, "minimap_units.png");
      static final ISprite GFX_MINIMAP_UNITS2 = new CLSprite(8, 16, "minimap_units2.png");

      /**
       * Each field number matches the leading number of its file name, except GFX_UNIT96, which
       * takes the last number of 71_78_96tore.dat; the numbering has gaps, so look fields up by
       * name.
       */
      static final ISprite GFX_UNIT01 = new CLDeflatedSprite(GFX_UNITS, "01+88_arbeiter1.dat");
      /**
       * GFX_UNIT02 is the only unit sprite declared public, so it is the only one reachable
       * outside this package.
       */
      public static final ISprite GFX_UNIT02 = new CLDeflatedSprite(GFX_UNITS, "02+89_krieger1.dat");
      static final ISprite GFX_UNIT03 = new CLDeflatedSprite(GFX_UNITS, "03_bogen1.dat");
      static final ISprite GFX_UNIT04 = new CLDeflatedSprite(GFX_UNITS, "04_rammbock1.dat");
      static final ISprite GFX_UNIT05 = new CLDeflatedSprite(GFX_UNITS, "05_katapult1.dat");
      static final ISprite GFX_UNIT06 = new CLDeflatedSprite(GFX_UNITS, "06+94_magier1.dat");
      static final ISprite GFX_UNIT07 = new CLDeflatedSprite(GFX_UNITS, "07_skelett1.dat");
      static final ISprite GFX_UNIT08 = new CLDeflatedSprite(GFX_UNITS, "08+90_haus1.dat");
      static final ISprite GFX_UNIT09 = new CLDeflatedSprite(GFX_UNITS, "09_heldkrieger1.dat");
      static final ISprite GFX_UNIT10 = new CLDeflatedSprite(GFX_UNITS, "10_wachturm1.dat");
      static final ISprite GFX_UNIT11 = new CLDeflatedSprite(GFX_UNITS, "11_bergfried1.dat");
      static final ISprite GFX_UNIT12 = new CLDeflatedSprite(GFX_UNITS, "12_61_mauer2.dat");
      static final ISprite GFX_UNIT28 = new CLDeflatedSprite(GFX_UNITS, "28+85_heldmagierin1.dat");
      static final ISprite GFX_UNIT29 = new CLDeflatedSprite(GFX_UNITS, "29+87_heldelfin1.dat");
      static final ISprite GFX_UNIT30 = new CLDeflatedSprite(GFX_UNITS, "30_oger2.dat");
      static final ISprite GFX_UNIT31 = new CLDeflatedSprite(GFX_UNITS, "31_wolf2.dat");
      static final ISprite GFX_UNIT32 = new CLDeflatedSprite(GFX_UNITS, "32+95_lehrmeister1.dat");
      static final ISprite GFX_UNIT33 = new CLDeflatedSprite(GFX_UNITS, "33_tempel1.dat");
      static final ISprite GFX_UNIT34 = new CLDeflatedSprite(GFX_UNITS, "34+81+92_sonstiges.dat");
      static final ISprite GFX_UNIT35 = new CLDeflatedSprite(GFX_UNITS, "35_arbeiter2.dat");
      static final ISprite GFX_UNIT36 = new CLDeflatedSprite(GFX_UNITS, "36_krieger2.dat");
      static final ISprite GFX_UNIT37 = new CLDeflatedSprite(GFX_UNITS, "37_bogen2.dat");
      static final ISprite GFX_UNIT38 = new CLDeflatedSprite(GFX_UNITS, "38_rammbock2.dat");
      static final ISprite GFX_UNIT39 = new CLDeflatedSprite(GFX_UNITS, "39_katapult2.dat");
      static final ISprite GFX_UNIT40 = new CLDeflatedSprite(GFX_UNITS, "40+93_magier2.dat");
      static final ISprite GFX_UNIT41 = new CLDeflatedSprite(GFX_UNITS, "41_skelett2.dat");
      static final ISprite GFX_UNIT42 = new CLDeflatedSprite(GFX_UNITS, "42_haus2.dat");
      static final ISprite GFX_UNIT43 = new CLDeflatedSprite(GFX_UNITS, "43+86_heldzwerg1.dat");
      static final ISprite GFX_UNIT44 = new CLDeflatedSprite(GFX_UNITS, "44_wachturm2.dat");
      static final ISprite GFX_UNIT45 = new CLDeflatedSprite(GFX_UNITS, "45_bergfried2.dat");
      static final ISprite GFX_UNIT62 = new CLDeflatedSprite(GFX_UNITS, "62_wolf2.dat");
      static final ISprite GFX_UNIT63 = new CLDeflatedSprite(GFX_UNITS, "63_zwerg2.dat");
      static final ISprite GFX_UNIT64 = new CLDeflatedSprite(GFX_UNITS, "64_spinne2.dat");
      static final ISprite GFX_UNIT66 = new CLDeflatedSprite(GFX_UNITS, "66_magierakademie2.dat");
      static final ISprite GFX_UNIT67 = new CLDeflatedSprite(GFX_UNITS, "67_tempel2.dat");
      static final ISprite GFX_UNIT68 = new CLDeflatedSprite(GFX_UNITS, "68_kriegerakademie1.dat");
      static final ISprite GFX_UNIT69 = new CLDeflatedSprite(GFX_UNITS, "69_kriegerakademie2.dat");
      static final ISprite GFX_UNIT79 = new CLDeflatedSprite(GFX_UNITS, "79_kutsche1.dat");
      static final ISprite GFX_UNIT91 = new CLDeflatedSprite(GFX_UNITS, "91_BrennendesHaus1.dat");
      static final ISprite GFX_UNIT96 = new CLDeflatedSprite(GFX_UNITS, "71_78_96tore.dat");

      static final ISprite GFX_PROJECTILE0 = new CLDeflatedSprite(GFX_UNITS, "projectile0.dat");
      static final ISprite GFX_PROJECTILE_MAGIC = new CLDeflatedSprite(GFX_UNITS, "projectile_magic.dat");
      static final ISprite GFX_PROJECTILE11 = new CLDeflatedSprite(GFX_UNITS, "projectile11.dat");

      static final ISprite GFX_BURNING = new CLDeflatedSprite(GFX_UNITS, "Burning_Animation.dat");

      public static final ISprite GFX_FACES = new CLSprite(7, 2, "faces.png");
      static final ISprite GFX_WALL = new CLDeflatedSprite(GFX_UNITS, "wall.dat");

      /**
       * The three number fonts differ only in image file and share the same constructor arguments.
       */
      public static final ISprite GFX_FONT_NUMBERS_RED = new CLSprite(14, 1, "font_numbers_8p_red_DSA.png");
      public static final ISprite GFX_FONT_NUMBERS_BLUE = new CLSprite(14, 1, "font_numbers_8p_blue_DSA.png");
      public static final ISprite GFX_FONT_NUMBERS_BLACK = new CLSprite(14, 1, "font_numbers_8p_black_DSA.png");
      
      /**
       * Filled by SplashScreen.Init during this class's initialization; Init builds its nine
       * sprites without reading Sprites, so the array is complete before SplashScreen.Load or Get
       * index into it.
       */
      public static final ISprite[] GFX_SPLASH_SCREEN = SplashScreen.Init();
      
      /**
       * Seven entries in the same language order as the first seven splash slots, so one language
       * index selects the matching image in each array; adding a language means extending all
       * three in step.
       */
      public static final ISprite[] GFX_ADVERTISE = new ISprite[] {
    	  new CLSprite(1, 1, "advertise00.de.png"),
    	  new CLSprite(1, 1, "advertise00.en.png"),
    	  new CLSprite(1, 1, "advertise00.fr.png"),
    	  new CLSprite(1, 1, "advertise00.es.png"),
    	  new CLSprite(1, 1, "advertise00.it.png"),
    	  new CLSprite(1, 1, "advertise00.nl.png"),
    	  new CLSprite(1, 1, "advertise00.pt.png")
      };
      
      /**
       * Same length and language order as GFX_ADVERTISE.
       */
      public static final ISprite[] GFX_APPSTORE = new ISprite[] {
    	  new CLSprite(1, 1, "appstore.de.png"),
    	  new CLSprite(1, 1, "appstore.en.png"),
    	  new CLSprite(1, 1, "appstore.fr.png"),
    	  new CLSprite(1, 1, "appstore.es.png"),
    	  new CLSprite(1, 1, "appstore.it.png"),
    	  new CLSprite(1, 1, "appstore.nl.png"),
    	  new CLSprite(1, 1, "appstore.pt.png")
      };
      
      /**
       * A single image with no per-language variants, unlike the array above.
       */
      public static final ISprite GFX_APPSTORE_BUTTON = new CLSprite(1, 1, "appstorebutton.png"); 
}
