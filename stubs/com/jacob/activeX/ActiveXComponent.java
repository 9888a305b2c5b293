/*
 * Stand-in for JACOB (com.jacob) together with the ISP's Windows COM component that
 * Constants.CLSID names: JACOB loads only with its Windows DLL and the component can't be had,
 * so Dispatch answers the component's MADSL_* calls from this machine's own data.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

/**
 * The COM object created from a class id or program id.
 */
public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String programId) {
	}

	public Dispatch getObject() {
		return this;
	}
}
