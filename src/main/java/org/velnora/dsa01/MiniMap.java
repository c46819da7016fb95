package org.velnora.dsa01;

import org.velnora.dsa01.menus.Empty;

/**
 * The whole map at MINIMAP_FIELD_WIDTH x MINIMAP_FIELD_HEIGHT pixels a field, with the fog of war
 * and the units the player can see, drawn by the rules of Game.paint. A tap on the button bar
 * returns to the game.
 */
public class MiniMap extends CLState {
	private Game game;

	public MiniMap(Game game) {
		this.game = game;
	}

	/**
	 * Start of a map size pixels long in the area from..from+len: centred when it fits, else
	 * shifted so that centre stays in sight.
	 */
	private static int Origin(int from, int len, int size, int centre) {
		if (size <= len)
			return from + (len - size) / 2;
		return from - Math.min(Math.max(centre - len / 2, 0), size - len);
	}

	@Override
	public void paint(CLScreen screen) {
		Game g = game;
		Empty.DrawMenuBackground(screen);
		screen.drawText(240, 48, Texts.get("TXT_ACTION_MINIMAP"), 3, 3);
		screen.drawSprite(MENU_BUTTON_X[0], 730, Sprites.GFX_BUTTONS, BUTTON_BACK, 20);

		// The game view is 448x640 pixels at FIELD_WIDTH x FIELD_HEIGHT a field.
		int vx = g.getScreenX() * MINIMAP_FIELD_WIDTH / FIELD_WIDTH;
		int vy = g.getScreenY() * MINIMAP_FIELD_HEIGHT / FIELD_HEIGHT;
		int vw = 448 * MINIMAP_FIELD_WIDTH / FIELD_WIDTH;
		int vh = 640 * MINIMAP_FIELD_HEIGHT / FIELD_HEIGHT;
		int w = g.mapWidth * MINIMAP_FIELD_WIDTH;
		int h = g.mapHeight * MINIMAP_FIELD_HEIGHT;
		int x0 = Origin(16, 448, w, vx + vw / 2);
		int y0 = Origin(81, 639, h, vy + vh / 2);

		screen.setClip(16, 81, 464, 720);
		screen.drawFilledRect(x0, y0, x0 + w - 1, y0 + h - 1, 0xFF000000);

		// ground and trees, by the fog rules of Game.paint
		for (int y = 0; y < g.mapHeight; y++) {
			for (int x = 0; x < g.mapWidth; x++) {
				int pos = Game.GetIndexOf(x, y);
				int img = g.mapValues[0 + pos];
				boolean inSight = Game.CHEAT || (g.mapValues[2048 + pos] & (4 << g.actPlayer)) != 0;
				if (!Game.CHEAT && (g.mapValues[1024 + pos] & (1 << 7)) == 0) {
					// not yet explored: stays black
					if ((g.mapValues[2048 + pos] & (5 << g.actPlayer)) == 0)
						continue;
					if (!inSight)
						img += 48;
				}
				int sx = x0 + x * MINIMAP_FIELD_WIDTH;
				int sy = y0 + y * MINIMAP_FIELD_HEIGHT;
				screen.drawSpriteScaled(sx, sy, MINIMAP_FIELD_WIDTH, MINIMAP_FIELD_HEIGHT, Sprites.GFX_GROUND, img, 20);
				if ((g.mapValues[3072 + pos] & 0xf) == 2)
					screen.drawSpriteScaled(sx, sy, MINIMAP_FIELD_WIDTH, MINIMAP_FIELD_HEIGHT, Sprites.GFX_TREES, inSight ? 0 : 4, 20);
			}
		}

		// units, by the visibility rule of Game.paintUnit; the player's party from
		// GFX_MINIMAP_UNITS, all others from GFX_MINIMAP_UNITS2
		for (int i = 224 - 1; i >= 0; i--) {
			int type = g.unitValues[0 + i];
			if (type == 0)
				continue;
			int pos = g.getUnitPos(i);
			if (!Game.CHEAT && (g.mapValues[2048 + pos] & (4 << g.actPlayer)) == 0 && g.unitValues[12768 + i] == 0)
				continue;
			ISprite sprite = g.getUnitParty(i) == g.actPlayer + 1 ? Sprites.GFX_MINIMAP_UNITS : Sprites.GFX_MINIMAP_UNITS2;
			screen.drawSprite(x0 + Game.GetXOf(pos) * MINIMAP_FIELD_WIDTH, y0 + Game.GetYOf(pos) * MINIMAP_FIELD_HEIGHT, sprite, type, 20);
		}

		// the part of the map the game shows
		screen.drawOutlinedRect(x0 + vx, y0 + vy, x0 + vx + vw - 1, y0 + vy + vh - 1, 0xFFFFFFFF);
		screen.setClip(0, 0, 480, 800);
	}

	/**
	 * Any tap on the button bar (y from 720) is the back button; CLMIDlet.onBackKey sends (1, 721).
	 */
	@Override
	public void onClick(int x, int y) {
		if (y >= 720) {
			playSoundResponse();
			game.midlet.popState();
		}
	}
}
