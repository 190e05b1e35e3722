package controls;

/**
 * Sets the camera's exposure compensation.
 */
public interface ExposureController {
    void setExposure(float value);
}
