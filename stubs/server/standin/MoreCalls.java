package standin;

/**
 * The stand-in's calls for QR codes, scans, the update check, bundle and file downloads.
 */
final class MoreCalls {
    private MoreCalls() {
    }

    static void register(StandInServer server) {
    }
}
