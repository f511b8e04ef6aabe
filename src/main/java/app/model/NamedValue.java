package app.model;

/**
 * A name shown in a list (a language row of LanguageAdapter) with its selected flag.
 */
public class NamedValue {

    private final String name;
    private final boolean selected;

    public NamedValue(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
