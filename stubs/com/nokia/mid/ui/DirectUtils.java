package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI extension's DirectUtils, which no registry serves. Flips are drawn
 * through Graphics.drawRegion. MIDP's mutable images are opaque, so createImage gives an opaque
 * image filled with the colour's RGB part; its alpha is ignored.
 */
public class DirectUtils {
	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = Sprite.TRANS_NONE;
				boolean h = (manipulation & (1 << 13)) != 0;
				boolean v = (manipulation & (1 << 14)) != 0;
				if (h && v) {
					transform = Sprite.TRANS_ROT180;
				} else if (h) {
					transform = Sprite.TRANS_MIRROR;
				} else if (v) {
					transform = Sprite.TRANS_MIRROR_ROT180;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}

	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
