import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class AdWithoutAppIdTest extends Phone {
  @Override
  String descriptor() {
    return null;
  }

  @Test
  public void aMissingAppIdReturnsToTheMenuWithNoAd() throws Exception {
    replies.put(AD, "http://ads.adnetwork.example/\n".getBytes());
    MenuCanvas menu = waitForScreen(MenuCanvas.class);
    screen();
    for (int paint = 0; paint < 5; paint++) {
      press(menu, Canvas.DOWN);
      screen();
    }
    waitFor(() -> "loading...".equals(AdSplashCanvas.getInstance().getTitle()));
    waitForScreen(MenuCanvas.class);
    assertTrue(requestsTo(AD).isEmpty());
  }
}
