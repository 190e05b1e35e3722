/*
 * Bundles many small unrelated callbacks into one class; the kind given at construction picks the
 * case each interface method runs. a_5 runs lifecycle, sign-in and connection steps on app,
 * customer and expert managers and screen controllers; build creates a manager or utility for a
 * lazy holder; get waits for a deep link; i logs install-referrer failures; j wraps a chat-room
 * fragment in an observer. Every method switches on the same kind field, so one instance's kind
 * selects a case in whichever of these methods it is called through.
 */
package com.dorvano.client.layout.fragments.expert;

import android.net.Uri;
import android.os.SystemClock;

import app.chat.requests.NetworkManager;
import app.dispatch.DataCallback;
import app.dispatch.Logger2;
import app.runtime.TaskRunnable;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ChatListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.utilities.DefaultUtility;
import com.dorvano.core.utilities.DeepLinkStore;
import com.dorvano.core.utilities.ScreenController;
import com.dorvano.core.utilities.UserStatusListener;
import com.dorvano.data.ChatMessage;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.EmptyStorage;
import com.dorvano.persistence.PersistenceDispatcher;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.TimeInterval;
import com.jackfelle.jfkit.utilities.Utilities;
import com.dorvano.core.errors.ErrorCode;
import utils.BackgroundExecutor;
import providers.ChannelProvider;
import text.Strings2;

import java.util.Locale;

public final class ExpertCallbackRouter implements ParameterizedLazy.Builder, BaseObserver.ExecutionBlock, ChannelProvider, Blocks.FailureBlock, Executor.ExecutorBlock, Lazy.Builder, Observers.NotificationBlock, DataCallback {
	public final int kind;

	public ExpertCallbackRouter(int i) {
		this.kind = i;
	}

	/**
	 * Maps a severity string to a logger level under the "Branch|SDK" tag. A string switch matches
	 * case exactly, so "debug" falls to the default warning that quotes both severity and message,
	 * and a null severity throws NullPointerException.
	 */
	public static void logBranchMessage(String str, String str2) {
		switch (str2) {
			case "DEBUG":
				Logger2.debug("Branch|SDK", str);
				return;
			case "ERROR":
				Logger2.error("Branch|SDK", str);
				return;
			case "INFO":
				Logger2.info("Branch|SDK", str);
				return;
			case "WARN":
				Logger2.warn("Branch|SDK", str);
				return;
			default:
				Locale locale = Locale.US;
				Logger2.warn("Branch|SDK", Strings2.concat("Unexpected log severity. [severity = '", str2, "'; message = '", str, "']"));
				return;
		}
	}

	@Override
	public void a_5(Object object) {
		// Stays false unless the kind 14 or 21 check passes, so in those cases the socket is
		// marked disconnected by default.
		boolean zIsConnectedToChannelManager = false;
		switch (this.kind) {
			case 2:
				ExpertChatRoomFragment roomFragment = (ExpertChatRoomFragment) object;
				String customerCode = roomFragment.getCustomerCode();
				if (customerCode != null) {
					roomFragment.enterChatRoom(customerCode);
				}
				return;
			case 5:
				AppLifecycleManager appLifecycleManager = (AppLifecycleManager) object;
				// Kind 5 runs a TaskRunnable bound to the manager and a ResultBlock on the
				// background executor, keeping that work off the calling thread.
				ResultBlock resultBlock = new ResultBlock(2, appLifecycleManager);
				BackgroundExecutor.execute(new TaskRunnable(appLifecycleManager, 27, resultBlock));
				return;
			case 6:
				AppLifecycleManager.refresh((AppLifecycleManager) object);
				return;
			case 7:
				Logger2.logCall((AppLifecycleManager) object, "onApplicationDidEnterForeground");
				return;
			case 8:
				Logger2.logCall((AppLifecycleManager) object, "onApplicationDidEnterBackground");
				return;
			case 9:
				((AppLifecycleManager) object).invalidate();
				return;
			case 11:
				CustomerCoreManager customerCoreManager = (CustomerCoreManager) object;
				// Signs the customer in only when an active company is set; a null company leaves
				// the signed-in flag as it was.
				if (customerCoreManager.getActiveCompany() != null) {
					customerCoreManager.setSignedIn(true);
				}
				return;
			case 12:
				CustomerCoreManager customerCoreManager2 = (CustomerCoreManager) object;
				// Sign-out clears the company first, then drops the signed-in flag.
				customerCoreManager2.setActiveCompany(null);
				customerCoreManager2.setSignedIn(false);
				return;
			case 13:
				CustomerCoreManager.markShutdown((CustomerCoreManager) object);
				return;
			case 14:
				CustomerCoreManager customerCoreManager3 = (CustomerCoreManager) object;
				// Connected needs both an active company and a manager that is not shut down, and
				// the same flag then starts or stops EmptyStorage, so socket and storage follow
				// one state. For example, a company still set after markShutdown gives false:
				// socket disconnected and storage stopped.
				if (customerCoreManager3.getActiveCompany() != null && !customerCoreManager3.isShutDown()) {
					zIsConnectedToChannelManager = true;
				}
				customerCoreManager3.getNetworkManager().getSocketClient().setConnected(zIsConnectedToChannelManager);
				if (zIsConnectedToChannelManager) {
					EmptyStorage.start();
					return;
				} else {
					EmptyStorage.stop();
					return;
				}
			case 15:
				CustomerCoreManager customerCoreManager4 = (CustomerCoreManager) object;
				// Kinds 15 and 16 do the same thing: both clear the workflows JWT token.
				customerCoreManager4.setWorkflowsJwtToken(null);
				return;
			case 16:
				CustomerCoreManager customerCoreManager5 = (CustomerCoreManager) object;
				customerCoreManager5.setWorkflowsJwtToken(null);
				return;
			case 18:
				ExpertCoreManager expertCoreManager = (ExpertCoreManager) object;
				// Mirrors kind 12 on the expert side: the expert is cleared before the signed-in
				// flag is dropped.
				expertCoreManager.setExpert(null);
				expertCoreManager.setSignedIn(false);
				return;
			case 19:
				((ChatListener) object).getClass();
				return;
			case 20:
				ExpertCoreManager expertCoreManager2 = (ExpertCoreManager) object;
				if (expertCoreManager2.getExpert() != null) {
					expertCoreManager2.setSignedIn(true);
				}
				return;
			case 21:
				ExpertCoreManager expertCoreManager3 = (ExpertCoreManager) object;
				// Same rule as kind 14, using the expert in place of the company; channel syncing
				// is started or stopped together with EmptyStorage.
				if (expertCoreManager3.getExpert() != null && !expertCoreManager3.isShutDown()) {
					zIsConnectedToChannelManager = true;
				}
				expertCoreManager3.getNetworkManager().getSocketClient().setConnected(zIsConnectedToChannelManager);
				if (zIsConnectedToChannelManager) {
					ChatChannelsSyncer.start();
					EmptyStorage.start();
					return;
				} else {
					ChatChannelsSyncer.stop();
					EmptyStorage.stop();
					return;
				}
			case 23:
				((ScreenController) object).start();
				return;
			case 24:
				((ScreenController) object).stop();
				return;
			case 28:
				((UserStatusListener) object).getClass();
				return;
			default:
				((UserStatusListener) object).getClass();
				return;
		}
	}

	@Override
	public Object build() {
		switch (this.kind) {
			case 10:
				return new CustomerCoreManager();
			case 17:
				return new ExpertCoreManager();
			default:
				return new DefaultUtility();
		}
	}

	@Override
	public Object get() {
		TimeInterval interval = new TimeInterval();
		interval.start();
		while (true) {
			Uri uri = DeepLinkStore.getDeepLink();
			if (uri != null) {
				return uri;
			}
			if (!DeepLinkStore.isFetching() && interval.toMilliseconds() >= 0) {
				return null;
			}
			// SystemClock.sleep does not throw InterruptedException, so interrupting the waiting
			// thread does not end the loop.
			SystemClock.sleep(100);
		}
	}

	@Override
	public void i(Throwable th) {
		com.jackfelle.jfkit.data.Error error = Utilities.safeCast(com.jackfelle.jfkit.data.Error.class, th);
		if (error == null) {
			Logger2.error("AppLinks", "Failed to fetch deep link from the PlayStore install referrer.");
			return;
		}
		int iB = error.getCode();
		if (iB == ErrorCode.FEATURE_UNSUPPORTED.getCode()) {
			Logger2.warn("AppLinks", "Failed to fetch the PlayStore install referrer: feature unsupported.");
			// PersistenceDispatcher(21) is applied for exactly these three codes and never for
			// service-unavailable or unknown codes.
			PersistenceManager.applyUpdate(new PersistenceDispatcher(21));
			return;
		}
		if (iB == ErrorCode.INVALID_DATA.getCode()) {
			Logger2.warn("AppLinks", "Failed to fetch deep link from the PlayStore install referrer: data is not valid.");
			PersistenceManager.applyUpdate(new PersistenceDispatcher(21));
			return;
		} else {
			if (iB == ErrorCode.MISSING_DATA.getCode()) {
				Logger2.info("AppLinks", "No deep link to fetch from the PlayStore install referrer.");
				PersistenceManager.applyUpdate(new PersistenceDispatcher(21));
				return;
			}
			if (iB == ErrorCode.SERVICE_UNAVAILABLE.getCode()) {
				Logger2.warn("AppLinks", "Failed to fetch the PlayStore install referrer: service unavailable.");
			}
		}
	}

	/**
	 * Both results wrap the fragment. Kind 0 gives a ChannelObserver and any other kind an
	 * ExpertChannelObserver.
	 */
	@Override
	public Object j(Object object) {
		switch (this.kind) {
			case 0:
				return new ChannelObserver(object);
			default:
				return new ExpertChannelObserver((ExpertChatRoomFragment) object);
		}
	}

	public ExpertCallbackRouter(ExpertCoreManager expertCoreManager, ChatMessage chatMessage) {
		this.kind = 19;
	}

	public ExpertCallbackRouter(DefaultUtility defaultUtility, int i) {
		this.kind = i;
	}
}
