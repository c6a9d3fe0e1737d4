/**
 * Shared state handed to both screens; on first run it creates the HighScore record store holding
 * one 4-byte record with the value 0.
 */
public final class HighScores {

    public static final TextLayout textRenderer = new TextLayout();
    public byte scene = 0;
    public String[] lines;
    public Fighter player;
    public boolean matchInProgress;

    public HighScores() {
        if (!Storage.recordStoreExists("HighScore")) {
            Storage.createRecordStore("HighScore");
            Storage.addRecord("HighScore", Storage.intToBytes(0));
        }
    }

}
