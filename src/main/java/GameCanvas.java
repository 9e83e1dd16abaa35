/*
 * Runs a 240x320 stage-based game with enemy waves and a boss as one canvas state machine. run()
 * drives a frame loop of about 100 ms: it latches key events with updateKeys, then calls repaint.
 * paint then dispatches on GAME_STATE to one screen method per state, and each of those both reads
 * input and draws. Screens move between states through setState, which also clears the enterAction
 * and isLoad flags; loading screens use isLoad to show one loading frame before their heavy work.
 * Play is split further by phase, and gold, the saved counter and unlocked heroes persist through
 * saveRs and loadSave.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The same object is the drawing surface, the key listener and the body of the frame thread. The
 * constructor stores it in THIS so that static callbacks such as qcSMS and openGameMenu can reach
 * instance state.
 */
public class GameCanvas extends Canvas implements Runnable {

	/** ********************************** **/
	/** *********全局变量或静态变量********* **/
	/** ********************************** **/
	public static Graphics screen;
	// 随机数
	public static Random random;
	/**
	 * Chosen on the sound question and toggled in the sound settings. Music plays only while this
	 * and isVisible are both true, as combined in updateMusic.
	 */
	private static boolean isSoundOpen;
	/**
	 * Set to false by pauseGame and by the end of run, and to true by resumeGame. It gates music
	 * together with isSoundOpen.
	 */
	private static boolean isVisible;
	/**
	 * Decides the start state (2, the sound question, or 3, the cover loader), the cover entries
	 * and the in-game menu items.
	 */
	private static final boolean isFullVer = true;
	public static Player2 player;
	public static Boss boss;
	private static TileMap mapLayer;
	/**
	 * Screen selector read by paint. The values used here are 0/1 splash, 2 sound question, 3/4
	 * cover, 5 about, 8 stage loading, 9 play, 10 in-game menu, 12 help, 13 sound, 14 stage
	 * finished, 15 all clear, 17 hero select, 19 hero loading, 26 option menu, 27 message screen
	 * and 28 shop.
	 */
	private static int GAME_STATE;
	/**
	 * Sub-state of play read by update and drawGame. loadStage resets it to 0, spawnNextWave sets
	 * it to 4, and resetStage sets it to 3.
	 */
	private static int phase;

	/** ********************************** **/

	private int scrollX;
	/**
	 * Vertical map offset. It drops by 2 each advancing frame outside the boss fight, and the map
	 * is rendered at -scrollY, so the view keeps moving during waves.
	 */
	private int scrollY;
	/**
	 * Set by a screen when it decides to leave, and acted on later in the same frame, after
	 * drawing. setState clears it.
	 */
	private boolean enterAction;
	/**
	 * Two-frame loading pattern: the first call draws "loading" and only sets this flag, and the
	 * next frame does the actual loading. setState clears it again.
	 */
	private boolean isLoad;
	private int waveIndex;// 当前关卡出场表的位置

	/**
	 * Checked by run on every frame. Setting it to false from the cover's exit entry ends the
	 * loop, stops music and exits the midlet.
	 */
	public static boolean isRun = true;// 用于启动帧循环的线程
	public static GameCanvas THIS;// 用于得到当前的GameCanvas对象
	private static SendMessageScreen sms;
	/**
	 * Persisted gold. addGold and shop purchases change it, and addGold calls saveRs at once.
	 */
	private static int money;// 金币

	private static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);// 选择系统自带字体
	/**
	 * Width of one wide character. wrapString uses it to decide how many characters fit on a line.
	 */
	public static final int fontWidth = font.charWidth('国');// 获得字体的宽度
	public static final int fontHeight = font.getHeight();// 获得字体的高度

	private SelectionMenu menu;// 菜单选项
	private int cursor;// 菜单光标
	public static boolean isPause = false;
	// 购买功能描述
	private final static String[] prompt = { "购买双倍经验", "购买游戏币", "购买最强装备" };
	/**
	 * Index into goods. It wraps in both directions and is reset to 0 when the shop is left.
	 */
	private int shopCursor;
	// 购买选项
	private final static String[] goods = { "购买炸弹  3000G", "火力全满 10000G",
			"本关无敌 20000G", "购买生命 10000G" };
	/**
	 * Freed by splash once the splash screen hands off, so it does not stay in memory during the
	 * game.
	 */
	private static Image splashImage;
	/**
	 * splash starts in phase 1, set by initSplash. Phase 1 and phase 2 leave after 20 frames or on
	 * any key, and phase 0 reloads the image and moves to phase 1.
	 */
	private static int splashPhase;
	/**
	 * Counts splash frames. It is set to -1 on a phase change so that the increment at the top of
	 * splash makes it 0.
	 */
	private static int splashTimer;
	private SpriteSheet coverSprite;// 封面的图片精灵
	private int coverCursor;
	private Image coverImage;
	/**
	 * Trial cover frames, without entry 1.
	 */
	private static final int[] coverString = { 0, 2, 3 };
	private static final int[] coverString1 = { 0, 1, 2, 3 };
	/**
	 * Each value is both the cover sprite frame drawn for the current entry and the action cover()
	 * takes on confirm. With coverString1, entries 0..3 map to start, settings, help and exit.
	 */
	private static final int[] buy = isFullVer ? coverString1 : coverString;// 整个/试玩
	private static Image lockImage;

	/**
	 * Unlock flag per hero, indexed by Player2.heroType. Only hero 0 starts unlocked. tpSMS sets
	 * an entry, and the array is saved and loaded with the money and saved fields.
	 */
	private static boolean[] have = { true, false, false };

	/** 封面 **/
	private static Image backdrop;// 屏幕的背景image

	/** 角色选择 **/
	private static Image propertyImage;// 属性面板图片
	private static Image chooseImage;// 选择按钮
	private static Image propertyCell;// 属性方格
	private static Image[] arrows;// 左右切换箭头
	private static Image[] heroNames;// 角色名字
	private static Image[] heroPortraits;// 角色图片
	private static Image roundImage;
	private static SpriteSheet roundSprite;
	private int roundFrame;
	/**
	 * Moves up 3 px per hero-select frame and wraps from below -100 back to 183.
	 */
	public int noticeY = 190;
	private static Image topImage;// 选择角色界面顶部图片

	/** 游戏 **/
	public static int load;// 加载进度
	private int stageIndex;// 当前关卡
	private static int timer;

	private static Image scoreImage;// 分数
	private static Image lifeImage;// 生命
	private static Image hpImage;// HP
	private static Image bombBarImage;// 炸弹栏
	private static Image startImage;// 开始字样的图片
	private static Image lostImage;// 失败字样的图片
	private static Image missionImage;// 任务字样的图片
	private static Image warningImage;// ***BOSS来临***警告
	private static Image finishImage;// 完成界面的图片
	private static Image allClearImage;// 通关的图片
	private static Image gameMenuImage;// 游戏菜单图标
	private static Image hpCellImage;// 血量格子的图片
	private static Image[] chargeCellImages;// 蓄力格子的图片
	private static Image[] bombImages;// 炸弹的图片 0为炸弹图标，1为感叹号
	private static Image nextImage;// 下一关
	private static Image backMenuImage;// 返回菜单
	/**
	 * Decremented by playGame on every play frame. drawHUD shows the start banner while it is
	 * positive.
	 */
	private int startBannerTimer = 20;
	/**
	 * Counts down in phase 3. On reaching 0, play returns to the cover loader and the timer is
	 * restored to 20.
	 */
	private int failBannerTimer = 20;
	private static Image digitsImage;// 数字的图片

	/** **游戏菜单界面** ** **/
	private int menuPage;// 游戏菜单页面索引
	/**
	 * Index into lissen and menuItems. It wraps at both ends.
	 */
	private int menuCursor;
	private static final String[] MENU_ITEMS = { "继续游戏", "帮助关于", "声音设置",
			"回主菜单", "购买金币", "特色商店" };

	/**
	 * Values are indices into MENU_ITEMS. The trial list leaves out index 2, so its order differs
	 * from the full list.
	 */
	private static final int[] j_l = { 0, 4, 5, 1, 3 };
	private static final int[] quan = { 0, 4, 5, 1, 2, 3 };
	private static final int[] lissen = isFullVer ? quan : j_l;
	/**
	 * Labels handed to the SelectionMenu in the constructor, one per lissen entry.
	 */
	private static final String[] menuItems = new String[lissen.length];

	static {
		// Menu labels are picked by index from MENU_ITEMS, and gameMenu dispatches on the same
		// lissen value. The value, not the on-screen position, decides the action.
		for (int i = 0; i < lissen.length; i++) {
			menuItems[i] = MENU_ITEMS[lissen[i]];
		}
	}

	public static final boolean isTest = true;
	public static final String[] controls = { "左软键:", "菜单/确定", "右软键:返回",
			"上或2:向上移动", "下或8:向下移动", "左或4:向左移动", "右或6:向右移动", "#键:变形",
			"5键或OK键：", "攻击/确定" };
	public static final String[] controlsAll = { "左软键:", "菜单/确定", "右软键:返回",
			"上或2:向上移动", "下或8:向下移动", "左或4:向左移动", "右或6:向右移动", "#键:变形",
			"5键或OK键:", "攻击/确定", "飞机状态下长按5键：", "蓄力攻击", "机器状态下长按5键：",
			"蓄力必杀(数量有限)" };
	/**
	 * isTest is a compile-time constant, so the help page always shows the longer controlsAll
	 * text.
	 */
	public static final String[] controlLines = isTest ? controlsAll : controls;
	private int helpPage;
	private int helpScroll;

	private static final String[] ABOUT = { "发行：", "示例游戏公司", "客服电话：",
			"(00-00)000-00000000" };

	public static int scores = 0;// 当前各积分总和用来显示用的
	private int spawnTimer = 0;
	private boolean isHidden;
	/**
	 * One array per group in fly.bin. Each holds the global binData indices of that group's
	 * entries, stored as bytes.
	 */
	private static byte[][] binGroups;
	/**
	 * Flat list of every entry read from fly.bin in file order. It has room for 200 entries.
	 */
	public static byte[][] binData;
	/**
	 * Key bit masks built from getKeyFlag values. The pending masks collect events from the UI
	 * thread, and updateKeys copies them into pressed/released/held once per frame.
	 */
	private static int heldKeys;
	private static int pressedKeys;
	private static int releasedKeys;
	private static int pendingPressed;
	private static int pendingReleased;
	/**
	 * Read from and written to the save record. On start, cover() sends the player to message item
	 * 0 while it is below 3.
	 */
	public static byte saved;

	/**
	 * Resets the clip first, because earlier drawing may have left a smaller clip that would hide
	 * the labels. The labels sit in the bottom corners of the 240x320 screen.
	 */
	public static void drawSoftKeys(String leftLabel, String rightLabel) {
		resetClip();
		screen.setColor(0xffffff);
		screen.drawString(leftLabel, 1, 319, Graphics.LEFT | Graphics.BOTTOM);
		screen.drawString(rightLabel, 239, 319, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * 1<<13 and 1<<14 are the DirectGraphics horizontal and vertical flip flags that
	 * drawFlippedRegion expects in flip.
	 */
	public static int flipFlags(boolean horizontal, boolean vertical) {
		if (!horizontal && !vertical) {
			return 0;// 无
		}
		if (horizontal && !vertical) {
			return 1 << 13;// 水平翻转
		}
		if (!horizontal && vertical) {
			return 1 << 14;// 垂直翻转
		}
		if (horizontal && vertical) {
			return 1 << 14 | 1 << 13;// 所有翻转
		}
		return 0;
	}

	/**
	 * @param image
	 *            目标图片
	 * @param srcX
	 *            截取区域x
	 * @param srcY
	 *            截取区域y
	 * @param srcW
	 *            截取区域w
	 * @param srcH
	 *            截取区域h
	 * @param flip
	 *            翻转
	 * @param x
	 *            X坐标点
	 * @param y
	 *            Y坐标点
	 * @param anchor
	 *            定位
	 */
	public static void drawFlippedRegion(Image image, int srcX, int srcY, int srcW,
			int srcH, int flip, int x, int y, int anchor) {

		// pos is where the whole image must be drawn so that the chosen region lands at x,y. The
		// clip then hides everything outside that region.
		int[] pos = { x, y };

		// Flip bit 1<<13 mirrors the image horizontally, so the wanted region starts at width -
		// srcX - srcW. For example, width 100 with a region at x 10, w 20 is found at 70 after
		// flipping.
		if ((flip & (1 << 13)) != 0) { // 图片水平翻转
			pos[0] = pos[0] - (image.getWidth() - srcX - srcW);
		} else {
			pos[0] = pos[0] - (srcX);
		}
		// Vertical flip mirrors the region the same way: an image 80 high with a region at y 10, h
		// 20 has that region at 50 once flipped.
		if ((flip & (1 << 14)) != 0) {
			pos[1] -= (image.getHeight() - srcY - srcH);
		} else {
			pos[1] -= (srcY);
		}

		// The clip moves with the region, which is then drawn from its top left.
		if ((anchor & Graphics.HCENTER) != 0) {
			pos[0] -= (srcW / 2);
			x -= (srcW / 2);
		} else if ((anchor & Graphics.RIGHT) != 0) {

			pos[0] -= (srcW);
			x -= (srcW);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			pos[1] -= (srcH / 2);
			y -= (srcH / 2);
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			pos[1] -= (srcH);
			y -= (srcH);
		}
		// The clip is set after the anchor adjustment, so it covers the exact on-screen rectangle
		// of the region.
		screen.setClip(x, y, srcW, srcH);

		DirectUtils.getDirectGraphics(screen).drawImage(image, pos[0], pos[1],
				Graphics.TOP | Graphics.LEFT, flip);
		resetClip();
	}

	/**
	 * Loads the save before any screen runs, so that money, saved and the hero unlocks are ready.
	 * backdrop is loaded here because almost every screen tiles it.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		THIS = this;// 得到当前GameCanvas的实例
		MusicPlayer.load();
		random = new Random();
		sms = new SendMessageScreen();
		menu = new SelectionMenu();

		// The in-game menu labels are set once. gameMenu only changes colours, origin and cursor
		// later.
		menu.setLines(menuItems, 0, true);
		loadSave();

		backdrop = loadImage("/backdrop.png");
		if (isFullVer) {
			setState(2);
		} else {
			setState(3);
		}
	}

	private void initPools() {
		GameUnit.initPool();
		SpritePool.init();
	}

	/**
	 * Every screen change through here restarts the two-frame load pattern and clears a pending
	 * leave request. A few places assign GAME_STATE directly and skip this reset.
	 */
	public void setState(int newState) {// 改变游戏状态
		GAME_STATE = newState;
		enterAction = false;
		isLoad = false; // 读取资源文件的标志设为false
	}

	/**
	 * Called whenever sound choice or visibility changes.
	 */
	private final void updateMusic() {
		MusicPlayer.setPlaying(isSoundOpen && isVisible);
	}

	/**
	 * The Graphics is kept in the static screen so that the static helpers draw into the current
	 * frame. State values with no case draw nothing.
	 */
	public void paint(Graphics target) {
		screen = target;
		screen.setFont(font);

		switch (GAME_STATE) {
		case 0:
			initSplash();
			break;
		case 1:
			splash();
			break;
		case 2:
			askSound();
			break;
		case 3:
			loadCover();
			break;
		case 4:
			cover();
			break;
		case 5:
			about();
			break;
		case 8:
			loadStage();
			break;
		case 9:
			load = 0;
			playGame();
			break;
		case 10:
			gameMenu();
			break;
		case 12:
			help();
			break;
		case 13:
			soundSetting();
			break;
		case 14:
			finish();
			break;
		case 15:
			allClear();
			break;
		case 17:
			// While the selected hero is locked, state 17 shows the purchase prompt instead of the
			// selection screen. Cycling to an unlocked hero switches back on the next frame.
			if (!have[Player2.heroType]) {
				charge_prompt();
				break;
			}
			heroSelect();
			break;
		case 19:
			loadPropertyScreen();
			break;
		case 26:
			option_menu();
			break;
		case 27:
			sendMessages();
			break;
		case 28:
			shop();
			break;
		default:
			break;
		}
		// Each frame ends with a full-screen clip, so a clip left by a screen method does not
		// carry into the next paint.
		screen.setClip(0, 0, 240, 320);
	}

	/**
	 * Cursor movement here clamps at both ends instead of wrapping. Confirm passes item cursor+1
	 * (1..3) to the message screen, and the back key (flag 64) returns to play.
	 */
	private final void option_menu() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		drawSoftKeys("确定", "返回");
		for (int i = 0; i < prompt.length; i++) {
			screen.setColor(0xBBBBBB);
			if (i == cursor) {
				screen.setColor(0xFFFFFF);
			}
			screen.drawString(prompt[i], 120, 20 + i * fontHeight,
					Graphics.HCENTER | Graphics.TOP);
		}
		// 513 combines flag 1 (key code 1) with 512, which is 128<<2, the 2 key. 32770 combines
		// flag 2 with 32768, the 8 key.
		if (isPressed(513)) {
			cursor--;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (isPressed(32770)) {
			cursor++;
			if (cursor >= prompt.length) {
				cursor = prompt.length - 1;
			}
		}
		// 4144 is 16 + 32 + 4096: key codes 5 and 6 plus the 5 key, as produced by getKeyFlag.
		if (isPressed(4144)) {
			sms.setItem(cursor + 1);
			setState(27);
		}
		if (isPressed(64)) {
			setState(9);
		}

	}

	private final void sendMessages() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		sms.paint(screen);
	}

	/**
	 * Input is handled before drawing, so the gold figure and notice shown on a purchase frame
	 * already reflect the deducted gold.
	 */
	private final void shop() {
		String notice = "";
		if (isPressed(513)) {
			shopCursor--;
			shopCursor = shopCursor < 0 ? goods.length - 1 : shopCursor;
		} else if (isPressed(32770)) {
			shopCursor++;
			shopCursor = shopCursor > goods.length - 1 ? 0 : shopCursor;
		}
		if (isPressed(64)) {
			setState(10);
			shopCursor = 0;
		}

		// Each purchase checks the price against money first and then deducts it. With 12000 G,
		// buying full fire power leaves 2000 G, and a later bomb purchase is refused because it
		// costs 3000 G.
		if (isPressed(4144)) {
			switch (shopCursor) {
			case 0:// 购买炸弹
				if (money >= 3000) {
					player.addBomb();
					money -= 3000;
				}
				break;
			case 1:// 火力满
				if (money >= 10000) {
					player.maxWeapon();
					money -= 10000;
				}
				break;
			case 2:// 无敌
				// Invincibility is charged only when it is not already active, so buying it twice
				// does not take gold twice.
				if (money >= 20000 && !player.isInvincible()) {
					player.makeInvincible();
					money -= 20000;
				}
				break;
			case 3:// 购买生命
				if (money >= 10000) {
					player.addLife();
					money -= 10000;
				}
				break;
			default:
				break;
			}
		}

		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}

		for (int i = 0; i < goods.length; i++) {
			if (i == shopCursor) {
				screen.setColor(0xFFFFFF);
			} else {
				screen.setColor(0xBBBBBB);
			}
			screen.drawString(goods[i], 120, 10 + fontHeight * (i + 1),
					Graphics.HCENTER | Graphics.TOP);
		}

		// The notice stays empty when the highlighted item is affordable. For item 2 the "already
		// on" notice takes priority over the gold check.
		switch (shopCursor) {
		case 0:
			if (money < 3000) {
				notice = "金币不足";
			}
			break;
		case 1:
			if (money < 10000) {
				notice = "金币不足";
			}
			break;
		case 2:
			if (player.isInvincible()) {
				notice = "已经开启";
				break;
			}
			if (money < 20000) {
				notice = "金币不足";
			}
			break;
		case 3:
			if (money < 10000) {
				notice = "金币不足";
			}
			break;
		default:
			break;
		}

		screen.setColor(0xFFFFFF);
		screen.drawString("金币：" + money + "G", 5, 5, Graphics.LEFT | Graphics.TOP);
		screen.drawString(notice, 120, 320 - fontHeight,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawSoftKeys("购买", "返回");
	}

	private void initSplash() {
		drawLoading();
		// The first call only draws the loading frame. The image loads on the second call.
		if (!isLoad) {
			isLoad = true;
			return;
		}
		splashImage = loadImage("/sp.png");
		splashPhase = 1;
		setState(1);
		clearHeld();
	}

	/** 启动画面 **/
	private void splash() {
		// Any key sets the timer to 20, so the threshold check below passes in the same frame and
		// skips the wait.
		splashTimer++;
		switch (splashPhase) {
		case 0:
			if (anyKeyPressed()) {
				splashTimer = 20;
			}
			if (splashTimer >= 20) {
				splashTimer = -1;
				splashPhase = 1;
				splashImage = loadImage("/sp.png");
			}
			break;
		case 1:
			if (anyKeyPressed()) {
				splashTimer = 20;
			}
			if (splashTimer >= 20) {
				splashTimer = -1;
				splashPhase = 0;
				enterAction = true;
			}
			break;
		case 2:
			if (anyKeyPressed()) {
				splashTimer = 20;
			}
			if (splashTimer >= 20) {
				splashTimer = -1;
				splashPhase = 0;
				enterAction = true;
			}
			break;
		default:
			break;
		}
		fillScreen(0xFFFFFF);
		screen.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		// Full version goes next to the sound question (2), and the trial version goes straight to
		// the cover loader (3).
		if (enterAction) {
			splashImage = null;
			if (isFullVer) {
				setState(2);
			} else {
				setState(3);
			}
		}
	}

	/** 询问是否开启声音 **/
	private void askSound() {
		// Key code 6 (flag 32) answers yes and key code 7 (flag 64) answers no. Both continue to
		// the cover loader.
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.setColor(0xFFFFFF);
		screen.drawString("是否开启声音？", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
		drawSoftKeys("是", "否");
		if (isPressed(32)) {
			isSoundOpen = true;
			setState(3);
		} else if (isPressed(64)) {
			isSoundOpen = false;
			setState(3);
		}
		clearHeld();
	}

	/**
	 * Creates a fresh player, reads fly.bin and sets up the pools each time state 3 runs,
	 * including on every return from play. Music starts here because the sound choice is now
	 * known.
	 */
	private void loadCover() {
		drawLoading();
		if (!isLoad) {
			isLoad = true;
			return;
		}
		player = new Player2();
		loadFlyData();
		initPools();
		coverSprite = new SpriteSheet("/cover.xy");
		coverImage = loadImage("/cover.png");
		coverCursor = 0;
		updateMusic();
		setState(4);
		clearHeld();
	}

	private void cover() {
		if (coverImage != null) {
			screen.drawImage(coverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		coverSprite.drawFrame(120, 160, false, false, buy[coverCursor]);

		// Both directions wrap around buy, so with four entries pressing down on the last one
		// returns to the first.
		if (isPressed(32770)) {
			coverCursor++;
			coverCursor = coverCursor > buy.length - 1 ? 0 : coverCursor;
		}
		if (isPressed(513)) {
			coverCursor--;
			coverCursor = coverCursor < 0 ? buy.length - 1 : coverCursor;
		}

		if (isPressed(4144)) {
			// The action comes from the buy value and not from the cursor position, so the trial
			// list (without 1) still maps each entry to its own action.
			switch (buy[coverCursor]) {
			case 0:// 开始游戏
				// Below 3 saved, starting goes to message item 0. Otherwise it goes to the hero
				// screen loader.
				if (saved < 3) {
					setState(27);
					sms.setItem(0);
				} else {
					setState(19);
				}
				// The sprite is dropped only on start. loadCover builds a new one when play
				// returns to state 3.
				coverSprite = null;
				break;
			case 1:// 设置
				setState(13);
				break;
			case 2:// 帮助
				setState(12);
				helpPage = 0;
				helpScroll = 0;
				break;
			case 3:// 退出
				isRun = false;// 退出线程
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same two-frame pattern as the other loaders. The lock image is loaded here with the hero
	 * images and freed with them.
	 */
	private void loadPropertyScreen() {
		drawLoading();
		if (!isLoad) {
			isLoad = true;
			return;
		}
		lockImage = loadImage("/lock.png");
		loadPropertyImages();
		setState(17);
		clearHeld();
	}

	/**
	 * Arrows 0 and 2 are the idle left/right images, and 1 and 3 are their pressed forms. Each
	 * hero uses portraits heroType*2 and heroType*2+1.
	 */
	private void loadPropertyImages() {
		propertyImage = loadImage("/property.png");
		chooseImage = loadImage("/choose.png");
		propertyCell = loadImage("/pro_grid.png");
		roundImage = loadImage("/round.png");
		roundSprite = new SpriteSheet("/round.xy");
		topImage = loadImage("/top.png");
		arrows = new Image[4];
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = loadImage("/no_" + i + ".png");
		}
		heroNames = new Image[3];
		for (int i = 0; i < heroNames.length; i++) {
			heroNames[i] = loadImage("/name_" + i + ".png");
		}
		heroPortraits = new Image[6];
		for (int i = 0; i < heroPortraits.length; i++) {
			heroPortraits[i] = loadImage("/player_" + i + ".png");
		}
	}

	/**
	 * Left (flag 4 plus the 4 key, 2052) and right (flag 8 plus the 6 key, 8200) cycle heroType
	 * through 0..2 with wrap. Confirm opens message item 3 for the shown hero.
	 */
	private void charge_prompt() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		resetClip();
		screen.drawImage(arrows[0], 0, 43, 0);
		screen.drawImage(arrows[2], 240, 43, Graphics.TOP | Graphics.RIGHT);
		screen.drawImage(lockImage, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
		screen.setColor(0xFFFFFF);
		screen.drawString("发送短信", 120, 160, Graphics.HCENTER | Graphics.TOP);
		screen.drawString("购买主角" + (Player2.heroType + 1) + "号", 120, 160 + fontHeight,
				Graphics.HCENTER | Graphics.TOP);
		if (isPressed(2052)) {
			Player2.heroType--;
			Player2.heroType = Player2.heroType < 0 ? 2 : Player2.heroType;
		} else if (isPressed(8200)) {
			Player2.heroType++;
			Player2.heroType = Player2.heroType > 2 ? 0 : Player2.heroType;
		} else if (isPressed(4144)) {
			setState(27);
			sms.setItem(3);
		}
		drawSoftKeys("购买", "");
	}

	/**
	 * Unlocks the hero currently selected in Player2.heroType and saves at once, so the unlock
	 * survives a restart.
	 */
	public static void tpSMS() {
		have[Player2.heroType] = true;
		saveRs();
	}

	/**
	 * Returns to hero selection, where paint chooses between the prompt and the selection screen
	 * from the unlock flags.
	 */
	public static void qcSMS() {
		THIS.setState(17);
	}

	/**
	 * Draws the backdrop, mirrored top banner, property panel, arrows, the hero's name, portraits
	 * and stat cells, then the animated rings. Confirm starts a new game and, after drawing, frees
	 * the images and moves to the stage loader.
	 */
	private void heroSelect() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}

		noticeY -= 3;
		if (noticeY < -100) {
			noticeY = 183;
		}
		screen.drawImage(topImage, 0, 0, 0);
		screen.drawRegion(topImage, 0, 0, topImage.getWidth(), topImage.getHeight(),
				Sprite.TRANS_MIRROR, 240 - topImage.getWidth(), 0, 0);
		screen.drawImage(propertyImage, 27, 56, 0);
		screen.drawImage(chooseImage, 120, 320 - chooseImage.getHeight(), Graphics.HCENTER | Graphics.TOP);

		screen.setClip(57, 280, 127, 25);

		screen.setColor(0xFFFFFF);

		screen.setClip(0, 0, 240, 320);
		screen.drawImage(arrows[0], 2 + 13, 204 - 103, 0);
		screen.drawImage(arrows[2], 238 - 13, 204 - 103, Graphics.TOP | Graphics.RIGHT);
		// A pressed arrow is drawn over the idle one only on the frame the key is pressed.
		if (isPressed(2052)) {
			screen.drawImage(arrows[1], 2 + 13, 204 - 103, 0);
			Player2.heroType--;
			Player2.heroType = Player2.heroType < 0 ? 2 : Player2.heroType;
		} else if (isPressed(8200)) {
			screen.drawImage(arrows[3], 238 - 13, 204 - 103, Graphics.TOP | Graphics.RIGHT);
			Player2.heroType++;
			Player2.heroType = Player2.heroType > 2 ? 0 : Player2.heroType;
		} else if (isPressed(4144)) {
			enterAction = true;

			startNewGame();
		} else if (isPressed(64)) {
			coverCursor = 0;
			setState(3);
		}

		// The stat rows use 9/9/10, 9/10/8 and 11/8/9 cells for heroes 0, 1 and 2, each row
		// starting at x 108.
		switch (Player2.heroType) {
		case 0:
			screen.drawImage(heroNames[0], 50, 60, 0);
			screen.drawImage(heroPortraits[0], 60, 217, Graphics.HCENTER | Graphics.VCENTER);
			screen.drawImage(heroPortraits[1], 180 + 2, 217, Graphics.HCENTER | Graphics.VCENTER);

			for (int i = 0; i < 9; i++) {// 攻击属性
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 128 - 40,
						0);
			}
			for (int i = 0; i < 9; i++) {// 血槽属性
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 40,
						0);
			}
			for (int i = 0; i < 10; i++) {// 速度属性
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 20,
						0);
			}
			break;
		case 1:
			screen.drawImage(heroNames[1], 50, 60, 0);
			screen.drawImage(heroPortraits[2], 60, 217, Graphics.HCENTER | Graphics.VCENTER);
			screen.drawImage(heroPortraits[3], 180 + 2, 217, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < 9; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 128 - 40,
						0);
			}
			for (int i = 0; i < 10; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 40,
						0);
			}
			for (int i = 0; i < 8; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 20,
						0);
			}
			break;
		case 2:
			screen.drawImage(heroNames[2], 50, 60, 0);
			screen.drawImage(heroPortraits[4], 60, 217, Graphics.HCENTER | Graphics.VCENTER);
			screen.drawImage(heroPortraits[5], 180 + 2, 217, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < 11; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 128 - 40,
						0);
			}
			for (int i = 0; i < 8; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 40,
						0);
			}
			for (int i = 0; i < 9; i++) {
				screen.drawImage(propertyCell, 18 + 90 + (propertyCell.getWidth() * i), 148 - 20,
						0);
			}
			break;
		default:
			break;
		}

		// cellValue(0 or 1, roundFrame) picks the frame for each ring. roundFrame cycles 0,1,2,3.
		roundSprite.drawFrameTo(roundImage, 60, 217, false, false,
				roundSprite.cellValue(0, roundFrame));
		roundSprite.drawFrameTo(roundImage, 180, 217, false, false,
				roundSprite.cellValue(1, roundFrame));
		roundFrame++;
		if (roundFrame == 4) {
			roundFrame = 0;
		}
		// Images are freed only after this frame has finished drawing with them.
		if (enterAction) {
			releasePropertyImages();
			setState(8);
		}
		clearHeld();
	}

	/**
	 * Drops the references so the images can be collected. loadPropertyImages recreates them next
	 * time.
	 */
	private void releasePropertyImages() {
		propertyImage = null;
		chooseImage = null;
		propertyCell = null;
		roundImage = null;
		topImage = null;
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = null;
		}
		for (int i = 0; i < heroNames.length; i++) {
			heroNames[i] = null;
		}
		for (int i = 0; i < heroPortraits.length; i++) {
			heroPortraits[i] = null;
		}
		lockImage = null;
	}

	/**
	 * The filled width is i*144/tot: with load 7 of 21 it is 7*144/21 = 48 px. The bar's clip
	 * stays in effect until paint resets it at the end of the frame.
	 */
	private void drawProgressBar(int i, int tot) {
		screen.setClip(40, 190 + font.getHeight() * 2, 145, 7);
		screen.clipRect(40, 190 + font.getHeight() * 2, 145, 7);

		screen.setColor(0xFFFF);
		screen.drawRect(40, 190 + font.getHeight() * 2, 144, 6);
		if (i > 0) {
			screen.setColor(0xFF0000);
			screen.fillRect(41, 191 + font.getHeight() * 2, i * 144 / tot, 5);
		}
	}

	/**
	 * The loader spreads stage setup across frames. load rises by one each frame, work happens on
	 * the listed steps, and the bar is redrawn in between. Step 21 enters play, and state 9 sets
	 * load back to 0 so the next stage starts at step 1.
	 */
	private void loadStage() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}

		switch (++load) {
		case 1:
			digitsImage = loadImage("/num.png");
			break;
		case 3:
			mapLayer = new TileMap(stageIndex);
			break;
		case 5:
			// The map must exist (step 3) before its scroll range is read here.
			scrollX = mapLayer.scrollRange()[0];
			scrollY = mapLayer.scrollRange()[1];
			SpritePool.clearAll();
			break;
		case 7:
			player.loadAssets();
			break;
		case 9:
			loadGameImages();
			break;
		case 11:
			GameUnit.loadSprites();
			break;
		case 13:
			player.reset();
			break;
		case 15:
			boss = new Boss(stageIndex);
			break;
		// Wave state is reset on every stage load, so spawnNextWave starts from the first entry of
		// the new stage's table.
		case 18:
			GameUnit.deactivateAll();
			spawnTimer = 0;
			waveIndex = 0;
			phase = 0;
			break;
		case 21:
			setState(9);
			break;
		default:
			break;
		}

		screen.setColor(0xFFFFFF);
		screen.drawString("加载中...", 120, 160,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawProgressBar(load, 21);

	}

	/**
	 * Only the hero screen calls this. finish() advances stageIndex from here.
	 */
	private void startNewGame() {
		stageIndex = 0;
		player.restart();
	}

	private void loadGameImages() {
		nextImage = loadImage("/next.png");
		backMenuImage = loadImage("/back_menu.png");
		finishImage = loadImage("/finish.png");
		allClearImage = loadImage("/through.png");
		scoreImage = loadImage("/score.png");
		lifeImage = loadImage("/life.png");
		hpImage = loadImage("/hp.png");
		bombBarImage = loadImage("/bomb_draw.png");
		startImage = loadImage("/start.png");
		lostImage = loadImage("/lost.png");
		missionImage = loadImage("/mission.png");
		warningImage = loadImage("/warning.png");
		gameMenuImage = loadImage("/game_menu.png");
		hpCellImage = loadImage("/hp_grid.png");
		bombImages = new Image[2];
		for (int i = 0; i < bombImages.length; i++) {
			bombImages[i] = loadImage("/bomb_" + i + ".png");
		}
		chargeCellImages = new Image[3];
		for (int i = 0; i < chargeCellImages.length; i++) {
			chargeCellImages[i] = loadImage("/bomb_grid_" + i + ".png");
		}
	}

	/**
	 * The banner timer counts down before update, so drawHUD sees the value for this frame.
	 */
	private void playGame() {
		startBannerTimer--;
		update(true);
		drawHUD();
	}

	/**
	 * Returns to play with a soft player reset. It writes GAME_STATE directly, so the loader flags
	 * keep their values.
	 */
	public static void retryStage() {
		GAME_STATE = 9;
		player.softReset();
	}

	/**
	 * Puts play into the failure banner phase with the shared timer restarted.
	 */
	public static void resetStage() {
		GAME_STATE = 9;
		phase = 3;
		timer = 0;
	}

	/**
	 * advance false draws the current scene without moving anything, which gameMenu uses as a
	 * frozen background. advance true also reads keys, updates the player and runs the phase
	 * logic.
	 */
	private void update(boolean advance) {
		// Running out of lives while dead opens message screen 1. Phase 3 is excluded so
		// that the failure screen can run its countdown.
		if (!player.isAlive() && player.lives <= 0 && phase != 3) {
			setState(27);
			sms.setItem(1);
		}
		if (advance) {
			if (isPressed(32)) {
				// 进入游戏菜单
				menuPage = 0;
				menuCursor = 0;
				setState(10);
			}

			player.update();

			// Phases: 0 is enemy waves, 4 is a 30-frame boss warning, 1 is the boss fight, 2 is a
			// 20-frame wait after the boss dies, and 3 is the failure banner counting down
			// failBannerTimer.
			switch (phase) {
			case 0:
				// A wave step is taken every 20 advancing frames, about 2 seconds at the 100 ms
				// frame time.
				spawnTimer++;
				if (spawnTimer == 20) {
					spawnTimer = 0;
					spawnNextWave();
				}
				GameUnit.updateAll();
				break;
			case 1:
				boss.update();
				if (boss.isDead()) {
					phase = 2;
					timer = 0;
				}
				break;
			case 2:
				// timer was reset when the boss died, so the stage ends 20 frames later.
				if (timer == 20) {
					boss = null;
					GameUnit.unloadSprites();
					if (stageIndex == 4) { // 最后一关
						// GAME_STATE is set directly, not through setState, so enterAction and
						// isLoad are left as they are. stageIndex 4 is the final stage.
						GAME_STATE = 15;
						break;
					}
					GAME_STATE = 14;
				}
				break;
			case 3:
				failBannerTimer--;
				if (failBannerTimer <= 0) {
					setState(3);
					failBannerTimer = 20;
				}
				break;
			case 4:
				if (timer == 30) {
					phase = 1;
					timer = 0;
				}
				break;
			default:
				break;
			}

			// Bullets and shots move only when advancing, after the phase logic has run.
			SpritePool.moveAll();
			if (phase == 1) {
				scrollY -= 0;
			} else {
				scrollY -= 2;
			}
			// timer is shared by phases 2 and 4. Each transition sets it to 0, and this increment
			// follows the phase checks.
			timer++;
		}

		// Draw order is map, then enemies or boss, then player, bullets and shots, with the boss
		// warning on top.
		drawGame();
		switch (phase) {
		case 0:
			GameUnit.animateAll(advance);
			break;
		case 1:
			if (boss != null) {
				boss.render(advance);
			}
			break;
		default:
			break;
		}
		if (player != null) {
			player.render(advance);
		}
		SpritePool.drawBullets(advance);
		SpritePool.drawShots(advance);
		if (phase == 4) {
			resetClip();
			screen.drawImage(warningImage, 120, 160,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Every phase from 0 to 4 draws the map at the same offset. Phase 3 adds the mission and lost
	 * banners over it.
	 */
	private void drawGame() {
		switch (phase) {
		case 0:
			if (mapLayer != null) {
				mapLayer.render(screen, scrollX, -scrollY);
			}
			break;

		case 1:
		case 2:
			if (mapLayer != null) {
				mapLayer.render(screen, scrollX, -scrollY);
			}
			break;

		case 3:
			if (mapLayer != null) {
				mapLayer.render(screen, scrollX, -scrollY);
			}

			screen.drawImage(missionImage, 48, 190, 0);
			screen.drawImage(lostImage, 192, 190, Graphics.TOP | Graphics.RIGHT);

			break;

		case 4:
			if (mapLayer != null) {
				mapLayer.render(screen, scrollX, -scrollY);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * nextImage, backMenuImage and digitsImage are kept, and loadStage and loadGameImages reload
	 * the rest.
	 */
	private void releaseGamePlay() {
		finishImage = null;
		allClearImage = null;
		scoreImage = null;
		lifeImage = null;
		hpImage = null;
		bombImages = null;
		bombBarImage = null;
		startImage = null;
		lostImage = null;
		missionImage = null;
		warningImage = null;
		gameMenuImage = null;
		hpCellImage = null;

		for (int i = 0; i < chargeCellImages.length; i++) {
			chargeCellImages[i] = null;
		}

		mapLayer = null;
	}

	private void drawHUD() {
		// startBannerTimer counts down once per playing frame, so the start banner shows for the
		// first 20 frames. It is only reset to 20 when returning to the main menu.
		if (startBannerTimer > 0) {
			screen.drawImage(missionImage, 65, 170, 0);
			screen.drawImage(startImage, 175, 170, Graphics.TOP | Graphics.RIGHT);
		}
		screen.drawImage(scoreImage, 0, 0, 0); // 分数
		drawNumber(screen, player.getScore(), 15, 4);

		screen.drawImage(lifeImage, 240, 0, Graphics.TOP | Graphics.RIGHT); // 生命
		drawNumber(screen, player.lives, 229, 6);
		screen.drawImage(hpImage, 0, scoreImage.getHeight(), 0); // 血量图标
		// The loop runs from -1 to health/4 - 1, so it draws health/4 + 1 cells stacked downward
		// starting at scoreImage height + 1. At health 116 that is 30 cells.
		for (int r = -1; r < player.health / 4; r++) {
			screen.drawImage(hpCellImage, 5, scoreImage.getHeight() + 1
					+ hpCellImage.getHeight() + hpCellImage.getHeight() * r, 0);
		}
		screen.drawImage(gameMenuImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);

		// In the listed player states the exclamation mark is drawn beside the bomb icon. The
		// other listed states show only the icon and count.
		switch (player.state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
		case 12:
			screen.drawImage(bombImages[0], 240, 320, Graphics.BOTTOM | Graphics.RIGHT); // 炸弹图标
			screen.drawImage(bombImages[1], 221, 314, Graphics.BOTTOM | Graphics.RIGHT); // 感叹号
			drawNumber(screen, player.getBombs(), 229, 305); // 炸弹数量
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 13:
		case 14:
			screen.drawImage(bombImages[0], 240, 320, Graphics.BOTTOM | Graphics.RIGHT); // 炸弹图标
			drawNumber(screen, player.getBombs(), 229, 305); // 炸弹数量
			break;
		default:
			break;
		}

		screen.drawImage(bombBarImage, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
		// One cell per 2 charge units, and the cell image changes every 3 cells up to image 2. At
		// chargeTime 14 there are 7 cells: cells 0-2 use image 0, cells 3-5 image 1 and cell 6
		// image 2.
		for (int i = 0; i < Player2.chargeTime / 2; i++) {
			int p = i / 3;
			if (p > 2) {
				p = 2;
			}
			screen.drawImage(chargeCellImages[p],
					101 + (i * chargeCellImages[0].getWidth()), 310, 0);
		}
	}

	// 用数字图片绘制最多6位的数
	private void drawNumber(Graphics gfx, int number, int x, int y) {
		// Only the last six decimal digits are shown. Leading zeros are skipped, but the last
		// digit is always drawn, so 0 shows as "0". For 3050 the digits are 0,0,3,0,5,0, first is
		// 2, and "3050" is drawn.
		int first = 0;
		int[] digits = { number / 100000 % 10, number / 10000 % 10, number / 1000 % 10,
				number / 100 % 10, number / 10 % 10, number % 10 };
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] != 0 || i == digits.length - 1) {
				first = i;
				break;
			}
		}
		for (int j = 0; j < digits.length - first; j++) {
			// digitsImage is a strip of digit glyphs 5 px apart. Each digit gets a 5x7 clip, and the
			// strip is shifted left by digit*5 to show its glyph. Digits are spaced 7 px apart.
			gfx.setClip(x + j * 7, y, 5, 7);
			gfx.drawImage(digitsImage, x + j * 7 - digits[j + first] * 5, y,
					Graphics.LEFT | Graphics.TOP);
		}
		resetClip();
	}

	public static void openGameMenu() {
		THIS.setState(10);
	}

	/**
	 * Saves right after adding, so gold gained outside the shop is kept even if the game exits.
	 */
	public static void addGold(int i) {
		money += i;
		saveRs();
	}

	/**
	 * The list page draws the paused game behind the menu through update(false).
	 */
	private void gameMenu() {
		// menuPage selects the in-game menu page: 0 is the list, 1 is help and 2 is sound.
		switch (menuPage) {
		case 0:
			if (isPressed(513)) {
				menuCursor--;
				menuCursor = menuCursor < 0 ? lissen.length - 1 : menuCursor;
			} else if (isPressed(32770)) {
				menuCursor++;
				menuCursor = menuCursor > lissen.length - 1 ? 0 : menuCursor;
			}

			update(false);

			menu.setColors(0xFFFFFF, 0xBBBBBB);
			menu.setOrigin(120, 160);

			menu.paint(screen, Graphics.HCENTER | Graphics.VCENTER, menuCursor);

			if (isPressed(4144)) {

				// Confirm acts on the lissen value: 0 resume, 1 help page, 2 sound page, 3 main
				// menu, 4 message item 2, 5 shop.
				switch (lissen[menuCursor]) {
				case 0:
					setState(9);
					break;
				case 1:
					menuPage = 1;
					break;
				case 2:
					menuPage = 2;
					break;
				// Going back to the main menu resets the start banner and frees the gameplay
				// images and sprites. State 3 then rebuilds the player and the cover.
				case 3:
					startBannerTimer = 20;
					releaseGamePlay();
					SpritePool.clearAll();
					menuCursor = 0;
					setState(3);
					break;
				case 4:
					setState(27);
					sms.setItem(2);
					break;
				case 5:
					setState(28);
					break;
				default:
					break;
				}
				// Leaving the switch here skips the back-key check on a confirm frame.
				break;
			}
			if (isPressed(64)) {
				setState(9);
			}
			break;
		case 1:
			if (isPressed(64)) {
				menuPage = 0;
			}
			drawHelp();
			break;
		case 2:
			if (isPressed(64)) {
				menuPage = 0;
			}
			drawSoundSetting();
			break;
		default:
			break;
		}
		clearHeld();
	}

	/**
	 * Reached from the cover. Back returns to state 4 directly, without reloading the cover.
	 */
	private void soundSetting() {
		if (isPressed(64)) {
			setState(4);
		}
		drawSoundSetting();
		clearHeld();
	}

	private void drawSoundSetting() {
		// 14396 is the 4, 5 and 6 keys (2048 + 4096 + 8192) plus key codes 3 to 6 (4 + 8 + 16 +
		// 32), so confirm, left or right each toggle sound.
		if (isPressed(14396)) {
			isSoundOpen = !isSoundOpen;
			updateMusic();
		}
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.setColor(0xFFFFFF);
		screen.setClip(0, 0, 240, 320);
		screen.drawString("声音：" + (isSoundOpen ? "开" : "关"), 120, 160,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawSoftKeys("更改", "返回");
		clearHeld();
	}

	/**
	 * Reached from the cover. Back returns to state 4, and cover() resets the page and scroll
	 * before entering.
	 */
	private void help() {
		if (isPressed(64)) {
			setState(4);
		}
		drawHelp();
		clearHeld();
	}

	// 滚动显示操作说明或关于
	private void drawHelp() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.setColor(0xFFFFFF);
		String[] lines = null;
		switch (helpPage) {
		case 0:
			lines = controlLines;
			break;
		case 1:
			lines = ABOUT;
			break;
		default:
			break;
		}
		screen.setClip(0, 0, 240, 320 - fontHeight);
		// Text starts just above the soft key row and rises 5 px per frame. With a 16 px font and
		// 14 lines, top is 304 - 5*scroll, and the text restarts once 304 - 5*scroll + 224 falls
		// below 0, at scroll 106.
		int top = 320 - fontHeight - helpScroll * 5;
		for (int i = 0; i < lines.length; i++) {
			screen.drawString(lines[i], 120, top + fontHeight * i,
					Graphics.HCENTER | Graphics.TOP);
		}
		helpScroll++;
		if (top + lines.length * fontHeight < 0) {
			helpScroll = 0;
		}
		resetClip();
		drawSoftKeys("下一页", "返回");
		if (isPressed(4144)) {
			helpPage++;
			helpPage = helpPage > 1 ? 0 : helpPage;
			helpScroll = 0;
		}
		clearHeld();
	}

	/**
	 * Shows the publisher lines; back returns to the cover state.
	 */
	private void about() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.setColor(0xFFFFFF);
		for (int i = 0; i < ABOUT.length; i++) {
			screen.drawString(ABOUT[i], 120, 2 + fontHeight * i,
					Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys("", "返回");
		if (isPressed(64)) {
			setState(4);
		}
		clearHeld();
	}

	/**
	 * Confirm advances to the next stage and reloads through state 8.
	 */
	private void finish() {
		if (isPressed(4144)) {
			stageIndex++;
			setState(8);
		}
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.drawImage(finishImage, 78, 110, 0);
		drawNumber(screen, player.getScore(), 112, 136);
		drawNumber(screen, player.getBombs() * 200, 112, 170);
		// The bonus is 200 per remaining bomb, plus 1000 when health is exactly 116. For a score
		// of 5000 with 2 bombs and health 116, the total is 5000 + 400 + 1000 = 6400.
		if (player.health == 116) {
			drawNumber(screen, 1000, 112, 153);
			scores = player.getScore() + player.getBombs() * 200 + 1000;
			drawNumber(screen, scores, 112, 187);
		} else {
			drawNumber(screen, 0, 112, 153);
			scores = player.getScore() + player.getBombs() * 200;
			drawNumber(screen, scores, 112, 187);
		}
		screen.drawImage(nextImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);// 下一关

		clearHeld();
	}

	/**
	 * Uses the same tally as finish(), but confirm returns to the cover loader.
	 */
	private void allClear() {
		if (isPressed(4144)) {
			setState(3);
		}
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.drawImage(allClearImage, 120, 70, Graphics.HCENTER | Graphics.VCENTER);
		screen.drawImage(finishImage, 78, 110, 0);
		drawNumber(screen, player.getScore(), 112, 136);
		drawNumber(screen, player.getBombs() * 200, 112, 170);
		if (player.health == 116) {
			drawNumber(screen, 1000, 112, 153);
			scores = player.getScore() + player.getBombs() * 200 + 1000;
			drawNumber(screen, scores, 112, 187);
		} else {
			drawNumber(screen, 0, 112, 153);
			scores = player.getScore() + player.getBombs() * 200;
			drawNumber(screen, scores, 112, 187);
		}
		screen.drawImage(backMenuImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);// 返回菜单

		clearHeld();
	}

	/**
	 * Shared by every loader's first frame.
	 */
	private void drawLoading() {
		for (int i = 0; i < 240 / backdrop.getWidth() + 1; i++) {
			screen.drawImage(backdrop, 0 + (i * backdrop.getWidth()), 0, 0);
		}
		screen.setColor(0xFFFFFF);
		screen.drawString("载入中……", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Runs on the UI thread. The class lock is the same one the static synchronized updateKeys
	 * uses, so a key event and the frame latch cannot interleave.
	 */
	public void keyPressed(int keyCode) {
		synchronized (GameCanvas.class) {
			pendingPressed |= getKeyFlag(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		synchronized (GameCanvas.class) {
			pendingReleased |= getKeyFlag(keyCode);
		}
	}

	// 每关敌人出场表，0 表示本次不出场
	public void spawnNextWave() {
		// Tables are built on every call; 0 entries are empty slots. stageIndex outside 0..4
		// leaves waves null and nothing spawns.
		int[] waves;
		switch (stageIndex) {
		case 0:
			waves = new int[] { 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 0, 6, 0, 0, 7, 0, 0, 8, 0, 9, 0, 0, 10, 0, 0, 11, 0, 12, 0,
					13, 0, 14, 0, 0, 15, 0, 0, 144, 0, 0, 0, 0, 0, 0 };
			break;
		case 1:
			waves = new int[] { 17, 0, 18, 0, 19, 0, 20, 0, 0, 21, 0, 0, 22, 0, 0, 0, 0, 23, 0, 24, 0, 25, 0, 26, 0, 27,
					0, 28, 0, 0, 0, 29, 0, 0, 0, 30, 0, 0, 31, 0, 0, 0, 0, 0 };
			break;
		case 2:
			waves = new int[] { 33, 0, 0, 34, 0, 0, 35, 0, 0, 36, 0, 0, 37, 0, 0, 0, 0, 38, 0, 0, 39, 0, 0, 40, 0, 41, 0,
					0, 42, 0, 43, 0, 0, 44, 0, 45, 0, 46, 0, 0, 0, 0, 0, 0 };
			break;
		case 3:
			waves = new int[] { 49, 0, 0, 50, 0, 51, 0, 52, 0, 0, 53, 0, 54, 0, 55, 0, 0, 56, 0, 57, 0, 58, 0, 59, 0, 0,
					0, 60, 0, 0, 61, 0, 0, 0, 62, 0, 0, 63, 0, 0, 0, 0, 0, 0 };
			break;
		case 4:
			waves = new int[] { 65, 0, 66, 0, 0, 67, 0, 68, 0, 0, 69, 0, 0, 70, 0, 0, 71, 0, 0, 72, 0, 73, 0, 74, 0, 0,
					75, 0, 0, 0, 76, 0, 0, 77, 0, 0, 78, 0, 79, 0, 0, 0, 0, 0 };
			break;
		default:
			waves = null;
			break;
		}
		if (waves != null) {
			// A non-zero entry clears both unit vectors before spawning. spawnWave is still called
			// with 0 for empty slots.
			if (waves[waveIndex] != 0) {
				GameUnit.team1Units.removeAllElements();
				GameUnit.team2Units.removeAllElements();
			}
			GameUnit.spawnWave(waves[waveIndex]);
			// After the last entry the boss warning starts. For stage 0's 44-entry table that is
			// the 44th call, about 880 frames into the stage.
			if (waveIndex >= waves.length - 1) {
				phase = 4;
				timer = 0;
			} else {
				waveIndex++;
			}
		}
	}

	/**
	 * Each frame gets about 100 ms. If input and painting take longer, the next frame starts
	 * without sleeping.
	 */
	public void run() {
		long frameTime = 100L;
		while (isRun) {
			long begin = System.currentTimeMillis();
			updateKeys();
			repaint();
			long used = System.currentTimeMillis() - begin;
			if (used < frameTime) {
				try {
					Thread.sleep(frameTime - used);
				} catch (Exception e) {
				}
			}
		}
		// After the loop ends, music is stopped before the midlet exits.
		isVisible = false;
		updateMusic();
		GameMidlet.exit();
	}

	/**
	 * isHidden stops a second hide notification from pausing again.
	 */
	public void hideNotify() {
		if (isHidden) {
			return;
		}
		pauseGame();
	}

	public void pauseGame() {
		isHidden = true;
		isVisible = false;
		updateMusic();
		// Play is moved to the in-game menu, so the game stays paused after the canvas is shown
		// again.
		if (GAME_STATE == 9) {
			GAME_STATE = 10;
		}
		clearHeld();
	}

	/**
	 * Resumes only after an earlier hide, and does not leave the menu that pauseGame opened.
	 */
	public void showNotify() {
		if (!isHidden) {
			return;
		}
		resumeGame();
	}

	public void resumeGame() {
		isHidden = false;
		isVisible = true;
		updateMusic();
	}

	// 读取 /fly.bin：先是分组数和各组结束偏移，每组内再是条目数和各条目偏移
	private void loadFlyData() {
		// index counts entries across all groups, so binData holds every group's entries in file
		// order.
		int index = 0;
		try {
			DataInputStream dis = new DataInputStream(GameCanvas.class.getResourceAsStream("/fly.bin"));
			// The group count comes first, then that many big-endian shorts, each giving where a
			// group block ends, counted from the first block.
			int groupCount = dis.readUnsignedShort();
			byte[] offsets = new byte[groupCount * 2];
			dis.readFully(offsets);
			binGroups = new byte[groupCount][];
			binData = new byte[200][];
			for (int group = 0; group < groupCount; group++) {
				int begin;
				if (group == 0) {
					begin = 0;
				} else {
					begin = readShort(offsets, (group - 1) * 2);
				}
				// A block's length is its end offset minus the previous group's end, or minus 0
				// for the first group.
				byte[] block = new byte[readShort(offsets, group * 2) - begin];
				dis.readFully(block);
				// In a block, a short entry count comes first, then the end offsets of the
				// entries, then the data. The data starts at 2 + count*2.
				int count = readShort(block, 0);
				binGroups[group] = new byte[count];
				int item = 0;
				while (item < count) {
					int from;
					if (item == 0) {
						from = 0;
					} else {
						from = readShort(block, item * 2);
					}
					// Entry i runs from the end of entry i-1 (0 for the first) to the short at
					// (i+1)*2. For count 2 with ends 5 and 9, entry 0 is 5 bytes copied from block
					// offset 6, and entry 1 is 4 bytes from offset 11.
					int length = readShort(block, (item + 1) * 2) - from;
					binData[index] = new byte[length];
					System.arraycopy(block, from + 2 + count * 2, binData[index], 0, length);
					binGroups[group][item] = (byte) index;
					item++;
					index++;
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the binData indices for one group. The group must be below the group count read from
	 * fly.bin.
	 */
	public static final byte[] getBinGroup(int group) {
		return binGroups[group];
	}

	/**
	 * Failures are logged and give null instead of throwing.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("initImage ### " + path + "  &&  " + e.toString());
		}
		return image;
	}

	/**
	 * Reads an unsigned big-endian 16-bit value: bytes 0x01, 0x2C give 300.
	 */
	public static final int readShort(byte[] data, int offset) {
		return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
	}

	public static void resetClip() {
		screen.setClip(0, 0, 240, 320);
	}

	public static final void fillScreen(int color) {
		screen.setColor(color);
		screen.fillRect(0, 0, 240, 320);
	}

	// 把按键码转换成按键位标志
	private static final int getKeyFlag(int keyCode) {
		// The absolute key code is cast to byte. Codes 1 to 7 give bits 1 to 64, digit keys give
		// 128 << (digit), from 128 for 0 up to 65536 for 9, and star and pound give the two
		// highest bits.
		byte code = (byte) Math.abs(keyCode);
		switch (code) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 4;
		case 4:
			return 8;
		case 5:
			return 16;
		case 6:
			return 32;
		case 7:
			return 64;
		case KEY_POUND:
			return 262144;
		case KEY_STAR:
			return 131072;
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
			// Shifts happen after subtraction, so the 5 key (code 53, KEY_NUM0 48) gives 128 << 5
			// = 4096.
			return 128 << code - KEY_NUM0;
		default:
			return 0;
		}
	}

	// 每帧把事件中收集的按键状态转为本帧状态
	private static synchronized void updateKeys() {
		// Events from keyPressed/keyReleased pile up in the pending masks and are latched here
		// once per frame, under one lock with them, so no event falls between latch and reset. A
		// key pressed and released within one frame therefore still reports isPressed for that
		// frame, but it is not left set in heldKeys.
		pressedKeys = pendingPressed;
		releasedKeys = pendingReleased;
		heldKeys |= pressedKeys;
		heldKeys &= ~releasedKeys;
		pendingPressed = 0;
		pendingReleased = 0;
	}

	/**
	 * Each check is true if any bit of flags matches, so one mask accepts several alternative
	 * keys.
	 */
	public static final boolean isPressed(int flags) {
		return (pressedKeys & flags) != 0;
	}

	public static final boolean isReleased(int flags) {
		return (releasedKeys & flags) != 0;
	}

	public static final boolean isHeld(int flags) {
		return (heldKeys & flags) != 0;
	}

	public static final boolean anyKeyPressed() {
		return pressedKeys != 0;
	}

	/**
	 * Clears only the held mask. Presses and releases latched this frame stay readable until the
	 * next updateKeys.
	 */
	private static void clearHeld() {
		heldKeys = 0;
	}

	public static void drawPoint(Graphics g, int x, int y) {
		g.drawLine(x, y, x, y);
	}

	/**
	 * Splits by character count, not at word boundaries. With fontWidth 12 each line takes 240/12
	 * - 4 = 16 characters, so 40 characters become lines of 16, 16 and 8. An empty message gives
	 * one empty line.
	 */
	public static String[] wrapString(String message) {// 自动换行的方法
		Vector lines = new Vector();// 创建矢量对象
		boolean done = false;
		int lineLength = 240 / fontWidth - 4;// 每行字数限制
		int start = 0;
		int end = 0;
		while (!done) {
			// end is 0 only on the first pass, where it is computed before the first line is cut.
			// Later passes compute it at the bottom of the loop.
			if (end == 0) {
				end = start + lineLength > message.length() ? message.length() : start + lineLength;
				if (end == message.length()) {
					done = true;
				}
			} else if (end == message.length()) {
				done = true;
			}
			lines.addElement(message.substring(start, end));// 得到完整的一行
			start = end;
			end = start + lineLength > message.length() ? message.length() : start + lineLength;
		}
		String[] array = new String[lines.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (String) lines.elementAt(i);
		}
		return array;
	}

	/**
	 * Record layout is one byte saved, an int money, then one boolean per entry of have. loadSave
	 * must read the fields in this same order.
	 */
	public static void saveRs() {
		ByteArrayOutputStream bots = null;
		DataOutputStream dos = null;
		byte[] rs = null;
		try {
			bots = new ByteArrayOutputStream();
			dos = new DataOutputStream(bots);

			// Record layout is one byte saved, an int money, then one boolean per entry of have: 8
			// bytes for three characters. loadSave must read the fields in this same order.
			dos.writeByte(saved);
			dos.writeInt(money);

			for (int i = 0; i < have.length; i++) {
				dos.writeBoolean(have[i]);
			}
			rs = bots.toByteArray();
			dos.close();
		} catch (Exception ioe) {
			System.out.println("保存存档错误 " + ioe);
		}
		SaveStore.saveData(rs);
	}

	private void loadSave() {
		// With no stored record the defaults remain: saved 0, no gold and only hero 0 unlocked.
		if (SaveStore.loadData() == null) {
			return;
		}
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(SaveStore.loadData());
			dis = new DataInputStream(bais);
			saved = dis.readByte(); // save记录
			money = dis.readInt(); // 金币
			for (int i = 0; i < have.length; i++) {
				have[i] = dis.readBoolean();
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("读取存档错误 " + e);
		}
	}

}
