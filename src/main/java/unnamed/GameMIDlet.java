/*
 * On first start it loads settings and shows SplashCanvas in two timed stages, 1.5 s of logo and
 * then 2 s of animation, repainting every 100 ms. It then frees the splash resources, creates the
 * game canvas and opens the main menu. Later calls to startApp only resume that canvas.
 */
package unnamed;

import app.GameCanvas;
import app.Sprite;

import game.screen.GameWorld;
import game.screen.MainMenuScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  private static GameCanvas screen;
	private Display display;

	protected void startApp() {
		try {
			// screen is static, so a non-null value means this is a resume after pauseApp.
			if (screen == null) {
				display = Display.getDisplay(this);
				GameWorld.loadSettings();

				SplashCanvas splashCanvas = new SplashCanvas();
				long currentTime = System.currentTimeMillis();
        display.setCurrent(splashCanvas);
        long splashTime;
        splashTime = 1500;
        while (System.currentTimeMillis() - currentTime < splashTime) {
          try {
            splashCanvas.repaint();
            Thread.sleep(100);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Switches SplashCanvas.paint from the logo to the animation.
        SplashCanvas.stage=1;

        currentTime = System.currentTimeMillis();

        splashTime = 2000 ;

        while (System.currentTimeMillis() - currentTime < splashTime) {
          try {
            splashCanvas.repaint();
            Thread.sleep(100);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }

        // The sprite cache and splash images are released and memory is collected twice around a
        // short sleep before the game canvas is allocated.
        Sprite.clearCache();
        splashCanvas.animation=null;
	splashCanvas.logo=null;
	System.gc();
	try {
		Thread.sleep(250);
	} catch (Exception e) {}
	System.gc();
	screen = GameCanvas.create(this);
				screen.setScreen(new MainMenuScreen());
				display.setCurrent(screen);
			}
			else {
				screen.showNotify();
			}
		}
		catch (Exception e) {
      e.printStackTrace();
		}
	}

	protected void pauseApp() {
		screen.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		// do nothing
	}
}
