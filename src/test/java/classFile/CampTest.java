/*
 * Drives the camp with the keys a player would press and checks the game state after each menu
 * path. camp() adds a third member, Mago, with two known spells and 3 of 3 mp, and places the
 * party in the maze; every test starts from there. member() and leave() enter and exit a member's
 * menu and are shared by most tests, so their key sequences must match the camp's menu layout.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The camp in the maze: a member's menu, items, equipment, gold, spells and the party order. */
public class CampTest extends MazeTest {
	/**
	 * Set by camp(): Figo and Thia are party slots 0 and 1, and Mago is the character it creates.
	 */
	private PcModel figo, thia, mago;

	/** The party with a mage who knows the arcane spells of level 1, at 1,4 facing north. */
	private void camp() throws Exception {
		party();
		// The new character takes the slot numbered by the current count, and the count is raised
		// next so the following character gets a fresh slot.
		int pc = Gm.getPcNum(Gm.getPcMax());
		Gm.PC[pc].create("Mago", 0, 0, 1, 1, new int[] {10, 15, 10, 10, 10, 10});
		Gm.setPcMax(Gm.getPcMax() + 1);
		// These two spells and the 3 mp are what the spell test reads and casts, taking mp from 3
		// to 2.
		Gm.PC[pc].setSpell(0, 0, 0, true);
		Gm.PC[pc].setSpell(0, 0, 1, true);
		Gm.PC[pc].setValue("mpMax", 0, 0, 3);
		Gm.PC[pc].setValue("mp", 0, 0, 3);
		pt.addMember(pc);
		figo = Gm.PC[pt.getMember(0)];
		thia = Gm.PC[pt.getMember(1)];
		mago = Gm.PC[pc];
		at(1, 1, 4, 0);
	}

	/** Opens the camp and the menu of a member (0 Figo, 1 Thia, 2 Mago). */
	private void member(int member) throws Exception {
		key("Cancel", "Enter");
		// Each Down moves one row, so member 2 needs two presses to reach Mago.
		for (int i = 0; i < member; i++) key("Down");
		key("Enter", "Enter");
		// Pool gold appears only in a member's menu, so it proves the keys landed there.
		assertTrue(screen().contains("Pool gold"), screen());
	}

	/** Backs out to the camp menu and leaves the camp. */
	private void leave() throws Exception {
		// At most six Cancels, so a menu that never returns to the camp menu fails in choose
		// instead of looping forever.
		for (int i = 0; i < 6 && !screen().contains("Leave camp"); i++) key("Cancel");
		choose("Leave camp");
		// An empty mode means the maze view is back.
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	@Test
	public void useAnItemAndTradeOne() throws Exception {
		camp();
		figo.setValue("hp", 10);
		// Item 9 is the Potion used below; item 10 is the one traded to Thia.
		pt.putItem(9, 1);
		pt.putItem(10, 1);
		member(0);
		choose("Items");
		choose("Use");
		choose("Potion");
		assertTrue(screen().contains("Use on whom?"), screen());
		// Enter picks the first member, Figo, whose hp was lowered to 10 so that the recovery
		// shows.
		key("Enter");
		assertTrue(screen().contains("Figo recovers"), screen());
		key("Enter");
		assertTrue(figo.getValue("hp") > 10);
		key("Cancel");
		choose("Trade");
		assertEquals("itemTrade", Gm.FRAME.MP.getValueStr("mode"));
		// Figo's only remaining item, 10, goes to Thia, leaving him with none and putting it in
		// her first slot.
		key("Enter");
		assertEquals(0, figo.getItemNum());
		assertEquals(10, thia.getValue("item", 0));
	}

	@Test
	public void identifyDropSortAndTakeTheDroppedItemBack() throws Exception {
		camp();
		mago.setValue("level", 20);
		// With 0 as its second argument, this first item starts with itemDecided 0; Identify on it
		// must set 1, with Mago raised to level 20 beforehand.
		mago.putItem(2, 0);
		mago.putItem(9, 1);
		mago.putItem(1, 1);
		member(2);
		choose("Items");
		choose("Identify");
		key("Enter");
		assertEquals(1, mago.getValue("itemDecided", 0));
		key("Enter");
		choose("Sort");
		choose("Potion");
		key("Enter", "Enter");
		assertEquals(9, mago.getValue("item", 0));
		// Dropping removes the potion from the party and records it as the newest garbage entry,
		// its name and item number.
		choose("Drop");
		choose("Potion");
		assertEquals(0, pt.haveItem(9));
		assertEquals("Potion,9", Gm.getGarbageItem(Gm.getSizeGarbageItem() - 1));
		leave();
		// Stepping in from this square and confirming picks the dropped potion up again.
		at(1, 7, 3, 2);
		key("Up", "Enter", "Enter");
		key("Enter");
		assertEquals(1, pt.haveItem(9));
	}

	@Test
	public void inspectAndEquip() throws Exception {
		camp();
		figo.putItem(1, 1);
		key("Cancel", "Enter", "Enter");
		assertTrue(screen().contains("Inspect"), screen());
		key("Enter");
		choose("Equip");
		assertTrue(screen().contains("Equip: Weapon"), screen());
		choose("Long Sword");
		// Each Enter accepts one further equip prompt; the cap of eight keeps a stuck prompt from
		// looping.
		for (int i = 0; i < 8 && screen().contains("Equip: "); i++) key("Enter");
		assertEquals(1, figo.getValue("equip", 0));
	}

	@Test
	public void poolGold() throws Exception {
		camp();
		figo.setValueLong("gold", 10);
		thia.setValueLong("gold", 20);
		mago.setValueLong("gold", 30);
		member(1);
		choose("Pool gold");
		// 10 + 20 + 30 pooled into Thia gives 60 and leaves the other two with 0.
		assertEquals(60, thia.getValueLong("gold"));
		assertEquals(0, figo.getValueLong("gold") + mago.getValueLong("gold"));
	}

	@Test
	public void readAndCastSpellsButNotInAnAntiMagicArea() throws Exception {
		camp();
		member(2);
		choose("Read spells");
		assertEquals("selectSpellLv", Gm.FRAME.MP.getValueStr("mode"));
		key("Enter");
		assertTrue(Gm.FRAME.MP.getValueStr("mode").startsWith("selectSpell"));
		key("Cancel", "Cancel");
		leave();
		member(2);
		choose("Cast spell");
		assertEquals("selectSpellLv", Gm.FRAME.MP.getValueStr("mode"));
		// Enter takes the first level, Down moves to the second spell and Enter casts it for one
		// mp, so 3 becomes 2.
		key("Enter", "Down", "Enter");
		assertTrue(screen().contains("The spell has been cast."), screen());
		assertEquals(2, mago.getValue("mp", 0, 0));
		leave();
		// Cast spell is missing from the member menu on this square, and Use is missing from Items
		// on the square after it.
		at(1, 3, 1, 0);
		member(2);
		assertFalse(screen().contains("Cast spell"), screen());
		leave();
		pt.putItem(9, 1);
		at(1, 0, 2, 0);
		member(0);
		choose("Items");
		assertFalse(screen().contains("Use"), screen());
	}

	@Test
	public void reorderTheParty() throws Exception {
		camp();
		// Thia's character number before the reorder.
		int t = pt.getMember(1);
		key("Cancel");
		choose("Reorder party");
		// Down moves to Thia and Enter makes her the first pick, shown as 1: Thia; the next two
		// Enters complete the order.
		key("Down", "Enter");
		assertTrue(screen().contains("1: Thia"), screen());
		key("Enter", "Enter");
		assertEquals(t, pt.getMember(0));
	}
}
