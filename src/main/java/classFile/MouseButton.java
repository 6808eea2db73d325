/*
 * A text label used as a click target: it fills its background only while the pointer is over it
 * and forwards presses to GameMode's event handler.
 */
package classFile;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

public class MouseButton extends JLabel implements MouseListener{
	private GameMode Gm;
	private final Color NoneColor = new Color(0, 0, 0, 0);

	MouseButton(GameMode Gamemode, String buttonName, Color buttonColor) {
		Gm = Gamemode;
		addMouseListener(this);
		setText(buttonName);
		// The label text is drawn fully transparent, so it only supplies the name that
		// mousePressed sends.
		setForeground(NoneColor);
		setBackground(buttonColor);
		setOpaque(false);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		if (!isOpaque()) {
			setOpaque(true);
			Gm.FRAME.MP.paintRepaint();
			repaint();
		}
	}
	@Override
	public void mouseExited(MouseEvent e) {
		if (isOpaque()) {
			setOpaque(false);
			Gm.FRAME.MP.paintRepaint();
			repaint();
		}
	}
	@Override
	public void mousePressed(MouseEvent e) {
		// Spaces are stripped from the label text to form the click name, which is stored and
		// passed to clickAction. mouseReleased clears that name and both wait flags.
		String buttonName = Gm.replaceStr(getText(), " ", "");
		Gm.EH.setFlag("clickWait", true);
		Gm.EH.setValueString("mouseClick", buttonName);
		Gm.EH.clickAction(buttonName);
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		Gm.EH.setValueString("mouseClick", "");
		Gm.EH.setFlag("clickWait", false);
		Gm.EH.setFlag("clickWait2", false);
	}

}
