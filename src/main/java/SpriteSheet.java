/*
 * Loads a binary sprite description from a resource and draws its frames part by part. load reads
 * a flag byte, then part rectangles, frames and cell lists, and finally length-prefixed image
 * bytes when the flag is nonzero; the stream is sequential, so that order is fixed. A frame is a
 * list of parts placed at signed offsets, plus a box and a hit box, and a cell list maps an
 * animation index to a frame. A read error is printed and leaves the later fields null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
   /**
    * Two bytes per cell; only the first byte of each pair is read, as the frame index.
    */
   private byte[][] frameIndices;
   private int[] cellCounts;
   /**
    * Four bytes per part: part number, flip flags, signed x offset, signed y offset.
    */
   private byte[][] frameParts;
   /**
    * Four signed bytes per frame, in the order left, top, right, bottom, which is the order
    * overlaps expects.
    */
   private byte[] frameBoxes;
   private byte[] frameHitBoxes;
   /**
    * Four entries per part: x, y, width and height on the sheet, each in 0..255.
    */
   private short[] partRects;
   private Image sheetImage;
   private boolean hasImage;

   public SpriteSheet(String path) {
      try {
         InputStream in = SpriteSheet.class.getResourceAsStream(path);
         this.load(new DataInputStream(in));
         in.close();
         in = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void load(DataInputStream dis) throws Exception {
      this.hasImage = dis.readByte() != 0;
      this.readPartRects(dis);
      this.readFrames(dis);
      this.readCells(dis);
      if (this.hasImage) {
         // The unsigned short length caps the embedded image at 65535 bytes.
         byte[] buf = new byte[dis.readUnsignedShort()];
         dis.readFully(buf);
         this.sheetImage = Image.createImage(buf, 0, buf.length);
         buf = null;
      }
   }

   private void readPartRects(DataInputStream dis) throws Exception {
      int count = dis.readUnsignedShort();
      this.partRects = new short[count * 4];

      for(int i = 0; i < count; ++i) {
         for(int j = 0; j < 4; ++j) {
            this.partRects[4 * i + j] = (short)dis.readUnsignedByte();
         }
      }

   }

   private void readFrames(DataInputStream dis) throws Exception {
      int numFrames = dis.readUnsignedShort();
      this.frameParts = new byte[numFrames][];
      this.frameBoxes = new byte[numFrames * 4];
      this.frameHitBoxes = new byte[numFrames * 4];

      for(int i = 0; i < numFrames; ++i) {
         // A count byte of 3 means 12 part bytes follow, then the frame's 4 box bytes and 4
         // hit-box bytes, stored at offset i*4.
         int numParts = dis.readUnsignedByte() * 4;
         this.frameParts[i] = new byte[numParts];
         dis.readFully(this.frameParts[i], 0, numParts);
         dis.readFully(this.frameBoxes, i << 2, 4);
         dis.readFully(this.frameHitBoxes, i << 2, 4);
      }

   }

   private void readCells(DataInputStream dis) throws Exception {
      int numCellDefs = dis.readUnsignedShort();
      this.cellCounts = new int[numCellDefs];
      this.frameIndices = new byte[numCellDefs][];

      for(int i = 0; i < numCellDefs; ++i) {
         int numCells = dis.readUnsignedByte();
         this.cellCounts[i] = numCells;
         this.frameIndices[i] = new byte[numCells * 2];
         dis.readFully(this.frameIndices[i], 0, numCells * 2);
      }

   }

   /**
    * Returns -1 when either index is out of range. Otherwise it returns the even byte of the pair,
    * read as 0..255, so cellValue(2,3) reads frameIndices[2][6].
    */
   public int cellValue(int cellDefIdx, int frameIdx) {
      if (cellDefIdx >= 0 && cellDefIdx < this.cellCounts.length) {
         return frameIdx >= 0 && frameIdx < this.cellCounts[cellDefIdx] ? this.frameIndices[cellDefIdx][frameIdx << 1] & 255 : -1;
      } else {
         return -1;
      }
   }

   public final int cellCount(int cellDefIdx) {
      return this.cellCounts[cellDefIdx];
   }

   /**
    * True once frameIdx reaches the cell count, which SpritePool uses to end or loop an animation;
    * cellDefIdx must be in range.
    */
   public final boolean isPastCells(int cellDefIdx, int frameIdx) {
      return frameIdx >= this.cellCounts[cellDefIdx];
   }

   /**
    * Builds a new array on each call; the bytes sign-extend, so offsets lie in -128..127.
    */
   public int[] getFrameBox(int frameIdx) {
      int[] result = new int[4];

      for(int i = 0; i < 4; ++i) {
         result[i] = this.frameBoxes[frameIdx * 4 + i];
      }

      return result;
   }

   public int[] getFrameHitBox(int frameIdx) {
      int[] result = new int[4];

      for(int i = 0; i < 4; ++i) {
         result[i] = this.frameHitBoxes[frameIdx * 4 + i];
      }

      return result;
   }

   /**
    * Boxes are left, top, right, bottom with inclusive edges, so boxes that only touch count as
    * overlapping.
    */
   public static boolean overlaps(int[] a, int[] b) {
      if (a[0] > b[2]) {
         return false;
      } else if (a[2] < b[0]) {
         return false;
      } else if (a[1] > b[3]) {
         return false;
      } else {
         return a[3] >= b[1];
      }
   }

   /**
    * Part flag 2 flips horizontally and flag 1 flips vertically, each XORed with the whole-frame
    * flip. A flipped frame mirrors the part offsets, and a flipped part is shifted back by its
    * size so it stays on the same side of its offset.
    */
   public void drawFrame(int cx, int cy, boolean flipH, boolean flipV, int frameIdx) {
      byte[] parts = this.frameParts[frameIdx];

      for(int p = 0; p < parts.length; p += 4) {
         // Part numbers index groups of four entries in partRects.
         int partIdx = (parts[p] & 255) << 2;
         int flags = parts[p + 1] & 255;
         int srcX = this.partRects[partIdx];
         int srcY = this.partRects[partIdx + 1];
         int srcW = this.partRects[partIdx + 2];
         int srcH = this.partRects[partIdx + 3];
         boolean flipPartH = flipH ^ (flags & 2) != 0;
         boolean flipPartV = flipV ^ (flags & 1) != 0;
         int adjX;
         if (flipH) {
            adjX = cx - parts[p + 2];
         } else {
            adjX = cx + parts[p + 2];
         }

         int adjY;
         if (flipV) {
            adjY = cy - parts[p + 3];
         } else {
            adjY = cy + parts[p + 3];
         }

         // With offset 5, width 10 and a horizontal flip, adjX is cx-5 and the part spans
         // cx-15..cx-5, the mirror of cx+5..cx+15.
         int targetX = adjX - (flipPartH ? srcW : 0);
         int targetY = adjY - (flipPartV ? srcH : 0);
         int drawFlags = GameCanvas.flipFlags(flipPartH, flipPartV);
         GameCanvas.drawFlippedRegion(this.sheetImage, srcX, srcY, srcW, srcH, drawFlags, targetX, targetY, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Same as drawFrame, except the parts are cut from dest instead of the sheet's own image.
    */
   public void drawFrameTo(Image dest, int cx, int cy, boolean flipH, boolean flipV, int frameIdx) {
      byte[] parts = this.frameParts[frameIdx];

      for(int p = 0; p < parts.length; p += 4) {
         int partIdx = (parts[p] & 255) << 2;
         int flags = parts[p + 1] & 255;
         int srcX = this.partRects[partIdx];
         int srcY = this.partRects[partIdx + 1];
         int srcW = this.partRects[partIdx + 2];
         int srcH = this.partRects[partIdx + 3];
         boolean flipPartH = flipH ^ (flags & 2) != 0;
         boolean flipPartV = flipV ^ (flags & 1) != 0;
         int adjX;
         if (flipH) {
            adjX = cx - parts[p + 2];
         } else {
            adjX = cx + parts[p + 2];
         }

         int adjY;
         if (flipV) {
            adjY = cy - parts[p + 3];
         } else {
            adjY = cy + parts[p + 3];
         }

         int targetX = adjX - (flipPartH ? srcW : 0);
         int targetY = adjY - (flipPartV ? srcH : 0);
         int drawFlags = GameCanvas.flipFlags(flipPartH, flipPartV);
         GameCanvas.drawFlippedRegion(dest, srcX, srcY, srcW, srcH, drawFlags, targetX, targetY, Graphics.TOP | Graphics.LEFT);
      }

   }
}
