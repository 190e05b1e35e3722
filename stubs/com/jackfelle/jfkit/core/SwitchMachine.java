// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core;

import com.jackfelle.jfkit.data.Blocks;

/** A state machine with two states, closed and open, and the transitions that switch between them. */
public class SwitchMachine extends StateMachine
{
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;
	public static final int TRANSITION_CLOSING = 1;
	public static final int TRANSITION_OPENING = 2;

	public interface ResultBlock
	{
		void execute(boolean succeeded, Throwable error);
	}

	public SwitchMachine(Delegate delegate) {
		this(STATE_CLOSED, delegate);
	}

	public SwitchMachine(int initialState, Delegate delegate) {
		super(initialState, delegate);
	}

	public void open(ResultBlock completion) {
		performTransition(TRANSITION_OPENING, null, wrap(completion));
	}

	public void close(ResultBlock completion) {
		performTransition(TRANSITION_CLOSING, null, wrap(completion));
	}

	private static Blocks.SimpleCompletionBlock wrap(ResultBlock completion) {
		return (completion == null) ? null : (error, succeeded) -> completion.execute(succeeded, error);
	}

	@Override
	public int getInitialStateForTransition(int transition) {
		switch (transition) {
			case TRANSITION_CLOSING:
				return STATE_OPEN;
			case TRANSITION_OPENING:
				return STATE_CLOSED;
			default:
				return super.getInitialStateForTransition(transition);
		}
	}

	@Override
	public int getFinalStateForSucceededTransition(int transition) {
		switch (transition) {
			case TRANSITION_CLOSING:
				return STATE_CLOSED;
			case TRANSITION_OPENING:
				return STATE_OPEN;
			default:
				return super.getFinalStateForSucceededTransition(transition);
		}
	}

	@Override
	public int getFinalStateForFailedTransition(int transition) {
		switch (transition) {
			case TRANSITION_CLOSING:
				return STATE_OPEN;
			case TRANSITION_OPENING:
				return STATE_CLOSED;
			default:
				return super.getFinalStateForFailedTransition(transition);
		}
	}

	@Override
	public String getDebugStringForState(int state) {
		switch (state) {
			case STATE_CLOSED:
				return "Closed";
			case STATE_OPEN:
				return "Open";
			default:
				return super.getDebugStringForState(state);
		}
	}

	@Override
	public String getDebugStringForTransition(int transition) {
		switch (transition) {
			case TRANSITION_CLOSING:
				return "Closing";
			case TRANSITION_OPENING:
				return "Opening";
			default:
				return super.getDebugStringForTransition(transition);
		}
	}
}
