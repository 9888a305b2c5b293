/*
 * Holds one DLTask given at construction and exposes no accessors.
 */
package com.ralretra.component;

public class TaskDetails {
	
	private DLTask dlTask;
	
	public TaskDetails(DLTask dlTask) {
		this.dlTask = dlTask;
	}

}
