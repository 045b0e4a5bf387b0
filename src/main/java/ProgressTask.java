import java.util.TimerTask;

/**
 * Moves a ProgressBar on: each run adds one block, and starts again from none when the next block
 * would pass the bar's width.
 */
final class ProgressTask
    extends TimerTask {
  private ProgressBar bar;

  ProgressTask(ProgressBar tempBar) {
    bar = tempBar;
  }

  public final void run() {
    if ( (bar.blockCount + 1) * (bar.blockWidth + bar.gap) - bar.gap > bar.width) {
      bar.blockCount = 0;
    }
    else {
      bar.blockCount++;
    }
  }
}
