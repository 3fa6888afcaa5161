/*
 * Stand-in for the ERP's core server, which can't be had: answers the front's serialized ServerActions at
 * /core/FacadeServlet from an H2 in-memory database loaded from core.sql. Session calls come with no module;
 * every other call needs a logged-in session, and its string arguments arrive with each quote doubled.
 */
package bb.core;

import bb.common.BB2Login;
import bb.common.BB2Util;
import bb.common.BIZException;
import bb.common.BIZReason;
import bb.common.OrderBy;
import bb.common.PartPK;
import bb.common.QuoteItemListResult;
import bb.common.ServerAction;
import bb.common.ZippedByteArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.h2.tools.RunScript;

@WebServlet(urlPatterns = "/core/FacadeServlet", loadOnStartup = 1)
public class FacadeServlet extends HttpServlet {
    private static final Map<String, String> ORDER_COLUMNS = Map.of("qti.pk.quoteNumber", "qt_number",
        "qt.quoteDate", "qt_date", "qti.partNumber", "part_number", "qt.customerId", "customer_id");

    private final AtomicLong clock = new AtomicLong();

    private final Map<String, Long> kickedOut = new ConcurrentHashMap<>();

    private Connection db;

    @Override
    public void init() throws ServletException {
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:");
            RunScript.execute(db, new InputStreamReader(getClass().getResourceAsStream("core.sql"),
                StandardCharsets.UTF_8));
        } catch (SQLException e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Object result;
        try {
            ServerAction action = (ServerAction) new ObjectInputStream(req.getInputStream()).readObject();
            Object[] params = action.getParams();
            Object calls;
            if (action.getModuleName() == null) {
                calls = new SessionCalls(req.getSession());
            } else {
                checkLoggedIn(req);
                calls = new DataCalls(action.getOrderBy());
                for (int i = 0; i < params.length; i++) {
                    if (params[i] instanceof String) {
                        params[i] = ((String) params[i]).replace("''", "'");
                    }
                }
            }
            result = calls.getClass().getMethod(action.getMethod(), action.getParamTypes()).invoke(calls, params);
            if (result instanceof Collection) {
                result = new ZippedByteArray(BB2Util.zipObject(result));
            }
        } catch (InvocationTargetException e) {
            result = e.getCause();
        } catch (Exception e) {
            result = e;
        }
        resp.setContentType("application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        out.writeObject(result);
        out.flush();
    }

    private void checkLoggedIn(HttpServletRequest req) throws BIZException {
        if (req.getRequestedSessionId() != null && !req.isRequestedSessionIdValid()) {
            req.getSession();
            throw new BIZException(new BIZReason("please_login_first"));
        }
        HttpSession session = req.getSession();
        String user = (String) session.getAttribute("user");
        if (user == null || (Long) session.getAttribute("since") < kickedOut.getOrDefault(user, 0L)) {
            throw new BIZException(BIZReason.ALREADY_LOGOUT);
        }
    }

    private List<HashMap<String, Object>> query(String sql, Object... args) throws SQLException {
        synchronized (db) {
            try (PreparedStatement statement = db.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    statement.setObject(i + 1, args[i]);
                }
                ResultSet rs = statement.executeQuery();
                List<HashMap<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    HashMap<String, Object> row = new HashMap<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        row.put(rs.getMetaData().getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
    }

    public class SessionCalls {
        private final HttpSession session;

        SessionCalls(HttpSession session) {
            this.session = session;
        }

        public boolean login(BB2Login login) throws SQLException {
            boolean known = !query("select 1 from app_user where user_name = ? and password = ? and company = ?",
                login.getUserName(), login.getPassword(), login.getCompany()).isEmpty();
            session.setAttribute("user", known ? login.getUserName() : null);
            session.setAttribute("since", clock.incrementAndGet());
            return known;
        }

        public void setTimeOut(long timeOut) {
            session.setMaxInactiveInterval((int) (timeOut / 1000));
        }

        public void logout() {
            session.invalidate();
        }

        public void kickOut(String userName) {
            kickedOut.put(userName, clock.incrementAndGet());
        }

        public String getVersionInfo() {
            return "core stand-in on " + getServletContext().getServerInfo();
        }

        public long getServerTime() {
            return System.currentTimeMillis();
        }

        public TimeZone getServerTimeZone() {
            return TimeZone.getDefault();
        }
    }

    public class DataCalls {
        private final OrderBy orderBy;

        DataCalls(OrderBy orderBy) {
            this.orderBy = orderBy;
        }

        public boolean hasPermission(String userName, String permission) throws SQLException {
            return !query("select 1 from user_permission where user_name = ? and permission = ?", userName,
                permission).isEmpty();
        }

        public Collection findQuoteItemByDate(PartPK partPk, String customerRefNumber, String customerRfqNumber,
            String customerId, String includeCustomerIds, String excludeCustomerIds, String salesman, Date fromDate,
            Date toDate, String status, String currency, int startIndex, int pageSize) throws SQLException {
            List<Object> args = new ArrayList<>();
            String sql = "select *, ordered_qty * price_per_unit * (100 - discount) / 100 as extends_price"
                + " from quote_item" + where(args, partPk, customerRefNumber, customerRfqNumber, customerId,
                    includeCustomerIds, excludeCustomerIds, salesman, fromDate, toDate, status, currency)
                + " order by " + (orderBy == null ? ""
                    : ORDER_COLUMNS.get(orderBy.getPath()) + (orderBy.isAscending() ? ", " : " desc, "))
                + "qt_number, qt_item_number limit ? offset ?";
            args.add(pageSize);
            args.add(startIndex);
            List<QuoteItemListResult> items = new ArrayList<>();
            for (HashMap<String, Object> row : query(sql, args.toArray())) {
                items.add(new QuoteItemListResult(row));
            }
            return items;
        }

        public int getQuoteItemCountByDate(PartPK partPk, String customerRefNumber, String customerRfqNumber,
            String customerId, String includeCustomerIds, String excludeCustomerIds, String salesman, Date fromDate,
            Date toDate, String status, String currency) throws SQLException {
            List<Object> args = new ArrayList<>();
            String sql = "select count(*) as n from quote_item" + where(args, partPk, customerRefNumber,
                customerRfqNumber, customerId, includeCustomerIds, excludeCustomerIds, salesman, fromDate, toDate,
                status, currency);
            return ((Number) query(sql, args.toArray()).get(0).get("N")).intValue();
        }

        /**
         * A condition for each argument given, its value added to args. Status ALL means any status; the customer
         * id lists are separated by commas.
         */
        private String where(List<Object> args, PartPK partPk, String customerRefNumber, String customerRfqNumber,
            String customerId, String includeCustomerIds, String excludeCustomerIds, String salesman, Date fromDate,
            Date toDate, String status, String currency) {
            String[] conditions = { "upper(part_number) like '%' || ? || '%'", "part_type = ?",
                "customer_ref_number = ?", "customer_rfq_number = ?", "customer_id = ?", "customer_id = any(?)",
                "customer_id <> all(?)", "salesman = ?", "qt_date >= ?", "qt_date <= ?", "status = ?",
                "currency = ?" };
            Object[] values = { partPk.getPartNumber(), partPk.getPartType(), customerRefNumber, customerRfqNumber,
                customerId, ids(includeCustomerIds), ids(excludeCustomerIds), salesman, fromDate, toDate,
                "ALL".equals(status) ? null : status, currency };
            String where = " where true";
            for (int i = 0; i < conditions.length; i++) {
                if (values[i] != null && !"".equals(values[i])) {
                    where += " and " + conditions[i];
                    args.add(values[i]);
                }
            }
            return where;
        }

        private String[] ids(String commaSeparated) {
            return BB2Util.isEmptyString(commaSeparated) ? null : commaSeparated.split(",");
        }
    }
}
