/*
 * Plays the maze's floors with key presses and checks position, facing, screen text and game flags
 * after each step. A test places the party with at, acts through keys, then checks with assertAt
 * or the screen. Several tests edit the loaded maze arrays through dm to force a case, such as a
 * lock, a missing floor, an encounter rate or removed walls. The helpers event, type, screenHas,
 * lit and assertTown hold steps that more than one test needs.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The maze as a player walks it: moves, doors, squares, events, encounters, sub-menu, map. */
public class DungeonTest extends MazeTest {
	@Test
	public void movesTurnsStrafesAndBumps() throws Exception {
		party();
		// A fresh party starts at 0,0 on floor index 1.
		assertAt(1, 0, 0);
		at(1, 5, 3, 0);
		// Facing 0, north, Up adds 1 to y, so 5,3 becomes 5,4.
		key("Up");
		assertAt(1, 5, 4);
		// Right turns in place to direction 1, east, so the next Up adds 1 to x.
		key("Right");
		assertEquals(1, pt.getValue("direction"));
		key("Up");
		assertAt(1, 6, 4);
		// Down turns around, from 1 to 3, west, without moving.
		key("Down");
		assertEquals(3, pt.getValue("direction"));
		// Strafing right while facing west moves north, from 6,4 to 6,5; ShiftLeft undoes it, and
		// Left turns from 3 to 2, south.
		key("ShiftRight");
		assertAt(1, 6, 5);
		key("ShiftLeft", "Left");
		assertAt(1, 6, 4);
		assertEquals(2, pt.getValue("direction"));
		// Facing east into a wall, Up keeps the party at 3,1 and shows Ouch!.
		at(1, 3, 1, 1);
		key("Up");
		assertAt(1, 3, 1);
		assertTrue(screen().contains("Ouch!"));
	}

	@Test
	public void doors() throws Exception {
		party();
		at(1, 3, 0, 1);
		// Up does not pass a door; Enter opens it and moves through.
		key("Up");
		assertAt(1, 3, 0);
		key("Enter");
		assertAt(1, 4, 0);
		at(1, 3, 4, 1);
		key("Enter");
		assertAt(1, 4, 4);
		// Turned back west at 4,4, Enter bumps instead, so this door opens only from its west
		// side.
		key("Down");
		key("Enter");
		assertAt(1, 4, 4);
		assertTrue(screen().contains("Ouch!"));
		at(1, 4, 6, 3);
		// The wall west of 4,6 is open, so a plain step passes it.
		key("Up");
		assertAt(1, 3, 6);
	}

	@Test
	public void aSecretDoorOnceFoundAndALockedDoorOncePicked() throws Exception {
		party();
		at(1, 3, 2, 1);
		// SubMenu then Enter searches; once found, the secret door stays marked in SecretDoor and
		// Enter passes it.
		key("SubMenu", "Enter");
		assertTrue(screen().contains("You found a secret door!"), screen());
		assertTrue(Gm.Sd.SecretDoor[0][1][0]);
		key("Enter", "Cancel", "Enter");
		assertAt(1, 4, 2);
		at(1, 3, 7, 1);
		key("Enter");
		assertTrue(screen().contains("The door is locked."));
		assertAt(1, 3, 7);
		// doors are numbered up to 63
		String[][][] westWall = (String[][][]) dm("WestWall");
		// The maze string is changed in place and takes effect without reloading; with 40 as its
		// last field, the door stays locked.
		westWall[1][4][7] = "6,1,40";
		at(1, 3, 7, 1);
		key("Enter");
		assertTrue(screen().contains("The door is locked."));
		assertAt(1, 3, 7);
		westWall[1][4][7] = "6,1,0";
		at(1, 3, 7, 1);
		// With the last field set to 0, Thia, raised to level 20, is expected to pick the lock.
		Gm.PC[pt.getMember(1)].setValue("level", 20);
		key("SubMenu", "Down", "Enter");
		assertTrue(screen().contains("Who will pick the lock?"));
		key("Enter");
		// The result of the pick arrives after a timed step, so the screen is polled.
		waitFor(() -> screenHas("The lock clicks open!"), 5000);
		key("Enter", "Cancel", "Enter");
		assertAt(1, 4, 7);
	}

	/**
	 * Wraps the checked exception from screen() so the check fits waitFor's BooleanSupplier.
	 */
	private boolean screenHas(String text) {
		try {
			return screen().contains(text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Steps onto an event square from the one before it and answers its intro and Yes. */
	private void event(int x, int y, int dir, String intro) throws Exception {
		at(1, x, y, dir);
		key("Up");
		assertTrue(screen().contains(intro), screen());
		key("Enter", "Enter");
	}

	@Test
	public void eventsGetAnItemAfterYesAndNothingAfterNo() throws Exception {
		party();
		event(0, 2, 2, "You see old crates.");
		assertTrue(screen().contains("You find a potion!"), screen());
		key("Enter");
		assertTrue(screen().contains("Figo found"), screen());
		key("Enter");
		assertEquals(1, pt.haveItem(9));
		// Game flag 20 records that the crates event ran.
		assertTrue(Gm.getValueBoolean("gameFlag", 20));
		at(1, 4, 6, 0);
		// Down before the last Enter answers No, and no item 6 is given.
		key("Up", "Enter", "Down", "Enter");
		assertEquals(0, pt.haveItem(6));
	}

	@Test
	public void eventsPayGoldHandAnItemPickAMember() throws Exception {
		party();
		// Thia's 80 gold drops to 30, so the old man takes 50.
		Gm.PC[pt.getMember(1)].setValueLong("gold", 80);
		event(3, 4, 0, "An old man holds out his hand.");
		assertTrue(screen().contains("Who will pay?"), screen());
		key("Down", "Enter");
		assertTrue(screen().contains("the word is FRIEND"), screen());
		key("Enter");
		assertEquals(30, Gm.PC[pt.getMember(1)].getValueLong("gold"));
		assertTrue(Gm.getValueBoolean("gameFlag", 21));
		// With Figo at 0 gold, the first Enter picks him and the payment fails.
		Gm.PC[pt.getMember(0)].setValueLong("gold", 0);
		event(3, 4, 0, "An old man holds out his hand.");
		key("Enter");
		assertTrue(screen().contains("You do not have the gold."), screen());
		key("Enter");

		// The guard takes item 10; handing it over moves the party on to 6,6.
		pt.putItem(10, 1);
		event(3, 7, 2, "A guard blocks the way.");
		assertTrue(screen().contains("Who will hand over an item?"), screen());
		key("Enter", "Enter");
		assertTrue(screen().contains("He lets you pass."), screen());
		key("Enter");
		assertAt(1, 6, 6);
		assertEquals(0, pt.haveItem(10));

		// Thia's hp is lowered to 10 so the fountain's healing can be measured.
		Gm.PC[pt.getMember(1)].setValue("hp", 10);
		event(6, 1, 2, "There is a fountain.");
		assertTrue(screen().contains("Who will do it?"), screen());
		key("Down", "Enter");
		assertTrue(screen().contains("The water is refreshing."), screen());
		key("Enter");
		assertTrue(Gm.PC[pt.getMember(1)].getValue("hp") > 10);
	}

	private void assertTown() {
		assertEquals("town", Gm.modeGet());
		// After a suspend, town mode leaves dungeonNumber at 0, so both checks together mark a
		// real return to town.
		assertEquals(-1, pt.getValue("dungeonNumber"));
	}

	/** Types an answer into the text field and presses Return there, as the player does. */
	private void type(String answer) throws Exception {
		// Runs on the Swing event thread: postActionEvent fires the field's action listeners as
		// Return would, and idle then waits for the follow-up.
		SwingUtilities.invokeAndWait(() -> {
			Gm.FRAME.TXT.setText(answer);
			Gm.FRAME.TXT.postActionEvent();
		});
		idle();
	}

	@Test
	public void aTypedAnswerLeadsToTheOtherDungeonWhoseEventReturnsToTown() throws Exception {
		party();
		event(5, 1, 2, "A voice asks for the word.");
		assertTrue(Gm.FRAME.TXT.isVisible());
		// A wrong word ends the event; friend here and FRIEND in the next test both lead on.
		type("nothing");
		assertTrue(screen().contains("Nothing happens."), screen());
		key("Enter");
		event(5, 1, 2, "A voice asks for the word.");
		type("friend");
		assertTrue(screen().contains("to the old tower."), screen());
		key("Enter");
		// The right word moves the party to dungeon 1, whose square 2,2 sends it to town after
		// three Enters.
		assertEquals(1, pt.getValue("dungeonNumber"));
		assertAt(0, 1, 1);
		key("Left", "Up", "Left", "Up");
		assertAt(0, 2, 2);
		assertTrue(screen().contains("A cold wind blows."), screen());
		key("Enter", "Enter", "Enter");
		assertTown();
	}

	@Test
	public void offLimitsSendsTheEvilOut() throws Exception {
		party();
		// Alignment 2 on one member is enough for the party to be sent back to town.
		Gm.PC[pt.getMember(1)].setValue("alignment", 2);
		event(5, 1, 2, "A voice asks for the word.");
		type("FRIEND");
		key("Enter");
		assertTrue(screen().contains("Off limits to Evil!"), screen());
		key("Enter");
		assertTown();
	}

	@Test
	public void eventsBattleMoveAndMessage() throws Exception {
		party();
		at(1, 6, 1, 0);
		key("Up");
		assertTrue(screen().contains("A statue of the old king."), screen());
		key("Enter");
		at(1, 5, 3, 2);
		key("Up");
		assertTrue(screen().contains("A cultist guards the altar!"), screen());
		key("Enter");
		// Only the cultist's message starts a battle; the statue only shows text.
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
		assertTrue(screen().contains("An encounter!"), screen());
	}

	@Test
	public void anEventMovesThePartyIntoTheGuardiansRoom() throws Exception {
		party();
		event(5, 6, 2, "The floor shakes.");
		assertTrue(screen().contains("You fall through a trapdoor!"), screen());
		key("Enter");
		assertAt(0, 5, 4);
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
		// Up to 40 Enters pass the battle's opening messages until Fight shows; either guardian
		// name is accepted.
		for (int i = 0; i < 40 && !screen().contains("Fight"); i++) key("Enter");
		assertTrue(screen().contains("1 Ghoul King") || screen().contains("1 Pale Figure"), screen());
	}

	@Test
	public void anEventMovingToAFloorTheMazeLacksEndsInRock() throws Exception {
		party();
		String[][][] space = (String[][][]) dm("Space");
		// Changes one field of the event's move target from 0 to -1, a floor the maze lacks, and
		// the party ends in rock at 0,0.
		space[1][5][5] = space[1][5][5].replace("2,0,5,4", "2,-1,5,4");
		at(1, 5, 6, 2);
		key("Up");
		assertTrue(screen().contains("The floor shakes."), screen());
		key("Enter");
		fall("Enter");
		assertTrue(screen().contains("You are inside solid rock!"), screen());
		assertAt(0, 0, 0);
	}

	@Test
	public void stairsDownAndUpAndOutToTown() throws Exception {
		party();
		at(1, 1, 4, 2);
		key("Up");
		assertTrue(screen().contains("Stairs going down."), screen());
		key("Enter");
		// Going down lands on floor index 0 at the same x and y, on the up stairs; going up
		// returns to 1,3.
		assertAt(0, 1, 3);
		assertTrue(screen().contains("Stairs going up."), screen());
		key("Enter");
		assertAt(1, 1, 3);
		assertTrue(screen().contains("Stairs going down."), screen());
		key("Cancel");
		// These stairs lead straight out of the maze to town.
		at(1, 1, 0, 3);
		key("Up", "Enter");
		assertTown();
	}

	@Test
	public void anElevatorGoesToTheFloorChosen() throws Exception {
		party();
		at(1, 0, 4, 2);
		key("Up");
		assertTrue(screen().contains("Which floor?"), screen());
		// Up moves the floor choice and Enter takes the party to floor index 0.
		key("Up", "Enter");
		assertAt(0, 0, 3);
	}

	@Test
	public void aChuteDownAndAShaftUpOntoASpinner() throws Exception {
		party();
		at(1, 2, 4, 2);
		fall("Up");
		assertTrue(screen().contains("A chute!"), screen());
		key("Enter");
		assertAt(0, 2, 3);
		java.util.Set<Integer> facings = new java.util.HashSet<Integer>();
		// The shaft lands on a spinner, so over 12 runs at least two facings are expected, and
		// each run must leave noMove cleared.
		for (int i = 0; i < 12; i++) {
			at(0, 3, 4, 2);
			fall("Up");
			assertTrue(screen().contains("A shaft!"), screen());
			key("Enter");
			assertAt(1, 3, 3);
			assertFalse(Gm.EH.getFlag("noMove"));
			facings.add(pt.getValue("direction"));
		}
		assertTrue(facings.size() > 1, facings.toString());
	}

	@Test
	public void pitsAndFallingRocksHurt() throws Exception {
		party();
		// Ability 4 of both members is set to 0; the hurt checks then compare hp with 99.
		for (int i = 0; i < 2; i++) Gm.PC[pt.getMember(i)].setValue("ability", 4, 0);
		at(1, 1, 2, 2);
		key("Up");
		assertTrue(screen().contains("A pit!"), screen());
		assertTrue(Gm.PC[pt.getMember(0)].getValue("hp") < 99);
		at(1, 2, 0, 0);
		key("Up");
		assertTrue(screen().contains("Rocks fall from above!"), screen());
		assertTrue(Gm.PC[pt.getMember(1)].getValue("hp") < 99);
	}

	@Test
	public void darkZoneMessageWarpAndSeal() throws Exception {
		party();
		// Stepping north from 3,1 enters the dark square 3,2.
		at(1, 3, 1, 0);
		key("Up");
		assertTrue(screen().contains("It is pitch dark here."), screen());
		at(1, 0, 0, 1);
		key("Up");
		assertTrue(screen().contains("Welcome to the cellar"), screen());
		key("Enter");
		// A warp from 3,2 facing west lands the party at 6,5.
		at(1, 3, 2, 3);
		key("Up");
		assertAt(1, 6, 5);
		at(1, 0, 2, 1);
		key("Up");
		assertTrue(screen().contains("Your spells are sealed."), screen());
		assertTrue(Gm.PC[pt.getMember(0)].getValueBoolean("sealSpell"));
	}

	@Test
	public void returnToTownSquare() throws Exception {
		party();
		at(1, 7, 1, 2);
		key("Up");
		assertTown();
	}

	@Test
	public void rockKillsTheParty() throws Exception {
		party();
		int figo = pt.getMember(0);
		at(1, 1, 7, 3);
		fall("Up");
		assertTrue(screen().contains("You are inside solid rock!"), screen());
		key("Enter");
		// The rock leaves Figo at 0 hp and no party active, -1, and the next Enter shows the town.
		assertEquals(0, Gm.PC[figo].getValue("hp"));
		assertEquals(-1, Gm.getActiveParty());
		key("Enter");
		assertTrue(screen().contains("Castle Town"), screen());
	}

	@Test
	public void removeAMemberSearchForHerQuitAndRestart() throws Exception {
		party();
		at(1, 1, 4, 0);
		int thia = pt.getMember(1);
		key("SubMenu");
		choose("Remove member");
		key("Down", "Enter");
		assertEquals(1, pt.getMemberNum());
		// The removed member ends up in another party, not in pt, and the search then finds her.
		assertTrue(Gm.PC[thia].getValue("party") > -1 && Gm.PARTY[Gm.PC[thia].getValue("party")] != pt);
		choose("Search for adventurers");
		waitFor(() -> screenHas("Adventurers found! Take whom?"), 5000);
		key("Enter");
		assertEquals(2, pt.getMemberNum());
		assertTrue(screen().contains("Suspend adventure"), screen());
		choose("Suspend adventure");
		assertEquals("town", Gm.modeGet());
		assertTrue(screen().contains("Castle Town"), screen());
		// A suspend returns to town but keeps dungeonNumber 0 for the restart.
		assertEquals(0, pt.getValue("dungeonNumber"));
		key("Cancel");
		choose("Restart a party");
		key("Enter");
		assertEquals("dungeon", Gm.modeGet());
		assertTrue(screen().contains("Leave camp"), screen());
		// The restart resumes at the camp on the square where the party was suspended.
		assertAt(1, 1, 4);
	}

	@Test
	public void theAutoMapAndThePositionText() throws Exception {
		party();
		at(1, 2, 5, 1);
		key("Map");
		// While mapView is on, Map switches the background between map and dungeon.
		assertEquals("map", Gm.FRAME.MP.getValueStr("bgMode"));
		assertTrue(screen().contains("Cellar"), screen());
		key("Map");
		assertEquals("dungeon", Gm.FRAME.MP.getValueStr("bgMode"));
		// With mapView off, Map shows position text instead: at 2,5 facing 1 it reads Facing East,
		// 2 east, 5 north, and Floor B1F for floor index 1.
		Gm.setValueBoolean("mapView", false);
		key("Map");
		String screen = screen();
		assertTrue(screen.contains("Facing East") && screen.contains("2 east, 5 north") && screen.contains("Floor B1F"), screen);
		key("Enter");
		Gm.setValueBoolean("mapView", true);
		// On the dark square 3,2 the map does not open.
		at(1, 3, 2, 1);
		key("Map");
		assertEquals("dungeon", Gm.FRAME.MP.getValueStr("bgMode"));
	}

	/** Counts the lit pixels of the panel as painted now. */
	private int lit() throws Exception {
		MainPanel mp = Gm.FRAME.MP;
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(mp.getWidth(), mp.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread into the off-screen image, so the count matches the
		// current state.
		SwingUtilities.invokeAndWait(() -> {
			mp.paintRepaint();
			mp.paint(img.getGraphics());
		});
		int n = 0;
		// getRGB also carries alpha, so the mask counts each pixel whose colour is not black.
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) & 0xffffff) != 0) n++;
		return n;
	}

	@Test
	public void theViewInWireFrameAndInGraphicModeWithoutPictures() throws Exception {
		party();
		at(1, 2, 4, 1);
		int wire = lit();
		// Graphic mode without pictures must light more than 100 fewer pixels than the wire frame.
		Gm.setValue("dungeonImg", 1);
		int graphic = lit();
		assertTrue(wire > graphic + 100, wire + " lit pixels in wire frame, " + graphic + " in graphic mode");
	}

	@Test
	public void randomEncountersFollowTheRate() throws Exception {
		party();
		String[] rate = (String[]) dm("EncounterRate");
		// Twenty steps at the shipped rate must meet no monsters.
		for (int i = 0; i < 20; i++) {
			at(1, 2, 4, 1);
			key("Up");
			assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		}
		// Entry 1, the floor index walked here, becomes a formula large enough that the next step
		// starts a battle.
		rate[1] = "averageLv*1000";
		at(1, 2, 4, 1);
		key("Up");
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
		assertTrue(screen().contains("An encounter!"), screen());
	}

	@Test
	public void wallCodesAsSeenFromEachSide() throws Exception {
		party();
		pt.setValue("secretDoor", 100);
		byte[] seen = (byte[]) dm("MpWall");
		StringBuilder east = new StringBuilder(), west = new StringBuilder();
		for (int y = 0; y < 8; y++) {
			at(1, 3, y, 1);
			// seen[0] holds the code of the wall ahead after each placement, so the east face at x
			// 3 and the west face at x 4 of one wall are read for y 0 to 7.
			east.append(seen[0]);
			at(1, 4, y, 3);
			west.append(seen[0]);
		}
		// The faces differ at y 4, east 2 and west 1, where the door opens only from the west, and
		// at y 6, east 1 and west 0, where the doors test steps west.
		assertEquals("21112112", east.toString());
		assertEquals("21111102", west.toString());
	}

	@Test
	public void theFloorWrapsAround() throws Exception {
		party();
		String[][][] westWall = (String[][][]) dm("WestWall");
		String[][][] southWall = (String[][][]) dm("SouthWall");
		// Clearing these two edge walls lets a walk wrap: east from x 7 arrives at x 0, and north
		// from y 7 at y 0.
		westWall[1][0][4] = "0";
		southWall[1][3][0] = "0";
		at(1, 7, 4, 1);
		key("Up");
		assertAt(1, 0, 4);
		at(1, 3, 7, 0);
		key("Up");
		assertAt(1, 3, 0);
		// Down turns to south, and Up wraps back from y 0 to y 7.
		key("Down", "Up");
		assertAt(1, 3, 7);
	}
}
