package classFile;
import javax.swing.JTextField;

/**
 * Handles town screens: the training sort list, the ability and class steps of character creation,
 * and inspection from the training ground and the tavern.
 */
public class TownMode{
	private GameMode Gm;
	private String Mode = "";
	private String SelLinkComment;
	private String[] ViewText = new String[5];
	private int NewSex,NewRace,NewClass,NewAlignment;
	private int[] NewAbi;
	private int Select, Select2, Bonus;
	private int[] PreSel = new int[5];
	/**ソート待機パーティーメンバー番号*/
	private int[] SortData = new int[1];
	/**ソート結果パーティーメンバー番号*/
	private int[] SortResult;
	/**ソート中待機パーティーメンバー番号*/
	private int SortNum;
	/**キャラクタークリエイトメンバー変更可能クラス*/
	private boolean[] EnableClass;

	public void selectAction2(String command){
		MainPanel MP = Gm.FRAME.MP;
		JTextField TXT = Gm.FRAME.TXT;
		if(command.equals("trainingSort")){
			//一番目のメッセージセット
			int Curse = 0;
			StringBuffer Str;
			if(SortNum!=0){
				if(SortNum<9){
					Curse = 1;
					Str = new StringBuffer(" 1: ");
					Str.append(Gm.PC[SortResult[0]].nameListStr(true));	
				}else{
					// Shows an eight-row window that ends at the newest sorted member. For
					// example, SortNum=10 gives Curse=3, so rows 3 to 10 are shown.
					Curse = SortNum-7;
					Str = new StringBuffer("");
					if(Curse<10){
						Str.append(" ");
					}	
					Str.append(String.valueOf(Curse));
					Str.append(": ");
					Str.append(Gm.PC[SortResult[Curse-1]].nameListStr(true));
				}
			}else{
				Str = new StringBuffer("");
				for(int i=0;i<48;i++){
					Str.append(" ");
				}
			}
			//二番目以降のメッセージセット
			for(int i=1;i<8;i++){
				// Rows past the result array, or rows holding -1, print as blank lines so the
				// window keeps eight rows.
				if(Curse>=SortResult.length){
					Str.append("<br> ");
				}else if(SortResult[Curse]==-1){
					Str.append("<br> ");
				}else{
					Str.append("<br>");
					// Single-digit numbers get a leading space so they line up with two-digit
					// ones.
					if(Curse+1<10){
						Str.append(" ");	
					}
					Str.append(String.valueOf(Curse+1));
					Str.append(": ");
					Str.append(Gm.PC[SortResult[Curse]].nameListStr(true));
				}
				Curse++;
			}
			Str.append("<>center<>11<>-1");
			MP.set("text",Str.toString());
			// Only members not yet sorted are offered. SortData must hold at least
			// getPcMax()-SortNum entries.
			int Size = Gm.getPcMax()-SortNum;
			String[] String = new String[Size];
			for(int i=0;i<Size;i++){
				String[i] = Gm.PC[SortData[i]].nameListStr(true);
			}
			MP.selectLoopOff();	
			MP.selectSet("town",String,PreSel[0],PreSel[1],1,8,"center");
			MP.set("select","trainingSort");
			MP.paintRepaint();
		}
	}

	/**キー入力に応じた各種処理*/
	public void keyPress(String key){
		boolean SE = false;
		MainPanel MP = Gm.FRAME.MP;
		// This local Mode comes from the panel and picks only the ability and class branches. The
		// training and tavern branches test the field this.Mode instead. Assigning the local Mode
		// below changes the key that the final MP.set writes under.
		String Mode = MP.getValueStr("mode");

		//---------------------------------キャラクリエイト能力値決定用-------------------------------------
		if(Mode.equals("abilitySelect")){
			if(key.equals("Up")){
				if(--Select<0){
					Select = Gm.ABILITY.length-1;
				}
				SE = true;
			}else if(key.equals("Down")){
				if(++Select>Gm.ABILITY.length-1){
					Select = 0;
				}
				SE = true;
			}else if(key.equals("Right")){
				boolean Sw = false;
				if(Bonus>0&&!Gm.ABILITY_NO_BONUS[Select]){
					//上昇上限チェック
					if(Gm.ABILITY_FIX){
						if(NewAbi[Select]<Gm.ABILITY_MAX){
							Sw = true;//決定
						} 
					}else{
						// Without ABILITY_FIX, the cap is relative: race base plus sex modifier
						// plus ABILITY_MAX.
						if(NewAbi[Select]<Gm.RACE_ABI[NewRace][Select]+Gm.ABILITY_MAX+Gm.ABILITY_SEX[NewSex][Select]){
							Sw = true;//決定
						}
					}
				}
				if(Sw){//上昇
					NewAbi[Select]++;
					Bonus--;
					SE = true;
				}else{
					Gm.SOUND.sePlay("cancel");
				}
			}else if(key.equals("Left")){
				// A value can never drop below its race plus sex start, so Left only returns
				// points that were spent.
				if(NewAbi[Select]>Gm.RACE_ABI[NewRace][Select]+Gm.ABILITY_SEX[NewSex][Select]&&!Gm.ABILITY_NO_BONUS[Select]){
					//下降
					NewAbi[Select]--;
					Bonus++;
					SE = true;
				}else{
					Gm.SOUND.sePlay("cancel");
				}
			}else if(key.equals("RealEnter")||key.equals("Enter")){
				// Class selection opens only once every bonus point is spent and at least one
				// class is allowed.
				if(Bonus==0){
					boolean[] EnableClass = Gm.enableChangeClass(NewAbi,NewSex,NewAlignment,NewRace);
					int[] CLASS_SELECT = new int[EnableClass.length];
					boolean Sw = false;
					int Sel = -1;
					// The field copy drives the cursor skipping in classSelect.
					this.EnableClass = new boolean[EnableClass.length];
					for(int i=0;i<EnableClass.length;i++){
						this.EnableClass[i] = EnableClass[i]; 
						if(this.EnableClass[i]){
							CLASS_SELECT[i] = i;
							Sw = true;
							if(Sel<0){
								Sel=i;
							}
						}else{
							CLASS_SELECT[i] = -1;
						}
					}
					if(Sw){
						MP.selLinkCommentSet("classSelect",CLASS_SELECT);
						Mode = "classSelect";
						// The ability cursor is saved so Cancel in classSelect can restore it.
						Select2 = Select;
						Select = Sel;
					}
				}
				Gm.SOUND.sePlay("enter");
			}else if(key.equals("Escape")){
				int TotalBonus = 0;
				int Length =  Gm.ABILITY.length;
				for(int i=0;i<Length;i++){
					if(Gm.ABILITY_FIX){
						// Each ability's share of the reroll cap is clamped at zero.
						int Num = Gm.ABILITY_MAX-Gm.RACE_ABI[NewRace][i]+Gm.ABILITY_SEX[NewSex][i];
						if(Num<0){
							Num = 0;
						}
						TotalBonus += Num;
					}else{
						TotalBonus += Gm.ABILITY_MAX;
					}
				}
				// With BONUS_PLUS, a roll equal to Dice rolls again and adds. For example, 2 dice
				// of 6 plus 1 gives Dice=13, and rolls of 13 then 5 make 18, capped at TotalBonus.
				// If Dice<=0, Bonus stays 0.
				int Dice = Gm.BONUS_DICE_NUM*Gm.BONUS_DICE+Gm.BONUS_DICE_PLUS;
				Bonus = 0;
				if(Dice>0){
					int Plus;
					do{
						Plus = Gm.dice(Gm.BONUS_DICE_NUM,Gm.BONUS_DICE)+Gm.BONUS_DICE_PLUS;
						Bonus += Plus;
						if(Bonus>=TotalBonus){
							Bonus = TotalBonus;
							break;
						}
					}while(Gm.BONUS_PLUS&&Plus==Dice);
				}
				Select = 0;
				int Len = NewAbi.length;
				for(int i=0;i<Len;i++){
					NewAbi[i] = Gm.RACE_ABI[NewRace][i]+Gm.ABILITY_SEX[NewSex][i];
				}
				Gm.SOUND.sePlay("enter");
			}else if(key.equals("Cancel")){							
				Gm.SOUND.sePlay("cancel");
				// Returning here skips the redraw and the keyNot flag.
				selectAction("createSex,"+NewSex+",0,0");
				return;
			}
			//セレクトのリピート音
			if(SE){
				Gm.SOUND.sePlay("select");
			}
			// The panel gets abilities, bonus, sex, alignment and cursor. For example,
			// "8,9,10,5,1,0,2".
			StringBuffer Str = new StringBuffer(String.valueOf(NewAbi[0]));
			int Len = NewAbi.length;
			for(int i=1;i<Len;i++){
				Str.append(",");
				Str.append(String.valueOf(NewAbi[i]));
			}
			Str.append(",");
			Str.append(String.valueOf(Bonus));
			Str.append(",");
			Str.append(String.valueOf(NewSex));
			Str.append(",");
			Str.append(String.valueOf(NewAlignment));
			Str.append(",");
			Str.append(String.valueOf(Select));
			MP.set(Mode,Str.toString());
			MP.paintRepaint();
		//---------------------------------キャラクリエイトクラス決定用-------------------------------------
		}else if(Mode.equals("classSelect")){
			if(key.equals("Up")){
				// These loops end because this mode is entered only when some class is enabled.
				do{
					if(--Select<0){
						Select = Gm.PC_CLASS.length-1;
					}
				}while(!EnableClass[Select]);
				SE = true;
			}else if(key.equals("Down")){
				do{
					if(++Select>Gm.PC_CLASS.length-1){
						Select = 0;
					}
				}while(!EnableClass[Select]); 
				SE = true;
			}else if(key.equals("Right")){
				Select = Gm.PC_CLASS.length-1;
				while(!EnableClass[Select]){
					Select--;
				}
				SE = true;
			}else if(key.equals("Left")){
				Select = 0;
				while(!EnableClass[Select]){
					Select++;
				}
				SE = true;
			}else if(key.equals("RealEnter")||key.equals("Enter")){
				MP.clear(Mode);
				MP.selLinkCommentClear();
				NewClass = Select;
				MP.textSet(ViewText[0]+MP.strLengthFitBack(Gm.PC_CLASS_ABBR[Select],4),0);
				MP.set("text",Gm.DEFAULT_MESAGE.get("CHARACTER_ENTER")+"<>center<>5<>-1");
				String[] CharSel = {Gm.DEFAULT_MESAGE.get("YES"),Gm.DEFAULT_MESAGE.get("NO")};
				MP.selectSet("town",CharSel,0,0,8,0,"center");
				MP.set("select","createLast");
				MP.paintRepaint();
				Gm.SOUND.sePlay("enter");
				return;
			}else if(key.equals("Escape")||key.equals("Cancel")){
				MP.selLinkCommentClear();
				Gm.SOUND.sePlay("cancel");
				Select = Select2;
				// Setting Mode makes the redraw below switch back to ability selection.
				Mode = "abilitySelect";
			}else{
				SE = true;
			}
			//共通処理
			if(SE){
				Gm.SOUND.sePlay("select");
				
			}
			StringBuffer Str = new StringBuffer(String.valueOf(NewAbi[0]));
			int Len = NewAbi.length;
			for(int i=1;i<Len;i++){
				Str.append(",");
				Str.append(String.valueOf(NewAbi[i]));
			}
			Str.append(",");
			Str.append(String.valueOf(Bonus));
			Str.append(",");
			Str.append(String.valueOf(NewSex));
			Str.append(",");
			Str.append(String.valueOf(NewAlignment));
			Str.append(",");
			Str.append(String.valueOf(Select));
			MP.set(Mode,Str.toString());
			MP.paintRepaint();
		//---------------------------------訓練所-------------------------------------
		}else if(this.Mode.equals("trainingInspect")){
			if(key.equals("RealEnter")||key.equals("Enter")){
				Gm.SOUND.sePlay("enter");
				Gm.DUNGEON.setValue("selPc",MP.getStatusPc());
				Gm.DUNGEON.setValueStr("returnClass","townTraining");
				Gm.DUNGEON.setValue("selCom",5);
				Gm.DUNGEON.modeSet("campInspectMenu",0,false);
			}else if(key.equals("Escape")||key.equals("Cancel")){
				MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_INSPECT")+"<>center<>1<>-1");
				int Max = Gm.getPcMax();
				String[] Msg = new String[Max];
				for(int i=0;i<Max;i++){
					Msg[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
				}
				int Pc = MP.getStatusPc();
				// The cursor moves to the member after the one inspected, wrapping to 0.
				if(++Pc>Gm.getPcMax()-1){
					Pc = 0;
				}	
				MP.clear("status");
				MP.bgSet("graphicFullFrame","trainingGround");
				MP.selectLoopOff();
				MP.selectSet("town",Msg,Pc,PreSel[0],4,16,"center");		
				MP.set("select","trainingInspect");
				MP.paintRepaint();
				Gm.SOUND.sePlay("cancel");
			}
		//---------------------------------酒場-------------------------------------
		}else if(this.Mode.equals("tavernInspect")){
			if(key.equals("RealEnter")||key.equals("Enter")){
				Gm.SOUND.sePlay("enter");
				Gm.DUNGEON.setValue("selPc",MP.getStatusPc());
				Gm.DUNGEON.setValueStr("returnClass","townTavern");
				Gm.DUNGEON.setValue("selCom",5);
				Gm.DUNGEON.modeSet("campInspectMenu",0,false);
			}else if(key.equals("Escape")||key.equals("Cancel")){
				PreSel[0] = MP.getStatusPc();
				if(++PreSel[0]>Gm.PARTY[Gm.getActiveParty()].getMemberNum()-1){
					PreSel[0] = 0;
				}
				MP.clear("status");	
				Gm.SOUND.sePlay("cancel");
				MP.bgSet("graphic","tavern");
				Gm.PARTY[Gm.getActiveParty()].statusSet();
				selectAction("tavern,2,0,0");
			}
		}else{
			System.err.println("TownMode keyPress error");
		}
		// Every path that reaches this line sets keyNot. The early returns skip it.
		Gm.EH.setFlag("keyNot",true);
	}

	public void reset(){
		Mode = "";
		SelLinkComment = "";
	}
}
