/*
 * Exposes an object's public methods to remote callers by signature string. The constructor
 * registers each public method of the given class under name(SimpleType,...). callMethod looks
 * that string up and invokes the method on the stored instance, so clients must build signatures
 * the same way.
 */
package org.brametro.handbook.domain.connection.http;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemoteHttpService
{
    private static final Logger logger = Logger.getLogger(RemoteHttpService.class);

    private final Object decoratedInstance;
    private Map<String, Method> methodsMap;

    public RemoteHttpService(String serviceName, Object decoratedInstance, Class<?> decoratedClass)
    {
        super();
        this.decoratedInstance = decoratedInstance;
        this.initialize(serviceName, decoratedClass);
    }

    /**
     * @return A human readable method signature.
     */
    public static String getMethodSignature(Method m)
    {
        // Example: find(String, int) gives 'find(String,int)' and a no-argument method gives
        // 'hello()'. Packages and generic arguments are dropped, so List<String> appears as
        // 'List'.
        StringBuilder signature = new StringBuilder();

        signature.append(m.getName());

        signature.append('(');
        Class<?>[] parameterTypes = m.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++)
        {
            signature.append((i > 0) ? "," : "");
            signature.append(parameterTypes[i].getSimpleName());
        }
        signature.append(')');

        return signature.toString();
    }

    /**
     * @param decoratedClass
     *            The interface, class, or <code>abstract</code> class which will
     *            reveal the methods to be accessed by the remote proxies.
     */
    private void initialize(String serviceName, Class<?> decoratedClass)
    {
        this.methodsMap = new HashMap<>();
        // getMethods includes inherited public methods, so a class argument also registers Object
        // methods such as 'toString()', while an interface does not.
        Method[] methods = decoratedClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (Modifier.isPublic(m.getModifiers()))
            {
                String signature = RemoteHttpService.getMethodSignature(m);
                logger.debug("Register method " + serviceName + "." + signature);
                Method old = this.methodsMap.get(signature);
                // When two methods share one signature, such as overloads on same-named types from
                // different packages, the one met first in getMethods is kept and the other is
                // logged as fatal.
                if (old != null)
                {
                    logger.fatal("A method with this signature is already registered : ");
                    logger.fatal("- already registered : " + old.toGenericString());
                    logger.fatal("-   to be registered : " + m.toGenericString());
                }
                else
                {
                    this.methodsMap.put(signature, m);
                }
            }
        }
    }


    /**
     * @return result of the invoked method
     */
    public Object callMethod(String methodSignature, Object[] params)
            throws Throwable
    {
        Method method = this.methodsMap.get(methodSignature);
        if (method == null)
        {
            // An unknown signature fails before any reflection happens.
            throw new IllegalArgumentException("Unregistered method [" + methodSignature + "]");
        }
        try
        {
            return method.invoke(this.decoratedInstance, params);
        } catch (IllegalArgumentException e)
        {
            throw e;
        } catch (IllegalAccessException e)
        {
            throw e;
        } catch (InvocationTargetException e)
        {
            // Unwraps the reflection wrapper so the caller receives the exception thrown by the
            // method itself.
            throw e.getCause();
        }
    }


}
