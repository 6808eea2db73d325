package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/** A party of the shipped game in the maze, and the steps the maze tests share. */
public abstract class MazeTest extends GameTest {
	protected PartyModel pt;

	/** A fighter and a thief (both neutral) in the maze on B1 at 0,0 facing north, the camp left. */
	protected void party() throws Exception {
		start();
		key("Enter");
		Gm.setActiveParty(Gm.checkActiveParty());
		String[] names = {"Figo", "Thia"};
		for (int i = 0; i < 2; i++) {
			int pc = Gm.getPcNum(Gm.getPcMax());
			Gm.PC[pc].create(names[i], 0, 0, i * 3, 1, new int[] {15, 12, 12, 15, 15, 12});
			Gm.setPcMax(Gm.getPcMax() + 1);
			Gm.PC[pc].setValue("hpMax", 99);
			Gm.PC[pc].setValue("hp", 99);
			Gm.PARTY[Gm.getActiveParty()].addMember(pc);
		}
		pt = Gm.PARTY[Gm.getActiveParty()];
		for (String[] rates : Gm.Dd.EncounterRate) java.util.Arrays.fill(rates, "0");
		key("Cancel", "Enter", "Enter");
		assertTrue(screen().contains("Leave camp"));
		key("Down", "Down", "Enter", "Cancel");
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	/** Keys as the window passes them: each waits until the last one's key-wait is over. */
	@Override
	protected void key(String... names) throws Exception {
		for (String name : names) {
			waitFor(() -> !Gm.EH.getFlag("keyNot"), 5000);
			super.key(name);
		}
	}

	/** A step onto a square that drops the party (chute, shaft, rock): the landing waits for the next key. */
	protected void fall(String name) throws Exception {
		waitFor(() -> !Gm.EH.getFlag("keyNot"), 5000);
		SwingUtilities.invokeAndWait(() -> Gm.EH.keyAction(name));
		waitFor(() -> !Gm.EH.getFlag("keyNot"), 5000);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Puts the party on a square (floor index, x, y, facing 0 north 1 east 2 south 3 west), no encounters. */
	protected void at(int floor, int x, int y, int dir) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			pt.setValue("floor", floor);
			pt.setValue("x", x);
			pt.setValue("y", y);
			pt.setValue("direction", dir);
			Gm.DUNGEON.viewSet();
		});
	}

	protected void assertAt(int floor, int x, int y) {
		assertEquals(floor + "," + x + "," + y, pt.getValue("floor") + "," + pt.getValue("x") + "," + pt.getValue("y"));
	}

	protected Object mp(String name) throws Exception {
		Field f = MainPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Gm.FRAME.MP);
	}

	/** Moves the cursor of the shown list to the row that reads label and takes it. */
	protected void choose(String label) throws Exception {
		String[] rows = (String[]) mp("SelectElement");
		int row = -1;
		for (int i = 0; i < rows.length; i++) if (rows[i].trim().equals(label)) row = i;
		assertTrue(row > -1, label + " not in " + String.join("|", rows));
		while ((Integer) mp("Select") != row) key((Integer) mp("Select") < row ? "Down" : "Up");
		key("Enter");
	}

	/** A field of the maze's DungeonMode (its map arrays are live). */
	protected Object dm(String name) throws Exception {
		Field f = DungeonMode.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Gm.DUNGEON);
	}
}
