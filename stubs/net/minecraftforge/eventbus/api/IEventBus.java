// Stand-in for Forge's IEventBus: listeners by event type, from subscriber classes or lambdas.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();

    /** Registers the static @SubscribeEvent methods of a class. */
    public void register(Class<?> target) {
        for (Method m : target.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())) continue;
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("listener " + m + " failed", ex.getCause() != null ? ex.getCause() : ex);
                }
            }));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> listener.accept((T) e)));
    }

    /** Sends the event to every listener of its type, in registration order; true if canceled. */
    public boolean post(Event event) {
        for (Listener l : new ArrayList<>(listeners)) {
            // Listeners run in registration order even after a cancel; Forge orders them by
            // priority and skips canceled events unless a listener receives them.
            if (l.type.isInstance(event)) l.call.accept(event);
        }
        return event.isCanceled();
    }
}
