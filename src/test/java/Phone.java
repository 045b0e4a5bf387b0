import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.ui.CommandUI;

/**
 * Starts sm_midlet in MicroEmulator's headless host as the emulator starts it, from the
 * descriptor, with every HTTP request of the MIDlet sent through the proxy setting to a server in
 * the test, which records the request and answers with the reply set for its path.
 */
public abstract class Phone {
  static final String GAME = "/game/getgame.php";
  static final String CHECK = "/game/checkgame.php";
  static final String AD = "/getad.php";
  static final String PUZZLE =
      "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

  final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
  final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
  /** While set, the server holds every reply until it is counted down. */
  volatile CountDownLatch hold;
  private HttpServer server;
  sm_midlet midlet;
  private Display display;
  private DisplayAccess host;

  @Before
  public void startPhone() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::answer);
    server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    Message.addListener((level, title, text, throwable) -> messages.add(text));
    replies.put(GAME, PUZZLE.getBytes());
    Headless.main(descriptor() == null
        ? new String[] {"--appclassloader", "system", "sm_midlet"}
        : new String[] {"--appclassloader", "system", "--propertiesjad", descriptor(), "sm_midlet"});
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof sm_midlet);
    midlet = (sm_midlet) MIDletBridge.getCurrentMIDlet();
    display = Display.getDisplay(midlet);
    host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  @After
  public void stopServer() {
    if (hold != null) {
      hold.countDown();
    }
    server.stop(0);
  }

  String descriptor() {
    return "sm_midlet.jad";
  }

  private void answer(HttpExchange exchange) throws IOException {
    requests.add(exchange.getRequestURI().toString());
    if (hold != null) {
      try {
        hold.await();
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    }
    byte[] body = replies.get(exchange.getRequestURI().getPath());
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }

  /** Sends the MIDlet's requests to a port where nothing listens, so that they are refused. */
  static void refuseConnections() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
    }
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  Displayable current() {
    return display.getCurrent();
  }

  <T extends Displayable> T waitForScreen(Class<T> type) throws InterruptedException {
    waitFor(() -> type.isInstance(current()));
    return type.cast(current());
  }

  /** Waits until the host's event thread, where keys, taps and paints run, has run what is queued. */
  void settle() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    display.callSerially(done::countDown);
    // An ended MIDlet's event thread stops, and runs nothing more.
    waitFor(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
  }

  /** Presses a game action (UP, DOWN, LEFT, RIGHT, FIRE) or a key code (KEY_STAR, KEY_POUND). */
  void press(Canvas canvas, int key) throws InterruptedException {
    int code = key <= Canvas.GAME_D ? canvas.getKeyCode(key) : key;
    host.keyPressed(code);
    settle();
  }

  void tap(int x, int y) throws InterruptedException {
    host.pointerPressed(x, y);
    settle();
  }

  /** Fires the command with this label on the current screen, as a soft key does. */
  void command(String label) throws InterruptedException {
    for (Object ui : host.getCurrentUI().getCommandsUI()) {
      if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
        host.commandAction(((CommandUI) ui).getCommand(), host.getCurrent());
        settle();
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  /** The pixels of the phone's screen, once the host has painted what is queued. */
  int[] screen() {
    try {
      settle();
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    Image image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    Rectangle canvas = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
    int[] pixels = new int[canvas.width * canvas.height];
    image.getRGB(pixels, 0, canvas.width, canvas.x, canvas.y, canvas.width, canvas.height);
    return pixels;
  }

  /** Paints the menu until its sixth paint, which starts the ad, and waits for the ad's start. */
  AdSplashCanvas paintMenuSixTimes(MenuCanvas menu) throws InterruptedException {
    AdSplashCanvas.getInstance().setTitle(null);
    screen();
    for (int paint = 0; paint < 6 && current() == menu; paint++) {
      press(menu, paint % 2 == 0 ? Canvas.DOWN : Canvas.UP);
      screen();
    }
    waitFor(() -> AdSplashCanvas.getInstance().getTitle() != null);
    return AdSplashCanvas.getInstance();
  }

  static int count(int[] pixels, int rgb) {
    int count = 0;
    for (int pixel : pixels) {
      if ((pixel & 0xFFFFFF) == rgb) {
        count++;
      }
    }
    return count;
  }

  /** The requests made to this path. */
  List<String> requestsTo(String path) {
    List<String> found = new ArrayList<String>();
    synchronized (requests) {
      for (String request : requests) {
        if (request.contains(path)) {
          found.add(request);
        }
      }
    }
    return found;
  }
}
