package model.app;

/**
 * A mode of a multi-mode application; two modes of the same name are equal.
 */
public class Mode {
    private final String name;

    public Mode(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // A null name makes equals and hashCode throw NullPointerException.
        return obj instanceof Mode && name.equals(((Mode) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
