/*
 * Runs one boss enemy from its entry to its death. The constructor picks per-type stats from index
 * tables and loads the sprite image and frame data, which are static, so each new Boss replaces
 * them for every instance. Each update either moves the boss down to its target height (phase 0)
 * or, in phase 1, moves it, fires its bullet patterns off the tick counter, refreshes its hitbox
 * and trades damage with the player and with shots. render draws the current animation cell and
 * advances the frame. Either damage method clears all bullets and deactivates the boss once health
 * reaches zero.
 */
import javax.microedition.lcdui.Image;

public class Boss extends InputStateBase {
    private int bossType;
    private boolean active;
    /**
     * While positive, moveBoss and attack each decrement this, so one stunned update can use up
     * two ticks; when it is 1, moveBoss drops it to 0 and attack then runs normally.
     */
    private int stunTicks = 0;
    private int damage;
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int health;
    private int maxHealth;
    private int speed;
    private int score;
    /**
     * Static, so it is shared by all bosses; every constructor call replaces it, and the last boss
     * built decides what all of them draw.
     */
    private static Image image = null;
    /**
     * Counts 0..cycleLength and then resets, so one attack cycle is cycleLength + 1 updates; with
     * cycleLength 100 it takes the values 0 through 100.
     */
    private int tick = 0;
    /**
     * Set by a non-lethal hit and cleared by the next animating render, so the hurt frame shows
     * for one animation step.
     */
    private boolean hurt = false;
    private int cycleLength;
    /**
     * 0 while the boss moves down into place, 1 once it moves and attacks.
     */
    private byte phase;
    private int frameIndex;
    private int state;
    private boolean looping;
    /**
     * Static like image: the frame and cell data loaded by the most recent constructor.
     */
    private static SpriteSheet sprites;
    // sine of 0..90 degrees, scaled by 256
    private final short[] sinTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116,
        120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204,
        207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256};

    /**
     * i selects the boss type and indexes every table, so only 0..4 are valid; any other value
     * throws at the first table read. Every type starts at (120, -40), above its target height,
     * and rise brings it down.
     */
    public Boss(int i) {
        int[] healthTable = {600, 1200, 1900, 2000, 2800};
        int[] xTable = {120, 120, 120, 120, 120};
        int[] yTable = {-40, -40, -40, -40, -40};
        int[] scoreTable = {1000, 1000, 1000, 1000, 1000};
        int[] speedTable = {1, 1, 1, 1, 1};
        int[] cycleTable = {100, 100, 120, 150, 350};
        int[] damageTable = {15, 18, 15, 18, 20};
        phase = 0;
        posX = xTable[i];
        posY = yTable[i];
        maxHealth = healthTable[i];
        health = maxHealth;
        score = scoreTable[i];
        cycleLength = cycleTable[i];
        speed = speedTable[i];
        damage = damageTable[i];
        bossType = i;
        // Type 1 starts moving vertically and bounces between y limits; every other type moves
        // horizontally.
        switch (i) {
            case 0 -> {
                velX = speed;
                velY = 0;
            }
            case 1 -> {
                velX = 0;
                velY = speed;
            }
            case 2 -> {
                velX = speed;
                velY = 0;
            }
            case 3 -> {
                velX = speed;
                velY = 0;
            }
            case 4 -> {
                velX = speed;
                velY = 0;
            }
        }
        active = true;
        // state is already 0 from its field default, so this call returns early and frameIndex
        // stays at its default of 0.
        setState(0);
        // Type 4 reuses the type-0 image but loads its own frame data file.
        switch (i) {
            case 0, 1, 2, 3 -> {
                image = GameCanvas.loadImage("/boss" + i + ".png");
                sprites = new SpriteSheet("/boss" + i + ".xy");
            }

            case 4 -> {
                image = GameCanvas.loadImage("/boss0.png");
                sprites = new SpriteSheet("/boss" + i + ".xy");
            }
        }
    }

    /**
     * Setting the same state again leaves the animation running; only a real change restarts it at
     * cell 0.
     */
    public void setState(int i) {
        if (state == i) {
            return;
        }
        state = i;
        frameIndex = 0;
    }

    /**
     * drawAnim controls whether this call moves the animation forward. A draw that only refreshes
     * the screen can pass false and keep both the cell and the hurt flash.
     */
    public void render(boolean drawAnim) {
        if (!active) {
            return;
        }
        int frame;
        // The hurt frame comes from the row after the current state, and only state 0 has one.
        // While hurt in any other state, nothing is drawn on that call.
        if (hurt) {
            switch (state) {
                case 0 -> {
                    frame = sprites.cellValue(state + 1, frameIndex);
                    sprites.drawFrameTo(image, posX, posY, false, false, frame);
                }
            }
        } else {
            frame = sprites.cellValue(state, frameIndex);
            sprites.drawFrameTo(image, posX, posY, false, false, frame);
        }

        if (drawAnim) {
            frameIndex++;
            hurt = false;
        }
        // The check runs even without drawAnim, so frameIndex stays in range. A looping state
        // restarts at cell 0, and a non-looping one holds its last cell.
        if (sprites.isPastCells(state, frameIndex)) {
            if (looping) {
                frameIndex = 0;
            } else {
                frameIndex = sprites.cellCount(state) - 1;
            }
        }
    }

    public void update() {
        if (!active) {
            return;
        }
        switch (state) {
            case 0 ->
                looping = true;
        }
        // Until rise sets phase to 1, the boss cannot move, fire, be hit or hurt the player.
        switch (phase) {
            case 0 ->
                rise();
            case 1 -> {
                moveBoss();
                attack();
                // The frame's parity picks hitbox 0 or 1, so the body box changes with the
                // animation.
                updateHitbox(frameIndex & 1);
                // No cooldown is applied here, so the player takes this damage on every update
                // while the boxes overlap.
                if (SpriteSheet.overlaps(GameCanvas.player.getBodyBox(), getBodyBox())) {
                    // On contact, this boss's damage goes to the player's takeDamage.
                    GameCanvas.player.takeDamage(damage);
                }
                SpritePool.hitByShots(this);
                // The player's attack box is tested against the body box refreshed a few lines
                // above; player damage and boss damage are independent checks in one update.
                if (SpriteSheet.overlaps(GameCanvas.player.getAttackBox(), getBodyBox())) {
                    takeContactDamage(GameCanvas.player.getAttackPower());
                }

            }
        }

    }

    /**
     * Moves down 3 per update until it reaches the per-type target, then snaps to it and starts
     * phase 1. Example for type 0: from -40, 50 updates reach exactly 110, and the 51st sets phase
     * 1. For target 130 the steps go -40 ... 128, 131, and 131 is snapped back to 130.
     */
    private void rise() {
        int target = 0;
        switch (bossType) {
            case 0 ->
                target = 110;
            case 1 ->
                target = 130;
            case 2 ->
                target = 137;
            case 3 ->
                target = 110;
            case 4 ->
                target = 130;
        }
        // Any target left at 0 by an unlisted type would end the rise on the first update, because
        // the start y is -40.
        if (posY < target) {
            posY += 3;
        } else {
            posY = target;
            phase = 1;
        }
    }

    /**
     * Returns early while stunned, so the boss freezes in place and keeps its velocity for when
     * the stun ends.
     */
    private void moveBoss() {
        if (isStunned()) {
            stunTicks--;
            return;
        }
        switch (bossType) {
            case 0 -> {
                // Edges are tested before moving, so the boss turns on the update where it reaches
                // x 190 or x 30. With speed 1 it reverses exactly at those bounds, giving a
                // 30..190 sweep.
                if (posX >= 198 - 8) {
                    posX = 198 - 8;
                    velX = -speed;
                    velY = 0;
                } else if (posX <= 30) {
                    posX = 30;
                    velX = speed;
                    velY = 0;
                }
            }
            case 1 -> {
                // Type 1 bounces vertically between y 80 and y 150 instead of moving sideways.
                if (posY >= 160 - 10) {
                    posY = 160 - 10;
                    velX = 0;
                    velY = -speed;
                } else if (posY <= 80) {
                    posY = 80;
                    velX = 0;
                    velY = speed;
                }
            }
            case 2 -> {
                if (posX >= 198 - 8) {
                    posX = 198 - 8;
                    velX = -speed;
                    velY = 0;
                } else if (posX <= 30) {
                    posX = 30;
                    velX = speed;
                    velY = 0;
                }
            }
            case 3 -> {
                if (posX >= 198 - 8) {
                    posX = 198 - 8;
                    velX = -speed;
                    velY = 0;
                } else if (posX <= 30) {
                    posX = 30;
                    velX = speed;
                    velY = 0;
                }
            }
            case 4 -> {
                if (posX >= 198 - 8) {
                    posX = 198 - 8;
                    velX = -speed;
                    velY = 0;
                } else if (posX <= 30) {
                    posX = 30;
                    velX = speed;
                    velY = 0;
                }
            }
        }
        // Applied after any bounce, so a reversed velocity takes effect on this same update.
        posX += velX;
        posY += velY;
    }

    /**
     * Every pattern of this type is called on each update, and each pattern checks tick itself, so
     * the timing of all volleys lives in emitPattern.
     */
    private void attack() {
        if (isStunned()) {
            stunTicks--;
            return;
        }
        // Reset when tick equals cycleLength, not when it exceeds it, so tick == cycleLength is
        // seen for one update. Patterns gated on ticks beyond a type's cycleLength never fire.
        if (tick == cycleLength) {
            tick = 0;
        } else {
            tick++;
        }

        switch (bossType) {
            case 0 -> {
                emitPattern(0);
                emitPattern(1);
                emitPattern(2);
            }
            case 1 -> {
                emitPattern(3);
                emitPattern(4);
                emitPattern(5);
            }
            case 2 -> {
                emitPattern(6);
                emitPattern(7);
                emitPattern(8);
            }
            case 3 -> {
                emitPattern(9);
                emitPattern(10);
                emitPattern(11);
            }
            // Type 4 has the longest cycle (350) and runs six staggered patterns across it.
            case 4 -> {
                emitPattern(12);
                emitPattern(13);
                emitPattern(14);
                emitPattern(15);
                emitPattern(16);
                emitPattern(17);
            }
        }
    }

    // Fires the bullets of pattern i for the current tick
    private void emitPattern(int i) {
        // Velocities from direction are scaled by 256 and those from cos/sin are too. Shifting
        // right by 1 halves them and by 2 quarters them, so an aimed shot has a major axis of 128
        // and a circular one has a magnitude near 64.
        int a, k;
        a = 0;
        switch (i) {
            case 0 -> {
                // Fires at ticks 0, 10, ..., 90, which is ten volleys. Each volley is five bullets
                // at table indices 20, 22, 24, 26 and 28 (12 + 4 + a for a = 4..12).
                if (tick >= 0 && tick <= 90 && tick % 10 == 0) {
                    // 8*cos(a) 8*sin(a)
                    for (a = 4; a < 14; a += 2) {
                        SpritePool.spawnBullet(6, posX, posY, SpritePool.cosTable[12 + 4 + a] * 8, SpritePool.sinTable[12 + 4 + a] * 8);
                    }

                }
            }
            case 1 -> {
                // Ticks 30, 34, 38, 42 and 46 each fire one shot aimed at the player's position at
                // that moment.
                if (tick >= 30 && tick < 50 && tick % 4 == 0) {
                    int[] dir = direction(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY());
                    a = dir[0];
                    k = dir[1];
                    SpritePool.spawnBullet(8, posX, posY, a >> 1, k >> 1);
                }
            }
            case 2 -> {
                // A single burst at tick 70. It fires 17 mirrored pairs using indices 7, 9, ...,
                // 39, with x negated and y taken with both signs, for 34 bullets.
                if (tick == 70) {
                    for (a = 0; a < 17; a++) {
                        SpritePool.spawnBullet(7, posX, posY, -SpritePool.cosTable[7 + a * 2] * 5, SpritePool.sinTable[7 + a * 2] * 5);
                        SpritePool.spawnBullet(7, posX, posY, -SpritePool.cosTable[7 + a * 2] * 5, -SpritePool.sinTable[7 + a * 2] * 5);
                    }
                }
            }
            case 3 -> {
                // a runs 0..6 over ticks 12..18, and each tick fires eight bullets whose
                // velocities rotate with a. At a = 0 the first four go (0,-40), (0,40), (-40,0)
                // and (40,0). Ticks 87..93 repeat the sweep with bullet kind 7.
                if (tick >= 12 && tick < 19) {
                    a = tick - 12;
                    SpritePool.spawnBullet(1, posX, posY, -a * 10, -40);
                    SpritePool.spawnBullet(1, posX, posY, a * 10, 40);
                    SpritePool.spawnBullet(1, posX, posY, -40, a * 10);
                    SpritePool.spawnBullet(1, posX, posY, 40, -a * 10);
                    SpritePool.spawnBullet(1, posX, posY, -40 - a * 7, -60 + a * 7);
                    SpritePool.spawnBullet(1, posX, posY, -40 + a * 7, 60 + a * 7);
                    SpritePool.spawnBullet(1, posX, posY, 40 - a * 7, -60 - a * 7);
                    SpritePool.spawnBullet(1, posX, posY, 40 + a * 7, 60 - a * 7);
                }

                if (tick >= 87 && tick < 94) {
                    a = tick - 87;
                    SpritePool.spawnBullet(7, posX, posY, -a * 10, -40);
                    SpritePool.spawnBullet(7, posX, posY, a * 10, 40);
                    SpritePool.spawnBullet(7, posX, posY, -40, a * 10);
                    SpritePool.spawnBullet(7, posX, posY, 40, -a * 10);
                    SpritePool.spawnBullet(7, posX, posY, -40 - a * 7, -60 + a * 7);
                    SpritePool.spawnBullet(7, posX, posY, -40 + a * 7, 60 + a * 7);
                    SpritePool.spawnBullet(7, posX, posY, 40 - a * 7, -60 - a * 7);
                    SpritePool.spawnBullet(7, posX, posY, 40 + a * 7, 60 - a * 7);
                }
            }
            case 4 -> {
                if (tick > 30 && tick < 40) {
                    // Over ticks 31..39, k is 26..34, so the angle steps 90 degrees per tick and
                    // sin wraps it. Example: tick 31, a = 3 gives -90 + 2340 + 35 = 2285, which
                    // reduces to 125 degrees. The a loop spreads four bullets 25 degrees apart.
                    k = (tick - 5) / 1;
                    for (a = 3; a >= 0; a--) {
                        int ang = -90 + 90 * k + (-40 + 25 * a);
                        SpritePool.spawnBullet(6, posX, posY, cos(ang) >> 2, sin(ang) >> 2);
                    }
                }
            }
            case 5 -> {
                if (tick > 60 && tick < 80) {
                    // Over ticks 61..79, k is 1..19. The x speed swings with cos(20k) while y
                    // stays at 64. Example: k = 1 gives cos(20) = sinTable[70] = 240, and 240 >> 2
                    // = 60.
                    k = tick - 60;
                    SpritePool.spawnBullet(8, posX, posY, cos(k * 20) >> 2, 16 << 2);
                }
            }
            case 6 -> {
                // Fires at ticks 1, 41 and 81 of the 0..100 cycle: a five-bullet downward fan,
                // with one straight down and two angled to each side.
                if (tick % 40 == 1) {
                    SpritePool.spawnBullet(7, posX, posY, 0, 15 << 2);
                    SpritePool.spawnBullet(7, posX, posY, -15, 55);
                    SpritePool.spawnBullet(7, posX, posY, 15, 55);
                    SpritePool.spawnBullet(7, posX, posY, -30, 50);
                    SpritePool.spawnBullet(7, posX, posY, 30, 50);
                }
            }
            case 7 -> {
                // Over ticks 21..39, k is -39..-21, so the angles 975..525 are positive. Three
                // bullets 120 degrees apart rotate 25 degrees per tick.
                if (tick > 20 && tick < 40) {
                    k = tick - 60;
                    SpritePool.spawnBullet(2, posX, posY, cos(0 - k * 25) >> 2, sin(0 - k * 25) >> 2);
                    SpritePool.spawnBullet(2, posX, posY, cos(120 - k * 25) >> 2, sin(120 - k * 25) >> 2);
                    SpritePool.spawnBullet(2, posX, posY, cos(240 - k * 25) >> 2, sin(240 - k * 25) >> 2);
                }
            }
            case 8 -> {
                // Only ticks 80 and 105 pass this test. Each fires a nine-bullet fan from two
                // points 16 to either side of the boss.
                if (tick > 60 - 5 && tick <= 100 + 5 && (tick == 80 || tick == 105)) {
                    for (a = 0; a < 9; a++) {
                        SpritePool.spawnBullet(5, posX - 16, posY, SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                        SpritePool.spawnBullet(5, posX + 16, posY, SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                    }
                }
            }
            case 9 -> {
                // Fires at ticks 0, 3, ..., 18 and 42, 45, ..., 57, the multiples of 3 in the
                // first 20 ticks of each 40-tick window. That is 13 volleys of two aimed bullets,
                // one from each side.
                if (tick >= 0 && tick < 80 && (tick - 0) % 40 < 20 && tick % 3 == 0) {
                    int[] dir = direction(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY());
                    a = dir[0];
                    k = dir[1];
                    SpritePool.spawnBullet(6, posX - 16, posY, a >> 1, k >> 1);
                    SpritePool.spawnBullet(6, posX + 16, posY, a >> 1, k >> 1);
                }
            }
            case 10 -> {
                if (tick >= 100 && tick < 130) {
                    a = tick - 30;
                    SpritePool.spawnBullet(3, posX, posY, cos(45 - 20 * a) >> 2, sin(45 - 20 * a) >> 2);
                    // Unary minus binds tighter than the shift, so the value is negated first and
                    // then shifted; this bullet flies opposite the first one.
                    SpritePool.spawnBullet(3, posX, posY, -cos(45 - 20 * a) >> 2, -sin(45 - 20 * a) >> 2);
                }
            }
            case 11 -> {
                // Tick 0 passes all three tests, so it fires both aimed shots and the twin fans
                // together. computeVelocity's result passes through the shared SpritePool.scratch
                // array, which each call overwrites.
                if (tick % 30 == 0) {
                    SpritePool.scratch = SpritePool.computeVelocity(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY(), 10);
                    SpritePool.spawnBullet(5, posX, posY, SpritePool.scratch[0], SpritePool.scratch[1]);
                }
                if (tick % 50 == 0) {
                    SpritePool.scratch = SpritePool.computeVelocity(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY(), 10);
                    SpritePool.spawnBullet(5, posX, posY, SpritePool.scratch[0], SpritePool.scratch[1]);
                }
                if (tick % 70 == 0) {
                    for (a = 0; a < 9; a++) {
                        SpritePool.spawnBullet(5, posX - 32, posY, -SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                        SpritePool.spawnBullet(5, posX + 32, posY, -SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                    }
                }
            }

            case 12 -> {
                if (tick > 0 && tick < 30) {
                    if (tick > 5 - 1 && tick < 8 + 1) {
                        // Math.abs of a remainder in -15..15, plus 16, gives a random table index
                        // from 16 to 31. The groups fire on ticks 5..8, 15..18 and 25..28, three
                        // bullets each.
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(0, posX, posY, SpritePool.cosTable[a] * 9, SpritePool.sinTable[a] * 9);
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(1, posX, posY, SpritePool.cosTable[a] * 9, SpritePool.sinTable[a] * 9);
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(4, posX, posY, SpritePool.cosTable[a] * 9, SpritePool.sinTable[a] * 9);
                    }
                    if (tick > 15 - 1 && tick < 18 + 1) {
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(1, posX, posY, SpritePool.cosTable[a] * 7, SpritePool.sinTable[a] * 7);
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(5, posX, posY, SpritePool.cosTable[a] * 7, SpritePool.sinTable[a] * 7);
                        // Here the remainder is taken mod 7, so this bullet's index narrows to
                        // 16..22.
                        a = Math.abs(GameCanvas.random.nextInt() % 7) + 16;
                        SpritePool.spawnBullet(6, posX, posY, SpritePool.cosTable[a] * 7, SpritePool.sinTable[a] * 7);
                    }
                    if (tick > 25 - 1 && tick < 28 + 1) {
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(2, posX, posY, SpritePool.cosTable[a] * 8, SpritePool.sinTable[a] * 8);
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(1, posX, posY, SpritePool.cosTable[a] * 8, SpritePool.sinTable[a] * 8);
                        a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                        SpritePool.spawnBullet(6, posX, posY, SpritePool.cosTable[a] * 8, SpritePool.sinTable[a] * 8);
                    }
                }
            }

            case 13 -> {
                // Only ticks 50 and 100 fire inside this window. The fans from the two points
                // above the boss, at (-19,-63) and (+43,-63), alternate, and each comes with a
                // slower fan from the boss itself.
                if (tick > 40 - 10 && tick < 100 + 40) {
                    if (tick == 50) {
                        for (a = 0; a < 9; a++) {
                            SpritePool.spawnBullet(7, posX - 19, posY - 63, -SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                            SpritePool.spawnBullet(7, posX, posY, -SpritePool.cosTable[16 + a * 2] * 5, SpritePool.sinTable[16 + a * 2] * 5);
                        }
                    }
                    if (tick == 100) {
                        for (a = 0; a < 9; a++) {
                            SpritePool.spawnBullet(7, posX + 43, posY - 63, -SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                            SpritePool.spawnBullet(7, posX, posY, -SpritePool.cosTable[16 + a * 2] * 5, SpritePool.sinTable[16 + a * 2] * 5);
                        }
                    }
                }
            }
            case 14 -> {
                // Ticks 160..179 stream random-direction bullets from the left point, then ticks
                // 190..209 from the right point with x mirrored.
                if (tick >= 200 - 40 && tick < 320 - 140) {
                    a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                    SpritePool.spawnBullet(6, posX - 19, posY - 63, SpritePool.cosTable[a] * 10, SpritePool.sinTable[a] * 10);
                }
                if (tick >= 290 - 100 && tick < 310 - 100) {
                    a = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
                    SpritePool.spawnBullet(6, posX + 43, posY - 63, -SpritePool.cosTable[a] * 10, SpritePool.sinTable[a] * 10);
                }
            }

            case 15 -> {
                if (tick > 230 && tick < 290) {
                    // Ticks 235 and 285 each fire mirrored seven-bullet fans from 16 to either
                    // side of the boss.
                    if (tick == 235 || tick == 285) {
                        for (a = 0; a < 7; a++) {
                            SpritePool.spawnBullet(7, posX - 16, posY, SpritePool.cosTable[16 + a * 2] * 6, SpritePool.sinTable[16 + a * 2] * 6);
                            SpritePool.spawnBullet(7, posX + 16, posY, -SpritePool.cosTable[16 + a * 2] * 6, SpritePool.sinTable[16 + a * 2] * 6);
                        }
                    }
                    // Left stream at ticks 234, 237, 240 and 243, with a = 2, 3, 5, 6. The right
                    // stream fires at 282, 285, ..., 294 with a = 1, 2, 4, 5, 7, so the index
                    // steps through the table unevenly.
                    if (tick >= 230 + 2 && tick < 230 + 16 && tick % 3 == 0) {
                        a = (tick - 230) / 2;
                        SpritePool.spawnBullet(2, posX - 19, posY - 63, -SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);

                    } else if (tick >= 280 + 2 && tick < 280 + 16 && tick % 3 == 0) {
                        a = (tick - 280) / 2;
                        SpritePool.spawnBullet(2, posX + 43, posY - 63, SpritePool.cosTable[16 + a * 2] * 7, SpritePool.sinTable[16 + a * 2] * 7);
                    }
                }
            }

            case 16 -> {
                if (tick > 300) {
                    int[] b;
                    // Each entry is 0..5 for a six-tick window: ticks 320..325 fire the first set
                    // and ticks 340..345 its mirror image. Other values are skipped by the
                    // continue.
                    b = new int[]{tick - 320, tick - 340};
                    outerloop:
                    for (int o = 0; o < 2; o++) {
                        if (b[o] >= 6 || b[o] < 0) {
                            continue outerloop;
                        }
                        if (o % 2 == 0) {
                            SpritePool.spawnBullet(3, posX, posY, b[o] * 10, -60);
                            SpritePool.spawnBullet(3, posX, posY, 60, b[o] * 10);
                            SpritePool.spawnBullet(3, posX, posY, -60, -b[o] * 10);

                            SpritePool.spawnBullet(3, posX, posY, 60 + b[o] * 7, -60 + b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, 60 - b[o] * 7, 60 + b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, -60 + b[o] * 7, -60 - b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, -60 - b[o] * 7, 60 - b[o] * 7);
                        } else {
                            SpritePool.spawnBullet(3, posX, posY, -b[o] * 10, -60);
                            SpritePool.spawnBullet(3, posX, posY, -60, b[o] * 10);
                            SpritePool.spawnBullet(3, posX, posY, 60, -b[o] * 10);

                            SpritePool.spawnBullet(3, posX, posY, -60 - b[o] * 7, -60 + b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, -60 + b[o] * 7, 60 + b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, 60 - b[o] * 7, -60 - b[o] * 7);
                            SpritePool.spawnBullet(3, posX, posY, 60 + b[o] * 7, 60 - b[o] * 7);
                        }
                    }
                }
            }

            case 17 -> {
                // Ticks 50, 60, ..., 210 fire 17 volleys of the same five-bullet fan as pattern 0,
                // at a higher speed.
                if (tick >= 50 && tick < 220) {
                    if (tick % 10 == 0) {
                        for (a = 4; a < 14; a += 2) {
                            SpritePool.spawnBullet(2, posX, posY, SpritePool.cosTable[12 + 4 + a] * 9, SpritePool.sinTable[12 + 4 + a] * 9);
                        }
                    }
                }
            }
        }
    }
    /**
     * Cosine as sine shifted by 90 degrees, so it inherits sin's scale of 256 and its handling of
     * any angle.
     */
    public final int cos(int angle) {
        return this.sin(angle + 90);
    }

    public final int sin(int angle) {
        // Java's % keeps the sign of the dividend, so the sign is saved here and reapplied, using
        // sin(-x) = -sin(x).
        boolean negative = (angle < 0);
        int absAngle = Math.abs(angle % 360);
        // The quadrant branches fold 0..360 onto the 0..90 table. Example: sin(200) =
        // -sinTable[20] = -87, and sin(-30) = -sinTable[30] = -127.
        if (absAngle <= 90) {
            return (sinTable[absAngle] * (negative ? -1 : 1));
        } else if (absAngle <= 180) {
            return (sinTable[180 - absAngle] * (negative ? -1 : 1));
        } else if (absAngle <= 270) {
            return (-sinTable[absAngle - 180] * (negative ? -1 : 1));
        } else {
            return (-sinTable[360 - absAngle] * (negative ? -1 : 1));
        }
    }
    /**
     * Points from (eX,eY) toward (pX,pY). The larger axis gets ±256 and the smaller one is scaled
     * by the ratio, using integer division. Example: from (120,110) to (100,200) gives dX 20 and
     * dY 90, so the result is (-56, 256). The vector is not unit length, so diagonals come out as
     * (±256, ±256). When both points are equal, dX == dY == 0 and the result is (256, 256).
     */
    private int[] direction(int eX, int eY, int pX, int pY) {
        int vX = 0, vY = 0, s = 256;
        int dX = Math.abs(eX - pX);
        int dY = Math.abs(eY - pY);
        if (dX > dY) {
            vX = eX > pX ? -s : s;
            vY = eY > pY ? -(dY * s / dX) : (dY * s / dX);
        } else if (dX < dY) {
            vX = eX > pX ? -(dX * s / dY) : (dX * s / dY);
            vY = eY > pY ? -s : s;
        } else {
            vX = eX > pX ? -s : s;
            vY = eY > pY ? -s : s;
        }
        return new int[]{vX, vY};
    }

    /**
     * Stores the box in world coordinates: bodyBox[0] and [2] hold the x edges, [1] and [3] the y
     * edges.
     */
    public void updateHitbox(int box) {
        // The frame box is relative to the sprite origin, so posX and posY must already be updated
        // for this frame; update calls this after moveBoss.
        int[] b = sprites.getFrameBox(box);
        bodyBox[0] = posX + b[0];
        bodyBox[2] = posX + b[2];
        bodyBox[1] = posY + b[1];
        bodyBox[3] = posY + b[3];
    }
    /**
     * A stun lasts as long as stunTicks counts down; see the decrements in moveBoss and attack.
     */
    private final boolean isStunned() {
        return stunTicks > 0;
    }

    /**
     * Lethal damage deactivates the boss, awards its score, clears all bullets and spawns kind 20
     * in the shot pool at a per-type offset. Otherwise hurt is set for the render flash.
     */
    public void takeDamage(int dmg) {
        health -= dmg;
        // Health may go below zero; isDead uses the same test. Setting active to false stops both
        // update and render.
        if (health <= 0) {
            active = false;
            GameCanvas.player.addScore(score);
            SpritePool.clearBullets();
            // The type-20 spawn is offset per type. Types 0 and 4 share the same (+13, -25)
            // offset.
            switch (bossType) {
                case 0 -> {
                    SpritePool.spawnShot(20, posX + 13, posY - 25, 0, 0);
                }
                case 1 -> {
                    SpritePool.spawnShot(20, posX, posY - 30, 0, 0);
                }
                case 2 -> {
                    SpritePool.spawnShot(20, posX, posY - 37, 0, 0);
                }
                case 3 -> {
                    SpritePool.spawnShot(20, posX, posY, 0, 0);
                }
                case 4 -> {
                    SpritePool.spawnShot(20, posX + 13, posY - 25, 0, 0);
                }
            }

        } else {
            // Only a hit that does not kill sets the flash, so the killing blow shows no hurt
            // frame.
            hurt = true;
        }
    }
    /**
     * Same outcome as takeDamage; update calls it when the player's attack bounds overlap.
     */
    public void takeContactDamage(int dmg) {
        // The lethal branch repeats takeDamage's, so score, bullet clearing and the death spawn
        // stay the same whichever way the boss dies.
        health -= dmg;
        if (health <= 0) {
            active = false;
            GameCanvas.player.addScore(score);
            SpritePool.clearBullets();
            switch (bossType) {
                case 0 -> {
                    SpritePool.spawnShot(20, posX + 13, posY - 25, 0, 0);
                }
                case 1 -> {
                    SpritePool.spawnShot(20, posX, posY - 30, 0, 0);
                }
                case 2 -> {
                    SpritePool.spawnShot(20, posX, posY - 37, 0, 0);
                }
                case 3 -> {
                    SpritePool.spawnShot(20, posX, posY, 0, 0);
                }
                case 4 -> {
                    SpritePool.spawnShot(20, posX + 13, posY - 25, 0, 0);
                }
            }

        } else {
            hurt = true;
        }
    }

    /**
     * True once any damage call has taken health to zero or below. This matches the moment active
     * was cleared.
     */
    public final boolean isDead() {
        return (health <= 0);
    }

    /**
     * The amount update deals to the player on each update of body contact.
     */
    public final int getDamage() {
        return damage;
    }    

}
