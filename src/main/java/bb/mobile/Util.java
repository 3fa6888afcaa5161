package bb.mobile;

import bb.common.PartPK;
import bb.mobile.i18n.BB2MobileTranslator;
import bb.mobile.server.ServerActionException;
import bb.mobile.server.ServerActionUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Util {
    static String link(String href, String text) {
        return "<a href=\"" + href + "\">" + text + "</a>";
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * "label: value", the value linked to href when one is given; inline keeps the next property on the same line.
     */
    public static String createPropertyTag(String label, Object value, boolean inline, String href) {
        String text = value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value)
            : value.toString();
        return label + ": " + (href == null ? text : link(href, text)) + (inline ? "&nbsp; " : "<br/>");
    }

    public static String getCVAddressPageURI(String cvId) {
        return "CVAddressPage?cvId=" + encode(cvId);
    }

    public static String getQuoteDetailURI(String qtNumber) {
        return "QuoteDetailPage?qtNumber=" + encode(qtNumber);
    }

    public static String getPartAndTypeLabel(PartPK partPk, String partFrom) {
        return createPropertyTag(BB2MobileTranslator.getString("SalesOrderDetailPage.Part"), partPk.getPartNumber()
            + " / " + partPk.getPartType(), false, null);
    }

    public static String getPartFrom(String partFrom) {
        return BB2MobileTranslator.getString("Util.PartFrom." + partFrom);
    }

    /**
     * Asks the core whether the user logged in to this session may see sales prices; no when the core can't be asked.
     */
    public static boolean haveViewSalesPricePermission(HttpServletRequest request) {
        Object[] params = { request.getSession().getAttribute("username"), "VIEW_SALES_PRICE" };
        try {
            return Boolean.TRUE.equals(ServerActionUtil.invoke("User", "hasPermission", params, request));
        } catch (ServerActionException e) {
            return false;
        }
    }

    /**
     * The URI of the page with the current request's parameters, name set to value and the page index dropped.
     */
    public static String recreatePageURINoPageIndex(ListPage page, String name, String value) {
        String uri = page.className() + "?" + name + "=" + encode(value);
        for (Map.Entry<String, String[]> parameter : page.getRequest().getParameterMap().entrySet()) {
            if (!parameter.getKey().equals(name) && !parameter.getKey().equals("pageIndex")) {
                uri += "&" + parameter.getKey() + "=" + encode(parameter.getValue()[0]);
            }
        }
        return uri;
    }

    /**
     * Decodes a value that the client sent encoded once more, in the response's charset.
     */
    public static String getChineseParameter(String value, HttpServletResponse response) {
        return URLDecoder.decode(value, Charset.forName(response.getCharacterEncoding()));
    }
}
