package classFile;

public class DungeonMode {

	private GameMode Gm;
	private byte Width;		//迷宮的寬
	private byte Height;	//迷宮的高
	private byte []FloorMinMax=new byte[3];	//迷宮的樓層範圍
	//	0:最小的樓層號碼
	//	1:最大的樓層號碼
	private String [][][]Space;	//迷宮空間的資料
	private String []EventAry;	//迷宮事件參照的陣列
	private boolean OtherDungeon=false;		//是否已在其他迷宮
	private boolean Annihilate=false;		//是否已死亡
	private boolean []Light;			//是否為明亮迷宮（true=明亮迷宮）
	private boolean ReturnDungeon=false;	//是否從別的迷宮強制回來
	private boolean ViewStatus;				//顯示事件選擇前狀態欄的狀態
	private boolean EventFlag;				//是否在事件中

	private byte NextX;			//強制移動時的目的地，X座標
	private byte NextY;			//強制移動時的目的地，Y座標
	private byte NextFloor;		//強制移動時的目的地，樓層

	private byte []EnterLimit;	//進入限制
	private byte Pt;			//隊伍的編號
	private byte Dfloor;		//隊伍所在的樓層
	private byte Dx;			//隊伍的位置,X座標
	private byte Dy;			//隊伍的位置,Y座標
	private byte Ddirection;	//隊伍的前進方向
	private byte PreX;			//先前位置
	private byte PreY;			//先前位置

	private int Dvision;	//隊伍的視野

	public int widthCheck(int x2){
		if(x2>=Width){
			// Wraps a column index onto the torus. Only the range [-2*Width, 3*Width) comes back
			// in bounds; with Width=20, 25 becomes 5, 45 becomes 5 and -3 becomes 17.
			if(x2>=Width*2) x2-=Width*2;
			else x2-=Width;
		}else if(x2<0){
			if(x2<Width*-1) x2+=Width*2;
			else x2+=Width;
		}
		return x2;
	}

	/* === heightCheck === */
	public int heightCheck(int y2){
		// Same wraparound for rows, valid only for inputs within two maze heights of the grid.
		if(y2>=Height){
			if(y2>=Height*2) y2-=Height*2;
			else y2-=Height;
		}else if(y2<0){
			if(y2<Height*-1) y2+=Height*2;
			else y2+=Height;
		}
		return y2;
	}

	/* === floorCheck === */
	private int floorCheck(int move){
		partyLocation();	//隊伍的位置
		int nextFloor=Dfloor+move;
		// Floor numbers in the data run from FloorMinMax[0] to FloorMinMax[1]; the party floor is
		// a 0-based index into that span.
		int maxFloor=FloorMinMax[1]-FloorMinMax[0];
		// When the range crosses from negative to positive there is no floor 0, so one index is
		// dropped. For -3..5 the top index is 7, not 8.
		if(FloorMinMax[1]>0 && FloorMinMax[0]<0) maxFloor--;
		// Returns -1 for a destination outside the maze; callers cast this to byte and store it
		// unchanged.
		if(nextFloor<0 || nextFloor>maxFloor) nextFloor=-1;
		return nextFloor;
	}

	/* === warpPoint === */
	private int []warpPoint(String eventAry){
		String []ary=new String[3];
		int []point=new int[2];
		// Expects an event string of at least three comma-separated fields. Fields 1 and 2 must
		// parse as integers, or parseInt throws.
		ary=eventAry.split(",");
		point[0]=Integer.parseInt(ary[1]);
		point[1]=Integer.parseInt(ary[2]);
		return point;
	}

	/* === move === */
	public void move(String move){
		MainPanel mp=Gm.FRAME.MP;
		boolean warp=false;
		partyLocation();
		// "none" arriving while the flag is set means the party just came back from another
		// dungeon, so the floor music is restored.
		if(move.equals("none") && OtherDungeon){
			OtherDungeon=false;
			musicChangeFloor(Pt,Gm.PARTY[Pt].getValue("floor"));
		}else if(move.indexOf("advance")>-1){
			PreX=Dx;
			PreY=Dy;
			// Vision counts down toward zero on each step in either sign. Magnitudes above 1000,
			// such as -1002, are sentinels and are never decremented.
			if(Dvision>0 && Dvision<=1000)
				Gm.PARTY[Pt].setValue("vision",Dvision-1);
			else if(Dvision<0 && Dvision>=-1000)
				Gm.PARTY[Pt].setValue("vision",Dvision+1);
			if(Gm.PARTY[Pt].getValue("vision")==0){
				Gm.PARTY[Pt].setValueBoolean("light",false);
				// On a lit floor, spent vision is replaced by the -1002 sentinel instead of
				// staying at 0.
				if(Light[Dfloor]) Gm.PARTY[Pt].setValue("vision",-1002);
			}
			Gm.PARTY[Pt].spellEffectEndCheck(0);
		}
		if(move.equals("advance")){
			// Directions are 0..3 clockwise, where 0 increases y and 1 increases x. The strafe
			// moves below are rotations of this table.
			if(Ddirection==0) Dy++;
			else if(Ddirection==1) Dx++;
			else if(Ddirection==2) Dy--;
			else if(Ddirection==3) Dx--;
			// Only the stored party position is wrapped. Dx/Dy may sit one step outside the grid
			// until partyLocation() reloads them.
			Gm.PARTY[Pt].setValue("x",widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y",heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		}else if(move.equals("advanceLeft")){
			if(Ddirection==0) Dx--;
			else if(Ddirection==1) Dy++;
			else if(Ddirection==2) Dx++;
			else if(Ddirection==3) Dy--;
			Gm.PARTY[Pt].setValue("x",widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y",heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		}else if(move.equals("advanceRight")){
			if(Ddirection==0) Dx++;
			else if(Ddirection==1) Dy--;
			else if(Ddirection==2) Dx--;
			else if(Ddirection==3) Dy++;
			Gm.PARTY[Pt].setValue("x",widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y",heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		}else if(move.equals("rightTurn")){
			if(Ddirection==0) Ddirection=1;
			else if(Ddirection==1) Ddirection=2;
			else if(Ddirection==2) Ddirection=3;
			else if(Ddirection==3) Ddirection=0;
			Gm.PARTY[Pt].setValue("direction",Ddirection);
		}else if(move.equals("leftTurn")){
			if(Ddirection==0) Ddirection=3;
			else if(Ddirection==1) Ddirection=0;
			else if(Ddirection==2) Ddirection=1;
			else if(Ddirection==3) Ddirection=2;
			Gm.PARTY[Pt].setValue("direction",Ddirection);
		}

		// Reloads Dx/Dy/Dfloor from the party so the tile lookup below uses the wrapped
		// coordinates.
		partyLocation();	//隊伍的位置
		Annihilate=Gm.PARTY[Pt].annihilateCheck();
		// The first character of the tile string selects the tile type. Every later branch assumes
		// the string is non-empty.
		String spaceChar=Space[Dfloor][Dx][Dy];
		boolean offLimits=offLimitsCheck(Pt,Dfloor);
		// A restricted floor overrides every tile effect and cancels annihilation. The party is
		// flagged to be sent back out.
		if(offLimits){
			Annihilate=false;
			ReturnDungeon=true;
			StringBuffer offLimits2=new StringBuffer("");
			String offLimits3=Gm.DEFAULT_MESAGE.get("OFF_LIMITS");
			byte limit=EnterLimit[Dfloor];
			boolean []align=new boolean[3];
			boolean []sex=new boolean[2];
			// Limits 1..7 are a bit mask over the three alignments: bit 0 is ALIGNMENT[0], bit 1
			// is ALIGNMENT[1], bit 2 is ALIGNMENT[2]. For example, 5 names alignments 0 and 2.
			if(limit==1 || limit==3 || limit==5 || limit==7) align[0]=true;
			if(limit==2 || limit==3 || limit==6 || limit==7) align[1]=true;
			if(limit==4 || limit==5 || limit==6 || limit==7) align[2]=true;
			// Limits 11..13 name sexes instead: 11 is SEX[0], 12 is SEX[1], 13 is both.
			if(limit==11 || limit==13) sex[0]=true;
			if(limit==12 || limit==13) sex[1]=true;
			if(limit<10){
				if(align[0]) {
					offLimits2.append(Gm.ALIGNMENT[0]);
					if(align[1] || align[2]) offLimits2.append(", ");
				}
				if(align[1]){
					offLimits2.append(Gm.ALIGNMENT[1]);
					if(align[2]) offLimits2.append(", ");
				}
				if(align[2]) offLimits2.append(Gm.ALIGNMENT[2]);
			}else{
				if(sex[0]) {
					offLimits2.append(Gm.SEX[0]);
					if(sex[1]) offLimits2.append(", ");
				}
				if(sex[1]) offLimits2.append(Gm.SEX[1]);
			}
			offLimits3=Gm.replaceStr(offLimits3,"\\[target\\]",offLimits2.toString());
			offLimits3=mp.strAlignFit(offLimits3,"center",39);
			mp.set("text",offLimits3+"<>center<>1<>-1");
		}else if(spaceChar.charAt(0)=='1' && mp.getValueStr("aLine").equals("") && !Annihilate){	//1.黑暗地帶
			mp.set("aLine",Gm.DEFAULT_MESAGE.get("DARK_ZONE"));
			if(Dvision>0){
				Gm.PARTY[Pt].setValue("vision",0);
				Gm.PARTY[Pt].setValueBoolean("light",false);
				if(Light[Dfloor]) Gm.PARTY[Pt].setValue("vision",-1002);
			}
		}else if(spaceChar.charAt(0)=='5' && (move.startsWith("advance") || move.equals("none"))
			&& !Annihilate && (Gm.PARTY[Pt].getValue("flying")==0 || Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("3")<=-1)){
			//5.隨機方向並傳送
			Gm.PARTY[Pt].setValue("direction",Gm.dice(1,4)-1);
			Gm.EH.setFlag("noMove",true);
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
			warp=true;
		}else if(spaceChar.charAt(0)=='6' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//6.落坑
			if(spaceChar.charAt(2)=='2') mp.set("aLine",Gm.DEFAULT_MESAGE.get("FALLING_ROCKS"));
			else mp.set("aLine",Gm.DEFAULT_MESAGE.get("PIT"));
			// Falling rocks (a third character of '2') hit even a flying party. Flying with effect
			// "1" only avoids ordinary pits.
			if(spaceChar.charAt(2)!='2' && Gm.PARTY[Pt].getValue("flying")!=0 && Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("1")>-1){
				mp.set("textTop",Gm.DEFAULT_MESAGE.get("FLYING_AIR")+"<>center<>7<>-1");
			}else{
				String []str2=spaceChar.split(",");
				String []str3={Gm.PIT_EVASION_PROB,Gm.PIT_DAMAGE};
				// Tile fields 2 and 3 supply the trap level substituted into the evasion and
				// damage formulas.
				str3[0]=Gm.replaceStr(str3[0],"trap\\.lv",str2[2]);
				str3[1]=Gm.replaceStr(str3[1],"trap\\.lv",str2[3]);
				int num=Gm.PARTY[Pt].getMemberNum();
				for(int i=0;i<num;i++){
					int pt=Gm.PARTY[Pt].getMember(i);
					// Only members with state <= 3 can be hit. A member takes damage when the
					// evasion value is below a 1..100 roll.
					if(Gm.PC[pt].getValue("state")<=3 && Gm.pcCalculation(str3[0],pt)<Gm.dice(1,100)){
						int hit=Gm.pcCalculation(str3[1],pt);
						Gm.PC[pt].hpPlus(hit*-1);
					}
				}
				Gm.SOUND.sePlay("hit");
				Gm.PARTY[Pt].check();
				Annihilate=Gm.PARTY[Pt].annihilateCheck();
				if(Annihilate){
					// A wiped party is routed through the chute path to its current square rather
					// than straight to annihilateProcessing.
					NextFloor=Dfloor;
					NextX=Dx;
					NextY=Dy;
					Gm.EH.setFlag("chute",true);
					Gm.EH.setFlag("keyNot",true);
				}
			}
		}else if(spaceChar.charAt(0)=='7' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//7.顯示訊息
			String []str4=spaceChar.split("<>");
			if(!str4[1].equals("") && !str4[1].equals("none")){
				mp.messageLineSet(0,"none");
				mp.setValueStr("messageAlign",str4[2]);
				mp.set("throughMessage",str4[1]);
			}
		}else if(spaceChar.charAt(0)=='8'){
			//8.通往其他地方(陷落)
			if(Gm.PARTY[Pt].getValue("flying")!=0 && Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("2")>-1){
				if(!Annihilate){
					mp.set("aLine",Gm.DEFAULT_MESAGE.get("CHUTE"));
					mp.set("textTop",Gm.DEFAULT_MESAGE.get("FLYING_AIR")+"<>center<>7<>-1");
				}
			}else{
				mp.set("aLine",Gm.DEFAULT_MESAGE.get("CHUTE"));
				String []str5=spaceChar.split(",");
				// A chute descends, so its floor count is negated. A target outside the floor
				// range becomes -1.
				NextFloor=(byte)floorCheck(Integer.parseInt(str5[1])*-1);
				NextX=(byte)widthCheck(Integer.parseInt(str5[2]));
				NextY=(byte)heightCheck(Integer.parseInt(str5[3]));
				Gm.EH.setFlag("chute",true);
				Gm.SOUND.sePlay("chute");
				Gm.EH.setFlag("wait",true);
				Gm.EH.setFlag("keyNot",true);
			}
		}else if(spaceChar.charAt(0)=='9'){
			//9.通往其他地方(升降井)
			if(Gm.PARTY[Pt].getValue("flying")!=0 && Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("4")>-1){
				if(!Annihilate){
					mp.set("aLine",Gm.DEFAULT_MESAGE.get("SHAFT"));
					mp.set("textTop",Gm.DEFAULT_MESAGE.get("FLYING_AIR")+"<>center<>7<>-1");
				}
			}else{
				mp.set("aLine",Gm.DEFAULT_MESAGE.get("SHAFT"));
				String []str5=spaceChar.split(",");
				NextFloor=(byte)floorCheck(Integer.parseInt(str5[1]));
				NextX=(byte)widthCheck(Integer.parseInt(str5[2]));
				NextY=(byte)heightCheck(Integer.parseInt(str5[3]));
				Gm.EH.setFlag("chute",true);
				Gm.SOUND.sePlay("shaft");
				Gm.EH.setFlag("wait",true);
				Gm.EH.setFlag("keyNot",true);
			}
		}else if(spaceChar.charAt(0)=='2' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//2.樓梯 (上)
			mp.mSelectSetYesNo("STAIRS","dungeon");
			mp.messageLineSet(0,"none");
			mp.set("message",Gm.DEFAULT_MESAGE.get("STAIRS_UP"));

			String []str6=spaceChar.split(",");
			// Stair destinations are not range-checked the way chutes are.
			NextFloor=(byte)(Dfloor+Integer.parseInt(str6[1]));
			NextX=(byte)widthCheck(Integer.parseInt(str6[2]));
			NextY=(byte)heightCheck(Integer.parseInt(str6[3]));
		}else if(spaceChar.charAt(0)=='4' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//4.樓梯 (下)
			mp.mSelectSetYesNo("STAIRS","dungeon");
			mp.messageLineSet(0,"none");
			mp.set("message",Gm.DEFAULT_MESAGE.get("STAIRS_DOWN"));

			String []str6=spaceChar.split(",");
			NextFloor=(byte)(Dfloor-Integer.parseInt(str6[1]));
			NextX=(byte)widthCheck(Integer.parseInt(str6[2]));
			NextY=(byte)heightCheck(Integer.parseInt(str6[3]));
		}else if(spaceChar.charAt(0)=='3' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//3.電梯
			String []elevatorAry=spaceChar.split("<>");
			// Each "<>" segment after the tile head is one elevator stop. Its first comma field is
			// the floor index.
			String []str7=new String[elevatorAry.length-1];
			int now=0;
			for(int i=0,c=str7.length;i<c;i++){
				StringBuffer str8=new StringBuffer("");
				int goal=Integer.parseInt(elevatorAry[i+1].split(",")[0]);
				int goalEdit=goal;
				int maxFloor=FloorMinMax[1]-FloorMinMax[0];
				if(FloorMinMax[1]>0 && FloorMinMax[0]<0) maxFloor--;
				// Stop indices are clamped into the valid floor range before being displayed.
				if(goalEdit<0) goalEdit=0;
				else if(goalEdit>maxFloor) goalEdit=maxFloor;
				if(goalEdit==Dfloor) now=i;
				// Converts the index back to a display floor, skipping 0 when basements exist.
				// With min -2, index 2 shows as 1.
				int goal2=goalEdit+FloorMinMax[0];
				if(FloorMinMax[0]<0 && goal2>=0) goal2+=1;
				// Pads labels to three characters: -12 becomes "B12", -3 becomes " B3", 4 becomes
				// "  4", 15 becomes " 15".
				if(goal2<-9){
					str8.append("B");
					goal2*=-1;
				}else if(goal2<0){
					str8.append(" B");
					goal2*=-1;
				}else if(goal2<10) str8.append("  ");
				else str8.append(" ");
				str8.append(String.valueOf(goal2));
				str7[i]=str8.toString();
			}

			mp.mSelectSet("ELEVATOR","dungeon",str7,now);
			mp.messageLineSet(0,"none");
			mp.set("message",Gm.DEFAULT_MESAGE.get("ELEVATOR"));
		}else if(spaceChar.equals("a") || spaceChar.equals("mid-air")){
			//在岩石中/從空中墜落
			if(spaceChar.equals("a")) mp.set("aLine",Gm.DEFAULT_MESAGE.get("IN_ROCK"));
			else mp.set("text",Gm.DEFAULT_MESAGE.get("FAL_GROUND")+"<>center<>5<>-1");
			// Rock or mid-air kills every member outright with -99999 HP and forces annihilation.
			int num=Gm.PARTY[Pt].getMemberNum();
			for(int i=0;i<num;i++){
				Gm.PC[Gm.PARTY[Pt].getMember(i)].hpPlus(-99999);
			}
			NextFloor=Dfloor;
			NextX=Dx;
			NextY=Dy;
			Gm.EH.setFlag("chute",true);
			Gm.EH.setFlag("keyNot",true);
			Annihilate=true;
		}else if(spaceChar.charAt(0)=='R'){
			//R.返回地面
			Annihilate=false;
			returnGround();
			return;
		}else if(spaceChar.charAt(0)=='S' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//S.封印咒文
			String spellAry;
			String spellAry2=null;
			String spellAry3=null;
			// A seal tile without "<>" carries no message; empty strings mark that case.
			if(spaceChar.indexOf("<>")>-1){
				String []str4=spaceChar.split("<>");
				spellAry=str4[0];
				spellAry2=str4[1];
				spellAry3=str4[2];
			}else{
				spellAry=spaceChar;
				spellAry2="";
				spellAry3="";
			}
			Gm.PARTY[Pt].spellEffectClear();
			Gm.PARTY[Pt].setValue("vision",0);
			if(Light[Dfloor]) Gm.PARTY[Pt].setValue("vision",-1002);
			int num=Gm.PARTY[Pt].getMemberNum();
			// Field 1 of the seal head is the sealed spell value applied to every member.
			int spellAry4=Integer.parseInt(spellAry.split(",")[1]);
			for(int i=0;i<num;i++){
				int pt=Gm.PARTY[Pt].getMember(i);
				Gm.PC[pt].setValueBoolean("sealSpell",true);
				Gm.PC[pt].setValue("sealSpellInt",spellAry4);
			}
			Gm.PARTY[Pt].check();
			if(!mp.getValueStr("partyStatus").equals(""))
				Gm.PARTY[Pt].statusSet();
			if(!spellAry2.equals("") && !spellAry2.equals("none")){
				mp.messageLineSet(0,"none");
				mp.setValueStr("messageAlign",spellAry3);
				mp.set("throughMessage",spellAry2);
			}
		}else if(spaceChar.charAt(0)=='E' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//E.事件
			boolean happened=false;
			String []str=spaceChar.split("<>");
			// Condition/action pairs start at index 2, and the first condition that passes wins.
			// An action of "none" matches but triggers nothing. An odd trailing element would read
			// past the array.
			for(int i=2,c=str.length;i<c;i+=2){
				boolean check3=Gm.conditionCheck(str[i],Pt);
				if(check3){
					if(!str[i+1].equals("none")){
						EventAry=str[i+1].split("<->");
						happened=true;
					}
					break;
				}
			}
			if(!happened){
				viewSet();
				mp.paintRepaint();
				return;
			}
			EventFlag=true;
			if(mp.getValueStr("partyStatus").equals(""))
				ViewStatus=false;
			else ViewStatus=true;
			String []str2=EventAry[0].split("<\\*>");
			// An empty or "none" intro text runs the event immediately. Otherwise a message is
			// shown first.
			if(str2[0].equals("") || str2[0].equals("none")){
				eventAction();
			}else{
				mp.messageLineSet(0,"none");
				mp.setValueStr("messageAlign",str2[1]);
				mp.set("message",str2[0]);
			}
			viewSet();
			mp.paintRepaint();
			return;
		}

		// Annihilation is handled here only when no chute transfer is pending; chute handling
		// takes over otherwise.
		if(Annihilate && !Gm.EH.getFlag("chute")){
			annihilateProcessing();
		}else if(!warp){
			viewSet();
			// Encounters are not rolled on restricted floors, during backtracking or chutes, or on
			// stair, elevator, message or seal tiles reached by moving. Turning in place on such
			// tiles still rolls.
			if(!offLimits && !Gm.EH.getFlag("backCheck") && !Gm.EH.getFlag("chute")
				&& (spaceChar.charAt(0)!='2' && spaceChar.charAt(0)!='3' && spaceChar.charAt(0)!='4' && spaceChar.charAt(0)!='7' && spaceChar.charAt(0)!='S'
				|| !move.startsWith("advance") && !move.equals("none")) ){
				if(!encounterCheck()){
					mp.paintRepaint();
				}
			}else{
				mp.paintRepaint();
			}
		}
	}

	/* === eventAction === */
	public void eventAction(){
		MainPanel mp=Gm.FRAME.MP;
		String str[]=EventAry[1].split("<\\*>");
		// Type "1" asks a yes/no question first. Its text is centered to 39 columns, and the
		// selection is placed below the text's line count.
		if(str[0].equals("1")){
			String str2;
			if(str[1].equals("none")) str2=Gm.DEFAULT_MESAGE.get("WILL_YOU_SEARCH");
			else str2=str[1];
			String str3=mp.strAlignFit(str2,str[2],39);
			mp.set("text",str3+"<>center<>1<>-1");
			String []strAry2=str3.split("<br>");
			String []str4=new String[2];
			str4[0]=Gm.DEFAULT_MESAGE.get("YES");
			str4[1]=Gm.DEFAULT_MESAGE.get("NO");
			mp.selectSet("dungeon",str4,0,0,3+strAry2.length,0,"200");
			mp.set("select","eventSelect");
			mp.paintRepaint();
		}else{
			eventAction2(true);
		}
	}
}
