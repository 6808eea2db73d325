package classFile;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JPanel;

/**
 * Panel that paints a first-person wireframe view. Every shape is drawn into Bg from the Wall and
 * Space codes and the frame tables below.
 */
public class MainPanel extends JPanel{			/*** 今回のメイン命令書 ***/
	
	/**
	 * Wall codes: 0 draws nothing, any positive value draws the face, 2 also draws a door outline,
	 * and 4 (indices 0-2 only) draws that outline in gray. Space codes: 1 blacks out an opening, 2
	 * fills roof and ground, 3 fills roof only, 4 fills ground only, 5 outlines the roof and 6
	 * outlines the ground.
	 */
	private int[] Wall = new int[28], Space = new int[16];
	/**
	 * Only [0] and [2] are read here, as the left and right x limits for pieces that run to the
	 * edge of the view.
	 */
	private double[] MainWin = new double[6];
	/**
	 * DunFr rows are read as x-left [0], y-top [1], x-right [2], y-bottom [3], width [4] and
	 * height [5]. Door rows hold four corners that are drawn as 3-0-1-2. Roof and ground rows hold
	 * four corners each.
	 */
	private double[][] ViewFr = new double[8][6], DunFr = new double[8][6], GroundFrX = new double[10][4],
			GroundFrY = new double[10][4], RoofFrX = new double[10][4], RoofFrY = new double[10][4],
			DoorFrX = new double[26][4], DoorFrY = new double[26][4];
	/**
	 * Must be set before paintDungeonWireFrame runs, or the first setStroke call throws a
	 * NullPointerException.
	 */
	private Graphics2D Bg = null;
	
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

}
