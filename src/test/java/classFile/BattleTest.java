/*
 * Plays battles through the same key presses a player uses, on a game built by party(). Encounters
 * go to BattleMode.encounter on the event thread. The helpers then read the message panel's
 * private Text, SelectElement and SelectMode fields to find menu rows and to tell when the party
 * must give orders. Tests set Gm's probability formulas to "0" or "100" and change scenario
 * records by reflection, so that each outcome is certain. Every test begins with party(), which
 * calls start(), before the battle helpers are used.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Battles played as a player does: encounters, the party's commands, the monsters' turns, the end. */
public class BattleTest extends GameTest {
	/** The members: fighter and thief in front, priest and mage behind. */
	protected PcModel fig, thi, pri, mag;

	/** A fighter, a thief, a priest and a mage who know every spell, standing in the maze. */
	protected void party() throws Exception {
		start();
		key("Enter");
		// Makes the party returned by checkActiveParty the active one, so PARTY[getActiveParty()]
		// below names it.
		Gm.setActiveParty(Gm.checkActiveParty());
		String[] names = {"Figo", "Thia", "Pria", "Mago"};
		int[] classes = {0, 3, 2, 1};
		PcModel[] m = new PcModel[4];
		for (int i = 0; i < 4; i++) {
			// Asks for the slot number that matches the current character count; setPcMax below
			// raises the count, so each pass gets the next slot.
			int pc = Gm.getPcNum(Gm.getPcMax());
			m[i] = Gm.PC[pc];
			// Classes 0, 3, 2 and 1 give fighter, thief, priest and mage in that order, and all
			// six abilities are 15.
			m[i].create(names[i], 0, 0, classes[i], classes[i] == 3 ? 1 : 0, new int[] {15, 15, 15, 15, 15, 15});
			Gm.setPcMax(Gm.getPcMax() + 1);
			for (int k = 0; k < Gm.SPELL_KIND; k++) {
				for (int l = 0; l < Gm.SPELL_LVMAX; l++) {
					for (int s = 0; s < 6; s++) {
						// Only members 2 and 3, the priest and the mage, learn spells, and only
						// those whose name in SPELL is not empty.
						m[i].setSpell(k, l, s, i > 1 && !Gm.SPELL[k][l][s].equals(""));
					}
					// The priest and the mage get 5 points at every spell kind and level; the
					// others get 0.
					m[i].setValue("mpMax", k, l, i > 1 ? 5 : 0);
					m[i].setValue("mp", k, l, i > 1 ? 5 : 0);
				}
			}
			m[i].setValue("hpMax", 99);
			m[i].setValue("hp", 99);
			Gm.PARTY[Gm.getActiveParty()].addMember(pc);
		}
		fig = m[0]; thi = m[1]; pri = m[2]; mag = m[3];
		// no random encounter in the maze: each test meets its own monsters
		for (String[] rates : Gm.Dd.EncounterRate) java.util.Arrays.fill(rates, "0");
		// Leaves town for the maze; the empty mode afterwards shows no menu is open.
		key("Cancel", "Enter", "Enter", "Down", "Down", "Enter", "Cancel");
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	/** Meets these monsters (a list as the scenario writes it), with no friendly group and no surprise. */
	protected void meet(String monsters) throws Exception {
		// encounter runs on the event thread, idle waits for it to finish, and Enter dismisses the
		// encounter message.
		SwingUtilities.invokeAndWait(() -> Gm.BATTLE.encounter(monsters, "", 0, true, true, "", "", ""));
		idle();
		key("Enter");
	}

	/** The battle's message lines now. */
	protected String text() throws Exception {
		StringBuilder s = new StringBuilder();
		// Rows left null are skipped, so the result holds only the lines that are shown.
		for (String line : (String[]) field(Gm.FRAME.MP, "Text")) if (line != null) s.append(line).append("\n");
		return s.toString();
	}

	protected String mode() {
		return Gm.FRAME.MP.getValueStr("mode");
	}

	/** Gives a member a weapon or item; equipped when asked. */
	protected void give(PcModel pc, int item, boolean equip) {
		// The item count before putItem is the index of the new item, and equip is set on that
		// index.
		int slot = pc.getItemNum();
		pc.putItem(item, 1);
		if (equip) pc.setValue("equip", slot, 1);
		pc.check();
	}

	/** Whether the battle waits for a member's orders. */
	protected boolean asking() throws Exception {
		// The mode alone is not enough, since target and spell menus are also in select mode.
		return mode().equals("select") && field(Gm.FRAME.MP, "SelectMode").equals("command");
	}

	/** A private field of an object of the game. */
	protected static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Confirms the orders and presses on until the next orders are asked or the battle ends; all it told. */
	protected String play() throws Exception {
		StringBuilder told = new StringBuilder();
		// i == 0 lets the first Enter confirm the orders while the battle is still asking; at most
		// 80 presses are made.
		for (int i = 0; i < 80 && Gm.BATTLE.getValueBoolean("battleMode") && (i == 0 || !asking()); i++) {
			told.append(text()).append("\n");
			key("Enter");
		}
		return told.toString();
	}

	/** Meets these monsters, rolling for a friendly group or a surprise as the maze does. */
	protected void meetRolling(String monsters) throws Exception {
		// The two false flags let the game roll for a friendly group and a surprise.
		SwingUtilities.invokeAndWait(() -> Gm.BATTLE.encounter(monsters, "", 0, false, false, "", "", ""));
		idle();
		key("Enter");
	}

	@Test
	public void anEncounterNamesTheMonstersOnlyWhenIdentified() throws Exception {
		party();
		// At chance 0 only the monster's kind is shown; at 100 the real name is shown next to its
		// kind in brackets.
		Gm.DECIDED_PROB = "0";
		meet("0");
		assertTrue(text().contains("Small Animal") && !text().contains("Giant Rat"), text());
		run();
		Gm.DECIDED_PROB = "100";
		meet("0");
		assertTrue(text().contains("Giant Rat") && text().contains("[Small Animal"), text());
	}

	@Test
	public void aSurpriseGoesEitherWay() throws Exception {
		party();
		// Both chances at 100 give the party the first strike; with the preemptive chance at 0 the
		// monsters strike first instead.
		Gm.SURPRISE_PROB = "100";
		Gm.PREEMPTIVE_PROB = "100";
		meetRolling("2");
		assertTrue(text().contains("You surprised the monsters!"), text());
		key("Enter");
		assertTrue(asking());
		run();
		Gm.PREEMPTIVE_PROB = "0";
		Gm.DECIDED_PROB = "0";
		Gm.HIT_DECISION = "100";
		meetRolling("2");
		assertTrue(text().contains("The monsters surprised you!"), text());
		key("Enter");
		String told = play();
		// After the monsters' free round the party is asked for orders before Figo has swung.
		assertTrue(told.contains("Bones") && !told.contains("Figo swings"), told);
		assertTrue(asking());
	}

	@Test
	public void aFriendlyGroupCanBeLeftInPeace() throws Exception {
		party();
		Gm.DECIDED_PROB = "100";
		int x = Gm.PARTY[0].getValue("x");
		// Friendship 100 makes monster 1's group friendly every time.
		setFinal(Gm.MONSTER_DATA[1], "FRIENDSHIP", 100);
		meetRolling("1");
		assertTrue(text().contains("A friendly group of"), text());
		// a party of good members finds the cursor on leaving
		key("Enter");
		idle();
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals("", mode());
		// Leaving the friendly group does not move the party.
		assertEquals(x, Gm.PARTY[0].getValue("x"));
	}

	/** Orders every member to run until the party is out (the run chance made sure). */
	protected void run() throws Exception {
		// The old chance is saved and put back, so the test's own RUN_PROB holds after the battle
		// ends.
		String prob = Gm.RUN_PROB;
		Gm.RUN_PROB = "100";
		while (Gm.BATTLE.getValueBoolean("battleMode")) {
			// Messages between orders only need Enter.
			if (asking()) choose("Run");
			else key("Enter");
		}
		Gm.RUN_PROB = prob;
	}

	/** Sets a final field of a scenario record, as a changed scenario line would. */
	protected static void setFinal(Object o, String name, Object value) throws Exception {
		// setAccessible also lets set write an instance field declared final.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}


	/** Moves the cursor to the menu row that starts with this name and picks it. */
	protected void choose(String name) throws Exception {
		String[] rows = (String[]) field(Gm.FRAME.MP, "SelectElement");
		int at = -1;
		// The first row whose trimmed text starts with the name wins; at stops the loop once it is
		// found.
		for (int i = 0; i < rows.length && at < 0; i++) if (rows[i] != null && rows[i].trim().startsWith(name)) at = i;
		assertTrue(at > -1, name + " not in " + String.join("|", rows));
		// Steps the cursor one row per key, e.g. from row 0 to row 2 with Down, Down.
		for (int c = Gm.FRAME.MP.getValue("select"); c != at; c += c < at ? 1 : -1) key(c < at ? "Down" : "Up");
		key("Enter");
	}

	/** The rows of the menu shown now, joined. */
	protected String menu() throws Exception {
		return String.join("|", (String[]) field(Gm.FRAME.MP, "SelectElement"));
	}

	/** Each member's order in turn: a command name, then its group or member picks. */
	protected void orders(String... commands) throws Exception {
		for (String command : commands) {
			// The first word names the menu row, so a row that has a space, such as Use item, must
			// be picked with choose directly.
			String[] keys = command.split(" ");
			choose(keys[0]);
			for (int i = 1; i < keys.length; i++) key(keys[i]);
			// A command that ends on the group picker takes the group under the cursor.
			if (mode().equals("monsterSelect")) key("Enter");
		}
	}

	@Test
	public void theFrontFightsWithAWeaponOrBareHandedTheBackOnlyWithARangedWeapon() throws Exception {
		party();
		Gm.HIT_DECISION = "100";
		Gm.DECIDED_PROB = "100";
		give(fig, 1, true);
		meet("2");
		orders("Fight", "Fight", "Parry");
		// With two Fights and a Parry given, the mage is next; with no ranged weapon her menu has
		// no Fight.
		assertFalse(menu().contains("Fight"), menu());
		run();
		// Item 14 gives the mage range 4 on her weapon, which makes Fight appear in her menu.
		give(mag, 14, true);
		assertEquals(4, mag.getValue("range", 1));
		meet("2");
		// 500 HP keeps the monster alive through every blow, so each fighter's message is shown.
		Gm.MONSTER[0].setValue("hp", 500);
		orders("Fight", "Fight", "Parry", "Fight");
		String told = play();
		for (String name : new String[] {"Figo", "Thia", "Mago"}) {
			assertTrue(told.matches("(?s).*" + name + " [a-z ]+ Skeleton.*"), told);
		}
		assertTrue(told.contains("Hits once for"), told);
		assertTrue(Gm.MONSTER[0].getValue("hp") < 500);
	}

	@Test
	public void aHiddenThiefAmbushes() throws Exception {
		party();
		// Hiding always succeeds and always lasts, so the thief is still hidden next round.
		Gm.HIDE_PROB = "100";
		Gm.HIDING_KEEP_PROB = "100";
		Gm.HIT_DECISION = "100";
		meet("2");
		orders("Parry", "Hide", "Parry", "Parry");
		assertTrue(play().contains("Thia hides in the shadows."));
		assertTrue(thi.getValueBoolean("hide"));
		choose("Parry");
		// With Figo's order given, the hidden thief's menu begins with Ambush.
		assertTrue(menu().startsWith("Ambush"), menu());
		orders("Ambush", "Parry", "Parry");
		String told = play();
		assertTrue(told.matches("(?s).*Thia (ambushes|leaps out at) (Skeleton|Bones).*"), told);
	}

	@Test
	public void aDwarfBreathesFireOnAGroupAsOftenAsTheRaceAllows() throws Exception {
		party();
		// check recomputes the member after the change of race, which is what adds Breath.
		fig.setValue("race", 2);
		fig.check();
		meet("2");
		orders("Breath", "Parry", "Parry", "Parry");
		String told = play();
		assertTrue(told.matches("(?s).*Figo breathes at (Skeleton|Bones).*takes \\d+ damage.*"), told);
		// Only when a next round is reached is the use expected to be gone from the menu.
		if (asking()) assertFalse(menu().contains("Breath"), menu());
	}

	@Test
	public void aParryingMemberIsHarderToHit() throws Exception {
		party();
		// A parrying member's AC changes by PARRY_AC, and the hit chance is read from AC by this
		// formula; the test expects no blow to land.
		Gm.HIT_DECISION = "target.ac*10";
		Gm.PARRY_AC = "-100";
		meet("2");
		orders("Parry", "Parry", "Parry", "Parry");
		String told = play();
		assertTrue(told.contains("misses!") && !told.contains("Hits"), told);
		assertEquals(99, fig.getValue("hp"));
	}

	@Test
	public void aPotionUsedInBattleHealsTheMemberChosen() throws Exception {
		party();
		give(fig, 9, false);
		pri.setValue("hp", 50);
		meet("2");
		choose("Use item");
		// Enter picks the first item, the potion in slot 0; Down, Down, Enter then picks the third
		// member, Pria.
		key("Enter");
		assertEquals("battleItemPcSel", mode());
		key("Down", "Down", "Enter");
		orders("Parry", "Parry", "Parry");
		String told = play();
		assertTrue(told.matches("(?s).*Figo uses .*Pria recovers \\d+ HP.*"), told);
		// The potion is used up, so slot 0 becomes -1.
		assertEquals(-1, fig.getValue("item", 0));
	}

	@Test
	public void spellsGoToOneGroupToAMemberOrToAll() throws Exception {
		party();
		Gm.DECIDED_PROB = "100";
		pri.setValue("hp", 50);
		meet("2");
		orders("Parry", "Parry", "Spell Enter Enter");
		assertEquals("selectSpellPcSel", mode());
		// Down, Down picks the third member, Pria, as the target of her heal.
		key("Down", "Down", "Enter");
		orders("Spell Enter Enter");
		String told = play();
		assertTrue(told.matches("(?s).*Pria casts Heal!.*Pria recovers \\d+ HP.*"), told);
		assertTrue(told.matches("(?s).*Mago casts Spark!.*Skeletons? takes? \\d+ damage.*"), told);
		run();
		// Follower rate 100 makes monster 0 bring another group, so the fireball is seen hitting
		// two groups.
		setFinal(Gm.MONSTER_DATA[0], "FOLLOWER_RATE", 100);
		meet("0");
		orders("Parry", "Parry", "Parry", "Spell Right Right Enter Enter");
		told = play();
		assertTrue(told.matches("(?s).*Mago casts Fireball!.*Giant Rats? takes? \\d+ damage.*Kobolds? takes? \\d+ damage.*"), told);
		// The mage's points at kind 0, level 2 fall from 5 to 4, one cast.
		assertEquals(4, mag.getValue("mp", 0, 2));
	}

	@Test
	public void aPriestDispelsTheUndead() throws Exception {
		party();
		Gm.DISPELL_PROB = "100";
		Gm.DECIDED_PROB = "100";
		meet("2");
		// The group's size is read before the round so the vanish message can be matched against
		// it.
		int num = Gm.BATTLE.getValue("monsterNum", 0);
		orders("Parry", "Parry", "Dispel", "Parry");
		String told = play();
		assertTrue(told.matches("(?s).*Pria dispels Skeletons?! *<br>(" + num + " of them vanish|One of them vanishes)!.*"), told);
	}

	@Test
	public void runningFailsOrTakesThePartyBackWhereItCameFrom() throws Exception {
		party();
		Gm.RUN_PROB = "0";
		meet("2");
		choose("Run");
		assertTrue(text().contains("Figo could not escape!"), text());
		String told = play();
		assertTrue(told.contains("Skeleton") || told.contains("Bones"), told);
		// Sets the square the party came from; a successful run puts it back there, at x = 1.
		Gm.DUNGEON.setValue("preX", 1);
		Gm.RUN_PROB = "100";
		choose("Run");
		assertTrue(text().contains("Figo flees!"), text());
		key("Enter");
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals(1, Gm.PARTY[0].getValue("x"));
	}

	@Test
	public void backUndoesTheOrderBefore() throws Exception {
		party();
		meet("2");
		orders("Parry");
		assertTrue(text().contains("Thia"), text());
		choose("Back");
		assertTrue(text().contains("Figo"), text());
		// Back clears Figo's order, whose action 0 becomes -1.
		assertEquals(-1, fig.getValue("action", 0));
		orders("Fight", "Parry", "Parry", "Parry");
		assertTrue(text().contains("Are these orders all right?"), text());
		// Back at the confirmation returns to the last member, the mage.
		choose("Back");
		assertTrue(text().contains("Mago"), text());
	}

	/** One round against a monster set to act by this pattern while the party parries; all it told. */
	protected String monsterRound(int monster, String pattern) throws Exception {
		// Follower rate 0 keeps this monster's group alone.
		setFinal(Gm.MONSTER_DATA[monster], "ACTION_PATTERN", pattern);
		setFinal(Gm.MONSTER_DATA[monster], "FOLLOWER_RATE", 0);
		meet(String.valueOf(monster));
		ordersAll("Parry", "Parry");
		String told = play();
		// Ends a battle still going, so the next round meets fresh monsters.
		if (Gm.BATTLE.getValueBoolean("battleMode")) run();
		return told;
	}

	@Test
	public void monstersAttackBreatheCastCallAndRun() throws Exception {
		party();
		Gm.DECIDED_PROB = "100";
		Gm.HIT_DECISION = "100";
		Gm.CALL_PROB = "100";
		// Each pattern names one action at 100 percent; the expected messages show 0 attacking, 1
		// breathing, 5 casting, 3 calling and 4 fleeing.
		assertTrue(monsterRound(0, "100,0").matches("(?s).*Giant Rat (bites|gnaws|snaps|chomps) at.*Hits once for.*"));
		assertTrue(monsterRound(1, "100,0").matches("(?s).*Kobold (slashes|swings) at.*"));
		String told = monsterRound(5, "100,1");
		assertTrue(told.matches("(?s).*Fire Lizard breathes on the party!.*Mago takes \\d+ damage.*"), told);
		told = monsterRound(3, "100,5");
		assertTrue(told.matches("(?s).*Cultist casts (Curse|Spark|Sleep)!.*"), told);
		told = monsterRound(1, "100,3");
		assertTrue(told.matches("(?s).*Kobold calls for help!.*More monsters come to help!.*"), told);
		told = monsterRound(0, "100,4");
		assertTrue(told.contains("Giant Rat flees!"), told);
		assertTrue(monsterRound(6, "100,0").matches("(?s).*Ghoul King (bashes|smashes) at.*"));

	}

	/** Gives every member able to act this order, and the mage the other one. */
	protected void ordersAll(String others, String mage) throws Exception {
		while (asking()) orders(text().contains("Mago") ? mage : others);
	}

	@Test
	public void bitesPoisonParalyseAndPutToSleepAndASpellCures() throws Exception {
		party();
		Gm.HIT_DECISION = "100";
		Gm.SPECIAL_ATTACK_PROB_POISON = "100";
		Gm.SPECIAL_ATTACK_PROB_PARALYSIS = "100";
		Gm.SPECIAL_ATTACK_PROB_ASLEEP = "100";
		// Poison 2 with attack addition "1" is expected to leave a struck member in state 2 and
		// poisoned.
		setFinal(Gm.MONSTER_DATA[0], "POISON", 2);
		setFinal(Gm.MONSTER_DATA[0], "ATTACK_ADD", "1");
		monsterRound(0, "100,0");
		// Looks for the struck member among Figo, Thia and Pria, in that order.
		PcModel hit = fig.getValue("state") == 2 ? fig : thi.getValue("state") == 2 ? thi : pri;
		assertEquals(2, hit.getValue("state"));
		assertTrue(hit.getValue("poison") > 0);
		setFinal(Gm.MONSTER_DATA[0], "ATTACK_ADD", "");
		setFinal(Gm.MONSTER_DATA[0], "POISON", 0);
		setFinal(Gm.MONSTER_DATA[0], "ACTION_PATTERN", "100,2");
		meet("0");
		// The struck member is not asked for orders.
		assertFalse(text().contains(hit.getName()), text());
		int member = 0;
		while (Gm.PARTY[0].getMember(member) != hit.PC_NUM) member++;
		// The cure spell is aimed by pressing Down once per place in the party; for place 1 that
		// adds " Down Enter".
		ordersAll("Parry", "Spell Down Right Enter Enter" + " Down".repeat(member) + " Enter");
		String told = play();
		assertTrue(told.contains(hit.getName() + " is cured!"), told);
		assertEquals(0, hit.getValue("state"));
		assertEquals(0, hit.getValue("poison"));
		run();
		// Attack addition "0" is expected to put the target to sleep.
		setFinal(Gm.MONSTER_DATA[0], "ATTACK_ADD", "0");
		told = monsterRound(0, "100,0");
		assertTrue(told.contains("falls asleep!"), told);
	}

	/** Meets the rats with these items and chest chance, and wins at once: a fireball on rats of 1 HP. */
	protected String win(String items, int box) throws Exception {
		setFinal(Gm.MONSTER_DATA[0], "FOLLOWER_RATE", 0);
		SwingUtilities.invokeAndWait(() -> Gm.BATTLE.encounter("0", items, box, true, true, "", "", ""));
		idle();
		key("Enter");
		// Each monster left at 1 HP makes the fireball kill every one of them.
		for (int i = 0; i < 9; i++) Gm.MONSTER[i].setValue("hp", Math.min(1, Gm.MONSTER[i].getValue("hp")));
		ordersAll("Parry", "Spell Right Right Enter Enter");
		StringBuilder told = new StringBuilder();
		// This Enter confirms the orders the party just gave.
		key("Enter");
		// Stops at the end of the battle or at the chest menu, whichever comes first.
		while (Gm.BATTLE.getValueBoolean("battleMode") && !field(Gm.FRAME.MP, "SelectMode").equals("boxCommand")) {
			told.append(text());
			key("Enter");
		}
		return told.toString();
	}

	@Test
	public void winningGivesExperienceTheItemsOneAtATimeAndGold() throws Exception {
		party();
		long exp = fig.getValueLong("exp"), gold = fig.getValueLong("gold");
		String told = win("9,10", 0);
		assertTrue(told.matches("(?s).*Each survivor gets [1-9]\\d* experience\\..*"
				+ "Figo found *<br>Flask!.*Figo found *<br>Flask!.*Each survivor gets [1-9][\\d,]* GP\\..*"), told);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertTrue(fig.getValueLong("exp") > exp && mag.getValueLong("exp") > exp);
		// Items 9 and 10 go to Figo in list order, into slots 0 and 1.
		assertEquals(9, fig.getValue("item", 0));
		assertEquals(10, fig.getValue("item", 1));
		assertTrue(fig.getValueLong("gold") > gold);
	}

	/** Sets a private field of the battle. */
	protected void battleField(String name, Object value) throws Exception {
		java.lang.reflect.Field f = BattleMode.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(Gm.BATTLE, value);
	}

	/** Wins a battle with a chest of this trap (-1 none) and of a low level, which the chest menu then shows. */
	protected void chest(int trap) throws Exception {
		String told = win("", 100);
		assertTrue(text().contains("A treasure chest!"), told + text());
		// The trap and its level are set after the win because the chest is made during the
		// battle.
		battleField("Trap", (byte) trap);
		battleField("TrapLv", -10);
	}

	@Test
	public void aChestIsInspectedDisarmedAndOpened() throws Exception {
		party();
		Gm.BOX_INSPECT = "100";
		Gm.BOX_DISARM = "100";
		long gold = thi.getValueLong("gold");
		chest(0);
		choose("Inspect");
		assertTrue(text().contains("Who will inspect the chest?"), text());
		// Down, Enter picks the second member, Thia.
		key("Down", "Enter");
		assertTrue(text().contains("Poison needle"), text());
		key("Enter");
		choose("Disarm");
		key("Down", "Enter");
		assertTrue(text().contains("Which trap is it?") && menu().startsWith("Poison needle"), text() + menu());
		key("Enter");
		assertTrue(text().contains("You disarmed the trap!"), text());
		while (Gm.BATTLE.getValueBoolean("battleMode")) key("Enter");
		// The gold of the chest goes to Thia, and the needle left her unpoisoned.
		assertTrue(thi.getValueLong("gold") > gold);
		assertEquals(0, thi.getValue("poison"));
	}

	@Test
	public void aChestTrapIsDisarmedByASpellOrAToolOrLeftAlone() throws Exception {
		party();
		// Item 15 is the tool that the Items path uses below.
		give(thi, 15, false);
		chest(1);
		assertTrue(menu().contains("Cast spell") && menu().contains("Items"), menu());
		choose("Cast spell");
		key("Enter");
		assertEquals("selectSpellLv", mode());
		key("Enter");
		key("Enter");
		assertTrue(text().contains("You disarmed the trap!"), text());
		run();
		chest(2);
		choose("Items");
		key("Enter");
		assertTrue(menu().contains("Tools"), menu());
		key("Enter");
		assertTrue(text().contains("You disarmed the trap!"), text());
		run();
		long gold = fig.getValueLong("gold");
		chest(3);
		choose("Leave");
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		// Leaving the chest gives no gold.
		assertEquals(gold, fig.getValueLong("gold"));
	}

	/** Opens a chest of this trap, the trap sure to go off on whom it aims at; all it told until the battle ends. */
	protected String openTrapped(int trap) throws Exception {
		// The effect's parts are split at "<++>"; the first value of the second part is kept and
		// the second becomes 100, e.g. "2,40" becomes "2,100".
		String[] effect = Gm.TRAP_EFFECT[trap].split("<\\+\\+>");
		Gm.TRAP_EFFECT[trap] = effect[0] + "<++>" + effect[1].split(",")[0] + ",100<++>" + effect[2];
		chest(trap);
		choose("Open");
		key("Enter");
		StringBuilder told = new StringBuilder();
		// Stops when the battle ends or when the alarm's new battle asks for orders.
		while (Gm.BATTLE.getValueBoolean("battleMode") && !asking()) {
			told.append(text());
			key("Enter");
		}
		return told.toString();
	}

	@Test
	public void eachChestTrapGoesOff() throws Exception {
		party();
		String told = openTrapped(0);
		assertTrue(told.contains("Oops!") && told.contains("Poison needle"), told);
		assertTrue(fig.getValue("poison") > 0);
		// Part 2 already reads "2,100" here, so openTrapped keeps it as it is.
		Gm.TRAP_EFFECT[1] = "random<*>201,1,100<*>201,1,100<++>2,100<++>spell";
		long gold = thi.getValueLong("gold");
		told = openTrapped(1);
		// all asleep: nobody can take a share of the gold, and the party is back in the maze
		assertTrue(told.contains("Gas bomb") && !told.contains("GP"), told);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals(gold, thi.getValueLong("gold"));
		assertTrue(thi.possibleToAction());
		told = openTrapped(2);
		assertTrue(told.contains("Alarm") && told.contains("An encounter!"), told);
		assertTrue(asking());
		run();
		// a teleporter to the squares seen before on this floor, of which there is one: 4 east, 1 north
		Gm.TRAP_EFFECT[3] = "400,0,1,0,0<++>0,100<++>spell";
		int dungeon = Gm.DUNGEON.getValue("dungeonNumber"), floor = Gm.PARTY[0].getValue("floor");
		// Unmarks the square at 0, 0 on this floor.
		Gm.DUNGEON.setCheckedSpace(dungeon, floor, 0, 0, false);
		Gm.DUNGEON.setCheckedSpace(dungeon, floor, 4, 1, true);
		told = openTrapped(3);
		assertTrue(told.contains("Teleporter"), told);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals(4, Gm.PARTY[0].getValue("x"));
		assertEquals(1, Gm.PARTY[0].getValue("y"));
	}

	@Test
	public void aWipedOutPartyLiesInTheMazeAndTheGameGoesBackToTown() throws Exception {
		party();
		// With 1 HP each, one breath from monster 5 ends the whole party.
		for (PcModel pc : new PcModel[] {fig, thi, pri, mag}) pc.setValue("hp", 1);
		setFinal(Gm.MONSTER_DATA[5], "ACTION_PATTERN", "100,1");
		meet("5");
		ordersAll("Parry", "Parry");
		play();
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals("annihilate", Gm.DUNGEON.getValueStr("mode"));
		assertTrue(screen().contains("Mago"), screen());
		// No party is active after the wipe, and every member is in state 4 or higher.
		assertEquals(-1, Gm.getActiveParty());
		assertTrue(fig.getValue("state") >= 4 && mag.getValue("state") >= 4);
		key("Enter");
		assertTrue(screen().contains("Castle Town"), screen());
		assertEquals("town", Gm.modeGet());
		choose("Tavern");
		assertTrue(screen().contains("Add member"), screen());
	}

	@Test
	public void armourAgainstAKindCutsItsBlowsByTheDefenceFormulaOfTheMemberStruck() throws Exception {
		party();
		Gm.HIT_DECISION = "100";
		// The defence formula is the struck member's first ability, which is set to 0 below, so a
		// blow on Thia under the defence of kind 4 comes to 0.
		Gm.BATTLE_DEFENSE_EFFECT = "pc.abi[0]";
		Gm.DECIDED_PROB = "100";
		setFinal(Gm.ITEM[3], "DEFENSE_EFFECT", "4");
		give(thi, 3, true);
		thi.setValue("ability", 0, 0);
		thi.check();
		assertTrue(thi.getValueBoolean("defense", 4));
		String told = "";
		// Up to 12 rounds are fought until the lizard aims at Thia.
		for (int i = 0; i < 12 && !told.contains("at Thia"); i++) told = monsterRound(5, "100,0");
		assertTrue(told.matches("(?s).*Fire Lizard [a-z ]+ at Thia *<br>Hits (once|twice) for 0 damage!.*"), told);
	}

	@Test
	public void theTurnOrderFollowsTheFormulaForMembersAndMonsters() throws Exception {
		party();
		Gm.HIT_DECISION = "100";
		// The mage with speed 99 acts before the monsters, and Figo with 0 after them.
		Gm.TURN_ORDER = "my.abi[4]";
		mag.setValue("ability", 4, 99);
		fig.setValue("ability", 4, 0);
		meet("2");
		// No monster falls to the spell before it acts.
		for (int i = 0; i < 9; i++) Gm.MONSTER[i].setValue("hp", 500);
		orders("Fight", "Parry", "Parry", "Spell Enter Enter");
		String told = play();
		int mago = told.indexOf("Mago casts"), monster = told.indexOf(" at "), figo = told.indexOf("Figo ");
		assertTrue(mago > -1 && mago < monster && monster < figo, told);
	}

	@Test
	public void theRunChanceIsTheRunnersAndSureWhenNoMonsterCanAct() throws Exception {
		party();
		// Ability 9 gives -100 and the run fails; ability 11 gives 100 and it succeeds.
		Gm.RUN_PROB = "(my.abi[4]-10)*100";
		fig.setValue("ability", 4, 9);
		meet("2");
		choose("Run");
		assertTrue(text().contains("Figo could not escape!"), text());
		play();
		// With every monster asleep, a run succeeds even at this runner's failing chance.
		for (int i = 0; i < 9; i++) Gm.MONSTER[i].setValue("asleep", 9);
		choose("Run");
		assertTrue(text().contains("Figo flees!"), text());
		key("Enter");
		fig.setValue("ability", 4, 11);
		meet("2");
		choose("Run");
		assertTrue(text().contains("Figo flees!"), text());
	}

	@Test
	public void aChestTrapGoesOffOnAFailedInspectionOrAWrongGuessAndAnUntrappedChestJustOpens() throws Exception {
		party();
		Gm.BOX_INSPECT = "0";
		// A failed inspection sets off the trap every time.
		Gm.TRAP_PROB = "100";
		chest(0);
		choose("Inspect");
		key("Enter");
		assertTrue(text().contains("You set off a trap!"), text());
		run();
		Gm.BOX_DISARM = "100";
		chest(0);
		choose("Disarm");
		// Enter picks Figo, then Down moves past the poison needle to a wrong trap name.
		key("Enter", "Down", "Enter");
		assertTrue(text().contains("You set off a trap!"), text());
		run();
		chest(-1);
		choose("Open");
		key("Enter");
		assertTrue(text().contains("The chest was not trapped."), text());
	}
}
