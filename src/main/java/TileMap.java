/*
 * Draws a scrolling tile map loaded from a map resource and a tile sheet, both chosen by map id.
 * Tiles are cut from the sheet once and painted into a 15-by-21-tile off-screen buffer. render
 * first brings that buffer up to date, fully on the first call and afterwards by shifting it one
 * tile and painting the uncovered column or row whenever the top-left tile changes, then draws it
 * at the sub-tile offset. Each map entry holds a tile number in its low 14 bits and flip flags in
 * bits 14 and 15.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
   /**
    * 240 by 336 pixels, one tile row more than the 20 the row count is based on.
    */
   private Image viewBuffer;
   /**
    * One tile row high, used to move the view down or right one strip at a time.
    */
   private Image scrollBuffer;
   private short[] tiles;
   private Image[] tileImages;
   private int mapWidth;
   private int mapHeight;
   private int viewTilesW;
   private int viewTilesH;
   /**
    * Only the constructor sets this; the first redraw clears it.
    */
   private boolean needsRedraw = true;
   /**
    * Top-left tile of what the view buffer currently holds.
    */
   private int lastCol;
   private int lastRow;

   public TileMap(int mapId) {
      this.needsRedraw = true;
      this.loadMap("/" + mapId + ".map");
      this.loadTileImages("/map_" + mapId + ".png");
      this.viewTilesW = 15;
      this.viewTilesH = 20;
      this.viewBuffer = Image.createImage(this.viewTilesW * 16, (this.viewTilesH + 1) * 16);
      this.scrollBuffer = Image.createImage(this.viewTilesW * 16, 16);
   }

   private void loadMap(String path) {
      DataInputStream dis = null;

      try {
         InputStream in = TileMap.class.getResourceAsStream(path);
         dis = new DataInputStream(in);
         // Little-endian 16-bit sizes: the bytes 44 and 1 give 44+256=300.
         this.mapWidth = dis.readUnsignedByte() + dis.readUnsignedByte() * 256;
         this.mapHeight = dis.readUnsignedByte() + dis.readUnsignedByte() * 256;

         this.tiles = new short[this.mapWidth * this.mapHeight];

         for(int r = 0; r < this.mapHeight; ++r) {
            for(int c = 0; c < this.mapWidth; ++c) {
               this.tiles[c + this.mapWidth * r] = (short)(dis.readUnsignedByte() + dis.readUnsignedByte() * 256);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            dis.close();
         } catch (Exception e) {
         }
      }

   }

   private void loadTileImages(String path) {
      Image sheetImage = null;

      try {
         sheetImage = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.tileImages = splitTiles(sheetImage, 16, 16, -1);
      sheetImage = null;
      System.gc();
   }

   /**
    * Cuts cells in reading order. pos drops by cellW per cell, and the sheet is drawn into each
    * new image at (pos % sheetW, pos / sheetW * cellH). With a 64-wide sheet and 16-pixel cells,
    * cell 5 has pos -80, which gives (-16,-16), so cell (1,1) lands at the origin. A non-negative
    * only returns just that cell.
    */
   private static Image[] splitTiles(Image src, int cellW, int cellH, int only) {
      // pos runs negative so the sheet is drawn shifted into each cell
      int pos = 0;
      int sheetW = src.getWidth();
      int sheetH = src.getHeight();
      int total = sheetW / cellW * (sheetH / cellH);
      int srcX = 0;
      int srcY = 0;
      Image[] result = new Image[total];

      for(int i = 0; i < total; ++i) {
         // New cells start filled with ARGB 0.
         result[i] = DirectUtils.createImage(cellW, cellH, 0);
         srcX = pos % sheetW;
         srcY = pos / sheetW * cellH;
         if (only == i && only >= 0) {
            Image[] single = new Image[1];
            single[0] = result[i];
            single[0].getGraphics().drawImage(src, srcX, srcY, Graphics.TOP | Graphics.LEFT);
            return single;
         }

         result[i].getGraphics().drawImage(src, srcX, srcY, Graphics.TOP | Graphics.LEFT);
         pos -= cellW;
      }

      src = null;
      System.gc();
      return result;
   }

   /**
    * An exception is printed, and the rest of that frame's map drawing is skipped.
    */
   public void render(Graphics g, int offsetX, int offsetY) {
      try {
         this.redraw(g, offsetX, offsetY);
         this.drawLayer(g, offsetX, offsetY);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void redraw(Graphics g, int offsetX, int offsetY) {
      if (this.needsRedraw) {
         Graphics vg = this.viewBuffer.getGraphics();
         int startCol = this.toTileX(offsetX);
         int startRow = this.toTileY(offsetY);
         int cols = this.viewColCount(offsetX);
         int rows = this.viewRowCount(offsetY);

         for(int row = startRow; row <= startRow + rows; ++row) {
            for(int col = startCol; col <= startCol + cols; ++col) {
               this.drawTile(vg, col, row, startCol, startRow);
            }
         }

         this.lastCol = startCol;
         this.lastRow = startRow;
         this.needsRedraw = false;
      } else {
         int startCol = this.toTileX(offsetX);
         int startRow = this.toTileY(offsetY);
         int cols = this.viewColCount(offsetX);
         int rows = this.viewRowCount(offsetY);
         // Each call handles one direction: if both column and row change, only the column is
         // updated now and the row is updated on the next call.
         if (this.lastCol != startCol || this.lastRow != startRow) {
            // shift the buffered view by one tile and draw the uncovered edge
            Graphics vg = this.viewBuffer.getGraphics();
            Graphics sg = this.scrollBuffer.getGraphics();
            sg.setColor(0);
            int lastRow = startRow + rows - 1;
            int lastCol = startCol + cols - 1;
            int row = 0;
            int col = 0;
            if (this.lastCol < startCol) {
               vg.drawImage(this.viewBuffer, -16, 0, 0);

               for(row = startRow; row < startRow + rows; ++row) {
                  this.drawTile(vg, lastCol, row, startCol, startRow);
               }

               this.lastCol = startCol;
            } else if (this.lastCol > startCol) {
               // The buffer is copied one 16-pixel strip at a time through scrollBuffer and drawn
               // back 16 pixels to the right; then the new left column is painted.
               for(col = this.viewTilesH; col >= 0; --col) {
                  sg.drawImage(this.viewBuffer, 0, -col * 16, 0);
                  vg.drawImage(this.scrollBuffer, 16, col * 16, 0);
               }

               for(row = startRow; row < startRow + rows; ++row) {
                  this.drawTile(vg, startCol, row, startCol, startRow);
               }

               this.lastCol = startCol;
            } else if (this.lastRow < startRow) {
               vg.drawImage(this.viewBuffer, 0, -16, 0);

               for(col = startCol; col < startCol + cols; ++col) {
                  this.drawTile(vg, col, lastRow, startCol, startRow);
               }

               this.lastRow = startRow;
            } else if (this.lastRow > startRow) {
               // Strips move down one tile starting from the bottom, so each strip is copied
               // before the strip above overwrites it.
               for(col = this.viewTilesH; col >= 0; --col) {
                  sg.drawImage(this.viewBuffer, 0, -col * 16, 0);
                  vg.drawImage(this.scrollBuffer, 0, (col + 1) * 16, 0);
               }

               for(col = startCol; col < startCol + cols; ++col) {
                  this.drawTile(vg, col, startRow, startCol, startRow);
               }

               this.lastRow = startRow;
            }
         }
      }

   }

   /**
    * Coordinates outside the map are skipped, which leaves the buffer's old pixels there.
    * Placement is relative to the base tile: col 12 with baseCol 10 lands at x=32, because the
    * minus is evaluated before the shift.
    */
   private void drawTile(Graphics vg, int col, int row, int baseCol, int baseRow) {
      GameCanvas.resetClip();
      if (col < this.mapWidth && row < this.mapHeight && col >= 0 && row >= 0) {
         short tileData = this.tiles[col + this.mapWidth * row];
         int flags = GameCanvas.flipFlags((tileData & 16384) != 0, (tileData & 0x8000) != 0);
         if (flags == 0) {
            vg.drawImage(this.tileImages[this.tileAt(col, row)], col - baseCol << 4, row - baseRow << 4, 0);
         } else {
            this.drawRotatedTile(vg, this.tileImages[this.tileAt(col, row)], col - baseCol << 4, row - baseRow << 4, flags);
         }

      }
   }

   /**
    * Goes through Nokia DirectGraphics so the flip flags can be applied while drawing.
    */
   private final void drawRotatedTile(Graphics g, Image img, int x, int y, int flags) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      dg.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, flags);
   }

   private void drawLayer(Graphics g, int offsetX, int offsetY) {
      // Adds back the whole tiles already scrolled: offsetX -37 gives -37+32=-5, which draws the
      // buffer 5 pixels left within its tile.
      offsetX += Math.abs(offsetX / 16 * 16);
      offsetY += Math.abs(offsetY / 16 * 16);
      g.setClip(0, 1, 240, 318);
      g.drawImage(this.viewBuffer, offsetX, offsetY, 0);
   }

   private final int toTileX(int pixel) {
      return Math.abs(pixel) / 16;
   }

   private final int toTileY(int pixel) {
      return Math.abs(pixel) / 16;
   }

   private final int viewColCount(int offsetX) {
      // Gives one column fewer when the view's right edge meets the map's right edge: a 15-tile
      // map at offset 0 gives 240, so 15 columns.
      return this.mapWidth * 16 + offsetX == 240 ? this.viewTilesW : this.viewTilesW + 1;
   }

   private final int viewRowCount(int offsetY) {
      return this.mapHeight * 16 + offsetY == 320 ? this.viewTilesH : this.viewTilesH + 1;
   }

   private final short tileAt(int col, int row) {
      // The low 14 bits are the tile image index.
      return (short)Math.abs(this.tiles[this.mapWidth * row + col] & 16383);
   }

   public final int pixelHeight() {
      return this.mapHeight * 16;
   }

   public final int[] scrollRange() {
      // A 40-row map gives {0, 320}.
      return new int[]{0, this.pixelHeight() - 320};
   }
}
