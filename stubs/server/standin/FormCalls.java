package standin;

/**
 * The stand-in's calls for forms and business objects: UIProcessor / OperateProcessor on a table, form submit, events, dialogs, uploads.
 */
final class FormCalls {
    private FormCalls() {
    }

    static void register(StandInServer server) {
    }
}
