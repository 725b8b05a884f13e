package com.evvirio.bpm.form;

/**
 * <h1>可输入的EditText接口</h1>
 * <p/>
 * <p>this is interface for inputting</p>
 */

public interface IEditText {

}
