package standin;

/**
 * The stand-in's calls for feed, daily reports, document library, performance and schedule.
 */
final class FeedCalls {
    private FeedCalls() {
    }

    static void register(StandInServer server) {
    }
}
