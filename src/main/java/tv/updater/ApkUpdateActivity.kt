/*
 * Hosts the APK update screen: launchWithExtras puts a download URL and a follow-up activity name
 * into the intent, and onCreate reads them back to build an ApkUpdateFragment that writes to
 * packageName.apk in the first writable directory. After the activity is recreated, the existing
 * fragment is found again by its tag instead of building a new one. A back press cancels the
 * download. The permission result decides whether the fragment starts downloading, shows the
 * update prompt again or shows a permission error.
 */
package tv.updater

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import tv.updater.apkupdate2.ApkUpdateFragment
import java.io.File

class ApkUpdateActivity : AppCompatActivity() {

    // Downloads folder if writable, else the external cache, else the internal cache
    internal fun getSaveFilePath(fileName: String): String {
        val outputFile = if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .canWrite()
        )
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        else {
            // getExternalCacheDir can return null when external storage is unavailable; comparing
            // with true treats null as not writable before the !! below.
            if (getExternalCacheDir()?.canWrite() == true) {
                getExternalCacheDir()!!
            } else {
                cacheDir
            }
        }
        // With fileName app.apk and the internal cache chosen, the result is the cacheDir absolute
        // path plus /app.apk.
        return File(outputFile, fileName).absolutePath
    }

    /**
     * Kept as a field so onBackPressed and onRequestPermissionsResult can reach the fragment; it
     * is null until onCreate resolves it.
     */
    var updateFragment: ApkUpdateFragment? = null


    override fun onBackPressed() {
        // Default back handling runs first and may already finish the activity; the download is
        // cancelled afterwards.
        super.onBackPressed()
        updateFragment?.cancelDownload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.apk_update_activity)

        // A new instance always starts with a null field, so this lookup is what picks up a
        // fragment restored after recreation.
        if (updateFragment == null) {
            updateFragment =
                supportFragmentManager.findFragmentByTag("update_fragment") as ApkUpdateFragment?
        }
        if (updateFragment == null) {
            // Missing extras become empty strings rather than null.
            val url: String =
                intent?.extras?.getString(ApkUpdateFragment.getArgDownloadUrl()) ?: ""
            val filePath: String = getSaveFilePath(packageName + ".apk")
            val startActivityName: String =
                intent?.extras?.getString(ApkUpdateFragment.getArgStartActivity()) ?: ""
            updateFragment = ApkUpdateFragment.newInstance(url, filePath, startActivityName)

        }
        // The fragment is only added on first creation; after recreation the fragment manager has
        // already restored it under the same tag.
        if (savedInstanceState == null) {
            Log.e("updata", " a ${supportFragmentManager} ${updateFragment}")
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, updateFragment!!, "update_fragment")
                .commit()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for any other request code are ignored.
        if (requestCode == ApkUpdateFragment.getPermissionRequestCode()) {
            // An empty grantResults array, as from an interrupted request, falls through to the
            // branches below.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                /**
                 * 当用户单击**“允许**”此应用程序获得权限时，[grantResults]包含 [android.content.pm.PackageManager.PERMISSION_GRANTED]
                 */
                updateFragment?.startDownload()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                /**
                 * 当用户拒绝授予运行时权限时，[grantResults]包含[android.content.pm.PackageManager.PERMISSION_DENIED]
                 * 但是，如果选中了“下次不再询问”，则[ActivityCompat.shouldShowRequestPermissionRationale]返回false
                 */
                updateFragment?.showUpdatePrompt()
            } else {
                //当用户选中了“下次不再询问”时，此代码块将会执行
                updateFragment?.showPermissionError()
            }
        }
    }

    companion object {

        /**
         * 设置下载链接再跳转到升级界面
         * @param downloadUrl apk下载地址
         * @param activityName 升级结束后打开的Activity
         */
        @JvmStatic
        fun launchWithExtras(
            context: Context, downloadUrl: String, activityName: String

            ) {
            // The keys come from the fragment, so onCreate reads back exactly these two values.
            val intent = Intent(context, ApkUpdateActivity::class.java)
            intent.putExtra(ApkUpdateFragment.getArgDownloadUrl(), downloadUrl)
            intent.putExtra(ApkUpdateFragment.getArgStartActivity(), activityName)
            context.startActivity(intent)
        }

    }

}
