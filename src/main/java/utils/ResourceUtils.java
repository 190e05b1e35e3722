package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.dispatch.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Resource lookups that give null, and log, instead of throwing when a resource is missing.
 */
public final class ResourceUtils {
  private static final String LOG_TAG = "Resources";

  private ResourceUtils() {
  }

  public static Integer getColor(Context context, int resId) {
    try {
      return context.getResources().getColor(resId, context.getTheme());
    } catch (Resources.NotFoundException exception) {
      Logger2.warning(LOG_TAG, "Failed to get color. [resId = '" + resId + "']");
      return null;
    }
  }

  public static Integer getColorValue(Context context, int resId) {
    return getColor(context, resId);
  }

  /**
   * The dimension in pixels.
   */
  public static Float getDimension(Context context, int resId) {
    try {
      return context.getResources().getDimension(resId);
    } catch (Resources.NotFoundException exception) {
      Logger2.warning(LOG_TAG, "Failed to get dimension. [resId = '" + resId + "']");
      return null;
    }
  }

  public static Float getFloatDimension(Context context, int resId) {
    return getDimension(context, resId);
  }

  public static Float getOptionalDimension(Context context, int resId) {
    return getDimension(context, resId);
  }

  /**
   * With mutate set, the drawable is a copy whose state (tint, alpha) can be changed alone.
   */
  public static Drawable getDrawable(Context context, int resId, boolean mutate) {
    try {
      Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
      return (mutate && drawable != null) ? drawable.mutate() : drawable;
    } catch (Resources.NotFoundException exception) {
      Logger2.warning(LOG_TAG, "Failed to get drawable. [resId = '" + resId + "']");
      return null;
    }
  }

  public static Drawable loadDrawable(Context context, int resId, boolean mutate) {
    return getDrawable(context, resId, mutate);
  }

  public static Uri getRawResourceUri(Context context, int resId) {
    return new Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(context.getPackageName())
        .appendPath(String.valueOf(resId))
        .build();
  }

  public static Uri rawUri(Context context, int resId) {
    return getRawResourceUri(context, resId);
  }

  /**
   * The raw resource read as UTF-8 text.
   */
  public static String readRawResource(Context context, int resId) {
    try (InputStream stream = context.getResources().openRawResource(resId)) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = stream.read(buffer)) > 0) {
        output.write(buffer, 0, count);
      }
      return new String(output.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException | Resources.NotFoundException exception) {
      Logger2.warning(LOG_TAG, "Failed to read raw resource. [resId = '" + resId + "']");
      return null;
    }
  }

  public static Bitmap loadAssetBitmap(Context context, String path) {
    try (InputStream stream = context.getAssets().open(path)) {
      return BitmapFactory.decodeStream(stream);
    } catch (IOException exception) {
      Logger2.warning(LOG_TAG, "Failed to load asset image. [path = '" + path + "']");
      return null;
    }
  }
}
