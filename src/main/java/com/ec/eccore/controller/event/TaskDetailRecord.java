package com.ec.eccore.controller.event;

import java.io.Serializable;

/**
 * One detail of a TaskRecord, stored by TaskListEJB as a row in TASK_DETAIL: the record it refers
 * to (record id and class name), its status (a null status is stored as O), comments and a
 * description.
 */
public class TaskDetailRecord implements Serializable {

	/**
	 * All fields are Strings, so the record serializes with no extra work.
	 */
	private static final long serialVersionUID = 1L;
	private String recordID;
	private String className;
	/**
	 * No default is applied in this class; a null status stays null here and is only replaced when
	 * the row is stored.
	 */
	private String status;
	private String comments;
	private String detailDescription;

	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}
}
