/*
 * Starts an embedded Jetty server on a free port, with MobileServlet at /login and /QuoteListPage
 * and the core's FacadeServlet at /core/FacadeServlet. The tests then drive login and list pages
 * over HTTP and call FacadeWrapper, ServerActionUtil, ServerUtil and MobileBaseDao directly. Fake
 * requests built with java.lang.reflect.Proxy report the Jetty port and carry the session
 * attributes a login stores, so FacadeWrapper reaches the embedded server as alice or bob. All
 * tests share one server and one FacadeWrapper. @Before binds ALICE again because sessionCalls
 * switches to BOB.
 */
package bb.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import bb.common.DBAccessException;
import bb.common.OrderBy;
import bb.common.PartPK;
import bb.common.QuoteItemListResult;
import bb.common.ServerAction;
import bb.common2.BB2Account;
import bb.core.FacadeServlet;
import bb.mobile.server.FacadeWrapper;
import bb.mobile.server.MobileBaseDao;
import bb.mobile.server.ServerActionException;
import bb.mobile.server.ServerActionUtil;
import bb.mobile.server.ServerUtil;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves the front and the core stand-in as the web app does, and drives the jobs over HTTP and the public calls.
 */
public class MobileFrontTest {
    private static Server server;

    private static int port;

    /**
     * Built before the server starts, which works because the proxy reads the port field at each
     * getServerPort call rather than copying it.
     */
    private static final HttpServletRequest ALICE = request("alice", "alice1");

    private static final HttpServletRequest BOB = request("bob", "bob1");

    private static final FacadeWrapper facade = FacadeWrapper.getInstance();

    private static final Object[] PERMISSION = { "alice", "VIEW_SALES_PRICE" };

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets Jetty choose a free port, which is read back after start.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder front = new ServletHolder(MobileServlet.class);
        // Init order 1 makes MobileServlet.init set the core target when the server starts, as
        // loadOnStartup does in the web app.
        front.setInitOrder(1);
        context.addServlet(front, "/login");
        context.addServlet(front, "/QuoteListPage");
        context.addServlet(FacadeServlet.class, "/core/FacadeServlet");
        server.setHandler(context);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void reachTheTestServer() {
        facade.setRequest(ALICE);
    }

    /** A request on the test server, whose session holds what a login of the user stores. */
    private static HttpServletRequest request(String user, String password) {
        // Copied into a HashMap because Map.of is immutable and setAttribute writes into it. The
        // request and its session share this one map.
        Map<String, Object> session = new HashMap<>(Map.of("username", user, "password", password, "company",
            "DEMO", "language", "en", "locale", Locale.ENGLISH, "strIP", "127.0.0.1", "strMac", ""));
        Object httpSession = proxy(HttpSession.class, session, null);
        return (HttpServletRequest) proxy(HttpServletRequest.class, session, httpSession);
    }

    private static Object proxy(Class<?> type, Map<String, Object> session, Object httpSession) {
        // getServerPort returns the Jetty port, getAttribute and setAttribute use the shared map,
        // and every other method returns httpSession. For the request proxy, getSession therefore
        // yields the session proxy; for the session proxy, every other method returns null.
        return Proxy.newProxyInstance(MobileFrontTest.class.getClassLoader(), new Class[] { type },
            (p, method, args) -> method.getName().equals("getServerPort") ? port
                : method.getName().equals("getAttribute") ? session.get(args[0])
                : method.getName().equals("setAttribute") ? session.put((String) args[0], args[1]) : httpSession);
    }

    private static Object[] quoteSearch(PartPK part, String customerId) {
        // The arguments follow the findQuoteItemByDate order: part, seven strings, the two dates,
        // status ALL, currency, start index 0 and page size 10.
        return new Object[] { part, "", "", customerId, "", "", "", new Date(0), new Date(4102444800000L), "ALL", "",
            0, 10 };
    }

    private static QuoteItemListResult first(Object items) {
        // An empty collection makes next throw NoSuchElementException.
        return (QuoteItemListResult) ((Collection) items).iterator().next();
    }

    private static HttpURLConnection http(String path, String cookie, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Redirects are not followed, so login can read Location and Set-Cookie from the POST
        // response itself.
        con.setInstanceFollowRedirects(false);
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            // Writing to the output stream makes HttpURLConnection send a POST instead of a GET.
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return con;
    }

    private static String body(HttpURLConnection con) throws IOException {
        // getInputStream throws IOException on an error status, which fails the calling test.
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String get(String path, String cookie) throws IOException {
        return body(http(path, cookie, null));
    }

    /** Logs in through the login page; returns the session cookie. */
    private static String login(String user, String password) throws IOException {
        HttpURLConnection con = http("/login", null, "username=" + user + "&password=" + password
            + "&company=DEMO&language=en");
        assertEquals("http://localhost:" + port + "/QuoteListPage", con.getHeaderField("Location"));
        // Keeps only the name=value part of the cookie, which is all the later requests send back.
        return con.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** The title links of the items a list page shows. */
    private static List<String> titles(String page) {
        List<String> titles = new ArrayList<>();
        // Captures the link text of anchors whose href ends in a qtNumber parameter, which are the
        // item title links.
        Matcher m = Pattern.compile("qtNumber=[^\"]*\">([^<]*)</a>").matcher(page);
        while (m.find()) {
            titles.add(m.group(1));
        }
        return titles;
    }

    @Test
    public void stringsComeFromTheBundle() {
        // Texts come from the bundle with their placeholders filled, e.g. {0} becomes bob.
        assertEquals("No permission", ServerUtil.getString("Permission.NoPermission"));
        assertEquals("Login failed for bob", ServerUtil.getString("Login.Failed", "bob"));
        assertEquals("Page 2 of 3", ServerUtil.getString("ListPage.PageOf", new Object[] { 2, 3 }));
        assertEquals("Search", ServerUtil.getExceptionHandleAction("ListPage.Search"));
        assertEquals("Search", ServerUtil.getBizTarget("ListPage.Search"));
        assertEquals("Fail to get data from server", new ServerActionException().getMessage());
    }

    @Test
    public void daoKeepsAndDeletesObjectsPerAccount() throws Exception {
        // A stored object can be deleted only through a DAO of the same account. A second delete
        // fails, as does a delete by a DAO of another new BB2Account.
        MobileBaseDao dao = new MobileBaseDao(new BB2Account());
        dao.update("Q1001");
        assertThrows(DBAccessException.class, () -> new MobileBaseDao(new BB2Account()).delete("Q1001"));
        dao.delete("Q1001");
        assertThrows(DBAccessException.class, () -> dao.delete("Q1001"));
    }

    @Test
    public void sessionCalls() throws Exception {
        ServerAction permission = new ServerAction("User", "hasPermission", PERMISSION,
            new Class[] { String.class, String.class });
        // A failed login leaves no core session, so the call returns the kickout marker instead of
        // a result.
        assertFalse(facade.login("alice", "wrong", "DEMO", "en", "127.0.0.1", ""));
        assertEquals(FacadeWrapper.kickout, facade.invoke(permission));
        assertTrue(facade.login("alice", "alice1", "DEMO", "en", "127.0.0.1", ""));
        // Raised here because failedCalls lowers it to one second and both tests share the one
        // FacadeWrapper.
        facade.setTimeOut(60000);
        assertEquals(Boolean.TRUE, facade.invoke(permission));
        facade.kickOut("alice");
        assertEquals(FacadeWrapper.kickout, facade.invoke(permission));
        assertTrue(facade.login("alice", "alice1", "DEMO", "en", "127.0.0.1", ""));
        // bob logs in and out on his own request; alice's call afterwards still succeeds, so
        // logging out ends only bob's core session.
        facade.setRequest(BOB);
        assertTrue(facade.login("bob", "bob1", "DEMO", "en", "127.0.0.1", ""));
        facade.logout();
        facade.setRequest(ALICE);
        assertEquals(Boolean.TRUE, facade.invoke(permission));
        facade.logout();
        assertEquals(FacadeWrapper.kickout, facade.invoke(permission));
    }

    @Test
    public void serverInformation() throws Exception {
        // The core runs in this JVM, so its time should lie within 5 seconds of the local clock
        // and its time zone should be the default one.
        assertFalse(facade.getVersionInfo().isEmpty());
        assertTrue(Math.abs(facade.getServerTime() - System.currentTimeMillis()) < 5000);
        assertEquals(TimeZone.getDefault(), facade.getServerTimeZone());
    }

    @Test
    public void invokeFindsQuotesAndOrdersTheNextCallOnly() throws Exception {
        facade.login("alice", "alice1", "DEMO", "en", "127.0.0.1", "");
        // Apostrophes in both the part and the customer must reach the core intact for exactly one
        // item to match.
        Object items = ServerActionUtil.invoke("Quote", "findQuoteItemByDate",
            quoteSearch(new PartPK("O'RING", null), "O'NEIL"), ALICE);
        assertEquals(1, ((Collection) items).size());
        assertEquals("O'RING-20", first(items).getPartPk().getPartNumber());

        // With this order the next call returns SHAFT-8 first. The call after it, with no new
        // setOrderBy, starts with Q1001 again, so the order applies to one call only.
        ServerActionUtil.setOrderBy(new OrderBy("qti.partNumber", false));
        Object[] all = quoteSearch(new PartPK(null, null), "");
        assertEquals("SHAFT-8", first(ServerActionUtil.invoke("Quote", "findQuoteItemByDate", all, ALICE))
            .getPartPk().getPartNumber());
        assertEquals("Q1001", first(ServerActionUtil.invoke("Quote", "findQuoteItemByDate", all, ALICE))
            .getQtNumber());
    }

    @Test
    public void failedCalls() throws Exception {
        facade.login("alice", "alice1", "DEMO", "en", "127.0.0.1", "");
        // After the kick-out, ServerActionUtil.invoke still returns TRUE, because it logs in again
        // from the session attributes in ALICE.
        facade.kickOut("alice");
        assertEquals(Boolean.TRUE, ServerActionUtil.invoke("User", "hasPermission", PERMISSION, ALICE));

        // A one-second timeout followed by a 1.5-second sleep lets the core session expire, so the
        // next call fails with the recovery message.
        facade.setTimeOut(1000);
        Thread.sleep(1500);
        ServerActionException e = assertThrows(ServerActionException.class,
            () -> ServerActionUtil.invoke("User", "hasPermission", PERMISSION, ALICE));
        assertTrue(e.getMessage().contains("Connection recovered. Please retry"));

        // An unknown call name fails with NoSuchMethodException in the message and server
        // information attached.
        e = assertThrows(ServerActionException.class,
            () -> ServerActionUtil.invoke("Quote", "noSuchCall", new Object[0], ALICE));
        assertTrue(e.getMessage().contains("NoSuchMethodException"));
        assertNotNull(e.getServerInfo());
    }

    @Test
    public void loginAndSearchQuotes() throws Exception {
        // A wrong password gets the login page again with the failure text instead of a redirect.
        assertTrue(body(http("/login", null, "username=alice&password=wrong&company=DEMO&language=en"))
            .contains("Login failed for alice"));
        String cookie = login("alice", "alice1");
        assertEquals(List.of("Q1002.1 O'RING-20"),
            titles(get("/QuoteListPage?status=OPEN&salesman=My&partNumber=o%2527ring&charsetfrom=utf-8", cookie)));
        String globex = get("/QuoteListPage?customerNumber=globex&orderBy=-qt.quoteDate", cookie);
        // Descending quote date puts Q1006 before Q1003, the reverse of the default order seen in
        // userWithoutPermissionSeesNoPrices.
        assertEquals(List.of("Q1006.1 BOLT-10", "Q1003.1 GEAR-5"), titles(globex));
        assertTrue(globex.contains("Unit price: EUR 45.0000"));
        // Page 2 starts at index 5 and shows 4 items with "Page 2 of 2", which fits 9 quotes in
        // all at 5 per page.
        String second = get("/QuoteListPage?partNumber=&customerNumber=&pageIndex=2", cookie);
        assertEquals(List.of("Q1005.1 BOLT-12", "Q1006.1 BOLT-10", "Q1007.1 GEAR-7", "Q1008.1 NUT-12"),
            titles(second));
        assertTrue(second.contains("Page 2 of 2"));
    }

    @Test
    public void userWithoutPermissionSeesNoPrices() throws Exception {
        // bob lacks VIEW_SALES_PRICE, so the price shows the No permission text and no figure
        // appears anywhere on the page.
        String page = get("/QuoteListPage?customerNumber=globex", login("bob", "bob1"));
        assertEquals(List.of("Q1003.1 GEAR-5", "Q1006.1 BOLT-10"), titles(page));
        assertTrue(page.contains("Unit price: EUR No permission"));
        assertFalse(page.contains("45.0000"));
    }
}
