/**
 * Measures and draws text in the canvas's small proportional font through a Painter. Width is the
 * sum of per-character widths, skipping any reported as -1. Alignment 1 centers text on x and 2
 * ends it at x by shifting x left by half or all of that width, while other values draw from x.
 * wrapText fills each line greedily and breaks after the last space once maxWidth would be
 * exceeded, or at a newline, which it overwrites with a space in the caller's array. With no
 * usable space it breaks mid-word. Spaces stay at line ends, and a character wider than maxWidth
 * gets a line to itself.
 */
public final class TextLayout {

    public final void drawText(Painter renderer, int x, int y, String text) {
        renderer.drawText(text, x, y);
    }

    public final void drawChars(Painter renderer, int x, int y, char[] chars, int startIndex, int length) {
        renderer.drawText(new String(chars, startIndex, length), x, y);
    }

    public final void drawAligned(Painter renderer, int x, int y, String text, byte alignment) {
        this.drawAlignedChars(renderer, x, y, text.toCharArray(), 0, text.length(), alignment);
    }

    public final void drawAlignedChars(Painter renderer, int x, int y, char[] chars, int startIndex, int length, byte alignment) {
        switch (alignment) {
            case 1:
                x -= this.textWidthRange(chars, startIndex, startIndex + length) / 2;
                break;
            case 2:
                x -= this.textWidthRange(chars, startIndex, startIndex + length);
                break;
            default:
                break;
        }

        this.drawChars(renderer, x, y, chars, startIndex, length);
    }

    public final int charWidth(char character) {
        return GameCanvas.font.charWidth(character);
    }

    public final int textWidth(char[] chars) {
        return this.textWidthRange(chars, 0, chars.length);
    }

    public final int textWidthRange(char[] chars, int start, int end) {
        int totalWidth = 0;

        for (int i = start; i < end; ++i) {
            int charWidth;
            if ((charWidth = this.charWidth(chars[i])) != -1) {
                totalWidth += charWidth;
            }
        }

        return totalWidth;
    }

    public final int stringWidth(String string) {
        return this.textWidth(string.toCharArray());
    }

    // Splits the text into lines no wider than maxWidth, breaking at spaces or newlines where possible.
    public final String[] wrapText(char[] chars, int maxWidth) {
        int[] lineBreaks = new int[chars.length];
        int lineCount = 0;
        int lineStart = 0;

        while (lineStart < chars.length) {
            int lineWidth = 0;
            int lastSpace = 0;
            int column = lineStart;

            while (column < chars.length) {
                if (chars[column] == '\n') {
                    chars[column] = ' ';
                    lineBreaks[lineCount++] = column + 1;
                    lineStart = column + 1;
                    break;
                }

                if ((lineWidth += this.charWidth(chars[column])) <= maxWidth) {
                    if (chars[column] == ' ') {
                        lastSpace = column;
                    }
                    column++;
                    continue;
                }

                if (lastSpace > lineStart) {
                    lineBreaks[lineCount++] = lastSpace + 1;
                    lineStart = lastSpace + 1;
                } else {
                    // A character wider than maxWidth still takes a line of its own.
                    if (column == lineStart) {
                        column++;
                    }
                    lineBreaks[lineCount++] = column;
                    lineStart = column;
                }
                break;
            }

            if (column == chars.length) {
                break;
            }
        }

        if (lineStart != chars.length) {
            lineBreaks[lineCount++] = chars.length;
        }

        String[] lines = new String[lineCount];
        int begin = 0;

        for (int row = 0; row < lineCount; ++row) {
            int end = lineBreaks[row];
            lines[row] = new String(chars, begin, end - begin);
            begin = end;
        }

        return lines;
    }

}
