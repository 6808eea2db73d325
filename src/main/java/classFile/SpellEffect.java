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

	SpellEffect(GameMode Gm) {
		this.Gm = Gm;
	}

	/** "spellMode": an effect waits for input, and keys come to keyPress. */
	public boolean getValueBoolean(String key) {
		if (key.equals("spellMode")) return SpellMode;
		return false;
	}

	public void setValueBoolean(String key, boolean value) {
		if (key.equals("spellMode")) SpellMode = value;
	}

	public String spellEffect(int useKind, int kind, int lv, int type, int caster, int targetPc, int targetMonster,
			String effect) {
		return "";
	}

    private boolean PcSel, PcSel2;
    private boolean Fizzle;
    private boolean[] MapFloor;
    private int UseSituation;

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

    // Handles key input while a spell or item effect waits for the player, such as a map view or a
    // location choice. SpellMode is set true elsewhere and cleared here whenever the effect ends or is
    // cancelled.
    /**
     * Only UseSituation 1 is handled; any other value just prints an error. LocationView picks the
     * stage: 1 browses or closes a map, 2 chooses a warp destination, 3 closes a finished effect.
     * Otherwise CastKind decides which menu to go back to.
     */
    public void keyPress(String key) {
        MainPanel MP = Gm.FRAME.MP;
        if (UseSituation == 1) {
            // Arrow keys in map view move between floors. Any other key, or a closed map, ends the
            // effect in the branch below.
            if (LocationView == 1 && Gm.getValueBoolean("mapView")
                    && (key.equals("Up") || key.equals("Down") || key.equals("Right") || key.equals("Left"))) {
                // The old floor is kept so the map is rebuilt and repainted only when the
                // selection really moved.
                int i = SelAry[0];
                // floorMaxNum bounds the MapFloor index, so MapFloor must hold at least that many
                // entries.
                int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2);
                // Up moves to the next higher floor index whose MapFloor flag is set. If none is
                // set, the selection stays where it is.
                if (key.equals("Up")) {
                    for (int i1 = SelAry[0] + 1; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Down")) {
                    for (int i1 = SelAry[0] - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Right")) {
                    for (int i1 = 0; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Left")) {
                    for (int i1 = floorMaxNum - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                }
                if (i != SelAry[0]) {
                    Gm.DUNGEON.mpMapSet(SelAry[0]);
                    // The position in SelAry[1..3] is drawn only on the floor the party is on.
                    // Other floors get -1 so no marker is shown.
                    if (SelAry[0] == Gm.DUNGEON.getValue("dFloor")) {
                        spellMapView(SelAry[0], SelAry[1], SelAry[2], SelAry[3]);
                    } else {
                        spellMapView(SelAry[0], -1, -1, -1);
                    }
                    MP.paintRepaint();
                }
            } else if (LocationView == 1) {
                // Closing the map sends the player back to the spell list, or to the item list
                // when an item was used. Which one depends on CastKind.
                if (Gm.getValueBoolean("mapView")) {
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
                    // CastKind 0 means a spell was cast. The spell list is redrawn at the saved
                    // preSel index 0 and the mode goes back to selectSpell.
                    if (CastKind == 0) {
                        i = Gm.DUNGEON.getValue("preSel", 0);
                        sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                        sb.append("<>180<>10<>");
                        sb.append(String.valueOf(i));
                        MP.set("text", sb.toString());
                        MP.setValueStr("mode", "selectSpell");
                    } else {
                        String str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                        int i1, classItemNum;
                        String tmpStr;
                        sb = new StringBuffer("");
                        // The caster's items are listed one per line. The list is then padded with
                        // blank lines up to the slot count for the character's class, so the list
                        // height stays fixed.
                        int num1 = Gm.PC[CastChar].getItemNum();
                        for (i = 0; i < num1; i++) {
                            if (i > 0) {
                                sb.append("<br>");
                            }
                            sb.append(Gm.PC[CastChar].getItemStr(i));
                        }
                        classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                        for (i = num1; i < classItemNum; i++) {
                            sb.append("<br> ");
                        }
                        tmpStr = sb.toString();
                        MP.clear("text");
                        // With help comments on, the list is drawn at a different position.
                        // linkComment is set to the selected item and its itemDecided value so its
                        // help text can be shown.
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
                    MP.clear("textTop");
                }
                MP.set("partyStatusStr", Gm.PARTY[Gm.getActiveParty()].statusGet());
                String str = "";
                // The result message is FIZZLE if the effect failed. Otherwise it is the cast or
                // item-use message, chosen by CastKind.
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
                // Resetting LocationView to 0 means the next key falls through to the CastKind
                // branches and leaves the effect.
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (LocationView == 2) {
                // In map view the player moves a cursor across the floor and confirms with Enter.
                if (Gm.getValueBoolean("mapView")) {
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
                            LocationView = 0;
                            str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                            MP.set("textTop", str + "<>center<>9<>-1");
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            // On success the effect ends and the party moves. Floor-dependent
                            // state is refreshed only when the floor changed.
                            SpellMode = false;
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
                            // SelAry[0] holds the starting floor, so n2 is 1 only for a move
                            // between floors. That value also controls the save below.
                            if (SelAry[0] != LocationNow[0]) {
                                n2 = 1;
                                int n1 = Gm.DUNGEON.getValue("dVision");
                                // On a floor change, dVision values 1001 and -1001 clear the
                                // party's vision and light. A lit target floor sets vision -1002
                                // instead. A dVision of -1002 is cleared only when neither the
                                // party nor the new floor is lit.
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
                                // The floor's flag string uses '-' as its separator. It is changed
                                // to '<>' before controlFlag runs it.
                                Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag", LocationNow[0]), "\\-", "<>"));
                                MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", LocationNow[0]));
                            }
                            // preX and preY are set along with the party position, so the
                            // dungeon's saved previous square matches the new one.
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
                            // The floor's own music plays only when floorMusicCheck is set.
                            // Otherwise the dungeon-wide music plays.
                            if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", LocationNow[0])) {
                                str = Gm.DUNGEON.getValueStr("floorMusic", LocationNow[0]);
                            } else {
                                str = Gm.DUNGEON.getValueStr("music");
                            }
                            Gm.SOUND.bgmPlay(str);
                            if (n2 != 0 && Gm.SAVE_FLOOR_MOVED) {
                                Gm.save("The floor is moved");
                            }
                            Gm.DUNGEON.warpOut();
                        }
                    } else if (key.equals("Escape") || key.equals("Cancel")) {
                        Gm.EH.setFlag("loop", false);
                        Gm.EH.setString("loop", "");
                        MP.bgSet("frameFull", "");
                        MP.clear("mapLocation");
                        Gm.SOUND.sePlay("cancel");
                        // When SpellData[0] is 1, cancel reopens the floor choice through
                        // selectAction. Otherwise it returns to choosing a square on the current
                        // floor.
                        if (SpellData[0] == 1) {
                            selectAction("floorSelect,-1,0,0");
                        } else {
                            floorSelect(LocationNow[0]);
                        }
                    } else {
                        Gm.SOUND.sePlay("select");
                        // The cursor wraps at the map edge. On a 20-wide map, Right from x 19 goes
                        // to 0 and Left from 0 goes to 19.
                        int width = Gm.DUNGEON.getValue("width") - 1;
                        int height = Gm.DUNGEON.getValue("height") - 1;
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
                        spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], -1);
                        MP.paintRepaint();
                        Gm.EH.setFlag("keyNot", true);
                    }
                } else {
                    // Without map view, the destination is entered as offsets from the current
                    // position.
                    if (key.equals("RealEnter") || key.equals("Enter")) {
                        Gm.SOUND.sePlay("spell");
                        // Unless SpellData[1] is 1, the entered offsets in LocationNow are added
                        // to the origin in SelAry. After this, LocationNow holds the absolute
                        // target.
                        if (SpellData[1] != 1) {
                            LocationNow[0] += SelAry[0];
                            LocationNow[1] += SelAry[1];
                            LocationNow[2] += SelAry[2];
                        }
                        MP.clear("textTop");
                        MP.setValueStr("linkComment", "");
                        // the spell fizzles when the destination may not be warped to
                        if ((SpellData[1] == 0 && ((SpellData[2] == 0
                                && !Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), LocationNow[0],
                                LocationNow[1], LocationNow[2]))
                                || Gm.DUNGEON.getValueBoolean("notWarp", LocationNow[0])))
                                || spaceTeleportCheck(LocationNow[0], LocationNow[1], LocationNow[2])) {
                            // n2 turns the target floor into a numbered floor that skips 0 when
                            // the value read with index 0 is negative. For example, -3 plus floor
                            // 3 gives 0, which becomes 1, while floor 2 gives -1.
                            int n1 = Gm.DUNGEON.getValue("floorMinMax", 0);
                            int n2 = n1 + LocationNow[0];
                            if (n2 > -1 && n1 < 0) {
                                n2++;
                            }
                            int n3 = Gm.DUNGEON.getValue("width") - 1;
                            int n4 = Gm.DUNGEON.getValue("height") - 1;
                            int n5 = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int n6 = 0;
                            // n6 and i flag an x or y outside the map. Together with a floor
                            // outside 0..n5, they send the party out of the dungeon instead of
                            // fizzling.
                            if (LocationNow[1] < 0 || LocationNow[1] > n3) {
                                n6 = 1;
                            }
                            int i = 0;
                            if (LocationNow[2] < 0 || LocationNow[2] > n4) {
                                i = 1;
                            }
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
                                // Leaving the map bounds puts the party at floor 0, square 0,0.
                                // That square is marked "mid-air" only when n2 is above 1 and the
                                // target was off the map sideways or above the top floor.
                                // Otherwise it is marked "a".
                                Gm.PARTY[activeParty].setValue("floor", 0);
                                Gm.PARTY[activeParty].setValue("x", 0);
                                Gm.PARTY[activeParty].setValue("y", 0);
                                if (n2 > 1 && (n6 == 1 || i == 1 || LocationNow[0] > n5)) {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "mid-air");
                                } else {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "a");
                                }
                                Gm.DUNGEON.warpOut();
                            } else {
                                String str;
                                if (CastKind == 0) {
                                    MP.setValueStr("mode", "selectSpell");
                                } else {
                                    StringBuffer sb;
                                    str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                                    int i1;
                                    sb = new StringBuffer("");
                                    int num1 = Gm.PC[CastChar].getItemNum();
                                    // The loop reuses i, which wiped the out-of-bounds flag above;
                                    // that flag is not read again here.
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
                                LocationView = 0;
                                str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                                MP.set("textTop", str + "<>center<>9<>-1");
                                MP.paintRepaint();
                                Gm.EH.setFlag("keyNot", true);
                            }
                        } else {
                            // This success path repeats the map-view warp but also clears the
                            // status and mode. The floor-change test still uses SelAry[0] as the
                            // origin floor.
                            SpellMode = false;
                            MP.clear("status");
                            MP.clear("textAll");
                            MP.clear("location");
                            MP.setValueStr("mode", "");
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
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
                            Gm.DUNGEON.warpOut();
                        }
                    } else {
                        // Cancelling the offset input goes back to the spell list, or reopens the
                        // item menu at saved preSel index 1. The effect ends without being
                        // applied.
                        if (key.equals("Escape") || key.equals("Cancel")) {
                            Gm.SOUND.sePlay("cancel");
                            MP.clear("textTopAll");
                            if (CastKind == 0) {
                                MP.setValueStr("mode", "selectSpell");
                            } else {
                                MP.setValueStr("mode", "itemUse");
                                MP.setValueStr("linkComment", "");
                                int i = Gm.DUNGEON.getValue("preSel", 1);
                                StringBuffer sb = new StringBuffer("campInspectItem,");
                                sb.append(String.valueOf(i));
                                sb.append(",0,0");
                                Gm.DUNGEON.selectAction(sb.toString());
                            }
                            LocationView = 0;
                            SpellMode = false;
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            Gm.SOUND.sePlay("select");
                            // The bounds are maximum indexes. Offsets may run from minus to plus
                            // each bound, for example -19..19 on a 20-wide map.
                            int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int width = Gm.DUNGEON.getValue("width") - 1;
                            int height = Gm.DUNGEON.getValue("height") - 1;
                            // LocationNow[3] is the input row: 2 for x, 3 for y, 4 for floor. Rows
                            // 2..3 are available when SpellData[0] is 1, otherwise rows 2..4, and
                            // Up and Down wrap around inside that range.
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
                                if ((SpellData[0] == 1 && LocationNow[3] > 3) || (SpellData[0] != 1
                                        && LocationNow[3] > 4)) {
                                    LocationNow[3] = 2;
                                }
                            } else if (key.equals("Right")) {
                                // Right and Left change the offset on the chosen row. Past one end
                                // the value jumps to the other end, so with width index 19, +19
                                // wraps to -19.
                                if (LocationNow[3] == 2) {
                                    LocationNow[1]++;
                                    if (LocationNow[1] > width) {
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
                            // Here LocationNow holds raw offsets, not a square; the view is
                            // redrawn with the selected row.
                            spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], LocationNow[3]);
                        }
                    }
                }
            } else if (LocationView == 3) {
                // Closes a finished effect and rebuilds the spell or item list, keeping the
                // selection valid when the item count shrank.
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
                    if (num1 > 0) {
                        // The item used may have been consumed, so Kind is limited to the last
                        // remaining item. For example, with 3 items left, Kind 3 becomes 2.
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
                        // With no items, one blank line of width 25 stands in for the list. num1
                        // becomes 1 so the padding adds one row fewer.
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
                        // num1 is read again because it was set to 1 for the empty case. Selection
                        // -1 and no linkComment are used only when the character really has no
                        // items.
                        num1 = Gm.PC[CastChar].getItemNum();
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
                    str = Gm.DEFAULT_MESAGE.get("ITEM_USE_DONE");
                }
                MP.set("textTop", str + "<>center<>9<>-1");
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 0 && Kind > -1) {
                if (Gm.PC[CastChar].getValue("mp", Kind, Lv) < 1) {
                    MP.setValue("spellSel", 3, -1);
                    MP.setValueStr("mode", "selectSpellLv");
                } else {
                    if (PcSel2) {
                        MP.setValueStr("mode", "selectSpell");
                    } else if (PcSel) {
                        MP.setValueStr("mode", "selectSpellPcSel");
                    } else {
                        MP.setValueStr("mode", "selectSpell");
                    }
                }
                // A non-zero state on the caster overrides the chosen mode and returns to the camp
                // inspect menu.
                if (Gm.PC[CastChar].getValue("state") > 0) {
                    MP.setValueStr("mode", "");
                    Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
                }
                SpellMode = false;
                MP.setValueBoolean("spellMode", false);
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 3) {
                SpellMode = false;
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.setValueStr("mode", "itemUse");
                MP.setValueStr("linkComment", "");

                int num1 = Gm.PC[CastChar].getItemNum();

                if (Gm.PC[CastChar].getValue("state") == 0 && num1 > 0) {
                    // The used item's index is stored at preSel index 3, so the reopened item list
                    // starts on it.
                    Gm.DUNGEON.setValue("preSel", 3, Kind);

                    int i0 = Gm.DUNGEON.getValue("preSel", 1);

                    StringBuffer sb = new StringBuffer("campInspectItem,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                } else {
                    int i0 = Gm.DUNGEON.getValue("preSel", 0);

                    StringBuffer sb = new StringBuffer("campInspectMenu,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                }
                Gm.EH.setFlag("keyNot", true);
            }
        } else {
            System.err.println("SpellEffect keyPress error");
        }
    }

    /**
     * Only ends spell mode. The selection and location arrays keep their values until the next
     * effect sets them.
     */
    public void reset() {
        SpellMode = false;
    }
}
