/*
 * Action interceptor that replaces the incoming arguments with values built from the current
 * request context, then continues the chain with them. process walks the mapping's parameter
 * descriptors. Reserved names yield the session, read-only session, model map, request, response
 * or a map of all request parameters, and any other parameter is looked up in its declared scopes
 * in order. Request-parameter lookups go through getObject, which picks getPrimitive, getArray or
 * getPOJO by the declared type. getArray calls back into getPrimitive or getPOJO for indexed names
 * such as "users[0]".
 */
package com.prinetia.horn.interceptor;

import com.prinetia.horn.action.ParamConext;
import com.prinetia.horn.action.ParamScope;
import com.prinetia.horn.action.ParamType;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.request.context.HornHttpServletRequestWrapper;
import com.prinetia.horn.request.context.RequestContext;
import com.prinetia.horn.utils.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.BeanUtils;

/**
 * <code>ParamsHandlerInterceptor</code> 对action的参数进行处理，设置SESSION等.
 * 
 */
public class ParamsHandlerInterceptor implements ActionInterceptor {

    @Override
    public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params)
            throws Throwable {
        // The params argument is ignored; the chain receives only the array built by process, and
        // the cast requires every action mapping to be an AoRequestMapping.
        return chain.invoke(process((AoRequestMapping) requestMapping,
                RequestContextFilter.getCurrentRequestContext()));
    }

    @Override
    public int getOrder() {
        return InterceptorOrder.A_PARAMS_HANDLER;
    }

    /**
     * 设置参数信息
     */
    private Object[] process(AoRequestMapping requestMapping, RequestContext requestContext) {
        // Null descriptors yield a null argument array rather than an empty one; otherwise slots
        // start as null and stay null when nothing is found.
        Object[] paramValues = requestMapping.getParams() == null ? null : new Object[requestMapping
                .getParams().length];
        for (int i = 0; i < (requestMapping.getParams() == null ? 0 : requestMapping.getParams().length); i++) {
            ParamConext paramContext = requestMapping.getParams()[i];
            if (ParamType.HTTP_SESSION.value().equals(paramContext.getName())) {
                // getSession(true) creates a session when none exists, unlike the scope lookup
                // further down.
                paramValues[i] = requestContext.getRequest().getSession(true);
            } else if (ParamType.READ_ONLY_HTTP_SESSION.value().equals(paramContext.getName())) {
                // The cast requires the current request to be a HornHttpServletRequestWrapper.
                paramValues[i] = ((HornHttpServletRequestWrapper) requestContext.getRequest())
                        .getReadOnlySession();
            } else if (ParamType.MODEL_MAP.value().equals(paramContext.getName())) {
                paramValues[i] = requestContext.getModelMap();
            } else if (ParamType.HTTP_REQUEST.value().equals(paramContext.getName())) {
                paramValues[i] = requestContext.getRequest();
            } else if (ParamType.HTTP_RESPONSE.value().equals(paramContext.getName())) {
                paramValues[i] = requestContext.getResponse();
            } else if (ParamType.ALL_REQUEST_PARAMS.value().equals(paramContext.getName())) {
                Map<String, String> paramContents = new HashMap<String, String>();
                // Only the first value of a multi-valued parameter is kept, as getParameter
                // returns it.
                Enumeration<String> enumIter = requestContext.getRequest().getParameterNames();
                while (enumIter.hasMoreElements()) {
                    String name = enumIter.nextElement();
                    paramContents.put(name, requestContext.getRequest().getParameter(name));
                }
                paramValues[i] = paramContents;
            } else {
                Object param = null;
                // Scopes are tried in declared order and the first non-null value wins; with
                // scopes [REQUEST_PARM, SESSION_ATTRIBUTE], the session is read only when the
                // request parameter yields null.
                for (ParamScope scope : paramContext.getScopes()) {
                    if (ParamScope.REQUEST_PARM == scope) {
                        param = getObject(requestContext.getRequest(), paramContext);
                    }
                    if (ParamScope.REQUEST_ATTRIBUTE == scope) {
                        param = requestContext.getRequest().getAttribute(paramContext.getName());
                    }
                    if (ParamScope.SESSION_ATTRIBUTE == scope) {
                        // getSession() without an argument does not create a session, so a request
                        // that has none leaves this scope empty.
                        HttpSession session = requestContext.getRequest().getSession();
                        if (session != null) {
                            param = session.getAttribute(paramContext.getName());
                        }
                    }
                    if (param != null) {
                        paramValues[i] = param;
                        break;
                    }
                }
            }
        }
        return paramValues;
    }

    /**
     * 根据参数类型解析参数值
     */
    private Object getObject(HttpServletRequest request, ParamConext paramContext) {
        // Array and bean parameters fall back to StringUtil.lowFirst of the simple class name when
        // the descriptor's name is empty; primitive and String parameters use the name as given.
        if (paramContext.getType().isArray()) {
            Class<?> clazz = paramContext.getType().getComponentType();
            String beanName = StringUtil.isEmpty(paramContext.getName()) ? StringUtil
                    .lowFirst(clazz.getSimpleName()) : paramContext.getName();
            return getArray(request, clazz, beanName);
        } else {
            if (paramContext.getType().isPrimitive() || String.class == paramContext.getType()) {
                return getPrimitive(request, paramContext.getType(), paramContext.getName());
            } else {
                Class<?> clazz = paramContext.getType();
                String beanName = StringUtil.isEmpty(paramContext.getName()) ? StringUtil
                        .lowFirst(clazz.getSimpleName()) : paramContext.getName();
                return getPOJO(request, clazz, beanName);
            }
        }
    }

    /**
     * 获取基本类型参数
     */
    public <T> T getPrimitive(HttpServletRequest request, Class<T> clazz, String paraName) {
        String value = request.getParameter(paraName);
        // Missing and empty parameters both map to null; any other text is converted by
        // StringUtil.cast.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        return (T) StringUtil.cast(value, clazz);
    }

    /**
     * 获取数组形式参数
     */
    private <T> T[] getArray(HttpServletRequest request, Class<T> clazz, String beanName) {
        // in index order, [2] before [10]
        Set<String> names = new TreeSet<String>(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        Enumeration<String> enumeration = request.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String paramName = enumeration.nextElement();
            // Each qualifying name is cut after its first ']', so "users[0].name" and
            // "users[0].age" collapse into one entry "users[0]", giving one element per distinct
            // index.
            if (paramName.startsWith(beanName + "[") && paramName.indexOf("]") > 2) {
                names.add(paramName.substring(0, paramName.indexOf("]") + 1));
            }
        }
        if (names.size() > 0) {
            // Elements follow the set's order. With indices 0, 2 and 10 submitted, the array has
            // length 3, and skipped indices leave no gaps; an element is null when its lookup
            // yields nothing.
            T[] result = (T[]) Array.newInstance(clazz, names.size());
            int i = 0;
            for (String name : names) {
                if (clazz.isPrimitive() || String.class == clazz) {
                    result[i] = getPrimitive(request, clazz, name);
                } else {
                    result[i] = getPOJO(request, clazz, name);
                }
                i++;
            }
            return result;
        }
        // When no parameter matches, the result is null, not an empty array.
        return null;
    }

    /**
     * 获取pojo对象参数
     */
    private <T> T getPOJO(HttpServletRequest request, Class<T> clazz, String beanName) {
        boolean hasWriter = false;
        // BeanUtils.instantiate needs a usable no-argument constructor; the instance is returned
        // only if a setter is called.
        T result = BeanUtils.instantiate(clazz);
        Enumeration<String> enumeration = request.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String paramName = enumeration.nextElement();
            if (paramName.startsWith(beanName + ".")) {
                // A missing getter or setter skips just this parameter, while any other failure,
                // such as a conversion or setter error, makes the whole method return null.
                try {
                    // Text after the first dot is the property name, so "users[0].name" under bean
                    // name "users[0]" gives "name".
                    String attributeName = paramName.substring(paramName.indexOf(".") + 1);
                    Method getMethod = null;
                    try {
                        // The getter, tried as get… and then is…, only supplies the property type;
                        // the setter must take exactly that type.
                        getMethod = clazz.getMethod("get" + StringUtil.upperFirst(attributeName));
                    } catch (NoSuchMethodException e) {
                        getMethod = clazz.getMethod("is" + StringUtil.upperFirst(attributeName));
                    }
                    if (getMethod != null) {
                        Class<?> returnType = getMethod.getReturnType();
                        Method setMethod = clazz.getMethod("set"
                                + StringUtil.upperFirst(attributeName), returnType);
                        setMethod.invoke(result,
                                StringUtil.cast(request.getParameter(paramName), returnType));
                        hasWriter = true;
                    }
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // Null when no property was set, so a bean with no matching parameters is treated as
        // absent.
        if (hasWriter) {
            return result;
        }
        return null;
    }
}
