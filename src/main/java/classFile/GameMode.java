package classFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		return new DecimalFormat("#,##0").format(value);
	}

	/** The number right-aligned in width columns, padded with spaces. */
	public String digitMatch(int value, int width) {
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

	public Key getDesKey() {
		return null;
	}

	public String fileCryptRead(String path) {
		return "";
	}

	public void fileCryptWrite(String path, String text) {
	}

	public int addTransmigrationCharacter(String text) {
		return 1;
	}

	// Modes

	public void modeSet(String mode) {
		Mode = mode;
	}

	public String modeGet() {
		return Mode;
	}

	public void selectAction(String result) {
	}

	public void reset() {
	}

	// Rules

	public int dice(int num, int faces) {
		int sum = 0;
		for (int i = 0; i < num; i++) {
			if (faces > 0) sum += (int) (Math.random() * faces) + 1;
		}
		return sum;
	}

	public double strCalculation(String str) {
		return 0;
	}

	public int pcCalculation(String str, int pc) {
		return 0;
	}

	public int pcCalculation(String str, int pc, int second) {
		return 0;
	}

	public double pcCalculationD(String str, int pc) {
		return 0;
	}

	public double pcCalculationD(String str, int pc, int item) {
		return 0;
	}

	public int monsterCalculation(String str, int monster) {
		return 0;
	}

	public int monsterCalculation(String str, int monster, int second) {
		return 0;
	}

	public String substitutionPc(String str, String prefix, int pc) {
		return str;
	}

	public String substitutionPcGm(String str, String prefix, int pc) {
		return str;
	}

	public String spellEffectReplace(String str, int mode) {
		return str;
	}

	public boolean conditionCheck(String str, int party) {
		return true;
	}

	public String conditionReplace(String str, int party) {
		return str;
	}

	public void controlFlag(String str) {
	}

	public void controlTitle(String str, int pc) {
	}

	public String getCmNum(String str) {
		return str;
	}

	public int itemNumCheck(int id) {
		return Math.max(0, Math.min(id, ITEM.length - 1));
	}

	public int monsterNumCheck(int id) {
		return Math.max(0, Math.min(id, MONSTER_DATA.length - 1));
	}

	public String getResistStr(String digit) {
		return digit;
	}

	public String getMonsterKind(String digit) {
		return digit;
	}

	public boolean[] enableChangeClass(int[] abi, int sex, int alignment, int race) {
		return new boolean[PC_CLASS.length];
	}

	public boolean checkAutoMapItem(int party) {
		return false;
	}

	public void checkItemListFull() {
	}

	// Roster, parties and save data

	public int getPcNum(int slot) {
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

	public void pcDelete(int pc) {
	}

	public int getActiveParty() {
		return Sd.ActiveParty;
	}

	public void setActiveParty(int party) {
		Sd.ActiveParty = (byte) party;
	}

	public int checkActiveParty() {
		return -1;
	}

	public void save(String reason) {
	}

	public void clearSaveData() {
	}

	public void firstPcSet() {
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
