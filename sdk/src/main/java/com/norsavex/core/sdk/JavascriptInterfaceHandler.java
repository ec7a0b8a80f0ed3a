/*
 * Exposes Java objects to JavaScript running behind an IViewBaseHost. addObject scans an object's
 * public methods and fields for JavascriptInterface annotations, searching superclasses and
 * interfaces. It classifies each annotated method as void, sync or async and collects event-name
 * constants. It then sends a Bundle description to the host and records the object in
 * objectsByModule, keyed by module and then object name. callMethod and invokeMethodVoid rebuild
 * argument types from a Bundle, resolve and check an exposed method, and invoke it. callMethod
 * then returns the result through ChunkedTransactionHelper, immediately or after a
 * CompletableFuture completes. A RemoteException from the host is reported through
 * Browser.notifyBrowserProcessGone.
 */
package com.norsavex.core.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IViewBaseHost;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

class JavascriptInterfaceHandler {
    /**
     * Thrown when one method carries JavascriptInterface annotations with different modes at
     * different levels of its class hierarchy.
     */
    public static class InvalidObjectDefinitionException extends RuntimeException {
        public InvalidObjectDefinitionException(String message) {
            super(message);
        }
    }

    /**
     * Per-object registry. It maps each exposed method name to one type string ("void", "sync" or
     * "async") and to the set of overloads sharing that name, and it holds the declared event
     * names.
     */
    private static class JavascriptObjectInfo {
        private final Object target;
        private final String moduleName;
        private final String objectName;
        private final HashMap<String, String> methodTypes = new HashMap<String, String>();
        private final HashMap<String, HashSet<Method>> methodsByName
                = new HashMap<String, HashSet<Method>>();
        private final HashSet<String> eventNames = new HashSet<String>();

        public JavascriptObjectInfo(Object target, String moduleName, String objectName) {
            this.target = target;
            this.moduleName = moduleName;
            this.objectName = objectName;
        }

        /**
         * Every overload of a name must have the same type. For example, foo() registered as sync
         * followed by foo(int) as async throws. put has already overwritten the type at that
         * point, but the exception aborts addObject before the object is registered.
         */
        private void recordMethod(Method method, String type) {
            String name = method.getName();
            String previousType = methodTypes.put(name, type);
            if (previousType != null && !previousType.equals(type)) {
                throw new RuntimeException("Inconsistent return type for " + name + " " + previousType + " " + type);
            }
            if (!methodsByName.containsKey(name)) {
                methodsByName.put(name, new HashSet<Method>());
            }
            methodsByName.get(name).add(method);
        }

        /**
         * Sorting gives a deterministic order, and getMethodTypes builds its array in the same
         * order, so methodNames and methodTypes in toBundle line up index by index.
         */
        private String[] getMethodNames() {
            final Set<String> keys = methodTypes.keySet();
            final String[] names = keys.toArray(new String[keys.size()]);
            Arrays.sort(names);
            return names;
        }

        private String[] getMethodTypes(String[] names) {
            final ArrayList<String> types = new ArrayList<String>();
            for (String name : names) {
                types.add(methodTypes.get(name));
            }
            return types.toArray(new String[types.size()]);
        }

        /**
         * Returns null for a name with no exposed overloads; invokeMethod checks for this.
         */
        private HashSet<Method> getMethodsNamed(String name) {
            return methodsByName.get(name);
        }

        public Object getObject() {
            return target;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getObjectName() {
            return objectName;
        }

        public String[] getEventNames() {
            return eventNames.toArray(new String[eventNames.size()]);
        }

        public void addAsyncMethod(Method method) {
            recordMethod(method, "async");
        }

        public void addSyncMethod(Method method) {
            recordMethod(method, "sync");
        }

        public void addVoidMethod(Method method) {
            recordMethod(method, "void");
        }

        /**
         * Two annotated fields holding the same string throw, even if the fields differ.
         */
        public void addEvent(String eventName) {
            if (eventNames.add(eventName)) {
                return;
            }
            throw new RuntimeException("Duplicate event " + eventName);
        }

        /**
         * Uses Method equality (declaring class, name, parameter and return types), so a public
         * but unannotated overload with the same name is not treated as exposed.
         */
        public boolean hasMethod(Method method) {
            HashSet<Method> set = methodsByName.get(method.getName());
            return set != null && set.contains(method);
        }

        public boolean hasEvent(String eventName) {
            return eventNames.contains(eventName);
        }

        public Bundle toBundle() {
            Bundle ret = new Bundle();
            ret.putString("moduleName", moduleName);
            ret.putString("objectName", objectName);
            final String[] methodNames = getMethodNames();
            ret.putStringArray("methodNames", methodNames);
            ret.putStringArray("methodTypes", getMethodTypes(methodNames));
            ret.putStringArray("eventNames", getEventNames());
            return ret;
        }
    }

    private IViewBaseHost viewHost;
    /**
     * The same class that findAnnotation reads from methods, used here for the field check in
     * addObject.
     */
    private static final Class<? extends Annotation> javascriptInterfaceAnnotation;
    /**
     * An object name is unique only within its module. Adding the same module and object name
     * again replaces the earlier entry.
     */
    private final HashMap<String, HashMap<String, JavascriptObjectInfo>> objectsByModule
        = new HashMap<String, HashMap<String, JavascriptObjectInfo>>();
    private static final String LOG_TAG = "tvsdk_JavascriptInterfaceHandler";

    static {
        javascriptInterfaceAnnotation = JavascriptInterface.class;
    }

    /**
     * The first annotation found is kept. Any later one must have the same mode, otherwise
     * definition fails. Callers only pass a non-null ji2.
     */
    private static JavascriptInterface mergeAnnotation(Method method,
                                                       JavascriptInterface ji1,
                                                       JavascriptInterface ji2)
    {
        if (ji1 == null) {
            return ji2;
        }
        if (ji1.mode() == ji2.mode()) {
            return ji1;
        }
        throw new InvalidObjectDefinitionException("The method '" + method.getName()
                + "' has incoherent JavascriptAnnotation usages in inheritance tree");
    }

    /**
     * Checks the method itself, then the interfaces declared directly by its declaring class, then
     * recurses into the superclass's public method with the same signature. For example, if
     * Base.foo is annotated with mode 1 and Sub.foo overrides it without an annotation, the
     * recursion reaches Base.foo and returns mode 1, so an override stays exposed.
     */
    private static JavascriptInterface findAnnotation(Method method, JavascriptInterface ji) {
        JavascriptInterface na = method.getAnnotation(JavascriptInterface.class);
        if (na != null) {
            ji = mergeAnnotation(method, ji, na);
        }
        Class klass = method.getDeclaringClass();
        for (Class clazz : klass.getInterfaces()) {
            try {
                na = clazz.getMethod(method.getName(), method.getParameterTypes()).
                            getAnnotation(JavascriptInterface.class);
                if (na != null) {
                    ji = mergeAnnotation(method, ji, na);
                }
            } catch (NoSuchMethodException ignore) {}
        }
        // Recursion stops when the class hierarchy runs out or when the superclass has no public
        // method with this signature.
        klass = klass.getSuperclass();
        if (klass == null) {
            return ji;
        }
        try {
            method = klass.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException ignore) {
            return ji;
        }
        return findAnnotation(method, ji);
    }

    private static JavascriptInterface findAnnotation(Method method) {
        return findAnnotation(method, null);
    }

    public JavascriptInterfaceHandler(IViewBaseHost viewHost) {
        this.viewHost = viewHost;
    }

    /**
     * Only the listed types are converted, under the key "value". null and unsupported types such
     * as Long, float or a single Parcelable all produce an empty Bundle, so the host cannot tell
     * them apart.
     */
    private Bundle resultToBundle(Object result) {
        final Bundle bundle = new Bundle();
        if (result == null) {
            return bundle;
        }

        if (result instanceof String) {
            bundle.putString("value", (String) result);
        } else if (result instanceof String[]) {
            bundle.putStringArray("value", (String[]) result);
        } else if (result instanceof Boolean) {
            bundle.putBoolean("value", ((Boolean) result).booleanValue());
        } else if (result instanceof boolean[]) {
            bundle.putBooleanArray("value", (boolean[]) result);
        } else if (result instanceof Integer) {
            bundle.putInt("value", ((Integer) result).intValue());
        } else if (result instanceof int[]) {
            bundle.putIntArray("value", (int[]) result);
        } else if (result instanceof Double) {
            bundle.putDouble("value", ((Double) result).doubleValue());
        } else if (result instanceof double[]) {
            bundle.putDoubleArray("value", (double[]) result);
        } else if (result instanceof Bundle) {
            bundle.putBundle("value", (Bundle) result);
        }
        else if (result instanceof android.os.Parcelable[]) {
            bundle.putParcelableArray("value", (android.os.Parcelable[]) result);
        }
        else {
            Log.w(LOG_TAG, "Unsupported return type " + result.getClass().getName()
                  + " " + result.getClass().getCanonicalName());
        }
        return bundle;
    }

    /**
     * The sender forwards every bundle that ChunkedTransactionHelper produces to the host under
     * the same resultTransactionId.
     */
    private void sendResult(int resultTransactionId, Bundle result) {
        ChunkedTransactionHelper.Sender sender = (bundle) -> viewHost.javascriptInterfaceMethodCallResult(resultTransactionId, bundle);
        try {
            ChunkedTransactionHelper.sendBundle(result, sender);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Exception while sending result", e);
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * CompletableFuture exists only from API level N, hence the target annotation; callMethod
     * applies the same version guard.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void sendFutureResult(int resultTransactionId, CompletableFuture<?> result) {
        // The future may complete on any thread, so both paths move to the UI thread and re-check
        // viewHost, which dispose may have cleared meanwhile. A failed future still sends an empty
        // Bundle so the transaction gets an answer.
        result.thenAccept((v) -> ThreadUtils.runOnUiThread(()->{
            if (viewHost == null) {
                return;
            }
            sendResult(resultTransactionId, resultToBundle(v));
        })).exceptionally((t) -> {
            Log.w(LOG_TAG, "exception in transaction " + resultTransactionId, t);
            ThreadUtils.runOnUiThread(()->{
                if (viewHost == null) {
                    return;
                }
                sendResult(resultTransactionId, new Bundle());
            });
            return null;
        });
    }

    /**
     * Returns null for an unknown object, no matching method, an unexposed method or an invocation
     * failure. This is indistinguishable from a method that returns null.
     */
    private Object invokeMethod(String moduleName, String objectName,
                                String methodName, Bundle args)
    {
        JavascriptObjectInfo objectInfo = null;
        if (objectsByModule.containsKey(moduleName)) {
            objectInfo = objectsByModule.get(moduleName).get(objectName);
        }
        if (objectInfo == null) {
            Log.w(LOG_TAG, "No such interface object: " + objectName);
            return null;
        }

        // Arguments arrive as "count" plus keys "0" through "count-1". Boxed Boolean, Integer and
        // Double map to primitive classes so that getMethod matches primitive parameters. For
        // example, count 2 with "0"=5 and "1"="x" gives [int, String].
        int argumentCount = args.getInt("count");
        final ArrayList<Class> argTypes = new ArrayList<Class>();
        final ArrayList<Object> argValues = new ArrayList<Object>();
        for (int i = 0; i < argumentCount; i++) {
            final String key = Integer.toString(i);
            Object value = args.get(key);
            if (value instanceof Boolean) {
                argTypes.add(boolean.class);
            } else if (value instanceof Integer) {
                argTypes.add(int.class);
            } else if (value instanceof Double) {
                argTypes.add(double.class);
            } else if (value == null){
                // A null argument is recorded as the NullValue marker. The exact lookup therefore
                // fails and isCompatible treats the marker as a wildcard.
                argTypes.add(NullValue.class);
            } else {
                argTypes.add(value.getClass());
            }
            argValues.add(value);
        }

        Method candidate;
        try {
            // Exact lookup among all public methods of the runtime class. The search falls back to
            // the exposed overloads only when this throws NoSuchMethodException.
            candidate = objectInfo.getObject().getClass().
              getMethod(methodName, argTypes.toArray(new Class[argTypes.size()]));
        } catch (NoSuchMethodException nsme) {
            Method foundMethod = null;
            boolean found = false;
            // Only overloads registered by addObject are scanned. HashSet iteration order is
            // unspecified, so when several overloads are compatible, which one is last is not
            // fixed.
            HashSet<Method> methods = objectInfo.getMethodsNamed(methodName);
            if (methods != null) {
                // The last compatible method wins.
                for (Method m : methods) {
                    if (isCompatible(m, argTypes))
                    {
                        found = true;
                        foundMethod = m;
                    }
                }
            }
            candidate = foundMethod;
            if (!found) {
                Log.w(LOG_TAG, "error", nsme);
                return null;
            }
        }

        // Make sure the method is actually exposed.
        if (!objectInfo.hasMethod(candidate)) {
            // Reached when the exact lookup found a public method that was never annotated; it is
            // refused here.
            final String argString = argTypes.stream().map(cl -> cl.getName()).collect(Collectors.joining(", "));
            Log.w(LOG_TAG, "No such interface method: " + candidate.getName() + "(" + argString + ")");
            return null;
        }
        // Call the method.
        Object result = null;
        try {
            // Method.invoke widens an int argument to a double parameter. A null passed for a
            // primitive parameter, or an exception thrown inside the method, is caught, logged and
            // turned into null.
            result = candidate.invoke(objectInfo.getObject(), argValues.toArray());
        } catch (Exception e) {
            Log.w(LOG_TAG, "error", e);
            return null;
        }
        return result;
    }

    /**
     * getParameterCount exists only from API level O, so older levels count getParameterTypes
     * instead.
     */
    private boolean isCompatible(Method methodHandle, ArrayList<Class> argTypes) {
        int methodParamCount, inputArgCount;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            methodParamCount = methodHandle.getParameterTypes().length;
        }
        else {
            methodParamCount = methodHandle.getParameterCount();
        }

        inputArgCount = argTypes.size();
        if (methodParamCount != inputArgCount) {
            return false;
        }
        Class<?>[] methodParams = methodHandle.getParameterTypes();
        for (int i = 0; i < methodParams.length; i++) {
            Class argType = argTypes.get(i);
            Class paramType = methodParams[i];
            if (paramType.equals(argType)) {
                // Exact match, so loop around.
                continue;
            }

            if (argType.equals(int.class) && paramType.equals(double.class)) {
                // An int argument may be passed to a double parameter.
                continue;
            }

            if (argType.equals(NullValue.class)) {
                // A null argument matches any parameter type.
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * Never instantiated; only its Class object is used as a marker.
     */
    private class NullValue {}

    /**
     * Once cleared, future results that complete afterwards are dropped instead of sent.
     */
    public void dispose() {
        viewHost = null;
    }

    /**
     * getMethods and getFields include inherited public members. Any definition error throws
     * before the host is contacted. The object enters objectsByModule only after
     * addJavascriptInterface succeeds, so a RemoteException leaves it unregistered.
     */
    public void addObject(Object object, String moduleName, String objectName) {
        JavascriptObjectInfo objectInfo = new JavascriptObjectInfo(object,
                                                                   moduleName,
                                                                   objectName);
        final Method[] methods = object.getClass().getMethods();
        for (Method m : methods) {
            JavascriptInterface ji = findAnnotation(m);
            if (ji == null) {
                continue;
            }
            // Void methods are always classified as "void" and must use mode 0.
            if (m.getReturnType() == void.class) {
                // 0 is MODE_AUTO
                if (ji.mode() != 0) {
                    throw new RuntimeException("only MODE_AUTO is valid for a void method");
                }
                objectInfo.addVoidMethod(m);
                continue;
            }
            boolean method_async = false;
            // Without an explicit mode, a CompletableFuture return type makes the method async and
            // any other return type makes it sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                  m.getReturnType() == CompletableFuture.class) {
                method_async = true;
            }

            // Mode 1 forces asynchronous, mode 2 forces synchronous calls.
            if (ji.mode() == 1) {
                method_async = true;
            }
            if (ji.mode() == 2) {
                method_async = false;
            }
            if (method_async) {
                objectInfo.addAsyncMethod(m);
            } else {
                objectInfo.addSyncMethod(m);
            }
        }
        // Annotated fields must be static final Strings. get(null) reads the static value, and a
        // null value is skipped by the instanceof check.
        Field[] fields = object.getClass().getFields();
        for (Field f : fields) {
            if (!f.isAnnotationPresent(javascriptInterfaceAnnotation)) {
                continue;
            }
            if (f.getType() != String.class ||
                !Modifier.isFinal(f.getModifiers()) ||
                !Modifier.isStatic(f.getModifiers())) {
                throw new RuntimeException("Event name fields must be static final Strings");
            }
            // Inaccessible fields are skipped.
            Object fieldValue;
            try {
                fieldValue = f.get(null);
            } catch(IllegalAccessException e) {
                continue;
            }
            if (fieldValue instanceof String) {
                String eventName = (String) fieldValue;
                objectInfo.addEvent(eventName);
            }
        }
        try {
            viewHost.addJavascriptInterface(objectInfo.toBundle());
            if (!objectsByModule.containsKey(moduleName)) {
                objectsByModule.put(moduleName, new HashMap<String, JavascriptObjectInfo>());
            }
            HashMap<String, JavascriptObjectInfo> submap = objectsByModule.get(moduleName);
            submap.put(objectName, objectInfo);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * Fails locally without contacting the host if the pair is not registered. An emptied module
     * map is left in place.
     */
    public void removeObject(String moduleName, String objectName) {
        boolean success = false;
        if (objectsByModule.containsKey(moduleName)) {
            HashMap<String, JavascriptObjectInfo> submap = objectsByModule.get(moduleName);
            if (null != submap.remove(objectName)) {
                success = true;
            }
        }
        if (!success) {
            throw new RuntimeException("There was no such interface");
        }
        try {
            viewHost.removeJavascriptInterface(moduleName, objectName);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * Throws for an unknown object or an undeclared event name. Only a declared event is passed to
     * the host, with eventArgs unchanged.
     */
    public void raiseEvent(String moduleName, String objectName,
                           String eventName, Bundle eventArgs) {
        JavascriptObjectInfo info = null;
        if (objectsByModule.containsKey(moduleName)) {
            info = objectsByModule.get(moduleName).get(objectName);
        }
        if (info != null) {
            if (info.hasEvent(eventName)) {
                try {
                    viewHost.raiseJavascriptInterfaceEvent(moduleName, objectName, eventName, eventArgs);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
                return;
            } else {
                throw new RuntimeException("No such event: " + eventName);
            }
        } else {
            throw new RuntimeException("No such interface: " + moduleName + ":" + objectName);
        }
    }

    /**
     * Every call sends one result. A plain value, or null on failure, goes out immediately on the
     * calling thread, while a CompletableFuture result is sent from the UI thread once it
     * completes.
     */
    public void callMethod(String moduleName, String objectName,
                           String methodName, Bundle args,
                           int resultTransactionId) {
        final Object result = invokeMethod(moduleName, objectName, methodName, args);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
              result != null && result instanceof CompletableFuture) {
            sendFutureResult(resultTransactionId, (CompletableFuture)result);
        } else {
            sendResult(resultTransactionId, resultToBundle(result));
        }
    }

    /**
     * The return value is discarded, and nothing is sent back to the host.
     */
    public void invokeMethodVoid(String moduleName, String objectName,
                                 String methodName, Bundle args)
    {
        invokeMethod(moduleName, objectName, methodName, args);
    }
}
