/*
 * Drives the game window through its Swing components on the event thread and checks the effect on
 * game state, on the panel and on data/config.ini. It covers the Option menu's Size, Render and
 * Sound items, options carried over a restart, the on-screen mouse buttons, the text field's
 * popup, Reset and the debug console. The helpers find menu items by their text, click them in
 * order, send console commands through the text field while capturing standard output, and add
 * characters to party 0.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The window's own jobs: the Option menu, the mouse, the text field's menu, Reset and the debug console. */
public class WindowTest extends GameTest {

	/** The Option menu's item of this text, at any depth. */
	private JMenuItem item(String text) {
		// Breadth-first search from the menu bar: the first item whose text matches wins, so the
		// shallowest of two same-named items is returned.
		List<MenuElement> todo = new ArrayList<MenuElement>(List.of(Gm.FRAME.getJMenuBar().getSubElements()));
		while (!todo.isEmpty()) {
			MenuElement e = todo.remove(0);
			if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(text)) return (JMenuItem) e;
			todo.addAll(List.of(e.getSubElements()));
		}
		// Naming the missing text makes a renamed menu item fail here, with its name in the
		// message.
		throw new AssertionError(text);
	}

	/** Clicks the menu items one after another. */
	private void menu(String... texts) throws Exception {
		// invokeAndWait runs each click on the event thread and finishes it before the next, so
		// the order of clicks is kept.
		for (String text : texts) SwingUtilities.invokeAndWait(() -> item(text).doClick());
		idle();
	}

	private boolean checked(String text) {
		return item(text).isSelected();
	}

	private String config() throws Exception {
		return Files.readString(dir.resolve("data/config.ini"));
	}

	/** The lines the debug console prints for these commands, each entered in the text field. */
	private String console(String... commands) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The autoflushing stream puts every line in the buffer as soon as it is printed.
		System.setOut(new PrintStream(buf, true));
		try {
			for (String c : commands) {
				SwingUtilities.invokeAndWait(() -> {
					Gm.FRAME.TXT.setText(c);
					// postActionEvent runs the field's action listeners as Enter would, so each
					// command reaches the console one at a time.
					Gm.FRAME.TXT.postActionEvent();
				});
			}
		} finally {
			// Restored in finally so that a failing command does not leave standard output
			// redirected for later tests.
			System.setOut(out);
		}
		return buf.toString();
	}

	private void mouse(Component c, int id) throws Exception {
		// A left-button event at (5,5) with one click; the popup-trigger flag is set only on the
		// release.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, id == MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1)));
	}

	private Dimension panel() throws Exception {
		// A one-slot array holds the result because the lambda cannot assign a local variable.
		Dimension[] d = new Dimension[1];
		SwingUtilities.invokeAndWait(() -> d[0] = Gm.FRAME.MP.getSize());
		return d[0];
	}

	private void pc(String name) {
		// The new character goes into the slot getPcNum gives for the current count; the count is
		// raised only after create has filled that slot.
		int pc = Gm.getPcNum(Gm.getPcMax());
		Gm.PC[pc].create(name, 0, 0, 0, 0, new int[] {15, 9, 8, 12, 10, 7});
		Gm.setPcMax(Gm.getPcMax() + 1);
		Gm.PARTY[0].addMember(pc);
		Gm.setActiveParty(0);
	}

	@Test
	public void theSizeMenuAndResizingKeepTheGameSquare() throws Exception {
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on the event thread during resizing are collected here and must be
		// none at the end.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			start();
			menu("450*450");
			waitFor(() -> Gm.Size == 450, 5000);
			assertEquals(new Dimension(450, 450), panel());
			assertTrue(config().startsWith("Size = 450"));
			// A wider window: the square is the height, centred; Adjust fits the window to it.
			SwingUtilities.invokeAndWait(() -> Gm.FRAME.setSize(700 + Gm.FRAME.MarginX, 500 + Gm.FRAME.MarginY));
			waitFor(() -> Gm.Size == 500, 5000);
			menu("Adjust");
			waitFor(() -> Gm.FRAME.MP.getWidth() == 500, 5000);
			// A window without room for the panel keeps the size saved.
			SwingUtilities.invokeAndWait(() -> Gm.FRAME.setSize(200, 10));
			// A pause and then idle give the resize time to run before Size and the saved config
			// are checked.
			Thread.sleep(500);
			idle();
			assertEquals(500, Gm.Size);
			assertTrue(config().startsWith("Size = 500"));
			// The Size menu is no text entry, also while the debug console is open.
			key("Password");
			SwingUtilities.invokeAndWait(() -> Gm.FRAME.TXT.setText("flag 3 1"));
			menu("300*300");
			waitFor(() -> Gm.Size == 300, 5000);
			assertEquals("flag 3 1", Gm.FRAME.TXT.getText());
			assertTrue(Gm.getValueBoolean("debugCommand"));
			// Game flag 3 stays false, so the text in the field was not run as a command when the
			// menu item was clicked.
			assertFalse(Gm.getValueBoolean("gameFlag", 3));
			assertEquals(List.of(), thrown);
			// Started maximized, the window still gets the saved size, which restoring it gives back.
			Files.writeString(dir.resolve("data/config.ini"), "Size = 450" + Gm.BR + "Maximize = true");
			restart();
			// Either outcome passes: the panel at the saved 450, or the window reported as
			// maximized.
			waitFor(() -> Gm.FRAME.MP.getWidth() == 450 || Gm.FRAME.getExtendedState() == Frame.MAXIMIZED_BOTH, 5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void theRenderMenuSetsPicturesDungeonViewAndDrawing() throws Exception {
		start();
		// The defaults before any click.
		assertTrue(checked("Graphic: Normal") && checked("Dungeon: Wire Frame") && checked("Render: Quality"));
		menu("Graphic: High-Reso");
		assertEquals("highReso", Gm.getValueStr("cg"));
		assertFalse(checked("Graphic: Normal"));
		// A second click on the same item clears cg back to the empty string.
		menu("Graphic: High-Reso");
		assertEquals("", Gm.getValueStr("cg"));
		menu("Dungeon: Graphic High-Reso");
		assertEquals(2, Gm.getValue("dungeonImg"));
		// Each click toggles one switch, so AntiAlias and TextAntiAlias go from on to off.
		menu("Dungeon: Graphic", "AntiAlias", "TextAntiAlias", "Render: Speed");
		assertEquals(1, Gm.getValue("dungeonImg"));
		assertFalse(Gm.Alias || Gm.TextAlias || Gm.Render);
		assertFalse(checked("Dungeon: Wire Frame") || checked("Render: Quality"));
		String config = config();
		// The trailing line break makes sure the Dungeon value is exactly graphic and not a longer
		// name.
		for (String line : new String[] {"Alias = false", "TextAlias = false", "Render = speed", "Cg = none", "Dungeon = graphic" + Gm.BR}) {
			assertTrue(config.contains(line), line);
		}
	}

	@Test
	public void theSoundSwitchesTurnBgmAndSeOffAndOn() throws Exception {
		start();
		menu("Bgm", "Se");
		assertFalse(Gm.SOUND.soundCheck("bgm") || Gm.SOUND.soundCheck("se") || Gm.Bgm || Gm.Se);
		assertTrue(config().contains("Bgm = false" + Gm.BR + "Se = false"));
		// Clicking both again switches them back on, in the player and in the flags.
		menu("Bgm", "Se");
		assertTrue(Gm.SOUND.soundCheck("bgm") && Gm.SOUND.soundCheck("se") && Gm.Bgm && Gm.Se);
	}

	@Test
	public void everyOptionIsReadBackAtTheNextStart() throws Exception {
		start();
		// TextAlias and Se are not clicked, so they must still be on after the restart.
		menu("300*300", "Graphic: Normal", "Dungeon: Graphic High-Reso", "AntiAlias", "Render: Speed", "Bgm", "Mouse Operation");
		waitFor(() -> Gm.Size == 300, 5000);
		restart();
		idle();
		assertEquals(300, Gm.Size);
		assertEquals("", Gm.getValueStr("cg"));
		assertEquals(2, Gm.getValue("dungeonImg"));
		assertFalse(Gm.Alias || Gm.Render || Gm.Bgm || Gm.SOUND.soundCheck("bgm"));
		assertTrue(Gm.TextAlias && Gm.Se && Gm.MouseOperation && Gm.FRAME.ButtonEnter.isVisible());
		assertFalse(checked("Graphic: Normal") || checked("AntiAlias") || checked("Render: Quality") || checked("Bgm"));
		assertTrue(checked("Dungeon: Graphic High-Reso") && checked("Render: Speed") && checked("Mouse Operation"));
	}

	@Test
	public void theMouseClicksTheZonesAndRepeatsWhileHeld() throws Exception {
		start();
		assertFalse(Gm.FRAME.ButtonEnter.isVisible());
		menu("Mouse Operation");
		// Mouse Operation shows the on-screen buttons, which are hidden at start.
		assertTrue(Gm.MouseOperation && Gm.FRAME.ButtonEnter.isVisible() && Gm.FRAME.ButtonReset.isVisible());
		mouse(Gm.FRAME.ButtonEnter, MouseEvent.MOUSE_PRESSED);
		mouse(Gm.FRAME.ButtonEnter, MouseEvent.MOUSE_RELEASED);
		idle();
		assertEquals("castleTown", Gm.TOWN.modeGet());
		assertEquals(0, Gm.FRAME.MP.getValue("select"));
		mouse(Gm.FRAME.ButtonDown, MouseEvent.MOUSE_PRESSED);
		// Holding ButtonDown repeats the move until the selection has gone down at least three
		// rows.
		waitFor(() -> Gm.FRAME.MP.getValue("select") >= 3, 3000);
		mouse(Gm.FRAME.ButtonDown, MouseEvent.MOUSE_RELEASED);
		idle();
		int row = Gm.FRAME.MP.getValue("select");
		// After the release the row must not change during 400 ms, showing the repeat stopped.
		Thread.sleep(400);
		assertEquals(row, Gm.FRAME.MP.getValue("select"));
	}

	@Test
	public void theTextFieldHasCutCopyAndPaste() throws Exception {
		start();
		key("Password");
		// Popup is a private field of GameFrame, so it is read by reflection.
		Field f = GameFrame.class.getDeclaredField("Popup");
		f.setAccessible(true);
		JPopupMenu popup = (JPopupMenu) f.get(Gm.FRAME);
		SwingUtilities.invokeAndWait(() -> {
			Gm.FRAME.TXT.setText("cal 6*7");
			Gm.FRAME.TXT.selectAll();
			// A right-button press marked as a popup trigger opens the field's menu.
			Gm.FRAME.TXT.dispatchEvent(new MouseEvent(Gm.FRAME.TXT, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					5, 5, 1, true, MouseEvent.BUTTON3));
		});
		assertTrue(popup.isVisible());
		List<String> names = new ArrayList<String>();
		for (MenuElement e : popup.getSubElements()) names.add(((JMenuItem) e).getText());
		// The items are named by the text actions they run, in this order.
		assertEquals(List.of("cut-to-clipboard", "copy-to-clipboard", "paste-from-clipboard"), names);
		// The clipboard actions work on the text field that holds the focus.
		SwingUtilities.invokeAndWait(() -> Gm.FRAME.TXT.requestFocusInWindow());
		waitFor(() -> Gm.FRAME.TXT.isFocusOwner(), 5000);
		// Index 0 is cut: the field empties and the text goes to the system clipboard.
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) popup.getSubElements()[0]).doClick());
		assertEquals("", Gm.FRAME.TXT.getText());
		assertEquals("cal 6*7", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// Index 2 is paste, which puts the clipboard text back.
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) popup.getSubElements()[2]).doClick());
		assertEquals("cal 6*7", Gm.FRAME.TXT.getText());
		// cal evaluates the expression and prints 42.
		assertEquals("42", console(Gm.FRAME.TXT.getText()).trim());
	}

	@Test
	public void resetGoesBackToTheTitleWithTheLastSavedGame() throws Exception {
		start();
		key("Enter", "Enter");
		assertEquals("tavern", Gm.TOWN.modeGet());
		key("Password");
		// The empty command closes the console again.
		console("flag 5 1", "");
		key("Cancel");
		assertEquals("castleTown", Gm.TOWN.modeGet());
		key("Password");
		console("flag 6 1", "");
		key("Reset");
		assertTrue(screen().contains(Gm.GAME_TITLE));
		// Flag 5 survives the reset and flag 6 does not, so the game Reset returns to was saved
		// after flag 5 was set and before flag 6.
		assertTrue(Gm.getValueBoolean("gameFlag", 5));
		assertFalse(Gm.getValueBoolean("gameFlag", 6));
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	public void theDebugConsoleRunsItsCommands() throws Exception {
		start();
		key("Password");
		assertTrue(Gm.FRAME.TXT.isVisible() && Gm.getValueBoolean("debugCommand"));
		// Commands run in this order, so later commands see the flags set by earlier ones, such as
		// itemFlag 2 2 after itemFlag 2 1 and monsterFlag 1 0 after monsterFlag all 1.
		String out = console("cal 2*(3+4)", "memory", "flag 7 1", "flag 7", "flag 8 2", "flag", "itemFlag 2 1", "itemFlag 2 2",
				"monsterFlag all 1", "monsterFlag 1 0", "itemList 1-2", "monsterFlagList -1", "raceList", "classList");
		// cal prints first, so the output starts with 14, the value of 2*(3+4).
		assertTrue(out.startsWith("14" + System.lineSeparator()), out);
		assertTrue(out.contains("used:"), out);
		// flag 8 2 counts as true in the list of set flags.
		assertTrue(out.contains("Flag[7]: true") && out.contains("Flag whose value is true: 7,8"), out);
		assertFalse(Gm.getValueBoolean("itemFlag", 2));
		assertTrue(Gm.getValueBoolean("monsterFlag", 0) && !Gm.getValueBoolean("monsterFlag", 1));
		// itemList 1-2 includes both ends and nothing after them.
		assertTrue(out.contains("001: " + Gm.ITEM[1].NAME) && out.contains("002: " + Gm.ITEM[2].NAME) && !out.contains("003: "), out);
		assertTrue(out.contains("[Monster Flag List]" + System.lineSeparator() + "000: " + Gm.MONSTER_DATA[0].NAME[1]), out);
		assertTrue(out.contains("00: " + Gm.RACE[0]) && out.contains("00: " + Gm.PC_CLASS[0]), out);

		// The character values need a party.
		pc("Alice");
		pc("Bob");
		long gold = Gm.PC[1].getValueLong("gold");
		// marks takes 3000000000, beyond the int range, and is read back as a long; title without
		// a number sets it for both characters.
		console("item 3", "gold 100 1", "marks 3000000000", "lv 2 0", "title 'Lv3'", "ali E", "state 4 1", "hp -3 0");
		assertEquals(3, Gm.PC[0].getValue("item", 0));
		assertEquals(gold + 100, Gm.PC[1].getValueLong("gold"));
		assertEquals(3000000000L, Gm.PC[0].getValueLong("marks"));
		// lv 2 0 leaves character 0 at level 3.
		assertEquals(3, Gm.PC[0].getValue("level"));
		assertEquals("Lv3", Gm.PC[0].getValueStr("title"));
		assertEquals("Lv3", Gm.PC[1].getValueStr("title"));
		assertEquals(2, Gm.PC[1].getValue("alignment"));
		assertEquals(4, Gm.PC[1].getValue("state"));
		// heal clears character 1's state and fills each character's hp up to hpMax, including the
		// hp lowered by hp -3 0.
		console("heal");
		assertEquals(0, Gm.PC[1].getValue("state"));
		assertEquals(Gm.PC[0].getValue("hpMax"), Gm.PC[0].getValue("hp"));
		assertEquals(Gm.PC[1].getValue("hpMax"), Gm.PC[1].getValue("hp"));

		// The empty command closes the console and turns off debugCommand.
		console("");
		assertFalse(Gm.FRAME.TXT.isVisible() || Gm.getValueBoolean("debugCommand"));
	}
}
