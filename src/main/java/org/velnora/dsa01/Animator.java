package org.velnora.dsa01;

/**
* Zustand, der eine Menüaktion für eine Einheit ausführt und deren alte Werte
* sichert, damit sie wiederhergestellt werden können
*
*/
public class Animator extends CLState {

	private CLMIDlet midlet;
	private Game game;
	private int userAction;
	int userValue;
	public boolean isRestorable;
	
	private byte[] oldValues;
	private int oldAnim;
	private byte[] oldSight;

public Animator(Game game, int userAction, int userValue, boolean isRestorable) {
	this.game = game;
	this.userAction = userAction;
	this.userValue = userValue;
	this.isRestorable = isRestorable;
	
	if(isRestorable) {
	//unit saves
		oldValues = new byte[64]; //eigene UnitValues zwischenspeichern
		for (int i = 0; i < 64; i++) //alle 64 Werte 
		{
			// unitValues holds 64 fields for 224 units, so field i of unit u sits at i*224+u.
			oldValues[i] = game.unitValues[i*224 +userValue] ; //eine Unit herausgreifen
		}
		oldAnim = game.unitValues[224*48 +userValue];
	//sight saves
		oldSight = new byte[1024];
		System.arraycopy(game.mapValues, 2048, oldSight, 0, 1024); //Sichten kopieren
		for (int i = 223; i >= 0; i--)
		{
			// 12768 is 57*224, which is field 57 of each unit. Bit 0 is copied into bit 2 so
			// update can spot units whose bit 0 was set after this snapshot.
			game.unitValues[12768+i] |= ((game.unitValues[12768+i] & 1) << 2);
		}					//Bit 0 zusätzlich in Bit 2 sichern
	}
}
	
public void setMIDlet(CLMIDlet midlet) {
	this.midlet = midlet;
	midlet.msPerFrame = 0;
}

/**
 * Ob die gesicherten Werte noch zurückgesetzt werden dürfen
 */
public boolean canRestore() {
	return isRestorable;
}

/**
 * Ersetze alle Werte mit den alten, siehe #Animator(...)
 */
public void restore() {
	// Requires setMIDlet to have been called first, because midlet is used here.
	midlet.popState();
	for (int i = 0; i < 64; i++)
	{
		game.unitValues[i*224 +userValue] = oldValues[i] ;
	}
	game.unitValues[224*48 +userValue] = (byte) oldAnim;
	System.arraycopy(oldSight, 0, game.mapValues, 2048, 1024);
	game.oldState = null;
}

public void update(int ms) {
	if (midlet == null) {
		return;
	}
	// The state below keeps updating first, so the game runs on under the animation.
	CLState state = midlet.getStateBefore(this);
	if (state != null) {
		state.update(ms);
	}
	//sobald eine Einheit neu aktiv ist, nicht mehr wiederherstellbar
	if (midlet.getState() == this)
	{
		if(isRestorable) {
			int numberPlayers = game.actPlayer;
			for (int i = 223; i >= 0; i--)
			{	
				// Restoring stops being allowed once any existing unit (field 0 non-zero) has bit
				// 0 set but bit 2 clear. This is checked only while this state is on top.
				if ( (game.unitValues[0+i] != 0) 
						&& ((game.unitValues[12768+i] & 5) == 1) ) {
					isRestorable = false;
					break;
				}				
			}
		}
		// Runs on every update while status is 0, not just once.
		if (game.status == 0)
			game.menuAction(userAction, userValue, -1);
	}
}

public void onCancel() { //zurück zum Game
	// Pops every state above the game, then simulates a click at x MENU_BUTTON_X[2]+1, y 721.
	while (midlet.getState() != game) {
		midlet.popState();
	}
	game.onClick(Game.MENU_BUTTON_X[2] + 1, 721);
}

public void paint(CLScreen screen) {
	midlet.getStateBefore(this).paint(screen);
}

public void onClick(int x, int y) {
	// Clicks are refused with the error sound while this state is active.
	playSoundError();
}

public void onPause() {
	midlet.getStateBefore(this).onPause();
}

public void onResume() {
	midlet.getStateBefore(this).onResume();
}

}
