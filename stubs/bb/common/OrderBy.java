// Stand-in for the core's client library, which can't be had: the order of a list call.
package bb.common;

import java.io.Serializable;

public class OrderBy implements Serializable {
    private final String path;
    private final boolean ascending;

    public OrderBy(String path, boolean ascending) {
        this.path = path;
        this.ascending = ascending;
    }

    public String getPath() {
        return path;
    }

    public boolean isAscending() {
        return ascending;
    }
}
