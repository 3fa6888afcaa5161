/*
 * A checked exception built from a message, a cause, or both, each passed unchanged to Exception's
 * constructor.
 */
package bb.mobile.server;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
