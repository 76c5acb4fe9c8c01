package app.stream;

import java.util.Objects;

/**
 * A class for creating a key for fetching items from a map with multiple keys.
 * <p>
 *     A key with three values:
 *     <pre>{@code
 *     multiKey = new MultiClassKey(Class<?> first, Class<?> second, Class<?> third);
 *     }</pre>
 * </p>
 */
public class MultiClassKey {
    public Class<?> firstClass;
    public Class<?> secondClass;
    public Class<?> thirdClass;

    public MultiClassKey() {
    }

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        this.firstClass = first;
        this.secondClass = second;
        this.thirdClass = third;
    }

    /**
     * Class equality is exact, so a subclass instance never equals a MultiClassKey.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MultiClassKey.class != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        // firstClass and secondClass are dereferenced directly here and in hashCode, so both must
        // be non-null; only thirdClass is null-guarded.
        if (!firstClass.equals(that.firstClass)) return false;
        if (!secondClass.equals(that.secondClass)) return false;
        return Objects.equals(thirdClass, that.thirdClass);

    }

    @Override
    public int hashCode() {
        int result = firstClass.hashCode();
        result = 31 * result + secondClass.hashCode();
        // A null third class hashes as 0.
        result = 31 * result + (thirdClass != null ? thirdClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // thirdClass is left out of the text, so keys differing only in it print the same.
        return "MultiClassKey{" +
                "first=" + firstClass +
                ", second=" + secondClass +
                '}';
    }
}
