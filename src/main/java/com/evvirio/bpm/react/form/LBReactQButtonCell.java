/*
 * Renders a form column of type QButtonElement as a button whose click sends the column's actionFn
 * to JavaScript through the form's ReactFormInterface.
 */
package com.evvirio.bpm.react.form;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.BaseColumnCell;
import com.evvirio.bpm.form.ColumnRowDescriptor;
import com.evvirio.bpm.form.model.Column;

public class LBReactQButtonCell extends BaseColumnCell {

    public static final String TYPE = "QButtonElement";

    private Button tvButton;

    /**
     * Parsed column JSON; it stays null if parsing fails, and then a click does nothing.
     */
    private JSONObject json;

    public LBReactQButtonCell(Context context, ColumnRowDescriptor descriptor) {
        super(context, descriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_reactbutton;
    }

    @Override
    protected void init(){
        super.init();
        String jsonValue = getColumn().getJsonVale();
        try{
            json = JSON.parseObject(jsonValue);
        }catch (Exception e){
        }

        tvButton = (Button) findViewById(R.id.tvButton);

        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the JSON is missing or the form interface is not a
                // ReactFormInterface.
                if(json != null && getFormContext().getFormInterface() instanceof ReactFormInterface)
                    ((ReactFormInterface) getFormContext().getFormInterface()).onReactAction(json.getString("actionFn"));
            }
        });
        if(json!=null){

        }
    }

    @Override
    public void update() {
        Column column = getColumn();
        // The button label comes from the column title, not from the JSON.
        tvButton.setText(column.getTitle());
    }
}
