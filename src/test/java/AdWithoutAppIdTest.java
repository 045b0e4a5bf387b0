import static org.junit.Assert.*;

import org.junit.Test;

public class AdWithoutAppIdTest extends Phone {
  @Override
  String descriptor() {
    return null;
  }

  @Test
  public void aMissingAppIdReturnsToTheMenuWithNoAd() throws Exception {
    replies.put(AD, "http://ads.adnetwork.example/\n".getBytes());
    AdSplashCanvas ad = paintMenuSixTimes(waitForScreen(MenuCanvas.class));
    waitForScreen(MenuCanvas.class);
    assertEquals("loading...", ad.getTitle());
    assertTrue(requestsTo(AD).isEmpty());
  }
}
