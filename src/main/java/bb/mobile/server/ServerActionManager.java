/*
 * Wraps two Quote core calls used by the list pages. getInstance binds the request to the shared
 * FacadeWrapper and returns a manager that holds it. Each method packs its arguments into an array
 * and passes it to ServerActionUtil.invoke with the module, call name, explicit parameter types
 * and request. The count call takes the same filters as the page call, without startIndex and
 * pageSize.
 */
package bb.mobile.server;

import bb.common.PartPK;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * The core calls of the pages, made for one request. Their types are given, so that a null argument keeps its type.
 */
public class ServerActionManager {
    private static final String QUOTE_MODULE = "Quote";

    /**
     * Parameter types in argument order; the array must stay as long as the params array of
     * getQuoteItemCountByDate, which has 11 entries.
     */
    private static final Class[] QUOTE_ITEM_TYPES = { PartPK.class, String.class, String.class, String.class,
        String.class, String.class, String.class, Date.class, Date.class, String.class, String.class };

    /**
     * The same types plus two int.class entries for startIndex and pageSize. The core method is
     * described with primitive ints even though the array holds boxed Integers.
     */
    private static final Class[] QUOTE_ITEM_PAGE_TYPES = { PartPK.class, String.class, String.class, String.class,
        String.class, String.class, String.class, Date.class, Date.class, String.class, String.class, int.class,
        int.class };

    private final HttpServletRequest request;

    private ServerActionManager(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Hands the request on to FacadeWrapper, so that the core is reached on the port of the request, in the core
     * session of its user.
     */
    public static ServerActionManager getInstance(HttpServletRequest request) {
        FacadeWrapper.getInstance().setRequest(request);
        return new ServerActionManager(request);
    }

    public Collection findQuoteItemByDate(PartPK partPk, String customerRefNumber, String customerRfqNumber,
        String customerId, String includeCustomerIds, String excludeCustomerIds, String salesman, Date fromDate,
        Date toDate, String status, String currency, int startIndex, int pageSize) throws ServerActionException {
        Object[] params = { partPk, customerRefNumber, customerRfqNumber, customerId, includeCustomerIds,
            excludeCustomerIds, salesman, fromDate, toDate, status, currency, startIndex, pageSize };
        return (Collection) ServerActionUtil.invoke(QUOTE_MODULE, "findQuoteItemByDate", params,
            QUOTE_ITEM_PAGE_TYPES, request);
    }

    public int getQuoteItemCountByDate(PartPK partPk, String customerRefNumber, String customerRfqNumber,
        String customerId, String includeCustomerIds, String excludeCustomerIds, String salesman, Date fromDate,
        Date toDate, String status, String currency) throws ServerActionException {
        Object[] params = { partPk, customerRefNumber, customerRfqNumber, customerId, includeCustomerIds,
            excludeCustomerIds, salesman, fromDate, toDate, status, currency };
        // The core's result is cast to Integer, so a null result throws NullPointerException when
        // unboxed.
        return ((Integer) ServerActionUtil.invoke(QUOTE_MODULE, "getQuoteItemCountByDate", params, QUOTE_ITEM_TYPES,
            request)).intValue();
    }
}
