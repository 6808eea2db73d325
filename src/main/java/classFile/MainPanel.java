package classFile;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;
import javax.swing.JPanel;

public class MainPanel extends JPanel {

    private GameMode Gm;
    
    // 半角英数・カウント用正規表現
    public final Pattern H_StrPattern = Pattern.compile("[ -~｡-ﾟ]+");
    
    private boolean Alias = true;                  //描画アルゴリズム判定用フラグ
    private boolean TextAlias = false;             //文字描画アルゴリズム判定用フラグ
    private boolean Rendering = false;             //画像補完方法判定(Bilinearor Bicubic)用フラグ :FALSE=Bicubic,TRUE=Bilinear
    private boolean SelectLoop = true;             //選択時ループ用フラグ
    private boolean StatusMenu = false;            //パーティメニュー判定用フラグ
    private boolean ViewAbility = false;           //パーティメニューステータス表示用フラグ(TRUE =アビリティ表示、FALSE=行動関連表示）
    private boolean ViewCg = false;                //情景画像選択判定用フラグ
    private boolean LocationText = false;          //場所名表示判定用フラグ(TRUEの場合、場所名表示）
    private boolean NotEnterSound = false;         //侵入不可音用フラグ
    private boolean TrapView = false;              //トラップ表示用フラグ
    private boolean[] CgTransparent;               //右クリックで選択
    private boolean[] CgView;                      //右クリックで選択
    private boolean SpellMode;                     //スペルがリストアップと呪文詠唱双方かを判定するフラグ
    /**
     * This grid has the same 20 by 20 shape as MapWest, MapSouth and MapSpace, so any map
     * coordinate used as an index must stay within 0 to 19.
     */
    private boolean[][] MapChecked = new boolean[20][20];    //ＭＡＰ描画判定用フラグ(TRUEの場合、描画しない）

    /**
     * Map sizes and positions are bytes, so they hold -128 to 127. Values used to index the 20 by
     * 20 map arrays must still stay within 0 to 19.
     */
    private byte MapWidth = 0;                     //MAP Witdh
    private byte MapHeight = 0;                    //Map Height
    private byte MapFloor = 0;                     //Map Floor
    private byte LocationX = 0;                    //X座標
    private byte LocationY = 0;                    //Y座標
    private byte LocationDirection = 0;            //方角
    private byte LocationFloor = 0;                //フロア
    private byte[] LocationFloorMinMax = new byte[2];   //フロア限界指定
    private byte TextNum = -1;                     // -1:not 0:MG1 1:MG2
    private byte TextTopNum = -1;                  // -1:not 0:MG1 1:MG2    TOP
    private byte TextUnderNum = -1;                // -1:not 0:MG1 1:MG2    UNDER
    private byte NoFrameTextNum = -1;

    private int MessageLine = 0;                    //SKIPでの表示行数
    private int SelectLine = 0;                     //ＳＥＬＥＣTでの選択開始行
    /**
     * This starts at -1, which is outside any array index range, so it must be checked before it
     * is used as an index.
     */
    private int StatusPc = -1;                      //ステータス表示
    private int MonsterCatalog = -1;                //モンスター図鑑
    private int FontSize = 0;                       //フォントサイズ(描画エリア)
    /**
     * There is no initializer, so this array stays null until it is assigned elsewhere. The same
     * holds for FontWidthAry, SelLinkList, ReadImage and the Cg arrays.
     */
    private int[] Abi;                              //パーティアビリティ
    private int Bonus;                              //アビリティボーナス
    private int Sex;                                //アビリティＧＥＴ用
    private int Alignment;                          //アビリティＧＥＴ用
    private int MonsterSelect = 0;                  //モンスタースコア祖i〆内容変更書きこみ
    private int[] FontWidthAry;                     //フォントの横幅用配列
    private int[] FontHeightAry;                    //文字の縦幅
    private int Select;                             //選択肢の表示カウンタ
    private int Select2;                            //選択肢の表示カウンタ
    private int SelectF;                            /**選択肢表示開始時縦軸数**/
    private int MSelect;
    private int SelectLimit;
    private int SelectFrame;
    private int PartySelectLine = -1;               // -1:カーソル表示なし
    private int[] SelLinkList;                      // XMLからのＬＩＮＫをリストアップする配列
    private int[] SpellSel;
    private int[] CgX;
    private int[] CgY;
    private int[] CgXT;
    private int[] CgYT;
    private int[] MozaicImage;

    private int EventCgW;

    /**
     * These five-slot arrays line up with Text, TextAlign, TextTop, TextUnder and TextLine, which
     * also have five entries, so a change to one size needs the same change to the others.
     */
    private int[] TextSel = new int[5];
    private int[] TextTopLine = new int[5];
    private int[] TextTopSel = new int[5];
    private int[] TextUnderLine = new int[5];
    private int[] TextUnderSel = new int[5];

    private int[] Wall = new int[28];
    private int[] Space = new int[16];

    private double MainWinWidth;            //グラフックス生成時用横幅
    private double MainWinHeight;           //グラフックス生成時用縦幅
    private double FontHeight = 0.0;        //フォント高さ(ＭＡＩＮ画面)

    
    
//テキストボックス表示枠
    private double[] MainWin = new double[6];
//テキストボックス表示枠
    private double[] TextLine = new double[5];

//ダンジョン表示枠
    private double[][] ViewFr = new double[8][6];
    /**
     * DunFr has the same 8 by 6 shape as ViewFr. Keep the two sizes in step.
     */
    private double[][] DunFr  = new double[8][6];

//壁・床表示枠
    private double[][] GroundFrX = new double[10][4];
    /**
     * Each X table is paired with the Y table of the same name and shape, so both must be resized
     * together.
     */
    private double[][] GroundFrY = new double[10][4];
    private double[][] RoofFrX   = new double[10][4];
    private double[][] RoofFrY   = new double[10][4];


    /**
     * The door X and Y tables share the 26 by 4 shape and must change together.
     */
    private double[][] DoorFrX   = new double[26][4];
    private double[][] DoorFrY   = new double[26][4];

//画像&音声ファイル名
    private String BgMode = "none";                         //背景モード:FILE=画像指定、BA=円形黒背景、BB=ダンジョン不可侵エリア、 BC=影響なし  none=未指定
    private String Mode = "";                               //描画モード
    private String ReadBgImageName = "";                    //背景用イメージファイル名
    private String ALine = "";                              //描画時表示文字列
    private String Location = "";
    private String MessageMode = "";                        //入力文字ＭＯＤＥ   MESSAGE=文字     NEXTMESSAGE=文字列（SKIP CLEAR処理向け)
    private String Message = "";                            //文字列
    private String NextMessage = "";                        //文字列（SKIP CLEAR処理向け)
    private String PartyStatus = "";                  //描画時表示文字列
    private String MapLocation = "off";             //冒険の書
    private String StrTmp;                                  //文字列配列Read時一時保存用
    private String MSelectMode = "";
    private String[] MSelectElement;
    private String SelectClassMode;                         //判定項目と数量をセット  FALSE=行動選択　SC=スペルクラス選択（詠唱向け）
    private String StatusSelectClassMode = "";              //スペルクラス選択キー入力抑止用
    private String[] StrAryTmp;                             //文字列配列Read時一時保存用
    private String LinkComment = "";                  //ＬＩＮＫコメント文字列
    private String SelectMode = "";
    private String[] SelectElement;                         //文字列配列（カーソル選択時の判断に使用）
    private String SelectAlign;                             //文字列配列（文字位置変更に使用）
    private String PartySelectMode = "";
    private String SelLinkComment = "";               //ＬＩＮＫコメント文字列
    private String[] ReadImageName;
    private String MessageAlign = "left";                 //文字配列（ＲＩＧＨＴ　ＬＥＦＴ　ＣＥＮＴＥＲ）
    private String ReadEventImageName = "";               //イベント画像用イメージファイル名
    private String ReadFaceImageName = "";                //エネミー画像用イメージファイル名
    private String DungeonImageName = "";                 //ファイル名（壁・床用）
    private String[] SAry = new String[6];

    /**
     * The text slots start as null, not as empty strings, until something writes them.
     */
    private String[] Text = new String[5];                //テキストボックス表示用
    private String[] TextAlign = new String[5];           //文字配列（ＲＩＧＨＴ　ＬＥＦＴ　ＣＥＮＴＥＲ）
    private String[] TextTop = new String[5];             //テキストボックス表示用
    private String[] TextTopAlign = new String[5];        //文字配列（ＲＩＧＨＴ　ＬＥＦＴ　ＣＥＮＴＥＲ）
    private String[] TextUnder = new String[5];           //テキストボックス表示用
    private String[] TextUnderAlign = new String[5];      //文字配列（ＲＩＧＨＴ　ＬＥＦＴ　ＣＥＮＴＥＲ）
    private String[] NoFrameText = new String[5];        //フレームなし表示用

    /**
     * Only the outer 20 by 20 grid is created here. Every cell starts as null until it is
     * assigned, so reads of MapWest, MapSouth and MapSpace must allow for null cells.
     */
    private String[][] MapWest = new String[20][20];            //MAPの壁情報（西側）  格納変数数指定をしないとNullPointerExceptionが発生する。
    private String[][] MapSouth = new String[20][20];            //MAPの壁情報（南側）  格納変数数指定をしないとNullPointerExceptionが発生する。
    private String[][] MapSpace = new String[20][20];            //MAPの空間情報  格納変数数指定をしないとNullPointerExceptionが発生する。

    private ArrayList<String> MList = new ArrayList<String>(); //モンスターデータ(パラメータ確認用)

    //イメージ変数
    private BufferedImage ReadBgImage = null;  //背景用
    private BufferedImage[] ReadImage;
    private BufferedImage ReadEventImage = null;
    private BufferedImage ReadFaceImage = null;

    //グラフィック＆レイヤ変数
    private BufferedImage[] DungeonImage;

    private PcModel Pc;

    /**
     * Both the graphics context and the hidden image start as null and must be created before any
     * drawing uses them.
     */
    private Graphics2D Bg = null;
    private BufferedImage HiddenImage = null;

    private boolean RepaintFlag = false;
    private String Effect = "";

    /**
     * Unlike MList, this list is not created here and stays null until it is assigned.
     */
    private ArrayList< Integer > SelStack;

//フォント変数

    public File FontFile = null;

}
