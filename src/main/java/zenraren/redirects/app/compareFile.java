/*
 * Orders FileContainer objects lexicographically by their toString() text, using String.compareTo.
 */
package zenraren.redirects.app;

import java.util.Comparator;

import zenraren.redirects.variables.FileContainer;

public class compareFile implements Comparator<FileContainer> {


    @Override
    public int compare(FileContainer c1, FileContainer c2) {
        return c1.toString().compareTo(c2.toString());
    }
}
