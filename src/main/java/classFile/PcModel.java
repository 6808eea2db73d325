/*
 * Holds one player character's full record and keeps most fields written in step with the shared
 * save-data arrays in Gm.Sd, indexed by PC_NUM. The constructor calls clear, which blanks the
 * record. create fills in a new character, and levelUp and drainCheck grow or shrink it. check
 * rebuilds every derived stat from the race and class tables, the carried and equipped items,
 * party modifiers and battle modifiers. reset wipes per-battle scratch data. The inventory is a
 * front-packed array of item ids ended by -1, with parallel Equip and ItemDecided arrays, and most
 * item scans stop at the first -1. check should run after any change to base values, equipment,
 * modifiers or level so that Ac2, Hit, At, Dmg, NextExp and the other derived fields stay current.
 */
package classFile;

import java.util.ArrayList;

public class PcModel {

  /**
   * Source of every rule table (race, class, item, spell) and of the Sd save store; nearly every
   * setter writes the same value into Gm.Sd at index PC_NUM so saved data matches this object.
   */
  private GameMode Gm;
  /**
   * Stored as a byte by the constructor cast, so a num of 200 would become -56 when used as the Sd
   * index.
   */
  public final byte PC_NUM;         //キャラクタの配列番号

  //////////////////////////////////////////////////////////////////////////
  //データ
  //////////////////////////////////////////////////////////////////////////
  private boolean[] Resist;         //耐性
  private boolean[] Attack;         //攻撃能力付加
  private boolean[] Defense;        //防御能力
  private boolean[] AttackAdd;      //属性追加
  /**
   * Indexed [spell kind][spell level][slot] with six slots per level, matching the six-entry rows
   * of Gm.SPELL.
   */
  private boolean[][][] Spell;      //呪文習得
  private boolean SealSpell;        //呪文封印
  /**
   * check sets this to true on every run, and only an equipped sub-weapon (Equip 3) can replace it
   * with that item's SUBWEAPON_HALF.
   */
  private boolean SubweaponHalf;    //サブ武器の半減攻撃

  //Byte
  private byte Sex;                 //性別
  private byte Race;                //種族
  private byte PcClass;              //職業
  private byte Alignment;           //アラインメント
  /**
   * getState reads 1 as afraid and 2 to 6 as paralyzed, stoned, dead, ashed and lost; hpPlus sets
   * 4 on death and ignores healing once the value is 4 or more.
   */
  private byte State;               //ステータス異常
  /**
   * Per slot: 0 means not equipped and 1 means equipped. 2 is the value cursedCheck and
   * kindCursedCheck treat as cursed, and it uses CURSE_AC in check. 3 is the sub-weapon slot,
   * which check clears on any weapon whose WEAPON_TYPE is not 2.
   */
  private byte[] Equip;             //装備フラグ
  /**
   * 1 shows the item's real NAME, 0 shows "?" plus NAME_UNDECIDED; create and clear store 1 in
   * empty slots, while deleteItem stores 0 in the slots it empties.
   */
  private byte[] ItemDecided;       //アイテム鑑定済み
  /**
   * Byte storage caps each entry at 127; check also clamps each entry into 0..MpMax.
   */
  private byte[][] Mp;              //MP
  private byte[][] MpMax;           //最大MP
  private byte[] Ability;           //能力
  private byte[] Ability2;          //ステータス補正込み能力
  /**
   * -1 means not in a party; any other value indexes Gm.PARTY, whose modifiers check adds to Ac2,
   * Hit and the resistances.
   */
  private byte PartyNum;            //パーティ番号

  //Integer
  private int Level;                //レベル
  private int Age;                  //年齢
  private int Days;                 //経過日数
  private int Lifetime;             //寿命
  private int Hp;                   //H
  private int HpMax;                //HM
  /**
   * check derives this from the race's RACE_BREATH level thresholds; 0 means the character has no
   * breath.
   */
  private int Breath;               //ブレス発動能力(1～3)
  private int GroupAtNum;           //(メイン武器)攻撃回数
  private int GroupAtNumSub;        //(サブ武器)攻撃回数
  private int Ac;                   //AC
  private int Ac2;                  //ステータス補正込みAC
  private int Rip;                  //死亡回数
  /**
   * Twelve slots filled from the front; the first -1 marks the end of the held items for
   * getItemNum, haveItem and most other scans.
   */
  private int[] Item;               //所持アイテム
  private int Poison;               //毒
  private int HpPlus;               //HP自動回復修正
  /**
   * Positive values count as asleep and negative ones as fainted in getState; possibleToAction
   * requires exactly 0, and damageAsleep only wears down positive values.
   */
  private int Asleep;               //睡眠・麻痺
  private int Silence;              //沈黙
  private int DmgPlus;              //ダメージ加算値(ステータス補正込み)
  private int SpellCancel;          //呪文抵抗
  private int Hit;                  //命中修正(ステータス補正込み)
  private int At;                   //攻撃回数
  private int[] Range;              //射程
  private int Healing;              //回復修正(ステータス補正込み)
  private int ThiefLv;              //盗賊
  private int Protect;              //対不死
  private int HitRate;              //命中率(%)
  private int SpellCancelRate;      //呪文解呪成功率(%)
  private int SpellResist;          //呪文耐性
  private int BreathResist;         //ブレス耐性
  private int AcPlus;               //ACボーナス値(ステータス異常で変化)
  private int HitPlus;              //命中修正(ステータス異常で変化)
  private int SpellCancelPlus;      //呪文抵抗(ステータス異常で変化)
  private int SResistPlus;          //呪文耐性(ステータス異常で変化)
  private int BResistPlus;          //ブレス耐性(ステータス異常で変化)
  private int SealSpellInt;
  /**
   * Any negative formula result is stored as -1; reset copies this value into BreathNum.
   */
  private int BreathMax;            //ブレス最大回数
  private int SrPlus;               //戦闘中の呪文耐性修正
  private int BrPlus;               //戦闘中のブレス耐性修正
  private int NoBreath;             //ブレス不能
  private int HealRate;             //回復率(%)
  private int HealPlus;             //回復修正(ステータス異常で変化)
  private int AttackPoison;         //毒属性付与

  //Long
  private long NextExp;             //次のレベルまでの経験値
  private long Marks;               //魔除け
  private long Exp;                 //E
  private long Gold;                //G
  /**
   * clear sets this to -1 so that the next check recomputes it from the class experience formula;
   * create, levelUp and drainCheck compute it directly.
   */
  private long NextUpExp;           //次のレベルになるのに必要な経験値

  //String
  private String Name;              //Name
  /**
   * check sets the sentinel "bareHands" first and replaces it with the class's three unarmed
   * damage strings when no usable main weapon set it.
   */
  private String Dmg;               //(メイン武器)ダメージ
  private String DmgSub;            //(サブ武器)ダメージ
  private String AttackKind;        //(メイン武器)攻撃種類
  private String AttackKindSub;     //(サブ武器)攻撃種類
  private String Title;             //肩書き
  private String Transmigrates;     //輪廻転生

  //Boolean
  private boolean Hide;             //隠れている
  private boolean NotSpellCancel;   //呪文抵抗無効

  //コマンド入力用一時データ
  private int[] Action;
  private int BreathNum;            //ブレスの回数
  private int TrapInspect;          //その場で入手した罠の知識を保持(-2=なし,-1=見抜く,0=知らない,1～3罠の種類);
  private int TrapSpell;            //罠解呪の成否を保持(-2=なし,-1=失敗,0=成功)
  private int BreathBarrier;        //バリア残り回数
  private int Bt_acPlus;            //一時的ACボーナス値
  private int Bt_hPlus;             //一時的命中修正
  private int Bt_scPlus;            //一時的呪文抵抗
  private int Bt_srPlus;            //一時的呪文耐性
  private int Bt_brPlus;            //一時的ブレス耐性
  private int Bt_healPlus;          //一時的回復修正
   
  //カスタムダメージ用
  private ArrayList<Integer> CD_Attribute;
  private ArrayList<Integer> CD_Turn;
  private ArrayList<String> CD_Value;
  private ArrayList<String> CD_Resist;

  /**
   * コンストラクタ作成
   * 
   * @param gm GameModeクラス
   * @param num キャラクタ配列番号
   */
  PcModel(GameMode gm, int num) {
    // The Gm.Sd arrays must already be sized for PC_NUM, because clear writes into them at once.
    this.Gm = gm;
    this.PC_NUM = (byte)num;

    int max;

    // Action is allocated only here, with four entries; later calls only refill it, through
    // actionReset.
    this.Action = new int[4];
    max = this.Action.length;
    for (int i=0; i < max; i++) {
      this.Action[i] = -1;
    }

    // clear allocates the item, flag and spell arrays and, through reset, the custom-damage lists,
    // so every array field is non-null once the constructor returns.
    this.clear();
  }

  /**
   * PCモデルを新規作成する
   * 
   * @param name 名前
   * @param sex  性別
   * @param race 種族
   * @param pcClass 職業
   * @param alignment アラインメント
   * @param ability 能力値
   */
  public void create(String name,int sex,int race,int pcClass,int alignment,int[] ability){

    int i;
    int max;
    String strCalc;

    this.Name = name;
    // Each attribute is written twice, to the field and to its Gm.Sd slot, so the save data
    // matches a newly created character.
    this.Gm.Sd.Name[this.PC_NUM] = name;

    this.Title = "";
    this.Gm.Sd.Title[this.PC_NUM] = "";

    this.Sex = (byte)sex;
    this.Gm.Sd.Sex[this.PC_NUM] = (byte)sex;

    this.PcClass = (byte)pcClass;
    this.Gm.Sd.PcClass[this.PC_NUM] = (byte)pcClass;

    this.Race = (byte)race;
    this.Gm.Sd.Race[this.PC_NUM] = (byte)race;

    this.Alignment = (byte)alignment;
    this.Gm.Sd.Alignment[this.PC_NUM] = (byte)alignment;

    // Both arrays are fixed at ten entries while the copy loop runs to Gm.ABILITY.length, so
    // ABILITY must not exceed ten and the ability argument must hold at least that many values.
    this.Ability = new byte[10];
    this.Ability2 = new byte[10];

    max = this.Gm.ABILITY.length;
    for (i=0; i < max; i++) {
      this.Ability[i] = (byte)ability[i];
      this.Gm.Sd.Ability[this.PC_NUM][i] = (byte)ability[i];
      this.Ability2[i] = (byte)ability[i];
    }

    this.Level = 1;
    this.Gm.Sd.Level[this.PC_NUM] = 1;

    this.Exp = 0;
    this.Gm.Sd.Exp[this.PC_NUM] = 0L;

    this.State = 0;
    this.Gm.Sd.State[this.PC_NUM] = 0;
    this.Rip = 0;
    this.Gm.Sd.Rip[this.PC_NUM] = 0;
    this.Marks = 0;
    this.Gm.Sd.Marks[this.PC_NUM] = 0L;

    // The regex drops any D or d that follows a character other than n, so "3d" becomes "3" while
    // "nd" stays. substitutionPcGm then fills in this character's values, and the result is
    // evaluated and truncated to long as the experience needed for the next level.
    strCalc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
    strCalc = this.Gm.substitutionPcGm(strCalc,"pc",this.PC_NUM);
    this.NextUpExp = (long)this.Gm.strCalculation(strCalc);

    this.PartyNum = -1;
    this.Gm.Sd.PartyNum[this.PC_NUM] = -1;

    this.Item = new int[12];
    this.ItemDecided = new byte[12];
    this.Equip = new byte[12];
    for (i=0; i < 12; i++) {
      this.Item[i] = -1;
      this.Gm.Sd.Item[this.PC_NUM][i] = -1;
      // Empty slots are marked identified (1), the same as clear does.
      this.ItemDecided[i] = 1;
      this.Gm.Sd.ItemDecided[this.PC_NUM][i] = 1;
      this.Equip[i] = 0;
      this.Gm.Sd.Equip[this.PC_NUM][i] = 0;
    }

    this.Resist = new boolean[15];
    this.Attack = new boolean[15];
    this.Defense = new boolean[15];
    this.Range = new int[2];

    this.AttackAdd = new boolean[5];
    this.AttackPoison = 0;

    this.Days = 1;
    this.Gm.Sd.Days[this.PC_NUM] = 1;
    // The starting age comes from the PC_CREATE_AGE formula and is forced into 1..999, the same
    // range check enforces later.
    this.Age = this.Gm.pcCalculation(this.Gm.PC_CREATE_AGE,this.PC_NUM);
    if (this.Age < 1) {
      this.Age = 1;
    } else if (this.Age > 999) {
      this.Age = 999;
    }
    this.Gm.Sd.Age[this.PC_NUM] = this.Age;

    this.Gold = this.Gm.pcCalculation(this.Gm.PC_CREATE_GOLD,this.PC_NUM);

    this.Gm.Sd.Gold[this.PC_NUM] = this.Gold;

    // gainedHp subtracts the current HpMax from the class HP formula, so HpMax is zeroed first to
    // make the first gain equal the whole formula value.
    this.HpMax = 0;
    this.HpMax += this.gainedHp();
    if (this.HpMax < 1) {
      this.HpMax = 1;
    }
    this.Gm.Sd.HpMax[this.PC_NUM] = this.HpMax;
    this.Hp = this.HpMax;
    this.Gm.Sd.Hp[this.PC_NUM] = this.Hp;

    // Fresh arrays already hold zeros, but the loop still writes zeros into the Sd mirror, which
    // may hold a previous character's values.
    this.Mp = new byte[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX];
    this.MpMax = new byte[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX];
    this.Spell = new boolean[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX][6];
    int m,n;
    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        this.Mp[m][n] = 0;
        this.Gm.Sd.Mp[this.PC_NUM][m][n] = 0;
        this.MpMax[m][n] = 0;
        this.Gm.Sd.MpMax[this.PC_NUM][m][n] = 0;
        for (i=0; i < 6; i++) {
          this.Spell[m][n][i] = false;
          this.Gm.Sd.Spell[this.PC_NUM][m][n][i] = false;
        }
      }
    }
    // Spells are learned before gainedMp, because gainedMp grants MP only at levels where at least
    // one spell is known and sets the minimum MpMax from the count of known spells.
    this.learnedSpell();
    this.gainedMp();

    this.SealSpell = false;
    this.Gm.Sd.SealSpell[this.PC_NUM] = false;
    this.SealSpellInt = 0;
    this.Gm.Sd.SealSpellInt[this.PC_NUM] = 0;

    this.SrPlus = 0;
    this.BrPlus = 0;
    this.Transmigrates = "";
    this.Gm.Sd.Transmigrates[this.PC_NUM] = "";

    // spellEffectClear zeroes the lasting modifiers and reset clears battle scratch data before
    // check folds them into the derived stats. NextUpExp is already set above, so check keeps it.
    this.spellEffectClear();

    this.reset();
    this.check();
  }

  /**
   * クラスを新規作成にリセットする
   */
  public void clear() {

    int i;
    int max;

    this.Name = "";
    this.Gm.Sd.Name[this.PC_NUM] = "";

    // A blank record gets a three-space title, while create gives an empty one.
    this.Title = "   ";
    this.Gm.Sd.Title[this.PC_NUM] = "   ";

    this.Sex = 0;
    this.Gm.Sd.Sex[this.PC_NUM] = 0;

    this.PcClass = 0;
    this.Gm.Sd.PcClass[this.PC_NUM] = 0;

    this.Race = 0;
    this.Gm.Sd.Race[this.PC_NUM] = 0;

    this.Alignment = 0;
    this.Gm.Sd.Alignment[this.PC_NUM] = 0;

    this.Ability = new byte[10];
    this.Ability2 = new byte[10];

    max = this.Gm.ABILITY.length;
    for (i=0; i < max; i++) {
      // Every ability starts at 8 in a blank record.
      this.Ability[i] = 8;
      this.Gm.Sd.Ability[this.PC_NUM][i] = 8;
      this.Ability2[i] = 8;
    }

    this.Level = 1;
    this.Gm.Sd.Level[this.PC_NUM] = 1;

    this.Exp = 0;
    this.Gm.Sd.Exp[this.PC_NUM] = 0L;

    this.State = 0;
    this.Gm.Sd.State[this.PC_NUM] = 0;
    this.Rip = 0;
    this.Gm.Sd.Rip[this.PC_NUM] = 0;
    this.Marks = 0;
    this.Gm.Sd.Marks[this.PC_NUM] = 0L;
    // The -1 makes the next check recompute NextUpExp, because clear itself does not call check.
    this.NextUpExp = -1;
    this.PartyNum = -1;
    this.Gm.Sd.PartyNum[this.PC_NUM] = -1;

    this.Item = new int[12];
    this.ItemDecided = new byte[12];
    this.Equip = new byte[12];
    for (i=0; i < 12; i++) {
      this.Item[i] = -1;
      this.Gm.Sd.Item[this.PC_NUM][i] = -1;
      this.ItemDecided[i] = 1;
      this.Gm.Sd.ItemDecided[this.PC_NUM][i] = 1;
      this.Equip[i] = 0;
      this.Gm.Sd.Equip[this.PC_NUM][i] = 0;
    }

    this.Resist = new boolean[15];
    this.Attack = new boolean[15];
    this.Defense = new boolean[15];
    this.Range = new int[2];

    this.AttackAdd = new boolean[5];
    this.AttackPoison = 0;

    // A blank record uses fixed values: age 20, day 1 and a single hit point, with no formulas
    // involved.
    this.Age = 20;
    this.Gm.Sd.Age[this.PC_NUM] = this.Age;
    this.Days = 1;
    this.Gm.Sd.Days[this.PC_NUM] = 1;
    this.HpMax = 1;
    this.Gm.Sd.HpMax[this.PC_NUM] = 1;
    this.Hp = this.HpMax;
    this.Gm.Sd.Hp[this.PC_NUM] = this.Hp;

    this.Mp = new byte[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX];
    this.MpMax = new byte[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX];
    this.Spell = new boolean[this.Gm.SPELL_KIND][this.Gm.SPELL_LVMAX][6];
    int m,n;
    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        this.Mp[m][n] = 0;
        this.Gm.Sd.Mp[this.PC_NUM][m][n] = 0;
        this.MpMax[m][n] = 0;
        this.Gm.Sd.MpMax[this.PC_NUM][m][n] = 0;
        for (i=0; i < 6; i++) {
          this.Spell[m][n][i] = false;
          this.Gm.Sd.Spell[this.PC_NUM][m][n][i] = false;
        }
      }
    }

    this.Gold = 0;
    this.Gm.Sd.Gold[this.PC_NUM] = this.Gold;

    this.SealSpell = false;
    this.Gm.Sd.SealSpell[this.PC_NUM] = false;
    this.SealSpellInt = 0;
    this.Gm.Sd.SealSpellInt[this.PC_NUM] = 0;

    this.SrPlus = 0;
    this.BrPlus = 0;
    this.Transmigrates = "";
    this.Gm.Sd.Transmigrates[this.PC_NUM] = "";

    this.spellEffectClear();

    // reset only clears battle data; derived stats such as Ac2, Hit and Dmg keep their old values
    // until check runs.
    this.reset();
  }

  /**
   * 呪文の効果をクリアする
   */
  public void spellEffectClear() {

    // These lasting modifiers are the ones check adds on top of equipment (AcPlus, HitPlus,
    // SpellCancelPlus, SResistPlus, BResistPlus, HealPlus); zeroing them changes derived stats
    // only after the next check.
    this.Protect = 0;
    this.Gm.Sd.Protect[this.PC_NUM] = this.Protect;
    this.HitRate = 0;
    this.Gm.Sd.HitRate[this.PC_NUM] = this.HitRate;
    this.SpellCancelRate = 0;
    this.Gm.Sd.SpellCancelRate[this.PC_NUM] = this.SpellCancelRate;
    this.SpellResist = 0;
    this.Gm.Sd.SpellResist[this.PC_NUM] = this.SpellResist;
    this.BreathResist = 0;
    this.Gm.Sd.BreathResist[this.PC_NUM] = this.BreathResist;
    this.AcPlus = 0;
    this.Gm.Sd.AcPlus[this.PC_NUM] = this.AcPlus;
    this.HitPlus = 0;
    this.Gm.Sd.HitPlus[this.PC_NUM] = this.HitPlus;
    this.SpellCancelPlus = 0;
    this.Gm.Sd.SpellCancelPlus[this.PC_NUM] = this.SpellCancelPlus;
    this.SResistPlus = 0;
    this.Gm.Sd.SResistPlus[this.PC_NUM] = this.SResistPlus;
    this.BResistPlus = 0;
    this.Gm.Sd.BResistPlus[this.PC_NUM] = this.BResistPlus;
    this.HealRate = 0;
    this.Gm.Sd.HealRate[this.PC_NUM] = this.HealRate;
    this.HealPlus = 0;
    this.Gm.Sd.HealPlus[this.PC_NUM] = this.HealPlus;
  }

  /**
   * PCの名前をセットする
   * 
   * @param name 名前
   */
  public void setName(String name) {
    this.Name = name;
    this.Gm.Sd.Name[this.PC_NUM] = name;
  }

  /**
   * PCの名前を取得する
   * 
   * @return PCの名前
   */
  public String getName() {
    return this.Name;
  }

  /**
   * キャラクタデータの整数値を設定する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void setValue(String key, int value) {

    // Dispatch on the key string; an unknown key is ignored without error. Byte-backed keys keep
    // only the low eight bits, so a value of 300 is stored as 44. No value is range-checked here,
    // and some are clamped later by check.
    if (key.equals("sex")) {
      this.Sex = (byte)value;
      this.Gm.Sd.Sex[this.PC_NUM] = (byte)value;
    } else if (key.equals("race")) {
      this.Race = (byte)value;
      this.Gm.Sd.Race[this.PC_NUM] = (byte)value;
    } else if (key.equals("pcClass")) {
      this.PcClass = (byte)value;
      this.Gm.Sd.PcClass[this.PC_NUM] = (byte)value;
    } else if (key.equals("alignment")) {
      this.Alignment = (byte)value;
      this.Gm.Sd.Alignment[this.PC_NUM] = (byte)value;
    } else if (key.equals("hpMax")) {
      this.HpMax = value;
      this.Gm.Sd.HpMax[this.PC_NUM] = value;
    } else if (key.equals("hp")) {
      this.Hp = value;
      this.Gm.Sd.Hp[this.PC_NUM] = value;
    } else if (key.equals("hpPlus")) {
      // HpPlus is not mirrored to Sd, and check overwrites it with Healing minus Poison.
      this.HpPlus = value;
    } else if (key.equals("party")) {
      // A value of -1 removes the character from any party; any other value must be a valid
      // Gm.PARTY index before check runs.
      this.PartyNum = (byte)value;
      this.Gm.Sd.PartyNum[this.PC_NUM] = (byte)value;
    } else if (key.equals("state")) {
      this.State = (byte)value;
      this.Gm.Sd.State[this.PC_NUM] = (byte)value;
    } else if (key.equals("age")) {
      this.Age = value;
      this.Gm.Sd.Age[this.PC_NUM] = value;
    } else if (key.equals("days")) {
      this.Days = value;
      this.Gm.Sd.Days[this.PC_NUM] = value;
    } else if (key.equals("rip")) {
      this.Rip = value;
      this.Gm.Sd.Rip[this.PC_NUM] = value;
    } else if (key.equals("ac")) {
      // Ac and Ac2 are rebuilt from race, items and modifiers on every check, so values set here
      // last only until then.
      this.Ac = value;
    } else if (key.equals("ac2")) {
      this.Ac2 = value;
    } else if (key.equals("poison")) {
      this.Poison = value;
      this.Gm.Sd.Poison[this.PC_NUM] = value;
    } else if (key.equals("asleep")) {
      this.Asleep = value;
    } else if (key.equals("silence")) {
      this.Silence = value;
    } else if (key.equals("noBreath")) {
      this.NoBreath = value;
    } else if (key.equals("level")) {
      // Only the number is changed; spells, MP, HP and NextUpExp are not grown as they are in
      // levelUp.
      this.Level = value;
      this.Gm.Sd.Level[this.PC_NUM] = value;
    } else if (key.equals("protect")) {
      this.Protect = value;
      this.Gm.Sd.Protect[this.PC_NUM] = value;
    } else if (key.equals("acPlus")) {
      this.AcPlus = value;
      this.Gm.Sd.AcPlus[this.PC_NUM] = value;
    } else if (key.equals("hitRate")) {
      this.HitRate = value;
      this.Gm.Sd.HitRate[this.PC_NUM] = value;
    } else if (key.equals("hitPlus")) {
      this.HitPlus = value;
      this.Gm.Sd.HitPlus[this.PC_NUM] = value;
    } else if (key.equals("healRate")) {
      this.HealRate = value;
      this.Gm.Sd.HealRate[this.PC_NUM] = value;
    } else if (key.equals("healPlus")) {
      this.HealPlus = value;
      this.Gm.Sd.HealPlus[this.PC_NUM] = value;
    } else if (key.equals("spellCancelRate")) {
      this.SpellCancelRate = value;
      this.Gm.Sd.SpellCancelRate[this.PC_NUM] = value;
    } else if (key.equals("spellCancelPlus")) {
      this.SpellCancelPlus = value;
      this.Gm.Sd.SpellCancelPlus[this.PC_NUM] = value;
    } else if (key.equals("spellResist")) {
      this.SpellResist = value;
      this.Gm.Sd.SpellResist[this.PC_NUM] = value;
    } else if (key.equals("sResistPlus")) {
      this.SResistPlus = value;
      this.Gm.Sd.SResistPlus[this.PC_NUM] = value;
    } else if (key.equals("breathResist")) {
      this.BreathResist = value;
      this.Gm.Sd.BreathResist[this.PC_NUM] = value;
    } else if (key.equals("bResistPlus")) {
      this.BResistPlus = value;
      this.Gm.Sd.BResistPlus[this.PC_NUM] = value;
    } else if (key.equals("sealSpellInt")) {
      this.SealSpellInt = value;
      this.Gm.Sd.SealSpellInt[this.PC_NUM] = value;
    } else if (key.equals("breathNum")) {
      // The entries from here down (except the trap keys) are battle scratch values that reset
      // clears. srPlus and brPlus are also rebuilt by check from SResistPlus, BResistPlus, party
      // and Bt_ values.
      this.BreathNum = value;
    } else if (key.equals("bt_acPlus")) {
      this.Bt_acPlus = value;
    } else if (key.equals("bt_hPlus")) {
      this.Bt_hPlus = value;
    } else if (key.equals("bt_scPlus")) {
      this.Bt_scPlus = value;
    } else if (key.equals("bt_srPlus")) {
      this.Bt_srPlus = value;
    } else if (key.equals("bt_brPlus")) {
      this.Bt_brPlus = value;
    } else if (key.equals("bt_healPlus")) {
      this.Bt_healPlus = value;
    } else if (key.equals("srPlus")) {
      this.SrPlus = value;
    } else if (key.equals("brPlus")) {
      this.BrPlus = value;
    } else if (key.equals("trapInspect")) {
      this.TrapInspect = value;
    } else if (key.equals("trapSpell")) {
      this.TrapSpell = value;
    } else if (key.equals("breathBarrier")) {
      this.BreathBarrier = value;
    }
  }

  /**
   * キャラクタデータの整数値を設定する
   * 
   * @param key 要素名
   * @param number 配列番号
   * @param value 値
   */
  public void setValue(String key, int number, int value) {

    // No index check is made, so an out-of-range number throws ArrayIndexOutOfBoundsException. The
    // cd keys use ArrayList.set, which needs an entry already added at that index.
    if (key.equals("ability")) {
      this.Ability[number] = (byte)value;
      this.Gm.Sd.Ability[this.PC_NUM][number] = (byte)value;
    } else if (key.equals("item")) {
      this.Item[number] = value;
      this.Gm.Sd.Item[this.PC_NUM][number] = value;
    } else if (key.equals("equip")) {
      this.Equip[number] = (byte)value;
      this.Gm.Sd.Equip[this.PC_NUM][number] = (byte)value;
    } else if (key.equals("itemDecided")) {
      this.ItemDecided[number] = (byte)value;
      this.Gm.Sd.ItemDecided[this.PC_NUM][number] = (byte)value;
    } else if (key.equals("action")) {
      this.Action[number] = value;
    } else if (key.equals("cdAttribute")) {
      this.CD_Attribute.set(number,value);
    } else if (key.equals("cdTurn")) {
      this.CD_Turn.set(number,value);
    } else if (key.equals("ability2")) {
      // Ability2 is not mirrored to Sd; check rebuilds it from Ability plus item bonuses.
      this.Ability2[number] = (byte)value;
    }
  }

  /**
   * キャラクタデータの整数値を設定する
   * 
   * @param key 要素名
   * @param id0 配列要素番号
   * @param id1 配列要素番号
   * @param value 値
   */
  public void setValue(String key,int id0,int id1,int value) {

    if (key.equals("mp")) {
      // Stored as a byte with no range check; check later clamps it into 0..MpMax.
      this.Mp[id0][id1] = (byte)value;
      this.Gm.Sd.Mp[this.PC_NUM][id0][id1] = (byte)value;
    } else if (key.equals("mpMax")) {
      this.MpMax[id0][id1] = (byte)value;
      this.Gm.Sd.MpMax[this.PC_NUM][id0][id1] = (byte)value;
    }
  }

  /**
   * キャラクタデータの真偽値を設定する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void setValueBoolean(String key,boolean value) {

    // Only sealSpell is saved; hide and notSpellCancel are battle values that reset sets back to
    // false.
    if (key.equals("sealSpell")) {
      this.SealSpell = value;
      this.Gm.Sd.SealSpell[this.PC_NUM] = value;
    } else if (key.equals("hide")) {
      this.Hide = value;
    } else if (key.equals("notSpellCancel")) {
      this.NotSpellCancel = value;
    }
  }

  /**
   * キャラクタデータの整数値(Long)を設定する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void setValueLong(String key,long value) {

    if (key.equals("gold")) {
      // Values at or above 999999999999 are capped at that figure; negative values pass through
      // here, and check later raises them to 0.
      if (value < 999999999999L) {
        this.Gold = value;
        this.Gm.Sd.Gold[this.PC_NUM] = value;
      } else {
        this.Gold = 999999999999L;
        this.Gm.Sd.Gold[this.PC_NUM] = 999999999999L;
      }
    } else if (key.equals("exp")) {
      if (value < 999999999999L) {
        this.Exp = value;
        this.Gm.Sd.Exp[this.PC_NUM] = value;
      } else {
        this.Exp = 999999999999L;
        this.Gm.Sd.Exp[this.PC_NUM] = 999999999999L;
      }
    } else if (key.equals("nextUpExp")) {
      // Not capped and not mirrored to Sd; check computes NextExp from it.
      this.NextUpExp = value;
    } else if (key.equals("marks")) {
      if (value < 999999999999L) {
        this.Marks = value;
        this.Gm.Sd.Marks[this.PC_NUM] = value;
      } else {
        this.Marks = 999999999999L;
        this.Gm.Sd.Marks[this.PC_NUM] = 999999999999L;
      }
    }
  }

  /**
   * キャラクタデータの文字列(String)を設定する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void setValueStr(String key,String value) {

    if (key.equals("attackKind")) {
      this.AttackKind = value;
    } else if (key.equals("attackKindSub")) {
      this.AttackKindSub = value;
    } else if (key.equals("transmigrates")) {
      this.Transmigrates = value;
      this.Gm.Sd.Transmigrates[this.PC_NUM] = value;
    } else if (key.equals("title")) {

      // The title is cut to six columns by strCut before it is stored and mirrored.
      String tmpStr = this.Gm.FRAME.MP.strCut(value,6);

      this.Title = tmpStr;
      this.Gm.Sd.Title[this.PC_NUM] = tmpStr;
    }
  }

  /**
   * キャラクタデータの文字列(String)を設定する
   * 
   * @param key 要素名
   * @param num 配列番号
   * @param value 値
   */
  public void setValueStr(String key,int num,String value) {

    // Replaces an existing entry, so the index must be below the list's current size.
    if (key.equals("cdValue")) {
      this.CD_Value.set(num,value);
    } else if (key.equals("cdResist")) {
      this.CD_Resist.set(num,value);
    }
  }

  /**
   * カスタムダメージ用の整数を追加する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void addValue(String key,int value) {

    // Entries are appended to separate lists; callers must keep cdAttribute, cdTurn, cdValue and
    // cdResist aligned by index themselves.
    if (key.equals("cdAttribute")) {
      this.CD_Attribute.add(value);
    } else if (key.equals("cdTurn")) {
      this.CD_Turn.add(value);
    }
  }

  /**
   * カスタムダメージ用の文字列を追加する
   * 
   * @param key 要素名
   * @param value 値
   */
  public void addValueStr(String key,String value) {

    if (key.equals("cdValue")) {
      this.CD_Value.add(value);
    } else if (key.equals("cdResist")) {
      this.CD_Resist.add(value);
    }
  }

  /**
   * キャラクタデータの整数値を取得する
   * 
   * @param key 要素名
   * @return 値
   */
  public int getValue(String key) {

    // Returns 0 for an unknown key, which looks the same as a real zero; byte fields widen with
    // their sign, so PartyNum -1 comes back as -1.
    if (key.equals("sex")) {
      return this.Sex;
    } else if (key.equals("race")) {
      return this.Race;
    } else if (key.equals("pcClass")) {
      return this.PcClass;
    } else if (key.equals("alignment")) {
      return this.Alignment;
    } else if (key.equals("hpMax")) {
      return this.HpMax;
    } else if (key.equals("hp")) {
      return this.Hp;
    } else if (key.equals("hpPlus")) {
      return this.HpPlus;
    } else if (key.equals("party")) {
      return this.PartyNum;
    } else if (key.equals("state")) {
      return this.State;
    } else if (key.equals("age")) {
      return this.Age;
    } else if (key.equals("days")) {
      return this.Days;
    } else if (key.equals("lifetime")) {
      return this.Lifetime;
    } else if (key.equals("rip")) {
      return this.Rip;
    } else if (key.equals("ac")) {
      return this.Ac;
    } else if (key.equals("ac2")) {
      return this.Ac2;
    } else if (key.equals("poison")) {
      return this.Poison;
    } else if (key.equals("asleep")) {
      return this.Asleep;
    } else if (key.equals("silence")) {
      return this.Silence;
    } else if (key.equals("noBreath")) {
      return this.NoBreath;
    } else if (key.equals("level")) {
      return this.Level;
    } else if (key.equals("dmgPlus")) {
      return this.DmgPlus;
    } else if (key.equals("spellCancel")) {
      return this.SpellCancel;
    } else if (key.equals("hit")) {
      return this.Hit;
    } else if (key.equals("at")) {
      return this.At;
    } else if (key.equals("healing")) {
      return this.Healing;
    } else if (key.equals("thiefLv")) {
      return this.ThiefLv;
    } else if (key.equals("acPlus")) {
      return this.AcPlus;
    } else if (key.equals("protect")) {
      return this.Protect;
    } else if (key.equals("hitRate")) {
      return this.HitRate;
    } else if (key.equals("hitPlus")) {
      return this.HitPlus;
    } else if (key.equals("healRate")) {
      return this.HealRate;
    } else if (key.equals("healPlus")) {
      return this.HealPlus;
    } else if (key.equals("spellCancelRate")) {
      return this.SpellCancelRate;
    } else if (key.equals("spellCancelPlus")) {
      return this.SpellCancelPlus;
    } else if (key.equals("spellResist")) {
      return this.SpellResist;
    } else if (key.equals("sResistPlus")) {
      return this.SResistPlus;
    } else if (key.equals("breathResist")) {
      return this.BreathResist;
    } else if (key.equals("bResistPlus")) {
      return this.BResistPlus;
    } else if (key.equals("sealSpellInt")) {
      return this.SealSpellInt;
    } else if (key.equals("breath")) {
      return this.Breath;
    } else if (key.equals("breathNum")) {
      return this.BreathNum;
    } else if (key.equals("breathMax")) {
      return this.BreathMax;
    } else if (key.equals("bt_acPlus")) {
      return this.Bt_acPlus;
    } else if (key.equals("bt_hPlus")) {
      return this.Bt_hPlus;
    } else if (key.equals("bt_scPlus")) {
      return this.Bt_scPlus;
    } else if (key.equals("bt_srPlus")) {
      return this.Bt_srPlus;
    } else if (key.equals("bt_brPlus")) {
      return this.Bt_brPlus;
    } else if (key.equals("bt_healPlus")) {
      return this.Bt_healPlus;
    } else if (key.equals("srPlus")) {
      return this.SrPlus;
    } else if (key.equals("brPlus")) {
      return this.BrPlus;
    } else if (key.equals("trapInspect")) {
      return this.TrapInspect;
    } else if (key.equals("trapSpell")) {
      return this.TrapSpell;
    } else if (key.equals("groupAtNum")) {
      return this.GroupAtNum;
    } else if (key.equals("groupAtNumSub")) {
      return this.GroupAtNumSub;
    } else if (key.equals("breathBarrier")) {
      return this.BreathBarrier;
    } else if (key.equals("attackPoison")) {
      return this.AttackPoison;
    }

    return 0;
  }

  /**
   * キャラクタデータの整数値を取得する
   * 
   * @param key 要素名
   * @param number 配列番号
   * @return 値
   */
  public int getValue(String key,int number) {

    if (key.equals("ability")) {
      // Arrays are indexed directly, so a bad number throws. range has only two entries.
      return this.Ability[number];
    } else if (key.equals("ability2")) {
      return this.Ability2[number];
    } else if (key.equals("item")) {
      return this.Item[number];
    } else if (key.equals("equip")) {
      return this.Equip[number];
    } else if (key.equals("itemDecided")) {
      return this.ItemDecided[number];
    } else if (key.equals("range")) {
      return this.Range[number];
    } else if (key.equals("action")) {
      return this.Action[number];
    } else if (key.equals("cdAttribute")) {
      return this.CD_Attribute.get(number);
    } else if (key.equals("cdTurn")) {
      return this.CD_Turn.get(number);
    }

    return 0;
  }

  /**
   * キャラクタデータの整数値を取得する
   * 
   * @param key 要素名
   * @param id0 配列要素番号
   * @param id1 配列要素番号
   * @return 値
   */
  public int getValue(String key,int id0,int id1) {

    if (key.equals("mp")) {
      return this.Mp[id0][id1];
    } else if (key.equals("mpMax")) {
      return this.MpMax[id0][id1];
    }

    return 0;
  }

  /**
   * キャラクタデータの論理値を取得する
   * 
   * @param key 要素名
   * @return 値
   */
  public boolean getValueBoolean(String key) {

    if (key.equals("sealSpell")) {
      return this.SealSpell;
    } else if (key.equals("hide")) {
      return this.Hide;
    } else if (key.equals("notSpellCancel")) {
      return this.NotSpellCancel;
    } else if (key.equals("subweaponHalf")) {
      return this.SubweaponHalf;
    }

    return false;
  }

  /**
   * キャラクタデータの論理値を取得する
   * 
   * @param key 要素名
   * @param index 要素番号
   * @return 値
   */
  public boolean getValueBoolean(String key,int index) {

    if (key.equals("resist")) {
      return this.Resist[index];
    } else if (key.equals("attack")) {
      return this.Attack[index];
    } else if (key.equals("defense")) {
      return this.Defense[index];
    } else if (key.equals("attackAdd")) {
      return this.AttackAdd[index];
    }
    return false;
  }

  /**
   * キャラクタデータの整数値(Long)を取得する
   * 
   * @param key 要素名
   * @return 値
   */
  public long getValueLong(String key) {

    // An unknown key returns 0L.
    if (key.equals("gold")) {
      return this.Gold;
    } else if (key.equals("exp")) {
      return this.Exp;
    } else if (key.equals("nextExp")) {
      return this.NextExp;
    } else if (key.equals("nextUpExp")) {
      return this.NextUpExp;
    } else if (key.equals("marks")) {
      return this.Marks;
    }

    return 0L;
  }

  /**
   * キャラクタデータの文字列を取得する
   * 
   * @param key 要素名
   * @return 値
   */
  public String getValueStr(String key) {

    if (key.equals("dmg")) {
      return this.Dmg;
    } else if (key.equals("dmgSub")) {
      return this.DmgSub;
    } else if (key.equals("attackKind")) {
      return this.AttackKind;
    } else if (key.equals("attackKindSub")) {
      return this.AttackKindSub;
    } else if (key.equals("title")) {
      return this.Title;
    } else if (key.equals("transmigrates")) {
      return this.Transmigrates;
    }

    // An unknown key returns an empty string, not null.
    return "";
  }

  /**
   * キャラクタデータの文字列を取得する
   * 
   * @param key 要素名
   * @param num 配列要素番号
   * @return 値
   */
  public String getValueStr(String key,int num) {

    // "gm" returns the current class's general-correction formula for slots 0..9 and the string
    // "0" for any other index.
    if (key.equals("gm")) {
      if (num < 10 && num >= 0) {
        return this.Gm.GENERAL_CORRECTION[this.PcClass][num];
      } else {
        return "0";
      }
    } else if (key.equals("cdValue")) {
      return this.CD_Value.get(num);
    } else if (key.equals("cdResist")) {
      return this.CD_Resist.get(num);
    }

    return "";
  }

  /**
   * カスタムダメージで追加した値を削除する
   * 
   * @param key 要素名
   * @param num 要素配列番号
   */
  public void removeValue(String key,int num) {

    // num is a primitive int, so each call uses ArrayList.remove by index rather than by value,
    // and later entries shift down by one.
    if (key.equals("cdAttribute")) {
      this.CD_Attribute.remove(num);
    } else if (key.equals("cdTurn")) {
      this.CD_Turn.remove(num);
    } else if (key.equals("cdValue")) {
      this.CD_Value.remove(num);
    } else if (key.equals("cdResist")) {
      this.CD_Resist.remove(num);
    }
  }

  /**
   * カスタムダメージで追加した値を初期化する
   * 
   * @param key 要素名
   */
  public void clearValue(String key) {

    if (key.equals("cdAttribute")) {
      this.CD_Attribute.clear();
    } else if (key.equals("cdTurn")) {
      this.CD_Turn.clear();
    } else if (key.equals("cdValue")) {
      this.CD_Value.clear();
    } else if (key.equals("cdResist")) {
      this.CD_Resist.clear();
    }
  }

  /**
   * カスタムダメージで追加した配列要素数を返す
   * 
   * @param key 要素名
   * @return 値
   */
  public int getLength(String key) {

    if (key.equals("cdAttribute")) {
      return this.CD_Attribute.size();
    } else if (key.equals("cdTurn")) {
      return this.CD_Turn.size();
    } else if (key.equals("cdValue")) {
      return this.CD_Value.size();
    } else if (key.equals("cdResist")) {
      return this.CD_Resist.size();
    }

    return 0;
  }

  /**
   * ステータス異常表示
   * 
   * @return ステータス
   */
  public String getState() {

    String str;

    // The checks run in priority order: severe states 2 to 6 first, then sleep or faint,
    // restraint, fear (State 1), silence, seal and poison. A poisoned sleeping character therefore
    // shows as asleep.
    if (this.State == 2) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_PARALYZED");
    } else if (this.State == 3) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_STONED");
    } else if (this.State == 4) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_DEAD");
    } else if (this.State == 5) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_ASHED");
    } else if (this.State == 6) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_LOST");
    } else if (this.Asleep < 0) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_FAINTED");
    } else if (this.Asleep > 0) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_ASLEEP");
    } else if (this.NoBreath > 0) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_RESTRAINED");
    } else if (this.State == 1) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_AFRAID");
    } else if (this.Silence != 0) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_SILENCE");
    } else if (this.SealSpell) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_SEAL_SPELL");
    } else if (this.Poison > 0) {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_POISONED");
    } else {
      str = this.Gm.DEFAULT_MESAGE.get("STATUS_OK");
    }
    // The message is cut and then padded to exactly ten columns for the status table.
    str = this.Gm.FRAME.MP.strCut(str,10);
    str = this.Gm.FRAME.MP.strLengthFitBack(str,10);
    
    return str;
  }

  /**
   * PCが何個アイテムを所持しているかを返す
   * 
   * @return アイテム所持数
   */
  public int getItemNum() {

    int ret = 0;
    int max;
    int n;

    // Counts occupied slots from the front up to the class's item limit and stops at the first -1.
    // For Item {5, 9, -1, 7} the result is 2, so anything placed after a gap is not counted.
    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (n=0; n < max; n++) {
      if (this.Item[n] > -1) {
        ret++;
      } else {
        break;
      }
    }

    return ret;
  }

  /**
   * アイテム所持の空き数を返す
   * 
   * @return アイテム所持の空き数
   */
  public int getItemSpaceNum() {
    // Free room is the class limit minus the packed count; with a limit of 8 and three items held
    // this gives 5.
    return this.Gm.CLASS_ITEM[this.PcClass] - this.getItemNum();
  }

  /**
   * 指定したアイテムを所持しているかを調べる
   * 
   * @param id アイテムID
   * @return 所持しているアイテム番号/所持していない場合-1
   */
  public int haveItem(int id) {

    int ret = -1;
    int max;
    int n;

    // Returns the first slot holding the id, searching only up to the class limit and stopping at
    // the end of the packed list.
    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      if (this.Item[n] == id) {
        ret = n;
        break;
      }
    }

    return ret;
  }

  /**
   * 指定したアイテムを所持しているかを調べる
   * 
   * @param id アイテムID
   * @param equip 装備状態( 0=未装備のみ, 1=呪われアイテム以外, 2=装備を問わない)
   * @return 所持しているアイテム番号/所持していない場合-1
   */
  public int haveItem(int id, int equip) {

    int ret = -1;
    int max;
    int n;

    // Any equip argument outside 0..2 is treated as 2, which accepts every slot.
    if (equip < 0 || equip > 2) {
      equip = 2;
    }

    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      // With equip 0, slots whose Equip is 1 or 3 are skipped; with equip 0 or 1, cursed slots
      // (Equip 2) are skipped. Example: Equip[n]=3 with equip=1 passes both tests and matches,
      // while Equip[n]=2 with equip=1 fails the second test.
      if (this.Item[n] == id && (this.Equip[n] != 1 && this.Equip[n] != 3 || equip != 0) && (this.Equip[n] != 2 || equip >= 2)) {
        ret = n;
        break;
      }
    }

    return ret;
  }

  /**
   * 指定したアイテムを所持しているかを調べ、所持数を返す
   * 
   * @param id アイテムID
   * @param equip 装備状態( 0=未装備のみ, 1=呪われアイテム以外, 2=装備を問わない)
   * @return 所持しているアイテムの数
   */
  public int haveItemNum(int id, int equip) {

    int num = 0;
    int max;
    int n;

    if (equip < 0 || equip > 2) {
      equip = 2;
    }

    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      // Uses the same equip filter as haveItem but counts every match instead of stopping at the
      // first.
      if (this.Item[n] == id && (this.Equip[n] != 1 && this.Equip[n] != 3 || equip != 0) && (this.Equip[n] != 2 || equip >= 2)) {
        num++;
      }
    }

    return num;
  }

  /**
   * 戦闘中に使用可能なアイテムを調べる
   * 
   * @return 使用可能アイテム数
   */
  public int haveItemBattle() {

    int num = 0;
    int max;
    int n;
    int mode;
    String[] tmpStr;

    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      // Items flagged USE_EQUIP are counted only when this character passes the item's equipCheck.
      if (this.Gm.ITEM[this.Item[n]].USE_EQUIP && !this.Gm.ITEM[this.Item[n]].equipCheck(this)) {
        continue;
      }

      // USE is split on "</>" and its first field is read as an integer use mode. Only modes 0 and
      // 2 count, a USE with no separator is ignored, and a non-numeric first field makes parseInt
      // throw NumberFormatException.
      tmpStr = this.Gm.ITEM[this.Item[n]].USE.split("</>");

      if (tmpStr.length > 1) {
        mode = Integer.parseInt(tmpStr[0]);
        if (mode == 0 || mode == 2) {
          num++;
        }
      }
    }

    return num;
  }

  /**
   * 持ち物の空いている場所にアイテムを入れる
   * 
   * @param id アイテムID
   * @param decided アイテムの鑑定状態
   * @return true=アイテムを入れられた false=アイテムはもう入らない
   */
  public boolean putItem(int id, int decided) {

    int i = 0;
    int max;
    
    // i ends as the index of the first empty slot, which is also the packed count.
    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (int n=0;n < max; n++) {
      if (this.Item[n] > -1) {
        i++;
      } else {
        break;
      }
    }
    if (i < this.Gm.CLASS_ITEM[this.PcClass]) {
      // A negative id writes nothing but still returns true when there is room, so callers can
      // test for space.
      if (id < 0) {
        return true;
      }
      // A new item always goes in unequipped, with the given identified state.
      this.Item[i] = id;
      this.Gm.Sd.Item[this.PC_NUM][i] = id;
      this.ItemDecided[i] = (byte)decided;
      this.Gm.Sd.ItemDecided[this.PC_NUM][i] = (byte)decided;
      this.Equip[i] = 0;
      this.Gm.Sd.Equip[this.PC_NUM][i] = 0;
      return true;
    }

    return false;
  }

  /**
   * 持ち物の空いている場所にアイテムを入れる
   * 
   * @param id アイテムID
   * @param decided アイテムの鑑定状態
   * @return アイテムを入れた位置 入らない場合は-1
   */
  public int putItemReturnNum(int id, int decided) {

    int i = 0;
    int max;

    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (int n=0;n < max; n++) {
      if (this.Item[n] > -1) {
        i++;
      } else {
        break;
      }
    }
    // Unlike putItem, a negative id returns -1 even when there is room, so -1 can mean either no
    // space or no item.
    if (i < this.Gm.CLASS_ITEM[this.PcClass]) {
      if (id < 0) {
        return -1;
      }
      this.Item[i] = id;
      this.Gm.Sd.Item[this.PC_NUM][i] = id;
      this.ItemDecided[i] = (byte)decided;
      this.Gm.Sd.ItemDecided[this.PC_NUM][i] = (byte)decided;
      this.Equip[i] = 0;
      this.Gm.Sd.Equip[this.PC_NUM][i] = 0;
      return i;
    }

    return -1;
  }

  /**
   * 指定したアイテムを削除する
   * 
   * @param id 削除するアイテムの要素番号
   */
  public void deleteItem(int id) {
    // Shifts every later slot left by one across the whole twelve-slot array, not just the class
    // limit. Each step blanks slot n and then pulls slot n+1 into it. Example: {3,4,5,-1} with id
    // 0 becomes {4,5,-1,-1}. Vacated slots end with ItemDecided 0 and Equip 0.
    for (int n=id;n < this.Item.length; n++) {
      this.Item[n] = -1;
      this.ItemDecided[n] = 0;
      this.Equip[n] = 0;
      if (n+1 < this.Item.length) {
        this.Item[n] = this.Item[n+1];
        this.Item[n+1] = -1;
        this.ItemDecided[n] = this.ItemDecided[n+1];
        this.ItemDecided[n+1] = 0;
        this.Equip[n] = this.Equip[n+1];
        this.Equip[n+1] = 0;
      }
    }

    // After the shift, all twelve slots are copied to Sd, because every slot from id onward may
    // have changed.
    for (int n=0;n < this.Item.length; n++) {
      this.Gm.Sd.Item[this.PC_NUM][n] = this.Item[n];
      this.Gm.Sd.ItemDecided[this.PC_NUM][n] = this.ItemDecided[n];
      this.Gm.Sd.Equip[this.PC_NUM][n] = this.Equip[n];
    }
  }

  /**
   * 指定したアイテムを削除する
   * 
   * @param id アイテムID
   * @param equip 装備状態( 0=未装備のみ, 1=呪われアイテム以外, 2=装備を問わない)
   * @return true=指定アイテムを削除した false=指定アイテムがない
   */
  public boolean deleteItem2(int id, int equip) {

    int max;
    boolean ret = false;

    // Deletes only the first slot that passes the same equip filter as haveItem; later duplicates
    // are kept.
    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (int n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      if (this.Item[n] == id && (this.Equip[n] != 1 && this.Equip[n] != 3 || equip != 0) && (this.Equip[n] != 2 || equip >= 2)) {
        this.deleteItem(n);
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * 指定したアイテムを削除する
   * 
   * @param id アイテムID
   * @param equip 装備状態( 0=未装備のみ, 1=呪われアイテム以外, 2=装備を問わない)
   * @param item_num 削除対象から除く持ち物位置
   * @return 削除したアイテムの位置 削除しなかった場合は-1
   */
  public int deleteItem2(int id,int equip,int item_num) {

    int ret = -1;
    int max;

    max = this.Gm.CLASS_ITEM[this.PcClass];
    for (int n=0; n < max; n++) {
      if (this.Item[n] == -1) {
        break;
      }
      // Same as the two-argument form, but the slot item_num is never chosen. The returned index
      // is where the item sat before the left shift, so any slot after it has moved down by one.
      if (this.Item[n] == id && n != item_num && (this.Equip[n] != 1 && this.Equip[n] != 3 || equip != 0) && (this.Equip[n] != 2 || equip >= 2)) {
        this.deleteItem(n);
        ret = n;
        break;
      }
    }

    return ret;
  }

  /**
   * 交易に出すことができるアイテムがあるかを調べる
   * 
   * @return アイテム番号( -1 = ない)
   */
  public int tradePossibleItem() {

    int max;
    int ret = -1;
    
    max = this.Gm.CLASS_ITEM[this.PcClass];
    // Scans from the last allowed slot backward and returns the highest occupied slot whose Equip
    // is 0; equipped, cursed and sub-weapon slots are all excluded.
    for (int i=max-1;i >= 0; i--) {
      if (this.Item[i] != -1 && this.Equip[i] < 1) {
        ret = i;
        break;
      }
    }
    
    return ret;
  }

  /**
   * 指定したアイテムの状態を含めた名前を表示する
   * 
   * @param id アイテム持ち物位置
   * @return アイテム名
   */
  public String getItemStr(int id) {

    StringBuffer sb = new StringBuffer("");
    int n;

    n = this.Item[id];

    if (n > -1) {
      // The one-character marker is "*" for equipped or sub-weapon, "-" for cursed, "#" for an
      // item this character cannot equip and a space otherwise. Items whose EQUIP_REQ_CLASS is "-"
      // always get a space.
      if (!this.Gm.ITEM[n].EQUIP_REQ_CLASS.equals("-")) {
        if (this.Equip[id] == 1 || this.Equip[id] == 3) {
          sb.append("*");
        } else if (this.Equip[id] == 2) {
          sb.append("-");
        } else if (!this.Gm.ITEM[n].equipCheck(this)) {
          sb.append("#");
        } else {
          sb.append(" ");
        }
      } else {
        sb.append(" ");
      }
      if (this.ItemDecided[id] == 1) {
        sb.append(this.Gm.ITEM[n].NAME);
      } else {
        sb.append("?");
        sb.append(this.Gm.ITEM[n].NAME_UNDECIDED);
      }
    }
    
    // The text is padded to 25 columns; an empty slot yields only padding.
    return this.Gm.FRAME.MP.strLengthFitBack(sb.toString(),25);
  }

  /**
   * 指定したアイテム名を表示する
   * 
   * @param id アイテム持ち物位置
   * @return アイテム名
   */
  public String getItemStr2(int id) {

    StringBuffer sb = new StringBuffer(" ");
    int n;

    n = this.Item[id];

    if (n > -1) {
      // Same naming rule as getItemStr but without the equip marker, only a leading space.
      if (this.ItemDecided[id] == 1) {
        sb.append(this.Gm.ITEM[n].NAME);
      } else {
        sb.append("?");
        sb.append(this.Gm.ITEM[n].NAME_UNDECIDED);
      }
    }

    return this.Gm.FRAME.MP.strLengthFitBack(sb.toString(),25);
  }

  /**
   * 呪文を習得したかを設定する
   * 
   * @param kind 呪文カテゴリ
   * @param level 呪文レベル
   * @param number 配列番号
   * @param check true=習得した false=習得していない
   */
  public void setSpell(int kind, int level, int number, boolean check) {
    // Sets one learned-spell flag and mirrors it to Sd; no MP is recalculated, so gainedMp or
    // gainedMpMinimum must be called to match.
    this.Spell[kind][level][number] = check;
    this.Gm.Sd.Spell[this.PC_NUM][kind][level][number] = check;
  }

  /**
   * 呪文を習得したかを取得する
   * 
   * @param kind 呪文カテゴリ
   * @param level 呪文レベル
   * @param number 配列番号
   * @return true=習得した false=習得していない
   */
  public boolean getSpell(int kind, int level, int number) {
    return this.Spell[kind][level][number];
  }

  /**
   * 習得済みの呪文のうち指定した場面で唱えられるものを調べる
   * 
   * @param kind 呪文カテゴリ
   * @param level 呪文レベル
   * @param mode 戦闘/非戦闘どちらで唱えることができるか(0=指定なし、1=戦闘のみ, 2=非戦闘のみ)
   * @return 該当する呪文位置
   */
  public int[] getLearnedSpell(int kind, int level, int mode) {

    int i;
    int tmpMode;
    int max;
    int [] ret;
    ArrayList<Integer> tmpArr = new ArrayList<Integer>();
    String[] tmpStr;

    for (i=0; i < 6; i++) {
      if (this.Gm.SPELL[kind][level][i] != null) {
        if (!this.Gm.SPELL[kind][level][i].equals("") && this.Spell[kind][level][i]) {
          // Spell definitions are "<>"-separated, and the second field is the casting scene. A
          // definition without it counts as scene 0 (usable anywhere).
          tmpStr = this.Gm.SPELL[kind][level][i].split("<>");
          if (tmpStr.length > 1) {
            tmpMode = Integer.parseInt(tmpStr[1]);
          } else {
            tmpMode = 0;
          }
          // mode 0 returns every learned spell. Modes 1 and 2 accept spells of scene 0 or the same
          // scene. mode 3 accepts only scene-3 spells, because scene 0 is accepted only for modes
          // up to 2. Example: with mode 1, a scene-2 spell is left out and a scene-0 spell is
          // kept.
          if (mode == 0 || (tmpMode == 0 && mode <= 2) || mode == tmpMode) {
            tmpArr.add(i);
          }
        }
      }
    }

    max = tmpArr.size();
    ret = new int[max];
    if (ret.length > 0) {
      for (i=0;i < max; i++) {
        ret[i] = tmpArr.get(i);
      }
    }

    return ret;
  }

  /**
   * HP修正を加える
   * 
   * @param num HP修正値
   */
  public void hpPlus(int num) {

    // Nothing happens for State 4 or above, so dead, ashed or lost characters neither heal nor
    // take damage here.
    if (this.State < 4) {
      this.Hp += num;
      if (this.Hp > this.HpMax) {
        this.Hp = this.HpMax;
      }
      // Falling below 1 HP sets HP to 0 and State to dead, adds one death capped at 999, cures
      // poison and runs reset and check. Example: Hp 5 with num -7 gives -2, which becomes 0 and
      // death.
      if (this.Hp < 1) {
        this.Hp = 0;
        this.State = 4;
        this.Gm.Sd.State[this.PC_NUM] = 4;
        this.Rip += 1;
        if (this.Rip > 999) {
          this.Rip = 999;
        }
        this.Gm.Sd.Rip[this.PC_NUM] = this.Rip;
        this.Poison = 0;
        this.Gm.Sd.Poison[this.PC_NUM] = 0;
        this.reset();
        this.check();
      }
      this.Gm.Sd.Hp[this.PC_NUM] = this.Hp;
    }
  }

  /**
   * MPダメージ
   * 
   * @param num ダメージ値
   * @return true=ダメージが入った false=ダメージが入らなかった
   */
  public boolean mpDamage(int num) {

    boolean ret = false;
    int m, n;
    int tmpNum;
    int sqt = 0;
    ArrayList<Integer> arr = new ArrayList<Integer>();

    // Negative damage returns false at once; zero damage also returns false, because the loop
    // exits before removing anything.
    if (num < 0) {
      return ret;
    }

    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        if (this.Mp[m][n] > 0) {
          // Each (kind, level) with MP left is packed as kind*10+level and split again with /10
          // and %10, which gives back the level only while it is below 10.
          arr.add(m * 10 + n);
        }
      }
    }

    while (true) {
      if (num > 0 && arr.size() > 0) {
        ret = true;
        // dice(1,size) minus one is used as a list index. One point is taken from that level, and
        // the level leaves the pool once it hits 0, so further points go only to levels that still
        // have MP.
        sqt = this.Gm.dice(1,arr.size());
        sqt--;
        tmpNum = arr.get(sqt);
        m = tmpNum / 10;
        n = tmpNum % 10;
        this.Mp[m][n] -= 1;
        this.Gm.Sd.Mp[this.PC_NUM][m][n] = this.Mp[m][n];
        if (this.Mp[m][n] < 1) {
          arr.remove(sqt);
        }
      } else {
        break;
      }
      num--;
    }

    return ret;
  }

  /**
   * 名前リスト用表示
   * 
   * @param type true=パーティ所属を表示する
   * @return 表示文字列
   */
  public String nameListStr(boolean type) {

    // The name is padded to 21 columns, followed by a six-column level label and a six-column
    // level number.
    StringBuffer sb = new StringBuffer(this.Gm.FRAME.MP.strLengthFitBack(this.Name,21));
    sb.append(this.Gm.FRAME.MP.strLengthFit(this.Gm.FRAME.MP.strCut(this.Gm.DEFAULT_MESAGE.get("LEVEL"),6),6));
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(String.valueOf(this.Level),6));
    // When type is true and the character is in a party, "OUT PT" and the 1-based party number are
    // shown. A space keeps one-digit numbers aligned, so party index 2 gives "OUT PT 3".
    if (this.PartyNum > -1 && type) {
      sb.append("OUT PT");
      if (this.PartyNum+1 < 10) {
        sb.append(" ");
      }
      sb.append(String.valueOf(this.PartyNum+1));
      sb.append("   ");
    } else {
      // A healthy character with State 0 or below and no poison shows race, alignment and class
      // abbreviations; anyone else shows the ten-column getState text.
      if (this.State <= 0 && this.Poison <= 0) {
        sb.append(this.Gm.FRAME.MP.strLengthFit(this.Gm.RACE_ABBR[this.Race],4));
        sb.append("-");
        sb.append(this.Gm.ALIGNMENT_ABBR[this.Alignment]);
        sb.append("-");
        sb.append(this.Gm.FRAME.MP.strLengthFitBack(this.Gm.PC_CLASS_ABBR[this.PcClass],4));
      } else {
        sb.append(this.getState());
        sb.append(" ");
      }
    }
    
    return sb.toString();
  }

  /**
   * 名前リスト用表示2
   * 
   * @return 表示文字列
   */
  public String nameListStr2() {

    // Title (7 columns), name (21), level label (6), level (5), full alignment name (9) and sex
    // name, with no truncation of the last field.
    StringBuffer sb = new StringBuffer(this.Gm.FRAME.MP.strLengthFitBack(this.Title,7));
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(this.Name,21));
    sb.append(this.Gm.FRAME.MP.strLengthFit(this.Gm.FRAME.MP.strCut(this.Gm.DEFAULT_MESAGE.get("LEVEL"),6),6));
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(String.valueOf(this.Level),5));
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(this.Gm.ALIGNMENT[this.Alignment],9));
    sb.append(this.Gm.SEX[this.Sex]);
    return sb.toString();
  }

  /**
   * ステータス表用状態表示用
   * 
   * @return 表示文字列
   */
  public String statusListStr() {

    StringBuffer sb;

    // A leading "@" marks a NextExp below 1, as computed by the last check.
    if (this.NextExp < 1) {
      sb = new StringBuffer("@");
    } else {
      sb = new StringBuffer(" ");
    }
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(this.Name,21));
    sb.append(this.Gm.FRAME.MP.strLengthFit(this.Gm.RACE_ABBR[this.Race],4));
    sb.append("-");
    sb.append(this.Gm.ALIGNMENT_ABBR[this.Alignment]);
    sb.append("-");
    sb.append(this.Gm.FRAME.MP.strLengthFitBack(this.Gm.PC_CLASS_ABBR[this.PcClass],5));
    sb.append(this.Gm.FRAME.MP.strLengthFit(String.valueOf(this.Ac2),3));
    sb.append(this.Gm.digitMatch(this.Hp,6));
    // "+" or "-" after the HP figure shows whether HpPlus, the per-turn HP change, is positive or
    // negative.
    if (this.HpPlus > 0) {
      sb.append("+");
      sb.append("/ ");
    } else if (this.HpPlus < 0) {
      sb.append("-");
      sb.append("/ ");
    } else {
      sb.append(" / ");
    }
    // A chosen command (codes 0 to 7) is shown by name in place of the max-HP column. An unlisted
    // code gives empty padding.
    if (this.Action[0] > -1) {
      int i = this.Action[0];
      String tmpStr = "";
      if (i == 0) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT");
      } else if (i == 1) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_HIDE");
      } else if (i == 2) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH");
      } else if (i == 3) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_BREATH");
      } else if (i == 4) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_PARRY");
      } else if (i == 5) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_ITEM");
      } else if (i == 6) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_SPELL");
      } else if (i == 7) {
        tmpStr = this.Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL");
      }
      sb.append(this.Gm.FRAME.MP.strLengthFitBack(tmpStr,10));
    } else if (this.State == 0 && this.Asleep == 0 && this.NoBreath <= 0 && this.Silence == 0 && !this.SealSpell && this.Poison <= 0) {
      sb.append(this.Gm.digitMatch(this.HpMax,5));
    } else {
      sb.append(this.getState());
    }

    return sb.toString();
  }

  /**
   * 成長後HP算出
   * 
   * @return 成長後HP
   */
  public int gainedHp() {

    int ret;

    // The class HP formula gives the new total, and the current HpMax is subtracted to get the
    // gain, with a floor of 1. Example: formula 30 and HpMax 24 gives 6, while formula 20 gives
    // -4, which becomes 1.
    ret = this.Gm.pcCalculation(this.Gm.CLASS_HP_ADD[this.PcClass],this.PC_NUM) - this.HpMax;

    if (ret < 1) {
      ret = 1;
    }

    return ret;
  }

  /**
   * 成長後呪文算出
   * 
   * @return true=呪文を覚えた false=呪文を覚えなかった
   */
  public boolean learnedSpell() {
    boolean ret = false;

    int k,m,n;
    int sqt;
    int percent;
    ArrayList<Integer> remain = new ArrayList<Integer>();

    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        if (this.learnedSpellPossible(m,n)) {
          // A level is rolled on only if learnedSpellPossible allows it. Each success learns one
          // spell and lowers the chance by SPELL_LEARNED_PROB_DEC. With a start of 70 and a
          // decrement of 30, the thresholds go 70, 40, 10 and then -20.
          percent = this.Gm.pcCalculation(this.Gm.SPELL_LEARNED_PROB[m],this.PC_NUM);
          while (percent >= this.Gm.dice(1,100)) {
            remain.clear();
            for (k=0; k < 6; k++) {
              // Candidates are slots with a non-empty definition, not marked SPELL_NOT_LEARNED and
              // not yet known; the loop ends early when none remain.
              if (!this.Gm.SPELL[m][n][k].equals("") && !this.Gm.SPELL_NOT_LEARNED[m][n][k] && !this.Spell[m][n][k]) {
                remain.add(k);
              }
            }
            if (remain.size() == 0) {
              break;
            }
            sqt = this.Gm.dice(1,remain.size()) - 1;
            sqt = remain.get(sqt);

            this.Spell[m][n][sqt] = true;
            this.Gm.Sd.Spell[this.PC_NUM][m][n][sqt] = true;
            percent -= this.Gm.pcCalculation(this.Gm.SPELL_LEARNED_PROB_DEC,this.PC_NUM);
            ret = true;
          }

          // With LEAST_ONE_LEARNS_SPELL on, a level that is still empty after the rolls gets one
          // random learnable spell. This applies only to levels that passed learnedSpellPossible.
          if (this.Gm.LEAST_ONE_LEARNS_SPELL) {
            k = 1;
            for (int i=0; i < 6; i++) {
              if (this.Spell[m][n][i]) {
                k = 0;
                break;
              }
            }
            if (k != 0) {
              remain.clear();
              for (k=0; k < 6; k++) {
                if (!this.Gm.SPELL[m][n][k].equals("") && !this.Gm.SPELL_NOT_LEARNED[m][n][k] && !this.Spell[m][n][k]) {
                  remain.add(k);
                }
              }
              if (remain.size() > 0) {
                sqt = this.Gm.dice(1,remain.size()) - 1;
                sqt = remain.get(sqt);

                this.Spell[m][n][sqt] = true;
                this.Gm.Sd.Spell[this.PC_NUM][m][n][sqt] = true;
                ret = true;
              }
            }
          }
        }
      }
    }

    return ret;
  }

  /**
   * 成長後MP算出
   */
  public void gainedMp() {
    int k,m,n;
    int sqt;
    int max;

    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      // Only spell kinds whose class base level (CLASS_LEARNED_SPELL[class][kind][0]) is nonzero
      // can gain MP in this first pass.
      if (this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][0] != 0) {
        for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
          if (this.MpMax[m][n] < this.Gm.SPELL_MPMAX) {
            sqt = 0;
            // sqt works only as a flag here; the loop stops at the first known spell, so sqt is 0
            // or 1.
            for (k=0; k < 6; k++) {
              if (this.Spell[m][n][k]) {
                sqt++;
                break;
              }
            }
            if (sqt != 0) {
              // The level needed for an MP gain at spell level n is base + step*n + the
              // MPMAX_UP[kind][1] formula. Example: base 1, step 2 and formula 0 at n=2 needs
              // character level 5, and the gain is the MPMAX_UP[kind][2] formula added to both
              // MpMax and Mp.
              max = this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][0] + this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][1] * n + this.Gm.pcCalculation(this.Gm.MPMAX_UP[m][1],this.PC_NUM);
              if (this.Level >= max) {
                max = this.Gm.pcCalculation(this.Gm.MPMAX_UP[m][2],this.PC_NUM);
                this.MpMax[m][n] += max;
                this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
                this.Mp[m][n] += max;
                this.Gm.Sd.Mp[this.PC_NUM][m][n] = this.Mp[m][n];
              }
            }
          }
        }
      }
    }

    // Second pass over every kind: MpMax is capped at SPELL_MPMAX, and otherwise raised to at
    // least the MPMAX_UP[kind][0] formula times the number of known spells. Mp grows by the same
    // difference. Example: a per-spell value of 1 with 3 spells known lifts MpMax from 2 to 3 and
    // adds 1 to Mp.
    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        if (this.MpMax[m][n] >= this.Gm.SPELL_MPMAX) {
          this.MpMax[m][n] = this.Gm.SPELL_MPMAX;
          this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
        } else {
          max = 0;
          for (k=0; k < 6; k++) {
            if (this.Spell[m][n][k]) {
              max++;
            }
          }
          max = this.Gm.pcCalculation(this.Gm.MPMAX_UP[m][0],this.PC_NUM) * max;
          if (this.MpMax[m][n] < max) {
            sqt = max - this.MpMax[m][n];
            this.MpMax[m][n] = (byte)max;
            this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
            this.Mp[m][n] += sqt;
            this.Gm.Sd.Mp[this.PC_NUM][m][n] = this.Mp[m][n];
          }
        }
      }
    }
  }

  /**
   * 指定した呪文のカテゴリにあるレベルで覚えるチャンスがあるかを判定する
   * 
   * @param m 魔法カテゴリ
   * @param n 魔法レベル
   * @return true=覚えるチャンスあり false=覚えるチャンスがない
   */
  private boolean learnedSpellPossible(int m, int n) {

    boolean ret = true;
    boolean check = false;
    boolean check2 = false;
    int i;

    // check records whether any defined slot is already known, and check2 whether any defined slot
    // is still unknown.
    for (i=0; i < 6; i++) {
      if (!this.Gm.SPELL[m][n][i].equals("")) {
        if (this.Spell[m][n][i]) {
          check = true;
        } else {
          check2 = true;
        }
      }
    }

    // A level with nothing left to learn is closed. A level with no spell known yet needs the
    // class to have this kind and a character level of at least base + step*n. Example: base 3 and
    // step 2 at n=1 needs level 5. Once a level has one spell known, it stays open whatever the
    // character level.
    if (!check2) {
      ret = false;
    } else if (!check) {
      if (this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][0] == 0) {
        ret = false;
      } else if (this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][0] + this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][1] * n > this.Level) {
        ret = false;
      }
    }

    return ret;
  }

  /**
   * MP成長後の最低保証MPをセットする
   */
  public void gainedMpMinimum() {

    int k, m, n;
    int max;

    // Applies the same cap and per-spell floor as gainedMp's second pass, but raises only MpMax
    // and leaves Mp unchanged.
    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        if (this.MpMax[m][n] >= this.Gm.SPELL_MPMAX) {
          this.MpMax[m][n] = this.Gm.SPELL_MPMAX;
          this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
        } else {
          max = 0;
          for (k=0; k < 6; k++) {
            if (this.Spell[m][n][k]) {
              max++;
            }
          }
          max = this.Gm.pcCalculation(this.Gm.MPMAX_UP[m][0],this.PC_NUM) * max;
          if (this.MpMax[m][n] < max) {
            this.MpMax[m][n] = (byte)max;
            this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
          }
        }
      }
    }
  }

  /**
   * 職業を変更した場合魔法レベルを引き下げる
   */
  public void changeClassDownMp() {

    int k, m, n;
    int max;

    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        // Only kinds the current class cannot learn are touched, so this is meant to run after
        // PcClass has changed. MpMax there is cut to the per-spell floor times the number of known
        // spells. Mp is not lowered here; check later clamps it to the new MpMax.
        if (this.Gm.CLASS_LEARNED_SPELL[this.PcClass][m][0] == 0) {
          max = 0;
          for (k=0; k < 6; k++) {
            if (this.Spell[m][n][k]) {
              max++;
            }
          }
          max = this.Gm.pcCalculation(this.Gm.MPMAX_UP[m][0],this.PC_NUM) * max;
          if (this.MpMax[m][n] > max) {
            this.MpMax[m][n] = (byte)max;
            this.Gm.Sd.MpMax[this.PC_NUM][m][n] = this.MpMax[m][n];
          }
        }
      }
    }
  }

  /**
   * 指定した職業に変更できるかをチェックする
   * 
   * @param index 職業番号
   * @return true=変更可 false=変更不可
   */
  public boolean changeClassCheck(int index) {

    boolean ret;
    int i, n;

    ret = true;
    // The while(true) loop runs at most once and uses break to exit on the first failed rule.
    while (true) {
      if (index >= this.Gm.PC_CLASS.length) {
        ret = false;
        break;
      }
      // A change is refused while any cursed item is equipped, when the new class forbids this sex
      // or alignment, or when the held items exceed the new class's limit.
      if (this.cursedCheck() > -1) {
        ret = false;
        break;
      }
      if (!this.Gm.CLASS_SEX[index][this.Sex]) {
        ret = false;
        break;
      }
      if (!this.Gm.CLASS_ALI[index][this.Alignment]) {
        ret = false;
        break;
      }
      if (this.getItemNum() > this.Gm.CLASS_ITEM[index]) {
        ret = false;
        break;
      }
      i = 0;
      n = this.Gm.ABILITY.length;
      // Any ability below the new class's requirement (CLASS_ABI) blocks the change; base Ability
      // is compared, not the item-boosted Ability2.
      for (int k=0;k < n; k++) {
        if (this.Gm.CLASS_ABI[index][k] > this.Ability[k]) {
          i++;
          break;
        }
      }
      if (i != 0) {
        ret = false;
        break;
      }
      break;
    }
    
    return ret;
  }

  /**
   * 装備しているアイテムがあるかを調べる
   * 
   * @return true=アイテムを装備している false=装備しているアイテムがない
   */
  public boolean equipedCheck() {

    boolean ret = false;
    int max;
    
    max = this.Equip.length;
    // Checks all twelve Equip entries without stopping at the first empty slot; deleteItem sets
    // Equip to 0 in every slot it empties.
    for (int i=0;i < max; i++) {
      if (this.Equip[i] > 0) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * 指定したカテゴリの装備中アイテムの位置を調べる
   * 
   * @param type 種類(0=武器, 1=盾, 2=兜, 3=鎧, 4=指輪, 5=アクセサリ, 6=特殊アイテム, 7=可変武器)
   * @return 持ち物場所(-1=装備していない)
   */
  public int kindEquipedItem(int type) {

    int ret = -1;
    int max;

    max = this.Equip.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // Type 7 finds a weapon in the sub-weapon slot (Equip 3). Any other type matches only Equip
      // 1, so cursed items (Equip 2) are never returned here.
      if (type == 7) {
        if (this.Equip[n] == 3 && this.Gm.ITEM[this.Item[n]].TYPE == 0) {
          ret = n;
          break;
        }
      } else {
        if (this.Equip[n] == 1 && this.Gm.ITEM[this.Item[n]].TYPE == type) {
          ret = n;
          break;
        }
      }
    }
    
    return ret;
  }

  /**
   * 指定したアイテムのカテゴリを装備しているかを調べる
   * 
   * @param type 種類(0=武器, 1=盾, 2=兜, 3=鎧, 4=指輪, 5=アクセサリ, 6=特殊アイテム, 7=可変武器)
   * @return true=指定したカテゴリのアイテムを装備している false=指定したカテゴリのアイテムを装備していない
   */
  public boolean kindEquipedCheck(int type) {

    boolean ret = false;
    int max;

    max = this.Equip.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      if (type == 7) {
        if (this.Equip[n] == 3 && this.Gm.ITEM[this.Item[n]].TYPE == 0) {
          ret = true;
          break;
        }
      } else {
        // Unlike kindEquipedItem, this also counts cursed (Equip 2) items of the type as equipped.
        if ((this.Equip[n] == 1 || this.Equip[n] == 2) && this.Gm.ITEM[this.Item[n]].TYPE == type) {
          ret = true;
          break;
        }
      }
    }
    
    return ret;
  }

  /**
   * 指定したアイテムのカテゴリを装備しているかを調べ、装備しているなら呪われているかを調べる
   * 
   * @param type 種類(0=武器, 1=盾, 2=兜, 3=鎧, 4=指輪, 5=アクセサリ, 6=特殊アイテム, 7=可変武器)
   * @return true=指定したアイテムのカテゴリを装備して呪われている false=指定したカテゴリのアイテムを装備しているが呪われていない
   */
  public boolean kindCursedCheck(int type) {

    boolean ret = false;
    int max;

    max = this.Equip.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      if (this.Equip[n] == 2 && this.Gm.ITEM[this.Item[n]].TYPE == type) {
        ret = true;
        break;
      }
    }
    
    return ret;
  }

  /**
   * 装備している武器を調べ、呪われている武器があるかを調べる
   * 
   * @return 位置(装備中の呪われていない武器, 装備中の呪われた武器, なし = -1)
   */
  public int weaponCursedCheck() {

    int equip = -1;
    int curse = -1;
    int num = -1;
    int max;

    max = this.Equip.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // A normally equipped weapon (Equip 1) wins at once. Otherwise the first cursed weapon is
      // returned. check uses this slot as the main weapon.
      if (this.Gm.ITEM[this.Item[n]].TYPE == 0) {
        if (this.Equip[n] == 1) {
          equip = n;
          break;
        }
        if (this.Equip[n] == 2 && curse == -1) {
          curse = n;
        }
        if (equip > -1 && curse > -1) {
          break;
        }
      }
    }

    if (equip > -1) {
      num = equip;
    } else if (curse > -1) {
      num = curse;
    }

    return num;
  }

  /**
   * 呪われたアイテムを装備しているかを調べる
   * 
   * @return -1 = 呪われたアイテムを装備していない
   */
  public int cursedCheck() {

    int ret = -1;
    int max;

    max = this.Item.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // Returns the first held slot with Equip 2, whatever its item type.
      if (this.Equip[n] == 2) {
        ret = n;
        break;
      }
    }

    return ret;
  }

  /**
   * 未鑑定アイテムがあるかを調べる
   * 
   * @return -1 = すべて鑑定済み
   */
  public int itemDecidedChack() {

    int ret = -1;
    int max;

    max = this.Item.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // Returns the first unidentified slot among held items, or -1.
      if (this.ItemDecided[n] == 0) {
        ret = n;
        break;
      }
    }

    return ret;
  }

  /**
   * 未鑑定アイテムをリスト形式で調べる
   * 
   * @param num 呪われていない装備中のアイテムを含むかを指定
   * @return 未鑑定アイテム持ち物位置
   */
  public String itemDecidedList(boolean num) {

    int max;
    StringBuffer sb = new StringBuffer();

    max = this.Item.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // && binds before ||, so with num true the list includes unidentified items that are not
      // cursed-equipped, and with num false only unequipped ones. Example: slots 1 and 4 produce
      // ",1,4", and the leading comma is then stripped to give "1,4"; no match gives "".
      if (this.ItemDecided[n] == 0 && (num && this.Equip[n] != 2 || this.Equip[n] == 0)) {
        sb.append(",");
        sb.append(String.valueOf(n));
      }
    }

    return this.Gm.replaceStr(sb.toString(),"^,","");
  }

  /**
   * 指定したアイテムを現在装備しているかを調べる
   * 
   * @param id アイテムID
   * @return true=アイテムを装備している false=アイテムを装備していない
   */
  public boolean itemEquipNow(int id) {

    int max;
    boolean ret = false;

    max = this.Equip.length;
    for (int n=0;n < max; n++) {
      // Scans all twelve slots, not only the packed ones, and reports true as soon as a slot
      // holding id has any Equip value above 0.
      if (this.Item[n] != id) {
        continue;
      }
      if (this.Equip[n] > 0) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * 装備していないサブ武器を所持しているかを調べる
   * 
   * @return true=所持している false=所持していない
   */
  public boolean subweaponCheck() {

    int max;
    boolean ret = false;

    max = this.Item.length;
    for (int n=0; n < max; n++) {
      if (this.Item[n] < 0) {
        break;
      }
      // A sub-weapon is a weapon (TYPE 0) whose WEAPON_TYPE is 2 and that is unequipped or already
      // in the sub slot (Equip 0 or 3).
      if (this.Gm.ITEM[this.Item[n]].TYPE == 0 && this.Gm.ITEM[this.Item[n]].WEAPON_TYPE == 2 && (this.Equip[n] == 0 || this.Equip[n] == 3)) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * 呪文を1つ以上覚えているかを調べる
   * 
   * @return true=どこか1箇所以上の呪文を覚えている false=どの呪文もまだ覚えていない
   */
  public boolean spellMaster() {

    boolean ret = false;
    int m, n;
    int i;

    // The outer loops test ret before each pass, so the search ends at the first learned spell
    // found.
    for (m=0; m < this.Gm.SPELL_KIND; m++) {
      if (ret) {
        break;
      }
      for (n=0; n < this.Gm.SPELL_LVMAX; n++) {
        if (ret) {
          break;
        }
        for (i=0; i < 6; i++) {
          if (this.Spell[m][n][i]) {
            ret = true;
            break;
          }
        }
      }
    }

    return ret;
  }

  /**
   * 経験値を与えたりして強制的にレベルアップさせる
   * 
   * @param num 現在のレベルより高いレベルにした場合レベルアップするがそれ以下や同じレベルを指定してもレベルダウンしない
   */
  public void levelUp(int num) {

    // A target above 99999 is ignored entirely, with no check and no experience adjustment.
    if (num > 99999) {
      return;
    }

    int tmpNum2;
    int i, max;
    long minExp;

    // Each level step raises Level by one, rolls new spells, grows MP, rolls abilities and adds
    // HP. A target at or below the current level skips growth, but the rest of the method still
    // runs.
    for (i=this.Level;i < num; i++) {
      this.Level++;
      this.learnedSpell();
      this.gainedMp();

      max = this.Gm.ABILITY.length;
      for (int n=0;n < max; n++) {
        // Each ability is first rolled against its change chance. A second roll against the down
        // chance lowers it by one; otherwise it rises by one when below the cap. The cap is
        // ABILITY_MAX when ABILITY_FIX is set, and race plus sex adjustment plus ABILITY_MAX
        // otherwise.
        if (this.Gm.pcCalculation(this.Gm.ABILITY_CHANGE_PROB[n],this.PC_NUM) >= this.Gm.dice(1,100)) {
          if (this.Gm.ABILITY_FIX) {
            tmpNum2 = this.Gm.ABILITY_MAX;
          } else {
            tmpNum2 = this.Gm.RACE_ABI[this.Race][n] + this.Gm.ABILITY_SEX[this.Sex][n] + this.Gm.ABILITY_MAX;
          }

          if (this.Gm.pcCalculation(this.Gm.ABILITY_DOWN_PROB[n],this.PC_NUM) >= this.Gm.dice(1,100)) {
            this.Ability[n]--;
          } else if (this.Ability[n] < tmpNum2) {
            this.Ability[n]++;
          }
        }
      }

      // HP stops growing once HpMax reaches 99999; when it grows, current HP rises by the same
      // amount.
      if (this.HpMax < 99999) {
        tmpNum2 = this.gainedHp();
        this.HpMax += tmpNum2;
        this.Hp += tmpNum2;
      }
    }

    // check clamps the stats and floors abilities at 0. The loop after it then raises any ability
    // below 1 to 1 and mirrors all abilities to Sd.
    this.check();

    max = this.Gm.ABILITY.length;
    for (i=0;i < max; i++) {
      if (this.Ability[i] < 1) {
        this.Ability[i] = 1;
      }
      this.Gm.Sd.Ability[this.PC_NUM][i] = this.Ability[i];
    }

    //現在のレベルに必要な最低経験値
    if (num < 2) {
      minExp = 0;
    } else {
      String strCalc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
      strCalc = this.Gm.replaceStr(strCalc,"pc\\.lv",String.valueOf(this.Level - 1));
      strCalc = this.Gm.substitutionPcGm(strCalc,"pc",this.PC_NUM);

      minExp = (long)this.Gm.strCalculation(strCalc);
    }
    if (this.Exp < minExp) {
      this.Exp = minExp;
    }

    this.Gm.Sd.Level[this.PC_NUM] = this.Level;
    this.Gm.Sd.Exp[this.PC_NUM] = this.Exp;
    this.Gm.Sd.HpMax[this.PC_NUM] = this.HpMax;
    this.Gm.Sd.Hp[this.PC_NUM] = this.Hp;

    // NextUpExp is recomputed for the new level; NextExp is derived from it on the next check.
    String strCalc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
    strCalc = this.Gm.substitutionPcGm(strCalc,"pc",this.PC_NUM);
    this.NextUpExp = (long)this.Gm.strCalculation(strCalc);
  }

  /**
   * 吸血などのレベルダウン処理を行う
   * 
   * @param num HPの比率計算に使う分母
   */
  public void drainCheck(int num) {

    // HpMax is scaled by Level/num and rounded down, with a floor of 1. Example: Level 8, num 10
    // and HpMax 50 give floor(0.8*50) = 40. Current HP is lowered to the new maximum when it is
    // higher.
    this.HpMax = (int)Math.floor((double)this.Level / num * this.HpMax);
    if (this.HpMax < 1) {
      this.HpMax = 1;
    }
    this.Gm.Sd.HpMax[this.PC_NUM] = this.HpMax;
    if (this.Hp > this.HpMax) {
      this.Hp = this.HpMax;
    }
    this.Gm.Sd.Hp[this.PC_NUM] = this.Hp;

    String str_calc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
    str_calc = this.Gm.substitutionPcGm(str_calc,"pc",this.PC_NUM);
    this.NextUpExp = (long)this.Gm.strCalculation(str_calc);
    // Experience is set to exactly the threshold for the current level, found by evaluating the
    // class formula at Level-1, or 0 when Level is 1 or lower.
    num = this.Level - 1;

    if (num < 1) {
      this.Exp = 0;
    } else {
      str_calc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
      str_calc = this.Gm.replaceStr(str_calc,"pc\\.lv",String.valueOf(num));
      str_calc = this.Gm.substitutionPcGm(str_calc,"pc",this.PC_NUM);
      this.Exp = (long)this.Gm.strCalculation(str_calc);
    }

    // Level is raised to 1 only after the experience step, which already treats any level below 2
    // as 0 experience.
    if (this.Level < 1) {
      this.Level = 1;
    }
    this.Gm.Sd.Level[this.PC_NUM] = this.Level;
    this.Gm.Sd.Exp[this.PC_NUM] = this.Exp;
  }

  /**
   * ステータスから行動可能か判定する
   * 
   * @return 行動できるか(true=できる,できない)
   */
  public boolean possibleToAction() {

    // Normal or afraid characters (State 0 or 1) can act, but only when Asleep is exactly 0.
    if (this.State < 2 && this.Asleep == 0) {
      return true;
    }
    return false;
  }

  /**
   * BOXスペルを唱えることができるかを調べ、可能ならIDを返す
   * 
   * @return 呪文ID(レベル*100+カテゴリ*10+番号) 唱えられない場合は-1
   */
  public int boxSpell() {

    String[] strArr;
    int ret = -1;
    int n, i, j;

    // Any nonzero State blocks box spells.
    if (this.State > 0) {
      return ret;
    }

    loop1:
      for (n=0; n < this.Gm.SPELL_KIND; n++) {
        // Levels are scanned from the highest down, so the first usable scene-3 spell found is at
        // the highest level with MP. Example: level index 3, kind 1 and slot 2 give ID 312.
        for (i=this.Gm.SPELL_LVMAX-1; i >= 0; i--) {
          for (j=0; j < 6; j++) {
            if (!this.Gm.SPELL[n][i][j].equals("")) {
              strArr = this.Gm.SPELL[n][i][j].split("<>");
              if (strArr[1].equals("3") && this.Spell[n][i][j] && !this.SealSpell && this.Mp[n][i] > 0) {
                ret = (i * 100) + (n * 10) + j;
                break loop1;
              }
            }
          }
        }
      }

    return ret;
  }

  /**
   * BOXスペルアイテムを使用できるかを調べ、可能なアイテム数を返す
   * 
   * @return 可能なBOXスペルアイテムの数
   */
  public int boxItem() {
    int i, max;
    int ret = 0;
    String[] strArr;

    if (this.State > 0) {
      return ret;
    }

    max = this.Item.length;
    for (i=0;i < max; i++) {
      if (this.Item[i] < 0) {
        break;
      }
      // Counts held items whose USE mode field is "3". Equip state and equipCheck are not tested.
      strArr = this.Gm.ITEM[this.Item[i]].USE.split("</>");
      if (strArr.length > 1) {
        if (strArr[0].equals("3")) {
          ret++;
        }
      }
    }

    return ret;
  }

  /**
   * 眠りの効果によるダメージ
   */
  public void damageAsleep() {

    int k;
    String str;

    if (this.Asleep > 0) {
      // The cure formula is written with "my." and is changed to "pc." so it is evaluated for this
      // character. A negative result removes nothing, and Asleep never drops below 0.
      str = this.Gm.replaceStr(this.Gm.CURE_ASLEEP_DMG,"my\\.","pc.");
      k = this.Gm.pcCalculation(str,this.PC_NUM);

      if (k < 0) {
        k = 0;
      }
      this.Asleep -= k;
      if (this.Asleep < 0) {
        this.Asleep = 0;
      }
    }
  }

  /**
   * ステータスの算出等を行う
   */
  public void check() {

    boolean uncurse = false;
    boolean applied = true;
    boolean acApplied = true;
    boolean equipCheck;
    int tmpNum;
    int tmpNum2;
    int atMinus;
    int weaponNum;
    int max;
    int n;
    String string;
    ItemModel item;

    // Resist, Attack and Defense all hold 15 entries, so one loop clears them.
    for (int i=0;i < this.Resist.length; i++) {
      this.Resist[i] = false;
      this.Attack[i] = false;
      this.Defense[i] = false;
    }

    max = this.Item.length;
    // An item id beyond the Gm.ITEM table is replaced by item 0, marked identified. If any slot
    // was replaced, every equip flag is cleared.
    for (int k=0;k < max; k++) {
      if (this.Item[k] >= 0) {
        if (this.Item[k] >= this.Gm.ITEM.length) {
          this.setValue("item",k,0);
          this.setValue("itemDecided",k,1);
          uncurse = true;
        }
      }
    }
    if (uncurse) {
      max = this.Equip.length;
      for (int j=0;j < max; j++) {
        this.setValue("equip",j,0);
      }
    }
    // An out-of-range race or class falls back to 0 before either is used as a table index below.
    if (this.Race >= this.Gm.RACE.length) {
      this.setValue("race",0);
    }
    if (this.PcClass >= this.Gm.PC_CLASS.length) {
      this.setValue("pcClass",0);
    }

    // When more items are held than the class allows, occupied slots from the class limit upward
    // are passed to deleteItem, which shifts the later items left.
    if (this.getItemNum() > this.Gm.CLASS_ITEM[this.PcClass]) {
      for (tmpNum=this.Gm.CLASS_ITEM[this.PcClass];tmpNum < this.Item.length; tmpNum++) {
        if (this.Item[tmpNum] > -1) {
          this.deleteItem(tmpNum);
        }
      }
    }

    if (this.Poison < 0) {
      this.Poison = 0;
      this.Gm.Sd.Poison[this.PC_NUM] = 0;
    } else if (this.Poison > 9999) {
      this.Poison = 9999;
      this.Gm.Sd.Poison[this.PC_NUM] = 9999;
    }

    // The sub-weapon slot is cleared when no main weapon is equipped or any equipped weapon is
    // cursed.
    if (this.weaponCursedCheck() == -1 || this.kindCursedCheck(0)) {
      tmpNum = this.kindEquipedItem(7);
      if (tmpNum > -1) {
        this.Equip[tmpNum] = 0;
      }
    }

    this.Lifetime = this.Gm.RACE_LIFETIME[this.Race];
    this.Ac = this.Gm.RACE_AC[this.Race];
    this.Healing = 0;

    // Resist flags come from the hex digits in the race's string. Index i is set when
    // Integer.toHexString(i) appears, so "3a" sets entries 3 and 10.
    string = this.Gm.RACE_RESIST[this.Race];
    for (int i=0;i < this.Resist.length; i++) {
      if (string.indexOf(Integer.toHexString(i)) > -1) {
        this.Resist[i] = true;
      } else {
        this.Resist[i] = false;
      }
    }
    // NotSpellCancel forces spell cancel to 0 and, further down, blocks items from adding to it.
    if (!this.NotSpellCancel) {
      this.SpellCancel = this.Gm.pcCalculation(this.Gm.RACE_SPELL_CANCEL[this.Race],this.PC_NUM);
    } else {
      this.SpellCancel = 0;
    }
    this.Hit = 0;
    this.At = 0;
    atMinus = 0;
    this.Range[0] = 0;
    this.Range[1] = 0;
    this.Dmg = "bareHands";
    this.DmgSub = "";
    this.AttackKind = "";
    this.AttackKindSub = "";
    this.GroupAtNum = 1;
    this.GroupAtNumSub = 1;
    this.SubweaponHalf = true;

    // The class's own attack attribute applies only when no equipped weapon has
    // CLASS_ATTACK_ADD_EQUIP. Class code 1 sets AttackAdd[0] and code 2 sets AttackAdd[1].
    applied = true;
    for (max=0;max < 5; max++) {
      this.AttackAdd[max] = false;
    }
    this.AttackPoison = 0;

    if (this.kindEquipedCheck(0)) {
      max = this.Equip.length;
      for (int i=0;i < max; i++) {
        if (this.Item[i] >= 0) {
          if (this.Gm.ITEM[this.Item[i]].TYPE == 0 && this.Equip[i] > 0) {
            if (this.Gm.ITEM[this.Item[i]].CLASS_ATTACK_ADD_EQUIP) {
              applied = false;
              break;
            }
          }
        } else {
          break;
        }
      }
    }

    if (applied) {
      if (this.Gm.CLASS_ATTACK_ADD[this.PcClass] == 1) {
        this.AttackAdd[0] = true;
      } else if (this.Gm.CLASS_ATTACK_ADD[this.PcClass] == 2) {
        this.AttackAdd[1] = true;
      }
    }

    this.ThiefLv = this.Gm.CLASS_THIEF[this.PcClass];

    if (this.Level < 0) {
      this.Level = 0;
      this.Gm.Sd.Level[this.PC_NUM] = 0;
    } else if (this.Level > 99999) {
      this.Level = 99999;
      this.Gm.Sd.Level[this.PC_NUM] = 99999;
    }

    // Each base ability is clamped to 0..cap and to 99 at most. The cap is worked out the same way
    // as in levelUp. Ability2 starts as a copy and receives item bonuses below.
    max = this.Gm.ABILITY.length;
    for (tmpNum = 0; tmpNum < max; tmpNum++) {
      if (this.Ability[tmpNum] < 0) {
        this.Ability[tmpNum] = 0;
        this.Gm.Sd.Ability[this.PC_NUM][tmpNum] = 0;
      } else {
        if (this.Gm.ABILITY_FIX) {
          tmpNum2 = this.Gm.ABILITY_MAX;
        } else {
          tmpNum2 = this.Gm.RACE_ABI[this.Race][tmpNum] + this.Gm.ABILITY_SEX[this.Sex][tmpNum] + this.Gm.ABILITY_MAX;
        }

        if (this.Ability[tmpNum] > tmpNum2) {
          this.Ability[tmpNum] = (byte)tmpNum2;
        }
        if (this.Ability[tmpNum] > 99) {
          this.Ability[tmpNum] = 99;
        }
        this.Gm.Sd.Ability[this.PC_NUM][tmpNum] = this.Ability[tmpNum];
      }
      this.Ability2[tmpNum] = this.Ability[tmpNum];
    }

    weaponNum = this.weaponCursedCheck();
    max = this.Item.length;

    for (n = 0; n < max; n++) {
      if (this.Item[n] >= 0) {
        item = this.Gm.ITEM[this.Item[n]];
        equipCheck = item.equipCheck(this);
        if (this.Equip[n] > 0) {
          // A sub-slot flag on a weapon that is not a sub-weapon type is cleared, and the item is
          // skipped entirely, including its AC and effects.
          if (item.TYPE == 0 && item.WEAPON_TYPE != 2 && this.Equip[n] == 3) {
            this.Equip[n] = 0;
            continue;
          }
          // Any equipped item with CLASS_AC_EQUIP switches off the class AC formula applied later.
          if (item.CLASS_AC_EQUIP) {
            acApplied = false;
          }
          if (this.Equip[n] == 2) {
            this.Ac += item.CURSE_AC;
          } else {
            this.Ac += item.AC;
          }
          // Only the main weapon slot from weaponCursedCheck sets Dmg, attack kind and group
          // attacks (clamped to 1..9). The sub slot sets the sub-weapon fields. Every equipped
          // item, including weapons that fail equipCheck, can widen the range.
          if (item.TYPE == 0 && equipCheck) {
            if (n == weaponNum) {
              this.Dmg = item.DMG;
              this.GroupAtNum = item.GROUP_AT_NUM;
              if (this.GroupAtNum < 1) {
                this.GroupAtNum = 1;
              } else if (this.GroupAtNum > 9) {
                this.GroupAtNum = 9;
              }
              if (this.Range[0] < item.RANGE[0]) {
                this.Range[0] = item.RANGE[0];
              }
              if (this.Range[1] < item.RANGE[1]) {
                this.Range[1] = item.RANGE[1];
              }
              this.AttackKind = item.ATTACK_KIND;
            } else if (this.Equip[n] == 3) {
              this.DmgSub = item.DMG;
              this.GroupAtNumSub = item.GROUP_AT_NUM;
              this.AttackKindSub = item.ATTACK_KIND;
              this.SubweaponHalf = item.SUBWEAPON_HALF;
            }
          } else {
            if (this.Range[0] < item.RANGE[0]) {
              this.Range[0] = item.RANGE[0];
            }
            if (this.Range[1] < item.RANGE[1]) {
              this.Range[1] = item.RANGE[1];
            }
          }
          if (equipCheck) {
            this.Hit += item.HIT;
            // Positive AT values keep the largest, and negative ones are summed for later.
            // Example: items with AT 3 and -1 and a class value of 2 give max(3,2)=3, then 3-1=2.
            if (item.AT < 0) {
              atMinus += item.AT;
            } else if (this.At < item.AT) {
              this.At = item.AT;
            }
            // ATTACK_ADD values 1 to 5 map to AttackAdd indices 0 to 4; other values are ignored.
            if (item.ATTACK_ADD >= 1 && item.ATTACK_ADD <= 5) {
              this.AttackAdd[item.ATTACK_ADD-1] = true;
            }

            this.AttackPoison += item.POISON;
          }
        }
        // Unequipped items still give their passive effects unless ITEM_EFFECT_EQUIP is set, or
        // ITEM_NOT_APPLIED is set and this character fails equipCheck.
        if (item.ITEM_EFFECT_EQUIP && this.Equip[n] == 0) {
          continue;
        }
        if (item.ITEM_NOT_APPLIED && !equipCheck && this.Equip[n] == 0) {
          continue;
        }
        this.Healing += item.HEALING;
        String string0;

        string0 = item.RESIST;
        for (int i=0;i < this.Resist.length; i++) {
          if (string0.indexOf(Integer.toHexString(i)) > -1) {
            this.Resist[i] = true;
          }
        }
        if (!this.NotSpellCancel) {
          this.SpellCancel += item.SPELL_CANCEL;
        }
        String string1;

        string1 = item.ATTACK_EFFECT;
        for (int i=0;i < this.Attack.length; i++) {
          if (string1.indexOf(Integer.toHexString(i)) > -1) {
            this.Attack[i] = true;
          }
        }
        String string2;

        string2 = item.DEFENSE_EFFECT;
        for (int i=0;i < this.Defense.length; i++) {
          if (string2.indexOf(Integer.toHexString(i)) > -1) {
            this.Defense[i] = true;
          }
        }

        String[] strAry;

        // ITEM_ABI is a comma list of bonuses added to Ability2 in ability order; a non-numeric
        // entry makes parseInt throw.
        strAry = item.ITEM_ABI.split(",");
        for (int i = 0; i < this.Gm.ABILITY.length && i < strAry.length; i++) {
          this.Ability2[i] += Integer.parseInt(strAry[i]);
        }
      }
    }

    // The boosted abilities are clamped to 0..99 after all item bonuses are added.
    max = this.Gm.ABILITY.length;
    for (tmpNum = 0; tmpNum < max; tmpNum++) {
      if (this.Ability2[tmpNum] < 0) {
        this.Ability2[tmpNum] = 0;
      } else if (this.Ability2[tmpNum] > 99) {
        this.Ability2[tmpNum] = 99;
      }
    }

    // Derived values are built in layers: the equipment totals, then the lasting *Plus modifiers,
    // then the party's modifiers, then the battle Bt_ modifiers. SrPlus and BrPlus are rebuilt
    // from scratch here.
    this.Ac2 = this.Ac + this.AcPlus;
    this.Hit += this.HitPlus;
    this.SpellCancel += this.SpellCancelPlus;
    this.SrPlus = this.SResistPlus;
    this.BrPlus = this.BResistPlus;
    this.Healing += this.HealPlus;

    if (this.PartyNum > -1) {
      this.Ac2 += this.Gm.PARTY[this.PartyNum].getValue("acPlus");
      this.Hit += this.Gm.PARTY[this.PartyNum].getValue("hitPlus");
      this.SpellCancel += this.Gm.PARTY[this.PartyNum].getValue("spellCancelPlus");
      this.SrPlus += this.Gm.PARTY[this.PartyNum].getValue("sResistPlus");
      this.BrPlus += this.Gm.PARTY[this.PartyNum].getValue("bResistPlus");
      this.Healing += this.Gm.PARTY[this.PartyNum].getValue("healPlus");
    }

    this.Ac2 += this.Bt_acPlus;
    this.Hit += this.Bt_hPlus;
    this.SpellCancel += this.Bt_scPlus;
    this.SrPlus += this.Bt_srPlus;
    this.BrPlus += this.Bt_brPlus;
    this.Healing += this.Bt_healPlus;

    if (this.SpellCancel < 0) {
      this.SpellCancel = 0;
    } else if (this.SpellCancel > 999) {
      this.SpellCancel = 999;
    }

    // The bounds below match those used by the setters and by create: HpMax 1..99999, experience,
    // gold and marks 0..999999999999, age 1..999, deaths 0..999.
    if (this.HpMax < 1) {
      this.HpMax = 1;
      this.Gm.Sd.HpMax[this.PC_NUM] = 1;
    } else if (this.HpMax > 99999) {
      this.HpMax = 99999;
      this.Gm.Sd.HpMax[this.PC_NUM] = 99999;
    }
    if (this.Exp < 0) {
      this.Exp = 0;
      this.Gm.Sd.Exp[this.PC_NUM] = 0L;
    } else if (this.Exp > 999999999999L) {
      this.Exp = 999999999999L;
      this.Gm.Sd.Exp[this.PC_NUM] = 999999999999L;
    }

    if (this.Gold < 0) {
      this.Gold = 0;
      this.Gm.Sd.Gold[this.PC_NUM] = 0L;
    } else if (this.Gold > 999999999999L) {
      this.Gold = 999999999999L;
      this.Gm.Sd.Gold[this.PC_NUM] = 999999999999L;
    }

    if (this.Age < 1) {
      this.Age = 1;
      this.Gm.Sd.Age[this.PC_NUM] = 1;
    } else if (this.Age > 999) {
      this.Age = 999;
      this.Gm.Sd.Age[this.PC_NUM] = 999;
    }
    if (this.Marks < 0) {
      this.Marks = 0;
      this.Gm.Sd.Marks[this.PC_NUM] = 0L;
    } else if (this.Marks > 999999999999L) {
      this.Marks = 999999999999L;
      this.Gm.Sd.Marks[this.PC_NUM] = 999999999999L;
    }

    if (this.Rip < 0) {
      this.Rip = 0;
      this.Gm.Sd.Rip[this.PC_NUM] = 0;
    } else if (this.Rip > 999) {
      this.Rip = 999;
      this.Gm.Sd.Rip[this.PC_NUM] = 999;
    }

    String str_calc;

    if (this.Hp > this.HpMax) {
      this.Hp = this.HpMax;
      this.Gm.Sd.Hp[this.PC_NUM] = this.HpMax;
    } else if (this.Hp < 0) {
      this.Hp = 0;
      this.Gm.Sd.Hp[this.PC_NUM] = 0;
    }

    // Each MpMax is capped at SPELL_MPMAX, and then each Mp is clamped into 0..MpMax.
    for (max = 0; max < this.Gm.SPELL_KIND; max++) {
      for (tmpNum = 0; tmpNum < this.Gm.SPELL_LVMAX; tmpNum++) {
        if (this.MpMax[max][tmpNum] > this.Gm.SPELL_MPMAX) {
          this.MpMax[max][tmpNum] = this.Gm.SPELL_MPMAX;
          this.Gm.Sd.MpMax[this.PC_NUM][max][tmpNum] = this.MpMax[max][tmpNum];
        }

        if (this.Mp[max][tmpNum] > this.MpMax[max][tmpNum]) {
          this.Mp[max][tmpNum] = this.MpMax[max][tmpNum];
          this.Gm.Sd.Mp[this.PC_NUM][max][tmpNum] = this.MpMax[max][tmpNum];
        } else if (this.Mp[max][tmpNum] < 0) {
          this.Mp[max][tmpNum] = 0;
          this.Gm.Sd.Mp[this.PC_NUM][max][tmpNum] = 0;
        }
      }
    }

    if (acApplied) {
      // pc.hit in the class AC formula is replaced by "0", because Hit is not final yet. The
      // result is added to both Ac and Ac2, which are then clamped to -99..999.
      str_calc = this.Gm.replaceStr(this.Gm.CLASS_AC[this.PcClass],"pc\\.hit","0");
      tmpNum = this.Gm.pcCalculation(str_calc,this.PC_NUM);
      this.Ac += tmpNum;
      this.Ac2 += tmpNum;
    }

    if (this.Ac < -99) {
      this.Ac = -99;
    } else if (this.Ac > 999) {
      this.Ac = 999;
    }
    if (this.Ac2 < -99) {
      this.Ac2 = -99;
    } else if (this.Ac2 > 999) {
      this.Ac2 = 999;
    }

    // The general hit formula has "my." changed to "pc." and pc.hit set to "0", and the class hit
    // formula is added next. The total is clamped to -99..99.
    str_calc = this.Gm.replaceStr(this.Gm.HIT_MODIFY,"my\\.","pc.");
    str_calc = this.Gm.replaceStr(str_calc,"pc\\.hit","0");
    this.Hit += this.Gm.pcCalculation(str_calc,this.PC_NUM);

    str_calc = this.Gm.replaceStr(this.Gm.CLASS_HIT[this.PcClass],"pc\\.hit","0");
    this.Hit += this.Gm.pcCalculation(str_calc,this.PC_NUM);

    if (this.Hit < -99) {
      this.Hit = -99;
    } else if (this.Hit > 99) {
      this.Hit = 99;
    }

    // The class attack count acts as a floor under the best item AT before the negative item
    // values are applied. The total is kept within 1..99.
    tmpNum2 = this.Gm.pcCalculation(this.Gm.CLASS_ATTACK_NUM[this.PcClass],this.PC_NUM);
    if (tmpNum2 > this.At) {
      this.At = tmpNum2;
    }
    this.At += atMinus;

    if (this.At < 1) {
      this.At = 1;
    } else if (this.At > 99) {
      this.At = 99;
    }

    this.Healing += this.Gm.pcCalculation(this.Gm.RACE_HEALING[this.Race],this.PC_NUM);
    // HpPlus is Healing minus Poison, taken before Healing is clamped. Example: Healing 2 and
    // Poison 5 give -3, shown with a "-" in statusListStr.
    this.HpPlus = this.Healing + this.Poison * -1;

    if (this.Healing < -99999) {
      this.Healing = -99999;
    } else if (this.Healing > 99999) {
      this.Healing = 99999;
    }
    if (this.HpPlus < -99999) {
      this.HpPlus = -99999;
    } else if (this.HpPlus > 99999) {
      this.HpPlus = 99999;
    }

    this.Breath = 0;
    String[] strArr;

    // RACE_BREATH must hold three comma-separated levels for breath 1 to 3, where 0 means none.
    // The scan runs from the third down, so "1,10,0" at level 12 gives Breath 2.
    strArr = this.Gm.RACE_BREATH[this.Race].split(",");

    for (max = 2; max > -1; max--) {
      tmpNum2 = Integer.parseInt(strArr[max]);
      if (tmpNum2 != 0 && this.Level >= tmpNum2) {
        this.Breath = max + 1;
        break;
      }
    }

    this.BreathMax = this.Gm.pcCalculation(this.Gm.RACE_BREATH_NUM[this.Race],this.PC_NUM);
    if (this.BreathMax < 0) {
      this.BreathMax = -1;
    } else if (this.BreathMax > 99999) {
      this.BreathMax = 99999;
    }
    // With no usable main weapon, the three class damage strings are joined with commas and the
    // range comes from the global ATTACK_RANGE.
    if (this.Dmg.equals("bareHands")) {
      StringBuffer sb = new StringBuffer(this.Gm.CLASS_DMG1[this.PcClass]);
      sb.append(",");
      sb.append(this.Gm.CLASS_DMG2[this.PcClass]);
      sb.append(",");
      sb.append(this.Gm.CLASS_DMG3[this.PcClass]);
      this.Dmg = sb.toString();
      this.DmgSub = "";
      this.Range[0] = this.Gm.ATTACK_RANGE[0];
      this.Range[1] = this.Gm.ATTACK_RANGE[1];
    }

    // The damage-bonus formula gets the same D/d removal as the experience formula before it is
    // evaluated, and the result is clamped to -99..99.
    str_calc = this.Gm.replaceStr(this.Gm.DMG_PLUS,"([^n])[Dd]","$1");
    this.DmgPlus = this.Gm.pcCalculation(str_calc,this.PC_NUM);

    if (this.DmgPlus < -99) {
      this.DmgPlus = -99;
    } else if (this.DmgPlus > 99) {
      this.DmgPlus = 99;
    }
    // NextUpExp is recomputed only when it is negative, as after clear; create, levelUp and
    // drainCheck set it themselves.
    if (this.NextUpExp < 0) {
      str_calc = this.Gm.replaceStr(this.Gm.CLASS_NECESSARY_EXP[this.PcClass],"([^n])[Dd]","$1");
      str_calc = this.Gm.substitutionPcGm(str_calc,"pc",this.PC_NUM);
      this.NextUpExp = (long)this.Gm.strCalculation(str_calc);
    }
    this.NextExp = this.NextUpExp - this.Exp;
    if (this.NextExp < 0) {
      this.NextExp = 0;
    } else if (this.NextExp > 999999999999L) {
      this.NextExp = 999999999999L;
    }
  }

  /**
   * 戦闘コマンドの選択肢をリセットする
   */
  public void actionReset() {
    for (int i=0;i < this.Action.length; i++) {
      this.Action[i] = -1;
    }
  }

  /**
   * ステータスをリセットする
   */
  public void reset() {

    // Clears only battle-time data. BreathNum is refilled from the BreathMax of the last check,
    // trap results go back to -2, and the custom-damage lists are replaced with new empty ones.
    this.actionReset();
    this.Asleep = 0;
    this.Silence = 0;
    this.NoBreath = 0;
    this.NotSpellCancel = false;
    this.Hide = false;
    this.BreathNum = this.BreathMax;
    this.Bt_acPlus = 0;
    this.Bt_hPlus = 0;
    this.Bt_scPlus = 0;
    this.Bt_srPlus = 0;
    this.Bt_brPlus = 0;
    this.Bt_healPlus = 0;
    this.BreathBarrier = 0;
    this.TrapInspect = -2;
    this.TrapSpell = -2;

    this.CD_Attribute = new ArrayList<Integer>();
    this.CD_Turn = new ArrayList<Integer>();
    this.CD_Value = new ArrayList<String>();
    this.CD_Resist = new ArrayList<String>();
  }
}
