package classFile;

import java.util.ArrayList;

import javax.swing.JTextField;

/**
 *
 * <br>このクラスではダンジョンモードの処理を行う。<br>
 *
 */
public class DungeonMode {
    private GameMode Gm;                  //GameModeへのポインタ


    private byte Width, Height;              //横幅と縦幅を記録
    private byte[] FloorMinMax = new byte[3]; //0:一番低い階 2:階数
    private String[][][] Space;           //Space[x][y][floor]で実際の1マスを表す
    private String Mode;
    private String[] Flag;                //階ごとのフラグ
    private String[] EventAry;
    private boolean OtherDungeon = false; //別のダンジョンへ移動したかのフラグ
    private boolean[] Light;              //階ごとの明かりの設定
    private boolean ViewStatus;           //パーティーのステータスを常に表示するか
    private boolean EventFlag;            //イベントが発生中かのフラグ
    private boolean EventFlag2;           //イベントのメッセージを表示中かのフラグ
    private boolean[] NoFriendship;
    private boolean EventSecondTime = false;

    private byte Pt;             //何番目のパーティーが行動するか
    private byte Dfloor;         //現在の階
    private byte PreX, PreY;     //直前の座標
    private int[] SortData;
    private int Dvision;                  //visionの値を保持
    private int SelMember;



    public void eventAction2(boolean yesNo) {
        //yesNo - yesなら[2]を、noなら[3]を読み込む


        MainPanel MP = Gm.FRAME.MP;
        JTextField MT = Gm.FRAME.TXT;

        MP.clear("textAll");

        // Yes reads field [2] and no reads field [3]. "none" ends the event at once, with no
        // choice offered.
        if(yesNo) {
            if(EventAry[2].equals("none")) {
               EventFlag = false;
               MP.paintRepaint();
               return;
            } else {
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

        // SelMember is cleared on every choice so a previous event's pick can never leak into this
        // one.
        SelMember = -1;
        String[] selType = EventAry[0].split("<\\*>");

        if(selType[0].equals("1")) {
            //selType = 1 支払うメンバーを選択させる

            int memNum = Gm.PARTY[Pt].getMemberNum();
            // SortData holds one entry per party member, in slot order, for the money display.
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

        MP.clear("textAll");
        MP.selLinkCommentClear();
        // Party status is cleared here unless it is set to stay on screen.
        if(!ViewStatus) MP.clear("partyStatus");
        MP.setPartySelectLine(-1);

        // After the split on "<*>": [0] message, [1] alignment, [2] sound, [3] flag command, [4]
        // next action.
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

        // "sound" is treated the same as "none": no effect is played.
        if(!EventAry[2].equals("none") && !EventAry[2].equals("sound")) {
            Gm.SOUND.sePlay(EventAry[2]);
        }

        // With no message the event goes straight on to eventAction4. Otherwise it waits until the
        // message is dismissed.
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
        MP.clear("textAll");//画面を初期化
        String exeStr;
        String[] s;

        // "flag" is treated like "none": no flag command runs.
        if(!EventAry[3].equals("none")) {
           if(!EventAry[3].equals("flag")) {
              // "<++>" in event data stands for "<>", which could not be written directly inside
              // an event field.
              exeStr = Gm.replaceStr(EventAry[3], "<\\+\\+>", "<>");
              Gm.controlFlag(exeStr);
           }
        }
        EventFlag = false;           //イベント中フラグを消す
        EventFlag2 = false;

        // EventAry[4] has the form next,arg1,arg2,... and each case reads its own arguments from
        // s.
        s = EventAry[4].split(",");//次の処理の番号と数値を切り分け
        int next = Integer.parseInt(s[0]);

        if(next == 1) {
          //次の処理1 アイテムを得る

          int itemNo = Integer.parseInt(s[1]);
          // Negative item numbers are clamped to item 0.
          if(itemNo < 0) itemNo = 0;

          int whose = Gm.PARTY[Pt].putItem(itemNo, ((Gm.ITEM_DECIDED)? 1:0));

          // putItem returns the slot of the member who received the item, or a negative value when
          // nobody can carry it.
          if(whose > -1) {
              // The item flag is only recorded when items are shown under their known names.
              if(Gm.ITEM_DECIDED) {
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
              // Both outcomes wait for a key and then run eventOut, which ends the event.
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
            int x = Integer.parseInt(s[2]);
            int y = Integer.parseInt(s[3]);

            boolean rv = false;

            if(Gm.PARTY[Pt].getValue("floor") != newFloor) {
              rv = true;
              // On a floor change the party's vision is worked out again from the current vision
              // and the new floor's Light setting.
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

              // Floor flags are stored with "-" as the separator and are turned into "<>" form
              // before controlFlag.
              Gm.controlFlag(Gm.replaceStr(Flag[newFloor], "\\-", "<>"));

              MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", newFloor));

              musicChangeFloor(Pt, newFloor);
            }

            // Outer floor numbers skip zero when the dungeon goes below ground. With
            // FloorMinMax[0] = -2, newFloor 1 gives -1 and newFloor 2 gives 0, which becomes 1.
            // This value only decides which tile the exit square gets.
            int outFloor = FloorMinMax[0] + newFloor;
            if((outFloor > -1) && (FloorMinMax[0] < 0)) outFloor++;

            // A destination outside the width, height or floor count is not an error. The party is
            // put at 0,0 on floor 0, that square is rewritten, and the party leaves the dungeon.
            if((x < 0) || (x >= Width) || (y < 0) || (y >= Height) || (newFloor < 0) || (newFloor >= FloorMinMax[2])) {
               //移動先がダンジョンの範囲外
                Gm.PARTY[Pt].setValue("floor", 0);
                Gm.PARTY[Pt].setValue("x", 0);
                Gm.PARTY[Pt].setValue("y", 0);

                // Exits worked out as floor 2 or higher become mid-air; everything else becomes
                // the plain tile "a".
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

               // Only a real floor change (rv) triggers the autosave; a warp within the same floor
               // never saves.
               if(rv && Gm.SAVE_FLOOR_MOVED) {
                   Gm.save("The floor is moved");
               }

               Gm.EH.setFlag("warp", true);
               Gm.EH.setFlag("keyNot", true);
            }
        } else if(next == 3) {
           //次の処理3 ダンジョンから戻る

           Mode = "";
           Gm.EH.setFlag("returnDungeon", true);
           Gm.EH.setFlag("warp", true);
           Gm.EH.setFlag("keyNot", true);
        } else if(next == 4) {
           //次の処理4 戦闘

            int exp;

            // -1 and -2 are drop markers, not item lists. They set exp and are blanked before
            // being passed to encounter.
            if(s[2].equals("-1")) {
                //-1は100%ドロップ
                exp = 100;
                s[2] = "";
            } else if(s[2].equals("-2")) {
                //-2は0%ドロップ
                exp = 0;
                s[2] = "";
            } else {
                exp = 0;
            }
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

            // Key input is held under "Encounter" only for the length of the encounter call.
            Gm.EH.setStopKey("Encounter");

            Gm.BATTLE.encounter(s[1], s[2], exp, NoFriendship[Dfloor], false, "", s[3], enemyApp);
            Gm.EH.clearStopKey();
        } else if(next == 5) {
          //次の処理5 呪文効果 0は全体、2は選択したメンバー

            s[1] = Gm.replaceStr(s[1], "<1>", "<->");     //条件分岐用文字置換
            s[1] = Gm.replaceStr(s[1], "<2>", "<\\+>");
            s[1] = Gm.replaceStr(s[1], "<3>", "<\\*>");

            s[1] = Gm.spellEffectReplace(s[1], 4);//呪文効果用の文字置換

            if(s[2].equals("0")) {
              //パーティー全体に呪文効果を与える

              String[] fork = s[1].split("<->");
              String effectStr;

              // The party-wide branch drops any level condition before "<->" and always applies
              // the effect after it.
              if(fork.length == 2) {
                effectStr = fork[1];
              } else {
                effectStr = fork[0];
              }

              String[] effect = effectStr.split("<\\+>");

              //次はそれを<\*>に分割

              String[] effect2;

              // With three variants the party-wide effect always takes the middle one, since there
              // is no single member to choose by.
              if(effect.length == 3) {
                  effect2 = effect[1].split("<\\*>");
              } else {
                  effect2 = effect[0].split("<\\*>");
              }

              // The success chance for the whole party is worked out from the first member only.
              int pt = Gm.PARTY[Pt].getMember(0);

              int p = Gm.pcCalculation(s[3], pt);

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

              // Option "2" hits only the chosen slot. SelMember is reset to -1 when each choice
              // starts, so with no member chosen the effect falls back to the whole party.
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

                if(fork.length == 2) {
                    int level = Integer.parseInt(fork[0]);

                    if(Gm.PC[pcNo].getValue("level") < level) {
                        // "0,0" holds no "<+>", so this gives one element, "0,0". A member below
                        // the level condition gets that single effect string instead of the real
                        // effects.
                        effect = "0,0".split("<\\+>");
                    } else {
                        effect = fork[1].split("<\\+>");
                    }
                } else {
                    effect = fork[0].split("<\\+>");
                }

                String[] effect2;

                // Three variants are picked by the member's alignment value and two by sex, so
                // those values must be valid indexes into the array. Any other count uses the
                // first variant.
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
            selectAction("eventOut,0,0,0");
        } else if(next == 6) {
            //次の処理6 条件に合う最初のメッセージを表示する  </>条件<*>メッセージ<*>揃え の繰り返し

            s = EventAry[4].split("</>");

            int len = s.length;

            // s[0] is whatever comes before the first "</>", so the groups of condition, message
            // and alignment start at index 1 and take three slots each. A group with a true
            // condition but an empty or "none" message is skipped. Setting i = len stops after the
            // first message shown.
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
            int dungeonNo = Integer.parseInt(s[4]);
            // An out-of-range dungeon number is clamped into 0..DUNGEON_MAX-1 instead of failing.
            if(dungeonNo >= Gm.DUNGEON_MAX) dungeonNo = Gm.DUNGEON_MAX - 1;
            if(dungeonNo < 0) dungeonNo = 0;

            // When the target is the current dungeon, nothing moves and the screen is only
            // repainted.
            if(Gm.PARTY[Pt].getValue("dungeonNumber") != dungeonNo) {
              Gm.SOUND.bgmStop();
              mapRead(dungeonNo);
              setDungeonNumber(dungeonNo, Pt);

              // Light, Flag and the image are indexed by floor, so they are only touched for a
              // valid floor of the newly read map. An invalid floor falls through to the exit
              // below.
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
                OtherDungeon = true;
                Gm.PARTY[Pt].setValue("floor", newFloor);

                Gm.PARTY[Pt].setValue("x", x);
                Gm.PARTY[Pt].setValue("y", y);
                PreX = (byte)x;
                PreY = (byte)y;

                // Unlike a floor move, moving to another dungeon always saves when
                // SAVE_FLOOR_MOVED is set.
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
            int length = s.length;
            ArrayList<String> hit = new ArrayList<String>();

            int sizeG = Gm.getSizeGarbageItem();//ゴミ箱の中身を検索にかける

            for(int i = 0; i < sizeG; i++) {
                String[] get = Gm.getGarbageItem(i).split(",");   //[0]がアイテム名、[1]が番号

                for(int j = 0; j < length; j++) {
                    // Each wanted name that matches adds its own entry, so a name listed twice
                    // counts the same garbage item twice.
                    if(s[j].equals(get[0])) hit.add(String.valueOf(i) + "," + get[1]);//ゴミ箱の中の番号とアイテム番号を記録
                }
            }

            String keyInputText;

            if(hit.size() == 0) {
               keyInputText = MP.strAlignFit(Gm.DEFAULT_MESAGE.get("FOUND_NOT"), "center", 39);
            } else {
                // EventAry[4] is split again here because s now holds the wanted item names.
                int selType = Integer.parseInt(EventAry[4].split(",")[2]);

                String stuff;

                // hit follows garbage index order, so the last entry is the one taken for "last
                // discarded".
                if(selType == 0) { //0 最後に捨てられたもの
                    stuff = hit.get(hit.size() - 1);
                } else if(selType == 1) { //1 最初に捨てられたもの
                    stuff = hit.get(0);
                } else { //2以上ならランダムなもの
                    stuff = hit.get(Gm.dice(1, hit.size()) - 1);
                }

                //ゴミ箱の中の番号でアイテムを消す

                String[] stuffAry = stuff.split(",");

                // The garbage entry is removed before putItem. If the party cannot carry the item,
                // it is still gone from the garbage.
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

        boolean hit = false;

        // Empty input always counts as a wrong answer.
        if(!typedText.equals("")) {
            // Both sides are converted from full-width to half-width, so full-width and half-width
            // typing match the same answer.
            typedText = Gm.zenkakuToHankaku(typedText);
            EventAry[0] = Gm.zenkakuToHankaku(EventAry[0]);
            String[] ans = EventAry[0].split("<\\*>");
            int anslen = ans.length;
            // Index 0 is the choice type, so accepted answers start at index 1.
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
}
