// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core.operations;

/** An operation that, once started, stays executing until finish() is called. */
public class AsynchronousOperation extends Operation
{
	public AsynchronousOperation() {}

	public static void finishOperation(AsynchronousOperation operation) {
		if (operation != null)
			operation.finish();
	}

	public static void finish(AsynchronousOperation operation) {
		finishOperation(operation);
	}

	@Override
	public boolean isAsynchronous() {
		return true;
	}

	@Override
	protected void p() {}

	/** Ends the operation; it also ends one that was canceled before it started. */
	@Override
	public void finish() {
		finishExecution();
	}
}
