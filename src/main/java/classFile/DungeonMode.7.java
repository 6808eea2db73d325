package classFile;

import java.util.ArrayList;

public class DungeonMode {
  private GameMode Gm;
  private byte[] FloorMinMax = new byte[3];
  private byte DungeonNumber;
  private String[][][] Space;
  private boolean[] FloorMusicCheck;
  private boolean[][][] SecretDoor;
  private boolean[][][] LockedDoor;
  private String FrontWall = "0";
  private String Mode;
  private String[] OldSel;
  private String ReturnClass = "";
  private String SelLinkComment;
  private String[] FloorMusic;
  private String Music;
  private String[] Flag;
  private String[] EventAry;
  private boolean PartyStatus;
  private boolean StatusItem = false;
  private boolean ChangePc = false;
  private boolean SubweaponFlag = false;
  private boolean[] Light;
  private boolean ViewStatus;
  private byte NextX;
  private byte NextY;
  private byte NextFloor;
  private byte Pt;
  private byte Dfloor;
  private byte Dx;
  private byte Dy;
  private byte Ddirection;
  private byte PreX;
  private byte PreY;
  private int[] SortData;
  private int[] SortResult;
  private int SelCom;
  private int SelPc;
  private int[] PreSel;
  private int[] MenuData;
  private int[] ComData;
  private int[] ComData2;
  private int Dvision;
  private int SelMember;
  private ArrayList<Integer> Stack;

  /**
   * Runs the action that was chosen in a menu.
   */
  public void selectAction(String actionStr) {
    MainPanel panel = Gm.FRAME.MP;
    String msg = "";
    // The action string is "name,sel[,pos1,pos2]"; when more than two fields are present both pos1
    // and pos2 must be given, or split[3] throws. Messages re-queued through keyInputWait and
    // sleepWait always carry all four fields.
    String[] split = actionStr.split(",");
    String action = split[0];
    int sel = Integer.parseInt(split[1]);
    int pos1 = -1;
    int pos2 = -1;
    if (split.length > 2) {
      pos1 = Integer.parseInt(split[2]);
      pos2 = Integer.parseInt(split[3]);
    }
    // Town callers reuse the camp inspect screens, so the party position is not refreshed for
    // them.
    if (!ReturnClass.startsWith("town")) {
      partyLocation();
    }

    if (action.equals("STAIRS")) {
      if (sel == 0) { // stairs
        // The highest floor index is the span between the floor bounds. When the range crosses
        // zero, one is taken off so that no slot is counted for a floor 0. For example, bounds -3
        // and 2 give max 5 - 1 = 4, so the indices run 0..4.
        int max = FloorMinMax[1] - FloorMinMax[0];
        if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
          max -= 1;
        }
        // A target index outside 0..max leaves the dungeon rather than changing floor.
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
          // The floor's flag string keeps "-" as its separator; it is rewritten to "<>" before
          // controlFlag reads it.
          Gm.controlFlag(Gm.replaceStr(Flag[NextFloor], "\\-", "<>")); // init flag
          panel.setDungeonImage(Gm.DUNGEON.getValueStr(
              "dungeonImage", NextFloor)); // dungeon image
          musicChangeFloor(Pt, NextFloor); // music change
          // PreX and PreY are set to the arrival square so that the move logic sees no step taken
          // on arrival.
          PreX = NextX;
          PreY = NextY;
          Gm.PARTY[Pt].setValue("x", NextX);
          Gm.PARTY[Pt].setValue("y", NextY);
          Gm.PARTY[Pt].setValue("floor", NextFloor);
          if (Gm.SAVE_FLOOR_MOVED) { // save when floor moved
            Gm.save("The floor is moved");
          }
          // The warp and keyNot flags are set last, after the party has its new floor and
          // position.
          Gm.EH.setFlag("warp", true);
          Gm.EH.setFlag("keyNot", true);
        }
      }
    } else if (action.equals("ELEVATOR")) {
      // The square's data is "<>"-separated, and field sel+1 holds "floor,x,y" for elevator choice
      // sel. Field 0 is not a destination.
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
      Gm.PARTY[Pt].setValue("floor", floor);
      PreX = Byte.parseByte(text3[1]);
      PreY = Byte.parseByte(text3[2]);
      Gm.PARTY[Pt].setValue("x", PreX);
      Gm.PARTY[Pt].setValue("y", PreY);
      Gm.EH.setFlag("warp", true);
      Gm.EH.setFlag("keyNot", true);
    } else if (action.equals("camp")) {
      panel.clear("textAll");
      // A negative selection, which is cancel, is treated the same as choosing the third entry,
      // End.
      if (sel < 0 || sel == 2) { // end
        Gm.EH.setStopKey("Camp end");
        panel.clear("location");
        panel.clear("textUnderAll");
        if (!PartyStatus) {
          panel.clear("partyStatus");
        }
        int dungeonNumber = Gm.PARTY[Pt].getValue("dungeonNumber");
        int floor = Gm.PARTY[Pt].getValue("floor");
        String music = Gm.DUNGEON_NEW_MUSIC[dungeonNumber][floor];
        // A per-dungeon override music wins. If there is none, the floor's own music is used when
        // the floor has one, and the dungeon default music otherwise.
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
          // A party-specific random music string holds its track in field 1. The -1 limit keeps
          // empty trailing fields, so field 1 exists even when it is blank.
          music = ranMusic.split(",", -1)[1];
        }
        Gm.SOUND.bgmPlay(music);
        if (Gm.SAVE_CAMP) {
          Gm.save("Camp end");
        }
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
        // Reordering needs at least two members; with fewer, the camp menu is shown again.
        if (Gm.PARTY[party].getMemberNum() < 2) { // reorder impossible
          modeSet("camp", 0, false);
        } else { // reorder start
          // SortData holds the new order by slot, with -1 meaning not yet chosen. Its six slots
          // match the largest party. Stack records the selection index chosen at each step so that
          // a cancel can undo it.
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
      if (sel > -1) {
        // A selection index is mapped to a command id through MenuData, because the menu shows
        // only the commands that are available. Negative values are passed through unchanged.
        sel = MenuData[sel];
      }
      // Values below -1 mean returning after a message, with the cursor restored to pos1.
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
          msg = Gm.DEFAULT_MESAGE.get("BE_DOOR");
        }
        // secret door
        else if (FrontWall.charAt(0) == '3') {
          split = FrontWall.split(",");
          int va = -1;
          // A secret door "3,x,id" with an id in 0..63 is tracked per dungeon and floor, both here
          // and in Sd. Any other form just turns the wall into a plain door for this view.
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
        // The -2 value makes the next key return to the submenu with the cursor on entry 0 (Find
        // Door).
        panel.set("keyInputWait", "dungeon<>subMenu,-2,0,0");
        panel.paintRepaint();
      } else if (sel == 1) { // pick locked door
        int va = -1;
        // door
        if (FrontWall.charAt(0) == '6') {
          split = FrontWall.split(",");
          // A locked door wall is "6,level,id". The level plus the party's lockedDoor bonus,
          // floored at 0, is the difficulty given to the pick probability formula.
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
              int num = Integer.parseInt(split[1])
                  + Gm.PARTY[va].getValue("lockedDoor");
              if (num < 0)
                num = 0;
              split[1] = String.valueOf(num);
              // The initial cursor is placed on the member most likely to succeed.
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
        // In this block, -1 means there is no door and -2 means the door is already open or
        // unlocked.
        if (va < 0) {
          if (va == -1) { // no door
            msg = Gm.DEFAULT_MESAGE.get("NO_DOOR");
          } else if (va == -2) {
            msg = Gm.DEFAULT_MESAGE.get("DOOR_UNLOCKED");
          }
          panel.set("text", msg + "<>center<>1<>-1");
          // The cursor index for Pick Door depends on whether Find Door is shown above it.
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
        // The search runs as an animation. PreSel[4] counts ticks 0, 1 and 2, which show the dots,
        // and the result appears on tick 3.
        if (PreSel[4] == 3) { // member select
          int party = Gm.getActiveParty();
          int dungeonNumber = Gm.PARTY[party]
              .getValue("dungeonNumber");
          int floor = Gm.PARTY[party].getValue("floor");
          int x = Gm.PARTY[party].getValue("x");
          int y = Gm.PARTY[party].getValue("y");
          Stack = new ArrayList<Integer>();
          int lng = Gm.getPcMax();
          for (int i = 0; i < lng; i++) { // search members
            int party2 = Gm.PC[Gm.getPcNum(i)]
                .getValue("party");
            // Only members of other parties that exist (party index of 0 or more) and stand on the
            // same dungeon floor are candidates, and pcSearch then decides whether they are in
            // range.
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
            // The list is padded to 16 lines so that the text box keeps a fixed height.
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
          // Each tick re-enters this handler after 500 ms through sleepWait, with the submenu
          // index of PC search so the same branch runs.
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
          // The command id is passed here as a raw selection index and is mapped through MenuData
          // again. This relies on the index of PC search being equal to the count of door commands
          // shown.
          Gm.EH.sleepWait("dungeon", "subMenu," + va + ",0,0", 500);
          panel.paintRepaint();
        }
      } else if (sel == 3) { // member remove
        int party = Gm.getActiveParty();
        if (Gm.PARTY[party].getMemberNum() < 2) { // remove impossible
          // The index of Remove Member is one past PC search, so its base is 1 plus the door
          // commands.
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
        // Changes to town mode: optional spell effects are cleared, the active party is chosen
        // again, the game is saved, and control passes to the castle town.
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
        // A party already has six members, so no one can be added.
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
          // The found PC is moved out of its own party before being added to the active one.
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
            // The cursor is kept inside the shorter list. The search is then run again to rebuild
            // the candidate list.
            if (PreSel[0] >= SortData.length - 1) {
              PreSel[0]--;
            }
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
        // Because the list has one member fewer, a cursor that was on the last member moves back
        // by one.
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
        int num = Integer.parseInt(split2[1]) + Gm.PARTY[party].getValue("lockedDoor");
        if (num < 0)
          num = 0;
        split2[1] = String.valueOf(num);
        String str2 = Gm.replaceStr(Gm.PICK_DOOR_PROB, "trap\\.lv", split2[1]);
        int prob = Gm.pcCalculation(str2, Gm.PARTY[party].getMember(sel));
        if (Gm.DEBUG && Gm.FRAME.DebugView) {
          System.out.println("pick rate: " + prob + "%");
        }
        // A probability of 0 is reported as too hard, without a roll. Otherwise the lock opens
        // when the probability is at least a 1-100 die roll, so 100 always succeeds.
        if (prob == 0) {
          msg = Gm.DEFAULT_MESAGE.get("TOO_HARD");
        } else if (prob >= Gm.dice(1, 100)) { // unlock
          va = Integer.parseInt(split2[2]);
          // The unlocked state is written both to the live array and to Sd.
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
        // The same selected member is passed again, so that the next tick picks with that member.
        sb = new StringBuffer("pickLock,");
        sb.append(String.valueOf(sel));
        sb.append(",0,0");
        Gm.EH.sleepWait("dungeon", sb.toString(), 500);
        panel.paintRepaint();
      }
    } else if (action.equals("reorder")) {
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
        int num = 0;
        // selected member status
        for (int i = 0; i < lng; i++) {
          // A member already in SortData is skipped. If the member has not been placed, it goes
          // into the first free slot.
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
          // Filling the last slot writes the new order to the party and ends the reorder.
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
        if (num == 1) {
          // The cursor moves forward, with wrap-around, to the next member that has not been
          // placed. This is bounded at six tries, the party size limit.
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
        // Cancelling with nothing placed leaves the reorder. Otherwise the last placed member is
        // taken out and the cursor returns to where that member was chosen.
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
      // A selection outside ComData is treated as command 6, which is back.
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
      // ComData[sel] would still go out of range when sel is at least ComData.length. Only
      // negative values are guarded here.
      if (sel < 0 || ComData[sel] == 6) { // back
        sb = new StringBuffer(ReturnClass);
        sb.append(",");
        sb.append(String.valueOf(SelPc));
        panel.set("status", sb.toString());
        panel.paintRepaint();
      } else if (ComData[sel] == 1) { // item
        PreSel[3] = 0;
        PreSel[4] = 0;
        int lng2 = model.getItemNum();
        Stack = new ArrayList<Integer>();
        // Stack is filled in reverse display order and then read out backwards, so the menu reads:
        // use or inspect, trade, identify, drop, sort, leave. Drop needs at least one item and
        // sort needs at least two.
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
        // Identify is offered only to a class that may identify, in normal state, when the party
        // holds some undecided item.
        if (b && model.getValue("state") == 0 && num == 1) {
          Stack.add(Integer.valueOf(5));
        }

        // trade
        Stack.add(Integer.valueOf(3));

        // use in the dungeon, otherwise inspect
        int va = -1;
        if (lng2 > 0) {
          if (ReturnClass.equals("dungeon")) {
            // Items cannot be used on a square where spellUsedCheck returns 1 or 2.
            va = spaceSpellUsedCheck(Dfloor, Dx, Dy);
          }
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
        // The remembered cursor is kept only when it still points at the same command id,
        // PreSel[2], because the list changes with each PC's inventory.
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
        int party = Gm.getActiveParty();
        // Consolidation pools all the members' gold into the selected PC, setting each member's
        // gold to 0 first.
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
        // SelCom 0 opens spell type 1, and the other commands open type 0.
        if (SelCom == 0) {
          spellKind = 1;
        } else {
          spellKind = 0;
        }
        panel.spellSelectSet(model, spellKind);
      }
    } else if (action.equals("campInspectItem")) {
      panel.clear("textAll");
      StringBuffer sb = new StringBuffer(ReturnClass);
      sb.append(",");
      sb.append(String.valueOf(SelPc));
      panel.set("status", sb.toString()); //status
      PreSel[1] = sel;
      // This range check is made against ComData although the index is into ComData2.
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
          // The trade partner starts as the next member, wrapping to the first. The cursor starts
          // on the PC's last item, or on 0 when the PC has no items.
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
          // Each entry in the identify list is encoded as memberIndex*100 + itemSlot. For example,
          // 203 is slot 3 of party member 2. Item slots must therefore stay below 100.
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
          // Only identified items expose their item id for help text; -1 hides it.
          if (model.getValue("itemDecided", i) == 1) {
            SortData[i] = model.getValue("item", i);
          } else {
            SortData[i] = -1;
          }
        }
        byte num = Gm.CLASS_ITEM[model.getValue("pcClass")];
        int lng3 = selData2.length;
        // The list is padded to the class's item capacity so that the box keeps a fixed size.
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
            // putItem(-1, 0) is a check for free space. When there is room the item is moved
            // across; otherwise it is swapped with the partner's tradeable item.
            if (model2.putItem(-1, 0)) { // trade
              model2.putItem(num, model.getValue("itemDecided",
                  sel));
              model.deleteItem(sel);
              int lng1 = model.getItemNum();
              int lng2 = model2.getItemNum();
              // When the source runs out of items, the cursor moves to the partner's last item and
              // pos2 switches sides.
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
      if (sel == -2) { // init
        va = 0;
      } else if (sel >= 0) {
        // item add
        int size1 = Stack.size();
        int a = 1;
        for (int i = 0; i < size1; i++) {
          // Each item slot is added to the order only once.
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
        // When every slot has been picked, the items are rewritten in the picked order, together
        // with their equip and identified states, through temporary arrays so that no source slot
        // is overwritten before it is read.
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
          // The cursor moves forward, with wrap-around, to the next slot not yet picked. The loop
          // ends because at least one slot is still unpicked.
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
        // Cancel removes the last picked slot, or leaves when none is picked.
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
          // An item's USE string is "kind</>data". With no separator it is treated as kind 4,
          // which is not usable. Kinds 0 and 1 open spell selection.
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
          if (va > 0) {
            // message, item select again
            msg = Gm.DEFAULT_MESAGE.get("DROP_WHICH");
            panel.set("text", msg + "<>center<>-1<>-1");
            panel.set("text", OldSel[1] + "<>center<>2<>-1");
            // Equip values 1 and 3 mean worn (main or subweapon), and 2 means cursed. Neither can
            // be dropped.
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
            int floor = Gm.PARTY[Gm.getActiveParty()].getValue(
                "dungeonNumber");
            String str = String.valueOf(floor) + ","
                + String.valueOf(num);
            // The dropped-item list holds at most 1000 entries, and the oldest entry is removed
            // first.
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
            // The visible 14-line window of the identify list is rebuilt from PreSel[4], the top
            // row, after a try.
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
              // A cursed item held by another member is first moved to the identifier: into a free
              // slot, or by swapping it for a tradeable item. When neither is possible it is lost.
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
                // When the identifier already has a cursed item of this type, the new item is
                // destroyed, and any swapped item is given back.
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
          // The identify list is shown again only after a plain success or failure that still
          // leaves undecided items. A curse or fear returns to the member menu.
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
      if (Gm.ITEM_EQUIP_LIST.length == 0) { // back
        modeSet("campInspectMenu", PreSel[0], false);
      } else if (sel < -1) { // next equipment kind
        if (PreSel[3] < Gm.ITEM_EQUIP_LIST.length) { // item select
          String str = Gm.DEFAULT_MESAGE.get("EQUIP_SELECT"); // message, item select
          int num = Gm.ITEM_EQUIP_LIST[PreSel[3]];
          // Equip kinds are stepped through by PreSel[3]. After the weapon, when a one-handed
          // weapon that is not cursed allows it, the index is stepped back once to ask for a
          // subweapon (SubweaponFlag), and the next pass goes on to armor.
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
          // The shield step is skipped when a two-handed weapon or a subweapon is held.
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
          for (int i = 0; i < lng2; i++) {
            ItemModel itemModel = Gm.ITEM[model.getValue("item", i)];
            if (SubweaponFlag) {
              // Subweapon candidates are weapons of WEAPON_TYPE 2 that are free or already worn as
              // a subweapon. A "-" in EQUIP_REQ_CLASS removes an item from the equip lists.
              if (itemModel.TYPE == 0 && (itemModel.WEAPON_TYPE == 2
                  && (model.getValue("equip", i) == 0 || model.getValue("equip", i) == 3)
                  && itemModel.EQUIP_REQ_CLASS.indexOf("-") < 0)) {
                Stack.add(Integer.valueOf(i));
              }
            } else if (itemModel.TYPE == num && itemModel.EQUIP_REQ_CLASS.indexOf("-") < 0) {
              Stack.add(Integer.valueOf(i));
            }
          }
          // The final -1 entry stands for unequipping this slot.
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
          int lng2 = model.getItemNum();
          Stack = new ArrayList<Integer>();
          int va = -1;
          // When every kind is done, items with an SP effect that this PC can use are queued for
          // the yes/no prompts, except on squares that block spells.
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
        // A cursed item of this kind cannot be changed; the slot is skipped with a message.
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
              // A cursed pick is locked on with equip 2. As a subweapon it also removes the main
              // weapon.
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
      // Town callers and an empty queue go straight back. Otherwise the queue is processed one
      // item at a time.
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
        // Gold events carry their cost in field 1 of "<*>"-separated fields. A member who cannot
        // pay counts as a refusal.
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
        int itemNum = 0;
        for (int i = 0; i < lng2; i++) {
          // Only unequipped items can be handed over. The second loop tests <= 0, which matches
          // this count only while equip values are never negative.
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
              // SortResult maps each filtered list row back to the real inventory slot.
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
        // The event string lists the accepted item ids. It is turned into a comma list before
        // matching, and only a listed item is taken.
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
}
