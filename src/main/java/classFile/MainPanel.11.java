package classFile;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.JPanel;


public class MainPanel extends JPanel {
	private GameMode Gm;

	private boolean SelectLoop = true;

	private byte LocationX = 0, LocationY = 0, LocationDirection = 0, LocationFloor = 0,
	LocationFloorMinMax[] = new byte[2];

	private byte TextNum = -1, TextTopNum = -1, TextUnderNum = -1, NoFrameTextNum = -1;

	private int	MessageLine = 0, SelectLine = 0, StatusPc = -1, MonsterCatalog = -1,
	Abi[], Bonus, Sex, Alignment, MonsterSelect = 0, Select, Select2,
	SelectF, MSelect, SelectLimit, SelectFrame, PartySelectLine = -1,
	SelLinkList[], SpellSel[], TextSel[] = new int[5], TextTopLine[] = new int[5],
	TextTopSel[] = new int[5], TextUnderLine[] = new int[5], TextUnderSel[] = new int[5];

	private double TextLine[] = new double[5];

	private String Mode = "", ALine = "", Location = "", MessageMode = "", Message = "",
	NextMessage = "", PartyStatus = "", MapLocation = "off", StrTmp, MSelectMode = "",
	MSelectElement[], SelectClassMode, StatusSelectClassMode = "", SelectMode = "",
	SelectElement[], SelectAlign, PartySelectMode = "", SelLinkComment = "",
	MessageAlign = "left", SAry[] = new String[6], Text[] = new String[5],
	TextAlign[] = new String[5], TextTop[] = new String[5], TextTopAlign[] = new String[5],
	TextUnder[] = new String[5], TextUnderAlign[] = new String[5], NoFrameText[] = new String[5];

	private ArrayList<String> MList = new ArrayList<String>();

	private BufferedImage ReadImage[];

	private PcModel Pc;


	public void set(String command, String value){
		if(command.equals("aLine"))					 {
			if(strCount(value) > 36) {
				// Drops one character at a time from the end until strCount reports 36 or less.
				for(int i = value.length()-1; ; i--){
					String tmpStr = value.substring(0,i);
					if(strCount(tmpStr) <= 36){
						value 	= tmpStr;
						break;
					}
				}
			}
			ALine 			= value;
		} else if(command.equals("location"))		 {Location 			= value;
		} else if(command.equals("partyStatus"))	 {PartyStatus 		= "ok";
														SAry 			= value.split("<br>");
		} else if(command.equals("partyStatusStr"))     {SAry 			= value.split("<br>");
		} else if(command.equals("message") || command.equals("throughMessage")) {
														Message			= "ok";
														MList 			= new ArrayList<String>();
														// Only the first "<p>" page is shown now. Later
														// pages are rejoined with "<p>" into NextMessage for
														// the next call.
														String S[] 		= changeLine(value,36,12,MessageAlign).split("<p>");
														String T[] 		= S[0].split("<br>");
														// A first line that is only an img tag becomes the
														// event image. Its width defaults to 100 and is
														// clamped to 0..200, so width="250" gives 200.
														if(T[0].matches(" *<img *src=\"[^>]*\" *> *")){
															int Num = 100;
															if(T[0].matches(".+width=\"[0-9]+\".+")) Num = Integer.parseInt(Gm.replaceStr(T[0],".+width=\"([0-9]+)\".+","$1"));
															if(Num < 0) Num = 0;
															else if(Num > 200) Num = 200;
															String T2 	= Gm.replaceStr(T[0],"width=\"[^>]*\"","");
															eventCgSet(Gm.replaceStr(T2,".+src=\"([^>]*)\".+","$1"),Num);
															// Ten blank lines reserve the space the image takes
															// above the text.
															for(int i = 0; i < 10; i++) MList.add("");
															for(int i = 1, j = T.length; i < j; i++) MList.add(T[i]);
														} else {
															clearEventImage();
															for(int i = 0, j = T.length; i < j; i++) MList.add(T[i]);
														}
														StringBuffer SB	= new StringBuffer("");
														for(int i = 1, j = S.length; i < j; i++) {
															if(i > 1) SB.append("<p>");
															SB.append(S[i]);
														}
														NextMessage 	= SB.toString();
														Mode 			= command;
		} else if(command.equals("mapLocation")) 	 {MapLocation 		= "onTrue";
														// Expects six comma fields: x, y, direction, floor
														// min, floor max, current floor. Each must fit a
														// byte (-128..127), or parseByte throws.
														String[] tmpStr = value.split(",");
														LocationX 		= Byte.parseByte(tmpStr[0]);
														LocationY 		= Byte.parseByte(tmpStr[1]);
														LocationDirection = Byte.parseByte(tmpStr[2]);
														LocationFloorMinMax[0] = Byte.parseByte(tmpStr[3]);
														LocationFloorMinMax[1] = Byte.parseByte(tmpStr[4]);
														LocationFloor	= Byte.parseByte(tmpStr[5]);
		} else if(command.equals("select"))		 	 {Mode 				= command;
														SelectMode 		= value;
		} else if(command.equals("monsterSelect"))	 {Mode 				= command;
														SelectMode		= value;
		} else if(command.equals("abilitySelect") ||
					command.equals("classSelect"))	 {Mode 				= command;
														String tmpStr[] = value.split(",");
														// The last four fields are bonus, sex, alignment and
														// select, and everything before them is abilities.
														// "8,9,10,11,12,13,5,0,1,2" gives six abilities,
														// Bonus 5, Sex 0, Alignment 1, Select 2. At least
														// four fields are required.
														Abi 			= new int[tmpStr.length-4];
														for(int i = 0, j = Abi.length; i < j; i++) {
															Abi[i] 		= Integer.parseInt(tmpStr[i]);
														}
														Bonus 			= Integer.parseInt(tmpStr[tmpStr.length-4]);
														Sex 			= Integer.parseInt(tmpStr[tmpStr.length-3]);
														Alignment 		= Integer.parseInt(tmpStr[tmpStr.length-2]);
														Select 			= Integer.parseInt(tmpStr[tmpStr.length-1]);
		} else if(command.equals("text"))  			 {if(TextNum < Text.length-1) {
															TextNum++;
															// Format is "text<>align<>line<>sel". The line is
															// parsed as a double here but as an int for textTop
															// and textUnder.
															String S[] 			= value.split("<>");
															Text[TextNum] 		= S[0];
															TextAlign[TextNum] 	= S[1];
															TextLine[TextNum] 	= Double.parseDouble(S[2]);
															TextSel[TextNum] 	= Integer.parseInt(S[3]);
														}
		} else if(command.equals("textTop"))  		 {if(TextTopNum < TextTop.length-1){
															TextTopNum++;
															String S[] 			= value.split("<>");
															TextTop[TextTopNum] 		= S[0];
															TextTopAlign[TextTopNum] 	= S[1];
															TextTopLine[TextTopNum] 	= Integer.parseInt(S[2]);
															TextTopSel[TextTopNum] 		= Integer.parseInt(S[3]);
														}
		} else if(command.equals("textUnder"))  	 {if(TextUnderNum < TextUnder.length-1) {
															TextUnderNum++;
															String S[] 			 		= value.split("<>");
															TextUnder[TextUnderNum] 	= S[0];
															TextUnderAlign[TextUnderNum] = S[1];
															TextUnderLine[TextUnderNum] = Integer.parseInt(S[2]);
															TextUnderSel[TextUnderNum] 	= Integer.parseInt(S[3]);
														}
		} else if(command.equals("noFrameText"))     {if(NoFrameTextNum < NoFrameText.length-1) {
															NoFrameTextNum++;
															NoFrameText[NoFrameTextNum] = value;
														}
		} else if(command.equals("keyInputWait"))    {Mode 			= command;
														SelectClassMode = value;
														// Sets the "keyNot" flag on Gm.EH while waiting for
														// a key.
														Gm.EH.setFlag("keyNot",true);
		} else if(command.equals("status"))   	 	 {Mode 			= command;
														String[] tmpStr	= value.split(",");
														StatusSelectClassMode = tmpStr[0];
														StatusPc 		= Integer.parseInt(tmpStr[1]);
														faceCgSet(StatusPc,"");
		} else if(command.equals("monsterCatalog"))  {Mode 				= command;
														String[] tmpStr	= value.split(",");
														StatusSelectClassMode = tmpStr[0];
														MonsterCatalog 	= Integer.parseInt(tmpStr[1]);
														// The catalog number is mapped through "sortData" to
														// a monster index.
														monsterCatalogSet(Gm.TOWN.getValue("sortData",MonsterCatalog));
														setValueBoolean("viewCg",true);
		} else if(command.equals("itemTrade"))  	 {Mode 				= command;
														String[] tmpStr	= value.split(",");
														Select 			= Integer.parseInt(tmpStr[0]);
														Select2 		= Integer.parseInt(tmpStr[1]);
														SelectF			= Integer.parseInt(tmpStr[2]);
		}
	}

	private void monsterCatalogSet(int Mon){
		boolean Timg[] = new boolean[2];
		String TStr[]  = new String[2];
		clear("textAll");
		StringBuffer SB = new StringBuffer();
		SB.append(Gm.digitMatch(Mon,3));
		SB.append(": ");
		SB.append(strLengthFitBack(Gm.MONSTER_DATA[Mon].NAME[1],24));
		// The bracketed second name appears only when the two names differ. Otherwise blank
		// padding keeps the line width.
		if(!Gm.MONSTER_DATA[Mon].NAME[0].equals(Gm.MONSTER_DATA[Mon].NAME[1])) SB.append(strLengthFitBack("[" + Gm.MONSTER_DATA[Mon].NAME[0] + "]",22));
		else SB.append(strLengthFitBack("",22));
		set("text",SB.toString() + "<>center<>-1<>-1");
		if(!Gm.MONSTER_DATA[Mon].COMMENT.equals("")) {
			set("text",Gm.MONSTER_DATA[Mon].COMMENT + "<>center<>2<>-1");
		}
		TStr[0]	 	= "";
		TStr[1]		= "";
		Timg[0]		= false;
		Timg[1]		= false;
		TStr[1] = Gm.MONSTER_DATA[Mon].CG[1];
		// A CG entry may carry ",1" after the file name, which sets that image's flag.
		if(TStr[1].indexOf(",") > -1) {
			String[] tmpStr = TStr[1].split(",");
			TStr[1]	 	= tmpStr[0];
			if(Integer.parseInt(tmpStr[1]) == 1) Timg[1]= true;
		}
		if(!Gm.MONSTER_DATA[Mon].NAME[0].equals(Gm.MONSTER_DATA[Mon].NAME[1])) {
			TStr[0] = Gm.MONSTER_DATA[Mon].CG[0];
			if(TStr[0].indexOf(",") > -1) {
				String[] tmpStr = TStr[0].split(",");
				TStr[0]		= tmpStr[0];
				if(Integer.parseInt(tmpStr[1]) == 1) Timg[0]= true;
			}
		}
		clear("cg");
		int cgY = 100;
		// A comment line pushes the images down from y 100 to 140.
		if(!Gm.MONSTER_DATA[Mon].COMMENT.equals("")) cgY = 140;
		// One image is placed at x 75. Two images are placed side by side at x 0 and 150.
		if(TStr[0].equals("")) Gm.BATTLE.monsterCgSet(0,TStr[1],Mon,Gm.MONSTER_DATA[Mon].TYPE,true,150,150,75,cgY,Timg[1]);
		else {
			Gm.BATTLE.monsterCgSet(0,TStr[1],Mon,Gm.MONSTER_DATA[Mon].TYPE,true,150,150,0,cgY,Timg[1]);
			Gm.BATTLE.monsterCgSet(1,TStr[0],Mon,Gm.MONSTER_DATA[Mon].TYPE,false,150,150,150,cgY,Timg[0]);
		}
	}

	public void spellSelectSet(PcModel Pc, int Kind){
		this.Pc = Pc;
		SpellSel = new int[4];
		SpellSel[0] = Kind;
		// Picks the first spell kind the class learns, then falls back to the first kind with
		// mpMax above 0, and to 0 if none.
		if(Kind != 3) {
			SpellSel[1] = 0;
			int FirstNum = Pc.getValue("pcClass");
			for(int i = 0; i < Gm.SPELL_KIND; i++) {
				if(Gm.CLASS_LEARNED_SPELL[FirstNum][i][0] > 0) {
					SpellSel[1] = i;
					break;
				}
			}
			if(Pc.getValue("mpMax",SpellSel[1],0) == 0) {
				SpellSel[1] = 0;
				for(int i = 0; i < Gm.SPELL_KIND; i++) {
					if(Pc.getValue("mpMax",i,0) > 0) {
						SpellSel[1] = i;
						break;
					}
				}
			}
			SpellSel[2] = 0;
		} else {
			int C = Gm.BATTLE.getValue("stockNum");
			// stockNum packs two digits: C = 1234 gives SpellSel[1] = 34 / 10 = 3 and SpellSel[2]
			// = 12.
			SpellSel[1] = (C%100) / 10;
			SpellSel[2] = C / 100;
		}
		SpellSel[3] = -1;
		Mode = "selectSpellLv";
		paintRepaint();
	}

	public void itemUseSet(PcModel Pc, int ItemNum, int ItemPos, int SlotNum) {
		this.Pc = Pc;
		SpellSel = new int[4];
		SpellSel[0] = ItemNum;
		SpellSel[1] = ItemPos;
		SpellSel[2] = SlotNum;
		Mode = "itemUse";
		// Only the part after "</>" is used as the effect text. The item is looked up by SlotNum,
		// stored in SpellSel[2].
		if(Gm.ITEM[SpellSel[2]].USE.indexOf("</>") > -1) {
			String S[] = Gm.ITEM[SpellSel[2]].USE.split("</>");
			StrTmp = Gm.spellEffectReplace(S[1],1);
		} else {
			StrTmp = Gm.spellEffectReplace(Gm.ITEM[SpellSel[2]].USE,1);
		}
		String S = StrTmp;
		if(StrTmp.indexOf("<notCancel>") > -1){
			StrTmp = StrTmp.split("<notCancel>")[1];
		}
		if(StrTmp.indexOf("<->") > -1) {
			StrTmp = StrTmp.split("<->")[1];
		}
		if(StrTmp.indexOf("<+>") > -1) {
			// "+" is a regex metacharacter, so the marker must be escaped for split.
			String tmpStr[] = StrTmp.split("<\\+>");
			// Two variants are chosen by sex; any other count is indexed by alignment.
			if(tmpStr.length == 2) StrTmp = tmpStr[Pc.getValue("sex")];
			else StrTmp = tmpStr[Pc.getValue("alignment")];
		}
		int Flag = 0;
		// Text containing "<*>" skips the scan, so Flag stays 0 and no target is asked for.
		if(StrTmp.indexOf("<*>") == -1){
			String T[] = null;
			if(StrTmp.indexOf("<>") < 0) {
				T = new String[1];
				T[0] = StrTmp;
			} else T = StrTmp.split("<>");
			for(int i = 0, j = T.length; i < j; i++) {
				String T2[] = null;
				if(T[i].indexOf(",") < 0) {
					T2 = new String[2];
					T2[0] = "-1";
					T2[1] = "0";
				} else T2 = T[i].split(",");
				Flag = Integer.parseInt(T2[1]);
				// A comma-less entry counts as flag 0. The scan stops at the first flag 1, or at
				// flag 4 or 6 when SpellSel[0] is 2. Otherwise Flag keeps the last entry's value.
				if(Flag == 1 || (SpellSel[0] == 2 && (Flag == 4 || Flag == 6))) break;
			}
		}
		// The scan above works on a trimmed copy, but StrTmp gets back the full effect text,
		// markers included, for later steps.
		StrTmp = S;
		if(Flag == 1){
			Gm.SOUND.sePlay("enter");
			Select = 0;
			int Num 	= Gm.getActiveParty();
			set("partyStatusStr",Gm.PARTY[Num].statusGet());
			Mode 		= "itemUsePcSel";
			String Str 	= Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
			set("textTop",Str + "<>center<>9<>-1");
			paintRepaint();
		} else if(SpellSel[0] == 2 && (Flag == 4 || Flag == 6)) {
		} else if(ItemNum == 1) {
			Select = -1;
			Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],3,Pc.PC_NUM,-1,-1,StrTmp);
		}
	}

	public void textSet(String Str, int Num) {
		// Writes the slot directly without changing TextNum, so clear("text") may not reach it.
		Text[Num] = Str;
	}


	public void clear(String command){
		if(command.equals("aLine"))					 {ALine 		= "";
		} else if(command.equals("location"))		 {Location 		= "";
		} else if(command.equals("partyStatus")) 	 {PartyStatus 	= "";
		} else if(command.equals("status")) 	 	 {StatusPc 		= -1;
														clearFaceImage();
		} else if(command.equals("message")) 	 	 {Message 		= "";
														NextMessage = "";
														MessageAlign= "left";
		} else if(command.equals("mapLocation")) 	 {MapLocation 	= "off";
		} else if(command.equals("select"))		 	 {SelectMode 	= "";
														Mode 		= "";
		} else if(command.equals("monsterSelect"))	 {SelectMode 	= "";
														MonsterSelect = 0;
														Mode 		= "";
		} else if(command.equals("abilitySelect"))	 {Mode 			= "";
		} else if(command.equals("classSelect"))	 {Mode 			= "";
		} else if(command.equals("textAll"))  	 	 {for(int i = 0, j = Text.length; i < j; i++) {
															Text[i] 	= "";
															TextAlign[i] = "";
															TextLine[i] = 0;
															TextSel[i]  = -1;
														}
														TextNum 		= -1;
		} else if(command.equals("text"))  		 	 {if(TextNum >= 0) {
															Text[TextNum] 	= "";
															TextAlign[TextNum] = "";
															TextLine[TextNum] = 0;
															TextSel[TextNum] = -1;
															TextNum--;
														}
		} else if(command.equals("textTop"))  		 {if(TextTopNum >= 0) {
															TextTop[TextTopNum] = "";
															TextTopAlign[TextTopNum] = "";
															TextTopLine[TextTopNum] = 0;
															TextTopSel[TextTopNum] = -1;
															TextTopNum--;
														}
		} else if(command.equals("textTopAll"))  		 {for(int i = 0, j = TextTop.length; i < j; i++) {
															TextTop[i] 	= "";
															TextTopAlign[i] = "";
															TextTopLine[i] = 0;
															TextTopSel[i]  = -1;
														}
														TextTopNum 		= -1;
		} else if(command.equals("textUnder"))  	 {if(TextUnderNum >= 0) {
															TextUnder[TextUnderNum] = "";
															TextUnderAlign[TextUnderNum] = "";
															TextUnderLine[TextUnderNum] = 0;
															TextUnderSel[TextUnderNum] = -1;
															TextUnderNum--;
														}
		} else if(command.equals("textUnderAll"))  	 {for(int i = 0, j = TextUnder.length; i < j; i++) {
															TextUnder[i] 	= "";
															TextUnderAlign[i] = "";
															TextUnderLine[i] = 0;
															TextUnderSel[i]  = -1;
														}
														TextUnderNum 		= -1;
		} else if(command.equals("noFrameText"))  	 {if(NoFrameTextNum >= 0) {
															NoFrameText[NoFrameTextNum] = "";
															NoFrameTextNum--;
														}
		} else if(command.equals("noFrameTextAll"))  	 {for(int i = 0, j = NoFrameText.length; i < j; i++) {
															NoFrameText[i] = "";
														}
														NoFrameTextNum 		= -1;
		} else if(command.equals("cg")){
			// ReadImage must already be allocated, or this throws.
			for(int i = 0, j = ReadImage.length; i < j; i++) {
				cgClear(i);
			}
		}
	}

	public void setPartySelectLine(int Num) {
		this.PartySelectLine = Num;
	}


	public void selectLoopOff(){
		this.SelectLoop = false;
	}

	public void selectSet(String SelectClassMode, String SelectElement[], int Select, int F,
							int SelectLine, int SelectFrame, String AlignMode){

		this.SelectAlign		= AlignMode;
		this.SelectLimit 		= SelectFrame;
		this.SelectFrame 		= SelectFrame;
		this.SelectLine = SelectLine;
		this.SelectClassMode 	= SelectClassMode;
		this.Select 			= Select;
		this.SelectElement = new String[SelectElement.length];
		for(int i = 0, j = this.SelectElement.length; i < j; i++){
			this.SelectElement[i] 	= SelectElement[i];
		}
		// A limit past the list is reset to 0, and a frame of 0 means every element is shown at
		// once.
		if(this.SelectLimit >= this.SelectElement.length) this.SelectLimit 	= 0;
		if(this.SelectFrame==0)					this.SelectFrame 	= this.SelectElement.length;
		if(this.SelectFrame<this.SelectElement.length) {
			if(SelectLoop) {
				// Num is the last index the window covers. With looping it can pass the end and
				// wrap, e.g. 10 elements, frame 4, F = 8 covers 8, 9, 0, 1.
				int Num = (F + this.SelectFrame) - 1;
				if(Num > this.SelectElement.length-1) {
					// Select lies outside a wrapped window only when it falls between the wrapped
					// tail and F. With the example above, Select = 5 moves F to 5.
					if(Select > Num - this.SelectElement.length && Select < F) {
						F = Select;
					}
				} else if(Select < F || Select > Num){
					F = Select;
				}
			} else {
				if(Select<F){
					F = Select;
				} else if(Select>F + this.SelectFrame - 1){
					// Without looping the window slides so Select becomes its last row, e.g.
					// Select = 9, frame 4 gives F = 6.
					F = Select-(this.SelectFrame-1);
				}
			}
		} else if(this.SelectFrame>=this.SelectElement.length && F>0){
			if(!SelectLoop) {
				if(Select<F)				F = Select;
			}
		}
		Select2 					= Select - F;
		// A negative offset means Select sits in the wrapped part, e.g. length 10, F = 8, Select =
		// 1 gives row 10 - 8 + 1 = 3.
		if(Select2<0) 					Select2 = this.SelectElement.length - F + Select;
		SelectF 					= F;
	}

	public void monsterSelectSet(String Str, int Select, int MonsterSelect) {
		this.MonsterSelect = MonsterSelect;
		this.Select = Select;
		String[] S = Str.split("<br>");
		SelectElement = new String[S.length];
		for(int i = 0, j = SelectElement.length; i < j; i++){
			SelectElement[i] = S[i];
		}
	}

	public void partySelectSet(String className, String target, int Num){
		Mode 				= "partySelect";
		SelectClassMode		= className;
		PartySelectMode 	= target;
		Select 				= Num;
		Select2 			= 0;
		SelectF 			= 0;
	}

	public void mSelectSet(String command, String className, String exp[], int Num){
		MSelectMode 		= command;
		SelectClassMode 	= className;
		MSelect 			= Num;
		MSelectElement 		= new String[exp.length];
		for(int i = 0, j = MSelectElement.length; i < j; i++){
			MSelectElement[i] = exp[i];
		}
	}

	public void mSelectSetYesNo(String command, String className){
		MSelectMode 		= command;
		SelectClassMode 	= className;
		MSelect 			= 0;
		MSelectElement 		= new String[2];
		// Selection starts at 0, the YES entry.
		MSelectElement[0] 	= Gm.DEFAULT_MESAGE.get("YES");
		MSelectElement[1] 	= Gm.DEFAULT_MESAGE.get("NO");
	}


	public void messageLineSet(int Line, String MessageMode){
		this.MessageLine 	= Line;
		this.MessageMode 	= MessageMode;
	}


	public void selLinkCommentSet(String Comment, int Link[]){
		this.SelLinkComment = Comment;
		this.SelLinkList = new int[Link.length];
		for(int i = 0, j = SelLinkList.length; i < j; i++){
			SelLinkList[i] = Link[i];
		}
	}

	public void selLinkCommentClear(){
		this.SelLinkComment = "";
	}


	/**
	 * Reading consumes the value: StatusPc returns to -1, so a second call gets -1.
	 */
	public int getStatusPc(){
		int Num = StatusPc;
		StatusPc = -1;
		return Num;
	}


	public void mapLocationChange(){
		// Any state other than "onTrue", including "off", switches to "onTrue".
		if(MapLocation.equals("onTrue"))	 			MapLocation		= "onFalse";
		else 											MapLocation		= "onTrue";
	}
}
