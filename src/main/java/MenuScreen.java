import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The Class MenuScreen draws all menu screens and handles the key input while a menu is shown. */
public final class MenuScreen{

	/***************************************************************************
	 ******************************** MENU ITEM CONTROLLERS ************************************ 
	 ***************************************************************************/
	
	/** Menu items are labeled. Main menu items (e.g. MENU_SINGLE_PLAYER) and sub menu items (e.g. MENU_NEW_GAME) are mixed */
	private String[] menuLabels;
	
	/** The cursors of each sub menu are labeled by the variable name. E.g. the main menu uses something called menuCursor. */
	private int menuCursor = 0, optionCursor = 0, transferCursor = 0, rampCursor = 0;
	
	/***************************************************************************
	 ******************************** DRAWING **************************************
	 ***************************************************************************/
	
	/** The height of each text line. */
	public static int lineHeight = 13;
	
	/** Widths of the font characters, starting at the space character. */
	private int[] charWidths = new int[]{
		3, 4, 3, 3, 3, 3, 3, 3, 5, 5, 3, 3, 4, 6, 4, 6, 7, 5, 7,
		7, 6, 6, 7, 6, 7, 7, 4, 6,8, 6, 8, 3, 3, 7, 7, 7, 7, 6,
		6, 7, 7, 4, 5, 7, 6, 8, 8, 7, 7, 7, 7, 7, 6, 7, 7, 8, 8,
		8, 7, 7, 7, 7, 3, 3, 8};
	
	/** The answer to the sound prompt: false silences all music and effects. */
	public boolean soundEnabled = true; 
	
	/** Whether the local (true) or the online (false) highscore slots are shown. */
	public boolean localHighscores = true;
	/** A pointer to the image that is used for drawing the font. */
	public Image fontImage;
	private Image arrowLeft, arrowRight;
	
	/** Divisor used to place the ramp statistics below the ramp picture. */
	private int rowsPerPage = 8;
	
	/** Size of a ramp entry; index 1 is its height. */
	private final int[] rampImageSize = new int[]{40, 30};
		
	/** Counters for ramp selection. */
	private int rampIndex = 0, visibleRamps = 8, scrollOffset = 0;
	
	/** The options-menu toggle switches. */
	public boolean soundOn, vibraOn, showAiOn, multiAiOn = false;
	
	/** A counter that gets increased every frame. */
	public int frame = 0;
	
	/** This is about which page text is currently drawn if any. */
	private int pageCount = 0;
	private int pageIndex = 0;
	
	/** The y-coordinate of the screen titles. */
	private int titleY=0;
	
	/** The frames around a ramp picture, plain and under the cursor. */
	private Image rampFrameOff;
	private Image rampFrameOn;
	
	
	/*****************************************************************************
	 ********************************** BUTTONS **************************************
	 *****************************************************************************/
	
	/** The left and right arrow sprites. */
	public Image[] horizontalArrows = new Image[2];
	
	/** The up and down arrow sprites. */
	public Image[] verticalArrows = new Image[2];
	
	/** The button images. */
	private Image[] buttonImages = new Image[2];
	
	
	/************************************************************************************
	 ********************************** ORIENTATED-PLATES **************************************
	 ************************************************************************************/
	
	/** The top and bottom image. */
	private Image topBar, bottomBar; 
	
	/** The edge bar images. */
	private Image edgeLeft, edgeRight, edgeDark;
	
	/** The orange and white lights. */
	private Image orangeLight, whiteLight;
	
	/** The blue lights. */
	private Image[] blueLights = new Image[3];
	
	/** The menupicture of a ramp. */
	public Image[] rampImages = new Image[8];
	
	/** Medal images. */
	private Image[] medalImages = new Image[3];
	
	/** Images for locking states */
	private Image lockedPicture;
	private Image unlockedPicture;

	private Image backgroundStripe;
	
	/** The ski wax slider images. */
	private Image waxGradient, waxArrow, waxFrost;
	
	
	/***************************************************************************
	 ********************************** BOOLEAN HELPER **************************************
	 ***************************************************************************/
	
	/** general purpose booleans that are NOT defined as menu items. */
	private boolean instructionsShown = false;
	public boolean menuActive = false, gameStarted = false;
	private boolean inputHeld = false;
	private boolean rampSelected = false;
	private boolean lockedFlag=false;
	private boolean confirmOpen = false;
	private  int confirmSelection = 0;
	private boolean cheatUnlocked = false;
	/***************************************************************************
	 ************************* MENU SPECIFIC CONTROLLERS ***************************
	 ***************************************************************************/
	
	public String[] names;
	public int[] scores;	
	/** The internal state of the menu. */
	public int state = -10;
	
	/** Points to the names of the players. */
	public String[] playerNames = new String[]{""};
	
	/** Whether the chosen ramps are actually chosen. */
	public boolean[] rampChosen = new boolean[8];
	
	/** Whether this player is controlled by the computer. */
	public boolean[] isAi = new boolean[]{true};
	
	/** The ski chosen by each player. */
	public int[] playerSkis = new int[]{0};
	
	/** Internal menu counters. */
	private int playerCount = 2, subCursor = 0, playerIndex = 0, highscoreLane = 8, skiCount = 3, skiIndex = 0;
	
	/** Misc properties for the menu's behaviour. */
	private int selectedRamp = -1, skiX = 0;
	private boolean musicStarted = false;
	
	/** Two member arrays for controlling the keyboard cursor while entering the name. */
	private int letterCursor[]= {0,0};
	
	/** The ramp numbers of each page; index 10 holds the count of ramps on the page. */
	private int[][] rampTable = new int[5][11];
	
	/** Used for the highscore transfer. */
	private Downloader connection = new Downloader( 20000L, 1024 );
			
	/** More misc and drawing. */
	private StringBuffer[][] lineBuffers = new StringBuffer[8][13];
	private int boxX, boxY, boxWidth, boxHeight;
	
	/** The text shown by the info footer. */
	private String infoText = "";
	
	/** Words of the text that gets wrapped. */
	private String wordBuffer[] = new String[200];
	
	/** The variables associated to star-drawing. */
	private int starX[] = new int[64], starY[] = new int[64];
	private boolean starsReady = false;
	
	/** random instance. */
	private Random random;
	
	/** The name entered by the single player. */
	private String singlePlayerName = null;
	
	/** More Misc variables. */
	public boolean running;
	public Font menuFont;
	

	/*****************************************************************************
	 ********************************** CONSTRUCTOR **************************************
	 *****************************************************************************/
	
	/** This is the constructor. It is responsible for creating images and the overall look. */
	public MenuScreen(){				
		
		// Load all needed resources.
		Resources.loadSpriteSet(5); 
		try{
			// Buttons
			buttonImages[0] = Image.createImage("/res/select.png"); 
			buttonImages[1] = Image.createImage("/res/exit.png");
					
			// Winter Theme Plates
			topBar  = Image.createImage("/res/topbar.png"); 
			bottomBar = Image.createImage("/res/botbar.png");
			
			// Winter Theme Lights
			edgeLeft  = Image.createImage("/res/edge.png"); 
			edgeRight = Image.createImage("/res/edgeright.png"); 
			edgeDark = Image.createImage("/res/edgedark.png"); 
			Image.createImage("/res/edgedarkright.png");
			orangeLight = Image.createImage("/res/orangelight.png"); 
			whiteLight = Image.createImage("/res/whitelight.png");
			
			// Winter Theme Images
			blueLights[0] = Image.createImage("/res/bluelight01.png");
			blueLights[1] = Image.createImage("/res/bluelight02.png"); 
			blueLights[2] = Image.createImage("/res/bluelight03.png");
			
			// Winter Theme Buttons
			arrowLeft = Image.createImage("/res/arrow.png"); 
			arrowRight = Image.createImage("/res/arrowr.png"); 
			
			// Winter Theme Skis
			waxGradient = Image.createImage("/res/waxgradient.png"); 
			waxArrow = Image.createImage("/res/waxarrow.png");
			waxFrost = Image.createImage("/res/waxfrost.png");
		
			// Multiplayer Options
			rampFrameOn = Image.createImage("/res/mp_on.png");
			rampFrameOff = Image.createImage("/res/mp_off.png");
			
			
			fontImage = Resources.loadSprite("Font8x8.kspr").frames[0];
			medalImages[0] = Resources.loadSprite("N60_MedGold.kspr").frames[0];
			lockedPicture = Resources.loadSprite("N60_Locked.kspr").frames[0];
			unlockedPicture = Resources.loadSprite("N60_Unlocked.kspr").frames[0];
			horizontalArrows[0]= Resources.loadSprite("left.kspr").frames[0];
			horizontalArrows[1]= Resources.loadSprite("right.kspr").frames[0];
			verticalArrows[0]= Resources.loadSprite("up.kspr").frames[0];
			verticalArrows[1]= Resources.loadSprite("down.kspr").frames[0];
		}catch(Exception e){}

		// Set Box
		setBox(14, topBar.getHeight() + 4, SkiSpringen.screenWidth - 8 - 20, SkiSpringen.screenHeight - topBar.getHeight() - bottomBar.getHeight() - 8);
		
		//Init the stringbuffers:
		for (int a=0;a<lineBuffers.length;a++){
			for (int b=0;b<lineBuffers[a].length;b++){
				lineBuffers[a][b] = new StringBuffer("");
			}	
		}
		
		menuLabels = new String[13];
		//all our menu labels
		menuLabels[0] = Strings.get("MENU_SINGLE_PLAYER");
		menuLabels[12] = Strings.get("MENU_CONTINUE");
		
		menuLabels[1] = Strings.get("MENU_MULTIPLAYER");
		menuLabels[2] = Strings.get("MENU_PRACTICE");
		menuLabels[3] = Strings.get("MENU_HIGHSCORE");
		menuLabels[4] = Strings.get("MENU_OPTIONS");

		menuLabels[5] = Strings.get("MENU_INSTUCTIONS");
		menuLabels[6] = Strings.get("MENU_CREDITS");
			
		menuLabels[7] = Strings.get("MENU_EXIT");
		
		menuLabels[8] = Strings.get("MENU_RETURN_TO_GAME"); 
		menuLabels[10] = Strings.get("MENU_EXIT_TO_MAIN");
		menuLabels[11] = Strings.get("MENU_NEW_GAME");

				
		// Load the ramp images.
		loadRampImages();	
		
		titleY=topBar.getHeight()-17;		
	}
	
	/**
	 * Uploads the local best results and stores the online highscores that the server sends back.
	 */
	private void transferHighscores(){
		String query = "";
		for(int i = 0; i < 9; i++){
			SkiSpringen.gameData.loadTable(i);
			query = new StringBuffer().append(query).append("n").append(i + 1).append("=").append(SkiSpringen.gameData.names[0])
					.append("&s").append(i + 1).append("=").append(SkiSpringen.gameData.scores[0]).append(i == 8 ? "" : "&")
					.toString();
		}
		if(connection.start(new StringBuffer().append("http://scores.example/highscore.asp?task=10&").append(query).toString())){
			StringBuffer buffer = new StringBuffer();
			int ch;
			while((ch = connection.readNext()) != -1){
				buffer.append((char) ch);
			}
			String response = buffer.toString().trim();
			try{
				// The response is a comma separated list of name,score pairs, ten per lane
				int pos = 0;
				for(int lane = 0; lane < 9; lane++){
					SkiSpringen.gameData.loadTable(lane + 9);
					for(int rank = 0; rank < 10; rank++){
						String name = "";
						for(; response.charAt(pos) != ','; pos++){
							name = new StringBuffer().append(name).append(response.charAt(pos)).toString();
						}
						pos++;
						if(name.length() > 5){
							name = name.substring(0, 5);
						}
						String score = "";
						for(; response.charAt(pos) != ','; pos++){
							score = new StringBuffer().append(score).append(response.charAt(pos)).toString();
						}
						pos++;
						SkiSpringen.gameData.names[rank] = name;
						SkiSpringen.gameData.scores[rank] = score;
					}
					SkiSpringen.gameData.saveTable(lane + 9);
				}
			}catch(Exception e){
				connection.errorCode = 3;
			}
		}
		connection.reset();
	}
	
	/**
	 * Load ramp images.
	 */
	private void loadRampImages(){
		Resources.loadSpriteSet(4);
		for(int i = 0; i < 8; i++)
			rampImages[i] = Resources.loadSprite("0" + (i+1) + ".kspr").frames[0];
	}
	
	/**
	 * Set box.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	private void setBox(int x, int y, int width, int height) {
		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
	}
	
	/******************************************************************
	 ****************************** DRAWING ***************************
	 ******************************************************************/
	
	/**
	 * Draws a dark blue band framed by moving blue lights.
	 * @param g The graphics object to be drawn on.
	 * @param y The top of the band.
	 * @param height The height of the band.
	 */
	private void drawBlueLights(Graphics g, int y, int height){
		
		// Positionals
		g.drawImage(blueLights[0], 0, y, 0);
		g.drawImage(blueLights[0], 0, y + height, 0);
		
		// Lights
		g.drawImage(blueLights[1], (frame<<2) % (SkiSpringen.screenWidth + blueLights[1].getWidth()) - blueLights[1].getWidth(), y, 0);
		g.drawImage(blueLights[2], (150+(frame<<2)) % (SkiSpringen.screenWidth + blueLights[1].getWidth()) - blueLights[1].getWidth(), y, 0);
		g.drawImage(blueLights[1], SkiSpringen.screenWidth - ((frame << 2) % (SkiSpringen.screenWidth + blueLights[1].getWidth())), y+height, 0);
		g.drawImage(blueLights[2], SkiSpringen.screenWidth - ((150+(frame << 2)) % (SkiSpringen.screenWidth + blueLights[1].getWidth())), y+height, 0);
		
		// Fill
		g.setColor(0, 16, 68);
		g.fillRect(0, y + 1, SkiSpringen.screenWidth, height - 2);
	}
	
	/**
	 * Draw a function button.
	 * @param g The destination.
	 * @param select true for the select button, false for the exit button.
	 * @param position 0=Left, 1=Center, 2=Right
	 */
	private void drawSoftKey(Graphics g, boolean select, int position){
		int x=0;
		switch(position){
		case 0: x = 10; break;
		case 1: x = SkiSpringen.screenWidth - buttonImages[0].getWidth() >> 1;  break;
		case 2: x = SkiSpringen.screenWidth - buttonImages[0].getWidth() - 10;  break;
		default: break;
		}
		g.drawImage(buttonImages[select ? 0 : 1], x, SkiSpringen.screenHeight - 9 - buttonImages[0].getHeight(), 0);		
	}	
	
	/**
	 * Draws some stars in the background.
	 * @param g The graphics context.
	 */
	private void drawStars(Graphics g){
		if(!starsReady){
			random =new Random();
			for(int i=0; i < 64; i++){
				starX[i] = Math.abs(random.nextInt() % SkiSpringen.screenWidth);
				starY[i] = Math.abs(random.nextInt() % SkiSpringen.screenHeight);
			}
			starsReady =true;
		}
		// Move the stars down every third frame
		boolean moveStars = frame % 3 == 0;
		for(int i = 0; i < 64; i++){
			if(moveStars){
				starY[i]++;
				if(starY[i] >= SkiSpringen.screenHeight){
					starX[i] = Math.abs(random.nextInt() % SkiSpringen.screenWidth);
					starY[i] = 0;
				}
			}
			
			// Draw the twinkling little stars
			int twinkle;
			if ((twinkle = (frame + i) % 17) > 7){
				if (twinkle > 15) g.setColor(11, 74, 171);
				else if (twinkle > 13) g.setColor(32, 148, 228);
				else if (twinkle > 11) g.setColor(206, 218, 227);
				else if (twinkle > 9) g.setColor(32, 148, 228);
				else g.setColor(11, 74, 171);
				g.fillRect(starX[i], starY[i], 1, 1);
			}
		}
	}
	
	/**
	 * Draws the frame around the menu and the screen that belongs to the current state.
	 * 
	 * @param g The Graphics canvas tu use.
	 */
	public final void draw(Graphics g){
		// Advance the frame counter.
		frame++;
		
		// Draw the blue wintery background.
		g.setColor(15, 55, 106);
		g.fillRect(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		
		// Draw the plates.
		int ph=SkiSpringen.screenHeight-topBar.getHeight()-bottomBar.getHeight();
		for(int i = 0; i * edgeLeft.getHeight() < ph; i++)
			g.drawImage(edgeLeft, 0, i * edgeLeft.getHeight() + topBar.getHeight(), 0);
		for(int i = 0; i * edgeRight.getHeight() <ph; i++)
			g.drawImage(edgeRight, SkiSpringen.screenWidth - edgeRight.getWidth(), i * edgeRight.getHeight() + topBar.getHeight(), 0);
		for(int i = 0; i * topBar.getWidth() < SkiSpringen.screenWidth; i++)
			g.drawImage(topBar, i * topBar.getWidth(), 0, 0);
		for(int i = 0; i * bottomBar.getWidth() < SkiSpringen.screenWidth; i++)
			g.drawImage(bottomBar, i * bottomBar.getWidth(), SkiSpringen.screenHeight - bottomBar.getHeight(), 0);

		g.setClip(0, topBar.getHeight(), SkiSpringen.screenWidth, SkiSpringen.screenHeight-bottomBar.getHeight()-topBar.getHeight());
		
		drawStars(g);
		
		// Depending on the Menu state.
		switch(state){
			case -27: drawTransferMenu(g); break;
			case -26: drawHighscoreMenu(g); break;
			case -25: drawSkiSelect(g); break; // Ski Select
			case -24: drawGameCompleted(g); break; // Complete Game State
			case -23: drawEndScreen(g, false); break;
			case -22: drawEndScreen(g, true); break;
			case -20: drawFinalRankings(g); break;
			case -19: drawRankings(g); break;
			case -18: drawRampSelect(g); break;
			case -17: drawMultiplayerMenu(g); break;
			case -16: {
				String lane=new StringBuffer().append("Lane").append(SkiSpringen.gameScreen.hillIndex + 1).toString();
				int rampMetres=SkiSpringen.gameScreen.landingLengths[SkiSpringen.gameScreen.hillIndex];
				int rampLength=SkiSpringen.gameScreen.trackLengths[SkiSpringen.gameScreen.hillIndex];
				int record=SkiSpringen.gameScreen.landingLengths[SkiSpringen.gameScreen.hillIndex];
				String city=new StringBuffer().append("City").append(SkiSpringen.gameScreen.hillIndex + 1).toString();
				String weather=SkiSpringen.gameScreen.weather.getWeatherName();
				String temperature=new StringBuffer().append("").append(SkiSpringen.gameScreen.weather.temperature).toString();
				drawRampInfo(g, new StringBuffer().append(Strings.get(lane)).append(" - ").append(Strings.get(city)).toString(), rampMetres, rampLength, record, weather, temperature);
				break;
			}
			case -15: drawNameEntry(g); break;
			case -14: drawPracticeMenu(g); break;
			case -13: drawHighscoreTable(g); break;
			case -12: drawOptions(g); break;
			case -11: drawInfoFooter(g); break;
			case -10: drawPauseMenu(g); break;
			case 21: drawSinglePlayerMenu(g); break; // Single player menu with New Game, Tutorial, Continue
			default: break;
		}
		
		// Finally the moving lights on the plates.
		g.drawImage(orangeLight, (frame << 2) % (SkiSpringen.screenWidth + orangeLight.getWidth()) - orangeLight.getWidth(), 9, 0);
		g.drawImage(orangeLight, SkiSpringen.screenWidth - ((frame << 2) % (SkiSpringen.screenWidth + orangeLight.getWidth())), 25, 0);
		g.drawImage(whiteLight, (frame<< 2) % (SkiSpringen.screenWidth + orangeLight.getWidth()) - orangeLight.getWidth(), 194, 0);
		g.drawImage(whiteLight, SkiSpringen.screenWidth - ((frame << 2) % (SkiSpringen.screenWidth + orangeLight.getWidth())), 213, 0);
	}

	/**
	 * Draws the single player menu with New Game, Tutorial and Continue.
	 * @param g
	 */
	private void drawSinglePlayerMenu(Graphics g) {
		//Title
		drawText(g, Strings.get("MENU_SINGLE_PLAYER"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_SINGLE_PLAYER")) / 2, titleY);
		if(confirmOpen==false){
			drawBlueLights(g, boxY + (2 + subCursor) * lineHeight - 3, 12);
			drawSoftKey(g, false, 2);
		}
		
		// Print all options
		drawText(g, Strings.get("MENU_NEW_GAME"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_NEW_GAME")) / 2, boxY + 2 * lineHeight);
		drawText(g, Strings.get("MENU_TUTORIAL"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_TUTORIAL")) / 2, boxY + 3 * lineHeight);

		// Only if a saved game exists
		if (SettingsStore.getInt("SaveGame") != -1){
			drawText(g, Strings.get("MENU_CONTINUE"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_CONTINUE")) / 2, boxY + 4 * lineHeight);
		}
		
		if(confirmOpen==true){

			// Get rid of half the screen.
			g.setColor(255, 255, 255);
			g.drawRect(0, boxY + 1 * lineHeight- 3, SkiSpringen.screenWidth, 6*lineHeight+ 3);
			g.setColor(0, 16, 68);
			g.fillRect(0, boxY + 1 * lineHeight- 3+1, SkiSpringen.screenWidth+1, 6*lineHeight + 3-2);
			
			if(confirmSelection==0){
				drawBlueLights(g, (SkiSpringen.centerY+40-4*lineHeight - 3), 12);
			}else{
				drawBlueLights(g, (SkiSpringen.centerY+40-3*lineHeight - 3), 12);
			}
			
			drawText(g, Strings.get("MENU_CONTINUE"), SkiSpringen.centerX-textWidth(Strings.get("MENU_CONTINUE"))/2, (SkiSpringen.centerY+40-3*lineHeight));
			drawText(g, Strings.get("Back"), SkiSpringen.centerX-textWidth(Strings.get("Back"))/2, (SkiSpringen.centerY+40-4*lineHeight));

			//Print the warning text!
			wrapText(Strings.get("WarnNewGame"));
			drawInfoFooter(g);
		}
	}

	/**
	 * Draw practice menu, displays the menu for selecting a practice track
	 * @param g Common graphics storage
	 */	
	private void drawPracticeMenu(Graphics g) {
		
		//Get the Title of the practice menu and display it in the center
		drawText(g, Strings.get("MENU_PRACTICE"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_PRACTICE")) / 2, titleY);
		drawText(g, Strings.get("ChooseCountry"), boxX + boxWidth / 2 - textWidth(Strings.get("ChooseCountry")) / 2, boxY);
		
		g.setClip(0,0,SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		// Draw the ramp pictures of the current page, highlighting the one under the cursor
		for (int i = 0; i < this.visibleRamps; i++) {
			if (rampCursor==i){
				drawBlueLights(g, -7 + boxY + i*rampImageSize[1] + (i+1)*3 + 12 +scrollOffset + rampImages[0].getHeight()/2 - 6 - 4, 33);
			} else
				g.drawImage(rampFrameOff, 5 + boxX - 2, boxY + i*rampImageSize[1] + (i+1)*3 + 12 + scrollOffset - 2, 0);

			g.drawImage(rampImages[rampTable[pageIndex][i]-1], 5 + boxX,boxY + i * rampImageSize[1] + (i+1)*3 + 12 + scrollOffset, 0);

			if (rampCursor==i){
				g.drawImage(rampFrameOn, 5 + boxX - 2, boxY + i*rampImageSize[1] + (i+1)*3 +12 + scrollOffset - 2, 0);
			}
			if (selectedRamp==rampTable[pageIndex][i]){
				g.drawImage(unlockedPicture, 5+boxX+rampImages[rampTable[pageIndex][i]-1].getWidth()+5, boxY + i*rampImageSize[1] + (i+1)*3 + 12 + scrollOffset + rampImageSize[1] - unlockedPicture.getHeight()/2 -10, 0);
			}
			if (rampTable[pageIndex][i]-1>SettingsStore.getInt("LockPoint")){
				g.drawImage(lockedPicture, 5+boxX+rampImages[rampTable[pageIndex][i]-1].getWidth()+5, boxY + i*rampImageSize[1] + (i+1)*3 + 12 + scrollOffset + rampImageSize[1] - lockedPicture.getHeight()/2 -10, 0);
			}
			
			if (i > 0 && rampTable[pageIndex][i + 1] == 0)
				break;
		}		

		//This sets the color back to white for printing the other stuff
		g.setColor(255, 255, 255);
		
		//Here we print the names of the tracks
		for (int i = 0; i < this.visibleRamps; i++){
			String lane=new StringBuffer().append("Lane").append(rampTable[pageIndex][i]).toString();
			drawText(g, Strings.get(lane),-5 + boxX + boxWidth - textWidth(Strings.get(lane)), boxY + i*rampImageSize[1] + (i+1)*3 + 12 + scrollOffset + rampImageSize[1]/2-lineHeight/2);
			
			g.setColor(255, 255, 255);
			
			if(rampTable[pageIndex][i + 1] == 0) 
				break;  
		}
			
		drawSoftKey(g, false, 2);
		
		//Get the software-key if a selection has been made
		if (selectedRamp != -1 && frame % 10 < 5)
			drawSoftKey(g, true, 0);
					
		if (frame % 10 < 5) {
			if (pageIndex > 0)
				g.drawImage(arrowLeft, 10, 11, 0);
			else
				g.drawImage(arrowRight, SkiSpringen.screenWidth - 10 - arrowRight.getWidth(),11, 0);
		}
	}
		
	/**
	 * Draw rankings, for displaying the names of the entrants and their current scores
	 * @param g Common graphics storage
	 */
	private void drawRankings(Graphics g) {
				
		//Sort the list of scores and name - in descending order
		sortScores(scores, names);
		
		//Get the rankings title and display it in the center
		drawText(g, Strings.get("currentRankings"), boxX + boxWidth / 2 - textWidth(Strings.get("currentRankings")) / 2,titleY);
		
		//Display the position and name of all competitors
		for (int i=0;i<names.length;i++){
			if (isHuman(names[i])){
					//Display the human players blinking
					if (frame % 6 > 2)	drawText(g, new StringBuffer().append("").append(i+1).append(". ").append(names[i]).toString(), boxX, boxY + i * lineHeight);
			} else {
					drawText(g, new StringBuffer().append("").append(i+1).append(". ").append(names[i]).toString(), boxX, boxY + i * lineHeight);
			}
		}		
		
		//Display Scores
		for ( int i=0;i<scores.length;i++){
			if (isHuman(names[i])){
				//Display the human players blinking
				if (frame % 6 > 2) drawText(g, new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString(),boxX + boxWidth - textWidth(new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString()), boxY + i * lineHeight);
			} else {
				drawText(g, new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString(),boxX + boxWidth - textWidth(new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString()), boxY + i * lineHeight);
			}
		}
	}

	/**
	 * Format score to show the last digit as a decimal place
	 * @param score Unformatted score as an integer value
	 * @return The formatted score as a string
	 */
	public static String formatScore(int score) {
		String text = new StringBuffer().append(score).append("").toString();
		//Puts the point before the last digit so that 1729 becomes 172.9
		text = new StringBuffer().append(text.substring(0, text.length() - 1)).append(".").append(text.substring(text.length() - 1)).toString();
		if(text.charAt(0) == '.') text = new StringBuffer().append("0").append(text).toString();
		return text;
	}

	/**
	 * Draw the game complete
	 * @param g Common graphics storage
	 */
	private void drawGameCompleted(Graphics g) {

		DirectUtils.getDirectGraphics(g);
		
		int warmFrame = 0;
		// Flashing
		if (frame % 14 < 7) warmFrame = 1;
		
		// Move the sprites to the screen centre
		SkiSpringen.gameScreen.winSprite.setPosition(SkiSpringen.centerX - SkiSpringen.gameScreen.winSprite.frameWidth / 2, boxY - 5);			
		SkiSpringen.gameScreen.warmSprites[warmFrame].setPosition
		(17 + SkiSpringen.centerX - SkiSpringen.gameScreen.winSprite.frameWidth / 2, 5 + boxY - 5);		
		
		SkiSpringen.gameScreen.winSprite.draw(g);
		SkiSpringen.gameScreen.warmSprites[warmFrame].draw(g); 
		
		wrapText(Strings.get("GameCompleted"));
		drawInfoFooter(g);
		
		// Display the software-keys
		drawSoftKey(g, true, 1);
	}
	

	/**
	 * Draw final rankings
	 * @param g Common graphics storage
	 */
	private void drawFinalRankings(Graphics g){
		//Sort the list of scores and name - in descending order
		sortScores(scores, names);
		
		//Get the rankings title and display it in the center
		drawText(g, Strings.get("FinalRankings"), boxX + boxWidth / 2 - textWidth(Strings.get("FinalRankings")) / 2,	titleY);
		
		if (playerNames.length == 1) {
			wrapText(Strings.get("PracticeScore"));
			
			drawInfoFooter(g);
			
			if (frame % 10 < 5)
			drawText(g, new StringBuffer().append("").append(formatScore(scores[0])).append(" ").append(Strings.get("PTS")).toString(), boxX + boxWidth / 2 - textWidth(new StringBuffer().append("").append(formatScore(scores[0])).append(" ").append(Strings.get("PTS")).toString()) / 2, boxY + medalImages[0].getHeight() + 2 * lineHeight);
			return;
		} else {
			if (isAi[1]) {
				for(int i = 0; i < 10 && i < playerNames.length; i++) {
					if(isHuman(names[i])) {
						if (frame % 6 > 2)
							drawText(g, new StringBuffer().append("").append(i + 1).append(". ").append(names[i]).toString(), boxX, boxY + (i + 1) * lineHeight);
					} else {
						drawText(g, new StringBuffer().append("").append(i + 1).append(". ").append(names[i]).toString(), boxX, boxY + (i + 1) * lineHeight);
					}
				}
				
				//Display Scores
				for (int i = 0; i < 10 && i < playerNames.length; i++) {
					if(isHuman(names[i])) {
						if (frame % 6 > 2)
							drawText(g, new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString(), boxX + boxWidth - textWidth(new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString()), boxY + (i + 1) * lineHeight);
					} else {
					drawText(g, new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString(), boxX + boxWidth - textWidth(new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString()), boxY + (i + 1) * lineHeight);
					}
				}
			} else {
				// Only the position numbers of human players blink
				for (int i=0;i<10 && i<playerNames.length;i++){
					if(isHuman(names[i])) {
						if (frame%6>2)
							drawText(g, new StringBuffer().append("").append(i+1).append(". ").toString(), boxX, boxY+(i+1)*lineHeight);
						drawText(g, names[i], boxX+textWidth(new StringBuffer().append("").append(i+1).append(". ").toString()), boxY+(i+1)*lineHeight);
					} else {
						drawText(g, new StringBuffer().append("").append(i+1).append(". ").toString(), boxX, boxY+(i+1)*lineHeight);
						drawText(g, names[i], boxX+textWidth(new StringBuffer().append("").append(i+1).append(". ").toString()), boxY+(i+1)*lineHeight);
					}
				}
				
				// Display Scores
				for(int i=0;i<10 && i< playerNames.length;i++){
					drawText(g, new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString(),boxX + boxWidth - textWidth(new StringBuffer().append("").append(formatScore(scores[i])).append(" ").append(Strings.get("PTS")).toString()), boxY + (i+1)*lineHeight);
				}
			}
		}
		drawSoftKey(g, true, 1);
	}
	
	/**
	 * Draw end screen, for drawing your final scores at the end of the round
	 * @param g Common graphics storage
	 * @param hillWon If the hill is won
	 */
	private void drawEndScreen(Graphics g, boolean hillWon){
		if(hillWon) {
			drawBlueLights(g, SkiSpringen.centerY - medalImages[0].getHeight() / 2 - 3 - 12, medalImages[0].getHeight() + 6);
			g.drawImage(medalImages[0], SkiSpringen.centerX - medalImages[0].getWidth() / 2, SkiSpringen.centerY - medalImages[0].getHeight() / 2 - 12, 0);
			drawText(g, Strings.get("Congratulations"), SkiSpringen.centerX - textWidth(Strings.get("Congratulations")) / 2, boxY + 1 * lineHeight - 8);
			wrapText(Strings.get("GameWon"));
			for(int i=0;i<lineBuffers[0].length;i++){
				drawText(g, lineBuffers[0][i].toString(), boxX + boxWidth / 2 - textWidth(lineBuffers[0][i].toString()) / 2, SkiSpringen.centerY + medalImages[0].getHeight() / 2 + (i * lineHeight) + 3);
			}
		} else {
			if (frame % 10 > 5)	drawText(g, Strings.get("GameOver"), SkiSpringen.centerX - textWidth(Strings.get("GameOver")) / 2, boxY + 1 * lineHeight);
			wrapText(Strings.get("GameLost"));
			drawInfoFooter(g);
		}
		drawSoftKey(g, true, 1);
	}

	/**
	 * Draw ski select, for selecting your skis prior to jumping
	 * @param g Common graphics storage
	 */	
	private void drawSkiSelect(Graphics g) {	
		//Draw Title
		drawText(g, Strings.get("PICK_SKIS"), SkiSpringen.centerX - textWidth(Strings.get("PICK_SKIS")) / 2, titleY);
		
		// Draw arrows
		if (frame % 10 < 5) {
			g.drawImage(arrowLeft, 10, 11, 0);
			g.drawImage(arrowRight, SkiSpringen.screenWidth - 10 - arrowRight.getWidth(),11, 0);
		}
		
		// Print ski owner and ski name
		String name = playerNames[playerIndex];
		drawText(g, name, SkiSpringen.centerX - textWidth(name) / 2, boxY + 6);
		String skiName = Strings.get(new StringBuffer().append("SKI_NAME_").append(skiIndex).toString());
		drawText(g, skiName, SkiSpringen.centerX - textWidth(skiName) / 2, boxY + lineHeight*1 + 6);
		
		// Get and print ski description
		wrapText(Strings.get(new StringBuffer().append("SKI_DESC_").append(skiIndex).toString()));
		
		for(int i=0;i<lineBuffers[pageIndex].length;i++)
			drawText(g, lineBuffers[pageIndex][i].toString(), boxX + boxWidth / 2 - textWidth(lineBuffers[pageIndex][i].toString()) / 2, boxY + (i * lineHeight) + lineHeight * 9 - 4);
		// Draw the wax slider.
		int y0 = boxY + lineHeight * 3 - 4;
		int y1 = y0 + edgeDark.getHeight() * 8;
		
		drawBlueLights(g, y0, y1 - y0);
		g.drawImage(waxFrost, 10, 119, 0);
		g.drawImage(waxFrost, 72, 119, 0);
		g.drawImage(waxFrost, 85, 108, 0);
		g.drawImage(waxFrost, 132, 119, 0);
		g.drawImage(waxFrost, 145, 108, 0);
		g.drawImage(waxFrost, 158, 118, 0);
		
		// Draw the gradient
		g.drawImage(waxGradient, (SkiSpringen.screenWidth - waxGradient.getWidth()) >> 1, y1 - 3 - waxGradient.getHeight(), 0);
		
		// Move the slider halfway towards the position of the chosen ski
		skiX = (SkiSpringen.screenWidth + (skiIndex - 1) * 116 >> 1 << 7) + (skiX << 7) >> 8;
		g.drawImage(waxArrow, skiX - (waxArrow.getWidth() >> 1), y1 - 3 - waxArrow.getHeight(), 0);
		
		// Finally the limits
		String range = "";
		switch(skiIndex){
			case 0: range = new StringBuffer().append("10 ").append(Strings.get("TO")).append(" -5").toString(); break;
			case 1: range = new StringBuffer().append("-6 ").append(Strings.get("TO")).append(" -15").toString(); break;
			case 2: range = new StringBuffer().append("-16 ").append(Strings.get("TO")).append(" -25").toString(); break;
			default: break;
		}
		drawText(g, range, skiX - textWidth(range) / 2, y0 + 9);
	}
	
	/** Draw highscore menu for the options shown on the highscore screen in the main menu
	 * @param g
	 */
	private void drawHighscoreMenu(Graphics g){

		// Title
		drawText(g, Strings.get("HIGHSCORE_OPTIONS"), SkiSpringen.centerX - textWidth(Strings.get("HIGHSCORE_OPTIONS")) / 2, titleY);
		
		drawSoftKey(g, false, 2);
		drawBlueLights(g, boxY + (2 + transferCursor) * lineHeight - 3, 12);
		
		drawText(g, Strings.get("HS_LOCAL"), boxX + boxWidth / 2 - textWidth(Strings.get("HS_LOCAL")) / 2, boxY + 2 * lineHeight);
		drawText(g, Strings.get("HS_ONLINE"), boxX + boxWidth / 2 - textWidth(Strings.get("HS_ONLINE")) / 2, boxY + 3 * lineHeight);
		drawText(g, Strings.get("HS_UPLOAD"), boxX + boxWidth / 2 - textWidth(Strings.get("HS_UPLOAD")) / 2, boxY + 4 * lineHeight);		
	}
	
	/**
	 * Transfer menu shown while the highscores are sent and received
	 * @param g Common graphics storage
	 */
	private void drawTransferMenu(Graphics g) {
		
		//Title
		drawText(g, Strings.get("TRANSFER_HIGHSCORES"), SkiSpringen.centerX - textWidth(Strings.get("TRANSFER_HIGHSCORES")) / 2, titleY);
		
		drawSoftKey(g, false, 2);
		drawBlueLights(g, boxY + 5 * lineHeight - 3, 12);
		
		drawText(g, Strings.get("TRANSFER_HIGHSCORES"), boxX + boxWidth / 2 - textWidth(Strings.get("TRANSFER_HIGHSCORES")) / 2, boxY + 5 * lineHeight);

	}
	
	/**
	 * Draw menu for selecting the ramps to be added to the multiplayer game
	 * @param g Common graphics storage
	 */
	private void drawRampSelect(Graphics g) {
		drawText(g, Strings.get("ChooseRamps"), boxX + boxWidth / 2 - textWidth(Strings.get("ChooseRamps")) / 2, titleY);
	
		g.setClip(0,0,SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		for (int i = 0; i < this.visibleRamps; i++) {
			if (rampIndex==i){
				g.setColor(255, 0, 0);
				drawBlueLights(g, -7 + boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset +rampImages[0].getHeight()/2 - 6 - 4, 33);
			}				
			g.drawImage(rampImages[rampTable[pageIndex][i]-1], 5 + boxX,boxY + i * rampImageSize[1] + i*3 + 12 + scrollOffset, 0);
			if (rampIndex==i){
				g.drawImage(rampFrameOn, 5 + boxX - 2, boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset - 2, 0);
			}
			else
				g.drawImage(rampFrameOff, 5 + boxX - 2, boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset - 2, 0);
			
			if (rampChosen[rampTable[pageIndex][i]-1]==true){
				g.drawImage(unlockedPicture, 5+boxX+rampImages[rampTable[pageIndex][i]-1].getWidth()+5, boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset + rampImageSize[1] - unlockedPicture.getHeight()/2 -10, 0);
			}
			if ((rampTable[pageIndex][i]-1)>SettingsStore.getInt("LockPoint")){
				g.drawImage(lockedPicture, 5+boxX+rampImages[rampTable[pageIndex][i]-1].getWidth()+5, boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset + rampImageSize[1] - lockedPicture.getHeight()/2 -10, 0);
			}
			
			if (i > 0 && rampTable[pageIndex][i + 1] == 0)
				break;
		}		
		g.setColor(255, 255, 255);
		
		for (int i = 0; i < this.visibleRamps; i++){
			String lane=new StringBuffer().append("Lane").append(rampTable[pageIndex][i]).toString();
			drawText(g, Strings.get(lane),-5 + boxX + boxWidth - textWidth(Strings.get(lane)), boxY + i*rampImageSize[1] + i*3 + 12 + scrollOffset + rampImageSize[1]/2-lineHeight/2);
			g.setColor(255, 255, 255);
			if(rampTable[pageIndex][i + 1] == 0) 
				break;  
		}
		drawSoftKey(g, false, 2);
		
		//Draw the software-keys for ramp selection, or the hint that no ramp is chosen
		if (rampSelected && frame % 10 < 5) {
			drawSoftKey(g, true, 0);
		} else if(!rampSelected) {
			drawText(g, Strings.get("NoRamps"), boxX + boxWidth / 2 - textWidth(Strings.get("NoRamps")) / 2, boxY + 12 * lineHeight - 1 + 12);
		}
		if (frame % 10 < 5) {
			if (pageIndex > 0)
				g.drawImage(arrowLeft, 10, 11, 0);
			else
				g.drawImage(arrowRight, SkiSpringen.screenWidth - 10 - arrowRight.getWidth(),11, 0);
		}
	}
	
	/**
	 * Draws the current page of the wrapped text.
	 * @param g Common graphics storage
	 */
	private void drawInfoFooter(Graphics g) {
		
		int topOffset = 0;
		if(state == -20) topOffset = lineHeight * 2;
		if(state == 21) topOffset = lineHeight * 1;
		if(state ==-10) topOffset = lineHeight * 3;
		if(state ==-23) topOffset = lineHeight * 3;
		if(state ==-22) topOffset = lineHeight * 6;
		if(state ==-24) topOffset = lineHeight * 6;
		
		//Print the info-text.
		for(int i=0;i<lineBuffers[pageIndex].length;i++)
			drawText(g, lineBuffers[pageIndex][i].toString(), boxX + boxWidth / 2 - textWidth(lineBuffers[pageIndex][i].toString()) / 2,
					 boxY + (i * lineHeight) + topOffset);
		
		//Only for the instructions and credits screens
		if(state != -20 && state != 21 && state != -23 && state != -22 && state != -24 && state != -10){
			// Continue button while more pages follow
			if(pageIndex < pageCount - 1)
				drawSoftKey(g, true, 2);
			else drawSoftKey(g, false, 2);
			// Draw the header
			if(instructionsShown==true)
				drawText(g, Strings.get("MENU_INSTUCTIONS"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_INSTUCTIONS")) / 2, titleY);
			else
				drawText(g, Strings.get("MENU_CREDITS"), boxX + boxWidth / 2 -	textWidth(Strings.get("MENU_CREDITS")) / 2, titleY);
		}
	}

	/**
	 * Draw name entry for where you get to enter your name
	 * @param g Common graphics storage
	 */
	private void drawNameEntry(Graphics g) {
		if(playerNames.length == 1){
			drawText(g, Strings.get("MENU_SINGLE_PLAYER"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_SINGLE_PLAYER")) / 2, titleY);
			drawText(g, Strings.get("EnterName"), boxX + boxWidth / 2 - textWidth(Strings.get("EnterName")) / 2, boxY + 1 * lineHeight);
		} else {
			drawText(g, Strings.get("MENU_MULTIPLAYER"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_MULTIPLAYER")) / 2, titleY);
			drawText(g, new StringBuffer().append("P").append(playerIndex+1).append(" ").append(Strings.get("EnterName")).toString(), boxX + boxWidth / 2 - textWidth(new StringBuffer().append("P").append(playerIndex+1).append(" ").append(Strings.get("EnterName")).toString()) / 2, boxY + 1 * lineHeight);
		}

		drawText(g, playerNames[playerIndex], boxX + boxWidth / 2 - textWidth(playerNames[playerIndex]) / 2, boxY + 2 * lineHeight);
	
		int x = 0, y = 0;
		
		// Draw the letters and the special keys in a 7x5 matrix
		for (int i=0;i<5;i++){
			for (int j=0;j<7; j++){
				if(i==4 && j>2){
					if(j==3)	drawText(g, "!", boxX + boxWidth / 2 - 42 + x * 12, boxY + boxHeight / 2 - 24 + y * 12);
					if(j==4)	drawText(g, ".", boxX + boxWidth / 2 - 42 + x * 12, boxY + boxHeight / 2 - 24 + y * 12);
					if(j==5)	drawText(g, "<", boxX + boxWidth / 2 - 42 + x * 12, boxY + boxHeight / 2 - 24 + y * 12);
					if(j==6)	drawText(g, ">", boxX + boxWidth / 2 - 42 + x * 12, boxY + boxHeight / 2 - 24 + y * 12);
				}
				else drawText(g, new StringBuffer().append("").append((char)(65 + (i * 7 + j))).toString(), boxX + boxWidth / 2 - 42 + x * 12, boxY + boxHeight / 2 - 24 + y * 12);
				x++;
			}
			x = 0;
			y++;
		}

		// Draw the cursor square
		g.setColor(255, 255, 255);
		if (frame % 10 < 5) g.drawRect(boxX + boxWidth / 2 - 42 + letterCursor[0] * 12 - 1,
		boxY + boxHeight / 2 - 24 + letterCursor[1] * 12 - 1, 9, 9);
		
		drawSoftKey(g, false, 2);
	}
	
	/**
	 * Draws the pause menu while in game, otherwise the main menu.
	 * @param g
	 */
	private void drawPauseMenu(Graphics g) {
		int menuOffset = lineHeight;
		if(SkiSpringen.gameScreen.menuOpen == true && menuActive == false) {
			//We are within game and press pause
			drawText(g, Strings.get("PauseMenu"), boxX + boxWidth / 2 - textWidth(Strings.get("PauseMenu")) / 2, titleY);
			if(confirmOpen==false) drawBlueLights(g, boxY + (menuCursor +1) * menuOffset - 3, 12);
			drawText(g, menuLabels[8], boxX + boxWidth / 2 - textWidth(menuLabels[8]) / 2, boxY + 1 * menuOffset);
			drawText(g, menuLabels[4], boxX + boxWidth / 2 - textWidth(menuLabels[4]) / 2, boxY + 2 * menuOffset);
			drawText(g, menuLabels[5], boxX + boxWidth / 2 - textWidth(menuLabels[5]) / 2, boxY + 3 * menuOffset);
			drawText(g, menuLabels[10], boxX + boxWidth / 2 - textWidth(menuLabels[10]) / 2, boxY + 4 * menuOffset);
			
			if(confirmOpen==true){

				// Get rid of half the screen.
				g.setColor(255, 255, 255);
				g.drawRect(0, boxY + 2 * lineHeight- 3, SkiSpringen.screenWidth, 5*lineHeight+ 3);
				g.setColor(0, 16, 68);
				g.fillRect(0, boxY + 2 * lineHeight- 3+1, SkiSpringen.screenWidth+1, 5*lineHeight + 3-2);
				
				//Print the yes/no
				if(confirmSelection==0){
					drawBlueLights(g, (SkiSpringen.centerY+40-4*lineHeight - 3), 12);
				}else{
					drawBlueLights(g, (SkiSpringen.centerY+40-3*lineHeight - 3), 12);
				}
				
				drawText(g,Strings.get("No"), SkiSpringen.centerX-textWidth(Strings.get("No"))/2, (SkiSpringen.centerY+40-3*lineHeight));
				drawText(g,Strings.get("Yes"), SkiSpringen.centerX-textWidth(Strings.get("Yes"))/2, (SkiSpringen.centerY+40-4*lineHeight));

				//Print the warning text!
				wrapText(Strings.get("Sure"));
				drawInfoFooter(g);
			}

		} else {
			// Title
			drawText(g, Strings.get("MainMenu"), boxX + boxWidth / 2 - textWidth(Strings.get("MainMenu")) / 2, titleY);
			// Display normal menu options
			for (int i = 0; i < menuLabels.length - 5; i++) {
				g.setColor(255, 255, 255);
				if(i == menuCursor) {
					g.setColor(255, 0, 0);
					drawBlueLights(g, boxY + (i + 1) * menuOffset - 3 + 7, 12);
				}
				drawText(g, menuLabels[i], boxX + boxWidth / 2 - textWidth(menuLabels[i]) / 2, boxY + (i + 1) * menuOffset + 7);
				// Strike through MULTIPLAYER and PRACTICE while they are locked
				if(lockedFlag && (i == 1 || i == 2)) {
					g.setClip(boxX + boxWidth / 2 - textWidth(menuLabels[i]) / 2, boxY + (i + 1) * menuOffset, textWidth(menuLabels[i]), 8);
					for(int j = 0; j < 6; j++)
					g.drawImage(backgroundStripe, boxX + boxWidth / 2 - textWidth(menuLabels[i]) / 2 + (j * backgroundStripe.getWidth()), boxY + (i + 1) * menuOffset + 7, 0);
					g.setClip(boxX, boxY, boxWidth, boxHeight);
				}
			}
		}
	}

	/**
	 * Draw ramp info for displaying information about the ramp
	 * @param g Common graphics storage
	 * @param desc The name of the ramp and its city
	 * @param rampMetres The height of the ramp
	 * @param rampLength The length of the ramp
	 * @param record The ramp record
	 * @param weather Weather condition for that day
	 * @param temperature The temperature
	 */
	private void drawRampInfo(Graphics g, String desc, int rampMetres, int rampLength, int record, String weather, String temperature) {
		String text=new StringBuffer().append(Strings.get("Ramp")).append(": ").append(SkiSpringen.gameScreen.hillIndex + 1).toString();
		drawText(g, text, boxX + boxWidth/2 - textWidth(text) / 2, titleY);
		g.setColor(255, 255, 255);
		drawText(g, desc, SkiSpringen.centerX - textWidth(desc) / 2,	boxY);
		drawBlueLights(g, boxY + 2 * menuFont.getHeight() - 8, rampImages[SkiSpringen.gameScreen.hillIndex].getHeight() + 16);
		g.drawImage(rampImages[SkiSpringen.gameScreen.hillIndex], boxX + boxWidth / 2 - rampImages[SkiSpringen.gameScreen.hillIndex].getWidth() / 2, boxY + 2 * menuFont.getHeight(), 0);
		g.drawImage(rampFrameOn, boxX + boxWidth / 2 - rampImages[SkiSpringen.gameScreen.hillIndex].getWidth() / 2 - 2, boxY + 2 * menuFont.getHeight() - 2, 0);

		// Print out the data
		g.setColor(255, 255, 255);
		int row0 = (rowsPerPage + rampImageSize[1]) / rowsPerPage;
		row0 += 2;
		
		drawText(g, Strings.get("Height"), boxX, boxY + (row0 + 0) * lineHeight);
		drawText(g, new StringBuffer().append("").append(rampMetres).append(" M").toString(), boxX + boxWidth- textWidth(new StringBuffer().append("").append(rampMetres).append(" M").toString()), boxY + (row0 + 0) * lineHeight);
		drawText(g, Strings.get("Length"), boxX,	boxY + (row0 + 1) * lineHeight);
		drawText(g, new StringBuffer().append("").append(rampLength).append(" M").toString(), boxX + boxWidth- textWidth(new StringBuffer().append("").append(rampLength).append(" M").toString()),	boxY + (row0 + 1) * lineHeight);
		drawText(g, Strings.get("Record"),	boxX, boxY + (row0 + 2) * lineHeight);
		drawText(g, new StringBuffer().append("").append(record).append(" M").toString(), boxX + boxWidth - textWidth(new StringBuffer().append("").append(record).append(" M").toString()), boxY + (row0 + 2) * lineHeight);
		drawText(g, Strings.get("Weather"), boxX,	boxY + (row0 + 3) * lineHeight);
		drawText(g, weather,	boxX + boxWidth - textWidth(weather), boxY + (row0 + 3) * lineHeight);
		drawText(g, Strings.get("Temperature"), boxX, boxY + (row0 + 4) * lineHeight);
		drawText(g, temperature,
		boxX + boxWidth - textWidth(temperature),	boxY + (row0 + 4) * lineHeight);
	}

	/**
	 * Draws the options menu with its on/off switches.
	 * @param g
	 */
	private void drawOptions(Graphics g){
			g.setColor(255, 255, 255);
			drawText(g, Strings.get("Options"), boxX + boxWidth / 2 - textWidth(Strings.get("Options")) / 2, titleY);
			drawText(g, Strings.get("Sound"), boxX + boxWidth / 2 - textWidth(Strings.get("Sound")) / 2, boxY + 2 * lineHeight);
			String value=Strings.get("Off");
			if(soundOn){	value=Strings.get("On");	}
			if(optionCursor==0) { 
				g.setColor(255, 0, 0);
				drawBlueLights(g, boxY + 3 * lineHeight - 3, 12); 		
			}
			drawText(g, value, boxX + boxWidth / 2 - textWidth(value) / 2, boxY + 3 * lineHeight);	
			//Second Option
			g.setColor(255, 255, 255);
			drawText(g, Strings.get("ShowAI"), boxX + boxWidth / 2 - textWidth(Strings.get("ShowAI")) / 2, boxY + 5 * lineHeight - (lineHeight >> 1));	
			value=Strings.get("Off");
			if(showAiOn) 	value=Strings.get("On");
			if(optionCursor==1) { 
				g.setColor(255, 0, 0);
				drawBlueLights(g, boxY + 6 * lineHeight - 3 - (lineHeight >> 1), 12); 		
			}
			drawText(g, value, boxX + boxWidth / 2 - textWidth(value) / 2, boxY + 6 * lineHeight - (lineHeight >> 1));
			// Third option, not available during the tutorial
			if(!SkiSpringen.gameScreen.tutorialActive){
				drawText(g, Strings.get("MultiAI"), boxX + boxWidth / 2 - textWidth(Strings.get("MultiAI")) / 2, boxY + 7 * lineHeight);
				value=Strings.get("Off");
				if (multiAiOn) value=Strings.get("On");
				if(optionCursor==2) { 
					g.setColor(255, 0, 0);
					drawBlueLights(g, boxY + 8 * lineHeight - 3, 12); 
				}
				drawText(g, value, boxX + boxWidth / 2 - textWidth(value) / 2,boxY + 8 * lineHeight);
			}
			
			drawSoftKey(g, false, 2);
        }        

	/**
	 * Draws the multiplayer - settings to choose number of players.
	 * @param g
	 */
	private void drawMultiplayerMenu(Graphics g){
		drawText(g, Strings.get("MENU_MULTIPLAYER"), boxX + boxWidth / 2 - textWidth(Strings.get("MENU_MULTIPLAYER")) / 2, titleY);
		drawBlueLights(g, boxY + (2 + playerCount) * lineHeight - 3, 12);
		drawText(g, Strings.get("SelectNo"), boxX + boxWidth / 2 - textWidth(Strings.get("SelectNo")) / 2, boxY + 2 * lineHeight);
		drawText(g, "2", boxX + boxWidth / 2 - textWidth("2") / 2, boxY + 4 * lineHeight);
		drawText(g, "3", boxX + boxWidth / 2 - textWidth("3") / 2, boxY + 5 * lineHeight);
		drawText(g, "4", boxX + boxWidth / 2 - textWidth("4") / 2, boxY + 6 * lineHeight);
		drawSoftKey(g, false, 2);
	}
		
	/**
	 * Draw highscore table
	 * @param g Common graphics storage
	 */
	private void drawHighscoreTable(Graphics g) {
		
		String title=Strings.get("Highscore");
		drawText(g, title, boxX + boxWidth / 2 - textWidth(title) / 2, titleY);
		
		// Only show lane information if it is for one single lane
		if(highscoreLane < 8){
			String lane=new StringBuffer().append("Lane").append(highscoreLane + 1).toString();
			String city=new StringBuffer().append("City").append(highscoreLane + 1).toString();
			
			lane=Strings.get(lane);
			city=Strings.get(city);
			city=new StringBuffer().append(lane).append(" - ").append(city).toString();
			drawText(g, city,	boxX + boxWidth / 2 - textWidth(city) / 2, boxY);
		}
		else
			drawText(g, Strings.get("Overall"), boxX + boxWidth / 2 - textWidth(Strings.get("Overall")) / 2, boxY);
			
		//Display the names and scores
		for (int i = 0; i < SkiSpringen.gameData.names.length; i++){			
			drawText(g, new StringBuffer().append("").append(i+1).append(". ").append(SkiSpringen.gameData.names[i]).toString(), boxX, boxY + (i + 2) * lineHeight);			
		}
		for (int j=0;j < SkiSpringen.gameData.names.length; j++){
			drawText(g, new StringBuffer().append("").append(formatScore(Integer.parseInt(SkiSpringen.gameData.scores[j]))).append(" ").append(Strings.get("PTS")).toString(), boxX + boxWidth- textWidth(new StringBuffer().append("").append(formatScore(Integer.parseInt(SkiSpringen.gameData.scores[j]))).append(" ").append(Strings.get("PTS")).toString()), boxY + (j + 2) * lineHeight);
		}
		drawSoftKey(g, false, 2);
		
		// Draw arrows
		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
		if (frame % 10 < 5) {
				g.drawImage(arrowLeft, 10, 11, 0);
				g.drawImage(arrowRight, SkiSpringen.screenWidth - 10 - arrowRight.getWidth(),11, 0);
				}
	}
		
	/******************************************************************
	 ****************************** HELPERS ***************************
	 ******************************************************************/
	
	/**
	 * Distributes the ramps onto pages that fit into the box.
	 */
	private void layoutRamps() {
		int pageCounter=1;
		int pageStart = 0;
		int rampSlot = 0;
		for(int i = 0; i<visibleRamps; i++){
			// Start a new page when the ramp would not fit into the box
			if(boxY+(i-pageStart+1)*rampImageSize[1]+20>boxY+boxHeight) {
				pageCounter++;
				pageStart=i;
				rampSlot=0;
			}
			rampTable[pageCounter - 1][rampSlot] = i + 1;
			rampSlot++;
			rampTable[pageCounter - 1][10] = rampSlot;
		}
		pageCount=pageCounter;
		pageIndex=0;
	}

	/**
	 * Wrap text into the line buffers, page by page.
	 * 
	 * @param text the text
	 */
	private void wrapText(String text) {
		int wordCount = 0, linesPerPage = boxHeight / lineHeight,i,j;
		int page=0,line=0;
		String word = "";

		for (i=0;i<lineBuffers.length;i++){
			for (j=0;j<lineBuffers[i].length;j++){
				lineBuffers[i][j] = new StringBuffer("");
			}	
		}
		// Split the text into words; line breaks are kept as words of their own
		for (i = 0; i < text.length(); i++){
			if (!(text.charAt(i) == ' ' || text.charAt(i) == '\n')) word = new StringBuffer().append(word).append(text.charAt(i)).toString();
			else{
				wordBuffer[wordCount] = word;
				word = "";
				wordCount++;
				if(text.charAt(i) == '\n'){
					wordBuffer[wordCount] = "\n";
					wordCount++;
				}
			}
		}

		wordBuffer[wordCount] = word;

		// Simple word wrap
		for (i = 0; i <= wordCount; i++) {
			if(wordBuffer[i].equals("\n")){
				line++;
				line %= linesPerPage;
				if(line == 0 || lineBuffers[page].length <= line) page++;
			}else if (textWidth(new StringBuffer().append(lineBuffers[page][line].toString()).append(wordBuffer[i]).append(" ").toString()) < boxWidth)
				lineBuffers[page][line].append(new StringBuffer().append(wordBuffer[i]).append(" ").toString());
			else {
				// Advance to the next line
				line++;
				line %= linesPerPage;
				if (line == 0) page++;
				lineBuffers[page][line].append(new StringBuffer().append(wordBuffer[i]).append(" ").toString());
			}
		}
		// Set the page properties
		pageCount = page + 1;
		pageIndex = 0;
	}
	
	/******************************************************************
	 ****************************** THREAD ***************************
	 ******************************************************************/
	
	/**
	 * Repaints the menu until it is left.
	 */
	public final void run() {
		musicStarted = false;

		initMenu();
		running = true;
		while (running) {
			SkiSpringen.gameScreen.weather.update(frame);
			try{
				Thread.sleep(50L);
				SkiSpringen.mainCanvas.repaint();
				// Start the music once the ramp info is shown and loading is done
				if(!musicStarted && state == -16 && !Resources.loading) {
					SkiSpringen.sound.playMusic(1);
					musicStarted = true;
				}
				// Handle transfer of highscores to online-service
				if(state == -27){
					transferHighscores();
					state = -26;
				}
			}catch(Exception e){}
		}

		// Stop the music since the loop ended
		SkiSpringen.sound.stopMusic();
	}

	/**
	 * Inits the menu.
	 */
	private void initMenu() {
		cheatUnlocked = false;
		menuActive = true;
		highscoreLane = 0;
		
		// Read the settings.
		if (SettingsStore.getInt("skip") == 0)
			showAiOn = true;
		else showAiOn = false;

		if (SettingsStore.getInt("sound") == 0)
			soundOn = true;
		else
			soundOn = false;
		
		if (SettingsStore.getInt("vibra") == 0)
			vibraOn = true;
		else
			vibraOn = false;
		
		if (SettingsStore.getInt("multi") == 0)
			multiAiOn = true;
		else
			multiAiOn = false;
		
		playerNames = new String[]{""};
		isAi = new boolean[]{false};
		playerSkis = new int[]{0};
		rampSelected = false;
		selectedRamp = -1;
		rampIndex = 0;
		subCursor = 0;
		playerCount = 2;
		
		if (state != 21)
			state = -10;
		
		frame = 0;
		letterCursor = new int[]{0,0};
		playerNames = new String[]{""};
		rampChosen = new boolean[8];
		playerIndex = 0;
		inputHeld = false;
	}
	
	/******************************************************************
	 ************************ KEY HANDLING ... ************************
	 *****************************************************************/
		
	/**
	 * Handles a key press for the current menu state.
	 * 
	 * @param keyCode The key code.
	 */
	public final synchronized void handleInput(int keyCode){
		boolean fire = SkiSpringen.containsKey(keyCode, SkiSpringen.fireKeys),
		up = SkiSpringen.containsKey(keyCode, SkiSpringen.upKeys),
		down = SkiSpringen.containsKey(keyCode, SkiSpringen.downKeys),
		left = SkiSpringen.containsKey(keyCode, SkiSpringen.leftKeys),
		right = SkiSpringen.containsKey(keyCode, SkiSpringen.rightKeys);
		
		// On movement.
		if(up || down || left || right)
			SkiSpringen.sound.playSfx(5);
		// On activity-action.
		if(fire && state != -16) SkiSpringen.sound.playSfx(3);

		////////////////////////_MAIN MENU _10_////////////////////////////
		
		if (state == -10) {
			cheatUnlocked = false;
			playerIndex = 0;
			
			if (SkiSpringen.gameScreen.menuOpen == true && menuActive == false){
				//IN GAME MENU
				if(up){
					if(confirmOpen==true){
						confirmSelection++;
						confirmSelection=confirmSelection%2;
						return;
					}
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 3;
				}
				if(down){
					if(confirmOpen==true){
						confirmSelection++;
						confirmSelection=confirmSelection%2;
						return;
					}
					menuCursor++;
					menuCursor %= 4;
				}
			} else {
				if(up){
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = menuLabels.length -1 - 5;
				}
				if(down){
					menuCursor++;
					menuCursor %= menuLabels.length - 5;
				}
			}
				
			if(fire){
				int menuItem = menuCursor;
				
				// Map the in game menu entries to the menu items
				if(SkiSpringen.gameScreen.menuOpen == true){
					menuItem = pauseMenuMap[menuCursor];
				}
			
				// Single player
				if(menuItem == 0){
					state = 21;
					playerNames = new String[]{""};
					playerIndex = 0;
				}
				
				// Multi Player
				if(menuItem == 1 && !lockedFlag){
					state = -17;
				}
				
				// Resume game
				if(menuItem== 8){
					gameStarted = true;
					SkiSpringen.gameScreen.menuOpen = false;
				}
				//Exit to Main Menu
				if(menuItem == 10){
					if(confirmOpen==true){
						if(confirmSelection==0){
							SkiSpringen.gameScreen.tutorialActive = false;
							SkiSpringen.gameScreen.menuOpen = false;
							SkiSpringen.sound.stopMusic();
							confirmOpen=false;
							state = -10;
						}else{
							confirmOpen=false;
						}
					}else{
						confirmOpen=true;
					}					
				}
				
				// Practice
				if(menuItem  == 2 && !lockedFlag){
					state = -14;				
					layoutRamps();
				}
				
				// Options
				if(menuItem == 4){
					state = -12;
					optionCursor = 0;
				}
				
				// Highscore
				if(menuItem == 3){
					state = -26;
				}
				
				// Credits
				if(menuItem  == 6){
					infoText = new StringBuffer().append(Strings.get("About")).append(" \n ").append(Strings.get("Version")).append(" ")
							.append(SkiSpringen.instance.getAppProperty("MIDlet-Version")).toString();
					wrapText(infoText);
					state = -11;
				}

				// Instructions
				if(menuItem  == 5){
					infoText =  Strings.get("Instructions");
					instructionsShown = true;
					wrapText(infoText);
					state = -11;
				}

				// Quit
				if(menuItem  == 7){
					Display.getDisplay(SkiSpringen.instance).setCurrent(null);
					SkiSpringen.instance.destroyApp(true);
					return;
				}
			}
		////////////////////////_SINGLE PLAYER MENU_ 21////////////////////////////
		} else if (state == 21) {
			
			int maxItems = 3; 
			if (SettingsStore.getInt("SaveGame") == -1) maxItems -= 1;
			
			if(down){
				if(confirmOpen==true){
					confirmSelection++;
					confirmSelection=confirmSelection%2;
				}else{
					subCursor++;
					subCursor = subCursor % maxItems;
				}
			}
			
			//Return from Subwindow
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				if(confirmOpen==false){
				state = -10;
				}
			}
			
			if(up){
				if(confirmOpen==true){
					confirmSelection++;
					confirmSelection=confirmSelection%2;
				}else{
					subCursor--;
					if (subCursor < 0)
						subCursor = maxItems -1;
				}
			}
			if(fire){
				//0: New Game, 1: Tutorial, 2: Continue
				if(subCursor == 0){
					if (confirmOpen==true || SettingsStore.getInt("SaveGame") == -1){
						if(confirmSelection==1 || SettingsStore.getInt("SaveGame") == -1){
							SettingsStore.putInt("SaveGame", -1); // Delete the saved game
							SettingsStore.saveSettings();
							if (singlePlayerName == null){
								playerNames = new String[]{""};
							}else{
								playerNames = new String[]{singlePlayerName};
								// Put the cursor on the confirm key
								letterCursor[0] = 6;
								letterCursor[1] = 4;
							}
							isAi = new boolean[]{false};
							playerSkis=new int[]{0};
							playerCount=1;
							state = -15;
							confirmOpen=false;
						}else{
							confirmOpen=false;
						}
						return;
					}
					else{
						if(confirmOpen==false){
							confirmOpen=true;
						}
						return;
					}
					
				}else if(subCursor == 1){	// TUTORIAL
					playerNames = new String[]{""};
					isAi = new boolean[]{false};
					playerSkis=new int[]{0};
					SkiSpringen.sound.stopMusic();
					SkiSpringen.gameScreen.hillIndex = 0;
					SkiSpringen.gameScreen.startAttempt(true, true);
					SkiSpringen.gameScreen.paused = true;
					SkiSpringen.gameScreen.menuOpen = false;
					SkiSpringen.gameScreen.waitingStart = true;
					gameStarted = true;
					running = false;
					return;
				}else if(subCursor == 2){		// CONTINUE
					playerNames = new String[]{SettingsStore.getString("SaveGameName"),"AI2","AI3","AI4","AI5","AI6","AI7","AI8","AI9","AI10"};
					isAi = new boolean[]{false, true, true, true, true, true, true, true, true, true, true};
					playerSkis = new int[]{0,0,0,0,0,0,0,0,0,0};
					
					SkiSpringen.gameScreen.hillIndex = SettingsStore.getInt("SaveGame");
					SkiSpringen.gameScreen.totalScore = SettingsStore.getInt("SaveGameScore");
					SkiSpringen.gameScreen.startAttempt(true, true);
	
					state=-16;
					playerCount=1;
					return;
				}
			}
		
		////////////////////////_INFO FOOTER_ -11////////////////////////////
		}else if (state == -11){
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				if (pageIndex != pageCount - 1) pageIndex++;
				else{
					if(state != -20 && state != 21 && state != -23 && state != -22 ){
						state = -10;
						instructionsShown = false;
					}
				}
			}
		////////////////////////_OPTIONS_ -12////////////////////////////
		} else if (state == -12) {
				if(up){
					optionCursor--;
					if(optionCursor < 0){
						if(!SkiSpringen.gameScreen.tutorialActive) optionCursor = 2;
						else optionCursor = 1;
					}
				}
				if(down){
					optionCursor++;
					if(!SkiSpringen.gameScreen.tutorialActive) optionCursor = optionCursor % 3;
					else optionCursor = optionCursor % 2;
				}
				if(fire){
					if(optionCursor==0) {
						soundOn = !soundOn;
						if(soundOn==false) SkiSpringen.sound.stopMusic();
					}
					else if (optionCursor==1) showAiOn = !showAiOn;
					else if (optionCursor==2) multiAiOn = !multiAiOn;
					else vibraOn = !vibraOn;
					
					if(showAiOn)SettingsStore.putInt("skip", 0); 
					else SettingsStore.putInt("skip", 1); 
					if(soundOn)SettingsStore.putInt("sound", 0); 
					else	SettingsStore.putInt("sound", 1);               
					if(vibraOn)SettingsStore.putInt("vibra", 0); 
					else SettingsStore.putInt("vibra", 1);
					if(multiAiOn)SettingsStore.putInt("multi", 0); 
					else SettingsStore.putInt("multi", 1);
					
				}
				if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
					SettingsStore.saveSettings(); 
					state = -10;
				} 
				
	////////////////////////_PRACTICE RAMP SELECT_ -14////////////////////////////
		} else if (state == -14) {
			
			if(up){
				rampCursor--;
				if(rampCursor < 0)
					rampCursor =rampTable[pageIndex][10] -1;
			}
			if(down){
				rampCursor++;
				rampCursor = rampCursor%rampTable[pageIndex][10];
			}

			if (right){
				rampCursor=0;
				if (pageIndex != pageCount-1)
					pageIndex++;
			}
			if (left){
				rampCursor=0;
				if (pageIndex != 0)
					pageIndex--;
			}
			
			//Return to the main menu
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)){
				selectedRamp = -1;
				state = -10;			
			}
			
			// Toggle the selection; locked ramps can only be chosen with the cheat
			if(fire && (selectedRamp == rampTable[pageIndex][rampCursor])) {
				selectedRamp = -1;
			} else if(fire && ((rampTable[pageIndex][rampCursor]-1<=SettingsStore.getInt("LockPoint")) || cheatUnlocked)) {
				selectedRamp =rampTable[pageIndex][rampCursor];
			}
			
			// Check if the game is to be started
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				SettingsStore.saveSettings(); 
				state = -10;
				return;
			}
			else if (SkiSpringen.containsKey(keyCode, SkiSpringen.softLeftKeys) && selectedRamp != -1){
				SkiSpringen.gameScreen.hillIndex = selectedRamp - 1;
				SkiSpringen.gameScreen.startAttempt(true, true);
				playerSkis=new int[]{0};
				playerCount=1;
				state=-16;
				return;
			}
		////////////////////////_RAMP INFO_ -16////////////////////////////
		} else if (state == -16){
			playerIndex = 0;
			skiIndex = 1;
			skiX = SkiSpringen.centerX;
			state = -25;
			return;
		////////////////////////_SKI SELECT_ -25////////////////////////////
		} else if (state == -25){
			if(fire) {
				playerSkis[playerIndex] = skiIndex; 
				playerIndex++;
				
				if(playerIndex == playerCount) {
					playerIndex = 0;
					gameStarted = true;
					running = false;
					SkiSpringen.sound.stopMusic();
					SkiSpringen.gameScreen.menuOpen = false;
					return;
				}
			} else if(left) {
				skiIndex--;
				if(skiIndex < 0) { skiIndex = skiCount - 1; return; }
			} else if(right) {
				skiIndex++; 
				if(skiIndex == skiCount) { skiIndex = 0; return; }
			}
			
////////////////////////HIGHSCORE MENU _26_////////////////////////////
		} else if(state== -26){
			if (up) {
				transferCursor--;				
				if (transferCursor < 0)	transferCursor = 2;
			}
			if (down) {
				transferCursor++;
				if (transferCursor > 2)	transferCursor = 0;
			}
			if (fire){
				switch (transferCursor){
					case 0: 
						// Local highscores
						localHighscores = true;
						highscoreLane=0;
						SkiSpringen.gameData.loadTable(0);
						state =-13;
						break;
					case 1: 
						// Online highscores
						localHighscores = false;
						highscoreLane=0;
						SkiSpringen.gameData.loadTable(9);
						state = -13;
						break;
					case 2: state = -27; break;
					default: break; 
				}
			}
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				state = -10;
				return;
			} 
			
		////////////////////////TRANSFER MENU _27_////////////////////////////
		}  else if(state == -27){
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				connection.reset();
				state = -10;
				return;
			}
			
		//**********************HIGHSCORE LIST _13_ **************************************		
		} else if (state == -13){
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				state = -26;
			}
			if(right){
				highscoreLane++;
				highscoreLane = highscoreLane%9;
				SkiSpringen.gameData.loadTable(highscoreLane + ((localHighscores)?0:9));
			}
			if(left){
				highscoreLane--;
				if(highscoreLane < 0){
					highscoreLane = 8;}
				SkiSpringen.gameData.loadTable(highscoreLane + ((localHighscores)?0:9));
				return;
			}
		
//********************** MULTIPLAYER SELECTION SCREEN _17_********************************************			
		} else if(state == -17){		
			if(down) {
				if(playerCount<4) playerCount++;
				else playerCount=2;
			}
			if(up) {
				if(playerCount > 2) playerCount--;
				else playerCount=4;
			}
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				playerCount=2;
				state = -10;
			}
			if(fire) {
				if(SettingsStore.getInt("multi") == 0) {
					playerNames = new String[10];
					isAi = new boolean[10];
					playerSkis=new int[10];
				}
				else{
					playerNames = new String[playerCount];
					isAi = new boolean[playerCount];
					playerSkis=new int[playerCount];

				}
				for(int x = 0; x < playerCount; x++) {
					playerNames[x] = "";
					isAi[x] = false;
					playerSkis[x]=0;
				}
				
				for(int x = playerCount; x < playerNames.length; x++) {
					playerNames[x] = new StringBuffer().append("AI").append(x).toString();
					isAi[x] = true;
					playerSkis[x]=0;
				}
				
				state=-15;
				return;
			}
			
//********************** NAME SELECTION SCREEN _15_********************************************			
		} else if(state == -15){
			
			if (down) {
				letterCursor[1]++;
				letterCursor[1] = letterCursor[1] % 5;
			}
			if (up){
				letterCursor[1]--;
				if (letterCursor[1] < 0)		letterCursor[1] = 5 + letterCursor[1];
			}
			if (right) {
				letterCursor[0]++;
				letterCursor[0] = letterCursor[0] % 7;
			}
			if (left){
				letterCursor[0]--;
				if (letterCursor[0] < 0) letterCursor[0] = 7 + letterCursor[0];
			}
			
			if(fire) {
				if(playerNames[playerIndex].length() < 5) {
					if (letterCursor[1] == 4 && letterCursor[0]>2){
						if (letterCursor[0] == 3) playerNames[playerIndex] = new StringBuffer().append(playerNames[playerIndex]).append("!").toString();
						if (letterCursor[0] == 4) playerNames[playerIndex] = new StringBuffer().append(playerNames[playerIndex]).append(".").toString();
						if (letterCursor[0] == 5 && (playerNames[playerIndex].length() > 0)) playerNames[playerIndex] = playerNames[playerIndex].substring(0,playerNames[playerIndex].length()-1);
						if (letterCursor[0] == 6) confirmName();							
					} else
						playerNames[playerIndex] = new StringBuffer().append(playerNames[playerIndex]).append((char)(65 + (letterCursor[1] * 7 + letterCursor[0]))).toString();
					
				} else{
					// Name is full: only delete and confirm work, other keys jump to confirm
					if (letterCursor[1] == 4 && letterCursor[0]==5)
						playerNames[playerIndex] = playerNames[playerIndex].substring(0,playerNames[playerIndex].length()-1);
					else{
						if (letterCursor[1] == 4 && letterCursor[0]==6)  confirmName();
						else{
							letterCursor[0]=6;
							letterCursor[1]=4;
						}
					}
				}
			}

			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)) {
				playerCount=2;
				state = -10;
				return;
			}
		
//RANKINGS			
		} else if (state == -19){	
			state=-16;
			return;
		} else if (state == -20){
			if (fire) {
				boolean singlePlayer=false;
				if (playerNames.length == 1)
					singlePlayer=true;
				
				if(singlePlayer) {
					SkiSpringen.gameScreen.menuOpen = false;
					SkiSpringen.gameScreen.tutorialActive = false;
					state=-10;
					gameStarted = false;
					menuActive = true;
				} else {
					if(isAi[1]) {
						if(lockedFlag){
							SkiSpringen.gameScreen.menuOpen = false;
							SkiSpringen.gameScreen.tutorialActive = false;
							state=-10;
							gameStarted = false;
							menuActive = true;
							return;
						}
						
						if(SkiSpringen.gameScreen.hillIndex == 7 && isHuman(names[0])) {
							// Won after the final hill
							state = -24;
						}
						else if(isHuman(names[0])) {
							// Won this hill
							state=-22;
						} else {
							if(SkiSpringen.gameScreen.hillIndex == 7){
							SkiSpringen.gameScreen.menuOpen = false;
							SkiSpringen.gameScreen.tutorialActive = false;
							state=-10;
							gameStarted = false;
							menuActive = true;
							} else {
							// Lost this hill
							state=-23;
							}
						}
					} else {
						SkiSpringen.gameScreen.menuOpen = false;
						SkiSpringen.gameScreen.tutorialActive = false;
						state=-10;
						gameStarted = false;
						menuActive = true;
					}
				}
			}
		} else if (state == -23  || state == -22) {
			if(fire) {
				if(state == -23){
					SkiSpringen.gameScreen.menuOpen = false;
					SkiSpringen.gameScreen.tutorialActive = false;
					menuActive = true;
					gameStarted = false;
				} else {
					if(SkiSpringen.gameScreen.hillIndex < 7){
						// Next hill: unlock it and save the game
						SkiSpringen.gameScreen.hillIndex++;	
						if(SkiSpringen.gameScreen.hillIndex > SettingsStore.getInt("LockPoint")){
							SettingsStore.putInt("LockPoint", SettingsStore.getInt("LockPoint")+1);
						}
						SettingsStore.putInt("SaveGame", SkiSpringen.gameScreen.hillIndex);  
						SettingsStore.putString("SaveGameName", playerNames[0]);
						SettingsStore.putInt("SaveGameScore", SkiSpringen.gameScreen.totalScore);
						SettingsStore.saveSettings(); 
						
						SkiSpringen.gameScreen.startAttempt(true, true);
						
						state=-16;
					} else {
						state=-10;
						SkiSpringen.gameScreen.menuOpen = false;
						SkiSpringen.gameScreen.tutorialActive = false;
						menuActive = true;
						gameStarted = false;
					}
				}
			}
		} else if (state == -24) {
			if(fire) { 
				state=-10;
				SkiSpringen.gameScreen.menuOpen = false;
				SkiSpringen.gameScreen.tutorialActive = false;
				menuActive = true;
				gameStarted = false;
			}
//RAMP SELECT MULTI PLAYER			
		} else if(state == -18){
			if(up){
				inputHeld = false;
				rampIndex--;
				if (rampIndex<0) rampIndex=0;
			}
			if(down){
				if (rampIndex<rampTable[pageIndex][10]-1)
					rampIndex++;
			}
			
			if (right){
				rampIndex=0;
				if (pageIndex != pageCount-1)
					pageIndex++;
			}

			if (left){
				rampIndex=0;
				if (pageIndex != 0)
					pageIndex--;
			}
			
			if (SkiSpringen.containsKey(keyCode, SkiSpringen.softRightKeys)){
				rampSelected = false;
				for (int i=0; i < rampChosen.length; i++) rampChosen[i] = false;
				state = -10;			
			}
			
			if(fire && !inputHeld){
				rampSelected = false;
				
				// Toggle the ramp; locked ramps can only be chosen with the cheat
				if (rampTable[pageIndex][rampIndex]-1<=SettingsStore.getInt("LockPoint") || cheatUnlocked)
					rampChosen[rampTable[pageIndex][rampIndex]-1] = !rampChosen[rampTable[pageIndex][rampIndex]-1];
				
				for (int i=0; i < rampChosen.length; i++){
					if(rampChosen[i]==true){ 
						rampSelected=true; 
					}	
				}
				
			} else if(SkiSpringen.containsKey(keyCode, SkiSpringen.softLeftKeys) && rampSelected) {
				for (int i=0; i < rampChosen.length; i++){
					if(rampChosen[i]==true){ 
					SkiSpringen.gameScreen.hillIndex = i;
					break;
					}	
				}
				SkiSpringen.gameScreen.startAttempt(true, true);
				SkiSpringen.gameScreen.fromMenu = true;
				state=-16;
				return;
			}
		}
	}

	/** Maps the in game menu entries to the menu item numbers. */
	private int[] pauseMenuMap = new int[]{8, 4, 5, 10};
	
	/**
	 * Confirms name.
	 */
	private void confirmName() {
		if (playerNames[playerIndex].equals("")) 
			playerNames[playerIndex] = new StringBuffer().append("Joe").append(playerIndex+1).toString();
		else if (playerNames[playerIndex].equals("PIZZA")) 
			cheatUnlocked=true;
		
		// Single player: fill the field up with computer players and start at the first hill
		if (playerNames.length==1){
			playerCount=1;
			singlePlayerName=playerNames[0];
			playerNames = new String[10];
			isAi= new boolean[10];
			playerSkis=new int[10];
			playerNames[0]=singlePlayerName;
			isAi[0] = false;
			playerSkis[0] = 0;
			rampChosen[0] = true;
			for (int i=1;i<playerNames.length;i++){
					playerNames[i]=new StringBuffer().append("AI").append(i).toString();
					isAi[i] = true;
					playerSkis[i] = 0;
			}
			playerIndex = 0;
			state=-16;
			
			SkiSpringen.gameScreen.hillIndex = 0;
			SkiSpringen.gameScreen.startAttempt(true,true);
			
			SkiSpringen.gameScreen.fromMenu = true;
		}
	
		else{ 
	if ((playerCount-1) == playerIndex ) { 
			playerIndex=0; 
			
			// Multiplayer
			state=-18; 
			
			layoutRamps();
			
		} 
		else playerIndex++; }
		
		letterCursor[0] = 0;
		letterCursor[1] = 0;
	}
	
	/**
	 * Draws a string on the graphics with left-top at position (x, y). Draws uppercase letters only!
	 * 
	 * @param g The Graphics context.
	 * @param text The text.
	 * @param x The x-coord.
	 * @param y the y coord.
	 */
	public final void drawText(Graphics g, String text, int x, int y){
		text = text.toUpperCase();
		int xOffset = 0;
		for(int i = 0; i < text.length(); i++) {
			g.setClip(x + xOffset, y, 8, 8);
			// The font image holds one 8x8 character per row; umlauts and '?' sit at fixed rows
			if(text.charAt(i) == '\u00e4' || text.charAt(i) == '\u00c4')
			{g.drawImage(fontImage, x + xOffset, y - 472, 0); xOffset += charWidths[58];}
			else if(text.charAt(i) == '\u00f6' || text.charAt(i) == '\u00d6')
			{g.drawImage(fontImage, x + xOffset, y - 480, 0); xOffset += charWidths[59];}
			else if(text.charAt(i) == '\u00fc' || text.charAt(i) == '\u00dc')
			{g.drawImage(fontImage, x + xOffset, y - 488, 0); xOffset += charWidths[60];}
			else if(text.charAt(i) != '?')
			{g.drawImage(fontImage, x + xOffset, y - 8 * text.charAt(i) + 256, 0); xOffset += charWidths[text.charAt(i) - 32];}
			else if(text.charAt(i) == '?')
			{g.drawImage(fontImage, x + xOffset, y - 216, 0); xOffset += charWidths[27];}
		}
		g.setClip(0, 0, SkiSpringen.screenWidth, SkiSpringen.screenHeight);
	}
	
	/**
	 * Text width.
	 * 
	 * @param text the text
	 * @return the int
	 */
	public final int textWidth(String text){
		text = text.toUpperCase();
		int width = 0;
		for(int i = 0; i < text.length(); i++) {
			if(text.charAt(i) == '\u00e4' || text.charAt(i) == '\u00c4')
				width += charWidths[58];
			else if(text.charAt(i) == '\u00f6' || text.charAt(i) == '\u00d6')
				width += charWidths[59];
			else if(text.charAt(i) == '\u00fc' || text.charAt(i) == '\u00dc')
				width += charWidths[60];
			else if(text.charAt(i) != '?')
				width += charWidths[text.charAt(i) - 32];
			else if(text.charAt(i) == '?')
				width+=charWidths[27];
		}
		return width;
	}
	

	/**
	 * Sort scores and names in descending order of the scores.
	 * 
	 * @param scores
	 *            the scores
	 * @param personNames
	 *            the person names
	 */
	private static void sortScores(int[] scores, String[] personNames){
		for(int i = 0; i <= scores.length - 1; i++){
	        int j = i - 1;
	        int score = scores[i];
	        String name = personNames[i];
	        while (j >= 0 && scores[j] < score){
	             scores[j+1] = scores[j];
	             personNames[j+1] = personNames[j];
	             j--;
	        }
	        scores[j+1] = score;
	         personNames[j+1] = name;
		}
	}
	
	/**
	 * Checks if is human.
	 * 
	 * @param name
	 *            the name
	 * @return true, if is human
	 */
	private boolean isHuman(String name) {
		for(int i = 0; i < this.playerCount; i++) {
			if(isAi[1] && i > 0)
				return false;
			if(name.equals(playerNames[i]))
				return true;
		}
		return false;
	}
	
	/** Sorts the results at the end of a round and plays the win or lose tune. */
	public final void onRoundEnd(){
		if(playerNames.length == 1){
			return;
		}
		sortScores(scores,names);
		
		// Check if a human took first place
		if(isHuman(names[0])) {
			SkiSpringen.sound.playMusic(2);
			return;
		}
		SkiSpringen.sound.playMusic(3);
	}
}
