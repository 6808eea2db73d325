/*
 * Runs one encounter between the active party and up to four rows of monsters, from placement
 * through the rounds to the chest, the trap and the return to the dungeon. encounter places the
 * monsters and rolls the opening. battle(phase) draws each screen, and selectAction(command)
 * continues after every key wait, menu choice or timed step, which arrive as
 * "battle<>step,item,a,b" strings. Actors resolve over several calls: TurnAction holds the round's
 * order, TurnCount the step within one actor, and TargetCount and TargetCount2 the current target
 * or result entry. Monster maps rows and slots to indexes in the shared Gm.MONSTER pool.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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

    /**
     * Second-attack flag shared by both sides. For a party member it means the current swing uses
     * the sub weapon (dmgSub, groupAtNumSub, attackKindSub). For a monster it marks the second
     * attack of a TWICE_ATTACKS monster, whose target is then read from action slot 2 instead of
     * slot 1. battle's turn step clears it before a member acts and before a monster attacks.
     */
    private boolean Subweapon;

    // パーティ状態の表示があるかどうか
    private boolean PartyStatus;

    // モンスターが鑑定済みかどうか
    private boolean[] Decided;
    /**
     * One flag per row, set when monsterDecidedCheck identifies that row. For the two pictured
     * rows, decidedCgChange and the decidedCgChange steps of selectAction use it to turn the
     * undecided picture into the decided one, then clear it.
     */
    private boolean[] DecidedChange;
    /**
     * One flag per displayed picture slot. setMonsterList sets it when empty front rows are about
     * to be filled by later rows, so the picture that moves in fades in by transparency instead of
     * appearing at once.
     */
    private boolean[] LineChange;

    // 前衛隠れフラグ
    private boolean FrontHide;

    /**
     * True while a party member's menu for a selectable spell or item effect is open. It stops
     * battle's turn step from queuing the usual key wait, because the selSpell step of
     * selectAction resumes the turn itself once a choice is made.
     */
    private boolean SelSpell;

    // BGMを変更しない
    private boolean MusicNoChange;
    /**
     * Set by the alarm trap when a "no change" BGM setting was replaced by the dungeon's music.
     * While it is set, returnDungeon and the win phase leave the music alone, just as they do for
     * MusicNoChange.
     */
    private boolean MusicNoChangeAlarm;

    // 宝箱出現確率
    private byte HaveBoxProb;

    // 変数
    private byte Floor;         // 現在の深度
    private byte Pt;            // 戦闘に参加するパーティ番号
    /**
     * Opening situation rolled in encounter: 0 plain, 1 friendly group, 2 the party surprised the
     * monsters, 3 the monsters surprised the party. Start 2 keeps monsters from choosing actions
     * in the first turnPreparation, the command menu offers spells only with Start 0 unless
     * SPELL_CAN_BE_USED is set, and turnPreparation resets it to 0.
     */
    private byte Start;         // スタート時の状況
    /**
     * On a member's turn, the member id (index into Gm.PC) of the character being commanded or
     * acting. On a monster's turn, battle reuses it as the slot within row Mon, so its meaning
     * depends on PcNum.
     */
    private byte Pc;            // 現在のキャラ
    /**
     * Party slot of the character being commanded or acting. -1 marks a monster's turn and -2 an
     * actor with nothing to resolve; selectAction's turn step checks it to choose between
     * monsterAction, pcAction or neither.
     */
    private byte PcNum;         // 現在のキャラ(キャンセル用)
    private byte TrapPc;        // トラップの実行キャラ
    private byte Trap;          // トラップ種類
    /**
     * Monster[row][slot] is an index into Gm.MONSTER, or -1 for an empty slot. setMonsterList
     * keeps the living monsters packed at the front of each row, and nextTargetMonster relies on
     * that when it stops at the first -1.
     */
    private int[][] Monster;    // 列ごとのモンスター番号
    /**
     * Living monsters per row. Attacks, breath, dispelling, flight and continuous damage lower it
     * as monsters die, calling raises it, and setMonsterList recomputes it from hp when it
     * compacts the rows.
     */
    private int[] MonsterNum;   // モンスターの数
    private int[] PartyList;    // パーティメンバー
    private int[] SetMonster;   // モンスター種類
    private int Mon;            // 現在のモンスター
    private int FirstMonster;   // 戦闘時の先頭モンスター
    /**
     * Action code of the acting party member, read from action slot 0 at step 0 and kept here so
     * the later steps of pcAction keep using it.
     */
    private int BattleAction;
    private int TurnCount;      // ターン数カウント
    /**
     * Within one actor's turn: the monster slot being hit, the party slot being breathed on, or
     * the index of the current '<->' block of a spell result.
     */
    private int TargetCount;    // モンスターの選択
    /**
     * The row being attacked or breathed on, or, for spell results, the entry inside the current
     * block, starting at 1 because entry 0 is the block's target code.
     */
    private int TargetCount2;
    /**
     * Set to 1 by a teleport result and to 2 by a return result in pcAction. While it is nonzero,
     * pcAction and selectAction's turn step add no message and queue no key wait, since the battle
     * has already been left. turnPreparation resets it to 0.
     */
    private int Warp;
    /**
     * Turn counter for the encounter: 1 after a plain or friendly opening and 0 after a surprise,
     * raised once per full round and capped at 99999. Monster spells need it above 0 unless
     * SPELL_CAN_BE_USED is set, and it fills the turn term of the flee and spell formulas.
     */
    private int TurnNum;        // モンスターとの戦闘中の行動回数
    private int TrapLv;         // 宝箱の罠のレベル
    private int Tmp;            // 一時保管用
    /**
     * Trap named to the party for the current chest: -2 before any inspection, otherwise a
     * TRAP_NAME index or -1 for no trap. A failed inspection may store a wrong guess, and
     * boxDisarm preselects it in the trap list.
     */
    private int TrapInspect;
    /**
     * Count returned by the chosen member's boxSpell or boxItem check during chest handling,
     * readable by other classes through getValue("stockNum").
     */
    private int StockNum;
    private long GetExp;   // 戦闘により獲得した経験値と宝
    private long GetGold;
    private String EncounterMonster; // 出現モンスター指定
    private String HaveItem;        // 所持アイテム
    /**
     * Command to run when decidedCgChange's picture animation ends, or at once when there is
     * nothing to animate.
     */
    private String ReturnStr;       // 戦闘の次の行動指定用テンポラリ
    private String PartyListStr;    // パーティ(のidリスト)
    private String MonsterListStr;  // モンスターリスト
    private String Bgm;             // BGM
    private String EventBgm;        // イベントBGM
    private String MonsterBgm;      // モンスターBGM
    private String Mode;            // モード
    private String Flag;            // 戦闘開始時に設定するフラグ
    /**
     * Effect text of the spell, item or trap in progress. Before resolution it is the raw effect
     * definition. After SPELL_EF.spellEffect it holds a result list of '<->' blocks whose '<>'
     * entries start with a target code, or a marker such as none, notCast, annihilate, alarm,
     * return or a teleport string.
     */
    private String Effect;          // 一時保管用
    private String[] StrAry;        // 一時保管用
    private String StrTmp;          // 一時保管用

    // クラス
    private PartyModel Party;

    // リスト
    private ArrayList<Integer> SelStack;    // 選択状況保存用
    /**
     * Menu positions chosen so far in the command or chest flow. Entry 0 is the command-menu
     * choice of the current member, and the last entry lets a cancelled chest sub-menu put the
     * cursor back where it was.
     */
    private ArrayList<Integer> PreSel;
    /**
     * Maps positions in the item menu to inventory slots, since the menu lists only the items
     * usable in that situation.
     */
    private ArrayList<Integer> PreSel2;
    /**
     * Stack of member ids that already received a command this round. Back and cancel pop the last
     * one and reset its action, so commanding walks backwards through the party.
     */
    private ArrayList<Integer> PrePc;
    /**
     * Actors left this round, fastest first, each as 40 plus a party slot for a member or
     * row*10+slot for a monster.
     */
    private ArrayList<Integer> TurnAction;
    private ArrayList<String> SelStr;       // 選択状況保存用
    /**
     * Lines of the current message log. addTurnComment appends to it and battleMessage shows its
     * last five lines.
     */
    private ArrayList<String> TurnComment;

    /**************************
    * コンストラクタ
    **************************/
    BattleMode(GameMode gm) {
        Gm = gm;
        // Every per-row array below is sized from MonsterNum, so all of them hold one entry per
        // monster row.
        MonsterNum = new int[4];
        // Four rows of nine slots each (MONSTER_MAX).
        Monster = new int[MonsterNum.length][MONSTER_MAX];
        Decided = new boolean[MonsterNum.length];
        DecidedChange = new boolean[MonsterNum.length];
        // Only the first two rows have pictures, so LineChange has two entries while the per-row
        // arrays have four.
        LineChange = new boolean[2];
        SetMonster = new int[MonsterNum.length];
    }

    /**************************
    * モンスター配置処理
    **************************/
    public void encounter(String encounterMonster, String haveItem, int haveBoxProb, boolean noFriendship, boolean noPreemptiveAttack, String bgm, String eventBgm, String flag) {
        // Starts an encounter: stores the call's options, records the party, places the monsters,
        // rolls identification and the opening, then hands over to battle("start"). The order
        // matters: monsterSet must run before FirstMonster, monsterDecidedCheck and the rolls,
        // which all read row 0, and EncounterMonster is cleared afterwards so a later alarm
        // restock falls back to the floor's list.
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

        // -2 means no chest inspection has happened yet in this encounter.
        TrapInspect = -2;

        // モンスター指定(限定)
        EncounterMonster = encounterMonster;

        // 宝箱確率と所持アイテム
        HaveBoxProb = (byte)haveBoxProb;
        HaveItem = haveItem;

        // 戦闘フラグ
        NoFriendship = noFriendship;
        NoPreemptiveAttack = noPreemptiveAttack;
        // Flag text applied by the win phase, after its a characters become ',' and its b
        // characters become '<>'.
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
        // Party is the active party's model; the class reaches members through it by party slot.
        Party = Gm.PARTY[Pt];

        // 深度
        Floor = (byte) Gm.DUNGEON.getValue("dFloor");

        // パーティ状態の表示有無
        if (mp.getValueStr("partyStatus").equals("")) {
            // An empty partyStatus value means the status panel was not shown when the battle
            // began; returnDungeon restores that choice when the battle ends.
            PartyStatus = false;
        } else {
            PartyStatus = true;
        }

        // パーティ状況保存用文字列作成
        StringBuffer sbTmp = new StringBuffer("");
        // PartyList keeps the member ids in slot order, and PartyListStr the same ids joined by
        // commas, such as "4,0,7" for three members. The string is passed to Party.sortNoAction at
        // the start of each command phase and in returnDungeon.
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

        // Clears the change flags that monsterDecidedCheck just set, so the round-end picture
        // animation does not replay the identification made at the opening.
        int max2 = MonsterNum.length;
        for (int i = 0; i < max2; i++) {
            DecidedChange[i] = false;
        }
        LineChange[0] = false;
        LineChange[1] = false;

        // モンスター友好%計算
        int friendship = Gm.MONSTER_DATA[SetMonster[0]].FRIENDSHIP;
        // Only the first row's monster type decides whether the group is friendly, and
        // noFriendship forces the chance to 0.
        if (NoFriendship) {
            friendship = 0;
        }

        // 不意打ち%計算
        String surpriseProb = replaceAverageLv(Gm.SURPRISE_PROB, 2);

        // The surprise chance is SURPRISE_PROB with averageLv filled in, evaluated against the
        // first monster of row 0, and noPreemptiveAttack forces it to 0.
        int surpriseProb2 = Gm.monsterCalculation(surpriseProb, Monster[0][0]);

        // 不意打ち設定OFFの場合は不意打ち不可に
        if (NoPreemptiveAttack) {
            surpriseProb2 = 0;
        }

        if (Gm.DEBUG && Gm.FRAME.DebugView) {
            System.out.println("friendship rate: " + friendship + "%");
            System.out.println("surprise attack rate: " + surpriseProb2 + "%");
        }

        // The rolls are ordered: a friendly result wins outright, otherwise the surprise roll
        // decides whether one side is surprised, and only then does the preemptive roll pick which
        // side. With friendship 30 and a dice of 45, the group is not friendly and the surprise
        // roll follows; a failed surprise roll gives Start 0.
        if (friendship >= Gm.dice(1, 100)) {
            // 友好
            Start = 1;
        }
        else if (surpriseProb2 >= Gm.dice(1, 100)) {
            // 先制攻撃%計算
            String preemptiveProb = replaceAverageLv(Gm.PREEMPTIVE_PROB, 2);

            // The party's preemptive bonus replaces the plus term in PREEMPTIVE_PROB before it is
            // evaluated against row 0's first monster.
            int preemptiveProb2 = Party.getValue("preemptive");
            preemptiveProb = Gm.replaceStr(preemptiveProb, "plus", String.valueOf(preemptiveProb2));

            int startAttack = Gm.monsterCalculation(preemptiveProb, Monster[0][0]);
            if (Gm.DEBUG && Gm.FRAME.DebugView) {
                System.out.println("preemptive attack rate: " + startAttack + "%");
            }

            // Success gives Start 2, the party striking first; failure gives Start 3, the
            // monsters' surprise.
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
        // Priority is the event BGM, then the BGM of a placed monster, then the map BGM given to
        // encounter. The value none at the chosen level plays the empty name rather than falling
        // through to the next level. MusicNoChange leaves the current music untouched.
        if (MusicNoChange) {
            return;
        }

        String bgm = "";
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

        // Rebuilds the formation from scratch: clears every row and the whole Gm.MONSTER pool,
        // picks the leader type, chains followers, then creates monsters numbered from 0 in row
        // order. MonsterBgm ends up as the MUSIC of the last placed type whose MUSIC_FLAG is set,
        // since later rows overwrite it.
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
            // With no encounter list at all, the leader is monster type 0.
            SetMonster[0] = 0;
        } else {
            // リスト作成
            String[] list = Gm.getCmNum(EncounterMonster).split(",");

            // リストから選択
            int dice = Gm.dice(1, list.length);

            // The list text goes through Gm.getCmNum before splitting, and one entry is picked
            // uniformly: with 4 entries a dice of 3 picks list[2]. monsterNumCheck is applied to
            // the chosen number before it becomes the row's type.
            SetMonster[0] = Gm.monsterNumCheck(Integer.parseInt(list[dice - 1]));
        }

        // 後続モンスターが有れば配置 - 各モンスター出現率をチェックして設定
        int max3 = MonsterNum.length;
        // Rows 1 to 3 are filled as a chain. A row exists only while the floor's first
        // encounterNum value allows it and the previous row's FOLLOWER_RATE roll succeeds; its
        // type comes from the previous type's FOLLOWER list, or is 0 when that list is empty. A
        // failed roll ends the chain, so filled rows never have gaps: a limit of 2 allows rows 0
        // and 1 only.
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
        // Monsters are created in row order from pool index 0, so row 0 holds the lowest indexes;
        // number counts them across rows.
        int max4 = MonsterNum.length;
        for (int i = 0; i < max4; i++) {
            // 出現モンスターなし
            if (SetMonster[i] < 0) {
                break;
            }

            if (Gm.MONSTER_DATA[SetMonster[i]].MUSIC_FLAG) {
                MonsterBgm = Gm.MONSTER_DATA[SetMonster[i]].MUSIC;
            }

            // モンスター配置数
            String enterNum = Gm.MONSTER_DATA[SetMonster[i]].ENTER_NUM;
            // ENTER_NUM is a formula evaluated here, then clamped to at least 1, to at most the
            // floor's second encounterNum value and to at most MONSTER_MAX: a result of 12 with a
            // floor cap of 6 places 6 monsters.
            int enterNum2 = (int)Gm.strCalculation(enterNum);

            // 最大編成数
            int enterNum3 = Gm.DUNGEON.getValue("encounterNum", Floor, 1);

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
        // Rolls identification once for each placed row that is still unknown. A success sets
        // Decided and DecidedChange for that row and records the row's monster type in the
        // game-wide monsterFlag list. Known rows are never rolled again, so calling it every round
        // only gives unknown rows another chance.
        int max = MonsterNum.length;
        for (int i = 0; i < max; i++) {
            // 配置済みで未鑑定のモンスターのみ判定
            if (MonsterNum[i] >= 1 && !Decided[i]) {
                // モンスター鑑定%計算
                String prob = replaceAverageLv(Gm.DECIDED_PROB, 2);

                // パーティの鑑定率加算
                int value = Gm.PARTY[Pt].getValue("identify");
                // The party's identify bonus replaces plus in DECIDED_PROB, and the formula is
                // evaluated against the row's first monster.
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
        // Fills the averageLv term of a formula with Party.averageLevel(num); every caller in this
        // class passes 2.
        int averageLv = Party.averageLevel(num);
        return Gm.replaceStr(str, "averageLv", String.valueOf(averageLv));
    }

    /**************************************
    * モンスターの配置列取得(1から、見つからなければ1)
    **************************************/
    public int getMonsterRank(int number) {

        // Returns the 1-based row holding pool index number, scanning rows in order: an index
        // found in row 2 gives 3, and an index found in no row gives 1, the same as row 0.
        int new_number = 0;
        for (int i = 0; i < Monster.length; i++) {
            for (int k = 0; k < Monster[i].length; k++) {
                if (Monster[i][k] == number) {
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
        // Returns the lowest pool index whose hp is below zero, or -1 when there is none. The call
        // step of monsterAction uses it to find the pool entry for a newly called monster.
        int back = -1;
        int max = Gm.MONSTER.length;
        for (int i = 0; i < max; i++) {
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
        // Builds one list line for row number: the count, the name fitted to 49 characters, then
        // the number of monsters able to act in brackets. Identified rows show the decided name
        // (the names value when more than one) and, when the undecided name differs, that name in
        // square brackets; unknown rows show the undecided name only. An empty row gives a blank
        // line fitted to 54 so later rows keep their place.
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
            // Only filled slots whose monster can act are counted, so a row of 3 in which one
            // cannot act ends with (2).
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
        // Tidies the formation between rounds and redraws it: flags row shifts for the picture
        // fade, drops dead monsters from each row, moves later rows up into empty ones, clears
        // dead pool entries, then rebuilds MonsterListStr and the two front pictures. It renumbers
        // rows, so everything that addresses rows by position depends on it having run after
        // deaths.
        MainPanel mp = Gm.FRAME.MP;

        // 画像の反転フラグ
        boolean[] mon_flip = new boolean[2];

        // モンスターの画像名保存用
        String[] cgStr = new String[2];
        byte[] cgByte = new byte[2];

        // 列の繰り上げが起きる場合の列入れ替えフラグ設定
        if (MonsterNum[0] < 1 && MonsterNum[1] < 1) {
            // The fade flags are set from the counts before rows move. With both front rows empty,
            // picture 0 fades in, and picture 1 too when rows 2 and 3 both hold monsters; with one
            // empty front row and any back row occupied, picture 1 fades in. Counts {0,3,0,2} take
            // the second case.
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
            // Living monsters keep their order and move to the front of the row; every slot is
            // reset to -1 first, so the row ends packed with no holes and MonsterNum matches the
            // packed length.
            for (int j = 0; j < MONSTER_MAX; j++) {
                if (Monster[i][j] > -1 && Gm.MONSTER[Monster[i][j]].getValue("hp") > 0) {
                    list.add(Monster[i][j]);
                }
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
        // Each empty row takes the next occupied row after it, with its count, type,
        // identification flags and slots, leaving that row empty: rows counted {0,2,0,1} become
        // {2,1,0,0}.
        for (int i = 0; i < max2; i++) {
            if (MonsterNum[i] <= 0) {
                // 0の時に次の配置の数を代入
                int max3 = MonsterNum.length;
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
        // Pool entries with hp below 1 are cleared only after the rows have stopped referring to
        // them.
        for (int k = 0; k < num; k++) {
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
            // Pictures exist for the first two rows only: decided rows use CG[1], unknown rows
            // CG[0], and TYPE is kept for the image fallbacks. A CG value of the form name,1
            // selects name and mirrors it.
            if (Decided[i]) {
                cgStr[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[1];
            } else {
                cgStr[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[0];
            }
            cgByte[i] = Gm.MONSTER_DATA[SetMonster[i]].TYPE;

            mon_flip[i] = false;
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


        // With one row the picture is placed alone at x 75; with two rows they are placed at x 0
        // and x 150.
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
    public void monsterCgSet(int number, String cgName, int Set, byte Type, boolean dec, int w, int h, int x, int y, boolean flip) {
        // Tries images in order until MainPanel.cgSet accepts one: the CG name under monster/
        // (AutoDetect becomes an empty name), then monster/monster plus the number from
        // digitMatchZero(Set, 3), then monster/type plus the type with a leading 0 below 10, then
        // monster/none. Each fallback after the first gets an Undecided suffix when the row is
        // unknown, so type 5 unknown tries monster/type05Undecided.
        MainPanel mp = Gm.FRAME.MP;

        if (cgName.equals("AutoDetect")) {
            cgName = "";
        }

        // 指定画像、モンスター番号、タイプ、なしの順に表示を試す
        if (!mp.cgSet(number, "monster/" + cgName, w, h, x, y, flip)) {
            StringBuffer monname = new StringBuffer("monster/monster");

            monname.append(Gm.digitMatchZero(Set, 3));

            if (!dec) {
                monname.append("Undecided");
            }

            if (!mp.cgSet(number, monname.toString(), w, h, x, y, flip)) {

                // モンスタータイプ
                StringBuffer typename = new StringBuffer("monster/type");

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
        // Starts the identification picture change when a pictured row was identified or shifted
        // and has an image. For each identified front row it puts the undecided picture into image
        // slot i and the decided picture into slot i+2, then runs the animation from step 0.
        // Otherwise it clears every change flag and runs str at once.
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

            String str2 = "decidedCgChange,0,0,0";
            selectAction(str2);
        } else {
            // 指定コマンド実行
            for (int i = 0; i < 2; i++) {
                // DecidedChange has four entries, so i and i+2 clear rows 0 to 3, while LineChange
                // has only the two pictured slots.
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
        // Returns true when no front-rank member has state below 4 and is visible. The scan stops
        // at the first slot frontRankCheck rejects, so only the leading run of front-rank slots is
        // examined, and an empty party also gives true. When true, monsterActionSet lets any
        // ranged monster reach the back rank.
        boolean flag = true;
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

	/**
	 * Decides one monster's action for the coming round and stores it in its action slots: slot 0
	 * the action (0 attack, 1 breath, 2 parry, 3 spell, 4 flee, 5 call), slot 1 the first attack
	 * target or spell number, slot 2 the second attack target or the spell's target code. It first
	 * lists what is possible, then applies the type's ACTION_PATTERN: Normal and Heal weigh
	 * options here, any other pattern is a list of weighted rules.
	 */
	private void monsterActionSet(int all_i,int all_j) {
		/* 対象モンスターの取得 */
		int m_id = Monster[all_i][all_j];		/* 選択されたモンスターID */
		MonsterModel Mmodel = Gm.MONSTER[m_id];
		MonsterDataModel md = Gm.MONSTER_DATA[SetMonster[all_i]];
		
		/* 変数宣言・初期化 */
		boolean[] action_judge = new boolean[5];
		// action_judge: [0] a normal attack can reach someone, [1] that attack carries extra
		// effects, [2] breath is usable, [3] parry, always true, [4] calling is usable.
		// action_spell holds one chosen spell number per list, or -1: [0] attack spells, [1]
		// support spells, [2] to [9] the eight heal lists.
		for(int i=0;i<action_judge.length;i++) {
			action_judge[i] = false;
		}
		int[] action_spell = new int[10];
		for(int i=0;i<action_spell.length;i++) {
			action_spell[i] = -1;
		}
		
		// target doubles as the spell number; targetA and targetB are party slots for the two
		// attacks; targetC is the spell's target code.
		int action = -1;
		int target = -1;
		int targetA = -1;
		int targetB = -1;
		int targetC = -1;
		
		/* 攻撃判定 */
		if(all_j < Gm.FRONT_RANK_NUM*2) {
			/* 攻撃の条件を満たしているかどうかを確認 */
			ArrayList<Integer> hit_plist = new ArrayList<Integer>();
			// Only slots below FRONT_RANK_NUM*2 in a row may attack. A member is a candidate with
			// state 3 or less and not hidden; rows 0 and 1 use RANGE[0] and rows 2 and 3 RANGE[1].
			// Front-rank members need a range above 0, back-rank members above 2, or above 0 when
			// FrontHide reports no exposed front member.
			int pm_num = Party.getMemberNum();
			for(int j=0;j<pm_num;j++) {
				int pm_id = Party.getMember(j);
				if(Gm.PC[pm_id].getValue("state") <= 3
						&& !Gm.PC[pm_id].getValueBoolean("hide")) {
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
				// targetA and targetB are drawn independently from the same candidates, so both
				// attacks of a twice-attacking monster may go to one member.
				targetB = hit_plist.get(Gm.dice(1, hit_plist.size())-1);
				
				// Any extra effect (ATTACK_ADD text, poison, drain or a second attack) marks the
				// attack as enhanced, which the Normal pattern always offers beside spells.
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
			// Breath needs BREATH above 0 and the monster not under noBreath.
			if(Mmodel.getValue("noBreath") == 0) {
				action_judge[2] = true;
			}
		}

		/* スペルの使用判定 */
		
		/* スペルが使用可能かどうかの判定 */
		int space_spell_check = spaceSpellUsedCheck();
		
		// Spells need no silence or noBreath, a turn after the opening unless SPELL_CAN_BE_USED is
		// set, and a location whose used-spell mark is neither 0 nor 2.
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
					// A list is '<>'-separated groups of comma-separated spell numbers
					// kind*100+level*10+index; groups are tried in order and the first group
					// holding any castable spell is used. 213 means kind 2, level 1, and is
					// castable when md.SPELL[2] exceeds 1 and the monster still has mp for kind 2
					// at level 1.
					String[] spell_name_split = spell_name.split("<>");
					ArrayList<Integer> possible_spell_list = new ArrayList<Integer>();
					for(String sn:spell_name_split) {
						for(String sn2:sn.split(",")) {
							/* 使用可能上限以下 */
							int n2 = Integer.parseInt(sn2);
							int kind = n2/100;
							int lvAndIndex = n2%100;
							int lv = lvAndIndex/10;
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
						// One castable spell of that group is picked uniformly for this list.
						int p_n = possible_spell_list.get(Gm.dice(1, p_size)-1);
						action_spell[i] = p_n;
					}
				}
			}
		}
		
		action_judge[3] = true;
		
		/* 仲間召喚判定 */
		int callRankLimit = 6;
		// Calling needs the CALL flag, at most six monsters in the caller's row and no noBreath.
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
			// The flee formula gets the turn number and average level. Success fixes action 4,
			// which the Normal and Heal branches keep because they run only while action is still
			// -1; a rule-based pattern resets action and decides again.
			formula = Gm.replaceStr(formula,"turn",String.valueOf(TurnNum));
			formula = replaceAverageLv(formula,2);
			int prob = Gm.monsterCalculation(formula,m_id);
			int dice = Gm.dice(1,100);
			if(prob >= dice) {
				/* 逃げだす */
				action = 4;
			}
		}
		
		/* 自由行動判断 */
		String[] action_pattern_all;
		// ACTION_PATTERN holds '<->'-separated entries whose first entry names the mode, Normal
		// when the text is empty.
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
			// Heal mode first considers healing itself with heal list [2], once per round through
			// getHeal index 0: below a quarter of hpMax it casts with a 75% chance, below half
			// with 50%. hpMax 40 and hp 9 gives the 75% case, since 9 is below 10.
			if(action_spell[2] > -1) {
				if(!Mmodel.getValueBoolean("getHeal",0)) {
					/* 自分がまだ回復していないときの処理 */
					
					int mhp = Mmodel.getValue("hp");
					int mhpmax = Mmodel.getValue("hpMax");
					
					/* HPが最大の4分の1未満なら75%、半分未満なら50%で自己回復 */
					if(mhp < mhpmax/4) {
						if(75 >= Gm.dice(1,100)) {
							/* 75%で回復に移行 */
							action = 3;	//スペルを使用
						}
					}
					else if(mhp < mhpmax/2) {
						if(50 >= Gm.dice(1,100)) {
							/* 50%で回復に移行 */
							action = 3;	//スペルを使用
						}
					}
					
					if(action == 3) {
						target = action_spell[2];
						// The caster's own position is encoded as row*10+slot+20, so row 1 slot 3
						// gives 33, the same form healSpellTarget returns.
						targetC = all_i*10+all_j+20;	//自分自身を対象
						Mmodel.setValueBoolean("getHeal",0,true);
					}
				}
			}
				
			if(action == -1) {
				/* 自己回復しない場合、味方（モンスター）への回復・補助スペルを検討 */
				String spell_list = healSpellCheck();
				int spell_num = -1;
				// Otherwise allies are checked through healSpellCheck's code string in a fixed
				// order with fixed chances: codes 0 and 1 use heal list [2] at 50% and 25%, 2 uses
				// [4], 3 [5], 7 [8], 8 [9], 4 [6] and 5 [7] at 50%, and 6 uses [3] at 25%. The
				// first success wins, and healSpellTarget then picks and marks the ally.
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
			// Normal mode, also used by Heal when no heal was chosen, fills plist with candidate
			// actions and then picks one uniformly.
			int judge = -1;
			
			// With an attack or support spell, plist starts with spell; an enhanced attack is
			// always added beside it, a plain attack only 20% of the time. Without spells it holds
			// attack when anyone is in reach, else parry.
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
					// Calling is a percentage: a monster at least twice the party's average level
					// calls with 12 minus the row count, any other with 90 minus five times the
					// row count. With 4 monsters in the row that is 8% or 70%.
					int preProb = 6*2 - MonsterNum[all_i];
					if(Gm.dice(1,100) <= preProb) {
						plist.add(5);	/* 召喚 */
					}
				}
				else {
					int preProb = 6*15 - MonsterNum[all_i]*5;
					if(Gm.dice(1,100) <= preProb) {
						plist.add(5);	/* 召喚 */
					}
				}
			}
			
			// Slots from FRONT_RANK_NUM on may parry instead, with a chance of twice the slot
			// number in percent, checked before plist: slot 5 parries 10% of the time.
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
					// When spell was picked, a support spell is cast only if MONSTER_SUPPORT_SPELL
					// succeeds. Otherwise the attack spell is used, and with neither the monster
					// attacks if someone is in reach, else parries.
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
			// Rule mode: each entry is prob,action[,spells...]. Entries are tried in order; one
			// whose probability roll succeeds and whose action is currently possible locks the
			// result and ends the loop. Action codes: 0 attack, 1 breath, 2 parry, 3 call, 4 flee,
			// 5 attack spell, 6 support spell, 7 heal, 8 one of the listed spells.
			boolean action_lock = false;
			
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
							// Code 7 repeats the Heal mode logic for self-healing and allies. When
							// nothing was chosen it records heal list [2] and the caster as spell
							// and target and marks getHeal, but leaves action at -1, so the entry
							// does not lock.
							if(!Mmodel.getValueBoolean("getHeal",0)) {
								/* 自分がまだ回復していないときの処理 */
								
								int mhp = Mmodel.getValue("hp");
								int mhpmax = Mmodel.getValue("hpMax");
								
								/* HPが最大の4分の1未満なら75%、半分未満なら50%で自己回復 */
								if(mhp < mhpmax/4) {
									if(75 >= Gm.dice(1,100)) {
										/* 75%で回復に移行 */
										action = 3;	//スペルを使用
									}
								}
								else if(mhp < mhpmax/2) {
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
							// Code 8 lists spell numbers after the action field, and a first
							// listed value of -1 skips the entry. Numbers from 0 to 499 whose
							// kind, level and index fit Gm.SPELL, that the monster may cast, has
							// mp for and that name a defined spell are candidates; one is picked
							// at random.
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
										int lvAndIndex = n2%100;
										int lv = lvAndIndex/10;
										int j2 = lvAndIndex%10;
										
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
			
			// When no entry locked, the monster attacks if someone is in reach, else parries.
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
				// A spell without a chosen target is resolved now. The number splits into digits,
				// so 213 gives effect index 3, level 1 and kind 2, each clamped to the kind table,
				// SPELL_LVMAX and index 5.
				int effectIndex = spell_num%10;

				/* 指定したスペルが相手に対して使用可能かどうか */
				int kind_lv = (spell_num - effectIndex)/10;
				int lv = kind_lv%10;
				int kind = (kind_lv - lv)/10;
				/* これらは選択してスペルIDを特定するために使用 */
				
				if(kind >= Gm.SPELL_KIND_NAME.length) {
					kind = Gm.SPELL_KIND_NAME.length-1;
				}
				
				if(lv >= Gm.SPELL_LVMAX) {
					lv = Gm.SPELL_LVMAX-1;
				}
				
				if(effectIndex >= 6) effectIndex = 5;	//効果番号上限6(0～5)
				
				/* 使用可能かどうかを上記の情報で確定 */
				String spell_effect = Gm.SPELL_EFFECT[kind][lv][effectIndex];
				// The notCancel prefix and the level part before '<->' are stripped. '<+>'
				// variants keep the first of two or the second of three, and either '<+>' or '<*>'
				// sets var to -1 so no target is picked here.
				spell_effect = Gm.spellEffectReplace(spell_effect,0);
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
					// Otherwise each '<>' part is read as code,type, with a part lacking a comma
					// counting as type 0, stopping at the first type 1, 4 or 6; the last type read
					// decides.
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
						var = Integer.parseInt(spell_effect_all_j1[1]);
						if(var == 1 || var == 4 || var == 6) {
							break;
						}
					}
				}

				ArrayList<Integer> plist = new ArrayList<Integer>();
				// Types 1 and 3 target a random occupied monster row, stored as 10 plus the row;
				// type 4 targets a random party slot whose member has hp above 0. Any other type
				// leaves targetC at -1.
				if(var == 1 || var == 3) {
					/* モンスターグループ 単体 */
					int m_num = MonsterNum.length;					
					for(int j2=0;j2<m_num;j2++) {
						if(MonsterNum[j2] > 0) {
							plist.add(j2);
						}
					}
					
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
			// An attack stores both party slots so a second attack can use slot 2; actions other
			// than attack and spell store only slot 0.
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

	/**
	 * Returns one character per need found among monsters with hp of 0 or more, using the codes
	 * listed below; a need is left out when that monster already received that kind of help this
	 * round (its getHeal flag). Callers only test whether a code occurs, so repeats do not matter:
	 * one monster at hp 3 of 20 that is also poisoned, with full mp, yields "02".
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
				if (Gm.MONSTER[Monster[row][col]].getValue("hp") >= 0) {
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 0)) {
						// HP1/4未満
						lv = Gm.MONSTER[Monster[row][col]].getValue("hp");
						if (lv < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 4) {
							target.append("0");
						} else if (Gm.MONSTER[Monster[row][col]].getValue("hp") < Gm.MONSTER[Monster[row][col]].getValue("hpMax") / 2) {
							target.append("1");
						}
					}
					if (!Gm.MONSTER[Monster[row][col]].getValueBoolean("getHeal", 1)) {
						// MP減少
						Boolean B = false;
						// Code 6 is added at most once per monster, when any kind and level has mp
						// below its maximum.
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
	 * Collects the position codes row*10+slot+20 of monsters with hp of 0 or more that show need
	 * hf and have not had it answered, picks one at random, marks the matching getHeal flag so the
	 * need is not treated twice this round, and returns the code, or 10 when nobody qualifies.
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
			z = target.get(Gm.dice(1, target.size()) - 1);
			row = (z - 20) / 10;
			col = (z - 20) % 10;
			lv = -1;
			// Need codes map to getHeal indexes as 0 and 1 to 0, 6 to 1, 7 and 8 to 6 and 7, and 2
			// to 5 to themselves. A pick of 33 means row 1, slot 3.
			if (hf == 0 || hf == 1) {
				lv = 0;
			} else if (hf == 6) {
				lv = 1;
			} else if (hf == 7 || hf == 8) {
				lv = hf - 1;
			} else {
				lv = hf;
			}
			Gm.MONSTER[Monster[row][col]].setValueBoolean("getHeal", lv, true);
			return z;
		}
		return 10;
	}
	
	/**
	 * Returns the first party slot after now whose member has state below 4, or -1; passing -1
	 * starts at slot 0. The loop reuses now for the member id once the start is fixed.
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
	 * Returns the next slot after n in the row whose monster has hp above 0, or -1; n of -1 starts
	 * at slot 0. It stops at the first empty slot, relying on setMonsterList keeping rows packed.
	 */
	private int nextTargetMonster(int row, int n) {
		int m;
		int r = -1;
		n++;
		for (m = n; m < MONSTER_MAX; m++) {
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
	 * Returns the next row after n that still has monsters, or -1; n of -1 starts at row 0.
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
		// Returns a half-open range [start, end) of party slots: the acting member's own slot for
		// cmd 9, the whole party for cmd 3, slot t for cmd 1 when t is a valid slot, or one random
		// slot otherwise.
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
		// Reads the current square's first '<>' field as comma tokens. A leading c token returns
		// the number after it; otherwise c0, c1 or c2 anywhere returns 0, 1 or 2, and -1 means no
		// mark. Callers treat 0 as no spells, 1 as no items and 2 as neither, so "c,1" returns 1
		// and "x,c2" returns 2.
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

		// 戦闘の処理
		//パーティーの行動処理
		private void pcAction(){
			// Executes one step of a party member's chosen action. battle's turn step calls it
			// with TurnCount 0 and selectAction's turn step calls it again until TurnCount becomes
			// -1. Step 0 usually announces the action and picks the first target; each later step
			// resolves one target. Action codes: 0 fight, 1 hide, 2 ambush, 3 breath, 5 item, 6
			// spell, 7 dispel.
			MainPanel M = Gm.FRAME.MP;

			int action;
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

						// The sub weapon flag selects attackKindSub and the equipped item of kind
						// 7 instead of attackKind and kind 0; a random BATTLE_FIGHT text of that
						// item supplies the message when it has any.
						if(subweapon){
							AttackKind = this.Gm.PC[Pc].getValueStr("attackKindSub");

							equipedNum = this.Gm.PC[Pc].kindEquipedItem(7);
						}else{
							AttackKind = this.Gm.PC[Pc].getValueStr("attackKind");

							equipedNum = this.Gm.PC[Pc].kindEquipedItem(0);
						}

						str = "";
						if(equipedNum>-1 && this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT.length>0)
							str = this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT[this.Gm.dice(1,this.Gm.ITEM[this.Gm.PC[Pc].getValue("item",equipedNum)].BATTLE_FIGHT.length)-1];
						// matches("| ") is true only for an empty text or a single space, and only
						// then is the message built from the attack kinds: each digit 0 to 5 found
						// in AttackKind is a candidate, 0 when none is, and the chosen kind's
						// message set is picked with its own dice.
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

					// TargetCount2 keeps the target row. The preferred slot spread by
					// commandSelectEnd in action slot 3 is attacked first when that monster still
					// has hp; otherwise the row's first living slot is.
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

					// The hit formula is written from the attacker's view with my. and target.;
					// they become pc. and monster. for pcCalculation.
					String str = this.Gm.replaceStr(this.Gm.HIT_DECISION,"my\\.","pc.");
					str = this.Gm.replaceStr(str,"target\\.","monster.");

					// When the monster cannot act, is being ambushed or is parrying, monster.ac in
					// the formula is replaced by its ac plus PARRY_AC (an able monster parrying a
					// normal attack) or NON_MOVE_AC (every other case).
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
						// Halving rounds up, so 5 attacks become 3 and 4 become 2.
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

					// Each of the at attacks hits when rate reaches the percentile dice; every hit
					// re-rolls the dice expression and adds dmgPlus, never going below 0.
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
					// Special-effect rates are computed only against a monster without
					// INVINCIBILITY; otherwise they all stay 0.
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
					// No special effects apply when the attacker carries a curse and
					// CURSED_NOT_CRITICAL is set.
					if(this.Gm.PC[Pc].cursedCheck()>-1)cursedMove = true;

					if(ATLoop>0){
						ArrayList<Integer> effectTmp = new ArrayList<Integer>();

						//特殊効果　0：毒、1：眠り、2：麻痺、3：石化、5：気絶、6：首斬り
						//呪いの状態ではクリティカルの効果を受けない
						if(!cursedMove || !this.Gm.CURSED_NOT_CRITICAL){
							if(!target2.INVINCIBILITY){
								// Each effect needs the attacker's ability and the monster not
								// resisting its letter or digit in RESIST (poison a, sleep 0, KO
								// 1, paralysis b, stone c, critical 2). A WEAK_POINT entry makes
								// it certain whenever its rate is above 0; otherwise it is rolled.
								// Sleep, KO and paralysis also need state 0, stone state below 2,
								// and sleep asleep not negative.
								if(this.Gm.PC[Pc].getValue("attackPoison")>0 && target2.RESIST.indexOf("a")==-1){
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

						// Damage is dealt only when the blow did not decapitate. Against a monster
						// that cannot act, or in an ambush, it is scaled by NON_MOVE_DMG; when the
						// attacker's attack flag for the monster TYPE is set, it is scaled by
						// BATTLE_ATTACK_EFFECT percent clamped to 0..1000, so 150 turns 30 into
						// 45; an invincible monster takes 0.
						if(effectTmp.indexOf(6)==-1){
							//モンスターが動けない、パスのときは打撃補正
							if(!target1.possibleToAction() || action==2)dmgAll = (int)Math.floor(dmgAll * this.Gm.NON_MOVE_DMG);

							//攻撃タイプによってダメージ補正
							byte type = target2.TYPE;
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

						String effectMsg = "";				//追加攻撃効果の表示
						int effectNum = 0;					//表示した追加効果の数

						if(effectTmp.indexOf(0)>-1){
							//毒
							int poi = target1.getValue("poison") + this.Gm.PC[Pc].getValue("attackPoison");
							// Poison adds the attacker's attackPoison to the monster's poison,
							// clamped to 0..9999.
							if(poi<0){
								poi = 0;
							}else if(poi>9999){
								poi = 9999;
							}
							target1.setValue("poison",poi);

							String str2 = this.Gm.DEFAULT_MESAGE.get("BE_POISONED");
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							effectMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(1)>-1){
							//眠らせる
							String expStr = this.Gm.replaceStr(this.Gm.ASLEEP,"my\\.","pc.");
							expStr = this.Gm.replaceStr(expStr,"target\\.","monster.");
							int turn = this.Gm.pcCalculation(expStr,Pc,targetMonst);
							// The sleep length is the absolute ASLEEP result and is added to any
							// sleep already present.
							if(turn<0)turn = turn*-1;

							target1.setValue("asleep",turn + target1.getValue("asleep"));

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT");
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_SLEPT_IT");
							}

							// effectMsg breaks its line after the second and fourth effect, so at
							// most two effect messages share a line.
							if(effectNum==2 || effectNum==4)effectMsg += "<br>";
							effectMsg += str2;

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

							if(effectNum==2 || effectNum==4)effectMsg += "<br>";
							effectMsg += str2;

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

							if(effectNum==2 || effectNum==4)effectMsg += "<br>";
							effectMsg += str2;

							effectNum++;
						}

						if(effectTmp.indexOf(3)>-1){
							//石化
							target1.setValue("state",2);
							// For monsters, KO sets asleep to -1, paralysis is state 1 and stone
							// state 2, and both of the last two clear asleep.
							target1.setValue("asleep",0);

							String str2;
							if(effectNum==0){
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_STONED");
								str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));
							}else{
								str2 = this.Gm.DEFAULT_MESAGE.get("BE_STONED_IT");
							}

							if(effectNum==2 || effectNum==4)effectMsg += "<br>";
							effectMsg += str2;

							effectNum++;
						}

						// Decapitation sets hp to 0 and counts the kill even without damage;
						// otherwise a kill is counted when damage brought hp below 1. Each kill
						// lowers the row count, adds a mark to the attacker and adds the monster's
						// exp to GetExp.
						if(effectTmp.indexOf(6)>-1){
							//首斬り
							Gm.SOUND.sePlay("critical");

							target1.setValue("hp",0);
							MonsterNum[target]--;
							this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);

							GetExp += target1.getValueLong("exp");

							String str2 = this.Gm.DEFAULT_MESAGE.get("DECAPITATED");
							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							if(effectNum>0)effectMsg += "<br>";
							effectMsg += str2;
						}else if(target1.getValue("hp")<1){
							MonsterNum[target]--;
							this.Gm.PC[Pc].setValueLong("marks",this.Gm.PC[Pc].getValueLong("marks")+1);

							GetExp += target1.getValueLong("exp");

							String str2 = this.Gm.DEFAULT_MESAGE.get("KILLED");
							str2 = this.Gm.replaceStr(str2,"\\[name\\]",this.Gm.PC[Pc].getName());
							str2 = this.Gm.replaceStr(str2,"\\[target\\]",getMonsterName(target));

							if(effectNum>0)effectMsg += "<br>";
							effectMsg += str2;
						}

						if(!effectMsg.equals(""))addTurnComment(effectMsg);
					}else{
						//Miss（当たらなかった）
						str = this.Gm.DEFAULT_MESAGE.get("FIGHT_MISS");
						str = this.Gm.replaceStr(str,"\\[name\\]",this.Gm.PC[Pc].getName());
						str = this.Gm.replaceStr(str,"\\[target\\]",getMonsterName(target));

						addTurnComment(str);
					}

					// After each monster the next living slot of the same row becomes the target.
					this.TargetCount = nextTargetMonster(target,targetPos);

					// The swing moves on to the next monster while one remains and TurnCount is
					// below the group attack count; TurnCount counts monsters struck, so
					// groupAtNum 3 hits up to three. Then a member with a dmgSub formula switches
					// to the sub weapon at step 0 if the row still has monsters, and the end of
					// the sub weapon's swing ends the turn.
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

				// Hiding is rolled with HIDE_PROB against row 0's first monster; success sets the
				// hide flag and the turn ends either way.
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

					// Breath value 3 sweeps all rows, so step 0 starts at the first occupied row
					// and its first living slot; other values aim at the chosen row.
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

					// A breathBarrier charge absorbs one breath hit completely and is used up.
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

						// The monster's breath resist chance gets its brPlus, plus PARRY_RESIST
						// when it is parrying, in the plus term; success halves the damage
						// rounding up, so 15 becomes 8.
						int resist = target1.getValue("brPlus");
						if(target1.getValue("action",0)==2){
							//防御中
							if(this.Gm.DEBUG && this.Gm.FRAME.DebugView)System.out.println("["+this.Gm.MONSTER[targetMonst].getValueStr("name",1)+" ("+targetPos+")] parry");
							String parryStr = this.Gm.replaceStr(this.Gm.PARRY_RESIST,"my\\.","monster.");
							resist += this.Gm.monsterCalculation(parryStr,targetMonst);
						}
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

					// Breath value 3 moves on through every slot and then every row, value 2
					// through the chosen row, and any other value hits one monster.
					this.TargetCount = nextTargetMonster(this.TargetCount2,this.TargetCount);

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
				// A class may dispel a row when the monster TYPE in lower-case hex occurs in
				// CLASS_DISPELL_KIND, so TYPE 11 looks for b. Each living monster is rolled
				// separately, and a dispelled one gives DISPELL_EXP percent of its exp, floored:
				// 50 of 200 gives 100.
				String type = Integer.toHexString(targetData.TYPE);

				int dispelled = 0;							//追払った数
				int pcClass = this.Gm.PC[Pc].getValue("pcClass");

				//職業ごとに追払えるモンスターの種類が決まっている
				if(this.Gm.CLASS_DISPELL_KIND[pcClass].indexOf(type)>-1){
					for(int i = 0 ; i < MONSTER_MAX ; i++){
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

					// For an item, action slot 1 is the inventory slot and the effect is the part
					// of USE after '</>'; the slot and item number take the places of kind and
					// level when spellEffect is called.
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
						// For a spell, action slot 1 holds kind*100+level*10+index, split into
						// digits and clamped the same way as for monsters.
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
					// txSb rebuilds the notCancel and level prefixes so the stored Effect keeps
					// them after a variant is chosen. The number before '<->' is the level needed
					// to cast, checked against the member's level to allow the choice menu.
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
						// '<+>' variants are chosen by the member: with two variants the sex value
						// is the index, otherwise the alignment value.
						String[] tem = effect.split("<\\+>");

						if(tem.length==2){
							effect = tem[this.Gm.PC[Pc].getValue("sex")];
						}else{
							effect = tem[this.Gm.PC[Pc].getValue("alignment")];
						}
					}

					//選択またはランダムな効果
					if(effect.indexOf("<*>")>-1){
						target = -1;

						// A '<*>' effect starts either with random, which picks one of the options
						// after it, or with the menu header read below.
						String[] arr = effect.split("<\\*>");

						//ランダムか選択か
						if(arr[0].equals("random")){
							int ran = this.Gm.dice(1,arr.length-1) - 1;
							effect = arr[1+ran];
						}else{
							if(canCast){
								if((action==5 || this.Gm.PC[Pc].getValue("mp",skKind,spLv)>0) && this.Gm.PC[Pc].getValue("silence")==0){

									this.SelSpell = true;

									int probLength;						//表示する選択肢の数
									ArrayList<Integer> countTmp = new ArrayList<Integer>();
									int length = arr.length;

									// Up to ten options are kept and joined back with '<*>' so the
									// selSpell step can index them; countTmp holds their 0-based
									// numbers.
									for(int i = 1 ; i < length && i <= 10 ; i++){
										if(i>1)txSb.append("<*>");
										txSb.append(arr[i]);

										countTmp.add(i-1);				//idが１から始まる制御文字に注意
									}

									this.Effect = txSb.toString();

									//arr[0]は「表示数,選択肢名1,選択肢名2,...」

									//選択番号を指定数に制限
									String[] dum = arr[0].split(",");
									// The first header field is how many options to offer, clamped
									// to at least 1 and at most the options present; that many
									// distinct options are drawn at random and sorted. Header
									// 2,Fire,Ice,Wind over three options may offer Fire and Wind.
									probLength = Integer.parseInt(dum[0]);

									int allLength = countTmp.size();

									if(probLength<1)probLength = 1;
									else if(probLength>allLength)probLength = allLength;
									else if(probLength>10)probLength = 10;

									//表示する選択肢をランダムに選ぶ
									int dice;
									this.SelStack = new ArrayList<Integer>();
									int mm = 0;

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
										// Option names come from the header, where <**> stands for
										// a comma inside a name.
										this.StrAry[i] = this.Gm.replaceStr(this.StrAry[i],"<\\*\\*>",",");
									}

									// TurnCount, TargetCount and TargetCount2 temporarily hold
									// kind, level and effect type, so the selSpell step of
									// selectAction can finish the cast after the menu.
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

							target = Integer.parseInt(effectArray[1]);

							if(target==1 || target==4|| target==6)break;
						}
					}

					int target2 = this.Gm.PC[Pc].getValue("action",2);

					// For spells only, silence makes the cast fail as notCast and missing mp as
					// none, both before any effect is applied. For a member, type 1 passes the
					// chosen target as spellEffect's sixth argument and types 4 and 6 as its
					// seventh.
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

					// Party.check runs after the effect is applied and before its results are
					// reported.
					this.Party.check();

					//呪文のとき、または効果があったとき発動音
					if(action==6 || !this.Effect.equals("none")){
						if(!this.Effect.equals("notCast"))this.Gm.SOUND.sePlay("spell");
					}

					// Reporting starts at block 0, entry 1; an empty result or annihilate ends the
					// turn at once.
					this.TargetCount = 0;
					this.TargetCount2 = 1;

					if(this.Effect.equals("") || this.Effect.equals("annihilate")){
						this.TurnCount = -1;
					}else{
						this.TurnCount++;
					}
				}else{
					// Later steps report one result entry each: Effect is split into '<->' blocks,
					// TargetCount picks the block and TargetCount2 the entry, and entry 0 of a
					// block is its target code.
					String effect = this.Effect;
					String[] arrAll = effect.split("<->");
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

						// A teleport result with field 1 of 0 allows every floor below floorMinMax
						// value 2, otherwise only the current floor; field 3 of 1 allows every
						// square whose text does not start with b, otherwise only squares
						// getCheckedSpace accepts. Candidates are encoded floor*10000+x*100+y, so
						// floor 3, x 12, y 7 is 31207.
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

							// Changing floors resets vision according to the dungeon's dVision,
							// ends spell effects through spellEffectEndCheck(1), clears checked
							// monster rooms, applies the dungeon flag with '-' read as '<>' and
							// loads the new floor's image.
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
						// Return leaves the battle without returnDungeon: it clears the battle
						// screen state and raises the returnDungeon, warp and keyNot flags for the
						// event handler.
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
						// Each result entry is name,value; the name selects the message and heal
						// and damage use the value. A damage entry directly followed by dead is
						// reported together with it, skipping the dead entry.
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

						// A target code below 40 names a monster row as (tt - tt%10)/10, so 23
						// gives row 2; codes 40 to 49 name party slot tt-40.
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

					// After the message the pointer moves to the next entry, then to entry 1 of
					// the next block; the turn ends after the last block or at an annihilate
					// block.
					if(this.Warp==0){
						addTurnComment(str);
						if(this.TurnCount>-1){
							this.TargetCount2++;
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

    /**
     * モンスターの行動
     */
    private void monsterAction() {

        // MainPanel
        MainPanel mp = Gm.FRAME.MP;

        // モンスターマスタデータ
        MonsterDataModel mdMain = Gm.MONSTER_DATA[SetMonster[Mon]];

        // このターンのモンスター
        int Monster = this.Monster[Mon][Pc];
        // 呪文処理用の行動者番号
        int Mon = this.Mon * 10 + Pc;

        // 今いるモンスター構造体
        MonsterModel mm = Gm.MONSTER[Monster];

        // 行動の種類の指定
        int type = mm.getValue("action", 0);

        // 物理攻撃
        if (type == 0) {

            // ターン0(攻撃の宣言)
            if (TurnCount == 0) {

                // Acts for the monster in row Mon, slot Pc. In this method the locals Monster and
                // Mon shadow the fields: Monster is the pool index and Mon the caster code
                // row*10+slot used by spellEffect, so this.Mon and this.Monster reach the fields.
                // Step 0 announces an attack on the party slot in action slot 1, or slot 2 for a
                // second attack.
                int target = 0;

                // 二回目の攻撃の場合
                if (Subweapon) {
                    target = mm.getValue("action", 2);
                } else {
                    // 通常
                    target = mm.getValue("action", 1);
                }

                // パーティの順
                int partyNum = Party.getMember(target);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // 戦闘メッセージをランダムに選択
                String messageFromDB = "";
                int mRand, nRand;
                // A random BATTLE_FIGHT text of the type is used; only when it is empty or a
                // single space is the message taken from the ATTACK_KIND digits, as for party
                // members.
                if (mdMain.BATTLE_FIGHT.length > 0) {
                    mRand = Gm.dice(1, mdMain.BATTLE_FIGHT.length);
                    messageFromDB = mdMain.BATTLE_FIGHT[mRand - 1];
                }


                if (messageFromDB.matches("| ")) {

                    // 攻撃種類のリスト
                    String atKind = mdMain.ATTACK_KIND;

                    // ATTACK_KINDを該当項目ごとに格納
                    ArrayList<Integer> stt = new ArrayList<Integer>();
                    if (atKind.indexOf("0") > -1) {
                        stt.add(0);
                    }	// 通常攻撃
                    if (atKind.indexOf("1") > -1) {
                        stt.add(1);
                    }	// 刺突	
                    if (atKind.indexOf("2") > -1) {
                        stt.add(2);
                    }	// 斬撃
                    if (atKind.indexOf("3") > -1) {
                        stt.add(3);
                    }	// 打撃
                    if (atKind.indexOf("4") > -1) {
                        stt.add(4);
                    }// 火炎
                    if (atKind.indexOf("5") > -1) {
                        stt.add(5);
                    } // 噛み付き
                    if (stt.size() == 0) {
                        stt.add(0);
                    }

                    // 攻撃を決定
                    int kind = stt.get(Gm.dice(1, stt.size()) - 1);

                    // どんな種類で攻撃するか
                    nRand = Gm.dice(1, 2);
                    if (kind == 1) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_STAB" + nRand);
                    } // 刺突 (2種)
                    else if (kind == 2) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_SLASH" + nRand);
                    } // 斬撃 (2種)
                    else if (kind == 3) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_BASH" + nRand);
                    } // 打撃 (2種)
                    else if (kind == 6) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_CLAW" + nRand);
                    } // 爪 (2種)
                    else if (kind == 4) {
                        // 火炎攻撃
                        nRand = Gm.dice(1, 3);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_FIRE" + nRand);
                    } else if (kind == 5) {
                        // 噛み付き
                        nRand = Gm.dice(1, 4);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_GNAW" + nRand);
                    } else {
                        // その他
                        nRand = Gm.dice(1, 3);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_ATTACK" + nRand);
                    }
                }
                // %name%を敵キャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                // %target%をキャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                // 攻撃メッセージの追加
                addTurnComment(messageFromDB);

                // サウンド
                Gm.SOUND.sePlay("attack");

                // ターンをすすめる
                TurnCount++;

                // ターン1(攻撃の判定)
            } else if (TurnCount == 1) {

                int target = 0;

                // 二回目の攻撃の場合
                if (Subweapon) {
                    target = mm.getValue("action", 2);
                } else {
                    // 通常
                    target = mm.getValue("action", 1);
                }

                // パーティの順
                int partyNum = Party.getMember(target);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // 攻撃確率の計算
                String formula = Gm.replaceStr(Gm.HIT_DECISION, "my\\.", "monster.");
                // The hit formula is evaluated from the monster's side. Against a member who
                // cannot act or is parrying (action 4), pc.ac is replaced by ac2 plus NON_MOVE_AC
                // or PARRY_AC.
                formula = Gm.replaceStr(formula, "target\\.", "pc.");

                // 相手が行動不能またはPARRYの場合のACチェック
                if (!(pc.possibleToAction()) || pc.getValue("action", 0) == 4) {

                    // 初期値を格納
                    int ac2 = pc.getValue("ac2");

                    // ACを論理式展開
                    if (!(pc.possibleToAction())) {			// 行動不能の場合
                        ac2 += Gm.pcCalculation(Gm.replaceStr(Gm.NON_MOVE_AC, "my\\.", "pc."), partyNum);
                    } else {							// PARRYの場合
                        ac2 += Gm.pcCalculation(Gm.replaceStr(Gm.PARRY_AC, "my\\.", "pc."), partyNum);
                    }

                    // 結果の反映
                    formula = Gm.replaceStr(formula, "pc\\.ac", String.valueOf(ac2));
                }

                // 計算
                int rate = Gm.pcCalculation(formula, partyNum, Monster);

                // デバッグ表示　全命中率
                if (Gm.DEBUG && Gm.FRAME.DebugView) {
                    System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] attack rate: " + rate + "%");
                }

                // 当たった回数、総ダメージ
                int hit = 0;
                // The monster attacks AT times; each hit rolls DMG against the member with a floor
                // of 0.
                int totalDamage = 0;

                // ダメージ式
                formula = Gm.replaceStr(mdMain.DMG, "my\\.", "monster.");
                formula = Gm.replaceStr(formula, "target\\.", "pc.");

                // 攻撃回数分ループ
                for (int i = 0; i < mdMain.AT; i++) {

                    // 攻撃開始
                    if (rate >= Gm.dice(1, 100)) {

                        // ヒット数を計上
                        hit++;

                        // ダメージ
                        int damage = Gm.pcCalculation(formula, partyNum, Monster);

                        // ダメージ補正（0以下にはしない）
                        if (damage < 0) {
                            damage = 0;
                        }

                        // 総ダメージ
                        totalDamage += damage;
                    }
                }

                // 特殊攻撃発動確率 (Poison)
                int probPoison = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_POISON, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Asleep)
                int probAsleep = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_ASLEEP, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Paralysis)
                int probParalysis = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_PARALYSIS, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Stone)
                int probStone = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_STONE, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (KO)
                int probKO = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_KO, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Critical)
                int probCritical = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_CRIT, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Drain)
                int probDrain = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_DRAIN, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                String messageFromDB;

                // ヒット有無判定
                if (hit > 0) {

                    // Special effects need at least one hit and are each blocked by the member's
                    // resist flag: poison 2 needs POISON, sleep 1 ATTACK_ADD 0, KO 6 ATTACK_ADD 3,
                    // paralysis 3 ATTACK_ADD 1, stone 4 ATTACK_ADD 2, drain 5 DRAIN, critical 7
                    // ATTACK_ADD 4. Sleep and KO need state below 2 and asleep not negative,
                    // paralysis state below 2, stone state below 3.
                    ArrayList<Integer> special = new ArrayList<Integer>();

                    // 毒攻撃の確率
                    if (mdMain.POISON > 0 && !Gm.PC[partyNum].getValueBoolean("resist", 2)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Poison) rate: " + probPoison + "%");
                        }
                        if (probPoison >= Gm.dice(1, 100)) {
                            special.add(0);							// poison
                        }
                    }

                    // 睡眠攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("0") > -1 && pc.getValue("state") < 2 && pc.getValue("asleep") >= 0 && !Gm.PC[partyNum].getValueBoolean("resist", 1)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Asleep) rate: " + probAsleep + "%");
                        }
                        if (probAsleep >= Gm.dice(1, 100)) {
                            special.add(1);							// asleep
                        }
                    }
                    // KO
                    if (mdMain.ATTACK_ADD.indexOf("3") > -1 && pc.getValue("state") < 2 && pc.getValue("asleep") >= 0 && !Gm.PC[partyNum].getValueBoolean("resist", 6)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (K.O.) rate: " + probKO + "%");
                        }
                        if (probKO >= Gm.dice(1, 100)) {
                            special.add(5);                       // FAINTED
                        }
                    }

                    // 麻痺攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("1") > -1 && pc.getValue("state") < 2 && !Gm.PC[partyNum].getValueBoolean("resist", 3)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Paralysis) rate: " + probParalysis + "%");
                        }
                        if (probParalysis >= Gm.dice(1, 100)) {
                            special.add(2);							// paralysis
                        }
                    }
                    // 石化攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("2") > -1 && pc.getValue("state") < 3 && !Gm.PC[partyNum].getValueBoolean("resist", 4)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Stone) rate: " + probStone + "%");
                        }
                        if (probStone >= Gm.dice(1, 100)) {
                            special.add(3);                       // stone
                        }
                    }
                    // LIFE DRAIN攻撃の確率
                    if (mdMain.DRAIN > 0 && !Gm.PC[partyNum].getValueBoolean("resist", 5)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Drain) rate: " + probDrain + "%");
                        }
                        if (probDrain >= Gm.dice(1, 100)) {
                            special.add(4);                       // drained
                        }
                    }
                    // クリティカル攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("4") > -1 && !Gm.PC[partyNum].getValueBoolean("resist", 7)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Critical) rate: " + probCritical + "%");
                        }
                        if (probCritical >= Gm.dice(1, 100)) {
                            special.add(6);                       // critical
                        }
                    }

                    // CRITICAL HITではない場合
                    if (special.indexOf(6) == -1) {
                        // 行動不能の場合のダメージ補正
                        if (!(pc.possibleToAction())) {
                            // Without a critical, damage is scaled by NON_MOVE_DMG against a
                            // member who cannot act, and by BATTLE_DEFENSE_EFFECT percent, clamped
                            // to 0..1000 and rounded up, when the member's defense flag for the
                            // monster TYPE is set: 50 turns 9 into 5.
                            totalDamage = (int) Math.floor(totalDamage * Gm.NON_MOVE_DMG);
                        }
                        // ディフェンスステータスがある場合
                        if (pc.getValueBoolean("defense", mdMain.TYPE)) {
                            int defEffect = Gm.pcCalculation(Gm.BATTLE_DEFENSE_EFFECT, partyNum, Monster);
                            if (defEffect < 0) {
                                defEffect = 0;
                            } else if (defEffect > 1000) {
                                defEffect = 1000;
                            }
                            totalDamage = (int) Math.ceil(totalDamage * ((double) defEffect / 100));
                        }

                        if (hit == 1) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT_1");
                        } else if (hit == 2) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT_2");
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT");
                        }

                        // %name%を敵キャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                        // %hit%をヒット数に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[hit\\]", String.valueOf(hit));

                        // %damage%をダメージ値に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[damage\\]", String.valueOf(totalDamage));

                        // 攻撃結果の追加
                        addTurnComment(messageFromDB);

                        // サウンド
                        Gm.SOUND.sePlay("hit");

                        // HPを減らす
                        pc.hpPlus(totalDamage * -1);

                        // デバッグ表示　HP
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + pc.getName() + "] HP: " + pc.getValue("hp") + "/" + pc.getValue("hpMax"));
                        }

                        // ダメージを受けたので睡眠状態解除
                        pc.damageAsleep();

                    }

                    // 特殊効果のメッセージ数
                    int on = 0;
                    StringBuffer stb = new StringBuffer();

                    // POISON
                    if (special.indexOf(0) > -1) {
                        // 毒の値を加算
                        int poisoned = Gm.PC[partyNum].getValue("poison") + mdMain.POISON;
                        // Poison adds the type's POISON to the member's poison without a cap.
                        Gm.PC[partyNum].setValue("poison", poisoned);

                        // キャラクターステータスチェック
                        Gm.PC[partyNum].check();

                        // 毒のメッセージ
                        messageFromDB = Gm.DEFAULT_MESAGE.get("BE_POISONED");
                        stb.append(Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName()));
                        on++;
                    }
                    // ASLEEP
                    if (special.indexOf(1) > -1) {

                        // 睡眠値の計算式
                        messageFromDB = Gm.replaceStr(Gm.ASLEEP, "my\\.", "monster.");
                        messageFromDB = Gm.replaceStr(messageFromDB, "target\\.", "pc.");

                        // 計算
                        int asleep = Gm.pcCalculation(messageFromDB, partyNum, Monster);

                        // Sleep adds the absolute ASLEEP result to the member's asleep value.
                        if (asleep < 0) {
                            asleep = asleep * -1;
                        }

                        asleep += Gm.PC[partyNum].getValue("asleep");

                        // 睡眠値をキャラに設定
                        Gm.PC[partyNum].setValue("asleep", asleep);

                        // 眠りのメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_SLEPT");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_SLEPT_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // K.O.
                    if (special.indexOf(5) > -1) {

                        // 気絶状態の指定
                        pc.setValue("asleep", -1);

                        // FAINTメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FAINTED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FAINTED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // PARALYSIS
                    if (special.indexOf(2) > -1) {

                        // stateの指定
                        Gm.PC[partyNum].setValue("state", 2);
                        // For members, paralysis is state 2 and stone state 3, one higher than the
                        // states used for monsters.
                        Gm.PC[partyNum].setValue("asleep", 0);

                        // 麻痺のメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_PARALYZED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // STONE
                    if (special.indexOf(3) > -1) {

                        // stateの指定
                        Gm.PC[partyNum].setValue("state", 3);
                        Gm.PC[partyNum].setValue("asleep", 0);

                        // 石化のメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_STONED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_STONED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // DRAINED
                    if (special.indexOf(4) > -1) {
                        // 現在のレベル
                        int oldLevel = Gm.PC[partyNum].getValue("level");
                        // Drain lowers the level by DRAIN. Below 1, the member loses all hp and
                        // gets state 6, level 0, hpMax 0 and exp 0; otherwise drainCheck receives
                        // the old level. Level 3 drained by 2 leaves level 1.
                        int level = oldLevel - mdMain.DRAIN;

                        // 1未満ならレベルは0
                        if (level < 1) {

                            // すべてを0に
                            Gm.PC[partyNum].hpPlus(-99999);
                            Gm.PC[partyNum].setValue("state", 6);
                            Gm.PC[partyNum].setValue("level", 0);
                            Gm.PC[partyNum].setValue("hpMax", 0);
                            Gm.PC[partyNum].setValueLong("exp", 0L);

                            // キャラクターステータスチェック
                            Gm.PC[partyNum].check();

                        } else {

                            // レベルの設定
                            Gm.PC[partyNum].setValue("level", level);

                            // 元のレベルからのドレイン処理
                            Gm.PC[partyNum].drainCheck(oldLevel);

                            // キャラクターステータスチェック
                            Gm.PC[partyNum].check();
                        }

                        // DRAINメッセージ
                        if (on == 0) {
                            if (mdMain.DRAIN == 1) {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_1");
                            } else {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED");
                            }
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[value\\]", String.valueOf(mdMain.DRAIN));
                        } else {
                            if (mdMain.DRAIN == 1) {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_IT_1");
                            } else {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_IT");
                            }
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[value\\]", String.valueOf(mdMain.DRAIN));
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }

                    // CRITICAL HIT
                    if (special.indexOf(6) > -1) {
                        // サウンド
                        Gm.SOUND.sePlay("critical");

                        // HPを0に
                        pc.hpPlus(-99999);

                        // クリティカルメッセージ
                        messageFromDB = Gm.DEFAULT_MESAGE.get("DECAPITATED");
                        // A critical removes all hp through hpPlus(-99999), and its message takes
                        // the place of the killed message.
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        if (on > 0) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                    } else {
                        if (pc.getValue("hp") < 1) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("KILLED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                            if (on > 0) {
                                stb.append("<br>");
                            }
                            stb.append(messageFromDB);
                        }
                    }

                    // 状態異常を報告
                    String st = stb.toString();
                    if (!st.equals("")) {
                        addTurnComment(st);
                    }
                } else {

                    // 外れたので外れたメッセージ
                    messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_MISS");

                    // %name%を敵キャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    // 攻撃結果の追加
                    addTurnComment(messageFromDB);
                }

                // Subweapon のセット
                if (Subweapon) {
                    // The second attack ends the turn. After the first, a TWICE_ATTACKS monster
                    // returns to step 0 against the target in slot 2 when that member has state 3
                    // or less and is not hidden.
                    Subweapon = false;		// 二回目の攻撃終了
                    TurnCount = -1;			// ターン終了
                } else {

                    // 二回攻撃のモンスターの場合
                    if (mdMain.TWICE_ATTACKS) {

                        // 二回目の攻撃対象
                        target = mm.getValue("action", 2);

                        // パーティの順
                        partyNum = Party.getMember(target);

                        // 対象が攻撃可能な状態で隠れていない場合
                        if (Gm.PC[partyNum].getValue("state") <= 3 && !Gm.PC[partyNum].getValueBoolean("hide")) {
                            TurnCount = 0;				// もう一回すすめる
                            Subweapon = true;		// 二回目の攻撃の行使
                        } else {
                            TurnCount = -1;
                        }
                    } else {
                        TurnCount = -1;
                    }
                }
            }

            // ブレス攻撃
        } else if (type == 1) {

            // ターン0(ブレスの宣言)
            if (TurnCount == 0) {

                // %name%を敵キャラの名前に変換
                String messageFromDB = "";
                String message;

                // Breath step 0 picks a BATTLE_BREATH text or the default and starts at the first
                // member with state below 4.
                if (mdMain.BATTLE_BREATH.length > 0) {
                    int rand = Gm.dice(1, mdMain.BATTLE_BREATH.length);
                    messageFromDB = mdMain.BATTLE_BREATH[rand - 1];
                }
                if (messageFromDB.matches("| ")) {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("BREATH_ON_PARTY");
                }

                message = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                addTurnComment(message);

                // ターンを進める。
                TurnCount++;

                // 最初の対象を取得
                TargetCount = nextTargetPc(-1);

                // 全員に対して攻撃
            } else {

                // パーティの順
                int partyNum = Party.getMember(TargetCount);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // ブレスバリアのチェック
                int breathBarrier = pc.getValue("breathBarrier");

                // A barrier charge absorbs the breath for that member. Otherwise BREATH_DMG is
                // computed per member, reduced by SPELL_RESIST when the member resists the type's
                // BREATH attribute, and halved rounding up on a successful resist roll, whose plus
                // term is brPlus plus PARRY_RESIST while parrying.
                if (breathBarrier > 0) {
                    // ブレスバリアを一回分消費
                    breathBarrier--;
                    pc.setValue("breathBarrier", breathBarrier);

                    // ブレス無効のメッセージ
                    String messageFromDB = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    addTurnComment(messageFromDB);
                } else {

                    // ブレスダメージ式
                    String formula = Gm.replaceStr(Gm.BREATH_DMG, "my\\.", "monster.");

                    // ダメージの算出
                    int damage = Gm.monsterCalculation(formula, Monster);

                    // 属性の抵抗チェック
                    if (pc.getValueBoolean("resist", mdMain.BREATH)) {
                        // 耐性によるダメージ補正
                        damage = (int) Math.ceil(damage * Gm.SPELL_RESIST);

                        // デバッグ表示　属性抵抗の発動
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] resist by attribute");
                        }
                    }

                    // 抵抗確率の式
                    String probBreath = Gm.replaceStr(Gm.BREATH_RESIST_PROB, "my\\.", "monster.");
                    probBreath = Gm.replaceStr(probBreath, "target\\.", "pc.");

                    // BrPlus
                    int brPlus = pc.getValue("brPlus");

                    // PARRYの場合
                    if (pc.getValue("action", 0) == 4) {

                        // デバッグ表示　パリー発動
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] parry");
                        }

                        // PARRYによる抵抗補正
                        brPlus += Gm.pcCalculation(Gm.replaceStr(Gm.PARRY_RESIST, "my\\.", "pc."), partyNum);
                    }

                    // 結果の反映
                    probBreath = Gm.replaceStr(probBreath, "plus", String.valueOf(brPlus));

                    // 抵抗率
                    int rate = Gm.pcCalculation(probBreath, partyNum, Monster);

                    // デバッグ表示　ブレス抵抗率
                    if (Gm.DEBUG && Gm.FRAME.DebugView) {
                        System.out.println("[" + Gm.PC[partyNum].getName() + "] breath resist rate: " + rate + "%");
                    }

                    // 抵抗判定
                    if (rate >= Gm.dice(1, 100)) {
                        // ダメージ半減
                        damage = (int) Math.ceil(damage / 2.0);
                        // デバッグ表示　抵抗成功
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] resist success");
                        }
                    }

                    // ダメージのメッセージ
                    String messageFromDB = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    // %damage%をダメージ値に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[damage\\]", String.valueOf(damage));

                    addTurnComment(messageFromDB);

                    // サウンド
                    Gm.SOUND.sePlay("hit");

                    // ダメージを与える
                    pc.hpPlus(damage * -1);

                    // デバッグ表示　HP
                    if (Gm.DEBUG && Gm.FRAME.DebugView) {
                        System.out.println("[" + pc.getName() + "] HP: " + pc.getValue("hp") + "/" + pc.getValue("hpMax"));
                    }

                    // ダメージを受けたので睡眠状態解除
                    pc.damageAsleep();

                    if (pc.getValue("hp") < 1) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("KILLED");

                        // %name%を敵キャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                        // KILLED
                        addTurnComment(messageFromDB);
                    }
                }

                // 次のキャラが存在するか
                TargetCount = nextTargetPc(TargetCount);

                // 存在しない場合
                if (TargetCount < 0) {
                    // ターンのリセット
                    TurnCount = -1;
                }
            }

            // 防御
        } else if (type == 2) {

            String messageFromDB = "";

            if (mdMain.BATTLE_PARRY.length > 0) {
                int rand = Gm.dice(1, mdMain.BATTLE_PARRY.length);
                messageFromDB = mdMain.BATTLE_PARRY[rand - 1];
            }

            // A parry shows a BATTLE_PARRY text; with no text TurnCount becomes -2, which battle's
            // turn step reads to move on to the next actor without a message.
            if (messageFromDB.matches("| ")) {
                TurnCount = -2;

            } else {

                // %name%を敵キャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                // 防御のメッセージ
                addTurnComment(messageFromDB);

                // ターンのリセット
                TurnCount = -1;
            }

            // 呪文
        } else if (type == 3) {

            //第一ターン
            if (TurnCount == 0) {

                // 呪文の取得
                int spell = mm.getValue("action", 1);

                // 桁ごとに分解
                int one = spell % 10;
                // The spell number in slot 1 splits as for party spells: 213 is kind 2, level 1,
                // index 3.
                int two = (spell - one) / 10;
                int three = two % 10;
                int four = (two - three) / 10;

                // スペルの種類
                int kind = four;
                int lv = three;
                int no = one;

                // 配列上限補正
                if (kind >= Gm.SPELL_KIND_NAME.length) {
                    kind = Gm.SPELL_KIND_NAME.length - 1;
                }
                if (lv >= Gm.SPELL_LVMAX) {
                    lv = Gm.SPELL_LVMAX - 1;
                }
                if (no >= 6) {
                    no = 5;
                }

                // サーチ
                Effect = Gm.SPELL_EFFECT[kind][lv][no];

                // replace
                Effect = Gm.spellEffectReplace(Effect, 0);

                // 詠唱メッセージ
                String spellCheck = "";

                // 呪文のナンバーを確認
                String spellNum = String.valueOf(mm.getValue("action", 1));

                // 呪文番号に応じたメッセージを設定
                for (int i = 0, c = mdMain.BATTLE_SPELL.length; i < c; i++) {

                    // BATTLE_SPELL_NUM[i] lists spell numbers; when the cast number is among them,
                    // a random '<>' text of BATTLE_SPELL[i] becomes the message, and a later
                    // matching entry overrides an earlier one.
                    if (Arrays.asList(Gm.getCmNum(mdMain.BATTLE_SPELL_NUM[i]).split(",")).indexOf(spellNum) > -1) {
                        String[] spellMessage = mdMain.BATTLE_SPELL[i].split("<>");
                        spellCheck = spellMessage[Gm.dice(1, spellMessage.length) - 1];
                    }
                }

                if (spellCheck.matches("| ")) {
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SPELL");
                }

                // %name%を敵キャラの名前に変換
                spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                // 誰に
                int set = mm.getValue("action", 2);
                // Slot 2 below the party size names a member, and 10 or more names a monster row:
                // 12 (10+row) gives row 2, while 33 (20+row*10+slot) becomes 23, then 13, then row
                // 1.
                if (set > -1) {
                    if (set < Party.getMemberNum()) {
                        // %target%をキャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", Gm.PC[Party.getMember(set)].getName());
                    } else if (set >= 10) {
                        // %target%をモンスターの名前に変換
                        set -= 10;
                        if (set >= 10) {
                            set -= 10;
                            set /= 10;
                        }
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", getMonsterName(set));
                    }
                }
                // スペル名
                String[] spellName = Gm.SPELL[kind][lv][no].split("<>");

                // %spell%を呪文名に変換
                spellCheck = Gm.replaceStr(spellCheck, "\\[spell\\]", spellName[0]);

                addTurnComment(spellCheck);

                // 唱えたスペルのエフェクト
                String effect = Effect;

                StringBuffer spellEffectBuffer = new StringBuffer("");

                // キャンセル不可の指定
                if (effect.indexOf("<notCancel>") > -1) {
                    effect = effect.split("<notCancel>")[1];
                    spellEffectBuffer.append("<notCancel>");
                }

                // 分岐の指定がある場合
                if (effect.indexOf("<->") > -1) {

                    String[] spellEffect2 = effect.split("<->");
                    effect = spellEffect2[1];
                    spellEffectBuffer.append(spellEffect2[0]);
                    spellEffectBuffer.append("<->");
                }

                // <+>があるかチェック(いずれか一つをランダムに選択)
                if (effect.indexOf("<+>") > -1) {

                    // <+>で分解
                    String[] spellEffect2 = effect.split("<\\+>");

                    // Unlike party casts, a '<+>' variant is picked at random among two or three,
                    // and a '<*>' option at random among the fields after the first.
                    if (spellEffect2.length == 2) {
                        int dice = Gm.dice(1, 2);
                        effect = spellEffect2[dice - 1];
                    } else {
                        int dice = Gm.dice(1, 3);
                        effect = spellEffect2[dice - 1];
                    }
                }

                // <*>のチェック
                int targetType = 0;
                if (effect.indexOf("<*>") > -1) {

                    targetType = -1;

                    // <*>で分解
                    String[] spellEffect2 = effect.split("<\\*>");

                    int dice = Gm.dice(1, spellEffect2.length - 1);
                    effect = spellEffect2[dice];
                }

                spellEffectBuffer.append(effect);

                // 加工済みのエフェクト
                Effect = spellEffectBuffer.toString();

                // <>を加味して区別
                String[] buff = null;
                if (effect.indexOf("<>") < 0) {
                    buff = new String[1];
                    buff[0] = effect;
                } else {
                    buff = effect.split("<>");
                }

                // 対象の種類のチェック
                if (targetType == 0) {

                    // 各効果を調べる
                    for (int j = 0, c = buff.length; j < c; j++) {

                        // ターゲットと効果を分解
                        String[] spellEffectsub = null;

                        // 指定がない場合
                        if (buff[j].indexOf(",") < 0) {
                            spellEffectsub = new String[2];
                            spellEffectsub[0] = "-1";
                            spellEffectsub[1] = "0";
                        } else {
                            spellEffectsub = buff[j].split(",");
                        }

                        // 対象の種類
                        targetType = Integer.parseInt(spellEffectsub[1]);

                        // 対象指定が必要な種類の場合は終了
                        if (targetType == 1 || targetType == 4 || targetType == 6) {
                            break;
                        }
                    }
                }

                // スペルターゲットを保持
                int target = mm.getValue("action", 2);

                // 呪文封印状態のモンスターの場合、魔法は唱えられない。
                if (mm.getValue("silence") != 0) {
                    // A silenced monster fails with notCast and one without mp for that kind and
                    // level with none; otherwise SPELL_EF.spellEffect applies the effect with Mon
                    // as the caster code.
                    Effect = "notCast";

                } else if (mm.getValue("mp", kind, lv) < 1) {
                    Effect = "none";

                } else {
                    // 対象の種類に応じて効果を与える
                    if (targetType == 1) {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, -1, target, Effect);
                    } else if (targetType == 4 || targetType == 6) {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, target, -1, Effect);
                    } else {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, -1, -1, Effect);
                    }
                }

                // パーティの状態チェック
                Party.check();

                // サウンド
                if (!Effect.equals("none") && !Effect.equals("notCast")) {
                    Gm.SOUND.sePlay("spell");
                }

                // 効果を発現する。
                TargetCount = 0;
                TargetCount2 = 1;

                // 初回で発動非対象の場合にターンをスキップ
                if (Effect.equals("") || Effect.equals("annihilate")) {
                    TurnCount = -1;
                } else {
                    TurnCount++;
                }


                // 第二ターン以降
            } else {

                // エフェクトの個別処理
                String[] split = Effect.split("<->");
                // Later steps report results the same way as pcAction, with the monster's name for
                // [name] and the same target codes: below 40 a monster row, 40 to 49 a party slot.
                String[] spellEffect = split[TargetCount].split("<>");

                // 対象に対するメッセージ
                String spellCheck = "";

                int target = -1;

                if (spellEffect[0].equals("notCast")) {

                    // 唱えられなかった的なメッセージ
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
                    TurnCount = -1;

                } // 唱えたが影響なし
                else if (spellEffect[0].equals("none")) {

                    // 影響がないメッセージ
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");

                } // 唱えて影響あり
                else {

                    // 効果を分解
                    String[] split2 = spellEffect[TargetCount2].split(",");

                    // 完全回復
                    if (split2[0].equals("fullHeal")) {

                        // サウンド
                        Gm.SOUND.sePlay("heal");

                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");

                        // 回復
                    } else if (split2[0].equals("heal")) {

                        // サウンド
                        Gm.SOUND.sePlay("heal");

                        // heal,1
                        if (split2[1].equals("1")) {
                            spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED_1");
                        } else {
                            spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
                        }

                        // %value%を回復量に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[value\\]", split2[1]);

                        // 治癒
                    } else if (split2[0].equals("cure")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_CURED");

                        // 復活
                    } else if (split2[0].equals("revive")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_REVIVED");

                        // 魔力消失
                    } else if (split2[0].equals("cancel")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_CANCEL");

                        // 眠っている
                    } else if (split2[0].equals("asleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_ASLEEP");

                        // 眠ってしまった
                    } else if (split2[0].equals("sleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_SLEPT");

                        // 眠らなかった
                    } else if (split2[0].equals("notSleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_SLEPT_NOT");

                        // 麻痺してしまった
                    } else if (split2[0].equals("paralyze")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");

                        // 石化してしまった
                    } else if (split2[0].equals("stone")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_STONED");

                        // 気絶してしまった
                    } else if (split2[0].equals("faint")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_FAINTED");

                        // 呪文封印された
                    } else if (split2[0].equals("silence")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SILENCE");

                        // 呪文封印されなかった
                    } else if (split2[0].equals("notSilence")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SILENCE_NOT");

                        // 抵抗した
                    } else if (split2[0].equals("resist")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_RESIST");

                        // 毒状態になった
                    } else if (split2[0].equals("poison")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_POISONED");

                        // 何の効果もなかった
                    } else if (split2[0].equals("none")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_WORK");

                        // 死亡した
                    } else if (split2[0].equals("dead")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("KILLED");

                        // ブレスの阻害
                    } else if (split2[0].equals("breathCancel")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");

                        // MPダメージ
                    } else if (split2[0].equals("mpDamage")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("MP_DAMAGE");

                        // ダメージ
                    } else if (split2[0].equals("damage")) {

                        // サウンド
                        Gm.SOUND.sePlay("hit");

                        spellCheck = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");

                        // %damage%をダメージ値に変換
                        StringBuffer tempSb = new StringBuffer(Gm.replaceStr(spellCheck, "\\[damage\\]", split2[1]));

                        // 次のコマンドがあり、しかもdeadの場合
                        if (TargetCount2 + 1 < spellEffect.length && spellEffect[TargetCount2 + 1].equals("dead")) {
                            // 次の文も参照。
                            TargetCount2++;
                            // 死亡に関するメッセージを追加
                            tempSb.append("<br>");
                            tempSb.append(Gm.DEFAULT_MESAGE.get("KILLED"));
                        }
                        spellCheck = tempSb.toString();
                    }

                    // 被術者の確認
                    target = Integer.parseInt(spellEffect[0]);

                    if (target < 40) {	// モンスターへの

                        target = (target - (target % 10)) / 10;

                        // %name%を敵キャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%を対象モンスターの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", getMonsterName(target));

                    } else if (target < 50) {// PCへの

                        target = Party.getMember(target - 40);

                        // %name%を敵キャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", Gm.PC[target].getName());
                    }
                }

                // メッセージを追加
                addTurnComment(spellCheck);

                // ターンが続いている場合
                if (TurnCount > -1) {

                    // 次の項目が存在するかチェック。
                    TargetCount2++;
                    if (TargetCount2 >= spellEffect.length) {
                        // 次のターゲットへ・・・
                        TargetCount++;
                        // 該当項目ポインタはリセット
                        TargetCount2 = 1;
                        // 次に配列が存在するのかチェック
                        if (TargetCount >= split.length) {
                            // 終了
                            TurnCount = -1;
                        } // 全滅の場合
                        else if (split[TargetCount].equals("annihilate")) {
                            // 終了
                            TurnCount = -1;
                        } // まだ存在する
                        else {
                            TurnCount++;
                        }
                    } // 項目数残っている
                    else {
                        TurnCount++;
                    }
                }
            }
            // 逃走
        } else if (type == 4) {

            // FLEE
            String messageFromDB = Gm.DEFAULT_MESAGE.get("FLEE");
            // %name%を敵キャラの名前に変換
            addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

            // MonsterNumを減らす。
            MonsterNum[this.Mon]--;

            // hp値
            mm.setValue("hp", 0);

            // ターン終了
            TurnCount = -1;

        } // 仲間を呼ぶ
        else if (type == 5) {

            // ターン0
            if (TurnCount == 0) {

                // CALLのメッセージ
                String messageFromDB = Gm.DEFAULT_MESAGE.get("CALL");
                addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

                // ターンをずらす。
                TurnCount++;

                // ターン1以降
            } else {

                // Calling succeeds only while the row has fewer than MONSTER_MAX monsters and
                // CALL_PROB succeeds. The new monster is created from the row's type with the
                // caller's silence value, takes its pool index from getNextMonster and fills the
                // first empty slot or the first slot whose monster has hp below 1.
                boolean call = false;

                // 9匹未満の場合
                if (MonsterNum[this.Mon] < MONSTER_MAX) {

                    // CALL_PROBの演算
                    String callCheck = replaceAverageLv(Gm.CALL_PROB, 2);

                    // 召喚確率の計算
                    int callProb = Gm.monsterCalculation(callCheck, Monster);
                    if (callProb >= Gm.dice(1, 100)) {

                        // 召喚に成功
                        call = true;

                        // MonsterNumを増やす。
                        MonsterNum[this.Mon]++;

                        // 空いているモンスターを取得
                        int newMon = getNextMonster();

                        // 未構築モンスターを構築。
                        int silence = mm.getValue("silence");
                        Gm.MONSTER[newMon].create(SetMonster[this.Mon], silence);

                        // 空きまたは倒されたモンスターの枠に配置
                        for (int i = 0; i < MONSTER_MAX; i++) {
                            if (this.Monster[this.Mon][i] < 0) {
                                this.Monster[this.Mon][i] = newMon;
                                break;
                            } else {
                                int m = this.Monster[this.Mon][i];
                                if (Gm.MONSTER[m].getValue("hp") < 1) {
                                    this.Monster[this.Mon][i] = newMon;
                                    break;
                                }
                            }
                        }
                    }
                }

                // 結果報告
                String messageFromDB = "";
                // 成功した場合
                if (call) {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("CALL_APPEAR");
                } else {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("CALL_NO_COME");
                }
                addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

                // 攻撃は以上
                TurnCount = -1;
            }
        }
    }

    // 遭遇
    private int battleEndCheck(){//戦闘終了判定(0=続行 1=戦闘負け 2=戦闘勝ち)
        // Returns 1 when no member has state below 2 with asleep of 0 or more, otherwise 2 when
        // every row count is 0, otherwise 0. The loss test comes first, so a round that finishes
        // both sides counts as a loss.
        int Back=0;//戻り値用
        int NowMember;//メンバー反映用
        boolean Check=true;//繰り返す変数

        int MemberNum=Party.getMemberNum();//メンバー数取得
        for(int i=0;i<MemberNum&&Check;i++){
            NowMember=Party.getMember(i);
            if(Gm.PC[NowMember].getValue("state")<2&&Gm.PC[NowMember].getValue("asleep")>-1){
                Check=false;
            }
        }

        if(Check){//戦闘負け
            Back=1;
        }else{
            Check=true;//チェック初期化
            int MonsterSize=MonsterNum.length;//モンスター数
            for(int i=0;i<MonsterSize&&Check;i++){
                if(MonsterNum[i]>0){//まだ残っている
                    Check=false;
                }
            }
            if(Check){//戦闘勝ち
                Back=2;
            }
        }
        return Back;
    }

    private void addTurnComment(String str){  //コメント
    	// Splits on <br> and fits each piece to 54 characters before appending, so one call may
    	// add several log lines.
    	MainPanel MP=Gm.FRAME.MP;
  	  	String[] List;
  	  	List=str.split("<br>");

  	  	for(String Str : List){
  	  		Str=MP.strLengthFitBack(Str,54);
          	TurnComment.add(Str);
  	  	}
    }

    private String getMonsterName(int Num){
    	// Name of row Num's first monster, decided or undecided according to the row's flag; a row
    	// outside the range gives an empty name.
    	String name="";
    	//エラー防止
    	if(Num>=0&&Num<Decided.length){
    	    if(Decided[Num]){
    	    	name=Gm.MONSTER[Monster[Num][0]].getValueStr("name",1);
    	    } else {
    	    	name=Gm.MONSTER[Monster[Num][0]].getValueStr("name",0);
    	    }
    	}
    	return name;
    }

    private String battleMessage(){//コメント取り出し
        String[] Back=new String[5];//戻すコメント
        int Size=TurnComment.size();//コメント数

        if(Size<5){//配列に残っているコメントが５未満の場合
            for(int i=0,Max=Back.length;i<Max;i++){
                if(i<Size){//そこに配列からコメントがある場合
                    Back[i]=TurnComment.get(i);
                }else{//無いときは
                    Back[i]=" ";
                }
            }
        }else{//コメントが５以上ある場合は最後の５つ
            for(int j=0,i=Size-5;i<Size;i++){
                Back[j]=TurnComment.get(i);
                j++;
            }
        }
        StringBuffer buf=new StringBuffer("");
        for(int i=0,Max=Back.length;i<Max;i++){
            if(i>0)buf.append("<br>");
            buf.append(Back[i]);
        }

        return buf.toString();
    }

    private void returnDungeon(String str){//ダンジョンに戻る
        // Leaves the battle screen and restores the dungeon: resets party battle state, marks the
        // monster room at the party's square on the battle floor as checked unless fleeing, or
        // moves the party back to preX and preY when fleeing, restores the status panel and music,
        // saves when SAVE_BATTLE_END is set, then moves or redraws. The stop key set at the start
        // is cleared at the end.
        MainPanel MP=Gm.FRAME.MP;

        Gm.EH.setStopKey("Battle end");

        BattleMode=false;

        //バトル画面クリア
        MP.clear("textAll");
        MP.clear("partyStatus");
        MP.clear("cg");
        MP.setValueBoolean("viewCg",false);
        MP.bgSet("dungeon","");

        Party.reset();//リセット

        Party.check();//状態チェック

        Party.sortNoAction(PartyListStr);

        if(!str.equals("run")){//逃げ以外の場合

            int X=Party.getValue("x");
            int Y=Party.getValue("y");

            int RoomNum=Gm.DUNGEON.getValue("monsterRoom",Floor,X,Y);
            if(RoomNum>-1){//モンスターハウスから入っているかどうか
                if(Gm.DUNGEON.getValueBoolean("checkedMonsterRoom",RoomNum)==false){
                    Gm.DUNGEON.setValueBoolean("checkedMonsterRoom",RoomNum,true);
                }
            }


        }else{//逃げの場合
            int PreX=Gm.DUNGEON.getValue("preX");
            int PreY=Gm.DUNGEON.getValue("preY");
            Party.setValue("x",PreX);
            Party.setValue("y",PreY);
        }


        if(PartyStatus){//パーティーステータスを表示
            Party.statusSet();
        }else{
            MP.clear("partyStatus");//パーティーステータスをクリア
        }

        //BGM変更
        if(!MusicNoChange&&!MusicNoChangeAlarm){
	        // Music is the DUNGEON_NEW_MUSIC entry for the party's dungeon and floor, else the
	        // floor music when floorMusicCheck is set, else the dungeon music; a party
	        // dungeonMusic value overrides all of them with its second comma field. The local
	        // Floor here is the party's floor and shadows the field.
	        String music="";
	        int DungeonNum=Party.getValue("dungeonNumber");
	        int Floor=Party.getValue("floor");
	        music=Gm.DUNGEON_NEW_MUSIC[DungeonNum][Floor];
	        if(music.equals("")){
	            if(Gm.DUNGEON.getValueBoolean("floorMusicCheck",Floor)){
	                //フロア毎にBGMが変わる場合
	                music=Gm.DUNGEON.getValueStr("floorMusic",Floor);
	            }else{
	                music=Gm.DUNGEON.getValueStr("music");
	            }
	        }

	        //ダンジョン(ダンジョンでのBGM変更がある場合は上書き)
	        String DungeonMusic=Party.getValueStr("dungeonMusic");
	        if(!DungeonMusic.equals("")){
	            music=DungeonMusic.split(",",-1)[1];
	        }

			Gm.SOUND.bgmPlay(music);//流し直す
        }

        // Teleport, and a pending eventSecondTime when not fleeing, continue through
        // DUNGEON.move("none"); otherwise the view is rebuilt and repainted.
        if(str.equals("teleport")){//脱出(テレポート)
            if(Gm.SAVE_BATTLE_END)Gm.save("Battle end (It returns to the dungeon)");
            Gm.DUNGEON.move("none");

        }else{
            if(Gm.SAVE_BATTLE_END)Gm.save("Battle end (It returns to the dungeon)");

            if(Gm.DUNGEON.getValueBoolean("eventSecondTime")&&!str.equals("run")){
                Gm.DUNGEON.setValueBoolean("eventSecondTime",false);
                Gm.DUNGEON.move("none");
            }else{
                Gm.DUNGEON.viewSet();
                MP.paintRepaint();//描写
            }
        }

        Gm.EH.clearStopKey();
    }

    private void setBoxItem(){//宝箱アイテムセット

        // Rebuilds HaveItem from the first monster type's HAVE_ITEM, '<+>'-separated entries of
        // the form chance<>list; each entry whose chance roll succeeds adds one random element of
        // its list, after Gm.getCmNum. An entry of chance 30 whose list yields 5,6 adds 5 or 6
        // three times in ten, and the results are joined with commas.
        StringBuffer buf=new StringBuffer("");

        String[] R=Gm.MONSTER_DATA[FirstMonster].HAVE_ITEM.split("<\\+>");
        int Size=R.length;

        for(int i=0;i<Size;i++){
            String[] R2=R[i].split("<>",-1);
            int Want=Integer.parseInt(R2[0]);

            if(Gm.DEBUG&&Gm.FRAME.DebugView){
                System.out.println("item"+(i+1)+" possession rate: "+Want+"%");
            }

            if(Want>=Gm.dice(1,100)){

                String[] R3=Gm.getCmNum(R2[1]).split(",");

                int Num=Gm.dice(1,R3.length)-1;

                if(buf.toString().equals("")){
                    buf.append(R3[Num]);
                }else{
                    buf.append(",");
                    buf.append(R3[Num]);
                }
            }
        }

        //アイテムをセット
        HaveItem=buf.toString();
    }

    // Battle flow for the start, command, turn order, turn, win, chest and trap steps.
    public void battle(String phase, int sel) {
      // Each phase draws a screen and ends with a key wait, a menu or a direct call; the
      // paintRepaint at the end runs only for phases that do not return early.
      MainPanel MP=Gm.FRAME.MP;
      if (phase.equals("start")) {
        // A BGM value of "no change" at the level bgmStart would choose keeps the current music
        // for the whole battle.
        if (!EventBgm.equals("")) {
          if (EventBgm.equals("no change")) MusicNoChange=true;
        } else if (!MonsterBgm.equals("")) {
          if (MonsterBgm.equals("no change")) MusicNoChange=true;
        } else {
          if (Bgm.equals("no change")) MusicNoChange=true;
        }

        GetExp=0;
        if (Start<2) TurnNum=1; else TurnNum=0;
        if (!MusicNoChange) Gm.SOUND.bgmStop();
        MP.clear("aLine");
        MP.clear("textAll");
        MP.clear("textTopAll");
        Gm.SOUND.sePlay("battleStart");
        StringBuffer str=new StringBuffer(Gm.DEFAULT_MESAGE.get("ENCOUNTER"));
        str.append("<>center<>5<>-1");
        MP.set("text", str.toString());
        MP.set("keyInputWait", "battle<>start,0,0,0");
      } else if (phase.equals("command")) {
        MP.clearFaceImage();
        Party.statusSet();
        SelStr=new ArrayList<String>();
        MP.clear("textAll");
        MP.set("text", MonsterListStr+"<>center<>-2<>-1");
        // command finds the first member able to act who has no action yet; selectPcNum is the
        // first able member, for whom Back is not offered.
        boolean someoneHasAction=false;
        int pcNum=-1, selectPcNum=-1, partyNum=Party.getMemberNum(), id;
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          if (Gm.PC[id].possibleToAction()) {
            if (selectPcNum==-1) selectPcNum=i;
            if (Gm.PC[id].getValue("action", 0)==-1) {
              pcNum=i;
              break;
            }
          }
        }
        // When no able member is left without an action, the party confirms if anyone holds an
        // action; if nobody does, the round starts at once.
        if (pcNum<0) {
          for (int i=0; i<partyNum; i++) {
            id=Party.getMember(i);
            if (Gm.PC[id].getValue("action", 0)>-1) {
              someoneHasAction=true;
              pcNum=i;
              break;
            }
          }
          if (someoneHasAction==true) {
            StringBuffer str=new StringBuffer(Gm.DEFAULT_MESAGE.get("ARE_YOU_OK"));
            str.append("<>center<>4<>-1");
            MP.set("text", str.toString());
            String[] strSel={Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT"), Gm.DEFAULT_MESAGE.get("BATTLE_BACK")};
            MP.selectSet("battle", strSel, 0, 0, 7, 0, "center");
            MP.set("select", "commandSelectEnd");
          } else {
            battle("turnPreparation", 0);
            return;
          }
        } else {
          PcNum=(byte)pcNum;
          MP.faceCgSet(PcNum, "");
          Pc=(byte)Party.getMember(PcNum);
          PreSel=new ArrayList<Integer>();
          SelStack=new ArrayList<Integer>();
          // Options enter SelStack in display order as codes: 0 fight, 1 hide, 2 ambush, 3 breath,
          // 4 parry, 5 item, 6 spell, 7 dispel, 8 run, 9 back. A hidden member in state 0 gets
          // ambush in place of fight, and fight needs a range above 0 for the member's rank.
          if (Gm.PC[Pc].getValueBoolean("hide")&&Gm.PC[Pc].getValue("state")==0) SelStack.add(2);
          else if (Party.frontRankCheck(PcNum)) {
            // 前衛の場合
            if (Gm.PC[Pc].getValue("range", 0)>0) SelStack.add(0);
          } else {
            // 後衛の場合
            if (Gm.PC[Pc].getValue("range", 1)>0) SelStack.add(0);
          }
          // Hide needs HIDE_ON, a thief level, state 0 and the member not already hidden.
          if (Gm.HIDE_ON&&Gm.PC[Pc].getValue("thiefLv")>0&&
              !Gm.PC[Pc].getValueBoolean("hide")&&
              Gm.PC[Pc].getValue("state")==0) SelStack.add(1);
          // Breath needs a breath value, a breathNum other than 0 (a negative one is never
          // decreased) and no noBreath.
          if (Gm.PC[Pc].getValue("breath")>0&&
              (Gm.PC[Pc].getValue("breathNum")>0||Gm.PC[Pc].getValue("breathNum")<0)&&
              Gm.PC[Pc].getValue("noBreath")==0) SelStack.add(3);
          SelStack.add(4);
          // The location's used mark removes items for 1 and 2 and spells for 0 and 2; spells also
          // need state 0, no silence or sealSpell, Start 0 unless SPELL_CAN_BE_USED is set, and no
          // noBreath.
          int used=spaceSpellUsedCheck();
          if (Gm.PC[Pc].haveItemBattle()>0&&
              Gm.PC[Pc].getValue("noBreath")==0&&
              used!=1&&used!=2) SelStack.add(5);
          if (Gm.PC[Pc].spellMaster()&&
              Gm.PC[Pc].getValue("state")==0&&
              Gm.PC[Pc].getValue("silence")==0&&
              !Gm.PC[Pc].getValueBoolean("sealSpell")&&
              (Start==0||Gm.SPELL_CAN_BE_USED)&&
              Gm.PC[Pc].getValue("noBreath")==0&&
              used!=0&&used!=2) SelStack.add(6);
          // Dispel appears when the class has a positive CLASS_DISPELL_LV, the member has reached
          // it and has no noBreath.
          int dispellLv=Gm.PC[Pc].getValue("level"),
              dispellRequireLv=Gm.CLASS_DISPELL_LV[Gm.PC[Pc].getValue("pcClass")];
          if (dispellRequireLv>0&&dispellLv>=dispellRequireLv&&Gm.PC[Pc].getValue("noBreath")==0) {
            SelStack.add(7);
          }
          SelStack.add(8);
          // Back appears after the first able member; for that member PrePc is emptied instead, so
          // no earlier choice can be undone.
          if (PcNum>selectPcNum) SelStack.add(9);
          else PrePc=new ArrayList<Integer>();
          StringBuffer str=new StringBuffer(MP.strLengthFitBack(Gm.PC[Pc].getName(), 20));
          str.append("<>185<>3<>-1");
          MP.set("text", str.toString());
          String select[]=new String[SelStack.size()];
          int number;
          StringBuffer str2=new StringBuffer("");
          for (int i=0, end=select.length; i<end; i++) {
            number=SelStack.get(i);
            if (number==0) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT"), 10);
            else if (number==1) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_HIDE"), 10);
            else if (number==2) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH"), 10);
            else if (number==3) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_BREATH"), 10);
            else if (number==4) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY"), 10);
            else if (number==5) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_ITEM"), 10);
            else if (number==6) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_SPELL"), 10);
            else if (number==7) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL"), 10);
            else if (number==8) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_RUN"), 10);
            else if (number==9) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_BACK"), 10);
            if (i>0) str2.append("<br>");
            str2.append(select[i]);
          }
          SelStr.add(str2.toString());
          MP.selectSet("battle", select, sel, 0, 6, 0, "240");
          MP.set("select", "command");
        }
      } else if (phase.equals("turnPreparation")) {
        // Before monsters decide, FrontHide is refreshed and every monster's three action slots
        // and eight getHeal flags are reset; a party surprise (Start 2) leaves monsters without
        // actions this round.
        FrontHide=frontHideCheck();
         // モンスターの行動を決定
        for (int i=0, end1=MonsterNum.length; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              for (int i3=0; i3<3; i3++) Gm.MONSTER[Monster[i][i2]].setValue("action", i3, -1);
              for (int i3=0; i3<8; i3++) Gm.MONSTER[Monster[i][i2]].setValueBoolean("getHeal", i3, false);
            }
          }
        }
        for (int i=0, end1=MonsterNum.length; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              if (Start!=2) {
                if (Gm.MONSTER[Monster[i][i2]].possibleToAction()) monsterActionSet(i, i2);
              }
            }
          }
        }
        Start=0;
        // ターン順の決定
        ArrayList<Integer> ord=new ArrayList<Integer>();
        // 各パーティメンバの行動順計算
        String str=Gm.replaceStr(Gm.TURN_ORDER, "my\\.", "pc.");
        // Order keys put speed in the hundreds and the actor in the last two digits: a member in
        // slot 2 with speed 15 gives 1542, a monster in row 1 slot 3 with speed 12 gives 1213.
        // Sorting ascending and reading backwards puts the fastest first, %100 recovers 42 or 13,
        // and equal speed goes to the larger code.
        for (int i=0, end=Party.getMemberNum(), id; i<end; i++) {
          id=Party.getMember(i);
          ord.add(((Gm.pcCalculation(str, id)*100)+40)+i);
        }
        // モンスターの行動順計算
        str=Gm.replaceStr(Gm.TURN_ORDER, "my\\.", "monster.");
        for (int i=0, end1=MonsterNum.length, id; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              id=Monster[i][i2];
              ord.add(((Gm.monsterCalculation(str, id)*100)+((i*10)+i2)));
            }
          }
        }
        int order[]=new int[ord.size()];
        for (int k=0, end=order.length; k<end; k++) order[k]=ord.get(k);
        Arrays.sort(order);
        TurnAction=new ArrayList<Integer>();
        for (int k=order.length-1; k>-1; k--) TurnAction.add(order[k]%100);
        MP.clear("textAll");
        MP.clear("partyStatus");
        TurnCount=-1;
        Warp=0;
        battle("turn", 0);
        return;
      } else if (phase.equals("turn")) {
        int NowTurn, act;
        // An empty order ends the round: TurnNum rises, Party.healingEffect runs and
        // selectAction's healingEffect step starts with TurnCount -1 as its cursor.
        if (TurnAction.size()<1) {
          Start=0;
          TurnNum++;
          if (TurnNum>99999) TurnNum=99999;
          Party.healingEffect(true);
          TurnComment=new ArrayList<String>();
          TurnCount=-1;
          selectAction("healingEffect,0,0,0");
          return;
        } else {
          SelSpell=false;
          NowTurn=TurnAction.get(0);
          TurnAction.remove(0);
          TurnComment=new ArrayList<String>();
          MP.clear("textAll");
          if (NowTurn>=50) {
            PcNum=-2;
            Pc=(byte)(NowTurn%10);
            System.out.println("npcMonsterAction");
          } else if (NowTurn>=40) { // PC
            Subweapon=false;
            // Codes 40 to 49 are party slots; the member acts only when able and given an action.
            PcNum=(byte)(NowTurn%10);
            Pc=(byte)Party.getMember(PcNum);
            act=Gm.PC[Pc].getValue("action", 0);
            if (!Gm.PC[Pc].possibleToAction()||act<0) {
              battle("turn", 0);
              return;
            } else {
            // 隠れ続ける確率を計算
              int n=100;
              // A hidden member stays hidden by HIDING_KEEP_PROB against row 0's first monster; a
              // visible member keeps 100, so the roll always passes. Being found resets the action
              // and the member only shows the found message.
              if (Gm.PC[Pc].getValueBoolean("hide")) {
                int monsterID=Monster[0][0];
                String str=Gm.replaceStr(Gm.HIDING_KEEP_PROB, "my\\.", "pc.");
                str=Gm.replaceStr(str, "target\\.", "monster.");
                n=Gm.pcCalculation(str, Pc, monsterID);
                if (Gm.DEBUG&&Gm.FRAME.DebugView) System.out.println("["+Gm.PC[Pc].getName()+"] hide continue rate: "+n+"%");
              }
              if (n<Gm.dice(1, 100)) {
                // 敵に発見される
                String str = Gm.DEFAULT_MESAGE.get("HIDING_FOUND"), name = Gm.PC[Pc].getName();
                addTurnComment(Gm.replaceStr(str, "\\[name\\]", name));
                Gm.PC[Pc].setValueBoolean("hide", false);
                Gm.PC[Pc].actionReset();
              } else if (act==0||act==2||act==7) {
              // 対象グループを取る行動
                if (act==7&&Gm.PC[Pc].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else {
                  // Targeted actions stored their row as 10+row; the 10 is removed in place before
                  // pcAction reads it, and an emptied row skips the actor.
                  act=Gm.PC[Pc].getValue("action", 2);
                  act-=10;
                  Gm.PC[Pc].setValue("action", 2, act);
                  if (MonsterNum[act]<1) {
                    battle("turn", 0);
                    return;
                  } else {
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else if (act==1) {
              // 隠れる(戦闘中に隠れる)
                TurnCount=0;
                pcAction();
              } else if (act==3) {
                // 息
                // ブレスが使えない場合
                if (Gm.PC[Pc].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else if (Gm.PC[Pc].getValue("breath")==3) {
                  // breathNum counts down only while positive.
                  int num=Gm.PC[Pc].getValue("breathNum");
                  if (num>0) Gm.PC[Pc].setValue("breathNum", num-1);
                  TurnCount=0;
                  pcAction();
                } else {
                  act=Gm.PC[Pc].getValue("action", 2);
                  act-=10;
                  Gm.PC[Pc].setValue("action", 2, act);
                  if (MonsterNum[act]<1) {
                    battle("turn", 0);
                    return;
                  } else {
                    int num=Gm.PC[Pc].getValue("breathNum");
                    if (num>0) Gm.PC[Pc].setValue("breathNum", num-1);
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else if (act==5 || act==6) {
              // アイテムか呪文(戦闘中)
                if(act==5&&(Gm.PC[Pc].haveItemBattle()<1||Gm.PC[Pc].getValue("noBreath")!=0)) {
                  battle("turn", 0);
                  return;
                } else if (act==6&&(!Gm.PC[Pc].spellMaster()||Gm.PC[Pc].getValue("silence")!=0||
                                    Gm.PC[Pc].getValueBoolean("sealSpell")||
                                    Gm.PC[Pc].getValue("noBreath")!=0)) {
                  battle("turn", 0);
                  return;
                } else {
                  act=Gm.PC[Pc].getValue("action", 2);
                  // Items and spells aimed at a monster row have slot 2 at 10 or more; smaller
                  // values are party targets and pass unchanged.
                  if(act>=10){
                    act-=10;
                    if (MonsterNum[act]<1) {
                      battle("turn", 0);
                      return;
                    } else {
                      TurnCount=0;
                      pcAction();
                    }
                  } else {
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else {
                battle("turn", 0);
                return;
              }
            }
          } else {  // Monster
            PcNum=-1;
            // Codes below 40 are row*10+slot of a monster. A monster that cannot act or has no
            // action is skipped, and an attack is skipped when its target member has state above 3
            // or is hidden.
            Mon=NowTurn/10;
            Pc=(byte)(NowTurn%10);
            int monsterID=Monster[Mon][Pc];
            if (!Gm.MONSTER[monsterID].possibleToAction()||
                Gm.MONSTER[monsterID].getValue("action", 0)<0) {
              battle("turn", 0);
              return;
            } else if (Gm.MONSTER[monsterID].getValue("action", 0)==0) {
              // 戦う
              Subweapon=false;
              int target=Gm.MONSTER[monsterID].getValue("action", 1);
              target=Party.getMember(target);
              if (Gm.PC[target].getValue("state")>3
                  ||Gm.PC[target].getValueBoolean("hide")) {
              // ターゲットが行方不明
                battle("turn", 0);
                return;
              } else {
                TurnCount=0;
                monsterAction();
              }
            } else {
              act=Gm.MONSTER[monsterID].getValue("action", 0);
              if (act==1||act==4||act==5) {
                if (Gm.MONSTER[monsterID].getValue("noBreath")!=0
                    &&(act==1||act==5)) {
                  battle("turn", 0);
                  return;
                } else {
                  TurnCount=0;
                  monsterAction();
                }
              } else if (act==2) {
                TurnCount=0;
                monsterAction();
                // A silent parry leaves TurnCount at -2, so the next actor follows without waiting
                // for a key.
                if (TurnCount<-1) {
                  battle("turn", 0);
                  return;
                }
              } else if (act==3) {
                if (Gm.MONSTER[monsterID].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else {
                  act=Gm.MONSTER[monsterID].getValue("action", 2);
                  if (act>=10) {
                    act-=10;
                    if(act>=10){
                      act-=10;
                      act/=10;
                    }
                    if (MonsterNum[act]<1) {
                      battle("turn", 0);
                      return;
                    } else {
                      TurnCount=0;
                      monsterAction();
                    }
                  } else {
                    TurnCount=0;
                    monsterAction();
                  }
                }
              } else {
                battle("turn", 0);
                return;
              }
            }
          }
          StringBuffer str=new StringBuffer(battleMessage());
          str.append("<>center<>-2<>-1");
          MP.set("text", str.toString());
          // While a selectable-effect menu is open, the player's choice continues the turn instead
          // of a key.
          if (!SelSpell) MP.set("keyInputWait", "battle<>turn,0,0,0");
        }
      } else if (phase.equals("win")) {
        // The encounter's flag text is applied before rewards; members are reset and checked
        // before exp is shared.
        if (!Flag.equals("")) {
          Flag=Gm.replaceStr(Flag, "a", ",");
          Flag=Gm.replaceStr(Flag, "b", "<>");
          Gm.controlFlag(Flag);
        }
        MP.clear("cg");
        if (!MusicNoChange&&!MusicNoChangeAlarm) Gm.SOUND.bgmStop();
        Gm.SOUND.sePlay("battleWin");
        Party.actionReset();
        int livesNum=0, partyNum=Party.getMemberNum(), id;
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          Gm.PC[id].reset();
          Gm.PC[id].check();
          if (Gm.PC[id].possibleToAction()) livesNum++;
        }
        TurnComment=new ArrayList<String>();
        String str = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_EXP");
        // Exp is split evenly among members able to act, rounded down: 900 for 3 gives 300 each.
        GetExp/=livesNum;
        addTurnComment(Gm.replaceStr(str, "\\[exp\\]", GameMode.numberFormat(GetExp)));
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          if (Gm.PC[id].possibleToAction()) {
            long exp=Gm.PC[id].getValueLong("exp")+GetExp;
            Gm.PC[id].setValueLong("exp", exp);
          }
        }
        StringBuffer str2=new StringBuffer(battleMessage());
        str2.append("<>center<>-2<>-1");
        MP.set("text", str2.toString());
        // Mode win makes keyPress accept Enter, Escape or Cancel and continue with selectAction's
        // win step.
        Mode="win";
      } else if (phase.equals("box")) {
        MP.clear("textAll");
        MP.clear("partyStatus");
        String message = Gm.DEFAULT_MESAGE.get("CHEST");
        StringBuffer str=new StringBuffer(MP.strLengthFitCenter(message, 54));
        str.append("<br> <>center<>-2<>-1");
        MP.set("text", str.toString());
        PreSel=new ArrayList<Integer>();
        SelStack=new ArrayList<Integer>();
        // Chest options: 0 inspect, 1 disarm, 2 spell, 3 item, 4 open, 5 leave; spell and item
        // appear only when a member can use one and the location's used mark allows it.
        SelStack.add(0);
        SelStack.add(1);
        int used=spaceSpellUsedCheck();
        if (Party.boxSpell()>-1&&used!=0&&used!=2) SelStack.add(2);
        if (Party.boxItem()>-1&&used!=1&&used!=2) SelStack.add(3);
        SelStack.add(4);
        SelStack.add(5);
        String select[]=new String[SelStack.size()];
        int number;
        for (int i=0, end=select.length; i<end; i++) {
          number=SelStack.get(i);
          if (number==0) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_INSPECT");
          else if (number==1) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_DISARM");
          else if (number==2) select[i]=Gm.DEFAULT_MESAGE.get("CAST");
          else if (number==3) select[i]=Gm.DEFAULT_MESAGE.get("ITEM");
          else if (number==4) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_OPEN");
          else if (number==5) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_LEAVE");
        }
        MP.selectSet("battle", select, sel, 0, 2, 0, "220");
        MP.set("select", "boxCommand");
      } else if (phase.equals("trapWork")) {
        MP.clear("textAll");
        MP.clear("partyStatus");
        String message = Gm.DEFAULT_MESAGE.get("TRAP_TRIGGERED");
        StringBuffer str=new StringBuffer(" <br>");
        str.append(MP.strLengthFitCenter(message, 54));
        str.append("<>center<>-2<>-1");
        MP.set("text", str.toString());
        MP.set("keyInputWait", "battle<>trapWork,0,0,0");
      }
      MP.paintRepaint();
    }

	// Turn-based battle state machine. selectAction is the single entry point: each step either
	// re-enters it directly or queues the next step as a "battle<>step,item,a,b" command behind a key
	// wait or timed sleep, so all battle state lives in fields between calls.
	//選択処理
	public void selectAction(String com) {
		// com is action,item[,a,b]: item is the menu index or step number, and negative for a
		// cancel.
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
			// A friendly group offers fight or leave; the cursor starts on leave when
			// Party.checkAlignment returns 0.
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
				if (Party.checkAlignment() == 0) {
					cursor = 1;
				} else {
					cursor = 0;
				}
				MP.selectSet("battle", select, cursor, 0, 8, 0, "center");
				MP.set("select", "friendship");
			} else if (Start == 2) { //先制攻撃
				// After a surprise the message waits for a key; toCommand then lets the party
				// choose, while toMonsterCommand starts the round with no party commands.
				String text1 = Gm.DEFAULT_MESAGE.get("SURPRISED_MONSTER");
				MP.set("text", text1 + "<>center<>5<>-1");
				action = "battle<>toCommand,0,0,0";
				MP.set("keyInputWait", action);
			} else if (Start == 3) { // 不意打ち
				String text1 = Gm.DEFAULT_MESAGE.get("SURPRISED_YOU");
				MP.set("text", text1 + "<>center<>5<>-1");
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
			// healingEffect handles continuous effects one actor at a time: TurnCount is the
			// cursor, party slots 0 to 8 first, then monster positions encoded as 10+row*10+slot.
			// It stops at the first actor whose hp changes, shows that result, and resumes here
			// after the key.
			int targetCharacter = -1;
			int stopCharacter = -1;
			int memberHP = 0;
			int tmp;
			int tmp2;
			if (TurnCount < 9) {
				int member = Party.getMemberNum();

				for (int i = (TurnCount + 1); i < member; i++) {
					TurnCount++;
					targetCharacter = Party.getMember(i);
					// A member's change starts at hpPlus, and each cd entry subtracts its cdValue
					// formula clamped to ±9999; a formula containing pc2 is evaluated with the
					// member as the second actor.
					memberHP = Gm.PC[targetCharacter].getValue("hpPlus");
					tmp = Gm.PC[targetCharacter].getLength("cdTurn");
					int cdvID = 0;
					boolean skip = false;
					for (int j = 0; j < tmp; j++) {
						int hp2;
						String valStr = Gm.PC[targetCharacter].getValueStr("cdValue", cdvID);
						if (valStr.indexOf("pc2") > -1) {
							hp2 = Gm.pcCalculation(valStr, -1, targetCharacter);
						} else {
							hp2 = Gm.pcCalculation(valStr, targetCharacter);
						}
						if (hp2 < -9999) {
							hp2 = -9999;
						} else if (hp2 > 9999) {
							hp2 = 9999;
						}
						int attribute = Gm.PC[targetCharacter].getValue("cdAttribute", cdvID);
						// When the member resists the entry's attribute, a positive value is
						// scaled by SPELL_RESIST. A successful cdResist roll, whose plus term is
						// srPlus plus PARRY_RESIST while parrying, halves it rounding up, so 7
						// becomes 4.
						if (Gm.PC[targetCharacter].getValueBoolean("resist", attribute)) {
							if (hp2 > 0) {
								hp2 = (int) Math.ceil(hp2 * Gm.SPELL_RESIST);
							}
						}
						int plus = Gm.PC[targetCharacter].getValue("srPlus");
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
						if (tmp2 >= Gm.dice(1, 100)) {
							hp2 = (int) Math.ceil((double) hp2 / 2);
						}
						memberHP += hp2 * -1;
						// An entry with 0 turns left is removed after this tick and cdvID stays
						// put, so the next entry is read at the same index; positive counts go
						// down by one and negative ones never change.
						int turn = Gm.PC[targetCharacter].getValue("cdTurn", cdvID);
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
					// Members with state above 3 are skipped; a member already at full hp only
					// reports damage, so healing at full hp is silent.
					if (Gm.PC[targetCharacter].getValue("state") > 3) {
						continue;
					} else if (memberHP == 0) {
						skip = true;
					}
					if (!skip) {
						// stopCharacter 0 is full recovery, 1 partial healing, 2 damage.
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
					// With HEALING_MESSAGE_NOT_DISPLAYED set, healing shows nothing and the scan
					// continues at once; damage is always shown.
					if (stopCharacter == 0 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //全快
						Gm.SOUND.sePlay("heal");
						sb1.append(Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE"));
					} else if (stopCharacter == 1 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) { //回復
						Gm.SOUND.sePlay("heal");
						String text1;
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

					if ((stopCharacter < 2 && !Gm.HEALING_MESSAGE_NOT_DISPLAYED) || stopCharacter == 2) {
						String nameStr = Gm.PC[targetCharacter].getName();
						addTurnComment(Gm.replaceStr(sb1.toString(), "\\[target\\]", nameStr));
						stopCharacter = -1;
					} else {
						selectAction("healingEffect,0,0,0");
						return;
					}
				} else {
					// After the last member the party is checked for defeat, then the cursor jumps
					// to 9 so the monster pass in this same call starts at position 10.
					int win = battleEndCheck();
					if (win == 1) {
						BattleMode = false;
						MP.setValueBoolean("viewCg", false);
						Party.actionReset();
						Party.reset();
						Gm.DUNGEON.annihilateProcessing();
						return;
					}
					TurnCount = 9;
				}
			}

			if (TurnCount > 8) {
				int num = MonsterNum.length;
				int monsterNum = (num * 10) + 10;
				int monsterID = 0;
				int monsterHP = 0;
				int tmpLine = 0;
				// Position 23 gives tmp 13: row 1, slot 3. Slot 9 does not exist and is skipped,
				// as are empty slots and dead monsters.
				for (int i = (TurnCount + 1); i < monsterNum; i++) {
					TurnCount++;
					tmp = i - 10;
					tmp2 = tmp % 10;
					tmpLine = tmp / 10;
					if (tmp2 >= 9) { //ライン全体
						continue;
					} else {  //各ライン処理
						monsterID = Monster[tmpLine][tmp2];
						if (monsterID < 0 || Gm.MONSTER[monsterID].getValue("hp") < 1) {
							continue;
						} else {
							Gm.MONSTER[monsterID].healingEffect(false);

							int num2 = Gm.MONSTER[monsterID].getValue("setMonster");
							// A monster's change is HEALING plus healPlus minus poison, then its
							// cd entries as for members, with SPELL_WEAK raising positive damage
							// of a weak attribute and PARRY_RESIST added while parrying; an
							// invincible monster never loses hp here.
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
								if (Gm.MONSTER_DATA[num2].RESIST.indexOf(attributeStr) > -1
										&& Gm.MONSTER_DATA[num2].WEAK_POINT.indexOf(attributeStr) == -1) {
									if (hp2 > 0) {
										hp2 = (int) Math.ceil(hp2 * Gm.SPELL_RESIST);
									}
								} else if (Gm.MONSTER_DATA[num2].RESIST.indexOf(attributeStr) == -1
										&& Gm.MONSTER_DATA[num2].WEAK_POINT.indexOf(attributeStr) > -1) {
									if (hp2 > 0) {
										hp2 = (int) Math.ceil(hp2 * Gm.SPELL_WEAK);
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
							if (Gm.MONSTER_DATA[num2].INVINCIBILITY && monsterHP < 0) {
								monsterHP = 0;
							}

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
					// A monster killed by these effects lowers its row count and adds its exp.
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
					// When every actor is done, victory is checked; then commands are reset for
					// the next round, unknown rows get another identification roll, the formation
					// is tidied and the picture change runs before the command menu.
					int win = battleEndCheck();
					if (win == 2) { //勝ち
						battle("win", 0);
						return;
					}
					PrePc = new ArrayList<Integer>();  //戦闘時行動パーティキャラ初期化
					Pc = -1;
					PcNum = -1;
					Party.actionReset();  //一度全員の行動をリセットしてから2ターン目以降用にcheckする
					Party.check();
					monsterDecidedCheck();
					setMonsterList(); //①モンスター隊列整理

					Party.sortNoAction(PartyListStr);  //②コマンド未選択状態をリセットする
					decidedCgChange("toCommand2,0,0,0");
					return;
				}
			}

			StringBuffer sb1 = new StringBuffer(battleMessage());
			sb1.append("<>center<>-2<>-1");
			MP.set("text", sb1.toString());
			action = "battle<>healingEffect,0,0,0";
			MP.set("keyInputWait", action);
		} //選択終了処理	選択肢
		else if (action.equals("friendship")) {
			MP.clear("text");
			if (item < 0) {
				selectAction("start,0,0,0");
				return;
			} else if (item == 0) { //戦う
				int num = Party.getMemberNum();
				for (int i = 0; i < num; i++) {
					int member = Party.getMember(i);
					// Choosing to fight a friendly group may turn each member with state 1 or less
					// and alignment 0 to alignment 2, with ALIGNMENT_PROB clamped to 0..100;
					// equipped items (equip 1 or 3) whose curseCheck then holds get equip 2.
					// Leaving does the reverse for alignment 2.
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
			// Animation steps 0 to 5 run 100 ms apart: identified pictures go to mosaic 4, 8, 16,
			// switch to the decided copy at step 3 and clear through 16, 8, 4; shifted pictures
			// grow opaque from alpha 45 by 35 per step. Step 6 removes the effects and helper
			// images, runs ReturnStr and clears the stop key.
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
			// PreSel.get(0) is this member's command choice, since the command phase started a new
			// list.
			PreSel.add(item); //選択済のselectをpreselに保存
			int act = -1;
			if (item > -1) {
				act = SelStack.get(item);   //選択済のselectの行動種別
			}

			// Cancel or Back returns to the previous commanded member after resetting that
			// member's action.
			if (item < 0 || act == 9) {
				int num = PrePc.size();
				if (num > 0) {
					Gm.PC[PrePc.get(num - 1)].actionReset();    //行動キャンセルするキャラクター初期化
					PrePc.remove(num - 1);             //前のキャラクターに戻る
				}
				battle("command", 0);
				return;
			}

			if (act == 0 || act == 2 || act == 3 || act == 7) {
				//対象モンスターを選ぶ行動
				StringBuffer sb1 = new StringBuffer(SelStr.get(0));
				sb1.append("<>240<>6<>");
				sb1.append(String.valueOf(PreSel.get(0)));
				MP.set("text", sb1.toString());
				// With only row 0 occupied no target menu is shown and the target is stored as 10.
				if (MonsterNum[1] < 1) {    //選べる対象がなければ自動的に決定
					PrePc.add((int) Pc);
					Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
					Gm.PC[Pc].setValue("action", 2, 10);
					battle("command", 0);
					return;
				}

				if (act == 0) {
					int select2;
					// A range value of 4 for the member's rank makes monsterSelectSet get 1, any
					// other value 2.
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

				// Only items whose USE type is 0 or 2, and that pass equipCheck when USE_EQUIP is
				// set, are listed; PreSel2 records their inventory slots, and the text is padded
				// to the class's CLASS_ITEM size.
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
						if (effectAll.length > 1) {
							int type = Integer.parseInt(effectAll[0]);
							if (type == 0 || type == 2) {
								if (!sb2.toString().equals("")) {
									sb2.append("<br>"); //次の項目があれば改行する
								}
								PreSel2.add(i);
								selList[count] = Gm.PC[Pc].getItemStr(i);
								sb2.append(selList[count]);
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
				for (int i = count; i < itemBox; i++) {
					sb2.append("<br> ");
				}
				SelStr.add(sb2.toString());

				if (Gm.HELP_COMMENT) {    // help comment
					MP.selLinkCommentSet("battleItem", haveItem);
				}

				// The cursor starts on the item chosen before, found through its inventory slot.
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
				MP.clear("textAll");
				MP.clear("partyStatus");

				Party.actionReset();

				String prob = Gm.replaceStr(Gm.RUN_PROB, "my\\.", "pc.");
				prob = Gm.replaceStr(prob, "target\\.", "monster.");
				prob = replaceAverageLv(prob, 2);
				// Running uses RUN_PROB against row 0's first monster, and escape is certain when
				// no monster in any row can act. Success waits for a key and leaves through run;
				// failure starts the round with no party actions.
				int runProb = Gm.pcCalculation(prob, Pc, Monster[0][0]);
				int runProb2 = 1;
				int max = MonsterNum.length;
				for (int i = 0; i < max; i++) {
					if (runProb2 == 0) {    //行動可能な敵が見つかった
						break;
					}
					for (int j = 0; j < MONSTER_MAX; j++) {

						if (Monster[i][j] > -1 && Gm.MONSTER[Monster[i][j]].possibleToAction()) {
							runProb2 = 0;
							break;
						}
					}
				}
				if (runProb2 != 0) {    //行動可能な敵がいなければ必ず逃げられる
					runProb = 100;
				}
				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("[" + Gm.PC[Pc].getName() + "]"
							+ " escape rate: " + runProb + "%");
				}
				TurnComment = new ArrayList<String>();
				String text1;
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
				// Hide, parry and other untargeted choices are stored directly.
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
				// A chosen monster row is stored as 10+row.
				Gm.PC[Pc].setValue("action", 2, 10 + item);
				battle("command", 0);
				return;
			} else {
				// Cancelling the target menu reopens the command menu on the previous choice; for
				// an item it reruns that command to show the item list again.
				int act = SelStack.get(PreSel.get(0));
				if (act == 0 || act == 2 || act == 3 || act == 7) {
					battle("command", PreSel.get(0));
					return;
				} else if (act == 5) {
					MP.clear("text");//message clear 個々の処理で表記がexecuteAction経由とは違う為、ここでmessageをクリアしてあげる
					MP.clear("text");
					int preAction = PreSel.get(0);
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

			// The effect is parsed as in pcAction to find its target type: 1 asks for a party
			// member, 4 and 6 for a monster row, other types need no target.
			int itemSlot = PreSel2.get(item);
			Gm.PC[Pc].setValue("action", 1, itemSlot);
			int itemID = Gm.PC[Pc].getValue("item", itemSlot);
			String[] skill = Gm.ITEM[itemID].USE.split("</>");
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
					if (skillSplit[i].indexOf(",") < 0) {
						skillSplit2 = new String[2];
						skillSplit2[0] = "-1";
						skillSplit2[1] = "0";
					} else {
						skillSplit2 = skillSplit[i].split(",");
					}
					skillID = Integer.parseInt(skillSplit2[1]);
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
			if (item >= 0 && item != 1) {
				int member = Party.getMemberNum();
				// Spreading: for each occupied row in order, members fighting or ambushing it with
				// groupAtNum below 2 get preferred slots j % count, so three members on a row of
				// two take slots 0, 1, 0. Rows with a single monster are left alone.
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
			// A finished actor triggers the end-of-battle check and then the next actor; an
			// unfinished one runs its next step and shows the log.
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
				if (PcNum != -2) {
					if (PcNum == -1) {
						monsterAction();
					} else {
						pcAction();
					}
				}
				if (Warp == 0) {
					String comment = battleMessage(); //戦闘処理用メッセージ取得
					MP.set("text", comment + "<>center<>-2<>-1");
					action = "battle<>turn,0,0,0";
					MP.set("keyInputWait", action);
				}
			}
		} else if (action.equals("win")) {   //戦闘終了処理
			MP.clear("textAll");

			// One item of HaveItem is handed out per pass. putItem returns the receiving party
			// slot, or a negative value, in which case the remaining items are dropped and the
			// step moves on.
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
					// With BOX_NOT the chest is skipped: HaveBoxProb becomes 0 and its items are
					// added to HaveItem at once.
					HaveBoxProb = 0;
					setBoxItem();
					selectAction("win,0,0,0");
					return;
				} else {    //宝箱あり
					Party.sortNoAction(PartyListStr);
					TurnComment = new ArrayList<String>();

					// boxTrap holds level<>trap,trap,...; one trap index is picked at random, and
					// -1 in the list means no trap.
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
				// gold for 3 members gives 33 each. A zero result leaves without a message; so does
				// a party that a chest trap left unable to act, as after a warp trap.
				GetGold = num > 0 ? GetGold / num : 0; //行動可能なキャラで山分け
				if (GetGold == 0) {
					returnDungeon("");
					return;
				} else {
					String text1 = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_GOLD");
					String goldstr = Gm.numberFormat(GetGold);
					text1 = Gm.replaceStr(text1, "\\[gold\\]", goldstr);

					String gpstr = Gm.DEFAULT_MESAGE.get("GP");
					int digit = 4;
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
				// The chosen menu position maps through SelStack to the option's index in the
				// stored Effect, which is applied with the kind, level and effect type stashed in
				// TurnCount, TargetCount and TargetCount2; reporting then resumes at step 1.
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
				effect.append(effectAll[SelStack.get(item)]);
				Effect = Gm.SPELL_EF.spellEffect(2, TurnCount, TargetCount, TargetCount2, Pc, -1, -1, effect.toString());
				Party.check();
				TurnCount = 0;
				TargetCount = 0;
				TargetCount2 = 1;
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
			// PreSel keeps each chest choice, and cancelled sub-menus use its last entry to put
			// the cursor back.
			PreSel.add(item); //選択済のselectをpreselに保存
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

				String formula = Gm.BOX_INSPECT;
				formula = Gm.replaceStr(formula, "trap\\.lv", String.valueOf(TrapLv));

				// Each chest command shows a member selection, passing the value from
				// Party.boxTrapMember, boxSpell or boxItem to partySelectSet.
				Tmp = Party.boxTrapMember(formula);
				Party.statusSet();
				MP.partySelectSet("battle", "boxInspect", Tmp);
			} else if (item == 1) {    //解除
				String text1 = Gm.DEFAULT_MESAGE.get("CHEST_WHO_DISARM");
				MP.set("text", text1 + "<>center<>3<>-1");

				String formula = Gm.BOX_DISARM;
				formula = Gm.replaceStr(formula, "trap\\.lv", String.valueOf(TrapLv));

				Tmp = Party.boxTrapMember(formula);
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
					// A member who cannot act returns to the chest menu.
					item = PreSel.get(PreSel.size() - 1);
					StringBuffer action2 = new StringBuffer("boxCommand,");
					action2.append(String.valueOf(item));
					action2.append(",0,0");
					selectAction(action2.toString());
					return;
				}
				if (action.equals("boxInspect")) {
					MP.clear("textAll");
					// Each member inspects a chest once and keeps the result in trapInspect.
					// Success reveals the real trap; failure may set it off through TRAP_PROB,
					// otherwise gives a random guess: with 8 trap names dice(1, 9)-2 ranges from
					// -1 to 7, and -1 reads as no trap.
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
					// The disarm list starts on the trap the party believes is present.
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
				// Naming the right trap allows a BOX_DISARM roll, and a failed roll may still set
				// it off through TRAP_PROB; naming a wrong trap sets off a real trap at once.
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
				// Only items with USE type 3 are listed for chests.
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
				// Using an item may break it: BROKEN_ITEM -1 deletes it, any other value replaces
				// it with that item, unequipped.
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
			// The stored effect is parsed like a spell. With the level met, the first '<>' part
			// whose code contains 420 is treated as inspection and 421 as disarm, each using its
			// third field as the success formula; anything else, or too low a level, has no
			// effect.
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
			if (Gm.PC[Party.getMember(TrapPc)].getValue("level") >= level) {
				String[] effectAll = StrTmp.split("<>");
				int length = effectAll.length;
				for (int i = 0; i < length; i++) {
					StrTmp = effectAll[i];
					String[] effect2 = effectAll[i].split(",");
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
				// trapSpell keeps one spell inspection per member and chest, like trapInspect.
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
			// TRAP_EFFECT is effect<++>who,chance<++>sound. who 0 applies the effect once without
			// a member, 1 to the member who triggered it, anything else to every member; each
			// target is affected when the chance roll succeeds, and '<*>' variants pick one option
			// after the first.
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
						// Effect keeps the first non-empty result for trapWork2.
						if (Effect.equals("") && !effect5.equals("")) {
							Effect = effect5;
						}
					}
				}
			}

			// Teleport and return play their sound only in trapWork2.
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

			// Teleport and return still hand out the chest's items and gold before the party
			// leaves, the gold shared among members able to act.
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

			// An alarm starts a new battle on the spot: the chest's items are kept for the next
			// win, monsters are placed and identified again, and a "no change" BGM is replaced by
			// the dungeon's music with MusicNoChangeAlarm set.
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
			// HaveBoxProb becomes 0 so the next win step skips the chest and hands out HaveItem,
			// then gold.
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
		// Only the win mode reacts to keys, and every call sets keyNot again.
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
		// Pushes the current member onto PrePc, so a later Back can reset that member's action.
		PrePc.add((int) Pc);
	}

	/**
	 * Named accessors let other classes read or set single battle values; unknown names are
	 * ignored or give 0, false or an empty string.
	 */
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
			// preSel gives the latest command or chest choice.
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
		// Only the battle flag is cleared; the other fields keep their values until the next
		// encounter sets them.
		BattleMode = false;
	}
}
