/*
 * Turns a FormObject into a FormDescriptor of section and row descriptors, keeping only sections
 * and columns that can be shown.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.form.descriptor.FormDescriptor;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.Section;

public class FormDescriptorFactory {
	public static final FormDescriptorFactory INSTANCE = new FormDescriptorFactory();
	
	public FormDescriptor createFromFormDescriptor(FormObject formObject) {
		FormDescriptor formDescriptor = FormDescriptor.newInstance();
		formDescriptor.setFormObject(formObject);
		LBSectionDescriptor sectionDescriptor;
		ColumnRowDescriptor columnRowDescriptor;
		int sectionCount = formObject.getSections().size();
		// Null sections and null or hidden columns are skipped, and a section left with no rows is
		// dropped. For example, three columns with two hidden yield one row, and with all three
		// hidden the section is not added. getSections and getColumns must not return null.
		for(int i = 0; i < sectionCount; i ++) {
			Section section = formObject.getSections().get(i);
			if(section != null) {
				sectionDescriptor = new LBSectionDescriptor(section);
				int columCount = section.getColumns().size();
				for(int j = 0; j < columCount; j ++) {
					Column column = section.getColumns().get(j);
					if(column != null && !column.isHidden()) {
						columnRowDescriptor = new ColumnRowDescriptor(column);
						sectionDescriptor.addRow(columnRowDescriptor);
					}
				}
				if(sectionDescriptor.getRowCount() != 0) {
					formDescriptor.addSection(sectionDescriptor);
				}
			}
		}
		return formDescriptor;
	}
}
