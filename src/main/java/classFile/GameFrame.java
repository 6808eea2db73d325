/*
 * Builds the game's main window: an Option menu of size, render, sound and input choices, a
 * MainPanel filling the content pane, a text field that starts hidden, and eleven translucent
 * on-screen buttons placed over the panel by a SpringLayout. Menu changes arrive in
 * itemStateChanged, which updates the shared GameMode fields, rewrites config.ini through
 * configSaved and tells MainPanel to redraw. Resizes arrive in componentResized, which takes the
 * shorter panel side as SizeNow and calls setFontTextField to re-place the text field and buttons
 * for that square. Enter in the text field reaches actionPerformed, which hands the text to a
 * dungeon event, sets a new or changed character name, or runs a debug command, chosen by the
 * game's current flags and mode. Closing the window copies any pending error text into an error
 * log before the process exits.
 */
package classFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;

/**
 * The frame listens to itself for window, component, menu item, action, mouse and key events, so
 * each handler below must tell its sources apart by text, action command, source object or
 * component name.
 */
public class GameFrame extends JFrame implements WindowListener,
                                                 ComponentListener,
                                                 ItemListener,
                                                 ActionListener,
                                                 MouseListener,
                                                 KeyListener {
  /**
   * Panel that draws the game; the text field and every on-screen button are its children,
   * positioned by Layout rather than by the content pane's BorderLayout.
   */
  public final MainPanel MP;

  /**
   * Single line field of 40 columns, created disabled and hidden; its name "textField" is what the
   * mouse handlers test, and pressing Enter in it sends an ActionEvent whose source is this field,
   * which actionPerformed uses to tell text entry from menu commands.
   */
  public final JTextField TXT;

  /**
   * Translucent buttons laid on a 3 by 3 grid over the square play area; setMouseOperation shows
   * or hides all of them together and setFontTextField sizes and places them.
   */
  public final MouseButton    ButtonReset;
  public final MouseButton    ButtonUp;
  public final MouseButton    ButtonDown;
  public final MouseButton    ButtonRight;
  public final MouseButton    ButtonLeft;

  public final MouseButton ButtonSubMenu;

  public final MouseButton ButtonShiftRight;
  public final MouseButton ButtonShiftLeft;
  
  public final MouseButton ButtonEnter;
  public final MouseButton ButtonCancel;

  public final MouseButton ButtonMap;

  /**
   * Cut, copy and paste menu shown over the text field when the platform's popup trigger happens
   * there.
   */
  private JPopupMenu Popup;

  private GraphicsDevice Device = null;

  /**
   * Flipped by the "view" debug command; nothing in this class reads it.
   */
  public boolean DebugView = false;

  /**
   * Horizontal space taken by the frame border; adding it to SizeNow gives a frame width whose
   * panel is SizeNow wide.
   */
  public int MarginX;
  /**
   * Vertical space taken by the border plus the menu bar, so that SizeNow + MarginY as frame
   * height leaves a panel SizeNow tall.
   */
  public int MarginY;

  private GameMode Gm;

  /**
   * Side in pixels of the square play area: the size chosen at start or from the Size menu, then
   * the shorter panel side after each real resize.
   */
  private int SizeNow;

  /**
   * Stays false while the constructor sets the initial checkbox states, so itemStateChanged
   * ignores those events instead of saving config or reloading images mid-build.
   */
  private boolean OptionFlag = false;

  /**
   * The layout of MP; setFontTextField rewrites the constraints of the text field and every button
   * each time the play area changes size.
   */
  private SpringLayout Layout = new SpringLayout();

  /**
   * Party-independent character index for the trainingChangeName rename; actionPerformed passes it
   * through Gm.getPcNum to find the character and puts it back into the retry command when the
   * name is taken.
   */
  private int TargetNum;

  /**
   * Kept as fields because each graphic item unchecks the other when chosen; they are not in a
   * ButtonGroup, so both may also be unchecked, which means no CG images.
   */
  private JCheckBoxMenuItem G_Normal;
  private JCheckBoxMenuItem G_HighReso;
  
  /**
   * size is the requested square side and height the requested panel height; both are shrunk below
   * if the screen cannot hold them, and alias, textAlias and renderQuality set both the initial
   * checkbox states and the MainPanel's rendering.
   */
  GameFrame(GameMode gm, String title, int size, int height, boolean alias, boolean textAlias, boolean renderQuality) {

    Gm       = gm;

    // Kept even if the screen check below changes it, since componentResized later recomputes it
    // from the panel's real size.
    SizeNow  = size;

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBackground(Color.black);
    setTitle(title);
    // The icon is loaded from the graphic folder under the game's base directory.
    setIconImage(Toolkit.getDefaultToolkit().createImage(Gm.DIR_PATH + "graphic/icon.gif"));
    
    addComponentListener(this);
    addWindowListener(this);
    // The platform look and feel is tried first; if setting it throws, the exception is dropped
    // and the default look stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);
    } catch(Exception e) {}

    JMenuBar menuBar = new JMenuBar();

    JMenu menu_option = new JMenu("Option");
    menu_option.setMnemonic('O');
    JMenu menu_size = new JMenu("Size");
    menu_size.setMnemonic('S');
    JMenuItem item_adjust = new JMenuItem("Adjust");
    item_adjust.setMnemonic('A');
    item_adjust.addActionListener(this);
    // Each Size item's action command is what actionPerformed tests: "adjust" has its own branch,
    // while "300", "450", "600" and "800" fall to the last branch, which parses the digits as the
    // new SizeNow.
    item_adjust.setActionCommand("adjust");
    JMenuItem item_size300 = new JMenuItem("300*300");
    item_size300.setMnemonic('3');
    item_size300.addActionListener(this);
    item_size300.setActionCommand("300");
    JMenuItem item_size450 = new JMenuItem("450*450");
    item_size450.setMnemonic('4');
    item_size450.addActionListener(this);
    item_size450.setActionCommand("450");
    JMenuItem item_size600 = new JMenuItem("600*600");
    item_size600.setMnemonic('6');
    item_size600.addActionListener(this);
    item_size600.setActionCommand("600");
    JMenuItem item_size800 = new JMenuItem("800*800");
    item_size800.setMnemonic('8');
    item_size800.addActionListener(this);
    item_size800.setActionCommand("800");
    menu_size.add(item_adjust);
    menu_size.add(item_size300);
    menu_size.add(item_size450);
    menu_size.add(item_size600);
    menu_size.add(item_size800);

    JMenu menu_render = new JMenu("Render");
    menu_render.setMnemonic('R');
    G_Normal = new JCheckBoxMenuItem("Graphic: Normal");
    G_Normal.setMnemonic('N');
    G_Normal.addItemListener(this);
    G_HighReso = new JCheckBoxMenuItem("Graphic: High-Reso");
    G_HighReso.setMnemonic('H');
    G_HighReso.addItemListener(this);

    JCheckBoxMenuItem checkIw = new JCheckBoxMenuItem("Dungeon: Wire Frame");
    checkIw.setMnemonic('W');
    checkIw.addItemListener(this);
    JCheckBoxMenuItem checkIg = new JCheckBoxMenuItem("Dungeon: Graphic");
    checkIg.setMnemonic('G');
    checkIg.addItemListener(this);
    JCheckBoxMenuItem checkIh = new JCheckBoxMenuItem("Dungeon: Graphic High-Reso");
    checkIh.setMnemonic('R');
    checkIh.addItemListener(this);

  	JCheckBoxMenuItem check_a = new JCheckBoxMenuItem("AntiAlias");
    check_a.setMnemonic('A');
    check_a.addItemListener(this);
    JCheckBoxMenuItem checkText = new JCheckBoxMenuItem("TextAntiAlias");
    checkText.setMnemonic('T');
    checkText.addItemListener(this);

    JCheckBoxMenuItem render1 = new JCheckBoxMenuItem("Render: Quality");
    render1.setMnemonic('Q');
    render1.addItemListener(this);
    JCheckBoxMenuItem render2 = new JCheckBoxMenuItem("Render: Speed");
    render2.setMnemonic('S');
    render2.addItemListener(this);

    // The stored "cg" value picks the graphic checkbox: "normal" or "highReso" checks one item,
    // and any other value, such as an empty one, leaves both unchecked.
    String cg = Gm.getValueStr("cg");
    G_Normal.setSelected(false);
    G_HighReso.setSelected(false);
    if(cg.equals("normal")) {
      G_Normal.setSelected(true);
    } else if(cg.equals("highReso")) {
      G_HighReso.setSelected(true);
    }
    // dungeonImg codes: 0 checks Wire Frame, 2 checks Graphic High-Reso, and every other value
    // checks Graphic.
    if(Gm.getValue("dungeonImg") == 0) {
      checkIw.setSelected(true);
    } else if(Gm.getValue("dungeonImg") == 2) {
      checkIh.setSelected(true);
    } else {
      checkIg.setSelected(true);
    }
    if(alias) {
      check_a.setSelected(true);
    } else {
      check_a.setSelected(false);
    }
    if(textAlias) {
      checkText.setSelected(true);
    } else {
      checkText.setSelected(false);
    }
    if(renderQuality) {
      render1.setSelected(true);
    } else {
      render2.setSelected(true);
    }
    menu_render.add(G_Normal);
    menu_render.add(G_HighReso);
    menu_render.addSeparator();
    menu_render.add(checkIw);
    menu_render.add(checkIg);
    menu_render.add(checkIh);
    menu_render.addSeparator();
    menu_render.add(check_a);
    menu_render.addSeparator();
    menu_render.add(checkText);
    menu_render.addSeparator();
    menu_render.add(render1);
    menu_render.add(render2);

    // The groups make the three dungeon choices and the two render choices exclusive; because of
    // that, one click sends a deselect event for the old item and a select event for the new one.
    ButtonGroup button1 = new ButtonGroup();
    button1.add(checkIw);
    button1.add(checkIg);
    button1.add(checkIh);
    ButtonGroup button2 = new ButtonGroup();
    button2.add(render1);
    button2.add(render2);
    
    JMenu menu_sound = new JMenu("Sound");
    menu_sound.setMnemonic('O');
    JCheckBoxMenuItem checkB = new JCheckBoxMenuItem("Bgm");
    checkB.setMnemonic('B');
    checkB.addItemListener(this);
    JCheckBoxMenuItem checkS = new JCheckBoxMenuItem("Se");
    checkS.setMnemonic('S');
    checkS.addItemListener(this);
    // Sound checkboxes start from what the sound object reports rather than from a constructor
    // argument.
    if(Gm.SOUND.soundCheck("bgm")) {
    	checkB.setSelected(true);
    } else {
      checkB.setSelected(false);
    }
    if(Gm.SOUND.soundCheck("se")) {
      checkS.setSelected(true);
    } else {
      checkS.setSelected(false);
    }
    menu_sound.add(checkB);
    menu_sound.addSeparator();
    menu_sound.add(checkS);
    
    JCheckBoxMenuItem mouseOperation = new JCheckBoxMenuItem("Mouse Operation");
    mouseOperation.setMnemonic('M');
    mouseOperation.addItemListener(this);
    // The Mouse Operation checkbox mirrors the shared flag that also decides, below, whether the
    // on-screen buttons start visible.
    if(Gm.MouseOperation) {
      mouseOperation.setSelected(true);
    } else {
      mouseOperation.setSelected(false);
    }

    JMenuItem menu_version = new JMenuItem(" v0.315");
    menu_version.addActionListener(this);

    menu_option.add(menu_size);
    menu_option.add(menu_render);
    menu_option.add(menu_sound);
    menu_option.add(mouseOperation);
    menu_option.add(menu_version);
    menuBar.add(menu_option);
    setJMenuBar(menuBar);

    // The editor kit actions act on whichever text component has focus, which here is the text
    // field the popup appears over.
    Popup = new JPopupMenu();
    Popup.add(new DefaultEditorKit.CutAction());
    Popup.add(new DefaultEditorKit.CopyAction());
    Popup.add(new DefaultEditorKit.PasteAction());

    Container contentPane = getContentPane();

    contentPane.setBackground(Color.black);

    contentPane.setLayout(new BorderLayout());

    // The panel receives the same rendering flags as the checkboxes so that both start in
    // agreement.
    MP = new MainPanel(Gm, alias, textAlias, renderQuality);

    MP.setBackground(Color.black);
    TXT = new JTextField(40);
    TXT.setForeground(Color.black);
    TXT.setBackground(Color.white);
    // The field is disabled and hidden until game code opens it for name entry or a debug command;
    // actionPerformed and keyPressed hide it again when input ends.
    TXT.setEnabled(false);
    TXT.setVisible(false);
    TXT.addKeyListener(this);
    TXT.addActionListener(this);
    TXT.addMouseListener(this);
    // The name is how the mouse handlers recognise the field, since they test the source
    // component's name rather than its identity.
    TXT.setName("textField");
    MP.add(TXT);
    
    // Alpha 30 of 255 makes each button a faint tint over the game picture; colour groups them:
    // red for Reset, green for moves, yellow for Enter and Cancel, pink for SubMenu and blue for
    // Map.
    ButtonReset = new MouseButton(Gm, "Reset", new Color(255,0,0,30));
    MP.add(ButtonReset);

    ButtonUp    = new MouseButton(Gm, "Up", new Color(0,255,0,30));
    MP.add(ButtonUp);
    ButtonDown  = new MouseButton(Gm, "Down", new Color(0,255,0,30));
    MP.add(ButtonDown);
    ButtonRight = new MouseButton(Gm, "Right", new Color(0,255,0,30));
    MP.add(ButtonRight);
    ButtonLeft  = new MouseButton(Gm, "Left", new Color(0,255,0,30));
    MP.add(ButtonLeft);

    ButtonShiftRight = new MouseButton(Gm, "ShiftRight", new Color(0,128,0,30));
    MP.add(ButtonShiftRight);
    ButtonShiftLeft  = new MouseButton(Gm, "ShiftLeft", new Color(0,128,0,30));
    MP.add(ButtonShiftLeft);

    ButtonEnter  = new MouseButton(Gm, "Enter", new Color(255,255,0,30));
    MP.add(ButtonEnter);
    ButtonCancel = new MouseButton(Gm, "Cancel", new Color(255,255,0,30));
    MP.add(ButtonCancel);
    
    ButtonSubMenu = new MouseButton(Gm, "SubMenu", new Color(255,192,203,30));
    MP.add(ButtonSubMenu);
    
    ButtonMap = new MouseButton(Gm, "Map", new Color(0,0,255,30));
    MP.add(ButtonMap);
    
    // Set after every child is added; the buttons keep default positions until setFontTextField
    // gives them constraints on the first resize.
    MP.setLayout(Layout);
    // The on-screen buttons start visible only when mouse operation is on in the saved settings.
    setMouseOperation(Gm.MouseOperation);
    
    contentPane.add(MP, BorderLayout.CENTER);

    setLocationByPlatform(true);
    // The frame is shown before its insets and menu bar height are read, as both take real values
    // only once the frame is displayable.
    setVisible(true);

    Insets insets = getInsets();
    MarginX = insets.left + insets.right;

    // Example: a top and bottom border of 39 and a 23 pixel menu bar give MarginY 62.
    MarginY = insets.top + insets.bottom + getJMenuBar().getHeight();

    Toolkit tool = Toolkit.getDefaultToolkit();
    Dimension dim = tool.getScreenSize();
    // A screen that cannot hold a 300 square plus margins still gets 300; otherwise an oversized
    // request is shrunk. Example: screen 1366 by 768, MarginX 16, MarginY 62, size 800: 862
    // exceeds 768, so the next branch runs.
    if(dim.width < 300 + MarginX || dim.height < 300 + MarginY) {
      SizeNow = 300;
      size = 300;
      height = 300;
    } else if(size + MarginX > dim.width || height + MarginY > dim.height) {
      // The shrunk side uses the screen's shorter dimension. In the example above, height 768 is
      // not above width 1366, so SizeNow is 768 minus 62, which is 706, and the frame becomes 722
      // by 768.
      if(dim.height <= dim.width) {
        SizeNow = dim.height - MarginY;
      } else {
        SizeNow = dim.width - MarginX;
      }
      size = SizeNow;
      height = SizeNow;
    }

    // The computed size is applied even when maximized, so that restoring the window gives it
    // back. componentResized later derives SizeNow from the panel's real size.
    setSize(size + MarginX, height + MarginY);
    // Maximize comes from the saved settings and is applied after setSize, so the computed size is
    // what a restore returns to.
    if(Gm.Maximize) {
      setExtendedState(MAXIMIZED_BOTH);
    }

    // From here on, checkbox changes are real user choices and itemStateChanged acts on them.
    OptionFlag = true;
  }
  public void componentResized(ComponentEvent e) {
    // A resize that leaves the panel no area (a frame not sized yet, or shrunk below the menu bar)
    // is skipped: it would reset Maximize, save a Size of 0 or less and make changeFontSize throw.
    if(MP.getWidth() <= 0 || MP.getHeight() <= 0) { return; }
    // The margins are read again, as the insets read in the constructor can be a guess; Adjust and
    // the Size menu need the real ones.
    MarginX = getInsets().left + getInsets().right;
    MarginY = getInsets().top + getInsets().bottom + getJMenuBar().getHeight();
    // Only the full MAXIMIZED_BOTH state counts as maximized; a frame maximized in one direction
    // is treated as windowed.
    if(getExtendedState() == MAXIMIZED_BOTH) {
      Gm.Maximize = true;
    } else {
      Gm.Maximize = false;
    }
    // The play area is the largest square that fits. Example: a panel 800 by 600 gives SizeNow
    // 600, and setFontTextField centres it with 100 pixels on each side.
    Dimension d = MP.getSize();
    if(d.width <= d.height) {
      SizeNow = d.width;
    } else {
      SizeNow = d.height;
    }
    // Size is stored only while windowed, so a maximized session keeps the last windowed size for
    // the next start.
    if(!Gm.Maximize) {
      Gm.Size  = SizeNow;
    }
    // Every non-empty resize rewrites config.ini, keeping Size and Maximize current.
    configSaved();
    // The font size is recomputed first because setFontTextField reads MainPanel's "fontSize"
    // value to build the field's font.
    MP.changeFontSize();
    setFontTextField(SizeNow);
    MP.paintRepaint();
  }
  public void componentMoved(ComponentEvent e) {
  }
  public void componentShown(ComponentEvent e) {
  }
  public void componentHidden(ComponentEvent e) {
  }
  public void windowOpened(WindowEvent e) {
  }
  /**
   * The frame also exits on close by default, but this handler runs first and ends the process
   * itself through gameExit after logging any errors.
   */
  public void windowClosing(WindowEvent e) {
    gameExit();
  }
  public void windowClosed(WindowEvent e) {
  }
  public void windowIconified(WindowEvent e) {
  }
  public void windowDeiconified(WindowEvent e) {
  }
  /**
   * A reactivated window is repainted so the game picture is redrawn after being covered.
   */
  public void windowActivated(WindowEvent e) {
    MP.repaint();
  }
  public void windowDeactivated(WindowEvent e) {
  }

  /**
   * Builds one log entry from pending error text and writes it ahead of the existing log, then
   * empties the pending file, so each error is logged once.
   */
  private void gameExit() {

    File errorTxt = new File(Gm.DIR_PATH + "data/error.txt");
    // A missing or empty error.txt means nothing to log, and the process exits at once.
    if(!(errorTxt.exists() && errorTxt.length() > 0)) {
      System.exit(0);
      return;
    }
    File errorLog = new File(Gm.DIR_PATH + "data/error.log");
    StringBuffer sb = new StringBuffer();
    // The old log goes after two line breaks, and everything else is inserted in front of it
    // below, so the newest entry comes first in the file.
    if(errorLog.exists()) {
      sb.append(Gm.BR);
      sb.append(Gm.BR);
      sb.append(Gm.textFileRead(Gm.DIR_PATH + "data/error.log"));
    }
    // Inserting at index 0 in reverse order gives the final layout: timestamp in brackets, line
    // break, error.txt contents, line break, then the older log.
    sb.insert(0, Gm.BR);
    sb.insert(0, Gm.textFileRead(Gm.DIR_PATH + "data/error.txt"));
    sb.insert(0, Gm.BR);
    Date d = new Date();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    sb.insert(0, "[" + fmt.format(d) + "]");

    // The log is capped at 100000 characters; since the oldest entries are at the end, cutting the
    // tail drops those first.
    if(sb.length() > 100000) {
      sb.delete(100000, sb.length());
    }

    Gm.textFileWrite(Gm.DIR_PATH + "data/error.log", sb.toString());
    // Emptied once logged, or a later start without -error, which leaves the file as it is, would
    // log the same errors again.
    Gm.textFileWrite(Gm.DIR_PATH + "data/error.txt", "");

    System.exit(0);
  }
  public void mouseClicked(MouseEvent e) {}
  /**
   * The popup trigger is checked on press and on release because platforms differ in which of the
   * two events carries it.
   */
  public void mousePressed(MouseEvent e) {
    if(e.getComponent().getName().equals("textField")) {
      showPopup(e);
    }
  }
  public void mouseReleased(MouseEvent e){
    if(e.getComponent().getName().equals("textField")) {
      showPopup(e);
    }
  }
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e){
    if(e.getComponent().getName().equals("textField")) {
      showPopup(e);
    }
  }
  public void keyPressed(KeyEvent e) {
    // Escape cancels whatever input the text field holds; the mode from the town object and the
    // debug flag decide where the game returns to.
    if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      String mode = Gm.TOWN.modeGet();
      // Cancelling a new character's name clears the text, hides the field, takes focus back to
      // the frame and returns to the edge-of-town menu at the item that was selected before.
      if(mode.equals("createName")) {
        MP.clear("text");
        TXT.setText("");
        TXT.setEnabled(false);
        TXT.setVisible(false);
        TXT.validate();
        requestFocusInWindow();
        Gm.TOWN.selectAction("edgeOfTown," + Gm.TOWN.getValue("menuSel") + ",0,0");
        Gm.SOUND.sePlay("cancel");
      } else if(mode.equals("trainingChangeName")) {
        MP.clear("text");
        TXT.setText("");
        TXT.setEnabled(false);
        TXT.setVisible(false);
        TXT.validate();
        requestFocusInWindow();
        Gm.TOWN.selectAction("training,3,0,0");
        Gm.SOUND.sePlay("cancel");
      } else if(Gm.getValueBoolean("debugCommand")) {
        TXT.setText("");
        TXT.setEnabled(false);
        TXT.setVisible(false);
        TXT.validate();
        requestFocusInWindow();
        Gm.setValueBoolean("debugCommand",false);
        int activeParty = Gm.getActiveParty();
        // A party with no members is treated as no active party.
        if(activeParty > -1 && Gm.PARTY[activeParty].getMemberNum() == 0) {
          activeParty = -1;
        }
        // The party status is refreshed only while the panel holds a status text, so the display
        // reflects any change made before the cancel.
        if(!MP.getValueStr("partyStatus").equals("") && activeParty > 0) {
          Gm.PARTY[activeParty].statusSet();
        }
        MP.paintRepaint();
      }
    }
  }
  public void keyReleased(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}
  /**
   * isPopupTrigger is true only for the platform's popup gesture, so ordinary clicks on the field
   * show nothing.
   */
  private void showPopup(MouseEvent e) {
    if(e.isPopupTrigger()) {
      Popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }
  public void itemStateChanged(ItemEvent e) {
    // Events from the initial checkbox setup in the constructor stop here.
    if(!OptionFlag) { return; }
    // Every item that registered this listener is a JCheckBoxMenuItem, and the branches below are
    // chosen by the item's visible text, so renaming a menu label changes which branch runs.
    JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getItemSelectable();
    String  t = src.getText();
    // Sound toggles switch the player and the shared flag together, then save, so a restart keeps
    // the choice.
    if(t.equals("Bgm")) {
      if(src.isSelected()) {
      	Gm.SOUND.offOnSet("bgm", true);
        Gm.Bgm = true;
      } else {
      	Gm.SOUND.offOnSet("bgm", false);
        Gm.Bgm = false;
      }
      configSaved();
    } else if(t.equals("Se")) {
      if(src.isSelected()) {
      	Gm.SOUND.offOnSet("se", true);
        Gm.Se = true;
      } else {
      	Gm.SOUND.offOnSet("se", false);
        Gm.Se = false;
      }
      configSaved();
    } else if(t.equals("Mouse Operation")) {
      if(src.isSelected()) {
        setMouseOperation(true);
        Gm.MouseOperation = true;
      } else {
        setMouseOperation(false);
        Gm.MouseOperation = false;
      }
      configSaved();
    } else if(Pattern.matches("Dungeon.+", t)) {
      // Wire Frame stores 0 and clears the dungeon picture; the graphic choices store 2 for
      // High-Reso and 1 otherwise.
      if(t.indexOf("Wire") > -1) {
        Gm.setValue("dungeonImg", 0);
        MP.setDungeonImage("");
      } else {
        if(t.indexOf("High-Reso") > -1) {
          Gm.setValue("dungeonImg", 2);
        } else {
          Gm.setValue("dungeonImg", 1);
        }
        // Only in dungeon mode with an active party is the picture reloaded, using the dungeon
        // image for that party's current floor.
        if(Gm.modeGet().equals("dungeon")) {
          int activeParty = Gm.getActiveParty();
          if(activeParty > -1) {
            String file = Gm.DUNGEON.getValueStr("dungeonImage", Gm.PARTY[activeParty].getValue("floor"));
            MP.setDungeonImage(file);
          }
        }
      }
      configSaved();
      // The redraw is only needed when the dungeon view is on screen.
      if(Gm.modeGet().equals("dungeon")) {
        MP.paintRepaint();
      }
    } else if(Pattern.matches("Graphic.+", t)) {
      if(src.isSelected()) {
        if(t.substring(9).equals("Normal")) {
          Gm.setValueStr("cg", "normal");
          Gm.Cg = "normal";
          // Unchecking the other item sends its own event back here; since one item is still
          // checked, that event skips the clearing branch and only repaints.
          G_HighReso.setSelected(false);
        } else {
          Gm.setValueStr("cg", "highReso");
          Gm.Cg = "highReso";
          G_Normal.setSelected(false);
        }
        configSaved();
        // Each image the panel currently shows is loaded again by name so that it appears at the
        // newly chosen quality.
        String readImageName = MP.getValueStr("readImageName");
        if(!readImageName.equals("")) {
          MP.bgCgSet(readImageName);
        }
        String eventCgName = MP.getValueStr("readEventImageName");
        if(!eventCgName.equals("")) {
          MP.eventCgSet(eventCgName, MP.getValue("eventCgW"));
        }
        String faceCgName = MP.getValueStr("readFaceImageName");
        if(!faceCgName.equals("")) {
          MP.faceCgSet(-1, faceCgName);
        }
          
        
        // When CG view is on, all six CG slots are rebuilt with their stored names, positions and
        // transparency.
        if(MP.getValueBoolean("viewCg")) {
          for(int i = 0; i < 6; i++) {
            MP.cgSet(i, MP.getValueStr("readImageName", i),
                        MP.getValue("cgX", i),
                        MP.getValue("cgY", i),
                        MP.getValue("cgXT", i),
                        MP.getValue("cgYT", i),
                        MP.getValueBoolean("cgTransparent", i));
          }
        }
      } else if(!G_Normal.isSelected() && !G_HighReso.isSelected()) {
        Gm.setValueStr("cg", "");
        configSaved();
        if(!MP.getValueStr("readImageName").equals("")) {
          MP.clearReadBgImage();
        }
        if(!MP.getValueStr("readEventImageName").equals("")) {
          MP.clearReadEventImage();
        }
        if(!MP.getValueStr("readFaceImageName").equals("")) {
          MP.clearReadFaceImage();
        }
        if(MP.getValueBoolean("viewCg")) {
          MP.cgImageClear();
        }
      }
      MP.paintRepaint();
    } else if(t.equals("AntiAlias")) {
      // Antialiasing is passed to the panel for drawing and to the shared flag for saving, then
      // the picture is redrawn with it.
      if(src.isSelected()) {
        MP.aliasSet(true);
        Gm.Alias = true;
      } else {
        MP.aliasSet(false);
        Gm.Alias = false;
      }
      configSaved();
      MP.paintRepaint();
    } else if(t.equals("TextAntiAlias")) {
      if(src.isSelected()) {
        MP.textAliasSet(true);
        Gm.TextAlias = true;
      } else {
        MP.textAliasSet(false);
        Gm.TextAlias = false;
      }
      configSaved();
      MP.paintRepaint();
    } else if(Pattern.matches("Render.+", t)) {
      if(t.substring(8).equals("Quality")) {
        MP.renderSet(true);
        Gm.Render = true;
      } else {
        MP.renderSet(false);
        Gm.Render = false;
      }
      configSaved();
      MP.paintRepaint();
    }
  }
  /**
   * Toggles all eleven on-screen buttons together; the layout constraints stay in place, so
   * showing them again needs no new layout.
   */
  public void setMouseOperation(boolean on) {
    ButtonReset.setVisible(on);
    ButtonUp.setVisible(on);
    ButtonDown.setVisible(on);
    ButtonRight.setVisible(on);
    ButtonLeft.setVisible(on);
    ButtonShiftRight.setVisible(on);
    ButtonShiftLeft.setVisible(on);
    ButtonEnter.setVisible(on);
    ButtonCancel.setVisible(on);
    ButtonSubMenu.setVisible(on);
    ButtonMap.setVisible(on);
  }
  /**
   * Rewrites the whole config file from the shared fields each time, one "key = value" line per
   * setting separated by Gm.BR. Render is written as quality or speed, an empty Cg as none, and
   * dungeonImg 0, 1 or any other value as wireFrame, graphic or graphicHighReso.
   */
  public void configSaved() {
    StringBuffer sb  = new StringBuffer();
    sb.append("Size = ");
    sb.append(String.valueOf(Gm.Size));
    sb.append(Gm.BR);
    sb.append("Maximize = ");
    sb.append(String.valueOf(Gm.Maximize));
    sb.append(Gm.BR);
    sb.append("Bgm = ");
    sb.append(String.valueOf(Gm.Bgm));
    sb.append(Gm.BR);
    sb.append("Se = ");
    sb.append(String.valueOf(Gm.Se));
    sb.append(Gm.BR);
    sb.append("Alias = ");
    sb.append(String.valueOf(Gm.Alias));
    sb.append(Gm.BR);
    sb.append("TextAlias = ");
    sb.append(String.valueOf(Gm.TextAlias));
    sb.append(Gm.BR);
    sb.append("Render = ");
    if(Gm.Render) {
      sb.append("quality");
    } else {
      sb.append("speed");
    }
    sb.append(Gm.BR);
    sb.append("Cg = ");
    if(Gm.Cg.equals("")) {
      sb.append("none");
    } else {
      sb.append(Gm.Cg);
    }
    sb.append(Gm.BR);
    sb.append("Dungeon = ");
    if(Gm.getValue("dungeonImg") == 0) {
      sb.append("wireFrame");
    } else if(Gm.getValue("dungeonImg") == 1) {
      sb.append("graphic");
    } else {
      sb.append("graphicHighReso");
    }
    sb.append(Gm.BR);
    sb.append("MouseOperation = ");
    sb.append(String.valueOf(Gm.MouseOperation));
    Gm.textFileWrite(Gm.DIR_PATH + "data/config.ini", sb.toString());
  }

  /**
   * size is the side of the play square; every position below is its top-left corner, ((panel
   * width - size)/2, (panel height - size)/2), plus an offset on a 300 pixel base scaled by
   * size/300.
   */
  public void setFontTextField(int size) {
    Font font;
    // A FONT_NAME naming a .ttf file is built from the panel's font file; if that throws, a font
    // is requested by the same name, so the field still gets a usable font at the panel's font
    // size.
    if(Gm.FONT_NAME.indexOf(".ttf") > -1) {
      try {
        font = Font.createFont(Font.TRUETYPE_FONT, MP.FontFile);
        font = font.deriveFont(Font.PLAIN, MP.getValue("fontSize"));
      } catch(Exception e) {
        font = new Font(Gm.FONT_NAME, Font.PLAIN, MP.getValue("fontSize"));
      }
    } else {
      font = new Font(Gm.FONT_NAME, Font.PLAIN, MP.getValue("fontSize"));
    }
    TXT.setFont(font);

    Dimension d = MP.getSize();
    // The field's left edge is the square's centre minus half its preferred width, which centres
    // it. Example: panel 800 wide, size 600, width 300: 100 + (300 - 150) = 250.
    Layout.putConstraint(SpringLayout.WEST, TXT,  
      (d.width - size)/2 + (size/2 - TXT.getPreferredSize().width/2),
      SpringLayout.WEST, MP);
    // The field sits 80 base units below the square's top, so 160 pixels down for a 600 square.
    Layout.putConstraint(SpringLayout.NORTH, TXT, 
      (d.height - size)/2 + 80*size/300,
      SpringLayout.NORTH, MP);
    // Reset is a 50 by 20 strip in the square's top-right corner; its x is the square's right edge
    // minus its own preferred width, so the width must be set before the constraint is computed.
    ButtonReset.setPreferredSize(new Dimension(50*size/300, 20*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonReset,
      (d.width - size)/2 + (size - ButtonReset.getPreferredSize().width),
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonReset,
      (d.height - size)/2, 
      SpringLayout.NORTH, MP);
    // The shift buttons fill the rest of the top-left and top-right cells, starting 20 units down
    // so they sit under the Reset strip's row, with height 80.
    ButtonShiftLeft.setPreferredSize(new Dimension(100*size/300, 80*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonShiftLeft,  
      (d.width - size)/2,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonShiftLeft, 
      (d.height - size)/2 + 20*size/300,
      SpringLayout.NORTH, MP);
    // Multiplication comes before division to keep integer rounding small. Example with size 450:
    // 100*450/300 = 150, so Up is a 150 square at x offset 150.
    ButtonUp.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonUp,  
      (d.width - size)/2 + 100*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonUp, 
      (d.height - size)/2,
      SpringLayout.NORTH, MP);
    ButtonShiftRight.setPreferredSize(new Dimension(100*size/300, 80*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonShiftRight,  
      (d.width - size)/2 + 200*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonShiftRight, 
      (d.height - size)/2 + 20*size/300,
      SpringLayout.NORTH, MP);
    ButtonLeft.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonLeft,  
      (d.width - size)/2,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonLeft, 
      (d.height - size)/2 + 100*size/300,
      SpringLayout.NORTH, MP);
    // Enter takes the centre cell of the grid; Left and Right flank it, Cancel and Down fill the
    // bottom row's left and middle cells.
    ButtonEnter.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonEnter,  
      (d.width - size)/2 + 100*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonEnter, 
      (d.height - size)/2 + 100*size/300,
      SpringLayout.NORTH, MP);
    ButtonRight.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonRight,  
      (d.width - size)/2 + 200*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonRight, 
      (d.height - size)/2 + 100*size/300,
      SpringLayout.NORTH, MP);
    ButtonCancel.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonCancel,  
      (d.width - size)/2,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonCancel, 
      (d.height - size)/2 + 200*size/300,
      SpringLayout.NORTH, MP);
    ButtonDown.setPreferredSize(new Dimension(100*size/300, 100*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonDown,  
      (d.width - size)/2 + 100*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonDown, 
      (d.height - size)/2 + 200*size/300,
      SpringLayout.NORTH, MP);

    // SubMenu and Map share the bottom-right cell: SubMenu takes its upper 70 units and Map the
    // last 30, from 270 to 300.
    ButtonSubMenu.setPreferredSize(new Dimension(100*size/300, 70*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonSubMenu,  
      (d.width - size)/2 + 200*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonSubMenu, 
      (d.height - size)/2 + 200*size/300,
      SpringLayout.NORTH, MP);

    ButtonMap.setPreferredSize(new Dimension(100*size/300, 30*size/300));
    Layout.putConstraint(SpringLayout.WEST, ButtonMap,  
      (d.width - size)/2 + 200*size/300,
      SpringLayout.WEST, MP);
    Layout.putConstraint(SpringLayout.NORTH, ButtonMap, 
      (d.height - size)/2 + 270*size/300,
      SpringLayout.NORTH, MP);
    
    // validate makes the panel lay out again so the new constraints and preferred sizes take
    // effect.
    validate();
  }

  public void actionPerformed(ActionEvent e) {

    String c  = e.getActionCommand();
    // Only Enter in the text field is a text entry. The Size menu's items come here too and go to
    // the last branch, whatever entry is open.
    boolean entry = e.getSource() == TXT;
    String mode =  entry ? Gm.TOWN.modeGet() : "";
    String value = "";
    int sel = 0;
    // The dungeon event flag only matters for text typed into the field; menu commands never
    // consult it.
    boolean eventMode = entry && Gm.DUNGEON.getValueBoolean("eventFlag");

    if(c.equals("Version")) { return; }
    // Adjust shrinks or grows the frame so the panel becomes exactly SizeNow square; it is ignored
    // while maximized or full screen, where the frame size is not the user's.
    if(c.equals("adjust")) {
      if(Gm.Maximize || Gm.Fullscreen) { return; }
      setVisible(false);
      // setSize fires componentResized, which recomputes SizeNow from the new panel and saves it;
      // the calls that follow repeat the font and layout work for the same square.
      setSize(SizeNow + MarginX, SizeNow + MarginY);
      setVisible(true);
      MP.changeFontSize();
      setFontTextField(SizeNow);
      MP.paintRepaint();
    } else if(c.equals("fullscreen")) {
      return;
    } else {

      // Event input takes priority over name entry and debug commands; the field is closed before
      // its text is read, and the text is passed through Gm.h_kanaToZ_kana with every "<br>"
      // removed.
      if(eventMode) {
        TXT.setEnabled(false);
        TXT.setVisible(false);
        requestFocusInWindow();
        String value2 = TXT.getText();
        TXT.setText("");

        String value3 = Gm.h_kanaToZ_kana(value2);
        String value4 = Gm.replaceStr(value3, "<br>", "");
        // Empty text plays the cancel sound instead of the enter sound, but is still handed to the
        // dungeon event.
        if(value4.equals("")) {
          Gm.SOUND.sePlay("cancel");
        } else { Gm.SOUND.sePlay("enter"); }
        Gm.DUNGEON.inputText(value4);
      } else if(mode.equals("createName")) {
        MP.clear("text");
        TXT.setEnabled(false);
        TXT.setVisible(false);
        requestFocusInWindow();
        value = TXT.getText();
        TXT.setText("");
        String value2 = Gm.h_kanaToZ_kana(value);
        String value3 = Gm.replaceStr(value2, "<br>", "");

        // "<>" separates the fields of the strings given to MP.set, as in the messages below, so
        // it is removed from names.
        String value4 = Gm.replaceStr(value3, "<>", "");
        // Text made only of whitespace becomes empty and is handled as a cancel.
        String value5 = Gm.replaceStr(value4, "^\\s+$", "");

        if(!value5.equals("")) {
          StringBuffer sb = new StringBuffer(value5);
          // The name is cut one character at a time from the end until MP.strCount reports 20 or
          // less.
          while(MP.strCount(sb.toString()) > 20) {
            int len = sb.length();
            sb.delete(len-1, len);
          }
          value5 = sb.toString();
          // The padded copy gains one space for each count step from the name's count up to 22; a
          // count of 5 adds 17 spaces. nameSet receives both the bare and the padded name.
          for(int i = MP.strCount(value5); i < 22; i++) {
            sb.append(" ");
          }
          Gm.TOWN.nameSet(value5, sb.toString());
          MP.clear("textAll");

          // The padded name, a fixed suffix and the display fields form the line shown in the text
          // area.
          sb.append("???????? ????-?-????<>center<>1<>-1");
          MP.set("text", sb.toString());
          boolean nameOk = true;
          int pcMax = Gm.getPcMax();
          // The name must differ from that of every existing character; the comparison is exact,
          // so names differing only in case both pass.
          for(int i = 0; i < pcMax; i++) {
            if(value5.equals(Gm.PC[Gm.getPcNum(i)].getName())) {
              nameOk = false;
              break;
            }
          }
          // An accepted name leads to a yes or no choice tagged "createName"; a taken name shows a
          // message and waits for a key before returning to the training screen.
          if(nameOk) {
            MP.set("text", Gm.DEFAULT_MESAGE.get("NAME_ENTER") + "<>center<>5<>-1");
            String[] choiseTxt = { Gm.DEFAULT_MESAGE.get("YES"), Gm.DEFAULT_MESAGE.get("NO") };
            MP.selectSet("town", choiseTxt, 0, 0, 8, 0, "center"); 
            MP.set("select", "createName");

          } else {
            MP.set("text", Gm.DEFAULT_MESAGE.get("SAME_NAME") + "<>center<>5<>-1");
            MP.set("keyInputWait", "town<>training,0,0,0");
          }

          MP.paintRepaint();
          Gm.SOUND.sePlay("enter");
        } else {
          // An empty name returns to the edge-of-town menu just as Escape does.
          Gm.TOWN.selectAction("edgeOfTown," + Gm.TOWN.getValue("menuSel") + ",0,0");
          Gm.SOUND.sePlay("cancel");
        }
      } else if(mode.equals("trainingChangeName")) {

        MP.clear("text");
        TXT.setEnabled(false);
        TXT.setVisible(false);
        requestFocusInWindow();
        value = TXT.getText();
        TXT.setText("");

        String value2 = Gm.h_kanaToZ_kana(value);
        String value3 = Gm.replaceStr(value2, "<br>", "");

        if(!value3.equals("")) {
          StringBuffer sb = new StringBuffer(value3);
          while(MP.strCount(sb.toString()) > 20) {
            int len = sb.length();
            sb.delete(len-1, len);
          }

          value3 = sb.toString();
          boolean nameOk = true;
          int pcMax = Gm.getPcMax();
          for(int i = 0; i < pcMax; i++) {
            if(value3.equals(Gm.PC[Gm.getPcNum(i)].getName())) {
              nameOk = false;
              break;
            }
          }
          // A unique name is set on the target character and the training list comes back; a taken
          // name waits for a key and then reopens the rename for the same TargetNum.
          if(nameOk) {
            Gm.PC[Gm.getPcNum(TargetNum)].setName(value3);
            Gm.TOWN.selectAction("training,3,0,0");
          } else {
            MP.set("text", Gm.DEFAULT_MESAGE.get("SAME_NAME") + "<>center<>5<>-1");
            MP.set("keyInputWait", "town<>trainingChangeName," + TargetNum + ",0,0");
            MP.paintRepaint();
          }
          Gm.SOUND.sePlay("enter");
        } else {
          Gm.TOWN.selectAction("training,3,0,0");
          Gm.SOUND.sePlay("cancel");
        }
        // Returning here keeps the rename from falling through to the code after the branches.
        return;
      } else if(entry && Gm.getValueBoolean("debugCommand")) {

        int activeParty = Gm.getActiveParty();
        if(activeParty > -1 && Gm.PARTY[activeParty].getMemberNum() == 0) {
          activeParty = -1;
        }
        String[] cmd = null;
        value = TXT.getText();
        TXT.setText("");

        String value2 = Gm.h_kanaToZ_kana(value);
        String value3 = Gm.replaceStr(value2, "<br>", "");

        // A quoted part ('...') is kept as one argument; digits outside it become the third argument
        String str = "";
        String str2 = "";
        String str3 = "";
        // Example: title 'Hero' 2 gives str 'Hero' with its quotes, str2 "2" (the digits after the
        // last quote), and value3 "title ", the text before the first quote.
        if(value3.matches("^[^']*'.*'[^']*$")) {
          str = Gm.replaceStr(value3, "^[^']*('.*')[^']*$","$1");
          str2 = Gm.replaceStr(value3, "^[^']*'.*'([^']*)$","$1");
          str2 = Gm.replaceStr(str2, " ", "");
          str2 = Gm.replaceStr(str2, "[^0-9]", "");

          str3 = Gm.replaceStr(value3, "'[^']+$", "'");
          value3 = Gm.replaceStr(str3, "^([^']*)'.*'[^']*$","$1");
        }

        // Runs of spaces collapse to one and edge spaces go, then the quoted part is added back as
        // one word; the example becomes title 'Hero'.
        value3 = Gm.replaceStr(value3, " +", " ");
        value3 = Gm.replaceStr(value3, "^ ", "");
        value3 = Gm.replaceStr(value3, " $", "");
        if(!str.equals("")) {
          value3 = value3 + " " + str;
        }

        // copyOf pads or cuts the split to exactly three entries; words past the third are dropped
        // and missing ones arrive as null.
        cmd = value3.split(" ");
        cmd = java.util.Arrays.copyOf(cmd, 3);
        // Nulls become empty strings, and any entry holding a quote is replaced by the whole
        // quoted part; when that is the second entry, the third becomes the digits after the quote
        // and the loop stops. The example gives title, 'Hero' and 2.
        for(int i = 0, iMax = cmd.length; i < iMax; i++) {
          if(cmd[i] == null) {
            cmd[i] = "";
          }
          if(cmd[i].indexOf("'") > -1) {
            cmd[i] = str;
            if(i == 1) {
              cmd[2] = str2;
              break;
            }
          }
        }
        // Numeric arguments pass through MP.strCut with 12 characters for gold, exp and marks,
        // parsed as long below, and 9 otherwise, parsed as int; a string of at most 9 digits
        // always fits an int and at most 12 always fits a long.
        if(cmd[0].matches("gold|exp|marks")) {
          if(cmd[1].matches("[0-9]+")) {
            cmd[1] = MP.strCut(cmd[1], 12);
          }
        } else {
          if(cmd[1].matches("[0-9]+")) {
            cmd[1] = MP.strCut(cmd[1], 9);
          }
        }
        if(cmd[2].matches("[0-9]+")) {
          cmd[2] = MP.strCut(cmd[2], 9);
        }

        // An empty command closes the field like Escape does.
        if(value3.equals("")) {
          TXT.setEnabled(false);
          TXT.setVisible(false);
          requestFocusInWindow();
          Gm.setValueBoolean("debugCommand",false);
          if(!MP.getValueStr("partyStatus").equals("") && activeParty > 0) {
            Gm.PARTY[activeParty].statusSet();
          }
          MP.paintRepaint();
        } else {
          if(cmd[0].equals("test")) {
          } else if(cmd[0].equals("cal")) {
            // The text after "cal " has conditions filled in for the active party, is evaluated,
            // and the result is printed cut to an int.
            String calStr = Gm.replaceStr(value3, "^cal ", "");
            calStr = Gm.conditionReplace(calStr, activeParty);
            System.out.println((int)Gm.strCalculation(calStr));
          } else if(cmd[0].equals("memory")) {
            System.out.println(Gm.getMemoryInfo());
          } else if(cmd[0].equals("sound")) {
            Gm.SOUND.sePlay(cmd[1]);
          
          } else if(cmd[0].equals("map")) {
            // "map on" or "map off" sets every checked-space cell over index ranges 10, 16, 20 and
            // 20, then returns with no repaint.
            if(cmd[1].equals("on")) {
              for(int i = 0; i < 10; i++) { 
                for(int ii = 0; ii < 16; ii++) {
                  for(int iii = 0; iii < 20; iii++) {
                    for(int iiii = 0; iiii < 20; iiii++) { 
                      Gm.DUNGEON.setCheckedSpace(i,ii,iii,iiii,true);
                    }
                  }
                }
              }
              return;
            } else if(cmd[1].equals("off")) {
              for(int i = 0; i < 10; i++) { 
                for(int ii = 0; ii < 16; ii++) {
                  for(int iii = 0; iii < 20; iii++) {
                    for(int iiii = 0; iiii < 20; iiii++) { 
                      Gm.DUNGEON.setCheckedSpace(i,ii,iii,iiii,false);
                    }
                  }
                }
              }
              return;
            }

          } else if(cmd[0].equals("flag")) {

            // "flag N M" sets game flag N: M 0 clears, 1 sets, 2 flips it; N must be below the
            // flag count, else nothing happens.
            if(cmd[1].matches("[0-9]+") && cmd[2].matches("[012]")) {
              int flg = Integer.parseInt(cmd[1]);
              int gLen = Gm.getLength("gameFlag");
              if(flg > -1 && flg < gLen) {
                boolean switchFlg = true;
                int c2 = Integer.parseInt(cmd[2]);
                if(c2 == 0) {
                  switchFlg = false;
                } else if(c2 == 1) {
                  switchFlg = true;
                } else if(Gm.getValueBoolean("gameFlag", flg)) {
                  switchFlg = false;
                } else {
                  switchFlg = true;
                }
                Gm.setValueBoolean("gameFlag", flg, switchFlg);
              }

            } else if(cmd[1].matches("[0-9]+")) {
              int flg = Integer.parseInt(cmd[1]);
              int gLen = Gm.getLength("gameFlag");
              if(flg > -1 && flg < gLen) {
                StringBuffer dbgflag = new StringBuffer("Flag[");
                dbgflag.append(String.valueOf(flg));
                dbgflag.append("]: ");
                dbgflag.append(String.valueOf(Gm.getValueBoolean("gameFlag", flg)));
                System.out.println(dbgflag.toString());
              }
            } else {
              StringBuffer dbgflag = new StringBuffer("Flag whose value is true: ");
              int count = 0;
              int gLen = Gm.getLength("gameFlag");
              for(int i = 0; i < gLen; i++) {
                if(Gm.getValueBoolean("gameFlag", i)) {
                  if(count > 0) {
                    dbgflag.append(",");
                  }
                  dbgflag.append(String.valueOf(i));
                  count += 1;
                }
              }
              if(count == 0) {
                dbgflag.append("none");
              }
              System.out.println(dbgflag.toString());
            }
          } else if(cmd[0].equals("monsterFlag")) {

            // Monster flags take the same N and M forms, checked against the monster count; "all"
            // applies M to every monster.
            if(cmd[1].matches("[0-9]+") && cmd[2].matches("[012]")) {
              int flg = Integer.parseInt(cmd[1]);
              int gLen = Gm.MONSTER_DATA.length;
              if(flg > -1 && flg < gLen) {
                boolean switchFlg = true;
                int c2 = Integer.parseInt(cmd[2]);
                if(c2 == 0) {
                  switchFlg = false;
                } else if(c2 == 1) {
                  switchFlg = true;
                } else if(Gm.getValueBoolean("monsterFlag", flg)) {
                  switchFlg = false;
                } else {
                  switchFlg = true;
                }
                Gm.setValueBoolean("monsterFlag", flg, switchFlg);
              }

            } else if(cmd[1].matches("all") && cmd[2].matches("[012]")) {
              int gLen = Gm.MONSTER_DATA.length;
              for(int i = 0; i < gLen ; i++) {
                boolean switchFlg = true;
                int c2 = Integer.parseInt(cmd[2]);
                if(c2 == 0) {
                  switchFlg = false;
                } else if(c2 == 1) {
                  switchFlg = true;
                } else if(Gm.getValueBoolean("monsterFlag", i)) {
                  switchFlg = false;
                } else {
                  switchFlg = true;
                }
                Gm.setValueBoolean("monsterFlag", i, switchFlg);
              }
            }
          } else if(cmd[0].equals("itemFlag")) {
            // Item flags follow the same pattern, checked against the item count.
            if(cmd[1].matches("[0-9]+") && cmd[2].matches("[012]")) {
              int flg = Integer.parseInt(cmd[1]);
              int gLen = Gm.ITEM.length;
              if(flg > -1 && flg < gLen) {
                boolean switchFlg = true;
                int c2 = Integer.parseInt(cmd[2]);
                if(c2 == 0) {
                  switchFlg = false;
                } else if(c2 == 1) {
                  switchFlg = true;
                } else if(Gm.getValueBoolean("itemFlag", flg)) {
                  switchFlg = false;
                } else {
                  switchFlg = true;
                }
                Gm.setValueBoolean("itemFlag", flg, switchFlg);
              }

            } else if(cmd[1].matches("all") && cmd[2].matches("[012]")) {
              int gLen = Gm.ITEM.length;
              for(int i = 0; i < gLen ; i++) {
                boolean switchFlg = true;
                int c2 = Integer.parseInt(cmd[2]);
                if(c2 == 0) {
                  switchFlg = false;
                } else if(c2 == 1) {
                  switchFlg = true;
                } else if(Gm.getValueBoolean("itemFlag", i)) {
                  switchFlg = false;
                } else {
                  switchFlg = true;
                }
                Gm.setValueBoolean("itemFlag", i, switchFlg);
              }
            }
          } else if(cmd[0].equals("view")) {
            if(DebugView) {
              DebugView = false;
            } else {
              DebugView = true;
            }
          } else if(cmd[0].equals("itemList")) {
            // The second argument is a range read by numScope; each line shows the index with
            // three digits via Gm.digitMatchZero and both item names.
            int[] sc = numScope(cmd[1], Gm.ITEM.length);
            StringBuffer sb = new StringBuffer("[Item List]");
            for(int i = sc[0]; i < sc[1]; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
              sb.append(Gm.ITEM[i].NAME + " (");
              sb.append(Gm.ITEM[i].NAME_UNDECIDED + ")");
            }
            System.out.println(sb.toString());
          } else if(cmd[0].equals("itemFlagList")) {
            int[] sc = numScope(cmd[1], Gm.ITEM.length);
            StringBuffer sb = new StringBuffer("[Item Flag List]");
            // Items whose flag is false still get their numbered line, left without names.
            for(int i = sc[0]; i < sc[1]; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
              if(Gm.getValueBoolean("itemFlag", i)) {
                sb.append(Gm.ITEM[i].NAME + " (");
                sb.append(Gm.ITEM[i].NAME_UNDECIDED + ")");
              }
            }
            System.out.println(sb.toString());
          } else if(cmd[0].equals("monsterList")) {
            // Monster lines show the name at index 1 first and the one at index 0 in brackets.
            int[] sc = numScope(cmd[1], Gm.MONSTER_DATA.length);
            StringBuffer sb = new StringBuffer("[Monster List]");
            for(int i = sc[0]; i < sc[1]; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
              sb.append(Gm.MONSTER_DATA[i].NAME[1] + " (");
              sb.append(Gm.MONSTER_DATA[i].NAME[0] + ")");
            }
            System.out.println(sb.toString());
          } else if(cmd[0].equals("monsterFlagList")) {
            int[] sc = numScope(cmd[1], Gm.MONSTER_DATA.length);
            StringBuffer sb = new StringBuffer("[Monster Flag List]");
            for(int i = sc[0]; i < sc[1]; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
              if(Gm.getValueBoolean("monsterFlag", i)) {
                sb.append(Gm.MONSTER_DATA[i].NAME[1] + " (");
                sb.append(Gm.MONSTER_DATA[i].NAME[0] + ")");
              }
            }
            System.out.println(sb.toString());
          } else if(cmd[0].equals("raceList")) {
            // The race and class lists print every entry with a two-digit index and its
            // abbreviation.
            StringBuffer sb = new StringBuffer("[Race List]");
            for(int i = 0, iMax = Gm.RACE.length; i < iMax; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 2) + ": ");
              sb.append(Gm.RACE[i] + " (");
              sb.append(Gm.RACE_ABBR[i] + ")");
            }
            System.out.println(sb.toString());
          } else if(cmd[0].equals("classList")) {
            StringBuffer sb = new StringBuffer("[Class List]");
            for(int i = 0, iMax = Gm.PC_CLASS.length; i < iMax; i++) {
              sb.append("\n" + Gm.digitMatchZero(i, 2) + ": ");
              sb.append(Gm.PC_CLASS[i] + " (");
              sb.append(Gm.PC_CLASS_ABBR[i] + ")");
            }
            System.out.println(sb.toString());
          }     else if(cmd[0].equals("stock")) {
            // "stock MODE RANGE" takes its range from the third argument; only items with STOCK_OK
            // change: init, initialize and reset restore FIRST_STOCK, full sets 120, and a number
            // is clamped to 0..99.
            int[] sc = numScope(cmd[2], Gm.ITEM.length);
            for(int i = sc[0]; i < sc[1]; i++) {

              if(cmd[1].matches("initialize|init|reset")) {
                if(Gm.ITEM[i].STOCK_OK) {
                  Gm.ITEM[i].setValue("stock", Gm.ITEM[i].FIRST_STOCK);
                }
              } else if(cmd[1].equals("full")) {
                if(Gm.ITEM[i].STOCK_OK) {
                  Gm.ITEM[i].setValue("stock", (byte)120);
                }
              } else if(cmd[1].matches("[0-9]+")) {
                if(Gm.ITEM[i].STOCK_OK) {
                  int num = Integer.parseInt(cmd[1]);
                  if(num < 0) {
                    num = 0;
                  } else if(num > 99) {
                    num = 99;
                  }
                  Gm.ITEM[i].setValue("stock", (byte)num);
                }
              }
            }
          } else if(activeParty > -1) {
            int memberNum = Gm.PARTY[activeParty].getMemberNum();
            // "item N F" gives the party item N; F is read only as a single digit, defaults to 1,
            // and any value above 0 becomes 1, so putItem always receives 0 or 1.
            if(cmd[0].equals("item")) {
              if(cmd[1].matches("[0-9]+")) {
                int num = Integer.parseInt(cmd[1]);
                if(num < Gm.ITEM.length) {
                  int identify = 1;
                  if(cmd[2].matches("[0-9]")) {
                    identify = Integer.parseInt(cmd[2]);
                  }
                  if(identify > 0) { identify = 1; }
                  Gm.PARTY[activeParty].putItem(num, identify);
                }
              }
            } else if(cmd[0].matches("heal|hp|hpMax|mp|mpMax|lv|abi|age|gold|exp|rip|marks|title|race|class|sex|ali|state|poison|dispell|sleep|spell|silence|restraint")) {

              int mCountSta = 0;
              int mCountEnd = 0;

              // heal and dispell take the member number as the first argument, the others as the second
              if(cmd[0].matches("heal|dispell")
                   && cmd[1].matches("[0-5]")) {
                // Example: "heal 3" heals only member 3 and, as "3" is not hp, mp or state,
                // restores everything; "hp 50 2" changes only member 2; "hp 50" changes all
                // memberNum members.
                mCountSta = Integer.parseInt(cmd[1]);
                mCountEnd = mCountSta + 1;
              } else if(cmd[2].matches("[0-5]")) {
                mCountSta = Integer.parseInt(cmd[2]);
                mCountEnd = mCountSta + 1;
              } else {
                mCountSta = 0;
                mCountEnd = memberNum;
              }
              if(cmd[0].equals("heal")) {
                for(int i = mCountSta; i < mCountEnd; i++){
                  int pcNum = Gm.PARTY[activeParty].getMember(i);

                  // heal hp restores hit points only, heal mp only magic points, heal state only
                  // conditions; any other second argument does all three.
                  int healMode = -1;
                  if(cmd[1].equals("hp")) {
                    healMode = 2;
                  } else if(cmd[1].equals("mp")) {
                    healMode = 1;
                  } else if(cmd[1].equals("state")) {
                    healMode = 0;
                  }

                  // A state above 3 also gets hp 1 before state returns to 0, so a revived
                  // character is not left at zero hit points; sleep, silence and noBreath are
                  // cleared only during battle.
                  if(healMode == 0 || healMode < 0) {
                    if(Gm.PC[pcNum].getValue("state") > 3) {
                      Gm.PC[pcNum].setValue("hp", 1);
                    }
                    Gm.PC[pcNum].setValue("state", 0);
                    Gm.PC[pcNum].setValue("poison", 0);
                    Gm.PC[pcNum].setValueBoolean("sealSpell", false);
                    Gm.PC[pcNum].setValue("sealSpellInt", 0);
                    if(Gm.BATTLE.getValueBoolean("battleMode")) {
                      Gm.PC[pcNum].setValue("asleep", 0);
                      Gm.PC[pcNum].setValue("silence", 0);
                      Gm.PC[pcNum].setValue("noBreath", 0);
                    }
                  }
                  // Magic points are refilled to their maximum for every spell kind and level, but
                  // only for a character whose state is below 4.
                  if((healMode == 1 || healMode < 0)
                       && Gm.PC[pcNum].getValue("state") < 4) {
                    for(int spellCount = 0; spellCount < Gm.SPELL_KIND; spellCount++) {
                      for(int lvCount = 0; lvCount < Gm.SPELL_LVMAX; lvCount++) {
                        Gm.PC[pcNum].setValue("mp",
                                                spellCount,
                                                lvCount,
                                                Gm.PC[pcNum].getValue("mpMax", spellCount, lvCount));
                      }
                    }
                  }
                  if(healMode == 2 || healMode < 0) {
                    Gm.PC[pcNum].hpPlus(99999);
                  }
                  Gm.PC[pcNum].check();
                }
              } else if(cmd[0].equals("sleep")) {
                // Sleep, silence and restraint exist only in battle; outside it the handler
                // returns without any repaint.
                if(!Gm.BATTLE.getValueBoolean("battleMode")) { return; }
                if(cmd[1].matches("-?[0-9]+")) {
                  int sleepVal = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    // 0 clears the counter and other values add to it; restraint is held at 0 or
                    // more, while sleep and silence may become negative.
                    if(sleepVal == 0) {
                      Gm.PC[pcNum].setValue("asleep", 0);
                    } else {
                      int sleep = Gm.PC[pcNum].getValue("asleep");
                      int s = sleepVal + sleep;
                      Gm.PC[pcNum].setValue("asleep", s);
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("silence")) {
                if(!Gm.BATTLE.getValueBoolean("battleMode")) { return; }
                if(cmd[1].matches("-?[0-9]+")) {
                  int silenceVal = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    if(silenceVal == 0) {
                      Gm.PC[pcNum].setValue("silence", 0);
                    } else {
                      int silence = Gm.PC[pcNum].getValue("silence");
                      int s = silenceVal + silence;
                      Gm.PC[pcNum].setValue("silence", s);
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("restraint")) {
                if(!Gm.BATTLE.getValueBoolean("battleMode")) { return; }
                if(cmd[1].matches("-?[0-9]+")) {
                  int restraintVal = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    if(restraintVal == 0) {
                      Gm.PC[pcNum].setValue("noBreath", 0);
                    } else {
                      int restraint = Gm.PC[pcNum].getValue("noBreath");
                      int s = restraintVal + restraint;
                      if(s < 0) { s = 0; }
                      Gm.PC[pcNum].setValue("noBreath", s);
                    }
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("hp")) {
                // hp adds the signed amount through hpPlus, while hpMax adds it to the stored
                // maximum directly.
                if(cmd[1].matches("-?[0-9]+")) {
                  int fillNum = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    Gm.PC[pcNum].hpPlus(fillNum);
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("hpMax")) {
                if(cmd[1].matches("-?[0-9]+")) {
                  int fillNum = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    int hpMax = Gm.PC[pcNum].getValue("hpMax");
                    Gm.PC[pcNum].setValue("hpMax", hpMax + fillNum);
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("mp")) {
                // The argument is N, or DIGITS,N where the first digit picks a spell kind and the
                // second a level, each clamped to the last valid index. Example: "mp 23,-5" takes
                // 5 from kind 2, level 3; "mp 2,-5" covers every level of kind 2.
                if(cmd[1].matches("([0-9]+,)?-?[0-9]+")) {
                  int spSta = 0;
                  int spEnd = Gm.SPELL_KIND;
                  int lvSta = 0;
                  int lvEnd = Gm.SPELL_LVMAX;
                  int fillNum = 0;
                  if(cmd[1].indexOf(",") > -1) {
                    String[] args = cmd[1].split(",");
                    int sp = Integer.parseInt(String.valueOf(args[0].charAt(0)));
                    if(sp >= spEnd) {
                      sp = spEnd - 1;
                    }
                    spSta = sp;
                    spEnd = sp + 1;
                    if(args[0].length() > 1) {
                      int lv = Integer.parseInt(String.valueOf(args[0].charAt(1)));
                      if(lv >= lvEnd) {
                        lv = lvEnd - 1;
                      }
                      lvSta = lv;
                      lvEnd = lv + 1;
                    }
                    fillNum = Integer.parseInt(args[1]);
                  } else {
                    fillNum = Integer.parseInt(cmd[1]);
                  }
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    for(int spCount = spSta; spCount < spEnd; spCount++) {
                      for(int lvCount = lvSta; lvCount < lvEnd; lvCount++) {
                        int mp = Gm.PC[pcNum].getValue("mp", spCount, lvCount);
                        Gm.PC[pcNum].setValue("mp", spCount, lvCount, mp + fillNum);
                      }
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("mpMax")) {
                // mpMax reads the same argument forms as mp but changes the maximum values
                // instead.
                if(cmd[1].matches("([0-9]+,)?-?[0-9]+")) {
                  int spSta = 0;
                  int spEnd = Gm.SPELL_KIND;
                  int lvSta = 0;
                  int lvEnd = Gm.SPELL_LVMAX;
                  int fillNum = 0;
                  if(cmd[1].indexOf(",") > -1) {
                    String[] args = cmd[1].split(",");
                    int sp = Integer.parseInt(String.valueOf(args[0].charAt(0)));
                    if(sp >= spEnd) {
                      sp = spEnd - 1;
                    }
                    spSta = sp;
                    spEnd = sp + 1;
                    if(args[0].length() > 1) {
                      int lv = Integer.parseInt(String.valueOf(args[0].charAt(1)));
                      if(lv >= lvEnd) {
                        lv = lvEnd - 1;
                      }
                      lvSta = lv;
                      lvEnd = lv + 1;
                    }

                    fillNum = Integer.parseInt(args[1]);
                  } else {
                    fillNum = Integer.parseInt(cmd[1]);
                  }
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    for(int spCount = spSta; spCount < spEnd; spCount++) {
                      for(int lvCount = lvSta; lvCount < lvEnd; lvCount++) {
                        int mp = Gm.PC[pcNum].getValue("mpMax", spCount, lvCount);
                        Gm.PC[pcNum].setValue("mpMax", spCount, lvCount, mp + fillNum);
                      }
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("spell")) {
                // The argument is B or DIGITS,B with up to three digits for kind, level and row,
                // the row clamped below 6; setSpell receives true for B 1 and false for 0, and
                // only slots whose Gm.SPELL name is not empty are touched.
                if(cmd[1].matches("([0-9]+,)?[01]")) {
                  boolean spellInt = false;
                  int spSta = 0;
                  int spEnd = Gm.SPELL_KIND;
                  int lvSta = 0;
                  int lvEnd = Gm.SPELL_LVMAX;
                  int roSta = 0;
                  int roEnd = 6;

                  if(cmd[1].indexOf(",") > -1) {
                    String[] args = cmd[1].split(",");
                    int sp = Integer.parseInt(String.valueOf(args[0].charAt(0)));
                    if(sp >= spEnd) {
                      sp = spEnd - 1;
                    }
                    spSta = sp;
                    spEnd = sp + 1;
                    if(args[0].length() > 1) {
                      int lv = Integer.parseInt(String.valueOf(args[0].charAt(1)));
                      if(lv >= lvEnd) { lv = lvEnd - 1; }
                      lvSta = lv;
                      lvEnd = lv + 1;
                    }
                    if(args[0].length() > 2) {
                      int rs = Integer.parseInt(String.valueOf(args[0].charAt(2)));
                      if(rs >= roEnd) { rs = roEnd - 1; }
                      roSta = rs;
                      roEnd = rs + 1;
                    }
                    if(args[1].equals("1")) { spellInt = true; }
                  } else {
                    if(cmd[1].equals("1")) { spellInt = true; }
                  }
                  
                  for(int i = mCountSta; i < mCountEnd; i++){

                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    for(int spCount = spSta; spCount < spEnd; spCount++) {
                      for(int lvCount = lvSta; lvCount < lvEnd; lvCount++) {
                        for(int roCount = roSta; roCount < roEnd; roCount++) {
                          if(!Gm.SPELL[spCount][lvCount][roCount].equals("")) {
                            Gm.PC[pcNum].setSpell(spCount,lvCount,roCount,spellInt);
                          }
                        }
                      }
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("lv")) {

                // Gains above 999 become 1000. A positive change goes through levelUp; a negative
                // one sets the level, no lower than 1, and calls drainCheck with the old level.
                // Example: level 5 with "lv -10" ends at level 1.
                if(cmd[1].matches("-?[0-9]+")) {
                  int fillNum = Integer.parseInt(cmd[1]);
                  if(fillNum > 999) {
                    fillNum = 1000;
                  }
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    if(fillNum > 0) {
                      int level = Gm.PC[pcNum].getValue("level");
                      Gm.PC[pcNum].levelUp(level + fillNum);
                    } else if(fillNum < 0) {
                      int level = Gm.PC[pcNum].getValue("level");
                      if((level + fillNum) < 1) {
                        Gm.PC[pcNum].setValue("level", 1);
                      } else {
                        Gm.PC[pcNum].setValue("level", level + fillNum);
                      }
                      Gm.PC[pcNum].drainCheck(level);
                    }
                      // After either change, a state above 3 forces hp to 0.
                      if(Gm.PC[pcNum].getValue("state") > 3) {
                        Gm.PC[pcNum].setValue("hp", 0);
                      }
                      Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("gold")) {
                // Gold and marks accept signed amounts, while exp accepts only digits, so
                // experience can only be added; all three are summed as long.
                if(cmd[1].matches("-?[0-9]+")) {
                  long gold = Long.parseLong(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    long fillNum = gold + Gm.PC[pcNum].getValueLong("gold");
                    Gm.PC[pcNum].setValueLong("gold", fillNum);
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("exp")) {
                if(cmd[1].matches("[0-9]+")) {
                  long exp = Long.parseLong(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    long fillNum = exp + Gm.PC[pcNum].getValueLong("exp");
                    Gm.PC[pcNum].setValueLong("exp", fillNum);
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("age")) {
                if(cmd[1].matches("-?[0-9]+")) {
                  int age = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    int ageNow = Gm.PC[pcNum].getValue("age");
                    Gm.PC[pcNum].setValue("age", ageNow + age);
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("rip")) {
                if(cmd[1].matches("-?[0-9]+")) {
                  int rip = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    int ripNow = Gm.PC[pcNum].getValue("rip");
                    Gm.PC[pcNum].setValue("rip", ripNow + rip);
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("marks")) {
                if(cmd[1].matches("-?[0-9]+")) {

                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    long fillNum = Long.parseLong(cmd[1]) + Gm.PC[pcNum].getValueLong("marks");
                    Gm.PC[pcNum].setValueLong("marks", fillNum);
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("title")) {
                // The title must be quoted; quotes, commas and "<>" are removed, the text passes
                // through MP.strCut with 6, and a title of only spaces becomes empty.
                if(cmd[1].matches("'.*'")) {
                  String fillStr = Gm.replaceStr(cmd[1], "^'(.*)'$", "$1");
                  fillStr = Gm.replaceStr(fillStr, "(,|<>)", "");
                  fillStr = MP.strCut(fillStr, 6);
                  fillStr = Gm.replaceStr(fillStr, "^ +$", "");
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);                   
                    Gm.PC[pcNum].setValueStr("title", fillStr);
                  }
                }

              } else if(cmd[0].equals("abi")) {
                // A number is added to every ability; "min" sets each ability to the race plus sex
                // base, and "max" to that base plus ABILITY_MAX, or to ABILITY_MAX alone when
                // ABILITY_FIX is set.
                if(cmd[1].matches("-?[0-9]+")) {

                  int fillNum = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    for(int abiCount = 0, abiMax = Gm.ABILITY.length; abiCount < abiMax; abiCount++) {
                      Gm.PC[pcNum].setValue("ability", abiCount, fillNum + Gm.PC[pcNum].getValue("ability", abiCount));
                    }
                    Gm.PC[pcNum].check();
                  }
                } else if(cmd[1].equals("max")
                            || cmd[1].equals("min")) {

                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);         
                    for(int abiCount = 0, abiMax = Gm.ABILITY.length; abiCount < abiMax; abiCount++) {
                      int abiValue = 0;
                      if(cmd[1].equals("max")) {
                        if(Gm.ABILITY_FIX) {
                          abiValue = Gm.ABILITY_MAX;
                        } else {
                          abiValue = Gm.RACE_ABI[Gm.PC[pcNum].getValue("race")][abiCount]
                                       + Gm.ABILITY_SEX[Gm.PC[pcNum].getValue("sex")][abiCount]
                                       + Gm.ABILITY_MAX;
                        }
                      } else {
                        abiValue = Gm.RACE_ABI[Gm.PC[pcNum].getValue("race")][abiCount]
                                     + Gm.ABILITY_SEX[Gm.PC[pcNum].getValue("sex")][abiCount];
                      }
                      Gm.PC[pcNum].setValue("ability", abiCount, abiValue);
                    }
                    Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("race")) {
                // An index beyond the race or class table ends the handler at once; a valid change
                // resets nextUpExp to -1 for each member before check.
                if(cmd[1].matches("[0-9]+")) {
                  int fillNum = Integer.parseInt(cmd[1]);
                  if(fillNum >= Gm.RACE.length) {
                    return;
                  }
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    Gm.PC[pcNum].setValue("race", fillNum);
                      Gm.PC[pcNum].setValueLong("nextUpExp", -1);
                      Gm.PC[pcNum].check();
                  }
                }

              } else if(cmd[0].equals("class")) {
                if(cmd[1].matches("[0-9]+")) {
                  int fillNum = Integer.parseInt(cmd[1]);
                  if(fillNum >= Gm.PC_CLASS.length) {
                    return;
                  }
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    Gm.PC[pcNum].setValue("pcClass", fillNum);
                      Gm.PC[pcNum].setValueLong("nextUpExp", -1);
                      Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("sex")) {
                // Sex accepts M, m or 0 for 0 and F, f or 1 for 1; alignment maps G, N and E, in
                // either case, or 0, 1 and 2, to 0, 1 and 2.
                if(cmd[1].matches("[MFmf01]")) {
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    if(cmd[1].matches("[Mm0]")) {
                      Gm.PC[pcNum].setValue("sex", 0);
                    } else {
                      Gm.PC[pcNum].setValue("sex", 1);
                    }
                  }
                }
              } else if(cmd[0].equals("ali")) {
                if(cmd[1].matches("[GNEgne012]")) {
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    if(cmd[1].matches("[Gg0]")) {
                      Gm.PC[pcNum].setValue("alignment", 0);
                    } else if(cmd[1].matches("[Nn1]")) {
                      Gm.PC[pcNum].setValue("alignment", 1);
                    } else {
                      Gm.PC[pcNum].setValue("alignment", 2);
                    }
                  }
                }
              } else if(cmd[0].equals("state")) {
                // States 0 to 6 are accepted; above 3 sets hp and poison to 0, and below 4 raises
                // hpMax and hp to at least 1 so the character stays consistent with its state.
                if(cmd[1].matches("[0-6]")) {
                  int stateCode = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);
                    Gm.PC[pcNum].setValue("state", stateCode);
                    if(stateCode > 3) {
                      Gm.PC[pcNum].setValue("hp", 0);
                      Gm.PC[pcNum].setValue("poison", 0);
                    }
                    if(Gm.PC[pcNum].getValue("state") < 4) {
                      if(Gm.PC[pcNum].getValue("hpMax") < 1) {
                        Gm.PC[pcNum].setValue("hpMax", 1);
                      }
                      if(Gm.PC[pcNum].getValue("hp") < 1) {
                        Gm.PC[pcNum].setValue("hp", 1);
                      }
                    }
                    Gm.PC[pcNum].check();
                  }
                }
              } else if(cmd[0].equals("poison")) {
                if(cmd[1].matches("-?[0-9]+")) {
                  int poisonVal = Integer.parseInt(cmd[1]);
                  for(int i = mCountSta; i < mCountEnd; i++){
                    int pcNum = Gm.PARTY[activeParty].getMember(i);

                    // Poison changes only characters whose state is below 4; 0 clears it and other
                    // values add to it.
                    if(Gm.PC[pcNum].getValue("state") < 4) {
                      if(poisonVal == 0) {
                        Gm.PC[pcNum].setValue("poison", 0);
                      } else {
                        int poison = Gm.PC[pcNum].getValue("poison");
                        int s = poisonVal + poison;
                        Gm.PC[pcNum].setValue("poison", s);
                      }
                      Gm.PC[pcNum].check();
                    }
                  }
                }

              } else if(cmd[0].equals("dispell")) {
                // Slots are scanned up to the class's item count and the scan stops at the first
                // empty slot, marked by a negative item; each equip value of 2 is set to 0.
                for(int i = mCountSta; i < mCountEnd; i++){
                  int pcNum = Gm.PARTY[activeParty].getMember(i);

                  byte item = Gm.CLASS_ITEM[Gm.PC[pcNum].getValue("pcClass")];
                  for(int num = 0; num < item; num++){

                    if(Gm.PC[pcNum].getValue("item", num) < 0) {
                      break;
                    }
                    if(Gm.PC[pcNum].getValue("equip", num) == 2) {
                      Gm.PC[pcNum].setValue("equip", num, 0);
                    }
                  }
                  Gm.PC[pcNum].check();
                }
              }
              // After any member command the status display, when shown, and the picture are
              // refreshed.
              if(!MP.getValueStr("partyStatus").equals("")) {
                Gm.PARTY[activeParty].statusSet();
              }
              MP.paintRepaint();
            } else {
              return;
            }
          }
        }
      } else {
        // Size menu items carry digits as their command; the chosen side is saved, the maximized
        // flag is cleared, and resizing the frame fires componentResized, which saves the size
        // again from the real panel.
        if(c.matches("[0-9]+")) {
          SizeNow = Integer.parseInt(c);
          Gm.Size = SizeNow;
          Gm.Maximize = false;
          configSaved();
          setVisible(false);
          setSize(SizeNow + MarginX, SizeNow + MarginY);
          setVisible(true);
          MP.changeFontSize();
          setFontTextField(SizeNow);
          MP.paintRepaint();
        }
      }
    }
  }
  /**
   * Turns a range argument into a half-open pair {start, end} for loops over numMax entries,
   * clamping each bound to numMax - 1. Example with numMax 100: "10-20" gives {10, 21}, "150-"
   * gives {99, 100}, "-5" gives {0, 6}, "7" gives {7, 8}, and any other text, empty included,
   * gives {0, 100}; "20-10" gives {20, 11}, so the loop runs zero times.
   */
  private int[] numScope(String c, int numMax) {

    int start = 0;
    int end   = 0;
    if(c.matches("[0-9]+-[0-9]+")) {
      start = Integer.parseInt(Gm.replaceStr(c, "([0-9]+)-[0-9]+", "$1"));
      if(start < 0) {
        start = 0;
      } else if(start >= numMax) {
        start = numMax -1;
      }
      end =  Integer.parseInt(Gm.replaceStr(c, "[0-9]+-([0-9]+)", "$1"));
      if(end < 0) {
        end = 0;
      } else if(end >= numMax) {
        end = numMax -1;
      }
      end++;
    } else if(c.matches("[0-9]+-")) {
      start = Integer.parseInt(Gm.replaceStr(c, "([0-9]+)-", "$1"));
      if(start < 0) {
        start = 0;
      } else if(start >= numMax) {
        start = numMax -1;
      }
      end = numMax;
    } else if(c.matches("-[0-9]+")) {
      end =  Integer.parseInt(Gm.replaceStr(c,"-([0-9]+)","$1"));
      if(end < 0) {
        end = 0;
      } else if(end >= numMax) {
        end = numMax -1;
      }
      end++;
    } else if(c.matches("[0-9]+")){
      start = Integer.parseInt(c);
      if(start < 0) {
        start = 0;
      } else if(start >= numMax) {
        start = numMax -1;
      }
      end = start + 1;
    }else{
      start = 0;
      end = numMax;
    }
    return (new int[]{start, end});
  }
  /**
   * Set before a rename starts, so that Enter and a taken-name retry both refer to the same
   * character.
   */
  public void setTargetNum(int targetNum){
    TargetNum = targetNum;
  }
  public int getTargetNum(){
    return TargetNum;
  }
  /**
   * Only "sizeNow" is written; any other key is ignored.
   */
  public void setValue(String inf, int num){
    if(inf.equals("sizeNow")) { SizeNow = num; }
  }
  /**
   * String keys select SizeNow, MarginX or MarginY; an unknown key returns 0, which callers cannot
   * tell apart from a real zero.
   */
  public int getValue(String inf){
    if(inf.equals("sizeNow")) { return SizeNow; }
    if(inf.equals("marginX")) { return MarginX; }
    if(inf.equals("marginY")) { return MarginY; }
    return 0;
  }
}
