/*
 * Full-screen canvas painted on white according to the static stage that GameMIDlet sets. Stage 0
 * shows the centred logo image. Any other stage paints the sprite stored under "1" in the
 * "logo_action" set, advancing one frame per repaint.
 */
package unnamed;

import app.GameCanvas;
import app.Sprite;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas {

  Sprite animation;
	Image logo;
  static int stage = 0;

 public SplashCanvas() {
   Hashtable hashtable = new Hashtable();
	  Sprite.load("logo_action", hashtable,false);
		animation = (Sprite) hashtable.get("1");
		hashtable.clear();
		try {
 logo = Image.createImage("/splogo.png");
 } catch (Exception e) {
   e.printStackTrace();
 }

 }
  public final void paint(Graphics g) {
    g.setColor(0xffffff);
     // GameCanvas.directGraphics is set from this Graphics before any sprite is painted.
     GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
		g.fillRect(0, 0, getWidth(), getHeight());
    if(stage == 0) {
			g.drawImage(logo, (getWidth()>>1), (getHeight()>>1), Graphics.VCENTER|Graphics.HCENTER);
    }
    else if(stage == 1) {
			animation.paint((getWidth()>>1) - 4, (getHeight()>>1) + 6, g);
			// The frame advances only while currentAnimation is below animationCount minus one, so
			// the last frame stays on screen.
			if(animation.currentAnimation < (animation.animationCount-1)) {
				animation.nextFrame();
			}
    }
    else {
    	  animation.paint((getWidth() >> 1) - 4, (getHeight() >> 1) + 6, g);
    	  // In stages other than 0 and 1, the clip is reset to the full canvas after the sprite is
    	  // painted.
    	  g.setClip(0,0,getWidth(),getHeight());
    	  if (animation.currentAnimation < (animation.animationCount - 1)) {
    	    animation.nextFrame();
    	  }
    	}
  }
}
