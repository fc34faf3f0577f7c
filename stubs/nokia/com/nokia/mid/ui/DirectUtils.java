/*
 * Stand-in for the Nokia UI API's DirectUtils, which no public package registry serves: the one
 * member the game calls. The phone's extended graphics are not rebuilt; the plain MIDP Graphics is
 * handed back, and the game drops it anyway.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
	public static Graphics getDirectGraphics(Graphics g) {
		return g;
	}
}
