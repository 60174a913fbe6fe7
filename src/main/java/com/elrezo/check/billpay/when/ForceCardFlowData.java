/*
 * A mutable pair of flags, both false after construction since the constructor only calls super;
 * plain getters and setters read and write them.
 */
package com.elrezo.check.billpay.when;

public class ForceCardFlowData {
	private boolean _inFlow;
	private boolean _ccConfigureDone;

	public ForceCardFlowData() {
		super();
	}

	public boolean isInFlow() {
		return _inFlow;
	}

	public void setInFlow(boolean inFlow) {
		this._inFlow = inFlow;
	}

	public boolean isCcConfigureDone() {
		return _ccConfigureDone;
	}

	public void setCcConfigureDone(boolean ccConfigureDone) {
		this._ccConfigureDone = ccConfigureDone;
	}

}
