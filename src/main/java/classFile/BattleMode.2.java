package classFile;

import java.util.ArrayList;

public class BattleMode {
	private GameMode Gm;
	
	/** 戦闘を行っているかどうかの判定 */
	private boolean BattleMode = false;

	/** 選択しているモンスターグループIDまたは列位置 */
	private int[][] Monster;
	
	/** パーティモデル */
	private PartyModel Party;
	
	/** Monster[][] のグループに存在するモンスターの数 */
	private int[] MonsterNum;
	
	/** Monster[][] のID番号を MONSTER_DATA[] のID番号に変換したもの */
	private int[] SetMonster;
	
	/** 現在のターン数 */
	private int TurnNum;
	
	/** 前衛が後衛を守っているかどうか */
	private boolean FrontHide;
	
	/**
	 * Chooses this turn's action for the monster at Monster[all_i][all_j] and writes it into the
	 * monster's "action" slots: slot 0 is the action code (0 attack, 1 breath, 2 defend, 3 spell,
	 * 4 run, 5 call), slots 1 and 2 hold targets or spell data depending on that code.
	 */
	private void monsterActionSet(int all_i,int all_j) {
		/* 対象モンスターの取得 */
		int m_id = Monster[all_i][all_j];		/* 選択されたモンスターID */
		MonsterModel Mmodel = Gm.MONSTER[m_id];
		MonsterDataModel md = Gm.MONSTER_DATA[SetMonster[all_i]];
		
		/* 変数宣言・初期化 */
		boolean[] action_judge = new boolean[5];
		for(int i=0;i<action_judge.length;i++) {
			action_judge[i] = false;
		}
		// One chosen spell code per category, -1 meaning none: 0 attack spell, 1 support spell, 2
		// to 9 the eight healing lists in Gm.SPELL_HEAL2 order.
		int[] action_spell = new int[10];
		for(int i=0;i<action_spell.length;i++) {
			action_spell[i] = -1;
		}
		
		// action stays -1 until a branch decides; the later branches test for -1 (or <= -1) to
		// know nothing has been chosen yet.
		int action = -1;
		int target = -1;
		int targetA = -1;
		int targetB = -1;
		int targetC = -1;
		
		/* 攻撃判定 */
		if(all_j < Gm.FRONT_RANK_NUM*2) {
			/* 攻撃の条件を満たしているかどうかを確認 */
			ArrayList<Integer> hit_plist = new ArrayList<Integer>();
			int pm_num = Party.getMemberNum();
			for(int j=0;j<pm_num;j++) {
				int pm_id = Party.getMember(j);
				if(Gm.PC[pm_id].getValue("state") <= 3
						&& !Gm.PC[pm_id].getValueBoolean("hide")) {
					// Groups 0 and 1 read RANGE[0], later groups read RANGE[1]. A front-rank
					// member needs range above 0; a back-rank member needs range above 2, or only
					// above 0 while FrontHide is set.
					if(all_i < 2) {
						if(Party.frontRankCheck(j)) {
							/* 前列 */
							if(md.RANGE[0] > 0) {
								hit_plist.add(j);
							}
						}
						else {
							/* 後列 */
							if(md.RANGE[0] > 2 || (FrontHide && md.RANGE[0] > 0)) {
								hit_plist.add(j);
							}
						}
					}
					else {
						if(Party.frontRankCheck(j)) {
							/* 前列 */
							if(md.RANGE[1] > 0) {
								hit_plist.add(j);
							}
						}
						else {
							/* 後列 */
							if(md.RANGE[1] > 2 || (FrontHide && md.RANGE[1] > 0)) {
								hit_plist.add(j);
							}
						}
					}
				}
			}
			
			if(hit_plist.size() > 0) {
				action_judge[0] = true;
				
				/* 攻撃対象を選択 */
				targetA = hit_plist.get(Gm.dice(1, hit_plist.size())-1);
				targetB = hit_plist.get(Gm.dice(1, hit_plist.size())-1);
				
				if(!md.ATTACK_ADD.equals("")
						|| md.POISON > 0
						|| md.DRAIN > 0
						|| md.TWICE_ATTACKS == true) {
					/* 追加効果付きの「攻撃」を追加 */
					action_judge[1] = true;
				}
			}
		}
		
		/* ブレス判定 */
		if(md.BREATH > 0) {
			if(Mmodel.getValue("noBreath") == 0) {
				action_judge[2] = true;
			}
		}

		/* スペルの使用判定 */
		
		/* スペルが使用可能かどうかの判定 */
		int space_spell_check = spaceSpellUsedCheck();
		
		// Both spell checks also block on noBreath, and on the first turn spells are only allowed
		// when Gm.SPELL_CAN_BE_USED is set.
		if(Mmodel.getValue("silence") == 0
				&& Mmodel.getValue("noBreath") == 0
				&& (TurnNum > 0 || Gm.SPELL_CAN_BE_USED)
				&& space_spell_check != 0
				&& space_spell_check != 2) {
			/* ターン1以降、または、奇襲で先制攻撃が可能な場合 */
			for(int i=0;i<10;i++) {
				/* スペルの適合があるかどうか確認 */
				String spell_name = "";
				if(i == 0) {
					/* 攻撃スペル */
					spell_name = Gm.SPELL_AT;
				}
				else if(i == 1) {
					/* サポートスペル */
					spell_name = Gm.SPELL_SUPPORT;
				}
				else if(i == 2) {
					/* 回復スペルA */
					spell_name = Gm.SPELL_HEAL2[0];
				}
				else if(i == 3) {
					/* 回復スペルB */
					spell_name = Gm.SPELL_HEAL2[1];
				}
				else if(i == 4) {
					/* 回復スペルC */
					spell_name = Gm.SPELL_HEAL2[2];
				}
				else if(i == 5) {
					/* 回復スペルD */
					spell_name = Gm.SPELL_HEAL2[3];
				}
				else if(i == 6) {
					/* 回復スペルE */
					spell_name = Gm.SPELL_HEAL2[4];
				}
				else if(i == 7) {
					/* 回復スペルF */
					spell_name = Gm.SPELL_HEAL2[5];
				}
				else if(i == 8) {
					/* 回復スペルG */
					spell_name = Gm.SPELL_HEAL2[6];
				}
				else if(i == 9) {
					/* 回復スペルH */
					spell_name = Gm.SPELL_HEAL2[7];
				}
				
				if(!spell_name.equals("")) {
					// A list is "<>"-separated tiers of comma-separated codes; the first tier that
					// yields any usable spell stops the search, so earlier tiers take priority.
					String[] spell_name_split = spell_name.split("<>");
					ArrayList<Integer> possible_spell_list = new ArrayList<Integer>();
					for(String sn:spell_name_split) {
						for(String sn2:sn.split(",")) {
							/* 使用可能上限以下 */
							int n2 = Integer.parseInt(sn2);
							// Spell code layout is kind*100 + lv*10 + effect index, e.g. 214 gives
							// kind 2, lv 1, index 4. A spell is usable only if the monster's SPELL
							// level for that kind exceeds lv and MP for that kind and level
							// remains.
							int kind = n2/100;
							int bana = n2%100;
							int lv = bana/10;
							int j2 = bana%10;
							int mp = Mmodel.getValue("mp", kind, lv);
							if(md.SPELL[kind] > lv && mp > 0) {
								/* MP残りあり */
								possible_spell_list.add(Integer.parseInt(sn2));
							}
						}
						if(possible_spell_list.size() > 0) break;
					}
					
					/* 適合スペルを選択 */
					int p_size = possible_spell_list.size();
					if(p_size > 0) {
						int p_n = possible_spell_list.get(Gm.dice(1, p_size)-1);
						action_spell[i] = p_n;
					}
				}
			}
		}
		
		action_judge[3] = true;
		
		/* 仲間召喚判定 */
		int callRankLimit = (int) Math.floor(6.0);
		if(md.CALL) {
			/*仲間を呼ぶの場合*/
			if(MonsterNum[all_i] <= callRankLimit) {
				if(Mmodel.getValue("noBreath") == 0) {
					action_judge[4] = true;
				}
			}
		}
		
		/* 逃げるかどうかの判断 */
		if(md.RUN) {
			/* 逃げだす可能性有り */
			String formula = Gm.MONSTER_RUN_PROB;
			formula = Gm.replaceStr(formula,"turn",String.valueOf(TurnNum));
			formula = replaceAverageLv(formula,2);
			int prob = Gm.monsterCalculation(formula,m_id);
			int dice = Gm.dice(1,100);
			// A prob of 100 or more always runs and 0 or less never does, since dice gives 1..100.
			// Setting action here makes every later branch except the free-pattern one skip.
			if(prob >= dice) {
				/* 逃げだす */
				action = 4;
			}
		}
		
		/* 自由行動判断 */
		String[] action_pattern_all;
		// ACTION_PATTERN's first entry selects the mode: "Normal", "Heal", or otherwise a list of
		// "<->"-separated "probability,action[,spells...]" entries.
		if(md.ACTION_PATTERN.equals("")) {
			/* 未定義:行動パターンは「通常」 */
			action_pattern_all = new String[1];
			action_pattern_all[0] = "Normal";
		}
		else {
			action_pattern_all = md.ACTION_PATTERN.split("<->");
		}
		
		/* 回復優先型 */
		if(action <= -1 && action_pattern_all[0].equals("Heal")) {	/* 回復優先型の場合のみ判断 */
			if(action_spell[2] > -1) {
				if(!Mmodel.getValueBoolean("getHeal",0)) {
					/* 自分がまだ回復していないときの処理 */
					
					int mhp = Mmodel.getValue("hp");
					int mhpmax = Mmodel.getValue("hpMax");
					
					/* HPが最大の4分の1未満なら75%、半分未満なら50%で自己回復 */
					if(mhp < (int)(mhpmax/4)) {
						if(75 >= Gm.dice(1,100)) {
							/* 75%で回復に移行 */
							action = 3;	//スペルを使用
						}
					}
					else if(mhp < (int)(mhpmax/2)) {
						if(50 >= Gm.dice(1,100)) {
							/* 50%で回復に移行 */
							action = 3;	//スペルを使用
						}
					}
					
					if(action == 3) {
						target = action_spell[2];
						// Self target encoding: 20 + group*10 + position, e.g. group 1 position 3
						// gives 33. A targetC other than -1 makes the target-selection step at the
						// end skip.
						targetC = all_i*10+all_j+20;	//自分自身を対象
						Mmodel.setValueBoolean("getHeal",0,true);
					}
				}
			}
				
			if(action == -1) {
				/* 自己回復しない場合、味方（モンスター）への回復・補助スペルを検討 */
				String spell_list = healSpellCheck();
				int spell_num = -1;
				// healSpellCheck's result is tested digit by digit; the order of these checks, not
				// the digit value, sets priority, and each check only runs while no action has
				// been chosen.
				if(action_spell[2] > -1 && spell_list.indexOf("0") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[2];spell_num = 0;}
				}
				if(action == -1 && action_spell[2] > -1 && spell_list.indexOf("1") > -1) {
					if(25 >= Gm.dice(1,100)) {action = 3;target = action_spell[2];spell_num = 1;}
				}
				if(action == -1 && action_spell[4] > -1 && spell_list.indexOf("2") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[4];spell_num = 2;}
				}
				if(action == -1 && action_spell[5] > -1 && spell_list.indexOf("3") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[5];spell_num = 3;}
				}
				if(action == -1 && action_spell[8] > -1 && spell_list.indexOf("7") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[8];spell_num = 7;}
				}
				if(action == -1 && action_spell[9] > -1 && spell_list.indexOf("8") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[9];spell_num = 8;}
				}
				if(action == -1 && action_spell[6] > -1 && spell_list.indexOf("4") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[6];spell_num = 4;}
				}
				if(action == -1 && action_spell[7] > -1 && spell_list.indexOf("5") > -1) {
					if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[7];spell_num = 5;}
				}
				if(action == -1 && action_spell[3] > -1 && spell_list.indexOf("6") > -1) {
					if(25 >= Gm.dice(1,100)) {action = 3;target = action_spell[3];spell_num = 6;}
				}
				
				if(action == 3) {
					targetC = healSpellTarget(spell_num);
				}
			}
		}
		
		/* 通常攻撃優先型/回復優先で行動なしの場合も同じ */
		if(action <= -1 && (action_pattern_all[0].equals("Normal") || action_pattern_all[0].equals("Heal"))) {	/* 通常攻撃優先型・回復優先型の場合のみ判断 */
			/* 行動パターンで通常行動の配分 */
			ArrayList<Integer> plist = new ArrayList<Integer>();
			int judge = -1;
			
			// With an attack or support spell, attack joins the pool only if it has an added
			// effect, or on a 20% roll, so spells weigh more.
			if(action_spell[0] > -1 || action_spell[1] > -1) {
				/* 攻撃またはサポートスペルあり */
				plist.add(3);	/* スペル */

				if(action_judge[1] == true) {
					/* 追加効果付き攻撃可能 */
					plist.add(0);
				}
				else if(action_judge[0] == true) {
					/* 攻撃可能 */
					if(Gm.dice(1,100) <= 20) {
						/* ただしスペルの方が配分は多い */
						plist.add(0);
					}
				}
			}
			else if(action_judge[0] == true) {
				/* 攻撃可能 */
				plist.add(0);	/* 攻撃 */
			}
			else {
				/* 攻撃不可 */
				plist.add(2);	/* 防御 */
			}
			
			if(action_judge[2] == true) {
				/* ブレス可能 */
				if(Mmodel.getValue("hp") > (int)Math.ceil(Mmodel.getValue("hpMax")/2)) {
					plist.add(1);	/* ブレス */
				}
				else {
					/* HPが半分以下ならランダム */
					if(Gm.dice(1,100) <= 20) {
						plist.add(1);
					}
				}
			}
			
			if(action_judge[4] == true) {
				/* 召喚可能 */
				if(Mmodel.getValue("level") >= Party.averageLevel(2)*2) {
					// When the monster's level is at least twice the party's average, the call
					// chance is 12 minus the group size percent; otherwise 90 minus 5 per group
					// member, e.g. 4 members give 70%.
					int preProb = (int) Math.floor(6.0)*2 - MonsterNum[all_i];
					if(Gm.dice(1,100) <= preProb) {
						plist.add(5);	/* 召喚 */
					}
				}
				else {
					int preProb = (int) Math.floor(6.0)*15 - MonsterNum[all_i]*5;
					if(Gm.dice(1,100) <= preProb) {
						plist.add(5);	/* 召喚 */
					}
				}
			}
			
			// Positions at or beyond FRONT_RANK_NUM defend with chance all_j*2 percent, overriding
			// the pool.
			if(action_judge[3] == true && all_j >= Gm.FRONT_RANK_NUM && Gm.dice(1,100) <= all_j*2) {
				/* 最前列でない場合、後列ほど防御の確率が高い */
				judge = 2;	/* 防御 */
			}
			else {
				/* plistからランダムで選択 */
				int p_size = plist.size();
				if(p_size > 0) {
					judge = plist.get(Gm.dice(1, p_size)-1);
				}
			}
			
			if(judge == 3) {
				/* スペル */
				action = 3;
				target = -1;
				
				/* スペルを選択 */
				if(action_spell[1] > -1) {
					/* サポートスペル優先 */
					String prospects_str = "0";

					/* 発動率を計算 */
					String strTemp = Gm.MONSTER_SUPPORT_SPELL;
					strTemp = Gm.replaceStr(strTemp,"turn",String.valueOf(TurnNum));
					strTemp = replaceAverageLv(strTemp,2);
					int prob = Gm.monsterCalculation(strTemp,m_id);
					
					if(prob >= Gm.dice(1, 100)) {
						/* 発動 */
						prospects_str = "1";
					}
					
					if(prospects_str.equals("1")) {
						/* 発動してよい場合 */
						target = action_spell[1];
					}
				}

				// If the support spell did not fire, fall back to the attack spell, then attack,
				// then defend.
				if(target == -1) {
					if(action_spell[0] > -1) {
						/* サポートが無い場合は攻撃スペル */
						target = action_spell[0];
					}
					else if(action_judge[0] == true) {
						/* 攻撃 */
						action = 0;	
					}
					else {
						/* 防御 */
						action = 2;	
					}
				}
			}
			else {
				/* 上で決めたものをそのまま設定 */
				action = judge;
			}
		}	/* 通常攻撃優先型 */

		/* 下からは自由行動以外 */
		if(!action_pattern_all[0].equals("Normal") && !action_pattern_all[0].equals("Heal")) {	/* 通常攻撃優先型以外のみ判断 */
			/* 上級・自由行動タイプ */
			
			/* 設定値の初期化 */
			action = -1;
			boolean action_lock = false;
			
			// Entries are tried in order; the first one whose roll passes and whose condition
			// holds sets action_lock and ends the loop.
			for(int i=0;i<action_pattern_all.length;i++) {
				/* 発動可否判断 */
				String[] pattern = action_pattern_all[i].split(",");
				String prob_f = Gm.replaceStr(pattern[0],"turn",String.valueOf(TurnNum));
				prob_f = replaceAverageLv(prob_f,2);
				int prob = Gm.monsterCalculation(prob_f,m_id);
				
				int judge = Integer.parseInt(pattern[1]);
				int dice = Gm.dice(1,100);
				if(dice <= prob) {
					/* 行動候補に加わる 個別条件は以下で判断 */
					if(judge == 0 && action_judge[0] == true) {
						action = 0;	/* 攻撃 */
						action_lock = true;
					}
					else if(judge == 1 && action_judge[2] == true) {
						/* ブレス */
						action = 1;
						action_lock = true;
					}
					else if(judge == 2) {
						/* 防御 */
						action = 2;
						action_lock = true;
					}
					else if(judge == 3 && action_judge[4] == true) {
						/* 召喚 */
						action = 5;
						action_lock = true;
					}
					else if(judge == 4 && md.RUN == true) {
						/* 逃げる */
						action = 4;
						action_lock = true;
					}
					else if(judge == 5 && action_spell[0] > -1) {
						/* 攻撃スペル */
						action = 3;	/* スペル */
						target = action_spell[0];
						action_lock = true;
					}
					else if(judge == 6 && action_spell[1] > -1) {
						/* サポートスペル */
						action = 3;	/* スペル */
						target = action_spell[1];
						action_lock = true;
					}
					else if(judge == 7) {
						/* 回復スペル */
						if(action_spell[2] > -1) {
							if(!Mmodel.getValueBoolean("getHeal",0)) {
								/* 自分がまだ回復していないときの処理 */
								
								int mhp = Mmodel.getValue("hp");
								int mhpmax = Mmodel.getValue("hpMax");
								
								/* HPが最大の4分の1未満なら75%、半分未満なら50%で自己回復 */
								if(mhp < (int)(mhpmax/4)) {
									if(75 >= Gm.dice(1,100)) {
										/* 75%で回復に移行 */
										action = 3;	//スペルを使用
									}
								}
								else if(mhp < (int)(mhpmax/2)) {
									if(50 >= Gm.dice(1,100)) {
										/* 50%で回復に移行 */
										action = 3;	//スペルを使用
									}
								}
								
								if(action == 3) {
									target = action_spell[2];
									targetC = all_i*10+all_j+20;	//自分自身を対象
									Mmodel.setValueBoolean("getHeal",0,true);
								}
							}
						}
							
						if(action == -1) {
							/* 自己回復しない場合、味方（モンスター）への回復・補助スペルを検討 */
							String spell_list = healSpellCheck();
							int spell_num = -1;
							if(action_spell[2] > -1 && spell_list.indexOf("0") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[2];spell_num = 0;}
							}
							if(action == -1 && action_spell[2] > -1 && spell_list.indexOf("1") > -1) {
								if(25 >= Gm.dice(1,100)) {action = 3;target = action_spell[2];spell_num = 1;}
							}
							if(action == -1 && action_spell[4] > -1 && spell_list.indexOf("2") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[4];spell_num = 2;}
							}
							if(action == -1 && action_spell[5] > -1 && spell_list.indexOf("3") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[5];spell_num = 3;}
							}
							if(action == -1 && action_spell[8] > -1 && spell_list.indexOf("7") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[8];spell_num = 7;}
							}
							if(action == -1 && action_spell[9] > -1 && spell_list.indexOf("8") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[9];spell_num = 8;}
							}
							if(action == -1 && action_spell[6] > -1 && spell_list.indexOf("4") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[6];spell_num = 4;}
							}
							if(action == -1 && action_spell[7] > -1 && spell_list.indexOf("5") > -1) {
								if(50 >= Gm.dice(1,100)) {action = 3;target = action_spell[7];spell_num = 5;}
							}
							if(action == -1 && action_spell[3] > -1 && spell_list.indexOf("6") > -1) {
								if(25 >= Gm.dice(1,100)) {action = 3;target = action_spell[3];spell_num = 6;}
							}
							
							if(action == 3) {
								targetC = healSpellTarget(spell_num);
							}
							else if(action == -1) {
								// If no ally needs healing, this pattern still casts the first
								// healing spell on itself, even at full HP.
								if(action_spell[2] > -1) {
									target = action_spell[2];
									targetC = all_i*10+all_j+20;	//自分自身を対象
									Mmodel.setValueBoolean("getHeal",0,true);
								}
							}
						}
						
						if(action == 3) action_lock = true;
					}
					else if(judge == 8) {
						/* スペル */
						int space_spell_check2 = spaceSpellUsedCheck();
						if(Mmodel.getValue("silence") == 0
								&& Mmodel.getValue("noBreath") == 0
								&& (TurnNum > 0 || Gm.SPELL_CAN_BE_USED)
								&& space_spell_check2 != 0
								&& space_spell_check2 != 2) {
							/* 指定スペル内でランダム */
							/* 設定値の確定 */
							int[] user_spell = new int[pattern.length-2];	//スペル番号を格納
							for(int i2=2;i2<pattern.length;i2++) {
								user_spell[i2-2] = Integer.parseInt(pattern[i2]);
							}
							if(user_spell[0] == -1) {
								continue;
							}
							else {
								ArrayList<Integer> possible_spell_list = new ArrayList<Integer>();
								for(int n2:user_spell) {
	
									if(n2 >= 0 && n2 < 500) {
		
										/* 使用可能上限以下 */
										int kind = n2/100;
										int bana = n2%100;
										int lv = bana/10;
										int j2 = bana%10;
										
										if(kind < Gm.SPELL.length && lv < Gm.SPELL[0].length && j2 < Gm.SPELL[0][0].length) {
											/* スペルの各数値が規定値内に入っている */
											if(md.SPELL[kind] > lv && Mmodel.getValue("mp",kind,lv) > 0 && !Gm.SPELL[kind][lv][j2].equals("")) {
												/* MP残りあり＆スペルが存在する*/
												possible_spell_list.add(n2);
											}								
										}
									}
								}
								
								/* 適合スペルを選択 */
								int p_size2 = possible_spell_list.size();
								if(p_size2 > 0) {
									action = 3;
									target = possible_spell_list.get(Gm.dice(1, p_size2)-1);
									action_lock = true;
								}
							}
						}
					}
					
					if(action_lock == true) break;
				}
			}
			
			if(action == -1) {
				/* 行動パターンの何にも適合しない場合 */
				/* 攻撃 or 防御 */
				if(action_judge[0] == true) {
					action = 0;	/* 攻撃 */
				}
				else {
					action = 2;	/* 防御 */
				}
			}
		}	/* 通常攻撃優先型以外 */

		
		/* スペルの対象選択 */
		if(action == 3) {
			/* スペル */
			if(targetC == -1) {
				/* 今回新規選択 */
				int spell_num = target;
				int bana = spell_num%10;

				/* 指定したスペルが相手に対して使用可能かどうか */
				int kind_lv = (spell_num - bana)/10;
				int lv = kind_lv%10;
				int kind = (kind_lv - lv)/10;
				/* これらは選択してスペルIDを特定するために使用 */
				
				if(kind >= Gm.SPELL_KIND_NAME.length) {
					kind = Gm.SPELL_KIND_NAME.length-1;
				}
				
				if(lv >= Gm.SPELL_LVMAX) {
					lv = Gm.SPELL_LVMAX-1;
				}
				
				if(bana >= 6) bana = 5;	//効果番号上限6(0～5)
				
				/* 使用可能かどうかを上記の情報で確定 */
				String spell_effect = Gm.SPELL_EFFECT[kind][lv][bana];
				spell_effect = Gm.spellEffectReplace(spell_effect,0);
				// Only the part after "<notCancel>" and then after "<->" is read; "<+>" and "<*>"
				// mark the effect as having no single target, leaving var at -1.
				if(spell_effect.indexOf("<notCancel>") > -1) {
					spell_effect = spell_effect.split("<notCancel>")[1];
				}
				
				if(spell_effect.indexOf("<->") > -1) {
					spell_effect = spell_effect.split("<->")[1];
				}
				
				int var = 0;
				
				if(spell_effect.indexOf("<+>") > -1) {
					var = -1;
					String[] spell_effect_plus = spell_effect.split("<\\+>");
					if(spell_effect_plus.length == 2) {
						spell_effect = spell_effect_plus[0];
					}
					else {
						spell_effect = spell_effect_plus[1];
					}
				}

				if(spell_effect.indexOf("<*>") > -1) {
					var = -1;
				}
				String[] spell_effect_all = spell_effect.split("<>");
				
				/* 対象の種類を判定 */
				if(var == 0) {
					for(int j2=0;j2<spell_effect_all.length;j2++) {
						String[] spell_effect_all_j1 = null;
						if(spell_effect_all[j2].indexOf(",") < 0) {
							spell_effect_all_j1 = new String[2];
							spell_effect_all_j1[0] = "-1";
							spell_effect_all_j1[1] = "0";
						}
						else {
							spell_effect_all_j1 = spell_effect_all[j2].split(",");
						}
						// Each "<>" effect's second field is its target type; an effect without a
						// comma counts as type 0. The first type 1, 4 or 6 stops the scan.
						var = Integer.parseInt(spell_effect_all_j1[1]);
						if(var == 1 || var == 4 || var == 6) {
							break;
						}
					}
				}

				ArrayList<Integer> plist = new ArrayList<Integer>();
				if(var == 1 || var == 3) {
					/* モンスターグループ 単体 */
					int m_num = MonsterNum.length;					
					for(int j2=0;j2<m_num;j2++) {
						if(MonsterNum[j2] > 0) {
							plist.add(j2);
						}
					}
					
					// Monster-group targets are stored as 10 + group index; party targets as the
					// party slot 0..n-1. An empty candidate list would make the index -1.
					targetC = 10 + plist.get(Gm.dice(1,plist.size())-1);
				}
				else if(var == 4) {
					/* パーティメンバー 単体 */
					int pm_num = Party.getMemberNum();
					for(int j2=0;j2<pm_num;j2++) {
						int pm_id = Party.getMember(j2);
						if(Gm.PC[pm_id].getValue("hp") > 0) {
							plist.add(j2);
						}
					}
					targetC = plist.get(Gm.dice(1,plist.size())-1);
				}
			}
		}

		/* 各種設定 */
		if(action == 0) {
			/* 攻撃 */
			Mmodel.setValue("action", 0, 0);
			Mmodel.setValue("action", 1, targetA);
			Mmodel.setValue("action", 2, targetB);
		}
		else if(action == 3) {
			/* スペル */
			Mmodel.setValue("action", 0, 3);
			Mmodel.setValue("action", 1, target);
			Mmodel.setValue("action", 2, targetC);
		}
		else {
			/* 上記以外の行動(防御･ブレス･仲間を呼ぶ・逃げる)のアクションを適応 */
			Mmodel.setValue("action", 0, action);
		}	
	}


}
