/*
 * Reads a whole file on a background thread, then on the main thread uploads the bytes as a JPEG
 * PUT through the shared HTTP client. The callback is cast to HttpRequestHelper.UploadTarget,
 * which supplies the URL and the response callback, so whatever is passed must implement it;
 * FileReadCallback declares nothing itself.
 */
package app.telribex.support

import android.os.AsyncTask
import android.util.Log
import com.mitenia.Request
import com.mitenia.RequestBody
import com.galravex.lib.network.net.HttpRequestHelper
import java.io.File
import java.io.FileInputStream

open class ReadFileTask : AsyncTask<File, Int, ByteArray?>{
    var callback: FileReadCallback? = null
    var errorMessage = "读取文件出错！"

    constructor(callback: FileReadCallback?) {
        this.callback = callback
    }

    interface FileReadCallback{

    }
    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg files: File?): ByteArray? {
        try {
            val file = files[0]
            val stream = FileInputStream(file)
            // The buffer is sized from the file length; any exception returns null, which
            // onPostExecute logs as an error.
            val b = ByteArray(file!!.length().toInt())
            stream.read(b)
            stream.close()
            return b
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)

    }

    override fun onCancelled() {
        super.onCancelled()
    }

    override fun onPostExecute(result: ByteArray?) {
        super.onPostExecute(result)
        if (callback != null) {
            // An empty file is treated like a read failure: nothing is sent and only errorMessage
            // is logged.
            if (result != null && result.isNotEmpty()) {
                val callback = callback as HttpRequestHelper.UploadTarget
                val body = RequestBody.Builder().contentType("image/jpeg")
                    .addParameter(result).build()
                val request = Request.Builder().url(callback.getUrl())
                    .removeHeader("device")
                    .put(body).build()
                HttpRequestHelper.mHttpClient.enqueue(request, callback.callback)
            } else {
                Log.e(SdkContext.logTag, errorMessage)
            }
        }
    }
}
