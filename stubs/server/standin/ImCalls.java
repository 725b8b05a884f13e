package standin;

/**
 * The stand-in's calls for contacts and chat (friends, groups, XMPP login data), sign-in and asset inventory.
 */
final class ImCalls {
    private ImCalls() {
    }

    static void register(StandInServer server) {
    }
}
