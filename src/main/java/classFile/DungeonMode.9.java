package classFile;

public class DungeonMode {


	private GameMode Gm;
	private byte Width, Height;
	private byte[] FloorMinMax = new byte[3]; // 0...floorMin[-], 1...floorMax[+], 2...(floor max - floor min + 1)
	private byte DungeonNumber;
	private String[][][] Space; 		// [floor number][width number][height number]

	// flags
	private boolean[][][][] CheckedSpace; // [dungeon number][floor number][width number][height number]
	private boolean[][][] LockedDoor;	// [dungeon number][floor number][door number]

	// direction information
	private byte[] MpWall = new byte[28]; 	// 0...front, 1...left, 2...right, ...
	private String FrontWall = "0";			// value of front wall
	private String FrontSpace = "0"; 		// value of front space
	private String LeftSpace = "0";
	private String RightSpace = "0";

	// variable information
	private String Mode;							// current sub mode, "" while walking
	private String ReturnClass = "";
	private String SelLinkComment; 							// return value from other class
	private String Name; 									// dungeon name
	private String[] Flag; 									// flags applied per floor
	private boolean PartyStatus; 							// true => party status is on, false => party status is off
	private boolean StatusItem = false; 					// true => "item" is open by status system
	private boolean ChangePc = false; 						// true => pc is changed (swap, throw), false => pc is not changed
	private boolean NotSe = false; 								// true => not sound effect, false=> sound effect
	private boolean OtherDungeon = false; 						// true => map dungeon & original dungeon are different, false => map dungeon & original dungeon are same
	private boolean Annihilate = false; 						// true => is annihilated, false => not is annihilated
	private boolean[] Light; 								// true => the floor is lighted, false => the floor is dark
	private boolean ReturnDungeon = false; 					// true => return ground dungeon, false => non
	private boolean[] MapFloor; 							// floors view map; true => the floor has discovery; false => the floor has no discovery
	private boolean EventFlag; 								// this.keyPress is stopped by event
	private boolean EventFlag2;								// loop is stopped by event
	private boolean EventSecondTime = false;
	private byte NextX, NextY, NextFloor; // keep information for chute
	private byte MapViewFloor; // which floor's map is shown
	private byte Pt; // party num
	private byte Dfloor, Dx, Dy, Ddirection; // party floor, position and direction
	private byte PreX, PreY; // unit x, unit y before move
	private int SelCom; // return value from other class
	private int SelPc;									// select PC num
	private int[] PreSel; 									// keep: shop category, castle town coordinates number, party command
	private int Dvision; // keep information for chute



	public void keyPress(String com){

		MainPanel mp = Gm.FRAME.MP;
		int [] point = new int[2];

		if (EventFlag) {
			return;
		}

		if (this.Mode.equals("annihilate")) {
			this.Mode = "";
			mp.clear("cg");
			mp.setValueBoolean("viewCg", false);

			Gm.setActiveParty(Gm.checkActiveParty()); // make alive party element change.

			// put off party status.
			mp.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
			mp.bgSet("frame", "");

			Gm.TOWN.modeSet("castleTown", 0, true);
			Gm.EH.setFlag("keyNot", true);
			return;
		}

		// check select party
		partyLocation();

		// return to ground when ReturnDungeon is set
		if (ReturnDungeon) {
			ReturnDungeon = false;

			Gm.SOUND.sePlay("spell");
			returnGround(); // return party to ground
			return;
		}

		// party status command

		if (this.Mode.equals("status")) {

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
			mp.clear("aLine");

			// A negative NextFloor means the chute leads out of the dungeon, so it is checked
			// before NextFloor is used as an index into Light, Flag and CheckedSpace below.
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

			com = "";

			// PreX/PreY are set to the landing square so the next move starts from there and not
			// from the chute square.
			this.PreX = this.NextX;
			this.PreY = this.NextY;
			Gm.PARTY[this.Pt].setValue("x", this.NextX);
			Gm.PARTY[this.Pt].setValue("y", this.NextY);
			Gm.PARTY[this.Pt].setValue("floor", this.NextFloor);
			// The square is marked visited both here and in Gm.Sd, so both copies of the map
			// agree.
			if (!this.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY]) {
				this.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY] = true;
				Gm.Sd.CheckedSpace[this.DungeonNumber][this.NextFloor][this.NextX][this.NextY] = true;
			}

			Gm.EH.setFlag("chute", false);

			// Annihilation is handled only after the party has been placed on the new floor, and
			// it skips the floor-move save and the warp flag.
			if (this.Annihilate) {
				this.annihilateProcessing();
				return;
			}

			// auto save when the chute leads to another floor
			if(Gm.SAVE_FLOOR_MOVED){
				Gm.save("The floor is moved");
			}

			// The warp flag lets the event loop finish the jump; it is raised for every chute that
			// stays in the dungeon.
			Gm.EH.setFlag("warp", true);

		}//		end of chute

		else if (mp.getValueStr("bgMode").equals("map") && !com.equals("")) {
			// while the map is shown: arrow keys switch floors (AUTO_MAP >= 4), closing keys return to the view
			if (com.equals("RealEnter") || com.equals("Enter") || com.equals("Escape")
					|| com.equals("Cancel") || com.equals("Map")
					|| (Gm.AUTO_MAP < 4)) {
				// return view image
				Gm.EH.setFlag("loop", false);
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
				// cFloor keeps the old floor so the map is redrawn only when the floor really
				// changed; a key with no discovered floor in that direction does nothing.
				byte cFloor = this.MapViewFloor;
				if (com.equals("Up")) {
					// Up and Down step to the next discovered floor above or below, skipping
					// floors not found yet. Right jumps to the lowest index and Left to the
					// highest.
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

					// The party mark is drawn only when its own floor is shown: AUTO_MAP 6 draws
					// position and facing, 5 draws position only, and any other value sends -1 for
					// all three.
					if ((Gm.AUTO_MAP == 6)
							&& this.MapViewFloor == this.Dfloor) {
						// Fields of mapLocation: x, y, direction (-1 to hide), floor min, floor
						// max, shown floor index.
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

			// MpWall[0] == 0 means nothing blocks the front. Walking into a 'W' square jumps to
			// its warp point and does not call move.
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

					// A front wall whose code starts with '5' is a shutter, so the message and
					// sound play, but the party still moves.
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
								.split(",")[2]) < 32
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
			Gm.EH.setFlag("back", true);

		} else if (com.equals("Left")) { // turn left
			mp.clear("aLine");
			mp.clear("textTopAll");

			Gm.SOUND.sePlay("walk");
			this.move("leftTurn");
		} else if (com.equals("Escape") || com.equals("Cancel")) { // open camp
			Gm.EH.setStopKey("Camp");
			mp.clear("aLine");
			mp.clear("textTopAll");

			// PartyStatus records whether the status panel was open, so the same state can be
			// restored when the camp closes.
			if (mp.getValueStr("partyStatus").equals("")) {
				this.PartyStatus = false;
			} else {
				this.PartyStatus = true;
			}
			// The save happens before the camp opens, so it holds the state as it was in the maze.
			if(Gm.SAVE_CAMP) Gm.save("The camp is put");
			if (!this.NotSe) {
				Gm.SOUND.sePlay("enter");
			}
			this.modeSet("camp", 0, true);

			// The stop key "Camp" is set only while the camp is being opened, so other keys are
			// ignored until modeSet returns.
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
			// Map access: no item and no flag means it is always allowed; with the flag set, game
			// flag 1001 is needed; with an item set, the party needs that map item; with both set,
			// both are needed.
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
				// MapFloor is rebuilt each time the map opens. A floor counts as discovered if any
				// of its squares is in CheckedSpace, and the current floor always counts, even
				// when nothing on it is marked yet.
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

					// Modes 2, 3, 5 and 6 start the "mapLocation" loop from count 0 so the party
					// mark keeps being redrawn; modes 1 and 4 draw a map with no mark.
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
					// Floor index is turned into a label with no floor 0 when the dungeon has
					// basements. Example: FloorMinMax[0] = -2 gives index 0 -> B2F, 1 -> B1F, 2 ->
					// 1F.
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

		// NotSe is cleared after every handled key, so a silent camp open lasts for one key only.
		NotSe = false;
		Gm.EH.setFlag("keyNot", true);
	}


	/**
	 * Clears the mode and the per-visit flags. Position, floor, maps and door state are left as
	 * they are.
	 */
	public void reset() {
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
