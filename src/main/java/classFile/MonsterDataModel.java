/*
 * Holds one monster's definition, converting the raw constructor arguments into final fields.
 * Names and plurals fall back to one another when left empty, numeric lists are padded to the
 * game's ability and spell counts, and the breath code is remapped. Text carrying several lines or
 * choices is split on <br>, <> or <+> into arrays, with blank entries kept as placeholders so
 * positions stay fixed. Each spell entry pairs spell numbers, capped at 495, with optional battle
 * lines.
 */
package classFile;

public class MonsterDataModel {//モンスターデータ
	
	private GameMode Gm;
	
	public final boolean CALL;//仲間を呼ぶ
	public final boolean RUN;//逃げ得るかどうか
	public final boolean INVINCIBILITY;
	public final boolean TWICE_ATTACKS;
	public final boolean MUSIC_FLAG;
	public final boolean NOT_DISPLAYED;
	
	public final byte TYPE;//スプラッタ度
	public final byte BREATH;//ブレス
	public final byte[] RANGE;//攻撃範囲 0自分 1グループ 2隣接グループ 3全員、4個体

	public final int HEALING;//ヒーリング
	public final int AT;//攻撃回数
	public final int SPELL_CANCEL;//解除率(%)
	public final int POISON;//毒の状態
	public final int DRAIN;//ドレイン
	public final int[] SPELL;
	public final int FOLLOWER_RATE;//同時にいる確率
	public final int FRIENDSHIP;//心を開く
	public final int[] ABILITY;
	public final String[] NAME;//モンスター名
	public final String[] NAMES;// モンスター名複数形
	public final String HP_MAX;//HP最大
	public final String MP_MAX;
	public final String DMG;//ダメージ←武器
	public final String LEVEL;//基本はX/X/X、*はMON1のみ
	public final String EXP;
	public final String ATTACK_ADD;//攻撃力修正？；？
	public final String ACTION_PATTERN;//行動パターン
	public final String AC;
	public final String RESIST;//弱点種族
	public final String WEAK_POINT;
	public final String ENTER_NUM;//登場人数例1,3　+も可能に
	public final String ATTACK_KIND;//攻撃のしかた
	public final String FOLLOWER;//同時にいるモンスターidxxxx<>0
	public final String[] CG;
	public final String HAVE_ITEM;//所持アイテム
	public final String COMMENT;//<br>区切りで6行
	public final String MUSIC;

	public final String[] BATTLE_FIGHT;//戦闘時　<\\+>区切り
	public final String[] BATTLE_BREATH;//戦闘息吐き
	public final String[] BATTLE_PARRY;//戦闘受け流し
	public final String[] BATTLE_SPELL_NUM;//呪文番号
	public final String[] BATTLE_SPELL;//決め台詞
	
	MonsterDataModel(GameMode Gm, final String NAME, final String NAMES, final String NAME0, final String NAMES0,
		final int TYPE, final String LEVEL, final String HP_MAX, final String MP_MAX, final String AC,
		final String ABILITY, final String RANGE, final String DMG, final int AT, final String ATTACK_ADD,
		final int POISON, final int DRAIN, int BREATH, final String SPELL, final int HEALING, final String RESIST, final int SPELL_CANCEL,
		final String WEAK_POINT, final boolean RUN, final boolean CALL, final int FRIENDSHIP, final String ENTER_NUM,
		final String FOLLOWER, final String EXP, final String ACTION_PATTERN, final String HAVE_ITEM, final String ATTACK_KIND,
		final String CG, final boolean INVINCIBILITY, final boolean TWICE_ATTACKS, final String BATTLE_FIGHT,
		final String BATTLE_BREATH, final String BATTLE_PARRY, final String BATTLE_SPELL, final String COMMENT,
		final boolean MUSIC_FLAG, final String MUSIC, final boolean NOT_DISPLAYED) {

		this.Gm = Gm;
		this.NAME = new String[2];
		this.NAME[1] = NAME;
		if(!NAME0.equals("")) this.NAME[0] = NAME0;
		else this.NAME[0] = NAME;
		
		this.NAMES = new String[2];
		if(!NAMES.equals("")) this.NAMES[1] = NAMES;
		else this.NAMES[1] = NAME;
		
		// NAMES[0] falls back first to NAME0, then to NAME: NAME "Orc", NAME0 "Beast" and both
		// plurals empty give NAMES {"Beast","Orc"}.
		if(!NAMES0.equals("")) this.NAMES[0] = NAMES0;
		else if(!NAME0.equals("")) this.NAMES[0] = NAME0;
		else this.NAMES[0] = NAME;
		
		this.NOT_DISPLAYED = NOT_DISPLAYED;
		
		// Only "" or a single space counts as empty. Otherwise the result always has six
		// <br>-joined lines: extra lines are dropped, missing ones become "", and each passes
		// through strLengthFitBack with 54.
		if(COMMENT.matches("| ")){//コメント
			this.COMMENT = ""; //空の場合
		} else {
			String[] str0 = COMMENT.split("<br>");
			StringBuffer str1 = new StringBuffer();
			
			for(int i=0; i<6; i++){
				if(i>0) str1.append("<br>");
				String ssx = "";
				if(str0.length>i) ssx = str0[i];
				str1.append(Gm.FRAME.MP.strLengthFitBack(ssx,54));
			}
			this.COMMENT = str1.toString();
		}
		
		this.MUSIC_FLAG = MUSIC_FLAG;
		this.MUSIC = MUSIC;
		this.TYPE = (byte) TYPE;
		
		//各数値
		this.INVINCIBILITY = INVINCIBILITY;
		this.TWICE_ATTACKS = TWICE_ATTACKS;
		this.LEVEL = LEVEL;
		this.AC = AC;
		this.HP_MAX = HP_MAX;
		this.MP_MAX = MP_MAX;
			
		// Missing values repeat the first: with six abilities, "5,7" gives 5,7,5,5,5,5. Every part
		// must parse as an int.
		String[] strx = ABILITY.split(",");//ステ
		this.ABILITY = new int[Gm.ABILITY.length];
		for(int i=0; i<Gm.ABILITY.length; i++) {
			if(i>=strx.length) this.ABILITY[i] = Integer.parseInt(strx[0]);
			else this.ABILITY[i] = Integer.parseInt(strx[i]);
		}
		
		strx = RANGE.split(",");
		this.RANGE = new byte[2];
		this.RANGE[0] = Byte.parseByte(strx[0]);
		this.RANGE[1] = Byte.parseByte(strx[1]);

		this.DMG = DMG;
		this.AT = AT;
		this.ATTACK_ADD = ATTACK_ADD;
		this.POISON = POISON;
		this.DRAIN = DRAIN;
		
		// Codes up to 5 stay, 6 becomes 8, and 7 or more rise by 3 (7 gives 10), so no stored code
		// is 6, 7 or 9.
		if(BREATH==6) BREATH = 8;
		else if(BREATH>=7) BREATH += 3;
		
		this.BREATH = (byte) BREATH;
		
		this.SPELL = new int[Gm.SPELL_KIND+1];
		String[] str = SPELL.split(","); //魔法
		// Missing counts become 0 and larger counts are clamped: "3,9" with SPELL_LVMAX 7 gives
		// 3,7,0 and so on.
		for(int i=0; i<Gm.SPELL_KIND+1; i++){//魔法回数
			if(i>=str.length) this.SPELL[i] = 0;
			else this.SPELL[i] = Integer.parseInt(str[i]);
			
			if(this.SPELL[i]>Gm.SPELL_LVMAX) this.SPELL[i] = Gm.SPELL_LVMAX;
		}
		
		this.HEALING = HEALING;
		this.RESIST = RESIST;
		this.SPELL_CANCEL = SPELL_CANCEL;
		this.WEAK_POINT = WEAK_POINT;
		
		this.RUN = RUN;
		this.CALL = CALL;
		this.FRIENDSHIP = FRIENDSHIP;
		
		this.ENTER_NUM = ENTER_NUM;
		
		
		// FOLLOWER is "id<>rate"; without a rate it defaults to 50, and "" gives an empty id with
		// rate 50.
		String[] str5 = FOLLOWER.split("<>");//配下
		this.FOLLOWER = str5[0];
		
		if(str5.length<2) this.FOLLOWER_RATE = 50;//同時に出現する確率
		else this.FOLLOWER_RATE = Integer.parseInt(str5[1]);
		
		this.EXP = EXP;
		this.ACTION_PATTERN = ACTION_PATTERN;
		this.HAVE_ITEM = HAVE_ITEM;
		this.ATTACK_KIND = ATTACK_KIND;
		
		this.CG = new String[2];
		
		// A single entry fills both slots; empty gives two empty strings.
		if(CG.equals("")) {
			this.CG[0] = "";
			this.CG[1] = "";
		} else {
			String[] str0 = CG.split("<>");
			this.CG[0] = str0[0];
			
			if(str0.length<2) this.CG[1] = str0[0]; //1つだけの場合
			else this.CG[1] = str0[1];
		}
		
		//戦闘
		if(BATTLE_FIGHT.matches("| ")){ //戦闘時台詞
			this.BATTLE_FIGHT = new String[0]; //空の場合
		} else {
			String[] fight = BATTLE_FIGHT.split("<\\+>"); //<\\+>で区切る
			this.BATTLE_FIGHT = new String[fight.length];
			for(int j=0; j<fight.length; j++){
				if(Gm.replaceStr(fight[j],"<br>| |　","").equals("")) this.BATTLE_FIGHT[j] = "";
				else this.BATTLE_FIGHT[j] = fight[j];
			}
		}
		
		if(BATTLE_BREATH.matches("| ")){ //息吐き台詞
			this.BATTLE_BREATH = new String[0]; //空の場合
		} else {
			String[] breath = BATTLE_BREATH.split("<\\+>"); //<\\+>で区切る
			this.BATTLE_BREATH = new String[breath.length];
			for(int j=0; j<breath.length; j++){
				if(Gm.replaceStr(breath[j],"<br>| |　","").equals("")) this.BATTLE_BREATH[j] = "";
				else this.BATTLE_BREATH[j] = breath[j];
			}
		}
		
		if(BATTLE_PARRY.matches("| ")){ //受け流し台詞
			this.BATTLE_PARRY = new String[0]; //空の場合
		} else {
			String[] parry = BATTLE_PARRY.split("<\\+>"); //<\\+>で区切る
			this.BATTLE_PARRY = new String[parry.length];
			for(int j=0; j<parry.length; j++){
				if(Gm.replaceStr(parry[j],"<br>| |　","").equals("")) this.BATTLE_PARRY[j] = "";
				else this.BATTLE_PARRY[j] = parry[j];
			}
		}
		
		if(BATTLE_SPELL.matches("| ")){ //攻撃呪文(改)
			this.BATTLE_SPELL_NUM = new String[0]; //空の場合
			this.BATTLE_SPELL = new String[0]; //空の場合
		} else {
			String[] spell = BATTLE_SPELL.split("<br>"); //魔法セット
			this.BATTLE_SPELL_NUM = new String[spell.length];
			this.BATTLE_SPELL = new String[spell.length];
			for(int j=0; j<spell.length; j++){
				// Done after the outer <br> split, so the breaks made here stay inside this entry
				// instead of starting a new one.
				spell[j] = Gm.replaceStr(spell[j],"<\\->","<br>"); //改の<->
				String[] spellx = spell[j].split("<\\+>"); //<\\+>で区切る(決め台詞が1っ行ではない場合あり)
				
				//魔法番号
				StringBuffer bs = new StringBuffer();
				// The first <+> part lists numbers or lo-hi pairs, each number above 495 replaced
				// by 495: "3,500,12-600" becomes "3,495,12-495". A pair must have both ends, since
				// both are read.
				String[] sNum = spellx[0].split(",");
				for(int k=0; k<sNum.length; k++){
					if(k>0) bs.append(",");
					if(sNum[k].indexOf("-") > -1) {
						String[] vNum = sNum[k].split("\\-");//-ランダムを設定
						for(int l=0; l<2; l++) {
							if(l>0) bs.append("-");
							if(Integer.parseInt(vNum[l])>495) bs.append("495");
							else bs.append(vNum[l]);
						}
					}
					else {
						if(Integer.parseInt(sNum[k])>495) bs.append("495");
						else bs.append(sNum[k]);
					}
				}
				this.BATTLE_SPELL_NUM[j] = bs.toString();
				
				//決め台詞
				if(spellx.length<2){ //決め台詞
					this.BATTLE_SPELL[j] = "";
				} else {
					bs = new StringBuffer();
					for(int k=1; k<spellx.length; k++){
						if(k>1) bs.append("<>");
						if(Gm.replaceStr(spellx[k],"<br>| |　","").equals("")) bs.append(" ");
						else bs.append(spellx[k]);
					}
					this.BATTLE_SPELL[j] = bs.toString();
				}
			}
		}
	}
}
