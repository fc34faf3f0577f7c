/*
 * Holds a position and frame images, and draws only the first frame at that position, anchored
 * top-left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int frameWidth;

	  public int frameHeight;

	  public int posX;

	  public int posY;

	  public int frameCount;

	  public Image[] frames;

	  private boolean visible = true;

	public Sprite() {
	}

	/**
	 * Copies size and frame count but not frames or position, so frames must be set before draw.
	 */
	public Sprite(Sprite baseSprite) {
		frameCount = baseSprite.frameCount;
		frameWidth = baseSprite.frameWidth;
		frameHeight = baseSprite.frameHeight;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}




	public final void draw(Graphics g) {
		if (!visible)
			return;
		g.drawImage(frames[0], posX, posY, 0);
	}
}
