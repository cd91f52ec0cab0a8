package com.tallelio.Interfaces;

/**
 * Avisame cuando encuentre la primera posición.
 *
 */
public interface ListenToGps {
    /**
     * Carries no position; the implementer must read the fix itself.
     */
    void onFirstGpsSignalReceived();
}
