package classFile;

import java.util.ArrayList;
import java.util.HashMap;

public class TownMode {
  private GameMode Gm;
  private String Mode = "";
  private HashMap<String,String> LocationName = new HashMap<String,String>();
  private String NewName;
  private String NewViewName;
  private String SelLinkComment;
  private String[] ViewText = new String[5];

  private String[] OldSel = new String[5];
  private int NewSex;
  private int NewRace;
  private int NewClass;
  private int NewAlignment;
  private int[] NewAbi;
  private int[] MenuData;

  private int NewRaceSel;
  private int MenuSel;
  private int Select;
  private int Select2;
  private int Bonus;

  private int[] PreSel = new int[5];

  private int SelPc;

  private int[] SortData = new int[1];
  private int[] SortResult;
  private int[][] SortOld;
  private int SortNum;

  private int ChangeBgm = 0;
  private long[] AryDataL;

  private boolean[] EnableClass;
  private ArrayList<Integer> Stack;
  private ArrayList<Integer> CommandStack;

  TownMode(GameMode parent) {
    Gm = parent;
  }

  public  int getValue(String para) {
    if (para.equals("selPc")) {
      return SelPc;
    }
    if (para.equals("menuSel")) {
      return MenuSel;
    }
    return 0;
  }

  public  int getValue(String para,int number) {
    if (para.equals("sortData")) {
      return SortData[number];
    }
    if (para.equals("preSel")) {
      return PreSel[number];
    }
    return 0;
  }

  public  int getLength(String para) {
    if (para.equals("sortData")) {
      return SortData.length;
    }
    return 0;
  }

  public  void setValue(String para,int number,int value) {
    if (para.equals("preSel")) {
      PreSel[number] = value;
    }
  }

  public  void setLocationName(String para,String val) {
    LocationName.put(para,val);
  }

  public  String getLocationName(String para) {
    return LocationName.get(para);
  }

  public  void nameSet(String name,String viewName) {
    NewName = name;
    NewViewName = viewName;

    NewSex = 0;
    NewRace = 0;

    NewAlignment = 0;

    NewRaceSel = 0;
  }

  public  void setSelLinkComment(String[] val) {
    int len = val.length;
    StringBuffer buf = new StringBuffer("");
    for (int i = 0; i < len; i++) {
      if (i > 0) {
        buf.append("<br>");
      }
      if (val[i].equals("")) {
        buf.append(" ");
      }
      else {
        buf.append(val[i]);
      }
    }
    // A lone empty entry would leave just " ", so it is stored as "" instead. An empty array also
    // gives "".
    if (buf.toString().equals(" ")) {
      SelLinkComment = "";
    }
    else {
      SelLinkComment = buf.toString();
    }
  }

  public  int getNewRace() {
    return NewRace;
  }

  public  int getNewSex() {
    return NewSex;
  }

  public  String modeGet() {
    return Mode;
  }

  public  void setChangeBgm(int bgm) {
    ChangeBgm = bgm;
  }
  public  int getChangeBgm() {
    return ChangeBgm;
  }

  /**
   * Every mode change clears PreSel and OldSel[0] before the new screen is built.
   */
  public  void modeSet(String mode,int select,boolean isBgm) {
    MainPanel MP = Gm.FRAME.MP;
    Mode = mode;
    MP.set("location",LocationName.get(mode));
    MP.clear("textAll");
    OldSel[0] = "";
    StringBuffer selLinkComment = new StringBuffer("");

    // Music restarts only when asked and ChangeBgm is 0. Any other ChangeBgm value keeps the
    // current track.
    if (isBgm == true && ChangeBgm == 0) {
      Gm.SOUND.bgmPlay(mode);
    }

    int len = PreSel.length;
    for (int i = 0; i < len; i++) {
      PreSel[i] = 0;
    }

    if (mode.equals("castleTown")) {
      MP.bgSet("graphic","castleTown");
      String[] items = new String[6];
      items[0] = LocationName.get("tavern");
      items[1] = LocationName.get("inn");
      items[2] = LocationName.get("shop");
      items[3] = LocationName.get("temple");
      items[4] = LocationName.get("castle");
      items[5] = LocationName.get("edgeOfTown");
      int l = items.length;
      for (int i = 0; i < l; i++) {
        // Each item gets "<br>" in front of it. The first one is stripped at the end of this
        // method, so "<br>A<br>B" becomes "A<br>B".
        selLinkComment.append("<br>");
        selLinkComment.append(items[i]);
      }
      MP.selectSet("town",items,select,0,1,0,"center");
      MP.set("select",mode);
    }

    else if (mode.equals("edgeOfTown")) {
      MP.bgSet("graphic","edgeOfTown");
      // The base count of 3 covers the maze, training and return rows. Each enabled flag adds one
      // row, and the same flags decide the fills below.
      int menuCnt = 3;
      if (Gm.SAVE_SUB_QUIT  == true) {
        menuCnt += 1;
      }
      if (Gm.ITEM_CATALOG  == true) {
        menuCnt += 1;
      }
      if (Gm.MONSTER_CATALOG  == true) {
        menuCnt += 1;
      }
      String[] items = new String[menuCnt];
      // MenuData[row] holds a fixed action code, so a row keeps its meaning even when optional
      // rows are hidden.
      MenuData = new int[menuCnt];
      int k = 0;
      items[k] = Gm.DEFAULT_MESAGE.get("MAZE");
      MenuData[k] = 0;
      k += 1;
      if (Gm.SAVE_SUB_QUIT  == true) {
        items[k] = Gm.DEFAULT_MESAGE.get("RESTART");
        MenuData[k] = 1;
        k += 1;
      }
      items[k] = Gm.DEFAULT_MESAGE.get("TRAINING");
      MenuData[k] = 2;
      k += 1;
      if (Gm.ITEM_CATALOG  == true) {
        items[k] = Gm.DEFAULT_MESAGE.get("ITEM_CATALOG");
        MenuData[k] = 3;
        k += 1;
      }
      if (Gm.MONSTER_CATALOG  == true) {
        items[k] = Gm.DEFAULT_MESAGE.get("MONSTER_CATALOG");
        MenuData[k] = 4;
        k += 1;
      }

      // At this point k always equals items.length - 1, so the return row is always last.
      items[k] = Gm.DEFAULT_MESAGE.get("RETURN_CASTLE_TOWN");
      MenuData[k] = 10;
      String location = LocationName.get("castleTown");
      // The brackets are escaped because the pattern is a regex. The literal "[castleTown]"
      // placeholder becomes the town's location name.
      items[items.length - 1] = Gm.replaceStr(items[items.length - 1],"\\[castleTown\\]",location);

      int l = items.length;
      for (int i = 0; i < l; i++) {
        selLinkComment.append("<br>");
        selLinkComment.append(items[i]);
      }
      MP.selectSet("town",items,select,0,1,0,"center");
      MP.set("select",mode);
    }

    else if (mode.equals("tavern")) {
      MP.bgSet("graphic","tavern");
      String[] items = new String[5];
      items[0] = Gm.DEFAULT_MESAGE.get("ADD");
      items[1] = Gm.DEFAULT_MESAGE.get("REMOVE");
      items[2] = Gm.DEFAULT_MESAGE.get("INSPECT");
      items[3] = Gm.DEFAULT_MESAGE.get("DIVVY_GOLD");
      items[4] = Gm.DEFAULT_MESAGE.get("GO_OUT");

      int l = items.length;
      for (int i = 0; i < l; i++) {
        selLinkComment.append("<br>");
        selLinkComment.append(items[i]);
      }
      MP.selectSet("town",items,select,0,1,0,"center");
      MP.set("select",mode);
    }

    else if (mode.equals("inn")) {
      MP.selLinkCommentClear();
      MP.bgSet("graphic","inn");
      // A saved cursor past the last member falls back to the first member.
      if (select > Gm.PARTY[Gm.getActiveParty()].getMemberNum() - 1) {
        select = 0;
      }
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_STAY")+ "<>center<>1<>-1");

      MP.partySelectSet("town",Mode,select);
    }

    else if (mode.equals("shop")) {
      MP.bgSet("graphic","shop");
      if (select > Gm.PARTY[Gm.getActiveParty()].getMemberNum() - 1) {
        select = 0;
      }
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_ENTER")+ "<>center<>1<>-1");

      MP.partySelectSet("town",Mode,select);
    }

    else if (mode.equals("temple")) {
      MP.bgSet("graphic","temple");
      int pcMax = Gm.getPcMax();

      int k = 0;

      // The first pass only counts the members who qualify, so the arrays can be sized. Its
      // condition must match the second pass exactly.
      for(int i = 0; i < pcMax; i++) {
        PcModel PC = Gm.PC[Gm.getPcNum(i)];
        int state = PC.getValue("state");
        if (state > 1 && PC.getValue("party") == -1) {
          k = k + 1;
        }
      }

      String[] items = new String[k];
      SortResult = new int[k];

      AryDataL = new long[k];

      k = 0;

      for(int i = 0; i < pcMax; i++) {
        int pcNum = Gm.getPcNum(i);
        PcModel PC = Gm.PC[pcNum];
        int state = PC.getValue("state");
        if (state > 1 && PC.getValue("party") == -1) {

          // Row k's member number is kept in SortResult[k] and its cost in AryDataL[k], so a
          // chosen row maps back to both.
          SortResult[k] = pcNum;

          StringBuffer add = new StringBuffer(MP.strLengthFitBack(PC.getName(),22));
          long data;
          if (state == 2) {
            data = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_PARALYZE,pcNum));
          }
          else if (state == 3) {
            data = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_STONE,pcNum));
          }
          else if (state == 4) {
            data = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_DEAD,pcNum));
          }
          else {
            data = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_ASH,pcNum));
          }
          // Costs are rounded up, so 12.1 becomes 13. A negative result is shown and stored as 0.
          if (data < 0) {
            data = 0;
          }

          AryDataL[k] = data;

          add.append(MP.strLengthFit(GameMode.numberFormat(data),15));
          add.append(Gm.GP);
          add.append(" ");
          add.append(PC.getState());
          items[k] = add.toString();
          k = k + 1;
        }
      }
      // Temple rows are not added to the link comment, so OldSel[0] ends up empty here.
      selLinkComment = new StringBuffer("");
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_HELP")+ "<>center<>1<>-1");

      MP.selectLoopOff();
      MP.selectSet("town",items,select,0,4,10,"center");
      MP.set("select",mode);
    }

    // An empty buffer, as in the inn and shop modes, leaves OldSel[0] as "".
    OldSel[0] = Gm.replaceFirstStr(selLinkComment.toString(),"<br>","");
    MP.paintRepaint();
  }

}
