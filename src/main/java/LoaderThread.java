/**
 *
 * This thread runs the ad fetch of its AdLoader
 */
final class LoaderThread extends Thread {

	private final AdLoader owner;
	private final boolean bShowSplashFirst;

	LoaderThread(AdLoader owner, final boolean bShowSplashFirst) {
		this.owner = owner;
		this.bShowSplashFirst = bShowSplashFirst;
	}

	public final void run() {
		try {
			if (!bShowSplashFirst) {
				AdLoader.setRequestMode(owner, 1);
			} else {
				AdLoader.setRequestMode(owner, 2);
			}

			AdLoader.requestAd(owner, bShowSplashFirst);
		} catch (Exception e) {
			e.printStackTrace();

			// Status 1 and signalLoaded release showAd, which is blocked in lock.wait().
			AdLoader.setStatus(owner, 1);

			AdSplashCanvas.signalLoaded();
		}
	}

}
