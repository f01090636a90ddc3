/*
 * Clears process-wide app state with reflection, for use at the start of each test. It nulls the
 * static instance field of four singleton classes and empties the two registries of the event bus,
 * so no subscriber or producer from an earlier test is left. It also clears the context stored in
 * FileUtils.
 */
package si.ralvelix.hhone;

import java.lang.reflect.Field;
import java.util.Map;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.FileUtils;
import si.ralvelix.hhone.utils.RotationTracker;

/**
 * The app's singletons, its event bus and FileUtils' context live as long as the test JVM; each
 * test starts them anew.
 */
public class Fresh {
    public static void reset() throws Exception {
        // Each class must declare a field named exactly instance. If it is renamed,
        // getDeclaredField throws NoSuchFieldException and every test's setup fails.
        for (Class<?> type : new Class<?>[] {SessionState.class, SessionManager.class, GStreamerManagement.class, RotationTracker.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // The target is null because these fields are static.
            field.set(null, null);
        }
        // The names are looked up on the bus's runtime class; the maps are emptied in place on the
        // bus that getBus returns.
        for (String name : new String[] {"handlersByType", "producersByType"}) {
            Field field = EventBus.getBus().getClass().getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(EventBus.getBus())).clear();
        }
        Field context = FileUtils.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
    }
}
