package classFile;

import java.util.ArrayList;

//遭遇
public class BattleMode{
    private GameMode Gm;
    private boolean BattleMode=false;//戦闘中かどうかの判定

    private byte Floor;//階数

    private PartyModel Party;//パーティーモデル
    private boolean PartyStatus;//パーティーステータスを表示するかどうか

    private String PartyListStr;//パーティーメンバーリスト

    private int[][] Monster;//モンスターの状態
    private int[] MonsterNum;//モンスターの数
    private boolean[] Decided;//モンスターの名前が判明しているかどうか
    private int FirstMonster;

    private String HaveItem;//所持アイテム

    private ArrayList<String> TurnComment;

    private boolean MusicNoChange;//BGMを変えないかどうか
    private boolean MusicNoChangeAlarm;


    /**
     * Returns 0 while the fight goes on, 1 when no member can act, 2 when every monster group is
     * down. A loss is checked first, so if both sides fall together the result is 1.
     */
    private int battleEndCheck(){//戦闘終了判定(0=続行 1=戦闘負け 2=戦闘勝ち)
        int Back=0;//戻り値用
        int NowMember;//メンバー反映用
        boolean Check=true;//繰り返す変数

        int MemberNum=Party.getMemberNum();//メンバー数取得
        for(int i=0;i<MemberNum&&Check;i++){
            NowMember=Party.getMember(i);
            // A member counts as able to fight only with state below 2 and asleep not negative.
            // One such member stops the loop.
            if(Gm.PC[NowMember].getValue("state")<2&&Gm.PC[NowMember].getValue("asleep")>-1){
                Check=false;
            }
        }

        if(Check){//戦闘負け
            Back=1;
        }else{
            Check=true;//チェック初期化
            int MonsterSize=MonsterNum.length;//モンスター数
            for(int i=0;i<MonsterSize&&Check;i++){
                // MonsterNum holds the remaining count per group, so any group above zero keeps
                // the battle going.
                if(MonsterNum[i]>0){//まだ残っている
                    Check=false;
                }
            }
            if(Check){//戦闘勝ち
                Back=2;
            }
        }
        return Back;
    }

    private void addTurnComment(String str){  //コメント
    	MainPanel MP=Gm.FRAME.MP;
  	  	String[] List;
  	  	// Each piece split on "<br>" becomes its own line, fitted to 54 by strLengthFitBack before
  	  	// it is stored.
  	  	List=str.split("<br>");

  	  	for(String Str : List){
  	  		Str=MP.strLengthFitBack(Str,54);
          	TurnComment.add(Str);
  	  	}
    }

    private String getMonsterName(int Num){
    	String name="";
    	//エラー防止
    	if(Num>=0&&Num<Decided.length){
    	    if(Decided[Num]){
    	    	name=Gm.MONSTER[Monster[Num][0]].getValueStr("name",1);
    	    } else {
    	    	name=Gm.MONSTER[Monster[Num][0]].getValueStr("name",0);
    	    }
    	}
    	return name;
    }

    private String battleMessage(){//コメント取り出し
        String[] Back=new String[5];//戻すコメント
        int Size=TurnComment.size();//コメント数

        // The window is always five lines. With fewer comments the rest is padded with a space, so
        // the join below still gives four "<br>" separators.
        if(Size<5){//配列に残っているコメントが５未満の場合
            for(int i=0,Max=Back.length;i<Max;i++){
                if(i<Size){//そこに配列からコメントがある場合
                    Back[i]=TurnComment.get(i);
                }else{//無いときは
                    Back[i]=" ";
                }
            }
        }else{//コメントが５以上ある場合は最後の５つ
            // With five or more comments, only the newest five are shown, e.g. Size 8 shows
            // entries 3 to 7.
            for(int j=0,i=Size-5;i<Size;i++){
                Back[j]=TurnComment.get(i);
                j++;
            }
        }
        StringBuffer buf=new StringBuffer("");
        for(int i=0,Max=Back.length;i<Max;i++){
            if(i>0)buf.append("<br>");
            buf.append(Back[i]);
        }

        return buf.toString();
    }

    private void returnDungeon(String str){//ダンジョンに戻る
        MainPanel MP=Gm.FRAME.MP;

        // The stop key is held for the whole return and cleared only at the end.
        Gm.EH.setStopKey("Battle end");

        BattleMode=false;

        //バトル画面クリア
        MP.clear("textAll");
        MP.clear("partyStatus");
        MP.clear("cg");
        MP.setValueBoolean("viewCg",false);
        MP.bgSet("dungeon","");

        Party.reset();//リセット

        Party.check();//状態チェック

        Party.sortNoAction(PartyListStr);

        // After a win the monster room at the current square is marked checked. Running away
        // instead moves the party back to preX and preY.
        if(!str.equals("run")){//逃げ以外の場合

            int X=Party.getValue("x");
            int Y=Party.getValue("y");

            int RoomNum=Gm.DUNGEON.getValue("monsterRoom",Floor,X,Y);
            if(RoomNum>-1){//モンスターハウスから入っているかどうか
                if(Gm.DUNGEON.getValueBoolean("checkedMonsterRoom",RoomNum)==false){
                    Gm.DUNGEON.setValueBoolean("checkedMonsterRoom",RoomNum,true);
                }
            }


        }else{//逃げの場合
            int PreX=Gm.DUNGEON.getValue("preX");
            int PreY=Gm.DUNGEON.getValue("preY");
            Party.setValue("x",PreX);
            Party.setValue("y",PreY);
        }


        if(PartyStatus){//パーティーステータスを表示
            Party.statusSet();
        }else{
            MP.clear("partyStatus");//パーティーステータスをクリア
        }

        //BGM変更
        if(!MusicNoChange&&!MusicNoChangeAlarm){
	        String music="";
	        int DungeonNum=Party.getValue("dungeonNumber");
	        // This local Floor comes from the party and hides the field of the same name.
	        int Floor=Party.getValue("floor");
	        music=Gm.DUNGEON_NEW_MUSIC[DungeonNum][Floor];
	        if(music.equals("")){
	            if(Gm.DUNGEON.getValueBoolean("floorMusicCheck",Floor)){
	                //フロア毎にBGMが変わる場合
	                music=Gm.DUNGEON.getValueStr("floorMusic",Floor);
	            }else{
	                music=Gm.DUNGEON.getValueStr("music");
	            }
	        }

	        //ダンジョン(ダンジョンでのBGM変更がある場合は上書き)
	        String DungeonMusic=Party.getValueStr("dungeonMusic");
	        if(!DungeonMusic.equals("")){
	            // A non-empty dungeonMusic overrides the floor music with its second comma field,
	            // so it must hold at least one comma.
	            music=DungeonMusic.split(",",-1)[1];
	        }

			Gm.SOUND.bgmPlay(music);//流し直す
        }

        if(str.equals("teleport")){//脱出(テレポート)
            if(Gm.SAVE_BATTLE_END)Gm.save("Battle end (It returns to the dungeon)");
            Gm.DUNGEON.move("none");

        }else{
            if(Gm.SAVE_BATTLE_END)Gm.save("Battle end (It returns to the dungeon)");

            // eventSecondTime is consumed only when the battle did not end by running.
            if(Gm.DUNGEON.getValueBoolean("eventSecondTime")&&!str.equals("run")){
                Gm.DUNGEON.setValueBoolean("eventSecondTime",false);
                Gm.DUNGEON.move("none");
            }else{
                Gm.DUNGEON.viewSet();
                MP.paintRepaint();//描写
            }
        }

        Gm.EH.clearStopKey();
    }

    private void setBoxItem(){//宝箱アイテムセット

        StringBuffer buf=new StringBuffer("");

        // Each entry has the form rate<>list. The rate is a percent compared against a 1 to 100
        // roll, so 100 always succeeds and 0 never does.
        String[] R=Gm.MONSTER_DATA[FirstMonster].HAVE_ITEM.split("<\\+>");
        int Size=R.length;

        for(int i=0;i<Size;i++){
            String[] R2=R[i].split("<>",-1);
            int Want=Integer.parseInt(R2[0]);

            if(Gm.DEBUG&&Gm.FRAME.DebugView){
                System.out.println("item"+(i+1)+" possession rate: "+Want+"%");
            }

            if(Want>=Gm.dice(1,100)){

                String[] R3=Gm.getCmNum(R2[1]).split(",");

                // One item is picked at random from the list. Picked items are joined with commas
                // into HaveItem, which is empty when nothing was picked.
                int Num=Gm.dice(1,R3.length)-1;

                if(buf.toString().equals("")){
                    buf.append(R3[Num]);
                }else{
                    buf.append(",");
                    buf.append(R3[Num]);
                }
            }
        }

        //アイテムをセット
        HaveItem=buf.toString();
    }

}
