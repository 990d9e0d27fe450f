/*
 * Callbacks the update view model makes into its hosting screen.
 */
package tv.updater.apkupdate2

interface UpdateListener {
    fun onDownloadRequested();
    fun cancelAndClose();
    fun openAppSettings();
    fun installDownloadedApk(filePath: String);
}
