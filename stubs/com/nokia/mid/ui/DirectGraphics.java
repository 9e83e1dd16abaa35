package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI extension's DirectGraphics, which no registry serves. Only the member
 * the game calls: drawImage with a flip manipulation (1<<13 horizontal, 1<<14 vertical).
 */
public interface DirectGraphics {
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
