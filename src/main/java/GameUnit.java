/*
 * Runs a fixed pool of twenty enemy units that spawnWave fills with a given type, start point,
 * path and pause, and that the per-frame calls then move, draw, fire and collide. initPool must
 * run before any other static call, and loadSprites before any active unit is animated or updated,
 * since both index the static sprite and image arrays by unit type. On each update a unit either
 * counts down its pause or steps along a path read from GameCanvas byte data, fires bullets
 * through SpritePool, and trades damage with the player when their boxes overlap. The static team
 * lists tie a wave's units together by label, so that the last kill of a group leaves a pickup.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Slots are reused: a unit whose active is false is free, and spawnUnit resets only the fields it
 * sets, so state, animFrame, loop and flipY keep their values from the slot's earlier life.
 */
public class GameUnit extends InputStateBase
{

    /**
     * Animation state. Only 0 draws and sets loop; -1 and any other value draw nothing. setState
     * resets animFrame only when the value changes.
     */
    private int state;
    /**
     * Frame counter within the current state. animate advances it and then wraps or clamps it, and
     * its low bit also picks the frame box in update.
     */
    public int animFrame;
    /**
     * Labels of the live units in each group of the current wave. takeDamage removes a label when
     * its unit dies and drops a pickup once the list is empty.
     */
    public static Vector team1Units = new Vector();
    /**
     * Same role as team1Units for the second group; a dying unit checks this list for emptiness
     * only when its own label starts with team2.
     */
    public static Vector team2Units = new Vector();
    /**
     * Group label set at spawn, such as team12. The first five characters name the group.
     * Duplicates can occur, and removeElement drops only one match per death.
     */
    public String label;
    /**
     * Shared generator; each constructor call replaces it, so after initPool it is the one made
     * for the last slot.
     */
    private static Random random;
    /**
     * False marks a free pool slot. spawnUnit claims a slot, and step or takeDamage clears the
     * flag when the unit leaves the bounds or dies.
     */
    public boolean active;
    /**
     * Position in pixels. A mirrored spawn reflects x about 240, and step frees the unit once x
     * leaves -30..270 or y leaves -30..370.
     */
    public int posX;
    public int posY;
    /**
     * Updates left before the unit moves or fires. Both step and attackNearby count it down, so a
     * paused unit inside the firing area loses two per update.
     */
    public int pauseTicks;
    /**
     * Starts from healthTable by type; takeDamage kills the unit once this reaches zero or below.
     */
    public int health;
    /**
     * Set by update in state 0; decides whether animate wraps animFrame to 0 or holds it on the
     * last cell.
     */
    private boolean loop;
    /**
     * Counts moving updates since spawn. It does not advance while the unit is paused, and
     * attackNearby fires on its multiples of 20.
     */
    public int tick;
    public int frame;
    /**
     * Index 0..7 into the three tables and the sprite and image arrays, so it must stay inside
     * that range.
     */
    public int type;
    public int reward;
    /**
     * Position in the path's list of stages; advancePath wraps it to 0 past the end, so a path
     * repeats for as long as the unit stays in bounds.
     */
    private int pathIndex;
    /**
     * Steps taken within the current stage, counted across all of its segments; reset to 0 once
     * the stage's last step is taken.
     */
    private int pathStep;
    /**
     * Group number passed to GameCanvas.getBinGroup; a negative value makes advancePath leave the
     * unit where it is.
     */
    public int pathId;
    /**
     * Negates each path dx. spawnUnit sets it together with the mirrored start x, so the unit
     * flies the mirror image of the path.
     */
    public boolean flipX;
    /**
     * Negates each path dy; spawnUnit leaves it unchanged.
     */
    public boolean flipY;
    /**
     * Static, so every spawnUnit call overwrites it. Enemy bullets, which keep no unit, therefore
     * deal the attack of the most recently spawned type.
     */
    public static int attackDamage;
    /**
     * The pool of 20 slots; spawnUnit's loop bound of 20 matches this length.
     */
    private static GameUnit[] units = new GameUnit[20];
    /**
     * Both arrays are indexed by unit type and filled by loadSprites from /eN.xy and /eN.png for N
     * = 0..7.
     */
    private static SpriteSheet[] sprites = new SpriteSheet[8];
    private static Image[] images = new Image[8];
    /**
     * Starting health by type; for example, type 0 starts at 20 and type 7 at 5.
     */
    private static final int[] healthTable = new int[] { 20, 15, 15, 20, 8, 8, 5, 5 };
    /**
     * Damage by type. update hands it to the player on body contact, and spawnUnit copies it into
     * attackDamage.
     */
    private static final int[] attackTable = new int[] { 15, 10, 10, 10, 5, 8, 5, 5 };
    /**
     * Copied into reward at spawn; every type has the same value, 300.
     */
    private static final int[] rewardTable = new int[] { 300, 300, 300, 300, 300, 300, 300, 300 };

    /**
     * Private, so units come only from initPool. state is already 0 here, so setState(0) returns
     * at once and animFrame stays 0.
     */
    private GameUnit()
    {

        this.pathIndex = 0;
        random = new Random();
        this.setState(0);
    }

    /**
     * Must run before animateAll, updateAll, deactivateAll or spawnWave, which read every slot
     * without a null check. Calling it again replaces every unit, including any active ones.
     */
    public static void initPool()
    {

        for (int n = 0; n < units.length; ++n)
        {
            units[n] = new GameUnit();
        }

    }

    /**
     * Resets animFrame only on a real change, so calling it again with the current state keeps the
     * animation where it is.
     */
    public void setState(int st)
    {

        if (this.state == st)
        {
            return;
        }
        else
        {
            this.state = st;
            this.animFrame = 0;
            return;
        }
    }

    /**
     * Loads the sheet and image for each of the 8 types in index order. This must happen before
     * the first animate or update of an active unit, since both read these arrays by type.
     */
    public static void loadSprites()
    {

        int n;
        for (n = 0; n < sprites.length; ++n)
        {
            sprites[n] = new SpriteSheet("/e" + n + ".xy");
        }

        for (n = 0; n < images.length; ++n)
        {
            images[n] = GameCanvas.loadImage("/e" + n + ".png");
        }

    }

    /**
     * Drops the references in both arrays. The images.length bound covers sprites because both
     * arrays hold 8 entries. After this, an active unit that is animated or updated would read
     * null.
     */
    public static void unloadSprites()
    {

        for (int n = 0; n < images.length; ++n)
        {
            images[n] = null;
            sprites[n] = null;
        }

    }

    /**
     * Visits every slot in pool order; inactive ones return at once. With moveFrame true, each
     * active unit advances its animation by one frame after drawing.
     */
    public static void animateAll(boolean moveFrame)
    {

        for (int n = 0; n < units.length; ++n)
        {
            units[n].animate(moveFrame);
        }

    }

    /**
     * Runs one game update for every slot in pool order; inactive slots return at once.
     */
    public static void updateAll()
    {

        for (int n = 0; n < units.length; ++n)
        {
            units[n].update();
        }

    }

    /**
     * Frees every slot without touching the team lists or any other field; the next spawn
     * overwrites the fields it needs.
     */
    public static void deactivateAll()
    {

        for (int n = 0; n < units.length; ++n)
        {
            units[n].active = false;
        }

    }

    /**
     * Each case fills a few slots from the pool. Labels are "team1" or "team2" plus the loop
     * index, and takeDamage reads the first five characters to pick the group, so labels must keep
     * that prefix. A pause of n*10 staggers entry: unit 0 moves at once, unit 3 waits 30 ticks.
     * Wave numbers without a case spawn nothing.
     */
    public static void spawnWave(int waveNumber)
    {

        // n is declared outside the loops because some cases read it after their loop ends, when
        // it equals 2. Cases 4 and 6 use it only for the pause n * 0, while cases 25, 71, 76, 147
        // and 148 also build the label team22 from it.
        int n = 0;
        switch (waveNumber)
        {
        case 1:
            for (n = 0; n < 4; ++n)
            {
                // Mirrored start: x -10 becomes 240 + 10 = 250, which lies inside attackNearby's
                // box, so the pause drops by two per update. Unit 3's pause of 30 therefore ends
                // after 15 updates.
                spawnUnit(7, -10, 120, 1, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 2:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 120, 1, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 3:
            for (n = 0; n < 4; ++n)
            {
                // Each pass spawns a pair with the same pause, one plain at x -3 for team1 and one
                // mirrored at x 243 for team2, so the two groups enter from opposite sides in
                // step.
                spawnUnit(6, -3, 50, 11, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(6, -3, 50, 11, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 4:
            for (n = 0; n < 2; ++n)
            {
                // (n & 1) != 0 alternates mirroring: n = 0 starts at x 60 and n = 1 at 240 - 60 =
                // 180, and n * 0 gives both no pause.
                spawnUnit(4, 60, -10, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(5, 120, -3, 17, false, n * 0, "team2" + 0);
            team2Units.addElement("team2" + 0);
            break;
        case 5:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 50, -10, 15, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(6, 50, -10, 15, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 6:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(5, 60, -10, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(2, 120, -3, 17, false, n * 0, "team2" + 0);
            team2Units.addElement("team2" + 0);
            break;
        case 7:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 130, 8, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(7, -10, 130, 8, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 8:
            for (n = 0; n < 4; ++n)
            {
                // x -15 lies outside attackNearby's box, so only step counts the pause down here,
                // one per update, and unit 3 waits the full 30 updates.
                spawnUnit(5, -15, 283, 22, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 9:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, -15, 223, 22, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 10:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(2, 100, 0, 17, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(2, 70, -30, 17, (n & 1) != 0, n * 0, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 11:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 130, 8, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 12:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 130, 8, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 13:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 50, -10, 19, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 14:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 50, -10, 19, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 15:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, -15, 50, 1, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 17:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -30, 110, 12, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(4, -30, 110, 12, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 18:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 70, -10, 0, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 19:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 70, -10, 0, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 20:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(7, 70, 350, 21, false, n * 20, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 21:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(5, -15, 120, 18, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 22:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(5, -15, 120, 18, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 23:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -10, 130, 10, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(4, -10, 130, 10, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 24:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 50, -10, 0, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 25:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(5, 50, -10, 17, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(5, 120, -10, 17, false, n * 0, "team2" + n);
            team2Units.addElement("team2" + n);
            break;
        case 26:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 50, -10, 0, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 27:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(4, 40, 335, 21, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 28:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(4, 40, 335, 21, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 29:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 60, -10, 20, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(7, 60, -10, 20, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 30:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 170, 10, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 31:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 170, 10, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 33:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -15, 70, 9, true, n * 5, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 34:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -15, 70, 9, false, n * 5, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 35:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 60, 350, 13, false, n * 20, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 36:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 60, 350, 13, true, n * 20, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 37:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(1, 10, -30, 7, true, n * 20, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 38:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 40, -10, 19, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 39:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 40, -10, 19, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 40:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(5, 80, 0, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(5, 60, -30, 17, (n & 1) != 0, n * 0, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 41:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(1, -30, 320, 22, false, n * 20, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 42:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(7, -10, 240, 22, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 43:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, 40, 330, 13, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(4, 40, 330, 13, true, n * 15, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 44:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(6, -30, 130, 5, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 45:
            for (n = 0; n < 3; ++n)
            {
                spawnUnit(6, -30, 130, 5, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 46:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, 60, -10, 19, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(7, 60, -10, 19, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 47:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, -10, 60, 9, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 49:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, 55, -13, 20, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(5, 55, -13, 20, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 50:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 150, 10, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 51:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 150, 10, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 52:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(3, 50, -10, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 53:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 110, 8, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 54:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 110, 8, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 55:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(5, 50, 0, 17, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(5, 80, -30, 17, (n & 1) != 0, n * 0, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 56:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 70, 1, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 57:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 70, 1, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 58:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(3, 60, 0, 17, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 59:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, 60, 350, 21, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                // Both the plain and the mirrored unit get the same team1 label, so team1Units
                // holds each label twice and empties only after all eight units have died.
                spawnUnit(5, 60, 350, 21, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 60:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 100, 18, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 61:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 100, 18, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 62:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(7, -10, 170, 10, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(7, -10, 170, 10, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 63:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, 65, -13, 20, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(5, 65, -13, 20, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 65:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -10, 100, 12, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 66:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 320, 22, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(6, -10, 290, 22, true, n * 10, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 67:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -10, 100, 12, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 68:
            for (n = 0; n < 1; ++n)
            {
                // A single unit; the loop runs once with n = 0, so its pause is 0.
                spawnUnit(2, 120, 0, 16, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 69:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 0, 6, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 70:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, -10, 0, 6, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 71:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(1, 60, 0, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(0, 120, -30, 17, false, n * 0, "team2" + n);
            team2Units.addElement("team2" + n);
            break;
        case 72:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -10, 40, 11, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 73:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(4, -10, 40, 11, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 74:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(1, -25, 150, 10, true, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 75:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(1, -25, 150, 10, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 76:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(0, 50, 0, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(0, 120, -20, 17, false, n * 0, "team2" + n);
            team2Units.addElement("team2" + n);
            break;
        case 77:
            for (n = 0; n < 1; ++n)
            {
                spawnUnit(2, 120, 0, 16, false, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 78:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 60, -10, 0, false, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 79:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(6, 60, -10, 0, true, n * 10, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 144:
            for (n = 0; n < 4; ++n)
            {
                spawnUnit(5, -15, 50, 1, false, n * 15, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 145:
            for (n = 0; n < 2; ++n)
            {
                // A pause of n * 40 makes the second pair enter 40 ticks after the first.
                spawnUnit(2, 50, -10, 14, false, n * 40, "team1" + n);
                team1Units.addElement("team1" + n);
                spawnUnit(2, 50, -10, 14, true, n * 40, "team2" + n);
                team2Units.addElement("team2" + n);
            }
            break;
        case 146:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(4, 30, -10, 16, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            break;
        case 147:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(2, 30, 0, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(3, 120, 0, 17, false, n * 0, "team2" + n);
            team2Units.addElement("team2" + n);
            break;
        case 148:
            for (n = 0; n < 2; ++n)
            {
                spawnUnit(2, 40, 0, 14, (n & 1) != 0, n * 0, "team1" + n);
                team1Units.addElement("team1" + n);
            }
            spawnUnit(0, 120, -20, 17, false, n * 0, "team2" + n);
            team2Units.addElement("team2" + n);
            break;
        // Unlisted numbers, such as 16, 32, 48, 64 and 80 to 143, fall here and add nothing to
        // either list.
        default:
            break;
        }

    }

    /**
     * Claims the first inactive slot in pool order. If all 20 slots are active, the call returns
     * without spawning, although spawnWave still adds the label to its list. A mirrored unit
     * starts at 240 - x with flipX set, so x -10 becomes 250 and every path dx is negated.
     */
    private static void spawnUnit(int type, int x, int y, int pathId, boolean mirror, int pauseTicks, String id)
    {

        for (int n = 0; n < 20; ++n)
        {
            GameUnit u = units[n];
            if (!u.active)
            {
                u.active = true;
                u.type = type;
                // type indexes the tables directly, so it must be 0..7 or the lookup throws.
                u.health = healthTable[type];
                attackDamage = attackTable[type];
                if (mirror)
                {
                    u.posX = 240 - x;
                }
                else
                {
                    u.posX = x;
                }
                u.posY = y;
                u.reward = rewardTable[u.type];
                // Time, frame and path counters restart, so the unit begins at the first stage of
                // its path. animFrame, state and flipY are not reset here.
                u.tick = 0;
                u.frame = 0;
                u.pathId = pathId;
                u.pathIndex = 0;
                u.pathStep = 0;
                u.flipX = mirror;
                u.pauseTicks = pauseTicks;
                u.label = id;
                // Stops after the first free slot, so each call places at most one unit.
                break;
            }
        }

    }

    /**
     * Draws the cell that the sprite sheet gives for the current state and animFrame, then
     * advances animFrame and keeps it within the state's cells.
     */
    public void animate(boolean moveFrame)
    {

        if (!this.active)
        {
            return;
        }
        else
        {
            int cell = 0;
            switch (this.state)
            {
            case -1:
            default:
                break;
            case 0:
                // Only state 0 draws. Other states skip drawing but still advance and bound
                // animFrame below.
                cell = sprites[this.type].cellValue(this.state, this.animFrame);
                sprites[this.type].drawFrameTo(images[this.type], this.posX, this.posY, this.flipX, this.flipY, cell);
            }

            if (moveFrame)
            {
                // The frame advances after drawing, so the cell drawn this call belongs to the old
                // animFrame.
                ++this.animFrame;
            }

            // Once animFrame runs past the state's cells, a looping animation wraps to 0 and any
            // other sticks on the last cell, cellCount - 1.
            if (sprites[this.type].isPastCells(this.state, this.animFrame))
            {
                if (this.loop)
                {
                    this.animFrame = 0;
                }
                else
                {
                    this.animFrame = sprites[this.type].cellCount(this.state) - 1;
                }
            }

            return;
        }
    }

    /**
     * Moves the unit before rebuilding its box, so the collision checks use this update's
     * position. A unit that step has just freed still runs the rest of this update. hitByShots and
     * the player's attack box can both damage the unit in the same update.
     */
    public void update()
    {

        if (!this.active)
        {
            return;
        }
        else
        {
            switch (this.state)
            {
            case -1:
            default:
                break;
            case 0:
                // State 0 always loops, so animate wraps its frames.
                this.loop = true;
            }

            this.step();
            this.attackNearby();
            // animFrame & 1 picks frame box 0 on even frames and box 1 on odd ones.
            this.updateBounds(this.animFrame & 1);
            // If the player's body box overlaps this unit's box, the player takes this unit's
            // attack.
            if (SpriteSheet.overlaps(GameCanvas.player.getBodyBox(), this.getBodyBox()))
            {
                GameCanvas.player.takeDamage(attackTable[this.type]);
            }

            // Passes the unit to SpritePool.hitByShots after its box has been refreshed for this
            // position.
            SpritePool.hitByShots(this);
            // If the player's attack box overlaps this unit's box, this unit takes the player's
            // attack power as damage.
            if (SpriteSheet.overlaps(GameCanvas.player.getAttackBox(), this.getBodyBox()))
            {
                this.takeDamage(GameCanvas.player.getAttackPower());
            }

            return;
        }
    }

    /**
     * Either counts the pause down or takes one path step. tick advances, and the bounds test
     * runs, only on moving updates, so a paused unit outside the bounds stays active.
     */
    private void step()
    {

        if (this.isPaused())
        {
            --this.pauseTicks;
        }
        else
        {
            this.advancePath(false);
            ++this.tick;
            // Spawn points such as x -15 or y 350 lie inside these limits, so units are not freed
            // before they enter.
            if (this.posX < -30 || this.posX > 270 || this.posY < -30 || this.posY > 370)
            {
                this.active = false;
            }

        }
    }

    // Each path segment is stored as three bytes: dx, dy and the number of steps it lasts.
    private void advancePath(boolean loop)
    {

        int speedX = 0;
        int speedY = 0;
        // With a negative pathId, nothing below runs and the unit does not move.
        if (this.pathId >= 0)
        {
            // flyFrame lists indexes into GameCanvas.binData, one per stage of the path, and
            // pathIndex walks through it.
            byte[] flyFrame = GameCanvas.getBinGroup(this.pathId);
            if (this.pathIndex < flyFrame.length)
            {
                // & 255 turns the signed byte into an index from 0 to 255.
                int flyStep = flyFrame[this.pathIndex] & 255;
                byte[] flyData = GameCanvas.binData[flyStep];
                // Byte 0 is skipped, so segment i takes bytes 3i-2, 3i-1 and 3i; a 7-byte table
                // holds (7 - 1) / 3 = 2 segments.
                int segments = (flyData.length - 1) / 3;
                int stepSum = 0;
                // Counting starts at 1 within each stage, so the first step of a stage falls in
                // segment 1.
                ++this.pathStep;

                int i;
                // Finds the segment that holds pathStep by adding up step counts. With counts 5
                // and 3, steps 1..5 fall in segment 1 and steps 6..8 in segment 2.
                for (i = 1; i <= segments; ++i)
                {
                    stepSum += flyData[i * 3] & 255;
                    if (this.pathStep <= stepSum)
                    {
                        break;
                    }
                }

                // The stage ends on the last step of its last segment. In the example above,
                // pathStep 8 gives i = 2 and stepSum = 8, so the counter resets and the next stage
                // begins, while this step still moves at segment 2's speed.
                if (i == segments && this.pathStep == stepSum)
                {
                    this.pathStep = 0;
                    ++this.pathIndex;
                }

                // dx and dy are read as signed bytes, unlike the masked step count, so they can be
                // negative.
                speedX = flyData[i * 3 - 2];
                speedY = flyData[i * 3 - 1];
                if (this.flipX)
                {
                    speedX = -speedX;
                }

                if (this.flipY)
                {
                    speedY = -speedY;
                }

                this.posX += speedX;
                this.posY += speedY;
            }
            else
            {
                // After the last stage the index wraps to 0 and the unit does not move this
                // update, so the path restarts on the next one.
                this.pathIndex = 0;
            }
        }

    }

    /**
     * Acts only inside x -10..250 and y -10..330, a smaller box than step's limits, so a unit just
     * outside it neither fires nor has its pause counted down here.
     */
    private void attackNearby()
    {

        if (this.posX >= -10 && this.posX <= 250 && this.posY >= -10 && this.posY <= 330)
        {
            // Counting down here as well as in step makes the pause fall by two per update inside
            // this box; for example, a pause of 30 ends after 15 updates.
            if (this.isPaused())
            {
                --this.pauseTicks;
            }
            else
            {
                // Every type fires when tick is a multiple of 20. The velocity comes from the
                // unit's position and the player's, with last argument 8. Only the bullet kind
                // differs: 0 for type 0, 4 for types 1 and 4, 2 for type 2, 3 for types 3 and 5,
                // and 1 for types 6 and 7.
                int[] velocity = null;
                switch (this.type)
                {
                case 0:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(0, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 1:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(4, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 2:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(2, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 3:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(3, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 4:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(4, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 5:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(3, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 6:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(1, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                    break;
                case 7:
                    if (this.tick % 20 == 0)
                    {
                        velocity = SpritePool.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 8);
                        SpritePool.spawnBullet(1, this.posX, this.posY, velocity[0], velocity[1]);
                    }
                }

            }
        }
    }

    /**
     * A pause of zero or less counts as finished.
     */
    private final boolean isPaused()
    {

        return this.pauseTicks > 0;
    }

    /**
     * Subtracts the damage. At zero or below, the unit removes one copy of its label from each
     * list, frees its slot, spawns kind 19 at a type-specific offset, scores 300 and may leave a
     * pickup.
     */
    public void takeDamage(int damage)
    {

        this.health -= damage;
        if (this.health <= 0)
        {
            // Labels are compared with equals, so a team1 label is simply not found in team2Units
            // and that call changes nothing. The size checks skip empty lists.
            if (team1Units.size() > 0)
            {
                team1Units.removeElement(String.valueOf(this.label));
            }

            if (team2Units.size() > 0)
            {
                team2Units.removeElement(String.valueOf(this.label));
            }

            this.active = false;
            // Kind 19 is spawned with zero velocity at the unit's position plus a per-type shift;
            // for example, type 0 uses 10 right and 25 up, and type 3 uses 33 up.
            switch (this.type)
            {
            case 0:
                SpritePool.spawnBullet(19, this.posX + 10, this.posY - 25, 0, 0);
                break;
            case 1:
                SpritePool.spawnBullet(19, this.posX, this.posY, 0, 0);
                break;
            case 2:
                SpritePool.spawnBullet(19, this.posX, this.posY - 20, 0, 0);
                break;
            case 3:
                SpritePool.spawnBullet(19, this.posX, this.posY - 33, 0, 0);
                break;
            case 4:
                SpritePool.spawnBullet(19, this.posX, this.posY, 0, 0);
                break;
            case 5:
                SpritePool.spawnBullet(19, this.posX, this.posY, 0, 0);
                break;
            case 6:
            case 7:
                SpritePool.spawnBullet(19, this.posX, this.posY - 7, 0, 0);
                break;
            default:
                break;
            }

            // The score is the constant 300; the reward field is not read here.
            GameCanvas.player.addScore(300);
            // The last unit of a group leaves a drop behind.
            if (team1Units.size() == 0 && this.label.substring(0, 5).equals("team1"))
            {
                // randomPickupType gives 0..3, so the drop is kind 21 to 24, with y velocity 40.
                SpritePool.spawnBullet(randomPickupType() + 21, this.posX, this.posY, 0, 40);
            }

            // Checked separately from team1, so a wave with two groups can give one drop per group
            // wiped out. substring(0, 5) needs a label of at least five characters, which every
            // spawnWave label has.
            if (team2Units.size() == 0 && this.label.substring(0, 5).equals("team2"))
            {
                SpritePool.spawnBullet(randomPickupType() + 21, this.posX, this.posY, 0, 40);
            }
        }

    }

    /**
     * Maps a roll of 1..100 to a type: 1..10 gives 2, 21..24 gives 3, 41..50 gives 0, 60..80 gives
     * 1, and any other roll, including -1 from a failed randomInt, gives 2. Of the 100 rolls, 65
     * give 2, 21 give 1, 10 give 0 and 4 give 3.
     */
    private static int randomPickupType()
    {

        int ran = randomInt(1, 100);
        return ran >= 1 && ran <= 10 ? 2 : (ran >= 21 && ran <= 24 ? 3 : (ran >= 41 && ran <= 50 ? 0 : (ran >= 60 && ran <= 80 ? 1 : 2)));
    }

    /**
     * For max above min, takes nextInt modulo the range size. The remainder keeps the sign of
     * nextInt, so Math.abs folds it into 0..range-1 before min is added. For 1..100, a remainder
     * of -37 gives 37 + 1 = 38. Equal bounds return min, while reversed bounds or any exception
     * return -1.
     */
    private static int randomInt(int min, int max)
    {

        try
        {
            if (max == min)
            {
                return min;
            }
            else if (max < min)
            {
                return -1;
            }
            else
            {
                return Math.abs(random.nextInt() % (max - min + 1)) + min;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Rebuilds the inherited bodyBox from frame box number box, shifted by the position. Slots 0
     * and 2 take x offsets and slots 1 and 3 take y offsets, so with posX 100 and a box starting
     * at x -8, bodyBox[0] becomes 92.
     */
    public void updateBounds(int box)
    {

        int[] temp = sprites[this.type].getFrameBox(box);
        this.bodyBox[0] = this.posX + temp[0];
        this.bodyBox[2] = this.posX + temp[2];
        this.bodyBox[1] = this.posY + temp[1];
        this.bodyBox[3] = this.posY + temp[3];
    }
}
