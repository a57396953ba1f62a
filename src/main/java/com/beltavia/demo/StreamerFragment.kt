/*
 * Hosts a back-facing camera child fragment and toggles a live stream from one button.
 * onViewCreated asks the camera fragment asynchronously for a camera and streamer. onClick either
 * stops the stream and posts a stop notice, or requests a stream and starts it with this fragment
 * as the callback target. The start callback shows the stream id, stores it in top-level variables
 * and registers it with the backend. isLoading and isStreaming are observed properties whose hooks
 * update the views, so they may only be set while the fragment's view exists.
 */
package com.beltavia.demo

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.beltavia.Extra.CustomDialog
import com.beltavia.Extra.Utility
import com.beltavia.Model.UploadBroadcastingModel
import com.beltavia.R

import io.gartarex.FKCamera
import io.gartarex.FKCameraFragment
import io.gartarex.FKError
import io.gartarex.FKStream
import io.gartarex.FKStreamer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] that will manage its own streaming camera.
 */
class StreamerFragment : Fragment(), View.OnClickListener, FKStreamer.StreamingCallback {

    private lateinit var camera: FKCamera
    private lateinit var streamer: FKStreamer
    private lateinit var cameraFragment: FKCameraFragment
    private val sTAG = "StreamerFragment"

    /**
     * Every assignment reruns the hook, even with an unchanged value. While true, the progress bar
     * shows and the button is disabled, so a second tap cannot start another request.
     */
    var isLoading: Boolean by observing(false, didSet = {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = if (isLoading) View.VISIBLE else View.GONE
        view!!.findViewById<Button>(R.id.button).isEnabled = !isLoading
    })

    /**
     * Changes only the button label. onClick branches on streamer.isStreaming, not on this flag.
     */
    var isStreaming: Boolean by observing(false, didSet = {
        view!!.findViewById<Button>(R.id.button).setText(if (isStreaming) R.string.stop_streaming else R.string.start_streaming)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_streamer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Create & configure camera fragment
        cameraFragment = FKCameraFragment.Builder().setCameraPosition(FKCamera.Position.BACK).build()
        // camera and streamer are assigned only when no error is reported. On error the button is
        // disabled, and until they arrive onClick does nothing.
        cameraFragment.getCameraAsync { camera, streamer, error ->
            if (error != null) {
                Toast.makeText(view.context, "Error: $error", Toast.LENGTH_LONG).show()
                this@StreamerFragment.view!!.findViewById<Button>(R.id.button).isEnabled = false
            } else {
                this.camera = camera!!
                this.streamer = streamer!!
            }
        }

        // Add camera fragment
        childFragmentManager.beginTransaction().add(R.id.fragmentContainer, cameraFragment).commit()

        this.view!!.findViewById<Button>(R.id.button).setOnClickListener(this)
        // The delegate's initial value fires no hook, so these assignments set the first label,
        // spinner visibility and button state.
        isStreaming = false
        isLoading = false
    }

    override fun onClick(v: View?) {
        // Taps are ignored until the async callback has assigned streamer, and ignored for good if
        // it reported an error.
        if (!::streamer.isInitialized) return
        if (streamer.isStreaming) {
            streamer.stopStreaming()
            isStreaming = false
            // Sends the id stored by the latest start callback. It is a top-level variable, so it
            // outlives this fragment instance.
            broadcasting_update(stremeid)
        } else {
            isLoading = true
            // isLoading stays true until the error branch below or onSteamWillStartUnless clears
            // it.
            streamer.requestStream(object : FKStreamer.RequestStreamCallback {
                override fun done(stream: FKStream?, e: FKError?) {
                    if (e != null) {
                        Toast.makeText(context, "Error: $e", Toast.LENGTH_LONG).show()
                        isLoading = false
                    } else {
                        streamer.startStreaming(stream!!, this@StreamerFragment)
                    }
                }
            })
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onSteamWillStartUnless(stream: FKStream?, error: FKError?) {
        isLoading = false
        // The id is shown and registered whenever a stream is passed, even if an error is passed
        // with it. isStreaming becomes true only when the error is null.
        if(stream!=null) {
            view!!.findViewById<TextView>(R.id.textViewStreamId).text = getString(R.string.stream_id, stream.id)
            stremeid = stream.id
            broadcasting_upload(stream.id)
        }

        if (error != null) {
            Toast.makeText(context, "Error: $error", Toast.LENGTH_LONG).show()
        } else {
            gLatestStream = stream
            isStreaming = true
        }
    }

    override fun onStreamDidStop(stream: FKStream?, error: FKError?) {
        // Clears the id text and resets both flags, whichever side ended the stream.
        view!!.findViewById<TextView>(R.id.textViewStreamId).text = ""

        if (error != null) Toast.makeText(context, "Error: $error", Toast.LENGTH_LONG).show()
        isLoading = false
        isStreaming = false
    }
    override fun onStreamingUpdateAvailable(error: Boolean) {}


    fun broadcasting_upload(id: String){

        val dialog = CustomDialog.showProgressDialog(activity)
        dialog.show()

        // Registers the stream id for the logged-in user with the flag "true". The other fields
        // come from values not declared in this class.
        val call = ApiUtils.apiService.registrationPost(Utility.getLoginId(activity), broadcastTitle, location, des, date, id,
            "true")
        call.enqueue(object : Callback<UploadBroadcastingModel> {
            @Throws(Exception::class)
            @SuppressLint("Assert")
            override fun onResponse(call: Call<UploadBroadcastingModel>, response: Response<UploadBroadcastingModel?>) {
                // The dialog is dismissed first on both response and failure, so the spinner does
                // not outlive the call.
                dialog.dismiss()
                val broadcastingModel = response.body()
                if (broadcastingModel != null) {
                    // Only a status of "200" is logged. Any other status produces no output.
                    if(broadcastingModel.getStatus().equals("200")){
                        Log.d("response","gh"+broadcastingModel.getMessage())
                    }
                } else {
                    assert(broadcastingModel == null)
                    Log.d("response","gh"+broadcastingModel?.getMessage())
                }
            }

            override fun onFailure(call: Call<UploadBroadcastingModel>, t: Throwable) {
                dialog.dismiss()
                Log.d("response","gh"+t.message)
            }

        })

    }

    fun broadcasting_update(id:String){
        val dialog: Dialog = CustomDialog.showProgressDialog(activity)
        dialog.show()
        val call =
            ApiUtils.apiService.stopStream(id, "false")
        call.enqueue(object : Callback<UploadBroadcastingModel> {
            @SuppressLint("Assert")
            override fun onResponse(
                call: Call<UploadBroadcastingModel>,
                response: Response<UploadBroadcastingModel?>
            ) {
                dialog.dismiss()
                val broadcastingModel: UploadBroadcastingModel? = response.body()

                // The safe call turns a null body into null.equals("200"), which is false, so
                // nothing is logged.
                if (broadcastingModel?.getStatus().equals("200")) {
                    Log.d("response", "gh" + broadcastingModel?.getMessage())
                }
            }

            override fun onFailure(call: Call<UploadBroadcastingModel>, t: Throwable) {
                dialog.dismiss()
                Log.d("response", "gh" + t.message)
            }
        })
    }


}

/**
 * Set on every start without an error. Nothing here clears it on stop.
 */
var gLatestStream : FKStream? = null

var stremeid = ""
