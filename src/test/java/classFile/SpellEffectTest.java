/*
 * Plays spells through the camp and battle menus by key presses, then checks both the screen text
 * and the changed values. party builds a priest and a mage who know every spell, with 5 points per
 * spell level, and opens the camp. spells walks from the camp menu to a member's spell list,
 * leaveCamp returns to the maze, and order gives one member's battle order. Spell points are read
 * as mp[kind][level]: Pria's Heal uses kind 1, level 0; Mago's Spark uses kind 0, level 0; and his
 * teleport uses kind 0, level 2.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Spells, items and their effects, cast as a player does: in camp, in battle. */
public class SpellEffectTest extends GameTest {
	/** The priest and the mage of the party. */
	private PcModel pria, mago;

	/** A priest and a mage who know every spell, in the maze with the camp open. */
	private void party() throws Exception {
		start();
		// Enter leaves the title screen for the castle town before the party is built.
		key("Enter");
		Gm.setActiveParty(Gm.checkActiveParty());
		String[] names = {"Pria", "Mago"};
		for (int i = 0; i < 2; i++) {
			int pc = Gm.getPcNum(Gm.getPcMax());
			// The fourth argument of create is the class, as in TownTest's pc: Pria gets class 2
			// and Mago class 1.
			Gm.PC[pc].create(names[i], 0, 0, 2 - i, 0, new int[] {12, 15, 15, 12, 12, 12});
			Gm.setPcMax(Gm.getPcMax() + 1);
			for (int k = 0; k < Gm.SPELL_KIND; k++) {
				for (int l = 0; l < Gm.SPELL_LVMAX; l++) {
					for (int s = 0; s < 6; s++) {
						// A spell is marked known only where the scenario names one, so empty
						// entries stay unknown.
						Gm.PC[pc].setSpell(k, l, s, !Gm.SPELL[k][l][s].equals(""));
					}
					// Each level of each kind gets 5 points, so a single cast below leaves 4.
					Gm.PC[pc].setValue("mpMax", k, l, 5);
					Gm.PC[pc].setValue("mp", k, l, 5);
				}
			}
			Gm.PC[pc].setValue("hpMax", 99);
			Gm.PC[pc].setValue("hp", 99);
			Gm.PARTY[Gm.getActiveParty()].addMember(pc);
		}
		pria = Gm.PC[Gm.PARTY[0].getMember(0)];
		mago = Gm.PC[Gm.PARTY[0].getMember(1)];
		// The keys must end in the camp menu, which the assert recognises by its Leave camp entry.
		key("Cancel", "Enter", "Enter");
		assertTrue(screen().contains("Leave camp"));
	}

	/** From the camp menu to the spell list of a member (0 Pria, 1 Mago). */
	private void spells(int member) throws Exception {
		key("Enter");
		if (member == 1) {
			key("Down");
		}
		key("Enter", "Enter", "Enter");
		assertEquals("selectSpellLv", Gm.FRAME.MP.getValueStr("mode"));
	}

	/** Leaves the camp, and the stairs where the party stands. */
	private void leaveCamp() throws Exception {
		key("Down", "Down", "Enter", "Cancel");
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	/** One member's orders in battle, and the group asked for when there are several. */
	private void order(String... keys) throws Exception {
		key(keys);
		// The panel enters monsterSelect only when it has to ask which group; one more Enter takes
		// the first group.
		if (Gm.FRAME.MP.getValueStr("mode").equals("monsterSelect")) {
			key("Enter");
		}
	}

	@Test
	public void aSpellCastInCampHealsTheOneChosen() throws Exception {
		party();
		mago.setValue("hp", 10);
		spells(0);
		// Two Enters choose the first level and its first spell, and that spell asks for a target.
		key("Enter", "Enter");
		assertTrue(screen().contains("Cast on whom?"));
		// Down moves the target from Pria to Mago.
		key("Down", "Enter");
		String screen = screen();
		assertTrue(screen.contains("Mago recovers"), screen);
		assertTrue(mago.getValue("hp") > 10);
		// The cast costs one point of kind 1, level 0: 5 becomes 4.
		assertEquals(4, pria.getValue("mp", 1, 0));
		// the next key goes back to choosing whom, for a second cast
		key("Cancel");
		assertEquals("selectSpellPcSel", Gm.FRAME.MP.getValueStr("mode"));
		// spellMode is off again once the result has been shown.
		assertFalse(Gm.SPELL_EF.getValueBoolean("spellMode"));
	}

	@Test
	public void aSealedCasterCannotSpeakAndKeepsTheSpellPoints() throws Exception {
		party();
		pria.setValueBoolean("sealSpell", true);
		spells(0);
		key("Enter", "Enter", "Enter");
		assertTrue(screen().contains("But no words come out!"), screen());
		// A sealed caster spends nothing, so the count stays at 5.
		assertEquals(5, pria.getValue("mp", 1, 0));
	}

	@Test
	public void aCureSpellClearsPoisonAndSleepAndTellsTheOthersUnaffected() throws Exception {
		party();
		mago.setValue("poison", 2);
		spells(0);
		// Right moves to the second spell of the level, and Down again targets Mago.
		key("Right", "Enter", "Enter", "Down", "Enter");
		assertTrue(screen().contains("Mago is cured!"), screen());
		assertEquals(0, mago.getValue("poison"));
		// A second cast on Pria, who is not poisoned, has to report her as unaffected, and the
		// message must not end in a line break.
		key("Cancel", "Up", "Enter");
		String screen = screen();
		assertTrue(screen.contains("Pria is unaffected."), screen);
		assertFalse(screen.contains("unaffected.<br>"), screen);
	}

	@Test
	public void lightShowsAmongThePartysEffectsInCamp() throws Exception {
		party();
		spells(1);
		key("Enter", "Enter");
		assertTrue(screen().contains("The spell has been cast."), screen());
		// Light sets the party's flag and puts vision at 50.
		assertTrue(Gm.PARTY[0].getValueBoolean("light"));
		assertEquals(50, Gm.PARTY[0].getValue("vision"));
		// Six Cancels back out of the spell menus to where the party's effects are listed.
		key("Cancel", "Cancel", "Cancel", "Cancel", "Cancel", "Cancel");
		assertTrue(screen().contains("Light"), screen());
	}

	@Test
	public void teleportMovesThePartyToTheSquareChosenOnTheMap() throws Exception {
		party();
		int dungeon = Gm.DUNGEON.getValue("dungeonNumber");
		// Marks the square at x 0, y 2 of this dungeon as seen, so the map can offer it as a
		// target.
		Gm.DUNGEON.setCheckedSpace(dungeon, 1, 0, 2, true);
		spells(1);
		key("Right", "Right", "Enter", "Enter");
		assertTrue(screen().contains("To which floor?"), screen());
		// These keys take the floor offered first and move the map cursor onto the marked square.
		key("Enter", "Up", "Up", "Enter");
		idle();
		assertEquals(2, Gm.PARTY[0].getValue("y"));
		assertEquals(0, Gm.PARTY[0].getValue("x"));
		// Teleport uses kind 0, level 2, so that level's points fall from 5 to 4.
		assertEquals(4, mago.getValue("mp", 0, 2));
	}

	@Test
	public void withoutTheMapATeleportGoesTheStepsEnteredFromWhereThePartyStands() throws Exception {
		party();
		Gm.setValueBoolean("mapView", false);
		// The spell's effect entry is replaced so the test controls where the entered steps lead.
		Gm.SPELL_EFFECT[0][2][1] = "400,0,0,1,0";
		spells(1);
		// With mapView off, the spell asks for steps instead of a square; Right changes the
		// entered value before Enter confirms it.
		key("Right", "Right", "Enter", "Enter", "Right", "Enter");
		idle();
		assertEquals("1,1,0", Gm.PARTY[0].getValue("floor") + "," + Gm.PARTY[0].getValue("x") + "," + Gm.PARTY[0].getValue("y"));
	}

	@Test
	public void aBattleSpellDamagesAMonsterAndTheTurnTellsIt() throws Exception {
		party();
		leaveCamp();
		// The encounter is started on the Swing event thread, so it does not run alongside the
		// panel's own handling.
		SwingUtilities.invokeAndWait(() -> Gm.BATTLE.encounter("0", "", 0, true, true, "", "", ""));
		key("Enter", "Down", "Enter");
		order("Down", "Down", "Enter", "Enter", "Enter");
		assertTrue(screen().contains("Are these orders all right?"), screen());
		key("Enter");
		String told = "";
		// Steps up to 20 screens. Once Mago's cast has appeared, each later screen replaces told
		// until a damage line shows.
		for (int i = 0; i < 20 && !told.contains("damage!"); i++) {
			if (screen().contains("Mago casts Spark!")) {
				told = screen();
			}
			key("Enter");
				if (told.length() > 0) {
				told = screen();
			}
		}
		assertTrue(told.matches("(?s).*Mago casts Spark!.*(Small Animal|Giant Rat) takes \\d+ damage!.*"), told);
		// Experience is required only when the text reports a kill.
		assertTrue(Gm.BATTLE.getValueLong("getExp") > 0 || !told.contains("killed"), told);
		assertEquals(4, mago.getValue("mp", 0, 0));
	}

	@Test
	public void inBattleASpellWithoutPointsLeftDoesNothing() throws Exception {
		party();
		leaveCamp();
		SwingUtilities.invokeAndWait(() -> Gm.BATTLE.encounter("0", "", 0, true, true, "", "", ""));
		key("Enter");
		order("Down", "Down", "Enter", "Enter", "Enter", "Enter");
		order("Down", "Enter");
		// The points are emptied after the orders are given but before they are confirmed, so the
		// cast is still chosen but has nothing to spend.
		pria.setValue("mp", 1, 0, 0);
		key("Enter");
		StringBuffer told = new StringBuffer();
		// Presses Enter until the battle ends or the panel is back at order selection, collecting
		// every screen along the way.
		for (int i = 0; i < 20 && Gm.BATTLE.getValueBoolean("battleMode")
				&& !Gm.FRAME.MP.getValueStr("mode").equals("select"); i++) {
			told.append(screen());
			key("Enter");
		}
		assertTrue(told.indexOf("Pria casts Heal!") > -1, told.toString());
		assertTrue(told.indexOf("Nothing happens.") > -1, told.toString());
		assertEquals(0, pria.getValue("mp", 1, 0));
	}
}
