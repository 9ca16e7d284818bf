/*
 * Draws and drives the main menu. A Timer runs RepaintTask every 100 ms, and paint renders the
 * background, a four-row scrolling window over the six entries, the play counter, and any buy
 * prompt or overlay. keyPressed turns KeyMapper codes into changes of selectedIndex,
 * firstVisibleIndex, buyPromptShown, screenMode and helpMode. Those fields are the state the next
 * paint reads, so every key branch ends with repaint. Choosing an entry starts a fresh
 * DragonGameCanvas, toggles the help or score overlay, or shows the purchase prompt. Confirming
 * that prompt sends a text message on a worker thread and later credits 30 plays through
 * onSmsSent.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class GameCanvas2 extends Canvas implements PurchaseListener, MessageListener {
	private Timer timer;
	private TimerTask repaintTask;
	private boolean menuShown = true;
	private int selectedIndex = 0;
	/** nếu languageIndex=0 là tiếng anh, còn lại là tiếng việt */
	int languageIndex = 1;
	private int firstVisibleIndex = 0;
	/**
	 * RepaintTask advances both counters on each tick while this canvas is shown, and each cycles
	 * through 0 to 10.
	 */
	int frameCounter = 0;
	int tickCounter = 0;
	private SunnetMIDlet midlet;
	/**
	 * Every menu paint sets this to one of the two arrays, so comparing it with menuItemsVi tells
	 * the overlays which language to use. It stays null until the first menu paint.
	 */
	private String[] currentMenu;
	private String[] menuItemsVi = new String[] { "VÁN MỚI", "THÊM 30 LƯỢT",
			"GAME KHÁC", "HƯỚNG DẪN", "ĐIỂM CAO", "THOÁT" };
	private String[] menuItemsEn = new String[] { "NEW GAME", "BUY 30 TIMES",
			"MORE GAMES", "HELP", "HIGH SCORE", "EXIT" };
	private Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);
	private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);
	private String statusMessage = "no Message";
	private byte[] encodedText;
	private int textStyle = 0;
	/**
	 * A value of 1 shows the high-score overlay. It is checked before helpMode, so it wins when
	 * both are set.
	 */
	private int screenMode = 0;
	private int helpMode = 0;
	private Image background = null;
	private DragonGameCanvas gameCanvas;
	private boolean buyPromptShown = false;
	private static String buyPromptText = "Bạn có muốn mua thêm 30 lượt chơi nữa không? \nGiá: 15.000VND";
	private static int gameCode = 19;
	private static String defaultNumber = "189";
	/**
	 * The purchase message goes to this number, while createSmsSender always uses defaultNumber.
	 */
	public static String smsNumber = defaultNumber;

	public GameCanvas2(SunnetMIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.timer = new Timer();
		this.repaintTask = new RepaintTask(this);
		// The task starts with no delay and repeats every 100 ms, so the screen is redrawn about
		// ten times a second.
		timer.schedule(repaintTask, 0, 100);
	}

	protected final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// The image is loaded once and kept. Widths above 129 use the larger image, which is laid
		// out for 240 by 320.
		if (background == null) {
			try {
				if (this.getWidth() > 129) {
					background = Image.createImage("/menu.png");
				} else {
					background = Image.createImage("/menu1.png");
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		int crX = getWidth();
		int crY = getHeight();
		int xBg = 240;
		int yBg = 320;

		// The image is cropped to at most 240 by 320 and centered both ways. On 176x208 the source
		// rectangle starts at (32, 56) and is drawn at (0, 0); on 320x480 the whole image is drawn
		// at (40, 80).
		if (crX > xBg)
			crX = xBg;
		if (crY > yBg)
			crY = yBg;
		if (getWidth() > 129) {
			g.drawRegion(background, (xBg - crX) / 2, (yBg - crY) / 2, crX, crY,
					0, Math.abs(getWidth() - Math.min(getWidth(), 240)) / 2,
					Math.abs(getHeight() - Math.min(getHeight(), 320)) / 2, 0);
		} else {
			g.drawImage(background, 0, 0, 0);
		}

		if (this.menuShown) {
			// Vertical centering uses five medium-font lines, even though rows are drawn in
			// textFont and spaced 33 pixels apart.
			int menuHeight = mediumFont.getHeight() * 5;
			int startY = ((getHeight()) - menuHeight) / 2;
			if (languageIndex == 0) {
				currentMenu = menuItemsEn;

			} else {
				currentMenu = menuItemsVi;
			}
			if (!this.buyPromptShown) {
				g.setFont(textFont);
				// Only four rows are visible, and firstVisibleIndex stays between 0 and 2 for the
				// six entries, so i never passes the array end.
				for (int i = this.firstVisibleIndex; i < this.firstVisibleIndex + 4; i++) {
					// style 10 highlights the selected item
					if (this.selectedIndex == i) {
						this.textStyle = 10;
					} else {
						this.textStyle = 1;
					}

					this.encodedText = new byte[currentMenu[i].length()];

					VietnameseTextRenderer.encode(currentMenu[i], encodedText);
					if (this.getWidth() > 130) {
						VietnameseTextRenderer.drawTextCentered(g, this.encodedText, 0,
								currentMenu[i].length(), (byte) 0,
								this.textStyle, this.getWidth() / 2, startY - 6
										+ (i - this.firstVisibleIndex) * 33);
					} else {
						startY = ((getHeight()) - menuHeight) / 2 - 20;
						VietnameseTextRenderer.drawTextCentered(g, encodedText, 0,
								currentMenu[i].length(), (byte) 0,
								this.textStyle, this.getWidth() / 2, startY - 6
										+ (i - this.firstVisibleIndex) * 33);
					}
				}
			}

			g.setFont(textFont);
			g.setColor(255, 0, 0);
			g.drawString("Số lượt chơi: " + this.midlet.getTimes(), 10, 20, 0);
			// The prompt text fills the lower half of the screen. The two labels sit over the left
			// and right soft keys, which keyPressed handles as buy and dismiss.
			if (buyPromptShown) {
				byte[] promptText = new byte[buyPromptText.length()];
				VietnameseTextRenderer.encode(buyPromptText, promptText);
				VietnameseTextRenderer.drawTextBox(g, promptText, 0, promptText.length,
						(byte) 0,
						(byte) 1, false, 1, 0, this.getHeight() / 2,
						this.getWidth(), this.getHeight());

				byte[] buyText = new byte[3];
				VietnameseTextRenderer.encode("Mua", buyText);
				VietnameseTextRenderer.drawTextCentered(g, buyText, 0, 3,
						(byte) 0, 1,
						20, this.getHeight() - 20);
				byte[] skipText = new byte[6];
				VietnameseTextRenderer.encode("Bỏ qua", skipText);
				VietnameseTextRenderer.drawTextCentered(g, skipText, 0, 6,
						(byte) 0, 1,
						this.getWidth() - 20, this.getHeight() - 20);
			}
			Runtime.getRuntime().gc();
		} else {
			g.setColor(0xffffff);
			g.drawString(this.statusMessage, this.getWidth() / 29,
					this.getHeight() / 2, 0);
		}
		// Overlays are drawn after the menu and begin with a full black fill, so they hide
		// everything painted above them.
		if (screenMode == 1) {
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(255, 0, 0);
			byte[] titleText = new byte[19];
			VietnameseTextRenderer.encode("Bảng điểm cao  : ", titleText);
			VietnameseTextRenderer.drawText(g, titleText, 0, 15,
					(byte) 0, 1, 0, 0);
			if (currentMenu.equals(menuItemsVi)) {
				int addCharacterY = 20;
				// Rows stop at the first null name, so at most five are listed. After the red
				// first row, the blue component follows the row's y before it moves: 40 + 77 = 117
				// for the second row and 137 for the third.
				for (int i = 0; i < 5; i++) {
					if (i == 0) {
						g.setColor(0xff0000);
					} else {
						g.setColor(122, 22, addCharacterY + 77);
					}

					if (SunnetMIDlet.names[i] != null) {
						addCharacterY = addCharacterY + 20;
						g.drawString(SunnetMIDlet.names[i], 5, addCharacterY,
								0);
						g.drawString(": " + SunnetMIDlet.scores[i], 100,
								addCharacterY, 0);
					} else {
						break;
					}

				}
				g.setColor(255, 0, 0);
			} else {
				int addCharacterYEn = 20;
				byte[] titleTextEn = new byte[19];
				VietnameseTextRenderer.encode("Hight Scores  ", titleTextEn);
				VietnameseTextRenderer.drawText(g, titleTextEn, 0, 12,
						(byte) 0, 1, 20,
						this.getWidth() / 2);

				for (int j = 0; j < 5; j++) {
					if (SunnetMIDlet.names[j] == null)
						break;
					addCharacterYEn = addCharacterYEn + 20;
					g.drawString(SunnetMIDlet.names[j], 5, addCharacterYEn, 0);
					g.drawString(": " + SunnetMIDlet.scores[j], 100,
							addCharacterYEn, 0);
				}

			}
			g.drawString("Ok", this.getWidth() / 2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

		} else if (helpMode == 1) {
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(255, 0, 0);
			// Help text exists only for the Vietnamese menu; with the English menu the overlay is
			// just the black fill and the label.
			if (currentMenu.equals(menuItemsVi)) {
				String message = "Sử dụng phím sang trái , sang phải để điều khiển xe. Phím xuống để giảm tốc độ của xe. Phím giữa để bắn đạn . Trên đường đi hãy nhặt các Item để sửa xe .Hạn chế đâm vào các xe khác";
				byte[] helpText = new byte[message.length()];
				VietnameseTextRenderer.encode(message, helpText);
				g.drawString("Ok", this.getWidth() / 2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
				VietnameseTextRenderer.drawTextBox(g, helpText, 0, message.length(),
						(byte) 0,
						(byte) 0, false, 1, 0, 0,
						this.getWidth(), this.getHeight());
			}

		}

	}

	protected final void keyPressed(int keyCode) {

		// Raw codes are normalized first, so handsets with different soft-key codes reach the same
		// cases.
		int key = KeyMapper.getInstance().mapKeyCode(keyCode);
		switch (key) {
		case KeyMapper.RIGHT_SOFT1:
			// This dismisses the buy prompt and closes any overlay, leaving the selection
			// unchanged.
			if (this.menuShown) {
				if (this.buyPromptShown) {

					this.buyPromptShown = false;

				}
			}

			if (this.screenMode == 1 || helpMode == 1) {
				this.screenMode = 0;
				this.helpMode = 0;
			}
			repaint();
			break;
		case KeyMapper.LEFT_SOFT1:
			if (this.buyPromptShown) {
				try {
					// The send runs on its own thread so the blocking message connection is not
					// used inside the key callback. The prompt closes at once, and plays are
					// credited only when SmsSender calls onSmsSent.
					new Thread(new SmsSender("TAI GDT2917", smsNumber, this)).start();
					this.buyPromptShown = false;
				} catch (Exception ex) {
				}

			}
			break;
		case KeyMapper.LEFT_SOFT3:
			if (this.screenMode == 0 && helpMode == 0)
				this.activateSelected();
			repaint();

			break;
		case KeyMapper.UP_KEY:
			if (this.screenMode == 0 && helpMode == 0) {
				if (!this.buyPromptShown) {
					if (this.selectedIndex > 0) {

						// When the selection is on the top visible row, the window moves up with
						// it. From entry 0 the selection wraps to the last entry and the window
						// shows the last four.
						if (this.firstVisibleIndex == this.selectedIndex) {
							this.firstVisibleIndex--;
						}
						this.selectedIndex--;
					} else {
						this.selectedIndex = this.currentMenu.length - 1;
						this.firstVisibleIndex = this.currentMenu.length - 4;
					}
				}
			}
			repaint();

			break;

		case KeyMapper.DOWN_KEY:
			if (this.screenMode == 0 && helpMode == 0) {
				if (!this.buyPromptShown) {
					if (this.selectedIndex < this.currentMenu.length - 1) {
						// A selection on the fourth visible row pushes the window down, so first 0
						// with selected 3 becomes first 1 with selected 4. Moving past the last
						// entry resets both to 0.
						if ((this.selectedIndex == this.firstVisibleIndex + 3)) {
							this.firstVisibleIndex++;
						}
						this.selectedIndex++;
					} else {
						this.selectedIndex = 0;
						this.firstVisibleIndex = 0;
					}
				}
			}
			repaint();

			break;
		case KeyMapper.LEFT_KEY:
			repaint();

			break;
		case KeyMapper.RIGHT_KEY:

			repaint();

			break;
		// Unlike LEFT_SOFT3, this is not blocked by an overlay, so pressing fire on entry 3 or 4
		// while its overlay is open toggles that overlay closed.
		case KeyMapper.MIDDLE_KEY:
			this.activateSelected();
			repaint();

			break;
		}
	}

	private void activateSelected() {
		if (this.menuShown) {
			if (this.buyPromptShown) {
				return;
			}
			switch (this.selectedIndex) {
			case 0: {
				if (gameCanvas != null)
					gameCanvas = null;
				try {
					// With no plays left the game still starts, but it is told to show its own buy
					// prompt.
					if (midlet.getTimes() > 0) {
						gameCanvas = new DragonGameCanvas(this.midlet);
						gameCanvas.setShowBuyPrompt(false);
					} else {
						gameCanvas = new DragonGameCanvas(this.midlet);
						gameCanvas.setShowBuyPrompt(true);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				gameCanvas.start();
				this.midlet.display.setCurrent(gameCanvas);
				this.midlet.freeMemory = (int) Runtime.getRuntime()
						.freeMemory();
			}
				break;
			case 1:
				this.buyPromptShown = true;
				break;
			case 2:
				// A failed request is ignored, and the application is destroyed either way.
				try {
					this.midlet.platformRequest("http://moregames.example");
				} catch (ConnectionNotFoundException e) {
				}
				this.midlet.destroyApp(true);
				break;
			case 3: {
				if (helpMode == 0)
					helpMode = 1;
				else
					helpMode = 0;
			}
				break;
			case 4: {
				try {
					// Opening with create set makes sure the store exists before loadData reads
					// it. Any failure is swallowed, and the overlay opens with whatever names are
					// already loaded.
					RecordStore.openRecordStore("score", true).closeRecordStore();
					SunnetMIDlet.loadData();
				} catch (Exception e) {
				}
				if (screenMode == 0)
					screenMode = 1;
				else
					screenMode = 0;
			}
				break;
			case 5:
				this.midlet.exitGame();
				break;
			}
		}
	}

	/**
	 * The messaging API calls this when a message arrives. The receive error text, the text
	 * payload, or the binary payload decoded with the default charset becomes statusMessage.
	 */
	public final void notifyIncomingMessage(MessageConnection conn) {
		Message message = null;
		try {
			message = conn.receive();
		} catch (Exception ex) {
			this.statusMessage = ex.toString();
		}
		if (message instanceof TextMessage) {
			this.statusMessage = ((TextMessage) message).getPayloadText();

		} else if (message instanceof BinaryMessage) {
			this.statusMessage = new String(((BinaryMessage) message).getPayloadData());
		}
	}

	/**
	 * This runs on the SmsSender thread after a successful send, so the 30 plays are added off the
	 * UI thread.
	 */
	public final void onSmsSent() {
		this.midlet.setTimes(this.midlet.getTimes() + 30);
	}

	/**
	 * The selection is placed on the high-score entry, with the window showing entries 2 to 5, and
	 * the score overlay opens. A later fire press on that entry closes it.
	 */
	public final void showHighScores() {
		this.firstVisibleIndex = 2;
		this.selectedIndex = 4;
		this.screenMode = 1;
	}

	/**
	 * Builds, but does not start, a score message that joins the fixed prefix, player name,
	 * gameCode and score with plus signs. It goes to defaultNumber with no listener, so no plays
	 * are credited; null comes back if construction throws.
	 */
	public static SmsSender createSmsSender(String playerName, int score) {

		SmsSender sender;
		try {
			sender = new SmsSender("TAI GDT2917" + playerName + "+" + gameCode
					+ "+" + score + "+", defaultNumber, null);
		} catch (Exception e) {
			sender = null;
		}
		return sender;
	}
}
