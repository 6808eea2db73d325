package classFile;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.JPanel;

/**
 * メインパネルクラス
 */
public class MainPanel extends JPanel{
	/** シングルトン */
	private GameMode Gm;

	/** フォントサイズ */
	private int FontSize = 0;
	/** フォント文字幅保存 */
	private int[] FontWidthAry;
	/** フォント高さ保存 */
	private int[] FontHeightAry;
	/** フォント比率（高さ計算用） */
	private double FontHeight = 0;
	/** 再描画フラグ */
	private boolean RepaintFlag = false;
	/** フォントファイル */
	public File FontFile = null;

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

}
