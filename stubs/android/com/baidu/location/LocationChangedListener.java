/*
 * Stand-in for the Baidu location SDK, which no registry serves: told when the position moves.
 */
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
