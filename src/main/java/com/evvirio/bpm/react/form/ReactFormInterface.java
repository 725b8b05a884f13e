/*
 * Form callbacks plus one that passes a named action to React.
 */
package com.evvirio.bpm.react.form;

import com.evvirio.bpm.form.FormInterface;

public interface ReactFormInterface extends FormInterface {
    void onReactAction(String functionName);
}
