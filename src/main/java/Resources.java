/*
 * Loads sprite sets from packed resource files into the parallel arrays currentNames, sprites and
 * loaded, and hands them out by name through loadSprite. Player frames are stored as raw one-byte
 * palette indices; each is wrapped in an in-memory indexed PNG using the selected palette and
 * decoded by Image.createImage, so loadPalettes, and optionally setPaletteIndex, must come first.
 * Other sets hold a ready encoded image per frame. The PNG writers share pngBuffer, pngPos,
 * chunkStart and dataStart, so only one image is built at a time.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources
{
	/**
	 * True only while loadPlayerSprites runs.
	 */
	public static boolean loading;

	private static String[] currentNames;
	private static  boolean[] loaded;
	private static  Sprite[] sprites;
	private static  Sprite[] playerSprites;
	
	private static int[] crcTable;
	private static byte[] pngBuffer;
	private static int pngPos;
	private static int chunkStart;
	private static int dataStart;
	
	public static Sprite loadSprite(String name)
	{		
		int i;
		for (i = 0; (i < currentNames.length) && (!name.equals(currentNames[i])); i++);
		if (i < currentNames.length)
		{
			// The first request for a name gets the stored sprite itself and marks it taken; later
			// requests get a new Sprite built from it, and unknown names give null.
			if (!loaded[i])
			{
				loaded[i] = true;
				return sprites[i];
			}
			return new Sprite(sprites[i]);
		}
		return null;
	}
	
	public static void loadPlayerSprites()
	{	
		loading = true;
		System.gc();
		currentNames = resourceNames[0];
		
		// The player's Sprite objects are made only once and kept apart from the other sets, so
		// later calls refill the same objects, for example with frames in a new palette.
		if(playerSprites == null)
		{
			playerSprites = new Sprite[currentNames.length];
		}
		loaded = new boolean[currentNames.length];
		sprites = playerSprites;
		
		try
		{
			Object anchor = "";
				
			InputStream in = anchor.getClass().getResourceAsStream("/res/rawPlayer1.dat");
			int i = 0;
			while (i < resourceNames[0].length)
			{
				// Frames 0 to 20 come from rawPlayer1.dat and frames 21 onward from
				// rawPlayer2.dat.
				if(i == 21)
				{
					in.close();
					in = anchor.getClass().getResourceAsStream("/res/rawPlayer2.dat");
				}
                
				// Each frame advances the splash screen's progress count and repaints.
				if(SkiSpringen.splashScreen != null)
				{
					SkiSpringen.splashScreen.loadedSteps++;
					SkiSpringen.mainCanvas.repaint();
				}
                
				readPlayerFrame(in, i++);
			}
			in.close();
			System.gc();
		}
		catch (Exception e)
		{}
		loading = false;
		
	}
	
	public static void loadSpriteSet(int set)
	{
		loaded = null;
		sprites = null;
		System.gc();
		System.gc();
		
		// Replaces the current set; from now on loadSprite finds only names from this set.
		currentNames = resourceNames[set];
		
		loaded = new boolean[currentNames.length];
		sprites = new Sprite[loaded.length];
		
		String[] fileNames = new String[] {"/res/player.dat", "/res/icons.dat", "/res/trees.dat", "/res/snow.dat", "/res/menuThumb.dat", "/res/menu.dat"};
		try
		{		
			Object anchor = "";
			InputStream in = anchor.getClass().getResourceAsStream(fileNames[set]);
			
			byte[] buffer = new byte[8];
			Sprite sprite = null;

			for(int i = 0; i < currentNames.length; i++)
			{
				int length = 0;
				
				int read;
				// read may return fewer bytes than asked, so it loops until the 8-byte header is
				// full or the stream ends.
				do
				{
					read = in.read(buffer, length, buffer.length - length);
					length += read;
				} while ((read != -1) && (length < buffer.length));
	        
				// Header byte 3 equal to 17 marks a sprite entry: byte 2 is the frame count, and
				// bytes 4-5 and 6-7 hold the width and height big-endian, e.g. 0x01,0x10 gives
				// 272. Otherwise the previous entry's sprite, or null for the first, is stored
				// under this name.
				if(unsigned(buffer[3]) == 17)
				{
					int frameCount = unsigned(buffer[2]);
					int frameWidth = (unsigned(buffer[4]) << 8) + unsigned(buffer[5]);
					int frameHeight = (unsigned(buffer[6]) << 8) + unsigned(buffer[7]);
					sprite = new Sprite();
	            
					sprite.frames = new Image[frameCount];
					sprite.frameWidth = frameWidth;
					sprite.frameHeight = frameHeight;
					sprite.frameCount = frameCount;
					
					for (int j = 0; j < frameCount; j++)
					{
						length = 0;
						// Each frame starts with its byte length as a big-endian 32-bit number,
						// followed by that many bytes of an encoded image.
						int frameLength = ((unsigned((byte)in.read()) << 24) + (unsigned((byte)in.read()) << 16) + (unsigned((byte)in.read()) << 8) + unsigned((byte)in.read()));
	                
						byte[] bytes = new byte[frameLength];
						do
						{
							read = in.read(bytes, length, bytes.length - length);
							length += read;
						} while ((read != -1) && (length < bytes.length));
	                
						sprite.frames[j] = Image.createImage(bytes, 0, bytes.length);
					}
				}
				loaded[i] = false;
				sprites[i] = sprite;
				
				if(SkiSpringen.splashScreen != null)
				{
					SkiSpringen.splashScreen.loadedSteps++;
					SkiSpringen.mainCanvas.repaint();
				}
				
			}
			in.close();
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void setPaletteIndex(int index)
	{
		// Keeps the index among the eight palettes, e.g. 10 becomes 2; it applies to frames read
		// afterwards.
		paletteIndex = index % 8;
	}
	
	public static void loadPalettes()
	{
		for (int i = 0; i < paletteData.length; i++) {
			Object anchor = "";
			InputStream in = anchor.getClass().getResourceAsStream("/res/"+paletteFiles[i]);
			
			try {
				// A single read of up to 60 bytes, 20 RGB entries, which later become the PLTE
				// chunk data.
				in.read(paletteData[i]);
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
	}
	
	private static int unsigned(byte b)
	{
		return b & 0xFF;
	}
	
	private static byte[][] paletteData = new byte[8][60];
	
	private static String[] paletteFiles = new String[] {"pal.blue.png.pal", "pal.orange.png.pal", "pal.green.png.pal", "pal.pine.png.pal", "pal.purple.png.pal", "pal.red.png.pal", "pal.turkis.png.pal", "pal.yellow.png.pal"};

	private static Sprite readPlayerFrame(InputStream inputStream, int index)
	{
		byte[] buffer;
		try
		{
			// Each frame is width times height one-byte palette indices, e.g. 32 by 74 is the 2368
			// bytes listed in frameLengths.
			int width = frameWidths[index];
			int height = frameHeights[index];
			int frameCount = 1;
			Sprite sprite;
			if (sprites[index] == null)
			{
				sprite = new Sprite();
				sprite.frames = new Image[frameCount];
			}
			else
			{
				sprite = sprites[index];
			}
			sprite.frameWidth = width;
			sprite.frameHeight = height;
			sprite.frameCount = frameCount;
			for (int i = 0; i < frameCount; i++)
			{
				buffer = new byte[frameLengths[index]];
				int count = 0;
				int read;
				do
				{
					read = inputStream.read(buffer, count, buffer.length - count);
					count += read;
				} while ((read != -1) && (count < buffer.length));
                
				// The result is stored in sprites[index]; the method's return value is always
				// null.
				sprite.frames[0] = createPngImage(width, height, buffer, paletteData[paletteIndex], true, width, height);
			}
			loaded[index] = false;
			sprites[index] = sprite;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * PNG integers are big-endian.
	 */
	private static void writeInt(int i) {
		pngBuffer[pngPos+0] = (byte)(i>>>24);
		pngBuffer[pngPos+1] = (byte)(i>>16 & 0xff);
		pngBuffer[pngPos+2] = (byte)(i>>8 & 0xff);
		pngBuffer[pngPos+3] = (byte)(i & 0xff);
		pngPos += 4;
	}
	
	private static void writeByte(int b) {
		pngBuffer[pngPos++] = (byte)(b&0xff);
	}
	
	private static void writeBytes(byte[] buffer, int off, int length) {
		System.arraycopy(buffer, off, pngBuffer, pngPos, length);
		pngPos += length;
	}
	
	/**
	 * Little-endian, as deflate needs for its stored-block length fields.
	 */
	private static void writeShort(int i) {
		pngBuffer[pngPos+0] = (byte) (i & 0xff);
		pngBuffer[pngPos+1] = (byte) ((i >> 8) & 0xff);
		pngPos += 2;
	}
	
	/**
	 * Built lazily, once: the standard table-driven CRC-32 that PNG chunks use.
	 */
	private static void initCrcTable() {
		if (null != crcTable)
			return;
		
		int kPolynomial = 0xEDB88320; //< reversed CRC-32 polynomial
		
		crcTable = new int[256];
		
		for (int n = 0; n < 256; ++n) {
			int c = n;
			for (int k = 0; k < 8; ++k) {
				if ((c & 1) == 1) {
					c = kPolynomial ^ (c >>> 1);
				} else {
					c >>>= 1;
				}
			}
			crcTable[n] = c;
		}
	}	
	
	
	/**
	 * Starts from all ones and inverts at the end, covering pngBuffer from pos for length bytes.
	 */
	private static int crc32(int pos, int length) {
        int c = -1;
        while (length-->0) {
        	int b = pngBuffer[pos++]&0xff;
        	c = crcTable[ (c ^ b) & 0xff ] ^ (c >>> 8);
        }
        return ~c;
	}
	
	private static void writeChunkCrc() {
		// chunkStart is set just after the length word, so the CRC spans the chunk type and data,
		// as PNG requires.
		writeInt(crc32(chunkStart, pngPos - chunkStart));
	}
	
	private static void writeAdler32() {
		// The Adler-32 of the uncompressed line data closes the zlib stream inside IDAT; it is
		// written before the chunk CRC, which covers it too.
		writeInt((int) adler32(dataStart, pngPos - dataStart)); 
	}
	
	private static Image createPngImage(int w,int h, byte[] pixels, byte[] pal, boolean transp, int origw, int origh) {
		
		initCrcTable();
		
		if (w==-1)
			w = origw;
		if (h==-1)
			h = origh;
		
		// Width 32 and height 74 give 33*74 = 2442 bytes and a buflen of 2453. A stored deflate
		// block holds at most 65535 bytes, which bounds w and h.
		int lbuflen = (w+1)*h;   //< pixel data including the starting 0 filter code for each line
		int buflen = 2 + 1+2+2+lbuflen+4;   // zlib header + deflate block header + len + inverted len + data + adler32
		
		
		// 8 signature bytes, 25 for IHDR, then PLTE, IDAT and IEND, each with 12 bytes of length,
		// type and CRC around its data.
		int plen = 8+25+ (4+4+pal.length + 4) + (4+4+buflen + 4) + (4+4+ 4) ;
		
		// A tRNS chunk with one zero byte makes palette index 0 fully transparent.
		if (transp) plen += 4+4+1 + 4; 
			
		pngBuffer = new byte[plen];
		pngPos = 0;
		
		// PNG-header
		writeInt(0x89504e47);
		writeInt(0x0d0a1a0a);
		
		// IHDR      (chunk type length must be 13)
		writeInt(13);
		chunkStart = pngPos;
		writeInt(0x49484452);
		writeInt(w); 
		writeInt(h); 
		writeByte(8); // bitdepth 
		writeByte(3); // colortype 3: indexed 
		writeByte(0); // compression type 
		writeByte(0); // filter method 
		writeByte(0); // interlace method 
		writeChunkCrc(); 
		
		// PLTE
		writeInt(pal.length); // data length
		chunkStart = pngPos;
		writeInt(0x504c5445);
		for (int i=0;i<  pal.length;++i)
			writeByte(pal[i]);
		writeChunkCrc();
			
		// tRNS
		if (transp) {
			writeInt(1); // data length
			chunkStart = pngPos;
			writeInt(0x74524e53);
			writeByte(0);
			writeChunkCrc();
		}
		
		// IDAT
		writeInt(buflen);
		chunkStart = pngPos;
		writeInt(0x49444154);
		
		// zLib uncompressed Header: compression method 8 + Compression info 7 (=32kb window = 0x78)
		writeByte(0x78);
		// flags: no preset dictionary, check bits make 0x78da divisible by 31
		writeByte(0xda);
		
		// deflate header : (block type='00' (store) + bfinal='1'
		writeByte(1); 
		// deflate block length
		writeShort(lbuflen);
		// deflate block nlength - 1's complement
		writeShort(~lbuflen);
		
		// Adler-32 covers only the filtered line data that starts here.
		dataStart = pngPos;
		// loop thru lines and add 0x00 (mode=none) for line filtering
		if (origh==h && origw==w) {
			
			int offs = 0;
			for (int i=0;i<h;++i){
				writeByte(0); //< line filter code 
				writeBytes(pixels, offs, w);
				offs += w;
			}
		} else {
			
			// 8.8 fixed-point steps for nearest-neighbour scaling, e.g. origw 64 and w 32 give
			// 512, so every second source pixel is taken.
			int dx = (origw<<8) / w;
			int dy = (origh<<8) / h;
			
			int y =0;
			for (int i=0;i<h;++i){
				int yi = (y>>8) * origw;
				writeByte(0); //< line filter code 
				
				int x = 0;
				for (int j=0;j<w;++j){
					int index = yi + (x>>8);
					writeByte(pixels[index]);
					x += dx;
				}
				
				y += dy;
			}
		}
		
		writeAdler32();
		writeChunkCrc();
		
		// IEND
		writeInt(0);
		chunkStart = pngPos;
		writeInt(0x49454e44);
		// The IEND chunk is empty, so its CRC is a fixed value.
		writeInt(0xae426082);
	
		
		Image img = null;
		try {
			img = Image.createImage(pngBuffer, 0, pngBuffer.length );
		} catch (Exception ex) {
		} 
		// Released so the large buffer can be collected; if decoding fails, null is returned.
		pngBuffer = null;
		
		return img;
		
	}

	private static long adler32(int offset, int length) {
	    int a = 1; 
	    int b = 0;


	    while (length > 0) {
	    	// The sums are reduced mod 65521 every 3800 bytes, early enough that b cannot overflow
	    	// an int. Bytes 1,2 give a=4 and b=6, so the result is 0x00060004.
	    	int tlen = length > 3800 ? 3800 : length;
			length -= tlen;
			while (--tlen >= 0) {
				a += pngBuffer[offset++]&0xff;
				b += a;
			}
			a %= 65521;
			b %= 65521;
		}

		int val = (b<<16) | a;
		return val & 0xffffffffL;
	}
	
	
	public static String[][] resourceNames = new String[][] {{"break0020.kspr", "break0021.kspr", "break0022.kspr", "break0023.kspr", "break0024.kspr", "break0025.kspr", "break0026.kspr", "fall0000.kspr", "fall0001.kspr", "fall0002.kspr", "fall0003.kspr", "fall0004.kspr", "fall0005.kspr", "fall0006.kspr", "fall0007.kspr", "jump0000.kspr", "jump0001.kspr", "jump0002.kspr", "jump0003.kspr", "jump0004.kspr", "jump0005.kspr", "skiposition0000.kspr", "skiposition0001.kspr", "skiposition0002.kspr", "skiposition0003.kspr", "skiposition0004.kspr", "skiposition0005.kspr", "skiposition0006.kspr", "skiposition0007.kspr", "skiposition0008.kspr", "slide0000.kspr", "slide0001.kspr", "slide0002.kspr", "land0011.kspr", "land0012.kspr", "land0013.kspr", "land0014.kspr", "loose0000.kspr", "win0000.kspr", "grip0000.kspr", "larm01.kspr", "larm02.kspr", "warm01.kspr", "warm02.kspr"},
			
			new String[] {"green.kspr", "red.kspr"},
			new String[] {"tree00.kspr", "tree01.kspr", "tree02.kspr", "tree03.kspr", "tree04.kspr", "tree05.kspr", "tree06.kspr", "tree07.kspr", "tree08.kspr"},
			new String[] {"snow00.kspr", "snow01.kspr", "snow02.kspr", "snow03.kspr"},
			new String[] {"01.kspr", "02.kspr", "03.kspr", "04.kspr", "05.kspr", "06.kspr", "07.kspr", "08.kspr"},
			new String[] {"down.kspr", "Font8x8.kspr", "left.kspr", "N60_Locked.kspr", "N60_MedGold.kspr", "N60_Unlocked.kspr", "right.kspr", "up.kspr"}};
	
	/**
	 * Byte length of each raw player frame in the rawPlayer files, in resourceNames[0] order.
	 */
	private static int[] frameLengths = new int[] {
		2368, 3240, 4148, 4686, 4851, 4992, 4818, 2870, 
		3380, 2760, 2380, 2074, 2320, 3060, 2870, 1104, 
		1380, 1872, 2324, 2552, 2465, 4437, 4263, 4176, 
		3870, 3526, 3096, 2550, 2688, 3403, 1104, 1058, 
		1058, 3348, 3444, 3160, 2555, 1900, 1900, 1624, 
		408, 408, 294, 294};
	
	public static int[] frameWidths = new int[] {
		32, 45, 61, 71, 77, 78, 73, 41, 
		52, 60, 70, 61, 58, 51, 41, 23, 
		23, 26, 28, 29, 29, 51, 49, 48, 
		45, 41, 36, 30, 32, 41, 23, 23, 
		23, 36, 41, 40, 35, 25, 25, 28, 
		17, 17, 14, 14};

	
	public static int[] frameHeights = new int[] {
		74, 72, 68, 66, 63, 64, 66, 70, 
		65, 46, 34, 34, 40, 60, 70, 48, 
		60, 72, 83, 88, 85, 87, 87, 87, 
		86, 86, 86, 85, 84, 83, 48, 46, 
		46, 93, 84, 79, 73, 76, 76, 58, 
		24, 24, 21, 21};	
	
	private static int paletteIndex = 0;
	
}
