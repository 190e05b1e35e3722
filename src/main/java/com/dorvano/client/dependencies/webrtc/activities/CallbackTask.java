package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.DeferrableSurface$SurfaceClosedException;

import cameracontrol.TaggedCallback;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.drawings.shapes.flat.FlatTextShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.activities.CustomerActionBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.deeplinks.DeepLinkBuilder;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.Credentials;
import com.dorvano.network.http.DefaultHttpClient;
import com.dorvano.network.http.HttpClient;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.roots.AppContext;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import app.board.tools.Placer;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape3DCreatorV2;
import drawing.ShapeReceiver;
import drawing.SymbolShapeSource;
import app.board.tools.TextHandler;
import drawing.TextShapeSpecs;

import e0.j0_2;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import g0.k2_2;
import g0.l2_2;

import helpers.LogJoiner;

import invitations.CustomerInvitation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import params.InvitationParameters;

import serialization.ListBlock;

import app.chat.requests.ExpertNetworkManager;
import services.TaskManager;

import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import media.codec.TaskRunnable;

import utils.FileUtils;
import utils.JsonUtils;

import x.l1_2;
import x.m1_2;
import x.u1_2;

import xf.ab;
import xf.af_2;
import xf.me_2;
import xf.sc_2;

/**
 * Multi-purpose callback whose behaviour is selected by {@link #kind}.
 */
public final class CallbackTask implements Blocks.CompletionBlock, Blocks.FailureBlock, Utilities.IfLetBlock, Blocks.BlockWithBoolean, Blocks.SuccessBlock, Blocks.BlockWithObject, TextHandler, Executor.ExecutorBlock, s4.l_2, l0.a_2, r1.g_2 {
    // Selects which callback behaviour this instance performs.
    public final int kind;

    /**
     * The meaning and type of all four slots depend on kind and on which interface method is
     * called. The constructors fill them in different argument orders, so check which constructor
     * built an instance before reading a slot.
     */
    public final Object third;

    public final Object first;

    public final Object second;

    public final Object fourth;

    /**
     * Argument order here is first, second, fourth, then the String for third.
     */
    public CallbackTask(int kind, Object first, Object second, Object fourth, String third) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * second takes the tag supplier and first the weak reference. kind comes last here, not first.
     */
    public CallbackTask(LogTagSupplier tagSupplier, String third, WeakReference reference, Object fourth, int kind) {
        this.kind = kind;
        this.second = tagSupplier;
        this.third = third;
        this.first = reference;
        this.fourth = fourth;
    }

    /**
     * Always kind 1. The slots line up with what i(Throwable) casts: first the activity reference,
     * second the tag supplier, third the queue id, fourth the company.
     */
    public CallbackTask(LogTagSupplier tagSupplier, WeakReference reference, Company company, String third) {
        this.kind = 1;
        this.second = tagSupplier;
        this.first = reference;
        this.fourth = company;
        this.third = third;
    }

    /**
     * This is the plain positional order. apply uses it to build the kind-16 instance.
     */
    public CallbackTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Overload resolution picks this constructor only when the second argument is statically a
     * String and the third a Cloneable.
     */
    public CallbackTask(Object first, String third, Cloneable second, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * code and operation are single-element arrays used as mutable holders. The uploaded result
     * lands in code[0] only on success, but operation[0].f() runs on both paths so whoever waits
     * on the operation is always released.
     */
    @Override
    public void d(boolean success, Object data, Throwable error) {
        final String[] code = (String[]) first;
        final LogTagSupplier tagSupplier = (LogTagSupplier) second;
        final String companyName = (String) third;
        final AsynchronousBlockOperation[] operation = (AsynchronousBlockOperation[]) fourth;
        final String result = (String) data;

        if (success) {
            code[0] = result;
        } else {
            LogJoiner.log("Failed to upload the taken picture failed. [", companyName, "]", tagSupplier);
        }

        operation[0].f();
    }

    @Override
    public vh.p_2 apply(Object input) throws InterruptedException, ExecutionException {
        // Only kind 15 has its own branch. Every other kind, including unexpected values, takes
        // the default branch.
        switch (this.kind) {
            case 15: {
                final m1_2 session = (m1_2) first;
                final l2_2 sessionConfig = (l2_2) second;
                final CameraDevice cameraDevice = (CameraDevice) third;
                final u1_2 opener = (u1_2) fourth;
                final List surfaces = (List) input;
                final java.util.concurrent.Executor executor = session.c;
                final int sessionId = session.o;

                ab.a("ProcessingCaptureSession", "-- getSurfaces done, start init (id=" + sessionId + ")");

                vh.p_2 future;

                // With session state 5 an already-failed future is returned before any surface is
                // read or counted.
                if (session.j == 5) {
                    final IllegalStateException error = new IllegalStateException("SessionProcessorCaptureSession is closed.");
                    future = new l0.n_2(1, error);
                } else if (surfaces.contains(null)) {
                    final g0.w0_2 closedSurface = (g0.w0_2) sessionConfig.b().get(surfaces.indexOf(null));
                    final DeferrableSurface$SurfaceClosedException error = new DeferrableSurface$SurfaceClosedException("Surface closed", closedSurface);
                    future = new l0.n_2(1, error);
                } else {
                    g0.h_2 previewSurface = null;
                    g0.h_2 captureSurface = null;
                    g0.h_2 analysisSurface = null;

                    // Surfaces are sorted by their j class. When two share a class the later one
                    // wins, and surfaces of any other class are ignored. Each c().get() can block
                    // and is where the declared InterruptedException and ExecutionException come
                    // from.
                    for (int index = 0; index < sessionConfig.b().size(); index++) {
                        final g0.w0_2 deferrableSurface = (g0.w0_2) sessionConfig.b().get(index);
                        final boolean isPreview = Objects.equals(deferrableSurface.j, e0.d1_2.class);
                        final int format = deferrableSurface.i;
                        final Size size = deferrableSurface.h;

                        if (!isPreview && !Objects.equals(deferrableSurface.j, u0.c_2.class)) {
                            if (Objects.equals(deferrableSurface.j, e0.s0_2.class)) {
                                final Surface surface = (Surface) deferrableSurface.c().get();
                                captureSurface = new g0.h_2(surface, size, format);
                                continue;
                            }

                            if (Objects.equals(deferrableSurface.j, j0_2.class)) {
                                final Surface surface = (Surface) deferrableSurface.c().get();
                                analysisSurface = new g0.h_2(surface, size, format);
                            }
                        } else {
                            final Surface surface = (Surface) deferrableSurface.c().get();
                            previewSurface = new g0.h_2(surface, size, format);
                        }
                    }

                    final g0.j postviewConfig = sessionConfig.b;
                    g0.w0_2 postviewDeferrable;
                    g0.h_2 postviewSurface;

                    // The postview surface is optional. With no postview config both locals stay
                    // null and later steps skip it.
                    if (postviewConfig != null) {
                        postviewDeferrable = postviewConfig.a;
                        final Surface surface = (Surface) postviewDeferrable.c().get();
                        final Size size = postviewDeferrable.h;
                        final int format = postviewDeferrable.i;
                        postviewSurface = new g0.h_2(surface, size, format);
                    } else {
                        postviewDeferrable = null;
                        postviewSurface = null;
                    }

                    session.j = 2;

                    try {
                        // This is a copy, so adding the postview does not change session.f itself.
                        final ArrayList sessionSurfaces = new ArrayList<>(session.f);

                        if (postviewDeferrable != null) {
                            sessionSurfaces.add(postviewDeferrable);
                        }

                        sc_2.b(sessionSurfaces);
                    } catch (DeferrableSurface$SurfaceClosedException error) {
                        // A surface closed at this point yields a failed future instead of an
                        // exception.
                        return new l0.n_2(1, error);
                    }

                    ab.g("ProcessingCaptureSession", "== initSession (id=" + sessionId + ")");

                    l2_2 processorConfig;

                    try {
                        // On any failure sc_2.a runs on the same session.f list passed to sc_2.b
                        // above, and b() runs on the postview, before the error is rethrown.
                        processorConfig = session.i = session.a.d(session.b, new g0.i_2(previewSurface, captureSurface, analysisSurface, postviewSurface));
                    } catch (Throwable error) {
                        ab.c("ProcessingCaptureSession", "initSession failed", error);
                        sc_2.a(session.f);

                        if (postviewDeferrable != null) {
                            postviewDeferrable.b();
                        }

                        throw error;
                    }

                    final List processorSurfaces = processorConfig.b();

                    // get(0) needs the processor config to hold at least one surface. The x.j
                    // callback receives the session and the possibly null postview.
                    l0.l_2.f(((g0.w0_2) processorSurfaces.get(0)).e).a(new x.j(session, 6, postviewDeferrable), me_2.a());

                    for (g0.w0_2 deferrableSurface : (List<g0.w0_2>) session.i.b()) {
                        // m1_2.p is static, so it is shared by every session instance.
                        m1_2.p.add(deferrableSurface);
                        l0.l_2.f(deferrableSurface.e).a(new q0.i_2(deferrableSurface, 2), executor);
                    }

                    // The builder starts from the incoming config, drops its a and b.d entries,
                    // then merges the processor config. Both l and k must be true afterwards or
                    // af_2.a rejects the result.
                    final k2_2 validatingBuilder = new k2_2();
                    validatingBuilder.a(sessionConfig);
                    validatingBuilder.a.clear();
                    ((HashSet) validatingBuilder.b.d).clear();
                    validatingBuilder.a(session.i);
                    af_2.a("Cannot transform the SessionConfig", validatingBuilder.l && validatingBuilder.k);

                    final l2_2 transformedConfig = validatingBuilder.b();
                    final x.b1_2 captureSession = session.e;
                    future = captureSession.b(transformedConfig, cameraDevice, opener);
                    l0.l_2.a(future, new ii.l_2(22, session), executor);
                }

                return future;
            }
            default: {
                final u1_2 opener = (u1_2) first;
                final CameraDevice cameraDevice = (CameraDevice) second;
                final z.s_2 sessionConfiguration = (z.s_2) third;
                final List deferrableSurfaces = (List) fourth;

                // When opener.v.b is set, k() runs on every session returned by opener.b.t()
                // before a new one is opened. The size is read once before the loop.
                if (opener.v.b) {
                    final ArrayList openSessions = opener.b.t();
                    final int size = openSessions.size();
                    int index = 0;

                    while (index < size) {
                        final Object openSession = openSessions.get(index);
                        index++;
                        ((u1_2) openSession).k();
                    }
                }

                opener.m("start openCaptureSession");

                vh.p_2 future;

                synchronized (opener.a) {
                    // A disabled opener gets a future already failed with CancellationException.
                    // It is not registered and no device call is made.
                    if (opener.m) {
                        final CancellationException error = new CancellationException("Opener is disabled");
                        future = new l0.n_2(1, error);
                    } else {
                        final l1_2 repository = opener.b;

                        synchronized (repository.c) {
                            ((LinkedHashSet) repository.f).add(opener);
                        }

                        final Handler handler = opener.c;
                        final ii.l_2 deviceCompat = new ii.l_2(cameraDevice, handler);
                        // The kind-16 instance carries opener, surfaces, device wrapper and
                        // configuration in the order o(...) reads them. The resulting future is
                        // kept in opener.h as well as returned.
                        l0.l_2.a(opener.h = yf.f0_2.a(new CallbackTask(opener, deferrableSurfaces, deviceCompat, sessionConfiguration, 16)), new ik.e_2(23, opener), me_2.a());
                        future = l0.l_2.f(opener.h);
                    }
                }

                return future;
            }
        }
    }

    @Override
    public void a_5(Object data) {
        switch (this.kind) {
            case 2: {
                final Uri uri = (Uri) first;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final ChatRoomMessage message = (ChatRoomMessage) third;
                final Hook<File> fileUploadHook = (Hook<File>) fourth;
                final File file = (File) data;
                final Context context = AppContext.getContext();
                final androidx.camera.extensions.d_2 mainCompletion = new androidx.camera.extensions.d_2(10, tagSupplier, message, uri);
                final com.google.firebase.messaging.m_2 callback = new com.google.firebase.messaging.m_2(11, uri, file, mainCompletion);
                InputStream inputStream = null;

                try {
                    // A missing source reports the FileNotFoundException through callback.
                    // inputStream stays null, so the copy is skipped.
                    inputStream = context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    callback.i(e);
                }

                boolean successful = (inputStream != null);

                if (successful) {
                    // The copy uses an 8 KiB buffer. A failure to close afterwards is only logged
                    // and does not change the outcome.
                    successful = FileUtils.copy(inputStream, file, new byte[8192], callback);

                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger2.warningWithTag("Files", "Failed to close input stream.");
                    }
                }

                // The hook receives the file only after a full copy. Otherwise any partly written
                // file is deleted.
                if (successful) {
                    fileUploadHook.b(file);
                } else if (file.exists()) {
                    file.delete();
                }
                break;
            }
            case 4: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final String quoteId = (String) third;
                final WeakReference<ExpertChatRoomFragment> roomFragmentReference = (WeakReference<ExpertChatRoomFragment>) first;
                final String customerClientId = (String) fourth;
                final ChatRoomCustomerUpdate data1 = (ChatRoomCustomerUpdate) data;

                Logger2.info(tagSupplier, String.format(Locale.US, "Entered in chat room. [%s]", quoteId));

                final ExpertChatRoomFragment roomFragment = roomFragmentReference.get();

                // The fragment is held weakly. If it is gone the customer update is dropped,
                // though the entry is still logged.
                if (roomFragment != null)
                    roomFragment.perform(new TaskRunnable(15, roomFragment, customerClientId, data1));
                break;
            }
            case 5: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final String quoteId = (String) third;
                final WeakReference<ExpertChatRoomFragment> roomFragmentReference = (WeakReference<ExpertChatRoomFragment>) first;
                final List<ChatRoomMessage> quotes = (List<ChatRoomMessage>) fourth;
                final ChatRoomMessage newQuote = (ChatRoomMessage) data;

                Logger2.info(tagSupplier, String.format(Locale.US, "Quote context fetched. [quoteID = '%s']", quoteId));

                final ExpertChatRoomFragment fragment = roomFragmentReference.get();

                if (fragment != null) {
                    // Fetched quotes are added first. Temporary entries are then removed by the
                    // client ids of those quotes.
                    fragment.addMessages(quotes);

                    final HashSet<String> quoteIds = new HashSet<>(quotes.size());

                    for (ChatRoomMessage quote : quotes) {
                        quoteIds.add(quote.getClientId());
                    }

                    fragment.removeTemporaryQuotes(quoteIds);
                }
                break;
            }
            // This case has no braces, so its locals share the switch scope and their names cannot
            // be reused in a later case.
            case 6:
                final String invitationCode = (String) third;
                final DeepLinkBuilder linkBuilder = (DeepLinkBuilder) first;
                final Hook<CustomerInvitation> deepLinkHook = (Hook<CustomerInvitation>) second;
                final Hook<AsynchronousBlockOperation> operationHook = (Hook<AsynchronousBlockOperation>) fourth;
                final InvitationParameters parameters = (InvitationParameters) data;

                Logger2.infoWithTag("AppLinks", String.format(Locale.US, "Fetched invitation parameters. [code = '%s'; parameters = '%s']", invitationCode, parameters));

                final CustomerInvitation invitation = new CustomerInvitation(linkBuilder, parameters);

                Logger2.infoWithTag("AppLinks", String.format(Locale.US, "Customer invitation generated from fetched parameters. [invitation = '%s']", invitation));

                deepLinkHook.b(invitation);
                // The invitation goes to the hook before the operation taken from operationHook is
                // finished.
                AsynchronousBlockOperation.w(operationHook.a());
                break;
            case 7: {
                final Shape3DCreatorV1 creator = (Shape3DCreatorV1) first;
                final String textId = (String) third;
                final Geometry.Point position = (Geometry.Point) second;
                final Placer placer = (Placer) fourth;
                final SymbolShapeSource shapeSource = (SymbolShapeSource) data;
                final WeakReference<Shape3DCreatorV1> creatorReference = new WeakReference<>(creator);
                // The callback holds the creator only weakly. data must really be a BoardView or
                // the cast throws.
                final TaggedCallback callback = new TaggedCallback(creatorReference, 3, placer);
                ((BoardView) shapeSource).requestSymbolShape(textId, position, callback);
                break;
            }
            case 9: {
                final Shape3DCreatorV2 creator = (Shape3DCreatorV2) first;
                final String textId = (String) third;
                final Geometry.Point position = (Geometry.Point) second;
                final TaskDispatcher dispatcher = (TaskDispatcher) fourth;
                final TextShapeSpecs specs = (TextShapeSpecs) data;
                final WeakReference<Shape3DCreatorV2> creatorReference = new WeakReference<>(creator);
                final TaggedCallback callback = new TaggedCallback(creatorReference, 6, dispatcher);
                ((BoardView) specs).requestTextShape(textId, position, callback);
                break;
            }
            case 10: {
                // third holds the login and first the password, the reverse of their order as
                // arguments.
                final String login = (String) third;
                final String password = (String) first;
                final String company = (String) second;
                final Blocks.SimpleCompletion completionBlock = (Blocks.SimpleCompletion) fourth;
                final HttpClient client = (DefaultHttpClient) ((TaskManager) data).getHttpClient();
                final Credentials credentials = new Credentials(login, password);
                final CompletionCallback successCallback = new CompletionCallback(completionBlock, 1);
                final CompletionCallback failureCallback = new CompletionCallback(completionBlock, 2);

                client.send(t3_2.l("company/", company, "/skinapp"), credentials.toHeaders(), null, new Blocks.Completion<>(successCallback, failureCallback));
                break;
            }
            case 11: {
                final String login = (String) third;
                final String password = (String) first;
                final List<File> bugReportFiles = (List<File>) second;
                final Blocks.SimpleCompletion completionBlock = (Blocks.SimpleCompletion) fourth;
                final HttpClient client = (DefaultHttpClient) ((TaskManager) data).getHttpClient();
                final Credentials credentials = new Credentials(login, password);

                // An empty file list fails with MISSING_DATA without any request. A null or empty
                // JSON object fails with JSON_CONVERSION_ERROR.
                if (bugReportFiles.size() == 0) {
                    completionBlock.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "The list of files is empty.", null), true);
                } else {
                    final JSONObject object = JsonUtils.buildObject(new ListBlock(4, bugReportFiles));

                    if (object != null && object.length() != 0) {
                        client.send("report/bug", credentials.toHeaders(), HttpClient.toRequestBody(object), new Blocks.Completion<>(new CompletionCallback(completionBlock, 3), new CompletionCallback(completionBlock, 4)));
                    } else {
                        completionBlock.d(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
                    }
                }
                break;
            }
            case 12: {
                final TranslationSettings translationSettings = (TranslationSettings) first;
                final String quoteId = (String) third;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final Blocks.Completion completionBlock = (Blocks.Completion) fourth;
                final SocketEmitter emitter = ((ExpertNetworkManager) data).getSocketEmitter();
                final Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelCallback(tagSupplier, quoteId, completionBlock, 13), new ChatChannelCallback(tagSupplier, quoteId, completionBlock, 15));

                emitter.sendOperation(SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS, new CompositeBlock(translationSettings, 18, quoteId), TranslationSettings.class, null, socketCompletion);
                break;
            }
            default: {
                final String chatChannelClientId = (String) third;
                final List updateData = (List) first;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final Blocks.Completion completionBlock = (Blocks.Completion) fourth;
                final SocketEmitter emitter = ((ExpertNetworkManager) data).getSocketEmitter();
                final Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelCallback(tagSupplier, chatChannelClientId, completionBlock, 10), new ChatChannelCallback(tagSupplier, chatChannelClientId, completionBlock, 11));

                emitter.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE, new CompositeBlock(chatChannelClientId, 19, updateData), ChannelJoinResult.class, new ExpertCallbackBinder(chatChannelClientId, 15), socketCompletion);
                break;
            }
        }
    }

    @Override
    public void handle(ShapeReceiver receiver, String text) {
        // drawingPosition is used only in the log line. The 3D position and text are set before
        // the shape reaches the receiver, so it is added complete.
        final Shape3DCreatorV1 creator = (Shape3DCreatorV1) first;
        final FlatTextShape shape = (FlatTextShape) second;
        final Geometry.Point drawingPosition = (Geometry.Point) third;
        final Geometry.Point3D position = (Geometry.Point3D) fourth;

        Logger2.debug(creator, String.format(Locale.US, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']", shape.id, drawingPosition, text));

        shape.setPosition(position);
        shape.setText(text);
        receiver.addShape(shape);
    }

    @Override
    public void f(boolean success) {
        ExpertChatChannelFragment.attachCameraOutput((ExpertChatChannelFragment) first, (androidx.fragment.app.f0_2) second, (Intent) third, (File) fourth, success);
    }

    @Override
    public rh.c1_2 e(int i, r3.q0_2 forma, int[] totalTileCountByMappings) {
        final s4.i_2 defaultOptions = (s4.i_2) first;
        final String language = (String) third;
        final int mappingIndex = ((int[]) second)[i];
        final Point viewportSize = (Point) fourth;
        final int width = viewportSize != null ? viewportSize.x : defaultOptions.e;
        final int height = viewportSize != null ? viewportSize.y : defaultOptions.f;
        final boolean findGreatestLower = defaultOptions.h;
        final int minPixels;

        // With an unbounded viewport side, minPixels stays at MAX_VALUE and every track is flagged
        // in the second loop.
        if (width == Integer.MAX_VALUE || height == Integer.MAX_VALUE) {
            minPixels = Integer.MAX_VALUE;
        } else {
            int lowestHigher = Integer.MAX_VALUE;

            // This looks for the smallest format that still covers the viewport within 2% per
            // side. For example, with a 1920x1080 viewport a 1280x720 format scales to 1920x1080,
            // and 1280 is below 1881 (98% of 1920), so it does not count. A 1920x1080 format does
            // count, giving 2073600 pixels.
            for (int k = 0; k < forma.a; k++) {
                r3.o_2 sourceFormat = forma.d[k];

                int targetWidth = sourceFormat.u;
                int targetHeight = sourceFormat.v;

                // Formats with a non-positive side cannot be scaled and are skipped.
                if (targetWidth <= 0 || targetHeight <= 0) {
                    continue;
                }

                final int viewportWidth;
                final int viewportHeight;

                // Swap the viewport sides when the orientation may change and differs from the format's.
                if (findGreatestLower && (targetWidth > targetHeight) != (width > height)) {
                    viewportWidth = height;
                    viewportHeight = width;
                } else {
                    viewportWidth = width;
                    viewportHeight = height;
                }

                final Point scaledSize;

                if (targetWidth * viewportHeight >= targetHeight * viewportWidth) {
                    scaledSize = new Point(viewportWidth, u3.z_2.f(targetHeight * viewportWidth, targetWidth));
                } else {
                    scaledSize = new Point(u3.z_2.f(targetWidth * viewportHeight, targetHeight), viewportHeight);
                }

                final int pixels = targetWidth * targetHeight;

                if (targetWidth >= (int) (scaledSize.x * 0.98f) && targetHeight >= (int) (scaledSize.y * 0.98f) && pixels < lowestHigher) {
                    lowestHigher = pixels;
                }
            }

            // If no format covers the viewport, this is still MAX_VALUE and every track is
            // flagged.
            minPixels = lowestHigher;
        }

        final rh.i0_2 tasksBuilder = rh.l0_2.r();

        for (int trackIndex = 0; trackIndex < forma.a; trackIndex++) {
            final r3.o_2 sourceFormat = forma.d[trackIndex];

            // -1 means the size is unknown. Such a track is flagged only when no limit applies.
            int pixelCount = -1;

            if (sourceFormat.u != -1 && sourceFormat.v != -1) {
                pixelCount = sourceFormat.u * sourceFormat.v;
            }

            // With minPixels at 2073600, a 1280x720 track (921600 pixels) gets true and a
            // 3840x2160 track gets false.
            final boolean needsConversion = minPixels == Integer.MAX_VALUE || (pixelCount != -1 && pixelCount <= minPixels);

            // totalTileCountByMappings is indexed by track, so it needs at least forma.a entries.
            tasksBuilder.a(new s4.n_2(i, forma, trackIndex, defaultOptions, totalTileCountByMappings[trackIndex], language, mappingIndex, needsConversion));
        }

        return tasksBuilder.g();
    }

    @Override
    public Object o(androidx.concurrent.futures.b_2 completerHolder) throws CameraAccessExceptionCompat, DeferrableSurface$SurfaceClosedException {
        final u1_2 sessionInitializer = (u1_2) first;
        final List surfaces = (List) second;
        final ii.l_2 deviceCompat = (ii.l_2) third;
        final z.s_2 settings = (z.s_2) fourth;

        // All three locks are the same object, so the nesting just re-enters it. Old surfaces go
        // through sc_2.a before the new list goes through sc_2.b and replaces it in k.
        synchronized (sessionInitializer.a) {
            synchronized (sessionInitializer.a) {
                synchronized (sessionInitializer.a) {
                    List oldSurfaces = sessionInitializer.k;
                    if (oldSurfaces != null) {
                        sc_2.a(oldSurfaces);
                        sessionInitializer.k = null;
                    }
                }
                sc_2.b(surfaces);
                sessionInitializer.k = surfaces;
            }
            // Only one completer may ever be attached. A second call fails this check before i is
            // overwritten.
            af_2.f("The openCaptureSessionCompleter can only set once!", sessionInitializer.i == null);
            sessionInitializer.i = completerHolder;
            ((y.k_2) deviceCompat.b).i(settings);
            return "openCaptureSession[session=" + sessionInitializer + "]";
        }
    }

    @Override
    public void i(Throwable error) {
        final LogTagSupplier tagSupplier = (LogTagSupplier) second;
        final WeakReference<CustomerActivity> activityReference = (WeakReference<CustomerActivity>) first;
        final Company company = (Company) fourth;
        final String queueId = (String) third;

        Logger2.warning(tagSupplier, "Company queue PIN refused.");
        // activityReference.get() may return null here. It is passed on as is, together with the
        // refusal error.
        Utilities.i(activityReference.get(), new CustomerActionBlock(5, company, queueId, error), null);
    }
}
