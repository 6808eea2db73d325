package classFile;

import java.util.ArrayList;

public class DungeonMode {

	private GameMode Gm;

	private byte Width;

	private byte Height;

	private byte[] FloorMinMax;

	private byte StartFloor;

	private byte StartPointX;

	private byte StartPointY;

	private byte StartDirection;

	private byte DungeonNumber;

	private String[][][]WestWall;

	private String[][][]SouthWall;

	private String[][][]Space;

	private boolean[] FloorMusicCheck;

	private boolean[][][][] CheckedSpace;

	private boolean[][][] SecretDoor;

	private boolean[][][] LockedDoor;

	private byte[] MpWall;

	private byte[] MpSpace;

	private String FrontWall;

	private String LeftWall;

	private String RightWall;

	private String FrontSpace;

	private String LeftSpace;

	private String RightSpace;

	private String Mode;

	private String[] OldSel;

	private String ReturnClass;

	private String SelLinkComment;

	private String[] FloorMusic;

	private String[] EncounterRate;

	private String[] EncounterMonsters;

	private String[][] RoomGuardian;

	private String[] BattleMusic;

	private String Name;

	private String Music;

	private String[] Flag;

	private String[] BoxTrap;

	private String[] BoxGold;

	private String[] EventAry;

	private String[] DungeonImage;

	private boolean PartyStatus;

	private boolean StatusItem;

	private boolean ChangePc;

	private boolean NotSe;

	private boolean OtherDungeon;

	private boolean SubweaponFlag;

	private boolean Annihilate;

	private boolean[] Light;

	private boolean[] NotWarp;

	private boolean[] NotUseWarp;

	private boolean ReturnDungeon;

	private boolean[] CheckedMonsterRoom;

	private boolean[] MapFloor;

	private boolean ViewStatus;

	private boolean EventFlag;

	private boolean EventFlag2;

	private boolean[] NoFriendship;

	private boolean EventSecondTime;

	private byte NextX;

	private byte NextY;

	private byte NextFloor;

	private byte MapViewFloor;

	private byte[] EnterLimit;

	private byte Pt;

	private byte Dfloor;

	private byte Dx;

	private byte Dy;

	private byte Ddirection;

	private byte PreX;

	private byte PreY;

	private byte[][] EncounterNum;

	private int[] SortData;

	private int[] SortResult;

	private int SelCom;

	private int SelCom2;

	private int SelPc;

	private int PreSel[];

	private int[] MenuData;

	private int[] ComData;

	private int[] ComData2;

	private int Dvision;

	private int SelMember;

	private int[][][] MonsterRoom;

	private ArrayList<Integer> Stack;



	DungeonMode(GameMode mode){

		Gm = mode;

		FloorMinMax = new byte[3];

		FrontWall = "0";

		LeftWall = "0";

		RightWall = "0";

		FrontSpace = "0";

		LeftSpace = "0";

		RightSpace = "0";

		MpWall = new byte[28];

		MpSpace = new byte[16];

		WestWall = new String[16][20][20];

		SouthWall = new String[16][20][20];

		Space = new String[16][20][20];

		PartyStatus = false;

		StatusItem = false;

		ChangePc = false;

		ReturnClass = "";

		NotSe = false;

		OtherDungeon = false;

		SubweaponFlag = false;

		Annihilate = false;

		CheckedSpace = new boolean[10][16][20][20];

		SecretDoor = new boolean[10][16][64];

		LockedDoor = new boolean[10][16][64];

		EventFlag = false;

		EventFlag2 = false;

		EventSecondTime = false;

		ReturnDungeon = false;

		ViewStatus = false;

		Mode = "";

	}

	public void setStatusItem(boolean b){StatusItem=b;}

	public void setChangePc(boolean b){ChangePc=b;}

	public void setValue(String key,int val){

		// Unknown keys are ignored silently, and the byte fields wrap values outside -128..127.
		if (key.equals("selPc")){SelPc=val;

		} else if (key.equals("selCom")){SelCom=val;

		} else if (key.equals("selCom2")){SelCom2=val;}

		 else if (key.equals("dFloor")){Dfloor=(byte)val;

		} else if (key.equals("dX")){Dx=(byte)val;

		} else if (key.equals("dY")){Dy=(byte)val;

		} else if (key.equals("dDirection")){Ddirection=(byte)val;

		} else if (key.equals("preX")){PreX=(byte)val;

		} else if (key.equals("preY")){PreY=(byte)val;}

	}

	public void setValue(String key,int num,int val){

		// PreSel is never allocated in this class, so "preSel" needs it to be assigned elsewhere
		// first.
		if (key.equals("preSel")){PreSel[num]=val;

		} else if (key.equals("floorMinMax")){FloorMinMax[num]=(byte)val;}

	}

	public void setValue(String key,int num,int x,int y,int val){

		if (key.equals("monsterRoom")){MonsterRoom[num][x][y]=val;}

	}

	public void setValueBoolean(String key,boolean b){

		if (key.equals("eventFlag")){EventFlag=b;

		} else if (key.equals("eventFlag2")){EventFlag2=b;

		} else if (key.equals("notSe")){NotSe=b;

		} else if (key.equals("eventSecondTime")){EventSecondTime=b;}

	}

	public void setValueBoolean(String key,int num,boolean b){

		if (key.equals("checkedMonsterRoom")){CheckedMonsterRoom[num]=b;}

	}

	/**
	 * The door flags are mirrored into the save data so that what is saved matches the live map.
	 */
	public void setValueBoolean(String key,int num,int x,int y,boolean b){

		//＠セーブデータ側にも反映する

		if (key.equals("secretDoor")){SecretDoor[num][x][y]=b; Gm.Sd.SecretDoor[num][x][y]=b;

		} else if (key.equals("lockedDoor")){LockedDoor[num][x][y]=b; Gm.Sd.LockedDoor[num][x][y]=b;}

	}

	public void setValueStr(String key,String val){

		if (key.equals("returnClass")){ReturnClass=val;

		} else if (key.equals("mode")){Mode=val;}

	}

	/**
	 * Stack is never created in this class, so these methods need it to be assigned before use.
	 */
	public void addStack(int val){

		Stack.add(val);

	}

	public void setStack(int a,int b){

		Stack.set(a, b);

	}

	public int getStack(int num){

		return Stack.get(num);

	}



	public int getStackLength(){return Stack.size();}

	public void setValueSpace(int num1,int num2,int num3,String val){

		Space[num1][num2][num3] = val;

	}

	public void setCheckedSpace(int num1,int num2,int num3,int num4,boolean b){

		// Indices outside 10x16x20x20 are dropped silently instead of throwing, and the save data
		// copy is updated together with the local one.
		if (num1 > -1&&num2 > -1 && num3 > -1 && num4 > -1 && num1 < 10 && num2 < 16 && num3 < 20 && num4 < 20){

			CheckedSpace[num1][num2][num3][num4] = b;

			Gm.Sd.CheckedSpace[num1][num2][num3][num4] = b;

		}

	}

	public int getValue(String key){

		if (key.equals("selPc")){return SelPc;

		} else if (key.equals("selCom")){return SelCom;

		} else if (key.equals("selCom2")){return SelCom2;

		} else if (key.equals("dungeonNumber")){return DungeonNumber;

		} else if (key.equals("dFloor")){return Dfloor;

		} else if (key.equals("dX")){return Dx;

		} else if (key.equals("dY")){return Dy;

		} else if (key.equals("dDirection")){return Ddirection;

		} else if (key.equals("dVision")){return Dvision;

		} else if (key.equals("width")){return Width;

		} else if (key.equals("height")){return Height;

		} else if (key.equals("preX")){return PreX;

		} else if (key.equals("preY")){return PreY;}

		// Unknown keys return 0, which cannot be told apart from a stored 0.
		return 0;

	}

	public int getValue(String key,int num){

		if (key.equals("preSel")){return PreSel[num];

		} else if (key.equals("floorMinMax")){return FloorMinMax[num];}

		return 0;

	}

	public int getValue(String key,int num1,int num2){

		if (key.equals("encounterNum")){return EncounterNum[num1][num2];}

		return 0;

	}

	public int getValue(String key,int num1,int num2,int num3){

		if (key.equals("monsterRoom")){return MonsterRoom[num1][num2][num3];}

		return 0;

	}

	public boolean getValueBoolean(String key){

		if (key.equals("partyStatus")){return PartyStatus;}

		else if (key.equals("eventFlag")){return EventFlag;

		} else if (key.equals("eventFlag2")){return EventFlag2;

		} else if (key.equals("eventSecondTime")){return EventSecondTime;}

		return false;

	}

	public boolean getValueBoolean(String key,int num){

		if (key.equals("notWarp")){

			// An out-of-range floor index counts as warp-blocked, so a warp never targets a floor
			// that does not exist.
			if (num >= 0 && num < NotWarp.length){

				return NotWarp[num];

			} else {

				// Range check applies only to notWarp; the other keys index without a check.
				return true;//＠範囲外の階層へはワープできない

				}

		} else if (key.equals("notUseWarp")){return NotUseWarp[num];

		} else if (key.equals("light")){return Light[num];}

		else if (key.equals("checkedMonsterRoom")){return CheckedMonsterRoom[num];

		} else if (key.equals("floorMusicCheck")){return FloorMusicCheck[num];}

		return false;

	}

	public boolean getValueBoolean(String key,int num1,int num2,int num3){

		if (key.equals("secretDoor")){return SecretDoor[num1][num2][num3];

		} else if (key.equals("lockedDoor")){return LockedDoor[num1][num2][num3];}

		return false;

	}

	public String getValueStr(String key){

		if (key.equals("returnClass")){return ReturnClass;

		} else if (key.equals("mode")){return Mode;

		} else if (key.equals("name")){return Name;

		} else if (key.equals("music")){return Music;}

		return "";

	}

	public String getValueStr(String key,int num){

		if (key.equals("oldSel")){return OldSel[num];

		} else if (key.equals("encounterMonsters")){return EncounterMonsters[num];

		} else if (key.equals("boxTrap")){return BoxTrap[num];

		} else if (key.equals("boxGold")){return BoxGold[num];

		} else if (key.equals("dungeonImage")){return DungeonImage[num];

		} else if (key.equals("floorMusic")){return FloorMusic[num];

		} else if (key.equals("flag")){return Flag[num];}

		return "";

	}

	public String getValueStr(String key,int num1,int num2){

		if (key.equals("roomGuardian")){return RoomGuardian[num1][num2];}

		return "";

	}

	public String getValueStr(String key,int num1,int num2,int num3){

		if (key.equals("space")){return Space[num1][num2][num3];}

		return "";

	}

	/**
	 * Dfloor, Dx and Dy must have been set, via setValue, to indices inside the loaded map.
	 */
	public String getNowSpace(){return Space[Dfloor][Dx][Dy];}

	public boolean getCheckedSpace(int num1,int num2,int num3,int num4){

		// Out-of-range coordinates read as unmapped instead of throwing.
		if (num1 < 0 || num2 < 0 || num3 < 0 || num4 < 0 || num1 > 9 || num2 > 15 || num3 > 19 || num4 > 19){

			return false;

		} else {

			return CheckedSpace[num1][num2][num3][num4];

		}

	}

	//＠各行を<br>でつなぐ(空行は空白にする)

	public void setSelLinkComment(String[] ary){

		// Empty lines become a single space so that consecutive <br> tags keep a blank line
		// visible.
		StringBuffer buf = new StringBuffer("");

		for(int i=0,len=ary.length;i<len;i++){

			if (i > 0){buf.append("<br>");}

			if (ary[i].equals("")){buf.append(" ");

			} else {

				buf.append(ary[i]);

			}

		}

		// A single empty input line would leave just " ", which is stored as empty instead.
		if (buf.toString().equals(" ")){SelLinkComment="";

		} else {

			SelLinkComment=buf.toString();

		}

	}

	//＠ダンジョンデータの読み込み

	public void mapRead(int num){

		Name=Gm.Dd.DungeonName[num];

		Music=Gm.Dd.DungeonMusic[num];

		FloorMinMax[0]=(byte)Gm.Dd.FloorMinMax[num][0];

		FloorMinMax[1]=(byte)Gm.Dd.FloorMinMax[num][1];

		StartFloor=(byte)Gm.Dd.StartFloor[num];

		//＠階数(地下と地上にまたがる場合は0階を数えない)

        byte Fmin = FloorMinMax[0];

        byte Fmax = FloorMinMax[1];

        // Floor count spans FloorMinMax[0]..[1] inclusive, e.g. 1..5 gives 5, and when the range
        // crosses ground level there is no floor 0, so -2..3 gives 6 - 1 = 5.
        int ffmm = Fmax - Fmin;ffmm += 1;

        if (Fmin < 0 && Fmax > 0){ffmm -= 1;}

        // Index 2 holds the number of floors, and every per-floor array below is sized by it; the
        // cast to byte means counts above 127 wrap.
        FloorMinMax[2] = (byte)ffmm;

		StartPointX=(byte)Gm.Dd.StartPointX[num];

		StartPointY=(byte)Gm.Dd.StartPointY[num];

		StartDirection=(byte)Gm.Dd.StartDirection[num];

		Width=(byte)Gm.Dd.Width[num];

		Height=(byte)Gm.Dd.Height[num];



		// Per-floor arrays are indexed from 0 to FloorMinMax[2]-1, not by the signed floor number,
		// so callers must pass a 0-based floor index.
		NotWarp=new boolean[FloorMinMax[2]];

		NotUseWarp=new boolean[FloorMinMax[2]];

		Light=new boolean[FloorMinMax[2]];

		NoFriendship=new boolean[FloorMinMax[2]];

		EnterLimit=new byte[FloorMinMax[2]];

		EncounterRate=new String[FloorMinMax[2]];

		EncounterMonsters=new String[FloorMinMax[2]];

		EncounterNum=new byte[FloorMinMax[2]][2];

		BoxTrap=new String[FloorMinMax[2]];

		BoxGold=new String[FloorMinMax[2]];

		DungeonImage=new String[FloorMinMax[2]];

		BattleMusic=new String[FloorMinMax[2]];

		FloorMusicCheck = new boolean[FloorMinMax[2]];

		FloorMusic=new String[FloorMinMax[2]];

		Flag=new String[FloorMinMax[2]];

		// MonsterRoom is rebuilt per dungeon with this dungeon's Width and Height, so indices from
		// a previous dungeon may be out of range.
		MonsterRoom=new int[FloorMinMax[2]][Width][Height];

		RoomGuardian=new String[FloorMinMax[2]][100];



		for(int i1=0;i1<FloorMinMax[2];i1++){

			NotWarp[i1]=Gm.Dd.NotWarp[num][i1];

			NotUseWarp[i1]=Gm.Dd.NotUseWarp[num][i1];

			Light[i1]=Gm.Dd.Light[num][i1];

			NoFriendship[i1]=Gm.Dd.NoFriendship[num][i1];

			EnterLimit[i1]=Gm.Dd.EnterLimit[num][i1];

			EncounterRate[i1]=Gm.Dd.EncounterRate[num][i1];

			EncounterMonsters[i1]=Gm.Dd.EncounterMonsters[num][i1];

			EncounterNum[i1][0]=Gm.Dd.EncounterNum[num][i1][0];

			EncounterNum[i1][1]=Gm.Dd.EncounterNum[num][i1][1];

			BoxTrap[i1]=Gm.Dd.BoxTrap[num][i1];

			BoxGold[i1]=Gm.Dd.BoxGold[num][i1];

			Flag[i1]=Gm.Dd.DungeonFlag[num][i1];

			DungeonImage[i1]=Gm.Dd.DungeonImage[num][i1];

			BattleMusic[i1]=Gm.Dd.BattleMusic[num][i1];

			FloorMusicCheck[i1]=Gm.Dd.FloorMusicCheck[num][i1];

			FloorMusic[i1]=Gm.Dd.FloorMusic[num][i1];



			for(int i2=0;i2<Width;i2++){

				for(int i3=0;i3<Height;i3++){

					MonsterRoom[i1][i2][i3]=Gm.Dd.MonsterRoom[num][i1][i2][i3];

				}

			}



			for(int i2=0;i2<100;i2++){

				RoomGuardian[i1][i2]=Gm.Dd.RoomGuardian[num][i1][i2];

			}

		}



		// One flag per cell of a single floor, indexed as a flat Width*Height array; it is cleared
		// to false on each load.
		CheckedMonsterRoom=new boolean[Width*Height];

		checkedMonsterRoomClear(false);



		//＠最初からマッピング済みにする範囲("all" または "階,x,y" / "階,all" を<>区切り)

		String preCheck = Gm.Dd.CheckedSpacePreCheck[num];

		if (preCheck.equals("all")){

			for (int ii=0;ii <FloorMinMax[2];ii++){

				for (int jj=0;jj <Width;jj++){

					for (int kk=0;kk <Height;kk++){

						// The first index of CheckedSpace is the dungeon number, so its range is
						// fixed at 10 dungeons, 16 floors and 20 by 20 cells from the constructor;
						// the save data copy is written alongside so both stay equal.
						CheckedSpace[num][ii][jj][kk]=true;

						Gm.Sd.CheckedSpace[num][ii][jj][kk]=true;

					}

				}

			}

		} else {

			if (preCheck.equals("")){

				//＠空なので何もしない

			} else {

				String[] preAry = null;

				if (preCheck.indexOf("<>") > -1){

					preAry = preCheck.split("<>");

				} else {

					preAry = new String[1];

					preAry[0] = preCheck;

				}

				for (String ap:preAry){

					if (ap.indexOf(",") > -1){

						String[] mAry = ap.split(",");

						int n1 = Integer.parseInt(mAry[0]);

						if (mAry[1].equals("all")){

							for (int ii=0;ii <Width;ii++){

								for (int jj=0;jj <Height;jj++){

									CheckedSpace[num][n1][ii][jj]=true;

									Gm.Sd.CheckedSpace[num][n1][ii][jj]=true;

								}

							}

						} else {

							// A "floor,x" entry with no y throws ArrayIndexOutOfBoundsException
							// here, and these indices are not range-checked the way
							// setCheckedSpace checks them.
							int n2 = Integer.parseInt(mAry[1]);

							int n3 = Integer.parseInt(mAry[2]);



							CheckedSpace[num][n1][n2][n3]=true;

							Gm.Sd.CheckedSpace[num][n1][n2][n3]=true;

						}

					}

				}

			}

		}

		// The map arrays are reallocated only after the pre-check step, which writes to
		// CheckedSpace, not these, so the order does not matter for them; until mapRead runs they
		// keep the constructor's 16x20x20 size.
		WestWall = new String[FloorMinMax[2]][Width][Height];

		SouthWall = new String[FloorMinMax[2]][Width][Height];

		Space = new String[FloorMinMax[2]][Width][Height];

		for(int i1=0;i1<FloorMinMax[2];i1++){

			for(int i2=0;i2<Width;i2++){

				for(int i3=0;i3<Height;i3++){

					WestWall[i1][i2][i3]=Gm.Dd.WestWall[num][i1][i2][i3];

					SouthWall[i1][i2][i3]=Gm.Dd.SouthWall[num][i1][i2][i3];

					Space[i1][i2][i3]=Gm.Dd.Space[num][i1][i2][i3];

				}

			}

		}

	}

	//＠スタートの位置へ設置

	public void startPointSet(){

		// The active party index is kept in Pt for partyLocation and later moves.
		Pt = (byte)Gm.getActiveParty();

		Gm.PARTY[Pt].setValue("floor", StartFloor);

		Gm.PARTY[Pt].setValue("x",StartPointX);

		Gm.PARTY[Pt].setValue("y",StartPointY);

        Gm.PARTY[Pt].setValue("direction",StartDirection);

        PreX = StartPointX;PreY = StartPointY;

        int vision = 0;

        // On a lit floor, vision is set to -1002 instead of 0; StartFloor is used directly as an
        // array index, so it must already be a 0-based floor index.
        if (Light[StartFloor]){vision = -1002;}

	   	Gm.PARTY[Pt].setValue("vision",vision);

		// Each "-" in the floor's flag string becomes "<>" before it is handed to controlFlag.
		Gm.controlFlag(Gm.replaceStr(Flag[StartFloor], "\\-","<>"));

		partyLocation();

	}

	public void setDungeonNumber(int v,int pt){

		DungeonNumber=(byte)v;

		// The number is stored both here and on the given party, and the byte cast wraps values
		// above 127.
		Gm.PARTY[pt].setValue("dungeonNumber",v);

	}

	//＠CheckedMonsterRoomを全て同じ値にする

	public void checkedMonsterRoomClear(boolean b){

		// This relies on CheckedMonsterRoom having been sized as Width*Height, so it must not be
		// called before mapRead.
		int maxNum = Width * Height;

		for(int i1 = 0;i1 < maxNum;i1++){

			CheckedMonsterRoom[i1] = b;

		}

	}



}
