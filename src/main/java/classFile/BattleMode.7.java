package classFile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Battle flow for the start, command, turn order, turn, win, chest and trap steps.
 */
public class BattleMode {
    /**
     * Gm supplies the shared tables (PC, MONSTER, messages, sound, frame) that every phase reads
     * and writes.
     */
    private GameMode Gm;
    private PartyModel Party;

    /**
     * Subweapon, FrontHide and SelSpell are per-turn flags reset in the "turn" phase, while
     * MusicNoChange is decided once at "start".
     */
    private boolean BattleMode=false, Subweapon, FrontHide, SelSpell,
                    MusicNoChange, MusicNoChangeAlarm;
    private byte Start, Pc, PcNum;
    private int[][] Monster;
    private int[] MonsterNum;
    /**
     * TurnCount is set to -1 between turns and to 0 just before an action runs, and a value below
     * -1 after monsterAction() means the action was cancelled.
     */
    private int Mon, TurnCount, Warp, TurnNum;
    private long GetExp;
    private String MonsterListStr, Bgm, EventBgm, MonsterBgm, Mode, Flag;
    private ArrayList<Integer> SelStack, PreSel, TurnAction, PrePc;
    private ArrayList<String> SelStr, TurnComment;

    /**
     * Phases chain by name: "start" waits for a key and comes back as "start", "command" collects
     * one member per call, "turnPreparation" builds the order and falls into "turn", and "turn"
     * runs one actor per call until the queue is empty.
     */
    public void battle(String fase, int sel) {
      MainPanel MP=Gm.FRAME.MP;
      if (fase.equals("start")) {
        // BGM priority is event, then monster, then default, and only the first non-empty source
        // is checked for "no change".
        if (!EventBgm.equals("")) {
          if (EventBgm.equals("no change")) MusicNoChange=true;
        } else if (!MonsterBgm.equals("")) {
          if (MonsterBgm.equals("no change")) MusicNoChange=true;
        } else {
          if (Bgm.equals("no change")) MusicNoChange=true;
        }

        GetExp=0;
        // Start values of 2 or more make the first round turn 0, so the first turn that counts is
        // still numbered 1.
        if (Start<2) TurnNum=1; else TurnNum=0;
        if (!MusicNoChange) Gm.SOUND.bgmStop();
        MP.clear("aLine");
        MP.clear("textAll");
        MP.clear("textTopAll");
        Gm.SOUND.sePlay("battleStart");
        StringBuffer str=new StringBuffer(Gm.DEFAULT_MESAGE.get("ENCOUNTER"));
        str.append("<>center<>5<>-1");
        MP.set("text", str.toString());
        MP.set("keyInputWait", "battle<>start,0,0,0");
      } else if (fase.equals("command")) {
        MP.clearFaceImage();
        Party.statusSet();
        SelStr=new ArrayList<String>();
        MP.clear("textAll");
        MP.set("text", MonsterListStr+"<>center<>-2<>-1");
        boolean noAction2=false;
        // selectPcNum is the first member able to act, and pcNum is the first of those with no
        // action chosen yet.
        int pcNum=-1, selectPcNum=-1, partyNum=Party.getMemberNum(), id;
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          if (Gm.PC[id].possibleToAction()) {
            if (selectPcNum==-1) selectPcNum=i;
            if (Gm.PC[id].getValue("action", 0)==-1) {
              pcNum=i;
              break;
            }
          }
        }
        // If every able member already has an action, the next branch asks for confirmation, and
        // only when nobody has one does the turn start directly.
        if (pcNum<0) {
          for (int i=0; i<partyNum; i++) {
            id=Party.getMember(i);
            if (Gm.PC[id].getValue("action", 0)>-1) {
              noAction2=true;
              pcNum=i;
              break;
            }
          }
          if (noAction2==true) {
            StringBuffer str=new StringBuffer(Gm.DEFAULT_MESAGE.get("ARE_YOU_OK"));
            str.append("<>center<>4<>-1");
            MP.set("text", str.toString());
            String[] strSel={Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT"), Gm.DEFAULT_MESAGE.get("BATTLE_BACK")};
            MP.selectSet("battle", strSel, 0, 0, 7, 0, "center");
            MP.set("select", "commandSelectEnd");
          } else {
            battle("turnPreparation", 0);
            return;
          }
        } else {
          PcNum=(byte)pcNum;
          MP.faceCgSet(PcNum, "");
          Pc=(byte)Party.getMember(PcNum);
          PreSel=new ArrayList<Integer>();
          SelStack=new ArrayList<Integer>();
          // Menu codes added here must match the names in the loop below: 0 fight, 1 hide, 2
          // ambush, 3 breath, 4 parry, 5 item, 6 spell, 7 dispell, 8 run, 9 back. Ambush replaces
          // fight only for a hidden member whose state is 0.
          if (Gm.PC[Pc].getValueBoolean("hide")&&Gm.PC[Pc].getValue("state")==0) SelStack.add(2);
          else if (Party.frontRankCheck(PcNum)) {
            // 前衛の場合
            if (Gm.PC[Pc].getValue("range", 0)>0) SelStack.add(0);
          } else {
            // 後衛の場合
            if (Gm.PC[Pc].getValue("range", 1)>0) SelStack.add(0);
          }
          if (Gm.HIDE_ON&&Gm.PC[Pc].getValue("thiefLv")>0&&
              !Gm.PC[Pc].getValueBoolean("hide")&&
              Gm.PC[Pc].getValue("state")==0) SelStack.add(1);
          // A breathNum of 0 hides the breath command. A negative breathNum still allows it and is
          // never decremented below, so it works as an unlimited supply.
          if (Gm.PC[Pc].getValue("breath")>0&&
              (Gm.PC[Pc].getValue("breathNum")>0||Gm.PC[Pc].getValue("breathNum")<0)&&
              Gm.PC[Pc].getValue("noBreath")==0) SelStack.add(3);
          SelStack.add(4);
          // A result of 1 blocks items, 0 blocks spells, and 2 blocks both.
          int used=spaceSpellUsedCheck();
          if (Gm.PC[Pc].haveItemBattle()>0&&
              Gm.PC[Pc].getValue("noBreath")==0&&
              used!=1&&used!=2) SelStack.add(5);
          if (Gm.PC[Pc].spellMaster()&&
              Gm.PC[Pc].getValue("state")==0&&
              Gm.PC[Pc].getValue("silence")==0&&
              !Gm.PC[Pc].getValueBoolean("sealSpell")&&
              (Start==0||Gm.SPELL_CAN_BE_USED)&&
              Gm.PC[Pc].getValue("noBreath")==0&&
              used!=0&&used!=2) SelStack.add(6);
          int dispellLv=Gm.PC[Pc].getValue("level"),
              dispellRequireLv=Gm.CLASS_DISPELL_LV[Gm.PC[Pc].getValue("pcClass")];
          // A class with a required level of 0 or less never gets dispell.
          if (dispellRequireLv>0&&dispellLv>=dispellRequireLv&&Gm.PC[Pc].getValue("noBreath")==0) {
            SelStack.add(7);
          }
          SelStack.add(8);
          // "Back" is offered only after the first member able to act. The first such member also
          // clears the PrePc history.
          if (PcNum>selectPcNum) SelStack.add(9);
          else PrePc=new ArrayList<Integer>();
          StringBuffer str=new StringBuffer(MP.strLengthFitBack(Gm.PC[Pc].getName(), 20));
          str.append("<>185<>3<>-1");
          MP.set("text", str.toString());
          String select[]=new String[SelStack.size()];
          int number;
          StringBuffer str2=new StringBuffer("");
          for (int i=0, end=select.length; i<end; i++) {
            number=SelStack.get(i);
            if (number==0) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT"), 10);
            else if (number==1) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_HIDE"), 10);
            else if (number==2) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH"), 10);
            else if (number==3) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_BREATH"), 10);
            else if (number==4) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY"), 10);
            else if (number==5) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_ITEM"), 10);
            else if (number==6) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_SPELL"), 10);
            else if (number==7) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL"), 10);
            else if (number==8) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_RUN"), 10);
            else if (number==9) select[i]=MP.strCut(Gm.DEFAULT_MESAGE.get("BATTLE_BACK"), 10);
            if (i>0) str2.append("<br>");
            str2.append(select[i]);
          }
          SelStr.add(str2.toString());
          MP.selectSet("battle", select, sel, 0, 6, 0, "240");
          MP.set("select", "command");
        }
      } else if (fase.equals("turnPreparation")) {
        FrontHide=frontHideCheck();
         // モンスターの行動を決定
        for (int i=0, end1=MonsterNum.length; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              // Every monster's action slots and heal flags are cleared before any monster
              // chooses, so a monster that cannot act keeps -1 and is skipped in "turn".
              for (int i3=0; i3<3; i3++) Gm.MONSTER[Monster[i][i2]].setValue("action", i3, -1);
              for (int i3=0; i3<8; i3++) Gm.MONSTER[Monster[i][i2]].setValueBoolean("getHeal", i3, false);
            }
          }
        }
        for (int i=0, end1=MonsterNum.length; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              // With Start==2 no monster gets an action this round. Start is then reset to 0, so
              // this applies to the first round only.
              if (Start!=2) {
                if (Gm.MONSTER[Monster[i][i2]].possibleToAction()) monsterActionSet(i, i2);
              }
            }
          }
        }
        Start=0;
        // ターン順の決定
        ArrayList<Integer> ord=new ArrayList<Integer>();
        // 各パーティメンバの行動順計算
        String str=Gm.replaceStr(Gm.TURN_ORDER, "my\\.", "pc.");
        for (int i=0, end=Party.getMemberNum(), id; i<end; i++) {
          id=Party.getMember(i);
          // Each entry packs speed and identity as score*100 + code. Party members use codes 40
          // plus their index, so score 12 for member 2 gives 1242. This assumes fewer than 10
          // members.
          ord.add(((Gm.pcCalculation(str, id)*100)+40)+i);
        }
        // モンスターの行動順計算
        str=Gm.replaceStr(Gm.TURN_ORDER, "my\\.", "monster.");
        for (int i=0, end1=MonsterNum.length, id; i<end1; i++) {
          if (MonsterNum[i]>=1) {
            for (int i2=0, end2=MonsterNum[i]; i2<end2; i2++) {
              id=Monster[i][i2];
              // Monster codes are group*10 + index, so group 1 index 3 with score 12 gives 1213.
              // This stays below 40 only for groups 0 to 3 with fewer than 10 members each.
              ord.add(((Gm.monsterCalculation(str, id)*100)+((i*10)+i2)));
            }
          }
        }
        int order[]=new int[ord.size()];
        for (int k=0, end=order.length; k<end; k++) order[k]=ord.get(k);
        Arrays.sort(order);
        TurnAction=new ArrayList<Integer>();
        // Reading the sorted array from the end puts the highest score first. On equal scores the
        // larger code wins, so a member at 1242 acts before a monster at 1213.
        for (int k=order.length-1; k>-1; k--) TurnAction.add(order[k]%100);
        MP.clear("textAll");
        MP.clear("partyStatus");
        TurnCount=-1;
        Warp=0;
        battle("turn", 0);
        return;
      } else if (fase.equals("turn")) {
        int NowTurn, act;
        // An empty queue ends the round. The turn count is capped at 99999, and healing effects
        // run before the next command phase.
        if (TurnAction.size()<1) {
          Start=0;
          TurnNum++;
          if (TurnNum>99999) TurnNum=99999;
          Party.healingEffect(true);
          TurnComment=new ArrayList<String>();
          TurnCount=-1;
          selectAction("healingEffect,0,0,0");
          return;
        } else {
          SelSpell=false;
          NowTurn=TurnAction.get(0);
          TurnAction.remove(0);
          TurnComment=new ArrayList<String>();
          MP.clear("textAll");
          // Codes 50 and above take the NPC branch, which does not set Mon. Codes 40 to 49 are
          // party slots, and anything lower is a monster.
          if (NowTurn>=50) {
            PcNum=-2;
            Pc=(byte)(NowTurn%10);
            System.out.println("npcMonsterAction");
          } else if (NowTurn>=40) { // PC
            Subweapon=false;
            PcNum=(byte)(NowTurn%10);
            Pc=(byte)Party.getMember(PcNum);
            act=Gm.PC[Pc].getValue("action", 0);
            // A member who cannot act, or whose action is still -1, is skipped by moving straight
            // to the next queued actor.
            if (!Gm.PC[Pc].possibleToAction()||act<0) {
              battle("turn", 0);
              return;
            } else {
            // 隠れ続ける確率を計算
              int n=100;
              if (Gm.PC[Pc].getValueBoolean("hide")) {
                // The chance to stay hidden is always computed against the first monster of the
                // first group.
                int monsterID=Monster[0][0];
                String str=Gm.replaceStr(Gm.HIDING_KEEP_PROB, "my\\.", "pc.");
                str=Gm.replaceStr(str, "target\\.", "monster.");
                n=Gm.pcCalculation(str, Pc, monsterID);
                if (Gm.DEBUG&&Gm.FRAME.DebugView) System.out.println("["+Gm.PC[Pc].getName()+"] hide continue rate: "+n+"%");
              }
              // Failing the roll reveals the member and cancels the chosen action, so only the
              // "found" message is shown.
              if (n<Gm.dice(1, 100)) {
                // 敵に発見される
                String str = Gm.DEFAULT_MESAGE.get("HIDING_FOUND"), name = Gm.PC[Pc].getName();
                addTurnComment(Gm.replaceStr(str, "\\[name\\]", name));
                Gm.PC[Pc].setValueBoolean("hide", false);
                Gm.PC[Pc].actionReset();
              } else if (act==0||act==2||act==7) {
              // 対象グループを取る行動
                if (act==7&&Gm.PC[Pc].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else {
                  // Slot 2 stores the target group plus 10. The 10 is removed here and written
                  // back, so this step must run only once per turn. If the target group is already
                  // empty, the action is skipped.
                  act=Gm.PC[Pc].getValue("action", 2);
                  act-=10;
                  Gm.PC[Pc].setValue("action", 2, act);
                  if (MonsterNum[act]<1) {
                    battle("turn", 0);
                    return;
                  } else {
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else if (act==1) {
              // 隠れる(戦闘中に隠れる)
                TurnCount=0;
                pcAction();
              } else if (act==3) {
                // 息
                // ブレスが使えない場合
                if (Gm.PC[Pc].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else if (Gm.PC[Pc].getValue("breath")==3) {
                  // A breath value of 3 needs no group target, so it skips the slot 2 decoding
                  // used by other breath types.
                  int num=Gm.PC[Pc].getValue("breathNum");
                  if (num>0) Gm.PC[Pc].setValue("breathNum", num-1);
                  TurnCount=0;
                  pcAction();
                } else {
                  act=Gm.PC[Pc].getValue("action", 2);
                  act-=10;
                  Gm.PC[Pc].setValue("action", 2, act);
                  if (MonsterNum[act]<1) {
                    battle("turn", 0);
                    return;
                  } else {
                    int num=Gm.PC[Pc].getValue("breathNum");
                    if (num>0) Gm.PC[Pc].setValue("breathNum", num-1);
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else if (act==5 || act==6) {
              // アイテムか呪文(戦闘中)
                if(act==5&&(Gm.PC[Pc].haveItemBattle()<1||Gm.PC[Pc].getValue("noBreath")!=0)) {
                  battle("turn", 0);
                  return;
                } else if (act==6&&(!Gm.PC[Pc].spellMaster()||Gm.PC[Pc].getValue("silence")!=0||
                                    Gm.PC[Pc].getValueBoolean("sealSpell")||
                                    Gm.PC[Pc].getValue("noBreath")!=0)) {
                  battle("turn", 0);
                  return;
                } else {
                  act=Gm.PC[Pc].getValue("action", 2);
                  // For items and spells, slot 2 values of 10 or more are monster groups, and
                  // lower values are passed through without checking a group.
                  if(act>=10){
                    act-=10;
                    if (MonsterNum[act]<1) {
                      battle("turn", 0);
                      return;
                    } else {
                      TurnCount=0;
                      pcAction();
                    }
                  } else {
                    TurnCount=0;
                    pcAction();
                  }
                }
              } else {
                battle("turn", 0);
                return;
              }
            }
          } else {  // Monster
            PcNum=-1;
            // This uses the same code layout as the order list: tens digit is the group and units
            // digit is the index, so code 13 means Monster[1][3].
            Mon=NowTurn/10;
            Pc=(byte)(NowTurn%10);
            int monsterID=Monster[Mon][Pc];
            if (!Gm.MONSTER[monsterID].possibleToAction()||
                Gm.MONSTER[monsterID].getValue("action", 0)<0) {
              battle("turn", 0);
              return;
            } else if (Gm.MONSTER[monsterID].getValue("action", 0)==0) {
              // 戦う
              Subweapon=false;
              int target=Gm.MONSTER[monsterID].getValue("action", 1);
              // Slot 1 holds a party position, which is converted to a PC id here. Targets with a
              // state above 3, or who are hidden, are lost and the attack is skipped.
              target=Party.getMember(target);
              if (Gm.PC[target].getValue("state")>3
                  ||Gm.PC[target].getValueBoolean("hide")) {
              // ターゲットが行方不明
                battle("turn", 0);
                return;
              } else {
                TurnCount=0;
                monsterAction();
              }
            } else {
              act=Gm.MONSTER[monsterID].getValue("action", 0);
              if (act==1||act==4||act==5) {
                if (Gm.MONSTER[monsterID].getValue("noBreath")!=0
                    &&(act==1||act==5)) {
                  battle("turn", 0);
                  return;
                } else {
                  TurnCount=0;
                  monsterAction();
                }
              } else if (act==2) {
                TurnCount=0;
                monsterAction();
                if (TurnCount<-1) {
                  battle("turn", 0);
                  return;
                }
              } else if (act==3) {
                if (Gm.MONSTER[monsterID].getValue("noBreath")!=0) {
                  battle("turn", 0);
                  return;
                } else {
                  // Slot 2 is decoded as the target group: 10 to 19 means group value minus 10,
                  // and 20 or more means (value-20)/10. For example, 33 gives group 1.
                  act=Gm.MONSTER[monsterID].getValue("action", 2);
                  if (act>=10) {
                    act-=10;
                    if(act>=10){
                      act-=10;
                      act/=10;
                    }
                    if (MonsterNum[act]<1) {
                      battle("turn", 0);
                      return;
                    } else {
                      TurnCount=0;
                      monsterAction();
                    }
                  } else {
                    TurnCount=0;
                    monsterAction();
                  }
                }
              } else {
                battle("turn", 0);
                return;
              }
            }
          }
          StringBuffer str=new StringBuffer(battleMessage());
          str.append("<>center<>-2<>-1");
          MP.set("text", str.toString());
          // When a spell selection opened, SelSpell is set, and no key wait is queued so the
          // selection drives the next step.
          if (!SelSpell) MP.set("keyInputWait", "battle<>turn,0,0,0");
        }
      } else if (fase.equals("win")) {
        if (!Flag.equals("")) {
          // The flag string stores ',' as 'a' and '<>' as 'b'. These are restored before
          // controlFlag, so any literal 'a' or 'b' in it is replaced as well.
          Flag=Gm.replaceStr(Flag, "a", ",");
          Flag=Gm.replaceStr(Flag, "b", "<>");
          Gm.controlFlag(Flag);
        }
        MP.clear("cg");
        if (!MusicNoChange&&!MusicNoChangeAlarm) Gm.SOUND.bgmStop();
        Gm.SOUND.sePlay("battleWin");
        Party.actionReset();
        int livesNum=0, partyNum=Party.getMemberNum(), id;
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          Gm.PC[id].reset();
          Gm.PC[id].check();
          if (Gm.PC[id].possibleToAction()) livesNum++;
        }
        TurnComment=new ArrayList<String>();
        String str = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_EXP");
        // Experience is shared evenly among survivors using integer division. For example, 1000
        // split among 3 survivors gives 333 each.
        GetExp/=livesNum;
        addTurnComment(Gm.replaceStr(str, "\\[exp\\]", GameMode.numberFormat(GetExp)));
        for (int i=0; i<partyNum; i++) {
          id=Party.getMember(i);
          if (Gm.PC[id].possibleToAction()) {
            long exp=Gm.PC[id].getValueLong("exp")+GetExp;
            Gm.PC[id].setValueLong("exp", exp);
          }
        }
        StringBuffer str2=new StringBuffer(battleMessage());
        str2.append("<>center<>-2<>-1");
        MP.set("text", str2.toString());
        Mode="win";
      } else if (fase.equals("box")) {
        MP.clear("textAll");
        MP.clear("partyStatus");
        String message = Gm.DEFAULT_MESAGE.get("CHEST");
        StringBuffer str=new StringBuffer(MP.strLengthFitCenter(message, 54));
        str.append("<br> <>center<>-2<>-1");
        MP.set("text", str.toString());
        PreSel=new ArrayList<Integer>();
        SelStack=new ArrayList<Integer>();
        SelStack.add(0);
        SelStack.add(1);
        int used=spaceSpellUsedCheck();
        // The box menu codes are 0 inspect, 1 disarm, 2 cast, 3 item, 4 open, 5 leave. Cast and
        // item appear only when a party member can use them and the space check allows it.
        if (Party.boxSpell()>-1&&used!=0&&used!=2) SelStack.add(2);
        if (Party.boxItem()>-1&&used!=1&&used!=2) SelStack.add(3);
        SelStack.add(4);
        SelStack.add(5);
        String select[]=new String[SelStack.size()];
        int number;
        for (int i=0, end=select.length; i<end; i++) {
          number=SelStack.get(i);
          if (number==0) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_INSPECT");
          else if (number==1) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_DISARM");
          else if (number==2) select[i]=Gm.DEFAULT_MESAGE.get("CAST");
          else if (number==3) select[i]=Gm.DEFAULT_MESAGE.get("ITEM");
          else if (number==4) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_OPEN");
          else if (number==5) select[i]=Gm.DEFAULT_MESAGE.get("CHEST_LEAVE");
        }
        MP.selectSet("battle", select, sel, 0, 2, 0, "220");
        MP.set("select", "boxCommand");
      } else if (fase.equals("trapWork")) {
        MP.clear("textAll");
        MP.clear("partyStatus");
        String message = Gm.DEFAULT_MESAGE.get("TRAP_TRIGGERED");
        StringBuffer str=new StringBuffer(" <br>");
        str.append(MP.strLengthFitCenter(message, 54));
        str.append("<>center<>-2<>-1");
        MP.set("text", str.toString());
        MP.set("keyInputWait", "battle<>trapWork,0,0,0");
      }
      MP.paintRepaint();
    }
}
