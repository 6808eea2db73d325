/*
 * Holds one item's definition, built once from the constructor's arguments and read-only
 * afterwards except for its stock count. The constructor splits compound text fields into pairs or
 * arrays and fills defaults for empty ones. It also writes the starting stock into Gm.Sd.Stock at
 * ITEM_NUM, and setValue keeps that slot equal to the private Stock. curseCheck and equipCheck
 * test a PcModel's values against the requirement strings by substring search.
 */
package classFile;

public class ItemModel {//アイテムデータ
	
	private GameMode Gm;

	/**
	 * Index into Gm.Sd.Stock; the constructor writes that slot, so it must be in range when the
	 * item is built.
	 */
	public final int ITEM_NUM;
	
	public final String NAME;
	public final String NAME_UNDECIDED;
	//...個を装備、...個を所持
	
	public final String EQUIP_REQ_CLASS;//装備可能クラス
	public final String EQUIP_REQ_RACE;//装備可能種族
	
	public final String CURSE_REQ_ALI;//呪われる属性
	public final String CURSE_REQ_SEX;//呪われる性別
	
	public final String DMG;//ダメージ
	public final String ITEM_ABI;//アビリティ修正
	public final String RESIST;//種族特効
	
	public final String ATTACK_EFFECT;//攻撃時効果
	public final String DEFENSE_EFFECT;//防御時効果
	
	public final String COMMENT;
	public final String USE;//＃１装備時使用効果　　＃２装備外使用効果　　＃３オートターゲット（呪文名）　　＃４ターゲットクラス
	//(*)は＃３無効
	public final String SP;//特殊能力
	
	public final String ATTACK_KIND;//単体攻撃、ランダム攻撃、全員攻撃　＃オカマ、片手、両手
	public final String[] BATTLE_FIGHT;//攻撃時台詞
	
	public final boolean STOCK_OK;//所有限度数表試用
	public final boolean USE_EQUIP;//試用時装備
	
	public final boolean ITEM_EFFECT_EQUIP;//装備時特殊能力
	public final boolean ITEM_NOT_APPLIED;//修正適用しない
	public final boolean SUBWEAPON_HALF;//サブウェポン半減
	public final boolean CLASS_AC_EQUIP;//クラスACが反映
	public final boolean CLASS_ATTACK_ADD_EQUIP;//クラスATTACK_ADDが反映
	public final boolean NOT_DISPLAYED;
	
	public final byte TYPE;//武器・盾・防具アクセ
	public final byte FIRST_STOCK;//所有限度数

	public final byte AC;
	public final byte CURSE_AC;//呪状態時修正値
	public final byte HIT;//命中率値
	public final byte AT;//攻撃回数
	public final byte ATTACK_ADD;//攻撃力修正
	public final byte WEAPON_TYPE;/*武器武器種属性 0未定義 1ロッド、2剣、3斧、4弓、5ムチ、6槍、7 格闘、8短剣、9:EX投擲、A:EX盾、B:EX盾、C:EX:鞭、D:杖、E:EX分銅*/
	public final byte BREAK_PROB;//壊れる確率
	public final byte[] RANGE;//攻撃範囲
	
	public final int HEALING;//回復力
	public final int SPELL_CANCEL;//呪文解除率(%)
	public final int LV;
	public final int GROUP_AT_NUM;//ランダム・全員攻撃時の回数
	public final int POISON;//毒、睡眠
	public int BROKEN_ITEM;//壊れた時に変化するアイテム-1で消滅

	public final long PRICE;

	private byte Stock;
	
	ItemModel(GameMode Gm,
		final int ITEM_NUM, final String NAME, final String NAME_UNDECIDED, final int TYPE, final long PRICE, final int FIRST_STOCK,
		final String EQUIP_REQ_CLASS, final String CURSE_REQ_ALI, final int AC, final int CURSE_AC, final String DMG, final String RANGE,
		final int HIT, final int AT, final int ATTACK_ADD, final int HEALING, final String RESIST, final int SPELL_CANCEL,
				final String ATTACK_EFFECT, final String DEFENSE_EFFECT, final String USE,
		final String SP, final int BREAK_PROB, final int BROKEN_ITEM, final String COMMENT, final int LV, final String ATTACK_KIND,
		final int GROUP_AT_NUM, final int WEAPON_TYPE, final boolean USE_EQUIP, final boolean ITEM_EFFECT_EQUIP,
		final boolean CLASS_ATTACK_ADD_EQUIP, final boolean CLASS_AC_EQUIP, final String ITEM_ABI, final boolean SUBWEAPON_HALF,
		final int POISON, final boolean ITEM_NOT_APPLIED, final boolean NOT_DISPLAYED, final String BATTLE_FIGHT) {

		this.Gm = Gm;
		
		this.ITEM_NUM = ITEM_NUM;
		
		this.NAME = NAME;
		this.NAME_UNDECIDED = NAME_UNDECIDED;
		this.NOT_DISPLAYED = NOT_DISPLAYED;
		this.TYPE = (byte) TYPE;
		this.PRICE = PRICE;
		
		// Stock argument cases: -2 or lower gives STOCK_OK false and stock 0, -1 gives 120,
		// anything else is cast to byte, so 200 would become -56.
		if(FIRST_STOCK<-1) {
			STOCK_OK = false;
			this.FIRST_STOCK = 0;
		} else {
			STOCK_OK = true;
			if(FIRST_STOCK<0) this.FIRST_STOCK = 120;
			else this.FIRST_STOCK = (byte) FIRST_STOCK;
		}
		
		Stock = this.FIRST_STOCK;
		Gm.Sd.Stock[ITEM_NUM] = this.FIRST_STOCK;
		
		String[] str;
		  
		// A non-empty value is "classes,races" and must contain a comma, since index 1 is read;
		// empty becomes "-" for both, which makes equipCheck return false for every character.
		if(EQUIP_REQ_CLASS.equals("")) str = new String[]{"-","-"}; //空の場合
		else str = EQUIP_REQ_CLASS.split(",");
		
		this.EQUIP_REQ_CLASS = str[0];
		this.EQUIP_REQ_RACE = str[1];
		
		if(CURSE_REQ_ALI.equals("")) str = new String[]{"-","-"}; //空の場合
		else str = CURSE_REQ_ALI.split(",");
		
		this.CURSE_REQ_ALI = str[0];
		this.CURSE_REQ_SEX = str[1];
		
		// An empty range defaults by TYPE: 0 gets "4,0", every other type "0,0". A non-empty value
		// needs two comma-separated numbers that fit in a byte, or parseByte throws.
		if(RANGE.equals("")) {str = new String[2];
			if(TYPE==0) {//武器ならば個体攻撃
				str[0] = "4"; //空の場合
				str[1] = "0";
			} else {//そうでなければ防御アイテム
				str[0] = "0";
				str[1] = "0";
			}
		} else str = RANGE.split(",");
		//0: 0自分 1グループ 2隣接グループ 3全員、4個体
		//1: 種族(割り振り未検討)//0:自分

		this.RANGE = new byte[2];
		this.RANGE[0] = Byte.parseByte(str[0]);
		this.RANGE[1] = Byte.parseByte(str[1]);
		
		this.AC = (byte) AC;
		this.CURSE_AC = (byte) CURSE_AC;
		
		this.DMG = DMG;
		
		this.HIT = (byte) HIT;
		this.AT = (byte) AT;
		this.ATTACK_ADD = (byte) ATTACK_ADD;
		this.POISON = POISON;
		this.HEALING = HEALING;
		this.RESIST = RESIST;
		this.SPELL_CANCEL = SPELL_CANCEL;
		
		this.ATTACK_EFFECT = ATTACK_EFFECT;
		this.DEFENSE_EFFECT = DEFENSE_EFFECT;
		
		this.USE = USE;
		this.SP = SP;
		
		this.BREAK_PROB = (byte) BREAK_PROB;
		this.BROKEN_ITEM = BROKEN_ITEM;
		
		this.COMMENT = COMMENT;
		this.LV = LV;
		
		this.ATTACK_KIND = ATTACK_KIND;
		this.GROUP_AT_NUM = GROUP_AT_NUM;
		
		this.WEAPON_TYPE = (byte) WEAPON_TYPE;
		
		this.SUBWEAPON_HALF = SUBWEAPON_HALF;
		
		this.USE_EQUIP = USE_EQUIP;//使用時装備に使う
		this.ITEM_EFFECT_EQUIP = ITEM_EFFECT_EQUIP;
		
		this.ITEM_NOT_APPLIED = ITEM_NOT_APPLIED;//クラスがマッチしなくても適用される
		this.CLASS_ATTACK_ADD_EQUIP = CLASS_ATTACK_ADD_EQUIP;//ターゲットクラスと同じの場合にダメージ修正値が反映される
		this.CLASS_AC_EQUIP = CLASS_AC_EQUIP;//ターゲットクラスと同じの場合にAC修正値が反映される(!)
		
		this.ITEM_ABI = ITEM_ABI;
		
		// matches needs the whole string to match, so only "" or a single space gives an empty
		// array; otherwise lines are split on the literal <+>, and a line that replaceStr reduces
		// to "" is stored as "" so each line keeps its index.
		if(BATTLE_FIGHT.matches("| ")){
			this.BATTLE_FIGHT = new String[0]; //空の場合
		} else {
			String[] fight = BATTLE_FIGHT.split("<\\+>"); //<\\+>で区切る
			this.BATTLE_FIGHT = new String[fight.length];
			for(int j=0; j<fight.length; j++){
				if(Gm.replaceStr(fight[j],"<br>| |　","").equals("")) this.BATTLE_FIGHT[j] = "";
				else this.BATTLE_FIGHT[j] = fight[j];
			}
		}
	}
	
	public void setValue(String str, byte value) {
		if(str.equals("stock")) {
			// Values above 99 collapse to 120, the same value a -1 stock argument gives; 150
			// stores 120.
			if(value>99) {
				Stock = 120;
				Gm.Sd.Stock[ITEM_NUM] = 120;
			} else {
				Stock = value;
				Gm.Sd.Stock[ITEM_NUM] = value;
			}
		}
	}
	
	public byte getValue(String str) {
		if(str.equals("stock")) return Stock;
		return 0;
	}
	
	public boolean curseCheck(PcModel pm) {//装備呪いの制約チェック
		boolean curse = true;
		
		if(CURSE_REQ_ALI.equals("-") && CURSE_REQ_SEX.equals("-")) return false;
		
		String s = String.valueOf(pm.getValue("alignment"));
		String s2 = String.valueOf(pm.getValue("sex"));
		
		// Alignment and sex are compared as decimal strings by substring: with CURSE_REQ_ALI "12"
		// and alignment 2, "2" is found and the item curses. It stays uncursed only when neither
		// value is found.
		if(CURSE_REQ_ALI.indexOf(s)==-1 && CURSE_REQ_SEX.indexOf(s2)==-1) curse = false;
		
		return curse;
	}
	
	public boolean equipCheck(PcModel pm) {//装備種族の制約チェック
		boolean equip = true;
		
		if(EQUIP_REQ_CLASS.equals("-")) return false;
		
		// Class and race are matched as lowercase hex digits: pcClass 10 becomes "a", which must
		// occur in EQUIP_REQ_CLASS, and then race is checked the same way against EQUIP_REQ_RACE.
		String s = Integer.toHexString(pm.getValue("pcClass"));
		
		if(EQUIP_REQ_CLASS.indexOf(s)==-1) equip = false;
		
		if(equip) {
			s = Integer.toHexString(pm.getValue("race"));
			
			if(EQUIP_REQ_RACE.indexOf(s)==-1) equip = false;
		}
		
		return equip;
	}
}
