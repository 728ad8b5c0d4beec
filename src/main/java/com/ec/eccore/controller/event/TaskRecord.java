package com.ec.eccore.controller.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One task built by a control point action and returned in the response attribute TASK_LIST;
 * TaskListEJB stores it as a row in TASK and its detail records as rows in TASK_DETAIL.
 * The due date is a string in the form yyyy-MM-dd; a null status is stored as OPEN.
 */
public class TaskRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String taskType;
	private String taskDescription;
	private String bfCode;
	/**
	 * Kept as text; nothing in this class parses or checks the format.
	 */
	private String taskDueDate;
	private String taskStatus;
	private String responsible;
	private String comments;
	/**
	 * Starts as an empty list, so details can be added through the getter without a null check.
	 */
	private Collection<TaskDetailRecord> taskDetailRecords = new ArrayList<TaskDetailRecord>();

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public String getBfCode() {
		return bfCode;
	}

	public void setBfCode(String bfCode) {
		this.bfCode = bfCode;
	}

	public String getTaskDueDate() {
		return taskDueDate;
	}

	public void setTaskDueDate(String taskDueDate) {
		this.taskDueDate = taskDueDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Collection<TaskDetailRecord> getTaskDetailRecords() {
		return taskDetailRecords;
	}

	/**
	 * Stores the given collection itself, so later changes through either reference are shared; a
	 * null here is reported by toString as 0.
	 */
	public void setTaskDetailRecords(Collection<TaskDetailRecord> taskDetailRecords) {
		this.taskDetailRecords = taskDetailRecords;
	}

	/**
	 * Shows only the number of detail records, not their content; two details print as
	 * [TaskDetailRecords=2].
	 */
	public String toString() {
		return "[TaskType=" + taskType + "], [TaskDescription=" + taskDescription
				+ "], [BfCode=" + bfCode + "], [TaskDueDate=" + taskDueDate
				+ "], [TaskStatus=" + taskStatus + "], [Responsible=" + responsible
				+ "], [Comments=" + comments + "], [TaskDetailRecords="
				+ (taskDetailRecords == null ? 0 : taskDetailRecords.size()) + "]";
	}
}
