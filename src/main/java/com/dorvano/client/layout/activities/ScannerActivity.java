/*
 * Base screen for camera barcode scanning. It shows a CameraX preview under an overlay view,
 * analyses camera frames with an ML Kit barcode scanner, and finishes with a result once a barcode
 * inside the overlay's frame has been seen enough times. onCreate asks for the camera provider
 * asynchronously, and bindCamera attaches the preview and analysis use cases to the activity
 * lifecycle. analyzeImage maps each frame's geometry onto the overlay, and onBarcodesDetected
 * filters and counts the hits. Subclasses choose formats, turn barcodes into results and build the
 * result intent. A snackbar shows the current message, and each non-empty message restarts a
 * two-second timer.
 */
package com.dorvano.client.layout.activities;

import androidx.core.graphics.Insets;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dispatch.Logger2;

import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.persistence.PersistenceStore;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import com.dorvano.client.layout.fragments.customer.WeakReferenceTask;
import com.google.common.util.concurrent.ListenableFuture;
import content.ContentBinder;



public abstract class ScannerActivity extends BaseDrawerActivity {

	/**
	 * Result code used when the preview view is missing, the camera provider cannot be obtained,
	 * or binding the use cases fails.
	 */
	public static final int RESULT_ERROR = RESULT_FIRST_USER;
	/**
	 * Number of sightings a raw value needs before the scan completes. The fifth sighting inside
	 * the frame with a non-null toResult finishes the activity.
	 */
	private static final int DETECTION_THRESHOLD = 5;

	private Snackbar snackbar;

	private PreviewView previewView;
	private OverlayView overlayView;

	/**
	 * An empty text means the snackbar should be hidden. setMessage compares against this value to
	 * skip updates that change nothing.
	 */
	private String snackbarText = "";

	private CountDownTimer timeoutTimer;

	private BarcodeScanner barcodeScanner;

	/**
	 * Sighting count per raw value. Entries are only added or incremented, so counts build up
	 * across frames for the activity's lifetime.
	 */
	private final Map<String, Integer> detectionCounts = new HashMap<>();

	/**
	 * An empty message cancels any pending timer. A non-empty one cancels the old timer and starts
	 * a new 2000 ms timer whose task holds the activity only weakly. The snackbar is touched only
	 * when the text actually changed, and only while the activity is started; otherwise onStart
	 * applies the text later.
	 */
	public final void setMessage(String message) {
		if (message.isEmpty()) {
			if (timeoutTimer != null) {
				cancelTimer(this, timeoutTimer);
			}
		} else {
			if (timeoutTimer != null) {
				if (timeoutTimer != null) {
					cancelTimer(ScannerActivity.this, timeoutTimer);
				}
			}

			WeakReference<ScannerActivity> weakSelf = new WeakReference<>(this);
			timeoutTimer = Timers.b(2000L, new WeakReferenceTask(weakSelf, 0));
			timeoutTimer.start();
		}

		if (!snackbarText.equals(message)) {
			snackbarText = message;

			Snackbar snackbar = this.snackbar;
			if (isStarted() && snackbar != null) {
				ScannerActivity.updateSnackbar(this, snackbar);
			}
		}
	}

	/**
	 * Receives a builder already set to all formats, which the subclass may narrow. It is called
	 * once, when the scanner is created.
	 */
	public abstract void configureDetector(BarcodeScannerOptions.Builder options);

	/**
	 * Returning null makes the barcode be ignored: it is neither counted nor treated as a scan.
	 */
	public abstract Object toResult(Barcode barcode);

	/**
	 * Receives true when at least one barcode inside the frame produced a non-null result. It is
	 * called only when some barcode lay inside the frame.
	 */
	public abstract void onScanComplete(boolean scanning);

	public abstract Intent buildResultIntent(Object result);

	// region Lifecycle

	@Override
	public final ContentBinder createContentBinder() {
		// The fields are assigned here, so setupLayout and the analysis code can reach both views.
		// The snackbar is created only if the overlay exists at that point.
		List<View> subviews = Arrays.asList(
			previewView = new PreviewView(this),
			overlayView = new OverlayView(this)
		);
		return new com.dorvano.roots.SubviewsLayout(subviews);
	}

	@Override
	public final boolean isTopBarDark() {
		return PersistenceStore.isExpertModeActive();
	}

	@Override
	public final void setupLayout() {
		super.setupLayout();

		this.setNavigationTitle(this.getString(R.string.general_close));
		this.setNavigationHidden(false);
		this.setDrawerLocked(true);

		if (overlayView != null) {
			// The snackbar has an indefinite duration, so it stays until updateSnackbar dismisses
			// it for an empty message.
			snackbar = Snackbar.make(overlayView, snackbarText, Snackbar.LENGTH_INDEFINITE);
		}
	}

	@Override
	public final void updateLayout() {
		super.updateLayout();
		setNavigationIcon(ThemeManager.getInstance().getNavigationIcon(this, false));
		if (snackbar != null) {
			TextView snackbarTextView = Utilities.castOrNull(TextView.class, snackbar.getView().findViewById(R.id.snackbar_text));
			if (snackbarTextView != null) {
				AppConstantsProvider.getInstance();
			}
		}
	}

	@Override
	public final void applyCutoutInsets(Insets insets, boolean landscape) {
		// Always passes true as landscape, whatever the caller reports. The same applies to the
		// navigation insets below.
		super.applyCutoutInsets(insets, true);
	}

	@Override
	public final void applyNavigationInsets(Insets insets, boolean landscape) {
		super.applyNavigationInsets(insets, true);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger2.logInfo(this, "Preparing camera.");

		// The provider future completes asynchronously. The listener runs on the main thread once
		// the future is done.
		ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(this);
		Runnable listener = new ActivityDispatchRunnable(this, 1, provider);

		Executor executor = ContextCompat.getMainExecutor(this);
		provider.addListener(listener, executor);
	}

	@Override
	public final void onDestroy() {
		// Clearing the overlay makes later analysis calls close their frames without scanning. The
		// scanner is closed exactly once, and the field is nulled so it cannot be reused.
		snackbar = null;
		overlayView = null;
		previewView = null;
		if (barcodeScanner != null) {
			barcodeScanner.close();
			barcodeScanner = null;
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {

			// The Up button always ends the screen with RESULT_CANCELED, whatever was detected so
			// far.
			this.setResult(RESULT_CANCELED);
			this.finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		// Clearing the message cancels any pending timer and, while the activity still counts as
		// started, hides the snackbar.
		setMessage("");
		super.onPause();
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Re-applies a message that changed while the activity was stopped.
		Snackbar snackbar = this.snackbar;
		if (snackbar != null) {
			ScannerActivity.updateSnackbar(this, snackbar);
		}
	}

	// endregion

	// region Helpers

	public static void analyzeImage(ScannerActivity activity, ImageProxy closableImage) {
        // Frames with no image, and any frame arriving while the activity is finishing or after
        // the overlay is gone, are closed immediately. Otherwise the frame is handed to the
        // listener block added at the end.
        var image = closableImage.getImage();
		if (image != null && !activity.isFinishing()) {
			var view = activity.overlayView;
			if (view == null) {
				closableImage.close();
				return;
			}

			float viewWidth = view.getWidth();
			float viewHeight = view.getHeight();

			float imageWidth = image.getWidth();
			float imageHeight = image.getHeight();

			int rotation = closableImage.getImageInfo().getRotationDegrees();
			// For 90 or 270 degrees the dimensions are swapped into upright orientation; for
			// example, 640x480 rotated 90 becomes 480x640.
			if (rotation != 0 && rotation != 180) {
				float temp = imageWidth;
				imageWidth = imageHeight;
				imageHeight = temp;
			}

			float imageRatio = imageWidth / imageHeight;
			float viewRatio = viewWidth / viewHeight;

			float cropAmountX = 0f;
			float cropAmountY = 0f;
			float scaleFactor;
			
			// Scale the image to fill the view and center the overflowing dimension
			if (Float.compare(viewRatio, imageRatio) > 0) {
				scaleFactor = viewWidth / imageWidth;
				cropAmountY = (viewWidth / imageRatio - viewHeight) / 2;
			} else {
				scaleFactor = viewHeight / imageHeight;
				cropAmountX = (viewHeight * imageRatio - viewWidth) / 2;
			}

			// The overlay's frame in view coordinates. Only barcodes whose mapped box fits inside
			// it are considered.
			var frame = view.getFrame();

			final float scaleFactorFinal = scaleFactor;
			final float cropAmountXFinal = cropAmountX;
			final float cropAmountYFinal = cropAmountY;

			BarcodeScanner barcodeScanner = activity.barcodeScanner;
			// The scanner is created lazily on the first analysed frame and reused until onDestroy
			// closes it.
			if (barcodeScanner == null) {
				BarcodeScannerOptions.Builder options = new BarcodeScannerOptions.Builder();
				options.setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS);
				activity.configureDetector(options);
				barcodeScanner = BarcodeScanning.getClient(options.build());
				activity.barcodeScanner = barcodeScanner;
			}

			// Passing the rotation makes ML Kit report bounding boxes in upright image
			// coordinates, matching the swapped width and height used above.
			InputImage visionImage = InputImage.fromMediaImage(image, rotation);
			app.tasks.Task detectTask = barcodeScanner.process(visionImage);
			Executor mainExecutor = ContextCompat.getMainExecutor(activity);
			detectTask.addOnSuccessListener(
				mainExecutor,
				barcodes -> onBarcodesDetected(
					activity, scaleFactorFinal, cropAmountXFinal, cropAmountYFinal, frame, (List<Barcode>) barcodes
				)
			);
			detectTask.addListener(mainExecutor, new ActivityActionBlock(1, closableImage));
		} else {
			closableImage.close();
		}
	}

	/**
	 * Maps each bounding box into view coordinates with the same scale and crop. Barcodes with no
	 * box, or with a box not fully inside the frame, are dropped.
	 */
	public static void onBarcodesDetected(
		ScannerActivity activity, float scaleFactor, float cropAmountX, float cropAmountY,
		RectF frame, List<Barcode> barcodes
	) {
		boolean scan = false;
		if (!barcodes.isEmpty()) {
			ArrayList<Barcode> validBarcodes = new ArrayList<>();

			for (var barcode : barcodes) {
				var bounds = barcode.getBoundingBox();

				RectF convertedRect;
				if (bounds == null) {
					convertedRect = null;
				} else {
					convertedRect = new RectF();
					// Continuing the example: a box edge at image x = 100 maps to 100 * 3 - 180 =
					// 120 view pixels.
					convertedRect.bottom = (bounds.bottom * scaleFactor) - cropAmountY;
					convertedRect.left = (bounds.left * scaleFactor) - cropAmountX;
					convertedRect.right = (bounds.right * scaleFactor) - cropAmountX;
					convertedRect.top = (bounds.top * scaleFactor) - cropAmountY;
				}

				if (convertedRect != null && frame.contains(convertedRect)) {
					validBarcodes.add(barcode);
				}
			}

			if (!validBarcodes.isEmpty()) {
				Map<String, Integer> detectionCounts = activity.detectionCounts;
				for (Barcode barcode : validBarcodes) {
					Object scanResult = activity.toResult(barcode);
					if (scanResult == null) {
						continue;
					}
					scan = true;

					String rawValue = barcode.getRawValue();

					// HashMap accepts a null key, so all barcodes without a raw value share one
					// count.
					Integer detectionCount = detectionCounts.get(rawValue);
					if (detectionCount == null) {
						detectionCount = 0;
					}

					detectionCount++;
					// On reaching the threshold, the loop breaks, so later barcodes in the same
					// frame are not counted. onScanComplete still runs afterwards.
					if (detectionCount >= DETECTION_THRESHOLD) {
						activity.setResult(RESULT_OK, activity.buildResultIntent(scanResult));
						activity.finish();
						break;
					} else {
						detectionCounts.put(rawValue, detectionCount);
					}
				}

				activity.onScanComplete(scan);
			}
		}
	}

	/**
	 * Any failure here ends the screen with RESULT_ERROR. future.get exceptions are logged and
	 * treated as a missing provider.
	 */
	public static void bindCamera(ScannerActivity activity, ListenableFuture future) {
		PreviewView previewView = activity.previewView;
		if (previewView == null) {
			activity.setResult(RESULT_ERROR);
			activity.finish();
			return;
		}

		ProcessCameraProvider provider = null;
		try {
			provider = (ProcessCameraProvider) future.get();
		} catch (Exception ignored) {
			Logger2.logError(activity, "Failed to get process camera provider.");
		}

		if (provider == null) {
			activity.setResult(RESULT_ERROR);
			activity.finish();
			return;
		}

		Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider(previewView.getSurfaceProvider());

		ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
		Executor executor = ContextCompat.getMainExecutor(activity);
		// Frames are analysed on the main thread executor, the same executor the detection
		// listeners use.
		imageAnalysis.setAnalyzer(executor, new ActivityActionBlock(0, activity));

		// Binds the preview and analysis use cases to the activity lifecycle with the selected lens
		Logger2.logInfo(activity, "Binding use cases to activity lifecycle.");
		try {
			// unbindAll clears any earlier binding before attaching preview and analysis to the
			// back camera for this activity's lifecycle.
			provider.unbindAll();
			provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
		} catch (Exception ignored) {
			Logger2.logError(activity, "Failed to bind use cases through process camera provider.");

			activity.setResult(RESULT_ERROR);
			activity.finish();
		}
	}

	/**
	 * Nulling the field lets setMessage's null checks see that no timer is pending.
	 */
	public static void cancelTimer(ScannerActivity activity, CountDownTimer timer) {
		timer.cancel();
		activity.timeoutTimer = null;
	}

	/**
	 * Shows the snackbar for a non-empty message and dismisses it for an empty one, then sets the
	 * text on every call, including when dismissing. It reads the message view from the snackbar
	 * view's first child.
	 */
	public static void updateSnackbar(ScannerActivity activity, Snackbar snackbar) {
		String message = activity.snackbarText;
		boolean empty = message.isEmpty();

		// Asks the snackbar manager whether this snackbar is shown or about to be.
		boolean shown = snackbar.isShownOrQueued();

		if (empty) {
			if (shown) {
				snackbar.dismiss();
			}
		} else {
			if (!shown) {
				snackbar.show();
			}
		}

		var contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
		contentLayout.getMessageView().setText(message);
	}

	// endregion
}
