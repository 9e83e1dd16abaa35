/*
 * Runs projectiles in two static pools. spawnShot and spawnBullet claim the first inactive slot,
 * and moveAll advances each active one per tick. hitByShots and hitBullets test overlap through
 * one shared bounds buffer and apply the effect tied to the projectile's kind, while drawShots and
 * drawBullets paint each slot and can advance its animation. init has to run first, since the pool
 * arrays hold nulls until then.
 */
import javax.microedition.lcdui.Image;

/**
 * Fixed pools of 30 hero shots and 100 bullets, reused by flipping active. Positions are kept in
 * eighth-pixel units, and dx and dy are eighth-pixels per tick.
 */
public class SpritePool {
   private int kind;
   private boolean active = false;
   // position in 1/8 pixel units
   private int x;
   private int y;
   private int dx;
   private int dy;
   private int age;
   private int frame;
   public static int[] scratch = new int[2];
   private static SpritePool[] shots = new SpritePool[30];
   private static SpritePool[] bullets = new SpritePool[100];
   private static SpriteSheet bulletSheet;
   private static Image bulletImage;
   /**
    * Shared result of updateBounds, returned by getBounds; each collision test overwrites it, so
    * it must be read before the next test.
    */
   private static int[] boundsBuf = new int[4];
   /**
    * Forty entries in -10..10; entries 32 to 39 repeat entries 0 to 7, so an index up to 39 reads
    * without wrapping.
    */
   public static final int[] cosTable = new int[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
   public static final int[] sinTable = new int[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};

   /**
    * Fills all 130 slots with new instances, so calling it again drops every live projectile.
    */
   public static void init() {
      bulletSheet = new SpriteSheet("/bullet.xy");
      bulletImage = GameCanvas.loadImage("/bullet.png");

      for(int i = 0; i < 30; ++i) {
         shots[i] = new SpritePool();
      }

      for(int i = 0; i < 100; ++i) {
         bullets[i] = new SpritePool();
      }
   }

   /**
    * Position arrives in pixels and is stored in eighths, so x=100 becomes 800; velocity is
    * already in eighths, so dx=16 moves two pixels per tick. When all 30 slots are active, the
    * shot is dropped.
    */
   public static void spawnShot(int kind, int x, int y, int dx, int dy) {
      for(int i = 0; i < 30; ++i) {
         SpritePool s = shots[i];
         if (!s.active) {
            s.active = true;
            s.kind = kind;
            s.frame = 0;
            s.age = 0;
            s.x = x << 3;
            s.y = y << 3;
            s.dx = dx;
            s.dy = dy;
            return;
         }
      }

   }

   public static void spawnBullet(int kind, int x, int y, int dx, int dy) {
      for(int i = 0; i < 100; ++i) {
         SpritePool s = bullets[i];
         if (!s.active) {
            s.active = true;
            s.kind = kind;
            s.frame = 0;
            s.age = 0;
            s.x = x << 3;
            s.y = y << 3;
            s.dx = dx;
            s.dy = dy;
            return;
         }
      }

   }

   /**
    * A shot's box is its current frame's box moved to its pixel position. Kinds 10 to 15 deal the
    * player's attack power and are consumed. Kinds 16 to 18 deal 20 and stay active, so they can
    * hit again on later calls. Other kinds have no effect.
    */
   public static final void hitByShots(InputStateBase target) {
      for(int i = 0; i < 30; ++i) {
         SpritePool s = shots[i];
         if (s.active) {
            int cell = bulletSheet.cellValue(s.kind, s.frame);
            s.updateBounds(cell);
            if (SpriteSheet.overlaps(target.getBodyBox(), getBounds())) {
               switch (s.kind) {
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                     target.takeDamage(GameCanvas.player.getAttackPower());
                     s.active = false;
                     break;
                  case 16:
                  case 17:
                  case 18:
                     target.takeDamage(20);
               }
            }
         }
      }

   }

   /**
    * isBody picks the player's body box; otherwise the player's attack box is used.
    */
   public static final void hitBullets(Player2 player, boolean isBody) {
      // Kinds 0 to 8 damage the player on body contact unless the player is already hurt, in which
      // case the bullet flies on. Touching the attack box instead turns them into a motionless
      // kind 9, which drawFrame plays once and removes. Kinds 21 to 25 react only to the body and
      // call upgrade with kind minus 21, so kind 23 calls upgrade(2).
      for(int i = 0; i < 100; ++i) {
         SpritePool b = bullets[i];
         if (b.active) {
            int[] box = isBody ? player.getBodyBox() : player.getAttackBox();
            int cell = bulletSheet.cellValue(b.kind, b.frame);
            b.updateBounds(cell);
            if (SpriteSheet.overlaps(box, getBounds())) {
               switch (b.kind) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                     if (isBody) {
                        if (!GameCanvas.player.isHurt()) {
                           GameCanvas.player.takeDamage(GameUnit.attackDamage);
                           b.active = false;
                        }
                     } else {
                        b.kind = 9;
                        b.frame = 0;
                        b.dx = 0;
                        b.dy = 0;
                     }
                     break;
                  // Same as kinds 0 to 4, except the damage comes from the boss.
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     if (isBody) {
                        if (!GameCanvas.player.isHurt()) {
                           GameCanvas.player.takeDamage(GameCanvas.boss.getDamage());
                           b.active = false;
                        }
                     } else {
                        b.kind = 9;
                        b.frame = 0;
                        b.dx = 0;
                        b.dy = 0;
                     }
                     break;
                  case 21:
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                     if (isBody) {
                        GameCanvas.player.upgrade(b.kind - 21);
                        b.active = false;
                     }
               }
            }
         }
      }

   }

   private static final int[] getBounds() {
      return boundsBuf;
   }

   public static void moveAll() {
      for(int i = 0; i < 30; ++i) {
         SpritePool s = shots[i];
         if (s.active) {
            s.x += s.dx;
            s.y += s.dy;
            ++s.age;
            // The shift floors, so x=-161 gives pixel -21 and the shot is dropped; the live area
            // is -20..260 across and -20..340 down.
            if (s.x >> 3 < -20 || s.x >> 3 > 260 | s.y >> 3 < -20 | s.y >> 3 > 340) {
               s.active = false;
            }
         }
      }

      for(int i = 0; i < 100; ++i) {
         SpritePool s = bullets[i];
         if (s.active) {
            int[] mv;
            switch (s.kind) {
               // Age is checked before it is incremented, so a kind 7 bullet moves for 15 ticks,
               // sits still for 10, and at age 25 turns toward the player at speed 4.
               case 7:
                  // stops, then aims at the player
                  if (s.age == 15) {
                     s.dx = 0;
                     s.dy = 0;
                  }

                  if (s.age == 25) {
                     // From (100,100) toward a player at (140,120), this gives (36,16), about 4.5
                     // and 2 pixels per tick.
                     mv = computeVelocity(s.x >> 3, s.y >> 3, GameCanvas.player.posX, GameCanvas.player.posY, 4);
                     s.dx = mv[0];
                     s.dy = mv[1];
                  }
            }

            s.x += s.dx;
            s.y += s.dy;
            ++s.age;
            if (s.x >> 3 < -20 || s.x >> 3 > 260 | s.y >> 3 < -20 | s.y >> 3 > 340) {
               s.active = false;
            }
         }
      }

   }

   /**
    * cell is a frame index from cellValue; the frame box holds offsets, which become screen pixels
    * once the sprite's pixel position is added.
    */
   private void updateBounds(int cell) {
      int[] frame = bulletSheet.getFrameBox(cell);
      boundsBuf[0] = frame[0] + (this.x >> 3);
      boundsBuf[2] = frame[2] + (this.x >> 3);
      boundsBuf[1] = frame[1] + (this.y >> 3);
      boundsBuf[3] = frame[3] + (this.y >> 3);
   }

   public static final void drawShots(boolean update) {
      for(int i = 0; i < 30; ++i) {
         shots[i].drawFrame(update);
      }

   }

   public static final void drawBullets(boolean update) {
      for(int i = 0; i < 100; ++i) {
         bullets[i].drawFrame(update);
      }

   }

   /**
    * The current cell is drawn before the frame advances, so the last cell is shown too. Past the
    * last cell, kinds 9, 16, 17, 19 and 20 end and every other kind loops to cell 0; with animate
    * false the frame is held.
    */
   private void drawFrame(boolean animate) {
      if (this.active) {
         int cellIdx = bulletSheet.cellValue(this.kind, this.frame);
         // bulletImage goes in the argument where SpriteSheet.drawFrame uses the sheet's own
         // image.
         bulletSheet.drawFrameTo(bulletImage, this.x >> 3, this.y >> 3, false, false, cellIdx);
         if (animate) {
            ++this.frame;
            if (bulletSheet.isPastCells(this.kind, this.frame)) {
               switch (this.kind) {
                  case 9:
                  case 16:
                  case 17:
                  case 19:
                  case 20:
                     this.active = false;
                     break;
                  default:
                     this.frame = 0;
               }
            }
         }
      }

   }

   public static final void clearAll() {
      clearShots();
      clearBullets();
   }

   public static void clearShots() {
      for(int i = 0; i < 30; ++i) {
         shots[i].active = false;
      }

   }

   public static void clearBullets() {
      for(int i = 0; i < 100; ++i) {
         bullets[i].active = false;
      }

   }

   /**
    * The axis with the larger distance gets 9, and the other gets its distance times 9 divided by
    * the larger one, truncated toward zero. Signs follow the direction, and both values are scaled
    * by speed. Equal distances give 9 on both axes, and the same point gives (9,9) times speed.
    */
   public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int speed) {
      int dx = 0;
      int dy = 0;
      byte MULTI = 9;
      if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
         if (toX < fromX) {
            dx = -MULTI;
         } else {
            dx = MULTI;
         }

         if (toY < fromY) {
            dy = -(Math.abs(fromY - toY) * MULTI / Math.abs(fromX - toX));
         } else {
            dy = Math.abs(fromY - toY) * MULTI / Math.abs(fromX - toX);
         }
      } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
         if (toY < fromY) {
            dy = -MULTI;
         } else {
            dy = MULTI;
         }

         if (toX < fromX) {
            dx = -(Math.abs(fromX - toX) * MULTI / Math.abs(fromY - toY));
         } else {
            dx = Math.abs(fromX - toX) * MULTI / Math.abs(fromY - toY);
         }
      } else {
         if (toY < fromY) {
            dy = -MULTI;
         } else {
            dy = MULTI;
         }

         if (toX < fromX) {
            dx = -MULTI;
         } else {
            dx = MULTI;
         }
      }

      return new int[]{dx * speed, dy * speed};
   }
}
