/*
 * Sends named module and method calls to a remote facade on behalf of a servlet request, and
 * returns the result. Each public or package helper packs its arguments into a ServerAction with
 * matching parameter types and hands it to the request-based invokeImpl. That method passes the
 * call on with the configured target server. The server-taking invokeImpl quotes String values,
 * maps boxed Integer and Boolean types to primitives, and attaches any OrderBy set earlier on this
 * thread. It then invokes the facade, logs in again once if the session was kicked out, and unzips
 * compressed results.
 */
package bb.mobile.server;

import bb.common.BB2Util;
import bb.common.BizBoxServer;
import bb.common.OrderBy;
import bb.common.ServerAction;
import bb.common.ZippedByteArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class ServerActionUtil
{
    /*****
    * The threadLocal is used to hand the OrderBy over to the next invocation
    * on the same thread.
    ****/
    private static final ThreadLocal threadLocal = new ThreadLocal(); // OrderBy
    
    /**
     * Parameter types for the paging signature (pageNumber, rows) used by findAllObjects.
     */
    public static final Class[] TYPE_DOUBLE_INT = new Class[]
    {   
        int.class,
        int.class
    };
    
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    public static final Collection EMPTYCOLLECTION = new HashSet();
    


    /**
     * id.getClass() runs before the call, so a null id throws NullPointerException here rather
     * than reaching the server.
     */
    static Object getObject(String moduleName, String methodName, Object id, HttpServletRequest request) throws ServerActionException
    {
        ServerAction action = new ServerAction(moduleName, methodName, createRestrictionArrays(id), new Class[]{id.getClass()});
        return invokeImpl(action,request);
    } 
    
    static Object findObjectByRestrictions(String moduleName, String methodName, Object restriction1, Object restriction2, HttpServletRequest request) throws ServerActionException
    {
        Class[] types = new Class[]
        {
            restriction1.getClass(),
            restriction2.getClass()
        };
        ServerAction action = new ServerAction(moduleName, methodName, createRestrictionArrays(restriction1,restriction2), types);
        return invokeImpl(action,request);
    } 
    
    static int getObjectsCount(String moduleName, String methodName, HttpServletRequest request) throws ServerActionException
    {
        ServerAction action = new ServerAction(moduleName, methodName, EMPTY_OBJECT_ARRAY, EMPTY_CLASS_ARRAY);
        // Expects the remote method to return an Integer; a null or non-Integer result throws
        // while unboxing or casting.
        return ((Integer)invokeImpl(action,request)).intValue();
    } 
    
    static int getObjectsCountByRestriction(String moduleName, String methodName, Object restriction, HttpServletRequest request) throws ServerActionException
    {
        ServerAction action = new ServerAction(moduleName, methodName, createRestrictionArrays(restriction), new Class[]{restriction.getClass()});
        return ((Integer)invokeImpl(action,request)).intValue();
    } 
    
    static int getObjectsCountByRestriction(String moduleName, String methodName, Object restriction1, Object restriction2, HttpServletRequest request) throws ServerActionException
    {
        // Unlike the single-restriction overload, a null restriction is allowed here and declared
        // as Object.class, so the server must have an (Object, Object) style signature to match
        // it.
        Object[] arrays = createRestrictionArrays(restriction1, restriction2);
        Class[] c = new Class[2];
        if(restriction1==null)
            c[0] = Object.class;
        else c[0] = restriction1.getClass();
        if(restriction2==null)
            c[1] = Object.class;
        else c[1] = restriction2.getClass();
        
        ServerAction action = new ServerAction(moduleName, methodName, arrays, c);
        return ((Integer)invokeImpl(action,request)).intValue();
    } 
    
    /**
     * Synchronized on the class, so every invocation from every thread runs one at a time through
     * the shared FacadeWrapper.
     */
    public static synchronized Object invokeImpl(BizBoxServer server, ServerAction action, HttpServletRequest request) throws ServerActionException
    {

        // The action is rebuilt rather than edited, so escaped parameters never go back to the
        // caller's ServerAction; the type array, however, is rewritten in place by
        // paramsTypeConvertor.
        action = new ServerAction(action.getModuleName(), action.getMethod(), 
                                escapedStringParamsConvertor(action.getParams()), paramsTypeConvertor(action.getParamTypes()));
        // Consumes the thread's pending OrderBy, so it applies to this call only; with none set,
        // null is attached.
        action.setOrderBy(getOrderBy());

        try
        {
            Object result = null;
            // Session values are read before the first invoke so they are at hand for the re-login
            // below; they are used only on that path.
            String strIP = (String) request.getSession().getAttribute("strIP");
            String clientMAC = (String) request.getSession().getAttribute("strMac");
            
            String companyName = (String) request.getSession().getAttribute("company");
            String userName = (String) request.getSession().getAttribute("username");
            String language = (String) request.getSession().getAttribute("language");
            String password = (String) request.getSession().getAttribute("password");           
            Locale locale = (Locale)request.getSession().getAttribute("locale");


            
            result = FacadeWrapper.getInstance().invoke(action); 
            // When the session was kicked out, log in again and repeat the call once
            if (result != null && FacadeWrapper.kickout.equals(result.toString()))
            {
                FacadeWrapper.getInstance().login(userName, password, companyName, locale.toString(), strIP, clientMAC);
                // The new login is given a 30000 timeout before the call is repeated; the repeated
                // result is not checked for a kickout again.
                FacadeWrapper.getInstance().setTimeOut(30000);
                result = FacadeWrapper.getInstance().invoke(action); 
            }
            
            if(result instanceof ZippedByteArray)
            {
                ZippedByteArray zippedData = (ZippedByteArray)result;
                // A ZippedByteArray holding a null array is returned as is, not unzipped.
                if(zippedData.getByteArray() != null)
                {
                    try{
                        result =  BB2Util.unzipObject(zippedData.getByteArray());                    
                    }catch(Exception ex)
                    {
                        throw new ServerActionException(ex);
                    }
                }
            }
            return result; 
        }
        catch(Exception ex)
        {
            ExceptionWorker worker = new ExceptionWorker(ex);
            // If this BB2Reason is this, we should retry -- this means the connection 
            // is lost and has been recovered. But the last request has just been thrown
            // away. 
            if(worker.getBB2Reason()!=null && worker.getBB2Reason().getReason().equalsIgnoreCase("please_login_first"))
            {
                throw new ServerActionException("Connection recovered. Please retry");
            }
            else throw new ServerActionException(ex, server);
        }
    }
    
    public static Object invoke(String moduleName, String methodName, Object[] params, HttpServletRequest request) throws ServerActionException
    {
        // Passing null types makes the next overload derive them from the parameter values.
        return invoke(moduleName, methodName, params, null, request);
    }
    
    public static Object invoke(String moduleName, String methodName, Object[] params, Class[] types, HttpServletRequest request) throws ServerActionException
    {
        // Derived types cannot describe a null parameter's real type; getObjectTypes declares it
        // as String.
        if(types == null)
            types = getObjectTypes(params);
        ServerAction action = new ServerAction(moduleName, methodName, params, types);
        return invokeImpl(action, request);
    }
    
    static Object addObject(String moduleName, String methodName, Object obj, HttpServletRequest request) throws ServerActionException
    {
        ServerAction action = new ServerAction(moduleName, methodName, createRestrictionArrays(obj), new Class[]{obj.getClass()});
        return invokeImpl(action,request);
    } 
    
    static Collection findAllObjects(String moduleName, String methodName, int pageNumber, int rows, HttpServletRequest request) throws ServerActionException
    {
        ServerAction action = new ServerAction(moduleName, methodName, createIntegerArrays(pageNumber, rows), TYPE_DOUBLE_INT);
        Collection c = (Collection)invokeImpl(action,request);
        // Only this finder turns a null result into an empty list; the restriction finders return
        // null unchanged.
        if(c ==null)
            return new ArrayList();
        return c;
    } 
    
   
    static Collection findObjectsWithRestriction(String moduleName, String methodName, Object restriction, int pageNumber, int rows, HttpServletRequest request) throws ServerActionException
    {
        Object[] params = createRestrictionAndIntegerArrays(restriction, pageNumber,rows);
        // The restriction's runtime class is used as declared type, so a subclass instance looks
        // for a method on that subclass type.
        ServerAction action = new ServerAction(moduleName, methodName, params, new Class[]{restriction.getClass(), int.class, int.class});
        return (Collection)invokeImpl(action,request);
    } 
    
    static Collection findObjectsWithRestriction(String moduleName, String methodName, Object restriction, HttpServletRequest request) throws ServerActionException
    {
        Object[] params = createRestrictionArrays(restriction);
        ServerAction action = new ServerAction(moduleName, methodName, params, new Class[]{restriction.getClass()});
        return (Collection)invokeImpl(action,request);
    } 
    
    static Collection findObjectsWithRestriction(String moduleName, String methodName, Object restriction1, Object restriction2, int pageNumber, int rows, HttpServletRequest request) throws ServerActionException
    {
        Object[] params = createRestrictionAndIntegerArrays(restriction1, restriction2, pageNumber,rows);
        // Types come from getObjectTypes, so the boxed page and row values become int.class and a
        // null restriction is declared as String.
        ServerAction action = new ServerAction(moduleName, methodName, params, getObjectTypes(params));
        return (Collection)invokeImpl(action,request);
    } 
    
    static Collection findObjectsWithRestriction(String moduleName, String methodName, Object restriction1, Object restriction2, Object restriction3, int pageNumber, int rows, HttpServletRequest request) throws ServerActionException
    {
        Object[] params = createRestrictionAndIntegerArrays(restriction1, restriction2, restriction3, pageNumber,rows);
        ServerAction action = new ServerAction(moduleName, methodName, params, getObjectTypes(params));
        return (Collection)invokeImpl(action,request);
    } 
    
    static Integer[] createIntegerArrays(int pageNumber, int rows)
    {
        // Boxed because ServerAction carries its parameters as Object values.
        return new Integer[]{new Integer(pageNumber), new Integer(rows)};
    }
    
    static Object[] createRestrictionAndIntegerArrays(Object restriction, int pageNumber, int rows)
    {
        return new Object[]{restriction, new Integer(pageNumber), new Integer(rows)};
    }
    
    static Object[] createRestrictionAndIntegerArrays(Object restriction1, Object restriction2, int pageNumber, int rows)
    {
        return new Object[]{restriction1, restriction2, new Integer(pageNumber), new Integer(rows)};
    }
    
    static Object[] createRestrictionAndIntegerArrays(Object restriction1, Object restriction2, Object restriction3, int pageNumber, int rows)
    {
        return new Object[]{restriction1, restriction2, restriction3, new Integer(pageNumber), new Integer(rows)};
    }
    
    
    static Object[] createRestrictionArrays(Object id)
    {
        return new Object[]{id};
    }
    
    static Object[] createRestrictionArrays(Object arg1, Object arg2)
    {
        return new Object[]{arg1, arg2};
    }
    
    /**
     * Doubles every single quote in String parameters, e.g. "O'Brien" becomes "O''Brien"; other
     * values, including null, are copied to a new array unchanged.
     */
    private static Object[] escapedStringParamsConvertor(Object[] params)
    {
        Object[] newParams = new Object[params.length];
        for (int i = 0; i < params.length; i++) 
        {
            Object obj =  params[i];
            if(obj instanceof String)
            {
                obj = ((String)obj).replaceAll("'", "''");
            }
            newParams[i] = obj;
        }
        return newParams;
    }
    
    /**
     * Rewrites the given array in place and returns that same array, e.g. {Integer, Boolean,
     * String} becomes {int, boolean, String}.
     */
    private static Class[] paramsTypeConvertor(Class[] params)
    {
        for (int i = 0; i < params.length; i++) 
        {
            Class type = params[i];
            if(type.equals(Integer.class))
            {
                params[i] = int.class;
            }
            else if(type.equals(Boolean.class))
                params[i] = boolean.class;
        }
        return params;
    }
	
    /**
     * Builds a new array; a null value is declared as String, Integer as int and Boolean as
     * boolean, e.g. {null, 5, true, "x"} gives {String, int, boolean, String}.
     */
    public static Class[] getObjectTypes(Object[] params)
    {
        Class[] types = new Class[params.length];
        for(int i=0; i<types.length; i++)
        {
            Class type = params[i]==null? String.class : params[i].getClass();
            if(type.equals(Integer.class))
            {
                types[i] = int.class;
            }
            else if(type.equals(Boolean.class))
                types[i] = boolean.class;
            else types[i] = type;
        }
        return types;
    }
    
    /*****
    * Stores the OrderBy for the next invocation on this thread.
    ****/
    public static void setOrderBy(OrderBy orderBy)
    {
        // Kept per thread, so an OrderBy set on one request thread never reaches a call made on
        // another.
        threadLocal.set(orderBy);
    }
    
    private static OrderBy getOrderBy()
    {
        // Reads and then clears the value, so a second call on the same thread gets null unless
        // setOrderBy runs again.
        OrderBy result = (OrderBy)threadLocal.get();
        threadLocal.remove();
        return result;
    }
    
    /*****
    * The server that exceptions are reported against.
    ****/
    private static BizBoxServer targetServer = null;
    
    public static void setTargetServer(BizBoxServer targetServer)
    {
        // Static and shared by all threads and requests; the last value set wins.
        ServerActionUtil.targetServer = targetServer;	
    }
    
    private static BizBoxServer getTargetServer()
    {
        return targetServer;
    }
    
    /*****
    * Invokes the action against the current target server.
    ****/
    public static Object invokeImpl(ServerAction action, HttpServletRequest request) throws ServerActionException
    {
        // Until setTargetServer is called, exceptions are built with a null server.
        return invokeImpl(getTargetServer(), action, request);
    }

}
