/*
 * Builds a read-only FormObject from a record definition and one record, so that a record's values
 * can be shown with the form widgets. Each defined field becomes one disabled column, and all
 * columns go into a single section.
 */
package com.evvirio.bpm.object;

import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.Section;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Object对象工厂
 */
public class ObjectUtil {

    /**
     * 根据记录定义和记录数据创建只读的form对象，没有字段时返回null
     */
    public static FormObject createFormObjectByRecord(RecordDefine model, Record data) {
        FormObject formObject = null;
        if (model != null && data != null && model.getFields() != null) {     // 字段信息
            // Columns keep the fields' order; each column's key is the field name, and its value
            // is looked up in the record by that name.
            List<Column> columns = new ArrayList<Column>(model.getFields().size());
            for (RecordDefine.Field column : model.getFields()) {
                Column col = new Column();
                // bizType 102 显示成电话号码类型
                if(column.getBizType() ==102){
                    col.setType(ControlType.LBPhoneElement.name());
                }else {
                    col.setType(ControlType.LBLabelElement.name());
                }
                // Every column is disabled, which is what makes the resulting form read-only.
                col.setEnabled(false);
                col.setKey(column.getName());
                col.setTitle(column.getTitle());
                col.setValue(data.get(column.getName()));
                columns.add(col);
            }
            // A field list that is present but empty also yields null, just as null inputs do.
            if(!columns.isEmpty()){
                formObject = new FormObject();
                List<Section> sections = new ArrayList<Section>(1);
                formObject.setSections(sections);
                Section section = new Section();
                sections.add(section);
                section.setColumns(columns);
            }
        }
        return formObject;
    }

}
