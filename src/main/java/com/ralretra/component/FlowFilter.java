/*
 * Mutable holder for two strings, one with filtered and one with unfiltered flow information; it
 * has plain getters and setters and does no validation or parsing.
 */
package com.ralretra.component;

public class FlowFilter {
	
	// 过滤掉的流量信息 
	private String filteredflow;
	// 未过滤的流量信息
	private String unfilteredflow;
	
	public String getFilteredflow() {
		return filteredflow;
	}
	public void setFilteredflow(String filteredflow) {
		this.filteredflow = filteredflow;
	}
	public String getUnfilteredflow() {
		return unfilteredflow;
	}
	public void setUnfilteredflow(String unfilteredflow) {
		this.unfilteredflow = unfilteredflow;
	}
}
