// Stand-in for the core's client library, which can't be had.
package bb.common;

public class DBAccessException extends Exception {
    public DBAccessException(String message) {
        super(message);
    }
}
