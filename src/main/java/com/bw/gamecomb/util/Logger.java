package com.bw.gamecomb.util;

public class Logger {

	
	public final static void info(String msg) {
	}

	public final static void error(String msg) {
	}
}
