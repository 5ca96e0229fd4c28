package model;

/** A piece of a styled label: its text, colour (a colour resource, 0 for the default) and weight. */
public class SpannableItem {

    private final String text;
    private final int colorRes;
    private final boolean bold;

    public SpannableItem(String text, int colorRes, boolean bold) {
        this.text = text;
        this.colorRes = colorRes;
        this.bold = bold;
    }

    /** A number shown as its digits. */
    public SpannableItem(int number, int colorRes, boolean bold) {
        this(String.valueOf(number), colorRes, bold);
    }

    public SpannableItem(String text) {
        this(text, 0, false);
    }

    public String getText() {
        return text;
    }

    public int getColorRes() {
        return colorRes;
    }

    public boolean isBold() {
        return bold;
    }
}
