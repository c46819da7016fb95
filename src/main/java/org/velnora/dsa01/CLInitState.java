/*
 * Shows splash screens while a worker thread loads all listed sprites and sounds, gathers campaign
 * file names and waits for the license flag. setMIDlet() prepares the thread, and update() starts
 * it on the first frame, joins it once actInit reaches maxInits, then switches to the main menu
 * after the last splash screen. Splash screens advance on a key press or after 2000 ms. If loading
 * throws, the worker replaces all states with a memory error info menu and stops.
 */
package org.velnora.dsa01;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.microedition.lcdui.Graphics;

import org.velnora.dsa01.menus.MenuInfo;
import org.velnora.dsa01.menus.MenuMain;

public final class CLInitState extends CLState implements Runnable
  {
   /**
    * Loaded in this order by run(); each of the 64 entries adds one to actInit.
    */
   private static final ISprite LoadGfx[] =
      {
      Sprites.GFX_UNITS,
      Sprites.GFX_CURSOR,
      Sprites.GFX_GROUND,
      Sprites.GFX_GROUND2,
      Sprites.GFX_TREES,
      Sprites.GFX_MENU,
      Sprites.GFX_MAGIC,
      Sprites.GFX_SYMBOLS,
      Sprites.GFX_MINIMAP_UNITS,
      Sprites.GFX_MINIMAP_UNITS2,
      Sprites.GFX_UNIT01,
      Sprites.GFX_UNIT02,
      Sprites.GFX_UNIT03,
      Sprites.GFX_UNIT04,
      Sprites.GFX_UNIT05,
      Sprites.GFX_UNIT06,
      Sprites.GFX_UNIT07,
      Sprites.GFX_UNIT08,
      Sprites.GFX_UNIT09,
      Sprites.GFX_UNIT10,
      Sprites.GFX_UNIT11,
      Sprites.GFX_UNIT12,
      Sprites.GFX_UNIT28,
      Sprites.GFX_UNIT29,
      Sprites.GFX_UNIT30,
      Sprites.GFX_UNIT31,
      Sprites.GFX_UNIT32,
      Sprites.GFX_UNIT33,
      Sprites.GFX_UNIT34,
      Sprites.GFX_UNIT35,
      Sprites.GFX_UNIT36,
      Sprites.GFX_UNIT37,
      Sprites.GFX_UNIT38,
      Sprites.GFX_UNIT39,
      Sprites.GFX_UNIT40,
      Sprites.GFX_UNIT41,
      Sprites.GFX_UNIT42,
      Sprites.GFX_UNIT43,
      Sprites.GFX_UNIT44,
      Sprites.GFX_UNIT45,
      Sprites.GFX_UNIT62,
      Sprites.GFX_UNIT63,
      Sprites.GFX_UNIT64,
      Sprites.GFX_UNIT66,
      Sprites.GFX_UNIT67,
      Sprites.GFX_UNIT68,
      Sprites.GFX_UNIT69,
      Sprites.GFX_UNIT79,
      Sprites.GFX_UNIT91,
      Sprites.GFX_UNIT96,
      Sprites.GFX_WALL,
      Sprites.GFX_PROJECTILE0,
      Sprites.GFX_PROJECTILE_MAGIC,
      Sprites.GFX_PROJECTILE11,
      Sprites.GFX_BURNING,
      Sprites.GFX_FACES,
      Sprites.GFX_BUTTONS,
      Sprites.GFX_RINGMENU,
      Sprites.GFX_ARMORS,
      Sprites.GFX_WEAPONS,
      Sprites.GFX_EXTRAS,
      Sprites.GFX_FONT_NUMBERS_RED,
      Sprites.GFX_FONT_NUMBERS_BLUE,
      Sprites.GFX_FONT_NUMBERS_BLACK,
      };

    /**
     * Loaded after the sprites; each of the 46 entries adds one to actInit.
     */
    private static final CLSound LoadSound[] =
      {
      CLSound.SND_ATTACK00,
      CLSound.SND_ATTACK01,
      CLSound.SND_ATTACK02,
      CLSound.SND_ATTACK1,
      CLSound.SND_ATTACK2,
      CLSound.SND_ATTACK3,
      CLSound.SND_ATTACK4,
      CLSound.SND_ATTACK5,
      CLSound.SND_ATTACK6,
      CLSound.SND_HIT10,
      CLSound.SND_HIT11,
      CLSound.SND_HIT2,
      CLSound.SND_MAGIC00,
      CLSound.SND_MAGIC01,
      CLSound.SND_MAGIC02,
      CLSound.SND_MAGIC03,
      CLSound.SND_MAGIC04,
      CLSound.SND_MAGIC05,
      CLSound.SND_MAGIC06,
      CLSound.SND_MAGIC07,
      CLSound.SND_MAGIC08,
      CLSound.SND_MAGIC09,
      CLSound.SND_MAGIC10,
      CLSound.SND_MAGIC11,
      CLSound.SND_MAGIC12,
      CLSound.SND_EXPERIENCE,
      CLSound.SND_EXPERIENCE_ENEMY,
      CLSound.SND_REPAIR,
      CLSound.SND_TAKE,
      CLSound.SND_ERROR,
      CLSound.SND_MISSION_SUCCESS,
      CLSound.SND_MISSION_FAILED,
      CLSound.SND_AMBIENT_FOREST,
      CLSound.SND_AMBIENT_PLAINS,
      CLSound.SND_AMBIENT_RIVER,
      CLSound.SND_AMBIENT_DUNGEON,
      CLSound.SND_AMBIENT_MOUNTAIN,
      CLSound.SND_DEAD0,
      CLSound.SND_DEAD1,
      CLSound.SND_DEAD2,
      CLSound.SND_DEAD3,
      CLSound.SND_DEAD4,
      CLSound.SND_DEAD5,
      CLSound.SND_DEAD6,
      CLSound.SND_KOMA0,
      CLSound.SND_KOMA1,
      };

    private Thread thread;
    /**
     * Progress counter, written by the worker thread and compared against maxInits in update().
     */
    private int actInit;
    private int maxInits;

    private ISprite imgSplashScreen;
    private CLSound sndSplashScreen;
    private int actScreen;

    private int maxScreens;

    private String errorText;

    private int actTime;

    public static boolean UserCanCheat;

    private CLMIDlet midlet;

    /**
     * Only the first call takes effect. maxInits adds 2 to the 110 resource loads for the
     * Game.InitGfx() step and the license wait, giving 112.
     */
    public void setMIDlet(CLMIDlet midlet)
      {
      if (this.midlet == null)
        {
        this.midlet = midlet;

        actInit = 0;
        maxInits = LoadGfx.length + LoadSound.length + 2;

        imgSplashScreen = SplashScreen.Get(0);

        maxScreens = SplashScreen.Count();
        this.midlet.msPerFrame = 200;

        // Created but not started here; update() starts it while it is still in the NEW state.
        thread = new Thread(this);
        }
      }

    @SuppressLint("InlinedApi")
    public void run()
      {
      System.setProperty("http.keepAlive", "false");

      if (sndSplashScreen != null)
        {
        sndSplashScreen.play(0, true);
        }

      try
        {
        // Hashes the device's android_id with SHA-1, Base64-encodes it, keeps the first 28
        // characters and compares them with two fixed strings to set UserCanCheat.
        String androidId = android.provider.Settings.Secure.getString(J2ABMIDletActivity.DEFAULT_ACTIVITY.getContentResolver(), "android_id");

        MessageDigest m = MessageDigest.getInstance("SHA-1");
        m.update(androidId.getBytes());
        String digest = Base64.encodeToString(m.digest(), 0).substring(0, 28);

        UserCanCheat = digest.equals("GCTzyUJApktCtXD8OiJLZA8ldOI=") || digest.equals("aiwj2ECkpF6K3aBHHE5bp30sY1s=");
        }
    catch (	NoSuchAlgorithmException e)
      {
      }

      try
        {
        for (int i=0; i < LoadGfx.length; i++)
          {
          LoadGfx[i].load();
          actInit++;
          }

        for (int i=0; i < LoadSound.length; i++)
          {
          LoadSound[i].load();
          actInit++;
          }
        }
        catch (Throwable e)
        {
        // Button graphics are loaded on their own, with failures ignored, before the error menu is
        // pushed.
        try
          {
          Sprites.GFX_BUTTONS.load();
          }
        catch (Throwable t) {}

        // Clearing the thread means update() neither starts nor joins it again.
        thread = null;
        midlet.popAllStates();
        midlet.pushState(MenuInfo.Create(Texts.get("TXT_MENU_INFO_MEMERROR_TITLE"), Texts.get("TXT_MENU_INFO_MEMERROR_TEXT")));

        return;
        }

      // Two passes over the file list: the first counts names ending in ".f" so Game.Campaigns
      // gets the exact size, and the second fills it in list order.
      String files[] = CLResourceManager.ListFiles();
      int numCampaigns = 0;
      for (int i=0; i < files.length; i++)
        {
        if (files[i].endsWith(".f"))
          {
          numCampaigns++;
          }
        }
      Game.Campaigns = new String[numCampaigns];
      int curCampaign = 0;
      for (int i=0; i < files.length; i++)
        {
        if (files[i].endsWith(".f"))
          {
          Game.Campaigns[curCampaign++] = files[i];
          }
        }

  Game.InitGfx();
  actInit++;

  // Polls every 50 ms until the license flag is set. The increment after the loop is the last
  // step, so update() joins the thread only after this point.
  while (!J2ABMIDletActivity.LICENSE_CHECKED)
    {
    try
    {
    Thread.sleep(50);
    }
    catch (InterruptedException e)
    {
    e.printStackTrace();
    MainMenu.AddException(e);
    }
    }
  actInit++;
  }

  /**
   * Resets the auto-advance timer and frame delay, then moves to the next splash image; past the
   * last one, actScreen keeps growing and the image is left as it is.
   */
  public void keyPressed(int key)
    {
    actTime = 0;
    midlet.msPerFrame = 0;

    actScreen++;
    if (actScreen < maxScreens)
      {
      imgSplashScreen.unload();
      imgSplashScreen = SplashScreen.Get(actScreen);
      }
    }

  public void update(int msPassed)
    {
    actTime += msPassed;
    // Auto-advance: each 2000 ms without a key press acts like a key press.
    if (actTime > 2000)
      {
      keyPressed(0);
      }
    if (actInit < maxInits)
      {
      Thread t = thread;
      if (t != null  &&  t.getState() == Thread.State.NEW)
        {
        t.start();
        }
      }
    else
      {
      // Runs after all 112 steps: join the worker once, and on a later update switch to the main
      // menu once every splash screen has been shown.
      if (thread != null)
        {
        try
          {
          thread.join();
          thread = null;
          }
      catch (Exception e)
        {
        e.printStackTrace();
        MainMenu.AddException(e);
        }
        }
      else
        {
        if (actScreen >= maxScreens)
          {
          midlet.popAllStates();
          midlet.pushState(new MenuMain());

          imgSplashScreen.unload();
          if (sndSplashScreen != null)
            {
            sndSplashScreen.stop();
            sndSplashScreen.unload();
            }

          System.gc();
          }
        }
      }
    }


  public void paint(CLScreen g)
    {
    int w = g.getWidth();
    int h = g.getHeight();

    // Restores the 200 ms frame delay that keyPressed() set to 0, as long as splash screens
    // remain.
    if (actScreen < maxScreens)
      {
      midlet.msPerFrame = 200;
      }

    g.drawFilledRect(0, 0, w-1, h-1, 0xFF000000);

    // Centered on a 480x800 layout, not the actual screen size.
    int x = (480 - imgSplashScreen.getWidth(0)) >> 1;
    int y = (800 - imgSplashScreen.getHeight(0)) >> 1;
    g.drawSprite(x, y, imgSplashScreen, 0, Graphics.TOP | Graphics.LEFT);
    if (errorText != null)
      {
      g.graphics.setColor(0xffffffff);
      g.graphics.drawString(errorText, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

    int initStartX = x + 115;
    int initStartY = y + 647;

    // Progress bar width out of 250, e.g. actInit 56 of 112 gives 250*56/112 = 125.
    int initBarW = (250 * actInit) / maxInits;

    if (actScreen == 0)
      {
      }
    }
  }
