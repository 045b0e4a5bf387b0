import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class AdTest extends Phone {
  static final String CLICK = "http://ads.adnetwork.example/click.php?ad=7";
  static final int AD_COLOUR = 0x3366CC;

  private MenuCanvas menu;

  @Before
  public void serveAnAd() throws Exception {
    BufferedImage image = new BufferedImage(60, 120, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(new Color(AD_COLOUR));
    g.fillRect(0, 0, 60, 120);
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    reply.write((CLICK + "\n").getBytes());
    ImageIO.write(image, "png", reply);
    replies.put(AD, reply.toByteArray());
    menu = waitForScreen(MenuCanvas.class);
  }

  /** The progress bar's blocks on screen, counted along their top row. */
  private int barBlocks() {
    int[] screen = screen();
    int width = menu.getWidth();
    int row = menu.getHeight() / 2 * width;
    int blocks = 0;
    for (int x = 0; x < width; x++) {
      if ((screen[row + x] & 0xFFFFFF) == 0xBA55D3 && (x == 0 || (screen[row + x - 1] & 0xFFFFFF) != 0xBA55D3)) {
        blocks++;
      }
    }
    return blocks;
  }

  private AdSplashCanvas showAd() throws Exception {
    AdSplashCanvas ad = paintMenuSixTimes(menu);
    waitFor(() -> "Ads by inneractive".equals(ad.getTitle()));
    waitForScreen(AdSplashCanvas.class);
    return ad;
  }

  @Test
  public void sixMenuPaintsShowTheLoadingScreenThenTheAd() throws Exception {
    hold = new CountDownLatch(1);
    AdSplashCanvas ad = paintMenuSixTimes(menu);
    waitForScreen(AdSplashCanvas.class);
    assertEquals("loading...", ad.getTitle());
    waitFor(() -> barBlocks() == 9);
    waitFor(() -> barBlocks() == 0);
    hold.countDown();
    waitFor(() -> "Ads by inneractive".equals(ad.getTitle()));
    assertTrue(requestsTo(AD).get(0).contains("appID=sudoku-stand-in-app"));
    waitFor(() -> {
      int[] screen = screen();
      return count(screen, AD_COLOUR) > screen.length * 9 / 10;
    });
  }

  @Test
  public void skipReturnsToTheMenu() throws Exception {
    showAd();
    command("Skip");
    waitForScreen(MenuCanvas.class);

    AdSplashCanvas ad = showAd();
    press(ad, Canvas.LEFT);
    press(ad, Canvas.FIRE);
    waitForScreen(MenuCanvas.class);
  }

  @Test
  public void goHandsTheClickUrlToTheDevice() throws Exception {
    showAd();
    command("GO");
    waitFor(() -> messages.stream().filter(m -> m.endsWith(CLICK)).count() == 1);

    AdSplashCanvas ad = showAd();
    press(ad, Canvas.RIGHT);
    press(ad, Canvas.FIRE);
    waitFor(() -> messages.stream().filter(m -> m.endsWith(CLICK)).count() == 2);

    ad = showAd();
    tap(ad.getWidth() / 2, ad.getHeight() / 2);
    waitFor(() -> messages.stream().filter(m -> m.endsWith(CLICK)).count() == 3);
  }

  @Test
  public void aRefusedConnectionReturnsToTheMenuWithNoAd() throws Exception {
    refuseConnections();
    AdSplashCanvas ad = paintMenuSixTimes(menu);
    waitForScreen(MenuCanvas.class);
    assertEquals("loading...", ad.getTitle());
  }
}
