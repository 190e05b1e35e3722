package app.image.transcode;

import imageformats.ImageFormatSpec;

/**
 * Besides the format, each creation receives the isEncodedImageFirst flag, whose effect is up to
 * the implementation.
 */
public interface ImageTranscoderFactory {

  /**
   * Creates the image transcoder for the specified image format.
   *
   * @param imageFormatSpec     the image format specification
   * @return the image transcoder
   */
  ImageTranscoder createImageTranscoder(ImageFormatSpec imageFormatSpec,
                                        boolean isEncodedImageFirst);
}
