package classFile;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JPanel;

public class MainPanel extends JPanel{

	private GameMode Gm; //ゲームクラス
	private boolean Alias = true; //アンチエイリアスフラグ
	private boolean TextAlias = false; //テキストアンチエイリアスフラグ
	private boolean Rendering = false; //高品質レンダリングフラグ
	private boolean[][] MapChecked = new boolean[20][20]; //マップのチェック情報
	private byte MapWidth = 0; //マップの横幅サイズ
	private byte MapHeight = 0; //マップの縦幅サイズ
	private byte MapFloor = 0; //マップの現フロア
	private int[] Wall = new int[28]; //壁の存在情報
	private int[] Space = new int[16]; //床・空間の存在情報
	
	private double[] MainWin = new double[6]; //メイン画面の位置・サイズ情報
	private String[][] MapWest = new String[20][20]; //マップの西壁情報
	private String[][] MapSouth = new String[20][20]; //マップの南壁情報
	private String[][] MapSpace = new String[20][20]; //マップ空間情報
	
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
    private AffineTransform dungeonGraphic(BufferedImage b,double WFlag,double HFlag,double per,double W,double H,double baseWp,double baseHp) {
    	//描画幅を設定
		double baseW = (MainWin[4] * per * baseWp) / (double)b.getWidth();
		// The scale fits the image to per of the window size times baseWp or baseHp. For example,
		// a 100-pixel-wide image with a window width of 600, per 0.5 and baseWp 1 gives a scale of
		// 3.
		double baseH = (MainWin[5] * per * baseHp) / (double)b.getHeight();
		//画像の拡大・縮小のAffineTransformオブジェクトを生成して拡大率を設定
		AffineTransform imageAf = new AffineTransform();
		imageAf.setToScale(baseW * WFlag, baseH * HFlag);
		
		//メイン画像と比較して描画位置を計算（位置設定）
		double baseW2 = MainWin[4] * (1.0d - per) / 2.0d;
		double baseH2 = MainWin[5] * (1.0d - per) / 2.0d;
		// The translate is applied after the scale, so offsets are divided by the scale to land at
		// the intended device position. WFlag and HFlag are not part of this divisor.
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
	private int[] setDarkZonePolyValue(int key,String lang,double gPercent) {
		int[] polyVal = new int[6];
		// When lang contains "x", x coordinates are built: even keys measure from MainWin[0] and
		// odd keys mirror from MainWin[2]. Otherwise y coordinates span MainWin[1] to MainWin[3],
		// and each key pair shares one shape. An unlisted key returns six zeros.
		if(lang.indexOf("x") > -1) {		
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
}
