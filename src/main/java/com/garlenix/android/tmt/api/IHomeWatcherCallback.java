package com.garlenix.android.tmt.api;

/**
 * Обработчик нажатий кнопки "Домой"
 */

public interface IHomeWatcherCallback {
    /**
     * Implementations receive short and long presses as separate callbacks.
     */
    public void onHomePressed();
    public void onHomeLongPressed();
}
