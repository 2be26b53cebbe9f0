// Stand-in for the maker's rs.lib error value: an id, a text, a text for the user, and where it was made.
package rs.lib.mp;

/** An error a task or a load finishes with. */
public class RsError {
    private final String id;
    private final String text;
    private final String userText;
    private final Throwable constructionStack = new Throwable("RsError created here");

    public RsError(String id, String text, String userText) {
        this.id = id;
        this.text = text;
        this.userText = userText;
    }

    public RsError(String id, String text) {
        this(id, text, null);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** The message to show the user, or null. */
    public String getUserText() {
        return userText;
    }

    /** The same as {@link #getUserText()}, under the name Kotlin callers use. */
    public String getUserMessage() {
        return userText;
    }

    /** The stack where this error was created. */
    public Throwable getConstructionStack() {
        return constructionStack;
    }

    @Override
    public String toString() {
        return "RsError(" + id + ", " + text + ")";
    }
}
