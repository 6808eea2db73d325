package classFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.SwingUtilities;

/**
 * The game itself: settings, the scenario's tables and rules, the objects of every mode, the roster
 * and the save data. Every other class reaches it through its field Gm.
 */
public class GameMode {

	// Objects
	public GameFrame FRAME;
	public TownMode TOWN;
	public DungeonMode DUNGEON;
	public BattleMode BATTLE;
	public SpellEffect SPELL_EF;
	public GameSound SOUND;
	public EventHandler EH;
	public SaveData Sd;
	public DungeonData Dd;
	public PcModel[] PC;
	public PartyModel[] PARTY;
	public MonsterModel[] MONSTER;
	public MonsterDataModel[] MONSTER_DATA;
	public ItemModel[] ITEM;

	// Scenario tables
	public String[] ABILITY, ABILITY_ABBR, ABILITY_CHANGE_PROB, ABILITY_DOWN_PROB;
	public boolean[] ABILITY_NO_BONUS;
	public byte[][] ABILITY_SEX;
	public String[] ALIGNMENT, ALIGNMENT_ABBR;
	public int[] ATTACK_RANGE;
	public String CASTLE_EVENT;
	public byte[][] CLASS_ABI;
	public String[] CLASS_AC;
	public boolean[][] CLASS_ALI;
	public int[] CLASS_ATTACK_ADD;
	public String[] CLASS_ATTACK_NUM, CLASS_COMMENT, CLASS_CONDITION, CLASS_DISPELL_KIND;
	public int[] CLASS_DISPELL_LV;
	public String[] CLASS_DMG1, CLASS_DMG2, CLASS_DMG3, CLASS_HIT, CLASS_HP_ADD;
	public boolean[] CLASS_IDENTIFY;
	public byte[] CLASS_ITEM;
	public int[][][] CLASS_LEARNED_SPELL;
	public String[] CLASS_NECESSARY_EXP;
	public boolean[][] CLASS_SEX;
	public int[] CLASS_THIEF;
	public Map<String, String> DEFAULT_MESAGE = new HashMap<String, String>();
	public String[] DUNGEON_CONDITION;
	public String[][] DUNGEON_NEW_MUSIC;
	public String[] FIND_DOOR_PROB;
	public String GAME_TITLE;
	public String[][] GENERAL_CORRECTION;
	public String GP;
	public int[] INN_ABI_DEC_RATE;
	public String[] INN_CHARGE;
	public int[] INN_DAYS;
	public String[] INN_HEALING, INN_MP_HEALING;
	public String ITEM_COMPLETE;
	public byte[] ITEM_EQUIP_LIST;
	public String LEVEL_UP;
	public String[][] MPMAX_UP;
	public String[] PC_CLASS, PC_CLASS_ABBR, RACE, RACE_ABBR;
	public byte[][] RACE_ABI;
	public int[] RACE_AC;
	public String[] RACE_BREATH;
	public byte[] RACE_BREATH_ATTRIBUTE;
	public String[] RACE_BREATH_NUM, RACE_COMMENT, RACE_CONDITION, RACE_HEALING;
	public int[] RACE_LIFETIME;
	public String[] RACE_RESIST, RACE_SPELL_CANCEL;
	public String READ_KEYWORD;
	public String[] SEX, SEX_ABBR;
	public int[] SHOP_KIND_LIST;
	public String[][][] SPELL;
	public String SPELL_AT;
	public String[][][] SPELL_COMMENT, SPELL_EFFECT;
	public String[] SPELL_HEAL2, SPELL_KIND_NAME, SPELL_LEARNED_PROB;
	public boolean[][][] SPELL_NOT_LEARNED;
	public String SPELL_SUPPORT;
	public String TM;
	public String[] TRAP_EFFECT, TRAP_NAME;

	// Rule constants, formulas and switches
	public boolean ABILITY_DOES_NOT_DECREASE, ABILITY_FIX;
	public int ABILITY_MAX;
	public String ADD_AGE, ALIGNMENT_PROB, ASLEEP;
	public int AUTO_MAP;
	public boolean AUTO_MAP_DARK_ZONE, AUTO_MAP_FLAG;
	public String AUTO_MAP_ITEM;
	public boolean AUTO_MAP_TRAP;
	public String BATTLE_ATTACK_EFFECT, BATTLE_DEFENSE_EFFECT;
	public int BONUS_DICE, BONUS_DICE_NUM, BONUS_DICE_PLUS;
	public boolean BONUS_PLUS;
	public String BOX_DISARM, BOX_INSPECT;
	public boolean BOX_NOT;
	public String BREATH_DMG, BREATH_RESIST_PROB, CALL_PROB;
	public boolean CAN_ADD_ALIGNMENT_DIFFERENT, CLASS_CHANGE, CLASS_ITEM_SAME;
	public String CURE_AFRAID_PROB, CURE_ASLEEP_DMG, CURE_ASLEEP_TURN, CURE_SILENCE, CURSE_EVASION_PROB;
	public boolean CURSED_NOT_CRITICAL;
	public String DECIDED_PROB;
	public int DISPELL_EXP;
	public String DISPELL_PROB, DMG_PLUS;
	public int DUNGEON_MAX;
	public boolean EFFECT_TIME_IS_INDICATED;
	public int FRONT_RANK_NUM;
	public boolean HEALING_MESSAGE_NOT_DISPLAYED, HELP_COMMENT, HIDE_ON;
	public String HIDE_PROB, HIDING_KEEP_PROB, HIT_DECISION, HIT_MODIFY;
	public boolean IDENTIFY_NOT_CURSED;
	public String IDENTIFY_PROB;
	public boolean ITEM_CATALOG, ITEM_DECIDED;
	public String ITEM_IDENTIFY;
	public boolean ITEM_NOT_NAME_UNDECIDED;
	public String ITEM_SELL, ITEM_SELL_UNDECIDED, ITEM_UNCURSE;
	public boolean LEAST_ONE_LEARNS_SPELL, LEVEL_DOES_NOT_DECREASE, MONSTER_CATALOG;
	public String MONSTER_HIT_MODIFY;
	public boolean MONSTER_NOT_NAME_UNDECIDED;
	public String MONSTER_RUN_PROB, MONSTER_SUPPORT_SPELL, NON_MOVE_AC;
	public double NON_MOVE_DMG;
	public String PARRY_AC, PARRY_RESIST;
	public int PARTY_MEMBER_MAX;
	public String PC_CREATE_AGE, PC_CREATE_GOLD, PICK_DOOR_PROB, PIT_DAMAGE, PIT_EVASION_PROB, PREEMPTIVE_PROB;
	public boolean REG_TM_FLAG;
	public String RESUSCITATE_PROB;
	public boolean ROCK_LOST;
	public String RUN_PROB;
	public boolean SAVE_ANNIHILATION, SAVE_BATTLE_END, SAVE_CAMP, SAVE_FLOOR_MOVED, SAVE_SUB_QUIT;
	public String SPECIAL_ATTACK_PROB_ASLEEP, SPECIAL_ATTACK_PROB_CRIT, SPECIAL_ATTACK_PROB_DRAIN,
			SPECIAL_ATTACK_PROB_KO, SPECIAL_ATTACK_PROB_PARALYSIS, SPECIAL_ATTACK_PROB_POISON,
			SPECIAL_ATTACK_PROB_STONE;
	public boolean SPELL_CAN_BE_USED;
	public String SPELL_CANCEL_PROB;
	public boolean SPELL_EFFECT_CONTINUE;
	public int SPELL_KIND;
	public String SPELL_LEARNED_PROB_DEC;
	public int SPELL_LVMAX;
	public byte SPELL_MPMAX;
	public double SPELL_RESIST, SPELL_WEAK;
	public String SURPRISE_PROB;
	public boolean TELEPORT_START_ZERO;
	public String TEMPLE_ADD_AGE, TEMPLE_ASH, TEMPLE_DEAD, TEMPLE_PARALYZE, TEMPLE_STONE;
	public boolean TM_FLAG;
	public String TRAP_PROB, TURN_ORDER;
	public boolean VIEW_NOT_SOLD_OUT;

	// Runtime settings
	public int Size;
	public boolean Maximize, Fullscreen, Bgm, Se, Alias, TextAlias, Render, MouseOperation, DEBUG;
	/** Picture set: "" none, "normal" or "highReso". getValueStr("cg") reads the same field. */
	public String Cg = "";
	/** Folder of the game's files (data/, graphic/, music/, sound/, font/), ending with "/". */
	public String DIR_PATH = "";
	public String BR = System.lineSeparator();
	public String FONT_NAME = "Monospaced";
	/** Characters that must not begin a line. */
	public Pattern NO_BEGIN = Pattern.compile("[、。，．,.・：；？！:;?!゛゜ヽヾゝゞ々ー）］｝」』)\\]}>〉》】〕ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ]");

	/** First characters of a new game: "name|sex|race|class|alignment|ability,ability,...". */
	private String[] FIRST_PC;
	/** Names of the resistances (index 0-e) and monster kinds (0-e). */
	private String[] RESIST_NAME, MONSTER_KIND;
	/** Text files' encoding. */
	private String Encoding = "UTF-8";
	/** Dungeon view: 0 wire frame, 1 graphic, 2 graphic high resolution. */
	private int DungeonImg;
	private boolean SaveNow, DebugCommand;
	/** "town" or "dungeon". */
	private String Mode = "town";

	public GameMode(int size, int bgm, int se, int alias, int textAlias, int render, int cg, String encoding,
			int dungeon, boolean error, int maximize, int mouseOperation, int fullscreen) {
		if (!encoding.equals("")) Encoding = encoding;
		DIR_PATH = System.getProperty("game.dir", System.getProperty("user.dir")) + "/";
		if (error) {
			try {
				// stderr goes to data/error.txt, overwritten at each start and flushed on every
				// line. Scenario and formula errors are written there.
				System.setErr(new PrintStream(new FileOutputStream(DIR_PATH + "data/error.txt"), true, Encoding));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A command-line value wins over data/config.ini, which wins over the default.
		Map<String, String> config = new HashMap<String, String>();
		// Split with limit 2 so a value may itself hold "=". A line without "=" is ignored. A
		// missing file reads as "", giving the defaults.
		for (String line : textFileRead(DIR_PATH + "data/config.ini").split("\\r?\\n")) {
			String[] kv = line.split("=", 2);
			if (kv.length == 2) config.put(kv[0].trim(), kv[1].trim());
		}
		// A Size in config.ini that is not a whole number throws here and stops the start.
		Size = size > 0 ? size : Integer.parseInt(config.getOrDefault("Size", "600"));
		Maximize = setting(maximize, config.get("Maximize"), false);
		Bgm = setting(bgm, config.get("Bgm"), true);
		Se = setting(se, config.get("Se"), true);
		Alias = setting(alias, config.get("Alias"), true);
		TextAlias = setting(textAlias, config.get("TextAlias"), true);
		// Rendering stays on unless config.ini says exactly "speed".
		Render = render > -1 ? render == 1 : !"speed".equals(config.get("Render"));
		MouseOperation = setting(mouseOperation, config.get("MouseOperation"), false);
		// Fullscreen comes only from the command line.
		Fullscreen = fullscreen == 1;
		String cgName = config.getOrDefault("Cg", "normal");
		// cg 0, 1, 2 gives "", "normal", "highReso". In config.ini "none" stands for "".
		Cg = cg > -1 ? new String[] {"", "normal", "highReso"}[cg] : cgName.equals("none") ? "" : cgName;
		// A config name outside the list gives -1.
		DungeonImg = dungeon > -1 ? dungeon
				: Arrays.asList("wireFrame", "graphic", "graphicHighReso").indexOf(config.getOrDefault("Dungeon", "wireFrame"));

		// The window and the objects are built on the event thread, so that it paints and
		// handles events only once every object exists.
		try {
			// invokeAndWait blocks until build has finished. An exception thrown in build arrives
			// as InvocationTargetException. Called on the event thread itself it throws an Error,
			// so the constructor must run on another thread.
			SwingUtilities.invokeAndWait(this::build);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the objects, in the order their constructors need them, and opens the first screen. */
	private void build() {
		newSaveData();
		List<String[]> scenario = scenarioRead(DIR_PATH + "data/scenario.txt");
		for (String[] entry : scenario) {
			// 8 is the length of "MESSAGE.".
			if (entry[0].startsWith("MESSAGE.")) DEFAULT_MESAGE.put(entry[0].substring(8), entry[1]);
			else if (!entry[0].matches("(Dd|LOCATION|BGM|SE)\\..*|(ITEM|MONSTER_DATA)\\[.*")) assign(this, entry[0], entry[1]);
		}
		Dd = new DungeonData();
		Dd.dungeonSet(DUNGEON_MAX);
		// Every monster-room cell starts at -1, so a cell the scenario's Dd. entries do not set
		// stays -1.
		for (byte[][][] floor : Dd.MonsterRoom) {
			for (byte[][] column : floor) {
				for (byte[] cell : column) Arrays.fill(cell, (byte) -1);
			}
		}
		for (String[] entry : scenario) {
			if (entry[0].startsWith("Dd.")) assign(Dd, entry[0].substring(3), entry[1]);
		}
		// fill runs after every assignment, so only what the scenario left out is filled.
		fill(this);
		fill(Dd);
		// The field is made the save data's array again, whatever the scenario assigned to it, so
		// the table the game uses is the one that is saved.
		DUNGEON_NEW_MUSIC = Sd.DungeonNewMusic;

		SOUND = new GameSound(this);
		for (String[] entry : scenario) {
			if (entry[0].startsWith("BGM.")) SOUND.bgmSet(entry[0].substring(4), entry[1]);
			else if (entry[0].startsWith("SE.")) SOUND.seSet(entry[0].substring(3), entry[1]);
		}
		SOUND.offOnSet("bgm", Bgm);
		SOUND.offOnSet("se", Se);
		FRAME = new GameFrame(this, GAME_TITLE, Size, Size, Alias, TextAlias, Render);
		PC = new PcModel[36];
		PARTY = new PartyModel[36];
		MONSTER = new MonsterModel[36];
		for (int i = 0; i < 36; i++) {
			PC[i] = new PcModel(this, i);
			PARTY[i] = new PartyModel(this, i);
			MONSTER[i] = new MonsterModel(this, i);
		}
		// MonsterDataModel fits its comment to the main panel, so FRAME comes first.
		ITEM = (ItemModel[]) records(scenario, "ITEM", ItemModel.class);
		MONSTER_DATA = (MonsterDataModel[]) records(scenario, "MONSTER_DATA", MonsterDataModel.class);
		TOWN = new TownMode(this);
		for (String[] entry : scenario) {
			if (entry[0].startsWith("LOCATION.")) TOWN.setLocationName(entry[0].substring(9), entry[1]);
		}
		DUNGEON = new DungeonMode(this);
		BATTLE = new BattleMode(this);
		SPELL_EF = new SpellEffect(this);
		String[] keyConfig = new String[14];
		Arrays.fill(keyConfig, "");
		EH = new EventHandler(this, keyConfig);
		FRAME.addKeyListener(EH);
		FRAME.addFocusListener(EH);

		// load writes into PC, PARTY, ITEM and DUNGEON, so it runs after all of them exist.
		if (!load()) firstPcSet();
		EH.thStart();
		SOUND.runStart();
		title();
		EH.clearStopKey();
	}

	/** A switch from the command line (1 on, 0 off, -1 not given), else from config.ini, else the default. */
	private boolean setting(int arg, String config, boolean fallback) {
		// Any config text other than "true", e.g. "yes", gives false.
		if (arg > -1) return arg == 1;
		if (config == null) return fallback;
		return config.equals("true");
	}

	// Scenario

	/**
	 * Reads the scenario file: one "NAME = value" a line, "#" starts a comment line. NAME is a field
	 * of this class, or of DungeonData after "Dd.", with an index in brackets for each array
	 * dimension it picks; a value for a whole last dimension lists its elements split by "|".
	 * "MESSAGE.key", "LOCATION.place", "BGM.key" and "SE.key" give DEFAULT_MESAGE texts, the town's
	 * place names and music and sound files; "ITEM[i]" and "MONSTER_DATA[i]" give the arguments of
	 * an item's or a monster's constructor, split by "|".
	 */
	private List<String[]> scenarioRead(String path) {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : textFileRead(path).split("\\r?\\n")) {
			// The key ends at the first "=", so a value may contain "=".
			int eq = line.indexOf('=');
			if (line.trim().startsWith("#") || eq < 0) continue;
			list.add(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
		}
		return list;
	}

	/** Sets the field named by key (with its indices) on target from the value text. */
	private void assign(Object target, String key, String value) {
		try {
			// A key not starting with a letter, digit or "_" fails at group() and is reported like
			// any other bad entry.
			Matcher m = Pattern.compile("(\\w+)(.*)").matcher(key);
			m.matches();
			Field f = target.getClass().getDeclaredField(m.group(1));
			f.setAccessible(true);
			Matcher im = Pattern.compile("\\[(\\d+)\\]").matcher(m.group(2));
			List<Integer> index = new ArrayList<Integer>();
			while (im.find()) index.add(Integer.parseInt(im.group(1)));
			// Any failure is printed to stderr and only that entry is skipped.
			f.set(target, put(f.get(target), f.getType(), index, 0, value));
		} catch (ReflectiveOperationException | RuntimeException e) {
			System.err.println("scenario: " + key + " = " + value + ": " + e);
		}
	}

	/** The array (or value) of the given type with the value set at index[depth..], grown as needed. */
	private Object put(Object array, Class<?> type, List<Integer> index, int depth, String value) {
		if (!type.isArray()) return parse(type, value);
		Class<?> c = type.getComponentType();
		if (depth == index.size()) {
			// Limit -1 keeps trailing empty fields, so "a||" gives three elements. An empty number
			// field fails to parse and drops the whole entry.
			String[] s = value.split("\\|", -1);
			Object a = Array.newInstance(c, s.length);
			for (int i = 0; i < s.length; i++) Array.set(a, i, parse(c, s[i].trim()));
			return a;
		}
		int i = index.get(depth);
		if (array == null) array = Array.newInstance(c, i + 1);
		if (Array.getLength(array) <= i) array = resize(array, i + 1);
		Array.set(array, i, put(Array.get(array, i), c, index, depth + 1, value));
		return array;
	}

	private Object parse(Class<?> type, String value) {
		if (type == int.class) return Integer.parseInt(value);
		if (type == byte.class) return Byte.parseByte(value);
		if (type == long.class) return Long.parseLong(value);
		if (type == double.class) return Double.parseDouble(value);
		if (type == boolean.class) return Boolean.parseBoolean(value);
		return value;
	}

	private Object resize(Object array, int length) {
		Object a = Array.newInstance(array.getClass().getComponentType(), length);
		// Elements beyond the old length get the component default: 0, false or null.
		System.arraycopy(array, 0, a, 0, Math.min(length, Array.getLength(array)));
		return a;
	}

	/**
	 * Gives every text field and text or number table of the object that the scenario left out a
	 * value: "" for text, and the rows of a table all the length of its longest row.
	 */
	private void fill(Object target) {
		for (Field f : target.getClass().getDeclaredFields()) {
			Class<?> c = f.getType();
			while (c.isArray()) c = c.getComponentType();
			if ((c != String.class && !c.isPrimitive()) || Modifier.isStatic(f.getModifiers())) continue;
			try {
				f.setAccessible(true);
				f.set(target, fill(f.get(target), f.getType()));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private Object fill(Object value, Class<?> type) {
		// A plain primitive value is returned unchanged. Only a null String becomes "".
		if (!type.isArray()) return value == null && type == String.class ? "" : value;
		if (value == null) value = Array.newInstance(type.getComponentType(), 0);
		Class<?> c = type.getComponentType();
		int length = 0;
		for (int i = 0; c.isArray() && i < Array.getLength(value); i++) {
			if (Array.get(value, i) != null) length = Math.max(length, Array.getLength(Array.get(value, i)));
		}
		for (int i = 0; i < Array.getLength(value); i++) {
			Object e = Array.get(value, i);
			if (c.isArray()) e = resize(e == null ? Array.newInstance(c.getComponentType(), 0) : e, length);
			Array.set(value, i, fill(e, c));
		}
		return value;
	}

	/** Builds the scenario's ITEM or MONSTER_DATA table; an item's number comes first among its arguments. */
	private Object[] records(List<String[]> scenario, String name, Class<?> type) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] entry : scenario) {
			if (entry[0].startsWith(name + "[")) {
				// The row number is the key's digits, e.g. "ITEM[12]" gives 12.
				int i = Integer.parseInt(entry[0].replaceAll("\\D", ""));
				while (rows.size() <= i) rows.add(null);
				rows.set(i, entry[1].split("\\|", -1));
			}
		}
		Object[] table = (Object[]) Array.newInstance(type, rows.size());
		// The first declared constructor is used. Its first parameter gets this, an item also gets
		// its number, and the rest are parsed from the row in order.
		Constructor<?> ctor = type.getDeclaredConstructors()[0];
		Class<?>[] params = ctor.getParameterTypes();
		for (int i = 0; i < table.length; i++) {
			Object[] args = new Object[params.length];
			args[0] = this;
			int first = 1;
			if (type == ItemModel.class) args[first++] = i;
			for (int j = first; j < params.length; j++) args[j] = parse(params[j], rows.get(i)[j - first].trim());
			try {
				table[i] = ctor.newInstance(args);
			} catch (ReflectiveOperationException e) {
				// A row that cannot be built stops the start, naming the entry.
				throw new IllegalStateException(name + "[" + i + "]", e);
			}
		}
		return table;
	}

	// First screen

	/** The title and a menu whose one row leads into the castle town. */
	private void title() {
		MainPanel MP = FRAME.MP;
		MP.reset();
		MP.set("text", GAME_TITLE + "<>center<>3<>-1");
		MP.selectSet("gameMode", new String[] {TOWN.getLocationName("castleTown")}, 0, 0, 8, 0, "center");
		MP.set("select", "title");
		MP.paintRepaint();
	}

	/** A result of GameMode's own menus: "mode,row,cursor,top". */
	public void selectAction(String result) {
		String[] r = result.split(",");
		if (r[0].equals("title")) {
			// Row -1 shows the title again. Any other row enters the castle town.
			if (r[1].equals("-1")) {
				title();
			} else {
				FRAME.MP.clear("textAll");
				if (getActiveParty() > -1) PARTY[getActiveParty()].statusSet();
				TOWN.modeSet("castleTown", 0, true);
			}
		}
	}

	/** Back to the first screen, with the game as it was last saved. */
	public void reset() {
		// Input is stopped first so no key reaches a mode while it is being reset.
		EH.setStopKey("Reset");
		SOUND.bgmStop();
		EH.reset();
		TOWN.reset();
		DUNGEON.reset();
		BATTLE.reset();
		SPELL_EF.reset();
		FRAME.MP.reset();
		Mode = "town";
		// A save that is missing or from another scenario is deleted and the game starts over.
		if (!load()) {
			clearSaveData();
			firstPcSet();
		}
		title();
		EH.clearStopKey();
	}

	// Values

	public int getValue(String key) {
		if (key.equals("dungeonImg")) return DungeonImg;
		return 0;
	}

	public void setValue(String key, int value) {
		if (key.equals("dungeonImg")) DungeonImg = value;
	}

	public String getValueStr(String key) {
		if (key.equals("cg")) return Cg;
		return "";
	}

	public void setValueStr(String key, String value) {
		if (key.equals("cg")) Cg = value;
	}

	public boolean getValueBoolean(String key) {
		if (key.equals("saveNow")) return SaveNow;
		if (key.equals("debugCommand")) return DebugCommand;
		if (key.equals("mapView")) return Sd.MapView;
		if (key.equals("itemListFull")) return Sd.ItemListFull;
		return false;
	}

	public void setValueBoolean(String key, boolean value) {
		if (key.equals("saveNow")) SaveNow = value;
		else if (key.equals("debugCommand")) DebugCommand = value;
		else if (key.equals("mapView")) Sd.MapView = value;
		else if (key.equals("itemListFull")) Sd.ItemListFull = value;
	}

	public boolean getValueBoolean(String key, int index) {
		return flags(key)[index];
	}

	public void setValueBoolean(String key, int index, boolean value) {
		flags(key)[index] = value;
	}

	public int getLength(String key) {
		return flags(key).length;
	}

	/** The flag array kept in the save data under a key: "gameFlag", "itemFlag" or "monsterFlag". */
	private boolean[] flags(String key) {
		if (key.equals("itemFlag")) return Sd.ItemFlag;
		if (key.equals("monsterFlag")) return Sd.MonsterFlag;
		// Any other key gives the game flags.
		return Sd.GameFlag;
	}

	// Text helpers

	/** replaceAll: the pattern is a regex and the replacement may use $1. */
	public String replaceStr(String str, String regex, String replacement) {
		return str.replaceAll(regex, replacement);
	}

	public String replaceFirstStr(String str, String regex, String replacement) {
		return str.replaceFirst(regex, replacement);
	}

	/** A whole number with thousands separators, e.g. 1,234,567. */
	public static String numberFormat(long value) {
		// The grouping sign is that of the default locale. A negative value keeps its sign, e.g.
		// -1234 gives -1,234.
		return new DecimalFormat("#,##0").format(value);
	}

	/** The number right-aligned in width columns, padded with spaces. */
	public String digitMatch(int value, int width) {
		// A number wider than width is not cut, e.g. 12345 at width 3 gives "12345".
		return String.format("%" + width + "d", value);
	}

	/** The number right-aligned in width columns, padded with zeros. */
	public String digitMatchZero(int value, int width) {
		return String.format("%0" + width + "d", value);
	}

	private static final String H_KANA = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
	private static final String Z_KANA = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

	/** Half-width katakana to full-width, a voiced or semi-voiced mark joined to the kana before it. */
	public String h_kanaToZ_kana(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int idx = H_KANA.indexOf(c);
			if (idx < 0) {
				sb.append(c);
				continue;
			}
			char z = Z_KANA.charAt(idx);
			char next = i + 1 < str.length() ? str.charAt(i + 1) : 0;
			// In Unicode a voiced kana directly follows its plain one and a semi-voiced one comes
			// two after. So "ｶﾞ" becomes "ガ" and "ﾊﾟ" becomes "パ", and the mark is used up. A mark
			// after any other kana stays a separate ゛ or ゜.
			if (next == 'ﾞ' && "カキクケコサシスセソタチツテトハヒフヘホ".indexOf(z) >= 0) {
				z++;
				i++;
			} else if (next == 'ﾞ' && z == 'ウ') {
				z = 'ヴ';
				i++;
			} else if (next == 'ﾟ' && "ハヒフヘホ".indexOf(z) >= 0) {
				z += 2;
				i++;
			}
			sb.append(z);
		}
		return sb.toString();
	}

	/** Full-width letters, digits, symbols and spaces to half-width. */
	public String zenkakuToHankaku(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			// The full-width block ！..～ lies 0xFEE0 above ASCII ! .. ~, so 'Ａ' (U+FF21) becomes
			// 'A' (U+0041).
			if (c >= '！' && c <= '～') sb.append((char) (c - 0xFEE0));
			else if (c == '　') sb.append(' ');
			else sb.append(c);
		}
		return sb.toString();
	}

	// Files

	/** The whole text of a file in the game's encoding, "" when it cannot be read. */
	public String textFileRead(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return new String(in.readAllBytes(), Encoding);
		} catch (IOException e) {
			// A missing file gives "", e.g. no config.ini or no scenario entries.
			return "";
		}
	}

	public void textFileWrite(String path, String text) {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes(Encoding));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory() / 1024, free = rt.freeMemory() / 1024;
		return "total:" + numberFormat(total) + "KB free:" + numberFormat(free) + "KB used:"
				+ numberFormat(total - free) + "KB max:" + numberFormat(rt.maxMemory() / 1024) + "KB";
	}

	/** The DES key of the game's enciphered files (.chr characters, .DAT pictures), made from READ_KEYWORD. */
	public Key getDesKey() throws NoSuchAlgorithmException {
		try {
			// DESKeySpec takes the first 8 bytes of the 32-byte digest. A file written under
			// another READ_KEYWORD or Encoding gets a different key, and fileCryptRead then gives
			// "".
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(READ_KEYWORD.getBytes(Encoding));
			return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest));
		} catch (IOException | GeneralSecurityException e) {
			// Every failure is reported as NoSuchAlgorithmException, the only checked exception
			// this method declares.
			throw new NoSuchAlgorithmException(e);
		}
	}

	/** The text of a DES-enciphered file, "" when it cannot be read. */
	public String fileCryptRead(String path) {
		try (InputStream in = new FileInputStream(path)) {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, getDesKey());
			return new String(cipher.doFinal(in.readAllBytes()), Encoding);
		} catch (IOException | GeneralSecurityException e) {
			return "";
		}
	}

	public void fileCryptWrite(String path, String text) {
		try (OutputStream out = new FileOutputStream(path)) {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, getDesKey());
			out.write(cipher.doFinal(text.getBytes(Encoding)));
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a character from the text that the training grounds write: "keyword<*>name<*>race
	 * <->abbr<*>class<->abbr<*>sex<*>alignment<*>age<*>ability<->abbr<->value<+>...<*>level<*>gold
	 * <*>title<*>item<->item..." (-1 for no items). Gives 0 when it is registered, 1 when the text is
	 * not of this scenario or does not fit, 2 when a character of that name is in the roster.
	 */
	public int addTransmigrationCharacter(String text) {
		String[] f = text.split("<\\*>", -1);
		// The text needs exactly 12 "<*>" fields, this scenario's keyword and a free roster slot.
		if (f.length != 12 || !f[0].equals(READ_KEYWORD) || getPcMax() >= PC.length) return 1;
		for (int i = 0; i < getPcMax(); i++) {
			if (PC[getPcNum(i)].getName().equals(f[1])) return 2;
		}
		try {
			int race = Arrays.asList(RACE).indexOf(f[2].split("<->")[0]);
			int pcClass = Arrays.asList(PC_CLASS).indexOf(f[3].split("<->")[0]);
			int sex = Integer.parseInt(f[4]), alignment = Integer.parseInt(f[5]), age = Integer.parseInt(f[6]);
			int level = Integer.parseInt(f[8]);
			long gold = Long.parseLong(f[9]);
			String[] abilities = f[7].split("<\\+>");
			String[] items = f[11].equals("-1") ? new String[0] : f[11].split("<->");
			if (race < 0 || pcClass < 0 || sex < 0 || sex >= SEX.length || alignment < 0 || alignment >= ALIGNMENT.length
					|| abilities.length != ABILITY.length || items.length > CLASS_ITEM[pcClass]) return 1;
			int[] abi = new int[ABILITY.length];
			// An ability field is "name<->abbr<->value", and only the value is read.
			for (int i = 0; i < abi.length; i++) abi[i] = Integer.parseInt(abilities[i].split("<->")[2]);
			for (String item : items) {
				// Every item number is checked before anything is created, so a text that does not
				// fit leaves the roster as it was.
				if (Integer.parseInt(item) < 0 || Integer.parseInt(item) >= ITEM.length) return 1;
			}
			// The new character takes the first unused number in the order list.
			int pc = getPcNum(getPcMax());
			PcModel model = PC[pc];
			model.create(f[1], sex, race, pcClass, alignment, abi);
			model.levelUp(level);
			// Whatever levelUp changed, the abilities are then set to the text's values.
			for (int i = 0; i < abi.length; i++) model.setValue("ability", i, abi[i]);
			model.setValue("age", age);
			model.setValueLong("gold", gold);
			model.setValueStr("title", f[10]);
			for (String item : items) model.putItem(Integer.parseInt(item), 1);
			model.check();
			setPcMax(getPcMax() + 1);
			return 0;
		} catch (RuntimeException e) {
			return 1;
		}
	}

	// Modes

	public void modeSet(String mode) {
		Mode = mode;
	}

	public String modeGet() {
		return Mode;
	}

	// Rules

	/*
	 * Formulas are arithmetic on numbers with + - * / (x/0 is 0), parentheses and unary minus, and
	 * dice: "NdM" or "NDM" is the sum of N rolls of 1..M, rolled anew each time ("dM" is 1dM).
	 * Before a formula is worked out, these names in it become numbers:
	 *   pc.x, pc2.x          a character's value x: a name that PcModel.getValue or getValueLong
	 *                        answers, or with an index getValue(x, i); lv is level, abi[i] ability
	 *                        i, abi2[i] ability2 i, gm[n] the class's GENERAL_CORRECTION formula n
	 *   monster.x, monster2.x  a battle monster's value, the same way through MonsterModel
	 *   item.x               an item's number field, e.g. item.price, item.lv, item.ac
	 *   pt.x                 the party's values through PartyModel.ptReplace
	 * A condition compares formulas with = != < > <= >= (a formula alone holds when it is not 0);
	 * comparisons are joined by " and " and " or ", "and" binding first, and "not " before one turns
	 * it round. "" holds. In conditions also flag[n], itemFlag[n], monsterFlag[n] (1 or 0),
	 * item[n] (how many of item n the party carries), title[name] (1 when a member has it) and
	 * sex[n], alignment[n], race[n], class[n] (1 when a member is of it; sexX[n], alignmentX[n],
	 * raceX[n], classX[n] count only members who can act) become numbers.
	 */

	/** The sum of num rolls of 1..faces; no faces gives 0. */
	public int dice(int num, int faces) {
		int sum = 0;
		for (int i = 0; i < num; i++) {
			// Math.random() * faces lies in [0, faces), so each roll is 1..faces. A count of 0 or
			// less gives 0.
			if (faces > 0) sum += (int) (Math.random() * faces) + 1;
		}
		return sum;
	}

	/** The value of a formula whose names are already numbers; a formula that does not parse gives 0. */
	public double strCalculation(String str) {
		try {
			// Spaces are dropped first, so "1 + 2" and "1+2" read alike.
			Calculation c = new Calculation(str.replace(" ", ""));
			double value = c.expression();
			// Characters left after a complete formula, as in "3)", make the whole formula worth
			// 0.
			if (c.pos < c.str.length()) throw new IllegalArgumentException("at " + c.pos);
			return value;
		} catch (RuntimeException e) {
			System.err.println("formula: " + str + ": " + e.getMessage());
			return 0;
		}
	}

	/** A recursive-descent reading of one formula. */
	private class Calculation {
		final String str;
		int pos;

		Calculation(String str) {
			this.str = str;
		}

		double expression() {
			double value = term();
			while (pos < str.length() && (str.charAt(pos) == '+' || str.charAt(pos) == '-')) {
				if (str.charAt(pos++) == '+') value += term();
				else value -= term();
			}
			return value;
		}

		double term() {
			double value = unary();
			while (pos < str.length() && (str.charAt(pos) == '*' || str.charAt(pos) == '/')) {
				if (str.charAt(pos++) == '*') {
					value *= unary();
				} else {
					double divisor = unary();
					// Dividing by zero gives 0 instead of infinity, so 5/0 is 0.
					value = divisor == 0 ? 0 : value / divisor;
				}
			}
			return value;
		}

		double unary() {
			if (pos < str.length() && str.charAt(pos) == '-') {
				pos++;
				return -unary();
			}
			if (pos < str.length() && str.charAt(pos) == '+') pos++;
			double value;
			if (pos < str.length() && str.charAt(pos) == '(') {
				pos++;
				value = expression();
				if (pos >= str.length() || str.charAt(pos++) != ')') throw new IllegalArgumentException("no )");
			} else if (pos < str.length() && Character.toLowerCase(str.charAt(pos)) == 'd') {
				// "d6" with no count rolls one die.
				value = 1;
			} else {
				value = number();
			}
			if (pos < str.length() && Character.toLowerCase(str.charAt(pos)) == 'd') {
				pos++;
				// The roll count is cut to a whole number, so "2.5d6" rolls twice.
				value = dice((int) value, (int) number());
			}
			return value;
		}

		double number() {
			int start = pos;
			while (pos < str.length() && (Character.isDigit(str.charAt(pos)) || str.charAt(pos) == '.')) pos++;
			if (start == pos) throw new IllegalArgumentException("no number at " + start);
			return Double.parseDouble(str.substring(start, pos));
		}
	}

	public int pcCalculation(String str, int pc) {
		return (int) pcCalculationD(str, pc, -1);
	}

	/** With a second subject: "monster." a battle monster, "item." an item, "pc2." a character; pc -1 for none. */
	public int pcCalculation(String str, int pc, int second) {
		return (int) pcCalculationD(str, pc, second);
	}

	public double pcCalculationD(String str, int pc) {
		return pcCalculationD(str, pc, -1);
	}

	public double pcCalculationD(String str, int pc, int second) {
		str = subjects(str, pc, second);
		// The party's values go in after the character's, and only when the character is in a
		// party.
		if (pc > -1 && PC[pc].getValue("party") > -1) str = PARTY[PC[pc].getValue("party")].ptReplace(str);
		return strCalculation(str);
	}

	public int monsterCalculation(String str, int monster) {
		return monsterCalculation(str, monster, -1);
	}

	public int monsterCalculation(String str, int monster, int second) {
		// The main monster's names are put in before subjects runs, so no "monster." is left for
		// second to fill and it only fills "monster2.".
		if (monster > -1) str = names(str, "monster", MONSTER[monster]);
		str = subjects(str, -1, second);
		if (getActiveParty() > -1) str = PARTY[getActiveParty()].ptReplace(str);
		return (int) strCalculation(str);
	}

	/** The formula with the subjects' names made numbers: pc. and pc2. from PC, monster. and monster2. from MONSTER, item. from ITEM. */
	private String subjects(String str, int pc, int second) {
		if (pc > -1) str = substitutionPcGm(str, "pc", pc);
		if (second > -1 && second < PC.length) str = names(str, "pc2", PC[second]);
		if (second > -1 && second < MONSTER.length) {
			str = names(str, "monster", MONSTER[second]);
			str = names(str, "monster2", MONSTER[second]);
		}
		if (second > -1 && second < ITEM.length) str = names(str, "item", ITEM[second]);
		return str;
	}

	/** Puts the values of a character, a monster or an item in for "prefix.name" and "prefix.name[i]". */
	private String names(String str, String prefix, Object subject) {
		// The \b and the "." after the prefix keep "pc" from matching inside "pc2.x" or "monster"
		// inside "monster2.x".
		Matcher m = Pattern.compile("\\b" + prefix + "\\.(\\w+)(?:\\[(\\d+)\\])?").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// lv reads "level", and abi[i] or abi2[i] read "ability" or "ability2" with that
			// index.
			String name = m.group(1).equals("lv") ? "level" : m.group(1);
			long value = 0;
			if (subject instanceof ItemModel) {
				try {
					// An item's value is its public field with the name upper-cased, e.g.
					// item.price reads PRICE. A missing or non-number field counts 0 and is
					// reported on stderr.
					value = ((Number) ItemModel.class.getField(name.toUpperCase()).get(subject)).longValue();
				} catch (ReflectiveOperationException | ClassCastException e) {
					System.err.println("formula: no item value " + name);
				}
			} else if (m.group(2) != null) {
				int i = Integer.parseInt(m.group(2));
				name = name.replace("abi", "ability");
				value = subject instanceof PcModel ? ((PcModel) subject).getValue(name, i) : ((MonsterModel) subject).getValue(name, i);
			} else if (name.matches("gold|exp|nextExp|nextUpExp|marks")) {
				value = subject instanceof PcModel ? ((PcModel) subject).getValueLong(name) : ((MonsterModel) subject).getValueLong(name);
			} else {
				value = subject instanceof PcModel ? ((PcModel) subject).getValue(name) : ((MonsterModel) subject).getValue(name);
			}
			// A negative value goes in inside parentheses, e.g. (-3), so it stays one operand
			// whatever stands before it.
			m.appendReplacement(sb, value < 0 ? "(" + value + ")" : String.valueOf(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A condition with the character put in for prefix. */
	public String substitutionPc(String str, String prefix, int pc) {
		return names(str, prefix, PC[pc]);
	}

	/** A formula with the class's general corrections (prefix.gm[n]) and then the character's values put in. */
	public String substitutionPcGm(String str, String prefix, int pc) {
		// Each gm[n] becomes its formula text in parentheses, and names then fills in that text's
		// own pc. names. With gm[0] = "pc.lv*2" and level 5, "pc.gm[0]+1" becomes "(pc.lv*2)+1"
		// and then "(5*2)+1".
		Matcher m = Pattern.compile("\\b" + prefix + "\\.gm\\[(\\d+)\\]").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a "$" or "\" in the formula text literal instead of reading
			// it as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement("(" + PC[pc].getValueStr("gm", Integer.parseInt(m.group(1))) + ")"));
		}
		m.appendTail(sb);
		return names(sb.toString(), prefix, PC[pc]);
	}

	/** An effect string with the game's flags put in (flag[n], itemFlag[n], monsterFlag[n] become 1 or 0). */
	public String spellEffectReplace(String str, int mode) {
		return conditionReplace(str, -1);
	}

	public boolean conditionCheck(String str, int party) {
		String s = conditionReplace(str, party).trim();
		if (s.equals("")) return true;
		// " or " is split before " and ", so "and" binds tighter: "a and b or c" is (a and b) or
		// c. No parentheses group across and/or.
		for (String or : s.split(" or ")) {
			boolean all = true;
			for (String and : or.split(" and ")) all &= comparison(and.trim());
			if (all) return true;
		}
		return false;
	}

	private boolean comparison(String str) {
		if (str.startsWith("not ")) return !comparison(str.substring(4).trim());
		// The lazy first group stops at the first operator sign, and the two-character operators
		// are tried before "=", "<" and ">", so "a<=b" reads as <= and not as < with "=b".
		Matcher m = Pattern.compile("(.*?)(<=|>=|!=|=|<|>)(.*)").matcher(str);
		if (!m.matches()) return strCalculation(str) != 0;
		double a = strCalculation(m.group(1)), b = strCalculation(m.group(3));
		switch (m.group(2)) {
		case "<=": return a <= b;
		case ">=": return a >= b;
		case "!=": return a != b;
		case "=": return a == b;
		case "<": return a < b;
		default: return a > b;
		}
	}

	/** A condition with the flags, and those of the party (-1: none, they count 0), made numbers. */
	public String conditionReplace(String str, int party) {
		// itemFlag comes before item in the alternation, so "itemFlag[2]" is not read as item.
		// "item.price" has no "[" and is left for names.
		Matcher m = Pattern.compile("\\b(flag|itemFlag|monsterFlag|item|title|sexX?|alignmentX?|raceX?|classX?)\\[([^\\]]*)\\]").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1), arg = m.group(2);
			long value = 0;
			// "lag" ends flag, itemFlag and monsterFlag. Plain "flag" reads the game flags.
			if (name.endsWith("lag")) {
				value = getValueBoolean(name.equals("flag") ? "gameFlag" : name, Integer.parseInt(arg)) ? 1 : 0;
			} else if (party > -1 && name.equals("item")) {
				value = PARTY[party].haveItem(Integer.parseInt(arg));
			} else if (party > -1 && name.equals("title")) {
				value = PARTY[party].checkTitle(arg) ? 1 : 0;
			} else if (party > -1 && !name.equals("item")) {
				value = PARTY[party].conditionCheckPc(name, Integer.parseInt(arg), name.endsWith("X")) ? 1 : 0;
			}
			m.appendReplacement(sb, String.valueOf(value));
		}
		m.appendTail(sb);
		return party > -1 ? PARTY[party].ptReplace(sb.toString()) : sb.toString();
	}

	/**
	 * Works "<>"-separated flag operations: "n,v" for game flag n, "item,n,v" and "monster,n,v" for
	 * item and monster flags, where v is 0 (clear), 1 (set) or 2 (toggle), and "n" alone sets.
	 */
	public void controlFlag(String str) {
		for (String op : str.split("<>")) {
			String[] f = op.trim().split(",");
			if (f[0].equals("")) continue;
			String key = "gameFlag";
			if (f[0].matches("item|monster")) {
				key = f[0] + "Flag";
				f = Arrays.copyOfRange(f, 1, f.length);
			}
			int n = Integer.parseInt(f[0].trim());
			// "3<>item,5,0<>7,2" sets game flag 3, clears item flag 5 and toggles game flag 7.
			int v = f.length > 1 ? Integer.parseInt(f[1].trim()) : 1;
			setValueBoolean(key, n, v == 2 ? !getValueBoolean(key, n) : v == 1);
		}
	}

	/** Works "<>"-separated title operations on a character: "title,1" gives it, "title,0" takes it away. */
	public void controlTitle(String str, int pc) {
		for (String op : str.split("<>")) {
			String[] f = op.split(",");
			if (f[0].trim().equals("")) continue;
			// A character holds one title. "name,0" removes it only when it is the current one.
			if (f.length < 2 || f[1].trim().equals("1")) PC[pc].setValueStr("title", f[0].trim());
			else if (PC[pc].getValueStr("title").equals(f[0].trim())) PC[pc].setValueStr("title", "");
		}
	}

	/** A list of numbers with ranges ("1,3-5") as a plain comma list ("1,3,4,5"). */
	public String getCmNum(String str) {
		StringBuilder sb = new StringBuilder();
		for (String part : str.split(",")) {
			Matcher m = Pattern.compile("\\s*(\\d+)\\s*-\\s*(\\d+)\\s*").matcher(part);
			if (m.matches()) {
				// "1,3-5" gives "1,3,4,5". A backwards range such as "5-3" adds nothing.
				for (int i = Integer.parseInt(m.group(1)); i <= Integer.parseInt(m.group(2)); i++) sb.append(",").append(i);
			} else if (!part.trim().equals("")) {
				sb.append(",").append(part.trim());
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/** An item number kept inside the item table. */
	public int itemNumCheck(int id) {
		// -2 gives 0, and a number past the end gives the last item.
		return Math.max(0, Math.min(id, ITEM.length - 1));
	}

	/** A monster number kept inside the monster table. */
	public int monsterNumCheck(int id) {
		return Math.max(0, Math.min(id, MONSTER_DATA.length - 1));
	}

	/** The name of a resistance by its hex digit. */
	public String getResistStr(String digit) {
		// "a" gives 10, and a digit beyond the table gives "".
		int i = Integer.parseInt(digit, 16);
		return i < RESIST_NAME.length ? RESIST_NAME[i] : "";
	}

	/** The name of a monster kind by its hex digit. */
	public String getMonsterKind(String digit) {
		int i = Integer.parseInt(digit, 16);
		return i < MONSTER_KIND.length ? MONSTER_KIND[i] : "";
	}

	/** For each class, whether these abilities, sex and alignment meet its requirements. */
	public boolean[] enableChangeClass(int[] abi, int sex, int alignment, int race) {
		boolean[] enable = new boolean[PC_CLASS.length];
		for (int c = 0; c < enable.length; c++) {
			// A class is open when sex and alignment are allowed and every ability reaches the
			// class minimum.
			enable[c] = CLASS_SEX[c][sex] && CLASS_ALI[c][alignment];
			for (int i = 0; i < ABILITY.length; i++) enable[c] &= abi[i] >= CLASS_ABI[c][i];
		}
		return enable;
	}

	/** Whether the party carries one of the AUTO_MAP_ITEM items. */
	public boolean checkAutoMapItem(int party) {
		for (String id : getCmNum(AUTO_MAP_ITEM).split(",")) {
			if (!id.equals("") && PARTY[party].haveItem(Integer.parseInt(id)) > 0) return true;
		}
		return false;
	}

	/** Marks the item list full once every item shown in the catalog has been seen. */
	public void checkItemListFull() {
		boolean full = true;
		// Items not shown in the catalog count as seen.
		for (ItemModel item : ITEM) full &= item.NOT_DISPLAYED || getValueBoolean("itemFlag", item.ITEM_NUM);
		Sd.ItemListFull = full;
	}

	// Roster, parties and save data

	public int getPcNum(int slot) {
		// The first getPcMax() entries of PcNum are the characters in use and the rest are free
		// numbers. They are kept as bytes.
		return Sd.PcNum[slot];
	}

	public void setPcNum(int slot, int pc) {
		Sd.PcNum[slot] = (byte) pc;
	}

	public int getPcNumLength() {
		return Sd.PcNum.length;
	}

	public int getPcNumForPc(int pc) {
		for (int i = 0; i < Sd.PcNum.length; i++) {
			if (Sd.PcNum[i] == pc) return i;
		}
		return -1;
	}

	public int getPcMax() {
		return Sd.PcMax;
	}

	public void setPcMax(int num) {
		Sd.PcMax = (byte) num;
	}

	/** Deletes a character: it leaves the order list, its number goes to the end, and the count drops by one. */
	public void pcDelete(int pc) {
		PC[pc].clear();
		int slot = getPcNumForPc(pc);
		for (int i = slot; i < getPcNumLength() - 1; i++) setPcNum(i, getPcNum(i + 1));
		setPcNum(getPcNumLength() - 1, pc);
		setPcMax(getPcMax() - 1);
	}

	public int getActiveParty() {
		return Sd.ActiveParty;
	}

	public void setActiveParty(int party) {
		Sd.ActiveParty = (byte) party;
	}

	/** The first party in town with members, else the first empty party, else -1. */
	public int checkActiveParty() {
		for (PartyModel party : PARTY) {
			// dungeonNumber below 0 means the party is in town.
			if (party.getMemberNum() > 0 && party.getValue("dungeonNumber") < 0) return party.PARTY_NUM;
		}
		for (PartyModel party : PARTY) {
			if (party.getMemberNum() == 0) return party.PARTY_NUM;
		}
		return -1;
	}

	private File saveFile() {
		return new File(DIR_PATH + "data/save.dat");
	}

	/** Writes the save data; keys and clicks wait meanwhile. The reason only names the moment. */
	public void save(String reason) {
		SaveNow = true;
		// The keyword is stored so load refuses a save of another scenario.
		Sd.setReadKeyword(READ_KEYWORD);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveFile()))) {
			out.writeObject(Sd);
		} catch (IOException e) {
			System.err.println("save (" + reason + "): " + e);
		} finally {
			// SaveNow is cleared even when writing fails.
			SaveNow = false;
		}
	}

	/** A new game's save data: no characters, no active party, the order list 0, 1, 2 ... */
	private void newSaveData() {
		Sd = new SaveData();
		Sd.ActiveParty = -1;
		Sd.MapView = true;
		for (int i = 0; i < Sd.PcNum.length; i++) Sd.PcNum[i] = (byte) i;
		for (String[] floors : Sd.DungeonNewMusic) Arrays.fill(floors, "");
		DUNGEON_NEW_MUSIC = Sd.DungeonNewMusic;
	}

	/** Reads the save file of this scenario, when there is one, into the characters, parties, stock and maps. */
	private boolean load() {
		SaveData data;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saveFile()))) {
			data = (SaveData) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return false;
		}
		// A save of another scenario is treated as no save.
		if (!READ_KEYWORD.equals(data.getReadKeyword())) return false;
		Sd = data;
		DUNGEON_NEW_MUSIC = Sd.DungeonNewMusic;
		for (int i = 0; i < PC.length; i++) {
			restore(PC[i], i, false);
			restore(PARTY[i], i, true);
		}
		for (PcModel pc : PC) {
			pc.reset();
			pc.setValueLong("nextUpExp", -1);
			// Only slots with a name are checked.
			if (!pc.getName().equals("")) pc.check();
		}
		for (ItemModel item : ITEM) item.setValue("stock", Sd.Stock[item.ITEM_NUM]);
		restoreMaps();
		// A party left in the maze waits there to be restarted; the game goes on in town.
		if (getActiveParty() > -1 && PARTY[getActiveParty()].getValue("dungeonNumber") > -1) {
			setActiveParty(checkActiveParty());
		}
		return true;
	}

	/**
	 * Copies slot i of the save data's per-character arrays into a character's fields of the same
	 * name, or of its per-party arrays into a party's fields (named without the save data's "P").
	 */
	private void restore(Object model, int i, boolean party) {
		// Any public array of SaveData with exactly PC.length (36) elements is taken as one entry
		// per slot, and entry i is copied into the field of the same name. For a party, a field
		// ending in "P" goes to the party field without the "P" (e.g. NameP to Name). A per-slot
		// field that PcModel also declares is skipped. The value is a deep copy, so changing the
		// model's arrays leaves Sd's untouched.
		for (Field f : SaveData.class.getFields()) {
			try {
				Object value = f.get(Sd);
				// An array that is not per slot but happens to have 36 elements would be copied
				// the same way.
				if (!f.getType().isArray() || Array.getLength(value) != PC.length) continue;
				String name = f.getName();
				if (party && name.endsWith("P")) name = name.substring(0, name.length() - 1);
				else if (party && hasField(PcModel.class, name)) continue;
				if (!hasField(model.getClass(), name)) continue;
				Field target = model.getClass().getDeclaredField(name);
				target.setAccessible(true);
				target.set(model, copy(Array.get(value, i)));
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}

	/** The maze's explored squares and found doors from the save data. */
	private void restoreMaps() {
		// The three names must exist in both DungeonMode and SaveData.
		for (String name : new String[] {"CheckedSpace", "SecretDoor", "LockedDoor"}) {
			try {
				Field f = DungeonMode.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(DUNGEON, copy(SaveData.class.getField(name).get(Sd)));
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasField(Class<?> type, String name) {
		try {
			type.getDeclaredField(name);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	/** A deep copy of an array, or the value itself. */
	private Object copy(Object value) {
		if (value == null || !value.getClass().isArray()) return value;
		Object a = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
		for (int i = 0; i < Array.getLength(value); i++) Array.set(a, i, copy(Array.get(value, i)));
		return a;
	}

	/** Deletes the save data and starts a new game's. */
	public void clearSaveData() {
		// restoreMaps then gives the maze the new save data's empty maps.
		saveFile().delete();
		newSaveData();
		for (int i = 0; i < PC.length; i++) {
			PC[i].clear();
			PARTY[i].startup();
		}
		for (ItemModel item : ITEM) item.setValue("stock", item.FIRST_STOCK);
		restoreMaps();
	}

	/**
	 * Sets up the first characters that the scenario gives, each FIRST_PC[i] = "name|sex|race|class|
	 * alignment|ability,ability,...", after the last living one in the order list.
	 */
	public void firstPcSet() {
		for (String entry : FIRST_PC) {
			String[] f = entry.split("\\|");
			// Each character takes the first free number in the order list. A bad entry throws and
			// is not caught here.
			int pc = getPcNum(getPcMax());
			String[] a = f[5].split(",");
			int[] abi = new int[a.length];
			for (int i = 0; i < a.length; i++) abi[i] = Integer.parseInt(a[i].trim());
			PC[pc].create(f[0].trim(), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
					Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), abi);
			setPcMax(getPcMax() + 1);
		}
	}

	public void addGarbageItem(String entry) {
		Sd.GarbageItem.add(entry);
	}

	public void removeGarbageItem(int index) {
		Sd.GarbageItem.remove(index);
	}

	public String getGarbageItem(int index) {
		return Sd.GarbageItem.get(index);
	}

	public int getSizeGarbageItem() {
		return Sd.GarbageItem.size();
	}
}
