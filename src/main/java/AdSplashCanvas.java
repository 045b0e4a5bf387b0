import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * AdSplashCanvas class for serving ads
 * 
 */
public final class AdSplashCanvas extends Canvas implements Runnable,
		CommandListener {

	/**************************************************************************
	 * **************** Ad SDK member variables *********************************
	 **************************************************************************/

	private static AdSplashCanvas instance = new AdSplashCanvas();

	/**
	 * These are static and set by the constructor from the canvas size.
	 */
	private static int canvasWidth;

	private static int canvasHeight;

	protected static MIDlet midlet;

	private AdLoader adManager;

	private static Object lock = new Object();

	protected Displayable currentScreen;

	private static Displayable previousScreen;

	private Command goCommand;

	private Command skipCommand;

	private static boolean firstLoad = true;

	private int pointerX;

	private int pointerY;

	private Image adImage;

	protected Vector pendingItems;

	private int imageWidth;

	private int imageHeight;

	private int imageX;

	private int imageY;

	private static boolean loading = false;
	private ProgressBar progressBar;
	static boolean animating = false;

	static boolean playingSequence = false;

	private static Image logoImage;
	
	private int selectedButton;

	/**************************************************************************
	 * ************** Public interface, use these in your code ******************
	 **************************************************************************/

	private AdSplashCanvas() {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	} 

	/*
	 * A simple method to call right after MIDlet.startApp was called. This
	 * method will show a loading screen and then show an ad, along with a
	 * link to the URL referred to by the ad. When the ad is closed, the screen
	 * that was current before is shown again.
	 * 
	 * @param app the application's midlet object that contained your
	 * startApp method
	 */

	public static void showAd(MIDlet app) {
		// Runs on the caller's thread and blocks until signalLoaded. Any exception ends it
		// silently.
		try {
			midlet = app;
			AdSplashCanvas.getInstance().pendingItems = null;
			AdSplashCanvas.getInstance().pendingItems = new Vector(2);
			animating = false;

			// load the splash screen physically (as opposed to fetching
			// it from the servers):
			previousScreen = Display.getDisplay(midlet).getCurrent();

			logoImage = Image.createImage("/logo.jpg");

			AdSplashCanvas.getInstance().progressBar = new ProgressBar(
					canvasWidth - 40, 30, 5, 10, 0xBA55D3);

			// animate the progress bar on a timer
			ProgressBar bar = AdSplashCanvas.getInstance().progressBar;
			bar.timer = new Timer();
			bar.timer.schedule(new ProgressTask(bar), bar.interval, bar.interval);

			// animating is false, so run() repaints every 50 ms while the splash is shown, until
			// signalLoaded clears loading.
			loading = true;

			new Thread(instance).start();

			instance.setTitle("loading...");

			AdSplashCanvas.getInstance().currentScreen = instance;
			AdSplashCanvas.getInstance().currentScreen
					.setCommandListener(instance);
			Display.getDisplay(midlet).setCurrent(
					AdSplashCanvas.getInstance().currentScreen);

			// create new AdLoader object
			AdSplashCanvas.getInstance().adManager = new AdLoader(midlet,
					canvasWidth, canvasHeight);

			// test whether the appID is within the manifest file.. user probably
			// made a mistake if this is not the case
			if (AdSplashCanvas.getInstance().adManager.getStatus() == 4) {
				// This code treats status 4 as a missing app ID. signalLoaded clears loading, so
				// paint stops drawing the splash.
				System.out
						.println("YOUR APP ID IS INVALID!! "
								+ "please verify that your Jad and manifest files contains "
								+ "the IA-X-appID parameter");

				signalLoaded();

				return;
			}

			AdSplashCanvas.getInstance().adManager.loadAd(true);

			// wait, in case it takes time to load an Ad
			long waitTime = -1L;
			synchronized (lock) {
				try {
					// wait on the results from the server
					if (waitTime > 0) {
						// waitTime is -1, so only the untimed wait runs, until signalLoaded clears
						// loading, which it may have done already.
						lock.wait(waitTime);
					} else {
						while (loading) {
							lock.wait();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			new Thread(instance).start();

			// if the ad was fetched successfully, show it
			if (AdSplashCanvas.getInstance().adManager.getStatus() != 0
					&& AdSplashCanvas.getInstance().adManager.getStatus() != 3) {
				// otherwise.. keep the current screen

				return;
			} else if (firstLoad) {
				// add button commands (if this is the first time we're showing
				// an ad)
				AdSplashCanvas.getInstance().goCommand = new Command("GO",
						Command.OK, 1);
				AdSplashCanvas.getInstance().skipCommand = new Command("Skip",
						Command.EXIT, 1);
				instance.addCommand(AdSplashCanvas.getInstance().goCommand);
				instance.addCommand(AdSplashCanvas.getInstance().skipCommand);
				firstLoad = false;
			}
			instance.setTitle("Ads by inneractive");

			AdSplashCanvas.getInstance().currentScreen = instance;
			AdSplashCanvas.getInstance().currentScreen
					.setCommandListener(instance);
			Display.getDisplay(midlet).setCurrent(
					AdSplashCanvas.getInstance().currentScreen);

		} catch (Exception e) {

		}

	}

	static AdSplashCanvas getInstance() {

		if (instance != null)
			return instance;

		instance = new AdSplashCanvas();

		return instance;
	}

	/**************************************************************************
	 * **************************** Callback *************************************
	 **************************************************************************/

	public final void commandAction(Command c, Displayable d) {

		// This method defines the default commands used to display the "Go" and
		// "Skip" softkeys at the bottom of the advertisement canvas.

		if (c.getCommandType() == Command.OK)
			openAdLink();
		else if (c.getCommandType() == Command.EXIT)
			dismissAd();
	}

	private void openAdLink() {

		playingSequence = false;

		String url = adManager.getClickUrl();

		try {

			// true means the platform requires the MIDlet to exit before it can handle the URL.
			boolean ok = midlet.platformRequest(url);

			if (ok)
				midlet.notifyDestroyed();

			restoreDisplay();
			
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}

	}

	private static void dismissAd() {

		playingSequence = false;

		Display.getDisplay(midlet).setCurrent(previousScreen);
	}

	protected static void signalLoaded() {

		synchronized (lock) {
			try {
				// Clearing loading makes the next paint draw the ad instead of the splash.
				lock.notify();

				loading = false;

				// The splash's progress bar stops with it, and one more paint shows the ad, or
				// the screen before when there is none.
				getInstance().progressBar.timer.cancel();
				getInstance().repaint();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**************************************************************************
	 * ******************************* Painting
	 * *************************************************
	 **************************************************************************/

	public final void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
		repaint();
	}

	public final void paint(Graphics g) {

		// The caller's clip is restored at the end, so the full-screen clip set below does not
		// leak out of paint.
		int[] clip = { g.getClipX(), g.getClipY(), g.getClipWidth(),
				g.getClipHeight() };

		g.setColor(0xF5F5F5);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());

		if (!loading) {

			/* draw this canvas with the Ad, while no Ad SDK errors occured */
			if (null != AdSplashCanvas.getInstance().adManager) {

				AdSplashCanvas.getInstance().adImage = AdSplashCanvas
						.getInstance().adManager.getAdImage();


				if (null != AdSplashCanvas.getInstance().adImage) {

					final Image image;

					imageWidth = AdSplashCanvas.getInstance().adImage.getWidth();
					imageHeight = AdSplashCanvas.getInstance().adImage
							.getHeight();

					// resize the image to fit into the screen:

					if (imageHeight > 100) {
						// Ads taller than 100 px are scaled to the full canvas size in two
						// nearest-neighbour passes, first width and then height. The step is in
						// 16.16 fixed point. For example, source width 120 to canvas 240 gives
						// step 32768 (0.5), so target columns 0,1,2 take source columns 0,0,1.
						int sourceWidth, sourceHeight, destWidth, destHeight;
						Image source, destination;
						int step, pos, dx, dy;

						source = AdSplashCanvas.getInstance().adImage;
						sourceWidth = source.getWidth();
						sourceHeight = source.getHeight();
						destWidth = canvasWidth;
						destHeight = sourceHeight;

						destination = Image.createImage(destWidth,
								destHeight);

						Graphics g2 = destination.getGraphics();

						step = (sourceWidth << 16) / destWidth;
						pos = step / 2;

						for (int i = 0; i < destWidth; i++) {
							// With a one-pixel clip, drawing the whole source shifted by dx puts
							// source column pos>>16 at column i.
							g2.setClip(i, 0, 1, sourceHeight);
							dx = i - (pos >> 16);

							g2.drawImage(source, dx, 0, Graphics.LEFT
									| Graphics.TOP);

							pos += step;
						}

						source = destination;

						destHeight = canvasHeight;

						destination = Image.createImage(destWidth,
								destHeight);

						g2 = destination.getGraphics();

						step = (sourceHeight << 16) / destHeight;
						pos = step / 2;

						for (int i = 0; i < destHeight; i++) {
							g2.setClip(0, i, destWidth, 1);
							dy = i - (pos >> 16);

							g2.drawImage(source, 0, dy, Graphics.LEFT
									| Graphics.TOP);

							pos += step;
						}
						image = destination;

						imageWidth = image.getWidth();
						imageHeight = image.getHeight();
					}

					else {
						image = AdSplashCanvas.getInstance().adImage;
					}

					// draw the image:

					imageX = (canvasWidth - imageWidth) / 2;
					// pointerPressed hit-tests against these bounds, which are computed from the
					// canvas size stored at construction.
					imageY = (canvasHeight - imageHeight) / 2;

					g.drawImage(image, this.getWidth() >> 1, this.getHeight() >> 1,
							Graphics.VCENTER | Graphics.HCENTER);

				} else {
					// unable to create an image:
					restoreDisplay();
				}

			}

		} else {

			g.setColor(0xF5F5F5);
			g.fillRect(0, 0, canvasWidth, canvasHeight);

			try {
				g.drawImage(logoImage, 60, 30,
						Graphics.VCENTER | Graphics.HCENTER);
			} catch (Exception e) {

			}

			// The bar blocks are drawn relative to (20, half height), and the translation is
			// undone afterwards.
			g.translate(20, canvasHeight / 2);

			// draw the progress bar blocks
			ProgressBar bar = this.progressBar;
			g.setColor(bar.color);
			for (int i = 0; i < bar.blockCount; i++) {
				g.fillRect(i * (bar.blockWidth + bar.gap), 0, bar.blockWidth,
						bar.blockHeight);
			}

			g.translate(-20, -(canvasHeight / 2));
		}

		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**************************************************************************
	 * ******************************* Input
	 * **********************************************
	 **************************************************************************/

	protected final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;

		// The bounds are those of the last ad painted.
		if (pointerX >= imageX && pointerX <= imageX + imageWidth
				&& pointerY >= imageY && pointerY <= imageY + imageHeight)
			openAdLink();

		repaint();
	}

	protected final void pointerReleased(int x, int y) {
		pointerX = x;
		pointerY = y;
		repaint();
	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyPressed(int keyCode) {
		
		switch (getGameAction(keyCode)) {

		case LEFT:
			// LEFT selects Skip (2) and RIGHT selects GO (1). FIRE with any value other than 1,
			// including the initial 0, dismisses the ad.
			selectedButton = 2;
			break;

		case RIGHT:
			selectedButton = 1;
			break;

		case FIRE:
			if (selectedButton == 1)
				openAdLink();
			else
				dismissAd();
			break;

		default:
			break;

		}

		repaint();
	}

	private static void restoreDisplay() {
		Display.getDisplay(midlet).setCurrent(previousScreen);
	}

	public final void run() {

		if (!animating) {

			while (loading) {
				try {
					repaint();

					synchronized (this) {
						this.wait(50);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}

		else {

			if (null == adManager || null == AdSplashCanvas.getInstance().adManager.getAdImage())
				return;

			int subImagesCount;
			int animationSpeed;
			int i;

			// playingSequence is checked only after a full pass over the frames. openAdLink and
			// dismissAd clear it.
			while (playingSequence) {
				subImagesCount = adManager.animation.getFrameCount();
				for (i = 0; i < subImagesCount; i++) {

					adManager.setFrame(adManager.animation
							.getFrame(i));

					animationSpeed = adManager.animation.getFrameDelay(i);

					repaint();
					// Forces the frame onto the screen before sleeping, so each frame stays
					// visible for its own delay.
					serviceRepaints();

					try {
						Thread.sleep(animationSpeed);
					} catch (Exception e) {

					}

				}
			}

		}
	}
}
