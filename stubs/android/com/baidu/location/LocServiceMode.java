/*
 * Stand-in for the Baidu location SDK, which no registry serves: the service modes.
 */
package com.baidu.location;

public enum LocServiceMode {
	Immediat
}
