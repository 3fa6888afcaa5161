package bb.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClientUtil {
    /**
     * The number with the given count of decimals, rounded half up.
     */
    public static String getNumberString(Number number, int decimals) {
        return new BigDecimal(number.toString()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
