// Stand-in for the platform's logger, which is not available here: one line on standard error a call.
package com.indigo.utils;

public class Log {

	public static void error(String className, String method, String message) {
		print("ERROR", className, method, message);
	}

	public static void error(String className, String method, Throwable t) {
		print("ERROR", className, method, String.valueOf(t));
	}

	public static void error(String className, String method, String message, Throwable t) {
		print("ERROR", className, method, message + ": " + t);
	}

	public static void notice(String className, String method, String message) {
		print("NOTICE", className, method, message);
	}

	public static void info(String className, String method, String message) {
		print("INFO", className, method, message);
	}

	public static void debug(String className, String method, String message) {
		print("DEBUG", className, method, message);
	}

	private static void print(String level, String className, String method, String message) {
		System.err.println(level + " " + className + "." + method + ": " + message);
	}
}
