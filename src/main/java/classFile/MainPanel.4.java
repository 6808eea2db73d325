package classFile;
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
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JPanel;

/**
 * Swing panel that renders the whole game screen into a cached off-screen image and copies it to
 * the window. All of its display state is held in the fields below.
 */
public class MainPanel extends JPanel {
	private GameMode Gm;
	private boolean Alias = true;	//描画品質：アンチエイリアス
	private boolean TextAlias = false;	    //描画品質：テキストアンチエイリアス
	private boolean Rendering = false;//描画品質：レンダリング
	private boolean SelectLoop = true;	//選択肢の末尾から先頭へ折り返して表示するか
	private boolean ViewAbility = false; //状態画面の能力値を拡張表示させるか [true / false]
	private boolean ViewCg = false;	//CG表示を行うか
	private boolean[] CgView; //CG表示
	private boolean SpellMode;	//スペル変更表示
	private byte LocationX = 0;	//ダンジョン上の位置情報記録
	private byte LocationY = 0;
	private byte LocationDirection = 0;
	private byte LocationFloor = 0;
	private byte[] LocationFloorMinMax = new byte[2];
	/**
	 * -1 means no text. Otherwise it is the last index in use, inclusive, and the arrays below
	 * hold 5 entries.
	 */
	private byte TextNum = -1;	//Textが指定されたか
	private byte TextTopNum = -1;
	private byte TextUnderNum = -1;
	private byte NoFrameTextNum = -1;	//ノンフレームメッセージが指定されたか
	private int MessageLine = 0;	//messageの描画位置
	private int SelectLine = 0;	//selectの描画位置
	private int StatusPc = -1;	//キャラクターステータス
	private int FontSize = 0;
	private int[] Abi;	//能力値（種族性別補正なし）
	private int Bonus;	//合計点
	private int Sex;	//0:男 1:女
	private int Alignment;	//0:善 1:中 2:悪
	private int MonsterSelect = 0;	//敵selectの状態（0:非表示、1:通常選択、2:選択不能部分グレー表示）
	private int Select;
	private int Select2;
	private int SelectF;
	private int MSelect;
	private int SelectLimit;
	private int SelectFrame;
	private int PartySelectLine = -1;
	private int[] SelLinkList;
	private int[] SpellSel;
	private int[] CgX;
	private int[] CgY;
	private int[] CgXT;
	private int[] CgYT;
	private int[] MozaicImage;
	private int EventCgW;
	private int[] TextSel = new int[5];	//テキスト選択フォーカス
	private int[] TextTopLine = new int[5];	//text表示上位置
	private int[] TextTopSel = new int[5];	//textTop選択フォーカス
	private int[] TextUnderLine = new int[5];
	private int[] TextUnderSel = new int[5];
	private double MainWinWidth;		//メインウィンドウ幅
	private double MainWinHeight;
	private double FontHeight = 0;	//フォント行間隔
	/**
	 * From its use below, MainWin holds the main window in logical units: [0] left, [1] top, [2]
	 * right, [3] bottom, [4] width, [5] height.
	 */
	private double[] MainWin = new double[6];	//メインウィンドウ座標
	private double[] TextLine = new double[5];	//text表示位置
	private double[][] DunFr = new double[8][6];
	/**
	 * Values also tested in paint: frameFull, graphicFull, graphicFullFrame.
	 */
	private String BgMode = "none";	//マップレイヤ [none / frame / graphic / map / dungeon]
	private String Mode = "";	//状態保存
	private String ALine = "";	//上部中央表示メッセージ
	private String Location = "";	//キャラクターステータスの位置表示
	private String Message = "";	//メッセージウィンドウ表示内容
	private String NextMessage = "";	//続けて表示するメッセージ
	private String PartyStatus = "";	//パーティー詳細表示を行うか
	private String MapLocation = "off";	//現在位置表示 [on / off]
	private String MSelectMode = "";
	private String[] MSelectElement;
	private String StatusSelectClassMode = ""; //状態表示対象キャラクターの参照方法
	private String[] StrAryTmp;
	private String LinkComment = "";	//選択されたアイテムコメント表示
	private String SelectMode = "";
	private String[] SelectElement;
	private String SelectAlign;
	private String PartySelectMode = "";	//パーティーステータスのキャラクターセレクトのモード
	private String SelLinkComment = "";	//インデックスカーソルでの選択肢毎のコメント表示
	private String[] SAry = new String[6];	//パーティーステータス
	private String[] Text = new String[5];
	private String[] TextAlign = new String[5];	//text表示位置
	private String[] TextTop = new String[5];	//textTop表示
	private String[] TextTopAlign = new String[5];	//topText表示位置
	private String[] TextUnder = new String[5];
	private String[] TextUnderAlign = new String[5];
	private String[] NoFrameText = new String[5];	//フレームなしテキスト表示
	private ArrayList<String> MList = new ArrayList<String>();
	private BufferedImage ReadBgImage = null;	//背景画像
	private BufferedImage[] ReadImage;	//CG
	private BufferedImage ReadEventImage = null;	//イベントCG
	private BufferedImage ReadFaceImage = null;	//フェイスイメージ
	private PcModel Pc;
	private Graphics2D Bg = null;
	/**
	 * Cached rendering of the screen, rebuilt only under the condition checked in paintComponent.
	 */
	private BufferedImage HiddenImage = null;
	private boolean RepaintFlag = false;
	public File FontFile = null;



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
				int pNun = 0;
				int topY = 25;	//表示基準行
				Bg.setColor(Color.white);
				// The status page is a 55-column block of 'a' widths, centred in sizeNow and then
				// moved 3 columns left. The arithmetic is integer. With sizeNow 600 and wid 8:
				// (600 - 440) / 2 - 24 = 56.
				x = ((sizeNow - (wid * 55)) / 2) - (wid*3);
				// In "townTraining" mode StatusPc is resolved through Gm.getPcNum. Otherwise it is
				// a member slot of the active party.
				if(StatusSelectClassMode.equals("townTraining")) pNun = Gm.getPcNum(StatusPc);
				else pNun = Gm.PARTY[Gm.getActiveParty()].getMember(StatusPc);
				PcModel pc = Gm.PC[pNun];	//対象キャラクター
				Bg.drawString(pc.nameListStr2(), (int)(x + (wid*2)), (int)(topY * rateY));
				String race = new StringBuffer(Gm.RACE[pc.getValue("race")]).toString();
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
					int pn = Gm.pcCalculation(dmgTmp[0], pNun);	//数値算出
					// A negative die count or side count is shown as 0. The bonus keeps its sign.
					if(pn < 0) pn = 0;

					dmgTmp[1] = Gm.replaceStr(dmgTmp[1], "([^n])[Dd]", "$1");	//nDieとか
					dmgTmp[1] = Gm.replaceStr(dmgTmp[1],"my\\.", "pc.");
					int pm = Gm.pcCalculation(dmgTmp[1], pNun);	//数値算出
					if(pm < 0) pm = 0;

					dmgTmp[2] = Gm.replaceStr(dmgTmp[2], "([^n])[Dd]", "$1");	//nDieとか
					dmgTmp[2] = Gm.replaceStr(dmgTmp[2],"my\\.", "pc.");
					int po = Gm.pcCalculation(dmgTmp[2], pNun);	//数値算出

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

}
