/*
 * Mutable holder describing one process by name plus its CPU and memory usage; usage values are
 * kept as strings exactly as set, so any numeric parsing or formatting is left to callers.
 */
package com.ralretra.component;

public class ProcessUseInfo {

	// 进程名
	private String processname;
	// 进程cpu使用率
	private String processcpu;
	// 进程内存使用率
	private String processmemory;
	
	public String getProcessname() {
		return processname;
	}
	public void setProcessname(String processname) {
		this.processname = processname;
	}
	public String getProcesscpu() {
		return processcpu;
	}
	public void setProcesscpu(String processcpu) {
		this.processcpu = processcpu;
	}
	public String getProcessmemory() {
		return processmemory;
	}
	public void setProcessmemory(String processmemory) {
		this.processmemory = processmemory;
	}
}
