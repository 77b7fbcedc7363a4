package stub.backend;

/**
 * Stand-in backend, area of the diary, kk, the knowledge feed and test reports.
 */
public class Diary {

    public static void register(Router router) {
        final State st = State.get();
    }
}
