package com.dorvano.roots;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvano.utilities.VoiceCommandDispatcher;

/**
 * Base of the app's fragments: tells subclasses when their view can be prepared
 * (onPrepareLayout, once per view) and when it must be brought up to date (onUpdateLayout, after
 * setNeedsUpdateLayout or a new view), keeps the started and resumed state and runs work on the
 * main thread.
 */
public abstract class AppFragment extends Fragment {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private boolean fragmentResumed = false;
    private boolean fragmentStarted = false;
    private boolean needsUpdateLayout = false;
    private boolean viewLoaded = false;
    private VoiceCommandDispatcher voiceCommandDispatcher = null;

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean isFragmentResumed() {
        return fragmentResumed;
    }

    public boolean isFragmentStarted() {
        return fragmentStarted;
    }

    public boolean isViewLoaded() {
        return viewLoaded;
    }

    public boolean isViewCreated() {
        return viewLoaded;
    }

    /**
     * Runs the block at once when called on the main thread, else posts it there.
     */
    public void runOnUiThread(@NonNull Runnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run();
        } else {
            MAIN_HANDLER.post(block);
        }
    }

    /**
     * Runs the block on the main thread once the delay in milliseconds has passed.
     */
    public void runOnUiThread(@NonNull Runnable block, long delayMillis) {
        MAIN_HANDLER.postDelayed(block, delayMillis);
    }

    /**
     * Marks the layout as stale; it is updated on the main thread while the view exists, or as
     * soon as a view is created.
     */
    public void setNeedsUpdateLayout() {
        needsUpdateLayout = true;
        runOnUiThread(this::updateLayoutIfNeeded);
    }

    public void updateLayoutIfNeeded() {
        if (!needsUpdateLayout || !viewLoaded) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        needsUpdateLayout = false;
        onUpdateLayout(view);
    }

    protected void onPrepareLayout(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    protected void onUpdateLayout(@NonNull View view) {
    }

    /**
     * Subclasses that answer voice commands return true; their commands are registered through
     * onPrepareVoiceCommands when the view is created.
     */
    protected boolean isVoiceCommandDispatcherNeeded() {
        return false;
    }

    protected void onPrepareVoiceCommands(@NonNull VoiceCommandDispatcher dispatcher) {
    }

    @Nullable
    public VoiceCommandDispatcher getVoiceCommandDispatcher() {
        return voiceCommandDispatcher;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewLoaded = true;
        onPrepareLayout(view, savedInstanceState);
        if (isVoiceCommandDispatcherNeeded()) {
            voiceCommandDispatcher = new VoiceCommandDispatcher();
            onPrepareVoiceCommands(voiceCommandDispatcher);
        }
        needsUpdateLayout = true;
        updateLayoutIfNeeded();
    }

    @Override
    public void onDestroyView() {
        viewLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentResumed = true;
    }

    @Override
    public void onPause() {
        fragmentResumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        fragmentStarted = false;
        super.onStop();
    }
}
