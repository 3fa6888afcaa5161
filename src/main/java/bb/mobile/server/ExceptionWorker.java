package bb.mobile.server;

import bb.common.BIZException;
import bb.common.BIZReason;

/**
 * Finds the BIZReason that the core sent, in the exception or its causes.
 */
public class ExceptionWorker {
    private final Exception exception;

    public ExceptionWorker(Exception exception) {
        this.exception = exception;
    }

    /**
     * The reason of the first BIZException among the exception and its causes, or null when there is none.
     */
    public BIZReason getBB2Reason() {
        for (Throwable t = exception; t != null; t = t.getCause()) {
            if (t instanceof BIZException) {
                return ((BIZException) t).getReason();
            }
        }
        return null;
    }
}
