package standin;

/**
 * The stand-in's calls for the main screen: nav, badges, schemes, work settings, organisation, user photo, portal lists.
 */
final class MainCalls {
    private MainCalls() {
    }

    static void register(StandInServer server) {
    }
}
