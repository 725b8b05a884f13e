package standin;

/**
 * The stand-in's calls for news, notifications and messages.
 */
final class NewsCalls {
    private NewsCalls() {
    }

    static void register(StandInServer server) {
    }
}
