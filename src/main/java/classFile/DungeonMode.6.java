package classFile;

import java.util.ArrayList;

/** ダンジョンに入っている場合の処理を行うクラス */
public class DungeonMode {

  private GameMode Gm;

  /** 現在の迷宮の、床の横の最大数 */
  private byte Width;
  /** 現在の迷宮の、床の縦の最大数 */
  private byte Height;

  /** 現在の迷宮の番号 */
  private byte DungeonNumber;

  /** 現在の迷宮の西側の壁の配置 */
  private String[][][] WestWall;
  /** 現在の迷宮の南側の壁の配置 */
  private String[][][] SouthWall;
  /** 現在の迷宮の部屋の配置 */
  private String[][][] Space;
  /** チェック済の場所 */
  private boolean[][][][] CheckedSpace;

  /** 現在のモード */
  private String Mode;

  /** 一つ前に選択されていた選択肢（選択肢の設定をやり直す場合の為の記録） */
  private String[] OldSel;

  /** 前のモードに戻る時のクラス名 */
  private String ReturnClass = "";

  /** ランダムな敵のエンカウント率 */
  private String[] EncounterRate;
  /** ダンジョン内の部屋に初めて入ると現れる敵のパターン、フィールドIDとモンスターグループ名、フレンドリーの記録 */
  private String[][] RoomGuardian;
  /** ダンジョン内のバトル時のバックグラウンドミュージック */
  private String[] BattleMusic;
  /** ステータス表示からアイテムの選択肢を選んでいる状態かどうか */
  private boolean StatusItem = false;

  /** 敵の出現チェックを済ませているモンスタールームかどうかのフラグ */
  private boolean[] CheckedMonsterRoom;
  /** フレンドリーのある敵が出現しないフラグ */
  private boolean[] NoFriendship;

  /** 入場制限 0:なし 1:善 2:中立 3:善・中立 4:悪 5:善・悪 6:中立・悪 7:全員 11:男 12:女 13:男・女 */
  private byte[] EnterLimit;

  /** 行動している隊のナンバー */
  private byte Pt;
  /** 行動隊のダンジョンの階 */
  private byte Dfloor;
  /** 行動隊のダンジョンの位置X */
  private byte Dx;
  /** 行動隊のダンジョンの位置Y */
  private byte Dy;
  /** 行動隊のダンジョンの視線の方向 */
  private byte Ddirection;
  /** 直前の座標 */
  private byte PreX;
  /** 直前の座標 */
  private byte PreY;
  /** 選択中の選択肢 */
  private int SelCom;
  /** 選択中の選択肢 */
  private int SelCom2;
  /** 選択中のプレイヤーキャラクター */
  private int SelPc;
  /** 前に選択した場所 */
  private int[] PreSel;
  /** メニュー処理用の配列データ */
  private int[] MenuData;
  /** キャンプのコマンド選択用の配列データ */
  private int[] ComData;
  /** 行動隊の視界度 */
  private int Dvision;
  /** 敵出現用のマップの部屋の配置 */
  private int[][][] MonsterRoom;

  /** キャンプの選択肢 */
  private ArrayList<Integer> Stack;

  /**
   * Runs one encounter check for the active party's current square and always returns false. A
   * room listed in MonsterRoom is handled only once per CheckedMonsterRoom flag, and a square
   * handled that way skips the random encounter roll on this step.
   */
  public boolean encounterCheck() {// ==========
    // 返り値用
    boolean result = false;

    // ランダムエンカウントの判定をするかどうかのフラグ
    boolean monsterRoomCheck = true;

    // 現在の部屋番号を取得
    int field = MonsterRoom[Dfloor][Dx][Dy];

    // 部屋番号が0以上＆まだ敵の出現判定をされていない場合
    if (field > -1 && !CheckedMonsterRoom[field]) {
      // ランダムエンカウントの判定をしない
      monsterRoomCheck = false;

      // エンカウントのメッセージを表示するので、キー操作を停止状態にする
      Gm.EH.setStopKey("Encounter");

      // 敵が配置されている場合
      if (!RoomGuardian[Dfloor][field].equals("")) {
        // パラメーターを分割
        String[] data = RoomGuardian[Dfloor][field].split("<>");

        // 条件を満たしている場合
        if (Gm.conditionCheck(data[0], Pt)) {
          // The guardian entry splits on "<>". Field 0 is the condition checked against the party.
          // Fields 1, 2, 3 and optional 7 are used when the condition holds, and fields 4, 5, 6
          // and optional 8 when it does not.
          String m1;
          if (data[1].equals("-1")) {
            m1 = "";
          } else {
            m1 = data[1];
          }

          // The second group field drives the rate passed on: "-1" gives an empty group at rate
          // 100, "-2" gives an empty group at rate 0, and any other value is used as the group
          // name at rate 0.
          String m2;
          int rate = 0;
          if (data[2].equals("-1")) {
            m2 = "";
            rate = 100;
          } else if (data[2].equals("-2")) {
            m2 = "";
          } else {
            m2 = data[2];
          }

          // Field 7 is optional, so entries with only seven fields still work. The word "none" is
          // turned into an empty string.
          String s1 = "";
          if (data.length > 7) {
            if (data[7].equals("none")) {
              s1 = "";
            } else {
              s1 = data[7];
            }
          }

          Gm.BATTLE.encounter(m1, m2, rate, NoFriendship[Dfloor], false, BattleMusic[Dfloor], data[3], s1);
        } else {

          String m1;
          if (data[4].equals("-1")) {
            m1 = "";
          } else {
            m1 = data[4];
          }

          String m2;
          int rate = 0;
          if (data[5].equals("-1")) {
            m2 = "";
            rate = 100;
          } else if (data[5].equals("-2")) {
            m2 = "";
          } else {
            m2 = data[5];
          }

          // Field 8 is optional in the same way as field 7, for the branch where the condition
          // fails.
          String s1 = "";
          if (data.length > 8) {
            if (data[8].equals("none")) {
              s1 = "";
            } else {
              s1 = data[8];
            }
          }
          Gm.BATTLE.encounter(m1, m2, rate, NoFriendship[Dfloor], false, BattleMusic[Dfloor], data[6], s1);
        }

      } else {// 敵が配置されていない場合
        // A monster room with an empty guardian entry still triggers an encounter call, with no
        // group names and rate 100.
        Gm.BATTLE.encounter("", "", 100, NoFriendship[Dfloor], false, BattleMusic[Dfloor], "", "");
      }

      // エンカウントのメッセージを表示して処理を終えたので、キー操作の停止状態を解除
      Gm.EH.clearStopKey();

    } // 部屋番号が0以上＆まだ敵の出現判定をされていない場合の処理の終わり

    // ランダムエンカウントの判定をする場合
    if (monsterRoomCheck) {

      // EncounterRate is a per-floor formula string. The token "averageLv" is replaced by the
      // party's average level before it is evaluated.
      int er;

      // ランダムエンカウント率を数式変換
      String tmp = EncounterRate[Dfloor];
      // 平均レベルを取得
      int alv = Gm.PARTY[Pt].averageLevel(2);
      tmp = Gm.replaceStr(tmp, "averageLv", String.valueOf(alv));
      // エンカウント率を計算
      er = (int) Gm.strCalculation(tmp);

      // エンカウント率の判定
      if (er >= Gm.dice(1, 1000)) {
        // デバッグモードの場合
        if (Gm.DEBUG && Gm.FRAME.DebugView) {
          // The rate is in tenths of a percent because it is compared with a 1 to 1000 roll. For
          // example, er = 25 hits when the roll is 25 or lower, which is shown as 2.5%.
          System.out.println("ランダムエンカウント率：" + er / 10.0 + "%");
        }

        // エンカウントのメッセージを表示するので、キー操作を停止状態にする
        Gm.EH.setStopKey("Encounter");
        // A random encounter passes no group names and rate 0.
        Gm.BATTLE.encounter("", "", 0, NoFriendship[Dfloor], false, BattleMusic[Dfloor], "", "");
        Gm.EH.clearStopKey();

      }
    }

    return result;
  }// ==========

  /** 入場チェック */
  private boolean offLimitsCheck(int pt, int space) {// ==========
    // 返り値用、制限に該当するメンバーがいる場合にtrue
    boolean result = false;

    // 制限のための判定用
    int good = 0;
    // Each flag becomes 1 if any member has that trait, so one matching member is enough to bar
    // the whole party.
    int neutral = 0;
    int evil = 0;
    int male = 0;
    int femele = 0;

    int num = Gm.PARTY[pt].getMemberNum();
    for (int i = 0; i < num; i++) {
      int pc = Gm.PARTY[pt].getMember(i);
      // 属性を取得
      int value = Gm.PC[pc].getValue("alignment");
      if (value == 0) {
        good = 1;
      } else if (value == 1) {
        neutral = 1;
      } else if (value == 2) {
        evil = 1;
      }

      // 性別を取得
      value = Gm.PC[pc].getValue("sex");
      if (value == 0) {
        male = 1;
      } else if (value == 1) {
        femele = 1;
      }
    }

    // 入場判定のテーブルを取得
    byte limit = EnterLimit[space];

    // Alignment limits add up like bits: 1 good, 2 neutral, 4 evil. For example, 5 bars good and
    // evil but lets neutral through. Values 11 to 13 bar by sex in the same way: 11 male, 12
    // female, 13 both. The result is true when the party is barred.
    if ((limit == 1 || limit == 3 || limit == 5 || limit == 7) && good != 0) {
      result = true;
    } else if ((limit == 2 || limit == 3 || limit == 6 || limit == 7) && neutral != 0) {
      result = true;
    } else if ((limit == 4 || limit == 5 || limit == 6 || limit == 7) && evil != 0) {
      result = true;
    } else if ((limit == 11 || limit == 13) && male != 0) {
      result = true;
    } else if ((limit == 12 || limit == 13) && femele != 0) {
      result = true;
    }

    return result;
  }// ==========

  /** ワープ地点からの移動処理 */
  public void warpOut() {// ==========
    MainPanel mp = Gm.FRAME.MP;

    // パーティーの位置情報を取得
    partyLocation();

    int[] xy = new int[2];

    // 地点が設定されている部屋の場合
    if (Space[Dfloor][Dx][Dy].charAt(0) == 'W') {
      // 壁や部屋のチェック
      pointCheck("none");

      // The party is placed at the warp's target coordinates. PreX and PreY are set to the same
      // point so the move is not treated as a step from the old square.
      xy = warpPoint(Space[Dfloor][Dx][Dy]);

      // 座標を記憶しておく
      PreX = (byte) xy[0];
      PreY = (byte) xy[1];

      // パーティーの位置を設定
      Gm.PARTY[Pt].setValue("x", xy[0]);
      Gm.PARTY[Pt].setValue("y", xy[1]);

      // ワープのフラグを立てる
      Gm.EH.setFlag("warp", true);
      // キー操作を停止させる
      Gm.EH.setFlag("keyNot", true);
    } else {// 地点が設定されていない部屋の場合
      // Without a warp target this is an ordinary move that stays in place.
      move("none");
    }
  }

  /** 壁や床のチェック、探索済みフラグもここで立てる */
  public void pointCheck(String command) {// ==========
    // パーティーの位置情報を取得
    partyLocation();

    // Directions are 0 = +y, 1 = +x, 2 = -y and 3 = -x. Left and right are rotated from the
    // facing; for example, facing 0 (+y), left is -x and right is +x.
    int x = Dx;
    int y = Dy;

    // 方向ごとの座標の処理
    if (command.equals("advance")) {
      // 現在進んでいる方向から、どの地点か算出して格納
      if (Ddirection == 0) {
        y = y + 1;
      } else if (Ddirection == 1) {
        x = x + 1;
      } else if (Ddirection == 2) {
        y = y - 1;
      } else if (Ddirection == 3) {
        x = x - 1;
      }

      // 場所の最終チェック
      x = widthCheck(x);
      y = heightCheck(y);

    } else if (command.equals("advanceLeft")) {
      // 現在進んでいる方向から、どの地点か算出して格納
      if (Ddirection == 0) {
        x = x - 1;
      } else if (Ddirection == 1) {
        y = y + 1;
      } else if (Ddirection == 2) {
        x = x + 1;
      } else if (Ddirection == 3) {
        y = y - 1;
      }

      // 場所の最終チェック
      x = widthCheck(x);
      y = heightCheck(y);

    } else if (command.equals("advanceRight")) {
      // 現在進んでいる方向から、どの地点か算出して格納
      if (Ddirection == 0) {
        x = x + 1;
      } else if (Ddirection == 1) {
        y = y - 1;
      } else if (Ddirection == 2) {
        x = x - 1;
      } else if (Ddirection == 3) {
        y = y + 1;
      }

      // 場所の最終チェック
      x = widthCheck(x);
      y = heightCheck(y);
    }

    // この地点がまだチェックされていない場合
    if (!CheckedSpace[DungeonNumber][Dfloor][x][y]) {
      // 地点のチェックフラグ
      CheckedSpace[DungeonNumber][Dfloor][x][y] = true;

      // Gm.Sd 側にも同じフラグを立てる
      Gm.Sd.CheckedSpace[DungeonNumber][Dfloor][x][y] = true;

    }

  }// ==========

  /** 行動中のパーティーの位置を取得 */
  private void partyLocation() {// ==========
    // The casts to byte assume that floor, coordinates and direction stay within the byte range.
    Pt = (byte) Gm.getActiveParty();
    Dfloor = (byte) Gm.PARTY[Pt].getValue("floor");
    Dx = (byte) Gm.PARTY[Pt].getValue("x");
    Dy = (byte) Gm.PARTY[Pt].getValue("y");
    Ddirection = (byte) Gm.PARTY[Pt].getValue("direction");
    Dvision = Gm.PARTY[Pt].getValue("vision");
  }// ==========

  /** 全滅「アニヒレイト」処理 */
  public void annihilateProcessing() {// ==========
    MainPanel mp = Gm.FRAME.MP;

    // スペル効果の記憶をクリア
    Gm.PARTY[Pt].spellEffectClear();

    // メンバーの名前を取得し、HPを減らす
    int num = Gm.PARTY[Pt].getMemberNum();
    String[] names = new String[num];
    for (int i = 0; i < num; i++) {
      int pc = Gm.PARTY[Pt].getMember(i);
      names[i] = Gm.PC[pc].getName();
      // stateが4未満のキャラクターのHPを大きく減らす
      if (Gm.PC[pc].getValue("state") < 4) {
        // Only members whose state is below 4 lose HP. Members already at state 4 or more are left
        // unchanged.
        Gm.PC[pc].hpPlus(-99999);
      }
    }

    mp.setStrAryTmp(names);

    Mode = "annihilate";

    // 背景をこのモード用に変更
    mp.bgSet("frameFull", "");

    // 表示エリアクリア
    mp.clear("partyStatus");
    mp.clear("textAll");
    mp.clear("textTopAll");
    mp.clear("textUnderAll");

    // 全滅のBGMの再生
    Gm.SOUND.bgmPlay("annihilate");

    // CGをセット
    mp.clear("cg");
    for (int i = 0; i < num; i++) {
      // 人数ごとに表示位置を変える
      if (i == 0 && num == 1 || i == 1 && num == 3 || i == 4 && num == 5) {
        mp.cgSet(i, "restInPeace", 70, 70, 115, 110, false);
      } else if (i == 0 && num > 2) {
        mp.cgSet(i, "restInPeace", 70, 70, 50, 20, false);
      } else if (i == 0 && num == 2 || i == 1 && num == 6) {
        mp.cgSet(i, "restInPeace", 70, 70, 50, 110, false);
      } else if (i == 1 && (num == 4 || num == 5) || i == 2 && num == 6) {
        mp.cgSet(i, "restInPeace", 70, 70, 50, 200, false);
      } else if (i == 2 && (num == 4 || num == 5) || i == 3 && num == 6) {
        mp.cgSet(i, "restInPeace", 70, 70, 180, 20, false);
      } else if (i == 1 && num == 2 || i == 4 && num == 6) {
        mp.cgSet(i, "restInPeace", 70, 70, 180, 110, false);
      } else if (i == 2 && num == 3 || i == 3 && (num == 4 || num == 5)
          || i == 5 && num == 6) {
        mp.cgSet(i, "restInPeace", 70, 70, 180, 200, false);
      }
    }
    mp.setValueBoolean("viewCg", true);

    // パーティーの位置情報を取得
    partyLocation();

    // 場所が "a" または "mid-air" の場合
    if (Space[Dfloor][Dx][Dy].equals("a") || Space[Dfloor][Dx][Dy].equals("mid-air")) {
      if (Gm.ROCK_LOST) {
        // パーティーに加入しているメンバーを全て消す
        while (true) {
          // The first member is removed each time round until checkParty reports no members left.
          if (Gm.PARTY[Pt].checkParty()) {
            int pc = Gm.PARTY[Pt].getMember(0);
            Gm.PARTY[Pt].deleteMember(pc);
            Gm.pcDelete((byte) pc);
          } else {
            break;
          }
        }

        // LOST宣告
        Gm.PARTY[Pt].setValue("dungeonNumber", -1);

      } else {// パーティーを解散
        Gm.PARTY[Pt].dissolution();
      }

    }

    // 行動隊を削除
    Gm.setActiveParty(-1);

    // セーブ
    if (Gm.SAVE_ANNIHILATION) {
      Gm.save("Annihilation");
    }

    // 待機状態にする
    Gm.EH.setFlag("wait", true);
    // キーの停止
    Gm.EH.setFlag("keyNot", true);
    mp.paintRepaint();
  }// ==========

  /** 地上に帰った時の処理 */
  public void returnGround() {// ==========
    MainPanel mp = Gm.FRAME.MP;

    // cgを消す
    mp.setValueBoolean("viewCg", false);
    mp.clear("cg");

    // 現在の行動モードを変更
    Gm.modeSet("town");
    int pt = Gm.getActiveParty();

    // ダンジョン番号を解除
    Gm.PARTY[pt].setValue("dungeonNumber", -1);

    // スペル効果の記憶をクリア
    Gm.PARTY[pt].spellEffectClear();

    // パーティーのメンバーの毒とスペル封印をまとめて解除
    int num = Gm.PARTY[pt].getMemberNum();
    for (int i = 0; i < num; i++) {
      int pc = Gm.PARTY[pt].getMember(i);
      // 毒状態の解除
      if (Gm.PC[pc].getValue("poison") != 0) {
        Gm.PC[pc].setValue("poison", 0);
      }

      // スペルの制限状態解除
      Gm.PC[pc].setValueBoolean("sealSpell", false);
      Gm.PC[pc].setValue("sealSpellInt", 0);
    }

    // stateが1より大きいメンバーをパーティーから抜けさせる
    int p = 0;
    // After a removal, p is not advanced and num is re-read, so the member now at index p is
    // checked next instead of being skipped.
    while (p < num) {
      int pc = Gm.PARTY[pt].getMember(p);
      if (Gm.PC[pc].getValue("state") > 1) {
        // パーティーから抜けさせる
        Gm.PARTY[pt].deleteMember(pc);
        num = Gm.PARTY[pt].getMemberNum();
      } else {
        // パーティーに残留
        p++;
      }
    }

    // ダンジョンの音楽設定を消去
    Gm.PARTY[pt].setValueStr("dungeonMusic", "");
    // パーティーの状態を確認
    Gm.PARTY[pt].check();
    // ステータスを更新
    Gm.PARTY[pt].statusSet();

    // stateが6のPCを削除する
    num = Gm.getPcMax();
    // After a deletion, i-- revisits the same index so the next character is not skipped.
    for (int i = 0; i < num; i++) {
      int pc = Gm.getPcNum(i);
      if (Gm.PC[pc].getValue("state") == 6) {
        Gm.pcDelete((byte) pc);
        i--;
      }
    }

    mp.bgSet("frame", "");

    // オートでセーブをかける
    Gm.save("It returns to the ground");
    Gm.TOWN.modeSet("castleTown", 0, true);

  }// ==========

  /** MAPの表示を設定 */
  public void mpMapSet(int i) {// ==========
    Gm.FRAME.MP.mapSet(i, Width, Height, CheckedSpace[DungeonNumber][i], WestWall[i], SouthWall[i], Space[i]);
  }// ==========

  /** 向きごとに正面の壁を書き換える */
  private void frontWallChange(int floor, int f, int f2, int flag, String value) {// ==========
    if (flag == 0) {
      // flag is the facing direction. The front wall for facing 0 is the south wall of the square
      // at y+1, and for facing 1 it is the west wall of the square at x+1. Facings 2 and 3 use the
      // current square's own south and west walls.
      SouthWall[floor][f][heightCheck(f2 + 1)] = value;
    } else if (flag == 1) {
      WestWall[floor][widthCheck(f + 1)][f2] = value;
    } else if (flag == 2) {
      SouthWall[floor][f][f2] = value;
    } else if (flag == 3) {
      WestWall[floor][f][f2] = value;
    }
  }// ==========

  /** 指定のモードにする */
  public void modeSet(String preMode, int selectNumber, boolean bgmPlay) {// ==========
    MainPanel mp = Gm.FRAME.MP;

    // 項目選択の情報を記録しておく
    // 初期設定が必要な場合
    if (!StatusItem) {
      PreSel = new int[5];
      OldSel = new String[5];
      for (int i = 0, f = PreSel.length; i < f; i++) {
        PreSel[i] = 0;
        OldSel[i] = "";
      }
    }

    // キャンプ休憩時の場合
    if (preMode.equals("camp")) {
      // キャンプBGMをセット
      if (bgmPlay) {
        Gm.SOUND.bgmPlay("camp");
      }

      mp.noneViewSet();

      // ステータスをセット
      int pt = Gm.getActiveParty();
      Gm.PARTY[pt].statusSet();

      mp.set("location", Gm.DEFAULT_MESAGE.get("CAMP"));

      // パーティーのスペル効果を表示
      mp.clear("textUnderAll");
      String str = Gm.PARTY[pt].spellEffectStr();
      if (!str.equals("")) {
        if (Gm.EFFECT_TIME_IS_INDICATED) {
          mp.set("textUnder", (str + "<>center<>7<>-1"));
        } else {
          mp.set("textUnder", (str + "<>220<>0<>-1"));
        }
      }

      // 選択肢を作る
      String[] sel = new String[3];
      // 調べる
      sel[0] = Gm.DEFAULT_MESAGE.get("CAMP_INSPECT");
      // 並び替え
      sel[1] = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
      // とりやめる
      sel[2] = Gm.DEFAULT_MESAGE.get("CAMP_LEAVE");

      mp.selectSet("dungeon", sel, selectNumber, 0, 1, 0, "center");
      mp.set("select", preMode);

      mp.paintRepaint();
    } // サブメニューの場合
    else if (preMode.equals("subMenu")) {

      // 表示エリアをクリア
      mp.clear("textAll");

      mp.bgSet("frameFull", "");
      mp.clear("partyStatus");

      // 項目数を数える
      mp.set("location", Gm.DEFAULT_MESAGE.get("SUB_MENU"));
      // Three entries always appear: search party, remove and leave. Door search, picking and quit
      // each add one entry only when enabled, so f matches the number of entries the loop fills.
      int f = 3;
      // ドアを探す項目がある場合
      if (Gm.Dd.FindDoor) {
        f++;
      }
      // 鍵開けの項目がある場合
      if (Gm.Dd.PickDoor) {
        f++;
      }
      // 中断の項目がある場合
      if (Gm.SAVE_SUB_QUIT) {
        f++;
      }
      String[] command = new String[f];
      MenuData = new int[f];
      int m = 0;
      for (int i = 0; i < 6; i++) {
        // ドアを探す
        if (i == 0) {
          if (Gm.Dd.FindDoor) {
            command[m] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_DOOR");
            // MenuData maps the shown position to a fixed command id from 0 to 5. For example,
            // with neither door option shown, position 0 holds id 2.
            MenuData[m] = i;
            m++;
          }
        }

        // 鍵開け
        else if (i == 1) {
          if (Gm.Dd.PickDoor) {
            command[m] = Gm.DEFAULT_MESAGE.get("SUB_PICK");
            MenuData[m] = i;
            m++;
          }
        } else if (i == 4) {
          if (Gm.SAVE_SUB_QUIT) {
            command[m] = Gm.DEFAULT_MESAGE.get("SUB_QUIT");
            MenuData[m] = i;
            m++;
          }
        } else {

          if (i == 2) {
            command[m] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_PC");
          } else if (i == 3) {
            command[m] = Gm.DEFAULT_MESAGE.get("REMOVE");
          } else if (i == 5) {
            command[m] = Gm.DEFAULT_MESAGE.get("LEAVE");
          }

          MenuData[m] = i;
          m++;
        }
      }

      // 項目をセット
      mp.selectSet("dungeon", command, selectNumber, 0, 1, 0, "center");
      mp.set("select", preMode);

      // Graphicsに描画
      mp.paintRepaint();

      // キャンプ時の調べるの場合
    } else if (preMode.equals("campInspectMenu")) {
      // 表示エリアクリア
      mp.clear("textAll");

      int pc;
      // 選択中のPCナンバーを取得
      if (ReturnClass.equals("townTraining")) {
        // In training mode SelPc indexes the full character list. Elsewhere it indexes the active
        // party's members.
        pc = Gm.getPcNum(SelPc);

      } else {
        pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
      }
      PcModel PC = Gm.PC[pc];
      // スペルマスターかどうかチェックしておく
      boolean master = PC.spellMaster();
      // アイテムを持っているかどうかチェックしておく
      int item = PC.getItemNum();

      // Ids are pushed from 6 down to 0 and then popped in reverse, so ComData lists cast (0)
      // first and leave (6) last, with optional entries simply missing.
      Stack = new ArrayList<Integer>();

      // やめる（リーブ）は常に追加
      Stack.add(6);
      // ヘルプコメントが有効なら能力
      if (Gm.HELP_COMMENT) {
        Stack.add(5);
      }
      // スペルマスターの場合は読む
      if (master) {
        Stack.add(4);
      }

      // 訓練所以外の場合
      if (!ReturnClass.equals("townTraining")) {

        // 金貯め
        Stack.add(3);

        // 荷物を持っている場合のみ
        if (item > 0) {
          // 装備
          Stack.add(2);
        }

        // もちもの
        Stack.add(1);
      }

      // ダンジョンの場合のみ
      int state = PC.getValue("state");
      if (ReturnClass.equals("dungeon")) {
        // その場所でのスペルの使用可否を確認
        int spaceSpell = spaceSpellUsedCheck(Dfloor, Dx, Dy);
        // Casting is offered only in the dungeon, only to a spell master whose state is below 1,
        // and only where the square's spell check returns neither 0 nor 2.
        if (master && state < 1 && spaceSpell != 0 && spaceSpell != 2) {
          // 唱える
          Stack.add(0);
        }
      }

      // 追加した順と逆の並びで選択肢の配列に移す
      ComData = new int[Stack.size()];
      for (int i = 0, f = ComData.length; i < f; i++) {
        int last = Stack.size() - 1;
        ComData[i] = Stack.get(last);
        Stack.remove(last);
      }

      // 現在の選択肢が変更されている場合
      if (ComData[selectNumber] != SelCom) {
        // 初期選択肢を選ぶ
        selectNumber = 0;
      }

      // アイテム選択からのイベントセレクトの場合は選択してるアイテムを探して自動選択
      int selectItem = 0;
      String[] comName = new String[ComData.length];

      StringBuffer sb = new StringBuffer("");
      for (int i = 0, f = comName.length; i < f; i++) {
        // 唱える場合
        if (ComData[i] == 0) {
          comName[i] = Gm.DEFAULT_MESAGE.get("CAST");

          // もちもの選択の場合
        } else if (ComData[i] == 1) {
          comName[i] = Gm.DEFAULT_MESAGE.get("ITEM");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;

            // ステータス表示からのアイテムの選択表示の場合
          } else if (StatusItem) {
            selectItem = i;
          }

        } // 装備品
        else if (ComData[i] == 2) {
          comName[i] = Gm.DEFAULT_MESAGE.get("EQUIP");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;
          }
          // 金貯め
        } else if (ComData[i] == 3) {
          comName[i] = Gm.DEFAULT_MESAGE.get("POOL_GOLD");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;
          }
          // 読む
        } else if (ComData[i] == 4) {
          comName[i] = Gm.DEFAULT_MESAGE.get("READ");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;
          }
          // 能力
        } else if (ComData[i] == 5) {
          comName[i] = Gm.DEFAULT_MESAGE.get("ABILITY");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;
          }
          // リーブ
        } else if (ComData[i] == 6) {
          comName[i] = Gm.DEFAULT_MESAGE.get("LEAVE");
          // 見る操作から呼んできた場合
          if (SelCom2 == ComData[i]) {
            selectNumber = i;
          }
        }

        if (i > 0) {
          sb.append("<br>");
        }
        sb.append(comName[i]);
      }
      // 選択肢の一覧を記録
      OldSel[0] = sb.toString();

      // 選択のアイテム使用状態を確認
      if (SelCom2 > -1) {
        // 選択アイテムを初期化
        SelCom2 = -1;
        // アイテム選択の所に来た場合は自動的にもちものを選択
      } else if (StatusItem) {
        // When arriving from a status item choice, the item entry is selected right away through
        // selectAction. The method returns early, so this menu is never drawn.
        StringBuffer sb1 = new StringBuffer("campInspectMenu,");
        sb1.append(String.valueOf(selectItem));
        sb1.append(",0,0");
        selectAction(sb1.toString());
        return;
      }

      StringBuffer keyStr = new StringBuffer(ReturnClass);
      keyStr.append(",");
      keyStr.append(String.valueOf(SelPc));
      mp.set("status", keyStr.toString());
      mp.setValueBoolean("statusMenu", true);

      mp.selectSet("dungeon", comName, selectNumber, 0, 10, 0, "180");
      mp.set("select", preMode);

      mp.paintRepaint();
    }
  }// ==========

}
