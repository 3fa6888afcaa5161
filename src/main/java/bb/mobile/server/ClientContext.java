package bb.mobile.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where the core server is, read from ClientContext.properties beside this class.
 */
public class ClientContext {
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = ClientContext.class.getResourceAsStream("ClientContext.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String getServer() {
        return settings.getProperty("server");
    }

    public static String getPort() {
        return settings.getProperty("port");
    }

    /**
     * "request" when the core is reached on the port of the current request, else the configured port is used.
     */
    public static String getPortFrom() {
        return settings.getProperty("portFrom");
    }
}
