package cg1000;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

// The MIDlet: shows MainCanvas and runs its game loop.
public final class CG1000 extends MIDlet {
    public static CG1000 instance;
    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new MainCanvas();
            canvas.loadResources();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startGameLoop();
        } else {
            canvas.wakeGameLoop();
        }
    }

    protected void pauseApp() {
        canvas.commitName();
        canvas.pauseGameLoop();
    }

    // MainCanvas saves everything when the player picks exit.
    protected void destroyApp(boolean unconditional) {
    }

    public static void exitMidlet() {
        instance.notifyDestroyed();
    }
}
