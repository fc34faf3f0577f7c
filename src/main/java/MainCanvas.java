/*
 * Draws the screen and routes keys for one of several screens held in SkiSpringen statics, checked
 * in a fixed order: the sound prompt, then the splash screen, then the menuScreen overlay, then
 * gameScreen. The constructor publishes the screen size and centre for the others to use. paint
 * and keyPressed follow much the same order, so the screen being drawn is normally the one
 * receiving keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas
{
	public boolean soundMenuActive = true;
	/** True from pauseApp until startApp. */
	public boolean paused = false;
	
	public MainCanvas()
	{
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
		
		SkiSpringen.screenWidth = getWidth();
		SkiSpringen.centerX = getWidth() / 2;
		SkiSpringen.screenHeight = getHeight();
		SkiSpringen.centerY = getHeight() / 2;
	}
	
	public final void paint(Graphics g)
	{
		try
		{
			SkiSpringen.menuScreen.menuFont = g.getFont();
			
			if(soundMenuActive)
			{
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
				g.setColor(0, 0, 0);
				// Centred by subtracting half the text width, e.g. centre 88 and width 80 give x
				// 48; anchor 0 is treated as top-left.
				g.drawString(Strings.get("USE_SOUND"), SkiSpringen.centerX - (SkiSpringen.menuScreen.menuFont.stringWidth(Strings.get("USE_SOUND")) / 2), SkiSpringen.centerY, 0);
				g.drawString(Strings.get("Off"), SkiSpringen.screenWidth - SkiSpringen.menuScreen.menuFont.stringWidth(Strings.get("Off")), SkiSpringen.screenHeight - SkiSpringen.menuScreen.menuFont.getHeight(), 0);
				g.drawString(Strings.get("On"), 1, SkiSpringen.screenHeight - SkiSpringen.menuScreen.menuFont.getHeight(), 0);
				return;
			}
			if(SkiSpringen.splashScreen != null) {
				SkiSpringen.splashScreen.paint(g);
				return;
			}
			
			if (SkiSpringen.menuScreen != null)
			{
				if(SkiSpringen.menuScreen.running || (!SkiSpringen.menuScreen.gameStarted && SkiSpringen.gameScreen != null))
				{
					SkiSpringen.menuScreen.draw(g);
					return;
				}
				else
				if(SkiSpringen.menuScreen.running || !SkiSpringen.menuScreen.gameStarted)
				{
					SkiSpringen.menuScreen.draw(g);
					return;
				}
			}
			if (SkiSpringen.gameScreen == null)
				return;
			if (SkiSpringen.gameScreen.active && (!SkiSpringen.gameScreen.paused || SkiSpringen.gameScreen.menuOpen))
			{
				SkiSpringen.gameScreen.paint(g);
				return;
			}
			// Paused with the menu closed: the overlay is drawn in place of the game.
			if (SkiSpringen.gameScreen.active && SkiSpringen.gameScreen.paused) {
				SkiSpringen.menuScreen.draw(g);
				return;
			}
			else
				return;
		}
		catch (Exception e) {
			System.out.println("NOTHING TO DRAW");
		}
	}

	public final void keyRepeated(int i)
	{
		
	}

	public final void keyPressed(int i)
	{
		boolean consumed = false;
		if(soundMenuActive)
		{
			// The right soft key picks Off and the left picks On, matching the labels drawn in the
			// bottom corners; any other key leaves the prompt up.
			if(SkiSpringen.containsKey(i, SkiSpringen.softRightKeys))
			{
				SkiSpringen.menuScreen.soundEnabled = false;
				
				soundMenuActive = false;
			}
			else
			if(SkiSpringen.containsKey(i, SkiSpringen.softLeftKeys))
			{
				SkiSpringen.menuScreen.soundEnabled = true;
				
				soundMenuActive = false;
			}
			return;
		}
		if(SkiSpringen.splashScreen != null) {
			SkiSpringen.splashScreen.keyPressed(i);
			return;
		}
		if(SkiSpringen.menuScreen != null)
		{
			if(SkiSpringen.gameScreen != null && (SkiSpringen.menuScreen.running || !SkiSpringen.menuScreen.gameStarted))
			{
				// Marks the key as taken so gameScreen does not react to it as well.
				consumed = true;
				SkiSpringen.menuScreen.handleInput(i);
			}
		}
		if(SkiSpringen.gameScreen != null)
		{
			if (!consumed && SkiSpringen.gameScreen.active && (!SkiSpringen.gameScreen.paused || SkiSpringen.gameScreen.menuOpen))
				SkiSpringen.gameScreen.keyPressed(i);
		}
	}

	public final void keyReleased(int i)
	{
		if(SkiSpringen.gameScreen != null && SkiSpringen.gameScreen.active)
		SkiSpringen.gameScreen.keyReleased(i);
	}
}
