/*
 * Concrete game with two scene slots, a menu screen in slot 0 and a game screen in slot 1, both
 * sharing one HighScores object.
 */
import javax.microedition.midlet.MIDlet;

public final class MainGame extends GameCore {
    private HighScores highScores;

    public MainGame(MIDlet midlet, byte scene, short imageCount, short soundCount) {
        super(midlet, imageCount, soundCount);
        // Created before switchScene because both screens receive it.
        this.highScores = new HighScores();
        this.scenes = new Scene[2];
        this.switchScene(scene);
        this.frameDelay = 40;
    }

    public final synchronized void switchScene(byte scene) {
        // On the first call slot 0 is still empty, so nothing is exited.
        if (this.scenes[this.currentScene] != null) {
            this.scenes[this.currentScene].exit();
        }

        this.highScores.scene = scene;
        // Scene id 7 selects the game screen, which is rebuilt unless a match is in progress;
        // every other id reuses a single menu screen.
        if (scene == 7) {
            this.currentScene = 1;
            if (this.scenes[1] == null || !this.highScores.matchInProgress) {
                this.scenes[1] = new GameScreen(this, this.highScores);
            }
        } else {
            this.currentScene = 0;
            if (this.scenes[0] == null) {
                this.scenes[0] = new MenuScreen(this, this.highScores);
            }
        }

        this.scenes[this.currentScene].enter();
    }
}
