package classFile;

import java.util.ArrayList;

public class BattleMode {

    // GameModeクラスへの参照
    private GameMode Gm;

    // モンスターの最大数
    public final int MONSTER_MAX = 9;

    // 戦闘モード
    private boolean BattleMode = false;

    // スタート時にモンスターが友好的かチェックを行わない
    private boolean NoFriendship;

    // スタート時に不意打ちをチェックを行わない
    private boolean NoPreemptiveAttack;

    private boolean Subweapon;

    // パーティ状態の表示があるかどうか
    private boolean PartyStatus;

    // モンスターが鑑定済みかどうか
    private boolean[] Decided;
    private boolean[] DecidedChange;
    private boolean[] LineChange;

    // 前衛隠れフラグ
    private boolean FrontHide;

    private boolean SelSpell;

    // BGMを変更しない
    private boolean MusicNoChange;
    private boolean MusicNoChangeAlarm;

    // 宝箱出現確率
    private byte HaveBoxProb;

    // 変数
    private byte Floor;         // 現在の深度
    private byte Pt;            // 戦闘に参加するパーティ番号
    private byte Start;         // スタート時の状況
    private byte Pc;            // 現在のキャラ
    private byte PcNum;         // 現在のキャラ(キャンセル用)
    private byte TrapPc;        // トラップの実行キャラ
    private byte Trap;          // トラップ種類
    private int[][] Monster;    // 列ごとのモンスター番号
    private int[] MonsterNum;   // モンスターの数
    private int[] PartyList;    // パーティメンバー
    private int[] SetMonster;   // モンスター種類
    private int Mon;            // 現在のモンスター
    private int FirstMonster;   // 戦闘時の先頭モンスター
    private int BattleAction;
    private int TurnCount;      // ターン数カウント
    private int TargetCount;    // モンスターの選択
    private int TargetCount2;
    private int Warp;
    private int TurnNum;        // モンスターとの戦闘中の行動回数
    private int TrapLv;         // 宝箱の罠のレベル
    private int Tmp;            // 一時保管用
    private int TrapInspect;
    private int StockNum;
    private long GetExp;   // 戦闘により獲得した経験値と宝
    private long GetGold;
    private String EncounterMonster; // 出現モンスター指定
    private String HaveItem;        // 所持アイテム
    private String ReturnStr;       // 戦闘の次の行動指定用テンポラリ
    private String PartyListStr;    // パーティ(のidリスト)
    private String MonsterListStr;  // モンスターリスト
    private String Bgm;             // BGM
    private String EventBgm;        // イベントBGM
    private String MonsterBgm;      // モンスターBGM
    private String Mode;            // モード
    private String Flag;            // 戦闘開始時に設定するフラグ
    private String Effect;          // 一時保管用
    private String[] StrAry;        // 一時保管用
    private String StrTmp;          // 一時保管用

    // クラス
    private PartyModel Party;

    // リスト
    private ArrayList<Integer> SelStack;    // 選択状況保存用
    private ArrayList<Integer> PreSel;
    private ArrayList<Integer> PreSel2;
    private ArrayList<Integer> PrePc;
    private ArrayList<Integer> TurnAction;
    private ArrayList<String> SelStr;       // 選択状況保存用
    private ArrayList<String> TurnComment;

    /**************************
    * コンストラクタ
    **************************/
    BattleMode(GameMode gm) {
        Gm = gm;
        MonsterNum = new int[4];
        // Four rows of nine slots each; the nine matches MONSTER_MAX.
        Monster = new int[MonsterNum.length][9];
        Decided = new boolean[MonsterNum.length];
        DecidedChange = new boolean[MonsterNum.length];
        LineChange = new boolean[2];
        SetMonster = new int[MonsterNum.length];
    }

    /**************************
    * モンスター配置処理
    **************************/
    public void encounter(String encounterMonster, String haveItem, int haveBoxProb, boolean noFriendship, boolean noPreemptiveAttack, String bgm, String eventBgm, String flag) {
        MainPanel mp = Gm.FRAME.MP;

        // 戦闘そのものを表示する前のワンクッションを設ける
        Gm.EH.setFlag("miniWait", true);

        // キーの入力を禁止し、戦闘に突入
        Gm.EH.setFlag("keyNot", true);

        // モンスターとの戦闘中の行動回数
        TurnNum = 0;

        // 戦闘モードON
        BattleMode = true;

        Mode = "";

        TrapInspect = -2;

        // モンスター指定(限定)
        EncounterMonster = encounterMonster;

        // 宝箱確率と所持アイテム
        HaveBoxProb = (byte)haveBoxProb;
        HaveItem = haveItem;

        // 戦闘フラグ
        NoFriendship = noFriendship;
        NoPreemptiveAttack = noPreemptiveAttack;
        Flag = flag;

        BattleAction = 0;

        // BGM
        Bgm = bgm;
        EventBgm = eventBgm;

        // BGMを固定にする用のフラグ
        MusicNoChange = false;
        MusicNoChangeAlarm = false;

        // パーティ
        Pt = (byte)Gm.getActiveParty();
        Party = Gm.PARTY[Pt];

        // 深度
        Floor = (byte) Gm.DUNGEON.getValue("dFloor");

        // パーティ状態の表示有無
        if (mp.getValueStr("partyStatus").equals("")) {
            PartyStatus = false;
        } else {
            PartyStatus = true;
        }

        // パーティ状況保存用文字列作成
        StringBuffer sbTmp = new StringBuffer("");
        // PartyListStr lists all PARTY_MEMBER_MAX slots, empty ones included, comma-separated.
        PartyList = new int[Gm.PARTY_MEMBER_MAX];

        int max = PartyList.length;
        for (int i = 0; i < max; i++) {
            PartyList[i] = Party.getMember(i);
            if (i > 0) {
                sbTmp.append(",");
            }
            sbTmp.append(String.valueOf(Party.getMember(i)));
        }
        PartyListStr = sbTmp.toString();

        PrePc = new ArrayList<Integer>();

        // 現在のキャラ
        Pc = -1;

        // 選択を戻す時のキャンセル補正用
        PcNum = -1;

        // パーティ状態リセット
        Party.reset();

        // モンスター配置
        monsterSet();

        // モンスター指定を初期化
        EncounterMonster = "";

        // 先頭配置モンスター記録
        FirstMonster = SetMonster[0];

        // モンスター鑑定判定
        monsterDecidedCheck();

        // Clears the flags that monsterDecidedCheck just set, so identifying a monster at the
        // start triggers no change step.
        int max2 = MonsterNum.length;
        for (int i = 0; i < max2; i++) {
            DecidedChange[i] = false;
        }
        LineChange[0] = false;
        LineChange[1] = false;

        // モンスター友好%計算
        int friendship = Gm.MONSTER_DATA[SetMonster[0]].FRIENDSHIP;
        if (NoFriendship) {
            friendship = 0;
        }

        // 不意打ち%計算
        String surpriseProb = replaceAverageLv(Gm.SURPRISE_PROB, 2);

        int surpriseProb2 = Gm.monsterCalculation(surpriseProb, Monster[0][0]);

        // 不意打ち設定OFFの場合は不意打ち不可に
        if (NoPreemptiveAttack) {
            surpriseProb2 = 0;
        }

        if (Gm.DEBUG && Gm.FRAME.DebugView) {
            System.out.println("friendship rate: " + friendship + "%");
            System.out.println("surprise attack rate: " + surpriseProb2 + "%");
        }

        // Each roll is independent and checked in order: friendly, else a surprise roll that then
        // rolls for preemptive success. Start is 0 none, 1 friendly, 2 preemptive won, 3
        // preemptive lost.
        if (friendship >= Gm.dice(1, 100)) {
            // 友好
            Start = 1;
        }
        else if (surpriseProb2 >= Gm.dice(1, 100)) {
            // 先制攻撃%計算
            String preemptiveProb = replaceAverageLv(Gm.PREEMPTIVE_PROB, 2);

            int preemptiveProb2 = Party.getValue("preemptive");
            preemptiveProb = Gm.replaceStr(preemptiveProb, "plus", String.valueOf(preemptiveProb2));

            int startAttack = Gm.monsterCalculation(preemptiveProb, Monster[0][0]);
            if (Gm.DEBUG && Gm.FRAME.DebugView) {
                System.out.println("preemptive attack rate: " + startAttack + "%");
            }

            if (startAttack >= Gm.dice(1, 100)) {
                // 先制攻撃成功
                Start = 2;
            } else {
                // 先制攻撃失敗
                Start = 3;
            }

        } else {
            // どちらでもなし
            Start = 0;
        }

        // 戦闘
        battle("start", 0);

    }

    /**************************
    * BGM
    **************************/
    public void bgmStart() {
        // MusicNoChange keeps the current music playing.
        if (MusicNoChange) {
            return;
        }

        String bgm = "";
        // The priority is event BGM, then monster BGM, then map BGM; "none" means silence, and an
        // empty string defers to the next level.
        if (!EventBgm.equals("")) {
            // イベントBGM指定あり
            if (EventBgm.equals("none")) {
                bgm = "";
            } else {
                bgm = EventBgm;
            }
        } else if (!MonsterBgm.equals("")) {
            // モンスターBGM指定あり
            if (MonsterBgm.equals("none")) {
                bgm = "";
            } else {
                bgm = MonsterBgm;
            }
        } else {
            // マップBGM再生
            if (Bgm.equals("none")) {
                bgm = "";
            } else {
                bgm = Bgm;
            }
        }

        // 再生
        Gm.SOUND.bgmPlay(bgm);
    }

    /**************************
    * モンスターの配置
    **************************/
    public void monsterSet() {

        MonsterBgm = "";

        int max = MonsterNum.length;
        for (int i = 0; i < max; i++) {
            MonsterNum[i] = 0;
            SetMonster[i] = -1;
            Decided[i] = false;
            DecidedChange[i] = false;
            for (int j = 0; j < Monster[i].length; j++) {
                Monster[i][j] = -1;
            }
        }

        // モンスター配列リセット
        int max2 = Gm.MONSTER.length;
        for (int i = 0; i < max2; i++) {
            Gm.MONSTER[i].clear();
        }

        // モンスターの種類を決定
        if (EncounterMonster.equals("") || EncounterMonster.equals("-1")) {
            // 階層の出現モンスターを取得
            EncounterMonster = Gm.DUNGEON.getValueStr("encounterMonsters", Floor);
        }

        // モンスター決定
        if (EncounterMonster.equals("")) {
            SetMonster[0] = 0;
        } else {
            // リスト作成
            String[] list = Gm.getCmNum(EncounterMonster).split(",");

            // リストから選択
            int dice = Gm.dice(1, list.length);

            // Dice are 1-based, so dice-1 indexes the list. The chosen number goes through
            // monsterNumCheck before use.
            SetMonster[0] = Gm.monsterNumCheck(Integer.parseInt(list[dice - 1]));
        }

        // 後続モンスターが有れば配置 - 各モンスター出現率をチェックして設定
        int max3 = MonsterNum.length;
        for (int i = 1; i < max3; i++) {

            // 設定した編成最大数に到達したら終了
            if (i >= Gm.DUNGEON.getValue("encounterNum", Floor, 0)) {
                break;
            }

            // 部隊追加がない場合は配置終了
            if (Gm.MONSTER_DATA[SetMonster[i-1]].FOLLOWER_RATE < Gm.dice(1, 100)) {
                break;
            }

            if (Gm.MONSTER_DATA[SetMonster[i-1]].FOLLOWER.equals("")) {
                SetMonster[i] = 0;
            } else {

                // リスト作成
                String[] list = Gm.getCmNum(Gm.MONSTER_DATA[SetMonster[i-1]].FOLLOWER).split(",");

                // リストから選択
                int dice2 = Gm.dice(1, list.length);
                SetMonster[i] = Gm.monsterNumCheck(Integer.parseInt(list[dice2 - 1]));
            }
        }

        // モンスターの初期配置
        int number = 0;
        int max4 = MonsterNum.length;
        for (int i = 0; i < max4; i++) {
            // 出現モンスターなし
            if (SetMonster[i] < 0) {
                break;
            }

            // A later row with MUSIC_FLAG overrides the music of an earlier row.
            if (Gm.MONSTER_DATA[SetMonster[i]].MUSIC_FLAG) {
                MonsterBgm = Gm.MONSTER_DATA[SetMonster[i]].MUSIC;
            }

            // モンスター配置数
            String enterNum = Gm.MONSTER_DATA[SetMonster[i]].ENTER_NUM;
            int enterNum2 = (int)Gm.strCalculation(enterNum);

            // 最大編成数
            int enterNum3 = Gm.DUNGEON.getValue("encounterNum", Floor, 1);

            // The count is clamped to at least 1, then to the floor's index-1 maximum, then to
            // MONSTER_MAX (9), the row width of Monster. For example, a rolled 12 with a floor
            // maximum of 15 becomes 9.
            if (enterNum2 < 1) {
                enterNum2 = 1;
            } else if (enterNum2 > enterNum3) {
                enterNum2 = enterNum3;
            }
            if (enterNum2 > MONSTER_MAX) {
                enterNum2 = MONSTER_MAX;
            }
            MonsterNum[i] = enterNum2;
            for (int j = 0; j < MonsterNum[i]; j++) {
                // Monster slots are handed out in order across all rows, so row indices hold
                // global MONSTER positions starting from 0.
                Gm.MONSTER[number].create(SetMonster[i], 0);
                Monster[i][j] = number;
                number++;
            }
        }

    }

    /**************************
    * モンスターの未鑑定チェック
    **************************/
    public void monsterDecidedCheck() {
        int max = MonsterNum.length;
        for (int i = 0; i < max; i++) {
            // 配置済みで未鑑定のモンスターのみ判定
            if (MonsterNum[i] >= 1 && !Decided[i]) {
                // モンスター鑑定%計算
                String prob = replaceAverageLv(Gm.DECIDED_PROB, 2);

                // パーティの鑑定率加算
                int value = Gm.PARTY[Pt].getValue("identify");
                prob = Gm.replaceStr(prob, "plus", String.valueOf(value));

                int prob2 = Gm.monsterCalculation(prob, Monster[i][0]);
                if (Gm.DEBUG && Gm.FRAME.DebugView) {
                    System.out.println("Monster[" + i + "] decide rate: " + prob2 + "%");
                }
                if (prob2 >= Gm.dice(1, 100)) {
                    // 敵モンスターの鑑定済み設定
                    Decided[i] = true;
                    DecidedChange[i] = true;

                    // モンスターフラグ設定
                    Gm.setValueBoolean("monsterFlag", Gm.MONSTER[Monster[i][0]].getValue("setMonster"), true);
                }
            }
        }
    }

    /**************************
    * 平均レベルを計算するためのパラメータ置換処理
    **************************/
    public String replaceAverageLv(String str, int num) {
        int prob2 = Party.averageLevel(num);
        return Gm.replaceStr(str, "averageLv", String.valueOf(prob2));
    }

    /**************************************
    * モンスターの配置列取得(1から、見つからなければ1)
    **************************************/
    public int getMonsterRank(int number) {

        int new_number = 0;
        for (int i = 0; i < Monster.length; i++) {
            for (int k = 0; k < Monster[i].length; k++) {
                if (Monster[i][k] == number) {
                    // Returns a 1-based row. An index that is not found also returns 1, so -1 or a
                    // dead monster maps to the front row.
                    new_number = i + 1;
                    break;
                }
            }
            if (new_number > 0) {
                break;
            }
        }
        if (new_number == 0) {
            new_number = 1;
        }

        return new_number;
    }

    /**************************
    * hpが0未満のモンスター番号取得
    **************************/
    public int getNextMonster() {
        int back = -1;
        int max = Gm.MONSTER.length;
        for (int i = 0; i < max; i++) {
            // Despite the header, this finds the first monster with negative hp. A monster at
            // exactly 0 hp is not counted.
            if (Gm.MONSTER[i].getValue("hp") < 0) {
                back = i;
                break;
            }
        }
        return back;
    }

    /**************************
    * モンスター配置列ごとの種類、鑑定済みをチェックし、種類と数を表示する
    **************************/
    public String monsterStr(int number) {
        MainPanel mp = Gm.FRAME.MP;

        StringBuffer sb = new StringBuffer("");

        // モンスター居なければ終了
        if (MonsterNum[number] < 1) {
            // 未設置時の空データ部分スペース調整
            sb.append(mp.strLengthFitBack(sb.toString(), 54));
            return sb.toString();
        }

        // モンスター居れば設置数を表示して種類を参照
        sb.append(MonsterNum[number]);
        sb.append(" ");

        StringBuffer sb2;
        // An identified monster shows its index-1 name and adds the index-0 name in brackets when
        // the two differ; an unidentified monster shows only the index-0 name.
        if (Decided[number]) {
            String name;
            if (MonsterNum[number] > 1) {
                // モンスター複数
                name = Gm.MONSTER[Monster[number][0]].getValueStr("names", 1);
            } else {
                // モンスター単体
                name = Gm.MONSTER[Monster[number][0]].getValueStr("name", 1);
            }

            sb2 = new StringBuffer(mp.strLengthFitBack(name, 25));

            String name2;
            if (MonsterNum[number] > 1) {
                // モンスター複数
                name2 = Gm.MONSTER[Monster[number][0]].getValueStr("names", 0);
            } else {
                // モンスター単体
                name2 = Gm.MONSTER[Monster[number][0]].getValueStr("name", 0);
            }

            // 別名がある場合は追加する
            if (!name.equals(name2)) {
                sb2.append("[");
                sb2.append(name2);
                sb2.append("]");
            }

        }
        else if (MonsterNum[number] > 1) {
            // モンスター複数
            sb2 = new StringBuffer(Gm.MONSTER[Monster[number][0]].getValueStr("names", 0));
        } else {
            // モンスター単体
            sb2 = new StringBuffer(Gm.MONSTER[Monster[number][0]].getValueStr("name", 0));
        }

        sb.append(mp.strLengthFitBack(sb2.toString(), 49));

        // 活動モンスターカウント
        int count = 0;
        int max = MonsterNum[number];
        for (int i = 0; i < max; i++) {
            // The number in parentheses counts only monsters that can still act, not the total in
            // the row.
            if (Monster[number][i] >= 0 && Gm.MONSTER[Monster[number][i]].possibleToAction()) {
                count++;
            }
        }

        sb.append("(");
        sb.append(String.valueOf(count));
        sb.append(")");

        return sb.toString();
    }

    /**************************
    * モンスターリストセット
    **************************/
    public void setMonsterList() {
        MainPanel mp = Gm.FRAME.MP;

        // 画像の反転フラグ
        boolean[] mon_flip = new boolean[2];

        // モンスターの画像名保存用
        String[] cgStr = new String[2];
        byte[] cgByte = new byte[2];

        // 列の繰り上げが起きる場合の列入れ替えフラグ設定
        if (MonsterNum[0] < 1 && MonsterNum[1] < 1) {
            LineChange[0] = true;

            if (MonsterNum[2] > 0 && MonsterNum[3] > 0) {
                LineChange[1] = true;
            }
        }
        else if ((MonsterNum[0] < 1 || MonsterNum[1] < 1) && (MonsterNum[2] > 0 || MonsterNum[3] > 0)) {
            LineChange[1] = true;
        }

        // 各配置モンスターの数を数え、残った数に合わせて配置を再設定
        int max = MonsterNum.length;
        for (int i = 0; i < max; i++) {
            if (MonsterNum[i] < 1) {
                // 配置なし
                continue;
            }

            // 生存しているモンスターだけを前に詰める
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int j = 0; j < 9; j++) {
                // Only monsters with hp above zero survive compaction; a monster at exactly 0 hp
                // is dropped here and cleared later.
                if (Monster[i][j] > -1 && Gm.MONSTER[Monster[i][j]].getValue("hp") > 0) {
                    list.add(Monster[i][j]);
                }
                // Every slot is reset to -1 while scanning, so after compaction no stale index is
                // left behind the survivors.
                Monster[i][j] = -1;
            }

            // 配列のサイズを変更
            MonsterNum[i] = list.size();

            // 0から、サイズ分配列に入れる
            for (int j = 0; j < MonsterNum[i]; j++) {
                Monster[i][j] = list.get(j);
            }
        }

        // 空いた列に後ろの列を繰り上げ
        int max2 = MonsterNum.length - 1;
        for (int i = 0; i < max2; i++) {
            if (MonsterNum[i] <= 0) {
                // 0の時に次の配置の数を代入
                int max3 = MonsterNum.length;
                // Pulls the first non-empty later row into an empty row and clears the source, so
                // the rows stay packed from the front. The outer loop stops one short of the last
                // row because that row has nothing behind it.
                for (int j = i + 1; j < max3; j++) {
                    if (MonsterNum[j] > 0) {
                        MonsterNum[i] = MonsterNum[j];
                        MonsterNum[j] = 0;

                        SetMonster[i] = SetMonster[j];
                        SetMonster[j] = -1;

                        Decided[i] = Decided[j];
                        Decided[j] = false;

                        DecidedChange[i] = DecidedChange[j];
                        DecidedChange[j] = false;

                        // The whole row of nine indices is moved, not just the live count, so the
                        // source row is left all -1.
                        for (int k = 0; k < Monster[i].length; k++) {
                            Monster[i][k] = Monster[j][k];
                            Monster[j][k] = -1;
                        }
                        break;
                    }

                }
            }
        }

        // 死んでいるモンスター情報は全削除
        int num = Gm.MONSTER.length;
        for (int k = 0; k < num; k++) {
            // Runs after the rows are packed, so any monster with hp below 1 is cleared even if
            // compaction already dropped it.
            if (Gm.MONSTER[k].getValue("hp") < 1) {
                Gm.MONSTER[k].clear();
            }
        }

        // モンスター配置をリスト表示（戦闘画面）
        StringBuffer sb = new StringBuffer("");
        int max3 = MonsterNum.length;
        for (int i = 0; i < max3; i++) {
            if (i > 0) {
                sb.append("<br>");
            }
            sb.append(monsterStr(i));

            // モンスターの画像名保存（前2列のみ）
            if (MonsterNum[i] < 1 || i > 1) {
                continue;
            }
            if (Decided[i]) {
                cgStr[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[1];
            } else {
                cgStr[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[0];
            }
            cgByte[i] = Gm.MONSTER_DATA[SetMonster[i]].TYPE;

            mon_flip[i] = false;
            // A CG entry may be "name,flag"; a flag of 1 mirrors the image. A non-numeric flag
            // makes parseInt throw.
            if (cgStr[i].indexOf(",") > -1) {
                String[] cgStrAry = cgStr[i].split(",");
                cgStr[i] = cgStrAry[0];
                if (Integer.parseInt(cgStrAry[1]) == 1) {
                    mon_flip[i] = true;
                }
            }
        }

        // 保存文字列更新
        MonsterListStr = sb.toString();

        // モンスター画像を再設定
        mp.clear("cg");


        // With one row the image is centred at x=75; with two rows they sit side by side at x=0
        // and x=150.
        if (MonsterNum[1] < 1) {
            monsterCgSet(0, cgStr[0], SetMonster[0], cgByte[0], Decided[0], 150, 150, 75, 75, mon_flip[0]);
        } else {
            monsterCgSet(0, cgStr[0], SetMonster[0], cgByte[0], Decided[0], 150, 150, 0,   75, mon_flip[0]);
            monsterCgSet(1, cgStr[1], SetMonster[1], cgByte[1], Decided[1], 150, 150, 150, 75, mon_flip[1]);
        }

        // 表示OK
        mp.setValueBoolean("viewCg",true);
    }

    /**************************
    * モンスターCG表示
    **************************/
    public void monsterCgSet(int number, String comming, int Set, byte Type, boolean dec, int w, int h, int x, int y, boolean flip) {
        MainPanel mp = Gm.FRAME.MP;

        // "AutoDetect" clears the name so the first cgSet tries the bare "monster/" path and falls
        // through to the numbered fallbacks.
        if (comming.equals("AutoDetect")) {
            comming = "";
        }

        // 指定画像、モンスター番号、タイプ、なしの順に表示を試す
        if (!mp.cgSet(number, "monster/" + comming, w, h, x, y, flip)) {
            StringBuffer monname = new StringBuffer("monster/monster");

            // The fallback order is the named image, then "monster" plus a 3-digit number (e.g. 7
            // gives monster007), then "type" plus a 2-digit type (e.g. 5 gives type05), then
            // "none". Each gets an "Undecided" suffix while the monster is unidentified.
            monname.append(Gm.digitMatchZero(Set, 3));

            if (!dec) {
                monname.append("Undecided");
            }

            if (!mp.cgSet(number, monname.toString(), w, h, x, y, flip)) {

                // モンスタータイプ
                StringBuffer typename = new StringBuffer("monster/type");

                // Pads the type to two digits only; a negative byte type would not be padded
                // correctly.
                if (Type < 10) {
                    typename.append("0");
                }
                typename.append(Type + "");

                if (!dec) {
                    typename.append("Undecided");
                }

                if (!mp.cgSet(number, typename.toString(), w, h, x, y, flip)) {
                    StringBuffer nonename = new StringBuffer("monster/none");

                    if (!dec) {
                        nonename.append("Undecided");
                    }

                    // なし
                    mp.cgSet(number, nonename.toString(), w, h, x, y, flip);
                }
            }
        }
    }

    /**************************
    * モンスター未鑑定->鑑定済み変化
    **************************/
    private void decidedCgChange(String str){
        MainPanel mp = Gm.FRAME.MP;

        ReturnStr = str;

        // 鑑定済みCGチェンジあるかチェック
        if ((DecidedChange[0] || LineChange[0]) && !mp.imageNull(0) ||
            (DecidedChange[1] || LineChange[1]) && !mp.imageNull(1)) {

            // メッセージ保留でキーを有効に
            Gm.EH.setStopKey("DecidedChange");

            int max = 2;
            for (int i = 0; i < max; i++) {
                if (DecidedChange[i]) {
                    byte Type = Gm.MONSTER_DATA[SetMonster[i]].TYPE;

                    // 反転指定を考慮する
                    String cgSrc = Gm.MONSTER_DATA[SetMonster[i]].CG[0];
                    boolean val = false;
                    if(cgSrc.indexOf(",")>-1){
                        String[] tmp = cgSrc.split(",");
                        cgSrc = tmp[0];
                        if(Integer.parseInt(tmp[1])==1){
                            val=true;
                        }
                    }
                    // Slot i is redrawn with the unidentified image and slot i+2 with the
                    // identified one, so both images exist for the change.
                    monsterCgSet(i, cgSrc, SetMonster[i], Type, Decided[i] , -1, -1, -1, -1, val);

                    String cgSrc2 = Gm.MONSTER_DATA[SetMonster[i]].CG[1];
                    boolean val2 = false;
                    if(cgSrc2.indexOf(",")>-1){
                        String[] tmp2 = cgSrc2.split(",");
                        cgSrc2 = tmp2[0];
                        if(Integer.parseInt(tmp2[1])==1){
                            val2=true;
                        }
                    }
                    monsterCgSet(i + 2, cgSrc2, SetMonster[i], Type, Decided[i] , -1, -1, -1, -1, val2);

                }

            }

            // ReturnStr keeps the original command while this change action runs first.
            String str2 = "decidedCgChange,0,0,0";
            selectAction(str2);
        } else {
            // 指定コマンド実行
            for (int i = 0; i < 2; i++) {
                // DecidedChange has four entries, so i+2 clears the back two rows along with the
                // front two.
                DecidedChange[i] = false;
                DecidedChange[i + 2] = false;
                LineChange[i] = false;
            }
            selectAction(ReturnStr);
        }
    }

    /**************************
    * 前衛隠れ判定
    **************************/
    private boolean frontHideCheck() {
        boolean flag = true;
        // Scans members until the first one not in the front rank. Hiding fails if any front
        // member has state below 4 and is not hidden. With no front members the result is true.
        for (int col = 0; col < Party.getMemberNum(); col++) {
            if (Party.frontRankCheck(col) == false) break;
            int pc = Party.getMember(col);
            if (Gm.PC[pc].getValue("state") < 4 && !Gm.PC[pc].getValueBoolean("hide")) {
                flag = false;
                break;
            }
        }
        return flag;
    }

}
