/*
 * Renders one HTML page of a list of core items for a servlet request. writePage first calls
 * initRequestParameters, then prints the page name, quick-search links, the subclass's search
 * filters and the order-by links. Inside one try block it then gets the item count, sets the
 * chosen order, fetches one page of items and prints each through the getItem… methods, ending
 * with page-of text and previous/next links. The filter and link helpers rebuild URLs from the
 * request's current parameters, so moving between pages or orders keeps the active search. The
 * page size set through getPageSize drives both the data offset and the page count.
 */
package bb.mobile;

import bb.access.dao.BaseDao;
import bb.common.OrderBy;
import bb.common2.BB2Account;
import bb.mobile.i18n.BB2MobileTranslator;
import bb.mobile.server.ServerActionUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page that lists the core's items, a page at a time, with search filters and order-by choices.
 * The request parameter orderBy holds the path of the chosen order-by item, with a leading "-" for descending;
 * pageIndex counts the pages from 1.
 */
public abstract class ListPage {
    /**
     * Items per page. getListStartIndex and the page count in writePage both read it through
     * getPageSize, so a subclass that overrides getPageSize changes both together.
     */
    private static final int PAGE_SIZE = 5;

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    public ListPage(HttpServletRequest req, HttpServletResponse resp) {
        request = req;
        response = resp;
    }

    public abstract BaseDao createDao(BB2Account account);

    protected abstract String getItemAdditionalArea(Object vo);

    protected abstract String getItemLeftColumn(Object vo);

    protected abstract String getItemRightColumn(Object vo);

    /**
     * The href and the text of the item's title.
     */
    public abstract String[] getItemTitleLink(Object vo);

    /**
     * Order-by paths by their labels.
     */
    public abstract LinkedHashMap<String, String> getOrderbyItems();

    /**
     * Links by their labels.
     */
    public abstract LinkedHashMap<String, String> getQuickSearchItems();

    public abstract String getSearchFilters();

    /**
     * Called once per writePage, after getServerDataCount and after any order-by has been set.
     * Each item it returns goes to getItemTitleLink, the two column methods and
     * getItemAdditionalArea.
     */
    public abstract Collection findServerData() throws Exception;

    public abstract int getServerDataCount() throws Exception;

    /**
     * writePage calls this before any other abstract method, so the others can rely on what it
     * reads from the request.
     */
    public abstract void initRequestParameters();

    public abstract String getPageName();

    /**
     * The page's path, which its links point at.
     */
    public abstract String className();

    protected HttpServletRequest getRequest() {
        return request;
    }

    protected HttpServletResponse getResponse() {
        return response;
    }

    protected String getStatus(String status) {
        return BB2MobileTranslator.getString("ListPage.Status." + status);
    }

    protected String getSystemDisplayName() {
        return (String) request.getSession().getAttribute("username");
    }

    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * A missing pageIndex means page 1. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int getPageIndex() {
        String pageIndex = request.getParameter("pageIndex");
        return pageIndex == null ? 1 : Integer.parseInt(pageIndex);
    }

    /**
     * Zero-based offset of the page's first item: page 3 with 5 items per page gives (3 - 1) * 5 =
     * 10.
     */
    protected int getListStartIndex() {
        return (getPageIndex() - 1) * getPageSize();
    }

    /**
     * The label, then a link for each option but the selected one, which is shown bold.
     */
    protected String createSearchFilter(String label, String[] options, String selected, Generator generator) {
        String html = "<div>" + label;
        for (String option : options) {
            // The option matches the selection ignoring case, so "open" marks "OPEN" as selected.
            // A null selection matches nothing, so every option becomes a link.
            html += " " + (option.equalsIgnoreCase(selected) ? "<b>" + option + "</b>"
                : Util.link(generator.generate(option), option));
        }
        return html + "</div>";
    }

    /**
     * A form of text inputs that keeps the request's other parameters, but the page index and charsetfrom.
     */
    protected String createInputFilter(String[] labels, String[] names, String[] values) {
        // pageIndex is dropped so that a new search starts on page 1.
        List<String> dropped = Arrays.asList("pageIndex", "charsetfrom");
        String html = "<form action=\"" + className() + "\">";
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            // Parameters that the form's own inputs carry are skipped so that each name is sent
            // once. Only the first value of a repeated parameter is kept.
            if (!dropped.contains(parameter.getKey()) && !Arrays.asList(names).contains(parameter.getKey())) {
                html += "<input type=\"hidden\" name=\"" + parameter.getKey() + "\" value=\""
                    + parameter.getValue()[0] + "\"/>";
            }
        }
        // labels and values are read at each index of names, so both must be at least as long as
        // names. A null value gives an empty field.
        for (int i = 0; i < names.length; i++) {
            html += "<div>" + labels[i] + " <input name=\"" + names[i] + "\" value=\""
                + (values[i] == null ? "" : values[i]) + "\"/></div>";
        }
        return html + "<input type=\"submit\" value=\"" + BB2MobileTranslator.getString("ListPage.Search")
            + "\"/></form>";
    }

    /**
     * Writes the whole page. The chosen order-by item orders the data call, not the count before it; a failed call
     * shows its message in place of the items.
     */
    public void writePage() throws IOException {
        // The content type is set before getWriter is called, because the writer's charset is
        // fixed when it is obtained.
        response.setContentType("text/html; charset=UTF-8");
        initRequestParameters();
        PrintWriter out = response.getWriter();
        out.print("<html><head><meta name=\"viewport\" content=\"width=device-width\"/><title>" + getPageName()
            + "</title></head><body><h3>" + getPageName() + "</h3>");
        for (Map.Entry<String, String> item : getQuickSearchItems().entrySet()) {
            out.print(Util.link(item.getValue(), item.getKey()) + " ");
        }
        out.print(getSearchFilters() + "<div>" + BB2MobileTranslator.getString("ListPage.OrderBy"));
        String orderBy = request.getParameter("orderBy");
        // Strips one leading "-": "-qt.quoteDate" gives "qt.quoteDate", and a null parameter stays
        // null.
        String orderByPath = orderBy == null ? null : orderBy.replaceFirst("^-", "");
        LinkedHashMap<String, String> orderbyItems = getOrderbyItems();
        for (Map.Entry<String, String> item : orderbyItems.entrySet()) {
            // The link of the currently chosen ascending item points at its "-" form. Example:
            // with orderBy=qt.quoteDate, that item links to -qt.quoteDate. With
            // orderBy=-qt.quoteDate no value equals the parameter, so every item, including that
            // one, links to its plain ascending path.
            String path = item.getValue().equals(orderBy) ? "-" + orderBy : item.getValue();
            out.print(" " + Util.link(Util.recreatePageURINoPageIndex(this, "orderBy", path), item.getKey()));
        }
        out.print("</div>");
        try {
            int count = getServerDataCount();
            // Only a path that this page offers is sent to the core. A missing parameter gives
            // null, which containsValue rejects. The flag is true only when no "-" was stripped.
            if (orderbyItems.containsValue(orderByPath)) {
                ServerActionUtil.setOrderBy(new OrderBy(orderByPath, orderBy.equals(orderByPath)));
            }
            for (Object vo : findServerData()) {
                String[] titleLink = getItemTitleLink(vo);
                out.print("<hr/>" + Util.link(titleLink[0], titleLink[1]) + "<table><tr><td valign=\"top\">"
                    + getItemLeftColumn(vo) + "</td><td valign=\"top\">" + getItemRightColumn(vo)
                    + "</td></tr></table>" + getItemAdditionalArea(vo));
            }
            int pageIndex = getPageIndex();
            // Ceiling division, with at least one page: a count of 6 gives (6 + 4) / 5 = 2 pages,
            // and a count of 0 gives 1.
            int pages = Math.max(1, (count + getPageSize() - 1) / getPageSize());
            out.print("<hr/>" + BB2MobileTranslator.getString("ListPage.PageOf", new Object[] { pageIndex, pages }));
            // There is no Previous link on page 1. There is no Next link on the last page, nor on
            // a pageIndex beyond it.
            if (pageIndex > 1) {
                out.print(" " + Util.link(Util.recreatePageURINoPageIndex(this, "pageIndex",
                    String.valueOf(pageIndex - 1)), BB2MobileTranslator.getString("ListPage.Previous")));
            }
            if (pageIndex < pages) {
                out.print(" " + Util.link(Util.recreatePageURINoPageIndex(this, "pageIndex",
                    String.valueOf(pageIndex + 1)), BB2MobileTranslator.getString("ListPage.Next")));
            }
        } catch (Exception e) {
            // The message follows whatever was already printed in the try, such as the items
            // written before the failure.
            out.print("<p>" + e.getMessage() + "</p>");
        }
        out.print("</body></html>");
    }
}
