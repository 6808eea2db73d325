package classFile;

/**
 * Builds the first-person dungeon view: turns the raw wall and floor strings around the party into
 * the byte codes that MainPanel draws.
 */
public class DungeonMode {
    
    private GameMode Gm;//お互い参照
    private byte DungeonNumber;//現在のダンジョン(0~
    private boolean[][][] SecretDoor;//隠し扉が見つかっているかどうか(データ配列[ダンジョン番号][フロア][部屋番号])
    private byte[] MpWall = new byte[28];//壁の種類を格納
    private byte[] MpSpace = new byte[16];//床のタイプを格納(0:地面、1:空間無し、2:落とし穴、4:階段・開いた扉、5:ピット、6:ポータル)
    private String FrontWall = "0";//目の前の壁の状態
    private String LeftWall = "0";
    private String RightWall = "0";
    private String FrontSpace = "0";//目の前の床の状態
    private String LeftSpace = "0";
    private String RightSpace = "0";
    private byte Dfloor;//現在地のフロア
    private byte Dx;//現在地のX座標
    private byte Dy;//現在地のY座標
    private byte Ddirection;//現在の向き
    private int Dvision;//視界
    
    /**
     * 隠し扉の処理を行い、メインパネルに壁と床のデータを設定する
     */
    public void viewSet(){
        MainPanel panel = Gm.FRAME.MP;
        partyLocation();//パーティーの位置を改めてここで設定
        pointCheck("none");//ポイントのチェック
        String[] wallBuffer = new String[32];//壁データ一時格納変数
        String[] spaceBuffer = new String[20];//床データ一時格納変数
        String[] wallBuffer2 = new String[32];//壁データ一時格納変数2(ワープポイント場合用)
        String[] spaceBuffer2 = new String[20];//床データ一時格納変数2(ワープポイント場合用)
        wallBuffer = viewWallSet(Dx, Dy, Ddirection);
        spaceBuffer = viewSpaceSet(Dx, Dy, Ddirection);
        FrontWall = wallBuffer[0];
        LeftWall = wallBuffer[1];
        RightWall = wallBuffer[2];
        FrontSpace = spaceBuffer[4];
        LeftSpace = spaceBuffer[1];
        RightSpace = spaceBuffer[2];
        int[] position = new int[2];//ワープ値格納変数
        // If the cell ahead holds a warp ("W..."), the cells beyond it are taken from the view
        // computed at the warp target, so the player sees through the warp. Only the first warp
        // along the forward line is followed; the later branches handle a warp two or three cells
        // ahead.
        if(!spaceBuffer[0].equals("1")&&wallBuffer[0].equals("0")&&spaceBuffer[4].charAt(0)=='W'){//目の前がワープスペースの場合、一部マップデータをワープ先のもので置き換え
            position = warpPoint(spaceBuffer[4]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            wallBuffer[5] = wallBuffer2[0];
            wallBuffer[6] = wallBuffer2[1];
            wallBuffer[7] = wallBuffer2[2];
            wallBuffer[8] = wallBuffer2[3];
            wallBuffer[9] = wallBuffer2[4];
            wallBuffer[10] = wallBuffer2[5];
            // Source indices 28 to 31 in the warp view are the extra slots beyond the 28 drawn
            // walls; they fill the side walls that shift inward when the view is offset one cell
            // forward.
            wallBuffer[11] = wallBuffer2[28];
            wallBuffer[12] = wallBuffer2[6];
            wallBuffer[13] = wallBuffer2[7];
            wallBuffer[14] = wallBuffer2[29];
            wallBuffer[15] = wallBuffer2[30];
            wallBuffer[16] = wallBuffer2[8];
            wallBuffer[17] = wallBuffer2[9];
            wallBuffer[18] = wallBuffer2[31];
            wallBuffer[19] = wallBuffer2[10];
            wallBuffer[20] = wallBuffer2[11];
            wallBuffer[21] = wallBuffer2[12];
            wallBuffer[22] = wallBuffer2[13];
            wallBuffer[23] = wallBuffer2[14];
            wallBuffer[24] = wallBuffer2[15];
            wallBuffer[25] = wallBuffer2[16];
            wallBuffer[26] = wallBuffer2[17];
            wallBuffer[27] = wallBuffer2[18];
            spaceBuffer[3] = spaceBuffer2[1];
            spaceBuffer[4] = spaceBuffer2[0];
            spaceBuffer[5] = spaceBuffer2[2];
            spaceBuffer[6] = spaceBuffer2[18];
            spaceBuffer[7] = spaceBuffer2[3];
            spaceBuffer[8] = spaceBuffer2[4];
            spaceBuffer[9] = spaceBuffer2[5];
            spaceBuffer[10] = spaceBuffer2[19];
            spaceBuffer[11] = spaceBuffer2[6];
            spaceBuffer[12] = spaceBuffer2[7];
            spaceBuffer[13] = spaceBuffer2[8];
            spaceBuffer[14] = spaceBuffer2[9];
            spaceBuffer[15] = spaceBuffer2[10];
        }
        else if(!spaceBuffer[4].equals("1")&&wallBuffer[5].equals("0")&&spaceBuffer[8].charAt(0)=='W'){
            position = warpPoint(spaceBuffer[8]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            wallBuffer[10] = wallBuffer2[0];
            wallBuffer[12] = wallBuffer2[1];
            wallBuffer[13] = wallBuffer2[2];
            wallBuffer[16] = wallBuffer2[3];
            wallBuffer[17] = wallBuffer2[4];
            wallBuffer[19] = wallBuffer2[5];
            wallBuffer[20] = wallBuffer2[28];
            wallBuffer[21] = wallBuffer2[6];
            wallBuffer[22] = wallBuffer2[7];
            wallBuffer[23] = wallBuffer2[29];
            wallBuffer[24] = wallBuffer2[30];
            wallBuffer[25] = wallBuffer2[8];
            wallBuffer[26] = wallBuffer2[9];
            wallBuffer[27] = wallBuffer2[31];
            spaceBuffer[7] = spaceBuffer2[1];
            spaceBuffer[8] = spaceBuffer2[0];
            spaceBuffer[9] = spaceBuffer2[2];
            spaceBuffer[11] = spaceBuffer2[18];
            spaceBuffer[12] = spaceBuffer2[3];
            spaceBuffer[13] = spaceBuffer2[4];
            spaceBuffer[14] = spaceBuffer2[5];
            spaceBuffer[15] = spaceBuffer2[19];
        }
        else if(!spaceBuffer[8].equals("1")&&wallBuffer[10].equals("0")&&spaceBuffer[13].charAt(0)=='W'){
            position = warpPoint(spaceBuffer[13]);//ワープ先を取得しその位置の情報を取得
            int warpX = position[0];
            int warpY = position[1];
            wallBuffer2 = viewWallSet(warpX, warpY, Ddirection);
            spaceBuffer2 = viewSpaceSet(warpX, warpY, Ddirection);
            wallBuffer[19] = wallBuffer2[0];
            wallBuffer[21] = wallBuffer2[1];
            wallBuffer[22] = wallBuffer2[2];
            wallBuffer[25] = wallBuffer2[3];
            wallBuffer[26] = wallBuffer2[4];
            spaceBuffer[11] = spaceBuffer2[16];
            spaceBuffer[12] = spaceBuffer2[1];
            spaceBuffer[13] = spaceBuffer2[0];
            spaceBuffer[14] = spaceBuffer2[2];
            spaceBuffer[15] = spaceBuffer2[17];
        }
        // Only the first 28 entries are drawn, matching MpWall; the last 4 are spare slots used
        // only for the warp remap.
        int Length = wallBuffer.length - 4;
        for(int i=0;i<Length;i++){
            // Codes "4,d" and "5,d" store a map direction d. They are rotated by the facing so
            // that d becomes relative to the viewer. Facing 0 leaves them unchanged. Example: with
            // Ddirection 1, "4,1" becomes "4,0".
            if(wallBuffer[i].charAt(0)=='4'){//通路の向きを現在の向きに合わせて変換
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    if(Ddirection==1)wallBuffer[i] = "4,3";
                    else if(Ddirection==2)wallBuffer[i]= "4,2";
                    else if(Ddirection==3)wallBuffer[i] = "4,1";
                }else if(b==1){
                    if(Ddirection==1)wallBuffer[i] = "4,0";
                    else if(Ddirection==2)wallBuffer[i]= "4,3";
                    else if(Ddirection==3)wallBuffer[i] = "4,2";
                }else if(b==2){
                    if(Ddirection==1)wallBuffer[i] = "4,1";
                    else if(Ddirection==2)wallBuffer[i]= "4,0";
                    else if(Ddirection==3)wallBuffer[i] = "4,3";
                }else if(b==3){
                    if(Ddirection==1)wallBuffer[i] = "4,2";
                    else if(Ddirection==2)wallBuffer[i]= "4,1";
                    else if(Ddirection==3)wallBuffer[i] = "4,0";
                }
            }
            if(wallBuffer[i].charAt(0)=='5'){//通路の向きを現在の向きに合わせて変換
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    if(Ddirection==1)wallBuffer[i] = "5,3";
                    else if(Ddirection==2)wallBuffer[i]= "5,2";
                    else if(Ddirection==3)wallBuffer[i] = "5,1";
                }else if(b==1){
                    if(Ddirection==1)wallBuffer[i] = "5,0";
                    else if(Ddirection==2)wallBuffer[i]= "5,3";
                    else if(Ddirection==3)wallBuffer[i] = "5,2";
                }else if(b==2){
                    if(Ddirection==1)wallBuffer[i] = "5,1";
                    else if(Ddirection==2)wallBuffer[i]= "5,0";
                    else if(Ddirection==3)wallBuffer[i] = "5,3";
                }else if(b==3){
                    if(Ddirection==1)wallBuffer[i] = "5,2";
                    else if(Ddirection==2)wallBuffer[i]= "5,1";
                    else if(Ddirection==3)wallBuffer[i] = "5,0";
                }
            }
            // Each wall code is reduced to 0 (wall), 1 (none), 2 (door or found secret), 3 (hidden
            // secret) or 4 (secret door just discovered).
            if(wallBuffer[i].equals("1"))MpWall[i] = 1;//壁無し
            else if(wallBuffer[i].equals("2")||wallBuffer[i].charAt(0)=='6')MpWall[i] = 2;
            else if(wallBuffer[i].charAt(0)=='3'){//謎の壁
                String[] b = wallBuffer[i].split(",");
                // The party's "secretDoor" value shifts the wall's difficulty, clamped at 0. For
                // example, "3,5" with a bonus of -7 gives 0.
                b[1] = String.valueOf(Integer.parseInt(b[1])+Gm.PARTY[Gm.getActiveParty()].getValue("secretDoor"));
                if(Integer.parseInt(b[1])<0)b[1] = "0";
                int c = -1;
                // A third field links the wall to one of 64 secret-door slots per floor, so
                // discovery is remembered in SecretDoor. Out-of-range indices fall back to the
                // unlinked path.
                if(b.length==3){//壁に扉の有無のデータが登録されてるか
                    c = Integer.parseInt(b[2]);
                    if(c>=0&&c<=63){//登録されてるデータの数値が範囲内かどうか
                        if(SecretDoor[DungeonNumber][Dfloor][c]){//隠し扉が見つかっている場合
                            MpWall[i] =  2;//隠し扉
                        }else {//隠し扉が見つかっていない場合
                            // Only the three nearest walls (front, left, right) get a discovery
                            // roll. Farther undiscovered linked walls always show as open.
                            if(i>2)MpWall[i] = 1;
                            else{
                                int a = Gm.PARTY[Gm.getActiveParty()].doorsProb(1,b[1]);
                                if(i==0&&Gm.DEBUG&&Gm.FRAME.DebugView)System.out.println("secret door find rate: "+a+"%");
                                // The roll succeeds when the percentage is at least a d100 result.
                                // A rate of 100 or more therefore always finds the door.
                                if(a>=Gm.dice(1, 100))MpWall[i] = 4;//扉発見
                                else MpWall[i] = 1;//発見できず
                            }
                        }
                    }else {c = -1;}//範囲外の場合の例外
                }//c=-1で他の壁との区別
                // An unlinked secret wall is rolled for on every redraw, at every distance. The
                // result is not stored, so it can change between views.
                if(c==-1){//cが-1以外の部分に判定させるため
                    int a = Gm.PARTY[Gm.getActiveParty()].doorsProb(0,b[1]);
                    if(i==0&&Gm.DEBUG&&Gm.FRAME.DebugView)System.out.println("secret door find rate: "+a+"%");
                    if(a>=Gm.dice(1, 100))MpWall[i] = 2;//発見
                    else MpWall[i] = 3;//発見できず
                }
            }else if(wallBuffer[i].charAt(0)=='4'){//通路の処理
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    MpWall[i] = 2;
                }else if(b==2){
                    MpWall[i] = 1;
                }else if(b==1){
                    // These indices are the right-hand walls of each row, so one-way sides 1 and 3
                    // swap meaning there compared with left-hand walls.
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 2;
                    else MpWall[i] = 1;
                }else if(b==3){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 1;
                    else MpWall[i] = 2;
                }
            }else if(wallBuffer[i].charAt(0)=='5'){//通路の処理
                int b = Integer.parseInt(wallBuffer[i].split(",")[1]);
                if(b==0){
                    // Code 5 behaves like 4 but shows its closed side as a solid wall (0) rather
                    // than a door (2).
                    MpWall[i] = 0;
                }else if(b==2){
                    MpWall[i] = 1;
                }else if(b==1){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 0;
                    else MpWall[i] = 1;
                }else if(b==3){
                    if(i==2||i==7||i==13||i==14||i==22||i==23)MpWall[i] = 1;
                    else MpWall[i] = 0;
                }
            }else MpWall[i] = 0;//壁あり
        }
        // Only 16 floor cells are drawn, matching MpSpace; 4 spare slots exist for the warp remap.
        Length = spaceBuffer.length - 4;
        for(int i=0;i<Length;i++){
            // With vision 0, every cell past index 5 is drawn as void, whatever its data.
            if(Dvision==0&&i>5)MpSpace[i] = 1;//空間無し(視界0の場合)
            else if(spaceBuffer[i].charAt(0)=='1'||spaceBuffer[i].equals("a")||spaceBuffer[i].equals("mid-air"))MpSpace[i] = 1;//空間無し
            else if(spaceBuffer[i].charAt(0)=='2')MpSpace[i] = 5;//pit
            else if(spaceBuffer[i].charAt(0)=='3')MpSpace[i] = 2;//落とし穴
            else if(spaceBuffer[i].charAt(0)=='4')MpSpace[i] = 6;//ポータル
            else if(spaceBuffer[i].charAt(0)=='5'||spaceBuffer[i].charAt(0)=='7'||spaceBuffer[i].charAt(0)=='E'||spaceBuffer[i].charAt(0)=='R')MpSpace[i] = 4;//階段
            else if(spaceBuffer[i].charAt(0)=='6'){//扉の処理
                // For a door cell, the third character is its state: '0' is open. The code assumes
                // the string is at least 3 characters long.
                if(spaceBuffer[i].charAt(2)=='0')MpSpace[i] = 4;//開いた扉
                else MpSpace[i] = 0;//閉じた扉
            }
            else MpSpace[i] = 0;//空間あり
        }
        // Both arrays are reused fields, so the panel receives the same instances on every call.
        panel.wallSet(MpWall);
        panel.spaceSet(MpSpace);
    }
        
}
