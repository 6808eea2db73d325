/*
 * Runs dungeon exploration. mapRead copies one dungeon's floors and settings out of Gm.Dd,
 * startPointSet places the active party, and keyPress turns each command into a step, turn, camp,
 * sub-menu or map view. A step runs pointCheck and then move, which reacts to the code of the
 * party's space and calls viewSet to rebuild the MpWall and MpSpace arrays the panel draws.
 * Position is held by Gm.PARTY, and partyLocation copies it into Pt, Dfloor, Dx, Dy, Ddirection
 * and Dvision before use. Menus chain through "action,sel,pos1,pos2" strings sent to selectAction,
 * and events pass through eventAction to eventAction4 in order, the later ones re-splitting
 * EventAry.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JTextField;

public class DungeonMode {

	private GameMode Gm;

	/**
	 * Column count of the loaded dungeon, copied by mapRead. widthCheck wraps x against it, and
	 * every per-floor grid is sized Width by Height, so it must not change while a map is loaded.
	 */
	private byte Width;

	/**
	 * Row count of the loaded dungeon, copied by mapRead. heightCheck wraps y against it, and it
	 * is the third dimension of every per-floor grid.
	 */
	private byte Height;

	/**
	 * mapRead fills index 2 with the number of floors. Every per-floor array is sized from that
	 * count, and floor indexes run from 0 up to that count minus one.
	 */
	private byte []FloorMinMax=new byte[3];	//迷宮的樓層範圍
	//	0:最小的樓層號碼
	//	1:最大的樓層號碼

	private byte StartFloor;

	/**
	 * Start cell and facing, read by mapRead and written to the party by startPointSet.
	 * StartDirection uses the same 0 to 3 facing codes as Ddirection.
	 */
	private byte StartPointX;

	private byte StartPointY;

	private byte StartDirection;

	/**
	 * Index of the loaded dungeon, set by setDungeonNumber. It is the first index of CheckedSpace,
	 * SecretDoor and LockedDoor in pointCheck, viewSet, the sub-menu and keyPress, so it has to
	 * match the map that mapRead loaded.
	 */
	private byte DungeonNumber;

	/**
	 * Wall codes per floor, x and y. Each cell stores only its west and south walls, so the east
	 * wall of (x, y) is WestWall at x + 1 and the north wall is SouthWall at y + 1. The first
	 * character selects the kind, and later comma fields carry a level, a direction or a door
	 * number.
	 */
	private String[][][]WestWall;

	/**
	 * South-side walls in the same [floor][x][y] layout as WestWall. frontWallChange writes here
	 * when the party faces north or south, and viewWallSet reads the walls that lie across the
	 * line of sight.
	 */
	private String[][][]SouthWall;

	/**
	 * Space code per cell. Its first character drives move(): for example '2' and '4' are
	 * "code,n,x,y" stairs, '3' is an elevator list joined by "<>", 'E' is an event and 'W' is a
	 * warp "W,x,y". "a" and "mid-air" are whole-string codes that set Annihilate. mapRead
	 * allocates a fresh array, so overwrites such as Space[0][0][0] in eventAction4 change only
	 * this copy.
	 */
	private String[][][]Space;

	/**
	 * Per floor: when true, FloorMusic for that floor replaces the dungeon's Music when camp ends.
	 */
	private boolean[] FloorMusicCheck;

	/**
	 * Explored-cell marks indexed [dungeon][floor][x][y] and sized 10 by 16 by 20 by 20 in the
	 * constructor. setCheckedSpace and getCheckedSpace test those same bounds, each mark is
	 * mirrored into Gm.Sd.CheckedSpace, and the map view lists only floors that have at least one
	 * mark.
	 */
	private boolean[][][][] CheckedSpace;

	/**
	 * Found secret doors by [dungeon][floor][door number]. The door number is the third comma
	 * field of a '3' wall and must lie in 0 to 63, the size allocated in the constructor.
	 */
	private boolean[][][] SecretDoor;

	/**
	 * Door flags by [dungeon][floor][door number]. The pickLock action sets an entry true on
	 * success. keyPress lets Enter pass a '6' wall only once its entry is true, and pcSearchWall
	 * lets sight through only then.
	 */
	private boolean[][][] LockedDoor;

    /**
     * viewSet fills all 28 entries from the first 28 of the 32 slots built by viewWallSet.
     * keyPress reads slot 0 (front), 1 (left) and 2 (right): 0 lets the party walk, 2 or 3 lets
     * Enter go through a door, and any other value stops it with the OUCH message.
     */
    private byte[] MpWall = new byte[28];//壁の種類を格納

    /**
     * viewSet fills the 16 entries from the first 16 of the 20 slots built by viewSpaceSet and
     * hands the array to the panel unchanged.
     */
    private byte[] MpSpace = new byte[16];//床のタイプを格納(0:地面、1:空間無し、2:落とし穴、4:階段・開いた扉、5:ピット、6:ポータル)

    /**
     * Raw wall codes of the front, left and right sides of the current cell, taken at the last
     * viewSet. keyPress uses FrontWall to spot shutters and locked doors, and the sub-menu uses it
     * for door searching and lock picking, so these hold the values from the most recent redraw.
     */
    private String FrontWall = "0";//目の前の壁の状態

    private String LeftWall = "0";

    private String RightWall = "0";

    /**
     * Space codes of the cell ahead (viewSpaceSet slot 4) and of the left and right neighbours
     * (slots 1 and 2). They are saved before the warp lookahead rewrites the buffer. A leading 'W'
     * makes keyPress jump the party straight to the warp target instead of calling move.
     */
    private String FrontSpace = "0";//目の前の床の状態

    private String LeftSpace = "0";

    private String RightSpace = "0";

	/**
	 * Sub-state checked by keyPress. "annihilate" sends the next key to town, "status" handles the
	 * status screen, and any other value, normally "", means walking.
	 */
	private String Mode;

	/**
	 * Five cached text blocks used to redraw menus: slot 0 the inspect command list or the
	 * found-PC list, slot 1 the item or equip prompt list, slot 2 the equipment choices. modeSet
	 * replaces the array with empty strings unless StatusItem is set.
	 */
	private String[] OldSel;

  /** 前のモードに戻る時のクラス名 */
  private String ReturnClass = "";

	/**
	 * Joined text built by setSelLinkComment and shown under the identify result in
	 * campInspectItemUse.
	 */
	private String SelLinkComment;

	private String[] FloorMusic;

	/**
	 * Per-floor formula text for the random encounter rate. encounterCheck replaces "averageLv" in
	 * it, computes it with Gm.strCalculation and compares the result with Gm.dice(1, 1000).
	 */
	private String[] EncounterRate;

	/**
	 * Per-floor strings copied by mapRead and handed out only through
	 * getValueStr("encounterMonsters", floor).
	 */
	private String[] EncounterMonsters;

	/**
	 * Per floor, 100 guardian strings indexed by room number. encounterCheck splits one on "<>"
	 * into a condition and two sets of battle arguments, and an empty string still starts an
	 * encounter.
	 */
	private String[][] RoomGuardian;

	/**
	 * Per-floor music name passed to every encounter that encounterCheck starts.
	 */
	private String[] BattleMusic;

	/**
	 * Dungeon name. The map view and the text location show it only when it is not empty.
	 */
	private String Name;

	private String Music;

	/**
	 * Per-floor flag commands. They are run through Gm.controlFlag, with every "-" replaced by
	 * "<>", whenever the party arrives on that floor by start, stairs, elevator, chute or event.
	 */
	private String[] Flag;

	/**
	 * BoxTrap, BoxGold and DungeonImage are per-floor strings copied by mapRead and read only
	 * through getValueStr.
	 */
	private String[] BoxTrap;

	private String[] BoxGold;

	/**
	 * Working copy of the current event, re-split at each stage. After move it holds the "<->"
	 * parts of the action, after eventAction2 the "<+>" parts of the chosen branch, and after
	 * eventAction3 the "<*>" fields of the chosen result. Each stage method reads the indexes left
	 * by the one before it.
	 */
	private String[] EventAry;

	private String[] DungeonImage;

	/**
	 * Whether the party status box was showing when camp or the sub-menu opened, so that leaving
	 * them can restore or clear it.
	 */
	private boolean PartyStatus;

  /** ステータス表示からアイテムの選択肢を選んでいる状態かどうか */
  private boolean StatusItem = false;

  /**
   * Set from outside. When StatusItem is also set, the next item sub-menu starts its cursor at row
   * 0 and both flags are cleared.
   */
  private boolean ChangePc = false;

	private boolean NotSe = false; 								// true => not sound effect, false=> sound effect

	/**
	 * eventAction4 case 7 sets it after jumping to another dungeon, and the next move("none")
	 * clears it and plays the new floor's music.
	 */
	private boolean OtherDungeon=false;		//是否已在其他迷宮

  /**
   * True while the equip walk offers a second weapon. campInspectEquip sets it when it steps back
   * from armor to the weapon kind and clears it once the next kind comes up. It also decides
   * whether a chosen weapon is stored with equip value 3 or 1.
   */
  private boolean SubweaponFlag = false;

	/**
	 * move() recomputes it on each step, and the chute branch of keyPress reads it after the fall
	 * to decide whether to start annihilateProcessing.
	 */
	private boolean Annihilate=false;		//是否已死亡

	/**
	 * Per floor: when true, losing vision sets vision to -1002 instead of leaving it at 0, both on
	 * steps and on floor changes.
	 */
	private boolean[] Light;

	/**
	 * Per-floor flag. getValueBoolean("notWarp", floor) reports true for any floor index outside
	 * this array.
	 */
	private boolean[] NotWarp;

	private boolean[] NotUseWarp;

	private boolean ReturnDungeon=false;	//是否從別的迷宮強制回來

	/**
	 * Indexed by room number from MonsterRoom and sized Width*Height. encounterCheck starts a
	 * guardian fight only while the room's entry is false, and every floor change resets all
	 * entries to false.
	 */
	private boolean[] CheckedMonsterRoom;

	/**
	 * Per floor, whether the open map may show it. It is built when the map opens and walked by
	 * the arrow keys in keyPress.
	 */
	private boolean[] MapFloor;

	/**
	 * Whether the party status was showing when the event started. eventAction3 and eventOut clear
	 * the status box only when it was not.
	 */
	private boolean ViewStatus;

	/**
	 * True from the start of an event until it finishes or reaches a "none" branch. keyPress
	 * returns at once while it is set, so no key reaches the dungeon.
	 */
	private boolean EventFlag;

	/**
	 * Set when eventAction3 starts showing a result and cleared by eventAction4.
	 */
	private boolean EventFlag2;

	/**
	 * Per-floor value passed as an argument to every encounter started from this class.
	 */
	private boolean[] NoFriendship;

    /**
     * Set by an event battle whose sixth field is "true". It is read back only through
     * getValueBoolean.
     */
    private boolean EventSecondTime = false;

	/**
	 * Destination prepared by stairs, chutes, shafts or a deadly square. The STAIRS branch of
	 * selectAction or the chute branch of keyPress moves the party there later, so nothing may
	 * overwrite these in between.
	 */
	private byte NextX;

	private byte NextY;

	private byte NextFloor;

	/**
	 * Floor index shown by the open map. It starts at the party's floor and changes with the arrow
	 * keys.
	 */
	private byte MapViewFloor;

	/**
	 * Per-floor entry code read by offLimitsCheck. 1, 2 and 4 are bits for alignments 0, 1 and 2,
	 * so 7 bars all three. 11 and 12 bar sex 0 and 1, and 13 bars both.
	 */
	private byte[] EnterLimit;

	/**
	 * Active party index cached by partyLocation and startPointSet. Event and encounter code uses
	 * it directly, so partyLocation must already have run on the same path.
	 */
	private byte Pt;

	/**
	 * Floor index, x, y, facing (0 north, 1 east, 2 south, 3 west) and vision of the active party,
	 * copied by partyLocation. move() edits Dx, Dy and Ddirection locally, writes them back to the
	 * party, and then reloads them.
	 */
	private byte Dfloor;

	private byte Dx;

	private byte Dy;

	private byte Ddirection;

	/**
	 * Cell the party stood on before its last step, or the landing cell after a warp, stairs,
	 * elevator or chute. It is written here and read only through getValue.
	 */
	private byte PreX;

	private byte PreY;

	/**
	 * Per floor, two byte values copied by mapRead and read through getValue("encounterNum",
	 * floor, i).
	 */
	private byte[][] EncounterNum;

	/**
	 * Scratch array reused by several menus: the new member order in reorder, PC numbers found by
	 * the PC search, owner*100+slot codes for identify, item numbers for link comments, and member
	 * lists for event payments. Each menu rebuilds it before use.
	 */
	private int[] SortData;

	/**
	 * Second scratch array: the item slot behind each row in eventSelectItem, and the decided
	 * flags while items are sorted.
	 */
	private int[] SortResult;

	/**
	 * Command code last chosen in the inspect menu, from 0 (cast) to 6 (leave). It is compared
	 * with ComData to decide whether the cursor may stay where it was.
	 */
	private int SelCom;

	/**
	 * Command code to preselect when the inspect menu is rebuilt from elsewhere. modeSet resets it
	 * to -1 after using it.
	 */
	private int SelCom2;

	/**
	 * Member slot of the character being inspected, or for townTraining the index passed to
	 * Gm.getPcNum. eventSelectItem overwrites it with a PC number instead.
	 */
	private int SelPc;

	/**
	 * Five cursor values shared across menus: [0] member or command row; [1] item sub-menu row, or
	 * new party index plus one while removing members; [2] item command code; [3] item row or
	 * equip kind index; [4] scroll offset, or the step of the searching and picking dot animation.
	 */
	private int PreSel[];

	/**
	 * Maps each visible sub-menu row to its fixed action number, from 0 (find door) to 5 (leave),
	 * because optional rows may be missing.
	 */
	private int[] MenuData;

	/**
	 * Inspect menu command codes in display order, built by modeSet.
	 */
	private int[] ComData;

	/**
	 * Item sub-menu codes, from 1 (inspect) to 7 (leave), in display order.
	 */
	private int[] ComData2;

	/**
	 * Vision of the active party, copied by partyLocation. Each advance counts values in 1..1000
	 * down by one and values in -1000..-1 up by one. 1001, -1001 and -1002 are left alone by that
	 * step and handled on floor changes.
	 */
	private int Dvision;

	/**
	 * Party slot chosen during an event (payer, chosen member or item giver), or -1. eventAction4
	 * case 5 applies its effect only to this slot when its third field is "2".
	 */
	private int SelMember;

	/**
	 * Room number per floor and cell. A value above -1 indexes CheckedMonsterRoom and
	 * RoomGuardian, and any other value means no room.
	 */
	private int[][][] MonsterRoom;

	/**
	 * Shared list used as a stack or queue by many menus: inspect commands, reorder undo, found
	 * PCs, sort order and SP items. It holds no list until a menu path creates one, and addStack,
	 * setStack and getStack act on whichever list is current.
	 */
	private ArrayList<Integer> Stack;



	/**
	 * Allocates fixed-size tracking arrays and placeholder 16 by 20 by 20 map arrays. The
	 * per-floor data and the real map stay empty until mapRead, and PreSel, OldSel and Stack stay
	 * empty until the menus create them.
	 */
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

		// Placeholder grids sized for the largest map. mapRead replaces them with arrays of the
		// real floor count, width and height.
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

		// These 10 by 16 by 20 by 20 bounds are the limits that setCheckedSpace and
		// getCheckedSpace test against.
		CheckedSpace = new boolean[10][16][20][20];

		// 64 door numbers per floor, which is why every parsed door number is checked against 0 to
		// 63.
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

	/**
	 * Writes one named scalar and ignores unknown keys. Position keys are cast to byte, so values
	 * outside -128..127 wrap.
	 */
	public void setValue(String key,int val){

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

	/**
	 * Element writes. num must lie inside PreSel (5 entries once modeSet has run) or FloorMinMax
	 * (3 entries).
	 */
	public void setValue(String key,int num,int val){

		if (key.equals("preSel")){PreSel[num]=val;

		} else if (key.equals("floorMinMax")){FloorMinMax[num]=(byte)val;}

	}

	/**
	 * Only "monsterRoom" is recognised; any other key does nothing. num is the floor index and x,
	 * y the cell.
	 */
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
	 * Despite the parameter names, num is the dungeon index, x the floor and y the door number,
	 * matching the layout of SecretDoor and LockedDoor.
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
	 * Appends to whichever list Stack currently holds. The menus that own Stack replace it with a
	 * new list, so values added before such a switch are not kept.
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

	/**
	 * Changes the loaded copy only; the next mapRead rebuilds Space from Gm.Dd.
	 */
	public void setValueSpace(int num1,int num2,int num3,String val){

		Space[num1][num2][num3] = val;

	}

	/**
	 * Indexes outside 10 dungeons, 16 floors and 20 by 20 cells are dropped silently. An index in
	 * range is written both here and into Gm.Sd.CheckedSpace.
	 */
	public void setCheckedSpace(int num1,int num2,int num3,int num4,boolean b){

		if (num1 > -1&&num2 > -1 && num3 > -1 && num4 > -1 && num1 < 10 && num2 < 16 && num3 < 20 && num4 < 20){

			CheckedSpace[num1][num2][num3][num4] = b;

			Gm.Sd.CheckedSpace[num1][num2][num3][num4] = b;

		}

	}

	/**
	 * Reads a named scalar. Unknown keys return 0, which cannot be told apart from a stored 0.
	 */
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

	/**
	 * Only notWarp is range-checked, and it reports true outside the loaded floors. The other
	 * arrays are indexed directly, so num must be a valid floor index.
	 */
	public boolean getValueBoolean(String key,int num){

		if (key.equals("notWarp")){

			if (num >= 0 && num < NotWarp.length){

				return NotWarp[num];

			} else {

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
	 * Uses the cached Dfloor, Dx and Dy, so it reflects the last partyLocation call rather than
	 * the party's live position.
	 */
	public String getNowSpace(){return Space[Dfloor][Dx][Dy];}

	/**
	 * Returns false instead of failing for indexes outside 10 dungeons, 16 floors and 20 by 20
	 * cells, so callers may probe freely.
	 */
	public boolean getCheckedSpace(int num1,int num2,int num3,int num4){

		if (num1 < 0 || num2 < 0 || num3 < 0 || num4 < 0 || num1 > 9 || num2 > 15 || num3 > 19 || num4 > 19){

			return false;

		} else {

			return CheckedSpace[num1][num2][num3][num4];

		}

	}

	//＠各行を<br>でつなぐ(空行は空白にする)

	public void setSelLinkComment(String[] ary){

		// Example: {"a", "", "b"} becomes "a<br> <br>b". A single empty line becomes " ", which
		// the final check below turns into an empty comment.
		StringBuffer buf = new StringBuffer("");

		for(int i=0,len=ary.length;i<len;i++){

			if (i > 0){buf.append("<br>");}

			if (ary[i].equals("")){buf.append(" ");

			} else {

				buf.append(ary[i]);

			}

		}

		// Only a result that is exactly " " is blanked; two empty lines give " <br> " and are
		// kept.
		if (buf.toString().equals(" ")){SelLinkComment="";

		} else {

			SelLinkComment=buf.toString();

		}

	}

	//＠ダンジョンデータの読み込み

	public void mapRead(int num){

		// Copies the scalar settings of dungeon num. eventAction4 follows this call with
		// setDungeonNumber so that DungeonNumber, which later marks and door lookups use, matches
		// num.
		Name=Gm.Dd.DungeonName[num];

		Music=Gm.Dd.DungeonMusic[num];

		FloorMinMax[0]=Gm.Dd.FloorMinMax[num][0];

		FloorMinMax[1]=Gm.Dd.FloorMinMax[num][1];

		StartFloor=Gm.Dd.StartFloor[num];

		//＠階数(地下と地上にまたがる場合は0階を数えない)

        byte Fmin = FloorMinMax[0];

        byte Fmax = FloorMinMax[1];

        // Floor count example: with floors -3 to 2, 2 - (-3) + 1 = 6, and because the range
        // crosses zero there is no floor 0, so the result is 5.
        int ffmm = Fmax - Fmin;ffmm += 1;

        if (Fmin < 0 && Fmax > 0){ffmm -= 1;}

        // Floor index 0 is the lowest floor FloorMinMax[0], and indexes rise one per floor. Every
        // per-floor array is sized from this count.
        FloorMinMax[2] = (byte)ffmm;

		StartPointX=Gm.Dd.StartPointX[num];

		StartPointY=Gm.Dd.StartPointY[num];

		StartDirection=Gm.Dd.StartDirection[num];

		Width=Gm.Dd.Width[num];

		Height=Gm.Dd.Height[num];



		// Every per-floor array is reallocated at the new floor count, so no values from the
		// previously loaded dungeon carry over.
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

		// MonsterRoom and the 100 RoomGuardian slots per floor are copied element by element into
		// new arrays, so later edits here leave the arrays in Gm.Dd untouched.
		MonsterRoom=new int[FloorMinMax[2]][Width][Height];

		RoomGuardian=new String[FloorMinMax[2]][100];



		// One pass per floor copies every per-floor setting. The source arrays must have at least
		// FloorMinMax[2] floors and Width by Height cells.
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



		// Sized Width*Height so that any room number a floor can hold fits.
		// checkedMonsterRoomClear then sets every entry to false.
		CheckedMonsterRoom=new boolean[Width*Height];

		checkedMonsterRoomClear(false);



		//＠最初からマッピング済みにする範囲("all" または "階,x,y" / "階,all" を<>区切り)

		String preCheck = Gm.Dd.CheckedSpacePreCheck[num];

		// Example: "0,all<>2,3,4" marks every cell of floor 0 and cell (3, 4) of floor 2. The
		// marks go into the slot for num, both here and in Gm.Sd.
		if (preCheck.equals("all")){

			for (int ii=0;ii <FloorMinMax[2];ii++){

				for (int jj=0;jj <Width;jj++){

					for (int kk=0;kk <Height;kk++){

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

				// Without "<>" the whole string is one entry, so a lone "1,all" still works.
				if (preCheck.indexOf("<>") > -1){

					preAry = preCheck.split("<>");

				} else {

					preAry = new String[1];

					preAry[0] = preCheck;

				}

				for (String ap:preAry){

					// Entries without a comma are skipped. A comma entry needs a floor index and
					// either "all" or both x and y, or the number parsing fails.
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

							int n2 = Integer.parseInt(mAry[1]);

							int n3 = Integer.parseInt(mAry[2]);



							CheckedSpace[num][n1][n2][n3]=true;

							Gm.Sd.CheckedSpace[num][n1][n2][n3]=true;

						}

					}

				}

			}

		}

		// The map grids are rebuilt last at the real size, replacing the constructor placeholders
		// and any earlier edits such as the Space[0][0][0] overwrite.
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

		// Writes the start floor, cell and facing into the active party, then sets vision to 0, or
		// to -1002 on a lit floor. It then runs the floor's flag commands and reloads the position
		// cache. StartFloor must be a valid floor index because it indexes Light and Flag.
		Pt = (byte)Gm.getActiveParty();

		Gm.PARTY[Pt].setValue("floor", StartFloor);

		Gm.PARTY[Pt].setValue("x",StartPointX);

		Gm.PARTY[Pt].setValue("y",StartPointY);

        Gm.PARTY[Pt].setValue("direction",StartDirection);

        PreX = StartPointX;PreY = StartPointY;

        int vision = 0;

        if (Light[StartFloor]){vision = -1002;}

	   	Gm.PARTY[Pt].setValue("vision",vision);

		// Floor flags use "-" as the separator in the data and are converted to "<>" before
		// Gm.controlFlag runs them; the same conversion happens at every floor change.
		Gm.controlFlag(Gm.replaceStr(Flag[StartFloor], "\\-","<>"));

		partyLocation();

	}

	/**
	 * Keeps this object's DungeonNumber and the party's dungeonNumber in step. v is cast to byte
	 * here but passed to the party unchanged.
	 */
	public void setDungeonNumber(int v,int pt){

		DungeonNumber=(byte)v;

		Gm.PARTY[pt].setValue("dungeonNumber",v);

	}

	//＠CheckedMonsterRoomを全て同じ値にする

	public void checkedMonsterRoomClear(boolean b){

		// Resets every room flag. It runs on load and on each floor change, so guardian rooms can
		// trigger again after the party leaves a floor and comes back.
		int maxNum = Width * Height;

		for(int i1 = 0;i1 < maxNum;i1++){

			CheckedMonsterRoom[i1] = b;

		}

	}

    /**
     * 隠し扉の処理を行い、メインパネルに壁と床のデータを設定する
     */
    public void viewSet(){
        MainPanel panel = Gm.FRAME.MP;
        partyLocation();//パーティーの位置を改めてここで設定
        // Besides checking the party's own cell, this marks that cell explored every time the view
        // is drawn.
        pointCheck("none");//ポイントのチェック
        String[] wallBuffer = new String[32];//壁データ一時格納変数
        String[] spaceBuffer = new String[20];//床データ一時格納変数
        String[] wallBuffer2 = new String[32];//壁データ一時格納変数2(ワープポイント場合用)
        String[] spaceBuffer2 = new String[20];//床データ一時格納変数2(ワープポイント場合用)
        // Slots 0, 1 and 2 are the front, left and right walls of the party's own cell. Higher
        // slots reach up to three cells ahead and two to each side, as laid out in viewWallSet.
        wallBuffer = viewWallSet(Dx, Dy, Ddirection);
        spaceBuffer = viewSpaceSet(Dx, Dy, Ddirection);
        // The raw codes are saved before the warp lookahead may overwrite the buffers, so keyPress
        // always tests the true walls of the current cell.
        FrontWall = wallBuffer[0];
        LeftWall = wallBuffer[1];
        RightWall = wallBuffer[2];
        FrontSpace = spaceBuffer[4];
        LeftSpace = spaceBuffer[1];
        RightSpace = spaceBuffer[2];
        int[] position = new int[2];//ワープ値格納変数
        // Only the nearest warp in line is followed: the cell ahead (slot 4), otherwise two ahead
        // (slot 8), otherwise three ahead (slot 13). Each case needs the nearer space not to be
        // "1" and the wall in between to be "0". The view from the warp target, with the same
        // facing, is spliced into the farther slots so that the corridor seems to continue.
        if(!spaceBuffer[0].equals("1")&&wallBuffer[0].equals("0")&&spaceBuffer[4].charAt(0)=='W'){//目の前がワープスペースの場合、一部マップデータをワープ先のもので置き換え
            position = warpPoint(spaceBuffer[4]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            // The target's slots shift one cell forward: its own front wall (slot 0) fills slot 5
            // and its side walls fill 6 and 7. Slots 28 to 31 fill the outer side slots that the
            // near view has no room for.
            wallBuffer[5] = wallBuffer2[0];
            wallBuffer[6] = wallBuffer2[1];
            wallBuffer[7] = wallBuffer2[2];
            wallBuffer[8] = wallBuffer2[3];
            wallBuffer[9] = wallBuffer2[4];
            wallBuffer[10] = wallBuffer2[5];
            wallBuffer[11] = wallBuffer2[28];
            wallBuffer[12] = wallBuffer2[6];
            wallBuffer[13] = wallBuffer2[7];
            wallBuffer[14] = wallBuffer2[29];
            wallBuffer[15] = wallBuffer2[30];
            wallBuffer[16] = wallBuffer2[8];
            wallBuffer[17] = wallBuffer2[9];
            wallBuffer[18] = wallBuffer2[31];
            wallBuffer[19] = wallBuffer2[10];
            wallBuffer[20] = wallBuffer2[11];
            wallBuffer[21] = wallBuffer2[12];
            wallBuffer[22] = wallBuffer2[13];
            wallBuffer[23] = wallBuffer2[14];
            wallBuffer[24] = wallBuffer2[15];
            wallBuffer[25] = wallBuffer2[16];
            wallBuffer[26] = wallBuffer2[17];
            wallBuffer[27] = wallBuffer2[18];
            // The warp target's own space (slot 0) is drawn where the cell ahead (slot 4) would
            // be, and its side neighbours fill slots 3 and 5.
            spaceBuffer[3] = spaceBuffer2[1];
            spaceBuffer[4] = spaceBuffer2[0];
            spaceBuffer[5] = spaceBuffer2[2];
            spaceBuffer[6] = spaceBuffer2[18];
            spaceBuffer[7] = spaceBuffer2[3];
            spaceBuffer[8] = spaceBuffer2[4];
            spaceBuffer[9] = spaceBuffer2[5];
            spaceBuffer[10] = spaceBuffer2[19];
            spaceBuffer[11] = spaceBuffer2[6];
            spaceBuffer[12] = spaceBuffer2[7];
            spaceBuffer[13] = spaceBuffer2[8];
            spaceBuffer[14] = spaceBuffer2[9];
            spaceBuffer[15] = spaceBuffer2[10];
        }
        else if(!spaceBuffer[4].equals("1")&&wallBuffer[5].equals("0")&&spaceBuffer[8].charAt(0)=='W'){
            // Second case: the space two ahead is a warp. Only the slots from two cells ahead
            // onward are replaced.
            position = warpPoint(spaceBuffer[8]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            wallBuffer[10] = wallBuffer2[0];
            wallBuffer[12] = wallBuffer2[1];
            wallBuffer[13] = wallBuffer2[2];
            wallBuffer[16] = wallBuffer2[3];
            wallBuffer[17] = wallBuffer2[4];
            wallBuffer[19] = wallBuffer2[5];
            wallBuffer[20] = wallBuffer2[28];
            wallBuffer[21] = wallBuffer2[6];
            wallBuffer[22] = wallBuffer2[7];
            wallBuffer[23] = wallBuffer2[29];
            wallBuffer[24] = wallBuffer2[30];
            wallBuffer[25] = wallBuffer2[8];
            wallBuffer[26] = wallBuffer2[9];
            wallBuffer[27] = wallBuffer2[31];
            spaceBuffer[7] = spaceBuffer2[1];
            spaceBuffer[8] = spaceBuffer2[0];
            spaceBuffer[9] = spaceBuffer2[2];
            spaceBuffer[11] = spaceBuffer2[18];
            spaceBuffer[12] = spaceBuffer2[3];
            spaceBuffer[13] = spaceBuffer2[4];
            spaceBuffer[14] = spaceBuffer2[5];
            spaceBuffer[15] = spaceBuffer2[19];
        }
        else if(!spaceBuffer[8].equals("1")&&wallBuffer[10].equals("0")&&spaceBuffer[13].charAt(0)=='W'){
            position = warpPoint(spaceBuffer[13]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            wallBuffer[19] = wallBuffer2[0];
            wallBuffer[21] = wallBuffer2[1];
            wallBuffer[22] = wallBuffer2[2];
            wallBuffer[25] = wallBuffer2[3];
            wallBuffer[26] = wallBuffer2[4];
            spaceBuffer[11] = spaceBuffer2[16];
            spaceBuffer[12] = spaceBuffer2[1];
            spaceBuffer[13] = spaceBuffer2[0];
            spaceBuffer[14] = spaceBuffer2[2];
            spaceBuffer[15] = spaceBuffer2[17];
        }
        // 28 = 32 - 4, the size of MpWall. Slots 28 to 31 are used only by the warp splicing
        // above.
        int Length = wallBuffer.length - 4;
        for(int i=0;i<Length;i++){
            // Codes '4' and '5' carry an absolute direction in field 1, which is turned into one
            // relative to the facing: (b - Ddirection + 4) % 4. For example, b = 0 seen while
            // facing east (1) becomes 3. Facing north leaves b unchanged.
            if(wallBuffer[i].charAt(0)=='4'){//通路の向きを現在の向きに合わせて変換
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    if(Ddirection==1)wallBuffer[i] = "4,3";
                    else if(Ddirection==2)wallBuffer[i]= "4,2";
                    else if(Ddirection==3)wallBuffer[i] = "4,1";
                }else if(b==1){
                    if(Ddirection==1)wallBuffer[i] = "4,0";
                    else if(Ddirection==2)wallBuffer[i]= "4,3";
                    else if(Ddirection==3)wallBuffer[i] = "4,2";
                }else if(b==2){
                    if(Ddirection==1)wallBuffer[i] = "4,1";
                    else if(Ddirection==2)wallBuffer[i]= "4,0";
                    else if(Ddirection==3)wallBuffer[i] = "4,3";
                }else if(b==3){
                    if(Ddirection==1)wallBuffer[i] = "4,2";
                    else if(Ddirection==2)wallBuffer[i]= "4,1";
                    else if(Ddirection==3)wallBuffer[i] = "4,0";
                }
            }
            // '5' codes get the same rotation before their mapping below.
            if(wallBuffer[i].charAt(0)=='5'){//通路の向きを現在の向きに合わせて変換
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    if(Ddirection==1)wallBuffer[i] = "5,3";
                    else if(Ddirection==2)wallBuffer[i]= "5,2";
                    else if(Ddirection==3)wallBuffer[i] = "5,1";
                }else if(b==1){
                    if(Ddirection==1)wallBuffer[i] = "5,0";
                    else if(Ddirection==2)wallBuffer[i]= "5,3";
                    else if(Ddirection==3)wallBuffer[i] = "5,2";
                }else if(b==2){
                    if(Ddirection==1)wallBuffer[i] = "5,1";
                    else if(Ddirection==2)wallBuffer[i]= "5,0";
                    else if(Ddirection==3)wallBuffer[i] = "5,3";
                }else if(b==3){
                    if(Ddirection==1)wallBuffer[i] = "5,2";
                    else if(Ddirection==2)wallBuffer[i]= "5,1";
                    else if(Ddirection==3)wallBuffer[i] = "5,0";
                }
            }
            // Mapping to MpWall: "1" gives 1, "2" or any '6' door gives 2, '3' walls are resolved
            // below, '4' and '5' depend on the rotated direction and the slot, and every other
            // code gives 0.
            if(wallBuffer[i].equals("1"))MpWall[i] = 1;//壁無し
            else if(wallBuffer[i].equals("2")||wallBuffer[i].charAt(0)=='6')MpWall[i] = 2;
            else if(wallBuffer[i].charAt(0)=='3'){//謎の壁
                // Field 1 is a difficulty. It is raised by the party's secretDoor value and
                // clamped at 0 before being passed to doorsProb. Field 2, when present, is the
                // door number.
                String[] b = wallBuffer[i].split(",");
                b[1] = String.valueOf(Integer.parseInt(b[1])+Gm.PARTY[Gm.getActiveParty()].getValue("secretDoor"));
                if(Integer.parseInt(b[1])<0)b[1] = "0";
                int c = -1;
                if(b.length==3){//壁に扉の有無のデータが登録されてるか
                    c = Integer.parseInt(b[2]);
                    if(c>=0&&c<=63){//登録されてるデータの数値が範囲内かどうか
                        if(SecretDoor[DungeonNumber][Dfloor][c]){//隠し扉が見つかっている場合
                            MpWall[i] =  2;//隠し扉
                        }else {//隠し扉が見つかっていない場合
                            // Unfound numbered secret doors beyond the three nearest slots are
                            // drawn as 1 without any check. Slots 0 to 2 compare doorsProb(1, ...)
                            // with Gm.dice(1, 100) and show 4 on success.
                            if(i>2)MpWall[i] = 1;
                            else{
                                int a = Gm.PARTY[Gm.getActiveParty()].doorsProb(1,b[1]);
                                // The rate is printed only for slot 0 and only when debug mode and
                                // the debug view are both on.
                                if(i==0&&Gm.DEBUG&&Gm.FRAME.DebugView)System.out.println("secret door find rate: "+a+"%");
                                if(a>=Gm.dice(1, 100))MpWall[i] = 4;//扉発見
                                else MpWall[i] = 1;//発見できず
                            }
                        }
                    }else {c = -1;}//範囲外の場合の例外
                }//c=-1で他の壁との区別
                // Secret walls without a valid door number are checked with doorsProb(0, ...) in
                // every slot, showing 2 on success and 3 otherwise. keyPress treats both 2 and 3
                // as passable by Enter.
                if(c==-1){//cが-1以外の部分に判定させるため
                    int a = Gm.PARTY[Gm.getActiveParty()].doorsProb(0,b[1]);
                    if(i==0&&Gm.DEBUG&&Gm.FRAME.DebugView)System.out.println("secret door find rate: "+a+"%");
                    if(a>=Gm.dice(1, 100))MpWall[i] = 2;//発見
                    else MpWall[i] = 3;//発見できず
                }
            }else if(wallBuffer[i].charAt(0)=='4'){//通路の処理
                // For '4' after rotation: 0 gives 2 and 2 gives 1. 1 and 3 give 2 or 1 depending
                // on whether the slot is one of 2, 7, 13, 14, 22 and 23, which are the walls right
                // of the centre column in viewWallSet's layout.
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    MpWall[i] = 2;
                }else if(b==2){
                    MpWall[i] = 1;
                }else if(b==1){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 2;
                    else MpWall[i] = 1;
                }else if(b==3){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 1;
                    else MpWall[i] = 2;
                }
            }else if(wallBuffer[i].charAt(0)=='5'){//通路の処理
                // '5' follows the same pattern but gives 0 wherever '4' gives 2.
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    MpWall[i] = 0;
                }else if(b==2){
                    MpWall[i] = 1;
                }else if(b==1){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 0;
                    else MpWall[i] = 1;
                }else if(b==3){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 1;
                    else MpWall[i] = 0;
                }
            }else MpWall[i] = 0;//壁あり
        }
        // 16 = 20 - 4, the size of MpSpace. Slots 16 to 19 exist only for warp splicing.
        Length = spaceBuffer.length - 4;
        for(int i=0;i<Length;i++){
            // With vision 0 only slots 0 to 5, the party's row and the row ahead, keep their real
            // type.
            if(Dvision==0&&i>5)MpSpace[i] = 1;//空間無し(視界0の場合)
            else if(spaceBuffer[i].charAt(0)=='1'||spaceBuffer[i].equals("a")||spaceBuffer[i].equals("mid-air"))MpSpace[i] = 1;//空間無し
            else if(spaceBuffer[i].charAt(0)=='2')MpSpace[i] = 5;//pit
            else if(spaceBuffer[i].charAt(0)=='3')MpSpace[i] = 2;//落とし穴
            else if(spaceBuffer[i].charAt(0)=='4')MpSpace[i] = 6;//ポータル
            else if(spaceBuffer[i].charAt(0)=='5'||spaceBuffer[i].charAt(0)=='7'||spaceBuffer[i].charAt(0)=='E'||spaceBuffer[i].charAt(0)=='R')MpSpace[i] = 4;//階段
            else if(spaceBuffer[i].charAt(0)=='6'){//扉の処理
                // A '6' space gives 4 when its third character is '0' and 0 otherwise.
                if(spaceBuffer[i].charAt(2)=='0')MpSpace[i] = 4;//開いた扉
                else MpSpace[i] = 0;//閉じた扉
            }
            else MpSpace[i] = 0;//空間あり
        }
        // MpWall and MpSpace are reused between calls, so wallSet and spaceSet receive the same
        // array objects every time.
        panel.wallSet(MpWall);
        panel.spaceSet(MpSpace);
    }

    // Gathers the wall and space cells visible from a given position for a given facing
    // (0 = north, 1 = east, 2 = south, 3 = west).
    private String[] viewWallSet(int x, int y, int dir) {
        // Facing north at (x, y): slot 0 is the cell's north wall, 1 and 2 its west and east
        // walls, 5, 10 and 19 the north walls one, two and three cells further on, and the
        // remaining slots are side walls of neighbouring cells in those rows. The other facings
        // read the same relative positions rotated through WestWall and SouthWall.
        String[] ss = new String[32];

        // This refreshes Dfloor, which every lookup below uses even when x and y are a warp
        // target.
        partyLocation();
        if (dir == 0) {
            // Facing north, the wall ahead is the south wall of the cell above: at (3, 4) that is
            // SouthWall[3][5]. heightCheck wraps y + 1 past the top row to 0.
            ss[0] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[1] = WestWall[Dfloor][x][y];
            ss[2] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[3] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[4] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[5] = SouthWall[Dfloor][x][heightCheck(y + 2)];
            ss[6] = WestWall[Dfloor][x][heightCheck(y + 1)];
            ss[7] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[8] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[9] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[10] = SouthWall[Dfloor][x][heightCheck(y + 3)];
            ss[11] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[12] = WestWall[Dfloor][x][heightCheck(y + 2)];
            ss[13] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[14] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[15] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            ss[16] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[17] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[18] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[19] = SouthWall[Dfloor][x][heightCheck(y + 4)];
            ss[20] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[21] = WestWall[Dfloor][x][heightCheck(y + 3)];
            ss[22] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[23] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[24] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 4)];
            ss[25] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 4)];
            ss[26] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 4)];
            ss[27] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 4)];
            ss[28] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[29] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[30] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[31] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];

        } else if (dir == 1) {
            // Facing east, the wall ahead is the west wall of the next column, the left side is
            // the north wall (SouthWall at y + 1) and the right side is this cell's own south
            // wall.
            ss[0] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[1] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[2] = SouthWall[Dfloor][x][y];
            ss[3] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[4] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[5] = WestWall[Dfloor][widthCheck(x + 2)][y];
            ss[6] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[7] = SouthWall[Dfloor][widthCheck(x + 1)][y];
            ss[8] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[9] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[10] = WestWall[Dfloor][widthCheck(x + 3)][y];
            ss[11] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[12] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[13] = SouthWall[Dfloor][widthCheck(x + 2)][y];
            ss[14] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[15] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[16] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[17] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[18] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            ss[19] = WestWall[Dfloor][widthCheck(x + 4)][y];
            ss[20] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[21] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[22] = SouthWall[Dfloor][widthCheck(x + 3)][y];
            ss[23] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[24] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 2)];
            ss[25] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 1)];
            ss[26] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 1)];
            ss[27] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 2)];
            ss[28] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[29] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[30] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[31] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
        } else if (dir == 2) {
            // Facing south, the wall ahead is this cell's own south wall, and left and right swap
            // compared with facing north.
            ss[0] = SouthWall[Dfloor][x][y];
            ss[1] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[2] = WestWall[Dfloor][x][y];
            ss[3] = SouthWall[Dfloor][widthCheck(x + 1)][y];
            ss[4] = SouthWall[Dfloor][widthCheck(x - 1)][y];
            ss[5] = SouthWall[Dfloor][x][heightCheck(y - 1)];
            ss[6] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[7] = WestWall[Dfloor][x][heightCheck(y - 1)];
            ss[8] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[9] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[10] = SouthWall[Dfloor][x][heightCheck(y - 2)];
            ss[11] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[12] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[13] = WestWall[Dfloor][x][heightCheck(y - 2)];
            ss[14] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[15] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[16] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[17] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[18] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[19] = SouthWall[Dfloor][x][heightCheck(y - 3)];
            ss[20] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[21] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[22] = WestWall[Dfloor][x][heightCheck(y - 3)];
            ss[23] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[24] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[25] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[26] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[27] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            ss[28] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[29] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[30] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[31] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
        } else if (dir == 3) {
            // Facing west, the wall ahead is this cell's own west wall, and the rows ahead run
            // toward smaller x.
            ss[0] = WestWall[Dfloor][x][y];
            ss[1] = SouthWall[Dfloor][x][y];
            ss[2] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[3] = WestWall[Dfloor][x][heightCheck(y - 1)];
            ss[4] = WestWall[Dfloor][x][heightCheck(y + 1)];
            ss[5] = WestWall[Dfloor][widthCheck(x - 1)][y];
            ss[6] = SouthWall[Dfloor][widthCheck(x - 1)][y];
            ss[7] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[8] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[9] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[10] = WestWall[Dfloor][widthCheck(x - 2)][y];
            ss[11] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[12] = SouthWall[Dfloor][widthCheck(x - 2)][y];
            ss[13] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[14] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[15] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[16] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[17] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[18] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[19] = WestWall[Dfloor][widthCheck(x - 3)][y];
            ss[20] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[21] = SouthWall[Dfloor][widthCheck(x - 3)][y];
            ss[22] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[23] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[24] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            ss[25] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[26] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[27] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[28] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[29] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[30] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[31] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }
        return ss;
    }

    /**
     * Collects the 20 space codes around (x, y) for a facing: 0 is the cell itself, 1 and 2 its
     * left and right neighbours, 3 to 5 the row ahead, 6 to 10 and 11 to 15 the next two rows five
     * cells wide, and 16 to 19 the cells two to each side in the first two rows, which only the
     * warp splicing uses.
     */
    private String[] viewSpaceSet(int x, int y, int dir) {
        String[] ss = new String[20];

        partyLocation();
        if (dir == 0) {
            ss[0] = Space[Dfloor][x][heightCheck(y)];
            ss[1] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[2] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[4] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[7] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[8] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[9] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[11] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            ss[12] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[13] = Space[Dfloor][x][heightCheck(y + 3)];
            ss[14] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[15] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[16] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[17] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[18] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[19] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
        } else if (dir == 1) {
            // Facing east, left is y + 1 and right is y - 1, and the rows ahead run along
            // increasing x.
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[2] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[4] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[7] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[8] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[9] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[11] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[12] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[13] = Space[Dfloor][widthCheck(x + 3)][y];
            ss[14] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[15] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            ss[16] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[17] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[18] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[19] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
        } else if (dir == 2) {
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[2] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[4] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[7] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[8] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[9] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[11] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[12] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[13] = Space[Dfloor][x][heightCheck(y - 3)];
            ss[14] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[15] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            ss[16] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[17] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[18] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[19] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
        } else if (dir == 3) {
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[2] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[4] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[7] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[8] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[9] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[11] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            ss[12] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[13] = Space[Dfloor][widthCheck(x - 3)][y];
            ss[14] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[15] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[16] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[17] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[18] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[19] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }
        return ss;
    }

	/**
	 * Wraps x around the map, which joins at its edges. With Width 20, 21 becomes 1, -1 becomes
	 * 19, 40 becomes 0 and -21 becomes 19. Only values from -2*Width to 2*Width - 1 are brought
	 * into range.
	 */
	public int widthCheck(int x2){
		if(x2>=Width){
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
		// Same wrapping for y against Height. With Height 20, 20 becomes 0 and -2 becomes 18.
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
		// Returns the floor index move steps away, or -1 when it leaves 0..maxFloor. With floors
		// -3 to 2, maxFloor is 5 - 1 = 4, so index 4 plus 1 gives -1, which keyPress turns into a
		// return to the surface.
		int nextFloor=Dfloor+move;
		int maxFloor=FloorMinMax[1]-FloorMinMax[0];
		// There is no floor 0 when the range crosses zero, so the top index is one lower.
		if(FloorMinMax[1]>0 && FloorMinMax[0]<0) maxFloor--;
		if(nextFloor<0 || nextFloor>maxFloor) nextFloor=-1;
		return nextFloor;
	}

	/* === warpPoint === */
	private int []warpPoint(String eventAry){
		// Reads fields 1 and 2 of a comma code as {x, y}; for example "W,7,12" gives {7, 12}. The
		// floor is not part of the code, so warps stay on the current floor.
		String []ary=new String[3];
		int []point=new int[2];
		ary=eventAry.split(",");
		point[0]=Integer.parseInt(ary[1]);
		point[1]=Integer.parseInt(ary[2]);
		return point;
	}

	/* === move === */
	public void move(String move){
		// Applies one command ("advance", "advanceLeft", "advanceRight", "rightTurn", "leftTurn"
		// or "none") to the active party, then acts on the code of the space it stands on. Each
		// branch shows a message, prepares a destination in NextFloor, NextX and NextY with flags,
		// opens a menu, or starts an event. Annihilation, a redraw or an encounter check follows.
		MainPanel mp=Gm.FRAME.MP;
		boolean warp=false;
		partyLocation();
		// After eventAction4 has moved the party into another dungeon, the first move("none")
		// plays that floor's music and clears the flag.
		if(move.equals("none") && OtherDungeon){
			OtherDungeon=false;
			musicChangeFloor(Pt,Gm.PARTY[Pt].getValue("floor"));
		}else if(move.indexOf("advance")>-1){
			PreX=Dx;
			PreY=Dy;
			if(Dvision>0 && Dvision<=1000)
				Gm.PARTY[Pt].setValue("vision",Dvision-1);
			else if(Dvision<0 && Dvision>=-1000)
				Gm.PARTY[Pt].setValue("vision",Dvision+1);
			// Once vision reaches 0 the party light goes off, and a lit floor restores vision to
			// -1002 at once.
			if(Gm.PARTY[Pt].getValue("vision")==0){
				Gm.PARTY[Pt].setValueBoolean("light",false);
				if(Light[Dfloor]) Gm.PARTY[Pt].setValue("vision",-1002);
			}
			Gm.PARTY[Pt].spellEffectEndCheck(0);
		}
		// Steps change Dx or Dy according to the facing (north is y + 1, east is x + 1) and store
		// the wrapped result in the party. Dx and Dy may be out of range here until partyLocation
		// reloads them below.
		if(move.equals("advance")){
			if(Ddirection==0) Dy++;
			else if(Ddirection==1) Dx++;
			else if(Ddirection==2) Dy--;
			else if(Ddirection==3) Dx--;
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

		// This reload is what brings Dx and Dy back into range before they index Space.
		partyLocation();	//隊伍的位置
		// The result decides which space actions still run; most branches below are skipped for a
		// party that is already wiped out.
		Annihilate=Gm.PARTY[Pt].annihilateCheck();
		String spaceChar=Space[Dfloor][Dx][Dy];
		// A barred floor overrides the space code. The party is not moved back here, but
		// ReturnDungeon makes the next key press send it to the surface.
		boolean offLimits=offLimitsCheck(Pt,Dfloor);
		if(offLimits){
			Annihilate=false;
			ReturnDungeon=true;
			StringBuffer offLimits2=new StringBuffer("");
			String offLimits3=Gm.DEFAULT_MESAGE.get("OFF_LIMITS");
			byte limit=EnterLimit[Dfloor];
			boolean []align=new boolean[3];
			boolean []sex=new boolean[2];
			// EnterLimit as bits: limit 5 sets align[0] and align[2], so the message names
			// ALIGNMENT[0] and ALIGNMENT[2] joined by ", ". Limits 11 to 13 list sexes instead.
			if(limit==1 || limit==3 || limit==5 || limit==7) align[0]=true;
			if(limit==2 || limit==3 || limit==6 || limit==7) align[1]=true;
			if(limit==4 || limit==5 || limit==6 || limit==7) align[2]=true;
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
			// The list replaces "[target]" in the OFF_LIMITS text, which is then fitted to 39
			// columns and centred.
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
			// '5' spaces apply unless the party is flying with an effect string containing "3". A
			// new facing from Gm.dice(1, 4) - 1 is set and the flags hand the warp on, so the
			// redraw at the end of move is skipped.
			Gm.EH.setFlag("noMove",true);
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
			warp=true;
		}else if(spaceChar.charAt(0)=='6' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//6.落坑
			if(spaceChar.charAt(2)=='2') mp.set("aLine",Gm.DEFAULT_MESAGE.get("FALLING_ROCKS"));
			else mp.set("aLine",Gm.DEFAULT_MESAGE.get("PIT"));
			// A second field starting with '2' ("6,2,...") means falling rocks, and anything else
			// means a pit. Flying with effect "1" avoids pits but not rocks. Otherwise field 2
			// replaces "trap.lv" in the evasion formula and field 3 in the damage formula. Each
			// member with state 3 or less whose evasion value is below Gm.dice(1, 100) loses the
			// damage value in HP.
			if(spaceChar.charAt(2)!='2' && Gm.PARTY[Pt].getValue("flying")!=0 && Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("1")>-1){
				mp.set("textTop",Gm.DEFAULT_MESAGE.get("FLYING_AIR")+"<>center<>7<>-1");
			}else{
				String []str2=spaceChar.split(",");
				String []str3={Gm.PIT_EVASION_PROB,Gm.PIT_DAMAGE};
				str3[0]=Gm.replaceStr(str3[0],"trap\\.lv",str2[2]);
				str3[1]=Gm.replaceStr(str3[1],"trap\\.lv",str2[3]);
				int num=Gm.PARTY[Pt].getMemberNum();
				for(int i=0;i<num;i++){
					int pc=Gm.PARTY[Pt].getMember(i);
					if(Gm.PC[pc].getValue("state")<=3 && Gm.pcCalculation(str3[0],pc)<Gm.dice(1,100)){
						int hit=Gm.pcCalculation(str3[1],pc);
						Gm.PC[pc].hpPlus(hit*-1);
					}
				}
				Gm.SOUND.sePlay("hit");
				Gm.PARTY[Pt].check();
				Annihilate=Gm.PARTY[Pt].annihilateCheck();
				// A party wiped out by the pit goes through the chute path with its own cell as
				// target, so keyPress places it and runs annihilateProcessing on the next key.
				if(Annihilate){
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
			// '7' codes are "7<>text<>align". An empty text or "none" shows nothing.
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
				// Chutes are "8,n,x,y": the target floor is n indexes lower, checked by floorCheck
				// so that -1 means outside the dungeon, while x and y are wrapped. Flying with
				// effect "2" only shows the messages. The fall itself happens on the next key, in
				// keyPress.
				mp.set("aLine",Gm.DEFAULT_MESAGE.get("CHUTE"));
				String []str5=spaceChar.split(",");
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
				// Shafts are "9,n,x,y" and go n floor indexes up. Flying with effect "4" avoids
				// them.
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

			// Stairs up are "2,n,x,y". NextFloor is Dfloor + n with no range check here; the
			// STAIRS branch of selectAction checks it later and treats an out-of-range floor as
			// the way out.
			String []str6=spaceChar.split(",");
			NextFloor=(byte)(Dfloor+Integer.parseInt(str6[1]));
			NextX=(byte)widthCheck(Integer.parseInt(str6[2]));
			NextY=(byte)heightCheck(Integer.parseInt(str6[3]));
		}else if(spaceChar.charAt(0)=='4' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//4.樓梯 (下)
			mp.mSelectSetYesNo("STAIRS","dungeon");
			mp.messageLineSet(0,"none");
			mp.set("message",Gm.DEFAULT_MESAGE.get("STAIRS_DOWN"));

			// Stairs down are "4,n,x,y" and subtract n instead.
			String []str6=spaceChar.split(",");
			NextFloor=(byte)(Dfloor-Integer.parseInt(str6[1]));
			NextX=(byte)widthCheck(Integer.parseInt(str6[2]));
			NextY=(byte)heightCheck(Integer.parseInt(str6[3]));
		}else if(spaceChar.charAt(0)=='3' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//3.電梯
			String []elevatorAry=spaceChar.split("<>");
			// Elevators are "3<>floor,x,y<>floor,x,y...", and each entry becomes one label. The
			// entry whose clamped floor equals the current floor becomes the starting cursor.
			String []str7=new String[elevatorAry.length-1];
			int now=0;
			for(int i=0,c=str7.length;i<c;i++){
				StringBuffer str8=new StringBuffer("");
				int goal=Integer.parseInt(elevatorAry[i+1].split(",")[0]);
				int goalEdit=goal;
				int maxFloor=FloorMinMax[1]-FloorMinMax[0];
				if(FloorMinMax[1]>0 && FloorMinMax[0]<0) maxFloor--;
				// Out-of-range targets are clamped only for the label; the ELEVATOR branch of
				// selectAction uses the raw value and returns to the surface for those.
				if(goalEdit<0) goalEdit=0;
				else if(goalEdit>maxFloor) goalEdit=maxFloor;
				if(goalEdit==Dfloor) now=i;
				// Index to real floor: with floors -3 to 2, index 0 is -3, shown as " B3", and
				// index 3 gives 0, raised to 1 because there is no floor 0, shown as "  1". Labels
				// are padded to three characters, and below -9 the "B" has no leading space, as in
				// "B12".
				int goal2=goalEdit+FloorMinMax[0];
				if(FloorMinMax[0]<0 && goal2>=0) goal2+=1;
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
			// Being inside rock or falling from the air takes 99999 HP from every member and goes
			// through the chute path to annihilation, with the current cell as target.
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
			// 'R' returns the party to the surface at once, before the common redraw and encounter
			// handling.
			returnGround();
			return;
		}else if(spaceChar.charAt(0)=='S' && (move.startsWith("advance") || move.equals("none")) && !Annihilate){
			//S.封印咒文
			String spellAry;
			String spellAry2=null;
			String spellAry3=null;
			// Seal spaces are "S,n", optionally followed by "<>text<>align". Every member gets
			// sealSpell with value n, active spell effects are cleared, and vision drops to 0, or
			// to -1002 on a lit floor.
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
			int spellAry4=Integer.parseInt(spellAry.split(",")[1]);
			for(int i=0;i<num;i++){
				int pc=Gm.PARTY[Pt].getMember(i);
				Gm.PC[pc].setValueBoolean("sealSpell",true);
				Gm.PC[pc].setValue("sealSpellInt",spellAry4);
			}
			Gm.PARTY[Pt].check();
			// The status box is refreshed only while it is showing.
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
			// Events are read in pairs from index 2: condition, action, condition, action. The
			// first condition that holds decides, and an action of "none" means nothing happens
			// for it.
			String []str=spaceChar.split("<>");
			for(int i=2,c=str.length;i<c;i+=2){
				boolean check3=Gm.conditionCheck(str[i],Pt);
				if(check3){
					if(!str[i+1].equals("none")){
						// The chosen action is split on "<->": part 0 is the opening
						// "text<*>align", part 1 the question type, and parts 2 and 3 the yes and
						// no branches.
						EventAry=str[i+1].split("<->");
						happened=true;
					}
					break;
				}
			}
			// If no event ran, the view is drawn and the encounter check is skipped for this step.
			if(!happened){
				viewSet();
				mp.paintRepaint();
				return;
			}
			// From here keyPress ignores keys until the event ends or reaches a "none" branch.
			EventFlag=true;
			if(mp.getValueStr("partyStatus").equals(""))
				ViewStatus=false;
			else ViewStatus=true;
			String []str2=EventAry[0].split("<\\*>");
			// Without opening text the event goes straight into eventAction; otherwise only the
			// message is shown here.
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

		// Annihilation that is not routed through the chute ends the run here. Otherwise, unless a
		// warp is pending, the view is rebuilt and an encounter may be checked.
		if(Annihilate && !Gm.EH.getFlag("chute")){
			annihilateProcessing();
		}else if(!warp){
			viewSet();
			// Encounters are skipped when the floor is barred, when stepping back, when a fall is
			// pending, and when an advance or "none" ends on stairs ('2', '4'), an elevator ('3'),
			// a message ('7') or a seal ('S'). Turning on those squares still checks.
			if(!offLimits && !Gm.EH.getFlag("backCheck") && !Gm.EH.getFlag("chute")
				&& (spaceChar.charAt(0)!='2' && spaceChar.charAt(0)!='3' && spaceChar.charAt(0)!='4' && spaceChar.charAt(0)!='7' && spaceChar.charAt(0)!='S'
				|| !move.startsWith("advance") && !move.equals("none")) ){
				// encounterCheck returns false on every path, so this repaint always follows it.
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
		// Handles part 1 of the action, "type<*>text<*>align". Type "1" asks a yes or no question,
		// using WILL_YOU_SEARCH when the text is "none", and waits for the eventSelect answer. Any
		// other type goes straight to the yes branch.
		MainPanel mp=Gm.FRAME.MP;
		String str[]=EventAry[1].split("<\\*>");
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
			// The choice box sits below the text, at row 3 plus the number of lines the question
			// took.
			mp.selectSet("dungeon",str4,0,0,3+strAry2.length,0,"200");
			mp.set("select","eventSelect");
			mp.paintRepaint();
		}else{
			eventAction2(true);
		}
	}

    // <br>このクラスではダンジョンモードの処理を行う。<br>
    public void eventAction2(boolean yesNo) {
        //yesNo - yesなら[2]を、noなら[3]を読み込む


        MainPanel MP = Gm.FRAME.MP;
        JTextField MT = Gm.FRAME.TXT;

        // Picks branch 2 (yes) or 3 (no) of the action and splits it on "<+>" into [0] the
        // selection step and [1], [2] the ok and cancel results; "none" ends the event. Selection
        // types are "1" choose who pays, "2" choose an item to hand over, "3" type an answer, "4"
        // choose a member, and anything else counts as an immediate ok.
        MP.clear("textAll");

        if(yesNo) {
            if(EventAry[2].equals("none")) {
               EventFlag = false;
               MP.paintRepaint();
               return;
            } else {
                // From here EventAry holds the branch parts, so eventAction3 reads [1] and [2]
                // from it.
                EventAry = EventAry[2].split("<\\+>");
            }
        } else {
            if(EventAry[3].equals("none")) {
               EventFlag = false;
               MP.paintRepaint();
               return;
            } else {
                EventAry = EventAry[3].split("<\\+>");
            }
        }

        // SelMember is cleared so that only a choice made in this event can narrow a later spell
        // effect.
        SelMember = -1;
        String[] selType = EventAry[0].split("<\\*>");

        if(selType[0].equals("1")) {
            //selType = 1 支払うメンバーを選択させる

            int memNum = Gm.PARTY[Pt].getMemberNum();
            // SortData lists the members' PC numbers for the haveMoney link comment. The amount to
            // pay is field 1 of the selection step, read later by eventSelectGold.
            SortData = new int[memNum];

            for(int i = 0; i < memNum; i++) {
                SortData[i] = Gm.PARTY[Pt].getMember(i);
            }

            MP.selLinkCommentSet("haveMoney", SortData);
            String keyInputText = Gm.DEFAULT_MESAGE.get("WHO_PAY");
            MP.set("text", keyInputText + "<>center<>3<>-1");

            Gm.PARTY[Pt].statusSet();

            MP.partySelectSet("dungeon", "eventSelectGold", 0);
            MP.paintRepaint();
        } else if(selType[0].equals("2")) {
            //selType = 2 アイテムを選択させる

            String keyInputText = Gm.DEFAULT_MESAGE.get("WHO_HAND");//状態依存のテキストの用意
            MP.set("text", keyInputText + "<>center<>3<>-1");

            Gm.PARTY[Pt].statusSet();//パーティーステータスに入れるテキストの用意

            MP.partySelectSet("dungeon", "eventSelectItem", 0);//対象選択、アイテム選択
            MP.paintRepaint();
        } else if(selType[0].equals("3")) {
            //selType=3 テキストを打たせる

            MT.setEnabled(true);
            // The answer comes back through inputText, which compares it with the fields of
            // EventAry[0].
            MT.setVisible(true);

            MT.requestFocusInWindow();

            MP.paintRepaint();
        } else if(selType[0].equals("4")) {
            //selType=4 メンバーを選択させる

            String keyInputText = Gm.DEFAULT_MESAGE.get("WHO_DOES");//状態依存のテキストの用意
            MP.set("text", keyInputText + "<>center<>3<>-1");

            Gm.PARTY[Pt].statusSet();//パーティーステータスに入れるテキストの用意

            MP.partySelectSet("dungeon", "eventSelectPc", 0);//対象選択
            MP.paintRepaint();
        } else {
            eventAction3(true);
        }
    }


    public void eventAction3(boolean selOk) {
        //selOk - true=対象決定、false=キャンセルで行動を起こすなど

        MainPanel MP = Gm.FRAME.MP;

        // Moves on to the result: ok uses EventAry[1] and cancel uses EventAry[2], each split on
        // "<*>" into [0] message, [1] alignment, [2] sound effect, [3] flag commands and [4] the
        // next action. A branch of "none" ends the event with nothing more.
        MP.clear("textAll");
        MP.selLinkCommentClear();
        if(!ViewStatus) MP.clear("partyStatus");
        MP.setPartySelectLine(-1);

        if(selOk) {
          if(EventAry[1].equals("none")) {
             EventFlag = false;
             MP.paintRepaint();
             return;
          } else {
              EventAry = EventAry[1].split("<\\*>");
          }
        } else {
            if(EventAry[2].equals("none")) {
               EventFlag = false;
               MP.paintRepaint();
               return;
            } else {
                EventAry = EventAry[2].split("<\\*>");
            }
        }

        //ウィンドウ内のメッセージを表示、メッセージが無ければeventAction4に制御が行く
        EventFlag2 = true;

        // The sound names "none" and "sound" play nothing.
        if(!EventAry[2].equals("none") && !EventAry[2].equals("sound")) {
            Gm.SOUND.sePlay(EventAry[2]);
        }

        // Without a message the result is applied at once; with one, only the message is shown
        // here.
        if(EventAry[0].equals("") || EventAry[0].equals("none")) {
            eventAction4();
        } else {
            MP.messageLineSet(0, "none");
            MP.setValueStr("messageAlign", EventAry[1]);
            MP.set("message", EventAry[0]);
            MP.paintRepaint();
        }
    }



    public void eventAction4() {
        MainPanel MP = Gm.FRAME.MP;
        // Finishes the event. It runs the flag commands, with "<++>" standing for "<>" and "none"
        // or "flag" meaning no commands, clears both event flags, and carries out field 4,
        // "code,args...". Codes: 1 item, 2 floor move, 3 leave the dungeon, 4 battle, 5 spell
        // effect, 6 conditional message, 7 other dungeon, 8 item from the dropped list.
        MP.clear("textAll");//画面を初期化
        String exeStr;
        String[] s;

        if(!EventAry[3].equals("none")) {
           if(!EventAry[3].equals("flag")) {
              exeStr = Gm.replaceStr(EventAry[3], "<\\+\\+>", "<>");
              Gm.controlFlag(exeStr);
           }
        }
        EventFlag = false;           //イベント中フラグを消す
        EventFlag2 = false;

        s = EventAry[4].split(",");//次の処理の番号と数値を切り分け
        int next = Integer.parseInt(s[0]);

        if(next == 1) {
          //次の処理1 アイテムを得る

          int itemNo = Integer.parseInt(s[1]);
          // Negative item numbers become item 0. putItem returns the party slot of the member who
          // got the item, and a value below 0 takes the CANNOT_CARRY_MORE path.
          if(itemNo < 0) itemNo = 0;

          int whose = Gm.PARTY[Pt].putItem(itemNo, ((Gm.ITEM_DECIDED)? 1:0));

          if(whose > -1) {
              if(Gm.ITEM_DECIDED) {
                  // With ITEM_DECIDED the item is flagged through Gm.setValueBoolean("itemFlag",
                  // ...) and named by NAME; otherwise NAME_UNDECIDED is shown.
                  Gm.setValueBoolean("itemFlag", itemNo, true);
              }

              String keyInputText = Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
              int pcNo = Gm.PARTY[Pt].getMember(whose);
              String replacer = Gm.PC[pcNo].getName();

              keyInputText = Gm.replaceStr(keyInputText, "\\[name\\]", replacer);
              replacer = ((Gm.ITEM_DECIDED)? Gm.ITEM[itemNo].NAME: Gm.ITEM[itemNo].NAME_UNDECIDED);
              keyInputText = Gm.replaceStr(keyInputText, "\\[item\\]", replacer);
              keyInputText = MP.strAlignFit(keyInputText, "left", 39);

              MP.set("text", keyInputText + "<>center<>1<>-1");//メッセージウィンドウもどきにテキストを用意
              // After the key, keyInputWait sends the "eventOut" action, which checks for
              // annihilation.
              MP.set("keyInputWait", "dungeon<>eventOut,0,0,0");//キーウェイトに戻すメソッド
          } else {
              String keyInputText = Gm.DEFAULT_MESAGE.get("CANNOT_CARRY_MORE");
              keyInputText = MP.strAlignFit(keyInputText, "center", 39);

              MP.set("text", keyInputText + "<>center<>1<>-1");//メッセージウィンドウもどきにテキストを用意
              MP.set("keyInputWait", "dungeon<>eventOut,0,0,0");//キーウェイトに戻すメソッド
          }

          MP.paintRepaint();
        } else if(next == 2) {
            //次の処理 2 階移動    next, floor, x, y

            int newFloor = Integer.parseInt(s[1]);
            // Case 2 is "2,floor,x,y", a floor index in the current dungeon. A different, valid
            // floor gets the usual arrival handling: vision, spell end check, room reset, flags,
            // image and music.
            int x = Integer.parseInt(s[2]);
            int y = Integer.parseInt(s[3]);

            boolean rv = false;

            if(Gm.PARTY[Pt].getValue("floor") != newFloor && newFloor >= 0 && newFloor < FloorMinMax[2]) {
              rv = true;
              // Vision on a floor change: 1001 or -1001 drops to 0 with the light off, or to -1002
              // on a lit floor; 0 becomes -1002 on a lit floor; -1002 falls to 0 when the party
              // light is off and the floor is dark. Other values stay.
              if(((Dvision == 1001) || (Dvision == -1001))) {
                Gm.PARTY[Pt].setValue("vision", 0);
                Gm.PARTY[Pt].setValueBoolean("light", false);

                if(Light[newFloor]) Gm.PARTY[Pt].setValue("vision", -1002);
              } else {
                if((Dvision == 0) && Light[newFloor]) {
                  Gm.PARTY[Pt].setValue("vision", -1002);
                } else {
                  if(Dvision == -1002) {
                    if(!Gm.PARTY[Pt].getValueBoolean("light") && !Light[newFloor]) {
                      Gm.PARTY[Pt].setValue("vision", 0);
                    }
                  }
                }
              }

              Gm.PARTY[Pt].spellEffectEndCheck(1);

              checkedMonsterRoomClear(false);

              Gm.controlFlag(Gm.replaceStr(Flag[newFloor], "\\-", "<>"));

              MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", newFloor));

              musicChangeFloor(Pt, newFloor);
            }

            // Index to real floor for the outside case: with floors -3 to 2, index 7 gives 4, plus
            // 1 for the missing floor 0, so 5.
            int outFloor = FloorMinMax[0] + newFloor;
            if((outFloor > -1) && (FloorMinMax[0] < 0)) outFloor++;

            // A target outside the map puts the party at floor 0, cell (0, 0) and overwrites that
            // cell in the loaded copy: "mid-air" above real floor 1, "a" otherwise. warpOut then
            // calls move("none"), and the branch for those codes wipes the party out.
            if((x < 0) || (x >= Width) || (y < 0) || (y >= Height) || (newFloor < 0) || (newFloor >= FloorMinMax[2])) {
               //移動先がダンジョンの範囲外
                Gm.PARTY[Pt].setValue("floor", 0);
                Gm.PARTY[Pt].setValue("x", 0);
                Gm.PARTY[Pt].setValue("y", 0);

                if(outFloor > 1) {
                  Space[0][0][0] = "mid-air";  //地上2階以上の位置は空中に
                } else {
                  Space[0][0][0] = "a";
                }

              warpOut();
              return;
            } else {
               Gm.PARTY[Pt].setValue("floor", newFloor);

               Gm.PARTY[Pt].setValue("x", x);
               Gm.PARTY[Pt].setValue("y", y);
               PreX = (byte)x;
               PreY = (byte)y;

               // The save runs only when the floor actually changed and SAVE_FLOOR_MOVED is on.
               if(rv && Gm.SAVE_FLOOR_MOVED) {
                   Gm.save("The floor is moved");
               }

               Gm.EH.setFlag("warp", true);
               Gm.EH.setFlag("keyNot", true);
            }
        } else if(next == 3) {
           //次の処理3 ダンジョンから戻る

           Mode = "";
           // Case 3 clears Mode and raises flags; no position change happens here.
           Gm.EH.setFlag("returnDungeon", true);
           Gm.EH.setFlag("warp", true);
           Gm.EH.setFlag("keyNot", true);
        } else if(next == 4) {
           //次の処理4 戦闘

            int boxProb;

            // -1 and -2 are drop markers, not item lists. They set boxProb and are blanked before
            // being passed to encounter.
            if(s[2].equals("-1")) {
                //-1は100%ドロップ
                boxProb = 100;
                s[2] = "";
            } else if(s[2].equals("-2")) {
                //-2は0%ドロップ
                boxProb = 0;
                s[2] = "";
            } else {
                boxProb = 0;
            }
            // Case 4 is "4,monsters,drop,arg,appearance,secondTime". Fields given as "none" become
            // empty strings, and a sixth field of "true" sets EventSecondTime.
            if(s[3].equals("none")) s[3] = "";
            String enemyApp;
            if(s[4].equals("none")) {
                enemyApp = "";
            } else {
                enemyApp = s[4];
            }
            if(s[5].equals("true")) {
                EventSecondTime = true;
            }

            // Keys are stopped while the encounter is set up and released right after it.
            Gm.EH.setStopKey("Encounter");

            Gm.BATTLE.encounter(s[1], s[2], boxProb, NoFriendship[Dfloor], false, "", s[3], enemyApp);
            Gm.EH.clearStopKey();
        } else if(next == 5) {
          //次の処理5 呪文効果 0は全体、2は選択したメンバー

            s[1] = Gm.replaceStr(s[1], "<1>", "<->");     //条件分岐用文字置換
            s[1] = Gm.replaceStr(s[1], "<2>", "<\\+>");
            s[1] = Gm.replaceStr(s[1], "<3>", "<\\*>");

            s[1] = Gm.spellEffectReplace(s[1], 4);//呪文効果用の文字置換

            // Target "0" applies one effect to the whole party, with the chance computed from the
            // first member. It takes the part after "<->" when there is one, the middle of three
            // "<+>" parts, and then one of the "<*>" results.
            if(s[2].equals("0")) {
              //パーティー全体に呪文効果を与える

              String[] fork = s[1].split("<->");
              String effectStr;

              if(fork.length == 2) {
                effectStr = fork[1];
              } else {
                effectStr = fork[0];
              }

              String[] effect = effectStr.split("<\\+>");

              //次はそれを<\*>に分割

              String[] effect2;

              if(effect.length == 3) {
                  effect2 = effect[1].split("<\\*>");
              } else {
                  effect2 = effect[0].split("<\\*>");
              }

              int pc = Gm.PARTY[Pt].getMember(0);

              int p = Gm.pcCalculation(s[3], pc);

              // The effect runs when the chance value is at least Gm.dice(1, 100), the same
              // comparison used for the other percentages here.
              if(p >= Gm.dice(1, 100)) {
                  if(effect2.length == 1) {
                      Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, effect2[0]);
                  } else {
                      String effect3 = effect2[Gm.dice(1, effect2.length -1)];//多結果からランダムに選ぶ
                      Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, effect3);//行動するPCがいないシチュ
                  }
              }
            } else {
              //各PCに呪文効果を与える

              int startSlot = 0;
              int endSlot;

              // Target "2" with a chosen member applies only to that slot; any other target value
              // loops over every member.
              if(s[2].equals("2") && (SelMember > -1)) {
                  startSlot = SelMember;
                  endSlot = startSlot + 1;
              } else {
                  endSlot = Gm.PARTY[Pt].getMemberNum();
              }

              for(int i = startSlot; i < endSlot; i++) {

                int pcNo = Gm.PARTY[Pt].getMember(i);
                int p = Gm.pcCalculation(s[3], pcNo);

                String[] fork = s[1].split("<->");//レベル条件の有無でif文

                String[] effect;

                // Per member, "level<->effects" gives "0,0" to members below that level. Three
                // "<+>" parts are chosen by alignment and two by sex.
                if(fork.length == 2) {
                    int level = Integer.parseInt(fork[0]);

                    if(Gm.PC[pcNo].getValue("level") < level) {
                        effect = "0,0".split("<\\+>");
                    } else {
                        effect = fork[1].split("<\\+>");
                    }
                } else {
                    effect = fork[0].split("<\\+>");
                }

                String[] effect2;

                if(effect.length == 3) {
                    int align = Gm.PC[pcNo].getValue("alignment");
                    effect2 = effect[align].split("<\\*>");
                } else if(effect.length == 2) {
                    int sex = Gm.PC[pcNo].getValue("sex");
                    effect2 = effect[sex].split("<\\*>");
                } else {
                    effect2 = effect[0].split("<\\*>");
                }

              if(p >= Gm.dice(1, 100)) {
                  if(effect2.length == 1) {
                      Gm.SPELL_EF.spellEffect(1, 0, 0, 4, pcNo, i, -1,effect2[0]);
                  } else {
                      String effect3 = effect2[Gm.dice(1, effect2.length -1)];//多結果からランダムに選ぶ
                      Gm.SPELL_EF.spellEffect(1, 0, 0, 4, pcNo, i, -1, effect3);
                  }
              }
              }
            }

            if(!MP.getValueStr("partyStatus").equals("")) {
                Gm.PARTY[Pt].statusSet();
            }
            // Ends through the eventOut action, so annihilation caused by the effect is caught.
            selectAction("eventOut,0,0,0");
        } else if(next == 6) {
            //次の処理6 条件に合う最初のメッセージを表示する  </>条件<*>メッセージ<*>揃え の繰り返し

            s = EventAry[4].split("</>");

            // Case 6 splits field 4 on "</>" and reads triples from index 1: condition, message,
            // alignment. The first true condition with a message is shown, and setting i to len
            // stops the loop.
            int len = s.length;

            for(int i = 1; i < len; i = i + 3) {
                if(Gm.conditionCheck(s[i], Pt)) {
                    if(!s[i + 1].equals("") && !s[i + 1].equals("none")) {
                        MP.messageLineSet(0, "none");
                        MP.setValueStr("messageAlign", s[i + 2]);
                        MP.set("message", s[i + 1]);

                        i = len;
                    }
                }
            }
            MP.paintRepaint();
        } else if(next == 7) {
           //次の処理7 任意のダンジョンに移動する   next, floor, x, y, dungeonNo

            int newFloor = Integer.parseInt(s[1]);
            int x = Integer.parseInt(s[2]);
            int y = Integer.parseInt(s[3]);
            // Case 7 is "7,floor,x,y,dungeon". The dungeon number is clamped to 0..DUNGEON_MAX-1,
            // and the same dungeon does nothing but repaint.
            int dungeonNo = Integer.parseInt(s[4]);
            if(dungeonNo >= Gm.DUNGEON_MAX) dungeonNo = Gm.DUNGEON_MAX - 1;
            if(dungeonNo < 0) dungeonNo = 0;

            if(Gm.PARTY[Pt].getValue("dungeonNumber") != dungeonNo) {
              Gm.SOUND.bgmStop();
              // mapRead replaces all map data before the floor and cell are checked, so the range
              // test below uses the new dungeon's size.
              mapRead(dungeonNo);
              setDungeonNumber(dungeonNo, Pt);

              if(newFloor >= 0 && newFloor < FloorMinMax[2]) {

              if(((Dvision == 1001) || (Dvision == -1001))) {
                Gm.PARTY[Pt].setValue("vision", 0);
                Gm.PARTY[Pt].setValueBoolean("light", false);

                if(Light[newFloor]) Gm.PARTY[Pt].setValue("vision", -1002);
              } else {
                if((Dvision == 0) && Light[newFloor]) {
                  Gm.PARTY[Pt].setValue("vision", -1002);
                } else {
                  if(Dvision == -1002) {
                    if(!Gm.PARTY[Pt].getValueBoolean("light") && !Light[newFloor]) {
                      Gm.PARTY[Pt].setValue("vision", 0);
                    }
                  }
                }
              }

              Gm.PARTY[Pt].spellEffectEndCheck(1);

              Gm.controlFlag(Gm.replaceStr(Flag[newFloor], "\\-", "<>"));

              MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", newFloor));
              }

              int outFloor = FloorMinMax[0] + newFloor;
              if((outFloor > -1) && (FloorMinMax[0] < 0)) outFloor++;

              if((x < 0) || (x >= Width) || (y < 0) || (y >= Height) || (newFloor < 0) || (newFloor >= FloorMinMax[2])) {
                  //移動先がダンジョンの範囲外
                  Gm.PARTY[Pt].setValue("floor", 0);
                  Gm.PARTY[Pt].setValue("x", 0);
                  Gm.PARTY[Pt].setValue("y", 0);

                  if(outFloor > 1) {
                    Space[0][0][0] = "mid-air";  //地上2階以上の位置は空中に
                  } else {
                    Space[0][0][0] = "a";
                  }

                warpOut();
                return;
              } else {
                // OtherDungeon makes the next move("none") play the new floor's music, because
                // musicChangeFloor is not called on this path.
                OtherDungeon = true;
                Gm.PARTY[Pt].setValue("floor", newFloor);

                Gm.PARTY[Pt].setValue("x", x);
                Gm.PARTY[Pt].setValue("y", y);
                PreX = (byte)x;
                PreY = (byte)y;

                // Unlike case 2, this save happens on every successful jump.
                if(Gm.SAVE_FLOOR_MOVED) {
                    Gm.save("The floor is moved");
                }

                Gm.EH.setFlag("warp", true);
                Gm.EH.setFlag("keyNot", true);
              }
            } else {
              MP.paintRepaint();
            }
        } else if(next == 8) {
            //次の処理8 ゴミ箱からアイテムを入手する

            s = s[1].split("</>");      //欲しいアイテム名をString[]に変換
            // Case 8 is "8,name</>name...,pick". Every dropped-list entry ("name,itemNo", as
            // written by the drop command) whose name matches is collected as "listIndex,itemNo".
            int length = s.length;
            ArrayList<String> hit = new ArrayList<String>();

            int sizeG = Gm.getSizeGarbageItem();//ゴミ箱の中身を検索にかける

            for(int i = 0; i < sizeG; i++) {
                String[] get = Gm.getGarbageItem(i).split(",");   //[0]がアイテム名、[1]が番号

                for(int j = 0; j < length; j++) {
                    if(s[j].equals(get[0])) hit.add(String.valueOf(i) + "," + get[1]);//ゴミ箱の中の番号とアイテム番号を記録
                }
            }

            String keyInputText;

            if(hit.size() == 0) {
               keyInputText = MP.strAlignFit(Gm.DEFAULT_MESAGE.get("FOUND_NOT"), "center", 39);
            } else {
                // Pick 0 takes the last match, 1 the first, and anything higher one chosen by
                // Gm.dice. The entry leaves the dropped list before putItem is called.
                int selType = Integer.parseInt(EventAry[4].split(",")[2]);

                String stuff;

                if(selType == 0) { //0 最後に捨てられたもの
                    stuff = hit.get(hit.size() - 1);
                } else if(selType == 1) { //1 最初に捨てられたもの
                    stuff = hit.get(0);
                } else { //2以上ならランダムなもの
                    stuff = hit.get(Gm.dice(1, hit.size()) - 1);
                }

                //ゴミ箱の中の番号でアイテムを消す

                String[] stuffAry = stuff.split(",");

                Gm.removeGarbageItem(Integer.parseInt(stuffAry[0]));

                int itemNo = Integer.parseInt(stuffAry[1]);

                int whose = Gm.PARTY[Pt].putItem(itemNo, ((Gm.ITEM_DECIDED)? 1:0));

                if(whose > -1) {
                    if(Gm.ITEM_DECIDED) {
                        Gm.setValueBoolean("itemFlag", itemNo, true);
                    }

                    keyInputText = Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
                    int pcNo = Gm.PARTY[Pt].getMember(whose);
                    String rep = Gm.PC[pcNo].getName();
                    keyInputText = Gm.replaceStr(keyInputText, "\\[name\\]", rep);
                    rep = ((Gm.ITEM_DECIDED)? Gm.ITEM[itemNo].NAME: Gm.ITEM[itemNo].NAME_UNDECIDED);
                    keyInputText = Gm.replaceStr(keyInputText, "\\[item\\]", rep);
                    keyInputText = MP.strAlignFit(keyInputText, "left", 39);
                } else {
                    keyInputText = MP.strAlignFit(Gm.DEFAULT_MESAGE.get("CANNOT_CARRY_MORE"), "center", 39);
                }
            }

            MP.set("text", keyInputText + "<>center<>1<>-1");//メッセージウィンドウもどきにテキストを用意
            MP.set("keyInputWait", "dungeon<>eventOut,0,0,0");//キーウェイトに戻すメソッド
            MP.paintRepaint();
        } else {
            MP.paintRepaint();
        }
    }

    public void inputText(String typedText) {

        // Accepts the text typed for selection type "3". Both the input and EventAry[0] pass
        // through Gm.zenkakuToHankaku, and fields 1 onward of EventAry[0] split on "<*>" are the
        // accepted answers. For example "3<*>open<*>OPEN" accepts "open" or "OPEN"; empty input
        // counts as a wrong answer.
        boolean hit = false;

        if(!typedText.equals("")) {
            typedText = Gm.zenkakuToHankaku(typedText);
            EventAry[0] = Gm.zenkakuToHankaku(EventAry[0]);
            String[] ans = EventAry[0].split("<\\*>");
            int anslen = ans.length;
            for(int i = 1; i < anslen; i++) {
              if(ans[i].equals(typedText)) {
                 hit = true;
                 break;
              }
            }

            if(hit) {
                eventAction3(true);
            } else {
                eventAction3(false);
            }
        } else {
            eventAction3(false);
        }
    }

  // ダンジョンに入っている場合の処理を行うクラス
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
          // Guardian strings are "cond<>m1<>m2<>arg<>m1'<>m2'<>arg'<>app<>app'": fields 1 to 3 and
          // 7 apply when the condition holds, and 4 to 6 and 8 otherwise. For monsters "-1" means
          // none; for the drop field "-1" gives rate 100 and "-2" rate 0.
          String m1;
          if (data[1].equals("-1")) {
            m1 = "";
          } else {
            m1 = data[1];
          }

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

          String s1 = "";
          // The appearance field is optional, and shorter strings pass an empty one.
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
        // An empty guardian string still starts a fight, with rate 100 and no fixed monsters.
        Gm.BATTLE.encounter("", "", 100, NoFriendship[Dfloor], false, BattleMusic[Dfloor], "", "");
      }

      // エンカウントのメッセージを表示して処理を終えたので、キー操作の停止状態を解除
      Gm.EH.clearStopKey();

    } // 部屋番号が0以上＆まだ敵の出現判定をされていない場合の処理の終わり

    // ランダムエンカウントの判定をする場合
    if (monsterRoomCheck) {

      // Random encounter example: with rate text "averageLv*2" and an average level of 10 the
      // value is 20. It is compared with Gm.dice(1, 1000), and the debug line prints it as 2.0%.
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
          System.out.println("ランダムエンカウント率：" + er / 10.0 + "%");
        }

        // エンカウントのメッセージを表示するので、キー操作を停止状態にする
        Gm.EH.setStopKey("Encounter");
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
    // Records which alignments (0, 1, 2) and sexes (0, 1) are present among the members; the floor
    // is barred when any present one matches EnterLimit. Example: limit 6 bars alignments 1 and 2,
    // so a party with one alignment-1 member is refused.
    int neutral = 0;
    int evil = 0;
    int male = 0;
    int female = 0;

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
        female = 1;
      }
    }

    // 入場判定のテーブルを取得
    byte limit = EnterLimit[space];

    // At most one branch runs, which is enough because a single match decides the result.
    if ((limit == 1 || limit == 3 || limit == 5 || limit == 7) && good != 0) {
      result = true;
    } else if ((limit == 2 || limit == 3 || limit == 6 || limit == 7) && neutral != 0) {
      result = true;
    } else if ((limit == 4 || limit == 5 || limit == 6 || limit == 7) && evil != 0) {
      result = true;
    } else if ((limit == 11 || limit == 13) && male != 0) {
      result = true;
    } else if ((limit == 12 || limit == 13) && female != 0) {
      result = true;
    }

    return result;
  }// ==========

  /** ワープ地点からの移動処理 */
  public void warpOut() {// ==========
    // パーティーの位置情報を取得
    partyLocation();

    // Used after an event has placed the party. A 'W' cell forwards it to the warp target on the
    // same floor; any other cell is handled as if the party had stepped onto it, through
    // move("none").
    int[] xy = new int[2];

    // 地点が設定されている部屋の場合
    if (Space[Dfloor][Dx][Dy].charAt(0) == 'W') {
      // 壁や部屋のチェック
      pointCheck("none");

      // The cell is marked explored first, then the party jumps to the target and the warp flag is
      // raised.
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
      move("none");
    }
  }

  /** 壁や床のチェック、探索済みフラグもここで立てる */
  public void pointCheck(String command) {// ==========
    // パーティーの位置情報を取得
    partyLocation();

    // Marks as explored the cell the command leads to, or the current cell for any other command,
    // both here and in Gm.Sd. keyPress calls this before move, so the target is marked even when
    // move then sends the party elsewhere. The slot used is DungeonNumber, not the party's
    // dungeonNumber.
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
    // Any method that uses Pt, Dfloor, Dx, Dy, Ddirection or Dvision after the party may have
    // changed calls this first. Nothing is written back to the party.
    Pt = (byte) Gm.getActiveParty();
    Dfloor = (byte) Gm.PARTY[Pt].getValue("floor");
    Dx = (byte) Gm.PARTY[Pt].getValue("x");
    Dy = (byte) Gm.PARTY[Pt].getValue("y");
    Ddirection = (byte) Gm.PARTY[Pt].getValue("direction");
    Dvision = Gm.PARTY[Pt].getValue("vision");
  }// ==========

  /** 全滅「アニヒレイト」処理 */
  public void annihilateProcessing() {// ==========
    // Ends a wiped-out run. It clears spell effects, takes 99999 HP from each member whose state
    // is below 4, shows one picture per member, plays the annihilate music, and releases the
    // active party. Mode "annihilate" makes the next key in keyPress return to town.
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
        // Picture positions by party size: with 3 members, slot 0 gets 50, 20, slot 1 gets 115,
        // 110 and slot 2 gets 180, 200. The branch order matters because the first test that
        // matches wins.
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
      // Dying in rock or mid-air: with ROCK_LOST every member is deleted and the party's
      // dungeonNumber becomes -1; otherwise the party is dissolved.
      if (Gm.ROCK_LOST) {
        // パーティーに加入しているメンバーを全て消す
        while (true) {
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
    // Brings the active party to town. It clears the dungeon number, spell effects, poison and
    // spell seals, drops members whose state is above 1, deletes characters in state 6, saves, and
    // opens the castle town.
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
    // p advances only when a member stays, because deleteMember shifts later members down. With
    // states 0, 2, 0 the loop removes slot 1 and then checks the member that moved into slot 1.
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
    // i steps back after a deletion so the character that moves into index i is checked as well.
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
    // Passes one floor's grids and its explored marks for DungeonNumber to the panel; i is a floor
    // index.
    Gm.FRAME.MP.mapSet(i, Width, Height, CheckedSpace[DungeonNumber][i], WestWall[i], SouthWall[i], Space[i]);
  }// ==========

  /** 向きごとに正面の壁を書き換える */
  private void frontWallChange(int floor, int f, int f2, int flag, String value) {// ==========
    // Writes the wall the party faces, using the west and south storage rule: f and f2 are x and
    // y, and flag is the facing. Facing north at (3, 4) that is SouthWall[3][5]; facing east,
    // WestWall[4][4].
    if (flag == 0) {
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
    // Builds one of three menus, "camp", "subMenu" or "campInspectMenu". The choice comes back
    // through selectAction with preMode as the action.
    MainPanel mp = Gm.FRAME.MP;

    // 項目選択の情報を記録しておく
    // 初期設定が必要な場合
    if (!StatusItem) {
      // PreSel and OldSel are reset on every call unless StatusItem is set, which is how the item
      // sub-menus keep their cursor positions when they return here.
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
        // The spell effect line is centred when effect times are shown; otherwise it is placed
        // with the "220" position.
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
      // Three rows always exist (search PC, remove, leave) and three are optional. MenuData
      // records the fixed action number of each row; with only PickDoor enabled the rows are 1, 2,
      // 3 and 5.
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

      // For townTraining, SelPc is an index for Gm.getPcNum; elsewhere it is a party slot.
      int pc;
      // 選択中のPCナンバーを取得
      if (ReturnClass.equals("townTraining")) {
        pc = Gm.getPcNum(SelPc);

      } else {
        pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
      }
      PcModel PC = Gm.PC[pc];
      // スペルマスターかどうかチェックしておく
      boolean master = PC.spellMaster();
      // アイテムを持っているかどうかチェックしておく
      int item = PC.getItemNum();

      // Codes are pushed from 6 down toward 0 and popped in reverse, so ComData ends up ascending.
      // Example in the dungeon for a spell master with items and no help comments: pushes 6, 4, 3,
      // 2, 1, 0 give ComData 0, 1, 2, 3, 4, 6.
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
        // Cast is offered only in the dungeon, to a spell master whose state is below 1, on a
        // space whose spell code is neither 0 nor 2; a plain space gives -1 and allows it.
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
      // selectNumber has already fallen back to 0 when its row no longer holds the last chosen
      // command. SelCom2, if set, overrides it below with the row of that code.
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
        // With StatusItem set and no SelCom2 pending, the menu is not shown; selectAction opens
        // the item sub-menu directly on the ITEM row.
        StringBuffer sb1 = new StringBuffer("campInspectMenu,");
        sb1.append(String.valueOf(selectItem));
        sb1.append(",0,0");
        selectAction(sb1.toString());
        return;
      }

      // The status panel key is "ReturnClass,SelPc", the same form that selectAction later sends
      // back.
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

  /**
   * Runs the action that was chosen in a menu.
   */
  public void selectAction(String actionStr) {
    // Parses "action,sel,pos1,pos2". Only the first two fields are required, and pos1 and pos2
    // default to -1. A negative sel usually means back or cancel.
    MainPanel panel = Gm.FRAME.MP;
    String msg = "";
    String[] split = actionStr.split(",");
    String action = split[0];
    int sel = Integer.parseInt(split[1]);
    int pos1 = -1;
    int pos2 = -1;
    if (split.length > 2) {
      pos1 = Integer.parseInt(split[2]);
      pos2 = Integer.parseInt(split[3]);
    }
    // Town callers skip partyLocation, so for them the cached dungeon position is whatever was
    // loaded last.
    if (!ReturnClass.startsWith("town")) {
      partyLocation();
    }

    // STAIRS answers the question set up by move. sel 0 (yes) goes to NextFloor, NextX and NextY,
    // and an index outside the dungeon means the stairs lead out.
    if (action.equals("STAIRS")) {
      if (sel == 0) { // stairs
        int max = FloorMinMax[1] - FloorMinMax[0];
        if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
          max -= 1;
        }
        if (NextFloor < 0 || NextFloor > max) { // back to ground
          returnGround();
        } else {
          // adjust vision for the new floor
          if (Dvision == 1001 || Dvision == -1001) {
            Gm.PARTY[Pt].setValue("vision", 0);
            Gm.PARTY[Pt].setValueBoolean("light", false);
            if (Light[NextFloor])
              Gm.PARTY[Pt].setValue("vision", -1002);
          } else if (Dvision == 0 && Light[NextFloor]) {
            Gm.PARTY[Pt].setValue("vision", -1002);
          } else if (Dvision == -1002
              && !Gm.PARTY[Pt].getValueBoolean("light")
              && !Light[NextFloor]) {
            Gm.PARTY[Pt].setValue("vision", 0);
          }
          Gm.PARTY[Pt].spellEffectEndCheck(1); // spell effect end when move floor
          checkedMonsterRoomClear(false);
          Gm.controlFlag(Gm.replaceStr(Flag[NextFloor], "\\-", "<>")); // init flag
          panel.setDungeonImage(Gm.DUNGEON.getValueStr(
              "dungeonImage", NextFloor)); // dungeon image
          musicChangeFloor(Pt, NextFloor); // music change
          // PreX and PreY take the landing cell so they match the party afterwards.
          PreX = NextX;
          PreY = NextY;
          Gm.PARTY[Pt].setValue("x", NextX);
          Gm.PARTY[Pt].setValue("y", NextY);
          Gm.PARTY[Pt].setValue("floor", NextFloor);
          if (Gm.SAVE_FLOOR_MOVED) { // save when floor moved
            Gm.save("The floor is moved");
          }
          Gm.EH.setFlag("warp", true);
          Gm.EH.setFlag("keyNot", true);
        }
      }
    } else if (action.equals("ELEVATOR")) {
      // ELEVATOR reads the chosen "floor,x,y" entry again from the current space; sel indexes the
      // entries after the leading "3".
      String[] spaceData = Space[Dfloor][Dx][Dy].split("<>");
      String[] text3 = spaceData[sel + 1].split(",");
      int floor = Integer.parseInt(text3[0]);

      // max floor
      int max = FloorMinMax[1] - FloorMinMax[0];
      if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
        max -= 1;
      }
      if (floor < 0 || floor > max) { // back to ground
        returnGround();
        // Returning to the surface here skips the position update below.
        return;
      } else if (Dfloor != floor) {
        // adjust vision for the new floor
        if (Dvision == 1001 || Dvision == -1001) {
          Gm.PARTY[Pt].setValue("vision", 0);
          Gm.PARTY[Pt].setValueBoolean("light", false);
          if (Light[floor])
            Gm.PARTY[Pt].setValue("vision", -1002);
        } else if (Dvision == 0 && Light[floor]) {
          Gm.PARTY[Pt].setValue("vision", -1002);
        } else if (Dvision == -1002
            && !Gm.PARTY[Pt].getValueBoolean("light")
            && !Light[floor]) {
          Gm.PARTY[Pt].setValue("vision", 0);
        }
        Gm.PARTY[Pt].spellEffectEndCheck(1); // spell effect end when move floor
        checkedMonsterRoomClear(false);
        Gm.controlFlag(Gm.replaceStr(Flag[floor], "\\-", "<>")); // init flag
        panel.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",
            floor)); // dungeon image
        musicChangeFloor(Pt, floor); // music change
        if (Gm.SAVE_FLOOR_MOVED) { // save when floor moved
          Gm.save("Use of elevator (The floor is moved)");
        }
      }
      // The cell is set even when the floor is unchanged, so an entry can also move the party
      // within the floor.
      Gm.PARTY[Pt].setValue("floor", floor);
      PreX = Byte.parseByte(text3[1]);
      PreY = Byte.parseByte(text3[2]);
      Gm.PARTY[Pt].setValue("x", PreX);
      Gm.PARTY[Pt].setValue("y", PreY);
      Gm.EH.setFlag("warp", true);
      Gm.EH.setFlag("keyNot", true);
    } else if (action.equals("camp")) {
      panel.clear("textAll");
      // Ending camp, by the "leave" row 2 or by a cancel. Music is chosen as in musicChangeFloor,
      // except that a non-empty party dungeonMusic always wins here, whatever its first character.
      if (sel < 0 || sel == 2) { // end
        Gm.EH.setStopKey("Camp end");
        panel.clear("location");
        panel.clear("textUnderAll");
        if (!PartyStatus) {
          panel.clear("partyStatus");
        }
        int dungeonNumber = Gm.PARTY[Pt].getValue("dungeonNumber");
        int floor = Gm.PARTY[Pt].getValue("floor");
        // Example: no override for this floor, FloorMusicCheck false, and party dungeonMusic
        // "1,theme" give "theme".
        String music = Gm.DUNGEON_NEW_MUSIC[dungeonNumber][floor];
        if (music.equals("")) { // music
          if (FloorMusicCheck[floor]) {
            music = FloorMusic[floor];
          } else {
            music = Music;
          }
        }

        // random music
        String ranMusic = Gm.PARTY[Pt].getValueStr("dungeonMusic");
        if (!ranMusic.equals("")) {
          music = ranMusic.split(",", -1)[1];
        }
        Gm.SOUND.bgmPlay(music);
        if (Gm.SAVE_CAMP) {
          Gm.save("Camp end");
        }
        // move("none") examines the current space again, so a space effect where the party stands
        // applies again after camp.
        move("none");
        Gm.EH.clearStopKey();
      } else if (sel == 0) { // inspect
        panel.set("location", Gm.DEFAULT_MESAGE.get("CAMP")); // location
        panel.clear("textUnderAll");
        panel.set("text", Gm.DEFAULT_MESAGE.get("INSPECT_WHOM")
            + "<>center<>1<>-1");
        // party select
        panel.partySelectSet("dungeon", "campInspect", PreSel[0]);
        panel.paintRepaint();
      } else if (sel == 1) { // reorder
        panel.clear("textUnderAll");
        int party = Gm.getActiveParty();
        if (Gm.PARTY[party].getMemberNum() < 2) { // reorder impossible
          modeSet("camp", 0, false);
        } else { // reorder start
          // Reorder starts with six empty slots (-1) and an empty undo stack, then loops through
          // the "reorder" and "reorder2" actions.
          SortData = new int[6];
          int lng = SortData.length;
          for (int i = 0; i < lng; i++) {
            SortData[i] = -1;
          }
          Stack = new ArrayList<Integer>();
          selectAction("reorder,0,0,0");
        }
      }
    } else if (action.equals("subMenu")) {
      panel.clear("textAll");
      // Rows are mapped through MenuData. Negative values pass through: -1 and 5 go back, and -2
      // reopens the sub-menu with the cursor at pos1 after a message.
      if (sel > -1) {
        sel = MenuData[sel];
      }
      if (sel < -1) {
        // message, wait
        modeSet("subMenu", pos1, false);
      } else if (sel == -1 || sel == 5) { // back
        panel.clear("location");
        panel.bgSet("dungeon", "");
        if (PartyStatus) {
          Gm.PARTY[Gm.getActiveParty()].statusSet();
        }
        viewSet();
        panel.paintRepaint();
      } else if (sel == 0) { // detect secret door
        // find door
        if (FrontWall.equals("2") || FrontWall.charAt(0) == '6') { // door
          // Detecting doors: an ordinary door reports BE_DOOR. A numbered secret door is recorded
          // as found, while an unnumbered one is rewritten to "2" in the loaded map so it stays a
          // door.
          msg = Gm.DEFAULT_MESAGE.get("BE_DOOR");
        }
        // secret door
        else if (FrontWall.charAt(0) == '3') {
          split = FrontWall.split(",");
          int va = -1;
          if (split.length == 3) {
            va = Integer.parseInt(split[2]);
            if (va < 0 || va > 63) {
              va = -1;
            } else {
              if (SecretDoor[DungeonNumber][Dfloor][va]) {
                msg = Gm.DEFAULT_MESAGE.get("BE_DOOR");
              } else {
                msg = Gm.DEFAULT_MESAGE.get("FOUND_DOOR");
                SecretDoor[DungeonNumber][Dfloor][va] = true;
                Gm.Sd.SecretDoor[DungeonNumber][Dfloor][va] = true;
              }
            }
          }
          // Unnumbered or out-of-range secret walls have no flag to store, so the map itself is
          // changed.
          if (va == -1) {
            msg = Gm.DEFAULT_MESAGE.get("FOUND_DOOR");
            // front wall change
            frontWallChange(Dfloor, Dx, Dy, Ddirection, "2");
            FrontWall = "2";
          }
        }
        // no door
        else {
          msg = Gm.DEFAULT_MESAGE.get("NO_DOOR");
        }
        panel.set("text", msg + "<>center<>1<>-1");
        // keyInputWait with -2 brings the sub-menu back with the cursor on row 0.
        panel.set("keyInputWait", "dungeon<>subMenu,-2,0,0");
        panel.paintRepaint();
      } else if (sel == 1) { // pick locked door
        // Picking locks: va collects the result, -1 for no door and -2 for nothing to pick
        // (already open, an ordinary door, a found secret door, or a bad number). An unpicked '6'
        // door asks who picks.
        int va = -1;
        // door
        if (FrontWall.charAt(0) == '6') {
          split = FrontWall.split(",");
          va = Integer.parseInt(split[2]);
          if (va < 0 || va > 63) {
            va = -2;
          } else {
            if (LockedDoor[DungeonNumber][Dfloor][va]) { // already
              va = -2;
            } else { // unpicked
              // message, select party
              msg = Gm.DEFAULT_MESAGE.get("WHO_PICKS");
              panel.set("text", msg + "<>center<>1<>-1");
              va = Gm.getActiveParty();
              Gm.PARTY[va].statusSet();
              // The cursor starts on the member that highProbPc returns first for PICK_DOOR_PROB,
              // with the door level plus the party's lockedDoor value, clamped at 0.
              int num = Integer.parseInt(split[1])
                  + Gm.PARTY[va].getValue("lockedDoor");
              if (num < 0)
                num = 0;
              split[1] = String.valueOf(num);
              panel.partySelectSet("dungeon", "pickLock",
                  Gm.PARTY[va].highProbPc(
                      Gm.PICK_DOOR_PROB, split[1])[0]);
              panel.paintRepaint();
            }
          }
        } else if (FrontWall.charAt(0) == '3') { // secret door
          split = FrontWall.split(",");
          if (split.length == 3) {
            va = Integer.parseInt(split[2]);
            if (va < 0 || va > 63)
              va = -2;
            else {
              if (SecretDoor[DungeonNumber][Dfloor][va]) {
                va = -2;
              } else {
                va = -1;
              }
            }
          } else
            va = -2;
        } else if (FrontWall.equals("2")) { // door
          va = -2;
        }
        if (va < 0) {
          if (va == -1) { // no door
            msg = Gm.DEFAULT_MESAGE.get("NO_DOOR");
          } else if (va == -2) {
            msg = Gm.DEFAULT_MESAGE.get("DOOR_UNLOCKED");
          }
          panel.set("text", msg + "<>center<>1<>-1");
          // va becomes the sub-menu row of the pick command, which is row 1 when the find-door row
          // exists.
          va = 0;
          if (Gm.Dd.FindDoor) {
            va++;
          }
          panel.set("keyInputWait", "dungeon<>subMenu,-2," + va
              + ",0");
          panel.paintRepaint();
        }
      } else if (sel == 2) { // pc search
        int va;
        // PreSel[4] is 0, 1 and 2 during the dot animation and 3 when the search runs. Each
        // animation step calls sleepWait with 500 and re-enters the sub-menu through row va, which
        // MenuData maps back to action 2.
        if (PreSel[4] == 3) { // member select
          int party = Gm.getActiveParty();
          int dungeonNumber = Gm.PARTY[party]
              .getValue("dungeonNumber");
          int floor = Gm.PARTY[party].getValue("floor");
          int x = Gm.PARTY[party].getValue("x");
          int y = Gm.PARTY[party].getValue("y");
          Stack = new ArrayList<Integer>();
          int lng = Gm.getPcMax();
          // A character counts when it belongs to another party on the same dungeon and floor, at
          // a position pcSearch can see from the active party's cell.
          for (int i = 0; i < lng; i++) { // search members
            int party2 = Gm.PC[Gm.getPcNum(i)]
                .getValue("party");
            if (party2 >= 0 && party2 != party) {
              if (Gm.PARTY[party2]
                  .getValue("dungeonNumber") == dungeonNumber
                  && Gm.PARTY[party2].getValue("floor") == floor) {
                if (pcSearch(floor, x, y,
                    Gm.PARTY[party2].getValue("x"),
                    Gm.PARTY[party2].getValue("y"))) {
                  Stack.add(Integer.valueOf(Gm
                      .getPcNum(i)));
                }
              }
            }
          }
          if (Stack.size() < 1) { // PC not found
            msg = Gm.DEFAULT_MESAGE.get("PC_SEARCHING_NO_ONE");
            panel.set("text", msg + "<>center<>1<>-1");
            va = 0;
            if (Gm.Dd.FindDoor) {
              va++;
            }
            if (Gm.Dd.PickDoor) {
              va++;
            }
            panel.set("keyInputWait", "dungeon<>subMenu,-2,"
                + va + ",0");
            panel.paintRepaint();
            Gm.EH.clearStopKey();
          } else { // selection box
            msg = Gm.DEFAULT_MESAGE.get("PC_FOUND");
            panel.set("text", msg + "<>center<>1<>-1");
            lng = Stack.size();
            SortData = new int[lng];
            String[] selData = new String[lng];
            va = 0;
            StringBuffer sb = new StringBuffer("");
            while (Stack.size() > 0) {
              SortData[va] = Stack.get(0).intValue();
              Stack.remove(0);
              selData[va] = Gm.PC[SortData[va]].nameListStr(false);
              sb.append("<br>").append(selData[va]);
              va++;
            }
            // The list text is padded to 16 rows and kept in OldSel[0] so it can be redrawn when
            // the party is full.
            while (va < 16) {
              sb.append("<br>  ");
              va++;
            }
            OldSel[0] = Gm.replaceFirstStr(sb.toString(),
                "<br>", "");
            panel.selectLoopOff();
            panel.selectSet("dungeon", selData, PreSel[0],
                PreSel[1], 4, 16, "center");
            panel.set("select", "pcSearch");
            panel.paintRepaint();
            Gm.EH.clearStopKey();
          }
        } else { // searching
          StringBuffer sb = new StringBuffer(
              Gm.DEFAULT_MESAGE.get("PC_SEARCHING"));
          if (PreSel[4] == 0) {
            sb.append(".  ");
          } else if (PreSel[4] == 1) {
            sb.append(".. ");
          } else {
            sb.append("...");
          }
          PreSel[4]++;
          sb.append("<>center<>1<>-1");
          panel.set("text", sb.toString());
          Gm.EH.setStopKey("PcSearching");
          va = 0;
          if (Gm.Dd.FindDoor) {
            va++;
          }
          if (Gm.Dd.PickDoor) {
            va++;
          }
          Gm.EH.sleepWait("dungeon", "subMenu," + va + ",0,0", 500);
          panel.paintRepaint();
        }
      } else if (sel == 3) { // member remove
        int party = Gm.getActiveParty();
        // Removing needs at least two members. Otherwise the sub-menu reopens on the remove row,
        // which is 1 plus the optional rows before it.
        if (Gm.PARTY[party].getMemberNum() < 2) { // remove impossible
          int va = 1;
          if (Gm.Dd.FindDoor) {
            va++;
          }
          if (Gm.Dd.PickDoor) {
            va++;
          }
          modeSet("subMenu", va, false);
        } else { // member select
          msg = Gm.DEFAULT_MESAGE.get("REMOVE_WHOM");
          panel.set("text", msg + "<>center<>1<>-1");
          Gm.PARTY[party].statusSet();
          panel.partySelectSet("dungeon", "pcRemove", PreSel[0]);
          panel.paintRepaint();
        }
      } else if (sel == 4) { // town
        // Quit returns to town without the cleanup of returnGround, so the party's dungeon
        // position is kept; the game is saved first.
        Gm.modeSet("town");
        if (!Gm.SPELL_EFFECT_CONTINUE) { // spell effect end when move ground
          int party = Gm.getActiveParty();
          Gm.PARTY[party].spellEffectClear();
          Gm.PARTY[party].check();
        }
        // change active party
        Gm.setActiveParty(Gm.checkActiveParty());
        panel.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  "); // party status
        // frame
        panel.bgSet("frame", "");
        Gm.save("Interruption of adventure (Sub menu: Quit)");
        Gm.TOWN.modeSet("castleTown", 0, true);
      }
    } else if (action.equals("pcSearch")) {
      panel.clear("textAll");
      int va;
      // When the party already has six members it is full. Otherwise the chosen character moves
      // from its party to the active one, and the search runs again unless that character was the
      // only one found.
      if (sel < 0) { // back
        va = 0;
        if (Gm.Dd.FindDoor) {
          va++;
        }
        if (Gm.Dd.PickDoor) {
          va++;
        }
        modeSet("subMenu", va, false);
      } else {
        PreSel[0] = sel;
        PreSel[1] = pos2;

        // add member
        int party = Gm.getActiveParty();
        if (Gm.PARTY[party].getMemberNum() > 5) {
          msg = Gm.DEFAULT_MESAGE.get("PC_FOUND");
          panel.set("text", msg + "<>center<>1<>-1");
          panel.set("text", OldSel[0] + "<>center<>4<>-1");
          msg = Gm.DEFAULT_MESAGE.get("PARTY_FULL");
          panel.set("text", msg + "<>center<>5<>-1");
          va = 0;
          if (Gm.Dd.FindDoor) {
            va++;
          }
          if (Gm.Dd.PickDoor) {
            va++;
          }
          panel.set("keyInputWait", "dungeon<>subMenu,-2," + va + ",0");
          panel.paintRepaint();
        } else {
          int pc = SortData[PreSel[0]];
          int party2 = Gm.PC[pc].getValue("party");
          Gm.PARTY[party2].deleteMember(pc);
          Gm.PARTY[party].addMember(pc);
          va = 0;
          if (Gm.Dd.FindDoor) {
            va++;
          }
          if (Gm.Dd.PickDoor) {
            va++;
          }
          if (SortData.length == 1) {
            modeSet("subMenu", va, false);
          } else {
            // The cursor steps back when the last row was taken.
            if (PreSel[0] >= SortData.length - 1) {
              PreSel[0]--;
            }
            // Re-entering through the search row searches again at once, so the list is rebuilt
            // without the moved character.
            selectAction("subMenu," + va + ",0,0");
          }
        }
      }
    } else if (action.equals("pcRemove")) {
      panel.clear("textAll");
      panel.clear("partyStatus");
      int va;
      if (sel < 0) { // back
        va = 1;
        if (Gm.Dd.FindDoor) {
          va++;
        }
        if (Gm.Dd.PickDoor) {
          va++;
        }
        modeSet("subMenu", va, false);
      } else {
        // The first removal during a sub-menu visit creates a new party at the active party's
        // dungeon, floor, cell, facing and music. PreSel[1] = party + 1 sends later removals into
        // that same party.
        PreSel[0] = sel;

        // remove member
        int party0 = Gm.getActiveParty();
        int lng0 = Gm.PARTY[party0].getMemberNum();
        int pc = Gm.PARTY[party0].getMember(PreSel[0]);
        Gm.PARTY[party0].deleteMember(pc);
        int party;
        // party select
        if (PreSel[1] == 0) {
          party = Gm.checkActiveParty();
          PreSel[1] = party + 1;
          Gm.PARTY[party].startup();
          String[] party_rows = {"dungeonNumber", "floor", "x", "y", "direction"};
          int rowNum = party_rows.length;
          for (int i = 0; i < rowNum; i++) {
            Gm.PARTY[party].setValue(party_rows[i],
                Gm.PARTY[party0].getValue(party_rows[i]));
          }
          Gm.PARTY[party].setValueStr("dungeonMusic",
              Gm.PARTY[party0].getValueStr("dungeonMusic"));
        } else {
          party = PreSel[1] - 1;
        }
        Gm.PARTY[party].addMember(pc);
        // The cursor moves up when the removed member was the last one.
        if (PreSel[0] >= lng0 - 1)
          PreSel[0]--;
        int lng = Gm.PARTY[party0].getMemberNum();
        va = 1;
        if (Gm.Dd.FindDoor)
          va++;
        if (Gm.Dd.PickDoor)
          va++;
        if (lng < 2) {
          modeSet("subMenu", va, false);
        } else {
          selectAction("subMenu," + va + ",0,0");
        }
      }
    } else if (action.equals("pickLock")) {
      panel.clear("textAll");
      panel.clear("partyStatus");
      int party = Gm.getActiveParty();
      int va;
      // Back returns to the pick row. A member whose state is above 0 cannot pick, and the choice
      // goes back to the pick command so another member can be chosen.
      if (sel < 0) { // back
        va = 0;
        if (Gm.Dd.FindDoor)
          va++;
        modeSet("subMenu", va, false);
      } else if (Gm.PC[Gm.PARTY[party].getMember(sel)].getValue("state")
          > 0) { // state != 0
        va = 0;
        if (Gm.Dd.FindDoor)
          va++;
        selectAction("subMenu," + va + ",0,0");
      }
      // pick lock
      else if (PreSel[4] == 3) {
        String[] split2 = FrontWall.split(",");
        // Success chance: PICK_DOOR_PROB with "trap.lv" replaced by the door level plus the
        // party's lockedDoor value (at least 0), evaluated for the picker. A chance of 0 is
        // reported as TOO_HARD without a check.
        int num = Integer.parseInt(split2[1]) + Gm.PARTY[party].getValue("lockedDoor");
        if (num < 0)
          num = 0;
        split2[1] = String.valueOf(num);
        String str2 = Gm.replaceStr(Gm.PICK_DOOR_PROB, "trap\\.lv", split2[1]);
        int prob = Gm.pcCalculation(str2, Gm.PARTY[party].getMember(sel));
        if (Gm.DEBUG && Gm.FRAME.DebugView) {
          System.out.println("pick rate: " + prob + "%");
        }
        if (prob == 0) {
          msg = Gm.DEFAULT_MESAGE.get("TOO_HARD");
        } else if (prob >= Gm.dice(1, 100)) { // unlock
          // The door number is field 2 of the '6' wall code; it was range-checked when the pick
          // started.
          va = Integer.parseInt(split2[2]);
          LockedDoor[DungeonNumber][Dfloor][va] = true;
          Gm.Sd.LockedDoor[DungeonNumber][Dfloor][va] = true;
          msg = Gm.DEFAULT_MESAGE.get("UNLOCK");
        } else {
          msg = Gm.DEFAULT_MESAGE.get("BLUNDER");
        }
        panel.set("text", msg + "<>center<>1<>-1");
        va = 0;
        if (Gm.Dd.FindDoor) {
          va++;
        }
        panel.set("keyInputWait", "dungeon<>subMenu,-2," + va + ",0");
        panel.paintRepaint();
        Gm.EH.clearStopKey();
      } else { // picking
        StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("PICKING"));
        if (PreSel[4] == 0) {
          sb.append(".  ");
        } else if (PreSel[4] == 1) {
          sb.append(".. ");
        } else {
          sb.append("...");
        }
        PreSel[4]++;
        sb.append("<>center<>1<>-1");
        panel.set("text", sb.toString());
        Gm.EH.setStopKey("Picking");
        sb = new StringBuffer("pickLock,");
        sb.append(String.valueOf(sel));
        sb.append(",0,0");
        Gm.EH.sleepWait("dungeon", sb.toString(), 500);
        panel.paintRepaint();
      }
    } else if (action.equals("reorder")) {
      // Shows the new order chosen so far as six numbered lines of names padded to 20 characters,
      // then asks for the next member.
      panel.clear("textAll");
      msg = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
      panel.set("text", msg + "<>center<>1<>-1");
      StringBuffer sb = new StringBuffer("");
      int lng = SortData.length;
      for (int i = 0; i < lng; i++) {
        if (i > 0)
          sb.append("<br>");
        sb.append(String.valueOf(i + 1));
        sb.append(": ");
        if (SortData[i] == -1)
          sb.append(panel.strLengthFitBack("", 20));
        else {
          sb.append(panel.strLengthFitBack(Gm.PC[SortData[i]].getName(),
              20));
        }
      }
      sb.append("<>center<>4<>-1");
      panel.set("text", sb.toString());
      // party select
      panel.partySelectSet("dungeon", "reorder2", PreSel[0]);
      panel.paintRepaint();
    } else if (action.equals("reorder2")) {
      panel.clear("textAll");
      if (sel >= 0) { // select
        PreSel[0] = sel;
        int party = Gm.getActiveParty();
        int lng = Gm.PARTY[party].getMemberNum();
        // num becomes 1 if the member is already placed; otherwise it counts the filled slots so
        // the member goes into the next one. When the last slot is filled, the order is applied
        // with setMember. Example with 3 members: picks 2 and 0 fill slots 0 and 1, and the third
        // pick applies the order.
        int num = 0;
        // selected member status
        for (int i = 0; i < lng; i++) {
          if (SortData[i] == Gm.PARTY[party].getMember(PreSel[0])) {
            num = 1;
            break;
          }
        }
        // not yet selected members
        if (num == 0) {
          for (int i = 0; i < lng; i++) {
            if (SortData[i] == -1)
              break;
            num++;
          }
          SortData[num] = Gm.PARTY[party].getMember(PreSel[0]);
          Stack.add(Integer.valueOf(PreSel[0]));
          if (num >= lng - 1) { // member order change
            for (int i = 0; i < lng; i++) {
              Gm.PARTY[party].setMember(i, SortData[i]);
            }
            Gm.PARTY[party].statusSet();
            num = 0;
          } else {
            num = 1;
          }
        }
        // Moves the cursor to the next member not yet placed, wrapping at the end; six tries cover
        // a full party.
        if (num == 1) {
          for (int i = 0; i < 6; i++) {
            PreSel[0]++;
            if (PreSel[0] >= lng)
              PreSel[0] = 0;
            num = 1;
            for (int i2 = 0; i2 < lng; i2++) {
              if (SortData[i2] == Gm.PARTY[party].getMember(PreSel[0])) {
                num = 0;
                break;
              }
            }
            if (num == 1)
              break;
          }
          selectAction("reorder,0,0,0");
        } else { // reorder end
          modeSet("camp", 0, false);
        }
      } else { // reorder cancel
        // Cancel undoes the last placement and puts the cursor back on the member the undo stack
        // remembers. With nothing placed, it leaves reorder.
        if (SortData[0] == -1)
          modeSet("camp", 0, false);
        else {
          int lng = SortData.length;
          int i = 0;
          for (; i < lng; i++) {
            if (SortData[i] == -1)
              break;
          }
          SortData[i - 1] = -1;
          lng = Stack.size() - 1;
          PreSel[0] = Stack.get(lng).intValue();
          Stack.remove(lng);
          selectAction("reorder,0,0,0");
        }
      }
    } else if (action.equals("campInspect")) {
      // Opens the chosen member's status screen with Mode "status", and the status branch of
      // keyPress continues from there.
      panel.clear("textAll");
      if (sel < 0) {
        modeSet("camp", 0, false);
      } else { // status
        Mode = "status";
        panel.bgSet("frameFull", "");
        panel.clear("partyStatus");
        panel.clear("textUnderAll");
        panel.set("status", "dungeon," + sel); // status
        panel.paintRepaint();
      }
    } else if (action.equals("campInspectMenu")) {
      panel.clear("textAll");
      StringBuffer sb = new StringBuffer(ReturnClass);
      sb.append(",");
      sb.append(String.valueOf(SelPc));
      panel.set("status", sb.toString()); //status
      PreSel[0] = sel;
      // A row outside ComData counts as leave (6).
      if (sel < 0 || sel >= ComData.length) {
        SelCom = 6;
      } else {
        SelCom = ComData[sel];
      }
      int pc;
      if (ReturnClass.equals("townTraining")) {
        pc = Gm.getPcNum(SelPc);
      } else {
        int party = Gm.getActiveParty();
        pc = Gm.PARTY[party].getMember(SelPc);
      }
      PcModel model = Gm.PC[pc];
      if (sel < 0 || ComData[sel] == 6) { // back
        sb = new StringBuffer(ReturnClass);
        sb.append(",");
        sb.append(String.valueOf(SelPc));
        panel.set("status", sb.toString());
        panel.paintRepaint();
      } else if (ComData[sel] == 1) { // item
        // Item sub-menu codes are pushed as 7 leave, then 4 drop and 6 sort when there are items,
        // 5 identify (allowed class, state 0, something undecided), 3 trade, and 2 use or 1
        // inspect; they are popped in reverse. Example with two items in the dungeon and no
        // identify: 2, 3, 6, 4, 7.
        PreSel[3] = 0;
        PreSel[4] = 0;
        int lng2 = model.getItemNum();
        Stack = new ArrayList<Integer>();
        Stack.add(Integer.valueOf(7));
        if (lng2 > 0) { // drop, item sort
          Stack.add(Integer.valueOf(4));
          if (lng2 > 1) {
            Stack.add(Integer.valueOf(6));
          }
        }

        // identify
        boolean b = Gm.CLASS_IDENTIFY[model.getValue("pcClass")];
        int num = Gm.PARTY[Gm.getActiveParty()].itemDecidedList(SelPc).equals("") ? 0 : 1;
        if (b && model.getValue("state") == 0 && num == 1) {
          Stack.add(Integer.valueOf(5));
        }

        // trade
        Stack.add(Integer.valueOf(3));

        // use in the dungeon, otherwise inspect
        int va = -1;
        if (lng2 > 0) {
          if (ReturnClass.equals("dungeon")) {
            va = spaceSpellUsedCheck(Dfloor, Dx, Dy);
          }
          // Use needs a space whose spell code is neither 1 nor 2 and a member in state 0;
          // otherwise inspect is offered, but only when help comments are on.
          if (ReturnClass.equals("dungeon") && va != 1 && va != 2
              && model.getValue("state") == 0) {
            Stack.add(Integer.valueOf(2));
          } else if (Gm.HELP_COMMENT) {
            Stack.add(Integer.valueOf(1));
          }
        }

        // make select data
        ComData2 = new int[Stack.size()];
        lng2 = ComData2.length;
        for (int i = 0; i < lng2; i++) {
          va = Stack.size() - 1;
          ComData2[i] = Stack.get(va).intValue();
          Stack.remove(va);
        }
        // select init
        if (StatusItem) {
          if (ChangePc) {
            PreSel[1] = 0;
          }
          ChangePc = false;
          StatusItem = false;
        }
        // The remembered row survives only if it still holds the same command code, PreSel[2].
        if (PreSel[1] >= ComData2.length) {
          PreSel[1] = 0;
        } else {
          if (ComData2[PreSel[1]] != PreSel[2]) {
            PreSel[1] = 0;
          }
        }
        String[] selData = new String[ComData2.length];
        lng2 = selData.length;
        for (int i = 0; i < lng2; i++) {
          if (ComData2[i] == 1) {
            selData[i] = Gm.DEFAULT_MESAGE.get("INSPECT");
          } else if (ComData2[i] == 2) {
            selData[i] = Gm.DEFAULT_MESAGE.get("USE");
          } else if (ComData2[i] == 3) {
            selData[i] = Gm.DEFAULT_MESAGE.get("TRADE");
          } else if (ComData2[i] == 4) {
            selData[i] = Gm.DEFAULT_MESAGE.get("DROP");
          } else if (ComData2[i] == 5) {
            selData[i] = Gm.DEFAULT_MESAGE.get("IDENTIFY");
          } else if (ComData2[i] == 6) {
            selData[i] = Gm.DEFAULT_MESAGE.get("SORTING");
          } else if (ComData2[i] == 7) {
            selData[i] = Gm.DEFAULT_MESAGE.get("LEAVE");
          }
        }
        sb = new StringBuffer(OldSel[0]); // party member list
        sb.append("<>180<>10<>"); // text position
        sb.append(String.valueOf(PreSel[0]));
        panel.set("text", sb.toString());
        sb = new StringBuffer(ReturnClass);
        sb.append(",");
        sb.append(String.valueOf(SelPc));
        panel.set("status", sb.toString());
        panel.setValueBoolean("statusMenu", true);
        // select menu
        panel.selectSet("dungeon", selData, PreSel[1], 0, 11, 0, "220");
        panel.set("select", "campInspectItem");
        panel.paintRepaint();
      } else if (ComData[sel] == 2) { // equip
        SubweaponFlag = false;
        selectAction("campInspectEquip,-2,0,0");
      } else if (ComData[sel] == 3) { // consolidation
        // Pool gold sums every member's gold into the inspected member, whose own gold is part of
        // the sum.
        int party = Gm.getActiveParty();
        long gold = 0;
        int lng2 = Gm.PARTY[party].getMemberNum();
        for (int i = 0; i < lng2; i++) {
          gold += Gm.PC[Gm.PARTY[party].getMember(i)].getValueLong("gold");
          Gm.PC[Gm.PARTY[party].getMember(i)].setValueLong("gold", 0);
        }
        model.setValueLong("gold", gold);
        modeSet("campInspectMenu", sel, false);
      } else if (ComData[sel] == 5) { // ability
        panel.clearFaceImage();
        panel.setValue("select", SelCom);
        panel.setValueBoolean("viewAbility", true);
        panel.paintRepaint();
      } else { // spell, status
        sb = new StringBuffer(OldSel[0]); // party member list
        sb.append("<>180<>10<>"); // text position
        sb.append(String.valueOf(PreSel[0]));
        panel.set("text", sb.toString());
        int spellKind;
        if (SelCom == 0) {
          spellKind = 1;
        } else {
          spellKind = 0;
        }
        // This branch covers codes 0 and 4: SelCom 0 opens the spell list for casting, 4 for
        // reading.
        panel.spellSelectSet(model, spellKind);
      }
    } else if (action.equals("campInspectItem")) {
      panel.clear("textAll");
      StringBuffer sb = new StringBuffer(ReturnClass);
      sb.append(",");
      sb.append(String.valueOf(SelPc));
      panel.set("status", sb.toString()); //status
      // PreSel[1] keeps the row and PreSel[2] the command code, so the sub-menu can restore its
      // cursor.
      PreSel[1] = sel;
      if (sel < 0 || sel >= ComData.length) {
        PreSel[1] = 0;
        PreSel[2] = 0;
      } else {
        PreSel[2] = ComData2[sel];
      }
      int party = Gm.getActiveParty();
      int pc = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc];
      if (sel < 0 || ComData2[sel] == 7) { // back
        modeSet("campInspectMenu", PreSel[0], false);
      } else if (ComData2[sel] == 3) { // trade
        if (Gm.PARTY[party].getMemberNum() < 2) { // trade impossible
          sb = new StringBuffer("campInspectMenu,");
          sb.append(String.valueOf(PreSel[0]));
          sb.append(",0,0");
          selectAction(sb.toString());
        } else { // select item
          // Trade opens with the next member as partner, wrapping to slot 0, and this member's
          // last item preselected; itemTrade gets "item,partner,side".
          int num = SelPc + 1;
          int lng2 = model.getItemNum();
          if (lng2 > 0) {
            lng2 -= 1;
          }
          if (num >= Gm.PARTY[party].getMemberNum()) {
            num = 0;
          }
          // member, item selection menu
          sb = new StringBuffer(String.valueOf(lng2));
          sb.append(",");
          sb.append(String.valueOf(num));
          sb.append(",0");
          panel.set("itemTrade", sb.toString());
          panel.paintRepaint();
        }
      } else if (ComData2[sel] == 6) { // item sort
        Stack = new ArrayList<Integer>();
        sb = new StringBuffer("campInspectItemSort,");
        sb.append(String.valueOf(-2));
        sb.append(",0,0");
        selectAction(sb.toString());
      } else if (ComData2[sel] == 5) { // identify
        // itemDecidedList gives "owner*100+slot" codes joined by ","; for example 203 is slot 3 of
        // member 2.
        String decided = Gm.PARTY[party].itemDecidedList(SelPc);

        // Doesn't have undecided item
        if (decided.equals("")) {
          sb = new StringBuffer("campInspectMenu,");
          sb.append(String.valueOf(PreSel[0]));
          sb.append(",0,0");
          selectAction(sb.toString());
          return;
        }

        // identify
        String[] selData2 = decided.split(",");
        int lng2 = selData2.length;
        if (PreSel[3] >= lng2) {
          PreSel[3] = lng2 - 1;
        }
        SortData = new int[lng2];
        String[] selData = new String[lng2];
        for (int i = 0; i < lng2; i++) {
          SortData[i] = Integer.parseInt(selData2[i]);
          int num2 = Gm.PARTY[Gm.getActiveParty()].getMember(SortData[i] / 100);
          selData[i] = Gm.PC[num2].getItemStr2(SortData[i] % 100);
        }
        // message, menu
        String str = Gm.DEFAULT_MESAGE.get("IDENTIFY_WHICH");
        panel.selectLoopOff();
        panel.set("text", str + "<>center<>-1<>-1");
        panel.selLinkCommentSet("dungeonIdentify", SortData);
        panel.selectSet("dungeon", selData, PreSel[3], PreSel[4],
            3, 14, "center");
        panel.set("select", "campInspectItemUse");
        panel.paintRepaint();
      } else { // other than trade, sort and identify
        // Inspect, use and drop share this item list. Rows are padded with blanks to the class
        // item capacity, and SortData holds item numbers of known items, or -1, for the link
        // comments.
        String[] selData2 = new String[model.getItemNum()];
        SortData = new int[selData2.length];
        StringBuffer itemSb = new StringBuffer("");
        int lng2 = selData2.length;
        for (int i = 0; i < lng2; i++) {
          if (i > 0) {
            itemSb.append("<br>");
          }
          selData2[i] = model.getItemStr(i);
          itemSb.append(selData2[i]);
          if (model.getValue("itemDecided", i) == 1) {
            SortData[i] = model.getValue("item", i);
          } else {
            SortData[i] = -1;
          }
        }
        byte num = Gm.CLASS_ITEM[model.getValue("pcClass")];
        int lng3 = selData2.length;
        while (lng3 < num) {
          itemSb.append("<br> ");
          lng3++;
        }
        OldSel[1] = itemSb.toString();
        int kind = ComData2[sel];
        if (kind == 1) { // inspect
          msg = Gm.DEFAULT_MESAGE.get("INSPECT_WHICH");
        } else if (kind == 2) { // use
          msg = Gm.DEFAULT_MESAGE.get("USE_WHICH");
        } else if (kind == 4) { // drop
          msg = Gm.DEFAULT_MESAGE.get("DROP_WHICH");
        }
        if (kind == 2) {
          panel.setValueBoolean("notEnterSound", true);
        }
        // message, menu
        if (Gm.HELP_COMMENT && kind < 3) {
          panel.set("text", msg + "<>147<>-1<>-1");
          panel.selLinkCommentSet("dungeonItem", SortData);
          panel.selectSet("dungeon", selData2, PreSel[3], 0, 2,
              num, "130");
        } else {
          panel.set("text", msg + "<>center<>-1<>-1");
          panel.selectSet("dungeon", selData2, PreSel[3], 0, 2,
              num, "center");
        }
        panel.set("select", "campInspectItemUse");
        panel.paintRepaint();
      }
    } else if (action.equals("campInspectItemTrade")) {
      panel.clear("textAll");
      StringBuffer sb = new StringBuffer(ReturnClass);
      sb.append(",");
      sb.append(String.valueOf(SelPc));
      panel.set("status", sb.toString()); //status
      int party = Gm.getActiveParty();
      int pc = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc];
      // pos1 is the partner slot and pos2 the side: 0 moves from the inspected member, anything
      // else from the partner. Only unequipped items move. putItem(-1, 0) decides whether the item
      // is simply added; otherwise a swap with the slot from tradePossibleItem is tried.
      if (sel < 0) { // back
        StatusItem = true;
        modeSet("campInspectMenu", PreSel[0], false);
      } else {
        // trade
        pc = Gm.PARTY[party].getMember(pos1);
        PcModel model2 = Gm.PC[pc]; // move to
        int num = -1;
        if (pos2 == 0) { // move from current pc
          num = model.getValue("item", sel);
          if (num > -1
              && model.getValue("equip", sel) < 1) { // not equiped
            if (model2.putItem(-1, 0)) { // trade
              model2.putItem(num, model.getValue("itemDecided",
                  sel));
              model.deleteItem(sel);
              int lng1 = model.getItemNum();
              int lng2 = model2.getItemNum();
              // When a side runs out of items, the cursor jumps to the other side's last item;
              // otherwise it is kept in range.
              if (lng1 == 0) { // there isn't item for current pc
                pos2 = 1; // change
                sel = lng2 - 1;
              } else if (sel >= lng1) { // item before
                sel--;
              }
            } else if (model2.tradePossibleItem() > -1) {
              int num2 = model2.tradePossibleItem();
              int spItem = model.getValue("item", sel);
              int spDecided = model.getValue("itemDecided",
                  sel);
              model.setValue("item", sel, model2.getValue("item",
                  num2));
              model.setValue("itemDecided", sel, model2.getValue(
                  "itemDecided", num2));
              model2.setValue("item", num2, spItem);
              model2.setValue("itemDecided", num2, spDecided);
            }
          }
        } else { // move from move to pc
          num = model2.getValue("item", sel);
          if (num > -1
              && model2.getValue("equip", sel) < 1) { // not equiped
            if (model.putItem(-1, 0)) { // trade
              model.putItem(num, model2.getValue("itemDecided",
                  sel));
              model2.deleteItem(sel);
              int lng1 = model.getItemNum();
              int lng2 = model2.getItemNum();
              if (lng2 == 0) { // there isn't item for move to pc
                pos2 = 0; // change
                sel = lng1 - 1;
              } else if (sel >= lng2) { // item before
                sel--;
              }
            } else if (model.tradePossibleItem() > -1) {
              int num2 = model.tradePossibleItem();
              int spItem = model2.getValue("item", sel);
              int spDecided = model2.getValue("itemDecided",
                  sel);
              model2.setValue("item", sel, model.getValue("item",
                  num2));
              model2.setValue("itemDecided", sel, model.getValue(
                  "itemDecided", num2));
              model.setValue("item", num2, spItem);
              model.setValue("itemDecided", num2, spDecided);
            }
          }
        }
        Gm.PARTY[Gm.getActiveParty()].check(); // check
        sb = new StringBuffer(String.valueOf(sel)); // table trade
        sb.append(",");
        sb.append(String.valueOf(pos1));
        sb.append(",");
        sb.append(String.valueOf(pos2));
        panel.set("itemTrade", sb.toString());
        panel.paintRepaint();
      }
    } else if (action.equals("campInspectItemSort")) {
      panel.clear("textAll");
      StringBuffer sb1 = new StringBuffer(ReturnClass);
      sb1.append(",");
      sb1.append(String.valueOf(SelPc));
      panel.set("status", sb1.toString()); //status
      int party = Gm.getActiveParty();
      int pc = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc];
      int va;
      // Stack collects item slots in the chosen order. -2 starts, a row adds that slot once, and
      // another negative row undoes the last pick, or leaves when there is none.
      if (sel == -2) { // init
        va = 0;
      } else if (sel >= 0) {
        // item add
        int size1 = Stack.size();
        int a = 1;
        for (int i = 0; i < size1; i++) {
          if (sel == Stack.get(i).intValue()) {
            a = 0;
            break;
          }
        }
        if (a == 1) {
          Stack.add(Integer.valueOf(sel));
        }

        size1 = Stack.size();
        int lng5 = model.getItemNum();
        // When every slot has been chosen, items, equip and decided values are rewritten in the
        // new order, using SortData and SortResult as buffers. Example with picks 2, 0, 1: old
        // slot 2 becomes slot 0.
        if (size1 == lng5) { // all items are added
          int[] itemArray = new int[size1];
          SortData = new int[size1];
          SortResult = new int[size1];
          for (int i = 0; i < size1; i++) {
            int num = Stack.get(i).intValue();
            itemArray[i] = model.getValue("item", num);
            SortData[i] = model.getValue("equip", num);
            SortResult[i] = model.getValue("itemDecided",
                num);
          }
          for (int i = 0; i < lng5; i++) {
            model.setValue("item", i, itemArray[i]);
            model.setValue("equip", i, SortData[i]);
            model.setValue("itemDecided", i, SortResult[i]);
          }
          sb1 = new StringBuffer("campInspectMenu,"); // return to inspection menu
          sb1.append(String.valueOf(PreSel[0]));
          sb1.append(",0,0");
          selectAction(sb1.toString());
          return;
        } else {
          // next item not yet added
          va = sel;
          // The cursor moves to the next slot not yet picked, wrapping to 0.
          do {
            if (++va >= lng5) { // wrap around to the first item
              va = 0;
            }
            a = 1;
            for (int i = 0; i < size1; i++) {
              if (va == Stack.get(i).intValue()) {
                a = 0;
                break;
              }
            }
          } while (a == 0);
        }
      } else {
        int size1 = Stack.size();
        if (size1 == 0) { // number of items to be added is 0, it goes back to member information
          sb1 = new StringBuffer("campInspectMenu,");
          sb1.append(String.valueOf(PreSel[0]));
          sb1.append(",0,0");
          selectAction(sb1.toString());
          return;
        } else { // last item
          int a = Stack.get(size1 - 1).intValue();
          va = a;
          Stack.remove(size1 - 1);
        }
      }

      // message to item sort
      byte itemNum = Gm.CLASS_ITEM[model.getValue("pcClass")];
      int size1 = Stack.size();
      StringBuffer itemSb = new StringBuffer("");
      // The picked list is shown alongside, padded to the class item count with 25-character
      // blanks.
      for (int i = 0; i < itemNum; i++) {
        if (i > 0) {
          itemSb.append("<br>");
        }
        if (i >= size1) {
          itemSb.append(panel.strLengthFitBack("", 25));
        } else {
          itemSb.append(model.getItemStr(Stack.get(i).intValue()));
        }
      }
      itemSb.append("<>163<>9<>-1");
      panel.set("text", itemSb.toString());

      // selection part
      int lng6 = model.getItemNum();
      String[] selData = new String[lng6];
      for (int i = 0; i < lng6; i++) {
        selData[i] = model.getItemStr(i);
      }
      // selection menu
      panel.selectSet("dungeon", selData, va, 0, 1, itemNum, "18");
      panel.set("select", "campInspectItemSort");
      panel.paintRepaint();
    } else if (action.equals("campInspectItemUse")) {
      panel.clear("textAll");
      panel.selLinkCommentClear();
      int party = Gm.getActiveParty();
      int pc = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc];
      StringBuffer sb;
      int va;
      // Back from drop (code 4) sets StatusItem so modeSet keeps PreSel; the other commands return
      // through the campInspectMenu action.
      if (sel < 0) { // back
        if (ComData2[PreSel[1]] == 4) {
          StatusItem = true;
          modeSet("campInspectMenu", PreSel[0], false);
        } else {
          sb = new StringBuffer("campInspectMenu,");
          sb.append(String.valueOf(PreSel[0]));
          sb.append(",0,0");
          selectAction(sb.toString());
        }
      } else { // item
        PreSel[3] = sel;
        if (ComData2[PreSel[1]] == 2) { // use item
          int num = model.getValue("item", PreSel[3]);
          String str = Gm.ITEM[num].USE;
          if (str.equals("")) {
            str = " ";
          }
          msg = Gm.DEFAULT_MESAGE.get("USE_WHICH");
          // item use
          if (Gm.HELP_COMMENT) {
            panel.set("text", msg + "<>147<>-1<>-1");
            sb = new StringBuffer(OldSel[1]);
            sb.append("<>130<>2<>");
            sb.append(String.valueOf(PreSel[3]));
            panel.set("text", sb.toString());
          } else {
            panel.set("text", msg + "<>center<>-1<>-1");
            sb = new StringBuffer(OldSel[1]);
            sb.append("<>center<>2<>");
            sb.append(String.valueOf(PreSel[3]));
            panel.set("text", sb.toString());
          }
          // USE is "kind</>spell"; without "</>" kind 4 is assumed, which gives the WHAT message.
          // Kinds 0 and 1 open a spell choice, but become 2 (POWERLESS) when the item must be
          // equipped and equipCheck fails.
          if (str.indexOf("</>") == -1) {
            va = 4;
          } else {
            va = Integer.parseInt(str.split("</>")[0]);
          }
          // equiped
          if (Gm.ITEM[num].USE_EQUIP && !Gm.ITEM[num].equipCheck(model)) {
            if (va == 0 || va == 1) {
              va = 2;
            }
          }
          if (va == 0 || va == 1) { // spell select
            if (Gm.ITEM[num].USE.indexOf("</>") > -1) {
              msg = Gm.ITEM[num].USE.split("</>")[1];
            } else {
              msg = Gm.ITEM[num].USE;
            }
            // spell select
            if (!panel.dungeonSelectTypeSpell(msg, false, model.PC_NUM, PreSel[3], num)) {
              panel.itemUseSet(model, 1, PreSel[3], num);
            }
          } else { // not spell
            Gm.SOUND.sePlay("enter");

            // message, enter wait
            if (va == 2) {
              msg = Gm.DEFAULT_MESAGE.get("POWERLESS");
            } else {
              msg = Gm.DEFAULT_MESAGE.get("WHAT");
            }
            panel.set("text", msg + "<>center<>9<>-1");
            msg = "dungeon<>campInspectItem,";
            msg = msg + String.valueOf(PreSel[1]);
            panel.set("keyInputWait", msg + ",0,0");
            panel.paintRepaint();
          }
        } else if (ComData2[PreSel[1]] == 4) { // drop item
          // equiped
          va = model.getValue("equip", sel);
          // Items with equip 1 or 3 show EQUIPED and other positive values show CURSED; neither
          // can be dropped.
          if (va > 0) {
            // message, item select again
            msg = Gm.DEFAULT_MESAGE.get("DROP_WHICH");
            panel.set("text", msg + "<>center<>-1<>-1");
            panel.set("text", OldSel[1] + "<>center<>2<>-1");
            if (va == 1 || va == 3) {
              msg = Gm.DEFAULT_MESAGE.get("EQUIPED");
            } else {
              msg = Gm.DEFAULT_MESAGE.get("CURSED");
            }
            panel.set("text", msg + "<>center<>1<>-1");
            msg = "dungeon<>campInspectItem,";
            msg = msg + String.valueOf(PreSel[1]);
            panel.set("keyInputWait", msg + ",0,0");
            panel.paintRepaint();
          } else {
            // drop
            int num = model.getValue("item", sel);
            // Dropped items go to the list read by event case 8, as "NAME,itemNo". At 1000 entries
            // the oldest one, at index 0, is removed first.
            String str = Gm.ITEM[num].NAME + ","
                + String.valueOf(num);
            if (Gm.getSizeGarbageItem() >= 1000) { // Maximum 1000
              Gm.removeGarbageItem(0);
            }
            Gm.addGarbageItem(str); // dropped item list
            model.deleteItem(sel);
            model.check();
            int lng1 = model.getItemNum();
            if (lng1 < 1) { // no items left
              StatusItem = true;
              modeSet("campInspectMenu", PreSel[0], false);
            } else {
              // item select again
              if (PreSel[3] >= lng1) {
                PreSel[3] = lng1 - 1;
              }
              sb = new StringBuffer("campInspectItem,");
              sb.append(String.valueOf(PreSel[1]));
              sb.append(",0,0");
              selectAction(sb.toString());
            }
          }
        } else if (ComData2[PreSel[1]] == 5) { // identify
          // Identify: the chance comes from IDENTIFY_PROB for the identifier and the item. Success
          // marks the item decided and known. Failure checks CURSE_EVASION_PROB, and a failed
          // evasion either curses the identifier or frightens them.
          PreSel[4] = pos2;
          int owner = SortData[PreSel[3]] / 100; // party index of the owner
          int num = Gm.PARTY[Gm.getActiveParty()].getMember(owner);
          int num2 = SortData[PreSel[3]] % 100;
          int item = Gm.PC[num].getValue("item", num2);
          ItemModel itemModel = Gm.ITEM[item];
          int prob = Gm.pcCalculation(Gm.IDENTIFY_PROB, pc, item);
          boolean b = false;
          if (Gm.DEBUG && Gm.FRAME.DebugView) {
            System.out.println("identify rate: " + prob + "%");
          }
          // success
          if (prob >= Gm.dice(1, 100)) {
            Gm.PC[num].setValue("itemDecided", num2, 1);
            Gm.setValueBoolean("itemFlag", Gm.PC[num].getValue("item",
                num2), true);
            // undecided item re-search
            StringBuffer sb2 = new StringBuffer();
            int pos3 = PreSel[4];
            // The list is rebuilt for 14 visible rows starting at the scroll offset PreSel[4],
            // padded with blanks past the end.
            for (int i = 0; i < 14; i++) {
              if (pos3 < SortData.length) {
                sb2.append("<br>");
                int holder = Gm.PARTY[Gm.getActiveParty()].getMember(
                    SortData[pos3] / 100);
                sb2.append(Gm.PC[holder].getItemStr2(SortData[pos3] % 100));
              } else {
                sb2.append("<br> ");
              }
              pos3++;
            }
            OldSel[1] = Gm.replaceFirstStr(sb2.toString(),
                "<br>", "");
            // success
            msg = Gm.DEFAULT_MESAGE.get("IDENTIFIED");
          } else { // failure
            // undecided item re-search
            StringBuffer sb2 = new StringBuffer();
            int pos3 = PreSel[4];
            for (int i = 0; i < 14; i++) {
              if (pos3 < SortData.length) {
                sb2.append("<br>");
                int holder = Gm.PARTY[Gm.getActiveParty()].getMember(
                    SortData[pos3] / 100);
                sb2.append(Gm.PC[holder].getItemStr2(SortData[pos3] % 100));
              } else {
                sb2.append("<br> ");
              }
              pos3++;
            }
            OldSel[1] = Gm.replaceFirstStr(sb2.toString(),
                "<br>", "");
            prob = Gm.pcCalculation(Gm.CURSE_EVASION_PROB,
                pc, item);
            if (Gm.DEBUG && Gm.FRAME.DebugView) {
              System.out.println("curse evasion rate: " + prob + "%");
            }
            // curse evasion
            if (prob >= Gm.dice(1, 100)) {
              msg = Gm.DEFAULT_MESAGE.get("NOT_HAVE_A_CLUE");
            } else if (!itemModel.EQUIP_REQ_CLASS.equals("-")
                && (!itemModel.CURSE_REQ_ALI.equals("-") || !itemModel.CURSE_REQ_SEX.equals("-"))
                && !Gm.IDENTIFY_NOT_CURSED) { // cursed
              // move to
              int lng7 = 1;
              int item3 = -1;
              // A cursed item held by someone else moves to the identifier, into a free slot or by
              // swapping with the slot from tradePossibleItem. With neither, lng7 becomes 0 and
              // the item is reported BROKEN.
              if (owner != SelPc) { // trade
                Gm.PC[num].deleteItem(num2);
                // inventory space
                if (model.getItemSpaceNum() > 0) {
                  num2 = model.putItemReturnNum(item, 0);
                } else if (model.tradePossibleItem() > -1) {
                  int num3 = model.tradePossibleItem();
                  int spItem2 = model.getValue("item", num3);
                  int spDecided2 = model.getValue("itemDecided",
                      num3);
                  model.deleteItem(num3);
                  item3 = Gm.PC[num].putItemReturnNum(spItem2, spDecided2);
                  num2 = model.putItemReturnNum(item, 0);
                } else {
                  lng7 = 0;
                }
                Gm.PC[num].check();
              }
              if (lng7 != 0) {
                // If the identifier already has a cursed item of that kind, the new one is
                // destroyed and any swapped item is returned. Otherwise items of that kind are
                // unequipped (weapons also free the subweapon; shields also free the subweapon and
                // a WEAPON_TYPE 1 weapon), and the new one is equipped as cursed (2).
                if (model.kindCursedCheck(itemModel.TYPE)) {
                  model.deleteItem(num2);
                  if (item3 > -1) {
                    int item4 = Gm.PC[num].getValue("item", item3);
                    int spDecided3 = Gm.PC[num].getValue("itemDecided",
                        item3);
                    Gm.PC[num].deleteItem(item3);
                    model.putItem(item4, spDecided3);
                  }
                  lng7 = 0;
                } else {
                  int lng2 = model.kindEquipedItem(itemModel.TYPE);
                  // not equiped
                  if (lng2 > -1) {
                    model.setValue("equip", lng2, 0);
                  }
                  // arms
                  if (itemModel.TYPE == 0) {
                    lng2 = model.kindEquipedItem(7);
                    // not equiped
                    if (lng2 > -1) {
                      model.setValue("equip", lng2, 0);
                    }
                    // shields
                  } else if (itemModel.TYPE == 2) {
                    // subweapon check
                    lng2 = model.kindEquipedItem(7);
                    // not equiped
                    if (lng2 > -1) {
                      model.setValue("equip", lng2, 0);
                    }
                    // two-handed sword check
                    lng2 = model.kindEquipedItem(0);
                    if (lng2 > -1) {
                      int item5 = model.getValue("item", lng2);
                      if (Gm.ITEM[item5].WEAPON_TYPE == 1) {
                        model.setValue("equip", lng2, 0);
                      }
                    }
                  }
                }
                if (lng7 != 0) {
                  model.setValue("equip", num2, 2); // cursed
                  msg = Gm.DEFAULT_MESAGE.get("CURSED");
                } else {
                  msg = Gm.DEFAULT_MESAGE.get("BROKEN");
                }
              } else {
                msg = Gm.DEFAULT_MESAGE.get("BROKEN");
              }
              model.check();
              b = true;
            } else { // fear
              model.setValue("state", 1);
              msg = Gm.DEFAULT_MESAGE.get("BE_AFRAID");
              msg = Gm.replaceStr(msg, "\\[name\\]", model.getName());
              b = true;
            }
          }

          // identify again
          String which = Gm.DEFAULT_MESAGE.get("IDENTIFY_WHICH");
          panel.set("text", which + "<>center<>-1<>-1");
          panel.set("text", OldSel[1] + "<>center<>3<>" + String.valueOf(pos1));
          panel.set("text", msg + "<>center<>1<>-1");
          panel.set("text", SelLinkComment + "<>center<>19<>-1");
          String str = Gm.PARTY[Gm.getActiveParty()]
              .itemDecidedList(SelPc);
          // Another identify follows only when nothing bad happened and undecided items remain;
          // otherwise the inspect menu returns.
          if (b == false && !str.equals("")) {
            panel.set("keyInputWait",
                "dungeon<>campInspectItem," + String.valueOf(PreSel[1])
                + ",0,0");
          } else {
            sb = new StringBuffer("dungeon<>campInspectMenu,");
            sb.append(String.valueOf(PreSel[0]));
            sb.append(",0,0");
            panel.set("keyInputWait", sb.toString());
          }
          panel.paintRepaint();
        } else { // inspect
          sb = new StringBuffer("campInspectItem,");
          sb.append(String.valueOf(PreSel[1]));
          sb.append(",0,0");
          selectAction(sb.toString());
        }
      }
    } else if (action.equals("campInspectEquip")) {
      panel.clear("textAll");
      panel.selLinkCommentClear();
      panel.set("text", OldSel[0] + "<>180<>10<>" + PreSel[0]);
      int party = Gm.getActiveParty();
      int pc2 = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc2];
      // Walks Gm.ITEM_EQUIP_LIST one kind at a time, with PreSel[3] as the index. -2 shows the
      // current kind, -1 or a row applies the choice, and the end of the list moves on to SP
      // items.
      if (Gm.ITEM_EQUIP_LIST.length == 0) { // back
        modeSet("campInspectMenu", PreSel[0], false);
      } else if (sel < -1) { // next equipment kind
        if (PreSel[3] < Gm.ITEM_EQUIP_LIST.length) { // item select
          String str = Gm.DEFAULT_MESAGE.get("EQUIP_SELECT"); // message, item select
          int num = Gm.ITEM_EQUIP_LIST[PreSel[3]];
          // The subweapon step: on reaching armor with a main weapon whose WEAPON_TYPE is not 1,
          // no cursed weapon or shield, and subweaponCheck true, the index steps back to the
          // weapon kind with SubweaponFlag set. The flag is cleared when the following kind comes
          // up.
          if (num == 0 || !SubweaponFlag) {
            if (num == 1 && !SubweaponFlag) { // armor selection?
              if (model.kindEquipedCheck(0)) { // weapon?
                // two-handed sword?
                int num3 = model.weaponCursedCheck();
                if (Gm.ITEM[model.getValue("item", num3)].WEAPON_TYPE != 1) {
                  // weapon and shield not cursed
                  if (!model.kindCursedCheck(0) && !(model.kindEquipedCheck(2) && model.kindCursedCheck(2))) {
                    // subweapon possible?
                    if (model.subweaponCheck()) {
                      num = num - 1;
                      PreSel[3] = PreSel[3] - 1;
                      SubweaponFlag = true;
                    }
                  }
                }
              }
            }
          } else { // subweapon selection finished
            SubweaponFlag = false;
          }
          // Shields are skipped when the weapon has WEAPON_TYPE 1 or a subweapon (kind 7) is
          // equipped.
          if (num == 2 && model.kindEquipedCheck(0)) { // shield selection?
            // two-handed sword?
            int num3 = model.weaponCursedCheck();
            if (Gm.ITEM[model.getValue("item", num3)].WEAPON_TYPE == 1 || model.kindEquipedCheck(7)) {
              PreSel[3]++;
              PreSel[1] = 0;
              selectAction("campInspectEquip,-2,0,0");
              return;
            }
          }
          String kind;
          if (num == 0) { // arms
            if (SubweaponFlag) {
              kind = Gm.DEFAULT_MESAGE.get("SUBWEAPON");
            } else {
              kind = Gm.DEFAULT_MESAGE.get("WEAPON");
            }
          } else if (num == 1) { // armor
            kind = Gm.DEFAULT_MESAGE.get("ARMOR");
          } else if (num == 2) { // shields
            kind = Gm.DEFAULT_MESAGE.get("SHIELD");
          } else if (num == 3) { // helm
            kind = Gm.DEFAULT_MESAGE.get("HELM");
          } else if (num == 4) { // gauntlets
            kind = Gm.DEFAULT_MESAGE.get("GAUNTLETS");
          } else if (num == 5) { // boots
            kind = Gm.DEFAULT_MESAGE.get("BOOTS");
          } else if (num == 6) { // others
            kind = Gm.DEFAULT_MESAGE.get("MISC");
          } else {
            kind = "";
          }

          // message, menu
          OldSel[1] = Gm.replaceStr(str, "\\[itemKind\\]", kind);
          if (Gm.HELP_COMMENT) {
            panel.set("text", OldSel[1] + "<>130<>-1<>-1");
          } else {
            panel.set("text", OldSel[1] + "<>center<>-1<>-1");
          }
          int lng2 = model.getItemNum();
          // select item
          Stack = new ArrayList<Integer>();
          // Offered are items of this kind, or for the subweapon step WEAPON_TYPE 2 weapons that
          // are free or already the subweapon, and only those whose EQUIP_REQ_CLASS has no "-". A
          // -1 "none" row follows them.
          for (int i = 0; i < lng2; i++) {
            ItemModel itemModel = Gm.ITEM[model.getValue("item", i)];
            if (SubweaponFlag) {
              if (itemModel.TYPE == 0 && (itemModel.WEAPON_TYPE == 2
                  && (model.getValue("equip", i) == 0 || model.getValue("equip", i) == 3)
                  && itemModel.EQUIP_REQ_CLASS.indexOf("-") < 0)) {
                Stack.add(Integer.valueOf(i));
              }
            } else if (itemModel.TYPE == num && itemModel.EQUIP_REQ_CLASS.indexOf("-") < 0) {
              Stack.add(Integer.valueOf(i));
            }
          }
          Stack.add(Integer.valueOf(-1));

          // item display list
          lng2 = Stack.size();
          SortData = new int[lng2];
          String[] selData = new String[lng2];
          StringBuffer sb = new StringBuffer("");
          for (int i = 0; i < lng2; i++) {
            // armament release
            if (Stack.get(i).intValue() == -1) {
              SortData[i] = -1;
              selData[i] = " " + Gm.DEFAULT_MESAGE.get("EQUIP_NONE");
              selData[i] = panel.strLengthFitBack(selData[i], 25);
            } else {
              selData[i] = model.getItemStr(Stack.get(i).intValue());
              if (model.getValue("itemDecided", Stack.get(i).intValue()) == 1) {
                SortData[i] = model.getValue("item", Stack.get(i).intValue());
              } else {
                SortData[i] = -1;
              }
            }
            if (i > 0) {
              sb.append("<br>");
            }
            sb.append(selData[i]);
          }

          // select frame
          lng2 = Gm.CLASS_ITEM[model.getValue("pcClass")] + 1;
          int lng3 = selData.length;
          while (lng3 < lng2) {
            sb.append("<br> ");
            lng3++;
          }
          OldSel[2] = sb.toString();
          if (Gm.HELP_COMMENT) {
            panel.selLinkCommentSet("dungeonItem", SortData);
            panel.selectSet("dungeon", selData, PreSel[1], 0, 2, lng2,
                "130");
          } else {
            panel.selectSet("dungeon", selData, PreSel[1], 0, 2, lng2,
                "center");
          }
          panel.set("select", "campInspectEquip");
          panel.paintRepaint();
        } else { // equip completion
          // After the last kind, items with SP text that equipCheck accepts are queued in Stack,
          // unless the current space has spell code 1 or 2.
          int lng2 = model.getItemNum();
          Stack = new ArrayList<Integer>();
          int va = -1;
          if (ReturnClass.equals("dungeon")) {
            va = spaceSpellUsedCheck(Dfloor, Dx, Dy);
          }
          if (!ReturnClass.equals("dungeon")
              || (ReturnClass.equals("dungeon") && va != 1 && va != 2)) {
            for (int i = 0; i < lng2; i++) {
              ItemModel itemModel = Gm.ITEM[model.getValue("item", i)];
              if (!itemModel.SP.equals("")
                  && itemModel.equipCheck(model)) {
                Stack.add(Integer.valueOf(i));
              }
            }
          }
          selectAction("campInspectSP,-2,0,0");
        }
      } else { // equip selected
        byte type = Gm.ITEM_EQUIP_LIST[PreSel[3]];
        // A cursed item of this kind blocks any change: the list is shown with the CURSED message,
        // and the walk moves on to the next kind.
        if (model.kindCursedCheck(type)) { // cursed
          if (sel == -1) { // non-equip
            sel = Stack.size() - 1;
          }
          if (Gm.HELP_COMMENT) {
            panel.set("text", OldSel[1] + "<>130<>-1<>-1");
            panel.set("text", OldSel[2] + "<>130<>2<>" + String.valueOf(sel));
          } else {
            panel.set("text", OldSel[1] + "<>center<>-1<>-1");
            panel.set("text", OldSel[2] + "<>center<>2<>" + String.valueOf(sel));
          }
          msg = Gm.DEFAULT_MESAGE.get("CURSED");
          panel.set("text", msg + "<>center<>1<>-1");
          PreSel[3]++;
          PreSel[1] = 0;
          panel.set("keyInputWait", "dungeon<>campInspectEquip,-2,0,0");
          panel.paintRepaint();
        } else {
          int num3;
          if (sel == -1) { // non-equip
            num3 = -1;
          } else {
            num3 = Stack.get(sel).intValue();
          }
          // "None" unequips this kind, or the subweapon while SubweaponFlag is set; unequipping a
          // main weapon also frees the subweapon.
          if (num3 == -1 || sel == -1) { // not equip item
            int lng2;
            if (SubweaponFlag) {
              lng2 = model.kindEquipedItem(7); // subweapon release
            } else {
              lng2 = model.kindEquipedItem(type); // release
            }
            if (lng2 > -1) {
              model.setValue("equip", lng2, 0);
              if (type == 0 && !SubweaponFlag) {
                lng2 = model.kindEquipedItem(7); // subweapon release
                if (lng2 > -1) {
                  model.setValue("equip", lng2, 0);
                }
              }
            }
            PreSel[3]++;
            PreSel[1] = 0;
            model.check();
            selectAction("campInspectEquip,-2,0,0"); // next equipment kind
          } else {
            ItemModel itemModel = Gm.ITEM[model.getValue("item", num3)];
            int lng2;
            // usable
            if (itemModel.equipCheck(model)) {
              // Equipping a WEAPON_TYPE 1 weapon or a subweapon removes the shield, unless that
              // shield is cursed, in which case the choice is refused. WEAPON_TYPE 1 also frees
              // the subweapon.
              if (itemModel.TYPE == 0) { // arms
                lng2 = model.kindEquipedItem(7); // equipped subweapon
                // two-handed sword or subweapon with a shield equiped
                if ((itemModel.WEAPON_TYPE == 1 || (SubweaponFlag && itemModel.WEAPON_TYPE == 2))
                    && model.kindEquipedCheck(2)) {
                  // cursed shield?
                  if (model.kindCursedCheck(2)) {
                    PreSel[1] = sel;
                    selectAction("campInspectEquip,-2,0,0");
                    return;
                  }
                  lng2 = model.kindEquipedItem(2); // shields release
                  model.setValue("equip", lng2, 0);
                  // two-handed sword, subweapon release
                } else if (itemModel.WEAPON_TYPE == 1) {
                  if (lng2 > -1) {
                    model.setValue("equip", lng2, 0);
                  }
                }
              }
              if (SubweaponFlag) {
                lng2 = model.kindEquipedItem(7); // subweapon release
              } else {
                lng2 = model.kindEquipedItem(type); // release
              }
              if (lng2 > -1) {
                model.setValue("equip", lng2, 0);
              }
              // A curse fixes the item as equip 2, and removes the main weapon when it was chosen
              // as a subweapon; otherwise the item is stored as 3 for the subweapon or 1.
              if (itemModel.curseCheck(model)) { // cursed
                if (SubweaponFlag) {
                  model.setValue("equip", model.kindEquipedItem(0), 0); // main weapon release
                }
                model.setValue("equip", num3, 2); // equip fix
                model.check();
                if (Gm.HELP_COMMENT) {
                  panel.set("text", OldSel[1] + "<>130<>-1<>-1");
                  panel.set("text", OldSel[2] + "<>130<>2<>" + String.valueOf(sel));
                } else {
                  panel.set("text", OldSel[1] + "<>center<>-1<>-1");
                  panel.set("text", OldSel[2] + "<>center<>2<>" + String.valueOf(sel));
                }
                msg = Gm.DEFAULT_MESAGE.get("CURSED");
                panel.set("text", msg + "<>center<>1<>-1");
                PreSel[3]++;
                PreSel[1] = 0;
                panel.set("keyInputWait", "dungeon<>campInspectEquip,-2,0,0");
                panel.paintRepaint();
              } else { // equip fix
                if (SubweaponFlag) { // subweapon fix
                  model.setValue("equip", num3, 3);
                } else { // other than subweapon
                  model.setValue("equip", num3, 1);
                }
                model.check();
                PreSel[3]++;
                PreSel[1] = 0;
                selectAction("campInspectEquip,-2,0,0");
              }
            } else { // item select again
              PreSel[1] = sel;
              selectAction("campInspectEquip,-2,0,0");
            }
          }
        }
      }
    } else if (action.equals("campInspectSP")) {
      int party = Gm.getActiveParty();
      int pc = Gm.PARTY[party].getMember(SelPc);
      PcModel model = Gm.PC[pc];
      // Asks about each queued SP item in turn. Yes (0) invokes its SP through SPELL_EF, and no or
      // cancel skips it.
      if (ReturnClass.startsWith("town") || Stack.size() == 0) { // back
        modeSet("campInspectMenu", PreSel[0], false);
        return;
      } else if (sel == -1 || sel == 1) { // none
        Stack.remove(0);
      } else if (sel == 0) { // spell
        int item2 = Stack.get(0).intValue();
        int item = model.getValue("item", item2);
        ItemModel itemModel = Gm.ITEM[model.getValue("item", item2)];
        Gm.SOUND.sePlay("spell");
        Gm.SPELL_EF.spellEffect(1, item2, item, 5, model.PC_NUM,
            -1, -1, Gm.spellEffectReplace(itemModel.SP, 2));
        panel.setValueStr("linkComment", "");
        Stack.remove(0);
        Gm.PARTY[Gm.getActiveParty()].check(); // check
      }
      // return to inspection menu
      if (Stack.size() == 0) {
        modeSet("campInspectMenu", PreSel[0], false);
      } else {
        // next item
        panel.clear("textAll");
        panel.set("text", OldSel[0] + "<>180<>10<>" + PreSel[0]); // party member list
        int item2 = Stack.get(0).intValue();
        ItemModel itemModel = Gm.ITEM[model.getValue("item", item2)];
        msg = Gm.DEFAULT_MESAGE.get("INVOKE_SP");
        String str;
        if (model.getValue("itemDecided", item2) == 0) {
          str = itemModel.NAME_UNDECIDED;
        } else {
          str = itemModel.NAME;
        }
        msg = Gm.replaceStr(msg, "\\[item\\]", str);
        panel.set("text", msg + "<>center<>4<>-1"); // message
        // select menu
        String[] selData = new String[2];
        selData[0] = Gm.DEFAULT_MESAGE.get("YES");
        selData[1] = Gm.DEFAULT_MESAGE.get("NO");
        panel.selectSet("dungeon", selData, 1, 0, 8, 0, "center");
        panel.set("select", "campInspectSP");
        panel.paintRepaint();
      }
    } else if (action.equals("eventSelect")) { // DungeonEvent
      panel.clear("textAll");
      if (sel == 0) {
        eventAction2(true);
      } else {
        eventAction2(false);
      }
    } else if (action.equals("eventSelectGold")) { // DungeonEvent
      if (sel == -1) {
        eventAction3(false);
      } else {
        // Field 1 of the selection step is the amount. Too little gold takes the cancel branch;
        // otherwise the gold is paid and the payer is recorded in SelMember.
        long gold = Long.parseLong(EventAry[0].split("<\\*>")[1]);
        int pc = Gm.PARTY[Pt].getMember(sel);
        PcModel model = Gm.PC[pc];
        long valueLong = model.getValueLong("gold");
        if (valueLong < gold) {
          eventAction3(false);
        } else {
          model.setValueLong("gold", valueLong - gold);
          SelMember = sel;
          eventAction3(true);
        }
      }
    } else if (action.equals("eventSelectPc")) { // DungeonEvent
      if (sel == -1) {
        eventAction3(false);
      } else {
        SelMember = sel;
        eventAction3(true);
      }
    } else if (action.equals("eventSelectItem")) { // DungeonEvent
      panel.clear("textAll");
      if (sel == -1) {
        eventAction3(false);
      } else {
        SelPc = Gm.PARTY[Pt].getMember(sel);
        PcModel model = Gm.PC[SelPc];
        int lng2 = model.getItemNum();
        // Only unequipped items can be handed over; with none, the member choice is shown again.
        int itemNum = 0;
        for (int i = 0; i < lng2; i++) {
          if (model.getValue("equip", i) == 0) {
            itemNum++;
          }
        }

        // no item that can be handed over
        if (itemNum == 0) {
          msg = Gm.DEFAULT_MESAGE.get("WHO_HAND"); // message
          panel.set("text", msg + "<>center<>3<>-1");
          // party select
          Gm.PARTY[Gm.getActiveParty()].statusSet();
          panel.partySelectSet("dungeon", "eventSelectItem", sel);
          panel.paintRepaint();
        } else { // item selection
          panel.setPartySelectLine(sel);
          String[] selData = new String[itemNum];
          SortData = new int[itemNum];
          SortResult = new int[itemNum];
          itemNum = 0;
          // selection status
          for (int i = 0; i < lng2; i++) {
            if (model.getValue("equip", i) <= 0) {
              selData[itemNum] = model.getItemStr(i);
              if (model.getValue("itemDecided", i) == 1) {
                SortData[itemNum] = model.getValue("item", i);
              } else {
                SortData[itemNum] = -1;
              }
              SortResult[itemNum] = i;
              itemNum++;
            }
          }
          byte num4 = Gm.CLASS_ITEM[model.getValue("pcClass")];
          if (Gm.HELP_COMMENT) {
            panel.selLinkCommentSet("shopItem", SortData);
          }
          panel.selectSet("dungeon", selData, 0, 0, 2, num4, "center");
          panel.set("select", "eventSelectItem2");
          panel.paintRepaint();
        }
      }
    } else if (action.equals("eventSelectItem2")) { // DungeonEvent
      panel.setPartySelectLine(-1);
      panel.selLinkCommentClear();
      if (sel != -1) {
        PcModel model = Gm.PC[SelPc];
        String event = EventAry[0];
        // The selection step "2<*>a<*>b" becomes "a,b", is passed through Gm.getCmNum, and the
        // given item must match one of the numbers. A match deletes the item and counts as ok;
        // anything else counts as cancel.
        event = Gm.replaceStr(event, "^2<\\*>", "");
        event = Gm.replaceStr(event, "<\\*>", ",");
        event = Gm.getCmNum(event);
        String[] eventSplit = event.split(",");
        int lng3 = eventSplit.length;
        int num5 = SortResult[sel];
        int item = model.getValue("item", num5);
        int num6 = 0;
        for (int i = 0; i < lng3; i++) {
          if (item == Integer.parseInt(eventSplit[i])) {
            num6 = 1;
            break;
          }
        }
        if (num6 != 0) {
          // item deletion
          model.deleteItem(num5);
          SelMember = Gm.PARTY[Gm.getActiveParty()].getMemberForPc(SelPc);
          eventAction3(true);
        } else {
          eventAction3(false);
        }
      } else { // party select
        msg = Gm.DEFAULT_MESAGE.get("WHO_HAND");
        panel.set("text", msg + "<>center<>3<>-1");
        Gm.PARTY[Gm.getActiveParty()].statusSet();
        panel.partySelectSet("dungeon", "eventSelectItem", 0);
        panel.paintRepaint();
      }
    } else if (action.equals("eventOut")) { // party annihilation check
      panel.clear("textAll");
      // Ends event results: the status box is cleared unless it was showing before, and a
      // wiped-out party is processed.
      if (!ViewStatus) {
        panel.clear("partyStatus");
      }
      if (Gm.PARTY[Pt].annihilateCheck()) { // annihilation
        annihilateProcessing();
      } else {
        panel.paintRepaint();
      }
    } else {
      System.err.println("DungeonMode selectAction error");
    }
  }

	/**
	 * Reads the spell restriction of a space from the part before the first "<>": "c,n" returns n;
	 * otherwise a comma field of c0, c1 or c2 returns 0, 1 or 2, and anything else returns -1.
	 * Callers allow casting unless the value is 0 or 2, and item use or SP unless it is 1 or 2.
	 * Example: "1,c0" returns 0.
	 */
	private int spaceSpellUsedCheck(int inLevel, int inX, int inY) {
		//spaceの一部にspellの認識している文字列があるか。
		String string = Space[inLevel][inX][inY].split("<>")[0];
		String[] stringSplit = string.split(",");
		if (stringSplit[0].equals("c")) {
			return Integer.parseInt(stringSplit[1]);
		}
		if (Arrays.asList(stringSplit).contains("c0")) {
			return 0;
		}
		if (Arrays.asList(stringSplit).contains("c1")) {
			return 1;
		}
		if (Arrays.asList(stringSplit).contains("c2")) {
			return 2;
		}
		return -1;
	}

	/* PARTYの床移動でのダンジョン既定の音楽の取得・再生
	 */
	private void musicChangeFloor(int partyNumber, int inLevel) {

		// Chooses the floor's music: the override for this dungeon and floor first, else the
		// floor's own track when floorMusicCheck is set, else the dungeon music. A party
		// dungeonMusic starting with '0' replaces it with its second field, and any other
		// non-empty value is cleared. Playback restarts only when the choice differs from the
		// current track.
		String partyString = Gm.PARTY[partyNumber].getValueStr("dungeonMusic");
		int partyStringNumber = Gm.PARTY[partyNumber].getValue("dungeonNumber");
		String newMusic = Gm.DUNGEON_NEW_MUSIC[partyStringNumber][inLevel];
		if (newMusic.equals("")) {//DUNGEONのMUSICを取得
			if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", inLevel)) {//対象フロアでの個別選曲する。
				newMusic = Gm.DUNGEON.getValueStr("floorMusic", inLevel);//対象フロアでの個別
			} else {//フロアで個別に指定しない場合は既定の音楽を取得
				newMusic = Gm.DUNGEON.getValueStr("music");
			}
		}
		if (!partyString.equals("")) {
			if (partyString.charAt(0) == '0') {//PARTY側の音楽指定で上書き
				newMusic = partyString.split(",", -1)[1];
			} else {//クリアする場合
				Gm.PARTY[partyNumber].setValueStr("dungeonMusic", "");
			}
		}

		if (!newMusic.equals(Gm.SOUND.getValueStr("bgmNow"))) {
			Gm.SOUND.bgmPlay(newMusic);
		}
	}

	/*引数の*2が視線を遮るwallの有無
	 * [0]はx,y、[1]は他
	 */
	private boolean pcSearch(int inLevel, int pcX, int pcY, int monsterX, int monsterY) {
		// Decides whether a character at (monsterX, monsterY) can be seen from (pcX, pcY) on a map
		// that wraps at its edges. Distances are taken the short way round: with Width 20, x 1 and
		// 19 are 18 apart, folded to 20 - 18 = 2. Only straight lines up to two cells and one
		// diagonal step qualify, each confirmed by pcSearch2. 100 marks an unused probe slot.
		int[] xD = new int[4];
		int[] yD = new int[4];
		for (int q = 0; q<4; q++) {
			xD[q] = 100;
			yD[q] = 100;
		}
		xD[0] = Math.abs(pcX - monsterX);
		if (xD[0] > 2 && Width -2 >= xD[0]) {
			xD[0] = Width - xD[0];
		}
		yD[0] = Math.abs(pcY - monsterY);
		if (yD[0] > 2 && Height -2 >= yD[0]) {
			yD[0] = Height -yD[0];
		}
		//2しかない場合かつ敵が斜めにいない場合
		if ((xD[0] <= 2 && yD[0] <= 2) && !(xD[0] == 2 && yD[0] > 0) && !(xD[0] > 0 && yD[0] == 2)) {
			//敵がPCの端にいる場合でも、画面内にいる画像の方で判断。
			xD[0] = monsterX - pcX;
			if (xD[0] > 2) {
				xD[0] = xD[0] - Width;
			} else if(xD[0] < -2) {
				xD[0] = Width + xD[0];
			}
			yD[0] = monsterY - pcY;
			if (yD[0] > 2) {
				yD[0] = yD[0] - Height;
			} else if(yD[0] < -2) {
				yD[0] = Height + yD[0];
			}

			// On maps only two to four cells across, the same character is also reachable the
			// other way round, so extra probes in slots 1 to 3 test those paths.
			if (Width > 1 || Height > 1) {
				/*
				 * MONSTERが上下と左右両方が2のPCと隣り合っている場合
				 * 、基本2つの中間点の壁で判断し、壁がある場合はfalse
				 */
				if (Width == 4 && Math.abs(xD[0]) == 2) {
					xD[1] = xD[0] * -1;
				} else if (Height == 4 && Math.abs(yD[0]) == 2) {
					yD[1] = yD[0] * -1;
				} else if ((Height <= 3 && xD[0] == 0 && Math.abs(yD[0]) > 0) || (Width <= 3 && Math.abs(xD[0]) > 0 && yD[0] == 0)) {
					//すぐ右左むき/上下むきの位置の場合
					//壁の反対側からも判断。
					if (yD[0] == 0) {//横の場合
						if (xD[0] > 0) {
							xD[1] = xD[0] - Width;
						} else if (xD[0] < 0) {
							xD[1] = Width + xD[0];
						}
					} else if (xD[0] == 0) {//縦の場合
						if (yD[0] > 0) {
							yD[1] = yD[0] - Height;
						} else if (yD[0] < 0) {
							yD[1] = Height + yD[0];
						}
					}
				} else {
					if (Math.abs(xD[0]) == 1 && (Math.abs(yD[0]) == 1)) {//relativeが斜め1マス隣り合い
						//反対からの判定も必要
						if (Width >= 3 && Height == 2) {//縦2
							yD[1] = yD[0] * -1;
						} else if (Width == 2 && Height >= 3) {//横2
							xD[1] = xD[0] * -1;
						} else if (Width == 2 && Height == 2) {//縦横2
							xD[1] = xD[0] * -1;
							yD[2] = yD[0] * -1;
							xD[3] = xD[0] * -1;
							yD[3] = yD[0] * -1;
						}
					}
				}
			}
			// Each used probe takes any missing coordinate from probe 0, and the first probe that
			// can see wins.
			boolean return0 = false;
			for (int q = 0; q<4; q++) {
				if (!(xD[q] == 100 && yD[q] == 100)) {
					if (xD[q] == 100) {
						xD[q] = xD[0];
					}
					if (yD[q] == 100) {
						yD[q] = yD[0];
					}
					if (pcSearch2(inLevel, pcX, pcY, xD[q], yD[q])) {
						return0 = true;
						break;
					}
				}
			}
			if (return0) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;//2マス以上離れている場合
		}
	}


	/*引数の*2が視線を遮るwallの有無
	 * まず引数の壁の有無を見て、あればその次の壁。さらにその次の壁を調べる。
	 *
	 * [0]はx,y、[1]は他。
	 * dx,dyはmonster内mapの中央に立ったPCのrelative
	 */
	private boolean pcSearch2(int inLevel, int x, int y, int dx, int dy) {
		// Follows the walls from the party's cell to the offset (dx, dy). A neighbour needs only
		// the shared wall to let sight through. Two cells in line also need the middle space to
		// pass and the next wall. A diagonal step is tried through the horizontal neighbour first,
		// then through the vertical one.
		if (dx == 0 && dy ==0) {
			return true;//PARTYがMONSTERの真上にいる場合
		}
		if (dx > 0) {
			if (pcSearchWallWest(inLevel, x+1, y)) {
				if (dx == 1 && dy == 0) {
					return true;
				} else if (dx == 2) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallWest(inLevel, x+2, y)) {
							return true;
						}
					}
				} else if (dy == 1) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallSouth(inLevel, x+1, y+1)) {
							return true;
						}
					}
				} else if (dy == -1) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallSouth(inLevel, x+1, y)) {
							return true;
						}
					}
				}
			}
		} else if (dx < 0) {
			if (pcSearchWallWest(inLevel, x, y)) {
				if (dx == -1 && dy == 0) {
					return true;
				} else if (dx == -2) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallWest(inLevel, x-1, y)) {
							return true;
						}
					}
				} else if (dy == 1) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallSouth(inLevel, x-1, y+1)) {
							return true;
						}
					}
				} else if (dy == -1) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallSouth(inLevel, x-1, y)) {
							return true;
						}
					}
				}
			}
		}
		if (dy > 0) {
			if (pcSearchWallSouth(inLevel, x, y+1)) {
				if (dx == 0 && dy == 1) {
					return true;
				} else if (dy == 2) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallSouth(inLevel, x, y+2)) {
							return true;
						}
					}
				} else if (dx == 1) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallWest(inLevel, x+1, y+1)) {//x+1:PCからMONSTERを見て右
							return true;
						}
					}
				} else if (dx == -1) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallWest(inLevel, x, y+1)) {
							return true;
						}
					}
				}
			}
		} else if (dy < 0) {
			if (pcSearchWallSouth(inLevel, x, y)) {
				if (dx == 0 && dy == -1) {
					return true;
				} else if (dy == -2) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallSouth(inLevel, x, y-1)) {
							return true;
						}
					}
				} else if (dx == 1) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallWest(inLevel, x+1, y-1)) {//x+1:MONSTERからPCを見て右
							return true;
						}
					}
				} else if (dx == -1) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallWest(inLevel, x, y-1)) {//x:MONSTERからPCを見て左
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/*座標の西側wallが視線を通すかどうか
	 */
	private boolean pcSearchWallWest(int inLevel, int x, int y) {
		// The coordinates are wrapped first, so x + 1 past the east edge reads column 0.
		return pcSearchWall(inLevel, WestWall[inLevel][widthCheck(x)][heightCheck(y)]);
	}
	/*
	 * 上と一緒（南側wall）
	 */
	private boolean pcSearchWallSouth(int inLevel, int x, int y) {
		return pcSearchWall(inLevel, SouthWall[inLevel][widthCheck(x)][heightCheck(y)]);
	}

	/**
	 * Sight passes '0' and '2' walls, a numbered '3' wall only once it is found, and a '6' door
	 * only once its LockedDoor entry is true; everything else blocks. The door number must lie in
	 * 0..63 for the lookup.
	 */
	private boolean pcSearchWall(int inLevel, String wallString) {//!!!width,height境界のチェックはこの前にやること。
		if (wallString.charAt(0) == '0') {//空欄
			return true;
		} else if (wallString.charAt(0) == '2') {
			return true;
		} else if (wallString.charAt(0) == '3') {//secretの場合は開閉状態で判断
			String[] wallStringSplit = wallString.split(",");
			if (!(wallStringSplit.length == 3)) {
				return false;
			}
			int doorNumber = Integer.parseInt(wallStringSplit[2]);
			if (SecretDoor[DungeonNumber][inLevel][doorNumber]) {
				return true;//開いている場合
			} else {
				return false;
			}
		} else if (wallString.charAt(0) == '6') {//locked door
			int doorNumber = Integer.parseInt(wallString.split(",")[2]);
			if (LockedDoor[DungeonNumber][inLevel][doorNumber]) {
				return true;//開いている場合
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*座標とlevelを受け取って、そのspaceが視線を通すかどうか
	 */
	private boolean pcSearchSpace(int inLevel, int x, int y) {
		// Spaces whose code starts with 8, 9, a, c, E, R, S or W block sight in the middle of a
		// path; all others let it through.
		String string = Space[inLevel][widthCheck(x)][heightCheck(y)];

		if (string.charAt(0) == '8') {
			return false;
		} else if (string.charAt(0) == '9') {
			return false;
		} else if (string.charAt(0) == 'a') {
			return false;
		} else if (string.charAt(0) == 'c') {
			return false;
		} else if (string.charAt(0) == 'E') {
			return false;
		} else if (string.charAt(0) == 'R') {
			return false;
		} else if (string.charAt(0) == 'S') {
			return false;
		} else if (string.charAt(0) == 'W') {
			return false;
		}
		return true;
	}

	public void keyPress(String com){

		// Central key handler for the mode, and the order of checks matters. An event in progress
		// swallows every key; then the annihilate screen, a pending return after an entry ban, the
		// status screen, a pending fall, and the open map each take the key before any walking
		// command is read.
		MainPanel mp = Gm.FRAME.MP;

		if (EventFlag) {
			return;
		}

		// After annihilation, any key clears the pictures and goes to the castle town with a newly
		// chosen active party.
		if (this.Mode.equals("annihilate")) {
			this.Mode = "";
			mp.clear("cg");
			mp.setValueBoolean("viewCg", false);

			Gm.setActiveParty(Gm.checkActiveParty()); // make alive party element change.

			// put off party status.
			mp.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
			mp.bgSet("frame", "");

			Gm.modeSet("town");
			Gm.TOWN.modeSet("castleTown", 0, true);
			Gm.EH.setFlag("keyNot", true);
			return;
		}

		// check select party
		partyLocation();

		// return to ground when ReturnDungeon is set
		if (ReturnDungeon) {
			// ReturnDungeon is set by move when the floor bars a member.
			ReturnDungeon = false;

			Gm.SOUND.sePlay("spell");
			returnGround(); // return party to ground
			return;
		}

		// party status command

		if (this.Mode.equals("status")) {

			// Status screen: confirm opens the inspect menu for the shown member, and cancel
			// returns to camp with the cursor on the next member, wrapping to the first.
			if (com.equals("RealEnter") || com.equals("Enter")) {
				Gm.SOUND.sePlay("enter");

				this.SelPc = mp.getStatusPc();

				this.ReturnClass = "dungeon";
				this.SelCom = 6;

				this.modeSet("campInspectMenu", 0, false); // set closing status mode
			} else if (com.equals("Escape") || com.equals("Cancel")) {

				this.PreSel[0] = mp.getStatusPc();

				this.PreSel[0]++;
				int num = Gm.getActiveParty();
				if (this.PreSel[0] > Gm.PARTY[num]
						.getMemberNum() - 1) {
					this.PreSel[0] = 0;
				}

				mp.clear("status");
				Gm.SOUND.sePlay("cancel");
				mp.bgSet("dungeon", "");
				Gm.PARTY[num].statusSet();
				this.selectAction("camp,0,0,0");
				this.Mode = "";
			}
			Gm.EH.setFlag("keyNot", true);
			return;
		}

		// chute warp
		if (Gm.EH.getFlag("chute")) {
			// A fall prepared by move (chute, shaft, deadly pit or deadly space) happens on the
			// next key. NextFloor below 0 leaves the dungeon; otherwise the usual arrival steps
			// run, the landing cell is marked explored, and annihilation or a save follows.
			mp.clear("aLine");

			if (this.NextFloor < 0) { // out dungeon
				Gm.EH.setFlag("chute", false);
				this.returnGround(); // return party to ground
				return;
			}

			// for vision
			if (this.Dvision == 1001 || this.Dvision == -1001) {
				Gm.PARTY[this.Pt].setValue("vision", 0);
				Gm.PARTY[this.Pt].setValueBoolean("light", false);
				if (this.Light[this.NextFloor]) { // if area has light
					Gm.PARTY[this.Pt].setValue("vision", -1002);
				}
			} else if (this.Dvision == 0 && this.Light[this.NextFloor]) {
				Gm.PARTY[this.Pt].setValue("vision", -1002);
			} else if (this.Dvision == -1002
					&& !Gm.PARTY[this.Pt]
							.getValueBoolean("light")
							&& !this.Light[this.NextFloor]) {
				Gm.PARTY[this.Pt].setValue("vision", 0);
			}

			Gm.PARTY[this.Pt].spellEffectEndCheck(1);

			this.checkedMonsterRoomClear(false); // clear if you have done in this floor

			// apply the new floor's flags, image and music
			Gm.controlFlag(Gm.replaceStr(this.Flag[this.NextFloor], "\\-", "<>"));
			mp.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", this.NextFloor));
			this.musicChangeFloor(this.Pt, this.NextFloor);

			// The key is discarded so it is not also taken as a walking command further down.
			com = "";

			this.PreX = this.NextX;
			this.PreY = this.NextY;
			Gm.PARTY[this.Pt].setValue("x", this.NextX);
			Gm.PARTY[this.Pt].setValue("y", this.NextY);
			Gm.PARTY[this.Pt].setValue("floor", this.NextFloor);
			if (!this.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY]) {
				this.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY] = true;
				Gm.Sd.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY] = true;
			}

			Gm.EH.setFlag("chute", false);

			// A pit or space death reaches annihilateProcessing only here, after the party has
			// been placed on its target.
			if (this.Annihilate) {
				this.annihilateProcessing();
				return;
			}

			// auto save when the chute leads to another floor
			if(Gm.SAVE_FLOOR_MOVED){
				Gm.save("The floor is moved");
			}

			Gm.EH.setFlag("warp", true);

		}//		end of chute

		else if (mp.getValueStr("bgMode").equals("map") && !com.equals("")) {
			// while the map is shown: arrow keys switch floors (AUTO_MAP >= 4), closing keys return to the view
			if (com.equals("RealEnter") || com.equals("Enter") || com.equals("Escape")
					|| com.equals("Cancel") || com.equals("Map")
					|| (Gm.AUTO_MAP < 4)) {
				// return view image
				Gm.EH.setFlag("loop", false);
				// Closing the map clears the "loop" flag and string set when it opened, restores
				// the corridor background and redraws the view.
				Gm.EH.setString("loop", "");
				mp.bgSet("dungeon", "");
				mp.setValueBoolean("trapView", false);
				mp.clear("location");
				mp.clear("mapLocation");
				this.viewSet();
				mp.paintRepaint();
				return;
			}

			if (com.equals("Up") || com.equals("Down") || com.equals("Right")
					|| com.equals("Left")) {
				// Up and Down step to the next higher or lower floor index that has a map; Right
				// jumps to the lowest such index and Left to the highest. Nothing is redrawn when
				// the floor does not change.
				byte cFloor = this.MapViewFloor;
				if (com.equals("Up")) {
					for (int i = this.MapViewFloor + 1; i < this.FloorMinMax[2]; i++) {
						if (this.MapFloor[i]) {
							this.MapViewFloor = (byte) i;
							break;
						}
					}
				} else if (com.equals("Down")) {
					for (int i = this.MapViewFloor - 1; i >= 0; i--) {
						if (this.MapFloor[i]) {
							this.MapViewFloor = (byte) i;
							break;
						}
					}
				} else if (com.equals("Right")) {
					for (int i = 0; i < this.FloorMinMax[2]; i++) {
						if (this.MapFloor[i]) {
							this.MapViewFloor = (byte) i;
							break;
						}
					}
				} else if (com.equals("Left")) {
					for (int i = this.FloorMinMax[2] - 1; i >= 0; i--) {
						if (this.MapFloor[i]) {
							this.MapViewFloor = (byte) i;
							break;
						}
					}
				}//				end of left

				if (cFloor != this.MapViewFloor) {

					this.mpMapSet(this.MapViewFloor);

					// mapLocation is "x,y,direction,minFloor,maxFloor,viewFloor", where -1 hides
					// the marker or the direction. The marker appears only on the party's own
					// floor, and only for AUTO_MAP 5 and 6.
					if ((Gm.AUTO_MAP == 6)
							&& this.MapViewFloor == this.Dfloor) {
						mp.set("mapLocation", this.Dx + ","
								+ this.Dy + ","
								+ this.Ddirection
								+ "," + this.FloorMinMax[0] + ","
								+ this.FloorMinMax[1] + ","
								+ this.MapViewFloor + "");
					} else if ((Gm.AUTO_MAP == 5)
							&& this.MapViewFloor == this.Dfloor) {
						mp.set("mapLocation", this.Dx + ","
								+ this.Dy + ",-1,"
								+ this.FloorMinMax[0] + ","
								+ this.FloorMinMax[1] + ","
								+ this.MapViewFloor + "");
					} else {
						mp.set("mapLocation", "-1,-1,-1,"
								+ this.FloorMinMax[0] + ","
								+ this.FloorMinMax[1] + ","
								+ this.MapViewFloor + "");
					}
					mp.paintRepaint();
				}
			}
			return;
		}//else if (mp.getValueStr("bgMode").equals("map") && !com.equals("")) {

		// key actions while walking
		if (com.equals("Up")) { // up direction

			mp.clear("aLine");
			mp.clear("textTopAll");

			// Up walks only through an open front, MpWall[0] == 0. The target is marked explored
			// first; a warp space moves the party straight to its target without calling move, and
			// a '5' front wall shows the shutter message.
			if ((this.MpWall[0] == 0)) {
				this.pointCheck("advance");
				Gm.SOUND.sePlay("walk");

				if (this.FrontSpace.charAt(0) == 'W') { // warp
					int[] warp = this.warpPoint(this.FrontSpace);
					this.PreX = (byte) warp[0];
					this.PreY = (byte) warp[1];
					Gm.PARTY[this.Pt].setValue("x", warp[0]);
					Gm.PARTY[this.Pt].setValue("y", warp[1]);
					Gm.EH.setFlag("warp", true);

				} else {

					if (this.FrontWall.charAt(0) == '5') {
						mp.set("aLine", Gm.DEFAULT_MESAGE
								.get("SHUTTER"));
						Gm.SOUND.sePlay("shutter");
					}

					this.move("advance"); // call move method
				}
			} else {
				mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				mp.paintRepaint();
				Gm.SOUND.sePlay("wall");
			}

		} else if (com.equals("RealEnter") || com.equals("Enter")) { // enter
			// advance, or go through the door in front

			mp.clear("aLine");
			mp.clear("textTopAll");

			// Enter also goes through doors (MpWall 2 or 3), but refuses a '6' door whose number
			// is in 0..63 and not yet picked.
			if ((this.MpWall[0] == 0)) {
				this.pointCheck("advance");
				Gm.SOUND.sePlay("walk");
				if (this.FrontSpace.charAt(0) == 'W') { // warp
					int[] warp = this.warpPoint(this.FrontSpace);
					this.PreX = (byte) warp[0];
					this.PreY = (byte) warp[1];
					Gm.PARTY[this.Pt].setValue("x", warp[0]);
					Gm.PARTY[this.Pt].setValue("y", warp[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					if (this.FrontWall.charAt(0) == '5') {
						mp.set("aLine", Gm.DEFAULT_MESAGE
								.get("SHUTTER"));
						Gm.SOUND.sePlay("shutter");
					}
					this.move("advance");
				}

			} else if ((this.MpWall[0] == 2) || (this.MpWall[0] == 3)) {
				// the third field of FrontWall is the door number
				if (((this.FrontWall.charAt(0) == '6') &&
						Integer.parseInt(this.FrontWall.split(",")[2]) > -1
						&& Integer.parseInt(this.FrontWall
								.split(",")[2]) < 64
								&& !this.LockedDoor[this.DungeonNumber][this.Dfloor][Integer
								                                                     .parseInt(this.FrontWall
								                                                    		 .split(",")[2])])) {

					mp.set("aLine", Gm.DEFAULT_MESAGE
							.get("DOOR_LOCKED"));
					mp.paintRepaint();
					Gm.SOUND.sePlay("wall");
				} else {
					this.pointCheck("advance");
					Gm.SOUND.sePlay("kickdoor");
					if (this.FrontSpace.charAt(0) == 'W') { // warp
						int[] warp = this.warpPoint(this.FrontSpace);
						this.PreX = (byte) warp[0];
						this.PreY = (byte) warp[1];
						Gm.PARTY[this.Pt].setValue("x", warp[0]);
						Gm.PARTY[this.Pt].setValue("y", warp[1]);
						Gm.EH.setFlag("warp", true);
					} else {
						this.move("advance"); // call move method
					}
				}

			} else {
				mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				mp.paintRepaint();
				Gm.SOUND.sePlay("wall");
			}

		} else if (com.equals("ShiftLeft")) { // move left
			mp.clear("aLine");
			mp.clear("textTopAll");

			// Side steps use MpWall[1] and MpWall[2] and never go through doors.
			if ((this.MpWall[1] == 0)) {

				this.pointCheck("advanceLeft");
				Gm.SOUND.sePlay("walk");
				if (this.LeftSpace.charAt(0) == 'W') { // warp
					int[] warp = this.warpPoint(this.LeftSpace);
					this.PreX = (byte) warp[0];
					this.PreY = (byte) warp[1];
					Gm.PARTY[this.Pt].setValue("x", warp[0]);
					Gm.PARTY[this.Pt].setValue("y", warp[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					this.move("advanceLeft"); // call move method
				}
			} else {
				mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));

				mp.paintRepaint();
				Gm.SOUND.sePlay("wall");
			}
		} else if (com.equals("ShiftRight")) { // move right
			mp.clear("aLine");
			mp.clear("textTopAll");

			if ((this.MpWall[2] == 0)) {
				this.pointCheck("advanceRight");
				Gm.SOUND.sePlay("walk");
				if (this.RightSpace.charAt(0) == 'W') { // warp
					int[] warp = this.warpPoint(this.RightSpace);
					this.PreX = (byte) warp[0];
					this.PreY = (byte) warp[1];
					Gm.PARTY[this.Pt].setValue("x", warp[0]);
					Gm.PARTY[this.Pt].setValue("y", warp[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					this.move("advanceRight"); // call move method
				}
			} else {
				mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				mp.paintRepaint();
				Gm.SOUND.sePlay("wall");
			}

		} else if (com.equals("Right")) { // turn right
			mp.clear("aLine");
			mp.clear("textTopAll");
			Gm.SOUND.sePlay("walk");
			this.move("rightTurn");
		} else if (com.equals("Down")) { // move down
			mp.clear("aLine");
			mp.clear("textTopAll");

			// call "back" method
			Gm.EH.setFlag("backCheck", true);
			// Stepping back is not done here; these flags pass it on, and backCheck also keeps
			// move from checking for an encounter.
			Gm.EH.setFlag("back", true);

		} else if (com.equals("Left")) { // turn left
			mp.clear("aLine");
			mp.clear("textTopAll");

			Gm.SOUND.sePlay("walk");
			this.move("leftTurn");
		} else if (com.equals("Escape") || com.equals("Cancel")) { // open camp
			// Opening camp records whether the status box was up and may save. NotSe silences the
			// confirm sound for this key only and is reset at the end of keyPress.
			Gm.EH.setStopKey("Camp");
			mp.clear("aLine");
			mp.clear("textTopAll");

			if (mp.getValueStr("partyStatus").equals("")) {
				this.PartyStatus = false;
			} else {
				this.PartyStatus = true;
			}
			if(Gm.SAVE_CAMP) Gm.save("The camp is put");
			if (!this.NotSe) {
				Gm.SOUND.sePlay("enter");
			}
			this.modeSet("camp", 0, true);

			Gm.EH.clearStopKey();

		} else if (com.equals("Status")) { // toggle party status
			if (mp.getValueStr("partyStatus").equals("")) {
				Gm.PARTY[Gm.getActiveParty()].statusSet();
			} else {
				Gm.FRAME.MP.clear("partyStatus");
			}

			mp.paintRepaint();

		} else if (com.equals("SubMenu")) { // in order to open subMenu
			mp.clear("aLine");
			mp.clear("textTopAll");

			if (mp.getValueStr("partyStatus").equals("")) {
				this.PartyStatus = false;
			} else {
				this.PartyStatus = true;
			}

			Gm.SOUND.sePlay("enter");

			this.modeSet("subMenu", 0, true);

		} else if (com.equals("Map") && !(Gm.AUTO_MAP_DARK_ZONE && (this.Space[this.Dfloor][this.Dx][this.Dy].charAt(0) == '1'))) {
			/*
			 * in order to open map
			 * AUTO_MAP_ITEM	"" => no item needed ; otherwise the party needs the map item
			 * AUTO_MAP_FLAG	true => game flag 1001 must be set
			 */
			boolean itemCheck = false;
			// Map access: with AUTO_MAP_ITEM empty and AUTO_MAP_FLAG off it is always allowed, the
			// flag alone requires game flag 1001, the item alone requires checkAutoMapItem, and
			// both together require both. The key does nothing on a '1' space while
			// AUTO_MAP_DARK_ZONE is on.
			if ((Gm.AUTO_MAP_ITEM.equals("")) && (!Gm.AUTO_MAP_FLAG)) {
				itemCheck = true;
			} else if ((Gm.AUTO_MAP_ITEM.equals("")) && (Gm.AUTO_MAP_FLAG)) {
				if (Gm.getValueBoolean("gameFlag", 1001)) {
					itemCheck = true;
				}
			} else if ((!Gm.AUTO_MAP_ITEM.equals("")) && (!Gm.AUTO_MAP_FLAG)) {
				if (Gm.checkAutoMapItem(Gm.getActiveParty())) {
					itemCheck = true;
				}
			} else if (Gm.getValueBoolean("gameFlag", 1001)) {
				if (Gm.checkAutoMapItem(Gm.getActiveParty())) {
					itemCheck = true;
				}
			}
			if ((Gm.AUTO_MAP > 0)
					&& Gm.getValueBoolean("mapView")
					&& itemCheck) {
				mp.clear("aLine");
				mp.clear("textTopAll");

				if (Gm.AUTO_MAP_TRAP) {
					mp.setValueBoolean("trapView", true);
				} else {
					mp.setValueBoolean("trapView", false);
				}

				this.MapViewFloor = this.Dfloor;
				// A floor is listed when any cell of it is explored, and the current floor always
				// is. Example: marks on indexes 0 and 2 with the party on 3 let the arrows visit
				// 0, 2 and 3.
				this.MapFloor = new boolean[this.FloorMinMax[2]];
				boolean check = false;
				for (int i = this.FloorMinMax[2] - 1; i >= 0; i--) {
					check = false;
					this.MapFloor[i] = check;
					for (int a = 0; a < this.Width; a++) {
						if(check) {break;}
						for (int b = 0; b < this.Height ; b++) {
							if (this.CheckedSpace[this.DungeonNumber][i][a][b]) {
								check = true;
								this.MapFloor[i] = check;
								break;
							}
						}
					}
				}
				this.MapFloor[this.Dfloor] = true; // present floor is displayed

				this.mpMapSet(this.MapViewFloor);

				mp.bgSet("map", "");

				if (!this.Name.equals("")) {
					mp.set("location", this.Name);
				}

				// AUTO_MAP 1 and 4 show no marker, 2 and 5 the position, 3 and 6 the position and
				// facing; 4 to 6 also allow switching floors with the arrows.
				if ((Gm.AUTO_MAP == 1)
						|| (Gm.AUTO_MAP == 4)) {
					mp.set("mapLocation", "-1,-1,-1,"
							+ this.FloorMinMax[0] + ","
							+ this.FloorMinMax[1] + ","
							+ this.Dfloor + "");
					mp.paintRepaint();
				} else if ((Gm.AUTO_MAP == 2) || (Gm.AUTO_MAP == 5)) {
					mp.set("mapLocation", this.Dx + ","
							+ this.Dy + ",-1,"
							+ this.FloorMinMax[0] + ","
							+ this.FloorMinMax[1] + ","
							+ this.Dfloor + "");
					mp.paintRepaint();

					Gm.EH.setValue("loopCount", 0);
					Gm.EH.setString("loop", "mapLocation");
					Gm.EH.setFlag("loop", true);
				} else { // 3, 6
					mp.set("mapLocation", this.Dx + ","
							+ this.Dy + ","
							+ this.Ddirection + ","
							+ this.FloorMinMax[0] + ","
							+ this.FloorMinMax[1] + ","
							+ this.Dfloor + "");
					mp.paintRepaint();

					Gm.EH.setValue("loopCount", 0);
					Gm.EH.setString("loop", "mapLocation");
					Gm.EH.setFlag("loop", true);
				}

			} else if ((Gm.AUTO_MAP == 2)
					|| (Gm.AUTO_MAP == 3)
					|| (Gm.AUTO_MAP == 5)
					|| (Gm.AUTO_MAP == 6)) {
				// Without mapView, modes 2, 3, 5 and 6 show a text location instead: the name, the
				// facing for 3 and 6, the coordinates and the floor.
				if (!Gm.getValueBoolean("mapView") && itemCheck) {
					mp.clear("aLine");
					mp.clear("textTopAll");
					String facing = Gm.DEFAULT_MESAGE
							.get("FACING");
					if (this.Ddirection == 0) {
						facing = Gm.replaceStr(facing,
								"\\[direction\\]", Gm.DEFAULT_MESAGE
								.get("NORTH"));
					} else if (this.Ddirection == 1) {
						facing = Gm.replaceStr(facing,
								"\\[direction\\]", Gm.DEFAULT_MESAGE
								.get("EAST"));
					} else if (this.Ddirection == 2) {
						facing = Gm.replaceStr(facing,
								"\\[direction\\]", Gm.DEFAULT_MESAGE
								.get("SOUTH"));
					} else {
						facing = Gm.replaceStr(facing,
								"\\[direction\\]", Gm.DEFAULT_MESAGE
								.get("WEST"));
					}
					StringBuffer sb;

					if (!this.Name.equals("")) {
						sb = new StringBuffer("[");
						sb.append(this.Name);
						sb.append("]<br>");
					} else {
						sb = new StringBuffer("");
					}
					if ((Gm.AUTO_MAP == 3)
							|| (Gm.AUTO_MAP == 6)) {
						sb.append(facing);
						sb.append("<br>");
					}
					String point2 = Gm.DEFAULT_MESAGE
							.get("TO_EAST_NORTH");
					point2 = Gm.replaceStr(point2,
							"\\[eastPoint\\]", this.Dx + "");
					point2 = Gm.replaceStr(point2,
							"\\[northPoint\\]", this.Dy + "");
					sb.append(point2);
					sb.append("<br>");
					String floor = Gm.DEFAULT_MESAGE.get("FLOOR");
					// Real floor label: with floors -3 to 2, index 1 gives -2, shown as "B2F";
					// index 3 gives 0, raised to 1 and shown as "1F".
					int realfloor = this.FloorMinMax[0]
					                                 + this.Dfloor;
					if ((this.FloorMinMax[0] < 0) && (realfloor>=0)) {
						realfloor++;
					}
					StringBuffer sb2 = new StringBuffer("");
					if (realfloor < 0) {
						sb2.append("B");
						sb2.append(String.valueOf(realfloor * -1));
					} else {
						sb2.append(String.valueOf(realfloor));
					}
					sb2.append("F");
					sb.append(Gm.replaceStr(floor,
							"\\[floor\\]", sb2.toString()));
					mp.setValueBoolean("locationText", true);
					mp.messageLineSet(5, "dungeon");
					mp.set("throughMessage", sb.toString());
					mp.paintRepaint();
				}
			}

		}

		// NotSe applies to one key press only.
		NotSe = false;
		Gm.EH.setFlag("keyNot", true);
	}


	public void reset() {
		// Clears the mode and the flags. Map data, position caches and menu arrays are left as
		// they are.
		this.Mode = "";
		this.ReturnClass = "";
		this.SelLinkComment = "";
		this.PartyStatus = false;
		this.StatusItem = false;
		this.EventFlag = false;
		this.EventFlag2 = false;
		this.ChangePc = false;
		this.Annihilate = false;
		this.ReturnDungeon = false;
		this.OtherDungeon = false;
		this.NotSe = false;
		this.EventSecondTime = false;
	}
}
