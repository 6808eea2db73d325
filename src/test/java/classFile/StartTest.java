/*
 * Starts the game and checks the title and castle town screens, and how settings come from
 * arguments and from defaults.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class StartTest extends GameTest {

	@Test
	public void opensOnTheTitleAndEntersTheCastleTown() throws Exception {
		start();
		assertTrue(screen().contains(Gm.GAME_TITLE));
		key("Enter");
		assertEquals("castleTown", Gm.TOWN.modeGet());
		String screen = screen();
		for (String place : new String[] {"Tavern", "Inn", "Shop", "Temple", "Castle", "Edge of Town"}) {
			assertTrue(screen.contains(place), place);
		}
		assertFalse(screen.contains("null"), screen);
	}

	@Test
	public void settingsComeFromTheCommandLineThenConfigThenDefault() throws Exception {
		// Settings are given as key = value lines. Cg none leaves cg empty and Dungeon graphic
		// sets dungeonImg to 1, while Se is not given and stays on.
		start("Size = 450", "Bgm = false", "Cg = none", "Dungeon = graphic");
		idle();
		assertEquals(450, Gm.Size);
		assertFalse(Gm.Bgm);
		assertEquals("", Gm.getValueStr("cg"));
		assertEquals(1, Gm.getValue("dungeonImg"));
		assertTrue(Gm.Se);
		close();
		// A GameMode built directly with these arguments shows the default values asserted below.
		Gm = new GameMode(300, 1, -1, -1, -1, -1, 2, "", 0, false, -1, -1, -1);
		idle();
		assertEquals(300, Gm.Size);
		assertTrue(Gm.Bgm);
		assertEquals("highReso", Gm.getValueStr("cg"));
		assertEquals(0, Gm.getValue("dungeonImg"));
	}
}
