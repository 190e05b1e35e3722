/*
 * Gathers many unrelated callbacks and helpers in one class, picked by an integer kind and an
 * untyped value. Each constructor fixes the kind and builds or receives the value. Each interface
 * method casts value to the one type it needs, so a method works only on an instance built for
 * that role; any other instance fails the cast with a ClassCastException. Only E and e branch on
 * kind, splitting 23 from every other kind. The companion caches the instance holding the
 * branch.json settings, which useTestInstance and hasKey then read, and it also holds static
 * style-index and character-replacement helpers.
 */
package app.handlers

import android.content.ClipDescription
import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Rational
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.p0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import com.dorvano.client.application.AppDelegate
import com.facebook.hermes.intl.JSRangeErrorException
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.firebase.messaging.m_2
import com.mrousavy.camera.frameprocessors.Frame
import e0.c1_2
import e0.e0_2
import e0.h1_2
import e0.o1_2
import e0.z_2
import g0.m1_2
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import n.j
import n.l_2
import org.json.JSONException
import org.json.JSONObject
import app.tasks2.q_2
import wf.u_2
import wn.i_2
import x.u1_2
import xf.ab
import xf.af_2
import xf.ce_2
import xf.sc_2
import y9.n_2
import z0.a0_2

/**
 * kind selects the branch in E and e and records which constructor built the instance. value holds
 * the single object every method casts to its own target type, and loadBranchConfig reassigns it
 * after construction.
 */
class MultiTypeHandler(val kind: Int, var value: Any?) :

    c1_2,
    l0.a_2,
    me.b_2,
    m2.p_2,
    j,
    pn.b_2,
    rg.c_2,
    fi.f_2,
    z_2,
    l0.d_2,
    e0_2,
    n_2,
    i_2 {

    override fun apply(input: Any?): vh.p_2 {
        // The wrapped function's result is passed to l0.l_2.e, and that value is returned.
        val function = value as r.a_2
        return l0.l_2.e(function.apply(input))
    }

    override fun f(input: Any?): Int {
        // Reads the entry's b.v() value and hands it to the delegate's f, so this instance returns
        // the delegate's answer.
        val entry = input as y9.d_2
        return (value as n_2).f(entry.b.v())
    }

    override fun E(error: Throwable?) {
        // Kind 23 tears down a session. Every other kind treats value as the recorder.
        when (kind) {
            23 ->
                kotlin.run {
                    val session = value as u1_2
                    // The session's k is read and cleared under session.a, so two callers can't
                    // both pass the same k to sc_2.a.
                    synchronized(session.a) {
                        val log = session.k
                        if (log != null) {
                            sc_2.a(log)
                            session.k = null
                        }
                    }
                    // Teardown order: session.u.q(), then the repository's r, then removal from
                    // the repository's set f under the repository's lock c.
                    session.u.q()
                    val repository = session.b
                    repository.r(session)
                    synchronized(repository.c) { (repository.f as LinkedHashSet<Any?>).remove(session) }
                }
            else ->
                when {
                    else ->
                        kotlin.run {
                            val videoRecorder = value as a0_2
                            af_2.f(
                                "In-progress recording shouldn't be null",
                                videoRecorder.q != null,
                            )
                            // Safe after the f check above, which is passed the condition that q
                            // is non-null.
                            val pendingRecording = videoRecorder.q!!
                            // Nothing more happens when the pending recording's l flag is set.
                            if (!pendingRecording.l) {
                                ab.a(
                                    "Recorder",
                                    "Encodings end with error: $error",
                                )
                                // The first argument depends on C: 8 when C is null, 6 otherwise;
                                // the error is passed along.
                                videoRecorder.i(
                                    if (videoRecorder.C == null) 8 else 6,
                                    error,
                                )
                            }
                        }
                }
        }
    }

    override fun e(result: Any?) {
        when (kind) {
            // Kind 23 does nothing on success.
            23 -> {}
            else ->
                kotlin.run {
                    ab.a("Recorder", "Encodings end successfully.")
                    (value as a0_2).i(
                        (value as a0_2).S,
                        (value as a0_2).T,
                    )
                }
        }
    }

    override fun d(view: View?): Boolean {
        val swipeDismissBehavior = value as SwipeDismissBehavior<*>

        // When r rejects the view, nothing moves and the method returns false.
        if (swipeDismissBehavior.r(view!!)) {
            // View.getLayoutDirection returns 1 for right-to-left, so swipeDirection is 1 for RTL
            // and 0 for LTR.
            val swipeDirection: Int =
                if (view.getLayoutDirection() == 1) {
                    1
                } else {
                    0
                }

            // The view is pushed off to the left when (RTL and e == 0) or (LTR and e == 1),
            // otherwise to the right. For example, LTR with e == 1 and width 300 gives an offset
            // of -300.
            val startOffset =
                if (
                    (swipeDirection != 0 &&
                        swipeDismissBehavior.e ==
                            0) ||
                        (swipeDirection == 0 &&
                                swipeDismissBehavior.e ==
                                    1)
                ) {
                    -view.width
                } else {
                    view.width
                }

            view.offsetLeftAndRight(startOffset)
            // Besides being moved by a full width, the view is made fully transparent before the
            // listener hears of the dismissal.
            view.alpha = 0.0F

            val onDismissListener = swipeDismissBehavior.b
            if (onDismissListener != null) {
                onDismissListener.onDismiss(view)
            }

            return true
        }

        return false
    }

    override fun b(surfaceRequest: o1_2?) {
        // When ce_2.b() is false, the same request is posted again through the executor for the
        // view's context and this call returns. The body below runs only on a call where the check
        // passes.
        if (!ce_2.b()) {
            val executor =
                c2.c_2.d((value as j1.j).context)
            executor.execute(g1.p_2(this, 18, surfaceRequest))
            return
        }

        ab.a("PreviewView", "Surface requested by Preview.")
        val camera = surfaceRequest!!.e
        (value as j1.j).i = camera.n()

        val transformation = (value as j1.j).h
        val rect = camera.e().c()
        // The aspect ratio is set outside the lock, while the crop rect c is written inside
        // synchronized(transformation).
        transformation.a = Rational(rect.width(), rect.height())
        synchronized(transformation) {
            transformation.c = rect
        }
        val executor =
            c2.c_2.d((value as j1.j).context)

        // The m_2 callback with code 12 is registered on the request before any view
        // implementation is chosen.
        surfaceRequest.c(executor, m_2(12, this, camera, surfaceRequest))

        // A new implementation is built when the current b is not a j1.r_2, or when j1.j.b accepts
        // the request for mode a. An existing j1.r_2 is kept only when j1.j.b returns false.
        if (
            (value as j1.j).b !is j1.r_2 ||
                j1.j.b(
                    surfaceRequest,
                    (value as j1.j).a,
                )
        ) {
            if (
                j1.j.b(
                    surfaceRequest,
                    (value as j1.j).a,
                )
            ) {
                // The j1.t_2 path starts with i cleared and a fresh AtomicReference, so no state
                // carries over from an earlier request.
                val textureView = j1.t_2((value as j1.j), (value as j1.j).d)

                textureView.i = false
                textureView.k = AtomicReference()

                (value as j1.j).b = textureView
            } else {
                (value as j1.j).b = j1.r_2((value as j1.j), (value as j1.j).d)
            }
        }

        // The observer links the camera's n() value, the field f and the implementation chosen
        // above. It is stored in g and registered on camera.a() before the implementation receives
        // the request.
        val streamStateObserver = j1.d_2(
            camera.n(),
            (value as j1.j).f,
            (value as j1.j).b,
        )

        (value as j1.j).g.set(streamStateObserver)

        camera
            .a()
            .y(
                c2.c_2.d((value as j1.j).context),
                streamStateObserver,
            )
        (value as j1.j).b.e(surfaceRequest, m_2(13, this, streamStateObserver, camera))

        // The view c is added only when it isn't already a child, so repeated requests don't add
        // it twice.
        val indexOfChild = (value as j1.j).indexOfChild((value as j1.j).c)
        if (indexOfChild == -1) {
            (value as j1.j).addView((value as j1.j).c)
        }
    }

    override fun x(call: ao.j, error: IOException): Unit {
        val responseReaper = value as q_2
        // Failures are wrapped in a_2 before being handed to vh.l_2.f.b. The follow-up vh.l_2.d
        // runs only when that call returns true.
        val failure = com.google.common.util.concurrent.a_2(error)
        if (vh.l_2.f.b(responseReaper, null, failure)) {
            vh.l_2.d(responseReaper)
        }
    }

    override fun r(call: ao.j, response: wn.e0_2): Unit {
        val responseReaper = value as q_2
        // Same path as the failure case, but the response object itself is passed.
        if (vh.l_2.f.b(responseReaper, null, response)) {
            vh.l_2.d(responseReaper)
        }
    }

    /**
     * a, g, j, k and c each return one File field of the ti.d_2 value, while i returns the a.b of
     * its settings object a.
     */
    override fun a(): File = (value as ti.d_2).d

    override fun l(image: h1_2) {
        val frame = Frame(image)
        try {
            // The frame's reference count is raised before b gets it and lowered in finally, so
            // the count is restored even if b throws.
            frame.incrementRefCount()
            (value as bl.m_2).b(frame)
        } finally {
            frame.decrementRefCount()
        }
    }

    val useTestInstance: Boolean?
        get() {
            // Returns null when the key is absent or when no config was loaded. A present but
            // non-boolean value logs an error and yields false.
            if (!hasKey(4)) {
                return null
            }
            return try {
                (this.value as JSONObject).getBoolean("useTestInstance")
            } catch (e: JSONException) {
                Log.e("BranchJsonConfig", "Error parsing branch.json: ${e.message}")
                false
            }
        }

    override suspend fun m(collector: pn.c_2) {
        // The collector is wrapped together with the caller's coroutine context.
        val safeCollector = qn.e_2(collector, coroutineContext)
        try {
            // The block's result is returned at once if it doesn't suspend; otherwise the
            // continuation resumes this call later.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                (value as u2.k_2).invoke(safeCollector, continuation)
            }
        } finally {
            // releaseIntercepted runs whether the block completes, suspends and resumes, or
            // throws.
            safeCollector.releaseIntercepted()
        }
    }

    override fun L(menu: l_2) {
        val actionMenuViewMenuBuilder =
            (value as ActionMenuView).G0
        // The call is forwarded only when G0 is set; otherwise it does nothing.
        if (actionMenuViewMenuBuilder != null) {
            actionMenuViewMenuBuilder.L(menu)
        }
    }

    override fun n(menu: l_2, item: MenuItem): Boolean {
        val menuPresenterCallback =
            (value as ActionMenuView).L0

        if (menuPresenterCallback != null) {
            val toolbar = (menuPresenterCallback as ig.p_2).a as Toolbar
            val actionMenuPresenter = toolbar.R0

            // The entries in the toolbar's R0.b are asked in order, and the first whose a.o
            // accepts the item ends the search with true.
            for (item2 in actionMenuPresenter.b) {
                if (((item2 as androidx.fragment.app.p0_2).a.o(item))) {
                    return true
                }
            }

            // Fallback when no entry took the item: T0 passes it to onMenuItemSelected with
            // feature id 0. When either L0 or T0 is missing, the result is false.
            val contentExt = toolbar.T0
            if (contentExt != null) {
                val smth =
                    ((contentExt as ze.i_2).b as p0_2).c

                return smth.onMenuItemSelected(0, item)
            } else {
                return false
            }
        } else {
            return false
        }
    }

    override fun g(): File = (value as ti.d_2).e

    override fun j(): File = (value as ti.d_2).c

    override fun i(): File = (value as ti.d_2).a.b as File

    override fun k(): File = (value as ti.d_2).b

    /**
     * Returns null when the ti.d_2 value has no settings object a.
     */
    override fun h(): li.p1_2? {
        val settings = (value as ti.d_2).a
        if (settings != null) {
            return settings.c as li.p1_2
        }
        return null
    }

    fun hasKey(keyIndex: Int): Boolean {
        // Returns false when no config object is loaded, for example when branch.json was absent
        // or failed to parse.
        if ((this.value) != null) {
            // Indexes 1 to 9 map to JSON key names. Any other index throws NullPointerException
            // instead of returning false.
            val key: String = when (keyIndex) {
                1 -> "branchKey"
                2 -> "testKey"
                3 -> "liveKey"
                4 -> "useTestInstance"
                5 -> "enableLogging"
                6 -> "deferInitForPluginRuntime"

                7 -> "apiUrl"
                8 -> "fbAppId"
                9 -> "cppLevel"
                else -> throw NullPointerException()
            }

            return (this.value as JSONObject).has(key)
        }
        return false
    }

    fun onDismiss(view: View) {
        // The view is hidden only if it is still attached to a parent, but jh.h_2.a(0) is called
        // either way.
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (value as jh.h_2).a(0)
    }

    override fun p(): m1_2 {
        return value as m1_2
    }

    override fun get(): Any {
        val context = (value as g4.f_2).a as Context
        val taskFactory = u_2(21)
        val callbackFactory = t8.a_2(21)
        // The two factories are made fresh on every call, so each get() returns a new j1.b_2.
        return j1.b_2(context, taskFactory, false, callbackFactory, 5)
    }

    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var fileInputStream: FileInputStream? = null

        try {
            // value is the settings file set by the oi.c_2 constructor.
            val file = value as File
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            }

            // The whole file is read into a string by ii.g_2.k and parsed as one JSON object.
            fileInputStream = FileInputStream(file)
            val settingsJson = ii.g_2.k(fileInputStream)
            return JSONObject(settingsJson)

        } catch (e: Exception) {
            // Any read or parse error is logged and the method falls through to return null.
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            // The stream, which may still be null if opening failed, is handed to ii.g_2.b with a
            // message.
            ii.g_2.b(fileInputStream, "Error while closing settings cache file.")
        }
        return null
    }

    override fun c(): File = (value as ti.d_2).f

    fun setCaptureRequestOption(key: CaptureRequest.Key<*>, optionValue: Any?) {
        // The camera2 key is turned into an option by w.a_2.Z and stored with priority
        // g0.r0_2.REQUIRED.
        val option = w.a_2.Z(key)
        (value as m1_2).m(option, g0.r0_2.REQUIRED, optionValue)
    }

    public fun jpegHeaderSize(bytes: ByteArray): Int {
        // Scanning happens only when the quirk object is present and at least one of three holds:
        // the brand and model are listed, LargeJpegImageQuirk.e() is true, or the array is over
        // 10,000,000 bytes. Otherwise the full length is returned.
        if (((value as LargeJpegImageQuirk?) != null) && ("Samsung".equals(Build.BRAND, ignoreCase = true) && LargeJpegImageQuirk.a.contains(
                Build.MODEL.uppercase(
                    Locale.US
                )
            ) || LargeJpegImageQuirk.e() || bytes.size > 10000000)
        ) {
            // Scanning starts at index 2, skipping the first two bytes.
            var i = 2
            var end = -1
            scan@ while (true) {
                // A segment is read only when four bytes remain from i and bytes[i] is -1.
                // Otherwise the scan stops with no end found.
                if (i + 4 <= bytes.size && bytes[i].toInt() == -1) {
                    var pos = i + 2
                    // The segment length is big-endian in bytes i+2 and i+3; for example 0x00 and
                    // 0x10 give 16.
                    val segmentLength = ((bytes[pos].toInt() and 0xFF) shl 8) or (bytes[i + 3].toInt() and 0xFF)
                    if (bytes[i + 1].toInt() == -38) {
                        // Start of scan: look for the end-of-image marker.
                        while (true) {
                            end = pos + 2
                            if (end > bytes.size) {
                                end = -1
                                break@scan
                            }
                            // end is pos + 2, the index just past the two-byte marker. For
                            // example, if the marker sits at 100 and 101, the method returns 102.
                            if (bytes[pos].toInt() == -1 && bytes[pos + 1].toInt() == -39) {
                                break@scan
                            }
                            pos++
                        }
                    }
                    // Moves past the two marker bytes plus the length field's value. For example,
                    // i = 2 with length 16 moves to 20.
                    i += segmentLength + 2
                    continue
                }
                end = -1
                break
            }
            if (end != -1) {
                return end
            }
            // When the end marker isn't found, or the segment walk runs off the array, the full
            // length is returned.
            return bytes.size
        }
        return bytes.size
    }

    /**
     * flag is ignored, and value starts null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(kind: Int) : this(
        kind,
        when (kind) {
            // Kind 16 gets a new SparseIntArray and kind 21 gets m1_2.k(). Any other kind gets the
            // n0.a_2.a.m lookup for LargeJpegImageQuirk, which jpegHeaderSize reads as nullable.
            16 -> SparseIntArray()
            21 -> m1_2.k()
            else -> n0.a_2.a.m(LargeJpegImageQuirk::class.java)
        },
    )

    constructor(crashlyticsFiles: oi.c_2) : this(
        12,
        File(crashlyticsFiles.d as File, "com.crashlytics.settings.json"),
    )

    constructor(audioAttributes: r3.c_2) : this(
        13,
        run {
            // Flags are forced to 0, while content type and usage come from the r3.c_2 fields a
            // and b.
            val builder = AudioAttributes.Builder()
                .setContentType(audioAttributes.a)
                .setFlags(0)
                .setUsage(audioAttributes.b)
            val sdkInt = Build.VERSION.SDK_INT
            // Extra builder calls run on API 29 and up, and two more on API 32 and up.
            if (sdkInt >= 29) {
                o.g1_2.n(builder)
            }
            if (sdkInt >= 32) {
                m2.c_2.k(builder)
                m2.c_2.e(builder)
            }
            builder.build()
        },
    )

    /**
     * host is not stored; only the delegate becomes value.
     */
    constructor(host: y9.h_2, delegate: n_2) : this(26, delegate)

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) : this(
        7,
        if (Build.VERSION.SDK_INT >= 25) {
            n2.f_2(uri, description, linkUri)
        } else {
            j1.b_2(uri, description, false, linkUri, 7)
        },
    )

    constructor(threadFactory: xn.a_2) : this(
        29,
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory),
    )

    public companion object {
        @JvmField
        var cachedInstance: MultiTypeHandler? = null

        @JvmStatic
        fun loadBranchConfig(delegate: AppDelegate): MultiTypeHandler {
            // The instance is built once and cached. Later calls return it without reading the
            // asset again.
            if (cachedInstance == null) {
                cachedInstance = MultiTypeHandler(19, false).apply {
                    value = null
                    try {
                        BufferedReader(
                            InputStreamReader(delegate.assets.open("branch.json"))
                        ).use { reader ->
                        val stringBuilder = StringBuilder()
                        // Lines are joined without separators, which JSON parsing tolerates
                        // because line breaks between tokens are only whitespace.
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            stringBuilder.append(line)
                        }
                        // value is assigned only after the whole text parses. On any caught
                        // exception it stays null, and hasKey then reports every key as absent.
                        value = JSONObject(stringBuilder.toString())
                        }
                    } catch (e: FileNotFoundException) {
                        // No branch.json bundled: the config stays empty.
                    } catch (e: IOException) {
                        Log.e("BranchJsonConfig", "Error loading branch.json: ${e.message}")
                    } catch (e: JSONException) {
                        Log.e("BranchJsonConfig", "Error parsing branch.json: ${e.message}")
                    }
                }

            }
            return cachedInstance!!
        }

        @JvmStatic
        @Throws(JSRangeErrorException::class)
        public fun dateStyleIndex(dateStyle: u9.e_2): Int {
            // Ordinals 0 to 3 map to the same number, for example ordinal 2 returns 2. Any other
            // ordinal throws JSRangeErrorException.
            val ordinal = dateStyle.ordinal
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw JSRangeErrorException("Invalid DateStyle: $dateStyle")
                        }
                        return 3
                    }
                    return 2
                }
                return 1
            }
            return 0
        }

        @JvmStatic
        @Throws(JSRangeErrorException::class)
        public fun timeStyleIndex(timeStyle: u9.n_2): Int {
            // Same mapping as dateStyleIndex, applied to time styles.
            val ordinal = timeStyle.ordinal
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw JSRangeErrorException("Invalid DateStyle: $timeStyle")
                        }
                        return 3
                    }
                    return 2
                }
                return 1
            }
            return 0
        }

        @JvmStatic
        fun replaceChars(builder: StringBuilder, chars: CharArray, replacement: Char) {
            // Each position is replaced at most once, and the break moves on at the first matching
            // character. The length never changes, and an empty chars array leaves the builder as
            // it was.
            for (index in 0 until builder.length) {
                for (candidate: Char in chars) {
                    if (builder[index] == candidate) {
                        builder.setCharAt(index, replacement)
                        break
                    }
                }
            }
        }
    }
}
