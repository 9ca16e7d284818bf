/*
 * Identifies the handset family once, when the class loads, and resolves the raw codes of its
 * soft, clear and extra keys so mapKeyCode can translate any key event into a small set of
 * constants. Detection first matches substrings of the microedition.platform property, then probes
 * for vendor-only classes with Class.forName. The resulting tag selects either fixed codes or a
 * search by the names a hidden Canvas reports through getKeyName. mapKeyCode checks digit keys
 * first, then the detected codes, then the canvas's game actions, and returns KEY_CODE_UNKNOWN for
 * anything else.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Detects the handset's soft keys from its platform and maps raw key codes to
 * the game's own key constants.
 */

public final class KeyMapper {
	/**
	 * Returned constants are negative for soft and edit keys, 200 to 212 for digits, and 221 to
	 * 225 for game actions, so the groups never collide in a switch.
	 */
	public static final int LEFT_SOFT1 = -201;

	public static final int RIGHT_SOFT1 = -202;
	/**
	 * LEFT_SOFT2 and LEFT_SOFT3 share -203, and LEFT_SOFT and RIGHT_SOFT repeat -201 and -202, so
	 * these pairs cannot be separate cases in one switch.
	 */
	public static final int LEFT_SOFT2 = -203;

	/** Key code for the game-action UP key. */
	public static final int UP_KEY = KeyMapper.ACTION_FIRST;

	/** Key code for the game-action DOWN key. */
	public static final int DOWN_KEY = KeyMapper.ACTION_FIRST + 1;

	/** Key code for the game-action LEFT key. */
	public static final int LEFT_KEY = KeyMapper.ACTION_FIRST + 2;

	/** Key code for the game-action RIGHT key. */
	public static final int RIGHT_KEY = KeyMapper.ACTION_FIRST + 3;

	/**
	 * This constant is returned for the FIRE game action.
	 */
	public static final int MIDDLE_KEY = KeyMapper.ACTION_FIRST + 4;

	/** Key code for the left soft key. */
	public static final int LEFT_SOFT = -201;

	/** Key code for the right soft key. */
	public static final int RIGHT_SOFT = -202;

	public static final int LEFT_SOFT3 = -203;
	public static final int BACK_KEY = -204;
	public static final int DELETE = -205;
	public static final int CLEAR = -207;

	/** an unassigned key-code */
	private static final int UNUSED = 0;

	/**
	 * Digit codes run from 200 to 209, and 210 is skipped between nine and pound.
	 */
	private static final int KEY_CODE_START = 200;
	private static final int KEY_CODE_NUM_0 = KEY_CODE_START;
	private static final int KEY_CODE_NUM_1 = KEY_CODE_START + 1;
	private static final int KEY_CODE_NUM_2 = KEY_CODE_START + 2;
	private static final int KEY_CODE_NUM_3 = KEY_CODE_START + 3;
	private static final int KEY_CODE_NUM_4 = KEY_CODE_START + 4;
	private static final int KEY_CODE_NUM_5 = KEY_CODE_START + 5;
	private static final int KEY_CODE_NUM_6 = KEY_CODE_START + 6;
	private static final int KEY_CODE_NUM_7 = KEY_CODE_START + 7;
	private static final int KEY_CODE_NUM_8 = KEY_CODE_START + 8;
	private static final int KEY_CODE_NUM_9 = KEY_CODE_START + 9;
	private static final int KEY_CODE_POUND = KEY_CODE_START + 11;
	private static final int KEY_CODE_STAR = KEY_CODE_START + 12;

	/**
	 * key-code for unknown or unsupported key presses.
	 */
	public static final int KEY_CODE_UNKNOWN = 254;

	/**
	 * ACTION_CODE_START is a compile-time constant, so this forward reference still evaluates to
	 * 221. That gives UP_KEY through MIDDLE_KEY the values 221 to 225.
	 */
	private static final int ACTION_FIRST = KeyMapper.ACTION_CODE_START;
	private static final int ACTION_CODE_START = 221;

	/**
	 * The instance is created eagerly when the class initializes, so detection runs once, on first
	 * use of KeyMapper.
	 */
	private static final KeyMapper instance = new KeyMapper();
	/**
	 * An empty off-screen Canvas used only for getKeyName and getGameAction lookups. As a field
	 * initializer, it exists before the constructor body calls the detect methods.
	 */
	private final Canvas canvas = new Canvas() {
		protected void paint(Graphics g) {
		}
	};

	private final String platform;
	/**
	 * These hold raw handset codes, and UNUSED means the key was not found.
	 */
	private int softKeyLeft;
	private int softKeyRight;
	private int softKey3;
	private int softKey4;

	private int clearKey;

	private KeyMapper() {

		// The platform tag must be set first, because every detect method branches on it.
		this.platform = detectPlatform();

		this.softKeyLeft = detectLeftSoftKey();
		this.softKeyRight = detectRightSoftKey();
		this.softKey3 = detectSoftKey3();
		this.clearKey = detectClearKey();
		this.softKey4 = detectSoftKey4();

	}

	/**
	 * Gets the singleton's instance
	 * 
	 * @return the single instance of KeyMapper
	 */
	public static KeyMapper getInstance() {
		return instance;
	}

	private static String detectPlatform() {
		try {
			// If the property is absent, indexOf throws NullPointerException, which the catch
			// absorbs so detection falls through to the class probes.
			String platform = System.getProperty("microedition.platform");

			// Nokia
			if (platform.indexOf("Nokia") != -1) {
				return "nokia";
			}

			// Sony Ericsson
			if (platform.indexOf("SonyEricsson") != -1) {
				return "SE";
			}
		} catch (Throwable t) {
		}

		// Samsung
		try {
			// Each probe returns as soon as a vendor-only class loads. Any Throwable, including a
			// missing class, moves on to the next probe, and "NA" is the result when none loads.
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		} catch (Throwable t) {
		}

		// Motorola
		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return "motorola";
		} catch (Throwable t) {
			try {
				Class.forName("com.motorola.graphics.j3d.Effect3D");
				return "motorola";
			} catch (Throwable t2) {
				try {
					Class.forName("com.motorola.multimedia.Lighting");
					return "motorola";
				} catch (Throwable t3) {
					try {
						Class.forName("com.motorola.multimedia.FunLight");
						return "motorola";
					} catch (Throwable t7) {

					}
				}
			}
		}

		// Siemens
		try {
			Class.forName("com.siemens.mp.io.File");
			return "siemens";
		} catch (Throwable t) {
		}

		// LG
		try {
			Class.forName("mmpp.media.MediaPlayer");
			return "LG";
		} catch (Throwable t) {

		}

		// LG
		try {
			Class.forName("mmpp.phone.Phone");
			return "LG";
		} catch (Throwable t) {

		}

		// LG
		try {
			Class.forName("mmpp.lang.MathFP");
			return "LG";
		} catch (Throwable t) {

		}

		// LG

		try {
			Class.forName("mmpp.media.BackLight");
			return "LG";
		} catch (Throwable t) {

		}
		return "NA";
	}

	private int detectLeftSoftKey() {
		try {
			if (this.platform.equals("motorola")) {

				String l1 = "", l2 = "", l3 = "";

				// A code the canvas rejects leaves its name empty, so it matches none of the tests
				// below.
				try {
					l1 = this.canvas.getKeyName(-21).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				try {
					l2 = this.canvas.getKeyName(+21).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				try {
					l3 = this.canvas.getKeyName(-20).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				// Names containing SOFT and 1 are preferred over names containing SOFT and LEFT,
				// and -21 is used when neither matches. Every other tag gets a fixed code: -6, or
				// -1 for one tag.
				if (l1.indexOf("SOFT") >= 0 && l1.indexOf("1") >= 0) {
					return -21;
				} else if (l2.indexOf("SOFT") >= 0 && l2.indexOf("1") >= 0) {
					return +21;
				} else if (l3.indexOf("SOFT") >= 0 && l3.indexOf("1") >= 0) {
					return -20;
				} else if (l1.indexOf("SOFT") >= 0 && l1.indexOf("LEFT") >= 0) {
					return -21;
				} else if (l2.indexOf("SOFT") >= 0 && l2.indexOf("LEFT") >= 0) {
					return +21;
				} else if (l3.indexOf("SOFT") >= 0 && l3.indexOf("LEFT") >= 0) {
					return -20;
				} else {
					return -21;
				}
			} else if (this.platform.equals("nokia")) {

				return -6;
			} else if (this.platform.equals("samsung")) {
				return -6;
			} else if (this.platform.equals("siemens")) {
				return -1;
			} else if (this.platform.equals("SE")) {
				return -6;
			} else if (this.platform.equals("NA")) {
				return -6;
			} else {
				return -6;
			}
		} catch (Throwable t) {
			// Any failure during detection falls back to -6.
			return -6;
		}
	}

	private int detectRightSoftKey() {
		try {
			if (this.platform.equals("motorola")) {
				String l1 = "", l2 = "", l3 = "";

				try {
					l1 = this.canvas.getKeyName(+21).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				try {
					l2 = this.canvas.getKeyName(-22).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				try {
					l3 = this.canvas.getKeyName(+22).toUpperCase();
				} catch (IllegalArgumentException e) {
				}
				// Across three candidate codes, names with SOFT and 2 are tried first, then names
				// with SOFT and RIGHT; without a match the result is -7.
				if (l2.indexOf("SOFT") >= 0 && l2.indexOf("2") >= 0) {
					return -22;
				} else if (l1.indexOf("SOFT") >= 0 && l1.indexOf("2") >= 0) {
					return -22;
				} else if (l3.indexOf("SOFT") >= 0 && l3.indexOf("2") >= 0) {
					return +22;
				} else if (l2.indexOf("SOFT") >= 0 && l2.indexOf("RIGHT") >= 0) {
					return -21;
				} else if (l1.indexOf("SOFT") >= 0 && l1.indexOf("RIGHT") >= 0) {
					return +22;
				} else if (l3.indexOf("SOFT") >= 0 && l3.indexOf("RIGHT") >= 0) {
					return -22;
				} else {
					return -7;
				}
			} else if (this.platform.equals("nokia")) {
				return -7;
			} else if (this.platform.equals("samsung")) {
				return -7;
			} else if (this.platform.equals("siemens")) {
				// Code -4 is used if its name marks it as soft key 4 or the right soft key;
				// otherwise the result is -7.
				String key = this.canvas.getKeyName(-4).toUpperCase();
				if (key.indexOf("SOFT") >= 0 && key.indexOf("4") >= 0) {
					return -4;

				}
				if (key.indexOf("SOFT") >= 0 && key.indexOf("RIGHT") >= 0) {
					return -4;
				}
				return -7;
			} else if (this.platform.equals("SE")) {
				return -7;
			} else if (this.platform.equals("NA")) {

				// With no recognized platform it scans codes -125 to 125, stepping over 0, and
				// takes the first whose name has SOFT plus 2, 4 or RIGHT. A code for which
				// getKeyName throws ends the scan through the outer catch, which also gives -7.
				for (int i = -125; i <= 125; i++) {
					if (i == 0) {
						i++;
					}

					String key = this.canvas.getKeyName(i).toUpperCase();
					if ((key.indexOf("SOFT") >= 0)
							&& (key.indexOf("2") >= 0 || key.indexOf("4") >= 0 || key
									.indexOf("RIGHT") >= 0)) {
						return i;

					}
				}
				return -7;
			} else {
				return -7;
			}
		} catch (Throwable t) {
			return -7;
		}
	}

	private int detectSoftKey3() {
		try {
			if (this.platform.equals("motorola")) {
				// For two tags, a third soft key is reported only when the canvas names the
				// candidate code as a soft key; otherwise the result is UNUSED.
				String l1 = this.canvas.getKeyName(-23).toUpperCase();
				if (l1.indexOf("SOFT") >= 0) {
					return -23;

				}
				return UNUSED;
			} else if (this.platform.equals("nokia")) {
				String l1 = this.canvas.getKeyName(-5).toUpperCase();
				if (l1.indexOf("SOFT") >= 0) {
					return -5;
				} else {
					return UNUSED;
				}
			} else if (this.platform.equals("samsung")) {
				return UNUSED;
			} else if (this.platform.equals("siemens")) {
				return UNUSED;
			} else if (this.platform.equals("SE")) {
				// This tag gets a fixed -10 without any name check.
				return -10;
			} else {
				return UNUSED;
			}
		} catch (Throwable t) {
			return UNUSED;
		}
	}

	/**
	 * Two tags get -8 whatever the key's name, a third gets -8 only if the name contains CLEAR,
	 * and the rest get UNUSED. Any exception yields -8.
	 */
	private int detectClearKey() {
		try {
			if (this.platform.equals("motorola")) {
				return UNUSED;
			} else if (this.platform.equals("nokia")) {
				String l1 = this.canvas.getKeyName(-8).toUpperCase();
				if (l1.indexOf("CLEAR") >= 0) {
					return -8;
				} else {
					return -8;
				}
			} else if (this.platform.equals("samsung")) {
				String key = this.canvas.getKeyName(-8).toUpperCase();
				if (key.indexOf("CLEAR") >= 0) {
					return -8;
				} else {
					return UNUSED;
				}

			} else if (this.platform.equals("siemens")) {
				return UNUSED;
			} else if (this.platform.equals("SE")) {
				String l1 = this.canvas.getKeyName(-8).toUpperCase();
				if (l1.indexOf("CLEAR") >= 0) {
					return -8;
				} else {
					if (l1.indexOf("C") >= 0) {
						return -8;
					}
					return -8;
				}
			} else {
				return UNUSED;
			}
		} catch (Throwable t) {
			return -8;
		}
	}

	/**
	 * Only one tag has a fourth soft key, fixed at -11, which mapKeyCode reports as DELETE.
	 */
	private int detectSoftKey4() {

		try {
			if (this.platform.equals("motorola")) {
				return UNUSED;
			} else if (this.platform.equals("nokia")) {
				return UNUSED;
			} else if (this.platform.equals("samsung")) {
				return UNUSED;
			} else if (this.platform.equals("siemens")) {
				return UNUSED;

			} else if (this.platform.equals("SE")) {
				return -11;
			} else {
				return UNUSED;
			}
		} catch (Throwable t) {
			return UNUSED;
		}

	}

	/**
	 * Maps the passed key-code to one of this class's key constants.
	 * 
	 * @param keyCode
	 *            the original key-code which should be one of the pre-defined
	 *            key-codes.
	 * @return the matching key constant which can be used in switch
	 *         statements. If an unsupported code had been passed, the value
	 *         KEY_CODE_UNKNOWN will be returned.
	 */
	public final int mapKeyCode(final int keyCode) {

		// Digits, star and pound use the standard Canvas codes and are matched before the detected
		// keys.
		switch (keyCode) {

		case Canvas.KEY_STAR:

			return KeyMapper.KEY_CODE_STAR;

		case Canvas.KEY_POUND:

			return KeyMapper.KEY_CODE_POUND;

		case Canvas.KEY_NUM0:

			return KeyMapper.KEY_CODE_NUM_0;

		case Canvas.KEY_NUM1:

			return KeyMapper.KEY_CODE_NUM_1;

		case Canvas.KEY_NUM2:

			return KeyMapper.KEY_CODE_NUM_2;

		case Canvas.KEY_NUM3:

			return KeyMapper.KEY_CODE_NUM_3;

		case Canvas.KEY_NUM4:

			return KeyMapper.KEY_CODE_NUM_4;

		case Canvas.KEY_NUM5:

			return KeyMapper.KEY_CODE_NUM_5;

		case Canvas.KEY_NUM6:

			return KeyMapper.KEY_CODE_NUM_6;

		case Canvas.KEY_NUM7:

			return KeyMapper.KEY_CODE_NUM_7;

		case Canvas.KEY_NUM8:

			return KeyMapper.KEY_CODE_NUM_8;

		case Canvas.KEY_NUM9:

			return KeyMapper.KEY_CODE_NUM_9;

		default:

			int gameAction;

			// Detected keys are compared before game actions, so a soft key whose code also
			// carries a game action is still reported as a soft key. The first match wins, in the
			// order left, right, clear, fourth, third.
			if (keyCode == this.softKeyLeft) {

				return KeyMapper.LEFT_SOFT1;

			}

			if (keyCode == this.softKeyRight) {

				return KeyMapper.RIGHT_SOFT1;

			}

			if (keyCode == this.clearKey) {

				return KeyMapper.BACK_KEY;

			}
			if (keyCode == this.softKey4) {
				return KeyMapper.DELETE;
			}

			if (keyCode == this.softKey3) {

				return KeyMapper.LEFT_SOFT3;

			}
			// -50 is always reported as CLEAR, whatever detection found.
			if (keyCode == -50) {
				return KeyMapper.CLEAR;
			}

			// getGameAction throws IllegalArgumentException for codes that are not valid keys, and
			// that becomes KEY_CODE_UNKNOWN. The remaining direction checks reuse the same result.
			try {

				gameAction = this.canvas.getGameAction(keyCode);

				if (gameAction == Canvas.UP) {

					return KeyMapper.UP_KEY;

				}

			} catch (IllegalArgumentException e) {

				return KeyMapper.KEY_CODE_UNKNOWN;

			}

			if (gameAction == Canvas.DOWN) {

				return KeyMapper.DOWN_KEY;

			}

			if (gameAction == Canvas.LEFT) {

				return KeyMapper.LEFT_KEY;

			}

			if (gameAction == Canvas.RIGHT) {

				return KeyMapper.RIGHT_KEY;

			}

			if (gameAction == Canvas.FIRE) {

				return KeyMapper.MIDDLE_KEY;

			}

			return KeyMapper.KEY_CODE_UNKNOWN;

		}
	}

}
