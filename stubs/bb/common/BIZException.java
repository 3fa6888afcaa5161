// Stand-in for the core's client library, which can't be had: the core's answer to a refused call.
package bb.common;

public class BIZException extends Exception {
    private final BIZReason reason;

    public BIZException(BIZReason reason) {
        super(reason.getReason());
        this.reason = reason;
    }

    public BIZReason getReason() {
        return reason;
    }
}
