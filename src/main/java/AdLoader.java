import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fetches one ad for AdSplashCanvas. Status 0: an ad is loaded; 1: the fetch failed; 2: the fetch
 * has not ended yet; 4: the descriptor has no IA-X-appID.
 */
final class AdLoader {
  private static final String AD_URL = "http://ads.adnetwork.example/getad.php";

  private String appId;
  private int canvasWidth;
  private int canvasHeight;
  private int requestMode;
  private int status;

  private String clickUrl;
  private Image adImage;

  AdAnimation animation;

  AdLoader(MIDlet midlet, int tempCanvasWidth, int tempCanvasHeight) {
    appId = midlet.getAppProperty("IA-X-appID");
    canvasWidth = tempCanvasWidth;
    canvasHeight = tempCanvasHeight;
    if (appId == null || appId.length() == 0) {
      status = 4;
    }
    else {
      status = 2;
    }
  }

  void loadAd(boolean showSplashFirst) {
    new LoaderThread(this, showSplashFirst).start();
  }

  static void setRequestMode(AdLoader loader, int mode) {
    loader.requestMode = mode;
  }

  static void setStatus(AdLoader loader, int tempStatus) {
    loader.status = tempStatus;
  }

  /**
   * The reply is the click URL, a line feed, then the ad's image.
   */
  static void requestAd(AdLoader loader, boolean showSplashFirst) throws IOException {
    StreamConnection connection = null;
    InputStream input = null;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      connection = (StreamConnection) Connector.open(
          AD_URL + "?appID=" + loader.appId + "&width=" + loader.canvasWidth +
          "&height=" + loader.canvasHeight + "&mode=" + loader.requestMode);
      input = connection.openInputStream();
      int bytesRead;
      while ( (bytesRead = input.read()) != -1) {
        buffer.write(bytesRead);
      }
    }
    finally {
      sm_midlet.closeRequest(input, connection);
    }

    byte[] reply = buffer.toByteArray();
    int urlEnd = 0;
    while (reply[urlEnd] != '\n') {
      urlEnd++;
    }
    Image image = Image.createImage(reply, urlEnd + 1, reply.length - urlEnd - 1);
    loader.clickUrl = new String(reply, 0, urlEnd);
    loader.animation = new AdAnimation(new Image[] {image}, new int[] {100});
    loader.setFrame(image);
    loader.status = 0;
    AdSplashCanvas.signalLoaded();
  }

  int getStatus() {
    return status;
  }

  String getClickUrl() {
    return clickUrl;
  }

  Image getAdImage() {
    return adImage;
  }

  void setFrame(Image frame) {
    adImage = frame;
  }
}
