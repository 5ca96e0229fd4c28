package printing;

/** What the label printer screen prints: the text of the label. */
public interface Printable {

    String getLabelText();
}
