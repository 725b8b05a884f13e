/*
 * Wraps a Section model as a section descriptor, with its title and the tag "Section#" plus the
 * title.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.form.descriptor.SectionDescriptor;
import com.evvirio.bpm.form.model.Section;

public class LBSectionDescriptor extends SectionDescriptor implements LBDescriptor {

	private Section model;
	
	public LBSectionDescriptor(Section data){
		this.model = data;
		this.setTag("Section#"+data.getTitle());
		setTitle(model.getTitle());
	}
	
}
