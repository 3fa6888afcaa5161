/*
 * Acts as a Facade client: each ServerAction is serialized as a Java object, sent by HTTP to the
 * core FacadeServlet, and the deserialized reply is returned. There is one shared instance, so the
 * servlet request of the calling thread sits in a ThreadLocal that setRequest fills. setRequest
 * has to run on a thread before any call on that thread, since getSessions dereferences that
 * request. getSessions keeps, in each web user's HTTP session, the core session cookies keyed by
 * servlet URL; invoke sends and refreshes them. Login clears the cookies before the call, logout
 * and kickOut clear them after it, and failures are wrapped in ServerActionException.
 */
package bb.mobile.server;

import bb.common.BB2Login;
import bb.common.BB2Util;
import bb.common.BIZReason;
import bb.common.Constant;
import bb.common.Facade;
import bb.common.ServerAction;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FacadeWrapper implements Facade {
    /**
     * Created eagerly when the class loads and shared by every thread.
     */
    private final static FacadeWrapper instance = new FacadeWrapper();

    /**
     * A pooled thread keeps its last request here until setRequest replaces it.
     */
    private final ThreadLocal request = new ThreadLocal(); // HttpServletRequest of this thread
    /**
     * Returned by invoke in place of a result when the server reports the user as already logged
     * out.
     */
    public static String kickout="login2";

    private FacadeWrapper() {
    }

    public static FacadeWrapper getInstance() {
        return instance;
    }

    public boolean login() throws ServerActionException {
        // The no-argument form never contacts the server and always returns false.
        return false;
    }

    public boolean login(String userName, String password, String company, String language, String clientIP,
            String clientMAC) throws ServerActionException {
        BB2Login bb2login = new BB2Login(userName, password, company);
        bb2login.setLanguage(language);
        bb2login.setClientIP(clientIP);
        bb2login.setClientMAC(clientMAC);
        bb2login.setLoginType(Constant.LoginType.Web);
        return login(bb2login);
    }

    public boolean login(BB2Login bb2login) throws ServerActionException {
        try {
            // Clearing first means no old core cookie is sent, and the cookie from the login reply
            // becomes the stored one.
            getSessions().clear();
            // Target is null, then the method name, the arguments and their parameter types.
            // setTimeOut likewise uses Long.TYPE for a primitive long.
            ServerAction action = new ServerAction(null, "login", new Object[] { bb2login }, new Class[] { BB2Login.class });
            return ((Boolean) invoke(action)).booleanValue();
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public void setTimeOut(long timeOut) throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "setTimeOut", new Object[] { Long.valueOf(timeOut) }, new Class[] { Long.TYPE });
            invoke(action);
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public void logout() throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "logout");
            invoke(action);
            // Cookies are cleared only after the server call succeeds; if invoke throws, they are
            // kept.
            getSessions().clear();
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public void kickOut(String userName) throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "kickOut", new Object[] { userName }, new Class[] { String.class });
            invoke(action);
            getSessions().clear();
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public String getVersionInfo() throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "getVersionInfo");
            return (String) invoke(action);
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public long getServerTime() throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "getServerTime");
            return ((Long) invoke(action)).longValue();
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    public TimeZone getServerTimeZone() throws ServerActionException {
        try {
            ServerAction action = new ServerAction(null, "getServerTimeZone");
            return (TimeZone) invoke(action);
        } catch (Exception ex) {
            throw new ServerActionException(ex);
        }
    }

    /**
     * The core session cookies of the web user of this thread's request, kept in his session so that each user
     * has his own core session.
     */
    private Hashtable getSessions() {
        // getSession() creates the HTTP session if none exists, so the table can always be stored.
        HttpSession session = ((HttpServletRequest) request.get()).getSession();
        Hashtable sessions = (Hashtable) session.getAttribute(FacadeWrapper.class.getName());
        if (sessions == null) {
            sessions = new Hashtable();
            session.setAttribute(FacadeWrapper.class.getName(), sessions);
        }
        return sessions;
    }

    public Object invoke(ServerAction action) throws ServerActionException {
        try {
            HttpServletRequest request = (HttpServletRequest) this.request.get();
            Hashtable sessions = getSessions();
            String server = ClientContext.getServer();
            if (BB2Util.isEmptyString(server)) {
                server = "localhost";
            }
            String port =  ClientContext.getPort();
            // When the port source is "request", the port comes from the incoming request, with -1
            // mapped to 80.
            if(ClientContext.getPortFrom().equals("request") && request!=null) {
                int p = request.getServerPort();
                port = String.valueOf(p!=-1?p:80);  
            }
            System.out.println("------------server:"+server+";---------------port:"+port);
            String urlString = "http://" + server + ":" + port + "/core/FacadeServlet";
            URL urlServlet = new URL(urlString);
            URLConnection con = urlServlet.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            // Sends the stored core session cookie so the server treats the call as part of the
            // existing session.
            if (sessions.get(urlString) != null) {
                String jsessionID = sessions.get(urlString).toString();
                con.setRequestProperty("Cookie", jsessionID);
            }
            // The action is written and the stream closed before any reply header or body is read.
            ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
            try {
                out.writeObject(action);
                out.flush();
            } finally {
                out.close();
            }

            // Keeps only the name=value part before the first ';', e.g. "JSESSIONID=abc;
            // Path=/core" becomes "JSESSIONID=abc". Without a ';', the whole header is kept.
            String sessionID = con.getHeaderField("Set-Cookie");
            if (sessionID != null) {
                int index = sessionID.indexOf(";");
                if (index > 0) {
                    sessionID = sessionID.substring(0, index);
                }
                sessions.put(urlString, sessionID);
            }
            ObjectInputStream input = new ObjectInputStream(con.getInputStream());
            Object result = input.readObject();
            input.close();
            // The servlet returns failures as exception objects; rethrowing sends them to the
            // catch below like local errors.
            if (result instanceof Exception) {
                throw (Exception) result;
            }

            return result;
        } catch (Exception ex) {
            ExceptionWorker worker = new ExceptionWorker(ex);
            // An already-logged-out reason is not an error here: the kickout string is returned as
            // the result.
            if(BIZReason.ALREADY_LOGOUT.equals(worker.getBB2Reason())){
                return kickout;
            }else if(worker.getBB2Reason()!=null&&worker.getBB2Reason().getReason().equalsIgnoreCase("please_login_first")){
                throw new ServerActionException("Connection recovered. Please retry");
            }
            throw new ServerActionException(ex);
        }
    }

    public void setRequest(HttpServletRequest request){
        this.request.set(request);
    }
}
