/*
 * Draws the start screen: three difficulty levels centred on the canvas and a bottom bar whose
 * label opens a pop-up list of four actions in the lower-left third. Key and pointer handlers
 * share the selection fields and the menuOpen flag. While the pop-up is closed, input moves or
 * fires the difficulty selection; while it is open, input moves or fires the pop-up selection.
 * Firing the first action fetches a puzzle on a background thread and passes the text to the
 * midlet's loadGame, and a failure sets statusMessage instead.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas
    extends Canvas {
  private sm_midlet midlet;

  private String[] difficulties;
  private String[] menuItems;
  private int selectedDifficulty;
  private int difficultyCount;
  /**
   * Text for a white box above the bottom bar, where an empty string means no box. paint empties
   * it after each draw, so a message appears for one paint only.
   */
  private String statusMessage;

  private int highlightColor = 0xFFFF00;
  private int normalColor = 0xE2E2E2;

  private int menuHighlightColor = 0x0000FF;
  private int menuNormalColor = 0x1F1F1F;

  private boolean menuOpen = false;

  private int selectedMenuItem = 0;
  private int menuItemCount = 4;

  /**
   * Vertical distance between difficulty rows, set once in the constructor from the canvas height;
   * a height of 300 with three levels gives 300 / 6 = 50.
   */
  private int itemSpacing;

  public MenuCanvas(sm_midlet tempMidlet) {
    midlet = tempMidlet;
    statusMessage = "";
    selectedDifficulty = 0;
    difficultyCount = 3;
    difficulties = new String[difficultyCount];
    difficulties[0] = "Easy";
    difficulties[1] = "Intermediate";
    difficulties[2] = "Difficult";
    menuItems = new String[menuItemCount];
    menuItems[0] = "New";
    menuItems[1] = "Upgrade";
    menuItems[2] = "About";
    menuItems[3] = "Exit";
    itemSpacing = getHeight() / (2 * difficultyCount);
  }

  protected final void paint(Graphics g) {
    g.setColor(menuNormalColor);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setColor(normalColor);
    g.fillRect(0, getHeight() - Font.getDefaultFont().getHeight(), getWidth(),
               Font.getDefaultFont().getHeight());

    g.setColor(menuNormalColor);
    g.drawString("Menu(*)", 5, (getHeight()) - Font.getDefaultFont().getHeight(),
                 Graphics.LEFT | Graphics.TOP);

    if (menuOpen) {
      g.setColor(normalColor);
      // The panel starts menuItemCount + 2 font heights above the bottom and ends one font height
      // above it, so it sits just over the bottom bar; with font 16 and height 300 it covers y 204
      // to 284.
      g.fillRect(0,
                 getHeight() -
                 (menuItemCount + 2) * Font.getDefaultFont().getHeight(),
                 getWidth() / 3,
                 (menuItemCount + 1) * Font.getDefaultFont().getHeight());

      for (int counter = 0; counter < menuItemCount; counter++) {
        if (counter == selectedMenuItem) {
          g.setColor(menuHighlightColor);
        }
        else {
          g.setColor(menuNormalColor);
        }
        // Row counter starts at height - (6 - counter) * fontHeight, so with the numbers above the
        // four rows start at 204, 220, 236 and 252.
        g.drawString(menuItems[counter],
                     getWidth() / 6 -
                     Font.getDefaultFont().stringWidth(menuItems[counter]) / 2,
                     getHeight() - (menuItemCount + 2 - counter) *
                     Font.getDefaultFont().getHeight(),
                     Graphics.LEFT | Graphics.TOP);
      }
    }

    for (int counter = 0; counter < difficultyCount; counter++) {
      if (counter == selectedDifficulty) {
        g.setColor(highlightColor);
      }
      else {
        g.setColor(normalColor);
      }

      // The middle index (difficultyCount - 1) / 2 = 1 sits at height / 2, with the others
      // itemSpacing above and below; height 300 puts the rows at 100, 150 and 200.
      g.drawString(difficulties[counter],
                   getWidth() / 2 -
                   Font.getDefaultFont().stringWidth(difficulties[counter]) / 2,
                   getHeight() / 2 +
                   (counter - (difficultyCount - 1) / 2) * itemSpacing,
                   Graphics.LEFT | Graphics.TOP);

    }

    if (!statusMessage.equals("")) {

      //drawing a message box and displaying the error message
      //in it if required
      g.setColor(0xFFFFFF);
      g.fillRect(0, getHeight() - 3 * Font.getDefaultFont().getHeight(),
                 getWidth(), 2 * Font.getDefaultFont().getHeight());
      g.setColor(0);
      g.drawString(statusMessage, 5,
                   getHeight() - 3 * Font.getDefaultFont().getHeight(),
                   Graphics.LEFT | Graphics.TOP);
    }
    statusMessage = "";
    // Every paint of this screen counts toward the midlet's advertisement counter.
    midlet.tickAdCounter();
  }

  private void performMenuAction(int actionIndex) {
    if (actionIndex == 0) {
      // The download runs on its own thread, so the event thread stays free for keys and paints,
      // and the level is the one selected when the game was asked for.
      final int level = selectedDifficulty;
      new Thread() {
        public void run() {
          StreamConnection connection = null;
          InputStream input = null;
          try {
            connection = (StreamConnection) Connector.open(
                "http://www.sudoku.example/game/getgame.php?level=" +
                level + "&version=" + midlet.version);
            input = connection.openInputStream();
            int bytesRead;
            StringBuffer buffer = new StringBuffer();
            while ( (bytesRead = input.read()) != -1) {
              buffer.append((char) (bytesRead));
            }
            // The server is asked for level 0 to 2, while loadGame receives 1 to 3.
            midlet.loadGame(buffer.toString(), (byte) (level + 1));

          }
          catch (Exception e) {
            // The next paint shows this text, and paint then clears it.
            statusMessage = "Network Error.";
            repaint();
            return;
          }
          finally {
            sm_midlet.closeRequest(input, connection);
          }
        }
      }.start();

    }
    else if (actionIndex == 1) {
      midlet.openUrl("http://www.sudoku.example/game/checkupgrade.php?version=" +
                     midlet.version);
    }
    else if (actionIndex == 2) {
      midlet.showAboutScreen();
    }
    else if (actionIndex == 3) {
      midlet.destroyApp(true);
    }
  }

  public final void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);

    // After toggling, the star key still reaches the checks below with its own game action.
    if (keyCode == KEY_STAR) { //KEY_STAR=42
      if (menuOpen) {
        menuOpen = false;
      }
      else {
        menuOpen = true;
      }
      repaint();
    }

    if (menuOpen == false) {
      if (action == FIRE) {
        performMenuAction(0);
        return;
      }
      else if (action == DOWN) {
        if (selectedDifficulty < difficultyCount - 1) {
          selectedDifficulty++;
        }
        repaint();
        return;
      }
      else if (action == UP) {
        if (selectedDifficulty > 0) {
          selectedDifficulty--;
        }
        repaint();
        return;
      }
    }
    else {
      if (action == FIRE) {
        // The pop-up closes after the action runs; for the first action that is as soon as the
        // download thread has started.
        performMenuAction(selectedMenuItem);
        menuOpen = false;
        return;
      }
      else if (action == DOWN) {
        if (selectedMenuItem < menuItemCount - 1) {
          selectedMenuItem++;
          repaint();
        }
        return;
      }
      else if (action == UP) {
        if (selectedMenuItem > 0) {
          selectedMenuItem--;
          repaint();
        }
        return;
      }
    }
  }

  public final void pointerPressed(int pointerX, int pointerY) {
    if (pointerY > (getHeight() - Font.getDefaultFont().getHeight()) &&
        pointerX < getWidth() / 3) {
      if (menuOpen) {
        menuOpen = false;
      }
      else {
        menuOpen = true;
      }
      repaint();
      return;
    }

    if (menuOpen == false) {

      int changeInSelection;
      int differenceFromMiddle = pointerY - (getHeight() / 2);
      if (differenceFromMiddle < 0) {
        // Adding or subtracting half a spacing before the truncating division rounds to the
        // nearest row: with spacing 50, a tap 40 above centre gives (-40 - 25) / 50 = -1, and one
        // 20 above gives -45 / 50 = 0.
        changeInSelection = (differenceFromMiddle - itemSpacing / 2) /
            itemSpacing;
      }
      else {
        changeInSelection = (differenceFromMiddle + itemSpacing / 2) /
            itemSpacing;
      }

      // A tap above the first row or below the last selects nothing.
      if (changeInSelection < -(difficultyCount - 1) / 2 ||
          changeInSelection > (difficultyCount - 1) / 2) {
        return;
      }
      // A tap on the row that is already selected starts that level; a tap on any other row only
      // moves the selection.
      if (selectedDifficulty == changeInSelection + (difficultyCount - 1) / 2) {
        performMenuAction(0);
      }
      else {
        selectedDifficulty = changeInSelection + (difficultyCount - 1) / 2;
      }
      repaint();

      return;
    }
    int adjustedPointerY = getHeight() - pointerY;
    if (adjustedPointerY < (menuItemCount + 2) * Font.getDefaultFont().getHeight() &&
        pointerX < getWidth() / 3) {
      // Distance down from the top row, divided by the font height, gives the row: with font 16
      // and height 300, a tap at y 225 gives adjusted 75 and (96 - 75) / 16 = 1, the second
      // action.
      int clickedMenuIndex = (menuItemCount + 2) *
          Font.getDefaultFont().getHeight() - adjustedPointerY;
      clickedMenuIndex = clickedMenuIndex /
          Font.getDefaultFont().getHeight();

      // A tap between the last row and the bottom bar gives 4 or 5 and is ignored.
      if (clickedMenuIndex < 0 || clickedMenuIndex >= menuItemCount) {
        return;
      }
      if (clickedMenuIndex == selectedMenuItem) {
        performMenuAction(clickedMenuIndex);
        menuOpen = false;
      }
      else {
        selectedMenuItem = clickedMenuIndex;
      }
      repaint();
      return;
    }
    else {
      // A tap outside the open pop-up closes it without running anything.
      menuOpen = false;
      repaint();
    }

  }
}
