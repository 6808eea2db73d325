package classFile;

/**
 * Handles key input while a spell or item effect waits for the player, such as a map view or a
 * location choice. SpellMode is set true elsewhere and cleared here whenever the effect ends or is
 * cancelled.
 */
public class SpellEffect {

    private GameMode Gm;

    private boolean SpellMode = false;
    private boolean PcSel, PcSel2;
    private boolean Fizzle;
    private boolean[] MapFloor;
    private int[] SelAry, LocationNow, SpellData;
    private int UseSituation, CastKind, LocationView;
    private int CastChar, Kind, Lv;

    /**
     * Only UseSituation 1 is handled; any other value just prints an error. LocationView picks the
     * stage: 1 browses or closes a map, 2 chooses a warp destination, 3 closes a finished effect.
     * Otherwise CastKind decides which menu to go back to.
     */
    public void keyPress(String key) {
        MainPanel MP = Gm.FRAME.MP;
        if (UseSituation == 1) {
            // Arrow keys in map view move between floors. Any other key, or a closed map, ends the
            // effect in the branch below.
            if (LocationView == 1 && Gm.getValueBoolean("mapView")
                    && (key.equals("Up") || key.equals("Down") || key.equals("Right") || key.equals("Left"))) {
                // The old floor is kept so the map is rebuilt and repainted only when the
                // selection really moved.
                int i = SelAry[0];
                // floorMaxNum bounds the MapFloor index, so MapFloor must hold at least that many
                // entries.
                int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2);
                // Up moves to the next higher floor index whose MapFloor flag is set. If none is
                // set, the selection stays where it is.
                if (key.equals("Up")) {
                    for (int i1 = SelAry[0] + 1; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Down")) {
                    for (int i1 = SelAry[0] - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Right")) {
                    for (int i1 = 0; i1 < floorMaxNum; i1++) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                } else if (key.equals("Left")) {
                    for (int i1 = floorMaxNum - 1; i1 >= 0; i1--) {
                        if (MapFloor[i1]) {
                            SelAry[0] = i1;
                            break;
                        }
                    }
                }
                if (i != SelAry[0]) {
                    Gm.DUNGEON.mpMapSet(SelAry[0]);
                    // The position in SelAry[1..3] is drawn only on the floor the party is on.
                    // Other floors get -1 so no marker is shown.
                    if (SelAry[0] == Gm.DUNGEON.getValue("dFloor")) {
                        spellMapView(SelAry[0], SelAry[1], SelAry[2], SelAry[3]);
                    } else {
                        spellMapView(SelAry[0], -1, -1, -1);
                    }
                    MP.paintRepaint();
                }
            } else if (LocationView == 1) {
                // Closing the map sends the player back to the spell list, or to the item list
                // when an item was used. Which one depends on CastKind.
                if (Gm.getValueBoolean("mapView")) {
                    Gm.EH.setFlag("loop", false);
                    Gm.EH.setString("loop", "");
                    MP.clear("location");
                    MP.clear("mapLocation");
                    MP.clear("textAll");
                    MP.bgSet("frameFull", "");
                    int i = Gm.DUNGEON.getValue("selPc");
                    StringBuffer sb = new StringBuffer(Gm.DUNGEON.getValueStr("returnClass"));
                    sb.append(",");
                    sb.append(String.valueOf(i));
                    MP.set("status", sb.toString());
                    // CastKind 0 means a spell was cast. The spell list is redrawn at the saved
                    // preSel index 0 and the mode goes back to selectSpell.
                    if (CastKind == 0) {
                        i = Gm.DUNGEON.getValue("preSel", 0);
                        sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                        sb.append("<>180<>10<>");
                        sb.append(String.valueOf(i));
                        MP.set("text", sb.toString());
                        MP.setValueStr("mode", "selectSpell");
                    } else {
                        String str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                        int i1, classItemNum;
                        String tmpStr;
                        sb = new StringBuffer("");
                        // The caster's items are listed one per line. The list is then padded with
                        // blank lines up to the slot count for the character's class, so the list
                        // height stays fixed.
                        int num1 = Gm.PC[CastChar].getItemNum();
                        for (i = 0; i < num1; i++) {
                            if (i > 0) {
                                sb.append("<br>");
                            }
                            sb.append(Gm.PC[CastChar].getItemStr(i));
                        }
                        classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                        for (i = num1; i < classItemNum; i++) {
                            sb.append("<br> ");
                        }
                        tmpStr = sb.toString();
                        MP.clear("text");
                        // With help comments on, the list is drawn at a different position.
                        // linkComment is set to the selected item and its itemDecided value so its
                        // help text can be shown.
                        if (Gm.HELP_COMMENT) {
                            MP.set("text", str + "<>147<>-1<>-1");
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>130<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                            i1 = Gm.PC[CastChar].getValue("item", Kind);
                            int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                            sb = new StringBuffer("item,");
                            sb.append(String.valueOf(i1));
                            sb.append(",");
                            sb.append(String.valueOf(i2));
                            MP.setValueStr("linkComment", sb.toString());
                        } else {
                            MP.set("text", str + "<>center<>-1<>-1");
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>center<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                    }
                } else {
                    MP.clear("textTop");
                }
                MP.set("partyStatusStr", Gm.PARTY[Gm.getActiveParty()].statusGet());
                String str = "";
                // The result message is FIZZLE if the effect failed. Otherwise it is the cast or
                // item-use message, chosen by CastKind.
                if (Fizzle) {
                    str = "FIZZLE";
                } else {
                    if (CastKind == 0) {
                        str = "CAST_DONE";
                    } else {
                        str = "ITEM_USE_DONE";
                    }
                }
                str = Gm.DEFAULT_MESAGE.get(str);
                MP.set("textTop", str + "<>center<>9<>-1");
                // Resetting LocationView to 0 means the next key falls through to the CastKind
                // branches and leaves the effect.
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (LocationView == 2) {
                // In map view the player moves a cursor across the floor and confirms with Enter.
                if (Gm.getValueBoolean("mapView")) {
                    if (key.equals("RealEnter") || key.equals("Enter")) {
                        Gm.SOUND.sePlay("spell");
                        Gm.EH.setFlag("loop", false);
                        Gm.EH.setString("loop", "");
                        MP.clear("location");
                        MP.clear("mapLocation");
                        MP.setValueBoolean("trapView", false);
                        // the spell fizzles when the destination may not be warped to
                        if ((SpellData[1] == 0 && ((SpellData[2] == 0
                                && !Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), LocationNow[0],
                                LocationNow[1], LocationNow[2]))
                                || Gm.DUNGEON.getValueBoolean("notWarp", LocationNow[0])))
                                || spaceTeleportCheck(LocationNow[0], LocationNow[1], LocationNow[2])) {
                            Gm.EH.setFlag("loop", false);
                            Gm.EH.setString("loop", "");
                            MP.bgSet("frameFull", "");
                            MP.clear("mapLocation");
                            MP.clear("location");
                            MP.clear("textAll");
                            String str = Gm.DUNGEON.getValueStr("returnClass");
                            int i = Gm.DUNGEON.getValue("selPc");
                            StringBuffer sb = new StringBuffer(str);
                            sb.append(",");
                            sb.append(String.valueOf(i));
                            MP.set("status", sb.toString());
                            if (CastKind == 0) {
                                i = Gm.DUNGEON.getValue("preSel", 0);
                                sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                                sb.append("<>180<>10<>");
                                sb.append(String.valueOf(i));
                                MP.set("text", sb.toString());
                                MP.setValueStr("mode", "selectSpell");
                            } else {
                                str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                                sb = new StringBuffer("");
                                int num1 = Gm.PC[CastChar].getItemNum();
                                for (i = 0; i < num1; i++) {
                                    if (i > 0) {
                                        sb.append("<br>");
                                    }
                                    sb.append(Gm.PC[CastChar].getItemStr(i));
                                }
                                int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                                for (i = num1; i < classItemNum; i++) {
                                    sb.append("<br> ");
                                }
                                MP.clear("text");
                                if (Gm.HELP_COMMENT) {
                                    MP.set("text", str + "<>147<>-1<>-1");
                                    sb.append("<>130<>2<>");
                                    sb.append(String.valueOf(Kind));
                                    MP.set("text", sb.toString());
                                    i = Gm.PC[CastChar].getValue("item", Kind);
                                    int i1 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                                    sb = new StringBuffer("item,");
                                    sb.append(String.valueOf(i));
                                    sb.append(",");
                                    sb.append(String.valueOf(i1));
                                    MP.setValueStr("linkComment", sb.toString());
                                } else {
                                    MP.set("text", str + "<>center<>-1<>-1");
                                    sb.append("<>center<>2<>");
                                    sb.append(String.valueOf(Kind));
                                    MP.set("text", sb.toString());
                                }
                            }
                            LocationView = 0;
                            str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                            MP.set("textTop", str + "<>center<>9<>-1");
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            // On success the effect ends and the party moves. Floor-dependent
                            // state is refreshed only when the floor changed.
                            SpellMode = false;
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
                            // SelAry[0] holds the starting floor, so n2 is 1 only for a move
                            // between floors. That value also controls the save below.
                            if (SelAry[0] != LocationNow[0]) {
                                n2 = 1;
                                int n1 = Gm.DUNGEON.getValue("dVision");
                                // On a floor change, dVision values 1001 and -1001 clear the
                                // party's vision and light. A lit target floor sets vision -1002
                                // instead. A dVision of -1002 is cleared only when neither the
                                // party nor the new floor is lit.
                                if (n1 == 1001 || n1 == -1001) {
                                    Gm.PARTY[activeParty].setValue("vision", 0);
                                    Gm.PARTY[activeParty].setValueBoolean("light", false);
                                    if (Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                        Gm.PARTY[activeParty].setValue("vision", -1002);
                                    }
                                } else if (n1 == 0 && Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                    Gm.PARTY[activeParty].setValue("vision", -1002);
                                } else if (n1 == -1002) {
                                    if (!Gm.PARTY[activeParty].getValueBoolean("light")) {
                                        if (!Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                            Gm.PARTY[activeParty].setValue("vision", 0);
                                        }
                                    }
                                }
                                Gm.PARTY[activeParty].spellEffectEndCheck(1);
                                Gm.DUNGEON.checkedMonsterRoomClear(false);
                                // The floor's flag string uses '-' as its separator. It is changed
                                // to '<>' before controlFlag runs it.
                                Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag", LocationNow[0]), "\\-", "<>"));
                                MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", LocationNow[0]));
                            }
                            // preX and preY are set along with the party position, so the
                            // dungeon's saved previous square matches the new one.
                            Gm.PARTY[activeParty].setValue("floor", LocationNow[0]);
                            Gm.DUNGEON.setValue("preX", LocationNow[1]);
                            Gm.DUNGEON.setValue("preY", LocationNow[2]);
                            Gm.PARTY[activeParty].setValue("x", LocationNow[1]);
                            Gm.PARTY[activeParty].setValue("y", LocationNow[2]);
                            if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                Gm.PARTY[activeParty].statusSet();
                            } else {
                                MP.clear("partyStatus");
                            }
                            String str;
                            // The floor's own music plays only when floorMusicCheck is set.
                            // Otherwise the dungeon-wide music plays.
                            if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", LocationNow[0])) {
                                str = Gm.DUNGEON.getValueStr("floorMusic", LocationNow[0]);
                            } else {
                                str = Gm.DUNGEON.getValueStr("music");
                            }
                            Gm.SOUND.bgmPlay(str);
                            if (n2 != 0 && Gm.SAVE_FLOOR_MOVED) {
                                Gm.save("The floor is moved");
                            }
                            Gm.DUNGEON.warpOut();
                        }
                    } else if (key.equals("Escape") || key.equals("Cancel")) {
                        Gm.EH.setFlag("loop", false);
                        Gm.EH.setString("loop", "");
                        MP.bgSet("frameFull", "");
                        MP.clear("mapLocation");
                        Gm.SOUND.sePlay("cancel");
                        // When SpellData[0] is 1, cancel reopens the floor choice through
                        // selectAction. Otherwise it returns to choosing a square on the current
                        // floor.
                        if (SpellData[0] == 1) {
                            selectAction("floorSelect,-1,0,0");
                        } else {
                            floorSelect(LocationNow[0]);
                        }
                    } else {
                        Gm.SOUND.sePlay("select");
                        // The cursor wraps at the map edge. On a 20-wide map, Right from x 19 goes
                        // to 0 and Left from 0 goes to 19.
                        int width = Gm.DUNGEON.getValue("width") - 1;
                        int height = Gm.DUNGEON.getValue("height") - 1;
                        if (key.equals("Up")) {
                            LocationNow[2]++;
                            if (LocationNow[2] > height) {
                                LocationNow[2] = 0;
                            }
                        } else if (key.equals("Down")) {
                            LocationNow[2]--;
                            if (LocationNow[2] < 0) {
                                LocationNow[2] = height;
                            }
                        } else if (key.equals("Right")) {
                            LocationNow[1]++;
                            if (LocationNow[1] > width) {
                                LocationNow[1] = 0;
                            }
                        } else if (key.equals("Left")) {
                            LocationNow[1]--;
                            if (LocationNow[1] < 0) {
                                LocationNow[1] = width;
                            }
                        }
                        spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], -1);
                        MP.paintRepaint();
                        Gm.EH.setFlag("keyNot", true);
                    }
                } else {
                    // Without map view, the destination is entered as offsets from the current
                    // position.
                    if (key.equals("RealEnter") || key.equals("Enter")) {
                        Gm.SOUND.sePlay("spell");
                        // Unless SpellData[1] is 1, the entered offsets in LocationNow are added
                        // to the origin in SelAry. After this, LocationNow holds the absolute
                        // target.
                        if (SpellData[1] != 1) {
                            LocationNow[0] += SelAry[0];
                            LocationNow[1] += SelAry[1];
                            LocationNow[2] += SelAry[2];
                        }
                        MP.clear("textTop");
                        MP.setValueStr("linkComment", "");
                        // the spell fizzles when the destination may not be warped to
                        if ((SpellData[1] == 0 && ((SpellData[2] == 0
                                && !Gm.DUNGEON.getCheckedSpace(Gm.DUNGEON.getValue("dungeonNumber"), LocationNow[0],
                                LocationNow[1], LocationNow[2]))
                                || Gm.DUNGEON.getValueBoolean("notWarp", LocationNow[0])))
                                || spaceTeleportCheck(LocationNow[0], LocationNow[1], LocationNow[2])) {
                            // n2 turns the target floor into a numbered floor that skips 0 when
                            // the value read with index 0 is negative. For example, -3 plus floor
                            // 3 gives 0, which becomes 1, while floor 2 gives -1.
                            int n1 = Gm.DUNGEON.getValue("floorMinMax", 0);
                            int n2 = n1 + LocationNow[0];
                            if (n2 > -1 && n1 < 0) {
                                n2++;
                            }
                            int n3 = Gm.DUNGEON.getValue("width") - 1;
                            int n4 = Gm.DUNGEON.getValue("height") - 1;
                            int n5 = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int n6 = 0;
                            // n6 and i flag an x or y outside the map. Together with a floor
                            // outside 0..n5, they send the party out of the dungeon instead of
                            // fizzling.
                            if (LocationNow[1] < 0 || LocationNow[1] > n3) {
                                n6 = 1;
                            }
                            int i = 0;
                            if (LocationNow[2] < 0 || LocationNow[2] > n4) {
                                i = 1;
                            }
                            if ((n6 == 1 || i == 1) || (LocationNow[0] < 0 || LocationNow[0] > n5)) {
                                SpellMode = false;
                                MP.clear("status");
                                MP.clear("textAll");
                                MP.clear("location");
                                MP.setValueStr("mode", "");
                                MP.bgSet("dungeon", "");
                                Gm.DUNGEON.setValueStr("mode", "");
                                int activeParty = Gm.getActiveParty();
                                if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                    Gm.PARTY[activeParty].statusSet();
                                } else {
                                    MP.clear("partyStatus");
                                }
                                Gm.SOUND.bgmPlay(Gm.DUNGEON.getValueStr("music"));
                                // Leaving the map bounds puts the party at floor 0, square 0,0.
                                // That square is marked "mid-air" only when n2 is above 1 and the
                                // target was off the map sideways or above the top floor.
                                // Otherwise it is marked "a".
                                Gm.PARTY[activeParty].setValue("floor", 0);
                                Gm.PARTY[activeParty].setValue("x", 0);
                                Gm.PARTY[activeParty].setValue("y", 0);
                                if (n2 > 1 && (n6 == 1 || i == 1 || LocationNow[0] > n5)) {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "mid-air");
                                } else {
                                    Gm.DUNGEON.setValueSpace(0, 0, 0, "a");
                                }
                                Gm.DUNGEON.warpOut();
                            } else {
                                String str;
                                if (CastKind == 0) {
                                    MP.setValueStr("mode", "selectSpell");
                                } else {
                                    StringBuffer sb;
                                    str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                                    int i1;
                                    sb = new StringBuffer("");
                                    int num1 = Gm.PC[CastChar].getItemNum();
                                    // The loop reuses i, which wiped the out-of-bounds flag above;
                                    // that flag is not read again here.
                                    for (i = 0; i < num1; i++) {
                                        if (i > 0) {
                                            sb.append("<br>");
                                        }
                                        sb.append(Gm.PC[CastChar].getItemStr(i));
                                    }
                                    int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                                    for (i = num1; i < classItemNum; i++) {
                                        sb.append("<br> ");
                                    }
                                    MP.clear("text");
                                    if (Gm.HELP_COMMENT) {
                                        MP.set("text", str + "<>147<>-1<>-1");
                                        sb.append("<>130<>2<>");
                                        sb.append(String.valueOf(Kind));
                                        MP.set("text", sb.toString());
                                        i1 = Gm.PC[CastChar].getValue("item", Kind);
                                        int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                                        sb = new StringBuffer("item,");
                                        sb.append(String.valueOf(i1));
                                        sb.append(",");
                                        sb.append(String.valueOf(i2));
                                        MP.setValueStr("linkComment", sb.toString());
                                    } else {
                                        MP.set("text", str + "<>center<>-1<>-1");
                                        sb.append("<>center<>2<>");
                                        sb.append(String.valueOf(Kind));
                                        MP.set("text", sb.toString());
                                    }
                                }
                                LocationView = 0;
                                str = Gm.DEFAULT_MESAGE.get("FIZZLE");
                                MP.set("textTop", str + "<>center<>9<>-1");
                                MP.paintRepaint();
                                Gm.EH.setFlag("keyNot", true);
                            }
                        } else {
                            // This success path repeats the map-view warp but also clears the
                            // status and mode. The floor-change test still uses SelAry[0] as the
                            // origin floor.
                            SpellMode = false;
                            MP.clear("status");
                            MP.clear("textAll");
                            MP.clear("location");
                            MP.setValueStr("mode", "");
                            MP.bgSet("dungeon", "");
                            Gm.DUNGEON.setValueStr("mode", "");
                            int activeParty = Gm.getActiveParty();
                            int n2 = 0;
                            if (SelAry[0] != LocationNow[0]) {
                                n2 = 1;
                                int n1 = Gm.DUNGEON.getValue("dVision");
                                if (n1 == 1001 || n1 == -1001) {
                                    Gm.PARTY[activeParty].setValue("vision", 0);
                                    Gm.PARTY[activeParty].setValueBoolean("light", false);
                                    if (Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                        Gm.PARTY[activeParty].setValue("vision", -1002);
                                    }
                                } else if (n1 == 0 && Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                    Gm.PARTY[activeParty].setValue("vision", -1002);
                                } else if (n1 == -1002) {
                                    if (!Gm.PARTY[activeParty].getValueBoolean("light")) {
                                        if (!Gm.DUNGEON.getValueBoolean("light", LocationNow[0])) {
                                            Gm.PARTY[activeParty].setValue("vision", 0);
                                        }
                                    }
                                }
                                Gm.PARTY[activeParty].spellEffectEndCheck(1);
                                Gm.DUNGEON.checkedMonsterRoomClear(false);
                                Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag", LocationNow[0]), "\\-", "<>"));
                                MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", LocationNow[0]));
                            }
                            Gm.PARTY[activeParty].setValue("floor", LocationNow[0]);
                            Gm.DUNGEON.setValue("preX", LocationNow[1]);
                            Gm.DUNGEON.setValue("preY", LocationNow[2]);
                            Gm.PARTY[activeParty].setValue("x", LocationNow[1]);
                            Gm.PARTY[activeParty].setValue("y", LocationNow[2]);
                            if (Gm.DUNGEON.getValueBoolean("partyStatus")) {
                                Gm.PARTY[activeParty].statusSet();
                            } else {
                                MP.clear("partyStatus");
                            }
                            String str;
                            if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", LocationNow[0])) {
                                str = Gm.DUNGEON.getValueStr("floorMusic", LocationNow[0]);
                            } else {
                                str = Gm.DUNGEON.getValueStr("music");
                            }
                            Gm.SOUND.bgmPlay(str);
                            if (n2 != 0 && Gm.SAVE_FLOOR_MOVED) {
                                Gm.save("The floor is moved");
                            }
                            Gm.DUNGEON.warpOut();
                        }
                    } else {
                        // Cancelling the offset input goes back to the spell list, or reopens the
                        // item menu at saved preSel index 1. The effect ends without being
                        // applied.
                        if (key.equals("Escape") || key.equals("Cancel")) {
                            Gm.SOUND.sePlay("cancel");
                            MP.clear("textTopAll");
                            if (CastKind == 0) {
                                MP.setValueStr("mode", "selectSpell");
                            } else {
                                MP.setValueStr("mode", "itemUse");
                                MP.setValueStr("linkComment", "");
                                int i = Gm.DUNGEON.getValue("preSel", 1);
                                StringBuffer sb = new StringBuffer("campInspectItem,");
                                sb.append(String.valueOf(i));
                                sb.append(",0,0");
                                Gm.DUNGEON.selectAction(sb.toString());
                            }
                            LocationView = 0;
                            SpellMode = false;
                            MP.paintRepaint();
                            Gm.EH.setFlag("keyNot", true);
                        } else {
                            Gm.SOUND.sePlay("select");
                            // The bounds are maximum indexes. Offsets may run from minus to plus
                            // each bound, for example -19..19 on a 20-wide map.
                            int floorMaxNum = Gm.DUNGEON.getValue("floorMinMax", 2) - 1;
                            int width = Gm.DUNGEON.getValue("width") - 1;
                            int height = Gm.DUNGEON.getValue("height") - 1;
                            // LocationNow[3] is the input row: 2 for x, 3 for y, 4 for floor. Rows
                            // 2..3 are available when SpellData[0] is 1, otherwise rows 2..4, and
                            // Up and Down wrap around inside that range.
                            if (key.equals("Up")) {
                                LocationNow[3]--;
                                if (LocationNow[3] < 2) {
                                    if (SpellData[0] == 1) {
                                        LocationNow[3] = 3;
                                    } else {
                                        LocationNow[3] = 4;
                                    }
                                }
                            } else if (key.equals("Down")) {
                                LocationNow[3]++;
                                if ((SpellData[0] == 1 && LocationNow[3] > 3) || (SpellData[0] != 1
                                        && LocationNow[3] > 4)) {
                                    LocationNow[3] = 2;
                                }
                            } else if (key.equals("Right")) {
                                // Right and Left change the offset on the chosen row. Past one end
                                // the value jumps to the other end, so with width index 19, +19
                                // wraps to -19.
                                if (LocationNow[3] == 2) {
                                    LocationNow[1]++;
                                    if (LocationNow[1] > width) {
                                        LocationNow[1] = width * -1;
                                    }
                                } else if (LocationNow[3] == 3) {
                                    LocationNow[2]++;
                                    if (LocationNow[2] > height) {
                                        LocationNow[2] = height * -1;
                                    }
                                } else if (LocationNow[3] == 4) {
                                    LocationNow[0]++;
                                    if (LocationNow[0] > floorMaxNum) {
                                        LocationNow[0] = floorMaxNum * -1;
                                    }
                                }
                            } else if (key.equals("Left")) {
                                if (LocationNow[3] == 2) {
                                    LocationNow[1]--;
                                    if (LocationNow[1] < width * -1) {
                                        LocationNow[1] = width;
                                    }
                                } else if (LocationNow[3] == 3) {
                                    LocationNow[2]--;
                                    if (LocationNow[2] < height * -1) {
                                        LocationNow[2] = height;
                                    }
                                } else if (LocationNow[3] == 4) {
                                    LocationNow[0]--;
                                    if (LocationNow[0] < floorMaxNum * -1) {
                                        LocationNow[0] = floorMaxNum;
                                    }
                                }
                            }
                            // Here LocationNow holds raw offsets, not a square; the view is
                            // redrawn with the selected row.
                            spellMapView(LocationNow[0], LocationNow[1], LocationNow[2], LocationNow[3]);
                        }
                    }
                }
            } else if (LocationView == 3) {
                // Closes a finished effect and rebuilds the spell or item list, keeping the
                // selection valid when the item count shrank.
                Gm.EH.setFlag("loop", false);
                Gm.EH.setString("loop", "");
                MP.clear("location");
                MP.clear("mapLocation");
                MP.clear("textAll");
                MP.bgSet("frameFull", "");
                int i = Gm.DUNGEON.getValue("selPc");
                StringBuffer sb = new StringBuffer(Gm.DUNGEON.getValueStr("returnClass"));
                sb.append(",");
                sb.append(String.valueOf(i));
                MP.set("status", sb.toString());
                MP.set("partyStatusStr", Gm.PARTY[Gm.getActiveParty()].statusGet());
                String str = "";
                if (CastKind == 0) {
                    i = Gm.DUNGEON.getValue("preSel", 0);
                    sb = new StringBuffer(Gm.DUNGEON.getValueStr("oldSel", 0));
                    sb.append("<>180<>10<>");
                    sb.append(String.valueOf(i));
                    MP.set("text", sb.toString());
                    MP.setValueStr("mode", "selectSpell");
                    str = Gm.DEFAULT_MESAGE.get("CAST_DONE");
                } else {
                    str = Gm.DEFAULT_MESAGE.get("USE_WHICH");
                    sb = new StringBuffer("");
                    int num1 = Gm.PC[CastChar].getItemNum();
                    if (num1 > 0) {
                        // The item used may have been consumed, so Kind is limited to the last
                        // remaining item. For example, with 3 items left, Kind 3 becomes 2.
                        if (Kind >= num1) {
                            Kind = num1 - 1;
                        }
                        for (i = 0; i < num1; i++) {
                            if (i > 0) {
                                sb.append("<br>");
                            }
                            sb.append(Gm.PC[CastChar].getItemStr(i));
                        }
                    } else {
                        // With no items, one blank line of width 25 stands in for the list. num1
                        // becomes 1 so the padding adds one row fewer.
                        num1 = 1;
                        sb = new StringBuffer(MP.strLengthFitBack("", 25));
                    }
                    int classItemNum = Gm.CLASS_ITEM[Gm.PC[CastChar].getValue("pcClass")];
                    for (i = num1; i < classItemNum; i++) {
                        sb.append("<br> ");
                    }
                    String tmpStr = sb.toString();
                    MP.clear("text");
                    if (Gm.HELP_COMMENT) {
                        MP.set("text", str + "<>147<>-1<>-1");
                        // num1 is read again because it was set to 1 for the empty case. Selection
                        // -1 and no linkComment are used only when the character really has no
                        // items.
                        num1 = Gm.PC[CastChar].getItemNum();
                        if (num1 == 0) {
                            MP.set("text", tmpStr + "<>130<>2<>-1");
                        } else {
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>130<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                        if (num1 > 0) {
                            int i1 = Gm.PC[CastChar].getValue("item", Kind);
                            int i2 = Gm.PC[CastChar].getValue("itemDecided", Kind);
                            sb = new StringBuffer("item,");
                            sb.append(String.valueOf(i1));
                            sb.append(",");
                            sb.append(String.valueOf(i2));
                            MP.setValueStr("linkComment", sb.toString());
                        }
                    } else {
                        MP.set("text", str + "<>center<>-1<>-1");
                        if (num1 == 0) {
                            MP.set("text", tmpStr + "<>center<>2<>-1");
                        } else {
                            sb = new StringBuffer(tmpStr);
                            sb.append("<>center<>2<>");
                            sb.append(String.valueOf(Kind));
                            MP.set("text", sb.toString());
                        }
                    }
                    str = Gm.DEFAULT_MESAGE.get("ITEM_USE_DONE");
                }
                MP.set("textTop", str + "<>center<>9<>-1");
                LocationView = 0;
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 0 && Kind > -1) {
                if (Gm.PC[CastChar].getValue("mp", Kind, Lv) < 1) {
                    MP.setValue("spellSel", 3, -1);
                    MP.setValueStr("mode", "selectSpellLv");
                } else {
                    if (PcSel2) {
                        MP.setValueStr("mode", "selectSpell");
                    } else if (PcSel) {
                        MP.setValueStr("mode", "selectSpellPcSel");
                    } else {
                        MP.setValueStr("mode", "selectSpell");
                    }
                }
                // A non-zero state on the caster overrides the chosen mode and returns to the camp
                // inspect menu.
                if (Gm.PC[CastChar].getValue("state") > 0) {
                    MP.setValueStr("mode", "");
                    Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
                }
                SpellMode = false;
                MP.setValueBoolean("spellMode", false);
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.paintRepaint();
                Gm.EH.setFlag("keyNot", true);
            } else if (CastKind == 3) {
                SpellMode = false;
                MP.setValueBoolean("trapView", false);
                MP.clear("textTopAll");
                MP.setValueStr("mode", "itemUse");
                MP.setValueStr("linkComment", "");

                int num1 = Gm.PC[CastChar].getItemNum();

                if (Gm.PC[CastChar].getValue("state") == 0 && num1 > 0) {
                    // The used item's index is stored at preSel index 3, so the reopened item list
                    // starts on it.
                    Gm.DUNGEON.setValue("preSel", 3, Kind);

                    int i0 = Gm.DUNGEON.getValue("preSel", 1);

                    StringBuffer sb = new StringBuffer("campInspectItem,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                } else {
                    int i0 = Gm.DUNGEON.getValue("preSel", 0);

                    StringBuffer sb = new StringBuffer("campInspectMenu,");
                    sb.append(String.valueOf(i0));
                    sb.append(",0,0");
                    Gm.DUNGEON.selectAction(sb.toString());
                }
                Gm.EH.setFlag("keyNot", true);
            }
        } else {
            System.err.println("SpellEffect keyPress error");
        }
    }

    /**
     * Only ends spell mode. The selection and location arrays keep their values until the next
     * effect sets them.
     */
    public void reset() {
        SpellMode = false;
    }
}
