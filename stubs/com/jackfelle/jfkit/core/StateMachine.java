// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import java.util.Locale;

/**
 * Integer states changed by integer transitions, one at a time. Performing a transition asks the
 * delegate to do the work; when the delegate's completion block runs, the machine enters the
 * final state for a succeeded or failed transition, tells the delegate and runs the caller's
 * completion.
 */
public class StateMachine
{
	public static final int STATE_NOT_AVAILABLE = Integer.MIN_VALUE;
	public static final int TRANSITION_NONE = -1;

	public static final String ERROR_DOMAIN = "StateMachine";
	public static final int ERROR_BUSY = 1;
	public static final int ERROR_WRONG_INITIAL_STATE = 2;

	public interface Delegate
	{
		default void stateMachineWillPerformTransition(StateMachine sender, int transition, Object context) {
			q(sender, transition);
		}

		default void stateMachinePerformTransition(StateMachine sender, int transition, Object context, Blocks.SimpleCompletionBlock completion) {
			f(transition, completion);
		}

		default void stateMachineDidPerformTransition(StateMachine sender, int transition, Object context) {
			b(sender, transition);
		}

		default void q(StateMachine sender, int transition) {}

		default void f(int transition, Object completion) {}

		default void b(StateMachine sender, int transition) {}
	}

	private final Delegate delegate;
	private int currentState;
	private int currentTransition = TRANSITION_NONE;
	private OperationQueue queue;

	public StateMachine(int initialState, Delegate delegate) {
		this.currentState = initialState;
		this.delegate = delegate;
	}

	public synchronized int getCurrentState() {
		return this.currentState;
	}

	public synchronized int getCurrentTransition() {
		return this.currentTransition;
	}

	// Rules, for subclasses to give

	/** The state the transition must start from; STATE_NOT_AVAILABLE: any. */
	public int getInitialStateForTransition(int transition) {
		return STATE_NOT_AVAILABLE;
	}

	/** The state after the transition succeeded; STATE_NOT_AVAILABLE: unchanged. */
	public int getFinalStateForSucceededTransition(int transition) {
		return STATE_NOT_AVAILABLE;
	}

	/** The state after the transition failed; STATE_NOT_AVAILABLE: unchanged. */
	public int getFinalStateForFailedTransition(int transition) {
		return STATE_NOT_AVAILABLE;
	}

	public String getDebugStringForState(int state) {
		return String.format(Locale.US, "%d", state);
	}

	public String getDebugStringForTransition(int transition) {
		return String.format(Locale.US, "%d", transition);
	}

	// Transitions

	public void performTransition(int transition, Object context, Blocks.SimpleCompletionBlock completion) {
		Error error = null;
		synchronized (this) {
			if (this.currentTransition != TRANSITION_NONE) {
				error = new Error(ERROR_BUSY, ERROR_DOMAIN, String.format(Locale.US, "Busy performing transition '%s'.", getDebugStringForTransition(this.currentTransition)), null);
			} else {
				int initialState = getInitialStateForTransition(transition);
				if (initialState != STATE_NOT_AVAILABLE && initialState != this.currentState)
					error = new Error(ERROR_WRONG_INITIAL_STATE, ERROR_DOMAIN, String.format(Locale.US, "Transition '%s' can't start from state '%s'.", getDebugStringForTransition(transition), getDebugStringForState(this.currentState)), null);
				else
					this.currentTransition = transition;
			}
		}
		if (error != null) {
			if (completion != null)
				completion.g(error, false);
			return;
		}
		if (this.delegate != null)
			this.delegate.stateMachineWillPerformTransition(this, transition, context);
		Blocks.SimpleCompletionBlock transitionCompletion = (transitionError, succeeded) -> completeTransition(transition, context, succeeded, transitionError, completion);
		if (this.delegate != null)
			this.delegate.stateMachinePerformTransition(this, transition, context, transitionCompletion);
		else
			transitionCompletion.g(null, true);
	}

	/** Runs the block on the machine's own serial queue, after the blocks handed before it. */
	public void d(Blocks.Block block) {
		OperationQueue queue;
		synchronized (this) {
			if (this.queue == null)
				this.queue = OperationQueue.newSerialQueue(getClass().getSimpleName());
			queue = this.queue;
		}
		queue.addOperation(block);
	}

	/** Performs the transition and also hands a failure to the error block. */
	public static void a(StateMachine machine, int transition, Blocks.BlockWithError errorBlock, Object context, Blocks.SimpleCompletionBlock completion) {
		machine.performTransition(transition, context, (error, succeeded) -> {
			if (!succeeded && errorBlock != null)
				errorBlock.i(error);
			if (completion != null)
				completion.g(error, succeeded);
		});
	}

	private void completeTransition(int transition, Object context, boolean succeeded, Throwable error, Blocks.SimpleCompletionBlock completion) {
		synchronized (this) {
			if (this.currentTransition != transition)
				return;
			int finalState = succeeded ? getFinalStateForSucceededTransition(transition) : getFinalStateForFailedTransition(transition);
			if (finalState != STATE_NOT_AVAILABLE)
				this.currentState = finalState;
			this.currentTransition = TRANSITION_NONE;
		}
		if (this.delegate != null)
			this.delegate.stateMachineDidPerformTransition(this, transition, context);
		if (completion != null)
			completion.g(error, succeeded);
	}
}
