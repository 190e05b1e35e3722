package app.chat.requests;

import android.content.Context;
import android.media.UnsupportedSchemeException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import app.assistance.ToolbarButtons;
import app.collect.EmptySequence;
import app.collect.Mapper;
import app.collect.SequenceView;
import app.collect.Transforms;
import app.components.LazyValue;
import app.components.ServiceFactory;
import app.concurrent.InlineExecutor;
import app.functions.Transformer;
import app.inject.ProviderHandler;
import app.inject.ProviderSource;
import app.lambdas.IndexedFunction;
import app.media.container.ContainerStreamParser;
import app.media.drm.DrmProvider;
import app.media.drm.MediaDrmHandle;
import app.media.drm.PlatformMediaDrm;
import app.media.drm.Releasable;
import app.media.events.ReactEvent;
import app.media.extract.InterceptorFactory;
import app.media.extract.MediaInterceptor;
import app.media.fallback.FallbackHandler;
import app.media.format.MediaDefaults;
import app.media.parsers.CompactStreamParser;
import app.media.parsers.ConfiguredStreamParser;
import app.media.parsers.DefaultStreamParser;
import app.media.parsers.FlaggedStreamParser;
import app.media.parsers.PayloadFactory;
import app.media.parsers.PlainStreamParser;
import app.media.player.PlayerState;
import app.media.util.MediaLog;
import app.media.util.TimeOffset;
import app.rtc.core.RtcClient;
import app.tasks.FailureListener;
import app.ui.GestureRecognizer;
import utils.ResourceUtils;
import app.ui.ZoomGestureListener;
import app.util.ErrorDisplay;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.core.managers.ChannelMarker;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class behind many callback interfaces. kind picks the branch in each method, and each method
 * below lists the kinds it handles.
 */
public final class ComponentFactory2 implements Executor.ExecutorBlock, ServiceFactory, Transformer, InterceptorFactory, FailureListener, ProviderHandler, DrmProvider, Releasable, BaseObserver.ExecutionBlock, BaseObserver.ExecutionBlockWithBooleanResult, Utilities.Getter, OptionalView.Builder {
    public final int kind;

    /**
     * The session argument is not used. The result behaves like kind 0.
     */
    public ComponentFactory2(OperatorAssistanceStoppedData assistanceStoppedData) {
        this.kind = 0;
    }

    public ComponentFactory2(int i10) {
        this.kind = i10;
    }

    @Override
    public boolean a(Object obj) {
        GestureRecognizer gestureRecognizer = (GestureRecognizer) obj;
        if ((gestureRecognizer.isCancelled() ? null : gestureRecognizer.getTarget()) == null) {
            return false;
        }
        GestureRecognizer.setActive(gestureRecognizer, true);
        gestureRecognizer.getListener();
        return true;
    }

    @Override
    public Object transform(Object obj) {
        switch (this.kind) {
            case 6:
                return Mapper.of(((ReactEvent) obj).values);
            default:
                PlayerState playerState = (PlayerState) obj;
                playerState.prepare();
                return Mapper.copyOf(Transforms.map(playerState.tracks.items, new IndexedFunction(9)));
        }
    }

    @Override
    public void fail(ProviderSource providerSource) {
        providerSource.get().getClass();
        throw new ClassCastException();
    }

    @Override
    public MediaInterceptor[] createInterceptors() {
        switch (this.kind) {
            case 7:
                return new MediaInterceptor[]{new DefaultStreamParser()};
            case 8:
                return new MediaInterceptor[]{new CompactStreamParser()};
            case 9:
                return new MediaInterceptor[]{new FlaggedStreamParser(0)};
            case 10:
                return new MediaInterceptor[]{new PlainStreamParser()};
            case 11: {
                TimeOffset timeOffset = new TimeOffset(0L);
                SequenceView emptyView = Mapper.EMPTY_VIEW;
                EmptySequence emptySequence = EmptySequence.INSTANCE;
                PayloadFactory payloadFactory = new PayloadFactory(0, emptySequence);
                FallbackHandler fallback = MediaDefaults.FALLBACK;
                return new MediaInterceptor[]{new ConfiguredStreamParser(1, 1, fallback, timeOffset, payloadFactory)};
            }
            default:
                return new MediaInterceptor[]{new ContainerStreamParser()};
        }
    }

    @Override
    public MediaDrmHandle createDrm(UUID uuid) {
        try {
            try {
                return new PlatformMediaDrm(uuid);
            } catch (UnsupportedSchemeException e) {
                throw new UnsupportedDrmException(1, e);
            } catch (Exception e9) {
                throw new UnsupportedDrmException(2, e9);
            }
        } catch (UnsupportedDrmException unsupported) {
            MediaLog.warn("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: " + uuid + ".");
            return new FallbackHandler(15);
        }
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 20:
                return new JSONArray();
            case 21:
                return new JSONObject();
            default:
                return new Object();
        }
    }

    @Override
    public View k(Context context) {
        int i10;
        switch (this.kind) {
            case 25:
                // A missing dimension means zero padding. Otherwise it is rounded to whole pixels,
                // e.g. 12.5 becomes 13 and 12.4 becomes 12.
                Float c10 = ResourceUtils.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
                if (c10 == null) {
                    i10 = 0;
                } else {
                    i10 = Math.round(c10.floatValue());
                }
                PreviewContainerView previewContainerView = new PreviewContainerView(context);
                previewContainerView.setBackgroundColor(0);
                // -2 is WRAP_CONTENT for the width and -1 is MATCH_PARENT for the height.
                previewContainerView.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                previewContainerView.setPadding(i10, 0, i10, 0);
                return previewContainerView;
            case 26:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots);
            case 27:
                PreviewContainerView previewContainerView2 = new PreviewContainerView(context);
                previewContainerView2.setBackgroundColor(0);
                previewContainerView2.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                previewContainerView2.setPadding(0, 0, 0, 0);
                return previewContainerView2;
            case 28:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection);
            default:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection);
        }
    }

    @Override
    public Object createService(ErrorDisplay errorDisplay) {
        switch (this.kind) {
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 3:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 4:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 5:
                LazyValue lazyValue = ExecutorsRegistrar.a;
                return InlineExecutor.INSTANCE;
            default:
                return FirebaseInstallationsRegistrar.a(errorDisplay);
        }
    }

    @Override
    public void a_5(Object obj) {
        switch (this.kind) {
            case 0:
                NetworkListener listener = ((ExpertNetworkManager) obj).getListener();
                if (listener != null) {
                    ChannelMarker channelMarker = ((ExpertCoreManager) (ExpertSession) listener).getChannelMarker();
                    if (channelMarker != null) {
                        ((RtcClient) channelMarker).setMuted(false);
                    }
                }
                return;
            case 1:
                NetworkManager networkManager = (NetworkManager) obj;
                NetworkListener listener2 = networkManager.getListener();
                if (listener2 != null) {
                    listener2.onConnectionReset(networkManager);
                }
                return;
            default:
                GestureRecognizer gestureRecognizer = (GestureRecognizer) obj;
                // The recognizer is deactivated before onGestureEnd is called, and even when it
                // has no target.
                GestureRecognizer.setActive(gestureRecognizer, false);
                if (gestureRecognizer.getTarget() != null) {
                    ZoomGestureListener zoomGestureListener = gestureRecognizer.getListener();
                    if (zoomGestureListener != null) {
                        zoomGestureListener.onGestureEnd();
                    }
                }
                return;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onFailure(Exception exc) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", exc);
    }
}
