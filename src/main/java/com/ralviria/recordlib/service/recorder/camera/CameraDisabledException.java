package com.ralviria.recordlib.service.recorder.camera;

/**
 * The camera is disabled by the device policy.
 */
public class CameraDisabledException extends Exception {
}
