package app.model;

/** A reference to a text location with its category and date code. */
public class PageRef {
    public String path;
    public int category;
    public int code;
    /**
     * Starts at -1; the constructor never sets it.
     */
    public int index = -1;

    public PageRef(String path, int category, int date) {
        this.path = path;
        this.category = category;
        code = date;
    }
}
