public final class HighScores {

    public static final TextLayout textRenderer = new TextLayout();
    public byte slot = 0;
    public String[] names;
    public Fighter scores;
    public boolean modified;

    public HighScores() {
        if (!Storage.recordStoreExists("HighScore")) {
            Storage.createRecordStore("HighScore");
            Storage.addRecord("HighScore", Storage.intToBytes(0));
        }
    }

}
