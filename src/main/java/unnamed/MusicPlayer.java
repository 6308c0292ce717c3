package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Plays a MIDI tune of the resources through the device's media player.
public final class MusicPlayer {
    private String resource;
    Player player;

    // Prepares the tune; says whether it can be played.
    public boolean load(String name) {
        resource = name;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            player.realize();
            return player.getState() == Player.REALIZED;
        } catch (IOException ex) {
            System.out.println("Excpt:" + ex);
        } catch (MediaException ex) {
            System.out.println("Excpt:" + ex);
        }
        return false;
    }

    // Plays the tune from the start; a player closed at the end of the tune is made again.
    public void play() {
        try {
            if (player.getState() == Player.CLOSED) {
                load(resource);
            }
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (MediaException ex) {
            System.out.println("Excpt:" + ex);
        } catch (IllegalStateException ex) {
            // the emulator's MIDI player has no tune where the machine has no sound output
            System.out.println("Excpt:" + ex);
        }
    }

    // Stops the tune; a player that has ended (closed) or was never started is left as it is.
    public void stop() {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (MediaException ex) {
            System.out.println("Excpt:" + ex);
        }
    }
}
