/*
 * Bridge that the shared code calls for platform services: API level, package name, orientation,
 * ads, language, review prompts, links, confirmation dialogs, purchases, toasts, permissions,
 * notifications and file scanning.
 */
package com.fenlavex.interfaces;

public interface Communicator {
    int getAPI();
    String getPackage();
    void postConstruct();
    void setOrientation(boolean portrait);
    void showInterstitial();
    void showBanners(boolean show);
    void loadBanner();

    String getLanguage();
    void askForReview();
    void openURL(String url);
    void confirm (final ConfirmInterface ci, final String message, final String title);
    /**
     * Products and permissions are identified by int codes whose meaning the implementer defines.
     */
    void purchaseItem(int id);
    String getProductDetails(int id);
    void showToast(final String message, boolean longLength);
    boolean gotPermission(final int permission);
    void requestPermission(final int permission);
    void setNotification(String title, String desc, int when);
    void cancelNotification();
    void scanFile(String path);

}
