package bb.mobile.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The front's texts, from BB2MobileTranslator.properties beside this class.
 */
public class BB2MobileTranslator {
    private static final ResourceBundle bundle = ResourceBundle.getBundle(BB2MobileTranslator.class.getName());

    public static String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * The text with the value in its placeholder {0}.
     */
    public static String getString(String key, String value) {
        return getString(key, new Object[] { value });
    }

    public static String getString(String key, Object[] array) {
        return MessageFormat.format(bundle.getString(key), array);
    }
}
