/*
 * Serializable marker type with no fields, so it carries no data.
 */
package com.lansano.wuxi.model;

import java.io.Serializable;

public class ScanData implements Serializable{
	private static final long serialVersionUID = 1L;
}
