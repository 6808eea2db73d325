package classFile;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

public class MainPanel extends JPanel{
	//ゲーム本体で使うオブジェクトを参照
	private GameMode Gm;

	//フィールド
	private boolean TrapView=false;

	/**
	 * Per-cell state indexed [x][y] with a fixed size of 20 by 20; MapWidth and MapHeight give the
	 * part in use.
	 */
	private boolean[][] MapChecked=new boolean[20][20];
	private byte MapWidth=0,MapHeight=0,MapFloor=0;
	/**
	 * MapWest holds the wall on a cell's west edge and MapSouth the wall on its south edge; an
	 * empty string means no wall. The first character gives the kind, and later comma-separated
	 * fields carry the numbers.
	 */
	private String[][] MapWest=new String[20][20];
	private String[][] MapSouth=new String[20][20];
	private String[][] MapSpace=new String[20][20];


	/**
	 * Starts null, and paintMap draws into it without a check.
	 */
	private Graphics2D Bg = null;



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
							// DooAbss picks which side gets the two short tick marks. On west
							// walls, 3 marks the east cell and 1 the west cell; on south walls, 2
							// marks the cell above and 0 the cell below. 5 marks both sides and -1
							// neither, and ticks only ever appear on checked cells.
							int DooAbss=5;
							if(MapS.charAt(0)=='3'){
								DooAbss=5;//隠し扉
								String Tmp[]=MapS.split(",");
								int val=-1;
								if(Tmp.length==3){
									val=Integer.parseInt(Tmp[2]);
									// Only numbers 0 to 63 are looked up; any other value counts
									// as no number. A secret door whose flag reads false gets
									// DooAbss -1 and so loses its ticks, though the wall line
									// above is still drawn. With TrapView on, a door with no valid
									// number is drawn in green.
									if(val<0 || val>63){
										val = -1;
									}else if(Gm.DUNGEON.getValueBoolean("secretDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,val)==false){
										DooAbss=-1;
									}

								}

								if(TrapView && val==-1){
									Bg_Map.setColor(Color.green);//ここで鍵の色を変える
								}
							}else if(MapS.charAt(0)=='4'){
								DooAbss=Integer.parseInt(MapS.split(",")[1]);
							}else if(MapS.charAt(0)=='6'){
								DooAbss=5;
								int LockNum = Integer.parseInt(MapS.split(",")[2]);
								// Lock numbers outside 0 to 31 skip the lookup. With TrapView on,
								// a lock whose flag reads false turns the ticks red.
								if(LockNum>-1 && LockNum<32){
									if(Gm.DUNGEON.getValueBoolean("lockedDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,LockNum)==false && TrapView){
										Bg_Map.setColor(Color.red);//ここで鍵の色を変える
									}
								}
							}

							if((MapChecked[it][jt]==true) && (DooAbss==3 || DooAbss==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j-4)*hP, (xPl+MapSize*i+2)*wP,(yPl-MapSize*j-4)*hP));
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i)*wP,(yPl-MapSize*j-7)*hP, (xPl+MapSize*i+2)*wP,(yPl-MapSize*j-7)*hP));
							}

							if((MapChecked[widthCheck(it-1,MapWidth)][jt]==true) && (DooAbss==1 || DooAbss==5)){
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
							int DooAbss=5;
							if(MapS.charAt(0)=='3'){
								DooAbss=5;
								String Tmp[]=MapS.split(",");
								int val=-1;
								if(Tmp.length==3){
									val=Integer.parseInt(Tmp[2]);
									if(val<0 || val>63){
										val = -1;
									}else if(Gm.DUNGEON.getValueBoolean("secretDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,val)==false){
										DooAbss=-1;
									}
								}

								if(TrapView && val==-1){
									Bg_Map.setColor(Color.green);//ここで鍵の色を変える
								}
							}else if(MapS.charAt(0)=='4'){
								DooAbss=Integer.parseInt(MapS.split(",")[1]);
							}else if(MapS.charAt(0)=='6'){
								DooAbss=5;
								int LockNum = Integer.parseInt(MapS.split(",")[2]);
								if(LockNum>-1 && LockNum<32){
									if(Gm.DUNGEON.getValueBoolean("lockedDoor",Gm.DUNGEON.getValue("dungeonNumber"),MapFloor,LockNum)==false && TrapView){
										Bg_Map.setColor(Color.red);//ここで鍵の色を変える
									}
								}
							}

							if((MapChecked[it][jt]==true) && (DooAbss==2 || DooAbss==5)){
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+4)*wP,(yPl-MapSize*j-2)*hP, (xPl+MapSize*i+4)*wP, (yPl-MapSize*j)*hP));//上に先端を持つ線分(x1,y1),(x2,y2)
								Bg_Map.draw(new Line2D.Double((xPl+MapSize*i+7)*wP,(yPl-MapSize*j-2)*hP, (xPl+MapSize*i+7)*wP, (yPl-MapSize*j)*hP));
							}

							if((MapChecked[it][heightCheck(jt-1,MapHeight)]==true) && (DooAbss==0 || DooAbss==5)){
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
}
