/*
 * Writes a character to a .chr file with the cipher, then reads it back after a restart and
 * registers it as a new character, checking what each field becomes and that a second registration
 * is refused. The second test feeds texts that must be refused: a different leading keyword, an
 * unknown class, an out-of-range item, empty text, and a file read under a changed key.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Character files (.chr): the cipher and the registration of a character from one. */
public class TransmigrationTest extends GameTest {

	/**
	 * Fields are split by <*>, a field's parts by <->, and the six abilities by <+>; the tests
	 * below assert how each field is mapped.
	 */
	private static final String ALICE = "<*>Alice<*>Human<->HUM<*>Mage<->MAG<*>1<*>2<*>20"
			+ "<*>Strength<->ST<->9<+>IQ<->IQ<->16<+>Piety<->PI<->8<+>Vitality<->VT<->7<+>Agility<->AG<->10<+>Luck<->LK<->11"
			+ "<*>3<*>4321<*>Knight<*>2<->9";

	@Test
	public void aCharacterFileIsRegisteredInAnotherGameAndOnlyOnce() throws Exception {
		start();
		String file = dir.resolve("data/x.chr").toString();
		Gm.fileCryptWrite(file, Gm.READ_KEYWORD + ALICE);
		restart();
		// A return of 0 means the character was registered, which is why the character count
		// becomes 1.
		assertEquals(0, Gm.addTransmigrationCharacter(Gm.fileCryptRead(file)));
		PcModel pc = Gm.PC[Gm.getPcNum(0)];
		assertEquals(1, Gm.getPcMax());
		assertEquals("Alice", pc.getName());
		assertEquals(1, pc.getValue("pcClass"));
		assertEquals(2, pc.getValue("alignment"));
		assertEquals(3, pc.getValue("level"));
		assertEquals(16, pc.getValue("ability", 1));
		assertEquals(4321, pc.getValueLong("gold"));
		assertEquals("Knight", pc.getValueStr("title"));
		assertEquals(2, pc.getValue("item", 0));
		assertEquals(9, pc.getValue("item", 1));
		// Reading the same file again returns 2 and adds nobody, so the count stays at 1.
		assertEquals(2, Gm.addTransmigrationCharacter(Gm.fileCryptRead(file)));
		assertEquals(1, Gm.getPcMax());
	}

	@Test
	public void aFileOfAnotherScenarioOrOneThatDoesNotFitIsRefused() throws Exception {
		start();
		assertEquals(1, Gm.addTransmigrationCharacter("OtherGame" + ALICE));
		// Swapping the class name from Mage to Bard is enough to refuse the file.
		assertEquals(1, Gm.addTransmigrationCharacter(Gm.READ_KEYWORD + ALICE.replace("Mage", "Bard")));
		assertEquals(1, Gm.addTransmigrationCharacter(Gm.READ_KEYWORD + ALICE.replace("2<->9", "2<->999")));
		assertEquals(1, Gm.addTransmigrationCharacter(""));
		// A file written with another key does not read back.
		String file = dir.resolve("data/y.chr").toString();
		Gm.fileCryptWrite(file, Gm.READ_KEYWORD + ALICE);
		// READ_KEYWORD serves as the file's leading keyword and as the cipher's key, so changing
		// it here makes the file unreadable.
		Gm.READ_KEYWORD = "Another";
		assertEquals(1, Gm.addTransmigrationCharacter(Gm.fileCryptRead(file)));
		assertEquals(0, Gm.getPcMax());
	}
}
