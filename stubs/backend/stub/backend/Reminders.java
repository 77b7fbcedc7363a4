package stub.backend;

/**
 * Stand-in backend, area of reminders, vaccines, messages, the assistant and the guide.
 */
public class Reminders {

    public static void register(Router router) {
        final State st = State.get();
    }
}
