package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.dispatch.Logger2;

import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.video.CameraChangeListener;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

/**
 * A block that carries nothing but its kind; kind selects what each callback does. A kind only
 * means something for the callback it reaches through; any other kind does nothing there.
 */
public final class IdBlock implements Lazy.Builder, Observers.NotificationBlock, Image.ImageLoader,
    CameraChangeListener {
  public final int kind;

  public IdBlock(int kind) {
    this.kind = kind;
  }

  /**
   * Kinds 19 and 20 build the incoming chat handler of the customer and of the expert.
   */
  @Override
  public Object build() {
    switch (this.kind) {
      case 19:
        return new CustomerIncomingChatHandler();
      case 20:
        return new ExpertIncomingChatHandler();
      default:
        return null;
    }
  }

  @Override
  public void a_5(Object object) {
    switch (this.kind) {
      // A blink shape fully faded in fades out again (4); one faded out fades in again (5).
      case 4:
        BlinkShape.fadeOutFromFull((BlinkShape) object);
        return;
      case 5:
        ((BlinkShape) object).scheduleFadeIn();
        return;
      // The company code stored at the last start becomes the skin's company code.
      case 14:
        AppSkinManager.setCompanyCode((String) object);
        return;
      default:
        return;
    }
  }

  /**
   * Kinds 17 and 18 load the app skin's background logo and logo, stored as Base64 PNG.
   */
  @Override
  public Bitmap h() {
    String key;
    switch (this.kind) {
      case 17:
        key = "app_skin.theme.background_logo_image";
        break;
      case 18:
        key = "app_skin.theme.logo_image";
        break;
      default:
        return null;
    }
    String encoded = PersistenceManager.getString(key);
    if (encoded == null) {
      return null;
    }
    byte[] data = Base64.decode(encoded, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  /**
   * Kind 28: the result of choosing the call's preferred camera; a failure is logged.
   */
  @Override
  public void onCameraChanged(int cameraId, String error) {
    if (this.kind == 28 && error != null) {
      Logger2.warning("InputManager", "Failed to set preferred camera. [cameraId = '" + cameraId + "'; error = '" + error + "']");
    }
  }
}
