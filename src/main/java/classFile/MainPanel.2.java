package classFile;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Panel that holds the drawing state for the dungeon view. The constructor fills every corner
 * table once, from fixed numbers.
 */
public class MainPanel extends JPanel{
	// ゲームモード
	private GameMode Gm;
	
	// 画像の縮小, 文字のスムージング等を行うかどうか
	private boolean Alias = true;
	private boolean TextAlias = false;
	private boolean Rendering = false;
	
	// 画像の透過色処理を行うかどうか, 画像を描画するかどうか
	private boolean[] CgTransparent, CgView;
	
	// フォントサイズごとの横幅, 縦幅, 画像を描画する座標, リアルタイム座標
	private int[] FontWidthAry, FontHeightAry, CgX, CgY, CgXT, CgYT;
	// モザイクを掛ける画像 (0:画像をモザイク処理しない 1, 2, 3, ・・・:画像を, 1px, 2px, 3px, ・・・ ごとにモザイク処理を行う)
	private int[] MozaicImage;
	
	// メイン画面のスクリーンサイズ
	private double MainWinWidth, MainWinHeight;
	// 実際にダンジョンが描画される範囲
	private double[] MainWin = new double[6];
	// ダンジョンが見える範囲
	private double[][] ViewFr = new double[8][6];
	// 奥行きごとのダンジョンの壁の範囲
	private double[][] DunFr = new double[8][6];
	
	// 地面, 天井, ドアの座標
	private double[][] GroundFrX = new double[10][4], GroundFrY = new double[10][4], RoofFrX = new double[10][4], RoofFrY = new double[10][4];
	private double[][] DoorFrX = new double[26][4], DoorFrY = new double[26][4];
	
	// 画像名, 画像
	private String[] ReadImageName;
	private BufferedImage[] ReadImage, DungeonImage;
	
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
}
