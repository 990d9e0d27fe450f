/*
 * Downloads a file over HTTP to a local path and reports progress and the outcome on the main
 * dispatcher. startDownloadFile launches a coroutine in a main-thread scope and runs loadFile on
 * the IO dispatcher. It then calls success if the returned string is empty, or error with that
 * string. loadFile catches its own exceptions and returns them as a message instead.
 */
package tv.updater

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileDownloader {

    /**
     * Each download runs in this scope, and the returned Job lets the caller cancel it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    internal suspend fun loadFile(
        urlString: String,
        savePath: String,
        progressCallback: (progress: Int) -> Unit
    ): String {
        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            val responseCode = connection.responseCode

            // Any status other than 200 ends here with a message, before the output file is
            // created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                val err = "No file to download. Server replied HTTP code: $responseCode"
                connection.disconnect()
                return err
            }

            val fileSize = connection.contentLength
            val inputStream = connection.inputStream
            val outputStream = FileOutputStream(savePath)

            val buffer = ByteArray(4096)
            var bytesRead: Int

            var totalBytesRead = 0
            try {
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    // Each chunk of up to 4096 bytes switches to Main, so progress callbacks run
                    // on the main thread in read order.
                    withContext(Dispatchers.Main) {
                        // Progress is a whole percent of the reported length, e.g. 2048 of 8192
                        // bytes gives 25. Without a length (-1, as in chunked replies) none is
                        // reported.
                        val progress = ((totalBytesRead.toFloat() / fileSize) * 100).toInt()
                        if (fileSize > 0) progressCallback(progress)
                    }
                }
            } catch (e: Exception) {
                // The finally block still closes both streams and the connection, but bytes
                // already written stay at savePath.
                return e.localizedMessage
            } finally {
                outputStream.close()
                inputStream.close()
                connection.disconnect()
            }

            // startDownloadFile treats an empty string as success.
            return ""
        } catch (e: IOException) {
            return "Error connect to server. ${e.localizedMessage}"
        } catch (e: Exception) {
            return e.localizedMessage
        }
    }

    fun startDownloadFile(
        url: String,
        savePath: String,
        success: () -> Unit,
        error: (String) -> Unit,
        progress: (progress: Int) -> Unit
    ): Job {
        return scope.launch {
            val errorMessage = withContext(Dispatchers.IO) { loadFile(url, savePath, progress) }
            if (errorMessage.isEmpty())
                success.invoke()
            else
                error.invoke(errorMessage)
        }
    }

}
