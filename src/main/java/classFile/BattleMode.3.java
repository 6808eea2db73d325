package classFile;

import java.util.ArrayList;
import java.util.Arrays;

public class BattleMode {

	private GameMode Gm;

	/** 戦闘モード */
	private boolean BattleMode = false;
	
	/** パーティキャラクタ管理用クラス */
	private PartyModel Party;

	/** 選択PCの番号 */
	private byte Pc;

	private int[][] Monster;

	private int[] MonsterNum;

	/**
	 * Builds a string of code digits for every cure some living monster needs. Digits repeat once
	 * per qualifying monster, so the string can be empty or long.
	 */
	private String healSpellCheck() {
		/*
		 * 回復魔法対象チェック
		 * [0]HPが1/4未満のモンスター
		 * [1]HPが半分未満のモンスター
		 * [2]毒状態のモンスター
		 * [3]睡眠状態のモンスター
		 * [4]サイレンス状態のモンスター
		 * [5]呼吸停止のモンスター
		 * [6]MPが減っているモンスター
		 * [7]混乱状態のモンスター
		 * [8]魅了状態のモンスター
		 */
		StringBuffer target = new StringBuffer();
		int row, col;
		int lv, num, kind;
		int[] g;		// 戦闘グループ毎のモンスター数

		// モンスターの種類チェック
		g = MonsterNum;
		num = g.length;
		for (row = 0; row < num; row++) {
			// モンスターの数チェック
			for (col = 0; col < g[row]; col++) {
				// The check uses >= 0, so monsters at exactly 0 HP are still examined.
				if (Gm.MONSTER[Monster[row][col]].getValue("hp") >= 0) {
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 0)) {
						// HP1/4未満
						lv = Gm.MONSTER[Monster[row][col]].getValue("hp");
						// This is integer division. For example, hpMax 10 gives 10/4 = 2, so only
						// hp 0 or 1 counts as below a quarter. Codes 0 and 1 are exclusive for one
						// monster.
						if (lv < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 4) {
							target.append("0");
						} else if (Gm.MONSTER[Monster[row][col]].getValue("hp") < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 2) {
							target.append("1");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 1)) {
						// MP減少
						Boolean B = false;
						// Breaking out of both loops appends "6" at most once per monster, however
						// many MP slots are short.
						for (kind = 0; kind < Gm.SPELL_KIND; kind++) {
							for (lv = 0; lv < Gm.SPELL_LVMAX; lv++) {
								if (Gm.MONSTER[Monster[row][col]].getValue("mp", kind, lv) < Gm.MONSTER[Monster[row][col]].getValue("mpMax", kind, lv)) {
									target.append("6");
									B = true;
									break;
								}
							}
							if (B) {
								break;
							}
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 2)) {
						// 毒状態
						if (Gm.MONSTER[Monster[row][col]].getValue("poison") > 0) {
							target.append("2");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 3)) {
						// 睡眠状態
						if (Gm.MONSTER[Monster[row][col]].getValue("asleep") != 0) {
							target.append("3");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 6)) {
						// 混乱
						if (Gm.MONSTER[Monster[row][col]].getValue("state") == 1) {
							target.append("7");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 7)) {
						// 魅了
						if (Gm.MONSTER[Monster[row][col]].getValue("state") == 2) {
							target.append("8");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 4)) {
						// サイレンス
						if (Gm.MONSTER[Monster[row][col]].getValue("silence") != 0) {
							target.append("4");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 5)) {
						// 呼吸停止
						if (Gm.MONSTER[Monster[row][col]].getValue("noBreath") != 0) {
							target.append("5");
						}
					}
				}
			}
		}
		return target.toString();
	}
	
	/**
	 * Returns one randomly chosen target position encoded as group*10 + member + 20, or 10 when
	 * nothing qualifies. For example, group 1, member 3 gives 33. The encoding only decodes
	 * correctly while a group holds fewer than 10 members.
	 */
	private int healSpellTarget(int hf) {
		/*
		 * 魔法対象チェック
		 * [0]HPが1/4未満のモンスター
		 * [1]HPが半分未満のモンスター
		 * [2]毒状態のモンスター
		 * [3]睡眠状態のモンスター
		 * [4]サイレンス状態のモンスター
		 * [5]呼吸停止のモンスター
		 * [6]MPが減っているモンスター
		 * [7]混乱状態のモンスター
		 * [8]魅了状態のモンスター
		 * 戻り値は対象位置(グループ*10+番号+20)、対象無しは10
		 */
		ArrayList<Integer> target = new ArrayList<Integer>();
		int row, col, z;
		int lv, num, kind, level;
		int[] g;		// 戦闘グループ毎のモンスター数
		
		// モンスターの種類チェック
		g = MonsterNum;
		num = g.length;
		for (row = 0; row < num; row++) {
			// モンスターの数チェック
			for (col = 0; col < g[row]; col++) {
				if (Gm.MONSTER[Monster[row][col]].getValue("hp") >= 0) {
					lv = (row * 10) + col + 20;
					if ((hf == 0 || hf == 1) && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 0)) {
						// HP減少
						z = Gm.MONSTER[Monster[row][col]].getValue("hp");
						if (hf == 0) {
							// HP1/4未満
							if (z < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 4) {
								target.add(lv);
							}
						} else if (hf == 1) {
							// HP1/2未満
							if (z < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 2) {
								target.add(lv);
							}
						}
					} else if (hf == 2 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 2)) {
						// 毒状態
						if (Gm.MONSTER[Monster[row][col]].getValue("poison") > 0) {
							target.add(lv);
						}
					} else if (hf == 3 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 3)) {
						// 睡眠
						if (Gm.MONSTER[Monster[row][col]].getValue("asleep") != 0) {
							target.add(lv);
						}
					} else if (hf == 7 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 6)) {
						// 混乱状態
						if (Gm.MONSTER[Monster[row][col]].getValue("state") == 1) {
							target.add(lv);
						}
					} else if (hf == 8 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 7)) {
						// 魅了状態
						if (Gm.MONSTER[Monster[row][col]].getValue("state") == 2) {
							target.add(lv);
						}
					} else if (hf == 4 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 4)) {
						// サイレンス
						if (Gm.MONSTER[Monster[row][col]].getValue("silence") > 0) {
							target.add(lv);
						}
					} else if (hf == 5 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 5)) {
						// 呼吸停止
						if (Gm.MONSTER[Monster[row][col]].getValue("noBreath") > 0) {
							target.add(lv);
						}
					} else if (hf == 6 && !Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 1)) {
						// MP減少
						Boolean B = false;
						for (kind = 0; kind < Gm.SPELL_KIND; kind++) {
							for (level = 0; level < Gm.SPELL_LVMAX; level++) {
								if (Gm.MONSTER[Monster[row][col]].getValue("mp", kind, level) < Gm.MONSTER[Monster[row][col]].getValue("mpMax", kind, level)) {
									target.add(lv);
									B = true;
									break;
								}
							}
							if (B) {
								break;
							}
						}
					}
				}
			}
		}
		
		if (target.size() > 0) {
			// Subtracting one turns the dice roll into a list index.
			z = target.get(Gm.dice(1, target.size()) - 1);
			// This reverses the encoding. For example, 33 gives row (33-20)/10 = 1 and col 13 % 10
			// = 3.
			row = (z - 20) / 10;
			col = (z - 20) % 10;
			lv = -1;
			// The getHeal flag index is not always hf. For example, hf 6 (MP) uses flag 1, and hf
			// 7/8 use flags 6/7. This must match the flag each branch above tested, or the same
			// monster could be picked again.
			if (hf == 0 || hf == 1) {
				lv = 0;
			} else if (hf == 6) {
				lv = 1;
			} else if (hf == 7 || hf == 8) {
				lv = hf - 1;
			} else {
				lv = hf;
			}
			// Marking the flag keeps this monster from being chosen again for the same kind of
			// cure.
			Gm.MONSTER[Monster[row][col]].setValueBoolean("getHeal", lv, true);
			return z;
		}
		return 10;
	}
	
	/**
	 * Returns the party slot index after now whose character has state below 4, or -1 if none.
	 * This is a slot index, not the PC number.
	 */
	private int nextTargetPc(int now) {
		int n = -1;
		int m, num;
		now++;
		num = Party.getMemberNum();
		for (m = now; m < num; m++) {
			now = Party.getMember(m);
			if (Gm.PC[now].getValue("state") < 4) {
				n = m;
				break;
			}
		}
		return n;
	}

	/**
	 * Scans the slots after n in one group. A negative monster id ends the group early, and only
	 * monsters with hp above 0 are returned. Returns -1 if none.
	 */
	private int nextTargetMonster(int row, int n) {
		int m;
		int r = -1;
		n++;
		for (m = n; m < 9; m++) {
			if (Monster[row][m] < 0) {
				break;
			} else if (Gm.MONSTER[Monster[row][m]].getValue("hp") > 0) {
				r = m;
				break;
			}
		}
		return r;
	}

	/**
	 * Returns the next group after n that still has monsters, or -1.
	 */
	private int nextTargetMonster2(int n) {
		int m;
		int r = -1;
		n++;
		for (m = n; m < MonsterNum.length; m++) {
			if (MonsterNum[m] > 0) {
				r = m;
				break;
			}
		}
		return r;
	}

	/**
	 * cmd
	 * 9:自身
	 * 3:全員
	 * 1:単体
	 * その他:ランダムな単体
	 */
	private int[] getPcTarget(int cmd, int t) {
		// The result is a half-open range [target[0], target[1]) of party slots.
		int[] target = new int[2];
		int n = Party.getMemberNum();
		if (cmd == 9) {
			target[0] = Party.getMemberForPc(Pc);
			target[1] = target[0] + 1;
		} else if (cmd == 3) {
			target[0] = 0;
			target[1] = n;
		} else if (cmd == 1 && t > -1 && t < n) {
			target[0] = t;
			target[1] = target[0] + 1;
		} else {
			target[0] = Gm.dice(1, n) - 1;
			target[1] = target[0] + 1;
		}
		return target;
	}

	// 現在地で使用済のc魔法を確認する
	private int spaceSpellUsedCheck() {
		// Only the part before the first "<>" is read. A leading "c" field means the next field
		// holds the number. Otherwise c0, c1 and c2 are checked in that order, and -1 means none
		// was found.
		String[] spell = Gm.DUNGEON.getNowSpace().split("<>")[0].split(",");
		if (spell[0].equals("c")) {
			return Integer.parseInt(spell[1]);
		} else if (Arrays.asList(spell).contains("c0")) {
			return 0;
		} else if (Arrays.asList(spell).contains("c1")) {
			return 1;
		} else if (Arrays.asList(spell).contains("c2")) {
			return 2;
		}
		return -1;
	}
}
