/*
 * Bundles up to four untyped values with a case number so that one Blocks.Block can run many
 * different deferred actions when b() is called. Each case casts the fields to the types its
 * caller stored, so the case number and the stored types must match or b() throws
 * ClassCastException. The actions are: handing a finished queue operation's handler to background
 * work, presenting a customer queue, asking the network layer to kick a chat channel member,
 * sending a photo to a chat room, logging synced identifiers, resizing or rotating an imported
 * bitmap in place, and running an executor block on a weakly held owner.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.activities.WeakActivityBlock;
import com.dorvano.client.layout.fragments.expert.ChannelFailureBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredAction;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.ImagePickerOptions;
import com.dorvano.persistence.OperationCompletion;
import com.dorvano.persistence.PhotoGallery;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import api.ApiProvider;
import utils.BackgroundExecutor;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.requests.ExpertNetworkManager;
import network.RequestBlock;
import media.codec.TaskRunnable;
import text.Strings2;

// Runs one of several deferred actions, selected by caseIndex.
public final class FragmentTask implements Blocks.Block {
    /**
     * Chooses the branch of b(); 0 to 9 have their own branches (1 and 2 share one), and any other
     * value takes the default branch.
     */
    public final int caseIndex;
	/**
	 * The four slots hold whatever each case needs, so a name fits only some cases; for example,
	 * context holds a Hook in case 0, a cancel flag in cases 8 and 9, and a log tag string in
	 * cases 5 and 7.
	 */
	public final Object ownerRef;
	public final Object payload;
	public final Object extra;
	public final Object context;

	/**
	 * Fixed to case 6, and stores each value in the exact slot that case 6 reads back.
	 */
	public FragmentTask(LogTagSupplier logTag, ChatMessage message, boolean[] flags, Hook hook) {
		super();
		this.caseIndex = 6;
		this.ownerRef = logTag;
		this.payload = message;
		this.extra = flags;
		this.context = hook;
	}

	/**
	 * Stores the cancel flag array in context, where cases 8 and 9 check its first element before
	 * touching the bitmaps.
	 */
	public FragmentTask(PhotoGallery gallery, boolean[] cancelled, LogTagSupplier logTag, Object payload, Object extra, int caseIndex) {
		super();
		this.caseIndex = caseIndex;
		this.context = cancelled;
		this.ownerRef = logTag;
		this.payload = payload;
		this.extra = extra;
	}

	/**
	 * The caller must put each value in the slot its case casts from; for example,
	 * OperationAnimationListener passes a hook, a weak fragment, a handler and a view with case 0.
	 */
	public FragmentTask(Object context, Object ownerRef, Object payload, Object extra, int caseIndex) {
		super();
        this.caseIndex = caseIndex;
		this.context = context;
		this.ownerRef = ownerRef;
		this.payload = payload;
		this.extra = extra;
	}

	/**
	 * Used for the queue cases 1 and 2; the completion must be a WeakActivityBlock, because both
	 * cases cast it to one.
	 */
	public FragmentTask(WeakReference ownerRef, QueueOwner queueOwner, String queueId, Blocks.Block completion, int caseIndex) {
		super();
		this.caseIndex = caseIndex;
		this.ownerRef = ownerRef;
		this.context = queueOwner;
		this.payload = queueId;
		this.extra = completion;
	}

	@Override
	public void b() {
		Object extra = this.extra;
		Object payload = this.payload;
		Object ownerRef = this.ownerRef;
		Object context = this.context;
		switch(this.caseIndex) {
		case 0:
		{
			((Hook)context).set(null);
			AssistanceFragment fragment = ((AssistanceFragment)((WeakReference)ownerRef).get());
			if(fragment != null) {
				// Background work starts only while the fragment is still reachable; TaskRunnable
				// case 10 receives the fragment, the handler and the text view.
				BackgroundExecutor.execute(new TaskRunnable(10, fragment, ((ActionHandler)payload), ((TextView)extra)));
			}

			return;
		}
		case 1:
		case 2:
		{
			CustomerActivity activity = ((CustomerActivity)((WeakReference)ownerRef).get());
			if(activity != null) {
				String expertName = null;
				QueueOwner queueOwner = (QueueOwner)context;
				// Prefers the session name and falls back to the queue expert's name. It
				// can stay null when neither is set.
				if(queueOwner.session != null) {
					expertName = queueOwner.session.name;
				}

				if(TextUtils.isEmpty(expertName)) {
					AssistanceQueueExpert expert = queueOwner.expert;
					expertName = expert != null ? expert.getDisplayName() : null;
				}

				activity.presentQueue(((String)payload), expertName);
			}

			((WeakActivityBlock)extra).b();
			return;
		}
		case 3:
		{
			ExpertChatChannelInfoFragment infoFragment = ((ExpertChatChannelInfoFragment)context);
			// Wraps the one member in a list for the name loop below; the success block (case 12)
			// gets the fragment, the member and the deferred action, and failures go to
			// ChannelFailureBlock case 1.
			Collection members = Collections.singletonList(((ChannelMember)payload));
			Blocks.Completion completion = new Blocks.Completion<>(new androidx.camera.extensions.d_2(12, infoFragment, ((ChannelMember)payload), ((DeferredAction)extra)), new ChannelFailureBlock(infoFragment, 1));
			ApiProvider provider = ((ApiProvider)ExpertCoreManager.getInstance().getNetworkManager());
			ChatChannel channel = ((ChatChannel)ownerRef);
			ExpertNetworkManager networkManager = ((ExpertNetworkManager)provider);
			String channelId = channel.getIdentifier();
			// A null or empty channel identifier ends with a MISSING_DATA error before any request
			// is queued; for example, an id of "" never reaches the executor.
			if(TextUtils.isEmpty(channelId)) {
				completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
				return;
			}

			HashSet operatorNames = new HashSet(members.size());
			Iterator iterator = members.iterator();
			while(iterator.hasNext()) {
				operatorNames.add((((ChannelMember)iterator.next()).getName()));
			}

			if(operatorNames.isEmpty()) {
				completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing operator names.", null), true);
				return;
			}

			LogTagSupplier logTag = networkManager.getLogTag();
			Locale locale = Locale.US;
			Logger2.log(logTag, "Kicking chat channel operators. [channelID = '" + channelId + "']");
			// The request block and the ResponseHandler both carry the same completion, so every
			// result of the kick is reported through it.
			networkManager.getExecutor().enqueue(new RequestBlock(channelId, operatorNames, logTag, completion, 1), new ResponseHandler(1, completion));
			return;
		}
		case 4:
		{
			LogTagSupplier logTag = ((LogTagSupplier)context);
			Reference reference = ((WeakReference)ownerRef);
			Bitmap photo = ((Bitmap)payload);
			String photoId = ((String)extra);
			int flags = ExpertChatRoomFragment.FLAG_NONE;
			// Requests a collection before looking up the chat room; if the fragment has been
			// collected, the photo is not sent.
			Logger2.log(logTag, "Calling garbage collector.");
			System.gc();
			ExpertChatRoomFragment chatRoom = ((ExpertChatRoomFragment)reference.get());
			if(chatRoom != null) {
				flags = ExpertChatRoomFragment.FLAG_NONE;
				chatRoom.sendImageMessage(photoId, photo);
				return;
			}

			return;
		}
		case 5:
		{
			String tag = ((String)context);
			String newIdentifier = ((String)ownerRef);
			String oldIdentifier = ((String)payload);
			CompositeBlock completion = ((CompositeBlock)extra);
			Locale locale = Locale.US;
			String message = Strings2.concat("Chat channel message synced. [newIdentifier = '", newIdentifier, "'; oldIdentifier = '", oldIdentifier, "']");
			Logger2.logTagged(tag, message);
			// Reports success with true once both identifiers are logged.
			completion.f(true);
			return;
		}
		case 6:
		{
			ChatChannelsSyncer.sendChannelMessage(((LogTagSupplier)ownerRef), ((ChatMessage)payload), ((boolean[])extra), ((Hook)context));
			return;
		}
		case 7:
		{
			String tag = ((String)context);
			String newIdentifier = ((String)ownerRef);
			String oldIdentifier = ((String)payload);
			OperationCompletion completion = ((OperationCompletion)extra);
			Locale locale = Locale.US;
			String message = Strings2.concat("Chat message synced. [newIdentifier = '", newIdentifier, "'; oldIdentifier = '", oldIdentifier, "']");
			Logger2.logTagged(tag, message);
			completion.f(true);
			return;
		}
		case 8:
		{
			boolean[] cancelled = ((boolean[])context);
			LogTagSupplier logTag = ((LogTagSupplier)ownerRef);
			ImagePickerOptions options = ((ImagePickerOptions)payload);
			Bitmap[] bitmaps = ((Bitmap[])extra);
			// A set cancel flag skips the resize and leaves bitmaps[0] untouched.
			if(cancelled[0]) {
				return;
			}

			Logger2.logDetail(logTag, "Resizing photo imported from the MediaStore.");
			int width = options.getWidth();
			int height = options.getHeight();
			Bitmap resized = Images.a(bitmaps[0], new Geometry.Size(width, height), false);
			// bitmaps[0] is an in-out slot: when Images.a returns a new bitmap, the old one is
			// recycled and replaced so the caller sees the resized image; when it returns the same
			// instance, nothing is recycled.
			if(resized != bitmaps[0]) {
				bitmaps[0].recycle();
				bitmaps[0] = resized;
			}

			System.gc();
			return;
		}
		case 9:
		{
			boolean[] cancelled = ((boolean[])context);
			LogTagSupplier logTag = ((LogTagSupplier)ownerRef);
			Bitmap[] bitmaps = ((Bitmap[])payload);
			int[] rotation = ((int[])extra);
			if(cancelled[0]) {
				return;
			}

			Logger2.logDetail(logTag, "Rotating photo imported from the MediaStore.");
			Bitmap rotated = Images.b(bitmaps[0], rotation[0], false);
			// Example: with rotation[0] = 90 and a new bitmap returned, the original is recycled,
			// the slot holds the rotated copy and rotation[0] becomes 0; if the same instance
			// comes back, rotation[0] stays 90.
			if(rotated != bitmaps[0]) {
				bitmaps[0].recycle();
				bitmaps[0] = rotated;
				rotation[0] = 0;
			}

			System.gc();
			return;
		}
		default:
		{
			boolean[] executed = ((boolean[])context);
			WeakReference reference = ((WeakReference)this.ownerRef);
			Executor.ExecutorBlock block = ((Executor.ExecutorBlock)payload);
			Blocks.BlockWithError failureBlock = ((Blocks.FailureBlock)extra);
			// Marks the block as run before the owner check, so the flag is set even when the
			// owner is gone.
			executed[0] = true;
			Object owner = Utilities.unwrapObject(reference);
			if(owner != null) {
				block.a_5(owner);
			}
			else if(failureBlock != null) {
				failureBlock.i(new com.jackfelle.jfkit.data.Error(2, "Executor", "Owner finalized.", null));
			}

			return;
		}
		}
	}
}
