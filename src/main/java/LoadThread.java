final class LoadThread
    extends Thread {
  private sm_midlet midlet;

  LoadThread(sm_midlet tempMidlet) {
    midlet = tempMidlet;
  }

  /**
   * Calls AdSplashCanvas.showAd off the calling thread and discards any exception it throws.
   */
  public final void run() {
    try {
      AdSplashCanvas.showAd(midlet);
    }
    catch (Exception e) {
    }

  }

}
