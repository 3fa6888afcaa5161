// Stand-in for the core's client library, which can't be had: one call of a core method.
package bb.common;

import java.io.Serializable;

public class ServerAction implements Serializable {
    private final String moduleName;
    private final String method;
    private final Object[] params;
    private final Class[] paramTypes;
    private OrderBy orderBy;

    public ServerAction(String moduleName, String method) {
        this(moduleName, method, new Object[0], new Class[0]);
    }

    public ServerAction(String moduleName, String method, Object[] params, Class[] paramTypes) {
        this.moduleName = moduleName;
        this.method = method;
        this.params = params;
        this.paramTypes = paramTypes;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMethod() {
        return method;
    }

    public Object[] getParams() {
        return params;
    }

    public Class[] getParamTypes() {
        return paramTypes;
    }

    public OrderBy getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
    }
}
