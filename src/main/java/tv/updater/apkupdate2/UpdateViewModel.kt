/*
 * Holds the update screen's observable state as LiveData, which the data-bound layout reads
 * through the getters, and runs the download through FileDownloader. reset, resetAndStop,
 * startDownload and the three show methods each set every visibility flag, so the loading panel,
 * update prompt, error and permission error are switched as a set. startDownload keeps the
 * returned Job so cancelDownload and resetAndStop can cancel it. Completion asks the listener to
 * install filePath, a failure shows the error dialog with its message, and progress updates feed
 * progress. While listener is null, those requests are dropped.
 */
package tv.updater.apkupdate2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job
import tv.updater.FileDownloader

class UpdateViewModel: ViewModel() {

    /**
     * The initial values show the loading panel with empty text and zero progress before any
     * method runs.
     */
    private val title = MutableLiveData<String>().apply { value = "" }
    private val text = MutableLiveData<String>().apply { value = "" }
    private val progress = MutableLiveData<Int>().apply { value = 0 }
    private val loadingVisible = MutableLiveData<Boolean>().apply { value = true }
    private val updatePromptVisible = MutableLiveData<Boolean>().apply { value = false }
    private val errorVisible = MutableLiveData<Boolean>().apply { value = false }
    private val permissionErrorVisible = MutableLiveData<Boolean>().apply { value = false }
    private val dialogVisible = MutableLiveData<Boolean>().apply { value = false }
    private var downloadJob: Job? = null
    private val downloader = FileDownloader();

    var downloadUrl : String = "";
    var filePath : String = "";
    /**
     * This starts true so the host's first onStart begins the update flow.
     */
    var startPending = true;

    var loadingTitle: String = ""

    var listener: UpdateListener? = null;

    fun getTitle(): MutableLiveData<String> {
        return title
    }

    fun getText(): MutableLiveData<String> {
        return text
    }

    fun getProgress(): MutableLiveData<Int> {
        return progress
    }

    fun getLoadingVisible(): MutableLiveData<Boolean> {
        return loadingVisible
    }

    fun getUpdatePromptVisible(): MutableLiveData<Boolean> {
        return updatePromptVisible
    }

    fun getErrorVisible(): MutableLiveData<Boolean> {
        return errorVisible
    }

    fun getPermissionErrorVisible(): MutableLiveData<Boolean> {
        return permissionErrorVisible
    }

    fun getDialogVisible(): MutableLiveData<Boolean> {
        return dialogVisible
    }

    /**
     * The listener is asked first; if it starts a download synchronously, these assignments run
     * afterwards and still leave the loading panel shown with progress at 0.
     */
    fun reset() {
        listener?.onDownloadRequested()

        title.value = loadingTitle
        text.value = ""
        progress.value = 0
        loadingVisible.value = true
        errorVisible.value = false
        updatePromptVisible.value = false
        permissionErrorVisible.value = false
        dialogVisible.value = false
    }

    fun resetAndStop() {
        // A download still running is stopped before the new one is requested.
        downloadJob?.cancel()
        listener?.onDownloadRequested()

        title.value = loadingTitle
        text.value = ""
        progress.value = 0
        loadingVisible.value = true
        errorVisible.value = false
        updatePromptVisible.value = false
        permissionErrorVisible.value = false
        dialogVisible.value = false
    }

    /**
     * Shows the error panel inside the dialog and hides the loading panel.
     */
    fun showErrorDialog(title: String, text: String) {
        this.title.value = title
        this.text.value = text
        loadingVisible.value = false
        errorVisible.value = true
        updatePromptVisible.value = false
        permissionErrorVisible.value = false
        dialogVisible.value = true
    }

    fun showPermissionError(title: String, text: String) {
        this.title.value = title
        this.text.value = text
        loadingVisible.value = false
        errorVisible.value = false
        updatePromptVisible.value = false
        permissionErrorVisible.value = true
        dialogVisible.value = true
    }

    fun showUpdatePrompt(title: String, text: String) {
        this.title.value = title
        this.text.value = text
        loadingVisible.value = false
        errorVisible.value = false
        updatePromptVisible.value = true
        permissionErrorVisible.value = false
        dialogVisible.value = true
    }
    fun openAppSettings() {
        listener?.openAppSettings()
    }



    /**
     * Cancelling leaves the panels unchanged.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
    }

    /**
     * Progress is not reset here, so a restarted download shows the old value until the first
     * progress callback arrives.
     */
    fun startDownload() {
        title.value = loadingTitle
        text.value = ""
        loadingVisible.value = true
        errorVisible.value = false
        updatePromptVisible.value = false
        permissionErrorVisible.value = false
        dialogVisible.value = false

        // Any earlier job reference is replaced, so cancelDownload reaches only the latest
        // download.
        downloadJob = downloader.startDownloadFile(downloadUrl, filePath, {
            listener?.installDownloadedApk(filePath);
        }, {
            showErrorDialog("Error update", it)
        }, {
            progress.value = it;
        });
    }

    /**
     * Hands closing to the host, which cancels the download and finishes its activity.
     */
    public fun requestClose() {
        listener?.cancelAndClose();
    }
}
