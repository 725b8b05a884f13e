package com.evvirio.bpm.form.descriptor;

/**
 * 表单校验状态，由 OnFormValidationChangeListener 传递
 */
public class FormValidation {
}
