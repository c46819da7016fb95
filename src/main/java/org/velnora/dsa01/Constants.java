/*
 * Shared numbers mixed into classes by implementing the interface, as CLState and EventAction do;
 * layout positions are given for a 480 by 800 screen.
 */
package org.velnora.dsa01;

//===========================================
public interface Constants {
	int SIZE = 0;

	/**
	 * Map fields are four times the size of minimap fields in each direction.
	 */
	final int FIELD_WIDTH = 64;
	final int FIELD_HEIGHT = 64;

	int MINIMAP_FIELD_WIDTH = 16;
	int MINIMAP_FIELD_HEIGHT = 16;

	// defs for the menu-button fields
	int BUTTON_STATE_ENABLED = 0;
	int BUTTON_STATE_SELECTED = 1;
	int BUTTON_STATE_DISABLED = 2;
	/**
	 * Button codes are spaced three apart, matching the three BUTTON_STATE values.
	 */
	int BUTTON_ATTACK_RANGE = 0;
	int BUTTON_BACK = 3;
	int BUTTON_HELP = 6;
	int BUTTON_MENU = 9;
	int BUTTON_NEXT_UNIT = 12;
	int BUTTON_CONTINUE = 18;
	int BUTTON_MOVEMENT_RANGE = 15;
	int BUTTON_END_OF_TURN = 21;

	//
	// defines for menu graphics
	//
	int MENUGFX_PARCHMENT = 3;

	int MENUGFX_DIALOG_TOP = 1;
	int MENUGFX_DIALOG_BOTTOM = 6;
	int MENUGFX_LEFT = 4;
	int MENUGFX_RIGHT = 5;

	int MENUGFX_COMBAT_TOP = 0;
	int MENUGFX_COMBAT_SEPARATOR = 8;

	int MENUGFX_MENU_TOP = 2;
	int MENUGFX_MENU_BOTTOM = 7;

	int MENUGFX_DIALOG_TOP_LEFT = 15;
	int MENUGFX_DIALOG_TOP_RIGHT = 16;
	int MENUGFX_DIALOG_BOTTOM_LEFT = 17;
	int MENUGFX_DIALOG_BOTTOM_RIGHT = 18;

	int MENUGFX_COMBAT_TOP_LEFT = 13;
	int MENUGFX_COMBAT_TOP_RIGHT = 14;

	int MENUGFX_MENU_TOP_LEFT = 9;
	int MENUGFX_MENU_TOP_RIGHT = 10;
	int MENUGFX_MENU_BOTTOM_LEFT = 11;
	int MENUGFX_MENU_BOTTOM_RIGHT = 12;

	int MENUGFX_RINGMENU_SEPARATOR = 19;

	//
	// screen sizing
	//
	int SCREEN_WIDTH = 480;
	int SCREEN_HEIGHT = 800;

	//
	// message texts positioning
	//
	int MESSAGE_X = 30;
	int MESSAGE_GROUND_X = 16;

	int MENU_BUTTON_Y = 730;
	/**
	 * Six x positions; the last, 1000, lies beyond SCREEN_WIDTH.
	 */
	int[] MENU_BUTTON_X = { 40, 125, 210, 295, 380, 1000 };

	int MENU_FONT_HEIGHT_MENU = 80;
	int MENU_FONT_HEIGHT_INFO = 48;
	int MENU_FONT_HEIGHT_TEXT = 40;

	int MENU_LINE_Y = 80;
	int MENU_LINE2_Y = 720;
	int MENU_TITLE_Y = 48;
	int MENU_LINE_X = 30;

	int MENU_FACE_X = 16;

	int MENU_HELP_X = 30;
	int MENU_HELP_Y = 752;

	/**
	 * The bar is centred: (480 - 250) / 2 = 115, so it spans x 115 to 365.
	 */
	int LOAD_BAR_X = 115;
	int LOAD_BAR_Y = 647;
	int LOAD_BAR_WIDTH = 250;
	int LOAD_BAR_HEIGHT = 4;

	int MENU_NUM_ENTRIES = 10;
	int MENU_SEL_TOP = -3;
}
