package classFile;

import java.util.ArrayList;

/**スペル効果クラス*/
public class SpellEffect {

	//Value
	/** ゲームモード本体*/
	private GameMode Gm;
	/** スペルモード（スペル画面中かどうか）*/
	private boolean SpellMode = false;
	/** スペルキャンセルさせないモード*/
	private boolean NotSpellCancel;
	/** 使用種類 PC=0/items=1/monsters=2/trap=3*/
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

	/** テレポート可否チェック（"b"を含む場合true）<br>
	 * [floor=x=y=int]*/
	private boolean spaceTeleportCheck(int floor,int x,int y) {
		boolean Return = false;
		String check = Gm.DUNGEON.getValueStr("space", floor, x, y);
		String objectAry[] = check.split("<>");
		String type[] = objectAry[0].split(",");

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
		int targetAry[] = new int[2];
		int partyMax = Gm.PARTY[partyNum].getMemberNum();
		if (CastKind != 1) {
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
				targetAry[0] = Gm.dice(1, partyMax) - 1;
				targetAry[1] = targetAry[0] + 1;
			}
		}else {
			//全体はランダムなし
			if (conditions == 6 || conditions == 8) {
				targetAry[0] = 0;
				targetAry[1] = partyMax;
			}else if (conditions == 4 && target > -1 && target < partyMax) {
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
		// Scans groups 3 down to 0 and keeps the highest slot whose setMonster is not -1, so gMax1
		// is the last occupied group index; if none is set it stays 0.
		for (int i=3; i>=0; i--) {
			if (Gm.BATTLE.getValue("setMonster", i) > -1) {
				gMax1 = i;
				break;
			}
		}

		int targetAry[] = new int[2];

		if (CastKind == 0 || CastKind == 3) {
			//PC＋トラップ
			if( conditions == 8 ) {
				//全体
				targetAry[0] = 0;
				// Positions are encoded as group * 10 + slot, so "all" spans 0 up to the ninth
				// slot of the last group, e.g. gMax1 = 2 gives 0..29.
				targetAry[1] = gMax1 * 10 + 9;
			}else if( conditions == 6 && target > -1 && target <= gMax1 ) {
				//グループ指定
				targetAry[0] = target * 10;
				targetAry[1] = target * 10 + 9;
			}else if( conditions == 6 || conditions == 7) {
				//グループランダム
				int dice = Gm.dice(1,gMax1 + 1) - 1;
				targetAry[0] = dice * 10;
				targetAry[1] = dice * 10 + 9;
			}else if(conditions == 4 && target > -1 && target <= gMax1) {
				//指定グループの先頭の生存個体
				targetAry[0] = target * 10;
				// If no slot in the group has hp above 0, or the first slot is empty (-1), x1
				// stays 0 and the first slot is targeted anyway.
				int x1 = 0;
				// Slots are read 0 to 8 only; a -1 entry ends the group, so later slots are never
				// looked at.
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
			if( conditions == 9 ) {
				//発動者
				targetAry[0] = CastChar;
				targetAry[1] = targetAry[0] + 1;
			}else if( conditions == 3 ) {
				//グループ（10以上は配置位置+10で指定）
				int group = -1;
				// For this caster kind a target of 10 or more means a placement position plus 10,
				// so the group is recovered from it, e.g. target 35 gives position 25 and group 2.
				if (target >= 10) {
					group = (target - 10) / 10;
				}else if (target > -1) {
					group = target;
				}
				// A missing or out-of-range group falls back to a random group from 0 to gMax1.
				if (group == -1 || group > gMax1) {
					group = Gm.dice(1,gMax1 + 1) - 1;
				}
				targetAry[0] = group * 10;
				targetAry[1] = targetAry[0] + 9;
			}else {
				// Only condition 1 with a target of 10 or more picks an exact individual; every
				// other case picks the first living member of a group.
				if (conditions != 1 || target < 10) {
					//グループの先頭の生存個体
					int group;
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
				// An individual past the first slot of the last group is replaced by the first
				// slot of a random group, e.g. gMax1 = 1 and position 15 becomes 0 or 10.
				if (targetAry[0] > gMax1 * 10) {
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
		// Splits a placement position into group and slot, e.g. 23 gives group 2, slot 3.
		int gNum = monster % 10;
		int gNow = (monster - gNum) / 10;
		monster = Gm.BATTLE.getValue("monster", gNow, gNum);
		return monster;
	}

	/** スペルキャンセルチェックPC<br>
	 * [monster target=int]*/
	private boolean spellCancelCheckPc(int monster,int target) {
		int gNum = monster % 10;
		int gNow = (monster - gNum) / 10;
		int monsterNum = Gm.BATTLE.getValue("monster", gNow, gNum);
		int member = Gm.PARTY[Gm.getActiveParty()].getMemberForPc(target);
		boolean Return = false;

		//★スペルキャンセル防止処理
		if (NotSpellCancel) {
			return Return;
		}
		//判定済みならその結果を使う
		if (SpellCancelPc[member] == 1) {
			return Return;
		} else if (SpellCancelPc[member] == 2) {
			Return = true;
			return Return;
		}

		//判定
		String prob = Gm.replaceStr(Gm.SPELL_CANCEL_PROB,"my\\.","monster.");
		prob = Gm.replaceStr(prob,"target\\.","pc.");
		int result = Gm.pcCalculation(prob, target, monsterNum);

		if (Gm.DEBUG && Gm.FRAME.DebugView) {
			System.out.println("[" + Gm.PC[target].getName() + "] spell cancel rate: " + result + "%");
		}
		// result is used as a percent: a d100 roll at or below it cancels, so 0 or less never
		// cancels and 100 or more always does.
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
		int gNum = monster % 10;
		int gNow = (monster - gNum) / 10;
		int monsterNum = Gm.BATTLE.getValue("monster", gNow, gNum);

		boolean Return = false;
		if (NotSpellCancel) {
			//キャンセル無効
			return Return;
		}
		//判定済みならその結果を使う
		if (SpellCancelMonster[gNow][gNum] == 1) {
			return Return;
		}else if (SpellCancelMonster[gNow][gNum] == 2) {
			Return = true;
			return Return;
		}

		//check
		String prob = Gm.replaceStr(Gm.SPELL_CANCEL_PROB,"my\\.","pc.");
		prob = Gm.replaceStr(prob,"target\\.","monster.");
		int result = Gm.pcCalculation(prob, target, monsterNum);

		if (Gm.DEBUG && Gm.FRAME.DebugView) {
			System.out.println("[" + Gm.MONSTER[monsterNum].getValueStr("name",1) + " (" + gNum + ")] spell cancel rate: " + result + "%");
		}
		if (result >= Gm.dice(1, 100)) {
			SpellCancelMonster[gNow][gNum] = 2;
			Return = true;
		} else {
			SpellCancelMonster[gNow][gNum] = 1;
		}

		return Return;
	}

	/** スペル用フロア選択セット<br>
	 * スペル使用可能フロアを取得*/
	private void floorSelectStackSet() {
		Stack = new ArrayList<Integer>();
		//最上位のフロア番号から順にスタックを作る
		int max1 = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
		for (int i = max1; i >= 0; i--) {
			// With SpellData[2] == 1 every floor is selectable; otherwise the current floor is
			// always added and other floors only if at least one square on them is checked.
			if (SpellData[2] == 1 || i == Gm.DUNGEON.getValue("dFloor") ) {
				Stack.add(i);
			} else {
				//そのフロアに踏破済みの場所があるかチェック
				boolean put = false;
				// The put flag stops the outer loop once the floor has been added, so each floor
				// enters the stack at most once.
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
		int topNum = num;
		String sAry[];
		MainPanel mp = Gm.FRAME.MP;
		mp.clear("textAll");

		//TALK_TEMP
		String msg = Gm.DEFAULT_MESAGE.get("HOW_MANY_FLOORS");
		mp.set("text", msg + "<>center<>5<>-1");

		//選択肢を作る
		int fMax = 0;
		int fMin = 0;
		int maxF = 0;
		fMax = Gm.DUNGEON.getValue("floorMinMax",0);
		fMin = Gm.DUNGEON.getValue("floorMinMax",1);
		maxF = Gm.DUNGEON.getValue("floorMinMax",2);
		//選択可能フロア数
		int count = Stack.size();
		sAry = new String[count];

		for (int i = 0; i < count; i++) {
			//直接Stack参照と選択フロア数値合わせ
			int select = Stack.get(i);
			// num arrives as a floor index and is mapped to its position in the stack for the
			// initial cursor; after a match num is set to -1 so no later entry can match. With no
			// match, topNum keeps the raw floor value.
			if (num == select) {
				topNum = i;
				num = -1;
			}

			// Converts an index to a shown floor; when the range starts below zero there is no
			// floor 0, so non-negative results are shifted up by one, e.g. fMax = -3 gives -3, -2,
			// -1, 1, 2.
			int show = select + fMax;
			if (show >= 0 && fMax < 0) {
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
		mp.selectSet("spell", sAry, topNum, 0, 1, 0, "260");
		mp.set("select", "floorSelect");
		// SpellMode is cleared while the floor list is open and set again once a floor is chosen.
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
		fAry[0] = Gm.DUNGEON.getValue("floorMinMax", 0);
		fAry[1] = Gm.DUNGEON.getValue("floorMinMax", 1);

		//マップ表示用
		if (Gm.getValueBoolean("mapView")) {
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
			mp.set("mapLocation", sb.toString());
		}else {
			mp.clear("textTop");
			//TALK_TEMP
			String msg = Gm.DEFAULT_MESAGE.get("PARTY_TELEPORT");
			StringBuffer tmp1 = new StringBuffer(mp.strLengthFitBack(msg,(int)(38)));
			tmp1.append("<br>");

			/*visual
			 * 0=east/1=north/2=up*/
			String visual[] = new String[3];
			//TALK_TEMP
			if (x > -1) {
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

			for (int i = 0; i < 3; i++) {
				tmp1.append("<br>");
				// Labels are padded to LocationNow[4] + 2, and the value is shown as an absolute
				// number; the direction word already carries the sign.
				tmp1.append(mp.strLengthFitBack(visual[i], (int)(LocationNow[4] + 2)));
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
				// Single-digit values get a leading space so the brackets line up, e.g. "[ 5]" and
				// "[12]".
				if (value < 10) {
					tmp1.append(" ");
				}
				tmp1.append(String.valueOf(value));
				tmp1.append("]");
			}
			tmp1.append("<>center<>5<>");
			tmp1.append(String.valueOf(view));
			mp.set("textTop", tmp1.toString());
		}
		mp.paintRepaint();

		// Sets the keyNot flag on the event handler after drawing the map view.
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
		// event is "action,selectedIndex,totalMax,topNum"; fewer than four fields or a non-numeric
		// field throws here.
		String eventAry[] = event.split(",");
		nowAction = eventAry[0];
		num = Integer.parseInt(eventAry[1]);
		totalMax = Integer.parseInt(eventAry[2]);
		topNum = Integer.parseInt(eventAry[3]);

		if (nowAction.equals("floorSelect")) {
			// -1 means the selection was cancelled and leads to the common exit below.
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
					LocationNow[2] = 0;

				} else {
					//SelAryの位置をセット
					LocationNow[1] = SelAry[1];
					LocationNow[2] = SelAry[2];
				}

				//選択フロアの位置を表示する
				spellMapView(LocationNow[0],LocationNow[1], LocationNow[2],-1);

				// Starts the event loop on mapLocation; the method returns so the end block is
				// skipped.
				Gm.EH.setValue("loopCount", 0);
				Gm.EH.setString("loop", "mapLocation");
				Gm.EH.setFlag("loop",true);
				SpellMode = true;
				mp.paintRepaint();
				return;
			}
		} else if (nowAction.equals("findWhom")) {
			if (num == -1) {
				end = true;
			} else {
				SpellMode = true;
				int pc = Gm.getPcNum(num);
				//同じダンジョンの別パーティーにいる場合、その位置をマップ上に表示する
				int member = Gm.PC[pc].getValue("party");
				// -10 is used as "no dungeon", so a PC outside any party never compares equal to
				// the current dungeon number.
				int targetD = -10;
				//パーティー所属時のみ
				if (member > -1) {
					targetD = Gm.PARTY[member].getValue("dungeonNumber");
				}
				int nowActive = Gm.getActiveParty();
				int nowDungeon = Gm.DUNGEON.getValue("dungeonNumber");
				// The other party's map is shown only with map view on, when the PC belongs to a
				// different party in this same dungeon; every other case falls through to the text
				// report.
				if (member > -1 && member != nowActive && targetD == nowDungeon && Gm.getValueBoolean("mapView")) {
					//現在パーティーとは異なるパーティー
					mp.clear("textAll");
					mp.setValueStr("mode","");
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
					spellMapView(targetF, x, y,-1);

					Gm.EH.setValue("loopCount", 0);
					Gm.EH.setString("loop", "mapLocation");
					Gm.EH.setFlag("loop",true);

				} else {
					StringBuffer sb = new StringBuffer();

					//PC一覧をセット
					int pcMax = Gm.getPcMax();
					String tmp2 = "";
					// Always fills 16 lines, padding with blank lines once topNum reaches the PC
					// count, so the list keeps a fixed height.
					for (int line = 0; line < 16; line++) {
						//次に進める状態かチェック
						if (topNum >= pcMax) {
							sb.append("<br> ");
							continue;
						}

						if (line > 0) {
							sb.append("<br>");
						}
						sb.append(Gm.PC[Gm.getPcNum(topNum)].nameListStr(false));
						topNum++;
					}
					sb.append("<>center<>4<>");
					sb.append(String.valueOf(totalMax));
					mp.set("text", sb.toString());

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
						sb = new StringBuffer(Gm.replaceStr(sb.toString(), "\\[dungeon\\]", Gm.Dd.DungeonName[targetD]));
					} else {
						//位置表示
						String tmp = Gm.DEFAULT_MESAGE.get("IN_THE_POINT");
						sb = new StringBuffer(Gm.replaceStr(tmp, "\\[name\\]", Gm.PC[pc].getName()));
						int floor = Gm.PARTY[member].getValue("floor");
						int floorMin = Gm.DUNGEON.getValue("floorMinMax", 0);
						// Uses the same conversion from floor index to label as floorSelect: no
						// floor 0 when the range starts below zero, and negative floors are shown
						// with a B prefix.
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

					tmp2 = mp.strAlignFit(sb.toString(),"left",(int)(36));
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
			SpellMode = false;
			//スペル選択に戻る
			returnList = Gm.DUNGEON.getValueStr("returnClass");
			selPc = Gm.DUNGEON.getValue("selPc");

			mp.clear("location");
			mp.clear("mapLocation");
			mp.clear("textAll");
			mp.clear("textTopAll");
			mp.bgSet("frameFull", "");
			mp.set("status", returnList + "," + String.valueOf(selPc));
			mp.setValueBoolean("trapView",false);

			// CastKind 0 (a PC spell) goes back to the spell list; any other kind goes back to the
			// item menu.
			if (CastKind == 0) {
				//スペル一覧を再表示
				int sub = Gm.DUNGEON.getValue("preSel", 0);
				String list = Gm.DUNGEON.getValueStr("oldSel", 0);
				StringBuffer sb = new StringBuffer(list);
				sb.append("<>180<>10<>");
				sb.append(String.valueOf(sub));

				mp.set("text", sb.toString());

				//MP checked
				if (Gm.PC[CastChar].getValue("mp",Kind,Lv) < 1) {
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

				// Reopens item inspection when the caster still holds items, otherwise the camp
				// menu.
				if (Gm.PC[CastChar].getItemNum() > 0) {
					Gm.DUNGEON.setValue("preSel", 3, Kind);
					int number = Gm.DUNGEON.getValue("preSel", 1);
					StringBuffer sb = new StringBuffer("campInspectItem,");
					sb.append(String.valueOf(number));
					sb.append(",0,0");
					Gm.DUNGEON.selectAction(sb.toString());
				}else {
					//アイテムなし
					int number = Gm.DUNGEON.getValue("preSel", 0);
					StringBuffer sb = new StringBuffer("campInspectMenu,");
					sb.append(String.valueOf(number));
					sb.append(",0,0");
					Gm.DUNGEON.selectAction(sb.toString());
				}
			}
			Gm.EH.setFlag("keyNot",true);
		}
	}
}
