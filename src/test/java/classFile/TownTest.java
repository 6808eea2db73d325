/*
 * Plays the town's places by keys, starting from the castle town menu: tavern, inn, shop, temple,
 * castle, edge of town and training grounds. It checks screen text, panel mode and character
 * values. pc puts characters straight into the roster with every ability at 15, and town makes the
 * given ones party 0 before entering the castle town. pick reads the panel's private cursor
 * through reflection and presses Up or Down until the cursor reaches a row. The expected gold
 * values are the charges traced step by step in each test.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The town's jobs, played by keys from the castle town. */
public class TownTest extends GameTest {

	/** A new character in the roster with this class, alignment and gold. */
	private int pc(String name, int cls, int ali, long gold) {
		// The number at position getPcMax of the order list becomes the new character; raising
		// pcMax after create makes the next call take the next position.
		int pc = Gm.getPcNum(Gm.getPcMax());
		Gm.PC[pc].create(name, 0, 0, cls, ali, new int[] {15, 15, 15, 15, 15, 15});
		Gm.setPcMax(Gm.getPcMax() + 1);
		Gm.PC[pc].setValueLong("gold", gold);
		return pc;
	}

	/** The game started and in the castle town, with these characters as the party. */
	private void town(int... party) throws Exception {
		// With no arguments the party stays empty, which the first test uses to see the inn
		// refuse.
		for (int p : party) Gm.PARTY[0].addMember(p);
		Gm.setActiveParty(0);
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	/**
	 * Reads a private field of the main panel by reflection: SelectElement holds the rows shown
	 * and Select the cursor row.
	 */
	private Object panel(String field) throws Exception {
		Field f = MainPanel.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(Gm.FRAME.MP);
	}

	private int rows() throws Exception {
		return ((String[]) panel("SelectElement")).length;
	}

	private int select() throws Exception {
		return (Integer) panel("Select");
	}

	/** Moves the cursor to this row and presses Enter. */
	private void pick(int row) throws Exception {
		// Only one of the two loops runs: Down while the cursor is above the row, Up while it is
		// below. Each reads the cursor once and then counts one row per key.
		for (int s = select(); s < row; s++) key("Down");
		for (int s = select(); s > row; s--) key("Up");
		key("Enter");
	}

	/** Types a name into the text field and sends it. */
	private void type(String name) throws Exception {
		// Sets the text and fires its action on the event thread, as pressing Enter in the field
		// would.
		SwingUtilities.invokeAndWait(() -> {
			Gm.FRAME.TXT.setText(name);
			Gm.FRAME.TXT.postActionEvent();
		});
		idle();
	}

	private String mode() {
		return Gm.FRAME.MP.getValueStr("mode");
	}

	private void has(String text) throws Exception {
		String screen = screen();
		assertTrue(screen.contains(text), text + " not in:\n" + screen);
	}

	private long gold(int pc) {
		return Gm.PC[pc].getValueLong("gold");
	}

	@Test
	public void theCastleTownOpensEachPlaceAndAsksForAParty() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 100);
		town();
		// Row 1 is the inn, which refuses an empty party.
		pick(1);
		has("There is no one in your party.");
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
		// Alice is added directly, without going through the tavern.
		Gm.PARTY[0].addMember(a);
		// No one needs the temple, so the menu stays.
		pick(3);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		String[] places = {"tavern", "inn", "shop"};
		for (int row = 0; row < 3; row++) {
			pick(row);
			assertEquals(places[row], Gm.TOWN.modeGet());
			key("Cancel");
			assertEquals("castleTown", Gm.TOWN.modeGet());
		}
		// Row 5 leads out to the edge of town.
		pick(5);
		assertEquals("edgeOfTown", Gm.TOWN.modeGet());
	}

	@Test
	public void theTavernAddsRemovesInspectsAndDividesTheGold() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 100);
		int b = pc("Bob", 1, 1, 51);
		pc("Cid", 2, 2, 0);
		int d = pc("Dan", 0, 0, 0);
		town();
		// The tavern, then its add entry, then Alice at row 0 of the roster.
		pick(0);
		pick(0);
		pick(0);
		// Alice is good, so the evil Cid is marked and refused.
		has("#Cid");
		// Row 1 of the remaining roster is Cid, and picking him leaves the party at one member.
		pick(1);
		assertEquals(1, Gm.PARTY[0].getMemberNum());
		// Row 0 is now Bob, who becomes the second member.
		pick(0);
		assertEquals(b, Gm.PARTY[0].getMember(1));
		key("Cancel");
		assertEquals("tavern", Gm.TOWN.modeGet());
		// Row 3 divides the gold: 100 + 51 = 151, so Alice gets 76 and Bob 75, the odd coin going
		// to the first member.
		pick(3);
		assertEquals(76, gold(a));
		assertEquals(75, gold(b));
		// Row 2 inspects, and row 1 of the party is Bob, whose status opens.
		pick(2);
		pick(1);
		assertEquals("status", mode());
		key("Cancel");
		key("Cancel");
		// Row 1 removes, and Alice at row 0 leaves: Bob moves to the front and Alice's party
		// becomes -1.
		pick(1);
		pick(0);
		assertEquals(b, Gm.PARTY[0].getMember(0));
		assertEquals(-1, Gm.PC[a].getValue("party"));
		key("Cancel");
		// A lost member leaves the party and the roster on the way out.
		Gm.PARTY[0].addMember(d);
		Gm.PC[d].setValue("state", 6);
		Gm.PARTY[0].statusSet();
		// Leaving by row 4 drops pcMax from 4 to 3 and writes the save file.
		pick(4);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		assertEquals(1, Gm.PARTY[0].getMemberNum());
		assertEquals(3, Gm.getPcMax());
		assertTrue(!screen().contains("Dan"));
		assertTrue(Files.exists(dir.resolve("data/save.dat")));
	}

	@Test
	public void theInnHealsAndRaisesALevelWhenTheExperienceIsThere() throws Exception {
		start();
		int b = pc("Bob", 1, 0, 1000);
		Gm.PC[b].setValue("hpMax", 50);
		Gm.PC[b].setValue("state", 1);
		int days = Gm.PC[b].getValue("days");
		town(b);
		// The inn, then Bob, its only guest.
		pick(1);
		pick(0);
		// One night per room, each from hp 1: 1000 - 0 - 10 - 50 - 200 - 500 leaves 240 gold.
		long[] charge = {0, 10, 50, 200, 500};
		int[] healed = {1, 2, 4, 8, 11};
		for (int room = 0; room < 5; room++) {
			long before = gold(b);
			Gm.PC[b].setValue("hp", 1);
			pick(room);
			has("Bob is sleeping...");
			key("Enter");
			has("Exp to next level:");
			assertEquals(before - charge[room], gold(b));
			assertEquals(healed[room], Gm.PC[b].getValue("hp"));
			key("Enter");
		}
		// The five nights clear the state and add 29 days in all.
		assertEquals(0, Gm.PC[b].getValue("state"));
		assertEquals(days + 29, Gm.PC[b].getValue("days"));
		// The last room costs 500 again, more than the 240 left.
		pick(4);
		has("You cannot afford it.");
		key("Enter");
		// At level 3 a mage learns at least one spell of level 2; every ability rises.
		Gm.ABILITY_CHANGE_PROB = new String[] {"100", "100", "100", "100", "100", "100"};
		Gm.ABILITY_DOWN_PROB = new String[] {"0", "0", "0", "0", "0", "0"};
		Gm.PC[b].setValue("level", 2);
		// check runs after the new level and exp are set, and the free room then reports level 3.
		Gm.PC[b].setValueLong("exp", 1000);
		Gm.PC[b].check();
		pick(0);
		key("Enter");
		has("You made level 3!");
		has("You learned new spells!");
		has("You gained Luck.");
		assertEquals(3, Gm.PC[b].getValue("level"));
		assertEquals(16, Gm.PC[b].getValue("ability", 0));
		// mpMax above 0 at kind 0, index 1 shows that level-2 spells were learned.
		assertTrue(Gm.PC[b].getValue("mpMax", 0, 1) > 0);
		assertTrue(Gm.PC[b].getValue("hpMax") > 50);
		key("Enter");
		key("Cancel");
		key("Cancel");
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	/** Opens the shop's list of this kind for the first member. */
	private void shelf(int kind) throws Exception {
		pick(0);
		pick(kind);
	}

	@Test
	public void theShopSellsItsWaresUntilGoldStockOrRoomRunOut() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 100);
		town(a);
		pick(2);
		pick(0);
		shelf(0);
		// Row 1 of the first list costs 50, so 100 becomes 50, and the item arrives in slot 0
		// already identified.
		pick(1);
		has("Thank you! A fine choice.");
		assertEquals(50, gold(a));
		assertEquals(1, Gm.PC[a].getValue("item", 0));
		assertEquals(1, Gm.PC[a].getValue("itemDecided", 0));
		key("Enter");
		// Row 3 costs more than the 50 left.
		pick(3);
		has("You cannot afford it.");
		key("Enter");
		key("Cancel");
		pick(6);
		pick(1);
		key("Enter");
		// This purchase costs 40, leaving 10, and empties the stock, so the next try is refused as
		// sold out and the gold does not change.
		pick(1);
		has("Thank you! That was the last one.");
		key("Enter");
		pick(1);
		has("Sorry, that is sold out.");
		assertEquals(10, gold(a));
		key("Enter");
		// Five more items fill the pack and the gold goes back to 100, so the refusal that follows
		// can only come from lack of room.
		for (int i = 0; i < 5; i++) Gm.PC[a].putItem(0, 1);
		Gm.PC[a].setValueLong("gold", 100);
		pick(0);
		has("You cannot carry any more.");
		assertEquals(8, Gm.PC[a].getItemNum());
	}

	@Test
	public void theShopBuysUncursesIdentifiesAndPoolsGold() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 200);
		int b = pc("Bob", 1, 0, 40);
		// The second argument of putItem is the identified flag: items 11 and 4 start unidentified
		// and item 1 identified, with item 11 equipped in slot 0.
		Gm.PC[a].putItem(11, 0);
		Gm.PC[a].setValue("equip", 0, 2);
		Gm.PC[a].putItem(4, 0);
		Gm.PC[a].putItem(1, 1);
		town(a, b);
		pick(2);
		pick(0);
		// Row 2 uncurses item 11 for 150: 200 becomes 50, the item is gone and item 4 moves to
		// slot 0.
		pick(2);
		pick(0);
		has("Anything else?");
		assertEquals(50, gold(a));
		assertEquals(4, Gm.PC[a].getValue("item", 0));
		key("Enter");
		key("Cancel");
		// Row 3 identifies item 4 for 45, leaving 5.
		pick(3);
		pick(0);
		assertEquals(5, gold(a));
		assertEquals(1, Gm.PC[a].getValue("itemDecided", 0));
		key("Enter");
		key("Cancel");
		// Row 1 sells item 1 from slot 1 for 25: 5 becomes 30, one item is left, and item 1's
		// catalog flag is set.
		pick(1);
		pick(1);
		assertEquals(30, gold(a));
		assertEquals(1, Gm.PC[a].getItemNum());
		assertTrue(Gm.getValueBoolean("itemFlag", 1));
		key("Enter");
		key("Cancel");
		// Row 4 gathers the party's gold on Alice: 30 + 40 = 70, and Bob keeps none.
		pick(4);
		assertEquals(70, gold(a));
		assertEquals(0, gold(b));
		key("Cancel");
		assertEquals("shop", Gm.TOWN.modeGet());
	}

	@Test
	public void theShopAsksAboutUnusableOrEquippedItemsAndRefusesTheRest() throws Exception {
		start();
		// Alice has class 1 and 1000 gold, and items 2 and 11 both start identified and equipped;
		// item 11 is the cursed one, as the refusal below shows.
		int a = pc("Alice", 1, 0, 1000);
		Gm.PC[a].putItem(2, 1);
		Gm.PC[a].setValue("equip", 0, 1);
		Gm.PC[a].putItem(11, 1);
		Gm.PC[a].setValue("equip", 1, 2);
		town(a);
		pick(2);
		pick(0);
		shelf(0);
		// Her class cannot equip the item, but row 0 of the question buys it anyway, into slot 2
		// for 50, leaving 950.
		pick(1);
		has("You cannot equip this.");
		pick(0);
		assertEquals(1, Gm.PC[a].getValue("item", 2));
		key("Enter");
		key("Cancel");
		key("Cancel");
		// Selling the equipped slot 0 asks first and row 1 declines; slot 1 is cursed and is
		// refused outright.
		pick(1);
		pick(0);
		has("That item is equipped.");
		pick(1);
		has("Changed your mind? Very well.");
		key("Enter");
		pick(1);
		has("I do not buy cursed items.");
		key("Enter");
		key("Cancel");
		// Uncursing and identifying slot 0 are both refused, so the gold and the three items stay
		// as they were.
		pick(2);
		pick(0);
		has("That item is not cursed.");
		key("Enter");
		key("Cancel");
		pick(3);
		pick(0);
		has("That item is already identified.");
		assertEquals(3, Gm.PC[a].getItemNum());
		assertEquals(950, gold(a));
	}

	@Test
	public void seeingTheLastItemOfTheListBringsTheReward() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 0);
		Gm.PC[a].putItem(4, 1);
		Gm.PC[a].putItem(0, 1);
		// Every item flag except 4 is set, so selling Alice's item 4 completes the catalog.
		for (int i = 0; i < Gm.ITEM.length; i++) Gm.setValueBoolean("itemFlag", i, i != 4);
		town(a);
		pick(2);
		pick(0);
		pick(1);
		// The sale fills the list, and the reward, item 12, arrives in slot 1.
		pick(0);
		has("You have seen every item");
		assertTrue(Gm.getValueBoolean("itemListFull"));
		assertEquals(12, Gm.PC[a].getValue("item", 1));
		key("Enter");
		assertEquals("shop", Gm.TOWN.modeGet());
		has("Dagger");
	}

	@Test
	public void theTempleCuresAndRaisesOrFailsToRaise() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 5000);
		// Bob, Cid, Dan and Eve get states 2 to 5 in turn, and Alice pays for them all.
		int[] pcs = {pc("Bob", 1, 0, 0), pc("Cid", 2, 0, 0), pc("Dan", 0, 0, 0), pc("Eve", 0, 0, 0)};
		for (int i = 0; i < 4; i++) Gm.PC[pcs[i]].setValue("state", i + 2);
		int age = Gm.PC[pcs[2]].getValue("age");
		town(a);
		// Success is certain for the first three patients.
		Gm.RESUSCITATE_PROB = "100";
		String[] cured = {"Bob", "Cid", "Dan"};
		// Alice's gold goes 5000, 4900, 4700, then 4450.
		long[] costs = {100, 200, 250};
		for (int i = 0; i < 3; i++) {
			pick(3);
			assertEquals("temple", Gm.TOWN.modeGet());
			long before = gold(a);
			// Each cure takes the patient off the list, so row 0 is always the next one.
			pick(0);
			pick(0);
			has(cured[i] + " is well again!");
			assertEquals(0, Gm.PC[pcs[i]].getValue("state"));
			assertEquals(before - costs[i], gold(a));
			key("Enter");
			// No Cancel follows the third cure, so the temple list stays open for Eve.
			if (i < 2) key("Cancel");
		}
		// Dan's cure ages him and restores his full hp.
		assertTrue(Gm.PC[pcs[2]].getValue("age") > age);
		assertEquals(Gm.PC[pcs[2]].getValue("hpMax"), Gm.PC[pcs[2]].getValue("hp"));
		// The ashes fail: Eve is buried and gone.
		Gm.RESUSCITATE_PROB = "0";
		pick(0);
		pick(0);
		has("Alas, Eve is lost");
		// Eve leaves the roster, so five characters become four, and with no patient left Enter
		// returns to the castle town.
		assertEquals(4, Gm.getPcMax());
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	public void aDeadCharacterTheTempleFailsBecomesAshes() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 500);
		int b = pc("Bob", 1, 0, 0);
		Gm.PC[b].setValue("state", 4);
		town(a);
		Gm.RESUSCITATE_PROB = "0";
		pick(3);
		pick(0);
		pick(0);
		has("Alas, Bob has been");
		// With no chance of success, state 4 becomes 5, which the temple then lists as Ashes.
		assertEquals(5, Gm.PC[b].getValue("state"));
		key("Enter");
		assertEquals("temple", Gm.TOWN.modeGet());
		has("Ashes");
		// One who cannot pay is sent away.
		Gm.PC[a].setValueLong("gold", 0);
		pick(0);
		pick(0);
		has("Then be gone!");
	}

	@Test
	public void theCastleGivesItsEventsInTurn() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 0);
		town(a);
		// The first visit gives the title Knight, 200 exp, 500 gold and game flag 1.
		pick(4);
		assertEquals("castle", Gm.TOWN.modeGet());
		has("The king greets you.");
		assertEquals("Knight", Gm.PC[a].getValueStr("title"));
		assertEquals(200, Gm.PC[a].getValueLong("exp"));
		assertEquals(500, gold(a));
		assertTrue(Gm.getValueBoolean("gameFlag", 1));
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
		// Without item 13, the second visit only repeats the request.
		pick(4);
		has("Bring me the crown from");
		key("Enter");
		// Holding item 13, the third visit takes it, names her Hero and adds 5000: 500 + 5000 =
		// 5500.
		Gm.PC[a].putItem(13, 1);
		pick(4);
		has("The king names you Hero.");
		assertEquals("Hero", Gm.PC[a].getValueStr("title"));
		assertEquals(0, Gm.PC[a].getItemNum());
		assertEquals(5500, gold(a));
	}

	@Test
	public void theEdgeOfTownShowsBothCatalogs() throws Exception {
		start();
		// Only item 1 and monster 2 are marked as seen, so each catalog lists that entry.
		Gm.setValueBoolean("itemFlag", 1, true);
		Gm.setValueBoolean("monsterFlag", 2, true);
		town();
		pick(5);
		// Row 3 is the item catalog, and row 1 of its menu returns to the edge; row 4 is the
		// monster catalog, whose row 2 opens a description.
		pick(3);
		has("  1: Long Sword");
		pick(1);
		assertEquals("edgeOfTown", Gm.TOWN.modeGet());
		pick(4);
		has("  2: Skeleton");
		pick(2);
		assertEquals("monsterCatalog", mode());
		has("Old bones that walk.");
		key("Enter");
		has("  2: Skeleton");
		key("Cancel");
		pick(5);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	public void theTrainingGroundsCreateACharacterAndRefuseEmptyOrTakenNames() throws Exception {
		start();
		pc("Alice", 0, 0, 0);
		town();
		pick(5);
		pick(2);
		assertEquals(0, select());
		pick(0);
		// An empty name is ignored, and the training menu stays.
		type("");
		assertEquals("training", Gm.TOWN.modeGet());
		pick(0);
		type("Alice");
		has("That name is already taken.");
		key("Enter");
		type("Dan");
		// These rows choose race 1, sex 1 and alignment 2, as the asserts below read them.
		pick(0);
		pick(1);
		pick(1);
		pick(2);
		assertEquals("abilitySelect", mode());
		// Escape, then sixty Right and Down pairs, spread the bonus points over the abilities.
		key("Escape");
		for (int i = 0; i < 60; i++) key("Right", "Down");
		key("Enter");
		assertEquals("classSelect", mode());
		key("Enter");
		has("Dan                   Female    ELF-E-");
		pick(0);
		PcModel dan = Gm.PC[Gm.getPcNum(1)];
		assertEquals("Dan", dan.getName());
		assertEquals(1, dan.getValue("race"));
		assertEquals(1, dan.getValue("sex"));
		assertEquals(2, dan.getValue("alignment"));
		int sum = 0;
		// Subtracting the race and sex base from each ability leaves the points spent, which must
		// be at least 5.
		for (int i = 0; i < 6; i++) sum += dan.getValue("ability", i) - Gm.RACE_ABI[1][i] - Gm.ABILITY_SEX[1][i];
		assertTrue(sum >= 5, "bonus points spent: " + sum);
		assertEquals("training", Gm.TOWN.modeGet());
		// After a character is created, the cursor is back on row 0.
		assertEquals(0, select());
	}

	@Test
	public void theTrainingGroundsInspectRenameDeleteAndInitialise() throws Exception {
		start();
		pc("Alice", 0, 0, 0);
		int b = pc("Bob", 1, 0, 0);
		town();
		pick(5);
		pick(2);
		// Row 1 inspects, and Bob at row 1 shows his status; backing out leaves the cursor on row
		// 1.
		pick(1);
		pick(1);
		assertEquals("status", mode());
		key("Cancel");
		key("Cancel");
		assertEquals(1, select());
		// Row 3 renames: a taken name is refused before Bobby is accepted.
		pick(3);
		pick(1);
		type("Alice");
		has("That name is already taken.");
		key("Enter");
		type("Bobby");
		assertEquals("Bobby", Gm.PC[b].getName());
		key("Cancel");
		assertEquals(3, select());
		// Flag 7 is set so the test can see initialising clear it.
		Gm.setValueBoolean("gameFlag", 7, true);
		pick(2);
		// Row 2 deletes; row 0 and then the confirming row 0, done twice, remove both characters.
		for (int i = 0; i < 2; i++) {
			pick(0);
			pick(0);
		}
		assertEquals(0, Gm.getPcMax());
		assertEquals(2, select());
		// With the roster empty, row 2 asks to initialise all data, and row 0 agrees.
		pick(2);
		has("Initialize all game data?");
		pick(0);
		assertTrue(!Gm.getValueBoolean("gameFlag", 7));
		assertEquals("training", Gm.TOWN.modeGet());
	}

	@Test
	public void theTrainingGroundsChangeClassAndSortTheRoster() throws Exception {
		start();
		int a = pc("Alice", 0, 0, 0);
		int b = pc("Bob", 1, 0, 0);
		int c = pc("Cid", 2, 2, 0);
		int age = Gm.PC[a].getValue("age");
		town();
		pick(5);
		pick(2);
		pick(4);
		pick(0);
		// Row 2 of the class list is Priest; confirming sets class 2, resets ability 0 to the race
		// and sex base, and adds 3 years.
		pick(2);
		has("Change class to Priest?");
		pick(0);
		assertEquals(2, Gm.PC[a].getValue("pcClass"));
		assertEquals(Gm.RACE_ABI[0][0] + Gm.ABILITY_SEX[0][0], Gm.PC[a].getValue("ability", 0));
		assertEquals(age + 3, Gm.PC[a].getValue("age"));
		key("Cancel");
		assertEquals(4, select());
		// Row 5 sorts the roster by picking the characters in their new order.
		pick(5);
		// Cancel takes the last pick back.
		pick(0);
		key("Cancel");
		assertEquals(3, rows());
		// Cid is picked from row 2, then Alice and then Bob each from row 0 of what remains,
		// giving the order c, a, b.
		pick(2);
		pick(0);
		pick(0);
		assertEquals(c, Gm.getPcNum(0));
		assertEquals(a, Gm.getPcNum(1));
		assertEquals(b, Gm.getPcNum(2));
		assertEquals(5, select());
	}

	@Test
	public void classesAskForAbilitiesAndAlignmentAndPartiesKeepGoodAndEvilApart() throws Exception {
		start();
		// Changing only the third argument from 1 to 0 opens class 2 as well as class 0.
		boolean[] can = Gm.enableChangeClass(new int[] {11, 10, 11, 8, 10, 8}, 0, 1, 0);
		assertTrue(can[0] && !can[1] && !can[2] && !can[3]);
		can = Gm.enableChangeClass(new int[] {11, 10, 11, 8, 10, 8}, 0, 0, 0);
		assertTrue(can[0] && can[2]);
		int a = pc("Alice", 0, 0, 0);
		int c = pc("Cid", 2, 2, 0);
		// A thief may not be good, and a cursed item keeps anyone in their class.
		assertTrue(Gm.PC[c].changeClassCheck(3));
		assertTrue(!Gm.PC[a].changeClassCheck(3) && Gm.PC[a].changeClassCheck(1));
		Gm.PC[a].putItem(11, 1);
		Gm.PC[a].setValue("equip", 0, 2);
		assertTrue(!Gm.PC[a].changeClassCheck(1));
		Gm.PARTY[0].addMember(a);
		// Alice alone gives 0, and adding the evil Cid gives 3.
		assertEquals(0, Gm.PARTY[0].checkAlignment());
		Gm.PARTY[0].addMember(c);
		assertEquals(3, Gm.PARTY[0].checkAlignment());
		// These are the amounts the play tests charge and pay: 25 for selling item 1, 150 to
		// uncurse item 11, 45 to identify item 4 and 10 for inn room 1.
		assertEquals(25, Gm.pcCalculation(Gm.ITEM_SELL, a, 1));
		assertEquals(12, Gm.pcCalculation(Gm.ITEM_SELL_UNDECIDED, a, 1));
		assertEquals(150, Gm.pcCalculation(Gm.ITEM_UNCURSE, a, 11));
		assertEquals(45, Gm.pcCalculation(Gm.ITEM_IDENTIFY, a, 4));
		assertEquals(10, Gm.pcCalculation(Gm.INN_CHARGE[1], a));
	}
}
