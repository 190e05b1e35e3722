// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import com.jackfelle.jfkit.core.operations.OperationQueue;

public final class Blocks
{
	private Blocks() {}

	// Block types. Each has one abstract method, under the short name the app's implementers use;
	// the long names run the same method.

	public interface Block
	{
		void b();

		default void execute() {
			b();
		}

		default void complete() {
			b();
		}
	}

	public interface BlockWithArray<T>
	{
		void e(T[] array);

		default void execute(T[] array) {
			e(array);
		}
	}

	public interface BlockWithBoolean
	{
		void f(boolean value);

		default void execute(boolean value) {
			f(value);
		}
	}

	public interface BlockWithError
	{
		void i(Throwable error);

		default void execute(Throwable error) {
			i(error);
		}
	}

	public interface BlockWithObject<T>
	{
		void a_5(T object);

		default void execute(T object) {
			a_5(object);
		}
	}

	public interface BlockWithOptionalArray<T>
	{
		void execute(T[] array);
	}

	public interface BlockWithOptionalObject<T> extends BlockWithObject<T> {}

	public interface CompletionBlock<T>
	{
		void d(boolean succeeded, T result, Throwable error);

		default void execute(boolean succeeded, T result, Throwable error) {
			d(succeeded, result, error);
		}
	}

	public interface FailureBlock extends BlockWithError
	{
		default void onFailure(Throwable error) {
			i(error);
		}
	}

	public interface SimpleCompletionBlock
	{
		void g(Throwable error, boolean succeeded);

		default void execute(boolean succeeded, Throwable error) {
			g(error, succeeded);
		}
	}

	/** A simple completion block written with the result first, as the app's lambdas give it. */
	public interface ResultBlock extends SimpleCompletionBlock
	{
		@Override
		void execute(boolean succeeded, Throwable error);

		@Override
		default void g(Throwable error, boolean succeeded) {
			execute(succeeded, error);
		}
	}

	public interface SuccessBlock<T> extends BlockWithObject<T> {}

	// Helpers

	/** Runs the block, if any. */
	public static void a(Block block) {
		if (block != null)
			block.b();
	}

	public static void executeFailureBlock(FailureBlock block, Throwable error) {
		if (block != null)
			block.i(error);
	}

	/** A failure block that runs the given block, whatever the error. */
	public static FailureBlock wrapInFailureBlock(Block block) {
		return (block == null) ? null : error -> block.b();
	}

	public static SimpleCompletion wrapCompletionBlock(SimpleCompletionBlock block) {
		if (block == null)
			return null;
		return new SimpleCompletion(() -> block.g(null, true), error -> block.g(error, false));
	}

	/** Runs the block now, or later on the main queue when async is set. */
	static void run(boolean async, Runnable runnable) {
		if (async)
			OperationQueue.getMainQueue().addOperation((Block) runnable::run);
		else
			runnable.run();
	}

	static void run(OperationQueue queue, Runnable runnable) {
		if (queue == null)
			runnable.run();
		else
			queue.addOperation((Block) runnable::run);
	}

	// Completions: a success block, a failure block and an optional block run after either.

	public static class SimpleCompletion
	{
		private final Block successBlock;
		private final FailureBlock failureBlock;
		private final Block finallyBlock;

		public SimpleCompletion(Block successBlock, FailureBlock failureBlock) {
			this(successBlock, failureBlock, null);
		}

		public SimpleCompletion(Block successBlock, FailureBlock failureBlock, Block finallyBlock) {
			this.successBlock = successBlock;
			this.failureBlock = failureBlock;
			this.finallyBlock = finallyBlock;
		}

		public SimpleCompletion(SimpleCompletionBlock block) {
			this(() -> block.g(null, true), error -> block.g(error, false), null);
		}

		public SimpleCompletion(ResultBlock block) {
			this((SimpleCompletionBlock) block);
		}

		public SimpleCompletion(Block successBlock) {
			this(successBlock, null, null);
		}

		public SimpleCompletion(FailureBlock failureBlock) {
			this(null, failureBlock, null);
		}

		public void succeed(boolean async) {
			execute(async);
		}

		public void fail(Throwable error, boolean async) {
			executeWithError(error, async);
		}

		private void runSuccess() {
			try {
				if (this.successBlock != null)
					this.successBlock.b();
			} finally {
				if (this.finallyBlock != null)
					this.finallyBlock.b();
			}
		}

		private void runFailure(Throwable error) {
			try {
				if (this.failureBlock != null)
					this.failureBlock.i(error);
			} finally {
				if (this.finallyBlock != null)
					this.finallyBlock.b();
			}
		}

		public void execute() {
			runSuccess();
		}

		public void execute(boolean async) {
			run(async, this::runSuccess);
		}

		public void a(OperationQueue queue) {
			run(queue, this::runSuccess);
		}

		public void executeWithError(Throwable error) {
			runFailure(error);
		}

		public void executeWithError(Throwable error, boolean async) {
			run(async, () -> runFailure(error));
		}

		public void c(Throwable error, OperationQueue queue) {
			run(queue, () -> runFailure(error));
		}
	}

	public static class Completion<T>
	{
		private final SuccessBlock<T> successBlock;
		private final FailureBlock failureBlock;
		private final Block finallyBlock;

		public Completion(SuccessBlock<T> successBlock, FailureBlock failureBlock) {
			this(successBlock, failureBlock, null);
		}

		public Completion(SuccessBlock<T> successBlock, FailureBlock failureBlock, Block finallyBlock) {
			this.successBlock = successBlock;
			this.failureBlock = failureBlock;
			this.finallyBlock = finallyBlock;
		}

		public Completion(SuccessBlock<T> successBlock) {
			this(successBlock, null, null);
		}

		public Completion(FailureBlock failureBlock) {
			this(null, failureBlock, null);
		}

		public Completion(CompletionBlock<T> block) {
			this(result -> block.d(true, result, null), error -> block.d(false, null, error), null);
		}

		private void succeed(T result) {
			try {
				if (this.successBlock != null)
					this.successBlock.a_5(result);
			} finally {
				if (this.finallyBlock != null)
					this.finallyBlock.b();
			}
		}

		private void fail(Throwable error) {
			try {
				if (this.failureBlock != null)
					this.failureBlock.i(error);
			} finally {
				if (this.finallyBlock != null)
					this.finallyBlock.b();
			}
		}

		public void executeWithResult(T result) {
			succeed(result);
		}


		public void executeWithError(Throwable error) {
			fail(error);
		}

		public void executeWithError(Throwable error, boolean async) {
			run(async, () -> fail(error));
		}

		/** Runs the failure block with the error on the queue. */
		public void a(Throwable error, OperationQueue queue) {
			run(queue, () -> fail(error));
		}
	}
}
