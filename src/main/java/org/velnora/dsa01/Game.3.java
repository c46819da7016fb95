package org.velnora.dsa01;

public class Game extends CLState
{
 public static boolean KI_ALL;
 public static byte[] Data;
 int cursor;
 public int cursorIndex,cursorDeltaX,cursorDeltaY,cursorUnitDeltaX,cursorUnitDeltaY;
 private int[] cursorIndices=new int[2];
 public boolean showCursor=true;
 public boolean cursorSetsScreen=true;
 int screenDeltaX,screenDeltaY;
 /**
  * Each per-unit field in unitValues occupies 224 bytes. 14336/224 gives 64 fields, and unit loops
  * run 0..223.
  */
 public byte[] mapValues = new byte[6144];
 public byte[] unitValues = new byte[14336];
 public int cursorUnit=-1;
 public byte[] cursorUnitPath = new byte[64];
 public byte[] unitChangeAttacker = new byte[2624];
 public byte[] unitChangeDefender = new byte[2624];
 public String unitChangeText;
 public int  unitChangeTexts;
 public byte[] missionActions;
 public CLMIDlet  midlet;
 public CLState[] oldState;

 public int battleTime, battleMaxTime;
 public int battleNumCursor, battleNumTime;
 public int battleAttacker;
 public int battleDefender;
 public int battleDef, battleLEAnim;
 private int battleTransversalis;
 private int battleMagicValue;
 public boolean battleParade;
 public int battleComputeParades;
 public int battleProjectileAnim;
 private int battleBurnAnim;
 private int battleBurnAnimIdx=-1;
 private int battleFieldTimer;
 public int battleProjectile,battleProjectileDir,battleProjectileSX,battleProjectileSY,battleProjectileDX,battleProjectileDY;
 
 public int mapWidth;
 public int mapHeight;
 public int cursorUserIndex;
 public int status,waitTimer,scrollActTime,scrollMaxTime;
 public int scrollFromX,scrollFromY,scrollToX,scrollToY;

 private int lastKeyTime;
 public InfoArea infoArea = new InfoArea(this);

 int actCursorKey;
 public int actTurn;

 public int displayCounter;
 int startTime;
 private int cursorAnimTime;

 public void update(int t) {
  if (displayCounter >= 2) {

	boolean me=1 == actTurn%2;
	// game time is scaled by the speed option of the side on turn
	int dt = t*((MainMenu.Options[40+(me?0:1)]<<1)+1);
	infoArea.update(t);

	boolean needFOWupdate = false;
	int t2=startTime/100;
	startTime+=t;
	t2=startTime/100-t2;

	if ((status&0xff)!=6) battleNumTime+=dt;
	if (status==4) {
	 waitTimer-=dt;
	 battleFieldTimer-=dt;
	 if (waitTimer<=0) {
	  status=0;
	  unitsClose();
	 }
	}

	// Only the following if/else depends on this condition. The lines after it run every frame.
	if (battleLEAnim!=0 && battleNumTime>=0)
	 if ((battleLEAnim>>16)<=dt) battleLEAnim = 0;
	 else battleLEAnim -= dt<<16;

	 battleBurnAnim += dt;
	 if (battleBurnAnim>=2000) battleBurnAnimIdx=-1;

	 {
	  lastKeyTime+=t;
	  // True only in the frame where lastKeyTime passes 1000 ms. oldState[0] must be an Animator.
	  if (lastKeyTime>=1000 && lastKeyTime-t < 1000 && oldState!=null) {
	   menuAction(4, ((Animator)oldState[0]).userValue, -1);
	   oldState = null;
	  }
	 }

	 if (cursorUnit>=0) {
	  // moveUnit returns the time it did not use. Directions from the 64-byte path are consumed
	  // until a 0 ends the walk.
	  for (int tt=dt;tt>0;) {
	   if (cursorUnitDeltaX !=0 || cursorUnitDeltaY !=0) tt = moveUnit(tt);
	   else {
        byte direction = cursorUnitPath[0];
        System.arraycopy(cursorUnitPath, 1, cursorUnitPath, 0, 63);
	    if (direction != 0) {
	     if (cursorUnit>=0) {
	      showFOWHelper(unitValues[224+cursorUnit], unitValues[448+cursorUnit], Data[33384+unitValues[cursorUnit]], getUnitParty(cursorUnit));

	      checkPoisoned(cursorUnit);

	      if (unitValues[672+cursorUnit]!=direction-1) {
	       unitValues[672+cursorUnit] = (byte)(direction-1);
	       // Animation bases are the facing times 8 frames plus 64 for walking, 32 for idle, 96
	       // for attack, 128 for parade and 160 for a worker on a field whose low nibble is 1.
	       unitValues[10752+cursorUnit] = (byte)(64+unitValues[672+cursorUnit]*8);
	      }
	      tt=moveUnit(tt);
	     }
	     continue;
	    }

	    unitValues[10752+cursorUnit] = (byte)(32+unitValues[672+cursorUnit]*8);
	    if (cursorUnit >= 0 && IsUnitTypeWorker(unitValues[cursorUnit]) && (mapValues[3072+cursorIndex]&0xf)==1)
		 unitValues[10752+cursorUnit]=(byte)(160+unitValues[672+cursorUnit]*8);
	    cursorUnit=-1;
	   
	    {
		 CLState top = midlet.getState();
		 if (!(top instanceof Animator) || !((Animator)top).canRestore()) triggerTutorialEvent();
	    }

	    if (!KI_ALL) setCursor(cursorUserIndex, false, false);
	    cursorDeltaX =cursorDeltaY =0;
	    status=0;
	    unitsClose();

	    showCursor=true;
	    needFOWupdate = true;
	    break;
	   }
	  }

	  if (cursorUnit>=0) {
	   int CI = GetIndexOf(unitValues[224+cursorUnit], unitValues[448+cursorUnit]);
	   setCursor(CI, false, false);
	   if (cursorIndex==CI) {
	    cursorDeltaX =cursorUnitDeltaX;
	    cursorDeltaY =cursorUnitDeltaY;
	   }
	  }
	 }
	 else {
	  boolean X=false;
	  boolean Y=false;

	  if (cursorDeltaX <0) {
	   // The cursor slides 64 px per 250 ms. Past a full tile, the index moves one step and the
	   // remainder carries over.
	   cursorDeltaX -=t*64/250;
	   if (cursorDeltaX <-64) {
	    cursorDeltaX +=64;
	    setCursor(cursorIndex-1, false, false);
	    X=true;
	   }
	  }
	  else if (cursorDeltaX >0) {
	   cursorDeltaX +=t*64/250;
	   if (cursorDeltaX >64) {
	    cursorDeltaX -=64;
	    setCursor(cursorIndex+1, false, false);
	    X=true;
	   }
	  }
	  
	  if (cursorDeltaY <0) {
	   cursorDeltaY -=t*64/250;
	   if (cursorDeltaY <-64) {
	    cursorDeltaY +=64;
	    // A step of 32 indices is one map row.
	    setCursor(cursorIndex-32, false, false);
	    Y=true;
	   }
	  }
	  else if (cursorDeltaY >0) {
	   cursorDeltaY +=t*64/250;
	   if (cursorDeltaY >64) {
	    cursorDeltaY -=64;
	    setCursor(cursorIndex+32, false, false);
	    Y=true;
	   }
	  }

	  // Keys 1..4 are left, up, right and down. A delta of ±1 starts the slide, and a map edge
	  // stops it.
	  if (actCursorKey == 1) {
	   if (GetXOf(cursorIndex)==0) cursorDeltaX = 0;
	   else if (cursorDeltaX>=0) cursorDeltaX = -1;
	   if (Y) cursorDeltaY = 0;
	  } else if (actCursorKey == 2) {
	   if (GetYOf(cursorIndex)==0) cursorDeltaY = 0;
	   else if (cursorDeltaY>=0) cursorDeltaY = -1;
	   if (X) cursorDeltaX = 0;
	  } else if (actCursorKey == 3) {
	   if (GetXOf(cursorIndex)==mapWidth-1) cursorDeltaX = 0;
	   else if (cursorDeltaX<=0) cursorDeltaX = 1;
	   if (Y) cursorDeltaY = 0;
	  } else if (actCursorKey == 4) {
	   if (GetYOf(cursorIndex)==mapHeight-1) cursorDeltaY = 0;
	   else if (cursorDeltaY<=0) cursorDeltaY = 1;
	   if (X) cursorDeltaX = 0;
	  } else if (actCursorKey == 0) {
	   if (X) cursorDeltaX = 0;
	   if (Y) cursorDeltaY = 0;
	  }
	 }

	 if ((status&0xff)==6) {
	  scrollActTime+=t;
	  if (scrollActTime>=scrollMaxTime) scrollActTime=scrollMaxTime;

	  // smoothstep interpolation between scroll start and target
	  long px = (long)(scrollActTime*scrollActTime)*(long)(scrollToX-scrollFromX)*(long)(3*scrollMaxTime-2*scrollActTime)/((long)scrollMaxTime*(long)scrollMaxTime*(long)scrollMaxTime)+(long)scrollFromX;
	  long py = (long)(scrollActTime*scrollActTime)*(long)(scrollToY-scrollFromY)*(long)(3*scrollMaxTime-2*scrollActTime)/((long)scrollMaxTime*(long)scrollMaxTime*(long)scrollMaxTime)+(long)scrollFromY;

	  screenDeltaX=(int)px;
	  screenDeltaY=(int)py;
	  // Dropping the low byte 6 returns to whatever status was stored above it before scrolling.
	  if (scrollActTime>=scrollMaxTime) status>>=8;
	 } else
	 if (cursorSetsScreen && !(midlet.getState() instanceof Overlay)) {
	  int index;
	  if (status==5) index=(int)battleNumCursor; else index=cursorIndex;

	  // Keeps the followed field 3 tiles from the left and 5 from the top.
	  int x = (GetXOf(index)-3)*64+(int)cursorDeltaX;
	  int y = (GetYOf(index)-5)*64+(int)cursorDeltaY;

	  int cx=screenDeltaX,cy=screenDeltaY;

	  int dx=0, dy=0;

	  if (cx+0<x) {
	   screenDeltaX+=(dx=x-0-cx);
	   cx+=dx;
	  }
	  if (cx+0>x) {
	   screenDeltaX-=(dx=cx+0-x);
	   cx-=dx;
	  }
	  if (cy+0<y) {
	   screenDeltaY+=(dy=y-0-cy);
	   cy+=dy;
	  }
	  if (cy+0>y) {
	   screenDeltaY-=(dy=cy+0-y);
	   cy-=dy;
	  }

	  int speedX=t*64/250-dx;
	  int speedY=t*64/250-dy;

	  if (speedX>0)
       if (x!=cx && cursorDeltaX==0) 
	    if (x<=cx-speedX) screenDeltaX-=speedX; 
	    else if (x<cx) screenDeltaX-=(cx-x); 
		else if (x>=cx+speedX) screenDeltaX+=speedX;
		else if (x>cx) screenDeltaX+=(x-cx);

	  if (speedY>0)
       if (y!=cy && cursorDeltaY==0) 
    	if (y<=cy-speedY) screenDeltaY-=speedY; 
    	else if (y<cy) screenDeltaY-=(cy-y); 
    	else if (y>=cy+speedY) screenDeltaY+=speedY;
    	else if (y>cy) screenDeltaY+=(y-cy);
	 }

	 cursorAnimTime+=t;
	 {
	  // The cursor frame advances every 300 ms through Data's next-frame table, and the remainder
	  // is kept.
	  int steps=cursorAnimTime/300;
	  cursorAnimTime%=300;
	  for (;steps>0; --steps) cursor=Data[223+cursor];
	 }

	 if (status==0) battleAttacker=battleDefender=-1;
	 else

	  if (status==5) {
	   if (battleNumTime>=2000) {
		status = 0;
		unitsClose();
		showCursor = true;
	   } else if (battleNumTime>=1000 && battleAttacker>=0 && unitValues[5376+battleAttacker]<=0) {
	    unitValues[5376+battleAttacker]=0;
		unitDies(battleAttacker, false);
		showFOW();
		battleAttacker=-1;
	   }
	  }
	  else
	  if (status==7) {
	   battleTime-=dt;
	   if (battleTime<=0) {
		status=0;

		unitDies(battleAttacker, true);
		missionActions[battleDefender] |= 0x80;
		handleEvents(false, false);
	   }
	   else {
		int tt=battleMaxTime-battleTime;
		// Counts the 250 ms boundaries crossed this frame. When tt-dt is negative it uses tt/250
		// alone, because Java division truncates toward zero. For example, tt=760 and dt=20 give
		// 3-2=1 step.
		int nAnim=(tt-dt)<0 ? (tt-dt+dt)/250 : (tt-dt+dt)/250 - (tt-dt)/250;
		for (;nAnim>0; --nAnim) {
		 ++battleProjectileAnim;
		 battleProjectileAnim%=8;
		 if (Data[44091+battleProjectileAnim+battleProjectile*8*4+battleProjectileDir*8]<0) battleProjectileAnim=0;
		}
	   }

	  } else
	  if (status==2 || status==3) {
	   battleTime-=dt;

	   if ((battleMaxTime-battleTime)>=900) {
		int tt=battleMaxTime-battleTime-900;
		int nAnim=(tt-dt)<0 ? (tt-dt+dt)/250 : (tt-dt+dt)/250 - (tt-dt)/250;
		for (;nAnim>0; --nAnim) {
		 ++battleProjectileAnim;
		 battleProjectileAnim%=8;
		 if (Data[44091+battleProjectileAnim+battleProjectile*8*4+battleProjectileDir*8]<0) battleProjectileAnim=0;
		}

	   }

	   if (status==3) {
		{
		 int temp;
		 temp=battleMaxTime-battleTime-1600;
		 // temp>=0 with temp-dt<0 holds only in the frame that crosses the mark, so the write
		 // happens exactly once.
		 if (temp>=0 && (temp-dt)<0 && battleMagicValue!=0) {
		  // battleMagicValue packs the unitValues index in its low 16 bits and the byte to store
		  // above them. It is applied once, 1600 ms into the animation.
		  unitValues[battleMagicValue & 0xffff] = (byte)(battleMagicValue>>16);
		  battleMagicValue=0;
		 }
		}

		{
		 int temp;
		 temp=battleMaxTime-battleTime-750;
		 if (temp>=0 && (temp-dt)<0 && battleTransversalis!=0) {
		  battleTransversalis+=1<<24;
		 }
		}
	   } else {
		byte targetType = unitValues[0+battleDefender];
		byte attackerType = unitValues[0+battleAttacker];

		if (battleProjectile>=0 && (battleMaxTime-battleTime)>1600 && (battleMaxTime-battleTime-dt)<=1600) {
		 playSoundHit(attackerType, targetType);
		}

		// when the strike lands, apply the first pending hit (odd: on defender, even: on attacker)
		if (battleDef==0 && battleTime<250 && battleTime+dt>=250) {
		 for (int hh=1; hh<=40; hh+=2) {
		  // hh*14336/224 equals hh*64, a 64-byte record per hit. The 2624-byte arrays hold records
		  // 0..40.
		  if (testAttackValues(hh*14336/224)) {
		   battleDef=0;
		   battleNumTime=0;
		   computeNumberPositions(unitValues[224+battleDefender], unitValues[448+battleDefender], getUnitParty(battleDefender));
		   battleDef=-unitChangeDefender[24+hh*14336/224];
		   battleDef-=unitChangeAttacker[24+(hh+1)*14336/224];
		   unitChangeDefender[24+(hh+1)*14336/224]+=unitChangeAttacker[24+hh*14336/224];
		   if (battleDef>unitValues[5376+battleDefender]) {
		    battleDef=unitValues[5376+battleDefender];
		    if (Data[33255+targetType]==2 && !IsUnitTypeBorder(targetType)) {
		     battleBurnAnim=0;
		     battleBurnAnimIdx=GetIndexOf(unitValues[224+battleDefender], unitValues[448+battleDefender]);
		    }
		   }
		   // The shown damage is moved up 8 bits so the low 4 bits can carry a second value.
		   battleDef<<=8;
		   if (battleDef!=0) {
		    // battleLEAnim packs 0x5dc (1500 ms remaining) in bits 16 and up, current life in bits
		    // 8..15, and the unit index in the low byte.
		    battleLEAnim=0x5dc0000|unitValues[5376+battleDefender]<<8|battleDefender;
		    battleDef|=-unitChangeDefender[22+hh*14336/224]>>1&0xf;
		    // Showing damage extends the strike by 1500 ms, keeping battleTime and battleMaxTime
		    // in step.
		    battleTime+=1500;
		    battleMaxTime+=1500;
		   }
		   if (IsUnitTypeSpider(attackerType) && Data[33255+targetType]==0 && unitChangeDefender[24+hh*14336/224]!=0 && unitValues[10080+battleDefender]==0) {
		    unitValues[10080+battleDefender]=(byte)(unitValues[9408+battleAttacker]+1);
		   }
		   applyAttackValues(hh*14336/224, battleAttacker, battleDefender, true);
		   clearAttackValues(hh*14336/224);
		   if (IsUnitTypeHero(targetType)<0 && unitValues[5376+battleDefender]<=0) {}
		   // The text appears only once the hit index stored in the top byte of unitChangeTexts
		   // has been reached.
		   if (unitChangeText==null || unitChangeTexts>>24 > hh-1) break;
		   int color=(unitChangeTexts&0x10000)==0 ? 0 : 1;
		   String s=Texts.get(unitChangeText);
		   if ((unitChangeTexts&0x20000)!=0) s=s+(unitChangeTexts>>20&0xf);
		   // Character 126 ('~') splits the message over rows 12 and 13.
		   int vertical=s.indexOf(126);
		   InfoArea.First.reset(4);
		   InfoArea.First.reset(5);
		   InfoArea.First.reset(6);
		   InfoArea.First.reset(7);
		   InfoArea.First.reset(8);
		   InfoArea.First.reset(9);
		   InfoArea.First.reset(10);
		   InfoArea.First.reset(11);
		   InfoArea.First.reset(12);
		   InfoArea.First.reset(13);
		   InfoArea.First.reset(14);
		   InfoArea.First.reset(16);
		   InfoArea.First.reset(17);
		   InfoArea.First.reset(18);
		   InfoArea.First.reset(19);
		   if (vertical>=0) {
		    InfoArea.First.appendColoredText(12, color, s.substring(0,vertical));
		    InfoArea.First.appendColoredText(13, color, s.substring(vertical+1));
		   } else InfoArea.First.appendColoredText(12, color, s);
		   break;
		  }
		  if (testAttackValues((hh+1)*14336/224)) {
		   battleDef=0;
		   battleNumTime=0;
		   computeNumberPositions(unitValues[224+battleAttacker], unitValues[448+battleAttacker], getUnitParty(battleAttacker));
		   battleDef=-unitChangeDefender[24+(hh+1)*14336/224];
		   if (battleDef>unitValues[5376+battleAttacker]) {
		    battleDef=unitValues[5376+battleAttacker];
		    if (Data[33255+attackerType]==2 && !IsUnitTypeBorder(attackerType)) {
		     battleBurnAnim=0;
		     battleBurnAnimIdx=GetIndexOf(unitValues[224+battleAttacker], unitValues[448+battleAttacker]);
		    }
		   }
		   battleDef<<=8;
		   if (battleDef!=0) {
		    battleLEAnim=0x5dc0000|unitValues[5376+battleAttacker]<<8|battleAttacker;
		    battleDef|=-unitChangeDefender[22+(hh+1)*14336/224]>>1&0xf;
		    battleTime+=1500;
		    battleMaxTime+=1500;
		   }
		   if (IsUnitTypeSpider(targetType) && Data[33255+attackerType]==0 && unitChangeDefender[24+(hh+1)*14336/224]!=0 && unitValues[10080+battleAttacker]==0) {
		    unitValues[10080+battleAttacker]=(byte)(unitValues[9408+battleDefender]+1);
		   }
		   applyAttackValues((hh+1)*14336/224, battleDefender, battleAttacker, true);
		   clearAttackValues((hh+1)*14336/224);
		   if (IsUnitTypeHero(attackerType)<0 && unitValues[5376+battleAttacker]<=0) {}
		   if (unitChangeText==null || unitChangeTexts>>24 > hh) break;
		   int color=(unitChangeTexts&0x10000)==0 ? 0 : 1;
		   String s=Texts.get(unitChangeText);
		   if ((unitChangeTexts&0x20000)!=0) s=s+(unitChangeTexts>>20&0xf);
		   int vertical=s.indexOf(126);
		   InfoArea.First.reset(4);
		   InfoArea.First.reset(5);
		   InfoArea.First.reset(6);
		   InfoArea.First.reset(7);
		   InfoArea.First.reset(8);
		   InfoArea.First.reset(9);
		   InfoArea.First.reset(10);
		   InfoArea.First.reset(11);
		   InfoArea.First.reset(12);
		   InfoArea.First.reset(13);
		   InfoArea.First.reset(14);
		   InfoArea.First.reset(16);
		   InfoArea.First.reset(17);
		   InfoArea.First.reset(18);
		   InfoArea.First.reset(19);
		   if (vertical>=0) {
		    InfoArea.First.appendColoredText(12, color, s.substring(0,vertical));
		    InfoArea.First.appendColoredText(13, color, s.substring(vertical+1));
		   } else InfoArea.First.appendColoredText(12, color, s);
		   break;
		  }
		 }
		}

		InfoArea.First.fillUnit(battleAttacker, true, -1, false);
		InfoArea.First.fillEnemy(battleDefender, true, false, true, -1, false);
		InfoArea.First.fillAttacker(battleAttacker, battleDefender);
		InfoArea.First.fillDefender(battleAttacker, battleDefender);
		// When row 12 holds a message, the other rows are cleared so it stands alone.
		if (InfoArea.First.list[12]!=null) {
		 InfoArea.First.reset(4);
		 InfoArea.First.reset(5);
		 InfoArea.First.reset(6);
		 InfoArea.First.reset(7);
		 InfoArea.First.reset(8);
		 InfoArea.First.reset(9);
		 InfoArea.First.reset(10);
		 InfoArea.First.reset(11);
		 InfoArea.First.reset(14);
		 InfoArea.First.reset(16);
		 InfoArea.First.reset(17);
		 InfoArea.First.reset(18);
		 InfoArea.First.reset(19);
		}

		if (battleTime<=0) {
		 int hh;
		 // Finds the next pending hit. hh>40 means none is left and the exchange ends.
		 for (hh=1; hh<=40; hh++) {
		  if (testAttackValues((hh)*14336/224)) break;
		 }

		 if (hh<=40) {
		  battleParade=(battleComputeParades&(1<<hh))!=0;

		  int attacker=battleAttacker,defender=battleDefender;
		  // Even hits are struck by the defender, so the roles swap for this strike.
		  if ((hh&1)==0) {
		   attacker=defender; defender=battleAttacker;
		  }

		  // Only the original attacker's strike may take the longer 1750 ms.
		  battleTime=Data[38931+attackerType]>1 && battleAttacker==attacker ? 1750 : 1250;
		  battleMaxTime=battleTime;
		
		  playSoundAttack(unitValues[0+attacker],unitValues[0+defender]);
		  unitValues[10752+attacker] = (byte)(96+unitValues[672+attacker]*8);

		  if (battleParade) {
		   unitValues[10752+defender] = (byte)(128+unitValues[672+defender]*8);
		   battleMaxTime=battleTime=2000;
		  } else
		   if (!isUnconscious(defender) && unitValues[7840+defender]==0)
		    unitValues[10752+defender] = (byte) (32+unitValues[672+defender]*8);

		  battleProjectileSX=unitValues[224+battleAttacker]*64+32;
		  battleProjectileSY=unitValues[448+battleAttacker]*64+32;
		  battleProjectileDX=unitValues[224+battleDefender]*64+32;
		  battleProjectileDY=unitValues[448+battleDefender]*64+32;
		  battleProjectileAnim=0;
		  // Only the original attacker's strikes get a projectile. -1 means none.
		  battleProjectile=battleAttacker==attacker ? Data[41382+attackerType] : -1;
		  battleDef=0;
		 }
		}
	   }

	   if (battleTime<=0) {
		if (status==3) {
		 if (battleTransversalis!=0) {
		  battleTransversalis+=0x1000000;

		  // battleTransversalis packs a stage counter in bits 24 and up, the caster unit in bits
		  // 16..23, and the target field index in the low 16 bits. At stage 3 the caster is placed
		  // on the target; at stage 5 the value is cleared.
		  if (battleTransversalis>>24 == 3) {
		   int caster=(battleTransversalis>>16)&0xff;
		   unitValues[224+caster]=(byte)GetXOf(battleTransversalis&0xffff);
		   unitValues[448+caster]=(byte)GetYOf(battleTransversalis&0xffff);
		   this.showFOW();

		   battleProjectileAnim=0;
		   battleProjectileSX=unitValues[224+caster]*64+32;
		   battleProjectileSY=unitValues[448+caster]*64+32;
		   battleProjectileDX=battleProjectileSX;
		   battleProjectileDY=battleProjectileSY;
		   battleProjectile = Data[44510];
		   setCursor(battleTransversalis&0xffff, true, true);
		   mapShowField(battleTransversalis&0xffff);
		   playSoundMagic(77);
		   showCursor=false;
		   battleMaxTime=battleTime=1250;
		   // The negative value delays the number display by 1500 ms, because battleLEAnim waits
		   // for battleNumTime>=0.
		   battleNumTime=-1500;
		   unitValues[10752+caster] = (byte)(96+unitValues[672+caster]*8);
		  }
		  else if (battleTransversalis>>24 == 5) {
		   battleTransversalis=0;
		  }
		 }
		 if (battleTime<=0) {
          if (InfoArea.First!=null) InfoArea.First.show(983295); 
	      if (!KI_ALL) {
		   status = 0;
		   unitsClose();
	      }
	      else {
		   status=4;
		   waitTimer=2000;
	      }
		 }
		}

		else if (status==2) {
		 if (unitChangeText==null) InfoArea.First=null;
		 status=4;
		 setCursor(cursorIndex, false, false);
		 // Keeps the numbers on screen until 2250 ms after they started.
		 waitTimer=2250-battleNumTime;
		}
		else {
		 status = 0;
		 unitsClose();
		}

		showCursor=true;

		// Both sides are checked once the exchange ends, and either may die.
		if (battleDefender>=0 && unitValues[5376+battleDefender]<=0) {
		 playSoundDead(unitValues[0+battleDefender]);
		 unitDies(battleDefender, false);
		 needFOWupdate = true;
		}

		if (unitValues[5376+battleAttacker]<=0) {
		 playSoundDead(unitValues[0+battleAttacker]);
		 unitDies(battleAttacker, false);
		 needFOWupdate = true;
		}
	   }
	  }

	 // animation steps for five phases shifted by 200ms each, packed in 6 bits per phase
	 int wanim=0;
	 for (int phase=4; phase>=0; --phase) {
	  // Each of the five phases is offset by 200 ms and counts its own 250 ms boundaries crossed
	  // during this frame.
	  int wanim2=(startTime-phase*200)/250-(startTime-phase*200-t)/250;
	  if (wanim2>63) wanim2=63;
	  if (wanim2<=0) wanim2=0;
	  // The loop runs from phase 4 down to 0, so phase 0 ends in bits 0..5 and phase 4 in bits
	  // 24..29. The clamp to 63 keeps each count inside its 6 bits.
	  wanim=(wanim<<6)+wanim2;
	 }
	 for (int unit=223; unit>=0; --unit) {
	  if (unitValues[0+unit]!=0) {
	   // unit%5 picks the unit's phase. For example, unit 7 uses phase 2, which is bits 12..17.
	   for (int wanim2=wanim>>(unit%5*6)&0x3f; wanim2>0; --wanim2) {
		unitValues[10752+unit]+=1;
		// A negative entry in the frame table marks the end of the sequence, and setUnitAnim picks
		// the next one.
		if (Data[231+(unitValues[10752+unit]&0xff)+unitValues[0+unit]*256]<0) setUnitAnim(unit);
	   }
	  }
	 }
	 if (needFOWupdate) showFOW();

	 // Only in non-AI play, on odd turns, and when this state is on top.
	 if (!KI_ALL && midlet.getState()==this && 1 == actTurn%2) {
	  setCursor(cursorIndices[1], false, true);
	  menuAction(62, 0, -1);
	 }
  }
 }

}
