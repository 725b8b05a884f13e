package com.evvirio.bpm.workflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one workflow list row as eleven string fields and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes every field in declaration order, and
 * CREATOR builds an empty instance and restores each field through its setter in the same order.
 * No field is parsed or checked, so dates, status and the selection flag stay exactly as received.
 */
public class WorkFlowMode implements Parcelable{

	private String Initiator;
	private String id;
	private String Status;
	private String Workflow;
	private String Subject;
	private String StepName;
	private String CSS;
	private String rowSelected;
	private String Photo;
	/**
	 * Both date fields are held as raw strings; no format is assumed or checked here.
	 */
	private String TaskDate;
	private String InitDate;
	
	/**
	 * The no-argument constructor is what CREATOR uses before filling the fields through the
	 * setters.
	 */
	public WorkFlowMode(){
		
	}
	
	
	
	public String getInitiator() {
		return Initiator;
	}
	public void setInitiator(String initiator) {
		Initiator = initiator;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getWorkflow() {
		return Workflow;
	}
	public void setWorkflow(String workflow) {
		Workflow = workflow;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getStepName() {
		return StepName;
	}
	public void setStepName(String stepName) {
		StepName = stepName;
	}
	public String getCSS() {
		return CSS;
	}
	public void setCSS(String cSS) {
		CSS = cSS;
	}
	public String getRowSelected() {
		return rowSelected;
	}
	public void setRowSelected(String rowSelected) {
		this.rowSelected = rowSelected;
	}



	public String getPhoto() {
		return Photo;
	}



	public void setPhoto(String photo) {
		Photo = photo;
	}



	public String getTaskDate() {
		return TaskDate;
	}



	public void setTaskDate(String taskDate) {
		TaskDate = taskDate;
	}



	public String getInitDate() {
		return InitDate;
	}



	public void setInitDate(String initDate) {
		InitDate = initDate;
	}



	@Override
	public int describeContents() {
		// Returning 0 declares that no file descriptors are written into the parcel.
		return 0;
	}



	@Override
	public void writeToParcel(Parcel parcel, int i) {
			// This order is the wire format and must match createFromParcel read for read. For
			// example, if a field is inserted here after id but not there, Status would receive
			// that new value and every later field would shift by one.
			parcel.writeString(Initiator);
			parcel.writeString(id);
			parcel.writeString(Status);
			parcel.writeString(Workflow);
			parcel.writeString(Subject);
			parcel.writeString(StepName);
			parcel.writeString(CSS);
			parcel.writeString(rowSelected);
			parcel.writeString(Photo);
			parcel.writeString(TaskDate);
			parcel.writeString(InitDate);
	}
	
	public static final Parcelable.Creator<WorkFlowMode> CREATOR = new Parcelable.Creator<WorkFlowMode>() {  
		 
	    @Override  
	    public WorkFlowMode createFromParcel(Parcel in) {  
	    	// Each readString call consumes the next value written, so the setter order below
	    	// mirrors writeToParcel exactly.
	    	WorkFlowMode workFlowMode = new WorkFlowMode();  
	    	workFlowMode.setInitiator(in.readString());
	    	workFlowMode.setId(in.readString());
	    	workFlowMode.setStatus(in.readString());
	    	workFlowMode.setWorkflow(in.readString());
	    	workFlowMode.setSubject(in.readString());
	    	workFlowMode.setStepName(in.readString());
	    	workFlowMode.setCSS(in.readString());
	    	workFlowMode.setRowSelected(in.readString());
	    	workFlowMode.setPhoto(in.readString());
	    	workFlowMode.setTaskDate(in.readString());
	    	workFlowMode.setInitDate(in.readString());
	        return workFlowMode;
	    }

	    @Override  
	    public WorkFlowMode[] newArray(int size) {  
	        // Returns a null-filled array of the requested size for Parcel's array reading.
	        return new WorkFlowMode[size];  
	    }
	} ;
}
