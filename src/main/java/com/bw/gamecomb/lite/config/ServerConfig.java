/*
 * Holds the base URL that every GameComb task joins with its action name; as a public static
 * non-final field it can also be reassigned at run time.
 */
package com.bw.gamecomb.lite.config;

/**
 * The GameComb server's address, used by every task in lite.task. The system property
 * gamecomb.server.url, where set, replaces the default (tests and starts: the stand-in on loopback).
 */
public class ServerConfig {

	public static String serverUrl = System.getProperty("gamecomb.server.url", "http://203.0.113.1:8033/mpserver");
}
