// Stand-in for the core's client library, which can't be had: the core server that errors are reported against.
package bb.common;

import java.io.Serializable;

public class BizBoxServer implements Serializable {
    private final String server;
    private final String port;

    public BizBoxServer(String server, String port) {
        this.server = server;
        this.port = port;
    }
}
