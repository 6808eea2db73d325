/*
 * Holds the combat state of one monster slot and builds it from a monster data entry. clear()
 * resets every field to empty defaults, and create() fills level, HP, MP, experience, abilities,
 * hit and AC by substituting values into formula strings from GameMode and evaluating them. The
 * constructor's clear() must run first because create() writes into the arrays that clear()
 * allocates. During battle, hpPlus, mpDamage and healingEffect change the state, and the
 * string-keyed get/set/add/remove family gives other code access to each field by name.
 */
package classFile;

import java.util.ArrayList;

public class MonsterModel {
	private GameMode Gm;
	/**
	 * Slot number of this monster, passed to GameMode.monsterCalculation whenever a formula is
	 * evaluated for it.
	 */
	public final int MONSTER_NUM;
	/**
	 * Eight flags, reset to false by both clear() and create(), reachable only through the
	 * "getHeal" key.
	 */
	private boolean[] GetHeal;
	private int Hp;
	private int HpMax;
	/**
	 * Current and maximum MP per spell kind (rows 0 to SPELL_KIND inclusive) and spell level
	 * (columns 0 to SPELL_LVMAX - 1).
	 */
	private int[][] Mp;
	private int[][] MpMax;
	private int Level;
	private int Ac;
	private int[] Ability;
	private int Asleep;
	private int Silence;
	private int[] Action;
	private int SpellCancel;
	private int Poison;
	private int State;
	private int Hit;
	private int HitPlus;
	private int AcPlus;
	private int ScPlus;
	private int SrPlus;
	private int BrPlus;
	private int SetMonster;
	private int NoBreath;
	private int HealPlus;
	private int BreathBarrier;
	private long Exp;
	private String[] Name;
	private String[] Names;
	/**
	 * create() and clear() empty these four lists together, but the name-keyed methods change them
	 * one at a time, so any alignment of entries across them is kept by the callers.
	 */
	private ArrayList<Integer> CD_Attribute;
	private ArrayList<Integer> CD_Turn;
	private ArrayList<String> CD_Value;
	private ArrayList<String> CD_Resist;

	/**
	 * Keeps the shared GameMode and slot number, then calls clear() to allocate every array at the
	 * sizes GameMode reports.
	 */
	MonsterModel(GameMode Gamemode, int monsterNum) {
		Gm = Gamemode;
		MONSTER_NUM = monsterNum;
		clear();
	}
	public void clear() {
		Name = new String[2];
		Name[0] = "";
		Name[1] = "";
		Names = new String[2];
		Names[0] = "";
		Names[1] = "";
		Level = 1;
		Ac = 10;
		HpMax = 0;
		// HP of -1 with HpMax 0 marks an empty slot, and possibleToAction() returns false for it
		// because HP is not above zero.
		Hp = -1;
		// One extra row beyond SPELL_KIND matches the loops in create() and mpDamage, which run to
		// SPELL_KIND inclusive.
		Mp = new int[Gm.SPELL_KIND + 1][Gm.SPELL_LVMAX];
		MpMax = new int[Gm.SPELL_KIND + 1][Gm.SPELL_LVMAX];
		for (int x = 0; x < Gm.SPELL_KIND + 1; ++ x) {
			for (int y = 0; y < Gm.SPELL_LVMAX; ++ y) {
				Mp[x][y] = 0;
				MpMax[x][y] = 0;
			}
		}
		Asleep = 0;
		Silence = 0;
		NoBreath = 0;
		Poison = 0;
		State = 0;
		// Every ability starts at 1. create() later copies data values into this same array
		// without reallocating it, so the array must already be sized here.
		Ability = new int[Gm.ABILITY.length];
		int x = Gm.ABILITY.length;
		for (int i = 0; i < x; ++ i) {
			Ability[i] = 1;
		}
		Hit = 0;
		HitPlus = 0;
		SpellCancel = 0;
		AcPlus = 0;
		ScPlus = 0;
		SrPlus = 0;
		BrPlus = 0;
		HealPlus = 0;
		BreathBarrier = 0;
		// The three action slots and SetMonster use -1 to mean none.
		Action = new int[3];
		x = Action.length;
		for (int i = 0; i < x; ++ i) {
			Action[i] = -1;
		}
		SetMonster = -1;
		GetHeal = new boolean[8];
		for (int i = 0; i < 8; ++ i) {
			GetHeal[i] = false;
		}
		Exp = 0;
		CD_Attribute = new ArrayList<Integer>();
		CD_Turn = new ArrayList<Integer>();
		CD_Value = new ArrayList<String>();
		CD_Resist = new ArrayList<String>();
	}
	/**
	 * Turns this slot into the monster at monsterID in GameMode.MONSTER_DATA, with setSilence as
	 * its starting silence count. Level is worked out first because the HP, MP and experience
	 * formulas all substitute monster.lv.
	 */
	public void create(int monsterID, int setSilence) {
		MonsterDataModel[] monsterData = Gm.MONSTER_DATA;
		for (int i = 0; i < 8; ++ i) {
			GetHeal[i] = false;
		}
		SetMonster = monsterID;
		Name[0] = monsterData[monsterID].NAME[0];
		Name[1] = monsterData[monsterID].NAME[1];
		Names[0] = monsterData[monsterID].NAMES[0];
		Names[1] = monsterData[monsterID].NAMES[1];
		//Lv
		int averageLv = Gm.PARTY[Gm.getActiveParty()].averageLevel(0);
		//数式の置換
		String formula = Gm.replaceStr(monsterData[monsterID].LEVEL, "averageLv", String.valueOf(averageLv));
		// The current floor's boxTrap value is a string split on <>. Its first field must parse as
		// an integer or parseInt throws, and it replaces trap.lv after averageLv has already been
		// substituted.
		String[] targetArray = Gm.DUNGEON.getValueStr("boxTrap", Gm.DUNGEON.getValue("dFloor")).split("<>");
		int trapLv = Integer.parseInt(targetArray[0]);
		//数式の置換
		formula = Gm.replaceStr(formula, "trap\\.lv", String.valueOf(trapLv));
		//値计算
		Level = (int)Gm.strCalculation(formula);
		// Level is clamped to 1..99999, so a formula giving 0 yields level 1.
		if (Level < 1) {
			Level = 1;
		} else if (Level > 99999) {
			Level = 99999;
		}
		//HP
		//数式の置換
		formula = Gm.replaceStr(monsterData[monsterID].HP_MAX, "monster\\.lv", String.valueOf(Level));
		//值计算
		HpMax = (int)Gm.strCalculation(formula);
		// HpMax is kept at least 1, and HP then starts full.
		if (HpMax < 1) {
			HpMax = 1;
		} else if (HpMax > 99999) {
			HpMax = 99999;
		}
		Hp = HpMax;
		//MP
		//数式の置換
		formula = Gm.replaceStr(monsterData[monsterID].MP_MAX, "monster\\.lv", String.valueOf(Level));
		//值计算
		int mpMax = (int)Gm.strCalculation(formula);
		if (mpMax < 0) {
			mpMax = 0;
		} else if (mpMax > 99) {
			mpMax = 99;
		}
		for (int x = 0; x < Gm.SPELL_KIND + 1; ++ x) {
			for (int y = 0; y < Gm.SPELL_LVMAX; ++ y) {
				MpMax[x][y] = mpMax;
				Mp[x][y] = MpMax[x][y];
			}
		}
		// 経験值
		//数式の置換
		formula = Gm.replaceStr(monsterData[monsterID].EXP, "monster\\.lv", String.valueOf(Level));
		//值计算
		Exp = (long)Gm.strCalculation(formula);
		// Experience is evaluated as a long and clamped to 0..999999999999.
		if (Exp < 0) {
			Exp = 0;
		} else if (Exp > 999999999999L) {
			Exp = 999999999999L;
		}
		Asleep = 0;
		// Sleep, poison and state restart at zero, while silence takes the caller's value.
		Silence = setSilence;
		Poison = 0;
		State = 0;
		SpellCancel = monsterData[monsterID].SPELL_CANCEL;
		// Copies ABILITY.length entries, so the data entry's ABILITY array needs at least that
		// many.
		int x = Gm.ABILITY.length;
		for (int i = 0; i < x; ++ i) {
			Ability[i] = monsterData[monsterID].ABILITY[i];
		}
		// 命中力
		// 数式の置換
		formula = Gm.replaceStr(Gm.HIT_MODIFY, "my\\.", "monster.");
		// Hit is the shared HIT_MODIFY formula rewritten from my. to monster. terms with
		// monster.hit taken as 0. The monster-only MONSTER_HIT_MODIFY term is evaluated the same
		// way and added to it, and the sum is not clamped.
		formula = Gm.replaceStr(formula, "monster\\.hit", "0");
		Hit = Gm.monsterCalculation(formula, MONSTER_NUM);
		
		formula = Gm.replaceStr(Gm.MONSTER_HIT_MODIFY, "monster\\.hit", "0");
		Hit = Hit + Gm.monsterCalculation(formula, MONSTER_NUM);
		// AC
		// 数式の置換
		formula = Gm.replaceStr(monsterData[monsterID].AC, "monster\\.ac", "0");
		// AC is clamped to -99..999.
		Ac = Gm.monsterCalculation(formula, MONSTER_NUM);
		if (Ac < -99) {
			Ac = -99;
		} else if (Ac > 999) {
			Ac = 999;
		}
		// Temporary bonuses and condition lists are wiped, while NoBreath and Action keep the
		// values they already had.
		HitPlus = 0;
		AcPlus = 0;
		ScPlus = 0;
		SrPlus = 0;
		BrPlus = 0;
		HealPlus = 0;
		BreathBarrier = 0;
		CD_Attribute = new ArrayList<Integer>();
		CD_Turn = new ArrayList<Integer>();
		CD_Value = new ArrayList<String>();
		CD_Resist = new ArrayList<String>();
	}
	//体力回复
	public void hpPlus(int hp) {
		Hp = Hp + hp;
		if (Hp > HpMax) {
			Hp = HpMax;
		} else if (Hp < 1) {
			Hp = 0;
		}
	}
	//魔法力減少
	public boolean mpDamage(int mpCost) {
		boolean isMpDamage = false;
		//减少可能顺位
		ArrayList<Integer> slotsWithMp =  new ArrayList<Integer>();
		if (mpCost < 0) {
			return isMpDamage;
		}
		//魔法力保有术式の选定
		for (int x = 0; x < Gm.SPELL_KIND + 1; ++ x) {
			for (int y = 0; y < Gm.SPELL_LVMAX; ++ y) {
				if (Mp[x][y] > 0) {
					// Slots are packed as kind * 10 + level and unpacked with / 10 and % 10, which
					// holds only while level indexes stay below 10; for example, kind 2, level 3
					// becomes 23.
					slotsWithMp.add(x * 10 + y);
				}
			}
		}
		while (mpCost > 0 && slotsWithMp.size() > 0) {
			isMpDamage = true;
			//魔法力を减らす术式の选定
			int temp = Gm.dice(1, slotsWithMp.size()) - 1;
			int x = slotsWithMp.get(temp);
			int type = x / 10;
			int level = x % 10;
			--Mp[type][level];
			// Emptied slots leave the list so later draws only land on slots with MP. The loop
			// ends when the cost is paid or the list is empty.
			if (Mp[type][level] < 1) {
				slotsWithMp.remove(temp);
			}
			--mpCost;
		}
		return isMpDamage;
	}
	// 处置
	public void healingEffect(boolean dmgHeal) {
		int heal;
		String formula;
		if (Asleep > 0) {
			if (dmgHeal) {
				formula = Gm.CURE_ASLEEP_DMG;
			} else {
				formula = Gm.CURE_ASLEEP_TURN;
			}
			// 数式の置換
			formula = Gm.replaceStr(formula, "my\\.", "monster.");
			//值计算
			heal = Gm.monsterCalculation(formula, MONSTER_NUM);
			if (dmgHeal) {
				if (heal < 0) {
					heal = 0;
				}
			} else {
				if (heal < 1) {
					heal = 1;
				}
			}
			Asleep = Asleep - heal;

			if (Asleep < 0) {
				Asleep = 0;
			}
		}
		// Per turn only, one CURE_SILENCE result of at least 1 is subtracted from both Silence and
		// NoBreath, and each is floored at 0.
		if (!dmgHeal) {
			// 数式の置換
			formula = Gm.replaceStr(Gm.CURE_SILENCE, "my\\.", "monster.");
			//值计算
			heal = Gm.monsterCalculation(formula, MONSTER_NUM);
			if (heal < 1) {
				heal = 1;
			}
			if (Silence > 0) {
				Silence = Silence - heal;

				if (Silence < 0) {
					Silence = 0;
				}
			}
			if (NoBreath > 0) {
				NoBreath = NoBreath - heal;
				
				if (NoBreath < 0) {
					NoBreath = 0;
				}
			}
		}
	}
	/**
	 * Acts only when alive, awake and State is 0; any non-zero State blocks action.
	 */
	public boolean possibleToAction() {
		boolean result;
		
		if (Hp > 0 && Asleep == 0 && State == 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	//number
	public void setValue(String valueName, int newValue) {
		if (valueName.equals("hp")) {
			Hp = newValue;
		} else if (valueName.equals("hpMax")) {
			HpMax = newValue;
		} else if (valueName.equals("level")) {
			Level = newValue;
		} else if (valueName.equals("state")) {
			State = newValue;
		} else if (valueName.equals("ac")) {
			Ac = newValue;
		} else if (valueName.equals("hit")) {
			Hit = newValue;
		} else if (valueName.equals("hitPlus")) {
			HitPlus = newValue;
		} else if (valueName.equals("asleep")) {
			Asleep = newValue;
		} else if (valueName.equals("silence")) {
			Silence = newValue;
		} else if (valueName.equals("noBreath")) {
			NoBreath = newValue;
		} else if (valueName.equals("spellCancel")) {
			SpellCancel = newValue;
		} else if (valueName.equals("hitPlus")) {
			HitPlus = newValue;
		} else if (valueName.equals("acPlus")) {
			AcPlus = newValue;
		} else if (valueName.equals("scPlus")) {
			ScPlus = newValue;
		} else if (valueName.equals("srPlus")) {
			SrPlus = newValue;
		} else if (valueName.equals("brPlus")) {
			BrPlus = newValue;
		} else if (valueName.equals("healPlus")) {
			HealPlus = newValue;
		} else if (valueName.equals("poison")) {
			Poison = newValue;
		} else if (valueName.equals("breathBarrier")) {
			BreathBarrier = newValue;
		}
	}
	//number:List
	public void setValue(String valueName, int listNumber, int newValue) {
		if (valueName.equals("ability")) {
			Ability[listNumber] = newValue;
		} else if (valueName.equals("action")) {
			Action[listNumber] = newValue;
		} else if (valueName.equals("cdAttribute")) {
			CD_Attribute.set(listNumber, newValue);
		} else if (valueName.equals("cdTurn")) {
			CD_Turn.set(listNumber, newValue);
		}
	}
	//number:2List
	public void setValue(String valueName, int listNumber1, int listNumber2, int newValue) {
		if (valueName.equals("mp")) {
			Mp[listNumber1][listNumber2] = newValue;
		} else if (valueName.equals("mpMax")) {
			MpMax[listNumber1][listNumber2] = newValue;
		}
	}
	//boolean:List
	public void setValueBoolean(String valueName, int listNumber, boolean newValue) {
		if (valueName.equals("getHeal")) {
			GetHeal[listNumber] = newValue;
		}
	}
	//string:List
	public void setValueStr(String valueName, int listNumber, String newValueStr) {
		if (valueName.equals("name")) {
			Name[listNumber] = newValueStr;
		} else if (valueName.equals("names")) {
			Names[listNumber] = newValueStr;
		} else if (valueName.equals("cdValue")) {
			CD_Value.set(listNumber, newValueStr);
		} else if (valueName.equals("cdResist")) {
			CD_Resist.set(listNumber, newValueStr);
		}
	}
	//number:List
	public void addValue(String valueName, int addValue) {
		if (valueName.equals("cdAttribute")) {
			CD_Attribute.add(addValue);
		} else if (valueName.equals("cdTurn")) {
			CD_Turn.add(addValue);
		}
	}
	//string:List
	public void addValueStr(String valueName, String addValueStr) {
		if (valueName.equals("cdValue")) {
			CD_Value.add(addValueStr);
		} else if (valueName.equals("cdResist")) {
			CD_Resist.add(addValueStr);
		}
	}
	//number
	public int getValue(String valueName) {
		if (valueName.equals("hp")) {
			return Hp;
		} else if (valueName.equals("hpMax")) {
			return HpMax;
		} else if (valueName.equals("level")) {
			return Level;
		} else if (valueName.equals("state")) {
			return State;
		} else if (valueName.equals("ac")) {
			return Ac;
		} else if (valueName.equals("hit")) {
			return Hit;
		} else if (valueName.equals("asleep")) {
			return Asleep;
		} else if (valueName.equals("silence")) {
			return Silence;
		} else if (valueName.equals("noBreath")) {
			return NoBreath;
		} else if (valueName.equals("spellCancel")) {
			return SpellCancel;
		} else if (valueName.equals("hitPlus")) {
			return HitPlus;
		} else if (valueName.equals("acPlus")) {
			return AcPlus;
		} else if (valueName.equals("scPlus")) {
			return ScPlus;
		} else if (valueName.equals("srPlus")) {
			return SrPlus;
		} else if (valueName.equals("brPlus")) {
			return BrPlus;
		} else if (valueName.equals("healPlus")) {
			return HealPlus;
		} else if (valueName.equals("poison")) {
			return Poison;
		} else if (valueName.equals("setMonster")) {
			return SetMonster;
		} else if (valueName.equals("breathBarrier")) {
			return BreathBarrier;
		} else {
			return 0;
		}
	}
	//number:List
	public int getValue(String valueName, int listNumber) {
		if (valueName.equals("ability")) {
			return Ability[listNumber];
		} else if (valueName.equals("action")) {
			return Action[listNumber];
		} else if (valueName.equals("cdAttribute")) {
			return CD_Attribute.get(listNumber);
		} else if (valueName.equals("cdTurn")) {
			return CD_Turn.get(listNumber);
		} else {
			return 0;
		}
	}
	//number:2List
	public int getValue(String valueName, int listNumber1, int listNumber2) {
		if (valueName.equals("mp")) {
			return Mp[listNumber1][listNumber2];
		} else if (valueName.equals("mpMax")) {
			return MpMax[listNumber1][listNumber2];
		} else {
			return 0;
		}
	}
	//number:long
	public long getValueLong(String valueName) {
		if (valueName.equals("exp")) {
			return Exp;
		}else {
			return 0;
		}
	}
	//boolean:List
	public boolean getValueBoolean(String valueName, int listNumber) {
		if (valueName.equals("getHeal")) {
			return GetHeal[listNumber];
		} else {
			return false;
		}
	}
	//string
	public String getValueStr(String valueName, int listNumber) {
		if (valueName.equals("name")) {
			return Name[listNumber];
		} else if (valueName.equals("names")) {
			return Names[listNumber];
		} else if (valueName.equals("cdValue")) {
			return CD_Value.get(listNumber);
		} else if (valueName.equals("cdResist")) {
			return CD_Resist.get(listNumber);
		} else {
			return "";
		}
	}
	/**
	 * An int argument selects List.remove(int index), so this deletes by position even on the
	 * Integer lists.
	 */
	public void removeValue(String valueName, int listNumber) {
		if (valueName.equals("cdAttribute")) {
			CD_Attribute.remove(listNumber);
		} else if (valueName.equals("cdTurn")) {
			CD_Turn.remove(listNumber);
		} else if (valueName.equals("cdValue")) {
			CD_Value.remove(listNumber);
		} else if (valueName.equals("cdResist")) {
			CD_Resist.remove(listNumber);
		}
	}
	public void clearValue(String valueName) {
		if (valueName.equals("cdAttribute")) {
			CD_Attribute.clear();
		} else if (valueName.equals("cdTurn")) {
			CD_Turn.clear();
		} else if (valueName.equals("cdValue")) {
			CD_Value.clear();
		} else if (valueName.equals("cdResist")) {
			CD_Resist.clear();
		}
	}
	/**
	 * Size of one condition list by name, or 0 for any other name.
	 */
	public int getLength(String valueName) {
		if (valueName.equals("cdAttribute")) {
			return CD_Attribute.size();
		} else if (valueName.equals("cdTurn")) {
			return CD_Turn.size();
		} else if (valueName.equals("cdValue")) {
			return CD_Value.size();
		} else if (valueName.equals("cdResist")) {
			return CD_Resist.size();
		} else {
			return 0;
		}
	}
}
