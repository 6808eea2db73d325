package classFile;

import java.util.ArrayList;

/**
 * Turn-based battle state machine. selectAction is the single entry point: each step either
 * re-enters it directly or queues the next step as a "battle<>step,item,a,b" command behind a key
 * wait or timed sleep, so all battle state lives in fields between calls.
 */
public class BattleMode {
	private GameMode Gm; //メインクラス
	private boolean BattleMode = false;     //戦闘中フラグ

	private boolean PartyStatus;			//パーティステータス表示

	private boolean[] Decided;			//モンスターの識別フラグ
	private boolean[] DecidedChange;		//識別状態の変化（モザイク演出用）
	private boolean[] LineChange;           //モンスターラインの変化（可視化、非可視化）
	private boolean MusicNoChange;         //戦闘時に曲を変えない
	private boolean MusicNoChangeAlarm;		//アラーム時に曲を変えない

	private byte HaveBoxProb;            //宝箱出現確率

	private byte Floor;			    //階層番号
	private byte Start;			    //戦闘開始時処理用
	private byte Pc;			        //行動選択中のキャラ
	private byte PcNum;			    //戦闘時処理用パーティキャラ番号
	private byte TrapPc;			    //宝箱スペル用,宝箱選択キャラ
	private byte Trap;			    //個別トラップ番号

	private int[][] Monster;            //セットモンスター　idを読み込む
	private int[] MonsterNum;           //各ラインのモンスターの残り数
	private int[] SetMonster;

	private int TurnCount;
	private int TargetCount;		    //戦闘時ターゲット組み合わせ選択用
	private int TargetCount2;           //戦闘時ターゲット組み合わせ選択用
	private int Warp;		            //ワープ種別
	private int TurnNum;
	private int TrapLv;				    //個別トラップレベル
	private int Tmp;
	private int TrapInspect;
	private int StockNum;               //宝箱スペルアイテムチェック

	private long GetExp;					//戦闘での合計獲得EXP
	private long GetGold; 					//宝箱での報酬ゴールド

	private String HaveItem;				//宝箱アイテムIDリスト 戦闘中処理用
	private String ReturnStr;            //戦闘中一時使用
	private String PartyListStr;
	private String MonsterListStr;
	private String Bgm;                //再生する曲
	private String EventBgm;           //イベント音楽
	private String MonsterBgm;            //モンスター固有の音楽
	private String Mode;                //モード判定
	private String Effect;              //効果の結果
	private String[] StrAry;            //一時使用配列（特技選択用など）
	private String StrTmp;

	private PartyModel Party; 		   //パーティクラス
	private ArrayList<Integer> SelStack;
	private ArrayList<Integer> PreSel;	 //select選択した項目保存、戻り機能用
	private ArrayList<Integer> PreSel2;

	private ArrayList<Integer> PrePc;       //戦闘時パーティキャラ保存用
	private ArrayList<String> SelStr;
	private ArrayList<String> TurnComment;

	//選択処理
	public void selectAction(String com) {
		MainPanel MP = Gm.FRAME.MP;
		String[] allCom = com.split(",");
		String action = allCom[0];         //first big category.
		int item = Integer.parseInt(allCom[1]);
		if (allCom.length > 2) {
			//追加の引数は数値であることだけ確認する
			Integer.parseInt(allCom[2]);
			Integer.parseInt(allCom[3]);
		}
		//戦闘開始処理
		if (action.equals("start")) {
			MP.clear("text");
			MP.bgSet("none", "");
			// Start chooses the opening: 1 is a friendly encounter with a fight/leave prompt, 2
			// means the party acts first, 3 means the monsters act first, and any other value goes
			// straight to command selection.
			if (Start == 1) { //味方モンスターに遭遇
				String text1 = Gm.DEFAULT_MESAGE.get("FRIENDLY_GROUP");
				String MonsterName;
				if (Decided[0]) {        //遭遇時に識別可能
					MonsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 1);
				} else {    // monster_name_undecided
					MonsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 0);
				}
				text1 = Gm.replaceStr(text1, "\\[monster\\]", MonsterName);

				StringBuffer sb1 = new StringBuffer(text1);
				sb1.append("<>center<>4<>-1");
				MP.set("text", sb1.toString());

				String[] select = new String[2];
				select[0] = Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT");
				select[1] = Gm.DEFAULT_MESAGE.get("FRIENDLY_LEAVE");
				int cursor;
				// The default cursor depends on what checkAlignment returns: 0 puts it on "leave"
				// (index 1), anything else puts it on "fight".
				if (Party.checkAlignment() == 0) {
					cursor = 1;
				} else {
					cursor = 0;
				}
				MP.selectSet("battle", select, cursor, 0, 8, 0, "center");
				MP.set("select", "friendship");
			} else if (Start == 2) { //先制攻撃
				String text1 = Gm.DEFAULT_MESAGE.get("SURPRISED_MONSTER");
				MP.set("text", text1 + "<>center<>5<>-1");
				// The party acts first, so after the key press this skips the monster phase and
				// goes to command entry.
				action = "battle<>toCommand,0,0,0";
				MP.set("keyInputWait", action);
			} else if (Start == 3) { // 不意打ち
				String text1 = Gm.DEFAULT_MESAGE.get("SURPRISED_YOU");
				MP.set("text", text1 + "<>center<>5<>-1");
				// A surprise attack skips party command entry and goes straight to turn
				// preparation.
				action = "battle<>toMonsterCommand,0,0,0";
				MP.set("keyInputWait", action);
			} else {
				bgmStart();
				setMonsterList();
				Party.sortNoAction(PartyListStr);  //コマンド未選択状態をリセットする
				battle("command", 0);
				return;
			}
			///////////////////////////////////
			//healingEffect 再帰呼び出し戦闘終了判定
			///////////////////////////////////
		} else if (action.equals("healingEffect")) {
			int targetCharacter = -1;
			int stopCharacter = -1;
			int memberHP = 0;
			int tmp;
			int tmp2;
			// Party phase. The loop starts at TurnCount + 1, so TurnCount must hold the last
			// processed slot, and it advances before each character so a later resume never
			// handles the same member twice.
			if (TurnCount < 9) {
				int member = Party.getMemberNum();

				// Each queued cd entry adds hp2 negated, so a positive cdValue does damage and a
				// negative one heals.
				for (int i = (TurnCount + 1); i < member; i++) {
					TurnCount++;
					targetCharacter = Party.getMember(i);
					memberHP = Gm.PC[targetCharacter].getValue("hpPlus");
					tmp = Gm.PC[targetCharacter].getLength("cdTurn");
					int cdvID = 0;
					boolean skip = false;
					// cdvID only advances when an entry is kept. When an entry is removed, the
					// next one shifts down into the same index, so the loop count tmp is taken
					// once, before any removal.
					for (int j = 0; j < tmp; j++) {
						int hp2;
						String valStr = Gm.PC[targetCharacter].getValueStr("cdValue", cdvID);
						if (valStr.indexOf("pc2") > -1) {
							hp2 = Gm.pcCalculation(valStr, -1, targetCharacter);
						} else {
							hp2 = Gm.pcCalculation(valStr, targetCharacter);
						}
						// Each cd entry is clamped to ±9999, and the total is clamped to ±99999
						// further down.
						if (hp2 < -9999) {
							hp2 = -9999;
						} else if (hp2 > 9999) {
							hp2 = 9999;
						}
						int attribute = Gm.PC[targetCharacter].getValue("cdAttribute", cdvID);
						// The resistance multiplier only scales damage (hp2 > 0). Healing entries
						// are never reduced by resistance.
						if (Gm.PC[targetCharacter].getValueBoolean("resist", attribute)) {
							if (hp2 > 0) {
								hp2 = (int) Math.ceil((double) hp2 * Gm.SPELL_RESIST);
							}
						}
						int plus = Gm.PC[targetCharacter].getValue("srPlus");
						// Action code 4 is tested here as a parry and adds PARRY_RESIST to srPlus.
						// In the monster branch below the same check uses action code 2.
						if (Gm.PC[targetCharacter].getValue("action", 0) == 4) {
							String text1 = Gm.PARRY_RESIST;
							text1 = Gm.replaceStr(text1, "my\\.", "pc.");
							plus += Gm.pcCalculation(text1, targetCharacter);
						}
						String str2 = Gm.PC[targetCharacter].getValueStr("cdResist", cdvID);
						str2 = Gm.replaceStr(str2, "plus", String.valueOf(plus));
						if (str2.indexOf("pc2") > -1) {
							tmp2 = Gm.pcCalculation(str2, -1, targetCharacter);
						} else {
							tmp2 = Gm.pcCalculation(str2, targetCharacter);
						}
						// A resist roll halves the amount, rounding up. For example, 7 damage
						// becomes ceil(3.5) = 4.
						if (tmp2 >= Gm.dice(1, 100)) {
							hp2 = (int) Math.ceil((double) hp2 / 2);
						}
						memberHP += hp2 * -1;
						int turn = Gm.PC[targetCharacter].getValue("cdTurn", cdvID);
						// A turn value of 0 expires the entry now, after it has applied one last
						// time. Negative turn values are never decremented, so those entries last
						// until something else removes them.
						if (turn == 0) {
							Gm.PC[targetCharacter].removeValue("cdAttribute", cdvID);
							Gm.PC[targetCharacter].removeValue("cdTurn", cdvID);
							Gm.PC[targetCharacter].removeValue("cdValue", cdvID);
							Gm.PC[targetCharacter].removeValue("cdResist", cdvID);
						} else {
							if (turn > 0) {
								turn--;
								Gm.PC[targetCharacter].setValue("cdTurn", cdvID, turn);
							}
							cdvID++;
						}
					}
					if (memberHP < -99999) {
						memberHP = -99999;
					} else if (memberHP > 99999) {
						memberHP = 99999;
					}
					// Characters whose state is above 3 are skipped without a message, although
					// their cd entries have already ticked and been removed.
					if (Gm.PC[targetCharacter].getValue("state") > 3) {
						continue;
					} else if (memberHP == 0) {
						skip = true;
					}
					if (!skip) {
						// When HP is below max, any non-zero change stops the loop. Result codes:
						// 0 means HP reached max, 1 means healed, 2 means damaged.
						if (Gm.PC[targetCharacter].getValue("hp") != Gm.PC[targetCharacter].getValue("hpMax")) {
							Gm.PC[targetCharacter].hpPlus(memberHP);
							if (Gm.PC[targetCharacter].getValue("hp") == Gm.PC[targetCharacter].getValue("hpMax")) {
								stopCharacter = 0;
							} else if (memberHP > 0) {
								stopCharacter = 1;
							} else {
								stopCharacter = 2;
							}
							break;
						} else {
							// At full HP only damage is shown. Healing at full HP has no visible
							// effect, so the loop moves on to the next slot.
							if (memberHP < 0) {
								Gm.PC[targetCharacter].hpPlus(memberHP);
								stopCharacter = 2;
								break;
							} else {
								if (Gm.DEBUG && Gm.FRAME.DebugView) {
									System.out.println("[" + Gm.PC[targetCharacter].getName() + "]"
											+ " HP: " + Gm.PC[targetCharacter].getValue("hp")
											+ "/" + Gm.PC[targetCharacter].getValue("hpMax"));
								}
							}
						}
					}
				}

				if (stopCharacter > -1) { //再帰呼び出しストップ、メッセージ表記
					StringBuffer sb1 = new StringBuffer();
					if (stopCharacter == 0 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //全快
						Gm.SOUND.sePlay("heal");
						sb1.append(Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE"));
					} else if (stopCharacter == 1 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //回復
						Gm.SOUND.sePlay("heal");
						String text1;
						// A separate message key is used when exactly 1 HP is healed, for singular
						// wording.
						if (memberHP == 1) {
							text1 = Gm.DEFAULT_MESAGE.get("CAST_HEALED_1");
						} else {
							text1 = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						}
						text1 = Gm.replaceStr(text1, "\\[value\\]", String.valueOf(memberHP));
						sb1.append(text1);
					} else if (stopCharacter == 2) { //ダメージ
						Gm.PC[targetCharacter].damageAsleep();
						Gm.SOUND.sePlay("hit");
						String text1 = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						text1 = Gm.replaceStr(text1, "\\[damage\\]", String.valueOf(memberHP * -1));
						sb1.append(text1);
					}
					if (Gm.PC[targetCharacter].getValue("state") > 3) {
						sb1.append("<br>");
						sb1.append(Gm.DEFAULT_MESAGE.get("KILLED"));
					}

					// When heal messages are turned off, a heal result shows nothing. The step
					// recurses straight into the next slot instead of waiting for a key press.
					if ((stopCharacter < 2 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) || stopCharacter == 2) {
						String nameStr = Gm.PC[targetCharacter].getName();
						addTurnComment(Gm.replaceStr(sb1.toString(), "\\[target\\]", nameStr));
						stopCharacter = -1;
					} else {
						selectAction("healingEffect,0,0,0");
						return;
					}
				} else {
					// No party character changed in this pass, so check for a wipe-out before the
					// monster phase. win == 1 means the party lost.
					int win = battleEndCheck();
					if (win == 1) {
						BattleMode = false;
						MP.setValueBoolean("viewCg", false);
						Party.actionReset();
						Party.reset();
						Gm.DUNGEON.annihilateProcessing();
						return;
					}
					// Jump the cursor to the start of the monster range. The monster loop starts
					// at TurnCount + 1 = 10.
					TurnCount = 9;
				}
			}

			// Monster phase. Slot i maps to line (i-10)/10 and position (i-10)%10. For example, i
			// = 23 gives line 1, position 3. Position 9 stands for the whole line and is skipped,
			// so each line has 9 monster positions.
			if (TurnCount > 8) {
				int num = MonsterNum.length;
				// The upper bound covers every line: with 4 lines it is 50, so slots 10..49 are
				// visited.
				int monsterNum = (num * 10) + 10;
				int monsterID = 0;
				int monsterHP = 0;
				int tmpLine = 0;
				for (int i = (TurnCount + 1); i < monsterNum; i++) {
					TurnCount++;
					tmp = i - 10;
					tmp2 = tmp % 10;
					tmpLine = tmp / 10;
					if (tmp2 >= 9) { //ライン全体
						continue;
					} else {  //各ライン処理
						monsterID = Monster[tmpLine][tmp2];
						// Empty positions (-1) and dead monsters are skipped without ticking their
						// cd entries.
						if (monsterID < 0 || Gm.MONSTER[monsterID].getValue("hp") < 1) {
							continue;
						} else {
							Gm.MONSTER[monsterID].healingEffect(false);

							int num2 = Gm.MONSTER[monsterID].getValue("setMonster");
							// The base per-turn change is HEALING from the monster data plus
							// healPlus, minus poison. A positive result heals, which is the
							// opposite sign from the cd entries added below.
							monsterHP = Gm.MONSTER_DATA[num2].HEALING + Gm.MONSTER[monsterID].getValue("healPlus")
									+ (Gm.MONSTER[monsterID].getValue("poison") * -1);
							if (monsterHP < -99999) {
								monsterHP = -99999;
							} else if (monsterHP > 99999) {
								monsterHP = 99999;
							}

							int cdvID = 0;
							boolean skip = false;
							tmp = Gm.MONSTER[monsterID].getLength("cdTurn");
							for (int j = 0; j < tmp; j++) {
								int hp2;
								String valStr = Gm.MONSTER[monsterID].getValueStr("cdValue", cdvID);
								if (valStr.indexOf("monster2") > -1) {
									hp2 = Gm.monsterCalculation(valStr, -1, monsterID);
								} else {
									hp2 = Gm.monsterCalculation(valStr, monsterID);
								}

								if (hp2 < -9999) {
									hp2 = -9999;
								} else if (hp2 > 9999) {
									hp2 = 9999;
								}
								int attribute = Gm.MONSTER[monsterID].getValue("cdAttribute", cdvID);
								String attributeStr = String.valueOf(attribute);
								// An attribute found in both RESIST and WEAK_POINT cancels out, so
								// neither multiplier applies. The checks match substrings of those
								// strings.
								if (Gm.MONSTER_DATA[num2].RESIST.indexOf(attributeStr) > -1
										&& Gm.MONSTER_DATA[num2].WEAK_POINT.indexOf(attributeStr) == -1) {
									if (hp2 > 0) {
										hp2 = (int) Math.ceil((double) hp2 * Gm.SPELL_RESIST);
									}
								} else if (Gm.MONSTER_DATA[num2].RESIST.indexOf(attributeStr) == -1
										&& Gm.MONSTER_DATA[num2].WEAK_POINT.indexOf(attributeStr) > -1) {
									if (hp2 > 0) {
										hp2 = (int) Math.ceil((double) hp2 * Gm.SPELL_WEAK);
									}
								}
								int plus = Gm.MONSTER[monsterID].getValue("srPlus");
								if (Gm.MONSTER[monsterID].getValue("action", 0) == 2) {
									String text1 = Gm.PARRY_RESIST;
									text1 = Gm.replaceStr(text1, "my\\.", "monster.");
									plus = plus + Gm.monsterCalculation(text1, monsterID);
								}
								String str2 = Gm.MONSTER[monsterID].getValueStr("cdResist", cdvID);
								str2 = Gm.replaceStr(str2, "plus", String.valueOf(plus));
								if (str2.indexOf("monster2") > -1) {
									tmp2 = Gm.monsterCalculation(str2, -1, monsterID);
								} else {
									tmp2 = Gm.monsterCalculation(str2, monsterID);
								}
								if (tmp2 >= Gm.dice(1, 100)) {
									hp2 = (int) Math.ceil((double) hp2 / 2);
								}
								monsterHP += hp2 * -1;
								int turn = Gm.MONSTER[monsterID].getValue("cdTurn", cdvID);
								if (turn == 0) {
									Gm.MONSTER[monsterID].removeValue("cdAttribute", cdvID);
									Gm.MONSTER[monsterID].removeValue("cdTurn", cdvID);
									Gm.MONSTER[monsterID].removeValue("cdValue", cdvID);
									Gm.MONSTER[monsterID].removeValue("cdResist", cdvID);
								} else {
									if (turn > 0) {
										turn--;
										Gm.MONSTER[monsterID].setValue("cdTurn", cdvID, turn);
									}
									cdvID++;
								}
							}
							if (monsterHP < -99999) {
								monsterHP = -99999;
							} else if (monsterHP > 99999) {
								monsterHP = 99999;
							}
							// Invincible monsters can be healed but never lose HP from these
							// effects.
							if (Gm.MONSTER_DATA[num2].INVINCIBILITY && monsterHP < 0) {
								monsterHP = 0;
							}

							// This check repeats the dead-monster test because
							// healingEffect(false) above may have changed HP.
							if (Gm.MONSTER[monsterID].getValue("hp") < 1) { //死亡しているのでスキップ
								continue;
							} else if (monsterHP == 0) {
								skip = true;
							}
							if (!skip) {
								if (Gm.MONSTER[monsterID].getValue("hp") != Gm.MONSTER[monsterID].getValue("hpMax")) {
									Gm.MONSTER[monsterID].hpPlus(monsterHP);
									if (Gm.MONSTER[monsterID].getValue("hp") == Gm.MONSTER[monsterID].getValue("hpMax")) {
										stopCharacter = 0;
									} else if (monsterHP > 0) {
										stopCharacter = 1;
									} else {
										stopCharacter = 2;
									}
									break;
								} else {
									if (monsterHP < 0) {
										Gm.MONSTER[monsterID].hpPlus(monsterHP);
										stopCharacter = 2;
										break;
									} else {
										if (Gm.DEBUG && Gm.FRAME.DebugView) {
											System.out.println("[" + Gm.MONSTER[monsterID].getValueStr("name", 1)
													+ " (" + ((i - 10) % 10) + ")]"
													+ " HP: " + Gm.MONSTER[monsterID].getValue("hp")
													+ "/" + Gm.MONSTER[monsterID].getValue("hpMax"));
										}
									}
								}
							}
						}
					}
				}

				if (stopCharacter > -1) { //再帰呼び出しストップ、メッセージ表記
					StringBuffer sb1 = new StringBuffer();
					if (stopCharacter == 0 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //全快
						Gm.SOUND.sePlay("heal");
						sb1.append(Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE"));
					} else if (stopCharacter == 1 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //回復
						Gm.SOUND.sePlay("heal");
						String text1;
						if (monsterHP == 1) {
							text1 = Gm.DEFAULT_MESAGE.get("CAST_HEALED_1");
						} else {
							text1 = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						}
						text1 = Gm.replaceStr(text1, "\\[value\\]", String.valueOf(monsterHP));
						sb1.append(text1);
					} else if (stopCharacter == 2) { //ダメージ
						Gm.MONSTER[monsterID].healingEffect(true);
						Gm.SOUND.sePlay("hit");
						String text1 = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						text1 = Gm.replaceStr(text1, "\\[damage\\]", String.valueOf(monsterHP * -1));
						sb1.append(text1);
					}
					// When a monster dies here, its line count drops by one and its EXP is added
					// at this point, so battleEndCheck and the reward total both see it.
					if (Gm.MONSTER[monsterID].getValue("hp") < 1) {
						MonsterNum[tmpLine]--;
						GetExp += Gm.MONSTER[monsterID].getValueLong("exp");
						sb1.append("<br>");
						sb1.append(Gm.DEFAULT_MESAGE.get("KILLED"));
					}
					if ((stopCharacter < 2 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) || stopCharacter == 2) {
						String nameStr = getMonsterName(tmpLine);
						addTurnComment(Gm.replaceStr(sb1.toString(), "\\[target\\]", nameStr));
						stopCharacter = -1;
					} else {
						selectAction("healingEffect,0,0,0");
						return;
					}
				} else {
					// Nothing changed in the monster pass either: end the turn. A win goes to the
					// victory step. Otherwise per-turn state is rebuilt for the next command
					// round.
					int win = battleEndCheck();
					if (win == 2) { //勝ち
						battle("win", 0);
						return;
					}
					PrePc = new ArrayList<Integer>();  //戦闘時行動パーティキャラ初期化
					Pc = -1;
					PcNum = -1;
					// Actions are cleared before check() so second-turn and later eligibility is
					// recomputed from a blank state.
					Party.actionReset();  //一度全員の行動をリセットしてから2ターン目以降用にcheckする
					Party.check();
					monsterDecidedCheck();
					setMonsterList(); //①モンスター隊列整理

					Party.sortNoAction(PartyListStr);  //②コマンド未選択状態をリセットする
					// Plays the reveal animation for newly identified monsters or lines first. It
					// resumes at toCommand2 when done.
					decidedCgChange("toCommand2,0,0,0");
					return;
				}
			}

			// Reached after a message has been queued: shows it and resumes healingEffect from the
			// saved TurnCount on the next key press.
			StringBuffer sb1 = new StringBuffer(battleMessage());
			sb1.append("<>center<>-2<>-1");
			MP.set("text", sb1.toString());
			action = "battle<>healingEffect,0,0,0";
			MP.set("keyInputWait", action);
		} //選択終了処理	選択肢
		else if (action.equals("friendship")) {
			MP.clear("text");
			// A negative item comes from cancelling the prompt, which just shows the friendly
			// encounter again.
			if (item < 0) {
				selectAction("start,0,0,0");
				return;
			} else if (item == 0) { //戦う
				int num = Party.getMemberNum();
				for (int i = 0; i < num; i++) {
					int member = Party.getMember(i);
					// Only members whose state is 0 or 1 and whose alignment is 0 can shift to
					// alignment 2 by fighting.
					if (!(Gm.PC[member].getValue("state") > 1 || Gm.PC[member].getValue("alignment") != 0)) {
						int prob = Gm.pcCalculation(Gm.ALIGNMENT_PROB, member);
						if (prob < 0) {
							prob = 0;
						} else if (prob > 100) {
							prob = 100;
						}
						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("[" + Gm.PC[member].getName() + "]"
									+ " change alignment rate: " + prob + "%");
						}
						if (prob >= Gm.dice(1, 100)) {
							Gm.PC[member].setValue("alignment", 2);
							int itemNum = Gm.PC[member].getItemNum();
							for (int j = 0; j < itemNum; j++) {
								// After an alignment change, equipped items with equip code 1 or 3
								// that now fail curseCheck get equip code 2. check() then
								// recomputes stats.
								if (Gm.PC[member].getValue("equip", j) == 1 || Gm.PC[member].getValue("equip", j) == 3) {
									int item2 = Gm.PC[member].getValue("item", j);
									if (Gm.ITEM[item2].curseCheck(Gm.PC[member])) {
										Gm.PC[member].setValue("equip", j, 2);
									}
								}
							}
							Gm.PC[member].check();
						}
					}
				}
				Start = 0;
				bgmStart();
				setMonsterList();
				Party.sortNoAction(PartyListStr);  //コマンド未選択状態をリセットする
				battle("command", 0);
				return;
			} else if (item == 1) { //立ち去る
				int num = Party.getMemberNum();
				for (int i = 0; i < num; i++) {
					int member = Party.getMember(i);
					// Leaving reverses the rule: only members with alignment 2 can shift to
					// alignment 0.
					if (!(Gm.PC[member].getValue("state") > 1 || Gm.PC[member].getValue("alignment") != 2)) {
						int prob = Gm.pcCalculation(Gm.ALIGNMENT_PROB, member);
						if (prob < 0) {
							prob = 0;
						} else if (prob > 100) {
							prob = 100;
						}
						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("[" + Gm.PC[member].getName() + "]"
									+ " change alignment rate: " + prob + "%");
						}
						if (prob >= Gm.dice(1, 100)) {
							Gm.PC[member].setValue("alignment", 0);
							int itemNum = Gm.PC[member].getItemNum();
							for (int j = 0; j < itemNum; j++) {
								if (Gm.PC[member].getValue("equip", j) == 1 || Gm.PC[member].getValue("equip", j) == 3) {
									int item2 = Gm.PC[member].getValue("item", j);
									if (Gm.ITEM[item2].curseCheck(Gm.PC[member])) {
										Gm.PC[member].setValue("equip", j, 2);
									}
								}
							}
							Gm.PC[member].check();
						}
					}
				}

				returnDungeon("");
				return;
			}
			//decidedcgchange	分割
		} else if (action.equals("decidedCgChange")) {
			// Final step: fully show both lines, delete helper images from index 2 up, then run
			// the step stored in ReturnStr.
			if (item > 5) {  //end
				for (int i = 0; i < 2; i++) {
					if (DecidedChange[i] || LineChange[i]) {
						if (DecidedChange[i]) {     //モザイクを解除する
							MP.cgMozaic(i, 0);
						} else {
							MP.transparentLevel(i, 255);
						}
						DecidedChange[i] = false;
						LineChange[i] = false;
					}
				}
				int len = MP.imageLength();
				for (int i = 2; i < len; i++) {
					MP.cgClear(i); //分割モザイク用のイメージを削除
				}
				selectAction(ReturnStr);
				Gm.EH.clearStopKey();

				return;
			}

			for (int i = 0; i < 2; i++) {
				if (DecidedChange[i]) {    //除々にカラー化
					int moza;
					if (item < 3) {
						if (item == 0) {
							moza = 4;
						} else if (item == 1) {
							moza = 8;
						} else {
							moza = 16;
						}
					} else {
						if (item == 3) {
							// Step 3 copies the saved clear image back from slot i+2, so the
							// remaining steps sharpen the real picture instead of the mosaic.
							MP.cgCopy(i + 2, i, false);
							moza = 16;
						} else if (item == 4) {
							moza = 8;
						} else {
							moza = 4;
						}
					}

					MP.cgMozaic(i, moza);
				} else if (LineChange[i]) {    //除々に不透明にする
					int color = 0;
					if (item == 0) {
						// Alpha rises by 35 per step: 45, 80, 115, 150, 185, 220. The end step
						// sets 255.
						color = 255 - 210;
					} else if (item == 1) {
						color = 255 - 175;
					} else if (item == 2) {
						color = 255 - 140;
					} else if (item == 3) {
						color = 255 - 105;
					} else if (item == 4) {
						color = 255 - 70;
					} else {
						color = 255 - 35;
					}
					MP.transparentLevel(i, color);
				}
			}
			item++;

			StringBuffer command = new StringBuffer("decidedCgChange,"); //最終的にselectActionに戻す
			command.append(String.valueOf(item));
			command.append(",0,0");
			// Re-enters this step with the next frame index after 100 ms.
			Gm.EH.sleepWait("battle", command.toString(), 100);
		} else if (action.equals("toCommand")) {   //選択モード終了、戦闘処理に移行
			bgmStart();
			setMonsterList();
			Party.sortNoAction(PartyListStr);  //コマンド未選択状態をリセットする
			battle("command", 0);
			return;
		} else if (action.equals("toCommand2")) {   //選択モード終了、戦闘処理に移行
			battle("command", 0);
			return;
		} else if (action.equals("toMonsterCommand")) {   //選択モード終了、戦闘処理に移行
			bgmStart();
			setMonsterList(); //隊列初期化、ターン開始
			battle("turnPreparation", 0);
			return;
		} else if (action.equals("toMonsterCommand2")) {   //選択モード終了、戦闘処理に移行
			battle("turnPreparation", 0);
			return;
		} else if (action.equals("command")) {   //戦闘処理に移行
			// Every choice is pushed onto PreSel, including cancels. PreSel.get(0) is read as the
			// top-level action choice.
			PreSel.add(item); //選択済のselectをpreselに保存
			int act = -1;
			if (item > -1) {
				act = SelStack.get(item);   //選択済のselectの行動種別
			}

			// Cancel, or action 9, steps back: it clears the last character that chose an action
			// and shows its command menu again.
			if (item < 0 || act == 9) {
				int num = PrePc.size();
				if (num > 0) {
					Gm.PC[PrePc.get(num - 1)].actionReset();    //行動キャンセルするキャラクター初期化
					PrePc.remove(num - 1);             //前のキャラクターに戻る
				}
				battle("command", 0);
				return;
			}

			// Actions 0, 2, 3 and 7 need a monster line as target.
			if (act == 0 || act == 2 || act == 3 || act == 7) {
				//対象モンスターを選ぶ行動
				StringBuffer sb1 = new StringBuffer(SelStr.get(0));
				sb1.append("<>240<>6<>");
				sb1.append(String.valueOf(PreSel.get(0)));
				MP.set("text", sb1.toString());
				// With no monsters in line 1 only one target line remains, so target 10 (line 0)
				// is chosen without asking.
				if (MonsterNum[1] < 1) {    //選べる対象がなければ自動的に決定
					PrePc.add((int) Pc);
					Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
					Gm.PC[Pc].setValue("action", 2, 10);
					battle("command", 0);
					return;
				}

				if (act == 0) {
					int select2;
					// The selectable range depends on the character's range value for its
					// position. A value of 4 allows only 1 line, anything else allows 2.
					if (Party.frontRankCheck(PcNum)) {
						if ((Gm.PC[Pc].getValue("range", 0)) == 4) {
							select2 = 1;
						} else {
							select2 = 2;
						}
					} else {
						if ((Gm.PC[Pc].getValue("range", 1)) == 4) {
							select2 = 1;
						} else {
							select2 = 2;
						}
					}
					MP.monsterSelectSet(MonsterListStr, 0, (select2));
					action = "monsterSelect";
					MP.set("monsterSelect", action);
				} else if (act == 3) {   //ブレス
					// Breath type 3 hits every line, so no target is asked for.
					if (Gm.PC[Pc].getValue("breath") == 3) {  //全面ブレス
						PrePc.add((int) Pc);
						Gm.PC[Pc].setValue("action", 0, act);
						battle("command", 0);
						return;
					}
					MP.monsterSelectSet(MonsterListStr, 0, 1);
					action = "monsterSelect";
					MP.set("monsterSelect", action);
				} else {	//2 7
					MP.monsterSelectSet(MonsterListStr, 0, 1);
					action = "monsterSelect";
					MP.set("monsterSelect", action);
				}
			} else if (act == 5) { //アイテム選択
				StringBuffer sb1 = new StringBuffer(SelStr.get(0)); //行動選択項目（前に戻る機能用）
				sb1.append("<>240<>6<>");
				sb1.append(String.valueOf(PreSel.get(0)));
				MP.set("text", sb1.toString());

				// Only slots up to the first -1 are scanned. Items the character cannot equip are
				// skipped, and only USE types 0 and 2 are listed.
				String[] selList = new String[Gm.PC[Pc].haveItemBattle()];
				int len = Gm.CLASS_ITEM[Gm.PC[Pc].getValue("pcClass")];
				int[] haveItem = new int[selList.length];
				PreSel2 = new ArrayList<Integer>();
				int count = 0;

				StringBuffer sb2 = new StringBuffer("");
				for (int i = 0; i < len; i++) {
					if (Gm.PC[Pc].getValue("item", i) == -1) {
						break;
					} else {
						int haveItemID = Gm.PC[Pc].getValue("item", i);
						if (Gm.ITEM[haveItemID].USE_EQUIP) {
							if (!Gm.ITEM[haveItemID].equipCheck(Gm.PC[Pc])) {
								continue;
							}
						}
						String[] effectAll = Gm.ITEM[haveItemID].USE.split("</>");
						// USE must have the form "type</>effect". An item without a second part
						// cannot be used in battle.
						if (effectAll.length > 1) {
							int type = Integer.parseInt(effectAll[0]);
							if (type == 0 || type == 2) {
								if (!sb2.toString().equals("")) {
									sb2.append("<br>"); //次の項目があれば改行する
								}
								PreSel2.add(i);
								selList[count] = Gm.PC[Pc].getItemStr(i);
								sb2.append(selList[count]);
								// Unidentified items send -1 to the help list so their details
								// stay hidden.
								if (Gm.PC[Pc].getValue("itemDecided", i) == 1) {
									haveItem[count] = Gm.PC[Pc].getValue("item", i);
								} else {
									haveItem[count] = -1;
								}
								count++;
							}
						}
					}
				}
				int itemBox = Gm.CLASS_ITEM[Gm.PC[Pc].getValue("pcClass")];
				// Blank lines pad the listing to the class's slot count so the menu height stays
				// the same.
				for (int i = count; i < itemBox; i++) {
					sb2.append("<br> ");
				}
				SelStr.add(sb2.toString());

				if (Gm.HELP_COMMENT) {    // help comment
					MP.selLinkCommentSet("battleItem", haveItem);
				}

				// action[1] holds the item slot chosen earlier. It is mapped back to its position
				// in the list so the cursor starts on the same item.
				int itemAction = Gm.PC[Pc].getValue("action", 1);
				count = PreSel2.size();
				if (itemAction < 0) {
					itemAction = 0;
				} else {
					for (int i = 0; i < count; i++) {
						if (PreSel2.get(i) == itemAction) {
							itemAction = i;
							break;
						}
					}
				}
				MP.selectSet("battle", selList, itemAction, 0, 2, itemBox, "130");
				action = "item";
				MP.set("select", action);
			} else if (act == 6) { //特技選択
				StringBuffer sb1 = new StringBuffer(SelStr.get(0)); //行動選択項目（前に戻る機能用）
				sb1.append("<>240<>6<>");
				sb1.append(String.valueOf(PreSel.get(0)));
				MP.set("text", sb1.toString());
				MP.spellSelectSet(Gm.PC[Pc],2);
				return;
			} else if (act == 8) {    //逃げる
				// Running away ends the round at once: all queued party actions are discarded.
				MP.clear("textAll");
				MP.clear("partyStatus");

				Party.actionReset();

				String prob = Gm.replaceStr(Gm.RUN_PROB, "my\\.", "pc.");
				prob = Gm.replaceStr(prob, "target\\.", "monster.");
				prob = replaceAverageLv(prob, 2);
				// In RUN_PROB, "my." refers to the acting character and "target." to the first
				// monster of line 0.
				int runProb = Gm.pcCalculation(prob, Pc, Monster[0][0]);
				int runProb2 = 1;
				int max = MonsterNum.length;
				for (int i = 0; i < max; i++) {
					if (runProb2 == 0) {    //行動可能な敵が見つかった
						break;
					}
					for (int j = 0; j < 9; j++) {

						if (Monster[i][j] > -1 && Gm.MONSTER[Monster[i][j]].possibleToAction()) {
							runProb2 = 0;
							break;
						}
					}
				}
				// When no monster can act, escape is guaranteed.
				if (runProb2 != 0) {    //行動可能な敵がいなければ必ず逃げられる
					runProb = 100;
				}
				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("[" + Gm.PC[Pc].getName() + "]"
							+ " escape rate: " + runProb + "%");
				}
				TurnComment = new ArrayList<String>();
				String text1;
				// runProb is reused here as a plain success flag.
				if (runProb >= Gm.dice(1, 100)) {
					runProb = 1;
					text1 = Gm.DEFAULT_MESAGE.get("FLEE");
				} else {    //逃走失敗
					runProb = 0;
					text1 = Gm.DEFAULT_MESAGE.get("FLEE_NOT");
				}
				String nameStr = Gm.PC[Pc].getName();
				addTurnComment(Gm.replaceStr(text1, "\\[name\\]", nameStr));

				String comment = battleMessage(); //戦闘処理用メッセージ取得
				MP.set("text", comment + "<>center<>-2<>-1");
				if (runProb != 0) {
					action = "battle<>run,0,0,0";
					MP.set("keyInputWait", action);
				} else {
					action = "battle<>toMonsterCommand2,0,0,0";
					MP.set("keyInputWait", action);
				}
			} else {
				PrePc.add((int) Pc);
				Gm.PC[Pc].setValue("action", 0, act);
				battle("command", 0);
				return;
			}
		} else if (action.equals("monsterSelect")) {
			MP.clear("textTopAll");
			if (item >= 0) {
				PrePc.add((int) Pc);
				Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
				// A target value of 10 + line separates monster targets from party member indices
				// (0..).
				Gm.PC[Pc].setValue("action", 2, 10 + item);
				battle("command", 0);
				return;
			} else {
				// A cancelled target pick returns to the menu of the action that led here. For
				// item use it rebuilds the command step for the saved action.
				int act = SelStack.get(PreSel.get(0));
				if (act == 0 || act == 2 || act == 3 || act == 7) {
					battle("command", PreSel.get(0));
					return;
				} else if (act == 5) {
					// The text is cleared twice here; the reason is in the comment above.
					MP.clear("text");//message clear 個々の処理で表記がexecuteAction経由とは違う為、ここでmessageをクリアしてあげる
					MP.clear("text");
					int preAction = PreSel.get(0);
					// The saved choice is removed before re-entering, because the command step
					// pushes it again.
					PreSel.remove(0);
					StringBuffer command = new StringBuffer("command,");
					command.append(String.valueOf(preAction));
					command.append(",0,0");
					selectAction(command.toString());
					return;
				}
			}
		} else if (action.equals("item")) {		   //アイテムselect処理
			MP.selLinkCommentClear();    //clear select item help comment
			if (item < 0) {
				Gm.PC[Pc].setValue("action", 1, -1);
				battle("command", PreSel.get(0));
				return;
			}

			int itemSlot = PreSel2.get(item);
			Gm.PC[Pc].setValue("action", 1, itemSlot);
			int itemID = Gm.PC[Pc].getValue("item", itemSlot);
			String[] skill = Gm.ITEM[itemID].USE.split("</>");
			// Unwraps the effect string. It drops the <notCancel> prefix and the level prefix,
			// then picks the variant by sex when there are two <+> parts and by alignment
			// otherwise.
			skill[1] = Gm.spellEffectReplace(skill[1], 1);
			if (skill[1].indexOf("<notCancel>") > -1) {
				String[] split = skill[1].split("<notCancel>");
				skill[1] = split[1];
			}
			if (skill[1].indexOf("<->") > -1) {
				String[] skillSplit = skill[1].split("<->");
				skill[1] = skillSplit[1];
			}
			if (skill[1].indexOf("<+>") > -1) {
				String[] skillSplit = skill[1].split("<\\+>");
				if (skillSplit.length == 2) {
					skill[1] = skillSplit[Gm.PC[Pc].getValue("sex")];
				} else {
					skill[1] = skillSplit[Gm.PC[Pc].getValue("alignment")];
				}
			}
			int skillID = 0;
			// Effects with random <*> variants keep skillID 0. So do effects that never reach a
			// targeted ID, which are applied with no target.
			if (skill[1].indexOf("<*>") == -1) {
				String[] skillSplit;
				if (skill[1].indexOf("<>") < 0) {
					skillSplit = new String[1];
					skillSplit[0] = skill[1];
				} else {
					skillSplit = skill[1].split("<>");
				}
				int splitLength = skillSplit.length;
				for (int i = 0; i < splitLength; i++) {
					String[] skillSplit2;
					// A part with no comma is given skill ID 0.
					if (skillSplit[i].indexOf(",") < 0) {
						skillSplit2 = new String[2];
						skillSplit2[0] = "-1";
						skillSplit2[1] = "0";
					} else {
						skillSplit2 = skillSplit[i].split(",");
					}
					skillID = Integer.parseInt(skillSplit2[1]);
					// IDs 1, 4 and 6 decide the target type. ID 1 targets a party member; IDs 4
					// and 6 target a monster line.
					if (skillID == 1 || skillID == 4 || skillID == 6) {
						break;
					}
				}
			}

			StringBuffer sb1 = new StringBuffer(SelStr.get(1)); //行動選択項目（前に戻る機能用）
			sb1.append("<>130<>2<>");
			sb1.append(String.valueOf(item));
			MP.set("text", sb1.toString());

			if (skillID == 1) {
				String text1 = Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
				MP.set("textTop", text1 + "<>center<>9<>-1");
				MP.setValue("select", 0);
				MP.setValueStr("mode", "battleItemPcSel");
			} else if (skillID == 4 || skillID == 6) {    //モンスターを対象にする
				if (MonsterNum[1] < 1) {    //選べる対象がなければ自動的に決定
					PrePc.add((int) Pc);
					Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
					Gm.PC[Pc].setValue("action", 2, 10);
					battle("command", 0);
					return;
				}
				String text1 = Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
				MP.set("textTop", text1 + "<>center<>9<>-1");
				MP.monsterSelectSet(MonsterListStr, 0, 1);
				action = "monsterSelect";
				MP.set("monsterSelect", action);
			} else {
				PrePc.add((int) Pc);
				Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
				battle("command", 0);
				return;
			}
		} else if (action.equals("pcSelect")) {
			MP.clear("textTopAll");
			if (item >= 0) {
				PrePc.add((int) Pc);
				Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
				Gm.PC[Pc].setValue("action", 2, item);
				battle("command", 0);
				return;
			} else {   //キャラ選択　キャンセル処理
				MP.clear("text"); //message clear 個々の処理で表記がexecuteAction経由とは違う為、ここでmessageをクリアしてあげる
				MP.clear("text");
				int prePck = PreSel.get(0);
				PreSel.remove(0);
				StringBuffer command = new StringBuffer("command,");
				command.append(String.valueOf(prePck));
				command.append(",0,0");
				selectAction(command.toString());
				return;
			}
		} else if (action.equals("commandSelectEnd")) {  //同じモンスター列を狙う攻撃を分担させる
			// Item 1 and cancel both undo the last character's command.
			if (item >= 0 && item != 1) {
				int member = Party.getMemberNum();
				// Up to four lines are checked, stopping at the first empty one. This assumes
				// MonsterNum has at least four entries or that an empty line appears earlier.
				for (int i = 0; i < 4; i++) {
					if (MonsterNum[i] < 1) {
						break;
					}
					ArrayList<Integer> group = new ArrayList<Integer>();
					for (int j = 0; j < member; j++) {
						int pcID = Party.getMember(j);
						int action2 = Gm.PC[pcID].getValue("action", 0);
						int target = Gm.PC[pcID].getValue("action", 2) - 10;
						int num = Gm.PC[pcID].getValue("groupAtNum");
						if (action2 == 0 || action2 == 2) {
							if (target == i) {
								// Only members with fewer than 2 group attacks take part in the
								// split.
								if (num < 2) {
									group.add(j);
								}
							}
						}
					}
					if (group.size() >= 2 && MonsterNum[i] != 1) { //同じ位置のモンスターをターゲットにしているキャラが2人以上いての処理
						for (int j = 0; j < group.size(); j++) {
							int pcID = Party.getMember(group.get(j));
							int split = j % MonsterNum[i];
							Gm.PC[pcID].setValue("action", 3, split);
						}
					}
				}
				battle("turnPreparation", 0);
				return;
			} else {
				int prePck = PrePc.size();
				Gm.PC[PrePc.get(prePck - 1)].actionReset();    //行動キャンセルするキャラクター初期化
				PrePc.remove(prePck - 1);             //前のキャラクターに戻る
				battle("command", 0);
				return;
			}
		} else if (action.equals("turn")) {   //ターン処理
			// A negative TurnCount means the action sequence has finished and the outcome is
			// settled before the next turn starts.
			if (TurnCount < 0) {
				int win = battleEndCheck();
				if (win == 1) {
					BattleMode = false;
					MP.setValueBoolean("viewCg", false);
					Party.actionReset();
					Party.reset();
					Gm.DUNGEON.annihilateProcessing();
					return;
				} else if (win == 2) { //勝ち
					battle("win", 0);
					return;
				}
				battle("turn", 0);
				return;
			} else {
				// PcNum -2 skips any action, -1 runs a monster action, and any other value runs
				// the party action at that slot.
				if (PcNum != -2) {
					if (PcNum == -1) {
						monsterAction();
					} else {
						pcAction();
					}
				}
				// When a warp is in progress, this step does not queue another message; something
				// else takes over the flow.
				if (Warp == 0) {
					String comment = battleMessage(); //戦闘処理用メッセージ取得
					MP.set("text", comment + "<>center<>-2<>-1");
					action = "battle<>turn,0,0,0";
					MP.set("keyInputWait", action);
				}
			}
		} else if (action.equals("win")) {   //戦闘終了処理
			MP.clear("textAll");

			// Items in HaveItem, stored as comma-separated IDs, are handed out one per key press.
			// When an item cannot be carried, the list is cleared and the step runs again to move
			// on to the chest.
			if (!HaveItem.equals("")) { //アイテム
				String[] itemAry = HaveItem.split(",");
				int item2 = Integer.parseInt(itemAry[0]);
				int decided = 0;
				if (Gm.ITEM_DECIDED) {
					decided = 1;
				}
				int num = Party.putItem(Gm.itemNumCheck(item2), decided);
				if (num <= -1) { //持てない
					HaveItem = "";
					action = "win,0,0,0";
					selectAction(action);
					return;
				} else {    //新しく獲得したアイテムを登録する
					if (Gm.ITEM_DECIDED) {
						Gm.setValueBoolean("itemFlag", Gm.itemNumCheck(item2), true);
					}
					String text1 = Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
					int targetCharacter = Party.getMember(num);
					String nameStr = Gm.PC[targetCharacter].getName();
					text1 = Gm.replaceStr(text1, "\\[name\\]", nameStr);
					String comment;
					if (Gm.ITEM_DECIDED) {
						comment = Gm.ITEM[item2].NAME;
					} else {    //未識別名
						comment = Gm.ITEM[item2].NAME_UNDECIDED;
					}
					addTurnComment(Gm.replaceStr(text1, "\\[item\\]", comment));

					StringBuffer sb1 = new StringBuffer("");  //itemremove
					int itemAryLength = itemAry.length;
					// Removes the item just handled by rebuilding the list from index 1.
					for (int i = 1; i < itemAryLength; i++) {
						if (i > 1) {
							sb1.append(",");
						}
						sb1.append(itemAry[i]);
					}
					HaveItem = sb1.toString();

					String comment2 = battleMessage(); //戦闘処理用メッセージ取得
					MP.set("text", comment2 + "<>center<>-2<>-1");
					action = "battle<>win,0,0,0";
					MP.set("keyInputWait", action);
				}
			} else if (HaveBoxProb >= Gm.dice(1, 100)) { //宝箱発生
				//チェストに入っているtrapIDとレベルを取得
				if (Gm.BOX_NOT) { //宝箱を表記しない
					HaveBoxProb = 0;
					setBoxItem();
					selectAction("win,0,0,0");
					return;
				} else {    //宝箱あり
					Party.sortNoAction(PartyListStr);
					TurnComment = new ArrayList<String>();

					// boxTrap has the form "level<>id,id,...". One ID is picked at random; -1
					// means no trap.
					String[] lvStr = Gm.DUNGEON.getValueStr("boxTrap", Floor).split("<>");
					TrapLv = Integer.parseInt(lvStr[0]);//boxtraplvget
					String[] traplist = lvStr[1].split(",");//boxtraplistget
					Trap = Byte.parseByte(traplist[Gm.dice(1, traplist.length) - 1]);//traprandum
					MP.cgSet(0, "boxClose", 100, 100, 100, 100, false);
					battle("box", 0);
					return;
				}
			} else { //ゴールドのみ　アイテムなし
				String gold = Gm.DUNGEON.getValueStr("boxGold", Floor);
				GetGold = (long) Gm.strCalculation(gold);//calcurationgetgold
				int num = Party.possibleToAction();
				// Gold is split evenly among members who can act, rounded down. For example, 100
				// gold for 3 members gives 33 each. A zero result leaves without a message.
				GetGold = GetGold / num; //行動可能なキャラで山分け
				if (GetGold == 0) {
					returnDungeon("");
					return;
				} else {
					String text1 = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_GOLD");
					String goldstr = Gm.numberFormat(GetGold);
					text1 = Gm.replaceStr(text1, "\\[gold\\]", goldstr);

					String gpstr = Gm.DEFAULT_MESAGE.get("GP");
					int digit = 4;
					// The currency label is cut to 4 characters.
					gpstr = MP.strCut(gpstr, digit);
					text1 = Gm.replaceStr(text1, "\\[GP\\]", gpstr);
					addTurnComment(text1);
					num = Party.getMemberNum();
					for (int i = 0; i < num; i++) {
						int member = Party.getMember(i);
						if (Gm.PC[member].possibleToAction()) {
							long gold2 = Gm.PC[member].getValueLong("gold") + GetGold;
							Gm.PC[member].setValueLong("gold", gold2);
						}
					}
					String comment = battleMessage(); //戦闘処理用メッセージ取得
					MP.set("text", comment + "<>center<>-2<>-1");
					action = "battle<>returnDungeon,0,0,0";
					MP.set("keyInputWait", action);
				}
			}
		} else if (action.equals("selSpell")) {
			if (item >= 0) {
				String str = Effect;
				StringBuffer effect = new StringBuffer("");
				if (str.indexOf("<notCancel>") > -1) {
					String[] split = str.split("<notCancel>");
					str = split[1];
					effect.append("<notCancel>");
				}
				if (str.indexOf("<->") > -1) {
					String[] split = str.split("<->");
					str = split[1];
				}
				String[] effectAll = str.split("<\\*>");
				// Uses the <*> variant that matches the chosen option, keeping the <notCancel>
				// marker.
				effect.append(effectAll[SelStack.get(item)]);
				Effect = Gm.SPELL_EF.spellEffect(2, TurnCount, TargetCount, TargetCount2, Pc, -1, -1, effect.toString());
				Party.check();
				TurnCount = 0;
				TargetCount = 0;
				TargetCount2 = 1;
				// An empty result or "annihilate" ends the action sequence: TurnCount -1 makes the
				// turn step check for a battle end.
				if (!Effect.equals("") && !Effect.equals("annihilate")) {
					TurnCount++;
				} else {
					TurnCount = -1;
				}
				selectAction("turn,0,0,0");
				return;
			} else {   //キャンセル時は選択をやり直す
				MP.selectSet("battle", StrAry, 0, 0, 3, 0, "center");
				MP.set("select", "selSpell");
			} //特技
		} //宝箱コマンド処理
		else if (action.equals("boxCommand")) {
			PreSel.add(item); //選択済のselectをpreselに保存
			// The menu index is turned into a command code: 0 inspect, 1 disarm, 2 spell, 3 item,
			// 4 open, 5 leave.
			if (item > -1) {
				item = SelStack.get(item);
			}

			if (item < 0 || item == 5) {
				returnDungeon("");
				return;
			}
			if (item == 0) {    //調べる
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_INSPECT");
				MP.set("text", text1 + "<>center<>3<>-1");

				String traplevel = Gm.BOX_INSPECT;
				traplevel = Gm.replaceStr(traplevel, "trap\\.lv", String.valueOf(TrapLv));

				// Tmp stores what boxTrapMember returns for the inspect formula with trap.lv
				// replaced. It is passed on to the party picker.
				Tmp = Party.boxTrapMember(traplevel);
				Party.statusSet();
				MP.partySelectSet("battle", "boxInspect", Tmp);
			} else if (item == 1) {    //解除
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_DISARM");
				MP.set("text", text1 + "<>center<>3<>-1");

				String traplevel = Gm.BOX_DISARM;
				traplevel = Gm.replaceStr(traplevel, "trap\\.lv", String.valueOf(TrapLv));

				Tmp = Party.boxTrapMember(traplevel);
				Party.statusSet();
				MP.partySelectSet("battle", "boxDisarm", Tmp);
			} else if (item == 2) { //スペル
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_SPELL");
				MP.set("text", text1 + "<>center<>3<>-1");
				Tmp = Party.boxSpell();
				Party.statusSet();
				MP.partySelectSet("battle", "trapSpell", Tmp);
			} else if (item == 3) { //アイテム
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_ITEM");
				MP.set("text", text1 + "<>center<>3<>-1");
				Tmp = Party.boxItem();
				Party.statusSet();
				MP.partySelectSet("battle", "trapItem", Tmp);
			} else if (item == 4) { //open
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_OPEN");
				MP.set("text", text1 + "<>center<>3<>-1");
				Party.statusSet();
				MP.partySelectSet("battle", "boxOpen", 0);
			}
		} //箱調べ
		else if (action.equals("boxInspect")
				|| action.equals("boxDisarm") || action.equals("boxOpen")) {
			if (item < 0) {    //宝箱コマンドに戻る
				battle("box", 0);
				return;
			} else {
				MP.clear("text");
				MP.clear("partyStatus");
				TrapPc = (byte) item;
				int num = Party.getMember(TrapPc);
				//行動可能か確認
				if (!Gm.PC[num].possibleToAction()) {
					item = PreSel.get(PreSel.size() - 1);
					StringBuffer action2 = new StringBuffer("boxCommand,");
					action2.append(String.valueOf(item));
					action2.append(",0,0");
					selectAction(action2.toString());
					return;
				}
				if (action.equals("boxInspect")) {
					MP.clear("textAll");
					// Each member inspects a chest only once. -2 marks "not yet inspected", and
					// any later attempt shows the same stored result.
					if (Gm.PC[num].getValue("trapInspect") == -2) {       //トラップをまだ調べていない場合
						String prob = Gm.BOX_INSPECT;
						prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
						int inspectProb = Gm.pcCalculation(prob, num);
						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("trap inspect success rate: " + inspectProb + "%");
						}
						if (inspectProb >= Gm.dice(1, 100)) { //調査に成功
							TrapInspect = Trap;
							Gm.PC[num].setValue("trapInspect", TrapInspect);
						} else {
							prob = Gm.TRAP_PROB;
							prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
							int trapProb = Gm.pcCalculation(prob, num);
							if (Gm.DEBUG && Gm.FRAME.DebugView) {
								System.out.println("trap operate rate: " + trapProb + "%");
							}
							// A failed inspection can set off the trap when a TRAP_PROB roll
							// succeeds. When there is no trap, the chest simply opens.
							if (trapProb >= Gm.dice(1, 100)) { //trap発動
								if (Trap == -1) { //罠がない
									MP.clear("textAll");
									String text1 = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
									StringBuffer sb1 = new StringBuffer(" <br>");
									sb1.append(MP.strLengthFitCenter(text1, 54));
									sb1.append("<>center<>-2<>-1");
									MP.set("text", sb1.toString());
									action = "battle<>boxItem,0,0,0";
									MP.set("keyInputWait", action);
									MP.paintRepaint();
									return;
								}

								battle("trapWork", 0);
								return;

							} else {    //全くわからなかった
								// Uniform over -1..TRAP_NAME.length-1, so a wrong reading can also
								// report "no trap".
								TrapInspect = Gm.dice(1, Gm.TRAP_NAME.length + 1) - 2;
								Gm.PC[num].setValue("trapInspect", TrapInspect);
							}
						}
					} else {  //既に調べた
						TrapInspect = Gm.PC[num].getValue("trapInspect");
					}

					String traping;
					if (TrapInspect > -1) {
						traping = Gm.TRAP_NAME[TrapInspect];
					} else {
						traping = Gm.DEFAULT_MESAGE.get("TRAPLESS");
					}
					StringBuffer sb1 = new StringBuffer(" <br>");
					sb1.append(MP.strLengthFitCenter(traping, 54));
					sb1.append("<>center<>-2<>-1");
					MP.set("text", sb1.toString());
					action = "battle<>box,0,0,0";
					MP.set("keyInputWait", action);
				} else if (action.equals("boxDisarm")) {
					String text1 = Gm.DEFAULT_MESAGE.get("CHEST_TRAP");
					MP.set("text", text1 + "<>185<>2<>-1");
					if (TrapInspect > -1) {
						item = TrapInspect;
					} else {
						item = 0;
					}
					MP.selectSet("battle", Gm.TRAP_NAME, item, 0, 4, 0, "185");
					action = "boxDisarm2";
					MP.set("select", action);
				} else if (action.equals("boxOpen")) {
					MP.clear("textAll");
					if (Trap != -1) {  //罠があるかどうか判定
						battle("trapWork", 0);
						return;
					} else {
						String text1 = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
						StringBuffer sb1 = new StringBuffer(" <br>");
						sb1.append(MP.strLengthFitCenter(text1, 54));
						sb1.append("<>center<>-2<>-1");
						MP.set("text", sb1.toString());
						action = "battle<>boxItem,0,0,0";
						MP.set("keyInputWait", action);
					}
				}
			}
		} else if (action.equals("boxDisarm2")) {   //罠の解除
			MP.clear("textAll");
			if (item < 0) {
				int preSel = SelStack.get(PreSel.get(PreSel.size() - 1));
				StringBuffer command = new StringBuffer("boxCommand,");
				command.append(String.valueOf(preSel));
				command.append(",0,0");
				selectAction(command.toString());
				return;
			} else if (Trap == item) {
				//選択キャラの番号を取る
				int targetCharacter = Party.getMember(TrapPc);
				String prob = Gm.BOX_DISARM;
				prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
				int disarmProb = Gm.pcCalculation(prob, targetCharacter);
				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("trap disarm rate: " + disarmProb + "%");
				}
				if (disarmProb >= Gm.dice(1, 100)) {
					String text1 = Gm.DEFAULT_MESAGE.get("TRAP_DISARM");
					StringBuffer sb1 = new StringBuffer(" <br>");
					sb1.append(MP.strLengthFitCenter(text1, 54));
					sb1.append("<>center<>-2<>-1");
					MP.set("text", sb1.toString());
					action = "battle<>boxItem,0,0,0";
					MP.set("keyInputWait", action);
				} else {
					prob = Gm.TRAP_PROB;
					prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
					int trapProb = Gm.pcCalculation(prob, targetCharacter);
					if (Gm.DEBUG && Gm.FRAME.DebugView) {
						System.out.println("trap operate rate: " + trapProb + "%");
					}
					if (trapProb >= Gm.dice(1, 100)) {
						battle("trapWork", 0);
						return;
					} else {
						String text1 = Gm.DEFAULT_MESAGE.get("TRAP_DISARM_NOT");
						StringBuffer sb1 = new StringBuffer(MP.strLengthFitCenter(text1, 54));
						sb1.append("<br> <>center<>-2<>-1");
						MP.set("text", sb1.toString());
						action = "battle<>box,0,0,0";
						MP.set("keyInputWait", action);
					}
				}
			} else if (Trap != -1) {
				battle("trapWork", 0);
				return;
			} else {  //罠がなかった
				String text1 = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
				StringBuffer sb1 = new StringBuffer(" <br>");
				sb1.append(MP.strLengthFitCenter(text1, 54));
				sb1.append("<>center<>-2<>-1");
				MP.set("text", sb1.toString());
				action = "battle<>boxItem,0,0,0";
				MP.set("keyInputWait", action);
			}
		} else if (action.equals("trapSpell")) {
			if (item < 0) { //宝箱コマンドに戻る
				battle("box", 0);
				return;
			} else {
				MP.clear("text");
				TrapPc = (byte) item;
				int num = Party.getMember(TrapPc);
				StockNum = Gm.PC[num].boxSpell();//箱スペルの有無確認,ストックNum
				// A member who cannot act, or has no chest spell (-1), returns to the chest menu.
				if (Gm.PC[num].possibleToAction() && StockNum != -1) {
					MP.setPartySelectLine(TrapPc);
					MP.spellSelectSet(Gm.PC[num], 3);
					return;
				} else {
					MP.clear("partyStatus");
					int preSel = PreSel.get(PreSel.size() - 1); //宝箱コマンドに戻る
					StringBuffer command = new StringBuffer("boxCommand,");
					command.append(String.valueOf(preSel));
					command.append(",0,0");
					selectAction(command.toString());
					return;
				}
			}
		} else if (action.equals("trapItem")) {
			if (item < 0) { //宝箱コマンドに戻る
				battle("box", 0);
				return;
			} else {
				MP.clear("text");
				TrapPc = (byte) item;
				int num = Party.getMember(TrapPc);
				StockNum = Gm.PC[num].boxItem();//宝箱に使えるアイテムの数
				if (!Gm.PC[num].possibleToAction() || StockNum == 0) {
					MP.clear("partyStatus");
					int preSel = PreSel.get(PreSel.size() - 1); //宝箱コマンドに戻る
					StringBuffer command = new StringBuffer("boxCommand,");
					command.append(String.valueOf(preSel));
					command.append(",0,0");
					selectAction(command.toString());
					return;
				}
				//アイテム選択に移行
				MP.setPartySelectLine(TrapPc);
				String[] selList = new String[StockNum];
				int[] haveItem = new int[selList.length];
				PreSel2 = new ArrayList<Integer>();
				int itemBox = Gm.CLASS_ITEM[Gm.PC[num].getValue("pcClass")];
				int count = 0;
				for (int i = 0; i < itemBox; i++) {
					if (Gm.PC[num].getValue("item", i) < 0) {
						break;
					} else {
						int haveItemID = Gm.PC[num].getValue("item", i);
						if (Gm.ITEM[haveItemID].USE_EQUIP) {
							if (!Gm.ITEM[haveItemID].equipCheck(Gm.PC[num])) {
								continue;    //装備できないキャラは使えない
							}
						}
						String[] effectAll = Gm.ITEM[haveItemID].USE.split("</>");
						if (effectAll.length <= 1) {
							continue;
						} else if (effectAll[0].equals("3")) {
							selList[count] = Gm.PC[num].getItemStr(i);
							PreSel2.add(i);
							if (Gm.PC[num].getValue("itemDecided", i) == 1) {
								haveItem[count] = Gm.PC[num].getValue("item", i);
							} else {
								haveItem[count] = -1;
							}
							count++;
						}
					}
				}
				if (Gm.HELP_COMMENT) {
					MP.selLinkCommentSet("battleItem", haveItem);
				}

				MP.setValueBoolean("notEnterSound", true);
				MP.selectSet("battle", selList, 0, 0, 2, itemBox, "130");
				action = "trapItem2";
				MP.set("select", action);
			}
		} else if (action.equals("trapItem2")) {
			MP.selLinkCommentClear();    //clear select item help comment
			if (item < 0) {   //宝箱コマンドに戻る
				MP.setPartySelectLine(-1);
				MP.clear("partyStatus");
				int preSel = PreSel.get(PreSel.size() - 1);
				StringBuffer command = new StringBuffer("boxCommand,");
				command.append(String.valueOf(preSel));
				command.append(",0,0");
				selectAction(command.toString());
				return;
			}

			int targetCharacter = Party.getMember(TrapPc);
			item = PreSel2.get(item);
			int itemID = Gm.PC[targetCharacter].getValue("item", item);
			String[] sklItem = Gm.ITEM[itemID].USE.split("</>");
			StrTmp = Gm.spellEffectReplace(sklItem[1], 1);
			//損壊判定
			if (Gm.ITEM[itemID].BREAK_PROB >= Gm.dice(1, 100)) {
				int breakItem = Gm.ITEM[itemID].BROKEN_ITEM;
				if (breakItem == -1) {
					Gm.PC[targetCharacter].deleteItem(item);
				} else {
					Gm.PC[targetCharacter].setValue("item", item, breakItem);
					if (Gm.ITEM_DECIDED) {
						Gm.PC[targetCharacter].setValue("itemDecided", item, 1);
					} else {
						Gm.PC[targetCharacter].setValue("itemDecided", item, 0);
					}
					Gm.PC[targetCharacter].setValue("equip", item, 0);    //破損アイテムは非装備状態に
				}
				Gm.PC[targetCharacter].check();
			}
			selectAction("trapSpellAndItem,0,0,0");
			return;
		} else if (action.equals("trapSpellAndItem")) {
			MP.clear("textAll");
			MP.setPartySelectLine(-1);
			MP.clear("partyStatus");
			StrTmp = Gm.replaceStr(StrTmp, "<notCancel>", "");
			int level = 1;
			if (StrTmp.indexOf("<->") > -1) {
				String[] levelSp = StrTmp.split("<->");
				level = Integer.parseInt(levelSp[0]);
				StrTmp = levelSp[1];
			}
			if (StrTmp.indexOf("<+>") > -1) {
				String[] split3 = StrTmp.split("<\\+>");
				if (split3.length == 2) {
					StrTmp = split3[Gm.PC[Party.getMember(TrapPc)].getValue("sex")];
				} else if (split3.length == 3) {
					StrTmp = split3[Gm.PC[Party.getMember(TrapPc)].getValue("alignment")];
				}
			}
			int type = 0;
			// The effect only works when the user's level is at least the <-> level prefix (1 by
			// default). Otherwise type stays 0 and nothing happens.
			if (Gm.PC[Party.getMember(TrapPc)].getValue("level") >= level) {
				String[] effectAll = StrTmp.split("<>");
				int length = effectAll.length;
				for (int i = 0; i < length; i++) {
					StrTmp = effectAll[i];
					String[] effect2 = effectAll[i].split(",");
					// Effect codes containing 420 identify the trap and codes containing 421
					// disarm it. StrTmp keeps the part that matched, and its third field is the
					// success formula.
					if (effect2[0].indexOf("420") > -1) {
						type = 1;
						break;
					} else if (effect2[0].indexOf("421") > -1) {
						type = 2;
						break;
					}
				}
			}
			String[] effect2 = StrTmp.split(",");
			int target = Party.getMember(TrapPc);
			if (type == 1) {
				Gm.SOUND.sePlay("spell");
				// Like inspecting, the identify spell gives each member one roll. -2 means unused,
				// and the stored result is shown again afterwards.
				if (Gm.PC[target].getValue("trapSpell") == -2) {
					//まだ使ってない場合
					String prob = effect2[2];
					prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
					int spellProb = Gm.pcCalculation(prob, target);
					if (spellProb >= Gm.dice(1, 100)) {    //スペル成功
						TrapInspect = Trap;
					} else {
						TrapInspect = Gm.dice(1, Gm.TRAP_NAME.length + 1) - 2;
					}
					Gm.PC[target].setValue("trapSpell", TrapInspect); //1回だけ可能な処置
				} else {   //調べた後の場合
					TrapInspect = Gm.PC[target].getValue("trapSpell");
				}

				String spellInspect;
				if (TrapInspect > -1) {
					spellInspect = Gm.TRAP_NAME[TrapInspect];
				} else {
					spellInspect = Gm.DEFAULT_MESAGE.get("TRAPLESS");
				}

				StringBuffer sb1 = new StringBuffer(" <br>");
				sb1.append(MP.strLengthFitCenter(spellInspect, 54));
				sb1.append("<>center<>-2<>-1");
				MP.set("text", sb1.toString());
				action = "battle<>box,0,0,0";
				MP.set("keyInputWait", action);
			} else if (type == 2) {
				Gm.SOUND.sePlay("spell");
				//解除のみ
				String prob = effect2[2];
				prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
				int disarmProb = Gm.pcCalculation(prob, target);
				if (disarmProb >= Gm.dice(1, 100)) {    //解除に成功
					String text1 = Gm.DEFAULT_MESAGE.get("TRAP_DISARM");
					StringBuffer sb1 = new StringBuffer(" <br>");
					sb1.append(MP.strLengthFitCenter(text1, 54));
					sb1.append("<>center<>-2<>-1");
					MP.set("text", sb1.toString());
					action = "battle<>boxItem,0,0,0";
					MP.set("keyInputWait", action);

				} else {    //解除失敗
					String text1 = Gm.DEFAULT_MESAGE.get("TRAP_DISARM_NOT");
					StringBuffer sb1 = new StringBuffer(MP.strLengthFitCenter(text1, 54));
					sb1.append("<br> <>center<>-2<>-1");
					MP.set("text", sb1.toString());
					action = "battle<>box,0,0,0";
					MP.set("keyInputWait", action);
				}
			} else {
				String text1 = Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");
				StringBuffer sb1 = new StringBuffer(MP.strLengthFitCenter(text1, 54));
				sb1.append("<br> <>center<>-2<>-1");
				MP.set("text", sb1.toString());
				action = "battle<>box,0,0,0";
				MP.set("keyInputWait", action);
			}
		} //罠発動処理　2分割

		else if (action.equals("trapWork")) {
			MP.clear("textAll");
			MP.clear("cg");
			int targetCharacter = Party.getMember(TrapPc);
			// TRAP_EFFECT has the form "effect<++>scope,formula<++>sound". Scope 0 is a single
			// roll with no target, 1 is the member who set it off, and any other value hits the
			// whole party.
			String[] effectAll = Gm.TRAP_EFFECT[Trap].split("<\\+\\+>");   //toeffectarray
			String sound = effectAll[2];
			String[] effect2 = effectAll[1].split(",");
			int member = Integer.parseInt(effect2[0]);
			String prob = effect2[1];
			effectAll[0] = Gm.spellEffectReplace(effectAll[0], 3);
			effectAll[0] = Gm.replaceStr(effectAll[0], "trap\\.lv", String.valueOf(TrapLv));
			Effect = "";
			if (member == 0) {  //個別のキャラを対象にしない
				String[] effect3 = effectAll[0].split("<\\+>");
				String[] effect4;
				// Three <+> variants pick by alignment and two by sex. In scope 0, with no member,
				// variant 1 is used for three-part effects and variant 0 otherwise.
				if (effect3.length == 3) {
					effect4 = effect3[1].split("<\\*>");
				} else {
					effect4 = effect3[0].split("<\\*>");
				}

				prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
				int trapProb = Gm.pcCalculation(prob, targetCharacter);

				if (trapProb >= Gm.dice(1, 100)) {    //リジスト失敗
					if (effect4.length == 1) {
						Effect = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, effect4[0]);
					} else {
						// With several <*> options, dice(1, n-1) picks an index from 1..n-1, so
						// option 0 is never chosen here.
						Effect = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, effect4[Gm.dice(1, effect4.length - 1)]);
					}
				}
			} else {
				int num;
				int count;
				if (member == 1) {    //罠を作動させたキャラのみ
					num = TrapPc;
					count = num + 1;
				} else {
					num = 0;
					count = Party.getMemberNum();
				}
				for (int i = num; i < count; i++) {
					int target = Party.getMember(i);
					String[] effect3 = effectAll[0].split("<\\+>");
					String[] effect4;
					if (effect3.length == 3) {
						effect4 = effect3[Gm.PC[target].getValue("alignment")].split("<\\*>");
					} else if (effect3.length == 2) {
						effect4 = effect3[Gm.PC[target].getValue("sex")].split("<\\*>");
					} else {
						effect4 = effect3[0].split("<\\*>");
					}
					prob = Gm.replaceStr(prob, "trap\\.lv", String.valueOf(TrapLv));
					int trapProb = Gm.pcCalculation(prob, target);
					if (trapProb >= Gm.dice(1, 100)) {    //リジスト失敗
						String effect5;
						if (effect4.length == 1) {
							effect5 = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, target, i, -1, effect4[0]);
						} else {
							effect5 = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, target, i, -1, effect4[Gm.dice(1, effect4.length - 1)]);
						}
						// Only the first non-empty result from a member is kept, so it alone
						// decides teleport, return or alarm in trapWork2.
						if (Effect.equals("") && !effect5.equals("")) {
							Effect = effect5;
						}
					}
				}
			}

			// The sound for teleport and return is played in trapWork2 instead.
			if (Effect.indexOf("teleport") == -1 && !Effect.equals("return")) {
				Gm.SOUND.sePlay(sound);
			}

			StringBuffer sb1 = new StringBuffer(Gm.DEFAULT_MESAGE.get("TRAP_OOPS"));
			sb1.append("<br>");
			sb1.append(MP.strLengthFitCenter(Gm.TRAP_NAME[Trap], 54));
			sb1.append("<>center<>-2<>-1");
			MP.set("text", sb1.toString());
			Party.check();
			Party.statusSet();
			action = "battle<>trapWork2,0,0,0";
			MP.set("keyInputWait", action);
		} else if (action.equals("trapWork2")) {
			MP.clear("textAll");
			MP.clear("partyStatus");
			int lead = battleEndCheck();
			if (lead == 1) {
				BattleMode = false;
				MP.setValueBoolean("viewCg", false);
				Party.actionReset();
				Party.reset();
				Gm.DUNGEON.annihilateProcessing();
				return;
			}

			// Warp traps still give out the chest's items and gold before moving the party. Items
			// that cannot be carried are dropped without a message.
			if (Effect.indexOf("teleport") > -1 || Effect.equals("return")) {
				String[] effectAll = Gm.TRAP_EFFECT[Trap].split("<\\+\\+>");   //toeffectarray
				String sound = effectAll[2];
				Gm.SOUND.sePlay(sound);
				String[] skillNumAry;
				setBoxItem();  //アイテムの入手　表記なし
				skillNumAry = HaveItem.split(",");
				int length = skillNumAry.length;
				int decided = 0;
				if (Gm.ITEM_DECIDED) {
					decided = 1;
				}
				for (int i = 0; i < length; i++) {
					if (skillNumAry[i].equals("")) {
						break;
					}
					int itemNum = Integer.parseInt(skillNumAry[i]);
					int tmp = Party.putItem(itemNum, decided);
					if (tmp < 0) {
						break;
					} else if (Gm.ITEM_DECIDED) {
						Gm.setValueBoolean("itemFlag", itemNum, true);
					}
				}
				String gold = Gm.DUNGEON.getValueStr("boxGold", Floor);
				GetGold = (long) Gm.strCalculation(gold);//calcurationgetgold
				int possibleMember = Party.possibleToAction();
				if (possibleMember > 0) {
					GetGold = GetGold / possibleMember; //行動可能なキャラで山分け
					int num = Party.getMemberNum();
					for (int i = 0; i < num; i++) {
						int targetCharacter2 = Party.getMember(i);
						if (Gm.PC[targetCharacter2].possibleToAction()) {
							long goldPC = Gm.PC[targetCharacter2].getValueLong("gold") + GetGold;
							Gm.PC[targetCharacter2].setValueLong("gold", goldPC);
						}
					}
				}

				if (Effect.indexOf("teleport") > -1) {
					String[] effectAll2 = Effect.split(",");
					int minFloor = 0;
					int maxFloor = 0;
					// Teleport effect fields: field 1 "0" allows any floor up to floorMinMax[2],
					// any other value only the current floor. Field 3 "1" allows any non-'b' tile,
					// any other value only tiles already visited.
					if (effectAll2[1].equals("0")) {
						//    all
						minFloor = 0;
						maxFloor = Gm.DUNGEON.getValue("floorMinMax", 2);
					} else {
						//    around
						minFloor = Party.getValue("floor");
						maxFloor = minFloor + 1;
					}
					int width = Gm.DUNGEON.getValue("width");
					int height = Gm.DUNGEON.getValue("height");
					int num3 = Party.getValue("dungeonNumber");
					ArrayList<Integer> warpTile = new ArrayList<Integer>();
					int setNum;
					for (int f = minFloor; f < maxFloor; f++) {
						for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
								if (Gm.DUNGEON.getValueStr("space", f, x, y).charAt(0) == 'b') {
									continue;
								}
								if (effectAll2[3].equals("1")) {
									// Tiles are packed as f*10000 + x*100 + y, which needs x and y
									// below 100. For example, floor 2, x 5, y 7 gives 20507.
									warpTile.add((f * 10000)+(x * 100)+y);
								} else {
									if (Gm.DUNGEON.getCheckedSpace(num3, f, x, y)) {
										warpTile.add((f * 10000)+(x * 100)+y);
									}
								}
							}
						}
					}
					if (warpTile.size() > 0) {
						setNum = warpTile.get(Gm.dice(1, warpTile.size()) - 1);
						int yourFloor = setNum / 10000;
						setNum = setNum % 10000;
						int xPlus = setNum / 100;
						setNum = setNum % 100;
						int yPlus = setNum;
						// A floor change refreshes the vision and light state, spell durations,
						// monster rooms, flags and the floor image before the move.
						if (Party.getValue("floor") != yourFloor) {
							int vision = Gm.DUNGEON.getValue("dVision");
							if (vision == 1001 || vision == -1001) {
								Party.setValue("vision", 0);
								Party.setValueBoolean("light", false);
								if (Gm.DUNGEON.getValueBoolean("light", yourFloor)) {
									Party.setValue("vision", -1002);
								}
							} else if (vision == 0 && Gm.DUNGEON.getValueBoolean("light", yourFloor)) {
								Party.setValue("vision", -1002);
							} else if (vision == -1002) {
								if (!Party.getValueBoolean("light") && !Gm.DUNGEON.getValueBoolean("light", yourFloor)) {
									Party.setValue("vision", 0);
								}
							}
							Party.spellEffectEndCheck(1);
							Gm.DUNGEON.checkedMonsterRoomClear(false);
							Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"), "\\-", "<>"));
							MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", yourFloor));
						}

						Party.setValue("floor", yourFloor);
						Party.setValue("x", xPlus);
						Party.setValue("y", yPlus);
					}
					// When no tile qualifies, the party stays where it is but still leaves as a
					// teleport.
					returnDungeon("teleport");
					return;
				} else if (Effect.equals("return")) {
					BattleMode = false;
					MP.setValueBoolean("viewCg", false);
					Party.reset();
					Party.check();
					MP.setValueStr("mode", "");
					MP.clear("partyStatus");
					Gm.DUNGEON.setValueStr("mode", "");
					Gm.EH.setFlag("returnDungeon", true);
					Gm.EH.setFlag("warp", true);
					Gm.EH.setFlag("keyNot", true);
					return;
				}
			}

			// The alarm summons a new battle: chest items are given now, new monsters are set, and
			// the battle starts over. With "no change" music the dungeon track keeps playing.
			if (Effect.equals("alarm")) {
				HaveBoxProb = 0;
				setBoxItem();
				PrePc = new ArrayList<Integer>();
				Pc = -1;
				PcNum = -1;
				Party.reset();
				monsterSet();
				monsterDecidedCheck();

				EventBgm = "";
				if (MusicNoChange) {
					MusicNoChange = false; //初期化
				} else {
					String dungeonMusic = Party.getValueStr("dungeonMusic");
					if (!dungeonMusic.equals("")) {
						// dungeonMusic has the form "a,b". Only the second field is used, and the
						// -1 limit keeps trailing empty fields.
						String[] split = dungeonMusic.split(",", -1);
						dungeonMusic = split[1];
					} else {
						int floor = Party.getValue("floor");
						if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", floor)) {
							dungeonMusic = Gm.DUNGEON.getValueStr("floorMusic", floor);
						} else {
							dungeonMusic = Gm.DUNGEON.getValueStr("music");
						}
					}
					if (!MonsterBgm.equals("")) {
						if (MonsterBgm.equals("no change")) {
							MonsterBgm = dungeonMusic;
							MusicNoChangeAlarm = true; //no change alarm
						}
					} else if (Bgm.equals("no change")) {
						Bgm = dungeonMusic;
						MusicNoChangeAlarm = true;
					}
				}
				int num = MonsterNum.length;
				for (int i = 0; i < num; i++) {
					DecidedChange[i] = false;
				}
				LineChange[0] = false;
				LineChange[1] = false;
				Start = 0;
				if (PartyStatus) {
					Party.statusSet();
				}
				battle("start", 0);
				return;
			}
			selectAction("boxItem,0,0,0");
			return;
		} else if (action.equals("boxItem")) {
			HaveBoxProb = 0;
			setBoxItem();
			MP.cgSet(0, "boxOpen", 100, 100, 100, 100, false);
			selectAction("win,0,0,0");
			return;
		} else if (action.equals("box")) {
			battle("box", item);
			return;
		} else if (action.equals("returnDungeon")) {
			returnDungeon("");
			return;
		} else if (action.equals("run")) {
			returnDungeon("run");
			return;
		} else if (action.equals("test")) {
			System.out.println("testAction");
		} else {
			System.err.println("BattleMode selectAction error");
		}
		MP.paintRepaint();
	}

	//キー入力
	public void keyPress(String key) {
		MainPanel MP = Gm.FRAME.MP;
		if (Mode.equals("win")) {
			if (key.equals("RealEnter") || key.equals("Enter") || key.equals("Escape") || key.equals("Cancel")) {
				Mode = "";
				MP.clear("textAll");
				MP.clear("textTopAll");
				MP.clear("textUnderAll");
				selectAction("win,0,0,0");
			}
		} else {
			System.err.println("BattleMode keyPress error");
		}
		Gm.EH.setFlag("keyNot", true);
	}

	public void nextPc() {
		PrePc.add((int) Pc);
	}

	public void setValue(String valName, int Tmp1, int Tmp2) {
		if (valName.equals("monsterNum")) {
			MonsterNum[Tmp1] = Tmp2;
		}
	}

	public void setValueLong(String valName, long Tmp) {
		if (valName.equals("getExp")) {
			GetExp = Tmp;
		}
	}

	public void setValueStr(String valName, String Tmp) {
		if (valName.equals("strTmp")) {
			StrTmp = Tmp;
		}
	}

	public int getValue(String key) {
		if (key.equals("stockNum")) {
			return StockNum;
		} else if (key.equals("preSel")) {
			// Returns the most recent choice; PreSel must not be empty.
			return PreSel.get(PreSel.size() - 1);
		} else if (key.equals("turnNum")) {
			return TurnNum;
		} else {
			return 0;
		}
	}

	public int getValue(String valName, int Tmp) {
		if (valName.equals("monsterNum")) {
			return MonsterNum[Tmp];
		} else if (valName.equals("setMonster")) {
			return SetMonster[Tmp];
		} else if (valName.equals("preSel")) {
			return PreSel.get(Tmp);
		}
		return 0;
	}

	public int getValue(String valName, int Tmp1, int Tmp2) {
		if (valName.equals("monster")) {
			return Monster[Tmp1][Tmp2];
		}
		return 0;
	}

	public long getValueLong(String valName) {
		if (valName.equals("getExp")) {
			return GetExp;
		}
		return 0;
	}

	public boolean getValueBoolean(String key) {
		if (key.equals("battleMode")) {
			return BattleMode;
		}
		return false;
	}

	public String getValueStr(String key) {
		if (key.equals("monsterListStr")) {
			return MonsterListStr;
		} else if (key.equals("strTmp")) {
			return StrTmp;
		}
		return "";
	}

	public void reset() {
		BattleMode = false;
	}
}
