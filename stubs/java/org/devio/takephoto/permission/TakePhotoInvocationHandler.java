// Stand-in for TakePhoto's TakePhotoInvocationHandler: a proxy over TakePhoto that asks the
// InvokeListener before each pick call and runs the call only when the answer is GRANTED or
// NOT_NEED.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {

    private final InvokeListener listener;
    private Object delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    public Object bind(Object delegate) {
        this.delegate = delegate;
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (PermissionManager.needsPermission(method)) {
            // This InvokeParam holds only the method, unlike TakePhoto's, which also keeps the
            // delegate and arguments so the held call can run later.
            PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(method));
            if (type == PermissionManager.TPermissionType.WAIT) {
                return null;
            }
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
