package classFile;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Panel that draws the dungeon view around the player's cell into Bg, using the Wall and Space
 * codes.
 */
public class MainPanel extends JPanel { 
	
	/**
	 * Wall code per wall slot; indices 0 to 27 are all read. Values 1 to 4 draw a wall image, and
	 * 2 adds an overlay (3, 4 or 5). For slots 0 to 2, the value 4 adds overlay 6, 7 or 8. A value
	 * of 0 counts as no wall in the dark-fill and end-piece tests.
	 */
	private int[] Wall = new int[28];
	/**
	 * Space code per cell; indices 0 to 15 are read, and index 0 is the player's cell. 1 paints
	 * the cell black, 2 shows boss markers, and 4 and 3 are stairs on the up-down and left-right
	 * axis. 5 marks a cell with a hidden room and 6 marks the hidden room itself.
	 */
	private int[] Space = new int[16];
	/**
	 * Indices 0 to 3 are read here as left, top, right and bottom, in units before scaling. The
	 * fixed widths fit a view 220 wide and 210 high, for example 66 + 88 + 66 = 220 and 210 - 126
	 * = 84.
	 */
	private double[] MainWin = new double[6];
	/**
	 * Image 0 is drawn for facing walls, 1 for left side walls and 2 for right side walls.
	 * Overlays 3, 4 and 5 pair with them. The pairs 12/13, 15/16, 18/19 and 23/24 are swapped
	 * between left and right cells.
	 */
	private BufferedImage[] DungeonImage;
	/**
	 * This field is null until assigned, and paintDungeonGraphic uses it at once, so it must be
	 * set first.
	 */
	private Graphics2D Bg = null;

	/**
	 * Paints the view back to front: the farthest row at scale argument 0.13, then rows at 0.23,
	 * 0.4 and 0.7, and last the player's own cell at 1.23 with its side walls at 1.25. Each later
	 * draw covers the earlier ones, so moving a block up the method hides it behind nearer walls.
	 * Bg and the DungeonImage array must be set before the call. Single null images are skipped.
	 */
	private void paintDungeonGraphic(double Width1Ratio, double Width2Ratio) {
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
				affineMax = dungeonGraphic(DungeonImage[9], Width1Ratio, Width2Ratio, 3.4, 0, 370, 1, 0.13);
				Bg.drawImage(DungeonImage[9], affineMax, this);
			}
			if(DungeonImage[10] != null) {
				affineMax = dungeonGraphic(DungeonImage[10], Width1Ratio, Width2Ratio, 3.4, 749.5, 344, 1, 0.13);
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
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.13, -56, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[24] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.13, -56, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[11] == 1 && Space[0] != 1){//-56
			// With Wall[20] set, a plain rectangle is used; otherwise the six-point shape 0 is
			// used. The height MainWin[3] - MainWin[1] - 162 trims 81 from top and bottom. In a
			// view 210 high that leaves 48, the same as the far centre fill.
			if(Wall[20] > 0) {
				Bg.fill(new Rectangle2D.Double(MainWin[0] * Width1Ratio, (MainWin[1] + 81) * Width2Ratio, 34.7 * Width1Ratio, (MainWin[3] - MainWin[1] - 162) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(0, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(0, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム1
		if(wallCheck(25)) {
			if(Wall[25] >= 1 && Wall[25] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.13, -28, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[25] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.13, -28, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			// A boss is two images: 23 upright at the lower anchor and 24 rotated at the upper
			// one. The matching right-hand cell swaps them, drawing 24 and then 23, to mirror it.
			if(Space[12] == 2) {//自身がボス
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.23, -49, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.23, 11, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[12] == 3 || Space[12] == 4) {//自身が次層への階段あり
				// Axis 4 is drawn upright at the lower anchor, and axis 3 rotated at the upper
				// anchor. The right-hand cells swap images 12 and 13.
				if(Space[12] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.23, -49, 38, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[12] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.23, 11, 10.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[12] == 5) {//自身が隠し部屋あり
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], Width1Ratio, Width2Ratio, 0.23, 11, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					// With Space 5, marker 20 is rotated and sits at its own anchor.
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, 22.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[12] == 6) {//隠し部屋
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], Width1Ratio, Width2Ratio, 0.23, -49, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, -28, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[12] == 1 && Space[0] != 1) {
			if(Wall[21] > 0) {
				// 34.7 + 50.3 = 85, so this strip starts where the 34.7-wide outer strip ends. Its
				// mirror on the right starts at MainWin[2] - 85.
				Bg.fill(new Rectangle2D.Double((MainWin[0] + 34.7) * Width1Ratio, (MainWin[1] + 81) * Width2Ratio, 50.3 * Width1Ratio, (MainWin[3] - MainWin[1] - 162) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(2, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(2, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム2壁後
		if(Wall[27] > 0 && wallCheck(27)) {
			if(Wall[27] >= 1 && Wall[27] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.13, 56, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[27] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.13, 56, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[15] == 1 && Space[0] != 1){//56
			if(Wall[23] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 34.5) * Width1Ratio, (MainWin[1] + 81) * Width2Ratio, 34.5 * Width1Ratio, (MainWin[3] - MainWin[1] - 162) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(1, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(1, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//アイテムルーム2
		if(wallCheck(26)) {
			if(Wall[26] >= 1 && Wall[26] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.13, 28, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[26] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.13, 28, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[14] == 2) {//ボス
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.23, 40, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.23, 99.5, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[14] == 3 || Space[14] == 4) {//次層への階段あり
				if(Space[14] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.23, 40, 38, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[14] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.23, 99.5, 10.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[14] == 5) {//自身が隠し部屋あり
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], Width1Ratio, Width2Ratio, 0.23, 99.5, 10.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, 78.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[14] == 6) {//隠し部屋
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], Width1Ratio, Width2Ratio, 0.23, 40, 38, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, 28, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[14] == 1 && Space[0] != 1) {
			if(Wall[22] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 85) * Width1Ratio, (MainWin[1] + 81) * Width2Ratio, 50.5 * Width1Ratio, (MainWin[3] - MainWin[1] - 162) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(3, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(3, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋10
		if(wallCheck(19)) {
			if(Wall[19] >= 1 && Wall[19] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.13, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[19] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.13, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			// Centre cells use a single image, 22, twice: upright at (0, 38) and rotated at (50.5,
			// 10.5). They use no mirrored pair.
			if(Space[13] == 2) {//自身がボス
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.23, 0.0, 38, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.23, 50.5, 10.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[13] == 3 || Space[13] == 4) {//次層への階段あり
				if(Space[13] == 4) {//軸方向が上下
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.23, 0.0, 38, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[13] == 3) {//軸方向が左右
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.23, 50.5, 10.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[13] == 5) {//自身から隠し部屋あり
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], Width1Ratio, Width2Ratio, 0.23, 50.5, 10.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, 50.5, 48.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[13] == 6) {//隠し部屋
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], Width1Ratio, Width2Ratio, 0.23, 0.0, 38, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.23, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[13] == 1 && Wall[10] == 0 && Space[0] != 1) {
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 84.5) * Width1Ratio, (MainWin[1] + 81) * Width2Ratio, 51 * Width1Ratio, 48 * Width2Ratio));
		}
		//////////
		
		//部屋1壁後
		if(Wall[20] > 0 && wallCheck(20)) {
			if(Wall[20] >= 1 && Wall[20] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 0.23, -50, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				// End piece 21 is drawn only when both nearer walls in that column (Wall[15],
				// Wall[11]) are 0 and Space[6] is not dark.
				if(Wall[15] == 0 && Wall[11] == 0 && Space[6] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.23, -53, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[20] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 0.23, -50, 0, 0.65, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[21] > 0 && wallCheck(21)) {
			if(Wall[21] >= 1 && Wall[21] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 0.23, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[16] == 0 && Wall[12] == 0 && Space[7] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.23, -3, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[21] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 0.23, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[22] > 0 && wallCheck(22)) {
			if(Wall[22] >= 1 && Wall[22] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 0.23, 39, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[17] == 0 && Wall[13] == 0 && Space[9] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.23, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[22] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 0.23, 39, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		if(Wall[23] > 0 && wallCheck(23)) {
			if(Wall[23] >= 1 && Wall[23] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 0.23, 67.5, 0, 0.67, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[18] == 0 && Wall[14] == 0 && Space[10] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.23, 100, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[23] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 0.23, 67.5, 0, 0.67, 1);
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
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.23, -100, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[15] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.23, -100, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[6] == 1 && Space[0] != 1 && Wall[11] == 0) {
			Xpoint = setDarkZonePolyValue(8, "x", Width1Ratio);
			Ypoint = setDarkZonePolyValue(8, "y", Width2Ratio);
			darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
			Bg.fill(darkZonePoly);
		}
		//////////
		
		//部屋4
		if(wallCheck(16)) {
			if(Wall[16] >= 1 && Wall[16] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.23, -50, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[16] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.23, -50, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[7] == 2) {//自身がボス
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.4, -85.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.4, 19.0, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[7] == 3 || Space[7] == 4) {//非表示状態の次層への階段
				if(Space[7] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.4, -85.5, 66, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[7] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.4, 19.0, 18.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[7] == 5) {//自身が隠し部屋あり
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], Width1Ratio, Width2Ratio, 0.4, 19.0, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, 38.0, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[7] == 6) {//イベントで非表示状態
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], Width1Ratio, Width2Ratio, 0.4, -85.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, -50, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[7] == 1 && spaceCheck(7)) {
			if(Wall[12] > 0) {
				// This is a middle-row side strip, 66 wide, with 63 trimmed from top and bottom.
				// In a view 210 high that leaves 84, matching the centre fill of this row.
				Bg.fill(new Rectangle2D.Double(MainWin[0] * Width1Ratio, (MainWin[1] + 63) * Width2Ratio, 66 * Width1Ratio, (MainWin[3] - MainWin[1] - 126) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(4, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(4, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋5
		if(Wall[18] > 0 && wallCheck(18)) {
			if(Wall[18] >= 1 && Wall[18] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.23, 100, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[18] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.23, 100, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
		} else if(Space[10] == 1 && Space[0] != 1 && Wall[14] == 0) {
			Xpoint = setDarkZonePolyValue(9, "x", Width1Ratio);
			Ypoint = setDarkZonePolyValue(9, "y", Width2Ratio);
			darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
			Bg.fill(darkZonePoly);
		}
		//////////
		
		//部屋6
		if(wallCheck(17)) {
			if(Wall[17] >= 1 && Wall[17] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.23, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[17] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.23, 50, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[9] == 2) {//自身がボス
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.4, 69.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.4, 173.2, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[9] == 3 || Space[9] == 4) {//非表示状態の次層への階段
				if(Space[9] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.4, 69.5, 66, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[9] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.4, 173.2, 18.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[9] == 5) {//自身が隠し部屋あり
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], Width1Ratio, Width2Ratio, 0.4, 173.2, 18.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, 138.0, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[9] == 6) {//イベントで非表示状態
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], Width1Ratio, Width2Ratio, 0.4, 69.5, 66, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, 50, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[9] == 1 && spaceCheck(9)) {
			if(Wall[13] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 66) * Width1Ratio , (MainWin[1] + 63) * Width2Ratio, 66 * Width1Ratio, (MainWin[3] - MainWin[1] - 126) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(5, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(5, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//部屋2
		if(wallCheck(10)) {
			if(Wall[10] >= 1 && Wall[10] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.23, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[10] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.23, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[8] == 2) {
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.4, 0.0, 66, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.4, 88, 18.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[8] == 3 || Space[8] == 4) {
				if(Space[8] == 4) {
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.4, 0.0, 66, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[8] == 3) {
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.4, 88, 18.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[8] == 5) {//自身から隠し部屋あり
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], Width1Ratio, Width2Ratio, 0.4, 88, 18.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, 88, 84.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[8] == 6) {//隠し部屋
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], Width1Ratio, Width2Ratio, 0.4, 0.0, 66, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.4, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[8] == 1 && spaceCheck(8)) {
			// 66 + 88 = 154, the x where the right strip (MainWin[2] - 66) starts when the view is
			// 220 wide.
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 66) * Width1Ratio, (MainWin[1] + 63) * Width2Ratio, 88 * Width1Ratio, 84 * Width2Ratio));
		}
		//////////
		
		//部屋3壁後
		if(Wall[11] > 0 && wallCheck(11)) {
			if(Wall[11] >= 1 && Wall[11] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 0.4, -87.5, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[11] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 0.4, -87.5, 0, 0.65, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[12] > 0 && wallCheck(12)) {
			if(Wall[12] >= 1 && Wall[12] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 0.4, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[8] == 0 && Wall[6] == 0 && Space[3] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.4, -5.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[12] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 0.4, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[13] > 0 && wallCheck(13)) {
			if(Wall[13] >= 1 && Wall[13] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 0.4, 68.2, 0, 0.225, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[9] == 0 && Wall[7] == 0 && Space[5] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.4, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[13] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 0.4, 68.2, 0, 0.225, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				}
			}
		}
		if(Wall[14] > 0 && wallCheck(14)) {
			if(Wall[14] >= 1 && Wall[14] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 0.4, 118, 0, 0.65, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[14] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 0.4, 118, 0, 0.65, 1);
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
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.4, -88, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[8] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.4, -88, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[3] == 2) {
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.7, -150, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.7, 33, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
			} else if(Space[3] == 3 || Space[3] == 4) {
				if(Space[3] == 4) {//軸方向が上下
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.7, -150, 115, 1.19, 0.21);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				} else if(Space[3] == 3) {//軸方向が左右
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.7, 33, 32.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				}
			} else if(Space[3] == 5) {
				if(DungeonImage[18] != null) {
					affineMax = dungeonGraphic(DungeonImage[18], Width1Ratio, Width2Ratio, 0.7, 33, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[18], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, 66, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[3] == 6) {
				if(DungeonImage[15] != null) {
					affineMax = dungeonGraphic(DungeonImage[15], Width1Ratio, Width2Ratio, 0.7, -150, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[15], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, -88, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[3] == 1 && spaceCheck(3)) {
			if(Wall[6] > 0) {
				// This is a front-row strip, 33.5 wide, with 31.5 trimmed from each end. 210 - 63
				// = 147, the height of this row's centre fill.
				Bg.fill(new Rectangle2D.Double(MainWin[0] * Width1Ratio, (MainWin[1] + 31.5) * Width2Ratio, 33.5 * Width1Ratio, (MainWin[3] - MainWin[1] - 63) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(6, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(6, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//手前右のマス（壁9）
		if(wallCheck(9)) {
			if(Wall[9] >= 1 && Wall[9] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.4, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[9] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.4, 88, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[5] == 2) {
				if(DungeonImage[24] != null) {
					affineMax = dungeonGraphic(DungeonImage[24], Width1Ratio, Width2Ratio, 0.7, 121, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[24], affineMax, this);
				}
				if(DungeonImage[23] != null) {
					affineMax = dungeonGraphic(DungeonImage[23], Width1Ratio, Width2Ratio, 0.7, 304, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[23], affineMax, this);
				}
			} else if(Space[5] == 3 || Space[5] == 4) {
				if(Space[5] == 4) {//軸方向が上下
					if(DungeonImage[13] != null) {
						affineMax = dungeonGraphic(DungeonImage[13], Width1Ratio, Width2Ratio, 0.7, 121, 115, 1.19, 0.21);
						Bg.drawImage(DungeonImage[13], affineMax, this);
					}
				} else if(Space[5] == 3) {//軸方向が左右
					if(DungeonImage[12] != null) {
						affineMax = dungeonGraphic(DungeonImage[12], Width1Ratio, Width2Ratio, 0.7, 304, 32.5, 1.19, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[12], affineMax, this);
					}
				}
			} else if(Space[5] == 5) {
				if(DungeonImage[19] != null) {
					affineMax = dungeonGraphic(DungeonImage[19], Width1Ratio, Width2Ratio, 0.7, 304, 32.5, 1.19, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[19], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, 242, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[5] == 6) {
				if(DungeonImage[16] != null) {
					affineMax = dungeonGraphic(DungeonImage[16], Width1Ratio, Width2Ratio, 0.7, 121, 115, 1.19, 0.21);
					Bg.drawImage(DungeonImage[16], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, 88, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[5] == 1 && spaceCheck(5)) {
			if(Wall[7] > 0) {
				Bg.fill(new Rectangle2D.Double((MainWin[2] - 33.5) * Width1Ratio, (MainWin[1] + 31.5) * Width2Ratio, 33.5 * Width1Ratio, (MainWin[3] - MainWin[1] - 63) * Width2Ratio));
			} else {
				Xpoint = setDarkZonePolyValue(7, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(7, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		//////////
		
		//正面のマス（壁5）
		if(wallCheck(5)) {
			if(Wall[5] >= 1 && Wall[5] <= 4) {
				if(DungeonImage[0] != null) {
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.4, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[5] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.4, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				}
			}
			if(Space[4] == 2) {
				if(DungeonImage[22] != null) {
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.7, 0.0, 115, 1, 0.21);
					Bg.drawImage(DungeonImage[22], affineMax, this);
					affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 0.7, 154, 32.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[22], affineMax, this);
				}
			} else if(Space[4] == 3 || Space[4] == 4) {
				if(Space[4] == 4) {//軸方向が上下
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.7, 0.0, 115, 1, 0.21);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				} else if(Space[4] == 3) {//軸方向が左右
					if(DungeonImage[11] != null) {
						affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 0.7, 154, 32.5, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[11], affineMax, this);
					}
				}
			} else if(Space[4] == 5) {
				if(DungeonImage[17] != null) {
					affineMax = dungeonGraphic(DungeonImage[17], Width1Ratio, Width2Ratio, 0.7, 154, 32.5, 1, 0.21);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[17], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, 154, 147.5, 1, 1);
					affineMax.rotate(Math.PI);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			} else if(Space[4] == 6) {
				if(DungeonImage[14] != null) {
					affineMax = dungeonGraphic(DungeonImage[14], Width1Ratio, Width2Ratio, 0.7, 0.0, 115, 1, 0.21);
					Bg.drawImage(DungeonImage[14], affineMax, this);
				}
				if(DungeonImage[20] != null) {
					affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 0.7, 0.0, 0, 1, 1);
					Bg.drawImage(DungeonImage[20], affineMax, this);
				}
			}
		} else if(Space[4] == 1 && spaceCheck(4)) {
			// 33 + 154 = 187, against the right strip's start of MainWin[2] - 33.5 = 186.5 in a
			// view 220 wide.
			Bg.fill(new Rectangle2D.Double((MainWin[0] + 33) * Width1Ratio, (MainWin[1] + 31.5) * Width2Ratio, 154 * Width1Ratio, 147 * Width2Ratio));
		}
		//////////
		
		//正面のマスの横壁
		if(Wall[6] > 0 && wallCheck(6)) {
			if(Wall[6] >= 1 && Wall[6] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 0.7, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[3] == 0 && Wall[1] == 0 && Space[1] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.7, -9.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[6] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 0.7, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				}
			}
		}
		if(Wall[7] > 0 && wallCheck(7)) {
			if(Wall[7] >= 1 && Wall[7] <= 4) {
				if(DungeonImage[2] != null) {
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 0.7, 120.2, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[4] == 0 && Wall[2] == 0 && Space[2] != 1 && DungeonImage[21] != null) {//横壁なし
					affineMax = dungeonGraphic(DungeonImage[21], Width1Ratio, Width2Ratio, 0.7, 153.5, 0, 1, 1);
					Bg.drawImage(DungeonImage[21], affineMax, this);
				}
				if(Wall[7] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 0.7, 120.2, 0, 0.22, 1);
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
				affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.7, -154, 0, 1, 1);//-154
				Bg.drawImage(DungeonImage[0], affineMax, this);
			}
		} else if(spaceCheck(1)) {
			if(Space[1] == 1) {
				Xpoint = setDarkZonePolyValue(10, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(10, "y", Width2Ratio);
				darkZonePoly = new Polygon(Xpoint, Ypoint, 6);
				Bg.fill(darkZonePoly);
			}
		}
		if(Wall[4] > 0 && wallCheck(4)) {
			if(DungeonImage[0] != null) {
				affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.7, 154, 0, 1, 1);//154
				Bg.drawImage(DungeonImage[0], affineMax, this);
			}
		} else if(spaceCheck(2)) {
			if(Space[2] == 1) {
				Xpoint = setDarkZonePolyValue(11, "x", Width1Ratio);
				Ypoint = setDarkZonePolyValue(11, "y", Width2Ratio);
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
					affineMax = dungeonGraphic(DungeonImage[0], Width1Ratio, Width2Ratio, 0.7, 0, 0, 1, 1);
					Bg.drawImage(DungeonImage[0], affineMax, this);
				}
				if(Wall[0] == 2) {
					if(DungeonImage[3] != null) {
						affineMax = dungeonGraphic(DungeonImage[3], Width1Ratio, Width2Ratio, 0.7, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[3], affineMax, this);
					}
				} else if(Wall[0] == 4) {
					if(DungeonImage[6] != null) {
						affineMax = dungeonGraphic(DungeonImage[6], Width1Ratio, Width2Ratio, 0.7, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[6], affineMax, this);
					}
				}
			}
				if(Space[0] == 2) {//自身がボス
					if(DungeonImage[22] != null) {
						affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 1.23, 0.0, 201.5, 1, 0.21);
						Bg.drawImage(DungeonImage[22], affineMax, this);
						affineMax = dungeonGraphic(DungeonImage[22], Width1Ratio, Width2Ratio, 1.23, 270, 57, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[22], affineMax, this);
					}
				} else if(Space[0] == 3 || Space[0] == 4) {//階段
					// One image, 11, serves both stair axes here, so a single null check covers
					// both.
					if(DungeonImage[11] != null) {
						if(Space[0] == 4) {
							affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 1.23, 0.0, 201.5, 1, 0.21);
							Bg.drawImage(DungeonImage[11], affineMax, this);
						} else if(Space[0] == 3) {
							affineMax = dungeonGraphic(DungeonImage[11], Width1Ratio, Width2Ratio, 1.23, 270, 57, 1, 0.21);
							affineMax.rotate(Math.PI);
							Bg.drawImage(DungeonImage[11], affineMax, this);
						}	
					}
				} else if(Space[0] == 5) {//自身に隠し部屋あり
					if(DungeonImage[17] != null) {
						affineMax = dungeonGraphic(DungeonImage[17], Width1Ratio, Width2Ratio, 1.23, 270, 57, 1, 0.21);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[17], affineMax, this);
					}
					if(DungeonImage[20] != null) {
						affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 1.23, 270, 257, 1, 1);
						affineMax.rotate(Math.PI);
						Bg.drawImage(DungeonImage[20], affineMax, this);
					}
				}  else if(Space[0] == 6) {//隠し部屋
					if(DungeonImage[14] != null) {
						affineMax = dungeonGraphic(DungeonImage[14], Width1Ratio, Width2Ratio, 1.23, 0, 201.5, 1, 0.21);
						Bg.drawImage(DungeonImage[14], affineMax, this);
					}
					if(DungeonImage[20] != null) {
						affineMax = dungeonGraphic(DungeonImage[20], Width1Ratio, Width2Ratio, 1.23, 0, 0, 1, 1);
						Bg.drawImage(DungeonImage[20], affineMax, this);
					}
				}
		}
		//////////
		
		//部屋1
		if(Wall[1] > 0 && wallCheck(1)) {
			if(Wall[1] >= 1 && Wall[1] <= 4) {
				if(DungeonImage[1] != null) {
					affineMax = dungeonGraphic(DungeonImage[1], Width1Ratio, Width2Ratio, 1.25, 0, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[1], affineMax, this);
				}
				if(Wall[1] == 2) {
					if(DungeonImage[4] != null) {
						affineMax = dungeonGraphic(DungeonImage[4], Width1Ratio, Width2Ratio, 1.25, 0, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[4], affineMax, this);
					}
				} else if(Wall[1] == 4) {
					if(DungeonImage[7] != null) {
						affineMax = dungeonGraphic(DungeonImage[7], Width1Ratio, Width2Ratio, 1.25, 0, 0, 0.22, 1);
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
					affineMax = dungeonGraphic(DungeonImage[2], Width1Ratio, Width2Ratio, 1.25, 214, 0, 0.22, 1);
					Bg.drawImage(DungeonImage[2], affineMax, this);
				}
				if(Wall[2] == 2) {
					if(DungeonImage[5] != null) {
						affineMax = dungeonGraphic(DungeonImage[5], Width1Ratio, Width2Ratio, 1.25, 214, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[5], affineMax, this);
					}
				} else if(Wall[2] == 4) {
					if(DungeonImage[8] != null) {
						affineMax = dungeonGraphic(DungeonImage[8], Width1Ratio, Width2Ratio, 1.25, 214, 0, 0.22, 1);
						Bg.drawImage(DungeonImage[8], affineMax, this);
					}
				}
			}
		}
		//////////
	}
	
}
