import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the program's name, then, after a short pause, the main menu.
 */
public final class SplashScreen
    extends Canvas {
  private sm_midlet midlet;

  private int pause = 2000;

  public SplashScreen(sm_midlet tempMidlet) {
    midlet = tempMidlet;
  }

  protected final void showNotify() {
    new Timer().schedule(new TimerTask() {
      public void run() {
        midlet.showMenu();
      }
    }, pause);
  }

  protected final void paint(Graphics g) {
    g.setColor(0x1F1F1F);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setColor(0xFFFF00);
    g.drawString("Sudoku",
                 getWidth() / 2 - Font.getDefaultFont().stringWidth("Sudoku") / 2,
                 getHeight() / 2 - Font.getDefaultFont().getHeight() / 2,
                 Graphics.LEFT | Graphics.TOP);
  }
}
