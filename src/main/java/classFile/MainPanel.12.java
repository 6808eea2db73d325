package classFile;
import javax.swing.JPanel;

/**
 * Panel whose keyPress handles one key name per call and passes it to whichever screen state is
 * active. The overlay menu (MSelectMode) is checked before Mode. StatusPc and MonsterCatalog are
 * checked only when Mode matches none of the named screens.
 */
public class MainPanel extends JPanel {
	private GameMode Gm;

	//各種フラグ
	private boolean SelectLoop=true; //選択画面のループ設定
	private boolean StatusMenu=false; //ステータス画面をキーで動かすか
	private boolean ViewAbility=false; //能力表示中か
	private boolean LocationText=false; //ロケーションテキストの表示
	private boolean NotEnterSound=false; //選択画面でenterを押した時のsoundを鳴らさない
	private boolean SpellMode; //魔法選択

	//画面モードID
	private String Mode="";
	private String MessageMode="";
	private String NextMessage="";
	private String StrTmp;
	private String MSelectMode="";
	private String[] MSelectElement;

	//選択画面関連
	private String SelectClassMode; //選択肢ごとに渡すクラス名の接頭辞
	private String StatusSelectClassMode="";
	private int SelectFrame; //フレームの幅
	private int SelectLimit; //選択肢の最大数
	private int SelectF; //フレームの一番上の項目
	private int Select; //選択中の項目
	private int Select2; //フレーム中の選択項目
	private int MonsterSelect=0; //対象選択で使うフレーム
	private String[] SelectElement; //選択肢を格納する配列
	private String SelectMode="";
	private String PartySelectMode="";
	private int MSelect; //選択中の項目

	//各種データ
	private PcModel Pc;
	private int StatusPc=-1;
	private int MonsterCatalog=-1;
	private int[] SpellSel; //モード、種類、レベル、呪文の選択
	private String Effect=""; //魔法のエフェクトを一時的に保存


	/**
	 * Results go back to TOWN, DUNGEON, BATTLE, SPELL_EF or Gm as a comma string of the form
	 * "mode,select,select2,frameTop", and cancel puts -1 in the second field. Branches that return
	 * early set keyNot themselves, because they skip the final setFlag.
	 */
	public void keyPress(String key){
		// The overlay menu takes keys only after the last page of a queued message has been shown.
		if(!MSelectMode.equals("") && NextMessage.equals("")) {
			if (key.equals("Up")) {
				MSelect--;
			} else if (key.equals("Down")) {
				MSelect++;
			} else if (key.equals("Right")) {
				MSelect=MSelectElement.length-1;
			} else if (key.equals("Left")) {
				MSelect=0;
			}else if(key.equals("Escape")||key.equals("Cancel")) {
				Mode="";
				clear("message");
				MSelectMode="";
				paintRepaint();
				Gm.SOUND.sePlay("cancel");
				Gm.EH.setFlag("keyNot",true);
				return;
			}else if(key.equals("RealEnter")||key.equals("Enter")) {
				Mode = "";
				clear("message");
				paintRepaint();
				Gm.SOUND.sePlay("enter");
				// The overlay result has only two fields, "mode,index".
				StringBuffer sb=new StringBuffer(MSelectMode);
				sb.append(",");
				sb.append(String.valueOf(MSelect));
				MSelectMode="";
				// The result is dispatched only for the dungeon class mode; for any other it is
				// dropped.
				if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(sb.toString());
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else{
				return;
			}

			// Up and Down wrap around; Right and Left already land in range.
			if(MSelect<0){
				MSelect=MSelectElement.length-1;
			}else if(MSelect>=MSelectElement.length){
				MSelect=0;
			}
			Gm.SOUND.sePlay("select");
			paintRepaint();
		}else if (Mode.equals("message")) {
			//イベントメッセージ
			if (key.equals("RealEnter") || key.equals("Enter") || key.equals("Escape") || key.equals("Cancel")) {
				// Further pages are shown one per key. At the end the hook is chosen by town mode
				// first, then by the dungeon event flags, and eventFlag2 wins over eventFlag.
				if (NextMessage.equals("")) {
					Mode = "";
					clear("message");
					clearEventImage();
					String bk=Gm.TOWN.modeGet();
					if(bk.equals("shop")) {
						Gm.TOWN.selectAction("shop2," + Gm.TOWN.getValue("preSel", 0)+",0,0");
					}else if(bk.equals("castle")) {
						Gm.save("Castle event end");
						Gm.TOWN.modeSet("castleTown",0,true);
					}else if(Gm.DUNGEON.getValueBoolean("eventFlag2")) {
						Gm.DUNGEON.eventAction4();
					}else if(Gm.DUNGEON.getValueBoolean("eventFlag")) {
						Gm.DUNGEON.eventAction();
					}else {
						paintRepaint();
					}
				} else {
					set(Mode, NextMessage);
					paintRepaint();
				}
			}
		} else if (Mode.equals("throughMessage")) {
			// Location text closes on any key, not only Enter.
			if (LocationText){
				//ロケーションテキストの終了
				LocationText=false;
				Mode="";
				clear("message");
				clearEventImage();
				Gm.DUNGEON.viewSet();
				paintRepaint();
			}else if (key.equals("RealEnter") || key.equals("Enter")) {
				if (NextMessage.equals("")) {
					Mode = "";
					clear("message");
					clearEventImage();
					if(MessageMode.equals("dungeon")){
						Gm.DUNGEON.move("none");
					}else {
						paintRepaint();
					}
				} else {
					set(Mode, NextMessage);
					paintRepaint();
				}
			} else if (key.equals("Escape") || key.equals("Cancel") ||key.equals("Map")) {
				Mode="";
				clear("message");
				clearEventImage();
				if(MessageMode.equals("dungeon")){
					Gm.DUNGEON.move("none");
				}else {
					paintRepaint();
				}
			}
		} else if(Mode.equals("select")){
			// statusMax stays 0 outside the status menu. In townTraining the cycle is bounded by
			// getPcMax instead.
			int statusMax=0;
			if(StatusMenu) {
				if(!StatusSelectClassMode.equals("townTraining")){
					statusMax=Gm.PARTY[Gm.getActiveParty()].getMemberNum();
				}else{
					statusMax=-1;
				}
			}
			if (key.equals("Up")) {
				if(SelectLoop){
					Select--;
					if(SelectLimit>0){
						if(Select2>0){
							Select2--;
						}
						boolean flag=false;

						//選択項目をループさせた時、selectFを動かす条件
						//select<selectFだけだと
						//2 1 (0 3) (x y)の状態にできない
						if(SelectF+SelectLimit>SelectElement.length){
							// Example: 5 items, frame of 3, SelectF 4. The frame shows items 4, 0,
							// 1 and n is 2, so only Select 2 or 3 lies outside the frame and makes
							// it move.
							int n=(SelectF+SelectLimit)-SelectElement.length;
							if(Select>=n && Select<SelectF){
								flag=true;
							}
						}else if(Select<SelectF){
							flag=true;
						}
						if(flag){
							SelectF--;
							if(SelectF<0){
								SelectF=SelectElement.length-1;
							}
						}
					}else{
						if(SelectF>0){
							Select2--;
							if(Select2<0){
								Select2=SelectElement.length-1;
							}
						}
					}
				}else{
					// Without looping the cursor stops at the first item, and while it sits on the
					// frame's top row the frame scrolls instead.
					if(Select>0){
						Select--;
						if(Select2==0){
							SelectF--;
						}else{
							Select2--;
						}
					}
				}
			} else if (key.equals("Down")) {
				if(SelectLoop){
					Select++;
					if(SelectLimit>0){
						if(Select2<SelectLimit-1){
							Select2++;
						}
						boolean flag=false;
						if(SelectF+SelectLimit>SelectElement.length){
							int n=(SelectF+SelectLimit)-SelectElement.length;
							if(Select>=n && Select<SelectF){
								flag=true;
							}
						}else if(Select>=SelectF+SelectLimit){
							flag=true;
						}
						if(flag){
							SelectF++;
							if(SelectF>SelectElement.length-1){
								SelectF=0;
							}
						}
					}else{
						if(SelectF>0){
							Select2++;
							if(Select2>=SelectElement.length){
								Select2=0;
							}
						}
					}
				}else {
					if (Select < SelectElement.length - 1) {
						Select++;
						// SelectFrame-1 is the frame's bottom row, so here the frame scrolls
						// rather than the cursor row moving.
						if (Select2 == SelectFrame - 1) {
							SelectF++;
						} else {
							Select2++;
						}
					}
				}
			} else if (key.equals("Right")) {
				if(StatusMenu){
					StatusPc++;
					if(StatusSelectClassMode.equals("townTraining")){
						if(StatusPc>Gm.getPcMax()-1){
							StatusPc=0;
						}
					}else{
						if(StatusPc>statusMax-1){
							StatusPc=0;
						}
					}
					faceCgSet(StatusPc,"");
					Gm.DUNGEON.setValue("selPc",StatusPc);
					if(SelectMode.equals("campInspectItem")){
						Gm.DUNGEON.setStatusItem(true);
						Gm.DUNGEON.setChangePc(true);
					}
					Gm.DUNGEON.modeSet("campInspectMenu",0,false);
					Gm.EH.setFlag("keyNot",true);
					return;
				}else{
					if (Select < SelectElement.length - 1) {
						// Right pages forward by SelectLimit. It jumps straight to the last item
						// when there is no window or the window already shows the tail.
						if(SelectLimit==0 || (Select>=SelectF && SelectF>=SelectElement.length-SelectLimit)){
							//一番上の選択項目が可能な選択肢の数に一致する場合
							Select=SelectElement.length-1;
							Select2=Select-SelectF;
						}else{
							// A page that would reach or pass the last item ends on the last item,
							// with Select2 recomputed against the moved frame top.
							if(Select+SelectLimit<SelectElement.length-1){
								Select+=SelectLimit;
								SelectF+=SelectLimit;
								if(SelectF>SelectElement.length-1){
									SelectF-=SelectElement.length;
								}
							}else{
								Select=SelectElement.length-1;
								SelectF+=SelectLimit;
								Select2=Select-SelectF;
							}
						}
					}
				}
			} else if (key.equals("Left")) {
				if(StatusMenu){
					StatusPc--;
					if(StatusSelectClassMode.equals("townTraining")){
						if(StatusPc<0){
							StatusPc=Gm.getPcMax()-1;
						}
					}else{
						if(StatusPc<0){
							StatusPc=statusMax-1;
						}
					}
					faceCgSet(StatusPc,"");
					Gm.DUNGEON.setValue("selPc",StatusPc);
					if(SelectMode.equals("campInspectItem")){
						Gm.DUNGEON.setStatusItem(true);
						Gm.DUNGEON.setChangePc(true);
					}
					Gm.DUNGEON.modeSet("campInspectMenu",0,false);
					Gm.EH.setFlag("keyNot",true);
					return;

				}else {
					if (Select > 0) {
						if(SelectLimit==0){
							Select=0;
							Select2=0;
							SelectF=0;
						}else {
							// Left pages back by SelectLimit. A frame top pushed below 0 wraps to
							// the end when looping, and otherwise clamps to 0 with Select2 set
							// equal to Select.
							if (Select - SelectLimit >= 0) {
								Select -= SelectLimit;
								SelectF -= SelectLimit;
								if(SelectF<0){
									if(SelectLoop) {
										SelectF += SelectElement.length;
									}else{
										SelectF=0;
										Select2=Select;
									}
								}
							} else {
								// With fewer than SelectLimit items above, the cursor goes to the
								// first item and Select2 is rebuilt from the frame top. A negative
								// result is replaced by the absolute value of SelectF minus the
								// length.
								Select = 0;
								if(!SelectLoop) {
									SelectF=0;
								}else if(SelectF>0 && SelectF<=SelectElement.length-SelectLimit) {
									SelectF -= SelectLimit;
									SelectF += SelectElement.length;
								}
								Select2=Select-SelectF;
								if(Select2<0){
									Select2=SelectF-SelectElement.length;
									if(Select2<0){
										Select2*=-1;
									}
								}
							}
						}
					}
				}
			}else if (key.equals("Escape") || key.equals("Cancel")|| key.equals("RealEnter") || key.equals("Enter")) {
				if (key.equals("Escape") || key.equals("Cancel")) {
					Gm.SOUND.sePlay("cancel");
					// In camp spell or item mode, and for battle spell selection, cancel only
					// plays the sound and the screen stays open.
					if(SelectClassMode.matches("camp(Spell|Item)")||(SelectClassMode.matches("battle")&&SelectMode.equals("selSpell"))){
						Gm.EH.setFlag("keyNot",true);
						return;
					}else{
						NotEnterSound=false;
					}
					// Status menu and looping are reset on both exit paths, so the next select
					// screen starts with the defaults.
					StatusMenu=false;
					SelectLoop=true;
					// Cancel sends "mode,-1,select,frameTop", so Select2 is not reported.
					StringBuffer sb=new StringBuffer(SelectMode);
					sb.append(",-1,");
					sb.append(String.valueOf(Select));
					sb.append(",");
					sb.append(String.valueOf(SelectF));
					String str=sb.toString();
					clear("select");

					if(SelectClassMode.equals("town")) {
						Gm.TOWN.selectAction(str);
					}else if(SelectClassMode.equals("dungeon")){
						Gm.DUNGEON.selectAction(str);
					}else if(SelectClassMode.equals("spell")){
						Gm.SPELL_EF.selectAction(str);
					}else if(SelectClassMode.equals("battle")){
						Gm.BATTLE.selectAction(str);
					}else if(SelectClassMode.equals("gameMode")){
						Gm.selectAction(str);
					}
					Gm.EH.setFlag("keyNot",true);
					return;
				}else {
					StatusMenu=false;
					SelectLoop=true;
					StringBuffer sb=new StringBuffer(SelectMode);
					sb.append(",");
					sb.append(String.valueOf(Select));
					sb.append(",");
					sb.append(String.valueOf(Select2));
					sb.append(",");
					sb.append(String.valueOf(SelectF));
					String str=sb.toString();
					clear("select");
					// NotEnterSound suppresses only one Enter sound and is cleared right after.
					if(!NotEnterSound){
						Gm.SOUND.sePlay("enter");
					}
					NotEnterSound=false;

					if(SelectClassMode.equals("town")) {
						Gm.TOWN.selectAction(str);
					}else if(SelectClassMode.equals("dungeon")){
						Gm.DUNGEON.selectAction(str);
					}else if(SelectClassMode.equals("spell")){
						Gm.SPELL_EF.selectAction(str);
					}else if(SelectClassMode.equals("battle")){
						Gm.BATTLE.selectAction(str);
					}else if(SelectClassMode.equals("gameMode")){
						Gm.selectAction(str);
					}else if(SelectClassMode.matches("camp(Spell|Item)")){
						selectAction(str);
					}
					Gm.EH.setFlag("keyNot",true);
					return;
				}
			}else{
				return;
			}
			// Select is wrapped into 0..length-1 after a move.
			if(Select<0){
				Select=SelectElement.length-1;
			}else if(Select>=SelectElement.length){
				Select=0;
			}
			// With looping, no window and frame top 0, the cursor row equals the item index.
			if(SelectLoop && SelectLimit==0 && SelectF==0){
				Select2=Select;
			}
			Gm.SOUND.sePlay("select");
			paintRepaint();
		}else if(Mode.equals("monsterSelect")){
			//ポジションを示す1 2 3が動いて対象を決める
			if (key.equals("RealEnter") || key.equals("Enter")) {
				Gm.SOUND.sePlay("enter");
				if(SpellMode){
					SpellMode=false;
					Gm.BATTLE.nextPc();
					Pc.setValue("action",0,6);
					int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
					// The action code packs kind, level and spell number as decimal digits. For
					// example kind 2, level 3, spell 4 gives 234. Each part must stay below 10 or
					// the digits overlap.
					int num=(SpellSel[1]*100)+(SpellSel[2]*10)+spellArray[SpellSel[3]];
					Pc.setValue("action",1,num);
					// A monster group target is stored as group + 10, while selectSpellPcSel
					// stores a party member index unchanged.
					Pc.setValue("action",2,Select+10);
					clear("monsterSelect");
					clear("textTopAll");
					Gm.BATTLE.battle("command",0);
				}else {
					StringBuffer sb = new StringBuffer(SelectMode);
					sb.append(",");
					sb.append(String.valueOf(Select));
					sb.append(",0,0");
					clear("monsterSelect");
					Gm.BATTLE.selectAction(sb.toString());
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			} else if (key.equals("Escape") || key.equals("Cancel")) {
				Gm.SOUND.sePlay("cancel");
				// Cancelling a spell target goes back to the spell list instead of reporting to
				// BATTLE.
				if(SpellMode){
					SpellMode=false;
					clear("monsterSelect");
					clear("textTopAll");
					Mode="selectSpell";
					paintRepaint();
				}else {
					StringBuffer sb = new StringBuffer(SelectMode);
					sb.append(",-1,0,0");
					clear("monsterSelect");
					Gm.BATTLE.selectAction(sb.toString());
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else{
				Gm.SOUND.sePlay("select");
			}
			// monsterNum is the highest group from 1 to 3 that still has monsters, or 0 when none
			// do, so the cursor range is 0..monsterNum.
			int monsterNum=0;
			if(Gm.BATTLE.getValue("monsterNum", 3)>0){
				monsterNum=3;
			}else if(Gm.BATTLE.getValue("monsterNum", 2)>0){
				monsterNum=2;
			}else if(Gm.BATTLE.getValue("monsterNum", 1)>0){
				monsterNum=1;
			}
			if (key.equals("Up")) {
				Select--;
				if(Select<0){
					Select=monsterNum;
				}
				// MonsterSelect 2 limits the choice to groups 0 and 1.
				if(Select>1 && MonsterSelect==2){
					Select=1;
				}
			} else if (key.equals("Down")) {
				Select++;
				if(Select>monsterNum){
					Select=0;
				}
				if(Select>1 && MonsterSelect==2){
					Select=0;
				}
			} else if (key.equals("Right")) {
				Select=monsterNum;
				if(Select>1 && MonsterSelect==2){
					Select=1;
				}
			} else if (key.equals("Left")) {
				Select=0;
			}
			paintRepaint();
		}else if(Mode.equals("partySelect")) {
			// The member cursor wraps within the active party.
			int pcNum=Gm.PARTY[Gm.getActiveParty()].getMemberNum();
			if (key.equals("Up")) {
				Select--;
				if(Select<0){
					Select=pcNum-1;
				}
			} else if (key.equals("Down")) {
				Select++;
				if(Select>pcNum-1){
					Select=0;
				}
			} else if (key.equals("Right")) {
				Select=pcNum-1;
			} else if (key.equals("Left")) {
				Select=0;
			}else if (key.equals("Escape") || key.equals("Cancel")) {
				Gm.SOUND.sePlay("cancel");
				NotEnterSound=false;
				StringBuffer sb=new StringBuffer(PartySelectMode);
				sb.append(",-1,");
				sb.append(String.valueOf(Select));
				sb.append(",");
				sb.append(String.valueOf(SelectF));
				String str=sb.toString();
				Mode="";
				PartySelectMode="";
				if(SelectClassMode.equals("town")) {
					Gm.TOWN.selectAction(str);
				}else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(str);
				}else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(str);
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else if (key.equals("RealEnter") || key.equals("Enter")) {
				if(!NotEnterSound){
					Gm.SOUND.sePlay("enter");
				}
				NotEnterSound=false;
				StringBuffer sb=new StringBuffer(PartySelectMode);
				sb.append(",");
				sb.append(String.valueOf(Select));
				sb.append(",");
				sb.append(String.valueOf(Select2));
				sb.append(",");
				sb.append(String.valueOf(SelectF));
				String str=sb.toString();
				Mode="";
				PartySelectMode="";
				if(SelectClassMode.equals("town")) {
					Gm.TOWN.selectAction(str);
				}else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(str);
				}else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(str);
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else{
				return;
			}
			Gm.SOUND.sePlay("select");
			paintRepaint();
		}else if(Mode.equals("abilitySelect") ||Mode.equals("classSelect")){
			Gm.TOWN.keyPress(key);
		}else if(Mode.equals("keyInputWait")){
			Mode="";

			// In this mode SelectClassMode holds "class<>action", and any key resumes with that
			// action.
			String[] classAndSel=SelectClassMode.split("<>");
			clear("text");
			if(classAndSel[0].equals("town")) {
				// A BGM change flag of 2 is consumed and reset to 0; any other value becomes 1.
				if(Gm.TOWN.getChangeBgm()==2){
					Gm.TOWN.setChangeBgm(0);
				}else{
					Gm.TOWN.setChangeBgm(1);
				}
				Gm.TOWN.selectAction(classAndSel[1]);
			}else if(classAndSel[0].equals("dungeon")) {
				Gm.DUNGEON.selectAction(classAndSel[1]);
			}else if(classAndSel[0].equals("battle")){
				Gm.BATTLE.selectAction(classAndSel[1]);
			}
		}else if(Mode.equals("itemTrade")){
			int party=Gm.getActiveParty();
			int pcNum=Gm.DUNGEON.getValue("selPc");
			int selPc=Gm.PARTY[party].getMember(pcNum); //selPc=0 とは限らない
			int selPcItemNum=Gm.PC[selPc].getItemNum();

			// Select2 is the partner's index in the party. SelectF picks the side, 0 for the
			// selecting member and 1 for the partner, and Select is the item row on that side.
			int tradePcNum=Select2; //相手方のパーティ内番号
			int tradePc=Gm.PARTY[party].getMember(tradePcNum);
			int tradePcItemNum=Gm.PC[tradePc].getItemNum(); //相手方のアイテム保有数

			if (key.equals("Up")) {
				// Moving past the top of one side continues at the bottom of the other side, or
				// wraps within the same side when the other side holds nothing.
				if(SelectF==0){ //選択者
					if(Select<1) {
						//一番上
						if (tradePcItemNum > 0) {
							SelectF=1;
							Select = tradePcItemNum - 1; //相手の持ち物最下段に
						} else {
							if(selPcItemNum>0) {
								Select = selPcItemNum - 1; //自分の最下段へ
							}
						}
					}else{
						Select--;
					}
				}else{ //相手
					if(Select<1) {
						//一番上
						if (selPcItemNum > 0) {
							SelectF=0;
							Select = selPcItemNum - 1; //自分の持ち物最下段に
						} else {
							if(tradePcItemNum>0) {
								Select = tradePcItemNum - 1; //相手の最下段へ
							}
						}
					}else{
						Select--;
					}
				}
				Gm.SOUND.sePlay("select");
				paintRepaint();
			}else if(key.equals("Down")){
				if(SelectF==0){ //選択者
					// Moving past the bottom continues at the top of the other side, or goes back
					// to the top of this side.
					if(Select>=selPcItemNum-1) {
						//選択者の一番下で
						if (tradePcItemNum > 0) {
							//相手の所持数が1以上なら相手の一番上に移動する
							SelectF=1;
							Select = 0;
						} else {
							Select = 0;
						}
					}else{
						Select++;
					}
				}else{ //相手
					if(Select>=tradePcItemNum-1) {
						if (selPcItemNum > 0) {
							SelectF=0;
							Select = 0;
						} else {
							Select = 0;
						}
					}else{
						Select++;
					}
				}
				Gm.SOUND.sePlay("select");
				paintRepaint();
			}else if(key.equals("Right") || key.equals("Left")){
				//相手の選択
				if(Gm.PARTY[party].getMemberNum()>2) {
					if (key.equals("Right")) {
						Select2++;
					} else {
						Select2--;
					}
					if(Select2<0) {
						Select2=Gm.PARTY[party].getMemberNum()-1;
					}else if(Select2>Gm.PARTY[party].getMemberNum()-1) {
						Select2=0;
					}
					// The partner can never be the selecting member, so the cursor steps once more
					// past them and then wraps again.
					if(Gm.DUNGEON.getValue("selPc")==Select2) {
						//選択者なら
						if (key.equals("Right")) {
							Select2++;
						} else {
							Select2--;
						}
					}
					if(Select2<0) {
						Select2=Gm.PARTY[party].getMemberNum()-1;
					}else if(Select2>Gm.PARTY[party].getMemberNum()-1) {
						Select2=0;
					}

					//選択項目の再設定
					if(SelectF==1) {
						int nextTradePcPt = Gm.PARTY[party].getMember(Select2);
						int nextTradePcItemNum=Gm.PC[nextTradePcPt].getItemNum();
						if (nextTradePcItemNum > 0) {
							Select=nextTradePcItemNum-1;
						} else {
							if (selPcItemNum > 0) {
								SelectF=0;
								Select = selPcItemNum - 1;
							}
						}
					}
				}
				paintRepaint();
			}else if (key.equals("Escape") || key.equals("Cancel")) {
				Mode = "";
				Gm.SOUND.sePlay("cancel");
				Gm.DUNGEON.selectAction("campInspectItemTrade,-1,0,0");
			}else if(key.equals("RealEnter") || key.equals("Enter")){
				Mode = "";
				Gm.SOUND.sePlay("enter");
				// The result is "campInspectItemTrade,itemRow,partner,side".
				StringBuffer sb=new StringBuffer("campInspectItemTrade,");
				sb.append(String.valueOf(Select));
				sb.append(",").append(String.valueOf(Select2));
				sb.append(",").append(String.valueOf(SelectF));
				Gm.DUNGEON.selectAction(sb.toString());
			}
		}else if(Mode.equals("selectSpellLv")){
			//呪文の種類とレベルの選択
			if(key.equals("Up")) {
				Gm.SOUND.sePlay("select");
				SpellSel[1]--;
				if(SpellSel[1] < 0) {
					SpellSel[1]=Gm.SPELL_KIND-1;
				}
				paintRepaint();
			} else if(key.equals("Down")){
				Gm.SOUND.sePlay("select");
				SpellSel[1]++;
				if(SpellSel[1] > Gm.SPELL_KIND-1) {
					SpellSel[1]=0;
				}
				paintRepaint();
			} else if(key.equals("Right")) {
				Gm.SOUND.sePlay("select");
				SpellSel[2]++;
				if(SpellSel[2] > Gm.SPELL_LVMAX-1) {
					SpellSel[2]=0;
				}
				paintRepaint();
			}else if(key.equals("Left")){
				Gm.SOUND.sePlay("select");
				SpellSel[2]--;
				if(SpellSel[2] < 0) {
					SpellSel[2]=Gm.SPELL_LVMAX-1;
				}
				paintRepaint();
			}else if (key.equals("Escape") || key.equals("Cancel")) {
				Gm.SOUND.sePlay("cancel");
				Mode = "";
				// SpellSel[0] decides where cancel returns: 3 goes to the box command, 0 and 1 to
				// the camp menu, and anything else to the battle command.
				if(SpellSel[0] == 3) {
					setPartySelectLine(-1);
					clear("partyStatus");
					int selTmp = Gm.BATTLE.getValue("preSel");
					StringBuffer sb=new StringBuffer("boxCommand,");
					sb.append(String.valueOf(selTmp)).append(",0,0");
					Gm.BATTLE.selectAction(sb.toString());
				} else if(SpellSel[0] == 0 || SpellSel[0] == 1){
					int selTmp= Gm.DUNGEON.getValue("preSel", 0);
					Gm.DUNGEON.modeSet("campInspectMenu",selTmp,false);
				} else {
					int selTmp= Gm.BATTLE.getValue("preSel", 0);
					Gm.BATTLE.battle("command", selTmp);
				}
			}else if(key.equals("RealEnter") || key.equals("Enter")){
				//スペルリストの表示
				Gm.SOUND.sePlay("enter");
				int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
				int mp=Pc.getValue("mp",SpellSel[1],SpellSel[2]);
				// The spell list opens only when spells are learned at this kind and level and,
				// except in mode 0, MP remains there.
				if(!(spellArray.length<=0 || (SpellSel[0] != 0 && mp <= 0))) {
					SpellSel[3]=0;
					Mode="selectSpell";
					paintRepaint();
				}
			}
		}else if(Mode.equals("selectSpell")){
			if(key.equals("Up")){
				Gm.SOUND.sePlay("select");
				int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
				if(spellArray.length>0){
					SpellSel[3]--;
					if(SpellSel[3]<0){
						SpellSel[3]=spellArray.length-1;
					}
					paintRepaint();
				}
			}else if(key.equals("Down")){
				Gm.SOUND.sePlay("select");
				int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
				if(spellArray.length>0){
					SpellSel[3]++;
					if(SpellSel[3] > spellArray.length-1) {
						SpellSel[3]=0;
					}
					paintRepaint();
				}
			}else if(key.equals("Right")){
				Gm.SOUND.sePlay("select");
				SpellSel[2]++;
				if(SpellSel[2] > Gm.SPELL_LVMAX-1) {
					SpellSel[2]=0;
				}
				// SpellSel[3] set to -1 marks an empty list at the new level.
				if(Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]).length>0){
					SpellSel[3]=0;
				}else{
					SpellSel[3]=-1;
				}
				paintRepaint();
			}else if(key.equals("Left")){
				Gm.SOUND.sePlay("select");
				SpellSel[2]--;
				if(SpellSel[2] < 0) {
					SpellSel[2]=Gm.SPELL_LVMAX-1;
				}
				if(Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]).length>0){
					SpellSel[3]=0;
				}else{
					SpellSel[3]=-1;
				}
				paintRepaint();
			}else if (key.equals("Escape") || key.equals("Cancel")) {
				Gm.SOUND.sePlay("cancel");
				SpellSel[3]=-1;
				Mode="selectSpellLv";
				paintRepaint();
			}else if(key.equals("RealEnter") || key.equals("Enter")){
				int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
				if(spellArray.length>0){
					// In mode 3 one MP is spent here, before the effect string is handed to
					// BATTLE.
					if(SpellSel[0] == 3) {
						int mp=Pc.getValue("mp",SpellSel[1],SpellSel[2]);
						mp--;
						Pc.setValue("mp",SpellSel[1],SpellSel[2],mp);
						String effect = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][spellArray[SpellSel[3]]];
						String str = Gm.spellEffectReplace(effect, 0);
						Gm.BATTLE.setValueStr("strTmp", str);
						Gm.BATTLE.selectAction("trapSpellAndItem,0,0,0");
					} else if(spellArray.length > 0 && SpellSel[0] > 0) {
						String spell = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][spellArray[SpellSel[3]]];
						String str = Gm.spellEffectReplace(spell,0);
						// Only the text after the first "<notCancel>" and after the first "<->" is
						// kept.
						if (str.indexOf("<notCancel>") > -1) {
							str = str.split("<notCancel>")[1];
						}
						if (str.indexOf("<->") > -1) {
							str = str.split("<->")[1];
						}
						// With "<+>" variants, two are chosen by sex and more than two by
						// alignment.
						if (str.indexOf("<+>") > -1) {
							String[] tmp = str.split("<\\+>");
							if (tmp.length == 2) {
								str = tmp[Pc.getValue("sex")];
							} else {
								str = tmp[Pc.getValue("alignment")];
							}
						}
						int ef1 = 0;
						// The effect list is "<>"-separated pairs of the form "x,type", and a pair
						// without a comma counts as type 0. A "<*>" anywhere leaves ef1 at 0. The
						// scan stops at the first type 1, or in mode 2 at the first type 4 or 6.
						if (str.indexOf("<*>") == -1){
							String[] tmp;
							if (str.indexOf("<>") < 0) {
								tmp = new String[1];
								tmp[0] = str;
							} else {
								tmp = str.split("<>");
							}
							for (int i = 0, n = tmp.length; i < n; i++) {
								String[] elem;
								if (tmp[i].indexOf(",") < 0) {
									elem = new String[2];
									elem[0] = "-1";
									elem[1] = "0";
								} else {
									elem = tmp[i].split(",");
								}
								ef1 = Integer.parseInt(elem[1]);
								if (ef1 == 1 || (SpellSel[0] == 2 && (ef1 == 4 || ef1 == 6))) {
									break;
								}
							}
						}
						if(ef1==1){
							Gm.SOUND.sePlay("enter");
							Select=0;
							int party=Gm.getActiveParty();
							set("partyStatusStr",Gm.PARTY[party].statusGet());
							Mode="selectSpellPcSel";
							String text= Gm.DEFAULT_MESAGE.get("CAST_WHOM");
							set("textTop",text+"<>center<>9<>-1");
							paintRepaint();
						}else if(SpellSel[0] == 2 && (ef1 == 4 || ef1 == 6)) {
							Gm.SOUND.sePlay("enter");
							//単体high or lowmonsterを対象
							if (Gm.BATTLE.getValue("monsterNum", 1) < 1) {
								Gm.BATTLE.nextPc();
								Pc.setValue("action", 0, 6);
								int num = (SpellSel[1] * 100) + (SpellSel[2] * 10) + spellArray[SpellSel[3]];
								Pc.setValue("action", 1, num);
								Pc.setValue("action", 2, 10);
								Gm.BATTLE.battle("command", 0);
								return;
							} else {
								SpellMode=true;
								monsterSelectSet(Gm.BATTLE.getValueStr("monsterListStr"),0,1);
								set("monsterSelect","monsterSelect");
								String text= Gm.DEFAULT_MESAGE.get("CAST_WHOM");
								set("textTop",text+"<>center<>9<>-1");
								paintRepaint();
							}
						}else if(SpellSel[0] == 1){
							// In mode 1 the spell is cast at once on the caster, unless
							// dungeonSelectTypeSpell returns true.
							Select=-1;
							spell = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][spellArray[SpellSel[3]]];
							if(!dungeonSelectTypeSpell(spell, true, Pc.PC_NUM, -1, -1)) {
								String s = Gm.spellEffectReplace(spell, 0);
								Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 0, Pc.PC_NUM, -1, -1, s);
							}
						}else {
							Gm.SOUND.sePlay("enter");
							//Partyを対象としない魔法、ただし単体魔法や選択する際にSelectFを使用するもの以外
							Gm.BATTLE.nextPc();
							Pc.setValue("action", 0, 6);
							int num = (SpellSel[1] * 100) + (SpellSel[2] * 10) + spellArray[SpellSel[3]];
							Pc.setValue("action", 1, num);
							Gm.BATTLE.battle("command", 0);
						}
					}
				}
			}
		}else if(Mode.equals("selectSpellPcSel") || Mode.equals("selectSpellPcSel2") || Mode.equals("itemUsePcSel") || Mode.equals("itemUsePcSel2") || Mode.equals("battleItemPcSel")) {
			int party=Gm.getActiveParty();
			int memberNum=Gm.PARTY[party].getMemberNum();
			if (key.equals("Up")) {
				Select--;
				if(Select<0){
					Select=memberNum-1;
				}
			} else if (key.equals("Down")) {
				Select++;
				if(Select>memberNum-1){
					Select=0;
				}
			} else if (key.equals("Right")) {
				Select=memberNum-1;
			} else if (key.equals("Left")) {
				Select=0;
			}else if (key.equals("Escape") || key.equals("Cancel")) {
				Gm.SOUND.sePlay("cancel");
				// The "2" variants ignore cancel, so a target must be chosen.
				if(Mode.equals("selectSpellPcSel2") || Mode.equals("itemUsePcSel2")) {
					Gm.EH.setFlag("keyNot",true);
					return;
				}
				clear("textTopAll");
				if(Mode.equals("battleItemPcSel")) {
					Mode="";
					Gm.BATTLE.selectAction("pcSelect,-1,0,0");
				}else if(Mode.indexOf("selectSpellPcSel") > -1) {
					Mode="selectSpell";
					paintRepaint();
				}else{
					int selTmp= Gm.DUNGEON.getValue("preSel", 1);
					StringBuffer sb=new StringBuffer("campInspectItem,");
					sb.append(String.valueOf(selTmp)).append(",0,0");
					Gm.DUNGEON.selectAction(sb.toString());
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else if (key.equals("RealEnter") || key.equals("Enter")) {
				clear("textTopAll");
				if(Mode.equals("battleItemPcSel")){
					//アイテムの使用対象を選択
					Gm.SOUND.sePlay("enter");
					Mode = "";
					StringBuffer sb4 = new StringBuffer("pcSelect,");
					sb4.append(String.valueOf(Select)).append(",0,0");
					Gm.BATTLE.selectAction(sb4.toString());
				}else if(Mode.equals("selectSpellPcSel") && SpellSel[0] == 2){
					Gm.SOUND.sePlay("enter");
					Mode="";
					Gm.BATTLE.nextPc();
					Pc.setValue("action",0,6);
					int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
					int num=(SpellSel[1]*100)+(SpellSel[2]*10)+spellArray[SpellSel[3]];
					Pc.setValue("action",1,num);
					Pc.setValue("action",2,Select);
					//ここでバトルマネージャを起動
					Gm.BATTLE.battle("command",0);
				} else if(SpellSel[0] == 1) {
					// Mode 1 takes its effect from the spell table. The "2" modes use the saved
					// Effect, which is cleared after one use, and the remaining item mode uses
					// StrTmp.
					if(Mode.equals("selectSpellPcSel")) {
						int[] spellArray=Pc.getLearnedSpell(SpellSel[1],SpellSel[2],SpellSel[0]);
						String spell=Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][spellArray[SpellSel[3]]];
						String str=Gm.spellEffectReplace(spell,0);
						Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],0,Pc.PC_NUM,Select,-1,str);
					} else if(Mode.equals("selectSpellPcSel2")) {
						Gm.SOUND.sePlay("enter");
						Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 0, Pc.PC_NUM, Select, -1, Effect);
						Effect="";
					} else if(Mode.equals("itemUsePcSel2")) {
						Gm.SOUND.sePlay("enter");
						Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 3, Pc.PC_NUM, Select, -1, Effect);
						Effect="";
					} else {
						Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 3, Pc.PC_NUM, Select, -1, StrTmp);
					}
				}
				Gm.EH.setFlag("keyNot",true);
				return;
			}else{
				return;
			}
			Gm.SOUND.sePlay("select");
			paintRepaint();
		}else if(StatusPc>=0){
			//ステータスフレームの操作
			int memberNum=-1;
			// In townTraining memberNum stays -1 and getPcMax bounds the cycle instead.
			if(!StatusSelectClassMode.equals("townTraining")){
				memberNum=Gm.PARTY[Gm.getActiveParty()].getMemberNum();
			}
			if (key.equals("Right")) {
				//左右キーでフレーム移動
				StatusPc++;
				if(StatusSelectClassMode.equals("townTraining")){
					if(StatusPc>Gm.getPcMax()-1){
						StatusPc=0;
					}
				}else{
					if(StatusPc>memberNum-1){
						StatusPc=0;
					}
				}
				// The face picture is refreshed only while abilities are hidden.
				if(!ViewAbility) {
					faceCgSet(StatusPc, "");
				}
				paintRepaint();
			} else if (key.equals("Left")) {
				StatusPc--;
				if(StatusSelectClassMode.equals("townTraining")){
					if(StatusPc<0){
						StatusPc=Gm.getPcMax()-1;
					}
				}else{
					if(StatusPc<0){
						StatusPc=memberNum-1;
					}
				}
				if(!ViewAbility) {
					faceCgSet(StatusPc, "");
				}
				paintRepaint();
			}else if (key.equals("Escape") || key.equals("Cancel")|| key.equals("RealEnter") || key.equals("Enter")) {
				if(ViewAbility){
					//能力表示を閉じてキャンプメニューへ戻る
					if(key.equals("RealEnter") || key.equals("Enter")) {
						Gm.SOUND.sePlay("enter");
					}else{
						Gm.SOUND.sePlay("cancel");
					}
					ViewAbility=false;
					Gm.DUNGEON.setValue("selPc",StatusPc);
					Gm.DUNGEON.setValue("selCom2",Select);
					Gm.DUNGEON.modeSet("campInspectMenu",0,false);
				}else{
					if(StatusSelectClassMode.startsWith("town")){
						Gm.TOWN.keyPress(key);
					}else if(StatusSelectClassMode.equals("dungeon")){
						Gm.DUNGEON.keyPress(key);
					}
				}
			}
		}else if(MonsterCatalog>=0){
			//モンスターカタログの操作
			int size=Gm.TOWN.getLength("sortData");
			if (key.equals("Right")) {
				//左右キーでフレーム移動
				MonsterCatalog++;
				// The index into sortData wraps in both directions.
				if(MonsterCatalog>=size){
					MonsterCatalog=0;
				}
				monsterCatalogSet(Gm.TOWN.getValue("sortData", MonsterCatalog));
				paintRepaint();
			}else if (key.equals("Left")) {
				MonsterCatalog--;
				if(MonsterCatalog<0){
					MonsterCatalog=size-1;
				}
				monsterCatalogSet(Gm.TOWN.getValue("sortData", MonsterCatalog));
				paintRepaint();
			}else if (key.equals("Escape") || key.equals("Cancel")|| key.equals("RealEnter") || key.equals("Enter")) {
				if(key.equals("RealEnter") || key.equals("Enter")) {
					Gm.SOUND.sePlay("enter");
				}else{
					Gm.SOUND.sePlay("cancel");
				}
				clear("textAll");
				clear("noFrameTextAll");
				clear("cg");
				setValueBoolean("viewCg",false);
				// The viewed entry is saved as preSel before the catalog index is reset to -1,
				// which switches this branch off.
				Gm.TOWN.setValue("preSel", 0, Gm.TOWN.getValue("sortData",MonsterCatalog));
				MonsterCatalog=-1;
				set("location", Gm.TOWN.getLocationName("edgeOfTown"));
				bgSet("graphic", "edgeOfTown");
				int party=Gm.getActiveParty();
				// A party value below 0 means no active party, so a blank status block is shown.
				if(party<0){
					set("partyStatus","  <br>  <br>  <br>  <br>  <br>  ");
				}else {
					Gm.PARTY[party].statusSet();
				}
				Gm.TOWN.selectAction("edgeOfTown," + Gm.TOWN.getValue("menuSel") + ",0,0");
			}
		}else{
			System.err.println("MainPanel keyPress error");
		}

		// This final flag is set for every branch that did not return early, including itemTrade
		// and keyInputWait.
		Gm.EH.setFlag("keyNot", true);
	}

}
