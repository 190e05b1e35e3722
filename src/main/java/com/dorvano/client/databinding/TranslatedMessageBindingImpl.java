/*
 * Builds a translated message binding whose layout nests three included bindings (one quote block
 * and two metadata blocks) next to rows for the original and translated text, each with an image
 * and a label. The static tables fix the ten slots and the constructor registers the nested
 * bindings. The dirty-flag methods forward invalidation, pending checks and execution to those
 * bindings, so the whole message acts as one binding. Its own flag lives in mDirtyFlags under this
 * object's lock.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class TranslatedMessageBindingImpl extends TranslatedMessageBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: the includes sit directly in the root at slot 0 and fill slots 1 to 3, and
        // slots 4 to 9 hold the two text rows with their images and labels.
        sIncludes = new IncludedLayouts(10);
        sIncludes.setIncludes(0
            , new String[] {"row_chat_room_message_content_quote", "row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata"}
            , new int[] {1, 2, 3}
            , new int[] {R.layout.row_chat_room_message_content_quote,
                R.layout.row_chat_room_message_content_metadata,
                R.layout.row_chat_room_message_content_metadata});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.original_text_row, 4);
        sViewsWithIds.put(R.id.original_language_image, 5);
        sViewsWithIds.put(R.id.original_text_label, 6);
        sViewsWithIds.put(R.id.translated_text_row, 7);
        sViewsWithIds.put(R.id.translated_language_image, 8);
        sViewsWithIds.put(R.id.translated_text_label, 9);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    private long mDirtyFlags = -1L;

    public TranslatedMessageBindingImpl(@NonNull View root) {
        this(null, root, ViewDataBinding.mapBindings(root, 10, sIncludes, sViewsWithIds));
    }
    private TranslatedMessageBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The metadata binding from slot 3 comes before the one from slot 2, and both share a
        // type, so these positions must match the parent's parameter order exactly.
        super(bindingComponent, root
            , (MessageMetadataBinding) bindings[3]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            , (LinearLayout) bindings[4]
            , (MessageMetadataBinding) bindings[2]
            , (ComposerQuoteBinding) bindings[1]
            , (ImageView) bindings[8]
            , (TextView) bindings[9]
            , (LinearLayout) bindings[7]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setContainedBinding(this.quoteBinding);
        setContainedBinding(this.metadataSender);
        setContainedBinding(this.metadataReceiver);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit this class sets; invalidating the nested bindings as well
                // means one call refreshes the whole message.
                mDirtyFlags = 0x8L;
        }
        metadataReceiver.invalidateAll();
        metadataSender.invalidateAll();
        quoteBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own flag first under the lock, then each nested binding in turn; the
            // first pending one ends the check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (metadataReceiver.hasPendingBindings()) {
            return true;
        }
        if (metadataSender.hasPendingBindings()) {
            return true;
        }
        if (quoteBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // No views are bound here directly, so the local work is clearing the flag; the nested
            // bindings then run in the same order in which they are invalidated.
            mDirtyFlags = 0;
        }
        metadataReceiver.executePendingBindings();
        metadataSender.executePendingBindings();
        quoteBinding.executePendingBindings();
    }
}
