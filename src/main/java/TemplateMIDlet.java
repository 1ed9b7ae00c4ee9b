/*
 * Hosts the game: the constructor builds the GameCanvas and a helper thread, startApp shows the
 * canvas and starts that thread once, and exitApp ends the app through the instance saved at
 * construction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TemplateMIDlet extends MIDlet implements Runnable {
    private static TemplateMIDlet instance = null;
    GameCanvas canvas = null;
    Thread thread = null;

    public TemplateMIDlet() {
        instance = this;
        canvas = new GameCanvas();
        canvas.setMidlet(instance);
        thread = new Thread(this);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Every 70 ms, requests garbage collection and, while canvas.scoreSaved is set, a repaint; any
     * exception, such as an interrupt, ends the loop silently.
     */
    public void run() {
        try {
            while (true) {
                Thread.sleep(70);
                System.gc();
                if (canvas.scoreSaved) {
                    canvas.repaint();
                }
            }
        } catch (Exception e) {
        }
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        if (!thread.isAlive()) {
            thread.start();
        }
    }
}
