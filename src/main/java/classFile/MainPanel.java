package classFile;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;
import javax.swing.JPanel;
import com.jhlabs.image.PerspectiveFilter;
import com.jhlabs.image.ScaleFilter;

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

	// Panel that holds the drawing state for the dungeon view. The constructor fills every corner
	// table once, from fixed numbers.
	MainPanel(GameMode Gm, boolean Alias, boolean TextAlias, boolean Rendering) {
		// Each check below only moves a flag away from its field default, so every field ends up
		// equal to its argument.
		this.Gm = Gm;
		// 画像の縮小を行わない場合
		if (Alias == false) this.Alias = false;
		// 文字のスムージングを行う場合
		if (TextAlias == true) this.TextAlias = true;
		// 高品質レンダリングを行う場合
		if (Rendering == true) this.Rendering = true;
		// There are six image slots. Every per-image array below is sized from this length, so one
		// index means the same image in all of them.
		ReadImageName = new String[6]; // メイン画像ファイル名
		ReadImage = new BufferedImage[ReadImageName.length]; // 読込画像
		CgX = new int[ReadImageName.length]; CgY = new int[ReadImageName.length]; // 画像描画座標 x, y軸
		CgXT = new int[ReadImageName.length]; CgYT = new int[ReadImageName.length]; // リアルタイムx, y軸 座標
		CgTransparent = new boolean[ReadImageName.length]; // 画像を透過色変換するか(true)否か(false)
		// The loop below never sets MozaicImage, so each slot keeps Java's zero default, which
		// means no mosaic.
		MozaicImage = new int[ReadImageName.length]; // 画像モザイク 0以外なら, (数値)でモザイク実行
		CgView = new boolean[ReadImageName.length]; // 画像の描画を行うか否か(true:描画する false:非表示)
		for (int i = 0; i < ReadImage.length; i++) {
			ReadImageName[i] = ""; // 画像名初期化
			ReadImage[i] = null; // 画像を消す
			CgX[i] = 0; CgY[i] = 0; // 画像を描画する座標 x, y軸 (画面の左上最上部を0とする)
			CgXT[i] = 0; CgYT[i] = 0; // 画像を描画するリアルタイム座標 x, y軸 (画面の左上最上部を0とする)
			CgTransparent[i] = false; // 画像を透過色変換しない
			CgView[i] = true; // 画像を描画する
		}
		// ダンジョン画像
		DungeonImage = new BufferedImage[5 * 5];
		
		// The panel is 300 x 300, but the dungeon itself stays inside the smaller MainWin box set
		// below.
		MainWinWidth = 300.0; MainWinHeight = 300.0;
		// フォントサイズ配列の要素数を求める
		int n = 0;
		// This counts the even font sizes from 4 to 72 inclusive, giving n = 35 slots.
		for (int i = 4; i <= 72; i += 2) n++;
		FontWidthAry = new int[n]; FontHeightAry = new int[n];
		for (int i = 0; i < FontWidthAry.length; i++) {
			FontWidthAry[i] = 0; FontHeightAry[i] = 0; // 要素数に対応する横幅, 縦幅を求める配列を初期化
		}
		
		/** //////////////////////////ダンジョンを描画する座標の設定///////////////////////////////// **/
		// 実際にダンジョンが描画される範囲 x, y, x1, y1
		MainWin[0] = 40.0; MainWin[1] = 15.0;
		MainWin[2] = 260.0; MainWin[3] = 225.0;
		// Width is 260 - 40 = 220 and height is 225 - 15 = 210. Every frame below is derived from
		// these, so changing MainWin rescales the whole view.
		MainWin[4] = MainWin[2] - MainWin[0]; MainWin[5] = MainWin[3] - MainWin[1]; // 画像サイズ x, y
		// ViewFr[0] is pulled in by 220 / 24 ≈ 9.17 on each side, giving x 49.17..250.83 with the
		// full height 15..225.
		ViewFr[0][0] = MainWin[0] + MainWin[4] / (4.0 * 6.0); ViewFr[0][1] = MainWin[1];
		ViewFr[0][2] = MainWin[2] - MainWin[4] / (4.0 * 6.0); ViewFr[0][3] = MainWin[3];
		ViewFr[0][4] = ViewFr[0][2] - ViewFr[0][0]; ViewFr[0][5] = ViewFr[0][3] - ViewFr[0][1]; // 画像サイズ x, y
		
		ViewFr[1][0] = MainWin[0]; ViewFr[1][1] = MainWin[1] + MainWin[5] / 3.15;
		ViewFr[1][2] = MainWin[2]; ViewFr[1][3] = MainWin[3] - MainWin[5] / 3.15;
		ViewFr[1][4] = ViewFr[1][2] - ViewFr[1][0]; ViewFr[1][5] = ViewFr[1][3] - ViewFr[1][1]; // 画像サイズ x, y
		
		ViewFr[2][0] = MainWin[0]; ViewFr[2][1] = MainWin[1] - MainWin[5] / 24.0;
		ViewFr[2][2] = MainWin[2]; ViewFr[2][3] = MainWin[3] + MainWin[5] / 24.0;
		ViewFr[2][4] = ViewFr[2][2] - ViewFr[2][0]; ViewFr[2][5] = ViewFr[2][3] - ViewFr[2][1]; // 画像サイズ x, y
		
		// ViewFr[3] and ViewFr[4] reach past MainWin and even below zero. ViewFr[3] is x
		// 15.56..284.44, y -20..260, and ViewFr[4] starts at x -253.33. These values are expected,
		// not errors.
		ViewFr[3][0] = MainWin[0] - MainWin[4] / 9.0; ViewFr[3][1] = MainWin[1] - MainWin[5] / 6.0;
		ViewFr[3][2] = MainWin[2] + MainWin[4] / 9.0; ViewFr[3][3] = MainWin[3] + MainWin[5] / 6.0;
		ViewFr[3][4] = ViewFr[3][2] - ViewFr[3][0]; ViewFr[3][5] = ViewFr[3][3] - ViewFr[3][1]; // 画像サイズ x, y
		ViewFr[4][0] = ViewFr[3][0] - ViewFr[3][4]; ViewFr[4][1] = ViewFr[3][1];
		ViewFr[4][2] = ViewFr[3][2] + ViewFr[3][4]; ViewFr[4][3] = ViewFr[3][3];
		ViewFr[4][4] = ViewFr[4][2] - ViewFr[4][0]; ViewFr[4][5] = ViewFr[4][3] - ViewFr[4][1]; // 画像サイズ x, y
		
		// 奥行きごとの壁の範囲
		DunFr[0][0] = ViewFr[0][0] + ViewFr[0][4] / 9.2; DunFr[0][1] = ViewFr[0][1] + ViewFr[0][5] / 9.2;
		DunFr[0][2] = ViewFr[0][2] - ViewFr[0][4] / 9.2; DunFr[0][3] = ViewFr[0][3] - ViewFr[0][5] / 9.2;
		DunFr[0][4] = DunFr[0][2] - DunFr[0][0]; DunFr[0][5] = DunFr[0][3] - DunFr[0][1]; // 画像サイズ x, y
		
		DunFr[1][0] = ViewFr[0][0] + ViewFr[0][4] / 3.6; DunFr[1][1] = ViewFr[0][1] + ViewFr[0][5] / 3.6;
		DunFr[1][2] = ViewFr[0][2] - ViewFr[0][4] / 3.6; DunFr[1][3] = ViewFr[0][3] - ViewFr[0][5] / 3.6;
		DunFr[1][4] = DunFr[1][2] - DunFr[1][0]; DunFr[1][5] = DunFr[1][3] - DunFr[1][1]; // 画像サイズ x, y
		
		DunFr[2][0] = ViewFr[0][0] + ViewFr[0][4] / 2.6; DunFr[2][1] = ViewFr[0][1] + ViewFr[0][5] / 2.6;
		DunFr[2][2] = ViewFr[0][2] - ViewFr[0][4] / 2.6; DunFr[2][3] = ViewFr[0][3] - ViewFr[0][5] / 2.6;
		DunFr[2][4] = DunFr[2][2] - DunFr[2][0]; DunFr[2][5] = DunFr[2][3] - DunFr[2][1]; // 画像サイズ x, y
		
		DunFr[3][0] = ViewFr[0][0] + ViewFr[0][4] / 2.25; DunFr[3][1] = ViewFr[0][1] + ViewFr[0][5] / 2.25;
		DunFr[3][2] = ViewFr[0][2] - ViewFr[0][4] / 2.25; DunFr[3][3] = ViewFr[0][3] - ViewFr[0][5] / 2.25;
		DunFr[3][4] = DunFr[3][2] - DunFr[3][0]; DunFr[3][5] = DunFr[3][3] - DunFr[3][1]; // 画像サイズ x, y
		
		// DunFr[2]の左隣
		DunFr[4][0] = DunFr[2][0] - DunFr[2][4]; DunFr[4][1] = DunFr[2][1];
		DunFr[4][2] = DunFr[2][0]; DunFr[4][3] = DunFr[2][3];
		DunFr[4][4] = DunFr[2][4]; DunFr[4][5] = DunFr[2][5]; // 画像サイズ x, y
		
		// DunFr[2]の右隣
		DunFr[5][0] = DunFr[2][2]; DunFr[5][1] = DunFr[2][1];
		DunFr[5][2] = DunFr[2][2] + DunFr[2][4]; DunFr[5][3] = DunFr[2][3];
		DunFr[5][4] = DunFr[2][4]; DunFr[5][5] = DunFr[2][5]; // 画像サイズ x, y
		
		// DunFr[3]の2つ左
		DunFr[6][0] = DunFr[3][0] - DunFr[3][4] * 2; DunFr[6][1] = DunFr[3][1];
		DunFr[6][2] = DunFr[3][0] - DunFr[3][4]; DunFr[6][3] = DunFr[3][3];
		DunFr[6][4] = DunFr[3][4]; DunFr[6][5] = DunFr[3][5]; // 画像サイズ x, y
		
		// DunFr[3]の2つ右
		DunFr[7][0] = DunFr[3][2] + DunFr[3][4]; DunFr[7][1] = DunFr[3][1];
		DunFr[7][2] = DunFr[3][2] + DunFr[3][4] * 2; DunFr[7][3] = DunFr[3][3];
		DunFr[7][4] = DunFr[3][4]; DunFr[7][5] = DunFr[3][5]; // 画像サイズ x, y
		
		/** //////////////////////////ドアを描画する座標///////////////////////////////// **/
		DoorFrX[0][0] = DunFr[1][0]; DoorFrX[0][1] = DunFr[1][2]; DoorFrX[0][2] = DunFr[1][2]; DoorFrX[0][3] = DunFr[1][0];
		DoorFrY[0][0] = DunFr[1][1]; DoorFrY[0][1] = DunFr[1][1]; DoorFrY[0][2] = DunFr[0][3]; DoorFrY[0][3] = DunFr[0][3];
		
		DoorFrX[1][0] = DunFr[2][0]; DoorFrX[1][1] = DunFr[2][2]; DoorFrX[1][2] = DunFr[2][2]; DoorFrX[1][3] = DunFr[2][0];
		DoorFrY[1][0] = DunFr[2][1]; DoorFrY[1][1] = DunFr[2][1]; DoorFrY[1][2] = DunFr[1][3]; DoorFrY[1][3] = DunFr[1][3];
		
		DoorFrX[2][0] = DunFr[3][0]; DoorFrX[2][1] = DunFr[3][2]; DoorFrX[2][2] = DunFr[3][2]; DoorFrX[2][3] = DunFr[3][0];
		DoorFrY[2][0] = DunFr[3][1]; DoorFrY[2][1] = DunFr[3][1]; DoorFrY[2][2] = DunFr[2][3]; DoorFrY[2][3] = DunFr[2][3];
		
		// Door 3 is inset by a quarter of DunFr[3]'s width (5.60), giving x 144.40..155.60. The
		// operands are double, so / 4 does not truncate.
		DoorFrX[3][0] = DunFr[3][0] + DunFr[3][4] / 4; DoorFrX[3][1] = DunFr[3][2] - DunFr[3][4] / 4; DoorFrX[3][2] = DoorFrX[3][1]; DoorFrX[3][3] = DoorFrX[3][0];
		DoorFrY[3][0] = DunFr[3][1] + DunFr[3][5] / 4; DoorFrY[3][1] = DoorFrY[3][0]; DoorFrY[3][2] = DunFr[3][3]; DoorFrY[3][3] = DoorFrY[3][2];
		
		// 左右のドア
		DoorFrX[4][0] = MainWin[0]; DoorFrX[4][1] = DunFr[1][0] - (DunFr[2][0] - DunFr[1][0]); DoorFrX[4][2] = DoorFrX[4][1]; DoorFrX[4][3] = DoorFrX[4][0];
		DoorFrY[4][0] = DunFr[4][1]; DoorFrY[4][1] = DoorFrY[4][0]; DoorFrY[4][2] = DunFr[1][3]; DoorFrY[4][3] = DoorFrY[4][2];
		
		DoorFrX[5][0] = DunFr[1][2] + (DunFr[2][0] - DunFr[1][0]); DoorFrX[5][1] = MainWin[2]; DoorFrX[5][2] = DoorFrX[5][1]; DoorFrX[5][3] = DoorFrX[5][0];
		DoorFrY[5][0] = DunFr[5][1]; DoorFrY[5][1] = DoorFrY[5][0]; DoorFrY[5][2] = DunFr[1][3]; DoorFrY[5][3] = DoorFrY[5][2];
		
		DoorFrX[6][1] = DunFr[4][0] - (DunFr[3][0] - DunFr[2][0]); DoorFrX[6][0] = DoorFrX[6][1] - DunFr[6][4]; DoorFrX[6][2] = DoorFrX[6][1]; DoorFrX[6][3] = DoorFrX[6][0]; 
		DoorFrY[6][0] = DunFr[6][1]; DoorFrY[6][1] = DoorFrY[6][0]; DoorFrY[6][2] = DunFr[4][3]; DoorFrY[6][3] = DoorFrY[6][2];
		
		DoorFrX[7][1] = DunFr[2][0] - (DunFr[3][0] - DunFr[2][0]); DoorFrX[7][0] = DoorFrX[7][1] - DunFr[6][4]; DoorFrX[7][2] = DoorFrX[7][1]; DoorFrX[7][3] = DoorFrX[7][0];
		DoorFrY[7][0] = DunFr[6][1]; DoorFrY[7][1] = DoorFrY[7][0]; DoorFrY[7][2] = DunFr[4][3]; DoorFrY[7][3] = DoorFrY[7][2];
		
		DoorFrX[8][1] = DunFr[2][2] + (DunFr[3][0] - DunFr[2][0]); DoorFrX[8][0] = DoorFrX[8][1] + DunFr[6][4]; DoorFrX[8][2] = DoorFrX[8][1]; DoorFrX[8][3] = DoorFrX[8][0];
		DoorFrY[8][0] = DunFr[7][1]; DoorFrY[8][1] = DoorFrY[8][0]; DoorFrY[8][2] = DunFr[5][3]; DoorFrY[8][3] = DoorFrY[8][2];
		
		DoorFrX[9][0] = DunFr[5][2] + (DunFr[3][0] - DunFr[2][0]); DoorFrX[9][1] = DoorFrX[9][0] + DunFr[6][4]; DoorFrX[9][2] = DoorFrX[9][1]; DoorFrX[9][3] = DoorFrX[9][0];
		DoorFrY[9][0] = DunFr[7][1]; DoorFrY[9][1] = DoorFrY[9][0]; DoorFrY[9][2] = DunFr[5][3]; DoorFrY[9][3] = DoorFrY[9][2];
		
		// DoorFrX[3]と同じ幅の余白を取った左右の扉
		DoorFrX[10][0] = DunFr[6][0] + (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[10][1] = DunFr[6][2] - (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[10][2] = DoorFrX[10][1]; DoorFrX[10][3] = DoorFrX[10][0];
		DoorFrY[10][0] = DoorFrY[3][0]; DoorFrY[10][1] = DoorFrY[3][1]; DoorFrY[10][2] = DoorFrY[3][2]; DoorFrY[10][3] = DoorFrY[3][3];
		
		DoorFrX[11][0] = DunFr[6][2] + (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[11][1] = DunFr[3][0] - (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[11][2] = DoorFrX[11][1]; DoorFrX[11][3] = DoorFrX[11][0];
		DoorFrY[11][0] = DoorFrY[3][0]; DoorFrY[11][1] = DoorFrY[3][1]; DoorFrY[11][2] = DoorFrY[3][2]; DoorFrY[11][3] = DoorFrY[3][3];
		
		DoorFrX[12][0] = DunFr[3][2] + (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[12][1] = DunFr[7][0] - (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[12][2] = DoorFrX[12][1]; DoorFrX[12][3] = DoorFrX[12][0];
		DoorFrY[12][0] = DoorFrY[3][0]; DoorFrY[12][1] = DoorFrY[3][1]; DoorFrY[12][2] = DoorFrY[3][2]; DoorFrY[12][3] = DoorFrY[3][3];
		
		DoorFrX[13][0] = DunFr[7][0] + (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[13][1] = DunFr[7][2] - (DoorFrX[3][0] - DunFr[3][0]); DoorFrX[13][2] = DoorFrX[13][1]; DoorFrX[13][3] = DoorFrX[13][0];
		DoorFrY[13][0] = DoorFrY[3][0]; DoorFrY[13][1] = DoorFrY[3][1]; DoorFrY[13][2] = DoorFrY[3][2]; DoorFrY[13][3] = DoorFrY[3][3];
		
		// 画面左右端
		DoorFrX[14][0] = MainWin[0]; DoorFrX[14][1] = (double)ViewFr[0][0] - 1; DoorFrX[14][2] = DoorFrX[14][1]; DoorFrX[14][3] = DoorFrX[14][0]; // 左側
		// The top edge slopes: y is 59.13 at the left corner and 63.46 at the right. The right
		// edge stops one unit short of ViewFr[0][0], at 48.17. Door 15 mirrors this.
		DoorFrY[14][0] = DunFr[1][1] - (DunFr[1][1] - (double)DunFr[0][1]) / 2.5; DoorFrY[14][1] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) / 4 - 1; DoorFrY[14][2] = MainWin[3]; DoorFrY[14][3] = DoorFrY[14][2];
		
		DoorFrX[15][0] = (double)ViewFr[0][2] + 1; DoorFrX[15][1] = MainWin[2]; DoorFrX[15][2] = DoorFrX[15][1]; DoorFrX[15][3] = DoorFrX[15][0]; // 右側
		DoorFrY[15][0] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) / 4 - 1; DoorFrY[15][1] = DunFr[1][1] - (DunFr[1][1] - (double)DunFr[0][1]) / 2.5; DoorFrY[15][2] = MainWin[3]; DoorFrY[15][3] = DoorFrY[15][2];
		
		// DunFr[0]の左右の壁面
		DoorFrX[16][0] = DunFr[0][0] + DunFr[0][4] / 12; DoorFrX[16][1] = DunFr[0][0] + DunFr[0][4] / 6.8; DoorFrX[16][2] = DoorFrX[16][1]; DoorFrX[16][3] = DoorFrX[16][0];
		// These are side-wall trapezoids. Each right-side entry mirrors its left twin by swapping
		// corners 0/1 and 2/3 and using the same divisors.
		DoorFrY[16][0] = DunFr[0][3] - DunFr[0][5] / 1.387; DoorFrY[16][1] = DunFr[0][3] - DunFr[0][5] / 1.457; DoorFrY[16][2] = DunFr[0][3] - DunFr[0][5] / 6.65; DoorFrY[16][3] = DunFr[0][3] - DunFr[0][5] / 11.7;
		
		DoorFrX[17][0] = DunFr[0][2] - DunFr[0][4] / 6.8; DoorFrX[17][1] = DunFr[0][2] - DunFr[0][4] / 12; DoorFrX[17][2] = DoorFrX[17][1]; DoorFrX[17][3] = DoorFrX[17][0];
		DoorFrY[17][0] = DunFr[0][3] - DunFr[0][5] / 1.457; DoorFrY[17][1] = DunFr[0][3] - DunFr[0][5] / 1.387; DoorFrY[17][2] = DunFr[0][3] - DunFr[0][5] / 11.7; DoorFrY[17][3] = DunFr[0][3] - DunFr[0][5] / 6.65;
		
		// DunFr[1]の左右の壁面
		DoorFrX[18][0] = DunFr[1][0] + DunFr[1][4] / 10; DoorFrX[18][1] = DunFr[1][0] + DunFr[1][4] / 5.8; DoorFrX[18][2] = DoorFrX[18][1]; DoorFrX[18][3] = DoorFrX[18][0];
		DoorFrY[18][0] = DunFr[1][3] - DunFr[1][5] / 1.4; DoorFrY[18][1] = DunFr[1][3] - DunFr[1][5] / 1.48; DoorFrY[18][2] = DunFr[1][3] - DunFr[1][5] / 5.7; DoorFrY[18][3] = DunFr[1][3] - DunFr[1][5] / 9.6;
		
		DoorFrX[19][0] = DunFr[1][2] - DunFr[1][4] / 5.8; DoorFrX[19][1] = DunFr[1][2] - DunFr[1][4] / 10; DoorFrX[19][2] = DoorFrX[19][1]; DoorFrX[19][3] = DoorFrX[19][0];
		DoorFrY[19][0] = DunFr[1][3] - DunFr[1][5] / 1.48; DoorFrY[19][1] = DunFr[1][3] - DunFr[1][5] / 1.4; DoorFrY[19][2] = DunFr[1][3] - DunFr[1][5] / 9.6; DoorFrY[19][3] = DunFr[1][3] - DunFr[1][5] / 5.7;
		
		// DunFr[2]の左右の壁面
		DoorFrX[20][0] = DunFr[2][0] + DunFr[2][4] / 10; DoorFrX[20][1] = DunFr[2][0] + DunFr[2][4] / 5.8; DoorFrX[20][2] = DoorFrX[20][1]; DoorFrX[20][3] = DoorFrX[20][0];
		DoorFrY[20][0] = DunFr[2][3] - DunFr[2][5] / 1.4; DoorFrY[20][1] = DunFr[2][3] - DunFr[2][5] / 1.48; DoorFrY[20][2] = DunFr[2][3] - DunFr[2][5] / 5.7; DoorFrY[20][3] = DunFr[2][3] - DunFr[2][5] / 9.6;
		
		DoorFrX[21][0] = DunFr[2][2] - DunFr[2][4] / 5.8; DoorFrX[21][1] = DunFr[2][2] - DunFr[2][4] / 10; DoorFrX[21][2] = DoorFrX[21][1]; DoorFrX[21][3] = DoorFrX[21][0];
		DoorFrY[21][0] = DunFr[2][3] - DunFr[2][5] / 1.48; DoorFrY[21][1] = DunFr[2][3] - DunFr[2][5] / 1.4; DoorFrY[21][2] = DunFr[2][3] - DunFr[2][5] / 9.6; DoorFrY[21][3] = DunFr[2][3] - DunFr[2][5] / 5.7;
		
		// 画面左右端の側面
		DoorFrX[22][0] = MainWin[0]; DoorFrX[22][1] = MainWin[0] + (DunFr[4][0] - MainWin[0]) / 2.2; DoorFrX[22][2] = DoorFrX[22][1]; DoorFrX[22][3] = DoorFrX[22][0]; // 左
		DoorFrY[22][0] = DunFr[4][1]; DoorFrY[22][1] = DunFr[1][1] + DunFr[1][5] / 3.55; DoorFrY[22][2] = DunFr[1][3] - DunFr[1][5] / 6.2; DoorFrY[22][3] = ViewFr[1][3];
		
		DoorFrX[23][0] = MainWin[2] - (MainWin[2] - DunFr[5][2]) / 2.2; DoorFrX[23][1] = MainWin[2]; DoorFrX[23][2] = DoorFrX[23][1]; DoorFrX[23][3] = DoorFrX[23][0]; // 右
		DoorFrY[23][0] = DunFr[1][1] + DunFr[1][5] / 3.55; DoorFrY[23][1] = DunFr[4][1]; DoorFrY[23][2] = ViewFr[1][3]; DoorFrY[23][3] = DunFr[1][3] - DunFr[1][5] / 6.2;
		
		// DunFr[4], DunFr[5]の範囲
		DoorFrX[24][0] = DunFr[4][0] + DunFr[4][4] / 3.5; DoorFrX[24][1] = DunFr[4][0] + DunFr[4][4] / 1.7; DoorFrX[24][2] = DoorFrX[24][1]; DoorFrX[24][3] = DoorFrX[24][0];
		DoorFrY[24][0] = DunFr[4][3] - DunFr[4][5] / 1.33; DoorFrY[24][1] = DunFr[4][3] - DunFr[4][5] / 1.45; DoorFrY[24][2] = DunFr[4][3] - DunFr[4][5] / 5.0; DoorFrY[24][3] = DunFr[4][3] - DunFr[4][5] / 9.7;
		
		// DunFr[4][4] and DunFr[5][4] are both copies of DunFr[2][4], so this mirror of door 24 is
		// exact.
		DoorFrX[25][0] = DunFr[5][2] - DunFr[4][4] / 1.7; DoorFrX[25][1] = DunFr[5][2] - DunFr[4][4] / 3.5; DoorFrX[25][2] = DoorFrX[25][1]; DoorFrX[25][3] = DoorFrX[25][0];
		DoorFrY[25][0] = DunFr[4][3] - DunFr[4][5] / 1.45; DoorFrY[25][1] = DunFr[4][3] - DunFr[4][5] / 1.33; DoorFrY[25][2] = DunFr[4][3] - DunFr[4][5] / 9.7; DoorFrY[25][3] = DunFr[4][3] - DunFr[4][5] / 5.0;
		
		/** //////////////////////////左右の横カベ///////////////////////////////// **/
		ViewFr[5][0] = DunFr[0][0] - DunFr[0][4]; ViewFr[5][1] = DunFr[0][1];
		ViewFr[5][2] = DunFr[0][2] + DunFr[0][4]; ViewFr[5][3] = DunFr[0][3];
		ViewFr[5][4] = ViewFr[5][2] - ViewFr[5][0]; ViewFr[5][5] = DunFr[5][3] - DunFr[5][1]; // 画像サイズ x, y
	
		ViewFr[6][0] = DunFr[1][0] - DunFr[1][4]; ViewFr[6][1] = DunFr[1][1];
		ViewFr[6][2] = DunFr[1][2] + DunFr[1][4]; ViewFr[6][3] = DunFr[1][3];
		ViewFr[6][4] = ViewFr[6][2] - ViewFr[6][0]; ViewFr[6][5] = ViewFr[6][3] - ViewFr[6][1]; // 画像サイズ x, y
		
		ViewFr[7][0] = DunFr[4][0] - DunFr[4][4]; ViewFr[7][1] = DunFr[4][1];
		ViewFr[7][2] = DunFr[5][2] + DunFr[4][4]; ViewFr[7][3] = DunFr[4][3];
		ViewFr[7][4] = ViewFr[7][2] - ViewFr[7][0]; ViewFr[7][5] = ViewFr[7][3] - ViewFr[7][1]; // 画像サイズ x, y
		
		/** //////////////////////////地面と天井の座標///////////////////////////////// **/
		GroundFrX[0][0] = DunFr[0][0] + DunFr[0][4] / 8.3; GroundFrX[0][1] = DunFr[0][2] - DunFr[0][4] / 8.3; GroundFrX[0][2] = ViewFr[0][2] - ViewFr[0][4] / 6; GroundFrX[0][3] = ViewFr[0][0] + ViewFr[0][4] / 6; // 地面
		GroundFrY[0][0] = DunFr[0][3] + (ViewFr[0][3] - DunFr[0][3]) / 2; GroundFrY[0][1] = GroundFrY[0][0]; GroundFrY[0][2] = ViewFr[0][3]; GroundFrY[0][3] = GroundFrY[0][2];
		RoofFrX[0][0] = ViewFr[0][0] + ViewFr[0][4] / 6;  RoofFrX[0][1] = ViewFr[0][2] - ViewFr[0][4] / 6; RoofFrX[0][2] = DunFr[0][2] - DunFr[0][4] / 8.3; RoofFrX[0][3] = DunFr[0][0] + DunFr[0][4] / 8.3; // 天井
		RoofFrY[0][0] = ViewFr[0][1]; RoofFrY[0][1] = RoofFrY[0][0]; RoofFrY[0][2] = DunFr[0][1] - (DunFr[0][1] - ViewFr[0][1]) / 2; RoofFrY[0][3] = RoofFrY[0][2];
		
		GroundFrX[1][0] = DunFr[1][0] + DunFr[1][4] / 9.8; GroundFrX[1][1] = DunFr[1][2] - DunFr[1][4] / 9.8; GroundFrX[1][2] = DunFr[0][2] - DunFr[0][4] / 4.65; GroundFrX[1][3] = DunFr[0][0] + DunFr[0][4] / 4.65; // 地面 0, 1台形
		// The floor band sits at 3/12 and 8/12 of the gap between two depths' bottom edges. The
		// operand is a double, so * 3 / 12 does not truncate. This gives y 175.54 and 190.33, and
		// the roof mirrors it at 49.67 and 64.46.
		GroundFrY[1][0] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 3 / 12; GroundFrY[1][1] = GroundFrY[1][0]; GroundFrY[1][2] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 8 / 12; GroundFrY[1][3] = GroundFrY[1][2];
		RoofFrX[1][0] = DunFr[0][0] + DunFr[0][4] / 4.65; RoofFrX[1][1] = DunFr[0][2] - DunFr[0][4] / 4.65; RoofFrX[1][2] = DunFr[1][2] - DunFr[1][4] / 9.8; RoofFrX[1][3] = DunFr[1][0] + DunFr[1][4] / 9.8; // 天井
		RoofFrY[1][0] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 8 / 12; RoofFrY[1][1] = RoofFrY[1][0]; RoofFrY[1][2] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 3 / 12; RoofFrY[1][3] = RoofFrY[1][2];
		
		GroundFrX[2][0] = DunFr[2][0] + DunFr[2][4] / 11.5; GroundFrX[2][1] = DunFr[2][2] - DunFr[2][4] / 11.5; GroundFrX[2][2] = DunFr[1][2] - DunFr[1][4] / 4.5; GroundFrX[2][3] = DunFr[1][0] + DunFr[1][4] / 4.5; // 地面 1, 2台形
		GroundFrY[2][0] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 3 / 12; GroundFrY[2][1] = GroundFrY[2][0]; GroundFrY[2][2] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 8 / 12; GroundFrY[2][3] = GroundFrY[2][2];
		RoofFrX[2][0] = DunFr[1][0] + DunFr[1][4] / 4.5; RoofFrX[2][1] = DunFr[1][2] - DunFr[1][4] / 4.5; RoofFrX[2][2] = DunFr[2][2] - DunFr[2][4] / 11.5; RoofFrX[2][3] = DunFr[2][0] + DunFr[2][4] / 11.5; // 天井
		RoofFrY[2][0] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 8 / 12; RoofFrY[2][1] = RoofFrY[2][0]; RoofFrY[2][2] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 3 / 12; RoofFrY[2][3] = RoofFrY[2][2];
		
		GroundFrX[3][0] = DunFr[3][0] + DunFr[3][4] / 13; GroundFrX[3][1] = DunFr[3][2] - DunFr[3][4] / 13; GroundFrX[3][2] = DunFr[2][2] - DunFr[2][4] / 4.5; GroundFrX[3][3] = DunFr[2][0] + DunFr[2][4] / 4.5; // 地面 2, 3台形
		GroundFrY[3][0] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 3 / 12; GroundFrY[3][1] = GroundFrY[3][0]; GroundFrY[3][2] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 8 / 12; GroundFrY[3][3] = GroundFrY[3][2];
		RoofFrX[3][0] = DunFr[2][0] + DunFr[2][4] / 4.5; RoofFrX[3][1] = DunFr[2][2] - DunFr[2][4] / 4.5; RoofFrX[3][2] = DunFr[3][2] - DunFr[3][4] / 13; RoofFrX[3][3] = DunFr[3][0] + DunFr[3][4] / 13; // 天井
		RoofFrY[3][0] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 8 / 12; RoofFrY[3][1] = RoofFrY[3][0]; RoofFrY[3][2] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 3 / 12; RoofFrY[3][3] = RoofFrY[3][2];
		
		// 左 地面(画面左-DunFr[1][0])
		GroundFrX[4][0] = MainWin[0];
		// The strip runs from the window's left edge to DunFr[1][0], a span of 65.19. Dividing by
		// 1.85 and 4.15 gives x 75.24 and 55.71.
		GroundFrX[4][1] = MainWin[0] + (DunFr[1][0] - MainWin[0]) / 1.85;
		GroundFrX[4][2] = MainWin[0] + (DunFr[1][0] - MainWin[0]) / 4.15;
		GroundFrX[4][3] = GroundFrX[4][0];
		GroundFrY[4][0] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 3 / 12;
		GroundFrY[4][1] = GroundFrY[4][0];
		GroundFrY[4][2] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 8 / 12;
		GroundFrY[4][3] = GroundFrY[4][2];
		// 左 天井(画面左-DunFr[1][0])
		RoofFrX[4][0] = MainWin[0];
		RoofFrX[4][1] = MainWin[0] + (DunFr[1][0] - MainWin[0]) / 4.15;
		RoofFrX[4][2] = MainWin[0] + (DunFr[1][0] - MainWin[0]) / 1.85;
		RoofFrX[4][3] = RoofFrX[4][0];
		RoofFrY[4][0] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 8 / 12;
		RoofFrY[4][1] = RoofFrY[4][0];
		RoofFrY[4][2] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 3 / 12;
		RoofFrY[4][3] = RoofFrY[4][2];
		
		// 右 地面(画面右-DunFr[1][2])
		GroundFrX[5][0] = MainWin[2] - (MainWin[2] - DunFr[1][2]) / 1.85;
		GroundFrX[5][1] = MainWin[2];
		GroundFrX[5][2] = GroundFrX[5][1];
		GroundFrX[5][3] = MainWin[2] - (MainWin[2] - DunFr[1][2]) / 4.15;
		GroundFrY[5][0] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 3 / 12;
		GroundFrY[5][1] = GroundFrY[5][0];
		GroundFrY[5][2] = DunFr[1][3] + (DunFr[0][3] - DunFr[1][3]) * 8 / 12;
		GroundFrY[5][3] = GroundFrY[5][2];
		// 右 天井(画面右-DunFr[1][2])
		RoofFrX[5][0] = MainWin[2] - (MainWin[2] - DunFr[1][2]) / 4.15;
		RoofFrX[5][1] = MainWin[2];
		// GroundFrX[5][1] already holds MainWin[2], so this corner sits on the right edge. It must
		// stay after that line.
		RoofFrX[5][2] = GroundFrX[5][1];
		RoofFrX[5][3] = MainWin[2] - (MainWin[2] - DunFr[1][2]) / 1.85;
		RoofFrY[5][0] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 8 / 12;
		RoofFrY[5][1] = RoofFrY[5][0];
		RoofFrY[5][2] = DunFr[1][1] - (DunFr[1][1] - DunFr[0][1]) * 3 / 12;
		RoofFrY[5][3] = RoofFrY[5][2];
		
		// 左奥 地面(画面左-DunFr[2][0])
		GroundFrX[6][0] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 2.18;
		GroundFrX[6][1] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 1.24;
		GroundFrX[6][2] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 1.52;
		GroundFrX[6][3] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 4.95;
		GroundFrY[6][0] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 3 / 12;
		GroundFrY[6][1] = GroundFrY[6][0];
		GroundFrY[6][2] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 8 / 12;
		GroundFrY[6][3] = GroundFrY[6][2];
		// 左奥 天井(画面左-DunFr[2][0])
		RoofFrX[6][0] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 4.95;
		RoofFrX[6][1] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 1.52;
		RoofFrX[6][2] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 1.24;
		RoofFrX[6][3] = MainWin[0] + (DunFr[2][0] - MainWin[0]) / 2.18;
		RoofFrY[6][0] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 8 / 12;
		RoofFrY[6][1] = RoofFrY[6][0];
		RoofFrY[6][2] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 3 / 12;
		RoofFrY[6][3] = RoofFrY[6][2];
		
		// 右奥 地面(画面右-DunFr[2][2])
		GroundFrX[7][0] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 1.24;
		GroundFrX[7][1] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 2.18;
		GroundFrX[7][2] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 4.95;
		GroundFrX[7][3] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 1.52;
		GroundFrY[7][0] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 3 / 12;
		GroundFrY[7][1] = GroundFrY[7][0];
		GroundFrY[7][2] = DunFr[2][3] + (DunFr[1][3] - DunFr[2][3]) * 8 / 12;
		GroundFrY[7][3] = GroundFrY[7][2];
		// 右奥 天井(画面右-DunFr[2][2])
		RoofFrX[7][0] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 1.52;
		RoofFrX[7][1] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 4.95;
		RoofFrX[7][2] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 2.18;
		RoofFrX[7][3] = MainWin[2] - (MainWin[2] - DunFr[2][2]) / 1.24;
		RoofFrY[7][0] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 8 / 12;
		RoofFrY[7][1] = RoofFrY[7][0];
		RoofFrY[7][2] = DunFr[2][1] - (DunFr[2][1] - DunFr[1][1]) * 3 / 12;
		RoofFrY[7][3] = RoofFrY[7][2];
		
		// 左 地面(DunFr[6][0]-DunFr[3][0])
		GroundFrX[8][0] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 2.12;
		GroundFrX[8][1] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 1.24;
		GroundFrX[8][2] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 1.54;
		GroundFrX[8][3] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 4.95;
		GroundFrY[8][0] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 3 / 12;
		GroundFrY[8][1] = GroundFrY[8][0];
		GroundFrY[8][2] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 8 / 12;
		GroundFrY[8][3] = GroundFrY[8][2];
		// 左 天井(DunFr[6][0]-DunFr[3][0])
		RoofFrX[8][0] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 4.95;;
		RoofFrX[8][1] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 1.54;
		RoofFrX[8][2] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 1.24;
		RoofFrX[8][3] = DunFr[6][0] + (DunFr[3][0] - DunFr[6][0]) / 2.12;
		RoofFrY[8][0] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 8 / 12;;
		RoofFrY[8][1] = RoofFrY[8][0];
		RoofFrY[8][2] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 3 / 12;;
		RoofFrY[8][3] = RoofFrY[8][2];
		
		// 右 地面(DunFr[3][2]-DunFr[7][2])
		GroundFrX[9][0] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 1.24;
		GroundFrX[9][1] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 2.12;
		GroundFrX[9][2] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 4.95;
		GroundFrX[9][3] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 1.54;
		GroundFrY[9][0] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 3 / 12;
		GroundFrY[9][1] = GroundFrY[9][0];
		GroundFrY[9][2] = DunFr[3][3] + (DunFr[2][3] - DunFr[3][3]) * 8 / 12;
		GroundFrY[9][3] = GroundFrY[9][2];
		// 右 天井(DunFr[3][2]-DunFr[7][2])
		RoofFrX[9][0] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 1.54;
		RoofFrX[9][1] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 4.95;
		RoofFrX[9][2] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 2.12;
		RoofFrX[9][3] = DunFr[7][2] - (DunFr[7][2] - DunFr[3][2]) / 1.24;
		RoofFrY[9][0] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 8 / 12;
		RoofFrY[9][1] = RoofFrY[9][0];
		RoofFrY[9][2] = DunFr[3][1] - (DunFr[3][1] - DunFr[2][1]) * 3 / 12;
		RoofFrY[9][3] = RoofFrY[9][2];
	}

	// メインパネルクラス
	/**
	 *  攻撃ステータス冒頭テキスト取得
	 * @param num 攻撃ステータスID
	 * @return
	 */
	public String getAttackAddStr(int num) {
		String rtnstr = "";
		if(num == 0) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_KNOCK_OUT");
		else if(num == 1) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_CRITICAL");
		else if(num == 2) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_ASLEEP");
		else if(num == 3) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_PARALYSIS");
		else if(num == 4) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_STONE");
		else if(num == 5) rtnstr = Gm.DEFAULT_MESAGE.get("AT_ADD_POISON");
		else return "";

		//確保された領域を超える場合は省略
		return strCut(rtnstr,6);
	}

	/**
	 * フォントサイズチェンジ
	 */
	public void changeFontSize() {

		if(Gm.FRAME == null) return;

		//フォントサイズ決定
		int size = Gm.FRAME.getValue("sizeNow");
		// This image only supplies a Graphics2D for font metrics.
		Graphics2D g = new BufferedImage(size,size,BufferedImage.TYPE_INT_BGR).createGraphics();
		int cnt2 = 0;
		Font font = null;

		if(FontFile == null && Gm.FONT_NAME.indexOf(".ttf") > -1) FontFile = new File(Gm.DIR_PATH + "font/" + Gm.FONT_NAME);

		// Measured only once: sizes 4 to 72 in steps of 2 fill 35 slots, so both arrays need at
		// least 35 entries.
		if(FontWidthAry[0] == 0) {
			for(int fontsize = 4; fontsize <= 72; fontsize = fontsize + 2) {
				if(Gm.FONT_NAME.indexOf(".ttf") > -1) {
					try {
						font = Font.createFont(Font.TRUETYPE_FONT, FontFile).deriveFont(Font.PLAIN, fontsize);
					} catch (Exception e) {
						// If the font file cannot be loaded, the font is looked up by name
						// instead.
						font =  new Font(Gm.FONT_NAME,Font.PLAIN,fontsize);
					}
				}
				else font =  new Font(Gm.FONT_NAME,Font.PLAIN,fontsize);

				g.setFont(font);
				FontMetrics metrics = g.getFontMetrics(font);
				FontWidthAry[cnt2] = metrics.charWidth('a');
				FontHeightAry[cnt2] = metrics.getHeight();
				cnt2++;
			}
		}

		cnt2 = 0;
		for(int cnt = 0; cnt < FontWidthAry.length; cnt++)
		{
			// Picks the largest measured size whose 'a' width stays within size/60; index n is
			// point size 4+2n. If index 3 (size 10) is first too wide, size 8 is used; if even
			// size 4 is too wide, 4 is kept.
			if(FontWidthAry[cnt] > size / 60) {
				if(cnt == 0) {
					FontSize = 4;
					cnt2 = cnt;
				} else {
					FontSize = 4 + (cnt - 1) * 2;
					cnt2 = cnt - 1;
				}
				break;

			} else if(cnt == FontWidthAry.length-1) {
				FontSize = 4 + cnt * 2;
				cnt2 = cnt;
			}
		}

		//フォント高さ比率計算
		FontHeight = (size * 0.89) / (24.0 * FontHeightAry[cnt2]);

		font = null;
		g = null;
	}

	/**
	 * 再描画起動
	 */
	public void paintRepaint() {
		RepaintFlag = true;
		repaint();
	}

	// Swing panel that renders the whole game screen into a cached off-screen image and copies it to
	// the window. All of its display state is held in the fields below.
	//************************************************************************
	//描画処理
	//************************************************************************
	@Override
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		GameFrame Frame = Gm.FRAME;
		g2.setColor(Color.black);	//黒塗りつぶし

		Dimension wSize = this.getSize();	//ウィンドウサイズ
		int sizeNow = Frame.getValue("sizeNow");
		int depX = 0;	//表示領域の横オフセット
		int depY = 0;	//表示領域の縦オフセット
		//非正方形画面にあわせて表示領域を中央寄せ
		if(wSize.width > sizeNow) depX = (wSize.width - sizeNow) / 2;
		if(wSize.height > sizeNow) depY = (wSize.height - sizeNow) / 2;
		/*
		 * 隠しBGが存在し、RepaintFlagが立っていない場合は、隠し画像をそのまま描画する
		 */
		if(Bg == null || HiddenImage == null || RepaintFlag) {
			// The flag is cleared before drawing, so one request causes exactly one rebuild.
			RepaintFlag = false;
			//拡大率算出
			double rateX = sizeNow / MainWinWidth;
			double rateY = sizeNow / MainWinHeight;
			// A fresh image the size of the whole window is made on every rebuild. TYPE_INT_BGR
			// has no alpha, so the image starts fully black.
			HiddenImage  = new BufferedImage(wSize.width, wSize.height, BufferedImage.TYPE_INT_BGR);
			Bg = HiddenImage.createGraphics();
			// (sizeNow - 300) / 200 is integer division and truncates before the cast. sizeNow 300
			// to 499 gives Stroke 2.0, 500 to 699 gives 4.0, and 700 gives 6.0. Stroke2 steps the
			// same way: 1.0, 2.0, 3.0.
			float Stroke = 2.0f + (float)((sizeNow - 300) / 200) * 2.0f;
			float Stroke2 = 1.0f + (float)((sizeNow - 300) / 200);
			Bg.setColor(Color.white);
			//描画品質調整
			//アンチエイリアス
			if(Alias) Bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			else Bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			//テキストアンチエイリアス
			if(TextAlias) Bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			else Bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			//レンダリング
			if(Rendering) Bg.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			else Bg.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

			// FontSize 0 is treated as unset, so changeFontSize runs before the font is built.
			if(FontSize == 0) {
				changeFontSize();
			}
			Font seFont;
			// A font name containing ".ttf" loads FontFile as a TrueType font on every rebuild.
			// Any exception while doing so falls back to a logical font by name.
			if(Gm.FONT_NAME.indexOf(".ttf") > -1) {
				try {
					//フォントの作成
					seFont = Font.createFont(Font.TRUETYPE_FONT, FontFile).deriveFont(Font.PLAIN, FontSize);
				}  catch (Exception e) {
					//作成されない場合にはフォント名から作成
					seFont = new Font(Gm.FONT_NAME, Font.PLAIN, FontSize);
				}
			}
			else {
				seFont = new Font(Gm.FONT_NAME, Font.PLAIN, FontSize);
			}
			Bg.setFont(seFont);
			FontMetrics fm =	Bg.getFontMetrics(seFont);
			// The width of 'a' is used as a fixed column width for all column-based layout.
			int wid = fm.charWidth('a');
			int hei = fm.getHeight();
			// Line pitch is the font height times FontHeight, rounded up: hei 16 with FontHeight
			// 1.25 gives 20. FontHeight 0 gives 0, so every line would land on the same baseline.
			int hei2 = (int)Math.ceil((double)hei * FontHeight);
			double x = 0, y = 0, wi = MainWin[4] * rateX, hi = MainWin[5] * rateY;
			//背景画像セット
			if(BgMode.indexOf("graphic") > -1) {
				if(ReadBgImage != null) {
					double fWi = ReadBgImage.getWidth();
					double fHi = ReadBgImage.getHeight();
					double frX, frY;
					if(BgMode.indexOf("graphicFull") > -1) {
						frX = MainWinWidth / fWi;
						frY = MainWinHeight / fHi;
					}
					else {
						frX = MainWin[4] / fWi;
						frY = MainWin[5] / fHi;
					}
					AffineTransform amg = new AffineTransform();
					amg.setToScale(frX * rateX, frY * rateY);
					// translate works in pre-scale units, so each offset is divided by the image
					// scale. After scaling by frX * rateX, the image lands at MainWin[0] * rateX
					// pixels. The "graphicFull" variants are not translated and start at the
					// origin.
					if(BgMode.equals("graphic")) amg.translate(MainWin[0] / frX, MainWin[1] / frY);
					Bg.drawImage(ReadBgImage, amg, this);
				}
			}
			else if(BgMode.equals("map") && Gm.getValueBoolean("mapView")) {
				//Mapモード
				paintMap(wSize, seFont, Stroke2, rateX, rateY);
			}
			else if(BgMode.equals("dungeon")) {
				if(Gm.getValue("dungeonImg") > 0) {
					//画像イメージ
					paintDungeonGraphic(rateX, rateY);
				}
				else {
					//ワイヤーフレーム
					paintDungeonWireFrame(rateX, rateY, Stroke2);
				}
			}
			// Example: with DunFr[1][0] - DunFr[0][0] = 20 and DunFr[0][3] - DunFr[1][3] = 20,
			// frameSize is 40 / 8 = 5.0. It is computed in every mode but is read only by the
			// full-frame border.
			double frameSize = (DunFr[1][0] - DunFr[0][0] + DunFr[0][3] - DunFr[1][3]) / 8.0;		//枠幅指定

			// Four black fills mask everything outside MainWin[0..3], read as left, top, right and
			// bottom edges. This hides any background or dungeon drawing that spilled past the
			// window. The white rounded border then sits Stroke pixels outside it.
			if(BgMode.equals("frame") || BgMode.equals("graphic") || BgMode.equals("dungeon")){
				//ダンジョンメッセージ枠
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(0,0,MainWin[0] * rateX,wSize.height));
				Bg.fill(new Rectangle2D.Double(MainWin[2] * rateX,0,wSize.width - (MainWin[2] * rateX),wSize.height));
				Bg.fill(new Rectangle2D.Double(0,0,MainWinWidth * rateX, MainWin[1] * rateY));
				Bg.fill(new Rectangle2D.Double(0,MainWin[3] * rateY, MainWinWidth * rateX, wSize.height - (MainWin[3] * rateY)));
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.setColor(Color.white);
				Bg.draw(new RoundRectangle2D.Double(MainWin[0] * rateX - Stroke, MainWin[1] * rateY - Stroke, MainWin[4] * rateX + Stroke*2, MainWin[5] * rateY + Stroke*2, Stroke*3, Stroke*3));
			}

			if(BgMode.equals("map") || BgMode.equals("frameFull") || BgMode.equals("graphicFullFrame")) {
				//枠全画面表示
				double fullWi = (MainWinWidth - MainWinWidth / 24) * rateX;
				double fullHi = (MainWinHeight - MainWinHeight / 12) * rateY;
				double fullX = MainWinWidth / 48 * rateX;
				double fullY = MainWin[1] * rateY;
				// The multiplier is truncated to int. A frameSize below 0.5 gives BasicStroke(0),
				// the thinnest line. The thick black outline is drawn first and the white rounded
				// border is drawn over it.
				Bg.setStroke(new BasicStroke(Stroke * (int)(frameSize * 2)));
				Bg.setColor(Color.black);
				Bg.draw(new Rectangle2D.Double(fullX - Stroke * frameSize + 2,fullY - Stroke * frameSize - 1, fullWi + (Stroke * (frameSize * 2)) - 4, fullHi + Stroke*2 + Stroke * (frameSize * 2) - 2));
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.setColor(Color.white);
				Bg.draw(new RoundRectangle2D.Double(fullX,fullY - Stroke, fullWi, fullHi + Stroke*2, Stroke*3, Stroke*3));
			}

			//CG表示
			if(ViewCg) {
				int seLong = ReadImage.length;
				for(int seq = 0; seq < seLong; seq++) {
					if(ReadImage[seq] != null && CgView[seq]) {
						// CgX and CgY are the target width and height in logical units, since they
						// are divided by the image size to get the scale. CgXT and CgYT are the
						// position. A negative size hides that picture.
						if(CgX[seq] >= 0 && CgY[seq] >= 0) {
							double CgW = ReadImage[seq].getWidth();
							double CgH = ReadImage[seq].getHeight();
							double frX = (double)CgX[seq] / CgW;	//比率割り出し
							double frY = (double)CgY[seq] / CgH;
							AffineTransform amg = new AffineTransform();
							amg.setToScale(frX * rateX, frY * rateY);
							amg.translate(CgXT[seq] / frX, CgYT[seq] / frY);
							// A positive MozaicImage value draws the picture through mozaic with
							// that value instead of drawing it directly.
							if(MozaicImage[seq] > 0) {
								Bg.drawImage(mozaic(ReadImage[seq], MozaicImage[seq]), amg, this);
							}
							else {
								Bg.drawImage(ReadImage[seq], amg, this);
							}
						}
					}
				}
			}
			/*****************************************************************************************************/
			//現在地表示
			if(!Location.equals("") && StatusPc < 0) {
				String bNN = Location;
				Bg.setColor(Color.white);	//テキスト白
				int wRi = fm.stringWidth(bNN);	//文字列の長さ
				// This centring pattern recurs throughout: x = (wi - textWidth) / 2 + MainWin[0] *
				// rateX. The backing box starts two 'a' widths left of the text and is four widths
				// wider. Its top is 1.2 font heights above the baseline and its height is 1.8 font
				// heights. For hei 16 the box starts 19.2 px above the baseline and is 28.8 px
				// tall. The border is drawn inset by Stroke.
				x = (wi - wRi) / 2 + MainWin[0] * rateX;	//長さ算出
				y = (MainWin[1] + 2) * rateY;
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = wRi + ((wid * 2) * 2);
				double y3 = (double)hei * 1.8;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				Bg.drawString(bNN, (int)x, (int)y);	//文字表示
			}
			// startsWith("on") accepts both "on" and "onTrue". Only "onTrue" also draws the
			// position arrow, and only when mapView is set.
			if(MapLocation.startsWith("on")) {
				int[] PXY = new int[4];
				int[] PXY2 = new int[4];
				// Map cells are 11 logical units wide. X grows rightward from 24 and Y grows
				// upward from 260. For example, LocationX 3 is at logical x 24 + 33 = 57.
				double xmap = 24, YMAP = 260, xyrate = 11;
				double xS = 250 * rateX;
				double yS = 50 * rateY;
				// Floor 0 is skipped when floors start below ground. With LocationFloorMinMax[0] =
				// -3, LocationFloor 0 shows "B3F" and LocationFloor 3 gives 0, which is bumped to
				// " 1F".
				int mapFloor = LocationFloorMinMax[0] + LocationFloor;
				if(mapFloor >= 0 && LocationFloorMinMax[0] < 0) mapFloor++;
				Bg.setColor(Color.white);
				StringBuffer sFloorNum = new StringBuffer("");
				if(mapFloor < 0) {
					//地下のとき
					sFloorNum.append("B");
					sFloorNum.append(String.valueOf(mapFloor * -1));
				}
				else {
					//地上階のとき
					sFloorNum.append(" ");
					sFloorNum.append(String.valueOf(mapFloor));
				}
				sFloorNum.append("F");
				Bg.drawString(sFloorNum.toString(), (int)xS, (int)yS);
				StringBuffer sDirection = new StringBuffer("[");
				// LocationDirection 0 to 3 means north, east, south and west. Any other value
				// leaves the direction line empty.
				if(LocationDirection == 0) {
					//北
					sDirection.append(Gm.DEFAULT_MESAGE.get("NORTH"));
					sDirection.append("]");
				}
				else if(LocationDirection == 1) {
					//東
					sDirection.append(Gm.DEFAULT_MESAGE.get("EAST"));
					sDirection.append("]");
				}
				else if(LocationDirection == 2) {
					//南
					sDirection.append(Gm.DEFAULT_MESAGE.get("SOUTH"));
					sDirection.append("]");
				}
				else if(LocationDirection == 3) {
					//西
					sDirection.append(Gm.DEFAULT_MESAGE.get("WEST"));
					sDirection.append("]");
				}
				else {
					//不明
					sDirection = new StringBuffer("");
				}
				Bg.drawString(sDirection.toString(), (int)xS, (int)(yS + hei2));
				// A negative LocationX hides both the coordinate lines and the arrow.
				if(LocationX > -1) {
					StringBuffer sMes = new StringBuffer(Gm.DEFAULT_MESAGE.get("TO_EAST"));
					sMes.append(":");
					sMes = new StringBuffer(strLengthFitBack(sMes.toString(), 6));	//スタイル揃え
					// A single-digit value gets a leading space so one- and two-digit coordinates
					// line up. Three-digit values are not padded.
					if(LocationX < 10)sMes.append(" ");
					sMes.append(String.valueOf(LocationX));
					Bg.drawString(sMes.toString(), (int)xS, (int)(yS + hei2 * 2));

					StringBuffer sMes2 = new StringBuffer(Gm.DEFAULT_MESAGE.get("TO_NORTH"));
					sMes2.append(":");
					sMes2 = new StringBuffer(strLengthFitBack(sMes2.toString(), 6));	//スタイル揃え
					if(LocationY < 10)sMes2.append(" ");
					sMes2.append(String.valueOf(LocationY));
					Bg.drawString(sMes2.toString(), (int)xS, (int)(yS + hei2 * 3));

				}
				// Each arrow is a black triangle with a red triangle inset one unit drawn over it,
				// so the black part shows as an outline. The fourth polygon point repeats the
				// first, which makes the shape a triangle.
				if(LocationX > -1 && MapLocation.equals("onTrue") && Gm.getValueBoolean("mapView")) {
					//矢印表示
					if(LocationDirection == 0) {
						Bg.setColor(Color.black);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 2) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 6) * rateX);
						PXY[2] = (int)((xmap + (xyrate * (double)LocationX) + 10) * rateX);
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 1) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 10) * rateY);
						PXY2[2] = PXY2[0];
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
						Bg.setColor(Color.red);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 3) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 6) * rateX);
						PXY[2] = (int)((xmap + (xyrate * (double)LocationX) + 9) * rateX);
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 2) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 9) * rateY);
						PXY2[2] = PXY2[0];
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
					}
					else if(LocationDirection == 1) {
						Bg.setColor(Color.black);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 2) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 11) * rateX);
						PXY[2] = PXY[0];
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 10) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 6) * rateY);
						PXY2[2] = (int)((YMAP - (xyrate * (double)LocationY) - 2) * rateY);
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
						Bg.setColor(Color.red);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 3) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 10) * rateX);
						PXY[2] = PXY[0];
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 9) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 6) * rateY);
						PXY2[2] = (int)((YMAP - (xyrate * (double)LocationY) - 3) * rateY);
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
					}
					else if(LocationDirection == 2) {
						Bg.setColor(Color.black);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 2) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 6) * rateX);
						PXY[2] = (int)((xmap + (xyrate * (double)LocationX) + 10) * rateX);
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 10) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 1) * rateY);
						PXY2[2] = PXY2[0];
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
						Bg.setColor(Color.red);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 3) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 6) * rateX);
						PXY[2] = (int)((xmap + (xyrate * (double)LocationX) + 9) * rateX);
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 9) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 2) * rateY);
						PXY2[2] = PXY2[0];
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
					}
					else if(LocationDirection == 3) {
						Bg.setColor(Color.black);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 1) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 10) * rateX);
						PXY[2] = PXY[1];
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 6) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 10) * rateY);
						PXY2[2] = (int)((YMAP - (xyrate * (double)LocationY) - 2) * rateY);
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
						Bg.setColor(Color.red);
						PXY[0] = (int)((xmap + (xyrate * (double)LocationX) + 2) * rateX);
						PXY[1] = (int)((xmap + (xyrate * (double)LocationX) + 9) * rateX);
						PXY[2] = PXY[1];
						PXY[3] = PXY[0];
						PXY2[0] = (int)((YMAP - (xyrate * (double)LocationY) - 6) * rateY);
						PXY2[1] = (int)((YMAP - (xyrate * (double)LocationY) - 9) * rateY);
						PXY2[2] = (int)((YMAP - (xyrate * (double)LocationY) - 3) * rateY);
						PXY2[3] = PXY2[0];
						Bg.fill(new Polygon(PXY,PXY2, 4));
					}
					else {
						//向きがわからないとき
						PXY[0] = (int)(xmap + (xyrate * (double)LocationX) + 3);
						PXY2[0] = (int)(YMAP - (xyrate * (double)LocationY) - 9);
						Bg.setColor(Color.red);
						Bg.fill(new Ellipse2D.Double(((double)PXY[0] + 0.2) * rateX, ((double)PXY2[0] + 0.4) * rateY, 6.0 * rateX, 6.0 * rateY));
					}
				}
			}
			/****************************************************************************************************/
			if(Gm.DUNGEON.getValueStr("mode").equals("annihilate")) {
				Bg.setColor(Color.white);
				int wiHf, seRe = StrAryTmp.length;
				for(int i = 0; i < seRe; i++) {
					// Each string is shifted left by half its strCount, rounded up, in 'a' widths.
					// A count of 5 shifts it 3 widths.
					wiHf = (int)Math.ceil((double)strCount(StrAryTmp[i]) / 2.0);
					if((i == 0 && seRe == 1) || (i == 1 && seRe == 3) || (i == 4 && seRe == 5)) {
						//真ん中
						Bg.drawString(StrAryTmp[i], (int)((150 * rateX) - (wid * wiHf)), (int)(190 * rateY));
					}
					else if(i == 0 && seRe > 2) {
						//左上
						Bg.drawString(StrAryTmp[i], (int)(85 * rateX - (wid * wiHf)), (int)(100 * rateY));
					}
					else if((i == 0 && seRe == 2) || (i == 1 && seRe == 6)) {
						//左真ん中
						Bg.drawString(StrAryTmp[i], (int)(85 * rateX - (wid * wiHf)), (int)(190 * rateY));
					}
					else if((i == 1 && (seRe == 4 || seRe == 5)) || (i == 2 && seRe == 6)) {
						//左下
						Bg.drawString(StrAryTmp[i], (int)(85 * rateX - (wid * wiHf)), (int)(280 * rateY));
					}
					else if((i == 2 && (seRe == 4 || seRe == 5)) || (i == 3 && seRe == 6)) {
						//右上
						Bg.drawString(StrAryTmp[i], (int)(215 * rateX - (wid * wiHf)), (int)(100 * rateY));
					}
					else if((i == 1 && seRe == 2) || (i == 4 && seRe == 6)) {
						//右真ん中
						Bg.drawString(StrAryTmp[i], (int)(215 * rateX - (wid * wiHf)), (int)(190 * rateY));
					}
					else if((i == 2 && seRe == 3) || (i == 3 && (seRe == 4 || seRe == 5)) || (i == 5 && seRe == 6)) {
						//右下
						Bg.drawString(StrAryTmp[i], (int)(215 * rateX - (wid * wiHf)), (int)(280 * rateY));
					}
				}
			}
			if(StatusPc >= 0) {
				//状態イメージ表示
				int pcNum = 0;
				int topY = 25;	//表示基準行
				Bg.setColor(Color.white);
				// The status page is a 55-column block of 'a' widths, centred in sizeNow and then
				// moved 3 columns left. The arithmetic is integer. With sizeNow 600 and wid 8:
				// (600 - 440) / 2 - 24 = 56.
				x = ((sizeNow - (wid * 55)) / 2) - (wid*3);
				// In "townTraining" mode StatusPc is resolved through Gm.getPcNum. Otherwise it is
				// a member slot of the active party.
				if(StatusSelectClassMode.equals("townTraining")) pcNum = Gm.getPcNum(StatusPc);
				else pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(StatusPc);
				PcModel pc = Gm.PC[pcNum];	//対象キャラクター
				Bg.drawString(pc.nameListStr2(), (int)(x + (wid*2)), (int)(topY * rateY));
				String race = Gm.RACE[pc.getValue("race")];
				StringBuffer pcClass = new StringBuffer(Gm.PC_CLASS[pc.getValue("pcClass")]);
				race += " [";
				race += pcClass.toString() + "]";
				Bg.drawString(race, (int)(x + (wid*11)), (int)(topY * rateY + hei2 + 1));
				StringBuffer HPstr = new StringBuffer(String.valueOf(pc.getValue("hp")));
				HPstr.append(" / ");
				HPstr.append(String.valueOf(pc.getValue("hpMax")));
				String tempHP = strLengthFit(HPstr.toString(), 18);
				HPstr = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("HP"), 4));
				HPstr = new StringBuffer(strLengthFitBack(HPstr.toString(), 4));	//スタイル揃え
				HPstr.append(tempHP);
				Bg.drawString(HPstr.toString(), (int)(x + (wid*15)), (int)(topY * rateY + hei2 * 2));
				int hpPlus = pc.getValue("hpPlus");
				// With no HP bonus the state text goes at column 40. Otherwise a signed "(+n)" or
				// "(n)" is fitted to 9 and the state follows it from column 37. A negative value
				// already carries its own minus sign.
				if(hpPlus == 0) {
					//状態異常表示
					Bg.drawString(pc.getState(), (int)(x + (wid*40)), (int)(topY * rateY + hei2 * 2));
				}
				else {
					StringBuffer plusStr = new StringBuffer("");
					if(hpPlus > 0) {
						plusStr.append("(+");
						plusStr.append(String.valueOf(hpPlus));
						plusStr.append(")");
					}
					else if(hpPlus < 0) {
						plusStr.append("(");
						plusStr.append(String.valueOf(hpPlus));
						plusStr.append(")");
					}
					String plusPrint = strLengthFitBack(plusStr.toString(), 9) + pc.getState();
					Bg.drawString(plusPrint, (int)(x + (wid*37)), (int)(topY * rateY + hei2 * 2));
				}
				int X = 26;
				PcModel pc2 = pc;	//対象キャラクター
				// ViewAbility picks the detailed page (resists, damage, effects) instead of the
				// normal page (abilities, experience, MP, items).
				if(ViewAbility) {
					int Y = 4;
					StringBuffer strR = new StringBuffer("[");
					strR.append(strCut(Gm.DEFAULT_MESAGE.get("RESIST"), 12));
					strR.append("]");
					String strP = strLengthFit(strR.toString(), 14);
					Bg.drawString(strP, (int)(x + (wid*X)), (int)(topY * rateY + hei2 * Y));
					int idx = 0;
					// Resist rows 0 to 8 use decimal keys, which match their hex keys below 10.
					for(int i = 0; i < 9; i++) {
						//属性イメージ表示
						StringBuffer strR2 = new StringBuffer(Gm.getResistStr(String.valueOf(i)));	//スタイル揃え
						strR2 = new StringBuffer(strLengthFit(strR2.toString(), 12));
						strR2.append(":");
						if(pc2.getValueBoolean("resist", i)) strR2.append("*");
						else strR2.append("-");
						Bg.drawString(strR2.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y + idx + 1)));
						idx++;

					}
					X = 26;
					Y = 15;
					StringBuffer strR3 = new StringBuffer("[");
					strR3.append(strCut(Gm.DEFAULT_MESAGE.get("RESIST_ATTRIBUTE"), 12));
					strR3.append("]");
					String strP3 = strLengthFit(strR3.toString(), 14);
					Bg.drawString(strP3, (int)(x + (wid*X)), (int)(topY * rateY + hei2 * Y));
					idx = 1;
					// Resists 10 to 14 are looked up by hex key "a" to "e", one row below the
					// header at row 15.
					for(int i = 10; i < 15; i++) {
						//属性イメージ表示
						StringBuffer strR2 = new StringBuffer(Gm.getResistStr(Integer.toHexString(i)));	//スタイル揃え
						strR2 = new StringBuffer(strLengthFit(strR2.toString(), 12));
						strR2.append(":");
						if(pc2.getValueBoolean("resist", i)) strR2.append("*");
						else strR2.append("-");
						Bg.drawString(strR2.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y + idx)));
						idx++;

					}
					X = 41;
					Y = 4;
					StringBuffer strR4 = new StringBuffer("[");
					strR4.append(strCut(Gm.DEFAULT_MESAGE.get("ATTACK_EFFECT"), 12));
					strR4.append("]");
					String strP4 = strLengthFit(strR4.toString(), 14);
					Bg.drawString(strP4, (int)(x + (wid*X)), (int)(topY * rateY + hei2 * Y));
					StringBuffer strR5 = new StringBuffer("[");
					strR5.append(strCut(Gm.DEFAULT_MESAGE.get("DEFENSE_EFFECT"), 12));
					strR5.append("]");
					String strP5 = strLengthFit(strR5.toString(), 17);
					Bg.drawString(strP5, (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y + 1)));
						idx = 0;
						// Indexes 0 to 14 (hex "0" to "e") each show two flags: attack first, then
						// defense.
						for(int i = 0; i < 15; i++) {
							//属性イメージ表示
							StringBuffer strR2 = new StringBuffer(Gm.getMonsterKind(Integer.toHexString(i)));	//スタイル揃え
							strR2 = new StringBuffer(strLengthFit(strR2.toString(), 12));
							strR2.append(":");
							if(pc2.getValueBoolean("attack", i)) strR2.append("*");
							else strR2.append("-");
							if(pc2.getValueBoolean("defense", i)) strR2.append(" *");
							else strR2.append(" -");
							Bg.drawString(strR2.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y + idx + 2)));
							idx++;
						}

					X = 3;
					Y = 3;
					StringBuffer strR6 = new StringBuffer("[");
					strR6.append(Gm.DEFAULT_MESAGE.get("DAMAGE"));
					strR6.append("]");
					String strP6 = strR6.toString();	//スタイル揃え
					Bg.drawString(strP6, (int)(x + (wid*X)), (int)(topY * rateY + hei2 * Y));
					// The "dmg" value must hold at least three comma-separated formulas: die
					// count, die sides and bonus. In each one, a D or d after any character other
					// than n is removed, keeping that preceding character. "my." becomes "pc."
					// before evaluation for this character.
					String dmgTmp[] = pc2.getValueStr("dmg").split(",");
					dmgTmp[0] = Gm.replaceStr(dmgTmp[0], "([^n])[Dd]", "$1");	//nDieとか
					dmgTmp[0] = Gm.replaceStr(dmgTmp[0],"my\\.", "pc.");	//my.lv変換
					int pn = Gm.pcCalculation(dmgTmp[0], pcNum);	//数値算出
					// A negative die count or side count is shown as 0. The bonus keeps its sign.
					if(pn < 0) pn = 0;

					dmgTmp[1] = Gm.replaceStr(dmgTmp[1], "([^n])[Dd]", "$1");	//nDieとか
					dmgTmp[1] = Gm.replaceStr(dmgTmp[1],"my\\.", "pc.");
					int pm = Gm.pcCalculation(dmgTmp[1], pcNum);	//数値算出
					if(pm < 0) pm = 0;

					dmgTmp[2] = Gm.replaceStr(dmgTmp[2], "([^n])[Dd]", "$1");	//nDieとか
					dmgTmp[2] = Gm.replaceStr(dmgTmp[2],"my\\.", "pc.");
					int po = Gm.pcCalculation(dmgTmp[2], pcNum);	//数値算出

					StringBuffer pQ = new StringBuffer(String.valueOf(pn));
					pQ.append("D");
					pQ.append(String.valueOf(pm));
					if(po > 0) {
						pQ.append("+");
						pQ.append(String.valueOf(po));
					}
					else if(po < 0) pQ.append(String.valueOf(po));
					// 14 characters is the widest form once each part is clamped to 9999. Both
					// "9999D9999+9999" and "9999D9999-9999" are exactly 14 characters.
					if(pQ.length() > 14) {
						if(pn > 9999) pn = 9999;
						if(pm > 9999) pm = 9999;
						if(po < -9999) po = -9999;
						else if(po > 9999) po = 9999;
						pQ = new StringBuffer(String.valueOf(pn));
						pQ.append("D");
						pQ.append(String.valueOf(pm));
						if(po > 0) {
							pQ.append("+");
							pQ.append(String.valueOf(po));
						}
						else if(po < 0) pQ.append(String.valueOf(po));
					}
					String strP7 = pQ.toString();	//スタイル揃え
					StringBuffer strR7 = new StringBuffer(strP7);
					int dm = pc2.getValue("dmgPlus");
					if(dm != 0) {
						strR7.append(" (");
						if(dm > 0) strR7.append("+");
						strR7.append(String.valueOf(dm));
						strR7.append(")");
					}
					strP7 = strR7.toString();
					Bg.drawString(strP7, (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+1)));
					// Only the listed (range 0, range 1) pairs have a label. Any other pair leaves
					// the line blank.
					int ra = pc2.getValue("range", 0), ra2 = pc2.getValue("range", 1);
					String rn = "";
					if(ra == 4 && ra2 == 0) rn = "RANGE_NORMAL";
					else if(ra == 2 && ra2 == 0) rn = "RANGE_SHORT";
					else if(ra == 4 && ra2 == 2) rn = "RANGE_MIDDLE";
					else if(ra == 4 && ra2 == 4) rn = "RANGE_LONG";
					else if(ra == 0 && ra2 == 2) rn = "RANGE_SHORT_INDIRECT";
					else if(ra == 0 && ra2 == 4) rn = "RANGE_LONG_INDIRECT";
					else if(ra == 2 && ra2 == 2) rn = "RANGE_SHORT_SHORT";
					else if(ra == 2 && ra2 == 4) rn = "RANGE_SHORT_LONG";
					if(!rn.equals("")) {
						strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get(rn), 20));	//スタイル揃え
						Bg.drawString(strR6.toString(), (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+2)));
					}
					strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("HIT_MODIFY"), 14));
					strR6.append(":");
					strR6.append(String.valueOf(pc2.getValue("hit")));
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+3)));

					strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("AT_NUM"), 14));
					strR6.append(":");
					strR6.append(String.valueOf(pc2.getValue("at")));
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+4)));

					strR6 = new StringBuffer("[");
					strR6.append(strCut(Gm.DEFAULT_MESAGE.get("AT_ADD"), 14));
					strR6.append("]");
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+6)));

					// The order is poison (code 5) first, then extra effects 2, 3, 4, 0 and 1.
					// This is the order they are printed.
					ArrayList<Integer> attackLine = new ArrayList<Integer>();
					if(pc2.getValue("attackPoison") > 0) attackLine.add(5);
					if(pc2.getValueBoolean("attackAdd", 2)) attackLine.add(2);
					if(pc2.getValueBoolean("attackAdd", 3)) attackLine.add(3);
					if(pc2.getValueBoolean("attackAdd", 4)) attackLine.add(4);
					if(pc2.getValueBoolean("attackAdd", 0)) attackLine.add(0);
					if(pc2.getValueBoolean("attackAdd", 1)) attackLine.add(1);
					int atNum = attackLine.size();
					if(atNum > 0) {
						//3件ごとに改行して表示
						for(int i = 0; i < atNum; i++) {
							// Three entries per line: entries 0 to 2 go on row Y+7 and 3 to 5 on
							// row Y+8. ra2 is reused here as the row offset, so its range value is
							// gone after this point.
							if(i == 0) {
								strR6 = new StringBuffer("");
								ra2 = 7;
							}
							else if(i == 3) {
								strR6 = new StringBuffer("");
								ra2 = 8;
							}
							strR6.append(",");
							strR6.append(getAttackAddStr(attackLine.get(i)));
							if(i == 2 || i == atNum - 1) {
								// Every entry is prefixed with a comma, so the one at the start of
								// the line is stripped before drawing.
								strP6 = Gm.replaceStr(strR6.toString(), "^,", "");
								Bg.drawString(strP6, (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+ra2)));
							}
						}
					}
					else {
						strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("NONE"), 14));
						Bg.drawString(strR6.toString(), (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+7)));
					}
					int rb = pc2.getValue("spellCancel");
					strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("SPELL_CANCEL"), 14));
					strR6.append(":");
					strR6.append(String.valueOf(rb));
					strR6.append("%");
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+10)));

					rb = pc2.getValue("healing");
					strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("HEALING"), 14));
					strR6.append(":");
					if(rb > 0) strR6.append("+");
					strR6.append(String.valueOf(rb));
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+11)));

					strR6 = new StringBuffer("[");
					strR6.append(strCut(Gm.DEFAULT_MESAGE.get("SPELL_EFFECT"), 14));
					strR6.append("]");
					Bg.drawString(strR6.toString(), (int)(x + (wid*X)), (int)(topY * rateY + hei2 * (Y+13)));

					int[] spellEf = new int[6];
					spellEf[0] = pc2.getValue("protect");
					spellEf[1] = pc2.getValue("healRate");
					spellEf[2] = pc2.getValue("spellResist");
					spellEf[3] = pc2.getValue("breathResist");
					spellEf[4] = pc2.getValue("spellCancelRate");
					spellEf[5] = pc2.getValue("hitRate");
					String[] spellEfLine = new String[6];
					spellEfLine[0] = "SPELL_EF_PROTECT";
					spellEfLine[1] = "SPELL_EF_HEAL";
					spellEfLine[2] = "SPELL_EF_SPELL_RESIST";
					spellEfLine[3] = "SPELL_EF_BREATH_RESIST";
					spellEfLine[4] = "SPELL_EF_SPELL_CANCEL";
					spellEfLine[5] = "SPELL_EF_HIT_RATE";
					// Effect lines start at row offset 14 and only nonzero effects take a row. If
					// evIndex is still 14 afterwards, nothing was listed and "NONE" is shown.
					int evIndex = 14;
					for(int i = 0; i < 6; i++) {
						if(spellEf[i] != 0) {
							strP6 = strLengthFitBack(strCut(Gm.DEFAULT_MESAGE.get(spellEfLine[i]), 14), 14);
							strR6 = new StringBuffer(strP6);
							if(Gm.EFFECT_TIME_IS_INDICATED) {
								//効果時間表示（±1001はフロア内のみ）
								strP6 = "";
								// Plus or minus 1001 shows the floor-only label. Magnitudes 1 to
								// 1000 show the absolute value as a duration. Any other value
								// shows no time. The negation below changes only this local copy.
								if(spellEf[i] == 1001 || spellEf[i] == -1001) {
									strP6 = strCut(Gm.DEFAULT_MESAGE.get("EFFECT_TIME_ONLY_FLOOR"), 5);
								}
								else if((spellEf[i] > 0 && spellEf[i] <= 1000) || (spellEf[i] < 0 && spellEf[i] >= -1000)) {
									if(spellEf[i] < 0) spellEf[i] = spellEf[i] * -1;
									strP6 = String.valueOf(spellEf[i]);
								}
								if(!strP6.equals("")) {
									StringBuffer temp = new StringBuffer("(");
									temp.append(strP6);
									temp.append(")");
									strR6.append(strLengthFit(temp.toString(), 7));
								}

							}
							Bg.drawString(strR6.toString(), (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+evIndex)));
							evIndex++;
						}
					}

					if(evIndex == 14) {
						strR6 = new StringBuffer(strCut(Gm.DEFAULT_MESAGE.get("NONE"), 14)); //スタイル揃え
						Bg.drawString(strR6.toString(), (int)(x + (wid*(X+1))), (int)(topY * rateY + hei2 * (Y+evIndex)));
					}
				}
				else {
					int abiNum = Gm.ABILITY.length;
					StringBuffer strR2;

					for(int i = 0; i < abiNum; i++) {
						//能力値表示
						strR2 = new StringBuffer(strLengthFit(Gm.ABILITY_ABBR[i], 6));	//スタイル揃え
						strR2.append(":");
						int abi = pc2.getValue("ability", i);
						int abi2 = pc2.getValue("ability2", i);
						strR2.append(Gm.digitMatch(abi, 2));
						// The second ability value is shown in brackets only when it differs from
						// the first and help comments are on.
						if(abi != abi2 && Gm.HELP_COMMENT) {
							strR2.append("(");
							strR2.append(Gm.digitMatch(abi2, 2));
							strR2.append(")");
						}
						Bg.drawString(strR2.toString(), (int)(x + (wid*3)), (int)(topY * rateY + hei2 * (3+i)));

					}
					strR2 = new StringBuffer(strLengthFitBack(strCut(Gm.DEFAULT_MESAGE.get("EXP"), 7), 7));
					strR2.append(strLengthFit(GameMode.numberFormat(pc2.getValueLong("exp")), 16));
					Bg.drawString(strR2.toString(), (int)(x + (wid*17)), (int)(topY * rateY + hei2 * 3));
					strR2 = new StringBuffer(strLengthFitBack(strCut(Gm.DEFAULT_MESAGE.get("NEXT"), 7), 7));
					strR2.append(strLengthFit(GameMode.numberFormat(pc2.getValueLong("nextExp")), 16));
					Bg.drawString(strR2.toString(), (int)(x + (wid*17)), (int)(topY * rateY + hei2 * 4));
					strR2 = new StringBuffer(strLengthFitBack(strCut(Gm.DEFAULT_MESAGE.get("GOLD"), 7), 7));
					strR2.append(strLengthFit(GameMode.numberFormat(pc2.getValueLong("gold")), 16));
					Bg.drawString(strR2.toString(), (int)(x + (wid*17)), (int)(topY * rateY + hei2 * 5));
					String mk = Gm.DEFAULT_MESAGE.get("MARKS");
					// A "MARKS" message of "none" turns this row off. "RIP" is handled the same
					// way below.
					if(!mk.equals("none")) {
						strR2 = new StringBuffer(strLengthFitBack(strCut(mk, 7), 7));
						strR2.append(strLengthFit(GameMode.numberFormat(pc2.getValueLong("marks")), 16));
						Bg.drawString(strR2.toString(), (int)(x + (wid*17)), (int)(topY * rateY + hei2 * 6));
					}

					strR2 = new StringBuffer(strLengthFit(strCut(Gm.DEFAULT_MESAGE.get("AGE"), 6), 6));	//スタイル揃え
					strR2.append(":");
					strR2.append(Gm.digitMatch(pc2.getValue("age"), 3));
					Bg.drawString(strR2.toString(), (int)(x + (wid*41)), (int)(topY * rateY + hei2 * 3));
					strR2 = new StringBuffer(strLengthFit(strCut(Gm.DEFAULT_MESAGE.get("AC"), 4), 6));	//スタイル揃え
					strR2.append(":");
					strR2.append(Gm.digitMatch(pc2.getValue("ac"), 3));
					if((pc2.getValue("ac2") - pc2.getValue("ac")) != 0) {
						strR2.append(" (");
						strR2.append(String.valueOf(pc2.getValue("ac2")));
						strR2.append(")");
					}
					Bg.drawString(strR2.toString(), (int)(x + (wid*41)), (int)(topY * rateY + hei2 * 4));
					mk = Gm.DEFAULT_MESAGE.get("RIP");
					if(!mk.equals("none")) {
						strR2 = new StringBuffer(strLengthFit(strCut(mk, 6), 6));
						strR2.append(":");
						strR2.append(Gm.digitMatch(pc2.getValue("rip"), 3));
						Bg.drawString(strR2.toString(), (int)(x + (wid*41)), (int)(topY * rateY + hei2 * 5));
					}

					// A sealed character's MP table is drawn in gray. The colour is reset to white
					// right after the loop.
					if(pc2.getValueBoolean("sealSpell")) Bg.setColor(Color.gray);
					for(int i = 0; i < Gm.SPELL_KIND; i++) {
						strR2 = new StringBuffer(strLengthFit(Gm.SPELL_KIND_NAME[i], 4));	//スタイル揃え
						strR2.append(":");
						strR2.append(Gm.digitMatch(pc2.getValue("mp", i, 0), 2));
						for(int ix4 = 1; ix4 < Gm.SPELL_LVMAX; ix4++) {
							strR2.append("/");
							strR2.append(Gm.digitMatch(pc2.getValue("mp", i, ix4), 2));
						}
						Bg.drawString(strR2.toString(), (int)(x + (wid*18)), (int)(topY * rateY + hei2 * (7 + i)));
					}
					Bg.setColor(Color.white);
					// Items are listed up to the class's slot count and stop at the first negative
					// item id. Items are therefore expected packed from slot 0.
					int max = (int)Gm.CLASS_ITEM[pc2.getValue("pcClass")];
					//空き枠に達したら終了
					for(int ix1 = 0; ix1 < max && pc2.getValue("item", ix1) >= 0; ix1++) {
						String pro = pc2.getItemStr(ix1);
						Bg.drawString(pro, (int)(x + (wid*17)), (int)(topY * rateY + hei2 * (11 + ix1)));
					}
				}
				if(ReadFaceImage != null) {
					double fWi = ReadFaceImage.getWidth();
					double fHi = ReadFaceImage.getHeight();

					// The face image is scaled to 60 by 60 logical units at (10, 180). Dividing
					// the translation by frX and frY cancels the image scale, as for the
					// background.
					double frX = 60.0 / fWi;
					double frY = 60.0 / fHi;
					AffineTransform amg = new AffineTransform();
					amg.setToScale(frX * rateX, frY * rateY);
					amg.translate(10 / frX, 180 / frY);
					Bg.drawImage(ReadFaceImage, amg, this);
				}
			}
			/***********************************************************************************************************************/
			//戦闘時対戦イメージ表示
			if(Gm.BATTLE.getValueBoolean("battleMode") && ReadFaceImage != null) {
				x = 165 * rateX;
				y = 90 * rateY;
				double x2 = (x - Stroke) + (Stroke / 3) + 1;
				double y2 = (y - Stroke) + (Stroke / 3) + 1;
				double x3 = (60 * rateX) + (Stroke*2) - ((Stroke / 3) * 2) - 2;
				// The frame height reuses the width computed with rateX, so the box stays square
				// in pixels even when rateX and rateY differ.
				double y3 = x3;
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2, y2, x3, y3, Stroke, Stroke));
				double fWi = ReadFaceImage.getWidth();
				double fHi = ReadFaceImage.getHeight();

				double frX = 60.0 / fWi;
				double frY = 60.0 / fHi;
				AffineTransform amg = new AffineTransform();
				amg.setToScale(frX * rateX, frY * rateY);
				amg.translate(165 / frX, 90 / frY);
				Bg.drawImage(ReadFaceImage, amg, this);

			}
			/***********************************************************************************************************************/
			//テキスト下位表示
			if(TextUnderNum >= 0) {
				// Entries 0 to TextUnderNum inclusive are drawn. The arrays hold 5, so the count
				// is at most 4.
				for(int pp = 0; pp <= TextUnderNum; pp++) {
					String[] textTmp = TextUnder[pp].split("<br>");	//text分割
					int textTmp2 = 0;
					int dep2 = strCount(textTmp[0]);
					// The widest line is picked by strCount and then measured in pixels. The box
					// width follows that line only.
					for(int i = 1; i < textTmp.length; i++) {
						int dep3 = strCount(textTmp[i]);	//文字数
						if(dep3 > dep2) {	//文字数最大値比較
							dep2 = dep3;
							textTmp2 = i;
						}
					}
					int RiLeser = fm.stringWidth(textTmp[textTmp2]);	//文字幅指定
					Bg.setColor(Color.white);	//テキスト白
					// The align value is either "center" or an integer logical x. parseInt throws
					// on any other text.
					if(TextUnderAlign[pp].equals("center"))  x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
					else x = Integer.parseInt(TextUnderAlign[pp]) * rateX;
					y = MainWin[1] * rateY + hei * 2 + TextUnderLine[pp] * hei2;
					double x2 = x - (wid * 2);
					double y2 = y - ((double)hei * 1.2);
					double x3 = RiLeser + ((wid * 2) * 2);
					double y3 = ((double)hei * 1.8) + hei2 * (textTmp.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
					// A negative selection index means no highlight. Otherwise a red bar is drawn
					// behind row TextUnderSel[pp].
					if(TextUnderSel[pp] >= 0) {
						Bg.setColor(Color.red);
						Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * TextUnderSel[pp]), RiLeser + (wid * 2), hei));
					}
					Bg.setColor(Color.white);
					for(int i = 0; i < textTmp.length; i++) {
						Bg.drawString(textTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
					}
				}
			}

            /*****************************************************************************************************/
			//パーティーステータス表示
			if(!PartyStatus.equals("") && !BgMode.equals("map")  && !Mode.equals("selectSpellPcSel") && !Mode.equals("selectSpellPcSel2")
					&& !Mode.equals("itemUsePcSel") && !Mode.equals("itemUsePcSel2") && !Mode.equals("battleItemPcSel")) {
				int RiLeser = 0;

				// Only this string's pixel width is used. It sets the box width of the party list.
				String bNN = "simesabasimesabasime   Hu-N-Sam  -99 99999 / PARALYZED ";	//枠幅サイズのダミーを用意
				Bg.setColor(Color.white);	//テキスト白
				RiLeser = fm.stringWidth(bNN);	//文字列の長さ
				x = (wi - RiLeser) / 2 + MainWin[0] * rateX;	//枠幅指定
				// The six party rows sit against the bottom of the drawing area, starting six line
				// pitches above sizeNow.
				y = sizeNow - (hei2 * 6);
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * 5;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));


				String[] pT = new String[5];
				pT[0] = strCut(Gm.DEFAULT_MESAGE.get("NAME"), 18);
				pT[1] = strCut(Gm.DEFAULT_MESAGE.get("CLASS"), 6);
				pT[2] = strCut(Gm.DEFAULT_MESAGE.get("AC"), 4);
				int wFix;
				// Header columns are in 'a' widths: name at 0, class at 23, AC at 32 or 33, HP
				// ending at column 41 and status at 44. A 2-character HP label starts at column
				// 39.
				if(strCount(pT[2]) > 2) wFix = 32;
				else wFix = 33;
				pT[3] = strCut(Gm.DEFAULT_MESAGE.get("HP"), 4);
				int hpx = 41 - strCount(pT[3]);
				pT[4] = strCut(Gm.DEFAULT_MESAGE.get("STATUS"), 8);
				Bg.setColor(Color.black);
				// The header baseline is one line above the first row, over the box's top border.
				// These black patches erase the border line behind each label.
				Bg.fill(new Rectangle2D.Double(x + wid - 3, y - hei2 - ((double)hei * 0.75), wid * strCount(pT[0]) + 6, hei));
				Bg.fill(new Rectangle2D.Double(x + wid - 3 + (23 * wid), y - hei2 - ((double)hei * 0.75), wid * strCount(pT[1]) + 6, hei));
				Bg.fill(new Rectangle2D.Double(x + wid - 3 + (wFix * wid), y - hei2 - ((double)hei * 0.75), wid * strCount(pT[2]) + 6, hei));
				Bg.fill(new Rectangle2D.Double(x + wid - 3 + (hpx * wid), y - hei2 - ((double)hei * 0.75), wid * strCount(pT[3]) + 6, hei));
				Bg.fill(new Rectangle2D.Double(x + wid - 3 + (44 * wid), y - hei2 - ((double)hei * 0.75), wid * strCount(pT[4]) + 6, hei));
				Bg.setColor(Color.white);
				Bg.drawString(pT[0], (int)(x + wid), (int)(y - hei2));
				Bg.drawString(pT[1], (int)(x + wid) + (23 * wid), (int)(y - hei2));
				Bg.drawString(pT[2], (int)(x + wid) + (wFix * wid), (int)(y - hei2));	//AC
				Bg.drawString(pT[3], (int)(x + wid) + (hpx * wid), (int)(y - hei2));	//HP
				Bg.drawString(pT[4], (int)(x + wid) + (44 * wid), (int)(y - hei2));	//ST


				if(!PartySelectMode.equals("") || PartySelectLine > -1) {
					int selMode;
					// A non-empty PartySelectMode highlights the row at Select. Otherwise
					// PartySelectLine is used, and -1 means no highlight.
					if(!PartySelectMode.equals("")) selMode = Select;
					else selMode = PartySelectLine;
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * selMode), RiLeser + (wid * 2), hei));
					Bg.setColor(Color.white);
				}
				// Each SAry entry must be non-empty. Its first character is a flag and the rest is
				// the row text. An '@' flag puts the level-up mark at column 56.
				for(int i = 0, i2 = 0; i < 6; i++) {
					Bg.drawString(SAry[i].substring(1), (int)x, (int)y + (i2 * hei2));	//文字表示
					if(SAry[i].charAt(0) == '@') {
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double((int)x + (wid*56) - 2, y - ((double)hei * 0.7) + (hei2 * i2), wid + 4, hei2));
						Bg.setColor(Color.white);
						Bg.drawString(Gm.LEVEL_UP, (int)x + (wid*56), (int)y + (i2 * hei2));	//文字表示
					}
					i2++;
				}
			}
            /*****************************************************************************************************/
			//アイテム（トレード）

			if(Mode.equals("itemTrade")) {
				//左側
				int ac = Gm.getActiveParty();
				int pNum = Gm.PARTY[ac].getMember(Gm.DUNGEON.getValue("selPc"));
				PcModel pc2 = Gm.PC[pNum];	//対象キャラクター
				int RiLeser = fm.stringWidth(strLengthFit("", 25));	//文字列の長さ

				x = 18 * rateX;
				y = MainWin[1] * rateY + hei * 2 + hei2 * 1;
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * (Gm.CLASS_ITEM[pc2.getValue("pcClass")] - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));

				int max = pc2.getItemNum();
				// SelectF says which list holds the cursor: 0 for the left, 1 for the right. The
				// bar is shown only when the slot under Select holds an item.
				if(SelectF == 0 && pc2.getValue("item", Select) > -1) {
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select), RiLeser + (wid * 2), hei));
				}
				Bg.setColor(Color.white);
				for(int i = 0; i < max; i++) {
					String pro = pc2.getItemStr(i);
					Bg.drawString(pro, (int)x, (int)y + (i * hei2));	//文字表示
				}
				//右側
				int pNum2 = Gm.PARTY[ac].getMember(Select2);
				PcModel pc3 = Gm.PC[pNum2];	//対象キャラクター
				x = 163 * rateX;
				// The right list is 8 rows lower than the left one and starts at logical x 163.
				y = MainWin[1] * rateY + hei * 2 + hei2 * 9;
				x2 = x - (wid * 2);
				y2 = y - ((double)hei * 1.2);
				x3 = RiLeser + ((wid * 2) * 2);
				y3 = ((double)hei * 1.8) + hei2 * (Gm.CLASS_ITEM[pc3.getValue("pcClass")] - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				StringBuffer PCnStr = new StringBuffer("< ");
				PCnStr.append(pc3.getName());
				PCnStr.append(" >");
				int max2 = strCount(PCnStr.toString());
				Bg.setColor(Color.black);
				// The "< name >" caption is centred over 24 columns. A 10-character name makes 14
				// columns, so the caption is offset (24 - 14) / 2 = 5 columns. The leading space
				// is added after measuring, which is why the backing patch is two columns wider.
				double plusX = x + (wid * Math.floor((24 - max2)/2));
				Bg.fill(new Rectangle2D.Double(plusX, y - ((double)hei * 1.5) - 2, wid * (max2 + 2), hei * 0.85));

				Bg.setColor(Color.white);
				PCnStr.insert(0, " ");
				Bg.drawString(PCnStr.toString(), (int)plusX, (int)y - hei2);
				max = pc3.getItemNum();
				if(SelectF == 1 && pc3.getValue("item", Select) > -1) {
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select), RiLeser + (wid * 2), hei));
				}
				Bg.setColor(Color.white);
				for(int i = 0; i < max; i++) {
					String pro = pc3.getItemStr(i);
					Bg.drawString(pro, (int)x, (int)y + (i * hei2));	//文字表示
				}


			}

			/*****************************************************************************************************/
			//テキストメッセージ
			if(TextNum >= 0) {
				boolean groChan = false;
				// In the change-class screen, lines of text block 1 are grayed when sortData for
				// that line is a class the character cannot change to, or is the current class.
				if(Gm.TOWN.modeGet().startsWith("changeClassSelect")) groChan =  true;
				for(int pp = 0; pp <= TextNum; pp++) {
					String[] textTmp = Text[pp].split("<br>");	//text分割
					int textTmp2 = 0;
					int dep2 = strCount(textTmp[0]);
					for(int i = 1; i < textTmp.length; i++) {
						int dep3 = strCount(textTmp[i]);	//文字数
						if(dep3 > dep2) {	//文字数最大値比較
							dep2 = dep3;
							textTmp2 = i;
						}
					}
					int RiLeser = fm.stringWidth(textTmp[textTmp2]);	//文字幅指定
					Bg.setColor(Color.white);	//テキスト白
					if(TextAlign[pp].equals("center"))  x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
					else x = Integer.parseInt(TextAlign[pp]) * rateX;
					y = MainWin[1] * rateY + hei * 2 + TextLine[pp] * hei2;
					double x2 = x - (wid * 2);
					double y2 = y - ((double)hei * 1.2);
					double x3 = RiLeser + ((wid * 2) * 2);
					double y3 = ((double)hei * 1.8) + hei2 * (textTmp.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
					if(TextSel[pp] >= 0) {
						Bg.setColor(Color.red);
						Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * TextSel[pp]), RiLeser + (wid * 2), hei));
					}
					Bg.setColor(Color.white);
					for(int i = 0; i < textTmp.length; i++) {
						if(groChan && Gm.TOWN.modeGet().startsWith("changeClassSelect") && pp == 1) {
							PcModel pc3 = Gm.PC[Gm.TOWN.getValue("selPc")];	//対象キャラクター
							if(pc3.changeClassCheck(Gm.TOWN.getValue("sortData", i)) && pc3.getValue("pcClass") != Gm.TOWN.getValue("sortData", i)) Bg.setColor(Color.white);
							else Bg.setColor(Color.gray);
						}
						Bg.drawString(textTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
					}
				}
			}

            /*****************************************************************************************************/
			if(Mode.equals("abilitySelect") || Mode.equals("classSelect")) {
				int ix2, dep2;
				ix2 = 0;
				dep2 = strCount(Gm.ABILITY[ix2]);
				int seLong = Gm.ABILITY.length;
				for(int i = 1; i < seLong; i++) {
					int dep3 = strCount(Gm.ABILITY[i]);	//文字数
					if(dep3 > dep2) {	//文字数最大値比較
						dep2 = dep3;
						ix2 = i;
					}
				}
				StringBuffer SEd = new StringBuffer(Gm.ABILITY[ix2]);
				SEd.append(strLengthFitBack("", 4));

				int RiLeser = fm.stringWidth(SEd.toString());	//文字幅最大値
				// The right edge of the ability box sits 10 logical units left of the centre. The
				// class box starts 15 units right of it.
				x = (sizeNow / 2) - RiLeser - 10 * rateX;	//選択肢表示位置計算
				y = MainWin[1] * rateY + hei * 2 + 4 * hei2;
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * (Gm.ABILITY.length + 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));

				if(Mode.equals("abilitySelect")) {
					Bg.setColor(Color.red);
					// Only the value column is highlighted. That is the last four columns, which
					// match the four padding columns added to SEd.
					Bg.fill(new Rectangle2D.Double(x - (wid * 3) + RiLeser, y - ((double)hei * 0.75) + (hei2 * Select), wid * 4, hei));
				}
				Bg.setColor(Color.white);
				seLong = Gm.ABILITY.length;
				for(int i = 0; i < seLong; i++) {
					StringBuffer sHi = new StringBuffer(Gm.ABILITY[i]);
					while(dep2 > strCount(sHi.toString())) sHi.insert(0, " ");
					if(Abi[i] < 10) sHi.append("   ");
					else sHi.append("  ");
					sHi.append(String.valueOf(Abi[i]));
					Bg.drawString(sHi.toString(), (int)x, (int)y + (i * hei2));	//文字表示
				}
				SEd = new StringBuffer("BONUS");
				while(dep2 > strCount(SEd.toString())) SEd.insert(0, " ");
				if(Bonus < 10) SEd.append("   ");
				else SEd.append("  ");
				SEd.append(String.valueOf(Bonus));
				// BONUS is drawn one blank row below the last ability. This is why the box is
				// ABILITY.length + 1 rows taller than one line.
				Bg.drawString(SEd.toString(), (int)x, (int)y + ((seLong + 1) * hei2));	//文字表示

				ix2 = 0;
				dep2 = strCount(Gm.PC_CLASS[ix2]);
				seLong = Gm.PC_CLASS.length;
				for(int i = 1; i < seLong; i++) {
					int dep3 = strCount(Gm.PC_CLASS[i]);	//文字数
					if(dep3 > dep2) {	//文字数最大値比較
						dep2 = dep3;
						ix2 = i;
					}
				}
				RiLeser = fm.stringWidth(Gm.PC_CLASS[ix2]);	//文字幅最大値
				x = (sizeNow / 2) + 15 * rateX;	//選択肢表示位置計算
				y = MainWin[1] * rateY + hei * 2 + 4 * hei2;
				x2 = x - (wid * 2);
				y2 = y - ((double)hei * 1.2);
				x3 = RiLeser + ((wid * 2) * 2);
				y3 = ((double)hei * 1.8) + hei2 * (Gm.PC_CLASS.length - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));

				if(Mode.equals("classSelect")) {
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select), RiLeser + (wid * 2), hei));
				}
				Bg.setColor(Color.white);
				boolean[] classSelect = Gm.enableChangeClass(Abi, Sex, Alignment, Gm.TOWN.getNewRace());
				seLong = Gm.PC_CLASS.length;
				for(int i = 0; i < seLong; i++) {
					// Classes not allowed by enableChangeClass are left blank, but their rows are
					// kept so row i still matches class i.
					if(classSelect[i]) Bg.drawString(Gm.PC_CLASS[i], (int)x, (int)y + (i * hei2));	//文字表示
				}
			}

			/*****************************************************************************************************/
			//スペル選択
			if(Mode.startsWith("selectSpell") || SpellMode) {
				double x2 = 0;
				double y2 = 0;
				double x3 = 0;
				double y3 = 0;
				// Each spell level takes 3 columns ("nn/") and the kind label takes 5. With
				// SPELL_LVMAX 7 the box is 4 + 21 - 1 = 24 columns.
				int RiLeser = fm.stringWidth(strLengthFit("", 4 + Gm.SPELL_LVMAX*3 - 1));
				x = 70 * rateX;
				y = MainWin[1] * rateY + hei * 2 + 3 * hei2;
				x2 = x - (wid * 2);
				y2 = y - ((double)hei * 1.2);
				x3 = RiLeser + ((wid * 2) * 2);
				y3 = ((double)hei * 1.8) + hei2 * (Gm.SPELL_KIND - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));


				int ia = fm.stringWidth("aa");
				Bg.setColor(Color.red);
				// The cursor covers the level column SpellSel[2] on kind row SpellSel[1]. It is
				// offset 5 columns plus 3 per level, matching the label width and column step.
				Bg.fill(new Rectangle2D.Double(x + (wid * 5) + wid*3*SpellSel[2] - 2, y - ((double)hei * 0.75) + (hei2 * SpellSel[1]), ia + 3, hei));
				Bg.setColor(Color.white);

				for(int i = 0; i < Gm.SPELL_KIND; i++) {
					StringBuffer sHi = new StringBuffer(strLengthFit(Gm.SPELL_KIND_NAME[i] + ":", 5));
					// SpellSel[0] == 0 outside SpellMode shows maximum MP. Otherwise current MP is
					// shown.
					if(SpellSel[0] == 0 && !SpellMode) sHi.append(strLengthFit(String.valueOf(Pc.getValue("mpMax", i, 0)), 2));
					else sHi.append(strLengthFit(String.valueOf(Pc.getValue("mp", i, 0)), 2));
					for(int i2 = 1; i2 < Gm.SPELL_LVMAX; i2++) {
						sHi.append("/");
						if(SpellSel[0] == 0 && !SpellMode) sHi.append(strLengthFit(String.valueOf(Pc.getValue("mpMax", i, i2)), 2));
						else sHi.append(strLengthFit(String.valueOf(Pc.getValue("mp", i, i2)), 2));
					}
					Bg.drawString(sHi.toString(), (int)x, (int)y + (i * hei2));	//文字表示
				}

				//習得スペル一覧
				int RiLeser2 = fm.stringWidth(strLengthFit("", 24));
				// The learned-spell box reuses x2 from the MP box and is always six rows tall.
				y = MainWin[1] * rateY + hei * 2 + hei2 * (5 + Gm.SPELL_KIND);
				y2 = y - ((double)hei * 1.2);
				x3 = RiLeser2 + ((wid * 2) * 2);
				y3 = ((double)hei * 1.8) + hei2 * 5;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				Bg.setColor(Color.white);
				int[] stArray = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(stArray.length > 0) {
					if(SpellSel[3] > -1) {
						Bg.setColor(Color.red);
						Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * SpellSel[3]), RiLeser2 + (wid * 2), hei));
					}

					Bg.setColor(Color.white);
					int stMax = stArray.length;
					for(int i = 0; i < stMax; i++) {
						String[] seStr = Gm.SPELL[SpellSel[1]][SpellSel[2]][stArray[i]].split("<>");
						Bg.drawString(seStr[0], (int)x, (int)y + (i * hei2));	//文字表示
					}
				}
				// The help comment needs a cursor inside the learned list. It is hidden in the
				// character-pick modes, and at most 5 "<br>" lines are shown.
				if(Gm.HELP_COMMENT && stArray.length > 0 && (SpellSel[3] > -1 && SpellSel[3] < stArray.length) && !Mode.equals("selectSpellPcSel") && !Mode.equals("selectSpellPcSel2")
						&& !Mode.equals("itemUsePcSel") && !Mode.equals("itemUsePcSel2")) {
					String stComment = Gm.SPELL_COMMENT[SpellSel[1]][SpellSel[2]][stArray[SpellSel[3]]];
					//ワードラップをしないので、<br>で区切られた行を最大5行表示
					if(!stComment.equals("")) {
						RiLeser = fm.stringWidth(strLengthFit("", 54));
						x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
						y = MainWin[1] * rateY + hei * 2 + 16 * hei2;
						x2 = x - (wid * 2);
						y2 = y - ((double)hei * 1.2);
						x3 = RiLeser + ((wid * 2) * 2);
						y3 = ((double)hei * 1.8) + (hei2 * 4);
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
						Bg.setColor(Color.white);
						Bg.setStroke(new BasicStroke(Stroke));
						Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
						String[] textTmp;
						if(stComment.indexOf("<br>") < 0) {
							textTmp = new String[1];
							textTmp[0] = stComment;
						}
						else textTmp = stComment.split("<br>");	//text分割
						int texLong = textTmp.length;
						for(int i = 0; i < texLong; i++) {
							if(i > 4) break;
							Bg.drawString(textTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
						}
					}
				}
			}
			/*****************************************************************************************************/
			//Select[プレイヤー選択]
			if(Mode.equals("selectSpellPcSel") || Mode.equals("selectSpellPcSel2") || Mode.equals("itemUsePcSel") || Mode.equals("itemUsePcSel2") || Mode.equals("battleItemPcSel")) {

				String bNN = "simesabasimesabasime   Hu-N-Sam  -99 99999 / PARALYZED ";	//枠幅サイズのダミーを用意
				Bg.setColor(Color.white);	//テキスト白
				int RiLeser = fm.stringWidth(bNN);	//文字列の長さ
				x = (wi - RiLeser) / 2 + MainWin[0] * rateX;	//枠幅指定
				y = sizeNow - (hei2 * 6);
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * 5;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));


				String[] pT = new String[5];
				pT[0] = strCut(Gm.DEFAULT_MESAGE.get("NAME"), 18);
				pT[1] = strCut(Gm.DEFAULT_MESAGE.get("CLASS"), 6);
				pT[2] = strCut(Gm.DEFAULT_MESAGE.get("AC"), 4);
				int wFix;
				if(strCount(pT[2]) > 2) wFix = 32;
				else wFix = 33;
				pT[3] = strCut(Gm.DEFAULT_MESAGE.get("HP"), 4);
				int hpx = 41 - strCount(pT[3]);
				pT[4] = strCut(Gm.DEFAULT_MESAGE.get("STATUS"), 8);
				Bg.setColor(Color.black);
				double x2xx = x + wid - 3;
				// Unlike the party status header, these header patches are raised 1.5 font heights
				// and are 0.85 font heights tall. The level-up mark uses column 53 here.
				double y2xx = y - ((double)hei * 1.5) - 2;
				double x3xx = wid * strCount(pT[0]) + 6;
				double y3xx = hei * 0.85;

				Bg.fill(new Rectangle2D.Double(x2xx, y2xx, x3xx, y3xx));
				Bg.fill(new Rectangle2D.Double(x2xx + (23 * wid), y2xx, wid * strCount(pT[1]) + 6, y3xx));
				Bg.fill(new Rectangle2D.Double(x2xx + (wFix * wid),  y2xx, wid * strCount(pT[2]) + 6, y3xx));
				Bg.fill(new Rectangle2D.Double(x2xx + (hpx * wid),  y2xx, wid * strCount(pT[3]) + 6, y3xx));
				Bg.fill(new Rectangle2D.Double(x2xx + (44 * wid), y2xx, wid * strCount(pT[4]) + 6, y3xx));
				Bg.setColor(Color.white);
				double x5 = x + wid, y5 = y - hei2;
				Bg.drawString(pT[0], (int)x5, (int)y5);
				Bg.drawString(pT[1], (int)x5 + (23 * wid), (int)y5);
				Bg.drawString(pT[2], (int)x5 + (wFix * wid), (int)y5);	//AC
				Bg.drawString(pT[3], (int)x5 + (hpx * wid), (int)y5);	//HP
				Bg.drawString(pT[4], (int)x5 + (44 * wid), (int)y5);	//ST

				if(Select > -1) {
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select), RiLeser + (wid * 2), hei));
				}
				Bg.setColor(Color.white);
				for(int i = 0, i2 = 0; i < 6; i++) {
					Bg.drawString(SAry[i].substring(1), (int)x, (int)y + (i2 * hei2));	//文字表示
					if(SAry[i].charAt(0) == '@') {
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double((int)x + (wid*53) - 2, y - ((double)hei * 0.7) + (hei2 * i2), wid + 4, hei2));
						Bg.setColor(Color.white);
						Bg.drawString(Gm.LEVEL_UP, (int)x + (wid*53), (int)y + (i2 * hei2));	//文字表示
					}
					i2++;
				}
			}
			/*****************************************************************************************************/
			//選択肢毎のコメント表示
			if(!SelLinkComment.equals("") || !LinkComment.equals("")) {
				// An "item," prefix on LinkComment is parsed by position. Index 1 is the item
				// number and index 2 the flag. parseInt throws if either is not an integer.
				int linkFlag;	//LinkComment = "item,アイテム番号,表示フラグ"
				if(LinkComment.startsWith("item")) linkFlag = Integer.parseInt(LinkComment.split(",")[2]);
				else linkFlag = 0;
				// The equip and curse panels appear for a dungeon item under the cursor, or for a
				// linked item whose flag is 1.
				if((SelLinkComment.equals("dungeonItem") && SelLinkList[Select] > -1) || (LinkComment.startsWith("item") && linkFlag == 1)) {
					ItemModel item;
					if(LinkComment.startsWith("item")) {
						String[] linkTmp = LinkComment.split(",");
						item = Gm.ITEM[Integer.parseInt(linkTmp[1])];
					}
					else if(SelLinkComment.equals("dungeonItem")) item = Gm.ITEM[SelLinkList[Select]];
					else item = Gm.ITEM[0];
					//装備条件
					if(!item.EQUIP_REQ_CLASS.equals("-")) {
						String bNN = strLengthFitBack(Gm.DEFAULT_MESAGE.get("EQUIP_CONDITION"), 12);
						int RiLeser = fm.stringWidth(bNN);
						x = rateX * 20;
						y = MainWin[1] * rateY + hei * 2 + -2 * hei2;
						double x2 = x - (wid * 2);
						double y2 = y - ((double)hei * 1.2);
						double x3 = RiLeser + ((wid * 2) * 2);
						double y3 = (double)hei * 1.8;
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
						Bg.setColor(Color.white);
						Bg.setStroke(new BasicStroke(Stroke));
						Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
						Bg.drawString(bNN, (int)x, (int)y);
						int seLong;
						// The row count is the larger of the class and race counts, so both
						// columns fit. Indexes past the shorter table are guarded by the length
						// checks.
						if(Gm.PC_CLASS.length > Gm.RACE.length) seLong = Gm.PC_CLASS.length;
						else seLong = Gm.RACE.length;
						String[] reqTmp = new String[seLong];
						for(int i = 0; i < seLong; i++) {
							StringBuffer sReq = new StringBuffer("");
							if(item.EQUIP_REQ_CLASS.indexOf(Integer.toHexString(i)) > -1 && i < Gm.PC_CLASS.length) sReq.append(strLengthFitBack(Gm.PC_CLASS_ABBR[i], 7));
							else sReq.append(strLengthFit("", 7));
							if(item.EQUIP_REQ_RACE.indexOf(Integer.toHexString(i)) > -1 && i < Gm.RACE.length) sReq.append(Gm.RACE_ABBR[i]);
							reqTmp[i] = sReq.toString();
						}
						// The list box reuses the label box's x and width and starts two rows
						// below the label.
						y = MainWin[1] * rateY + hei * 2;
						y2 = y - ((double)hei * 1.2);
						y3 = ((double)hei * 1.8) + hei2 * (reqTmp.length - 1);
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
						Bg.setColor(Color.white);
						Bg.setStroke(new BasicStroke(Stroke));
						Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
						for(int i = 0; i < seLong; i++) {
							Bg.drawString(reqTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
						}
					}
					//呪い条件
					if(!item.CURSE_REQ_ALI.equals("-") || !item.CURSE_REQ_SEX.equals("-")) {
						String bNN = strLengthFitBack(Gm.DEFAULT_MESAGE.get("CURSE_CONDITION"), 8);
						int RiLeser = fm.stringWidth(bNN);
						x = rateX * 70;
						y = MainWin[1] * rateY + hei * 2 + -2 * hei2;
						double x2 = x - (wid * 2);
						double y2 = y - ((double)hei * 1.2);
						double x3 = RiLeser + ((wid * 2) * 2);
						double y3 = (double)hei * 1.8;
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
						Bg.setColor(Color.white);
						Bg.setStroke(new BasicStroke(Stroke));
						Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
						Bg.drawString(bNN, (int)x, (int)y);
						String[] curseTmp = new String[2];
						StringBuffer sAli = new StringBuffer("");
						if(!item.CURSE_REQ_ALI.equals("-")) {
							for(int i = 0; i < 3; i++) {
								if(item.CURSE_REQ_ALI.indexOf(String.valueOf(i)) > -1) {
									sAli.append(",");
									sAli.append(Gm.ALIGNMENT_ABBR[i]);
								}
							}
							if(sAli.length() > 0) sAli.delete(0, 1);
						}
						sAli.insert(0, " ");
						curseTmp[0] = sAli.toString();
						StringBuffer sSex = new StringBuffer("");
						if(!item.CURSE_REQ_SEX.equals("-")) {
							String reqSex = item.CURSE_REQ_SEX;
							for(int i = 0; i < 2; i++) {
								if(reqSex.indexOf(String.valueOf(i)) > -1) {
									sSex.append(",");
									sSex.append(Gm.SEX_ABBR[i]);
								}
							}
							if(sSex.length() > 0) sSex.delete(0, 1);
						}
						sSex.insert(0, " ");
						curseTmp[1] = sSex.toString();
						y = MainWin[1] * rateY + hei * 2;
						y2 = y - ((double)hei * 1.2);
						y3 = ((double)hei * 1.8) + hei2 * (curseTmp.length - 1);
						Bg.setColor(Color.black);
						Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
						Bg.setColor(Color.white);
						Bg.setStroke(new BasicStroke(Stroke));
						Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
						for(int i = 0; i < 2; i++) {
							Bg.drawString(curseTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
						}
					}
				}
				String[] seStr;
				if(SelLinkComment.equals("haveMoney")) {
					//所持金
					seStr = new String[1];
					StringBuffer sMes = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
					PcModel pcM = Gm.PC[SelLinkList[Select]];
					sMes.append(strLengthFit(GameMode.numberFormat(pcM.getValueLong("gold")), 20));
					sMes.append(Gm.GP);
					seStr[0] = sMes.toString();
				}
				else if(SelLinkComment.equals("createRace")) {
					//種族能力値
					seStr = new String[Gm.ABILITY.length];
					int seLong = seStr.length;
					for(int i = 0; i < seLong; i++) {
						StringBuffer sMes = new StringBuffer(strLengthFit(Gm.ABILITY_ABBR[i], 6));
						sMes.append(":");
						sMes.append(strLengthFit(String.valueOf(Gm.RACE_ABI[SelLinkList[Select]][i]), 2));
						seStr[i] = sMes.toString();
					}
				}
				else if(SelLinkComment.equals("createSex")) {
					//性別補正込み能力値
					seStr = new String[Gm.ABILITY.length];
					int newRace = Gm.TOWN.getNewRace();
					boolean sexFix = false;
					int seLong = seStr.length;
					for(int i = 0; i < seLong; i++) {
						// Here Select is the sex index. Modifiers are shown only if that sex
						// changes at least one ability.
						if(Gm.ABILITY_SEX[Select][i] != 0) {
							sexFix = true;
							break;
						}
					}
					for(int i = 0; i < seLong; i++) {
						StringBuffer sMes = new StringBuffer(strLengthFit(Gm.ABILITY_ABBR[i], 6));
						sMes.append(":");
						sMes.append(strLengthFit(String.valueOf(Gm.RACE_ABI[newRace][i]), 2));
						if(sexFix) {
							byte sexAbi = Gm.ABILITY_SEX[Select][i];
							if(sexAbi > 0) {
								sMes.append(" (+");
								sMes.append(String.valueOf(sexAbi));
								sMes.append(")");
							}
							else if(sexAbi < 0) {
								sMes.append(" (");
								sMes.append(String.valueOf(sexAbi));
								sMes.append(")");
							}
						}
						seStr[i] = sMes.toString();
					}
					// The box width is measured from seStr[0] only (see the stringWidth call
					// below). Padding the first line is how each branch sets its box width.
					seStr[0] = strLengthFitBack(seStr[0], 15);
				}
				else if(SelLinkComment.equals("createAlignment")) {
					//選択可能クラス
					seStr = new String[Gm.PC_CLASS.length];
					int seLong = seStr.length;
					for(int i = 0; i < seLong; i++) {
						boolean enable = true;
						int abiLong = Gm.ABILITY.length;
						for(int i2 = 0; i2 < abiLong; i2++) {
							int abiMax;
							if(Gm.ABILITY_FIX) abiMax = Gm.ABILITY_MAX;
							else abiMax = Gm.RACE_ABI[Gm.TOWN.getNewRace()][i2] + Gm.ABILITY_SEX[Gm.TOWN.getNewSex()][i2] + Gm.ABILITY_MAX;
							if(abiMax < Gm.CLASS_ABI[i][i2]) {
								enable = false;
								break;
							}
						}
						// Here Select is the alignment index. The class must allow both that
						// alignment and the chosen sex.
						if(!Gm.CLASS_ALI[i][Select]) enable = false;
						if(!Gm.CLASS_SEX[i][Gm.TOWN.getNewSex()]) enable = false;
						if(enable) seStr[i] = strLengthFitBack(Gm.PC_CLASS_ABBR[i], 4);
						else seStr[i] = strLengthFitBack("", 4);
					}
				}
				else if(!SelLinkComment.equals("classSelect") && !SelLinkComment.equals("changeClassSelect")) {
					if(SelLinkComment.equals("inn")) {
						//宿屋での回復量
						int pcIdx = SelLinkList[0];
						PcModel pcI = Gm.PC[pcIdx];
						if(Select < 5) {
							int mpHeal = Gm.pcCalculation(Gm.INN_MP_HEALING[Select], pcIdx);
							if(mpHeal > 0) seStr = new String[2];
							else seStr = new String[1];
							StringBuffer sMes = new StringBuffer(strLengthFit(strCut(Gm.DEFAULT_MESAGE.get("HP"), 4), 4));
							sMes.append(":");
							int hpNow = pcI.getValue("hp");
							sMes.append(strLengthFit(String.valueOf(hpNow), 5));
							sMes.append("  ->  ");
							int hpAfter = hpNow + Gm.pcCalculation(Gm.INN_HEALING[Select], pcIdx);
							int hpMax = pcI.getValue("hpMax");
							// Projected HP is capped at hpMax. The MP line appears only for a
							// positive percentage and shows at most 100%.
							if(hpAfter > hpMax) hpAfter = hpMax;
							sMes.append(strLengthFit(String.valueOf(hpAfter), 5));
							sMes.append("/");
							sMes.append(strLengthFit(String.valueOf(hpMax), 5));
							seStr[0] = sMes.toString();
							if(mpHeal > 0) {
								StringBuffer sMes2 = new StringBuffer(strLengthFit(strCut(Gm.DEFAULT_MESAGE.get("MP"), 4), 4));
								sMes2.append(":");
								if(mpHeal >= 100) mpHeal = 100;
								sMes2.append(String.valueOf(mpHeal));
								sMes2.append("%");
								seStr[1] = sMes2.toString();
							}
						}
						else {
							seStr = new String[1];
							seStr[0] = "";
						}
					}
					else if(!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("catalogItem")
							&& !SelLinkComment.equals("dungeonItem") && !SelLinkComment.equals("battleItem")
							&& !LinkComment.startsWith("item")) {
						if(SelLinkComment.equals("dungeonIdentify")) {
							int member = Gm.PARTY[Gm.getActiveParty()].getMember(SelLinkList[Select] / 100);
							seStr = new String[1];
							seStr[0] = strLengthFitBack(Gm.PC[member].getName(), 54);
						}
						else {
							seStr = new String[1];
							seStr[0] = "";
						}
					}
					else {
						//アイテムコメント
						seStr = new String[5];
						int seLong = seStr.length;
						for(int i = 0; i < seLong; i++) seStr[i] = "";
						ItemModel item;
						if(LinkComment.startsWith("item")) {
							String[] linkTmp = LinkComment.split(",");
							item = Gm.ITEM[Integer.parseInt(linkTmp[1])];
						}
						else if(SelLinkList[Select] > -1) item = Gm.ITEM[SelLinkList[Select]];
						else item = Gm.ITEM[0];
						if(LinkComment.startsWith("item")) {
							if(linkFlag != 0 && !item.COMMENT.equals("")) {
								if(item.COMMENT.indexOf("<br>") < 0) seStr[0] = item.COMMENT;
								else {
									String[] comTmp = item.COMMENT.split("<br>");
									int comLong = comTmp.length;
									// At most five "<br>" lines of the item comment are kept.
									for(int i = 0; i < comLong && i <= 4; i++) seStr[i] = comTmp[i];
								}
								seStr[0] = strLengthFitBack(seStr[0], 54);
							}
							else {
								seStr = new String[1];
								seStr[0] = "";
							}
						}
						else if(SelLinkList[Select] < 0) {
							if(!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("catalogItem")
									&& !SelLinkComment.equals("dungeonItem") && !SelLinkComment.equals("battleItem")) {
								seStr[0] = strLengthFitBack("", 54);
							}
							else {
								seStr = new String[1];
								seStr[0] = "";
							}
						}
						else if(!item.COMMENT.equals("")) {
							if(item.COMMENT.indexOf("<br>") < 0) seStr[0] = item.COMMENT;
							else {
								String[] comTmp = item.COMMENT.split("<br>");
								int comLong = comTmp.length;
								for(int i = 0; i < comLong && i <= 4; i++) seStr[i] = comTmp[i];
							}
							seStr[0] = strLengthFitBack(seStr[0], 54);
						}
						else {
							seStr = new String[1];
							seStr[0] = "";
						}
					}
				}
				else if(SelLinkList[Select] < 0) {
					seStr = new String[1];
					seStr[0] = "";
				}
				else if(!Gm.CLASS_COMMENT[SelLinkList[Select]].equals("") && Gm.HELP_COMMENT) {
					//クラスコメント
					if(Gm.CLASS_COMMENT[SelLinkList[Select]].indexOf("<br>") > -1) seStr = Gm.CLASS_COMMENT[SelLinkList[Select]].split("<br>");
					else {
						seStr = new String[1];
						seStr[0] = Gm.CLASS_COMMENT[SelLinkList[Select]];
					}
					seStr[0] = strLengthFitBack(seStr[0], 26);
				}
				else {
					seStr = new String[1];
					seStr[0] = "";
				}
				int RiLeser = fm.stringWidth(seStr[0]);
				//表示横位置
				double posX = 0.0;
				if(SelLinkComment.equals("createAlignment")) posX = 265.0;
				else if(SelLinkComment.startsWith("create")) posX = 210.0;
				else if(SelLinkComment.startsWith("classSelect")) posX = 20.0;
				else if(SelLinkComment.startsWith("changeClassSelect")) posX = 20.0;
				else if(SelLinkComment.startsWith("inn")) posX = 80.0;
				// A posX of 0 means the comment box is centred in the main window.
				if(posX > 0.0) x = posX * rateX;
				else x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
				//表示行
				double posLine;
				if(SelLinkComment.equals("haveMoney")) posLine = 13.0;
				else if(SelLinkComment.startsWith("create")) posLine = 4.0;
				else if(SelLinkComment.startsWith("classSelect")) posLine = 5.0;
				else if(SelLinkComment.startsWith("changeClassSelect")) posLine = 5.0;
				else if(SelLinkComment.startsWith("inn")) posLine = 17.0;
				else if(SelLinkComment.equals("dungeonIdentify")) posLine = 19.0;
				else if(!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("catalogItem")
						&& !SelLinkComment.equals("dungeonItem") && !SelLinkComment.equals("battleItem")
						&& !LinkComment.startsWith("item")) posLine = 0.0;
				else posLine = 16.5;
				// An empty first line suppresses the box. The lines are still handed to DUNGEON or
				// TOWN below.
				if(!seStr[0].equals("")) {
					y = MainWin[1] * rateY + hei * 2 + hei2 * posLine;
					double x2 = x - (wid * 2);
					double y2 = y - ((double)hei * 1.2);
					double x3 = RiLeser + ((wid * 2) * 2);
					double y3 = ((double)hei * 1.8) + hei2 * (seStr.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
					if(SelLinkComment.equals("changeClassSelect")) {
						PcModel pc3 = Gm.PC[Gm.TOWN.getValue("selPc")];	//対象キャラクター
						if(pc3.changeClassCheck(SelLinkList[Select]) && pc3.getValue("pcClass") != SelLinkList[Select]) Bg.setColor(Color.white);
						else Bg.setColor(Color.gray);
					}
					else Bg.setColor(Color.white);
					int seL2 = seStr.length;
					for(int i = 0; i < seL2; i++) Bg.drawString(seStr[i], (int)x, (int)y + (i * hei2));	//文字表示
				}
				if(SelLinkComment.startsWith("dungeon")) Gm.DUNGEON.setSelLinkComment(seStr);
				else if(SelLinkComment.matches("shopItem|inn")) Gm.TOWN.setSelLinkComment(seStr);
			}
            /*****************************************************************************************************/
			//Select
			if(MonsterSelect > 0) {
				// All elements are assumed to be as wide as element 0. The box is always four rows
				// tall, and with MonsterSelect 2, rows from index 2 on are gray.
				int dep = fm.stringWidth(SelectElement[0]);	//文字長さ（全部同じ文字数が想定されている）
				x = (wi - dep) / 2 + MainWin[0] * rateX;	//選択肢表示位置計算
				y = MainWin[1] * rateY + hei * 2 + -2 * hei2;
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = dep + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * 3;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));


				Bg.setColor(Color.red);
				Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select), dep + (wid * 2), hei));
				Bg.setColor(Color.white);
				int seLong = SelectElement.length;
				for(int i = 0; i < seLong; i++) {
					if(MonsterSelect == 2 && i > 1) Bg.setColor(Color.gray);
					else Bg.setColor(Color.white);
					Bg.drawString(SelectElement[i], (int)x, (int)y + (i * hei2));	//文字表示
				}
			}
			else if(!SelectMode.equals("")) {
				boolean groChan = false;
				if(Gm.TOWN.modeGet().equals("changeClassSelect")) groChan =  true;
				int ix2, dep2, seLong = SelectElement.length;
				ix2 = 0;
				dep2 = strCount(SelectElement[ix2]);
				for(int i = 1; i < seLong; i++) {
					int dep3 = strCount(SelectElement[i]);	//文字数
					if(dep3 > dep2) {	//文字数最大値比較
						dep2 = dep3;
						ix2 = i;
					}
				}
				int RiLeser = fm.stringWidth(SelectElement[ix2]);	//文字幅指定
				if(SelectAlign.equals("center"))  x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
				else x = Integer.parseInt(SelectAlign) * rateX;
				y = MainWin[1] * rateY + hei * 2 + SelectLine * hei2;
				double x2 = x - (wid * 2);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 2) * 2);
				double y3 = ((double)hei * 1.8) + hei2 * (SelectFrame - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				Bg.setColor(Color.red);
				Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * Select2), RiLeser + (wid * 2), hei));
				Bg.setColor(Color.white);

				// The list scrolls. SelectF is the first element shown, SelectLimit the row count
				// (0 means all) and Select2 the highlighted screen row. With 10 elements, SelectF
				// 8 and limit 4, the rows are 8, 9, 0, 1 when SelectLoop is on, and only 8, 9 when
				// it is off.
				seLong = SelectF;
				int ix3 = SelectLimit;
				if(ix3 == 0) ix3 = SelectElement.length;
				for(int i = 0; i < ix3; i++) {
					if(seLong >= SelectElement.length) {
						if(!SelectLoop) break;
						seLong = 0;
					}
					if(groChan && Gm.TOWN.modeGet().equals("changeClassSelect")) {
						PcModel pc3 = Gm.PC[Gm.TOWN.getValue("selPc")];	//対象キャラクター
						// sortData is read by screen row i, not by element index.
						if(pc3.changeClassCheck(Gm.TOWN.getValue("sortData", i)) && pc3.getValue("pcClass") != Gm.TOWN.getValue("sortData", i)) Bg.setColor(Color.white);
						else Bg.setColor(Color.gray);
					}
					Bg.drawString(SelectElement[seLong], (int)x, (int)y + (i * hei2));	//文字表示
					seLong++;
				}
			}
            /*****************************************************************************************************/
			//メッセージウィンドウ
			if(!Message.equals("")) {
				String bNN = "abcdefghijabcdefghijabcdefghijabcdef";	//枠幅サイズのダミーを用意
				Bg.setColor(Color.white);	//テキスト白
				// Text is centred by the width of a 36-character template. The box spans nearly
				// the full main-window width and starts 15% of the way down.
				x = (wi - fm.stringWidth(bNN)) / 2 + MainWin[0] * rateX;
				y = hi * 0.15 + MainWin[1] * rateY + hei2 * MessageLine;
				double x2 = (MainWin[0] + wid / 4) * rateX;
				double y2 = y - ((double)hei * 1.2);
				double x3 = (MainWin[4] - wid / 2) * rateX;
				double y3 = ((double)hei * 1.8) + hei2 * (MList.size() - 1);
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				int mLong = MList.size();
				int ml;
				for(ml = 0; ml < mLong; ml++) {
					Bg.drawString(MList.get(ml), (int)x, (int)y + (ml * hei2));	//文字表示
				}
				//メッセージ内の選択肢
				if(!MSelectMode.equals("") && NextMessage.equals("")) {
					int ix2 = 0;
					int dep2 = strCount(MSelectElement[ix2]);
					int seLong = MSelectElement.length;
					for(int i = 1; i < seLong; i++) {
						int dep3 = strCount(MSelectElement[i]);	//文字数
						if(dep3 > dep2) {	//文字数最大値比較
							dep2 = dep3;
							ix2 = i;
						}
					}
					int RiLeser = fm.stringWidth(MSelectElement[ix2]);	//文字幅指定
					double x4 = MainWin[2] * rateX - (RiLeser + wid * 5);
					double y4 = y + hei2 * (ml + 0.7);
					double x5 = x4 - (wid * 2);
					double y5 = y4 - ((double)hei * 1.2);
					double x6 = RiLeser + ((wid * 2) * 2);
					double y6 = ((double)hei * 1.8) + hei2 * (MSelectElement.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x5,y5,x6,y6));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x5 + Stroke, y5 + Stroke, x6 - (Stroke*2), y6 - (Stroke*2), Stroke, Stroke));
					Bg.setColor(Color.red);
					Bg.fill(new Rectangle2D.Double(x4 - wid, y4 - ((double)hei * 0.75) + (hei2 * MSelect), RiLeser + (wid * 2), hei));
					Bg.setColor(Color.white);
					for(int i = 0; i < seLong; i++) {
						Bg.drawString(MSelectElement[i], (int)x4, (int)y4 + (i * hei2));	//文字表示
					}
				}
			}
            /*****************************************************************************************************/
			//上部中央メッセージ
			if(!ALine.equals("")) {
				String bNN = ALine;
				Bg.setColor(Color.white);	//テキスト白
				int RiLeser = fm.stringWidth(bNN);	//文字列の長さ
				x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
				// The single-line banner sits 40% of the way down the main window, with 3 columns
				// of padding on each side.
				y = hi * 0.4 + MainWin[1] * rateY;
				double x2 = x - (wid * 3);
				double y2 = y - ((double)hei * 1.2);
				double x3 = RiLeser + ((wid * 3) * 2);
				double y3 = (double)hei * 1.8;
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
				Bg.setColor(Color.white);
				Bg.setStroke(new BasicStroke(Stroke));
				Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
				Bg.drawString(bNN, (int)x, (int)y);	//文字表示
			}
			/*****************************************************************************************************/
			//上部選択メッセージ
			if(TextTopNum >= 0) {
				// Top texts are drawn after the message window, so they cover it where the two
				// overlap.
				for(int pp = 0; pp <= TextTopNum; pp++) {
					String[] textTmp = TextTop[pp].split("<br>");	//text分割
					int textTmp2 = 0;
					int dep2 = strCount(textTmp[0]);
					for(int i = 1; i < textTmp.length; i++) {
						int dep3 = strCount(textTmp[i]);	//文字数
						if(dep3 > dep2) {	//文字数最大値比較
							dep2 = dep3;
							textTmp2 = i;
						}
					}
					int RiLeser = fm.stringWidth(textTmp[textTmp2]);	//文字幅指定
					Bg.setColor(Color.white);	//テキスト白
					if(TextTopAlign[pp].equals("center"))  x = (wi - RiLeser) / 2 + MainWin[0] * rateX;
					else x = Integer.parseInt(TextTopAlign[pp]) * rateX;
					y = MainWin[1] * rateY + hei * 2 + TextTopLine[pp] * hei2;
					double x2 = x - (wid * 2);
					double y2 = y - ((double)hei * 1.2);
					double x3 = RiLeser + ((wid * 2) * 2);
					double y3 = ((double)hei * 1.8) + hei2 * (textTmp.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
					if(TextTopSel[pp] >= 0) {
						Bg.setColor(Color.red);
						Bg.fill(new Rectangle2D.Double(x - wid, y - ((double)hei * 0.75) + (hei2 * TextTopSel[pp]), RiLeser + (wid * 2), hei));
					}
					Bg.setColor(Color.white);
					for(int i = 0; i < textTmp.length; i++) {
						Bg.drawString(textTmp[i], (int)x, (int)y + (i * hei2));	//文字表示
					}
				}
			}
            /*****************************************************************************************************/
			//種族コメント
			if(SelLinkComment.equals("createRace")) {
				String[] seStr;
				if(!Gm.RACE_COMMENT[SelLinkList[Select]].equals("") && Gm.HELP_COMMENT) {
					if(Gm.RACE_COMMENT[SelLinkList[Select]].indexOf("<br>") > -1) seStr = Gm.RACE_COMMENT[SelLinkList[Select]].split("<br>");
					else {
						seStr = new String[1];
						seStr[0] = Gm.RACE_COMMENT[SelLinkList[Select]];
					}
					seStr[0] = strLengthFitBack(seStr[0], 28);
				}
				else {
					seStr = new String[1];
					seStr[0] = "";
				}
				int RiLeser = fm.stringWidth(seStr[0]);
				int bY;
				// The race comment box goes at row 11 while Select is below 6, and above the list
				// at row -1 otherwise.
				if(Select < 6) bY = 11;
				else bY = -1;
				x = 40 * rateX;
				if(!seStr[0].equals("")){
					y = MainWin[1] * rateY + hei * 2 + (hei2 * bY);
					double x2 = x - (wid * 2);
					double y2 = y - ((double)hei * 1.2);
					double x3 = RiLeser + ((wid * 2) * 2);
					double y3 = ((double)hei * 1.8) + hei2 * (seStr.length - 1);
					Bg.setColor(Color.black);
					Bg.fill(new Rectangle2D.Double(x2,y2,x3,y3));	//バックゾーンクリア
					Bg.setColor(Color.white);
					Bg.setStroke(new BasicStroke(Stroke));
					Bg.draw(new RoundRectangle2D.Double(x2 + Stroke, y2 + Stroke, x3 - (Stroke*2), y3 - (Stroke*2), Stroke, Stroke));
					Bg.setColor(Color.white);
					int seL2 = seStr.length;
					for(int i = 0; i < seL2; i++) Bg.drawString(seStr[i], (int)x, (int)y + (i * hei2));	//文字表示
				}
			}
            /*****************************************************************************************************/
			//テキストNoFrame
			if(NoFrameTextNum >= 0) {
				// Lines are fitted to 60 columns by strAlignFit and centred as a 60-column block.
				// The left edge is clamped at 0.
				x = (sizeNow - (wid * 60)) / 2;	//中央
				if(x < 0) x = 0;
				y = MainWin[1] * rateY + hei * 2 + -4 * hei2;
				Bg.setColor(Color.white);	//テキスト白
				for(int pp = 0; pp <= NoFrameTextNum; pp++) {
					//NoFrameText = "テキスト<>揃え<>表示行"
					String[] textTmp = NoFrameText[pp].split("<>");	//text分割
					textTmp[0] = strAlignFit(textTmp[0], textTmp[1], 60);
					int posTmp2 = Integer.parseInt(textTmp[2]);
					textTmp = textTmp[0].split("<br>");	//text分割
					for(int i = 0; i < textTmp.length; i++) Bg.drawString(textTmp[i], (int)x, (int)y + ((posTmp2 + i) * hei2));
				}
			}
            /*****************************************************************************************************/
            //イベントCG
			if(ReadEventImage != null) {

				double fWi = ReadEventImage.getWidth();
				double fHi = ReadEventImage.getHeight();
				// The event picture is EventCgW by 100 logical units, centred in the 300-unit
				// width at y 38. The division is integer: EventCgW 200 gives 50.
				double pli = (300 - EventCgW) / 2;
				double frX = (double)EventCgW / fWi;
				double frY = 100.0 / fHi;
				AffineTransform amg = new AffineTransform();
				amg.setToScale(frX * rateX, frY * rateY);
				amg.translate(pli / frX, 38 / frY);
				Bg.drawImage(ReadEventImage, amg, this);

			}
			/*****************************************************************************************************/
			g2.fill(new Rectangle2D.Double(0,0,wSize.width,wSize.height));
			g2.drawImage(HiddenImage, depX, depY, this);	//隠し画像を描画
		}
		else {
			g2.fill(new Rectangle2D.Double(0,0,wSize.width,wSize.height));
			g2.drawImage(HiddenImage, depX, depY, this);
		}
	}

	//メソッド

	//マップを描く
	private void paintMap(Dimension s,Font fonta,float stro,double wP,double hP){
		// Draws the explored map for the current floor into an offscreen image: cell fills and
		// icons, grid lines, and walls with door ticks. It then copies the image to Bg and adds
		// one-way arrows on top. Bg must be assigned first, and MapWidth and MapHeight must not
		// exceed 20. Every checked cell needs a non-empty MapSpace string, because charAt(0) is
		// read without a guard.
		BufferedImage offImage_Map = new BufferedImage(s.width,s.height, BufferedImage.TYPE_INT_BGR);
		Graphics2D Bg_Map = (Graphics2D) offImage_Map.createGraphics();

		Bg_Map.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		Bg_Map.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		Bg_Map.setFont(fonta);

		int xS[]={0,0,0,0};
		int yS[]={0,0,0,0};
		Polygon Po;


		// Bottom-left corner of cell (0,0) in unscaled units; every coordinate below is multiplied
		// by wP or hP.
		double xPl=24;
		double yPl=260;

		double MapSize=11;//マップひとつの大きさ

		//座標の数字や記号を書く位置
		double xFl=26;
		double yFl=273;
		double xFPl=10;
		double yFPl=257;


		//マップを四角形状に塗りつぶす
		Bg_Map.setStroke(new BasicStroke(stro,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));

		Bg_Map.setColor(new Color(106,90,205));

		//線の太さが2のときは塗りつぶす範囲を広げる
		float Offset=0.0f;
		float Extra=1.0f;
		// With a stroke of 2, fills start one pixel earlier and are two pixels larger, so they
		// reach under the wider lines. Any other width uses no offset and one extra pixel. The
		// test is an exact float comparison.
		if(stro==2.0f){
			Offset=1.0f;
			Extra=2.0f;
		}

		// Background for the whole grid. Example: a 20 by 20 map at wP=hP=1 covers x 24..244 and y
		// 40..260, plus Extra.
		Rectangle2D rec1 = new Rectangle2D.Double(((double)xPl*wP-Offset),(((double)yPl-MapSize*(double)MapHeight)*hP-Offset), (MapSize*(double)MapWidth)*wP+Extra,((MapSize*(double)MapHeight)*hP)+Extra);
		Bg_Map.fill(rec1);

		// Cells are visited from the highest index down. A lower-index cell is therefore painted
		// after its neighbours, and its Extra-widened fill lies over their shared edge.
		for(int i=MapWidth-1; i>=0;i--){
			for(int j=MapHeight-1; j>=0;j--){

				//取得できたマップの情報を０の床で塗りつぶす
				if(MapChecked[i][j]==true){
					Bg_Map.setColor(Color.black);
					// Cell (i,j) spans x from xPl+11*i to xPl+11*(i+1) and y from yPl-11*(j+1) to
					// yPl-11*j, so row 0 is at the bottom and rows grow upward. Example at
					// wP=hP=1: cell (2,0) covers x 46..57 and y 249..260.
					Rectangle2D rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
					Bg_Map.fill(rec);

					//先にマップ画像に描き込む
					Bg_Map.setColor(Color.white);

					String MapMark="";
					// The first character of MapSpace selects the floor kind. Kinds '1', '5' to
					// '9', 'E', 'S', 'W', 'b' and 'c' are drawn only while TrapView is on;
					// otherwise such a cell stays a plain black square. 'a', '2', '3', '4' and 'R'
					// always draw their base, and only their overlays wait for TrapView.
					if(MapSpace[i][j].charAt(0)=='1' && TrapView){
						//1の床を濃い灰色で塗りつぶす
						Bg_Map.setColor(Color.darkGray);
						rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
						Bg_Map.fill(rec);

						// The "c" and "b" marks are tested on the whole cell string. In this
						// branch the violet "c" mark is a square inset by 3 on each side (11-6 = 5
						// units wide) at 70% opacity; in the other kinds it fills the whole cell
						// at 50%.
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
							Bg_Map.setColor(new Color(218,112,214));
							Bg_Map.fill(new Rectangle2D.Double((xPl+MapSize*i+3)*wP-Offset,(yPl-MapSize*(j+1)+3)*hP-Offset,(MapSize-6)*wP+Extra, (MapSize-6)*hP+Extra));
							// Every translucent draw is followed by a reset to full opacity.
							// Without the reset, every later fill, line and label in the image
							// would stay translucent.
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
						}
					}else if(MapSpace[i][j].charAt(0)=='a'){
						//先にマップ画像に描き込む
						Bg_Map.fill(new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra)));
					}else if(MapSpace[i][j].charAt(0)=='2'){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//先にマップ画像に描き込む
						Bg_Map.setColor(Color.orange);
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5)*wP, (yPl-MapSize*(j+1)+MapSize-3)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5-3)*wP, (yPl-MapSize*(j+1)+5.5)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5+3)*wP, (yPl-MapSize*(j+1)+5.5)*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='3'){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//先にマップ画像に描き込む
						Bg_Map.setColor(Color.orange);

						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5)*wP, (yPl-MapSize*(j+1)+MapSize-2)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5-2)*wP, (yPl-MapSize*(j+1)+4)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+2)*hP, (xPl+MapSize*i+MapSize*0.5+2)*wP, (yPl-MapSize*(j+1)+4)*hP));

						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+MapSize-2)*hP, (xPl+MapSize*i+MapSize*0.5-2)*wP, (yPl-MapSize*(j+1)+MapSize-4)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+MapSize-2)*hP, (xPl+MapSize*i+MapSize*0.5+2)*wP, (yPl-MapSize*(j+1)+MapSize-4)*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='4'){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//先にマップ画像に描き込む
						Bg_Map.setColor(Color.orange);
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+3)*hP, (xPl+MapSize*i+MapSize*0.5)*wP, (yPl-MapSize*(j+1)+MapSize-2)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+MapSize-2)*hP, (xPl+MapSize*i+MapSize*0.5-3)*wP, (yPl-MapSize*(j+1)+MapSize-5.5)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+MapSize-2)*hP, (xPl+MapSize*i+MapSize*0.5+3)*wP, (yPl-MapSize*(j+1)+MapSize-5.5)*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b") && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='5' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//マップ画像に描き込む
						Bg_Map.setColor(Color.cyan);
						Bg_Map.draw(new Ellipse2D.Double((xPl+MapSize*i+2)*wP,(yPl-MapSize*(j+1)+2)*hP, 7*wP, 7*hP));
						Bg_Map.draw(new Ellipse2D.Double((xPl+MapSize*i+4)*wP,(yPl-MapSize*(j+1)+4)*hP, 3*wP, 3*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='6' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//マップ画像に描き込む
						Bg_Map.setColor(Color.red);
						Bg_Map.draw(new Ellipse2D.Double((xPl+MapSize*i+2)*wP,(yPl-MapSize*(j+1)+6)*hP, 7*wP, 3*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='7' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						MapMark="M";
						Bg_Map.setColor(Color.yellow);
					}else if(MapSpace[i][j].charAt(0)=='8' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//マップ画像に描き込む
						Bg_Map.setColor(Color.cyan);
						Bg_Map.draw(new Ellipse2D.Double((xPl+MapSize*i+2)*wP,(yPl-MapSize*(j+1)+6)*hP, 7*wP, 3*hP));
						Bg_Map.setColor(Color.orange);
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+7)*hP, (xPl+MapSize*i+MapSize*0.5-2)*wP, (yPl-MapSize*(j+1)+3)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+7)*hP, (xPl+MapSize*i+MapSize*0.5+2)*wP, (yPl-MapSize*(j+1)+3)*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='9' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						//マップ画像に描き込む
						Bg_Map.setColor(Color.cyan);
						Bg_Map.draw(new Ellipse2D.Double((xPl+MapSize*i+2)*wP,(yPl-MapSize*(j+1)+1.5)*hP, 7*wP, 3*hP));
						Bg_Map.setColor(Color.orange);
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+3.8)*hP, (xPl+MapSize*i+MapSize*0.5-2)*wP, (yPl-MapSize*(j+1)+8)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize*0.5)*wP,(yPl-MapSize*(j+1)+3.8)*hP, (xPl+MapSize*i+MapSize*0.5+2)*wP, (yPl-MapSize*(j+1)+8)*hP));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='E' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						// The 'E' letter appears only when the cell string splits on "<>" into
						// more than two parts.
						if(MapSpace[i][j].split("<>").length>2){
							MapMark="E";
							Bg_Map.setColor(Color.red);
						}
					}else if(MapSpace[i][j].charAt(0)=='R'){
						if(spaceNotTeleportCheck(MapSpace[i][j],"b")  && TrapView){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						MapMark="R";
						Bg_Map.setColor(Color.magenta);
					}else if(MapSpace[i][j].charAt(0)=='S' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
						Bg_Map.setColor(Color.yellow);

						Bg_Map.draw(new Rectangle2D.Double((xPl+MapSize*i+3)*wP,(yPl-MapSize*(j+1)+3)*hP, 5*wP, 5*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+3)*wP,(yPl-MapSize*(j+1)+3)*hP, (xPl+MapSize*i+MapSize-3)*wP, (yPl-MapSize*(j+1)+MapSize-3)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-3)*wP,(yPl-MapSize*(j+1)+3)*hP, (xPl+MapSize*i+3)*wP, (yPl-MapSize*(j+1)+MapSize-3)*hP));

						Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}
					}else if(MapSpace[i][j].charAt(0)=='W' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						MapMark="W";
						Bg_Map.setColor(Color.magenta);
					}else if(MapSpace[i][j].charAt(0)=='b' && TrapView){
						if(spaceNotTeleportCheck(MapSpace[i][j],"c")){
							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

							Bg_Map.setColor(new Color(218,112,214));
							rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
							Bg_Map.fill(rec);

							Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
						}

						Bg_Map.setColor(Color.white);
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
					}else if(MapSpace[i][j].charAt(0)=='c' && TrapView){
						Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

						Bg_Map.setColor(new Color(218,112,214));
						rec = new Rectangle2D.Double(((double)(xPl+MapSize*(double)i)*wP-Offset),(((double)(yPl-MapSize*(double)(j+1))*hP-Offset)), ((double)MapSize*wP)+Extra,((MapSize*hP)+Extra));
						Bg_Map.fill(rec);

						Bg_Map.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

						if(spaceNotTeleportCheck(MapSpace[i][j],"b")){
							Bg_Map.setColor(Color.white);
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+MapSize-1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+MapSize-1)*wP,(yPl-MapSize*(j+1)+1)*hP, (xPl+MapSize*i+1)*wP, (yPl-MapSize*(j+1)+MapSize-1)*hP));
						}
					}

					if(MapMark.equals("") == false){
						// The letter uses the colour its branch left set. Its baseline is at x =
						// xFl+11*i+2 and y = yFPl-11*j+1; for cell (1,0) at scale 1 that is (39,
						// 258).
						Bg_Map.drawString(MapMark,(int)((xFl+MapSize*i+2)*wP),(int)((yFPl-MapSize*j+1)*hP));
					}

					// Resets the colour so the next cell starts from white.
					Bg_Map.setColor(Color.white);
				}
			}
		}


		//さかい線
		Bg_Map.setColor(new Color(30,30,30));
		// Both loops run one past the last index so the far right and top edges get drawn. At i ==
		// MapWidth the column index falls back to 0, since the arrays hold only MapWidth used
		// columns. That edge is then judged from column 0 and its widthCheck neighbour.
		for(int i=0; i<=MapWidth;i++){
			for(int j=0; j<=MapHeight;j++){
				int it,jt;
				if(i==MapWidth){
					it=0;
					jt=j;
				}else{
					it=i;
					jt=j;
				}
				if(j<MapHeight){
					// A dark separator is drawn only between two checked cells; edges of the
					// explored area are left to the wall pass.
					if(MapChecked[it][jt]==true && MapChecked[widthCheck(it-1,MapWidth)][jt]==true){
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i)*wP, (yPl-MapSize*(j+1))*hP));
					}
				}

				if(j==MapHeight){
					it=i;
					jt=0;
				}else{
					it=i;
					jt=j;
				}
				if(i<MapWidth){
					if( MapChecked[it][jt] && MapChecked[it][heightCheck(jt-1,MapHeight)]){
						Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*(i+1))*wP, (yPl-MapSize*j)*hP));
					}
				}
			}
		}

		//障害物線
		for(int i=0; i<=MapWidth;i++){
			for(int j=0; j<=MapHeight;j++){
				Bg_Map.setColor(Color.white);
				if(i==0){
					if(j<MapHeight){
						String ThisLine;

						// Numbers below 10 get a leading space so one- and two-digit labels line
						// up. Row labels sit left of column 0, and column labels run along y =
						// yFl.
						if(j<10){
							ThisLine=" "+j;
						}else{
							ThisLine=j+"";
						}

						Bg_Map.drawString(ThisLine,(int)((xFPl+MapSize*i)*wP),(int)((yFPl-MapSize*j)*hP));
					}
				}
				if(j==0){
					if(i<MapWidth){
						String ThisLine;
						if(i<10){
							ThisLine=" "+i;
						}else{
							ThisLine=i+"";
						}
						Bg_Map.drawString(ThisLine,(int)((xFl+MapSize*i)*wP),(int)(yFl*hP));
					}
				}
				if(j<MapHeight){
					int it=i;
					int jt=j;
					if(it>=MapWidth)it=0;
					if(jt>=MapHeight)jt=0;
					//西の壁がないときは何もしない
					if(MapWest[it][jt].equals("")==false && (MapChecked[it][jt]==true || MapChecked[widthCheck(it-1,MapWidth)][jt]==true) ){
						String MapS = MapWest[it][jt];
						//0と5の壁は、両側に'a'の床がないときは線を描かない
						if(!((MapS.charAt(0)=='0' || MapS.charAt(0)=='5') && (MapSpace[it][jt].charAt(0)!='a' && MapSpace[widthCheck(it-1,MapWidth)][jt].charAt(0)!='a'))){
							//次ワールドへ変更するとき
							if(MapSpace[it][jt].charAt(0)=='a' || MapSpace[widthCheck(it-1,MapWidth)][jt].charAt(0)=='a'){
								MapS="1";
							}

							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i)*wP, (yPl-MapSize*(j+1))*hP));
						}

						//上下西東　扉どれか　+マーク
						if(MapS.charAt(0)=='2' || MapS.charAt(0)=='3' || MapS.charAt(0)=='4' || MapS.charAt(0)=='6'){
							// doorTickSide picks which side gets the two short tick marks. On west
							// walls, 3 marks the east cell and 1 the west cell; on south walls, 2
							// marks the cell above and 0 the cell below. 5 marks both sides and -1
							// neither, and ticks only ever appear on checked cells.
							int doorTickSide=5;
							if(MapS.charAt(0)=='3'){
								doorTickSide=5;//隠し扉
								String Tmp[]=MapS.split(",");
								int val=-1;
								if(Tmp.length==3){
									val=Integer.parseInt(Tmp[2]);
									// Only numbers 0 to 63 are looked up; any other value counts
									// as no number. A secret door whose flag reads false gets
									// doorTickSide -1 and so loses its ticks, though the wall line
									// above is still drawn. With TrapView on, a door with no valid
									// number is drawn in green.
									if(val<0 || val>63){
										val = -1;
									}else if(Gm.DUNGEON.getValueBoolean("secretDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,val)==false){
										doorTickSide=-1;
									}

								}

								if(TrapView && val==-1){
									Bg_Map.setColor(Color.green);//ここで鍵の色を変える
								}
							}else if(MapS.charAt(0)=='4'){
								doorTickSide=Integer.parseInt(MapS.split(",")[1]);
							}else if(MapS.charAt(0)=='6'){
								doorTickSide=5;
								int LockNum = Integer.parseInt(MapS.split(",")[2]);
								// Lock numbers outside 0 to 63 skip the lookup. With TrapView on,
								// a lock whose flag reads false turns the ticks red.
								if(LockNum>-1 && LockNum<64){
									if(Gm.DUNGEON.getValueBoolean("lockedDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,LockNum)==false && TrapView){
										Bg_Map.setColor(Color.red);//ここで鍵の色を変える
									}
								}
							}

							if((MapChecked[it][jt]==true) && (doorTickSide==3 || doorTickSide==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j-4)*hP, (xPl+MapSize*i+2)*wP,(yPl-MapSize*j-4)*hP));
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j-7)*hP, (xPl+MapSize*i+2)*wP,(yPl-MapSize*j-7)*hP));
							}

							if((MapChecked[widthCheck(it-1,MapWidth)][jt]==true) && (doorTickSide==1 || doorTickSide==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i-2)*wP,(yPl-MapSize*j-4)*hP, (xPl+MapSize*i)*wP,(yPl-MapSize*j-4)*hP));
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i-2)*wP,(yPl-MapSize*j-7)*hP, (xPl+MapSize*i)*wP,(yPl-MapSize*j-7)*hP));
							}

							// Back to white so a green or red door does not tint the next wall.
							Bg_Map.setColor(Color.white);
						}else if(MapS.charAt(0)=='5'){
							// For kind '5' on a west wall, field 1 is the direction. With both
							// sides checked, 1 or 3 draws the line. With one side checked, the
							// line shows only if that side matches: the east cell with 1, or the
							// west cell with 3. Other values draw nothing here.
							int TateYoko=Integer.parseInt(MapS.split(",")[1]);
							if(MapChecked[it][jt]==true && MapChecked[widthCheck(it-1,MapWidth)][jt]==true){//両方床があるときは、
								if(TateYoko==1 || TateYoko==3){
									Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i)*wP, (yPl-MapSize*(j+1))*hP));
								}
							}else if((MapChecked[it][jt]==true && TateYoko==1) || (MapChecked[widthCheck(it-1,MapWidth)][jt]==true && TateYoko==3)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i)*wP, (yPl-MapSize*(j+1))*hP));
							}
						}
					}
				}


				Bg_Map.setColor(Color.white);

				// Same wrap of the one-past-the-end index to 0, now for the south wall pass.
				int it=i;
				int jt=j;
				if(it>=MapWidth)it=0;
				if(jt>=MapHeight)jt=0;
				if(i<MapWidth){
					//南の壁がないときは何もしない
					if(MapSouth[it][jt].equals("")==false && (MapChecked[it][jt]==true || MapChecked[it][heightCheck(jt-1,MapHeight)]==true)){
						String MapS = MapSouth[it][jt];

						//0と5の壁は、両側に'a'の床がないときは線を描かない
						if(!((MapS.charAt(0)=='0' || MapS.charAt(0)=='5') && (MapSpace[it][jt].charAt(0)!='a' && MapSpace[it][heightCheck(jt-1,MapHeight)].charAt(0)!='a'))){
							if(MapSpace[it][jt].charAt(0)=='a' || MapSpace[it][heightCheck(jt-1,MapHeight)].charAt(0)=='a'){
								MapS="1";
							}

							Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*(i+1))*wP, (yPl-MapSize*j)*hP));
						}

						//上下西東　扉どれか　+マーク
						if(MapS.charAt(0)=='2' || MapS.charAt(0)=='3' || MapS.charAt(0)=='4' || MapS.charAt(0)=='6'){
							int doorTickSide=5;
							if(MapS.charAt(0)=='3'){
								doorTickSide=5;
								String Tmp[]=MapS.split(",");
								int val=-1;
								if(Tmp.length==3){
									val=Integer.parseInt(Tmp[2]);
									if(val<0 || val>63){
										val = -1;
									}else if(Gm.DUNGEON.getValueBoolean("secretDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,val)==false){
										doorTickSide=-1;
									}
								}

								if(TrapView && val==-1){
									Bg_Map.setColor(Color.green);//ここで鍵の色を変える
								}
							}else if(MapS.charAt(0)=='4'){
								doorTickSide=Integer.parseInt(MapS.split(",")[1]);
							}else if(MapS.charAt(0)=='6'){
								doorTickSide=5;
								int LockNum = Integer.parseInt(MapS.split(",")[2]);
								if(LockNum>-1 && LockNum<64){
									if(Gm.DUNGEON.getValueBoolean("lockedDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,LockNum)==false && TrapView){
										Bg_Map.setColor(Color.red);//ここで鍵の色を変える
									}
								}
							}

							if((MapChecked[it][jt]==true) && (doorTickSide==2 || doorTickSide==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+4)*wP,(yPl-MapSize*j-2)*hP, (xPl+MapSize*i+4)*wP, (yPl-MapSize*j)*hP));//上に先端を持つ線分(x1,y1),(x2,y2)
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+7)*wP,(yPl-MapSize*j-2)*hP, (xPl+MapSize*i+7)*wP, (yPl-MapSize*j)*hP));
							}

							if((MapChecked[it][heightCheck(jt-1,MapHeight)]==true) && (doorTickSide==0 || doorTickSide==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+4)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i+4)*wP, (yPl-MapSize*j+2)*hP));
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+7)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*i+7)*wP, (yPl-MapSize*j+2)*hP));
							}

							Bg_Map.setColor(Color.white);
						}else if(MapS.charAt(0)=='5'){
							// South walls use directions 0 and 2 in place of 1 and 3: 0 goes with
							// the cell above the line, and 2 with the cell below.
							int TateYoko=Integer.parseInt(MapS.split(",")[1]);
							if(MapChecked[it][jt]==true && MapChecked[it][heightCheck(jt-1,MapHeight)]==true){//両方床があるときは、
								if(TateYoko==0 || TateYoko==2){
									Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*(i+1))*wP, (yPl-MapSize*j)*hP));
								}
							}else if((MapChecked[it][jt]==true && TateYoko==0) || (MapChecked[it][heightCheck(jt-1,MapHeight)]==true && TateYoko==2)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j)*hP, (xPl+MapSize*(i+1))*wP, (yPl-MapSize*j)*hP));
							}
						}
					}
				}

			}
		}

		// The offscreen image is TYPE_INT_BGR, which has no alpha, so copying it at 0,0 overwrites
		// everything already in Bg within s.width by s.height. The one-way arrows below are drawn
		// straight onto Bg and must come after this call, or the copy would cover them.
		Bg.drawImage(offImage_Map,0,0,this);


		//5の壁の向きを三角形で描く
		for(int i=0; i<=MapWidth;i++){
			for(int j=0; j<=MapHeight;j++){
				Bg.setColor(Color.white);
				int it=i;
				int jt=j;
				if(it>=MapWidth)it=0;
				if(jt>=MapHeight)jt=0;

				if(j<MapHeight && MapWest[it][jt].equals("")==false && (MapChecked[it][jt]==true || MapChecked[widthCheck(it-1,MapWidth)][jt]==true)){
					String MapS = MapWest[it][jt];
					if(MapS.charAt(0)=='5'){
						int TateYoko=Integer.parseInt(MapS.split(",")[1]);
						if(MapChecked[it][jt]==true && MapChecked[widthCheck(it-1,MapWidth)][jt]==true){//両方床があるときは、
							Bg.setColor(new Color(50,205,50));
							// Direction 1 points east: the base is at x-2 and the tip at x+3,
							// spanning y-9 to y-3 around the wall at x = xPl+11*i, y = yPl-11*j.
							// Direction 3 mirrors this westward.
							if(TateYoko==1){
								xS[0]=(int)((xPl+MapSize*i-2)*wP);
								xS[1]=(int)((xPl+MapSize*i+3)*wP);
								xS[2]=xS[0];
								xS[3]=xS[0];
								yS[0]=(int)((yPl-MapSize*j-9)*hP);
								yS[1]=(int)((yPl-MapSize*j-6)*hP);
								yS[2]=(int)((yPl-MapSize*j-3)*hP);
								yS[3]=yS[0];

								Po = new Polygon(xS, yS, 4);
								Bg.fill(Po);

							}else if(TateYoko==3){
								xS[0]=(int)((xPl+MapSize*i+2)*wP);
								xS[1]=(int)((xPl+MapSize*i-3)*wP);
								xS[2]=xS[0];
								xS[3]=xS[0];
								yS[0]=(int)((yPl-MapSize*j-9)*hP);
								yS[1]=(int)((yPl-MapSize*j-6)*hP);
								yS[2]=(int)((yPl-MapSize*j-3)*hP);
								yS[3]=yS[0];

								Po = new Polygon(xS, yS, 4);
								Bg.fill(Po);
							}
						}
					}
				}
				Bg.setColor(Color.white);

				if(i<MapWidth && MapSouth[it][jt].equals("")==false && (MapChecked[it][jt]==true || MapChecked[it][heightCheck(jt-1,MapHeight)]==true)){
					String MapS = MapSouth[it][jt];
					if(MapS.charAt(0)=='5'){
						int TateYoko=Integer.parseInt(MapS.split(",")[1]);
						if(MapChecked[it][jt]==true && MapChecked[it][heightCheck(jt-1,MapHeight)]==true){//両方床があるときは、
							Bg.setColor(new Color(50,205,50));
							// Direction 0 points up, with the tip 3 above the wall line and the
							// base 2 below it; direction 2 points down. The base runs from x+3 to
							// x+9 of the cell.
							if(TateYoko==0){
								xS[0]=(int)((xPl+MapSize*i+3)*wP);
								xS[1]=(int)((xPl+MapSize*i+6)*wP);
								xS[2]=(int)((xPl+MapSize*i+9)*wP);
								xS[3]=xS[0];
								yS[0]=(int)((yPl-MapSize*j+2)*hP);
								yS[1]=(int)((yPl-MapSize*j-3)*hP);
								yS[2]=yS[0];
								yS[3]=yS[0];

								Po = new Polygon(xS, yS, 4);
								Bg.fill(Po);
							}else if(TateYoko==2){
								xS[0]=(int)((xPl+MapSize*i+3)*wP);
								xS[1]=(int)((xPl+MapSize*i+6)*wP);
								xS[2]=(int)((xPl+MapSize*i+9)*wP);
								xS[3]=xS[0];
								yS[0]=(int)((yPl-MapSize*j-2)*hP);
								yS[1]=(int)((yPl-MapSize*j+3)*hP);
								yS[2]=yS[0];
								yS[3]=yS[0];

								Po = new Polygon(xS, yS, 4);
								Bg.fill(Po);
							}
						}
					}
				}

			}
		}
	}

	// Panel that draws the dungeon view around the player's cell into Bg, using the Wall and Space
	// codes.
	/**
	 * Paints the view back to front: the farthest row at scale argument 0.13, then rows at 0.23,
	 * 0.4 and 0.7, and last the player's own cell at 1.23 with its side walls at 1.25. Each later
	 * draw covers the earlier ones, so moving a block up the method hides it behind nearer walls.
	 * Bg and the DungeonImage array must be set before the call. Single null images are skipped.
	 */
	private void paintDungeonGraphic(double xRatio, double yRatio) {
		// new Polygon(..., 6) needs at least six entries in both arrays. Shorter arrays from
		// setDarkZonePolyValue make it throw IndexOutOfBoundsException.
		int[] Xpoint = new int[6], Ypoint = new int[6];
		Polygon darkZonePoly;
		AffineTransform affineMax = new AffineTransform();
		
		// Images ignore the current colour, so this black holds for every fill below. All the dark
		// cells rely on it.
		Bg.setColor(Color.black);
		
		//非表示状態のダンジョン画像描画
		if(Space[0] != 1) {
			if(DungeonImage[9] != null) {
				affineMax = dungeonGraphic(DungeonImage[9], xRatio, yRatio, 3.4, 0, 370, 1, 0.13);
				Bg.drawImage(DungeonImage[9], affineMax, this);
			}
			if(DungeonImage[10] != null) {
				affineMax = dungeonGraphic(DungeonImage[10], xRatio, yRatio, 3.4, 749.5, 344, 1, 0.13);
				// rotate is appended after the placement from dungeonGraphic, so the image turns
				// about its placement point and lands to the left of and above it. That is why
				// rotated draws use larger anchors, such as 749.5, 344 here against 0, 370 for the
				// unrotated one.
				affineMax.rotate(Math.PI);
				Bg.drawImage(DungeonImage[10], affineMax, this);
			}
		}
		//////////
		
		//アイテムルーム1壁後
		if(Wall[24] > 0 && wallCheck(24)) {
			// Values above 4 pass the outer test but draw nothing here.
			if(Wall[24] >= 1 && Wall[24] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.13, -56, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[24] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.13, -56, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[11] == 1 && Space[0] != 1){//-56
			// With Wall[20] set, a plain rectangle is used; otherwise the six-point shape 0 is
			// used. The height MainWin[3] - MainWin[1] - 162 trims 81 from top and bottom. In a
			// view 210 high that leaves 48, the same as the far centre fill.
			if(Wall[20] > 0) {
				Bg.fill(new Rectangle2D.Double(MainWin[0] * xRatio, (MainWin[1] + 81) * yRatio, 34.7 * xRatio, (MainWin[3] - MainWin[1] - 162) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(0, "x", xRatio);
				Ypoint = setDarkZonePolyValue(0, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム1
		if(wallCheck(25)) {
			if(Wall[25] >= 1 && Wall[25] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.13, -28, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[25] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.13, -28, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			// A boss is two images: 23 upright at the lower anchor and 24 rotated at the upper
			// one. The matching right-hand cell swaps them, drawing 24 and then 23, to mirror it.
			if(Space[12] == 2) {//自身がボス
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.23, -49, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.23, 11, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[12] == 3 || Space[12] == 4) {//自身が次層への階段あり
				// Axis 4 is drawn upright at the lower anchor, and axis 3 rotated at the upper
				// anchor. The right-hand cells swap images 12 and 13.
				if(Space[12] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.23, -49, 38, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[12] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.23, 11, 10.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[12] == 5) {//自身が隠し部屋あり
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], xRatio, yRatio, 0.23, 11, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					// With Space 5, marker 20 is rotated and sits at its own anchor.
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, 22.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[12] == 6) {//隠し部屋
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], xRatio, yRatio, 0.23, -49, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, -28, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[12] == 1 && Space[0] != 1) {
			if(Wall[21] > 0) {
				// 34.7 + 50.3 = 85, so this strip starts where the 34.7-wide outer strip ends. Its
				// mirror on the right starts at MainWin[2] - 85.
				Bg.fill(new Rectangle2D.Double((MainWin[0] + 34.7) * xRatio, (MainWin[1] + 81) * yRatio, 50.3 * xRatio, (MainWin[3] - MainWin[1] - 162) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(2, "x", xRatio);
				Ypoint = setDarkZonePolyValue(2, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム2壁後
		if(Wall[27] > 0 && wallCheck(27)) {
			if(Wall[27] >= 1 && Wall[27] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.13, 56, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[27] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.13, 56, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[15] == 1 && Space[0] != 1){//56
			if(Wall[23] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 34.5) * xRatio, (MainWin[1] + 81) * yRatio, 34.5 * xRatio, (MainWin[3] - MainWin[1] - 162) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(1, "x", xRatio);
				Ypoint = setDarkZonePolyValue(1, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム2
		if(wallCheck(26)) {
			if(Wall[26] >= 1 && Wall[26] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.13, 28, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[26] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.13, 28, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[14] == 2) {//ボス
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.23, 40, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.23, 99.5, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[14] == 3 || Space[14] == 4) {//次層への階段あり
				if(Space[14] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.23, 40, 38, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[14] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.23, 99.5, 10.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[14] == 5) {//自身が隠し部屋あり
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], xRatio, yRatio, 0.23, 99.5, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, 78.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[14] == 6) {//隠し部屋
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], xRatio, yRatio, 0.23, 40, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, 28, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[14] == 1 && Space[0] != 1) {
			if(Wall[22] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 85) * xRatio, (MainWin[1] + 81) * yRatio, 50.5 * xRatio, (MainWin[3] - MainWin[1] - 162) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(3, "x", xRatio);
				Ypoint = setDarkZonePolyValue(3, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋10
		if(wallCheck(19)) {
			if(Wall[19] >= 1 && Wall[19] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.13, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[19] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.13, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			// Centre cells use a single image, 22, twice: upright at (0, 38) and rotated at (50.5,
			// 10.5). They use no mirrored pair.
			if(Space[13] == 2) {//自身がボス
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.23, 0.0, 38, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.23, 50.5, 10.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[13] == 3 || Space[13] == 4) {//次層への階段あり
				if(Space[13] == 4) {//軸方向が上下
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.23, 0.0, 38, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[13] == 3) {//軸方向が左右
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.23, 50.5, 10.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[13] == 5) {//自身から隠し部屋あり
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], xRatio, yRatio, 0.23, 50.5, 10.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, 50.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[13] == 6) {//隠し部屋
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], xRatio, yRatio, 0.23, 0.0, 38, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.23, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[13] == 1 && Wall[10] == 0 && Space[0] != 1) {
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 84.5) * xRatio, (MainWin[1] + 81) * yRatio, 51 * xRatio, 48 * yRatio));
		}
		//////////
		
		//部屋1壁後
		if(Wall[20] > 0 && wallCheck(20)) {
			if(Wall[20] >= 1 && Wall[20] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 0.23, -50, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				// End piece 21 is drawn only when both nearer walls in that column (Wall[15],
				// Wall[11]) are 0 and Space[6] is not dark.
				if(Wall[15] == 0 && Wall[11] == 0 && Space[6] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.23, -53, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[20] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 0.23, -50, 0, 0.65, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[21] > 0 && wallCheck(21)) {
			if(Wall[21] >= 1 && Wall[21] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 0.23, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[16] == 0 && Wall[12] == 0 && Space[7] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.23, -3, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[21] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 0.23, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[22] > 0 && wallCheck(22)) {
			if(Wall[22] >= 1 && Wall[22] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 0.23, 39, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[17] == 0 && Wall[13] == 0 && Space[9] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.23, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[22] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 0.23, 39, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		if(Wall[23] > 0 && wallCheck(23)) {
			if(Wall[23] >= 1 && Wall[23] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 0.23, 67.5, 0, 0.67, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[18] == 0 && Wall[14] == 0 && Space[10] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.23, 100, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[23] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 0.23, 67.5, 0, 0.67, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		//////////
		
		//部屋3
		if(Wall[15] > 0 && wallCheck(15)) {
			if(Wall[15] >= 1 && Wall[15] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.23, -100, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[15] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.23, -100, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[6] == 1 && Space[0] != 1 && Wall[11] == 0) {
			Xpoint = setDarkZonePolyValue(8, "x", xRatio);
			Ypoint = setDarkZonePolyValue(8, "y", yRatio);
			darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
			Bg.fill(darkZonePoly);
		}
		//////////
		
		//部屋4
		if(wallCheck(16)) {
			if(Wall[16] >= 1 && Wall[16] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.23, -50, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[16] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.23, -50, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[7] == 2) {//自身がボス
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.4, -85.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.4, 19.0, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[7] == 3 || Space[7] == 4) {//非表示状態の次層への階段
				if(Space[7] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.4, -85.5, 66, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[7] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.4, 19.0, 18.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[7] == 5) {//自身が隠し部屋あり
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], xRatio, yRatio, 0.4, 19.0, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, 38.0, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[7] == 6) {//イベントで非表示状態
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], xRatio, yRatio, 0.4, -85.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, -50, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[7] == 1 && spaceCheck(7)) {
			if(Wall[12] > 0) {
				// This is a middle-row side strip, 66 wide, with 63 trimmed from top and bottom.
				// In a view 210 high that leaves 84, matching the centre fill of this row.
				Bg.fill(new Rectangle2D.Double(MainWin[0] * xRatio, (MainWin[1] + 63) * yRatio, 66 * xRatio, (MainWin[3] - MainWin[1] - 126) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(4, "x", xRatio);
				Ypoint = setDarkZonePolyValue(4, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋5
		if(Wall[18] > 0 && wallCheck(18)) {
			if(Wall[18] >= 1 && Wall[18] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.23, 100, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[18] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.23, 100, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[10] == 1 && Space[0] != 1 && Wall[14] == 0) {
			Xpoint = setDarkZonePolyValue(9, "x", xRatio);
			Ypoint = setDarkZonePolyValue(9, "y", yRatio);
			darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
			Bg.fill(darkZonePoly);
		}
		//////////
		
		//部屋6
		if(wallCheck(17)) {
			if(Wall[17] >= 1 && Wall[17] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.23, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[17] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.23, 50, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[9] == 2) {//自身がボス
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.4, 69.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.4, 173.2, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[9] == 3 || Space[9] == 4) {//非表示状態の次層への階段
				if(Space[9] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.4, 69.5, 66, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[9] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.4, 173.2, 18.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[9] == 5) {//自身が隠し部屋あり
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], xRatio, yRatio, 0.4, 173.2, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, 138.0, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[9] == 6) {//イベントで非表示状態
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], xRatio, yRatio, 0.4, 69.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[9] == 1 && spaceCheck(9)) {
			if(Wall[13] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 66) * xRatio , (MainWin[1] + 63) * yRatio, 66 * xRatio, (MainWin[3] - MainWin[1] - 126) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(5, "x", xRatio);
				Ypoint = setDarkZonePolyValue(5, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋2
		if(wallCheck(10)) {
			if(Wall[10] >= 1 && Wall[10] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.23, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[10] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.23, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[8] == 2) {
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.4, 0.0, 66, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.4, 88, 18.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[8] == 3 || Space[8] == 4) {
				if(Space[8] == 4) {
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.4, 0.0, 66, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[8] == 3) {
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.4, 88, 18.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[8] == 5) {//自身から隠し部屋あり
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], xRatio, yRatio, 0.4, 88, 18.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, 88, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[8] == 6) {//隠し部屋
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], xRatio, yRatio, 0.4, 0.0, 66, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.4, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[8] == 1 && spaceCheck(8)) {
			// 66 + 88 = 154, the x where the right strip (MainWin[2] - 66) starts when the view is
			// 220 wide.
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 66) * xRatio, (MainWin[1] + 63) * yRatio, 88 * xRatio, 84 * yRatio));
		}
		//////////
		
		//部屋3壁後
		if(Wall[11] > 0 && wallCheck(11)) {
			if(Wall[11] >= 1 && Wall[11] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 0.4, -87.5, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[11] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 0.4, -87.5, 0, 0.65, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[12] > 0 && wallCheck(12)) {
			if(Wall[12] >= 1 && Wall[12] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 0.4, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[8] == 0 && Wall[6] == 0 && Space[3] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.4, -5.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[12] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 0.4, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[13] > 0 && wallCheck(13)) {
			if(Wall[13] >= 1 && Wall[13] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 0.4, 68.2, 0, 0.225, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[9] == 0 && Wall[7] == 0 && Space[5] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.4, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[13] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 0.4, 68.2, 0, 0.225, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		if(Wall[14] > 0 && wallCheck(14)) {
			if(Wall[14] >= 1 && Wall[14] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 0.4, 118, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[14] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 0.4, 118, 0, 0.65, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		//////////
		
		//手前左のマス（壁8）
		if(wallCheck(8)) {
			if(Wall[8] >= 1 && Wall[8] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.4, -88, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[8] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.4, -88, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[3] == 2) {
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.7, -150, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.7, 33, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[3] == 3 || Space[3] == 4) {
				if(Space[3] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.7, -150, 115, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[3] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.7, 33, 32.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[3] == 5) {
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], xRatio, yRatio, 0.7, 33, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, 66, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[3] == 6) {
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], xRatio, yRatio, 0.7, -150, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, -88, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[3] == 1 && spaceCheck(3)) {
			if(Wall[6] > 0) {
				// This is a front-row strip, 33.5 wide, with 31.5 trimmed from each end. 210 - 63
				// = 147, the height of this row's centre fill.
				Bg.fill(new Rectangle2D.Double(MainWin[0] * xRatio, (MainWin[1] + 31.5) * yRatio, 33.5 * xRatio, (MainWin[3] - MainWin[1] - 63) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(6, "x", xRatio);
				Ypoint = setDarkZonePolyValue(6, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//手前右のマス（壁9）
		if(wallCheck(9)) {
			if(Wall[9] >= 1 && Wall[9] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.4, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[9] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.4, 88, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[5] == 2) {
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], xRatio, yRatio, 0.7, 121, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], xRatio, yRatio, 0.7, 304, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[5] == 3 || Space[5] == 4) {
				if(Space[5] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], xRatio, yRatio, 0.7, 121, 115, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[5] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], xRatio, yRatio, 0.7, 304, 32.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[5] == 5) {
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], xRatio, yRatio, 0.7, 304, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, 242, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[5] == 6) {
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], xRatio, yRatio, 0.7, 121, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[5] == 1 && spaceCheck(5)) {
			if(Wall[7] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 33.5) * xRatio, (MainWin[1] + 31.5) * yRatio, 33.5 * xRatio, (MainWin[3] - MainWin[1] - 63) * yRatio));
			} else {
				Xpoint = setDarkZonePolyValue(7, "x", xRatio);
				Ypoint = setDarkZonePolyValue(7, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//正面のマス（壁5）
		if(wallCheck(5)) {
			if(Wall[5] >= 1 && Wall[5] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.4, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[5] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.4, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[4] == 2) {
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.7, 0.0, 115, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 0.7, 154, 32.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[4] == 3 || Space[4] == 4) {
				if(Space[4] == 4) {//軸方向が上下
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.7, 0.0, 115, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[4] == 3) {//軸方向が左右
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 0.7, 154, 32.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[4] == 5) {
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], xRatio, yRatio, 0.7, 154, 32.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, 154, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[4] == 6) {
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], xRatio, yRatio, 0.7, 0.0, 115, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 0.7, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[4] == 1 && spaceCheck(4)) {
			// 33 + 154 = 187, against the right strip's start of MainWin[2] - 33.5 = 186.5 in a
			// view 220 wide.
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 33) * xRatio, (MainWin[1] + 31.5) * yRatio, 154 * xRatio, 147 * yRatio));
		}
		//////////
		
		//正面のマスの横壁
		if(Wall[6] > 0 && wallCheck(6)) {
			if(Wall[6] >= 1 && Wall[6] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 0.7, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[3] == 0 && Wall[1] == 0 && Space[1] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.7, -9.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[6] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 0.7, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[7] > 0 && wallCheck(7)) {
			if(Wall[7] >= 1 && Wall[7] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 0.7, 120.2, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[4] == 0 && Wall[2] == 0 && Space[2] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], xRatio, yRatio, 0.7, 153.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[7] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 0.7, 120.2, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		//////////
		
		//操作キャラ2壁後
		if(Wall[3] > 0 && wallCheck(3)) {
			// Any positive Wall[3] draws the plain image 0, with no overlay and no upper bound of
			// 4.
			if(DungeonImage[0] != null) {
				affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.7, -154, 0, 1, 1);//-154
				Bg.drawImage(DungeonImage[0], affineMax, this);
			}
		} else if(spaceCheck(1)) {
			if(Space[1] == 1) {
				Xpoint = setDarkZonePolyValue(10, "x", xRatio);
				Ypoint = setDarkZonePolyValue(10, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		if(Wall[4] > 0 && wallCheck(4)) {
			if(DungeonImage[0] != null) {
				affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.7, 154, 0, 1, 1);//154
				Bg.drawImage(DungeonImage[0], affineMax, this);
			}
		} else if(spaceCheck(2)) {
			if(Space[2] == 1) {
				Xpoint = setDarkZonePolyValue(11, "x", xRatio);
				Ypoint = setDarkZonePolyValue(11, "y", yRatio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//操作キャラマス
		if(wallCheck(0)) {
				// The Space[0] markers below are drawn whenever wallCheck(0) holds, whatever
				// Wall[0] is.
				if(Wall[0] >= 1 && Wall[0] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], xRatio, yRatio, 0.7, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[0] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], xRatio, yRatio, 0.7, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				} else if(Wall[0] == 4) {
					if(DungeonImage[6] != null) {
						affineMax = dungeonGraphic(DungeonImage[6], xRatio, yRatio, 0.7, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[6], affineMax, this);
					}
				}
			}
				if(Space[0] == 2) {//自身がボス
					if(DungeonImage[22] != null) {
						affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 1.23, 0.0, 201.5, 1, 0.21);
						Bg.drawImage(DungeonImage[22], affineMax, this);
						affineMax = dungeonGraphic(DungeonImage[22], xRatio, yRatio, 1.23, 270, 57, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[22], affineMax, this);
					}
				} else if(Space[0] == 3 || Space[0] == 4) {//階段
					// One image, 11, serves both stair axes here, so a single null check covers
					// both.
					if(DungeonImage[11] != null) {
						if(Space[0] == 4) {
							affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 1.23, 0.0, 201.5, 1, 0.21);
							Bg.drawImage(DungeonImage[11], affineMax, this);
						} else if(Space[0] == 3) {
							affineMax = dungeonGraphic(DungeonImage[11], xRatio, yRatio, 1.23, 270, 57, 1, 0.21);
							affineMax.rotate(Math.PI);
							Bg.drawImage(DungeonImage[11], affineMax, this);
						}	
					}
				} else if(Space[0] == 5) {//自身に隠し部屋あり
					if(DungeonImage[17] != null) {
						affineMax = dungeonGraphic(DungeonImage[17], xRatio, yRatio, 1.23, 270, 57, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[17], affineMax, this);
					}
					if(DungeonImage[20] != null) {
						affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 1.23, 270, 257, 1, 1);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[20], affineMax, this);
					}
				}  else if(Space[0] == 6) {//隠し部屋
					if(DungeonImage[14] != null) {
						affineMax = dungeonGraphic(DungeonImage[14], xRatio, yRatio, 1.23, 0, 201.5, 1, 0.21);
						Bg.drawImage(DungeonImage[14], affineMax, this);
					}
					if(DungeonImage[20] != null) {
						affineMax = dungeonGraphic(DungeonImage[20], xRatio, yRatio, 1.23, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[20], affineMax, this);
					}
				}
		}
		//////////
		
		//部屋1
		if(Wall[1] > 0 && wallCheck(1)) {
			if(Wall[1] >= 1 && Wall[1] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], xRatio, yRatio, 1.25, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[1] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], xRatio, yRatio, 1.25, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				} else if(Wall[1] == 4) {
					if(DungeonImage[7] != null) {
						affineMax = dungeonGraphic(DungeonImage[7], xRatio, yRatio, 1.25, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[7], affineMax, this);
					}
				}
			}
		}
		if(Wall[2] > 0 && wallCheck(2)) {
			if(Wall[2] >= 1 && Wall[2] <= 4) {
				if(DungeonImage[2] != null) {
					// This is the right side wall at x 214, the mirror of the left one at 0 with
					// the same 0.22 argument.
					affineMax = dungeonGraphic(DungeonImage[2], xRatio, yRatio, 1.25, 214, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[2] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], xRatio, yRatio, 1.25, 214, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				} else if(Wall[2] == 4) {
					if(DungeonImage[8] != null) {
						affineMax = dungeonGraphic(DungeonImage[8], xRatio, yRatio, 1.25, 214, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[8], affineMax, this);
					}
				}
			}
		}
		//////////
	}

	// Panel that paints a first-person wireframe view. Every shape is drawn into Bg from the Wall and
	// Space codes and the frame tables below.
	// 今回のメイン命令書
	/*** Wireframe ***/
	private void paintDungeonWireFrame(double LTR, double UtD, float lineW) {
		/***   引数 LTR:左右拡縮率  UtD:上下拡縮率  lineW:線の太さ   ***/
		
		int[] i = new int[5], j = new int[5];
		
		// Every table coordinate is multiplied by LTR for x and by UtD for y. The stroke width
		// itself is lineW unscaled, while the lineW offsets further down are scaled. Pieces are
		// painted farther first and nearer last, so a later black fill covers whatever earlier
		// lines fall inside it. Reordering these blocks changes what stays visible.
		Bg.setStroke(new BasicStroke(lineW));
		// White is the working colour. Every block that switches to black or gray switches back
		// before it ends, and the blocks after it rely on that.
		Bg.setColor(Color.white);
		
		/* 異次元左壁 */
		if(Wall[24] > 0 && wallCheck(24)){
			// Rectangle2D takes x, y, width and height, so columns [4] and [5] are sizes, not
			// corners.
			Bg.draw(new Rectangle2D.Double(DunFr[6][0] * LTR, DunFr[6][1] * UtD, DunFr[6][4] * LTR, DunFr[6][5] * UtD));
			if(Wall[24] == 2){
				// Three segments, 3 to 0 to 1 to 2, leave the edge from 2 back to 3 undrawn, which
				// gives an open-bottomed door shape.
				Bg.draw(new Line2D.Double(DoorFrX[10][3] * LTR, DoorFrY[10][3] * UtD, DoorFrX[10][0] * LTR, DoorFrY[10][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[10][0] * LTR, DoorFrY[10][0] * UtD, DoorFrX[10][1] * LTR, DoorFrY[10][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[10][1] * LTR, DoorFrY[10][1] * UtD, DoorFrX[10][2] * LTR, DoorFrY[10][2] * UtD));
			}
		}
		/* 異次元右壁 */
		if(Wall[25] > 0 && wallCheck(25)){
			Bg.draw(new Rectangle2D.Double(DunFr[6][2] * LTR, DunFr[6][1] * UtD, DunFr[6][4] * LTR, DunFr[6][5] * UtD));
			if(Wall[25] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[11][3] * LTR, DoorFrY[11][3] * UtD, DoorFrX[11][0] * LTR, DoorFrY[11][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[11][0] * LTR, DoorFrY[11][0] * UtD, DoorFrX[11][1] * LTR, DoorFrY[11][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[11][1] * LTR, DoorFrY[11][1] * UtD, DoorFrX[11][2] * LTR, DoorFrY[11][2] * UtD));
			}
		}
		/* 異次元直進先 */
		if(Space[12] > 1 && wallCheck(25) && Wall[12] == 0 && Wall[16] == 0){
			// Codes 2 and 3 share the roof fill and codes 2 and 4 share the ground fill, so code 2
			// runs both fills. Code 1 and any code above 6 draw nothing in this block.
			if(Space[12] == 2 || Space[12] == 3){
				i = polyValueSet(RoofFrX[8], LTR);
				j = polyValueSet(RoofFrY[8], UtD);
				// Polygon with a count of 5 reads five entries from each array, so polyValueSet
				// must return at least five values here even though the table row holds four.
				Bg.fill(new Polygon(i, j, 5));
			}
			if(Space[12] == 2 || Space[12] == 4){
				i = polyValueSet(GroundFrX[8], LTR);
				j = polyValueSet(GroundFrY[8], UtD);
				Bg.fill(new Polygon(i, j, 5));
			}
			// Codes 5 and 6 only outline. They never coincide with the fill codes above, so at
			// most one branch of the three groups does any drawing.
			if(Space[12] == 5){
				i = polyValueSet(RoofFrX[8], LTR);
				j = polyValueSet(RoofFrY[8], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
			else if(Space[12] == 6){
				i = polyValueSet(GroundFrX[8], LTR);
				j = polyValueSet(GroundFrY[8], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
		}
		/* 扉・階段 左前壁 */
		if(Wall[19] > 0 && wallCheck(19)){
			Bg.draw(new Rectangle2D.Double(DunFr[3][0] * LTR, DunFr[3][1] * UtD, DunFr[3][4] * LTR, DunFr[3][5] * UtD));
			if(Wall[19] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[3][3] * LTR, DoorFrY[3][3] * UtD, DoorFrX[3][0] * LTR, DoorFrY[3][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[3][0] * LTR, DoorFrY[3][0] * UtD, DoorFrX[3][1] * LTR, DoorFrY[3][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[3][1] * LTR, DoorFrY[3][1] * UtD, DoorFrX[3][2] * LTR, DoorFrY[3][2] * UtD));
			}
		}
		/* 扉・階段 左前方先 */
		if(Space[13] > 1 && wallCheck(19)){
			if(Space[13] == 2 || Space[13] == 3){
				i = polyValueSet(RoofFrX[3], LTR);
				j = polyValueSet(RoofFrY[3], UtD);
				Bg.fill(new Polygon(i, j, 5));
			}
			if(Space[13] == 2 || Space[13] == 4){
				i = polyValueSet(GroundFrX[3], LTR);
				j = polyValueSet(GroundFrY[3], UtD);
				Bg.fill(new Polygon(i, j, 5));
			}
			if(Space[13] == 5){
				i = polyValueSet(RoofFrX[3], LTR);
				j = polyValueSet(RoofFrY[3], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
			else if(Space[13] == 6){
				i = polyValueSet(GroundFrX[3], LTR);
				j = polyValueSet(GroundFrY[3], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
		}
		
		/* 扉・階段 右前壁 */
		if(Wall[26] > 0 && wallCheck(26)){
			// The x and y come from row 3, but the width and height come from row 7.
			Bg.draw(new Rectangle2D.Double(DunFr[3][2] * LTR, DunFr[3][1] * UtD, DunFr[7][4] * LTR, DunFr[7][5] * UtD));
			if(Wall[26] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[12][3] * LTR, DoorFrY[12][3] * UtD, DoorFrX[12][0] * LTR, DoorFrY[12][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[12][0] * LTR, DoorFrY[12][0] * UtD, DoorFrX[12][1] * LTR, DoorFrY[12][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[12][1] * LTR, DoorFrY[12][1] * UtD, DoorFrX[12][2] * LTR, DoorFrY[12][2] * UtD));
			}
		}
		/* 扉・階段 右前方先 */
		if(Space[14] > 1 && wallCheck(26) && Wall[13] == 0 && Wall[17] == 0){
			if(Space[14] == 2 || Space[14] == 3){
				i = polyValueSet(RoofFrX[9], LTR);
				j = polyValueSet(RoofFrY[9], UtD);
				Bg.fill(new Polygon(i, j, 5));
			}
			if(Space[14] == 2 || Space[14] == 4){
				i = polyValueSet(GroundFrX[9], LTR);
				j = polyValueSet(GroundFrY[9], UtD);
				Bg.fill(new Polygon(i, j, 5));
			}
			if(Space[14] == 5){
				i = polyValueSet(RoofFrX[9], LTR);
				j = polyValueSet(RoofFrY[9], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
			else if(Space[14] == 6){
				i = polyValueSet(GroundFrX[9], LTR);
				j = polyValueSet(GroundFrY[9], UtD);
				Bg.draw(new Polygon(i, j, 5));
			}
		}
		
		/* 異次元先 */
		if(Wall[27] > 0 && wallCheck(27)){
			Bg.draw(new Rectangle2D.Double(DunFr[7][0] * LTR, DunFr[7][1] * UtD, DunFr[7][4] * LTR, DunFr[7][5] * UtD));
			if(Wall[27] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[13][3] * LTR, DoorFrY[13][3] * UtD, DoorFrX[13][0] * LTR, DoorFrY[13][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[13][0] * LTR, DoorFrY[13][0] * UtD, DoorFrX[13][1] * LTR, DoorFrY[13][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[13][1] * LTR, DoorFrY[13][1] * UtD, DoorFrX[13][2] * LTR, DoorFrY[13][2] * UtD));
			}
		}
		
		/* 扉・階段 左壁 */
		if(Wall[20] > 0 && wallCheck(20)){
			// Builds a trapezoid from two vertical edges. With both scales at 1, DunFr[4][0]=100,
			// [4][1]=50, [4][3]=250, DunFr[6][2]=150, [6][1]=80 and [6][3]=220, the points are
			// (100,50), (150,80), (150,220), (100,250) and (100,50).
			i[0] = (int)(DunFr[4][0] * LTR);
			i[1] = (int)(DunFr[6][2] * LTR);
			j[0] = (int)(DunFr[4][1] * UtD);
			j[1] = (int)(DunFr[6][1] * UtD);
			j[2] = (int)(DunFr[6][3] * UtD);
			j[3] = (int)(DunFr[4][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			// The fifth point repeats the first. Polygon closes the shape anyway, so it only adds
			// a zero-length edge.
			i[4] = i[0];
			j[4] = j[0];
			// These writes go into whichever arrays i and j last referred to, so both must still
			// hold five slots.
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[20] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[24][3] * LTR, DoorFrY[24][3] * UtD, DoorFrX[24][0] * LTR, DoorFrY[24][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[24][0] * LTR, DoorFrY[24][0] * UtD, DoorFrX[24][1] * LTR, DoorFrY[24][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[24][1] * LTR, DoorFrY[24][1] * UtD, DoorFrX[24][2] * LTR, DoorFrY[24][2] * UtD));
			}
		}
		/* 扉・階段 左奥壁 */
		if(Wall[21] > 0 && wallCheck(21)){
			i[0] = (int)(DunFr[2][0] * LTR);
			i[1] = (int)(DunFr[3][0] * LTR);
			j[0] = (int)(DunFr[2][1] * UtD);
			j[1] = (int)(DunFr[3][1] * UtD);
			j[2] = (int)(DunFr[3][3] * UtD);
			j[3] = (int)(DunFr[2][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			// The black fill comes first so that farther lines already drawn inside the face are
			// erased. The white outline then goes on top.
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[21] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[20][3] * LTR, DoorFrY[20][3] * UtD, DoorFrX[20][0] * LTR, DoorFrY[20][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[20][0] * LTR, DoorFrY[20][0] * UtD, DoorFrX[20][1] * LTR, DoorFrY[20][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[20][1] * LTR, DoorFrY[20][1] * UtD, DoorFrX[20][2] * LTR, DoorFrY[20][2] * UtD));
			}
		}
		/* 扉・階段 右奥壁 */
		if(Wall[22] > 0 && wallCheck(22)){
			i[0] = (int)(DunFr[3][2] * LTR);
			i[1] = (int)(DunFr[2][2] * LTR);
			j[0] = (int)(DunFr[3][1] * UtD);
			j[1] = (int)(DunFr[2][1] * UtD);
			j[2] = (int)(DunFr[2][3] * UtD);
			j[3] = (int)(DunFr[3][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[22] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[21][3] * LTR, DoorFrY[21][3] * UtD, DoorFrX[21][0] * LTR, DoorFrY[21][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[21][0] * LTR, DoorFrY[21][0] * UtD, DoorFrX[21][1] * LTR, DoorFrY[21][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[21][1] * LTR, DoorFrY[21][1] * UtD, DoorFrX[21][2] * LTR, DoorFrY[21][2] * UtD));
			}
		}
		/* 扉・階段 右壁 */
		if(Wall[23] > 0 && wallCheck(23)){
			i[0] = (int)(DunFr[7][0] * LTR);
			i[1] = (int)(DunFr[5][2] * LTR);
			j[0] = (int)(DunFr[7][1] * UtD);
			j[1] = (int)(DunFr[5][1] * UtD);
			j[2] = (int)(DunFr[5][3] * UtD);
			j[3] = (int)(DunFr[7][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[23] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[25][3] * LTR, DoorFrY[25][3] * UtD, DoorFrX[25][0] * LTR, DoorFrY[25][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[25][0] * LTR, DoorFrY[25][0] * UtD, DoorFrX[25][1] * LTR, DoorFrY[25][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[25][1] * LTR, DoorFrY[25][1] * UtD, DoorFrX[25][2] * LTR, DoorFrY[25][2] * UtD));
			}
		}
		/* マス状小窓 左向窓 */
		if(Wall[15] > 0 && wallCheck(15)){
			Bg.draw(new Line2D.Double(MainWin[0] * LTR, DunFr[4][1] * UtD, DunFr[4][0] * LTR, DunFr[4][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[4][0] * LTR, DunFr[4][1] * UtD, DunFr[4][0] * LTR, DunFr[4][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[4][0] * LTR, DunFr[4][3] * UtD, MainWin[0] * LTR, DunFr[4][3] * UtD));
			if(Wall[15] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[6][3] * LTR, DoorFrY[6][3] * UtD, DoorFrX[6][0] * LTR, DoorFrY[6][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[6][0] * LTR, DoorFrY[6][0] * UtD, DoorFrX[6][1] * LTR, DoorFrY[6][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[6][1] * LTR, DoorFrY[6][1] * UtD, DoorFrX[6][2] * LTR, DoorFrY[6][2] * UtD));
			}
		}
		/* マス状小窓 前向窓 */
		if(Wall[16] > 0 && wallCheck(16)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[4][0] * LTR, DunFr[4][1] * UtD, DunFr[4][4] * LTR, DunFr[4][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Rectangle2D.Double(DunFr[4][0] * LTR, DunFr[4][1] * UtD, DunFr[4][4] * LTR, DunFr[4][5] * UtD));
			if(Wall[16] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[7][3] * LTR, DoorFrY[7][3] * UtD, DoorFrX[7][0] * LTR, DoorFrY[7][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[7][0] * LTR, DoorFrY[7][0] * UtD, DoorFrX[7][1] * LTR, DoorFrY[7][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[7][1] * LTR, DoorFrY[7][1] * UtD, DoorFrX[7][2] * LTR, DoorFrY[7][2] * UtD));
			}
		}
		/* マス状小窓の先 */
		if(Space[7] > 0){
			// The far roof or ground is drawn only while Wall[6] and Wall[8] are both 0. When that
			// test fails, the code-1 opening may be blacked out instead.
			if(wallCheck(16) && Wall[6] == 0 && Wall[8] == 0){
				if(Space[7] == 2 || Space[7] == 3){
					i = polyValueSet(RoofFrX[6], LTR);
					j = polyValueSet(RoofFrY[6], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[7] == 2 || Space[7] == 4){
					i = polyValueSet(GroundFrX[6], LTR);
					j = polyValueSet(GroundFrY[6], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[7] == 5){
					i = polyValueSet(RoofFrX[6], LTR);
					j = polyValueSet(RoofFrY[6], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
				else if(Space[7] == 6){
					i = polyValueSet(GroundFrX[6], LTR);
					j = polyValueSet(GroundFrY[6], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
			}
			else if(Space[7] == 1 && spaceCheck(7)){
				Bg.setColor(Color.black);
				// The fill starts lineW to the left of MainWin[0], but its width is still measured
				// from MainWin[0]. With lineW=2, LTR=1, MainWin[0]=0 and DunFr[2][0]=120, it
				// covers x from -2 to 118.
				Bg.fill(new Rectangle2D.Double((MainWin[0] - lineW) * LTR, DunFr[2][1] * UtD, (DunFr[2][0] - MainWin[0]) * LTR, DunFr[2][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		/* マス状小窓 右向窓 */
		if(Wall[17] > 0 && wallCheck(17)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[5][0] * LTR, DunFr[5][1] * UtD, DunFr[5][4] * LTR, DunFr[5][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Rectangle2D.Double(DunFr[5][0] * LTR, DunFr[5][1] * UtD, DunFr[5][4] * LTR, DunFr[5][5] * UtD));
			if(Wall[17] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[8][3] * LTR, DoorFrY[8][3] * UtD, DoorFrX[8][0] * LTR, DoorFrY[8][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[8][0] * LTR, DoorFrY[8][0] * UtD, DoorFrX[8][1] * LTR, DoorFrY[8][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[8][1] * LTR, DoorFrY[8][1] * UtD, DoorFrX[8][2] * LTR, DoorFrY[8][2] * UtD));
			}
		}
		/* マス状小窓の先 */
		if(Space[9] > 0){
			if(wallCheck(17) && Wall[7] == 0 && Wall[9] == 0){
				if(Space[9] == 2 || Space[9] == 3){
					i = polyValueSet(RoofFrX[7], LTR);
					j = polyValueSet(RoofFrY[7], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[9] == 2 || Space[9] == 4){
					i = polyValueSet(GroundFrX[7], LTR);
					j = polyValueSet(GroundFrY[7], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[9] == 5){
					i = polyValueSet(RoofFrX[7], LTR);
					j = polyValueSet(RoofFrY[7], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
				else if(Space[9] == 6){
					i = polyValueSet(GroundFrX[7], LTR);
					j = polyValueSet(GroundFrY[7], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
			}
			else if(Space[9] == 1 && spaceCheck(9)){
				Bg.setColor(Color.black);
				// The mirror of the left side: the fill starts lineW to the right of the frame
				// edge and keeps the full width up to MainWin[2].
				Bg.fill(new Rectangle2D.Double((DunFr[2][2] + lineW) * LTR, DunFr[2][1] * UtD, (MainWin[2] - DunFr[2][2]) * LTR, DunFr[2][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		/* 左前壁 */
		if(Wall[10] > 0 && wallCheck(10)){	/* 四角窓 */
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[2][0] * LTR, DunFr[2][1] * UtD, DunFr[2][4] * LTR, DunFr[2][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Rectangle2D.Double(DunFr[2][0] * LTR, DunFr[2][1] * UtD, DunFr[2][4] * LTR, DunFr[2][5] * UtD));
			if(Wall[10] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[2][3] * LTR, DoorFrY[2][3] * UtD, DoorFrX[2][0] * LTR, DoorFrY[2][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[2][0] * LTR, DoorFrY[2][0] * UtD, DoorFrX[2][1] * LTR, DoorFrY[2][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[2][1] * LTR, DoorFrY[2][1] * UtD, DoorFrX[2][2] * LTR, DoorFrY[2][2] * UtD));
			}
		}
		/* 左前方の先 */
		if(Space[8] > 0){
			if(wallCheck(10)){
				if(Space[8] == 2 || Space[8] == 3){
					i = polyValueSet(RoofFrX[2], LTR);
					j = polyValueSet(RoofFrY[2], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[8] == 2 || Space[8] == 4){
					i = polyValueSet(GroundFrX[2], LTR);
					j = polyValueSet(GroundFrY[2], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[8] == 5){
					i = polyValueSet(RoofFrX[2], LTR);
					j = polyValueSet(RoofFrY[2], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
				else if(Space[8] == 6){
					i = polyValueSet(GroundFrX[2], LTR);
					j = polyValueSet(GroundFrY[2], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
			}
			else if(Space[8] == 1 && spaceCheck(8)){						/* 左前壁鏡合わせのエリア開放 */
				Bg.setColor(Color.black);
				// Insets the black fill by lineW on both sides so the neighbouring vertical frame
				// lines survive. With DunFr[1][0]=200, width 100, lineW=2 and LTR=1, it covers x
				// from 202 to 298.
				Bg.fill(new Rectangle2D.Double((DunFr[1][0] + lineW) * LTR, DunFr[1][1] * UtD, (DunFr[1][4] - lineW * 2) * LTR, DunFr[1][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		/* 右前壁 */
		if(Wall[18] > 0 && wallCheck(18)){
			Bg.draw(new Line2D.Double(MainWin[2] * LTR, DunFr[5][1] * UtD, DunFr[5][2] * LTR, DunFr[5][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[5][2] * LTR, DunFr[5][1] * UtD, DunFr[5][2] * LTR, DunFr[5][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[5][2] * LTR, DunFr[5][3] * UtD, MainWin[2] * LTR, DunFr[5][3] * UtD));
			if(Wall[18] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[9][3] * LTR, DoorFrY[9][3] * UtD, DoorFrX[9][0] * LTR, DoorFrY[9][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[9][0] * LTR, DoorFrY[9][0] * UtD, DoorFrX[9][1] * LTR, DoorFrY[9][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[9][1] * LTR, DoorFrY[9][1] * UtD, DoorFrX[9][2] * LTR, DoorFrY[9][2] * UtD));
			}
		}
		/* 左側壁 */
		if(Wall[11] > 0 && wallCheck(11)){
			// A side wall is three lines from the view frame corner to the near frame, with no
			// black fill. Lines behind it stay visible.
			Bg.draw(new Line2D.Double(ViewFr[1][0] * LTR, ViewFr[1][1] * UtD, DunFr[4][0] * LTR, DunFr[4][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[4][0] * LTR, DunFr[4][1] * UtD, DunFr[4][0] * LTR, DunFr[4][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[4][0] * LTR, DunFr[4][3] * UtD, ViewFr[1][0] * LTR, ViewFr[1][3] * UtD));
			if(Wall[11] == 2){
				// This side door draws only two segments, 0 to 1 and 1 to 2.
				Bg.draw(new Line2D.Double(DoorFrX[22][0] * LTR, DoorFrY[22][0] * UtD, DoorFrX[22][1] * LTR, DoorFrY[22][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[22][1] * LTR, DoorFrY[22][1] * UtD, DoorFrX[22][2] * LTR, DoorFrY[22][2] * UtD));
			}
		}
		/* 左奥壁 */
		if(Wall[12] > 0 && wallCheck(12)){
			i[0] = (int)(DunFr[1][0] * LTR);
			i[1] = (int)(DunFr[2][0] * LTR);
			j[0] = (int)(DunFr[1][1] * UtD);
			j[1] = (int)(DunFr[2][1] * UtD);
			j[2] = (int)(DunFr[2][3] * UtD);
			j[3] = (int)(DunFr[1][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[12] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[18][3] * LTR, DoorFrY[18][3] * UtD, DoorFrX[18][0] * LTR, DoorFrY[18][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[18][0] * LTR, DoorFrY[18][0] * UtD, DoorFrX[18][1] * LTR, DoorFrY[18][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[18][1] * LTR, DoorFrY[18][1] * UtD, DoorFrX[18][2] * LTR, DoorFrY[18][2] * UtD));
			}
		}
		/* 右奥壁 */
		if(Wall[13] > 0 && wallCheck(13)){
			i[0] = (int)(DunFr[2][2] * LTR);
			i[1] = (int)(DunFr[1][2] * LTR);
			j[0] = (int)(DunFr[2][1] * UtD);
			j[1] = (int)(DunFr[1][1] * UtD);
			j[2] = (int)(DunFr[1][3] * UtD);
			j[3] = (int)(DunFr[2][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[13] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[19][3] * LTR, DoorFrY[19][3] * UtD, DoorFrX[19][0] * LTR, DoorFrY[19][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[19][0] * LTR, DoorFrY[19][0] * UtD, DoorFrX[19][1] * LTR, DoorFrY[19][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[19][1] * LTR, DoorFrY[19][1] * UtD, DoorFrX[19][2] * LTR, DoorFrY[19][2] * UtD));
			}
		}
		/* 右側壁 */
		if(Wall[14] > 0 && wallCheck(14)){
			Bg.draw(new Line2D.Double(ViewFr[1][2] * LTR, ViewFr[1][1] * UtD, DunFr[5][2] * LTR, DunFr[5][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[5][2] * LTR, DunFr[5][1] * UtD, DunFr[5][2] * LTR, DunFr[5][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[5][2] * LTR, DunFr[5][3] * UtD, ViewFr[1][2] * LTR, ViewFr[1][3] * UtD));
			if(Wall[14] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[23][3] * LTR, DoorFrY[23][3] * UtD, DoorFrX[23][0] * LTR, DoorFrY[23][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[23][0] * LTR, DoorFrY[23][0] * UtD, DoorFrX[23][1] * LTR, DoorFrY[23][1] * UtD));
			}
		}
		
		/* 正面左隣マス状小窓 */
		if(Wall[8] > 0 && wallCheck(8)){
			Bg.setColor(Color.black);
			// The black fill runs from the left view limit to the frame edge before the open
			// three-sided outline is drawn over it.
			Bg.fill(new Rectangle2D.Double(MainWin[0] * LTR, DunFr[1][1] * UtD, (DunFr[1][0] - MainWin[0]) * LTR, DunFr[1][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Line2D.Double(MainWin[0] * LTR, DunFr[1][1] * UtD, DunFr[1][0] * LTR, DunFr[1][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[1][0] * LTR, DunFr[1][1] * UtD, DunFr[1][0] * LTR, DunFr[1][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[1][0] * LTR, DunFr[1][3] * UtD, MainWin[0] * LTR, DunFr[1][3] * UtD));
			if(Wall[8] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[4][0] * LTR, DoorFrY[4][0] * UtD, DoorFrX[4][1] * LTR, DoorFrY[4][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[4][1] * LTR, DoorFrY[4][1] * UtD, DoorFrX[4][2] * LTR, DoorFrY[4][2] * UtD));
			}
		}
		/* 左小窓の先 */
		if(Space[3] > 0){
			if(wallCheck(8) && Wall[1] == 0 && Wall[3] == 0){
				if(Space[3] == 2 || Space[3] == 3){
					i = polyValueSet(RoofFrX[4], LTR);
					j = polyValueSet(RoofFrY[4], UtD);
					// These roof and ground pieces use four points, unlike the five-point pieces
					// elsewhere.
					Bg.fill(new Polygon(i, j, 4));
				}
				if(Space[3] == 2 || Space[3] == 4){
					i = polyValueSet(GroundFrX[4], LTR);
					j = polyValueSet(GroundFrY[4], UtD);
					Bg.fill(new Polygon(i, j, 4));
				}
				if(Space[3] == 5){
					// The outline leaves out the edge from corner 3 back to corner 0.
					Bg.draw(new Line2D.Double(RoofFrX[4][0] * LTR, RoofFrY[4][0] * UtD, RoofFrX[4][1] * LTR, RoofFrY[4][1] * UtD));
					Bg.draw(new Line2D.Double(RoofFrX[4][1] * LTR, RoofFrY[4][1] * UtD, RoofFrX[4][2] * LTR, RoofFrY[4][2] * UtD));
					Bg.draw(new Line2D.Double(RoofFrX[4][2] * LTR, RoofFrY[4][2] * UtD, RoofFrX[4][3] * LTR, RoofFrY[4][3] * UtD));
				}
				else if(Space[3] == 6){
					Bg.draw(new Line2D.Double(GroundFrX[4][0] * LTR, GroundFrY[4][0] * UtD, GroundFrX[4][1] * LTR, GroundFrY[4][1] * UtD));
					Bg.draw(new Line2D.Double(GroundFrX[4][1] * LTR, GroundFrY[4][1] * UtD, GroundFrX[4][2] * LTR, GroundFrY[4][2] * UtD));
					Bg.draw(new Line2D.Double(GroundFrX[4][2] * LTR, GroundFrY[4][2] * UtD, GroundFrX[4][3] * LTR, GroundFrY[4][3] * UtD));
				}
			}
			else if(Space[3] == 1 && spaceCheck(3)){
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double((MainWin[0] - lineW) * LTR, DunFr[1][1] * UtD, (DunFr[1][0] - MainWin[0]) * LTR, DunFr[1][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		/* 正面右隣マス状小窓 */
		if(Wall[9] > 0 && wallCheck(9)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[1][2] * LTR, DunFr[1][1] * UtD, (MainWin[2] - DunFr[1][2]) * LTR, DunFr[1][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Line2D.Double(MainWin[2] * LTR, DunFr[1][1] * UtD, DunFr[1][2] * LTR, DunFr[1][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[1][2] * LTR, DunFr[1][1] * UtD, DunFr[1][2] * LTR, DunFr[1][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[1][2] * LTR, DunFr[1][3] * UtD, MainWin[2] * LTR, DunFr[1][3] * UtD));
			if(Wall[9] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[5][3] * LTR, DoorFrY[5][3] * UtD, DoorFrX[5][0] * LTR, DoorFrY[5][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[5][0] * LTR, DoorFrY[5][0] * UtD, DoorFrX[5][1] * LTR, DoorFrY[5][1] * UtD));
			}
		}
		/* 右小窓の先 */
		if(Space[5] > 0){
			if(wallCheck(9) && Wall[2] == 0 && Wall[4] == 0){
				if(Space[5] == 2 || Space[5] == 3){
					i = polyValueSet(RoofFrX[5], LTR);
					j = polyValueSet(RoofFrY[5], UtD);
					Bg.fill(new Polygon(i, j, 4));
				}
				if(Space[5] == 2 || Space[5] == 4){
					i = polyValueSet(GroundFrX[5], LTR);
					j = polyValueSet(GroundFrY[5], UtD);
					Bg.fill(new Polygon(i, j, 4));
				}
				if(Space[5] == 5){
					// On the right side the corners are walked 1-0-3-2, so the edge from 2 to 1 is
					// the one left out.
					Bg.draw(new Line2D.Double(RoofFrX[5][1] * LTR, RoofFrY[5][1] * UtD, RoofFrX[5][0] * LTR, RoofFrY[5][0] * UtD));
					Bg.draw(new Line2D.Double(RoofFrX[5][0] * LTR, RoofFrY[5][0] * UtD, RoofFrX[5][3] * LTR, RoofFrY[5][3] * UtD));
					Bg.draw(new Line2D.Double(RoofFrX[5][3] * LTR, RoofFrY[5][3] * UtD, RoofFrX[5][2] * LTR, RoofFrY[5][2] * UtD));
				}
				else if(Space[5] == 6){
					Bg.draw(new Line2D.Double(GroundFrX[5][1] * LTR, GroundFrY[5][1] * UtD, GroundFrX[5][0] * LTR, GroundFrY[5][0] * UtD));
					Bg.draw(new Line2D.Double(GroundFrX[5][0] * LTR, GroundFrY[5][0] * UtD, GroundFrX[5][3] * LTR, GroundFrY[5][3] * UtD));
					Bg.draw(new Line2D.Double(GroundFrX[5][3] * LTR, GroundFrY[5][3] * UtD, GroundFrX[5][2] * LTR, GroundFrY[5][2] * UtD));
				}
			}
			else if(Space[5] == 1 && spaceCheck(5)){
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double((DunFr[1][2] + lineW) * LTR, DunFr[1][1] * UtD, (MainWin[2] - DunFr[1][2]) * LTR, DunFr[1][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		/* 正面右壁 */
		if(Wall[5] > 0 && wallCheck(5)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[1][0] * LTR, DunFr[1][1] * UtD, DunFr[1][4] * LTR, DunFr[1][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
			Bg.draw(new Rectangle2D.Double(DunFr[1][0] * LTR, DunFr[1][1] * UtD, DunFr[1][4] * LTR, DunFr[1][5] * UtD));
			if(Wall[5] == 2){
				Bg.draw(new Line2D.Double(DoorFrX[1][3] * LTR, DoorFrY[1][3] * UtD, DoorFrX[1][0] * LTR, DoorFrY[1][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[1][0] * LTR, DoorFrY[1][0] * UtD, DoorFrX[1][1] * LTR, DoorFrY[1][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[1][1] * LTR, DoorFrY[1][1] * UtD, DoorFrX[1][2] * LTR, DoorFrY[1][2] * UtD));
			}
		}
		/* 正面右前方先 */
		if(Space[4] > 0){
			if(wallCheck(5)){
				if(Space[4] == 2 || Space[4] == 3){
					i = polyValueSet(RoofFrX[1], LTR);
					j = polyValueSet(RoofFrY[1], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[4] == 2 || Space[4] == 4){
					i = polyValueSet(GroundFrX[1], LTR);
					j = polyValueSet(GroundFrY[1], UtD);
					Bg.fill(new Polygon(i, j, 5));
				}
				if(Space[4] == 5){
					i = polyValueSet(RoofFrX[1], LTR);
					j = polyValueSet(RoofFrY[1], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
				else if(Space[4] == 6){
					i = polyValueSet(GroundFrX[1], LTR);
					j = polyValueSet(GroundFrY[1], UtD);
					Bg.draw(new Polygon(i, j, 5));
				}
			}
			else if(Space[4] == 1 && spaceCheck(4)){
				Bg.setColor(Color.black);
				Bg.fill(new Rectangle2D.Double((DunFr[0][0] + lineW) * LTR, DunFr[0][1] * UtD, (DunFr[0][4] - lineW * 2) * LTR, DunFr[0][5] * UtD));
				Bg.setColor(Color.white);
			}
		}
		
		/* 左扉 Frame */
		if(Wall[6] > 0 && wallCheck(6)){
			i[0] = (int)(DunFr[0][0] * LTR);
			i[1] = (int)(DunFr[1][0] * LTR);
			j[0] = (int)(DunFr[0][1] * UtD);
			j[1] = (int)(DunFr[1][1] * UtD);
			j[2] = (int)(DunFr[1][3] * UtD);
			j[3] = (int)(DunFr[0][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[6] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[16][3] * LTR, DoorFrY[16][3] * UtD, DoorFrX[16][0] * LTR, DoorFrY[16][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[16][0] * LTR, DoorFrY[16][0] * UtD, DoorFrX[16][1] * LTR, DoorFrY[16][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[16][1] * LTR, DoorFrY[16][1] * UtD, DoorFrX[16][2] * LTR, DoorFrY[16][2] * UtD));
			}
		}
		/* 右扉 Frame */
		if(Wall[7] > 0 && wallCheck(7)){
			i[0] = (int)(DunFr[1][2] * LTR);
			i[1] = (int)(DunFr[0][2] * LTR);
			j[0] = (int)(DunFr[1][1] * UtD);
			j[1] = (int)(DunFr[0][1] * UtD);
			j[2] = (int)(DunFr[0][3] * UtD);
			j[3] = (int)(DunFr[1][3] * UtD);
			i[2] = i[1];
			i[3] = i[0];
			i[4] = i[0];
			j[4] = j[0];
			Bg.setColor(Color.black);
			Bg.fill(new Polygon(i, j, 5));
			Bg.setColor(Color.white);
			Bg.draw(new Polygon(i, j, 5));
			if(Wall[7] == 2){	/* 扉 */
				Bg.draw(new Line2D.Double(DoorFrX[17][3] * LTR, DoorFrY[17][3] * UtD, DoorFrX[17][0] * LTR, DoorFrY[17][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[17][0] * LTR, DoorFrY[17][0] * UtD, DoorFrX[17][1] * LTR, DoorFrY[17][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[17][1] * LTR, DoorFrY[17][1] * UtD, DoorFrX[17][2] * LTR, DoorFrY[17][2] * UtD));
			}
		}
		/* 背面向小窓 */
		if(Wall[3] > 0 && wallCheck(3)){
			Bg.setColor(Color.black);
			// Same area as the code-1 opening in the next block, which is shifted left by lineW.
			Bg.fill(new Rectangle2D.Double(MainWin[0] * LTR, DunFr[0][1] * UtD, (DunFr[0][0] - MainWin[0]) * LTR, DunFr[0][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
			Bg.draw(new Line2D.Double(MainWin[0] * LTR, DunFr[0][1] * UtD, DunFr[0][0] * LTR, DunFr[0][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][0] * LTR, DunFr[0][1] * UtD, DunFr[0][0] * LTR, DunFr[0][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][0] * LTR, DunFr[0][3] * UtD, MainWin[0] * LTR, DunFr[0][3] * UtD));
		}
		/* 背面左面開放口 */
		if(Space[1] == 1 && spaceCheck(1)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double((MainWin[0] - lineW) * LTR, DunFr[0][1] * UtD, (DunFr[0][0] - MainWin[0]) * LTR, DunFr[0][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
		}
		/* 正面左壁 */
		if(Wall[0] > 0 && wallCheck(0)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[0][0] * LTR, DunFr[0][1] * UtD, DunFr[0][4] * LTR, DunFr[0][5] * UtD));
			Bg.setColor(Color.white);
			Bg.draw(new Rectangle2D.Double(DunFr[0][0] * LTR, DunFr[0][1] * UtD, DunFr[0][4] * LTR, DunFr[0][5] * UtD));
			// Code 4 draws the same door in gray and lifts both lower ends by lineW.
			if(Wall[0] == 2 || Wall[0] == 4){
				double gap;
				if(Wall[0] == 4){	Bg.setColor(new Color(100, 100, 100));	gap = lineW;	}
				else	gap = 0.0;
				// The gap is subtracted before scaling. With DoorFrY[0][3]=300, lineW=2 and
				// UtD=1.5, the line starts at y=447 instead of 450.
				Bg.draw(new Line2D.Double(DoorFrX[0][3] * LTR, (DoorFrY[0][3] - gap) * UtD, DoorFrX[0][0] * LTR, DoorFrY[0][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[0][0] * LTR, DoorFrY[0][0] * UtD, DoorFrX[0][1] * LTR, DoorFrY[0][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[0][1] * LTR, DoorFrY[0][1] * UtD, DoorFrX[0][2] * LTR, (DoorFrY[0][2] - gap) * UtD));
				// Restores white only when code 4 changed the colour. Code 2 never leaves white.
				if(Wall[0] == 4)	Bg.setColor(Color.white);
			}
		}
		/* 正面の先 */
		if(Space[0] > 1 && wallCheck(0)){
			if(Space[0] == 2 || Space[0] == 3){
				i = polyValueSet(RoofFrX[0], LTR);
				j = polyValueSet(RoofFrY[0], UtD);
				Bg.fill(new Polygon(i, j, 4));
			}
			if(Space[0] == 2 || Space[0] == 4){
				i = polyValueSet(GroundFrX[0], LTR);
				j = polyValueSet(GroundFrY[0], UtD);
				Bg.fill(new Polygon(i, j, 4));
			}
			if(Space[0] == 5){
				// The roof outline goes 0-3-2-1, leaving out the edge from 1 to 0. The ground
				// outline below leaves out the edge from 2 to 3.
				Bg.draw(new Line2D.Double(RoofFrX[0][0] * LTR, RoofFrY[0][0] * UtD, RoofFrX[0][3] * LTR, RoofFrY[0][3] * UtD));
				Bg.draw(new Line2D.Double(RoofFrX[0][3] * LTR, RoofFrY[0][3] * UtD, RoofFrX[0][2] * LTR, RoofFrY[0][2] * UtD));
				Bg.draw(new Line2D.Double(RoofFrX[0][2] * LTR, RoofFrY[0][2] * UtD, RoofFrX[0][1] * LTR, RoofFrY[0][1] * UtD));
			}
			else if(Space[0] == 6){
				Bg.draw(new Line2D.Double(GroundFrX[0][3] * LTR, GroundFrY[0][3] * UtD, GroundFrX[0][0] * LTR, GroundFrY[0][0] * UtD));
				Bg.draw(new Line2D.Double(GroundFrX[0][0] * LTR, GroundFrY[0][0] * UtD, GroundFrX[0][1] * LTR, GroundFrY[0][1] * UtD));
				Bg.draw(new Line2D.Double(GroundFrX[0][1] * LTR, GroundFrY[0][1] * UtD, GroundFrX[0][2] * LTR, GroundFrY[0][2] * UtD));
			}
		}
		/* 正面右壁 */
		if(Wall[4] > 0 && wallCheck(4)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[0][2] * LTR, DunFr[0][1] * UtD, (MainWin[2] - DunFr[0][2]) * LTR, DunFr[0][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
			Bg.draw(new Line2D.Double(MainWin[2] * LTR, DunFr[0][1] * UtD, DunFr[0][2] * LTR, DunFr[0][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][2] * LTR, DunFr[0][1] * UtD, DunFr[0][2] * LTR, DunFr[0][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][2] * LTR, DunFr[0][3] * UtD, MainWin[2] * LTR, DunFr[0][3] * UtD));
		}
		/* 正面右面開放口 */
		if(Space[2] == 1 && spaceCheck(2)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double((DunFr[0][2] + lineW) * LTR, DunFr[0][1] * UtD, (MainWin[2] - DunFr[0][2]) * LTR, DunFr[0][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
		}
		/* 左前向窓 */
		if(Wall[1] > 0 && wallCheck(1)){
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(MainWin[0] * LTR, DunFr[0][1] * UtD, (DunFr[0][0] - MainWin[0]) * LTR, DunFr[0][5] * UtD));
			Bg.setColor(Color.white);
			// The front-facing outline runs from the view frame corner to the near frame, over a
			// black fill that reaches the left view limit.
			Bg.draw(new Line2D.Double(ViewFr[0][0] * LTR, ViewFr[0][1] * UtD, DunFr[0][0] * LTR, DunFr[0][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][0] * LTR, DunFr[0][1] * UtD, DunFr[0][0] * LTR, DunFr[0][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][0] * LTR, DunFr[0][3] * UtD, ViewFr[0][0] * LTR, ViewFr[0][3] * UtD));
			if(Wall[1] == 2 || Wall[1] == 4){
				double gap;
				if(Wall[1] == 4){	Bg.setColor(new Color(100, 100, 100));	gap = lineW;	}
				else	gap = 0.0;
				// Only two door segments are drawn, and the gap shortens only the end at corner 2.
				Bg.draw(new Line2D.Double(DoorFrX[14][0] * LTR, DoorFrY[14][0] * UtD, DoorFrX[14][1] * LTR, DoorFrY[14][1] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[14][1] * LTR, DoorFrY[14][1] * UtD, DoorFrX[14][2] * LTR, (DoorFrY[14][2] - gap) * UtD));
				if(Wall[1] == 4)	Bg.setColor(Color.white);
			}
		}
		/* 右前向窓 */
		if(Wall[2] > 0 && wallCheck(2)){	/* 四角窓 */
			Bg.setColor(Color.black);
			Bg.fill(new Rectangle2D.Double(DunFr[0][2] * LTR, DunFr[0][1] * UtD, (MainWin[2] - DunFr[0][2]) * LTR, DunFr[0][5] * UtD));	/* BlackLine */
			Bg.setColor(Color.white);
			Bg.draw(new Line2D.Double(ViewFr[0][2] * LTR, ViewFr[0][1] * UtD, DunFr[0][2] * LTR, DunFr[0][1] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][2] * LTR, DunFr[0][1] * UtD, DunFr[0][2] * LTR, DunFr[0][3] * UtD));
			Bg.draw(new Line2D.Double(DunFr[0][2] * LTR, DunFr[0][3] * UtD, ViewFr[0][2] * LTR, ViewFr[0][3] * UtD));
			if(Wall[2] == 2 || Wall[2] == 4){
				double gap;
				if(Wall[2] == 4){	Bg.setColor(new Color(100, 100, 100));	gap = lineW;	}
				else	gap = 0.0;
				// On the right, the gap shortens only the end at corner 3, and the segment from 1
				// to 2 is not drawn.
				Bg.draw(new Line2D.Double(DoorFrX[15][3] * LTR, (DoorFrY[15][3] - gap) * UtD, DoorFrX[15][0] * LTR, DoorFrY[15][0] * UtD));
				Bg.draw(new Line2D.Double(DoorFrX[15][0] * LTR, DoorFrY[15][0] * UtD, DoorFrX[15][1] * LTR, DoorFrY[15][1] * UtD));
				if(Wall[2] == 4)	Bg.setColor(Color.white);
			}
		}
	}

	//単体で転移アイテムか判定（歩き・転移アイテム）
	private boolean spaceNotTeleportCheck(String info,String type) {
		//歩き条件があるかどうかチェック
		String[] tmpStr = info.split("<>")[0].split(",");
		// Only the part before the first "<>" is read, as comma-separated tokens. A "b" in type is
		// checked before "c".
		if(type.indexOf("b") > -1) {
			return Arrays.asList(tmpStr).contains("b");
		} else if(type.indexOf("c") > -1) {
			//転移アイテムの歩き条件をチェック
			if(Arrays.asList(tmpStr).contains("c0") || Arrays.asList(tmpStr).contains("c1") || Arrays.asList(tmpStr).contains("c2")) {
				return true;
			}
		}
		return false;
	}
	
	/*** 画像の拡大・縮小変換にするイメージオブジェクトの生成を行う */
    private AffineTransform dungeonGraphic(BufferedImage b,double xRatio,double yRatio,double per,double W,double H,double baseWp,double baseHp) {
    	//描画幅を設定
		double baseW = (MainWin[4] * per * baseWp) / (double)b.getWidth();
		// The scale fits the image to per of the window size times baseWp or baseHp. For example,
		// a 100-pixel-wide image with a window width of 600, per 0.5 and baseWp 1 gives a scale of
		// 3.
		double baseH = (MainWin[5] * per * baseHp) / (double)b.getHeight();
		//画像の拡大・縮小のAffineTransformオブジェクトを生成して拡大率を設定
		AffineTransform imageAf = new AffineTransform();
		imageAf.setToScale(baseW * xRatio, baseH * yRatio);
		
		//メイン画像と比較して描画位置を計算（位置設定）
		double baseW2 = MainWin[4] * (1.0d - per) / 2.0d;
		double baseH2 = MainWin[5] * (1.0d - per) / 2.0d;
		// The translate is applied after the scale, so offsets are divided by the scale to land at
		// the intended device position. xRatio and yRatio are not part of this divisor.
		imageAf.translate((baseW2 + MainWin[0] + W) / baseW, (baseH2 + MainWin[1] + H) / baseH);
		return imageAf;
	}
	
    //マップ描画用4頂点設定を作成
	private int[] polyValueSet(double[] baseVal,double gPercent) {
		// The fifth point repeats the first to close the outline. Only baseVal[0] to baseVal[3]
		// are read.
		int[] polyVal = new int[5];
		polyVal[0] = (int)(baseVal[0] * gPercent);
		polyVal[1] = (int)(baseVal[1] * gPercent);
		polyVal[2] = (int)(baseVal[2] * gPercent);
		polyVal[3] = (int)(baseVal[3] * gPercent);
		polyVal[4] = (int)(baseVal[0] * gPercent);
		return polyVal;
	}
	
	//暗闇エリア描画用の頂点座標を作成
	private int[] setDarkZonePolyValue(int key,String axis,double gPercent) {
		int[] polyVal = new int[6];
		// When axis contains "x", x coordinates are built: even keys measure from MainWin[0] and
		// odd keys mirror from MainWin[2]. Otherwise y coordinates span MainWin[1] to MainWin[3],
		// and each key pair shares one shape. An unlisted key returns six zeros.
		if(axis.indexOf("x") > -1) {		
			if(key == 0) {
				polyVal[0] = (int)(MainWin[0] * gPercent);
				polyVal[1] = (int)((MainWin[0] + 34.7) * gPercent);
				polyVal[2] = (int)((MainWin[0] + 67.7) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 67.7) * gPercent);
				polyVal[4] = (int)((MainWin[0] + 34.7) * gPercent);
				polyVal[5] = (int)(MainWin[0] * gPercent);
			} else if(key == 1) {
				polyVal[0] = (int)(MainWin[2] * gPercent);
				polyVal[1] = (int)((MainWin[2] - 34.5) * gPercent);
				polyVal[2] = (int)((MainWin[2] - 67.5) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 67.5) * gPercent);
				polyVal[4] = (int)((MainWin[2] - 34.5) * gPercent);
				polyVal[5] = (int)(MainWin[2] * gPercent);
			} else if(key == 2) {
				polyVal[0] = (int)((MainWin[0] + 34.7) * gPercent);
				polyVal[1] = (int)((MainWin[0] + 85.0) * gPercent);
				polyVal[2] = (int)((MainWin[0] + 96.0) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 96.0) * gPercent);
				polyVal[4] = (int)((MainWin[0] + 85.0) * gPercent);
				polyVal[5] = (int)((MainWin[0] + 34.7) * gPercent);
			} else if(key == 3) {
				polyVal[0] = (int)((MainWin[2] - 34.5) * gPercent);
				polyVal[1] = (int)((MainWin[2] - 85.0) * gPercent);
				polyVal[2] = (int)((MainWin[2] - 96.0) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 96.0) * gPercent);
				polyVal[4] = (int)((MainWin[2] - 85.0) * gPercent);
				polyVal[5] = (int)((MainWin[2] - 34.5) * gPercent);
			} else if(key == 4) {
				polyVal[0] = (int)(MainWin[0] * gPercent);
				polyVal[1] = (int)((MainWin[0] + 66.0) * gPercent);
				polyVal[2] = (int)((MainWin[0] + 85.5) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 85.5) * gPercent);
				polyVal[4] = (int)((MainWin[0] + 66.0) * gPercent);
				polyVal[5] = (int)(MainWin[0] * gPercent);
			} else if(key == 5) {
				polyVal[0] = (int)(MainWin[2] * gPercent);
				polyVal[1] = (int)((MainWin[2] - 66.0) * gPercent);
				polyVal[2] = (int)((MainWin[2] - 85.5) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 85.5) * gPercent);
				polyVal[4] = (int)((MainWin[2] - 66.0) * gPercent);
				polyVal[5] = (int)(MainWin[2] * gPercent);
			} else if(key == 6) {
				polyVal[0] = (int)(MainWin[0] * gPercent);
				polyVal[1] = (int)((MainWin[0] + 33.3) * gPercent);
				polyVal[2] = (int)((MainWin[0] + 67.0) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 67.0) * gPercent);
				polyVal[4] = (int)((MainWin[0] + 33.3) * gPercent);
				polyVal[5] = (int)(MainWin[0] * gPercent);
			} else if(key == 7) {
				polyVal[0] = (int)(MainWin[2] * gPercent);
				polyVal[1] = (int)((MainWin[2] - 33.5) * gPercent);
				polyVal[2] = (int)((MainWin[2] - 67.0) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 67.0) * gPercent);
				polyVal[4] = (int)((MainWin[2] - 33.5) * gPercent);
				polyVal[5] = (int)(MainWin[2] * gPercent);
			} else if(key == 8) {
				polyVal[0] = (int)(MainWin[0] * gPercent);
				polyVal[1] = (int)(MainWin[0] * gPercent);
				polyVal[2] = (int)((MainWin[0] + 35.0) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 35.0) * gPercent);
				polyVal[4] = (int)(MainWin[0] * gPercent);
				polyVal[5] = (int)(MainWin[0] * gPercent);
			} else if(key == 9) {
				polyVal[0] = (int)(MainWin[2] * gPercent);
				polyVal[1] = (int)(MainWin[2] * gPercent);
				polyVal[2] = (int)((MainWin[2] - 34.0) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 34.0) * gPercent);
				polyVal[4] = (int)(MainWin[2] * gPercent);
				polyVal[5] = (int)(MainWin[2] * gPercent);
			} else if(key == 10) {
				polyVal[0] = (int)(MainWin[0] * gPercent);
				polyVal[1] = (int)(MainWin[0] * gPercent);
				polyVal[2] = (int)((MainWin[0] + 33.5) * gPercent);
				polyVal[3] = (int)((MainWin[0] + 33.5) * gPercent);
				polyVal[4] = (int)(MainWin[0] * gPercent);
				polyVal[5] = (int)(MainWin[0] * gPercent);
			} else if(key == 11) {
				polyVal[0] = (int)(MainWin[2] * gPercent);
				polyVal[1] = (int)(MainWin[2] * gPercent);
				polyVal[2] = (int)((MainWin[2] - 33.5) * gPercent);
				polyVal[3] = (int)((MainWin[2] - 33.5) * gPercent);
				polyVal[4] = (int)(MainWin[2] * gPercent);
				polyVal[5] = (int)(MainWin[2] * gPercent);
			}
		} else {
			if(key == 0 || key == 1) {
				polyVal[0] = (int)((MainWin[1] + 81.0) * gPercent);
				polyVal[1] = (int)((MainWin[1] + 81.0) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 91.5) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 91.5) * gPercent);
				polyVal[4] = (int)((MainWin[3] - 81.0) * gPercent);
				polyVal[5] = (int)((MainWin[3] - 81.0) * gPercent);
			} else if(key == 2 || key == 3) {
				polyVal[0] = (int)((MainWin[1] + 81.0) * gPercent);
				polyVal[1] = (int)((MainWin[1] + 81.0) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 91.5) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 91.5) * gPercent);
				polyVal[4] = (int)((MainWin[3] - 81.0) * gPercent);
				polyVal[5] = (int)((MainWin[3] - 81.0) * gPercent);
			} else if(key == 4 || key == 5) {
				polyVal[0] = (int)((MainWin[1] + 63.0) * gPercent);
				polyVal[1] = (int)((MainWin[1] + 63.0) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 81.7) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 81.3) * gPercent);
				polyVal[4] = (int)((MainWin[3] - 63.0) * gPercent);
				polyVal[5] = (int)((MainWin[3] - 63.0) * gPercent);
			} else if(key == 6 || key == 7) {
				polyVal[0] = (int)((MainWin[1] + 31.5) * gPercent);
				polyVal[1] = (int)((MainWin[1] + 31.5) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 64.3) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 64.0) * gPercent);
				polyVal[4] = (int)((MainWin[3] - 31.5) * gPercent);
				polyVal[5] = (int)((MainWin[3] - 31.5) * gPercent);
			} else if(key == 8 || key == 9) {
				polyVal[0] = (int)((MainWin[1] + 70) * gPercent);
				polyVal[1] = (int)((MainWin[1] + 70) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 81.0) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 81.0) * gPercent);
				polyVal[4] = (int)((MainWin[3] - 70.0) * gPercent);
				polyVal[5] = (int)((MainWin[3] - 70.0) * gPercent);
			} else if(key == 10 || key == 11) {
				polyVal[0] = (int)((MainWin[1] - 1.0) * gPercent);
				polyVal[1] = (int)((MainWin[1] - 1.0) * gPercent);
				polyVal[2] = (int)((MainWin[1] + 31.5) * gPercent);
				polyVal[3] = (int)((MainWin[3] - 31.5) * gPercent);
				polyVal[4] = (int)((MainWin[3] + 1.0) * gPercent);
				polyVal[5] = (int)((MainWin[3] + 1.0) * gPercent);
			}
		}
		return polyVal;
	}
	
	//壁描画判定（引数の位置の壁が見えるか判定する）
	private boolean wallCheck(int key) {
		// A cell value of 1 blocks sight and a wall value of 0 means open. A wall counts as seen
		// only when every cell and wall between the viewer and it is open. Keys that are not
		// listed always return false.
		if(key == 0 || key == 1 || key == 2) {
			if(Space[0] != 1) {
				return true;
			}
		} else if(key == 5 || key == 6 || key == 7) {
			if(Wall[0] == 0 && Space[0] != 1 && Space[4] != 1) {
				return true;
			}
		}  else if(key == 10 || key == 12 || key == 13) {
			if(Wall[0] == 0 && Wall[5] == 0 && Space[0] != 1 && Space[4] != 1 && Space[8] != 1) {
				return true;
			}
		} else if(key == 19 || key == 21 || key == 22) {
			if(Wall[0] == 0 && Wall[5] == 0 && Wall[10] == 0 && Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[13] != 1) {
				return true;
			}
		} else if(key == 3) {
			if(Wall[1] == 0 && Space[0] != 1 && Space[1] != 1) {
				return true;
			}
		} else if(key == 4) {
			if(Wall[2] == 0 && Space[0] != 1 && Space[2] != 1) {
				return true;
			}
		} else if(key == 8 || key == 11 || key == 15) {
			// Side walls further ahead can be seen either along the centre line or along the side
			// row. Each deeper key also needs the nearer walls of its own row to be open.
			if((Wall[0] == 0 && Wall[6] == 0 && Space[4] != 1) || (Wall[1] == 0 && Wall[3] == 0 && Space[1] != 1)) {
				if(Space[0] != 1 && Space[3] != 1) {
					if(key == 8) {
						return true;
					} else if(Wall[8] == 0 && Space[7] != 1) {
						if(key == 11) {
							return true;
						} else if(Wall[11] == 0 && Space[6] != 1) {
							return true;
						}
					}
				}
			}
		} else if(key == 9 || key == 14 || key == 18) {
			if((Wall[0] == 0 && Wall[7] == 0 && Space[4] != 1) || (Wall[2] == 0 && Wall[4] == 0 && Space[2] != 1)) {
				if(Space[0] != 1 && Space[5] != 1) {
					if(key == 9) {
						return true;
					} else if(Wall[9] == 0 && Space[9] != 1) {
						if(key == 14) {
							return true;
						} else if(Wall[14] == 0 && Space[10] != 1) {
							return true;
						}
					}
				}
			}
		} else if(key == 16 || key == 20 || key == 24) {
			if(Wall[0] == 0 && ((Wall[5] == 0 && Wall[12] == 0 && Space[8] != 1) || (Wall[6] == 0 && Wall[8] == 0 && Space[3] != 1))) {
				if(Space[0] != 1 && Space[4] != 1 && Space[7] != 1) {
					if(key == 16) {
						return true;
					} else if(Wall[16] == 0 && Space[12] != 1) {
						if(key == 20) {
							return true;
						} else if(Wall[20] == 0 && Space[11] != 1) {
							return true;
						}
					}
				}
			}
		} else if(key == 17 || key == 23 || key == 27) {	
			if(Wall[0] == 0 && ((Wall[5] == 0 && Wall[13] == 0 && Space[8] != 1) || (Wall[7] == 0 && Wall[9] == 0 && Space[5] != 1))) {
				if(Space[0] != 1 && Space[4] != 1 && Space[9] != 1) {
					if(key == 17) {
						return true;
					} else if(Wall[17] == 0 && Space[14] != 1) {
						if(key == 23) {
							return true;
						} else if(Wall[23] == 0 && Space[15] != 1) {
							return true;
						}
					}
				}
			}
		} else if(key == 25) {
			if(Wall[0] == 0 && Wall[5] == 0 && ((Wall[10] == 0 && Wall[21] == 0 && Space[13] != 1) || (Wall[12] == 0 && Wall[16] == 0 && Space[7] != 1))) {
				if(Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[12] != 1) {
					return true;
				}
			}
		} else if(key == 26) {
			if(Wall[0] == 0 && Wall[5] == 0 && ((Wall[10] == 0 && Wall[22] == 0 && Space[13] != 1) || (Wall[13] == 0 && Wall[17] == 0 && Space[9] != 1))) {
				if(Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[14] != 1) {
					return true;
				}
			}
		}		
		return false;
	}
	
	//床・空間描画判定（引数の位置の床・空間が見えるか判定する）
	private boolean spaceCheck(int key) {
		// This uses the same rule as wallCheck. Keys 0 and 6 and any unlisted key return false.
		if(key == 3) {
			if((Wall[0] == 0 && Wall[6] == 0 && Space[4] != 1) || (Wall[1] == 0 && Wall[3] == 0 && Space[1] != 1)) {
				if(Space[0] != 1) {
					return true;
				}
			}
		} else if(key == 5) {
			if((Wall[0] == 0 && Wall[7] == 0 && Space[4] != 1) || (Wall[2] == 0 && Wall[4] == 0 && Space[2] != 1)) {
				if(Space[0] != 1) {
					return true;
				}
			}
		} else if(key == 7) {		
			if(Wall[0] == 0 && ((Wall[5] == 0 && Wall[12] == 0 && Space[8] != 1) || (Wall[6] == 0 && Wall[8] == 0 && Space[3] != 1))) {
				if(Space[4] != 1 && Space[0] != 1) {
					return true;
				}
			}
		} else if(key == 8) {
			if(Wall[0] == 0 && Wall[5] == 0) {
				if(Space[0] != 1 && Space[4] != 1) {
					return true;
				}
			}
		} else if(key == 9) {
			if(Wall[0] == 0 && ((Wall[5] == 0 && Wall[13] == 0 && Space[8] != 1) || (Wall[7] == 0 && Wall[9] == 0 && Space[5] != 1))) {
				if(Space[4] != 1 && Space[0] != 1) {
					return true;
				}
			}
		} else  if(key == 1) {
			if(Wall[1] == 0 && Space[0] != 1) {
				return true;
			}
		} else if(key == 2) {
			if(Wall[2] == 0 && Space[0] != 1) {
				return true;
			}
		} else if(key == 4) {
			if(Wall[0] == 0 && Space[0] != 1) {
				return true;
			}
		}
		return false;
	}
	
	/** マップの構造情報、見通し情報を変更する */
	public void mapSet(int floor,int width,int height,boolean[][] checked,String[][] west,String[][] south,String[][] space) {
		// The map arrays are fixed at 20 by 20, so width and height must not exceed 20.
		MapFloor = (byte) floor;
		MapWidth = (byte) width;
		MapHeight = (byte) height;
		
		for(int i = 0;i < MapWidth;i++) {
			for(int j = 0;j < MapHeight;j++) {
				// Only checked is bounds-tested, so west, south and space must be at least as
				// large as checked. Cells not covered are reset to empty and unchecked, and cells
				// outside width and height keep their old contents.
				if(i < checked.length && j < checked[i].length) {
					MapWest[i][j] = west[i][j];
					MapSouth[i][j] = south[i][j];
					MapSpace[i][j] = space[i][j];
					MapChecked[i][j] = checked[i][j];
				} else {
					MapWest[i][j] = "";
					MapSouth[i][j] = "";	
					MapSpace[i][j] = "";
					MapChecked[i][j] = false;
				}
			}
		}
	}
	
	//Widthの上限下限をチェック（範囲外なら反対側に回り込ませる）
	private int widthCheck(int tmpWidth,int mapWidth) {
		// This wraps by a single map width only. With width 20, 20 becomes 0 and -1 becomes 19,
		// but 40 stays out of range.
		if(tmpWidth >= mapWidth) {
			tmpWidth = tmpWidth - mapWidth;
		} else if(tmpWidth < 0) {
			tmpWidth = tmpWidth + mapWidth;
		}
		return tmpWidth;
	}
	
	//Heightの上限下限をチェック（範囲外なら反対側に回り込ませる）
	private int heightCheck(int tmpHeight,int mapHeight) {
		if(tmpHeight >= mapHeight) {
			tmpHeight = tmpHeight - mapHeight;
		} else if(tmpHeight < 0) {
			tmpHeight = tmpHeight + mapHeight;
		}
		return tmpHeight;
	}
	
	/** 床・空間の存在情報を変更する */
	public void spaceSet(byte[] info) {
		// info must not be longer than 16. Entries past info.length keep their previous values.
		int size = info.length;
		for(int i = 0;i < size;i++) {
			Space[i] = info[i];
		}
	}
	
	/** 壁の存在情報を変更する */
	public void wallSet(byte[] info) {
		// info must not be longer than 28. Entries past info.length keep their previous values.
		int size = info.length;
		for(int i = 0;i < size;i++) {
			Wall[i] = info[i];
		}
	}
	
	/** 暗闇処理を行う（Spaceを全て1に上書きする） */
	public void noneViewSet() {
		// Every visibility branch requires Space[0] to differ from 1, so after this call wallCheck
		// and spaceCheck return false for every key.
		int size = Space.length;
		for(int i = 0;i < size;i++) {
			Space[i] = 1;
		}
	}
	
	/** アンチエイリアスを変更する */
	public void aliasSet(boolean alias) {
		this.Alias = alias;
	}
	
	/** テキストアンチエイリアスを変更する */
	public void textAliasSet(boolean textAlias) {
		this.TextAlias = textAlias;
	}
	
	/** レンダリングフラグを変更する */
	public void renderSet(boolean rendering) {
		this.Rendering = rendering;
	}
	
	//1文字の半角文字判定と半角文字のカウントを行う
	public int strCount(String str) {	
		// Half-width characters count 1 and all others 2, so "aあ" gives 3, which matches the width
		// rule used by strLimitCheck.
		int len = 0;
		int size = str.length();
		for (int i = 0;i < size;i++) {
			if(hStrCheck(String.valueOf(str.charAt(i)))) {
				len++;
			} else {
				len += 2;
			}
		}
	    return len;
	}
	
	//1文字の半角文字判定と半角文字のカウントを行う
	public int strCount(StringBuffer str) {
		int len = 0;
		int size = str.length();
		for (int i = 0;i < size;i++) {
			if(hStrCheck(String.valueOf(str.charAt(i)))) {
				len++;
			} else {
				len += 2;
			}
		}
	    return len;
	}
	
	//1行の文字数と行数に合わせて改行・改ページを行う
	public String changeLine(String changeStr,int lineStrCount,int lineCount,String mode) {
		StringBuffer ret = new StringBuffer("");
		// An empty line on both sides of a paragraph mark is collapsed first, so the split below
		// does not produce blank lines at page edges.
		changeStr = Gm.replaceStr(changeStr, "<br><p><br>", "<p>");
		String[] paraSplit = changeStr.split("<p>");
		int paraSize = paraSplit.length;
		for(int j = 0;j < paraSize;j++) {
			if(j > 0) {
				ret.append("<p>");
			}
			ArrayList<String> tmpList = new ArrayList<String>();
			String[] workTmp = paraSplit[j].split("<br>");
			int strLen = workTmp.length;	
			for(int i = 0;i < strLen;i++) {
				//半角カナを全角カナに変換
				workTmp[i] = Gm.h_kanaToZ_kana(workTmp[i]);
				PrintCore:
				while(true) {
					// strLimitCheck returns 0 when the text fits on one line, so that value ends
					// the split; otherwise the part up to and including index is emitted and the
					// rest is measured again.
					int index = strLimitCheck(workTmp[i],lineStrCount);
					//1行に収まる場合
					if(index == 0) {
						break PrintCore;
					} else if(index == workTmp[i].length() - 1) { //行末の場合（ここまでリストに追加して次のループへ）
						// When the cut lands on the last character, the remaining text is one
						// character over, and it is kept as a single line rather than split again.
						break PrintCore;
					} else if(workTmp[i].matches("<img *src=\"[^>]*\" *>")) {
						break PrintCore;
					}
					tmpList.add(workTmp[i].substring(0,index + 1));
					workTmp[i] = workTmp[i].substring(index + 1);
				}
				tmpList.add(workTmp[i]);
			}
			// The line counter starts again for every paragraph. After lineCount lines the
			// separator becomes a page break, so with lineCount 3 and five lines the separators
			// are br, br, p, br.
			int cnt = 1;
			int nowSize = tmpList.size();
			for(int i = 0;i < nowSize;i++) {
				String lastStr = "<br>";
				//最大行数チェック
				if(cnt > lineCount) {
					cnt = 1;
					lastStr = "<p>";
				}
				
				String nowStr = tmpList.get(i);
				//行を合わせる指定の時の調整（指定があればそれに合わせて右・中央、それ以外はページ先頭行のみ処理）
				if(!mode.equals("none") && strCount(nowStr) < lineStrCount) {
					if(mode.equals("right")) {
						nowStr = strLengthFit(nowStr,lineStrCount);
					} else if(mode.equals("center")) {
						nowStr = strLengthFitCenter(nowStr,lineStrCount);
					} else if(cnt == 1) {
						nowStr = strLengthFitBack(nowStr,lineStrCount);
					}
				}
				// The first line of a paragraph gets no separator, because paragraphs are already
				// joined by "<p>" above.
				if(i > 0) {
					ret.append(lastStr + nowStr);
				} else {
					ret.append(nowStr);
				}
			 	cnt++;	
			}
		}
	    return ret.toString();
	}
	
	//行末制限をかける（全角2・半角1のカウントで行う。その為長音・句読点等もあった場合位置が変わる）
	public int strLimitCheck(String value,int strLimit) {					
		int index = 0;
		int ret = 0;
		// Half-width characters count 1 and others count 2. For a limit of 4, "あいう" reaches 6 at i
		// = 2, so the result is 1 and "あい" stays on the line, while "abcde" reaches 5 at i = 4 and
		// gives 3.
		for(int i = 0;i < value.length();i++) {
			if(hStrCheck(String.valueOf(value.charAt(i)))) {
				index++;
			} else {
				index += 2;
			}
			if(index > strLimit) {
					ret = i - 1;
					break;
			}
		}
		//区切り位置の次の文字が行頭禁止文字の場合は区切り位置を調整する
		if(ret > 0 && Gm.NO_BEGIN.matcher(String.valueOf(value.charAt(ret + 1))).matches()) {
			if(ret + 2 < value.length()) {
				if(Gm.NO_BEGIN.matcher(String.valueOf(value.charAt(ret + 2))).matches()) {
					ret--;
				} else {
					ret++;
				}
			} else {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Returns false for an empty string, because the pattern needs at least one character; only
	 * printable ASCII and the half-width katakana range match.
	 */
	public boolean hStrCheck(String str) {
		if(H_StrPattern.matcher(str).matches()) return true;
		else return false;
	}

	// 文字列を指定文字数まで表示
	public String strLengthFit(String str, int fitCount) {
		String tmpStr = strCut(str, fitCount);
		int cnt = 0;
		StringBuffer sb = new StringBuffer(tmpStr);
		cnt = strCount(sb);
		while(cnt < fitCount) {
			sb.insert(0, " ");
			cnt += 1;
		}
		return sb.toString();
	}

	// 文字列を指定文字数まで表示(左詰)
	public String strLengthFitBack(String str, int fitCount) {
		String tmpStr = strCut(str, fitCount);
		int cnt = 0;
		StringBuffer sb = new StringBuffer(tmpStr);
		cnt = strCount(sb);
		while(cnt < fitCount) {
			sb.append(" ");
			cnt += 1;
		}
		return sb.toString();
	}

	// 文字列を指定文字数まで表示(中央寄せ)
	public String strLengthFitCenter(String str, int fitCount) {
		String tmpStr = strCut(str, fitCount);
		int cnt = 0;
		StringBuffer sb = new StringBuffer(tmpStr);
		cnt = strCount(sb);
		if(cnt < fitCount) {
			int xaSpaceNum = 0, aSpaceNum = 0;
			xaSpaceNum = fitCount - cnt;
			// The odd leftover space goes on the right: fitCount 7 with cnt 2 gives 5 spaces, 2
			// before and 3 after.
			aSpaceNum = xaSpaceNum/2;
			xaSpaceNum = xaSpaceNum%2;
			for(int i = aSpaceNum; i > 0; --i) sb.insert(0, " ");
			for(int i = aSpaceNum; i > 0; --i) sb.append(" ");
			if(xaSpaceNum > 0) sb.append(" ");
		}
		return sb.toString();
	}

	// 文字列を指定文字数まで表示(指定アライメント)
	public String strAlignFit(String str, String strAlign, int fitCount) {
		StringBuffer sb = new StringBuffer("");
		// "none" returns the text untouched. Otherwise each "<br>"-separated line is padded to
		// fitCount on its own.
		if(strAlign.equals("none")) return str;
		String[] strAry = str.split("<br>");
		for(int i = 0, l = strAry.length; i < l; ++i) {
			if(i > 0) sb.append("<br>");
			if(strAlign.equals("left")) {
				sb.append(strLengthFitBack(strAry[i], fitCount));
			} else if(strAlign.equals("right")) {
				sb.append(strLengthFit(strAry[i], fitCount));
			} else if(strAlign.equals("center")) {
				sb.append(strLengthFitCenter(strAry[i], fitCount));
			}
		}
		return sb.toString();
	}

	// 文字列を指定文字数までに収める
	public String strCut(String str, int fitCount) {
		String tmpStr = str;
		if(fitCount < 0) fitCount = 0;
		// Negative fitCount is treated as 0. Strings already within the limit are returned
		// unchanged.
		if(strCount(tmpStr) <= fitCount) return str;
		else {
			// First cut to fitCount chars, then drop one char at a time until strCount fits, since
			// strCount can exceed the char length.
			if(tmpStr.length() > fitCount) tmpStr = tmpStr.substring(0, fitCount);
			while(true) {
				if(strCount(tmpStr) > fitCount) tmpStr = tmpStr.substring(0, tmpStr.length()-1);
				else break;
			}
		}
		return tmpStr;
	}

	// CG、背景のセット
	public void bgCgSet(String fileName) {

		// 背景名を保持
		ReadBgImageName = fileName;

		// With an empty file name or an empty "cg" setting the image is dropped but the name is
		// still kept, because this return skips the name reset at the end.
		if(fileName.equals("") || Gm.getValueStr("cg").equals("")) {
			ReadBgImage = null;
			return;
		}

		// ファイル拡張子セット
		String strExt = "BMP,GIF,JPG,JPEG,PNG,DAT";
		String[] strAry = strExt.split(",");
		String[] strAryLow = strExt.toLowerCase().split(",");

		// Interleaves each upper-case extension with its lower-case form (BMP, bmp, GIF, gif,
		// ...). pos grows by 2, so pos/2 is the index into strAryLow.
		String[] strAryTmp = new String[strAry.length*2];
		int pos = 0;
		for(String s : strAry) {
			strAryTmp[pos] = s;
			strAryTmp[pos+1] = strAryLow[pos/2];
			pos += 2;
		}
		strAry = strAryTmp;

		// 高解像度CGを優先して読み込み
		int imageStartNum = 0;
		// Pass 0 tries the "_HR" file names first; the "normal" setting starts at pass 1 and only
		// tries plain names.
		if(Gm.getValueStr("cg").equals("normal")) imageStartNum = 1;
		imageLoop: for(int i = imageStartNum; i < 2; ++i) {
			String tmpHR = "";
			if(i == 0) tmpHR = "_HR";
			extLoop: for(String ext: strAry) {
				try {
					StringBuffer sb = new StringBuffer(Gm.DIR_PATH + "graphic/bg/");
					sb.append(fileName);
					sb.append(tmpHR);
					sb.append(".");
					sb.append(ext);
					// DAT files are DES-encrypted images decrypted with Gm.getDesKey(); any read
					// or cipher failure leaves the image null and the search goes on.
					if(ext.equals("DAT") || ext.equals("dat")) {
						try {
							File file = new File(sb.toString());
							if(!file.exists()) {
								ReadBgImage = null;
								// DAT is tried after every other extension, so a missing DAT ends
								// this pass and skips "dat", moving straight to the next pass.
								break extLoop;
							}
							byte[] bytes = new byte[(int)file.length()];
							FileInputStream fis = new FileInputStream(file);
							fis.read(bytes);
							fis.close();
							Cipher cip = Cipher.getInstance("DES");
							cip.init(Cipher.DECRYPT_MODE, Gm.getDesKey());
							byte[] newbytes = cip.doFinal(bytes);
							ByteArrayInputStream bais = new ByteArrayInputStream(newbytes);
							ReadBgImage = ImageIO.read(bais);
							bais.close();
						} catch (IOException | IllegalBlockSizeException | InvalidKeyException
								| NoSuchAlgorithmException | BadPaddingException
								| NoSuchPaddingException e) {
							ReadBgImage = null;
						}
					} else {
						ReadBgImage = ImageIO.read(new File(sb.toString()));
					}
				} catch (Exception e) {
					ReadBgImage = null;
				}
				// The first extension that yields a non-null image wins and stops both loops.
				if(ReadBgImage != null) break imageLoop;
			}
		}

		// Clearing the name here keeps ReadBgImageName non-empty only while a searched image is
		// held.
		if(ReadBgImage == null) ReadBgImageName = "";

	}

	// 背景CGを解放
	public void clearReadBgImage() { ReadBgImage = null; }

	// フェードイン/アウトを除いて表示中のイベントCGをセット
	public void eventCgSet(String fileName, int cgW) {

		ReadEventImageName = fileName;
		// The width value is stored even when the image then fails to load.
		EventCgW = cgW;

		if(fileName.equals("") || Gm.getValueStr("cg").equals("")) {
			ReadEventImage = null;
			return;
		}

		// ファイル拡張子セット
		String strExt = "BMP,GIF,JPG,JPEG,PNG,DAT";
		String[] strAry = strExt.split(",");
		String[] strAryLow = strExt.toLowerCase().split(",");

		String[] strAryTmp = new String[strAry.length*2];
		int pos = 0;
		for(String s : strAry) {
			strAryTmp[pos] = s;
			strAryTmp[pos+1] = strAryLow[pos/2];
			pos += 2;
		}
		strAry = strAryTmp;

		// 高解像度CGを優先して読み込み
		int imageStartNum = 0;
		if(Gm.getValueStr("cg").equals("normal")) imageStartNum = 1;
		imageLoop: for(int i = imageStartNum; i < 2; ++i) {
			String tmpHR = "";
			if(i == 0) tmpHR = "_HR";
			extLoop: for(String ext: strAry) {
				try {
					StringBuffer sb = new StringBuffer(Gm.DIR_PATH + "graphic/");
					sb.append(fileName);
					sb.append(tmpHR);
					sb.append(".");
					sb.append(ext);
					if(ext.equals("DAT") || ext.equals("dat")) {
						try {
							File file = new File(sb.toString());
							if(!file.exists()) {
								ReadEventImage = null;
								break extLoop;
							}
							byte[] bytes = new byte[(int)file.length()];
							FileInputStream fis = new FileInputStream(file);
							fis.read(bytes);
							fis.close();
							Cipher cip = Cipher.getInstance("DES");
							cip.init(Cipher.DECRYPT_MODE, Gm.getDesKey());
							byte[] newbytes = cip.doFinal(bytes);
							ByteArrayInputStream bais = new ByteArrayInputStream(newbytes);
							ReadEventImage = ImageIO.read(bais);
							bais.close();
						} catch (IOException | IllegalBlockSizeException | InvalidKeyException
								| NoSuchAlgorithmException | BadPaddingException
								| NoSuchPaddingException e) {
							ReadEventImage = null;
						}
					} else {
						ReadEventImage = ImageIO.read(new File(sb.toString()));
					}
				} catch (Exception e) {
					ReadEventImage = null;
				}
				if(ReadEventImage != null) break imageLoop;
			}
		}

		if(ReadEventImage == null) ReadEventImageName = "";

	}

	// フェードイン/アウトを除いて表示中のイベントCGを解放
	public void clearReadEventImage() { ReadEventImage = null; }

	// フェードイン/アウトを除いて表示中のイベントCG状態を解除
	public void clearEventImage() {
		ReadEventImageName = "";
		ReadEventImage = null;
	}

	// フェードイン/アウトを除いて表示中の顔大CGをセット
	public void faceCgSet(int num, String scenarioName) {

		// A negative num takes the face name from scenarioName. Otherwise num picks a character:
		// through getPcNum in "townTraining" mode, else from the active party.
		if(num < 0) {
			ReadFaceImageName = scenarioName;
		} else {
			int pcNum = 0;
			if(StatusSelectClassMode.equals("townTraining")) pcNum = Gm.getPcNum(num);
			else pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(num);
			ReadFaceImageName = Gm.PC[pcNum].getName();
		}

		if(ReadFaceImageName.equals("") || Gm.getValueStr("cg").equals("")) {
			ReadFaceImage = null;
			return;
		}

		// ファイル拡張子セット
		String strExt = "BMP,GIF,JPG,JPEG,PNG,DAT";
		String[] strAry = strExt.split(",");
		String[] strAryLow = strExt.toLowerCase().split(",");

		String[] strAryTmp = new String[strAry.length*2];
		int pos = 0;
		for(String s : strAry) {
			strAryTmp[pos] = s;
			strAryTmp[pos+1] = strAryLow[pos/2];
			pos += 2;
		}
		strAry = strAryTmp;

		// 高解像度CGを優先して読み込み
		int imageStartNum = 0;
		if(Gm.getValueStr("cg").equals("normal")) imageStartNum = 1;
		imageLoop: for(int i = imageStartNum; i < 2; ++i) {
			String tmpHR = "";
			if(i == 0) tmpHR = "_HR";
			extLoop: for(String ext: strAry) {
				try {
					StringBuffer sb = new StringBuffer(Gm.DIR_PATH + "graphic/face/");
					sb.append(ReadFaceImageName);
					sb.append(tmpHR);
					sb.append(".");
					sb.append(ext);
					if(ext.equals("DAT") || ext.equals("dat")) {
						try {
							File file = new File(sb.toString());
							if(!file.exists()) {
								ReadFaceImage = null;
								break extLoop;
							}
							byte[] bytes = new byte[(int)file.length()];
							FileInputStream fis = new FileInputStream(file);
							fis.read(bytes);
							fis.close();
							Cipher cip = Cipher.getInstance("DES");
							cip.init(Cipher.DECRYPT_MODE, Gm.getDesKey());
							byte[] newbytes = cip.doFinal(bytes);
							ByteArrayInputStream bais = new ByteArrayInputStream(newbytes);
							ReadFaceImage = ImageIO.read(bais);
							bais.close();
						} catch (IOException | IllegalBlockSizeException | InvalidKeyException
								| NoSuchAlgorithmException | BadPaddingException
								| NoSuchPaddingException e) {
							ReadFaceImage = null;
						}
					} else {
						ReadFaceImage = ImageIO.read(new File(sb.toString()));
					}
				} catch (Exception e) {
					ReadFaceImage = null;
				}
				if(ReadFaceImage != null) break imageLoop;
			}
		}

		// A failed load clears the face name, so later calls see no face as shown.
		if(ReadFaceImage == null) ReadFaceImageName = "";

	}

	// フェードイン/アウトを除いて表示中の顔大CGを解放
	public void clearReadFaceImage() { ReadFaceImage = null; }

	// フェードイン/アウトを除いて表示中の顔大CG状態を解除
	public void clearFaceImage() {
		ReadFaceImageName = "";
		ReadFaceImage = null;
	}

	// CGのセット
	public boolean cgSet(int index, String file, int x, int y, int xt, int yt, boolean trans) {

		ReadImageName[index] = file;
		// A negative coordinate keeps the value already stored for this slot. Mosaic is always
		// reset to 0.
		if(x > -1) CgX[index] = x;
		if(y > -1) CgY[index] = y;
		if(xt > -1) CgXT[index] = xt;
		if(yt > -1) CgYT[index] = yt;
		CgTransparent[index] = trans;
		MozaicImage[index] = 0;

		if(!file.equals("") && !Gm.getValueStr("cg").equals("")) {

			// ファイル拡張子セット
			String strExt = "BMP,GIF,JPG,JPEG,PNG,DAT";
			String[] strAry = strExt.split(",");
			String[] strAryLow = strExt.toLowerCase().split(",");

			String[] strAryTmp = new String[strAry.length*2];
			int pos = 0;
			for(String s : strAry) {
				strAryTmp[pos] = s;
				strAryTmp[pos+1] = strAryLow[pos/2];
				pos += 2;
			}
			strAry = strAryTmp;

			// 高解像度CGを優先して読み込み
			int imageStartNum = 0;
			if(Gm.getValueStr("cg").equals("normal")) imageStartNum = 1;
			imageLoop: for(int i = imageStartNum; i < 2; ++i) {
				String tmpHR = "";
				if(i == 0) tmpHR = "_HR";
				extLoop: for(String ext: strAry) {
					try {
						StringBuffer sb = new StringBuffer(Gm.DIR_PATH + "graphic/");
						sb.append(file);
						sb.append(tmpHR);
						sb.append(".");
						sb.append(ext);
						if(ext.equals("DAT") || ext.equals("dat")) {
							try {
								File f = new File(sb.toString());
								if(!f.exists()) {
									ReadImage[index] = null;
									break extLoop;
								}
								byte[] bytes = new byte[(int)f.length()];
								FileInputStream fis = new FileInputStream(f);
								fis.read(bytes);
								fis.close();
								Cipher cip = Cipher.getInstance("DES");
								cip.init(Cipher.DECRYPT_MODE, Gm.getDesKey());
								byte[] newbytes = cip.doFinal(bytes);
								ByteArrayInputStream bais = new ByteArrayInputStream(newbytes);
								ReadImage[index] = ImageIO.read(bais);
								bais.close();
							} catch (IOException | IllegalBlockSizeException | InvalidKeyException
									| NoSuchAlgorithmException | BadPaddingException
									| NoSuchPaddingException e) {
								ReadImage[index] = null;
							}
						} else {
							ReadImage[index] = ImageIO.read(new File(sb.toString()));
						}
					} catch (Exception e) {
						ReadImage[index] = null;
					}
					if(ReadImage[index] != null) break imageLoop;
				}
			}

			// The transparency step runs only on a loaded image with trans set; a failed load
			// clears the slot name.
			if(ReadImage[index] == null) ReadImageName[index] = "";
			else if(CgTransparent[index]) transparent(index);

		} else ReadImage[index] = null;
		// True only when an image is now held in this slot, including when the file name or "cg"
		// setting was empty.
		if(ReadImage[index] == null) return false;
		else return true;

	}

	// CG表示フラグをセット
	public void cgView(int index, boolean view) { CgView[index] = view; }

	// CGを解放、初期化
	public void cgClear(int index) {
		ReadImageName[index] = "";
		ReadImage[index] = null;
		CgX[index] = 0;
		CgY[index] = 0;
		CgXT[index] = 0;
		CgYT[index] = 0;
		CgTransparent[index] = false;
		// Clearing a slot makes it visible again, not hidden.
		CgView[index] = true;
		MozaicImage[index] = 0;
	}

	// 全CGファイルを解放
	public void cgImageClear() {
		for(int i = 0, l = ReadImage.length; i < l; ++i) ReadImage[i] = null;
	}

	// CGのコピー
	public void cgCopy(int srcIndex, int dstIndex, boolean cgPosCopy) {

		ReadImageName[dstIndex] = ReadImageName[srcIndex];
		if(cgPosCopy) {
			CgX[dstIndex] = CgX[srcIndex];
			CgY[dstIndex] = CgY[srcIndex];
			CgXT[dstIndex] = CgXT[srcIndex];
			CgYT[dstIndex] = CgYT[srcIndex];
		}
		// CgView is not copied; the destination keeps its own display flag.
		CgTransparent[dstIndex] = CgTransparent[srcIndex];
		MozaicImage[dstIndex] = MozaicImage[srcIndex];

		// The source slot must hold an image, otherwise getWidth throws.
		int w = ReadImage[srcIndex].getWidth();
		int h = ReadImage[srcIndex].getHeight();

		int[][] pixel = new int[w][h];
		for(int j = 0; j < w; ++j) {
			for(int i = 0; i < h; ++i) pixel[j][i] = ReadImage[srcIndex].getRGB(j, i);
		}
		// The destination gets a new ARGB image filled pixel by pixel, so later changes to one
		// slot do not affect the other.
		ReadImage[dstIndex] = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for(int j = 0; j < w; ++j) {
			for(int i = 0; i < h; ++i) ReadImage[dstIndex].setRGB(j, i, pixel[j][i]);
		}

	}

	// CGをモザイク化
	public void cgMozaic(int index, int mozaic) {
		MozaicImage[index] = mozaic;
	}

	// ImageArrayの要素数を返す
	public int imageLength() { return ReadImage.length; }

	// ImageArrayがnullかを返す
	public boolean  imageNull(int imageNum) {
		if(ReadImage[imageNum] == null) return true;
		else return false;
	}

	// 文字列配列をコピーして保持
	public void setStrAryTmp(String[] str) {
		StrAryTmp = new String[str.length];
		// Copies the references into a new array, so later element swaps in the caller's array do
		// not change the kept copy.
		for(int i = 0, l = StrAryTmp.length; i < l; ++i) StrAryTmp[i] = str[i];
	}

	//*************************************************************************************
	// ダンジョン画像をセット
	public void setDungeonImage(String imageName) {
		// An empty name or a dungeonImg setting of 0 clears every slot and the cache key, so the
		// next call with any name loads again. DungeonImage must already hold at least 25 slots.
		if (imageName.equals("") || Gm.getValue("dungeonImg") == 0) {
			DungeonImageName = "";
			for (int i = 0; i < DungeonImage.length; i++) {
				DungeonImage[i] = null;
			}
			return;
		}

		boolean mode = false;
		if (Gm.getValue("dungeonImg") == 1) {
			mode = false;
		} else {
			mode = true;
		}
		// When dungeonImg is neither 0 nor 1, the key gets a "<>HR" suffix. Switching between the
		// two modes with the same name then reloads instead of taking the early return below.
		String keyName = imageName;
		if (mode) {
			keyName += "<>HR";
		}
		if (keyName.equals(DungeonImageName)) {
			return;
		} else {
			DungeonImageName = keyName;
		}

		// Both suffixes are always tried, and the mode only sets the order. Mode true prefers the
		// "_HR" file and falls back to the plain one; mode false does the reverse.
		String[] addStr = new String[2];
		if (mode == false) {
			addStr[0] = "";
			addStr[1] = "_HR";
		} else {
			addStr[0] = "_HR";
			addStr[1] = "";
		}

		// 読み込むスキンはBMP, GIF, JPG, JPEG, PNG, DAT形式とする.
		String filterStr = "BMP,GIF,JPG,JPEG,PNG,DAT";	// DATは暗号化ファイル
		String[] splitStrL = filterStr.split(",");
		String[] splitStrS = filterStr.toLowerCase().split(",");
		// Each extension is tried in upper and then lower case (BMP, bmp, GIF, gif and so on),
		// giving 12 candidates.
		String[] filterStr2 = new String[splitStrL.length * 2];
		int count = 0;
		for(int i = 0, n = splitStrL.length; i < n; i++) {
			filterStr2[count++] = splitStrL[i];
			filterStr2[count++] = splitStrS[i];
		}

		String tHolder = null;
		// ＜-＞で分割
		String[] fname = imageName.split("<->", -1);
		// The split keeps trailing empty fields, so imageName needs at least ten "<->"-separated
		// fields, or the first pass throws an index error. Slots fill in ascending order, and
		// every copied slot has a lower-numbered source (1,2 from 0; 4-8 from 3; 12,13 from 11;
		// 15,16 from 14; 18,19 from 17; 23,24 from 22), so each source is loaded before it is
		// copied.
		for (int i = 0; i < 25; i++) {
			if (i == 0 || i ==  3 || i == 9 || i == 10 || i == 11 || i == 14 || i == 17 || i == 20 || i == 21 || i == 22) {
				// ファイル有り
				if (i == 0) {
					filterStr = fname[1];	// back1
				} else if (i == 3) {
					filterStr = fname[2];	// back2
				} else if (i == 9) {
					filterStr = fname[0];	// front1
				} else if (i == 11) {
					filterStr = fname[4];	// door
				} else if (i == 14) {
					filterStr = fname[6];	// her1
				} else if (i == 20) {
					filterStr = fname[7];	// her2
				} else if (i == 10) {
					filterStr = fname[5];	// rt
					if (filterStr.equals("")) {
						filterStr = fname[0];	// front1
					}
				} else if (i == 17) {
					filterStr = fname[3];	// lt
					if (filterStr.equals("")) {
						filterStr = fname[6];	// her1
					}
				} else if (i == 21) {
					filterStr = fname[8];	// da
					if (filterStr.equals("")) {
						filterStr = fname[1];	// back1
						// tHolder marks that slot 21 holds back1 instead of its own image, so
						// further down it is shrunk to 1/15 width rather than cropped.
						tHolder = fname[1];	// back1
					}
				} else if (i == 22) {
					filterStr = fname[9];	// db
					if (filterStr.equals("")) {
						filterStr = fname[4];	// door
					}
				}

				// This matches only the whole string "" or "none", and either leaves the slot
				// empty without touching the disk.
				if (filterStr.matches("|none")) {
					DungeonImage[i] = null;
					continue;
				} else {
					filterStr = Gm.DIR_PATH + "graphic/dungeon/" + filterStr;
					StringBuffer wbuf = new StringBuffer(filterStr);
					// For each slot the search stops at the first file that loads, so a "_HR" or
					// upper-case match hides any later candidate.
					for (int j = 0; j < addStr.length; j++) {
						StringBuffer sbuf = new StringBuffer(wbuf.toString());
						sbuf.append(addStr[j]);
						for (int k = 0, n = filterStr2.length; k < n; k++) {
							StringBuffer sbuf2 = new StringBuffer(sbuf.toString());
							sbuf2.append(".");
							sbuf2.append(filterStr2[k]);
							setDungeonImage2(sbuf2.toString(), filterStr2[k], i);
							if(DungeonImage[i] != null){
								break;
							}
						}
						if(DungeonImage[i] != null){
							break;
						}
					}
				}
			} else if (i ==  1 || i ==  2) {
				// back1で代替
				if (DungeonImage[0] == null) {
					DungeonImage[i] = null;
				} else {
					// Each copy gets its own raster, so later per-slot changes leave the source
					// untouched.
					DungeonImage[i] = copyDungeonImage(DungeonImage[0]);	// ディープコピー
				}
			} else if (i ==  4 || i ==  5 || i ==  6 || i ==  7 || i ==  8) {
				// back2で代替
				if (DungeonImage[3] == null) {
					DungeonImage[i] = null;
				} else {
					DungeonImage[i] = copyDungeonImage(DungeonImage[3]);	// ディープコピー
				}
			} else if (i ==  12 || i ==  13) {
				// doorで代替
				if (DungeonImage[11] == null) {
					DungeonImage[i] = null;
				} else {
					DungeonImage[i] = copyDungeonImage(DungeonImage[11]);	// ディープコピー
				}
			} else if (i ==  15 || i ==  16) {
				// her1で代替
				if (DungeonImage[14] == null) {
					DungeonImage[i] = null;
				} else {
					DungeonImage[i] = copyDungeonImage(DungeonImage[14]);	// ディープコピー
				}
			} else if (i ==  18 || i ==  19) {
				// ltで代替
				if (DungeonImage[17] == null) {
					DungeonImage[i] = null;
				} else {
					DungeonImage[i] = copyDungeonImage(DungeonImage[17]);	// ディープコピー
				}
			} else if (i ==  23 || i ==  24) {
				// dbで代替
				if (DungeonImage[22] == null) {
					DungeonImage[i] = null;
				} else {
					DungeonImage[i] = copyDungeonImage(DungeonImage[22]);	// ディープコピー
				}
			}
		}

		// back1画像の無い場合は全領域の画像を設定しない。
		if (DungeonImage[0] == null) {
			// Without back1 no slot is kept, even slots whose own files loaded.
			for (int i = 1; i < DungeonImage.length; i++) {
				DungeonImage[i] = null;
			}
		}

		// Slots 6 to 8 get alpha 128 on every pixel that was not fully transparent, and fully
		// transparent pixels become 0. This runs before the perspective step, so 7 and 8 are
		// already semi-transparent when warped.
		int alpha = 128;
		// back2の複製(6～8)を半透明化
		for (int i = 6; i < 9; i++) {
			if (DungeonImage[i] != null) {
				int w = DungeonImage[i].getWidth();
				int h = DungeonImage[i].getHeight();
				int[][] rgb = new int [w] [h];
				for (int j = 0; j < w; j++) {
					for (int k = 0; k < h; k++) {
						int c = DungeonImage[i].getRGB(j, k);

						// TYPE_INT_ARGBで分離
						int a = (c >> 24) & 0xff;
						int r = (c >> 16) & 0xff;
						int g = (c >> 8) & 0xff;
						int b = c & 0xff;

						if (a == 0) {
							// ゼロはそのまま
							rgb [j] [k] = 0;
						} else {
							int c2 = (alpha << 24) + (r << 16) + (g << 8) + b;
							rgb [j] [k] = c2;
						}
					}
				}

				DungeonImage[i] = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				for (int j = 0; j < w; j++) {
					for (int k = 0; k < h; k++) {
						DungeonImage[i].setRGB(j, k, rgb [j] [k]);
					}
				}
			}
		}

		if (DungeonImage[1] != null) {
			// back1 左向き
			int width = DungeonImage[1].getWidth();
			int height = DungeonImage[1].getHeight();
			// The far edge shrinks by height/4.5 at top and bottom. For height 450, width2 is 100,
			// so the left-facing view's right edge runs from y 100 to 350; the right-facing view
			// shrinks the left edge instead.
			int width2 = (int)(height / 4.5);
			DungeonImage[1] = homography(DungeonImage[ 1], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[2] != null) {
			// back1 右向き
			int width = DungeonImage[2].getWidth();
			int height = DungeonImage[2].getHeight();
			int width2 = (int)(height / 4.5);
			DungeonImage[2] = homography(DungeonImage[ 2], 0, width2, width, 0, width, height, 0, height - width2);
		}

		if (DungeonImage[4] != null) {
			// back2 左向き
			int width = DungeonImage[4].getWidth();
			int height = DungeonImage[4].getHeight();
			int width2 = (int)(height / 4.5);
			DungeonImage[4] = homography(DungeonImage[ 4], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[5] != null) {
			// back2 右向き
			int width = DungeonImage[5].getWidth();
			int height = DungeonImage[5].getHeight();
			int width2 = (int)(height / 4.5);
			DungeonImage[5] = homography(DungeonImage[ 5], 0, width2, width, 0, width, height, 0, height - width2);
		}

		if (DungeonImage[7] != null) {
			// back2(半透明) 左向き
			int width = DungeonImage[7].getWidth();
			int height = DungeonImage[7].getHeight();
			int width2 = (int)(height / 4.5);
			DungeonImage[7] = homography(DungeonImage[ 7], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[8] != null) {
			// back2(半透明) 右向き
			int width = DungeonImage[8].getWidth();
			int height = DungeonImage[8].getHeight();
			int width2 = (int)(height / 4.5);
			DungeonImage[8] = homography(DungeonImage[ 8], 0, width2, width, 0, width, height, 0, height - width2);
		}

		// 扉
		if (DungeonImage[9] != null) {
			// front1
			int width = DungeonImage[9].getWidth();
			// The top edge narrows toward the middle. Width 490 gives width2 200, so the top spans
			// x 200 to 290 while the bottom keeps the full width.
			int width2 = (int)(width / 2.45);
			int height = DungeonImage[9].getHeight();
			DungeonImage[9] = homography(DungeonImage[ 9], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[10] != null) {
			// rt
			int width = DungeonImage[10].getWidth();
			int width2 = (int)(width / 2.45);
			int height = DungeonImage[10].getHeight();
			DungeonImage[10] = homography(DungeonImage[ 10], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[11] != null) {
			// door
			int width = DungeonImage[11].getWidth();
			// Width 455 gives width2 100, so the top spans x 100 to 355.
			int width2 = (int)(width / 4.55);
			int height = DungeonImage[11].getHeight();
			DungeonImage[11] = homography(DungeonImage[ 11], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[12] != null) {
			// door 右
			int width = DungeonImage[12].getWidth();
			int width2 = (int)(width / 4.5);
			// The side views push the top edge past the image. Width 310 gives width2 68 and
			// width3 200, so the right view's top runs from x 200 to 378 and the left view's from
			// -68 to 110.
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[12].getHeight();
			DungeonImage[12] = homography(DungeonImage[ 12], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[13] != null) {
			// door 左
			int width = DungeonImage[13].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[13].getHeight();
			DungeonImage[13] = homography(DungeonImage[ 13], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[14] != null) {
			// her1
			int width = DungeonImage[14].getWidth();
			int width2 = (int)(width / 4.55);
			int height = DungeonImage[14].getHeight();
			DungeonImage[14] = homography(DungeonImage[ 14], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[15] != null) {
			// her1 右
			int width = DungeonImage[15].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[15].getHeight();
			DungeonImage[15] = homography(DungeonImage[ 15], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[16] != null) {
			// her1 左
			int width = DungeonImage[16].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[16].getHeight();
			DungeonImage[16] = homography(DungeonImage[ 16], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[17] != null) {
			// lt
			int width = DungeonImage[17].getWidth();
			int width2 = (int)(width / 4.55);
			int height = DungeonImage[17].getHeight();
			DungeonImage[17] = homography(DungeonImage[ 17], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[18] != null) {
			// lt 左
			int width = DungeonImage[18].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[18].getHeight();
			DungeonImage[18] = homography(DungeonImage[ 18], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[19] != null) {
			// lt 右
			int width = DungeonImage[19].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[19].getHeight();
			DungeonImage[19] = homography(DungeonImage[ 19], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[21] != null) {
			if (tHolder == null) {
				// da  左端のみ残す
				int width = DungeonImage[21].getWidth();
				// Only the leftmost width/15 columns keep their pixels, and the rest become
				// transparent. Width 300 keeps 20 columns; a width under 15 keeps none.
				int cut = width / 15;	// 切り取り左幅
				int height = DungeonImage[21].getHeight();
				int[][] rgb = new int [width] [height];
				for (int i = 0; i < width; i++) {
					for (int j = 0; j < height; j++) {
						if (i < cut) {
							rgb [i] [j] = DungeonImage[21].getRGB(i, j);
						} else {
							rgb [i] [j] = 0x00000000;
						}
					}
				}

				DungeonImage[21] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				for (int j = 0; j < width; j++) {
					for (int k = 0; k < height; k++) {
						DungeonImage[21].setRGB(j, k, rgb [j] [k]);
					}
				}
			} else {
				// daがなければback1を縮小して使う
				int width = DungeonImage[21].getWidth();
				// The substituted back1 is squeezed to width/15 at full height rather than
				// cropped, for example from 300 to 20 pixels wide.
				int divWidth = width / 15;
				int height = DungeonImage[21].getHeight();
				ScaleFilter filter = new ScaleFilter(divWidth, height);
				DungeonImage[21] = filter.filter(DungeonImage[21], null);
			}
		}

		if (DungeonImage[22] != null) {
			// db
			int width = DungeonImage[22].getWidth();
			int width2 = (int)(width / 4.55);
			int height = DungeonImage[22].getHeight();
			DungeonImage[22] = homography(DungeonImage[ 22], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[23] != null) {
			// db 右
			int width = DungeonImage[23].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[23].getHeight();
			DungeonImage[23] = homography(DungeonImage[ 23], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[24] != null) {
			// db 左
			int width = DungeonImage[24].getWidth();
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = DungeonImage[24].getHeight();
			DungeonImage[24] = homography(DungeonImage[ 24], -width2, 0, width - width3, 0, width, height, 0, height);
		}
	}

	//*************************************************************************************
	// ダンジョン画像をセット2
	private void setDungeonImage2(String f, String ex, int no) {
		// A DAT file is read whole, DES-decrypted with Gm.getDesKey() and decoded from memory. Any
		// read, key or padding failure leaves the slot null, so the caller moves on to the next
		// candidate.
		if (ex.equals("DAT") || ex.equals("dat")) {
			try {
				File file = new File(f);
				if (file.exists() == false) {
					DungeonImage[no] = null;
					return;
				}
				// バイナリ処理のため、直接バイト配列に読み込む
				byte[] dat = new byte[(int)file.length()];
				FileInputStream input = new FileInputStream(file);
				input.read(dat);
				input.close();

				// 暗号化情報を復号化する。
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, Gm.getDesKey());
				byte[] decrypted = cipher.doFinal(dat);	// 復号化したものを一度byte配列に格納する
				ByteArrayInputStream is = new ByteArrayInputStream(decrypted);
				// ImageIO.read returns null when no reader recognises the data, which also counts
				// as not found.
				DungeonImage[no] = ImageIO.read(is);	// ByteArrayInputStreamから画像を読み込む
				is.close();	// 必ずCloseする
			} catch (IOException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException e) {
				DungeonImage[no] = null;
			}
		} else {
			try {
				File file = new File(f);
				if (file.exists() == false) {
					DungeonImage[no] = null;
					return;
				}
				DungeonImage[no] = ImageIO.read(file);
			} catch (Exception e) {
				DungeonImage[no] = null;
			}
		}

		// 透明化対応
		if (DungeonImage[no] != null) {
			int width = DungeonImage[no].getWidth();
			int height = DungeonImage[no].getHeight();
			int[][] rgb = new int [width] [height];
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// Back1 and da are forced fully opaque while keeping their colour; the other
					// slots keep their alpha.
					if (no == 0 || no ==  21) {	// 背景画像は不透明にする
						int c = DungeonImage[no].getRGB(i, j);

						// TYPE_INT_ARGBで分離
						int a = (c >> 24) & 0xff;
						int r = (c >> 16) & 0xff;
						int g = (c >> 8) & 0xff;
						int b = c & 0xff;

						if (a == 0xff) {
							rgb [i] [j] = c;
						} else {
							int c2 = (0xff << 24) + (r << 16) + (g << 8) + b;
							rgb [i] [j] = c2;
						}
					} else {
						rgb [i] [j] = DungeonImage[no].getRGB(i, j);
					}
				}
			}

			// Every loaded image is rebuilt as TYPE_INT_ARGB, so copies made via getType() and the
			// later alpha edits all work on ARGB pixels.
			DungeonImage[no] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					DungeonImage[no].setRGB(i, j, rgb [i] [j]);
				}
			}
		}
	}

	//*************************************************************************************
	// コピーを作成
	private BufferedImage copyDungeonImage(BufferedImage image) {
		// getData() returns a copy of the raster, so the new image shares no pixels with the
		// original.
		BufferedImage bi = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		bi.setData(image.getData());
		return bi;
	}

	//*************************************************************************************
	// 変形
	private BufferedImage homography(BufferedImage image, int ulx, int uly, int urx, int ury, int lrx, int lry, int llx, int lly) {
		// Corners are given clockwise from the upper left, and they may fall outside the source
		// image.
		PerspectiveFilter filter = new PerspectiveFilter(ulx, uly, urx, ury, lrx, lry, llx, lly);
		return filter.filter(image, null);
	}

	//*************************************************************************************
	// 背景のセット
	// wc 背景モード
	// cg 背景画像名
	public void bgSet(String wc, String cg) {
		// BgMode records wc in both branches. Only a mode starting with "graphic" loads cg; any
		// other mode drops the loaded background image and its name.
		if (wc.startsWith("graphic")) {
			BgMode =  wc; // 現在の背景状態を格納してゆく
			bgCgSet(cg);
		} else {
			BgMode =  wc; // 現在の背景状態を格納してゆく
			ReadBgImageName = ""; // ロード画像はリセットする
			ReadBgImage = null;
		}
	}

	public void set(String command, String value){
		if(command.equals("aLine"))					 {
			if(strCount(value) > 36) {
				// Drops one character at a time from the end until strCount reports 36 or less.
				for(int i = value.length()-1; ; i--){
					String tmpStr = value.substring(0,i);
					if(strCount(tmpStr) <= 36){
						value 	= tmpStr;
						break;
					}
				}
			}
			ALine 			= value;
		} else if(command.equals("location"))		 {Location 			= value;
		} else if(command.equals("partyStatus"))	 {PartyStatus 		= "ok";
														SAry 			= value.split("<br>");
		} else if(command.equals("partyStatusStr"))     {SAry 			= value.split("<br>");
		} else if(command.equals("message") || command.equals("throughMessage")) {
														Message			= "ok";
														MList 			= new ArrayList<String>();
														// Only the first "<p>" page is shown now. Later
														// pages are rejoined with "<p>" into NextMessage for
														// the next call.
														String S[] 		= changeLine(value,36,12,MessageAlign).split("<p>");
														String T[] 		= S[0].split("<br>");
														// A first line that is only an img tag becomes the
														// event image. Its width defaults to 100 and is
														// clamped to 0..200, so width="250" gives 200.
														if(T[0].matches(" *<img *src=\"[^>]*\" *> *")){
															int Num = 100;
															if(T[0].matches(".+width=\"[0-9]+\".+")) Num = Integer.parseInt(Gm.replaceStr(T[0],".+width=\"([0-9]+)\".+","$1"));
															if(Num < 0) Num = 0;
															else if(Num > 200) Num = 200;
															String T2 	= Gm.replaceStr(T[0],"width=\"[^>]*\"","");
															eventCgSet(Gm.replaceStr(T2,".+src=\"([^>]*)\".+","$1"),Num);
															// Ten blank lines reserve the space the image takes
															// above the text.
															for(int i = 0; i < 10; i++) MList.add("");
															for(int i = 1, j = T.length; i < j; i++) MList.add(T[i]);
														} else {
															clearEventImage();
															for(int i = 0, j = T.length; i < j; i++) MList.add(T[i]);
														}
														StringBuffer SB	= new StringBuffer("");
														for(int i = 1, j = S.length; i < j; i++) {
															if(i > 1) SB.append("<p>");
															SB.append(S[i]);
														}
														NextMessage 	= SB.toString();
														Mode 			= command;
		} else if(command.equals("mapLocation")) 	 {MapLocation 		= "onTrue";
														// Expects six comma fields: x, y, direction, floor
														// min, floor max, current floor. Each must fit a
														// byte (-128..127), or parseByte throws.
														String[] tmpStr = value.split(",");
														LocationX 		= Byte.parseByte(tmpStr[0]);
														LocationY 		= Byte.parseByte(tmpStr[1]);
														LocationDirection = Byte.parseByte(tmpStr[2]);
														LocationFloorMinMax[0] = Byte.parseByte(tmpStr[3]);
														LocationFloorMinMax[1] = Byte.parseByte(tmpStr[4]);
														LocationFloor	= Byte.parseByte(tmpStr[5]);
		} else if(command.equals("select"))		 	 {Mode 				= command;
														SelectMode 		= value;
		} else if(command.equals("monsterSelect"))	 {Mode 				= command;
														SelectMode		= value;
		} else if(command.equals("abilitySelect") ||
					command.equals("classSelect"))	 {Mode 				= command;
														String tmpStr[] = value.split(",");
														// The last four fields are bonus, sex, alignment and
														// select, and everything before them is abilities.
														// "8,9,10,11,12,13,5,0,1,2" gives six abilities,
														// Bonus 5, Sex 0, Alignment 1, Select 2. At least
														// four fields are required.
														Abi 			= new int[tmpStr.length-4];
														for(int i = 0, j = Abi.length; i < j; i++) {
															Abi[i] 		= Integer.parseInt(tmpStr[i]);
														}
														Bonus 			= Integer.parseInt(tmpStr[tmpStr.length-4]);
														Sex 			= Integer.parseInt(tmpStr[tmpStr.length-3]);
														Alignment 		= Integer.parseInt(tmpStr[tmpStr.length-2]);
														Select 			= Integer.parseInt(tmpStr[tmpStr.length-1]);
		} else if(command.equals("text"))  			 {if(TextNum < Text.length-1) {
															TextNum++;
															// Format is "text<>align<>line<>sel". The line is
															// parsed as a double here but as an int for textTop
															// and textUnder.
															String S[] 			= value.split("<>");
															Text[TextNum] 		= S[0];
															TextAlign[TextNum] 	= S[1];
															TextLine[TextNum] 	= Double.parseDouble(S[2]);
															TextSel[TextNum] 	= Integer.parseInt(S[3]);
														}
		} else if(command.equals("textTop"))  		 {if(TextTopNum < TextTop.length-1){
															TextTopNum++;
															String S[] 			= value.split("<>");
															TextTop[TextTopNum] 		= S[0];
															TextTopAlign[TextTopNum] 	= S[1];
															TextTopLine[TextTopNum] 	= Integer.parseInt(S[2]);
															TextTopSel[TextTopNum] 		= Integer.parseInt(S[3]);
														}
		} else if(command.equals("textUnder"))  	 {if(TextUnderNum < TextUnder.length-1) {
															TextUnderNum++;
															String S[] 			 		= value.split("<>");
															TextUnder[TextUnderNum] 	= S[0];
															TextUnderAlign[TextUnderNum] = S[1];
															TextUnderLine[TextUnderNum] = Integer.parseInt(S[2]);
															TextUnderSel[TextUnderNum] 	= Integer.parseInt(S[3]);
														}
		} else if(command.equals("noFrameText"))     {if(NoFrameTextNum < NoFrameText.length-1) {
															NoFrameTextNum++;
															NoFrameText[NoFrameTextNum] = value;
														}
		} else if(command.equals("keyInputWait"))    {Mode 			= command;
														SelectClassMode = value;
														// Sets the "keyNot" flag on Gm.EH while waiting for
														// a key.
														Gm.EH.setFlag("keyNot",true);
		} else if(command.equals("status"))   	 	 {Mode 			= command;
														String[] tmpStr	= value.split(",");
														StatusSelectClassMode = tmpStr[0];
														StatusPc 		= Integer.parseInt(tmpStr[1]);
														faceCgSet(StatusPc,"");
		} else if(command.equals("monsterCatalog"))  {Mode 				= command;
														String[] tmpStr	= value.split(",");
														StatusSelectClassMode = tmpStr[0];
														MonsterCatalog 	= Integer.parseInt(tmpStr[1]);
														// The catalog number is mapped through "sortData" to
														// a monster index.
														monsterCatalogSet(Gm.TOWN.getValue("sortData",MonsterCatalog));
														setValueBoolean("viewCg",true);
		} else if(command.equals("itemTrade"))  	 {Mode 				= command;
														String[] tmpStr	= value.split(",");
														Select 			= Integer.parseInt(tmpStr[0]);
														Select2 		= Integer.parseInt(tmpStr[1]);
														SelectF			= Integer.parseInt(tmpStr[2]);
		}
	}

	private void monsterCatalogSet(int Mon){
		boolean Timg[] = new boolean[2];
		String TStr[]  = new String[2];
		clear("textAll");
		StringBuffer SB = new StringBuffer();
		SB.append(Gm.digitMatch(Mon,3));
		SB.append(": ");
		SB.append(strLengthFitBack(Gm.MONSTER_DATA[Mon].NAME[1],24));
		// The bracketed second name appears only when the two names differ. Otherwise blank
		// padding keeps the line width.
		if(!Gm.MONSTER_DATA[Mon].NAME[0].equals(Gm.MONSTER_DATA[Mon].NAME[1])) SB.append(strLengthFitBack("[" + Gm.MONSTER_DATA[Mon].NAME[0] + "]",22));
		else SB.append(strLengthFitBack("",22));
		set("text",SB.toString() + "<>center<>-1<>-1");
		if(!Gm.MONSTER_DATA[Mon].COMMENT.equals("")) {
			set("text",Gm.MONSTER_DATA[Mon].COMMENT + "<>center<>2<>-1");
		}
		TStr[0]	 	= "";
		TStr[1]		= "";
		Timg[0]		= false;
		Timg[1]		= false;
		TStr[1] = Gm.MONSTER_DATA[Mon].CG[1];
		// A CG entry may carry ",1" after the file name, which sets that image's flag.
		if(TStr[1].indexOf(",") > -1) {
			String[] tmpStr = TStr[1].split(",");
			TStr[1]	 	= tmpStr[0];
			if(Integer.parseInt(tmpStr[1]) == 1) Timg[1]= true;
		}
		if(!Gm.MONSTER_DATA[Mon].NAME[0].equals(Gm.MONSTER_DATA[Mon].NAME[1])) {
			TStr[0] = Gm.MONSTER_DATA[Mon].CG[0];
			if(TStr[0].indexOf(",") > -1) {
				String[] tmpStr = TStr[0].split(",");
				TStr[0]		= tmpStr[0];
				if(Integer.parseInt(tmpStr[1]) == 1) Timg[0]= true;
			}
		}
		clear("cg");
		int cgY = 100;
		// A comment line pushes the images down from y 100 to 140.
		if(!Gm.MONSTER_DATA[Mon].COMMENT.equals("")) cgY = 140;
		// One image is placed at x 75. Two images are placed side by side at x 0 and 150.
		if(TStr[0].equals("")) Gm.BATTLE.monsterCgSet(0,TStr[1],Mon,Gm.MONSTER_DATA[Mon].TYPE,true,150,150,75,cgY,Timg[1]);
		else {
			Gm.BATTLE.monsterCgSet(0,TStr[1],Mon,Gm.MONSTER_DATA[Mon].TYPE,true,150,150,0,cgY,Timg[1]);
			Gm.BATTLE.monsterCgSet(1,TStr[0],Mon,Gm.MONSTER_DATA[Mon].TYPE,false,150,150,150,cgY,Timg[0]);
		}
	}

	public void spellSelectSet(PcModel Pc, int Kind){
		this.Pc = Pc;
		SpellSel = new int[4];
		SpellSel[0] = Kind;
		// Picks the first spell kind the class learns, then falls back to the first kind with
		// mpMax above 0, and to 0 if none.
		if(Kind != 3) {
			SpellSel[1] = 0;
			int FirstNum = Pc.getValue("pcClass");
			for(int i = 0; i < Gm.SPELL_KIND; i++) {
				if(Gm.CLASS_LEARNED_SPELL[FirstNum][i][0] > 0) {
					SpellSel[1] = i;
					break;
				}
			}
			if(Pc.getValue("mpMax",SpellSel[1],0) == 0) {
				SpellSel[1] = 0;
				for(int i = 0; i < Gm.SPELL_KIND; i++) {
					if(Pc.getValue("mpMax",i,0) > 0) {
						SpellSel[1] = i;
						break;
					}
				}
			}
			SpellSel[2] = 0;
		} else {
			int C = Gm.BATTLE.getValue("stockNum");
			// stockNum packs two digits: C = 1234 gives SpellSel[1] = 34 / 10 = 3 and SpellSel[2]
			// = 12.
			SpellSel[1] = (C%100) / 10;
			SpellSel[2] = C / 100;
		}
		SpellSel[3] = -1;
		Mode = "selectSpellLv";
		paintRepaint();
	}

	public void itemUseSet(PcModel Pc, int ItemNum, int ItemPos, int SlotNum) {
		this.Pc = Pc;
		SpellSel = new int[4];
		SpellSel[0] = ItemNum;
		SpellSel[1] = ItemPos;
		SpellSel[2] = SlotNum;
		Mode = "itemUse";
		// Only the part after "</>" is used as the effect text. The item is looked up by SlotNum,
		// stored in SpellSel[2].
		if(Gm.ITEM[SpellSel[2]].USE.indexOf("</>") > -1) {
			String S[] = Gm.ITEM[SpellSel[2]].USE.split("</>");
			StrTmp = Gm.spellEffectReplace(S[1],1);
		} else {
			StrTmp = Gm.spellEffectReplace(Gm.ITEM[SpellSel[2]].USE,1);
		}
		String S = StrTmp;
		if(StrTmp.indexOf("<notCancel>") > -1){
			StrTmp = StrTmp.split("<notCancel>")[1];
		}
		if(StrTmp.indexOf("<->") > -1) {
			StrTmp = StrTmp.split("<->")[1];
		}
		if(StrTmp.indexOf("<+>") > -1) {
			// "+" is a regex metacharacter, so the marker must be escaped for split.
			String tmpStr[] = StrTmp.split("<\\+>");
			// Two variants are chosen by sex; any other count is indexed by alignment.
			if(tmpStr.length == 2) StrTmp = tmpStr[Pc.getValue("sex")];
			else StrTmp = tmpStr[Pc.getValue("alignment")];
		}
		int Flag = 0;
		// Text containing "<*>" skips the scan, so Flag stays 0 and no target is asked for.
		if(StrTmp.indexOf("<*>") == -1){
			String T[] = null;
			if(StrTmp.indexOf("<>") < 0) {
				T = new String[1];
				T[0] = StrTmp;
			} else T = StrTmp.split("<>");
			for(int i = 0, j = T.length; i < j; i++) {
				String T2[] = null;
				if(T[i].indexOf(",") < 0) {
					T2 = new String[2];
					T2[0] = "-1";
					T2[1] = "0";
				} else T2 = T[i].split(",");
				Flag = Integer.parseInt(T2[1]);
				// A comma-less entry counts as flag 0. The scan stops at the first flag 1, or at
				// flag 4 or 6 when SpellSel[0] is 2. Otherwise Flag keeps the last entry's value.
				if(Flag == 1 || (SpellSel[0] == 2 && (Flag == 4 || Flag == 6))) break;
			}
		}
		// The scan above works on a trimmed copy, but StrTmp gets back the full effect text,
		// markers included, for later steps.
		StrTmp = S;
		if(Flag == 1){
			Gm.SOUND.sePlay("enter");
			Select = 0;
			int Num 	= Gm.getActiveParty();
			set("partyStatusStr",Gm.PARTY[Num].statusGet());
			Mode 		= "itemUsePcSel";
			String Str 	= Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
			set("textTop",Str + "<>center<>9<>-1");
			paintRepaint();
		} else if(SpellSel[0] == 2 && (Flag == 4 || Flag == 6)) {
		} else if(ItemNum == 1) {
			Select = -1;
			Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],3,Pc.PC_NUM,-1,-1,StrTmp);
		}
	}

	public void textSet(String Str, int Num) {
		// Writes the slot directly without changing TextNum, so clear("text") may not reach it.
		Text[Num] = Str;
	}


	public void clear(String command){
		if(command.equals("aLine"))					 {ALine 		= "";
		} else if(command.equals("location"))		 {Location 		= "";
		} else if(command.equals("partyStatus")) 	 {PartyStatus 	= "";
		} else if(command.equals("status")) 	 	 {StatusPc 		= -1;
														clearFaceImage();
		} else if(command.equals("message")) 	 	 {Message 		= "";
														NextMessage = "";
														MessageAlign= "left";
		} else if(command.equals("mapLocation")) 	 {MapLocation 	= "off";
		} else if(command.equals("select"))		 	 {SelectMode 	= "";
														Mode 		= "";
		} else if(command.equals("monsterSelect"))	 {SelectMode 	= "";
														MonsterSelect = 0;
														Mode 		= "";
		} else if(command.equals("abilitySelect"))	 {Mode 			= "";
		} else if(command.equals("classSelect"))	 {Mode 			= "";
		} else if(command.equals("textAll"))  	 	 {for(int i = 0, j = Text.length; i < j; i++) {
															Text[i] 	= "";
															TextAlign[i] = "";
															TextLine[i] = 0;
															TextSel[i]  = -1;
														}
														TextNum 		= -1;
		} else if(command.equals("text"))  		 	 {if(TextNum >= 0) {
															Text[TextNum] 	= "";
															TextAlign[TextNum] = "";
															TextLine[TextNum] = 0;
															TextSel[TextNum] = -1;
															TextNum--;
														}
		} else if(command.equals("textTop"))  		 {if(TextTopNum >= 0) {
															TextTop[TextTopNum] = "";
															TextTopAlign[TextTopNum] = "";
															TextTopLine[TextTopNum] = 0;
															TextTopSel[TextTopNum] = -1;
															TextTopNum--;
														}
		} else if(command.equals("textTopAll"))  		 {for(int i = 0, j = TextTop.length; i < j; i++) {
															TextTop[i] 	= "";
															TextTopAlign[i] = "";
															TextTopLine[i] = 0;
															TextTopSel[i]  = -1;
														}
														TextTopNum 		= -1;
		} else if(command.equals("textUnder"))  	 {if(TextUnderNum >= 0) {
															TextUnder[TextUnderNum] = "";
															TextUnderAlign[TextUnderNum] = "";
															TextUnderLine[TextUnderNum] = 0;
															TextUnderSel[TextUnderNum] = -1;
															TextUnderNum--;
														}
		} else if(command.equals("textUnderAll"))  	 {for(int i = 0, j = TextUnder.length; i < j; i++) {
															TextUnder[i] 	= "";
															TextUnderAlign[i] = "";
															TextUnderLine[i] = 0;
															TextUnderSel[i]  = -1;
														}
														TextUnderNum 		= -1;
		} else if(command.equals("noFrameText"))  	 {if(NoFrameTextNum >= 0) {
															NoFrameText[NoFrameTextNum] = "";
															NoFrameTextNum--;
														}
		} else if(command.equals("noFrameTextAll"))  	 {for(int i = 0, j = NoFrameText.length; i < j; i++) {
															NoFrameText[i] = "";
														}
														NoFrameTextNum 		= -1;
		} else if(command.equals("cg")){
			// ReadImage must already be allocated, or this throws.
			for(int i = 0, j = ReadImage.length; i < j; i++) {
				cgClear(i);
			}
		}
	}

	public void setPartySelectLine(int Num) {
		this.PartySelectLine = Num;
	}


	public void selectLoopOff(){
		this.SelectLoop = false;
	}

	public void selectSet(String SelectClassMode, String SelectElement[], int Select, int F,
							int SelectLine, int SelectFrame, String AlignMode){

		this.SelectAlign		= AlignMode;
		this.SelectLimit 		= SelectFrame;
		this.SelectFrame 		= SelectFrame;
		this.SelectLine = SelectLine;
		this.SelectClassMode 	= SelectClassMode;
		this.Select 			= Select;
		this.SelectElement = new String[SelectElement.length];
		for(int i = 0, j = this.SelectElement.length; i < j; i++){
			this.SelectElement[i] 	= SelectElement[i];
		}
		// A limit past the list is reset to 0, and a frame of 0 means every element is shown at
		// once.
		if(this.SelectLimit >= this.SelectElement.length) this.SelectLimit 	= 0;
		if(this.SelectFrame==0)					this.SelectFrame 	= this.SelectElement.length;
		if(this.SelectFrame<this.SelectElement.length) {
			if(SelectLoop) {
				// Num is the last index the window covers. With looping it can pass the end and
				// wrap, e.g. 10 elements, frame 4, F = 8 covers 8, 9, 0, 1.
				int Num = (F + this.SelectFrame) - 1;
				if(Num > this.SelectElement.length-1) {
					// Select lies outside a wrapped window only when it falls between the wrapped
					// tail and F. With the example above, Select = 5 moves F to 5.
					if(Select > Num - this.SelectElement.length && Select < F) {
						F = Select;
					}
				} else if(Select < F || Select > Num){
					F = Select;
				}
			} else {
				if(Select<F){
					F = Select;
				} else if(Select>F + this.SelectFrame - 1){
					// Without looping the window slides so Select becomes its last row, e.g.
					// Select = 9, frame 4 gives F = 6.
					F = Select-(this.SelectFrame-1);
				}
			}
		} else if(this.SelectFrame>=this.SelectElement.length && F>0){
			if(!SelectLoop) {
				if(Select<F)				F = Select;
			}
		}
		Select2 					= Select - F;
		// A negative offset means Select sits in the wrapped part, e.g. length 10, F = 8, Select =
		// 1 gives row 10 - 8 + 1 = 3.
		if(Select2<0) 					Select2 = this.SelectElement.length - F + Select;
		SelectF 					= F;
	}

	public void monsterSelectSet(String Str, int Select, int MonsterSelect) {
		this.MonsterSelect = MonsterSelect;
		this.Select = Select;
		String[] S = Str.split("<br>");
		SelectElement = new String[S.length];
		for(int i = 0, j = SelectElement.length; i < j; i++){
			SelectElement[i] = S[i];
		}
	}

	public void partySelectSet(String className, String target, int Num){
		Mode 				= "partySelect";
		SelectClassMode		= className;
		PartySelectMode 	= target;
		Select 				= Num;
		Select2 			= 0;
		SelectF 			= 0;
	}

	public void mSelectSet(String command, String className, String exp[], int Num){
		MSelectMode 		= command;
		SelectClassMode 	= className;
		MSelect 			= Num;
		MSelectElement 		= new String[exp.length];
		for(int i = 0, j = MSelectElement.length; i < j; i++){
			MSelectElement[i] = exp[i];
		}
	}

	public void mSelectSetYesNo(String command, String className){
		MSelectMode 		= command;
		SelectClassMode 	= className;
		MSelect 			= 0;
		MSelectElement 		= new String[2];
		// Selection starts at 0, the YES entry.
		MSelectElement[0] 	= Gm.DEFAULT_MESAGE.get("YES");
		MSelectElement[1] 	= Gm.DEFAULT_MESAGE.get("NO");
	}


	public void messageLineSet(int Line, String MessageMode){
		this.MessageLine 	= Line;
		this.MessageMode 	= MessageMode;
	}


	public void selLinkCommentSet(String Comment, int Link[]){
		this.SelLinkComment = Comment;
		this.SelLinkList = new int[Link.length];
		for(int i = 0, j = SelLinkList.length; i < j; i++){
			SelLinkList[i] = Link[i];
		}
	}

	public void selLinkCommentClear(){
		this.SelLinkComment = "";
	}


	/**
	 * Reading consumes the value: StatusPc returns to -1, so a second call gets -1.
	 */
	public int getStatusPc(){
		int Num = StatusPc;
		StatusPc = -1;
		return Num;
	}


	public void mapLocationChange(){
		// Any state other than "onTrue", including "off", switches to "onTrue".
		if(MapLocation.equals("onTrue"))	 			MapLocation		= "onFalse";
		else 											MapLocation		= "onTrue";
	}

	// Panel whose keyPress handles one key name per call and passes it to whichever screen state is
	// active. The overlay menu (MSelectMode) is checked before Mode. StatusPc and MonsterCatalog are
	// checked only when Mode matches none of the named screens.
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

	// メイン画面
	private void selectAction(String mouse){
		String mo[]=mouse.split(",");
		String type=mo[0],action;
		int index=Integer.parseInt(mo[1]),x,y,sub,buff=0;

		if(mo.length>2){
			x=Integer.parseInt(mo[2]);
			y=Integer.parseInt(mo[3]);
		}
		else{
			x=-1;
			y=-1;
		}
		if(type.matches("sel(Spell|Item)")){
			if(type.equals("selItem")){
				sub=3;
			}
			else{
				sub=0;
			}
			// Effect holds only the "<*>"-joined choices built by dungeonSelectTypeSpell. SelStack
			// maps the clicked menu row back to that choice's position, so the two must come from
			// the same call.
			action=Effect.split("<\\*>")[SelStack.get(index)];
			String[] cs;
			String[] buf=action.split("<>");
			// With no "<>" separator, the whole action is treated as a single entry.
			if(buf.length==1){
				cs=new String[1];
				cs[0]=action;
			}
			else{
				cs=action.split("<>");
			}
			for(String bu:cs){
				// An entry without a comma counts as "-1,0", meaning no target is needed.
				if(bu.indexOf(",")<0){
					bu="-1,0";
				}
				buf=bu.split(",");
				buff=Integer.parseInt(buf[1]);
				// A second field of 1 in any entry means a target character must be picked first.
				if(buff==1){
					break;
				}
			}
			Effect=action;
			// Effect keeps the chosen action so the later target-selection step can apply it.
			// Otherwise the effect runs now and Effect is emptied.
			if(buff==1){
				Select=0;
				set("partyStatusStr",Gm.PARTY[Gm.getActiveParty()].statusGet());
				String word;
				if(type.equals("selItem")){
					Mode="itemUsePcSel2";
					word=Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
				}
				else{
					Mode="selectSpellPcSel2";
					word=Gm.DEFAULT_MESAGE.get("CAST_WHOM");
				}
				set("textTop",word+"<>center<>9<>-1");
				paintRepaint();
			}
			else{
				// sub is 3 for items and 0 for spells.
				Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],sub,Pc.PC_NUM,-1,-1,Effect);
				Effect="";
			}
		}
	}

	public boolean dungeonSelectTypeSpell(String name,boolean camp,int pc,int eventNum,int buf){
		String[] mode,cs;
		String effect;
		int i,count;
		if(camp){
			effect=Gm.spellEffectReplace(name,0);
		}
		else{
			effect=Gm.spellEffectReplace(name,1);
			Pc=Gm.PC[pc];
			SpellSel=new int[4];
			SpellSel[0]=1;
			SpellSel[1]=eventNum;
			SpellSel[2]=buf;
		}
		// Only the part after "<notCancel>" is kept.
		if(effect.indexOf("<notCancel>")>-1){
			effect=effect.split("<notCancel>")[1];
		}
		// "level<->effect": the spell fails if the caster's level is below the given level.
		if(effect.indexOf("<->")>-1){
			mode=effect.split("<->");
			int restrict=Integer.parseInt(mode[0]);
			if(Gm.PC[pc].getValue("level")<restrict){
				return false;
			}
			else{
				effect=mode[1];
			}
		}
		// Two "<+>" parts are picked by sex; otherwise the parts are picked by alignment.
		if(effect.indexOf("<+>")>-1){
			mode=effect.split("<\\+>");
			if(mode.length==2){
				int sex=Gm.PC[pc].getValue("sex");
				effect=mode[sex];
			}
			else{
				int align=Gm.PC[pc].getValue("alignment");
				effect=mode[align];
			}
		}
		// The first "<*>" part is "count,label1,label2,...", and each later part is one effect.
		// Example: "2,A,B,C<*>e1<*>e2<*>e3" draws 2 of the 3 effects, such as SelStack [0,2], and
		// shows A and C.
		if(effect.indexOf("<*>")>-1){
			String battleCount;
			mode=effect.split("<\\*>");
			if(mode[0].equals("random")){
				return false;
			}
			ArrayList<Integer> bu=new ArrayList<Integer>();
			StringBuffer sb=new StringBuffer();
			// At most 10 effects are offered.
			for(i=1,count=mode.length;i<count;i++){
				if(i>10){
					break;
				}
				if(i>1){
					sb.append("<*>");
				}
				sb.append(mode[i]);
				bu.add(i-1);
			}
			Effect=sb.toString();
			battleCount=mode[0];
			cs=battleCount.split(",");
			battleCount=cs[0];
			i=Integer.parseInt(battleCount);
			count=bu.size();
			// The draw count is clamped to at least 1 and at most the number of effects.
			if(i<1){
				i=1;
			}
			else if(i>count){
				i=count;
			}
			else if(i>10){
				i=10;
			}
			SelStack=new ArrayList<Integer>();
			int set;
			// This draws without replacement, so no effect is shown twice.
			for(int c=0;count>0;c++){
				set=Gm.dice(1,count)-1;
				SelStack.add(bu.get(set));
				bu.remove(set);
				count=bu.size();
				if(c+1>=i){
					break;
				}
			}
			// Sorting keeps the menu in the same order as the effects were written.
			Collections.sort(SelStack);
			count=SelStack.size();
			String[] items=new String[count];
			set=0;
			for(i=0;i<count;i++){
				set=SelStack.get(i);
				items[i]=cs[set+1];
				// "<**>" lets a label contain a comma.
				items[i]=Gm.replaceStr(items[i],"<\\*\\*>",",");
			}
			if(camp){
				SpellMode=true;
				selectSet("campSpell",items,0,0,3,0,"center");
				set("select","selSpell");
			}
			else{
				selectSet("campItem",items,0,0,3,0,"center");
				set("select","selItem");
			}
			Gm.SOUND.sePlay("spell");
			paintRepaint();
			return true;
		}
		return false;
	}					//選択タイプスペル(選択しつづけるスペル)実行
	//引数(1:スペル名,2:キャンプフラグ,3:使用PC,4:イベントプロパティー1,5:イベントプロパティー2)
	public BufferedImage mozaic(BufferedImage pre,int size){			//モザイクフィルタ
		int w=pre.getWidth(),h=pre.getHeight(),x,y,i,count;
		// Images narrower or shorter than 2 pixels are returned unchanged.
		if(w<2||h<2){
			return pre;
		}
		BufferedImage li=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		int[] ar=new int[4];
		int r,g,b,a,sx,sy,ex,ey;
		// The block size is kept between 2 and the smaller side, so the sampling step ex-1 is
		// never 0.
		if(size<2){
			size=2;
		}
		if(size>w){
			size=w;
		}
		if(size>h){
			size=h;
		}
		sx=0;ex=size;
		sy=0;ey=size;
		do{
			r=g=b=a=0;count=0;
			// Only some pixels of each block are sampled. x=sx and y=sy are always read, so count
			// is at least 1 and the division below is safe.
			for(x=sx;x<ex;x=x+(ex-1)){
				for(y=sy;y<ey;y=y+(ey-1)){
					i=pre.getRGB(x,y);
					a+=(i >> 24)&0xff;
					r+=(i >> 16)&0xff;
					g+=(i >> 8)&0xff;
					b+=i &0xff;
					count++;
				}
			}
			ar[0]=a/count;
			ar[1]=r/count;
			ar[2]=g/count;
			ar[3]=b/count;
			for(x=sx;x<ex;x++){
				for(y=sy;y<ey;y++){
					li.setRGB(x,y,(ar[0] << 24)+(ar[1] << 16)+(ar[2] << 8)+ar[3]);
				}
			}
			// Blocks go left to right and then down a row. Blocks on the right and bottom edges
			// are cut short.
			if(ex==w&&ey==h){
				return li;
			}
			if(ex==w){
				sx=0;ex=size;
				sy=ey;ey+=size;
				if(ey>h){
					ey=h;
				}
			}
			else{
				sx=ex;ex+=size;
				if(ex>w){
					ex=w;
				}
			}
		}while(true);
	}
	public void transparent(int index){					//透過フィルタ(左上の色を元に透過)
		int w=ReadImage[index].getWidth(),h=ReadImage[index].getHeight(),x,y,a,r,g,b,d=0,i;
		int colImg[][]=new int[w][h];
		int col;
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				col=ReadImage[index].getRGB(x,y);
				a = (col >> 24)&0xff;
				r = (col >> 16)&0xff;
				g = (col >> 8)&0xff;
				b = col &0xff;
				i = (r << 16)+(g << 8)+b;
				// The top-left pixel is read first, so d is set before any comparison. Alpha is
				// ignored when matching.
				if(x==0&&y==0){
					d=i;
				}
				if(i==d){
					colImg[x][y]=0x00000000;
				}
				else{
					colImg[x][y]=col;
				}
			}
		}
		// The result is always ARGB, so the transparency can be stored whatever the source type
		// was.
		ReadImage[index]=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				ReadImage[index].setRGB(x,y,colImg[x][y]);
			}
		}
	}
	public void transparentLevel(int index,int level){		//レベルに応じて透過「0~255」
		int w=ReadImage[index].getWidth(),h=ReadImage[index].getHeight(),x,y,a,r,g,b;
		int colImg[][]=new int[w][h];
		int col;
		if(level<0){
			level=0;
		}
		else if(level>255){
			level=255;
		}
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				col=ReadImage[index].getRGB(x,y);
				a = (col >> 24)&0xff;
				r = (col >> 16)&0xff;
				g = (col >> 8)&0xff;
				b = col &0xff;
				// Fully transparent pixels stay transparent. All other pixels get the same alpha.
				if(a==0){
					colImg[x][y]=0x00000000;
				}
				else{
					a=level;
					colImg[x][y]=(a << 24)+(r << 16)+(g << 8)+b;
				}
			}
		}
		ReadImage[index]=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				ReadImage[index].setRGB(x,y,colImg[x][y]);
			}
		}
	}
	public void setValue(String v,int value){
		if(v.equals("select")){
			Select=value;
		}
	}
	public void setValueBoolean(String v,boolean value){
		if(v.equals("statusMenu")){
			StatusMenu=value;
		}
		else if(v.equals("viewAbility")){
			ViewAbility=value;
		}
		else if(v.equals("viewCg")){
			ViewCg=value;
		}
		else if(v.equals("locationText")){
			LocationText=value;
		}
		else if(v.equals("notEnterSound")){
			NotEnterSound=value;
		}
		else if(v.equals("trapView")){
			TrapView=value;
		}
		else if(v.equals("spellMode")){
			SpellMode=value;
		}
	}
	public void setValueStr(String v,String value){
		if(v.equals("mode")){
			Mode=value;
		}
		else if(v.equals("linkComment")){
			LinkComment=value;
		}
		else if(v.equals("messageAlign")){
			MessageAlign=value;
		}
	}
	public void setValue(String v,int num,int value){
		if(v.equals("spellSel")){
			SpellSel[num]=value;
		}
		else if(v.equals("wall")){
			Wall[num]=value;
		}
	}
	public int getValue(String v){
		if(v.equals("select")){
			return Select;
		}
		else if(v.equals("eventCgW")){
			return EventCgW;
		}
		else if(v.equals("CgW")){
			return EventCgW;
		}
		else if(v.equals("fontSize")){
			return FontSize;
		}
		return 0;
	}
	public int getValue(String v,int num){
		if(v.equals("cgX")){
			return CgX[num];
		}
		else if(v.equals("cgY")){
			return CgY[num];
		}
		else if(v.equals("cgXT")){
			return CgXT[num];
		}
		else if(v.equals("cgYT")){
			return CgYT[num];
		}
		else if(v.equals("spellSel")){
			return SpellSel[num];
		}
		return 0;
	}
	public boolean getValueBoolean(String v){
		if(v.equals("statusMenu")){
			return StatusMenu;
		}
		else if(v.equals("viewAbility")){
			return ViewAbility;
		}
		else if(v.equals("viewCg")){
			return ViewCg;
		}
		else if(v.equals("trapView")){
			return TrapView;
		}
		return false;
	}
	public boolean getValueBoolean(String v,int num){
		if(v.equals("cgTransparent")){
			return CgTransparent[num];
		}
		return false;
	}
	public String getValueStr(String v){
		if(v.equals("bgMode")){
			return BgMode;
		}
		else if(v.equals("mode")){
			return Mode;
		}
		else if(v.equals("readImageName")){
			return ReadBgImageName;
		}
		else if(v.equals("readEventImageName")){
			return ReadEventImageName;
		}
		else if(v.equals("readFaceImageName")){
			return ReadFaceImageName;
		}
		else if(v.equals("linkComment")){
			return LinkComment;
		}
		else if(v.equals("aLine")){
			return ALine;
		}
		else if(v.equals("location")){
			return Location;
		}
		else if(v.equals("partyStatus")){
			return PartyStatus;
		}
		else if(v.equals("message")){
			return Message;
		}
		else if(v.equals("messageAlign")){
			return MessageAlign;
		}
		else if(v.equals("effect")){
			return Effect;
		}
		return "";
	}
	public String getValueStr(String v,int num){
		if(v.equals("readImageName")){
			return ReadImageName[num];
		}
		return "";
	}
	public void reset(){		//リセット
		Mode="";
		SpellMode=false;
		PartySelectMode="";
		SelectLoop=true;
		StatusMenu=false;
		ViewAbility=false;
		ViewCg=false;
		LocationText=false;
		NotEnterSound=false;
		TrapView=false;
		clear("aLine");
		clear("location");
		clear("partyStatus");
		clear("status");
		clear("message");
		clear("mapLocation");
		clear("select");
		clear("monsterSelect");
		clear("cg");
		clear("textAll");
		clear("textTopAll");
		clear("textUnderAll");
		clear("noFrameTextAll");
		bgSet("none","");
		clearEventImage();
		clearFaceImage();
		// These assignments come after the clear calls, so they win over anything those calls set.
		Select=-1;
		PartySelectLine=-1;
		MessageLine=0;
		SelectLine=0;
		StatusPc=-1;
		MonsterCatalog=-1;
		SelectMode=SelLinkComment=LinkComment=SelectClassMode=MSelectMode=StatusSelectClassMode=PartySelectMode=StrTmp="";
		Effect="";
	}
}
