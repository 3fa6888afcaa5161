/*
 * Exception that FacadeWrapper wraps around every failed server call. Besides the usual message
 * and cause constructors, it can carry the BizBoxServer involved. The no-argument form uses a
 * localized failed-to-get-data message.
 */
package bb.mobile.server;

import bb.common.BizBoxServer;
import bb.mobile.i18n.BB2MobileTranslator;

public class ServerActionException extends ClientException {
    /**
     * Stays null unless the cause-and-server constructor is used.
     */
    private BizBoxServer serverInfo = null;

    public ServerActionException() {
        super(BB2MobileTranslator.getString("ServerActionException.failtogetdatafromserver"));
    }

    public ServerActionException(String message) {
        super(message);
    }

    public ServerActionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerActionException(Throwable cause) {
        super(cause);
    }

    public ServerActionException(Throwable cause, BizBoxServer serverInfo) {
        this(cause);
        this.serverInfo = serverInfo;
    }

    public BizBoxServer getServerInfo() {
        return serverInfo;
    }
}
