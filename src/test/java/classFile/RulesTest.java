/*
 * Exercises GameMode's formula and condition engine directly, with no keys or screens. Before each
 * test, Alice (slot 0) and Bob (slot 1) are created and put in party 0, which is made active so
 * that pc., pt. and the party-wide names in conditions can resolve. Plain arithmetic goes through
 * strCalculation, formulas with subjects through pcCalculation and monsterCalculation, and rules
 * through conditionCheck. Parse failures are reported on System.err, which two of the tests
 * capture.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** GameMode's rule engine: formulas, subjects, conditions, flags, titles and lists. */
public class RulesTest extends GameTest {

	@BeforeEach
	public void party() throws Exception {
		start();
		// The six abilities are read back as abi[0] to abi[5]: the tests below use Alice's abi[0]
		// of 15 and Bob's abi[2] of 13.
		Gm.PC[0].create("Alice", 1, 0, 0, 0, new int[] {15, 9, 8, 12, 10, 7});
		Gm.PC[1].create("Bob", 0, 2, 2, 2, new int[] {10, 8, 13, 11, 6, 9});
		Gm.setPcMax(2);
		Gm.PARTY[0].addMember(0);
		Gm.PARTY[0].addMember(1);
		Gm.setActiveParty(0);
	}

	@Test
	public void arithmeticAndDice() {
		assertEquals(14, Gm.strCalculation("2+3*4"));
		assertEquals(20, Gm.strCalculation("(2+3)*4"));
		// Unary minus applies to the bracket, and division is not integer division: -3/2 gives
		// -1.5.
		assertEquals(-1.5, Gm.strCalculation("-(3)/2"));
		// Subtraction groups from the left: (10-4)-4 gives 2, where right-to-left grouping would
		// give 10.
		assertEquals(2, Gm.strCalculation("10-4-4"));
		// Division by zero yields 0 rather than infinity or an exception.
		assertEquals(0, Gm.strCalculation("5/0"));
		assertEquals(0, Gm.dice(1, 0));
		for (int i = 0; i < 200; i++) {
			// Three six-sided dice plus 1 span 4 to 19, and 200 rolls give an out-of-range result
			// many chances to show.
			double roll = Gm.strCalculation("3d6+1");
			assertTrue(roll >= 4 && roll <= 19, "3d6+1 gave " + roll);
			int d = Gm.dice(2, 4);
			assertTrue(d >= 2 && d <= 8);
		}
	}

	@Test
	public void aFormulaThatDoesNotParseGivesZeroAndSaysSo() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is swapped for a buffer so the parser's message can be read, and the finally
		// block puts it back even if an assert fails.
		System.setErr(new PrintStream(out));
		try {
			assertEquals(0, Gm.strCalculation("(1+2"));
			assertEquals(0, Gm.pcCalculation("pc.nothing+", 0));
		} finally {
			System.setErr(err);
		}
		// Only the first formula's message is checked; the second only has to return 0.
		assertTrue(out.toString().contains("formula: (1+2"));
	}

	@Test
	public void subjects() throws Exception {
		assertEquals(15 + 2, Gm.pcCalculation("pc.abi[0]+pc.lv+pc.sex", 0));
		assertEquals(Gm.PC[0].getValueLong("gold"), (long) Gm.pcCalculationD("pc.gold", 0));
		// With -1 as the first index, pc2. reads the character given by the third argument, here
		// Bob, whose abi[2] is 13.
		assertEquals(13, Gm.pcCalculation("pc2.abi[2]", -1, 1));
		// The same third argument picks the item for item., here ITEM[1].
		assertEquals(Gm.ITEM[1].PRICE / 2, Gm.pcCalculation("item.price/2", 0, 1));
		// pt. goes through the character's party: the average level, and whether a member is evil.
		assertEquals(1, Gm.pcCalculation("pt.lv", 0));
		assertEquals(1, Gm.pcCalculation("pt.Ali[2]", 0));
		Gm.DUNGEON.mapRead(0);
		Gm.MONSTER[0].create(2, 0);
		Gm.MONSTER[1].create(0, 0);
		assertEquals(Gm.MONSTER[0].getValue("level") * 10 + Gm.MONSTER[0].getValue("ability", 0),
				Gm.monsterCalculation("monster.lv*10+monster.abi[0]", 0));
		assertEquals(Gm.MONSTER[1].getValue("hpMax"), Gm.monsterCalculation("monster2.hpMax", -1, 1));
		assertEquals(15 - Gm.MONSTER[0].getValue("ac"), Gm.pcCalculation("pc.abi[0]-monster.ac", 0, 0));
		// The class's general correction n is a formula of its own.
		setField("GENERAL_CORRECTION", new String[][] {{"pc.lv*7"}, {"0"}, {"0"}, {"0"}});
		// The correction is only inserted in brackets, with pc.lv replaced by Alice's level 1, and
		// the sum is left unevaluated.
		assertEquals("10+(1*7)", Gm.substitutionPcGm("10+pc.gm[0]", "pc", 0));
	}

	@Test
	public void conditions() {
		assertTrue(Gm.conditionCheck("", -1));
		assertTrue(Gm.conditionCheck("pt.lv>=1 and title[Hero]=0", 0));
		assertFalse(Gm.conditionCheck("pt.lv>1", 0));
		// The left side is false, as the line above shows, so the true result comes from sex[1]
		// counting party members.
		assertTrue(Gm.conditionCheck("pt.lv>1 or sex[1]", 0));
		assertFalse(Gm.conditionCheck("not class[2]", 0));
		assertFalse(Gm.conditionCheck("race[1]", 0));
		// item[3] counts across the party: 0 before Bob is given one, 1 after.
		assertTrue(Gm.conditionCheck("item[3]=0", 0));
		Gm.PC[1].putItem(3, 1);
		assertTrue(Gm.conditionCheck("item[3]=1", 0));
		// Without a party the party's names count 0.
		assertFalse(Gm.conditionCheck("sex[1]", -1));
		assertTrue(Gm.conditionCheck(Gm.substitutionPc("pc.abi[0]>=15", "pc", 0), -1));
	}

	@Test
	public void flagsAndTitles() {
		assertFalse(Gm.conditionCheck("flag[7]", -1));
		// Entries are split on <>; a bare number is a game flag, and the item and monster prefixes
		// set the catalog flags.
		Gm.controlFlag("7,1<>item,3,1<>monster,4");
		assertTrue(Gm.conditionCheck("flag[7] and itemFlag[3] and monsterFlag[4]", -1));
		// The new value for flag 7 and the 0 for item 3 both leave those flags false.
		Gm.controlFlag("7,2<>item,3,0");
		assertFalse(Gm.getValueBoolean("gameFlag", 7));
		assertFalse(Gm.getValueBoolean("itemFlag", 3));
		Gm.controlFlag("");
		// monsterFlag[4] is still set, so it is replaced by 1 in the text.
		assertEquals("a 1 b", Gm.spellEffectReplace("a monsterFlag[4] b", 0));
		Gm.controlTitle("Hero,1", 0);
		assertTrue(Gm.conditionCheck("title[Hero]", 0));
		// Setting both titles to 0 leaves the character with no title at all.
		Gm.controlTitle("Knight,0<>Hero,0", 0);
		assertEquals("", Gm.PC[0].getValueStr("title"));
	}

	@Test
	public void listsAndTables() {
		// Ranges are expanded and spaces dropped: "1, 3-5" becomes 1,3,4,5.
		assertEquals("1,3,4,5", Gm.getCmNum("1, 3-5"));
		assertEquals("", Gm.getCmNum(""));
		// Out-of-range numbers are clamped: 5000 becomes the last item index, and -3 becomes
		// monster 0.
		assertEquals(Gm.ITEM.length - 1, Gm.itemNumCheck(5000));
		assertEquals(0, Gm.monsterNumCheck(-3));
		assertEquals("Poison", Gm.getResistStr("2"));
		assertEquals("Undead", Gm.getMonsterKind("2"));
		boolean[] classes = Gm.enableChangeClass(new int[] {11, 8, 11, 8, 8, 8}, 0, 1, 0);
		// A fighter needs strength 11, a priest piety 11 but not a neutral alignment.
		assertTrue(classes[0]);
		assertFalse(classes[1]);
		assertFalse(classes[2]);
	}

	@Test
	public void everyFormulaOfTheScenarioWorksOut() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out));
		try {
			Gm.DUNGEON.mapRead(0);
			Gm.MONSTER[0].create(3, 0);
			// Only public fields are scanned. A field whose name matches is read as one formula or
			// as an array of them, and fields of any other type give no formulas.
			for (Field f : GameMode.class.getFields()) {
				Object v = f.get(Gm);
				if (f.getName().matches(".*(PROB|DMG|AC|HIT|AGE|GOLD|EXP|ADD|NUM|HEALING|CANCEL|CHARGE|EFFECT|DISARM|INSPECT"
						+ "|ORDER|ASLEEP|SILENCE|RESIST|DAMAGE|ASH|DEAD|PARALYZE|STONE|SELL|UNCURSE|IDENTIFY|SPELL|TM|DMG[123])")) {
					for (String formula : v instanceof String ? new String[] {(String) v} : v instanceof String[] ? (String[]) v : new String[0]) {
						// Entries that contain < or |, and entries made only of letters and
						// spaces, are skipped.
						if (formula.matches(".*[<|].*|[A-Za-z ]*")) continue;
						// Names that only make sense in a spell's or trap's context are rewritten:
						// my. and target. become pc. and monster., and averageLv, turn, plus and
						// trap.lv become 1.
						formula = formula.replaceAll("my\\.", "pc.").replaceAll("target\\.", "monster.")
								.replaceAll("averageLv|turn|plus|trap\\.lv", "1");
						Gm.pcCalculation(formula, 0, 0);
					}
				}
			}
		} finally {
			System.setErr(err);
		}
		// A message for any single formula makes the whole test fail.
		assertEquals("", out.toString());
	}

	/**
	 * Replaces a public field of the running GameMode by reflection, so a test can swap in its own
	 * scenario data.
	 */
	private void setField(String name, Object value) throws Exception {
		GameMode.class.getField(name).set(Gm, value);
	}
}
