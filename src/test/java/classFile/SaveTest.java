/*
 * Checks that the roster, the parties, the flags, checked map squares and item stock survive a
 * save followed by a restart, and how deleting and clearing change the roster. New characters go
 * through the order list: getPcNum maps a position to a character number, and create asserts which
 * number each new character receives.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The roster, the parties and the save file. */
public class SaveTest extends GameTest {

	/**
	 * Takes the number at position getPcMax of the order list; the assert pins the slot the test
	 * expects that to be.
	 */
	private void create(int slot, String name) {
		int pc = Gm.getPcNum(Gm.getPcMax());
		Gm.PC[pc].create(name, 0, 0, 0, 0, new int[] {15, 9, 8, 12, 10, 7});
		Gm.setPcMax(Gm.getPcMax() + 1);
		assertEquals(slot, pc);
	}

	@Test
	public void aSavedGameComesBackAtTheNextStart() throws Exception {
		start();
		create(0, "Alice");
		create(1, "Bob");
		Gm.PC[0].putItem(3, 1);
		Gm.PC[0].setValueLong("gold", 1234);
		Gm.PARTY[0].addMember(0);
		Gm.setActiveParty(0);
		// Bob's party waits in the maze.
		Gm.PARTY[1].addMember(1);
		Gm.PARTY[1].setValue("dungeonNumber", 0);
		Gm.PARTY[1].setValue("x", 3);
		Gm.controlFlag("5,1<>item,2,1");
		Gm.DUNGEON.setCheckedSpace(0, 1, 2, 3, true);
		// Saved under the name test, which restart then reads back.
		Gm.save("test");

		restart();
		assertEquals(2, Gm.getPcMax());
		assertEquals("Alice", Gm.PC[0].getName());
		assertEquals(15, Gm.PC[0].getValue("ability", 0));
		assertEquals(1234, Gm.PC[0].getValueLong("gold"));
		assertEquals(3, Gm.PC[0].getValue("item", 0));
		// Alice's party field holds 0 after loading.
		assertEquals(0, Gm.PC[0].getValue("party"));
		assertEquals(0, Gm.PARTY[0].getMember(0));
		assertEquals(0, Gm.getActiveParty());
		assertEquals(1, Gm.PARTY[1].getMember(0));
		assertEquals(3, Gm.PARTY[1].getValue("x"));
		assertTrue(Gm.getValueBoolean("gameFlag", 5) && Gm.getValueBoolean("itemFlag", 2));
		assertTrue(Gm.DUNGEON.getCheckedSpace(0, 1, 2, 3));
		assertEquals(5, Gm.ITEM[4].getValue("stock"));
	}

	@Test
	public void theActivePartyInTheMazeWaitsThereAfterAStart() throws Exception {
		start();
		create(0, "Alice");
		Gm.PARTY[0].addMember(0);
		Gm.PARTY[0].setValue("dungeonNumber", 0);
		Gm.setActiveParty(0);
		Gm.save("test");
		restart();
		// Party 0 was left in the maze, so the active party after loading is party 1, which is
		// empty.
		assertEquals(1, Gm.getActiveParty());
		assertEquals(0, Gm.PARTY[1].getMemberNum());
	}

	@Test
	public void aDeletedCharacterLeavesTheOrderListAndItsNumberGoesLast() throws Exception {
		start();
		create(0, "Alice");
		create(1, "Bob");
		create(2, "Cid");
		// Positions 0 and 1 now hold numbers 0 and 2, and the freed number 1 moves to the last
		// position.
		Gm.pcDelete(1);
		assertEquals(2, Gm.getPcMax());
		assertEquals(0, Gm.getPcNum(0));
		assertEquals(2, Gm.getPcNum(1));
		assertEquals(1, Gm.getPcNum(Gm.getPcNumLength() - 1));
		assertEquals("", Gm.PC[1].getName());
		// The next character takes the first free number, right after the living ones.
		create(3, "Dan");
		// Dan gets number 3 at position 2, so the freed number 1 is not reused yet.
		assertEquals(2, Gm.getPcNumForPc(3));
	}

	@Test
	public void clearingTheDataStartsANewGame() throws Exception {
		start();
		create(0, "Alice");
		Gm.controlFlag("5");
		Gm.save("test");
		// Clears memory and deletes data/save.dat, and the restart shows that nothing comes back.
		Gm.clearSaveData();
		assertEquals(0, Gm.getPcMax());
		assertEquals("", Gm.PC[0].getName());
		assertFalse(Gm.getValueBoolean("gameFlag", 5));
		assertFalse(dir.resolve("data/save.dat").toFile().exists());
		restart();
		assertEquals(0, Gm.getPcMax());
	}
}
