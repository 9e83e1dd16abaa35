/*
 * Runs a purchase screen for four items paid through PayManager.send. paint both draws the current
 * state and polls keys, and pressing key 4144 on the prompt starts a background thread whose send
 * result moves state to the success, failure or cancel screen. The byte state is shared between
 * paint and that thread. Item 0 needs three successful sends, counted and saved in
 * GameCanvas.saved, before it shows success. The failure screen can open a scrollable list built
 * from 9-character chunks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SendMessageScreen {

	private PayManager sender = new PayManager();
	// send status
	private byte state = 1;
	// display
	private int screenWidth = 240, screenHeight = 320;
	/**
	 * Text for the failure and more screens: PayManager.failInfo after a failed send, then the
	 * chunks of PayManager.moreInfo once the more list opens.
	 */
	private String lines[];
	/**
	 * Index of the first line the more screen draws; handleMoreKeys only moves it while a full
	 * page stays inside lines.
	 */
	private int scrollOffset = 0;
	private int linesPerPage = 8;
	// order
	private int itemIndex;

	/**
	 * Label and factor for each item index. The factor is the count passed to send for items 1 to
	 * 3, and its scale(1) is shown as the price per message.
	 */
	private static LabeledFactor[] products = { new LabeledFactor("永久开通游戏", 2),
			new LabeledFactor("原地复活", 1), new LabeledFactor("购买10000G", 1),
			new LabeledFactor("购买角色", 1),
	};

	private Image logo;
	private String[] descLines;
	/**
	 * Intro scroll step, where each step moves the text up 4 pixels; it only increases.
	 */
	private int textScroll;

	/**
	 * The item must be set before painting; only item 0 loads the logo that drawSendPrompt draws
	 * for it.
	 */
	public final void setItem(int itemIndex) {
		this.itemIndex = itemIndex;
		if (itemIndex == 0)
			logo = GameCanvas.loadImage("/e.png");
	}

	/**
	 * States 0 and 1 draw the same prompt, but only state 1 reads keys, so input is ignored while
	 * a send is running. Any other state value draws nothing.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 0: // started
			drawSendPrompt(g);
			break;
		case 1: // start
			drawSendPrompt(g);
			handleStartKeys();
			break;
		case 27: // fail
			drawFailed(g);
			handleFailKeys();
			break;
		case 28: // more
			drawMoreList(g);
			handleMoreKeys();
			break;
		case 29: // user canceled
			drawCancelled(g);
			handleCancelKeys();
			break;
		case 30: // success
			drawSucceeded(g);
			handleDoneKeys();
			break;
		}
	}

	/**
	 * Runs on PaySendThread, blocks in send, then maps the result code to the next state. A code
	 * other than 0, 1, 2 or -1 leaves state at 0.
	 */
	private void handlePayResult() {
		state = 0;
		byte result = 0;
		int SEND_NUMBER_PER = products[itemIndex].factor;
		switch (itemIndex) {
		case 0:// 永久开通游戏
			// Item 0 always sends one message per attempt, ignoring its factor of 2. Progress is
			// counted in GameCanvas.saved instead.
			result = sender.send((byte) 12, 1);
			break;
		case 1:// 原地复活
		case 2:// 购买10000G
		case 3:// 购买角色
			result = sender.send((byte) 12, SEND_NUMBER_PER);
			break;
		}
		switch (result) {
		case 0: // success
			switch (itemIndex) {
			case 0:// 永久开通游戏
				GameCanvas.saved++;
				// The first two successes save the count and return to the prompt. The third
				// success, with saved going from 2 to 3, saves and shows success.
				if (GameCanvas.saved < 3) {
					GameCanvas.saveRs();
					state = 1;
				} else {
					state = 30; // 跳转购买成功
					// Clamps saved to 3 even if it was already above 3 before the increment.
					GameCanvas.saved = 3;
					GameCanvas.saveRs();
				}
				break;
			case 1:// 原地复活
				state = 30; // 跳转购买成功
				break;
			case 2:// 购买10000G
				GameCanvas.addGold(10000);
				state = 30; // 跳转购买成功
				break;
			case 3:// 购买角色
				GameCanvas.tpSMS();
				state = 30; // 跳转购买成功
				break;
			}
			System.out.println("send SEND_SUCCESS");
			break;
		case 2: // failed
			// Resets the scroll so a later more list starts at its top.
			scrollOffset = 0;
			state = 27; // 跳转购买失败
			lines = PayManager.failInfo;
			System.out.println("send SEND_FAIL");
			break;
		case 1: // canceled by user
			state = 29; // 跳转购买取消
			System.out.println("send SEND_USERCANCLE");
			break;
		case -1: // no record
			scrollOffset = 0;
			state = 27; // 跳转购买失败
			lines = PayManager.failInfo;
			System.out.println("send SEND_NOREC");
			break;
		}
		System.out.println("Pay finish");
	}

	/**
	 * Rewraps the text on every frame and centres all lines by the width of the first wrapped
	 * line. The text is clipped to the band between one font height from the top and one from the
	 * bottom, and saved out of 3 is drawn below it.
	 */
	private void drawIntro(Graphics g) {
		String ss = "\u3000\u672c\u6e38\u620f3\u5143\uff0c\u5171\u8ba1\u53d1\u90013\u6761\u4fe1\u606f\uff0c1\u5143/\u6761\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u4e0a\u4e00\u96c6\u4e2d\u88ab\u6253\u8d25\u7684\u72c2\u6d3e\u9886\u8896\u2014\u2014\u5a01\u9707\u5929\u867d\u7136\u88ab\u4e22\u5165\u6df1\u6d77\uff0c\u4f46\u5176\u5b9e\u4ed6\u5e76\u6ca1\u6709\u771f\u6b63\u6b7b\u53bb\uff0c\u5730\u7403\u4e0a\u7684\u6218\u4e89\u867d\u7136\u7ed3\u675f\uff0c\u4f46\u53d8\u5f62\u91d1\u521a\u4e4b\u95f4\u7684\u6218\u4e89\u5e76\u672a\u544a\u7ec8\u3002\u4e0e\u6b64\u540c\u65f6\uff0c\u7ea2\u8718\u86db\u4e5f\u6b63\u7387\u9886\u585e\u535a\u5766\u7684\u63f4\u519b\u8d76\u6765\uff0c\u6c7d\u8f66\u4eba\u5728\u8fd9\u65f6\u589e\u5f3a\u4e86\u81ea\u5df1\u7684\u6218\u6597\u529b\uff0c\u4e00\u573a\u5927\u6218\u5728\u6240\u96be\u514d\u3002\u590d\u6d3b\u540e\u7684\u5a01\u9707\u5929\u62db\u6765\u4e86\u65b0\u5e2e\u624b\u2014\u2014\u5927\u529b\u795e\u4e00\u8d77\u6765\u7834\u574f\u5730\u7403\u7684\u5b81\u9759\uff0c\u800c\u64ce\u5929\u67f1\u5f53\u7136\u4e0d\u80fd\u5750\u89c6\u4e0d\u7406\uff0c\u4e00\u573a\u6fc0\u6597\u540e\uff0c\u53cc\u65b9\u90fd\u5143\u6c14\u5927\u4f24\u2026\u2026";

		descLines = GameCanvas.wrapString(ss);
		int lines = descLines.length;

		int widthLine = descLines[0].length() * GameCanvas.fontWidth;
		int heightAll = descLines.length * GameCanvas.fontHeight;

		int x = (screenWidth - widthLine) >> 1;
		// With fontHeight 16 and textScroll 10, y = 16 - 40 = -24, so the first line sits above
		// the clip.
		int y = GameCanvas.fontHeight - (textScroll << 2);

		g.setClip(0, GameCanvas.fontHeight, screenWidth, (screenHeight - GameCanvas.fontHeight * 2));

		for (int i = 0; i < lines; i++) {
			g.setColor(0xffffff);
			g.drawString(descLines[i], x, y + i * GameCanvas.fontHeight, Graphics.LEFT | Graphics.TOP);
		}
		GameCanvas.resetClip();

		// 120 is half of screenWidth, so the counter is centred on the bottom edge.
		g.drawString("" + GameCanvas.saved + "/" + 3, 120, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);

		// scroll the text while the down key is held, otherwise show the soft keys
		if (!((textScroll << 2) < heightAll - (screenHeight - GameCanvas.fontHeight * 2))
				|| !GameCanvas.isHeld(32770))
			GameCanvas.drawSoftKeys("发送", "退出");
		else
			++textScroll;

	}

	private void drawSendPrompt(Graphics g) {
		switch (itemIndex) {
		case 0:
			g.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			drawIntro(g);
			break;
		default:
			g.setColor(16777215);
			g.drawString(products[itemIndex].label, screenWidth / 2, screenHeight / 2 - 24, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("发送信息，" + products[itemIndex].scale(1) + "元/条", screenWidth / 2, screenHeight / 2 - 8,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("（不含通信费）", screenWidth / 2, screenHeight / 2 + 8, Graphics.HCENTER | Graphics.TOP);
			break;
		}
		GameCanvas.drawSoftKeys("发送", "退出");
	}

	private void drawCancelled(Graphics g) {
		g.setColor(16777215);
		g.drawString("用户取消发送", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.drawSoftKeys("", "返回");
	}

	private void drawSucceeded(Graphics g) {
		g.setColor(16777215);
		g.drawString("发送成功", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.drawSoftKeys("", "返回");
	}

	private void drawFailed(Graphics g) {
		g.setColor(16777215);
		g.drawString("发送失败", screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
		for (int j = 0; j < lines.length; ++j) {
			g.drawString(lines[j], 10, 26 + j * 16, 0);
		}
		GameCanvas.drawSoftKeys("更多", "返回");
	}

	private void drawMoreList(Graphics g) {
		g.setColor(16777215);
		g.drawString("发送更多", screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);

		for (int j = 0; j < linesPerPage; ++j) {
			g.drawString(lines[j + scrollOffset], 10, 26 + j * 16, 0);
		}
		g.drawString("上/下", screenWidth - 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		GameCanvas.drawSoftKeys("", "返回");
	}

	public static void finishPay(SendMessageScreen ths) {
		ths.handlePayResult();
	}

	/**
	 * Moves the blocking send off the paint thread, so frames keep drawing state 0 until
	 * handlePayResult sets the outcome.
	 */
	private class PaySendThread extends Thread {
		public void run() {
			SendMessageScreen.finishPay(SendMessageScreen.this);
		}
	}

	private void handleStartKeys() {
		// State becomes 0 at once, so the next frame cannot start a second send thread.
		if (GameCanvas.isPressed(4144)) {
			state = 0;
			new PaySendThread().start();
			return;
		}
		if (GameCanvas.isPressed(64)) {
			switch (itemIndex) {
			case 0:
				GameCanvas.isRun = false;
				break;
			case 1:// 原地复活
				GameCanvas.resetStage();
				break;
			case 2:// 购买10000G
				GameCanvas.openGameMenu();
				break;
			case 3:// 购买角色
				GameCanvas.qcSMS();
				break;
			}
		}
	}

	private void handleCancelKeys() {
		if (GameCanvas.isPressed(64)) {
			state = 1;
		}
	}

	/**
	 * All items return to the prompt, and item 2 takes no other action.
	 */
	private void handleDoneKeys() {
		if (GameCanvas.isPressed(64)) {
			switch (itemIndex) {
			case 0:
				GameCanvas.THIS.setState(19);
				break;
			case 1:// 原地复活
				GameCanvas.retryStage();
				break;
			case 3:// 购买角色
				GameCanvas.qcSMS();
				break;
			}
			state = 1;
		}
	}

	/**
	 * Both keys are checked in the same call; if both are pressed, key 64 runs last and returns to
	 * the prompt.
	 */
	private void handleFailKeys() {
		if (GameCanvas.isPressed(4144)) {
			state = 28;
			lines = splitIntoChunks(PayManager.moreInfo);
		}
		if (GameCanvas.isPressed(64)) {
			state = 1;
		}
	}

	private void handleMoreKeys() {
		if (GameCanvas.isHeld(513) && scrollOffset > 0) {
			scrollOffset--;
		}
		if (GameCanvas.isHeld(32770) && (scrollOffset + linesPerPage) < lines.length) {
			scrollOffset++;
		}
		if (GameCanvas.isPressed(64)) {
			state = 1;
		}
	}

	/**
	 * Cuts str into consecutive 9-character pieces, with a shorter last piece. For example, a
	 * length of 20 gives 9, 9 and 2, and an empty string gives an empty array.
	 */
	private String[] splitIntoChunks(String str) {
		Vector v = new Vector();
		int start = 0;
		int step = 9;
		int len = str.length();
		while (start < len) {
			int next = start + step;
			// Clamps the last piece to the string's end, which keeps substring within bounds.
			if (next > len) {
				next = len;
			}
			String chunk = str.substring(start, next);
			v.addElement(chunk);
			start += step;
		}
		String[] result = new String[v.size()];
		for (int i = 0, n = v.size(); i < n; i++) {
			result[i] = (String) v.elementAt(i);
		}
		return result;
	}
}
