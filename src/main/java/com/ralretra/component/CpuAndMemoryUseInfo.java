/*
 * Holds a CPU usage rate and a memory usage rate as strings, set and read through plain accessors
 * with no checks or conversion.
 */
package com.ralretra.component;

public class CpuAndMemoryUseInfo {

    private String cpurate;

    private String memoryrate;

    public String getCpurate() {
        return cpurate;
    }

    public void setCpurate(String cpurate) {
        this.cpurate = cpurate;
    }

    public String getMemoryrate() {
        return memoryrate;
    }

    public void setMemoryrate(String memoryrate) {
        this.memoryrate = memoryrate;
    }

}
