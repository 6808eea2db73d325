package classFile;

import java.util.ArrayList;
import java.util.Collections;

/***
 * 戦闘の処理
 *
 */
public class BattleMode {

	//クラス
		private GameMode Gm;

	//変数
		private boolean BattleMode = false;					//戦闘中
		private boolean Subweapon;							//サブウエポンで攻撃
		private boolean SelSpell;							//選択して呪文を使用

		private byte Pc;									//行動中パーティーNo
		private int[][] Monster;							//モンスター
		private int[] MonsterNum;							//同じモンスターの数
		private int[] SetMonster;							//出現モンスター

		private int BattleAction;							//戦闘での行動	0:戦う、1:隠れる、2:不意打ち、3:息、5:アイテム、6:呪文、7:追払う
		private int TurnCount;								//ターン処理の段階
		private int TargetCount;							//攻撃対象モンスターの段階
		private int TargetCount2;							//攻撃対象のグループNoなど
		private int Warp;									//テレポートする	0:テレポートしない 1:ダンジョン内のランダムな場所に移動する 2:帰還する
		private long GetExp;								//得た経験値

		private String Effect;								//呪文効果の処理
		private String[] StrAry;							//選択して発動する呪文の種類を格納したもの

		private PartyModel Party;							//パーティー
		private ArrayList<Integer> SelStack;

		//パーティーの行動処理
		private void pcAction(){
			MainPanel M = Gm.FRAME.MP;

			int action;
			// TurnCount is the stage counter: 0 announces the action and chooses targets, each
			// positive value resolves one step such as one monster hit, and -1 marks this party
			// member's action as done.
			if(TurnCount==0){
				action = this.Gm.PC[Pc].getValue("action",0);
				this.BattleAction = action;
			}else{
				action = this.BattleAction;
			}

			//戦う
			if(action==0 || action==2){
				if(TurnCount==0){
					int target = this.Gm.PC[Pc].getValue("action",2);
					String str = "";
					int equipedNum = -1;

					if(action==0){
						boolean subweapon = this.Subweapon;

						//装備品から今回の攻撃に使う武器を選ぶ
						String AttackKind;

						if(subweapon){
							AttackKind = this.Gm.PC[Pc].getValueStr("attackKindSub");

							equipedNum = this.Gm.PC[Pc].kindEquipedItem(7);
						}else{
							AttackKind = this.Gm.PC[Pc].getValueStr("attackKind");

							equipedNum = this.Gm.PC[Pc].kindEquipedItem(0);
						}

						str = "";
						// A weapon message is drawn at random from the equipped item's
						// BATTLE_FIGHT lines. The item slot used is 7 for the sub weapon and 0 for
						// the main weapon.
						if(equipedNum>-1 && this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT.length>0)
							str = this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT[this.Gm.dice(1,this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT.length)-1];
						// A blank message means the weapon gives no text, so a generic line is
						// picked from the digits in the attack-kind string; with no digits present
						// it falls back to kind 0.
						if(str.matches("| ")){
							equipedNum = -1;

							//戦闘での記述がないときは攻撃の種類からメッセージを選ぶ
							ArrayList<Integer> tempAK = new ArrayList<Integer>();
							if(AttackKind.indexOf("0")>-1)tempAK.add(0);
							if(AttackKind.indexOf("1")>-1)tempAK.add(1);
							if(AttackKind.indexOf("2")>-1)tempAK.add(2);
							if(AttackKind.indexOf("3")>-1)tempAK.add(3);
							if(AttackKind.indexOf("4")>-1)tempAK.add(4);
							if(AttackKind.indexOf("5")>-1)tempAK.add(5);
							if(tempAK.size()==0)tempAK.add(0);
							int akRan = tempAK.get(this.Gm.dice(1,tempAK.size())-1);

							str = "";
							int num = this.Gm.dice(1,2);

							if(akRan==1){
								//刺突攻撃
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_STAB"+num);
							}else if(akRan==2){
								//斬撃攻撃
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_SLASH"+num);
							}else if(akRan==3){
								//打撃攻撃
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_BASH"+num);
							}else if(akRan==6){
								//爪撃攻撃
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_CLAW"+num);
							}else if(akRan==4){
								//炎撃攻撃
								num = this.Gm.dice(1,3);
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_FIRE"+num);
							}else if(akRan==5){
								//噛付き攻撃
								num = this.Gm.dice(1,4);
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_GNAW"+num);
							}else{
								//その他攻撃
								num = this.Gm.dice(1,3);
								str = this.Gm.DEFAULT_MESAGE.get("FIGHT_ATTACK"+num);
							}
						}
					}else{
						//不意打ち
						int num = this.Gm.dice(1,2);
						str = this.Gm.DEFAULT_MESAGE.get("FIGHT_AMBUSH"+num);
					}

					str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
					str = this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target));
					if(action==0 && equipedNum>-1){
						//装備品使用用メッセージ
						if(this.Gm.PC[Pc].getValue("itemDecided",equipedNum)==0){
							str = this.Gm.replaceStr(str,"\\[this\\]",this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].NAME_UNDECIDED);
						}else{
							str = this.Gm.replaceStr(str,"\\[this\\]",this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].NAME);
						}
					}

					addTurnComment(str);

					this.Gm.SOUND.sePlay("attack");

					this.TargetCount2 = target;
					int target2 = this.Gm.PC[Pc].getValue("action",3);

					//攻撃対象モンスターに選択があるときはそのモンスターから攻撃する
					if(target2>-1 && this.Gm.MONSTER[this.Monster[target][target2]].getValue("hp")<1)target2 = -1;

					if(target2>-1){
						this.TargetCount = target2;
					}else{
						this.TargetCount = nextTargetMonster(target,-1);
					}

					this.TurnCount ++;
				}else{
					int target = this.TargetCount2;
					int targetPos = this.TargetCount;

					int targetMonst = this.Monster[target][targetPos];
					MonsterModel target1 = this.Gm.MONSTER[targetMonst];
					MonsterDataModel target2 = this.Gm.MONSTER_DATA[this.SetMonster[target]];

					String str = this.Gm.replaceStr(this.Gm.HIT_DECISION,"my\\.","pc.");
					str = this.Gm.replaceStr(str,"target\\.","monster.");

					// The AC stored in the hit formula is changed only when the target cannot act,
					// is ambushed, or is parrying (action 2); ambush and being unable to act use
					// the non-moving AC even while the monster is parrying.
					if(!target1.possibleToAction() ||  action==2 || target1.getValue("action",0)==2){
						int ac = target1.getValue("ac");
						String acStr;
						if(target1.possibleToAction() && action!=2){
							acStr = this.Gm.replaceStr(this.Gm.PARRY_AC,"my\\.","monster.");
						}else{
							acStr = this.Gm.replaceStr(this.Gm.NON_MOVE_AC,"my\\.","monster.");
						}
						ac+= this.Gm.monsterCalculation(acStr,targetMonst);

						str = this.Gm.replaceStr(str,"monster\\.ac",String.valueOf(ac));
					}

					int rate = this.Gm.pcCalculation(str,Pc,targetMonst);
					if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] attack rate: "+rate+"%");

					int ATLoop = 0;					//命中回数
					int dmgAll = 0;					//与えたダメージ合計
					int dmg;						//一回の与ダメージ
					String dmgStr;					//与ダメージの計算式
					int at;							//攻撃回数
					if(this.Subweapon){
						dmgStr = this.Gm.PC[Pc].getValueStr("dmgSub");
					}else{
						dmgStr = this.Gm.PC[Pc].getValueStr("dmg");
					}
					at = this.Gm.PC[Pc].getValue("at");

					//サブになったら攻撃回数半分
					if(this.Subweapon && this.Gm.PC[Pc].getValueBoolean("subweaponHalf")){
						// Halving rounds up, so 3 attacks become 2 and 1 attack stays 1.
						if(at%2==1)at++;
						at = at/2;
					}

					//「個数,面数,修正値」の各式を計算してダイス式を組み立てる
					String[] dmgData = dmgStr.split(",");
					dmgStr = this.Gm.replaceStr(dmgData[0],"([^n])[Dd]","$1");
					dmgStr = this.Gm.replaceStr(dmgStr,"my\\.","pc.");
					dmgStr = this.Gm.replaceStr(dmgStr,"target\\.","monster.");
					StringBuffer sb = new StringBuffer(String.valueOf(this.Gm.pcCalculation(dmgStr,Pc,targetMonst)));
					sb.append("D");
					dmgStr = this.Gm.replaceStr(dmgData[1],"([^n])[Dd]","$1");
					dmgStr = this.Gm.replaceStr(dmgStr,"my\\.","pc.");
					dmgStr = this.Gm.replaceStr(dmgStr,"target\\.","monster.");
					sb.append(String.valueOf(this.Gm.pcCalculation(dmgStr,Pc,targetMonst)));
					dmgStr = this.Gm.replaceStr(dmgData[2],"([^n])[Dd]","$1");
					dmgStr = this.Gm.replaceStr(dmgStr,"my\\.","pc.");
					dmgStr = this.Gm.replaceStr(dmgStr,"target\\.","monster.");
					dmg = this.Gm.pcCalculation(dmgStr,Pc,targetMonst);
					if(dmg>0){
						sb.append("+");
						sb.append(String.valueOf(dmg));
					}else if(dmg<0){
						sb.append(String.valueOf(dmg));
					}
					dmgStr = sb.toString();

					// Each attack rolls to hit separately against rate as a percentage; each hit
					// rolls damage again and adds dmgPlus, and negative results count as 0.
					for(int i = 0 ; i < at ; i++){
						if(rate>=this.Gm.dice(1,100)){
							ATLoop++;

							dmg = this.Gm.pcCalculation(dmgStr,Pc,targetMonst) + this.Gm.PC[Pc].getValue("dmgPlus");
							if(dmg<0)dmg = 0;

							dmgAll += dmg;
						}
					}

					//特殊攻撃処理
					int poisonRate = 0;
					int asleepRate = 0;
					int paralyzeRate = 0;
					int stoneRate = 0;
					int koRate = 0;
					int critRate = 0;
					// Invincible monsters skip computing the special-attack rates, and those rates
					// stay 0.
					if(!target2.INVINCIBILITY){
						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_POISON,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						poisonRate = this.Gm.pcCalculation(str,Pc,targetMonst);

						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_ASLEEP,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						asleepRate = this.Gm.pcCalculation(str,Pc,targetMonst);

						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_PARALYSIS,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						paralyzeRate = this.Gm.pcCalculation(str,Pc,targetMonst);

						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_STONE,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						stoneRate = this.Gm.pcCalculation(str,Pc,targetMonst);

						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_KO,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						koRate = this.Gm.pcCalculation(str,Pc,targetMonst);

						str = this.Gm.replaceStr(this.Gm.SPECIAL_ATTACK_PROB_CRIT,"my\\.","pc.");
						str = this.Gm.replaceStr(str,"target\\.","monster.");
						critRate = this.Gm.pcCalculation(str,Pc,targetMonst);
					}

					boolean cursedMove = false;
					if(this.Gm.PC[Pc].cursedCheck()>-1)cursedMove = true;

					if(ATLoop>0){
						ArrayList<Integer> effectTmp = new ArrayList<Integer>();

						//特殊効果　0：毒、1：眠り、2：麻痺、3：石化、5：気絶、6：首斬り
						//呪いの状態ではクリティカルの効果を受けない
						if(!cursedMove || !this.Gm.CURSED_NOT_CRITICAL){
							if(!target2.INVINCIBILITY){
								if(this.Gm.PC[Pc].getValue("attackPoison")>0 && target2.RESIST.indexOf("a")==-1){
									// A weak point makes the effect certain, but only when the
									// computed rate is above 0; resistance blocks the effect
									// completely.
									if(target2.WEAK_POINT.indexOf("a")>-1 && poisonRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Poison) rate: 100%");
										effectTmp.add(0);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Poison) rate: "+poisonRate+"%");
										if(poisonRate>=this.Gm.dice(1,100))effectTmp.add(0);
									}
								}

								if(this.Gm.PC[Pc].getValueBoolean("attackAdd",2) && target1.getValue("state")==0 && target1.getValue("asleep")>=0 && target2.RESIST.indexOf("0")==-1){
									if(target2.WEAK_POINT.indexOf("0")>-1 && asleepRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Asleep) rate: 100%");
										effectTmp.add(1);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Asleep) rate: "+asleepRate+"%");
										if(asleepRate>=this.Gm.dice(1,100))effectTmp.add(1);
									}
								}

								if(this.Gm.PC[Pc].getValueBoolean("attackAdd",0) && target1.getValue("state")==0 && target2.RESIST.indexOf("1")==-1){
									if(target2.WEAK_POINT.indexOf("1")>-1 && koRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (K.O.) rate: 100%");
										effectTmp.add(5);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (K.O.) rate: "+koRate+"%");
										if(koRate>=this.Gm.dice(1,100))effectTmp.add(5);
									}
								}

								if(this.Gm.PC[Pc].getValueBoolean("attackAdd",3) && target1.getValue("state")==0 && target2.RESIST.indexOf("b")==-1){
									if(target2.WEAK_POINT.indexOf("b")>-1 && paralyzeRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Paralysis) rate: 100%");
										effectTmp.add(2);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Paralysis) rate: "+paralyzeRate+"%");
										if(paralyzeRate>=this.Gm.dice(1,100))effectTmp.add(2);
									}
								}

								if(this.Gm.PC[Pc].getValueBoolean("attackAdd",4) && target1.getValue("state")<2 && target2.RESIST.indexOf("c")==-1){
									if(target2.WEAK_POINT.indexOf("c")>-1 && stoneRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Stone) rate: 100%");
										effectTmp.add(3);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Stone) rate: "+stoneRate+"%");
										if(stoneRate>=this.Gm.dice(1,100))effectTmp.add(3);
									}
								}

								if(this.Gm.PC[Pc].getValueBoolean("attackAdd",1) && target2.RESIST.indexOf("2")==-1){
									if(target2.WEAK_POINT.indexOf("2")>-1 && critRate>0){
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Critical) rate: 100%");
										effectTmp.add(6);
									}else{
										if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] special attack (Critical) rate: "+critRate+"%");
										if(critRate>=this.Gm.dice(1,100))effectTmp.add(6);
									}
								}
							}
						}

						// Decapitation replaces the normal damage step, so no damage message is
						// shown and HP is set straight to 0 below.
						if(effectTmp.indexOf(6)==-1){
							//モンスターが動けない、パスのときは打撃補正
							if(!target1.possibleToAction() || action==2)dmgAll = (int)Math.floor(dmgAll * this.Gm.NON_MOVE_DMG);

							//攻撃タイプによってダメージ補正
							byte type = target2.TYPE;
							// A type bonus scales damage by the formula as a percentage, limited
							// to 0 to 1000, so 150 gives ×1.5 and anything over 1000 gives ×10.
							if(this.Gm.PC[Pc].getValueBoolean("attack",type)){
								int era = this.Gm.pcCalculation(this.Gm.BATTLE_ATTACK_EFFECT,Pc,targetMonst);
								if(era<0){
									era = 0;
								}else if(era>1000){
									era = 1000;
								}
								dmgAll = (int)Math.floor(dmgAll * (era/100d));
							}

							if(target2.INVINCIBILITY)dmgAll = 0;

							String str2;
							if(ATLoop==1){
								str2 = this.Gm.DEFAULT_MESAGE.get("FIGHT_HIT_1");
							}else if(ATLoop==2){
								str2 = this.Gm.DEFAULT_MESAGE.get("FIGHT_HIT_2");
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("FIGHT_HIT");
							}

							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							str2 = this.Gm.replaceStr(str2,"\\[hit\\]",String.valueOf(ATLoop));
							str2 = this.Gm.replaceStr(str2,"\\[damage\\]",String.valueOf(dmgAll));

							addTurnComment(str2);
							this.Gm.SOUND.sePlay("hit");

							target1.hpPlus(dmgAll * -1);

							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] HP: "+this.Gm.MONSTER[targetMonst].getValue("hp")+"/"+this.Gm.MONSTER[targetMonst].getValue("hpMax"));

							target1.healingEffect(true);
						}

						String failedMsg = "";				//追加攻撃効果の表示
						int effectNum = 0;					//表示した追加効果の数

						if(effectTmp.indexOf(0)>-1){
							//毒
							int poi = target1.getValue("poison") + this.Gm.PC[Pc].getValue("attackPoison");
							// Poison counters add up and are limited to the range 0 to 9999.
							if(poi<0){
								poi = 0;
							}else if(poi>9999){
								poi = 9999;
							}
							target1.setValue("poison",poi);

							String str2 = this.Gm.DEFAULT_MESAGE.get("BE_POISONED");
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							failedMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(1)>-1){
							//眠らせる
							String expStr = this.Gm.replaceStr(this.Gm.ASLEEP,"my\\.","pc.");
							expStr = this.Gm.replaceStr(expStr,"target\\.","monster.");
							int turn = this.Gm.pcCalculation(expStr,Pc,targetMonst);
							if(turn<0)turn = turn*-1;

							target1.setValue("asleep",turn + target1.getValue("asleep"));

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT");
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT_IT");
							}

							// failedMsg breaks its line after the second and fourth effect, so at
							// most two effect messages share a line.
							if(effectNum==2 || effectNum==4)failedMsg += "<br>";
							failedMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(5)>-1){
							//気絶
							target1.setValue("asleep",-1);

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("FAINTED");
								str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("FAINTED_IT");
							}

							if(effectNum==2 || effectNum==4)failedMsg += "<br>";
							failedMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(2)>-1){
							//麻痺
							target1.setValue("state",1);
							target1.setValue("asleep",0);

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_PARALYZED_IT");
							}

							if(effectNum==2 || effectNum==4)failedMsg += "<br>";
							failedMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(3)>-1){
							//石化
							target1.setValue("state",2);
							target1.setValue("asleep",0);

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_STONED");
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_STONED_IT");
							}

							if(effectNum==2 || effectNum==4)failedMsg += "<br>";
							failedMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(6)>-1){
							//首斬り
							Gm.SOUND.sePlay("critical");

							target1.setValue("hp",0);
							// MonsterNum is lowered once for each kill here; decapitation and
							// normal death are exclusive, so a monster cannot be counted twice.
							MonsterNum[target]--;
							this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);

							GetExp += target1.getValueLong("exp");

							String str2 = this.Gm.DEFAULT_MESAGE.get("DECAPITATED");
							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							if(effectNum>0)failedMsg += "<br>";
							failedMsg += str2;
						}else if(target1.getValue("hp")<1){
							MonsterNum[target]--;
							this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);

							GetExp += target1.getValueLong("exp");

							String str2 = this.Gm.DEFAULT_MESAGE.get("KILLED");
							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							if(effectNum>0)failedMsg += "<br>";
							failedMsg += str2;
						}

						if(!failedMsg.equals(""))addTurnComment(failedMsg);
					}else{
						//Miss（当たらなかった）
						str = this.Gm.DEFAULT_MESAGE.get("FIGHT_MISS");
						str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
						str = this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target));

						addTurnComment(str);
					}

					// The next living monster in the same group is found before deciding whether
					// to keep attacking.
					this.TargetCount = nextTargetMonster(target,targetPos);

					int groupNum = 0;							//最大攻撃回数
					if(this.Subweapon){
						groupNum = this.Gm.PC[Pc].getValue("groupAtNumSub");
					}else{
						groupNum = this.Gm.PC[Pc].getValue("groupAtNum");
					}

					//＊その個体の最大攻撃回数より大きかったらコンプリート
					//＊複数モンスターに同じ攻撃ができるとき、次のモンスターがいるなら攻撃を続ける
					if(this.TargetCount>=0 && TurnCount<groupNum){
						this.TurnCount++;
					}else if(this.Subweapon){
						this.TurnCount = -1;
						this.Subweapon = false;
					}else if(!this.Gm.PC[Pc].getValueStr("dmgSub").equals("") && this.MonsterNum[target]>0){
						//サブウエポンで攻撃
						this.Subweapon = true;
						this.TurnCount = 0;
					}else{
						this.TurnCount = -1;
					}
				}
			}else if(action==1){
				//隠れる
				int target = this.Monster[0][0];

				String expStr = this.Gm.replaceStr(this.Gm.HIDE_PROB,"my\\.","pc.");
				expStr = this.Gm.replaceStr(expStr,"target\\.","monster.");

				int hideRate = this.Gm.pcCalculation(expStr,Pc,target);
				if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] hide rate: "+hideRate+"%");

				String str;
				if(hideRate>=this.Gm.dice(1,100)){
					str = this.Gm.DEFAULT_MESAGE.get("HIDING");
					this.Gm.PC[Pc].setValueBoolean("hide",true);
				}else{
					str = this.Gm.DEFAULT_MESAGE.get("HIDING_NOT");
				}

				str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());

				addTurnComment(str);

				//行動終了させる
				this.TurnCount = -1;
			}else if(action==3){
				//息
				if(TurnCount==0){
					String str;

					if(this.Gm.PC[Pc].getValue("breath")==3){
						//全グループへの息
						String str2 = this.Gm.DEFAULT_MESAGE.get("BREATH_ON_MONSTER");
						str = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());

						this.TargetCount2 = nextTargetMonster2(-1);
						this.TargetCount = nextTargetMonster(this.TargetCount2,-1);
					}else{
						//選択したグループへの息
						int target2 = this.Gm.PC[Pc].getValue("action",2);

						String str2 = this.Gm.DEFAULT_MESAGE.get("BREATH_AT_TARGET");
						str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
						str = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target2));

						this.TargetCount2 = target2;
						this.TargetCount = nextTargetMonster(target2,-1);
					}

					addTurnComment(str);

					this.TurnCount++;
				}else{
					int target = this.TargetCount2;
					int targetPos = this.TargetCount;

					int targetMonst = this.Monster[target][targetPos];
					MonsterModel target1 = this.Gm.MONSTER[targetMonst];
					MonsterDataModel target2 = this.Gm.MONSTER_DATA[this.SetMonster[target]];

					int barrier = target1.getValue("breathBarrier");
					if(barrier>0){
						//息を防ぐ効果が残っているときは無効
						barrier--;
						target1.setValue("breathBarrier",barrier);

						String str = this.Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");
						addTurnComment(this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target)));
					}else{
						String str = this.Gm.replaceStr(this.Gm.BREATH_DMG,"my\\.","pc.");
						int brDamage = this.Gm.pcCalculation(str,Pc);

						//種族の息の属性
						byte attribute = this.Gm.RACE_BREATH_ATTRIBUTE[this.Gm.PC[Pc].getValue("race")];
						String cat;
						if(attribute==0){
							cat = "0";
						}else if(attribute==1){
							cat = "a";
						}else if(attribute==2){
							cat = "b";
						}else if(attribute==3){
							cat = "c";
						}else if(attribute==4){
							cat = "3";
						}else if(attribute==5){
							cat = "4";
						}else if(attribute==6){
							cat = "5";
						}else if(attribute==7){
							cat = "6";
						}else if(attribute==8){
							cat = "7";
						}else{
							cat = "8";
						}

						//属性による補正
						if(target2.RESIST.indexOf(cat)>-1 && target2.WEAK_POINT.indexOf(cat)==-1){
							brDamage = (int)Math.ceil(brDamage * this.Gm.SPELL_RESIST);
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] resist by attribute");
						}else if(target2.RESIST.indexOf(cat)==-1 && target2.WEAK_POINT.indexOf(cat)>-1){
							brDamage = (int)Math.ceil(brDamage * this.Gm.SPELL_WEAK);
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] weak point by attribute");
						}

						String expStr = this.Gm.replaceStr(this.Gm.BREATH_RESIST_PROB,"my\\.","pc.");
						expStr = this.Gm.replaceStr(expStr,"target\\.","monster.");

						int resist = target1.getValue("brPlus");
						if(target1.getValue("action",0)==2){
							//防御中
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] parry");
							String parryStr = this.Gm.replaceStr(this.Gm.PARRY_RESIST,"my\\.","monster.");
							resist += this.Gm.monsterCalculation(parryStr,targetMonst);
						}
						// The literal "plus" in the formula is replaced with the monster's breath
						// resistance plus any parry bonus.
						expStr = this.Gm.replaceStr(expStr,"plus",String.valueOf(resist));

						int resistRate = this.Gm.pcCalculation(expStr,Pc,targetMonst);
						if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] breath resist rate: "+resistRate+"%");

						//抵抗に成功したらダメージ半分
						if(resistRate>=this.Gm.dice(1,100)){
							brDamage = (int)Math.ceil(brDamage/2d);
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] resist success");
						}

						if(target2.INVINCIBILITY)brDamage = 0;

						String str2 = this.Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
						str2 = this.Gm.replaceStr(str2,"\\[damage\\]",String.valueOf(brDamage));

						addTurnComment(str2);
						Gm.SOUND.sePlay("hit");

						target1.hpPlus(brDamage * -1);

						if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] HP: "+this.Gm.MONSTER[targetMonst].getValue("hp")+"/"+this.Gm.MONSTER[targetMonst].getValue("hpMax"));

						target1.healingEffect(true);

						if(target1.getValue("hp")<1){
							str2 = this.Gm.DEFAULT_MESAGE.get("KILLED");
							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							addTurnComment(str2);

							MonsterNum[target]--;

							//倒した人を記録する
							this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);
							GetExp += target1.getValueLong("exp");
						}
					}

					this.TargetCount = nextTargetMonster(this.TargetCount2,this.TargetCount);

					// Breath mode 3 moves on through every group, mode 2 covers the chosen group,
					// and any other mode hits only one monster.
					if(this.Gm.PC[Pc].getValue("breath")==3){
						//全グループへの息
						if(this.TargetCount<0){
							//グループの終わり
							this.TargetCount2 = nextTargetMonster2(this.TargetCount2);

							if(this.TargetCount2<0){
								this.TurnCount = -1;
							}else{
								this.TargetCount = nextTargetMonster(this.TargetCount2,-1);
							}
						}
					}else if(this.Gm.PC[Pc].getValue("breath")==2){
						//グループ全体
						if(this.TargetCount<0){
							this.TurnCount = -1;
						}
					}else{
						this.TurnCount = -1;
					}
				}
			}else if(action==7){
				//追払う
				int target = this.Gm.PC[Pc].getValue("action",2);
				MonsterDataModel targetData = this.Gm.MONSTER_DATA[this.SetMonster[target]];
				// The monster type is matched in hexadecimal against the class's dispel list, so
				// types of 10 and above need their letter codes (for example 10 is "a").
				String type = Integer.toHexString(targetData.TYPE);

				int dispelled = 0;							//追払った数
				int pcClass = this.Gm.PC[Pc].getValue("pcClass");

				//職業ごとに追払えるモンスターの種類が決まっている
				if(this.Gm.CLASS_DISPELL_KIND[pcClass].indexOf(type)>-1){
					// A group holds at most nine slots, and a negative id ends the list early.
					for(int i = 0 ; i < 9 ; i++){
						int targetMonst = this.Monster[target][i];
						if(targetMonst<0)break;

						MonsterModel target1 = this.Gm.MONSTER[targetMonst];
						if(target1.getValue("hp")>=1){
							String expStr = this.Gm.replaceStr(this.Gm.DISPELL_PROB,"my\\.","pc.");
							expStr = this.Gm.replaceStr(expStr,"target\\.","monster.");

							int dispellRate = this.Gm.pcCalculation(expStr,Pc,targetMonst);
							if(targetData.INVINCIBILITY)dispellRate = 0;
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.PC[Pc].getName()+"] dispell rate: "+dispellRate+"%");

							if(dispellRate>=this.Gm.dice(1,100)){
								dispelled++;

								target1.setValue("hp",0);
								MonsterNum[target]--;
								this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);

								// Dispelled monsters give DISPELL_EXP percent of their experience,
								// rounded down.
								GetExp += (long)Math.floor(target1.getValueLong("exp") * (this.Gm.DISPELL_EXP/100d));
							}
						}
					}
				}

				String str;
				if(dispelled==1){
					str = this.Gm.DEFAULT_MESAGE.get("DISPELL_1");
				}else if(dispelled>1){
					str = this.Gm.DEFAULT_MESAGE.get("DISPELL");
				}else{
					str = this.Gm.DEFAULT_MESAGE.get("DISPELL_FAIL");
				}

				str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
				str = this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target));
				str = this.Gm.replaceStr(str,"\\[value\\]",String.valueOf(dispelled));

				addTurnComment(str);

				this.TurnCount = -1;
			}else if(action==5 || action==6){
				//アイテム使用　呪文
				if(TurnCount==0){
					int skLv;
					int skNumber;
					int spLv;
					int skKind;

					int itemKind = 0;
					int itemNumber = 0;
					int effectType = 0;					//0:呪文 3:アイテム

					if(action==5){
						itemKind = this.Gm.PC[Pc].getValue("action",1);
						itemNumber = this.Gm.PC[Pc].getValue("item",itemKind);
						String[] tem = this.Gm.ITEM[itemNumber].USE.split("</>");

						//アイテムの効果の抽出とフラッグの置き換え処理
						this.Effect = this.Gm.spellEffectReplace(tem[1],1);

						effectType = 3;

						//アイテムでは所持品の位置と番号を効果処理に渡す
						skKind = itemKind;
						spLv = itemNumber;

						String str = this.Gm.DEFAULT_MESAGE.get("USED_ITEM");
						str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
						if(this.Gm.PC[Pc].getValue("itemDecided",itemKind)==1){
							str = this.Gm.replaceStr(str,"\\[item\\]",this.Gm.ITEM[itemNumber].NAME);
						}else{
							str = this.Gm.replaceStr(str,"\\[item\\]",this.Gm.ITEM[itemNumber].NAME_UNDECIDED);
						}

						addTurnComment(str);
					}else{
						// The action value packs three decimal digits: kind, level, number. For
						// example 215 gives kind 2, level 1, number 5. Each part is then clamped
						// so it cannot go past the spell tables.
						skLv = this.Gm.PC[Pc].getValue("action",1);
						skNumber = skLv % 10;
						skLv = (skLv-skNumber)/10;
						spLv = skLv % 10;
						skKind = (skLv-spLv)/10;

						if(skKind>=this.Gm.SPELL_KIND)skKind = this.Gm.SPELL_KIND-1;
						if(spLv>=this.Gm.SPELL_LVMAX)spLv = this.Gm.SPELL_LVMAX-1;
						if(skNumber>=6)skNumber = 5;

						//選択した術の効果を抽出
						this.Effect = this.Gm.SPELL_EFFECT[skKind][spLv][skNumber];

						this.Effect = this.Gm.spellEffectReplace(this.Effect,0);

						effectType = 0;

						//術使用メッセージ
						String str = this.Gm.DEFAULT_MESAGE.get("CAST_SPELL");
						str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());

						String[] spellData = this.Gm.SPELL[skKind][spLv][skNumber].split("<>");
						str = this.Gm.replaceStr(str,"\\[spell\\]",spellData[0]);

						addTurnComment(str);
					}

					int target = 0;

					boolean canCast = true;						//必要レベルを満たしているか
					String effect = this.Effect;

					StringBuffer txSb = new StringBuffer("");
					if(effect.indexOf("<notCancel>")>-1){
						txSb.append("<notCancel>");
						effect = effect.split("<notCancel>")[1];
					}

					//スペル発動に必要なレベル
					if(effect.indexOf("<->")>-1){
						String[] tem = effect.split("<->");
						effect = tem[1];
						txSb.append(tem[0]);
						txSb.append("<->");

						int lv = Integer.parseInt(tem[0]);
						if(this.Gm.PC[Pc].getValue("level")<lv)canCast = false;
					}

					//性別または属性による分岐
					if(effect.indexOf("<+>")>-1){
						String[] tem = effect.split("<\\+>");

						if(tem.length==2){
							// Two variants choose by sex and any other count chooses by alignment,
							// so the stored value has to be a valid index into the split parts.
							effect = tem[this.Gm.PC[Pc].getValue("sex")];
						}else{
							effect = tem[this.Gm.PC[Pc].getValue("alignment")];
						}
					}

					//選択またはランダムな効果
					if(effect.indexOf("<*>")>-1){
						target = -1;

						String[] arr = effect.split("<\\*>");

						//ランダムか選択か
						if(arr[0].equals("random")){
							// The "random" head is arr[0], so one of the remaining arr.length-1
							// variants is picked; a "random" with no variants leaves dice with a
							// range of zero.
							int ran = this.Gm.dice(1,arr.length-1) - 1;
							effect = arr[1+ran];
						}else{
							if(canCast){
								if((action==5 || this.Gm.PC[Pc].getValue("mp",skKind,spLv)>0) && this.Gm.PC[Pc].getValue("silence")==0){

									this.SelSpell = true;

									int probLength;						//表示する選択肢の数
									ArrayList<Integer> countTmp = new ArrayList<Integer>();
									int length = arr.length;

									// At most ten options are copied. countTmp holds zero-based
									// ids, while arr entries start at index 1 after the label part
									// in arr[0], so id i-1 matches arr[i].
									for(int i = 1 ; i < length && i <= 10 ; i++){
										if(i>1)txSb.append("<*>");
										txSb.append(arr[i]);

										countTmp.add(i-1);				//idが１から始まる制御文字に注意
									}

									this.Effect = txSb.toString();

									//arr[0]は「表示数,選択肢名1,選択肢名2,...」

									//選択番号を指定数に制限
									String[] dum = arr[0].split(",");
									probLength = Integer.parseInt(dum[0]);

									int allLength = countTmp.size();

									// The number shown is kept between 1 and the number of
									// options; because allLength is at most ten, the last branch
									// can only apply if more than ten options were stored.
									if(probLength<1)probLength = 1;
									else if(probLength>allLength)probLength = allLength;
									else if(probLength>10)probLength = 10;

									//表示する選択肢をランダムに選ぶ
									int dice;
									this.SelStack = new ArrayList<Integer>();
									int mm = 0;

									// This draws probLength distinct options without repeats by
									// removing each one once chosen; the sort afterwards keeps
									// them in their stored order on screen.
									while(allLength>0){
										dice = this.Gm.dice(1,allLength)-1;
										this.SelStack.add(countTmp.get(dice));
										countTmp.remove(dice);

										allLength = countTmp.size();

										mm++;
										if(mm>=probLength)break;
									}

									Collections.sort(this.SelStack);

									//選択肢を表示
									int poolLength = this.SelStack.size();
									this.StrAry = new String[poolLength];
									for(int i = 0 ; i < poolLength ; i++){
										//<**>はカンマに戻す
										this.StrAry[i] = dum[SelStack.get(i)+1];
										this.StrAry[i] = this.Gm.replaceStr(this.StrAry[i],"<\\*\\*>",",");
									}

									// While waiting for the player's choice the turn fields are
									// reused to hold the spell kind, the spell level and the
									// effect type (0 spell, 3 item); the selection handler has to
									// read them back before TurnCount means a turn stage again.
									this.TurnCount = skKind;
									this.TargetCount = spLv;
									this.TargetCount2 = effectType;

									M.selectSet("battle",this.StrAry,0,0,3,0,"center");
									M.set("select","selSpell");

									this.Gm.SOUND.sePlay("spell");

									return;
								}
							}
						}
					}

					txSb.append(effect);
					this.Effect = txSb.toString();

					String[] arrY;
					if(effect.indexOf("<>")<0){
						arrY = new String[1];
						arrY[0] = effect;
					}else{
						arrY = effect.split("<>");
					}

					//効果解析
					if(target==0){
						int effectLength = arrY.length;
						for(int i = 0 ; i < effectLength ; i++){
							String[] effectArray;
							if(arrY[i].indexOf(",")<0){
								effectArray = new String[2];
								effectArray[0] = "-1";
								effectArray[1] = "0";
							}else{
								effectArray = arrY[i].split(",");
							}

							// An entry with no comma counts as target 0. The first entry whose
							// target is monsters (1) or party (4 or 6) decides the target for the
							// whole effect.
							target = Integer.parseInt(effectArray[1]);

							if(target==1 || target==4|| target==6)break;
						}
					}

					int target2 = this.Gm.PC[Pc].getValue("action",2);

					// Silence is checked before MP, so a silenced caster shows the cannot-speak
					// message even when out of MP. Items (action 5) skip both checks.
					if(action==6 && this.Gm.PC[Pc].getValue("silence")!=0){
						//使用できないとき
						this.Effect = "notCast";
					}else if(action==6 && this.Gm.PC[Pc].getValue("mp",skKind,spLv)<1){
						//M.Mpが足りないとき
						this.Effect = "none";
					}else if(target==1){
						//モンスター
						this.Effect = this.Gm.SPELL_EF.spellEffect(2,skKind,spLv,effectType,Pc,target2,-1,this.Effect);
					}else if(target==4 || target==6){
						//パーティー
						this.Effect = this.Gm.SPELL_EF.spellEffect(2,skKind,spLv,effectType,Pc,-1,target2,this.Effect);
					}else{
						this.Effect = this.Gm.SPELL_EF.spellEffect(2,skKind,spLv,effectType,Pc,-1,-1,this.Effect);
					}

					this.Party.check();

					//呪文のとき、または効果があったとき発動音
					if(action==6 || !this.Effect.equals("none")){
						if(!this.Effect.equals("notCast"))this.Gm.SOUND.sePlay("spell");
					}

					// These reset values are the cursors the later turns use: TargetCount picks
					// the "<->" section and TargetCount2 the "<>" entry, which starts at 1 because
					// entry 0 is the target code.
					this.TargetCount = 0;
					this.TargetCount2 = 1;

					// An empty result or "annihilate" ends the action right away, so no later turn
					// tries to split or index an empty effect string.
					if(this.Effect.equals("") || this.Effect.equals("annihilate")){
						this.TurnCount = -1;
					}else{
						this.TurnCount++;
					}
				}else{
					String effect = this.Effect;
					String[] arrAll = effect.split("<->");
					// Later turns replay the effect result string that spellEffect returned:
					// sections split by "<->" are walked with TargetCount and entries split by
					// "<>" with TargetCount2, which starts at 1 because entry 0 holds the target
					// code or a keyword such as "notCast", "none", "teleport" or "return".
					String[] arr = arrAll[this.TargetCount].split("<>");

					String str = "";
					int target, target2;
					target = -1;

					if(arr[0].equals("notCast")){
						str = this.Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
						this.TurnCount = -1;
					}else if(arr[0].equals("none")){
						str = this.Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");
					}else if(arr[0].indexOf("teleport")>-1){
						//テレポート
						this.Warp = 1;

						String[] skSet = arr[0].split(",");

						int floor, warpX, warpY;
						int floor2;

						ArrayList<Integer> warpPlace = new ArrayList<Integer>();
						if(skSet[1].equals("0")){
							//ダンジョン内全階
							floor = 0;
							floor2 = this.Gm.DUNGEON.getValue("floorMinMax",2);
						}else{
							floor = this.Party.getValue("floor");
							floor2 = floor+1;
						}

						warpX = this.Gm.DUNGEON.getValue("width");
						warpY = this.Gm.DUNGEON.getValue("height");
						int dNum = this.Party.getValue("dungeonNumber");

						for(int fl = floor ; fl < floor2 ; fl++){
							if(this.Gm.DUNGEON.getValueBoolean("notWarp",fl))continue;

							for(int xx = 0 ; xx < warpX ; xx++){
								for(int yy = 0 ; yy < warpY ; yy++){
									// Squares whose stored text starts with 'b' are never chosen
									// as a destination. When the fourth field is "1" every square
									// on the floor is allowed; otherwise only squares the party
									// has already checked.
									if(this.Gm.DUNGEON.getValueStr("space",fl,xx,yy).charAt(0)=='b')continue;

									if(skSet[3].equals("1")){
										//この階のすべてのマス
										warpPlace.add(fl * 10000 +xx *100 + yy);
									}else{
										if(this.Gm.DUNGEON.getCheckedSpace(dNum,fl,xx,yy))warpPlace.add(fl * 10000 +xx *100 + yy);
									}
								}
							}
						}

						if(warpPlace.size()>0){
							int ran = this.Gm.dice(1,warpPlace.size()) - 1;
							ran = warpPlace.get(ran);

							floor = ran/10000;

							ran = ran%10000;
							warpX = ran/100;
							warpY = ran%100;

							// Fog and light settings and the dungeon image are reloaded only when
							// the floor really changes; a jump within the same floor keeps the
							// current view.
							if(this.Party.getValue("floor")!=floor){
								int fogEffect = this.Gm.DUNGEON.getValue("dVision");
								//-1001or1001 Dvisionなので一旦元の基準に戻して次の階を見る
								if(fogEffect==1001 || fogEffect==-1001){
									this.Party.setValue("vision",0);
									this.Party.setValueBoolean("light",false);
									if(this.Gm.DUNGEON.getValueBoolean("light",floor))this.Party.setValue("vision",-1002);
								}else if(fogEffect==0 && this.Gm.DUNGEON.getValueBoolean("light",floor)){
									this.Party.setValue("vision",-1002);
								}else if(fogEffect==-1002 && !this.Party.getValueBoolean("light") && !this.Gm.DUNGEON.getValueBoolean("light",floor)){
									this.Party.setValue("vision",0);
								}

								this.Party.spellEffectEndCheck(1);

								this.Gm.DUNGEON.checkedMonsterRoomClear(false);

								this.Gm.controlFlag(this.Gm.replaceStr(this.Gm.DUNGEON.getValueStr("flag"),"\\-","<>"));

								M.setDungeonImage(this.Gm.DUNGEON.getValueStr("dungeonImage",floor));
							}

							this.Party.setValue("floor",floor);
							this.Party.setValue("x",warpX);
							this.Party.setValue("y",warpY);
						}

						//現在地のモンスター部屋の確認状態をダンジョンに戻った後も保つ
						int fl = this.Gm.DUNGEON.getValue("dFloor");
						int xx = this.Gm.DUNGEON.getValue("dX");
						int yy = this.Gm.DUNGEON.getValue("dY");
						int num = this.Gm.DUNGEON.getValue("monsterRoom",fl,xx,yy);
						boolean toc = false;

						if(num>-1)toc = this.Gm.DUNGEON.getValueBoolean("checkedMonsterRoom",num);

						returnDungeon("teleport");

						if(num>-1)this.Gm.DUNGEON.setValueBoolean("checkedMonsterRoom",num,toc);

						this.TurnCount = -1;
					}else if(arr[0].equals("return")){
						//帰還
						this.Warp = 2;
						// Return ends the battle at once and raises event flags, so the dungeon
						// layer handles going back to town outside this method.
						this.BattleMode = false;

						M.setValueBoolean("viewCg",false);
						this.Party.reset();
						this.Party.check();

						M.setValueStr("mode","");
						M.clear("partyStatus");

						//ダンジョンのモードを消す
						this.Gm.DUNGEON.setValueStr("mode","");

						this.Gm.EH.setFlag("returnDungeon",true);
						this.Gm.EH.setFlag("warp",true);
						this.Gm.EH.setFlag("keyNot",true);

						this.TurnCount = -1;
					}else {
						String[] arr2 = arr[this.TargetCount2].split(",");

						if(arr2[0].equals("fullHeal")){
							//全回復
							this.Gm.SOUND.sePlay("heal");

							str = this.Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");
						}else if(arr2[0].equals("heal")){
							this.Gm.SOUND.sePlay("heal");

							if(arr2[1].equals("1")){
								str = this.Gm.DEFAULT_MESAGE.get("CAST_HEALED_1");
							}else{
								str = this.Gm.DEFAULT_MESAGE.get("CAST_HEALED");
							}
							str = this.Gm.replaceStr(str,"\\[value\\]",arr2[1]);
						}else if(arr2[0].equals("cure")){
							//状態異常を回復
							str = this.Gm.DEFAULT_MESAGE.get("CAST_CURED");
						}else if(arr2[0].equals("revive")){
							//生き返り
							str = this.Gm.DEFAULT_MESAGE.get("CAST_REVIVED");
						}else if(arr2[0].equals("cancel")){
							//Cancel
							str = this.Gm.DEFAULT_MESAGE.get("CAST_CANCEL");
						}else if(arr2[0].equals("asleep")){
							//眠り
							str = this.Gm.DEFAULT_MESAGE.get("BE_ASLEEP");
						}else if(arr2[0].equals("sleep")){
							//眠らせる
							str = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT");
						}else if(arr2[0].equals("notSleep")){
							//眠らせて失敗
							str = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT_NOT");
						}else if(arr2[0].equals("paralyze")){
							str = this.Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
						}else if(arr2[0].equals("stone")){
							//石化
							str = this.Gm.DEFAULT_MESAGE.get("BE_STONED");
						}else if(arr2[0].equals("faint")){
							//気絶
							str = this.Gm.DEFAULT_MESAGE.get("CAST_FAINTED");
						}else if(arr2[0].equals("silence")){
							//呪文を使えなくする
							str = this.Gm.DEFAULT_MESAGE.get("CAST_SILENCE");
						}else if(arr2[0].equals("notSilence")){
							//呪文を使えなくするのに失敗
							str = this.Gm.DEFAULT_MESAGE.get("CAST_SILENCE_NOT");
						}else if(arr2[0].equals("poison")){
							//中毒
							str = this.Gm.DEFAULT_MESAGE.get("BE_POISONED");
						}else if(arr2[0].equals("resist")){
							//耐えた
							str = this.Gm.DEFAULT_MESAGE.get("CAST_RESIST");
						}else if(arr2[0].equals("none")){
							//効果を受けない
							str = this.Gm.DEFAULT_MESAGE.get("CAST_NO_WORK");
						}else if(arr2[0].equals("dead")){
							//死亡
							str = this.Gm.DEFAULT_MESAGE.get("KILLED");
						}else if(arr2[0].equals("breathCancel")){
							//ブレス無効
							str = this.Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");
						}else if(arr2[0].equals("mpDamage")){
							str = this.Gm.DEFAULT_MESAGE.get("MP_DAMAGE");
						}else if(arr2[0].equals("damage")){
							this.Gm.SOUND.sePlay("hit");

							str = this.Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
							str = this.Gm.replaceStr(str,"\\[damage\\]",arr2[1]);

							StringBuffer sb = new StringBuffer(str);

							//死亡していたときは説明を加える
							if(this.TargetCount2+1<arr.length && arr[this.TargetCount2+1].equals("dead")){
								this.TargetCount2++;
								sb.append("<br>");
								sb.append(this.Gm.DEFAULT_MESAGE.get("KILLED"));
							}
							str = sb.toString();
						}

						// Entry 0 is a numeric target code: below 40 is a monster group where the
						// tens digit is the group (for example 23 gives group 2), and 40 to 49 is
						// party slot code minus 40, mapped to a member index through getMember.
						int tt = Integer.parseInt(arr[0]);

						if(tt<40){
							//モンスター
							target = (tt-tt%10)/10;
							str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
							str = this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target));
						}else if(tt<50){
							//パーティー
							target2 = tt-40;
							target2 = this.Party.getMember(target2);

							str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
							str = this.Gm.replaceStr(str,"\\[target\\]",this.Gm.PC[target2].getName());
						}
					}

					// After a teleport or return no message is added and the cursors are not
					// advanced, because the battle state has already been handed back to the
					// dungeon.
					if(this.Warp==0){
						addTurnComment(str);
						if(this.TurnCount>-1){
							this.TargetCount2++;
							// When every entry of this section has been shown, move to the next
							// "<->" section; an "annihilate" section stops the action, so later
							// sections are never shown.
							if(TargetCount2>=arr.length){
								//次の効果
								this.TargetCount++;
								this.TargetCount2 = 1;
								if(this.TargetCount>=arrAll.length){
									//終了
									this.TurnCount = -1;
								}else{
									if(arrAll[this.TargetCount].equals("annihilate")){
										this.TurnCount = -1;
									}else{
										this.TurnCount++;
									}
								}
							}else{
								this.TurnCount++;
							}
						}
					}
				}
			}
		}

}
