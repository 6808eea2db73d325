/*
 * Turns keyboard presses and mouse-click commands into named actions such as "Up", "Enter" or
 * "Reset", and sends each one to whichever game component is active. It also runs as a background
 * thread that carries out timed follow-up steps. The constructor converts fourteen comma-separated
 * lists of key names into lists of AWT key codes. keyPressed matches the pressed code against
 * those lists, and keyAction sends the resulting name on. Other components block input through
 * setStopKey, setFlag("keyNot") or sleepWait; run then performs the pending step, clears keyNot
 * and replays any queued click. thStart must be called before run does anything, and thStop only
 * pauses its inner loop.
 */
package classFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Acts as the key listener and focus listener, whose methods run on the event thread, and as a
 * thread whose run loop reads the same flags.
 */
public class EventHandler extends Thread implements KeyListener, FocusListener {
	private GameMode Gm;

	/**
	 * True while the key in slot 4 is held; it turns the right and left slots into ShiftRight and
	 * ShiftLeft.
	 */
	private boolean ShiftKey = false;
	/**
	 * LoopCount counts 50 ms ticks of the mapLocation loop. SleepWait is the delay in milliseconds
	 * for a pending sleepWait call.
	 */
	private int LoopCount, SleepWait;
	/**
	 * When keyNot or the stop key was set, or 0. keyPressed uses them for its 2000 ms timeout and
	 * its 5000 ms logging delay.
	 */
	private long KeyNotTime = 0, StopKeyTime = 0;
	// The run loop reads these flags while the event thread sets them, so they are volatile.
	private volatile boolean KeyNotFlag, BackFlag, WarpFlag, WaitFlag, ChuteFlag, MiniWaitFlag, StopKey = true, LoopFlag,
			NoMoveFlag;
	/**
	 * ThreadStart makes sure start() is called only once. ClickWait and ClickWait2 set the pace at
	 * which queued mouse clicks are replayed.
	 */
	private volatile boolean ThreadFlag, ThreadStart = false, ClickWait = false, ClickWait2 = false, SleepWaitFlag = false,
			ReturnDungeon = false, BackCheckFlag;

	/**
	 * Loop names the background loop task, and only "mapLocation" is acted on. ReturnClass and
	 * ReturnStr are the target of a delayed selectAction. StopKeyStr is the block reason that gets
	 * logged, and MouseClick is a queued click action.
	 */
	private String Loop = "", ReturnClass, ReturnStr, StopKeyStr = "", MouseClick = "";
	/**
	 * Always 14 entries, each a comma-separated list of decimal key codes, or "" if none. By
	 * keyPressed's mapping the slots are up, down, right, left, shift, shiftRight, shiftLeft,
	 * enter, cancel, status, subMenu, map, reset and password.
	 */
	private String[] KeyConfig;

	/**
	 * Rewrites the caller's array elements in place, normalised and lower-cased. Input entries
	 * past index 13 are ignored, and missing ones count as empty.
	 */
	EventHandler(GameMode Gm, String[] KeyConfig) {
		this.Gm = Gm;

		this.KeyConfig = new String[14];

		for (int i = 0; i < this.KeyConfig.length; i++) {
			if (i >= KeyConfig.length) {
				this.KeyConfig[i] = "";
			} else {
				KeyConfig[i] = Gm.replaceStr(KeyConfig[i], " ", "");
				KeyConfig[i] = Gm.replaceStr(KeyConfig[i], "^,|,$", "");

				this.KeyConfig[i] = KeyConfig[i].toLowerCase();
			}

			// The default applies only when the entry is empty before name lookup, so an entry of
			// only unknown names such as "foo" ends up "" and never matches a key.
			if (this.KeyConfig[i].equals("")) {
				if (i == 0) {
					this.KeyConfig[i] = "up,numpad8";
				} else if (i == 1) {
					this.KeyConfig[i] = "down,numpad2";
				} else if (i == 2) {
					this.KeyConfig[i] = "right,numpad6";
				} else if (i == 3) {
					this.KeyConfig[i] = "left,numpad4";
				} else if (i == 4) {
					this.KeyConfig[i] = "shift";
				} else if (i == 5) {
					this.KeyConfig[i] = "numpad9";
				} else if (i == 6) {
					this.KeyConfig[i] = "numpad7";
				} else if (i == 7) {
					this.KeyConfig[i] = "space,z,numpad5";
				} else if (i == 8) {
					this.KeyConfig[i] = "backspace,x,numpad0";
				} else if (i == 9) {
					this.KeyConfig[i] = "s,numpad3";
				} else if (i == 10) {
					this.KeyConfig[i] = "a,numpad1";
				} else if (i == 11) {
					this.KeyConfig[i] = "c,m";
				} else if (i == 12) {
					this.KeyConfig[i] = "r";
				} else if (i == 13) {
					this.KeyConfig[i] = "p";
				}
			}

			// Each known name becomes ",<code>" and unknown names are dropped. Example:
			// "space,z,numpad5" builds ",32,90,101", which becomes "32,90,101" once the leading
			// comma is removed below.
			String Key[] = this.KeyConfig[i].split(",");
			StringBuffer KeyStr = new StringBuffer();

			for (int j = 0; j < Key.length; j++) {
				if (Key[j].equals("0")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_0);
				} else if (Key[j].equals("1")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_1);
				} else if (Key[j].equals("2")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_2);
				} else if (Key[j].equals("3")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_3);
				} else if (Key[j].equals("4")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_4);
				} else if (Key[j].equals("5")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_5);
				} else if (Key[j].equals("6")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_6);
				} else if (Key[j].equals("7")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_7);
				} else if (Key[j].equals("8")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_8);
				} else if (Key[j].equals("9")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_9);
				} else if (Key[j].equals("a")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_A);
				} else if (Key[j].equals("b")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_B);
				} else if (Key[j].equals("c")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_C);
				} else if (Key[j].equals("d")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_D);
				} else if (Key[j].equals("e")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_E);
				} else if (Key[j].equals("f")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F);
				} else if (Key[j].equals("g")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_G);
				} else if (Key[j].equals("h")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_H);
				} else if (Key[j].equals("i")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_I);
				} else if (Key[j].equals("j")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_J);
				} else if (Key[j].equals("k")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_K);
				} else if (Key[j].equals("l")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_L);
				} else if (Key[j].equals("m")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_M);
				} else if (Key[j].equals("n")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_N);
				} else if (Key[j].equals("o")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_O);
				} else if (Key[j].equals("p")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_P);
				} else if (Key[j].equals("q")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_Q);
				} else if (Key[j].equals("r")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_R);
				} else if (Key[j].equals("s")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_S);
				} else if (Key[j].equals("t")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_T);
				} else if (Key[j].equals("u")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_U);
				} else if (Key[j].equals("v")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_V);
				} else if (Key[j].equals("w")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_W);
				} else if (Key[j].equals("x")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_X);
				} else if (Key[j].equals("y")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_Y);
				} else if (Key[j].equals("z")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_Z);
				} else if (Key[j].equals("at")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_AT);
				} else if (Key[j].equals("backslash")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_BACK_SLASH);
				} else if (Key[j].equals("backspace")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_BACK_SPACE);
				} else if (Key[j].equals("circumflex")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_CIRCUMFLEX);
				} else if (Key[j].equals("closebracket")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_CLOSE_BRACKET);
				} else if (Key[j].equals("colon")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_COLON);
				} else if (Key[j].equals("comma")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_COMMA);
				} else if (Key[j].equals("control")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_CONTROL);
				} else if (Key[j].equals("down")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_DOWN);
				} else if (Key[j].equals("f1")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F1);
				} else if (Key[j].equals("f2")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F2);
				} else if (Key[j].equals("f3")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F3);
				} else if (Key[j].equals("f4")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F4);
				} else if (Key[j].equals("f5")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F5);
				} else if (Key[j].equals("f6")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F6);
				} else if (Key[j].equals("f7")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F7);
				} else if (Key[j].equals("f8")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F8);
				} else if (Key[j].equals("f9")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F9);
				} else if (Key[j].equals("f10")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F10);
				} else if (Key[j].equals("f11")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F11);
				} else if (Key[j].equals("f12")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F12);
				} else if (Key[j].equals("f13")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F13);
				} else if (Key[j].equals("f14")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F14);
				} else if (Key[j].equals("f15")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F15);
				} else if (Key[j].equals("f16")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F16);
				} else if (Key[j].equals("f17")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F17);
				} else if (Key[j].equals("f18")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F18);
				} else if (Key[j].equals("f19")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F19);
				} else if (Key[j].equals("f20")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F20);
				} else if (Key[j].equals("f21")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F21);
				} else if (Key[j].equals("f22")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F22);
				} else if (Key[j].equals("f23")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F23);
				} else if (Key[j].equals("f24")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_F24);
				} else if (Key[j].equals("left")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_LEFT);
				} else if (Key[j].equals("minus")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_MINUS);
				} else if (Key[j].equals("numpad0")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD0);
				} else if (Key[j].equals("numpad1")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD1);
				} else if (Key[j].equals("numpad2")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD2);
				} else if (Key[j].equals("numpad3")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD3);
				} else if (Key[j].equals("numpad4")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD4);
				} else if (Key[j].equals("numpad5")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD5);
				} else if (Key[j].equals("numpad6")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD6);
				} else if (Key[j].equals("numpad7")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD7);
				} else if (Key[j].equals("numpad8")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD8);
				} else if (Key[j].equals("numpad9")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_NUMPAD9);
				} else if (Key[j].equals("openbracket")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_OPEN_BRACKET);
				} else if (Key[j].equals("period")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_PERIOD);
				} else if (Key[j].equals("right")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_RIGHT);
				} else if (Key[j].equals("semicolon")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_SEMICOLON);
				} else if (Key[j].equals("shift")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_SHIFT);
				} else if (Key[j].equals("slash")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_SLASH);
				} else if (Key[j].equals("space")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_SPACE);
				} else if (Key[j].equals("up")) {
					KeyStr.append(",");
					KeyStr.append(KeyEvent.VK_UP);
				}
			}
			// Removes the comma in front of the first code, so keyConfigCheck can parse every
			// element as an integer.
			this.KeyConfig[i] = Gm.replaceStr(KeyStr.toString(), "^,", "");
		}
		// StopKey starts as true and is not touched by clearFlag, so all keys except reset are
		// ignored until clearStopKey is called.
		clearFlag();
	}

	/**
	 * Keys bound to the reset slot skip the StopKey and keyNot blocks. While saving, every key is
	 * ignored, reset included.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		int K = event.getKeyCode();
		String Key = "";

		if (Gm.getValueBoolean("saveNow")) {
			return;
		}

		if (!keyConfigCheck(K, KeyConfig[12])) {
			if (StopKey) {
				// Presses made while the stop key is set are always dropped. Only once 5000 ms
				// have passed since setStopKey are they logged, unless the reason is "GameStart".
				// After clearStopKey the time is 0, so nothing is logged.
				if (StopKeyTime > 0) {
					if (((System.currentTimeMillis() - StopKeyTime) > 5000)) {
						if (!StopKeyStr.equals("GameStart")) {
							System.err.println("Prohibition of key operation [" + StopKeyStr + "]");
						}
					}
				}

				return;
			} else if (KeyNotFlag) {
				// Within 2000 ms of setFlag("keyNot", true) the key is dropped. After that the
				// pending step is treated as stuck, its flags are cleared and the key goes
				// through. If the time is 0, as after sleepWait, the key is always dropped.
				if (KeyNotTime > 0) {
					if (!((System.currentTimeMillis() - KeyNotTime) > 2000)) {
						return;
					}

					System.err.println("Key wait error");
					BackFlag = WarpFlag = WaitFlag = MiniWaitFlag = false;
					setFlag("keyNot", false);
				} else {
					return;
				}
			}
		}

		// A real key press cancels any queued click replay and its pacing.
		MouseClick = "";
		ClickWait = ClickWait2 = false;

		// Shift is checked first and only records that it is held; the press itself sends an empty
		// action. Enter and Escape come next and are fixed, whatever the configuration
		// says.
		if (keyConfigCheck(K, KeyConfig[4])) {
			ShiftKey = true;
		} else if (K == KeyEvent.VK_ENTER) {
			Key = "RealEnter";
		} else if (K == KeyEvent.VK_ESCAPE) {
			Key = "Escape";
		} else if (keyConfigCheck(K, KeyConfig[0])) {
			Key = "Up";
		} else if (keyConfigCheck(K, KeyConfig[1])) {
			Key = "Down";
		} else if (keyConfigCheck(K, KeyConfig[5])) {
			Key = "ShiftRight";
		} else if (keyConfigCheck(K, KeyConfig[6])) {
			Key = "ShiftLeft";
		} else if (keyConfigCheck(K, KeyConfig[7])) {
			Key = "Enter";
		} else if (keyConfigCheck(K, KeyConfig[8])) {
			Key = "Cancel";
		} else if (keyConfigCheck(K, KeyConfig[9])) {
			Key = "Status";
		} else if (keyConfigCheck(K, KeyConfig[10])) {
			Key = "SubMenu";
		} else if (keyConfigCheck(K, KeyConfig[11])) {
			Key = "Map";
		} else if (keyConfigCheck(K, KeyConfig[12])) {
			Key = "Reset";
		} else if (keyConfigCheck(K, KeyConfig[13])) {
			Key = "Password";
		} else if (keyConfigCheck(K, KeyConfig[2])) {
			if (ShiftKey) {
				Key = "ShiftRight";
			} else {
				Key = "Right";
			}
		} else if (keyConfigCheck(K, KeyConfig[3])) {
			if (ShiftKey) {
				Key = "ShiftLeft";
			} else {
				Key = "Left";
			}
		}

		// A shift press or an unmatched key passes "" through, and the receiving component gets an
		// empty action.
		keyAction(Key);
	}

	/**
	 * Routes to the first matching handler: debug password, reset, spell mode, a panel mode,
	 * battle, then dungeon. Without DEBUG, "Password" falls through and is sent like any other
	 * action.
	 */
	public void keyAction(String key) {
		if (key.equals("Password") && Gm.DEBUG) {
			// Shows and focuses the text field for typing a debug command, then repaints the panel
			// so it appears.
			Gm.setValueBoolean("debugCommand", true);

			Gm.FRAME.TXT.setEnabled(true);
			Gm.FRAME.TXT.setVisible(true);
			Gm.FRAME.TXT.requestFocusInWindow();
			Gm.FRAME.TXT.setText("");
			Gm.FRAME.TXT.validate();
			Gm.FRAME.MP.paintRepaint();
		} else if (key.equals("Reset")) {
			Gm.reset();
		} else if (Gm.SPELL_EF.getValueBoolean("spellMode")) {
			Gm.SPELL_EF.keyPress(key);
		} else if (!Gm.FRAME.MP.getValueStr("mode").equals("")) {
			Gm.FRAME.MP.keyPress(key);
		} else if (Gm.BATTLE.getValueBoolean("battleMode")) {
			Gm.BATTLE.keyPress(key);
		} else if (Gm.modeGet().equals("dungeon")) {
			Gm.DUNGEON.keyPress(key);
		} else {
			System.err.println("KeyPress:EventHandler");
		}
	}

	/**
	 * The click counterpart of keyPressed. It follows the same saving and blocking rules, but has
	 * no 2000 ms timeout, so a click during keyNot is always dropped, as is any click while the
	 * stop key is set.
	 */
	public void clickAction(String click) {
		if (Gm.getValueBoolean("saveNow")) {
			return;
		}

		if (!click.equals("Reset")) {
			if (StopKey || KeyNotFlag) {
				return;
			}
		}

		keyAction(click);
	}

	/**
	 * Splits the stored list and compares each element as an integer. The empty check is needed
	 * because "".split(",") yields [""], and parseInt would throw on it.
	 */
	private boolean keyConfigCheck(int key, String code) {
		if (code.equals("")) {
			return false;
		}

		String Key[] = code.split(",");

		boolean result = false;

		for (int i = 0; i < Key.length; i++) {
			if (key == Integer.parseInt(Key[i])) {
				result = true;
				break;
			}
		}

		if (result) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the shift slot is tracked on release. Every other key acts on press alone.
	 */
	public void keyReleased(KeyEvent event) {
		int K = event.getKeyCode();

		if (keyConfigCheck(K, KeyConfig[4])) {
			ShiftKey = false;
		}
	}

	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Clears shift, because the release may be delivered to another component after focus moves
	 * away.
	 */
	public void focusLost(FocusEvent event) {
		ShiftKey = false;
	}

	public void focusGained(FocusEvent event) {
	}

	/**
	 * Unknown keys are ignored here, and the matching getters return 0 or "".
	 */
	public void setValue(String key, int value) {
		if (key.equals("loopCount")) {
			LoopCount = value;
		}
	}

	public void setValueString(String key, String value) {
		if (key.equals("mouseClick")) {
			MouseClick = value;
		}
	}

	public int getValue(String key) {
		if (key.equals("loopCount")) {
			return (LoopCount);
		}

		return (0);
	}

	/**
	 * Setting keyNot also stamps the time for keyPressed's 2000 ms timeout. The stop key and
	 * SleepWaitFlag cannot be set here; they go through setStopKey and sleepWait.
	 */
	public void setFlag(String key, boolean flag) {
		if (key.equals("keyNot")) {
			KeyNotFlag = flag;

			if (flag) {
				KeyNotTime = System.currentTimeMillis();
			} else {
				KeyNotTime = 0;
			}
		} else if (key.equals("back")) {
			BackFlag = flag;
		} else if (key.equals("backCheck")) {
			BackCheckFlag = flag;
		} else if (key.equals("warp")) {
			WarpFlag = flag;
		} else if (key.equals("wait")) {
			WaitFlag = flag;
		} else if (key.equals("chute")) {
			ChuteFlag = flag;
		} else if (key.equals("loop")) {
			LoopFlag = flag;
		} else if (key.equals("noMove")) {
			NoMoveFlag = flag;
		} else if (key.equals("thread")) {
			ThreadFlag = flag;
		} else if (key.equals("returnDungeon")) {
			ReturnDungeon = flag;
		} else if (key.equals("miniWait")) {
			MiniWaitFlag = flag;
		} else if (key.equals("clickWait")) {
			ClickWait = flag;
		} else if (key.equals("clickWait2")) {
			ClickWait2 = flag;
		}
	}

	/**
	 * The two click-wait flags can be set but are not readable through this getter. Unknown keys
	 * give false.
	 */
	public boolean getFlag(String key) {
		if (key.equals("keyNot")) {
			return (KeyNotFlag);
		} else if (key.equals("back")) {
			return (BackFlag);
		} else if (key.equals("backCheck")) {
			return (BackCheckFlag);
		} else if (key.equals("warp")) {
			return (WarpFlag);
		} else if (key.equals("wait")) {
			return (WaitFlag);
		} else if (key.equals("chute")) {
			return (ChuteFlag);
		} else if (key.equals("loop")) {
			return (LoopFlag);
		} else if (key.equals("noMove")) {
			return (NoMoveFlag);
		} else if (key.equals("thread")) {
			return (ThreadFlag);
		} else if (key.equals("returnDungeon")) {
			return (ReturnDungeon);
		} else if (key.equals("miniWait")) {
			return (MiniWaitFlag);
		} else if (key.equals("stopKey")) {
			return (StopKey);
		}

		return (false);
	}

	public void setString(String key, String Str) {
		if (key.equals("loop")) {
			Loop = Str;
		}
	}

	public String getString(String key) {
		if (key.equals("loop")) {
			return (Loop);
		}

		return ("");
	}

	/**
	 * Blocks every key and click except reset until clearStopKey. Str is the reason printed for
	 * presses made after 5000 ms.
	 */
	public void setStopKey(String Str) {
		StopKey = true;
		StopKeyStr = Str;
		StopKeyTime = System.currentTimeMillis();
	}

	public void clearStopKey() {
		StopKey = false;
		StopKeyTime = 0;
	}

	/**
	 * The first call clears the flags, enables the loop and starts the thread. Later calls clear
	 * and re-enable it only if thStop was called, so a running loop keeps its pending flags.
	 */
	public void thStart() {
		boolean flag = false;

		if (!ThreadStart) {
			ThreadStart = true;
			flag = true;
		}

		if (!ThreadFlag || flag) {
			clearFlag();
			ThreadFlag = true;
		}

		// the thread itself is started only once
		if (flag) {
			start();
		}
	}

	/**
	 * Leaves StopKey, ThreadFlag and the click flags unchanged.
	 */
	public void clearFlag() {
		KeyNotFlag = BackFlag = WarpFlag = NoMoveFlag = WaitFlag = LoopFlag = ChuteFlag = SleepWaitFlag = ReturnDungeon = BackCheckFlag = MiniWaitFlag = false;
		KeyNotTime = 0;
	}

	public void thStop() {
		ThreadFlag = false;
	}

	/**
	 * MP and D are read once when the thread starts, so later code here uses those same objects.
	 * After thStop the outer loop keeps iterating while ThreadStart is true.
	 */
	public void run() {
		int count = 0;
		MainPanel MP = Gm.FRAME.MP;
		DungeonMode D = Gm.DUNGEON;

		while (ThreadStart) {
			while (ThreadFlag) {
				count++;

				// Keeps count from overflowing past Integer.MAX_VALUE by wrapping it back to 0.
				if (count > 999999999) {
					count = 0;
				}

				// A delayed action: sleep, release keyNot, then call selectAction on the named
				// mode. keyNot is cleared first so that the action can set it again for its own
				// step.
				if (SleepWaitFlag) {
					tmpSleep(SleepWait);

					count = 0;

					SleepWaitFlag = false;

					setFlag("keyNot", false);

					if (ReturnClass.equals("town")) {
						Gm.TOWN.selectAction(ReturnStr);
					} else if (ReturnClass.equals("dungeon")) {
						Gm.DUNGEON.selectAction(ReturnStr);
					} else if (ReturnClass.equals("battle")) {
						Gm.BATTLE.selectAction(ReturnStr);
					}
				} else if (KeyNotFlag) {
					// Plays the step sound and turns right twice with a 100 ms pause, so the
					// dungeon view changes in two visible steps.
					if (BackFlag) {
						Gm.SOUND.sePlay("walk");
						D.move("rightTurn");

						tmpSleep(100);

						Gm.SOUND.sePlay("walk");
						BackCheckFlag = false;
						D.move("rightTurn");
					} else if (WarpFlag) {
						// Blanks the view and repaints before the warp resolves, which shows one
						// empty frame for 100 ms.
						MP.paintRepaint();
						MP.noneViewSet();
						MP.paintRepaint();

						tmpSleep(100);

						if (ReturnDungeon) {
							ReturnDungeon = false;
							Gm.SPELL_EF.setValueBoolean("spellMode", false);
							D.returnGround();
						} else if (NoMoveFlag) {
							D.viewSet();
							NoMoveFlag = false;

							if (!D.encounterCheck()) {
								MP.paintRepaint();
							}
						} else {
							D.move("none");
							// A spinner reached here asks for a step of its own (warp with noMove).
							if (NoMoveFlag) continue;
						}
					} else if (WaitFlag) {
						tmpSleep(1000);
					} else if (MiniWaitFlag) {
						tmpSleep(500);
					}

					// Every pending step ends with a 60 ms pause and then releases input, so at
					// least 60 ms pass before the next key is accepted.
					tmpSleep(60);

					count = 0;
					BackFlag = WarpFlag = WaitFlag = MiniWaitFlag = false;
					setFlag("keyNot", false);

					// The first replay after ClickWait waits an extra 300 ms and then switches to
					// ClickWait2, and later replays wait only 30 ms. A click is replayed only
					// after keyNot has been cleared, so clickAction accepts it.
					if (Gm.MouseOperation) {
						if (ClickWait) {
							tmpSleep(300);
							ClickWait2 = true;
							ClickWait = false;
						} else if (ClickWait2) {
							tmpSleep(30);
						}

						if (!MouseClick.equals("")) {
							clickAction(MouseClick);
						}
					}
				}

				// Every 50 ms tick adds one to LoopCount, and at 10 ticks, about 500 ms, the map
				// location changes. LoopFlag is checked again after the sleep because another
				// thread may have cleared it.
				if (LoopFlag) {
					if (Loop.equals("mapLocation")) {
						tmpSleep(50);

						LoopCount++;

						if (LoopFlag) {
							if (LoopCount >= 10) {
								count = 0;
								LoopCount = 0;
								MP.mapLocationChange();
								MP.paintRepaint();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets keyNot directly without a time stamp, so keyPressed applies no 2000 ms timeout, and run
	 * performs the call after WaitTime ms. Class must not be null because run compares it with
	 * equals, and values other than town, dungeon or battle cause no call.
	 */
	public void sleepWait(String Class, String Str, int WaitTime) {
		SleepWait = WaitTime;
		ReturnClass = Class;
		ReturnStr = Str;
		SleepWaitFlag = KeyNotFlag = true;
	}

	/**
	 * Uses a timed Object.wait on this object, which must be done while holding its monitor, hence
	 * synchronized. A time of 0 waits until notified.
	 */
	public synchronized void tmpSleep(long time) {
		try {
			wait(time);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns to the idle state without touching StopKey or the thread flags.
	 */
	public void reset() {
		clearFlag();

		ShiftKey = false;
		LoopCount = SleepWait = SleepWait = 0;
		Loop = ReturnClass = ReturnStr = MouseClick = "";
		ClickWait = ClickWait2 = false;
	}
}
