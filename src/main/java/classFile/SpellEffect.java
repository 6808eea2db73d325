/*
 * Works spells, usable items, chest traps, events and special powers on characters and monsters,
 * and runs the camp screens that some of these open. spellEffect reads the effect string and
 * checks whether the caster can act. It then finds who each element works on through targetList,
 * getPcTarget and getMonsterTarget, applies each element through personalEffect, monsterEffect or
 * partyEffect, and builds a result string for battle or shows it through campResult. Teleport,
 * map, return and find-character effects in camp leave their state in the fields and set SpellMode
 * or a select list, so later keys reach keyPress or selectAction, which finish the effect and lead
 * back to the spell or item list. keyPress and selectAction read CastKind, CastChar, Kind, Lv and
 * UseSituation, so each use must begin with a spellEffect call.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**スペル効果クラス*/
public class SpellEffect {

	//Value
	/** ゲームモード本体*/
	private GameMode Gm;
	/** スペルモード（スペル画面中かどうか）*/
	private boolean SpellMode = false;
	/** スペルキャンセルさせないモード*/
	private boolean NotSpellCancel;
	/** 使用種類 (spellEffect type): 0 spell, 1 monster spell, 3 item, 4 trap or event, 5 special power*/
	private int CastKind;
	/** 使用者パーティー位置*/
	private int CastChar;
	/** 呪文位置*/
	private int Kind;
	/** 呪文レベル*/
	private int Lv;
	/** 入力選択値
	 *  1=x
	 *  2=y*/
	private int[] SelAry;
	/** 位置表示モード*/
	private int LocationView;
	/** スペルキャンセルチェック用フラグ PC*/
	private int[] SpellCancelPc;
	/** 自パーティー座標情報
	 * 0=floor/1=x/2=y
	 * 4=表示幅*/
	private int[] LocationNow;
	/** 使用する予定のスペルデータ
	 * 2=全フロア選択可(1)*/
	private int[] SpellData;
	/** スペルキャンセルチェック用フラグ MONSTER*/
	private int[][] SpellCancelMonster;
	/** スペル使用スタック処理用*/
	private ArrayList<Integer> Stack;

	/**
	 * Keeps only the GameMode; every other field keeps its default until spellEffect fills it, so
	 * a keyPress before any spellEffect call finds UseSituation 0 and only prints an error.
	 */
	SpellEffect(GameMode Gm) {
		this.Gm = Gm;
	}

	/** "spellMode": an effect waits for input, and keys come to keyPress. */
	public boolean getValueBoolean(String key) {
		// Any key other than "spellMode" gives false, so callers can ask about unknown flags
		// without a failure.
		if (key.equals("spellMode")) return SpellMode;
		return false;
	}

	/**
	 * Keys other than "spellMode" are ignored; this is the way outside code clears or sets the
	 * waiting state.
	 */
	public void setValueBoolean(String key, boolean value) {
		if (key.equals("spellMode")) SpellMode = value;
	}

	/**
	 * Works a spell, a usable item, a chest trap, an event or an item's special power, and returns
	 * the result for the caller to read.<br>
	 * useKind: 1 outside battle (camp, trap, event), 2 battle. type: 0 spell cast by a character,
	 * 1 spell cast by a monster, 3 item, 4 trap or event, 5 special power of equipment. caster: the
	 * character's number, or for a monster its placement (group*10+slot), or -1 for none. kind and
	 * lv: the spell's kind and level, or for an item its slot in the pack and its number.
	 * targetPc: a party slot; targetMonster: 10+group (or for a monster caster 20+placement); -1
	 * when not chosen.<br>
	 * The effect: [&lt;notCancel&gt;][level&lt;-&gt;]variant[&lt;+&gt;variant...] (two variants by
	 * sex, three by alignment); a variant is "random&lt;*&gt;e1&lt;*&gt;e2..." or a choice already
	 * made by the caller, or elements "code,target,field,..." split by "&lt;&gt;" (an element
	 * without a comma is "code,0"). Formulas in the fields may use my. (the caster) and target.
	 * (the one it works on).<br>
	 * Target, seen from the caster's side: 0 the one the caller names, else all of the own side;
	 * 1 one of the own side (asked for); 2 one of the own side at random; 3 all of the own side;
	 * 9 the caster; 4 one of the other side (first living of an asked group); 5 one of the other
	 * side at random; 6 a group of the other side (asked for); 7 a random group; 8 all of the
	 * other side. The other side of a character is there only in battle.<br>
	 * Codes (fields after the target; "prob" a percent formula, 100 when left out):
	 * <pre>
	 * 0                 nothing
	 * 100,t,formula     heals HP                      heal,N       CAST_HEALED(_1)
	 * 101,t             heals all HP                  fullHeal     CAST_HEALED_COMPLETE
	 * 110,t             cures poison                  cure         CAST_CURED
	 * 111,t             cures sleep and fainting      cure         CAST_CURED
	 * 112,t             cures paralysis               cure         CAST_CURED
	 * 113,t             cures stone                   cure         CAST_CURED
	 * 114,t,prob        brings back the dead (HP 1)   revive       CAST_REVIVED
	 * 115,t,prob        brings back ashes (HP 1)      revive       CAST_REVIVED
	 * 116,t             cures silence and sealing     cure         CAST_CURED
	 * 200,t,formula,a   damage, a = resist digit      damage,N     TAKE_DAMAGE (+ KILLED)
	 * 201,t,prob        sleep (ASLEEP turns)          sleep        BE_SLEPT / BE_SLEPT_NOT
	 * 202,t,prob        paralysis                     paralyze     BE_PARALYZED / CAST_RESIST
	 * 203,t,prob        stone                         stone        BE_STONED / CAST_RESIST
	 * 204,t,prob        death                         dead         KILLED / CAST_RESIST
	 * 205,t,prob,turns  silence (3 turns)             silence      CAST_SILENCE(_NOT)
	 * 206,t,prob,n      poison, n HP a step (1)       poison       BE_POISONED / CAST_RESIST
	 * 207,t,prob        knocks out                    faint        CAST_FAINTED / CAST_RESIST
	 * 208,t,n           takes n spell points (1)      mpDamage     MP_DAMAGE
	 * 209,t,n           AC plus n for the battle      -
	 * 300,t,steps       light (vision)                SPELL_EF_LIGHT
	 * 301,t,steps,n     identify monsters + n         SPELL_EF_IDENTIFY
	 * 302,t,steps,n     protection, AC + n            SPELL_EF_PROTECT
	 * 303,t,steps,k     flying, k digits of FLYING    SPELL_EF_FLYING (1 pit, 2 chute, 3 spinner, 4 shaft)
	 * 304,t,steps,n     hit + n                       SPELL_EF_HIT_RATE
	 * 305,t,steps,n     healing + n                   SPELL_EF_HEAL
	 * 306,t,steps,n     spell cancel + n              SPELL_EF_SPELL_CANCEL
	 * 307,t,steps,n     spell resist + n              SPELL_EF_SPELL_RESIST
	 * 308,t,steps,n     breath resist + n             SPELL_EF_BREATH_RESIST
	 * 309,t,steps,n     first strike + n              SPELL_EF_PREEMPTIVE
	 * 310,t,steps,n     secret doors' level + n       SPELL_EF_DETECT_SECRET_DOOR
	 * 311,t,steps,n     locked doors' level + n       SPELL_EF_OPEN_LOCKED_DOOR
	 * 400,t,f,w,s       teleport: f 0 any floor / 1 this floor, w 1 past no-warp floors and
	 *                   unvisited squares, s 1 any square / 0 visited ones; chosen in camp, at
	 *                   random elsewhere ("teleport,f,w,s")
	 * 401,t             return to town ("return")
	 * 402,t             map of the floors walked, with the party's place
	 * 403,t             where a character is (findWhom)
	 * 404,t             alarm: a new battle at the chest ("alarm")
	 * 420,t,prob        names the chest's trap; 421,t,prob disarms it (BattleMode reads these)
	 * </pre>
	 * 30x on a monster's own side add n to its AC, hit, healing, spell cancel and resists (302,
	 * 304-308); steps are counted as the party walks, 1001 the whole floor. The second column is the
	 * entry in the result: in battle "target<>entry<>...", the target a placement (below 40) or
	 * 40+party slot, such parts split by "<->"; "notCast" when the caster cannot speak, "none" when
	 * nothing happens, "" when there is nothing to tell. In camp the entries are shown at once.
	 */
	public String spellEffect(int useKind, int kind, int lv, int type, int caster, int targetPc, int targetMonster,
			String effect) {
		// The panel is taken once here; campResult and the camp screens below take their own
		// reference again.
		MainPanel mp = Gm.FRAME.MP;
		// UseSituation 2 means battle and 1 everything else; keyPress only acts while it is 1, so
		// battle keys never reach the camp screens.
		UseSituation = useKind == 2 ? 2 : 1;
		CastKind = type;
		CastChar = caster;
		Kind = kind;
		Lv = lv;
		// Per-call state is reset before anything can return, so a refusal below never leaves a
		// teleport or map mode or a Fizzle from an earlier use.
		LocationView = 0;
		Fizzle = false;
		NotSpellCancel = false;
		// New cancel tables for every call mean each target rolls spell cancel at most once per
		// cast, however many elements the effect has; the values are 0 not rolled, 1 passed, 2
		// cancelled.
		SpellCancelPc = new int[Gm.PARTY_MEMBER_MAX];
		// The monster table is indexed [group][slot], matching placements group*10+slot with four
		// groups and slots 0 to 9.
		SpellCancelMonster = new int[4][10];
		boolean battle = useKind == 2;
		// Only spells (type 0) and items (type 3) outside battle show their result on the camp
		// screen; traps, events, special powers and monster casts outside battle just return the
		// string.
		boolean camp = !battle && (type == 0 || type == 3);
		// PcSel notes that a party member was picked for a camp cast, so keyPress can put the
		// panel back into "selectSpellPcSel" afterwards.
		PcSel = camp && targetPc > -1;
		// PcSel2 comes from the panel mode at the time of the cast; when set, keyPress returns to
		// plain "selectSpell" even if PcSel is also true.
		PcSel2 = mp.getValueStr("mode").endsWith("PcSel2");
		// The active party is read once; a value below zero means no party, and targetList and
		// partyEffect then do nothing for the own side.
		int party = Gm.getActiveParty();
		// targetMonster comes as 10+group, or from a monster as 20+placement; the helpers take a
		// group, or a placement+10
		if (targetMonster >= 10) {
			// For example group 2 comes as 12 and becomes 2, and a monster naming placement 13
			// sends 33, which becomes 23 (placement+10) for getMonsterTarget.
			targetMonster -= 10;
		}

		// A null effect is treated as empty, which later yields no elements and the result "none".
		if (effect == null) {
			effect = "";
		}
		// The marker may stand anywhere; it is cut out before parsing and turns off both spell
		// cancel checks for the whole cast.
		if (effect.indexOf("<notCancel>") > -1) {
			NotSpellCancel = true;
			effect = Gm.replaceStr(effect, "<notCancel>", "");
		}
		int needLv = 0;
		// "5<->..." means the caster needs level 5; the number before "<->" must be an integer or
		// parseInt throws, and the rest becomes the effect.
		if (effect.indexOf("<->") > -1) {
			String[] s = effect.split("<->");
			needLv = Integer.parseInt(s[0].trim());
			effect = s.length > 1 ? s[1] : "";
		}
		if (effect.indexOf("<+>") > -1) {
			String[] s = effect.split("<\\+>");
			// With no character caster (a monster, or caster -1) the default is the middle variant
			// of three and the first of two.
			int i = s.length == 3 ? 1 : 0;
			if (type != 1 && caster > -1) {
				i = Gm.PC[caster].getValue(s.length == 2 ? "sex" : "alignment");
			}
			// The index is clamped to the last variant, so a sex or alignment value past the list
			// takes the last one; for example "a<+>b<+>c" with alignment 2 picks "c".
			effect = s[Math.min(i, s.length - 1)];
		}
		if (effect.indexOf("<*>") > -1) {
			// a choice the caller did not ask for, or "random": one of the effects at random
			String[] s = effect.split("<\\*>");
			// dice(1, n) is used across this class as a roll from 1 to n, so the first piece is
			// never taken; "random<*>a<*>b" gives dice(1, 2) and so "a" or "b".
			effect = s.length > 1 ? s[Gm.dice(1, s.length - 1)] : "";
		}

		//使えるかどうか
		String refusal = "";
		// level stays 0 when there is no caster, so a level prefix above 0 makes casterless traps
		// and events fizzle.
		int level = 0;
		// A monster caster must not be silenced and must have a point left at this kind and level;
		// the point is spent here, before the level and square checks below, so a later fizzle
		// still costs it.
		if (type == 1) {
			MonsterModel m = Gm.MONSTER[getMonsterNum(caster)];
			level = m.getValue("level");
			if (m.getValue("silence") != 0) {
				refusal = "notCast";
			} else if (m.getValue("mp", kind, lv) < 1) {
				refusal = "none";
			} else {
				m.setValue("mp", kind, lv, m.getValue("mp", kind, lv) - 1);
			}
		} else if (caster > -1) {
			// For a character only spells (type 0) check silence, sealing and points; items, traps
			// and special powers used by a character pass straight on.
			PcModel pc = Gm.PC[caster];
			level = pc.getValue("level");
			if (type == 0 && (pc.getValue("silence") != 0 || pc.getValueBoolean("sealSpell"))) {
				refusal = "notCast";
			} else if (type == 0 && pc.getValue("mp", kind, lv) < 1) {
				refusal = "none";
			} else if (type == 0) {
				pc.setValue("mp", kind, lv, pc.getValue("mp", kind, lv) - 1);
			}
		}
		// Level and the square are checked only when nothing has refused yet; both make the cast
		// fizzle, which campResult shows as FIZZLE and keyPress repeats later.
		if (refusal.equals("") && (level < needLv || spaceSpellBlocked(type))) {
			refusal = "none";
			Fizzle = true;
		}
		// Any refusal returns before a single element runs, so refused casts never break items or
		// touch targets.
		if (!refusal.equals("")) {
			if (camp) {
				// notCast shows CAST_NO_SPEAK, a level or square failure FIZZLE, and a missing
				// spell point CAST_NO_HAPPEN.
				campResult(refusal.equals("notCast") ? "CAST_NO_SPEAK" : Fizzle ? "FIZZLE" : "CAST_NO_HAPPEN", "");
			}
			return refusal;
		}

		//効果
		LinkedHashMap<Integer, ArrayList<String>> result = new LinkedHashMap<Integer, ArrayList<String>>();
		// warp holds the first teleport, return or alarm met; when set it replaces the whole
		// result string at the end.
		String warp = "";
		// worked becomes true once any element reaches a target or a party, map or warp code;
		// without it the result becomes "none".
		boolean worked = false;
		// waits is set once a camp screen takes over, so a second screen code is not opened and
		// campResult is not shown over that screen.
		boolean waits = false;
		// Elements are split by "<>"; an element that has no comma gets target 0 through the
		// length check below.
		for (String element : effect.split("<>")) {
			String[] f = element.trim().split(",");
			int code, t;
			// A code or target that is not a number skips only that element; the other elements
			// still run.
			try {
				code = Integer.parseInt(f[0].trim());
				t = f.length > 1 ? Integer.parseInt(f[1].trim()) : 0;
			} catch (NumberFormatException e) {
				continue;
			}
			// Code 0 and codes from 420 up are skipped here, so they neither add entries nor set
			// worked.
			if (code == 0 || code >= 420) {
				continue;
			}
			if (code >= 400) {
				worked = true;
				// The first teleport in camp opens the chooser; a later teleport in the same
				// effect falls through to the warp string.
				if (code == 400 && camp && !waits) {
					waits = true;
					teleportSet(intField(f, 2, 0), intField(f, 3, 0), intField(f, 4, 0));
				} else if (code == 400 && warp.equals("")) {
					// Outside camp, or after a camp screen opened, the teleport becomes
					// "teleport,f,w,s" for the caller to carry out with its own square choice.
					warp = "teleport," + intField(f, 2, 0) + "," + intField(f, 3, 0) + "," + intField(f, 4, 0);
				} else if (code == 401 && camp) {
					// In camp return leaves at once and still sets warp, so spellEffect returns
					// "return" as well.
					returnSet();
					waits = true;
					warp = "return";
				} else if (code == 401 && warp.equals("")) {
					// Outside camp return is only reported; the caller moves the party.
					warp = "return";
				} else if (code == 402 && camp && !waits) {
					waits = true;
					mapViewSet();
				} else if (code == 403 && camp && !waits) {
					waits = true;
					findWhomSet();
				} else if (code == 404 && !battle && warp.equals("")) {
					// The alarm is only reported outside battle, so a battle never starts a new
					// one here.
					warp = "alarm";
				}
				continue;
			}
			// Codes 300 to 399 from any caster but a monster go to the party as a whole, whatever
			// target field they carry; a monster's 30x codes go on to its targets and
			// monsterEffect.
			if (code >= 300 && type != 1) {
				partyEffect(party, code, f);
				worked = true;
				continue;
			}
			// Targets come as placements below 40 for monsters and 40+slot for party members; the
			// list is empty when the named side is absent, as is the monster side outside battle.
			for (int who : targetList(t, targetPc, targetMonster, battle)) {
				boolean isPc = who >= 40;
				// For a party slot num is the character number; for a placement it is the
				// monster's number in Gm.MONSTER.
				int num = isPc ? Gm.PARTY[party].getMember(who - 40) : getMonsterNum(who);
				ArrayList<String> list = result.get(who);
				if (list == null) {
					list = new ArrayList<String>();
					result.put(who, list);
				}
				// Once a target cancelled the spell, every later element of this cast passes it
				// by.
				if (list.contains("cancel")) {
					continue;
				}
				// a spell on the other side may be cancelled, in battle
				if (battle && t >= 4 && t <= 8 && code >= 200
						&& (type == 1 ? spellCancelCheckPc(caster, num) : spellCancelCheckMonster(caster, who))) {
					// "cancel" stays in the target's list and so is both the marker for the skip
					// above and an entry in the result.
					list.add("cancel");
					continue;
				}
				// Codes below 300 go to personalEffect; 30x from a monster reaching a party member
				// gives no entry.
				String entry = code < 300 ? personalEffect(code, f, isPc, num, who) : isPc ? "" : monsterEffect(code, f, num);
				// worked is set even when the entry is empty, such as for code 209, so the result
				// does not fall back to "none".
				worked = true;
				if (!entry.equals("")) {
					list.add(entry);
				}
			}
		}

		//アイテムの損壊
		if (type == 3 && caster > -1 && Gm.PC[caster].getValue("item", kind) == lv
				&& Gm.ITEM[lv].BREAK_PROB >= Gm.dice(1, 100)) {
			// The break roll runs only when the pack slot (kind) still holds item number lv and
			// BREAK_PROB is at least a roll of 1 to 100; BROKEN_ITEM -1 removes the item, any
			// other number swaps it in unequipped, marked decided as ITEM_DECIDED says.
			if (Gm.ITEM[lv].BROKEN_ITEM == -1) {
				Gm.PC[caster].deleteItem(kind);
			} else {
				Gm.PC[caster].setValue("item", kind, Gm.ITEM[lv].BROKEN_ITEM);
				Gm.PC[caster].setValue("itemDecided", kind, Gm.ITEM_DECIDED ? 1 : 0);
				Gm.PC[caster].setValue("equip", kind, 0);
			}
			Gm.PC[caster].check();
		}
		// The party is checked once after all elements, so state changes made above are settled
		// together.
		if (party > -1) {
			Gm.PARTY[party].check();
		}

		// The result is built as "who<>entry<>entry" parts joined by "<->", in the order the
		// targets were first met, which LinkedHashMap keeps.
		StringBuffer sb = new StringBuffer();
		for (Integer who : result.keySet()) {
			ArrayList<String> list = result.get(who);
			// "none" is told only when nothing else happened to that one
			if (list.size() > 1 && list.indexOf("none") > -1) {
				boolean other = list.stream().anyMatch(s -> !s.equals("none"));
				list.removeIf(s -> s.equals("none"));
				if (!other) {
					list.add("none");
				}
			}
			// A target with no entries, such as one only given code 209, is left out of the
			// string.
			if (list.size() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("<->");
			}
			// who is the placement or 40+slot, the same number campResult and the battle read
			// back.
			sb.append(who);
			for (String s : list) {
				sb.append("<>");
				sb.append(s);
			}
		}
		String str = sb.toString();
		// A warp wins over every entry, so the caller sees "teleport,...", "return" or "alarm"
		// alone.
		if (!warp.equals("")) {
			str = warp;
		} else if (!worked) {
			// "none" is returned only when no element worked at all; an empty string means
			// something worked but there was nothing to tell.
			str = "none";
		}
		// In camp the result is shown at once unless a screen is waiting for keys.
		if (camp && !waits) {
			campResult(null, str);
		}
		return str;
	}

	/** A field of an element, or def when it is left out. */
	private String field(String[] f, int i, String def) {
		// A missing or blank field gives def; the field is trimmed, so " 3 " reads as "3".
		if (f.length > i && !f[i].trim().equals("")) {
			return f[i].trim();
		}
		return def;
	}

	private int intField(String[] f, int i, int def) {
		// Fields that are not numbers throw NumberFormatException, and this parse is not caught,
		// unlike the code and target parse in spellEffect.
		return Integer.parseInt(field(f, i, String.valueOf(def)));
	}

	/** A formula worked out with my. the caster and target. the one it works on (-1 none). */
	private int calc(String formula, boolean isPc, int target) {
		// For a monster caster my. becomes monster.; a character target is passed to pcCalculation
		// first and the casting monster second, while a monster target uses monster2. next to the
		// caster.
		if (CastKind == 1) {
			int me = getMonsterNum(CastChar);
			// CastChar is a placement here, turned into the monster number before the formula is
			// worked out.
			String f = Gm.replaceStr(formula, "my\\.", "monster.");
			if (isPc && target > -1) {
				return Gm.pcCalculation(Gm.replaceStr(f, "target\\.", "pc."), target, me);
			}
			return Gm.monsterCalculation(Gm.replaceStr(f, "target\\.", "monster2."), me, target);
		}
		// For a character caster my. becomes pc.; with no caster the target character, or else the
		// party's first member, stands as my.
		int me = CastChar;
		if (me < 0) {
			me = isPc && target > -1 ? target : Gm.PARTY[Gm.getActiveParty()].getMember(0);
		}
		String f = Gm.replaceStr(formula, "my\\.", "pc.");
		// target -1 (party effects) makes target. the caster itself; a character target becomes
		// pc2. and a monster target monster. beside the caster.
		if (target < 0) {
			return Gm.pcCalculation(Gm.replaceStr(f, "target\\.", "pc."), me);
		} else if (isPc) {
			return Gm.pcCalculation(Gm.replaceStr(f, "target\\.", "pc2."), me, target);
		}
		return Gm.pcCalculation(Gm.replaceStr(f, "target\\.", "monster."), me, target);
	}

	/** Whether the party's square keeps this kind from working: c0 spells, c1 items, c2 both. */
	private boolean spaceSpellBlocked(int type) {
		// Only dungeon mode blocks anything, and only spells, monster spells and items; traps,
		// events and special powers always pass.
		if (!Gm.modeGet().equals("dungeon") || (type != 0 && type != 1 && type != 3)) {
			return false;
		}
		// The first "<>" part of the party's square is split by commas; "c,N" names the level at
		// the front, otherwise a "c0", "c1" or "c2" token anywhere counts, the first found in that
		// order.
		String[] s = Gm.DUNGEON.getNowSpace().split("<>")[0].split(",");
		int c = -1;
		if (s[0].equals("c") && s.length > 1) {
			c = Integer.parseInt(s[1]);
		} else if (Arrays.asList(s).contains("c0")) {
			c = 0;
		} else if (Arrays.asList(s).contains("c1")) {
			c = 1;
		} else if (Arrays.asList(s).contains("c2")) {
			c = 2;
		}
		// c2 blocks everything, c1 items only, c0 spells only; for example a square "c,1" blocks
		// an item but lets a spell through.
		return c == 2 || (type == 3 ? c == 1 : c == 0);
	}

	/** Who an element works on: party slots as 40+slot, monsters as their placement. */
	private ArrayList<Integer> targetList(int t, int targetPc, int targetMonster, boolean battle) {
		// The list is empty when no side can be reached, and spellEffect then does nothing for
		// that element.
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Targets 4 to 8 are the other side; all other values, 9 included, are the caster's own
		// side.
		boolean other = t >= 4 && t <= 8;
		int party = Gm.getActiveParty();
		// The party is the own side of a character caster and the other side of a monster caster,
		// which this comparison expresses in one test.
		if ((CastKind == 1) == other) {
			//パーティー
			if (party < 0) {
				// Without an active party there is no one to work on.
				return list;
			}
			int cond = t;
			// For a character, target 0, or target 9 with no caster, becomes one named slot when
			// one was given and the whole party otherwise.
			if (CastKind != 1 && (t == 0 || (t == 9 && CastChar < 0))) {
				cond = targetPc > -1 ? 1 : 3;
			}
			// a[0] to a[1] is a half-open range of party slots, from getPcTarget.
			int[] a = getPcTarget(cond, targetPc, party);
			int max = Gm.PARTY[party].getMemberNum();
			// The range is clamped to the members present, so a slot past the end gives nobody.
			for (int i = Math.max(a[0], 0); i < a[1] && i < max; i++) {
				// Members with state 6 or more are passed over; dead (4) and ashes (5) stay in,
				// which revive codes need.
				if (Gm.PC[Gm.PARTY[party].getMember(i)].getValue("state") < 6) {
					list.add(40 + i);
				}
			}
		} else if (battle) {
			//モンスター
			int cond = t;
			// A monster caster's target 0 becomes one named monster or a whole group.
			if (CastKind == 1 && t == 0) {
				cond = targetMonster > -1 ? 1 : 3;
			}
			// a[0] to a[1] is a half-open range of placements.
			int[] a = getMonsterTarget(cond, targetMonster);
			for (int pos = a[0]; pos < a[1]; pos++) {
				// Slot 9 of a group is never used; with two groups the "all" range 0 to 19 skips 9
				// and so covers slots 0 to 8 and 10 to 18.
				if (pos % 10 > 8) {
					continue;
				}
				int num = getMonsterNum(pos);
				// Empty slots (-1) and monsters with no HP left are passed over.
				if (num > -1 && Gm.MONSTER[num].getValue("hp") > 0) {
					list.add(pos);
				}
			}
			// a group already beaten: the spell goes to another group still standing
			if (list.size() == 0 && CastKind != 1 && cond >= 4 && cond <= 7) {
				// A character's single or group spell on a group with no one standing is sent to a
				// group still in battle (setMonster set and monsterNum above 0); conditions 4 and
				// 5 become 4, the first standing member, and 6 and 7 become 6, the whole group.
				ArrayList<Integer> groups = new ArrayList<Integer>();
				for (int g = 0; g < 4; g++) {
					if (Gm.BATTLE.getValue("setMonster", g) > -1 && Gm.BATTLE.getValue("monsterNum", g) > 0) {
						groups.add(g);
					}
				}
				// For example with group 1 beaten and groups 0 and 2 standing, the dice picks 0 or
				// 2; with none standing the empty list is returned.
				if (groups.size() > 0) {
					return targetList(cond == 4 || cond == 5 ? 4 : 6, targetPc,
							groups.get(Gm.dice(1, groups.size()) - 1), battle);
				}
			}
		}
		return list;
	}

	/** Codes 100-209 on one character (isPc) or monster; returns the result's entries. */
	private String personalEffect(int code, String[] f, boolean isPc, int num, int who) {
		// Exactly one of pc and m is set, and the helpers below choose by which one is not null.
		PcModel pc = isPc ? Gm.PC[num] : null;
		MonsterModel m = isPc ? null : Gm.MONSTER[num];
		// characters: state 2 paralysed, 3 stone, 4 dead, 5 ashes; monsters: 1 paralysed, 2 stone
		int state = isPc ? pc.getValue("state") : m.getValue("state");
		// paralyzed and stoned carry the state number of each kind, so the comparisons below serve
		// both.
		int paralyzed = isPc ? 2 : 1;
		int stoned = isPc ? 3 : 2;
		if (code == 114 || code == 115) {
			// Code 114 needs state 4 and 115 state 5 (code-110), only characters can be brought
			// back, and the percent formula must reach a roll of 1 to 100.
			if (!isPc || state != code - 110 || calc(field(f, 2, "100"), true, num) < Gm.dice(1, 100)) {
				return "none";
			}
			// A revived character starts at state 0 with 1 HP, whatever was poisoned or asleep
			// before.
			pc.setValue("state", 0);
			pc.setValue("hp", 1);
			return "revive";
		}
		// Every other code skips dead or ashen characters and monsters without HP, giving "none".
		if (isPc ? state >= 4 : m.getValue("hp") < 1) {
			return "none";
		}
		if (code < 200) {
			String cure = "none";
			if (code == 100) {
				// A negative heal formula heals 0, and the entry carries the amount, for example
				// "heal,7".
				int v = Math.max(0, calc(field(f, 2, "1"), isPc, num));
				hpPlus(pc, m, v);
				return "heal," + v;
			} else if (code == 101) {
				// 99999 is added so any HP maximum is reached; hpPlus is left to cap it.
				hpPlus(pc, m, 99999);
				return "fullHeal";
			} else if (code == 110 && (isPc ? pc.getValue("poison") : m.getValue("poison")) > 0) {
				cure = "poison";
			} else if (code == 111 && (isPc ? pc.getValue("asleep") : m.getValue("asleep")) != 0) {
				cure = "asleep";
			} else if ((code == 112 && state == paralyzed) || (code == 113 && state == stoned)) {
				cure = "state";
			} else if (code == 116 && (isPc ? pc.getValue("silence") != 0 || pc.getValueBoolean("sealSpell")
					: m.getValue("silence") != 0)) {
				// Curing silence on a character also lifts sealSpell and its count, so a sealed
				// character can cast again.
				cure = "silence";
				if (isPc) {
					pc.setValueBoolean("sealSpell", false);
					pc.setValue("sealSpellInt", 0);
				}
			}
			// Nothing to cure gives "none"; otherwise the value named by cure is set to 0, which
			// for 112 and 113 puts state back to 0.
			if (cure.equals("none")) {
				return cure;
			} else if (isPc) {
				pc.setValue(cure, 0);
			} else {
				m.setValue(cure, 0);
			}
			return "cure";
		}

		// An invincible monster takes no damage from code 200 and cannot be killed by code 204.
		boolean invincible = !isPc && Gm.MONSTER_DATA[m.getValue("setMonster")].INVINCIBILITY;
		if (code == 200) {
			// The formula is worked out per target, so each monster in a group may take a
			// different amount.
			int v = calc(field(f, 2, "0"), isPc, num);
			// The fourth field names an element; for characters it is read as a hex digit, for
			// monsters it is looked for as text in RESIST and WEAK_POINT.
			String a = field(f, 3, "");
			if (!a.equals("")) {
				boolean resist, weak;
				if (isPc) {
					resist = pc.getValueBoolean("resist", Integer.parseInt(a, 16));
					weak = false;
				} else {
					resist = Gm.MONSTER_DATA[m.getValue("setMonster")].RESIST.indexOf(a) > -1;
					weak = Gm.MONSTER_DATA[m.getValue("setMonster")].WEAK_POINT.indexOf(a) > -1;
				}
				// Resistance and weakness together cancel out; only one of them scales the damage,
				// rounding up.
				if (resist && !weak) {
					v = (int) Math.ceil(v * Gm.SPELL_RESIST);
				} else if (weak && !resist) {
					v = (int) Math.ceil(v * Gm.SPELL_WEAK);
				}
			}
			// A spell resist roll then halves the damage, rounding up; if SPELL_RESIST were 0.5,
			// 11 would become ceil(5.5) = 6 and a resisted roll would make it 3.
			if (resisted(pc, m)) {
				v = (int) Math.ceil(v / 2d);
			}
			// Negative results never heal, since damage below 0 becomes 0.
			if (invincible || v < 0) {
				v = 0;
			}
			hpPlus(pc, m, -v);
			// A character dies when its state reaches 4 or more, a monster when HP falls below 1;
			// the entry then reads "damage,N<>dead", which becomes two entries once the result is
			// split by "<>".
			if (isPc ? pc.getValue("state") >= 4 : m.getValue("hp") < 1) {
				killed(isPc, who);
				return "damage," + v + "<>dead";
			}
			return "damage," + v;
		} else if (code == 208) {
			// mpDamage reports whether any point was taken, and the entry is "none" when nothing
			// was lost.
			boolean lost = isPc ? pc.mpDamage(calc(field(f, 2, "1"), isPc, num))
					: m.mpDamage(calc(field(f, 2, "1"), isPc, num));
			return lost ? "mpDamage" : "none";
		} else if (code == 209) {
			// Code 209 adds to battle AC (bt_acPlus for characters, acPlus for monsters) and
			// returns "" so nothing is told.
			int v = calc(field(f, 2, "0"), isPc, num);
			if (isPc) {
				pc.setValue("bt_acPlus", pc.getValue("bt_acPlus") + v);
			} else {
				m.setValue("acPlus", m.getValue("acPlus") + v);
			}
			return "";
		}
		// A target already asleep (positive turns) reports "asleep" without a roll; a fainted one
		// (-1) is not above 0 and can still be put to sleep.
		if (code == 201 && (isPc ? pc.getValue("asleep") : m.getValue("asleep")) > 0) {
			return "asleep";
		} else if ((code == 202 && state >= paralyzed) || (code == 203 && state >= stoned)
				|| (code == 204 && invincible)) {
			// Paralysis on something already paralysed or worse, stone on something stoned, and
			// death on an invincible monster are "none" without a roll.
			return "none";
		}
		// A hit needs both the percent formula to reach a roll of 1 to 100 and the target to fail
		// its spell resist roll.
		boolean hit = calc(field(f, 2, "100"), isPc, num) >= Gm.dice(1, 100) && !resisted(pc, m);
		if (code == 201) {
			if (!hit) {
				return "notSleep";
			}
			// Sleep turns come from the ASLEEP formula, made positive and at least 1, and are
			// added to any turns already there.
			int turn = Math.max(1, Math.abs(calc(Gm.ASLEEP, isPc, num)));
			setValue(pc, m, "asleep", (isPc ? pc.getValue("asleep") : m.getValue("asleep")) + turn);
			return "sleep";
		} else if (code == 205) {
			if (!hit) {
				return "notSilence";
			}
			// Silence turns default to 3, are at least 1, and are added to the current count.
			int turn = Math.max(1, calc(field(f, 3, "3"), isPc, num));
			setValue(pc, m, "silence", (isPc ? pc.getValue("silence") : m.getValue("silence")) + turn);
			return "silence";
		} else if (!hit) {
			// Every code from here on reports "resist" on a miss; sleep and silence have their own
			// miss entries above.
			return "resist";
		} else if (code == 202 || code == 203) {
			// Paralysis and stone also wake the target, since asleep is set back to 0.
			setValue(pc, m, "state", code == 202 ? paralyzed : stoned);
			setValue(pc, m, "asleep", 0);
			return code == 202 ? "paralyze" : "stone";
		} else if (code == 204) {
			// Death subtracts 99999 HP and then counts the kill like damage does.
			hpPlus(pc, m, -99999);
			killed(isPc, who);
			return "dead";
		} else if (code == 206) {
			// Poison adds n (at least 1) to the current amount, capped at 9999; for example 9995
			// plus 10 gives 9999.
			int v = Math.min(9999, (isPc ? pc.getValue("poison") : m.getValue("poison"))
					+ Math.max(1, calc(field(f, 3, "1"), isPc, num)));
			setValue(pc, m, "poison", v);
			return "poison";
		} else if (code == 207) {
			// Fainting is kept as asleep -1, which sleep codes above read as not asleep.
			setValue(pc, m, "asleep", -1);
			return "faint";
		}
		// Codes from 200 to 299 with no branch here give "none".
		return "none";
	}

	private void hpPlus(PcModel pc, MonsterModel m, int v) {
		// A null pc means a monster target, so each target kind gets its own hpPlus.
		if (pc != null) {
			pc.hpPlus(v);
		} else {
			m.hpPlus(v);
		}
	}

	private void setValue(PcModel pc, MonsterModel m, String key, int v) {
		// Same choice as hpPlus: the character's value when pc is set, else the monster's.
		if (pc != null) {
			pc.setValue(key, v);
		} else {
			m.setValue(key, v);
		}
	}

	/** The spell resist roll of the one a hostile effect works on (srPlus percent). */
	private boolean resisted(PcModel pc, MonsterModel m) {
		// srPlus is read as a percent; 0 or less never resists, and 30 resists on rolls 1 to 30.
		int sr = pc != null ? pc.getValue("srPlus") : m.getValue("srPlus");
		return sr > 0 && sr >= Gm.dice(1, 100);
	}

	/** A monster killed by a spell leaves its group; a character caster gets its mark and exp. */
	private void killed(boolean isPc, int who) {
		// Dead characters need no bookkeeping here; the party check at the end of spellEffect
		// handles them.
		if (isPc) {
			return;
		}
		// The group is the tens of the placement, for example 23 gives group 2, whose standing
		// count drops by one.
		int group = who / 10;
		Gm.BATTLE.setValue("monsterNum", group, Gm.BATTLE.getValue("monsterNum", group) - 1);
		// Only a character caster gets the kill mark and adds the monster's exp to the battle's
		// pot; traps and monster casters give nothing.
		if (CastKind != 1 && CastChar > -1) {
			Gm.PC[CastChar].setValueLong("marks", Gm.PC[CastChar].getValueLong("marks") + 1);
			Gm.BATTLE.setValueLong("getExp",
					Gm.BATTLE.getValueLong("getExp") + Gm.MONSTER[getMonsterNum(who)].getValueLong("exp"));
		}
	}

	/** Codes 302, 304-308 cast by a monster on its own side: n added to the monster's value. */
	private String monsterEffect(int code, String[] f, int num) {
		// keys is indexed by code-302; the empty entry for 303 is never used because of the check
		// below.
		String[] keys = {"acPlus", "", "hitPlus", "healPlus", "scPlus", "srPlus", "brPlus"};
		if (code >= 302 && code <= 308 && code != 303) {
			MonsterModel m = Gm.MONSTER[num];
			// For example 305 adds field 3 to keys[3], healPlus, worked out with the monster
			// itself as target.
			m.setValue(keys[code - 302], m.getValue(keys[code - 302]) + calc(field(f, 3, "0"), false, num));
		}
		return "";
	}

	/** Codes 300-311: the party's effects, kept by PartyModel for the steps given. */
	private void partyEffect(int party, int code, String[] f) {
		// Without a party, and for codes 312 to 399, nothing happens.
		if (party < 0 || code > 311) {
			return;
		}
		PartyModel pt = Gm.PARTY[party];
		// Steps default to 1001 and are worked out with no target, so my. and target. both mean
		// the caster.
		int steps = calc(field(f, 2, "1001"), true, -1);
		// Light sets the vision steps and turns the light flag on.
		if (code == 300) {
			pt.setValue("vision", steps);
			pt.setValueBoolean("light", true);
		} else if (code == 303) {
			pt.setValue("flying", steps);
			// The kinds of flying come as a digit string, "1234" when left out.
			pt.setValueStr("flyingEffect", field(f, 3, "1234"));
		} else {
			// Row code-301 holds the steps key and the amount key; for example 306 is row 5,
			// spellCancelRate and spellCancelPlus, and the null row 3 is for 303, which the branch
			// above already took.
			String[][] keys = {{"identifyCount", "identify"}, {"protect", "acPlus"}, null, {"hitRate", "hitPlus"},
					{"healRate", "healPlus"}, {"spellCancelRate", "spellCancelPlus"}, {"spellResist", "sResistPlus"},
					{"breathResist", "bResistPlus"}, {"preemptiveCount", "preemptive"},
					{"secretDoorRate", "secretDoor"}, {"lockedDoorRate", "lockedDoor"}};
			pt.setValue(keys[code - 301][0], steps);
			pt.setValue(keys[code - 301][1], calc(field(f, 3, "0"), true, -1));
		}
	}

	/**
	 * Shows a camp effect's result above the spell or item list; the next key goes to keyPress,
	 * which leads back to the list. key: a message key for an effect that did not work, else null
	 * and the result string is told entry by entry.
	 */
	private void campResult(String key, String result) {
		// Used both for refusals and for finished camp casts; either way the next key goes to
		// keyPress, which with LocationView 0 leads back to the list.
		MainPanel mp = Gm.FRAME.MP;
		int party = Gm.getActiveParty();
		StringBuffer sb = new StringBuffer();
		// A refusal shows only its message key, with no entries.
		if (key != null) {
			sb.append(Gm.DEFAULT_MESAGE.get(key));
		} else {
			// Parts whose first field is not a number, such as "none", are skipped, as are monster
			// placements below 40; only party members are told.
			for (String part : result.split("<->")) {
				String[] e = part.split("<>");
				if (e.length < 2 || !e[0].matches("\\d+") || Integer.parseInt(e[0]) < 40) {
					continue;
				}
				// The party slot is 40 below the number at the front of the part, turned into the
				// character's name.
				String target = Gm.PC[Gm.PARTY[party].getMember(Integer.parseInt(e[0]) - 40)].getName();
				for (int i = 1; i < e.length; i++) {
					String str = entryMessage(e[i]);
					if (str.equals("")) {
						continue;
					}
					// [name] is always the caster's name; [target] is the member the entry is
					// about.
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[CastChar].getName());
					str = Gm.replaceStr(str, "\\[target\\]", target);
					if (sb.length() > 0) {
						sb.append("<br>");
					}
					sb.append(str);
				}
			}
			// Nothing told means either nothing happened ("none" gives CAST_NO_HAPPEN) or every
			// entry was silent, which gives CAST_DONE for spells and ITEM_USE_DONE otherwise.
			if (sb.length() == 0) {
				if (result.equals("none")) {
					sb.append(Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN"));
				} else {
					sb.append(Gm.DEFAULT_MESAGE.get(CastKind == 0 ? "CAST_DONE" : "ITEM_USE_DONE"));
				}
			}
		}
		// The old top text is cleared before the message goes up, so results never pile up.
		mp.clear("textTopAll");
		mp.set("textTop", sb.toString() + "<>center<>9<>-1");
		if (party > -1) {
			// The party status line is redrawn because HP and states may have changed.
			mp.set("partyStatusStr", Gm.PARTY[party].statusGet());
		}
		// SpellMode true sends the next key to keyPress, and the keyNot flag stops this key from
		// doing more.
		SpellMode = true;
		mp.paintRepaint();
		Gm.EH.setFlag("keyNot", true);
	}

	/** The message of one result entry, as the battle tells it. */
	private String entryMessage(String entry) {
		// An entry is "name" or "name,number"; the number fills both [value] and [damage] in the
		// message.
		String[] e = entry.split(",");
		// "heal,1" uses CAST_HEALED_1 and any other amount CAST_HEALED; an entry missing from this
		// table gives "" and is not shown.
		String[][] keys = {{"fullHeal", "CAST_HEALED_COMPLETE"}, {"cure", "CAST_CURED"}, {"revive", "CAST_REVIVED"},
				{"cancel", "CAST_CANCEL"}, {"asleep", "BE_ASLEEP"}, {"sleep", "BE_SLEPT"}, {"notSleep", "BE_SLEPT_NOT"},
				{"paralyze", "BE_PARALYZED"}, {"stone", "BE_STONED"}, {"faint", "CAST_FAINTED"},
				{"silence", "CAST_SILENCE"}, {"notSilence", "CAST_SILENCE_NOT"}, {"poison", "BE_POISONED"},
				{"resist", "CAST_RESIST"}, {"none", "CAST_NO_WORK"}, {"dead", "KILLED"}, {"mpDamage", "MP_DAMAGE"},
				{"damage", "TAKE_DAMAGE"}, {"heal", e.length > 1 && e[1].equals("1") ? "CAST_HEALED_1" : "CAST_HEALED"}};
		for (String[] k : keys) {
			if (k[0].equals(e[0])) {
				String str = Gm.DEFAULT_MESAGE.get(k[1]);
				// Entries with no number keep the message as written.
				if (e.length > 1) {
					str = Gm.replaceStr(str, "\\[value\\]", e[1]);
					str = Gm.replaceStr(str, "\\[damage\\]", e[1]);
				}
				return str;
			}
		}
		return "";
	}

	/** The party's floor, place and direction, as SelAry keeps them. */
	private int[] partyPlace() {
		PartyModel pt = Gm.PARTY[Gm.getActiveParty()];
		// The order floor, x, y, direction is what SelAry keeps, and spellMapView takes SelAry[3]
		// as its view value.
		return new int[] {pt.getValue("floor"), pt.getValue("x"), pt.getValue("y"), pt.getValue("direction")};
	}

	/** Code 400 in camp: the player picks the square (keyPress with LocationView 2). */
	private void teleportSet(int floorMode, int free, int allSpace) {
		MainPanel mp = Gm.FRAME.MP;
		// LocationView 2 sends later keys to the teleport branch of keyPress.
		LocationView = 2;
		// SpellData keeps the three fields for keyPress: [0] floor mode (1 this floor), [1] free
		// of warp rules (1), [2] any square allowed (1).
		SpellData = new int[] {floorMode, free, allSpace};
		SelAry = partyPlace();
		// In map view LocationNow holds floor, x and y of the cursor; in text view it holds
		// offsets from the party's place, with [3] the row chosen and [4] the column width.
		LocationNow = new int[5];
		mp.clear("textTopAll");
		// With a map shown the player moves a cursor over the map; otherwise three rows of offsets
		// are typed in text.
		if (Gm.getValueBoolean("mapView")) {
			mp.clear("textAll");
			mp.clear("status");
			mp.setValueStr("mode", "");
			// On a one-floor teleport the cursor starts on the party's floor, at the party's
			// square unless TELEPORT_START_ZERO, which keeps 0,0.
			if (floorMode == 1) {
				LocationNow[0] = SelAry[0];
				if (!Gm.TELEPORT_START_ZERO) {
					LocationNow[1] = SelAry[1];
					LocationNow[2] = SelAry[2];
				}
				Gm.DUNGEON.mpMapSet(LocationNow[0]);
				mp.bgSet("map", "");
				spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], -1);
				// The "mapLocation" loop on the event handler keeps the map drawn while keys move
				// the cursor.
				Gm.EH.setValue("loopCount", 0);
				Gm.EH.setString("loop", "mapLocation");
				Gm.EH.setFlag("loop", true);
				SpellMode = true;
			} else {
				// For any floor the list of floors comes first; selectAction then opens the map of
				// the one chosen.
				floorSelectStackSet();
				floorSelect(SelAry[0]);
			}
		} else {
			// offsets from the party's place, rows 2 east, 3 north, 4 up
			LocationNow[3] = 2;
			for (String word : new String[] {"EAST", "WEST", "NORTH", "SOUTH", "UP", "DOWN"}) {
				LocationNow[4] = Math.max(LocationNow[4], mp.strCount(Gm.DEFAULT_MESAGE.get(word)));
			}
			// All offsets start at 0, so entering at once would target the party's own square.
			spellMapView(0, 0, 0, 2);
			SpellMode = true;
		}
	}

	/** Code 401 in camp: the party goes back to town, as from a battle. */
	private void returnSet() {
		MainPanel mp = Gm.FRAME.MP;
		// SpellMode off means no further keys come here; the event handler's returnDungeon and
		// warp flags do the move.
		SpellMode = false;
		mp.clear("textAll");
		mp.clear("textTopAll");
		mp.clear("status");
		mp.setValueStr("mode", "");
		Gm.DUNGEON.setValueStr("mode", "");
		Gm.EH.setFlag("returnDungeon", true);
		Gm.EH.setFlag("warp", true);
		Gm.EH.setFlag("keyNot", true);
	}

	/** Code 402 in camp: the map of the floors walked (keyPress with LocationView 1). */
	private void mapViewSet() {
		MainPanel mp = Gm.FRAME.MP;
		LocationView = 1;
		SelAry = partyPlace();
		// floorMinMax index 2 is read as the number of floors, which sizes MapFloor.
		int floors = Gm.DUNGEON.getValue("floorMinMax", 2);
		MapFloor = new boolean[floors];
		int dungeon = Gm.DUNGEON.getValue("dungeonNumber");
		// A floor counts as walked once any of its squares is checked; the inner loops stop at the
		// first one found.
		for (int i = 0; i < floors; i++) {
			for (int x = 0; x < Gm.DUNGEON.getValue("width") && !MapFloor[i]; x++) {
				for (int y = 0; y < Gm.DUNGEON.getValue("height") && !MapFloor[i]; y++) {
					MapFloor[i] = Gm.DUNGEON.getCheckedSpace(dungeon, i, x, y);
				}
			}
		}
		// The party's own floor is always browsable, even if no square on it is marked.
		MapFloor[SelAry[0]] = true;
		mp.clear("textTopAll");
		// With the map the party's floor is drawn with its place and facing; without it only the
		// east and north numbers are shown.
		if (Gm.getValueBoolean("mapView")) {
			mp.clear("textAll");
			mp.clear("status");
			mp.setValueStr("mode", "");
			Gm.DUNGEON.mpMapSet(SelAry[0]);
			mp.bgSet("map", "");
			if (!Gm.DUNGEON.getValueStr("name").equals("")) {
				mp.set("location", Gm.DUNGEON.getValueStr("name"));
			}
			// SelAry[3], the facing, goes in as the view value.
			spellMapView(SelAry[0], SelAry[1], SelAry[2], SelAry[3]);
			Gm.EH.setValue("loopCount", 0);
			Gm.EH.setString("loop", "mapLocation");
			Gm.EH.setFlag("loop", true);
		} else {
			// Text mode tells only x and y; the floor is not part of TO_EAST_NORTH.
			String str = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("TO_EAST_NORTH"), "\\[eastPoint\\]", String.valueOf(SelAry[1]));
			str = Gm.replaceStr(str, "\\[northPoint\\]", String.valueOf(SelAry[2]));
			mp.set("textTop", str + "<>center<>9<>-1");
		}
		SpellMode = true;
		mp.paintRepaint();
		Gm.EH.setFlag("keyNot", true);
	}

	/** Code 403 in camp: the list of characters; selectAction "findWhom" tells where one is. */
	private void findWhomSet() {
		MainPanel mp = Gm.FRAME.MP;
		// LocationView 1 here makes keyPress close the screen after the location is shown.
		LocationView = 1;
		SelAry = partyPlace();
		// MapFloor is left all false, so in this case the floor keys in keyPress find no floor and
		// change nothing.
		MapFloor = new boolean[Gm.DUNGEON.getValue("floorMinMax", 2)];
		// The list covers every character, not just the party, in the order getPcNum gives.
		int max = Gm.getPcMax();
		String[] names = new String[max];
		for (int i = 0; i < max; i++) {
			names[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(false);
		}
		mp.clear("textAll");
		mp.clear("textTopAll");
		mp.selectSet("spell", names, 0, 0, 4, 16, "center");
		// The select tag "findWhom" makes the list send its choice to selectAction.
		mp.set("select", "findWhom");
		// SpellMode off lets the select list take keys until a character is chosen.
		SpellMode = false;
		mp.paintRepaint();
		Gm.EH.setFlag("keyNot", true);
	}

    /**
     * Set by spellEffect and read only by keyPress when it puts the spell list back into the right
     * mode.
     */
    private boolean PcSel, PcSel2;
    /**
     * Set when a level or square check stops the cast; keyPress then shows FIZZLE instead of
     * CAST_DONE.
     */
    private boolean Fizzle;
    /**
     * One flag per floor index for the map screen: true when the floor may be browsed.
     */
    private boolean[] MapFloor;
    /**
     * 1 outside battle and 2 in battle, as spellEffect sets it; keyPress only acts on 1.
     */
    private int UseSituation;

	/** テレポート可否チェック（"b"を含む場合true）<br>
	 * [floor=x=y=int]*/
	private boolean spaceTeleportCheck(int floor,int x,int y) {
		boolean Return = false;
		// Only the first "<>" part of the square is read, as its comma list of kinds.
		String check = Gm.DUNGEON.getValueStr("space", floor, x, y);
		String objectAry[] = check.split("<>");
		String type[] = objectAry[0].split(",");

		// Any "b" among those kinds makes the square a place the party cannot teleport to.
		for (int i = 0; i < type.length; i++) {
			if (type[i].equals("b")) {
				Return = true;
				break;
			}
		}
		return Return;
	}

	/**対象PCの取得
	 * @param conditions 対象条件
	 * @param target 選択位置
	 * @param partyNum パーティー番号
	 * @return targetAry 0=対象スタートPC/1=対象エンドPC*/
	private int[] getPcTarget(int conditions,int target,int partyNum) {
		// The result is a half-open range of party slots, a[0] to a[1].
		int targetAry[] = new int[2];
		int partyMax = Gm.PARTY[partyNum].getMemberNum();
		// Conditions are read from the caster's side: for a character the party is the own side,
		// for a monster the other side.
		if (CastKind != 1) {
			// Condition 9 is the caster's own slot, found from its character number.
			if (conditions == 9) {
				//発動者
				targetAry[0] = Gm.PARTY[partyNum].getMemberForPc(CastChar);
				targetAry[1] = targetAry[0] + 1;
			}else if (conditions == 3) {
				targetAry[0] = 0;
				targetAry[1] = partyMax;
			}else if (conditions == 1 && target > -1 && target < partyMax) {
				targetAry[0] = target;
				targetAry[1] = targetAry[0] + 1;
			}else {
				// Any other condition, 2 included, picks one member at random; dice(1, n) - 1
				// gives 0 to n-1.
				targetAry[0] = Gm.dice(1, partyMax) - 1;
				targetAry[1] = targetAry[0] + 1;
			}
		}else {
			//全体はランダムなし
			if (conditions == 6 || conditions == 8) {
				targetAry[0] = 0;
				targetAry[1] = partyMax;
			}else if (conditions == 4 && target > -1 && target < partyMax) {
				// A monster's single-target spell (4) takes the named slot when it is in range,
				// else a random one below.
				targetAry[0] = target;
				targetAry[1] = targetAry[0] + 1;
			}else {
				targetAry[0] = Gm.dice(1, partyMax) - 1;
				targetAry[1] = targetAry[0] + 1;
			}
		}
		return targetAry;
	}

	/**対象MONSTERの取得
	 * @param conditions 対象条件
	 * @param target 選択位置
	 * @return targetAry 0=対象スタート配置位置/1=対象エンド配置位置*/
	private int[] getMonsterTarget(int conditions,int target) {
		//MONSTERグループ数（0開始）を取得
		int gMax1 = 0;
		// gMax1 is the highest group index in use, found from the top down; with groups 0 and 1 in
		// use it is 1, and with none it stays 0.
		for (int i=3; i>=0; i--) {
			if (Gm.BATTLE.getValue("setMonster", i) > -1) {
				gMax1 = i;
				break;
			}
		}

		// The result is a half-open range of placements, a[0] to a[1].
		int targetAry[] = new int[2];

		// Character, trap and event casters read conditions 4 to 8 as the monster side.
		if (CastKind != 1) {
			//PC＋トラップ
			if( conditions == 8 ) {
				//全体
				targetAry[0] = 0;
				// All monsters: 0 up to gMax1*10+9, so with two groups placements 0 to 18;
				// targetList skips slot 9.
				targetAry[1] = gMax1 * 10 + 9;
			}else if( conditions == 6 && target > -1 && target <= gMax1 ) {
				//グループ指定
				targetAry[0] = target * 10;
				// A named group covers its slots 0 to 8.
				targetAry[1] = target * 10 + 9;
			}else if( conditions == 6 || conditions == 7) {
				//グループランダム
				int dice = Gm.dice(1,gMax1 + 1) - 1;
				// A group spell with no valid group, and condition 7, takes a random group in use.
				targetAry[0] = dice * 10;
				targetAry[1] = dice * 10 + 9;
			}else if(conditions == 4 && target > -1 && target <= gMax1) {
				//指定グループの先頭の生存個体
				targetAry[0] = target * 10;
				// x1 stays 0 when no member of the group is alive, so the first slot is named and
				// targetList then finds no one standing.
				int x1 = 0;
				for (int i=0; i<9; i++) {
					int num = Gm.BATTLE.getValue("monster", target, i);
					if (num == -1) {
						break;
					}
					if (Gm.MONSTER[num].getValue("hp") > 0) {
						x1 = i;
						break;
					}
				}
				// For example group 1 with slot 0 dead and slot 1 alive gives placement 11.
				targetAry[0] += x1;
				targetAry[1] = targetAry[0] + 1;
			}else {
				//ランダムグループの先頭の生存個体
				int dice = Gm.dice(1,gMax1 + 1) - 1;
				targetAry[0] = dice * 10;
				int x1 = 0;
				for (int i=0; i<9; i++) {
					int num =  Gm.BATTLE.getValue("monster", dice, i);
					if (num == -1) {
						break;
					}
					if (Gm.MONSTER[num].getValue("hp") > 0) {
						x1 = i;
						break;
					}
				}
				targetAry[0] += x1;
				targetAry[1] = targetAry[0] + 1;
			}
		}else {
			// A monster caster reads conditions 1 to 3 and 9 as its own side; CastChar is its
			// placement.
			if( conditions == 9 ) {
				//発動者
				targetAry[0] = CastChar;
				targetAry[1] = targetAry[0] + 1;
			}else if( conditions == 3 ) {
				//グループ（10以上は配置位置+10で指定）
				int group = -1;
				// A target of 10 or more is a placement+10, so 23 names placement 13 and so group
				// 1; below 10 it is a group.
				if (target >= 10) {
					group = (target - 10) / 10;
				}else if (target > -1) {
					group = target;
				}
				// A missing group or one past the last in use becomes a random group.
				if (group == -1 || group > gMax1) {
					group = Gm.dice(1,gMax1 + 1) - 1;
				}
				targetAry[0] = group * 10;
				targetAry[1] = targetAry[0] + 9;
			}else {
				// Condition 1 with a value below 10, and every other condition, goes to the first
				// living member of a group; condition 1 with 10 or more names one monster.
				if (conditions != 1 || target < 10) {
					//グループの先頭の生存個体
					int group;
					// Only condition 1 with a group uses it; condition 2 and the rest roll a
					// random group.
					if (conditions == 1 && target > -1) {
						group = target;
					}else {
						group = Gm.dice(1,gMax1 + 1) - 1;
					}
					targetAry[0] = group * 10;
					int x1 = 0;
					for (int i=0; i<9; i++) {
						int num =  Gm.BATTLE.getValue("monster", group, i);
						if (num == -1) {
							break;
						}
						if (Gm.MONSTER[num].getValue("hp") > 0) {
							x1 = i;
							break;
						}
					}
					targetAry[0] += x1;
				}else {
					//個体指定（配置位置+10）
					targetAry[0] = target - 10;
				}
				// An individual past the last group is replaced by the first slot of a random
				// group, e.g. gMax1 = 1 and position 25 becomes 0 or 10.
				if (targetAry[0] / 10 > gMax1) {
					// For example gMax1 1 and placement 25 gives placement 0 or 10.
					targetAry[0] = (Gm.dice(1,gMax1 + 1) - 1) * 10;
				}
				targetAry[1] = targetAry[0] + 1;
			}
		}
		return targetAry;
	}

	/** 配置から指定MONSTER番号を取得
	 * @return monster 配置グループ位置[monster]*/
	private int getMonsterNum(int monster) {
		// A placement splits into group and slot; for example 23 is group 2, slot 3.
		int slot = monster % 10;
		int group = (monster - slot) / 10;
		// The battle table gives the monster's number; -1 marks an empty slot, as the loops in
		// this class read it.
		monster = Gm.BATTLE.getValue("monster", group, slot);
		return monster;
	}

	/** スペルキャンセルチェックPC<br>
	 * [monster target=int]*/
	private boolean spellCancelCheckPc(int monster,int target) {
		// monster is the casting monster's placement and target a character number, which
		// pcCalculation takes first.
		int slot = monster % 10;
		int group = (monster - slot) / 10;
		int monsterNum = Gm.BATTLE.getValue("monster", group, slot);
		// The character's party slot indexes the cache, so each member rolls once per cast.
		int member = Gm.PARTY[Gm.getActiveParty()].getMemberForPc(target);
		boolean Return = false;

		//★スペルキャンセル防止処理
		if (NotSpellCancel) {
			// notCancel effects are never cancelled.
			return Return;
		}
		//判定済みならその結果を使う
		if (SpellCancelPc[member] == 1) {
			// A stored 1 means this member already failed to cancel in this cast, 2 that it
			// cancelled.
			return Return;
		} else if (SpellCancelPc[member] == 2) {
			Return = true;
			return Return;
		}

		//判定
		String prob = Gm.replaceStr(Gm.SPELL_CANCEL_PROB,"my\\.","monster.");
		// my. becomes the monster and target. the character, so the formula reads each side's
		// values.
		prob = Gm.replaceStr(prob,"target\\.","pc.");
		// The result is a percent; 0 or less never cancels.
		int result = Gm.pcCalculation(prob, target, monsterNum);

		if (Gm.DEBUG && Gm.FRAME.DebugView) {
			System.out.println("[" + Gm.PC[target].getName() + "] spell cancel rate: " + result + "%");
		}
		// For example 25 cancels on rolls 1 to 25; the outcome is stored so later elements of the
		// cast agree.
		if (result >= Gm.dice(1, 100)) {
			SpellCancelPc[member] = 2;
			Return = true;
		} else {
			SpellCancelPc[member] = 1;
		}

		return Return;
	}

	/** スペルキャンセルチェックMONSTER<br>
	 * [target monster=int]*/
	private boolean spellCancelCheckMonster(int target,int monster) {
		//[monster]は実際のMONSTER番号にして使う（スペルキャンセルチェックには配置番号で）
		int slot = monster % 10;
		int group = (monster - slot) / 10;
		// target here is the casting character's number and monster the placement of the monster
		// being cast at.
		int monsterNum = Gm.BATTLE.getValue("monster", group, slot);

		boolean Return = false;
		if (NotSpellCancel) {
			//キャンセル無効
			return Return;
		}
		//判定済みならその結果を使う
		if (SpellCancelMonster[group][slot] == 1) {
			// A stored 1 means this monster already failed to cancel in this cast, 2 that it
			// cancelled.
			return Return;
		}else if (SpellCancelMonster[group][slot] == 2) {
			Return = true;
			return Return;
		}

		//check
		String prob = Gm.replaceStr(Gm.SPELL_CANCEL_PROB,"my\\.","pc.");
		// This time my. is the casting character and target. the monster, the reverse of the check
		// above.
		prob = Gm.replaceStr(prob,"target\\.","monster.");
		// The character number goes first and the monster number second, as in spellCancelCheckPc.
		int result = Gm.pcCalculation(prob, target, monsterNum);

		if (Gm.DEBUG && Gm.FRAME.DebugView) {
			System.out.println("[" + Gm.MONSTER[monsterNum].getValueStr("name",1) + " (" + slot + ")] spell cancel rate: " + result + "%");
		}
		// As above, the percent result is compared with a roll of 1 to 100 and the outcome kept
		// per group and slot.
		if (result >= Gm.dice(1, 100)) {
			SpellCancelMonster[group][slot] = 2;
			Return = true;
		} else {
			SpellCancelMonster[group][slot] = 1;
		}

		return Return;
	}

	/** スペル用フロア選択セット<br>
	 * スペル使用可能フロアを取得*/
	private void floorSelectStackSet() {
		// A new list each time, so floors from an earlier teleport never remain.
		Stack = new ArrayList<Integer>();
		//最上位のフロア番号から順にスタックを作る
		int max1 = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
		// Floors are listed from the highest index down, the order the select list shows them.
		for (int i = max1; i >= 0; i--) {
			// With any square allowed (SpellData[2] 1) every floor is listed; otherwise the
			// party's floor always is and other floors only when they have a checked square.
			if (SpellData[2] == 1 || i == Gm.DUNGEON.getValue("dFloor") ) {
				Stack.add(i);
			} else {
				//そのフロアに踏破済みの場所があるかチェック
				boolean put = false;
				// put ends the outer loop once the inner one found a square, so each floor is
				// added at most once.
				for (int x=0; x < Gm.DUNGEON.getValue("width") && put == false; x++) {
					for (int y=0; y < Gm.DUNGEON.getValue("height"); y++) {
						if (Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), i, x, y)) {
							Stack.add(i);
							put = true;
							break;
						}
					}
				}
			}
		}
	}

	/** フロア選択用メッセージ＆選択肢 フロア選択セット
	 * @param num 数値(0以上)*/
	private void floorSelect(int num) {
		// num is the floor index to put the cursor on; topNum becomes its position in Stack, and
		// stays num if that floor is not listed.
		int topNum = num;
		String sAry[];
		MainPanel mp = Gm.FRAME.MP;
		mp.clear("textAll");

		//TALK_TEMP
		String msg = Gm.DEFAULT_MESAGE.get("HOW_MANY_FLOORS");
		mp.set("text", msg + "<>center<>5<>-1");

		//選択肢を作る
		int floorMin = 0;
		floorMin = Gm.DUNGEON.getValue("floorMinMax",0);
		//選択可能フロア数
		int count = Stack.size();
		// One label per floor in Stack, so the list position equals the Stack index selectAction
		// reads.
		sAry = new String[count];

		for (int i = 0; i < count; i++) {
			//直接Stack参照と選択フロア数値合わせ
			int select = Stack.get(i);
			// num is set to -1 after the match so no later entry can move the cursor again.
			if (num == select) {
				topNum = i;
				num = -1;
			}

			// Converts an index to a shown floor; when the range starts below zero there is no
			// floor 0, so non-negative results are shifted up by one, e.g. floorMin = -3 gives -3, -2,
			// -1, 1, 2.
			int show = select + floorMin;
			if (show >= 0 && floorMin < 0) {
				show++;
			}
			StringBuffer sb = new StringBuffer();
			//数値を3桁表記にする
			if (show > 9) {
				sb.append(" ");
				sb.append(String.valueOf(show));
				sb.append("F");
				sAry[i] = sb.toString();
			} else if (show > 0) {
				sb.append("  ");
				sb.append(String.valueOf(show));
				sb.append("F");
				sAry[i] = sb.toString();
			} else if (show > -10) {
				sb.append(" B");
				sb.append(String.valueOf(show * -1));
				sb.append("F");
				sAry[i] = sb.toString();
			} else {
				sb.append("B");
				sb.append(String.valueOf(show * -1));
				sb.append("F");
				sAry[i] = sb.toString();
			}
		}
		// The select tag "floorSelect" makes the list call selectAction with the index chosen, or
		// -1 on cancel.
		mp.selectSet("spell", sAry, topNum, 0, 1, 0, "260");
		mp.set("select", "floorSelect");
		// SpellMode off lets the select list take keys; selectAction sets it again once a floor is
		// chosen.
		SpellMode = false;
		mp.paintRepaint();
	}

	/** スペルMAP＆現在位置表示<br>
	 * マップ表示している時のMAP表示と現在位置表示処理<br>
	 * @param floor フロア<br>
	 * @param x 現在位置データ（負数でも可）<br>
	 * @param y 現在位置データ（負数でも可）<br>
	 * @param view 表示指定*/
	public void spellMapView(int floor, int x, int y,int view) {

		MainPanel mp = Gm.FRAME.MP;
		//floorMinMax
		int fAry[] = new int[2];
		// Index 0 of floorMinMax is the lowest shown floor and index 1 the highest, passed on to
		// the map.
		fAry[0] = Gm.DUNGEON.getValue("floorMinMax", 0);
		fAry[1] = Gm.DUNGEON.getValue("floorMinMax", 1);

		//マップ表示用
		if (Gm.getValueBoolean("mapView")) {
			// The map reads "x,y,view,min,max,floor"; -1 for x, y and view draws no cursor, as
			// keyPress does on other floors.
			StringBuffer sb = new StringBuffer();
			sb.append(String.valueOf(x));
			sb.append(",");
			sb.append(String.valueOf(y));
			sb.append(",");
			sb.append(String.valueOf(view));
			sb.append(",");
			sb.append(String.valueOf(fAry[0]));
			sb.append(",");
			sb.append(String.valueOf(fAry[1]));
			sb.append(",");
			sb.append(String.valueOf(floor));
			// The map itself draws the cursor, so nothing else is set here.
			mp.set("mapLocation", sb.toString());
		}else {
			mp.clear("textTop");
			//TALK_TEMP
			String msg = Gm.DEFAULT_MESAGE.get("PARTY_TELEPORT");
			// Text mode shows the prompt, then three rows: east/west, north/south and up/down
			// offsets.
			StringBuffer tmp1 = new StringBuffer(mp.strLengthFitBack(msg,38));
			tmp1.append("<br>");

			/*visual
			 * 0=east/1=north/2=up*/
			String visual[] = new String[3];
			//TALK_TEMP
			if (x > -1) {
				// The word follows the sign and the number shows the size; x -3 gives WEST [ 3],
				// and 0 counts as east, north or up.
				visual[0] = Gm.DEFAULT_MESAGE.get("EAST");
			}else {
				visual[0] = Gm.DEFAULT_MESAGE.get("WEST");
			}
			if (y > -1) {
				visual[1] = Gm.DEFAULT_MESAGE.get("NORTH");
			}else {
				visual[1] = Gm.DEFAULT_MESAGE.get("SOUTH");
			}
			if (floor > -1) {
				visual[2] = Gm.DEFAULT_MESAGE.get("UP");
			}else {
				visual[2] = Gm.DEFAULT_MESAGE.get("DOWN");
			}

			// Rows are in the order of LocationNow[3] - 2, which is what the view value at the end
			// marks as chosen.
			for (int i = 0; i < 3; i++) {
				tmp1.append("<br>");
				// Words are padded to the longest direction word plus two, from LocationNow[4].
				tmp1.append(mp.strLengthFitBack(visual[i], LocationNow[4] + 2));
				tmp1.append("[");
				int value = 0;
				if (i == 0) {
					value = x;
				} else if (i == 1) {
					value = y;
				} else {
					value = floor;
				}
				if (value < 0) {
					value = value * -1;
				}
				// Numbers below 10 get a space so one and two digits line up.
				if (value < 10) {
					tmp1.append(" ");
				}
				tmp1.append(String.valueOf(value));
				tmp1.append("]");
			}
			// The chosen row goes in as the last field, which marks it on screen.
			tmp1.append("<>center<>5<>");
			tmp1.append(String.valueOf(view));
			mp.set("textTop", tmp1.toString());
		}
		mp.paintRepaint();

		// keyNot keeps the key that led here from being handled again.
		Gm.EH.setFlag("keyNot",true);
	}

	/** スペル選択肢シーケンス<br>
	 *  0=floor/1=findWhom
	 * @param event 選択肢オブジェクトTAG*/
	public void selectAction(String event) {
		int topNum = 0;
		MainPanel mp = Gm.FRAME.MP;
		String nowAction = null;
		int num = 0;
		int totalMax = 0;
		int selPc = 0;
		boolean end = false;
		String returnList = null;
		// event comes as "action,index,total,top": the choice (-1 on cancel), the list length and
		// the first line shown.
		String eventAry[] = event.split(",");
		nowAction = eventAry[0];
		num = Integer.parseInt(eventAry[1]);
		totalMax = Integer.parseInt(eventAry[2]);
		topNum = Integer.parseInt(eventAry[3]);

		// Only "floorSelect" and "findWhom" are handled; any other action leaves everything as it
		// is.
		if (nowAction.equals("floorSelect")) {
			// Cancel on the floor list ends the teleport and goes back to the spell or item list
			// below.
			if (num == -1) {
				end = true;
			} else {
				mp.clear("textAll");
				mp.bgSet("map", "");
				//選択して決まり！
				LocationNow[0] = Stack.get(num);
				Gm.DUNGEON.mpMapSet(LocationNow[0]);
				//位置をセットする
				if (Gm.TELEPORT_START_ZERO) {
					//ゼロスタートモード
					LocationNow[1] = 0;
					// TELEPORT_START_ZERO puts the cursor at 0,0; otherwise it starts where the
					// party stands, which may be off the chosen floor's walls.
					LocationNow[2] = 0;

				} else {
					//SelAryの位置をセット
					LocationNow[1] = SelAry[1];
					LocationNow[2] = SelAry[2];
				}

				//選択フロアの位置を表示する
				spellMapView(LocationNow[0],LocationNow[1], LocationNow[2],-1);

				// The loop keeps the map redrawn while keyPress moves the cursor.
				Gm.EH.setValue("loopCount", 0);
				Gm.EH.setString("loop", "mapLocation");
				Gm.EH.setFlag("loop",true);
				// SpellMode on sends the next keys to keyPress, where LocationView 2 takes them.
				SpellMode = true;
				mp.paintRepaint();
				return;
			}
		} else if (nowAction.equals("findWhom")) {
			// Cancel on the character list ends the screen and goes back to the spell or item
			// list.
			if (num == -1) {
				end = true;
			} else {
				// SpellMode on means the next key goes to keyPress, where LocationView 1 closes
				// the screen.
				SpellMode = true;
				// num is the list position; getPcNum turns it into the character number, as in
				// findWhomSet.
				int pc = Gm.getPcNum(num);
				//同じダンジョンの別パーティーにいる場合、その位置をマップ上に表示する
				int member = Gm.PC[pc].getValue("party");
				// targetD stays -10 when the character is in no party, so the dungeon comparisons
				// below treat it as elsewhere.
				int targetD = -10;
				//パーティー所属時のみ
				if (member > -1) {
					targetD = Gm.PARTY[member].getValue("dungeonNumber");
				}
				int nowActive = Gm.getActiveParty();
				int nowDungeon = Gm.DUNGEON.getValue("dungeonNumber");
				// With a map and the character in another party in this dungeon, that party's
				// floor and place are drawn on the map.
				if (member > -1 && member != nowActive && targetD == nowDungeon && Gm.getValueBoolean("mapView")) {
					//現在パーティーとは異なるパーティー
					mp.clear("textAll");
					mp.setValueStr("mode","");
					// The map of the other party's floor is loaded even if it is not the floor of
					// the active party.
					int targetF = Gm.PARTY[member].getValue("floor");
					Gm.DUNGEON.mpMapSet(targetF);
					mp.bgSet("map", "");
					//LOCATION表示
					String name = Gm.DUNGEON.getValueStr("name");
					if (!name.equals("")) {
						mp.set("location", name);
					}

					//現在位置を表示
					int x = Gm.PARTY[member].getValue("x");
					int y = Gm.PARTY[member].getValue("y");
					// view -1 draws the place without a facing.
					spellMapView(targetF, x, y,-1);

					Gm.EH.setValue("loopCount", 0);
					Gm.EH.setString("loop", "mapLocation");
					Gm.EH.setFlag("loop",true);

				} else {
					// Otherwise the list is redrawn and a message says where the character is.
					StringBuffer sb = new StringBuffer();

					//PC一覧をセット
					int pcMax = Gm.getPcMax();
					String tmp2 = "";
					// Sixteen lines are always written; lines past the last character are blank so
					// the panel keeps its height.
					for (int line = 0; line < 16; line++) {
						//次に進める状態かチェック
						if (topNum >= pcMax) {
							// topNum counts on from the first line given, so the list shows the
							// same page as before.
							sb.append("<br> ");
							continue;
						}

						if (line > 0) {
							sb.append("<br>");
						}
						sb.append(Gm.PC[Gm.getPcNum(topNum)].nameListStr(false));
						topNum++;
					}
					// The list text carries its width value and the total number of characters.
					sb.append("<>center<>4<>");
					sb.append(String.valueOf(totalMax));
					mp.set("text", sb.toString());

					// The checks go in order: in this party, in no party (out of the dungeon), in
					// another dungeon, else the floor and place.
					if (member == nowActive) {
						//パーティー内です
						String tmp = Gm.DEFAULT_MESAGE.get("IN_THIS_PARTY");
						sb = new StringBuffer(Gm.replaceStr(tmp, "\\[name\\]", Gm.PC[pc].getName()));
					} else if (member < 0) {
						//ダンジョン外
						String tmp = Gm.DEFAULT_MESAGE.get("OUT_OF_DUNGEON");
						sb = new StringBuffer(Gm.replaceStr(tmp, "\\[name\\]", Gm.PC[pc].getName()));
					} else if (member > -1 && targetD != nowDungeon) {
						//別のダンジョンにいます
						String tmp = Gm.DEFAULT_MESAGE.get("IN_OTHER_DUNGEON");
						sb = new StringBuffer(Gm.replaceStr(tmp, "\\[name\\]", Gm.PC[pc].getName()));
						// The dungeon's name is looked up by the other party's dungeon number.
						sb = new StringBuffer(Gm.replaceStr(sb.toString(), "\\[dungeon\\]", Gm.Dd.DungeonName[targetD]));
					} else {
						//位置表示
						String tmp = Gm.DEFAULT_MESAGE.get("IN_THE_POINT");
						sb = new StringBuffer(Gm.replaceStr(tmp, "\\[name\\]", Gm.PC[pc].getName()));
						// The floor index becomes a shown floor as in floorSelect: with floorMin
						// -3, index 3 gives 0, shifted to 1, shown "1F", and index 1 gives -2,
						// shown "B2F".
						int floor = Gm.PARTY[member].getValue("floor");
						int floorMin = Gm.DUNGEON.getValue("floorMinMax", 0);
						// The active dungeon's floorMinMax is used, which is also the other
						// party's dungeon in this branch.
						floor = floor + floorMin;
						if (floor > -1 && floorMin < 0) {
							floor++;
						}
						StringBuffer floorSb = new StringBuffer("");
						if (floor < 0) {
							floor = floor * -1;
							floorSb.append("B");
						}
						floorSb.append(String.valueOf(floor));
						floorSb.append("F");
						sb = new StringBuffer(Gm.replaceStr(sb.toString(), "\\[floor\\]", floorSb.toString()));
						sb = new StringBuffer(Gm.replaceStr(sb.toString(), "\\[eastPoint\\]", String.valueOf(Gm.PARTY[member].getValue("x"))));
						sb = new StringBuffer(Gm.replaceStr(sb.toString(), "\\[northPoint\\]", String.valueOf(Gm.PARTY[member].getValue("y"))));
					}

					// The message is fitted to 36 characters, left aligned, under the list.
					tmp2 = mp.strAlignFit(sb.toString(),"left",36);
					mp.set("text", tmp2 + "<>center<>6<>-1");
					mp.paintRepaint();
					Gm.EH.setFlag("keyNot",true);
				}
			}
		}

		//End
		if (end) {
			//MAPコメント reset
			LocationView = 0;
			// LocationView and SpellMode are cleared so keys no longer come here.
			SpellMode = false;
			//スペル選択に戻る
			returnList = Gm.DUNGEON.getValueStr("returnClass");
			// returnClass and selPc put back the status line of the character who cast.
			selPc = Gm.DUNGEON.getValue("selPc");

			mp.clear("location");
			mp.clear("mapLocation");
			mp.clear("textAll");
			mp.clear("textTopAll");
			mp.bgSet("frameFull", "");
			// The status line is rebuilt as "class,selPc", as the camp screens use it.
			mp.set("status", returnList + "," + String.valueOf(selPc));
			mp.setValueBoolean("trapView",false);

			// Spells go back to the spell list at the level last chosen; items go back to the item
			// list or the camp menu.
			if (CastKind == 0) {
				//スペル一覧を再表示
				int sub = Gm.DUNGEON.getValue("preSel", 0);
				// oldSel keeps the text of the spell list shown before the cast, redrawn with the
				// saved cursor preSel 0.
				String list = Gm.DUNGEON.getValueStr("oldSel", 0);
				StringBuffer sb = new StringBuffer(list);
				sb.append("<>180<>10<>");
				sb.append(String.valueOf(sub));

				mp.set("text", sb.toString());

				//MP checked
				if (Gm.PC[CastChar].getValue("mp",Kind,Lv) < 1) {
					// With no point left at this kind and level the level cursor is cleared and
					// the list goes to level choice.
					mp.setValue("spellSel",3,-1);
					//reverse
					mp.setValueStr("mode","selectSpellLv");
				}else {
					//normal
					mp.setValueStr("mode","selectSpell");
				}
				mp.paintRepaint();

			}else {
				//アイテムの場合
				mp.setValueStr("mode", "itemUse");
				mp.setValueStr("linkComment", "");

				// With items left the cursor goes back to the item used (preSel 3) and the item
				// inspection opens again.
				if (Gm.PC[CastChar].getItemNum() > 0) {
					// preSel 3 is set to Kind so the cursor stays on the slot just used.
					Gm.DUNGEON.setValue("preSel", 3, Kind);
					int number = Gm.DUNGEON.getValue("preSel", 1);
					StringBuffer sb = new StringBuffer("campInspectItem,");
					sb.append(String.valueOf(number));
					sb.append(",0,0");
					Gm.DUNGEON.selectAction(sb.toString());
				}else {
					//アイテムなし
					int number = Gm.DUNGEON.getValue("preSel", 0);
					// An empty pack goes back to the camp menu with its saved cursor.
					StringBuffer sb = new StringBuffer("campInspectMenu,");
					sb.append(String.valueOf(number));
					sb.append(",0,0");
					Gm.DUNGEON.selectAction(sb.toString());
				}
			}
			Gm.EH.setFlag("keyNot",true);
		}
	}

    /**
     * Takes the keys of the camp screens that spellEffect, selectAction and campResult open,
     * choosing by LocationView, then by CastKind.
     */
    public void keyPress(String key) {
        MainPanel MP = Gm.FRAME.MP;
        // Battle (UseSituation 2) never gets here; only the error at the end is printed.
        if (UseSituation == 1) {
            // On the floor map, arrow keys browse the walked floors in MapFloor and any other key
            // closes the screen.
            if (LocationView == 1 && Gm.getValueBoolean("mapView")
                    && (key.equals("Up") || key.equals("Down") || key.equals("Right") || key.equals("Left"))) {
                // i keeps the floor before the key, so the map is redrawn only when it changed.
                int i = SelAry[0];
                int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2);
                // Up goes to the next walked floor above, Down to the next below, Right to the
                // lowest and Left to the highest; with none found the floor stays.
                if (key.equals("Up")) {
                    for (int i1 = SelAry[0] + 1; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Down")) {
                    // Down searches from the floor below the current one toward index 0.
                    for (int i1 = SelAry[0] - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Right")) {
                    // Right starts at index 0, so it picks the lowest walked floor.
                    for (int i1 = 0; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Left")) {
                    // Left starts at the top index, so it picks the highest walked floor.
                    for (int i1 = floorMaxNum - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                }
                // A redraw happens only when a key actually changed the floor.
                if (i != SelAry[0]) {
                    Gm.DUNGEON.mpMapSet(SelAry[0]);
                    // The party's place and facing are drawn only on the party's own floor
                    // (dFloor); other floors show no cursor.
                    if (SelAry[0] == Gm.DUNGEON.getValue("dFloor")) {
                        spellMapView(SelAry[0], SelAry[1], SelAry[2], SelAry[3]);
                    } else {
                        spellMapView(SelAry[0], -1, -1, -1);
                    }
                    MP.paintRepaint();
                }
            } else if (LocationView == 1) {
                // With a map the loop is stopped and the list the cast came from is put back;
                // without one only the top text is cleared.
                if (Gm.getValueBoolean("mapView")) {
                    Gm.EH.setFlag("loop", false);
                    Gm.EH.setString("loop", "");
                    MP.clear("location");
                    MP.clear("mapLocation");
                    MP.clear("textAll");
                    MP.bgSet("frameFull", "");
                    // selPc and returnClass give back the caster's status line, as in
                    // selectAction.
                    int i = Gm.DUNGEON.getValue("selPc");
                    StringBuffer sb = new StringBuffer(Gm.DUNGEON.getValueStr("returnClass"));
                    sb.append(",");
                    sb.append(String.valueOf(i));
                    MP.set("status", sb.toString());
                    // A spell returns to the spell list in "selectSpell"; an item rebuilds the
                    // item list.
                    if (CastKind == 0) {
                        i = Gm.DUNGEON.getValue("preSel", 0);
                        sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                        sb.append("<>180<>10<>");
                        sb.append(String.valueOf(i));
                        MP.set("text", sb.toString());
                        MP.setValueStr("mode", "selectSpell");
                    } else {
                        // The item list has one line per item, padded with blank lines to the
                        // class's item count, cursor on Kind.
                        String str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                        int i1, classItemNum;
                        String tmpStr;
                        sb = new StringBuffer("");
                        int num1 = Gm.PC[CastChar].getItemNum();
                        for (i = 0; i < num1; i++) {
                            if (i > 0) {
                                sb.append("<br>");
                            }
                            sb.append(Gm.PC[CastChar].getItemStr(i));
                        }
                        // CLASS_ITEM gives the number of item lines for the caster's class, so the
                        // padding fills the list to that size.
                        classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                        for (i = num1; i < classItemNum; i++) {
                            sb.append("<br> ");
                        }
                        tmpStr = sb.toString();
                        MP.clear("text");
                        // With help comments the list goes at column 130 and linkComment names the
                        // item under the cursor.
                        if (Gm.HELP_COMMENT) {
                            MP.set("text", str + "<>147<>-1<>-1");
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>130<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                            i1 = Gm.PC[CastChar].getValue("item", Kind);
                            int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                            sb = new StringBuffer("item,");
                            sb.append(String.valueOf(i1));
                            sb.append(",");
                            sb.append(String.valueOf(i2));
                            MP.setValueStr("linkComment", sb.toString());
                        } else {
                            MP.set("text", str + "<>center<>-1<>-1");
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>center<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                    }
                } else {
                    // Without a map there is only the top text to clear.
                    MP.clear("textTop");
                }
                // The party status is refreshed, and the top line says whether the cast fizzled or
                // worked.
                MP.set("partyStatusStr", Gm.PARTY[Gm.getActiveParty()].statusGet());
                String str = "";
                // Fizzle comes from spellEffect's level or square check, so this shows FIZZLE even
                // after the map was shown.
                if (Fizzle) {
                    str = "FIZZLE";
                } else {
                    if (CastKind == 0) {
                        str = "CAST_DONE";
                    } else {
                        str = "ITEM_USE_DONE";
                    }
                }
                str = Gm.DEFAULT_MESAGE.get(str);
                MP.set("textTop", str + "<>center<>9<>-1");
                // LocationView 0 means the next key reaches the return-to-list branches at the
                // end.
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (LocationView == 2) {
                // Teleport with a map: Enter tries the cursor square, Escape goes back, and any
                // other key moves the cursor.
                if (Gm.getValueBoolean("mapView")) {
                    // RealEnter and Enter both confirm the square.
                    if (key.equals("RealEnter") || key.equals("Enter")) {
                        Gm.SOUND.sePlay("spell");
                        Gm.EH.setFlag("loop", false);
                        Gm.EH.setString("loop", "");
                        MP.clear("location");
                        MP.clear("mapLocation");
                        MP.setValueBoolean("trapView", false);
                        // the spell fizzles when the destination may not be warped to
                        if ((SpellData[1] == 0 && ((SpellData[2] == 0
                                && !Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), LocationNow[0],
                                LocationNow[1], LocationNow[2]))
                                || Gm.DUNGEON.getValueBoolean("notWarp", LocationNow[0])))
                                || spaceTeleportCheck(LocationNow[0], LocationNow[1], LocationNow[2])) {
                            // A refused square goes back to the list the cast came from and shows
                            // FIZZLE; the spell point was already spent in spellEffect.
                            Gm.EH.setFlag("loop", false);
                            Gm.EH.setString("loop", "");
                            MP.bgSet("frameFull", "");
                            MP.clear("mapLocation");
                            MP.clear("location");
                            MP.clear("textAll");
                            String str = Gm.DUNGEON.getValueStr("returnClass");
                            int i = Gm.DUNGEON.getValue("selPc");
                            StringBuffer sb = new StringBuffer(str);
                            sb.append(",");
                            sb.append(String.valueOf(i));
                            MP.set("status", sb.toString());
                            // Spells redraw the saved spell list; items redraw the item list, as
                            // in the LocationView 1 branch above.
                            if (CastKind == 0) {
                                i = Gm.DUNGEON.getValue("preSel", 0);
                                sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                                sb.append("<>180<>10<>");
                                sb.append(String.valueOf(i));
                                MP.set("text", sb.toString());
                                MP.setValueStr("mode", "selectSpell");
                            } else {
                                str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                                sb = new StringBuffer("");
                                int num1 = Gm.PC[CastChar].getItemNum();
                                for (i = 0; i < num1; i++) {
                                    if (i > 0) {
                                        sb.append("<br>");
                                    }
                                    sb.append(Gm.PC[CastChar].getItemStr(i));
                                }
                                int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                                for (i = num1; i < classItemNum; i++) {
                                    sb.append("<br> ");
                                }
                                MP.clear("text");
                                if (Gm.HELP_COMMENT) {
                                    MP.set("text", str + "<>147<>-1<>-1");
                                    sb.append("<>130<>2<>");
                                    sb.append(String.valueOf(Kind));
                                    MP.set("text", sb.toString());
                                    i = Gm.PC[CastChar].getValue("item", Kind);
                                    int i1 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                                    sb = new StringBuffer("item,");
                                    sb.append(String.valueOf(i));
                                    sb.append(",");
                                    sb.append(String.valueOf(i1));
                                    MP.setValueStr("linkComment", sb.toString());
                                } else {
                                    MP.set("text", str + "<>center<>-1<>-1");
                                    sb.append("<>center<>2<>");
                                    sb.append(String.valueOf(Kind));
                                    MP.set("text", sb.toString());
                                }
                            }
                            // LocationView 0 ends the teleport screen; the next key goes to the
                            // return-to-list branches.
                            LocationView = 0;
                            str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                            MP.set("textTop", str + "<>center<>9<>-1");
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            // A good square moves the party; SpellMode off ends the spell screen
                            // before the move.
                            SpellMode = false;
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
                            // Only a change of floor resets the light and the floor's effects; a
                            // move on the same floor keeps them.
                            if (SelAry[0] != LocationNow[0]) {
                                n2 = 1;
                                // The party's vision is set from the dungeon's dVision value and
                                // whether the new floor is lit; other dVision values leave it as
                                // it is.
                                int n1 = Gm.DUNGEON.getValue("dVision");
                                // In these two cases vision and light are cleared, and vision is
                                // set to -1002 if the new floor is lit.
                                if (n1 == 1001 || n1 == -1001) {
                                    Gm.PARTY[activeParty].setValue("vision", 0);
                                    Gm.PARTY[activeParty].setValueBoolean("light", false);
                                    if (Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                        Gm.PARTY[activeParty].setValue("vision", -1002);
                                    }
                                } else if (n1 == 0 && Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                    Gm.PARTY[activeParty].setValue("vision", -1002);
                                } else if (n1 == -1002) {
                                    if (!Gm.PARTY[activeParty].getValueBoolean("light")) {
                                        if (!Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                            Gm.PARTY[activeParty].setValue("vision", 0);
                                        }
                                    }
                                }
                                // The floor change ends effects that depend on the floor, clears
                                // monster rooms and runs the new floor's flags, whose "-"
                                // separators become "<>".
                                Gm.PARTY[activeParty].spellEffectEndCheck(1);
                                Gm.DUNGEON.checkedMonsterRoomClear(false);
                                // The flag string of the floor is rewritten with "<>" between
                                // items before controlFlag reads it.
                                Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag", LocationNow[0]), "\\-", "<>"));
                                MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", LocationNow[0]));
                            }
                            // The party and the dungeon's previous place both take the new square,
                            // so the dungeon starts from it.
                            Gm.PARTY[activeParty].setValue("floor", LocationNow[0]);
                            // preX and preY are set to the same square as the party, so the
                            // dungeon holds no earlier place to return to.
                            Gm.DUNGEON.setValue("preX", LocationNow[1]);
                            Gm.DUNGEON.setValue("preY", LocationNow[2]);
                            Gm.PARTY[activeParty].setValue("x", LocationNow[1]);
                            Gm.PARTY[activeParty].setValue("y", LocationNow[2]);
                            if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                Gm.PARTY[activeParty].statusSet();
                            } else {
                                MP.clear("partyStatus");
                            }
                            String str;
                            // The floor's own music plays when that floor has some, else the
                            // dungeon's.
                            if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", LocationNow[0])) {
                                str = Gm.DUNGEON.getValueStr("floorMusic", LocationNow[0]);
                            } else {
                                str = Gm.DUNGEON.getValueStr("music");
                            }
                            Gm.SOUND.bgmPlay(str);
                            // A save is made only when the floor changed and SAVE_FLOOR_MOVED is
                            // on.
                            if (n2 != 0 && Gm.SAVE_FLOOR_MOVED) {
                                Gm.save("The floor is moved");
                            }
                            // warpOut hands control back to the dungeon at the new place.
                            Gm.DUNGEON.warpOut();
                        }
                    } else if (key.equals("Escape") || key.equals("Cancel")) {
                        // Escape stops the map loop and goes back one step.
                        Gm.EH.setFlag("loop", false);
                        Gm.EH.setString("loop", "");
                        MP.bgSet("frameFull", "");
                        MP.clear("mapLocation");
                        Gm.SOUND.sePlay("cancel");
                        // A one-floor teleport has no floor list, so going back ends the teleport
                        // through selectAction's cancel; otherwise the floor list opens with the
                        // cursor on the shown floor.
                        if (SpellData[0] == 1) {
                            selectAction("floorSelect,-1,0,0");
                        } else {
                            // floorSelect reuses the Stack built when the teleport began, with the
                            // cursor on the floor now shown.
                            floorSelect(LocationNow[0]);
                        }
                    } else {
                        // Any other key plays the select sound even when it is not an arrow, and
                        // redraws the cursor where it is.
                        Gm.SOUND.sePlay("select");
                        // width and height here are the highest x and y, so movement stays inside
                        // the floor.
                        int width = Gm.DUNGEON.getValue("width") - 1;
                        int height = Gm.DUNGEON.getValue("height") - 1;
                        // The cursor wraps; for example on a floor 20 wide, Right at x 19 goes to
                        // 0 and Left at 0 goes to 19; Up raises y.
                        if (key.equals("Up")) {
                            LocationNow[2]++;
                            if (LocationNow[2] > height) {
                                LocationNow[2] = 0;
                            }
                        } else if (key.equals("Down")) {
                            LocationNow[2]--;
                            if (LocationNow[2] < 0) {
                                LocationNow[2] = height;
                            }
                        } else if (key.equals("Right")) {
                            LocationNow[1]++;
                            if (LocationNow[1] > width) {
                                LocationNow[1] = 0;
                            }
                        } else if (key.equals("Left")) {
                            LocationNow[1]--;
                            if (LocationNow[1] < 0) {
                                LocationNow[1] = width;
                            }
                        }
                        // The redraw uses view -1, so no facing is drawn with the cursor.
                        spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], -1);
                        MP.paintRepaint();
                        Gm.EH.setFlag("keyNot", true);
                    }
                } else {
                    // Teleport in text: Enter tries the square at the entered offsets, Escape goes
                    // back to the list, and arrows change the offsets.
                    if (key.equals("RealEnter") || key.equals("Enter")) {
                        // The sound plays before the check, so a refused teleport still sounds
                        // like a cast.
                        Gm.SOUND.sePlay("spell");
                        // The entered offsets in LocationNow are added to the origin in SelAry.
                        // After this, LocationNow holds the absolute target.
                        LocationNow[0] += SelAry[0];
                        LocationNow[1] += SelAry[1];
                        LocationNow[2] += SelAry[2];
                        MP.clear("textTop");
                        MP.setValueStr("linkComment", "");
                        // the spell fizzles when the destination may not be warped to
                        if ((SpellData[1] == 0 && ((SpellData[2] == 0
                                && !Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), LocationNow[0],
                                LocationNow[1], LocationNow[2]))
                                || Gm.DUNGEON.getValueBoolean("notWarp", LocationNow[0])))
                                || spaceTeleportCheck(LocationNow[0], LocationNow[1], LocationNow[2])) {
                            // n2 is the floor shown to the player: n1 + index, shifted up by one
                            // past 0 when floors go below zero, as in floorSelect.
                            int n1 = Gm.DUNGEON.getValue("floorMinMax", 0);
                            int n2 = n1 + LocationNow[0];
                            if (n2 > -1 && n1 < 0) {
                                n2++;
                            }
                            // n3, n4 and n5 are the highest x, y and floor index; n6 and i mark x
                            // or y outside the floor.
                            int n3 = Gm.DUNGEON.getValue("width") - 1;
                            int n4 = Gm.DUNGEON.getValue("height") - 1;
                            int n5 = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int n6 = 0;
                            // The offsets can take the target outside the dungeon, which is
                            // checked here.
                            if (LocationNow[1] < 0 || LocationNow[1] > n3) {
                                n6 = 1;
                            }
                            int i = 0;
                            if (LocationNow[2] < 0 || LocationNow[2] > n4) {
                                i = 1;
                            }
                            // A square outside the dungeon puts the party at floor 0, square 0,0
                            // and marks that square, instead of fizzling.
                            if ((n6 == 1 || i == 1) || (LocationNow[0] < 0 || LocationNow[0] > n5)) {
                                SpellMode = false;
                                MP.clear("status");
                                MP.clear("textAll");
                                MP.clear("location");
                                MP.setValueStr("mode", "");
                                MP.bgSet("dungeon", "");
                                Gm.DUNGEON.setValueStr("mode", "");
                                int activeParty = Gm.getActiveParty();
                                if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                    Gm.PARTY[activeParty].statusSet();
                                } else {
                                    MP.clear("partyStatus");
                                }
                                Gm.SOUND.bgmPlay(Gm.DUNGEON.getValueStr("music"));
                                // The party's floor, x and y are all set to 0 here, whatever was
                                // entered.
                                Gm.PARTY[activeParty].setValue("floor", 0);
                                Gm.PARTY[activeParty].setValue("x", 0);
                                Gm.PARTY[activeParty].setValue("y", 0);
                                // With a shown floor above 1 and x or y out of range, or a floor
                                // past the top, the square becomes "mid-air"; otherwise it becomes
                                // "a".
                                if (n2 > 1 && (n6 == 1 || i == 1 || LocationNow[0] > n5)) {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "mid-air");
                                } else {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "a");
                                }
                                // warpOut lets the dungeon act on the party at its new place and
                                // the square just set.
                                Gm.DUNGEON.warpOut();
                            } else {
                                String str;
                                // A refused square inside the dungeon only shows FIZZLE; for
                                // spells the mode goes back to "selectSpell" and for items the
                                // item list is redrawn.
                                if (CastKind == 0) {
                                    MP.setValueStr("mode", "selectSpell");
                                } else {
                                    StringBuffer sb;
                                    str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                                    int i1;
                                    sb = new StringBuffer("");
                                    int num1 = Gm.PC[CastChar].getItemNum();
                                    for (i = 0; i < num1; i++) {
                                        if (i > 0) {
                                            sb.append("<br>");
                                        }
                                        sb.append(Gm.PC[CastChar].getItemStr(i));
                                    }
                                    int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                                    for (i = num1; i < classItemNum; i++) {
                                        sb.append("<br> ");
                                    }
                                    MP.clear("text");
                                    if (Gm.HELP_COMMENT) {
                                        MP.set("text", str + "<>147<>-1<>-1");
                                        sb.append("<>130<>2<>");
                                        sb.append(String.valueOf(Kind));
                                        MP.set("text", sb.toString());
                                        i1 = Gm.PC[CastChar].getValue("item", Kind);
                                        int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                                        sb = new StringBuffer("item,");
                                        sb.append(String.valueOf(i1));
                                        sb.append(",");
                                        sb.append(String.valueOf(i2));
                                        MP.setValueStr("linkComment", sb.toString());
                                    } else {
                                        MP.set("text", str + "<>center<>-1<>-1");
                                        sb.append("<>center<>2<>");
                                        sb.append(String.valueOf(Kind));
                                        MP.set("text", sb.toString());
                                    }
                                }
                                // LocationView 0 ends the screen, so the next key goes to the
                                // return-to-list branches.
                                LocationView = 0;
                                str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                                MP.set("textTop", str + "<>center<>9<>-1");
                                MP.paintRepaint();
                                Gm.EH.setFlag("keyNot", true);
                            }
                        } else {
                            // A good square moves the party exactly as the map branch above does.
                            SpellMode = false;
                            MP.clear("status");
                            MP.clear("textAll");
                            MP.clear("location");
                            MP.setValueStr("mode", "");
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
                            // As above, only a change of floor resets light and runs the floor's
                            // flags.
                            if (SelAry[0] != LocationNow[0]) {
                                n2 = 1;
                                int n1 = Gm.DUNGEON.getValue("dVision");
                                if (n1 == 1001 || n1 == -1001) {
                                    Gm.PARTY[activeParty].setValue("vision", 0);
                                    Gm.PARTY[activeParty].setValueBoolean("light", false);
                                    if (Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                        Gm.PARTY[activeParty].setValue("vision", -1002);
                                    }
                                } else if (n1 == 0 && Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                    Gm.PARTY[activeParty].setValue("vision", -1002);
                                } else if (n1 == -1002) {
                                    if (!Gm.PARTY[activeParty].getValueBoolean("light")) {
                                        if (!Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                            Gm.PARTY[activeParty].setValue("vision", 0);
                                        }
                                    }
                                }
                                Gm.PARTY[activeParty].spellEffectEndCheck(1);
                                Gm.DUNGEON.checkedMonsterRoomClear(false);
                                Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag", LocationNow[0]), "\\-", "<>"));
                                MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", LocationNow[0]));
                            }
                            Gm.PARTY[activeParty].setValue("floor", LocationNow[0]);
                            Gm.DUNGEON.setValue("preX", LocationNow[1]);
                            Gm.DUNGEON.setValue("preY", LocationNow[2]);
                            Gm.PARTY[activeParty].setValue("x", LocationNow[1]);
                            Gm.PARTY[activeParty].setValue("y", LocationNow[2]);
                            if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                Gm.PARTY[activeParty].statusSet();
                            } else {
                                MP.clear("partyStatus");
                            }
                            String str;
                            if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", LocationNow[0])) {
                                str = Gm.DUNGEON.getValueStr("floorMusic", LocationNow[0]);
                            } else {
                                str = Gm.DUNGEON.getValueStr("music");
                            }
                            Gm.SOUND.bgmPlay(str);
                            if (n2 != 0 && Gm.SAVE_FLOOR_MOVED) {
                                Gm.save("The floor is moved");
                            }
                            // Control goes back to the dungeon at the new square.
                            Gm.DUNGEON.warpOut();
                        }
                    } else {
                        if (key.equals("Escape") || key.equals("Cancel")) {
                            // Escape leaves without teleporting; the spell point stays spent.
                            Gm.SOUND.sePlay("cancel");
                            MP.clear("textTopAll");
                            // Spells go back to "selectSpell"; items reopen the item inspection
                            // with its saved cursor.
                            if (CastKind == 0) {
                                MP.setValueStr("mode", "selectSpell");
                            } else {
                                MP.setValueStr("mode", "itemUse");
                                MP.setValueStr("linkComment", "");
                                // preSel 1 keeps the cursor of the item inspection list.
                                int i = Gm.DUNGEON.getValue("preSel", 1);
                                StringBuffer sb = new StringBuffer("campInspectItem,");
                                sb.append(String.valueOf(i));
                                sb.append(",0,0");
                                Gm.DUNGEON.selectAction(sb.toString());
                            }
                            // LocationView and SpellMode are cleared, so keys go back to the list.
                            LocationView = 0;
                            SpellMode = false;
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            // Arrows change the offsets; other keys play the select sound and only
                            // redraw.
                            Gm.SOUND.sePlay("select");
                            // floorMaxNum, width and height are the highest index of each, and the
                            // offsets range from minus to plus that value.
                            int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int width = Gm.DUNGEON.getValue("width") - 1;
                            int height = Gm.DUNGEON.getValue("height") - 1;
                            // Up and Down cycle the rows: 2 and 3 on a one-floor teleport, 2 to 4
                            // otherwise.
                            if (key.equals("Up")) {
                                LocationNow[3]--;
                                if (LocationNow[3] < 2) {
                                    if (SpellData[0] == 1) {
                                        LocationNow[3] = 3;
                                    } else {
                                        LocationNow[3] = 4;
                                    }
                                }
                            } else if (key.equals("Down")) {
                                LocationNow[3]++;
                                // Past the last row the choice wraps back to row 2.
                                if ((SpellData[0] == 1 && LocationNow[3] > 3) || (SpellData[0] != 1
                                        && LocationNow[3] > 4)) {
                                    LocationNow[3] = 2;
                                }
                            } else if (key.equals("Right")) {
                                // Right raises the chosen row's offset and Left lowers it,
                                // wrapping between the limits.
                                if (LocationNow[3] == 2) {
                                    LocationNow[1]++;
                                    if (LocationNow[1] > width) {
                                        // For example with width 20 (highest 19), Right at +19
                                        // goes to -19.
                                        LocationNow[1] = width * -1;
                                    }
                                } else if (LocationNow[3] == 3) {
                                    LocationNow[2]++;
                                    if (LocationNow[2] > height) {
                                        LocationNow[2] = height * -1;
                                    }
                                } else if (LocationNow[3] == 4) {
                                    LocationNow[0]++;
                                    if (LocationNow[0] > floorMaxNum) {
                                        LocationNow[0] = floorMaxNum * -1;
                                    }
                                }
                            } else if (key.equals("Left")) {
                                if (LocationNow[3] == 2) {
                                    LocationNow[1]--;
                                    // Left below minus the highest wraps to the highest.
                                    if (LocationNow[1] < width * -1) {
                                        LocationNow[1] = width;
                                    }
                                } else if (LocationNow[3] == 3) {
                                    LocationNow[2]--;
                                    if (LocationNow[2] < height * -1) {
                                        LocationNow[2] = height;
                                    }
                                } else if (LocationNow[3] == 4) {
                                    LocationNow[0]--;
                                    if (LocationNow[0] < floorMaxNum * -1) {
                                        LocationNow[0] = floorMaxNum;
                                    }
                                }
                            }
                            // The redraw passes the chosen row as the view value so it stays
                            // marked.
                            spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], LocationNow[3]);
                        }
                    }
                }
            } else if (LocationView == 3) {
                // LocationView 3 closes the map, puts back the list the cast came from and shows
                // CAST_DONE or ITEM_USE_DONE.
                Gm.EH.setFlag("loop", false);
                Gm.EH.setString("loop", "");
                MP.clear("location");
                MP.clear("mapLocation");
                MP.clear("textAll");
                MP.bgSet("frameFull", "");
                int i = Gm.DUNGEON.getValue("selPc");
                StringBuffer sb = new StringBuffer(Gm.DUNGEON.getValueStr("returnClass"));
                sb.append(",");
                sb.append(String.valueOf(i));
                MP.set("status", sb.toString());
                MP.set("partyStatusStr", Gm.PARTY[Gm.getActiveParty()].statusGet());
                String str = "";
                if (CastKind == 0) {
                    i = Gm.DUNGEON.getValue("preSel", 0);
                    sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                    sb.append("<>180<>10<>");
                    sb.append(String.valueOf(i));
                    MP.set("text", sb.toString());
                    MP.setValueStr("mode", "selectSpell");
                    str = Gm.DEFAULT_MESAGE.get("CAST_DONE");
                } else {
                    str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                    sb = new StringBuffer("");
                    int num1 = Gm.PC[CastChar].getItemNum();
                    // If the item was used up, Kind is moved to the last item so the cursor stays
                    // in the list.
                    if (num1 > 0) {
                        if (Kind >= num1) {
                            Kind = num1 - 1;
                        }
                        for (i = 0; i < num1; i++) {
                            if (i > 0) {
                                sb.append("<br>");
                            }
                            sb.append(Gm.PC[CastChar].getItemStr(i));
                        }
                    } else {
                        // An empty pack draws one blank line of 25 characters and pads the rest.
                        num1 = 1;
                        sb = new StringBuffer(MP.strLengthFitBack("", 25));
                    }
                    int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                    for (i = num1; i < classItemNum; i++) {
                        sb.append("<br> ");
                    }
                    String tmpStr = sb.toString();
                    MP.clear("text");
                    if (Gm.HELP_COMMENT) {
                        MP.set("text", str + "<>147<>-1<>-1");
                        num1 = Gm.PC[CastChar].getItemNum();
                        // With no items the list has no cursor (-1) and linkComment is not set.
                        if (num1 == 0) {
                            MP.set("text", tmpStr + "<>130<>2<>-1");
                        } else {
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>130<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                        if (num1 > 0) {
                            int i1 = Gm.PC[CastChar].getValue("item", Kind);
                            int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                            sb = new StringBuffer("item,");
                            sb.append(String.valueOf(i1));
                            sb.append(",");
                            sb.append(String.valueOf(i2));
                            MP.setValueStr("linkComment", sb.toString());
                        }
                    } else {
                        MP.set("text", str + "<>center<>-1<>-1");
                        if (num1 == 0) {
                            MP.set("text", tmpStr + "<>center<>2<>-1");
                        } else {
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>center<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                    }
                    // The top message after items is ITEM_USE_DONE, shown once the list is back.
                    str = Gm.DEFAULT_MESAGE.get("ITEM_USE_DONE");
                }
                MP.set("textTop", str + "<>center<>9<>-1");
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 0 && Kind > -1) {
                // After a camp spell's result, the key puts the spell list back: level choice when
                // no point is left at this kind and level, else the list the cast began from.
                if (Gm.PC[CastChar].getValue("mp", Kind, Lv) < 1) {
                    MP.setValue("spellSel", 3, -1);
                    MP.setValueStr("mode", "selectSpellLv");
                } else {
                    // PcSel2 wins over PcSel, so a cast begun from that mode always returns to
                    // "selectSpell".
                    if (PcSel2) {
                        MP.setValueStr("mode", "selectSpell");
                    } else if (PcSel) {
                        MP.setValueStr("mode", "selectSpellPcSel");
                    } else {
                        MP.setValueStr("mode", "selectSpell");
                    }
                }
                // A caster whose state is above 0 after the cast goes to the camp menu instead of
                // the spell list.
                if (Gm.PC[CastChar].getValue("state") > 0) {
                    MP.setValueStr("mode", "");
                    Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
                }
                // SpellMode is cleared here and on the panel, so keys go back to the list.
                SpellMode = false;
                MP.setValueBoolean("spellMode", false);
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 3) {
                // After an item's result the item inspection opens again, or the camp menu when
                // the caster is not well or has no items left.
                SpellMode = false;
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.setValueStr("mode", "itemUse");
                MP.setValueStr("linkComment", "");

                int num1 = Gm.PC[CastChar].getItemNum();

                // preSel 3 keeps the cursor on the slot just used, and preSel 1 is the inspection
                // list's own cursor.
                if (Gm.PC[CastChar].getValue("state") == 0 && num1 > 0) {
                    Gm.DUNGEON.setValue("preSel", 3, Kind);

                    int i0 = Gm.DUNGEON.getValue("preSel", 1);

                    StringBuffer sb = new StringBuffer("campInspectItem,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                } else {
                    // The camp menu opens with its saved cursor, preSel 0.
                    int i0 = Gm.DUNGEON.getValue("preSel", 0);

                    StringBuffer sb = new StringBuffer("campInspectMenu,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                }
                Gm.EH.setFlag("keyNot", true);
            }
        } else {
            // Keys in battle, or before any spellEffect call, only print this error.
            System.err.println("SpellEffect keyPress error");
        }
    }

    public void reset() {
        // Only SpellMode is cleared; LocationView and the cast fields stay until the next
        // spellEffect call.
        SpellMode = false;
    }
}
