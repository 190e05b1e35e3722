/*
 * Keeps an ordered stack of fragments, with the bottom at index 0 and the top at the end, and
 * shows only the top one in the fragment_container view. Push, pop, replace and refresh each
 * change the list first and then commit a fragment transaction that puts the new top in the
 * container. They use commitAllowingStateLoss, so a commit made after state is saved does not
 * throw. The list has no locking.
 */
package com.dorvano.client.layout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.client.R;
import com.dorvano.roots.AudioComponent;

import app.dispatch.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * FragmentStackController
 */
public final class FragmentStackController extends AudioComponent {

    //
    // Data

    private final ArrayList<Fragment> fragmentStack;

    //
    // Components

    private final FragmentManager fragmentManager;

    //
    // Construction

    public FragmentStackController(FragmentManager fragmentManager) {
        // The stack starts empty, so nothing is shown until the first push.
        this.fragmentStack = new ArrayList<>();
        this.fragmentManager = fragmentManager;
    }

    //
    // Component Protocol

    @Override
    public final String getName() {
        return "FragmentStackController";
    }

    //
    // Navigation

    public final void popCount(int count) {
        if (count == 0) {
            return;
        }

        ArrayList<Fragment> fragmentStack = this.fragmentStack;
        int fragmentCount = fragmentStack.size();
        // Pops count fragments by popping inclusively down to the fragment count places below the
        // top. With [A, B, C, D] and a count of 2, index 4 - 2 = 2 gives C, so C and D go and B is
        // shown. The count must run from 1 to the stack size, or get throws
        // IndexOutOfBoundsException.
        Fragment upToFragment = fragmentStack.get(fragmentCount - count);
        popUntil(upToFragment, true);
    }

    /**
     * Removes every fragment above the given one, and that one too when poppingInclusive, and
     * returns them top first. With [A, B, C, D], popUntil(B, false) returns [D, C] and leaves [A,
     * B]; with true it returns [D, C, B] and leaves [A]. A fragment that is not in the stack is
     * logged and nothing changes.
     */
    public final Fragment[] popUntil(Fragment fragment, boolean poppingInclusive) {
        ArrayList<Fragment> fragmentStack = this.fragmentStack;
        if (!fragmentStack.contains(fragment)) {
            Logger2.logError(this, String.format(Locale.US,
                    "Fragment not in stack. [fragment = '%s']", Logger2.describe(fragment)));
            return new Fragment[0];
        }

        Fragment originalTopFragment = getTopFragment();
        // Asking to keep a fragment that is already on top changes nothing and commits no
        // transaction.
        if ((originalTopFragment == fragment) && !poppingInclusive) {
            return new Fragment[0];
        }

        int stackCount = fragmentStack.size();
        ArrayList<Fragment> extractedFragments = new ArrayList<>(stackCount);

        for (int index = stackCount - 1; index >= 0; --index) {
            Fragment currentFragment = fragmentStack.get(index);
            if (currentFragment != fragment) {
                extractedFragments.add(fragmentStack.remove(index));
            } else {
                if (poppingInclusive) {
                    extractedFragments.add(fragmentStack.remove(index));
                }
                break;
            }
        }

        Fragment newTopFragment = getTopFragment();
        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The new top replaces whatever the container holds. If the stack is now empty, the old
        // top is removed instead, which leaves the container blank.
        if (newTopFragment != null) {
            transaction.replace(R.id.fragment_container, newTopFragment, null);
        } else if (originalTopFragment != null)  {
            transaction.remove(originalTopFragment);
        }

        transaction.commitAllowingStateLoss();

        return extractedFragments.toArray(new Fragment[0]);
    }

    public final void pushFragment(Fragment fragment) {
        ArrayList<Fragment> fragmentStack = this.fragmentStack;
        // A fragment may sit in the stack only once; a second push is logged and ignored.
        if (fragmentStack.contains(fragment)) {
            Logger2.logError(this, String.format(Locale.US,
                    "Fragment already added to the stack. [fragment = '%s']", Logger2.describe(fragment)));
            return;
        }

        fragmentStack.add(fragment);

        final String NO_TAG = null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, NO_TAG);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the top fragment and adds it back in two separate transactions, so the container
     * drops it and then re-attaches it.
     */
    public final void refreshTopFragment() {
        Fragment currentFragment = getTopFragment();
        if (currentFragment == null) {
            return;
        }

        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction;

        fragmentManager.executePendingTransactions();
        transaction = fragmentManager.beginTransaction();
        transaction.remove(currentFragment);

        transaction.commitAllowingStateLoss();

        // Runs the committed removal before the add is queued, so the same fragment is not added
        // while it is still attached.
        fragmentManager.executePendingTransactions();
        transaction = fragmentManager.beginTransaction();
        {
            final int CONTAINER_ID = R.id.fragment_container;
            final String NO_TAG = null;

            transaction.add(CONTAINER_ID, currentFragment, NO_TAG);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the whole stack with the given array, bottom first. An empty array pops everything
     * inclusively from the bottom, which removes the shown fragment. Otherwise the container
     * changes only when the new top is a different object from the old one, so reordering the
     * fragments below the top commits nothing.
     */
    public final void setFragments(Fragment[] fragments) {
        ArrayList<Fragment> fragmentStack = this.fragmentStack;

        if (fragments.length == 0) {
            Fragment bottomFragment = getBottomFragment();
            if (bottomFragment == null) {
                return;
            }
            popUntil(bottomFragment, true);
            return;
        }

        Fragment oldTopFragment = getTopFragment();

        ArrayList<Fragment> removedFragments = new ArrayList<>(fragmentStack);
        for (Fragment fragment : fragments) {
            removedFragments.remove(fragment);
        }

        fragmentStack.clear();
        fragmentStack.addAll(Arrays.asList(fragments));

        Fragment newTopFragment = getTopFragment();
        if (newTopFragment != oldTopFragment) {
            FragmentManager fragmentManager = this.fragmentManager;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            {
                final int CONTAINER_ID = R.id.fragment_container;
                final String NO_TAG = null;

                transaction.replace(CONTAINER_ID, newTopFragment, NO_TAG);
            }
            transaction.commitAllowingStateLoss();
        }

        Fragment[] realFragments = removedFragments.toArray(new Fragment[0]);
    }

    /**
     * Returns a copy, so changing the array leaves the stack alone.
     */
    public final Fragment[] getFragments() {
        return fragmentStack.toArray(new Fragment[0]);
    }

    /**
     * Returns the live list itself, so editing it changes the stack without any fragment
     * transaction.
     */
    public final ArrayList getStack() {
        return fragmentStack;
    }

    public final Fragment getBottomFragment() {
        ArrayList<Fragment> fragmentStack = this.fragmentStack;
        if (fragmentStack.isEmpty()) {
            return null;
        }
        return fragmentStack.get(0);
    }
    public final Fragment getTopFragment() {
        ArrayList<Fragment> fragmentStack = this.fragmentStack;
        int fragmentCount = fragmentStack.size();
        if (fragmentCount == 0) {
            return null;
        }
        int topIndex = fragmentCount - 1;
        return fragmentStack.get(topIndex);
    }

    public final boolean containsFragment(Fragment fragment) {
        return fragmentStack.contains(fragment);
    }

    /**
     * Pops only the current top, which then comes first in popUntil's result. On an empty stack
     * nothing happens.
     */
    public final void popTopFragment() {
        Fragment currentFragment = getTopFragment();
        if (currentFragment == null) {
            return;
        }
        Fragment[] poppedFragments = popUntil(currentFragment, true);
        if (poppedFragments.length == 0) {
            return;
        }
        currentFragment = poppedFragments[0];
    }
}
