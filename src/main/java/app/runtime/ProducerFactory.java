/*
 * Holds the shared dependencies that producers are built from, and builds one t0_2 per call to
 * createProducer. The constructor reads the content resolver, resources and asset manager from the
 * application context and stores the pools, caches, thread-pool holder, scope and decode options
 * it is given. createProducer combines the stored executor and scope with the per-call input
 * producer, downsampling flag and transcoder factory. Every field is final, so a single instance
 * can serve many createProducer calls without changing.
 */
package app.runtime;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.facebook.imagepipeline.producers.p0_2;
import com.facebook.imagepipeline.producers.t0_2;

import app.measurement.client.EditorCompletion;

import java.util.concurrent.ExecutorService;

public final class ProducerFactory {
    public final int maxDimension;
    public final boolean downsampleEnabled;
    public final ContentResolver contentResolver;
    public final Resources resources;
    public final AssetManager assetManager;
    public final imaging.BitmapPool bitmapPool;
    public final cachekeys.CacheKeyFactory cacheKeyFactory;
    public final caches.SignOutHolder mainDiskCache;
    public final caches.SignOutHolder smallImageDiskCache;
    public final BufferPool bufferPool;
    public final StartAssistanceBlock threadPools;
    public final EditorCompletion coroutineScope;
    public final recording.AudioRecordHolder pooledByteBufferFactory;
    public final recording.AudioRecordHolder pooledByteStreamFactory;
    public final bitmaps.BitmapCache bitmapCache;
    public final caches.EncodedMemoryCache encodedMemoryCache;
    public final decoding.ImageDecodeOptions imageDecodeOptions;

    public ProducerFactory(Context context, imaging.BitmapPool bitmapPool, app.intent.CacheKeyFactoryProvider cacheKeyFactory, caches.SignOutHolder mainDiskStorageCache, BufferPool bufferPool, boolean downsampleEnabled, StartAssistanceBlock poolFactory, EditorCompletion coroutineScope, recording.AudioRecordHolder pooledByteBufferFactory, recording.AudioRecordHolder pooledByteStreamFactory, bitmaps.BitmapCache bitmapCache, caches.EncodedMemoryCache encodedMemoryCache, decoding.ImageDecodeOptions imageDecodeOptions, caches.SignOutHolder smallImageMainDiskStorageCache) {
        // The three Android handles are taken from the application context rather than from the
        // context passed in, so the factory keeps no reference to the caller's context, which may
        // be shorter-lived, such as an Activity.
        this.contentResolver = context.getApplicationContext().getContentResolver();
        this.resources = context.getApplicationContext().getResources();
        this.assetManager = context.getApplicationContext().getAssets();
        this.bitmapPool = bitmapPool;
        this.cacheKeyFactory = cacheKeyFactory;
        this.mainDiskCache = mainDiskStorageCache;
        this.bufferPool = bufferPool;
        this.downsampleEnabled = downsampleEnabled;
        this.threadPools = poolFactory;
        this.coroutineScope = coroutineScope;
        this.pooledByteBufferFactory = pooledByteBufferFactory;
        this.pooledByteStreamFactory = pooledByteStreamFactory;
        this.bitmapCache = bitmapCache;
        this.encodedMemoryCache = encodedMemoryCache;
        this.imageDecodeOptions = imageDecodeOptions;
        new poolstats.PoolStatsTracker();
        new poolstats.PoolStatsTracker();
        // Always 2048; no constructor argument can change it.
        this.maxDimension = 2048;
        this.smallImageDiskCache = smallImageMainDiskStorageCache;
    }

    /**
     * Casts threadPools.executor to ExecutorService, so this throws ClassCastException if the
     * holder's executor is of another type. The executor and scope are fixed at construction,
     * while the input producer, downsampling flag and transcoder factory can differ on each call.
     */
    public t0_2 createProducer(p0_2 inputProducer, boolean downSampleEnabledForNetwork, app.image.transcode.ImageTranscoderFactory imageTranscoderFactory) {
        return new t0_2((ExecutorService) this.threadPools.executor, this.coroutineScope, inputProducer,
                downSampleEnabledForNetwork, imageTranscoderFactory);
    }
}
