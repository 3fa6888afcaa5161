/*
 * Serves the login form and the quote list. GET /login writes an empty login form. GET
 * /QuoteListPage writes the list when the session holds a username and otherwise redirects to
 * login. A POST to either path logs in through FacadeWrapper, stores the login data in the HTTP
 * session and redirects to the list. init runs once at startup and sets the core server that later
 * ServerActionUtil calls use.
 */
package bb.mobile;

import bb.common.BizBoxServer;
import bb.mobile.i18n.BB2MobileTranslator;
import bb.mobile.server.ClientContext;
import bb.mobile.server.FacadeWrapper;
import bb.mobile.server.ServerActionException;
import bb.mobile.server.ServerActionUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The start of the front: the login page, and the quote list for a logged-in session.
 */
@WebServlet(urlPatterns = { "/login", "/QuoteListPage" }, loadOnStartup = 1)
public class MobileServlet extends HttpServlet {
    @Override
    public void init() {
        // The host and port come from ClientContext.properties.
        ServerActionUtil.setTargetServer(new BizBoxServer(ClientContext.getServer(), ClientContext.getPort()));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // getServletPath is the matched pattern. The class maps only these two paths, so anything
        // other than /login is the list.
        if (req.getServletPath().equals("/login")) {
            writeLoginForm(resp, "");
        } else if (req.getSession().getAttribute("username") == null) {
            resp.sendRedirect("login");
        } else {
            new QuoteListPage(req, resp).writePage();
        }
    }

    /**
     * Logs in to the core, and keeps in the session what ServerActionUtil needs to log in again.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        String username = req.getParameter("username");
        String password = req.getParameter("password");
        String company = req.getParameter("company");
        String language = req.getParameter("language");
        // Binds this request to the shared FacadeWrapper before the login call, as
        // ServerActionManager.getInstance does before page calls.
        FacadeWrapper.getInstance().setRequest(req);
        try {
            // A false result writes the form again with the failure text and leaves the session
            // untouched. A core error becomes a ServletException.
            if (!FacadeWrapper.getInstance().login(username, password, company, language, req.getRemoteAddr(), "")) {
                writeLoginForm(resp, BB2MobileTranslator.getString("Login.Failed", username));
                return;
            }
        } catch (ServerActionException e) {
            throw new ServletException(e);
        }
        HttpSession session = req.getSession();
        // These are the attributes the tests' fake requests carry, and the session check in doGet
        // reads username.
        session.setAttribute("username", username);
        session.setAttribute("password", password);
        session.setAttribute("company", company);
        session.setAttribute("language", language);
        session.setAttribute("locale", new Locale(language));
        session.setAttribute("strIP", req.getRemoteAddr());
        session.setAttribute("strMac", "");
        // The redirect after the POST makes the list load with a GET.
        resp.sendRedirect("QuoteListPage");
    }

    private void writeLoginForm(HttpServletResponse resp, String message) throws IOException {
        resp.setContentType("text/html; charset=UTF-8");
        // Login.Title serves as both the heading and the button text. The language field starts as
        // "en".
        resp.getWriter().print("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body><h3>"
            + BB2MobileTranslator.getString("Login.Title") + "</h3><p>" + message
            + "</p><form method=\"post\" action=\"login\">" + input("Login.User", "username", "")
            + input("Login.Password", "password", " type=\"password\"") + input("Login.Company", "company", "")
            + input("Login.Language", "language", " value=\"en\"") + "<input type=\"submit\" value=\""
            + BB2MobileTranslator.getString("Login.Title") + "\"/></form></body></html>");
    }

    // attributes are appended as they are, so each must begin with a space.
    private static String input(String labelKey, String name, String attributes) {
        return "<div>" + BB2MobileTranslator.getString(labelKey) + " <input name=\"" + name + "\"" + attributes
            + "/></div>";
    }
}
