/*
 * Stand-in for the event bus library (org.simple.eventbus), which no registry here serves.
 * register() finds an object's @Subscriber methods, private ones included; post() hands an event
 * to every registered method whose tag matches and whose one parameter takes the event, on the
 * main thread: at once when posted there, else through the main Looper.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final EventBus sDefault = new EventBus();
    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        mSubscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Map.Entry<Object, List<Method>>> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(mSubscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : subscribers) {
            for (Method m : entry.getValue()) {
                if (m.getAnnotation(Subscriber.class).tag().equals(tag) && takes(m.getParameterTypes()[0], event)) {
                    synchronized (this) {
                        if (!mSubscribers.containsKey(entry.getKey())) {
                            break;
                        }
                    }
                    try {
                        m.invoke(entry.getKey(), event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
    }

    private static boolean takes(Class<?> type, Object event) {
        if (event == null) {
            return !type.isPrimitive();
        }
        return (type == int.class ? Integer.class : type).isInstance(event);
    }
}
