/*
 * Binds the expert list screen and routes three view clicks back to a fragment. The constructor
 * maps seventeen slots, clears the tags on the root and the three clickable views, and creates one
 * ViewClickListener per clickable view; each listener carries a source id and calls back into
 * onClick. executeBindings attaches those listeners only when bit 0x2, set by invalidateAll, is
 * dirty, while setFragment stores the fragment and sets bit 0x1. onClick reads the current
 * fragment at click time, so a fragment set after binding is still used.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.generated.callback.ClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.expert.ChatFragmentCallback;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;

public final class ExpertListBinding extends ExpertListBindingBase implements ClickCallback {

    /**
     * Bit 0x1 marks a fragment change and bit 0x2 a full invalidation; -1 sets both until the
     * constructor's invalidateAll resets the value to 0x2.
     */
    private long mDirtyFlags = -1;
    /**
     * Root of the layout, kept private because the base exposes only named views.
     */
    private final ConstraintLayout mboundView0;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    /**
     * Each callback routes back to onClick with its source id: 1 is the avatar, 2
     * the top code share, 3 the top code text.
     */
    private final View.OnClickListener mCallback1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 4 to 16. Slots 1 to 3 are not listed here, so mapBindings finds them by
     * their binding tags instead.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.new_assistance_container, 4);
        sViewsWithIds.put(R.id.new_assistance_start_label, 5);
        sViewsWithIds.put(R.id.new_assistance_insert_label, 6);
        sViewsWithIds.put(R.id.top_line, 7);
        sViewsWithIds.put(R.id.top_customer_container, 8);
        sViewsWithIds.put(R.id.top_customer_code_share, 9);
        sViewsWithIds.put(R.id.middle_line, 10);
        sViewsWithIds.put(R.id.guideline, 11);
        sViewsWithIds.put(R.id.list_view, 12);
        sViewsWithIds.put(R.id.bottom_customer_container, 13);
        sViewsWithIds.put(R.id.bottom_customer_code_share, 14);
        sViewsWithIds.put(R.id.sessions_header, 15);
        sViewsWithIds.put(R.id.sessions_line, 16);
    }

    public ExpertListBinding(View bindingComponent) {
        // 17 covers indices 0 to 16.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 17, sIncludes, sViewsWithIds));
    }
    private ExpertListBinding(View bindingComponent, Object[] views) {

        // Arguments follow the base parameter order: slot 3 goes to topCustomerCodeText, slot 1 to
        // avatarImage and slot 2 to topCustomerCodeShare, the three views that get listeners.
        super(null, bindingComponent, (TextView) views[3], (TextView) views[14], (LinearLayout) views[4],
              (Guideline) views[11], (RecyclerView) views[12], (View) views[10], (LinearLayout) views[13],
              (ImageView) views[1], (TextView) views[6], (TextView) views[5], (TextView) views[2],
              (TextView) views[9], (LinearLayout) views[8], (View) views[7],
              (TextView) views[15], (View) views[16]);
        // Tags on the root and the three click targets are cleared once mapBindings has used them
        // to find the views.
        this.topCustomerCodeText.setTag(null);
        this.mboundView0 = (ConstraintLayout) views[0];
        this.mboundView0.setTag(null);
        this.avatarImage.setTag(null);
        this.topCustomerCodeShare.setTag(null);
        // setRootTag attaches this binding to the root view.
        setRootTag(bindingComponent);
        // listeners
        mCallback2 = new ViewClickListener(this, 2);
        // Listeners are created once here and reused on every pass; the int is the source id that
        // onClick switches on.
        mCallback3 = new ViewClickListener(this, 3);
        mCallback1 = new ViewClickListener(this, 1);

        // Sets bit 0x2, so the first pass attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 from setFragment is replaced;
                // executeBindings acts on 0x2 alone.
                mDirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFragment(ExpertHomeFragment2 fragment) {
        // Written outside the lock; onClick copies it into a local before use, so each click works
        // with one value throughout.
        this.mFragment = fragment;
        synchronized(this) {
            // Records the change in bit 0x1, which executeBindings does not test, so no listener
            // is set again.
            mDirtyFlags |= 0x1;
        }
        // notifyChange tells observers of this binding that its properties changed, before the
        // rebind is scheduled.
        notifyChange();
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes made while the pass runs are kept
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // E.g. right after construction dirtyFlags is 0x2 and the three listeners are attached;
        // after only setFragment it is 0x1 and nothing is set.
        if ((dirtyFlags & 0x2L) != 0) {

            this.topCustomerCodeText.setOnClickListener(mCallback3);
            this.avatarImage.setOnClickListener(mCallback1);
            this.topCustomerCodeShare.setOnClickListener(mCallback2);
        }
    }
    @Override
    public void onClick(View callbackArg_0, int sourceId) {
        // Source ids come from the ViewClickListener instances made in the constructor; any other
        // id matches no case and does nothing.
        switch(sourceId) {
            // A null fragment makes the click a no-op; otherwise the operator code is copied.
            case 2: {
                // localize variables for thread safety
                ChatFragmentCallback fragment = mFragment;
                if (fragment != null) {
                    ((ExpertHomeFragment2) fragment).copyOperatorCode();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                ChatFragmentCallback fragment = mFragment;
                if (fragment != null) {
                    // getActivity returns null while the fragment is not attached, which the next
                    // check handles; otherwise the activity is cast to ExpertActivity.
                    ExpertActivity activity = (ExpertActivity) ((ExpertHomeFragment2) fragment).getActivity();
                    if (activity != null) {
                        // Pushes the expert home screen onto the activity's fragment stack.
                        ExpertHomeFragment currentTab = activity.tabFragments().home.get();
                        activity.fragmentStack.pushFragment(currentTab);
                    }
                }
                break;
            }
            // Same action as case 2, reached from the code text rather than the share view.
            case 3: {
                // localize variables for thread safety
                ChatFragmentCallback fragment = mFragment;
                if (fragment != null) {
                    ((ExpertHomeFragment2) fragment).copyOperatorCode();
                }
                break;
            }
        }
    }

}
