/*
 * Holds one party's state: its member slots, which store PC numbers with -1 meaning empty, plus
 * map position, dungeon, music and party-wide timed spell effects. Each setValue variant writes
 * the field and the matching Gm.Sd array entry at PARTY_NUM, so the two copies stay in step. Most
 * party-level queries walk the packed member slots and delegate to the matching Gm.PC entry, then
 * combine the results as a sum, a maximum or the first match. Per-turn upkeep runs through
 * spellEffectEndCheck, healingEffect and check, which call statusSet to redraw the panel text.
 * ptReplace and the probability helpers put party figures into formula strings before
 * Gm.pcCalculation evaluates them.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;

public class PartyModel {
    /**
     * Shared game object that supplies the constants, the PC array, the Sd mirror arrays and the
     * string and formula helpers used throughout.
     */
    private GameMode Gm;
    /**
     * Row index into every per-party Gm.Sd array. It is fixed at construction, so the mirror
     * writes for this party always land in the same row.
     */
    public final byte PARTY_NUM;
    private boolean Light;
    /**
     * PC numbers by slot, with -1 for an empty slot. addMember and deleteMember keep filled slots
     * packed at the front, and getMemberNum and most loops depend on this because they stop at the
     * first -1.
     */
    private byte[] PartyMember;
    /**
     * These fields are bytes, so setValue narrows its int argument: 200 is stored and read back as
     * -56.
     */
    private byte X,Y,Direction,DungeonFloor,DungeonNumber;
    /**
     * The count fields, together with SpellCancelRate, SpellResist, BreathResist, SecretDoorRate
     * and LockedDoorRate below, hold remaining turns. Phase 0 of spellEffectEndCheck moves values
     * in 1..1000 or -1000..-1 one step toward zero, and phase 1 clears ±1001. When a count reaches
     * zero, its paired Plus field is zeroed.
     */
    private int IdentifyCount,Identify,Vision,Protect,Flying,HitRate,HealRate,HealPlus;
    private int SpellCancelRate,SpellResist,BreathResist,AcPlus,HitPlus,SpellCancelPlus;
    private int SResistPlus,BResistPlus,PreemptiveCount,Preemptive,SecretDoorRate,SecretDoor;
    private int LockedDoorRate,LockedDoor;
    private String FlyingEffect,DungeonMusic;
    /**
     * The package-private constructor resets the party at once, which also clears this party's row
     * in Gm.Sd.
     */
    PartyModel(GameMode pGM,int pPartyNum){
      Gm = pGM;
      PARTY_NUM = (byte)pPartyNum;
      startup();
    }
    public void startup(){
      // The array must be allocated before spellEffectClear runs, because that method walks
      // PartyMember. At this point every slot is -1, so no PC is touched.
      PartyMember = new byte[Gm.PARTY_MEMBER_MAX];
      for(int i=0,l=PartyMember.length;i<l;i++){
        PartyMember[i] = -1;
        Gm.Sd.PartyMember[PARTY_NUM][i] = PartyMember[i];
      }
      DungeonNumber = -1;
      Gm.Sd.DungeonNumber[PARTY_NUM] = DungeonNumber;
      DungeonFloor = 1;
      Gm.Sd.DungeonFloor[PARTY_NUM] = DungeonFloor;
      X = 0;
      Gm.Sd.X[PARTY_NUM] = X;
      Y = 0;
      Gm.Sd.Y[PARTY_NUM] = Y;
      Direction = 0;
      Gm.Sd.Direction[PARTY_NUM] = Direction;
      Vision = 0;
      // Vision is not part of spellEffectClear and is reset just above. Light and the other effect
      // fields are cleared here.
      spellEffectClear();
      DungeonMusic = "";
      Gm.Sd.DungeonMusicP[PARTY_NUM] = DungeonMusic;
    }
    /**
     * Zeroes every party-wide effect and its Sd mirror, then asks each seated PC to clear its own
     * effects.
     */
    public void spellEffectClear(){
      Light = false;

      Gm.Sd.LightP[PARTY_NUM] = Light;
      IdentifyCount = 0;

      Gm.Sd.IdentifyCountP[PARTY_NUM] = IdentifyCount;
      Identify = 0;

      Gm.Sd.IdentifyP[PARTY_NUM] = Identify;
      Protect = 0;

      Gm.Sd.ProtectP[PARTY_NUM] = Protect;
      AcPlus = 0;

      Gm.Sd.AcPlusP[PARTY_NUM] = AcPlus;
      Flying = 0;

      Gm.Sd.FlyingP[PARTY_NUM] = Flying;
      FlyingEffect = "";

      Gm.Sd.FlyingEffectP[PARTY_NUM] = FlyingEffect;
      HitRate = 0;

      Gm.Sd.HitRateP[PARTY_NUM] = HitRate;
      HitPlus = 0;

      Gm.Sd.HitPlusP[PARTY_NUM] = HitPlus;
      HealRate = 0;

      Gm.Sd.HealRateP[PARTY_NUM] = HealRate;
      HealPlus = 0;

      Gm.Sd.HealPlusP[PARTY_NUM] = HealPlus;
      SpellCancelRate = 0;

      Gm.Sd.SpellCancelRateP[PARTY_NUM] = SpellCancelRate;
      SpellCancelPlus = 0;

      Gm.Sd.SpellCancelPlusP[PARTY_NUM] = SpellCancelPlus;
      SpellResist = 0;

      Gm.Sd.SpellResistP[PARTY_NUM] = SpellResist;
      SResistPlus = 0;

      Gm.Sd.SResistPlusP[PARTY_NUM] = SResistPlus;
      BreathResist = 0;

      Gm.Sd.BreathResistP[PARTY_NUM] = BreathResist;
      BResistPlus = 0;

      Gm.Sd.BResistPlusP[PARTY_NUM] = BResistPlus;
      PreemptiveCount = 0;

      Gm.Sd.PreemptiveCountP[PARTY_NUM] = PreemptiveCount;
      Preemptive = 0;

      Gm.Sd.PreemptiveP[PARTY_NUM] = Preemptive;
      SecretDoorRate = 0;

      Gm.Sd.SecretDoorRateP[PARTY_NUM] = SecretDoorRate;
      SecretDoor = 0;

      Gm.Sd.SecretDoorP[PARTY_NUM] = SecretDoor;
      LockedDoorRate = 0;

      Gm.Sd.LockedDoorRateP[PARTY_NUM] = LockedDoorRate;
      LockedDoor = 0;

      Gm.Sd.LockedDoorP[PARTY_NUM] = LockedDoor;
      // This loop skips -1 slots instead of stopping at them, so it reaches every seated PC even
      // if the slots are not packed.
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]>-1){
          byte PcNum = PartyMember[i];
          Gm.PC[PcNum].spellEffectClear();
        }
      }
    }
    /**
     * String-keyed setter for the int and byte fields. An unknown key is silently ignored, and the
     * keys match those accepted by getValue.
     */
    public void setValue(String pKey,int pValue){
      if(pKey.equals("x")){
        X = (byte)pValue;
        Gm.Sd.X[PARTY_NUM] = X;
      }else if(pKey.equals("y")){
        Y = (byte)pValue;
        Gm.Sd.Y[PARTY_NUM] = Y;
      }else if(pKey.equals("vision")){
        Vision = pValue;
        Gm.Sd.Vision[PARTY_NUM] = Vision;
      }else if(pKey.equals("direction")){
        Direction = (byte)pValue;
        Gm.Sd.Direction[PARTY_NUM] = Direction;
      }else if(pKey.equals("floor")){
        DungeonFloor = (byte)pValue;
        Gm.Sd.DungeonFloor[PARTY_NUM] = DungeonFloor;
      }else if(pKey.equals("dungeonNumber")){
        DungeonNumber = (byte)pValue;
        Gm.Sd.DungeonNumber[PARTY_NUM] = DungeonNumber;
      }else if(pKey.equals("identifyCount")){
        IdentifyCount = pValue;
        Gm.Sd.IdentifyCountP[PARTY_NUM] = IdentifyCount;
      }else if(pKey.equals("identify")){
        Identify = pValue;
        Gm.Sd.IdentifyP[PARTY_NUM] = Identify;
      }else if(pKey.equals("preemptiveCount")){
        PreemptiveCount = pValue;
        Gm.Sd.PreemptiveCountP[PARTY_NUM] = PreemptiveCount;
      }else if(pKey.equals("preemptive")){
        Preemptive = pValue;
        Gm.Sd.PreemptiveP[PARTY_NUM] = Preemptive;
      }else if(pKey.equals("protect")){
        Protect = pValue;
        Gm.Sd.ProtectP[PARTY_NUM] = Protect;
      }else if(pKey.equals("acPlus")){
        AcPlus = pValue;
        Gm.Sd.AcPlusP[PARTY_NUM] = AcPlus;
      }else if(pKey.equals("flying")){
        Flying = pValue;
        Gm.Sd.FlyingP[PARTY_NUM] = Flying;
      }else if(pKey.equals("hitRate")){
        HitRate = pValue;
        Gm.Sd.HitRateP[PARTY_NUM] = HitRate;
      }else if(pKey.equals("hitPlus")){
        HitPlus = pValue;
        Gm.Sd.HitPlusP[PARTY_NUM] = HitPlus;
      }else if(pKey.equals("healRate")){
        HealRate = pValue;
        Gm.Sd.HealRateP[PARTY_NUM] = HealRate;
      }else if(pKey.equals("healPlus")){
        HealPlus = pValue;
        Gm.Sd.HealPlusP[PARTY_NUM] = HealPlus;
      }else if(pKey.equals("spellCancelRate")){
        SpellCancelRate = pValue;
        Gm.Sd.SpellCancelRateP[PARTY_NUM] = SpellCancelRate;
      }else if(pKey.equals("spellCancelPlus")){
        SpellCancelPlus = pValue;
        Gm.Sd.SpellCancelPlusP[PARTY_NUM] = SpellCancelPlus;
      }else if(pKey.equals("spellResist")){
        SpellResist = pValue;
        Gm.Sd.SpellResistP[PARTY_NUM] = SpellResist;
      }else if(pKey.equals("sResistPlus")){
        SResistPlus = pValue;
        Gm.Sd.SResistPlusP[PARTY_NUM] = SResistPlus;
      }else if(pKey.equals("breathResist")){
        BreathResist = pValue;
        Gm.Sd.BreathResistP[PARTY_NUM] = BreathResist;
      }else if(pKey.equals("bResistPlus")){
        BResistPlus = pValue;
        Gm.Sd.BResistPlusP[PARTY_NUM] = BResistPlus;
      }else if(pKey.equals("secretDoorRate")){
        SecretDoorRate = pValue;
        Gm.Sd.SecretDoorRateP[PARTY_NUM] = SecretDoorRate;
      }else if(pKey.equals("secretDoor")){
        SecretDoor = pValue;
        Gm.Sd.SecretDoorP[PARTY_NUM] = SecretDoor;
      }else if(pKey.equals("lockedDoorRate")){
        LockedDoorRate = pValue;
        Gm.Sd.LockedDoorRateP[PARTY_NUM] = LockedDoorRate;
      }else if(pKey.equals("lockedDoor")){
        LockedDoor = pValue;
        Gm.Sd.LockedDoorP[PARTY_NUM] = LockedDoor;
      }
    }
    /**
     * The only boolean key is "light"; any other key does nothing.
     */
    public void setValueBoolean(String pKey,boolean pBln){
      if(pKey.equals("light")){
        Light = pBln;
        Gm.Sd.LightP[PARTY_NUM] = Light;
      }
    }
    /**
     * Handles only "flyingEffect" and "dungeonMusic". The string is stored as given in both the
     * field and the Sd mirror.
     */
    public void setValueStr(String pKey,String pStr){
      if(pKey.equals("flyingEffect")){
        FlyingEffect = pStr;
        Gm.Sd.FlyingEffectP[PARTY_NUM] = FlyingEffect;
      }else if(pKey.equals("dungeonMusic")){
        DungeonMusic = pStr;
        Gm.Sd.DungeonMusicP[PARTY_NUM] = DungeonMusic;
      }
    }
    /**
     * Returns 0 for an unknown key, which cannot be told apart from a real zero value. Byte fields
     * come back widened with their sign, so an empty dungeon returns -1.
     */
    public int getValue(String pKey){
      if(pKey.equals("x")){
        return X;
      }else if(pKey.equals("y")){
        return Y;
      }else if(pKey.equals("vision")){
        return Vision;
      }else if(pKey.equals("direction")){
        return Direction;
      }else if(pKey.equals("floor")){
        return DungeonFloor;
      }else if(pKey.equals("dungeonNumber")){
        return DungeonNumber;
      }else if(pKey.equals("identifyCount")){
        return IdentifyCount;
      }else if(pKey.equals("identify")){
        return Identify;
      }else if(pKey.equals("preemptiveCount")){
        return PreemptiveCount;
      }else if(pKey.equals("preemptive")){
        return Preemptive;
      }else if(pKey.equals("protect")){
        return Protect;
      }else if(pKey.equals("acPlus")){
        return AcPlus;
      }else if(pKey.equals("flying")){
        return Flying;
      }else if(pKey.equals("hitRate")){
        return HitRate;
      }else if(pKey.equals("hitPlus")){
        return HitPlus;
      }else if(pKey.equals("healRate")){
        return HealRate;
      }else if(pKey.equals("healPlus")){
        return HealPlus;
      }else if(pKey.equals("spellCancelRate")){
        return SpellCancelRate;
      }else if(pKey.equals("spellCancelPlus")){
        return SpellCancelPlus;
      }else if(pKey.equals("spellResist")){
        return SpellResist;
      }else if(pKey.equals("sResistPlus")){
        return SResistPlus;
      }else if(pKey.equals("breathResist")){
        return BreathResist;
      }else if(pKey.equals("bResistPlus")){
        return BResistPlus;
      }else if(pKey.equals("secretDoorRate")){
        return SecretDoorRate;
      }else if(pKey.equals("secretDoor")){
        return SecretDoor;
      }else if(pKey.equals("lockedDoorRate")){
        return LockedDoorRate;
      }else if(pKey.equals("lockedDoor")){
        return LockedDoor;
      }
      return 0;
    }
    /**
     * Returns false for any key other than "light".
     */
    public boolean getValueBoolean(String pKey){
      if(pKey.equals("light")){
        return Light;
      }
      return false;
    }
    /**
     * Returns an empty string for an unknown key.
     */
    public String getValueStr(String pKey){
      if(pKey.equals("flyingEffect")){
        return FlyingEffect;
      }else if(pKey.equals("dungeonMusic")){
        return DungeonMusic;
      }
      return "";
    }
    /**
     * Seats the PC in the first empty slot and records the party number on that PC. If every slot
     * is full, nothing changes and the PC's party value is left alone.
     */
    public void addMember(int pPcNum){
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==-1){
          PartyMember[i] = (byte)pPcNum;
          Gm.Sd.PartyMember[PARTY_NUM][i] = (byte)pPcNum;
          Gm.PC[pPcNum].setValue("party",PARTY_NUM);
          break;
        }
      }
    }
    /**
     * Removes the first slot holding this PC, resets that PC's party to -1 and shifts the later
     * slots left. For example, [3,5,7,-1] minus 5 becomes [3,7,-1,-1]. If the PC is not seated, no
     * slot changes.
     */
    public void deleteMember(int pPcNum){
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==pPcNum){
          PartyMember[i] = -1;
          Gm.Sd.PartyMember[PARTY_NUM][i] = -1;
          Gm.PC[pPcNum].setValue("party",-1);
          for(int j=i,m=PartyMember.length-1;j<m;j++){
            PartyMember[j] = PartyMember[j+1];
            Gm.Sd.PartyMember[PARTY_NUM][j] = PartyMember[j];
          }
          // After the shift, the last slot would still repeat its old occupant, so it is cleared
          // here.
          PartyMember[PartyMember.length-1] =-1;
          Gm.Sd.PartyMember[PARTY_NUM][PartyMember.length-1] = -1;
          break;
        }
      }
      // This runs whether or not anything was removed. An empty party loses its dungeon number in
      // the field and in Sd.
      if(PartyMember[0]<0){
        DungeonNumber = -1;
        Gm.Sd.DungeonNumber[PARTY_NUM] = -1;
      }
    }
    /**
     * Writes a slot directly, with no packing and no change to the PC's party value. Only an index
     * past the end is clamped to the last slot.
     */
    public void setMember(int pMemNum,int pPcNum){
      if(pMemNum>=PartyMember.length) pMemNum = PartyMember.length -1;
      PartyMember[pMemNum] = (byte)pPcNum;
      Gm.Sd.PartyMember[PARTY_NUM][pMemNum] = (byte)pPcNum;
    }
    /**
     * An index past the end reads the last slot instead.
     */
    public int getMember(int pMemNum){
      if(pMemNum>=PartyMember.length) pMemNum = PartyMember.length -1;
      return PartyMember[pMemNum];
    }
    /**
     * Returns the slot index of the PC, or -1 if the PC is not seated.
     */
    public int getMemberForPc(int pPcNum){
      int rMemNum = -1;
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==pPcNum){
          rMemNum  = i;
          break;
        }
      }
      return rMemNum;
    }
    /**
     * Counts filled slots up to the first -1, so it gives the member count only while the slots
     * stay packed.
     */
    public int getMemberNum(){
      int rCn = 0;
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]>-1){ rCn++;  }else{ break; }
      }
      return rCn;
    }
    /**
     * Removes the front member repeatedly until slot 0 is empty. Each deleteMember call shifts the
     * next member forward and resets that PC's party. The method then clears the dungeon, the
     * music and the game's active party.
     */
    public void dissolution(){
      while(checkParty()){
        deleteMember(this.getMember(0));
      }
      DungeonNumber = -1;
      DungeonMusic = "";
      Gm.Sd.DungeonMusicP[PARTY_NUM] = "";
      Gm.setActiveParty(-1);
    }
    /**
     * A slot is in the front rank when its index is below Gm.FRAME_RANK_NUM; for example, with 3
     * the slots 0, 1 and 2 qualify.
     */
    public boolean frontRankCheck(int pMemberNum){
      boolean rSw = false;
      if(pMemberNum < Gm.FRONT_RANK_NUM) rSw = true;
      return rSw;
    }
    /**
     * Adds up each member's item space count.
     */
    public int getItemSpaceNum(){
      int rNum = 0;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        rNum += Gm.PC[PartyMember[i]].getItemSpaceNum();
      }
      return rNum;
    }
    /**
     * Mode 2 is passed to each PC. A result of -1 from a member is skipped, so it does not reduce
     * the total.
     */
    public int haveItem(int pId){
      int rNum = 0;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        int hItem = Gm.PC[PartyMember[i]].haveItemNum(pId,2);
        if(hItem>-1){ rNum += hItem; }
      }
      return rNum;
    }
    /**
     * Unlike the single-argument form, this adds each member's result as returned, without
     * filtering negative values.
     */
    public int haveItem(int pId,int pEquip){
      int rNum = 0;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        rNum += Gm.PC[PartyMember[i]].haveItemNum(pId,pEquip);
      }
      return rNum;
    }
    /**
     * Offers the item to members in slot order and returns the slot of the first PC that accepts
     * it, or -1 if none does.
     */
    public int putItem(int pId,int pDecided){
      int rMemberNum = -1;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].putItem(pId,pDecided)){
          rMemberNum = i;
          break;
        }
      }
      return rMemberNum;
    }
    /**
     * Stops at the first member whose deleteItem2 succeeds, so at most one PC loses the item.
     */
    public boolean deleteItem(int pId,int pEquip){
      boolean rSw = false;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].deleteItem2(pId,pEquip)){
          rSw = true;
          break;
        }
      }
      return rSw;
    }
    /**
     * True if any member's "title" string equals pTitle exactly.
     */
    public boolean checkTitle(String pTitle){
      boolean rSw = false;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].getValueStr("title").equals(pTitle)){
          rSw = true;
          break;
        }
      }
      return rSw;
    }
    /**
     * Builds six rows joined by "<br>", starting with slot 0. An empty slot, or a row beyond the
     * array length, becomes two spaces, so the text keeps six rows even when the party is smaller.
     */
    public String statusGet(){
      StringBuffer sb;
      if(PartyMember[0]>-1){
        sb = new StringBuffer(Gm.PC[PartyMember[0]].statusListStr());
      }else{
        sb = new StringBuffer("  ");
      }
      for(int i=1;i<6;i++){
        if(i>(PartyMember.length-1)){
          sb.append("<br>  ");
        }else{
          if(PartyMember[i]>-1){
            sb.append("<br>");
            sb.append(Gm.PC[PartyMember[i]].statusListStr());
          }else{
            sb.append("<br>  ");
          }
        }
      }
      return sb.toString();
    }
    /**
     * Builds the same six-row text as statusGet and pushes it into the panel's "partyStatus"
     * value.
     */
    public void statusSet(){
      MainPanel mp = Gm.FRAME.MP;
      StringBuffer sb;
      if(PartyMember[0]>-1){
        sb = new StringBuffer(Gm.PC[PartyMember[0]].statusListStr());
      }else{
        sb = new StringBuffer("  ");
      }
      for(int i=1;i<6;i++){
        if(i>(PartyMember.length-1)){
          sb.append("<br>  ");
        }else{
          if(PartyMember[i]>-1){
            sb.append("<br>");
            sb.append(Gm.PC[PartyMember[i]].statusListStr());
          }else{
            sb.append("<br>  ");
          }
        }
      }
      mp.set("partyStatus",sb.toString());
    }
    /**
     * A party counts as existing when slot 0 is filled, which relies on the slots being packed.
     */
    public boolean checkParty(){
      boolean rSw = false;
      if(PartyMember[0]>-1) rSw = true;
      return rSw;
    }
    /**
     * Combines member alignments into a code. It starts at 1; a 0 moves 1 to 0 and 2 to 3, and a 2
     * moves 0 to 3 and 1 to 2. So members with alignments 0 then 2 give 1, 0, 3; only 1s stay at
     * 1; and an empty party returns 1.
     */
    public int checkAlignment(){
      int rCode = 1;
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==-1) break;
        int a = Gm.PC[PartyMember[i]].getValue("alignment");
        if(a==0){
          if(rCode==1){ rCode= 0; }else if(rCode==2){ rCode = 3; }
        }else if(a==2){
          if(rCode==0){ rCode= 3; }else if(rCode==1){ rCode = 2; }
        }
      }
      return rCode;
    }
    /**
     * Runs one round of recovery for each member. When pHpPlusSw is false, the PC's own hpPlus
     * amount is applied. Afraid, asleep, silence and noBreath statuses are then eased.
     */
    public void healingEffect(boolean pHpPlusSw){
      MainPanel mp = Gm.FRAME.MP;
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==-1) break;
        PcModel pc = Gm.PC[PartyMember[i]];
        if(!pHpPlusSw) pc.hpPlus(pc.getValue("hpPlus"));
        if(pc.getValue("state")==1){
          String exStr = Gm.CURE_AFRAID_PROB;
          // The state-1 status clears when the formula result is at least a 1-100 roll, so a
          // result of 100 or more always cures it and a result of 0 or less never does.
          if(Gm.pcCalculation(exStr,PartyMember[i])>=Gm.dice(1,100)) pc.setValue("state",0);
        }
        int ast = pc.getValue("asleep");
        if(ast>0){
          String exStr = Gm.CURE_ASLEEP_TURN;
          // The "my." references in the formula are rewritten to "pc." before evaluation; the same
          // is done for the silence formula below.
          exStr = Gm.replaceStr(exStr,"my\\.","pc.");
          int cure = Gm.pcCalculation(exStr,PartyMember[i]);
          // Sleep drops by at least 1 each call and never goes below 0; for example, asleep 3 with
          // a formula result of 0 becomes 2.
          if(cure<1) cure = 1;
          ast = ast - cure;
          if(ast<0) ast = 0;
          pc.setValue("asleep",ast);
        }
        // One cure amount is computed per member and subtracted from both the silence and noBreath
        // counters. Each counter is changed only if it is positive and is floored at 0.
        String exStr = Gm.CURE_SILENCE;
        exStr = Gm.replaceStr(exStr,"my\\.","pc.");
        int cure = Gm.pcCalculation(exStr,PartyMember[i]);
        int cn = pc.getValue("silence");
        if(cn>0){
          cn = cn - cure;
          if(cn<0) cn = 0;
          pc.setValue("silence",cn);
        }
        cn = pc.getValue("noBreath");
        if(cn>0){
          cn = cn - cure;
          if(cn<0) cn = 0;
          pc.setValue("noBreath",cn);
        }
      }
      // The panel is redrawn only when party status text is already showing.
      if(!mp.getValueStr("partyStatus").equals("")) statusSet();
    }
    /**
     * True when every seated member has a state of 2 or higher. An empty party also returns true,
     * because no member clears the flag.
     */
    public boolean annihilateCheck(){
      boolean rBln = true;
      for(int i=0,l=PartyMember.length;i<l;i++){
        if(PartyMember[i]==-1) break;
        if(Gm.PC[PartyMember[i]].getValue("state")<2) rBln = false;
      }
      return rBln;
    }
    /**
     * Lets each member run its own check. If the party status text is showing, it is rebuilt and
     * the panel is repainted.
     */
    public void check(){
      MainPanel mp = Gm.FRAME.MP;
      int cn = getMemberNum();
      if(cn>0){
        for(int i=0;i<cn;i++){
          Gm.PC[PartyMember[i]].check();
        }
      }
      if(!mp.getValueStr("partyStatus").equals("")){
        statusSet();
        mp.paintRepaint();
      }
    }
    /**
     * Phase 0 counts each timed effect one step toward zero; phase 1 clears effects stored as
     * ±1001. rCn counts effects that ended, and any ending triggers check() so the status display
     * updates.
     */
    public void spellEffectEndCheck(int pPhase){
      int rCn = 0;
      // szRate and szPlus are parallel lists, as are szRate2 and szPlus2. The count key at index i
      // pairs with the bonus key at the same index, so both lists must be edited together.
      ArrayList szRate = new ArrayList();
      ArrayList szPlus = new ArrayList();
      ArrayList szRate2 = new ArrayList();
      ArrayList szPlus2 = new ArrayList();
      szRate.add("preemptiveCount");
      szRate.add("protect");
      szRate.add("hitRate");
      szRate.add("healRate");
      szRate.add("spellCancelRate");
      szRate.add("spellResist");
      szRate.add("breathResist");
      szPlus.add("preemptive");
      szPlus.add("acPlus");
      szPlus.add("hitPlus");
      szPlus.add("healPlus");
      szPlus.add("spellCancelPlus");
      szPlus.add("sResistPlus");
      szPlus.add("bResistPlus");
      szRate2.add("protect");
      szRate2.add("hitRate");
      szRate2.add("spellCancelRate");
      szRate2.add("spellResist");
      szRate2.add("breathResist");
      szRate2.add("healRate");
      szPlus2.add("acPlus");
      szPlus2.add("hitPlus");
      szPlus2.add("spellCancelPlus");
      szPlus2.add("sResistPlus");
      szPlus2.add("bResistPlus");
      szPlus2.add("healPlus");
      // For example, a protect count of 1 becomes 0, acPlus is zeroed and rCn rises. A count of -3
      // becomes -2, and 1001 is left unchanged.
      if(pPhase==0){
        for(int i=0,l=szRate.size();i<l;i++){
          int cn = getValue((String)szRate.get(i));
          if(cn>0 && cn<=1000){
            cn--;
            setValue((String)szRate.get(i),cn);
            if(cn==0){
              setValue((String)szPlus.get(i),0);
              rCn++;
            }
          }else if(cn<0 && cn >=-1000){
            cn++;
            setValue((String)szRate.get(i),cn);
            if(cn==0){
              setValue((String)szPlus.get(i),0);
              rCn++;
            }
          }
        }
        // The identify and flying counters count down here too, but they have no paired bonus to
        // clear and do not add to rCn.
        if(IdentifyCount>0 && IdentifyCount<=1000){ setValue("identifyCount",IdentifyCount-1);
        }else if(IdentifyCount<0 && IdentifyCount >=-1000){ setValue("identifyCount",IdentifyCount+1); }

        if(Flying>0 && Flying<=1000){ setValue("flying",Flying-1);
        }else if(Flying<0 && Flying >=-1000){ setValue("flying",Flying+1); }

        if(SecretDoorRate>0 && SecretDoorRate<=1000){
          setValue("secretDoorRate",SecretDoorRate-1);
          // setValue has already written the decremented value into SecretDoorRate, so this test
          // sees the new value; a rate of 1 becomes 0 and clears secretDoor. The locked-door block
          // below works the same way.
          if(SecretDoorRate==0) setValue("secretDoor",0);
        }else if(SecretDoorRate<0 && SecretDoorRate >=-1000){
          setValue("secretDoorRate",SecretDoorRate+1);
          if(SecretDoorRate==0) setValue("secretDoor",0);
        }

        if(LockedDoorRate>0 && LockedDoorRate<=1000){
          setValue("lockedDoorRate",LockedDoorRate-1);
          if(LockedDoorRate==0) setValue("lockedDoor",0);
        }else if(LockedDoorRate<0 && LockedDoorRate >=-1000){
          setValue("lockedDoorRate",LockedDoorRate+1);
          if(LockedDoorRate==0) setValue("lockedDoor",0);
        }
        // Applies the same countdown to each seated PC's own counters, plus the sealSpellInt
        // counter, which lifts the sealSpell flag when it reaches zero.
        for(int i=0,l=PartyMember.length;i<l;i++){
          if(PartyMember[i]<0) continue;
          byte PcNum = PartyMember[i];
          for(int j=0,m=szRate2.size();j<m;j++){
            int cn = Gm.PC[PcNum].getValue((String)szRate2.get(j));
            if(cn>0 && cn<=1000){
              cn--;
              Gm.PC[PcNum].setValue((String)szRate2.get(j),cn);
              if(cn==0){
                Gm.PC[PcNum].setValue((String)szPlus2.get(j),0);
                rCn++;
              }
            }else if(cn<0 && cn >=-1000){
              cn++;
              Gm.PC[PcNum].setValue((String)szRate2.get(j),cn);
              if(cn==0){
                Gm.PC[PcNum].setValue((String)szPlus2.get(j),0);
                rCn++;
              }
            }
          }
          int cn = Gm.PC[PcNum].getValue("sealSpellInt");
          if(cn>0 && cn<=1000){
            cn--;
            Gm.PC[PcNum].setValue("sealSpellInt",cn);
            if(cn==0) Gm.PC[PcNum].setValueBoolean("sealSpell",false);
          }else if(cn<0 && cn >=-1000){
            cn++;
            Gm.PC[PcNum].setValue("sealSpellInt",cn);
            if(cn==0) Gm.PC[PcNum].setValueBoolean("sealSpell",false);
          }
        }
      }else if(pPhase==1){
        // ±1001 values are not changed by phase 0. Phase 1 is the only place they are reset, and
        // the paired bonus is zeroed with them.
        for(int i=0,l=szRate.size();i<l;i++){
          int cn = getValue((String)szRate.get(i));
          if(cn==1001 || cn==-1001){
            setValue((String)szRate.get(i),0);
            setValue((String)szPlus.get(i),0);
            rCn++;
          }
        }
        if(IdentifyCount==1001 || IdentifyCount==-1001) setValue("identifyCount",0);
        if(Flying==1001 || Flying==-1001) setValue("flying",0);
        if(SecretDoorRate==1001 || SecretDoorRate==-1001){ setValue("secretDoorRate",0);setValue("secretDoor",0); }
        if(LockedDoorRate==1001 || LockedDoorRate==-1001){ setValue("lockedDoorRate",0);setValue("lockedDoor",0); }
        for(int i=0,l=PartyMember.length;i<l;i++){
          if(PartyMember[i]<0) continue;
          byte PcNum = PartyMember[i];
          for(int j=0,m=szRate2.size();j<m;j++){
            int cn = Gm.PC[PcNum].getValue((String)szRate2.get(j));
            if(cn==1001 || cn==-1001){
              Gm.PC[PcNum].setValue((String)szRate2.get(j),0);
              Gm.PC[PcNum].setValue((String)szPlus2.get(j),0);
              rCn++;
            }
          }
          int cn = Gm.PC[PcNum].getValue("sealSpellInt");
          if(cn==1001 || cn==-1001){
            Gm.PC[PcNum].setValue("sealSpellInt",0);
            Gm.PC[PcNum].setValueBoolean("sealSpell",false);
            rCn++;
          }
        }
      }
      // The status refresh runs only when at least one effect ended in this call.
      if(rCn>0) check();
    }
    /**
     * Lists active party effects as display text. The twelve indexes line up with the key array in
     * spellEffectStrEffectTime, and a message of "" or "none" hides that entry.
     */
    public String spellEffectStr(){
      MainPanel mp = Gm.FRAME.MP;
      int cn = 0;
      StringBuffer sb = new StringBuffer();
      for(int i=0;i<12;i++){
        String p="";
        if(i==0){
          if(Light) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_LIGHT");
        }else if(i==1){
          if(IdentifyCount!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_IDENTIFY");
        }else if(i==2){
          if(Protect!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_PROTECT");
        }else if(i==3){
          if(Flying!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_FLYING");
        }else if(i==4){
          if(HealRate!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_HEAL");
        }else if(i==5){
          if(SpellResist!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_SPELL_RESIST");
        }else if(i==6){
          if(BreathResist!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_BREATH_RESIST");
        }else if(i==7){
          if(SpellCancelRate!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_SPELL_CANCEL");
        }else if(i==8){
          if(HitRate!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_HIT_RATE");
        }else if(i==9){
          if(PreemptiveCount!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_PREEMPTIVE");
        }else if(i==10){
          if(SecretDoorRate!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_DETECT_SECRET_DOOR");
        }else if(i==11){
          if(LockedDoorRate!=0) p = Gm.DEFAULT_MESAGE.get("SPELL_EF_OPEN_LOCKED_DOOR");
        }
        // Each name is cut to 14 characters before layout.
        if(!p.equals("") && !p.equals("none")){
          p = mp.strCut(p,14);
          if(Gm.EFFECT_TIME_IS_INDICATED){

            StringBuffer sb2 = new StringBuffer(mp.strLengthFitBack(p,14));
            String p2 = spellEffectStrEffectTime(i);
            p2 = mp.strLengthFit(p2,7);
            sb2.append(p2);
            // With effect times shown, entries go two per line. An even-numbered entry starts a
            // new "<br>" line and is followed by four spaces; an odd-numbered one is appended to
            // that line.
            if((cn%2)==1){
              sb.append(sb2.toString());
            }else{
              sb.append("<br>");
              sb.append(sb2.toString());
              sb.append("    ");
            }
            cn++;
          }else{
            // Without times, each entry is on its own line, and names shorter than 11 are fitted
            // to width 10.
            if(mp.strCount(p)<11) p = mp.strLengthFitBack(p,10);
            sb.append("<br>");
            sb.append(p);
          }
        }
      }
      // With exactly one timed entry, blank padding of width 21 fills the second column.
      if(cn==1){
        String ex = mp.strLengthFit("",21);
        sb.append(ex);
      }
      // Every entry began with "<br>", so only the first one is removed to avoid a leading blank
      // line.
      String rStr = Gm.replaceFirstStr(sb.toString(),"<br>","");
      return rStr;
    }
    /**
     * Returns the remaining-time suffix for one effect index. The result is empty when the counter
     * is zero or outside ±1001.
     */
    private String spellEffectStrEffectTime(int pCount){
      StringBuffer sb = new StringBuffer();
      // Index 0 maps to "vision" because the Light entry has no counter of its own. The order must
      // match the branches in spellEffectStr.
      String[] key = new String[]{"vision","identifyCount","protect","flying","healRate","spellResist",
                                  "breathResist","spellCancelRate","hitRate","preemptiveCount",
                                  "secretDoorRate","lockedDoorRate"};
      int cn = getValue(key[pCount]);
      // ±1001 shows the floor-only message, cut to 5 characters and wrapped in parentheses.
      if(cn==1001 || cn==-1001){
        sb.append("(");
        int fix = 5;
        String p = Gm.FRAME.MP.strCut(Gm.DEFAULT_MESAGE.get("EFFECT_TIME_ONLY_FLOOR"),fix);
        sb.append(p);
        sb.append(")");
      }else if((cn>0 && cn<=1000) || (cn<0 && cn >=-1000)){
        sb.append("(");
        // A negative count is shown as its absolute value, so -12 appears as "(12)".
        if(cn<0) cn*=-1;
        sb.append(String.valueOf(cn));
        sb.append(")");
      }
      return sb.toString();
    }
    /**
     * Mode 1 picks the second find formula, mode 2 the pick formula, and any other mode the first
     * find formula. The trap level is substituted into the formula, and the best result among
     * members in state 0 is returned.
     */
    public int doorsProb(int pMode,String pTrapLevel){
      int rProb = 0;
      String str;
      if(pMode==1) str = Gm.FIND_DOOR_PROB[1];
      else if(pMode==2) str = Gm.PICK_DOOR_PROB;
      else str = Gm.FIND_DOOR_PROB[0];
      str = Gm.replaceStr(str,"trap\\.lv",pTrapLevel);
      int cn = getMemberNum();
      int[] probAr = new int[cn];
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].getValue("state")==0){ probAr[i] = Gm.pcCalculation(str, PartyMember[i]);
        }else{ probAr[i] = 0; }
      }
      // Sorting ascending puts the highest value last. This needs at least one member, because the
      // last element is read.
      Arrays.sort(probAr);
      rProb = probAr[probAr.length-1];
      return rProb;
    }
    /**
     * Returns member slots ordered from the highest formula result to the lowest. Results are
     * clamped to 0..100, and members not in state 0 count as 0.
     */
    public int[] highProbPc(String pStr,String pTrapLevel){
      pStr = Gm.replaceStr(pStr,"trap\\.lv",pTrapLevel);
      int cn = getMemberNum();
      int[] probAr = new int[cn];
      int no = cn-1;
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].getValue("state")==0){
          probAr[i] = Gm.pcCalculation(pStr,PartyMember[i]);
          if(probAr[i]>100){ probAr[i] = 100;
          }else if(probAr[i]<0){ probAr[i] = 0; }
        }else{ probAr[i] = 0; }
        // The value is packed as result*10 + (cn-1-i), so one sort orders by result, and on a tie
        // the earlier slot sorts later. This works only while the slot digit stays below 10.
        probAr[i] = probAr[i]*10 + no;
        no--;
      }
      Arrays.sort(probAr);
      int[] rAr = new int[cn];
      no = cn-1;
      for(int i=0;i<cn;i++){
        // The three modulo steps reduce to the last digit, which is turned back into a slot and
        // written from the end. For example, results [40,70,40] pack to 402, 701 and 400, sort,
        // and give [1,0,2].
        probAr[i] = probAr[i] % 1000;
        probAr[i] = probAr[i] % 100;
        probAr[i] = probAr[i] % 10;
        rAr[no] = (cn-1)-probAr[i];
        no--;
      }
      return rAr;
    }
    /**
     * Repeatedly finds a "pt." token in the formula and replaces it with a figure computed from
     * the members who are in state 0 and awake, until no known token is left.
     */
    public String ptReplace(String pStr){
      int cn = getMemberNum();
      int aCn = 0;
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].getValue("state")==0 && Gm.PC[PartyMember[i]].getValue("asleep")==0){
          aCn++;
        }
      }
      // With no member able to act, the string is returned unchanged and its tokens stay in place.
      if(aCn==0) return pStr;
      int[] rAr = new int[aCn];
      int no = 0;
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].getValue("state")==0 && Gm.PC[PartyMember[i]].getValue("asleep")==0){
          rAr[no] = i;
          no++;
        }
      }
      // Each pass handles one token and replaces every occurrence of it, so the loop ends once no
      // recognized token remains.
      while(true){
        String kStr = "";
        String field = "";
        int itemNo = 0;
        // Order matters: "pt.hpMax" contains "pt.hp", so the hpMax forms are tested before hp.
        // Otherwise "pt.hpMax" would be treated as "pt.hp" and replaced into a broken string.
        if(pStr.indexOf("pt.lv")>-1){
          kStr = "lv";
          field = "level";
        }else if(pStr.indexOf("pt.maxLv")>-1){
          kStr = "maxLv";
          field = "level";
        }else if(pStr.indexOf("pt.minLv")>-1){
          kStr = "minLv";
          field = "level";
        }else if(pStr.indexOf("pt.hpMax")>-1){
          kStr = "hpMax";
          field = "hpMax";
        }else if(pStr.indexOf("pt.maxHpMax")>-1){
          kStr = "maxHpMax";
          field = "hpMax";
        }else if(pStr.indexOf("pt.minHpMax")>-1){
          kStr = "minHpMax";
          field = "hpMax";
        }else if(pStr.indexOf("pt.hp")>-1){
          kStr = "hp";
          field = "hp";
        }else if(pStr.indexOf("pt.maxHp")>-1){
          kStr = "maxHp";
          field = "hp";
        }else if(pStr.indexOf("pt.minHp")>-1){
          kStr = "minHp";
          field = "hp";
        }else if(pStr.indexOf("pt.ac")>-1){
          kStr = "ac";
          field = "ac2";
        }else if(pStr.indexOf("pt.maxAc")>-1){
          kStr = "maxAc";
          field = "ac2";
        }else if(pStr.indexOf("pt.minAc")>-1){
          kStr = "minAc";
          field = "ac2";
        }else if(pStr.indexOf("pt.spellCancel")>-1){
          kStr = "spellCancel";
          field = "spellCancel";
        }else if(pStr.indexOf("pt.maxSpellCancel")>-1){
          kStr = "maxSpellCancel";
          field = "spellCancel";
        }else if(pStr.indexOf("pt.minSpellCancel")>-1){
          kStr = "minSpellCancel";
          field = "spellCancel";

        }else if(pStr.indexOf("pt.age")>-1){
          kStr = "age";
          field = "age";
        }else if(pStr.indexOf("pt.maxAge")>-1){
          kStr = "maxAge";
          field = "age";
        }else if(pStr.indexOf("pt.minAge")>-1){
          kStr = "minAge";
          field = "age";
        }else if(pStr.indexOf("pt.rip")>-1){
          kStr = "rip";
          field = "rip";
        }else if(pStr.indexOf("pt.maxRip")>-1){
          kStr = "maxRip";
          field = "rip";
        }else if(pStr.indexOf("pt.minRip")>-1){
          kStr = "minRip";
          field = "rip";

        }else if(pStr.indexOf("pt.marks")>-1){
          kStr = "marks";
          field = "marks";
        }else if(pStr.indexOf("pt.maxMarks")>-1){
          kStr = "maxMarks";
          field = "marks";
        }else if(pStr.indexOf("pt.minMarks")>-1){
          kStr = "minMarks";
          field = "marks";
        }else if(pStr.indexOf("pt.gold")>-1){
          kStr = "gold";
          field = "gold";
        }else if(pStr.indexOf("pt.maxGold")>-1){
          kStr = "maxGold";
          field = "gold";
        }else if(pStr.indexOf("pt.minGold")>-1){
          kStr = "minGold";
          field = "gold";

        }else if(pStr.indexOf("pt.Sex[0]")>-1){
          // kStr becomes part of the pattern passed to replaceStr, so its brackets are escaped,
          // and itemNo holds the value that members are compared against.
          kStr = "Sex\\[0\\]";
          field = "sex";
          itemNo = 0;
        }else if(pStr.indexOf("pt.Sex[1]")>-1){
          kStr = "Sex\\[1\\]";
          field = "sex";
          itemNo = 1;

        }else if(pStr.indexOf("pt.Ali[0]")>-1){
          kStr = "Ali\\[0\\]";
          field = "alignment";
          itemNo = 0;
        }else if(pStr.indexOf("pt.Ali[1]")>-1){
          kStr = "Ali\\[1\\]";
          field = "alignment";
          itemNo = 1;
        }else if(pStr.indexOf("pt.Ali[2]")>-1){
          kStr = "Ali\\[2\\]";
          field = "alignment";
          itemNo = 2;
        }
        // Ability tokens are searched by index from 0 and stop at the first index found. The abi2
        // forms cannot be mistaken for abi forms, because the bracket follows the name directly.
        if(field.equals("")){
          for(int i=0;i<Gm.ABILITY.length;i++){
            if(pStr.indexOf("pt.abi[" + String.valueOf(i) + "]")>-1){
              kStr = "abi\\[" + String.valueOf(i) + "\\]";
              field = "ability";
              itemNo = i;
            }else if(pStr.indexOf("pt.maxAbi[" + String.valueOf(i) + "]")>-1){
              kStr = "maxAbi\\[" + String.valueOf(i) + "\\]";
              field = "ability";
              itemNo = i;
            }else if(pStr.indexOf("pt.minAbi[" + String.valueOf(i) + "]")>-1){
              kStr = "minAbi\\[" + String.valueOf(i) + "\\]";
              field = "ability";
              itemNo = i;
            }else if(pStr.indexOf("pt.abi2[" + String.valueOf(i) + "]")>-1){
              kStr = "abi2\\[" + String.valueOf(i) + "\\]";
              field = "ability2";
              itemNo = i;
            }else if(pStr.indexOf("pt.maxAbi2[" + String.valueOf(i) + "]")>-1){
              kStr = "maxAbi2\\[" + String.valueOf(i) + "\\]";
              field = "ability2";
              itemNo = i;
            }else if(pStr.indexOf("pt.minAbi2[" + String.valueOf(i) + "]")>-1){
              kStr = "minAbi2\\[" + String.valueOf(i) + "\\]";
              field = "ability2";
              itemNo = i;
            }
            if(field.equals("")==false) break;
          }
        }
        if(field.equals("")){
          for(int i=0;i<Gm.RACE.length;i++){
            if(pStr.indexOf("pt.Race[" + String.valueOf(i) + "]")>-1){
              kStr = "Race\\[" + String.valueOf(i) + "\\]";
              field = "race";
              itemNo = i;
              break;
            }
          }
        }
        if(field.equals("")){
          for(int i=0;i<Gm.PC_CLASS.length;i++){
            if(pStr.indexOf("pt.Class[" + String.valueOf(i) + "]")>-1){
              kStr = "Class\\[" + String.valueOf(i) + "\\]";
              field = "pcClass";
              itemNo = i;
              break;
            }
          }
        }
        // No recognized token means nothing is left to replace.
        if(field.equals("")){
          break;
        }
        long min,max;
        long[] szField = new long[rAr.length];
        boolean jSw = false;
        // For sex, alignment, race and class, members are only tested for a match with itemNo and
        // szField stays at zeros. Other fields collect one value per active member.
        for(int i=0,l=rAr.length;i<l;i++){
          if(field.matches("marks|gold")){
            szField[i] = Gm.PC[PartyMember[rAr[i]]].getValueLong(field);
          }else if(field.matches("ability|ability2")){
            szField[i] = Gm.PC[PartyMember[rAr[i]]].getValue(field,itemNo);
          }else if(field.matches("sex|alignment|race|pcClass")){
            if(Gm.PC[PartyMember[rAr[i]]].getValue(field)==itemNo){
              jSw = true;
              break;
            }
          }else{
            szField[i] = Gm.PC[PartyMember[rAr[i]]].getValue(field);
          }
        }
        // After sorting, the first element is the minimum and the last is the maximum.
        Arrays.sort(szField);
        min = szField[0];
        max = szField[szField.length-1];
        long rCn = 0;
        // The tests are case-sensitive: "minHpMax" and "maxHpMax" choose the minimum and maximum,
        // while "hpMax" contains no lowercase "max" and falls through to the average.
        if(kStr.indexOf("min")>-1){
          rCn = min;
        }else if(kStr.indexOf("max")>-1){
          rCn = max;
        }else{
          if(field.matches("sex|alignment|race|pcClass")){
            if(jSw){
              rCn = 1;
            }else{
              rCn = 0;
            }
          }else{
            // The average uses integer division, so levels 5, 6 and 8 sum to 19 and give 6. Match
            // fields give 1 if any active member matches and 0 otherwise.
            for(int i=0;i<szField.length;i++) rCn += szField[i];
            rCn = rCn/szField.length;
          }
        }
        pStr = Gm.replaceStr(pStr,"pt\\." + kStr,String.valueOf(rCn));
      }
      return pStr;
    }
    /**
     * Mode 1 averages members with state below 4, mode 2 those in state 0 and awake, and any other
     * mode every member. The mean is floored.
     */
    public int averageLevel(int pMode){
      double center = 0,cn = 0;
      int cal = getMemberNum();
      for(int i=0;i<cal;i++){
        int state = Gm.PC[PartyMember[i]].getValue("state");
        int sleep = Gm.PC[PartyMember[i]].getValue("asleep");
        int lv = Gm.PC[PartyMember[i]].getValue("level");
        if(pMode==1){
          if(state<4){
            center += lv;
            cn++;
          }
        }else if(pMode==2){
          if(state==0 && sleep==0){
            center += lv;
            cn++;
          }
        }else{
          center += lv;
          cn++;
        }
      }
      // Returns 0 when no member qualifies, which avoids dividing by zero.
      if(cn==0) return 0;
      center = Math.floor(center/cn);
      return (int)center;
    }
    /**
     * Counts members whose own possibleToAction check passes.
     */
    public int possibleToAction(){
      int rCn = 0;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].possibleToAction()) rCn++;
      }
      return rCn;
    }
    /**
     * Returns the slot of the first member whose boxSpell result is not -1, or -1 if none has one.
     */
    public int boxSpell(){
      int rNum = -1;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].boxSpell()>-1){ rNum = i; break; }
      }
      return rNum;
    }
    /**
     * Unlike boxSpell, a member qualifies only with a result above 0.
     */
    public int boxItem(){
      int rNum = -1;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(Gm.PC[PartyMember[i]].boxItem()>0){ rNum = i; break; }
      }
      return rNum;
    }
    /**
     * Picks the acting member with the highest formula result, clamped to 0..100. It needs at
     * least one acting member, because idx[0] is read.
     */
    public int boxTrapMember(String pStr){
      int cn = possibleToAction();
      int[] idx = new int[cn];
      int no = 0;
      int mn = getMemberNum();
      for(int i=0;i<mn;i++){
        if(Gm.PC[PartyMember[i]].possibleToAction()){
          int p = Gm.pcCalculation(pStr,Gm.PC[PartyMember[i]].PC_NUM);
          if(p>100){ p = 100;
          }else if(p<0){ p = 0; }
          // Packing (100-p)*10 + slot makes the smallest value the best member, with ties going to
          // the lower slot. For example, 60 at slot 0 packs to 400 and 80 at slot 1 to 201, so
          // slot 1 wins.
          p = (100-p)*10 + i;
          idx[no] = p;
          no++;
        }
      }
      Arrays.sort(idx);
      int rMem = idx[0] % 10;
      return rMem;
    }
    /**
     * pStr chooses the field by substring, tested in the order sex, alignment, race, class. The
     * result is true if any member's value equals pIdx; with pSwX set, that member must also be
     * able to act.
     */
    public boolean conditionCheckPc(String pStr,int pIdx,boolean pSwX){
      boolean rSw = false;
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(pStr.indexOf("sex")>-1){
          if(Gm.PC[PartyMember[i]].getValue("sex")==pIdx){
            if(pSwX==false) return true;
            if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
          }
        }else if(pStr.indexOf("alignment")>-1){
          if(Gm.PC[PartyMember[i]].getValue("alignment")==pIdx){
            if(pSwX==false) return true;
            if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
          }
        }else if(pStr.indexOf("race")>-1){
          if(Gm.PC[PartyMember[i]].getValue("race")==pIdx){
            if(pSwX==false) return true;
            if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
          }
        }else if(pStr.indexOf("class")>-1){
          if(Gm.PC[PartyMember[i]].getValue("pcClass")==pIdx){
            if(pSwX==false) return true;
            if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
          }
        }
      }
      return rSw;
    }
    /**
     * Reorders members so that awake members below state 2 come first, then those in state 2 or 3
     * or asleep, then those above state 3. Each group keeps its input order; for example, A(0,
     * awake), B(4), C(0, asleep), D(1, awake) become A, D, C, B.
     */
    public void sortNoAction(String pIdStr){
      ArrayList sz=new ArrayList();
      int[] tempAr = new int[PartyMember.length];
      Arrays.fill(tempAr,-1);
      if(pIdStr.equals("")){
        for(int i=0,l=tempAr.length;i<l;i++) tempAr[i] = PartyMember[i];
      }else{
        // An optional comma list of PC numbers replaces the current order as input. It may hold at
        // most as many entries as there are slots.
        String[] temp0 = pIdStr.split(",");
        for(int i=0,l=temp0.length;i<l;i++) tempAr[i] = Integer.parseInt(temp0[i]);
      }
      for(int i=0,l=tempAr.length;i<l;i++){
        if(tempAr[i]==-1) break;
        int state = Gm.PC[tempAr[i]].getValue("state");
        int sleep = Gm.PC[tempAr[i]].getValue("asleep");
        if(state<2 && sleep==0) sz.add(tempAr[i]);
      }
      for(int i=0,l=tempAr.length;i<l;i++){
        if(tempAr[i]==-1) break;
        int state = Gm.PC[tempAr[i]].getValue("state");
        int sleep = Gm.PC[tempAr[i]].getValue("asleep");
        if((state==2 || state==3 || sleep!=0) && state<=3) sz.add(tempAr[i]);
      }
      for(int i=0,l=tempAr.length;i<l;i++){
        if(tempAr[i]==-1) break;
        int state = Gm.PC[tempAr[i]].getValue("state");
        if(state>3) sz.add(tempAr[i]);
      }
      // The result is written from slot 0 through setMember. Slots past the collected list are
      // left as they were.
      int i = 0;
      while(sz.size()>0){
        setMember(i,(Integer)sz.get(0));
        sz.remove(0);
        i++;
      }
    }
    /**
     * Returns a comma list of item codes, with the chosen member's items first. Each code is the
     * item value plus slot*100, so item 5 of slot 2 becomes 205; this encoding assumes item values
     * below 100.
     */
    public String itemDecidedList(int pMemNum){
      StringBuffer sb = new StringBuffer();
      String p0 = Gm.PC[PartyMember[pMemNum]].itemDecidedList(true);
      if(!p0.equals("")){
        String[] temp0 = p0.split(",");
        for(int i=0,l=temp0.length;i<l;i++){
          int itemNum = Integer.parseInt(temp0[i]) + pMemNum*100;
          sb.append(",");
          sb.append(String.valueOf(itemNum));
        }
      }
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){
        if(i==pMemNum) continue;
        String p;
        // The chosen member always lists with true; other members use the IDENTIFY_NOT_CURSED
        // setting.
        if(Gm.IDENTIFY_NOT_CURSED){
          p = Gm.PC[PartyMember[i]].itemDecidedList(true);
        }else{
          p = Gm.PC[PartyMember[i]].itemDecidedList(false);
        }
        if(!p.equals("")){
          String[] temp0 = p.split(",");
          for(int j=0,l=temp0.length;j<l;j++){
            int itemNum = Integer.parseInt(temp0[j]) + i*100;
            sb.append(",");
            sb.append(String.valueOf(itemNum));
          }
        }
      }
      // Every code was added with a leading comma, so only the first one is removed.
      String rList = Gm.replaceStr(sb.toString(),"^,","");
      return rList;
    }
    /**
     * Forwards actionReset to each seated PC in slot order.
     */
    public void actionReset(){
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){ Gm.PC[PartyMember[i]].actionReset(); }
    }
    /**
     * Forwards reset to each seated PC in slot order.
     */
    public void reset(){
      int cn = getMemberNum();
      for(int i=0;i<cn;i++){ Gm.PC[PartyMember[i]].reset(); }
    }
}
