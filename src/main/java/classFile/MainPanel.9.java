package classFile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class MainPanel extends JPanel{

	/** GameModeオブジェクト */
	private GameMode Gm;

	/** 半角文字のみの場合trueのパターンマッチングオブジェクト */
	public final java.util.regex.Pattern H_StrPattern = Pattern.compile("[ -~｡-ﾟ]+");

	/** CG用フラグ、座標、透過処理、モザイク */
	private boolean[] CgTransparent, CgView;
	private int[] CgX, CgY, CgXT, CgYT, MozaicImage;

	/** 現在表示(フェードイン/アウトを除く)しているイベントCG */
	private int EventCgW;

	/** 現在の背景CGファイル名、クラス選択モード */
	private String ReadBgImageName = "", StatusSelectClassMode = "";

	/** 一時保持用の文字列配列 */
	private String[] StrAryTmp;

	/** 現在表示(フェードイン/アウトを除く)しているイベントCG、顔CG、キャラクターCG名 */
	private String[] ReadImageName;
	private String ReadEventImageName = "", ReadFaceImageName = "";

	/** 現在の背景IMG */
	private BufferedImage ReadBgImage = null;

	/** キャラクターIMG */
	private BufferedImage[] ReadImage;

	/** 現在、フェードイン/アウトを除いて表示しているイベントCGIMG */
	private BufferedImage ReadEventImage = null;

	/** 現在、フェードイン/アウトを除いて表示している顔大CGIMG */
	private BufferedImage ReadFaceImage = null;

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
}
