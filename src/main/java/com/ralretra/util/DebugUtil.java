/*
 * Wraps a java.util.logging Logger looked up by name. error logs a Throwable's full stack trace
 * text at SEVERE, and logs anything else as its string form.
 */
package com.ralretra.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志工具：按名称取得 java.util.logging 的日志对象
 */
public class DebugUtil {

	private Logger logger;

	private DebugUtil(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each call makes a new wrapper, but Logger.getLogger returns the same logger for the same
	 * name.
	 */
	public static DebugUtil getInstances(String name, Class<?> clazz) {
		return new DebugUtil(Logger.getLogger(name));
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void error(Object message) {
		if (message instanceof Throwable) {
			StringWriter trace = new StringWriter();
			((Throwable) message).printStackTrace(new PrintWriter(trace));
			logger.log(Level.SEVERE, trace.toString());
		} else {
			logger.severe(String.valueOf(message));
		}
	}
}
