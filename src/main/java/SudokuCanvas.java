/*
 * Shows a 9 by 9 puzzle board with a cursor, a bottom bar with menu and number-pad labels, and
 * pop-ups for a ten-slot number pad, a three-item menu and a one-line message. grid holds 0 for an
 * empty cell, 1 to 9 for a player's entry, and a given digit plus 10, so paint can tell the two
 * kinds apart and enterDigit refuses to overwrite givens. Key and pointer handlers move the cursor
 * or the open pop-up's selection and then repaint. Submitting sends the board to a server, whose
 * reply sets resultState, which colours the next paint's background, and the message text.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SudokuCanvas
    extends Canvas {

  private sm_midlet midlet;

  private int[][] grid;
  private String message = "";

  //screen dimensions
  private int width = getWidth();
  private int height = getHeight();

  //sizes of various cells
  private int lineWidth = 1;
  private int thickLineWidth = 2;
  /**
   * Nine cells share the width left after six 1-pixel and two 2-pixel separators; a width of 240
   * gives (240 - 10) / 9 = 25.
   */
  private int cellWidth = (width - 6 * lineWidth - 2 * thickLineWidth) / 9;
  /**
   * Two font heights stay free at the bottom, one for the bar and one for the pop-up row.
   */
  private int cellHeight = (height - 2 * Font.getDefaultFont().getHeight() - 6 *
                            lineWidth - 2 * thickLineWidth) / 9;

  //flags
  private boolean menuVisible = false;
  private boolean numpadVisible = false;
  private boolean messageVisible = false;

  private int cursorRow = 0;
  private int cursorCol = 0;

  private int menuItemCount = 3;

  private int numpadWidth = width - width / 5;
  private int menuItemHeight = Font.getDefaultFont().getHeight();
  private int menuWidth = width - width / 5;
  private int menuHeight = menuItemCount * Font.getDefaultFont().getHeight();
  /**
   * The number-pad strip starts at width / 10 and holds ten equal slots; a width of 240 gives a
   * strip 192 wide with slots of 19.
   */
  private int numpadCellWidth = numpadWidth / 10;

  private int moves = 0;

  private int level = 0;

  private int resultState = 0; // result code from the server, picks the background colour

  public SudokuCanvas(sm_midlet tempMidlet) {
    grid = new int[9][9];
    midlet = tempMidlet;
  }

  public final void loadPuzzle(byte[] tempGrid, byte tempLevel) {
    moves = 0;
    level = tempLevel;

    grid = new int[9][9];
    for (int topCounter = 0; topCounter < 9; topCounter++) {
      for (int leftCounter = 0; leftCounter < 9; leftCounter++) {
        // Zero bytes stay empty and every other byte is stored plus 10, marking it as a given;
        // tempGrid must hold at least 81 values in row order.
        if (tempGrid[topCounter * 9 + leftCounter] != 0) {
          grid[topCounter][leftCounter] = tempGrid[topCounter * 9 +
              leftCounter] + 10;
        }
      }
    }
    repaint();
  }

  /**
   * Pixels taken by the separators before cell cellNumber: cellNumber / 3 thick lines and the rest
   * thin. Cell 3 gives 1 * 2 + 2 * 1 = 4, cell 4 gives 2 + 3 = 5, and cell 9 gives 6 + 6 = 12.
   */
  private int cellOffset(int cellNumber) {
    return ( (cellNumber / 3) * thickLineWidth) +
        (cellNumber - (cellNumber / 3)) * lineWidth;
  }

  protected final void paint(Graphics g) {
    g.setColor(0xFFFFFF);

    //yellow background for result 1
    if (resultState == 1) {
      g.setColor(0xFFFF00);
    }
    //red background for result 2
    else if (resultState == 2) {
      g.setColor(0xFF0000);
    }
    //green background for result 3
    else if (resultState == 3) {
      g.setColor(0x00FF00);
    }

    // The colour chosen above lasts one paint only, because resultState is reset to 0 at the end
    // of paint.
    g.fillRect(0, 0, width, height);
    g.setColor(0x999999);
    for (int counter = 1; counter < 10; counter++) {
      if (counter % 3 == 0) {
        g.fillRect(0, cellHeight * counter + cellOffset(counter), width,
                   thickLineWidth);
      }
      else {
        g.fillRect(0, cellHeight * counter + cellOffset(counter), width,
                   lineWidth);
      }
    }
    for (int counter = 1; counter < 9; counter++) {
      if (counter % 3 == 0) {
        g.fillRect(cellWidth * counter + cellOffset(counter), 0, thickLineWidth,
                   height - 2 * Font.getDefaultFont().getHeight());
      }
      else {
        g.fillRect(cellWidth * counter + cellOffset(counter), 0, lineWidth,
                   height - 2 * Font.getDefaultFont().getHeight());
      }
    }
    for (int topCounter = 0; topCounter < 9; topCounter++) {
      for (int leftCounter = 0; leftCounter < 9; leftCounter++) {
        if (grid[topCounter][leftCounter] != 0) {
          int temp = grid[topCounter][leftCounter];
          // Givens are reduced back to 1 to 9 and drawn in black; player entries are drawn in
          // grey.
          if (grid[topCounter][leftCounter] > 9) {
            g.setColor(0x000000);
            temp = grid[topCounter][leftCounter] % 10;
          }
          else {
            g.setColor(0x999999);
          }
          g.drawString(String.valueOf(temp),
                       leftCounter * cellWidth + cellOffset(leftCounter) +
                       (cellWidth - Font.getDefaultFont().stringWidth(String.
              valueOf(temp))) / 2,
                       topCounter * cellHeight + cellOffset(topCounter) +
                       (cellHeight -
                        Font.getDefaultFont().getHeight()) / 2, 0);

        }
      }
    }
    g.setColor(0x0000FF);
    // The cursor fills its cell plus the separator after it; in column 2 with 25-pixel cells that
    // is 25 + 4 - 2 = 27 pixels, which takes in the thick line.
    g.fillRect(cursorCol * cellWidth + cellOffset(cursorCol),
               cursorRow * cellHeight + cellOffset(cursorRow),
               cellWidth + cellOffset(cursorCol + 1) - cellOffset(cursorCol),
               cellHeight + cellOffset(cursorRow + 1) - cellOffset(cursorRow));
    if (grid[cursorRow][cursorCol] != 0) {
      int temp = grid[cursorRow][cursorCol];
      if (grid[cursorRow][cursorCol] > 9) {
        temp = grid[cursorRow][cursorCol] % 10;
      }
      g.setColor(0xFFFFFF);
      g.drawString(String.valueOf(temp),
                   cursorCol * cellWidth + cellOffset(cursorCol) +
                   (cellWidth -
                    Font.getDefaultFont().stringWidth(String.valueOf(temp))) /
                   2,
                   cursorRow * cellHeight + cellOffset(cursorRow) +
                   (cellHeight -
                    Font.getDefaultFont().getHeight()) / 2, 0);

    }

    //draw a bar at the bottom
    g.setColor(0xcccccc);
    g.fillRect(0, height - Font.getDefaultFont().getHeight(), width,
               Font.getDefaultFont().getHeight());
    g.setColor(0x000000);
    //write the menu key and it's label
    g.drawString("Menu(*)",
                 (getWidth() / 2 -
                  Font.getDefaultFont().stringWidth("Menu(*)")) / 2,
                 height - Font.getDefaultFont().getHeight(),
                 Graphics.LEFT | Graphics.TOP);
    //keyboard key and it's label

    g.drawString("KeyBoard(#)",
                 width / 2 +
                 (getWidth() / 2 -
                  Font.getDefaultFont().stringWidth("KeyBoard(#)")) / 2,
                 height - Font.getDefaultFont().getHeight(),
                 Graphics.LEFT | Graphics.TOP);
    // The pop-ups are drawn after the board and bar so they cover them; the message box uses the
    // same row as the number pad.
    if (numpadVisible) {
      drawNumpad(g);
    }
    if (menuVisible) {
      drawMenu(g);
    }
    if (messageVisible) {
      g.setColor(0xcccccc);
      g.fillRect(width / 10, height - 2 * Font.getDefaultFont().getHeight(),
                 numpadWidth, menuItemHeight);
      g.setColor(0x000000);
      g.drawString(message, width / 10,
                   height - 2 * Font.getDefaultFont().getHeight(),
                   Graphics.LEFT | Graphics.TOP);
    }
    resultState = 0;
  }

  /**
   * Slot 0 is labelled C, and entering it writes 0, which empties the cell.
   */
  private static String numpadLabel(int digit) {
    if (digit == 0) {
      return "C";
    }
    else {
      return String.valueOf(digit);
    }
  }

  private void drawNumpad(Graphics g) {
    g.setColor(0xcccccc);
    g.fillRect(width / 10, height - 2 * Font.getDefaultFont().getHeight(),
               numpadWidth, menuItemHeight);
    g.setColor(0x000000);
    for (int counter = 0; counter < 10; counter++) {
      g.drawString(numpadLabel(counter),
                   width / 10 +
                   (numpadCellWidth -
                    Font.getDefaultFont().stringWidth(numpadLabel(counter))) /
                   2 + counter * numpadCellWidth,
                   height - Font.getDefaultFont().getHeight() - menuItemHeight +
                   2, Graphics.LEFT | Graphics.TOP);
    }
    g.setColor(0x0000FF);
    g.drawString(numpadLabel(numpadIndex),
                 width / 10 +
                 (numpadCellWidth -
                  Font.getDefaultFont().stringWidth(numpadLabel(numpadIndex))) /
                 2 + numpadIndex * numpadCellWidth,
                 height - Font.getDefaultFont().getHeight() - menuItemHeight + 2,
                 Graphics.LEFT | Graphics.TOP);
  }

  private static String menuLabel(int itemNumber) {
    if (itemNumber == 0) {
      return "Submit";
    }
    else if (itemNumber == 1) {
      return "Back";
    }
    else {
      return "Exit";
    }
  }

  private void drawMenu(Graphics g) {
    g.setColor(0xcccccc);
    // The menu panel sits directly above the bottom bar, menuItemCount + 1 font heights up, and
    // row counter starts at height - 4 * fontHeight + counter * fontHeight.
    g.fillRect(width / 10,
               height - (menuItemCount + 1) * Font.getDefaultFont().getHeight(),
               menuWidth, menuHeight);
    g.setColor(0x000000);
    for (int counter = 0; counter < menuItemCount; counter++) {
      g.drawString(menuLabel(counter),
                   width / 10 +
                   (menuWidth -
                    Font.getDefaultFont().stringWidth(menuLabel(counter))) / 2,
                   height - Font.getDefaultFont().getHeight() - menuHeight +
                   counter * Font.getDefaultFont().getHeight(),
                   Graphics.LEFT | Graphics.TOP);
    }
    g.setColor(0x0000FF);
    g.drawString(menuLabel(menuIndex),
                 width / 10 +
                 (menuWidth -
                  Font.getDefaultFont().stringWidth(menuLabel(menuIndex))) / 2,
                 height - Font.getDefaultFont().getHeight() - menuHeight +
                 menuIndex * Font.getDefaultFont().getHeight(),
                 Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Selected number-pad slot, 0 to 9, and selected menu row; each toggle resets its own index to 0
   * when the pop-up opens.
   */
  private int numpadIndex = 0;
  private int menuIndex = 0;

  public final void keyPressed(int keyCode) {
    // Any key dismisses the message box before the key itself is handled.
    if (messageVisible == true) {
      messageVisible = false;
    }

    int action = getGameAction(keyCode);

    if (keyCode == KEY_STAR) {
      this.toggleMenu();
      return;
    }
    else if (keyCode == KEY_POUND) {
      this.toggleNumpad();
      return;
    }

    // While a pop-up is open, direction keys move its selection with wrap-around at both ends, and
    // the board cursor does not move.
    if (numpadVisible) {
      if (action == LEFT) {
        if (numpadIndex == 0) {
          numpadIndex = 9;
        }
        else {
          numpadIndex--;
        }
      }
      else if (action == RIGHT) {
        if (numpadIndex == 9) {
          numpadIndex = 0;
        }
        else {
          numpadIndex++;
        }
      }
      else if (action == FIRE) {
        enterDigit(numpadIndex);
        toggleNumpad();
      }
      repaint();
      return;
    }
    if (menuVisible) {
      if (action == UP) {
        if (menuIndex == 0) {
          menuIndex = menuItemCount - 1;
        }
        else {
          menuIndex--;
        }
      }
      else if (action == DOWN) {
        if (menuIndex == menuItemCount - 1) {
          menuIndex = 0;
        }
        else {
          menuIndex++;
        }
      }
      else if (action == FIRE) {
        menuAction(menuIndex);
        toggleMenu();
      }
      repaint();
      return;
    }

    //these checks are for the puzzle screen only
    //they should wrap around
    if (action == LEFT) {
      if (cursorCol == 0) {
        cursorCol = 8;
      }
      else {
        cursorCol--;
      }
    }
    else if (action == RIGHT) {
      if (cursorCol == 8) {
        cursorCol = 0;
      }
      else {
        cursorCol++;
      }
    }
    else if (action == DOWN) {
      if (cursorRow == 8) {
        cursorRow = 0;
      }
      else {
        cursorRow++;
      }
    }
    else if (action == UP) {
      if (cursorRow == 0) {
        cursorRow = 8;
      }
      else {
        cursorRow--;
      }
    }

    repaint();
  }

  private void toggleNumpad() {
    // Opening either pop-up closes the other, so at most one of them is visible.
    menuVisible = false;
    if (numpadVisible) {
      numpadVisible = false;
    }
    else {
      numpadIndex = 0;
      numpadVisible = true;
    }
    repaint();
  }

  private void toggleMenu() {
    numpadVisible = false;
    if (menuVisible) {
      menuVisible = false;
    }
    else {
      menuIndex = 0;
      menuVisible = true;
    }
    repaint();
  }

  public final void pointerPressed(int pointerX, int pointerY) {
    messageVisible = false;
    // The bottom bar is split at mid-width: the right half toggles the number pad and the left
    // half toggles the menu.
    if (pointerY > height - Font.getDefaultFont().getHeight() &&
        pointerX > width / 2) {
      toggleNumpad();
      return;
    }
    else if (pointerY > height - Font.getDefaultFont().getHeight() &&
             pointerX < width / 2) {
      toggleMenu();
      return;
    }
    if (numpadVisible) {
      if ( (pointerX > width / 10) && (pointerX < width / 10 + 10 * numpadCellWidth)
          && (pointerY > height - 2 * Font.getDefaultFont().getHeight())) {

        // The slot, 0-9, is taken from the x offset into the strip.
        int clickedIndex = (pointerX - width / 10) / numpadCellWidth;
        // A first tap on a slot selects it, and a second tap on the same slot enters the digit and
        // closes the pad; a tap outside the strip closes the pad.
        if (numpadIndex == clickedIndex) {
          enterDigit(clickedIndex);
          toggleNumpad();
        }
        numpadIndex = clickedIndex;
      }
      else {
        numpadVisible = false;
      }
      repaint();
      return;
    }
    if (menuVisible) {
      if ( (pointerX > width / 10)
          && (pointerY > height -
              (menuItemCount + 1) * Font.getDefaultFont().getHeight())) {

        // Row under the tap, counted in font heights from the top of the panel: with height 320
        // and font 16 the panel starts at 256, so y 280 gives 24 / 16 = 1, Back. A second tap on
        // the selected row runs it.
        int clickedIndex = (pointerY - (height -
                                        (menuItemCount + 1) *
                                        Font.getDefaultFont().getHeight())) /
            Font.getDefaultFont().getHeight();
        if (clickedIndex == menuIndex) {
          menuAction(menuIndex);
          toggleMenu();
        }
        menuIndex = clickedIndex;
      }
      else {
        menuVisible = false;
      }
      repaint();
      return;
    }

    messageVisible = false;

    //these checks are for the puzzle screen only
    int selectedCol;
    selectedCol = -1;
    // The column is the first one whose right edge lies past pointerX: with 25-pixel cells, x 60
    // fails at 25 and 51 and matches at 75 + 2 = 77, column 2. A tap beyond the last column or
    // below the last row leaves the cursor where it is.
    for (int leftCounter = 0; leftCounter < 9; leftCounter++) {
      if (pointerX < cellWidth + cellWidth * leftCounter +
          cellOffset(leftCounter)) {
        selectedCol = leftCounter;
        break;
      }
    }
    int selectedRow;
    selectedRow = -1;
    for (int topCounter = 0; topCounter < 9; topCounter++) {
      if (pointerY < cellHeight + cellHeight * topCounter +
          cellOffset(topCounter)) {
        selectedRow = topCounter;
        break;
      }
    }
    if (selectedCol != -1 && selectedRow != -1) {
      cursorRow = selectedRow;
      cursorCol = selectedCol;
    }

    repaint();
  }

  private void enterDigit(int digit) {
    // Only cells below 10 (empty or player-filled) accept a digit, so givens stay fixed; every
    // fifth move ticks the advertisement counter.
    if (digit <= 9 && grid[cursorRow][cursorCol] < 10) {
      moves++;
      if (moves % 5 == 0) {
        midlet.tickAdCounter();
      }
      grid[cursorRow][cursorCol] = digit;
      repaint();
    }
  }

  private void menuAction(int menuIndex) {
    if (menuIndex == 0) {
      StreamConnection connection = null;
      InputStream input = null;
      try {
        // The query carries the board encoded as one digit per cell, the move count and the level;
        // the reply is read one byte per char.
        connection = (StreamConnection) Connector.open(
            "http://www.sudoku.example/game/checkgame.php?solution=" +
            encodeGrid() + "&moves=" + moves + "&level=" + level);
        input = connection.openInputStream();
        int bytesRead;
        StringBuffer buffer = new StringBuffer();
        while ( (bytesRead = input.read()) != -1) {
          buffer.append( (char) (bytesRead));
        }

        //reply is "<result code>" or "<result code>|<message>"
        String tempMessage = buffer.toString();
        String messageText = "";
        // A reply of 2|text sets resultState to 2 and message to text, while a bare 3 sets
        // resultState to 3 with an empty message.
        if (buffer.toString().indexOf("|") != -1) {
          messageText = tempMessage.substring(tempMessage.indexOf("|") + 1);
          tempMessage = tempMessage.substring(0, tempMessage.indexOf("|"));
        }
        resultState = Byte.parseByte(tempMessage);
        message = messageText;
        repaint();

      }
      catch (Exception e) {
        // This text covers any failure, including a result code that does not parse as a byte, and
        // leaves resultState unchanged.
        message =
            "Network Error";
      }
      finally {
        sm_midlet.closeRequest(input, connection);
      }
      // The message box appears after both success and failure and stays until the next key press
      // or tap.
      messageVisible = true;
      repaint();
      return;
    }
    else if (menuIndex == 1) {
      midlet.showMenu();
    }
    else if (menuIndex == 2) {
      midlet.destroyApp(true);
    }
  }

  /**
   * Givens are reduced with % 10, player digits are kept, and empty cells give 0, all in row
   * order.
   */
  private String encodeGrid() {
    StringBuffer gridBuffer = new StringBuffer();
    for (int topCounter = 0; topCounter < 9; topCounter++) {
      for (int leftCounter = 0; leftCounter < 9; leftCounter++) {
        if (grid[topCounter][leftCounter] >= 10) {
          gridBuffer.append(grid[topCounter][leftCounter] % 10 + "");
        }
        else {
          gridBuffer.append(grid[topCounter][leftCounter] + "");
        }
      }
    }
    return gridBuffer.toString();
  }

}
