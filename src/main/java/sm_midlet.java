/*
 * Owns one instance of each screen, created in field initialisers with this midlet passed in, and
 * switches the Display between them; startApp shows the splash screen first. The screens call back
 * into it to change screen, to load a downloaded puzzle, to open a URL and to count toward an
 * advertisement, which tickAdCounter starts on a LoadThread.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet for Sudoku puzzles
 */
public class sm_midlet
    extends MIDlet {
  private SudokuCanvas boardCanvas = new SudokuCanvas(this);
  private AppMenuCanvas aboutScreen = new AppMenuCanvas(this);
  private MenuCanvas menuCanvas = new MenuCanvas(this);
  private SplashScreen splashScreen = new SplashScreen(this);

  String version = "1.0.0";

  private int adCounter = 5;

  public void startApp() {
    Display.getDisplay(this).setCurrent(splashScreen);
  }

  public final void showAboutScreen() {
    Display.getDisplay(this).setCurrent(aboutScreen);
  }

  public final void showMenu() {
    Display.getDisplay(this).setCurrent(menuCanvas);
  }

  public final void loadGame(String puzzleString, byte difficultyLevel) {
    try {
      // Only a reply of exactly 81 characters is used. Any character that is not a digit makes
      // parseByte throw, the exception is swallowed, and the board is not shown.
      if (puzzleString.length() != 81) {
        return;
      }
      byte[] tempGrid = new byte[81];
      for (int counter = 0; counter < 81; counter++) {
        tempGrid[counter] = Byte.parseByte(puzzleString.charAt(counter) + "");
      }
      boardCanvas.loadPuzzle(tempGrid, difficultyLevel);
      Display.getDisplay(this).setCurrent(boardCanvas);
    }
    catch (Exception e) {}
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }

  public final void tickAdCounter() {
    // The counter starts at 5 and counts down once per call, so the advertisement thread starts on
    // every sixth call, the first time on the sixth.
    if (adCounter == 0) {
      adCounter = 5;
      (new LoadThread(this)).start();
    }
    else {
      adCounter--;
    }
  }

  public final void openUrl(String url) {
    try {
      platformRequest(url);
    }
    catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the stream and then the connection of a request that has ended; either may be null.
   */
  public static void closeRequest(InputStream input, StreamConnection connection) {
    try {
      if (input != null) {
        input.close();
      }
      if (connection != null) {
        connection.close();
      }
    }
    catch (IOException e) {}
  }
}
