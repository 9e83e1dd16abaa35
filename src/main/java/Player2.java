/*
 * Drives one player character on a fixed play area. update runs once per tick: it reads keys
 * through GameCanvas, steps a state machine, moves and clamps the position, places the hit boxes
 * for the current animation cell, checks bullets through SpritePool and then counts down the
 * effect timers. render draws the cell for the current state and frame, advances the frame and
 * sets animationEnded, which several update states wait for, so both must run each tick.
 * loadAssets must run after heroType is set and before the first render or update, because both
 * use animation.
 */
import javax.microedition.lcdui.Image;

/**
 * bodyBox and attackBox are filled by updateHitbox as [left, top, right, bottom] boxes in screen
 * coordinates. heroType, chargeTime, charged and stance are static, so all instances share them.
 */
public class Player2 extends InputStateBase {

    /**
     * Spent by takeDamage to revive. upgrade caps it at 6, but addLife adds without a cap.
     */
    public int lives = 0;
    /**
     * heroType must be 0 to 2. It indexes the rows of moveSteps and attackPower and names the
     * asset files, e.g. "/hero1.png".
     */
    public static byte heroType = 0;
    /**
     * Charge counter shared by all instances. It rises by one per update while the charge key is
     * held, up to maxCharge. It falls by one per update while a charged burst fires. It can drop
     * to -1 for one update, and update then resets it to 0.
     */
    public static byte chargeTime = 0;
    /**
     * Set when the charge key is released at full charge. update clears it once chargeTime is back
     * at 0 or below, which ends the burst.
     */
    public static boolean charged = false;
    public static byte stance = 0;
    /**
     * Set only by makeInvincible and cleared only by reset. While set, isHurt is true, so
     * takeDamage ignores every hit and render draws the hurt rows.
     */
    private boolean invincible = false;
    public int posX;
    public int posY;
    public int health;
    private int hurtTimer;
    private int shieldTimer;
    private int stunTimer;
    private int slowTimer;
    private int blinkTimer;
    /**
     * Checked with a post-decrement, so after it is set to 3 a shot comes every fourth call: 3, 2,
     * 1, then the check at 0 fires. Its initial 0 fires on the first call.
     */
    private int shootCooldown;
    /**
     * Updates of holding needed for a full charge.
     */
    private int maxCharge = 18;
    private int weaponLevel;
    private int bombs;
    private int score;
    /**
     * States in use are 0, 2, 4, 6, 8 and 10 to 13. The state also picks the animation row; render
     * uses row state+1 for the hurt look of even states and row 14 for the blink overlay.
     */
    public int state;
    public int frame;
    private boolean alive;
    /**
     * Set by render when the frame runs past the row's last cell, and cleared only by setState.
     * update leaves states 8 and 10 to 13 only once it is set.
     */
    private boolean animationEnded;
    /**
     * Set by update for most states; 12 and 13 keep the value the previous state left. render
     * reads it to wrap the frame to 0 or hold the last cell.
     */
    private boolean looping;
    private Image sprite;
    private SpriteSheet animation;
    /**
     * Row is heroType and column is stance, read by getAttackPower.
     */
    private static final int attackPower[][] = {
        {5, 10}, {4, 10}, {6, 10}
    };
    /**
     * Pixels moved per update, row heroType and column stance. For example, hero 0 moves 7 in
     * stance 0 and 9 in stance 1.
     */
    private static final int moveSteps[][] = {
        {7, 9}, {9, 9}, {6, 9}
    };

    public Player2() {
        // Only the state is reset here; animation and sprite stay null until loadAssets runs.
        reset();
    }

    public void loadAssets() {
        // heroType is static, so it must be set before this call; heroType 1 gives "/hero1.xy".
        animation = new SpriteSheet(new StringBuffer().append("/hero").append(heroType).append(".xy").toString());
        sprite = GameCanvas.loadImage(new StringBuffer().append("/hero").append(heroType).append(".png").toString());
    }

    /**
     * Also clears lives and weapon level and sets bombs to 2. reset keeps all three.
     */
    public void restart() {
        lives = 0;
        weaponLevel = 0;
        bombs = 2;
        reset();
    }

    /**
     * Takes the score from GameCanvas.scores and clears invincibility. softReset keeps both.
     */
    public void reset() {
        score = GameCanvas.scores;
        alive = true;
        // 116 is full health; upgrade caps at it and a revive refills to it.
        health = 116;
        setState(0);
        // The start point lies inside the box move clamps to, x 13 to 227 and y 40 to 295.
        posX = 120;
        posY = 290;
        hurtTimer = 0;
        blinkTimer = 0;
        shieldTimer = 0;
        stunTimer = 0;
        slowTimer = 0;
        invincible = false;
    }

    /**
     * Same as reset, but the score and invincibility are kept.
     */
    public void softReset() {
        alive = true;
        health = 116;
        setState(0);
        posX = 120;
        posY = 290;
        hurtTimer = 0;
        blinkTimer = 0;
        shieldTimer = 0;
        stunTimer = 0;
        slowTimer = 0;
    }

    public void render(boolean animate) {
        if (!alive) {
            return;
        }
        int cell = 0;
        // Every state in use is listed below, so a hurt player is always drawn, but with the hurt
        // row for states 0 to 8.
        if (isHurt()) {
            switch (state) {
                case 0:
                case 2:
                case 4:
                case 6:
                case 8:
                    // For example, state 2 while hurt draws row 3.
                    cell = animation.cellValue(state + 1, frame);
                    animation.drawFrameTo(sprite, posX, posY, false, false, cell);
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                    cell = animation.cellValue(state, frame);
                    animation.drawFrameTo(sprite, posX, posY, false, false, cell);
                    break;
            }
        } else {
            cell = animation.cellValue(state, frame);
            animation.drawFrameTo(sprite, posX, posY, false, false, cell);
        }
        // Row 14 is drawn over the body cell already drawn, with the same frame index.
        if (isBlinking()) {
            switch (state) {
                case 0:
                case 2:
                case 4:
                case 6:
                case 8:
                    cell = animation.cellValue(14, frame);
                    animation.drawFrameTo(sprite, posX, posY, false, false, cell);
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                    cell = animation.cellValue(14, frame);
                    animation.drawFrameTo(sprite, posX, posY, false, false, cell);
                    break;
            }
        }
        if (isShielded()) {
        }
        if (animate) {
            frame++;
        }
        // animationEnded is set even when looping, so a looping state also reports one full pass.
        // A non-looping state holds its last cell until setState changes the state.
        if (animation.isPastCells(state, frame)) {
            animationEnded = true;
            if (looping) {
                frame = 0;
            } else {
                frame = animation.cellCount(state) - 1;
            }
        }
    }

    /**
     * Asking for the current state again keeps the frame, so a held move does not restart its
     * animation.
     */
    public void setState(int nextState) {
        if (state == nextState) {
            return;
        }
        state = nextState;
        frame = 0;
        animationEnded = false;
    }

    /**
     * The order matters. The state changes first, so move and updateHitbox use the new state's
     * frame 0. Collisions come before the timers count down.
     */
    public void update() {
        if (!alive) {
            return;
        }
        // The non-charging branch below decrements even at 0, so this also brings a -1 back to 0.
        if (chargeTime <= 0) {
            chargeTime = 0;
            charged = false;
        }
        // Sampled before the collision checks, so only timers running at the start of this update
        // are counted down below.
        boolean isHurt = isHurt();
        boolean isShielded = isShielded();
        boolean isStunned = isStunned();
        boolean isSlowed = isSlowed();
        int nextState = state;
        switch (state) {
            case 0:
                // The held check comes last, so mask 262144 wins over both press masks.
                if (GameCanvas.isPressed(2052)) {
                    nextState = 2;
                } else if (GameCanvas.isPressed(8200)) {
                    nextState = 4;
                }
                if (GameCanvas.isHeld(262144)) {
                    nextState = 10;
                }
                if (charged) {
                    fireCharged();
                    chargeTime--;
                } else if (GameCanvas.isPressed(4112) && GameCanvas.isTest) {
                    if (chargeTime < maxCharge) {
                        chargeTime++;
                    }
                } else {
                    if (chargeTime == maxCharge) {
                        charged = true;
                        fireCharged();
                    } else {
                        fireShot();
                    }
                    // This also runs when chargeTime is already 0, leaving -1 until the next
                    // update.
                    chargeTime--;
                }
                looping = true;
                break;

            case 2:
                // Releasing mask 2052 returns to 0, but a press of 8200 is checked after and wins.
                if (!GameCanvas.isPressed(2052)) {
                    nextState = 0;
                }
                if (GameCanvas.isPressed(8200)) {
                    nextState = 4;
                }
                if (GameCanvas.isHeld(262144)) {
                    nextState = 10;
                }
                if (charged) {
                    fireCharged();
                    chargeTime--;
                } else if (GameCanvas.isPressed(4112) && GameCanvas.isTest) {
                    if (chargeTime < maxCharge) {
                        chargeTime++;
                    }
                } else {
                    if (chargeTime == maxCharge) {
                        charged = true;
                        fireCharged();
                    } else {
                        fireShot();
                    }
                    chargeTime--;
                }
                looping = true;
                break;

            case 4:
                if (GameCanvas.isPressed(2052)) {
                    nextState = 4;
                }
                // Checked after the 2052 test, so releasing 8200 returns to 0 even if 2052 is
                // pressed.
                if (!GameCanvas.isPressed(8200)) {
                    nextState = 0;
                }
                if (GameCanvas.isHeld(262144)) {
                    nextState = 10;
                }
                if (charged) {
                    fireCharged();
                    chargeTime--;
                } else if (GameCanvas.isPressed(4112) && GameCanvas.isTest) {
                    if (chargeTime < maxCharge) {
                        chargeTime++;
                    }
                } else {
                    if (chargeTime == maxCharge) {
                        charged = true;
                        fireCharged();
                    } else {
                        fireShot();
                    }
                    chargeTime--;
                }
                looping = true;
                break;

            // Stance 1 resting state. Any update without the charge key held throws away a partial
            // charge by zeroing chargeTime. A full charge fires a bomb and stays in 6. A release
            // short of full goes to 8.
            case 6:
                if (GameCanvas.isHeld(262144)) {
                    nextState = 11;
                }
                if (GameCanvas.isPressed(4112) && GameCanvas.isTest) {
                    if (chargeTime < maxCharge) {
                        chargeTime++;
                    }
                } else {
                    if (chargeTime == maxCharge) {
                        fireBomb();
                    } else if (GameCanvas.isReleased(4112)) {
                        nextState = 8;
                    }
                    chargeTime = 0;
                }
                looping = true;
                break;

            case 8:
                // State 8 plays one pass of its row and then returns to 6.
                if (animationEnded) {
                    nextState = 6;
                }
                if (GameCanvas.isHeld(262144)) {
                    nextState = 11;
                }
                if (GameCanvas.isPressed(4112) && GameCanvas.isTest) {
                    if (chargeTime < maxCharge) {
                        chargeTime++;
                    }
                }
                looping = true;
                break;

            case 10:
                // stance selects the moveSteps and attackPower column. 10 sets stance 1 and
                // leads to 6; 11 sets stance 0 and leads back to 0.
                stance = 1;
                if (animationEnded) {
                    nextState = 6;
                }
                // Held on the last cell, so animationEnded leads on to 6 after one pass.
                looping = false;
                break;

            case 11:
                stance = 0;
                if (animationEnded) {
                    nextState = 0;
                }
                looping = false;
                break;

            // Revive states entered from takeDamage. When the animation ends, health is refilled
            // and 20 updates of hurt and blink begin. State 12 returns to 0 and state 13 to 6,
            // matching the stance the hit came in.
            case 12:
                if (animationEnded) {
                    nextState = 0;
                    health = 116;
                    hurtTimer = 20;
                    blinkTimer = 20;
                }
                break;

            case 13:
                if (animationEnded) {
                    nextState = 6;
                    health = 116;
                    hurtTimer = 20;
                    blinkTimer = 20;
                }
                break;
        }
        setState(nextState);
        move();
        updateHitbox(animation.cellValue(state, frame));
        SpritePool.hitBullets(this, false);
        SpritePool.hitBullets(this, true);
        // The > 0 test keeps the timer from going negative while invincible alone makes isHurt
        // true.
        if (isHurt && hurtTimer > 0) {
            hurtTimer--;
        }
        // Read afresh rather than sampled, unlike the other timers.
        if (isBlinking()) {
            blinkTimer--;
        }
        if (isShielded) {
            shieldTimer--;
        }
        if (isStunned) {
            stunTimer--;
        }
        if (isSlowed) {
            slowTimer--;
        }
    }

    /**
     * Because of else-if, up beats down and left beats right when both are pressed. For example,
     * hero 2 in stance 0 steps 6, so moving up from y 44 gives 38, clamped to 40.
     */
    private void move() {
        int dirs = readDirections();
        int step = moveSteps[heroType][stance];
        if ((dirs & 1) != 0) {
            posY -= step;
            if (posY < 40) {
                posY = 40;
            }
        } else if ((dirs & 2) != 0) {
            posY += step;
            if (posY > 295) {
                posY = 295;
            }
        }
        if ((dirs & 4) != 0) {
            posX -= step;
            if (posX < 13) {
                posX = 13;
            }
        } else if ((dirs & 8) != 0) {
            posX += step;
            if (posX > 227) {
                posX = 227;
            }
        }
    }

    // bit 1 = up, 2 = down, 4 = left, 8 = right
    private int readDirections() {
        int dirs = 0;
        // Each mask is tested as one press check; the bits built here are only this method's own.
        if (GameCanvas.isPressed(1793)) {
            dirs |= 1;
        }
        if (GameCanvas.isPressed(114690)) {
            dirs |= 2;
        }
        if (GameCanvas.isPressed(18692)) {
            dirs |= 4;
        }
        if (GameCanvas.isPressed(74760)) {
            dirs |= 8;
        }
        return dirs;
    }

    /**
     * Normal shots spawn only in states 0, 2 and 4, with shot type 10+heroType. Weapon level 0
     * spawns one shot with arguments 0 and -165. Level 1 spawns two with -35 or 35 and -150. Level
     * 2 spawns all three.
     */
    private void fireShot() {
        switch (state) {
            case 0:
            case 2:
            case 4:
                if (shootCooldown-- == 0) {
                    shootCooldown = 3;
                    switch (weaponLevel) {
                        case 0:
                            SpritePool.spawnShot(10 + heroType, posX, posY, 0, -165);
                            break;

                        case 1:
                            SpritePool.spawnShot(10 + heroType, posX, posY, -35, -150);
                            SpritePool.spawnShot(10 + heroType, posX, posY, 35, -150);
                            break;

                        case 2:
                            SpritePool.spawnShot(10 + heroType, posX, posY, 0, -165);
                            SpritePool.spawnShot(10 + heroType, posX, posY, -35, -150);
                            SpritePool.spawnShot(10 + heroType, posX, posY, 35, -150);
                            break;
                    }
                }
                break;

            case 6:
                if (shootCooldown-- == 0) {
                    shootCooldown = 2;
                }
                break;
        }
    }

    /**
     * Charged shots spawn only in states 0, 2 and 4, with type 13+heroType, and only on some
     * chargeTime values. Heroes 0 and 2 fire when it is a multiple of 3, so 6 volleys over a count
     * from 18 down to 1. Hero 1 fires on even values, 9 volleys, and spreads its shots sideways
     * from posX rather than with side arguments.
     */
    private void fireCharged() {
        switch (state) {
            case 0:
            case 2:
            case 4:
                switch (heroType) {
                    case 0:
                        if (chargeTime % 3 == 0) {
                            switch (weaponLevel) {
                                case 0:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    break;

                                case 1:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -25, -135);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 25, -135);
                                    break;

                                case 2:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -50, -150);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 50, -150);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -25, -135);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 25, -135);
                                    break;
                            }
                        }
                        break;

                    case 1:
                        if (chargeTime % 2 == 0) {
                            switch (weaponLevel) {
                                case 0:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -160);
                                    break;

                                case 1:
                                    SpritePool.spawnShot(13 + heroType, posX - 10, posY, 0, -160);
                                    SpritePool.spawnShot(13 + heroType, posX + 10, posY, 0, -160);
                                    break;

                                case 2:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -160);
                                    SpritePool.spawnShot(13 + heroType, posX - 20, posY, 0, -160);
                                    SpritePool.spawnShot(13 + heroType, posX + 20, posY, 0, -160);
                                    break;
                            }
                        }
                        break;

                    case 2:
                        if (chargeTime % 3 == 0) {
                            switch (weaponLevel) {
                                case 0:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    break;

                                case 1:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -35, -135);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 35, -135);
                                    break;

                                case 2:
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 0, -165);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -70, -150);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 70, -150);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, -35, -135);
                                    SpritePool.spawnShot(13 + heroType, posX, posY, 35, -135);
                                    break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Does nothing with no bombs left. Heroes 0 and 1 spawn one shot, type 16 or 17, at the fixed
     * point 120,160. Hero 2 spawns five type-18 shots 30 px above the player, spread by 35 and 70
     * px. Each bomb spends one and clears the bullets.
     */
    private void fireBomb() {
        if (bombs <= 0) {
            return;
        }
        switch (heroType) {
            case 0:
                SpritePool.spawnShot(16 + heroType, 120, 160, 0, 0);
                break;

            case 1:
                SpritePool.spawnShot(17, 120, 160, 0, 0);
                break;

            case 2:
                SpritePool.spawnShot(18, posX, posY - 30, 0, -155);
                SpritePool.spawnShot(18, posX - 35, posY - 30, 0, -135);
                SpritePool.spawnShot(18, posX + 35, posY - 30, 0, -135);
                SpritePool.spawnShot(18, posX - 70, posY - 30, 0, -115);
                SpritePool.spawnShot(18, posX + 70, posY - 30, 0, -115);
                break;
        }
        bombs--;
        SpritePool.clearBullets();
    }

    /**
     * Boxes from the sprite sheet are relative to the player, so each edge is offset by posX or
     * posY. At posX 120, a left edge of -8 gives 112.
     */
    public void updateHitbox(int cell) {
        int rect[] = animation.getFrameBox(cell);
        bodyBox[0] = posX + rect[0];
        bodyBox[2] = posX + rect[2];
        bodyBox[1] = posY + rect[1];
        bodyBox[3] = posY + rect[3];
        rect = animation.getFrameHitBox(cell);
        attackBox[0] = posX + rect[0];
        attackBox[2] = posX + rect[2];
        attackBox[1] = posY + rect[1];
        attackBox[3] = posY + rect[3];
    }

    /**
     * Every call adds 200 at the end. Hitting a cap adds another 200. For example, a health pickup
     * at health 100 reaches 130, is capped to 116 and scores 400 in all. Type 2 scores 500.
     */
    public void upgrade(int type) {
        switch (type) {
            case 0:
                weaponLevel++;
                if (weaponLevel > 2) {
                    weaponLevel = 2;
                    addScore(200);
                }
                break;

            case 1:
                health += 30;
                // The test is >=, so landing on exactly 116 also earns the bonus.
                if (health >= 116) {
                    health = 116;
                    addScore(200);
                }
                break;

            case 2:
                addScore(300);
                break;

            case 3:
                lives++;
                if (lives > 6) {
                    lives = 6;
                    addScore(200);
                }
                break;
        }
        addScore(200);
    }

    public void maxWeapon() {
        weaponLevel = 2;
    }

    public void addLife() {
        lives++;
    }

    public void addBomb() {
        bombs++;
    }

    public void makeInvincible() {
        invincible = true;
    }

    /**
     * Damage is ignored while hurt or invincible. A lethal hit spends one life to revive through
     * state 12 or 13 and drops the weapon level to 0; health stays at or below 0 until that
     * animation ends. With no lives the player dies and a type-20 bullet is spawned at the
     * player's position.
     */
    public void takeDamage(int damage) {
        if (isHurt()) {
            return;
        }
        health -= damage;
        // Only states 0 to 8 are switched to a revive state; a life is spent whichever state the
        // hit came in.
        if (health <= 0) {
            if (lives > 0) {
                switch (state) {
                    case 0:
                    case 2:
                    case 4:
                        setState(12);
                        break;

                    case 6:
                    case 8:
                        setState(13);
                        break;
                }
                lives--;
                hurtTimer = 20;
                weaponLevel = 0;
            } else {
                alive = false;
                SpritePool.spawnBullet(20, posX, posY, 0, 0);
            }
        } else {
            hurtTimer = 20;
        }
    }

    public final int getScore() {
        return score;
    }

    public final void addScore(int s) {
        score += s;
    }

    public final boolean isAlive() {
        return alive;
    }

    public final boolean isHurt() {
        // Doubles as the damage guard, so invincibility shows the hurt animation and blocks
        // takeDamage.
        return hurtTimer > 0 || invincible;
    }

    public final boolean isInvincible() {
        return invincible;
    }

    public final boolean isBlinking() {
        return blinkTimer > 0;
    }

    public final boolean isShielded() {
        return shieldTimer > 0;
    }

    public final boolean isSlowed() {
        return slowTimer > 0;
    }

    private final boolean isStunned() {
        return stunTimer > 0;
    }

    public final int getBombs() {
        return bombs;
    }

    public final int getAttackPower() {
        // For example, hero 2 in stance 0 gives 6.
        return attackPower[heroType][stance];
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }
}
