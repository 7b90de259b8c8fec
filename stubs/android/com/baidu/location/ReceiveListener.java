/*
 * Stand-in for the Baidu location SDK, which no registry serves: told each position as JSON.
 */
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String data);
}
