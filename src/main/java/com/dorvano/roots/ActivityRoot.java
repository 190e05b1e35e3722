package com.dorvano.roots;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;

import helpers.ChatInputHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens, shown in a container or, where a screen closes itself, as a dialog.
 * The files call the fragment's members by short names as well as by their full ones (p() for
 * getActivity(), S(Bundle) for onCreate(Bundle), ...): each short lifecycle hook is called from the
 * full one and calls the fragment's own, so either may be overridden. Once the view exists
 * onContentViewCreated, onViewLoaded and onViewReady follow.
 */
public abstract class ActivityRoot extends DialogFragment implements LogTagged {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private LogTagSupplier logTag;
    private boolean needsUpdate;
    private final List<Runnable> pendingTasks = new ArrayList<>();

    // Names

    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public String getScreenName() {
        return getFragmentTag();
    }

    public String getFragmentName() {
        return getScreenName();
    }

    public String getTagName() {
        return getFragmentName();
    }

    @Override
    public LogTagSupplier getLogTag() {
        if (this.logTag == null) {
            this.logTag = new LogTagSupplier(getTagName());
        }
        return this.logTag;
    }

    // Lifecycle

    @Override
    public void onAttach(@NonNull Context context) {
        Q(context);
    }

    public void Q(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        S(savedInstanceState);
    }

    public void S(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return U(inflater, container, savedInstanceState);
    }

    public View U(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        l0(view, savedInstanceState);
    }

    public void l0(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onContentViewCreated(view, savedInstanceState);
        onViewLoaded(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
        List<Runnable> tasks = new ArrayList<>(this.pendingTasks);
        this.pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onViewLoaded(View view, Bundle savedInstanceState) {
    }

    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        i0();
    }

    public void i0() {
        super.onStart();
    }

    @Override
    public void onResume() {
        g0();
    }

    public void g0() {
        super.onResume();
        update();
    }

    @Override
    public void onPause() {
        c0();
    }

    public void c0() {
        super.onPause();
    }

    @Override
    public void onStop() {
        j0();
    }

    public void j0() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        W();
    }

    public void W() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        V();
    }

    public void V() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        X();
    }

    public void X() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        T(menu, inflater);
    }

    public void T(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return a0(item);
    }

    public boolean a0(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for screens that take text input; the context is the one the screen is attached to.
     */
    public void configure(Context context, ChatInputHandler chatInputHandler) {
    }

    // Short names of the fragment's members

    public final FragmentActivity p() {
        return getActivity();
    }

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final Context t() {
        return getContext();
    }

    public final Bundle r() {
        return getArguments();
    }

    public final void K0(Bundle arguments) {
        setArguments(arguments);
    }

    public final String A(int resId) {
        return getString(resId);
    }

    public final Resources z() {
        return getResources();
    }

    public final View D() {
        return getView();
    }

    public final boolean M() {
        return isAdded();
    }

    public final boolean N() {
        return isResumed();
    }

    public final void i(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public final boolean isViewLoaded() {
        return getView() != null;
    }

    public final boolean isViewAvailable() {
        return isAdded() && getView() != null;
    }

    public final void setOptionsMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
    }

    public final void enableOptionsMenu() {
        setHasOptionsMenu(true);
    }

    // Threads

    /**
     * The fragment's view, whose queue the caller posts its main-thread work to; null before the
     * view exists.
     */
    public final View getMainHandler() {
        return getView();
    }

    /**
     * Runs the block at once on the main thread, otherwise posts it there.
     */
    public final void runOnUiThread(Runnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run();
        } else {
            MAIN_HANDLER.post(block);
        }
    }

    public final void runOnMainThread(Runnable block) {
        runOnUiThread(block);
    }

    public final void runTask(Runnable task) {
        runOnUiThread(task);
    }

    /**
     * Runs the task on the main thread once the view exists; until then it waits.
     */
    public final void runWhenReady(Runnable task) {
        runOnUiThread(() -> {
            if (getView() != null) {
                task.run();
            } else {
                this.pendingTasks.add(task);
            }
        });
    }

    // Updates

    public final void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    /**
     * Runs onUpdate once for each request, and only while the view exists.
     */
    public final void update() {
        if (this.needsUpdate && getView() != null) {
            this.needsUpdate = false;
            onUpdate(getView());
        }
    }

    public void onUpdate(View view) {
    }

    /** The theme's contrast changed: the view is updated again (without a view, at the next update). */
    public void applyContrast() {
        setNeedsUpdate(true);
        update();
    }
}
