/*
 * Contract with one method, startNetWork, that implementers use to begin network work.
 */
package com.example.commonbuss.Iml;

public interface NetWorkIml {
	public void startNetWork();
}
