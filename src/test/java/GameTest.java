import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest extends Phone {
  private MenuCanvas menu;

  private SudokuCanvas newGame() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    press(menu, Canvas.FIRE);
    return waitForScreen(SudokuCanvas.class);
  }

  private String submit(SudokuCanvas board) throws Exception {
    press(board, Canvas.KEY_STAR);
    press(board, Canvas.FIRE);
    List<String> checks = requestsTo(CHECK);
    return checks.get(checks.size() - 1);
  }

  private void enter(SudokuCanvas board, int digit) throws Exception {
    press(board, Canvas.KEY_POUND);
    for (int slot = 0; slot < digit; slot++) {
      press(board, Canvas.RIGHT);
    }
    press(board, Canvas.FIRE);
  }

  @Test
  public void newGameFetchesThePuzzleOfTheChosenLevelAndShowsItsClues() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    press(menu, Canvas.DOWN);
    press(menu, Canvas.FIRE);
    SudokuCanvas board = waitForScreen(SudokuCanvas.class);
    assertTrue(requestsTo(GAME).get(0).endsWith("/game/getgame.php?level=1&version=1.0.0"));
    assertTrue(submit(board).contains("solution=" + PUZZLE + "&"));
  }

  @Test
  public void aReplyThatIsNotEightyOneDigitsLeavesTheMenu() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    replies.put(GAME, PUZZLE.substring(1).getBytes());
    press(menu, Canvas.FIRE);
    replies.put(GAME, ("x" + PUZZLE.substring(1)).getBytes());
    press(menu, Canvas.FIRE);
    waitFor(() -> requestsTo(GAME).size() == 2);
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().startsWith("MenuCanvas")) {
        thread.join();
      }
    }
    assertSame(menu, current());
  }

  @Test
  public void aRefusedConnectionShowsNetworkErrorOnTheMenu() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    assertEquals(0, count(screen(), 0xFFFFFF));
    refuseConnections();
    press(menu, Canvas.FIRE);
    waitFor(() -> count(screen(), 0xFFFFFF) > 100);
    assertSame(menu, current());
  }

  @Test
  public void theMenuTakesKeysWhileThePuzzleDownloads() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    hold = new CountDownLatch(1);
    press(menu, Canvas.FIRE);
    press(menu, Canvas.DOWN);
    hold.countDown();
    SudokuCanvas board = waitForScreen(SudokuCanvas.class);
    assertTrue(requestsTo(GAME).get(0).contains("level=0&"));
    assertTrue(submit(board).endsWith("&level=1"));
  }

  @Test
  public void digitsGoIntoTheCursorCellButNotIntoClues() throws Exception {
    SudokuCanvas board = newGame();
    press(board, Canvas.UP);
    press(board, Canvas.LEFT);
    enter(board, 1);
    press(board, Canvas.RIGHT);
    enter(board, 3);
    press(board, Canvas.DOWN);
    press(board, Canvas.RIGHT);
    press(board, Canvas.RIGHT);
    enter(board, 4);
    enter(board, 0);

    int font = Font.getDefaultFont().getHeight();
    int cellWidth = (board.getWidth() - 10) / 9;
    int cellHeight = (board.getHeight() - 2 * font - 10) / 9;
    tap(cellWidth + 1 + cellWidth / 2, cellHeight + 1 + cellHeight / 2);
    tap(board.getWidth() * 3 / 4, board.getHeight() - font / 2);
    int slotWidth = (board.getWidth() - board.getWidth() / 5) / 10;
    int seven = board.getWidth() / 10 + 7 * slotWidth + slotWidth / 2;
    tap(seven, board.getHeight() - font - font / 2);
    tap(seven, board.getHeight() - font - font / 2);

    char[] expected = PUZZLE.toCharArray();
    expected[72] = '3';
    expected[10] = '7';
    assertTrue(submit(board).contains("solution=" + new String(expected) + "&moves=4&"));
  }

  @Test
  public void submitColoursTheBoardByTheAnswer() throws Exception {
    SudokuCanvas board = newGame();
    replies.put(CHECK, "3|Solved in 0 moves!".getBytes());
    String request = submit(board);
    assertTrue(request.endsWith("checkgame.php?solution=" + PUZZLE + "&moves=0&level=1"));
    int[] solved = screen();
    assertTrue(count(solved, 0x00FF00) > solved.length / 2);

    replies.put(CHECK, "x|Solved".getBytes());
    submit(board);
    int[] unparsed = screen();
    assertEquals(0, count(unparsed, 0x00FF00));
    refuseConnections();
    submit(board);
    assertArrayEquals(unparsed, screen());
  }

  @Test
  public void upgradeHandsTheVersionedUrlToTheDevice() throws Exception {
    menu = waitForScreen(MenuCanvas.class);
    press(menu, Canvas.KEY_STAR);
    press(menu, Canvas.DOWN);
    press(menu, Canvas.FIRE);
    waitFor(() -> messages.stream().anyMatch(m -> m.endsWith("/game/checkupgrade.php?version=1.0.0")));
  }

  @Test
  public void theBoardPopupsBackShowsTheMenuAndItsExitEndsTheMidlet() throws Exception {
    SudokuCanvas board = newGame();
    press(board, Canvas.KEY_STAR);
    press(board, Canvas.DOWN);
    press(board, Canvas.FIRE);
    waitForScreen(MenuCanvas.class);
    press(menu, Canvas.FIRE);
    board = waitForScreen(SudokuCanvas.class);
    press(board, Canvas.KEY_STAR);
    press(board, Canvas.UP);
    press(board, Canvas.FIRE);
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof sm_midlet));
  }
}
