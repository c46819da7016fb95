/*
 * Shows a ring of unit-type choices over the state beneath it and turns a touch on one into a
 * game.menuAction call. Choice i is type userType + i * userTypeDelta for i below types, placed by
 * that type's move-direction bits. Dragging sets actTypeIndex to the choice hit, or -1. Release
 * then selects, backs out, or passes the touch on. update, paint, onPause and onResume forward to
 * the state below, so setMIDlet must run first.
 */
package org.velnora.dsa01;

public class Selector extends CLState {

    private int actTypeIndex;
    private CLMIDlet midlet;
    private Game game;
    private int userAction;
    private int userUnit;
    private int userType;
    private int userIndex;
    private int userTypeDelta;
    private int types;

    public Selector(Game game, int userAction, int userUnit, 
            int userType, int userIndex, int types, int userTypeDelta) {
        this.game = game;
        this.userAction = userAction;
        this.userUnit = userUnit;
        this.userType = userType;
        this.userIndex = userIndex;

        this.userTypeDelta = userTypeDelta;
        this.types = types;
    }

    public void setMIDlet(final CLMIDlet midlet) {
        this.midlet = midlet;
        this.midlet.msPerFrame = 0;
        game.showCursor = false;
        actTypeIndex = -1;
    }

    void onBack() {
        midlet.popState();
        game.showCursor = true;
    }

    private void onSelect() {
        game.showCursor = true;
        // Packs unit and type as userUnit + 224 * type; for example, userUnit 7, userType 10,
        // delta 2 and index 1 give 7 + 224 * 12 = 2695. The state is not popped here.
        game.menuAction(userAction, userUnit + 224 * (userType + actTypeIndex * userTypeDelta), userIndex);
    }

    public void update(int msDelta) {
        midlet.getStateBefore(this).update(msDelta);
    }

    /**
     * Bits 0x10 and 0x40 of the move mask shift the ring 140 px left or right of x 240, and bits
     * 0x20 and 0x80 shift it up or down. On a diagonal both offsets scale by 99/140, keeping the
     * radius near 140; mask 0x30 gives x 141 and y 269. Opposite bits cancel, and door types use
     * their border type's mask.
     */
    private static int getRingX(int userType) {
        int type = Game.IsUnitTypeDoor(userType) ? Game.GetBorderToDoor(userType) : userType;
        int myUseDir = Game.Data[DATA_UNIT_MOVE_MASK + type] & 0x00f0;

        int dX = 0;
        int dY = 0;

        if ((myUseDir & 0x0010) != 0) {
            dX -= 140;
        }
        if ((myUseDir & 0x0020) != 0) {
            dY -= 140;
        }
        if ((myUseDir & 0x0040) != 0) {
            dX += 140;
        }
        if ((myUseDir & 0x0080) != 0) {
            dY += 140;
        }
        if (dX * dY != 0) {
            dX = dX * 99 / 140;
        }
        return 240 + dX;
    }

    /**
     * Vertical twin of getRingX, centred on y 368.
     */
    private static int getRingY(int userType) {
        int type = Game.IsUnitTypeDoor(userType) ? Game.GetBorderToDoor(userType) : userType;
        int myUseDir = Game.Data[DATA_UNIT_MOVE_MASK + type] & 0x00f0;

        int dX = 0;
        int dY = 0;

        if ((myUseDir & 0x0010) != 0) {
            dX -= 140;
        }
        if ((myUseDir & 0x0020) != 0) {
            dY -= 140;
        }
        if ((myUseDir & 0x0040) != 0) {
            dX += 140;
        }
        if ((myUseDir & 0x0080) != 0) {
            dY += 140;
        }
        if (dX * dY != 0) {
            dY = dY * 99 / 140;
        }
        return 352 + 16 + dY;
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
        int type;
        int dX, dY;
        for (int i = 0; i < types; i++) {
            type = userType + i * userTypeDelta;
            dX = x - getRingX(type);
            dY = y - getRingY(type);
            // A touch within 55 px of a ring centre hits; if rings overlap, the lowest index wins.
            if (dX * dX + dY * dY < 55 * 55) {
                actTypeIndex = i;
                return;
            }
        }
        actTypeIndex = -1;
    }

    protected void pointerReleased(int x, int y) {
        pointerDragged(x, y);
        if (actTypeIndex >= 0) {
            playSoundResponse();
            onSelect();
        } else
        if (y < 720) {
            playSoundError();
            onBack();
        } else {
            onBack();
            midlet.getState().pointerPressed(x, y);
            midlet.getState().pointerDragged(x, y);
            midlet.getState().pointerReleased(x, y);
        }
    }

    public void paint(CLScreen screen) {
        midlet.getStateBefore(this).paint(screen);
        // The preview and ring are drawn only while this state is topmost.
        if (midlet.getState() == this) {
            //preview
            int x, y;
            if (actTypeIndex >= 0) {
                screen.setClip(16, 16, 480 - 16, 800 - 128 - 16);
                // The preview uses 64 px tiles offset by 16 and scrolled by screenDeltaX/Y,
                // clipped to the map area.
                x = 16 + 64 * Game.GetXOf(userIndex) - game.screenDeltaX;
                y = 16 + 64 * Game.GetYOf(userIndex) - game.screenDeltaY;
                game.paintUnitType(screen, x, y, userType + actTypeIndex * userTypeDelta, 32, 0);
            }
            //ring
            screen.setClip(0, 0, 480, 800);
            int type;
            for (int i = 0; i < types; i++) {
                type = userType + i * userTypeDelta;
                CLMenu.paintRing(screen, type << 8 | 3, getRingX(type), getRingY(type));
            }
        }
    }

    public void onPause() {
        midlet.getStateBefore(this).onPause();
    }

    public void onResume() {
        midlet.getStateBefore(this).onResume();
    }
}
