// Stand-in for the core's client library, which can't be had: why the core refused a call.
package bb.common;

import java.io.Serializable;

public class BIZReason implements Serializable {
    public static final BIZReason ALREADY_LOGOUT = new BIZReason("already_logout");

    private final String reason;

    public BIZReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BIZReason && reason.equals(((BIZReason) o).reason);
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }
}
