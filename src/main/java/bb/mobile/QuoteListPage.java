/*
 * Lists quote items on a mobile page, filtered by status, salesman, part number and customer.
 * initRequestParameters reads and normalizes those filters from the request into fields.
 * getSearchFilters, findServerData and getServerDataCount then read those fields, so it has to run
 * before them. findServerData fetches one page of items and getServerDataCount counts all matches,
 * both through ServerActionManager with the same filter arguments. Each item is drawn as a title
 * link plus two columns of property tags, and the prices are hidden from users who may not view
 * sales prices.
 */
package bb.mobile;

import bb.access.dao.BaseDao;
import bb.access.dao.QuoteDao;
import bb.common.PartPK;
import bb.common.QuoteItemListResult;
import bb.common2.BB2Account;
import bb.mobile.i18n.BB2MobileTranslator;
import bb.mobile.server.ServerActionManager;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QuoteListPage extends ListPage {
    /**
     * Status filter, set to "ALL" when the parameter is missing or blank and otherwise passed on
     * as received (untrimmed).
     */
    private String status;

    /**
     * Part number filter: null when blank, otherwise upper-cased, e.g. "ab12" becomes "AB12".
     */
    private String partNumberLike;

    /**
     * Raw "salesman" parameter; only the value "my" in any case changes the query.
     */
    private String salesMan = null;

    private String customerRFQNumber = null;

    private Date fromDate = null;

    private Date toDate = null;

    private String includeCustomerIds = null;

    private String excludeCustomerIds = null;

    private String currency = null;

    /**
     * Customer filter from the "customerNumber" parameter, normalized in the same way as
     * partNumberLike.
     */
    private String customerId = null;

    public QuoteListPage(HttpServletRequest req, HttpServletResponse resp) {
        super(req, resp);
    }

    @Override
    public BaseDao createDao(BB2Account account) {
        return new QuoteDao(account);
    }

    @Override
    protected String getItemAdditionalArea(Object vo) {
        return "";
    }

    @Override
    protected String getItemLeftColumn(Object vo) {
        // vo must be a QuoteItemListResult, or this cast throws ClassCastException; the same holds
        // in the other item methods.
        QuoteItemListResult item = (QuoteItemListResult) vo;
        String html = "";
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderDetailPage.Status"),
            getStatus(item.getStatus()), true, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderDetailPage.Customer"), item
            .getCustomerId(), false, Util.getCVAddressPageURI(item.getCustomerId()));

        html += Util.getPartAndTypeLabel(item.getPartPk(), item.getPartFrom());
        html += Util
            .createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.PartFrom"), Util.getPartFrom(item
                .getPartFrom()), false, null);

        // Quantity is shown with 4 decimals followed by the unit.
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.Quantity"),
            ClientUtil.getNumberString(item.getOrderedQty(), 4) + " " + item.getUnit(), true, null);

        // Unit price and discount are formatted with 4 decimals and the total with 2. The
        // permission check below may overwrite them.
        String unitPrice = ClientUtil.getNumberString(item.getPricePerUnit(), 4);
        String itemTotal = ClientUtil.getNumberString(item.getExtendsPrice(), 2);
        String discount = ClientUtil.getNumberString(item.getDiscount(), 4) + "%";

        // Without the sales-price permission, all three values become the no-permission text. The
        // currency code is still prefixed to unit price and total, e.g. "USD " plus that text.
        if (!Util.haveViewSalesPricePermission(getRequest())) {
            unitPrice = BB2MobileTranslator.getString("Permission.NoPermission");
            itemTotal = BB2MobileTranslator.getString("Permission.NoPermission");
            discount = BB2MobileTranslator.getString("Permission.NoPermission");
        }

        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderDetailPage.UnitPrice"), item
            .getCurrency()
            + " " + unitPrice, true, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.ItemTotal"), item
            .getCurrency()
            + " " + itemTotal, true, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.Discount"), discount, false,
            null);

        return html;
    }

    @Override
    protected String getItemRightColumn(Object vo) {
        // Right column: reference numbers, stock quantities, quote date and ship-via, none of them
        // subject to the price permission.
        QuoteItemListResult item = (QuoteItemListResult) vo;

        String html = "";
        html += Util.createPropertyTag(BB2MobileTranslator.getString("QuoteListPage.CustomerRefNumber"), item
            .getCustomerRefNumber(), false, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("QuoteListPage.CustomerRfqNumber"), item
            .getCustomerRfqNumber(), false, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.OnHand"), item.getOnhandQty(),
            false, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.OnOrder"),
            item.getOnorderQty(), false, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.OnDemand"), item
            .getOnDemandQty(), false, null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("QuoteDetailPage.QoDate"), item.getQtDate(), false,
            null);
        html += Util.createPropertyTag(BB2MobileTranslator.getString("SalesOrderListPage.ShipVia"), item.getShipVia(),
            false, null);

        return html;
    }

    @Override
    public String[] getItemTitleLink(Object vo) {
        QuoteItemListResult item = (QuoteItemListResult) vo;
        // The link goes to the whole quote by its number; the item number appears only in the link
        // text.
        String linkHref = Util.getQuoteDetailURI(item.getQtNumber());
        // For quote "Q100", item 2 and part "ABC", the text is "Q100.2 ABC".
        String linkText = item.getQtNumber() + "." + item.getQtItemNumber() + " " + item.getPartPk().getPartNumber();
        return new String[] { linkHref, linkText };
    }

    public LinkedHashMap<String, String> getOrderbyItems() {
        // Maps each localized label to its sort expression. LinkedHashMap keeps the order of the
        // puts, so the options appear in that order.
        LinkedHashMap<String, String> items = new LinkedHashMap();
        items.put(BB2MobileTranslator.getString("QuoteDetailPage.QoNumber"), "qti.pk.quoteNumber");
        items.put(BB2MobileTranslator.getString("QuoteDetailPage.QoDate"), "qt.quoteDate");
        items.put(BB2MobileTranslator.getString("SalesOrderDetailPage.Part"), "qti.partNumber");
        items.put(BB2MobileTranslator.getString("ListPage.Customer"), "qt.customerId");

        return items;
    }

    public LinkedHashMap<String, String> getQuickSearchItems() {
        // Left empty, so the page offers no quick-search entries.
        LinkedHashMap<String, String> items = new LinkedHashMap();

        return items;
    }

    public String getSearchFilters() {
        // Each option value is passed to the Generator, which rebuilds the page URI with the
        // "status" parameter set to that value.
        String[] statusOptions = { "ALL", "NOT REVIEWED", "OPEN", "CLOSED" };
        Generator urlGenerator = new Generator() {
            public String generate(String value) {
                return Util.recreatePageURINoPageIndex(QuoteListPage.this, "status", value);
            }
        };
        String statusOption = createSearchFilter(BB2MobileTranslator.getString("ListPage.ByStatus"), statusOptions,
            status, urlGenerator);

        // "My" matches the case-insensitive "my" check in findServerData and getServerDataCount.
        String[] salesmanOptions = { "ALL", "My" };
        urlGenerator = new Generator() {
            public String generate(String value) {
                return Util.recreatePageURINoPageIndex(QuoteListPage.this, "salesman", value);
            }
        };
        String salesmanOption = createSearchFilter(BB2MobileTranslator.getString("ListPage.BySalesman"),
            salesmanOptions, salesMan, urlGenerator);

        // Parallel arrays: at each index a label, the request parameter it fills and its current
        // value. The parameter names match those read in initRequestParameters.
        String inputOption = createInputFilter(new String[] { BB2MobileTranslator.getString("ListPage.ByPart"),
            BB2MobileTranslator.getString("ListPage.Customer") }, new String[] { "partNumber", "customerNumber" },
            new String[] { partNumberLike, customerId });
        return statusOption + salesmanOption + inputOption;
    }

    public Collection findServerData() throws Exception {
        // The salesman argument is an empty string unless the filter is "my", in which case it is
        // this user's system display name.
        String salesmanInvokeValue = "";
        if (salesMan != null && salesMan.equalsIgnoreCase("my")) {
            salesmanInvokeValue = this.getSystemDisplayName();
        }
        // partType is read straight from the request on each call, with no normalization, and may
        // be null.
        String partType = super.getRequest().getParameter("partType");

        // The second argument is always an empty string. The start index and page size limit the
        // result to the current page.
        return ServerActionManager.getInstance(super.getRequest()).findQuoteItemByDate(
            new PartPK(partNumberLike, partType), "", customerRFQNumber, customerId, includeCustomerIds,
            excludeCustomerIds, salesmanInvokeValue, fromDate, toDate, status, currency, getListStartIndex(),
            getPageSize());
    }

    /**
     * Passes the same filter arguments, in the same order, as findServerData, so the count matches
     * the listed items.
     */
    public int getServerDataCount() throws Exception {

        String salesmanInvokeValue = "";
        if (salesMan != null && salesMan.equalsIgnoreCase("my")) {
            salesmanInvokeValue = this.getSystemDisplayName();
        }
        String partType = super.getRequest().getParameter("partType");

        return ServerActionManager.getInstance(super.getRequest()).getQuoteItemCountByDate(
            new PartPK(partNumberLike, partType), "", customerRFQNumber, customerId, includeCustomerIds,
            excludeCustomerIds, salesmanInvokeValue, fromDate, toDate, status, currency);
    }

    public void initRequestParameters() {
        HttpServletRequest req = super.getRequest();
        status = req.getParameter("status");
        // A non-empty "charsetfrom" makes the part and customer values go through
        // Util.getChineseParameter; status and salesman are never re-decoded.
        String charsetfrom = req.getParameter("charsetfrom");
        if (status == null || status.trim().isEmpty()) {
            status = "ALL";
        }
        // Salesman is stored as received; a null value leaves the salesman argument empty.
        salesMan = req.getParameter("salesman");
        partNumberLike = req.getParameter("partNumber");
        if (partNumberLike == null || partNumberLike.trim().isEmpty()) {
            partNumberLike = null;
        } else {
            if (charsetfrom != null && !charsetfrom.equalsIgnoreCase("")) {
                partNumberLike = Util.getChineseParameter(partNumberLike, getResponse());
            }
            // Upper-casing comes after the re-decoding, so it applies to the decoded text.
            partNumberLike = partNumberLike.toUpperCase();
        }
        customerId = req.getParameter("customerNumber");
        if (customerId == null || customerId.trim().isEmpty()) {
            customerId = null;
        } else {
            if (charsetfrom != null && !charsetfrom.equalsIgnoreCase("")) {
                customerId = Util.getChineseParameter(customerId, getResponse());
            }
            customerId = customerId.toUpperCase();
        }
    }

    public String getPageName() {
        return BB2MobileTranslator.getString("HomePage.SearchQuoteByPart");
    }

    public String className() {
        return QuoteListPage.class.getSimpleName();
    }
}
