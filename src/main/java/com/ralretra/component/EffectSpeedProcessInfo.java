/*
 * Mutable holder pairing a process name with a descriptive program name, per its field comments
 * for a program affecting downloads; it has only plain getters and setters.
 */
package com.ralretra.component;

public class EffectSpeedProcessInfo {

	// 影响下载的程序名
	private String processName;
	// 程序描述
	private String programName;
	
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
}
