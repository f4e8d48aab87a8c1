package org.brametro.handbook.domain.connection.http;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.brametro.handbook.domain.search.StreamingQueryResult;

/**
 * <p>Implements a service interface on the client side: each call is sent through a
 * {@link RemoteHttpClient} under the signature that {@link RemoteHttpService} registers, and a
 * method returning a {@link StreamingQueryResult} is read as a stream.
 * <p>The methods of <code>Object</code> are answered locally.
 */
public class RemoteHttpProxy implements InvocationHandler
{
    private final RemoteHttpClient client;

    private RemoteHttpProxy(RemoteHttpClient client)
    {
        this.client = client;
    }

    public static <T> T create(Class<T> serviceInterface, RemoteHttpClient client)
    {
        return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                                                            new Class<?>[] { serviceInterface },
                                                            new RemoteHttpProxy(client)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        if (method.getDeclaringClass() == Object.class)
        {
            return method.invoke(this, args);
        }
        Serializable[] parameters = new Serializable[(args == null) ? 0 : args.length];
        for (int i = 0; i < parameters.length; i++)
        {
            parameters[i] = (Serializable) args[i];
        }
        String signature = RemoteHttpService.getMethodSignature(method);
        if (StreamingQueryResult.class.isAssignableFrom(method.getReturnType()))
        {
            return this.client.stream(signature, parameters);
        }
        return this.client.call(signature, parameters);
    }
}
