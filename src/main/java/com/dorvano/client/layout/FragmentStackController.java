package com.dorvano.client.layout;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.w0_2;
import androidx.fragment.app.x0_2;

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

    private final ArrayList<a0_2> fragmentStack;

    //
    // Components

    private final w0_2 fragmentManager;

    //
    // Construction

    public FragmentStackController(x0_2 fragmentManager) {
        // Ordered bottom to top; the last entry is the fragment meant for the container.
        // pushFragment rejects duplicates, while setFragments copies its array as given.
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
        // count must be from 1 to the stack size; a larger or negative count makes get throw.
        // Example: 5 entries and count 2 pop indices 4 and 3, leaving 3.
        if (count == 0) {
            return;
        }

        ArrayList<a0_2> fragmentStack = this.fragmentStack;
        int fragmentCount = fragmentStack.size();
        a0_2 upToFragment = fragmentStack.get(fragmentCount - count);
        popUntil(upToFragment, true);
    }

    /**
     * Removes every fragment above the given one, and that one too when poppingInclusive,
     * returning them top first. A fragment not in the stack, or the top one when not inclusive,
     * changes nothing and yields an empty array.
     */
    public final a0_2[] popUntil(a0_2 fragment, boolean poppingInclusive) {
        ArrayList<a0_2> fragmentStack = this.fragmentStack;
        if (!fragmentStack.contains(fragment)) {
            Logger2.logError(this, String.format(Locale.US,
                    "Fragment not in stack. [fragment = '%s']", Logger2.describe(fragment)));
            return new a0_2[0];
        }

        a0_2 originalTopFragment = getTopFragment();
        if ((originalTopFragment == fragment) && !poppingInclusive) {
            return new a0_2[0];
        }

        int stackCount = fragmentStack.size();
        ArrayList<a0_2> extractedFragments = new ArrayList<>(stackCount);

        // Walks down from the top and stops at the first entry identical to fragment, compared by
        // reference.
        for (int index = stackCount - 1; index >= 0; --index) {
            a0_2 currentFragment = fragmentStack.get(index);
            if (currentFragment != fragment) {
                extractedFragments.add(fragmentStack.remove(index));
            } else {
                if (poppingInclusive) {
                    extractedFragments.add(fragmentStack.remove(index));
                }
                break;
            }
        }

        // getTopFragment reads the trimmed stack here, so the removal loop must run first.
        a0_2 newTopFragment = getTopFragment();
        w0_2 fragmentManager = this.fragmentManager;
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);

        // When fragments remain, the new top is passed with the container id; an emptied stack
        // passes only the old top.
        if (newTopFragment != null) {
            transaction.h(R.id.fragment_container, newTopFragment, null);
        } else if (originalTopFragment != null)  {
            transaction.g(originalTopFragment);
        }

        final boolean synchronous = true;
        transaction.d(synchronous);

        return extractedFragments.toArray(new a0_2[0]);
    }

    /**
     * A duplicate is logged and ignored, leaving both the stack and the container untouched.
     */
    public final void pushFragment(a0_2 fragment) {
        ArrayList<a0_2> fragmentStack = this.fragmentStack;
        if (fragmentStack.contains(fragment)) {
            Logger2.logError(this, String.format(Locale.US,
                    "Fragment already added to the stack. [fragment = '%s']", Logger2.describe(fragment)));
            return;
        }

        fragmentStack.add(fragment);

        final String NO_TAG = null;
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.h(R.id.fragment_container, fragment, NO_TAG);

        final boolean SYNCHRONOUS = true;
        transaction.d(SYNCHRONOUS);
    }

    public final void refreshTopFragment() {
        a0_2 currentFragment = getTopFragment();
        if (currentFragment == null) {
            return;
        }

        w0_2 fragmentManager = this.fragmentManager;
        androidx.fragment.app.a_2 transaction;
        final boolean immediate = true;

        // Two separate transactions run on the current top, first with the fragment alone, then
        // with the container id. The stack itself is never modified.
        fragmentManager.y(immediate);
        fragmentManager.D();
        transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.g(currentFragment);

        final boolean SYNCHRONOUS = true;
        transaction.d(SYNCHRONOUS);

        fragmentManager.y(immediate);
        fragmentManager.D();
        transaction = new androidx.fragment.app.a_2(fragmentManager);
        {
            final int CONTAINER_ID = R.id.fragment_container;
            final String NO_TAG = null;

            transaction.e(CONTAINER_ID, currentFragment, NO_TAG, 1);
        }
        transaction.d(SYNCHRONOUS);
    }

    /**
     * Replaces the whole stack with fragments, bottom first. An empty array instead pops
     * everything through popUntil, which also updates the container.
     */
    public final void setFragments(a0_2[] fragments) {
        ArrayList<a0_2> fragmentStack = this.fragmentStack;

        if (fragments.length == 0) {
            a0_2 bottomFragment = getBottomFragment();
            if (bottomFragment == null) {
                return;
            }
            popUntil(bottomFragment, true);
            return;
        }

        a0_2 oldTopFragment = getTopFragment();

        // Collects old entries absent from the new array; each match removes one equal occurrence.
        ArrayList<a0_2> removedFragments = new ArrayList<>(fragmentStack);
        for (a0_2 fragment : fragments) {
            removedFragments.remove(fragment);
        }

        fragmentStack.clear();
        fragmentStack.addAll(Arrays.asList(fragments));

        a0_2 newTopFragment = getTopFragment();
        // A transaction runs only when the top changes; reordering lower entries does not touch
        // the container.
        if (newTopFragment != oldTopFragment) {
            w0_2 fragmentManager = this.fragmentManager;
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            {
                final int CONTAINER_ID = R.id.fragment_container;
                final String NO_TAG = null;

                transaction.h(CONTAINER_ID, newTopFragment, NO_TAG);
            }
            final boolean SYNCHRONOUS = true;
            transaction.d(SYNCHRONOUS);
        }

        a0_2[] realFragments = removedFragments.toArray(new a0_2[0]);
    }

    /**
     * Returns a new array, bottom first; changing it leaves the stack intact.
     */
    public final a0_2[] getFragments() {
        return fragmentStack.toArray(new a0_2[0]);
    }

    /**
     * Returns the live list, not a copy; edits through it bypass the duplicate check and run no
     * transaction.
     */
    public final ArrayList getStack() {
        return fragmentStack;
    }

    public final a0_2 getBottomFragment() {
        ArrayList<a0_2> fragmentStack = this.fragmentStack;
        if (fragmentStack.isEmpty()) {
            return null;
        }
        return fragmentStack.get(0);
    }
    public final a0_2 getTopFragment() {
        ArrayList<a0_2> fragmentStack = this.fragmentStack;
        int fragmentCount = fragmentStack.size();
        if (fragmentCount == 0) {
            return null;
        }
        int topIndex = fragmentCount - 1;
        return fragmentStack.get(topIndex);
    }

    public final boolean containsFragment(a0_2 fragment) {
        return fragmentStack.contains(fragment);
    }

    public final void popTopFragment() {
        a0_2 currentFragment = getTopFragment();
        if (currentFragment == null) {
            return;
        }
        a0_2[] poppedFragments = popUntil(currentFragment, true);
        if (poppedFragments.length == 0) {
            return;
        }
        currentFragment = poppedFragments[0];
    }
}
