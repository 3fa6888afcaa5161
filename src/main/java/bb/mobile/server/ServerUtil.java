/*
 * Returns translated text for a key through BB2MobileTranslator, with optional substitution
 * values.
 */
package bb.mobile.server;

import bb.mobile.i18n.BB2MobileTranslator;

public class ServerUtil
{
    public static String getString(String key)
    {
        return BB2MobileTranslator.getString(key);
    }
    
    public static String getString(String key, String value)
    {
        return BB2MobileTranslator.getString(key, value);
    }
    
    public static String getString(String key, Object[] array)
    {
        return BB2MobileTranslator.getString(key, array);
    }
    
    /**
     * Uses the same translation lookup as getString, so exception actions come from the
     * translation resources.
     */
    public static String getExceptionHandleAction(String key)
    {
        return BB2MobileTranslator.getString(key);
    }
    
    /**
     * Also a plain translation lookup on the key.
     */
    public static String getBizTarget(String key)
    {
        return BB2MobileTranslator.getString(key);
    }
    
}
