/*
 * Runs a self-update screen for an APK. It reads a download URL, a target file path and a
 * start-activity name from its arguments and hands them to UpdateViewModel. While started, it acts
 * as that view model's UpdateListener. On start, a pending request starts the download if
 * write-storage permission is granted, and otherwise shows the update prompt. When the download
 * completes, installDownloadedApk either installs through a shell command or opens the system
 * installer, then finishes the host activity. viewModel is assigned in onActivityCreated, which
 * onStart relies on because it runs later.
 */
package tv.updater.apkupdate2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import tv.updater.R
import tv.updater.apkupdate.ApkUpdateFragmentBinding
import java.io.File
import java.io.IOException

/**
 * Build it through newInstance so the arguments bundle holds the three keys that onCreate and
 * onActivityCreated read.
 */
class ApkUpdateFragment : Fragment(), UpdateListener {

    /**
     * Assigned in onCreateView and viewModel in onActivityCreated; reading either before then
     * throws because they are lateinit.
     */
    private lateinit var binding: ApkUpdateFragmentBinding;
    private lateinit var viewModel : UpdateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is stored in a companion field, so every instance shares it and the value from the
        // most recent onCreate wins; a missing argument becomes an empty string.
        startActivityName = arguments?.getString(ARG_START_ACTIVITY) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.apk_update_fragment, container, false );
        // Without a lifecycle owner, the layout's LiveData bindings would not update.
        binding.lifecycleOwner = this;
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun hasWritePermission(): Boolean {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun checkPermission(permission: String): Boolean {
        // activity!! throws if this is called while the fragment is detached.
        return ContextCompat.checkSelfPermission(activity!!, permission) ==
                PackageManager.PERMISSION_GRANTED
    }


    private fun requestWritePermission() {
        // The activity overload is used, so the grant result goes to the host activity's
        // onRequestPermissionsResult with request code 1, not to this fragment.
        ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
        )
    }

    /**
     * The view model's reset calls this; when permission is missing it only asks for it and starts
     * nothing.
     */
    override fun onDownloadRequested() {
        if(hasWritePermission()) {
            Log.e("update_fragment", "downloadApk")
            viewModel.startDownload()
        } else {
            requestWritePermission()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model outlives configuration changes, but these fields are reassigned from the
        // arguments each time; missing values become empty strings.
        viewModel = ViewModelProviders.of(this).get(UpdateViewModel::class.java)
        viewModel.downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""
        viewModel.filePath = arguments?.getString(ARG_FILE_PATH) ?: ""
        viewModel.loadingTitle = getString(R.string.update_title_loading)

        binding.setViewModel(viewModel);
    }

    override fun openAppSettings() {
        // Opens this app's system details page so the user can enable the storage permission by
        // hand.
        val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity?.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        Log.e("update_fragment", "onStart");
        // The listener is attached only between onStart and onStop, so view-model callbacks made
        // while the fragment is stopped are dropped.
        viewModel.listener = this
        // startPending starts true, so the first start acts on it; clearing it first makes each
        // pending request run once, and showPermissionError sets it again.
        if(viewModel.startPending) {
            viewModel.startPending = false;
            if(hasWritePermission()) {
                viewModel.startDownload();
            } else {
                showUpdatePrompt()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.listener = null
    }

    fun showPermissionError() {
        // Marking a start as pending makes the next onStart, for example after returning from
        // settings, re-check the permission.
        viewModel.startPending = true
        viewModel.showPermissionError(
                getString(R.string.update_title_need_update),
                getString(R.string.update_error_write_permition_disable)
        )

    }

    fun showUpdatePrompt() {
        viewModel.showUpdatePrompt(
                getString(R.string.update_title_need_update),
                getString(R.string.update_information_before_start_download_update)
        )
    }

    fun startDownload() {
        viewModel.startDownload()
    }

    fun cancelDownload() {
        viewModel.cancelDownload()
    }

    override  fun cancelAndClose() {
        viewModel.cancelDownload();
        activity?.finish();
    }

    fun launchInstaller(path: String) {
        val toInstall = File(path)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e( "update", "manualUpdate " + activity!!.packageName + ".provider")

            val apkUri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider", toInstall)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.data = apkUri
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        } else {
            val apkUri = Uri.fromFile(toInstall)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    override fun installDownloadedApk(path: String) {
        Log.e( "update_fragment", "updateAPK " + activity?.packageName )

        val packageName = activity!!.packageName

        // Pre-Lollipop builds holding INSTALL_PACKAGES install silently and relaunch the app
        if(checkPermission(Manifest.permission.INSTALL_PACKAGES) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Inside the sh -c script, "sh" fills $0, path fills $1 and the component fills
                // $2, so the path is passed as an argument rather than parsed as script text; for
                // package "a.b" and name "Main", the component is "a.b/a.b.Main".
                Runtime.getRuntime().exec(arrayOf(
                        "sh", "-c",
                        "pm install -r \"\$1\" && am start -n \"\$2\"",
                        "sh",
                        path,
                        "$packageName/$packageName." + startActivityName
                ))
            } catch (e: IOException) {
                // Only a failure to start the shell falls back to the installer; the process's
                // exit status is not checked.
                e.printStackTrace()
                launchInstaller(path);
            }
        } else {
            launchInstaller(path);
        }



        // The activity finishes right after the install is handed off, whichever path was taken.
        activity?.finish();
    }

    companion object {

        private val PERMISSION_REQUEST_CODE = 1
        private val ARG_DOWNLOAD_URL = "download_url"
        private val ARG_FILE_PATH = "file_path"
        private val ARG_START_ACTIVITY = "start_activity"

        /**
         * This is the companion-level copy that onCreate writes and installDownloadedApk reads.
         */
        private var startActivityName: String = ""

        /**
         * These expose the private argument keys and request code outside the class.
         */
        fun getArgDownloadUrl(): String {
            return ARG_DOWNLOAD_URL
        }

        fun getArgFilePath(): String {
            return ARG_FILE_PATH
        }

        fun getArgStartActivity(): String {
            return ARG_START_ACTIVITY
        }

        fun getPermissionRequestCode(): Int {
            return PERMISSION_REQUEST_CODE
        }


        fun newInstance(downloadUrl: String, filePath: String, startActivity: String): ApkUpdateFragment {
            val fragment = ApkUpdateFragment()
            val args = Bundle()
            args.putString(ARG_DOWNLOAD_URL, downloadUrl);
            args.putString(ARG_FILE_PATH, filePath);
            args.putString(ARG_START_ACTIVITY, startActivity);
            fragment.arguments = args
            return fragment;
        }
    }

}
