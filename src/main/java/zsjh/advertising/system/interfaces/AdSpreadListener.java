package zsjh.advertising.system.interfaces;

/**
 * Splash ad callbacks (AdSpreadManager, WebAdActivity). onAdClose may arrive on the splash timer
 * thread, not the main thread.
 */
public interface AdSpreadListener {
    void onAdDisplay();

    void onAdClose();

    void onAdClick();

    void onAdFailed(String message);
}
