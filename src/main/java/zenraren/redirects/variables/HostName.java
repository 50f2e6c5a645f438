package zenraren.redirects.variables;

/**
 * A name shown in a list with the address or path behind it.
 */
public class HostName {
    private String name;
    public String ip;

    public HostName(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String toString() {
        return name;
    }
}
