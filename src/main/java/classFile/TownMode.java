/*
 * Runs the town menus as a state machine over shared fields. modeSet draws a location's top-level
 * menu. selectAction takes every menu result as a "mode,num,p2,p3" string and either changes
 * party, character or item data or moves on to the next screen. selectAction2 redraws the sort
 * screen, and keyPress handles the ability and class pickers of character creation and the two
 * inspect screens. Screens pass data through fields rather than parameters: Mode, MenuSel, SelPc,
 * PreSel, SortData, SortResult, AryDataL and the OldSel text cache must be written by one step
 * before the next step reads them.
 */
package classFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class TownMode {
  /**
   * Set once from the constructor argument and never reassigned; all shared arrays, settings and
   * helpers are reached through it.
   */
  private GameMode Gm;
  /**
   * Key of the current town screen. modeSet and many selectAction branches assign it, modeGet
   * returns it, reset empties it, and keyPress tests it for the two inspect screens.
   */
  private String Mode = "";
  /**
   * Maps screen keys such as "tavern" or "castleTown" to display names. It is filled only by
   * setLocationName, so a key that was never set yields null, and that null is then placed into
   * menu items and the location header.
   */
  private HashMap<String,String> LocationName = new HashMap<String,String>();
  /**
   * Name given to PcModel.create in createLast; set together with the next field by nameSet.
   */
  private String NewName;
  /**
   * Display form of the new name, used as the start of every creation header line.
   */
  private String NewViewName;
  /**
   * Text joined with <br> by setSelLinkComment; an empty string means there is nothing to show.
   * Shop, inn and sell screens redraw it only when HELP_COMMENT is on and it is not empty. It is
   * null until setSelLinkComment or reset runs.
   */
  private String SelLinkComment;
  /**
   * Partial creation headers. Slot 1 is written after the sex is chosen, and slot 0 after the race
   * and again after the alignment; keyPress then adds the class abbreviation to slot 0. Only slots
   * 0 and 1 are used.
   */
  private String[] ViewText = new String[5];

  /**
   * Cached menu or message texts joined with <br>, so a screen can be redrawn above a new message
   * after its select has been replaced. What each slot holds depends on the screen: the top menu
   * or the rest of the prayer in slot 0, a second menu or the prayer shown so far in slot 1, and
   * the item rows in slot 2.
   */
  private String[] OldSel = new String[5];
  /**
   * Choices for the new character, built up across the createRace, createSex, createAlignment and
   * classSelect steps and handed to create in createLast. NewRace is a RACE index taken from
   * SortData; NewSex and NewAlignment are list positions; NewClass is a PC_CLASS index.
   */
  private int NewSex;
  private int NewRace;
  private int NewClass;
  private int NewAlignment;
  /**
   * Ability values being distributed. createAlignment fills them per ABILITY entry as race base
   * plus sex modifier, and keyPress raises or lowers them one point at a time while Bonus moves
   * the other way.
   */
  private int[] NewAbi;
  /**
   * Maps the visible edge-of-town position to a fixed action code (0 maze, 1 restart, 2 training,
   * 3 item catalog, 4 monster catalog, 10 return). The mapping is needed because the optional
   * entries move the positions of the others.
   */
  private int[] MenuData;

  /**
   * Cursor position in the filtered race list. It is kept apart from NewRace so that going back to
   * the race menu puts the cursor where it was.
   */
  private int NewRaceSel;
  /**
   * Last edge-of-town position chosen. Training screens return by rebuilding
   * "edgeOfTown,MenuSel,...", so it must still point at the training entry while they run.
   */
  private int MenuSel;
  /**
   * Cursor of the ability picker, and later of the class picker. Select2 keeps the ability cursor
   * while the class picker is open, so Escape can restore it.
   */
  private int Select;
  private int Select2;
  /**
   * Points left to spend on abilities. It is rolled in createAlignment and again on Escape in
   * keyPress, and Enter opens the class choice only when it is 0.
   */
  private int Bonus;

  /**
   * Five slots carrying cursor positions and sub-states between steps, all zeroed by modeSet.
   * Their meaning changes per screen: in the shop, slot 0 is the chosen action, slot 1 the item
   * cursor and slots 2-4 the buy-list position; in training, slot 4 holds the menu position to
   * return to.
   */
  private int[] PreSel = new int[5];

  /**
   * Party slot being served at the inn or shop, moved on by one to reach the next member; in class
   * change it holds a PC number instead.
   */
  private int SelPc;

  /**
   * Maps the visible rows of the current select to PC, dungeon, item, race or class numbers. Its
   * content is replaced by each screen that uses it, and other code reads it through getValue and
   * getLength.
   */
  private int[] SortData = new int[1];
  /**
   * Second per-screen list: temple PC numbers, catalog numbers (-1 for hidden rows), tavern
   * refusal marks, shop item numbers, or the PCs picked so far in the sort.
   */
  private int[] SortResult;
  /**
   * One snapshot of SortData per sort pick, so Cancel can undo the last pick.
   */
  private int[][] SortOld;
  /**
   * Number of PCs placed so far in the sort; it is also the next row of SortOld and the next slot
   * of SortResult.
   */
  private int SortNum;

  /**
   * While 0, modeSet may start the location's music, and 2 stops it from doing so. selectAction
   * resets values below 2 at its end, so only 2 outlasts a call.
   */
  private int ChangeBgm = 0;
  /**
   * Prices for each row (temple fees, or the shop's sell, uncurse and identify charges), read
   * later by the matching confirm step so the price is not computed twice.
   */
  private long[] AryDataL;

  /**
   * Which classes the new character may take. The class picker skips entries that are false.
   */
  private boolean[] EnableClass;
  /**
   * In the monster catalog, the known monster numbers in list order; during the sort, the PCs not
   * yet placed.
   */
  private ArrayList<Integer> Stack;
  /**
   * Action code for each training menu position, rebuilt every time the training menu opens.
   */
  private ArrayList<Integer> CommandStack;

  /**
   * Only stores the parent; all other state is filled in by later calls.
   */
  TownMode(GameMode parent) {
    Gm = parent;
  }

  /**
   * Read by key; any key other than the two listed returns 0.
   */
  public  int getValue(String para) {
    if (para.equals("selPc")) {
      return SelPc;
    }
    if (para.equals("menuSel")) {
      return MenuSel;
    }
    return 0;
  }

  /**
   * Indexed read by key. number must lie within the current array, which for "sortData" is
   * whatever the last screen allocated.
   */
  public  int getValue(String para,int number) {
    if (para.equals("sortData")) {
      return SortData[number];
    }
    if (para.equals("preSel")) {
      return PreSel[number];
    }
    return 0;
  }

  /**
   * Length of SortData; any other key gives 0.
   */
  public  int getLength(String para) {
    if (para.equals("sortData")) {
      return SortData.length;
    }
    return 0;
  }

  /**
   * Only "preSel" can be written, and number must be 0 to 4; other keys are ignored.
   */
  public  void setValue(String para,int number,int value) {
    if (para.equals("preSel")) {
      PreSel[number] = value;
    }
  }

  /**
   * Adds or replaces the display name for a screen key.
   */
  public  void setLocationName(String para,String val) {
    LocationName.put(para,val);
  }

  /**
   * Returns null for a key that was never set.
   */
  public  String getLocationName(String para) {
    return LocationName.get(para);
  }

  /**
   * Starts a new character: stores both names and clears sex, race, alignment and the race cursor.
   * NewClass and NewAbi keep their old values until later steps overwrite them.
   */
  public  void nameSet(String name,String viewName) {
    NewName = name;
    NewViewName = viewName;

    NewSex = 0;
    NewRace = 0;

    NewAlignment = 0;

    NewRaceSel = 0;
  }

  /**
   * Joins the lines with <br> and turns empty lines into a space, so blank lines keep their
   * height. Example: {"a","","b"} gives "a<br> <br>b". A single empty line gives " ", which is
   * stored as "" so that callers treat it as no comment; an empty array also gives "".
   */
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
   * Switches to a top-level location: sets Mode and the header, clears the text, may start music,
   * zeroes PreSel, builds the menu and caches its text in OldSel[0] for later redraws. select is
   * the starting cursor; for the inn and shop it is a party slot, reset to 0 when it lies past the
   * last member.
   */
  public  void modeSet(String mode,int select,boolean isBgm) {
    MainPanel MP = Gm.FRAME.MP;
    Mode = mode;
    MP.set("location",LocationName.get(mode));
    MP.clear("textAll");
    // Cleared first so that screens without a text menu (inn, shop) leave it empty.
    OldSel[0] = "";
    StringBuffer selLinkComment = new StringBuffer("");

    // Music starts only when it is asked for and no change is pending; ChangeBgm 2 keeps the
    // current track.
    if (isBgm == true && ChangeBgm == 0) {
      Gm.SOUND.bgmPlay(mode);
    }

    // Every location starts with empty carry-over slots, so callers that need a PreSel value must
    // set it after this call.
    int len = PreSel.length;
    for (int i = 0; i < len; i++) {
      PreSel[i] = 0;
    }

    // Six entries in a fixed order; selectAction's castleTown branch depends on positions 0 to 5
    // being tavern, inn, shop, temple, castle and edge of town.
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
        // Each item is preceded by <br>; the leading one is removed at the end of the method,
        // before the text is cached.
        selLinkComment.append("<br>");
        selLinkComment.append(items[i]);
      }
      MP.selectSet("town",items,select,0,1,0,"center");
      MP.set("select",mode);
    }

    else if (mode.equals("edgeOfTown")) {
      MP.bgSet("graphic","edgeOfTown");
      // Three entries are always present (maze, training, return), plus one for each enabled
      // option. Example: with only ITEM_CATALOG on, menuCnt is 4 and MenuData becomes {0,2,3,10}.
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

      // The return entry is always last. k equals menuCnt - 1 here, so the next lines address the
      // same slot through items.length - 1.
      items[k] = Gm.DEFAULT_MESAGE.get("RETURN_CASTLE_TOWN");
      MenuData[k] = 10;
      String location = LocationName.get("castleTown");
      // The pattern escapes the brackets because replaceStr is handed a regular expression; the
      // literal [castleTown] is replaced with the location name.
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
      // Five fixed entries; positions 0 to 4 are what selectAction's tavern branch tests.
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
      // The inn and the shop show a party picker instead of a text menu, so no menu text is
      // gathered and OldSel[0] ends empty.
      MP.selLinkCommentClear();
      MP.bgSet("graphic","inn");
      // The cursor falls back to the first member when it lies past the last one; the inn and shop
      // move to the next member by passing SelPc + 1 here.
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
      // Two passes over all PCs. The first counts those with state above 1 that are in no party,
      // so the arrays can be sized; the second fills them in the same order. SortResult maps each
      // row to its PC number, and AryDataL holds the fee that temple2 charges.
      int pcMax = Gm.getPcMax();

      int k = 0;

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

          SortResult[k] = pcNum;

          // Each row is the name fitted to 22 places, the fee fitted to 15, then the currency and
          // the state text.
          StringBuffer add = new StringBuffer(MP.strLengthFitBack(PC.getName(),22));
          long data;
          // The fee formula depends on the state: 2 uses TEMPLE_PARALYZE, 3 TEMPLE_STONE, 4
          // TEMPLE_DEAD and any other value TEMPLE_ASH. The result is rounded up and then clamped
          // at 0, so 149.2 becomes 150 and -3.0 becomes 0.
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
      // Temple rows are not cached, so OldSel[0] is left empty for this screen.
      selLinkComment = new StringBuffer("");
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_HELP")+ "<>center<>1<>-1");

      MP.selectLoopOff();
      MP.selectSet("town",items,select,0,4,10,"center");
      MP.set("select",mode);
    }

    // Only the first <br> is removed, so the cached text starts with the first entry.
    OldSel[0] = Gm.replaceFirstStr(selLinkComment.toString(),"<br>","");
    MP.paintRepaint();
  }

	/**
	 * Single handler for every town select result. e is "mode,num,p2,p3": mode names the screen
	 * that produced it, num is the chosen row (-1 is cancel on most screens), and p2 and p3 carry
	 * cursor data that some screens store in PreSel. Many branches call this method again with a
	 * built string to reuse another screen, so fields must be written before such a call. Fewer
	 * than four parts, or parts that are not numbers, throw an exception.
	 */
	public void selectAction(String e) {
		// オブジェクト設定
		MainPanel MP = Gm.FRAME.MP;
		JTextField txtField = Gm.FRAME.TXT;

		// アクションコマンド取得
		String[] s = e.split(",");

		String mode = s[0];
		int num = Integer.parseInt(s[1]);
		int p2 = Integer.parseInt(s[2]);
		int p3 = Integer.parseInt(s[3]);

		// モードごとに分岐
		if (mode.equals("castleTown")) {

			MP.clear("textAll");

			// 城下町
			if (num < 0) {
				modeSet("edgeOfTown", 0, true);
			} else if (num == 0) {
				modeSet("tavern", p3, true);
			} else if (num == 1) {
				// No active party (index -1) counts as an empty party, which is checked before any
				// PARTY lookup.
				int party = 0;

				if (Gm.getActiveParty() > -1) {
					party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}
				if (party == 0) {
					// The menu is redrawn from OldSel[0] with the chosen row marked, the message
					// follows, and the key wait names edgeOfTown,-1, which that branch turns into
					// modeSet("castleTown", ...).
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					MP.paintRepaint();
				} else {
					SelPc = 0;
					modeSet("inn", SelPc, true);
				}
			} else if (num == 2) {
				int party = 0;

				if (Gm.getActiveParty() > -1) {
					party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}
				if (party == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					MP.paintRepaint();
				} else {
					SelPc = 0;
					modeSet("shop", SelPc, true);
				}
			} else if (num == 3) {
				int party = 0;

				if (Gm.getActiveParty() > -1) {
					party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}
				// Opens only when someone can be helped. If any party member has a state above 1,
				// the town menu is simply drawn again without music; otherwise every PC outside a
				// party is searched for a state above 1, and the temple opens only if one is
				// found.
				if (party != 0) {
					boolean flag = false;
					for (int i = 0; i < party; i++) {
						if (Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(i)].getValue("state") > 1) {
							flag = true;
							break;
						}
					}
					if (flag == true) {
						modeSet("castleTown", 0, false);
					} else {
						flag = false;
						int pc = Gm.getPcMax();
						for (int i = 0; i < pc; i++) {
							PcModel pcModel = Gm.PC[Gm.getPcNum(i)];
							if (pcModel.getValue("state") > 1 && pcModel.getValue("party") == -1) {
								flag = true;
								break;
							}
						}
						if (flag == false) {
							modeSet("castleTown", 0, false);
						} else {
							modeSet("temple", 0, true);
						}
					}
				} else {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					MP.paintRepaint();
				}
			} else if (num == 4) {
				int party = 0;

				if (Gm.getActiveParty() > -1) {
					party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}
				if (party == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					MP.paintRepaint();
					return;
				} else if (Gm.CASTLE_EVENT.equals("")) {
					modeSet("castleTown", 0, false);
					return;
				} else {
					// Entries are separated by <**>, and each entry's fields by <>: [1] condition,
					// [2] music or "none", [3] items to consume, [4] title change, [5] "exp,gold"
					// changes, [6] flag changes, [7] message, [8] message alignment. Only the
					// first entry whose condition passes is used.
					String[] ce = Gm.CASTLE_EVENT.split("<\\*\\*>");
					String ces = "";
					int party2 = Gm.getActiveParty();
					int len = ce.length;

					// 条件を満たすものを取得
					for (int i = 0; i < len; i++) {
						String[] ces2 = ce[i].split("<>");
						if (Gm.conditionCheck(ces2[1], party2)) {
							ces = ce[i];
							break;
						}
					}
					if (ces.equals("")) {
						modeSet("castleTown", 0, false);
						return;
					} else {
						String[] events = ces.split("<>");
						// "none" in the music field ends the event at once, without consuming
						// items or changing anything.
						if (events[2].equals("none")) {
							// BGM継続
							modeSet("castleTown", 0, false);
							return;
						} else {
							// 消費アイテム
							if (!events[3].equals("")) {
								// The consumed items are a comma list of numbers; negative numbers
								// are skipped, and the others are taken from the active party
								// through deleteItem.
								String[] r1 = events[3].split(",");
								len = r1.length;
								for (int i = 0; i < len; i++) {
									int value = Integer.parseInt(r1[i]);
									if (value >= 0) {
										Gm.PARTY[party2].deleteItem(value, 2);
									}
								}
							}

							// 称号の付与
							events[4] = Gm.replaceStr(events[4], "<\\+>", ",");
							events[4] = Gm.replaceStr(events[4], "<\\*>", "<>");
							int pt = Gm.PARTY[party2].getMemberNum();
							for (int i = 0; i < pt; i++) {
								int pc = Gm.PARTY[party2].getMember(i);
								Gm.controlTitle(events[4], pc);
							}

							// 獲得経験値と所持金の増減
							String[] r2 = events[5].split(",");
							pt = Gm.PARTY[party2].getMemberNum();
							for (int i = 0; i < pt; i++) {
								int pc = Gm.PARTY[party2].getMember(i);
								long exp = Long.parseLong(r2[0]) + Gm.PC[pc].getValueLong("exp");
								Gm.PC[pc].setValueLong("exp", exp);

								long gold = Long.parseLong(r2[1]) + Gm.PC[pc].getValueLong("gold");
								Gm.PC[pc].setValueLong("gold", gold);

								Gm.PC[pc].check();
							}
							Gm.PARTY[party2].statusSet();

							// フラグ操作
							Gm.controlFlag(Gm.replaceStr(events[6], "<\\+>", "<>"));

							// メッセージ
							if (events[7].equals("none") || events[7].equals("")) {
								// 城を後にする
								Gm.save("It goes out of the castle");
								modeSet("castleTown", 0, false);
								return;
							} else {
								// BGM変更
								if (events[2].equals("")) {
									Gm.SOUND.bgmStop();
								} else {
									Gm.SOUND.bgmPlay(events[2]);
								}

								// モード情報変更
								Mode = "castle";
								MP.set("location", LocationName.get("castle"));

								// メッセージ表示
								MP.messageLineSet(0, "none");
								MP.setValueStr("messageAlign", events[8]);
								MP.set("message", events[7]);
								MP.paintRepaint();
							}
						}
					}
				}
			} else if (num == 5) {
				modeSet("edgeOfTown", 0, true);
			}
		} else if (mode.equals("edgeOfTown")) {

			MP.clear("textAll");

			// 城外町
			MenuSel = num;
			// num is a visible position, and MenuData turns it into the fixed action code. Cancel
			// (-1) is left as it is and goes to the return case together with 10.
			if (num > -1) {
				num = MenuData[num];
			}

			if (num < 0 || num == 10) {
				// 城下町へ戻る
				modeSet("castleTown", 0, true);
			} else if (num == 0) {
				// ダンジョンに入る
				int party = 0;

				if (Gm.getActiveParty() > -1) {
					party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}
				if (party == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,-1,0,0");
					MP.paintRepaint();
				} else if (Gm.DUNGEON_MAX == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_DUNGEON") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,-1,0,0");
					MP.paintRepaint();
				} else if (Gm.DUNGEON_MAX == 1) {
					// The map is read and bound to the party before the start point is set and
					// checked; then the game mode switches, the view is set, the dungeon's flag
					// string (each "-" turned into "<>") is applied, and a Cancel key is sent with
					// notSe set. selectDungeon repeats the same steps.
					MP.clear("location");
					Gm.DUNGEON.mapRead(0);
					Gm.DUNGEON.setDungeonNumber(0, Gm.getActiveParty());

					Gm.DUNGEON.startPointSet();
					Gm.DUNGEON.pointCheck("none");
					Gm.modeSet("dungeon");

					// 画面の帯修正
					MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", Gm.PARTY[Gm.getActiveParty()].getValue("floor")));

					// 表示ビジュアル
					MP.bgSet("dungeon", "");

					Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"), "\\-", "<>"));
					Gm.DUNGEON.setValueBoolean("notSe", true);
					Gm.DUNGEON.keyPress("Cancel");
				} else {
					ArrayList<Integer> ary = new ArrayList<Integer>();
					for (int i = 0; i < Gm.DUNGEON_MAX; i++) {
						if (Gm.conditionCheck(Gm.DUNGEON_CONDITION[i], Gm.getActiveParty())) {
							ary.add(i);
						}
					}
					int len = ary.size();
					if (len == 0) {
						MP.set("text", OldSel[0] + "<>center<>1<>" + num);
						MP.set("text", Gm.DEFAULT_MESAGE.get("NO_DUNGEON") + "<>center<>5<>-1");
						MP.set("keyInputWait", "town<>castleTown,-1,0,0");
						MP.paintRepaint();
					} else {
						String[] command = new String[len];

						SortData = new int[len];
						for (int i = 0; i < len; i++) {
							int n = ary.get(i);
							// An empty dungeon name is shown as "Dungeon " plus the number counted
							// from 1; for example, index 2 shows "Dungeon 3".
							StringBuffer sb = new StringBuffer(Gm.Dd.DungeonName[n]);
							if (sb.toString().equals("")) {
								sb.append("Dungeon ");
								sb.append(String.valueOf(n + 1));
							}
							command[i] = sb.toString();
							SortData[i] = n;
						}
						MP.selectSet("town", command, 0, 0, 1, 0, "center");
						MP.set("select", "selectDungeon");
						MP.paintRepaint();
					}
				}
			} else if (num == 1) {
				// 迷宮内に残ったパーティを再開する
				int party = Gm.getPcMax();
				int cnt = 0;
				for (int i = 0; i < party; i++) {
					PcModel pcModel = Gm.PC[Gm.getPcNum(i)];
					int value = pcModel.getValue("party");
					if (value > -1 && pcModel.getValue("state") < 2 && Gm.PARTY[value].getValue("dungeonNumber") > -1) {
						cnt++;
					}
				}
				if (cnt == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_PC_IN_MAZE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,-1,0,0");
					MP.paintRepaint();
				} else {
					MP.set("text", Gm.DEFAULT_MESAGE.get("RESTART_PARTY") + "<>center<>1<>-1");
					SortData = new int[cnt];
					String[] command = new String[cnt];
					cnt = 0;
					for (int i = 0; i < party; i++) {
						PcModel pcModel = Gm.PC[Gm.getPcNum(i)];
						int value = pcModel.getValue("party");
						if (value > -1 && pcModel.getValue("state") < 2 && Gm.PARTY[value].getValue("dungeonNumber") > -1) {
							SortData[cnt] = Gm.getPcNum(i);
							command[cnt] = Gm.PC[SortData[cnt]].nameListStr(true);
							cnt++;
						}
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, 0, 0, 4, 10, "center");
					MP.set("select", "restart");
					MP.paintRepaint();
				}
			} else if (num == 2) {
				// 訓練場
				Mode = "training";
				MP.bgSet("graphicFullFrame", "trainingGround");
				MP.clear("partyStatus");

				// パーティ解散
				int party = Gm.getActiveParty();
				if (party > -1) {
					Gm.PARTY[party].dissolution();
				}
				MP.set("location", Gm.DEFAULT_MESAGE.get("TRAINING"));

				PreSel[0] = 0;
				PreSel[1] = 0;
				PreSel[4] = 0;

				// コマンドスタックリセット
				CommandStack = new ArrayList<Integer>();
				for (int i = 0; i < 4; i++) {
					CommandStack.add(i);
				}
				if (Gm.CLASS_CHANGE) {
					CommandStack.add(4);
				}
				CommandStack.add(5);

				if (Gm.REG_TM_FLAG) {
					// BTM追加
					CommandStack.add(7);
				}
				if (Gm.TM_FLAG) {
					// BTM移行
					CommandStack.add(8);
				}

				// 戻る
				CommandStack.add(6);

				// スタックされたコマンドから表示データ作成
				int len = CommandStack.size();
				String[] command = new String[len];
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					if (i > 0) {
						sb.append("<br>");
					}
					int value = CommandStack.get(i);
					if (value == 0) {
						command[i] = Gm.DEFAULT_MESAGE.get("CREATE");
					} else if (value == 1) {
						command[i] = Gm.DEFAULT_MESAGE.get("TRAINING_INSPECT");
					} else if (value == 2) {
						command[i] = Gm.DEFAULT_MESAGE.get("DELETE");
					} else if (value == 3) {
						command[i] = Gm.DEFAULT_MESAGE.get("CHANGE_NAME");
					} else if (value == 4) {
						command[i] = Gm.DEFAULT_MESAGE.get("CHANGE_CLASS");
					} else if (value == 5) {
						command[i] = Gm.DEFAULT_MESAGE.get("SORTING");
					} else if (value == 6) {
						command[i] = Gm.DEFAULT_MESAGE.get("TRAINING_LEAVE");
						// The leave entry names the edge of town through the [edgeOfTown]
						// placeholder.
						String leave = LocationName.get("edgeOfTown");
						command[i] = Gm.replaceStr(command[i], "\\[edgeOfTown\\]", leave);
					} else if (value == 7) {
						command[i] = Gm.DEFAULT_MESAGE.get("REGISTRATION_OF_TRANSMIGRATION_CHARACTER");
					} else if (value == 8) {
						command[i] = Gm.DEFAULT_MESAGE.get("TRANSMIGRATION_OF_CHARACTER");
					}
					sb.append(command[i]);
				}
				OldSel[0] = sb.toString();
				// p3 is the starting cursor; training screens that return here pass their own menu
				// position so the cursor comes back to it.
				MP.selectSet("town", command, p3, 0, 1, 0, "center");
				MP.set("select", "training");
				MP.paintRepaint();
			} else if (num == 3) {
				// アイテム図鑑
				int len = -1;
				for (int i = Gm.ITEM.length - 1; i >= 0; i--) {
					if (Gm.getValueBoolean("itemFlag", i)) {
						len = i;
						break;
					}
				}
				if (len < 0) {
					modeSet("edgeOfTown", 0, false);
				} else {
					len += 1;
					SortResult = new int[len];

					String[] command = new String[len];
					int len2 = command.length;
					for (int i = 0; i < len2; i++) {
						StringBuffer sb = new StringBuffer();
						sb.append(Gm.digitMatch(i, 3));
						sb.append(": ");
						// Hidden items show a fixed text; known items show the name and the
						// bracketed unidentified name; unknown items show blanks. SortResult holds
						// the item number for known rows and -1 otherwise, which is the form the
						// link comments read.
						if (Gm.ITEM[i].NOT_DISPLAYED) {
							SortResult[i] = -1;
							sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("NOT_DISPLAYED_CATALOG"), 46));
						} else if (Gm.getValueBoolean("itemFlag", i)) {
							// アイテム名設定
							SortResult[i] = i;
							sb.append(MP.strLengthFitBack(Gm.ITEM[i].NAME, 24));

							// 未鑑定名設定
							if (!Gm.ITEM[i].NAME_UNDECIDED.equals("")) {
								sb.append(MP.strLengthFitBack("[" + Gm.ITEM[i].NAME_UNDECIDED + "]", 22));
							} else if (!Gm.ITEM_NOT_NAME_UNDECIDED) {
								sb.append(MP.strLengthFitBack("", 22));
							}
						} else {
							SortResult[i] = -1;
							sb.append(MP.strLengthFitBack("", 24));
							if (!Gm.ITEM_NOT_NAME_UNDECIDED) {
								// 未鑑定名設定
								sb.append(MP.strLengthFitBack("", 22));
							}
						}
						command[i] = sb.toString();
					}
					// ループ処理をしない
					MP.selectLoopOff();

					if (Gm.HELP_COMMENT) {
						MP.selLinkCommentSet("catalogItem", SortResult);
					}
					MP.selectSet("town", command, 0, 0, 0, 14, "center");
					MP.set("select", "itemCatalog");
					MP.paintRepaint();
				}
			} else if (num == 4) {
				// モンスター図鑑
				int len = -1;
				// Works like the item catalog, but Stack also collects the known monster numbers
				// in order. That list is copied into SortData, and the monsterCatalog branch uses
				// a monster's place in Stack as its view position.
				for (int i = Gm.MONSTER_DATA.length - 1; i >= 0; i--) {
					if (Gm.getValueBoolean("monsterFlag", i)) {
						len = i;
						break;
					}
				}
				if (len < 0) {
					modeSet("edgeOfTown", 0, false);
				} else {
					len += 1;
					SortResult = new int[len];
					Stack = new ArrayList<Integer>();

					String[] command = new String[len];
					int len2 = command.length;
					for (int i = 0; i < len2; i++) {
						StringBuffer sb = new StringBuffer();
						sb.append(Gm.digitMatch(i, 3));
						sb.append(": ");
						if (Gm.MONSTER_DATA[i].NOT_DISPLAYED) {
							SortResult[i] = -1;
							sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("NOT_DISPLAYED_CATALOG"), 46));
						} else if (Gm.getValueBoolean("monsterFlag", i)) {
							// モンスター名設定
							Stack.add(i);
							SortResult[i] = i;
							// NAME[1] is always shown; NAME[0] is added in brackets only when it
							// differs from NAME[1].
							sb.append(MP.strLengthFitBack(Gm.MONSTER_DATA[i].NAME[1], 24));

							// 未確定名設定
							if (!Gm.MONSTER_DATA[i].NAME[0].equals(Gm.MONSTER_DATA[i].NAME[1])) {
								sb.append(MP.strLengthFitBack("[" + Gm.MONSTER_DATA[i].NAME[0] + "]", 22));
							} else if (!Gm.MONSTER_NOT_NAME_UNDECIDED) {
								sb.append(MP.strLengthFitBack("", 22));
							}
						} else {
							SortResult[i] = -1;
							sb.append(MP.strLengthFitBack("", 24));
							if (!Gm.MONSTER_NOT_NAME_UNDECIDED) {
								// 未確定名設定
								sb.append(MP.strLengthFitBack("", 22));
							}
						}
						command[i] = sb.toString();

					}
					int size = Stack.size();
					SortData = new int[size];
					for (int i = 0; i < size; i++) {
						SortData[i] = Stack.get(i);
					}

					// ループ処理をしない
					MP.selectLoopOff();

					// The cursor comes from PreSel[0] and [1], which the monsterCatalog branch
					// stored on the last pick; after modeSet they are 0.
					MP.selectSet("town", command, PreSel[0], PreSel[1], 0, 21, "center");
					MP.set("select", "monsterCatalog");
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("itemCatalog")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();

			modeSet("edgeOfTown", 0, false);
		} else if (mode.equals("monsterCatalog")) {

			MP.clear("textAll");
			// Cancel goes to modeSet, which zeroes PreSel, so the next visit starts at the top.
			if (num < 0) {
				modeSet("edgeOfTown", 0, false);
			} else {
				PreSel[0] = num;
				PreSel[1] = p3;
				// Picking a row with no known monster runs the catalog action again with MenuSel,
				// keeping the cursor stored just above.
				if (SortResult[num] < 0) {
					selectAction("edgeOfTown," + MenuSel + ",0,0");
				} else {
					// 背景消去
					MP.bgSet("none", "");
					// パーティーステータス消去
					MP.clear("partyStatus");
					// メッセージ消去
					MP.clear("textAll");
					MP.clear("noFrameTextAll");
					MP.clear("location");
					// num is boxed to an Integer, so indexOf finds the monster's place among the
					// known ones; that place is what is sent to the viewer.
					MP.set("monsterCatalog", "town," + Stack.indexOf(num));
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("selectDungeon")) {

			MP.clear("textAll");
			if (num < 0) {
				modeSet("edgeOfTown", 0, false);
			} else {
				MP.clear("location");
				// SortData maps the chosen row back to the dungeon number stored when the list was
				// built.
				int dungeon = SortData[num];
				int party = Gm.getActiveParty();
				Gm.DUNGEON.mapRead(dungeon);
				Gm.DUNGEON.setDungeonNumber(dungeon, Gm.getActiveParty());

				Gm.DUNGEON.startPointSet();
				Gm.DUNGEON.pointCheck("none");
				Gm.modeSet("dungeon");

				// 画面の帯修正
				MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", Gm.PARTY[party].getValue("floor")));

				// 表示ビジュアル
				MP.bgSet("dungeon", "");

				Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"), "\\-", "<>"));
				Gm.DUNGEON.setValueBoolean("notSe", true);
				Gm.DUNGEON.keyPress("Cancel");
			}
		} else if (mode.equals("tavern")) {

			MP.clear("textAll");
			// Leaving (Cancel or the fifth entry) first removes members with state 6 from the
			// active party, reading the count again and stepping i back so the member moved into
			// that slot is checked too. If the party is now empty another active party is chosen,
			// and then every PC with state 6 is deleted from the roster before saving.
			if (num < 0 || num == 4) {
				if (Gm.getActiveParty() > -1) {
					int party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
					boolean flag = false;
					// パーティから外す
					for (int i = 0; i < party; i++) {
						int pc = Gm.PARTY[Gm.getActiveParty()].getMember(i);
						if (Gm.PC[pc].getValue("state") == 6) {
							Gm.PARTY[Gm.getActiveParty()].deleteMember(pc);
							flag = true;
							party = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
							i--;
						}
					}
					if (flag == true) {
						Gm.PARTY[Gm.getActiveParty()].check();

						// パーティが空なら別のパーティを選ぶ
						if (Gm.PARTY[Gm.getActiveParty()].getMemberNum() == 0) {
							int party2 = Gm.checkActiveParty();
							Gm.setActiveParty(party2);
						}

						Gm.PARTY[Gm.getActiveParty()].statusSet();
					}
				}

				// ロストしたキャラを削除
				int pc = Gm.getPcMax();
				for (int i = 0; i < pc; i++) {
					int pcNumber = Gm.getPcNum(i);
					if (Gm.PC[pcNumber].getValue("state") == 6) {
						Gm.pcDelete((byte)pcNumber);
						i--;
					}
				}
				Gm.save("It goes out of the tavern");
				modeSet("castleTown", 0, true);
			} else if (num == 0) {
				// パーティに加える
				int party = Gm.getPcMax();
				int cnt = 0;
				for (int i = 0; i < party; i++) {
					if (Gm.PC[Gm.getPcNum(i)].getValue("party") == -1) {
						cnt++;
					}
				}
				if (Gm.getActiveParty() < 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
				} else if (Gm.PARTY[Gm.getActiveParty()].getMember(5) > -1) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("PARTY_FULL") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
				} else if (cnt == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
				} else {
					Mode = "tavernAdd";
					MP.set("text", Gm.DEFAULT_MESAGE.get("ADD_WHOM") + "<>center<>1<>-1");
					String[] command = new String[cnt];

					SortData = new int[cnt];
					SortResult = new int[cnt];

					// can is true when gameFlag 1000 and CAN_ADD_ALIGNMENT_DIFFERENT differ, so
					// the flag inverts the setting. When can is false, a candidate with alignment
					// 2 is refused for a party whose checkAlignment is 0, and alignment 0 for a
					// party at 2. Refused rows get "#" and SortResult 1, which tavernAdd reads.
					int par = Gm.PARTY[Gm.getActiveParty()].checkAlignment();
					cnt = 0;

					// アラインメントによる制限
					boolean can = false;
					if (!Gm.getValueBoolean("gameFlag", 1000) && Gm.CAN_ADD_ALIGNMENT_DIFFERENT || Gm.getValueBoolean("gameFlag", 1000) && !Gm.CAN_ADD_ALIGNMENT_DIFFERENT) {
						can = true;
					}

					for (int i = 0; i < party; i++) {
						if (Gm.PC[Gm.getPcNum(i)].getValue("party") == -1) {
							SortData[cnt] = Gm.getPcNum(i);

							int align = Gm.PC[SortData[cnt]].getValue("alignment");
							StringBuffer sb = new StringBuffer();
							if (par == 0 && align == 2 && can == false) {
								sb.append("#");
							} else if (par == 2 && align == 0 && can == false) {
								sb.append("#");
							} else {
								sb.append(" ");
							}
							if (sb.toString().equals("#")) {
								SortResult[cnt] = 1;
							} else {
								SortResult[cnt] = 0;
							}
							sb.append(Gm.PC[SortData[cnt]].nameListStr(false));
							command[cnt] = sb.toString();
							cnt++;
						}
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, PreSel[0], PreSel[1], 4, 10, "center");
					MP.set("select", "tavernAdd");
				}
				MP.paintRepaint();
			} else if (num == 1) {
				// パーティから外す
				int party = 0;
				// pc here holds the party index, not a PC number.
				int pc = Gm.getActiveParty();
				if (pc > -1) {
					party = Gm.PARTY[pc].getMemberNum();
				}

				if (party == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
				} else {
					Mode = "tavernRemove";
					MP.set("text", Gm.DEFAULT_MESAGE.get("REMOVE_WHOM") + "<>center<>1<>-1");
					MP.partySelectSet("town", Mode, PreSel[0]);
				}
				MP.paintRepaint();
			} else if (num == 2) {
				// 能力値を見る
				int par = 0;
				int pc = Gm.getActiveParty();
				if (pc > -1) {
					par = Gm.PARTY[pc].getMemberNum();
				}

				if (par == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
				} else {
					Mode = "tavernInspect";
					MP.set("text", Gm.DEFAULT_MESAGE.get("INSPECT_WHOM") + "<>center<>1<>-1");
					MP.partySelectSet("town", Mode, PreSel[0]);
				}
				MP.paintRepaint();
			} else if (num == 3) {
				// 所持金を山分けする
				int par = 0;
				int pc = Gm.getActiveParty();
				if (pc > -1) {
					par = Gm.PARTY[pc].getMemberNum();
				}

				if (par == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>castleTown,0,0,0");
					MP.paintRepaint();
				} else {
					// Total gold is split evenly, and the rest is given out one coin each to the
					// first members. Example: 3 members holding 10, 0 and 1 gold total 11, 11 % 3
					// = 2 and 11 / 3 = 3, so they end with 4, 4 and 3.
					long total = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(0)].getValueLong("gold");
					for (int i = 1; i < par; i++) {
						total += Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(i)].getValueLong("gold");
					}
					int ap = (int)(total % par);
					total /= par;
					for (int i = 0; i < par; i++) {
						if (ap > 0) {
							Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(i)].setValueLong("gold", total + 1);
							ap--;
						} else {
							Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(i)].setValueLong("gold", total);
						}
					}
					// Reopening the tavern with cursor 3 keeps the cursor on the divide entry.
					modeSet("tavern", 3, false);
				}
			}
		} else if (mode.equals("training")) {

			// Cancel and the leave entry (code 6) take the same exit: an active party is chosen
			// again with checkActiveParty, blank status lines are shown when there is none, the
			// game is saved, and the edge menu is drawn.
			if (num < 0) {
				// 城外町に戻る
				MP.bgSet("graphicFullFrame", "edgeOfTown");

				// パーティステータス更新
				int pc = Gm.checkActiveParty();
				Gm.setActiveParty(pc);
				if (pc == -1) {
					MP.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
				} else {
					Gm.PARTY[pc].statusSet();
				}

				Gm.save("It goes out of the training ground");
				modeSet("edgeOfTown", 0, false);
			} else if (CommandStack.get(num) == 6) {
				// 城外町に戻る
				MP.bgSet("graphicFullFrame", "edgeOfTown");

				// パーティステータス更新
				int pc = Gm.checkActiveParty();
				Gm.setActiveParty(pc);
				if (pc == -1) {
					MP.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
				} else {
					Gm.PARTY[pc].statusSet();
				}

				Gm.save("It goes out of the training ground");
				modeSet("edgeOfTown", 0, false);
			} else if (CommandStack.get(num) == 0) {
				// 作成
				MP.clear("textAll");
				// Creation needs a free PC slot: getPcMax is the number in use and PC.length the
				// capacity. Then the text field is enabled, shown and given focus for the name.
				if (Gm.getPcMax() < Gm.PC.length) {
					Mode = "createName";
					MP.set("text", Gm.DEFAULT_MESAGE.get("INPUT_NAME") + "<>center<>1<>-1");
					txtField.setEnabled(true);
					txtField.setVisible(true);
					txtField.requestFocusInWindow();
					MP.paintRepaint();
				} else {
					// 満員
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("FACILITIES_FULL") + "<>center<>5<>-1");
					// The key wait rebuilds the training menu; the last part is the starting
					// cursor, which the later branches set to their own position.
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0,0");
					MP.paintRepaint();
				}
			} else if (CommandStack.get(num) == 1) {
				// 能力値を見る
				if (Gm.getPcMax() == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0,1");
					MP.paintRepaint();
				} else {
					Mode = "trainingInspect";
					MP.set("text", Gm.DEFAULT_MESAGE.get("WHO_INSPECT") + "<>center<>1<>-1");
					int len = Gm.getPcMax();
					String[] command = new String[len];
					for (int i = 0; i < len; i++) {
						int n = Gm.getPcNum(i);
						command[i] = Gm.PC[n].nameListStr(true);
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, 0, 0, 4, 16, "center");
					MP.set("select", Mode);
					MP.paintRepaint();
				}
			} else if (CommandStack.get(num) == 2) {
				// 消す
				if (Gm.getPcMax() == 0) {
					// データ初期化
					Mode = "dataInitialize";
					MP.set("text", Gm.DEFAULT_MESAGE.get("DATA_INITIALIZE") + "<>center<>1<>-1");
					String[] command = new String[2];
					command[0] = Gm.DEFAULT_MESAGE.get("YES");
					command[1] = Gm.DEFAULT_MESAGE.get("NO");
					MP.selectSet("town", command, 1, 0, 4, 0, "center");
					MP.set("select", "dataInitialize");
					MP.paintRepaint();
				} else {
					Mode = "trainingDelete";
					MP.set("text", Gm.DEFAULT_MESAGE.get("WHO_DELETE") + "<>center<>1<>-1");
					int len = Gm.getPcMax();
					String[] command = new String[len];
					for (int i = 0; i < len; i++) {
						int n = Gm.getPcNum(i);
						command[i] = Gm.PC[n].nameListStr(true);
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, PreSel[0], PreSel[1], 4, 16, "center");
					MP.set("select", Mode);
					MP.paintRepaint();
				}
			} else if (CommandStack.get(num) == 3) {
				// 改名する
				if (Gm.getPcMax() == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0,3");
					MP.paintRepaint();
				} else {
					Mode = "trainingChangeName";
					MP.set("text", Gm.DEFAULT_MESAGE.get("WHO_CHANGE_NAME") + "<>center<>1<>-1");
					int len = Gm.getPcMax();
					String[] command = new String[len];
					for (int i = 0; i < len; i++) {
						int n = Gm.getPcNum(i);
						command[i] = Gm.PC[n].nameListStr(true);
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, PreSel[0], PreSel[1], 4, 16, "center");
					MP.set("select", Mode);
					MP.paintRepaint();
				}
			} else if (CommandStack.get(num) == 4) {
				// 転職する
				MP.clear("textAll");

				// The training position is stored so that later steps can build their return
				// strings.
				PreSel[4] = num;
				if (Gm.getPcMax() == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
					MP.paintRepaint();
				} else {
					Mode = "trainingChangeClass";
					MP.selLinkCommentClear();

					// 引き継ぎ変数初期化
					PreSel[2] = 0;
					PreSel[3] = 0;
					MP.set("text", Gm.DEFAULT_MESAGE.get("WHO_CHANGE_CLASS") + "<>center<>1<>-1");
					int len = Gm.getPcMax();
					String[] command = new String[len];
					for (int i = 0; i < len; i++) {
						int n = Gm.getPcNum(i);
						command[i] = Gm.PC[n].nameListStr(true);
					}
					MP.selectLoopOff();
					MP.selectSet("town", command, PreSel[0], PreSel[1], 4, 16, "center");
					MP.set("select", Mode);
					MP.paintRepaint();
				}
			} else if (CommandStack.get(num) == 5) {
				// 並べ替え
				PreSel[4] = num;
				if (Gm.getPcMax() == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
					MP.paintRepaint();
				} else {
					// SortData and Stack both start as the roster order, SortResult as all -1 and
					// every SortOld row as -1, all sized by getPcNumLength. Each pick then moves
					// one PC from SortData into SortResult.
					Mode = "trainingSort";
					// ここで各変数初期化
					int len = Gm.getPcNumLength();
					SortData = new int[len];
					SortResult = new int[len];
					// 二次元配列
					SortOld = new int[len][len];
					// キャラの番号スタック配列
					Stack = new ArrayList<Integer>();

					len = SortData.length;
					for (int i = 0; i < len; i++) {
						SortData[i] = Gm.getPcNum(i);
						Stack.add(Gm.getPcNum(i));
						SortResult[i] = -1;
						for (int j = 0; j < Gm.getPcNumLength(); j++) {
							SortOld[i][j] = -1;
						}
					}
					// ソート回数
					SortNum = 0;

					selectAction2(Mode);
				}
			} else if (CommandStack.get(num) == 7) {
				// BTM作成
				MP.clear("textAll");

				PreSel[4] = num;
				MP.set("text", OldSel[0] + "<>center<>1<>" + num);
				// Capacity is checked before the file dialog opens.
				if (Gm.getPcMax() >= Gm.PC.length) {
					MP.set("text", Gm.DEFAULT_MESAGE.get("FACILITIES_FULL") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
					MP.paintRepaint();
					return;
				} else {
					// ファイル選択する
					JFileChooser filechooser = new JFileChooser(Gm.DIR_PATH + "data/");
					// 選択可能な拡張子を追加
					filechooser.addChoosableFileFilter(new TextFilter());
					// 全てのファイルを選択可能にはしない
					filechooser.setAcceptAllFileFilterUsed(false);

					int selected = filechooser.showOpenDialog(Gm.FRAME);
					if (selected == JFileChooser.APPROVE_OPTION) {
						String fileName = filechooser.getSelectedFile().getAbsolutePath();
						// ファイルから読み込み
						String read = Gm.fileCryptRead(fileName);

						// 保存可能か判定
						int addtm = Gm.addTransmigrationCharacter(read);

						// The result of addTransmigrationCharacter selects the message: 0
						// REGISTER, 1 REGISTER_NOT, 2 REGISTERED.
						if (addtm == 0) {
							read = Gm.DEFAULT_MESAGE.get("REGISTER");
						} else if (addtm == 1) {
							read = Gm.DEFAULT_MESAGE.get("REGISTER_NOT");
						} else if (addtm == 2) {
							read = Gm.DEFAULT_MESAGE.get("REGISTERED");
						}

						MP.set("text", OldSel[0] + "<>center<>1<>" + num);
						MP.set("text", read + "<>center<>5<>-1");
						MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
						MP.paintRepaint();
					} else {
						// キャンセルなら戻る
						selectAction("edgeOfTown," + MenuSel + ",0," + PreSel[4]);
					}
				}
			} else if (CommandStack.get(num) == 8) {
				// BTM移行
				MP.clear("textAll");

				PreSel[4] = num;
				if (Gm.getPcMax() == 0) {
					MP.set("text", OldSel[0] + "<>center<>1<>" + num);
					MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
					MP.paintRepaint();
				} else {
					// 条件に合うキャラクターを取得する
					int pcNum = Gm.getPcMax();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < pcNum; i++) {
						int n = Gm.getPcNum(i);
						// 条件チェック
						String str = Gm.TM;
						Pattern ptn = Pattern.compile(".*pc\\.Item\\[([0-9]+)\\].*");
						Matcher mchr = ptn.matcher(str);
						// matches needs the whole string to match, and the .* on both sides finds
						// a token anywhere. Each pass replaces every token with that number, so
						// the loop ends when none are left.
						while (mchr.matches()) {
							int num2 = Integer.parseInt(mchr.group(1));
							String str2;
							if (Gm.PC[n].haveItem(num2) > -1) {
								str2 = "1";
							} else {
								str2 = "0";
							}
							str = Gm.replaceStr(str, "pc\\.Item\\[" + num2 + "\\]", str2);
							mchr = ptn.matcher(str);
						}

						ptn = Pattern.compile(".*pc\\.Title\\[([^\\[\\]]+)\\].*");
						mchr = ptn.matcher(str);
						while (mchr.matches()) {
							String str3 = mchr.group(1);
							String str2;
							if (Gm.PC[n].getValueStr("title").equals(str3)) {
								str2 = "1";
							} else {
								str2 = "0";
							}
							str = Gm.replaceStr(str, "pc\\.Title\\[" + str3 + "\\]", str2);
							mchr = ptn.matcher(str);
						}

						if (Gm.pcCalculation(str, n) != 0) {
							sb.append(",");
							sb.append(String.valueOf(n));
						}
					}
					// どのキャラも条件に合わない場合
					String chkPc = Gm.replaceStr(sb.toString(), "^,", "");
					if (chkPc.equals("")) {
						MP.set("text", OldSel[0] + "<>center<>1<>" + num);
						MP.set("text", Gm.DEFAULT_MESAGE.get("NO_ONE_CAN_DO") + "<>center<>5<>-1");
						MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
						MP.paintRepaint();
					} else {
						Mode = "trainingTransmigrates";
						MP.set("text", Gm.DEFAULT_MESAGE.get("WHO_TRANSMIGRATES") + "<>center<>1<>-1");
						String[] ary = chkPc.split(",");
						int len = ary.length;
						String[] command = new String[len];

						// データ格納配列新生
						SortData = new int[len];
						for (int i = 0; i < len; i++) {
							int n = Integer.parseInt(ary[i]);
							command[i] = Gm.PC[n].nameListStr(true);
							SortData[i] = n;
						}
						MP.selectLoopOff();
						MP.selectSet("town", command, PreSel[0], PreSel[1], 4, 16, "center");
						MP.set("select", Mode);
						MP.paintRepaint();
					}
				}
			}
		} else if (mode.equals("createName")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();
			// -1 or the second choice asks for the name again. Any other value builds the race
			// menu, which is how the later steps return to it without asking for the name.
			if (num == -1 || num == 1) {
				// クリア
				MP.set("text", Gm.DEFAULT_MESAGE.get("INPUT_NAME") + "<>center<>1<>-1");
				txtField.setEnabled(true);
				txtField.setVisible(true);
				txtField.requestFocusInWindow();
				MP.paintRepaint();
			} else {
				MP.set("text", NewViewName + "???????? ????-?-????<>center<>1<>-1");
				// 種族選択
				ArrayList<Integer> list = new ArrayList<Integer>();
				// Race 0 is always offered; the others only when RACE_CONDITION passes with no
				// party (-1).
				list.add(0);
				int len = Gm.RACE.length;
				for (int i = 1; i < len; i++) {
					if (Gm.conditionCheck(Gm.RACE_CONDITION[i], -1)) {
						list.add(i);
					}
				}
				SortData = new int[list.size()];
				String[] command = new String[SortData.length];

				command[0] = Gm.RACE[0];
				StringBuffer sb = new StringBuffer(Gm.RACE[0]);

				// PreSel[0] first holds the longest race label length from strCount, then becomes
				// 40 plus 5 per character, and is used as the position string of the sex menu.
				// Example: a longest label of 6 gives 70.
				PreSel[0] = MP.strCount(Gm.RACE[0]);
				SortData[0] = 0;
				int len2 = SortData.length;
				int len3;
				for (int i = 1; i < len2; i++) {
					SortData[i] = list.get(i);
					command[i] = Gm.RACE[list.get(i)];
					sb.append("<br>");
					sb.append(Gm.RACE[list.get(i)]);
					len3 = MP.strCount(Gm.RACE[list.get(i)]);
					if (PreSel[0] < len3) {
						PreSel[0] = len3;
					}
				}

				OldSel[0] = sb.toString();
				// 文字＋新規かステータス＋セレクト外枠幅
				PreSel[0] = 40 + PreSel[0] * 5;

				// 各セレクトを表示
				MP.selLinkCommentSet("createRace", SortData);
				MP.selectSet("town", command, NewRaceSel, 0, 4, 0, "30");
				MP.set("select", "createRace");
				MP.paintRepaint();
			}
		} else if (mode.equals("createRace")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();
			if (num == -1) {
				NewRace = 0;
				NewRaceSel = 0;
				selectAction("createName,-1,0,0");
			} else {
				// NewRace is looked up through SortData because the list skips races whose
				// condition fails.
				NewRaceSel = num;
				NewRace = SortData[num];
				// 頭数設定
				StringBuffer sb = new StringBuffer(NewViewName);
				sb.append("???????? ");
				sb.append(MP.strLengthFit(Gm.RACE_ABBR[NewRace], 4));
				sb.append("-");
				ViewText[0] = sb.toString();
				sb.append("?-????");
				sb.append("<>center<>1<>-1");
				MP.set("text", sb.toString());
				// The race list is redrawn with the chosen race marked, next to the new sex menu.
				MP.set("text", OldSel[0] + "<>30<>4<>" + NewRaceSel);

				// 性別選択
				String[] command = new String[2];
				command[0] = Gm.SEX[0];
				command[1] = Gm.SEX[1];

				int len = MP.strCount(command[0]);
				int len2 = MP.strCount(command[1]);

				if (len < len2) {
					PreSel[1] = len2;
				} else {
					PreSel[1] = len;
				}

				// The alignment menu position is placed after the sex menu: PreSel[0] + 10 + 5 per
				// character of the longer sex label. Example: PreSel[0] 70 and a longest label of
				// 6 give 110.
				PreSel[1] = PreSel[0] + 10 + PreSel[1] * 5;

				MP.selLinkCommentSet("createSex", SortData);
				sb = new StringBuffer(command[0]);
				len = command.length;
				for (int i = 1; i < len; i++) {
					sb.append("<br>");
					sb.append(command[i]);
				}
				OldSel[1] = sb.toString();
				MP.selectSet("town", command, NewSex, 0, 5, 0, String.valueOf(PreSel[0]));
				MP.set("select", "createSex");

				MP.paintRepaint();
			}
		} else if (mode.equals("createSex")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();
			if (num == -1) {
				NewSex = 0;
				// num 0 is neither -1 nor 1, so createName skips the name prompt and rebuilds the
				// race menu at NewRaceSel.
				selectAction("createName,0,0,0");
			} else {
				NewSex = num;
				// 頭数設定
				StringBuffer sb = new StringBuffer(NewViewName);
				// ViewText[1] is the name, the sex fitted to 9 places, the race abbreviation
				// fitted to 4, and a dash; later steps add to it.
				sb.append(MP.strLengthFitBack(Gm.SEX[num], 9));
				sb.append(MP.strLengthFit(Gm.RACE_ABBR[NewRace], 4));
				sb.append("-");
				ViewText[1] = sb.toString();
				sb.append("?-????");

				// 性別選択
				sb.append("<>center<>1<>-1");
				MP.set("text", sb.toString());
				MP.set("text", OldSel[0] + "<>30<>4<>" + NewRaceSel);

				// The sex list is redrawn at the stored position PreSel[0] with the choice marked.
				sb = new StringBuffer(OldSel[1]);
				sb.append("<>");
				sb.append(String.valueOf(PreSel[0]));
				sb.append("<>5<>");
				sb.append(String.valueOf(NewSex));
				MP.set("text", sb.toString());

				sb = new StringBuffer(Gm.ALIGNMENT[0]);
				int len = Gm.ALIGNMENT.length;
				for (int i = 1; i < len; i++) {
					sb.append("<br>");
					sb.append(Gm.ALIGNMENT[i]);
				}
				OldSel[2] = sb.toString();
				MP.selLinkCommentSet("createAlignment", SortData);
				MP.selectSet("town", Gm.ALIGNMENT, NewAlignment, 0, 6, 0, String.valueOf(PreSel[1]));
				MP.set("select", "createAlignment");

				MP.paintRepaint();
			}
		} else if (mode.equals("createAlignment")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();

			if (num == -1) {
				NewAlignment = 0;
				// Going back through createRace with NewRaceSel draws the sex menu again.
				selectAction("createRace," + NewRaceSel + ",0,0");
			} else {
				NewAlignment = num;
				// 頭数設定
				StringBuffer sb = new StringBuffer(ViewText[1]);
				sb.append(Gm.ALIGNMENT_ABBR[num]);
				sb.append("-");
				ViewText[0] = sb.toString();
				sb.append("????");

				// この場面では能力値とボーナス値が決定する
				sb.append("<>center<>1<>-1");
				MP.set("text", sb.toString());

				// 能力値を設定する
				NewAbi = new int[Gm.ABILITY.length];
				int len = NewAbi.length;
				for (int i = 0; i < len; i++) {
					NewAbi[i] = Gm.RACE_ABI[NewRace][i] + Gm.ABILITY_SEX[NewSex][i];
				}

				// max is the cap on the bonus roll, summed over the abilities that may take a
				// bonus: ABILITY_MAX each when ABILITY_FIX is off, or a value from ABILITY_MAX,
				// the race base and the sex modifier, floored at 0, when it is on. Example: 5 such
				// abilities with the setting off and ABILITY_MAX 10 give 50.
				int max = 0;
				int len2 = Gm.ABILITY.length;
				for (int i = 0; i < len2; i++) {
					if (Gm.ABILITY_NO_BONUS[i] == false) {
						if (Gm.ABILITY_FIX == true) {
							int num2 = Gm.ABILITY_MAX - Gm.RACE_ABI[NewRace][i] + Gm.ABILITY_SEX[NewSex][i];
							if (num2 < 0) {
								num2 = 0;
							}
							max += num2;
						} else {
							max += Gm.ABILITY_MAX;
						}
					}
				}

				// ボーナス設定
				int len3 = Gm.BONUS_DICE_NUM * Gm.BONUS_DICE + Gm.BONUS_DICE_PLUS;
				Bonus = 0;
				int len4;
				if (len3 > 0) {
					do {
						len4 = Gm.dice(Gm.BONUS_DICE_NUM, Gm.BONUS_DICE) + Gm.BONUS_DICE_PLUS;
						Bonus += len4;
						if (Bonus >= max) {
							Bonus = max;
							break;
						}
					} while (Gm.BONUS_PLUS && len4 == len3);
				}

				// 能力値決定画面に飛ばす(通常モード)
				Select = 0;
				// The data string is the abilities, then bonus, sex, alignment and cursor, all
				// joined with commas; keyPress builds the same layout on every key.
				sb = new StringBuffer(String.valueOf(NewAbi[0]));
				len = NewAbi.length;
				for (int i = 1; i < len; i++) {
					sb.append(",");
					sb.append(String.valueOf(NewAbi[i]));
				}
				sb.append(",");
				sb.append(String.valueOf(Bonus));
				sb.append(",");
				sb.append(String.valueOf(NewSex));
				sb.append(",");
				sb.append(String.valueOf(NewAlignment));
				sb.append(",");
				sb.append(String.valueOf(Select));
				MP.set("abilitySelect", sb.toString());
				MP.paintRepaint();
			}
		} else if (mode.equals("createLast")) {

			// Only the first choice creates the character: it goes into the PC at roster position
			// getPcMax, and the count then grows by one. Both answers rebuild the training menu.
			if (num == 0) {
				// キャラ作成
				int party = Gm.getPcMax();
				Gm.PC[Gm.getPcNum(party)].create(NewName, NewSex, NewRace, NewClass, NewAlignment, NewAbi);
				Gm.setPcMax(party + 1);
			}
			MP.clear("textAll");
			selectAction("edgeOfTown," + MenuSel + ",0,0");
		} else if (mode.equals("trainingInspect")) {

			MP.clear("textAll");
			if (num == -1) {
				selectAction("edgeOfTown," + MenuSel + ",0,1");
			} else {
				// p3 is kept so that keyPress can reopen the list at the same offset when the
				// status view closes.
				PreSel[0] = p3;
				MP.bgSet("frameFull", "");
				MP.set("status", "townTraining," + num);

				MP.paintRepaint();
			}
		} else if (mode.equals("trainingTransmigrates")) {

			MP.clear("textAll");
			if (num == -1) {
				selectAction("edgeOfTown," + MenuSel + ",0," + PreSel[4]);
			} else {
				// PreSel[0] is the chosen row, PreSel[1] is p3 and PreSel[2] is p2. The list is
				// drawn again as 16 lines starting at index p3, with blank lines past the end and
				// line p2 marked, above a yes/no prompt.
				Mode = "trainingTransmigrates2";
				PreSel[0] = num;
				PreSel[1] = p3;
				PreSel[2] = p2;
				int res = PreSel[1];

				StringBuffer sb = new StringBuffer(Gm.PC[SortData[res]].nameListStr(true));
				int len = SortData.length;
				for (int i = 1; i < 16; i++) {
					res++;
					if (res >= len) {
						sb.append("<br> ");
					} else {
						sb.append("<br>");
						sb.append(Gm.PC[SortData[res]].nameListStr(true));
					}
				}
				sb.append("<>center<>4<>");
				sb.append(String.valueOf(p2));
				MP.set("text", sb.toString());
				MP.set("text", Gm.DEFAULT_MESAGE.get("TRANSMIGRATE_CHARACTER") + "<>center<>3<>-1");
				String[] command = new String[2];
				command[0] = Gm.DEFAULT_MESAGE.get("YES");
				command[1] = Gm.DEFAULT_MESAGE.get("NO");
				MP.selectSet("town", command, 0, 0, 6, 0, "center");
				MP.set("select", "trainingTransmigrates2");
				MP.paintRepaint();
			}
		} else if (mode.equals("trainingTransmigrates2")) {

			MP.clear("textAll");
			if (num == 0) {
				// The character is written through fileCryptWrite to
				// DIR_PATH/data/GAME_TITLE_name.chr. Fields are separated by <*>,
				// name-abbreviation pairs by <->, abilities by <+>, and item numbers by <-> (or -1
				// when there are none). The PC is then taken out of its party and deleted.
				PcModel pcModel = Gm.PC[SortData[PreSel[0]]];

				StringBuffer sb = new StringBuffer(Gm.DIR_PATH + "data/");
				sb.append(Gm.GAME_TITLE);
				sb.append("_");
				sb.append(pcModel.getName());
				sb.append(".chr");

				String write = sb.toString();
				// 書き出すキャラクターデータ
				sb = new StringBuffer(Gm.READ_KEYWORD);
				sb.append("<*>");
				sb.append(pcModel.getName());
				sb.append("<*>");
				sb.append(Gm.RACE[pcModel.getValue("race")]);
				sb.append("<->");
				sb.append(Gm.RACE_ABBR[pcModel.getValue("race")]);
				sb.append("<*>");
				sb.append(Gm.PC_CLASS[pcModel.getValue("pcClass")]);
				sb.append("<->");
				sb.append(Gm.PC_CLASS_ABBR[pcModel.getValue("pcClass")]);
				sb.append("<*>");
				sb.append(String.valueOf(pcModel.getValue("sex")));
				sb.append("<*>");
				sb.append(String.valueOf(pcModel.getValue("alignment")));
				sb.append("<*>");
				sb.append(String.valueOf(pcModel.getValue("age")));
				sb.append("<*>");
				int max = Gm.ABILITY.length;
				for (int i = 0; i < max; i++) {
					if (i > 0) {
						sb.append("<+>");
					}
					sb.append(Gm.ABILITY[i]);
					sb.append("<->");
					sb.append(Gm.ABILITY_ABBR[i]);
					sb.append("<->");
					sb.append(String.valueOf(pcModel.getValue("ability", i)));
				}
				sb.append("<*>");
				sb.append(String.valueOf(pcModel.getValue("level")));
				sb.append("<*>");
				sb.append(String.valueOf(pcModel.getValueLong("gold")));
				sb.append("<*>");
				sb.append(pcModel.getValueStr("title"));
				sb.append("<*>");
				int itemNum = pcModel.getItemNum();
				if (itemNum < 1) {
					sb.append("-1");
				} else {
					for (int i = 0; i < itemNum; i++) {
						if (i > 0) {
							sb.append("<->");
						}
						sb.append(String.valueOf(pcModel.getValue("item", i)));
					}
				}
				Gm.fileCryptWrite(write, sb.toString());

				// キャラデリート
				int pcNum = SortData[PreSel[0]];
				int Num = Gm.PC[pcNum].getValue("party");
				if (Num > -1) {
					Gm.PARTY[Num].deleteMember(pcNum);
				}
				Gm.pcDelete((byte)pcNum);

				// SortData still holds the list from before the deletion, so a length below 2
				// means nobody else qualified and the wait goes back to the training menu;
				// otherwise the transmigrate action runs again to build a new list.
				if (SortData.length < 2) {
					MP.set("keyInputWait", "town<>edgeOfTown," + MenuSel + ",0," + PreSel[4]);
				} else {
					MP.set("keyInputWait", "town<>training," + PreSel[4] + ",0,0");
				}
				Gm.save("Transmigration of a character");
				MP.set("text", Gm.DEFAULT_MESAGE.get("SAVED_TRANSMIGRATION") + "<>center<>5<>-1");
				MP.paintRepaint();
			} else {
				selectAction("training," + PreSel[4] + ",0,0");
			}
		} else if (mode.equals("trainingDelete")) {

			MP.clear("textAll");
			if (num == -1) {
				selectAction("edgeOfTown," + MenuSel + ",0,2");
			} else {
				Mode = "trainingDelete2";
				PreSel[0] = num;
				PreSel[1] = p3;
				PreSel[2] = p2;
				// Same 16-line redraw as for transmigration, but the rows are roster positions
				// read through getPcNum.
				int res = PreSel[1];

				StringBuffer sb = new StringBuffer(Gm.PC[Gm.getPcNum(res)].nameListStr(true));
				int len = Gm.getPcMax();
				for (int i = 1; i < 16; i++) {
					res++;
					if (res >= len) {
						sb.append("<br> ");
					} else {
						sb.append("<br>");
						sb.append(Gm.PC[Gm.getPcNum(res)].nameListStr(true));
					}
				}
				sb.append("<>center<>4<>");
				sb.append(String.valueOf(p2));
				MP.set("text", sb.toString());
				MP.set("text", Gm.DEFAULT_MESAGE.get("DELETE_CHARACTER") + "<>center<>3<>-1");
				String[] command = new String[2];
				command[0] = Gm.DEFAULT_MESAGE.get("YES");
				command[1] = Gm.DEFAULT_MESAGE.get("NO");
				MP.selectSet("town", command, 0, 0, 6, 0, "center");
				MP.set("select", "trainingDelete2");
				MP.paintRepaint();
			}
		} else if (mode.equals("trainingDelete2")) {

			MP.clear("textAll");
			if (num == 0) {
				// PreSel[0] is a roster position. After the deletion, an empty roster runs the
				// Delete action again, which now opens the data reset; otherwise the cursor moves
				// up when it sat on the last row. Example: 5 PCs, row 4 deleted, 4 remain, so the
				// cursor becomes 3.
				int pcNum = Gm.getPcNum(PreSel[0]);
				int Num = Gm.PC[pcNum].getValue("party");
				if (Num > -1) {
					Gm.PARTY[Num].deleteMember(pcNum);
				}
				Gm.pcDelete((byte)pcNum);
				int pc = Gm.getPcMax();
				if (pc == 0) {
					// データ初期化へ強制送還
					selectAction("edgeOfTown," + MenuSel + ",0,2");
				} else {
					if (PreSel[0] == pc) {
						PreSel[0]--;
					}
					// Code 2 always sits at position 2 of the training menu, so "training,2" runs
					// Delete again.
					selectAction("training,2,0,0");
				}
			} else {
				selectAction("training,2,0,0");
			}
		} else if (mode.equals("dataInitialize")) {

			MP.clear("textAll");

			// Both answers return to the training menu with the cursor on Delete.
			if (num == 0) {
				// セーブデータ削除
				Gm.clearSaveData();
				// 最初のキャラを作成
				Gm.firstPcSet();
			}
			selectAction("edgeOfTown," + MenuSel + ",0,2");
		} else if (mode.equals("trainingChangeName")) {

			MP.clear("textAll");

			if (num == -1) {
				selectAction("edgeOfTown," + MenuSel + ",0,3");
			} else {
				PreSel[0] = num;
				PreSel[1] = p3;
				// The chosen row is handed to setTargetNum before the text field is enabled for
				// the new name.
				Gm.FRAME.setTargetNum(num);
				MP.set("text", Gm.DEFAULT_MESAGE.get("INPUT_NAME") + "<>center<>1<>-1");
				txtField.setEnabled(true);
				txtField.setVisible(true);
				txtField.requestFocusInWindow();
				MP.paintRepaint();
			}
		} else if (mode.equals("trainingChangeClass")) {

			MP.clear("textAll");
			if (num == -1) {
				selectAction("edgeOfTown," + MenuSel + ",0," + PreSel[4]);
			} else {
				PreSel[0] = num;
				PreSel[1] = p3;
				// num is a roster position, turned into a PC number here.
				SelPc = Gm.getPcNum(num);
				PcModel pc = Gm.PC[SelPc];

				// Only PCs with state 1 or below that are in no party can change class; for any
				// other PC the class change action runs again.
				if (pc.getValue("state") > 1 || pc.getValue("party") > -1) {
					selectAction("training," + PreSel[4] + ",0,0");
				} else {
					// 転職可能な職業
					Mode = "changeClassSelect";
					String str = pc.nameListStr(false);
					MP.set("text", str + "<>center<>1<>-1");
					ArrayList<Integer> ary = new ArrayList<Integer>();
					// Class 0 is always listed; the others only when CLASS_CONDITION, with this PC
					// filled in, passes.
					ary.add(0);

					String str2;
					int len = Gm.PC_CLASS.length;
					for (int i = 1; i < len; i++) {
						str2 = Gm.substitutionPc(Gm.CLASS_CONDITION[i], "pc", SelPc);
						if (Gm.conditionCheck(str2, -1)) {
							ary.add(i);
						}
					}
					String[] command = new String[ary.size()];
					SortData = new int[command.length];
					StringBuffer sb = new StringBuffer("");

					boolean can = false;
					len = command.length;
					for (int i = 0; i < len; i++) {
						command[i] = Gm.PC_CLASS[ary.get(i)];
						SortData[i] = ary.get(i);
						if (i > 0) {
							sb.append("<br>");
						}
						sb.append(command[i]);

						// 転職可能かチェック
						if (can == false) {
							if (pc.getValue("pcClass") != SortData[i]) {
								if (pc.changeClassCheck(SortData[i])) {
									can = true;
								}
							}
						}
					}

					OldSel[0] = sb.toString();

					// When no class is possible and this is the first try (PreSel[2] 0), a cursed
					// or not-possible message is shown, PreSel[2] is set to 1, and the key wait
					// reopens the same row; that second pass then shows the list anyway.
					if (can == true || PreSel[2] == 1) {
						if (Gm.HELP_COMMENT) {
							MP.selLinkCommentSet("changeClassSelect", SortData);
							MP.selectSet("town", command, PreSel[3], 0, 4, 0, "170");
						} else {
							MP.selectSet("town", command, PreSel[3], 0, 4, 0, "center");
						}

						MP.set("select", "trainingChangeClass2");
					} else {
						PreSel[2] = 1;
						MP.set("text", OldSel[0] + "<>170<>4<>-1");
						if (pc.cursedCheck() > -1) {
							str2 = Gm.DEFAULT_MESAGE.get("CURSED");
						} else {
							str2 = Gm.DEFAULT_MESAGE.get("NOT_CHANGE_CLASS");
						}
						MP.set("text", str2 + "<>center<>6<>-1");
						sb = new StringBuffer("town<>");
						sb.append("trainingChangeClass,");
						sb.append(String.valueOf(num));
						sb.append(",0,");
						sb.append(String.valueOf(p3));
						MP.set("keyInputWait", sb.toString());
					}
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("trainingChangeClass2")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();

			// The chosen row is kept as the starting cursor for the next visit.
			PreSel[3] = num;
			PcModel pc = Gm.PC[SelPc];

			if (num == -1) {
				selectAction("training," + PreSel[4] + ",0,0");
			} else {
				StringBuffer sb;
				// With HELP_COMMENT off, picking the current class or one that fails
				// changeClassCheck goes straight back to the list.
				if (Gm.HELP_COMMENT == false && (!pc.changeClassCheck(SortData[num]) || pc.getValue("pcClass") == SortData[num])) {
					// クリアして戻る
					sb = new StringBuffer("trainingChangeClass,");
					sb.append(String.valueOf(PreSel[0]));
					sb.append(",0,");
					sb.append(String.valueOf(PreSel[1]));
					selectAction(sb.toString());
					return;
				} else {
					Mode = "changeClassSelect2";
					String str = pc.nameListStr(false);
					MP.set("text", str + "<>center<>1<>-1");

					String str3;
					if (Gm.HELP_COMMENT == false) {
						MP.set("text", OldSel[0] + "<>center<>4<>" + num);
					} else {
						MP.set("text", OldSel[0] + "<>170<>4<>" + num);

						// Left column: age, alignment, sex, item count (when CLASS_ITEM_SAME is
						// off) and the PC's abilities.
						sb = new StringBuffer(MP.strCut(Gm.DEFAULT_MESAGE.get("AGE"), 6));
						sb.append(":");
						sb.append(MP.strLengthFit(String.valueOf(pc.getValue("age")), 3));
						sb.append("<br>");
						str3 = Gm.ALIGNMENT[pc.getValue("alignment")];
						sb.append(str3);
						sb.append("<br>");
						str3 = Gm.SEX[pc.getValue("sex")];
						sb.append(str3);
						if (Gm.CLASS_ITEM_SAME == false) {
							sb.append("<br>");
							sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("ITEM_NUM"), 8));
							sb.append(":");
							sb.append(MP.strLengthFit(String.valueOf(pc.getItemNum()), 2));
						}
						sb.append("<br> ");

						int len = Gm.ABILITY.length;
						for (int i = 0; i < len; i++) {
							sb.append("<br>");
							sb.append(MP.strLengthFit(Gm.ABILITY_ABBR[i], 6));
							sb.append(":");
							sb.append(MP.strLengthFit(String.valueOf(pc.getValue("ability", i)), 2));
						}
						sb.append("<>96<>4<>-1");
						MP.set("text", sb.toString());

						sb = new StringBuffer("[");
						sb.append(Gm.DEFAULT_MESAGE.get("CONDITION"));
						sb.append("]");

						str3 = MP.strLengthFitBack(sb.toString(), 11);

						sb = new StringBuffer(str3);
						sb.append("<br>");

						// The allowed alignments are shown with blanks for missing ones so the
						// columns line up. Example: flags {true,false,true} give abbreviation 0, a
						// comma, two spaces, then abbreviation 2.
						if (Gm.CLASS_ALI[SortData[num]][0]) {
							sb.append(Gm.ALIGNMENT_ABBR[0]);
							if (Gm.CLASS_ALI[SortData[num]][1] || Gm.CLASS_ALI[SortData[num]][2]) {
								sb.append(",");
							}
						} else {
							sb.append("  ");
						}

						if (Gm.CLASS_ALI[SortData[num]][1]) {
							sb.append(Gm.ALIGNMENT_ABBR[1]);
							if (Gm.CLASS_ALI[SortData[num]][2]) {
								sb.append(",");
							}
						} else {
							sb.append("  ");
						}
						if (Gm.CLASS_ALI[SortData[num]][2]) {
							sb.append(Gm.ALIGNMENT_ABBR[2]);
						}

						sb.append("<br>");

						if (Gm.CLASS_SEX[SortData[num]][0]) {
							sb.append(Gm.SEX_ABBR[0]);
							if (Gm.CLASS_SEX[SortData[num]][1]) {
								sb.append(",");
							}
						} else {
							sb.append(" ");
						}
						if (Gm.CLASS_SEX[SortData[num]][1]) {
							sb.append(Gm.SEX_ABBR[1]);
						}
						if (Gm.CLASS_ITEM_SAME == false) {
							sb.append("<br>");
							sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("ITEM_LIMIT"), 8));
							sb.append(":");
							sb.append(MP.strLengthFit(String.valueOf(Gm.CLASS_ITEM[SortData[num]]), 2));
						}
						sb.append("<br> ");

						len = Gm.ABILITY.length;
						for (int i = 0; i < len; i++) {
							sb.append("<br>");
							sb.append(MP.strLengthFit(Gm.ABILITY_ABBR[i], 6));
							sb.append(":");
							// Class ability minimums below 1 are shown blank.
							byte bt = Gm.CLASS_ABI[SortData[num]][i];
							if (bt < 1) {
								sb.append("  ");
							} else {
								sb.append(MP.strLengthFit(String.valueOf(bt), 2));
							}
						}
						sb.append("<>20<>4<>-1");

						MP.set("text", sb.toString());
					}

					// The yes/no prompt appears only for a valid change to another class;
					// otherwise a key wait returns to the list.
					if (pc.changeClassCheck(SortData[num]) && pc.getValue("pcClass") != SortData[num]) {
						str3 = Gm.DEFAULT_MESAGE.get("CHANGE_CLASS_ENTER");
						str3 = Gm.replaceStr(str3, "\\[class\\]", Gm.PC_CLASS[SortData[num]]);
						MP.set("text", str3 + "<>center<>1<>-1");
						String[] command = new String[2];
						command[0] = Gm.DEFAULT_MESAGE.get("YES");
						command[1] = Gm.DEFAULT_MESAGE.get("NO");

						if (Gm.HELP_COMMENT) {
							MP.selectSet("town", command, 0, 0, 7, 0, "160");
						} else {
							MP.selectSet("town", command, 0, 0, 7, 0, "center");
						}
						MP.set("select", "trainingChangeClass3");
					} else {
						// クリアして戻る
						sb = new StringBuffer("town<>");
						sb.append("trainingChangeClass,");
						sb.append(String.valueOf(PreSel[0]));
						sb.append(",0,");
						sb.append(String.valueOf(PreSel[1]));
						MP.set("keyInputWait", sb.toString());
					}
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("trainingChangeClass3")) {

			// -1 or No returns to the class list.
			if (num == -1 || num == 1) {
				// クリアして戻る
				StringBuffer sb = new StringBuffer("trainingChangeClass,");
				sb.append(String.valueOf(PreSel[0]));
				sb.append(",0,");
				sb.append(String.valueOf(PreSel[1]));
				selectAction(sb.toString());
			} else {
				PcModel pc = Gm.PC[SelPc];
				// 職業変更
				pc.setValue("pcClass", SortData[PreSel[3]]);
				// 必要であれば能力値は初期能力値に戻す
				if (!Gm.ABILITY_DOES_NOT_DECREASE) {
					int num2 = pc.getValue("race");
					int len = Gm.ABILITY.length;
					for (int i = 0; i < len; i++) {
						pc.setValue("ability", i, Gm.RACE_ABI[num2][i] + Gm.ABILITY_SEX[pc.getValue("sex")][i]);
					}
				}
				// レベルが戻っていいなら各値をリセットする
				if (!Gm.LEVEL_DOES_NOT_DECREASE) {
					pc.setValue("level", 1);
					pc.setValueLong("exp", 0);
					long len2 = 0;
					// The pattern removes a D or d together with nothing but itself when a
					// character other than n comes before it, keeping that character. Example:
					// "10d+5" becomes "10+5", while "nd" is left unchanged.
					String str = Gm.replaceStr(Gm.CLASS_NECESSARY_EXP[pc.getValue("pcClass")], "([^n])[Dd]", "$1");
					str = Gm.substitutionPcGm(str, "pc", SelPc);
					len2 = (long)Gm.strCalculation(str);
					pc.setValueLong("nextUpExp", len2);
				}
				// 装備を外し、最大MPをリセットする
				int itemNum = pc.getItemNum();
				for (int i = 0; i < itemNum; i++) {
					pc.setValue("equip", i, 0);
				}
				for (int i = 0; i < Gm.SPELL_KIND; i++) {
					for (int j = 0; j < Gm.SPELL_LVMAX; j++) {
						pc.setValue("mpMax", i, j, 0);
					}
				}

				pc.learnedSpell();
				pc.gainedMp();

				int addAge = Gm.pcCalculation(Gm.ADD_AGE, SelPc);
				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("add age: " + addAge);
				}
				pc.setValue("age", addAge + pc.getValue("age"));
				pc.check();
				selectAction("training," + PreSel[4] + ",0,0");
			}
		} else if (mode.equals("trainingSort")) {

			MP.clear("textAll");
			// Cancel with no picks leaves the sort. Otherwise it undoes the last pick: SortNum
			// goes down, SortData is restored from that SortOld row, the row and the SortResult
			// slot are cleared to -1, and the cursor comes from p2 and p3.
			if (num == -1) {
				if (SortNum == 0) {
					// 訓練場
					selectAction("edgeOfTown," + MenuSel + ",0," + PreSel[4]);
				} else {
					PreSel[0] = p2;
					PreSel[1] = p3;
					SortNum--;

					int len = SortData.length;
					for (int i = 0; i < len; i++) {
						SortData[i] = SortOld[SortNum][i];
						SortOld[SortNum][i] = -1;
					}
					SortResult[SortNum] = -1;
					selectAction2(Mode);
				}
			} else {
				// The current SortData is saved before the pick so Cancel can restore it.
				PreSel[0] = num;
				PreSel[1] = p3;
				int len = SortData.length;
				for (int i = 0; i < len; i++) {
					SortOld[SortNum][i] = SortData[i];
				}
				SortResult[SortNum] = SortData[num];
				SortNum++;

				int pc = Gm.getPcMax();
				// While PCs remain, the chosen entry is removed by moving the later ones left and
				// writing -1 at the end, and the cursor moves up when it would point past the
				// shorter list. Example: SortData {7,2,5,9}, row 1 picked: SortResult[0] is 2 and
				// SortData becomes {7,5,9,-1}.
				if (SortNum < pc) {
					// スタックリスト要素を隙間に詰める
					len = SortData.length - 1;
					for (int i = num; i < len; i++) {
						SortData[i] = SortData[i + 1];
					}
					// 末端は-1
					SortData[SortData.length - 1] = -1;
					// 選択の位置修正
					len = pc - SortNum;
					if (PreSel[0] >= len) {
						PreSel[0]--;
						if (PreSel[1] > 0) {
							PreSel[1]--;
						}
					}
					// 選択処理して別表示
					selectAction2(Mode);
				} else {
					// ソートが終了した場合

					// 選択番号が戻ってくるように戻す
					SortNum--;

					// The new order is the picked PCs in pick order followed by any Stack entries
					// not picked, in their old order, written with setPcNum.
					int len2 = SortResult.length;
					ArrayList<Integer> newPc = new ArrayList<Integer>();
					for (int i = 0; i < len2; i++) {
						if (SortResult[i] > -1) {
							newPc.add(SortResult[i]);
							int count = Stack.size();
							for (int j = 0; j < count; j++) {
								if (Stack.get(j) == SortResult[i]) {
									Stack.remove(j);
									break;
								}
							}
						} else {
							break;
						}
					}
					while (Stack.size() > 0) {
						newPc.add(Stack.get(0));
						Stack.remove(0);
					}
					// 最後にキャラの順番をセットする
					len2 = newPc.size();
					for (int i = 0; i < len2; i++) {
						Gm.setPcNum(i, newPc.get(i));
					}
					// 戻る
					selectAction("edgeOfTown," + MenuSel + ",0," + PreSel[4]);
				}
			}
		} else if (mode.equals("tavernAdd")) {

			MP.clear("textAll");
			if (num == -1) {
				// 酒場に戻る
				modeSet("tavern", 0, false);
			} else {
				PreSel[0] = num;
				PreSel[1] = p3;

				// A row marked 1 (refused alignment) only reopens the list.
				if (SortResult[num] == 1) {
					// 一緒にならない
					selectAction("tavern,0,0,0");
				} else {
					int party = Gm.getActiveParty();
					Gm.PARTY[party].addMember(SortData[num]);
					Gm.PARTY[party].statusSet();
					int mem = Gm.PARTY[party].getMember(5);
					// The tavern menu returns once a sixth member is present or the list had only
					// one entry; otherwise the list opens again, with the cursor moved up if the
					// last row was taken.
					if (mem > -1 || SortData.length < 2) {
						// 酒場に戻る
						modeSet("tavern", 0, false);
					} else {
						if (num >= SortData.length - 1) {
							PreSel[0]--;
						}
						// もう一度加える
						selectAction("tavern,0,0,0");
					}
				}
			}
		} else if (mode.equals("tavernRemove")) {

			MP.clear("textAll");

			// Stored before the cancel check, so -1 may be left here; modeSet then zeroes it.
			PreSel[0] = num;
			if (num == -1) {
				// 酒場に戻る
				modeSet("tavern", 1, false);
			} else {
				// 念のためメンバー番号再取得
				int party = Gm.getActiveParty();
				// The member number is read again from the slot, because earlier removals move the
				// remaining members.
				int mem = Gm.PARTY[party].getMember(num);
				Gm.PARTY[party].deleteMember(mem);
				Gm.PARTY[party].statusSet();
				// An emptied party makes checkActiveParty choose the active party again before the
				// tavern menu returns.
				if (Gm.PARTY[party].getMemberNum() == 0) {
					Gm.setActiveParty(Gm.checkActiveParty());
					// 酒場に戻る
					modeSet("tavern", 1, false);
				} else {
					if (num >= Gm.PARTY[party].getMemberNum()) {
						PreSel[0]--;
					}
					selectAction("tavern,1,0,0");
				}
			}
		} else if (mode.equals("tavernInspect")) {

			MP.clear("textAll");
			if (num == -1) {
				modeSet("tavern", 2, false);
			} else {
				// The status view is then driven by keyPress until it closes.
				MP.bgSet("frameFull", "");
				MP.clear("partyStatus");
				MP.set("status", "townTavern," + num);
				MP.paintRepaint();
			}
		} else if (mode.equals("inn")) {

			MP.clear("textAll");
			if (num == -1) {
				Gm.save("It goes out of the inn");
				modeSet("castleTown", 0, true);
			} else {
				// A member with state above 1 is skipped by moving to the next slot through
				// modeSet, which goes back to slot 0 once past the last member.
				SelPc = num;
				int party = Gm.getActiveParty();
				int pc = Gm.PARTY[party].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				if (pcModel.getValue("state") > 1) {
					SelPc++;
					modeSet("inn", SelPc, false);
				} else {
					// 宿泊するなら
					StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("WELCOME"));
					String str = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
					sb = new StringBuffer(str);
					sb.append("<br>");
					sb.append(Gm.DEFAULT_MESAGE.get("WHERE_STAY"));

					OldSel[0] = sb.toString();
					MP.set("text", OldSel[0] + "<>center<>1<>-1");

					sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
					sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
					sb.append(Gm.GP);
					sb.append("<>center<>14<>-1");
					MP.set("text", sb.toString());

					// メニュー
					String[] command = new String[7];
					command[0] = Gm.DEFAULT_MESAGE.get("THE_STABLES");
					command[1] = Gm.DEFAULT_MESAGE.get("A_COT");
					command[2] = Gm.DEFAULT_MESAGE.get("ECONOMY_ROOMS");
					command[3] = Gm.DEFAULT_MESAGE.get("MERCHANT_SUITES");
					command[4] = Gm.DEFAULT_MESAGE.get("THE_ROYAL_SUITE");
					command[5] = Gm.DEFAULT_MESAGE.get("POOL_GOLD");
					command[6] = Gm.DEFAULT_MESAGE.get("INN_LEAVE");

					// Each of the first five rooms gets its price from INN_CHARGE[i] for this PC
					// and a period from INN_DAYS: below 2 "day", 2 to 6 "Ndays", 7 "week", above 7
					// whole weeks. Example: 14 shows "2weeks", 10 shows "1weeks".
					for (int i = 0; i < 5; i++) {
						command[i] = MP.strLengthFitBack(command[i], 20);

						sb = new StringBuffer(Gm.numberFormat((long)Gm.pcCalculationD(Gm.INN_CHARGE[i], pc)));
						sb.append(Gm.GP);
						sb.append("/");
						str = MP.strLengthFit(sb.toString(), 20);

						sb = new StringBuffer(str);
						int num2 = Gm.INN_DAYS[i];
						if (num2 < 2) {
							sb.append("day");
						} else if (num2 < 7) {
							sb.append(String.valueOf(num2));
							sb.append("days");
						} else if (num2 == 7) {
							sb.append("week");
						} else {
							sb.append(String.valueOf((int)Math.floor(num2 / 7.0)));
							sb.append("weeks");
						}
						str = MP.strLengthFitBack(sb.toString(), 27);

						command[i] += str;
					}
					sb = new StringBuffer("");
					int len = command.length;
					for (int i = 0; i < len; i++) {
						if (i > 0) {
							sb.append("<br>");
						}
						sb.append(command[i]);
					}
					OldSel[1] = sb.toString();

					// With help on, SortData holds only this PC's number for the inn link comment.
					if (Gm.HELP_COMMENT) {
						SortData = new int[1];
						SortData[0] = pc;
						MP.selLinkCommentSet("inn", SortData);
					}

					// PreSel[0] is the last room chosen; after modeSet it is 0.
					MP.selectSet("town", command, PreSel[0], 0, 5, 0, "center");
					MP.set("select", "inn2");
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("inn2")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();
			// PreSel[1] is the phase: 0 while choosing a room, 1 for the rest that follows
			// payment. Leave or Cancel in phase 0 moves to the next member.
			if (PreSel[1] == 0 && (num == -1 || num == 6)) {
				// 次のキャラクター
				SelPc++;
				modeSet("inn", SelPc, false);
			} else if (PreSel[1] == 0) {
				PreSel[0] = num;
				int party = Gm.getActiveParty();
				int pc = Gm.PARTY[party].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				// All party gold is moved to the member being served.
				if (num == 5) {
					// 所持金をプールする
					party = Gm.getActiveParty();
					long total = 0;
					int len = Gm.PARTY[party].getMemberNum();
					for (int i = 0; i < len; i++) {
						total += Gm.PC[Gm.PARTY[party].getMember(i)].getValueLong("gold");
						Gm.PC[Gm.PARTY[party].getMember(i)].setValueLong("gold", 0);
					}
					pcModel.setValueLong("gold", total);
					selectAction("inn," + SelPc + ",0,0");
				} else {
					// 値段の確認
					long gold = (long)Gm.pcCalculationD(Gm.INN_CHARGE[num], pc);
					// 払えるかの確認
					if (gold > pcModel.getValueLong("gold")) {
						MP.set("text", OldSel[0] + "<>center<>1<>-1");

						StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
						sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
						sb.append(Gm.GP);
						sb.append("<>center<>14<>-1");
						MP.set("text", sb.toString());

						MP.set("text", OldSel[1] + "<>center<>5<>" + num);

						if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
							MP.set("text", SelLinkComment + "<>80<>17<>-1");
						}

						String str = Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD");
						MP.set("text", str + "<>center<>2<>-1");
						MP.set("keyInputWait", "town<>inn," + SelPc + ",0,0");
					} else {
						pcModel.setValueLong("gold", pcModel.getValueLong("gold") - gold);
						StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("NAPPING"));
						String str = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
						MP.set("text", str + "<>center<>1<>-1");
						// Phase 1 is set and the key wait comes back here to run the rest.
						PreSel[1] = 1;
						MP.set("keyInputWait", "town<>inn2,0,0,0");
					}
					MP.paintRepaint();
				}
			} else if (PreSel[1] == 1) {

				int party = Gm.getActiveParty();
				int pc = Gm.PARTY[party].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				PreSel[1] = 0;

				// HP回復
				int nowHp = pcModel.getValue("hp") + Gm.pcCalculation(Gm.INN_HEALING[PreSel[0]], pc);
				int maxHp = pcModel.getValue("hpMax");
				if (nowHp > maxHp) {
					nowHp = maxHp;
				}
				pcModel.setValue("hp", nowHp);

				// MP回復
				int addMpPercent = Gm.pcCalculation(Gm.INN_MP_HEALING[PreSel[0]], pc);
				if (addMpPercent > 0) {
					for (int i = 0; i < Gm.SPELL_KIND; i++) {
						for (int j = 0; j < Gm.SPELL_LVMAX; j++) {
							maxHp = pcModel.getValue("mpMax", i, j);
							int nowMp = pcModel.getValue("mp", i, j) + (int)Math.ceil(maxHp * (addMpPercent / 100.0));
							if (nowMp > maxHp) {
								nowMp = maxHp;
							}
							pcModel.setValue("mp", i, j, nowMp);
						}
					}
				}

				// 状態を「良好」にする
				if (pcModel.getValue("state") == 1) {
					pcModel.setValue("state", 0);
				}

				// 日数の更新
				int day = pcModel.getValue("days");
				// Days past 365 wrap and add one year. Example: 360 plus 14 gives 374, which
				// becomes 9 with age plus 1.
				day += Gm.INN_DAYS[PreSel[0]];

				if (day > 365) {
					day -= 365;
					pcModel.setValue("days", day);
					pcModel.setValue("age", pcModel.getValue("age") + 1);
				} else {
					pcModel.setValue("days", day);
				}

				// 老化チェック
				boolean old = false;
				if (pcModel.getValue("age") >= pcModel.getValue("lifetime")) {
					old = true;
				}

				long nextExp = pcModel.getValueLong("nextExp");
				StringBuffer sb;
				// Three outcomes: exp still needed (and not old) shows the amount; level 99999 or
				// above (and not old) returns to the room menu; otherwise the PC goes up a level
				// if not old, and dies if old.
				if (nextExp > 0 && old == false) {
					// 次のレベル
					sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("NEED_EXP"));
					String str = Gm.replaceStr(sb.toString(), "\\[nextExp\\]", MP.strLengthFit(Gm.numberFormat(nextExp), 15));
					MP.set("text", str + "<>center<>1<>-1");
					MP.set("keyInputWait", "town<>inn," + SelPc + ",0,0");
				} else if (pcModel.getValue("level") >= 99999 && old == false) {
					// レベル上限に達したら戻る
					pcModel.check();
					selectAction("inn," + SelPc + ",0,0");
					return;
				} else {

					sb = new StringBuffer("");

					if (old == false) {
						pcModel.setValue("level", pcModel.getValue("level") + 1);
						String str = Gm.replaceStr(Gm.CLASS_NECESSARY_EXP[pcModel.getValue("pcClass")], "([^n])[Dd]", "$1");
						// 次のレベルアップに必要な経験値
						long nextUpExp = 0;
						str = Gm.substitutionPcGm(str, "pc", pc);
						nextUpExp = (long)Gm.strCalculation(str);
						pcModel.setValueLong("nextUpExp", nextUpExp);

						str = Gm.DEFAULT_MESAGE.get("MADE_NEXT_LEVEL");
						str = Gm.replaceStr(str, "\\[level\\]", String.valueOf(pcModel.getValue("level")));
						str = MP.strLengthFitBack(str, 36);
						sb = new StringBuffer(str);
						sb.append("<br> <br>");

						// 呪文習得判定
						if (pcModel.learnedSpell()) {
							// 呪文を覚えた
							sb.append(Gm.DEFAULT_MESAGE.get("LEARNED_SPELL"));
							sb.append("<br>");
						}

						// mp最大値上昇
						pcModel.gainedMp();

						// 各能力値の変化
						int len = Gm.ABILITY.length;
						for (int i = 0; i < len; i++) {
							// For each ability, a roll against ABILITY_CHANGE_PROB decides whether
							// it changes at all. A roll against ABILITY_DOWN_PROB then chooses a
							// decrease, which also needs a roll against the room's
							// INN_ABI_DEC_RATE; otherwise it goes up by one if it is below the
							// cap.
							int num2 = Gm.pcCalculation(Gm.ABILITY_CHANGE_PROB[i], pc);
							if (Gm.DEBUG && Gm.FRAME.DebugView) {
								System.out.println("abi[" + i + "] change rate: " + num2 + "%");
							}
							if (Gm.dice(1, 100) <= num2) {
								// 上限値計算
								int max = 0;
								// The cap is ABILITY_MAX when ABILITY_FIX is on, and otherwise
								// race base plus sex modifier plus ABILITY_MAX.
								if (Gm.ABILITY_FIX) {
									max += Gm.ABILITY_MAX;
								} else {
									max += Gm.RACE_ABI[pcModel.getValue("race")][i] + Gm.ABILITY_SEX[pcModel.getValue("sex")][i] + Gm.ABILITY_MAX;
								}
								int max2 = Gm.pcCalculation(Gm.ABILITY_DOWN_PROB[i], pc);
								// 現在能力値
								int nowAbi = pcModel.getValue("ability", i);
								if (nowAbi >= max) {
									// 上限以上なら低下確率を3/4にする
									max2 = (int)Math.ceil(((max2 * 3) / 4.0));
								}
								if (Gm.DEBUG && Gm.FRAME.DebugView) {
									System.out.println("abi[" + i + "] decrease rate: " + max2 + "%");
								}
								// 下がる処理
								if (max2 >= Gm.dice(1, 100)) {
									if (Gm.DEBUG && Gm.FRAME.DebugView) {
										System.out.println("abi[" + i + "] inn decrease rate: " + Gm.INN_ABI_DEC_RATE[PreSel[0]] + "%");
									}
									if (Gm.INN_ABI_DEC_RATE[PreSel[0]] >= Gm.dice(1, 100)) {
										pcModel.setValue("ability", i, nowAbi - 1);
										str = Gm.DEFAULT_MESAGE.get("LOST_ABI");
										str = Gm.replaceStr(str, "\\[abi\\]", Gm.ABILITY[i]);
										sb.append(str);
										sb.append("<br>");
									}
									// 上がる処理
								} else {
									if (max > nowAbi) {
										pcModel.setValue("ability", i, nowAbi + 1);
										str = Gm.DEFAULT_MESAGE.get("GAINED_ABI");
										str = Gm.replaceStr(str, "\\[abi\\]", Gm.ABILITY[i]);
										sb.append(str);
										sb.append("<br>");
									} else {
										if (Gm.DEBUG && Gm.FRAME.DebugView) {
											System.out.println("abi[" + i + "] It doesn't change for more than the max value.");
										}
									}
								}
							}
						}
						// HP grows only while hpMax is below 99999; both hpMax and current hp rise
						// by the gain, with a separate message for a gain of exactly 1.
						if (pcModel.getValue("hpMax") < 99999) {
							int num2 = pcModel.gainedHp();
							pcModel.setValue("hpMax", pcModel.getValue("hpMax") + num2);
							pcModel.setValue("hp", pcModel.getValue("hp") + num2);
							String str2;
							if (num2 == 1) {
								str2 = Gm.DEFAULT_MESAGE.get("GAINED_HP_1");
							} else {
								str2 = Gm.DEFAULT_MESAGE.get("GAINED_HP");
							}
							sb.append(Gm.replaceStr(str2, "\\[gainedHp\\]", String.valueOf(num2)));
						}
						pcModel.check();

						// 0還りは死ぬ
						len = Gm.ABILITY.length;
						// Any ability that falls below 1 marks the PC as old, so it dies below.
						for (int i = 0; i < len; i++) {
							if (pcModel.getValue("ability", i) < 1) {
								old = true;
								break;
							}
						}
					}
					// The dead PC leaves the party and is cleared, and its roster position moves
					// to the end while later ones shift up; the count drops by one. With the party
					// empty, ChangeBgm 2 holds the music and the wait leads to the town. Otherwise
					// SelPc is moved back, so that inn2 with -1 moves it forward again to the same
					// slot, which now holds the next member.
					if (old == true) {
						sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("DIE_OLD_AGE"));
						String str = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
						MP.set("text", str + "<>center<>1<>-1");
						int party2 = Gm.getActiveParty();
						Gm.PARTY[party2].deleteMember(pc);
						int len = Gm.getPcNumLength();
						Gm.PC[pc].clear();
						int pcNum = Gm.getPcNumForPc(pc);
						for (int i = pcNum; i < len - 1; i++) {
							Gm.setPcNum(i, Gm.getPcNum(i + 1));
						}
						Gm.setPcNum(Gm.getPcNumLength() - 1, pc);
						Gm.setPcMax(Gm.getPcMax() - 1);
						if (Gm.PARTY[Gm.getActiveParty()].getMemberNum() < 1) {
							setChangeBgm(2);
							MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
						} else {
							SelPc--;
							MP.set("keyInputWait", "town<>inn2,-1,0,0");
						}
					} else {
						Gm.SOUND.sePlay("levelup");

						sb.append("<>center<>1<>-1");
						MP.set("text", sb.toString());
						MP.set("keyInputWait", "town<>inn," + SelPc + ",0,0");
					}
				}
				Gm.PARTY[Gm.getActiveParty()].statusSet();
				MP.paintRepaint();
			}
		} else if (mode.equals("shop")) {

			MP.clear("textAll");
			if (num == -1) {
				Gm.save("It goes out of the shop");
				modeSet("castleTown", 0, true);
			} else {
				// The item cursor starts again for every member, and a member with state above 1
				// is skipped as at the inn.
				SelPc = num;
				PreSel[1] = 0;
				MP.setPartySelectLine(-1);
				MP.selLinkCommentClear();
				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				if (pcModel.getValue("state") > 1) {
					SelPc++;
					modeSet("shop", SelPc, false);
				} else {
					StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("WELCOME"));
					OldSel[0] = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
					MP.set("text", OldSel[0] + "<>center<>1<>-1");
					sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
					sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
					sb.append(Gm.GP);
					sb.append("<>center<>14<>-1");
					MP.set("text", sb.toString());
					// メニュー
					String[] command = new String[6];
					command[0] = Gm.DEFAULT_MESAGE.get("BUY");
					command[1] = Gm.DEFAULT_MESAGE.get("SELL");
					command[2] = Gm.DEFAULT_MESAGE.get("UNCURSE");
					command[3] = Gm.DEFAULT_MESAGE.get("IDENTIFY");
					command[4] = Gm.DEFAULT_MESAGE.get("POOL_GOLD");
					command[5] = Gm.DEFAULT_MESAGE.get("LEAVE");

					sb = new StringBuffer(command[0]);
					int len = command.length;
					for (int i = 1; i < len; i++) {
						sb.append("<br>");
						sb.append(command[i]);
					}
					OldSel[1] = sb.toString();
					MP.selectSet("town", command, PreSel[0], 0, 4, 0, "80");
					MP.set("select", "shop2");
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("shop2")) {

			MP.clear("textAll");
			// PreSel[0] is the chosen shop action, which later screens test. Leave or Cancel moves
			// to the next member.
			PreSel[0] = num;
			MP.setPartySelectLine( -1);
			int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pcModel = Gm.PC[pc];
			if (num == -1 || num == 5) {
				SelPc++;
				modeSet("shop", SelPc, false);
			} else if (num == 0) {
				// With no shop kinds, buying just shows the shop menu again.
				if (Gm.SHOP_KIND_LIST.length == 0) {
					selectAction("shop," + SelPc + ",0,0");
				} else {
					PreSel[2] = 0;
					PreSel[3] = 0;
					PreSel[4] = 0;
					MP.set("text", OldSel[0] + "<>center<>1<>-1");
					MP.set("text", OldSel[1] + "<>80<>4<>" + PreSel[0]);
					StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
					sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
					sb.append(Gm.GP);
					sb.append("<>center<>14<>-1");
					MP.set("text", sb.toString());

					String[] command = new String[Gm.SHOP_KIND_LIST.length + 1];
					int len = Gm.SHOP_KIND_LIST.length;
					for (int i = 0; i < len; i++) {
						// Kinds 0 to 6 map to their item type names; LEAVE is added last, so index
						// SHOP_KIND_LIST.length means leave in shopBuy.
						if (Gm.SHOP_KIND_LIST[i] == 0) {
							command[i] = Gm.DEFAULT_MESAGE.get("WEAPON");
						} else if (Gm.SHOP_KIND_LIST[i] == 1) {
							command[i] = Gm.DEFAULT_MESAGE.get("ARMOR");
						} else if (Gm.SHOP_KIND_LIST[i] == 2) {
							command[i] = Gm.DEFAULT_MESAGE.get("SHIELD");
						} else if (Gm.SHOP_KIND_LIST[i] == 3) {
							command[i] = Gm.DEFAULT_MESAGE.get("HELM");
						} else if (Gm.SHOP_KIND_LIST[i] == 4) {
							command[i] = Gm.DEFAULT_MESAGE.get("GAUNTLETS");
						} else if (Gm.SHOP_KIND_LIST[i] == 5) {
							command[i] = Gm.DEFAULT_MESAGE.get("BOOTS");
						} else if (Gm.SHOP_KIND_LIST[i] == 6) {
							command[i] = Gm.DEFAULT_MESAGE.get("MISC_ITEM");
						}
					}
					command[Gm.SHOP_KIND_LIST.length] = Gm.DEFAULT_MESAGE.get("LEAVE");

					MP.selectSet("town", command, PreSel[1], 0, 4, 0, "140");
					MP.set("select", "shopBuy");
					MP.paintRepaint();
				}
			} else if (num == 1 || num == 2 || num == 3) {
				// Sell, uncurse and identify share one list; with no items the shop menu is shown
				// again.
				if (pcModel.getItemNum() == 0) {
					selectAction("shop," + SelPc + ",0,0");
				} else {
					MP.setPartySelectLine(SelPc);
					StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
					sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
					sb.append(Gm.GP);
					sb.append("<>center<>14<>-1");
					MP.set("text", sb.toString());

					// 所持品
					sb = new StringBuffer("");
					String[] command = new String[pcModel.getItemNum()];
					SortResult = new int[command.length];
					// 初期化
					SortData = new int[command.length];
					AryDataL = new long[command.length];

					int len = command.length;
					for (int i = 0; i < len; i++) {
						// SortResult holds each row's item number, SortData holds it only for
						// identified items (-1 otherwise) for the link comments, and AryDataL
						// holds the price for the action.
						SortResult[i] = pcModel.getValue("item", i);
						int n = SortResult[i];
						ItemModel item = Gm.ITEM[n];
						String str = pcModel.getItemStr(i);
						StringBuffer itemLine = new StringBuffer(MP.strLengthFitBack(str, 26));
						int flag = pcModel.getValue("itemDecided", i);
						if (flag == 1) {
							SortData[i] = SortResult[i];
						} else {
							SortData[i] = -1;
						}

						// 値段・呪い状態の取得
						int len2 = pcModel.getValue("equip", i);
						double price = 0;

						// 選択項目種類
						if (PreSel[0] == 1) {
							// 売却
							if (item.PRICE == 0) {
								price = 0d;
							} else {
								if (flag == 1) {
									price = Gm.pcCalculationD(Gm.ITEM_SELL, Gm.PARTY[Gm.getActiveParty()].getMember(SelPc), n);
								} else {
									price = Gm.pcCalculationD(Gm.ITEM_SELL_UNDECIDED, Gm.PARTY[Gm.getActiveParty()].getMember(SelPc), n);
								}
							}
						} else if (PreSel[0] == 2) {
							// 呪い解除
							if (len2 == 2) {
								price = Gm.pcCalculationD(Gm.ITEM_UNCURSE, Gm.PARTY[Gm.getActiveParty()].getMember(SelPc), n);
							} else {
								// 呪われていないのでnot interestedになる
								price = 0d;
							}
						} else if (PreSel[0] == 3) {
							// 鑑定
							if (flag == 0) {
								price = Gm.pcCalculationD(Gm.ITEM_IDENTIFY, Gm.PARTY[Gm.getActiveParty()].getMember(SelPc), n);
							} else {
								price = 0d;
							}
						}

						long charge = (long)price;
						AryDataL[i] = charge;
						itemLine.append(MP.strLengthFit(Gm.numberFormat(charge), 15));
						itemLine.append(Gm.GP);
						command[i] = itemLine.toString();
						sb.append("<br>");
						sb.append(command[i]);
					}
					// 最大数が一致しないとずれるので
					int index = Gm.CLASS_ITEM[pcModel.getValue("pcClass")];
					len = command.length;
					for (int i = len; i < index; i++) {
						sb.append("<br> ");
					}
					OldSel[2] = sb.toString();
					OldSel[2] = Gm.replaceFirstStr(OldSel[2], "<br>", "");
					// The cursor jumps to the first cursed item (uncurse) or the first
					// unidentified one (identify) when the current row does not fit.
					if (PreSel[0] == 2) {
						// 呪われている装備にカーソル合わせる
						if (pcModel.getValue("equip", PreSel[1]) != 2) {
							int len2 = SortResult.length;
							for (int i = 0; i < len2; i++) {
								if (pcModel.getValue("equip", i) == 2) {
									PreSel[1] = i;
									break;
								}
							}
						}
					} else if (PreSel[0] == 3) {
						// 未鑑定の装備にカーソル合わせる
						if (pcModel.getValue("itemDecided", PreSel[1]) == 1) {
							int len2 = SortResult.length;
							for (int i = 0; i < len2; i++) {
								if (pcModel.getValue("itemDecided", i) == 0) {
									PreSel[1] = i;
									break;
								}
							}
						}
					}
					if (Gm.HELP_COMMENT) {
						MP.selLinkCommentSet("shopItem", SortData);
					}
					MP.selectSet("town", command, PreSel[1], 0, 0, index, "center");
					MP.set("select", "shopSell");
					MP.paintRepaint();
				}
			} else if (num == 4) {
				// 所持金をプールする
				int party = Gm.getActiveParty();
				long total = 0;
				int len = Gm.PARTY[party].getMemberNum();
				for (int i = 0; i < len; i++) {
					total += Gm.PC[Gm.PARTY[party].getMember(i)].getValueLong("gold");
					Gm.PC[Gm.PARTY[party].getMember(i)].setValueLong("gold", 0);
				}
				Gm.PC[Gm.PARTY[party].getMember(SelPc)].setValueLong("gold", total);
				selectAction("shop," + SelPc + ",0,0");
			}
		} else if (mode.equals("shopBuy")) {

			MP.clear("textAll");
			// Leave is the entry just after the kinds.
			if (num == -1 || num == Gm.SHOP_KIND_LIST.length) {
				// 店内戻る
				selectAction("shop," + SelPc + ",0,0");
			} else {
				PreSel[1] = num;
				MP.setPartySelectLine(SelPc);
				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));

				sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
				sb.append(Gm.GP);
				sb.append("<>center<>14<>-1");
				MP.set("text", sb.toString());

				// 初期化
				SortData = new int[Gm.ITEM.length];
				int cnt = 0;
				int len = Gm.ITEM.length;
				// Only items of the chosen TYPE with PRICE above 0 and STOCK_OK are offered. With
				// VIEW_NOT_SOLD_OUT, items out of stock are left out; without it they stay as -1
				// rows shown as sold out. SortData is scratch space sized to ITEM.length, and
				// SortResult is its trimmed copy, or a single -1 row when empty.
				if (Gm.VIEW_NOT_SOLD_OUT) {
					// 売り切れは一覧に出さない
					for (int i = 0; i < len; i++) {
						if (Gm.ITEM[i].TYPE == Gm.SHOP_KIND_LIST[PreSel[1]] && Gm.ITEM[i].PRICE > 0 && Gm.ITEM[i].STOCK_OK == true && Gm.ITEM[i].getValue("stock") > 0) {
							SortData[cnt] = i;
							cnt++;
						}
					}
				} else {
					// 売り切れは何も出来ない
					for (int i = 0; i < len; i++) {
						if (Gm.ITEM[i].TYPE == Gm.SHOP_KIND_LIST[PreSel[1]] && Gm.ITEM[i].PRICE > 0 && Gm.ITEM[i].STOCK_OK == true) {
							if (Gm.ITEM[i].getValue("stock") > 0) {
								SortData[cnt] = i;
							} else {
								SortData[cnt] = -1;
							}
							cnt++;
						}
					}
				}

				SortResult = new int[cnt];
				len = SortResult.length;
				for (int i = 0; i < len; i++) {
					SortResult[i] = SortData[i];
				}
				if (SortResult.length == 0) {
					SortResult = new int[1];
					SortResult[0] = -1;
				}

				String[] command = new String[SortResult.length];

				len = SortResult.length;
				for (int i = 0; i < len; i++) {
					sb = new StringBuffer("");
					if (SortResult[i] == -1) {
						sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("LIST_SOLD_OUT"), 47));
					} else {
						ItemModel item = Gm.ITEM[SortResult[i]];
						// The mark before each name: "@" equipped now, "#" not equippable when the
						// item has a class rule other than "-", otherwise a space.
						if (pcModel.itemEquipNow(SortResult[i])) {
							sb.append("@");
						} else if (!item.EQUIP_REQ_CLASS.equals("-")) {
							if (!item.equipCheck(pcModel)) {
								sb.append("#");
							} else {
								sb.append(" ");
							}
						} else {
							sb.append(" ");
						}
						sb.append(MP.strLengthFitBack(item.NAME, 26));
						sb.append(MP.strLengthFit(Gm.numberFormat(item.PRICE), 15));
						sb.append(Gm.GP);
					}
					command[i] = sb.toString();
				}
				// ループ処理をしない
				MP.selectLoopOff();

				if (Gm.HELP_COMMENT) {
					MP.selLinkCommentSet("shopItem", SortResult);
				}
				// The stored cursor is clamped because the list may now be shorter.
				if (PreSel[2] >= command.length) {
					PreSel[2] = command.length - 1;
				}
				MP.selectSet("town", command, PreSel[2], PreSel[3], 0, 12, "center");
				MP.set("select", "shopBuy2");
				MP.paintRepaint();
			}
		} else if (mode.equals("shopBuy2")) {

			MP.clear("textAll");
			MP.selLinkCommentClear();

			if (num == -1) {
				// 戻る
				selectAction("shop2," + PreSel[0] + ",0,0");
			} else {
				// PreSel[2] is the chosen row, PreSel[3] the first visible index (p3) and
				// PreSel[4] p2. Twelve rows from PreSel[3] are rebuilt into OldSel[2] so the list
				// can be drawn behind messages.
				PreSel[2] = num;
				PreSel[3] = p3;
				PreSel[4] = p2;

				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
				sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
				sb.append(Gm.GP);
				sb.append("<>center<>14<>-1");
				MP.set("text", sb.toString());

				// データ一括取得
				sb = new StringBuffer("");
				int len = PreSel[3];
				for (int i = 0; i < 12; i++) {
					if (len < SortResult.length) {
						if (SortResult[len] == -1) {
							sb.append("<br>");
							sb.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("LIST_SOLD_OUT"), 47));
						} else {
							ItemModel item = Gm.ITEM[SortResult[len]];
							if (pcModel.itemEquipNow(SortResult[len])) {
								sb.append("<br>@");
							} else if (!item.EQUIP_REQ_CLASS.equals("-")) {
								if (!item.equipCheck(pcModel)) {
									sb.append("<br>#");
								} else {
									sb.append("<br> ");
								}
							} else {
								sb.append("<br> ");
							}
							sb.append(MP.strLengthFitBack(item.NAME, 26));
							sb.append(MP.strLengthFit(Gm.numberFormat(item.PRICE), 15));
							sb.append(Gm.GP);
						}
					} else {
						sb.append("<br> ");
					}
					len++;
				}
				OldSel[2] = sb.toString();
				OldSel[2] = Gm.replaceFirstStr(OldSel[2], "<br>", "");
				long gold = pcModel.getValueLong("gold");
				// Checks in order: sold out, price above gold, putItem(-1, 0) returning false as a
				// full inventory, then the equip rule; an item this PC can equip is bought at
				// once, anything else needs a yes/no confirmation.
				if (SortResult[num] == -1) {
					if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
						MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
					}
					MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[4]);
					MP.set("text", Gm.DEFAULT_MESAGE.get("SOLD_OUT") + "<>center<>1<>-1");
					MP.set("keyInputWait", "town<>shopBuy," + PreSel[1] + ",0,0");
					MP.paintRepaint();
				} else if (gold < Gm.ITEM[SortResult[PreSel[2]]].PRICE) {
					if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
						MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
					}
					MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[4]);
					MP.set("text", Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD") + "<>center<>1<>-1");
					MP.set("keyInputWait", "town<>shopBuy," + PreSel[1] + ",0,0");
					MP.paintRepaint();
				} else if (pcModel.putItem( -1, 0) == false) {
					if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
						MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
					}
					MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[4]);
					// 持ち物満杯
					MP.set("text", Gm.DEFAULT_MESAGE.get("CANNOT_CARRY") + "<>center<>1<>-1");
					MP.set("keyInputWait", "town<>shopBuy," + PreSel[1] + ",0,0");
					MP.paintRepaint();
				} else if (Gm.ITEM[SortResult[PreSel[2]]].EQUIP_REQ_CLASS.equals("-") || Gm.ITEM[SortResult[PreSel[2]]].equipCheck(pcModel)) {
					selectAction("shopBuy3,0,0,0");
				} else {
					if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
						MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
					}
					MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[4]);
					// 装備制限
					MP.set("text", Gm.DEFAULT_MESAGE.get("UNUSE_ITEM") + "<>center<>1<>-1");
					String[] command = new String[2];
					command[0] = Gm.DEFAULT_MESAGE.get("YES");
					command[1] = Gm.DEFAULT_MESAGE.get("NO");
					MP.selectSet("town", command, 0, 0, 4, 0, "center");
					MP.set("select", "shopBuy3");
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("shopBuy3")) {

			if (num == 0) {
				MP.clear("textAll");
				MP.selLinkCommentClear();
				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
				sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
				sb.append(Gm.GP);
				sb.append("<>center<>14<>-1");
				MP.set("text", sb.toString());

				if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
					MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
				}
				MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[4]);
				// The price is taken off, the item is added identified, its itemFlag is set and
				// its stock drops by one; a stock of 0 shows LAST_ONE instead of JUST_YOU.
				ItemModel item = Gm.ITEM[SortResult[PreSel[2]]];
				pcModel.setValueLong("gold", pcModel.getValueLong("gold") - item.PRICE);
				// 鑑定状態で渡す
				pcModel.putItem(SortResult[PreSel[2]], 1);
				Gm.setValueBoolean("itemFlag", SortResult[PreSel[2]], true);
				int stock = item.getValue("stock") - 1;
				item.setValue("stock", (byte)stock);
				Gm.PARTY[Gm.getActiveParty()].check();
				if (stock == 0) {
					MP.set("text", Gm.DEFAULT_MESAGE.get("LAST_ONE") + "<>center<>1<>-1");
				} else {
					MP.set("text", Gm.DEFAULT_MESAGE.get("JUST_YOU") + "<>center<>1<>-1");
				}
				MP.set("keyInputWait", "town<>shopBuy," + PreSel[1] + ",0,0");
				MP.paintRepaint();
			} else {
				selectAction("shopBuy," + PreSel[1] + ",0,0");
			}
		} else if (mode.equals("shopSell")) {

			MP.clear("textAll");
			if (num == -1) {
				// 店内戻る
				selectAction("shop," + SelPc + ",0,0");
			} else {
				// PreSel[1] becomes the chosen inventory slot, which shopSell3 uses.
				PreSel[1] = num;
				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
				sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
				sb.append(Gm.GP);
				sb.append("<>center<>14<>-1");
				MP.set("text", sb.toString());
				MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[1]);
				int flag = pcModel.getValue("itemDecided", PreSel[1]);
				int len = pcModel.getValue("equip", PreSel[1]);
				// Selling: a price of 0 or below is refused, equip state 2 is refused as cursed,
				// states 1 and 3 ask for confirmation, and anything else sells at once.
				if (PreSel[0] == 1) {
					// 値段が0ならこれ以上送らない
					if (AryDataL[PreSel[1]] <= 0) {
						MP.set("text", Gm.DEFAULT_MESAGE.get("NOT_INTERESTED") + "<>center<>1<>-1");
						MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
						MP.paintRepaint();
					} else {
						// 呪われているならこれ以上進めない
						if (len == 2) {
							MP.set("text", Gm.DEFAULT_MESAGE.get("CURSED_ITEM") + "<>center<>1<>-1");
							MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
							MP.paintRepaint();
							// 装備中なら本当に売るか確認する
						} else if (len == 1 || len == 3) {
							MP.selLinkCommentClear();
							MP.set("text", Gm.DEFAULT_MESAGE.get("EQUIPPED_ITEM") + "<>center<>1<>-1");
							if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
								MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
							}
							String[] command = new String[2];
							command[0] = Gm.DEFAULT_MESAGE.get("YES");
							command[1] = Gm.DEFAULT_MESAGE.get("NO");
							MP.selectSet("town", command, 0, 0, 4, 0, "center");
							MP.set("select", "shopSell2");
							MP.paintRepaint();
						} else {
							// 通常売却
							selectAction("shopSell3,0,0,0");
						}
					}
				} else if (PreSel[0] == 2) {
					// Uncursing goes ahead only for equip state 2 and when the PC can pay.
					if (len == 2) {
						// 所持金がなければこれ以上進めない
						if (pcModel.getValueLong("gold") < AryDataL[PreSel[1]]) {
							MP.set("text", Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD") + "<>center<>1<>-1");
							MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
							MP.paintRepaint();
						} else {
							// 通常ルートへ
							selectAction("shopSell3,0,0,0");
						}
					} else {
						// 呪われていないからこれ以上進めない
						MP.set("text", Gm.DEFAULT_MESAGE.get("NOT_CURSED") + "<>center<>1<>-1");
						MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
						MP.paintRepaint();
					}
				} else if (PreSel[0] == 3) {
					// Identifying goes ahead only for unidentified items and when the PC can pay.
					if (flag == 0) {
						// 所持金がなければこれ以上進めない
						if (pcModel.getValueLong("gold") < AryDataL[PreSel[1]]) {
							MP.set("text", Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD") + "<>center<>1<>-1");
							MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
							MP.paintRepaint();
						} else {
							// 通常ルートへ
							selectAction("shopSell3,0,0,0");
						}
					} else {
						// 鑑定済みからこれ以上進めない
						MP.set("text", Gm.DEFAULT_MESAGE.get("IDENTIFIED_SHOP") + "<>center<>1<>-1");
						MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
						MP.paintRepaint();
					}
				}
			}
		} else if (mode.equals("shopSell2")) {

			MP.clear("textAll");
			// Yes sells; No shows MISTAKES and returns to the action list.
			if (num == 0) {
				selectAction("shopSell3,0,0,0");
			} else {
				int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
				PcModel pcModel = Gm.PC[pc];
				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
				sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
				sb.append(Gm.GP);
				sb.append("<>center<>14<>-1");
				MP.set("text", sb.toString());
				MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[1]);
				MP.set("text", Gm.DEFAULT_MESAGE.get("MISTAKES") + "<>center<>1<>-1");
				if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
					MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
				}
				MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
				MP.paintRepaint();
			}
		} else if (mode.equals("shopSell3")) {

			MP.clear("textAll");
			int pc = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pcModel = Gm.PC[pc];
			// The item is looked up before any deletion, because deleting moves the slots.
			ItemModel item = Gm.ITEM[SortResult[PreSel[1]]];
			StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
			sb.append(MP.strLengthFit(Gm.numberFormat(pcModel.getValueLong("gold")), 20));
			sb.append(Gm.GP);
			sb.append("<>center<>14<>-1");
			MP.set("text", sb.toString());
			MP.set("text", OldSel[2] + "<>center<>0<>" + PreSel[1]);
			if (PreSel[0] == 1) {
				// Selling adds the price, removes the item, sets its itemFlag and returns one to
				// stock if STOCK_OK; the cursor moves up if it sat on the last row.
				pcModel.setValueLong("gold", pcModel.getValueLong("gold") + AryDataL[PreSel[1]]);
				pcModel.deleteItem(PreSel[1]);
				Gm.setValueBoolean("itemFlag", SortResult[PreSel[1]], true);
				if (item.STOCK_OK) {
					item.setValue("stock", (byte)(item.getValue("stock") + 1));
				}
				if (PreSel[1] == SortResult.length - 1) {
					PreSel[1]--;
				}
				Gm.PARTY[Gm.getActiveParty()].check();
				if (Gm.HELP_COMMENT && !SelLinkComment.equals("")) {
					MP.set("text", SelLinkComment + "<>center<>16.5<>-1");
				}
				// アイテム一覧が埋まったならcompleteする
				if (!Gm.getValueBoolean("itemListFull")) {
					Gm.checkItemListFull();
					if (Gm.getValueBoolean("itemListFull")) {
						String[] ary = Gm.ITEM_COMPLETE.split("<\\+>");
						String str;
						if (ary[0].equals("none")) {
							str = "";
						} else {
							str = ary[0];
						}
						Gm.controlFlag(str);
						// 新規アイテムを追加
						int itemNum = Integer.parseInt(ary[1]);
						if (itemNum > -1) {
							int flag;
							// With ITEM_DECIDED the reward is given identified and marked known;
							// otherwise it is given unidentified.
							if (Gm.ITEM_DECIDED) {
								flag = 1;
							} else {
								flag = 0;
							}
							Gm.PARTY[Gm.getActiveParty()].putItem(itemNum, flag);
							if (Gm.ITEM_DECIDED) {
								Gm.setValueBoolean("itemFlag", itemNum, true);
							}
						}

						if (ary[2].equals("")) {
							ary[2] = Gm.DEFAULT_MESAGE.get("ALL_ITEM");
							ary[3] = "center";
						}

						MP.messageLineSet(0, "none");
						MP.setValueStr("messageAlign", ary[3]);
						MP.set("message", ary[2]);
						MP.paintRepaint();
						return;
					}
				}
			} else if (PreSel[0] == 2) {
				pcModel.setValueLong("gold", pcModel.getValueLong("gold") - AryDataL[PreSel[1]]);
				pcModel.deleteItem(PreSel[1]);
				// After the cursed item is removed, the cursor looks for the next cursed item,
				// going round from the current slot, and falls back to 0. Example: 4 items, cursor
				// on 3 not cursed, cursed item at 1: slots 3, 0, 1 are tried, so the cursor lands
				// on 1.
				int len = pcModel.getItemNum();
				if (len > 0) {
					if (PreSel[1] > len - 1) {
						PreSel[1]--;
					}
					if (pcModel.getValue("equip", PreSel[1]) != 2) {
						// 呪われている所持品を探す
						int idx = PreSel[1];
						PreSel[1] = 0;
						for (int i = 0; i < len; i++) {
							if (idx >= len) {
								idx = 0;
							}
							if (pcModel.getValue("equip", idx) == 2) {
								PreSel[1] = idx;
								break;
							}
							idx++;
						}
					}
				}
				Gm.PARTY[Gm.getActiveParty()].check();
			} else if (PreSel[0] == 3) {
				// The item is marked identified and known, and the cursor goes round to the next
				// unidentified item in the same way.
				pcModel.setValueLong("gold", pcModel.getValueLong("gold") - AryDataL[PreSel[1]]);
				pcModel.setValue("itemDecided", PreSel[1], 1);
				Gm.setValueBoolean("itemFlag", SortResult[PreSel[1]], true);
				int len = pcModel.getItemNum();
				int idx = PreSel[1];
				PreSel[1] = 0;
				for (int i = 0; i < len; i++) {
					if (idx >= len) {
						idx = 0;
					}
					if (pcModel.getValue("itemDecided", idx) == 0) {
						PreSel[1] = idx;
						break;
					}
					idx++;
				}
			}
			MP.set("text", Gm.DEFAULT_MESAGE.get("ANYTHING_ELSE") + "<>center<>1<>-1");
			MP.set("keyInputWait", "town<>shop2," + PreSel[0] + ",0,0");
			MP.paintRepaint();
		} else if (mode.equals("temple")) {

			MP.clear("textAll");
			if (num == -1) {
				Gm.save("It goes out of the temple");
				modeSet("castleTown", 0, true);
			} else {
				// どのパーティメンバーが徴収されるか
				PreSel[0] = num;

				StringBuffer sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("WHO_TITHE"));

				// The [gold] and [GP] placeholders are filled with the fee and a currency name cut
				// to 4 places.
				String str = Gm.replaceStr(sb.toString(), "\\[gold\\]", Gm.numberFormat(AryDataL[PreSel[0]]));
				str = Gm.replaceStr(str, "\\[GP\\]", MP.strCut(Gm.DEFAULT_MESAGE.get("GP"), 4));

				sb = new StringBuffer(str);
				sb.append("<>center<>1<>-1");
				MP.set("text", sb.toString());

				MP.partySelectSet("town", "temple2", 0);

				int party = Gm.getActiveParty();
				int len = Gm.PARTY[party].getMemberNum();
				// SortData lists the party members so the haveMoney link comment can show each
				// one's gold.
				SortData = new int[len];
				for (int i = 0; i < len; i++) {
					SortData[i] = Gm.PARTY[party].getMember(i);
				}
				// リンクコメント
				MP.selLinkCommentSet("haveMoney", SortData);
				MP.paintRepaint();
			}
		} else if (mode.equals("temple2")) {

			MP.clear("textAll");
			// 選択コメント消す
			MP.selLinkCommentClear();
			if (num == -1) {
				modeSet("temple", 0, false);
			} else {
				int party = Gm.getActiveParty();
				int pc = Gm.PARTY[party].getMember(num);
				PcModel pcModel = Gm.PC[pc];

				long gold = pcModel.getValueLong("gold");
				// A payer without enough gold gets GET_OUT; ChangeBgm 2 holds the music and the
				// wait leads back to the town.
				if (gold < AryDataL[PreSel[0]]) {
					MP.set("text", Gm.DEFAULT_MESAGE.get("GET_OUT") + "<>center<>1<>-1");
					setChangeBgm(2);
					MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					MP.paintRepaint();
				} else {
					// 所持金から支払う
					pcModel.setValueLong("gold", gold - AryDataL[PreSel[0]]);

					// 祈りの表示を区切りごとに進める
					String str = Gm.DEFAULT_MESAGE.get("PRAY");
					OldSel[0] = str;
					String str2;
					int len = OldSel[0].indexOf("-");
					PreSel[1] = MP.strCount(OldSel[0]);
					if (len > -1) {
						String[] ary = OldSel[0].split("-");
						StringBuffer sb = new StringBuffer("");
						OldSel[1] = ary[0];
						len = ary.length;
						for (int i = 1; i < len; i++) {
							sb.append("-");
							sb.append(ary[i]);
						}
						str2 = sb.toString();
						OldSel[0] = Gm.replaceFirstStr(str2, "-", "");
					} else {
						OldSel[1] = OldSel[0];
						OldSel[0] = "";
					}
					str2 = MP.strLengthFitBack(OldSel[1], PreSel[1]);
					MP.set("text", str2 + "<>center<>1<>-1");
					Gm.EH.setStopKey("Pray");
					// temple3 is called back after 1000 and calls itself again until the prayer
					// text is used up.
					Gm.EH.sleepWait("town", "temple3,0,0,0", 1000);
					MP.paintRepaint();
				}
			}
		} else if (mode.equals("temple3")) {

			MP.clear("textAll");
			if (!OldSel[0].equals("")) {
				StringBuffer sb = new StringBuffer(OldSel[1]);
				String str;
				int len = OldSel[0].indexOf("-");
				if (len > -1) {
					String[] ary = OldSel[0].split("-");
					sb.append("-");
					sb.append(ary[0]);
					OldSel[1] = sb.toString();
					sb = new StringBuffer("");
					len = ary.length;
					for (int i = 1; i < len; i++) {
						sb.append("-");
						sb.append(ary[i]);
					}
					str = sb.toString();
					OldSel[0] = Gm.replaceFirstStr(str, "-", "");
				} else {
					sb.append("-");
					sb.append(OldSel[0]);
					OldSel[1] = sb.toString();
					OldSel[0] = "";
				}
				str = MP.strLengthFitBack(OldSel[1], PreSel[1]);
				MP.set("text", str + "<>center<>1<>-1");
				Gm.EH.sleepWait("town", "temple3,0,0,0", 1000);
				MP.paintRepaint();
			} else {
				// Outcome: states 2 and 3 are cured to 0. States 4 and 5 are cured when a d100
				// roll does not exceed RESUSCITATE_PROB; otherwise 4 becomes 5 and 5 becomes 6.
				// len holds the result: 0 cured, 1 ash, 2 buried.
				PcModel pcModel = Gm.PC[SortResult[PreSel[0]]];
				StringBuffer sb;
				int len = 0;
				int state = pcModel.getValue("state");
				// 状態2,3なら回復する
				if (state == 2 || state == 3) {
					pcModel.setValue("state", 0);
				} else if (state == 4 || state == 5) {
					if (Gm.pcCalculation(Gm.RESUSCITATE_PROB, SortResult[PreSel[0]]) >= Gm.dice(1, 100)) {
						// 復活
						pcModel.setValue("state", 0);
						// A revived PC gets at least level 1 and hpMax 1 and full hp;
						// TEMPLE_ADD_AGE is added to the age, which is clamped to 1 to 999.
						if (pcModel.getValue("level") == 0) {
							pcModel.setValue("level", 1);
						}
						if (pcModel.getValue("hpMax") == 0) {
							pcModel.setValue("hpMax", 1);
						}
						pcModel.hpPlus(pcModel.getValue("hpMax"));

						len = Gm.pcCalculation(Gm.TEMPLE_ADD_AGE, SortResult[PreSel[0]]);
						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("add age: " + len);
						}
						len += pcModel.getValue("age");
						if (len < 1) {
							len = 1;
						} else if (len > 999) {
							len = 999;
						}
						pcModel.setValue("age", len);
						len = 0;
					} else if (state == 4) {
						pcModel.setValue("state", 5);
						len = 1;
					} else if (state == 5) {
						pcModel.setValue("state", 6);
						len = 2;
					}
				}
				if (len == 0) {
					StringBuffer stb2 = new StringBuffer(Gm.DEFAULT_MESAGE.get("CURED"));
					String str = Gm.replaceStr(stb2.toString(), "\\[name\\]", pcModel.getName());
					MP.set("text", str + "<>center<>1<>-1");
					// With more patients the temple list opens again through temple2 with -1; with
					// only one, the music is held and the wait leads to the town.
					if (SortResult.length > 1) {
						MP.set("keyInputWait", "town<>temple2,-1,0,0");
					} else {
						setChangeBgm(2);
						MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					}
				} else if (len == 1) {
					sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("BECAME_ASH"));
					String str = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
					MP.set("text", str + "<>center<>1<>-1");
					MP.set("keyInputWait", "town<>temple2,-1,0,0");
				} else if (len == 2) {
					sb = new StringBuffer(Gm.DEFAULT_MESAGE.get("BURIED"));
					String str = Gm.replaceStr(sb.toString(), "\\[name\\]", pcModel.getName());
					MP.set("text", str + "<>center<>1<>-1");
					// A buried PC is cleared and moved to the end of the roster, as on death at
					// the inn.
					int pc = SortResult[PreSel[0]];
					int count = Gm.getPcNumLength();
					Gm.PC[pc].clear();
					int pcNum = Gm.getPcNumForPc(pc);
					for (int i = pcNum; i < count - 1; i++) {
						Gm.setPcNum(i, Gm.getPcNum(i + 1));
					}
					Gm.setPcNum(Gm.getPcNumLength() - 1, pc);
					Gm.setPcMax(Gm.getPcMax() - 1);
					if (SortResult.length > 1) {
						MP.set("keyInputWait", "town<>temple2,-1,0,0");
					} else {
						setChangeBgm(2);
						MP.set("keyInputWait", "town<>edgeOfTown,-1,0,0");
					}
				}
				Gm.EH.clearStopKey();
				Gm.EH.setFlag("keyNot", true);
			}
			MP.paintRepaint();
			Gm.EH.setFlag("NotKey", false);
		} else if (mode.equals("restart")) {

			MP.clear("textAll");
			if (num == -1) {
				modeSet("edgeOfTown", 0, false);
			} else {
				// 現在のパーティ解散
				int party = Gm.getActiveParty();
				if (party > -1) {
					Gm.PARTY[party].dissolution();
				}
				int party2 = Gm.PC[SortData[num]].getValue("party");
				Gm.setActiveParty(party2);
				// ダンジョンモードへ戻る
				MP.clear("location");
				int dungeonNumber = Gm.PARTY[party2].getValue("dungeonNumber");
				Gm.DUNGEON.mapRead(dungeonNumber);
				Gm.DUNGEON.setDungeonNumber(dungeonNumber, party2);
				Gm.DUNGEON.setValue("preX", Gm.PARTY[party2].getValue("x"));
				Gm.DUNGEON.setValue("preY", Gm.PARTY[party2].getValue("y"));

				int floorNumber = Gm.PARTY[party2].getValue("floor");

				// Unless SPELL_EFFECT_CONTINUE is on, vision is set by whether the floor is lit,
				// and the party's spell effects are cleared.
				if (!Gm.SPELL_EFFECT_CONTINUE) {
					// 視界の設定
					int vision;
					if (Gm.DUNGEON.getValueBoolean("light", floorNumber)) {
						vision = -1002;
					} else {
						vision = 0;
					}
					Gm.PARTY[party2].setValue("vision", vision);
					// パーティーの呪文効果クリア
					Gm.PARTY[party2].spellEffectClear();
					Gm.PARTY[party2].check();
				}

				// 現在地がモンスタールームなら確認済みにする
				int monsterRoomNumber = Gm.DUNGEON.getValue("monsterRoom", floorNumber, Gm.PARTY[party2].getValue("x"), Gm.PARTY[party2].getValue("y"));
				if (monsterRoomNumber > -1) {
					Gm.DUNGEON.setValueBoolean("checkedMonsterRoom", monsterRoomNumber, true);
				}

				Gm.modeSet("dungeon");
				// 画面の帯修正
				MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", floorNumber));

				// 表示ビジュアル
				MP.bgSet("dungeon", "");

				Gm.DUNGEON.setValueBoolean("notSe", true);
				Gm.DUNGEON.keyPress("Cancel");
			}
		} else {
			System.err.println("TownMode selectAction error");
		}

		// BGM変更フラグのリセット
		if (ChangeBgm < 2) {
			ChangeBgm = 0;
		}
		// Set at the end of every handled action, including the nested calls.
		Gm.EH.setFlag("keyNot", true);

	}

	/**
	 * Draws the sort screen: 8 lines of PCs already placed above a select of those left. With no
	 * picks, the first line is 48 spaces. With up to 8 picks, the panel starts at entry 1; from 9
	 * picks on it starts at SortNum - 7, so the last one placed is on the bottom line. Example:
	 * SortNum 12 shows entries 5 to 12.
	 */
	public void selectAction2(String command){
		MainPanel MP = Gm.FRAME.MP;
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
					Curse = SortNum-7;
					Str = new StringBuffer("");
					// Numbers below 10 get a leading space so the colons line up.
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
				if(Curse>=SortResult.length){
					Str.append("<br> ");
				}else if(SortResult[Curse]==-1){
					Str.append("<br> ");
				}else{
					Str.append("<br>");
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
			// The select lists only the PCs still in SortData, which is one fewer after every
			// pick.
			int Size = Gm.getPcMax()-SortNum;
			String[] names = new String[Size];
			for(int i=0;i<Size;i++){
				names[i] = Gm.PC[SortData[i]].nameListStr(true);
			}
			MP.selectLoopOff();	
			MP.selectSet("town",names,PreSel[0],PreSel[1],1,8,"center");
			MP.set("select","trainingSort");
			MP.paintRepaint();
		}
	}

	/**キー入力に応じた各種処理*/
	public void keyPress(String key){
		// The local Mode holds the MainPanel's mode string and hides the field. The creation
		// branches test and change this local copy, while the inspect branches test the field
		// through this.Mode.
		boolean SE = false;
		MainPanel MP = Gm.FRAME.MP;
		String Mode = MP.getValueStr("mode");

		//---------------------------------キャラクリエイト能力値決定用-------------------------------------
		if(Mode.equals("abilitySelect")){
			// Up and Down move the ability cursor and wrap at both ends.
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
				// A point can be added only while Bonus is above 0 and the ability may take bonus
				// points; the cap is ABILITY_MAX with ABILITY_FIX, and race base plus ABILITY_MAX
				// plus sex modifier without it.
				boolean Sw = false;
				if(Bonus>0&&!Gm.ABILITY_NO_BONUS[Select]){
					//上昇上限チェック
					if(Gm.ABILITY_FIX){
						if(NewAbi[Select]<Gm.ABILITY_MAX){
							Sw = true;//決定
						} 
					}else{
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
				// A point can be taken back only above the race plus sex base, and it returns to
				// Bonus.
				if(NewAbi[Select]>Gm.RACE_ABI[NewRace][Select]+Gm.ABILITY_SEX[NewSex][Select]&&!Gm.ABILITY_NO_BONUS[Select]){
					//下降
					NewAbi[Select]--;
					Bonus++;
					SE = true;
				}else{
					Gm.SOUND.sePlay("cancel");
				}
			}else if(key.equals("RealEnter")||key.equals("Enter")){
				// Enter works only with no points left. The allowed classes are copied into the
				// field, CLASS_SELECT holds each class number or -1 for the link comments, and if
				// any class is allowed the picker switches to classSelect with the first allowed
				// class under the cursor. The enter sound plays either way.
				if(Bonus==0){
					boolean[] EnableClass = Gm.enableChangeClass(NewAbi,NewSex,NewAlignment,NewRace);
					int[] CLASS_SELECT = new int[EnableClass.length];
					boolean Sw = false;
					int Sel = -1;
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
						Select2 = Select;
						Select = Sel;
					}
				}
				Gm.SOUND.sePlay("enter");
			}else if(key.equals("Escape")){
				// Escape rolls Bonus again with the same dice settings and puts every ability back
				// to its race plus sex base.
				int TotalBonus = 0;
				int Length =  Gm.ABILITY.length;
				for(int i=0;i<Length;i++){
					if(Gm.ABILITY_FIX){
						int Num = Gm.ABILITY_MAX-Gm.RACE_ABI[NewRace][i]+Gm.ABILITY_SEX[NewSex][i];
						if(Num<0){
							Num = 0;
						}
						TotalBonus += Num;
					}else{
						TotalBonus += Gm.ABILITY_MAX;
					}
				}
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
				selectAction("createSex,"+NewSex+",0,0");
				return;
			}
			//セレクトのリピート音
			if(SE){
				Gm.SOUND.sePlay("select");
			}
			// The data string uses the same layout as in createAlignment; Mode may now be
			// "classSelect", so the same data feeds that view.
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
			// Up and Down skip disabled classes and wrap; this picker opens only when at least one
			// class is enabled.
			if(key.equals("Up")){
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
				// Right jumps to the last enabled class, Left to the first.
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
				// The class is fixed, the header line gets the class abbreviation, and a yes/no
				// prompt is sent on to createLast.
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
				Mode = "abilitySelect";
			}else{
				// Any other key only plays the select sound and redraws.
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
			// Enter passes the shown PC to DUNGEON's campInspectMenu with returnClass
			// "townTraining".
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
				// Escape moves to the next member (wrapping to the first), then opens the inspect
				// list again through "tavern,2".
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
		Gm.EH.setFlag("keyNot",true);
	}

	/**
	 * Clears the screen key and the link comment; other fields keep their values.
	 */
	public void reset(){
		Mode = "";
		SelLinkComment = "";
	}
}
