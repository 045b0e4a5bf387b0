import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {
  @Test
  public void startShowsTheSplashThenTheMenu() throws Exception {
    waitForScreen(SplashScreen.class);
    int[] splash = screen();
    assertTrue(count(splash, 0xFFFF00) > 0);
    waitForScreen(MenuCanvas.class);
    assertFalse(Arrays.equals(splash, screen()));
  }

  /** Presses the keys on the menu, then fire, and gives back the game request that it sends. */
  private String newGameAfter(int... keys) throws Exception {
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    for (int key : keys) {
      press(menu, key);
    }
    press(menu, Canvas.FIRE);
    waitFor(() -> !requestsTo(GAME).isEmpty());
    return requestsTo(GAME).get(0);
  }

  @Test
  public void downStopsAtTheLastLevel() throws Exception {
    assertTrue(newGameAfter(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN).contains("level=2&"));
  }

  @Test
  public void upStopsAtTheFirstLevel() throws Exception {
    assertTrue(newGameAfter(Canvas.UP, Canvas.DOWN).contains("level=1&"));
  }

  @Test
  public void aTapSelectsARowAndASecondTapStartsIt() throws Exception {
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    int difficultRow = menu.getHeight() / 2 + menu.getHeight() / 6 + 2;
    tap(menu.getWidth() / 2, difficultRow);
    assertTrue(requestsTo(GAME).isEmpty());
    tap(menu.getWidth() / 2, difficultRow);
    waitFor(() -> !requestsTo(GAME).isEmpty());
    assertTrue(requestsTo(GAME).get(0).contains("level=2&"));
  }

  @Test
  public void aTapAboveTheRowsSelectsNoLevel() throws Exception {
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    tap(menu.getWidth() / 2, 2);
    assertTrue(newGameAfter().contains("level=0&"));
  }

  @Test
  public void aboutShowsTheAboutScreenAndItsBackTheMenu() throws Exception {
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    press(menu, Canvas.KEY_STAR);
    press(menu, Canvas.DOWN);
    press(menu, Canvas.DOWN);
    press(menu, Canvas.FIRE);
    AppMenuCanvas about = waitForScreen(AppMenuCanvas.class);
    press(about, Canvas.KEY_STAR);
    press(about, Canvas.FIRE);
    waitForScreen(MenuCanvas.class);
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    int rowHeight = Font.getDefaultFont().getHeight();
    tap(10, menu.getHeight() - rowHeight / 2);
    tap(10, menu.getHeight() - 2 * rowHeight - rowHeight / 2);
    tap(10, menu.getHeight() - 2 * rowHeight - rowHeight / 2);
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof sm_midlet));
  }
}
