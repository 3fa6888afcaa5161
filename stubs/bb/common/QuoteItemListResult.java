// Stand-in for the core's client library, which can't be had: one row of a quote item search.
package bb.common;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class QuoteItemListResult implements Serializable {
    private final HashMap<String, Object> row;

    /** The row's columns, by their upper-case names. */
    public QuoteItemListResult(HashMap<String, Object> row) {
        this.row = row;
    }

    public String getQtNumber() {
        return (String) row.get("QT_NUMBER");
    }

    public Integer getQtItemNumber() {
        return (Integer) row.get("QT_ITEM_NUMBER");
    }

    public Date getQtDate() {
        return (Date) row.get("QT_DATE");
    }

    public String getCustomerId() {
        return (String) row.get("CUSTOMER_ID");
    }

    public String getStatus() {
        return (String) row.get("STATUS");
    }

    public String getCurrency() {
        return (String) row.get("CURRENCY");
    }

    public String getCustomerRefNumber() {
        return (String) row.get("CUSTOMER_REF_NUMBER");
    }

    public String getCustomerRfqNumber() {
        return (String) row.get("CUSTOMER_RFQ_NUMBER");
    }

    public String getShipVia() {
        return (String) row.get("SHIP_VIA");
    }

    public PartPK getPartPk() {
        return new PartPK((String) row.get("PART_NUMBER"), (String) row.get("PART_TYPE"));
    }

    public String getPartFrom() {
        return (String) row.get("PART_FROM");
    }

    public Number getOrderedQty() {
        return (Number) row.get("ORDERED_QTY");
    }

    public String getUnit() {
        return (String) row.get("UNIT");
    }

    public Number getPricePerUnit() {
        return (Number) row.get("PRICE_PER_UNIT");
    }

    public Number getDiscount() {
        return (Number) row.get("DISCOUNT");
    }

    public Number getExtendsPrice() {
        return (Number) row.get("EXTENDS_PRICE");
    }

    public Number getOnhandQty() {
        return (Number) row.get("ONHAND_QTY");
    }

    public Number getOnorderQty() {
        return (Number) row.get("ONORDER_QTY");
    }

    public Number getOnDemandQty() {
        return (Number) row.get("ONDEMAND_QTY");
    }
}
