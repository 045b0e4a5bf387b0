import java.util.Timer;

/**
 * The loading screen's bar: blocks blockWidth wide and blockHeight tall, gap pixels apart, that a
 * ProgressTask adds one at a time every interval milliseconds within width.
 */
final class ProgressBar {
  Timer timer;
  int interval = 100;

  int width;
  int blockHeight;
  int gap;
  int blockWidth;
  int color;

  int blockCount = 0;

  ProgressBar(int tempWidth, int tempBlockHeight, int tempGap, int tempBlockWidth,
              int tempColor) {
    width = tempWidth;
    blockHeight = tempBlockHeight;
    gap = tempGap;
    blockWidth = tempBlockWidth;
    color = tempColor;
  }
}
