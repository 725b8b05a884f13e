package standin;

/**
 * The stand-in's calls for workflow: task lists, start menu, start, show, the task form, operators, steps, graph and actions.
 */
final class WorkflowCalls {
    private WorkflowCalls() {
    }

    static void register(StandInServer server) {
    }
}
