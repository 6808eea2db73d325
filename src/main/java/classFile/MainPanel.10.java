package classFile;

import com.jhlabs.image.PerspectiveFilter;
import com.jhlabs.image.ScaleFilter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class MainPanel extends JPanel {
	
	private GameMode Gm;

	// 背景
	private String BgMode = "none"; // white black
	private String ReadBgImageName = "";
	private String DungeonImageName = "";
	private BufferedImage ReadBgImage = null;
	private BufferedImage[] DungeonImage;
	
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
			int width = (int)(DungeonImage[1].getWidth());
			int height = (int)(DungeonImage[1].getHeight());
			// The far edge shrinks by height/4.5 at top and bottom. For height 450, width2 is 100,
			// so the left-facing view's right edge runs from y 100 to 350; the right-facing view
			// shrinks the left edge instead.
			int width2 = (int)(height / 4.5);
			DungeonImage[1] = homography(DungeonImage[ 1], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[2] != null) {
			// back1 右向き
			int width = (int)(DungeonImage[2].getWidth());
			int height = (int)(DungeonImage[2].getHeight());
			int width2 = (int)(height / 4.5);
			DungeonImage[2] = homography(DungeonImage[ 2], 0, width2, width, 0, width, height, 0, height - width2);
		}

		if (DungeonImage[4] != null) {
			// back2 左向き
			int width = (int)(DungeonImage[4].getWidth());
			int height = (int)(DungeonImage[4].getHeight());
			int width2 = (int)(height / 4.5);
			DungeonImage[4] = homography(DungeonImage[ 4], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[5] != null) {
			// back2 右向き
			int width = (int)(DungeonImage[5].getWidth());
			int height = (int)(DungeonImage[5].getHeight());
			int width2 = (int)(height / 4.5);
			DungeonImage[5] = homography(DungeonImage[ 5], 0, width2, width, 0, width, height, 0, height - width2);
		}

		if (DungeonImage[7] != null) {
			// back2(半透明) 左向き
			int width = (int)(DungeonImage[7].getWidth());
			int height = (int)(DungeonImage[7].getHeight());
			int width2 = (int)(height / 4.5);
			DungeonImage[7] = homography(DungeonImage[ 7], 0, 0, width, width2, width, height - width2, 0, height);
		}

		if (DungeonImage[8] != null) {
			// back2(半透明) 右向き
			int width = (int)(DungeonImage[8].getWidth());
			int height = (int)(DungeonImage[8].getHeight());
			int width2 = (int)(height / 4.5);
			DungeonImage[8] = homography(DungeonImage[ 8], 0, width2, width, 0, width, height, 0, height - width2);
		}

		// 扉
		if (DungeonImage[9] != null) {
			// front1
			int width = (int)(DungeonImage[9].getWidth());
			// The top edge narrows toward the middle. Width 490 gives width2 200, so the top spans
			// x 200 to 290 while the bottom keeps the full width.
			int width2 = (int)(width / 2.45);
			int height = (int)(DungeonImage[9].getHeight());
			DungeonImage[9] = homography(DungeonImage[ 9], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[10] != null) {
			// rt
			int width = (int)(DungeonImage[10].getWidth());
			int width2 = (int)(width / 2.45);
			int height = (int)(DungeonImage[10].getHeight());
			DungeonImage[10] = homography(DungeonImage[ 10], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[11] != null) {
			// door
			int width = (int)(DungeonImage[11].getWidth());
			// Width 455 gives width2 100, so the top spans x 100 to 355.
			int width2 = (int)(width / 4.55);
			int height = (int)(DungeonImage[11].getHeight());
			DungeonImage[11] = homography(DungeonImage[ 11], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[12] != null) {
			// door 右
			int width = (int)(DungeonImage[12].getWidth());
			int width2 = (int)(width / 4.5);
			// The side views push the top edge past the image. Width 310 gives width2 68 and
			// width3 200, so the right view's top runs from x 200 to 378 and the left view's from
			// -68 to 110.
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[12].getHeight());
			DungeonImage[12] = homography(DungeonImage[ 12], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[13] != null) {
			// door 左
			int width = (int)(DungeonImage[13].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[13].getHeight());
			DungeonImage[13] = homography(DungeonImage[ 13], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[14] != null) {
			// her1
			int width = (int)(DungeonImage[14].getWidth());
			int width2 = (int)(width / 4.55);
			int height = (int)(DungeonImage[14].getHeight());
			DungeonImage[14] = homography(DungeonImage[ 14], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[15] != null) {
			// her1 右
			int width = (int)(DungeonImage[15].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[15].getHeight());
			DungeonImage[15] = homography(DungeonImage[ 15], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[16] != null) {
			// her1 左
			int width = (int)(DungeonImage[16].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[16].getHeight());
			DungeonImage[16] = homography(DungeonImage[ 16], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[17] != null) {
			// lt
			int width = (int)(DungeonImage[17].getWidth());
			int width2 = (int)(width / 4.55);
			int height = (int)(DungeonImage[17].getHeight());
			DungeonImage[17] = homography(DungeonImage[ 17], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[18] != null) {
			// lt 左
			int width = (int)(DungeonImage[18].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[18].getHeight());
			DungeonImage[18] = homography(DungeonImage[ 18], -width2, 0, width - width3, 0, width, height, 0, height);
		}

		if (DungeonImage[19] != null) {
			// lt 右
			int width = (int)(DungeonImage[19].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[19].getHeight());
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
			int width = (int)(DungeonImage[22].getWidth());
			int width2 = (int)(width / 4.55);
			int height = (int)(DungeonImage[22].getHeight());
			DungeonImage[22] = homography(DungeonImage[ 22], width2, 0, width - width2, 0, width, height, 0, height);
		}

		if (DungeonImage[23] != null) {
			// db 右
			int width = (int)(DungeonImage[23].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[23].getHeight());
			DungeonImage[23] = homography(DungeonImage[ 23], width3, 0, width + width2, 0, width, height, 0, height);
		}

		if (DungeonImage[24] != null) {
			// db 左
			int width = (int)(DungeonImage[24].getWidth());
			int width2 = (int)(width / 4.5);
			int width3 = (int)(width / 1.55);
			int height = (int)(DungeonImage[24].getHeight());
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
}
