import javax.microedition.lcdui.Image;

/**
 * The frames of an ad and how long each stays on screen, in milliseconds. A still ad is one frame.
 */
final class AdAnimation {
  private Image[] frames;
  private int[] delays;

  AdAnimation(Image[] tempFrames, int[] tempDelays) {
    frames = tempFrames;
    delays = tempDelays;
  }

  int getFrameCount() {
    return frames.length;
  }

  Image getFrame(int index) {
    return frames[index];
  }

  int getFrameDelay(int index) {
    return delays[index];
  }
}
