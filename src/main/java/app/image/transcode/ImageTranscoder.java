package app.image.transcode;

import android.graphics.ColorSpace;

import imagedata.EncodedImage;

import imagedecoding.ImageDecodeOptions;

import transcodeconfig.TranscodeParams;

import transcodeconfig.TranscodeOptions;

import transcoderesults.TranscodeResult;

import imageformats.ImageFormatSpec;

/**
 * Contract for one transcoding backend. Its checks go from coarse to fine: isSupported looks only
 * at the format, and canTranscode also looks at the concrete image, parameters and options.
 * transcode also takes decode options and a target color space, which neither check receives, so
 * neither can reject a request on those grounds.
 */
public interface ImageTranscoder {

  /**
   * Gets the name of the image transcoder.
   *
   * @return the name
   */
  String getName();

  /**
   * Determines whether the image transcoder supports the given image format.
   *
   * @param imageFormatSpec the image format specification
   * @return whether the image transcoder supports the given image format
   */
  boolean isSupported(ImageFormatSpec imageFormatSpec);

  /**
   * Determines whether transcoding can be performed using the specified encoded image,
   * transcode parameters and options.
   *
   * @param encodedImage     the encoded image
   * @param transcodeParams  the transcode parameters
   * @param transcodeOptions the transcode options
   * @return whether transcoding can be performed
   */
  boolean canTranscode(EncodedImage encodedImage, TranscodeParams transcodeParams,
                       TranscodeOptions transcodeOptions);

  /**
   * Transcodes the specified encoded image using the specified transcode
   * parameters, decode options and target color space.
   *
   * @param encodedImage       the encoded image
   * @param decodeOptions      the image decode options
   * @param transcodeParams    the transcode parameters
   * @param transcodeOptions   the transcode options
   * @param targetColorSpace   the target color space
   * @return the transcode result
   */
  TranscodeResult transcode(EncodedImage encodedImage, ImageDecodeOptions decodeOptions,
                            TranscodeParams transcodeParams, TranscodeOptions transcodeOptions,
                            ColorSpace targetColorSpace);
}
