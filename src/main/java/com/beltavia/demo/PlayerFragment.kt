/*
 * Plays a live stream in an FKPlayerView and meters the viewer's airtime with a countdown.
 * onCreateView decodes the stream data from the "id" argument and the airtime in seconds from
 * "time", and initView fills the title and description views. Playback starts in onViewCreated and
 * is toggled by the button, and onPlayerWillPlay starts a CountDownTimer from time123 on success.
 * Stop paths set isCancelled, which the next tick reads to cancel the timer and send the seconds
 * left to the server, while running out sends "0" and offers a ticket purchase.
 */
package com.beltavia.demo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.beltavia.Activity.Dashboard
import com.beltavia.Extra.Utility
import com.beltavia.Fragment.LiveBroadcastingvideo
import com.beltavia.Model.LiveBroadcastingModel
import com.beltavia.Model.UpdateAirtimeModel
import com.beltavia.R

import io.gartarex.FKCamera
import io.gartarex.FKCameraFragment
import io.gartarex.FKError
import io.gartarex.FKPlayerView
import io.gartarex.FKStream
import io.gartarex.FKStreamer

import java.util.Locale
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerFragment : Fragment(), View.OnClickListener, FKPlayerView.Callback {
    private var tvvideofullfdiscription: TextView? = null
    private var tvVideodiscription: TextView? = null
    /**
     * Airtime left in milliseconds. It starts as the "time" argument times 1000, so "90" gives
     * 90000, and onTick overwrites it so a restart resumes from what is left.
     */
    var time123 :Long ?=null
    val minute: Long = 1000 * 60
    val millisInFuture:Long = (minute *1440)+ (minute *155)+50000
    val countDownInterval: Long =1000
    private var videoname: TextView? = null
    private var totalview: TextView? = null
    private var bottomt2: RelativeLayout? = null
    private var bottomlist: RelativeLayout? = null
    private var devider: View? = null
    private var share: ImageView? = null
    private var vote: ImageView? = null
    private var back: ImageView? = null
    private var header: RelativeLayout? = null
    private var buttonpanel: LinearLayout? = null
    private var videoView: FKPlayerView? = null
    private var image: ImageView? = null
    internal lateinit var data: LiveBroadcastingModel.Data
    private var videoid: String? = null
    var id1:String?=null
    private var act : Activity? =null
    /**
     * The block passed to observing shows the progressBar while isLoading is true and hides it
     * otherwise. It dereferences view, so isLoading may only change while the fragment's view
     * exists.
     */
    var isLoading: Boolean by observing(false) {
        val bar = view!!.findViewById<ProgressBar>(R.id.progressBar)
        bar.visibility = (if (isLoading) View.VISIBLE else View.GONE)
      }
    var isPlaying: Boolean by observing(false) {
    }
    private var camera: FKCamera? = null
    private var streamer: FKStreamer? = null
    private var cameraFragment: FKCameraFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_player, container, false)
        val bundle = arguments!!
        val gson = Gson()
        val dataJson = bundle.getString("id")
        act = activity
        var time =bundle.getString("time")
        time123 = time.toLong()*1000
        Log.d("devlog","${time123}")
        // id1 is the login id sent with every airtime update, and selectCountyList and
        // selectCountyList1 require it to be non-null.
        id1 =Utility.getLoginId(activity)
        data = gson.fromJson(dataJson,LiveBroadcastingModel.Data::class.java)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        back =view.findViewById(R.id.back) as ImageView
        back!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                videoView?.stop()
                // The next onTick sees this flag, cancels the countdown and reports the seconds
                // left.
                isCancelled =true
                (activity as? Dashboard)?.openDrawer()

            }

        })
        header =view.findViewById(R.id.header) as RelativeLayout
        buttonpanel =view.findViewById(R.id.buttonpanel) as LinearLayout
        // The button is handled by this fragment's onClick, which toggles playback.
        view.findViewById<View>(R.id.button).setOnClickListener(this)
        videoView =view.findViewById(R.id.videoView) as FKPlayerView

        totalview =view.findViewById(R.id.totalview) as TextView

        vote =view.findViewById(R.id.vote) as ImageView
        share =view.findViewById(R.id.share) as ImageView
        videoname =view.findViewById(R.id.videoname) as TextView
        videoname!!.text =data.title
        bottomlist =view.findViewById(R.id.bottomlist) as RelativeLayout
        bottomt2 =view.findViewById(R.id.bottomt2) as RelativeLayout
        devider =view.findViewById(R.id.devider) as View
        tvVideodiscription =view.findViewById(R.id.tvVideodiscription) as TextView
        // The description is HTML, so it is rendered rather than shown raw, and both the short and
        // full description views get the same text.
        tvVideodiscription!!.text=Html.fromHtml(data.des)
        videoid =data.stream_id
        tvvideofullfdiscription=view.findViewById(R.id.tvvideofullfdiscription) as TextView
        tvvideofullfdiscription!!.text=Html.fromHtml(data.des)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoView?.setPlayerListener(this)
        val streamId = data.stream_id
        videoView?.play(streamId.toString())
        // These resets run here, not in onCreateView, because the isLoading block needs the view
        // that is only attached after onCreateView returns.
        isLoading = false
        isPlaying = false
    }

    override fun onClick(v: View?) {
        // Stops when playing. Otherwise it plays again unless the stream id is empty, showing the
        // spinner until onPlayerWillPlay clears isLoading.
        if (isPlaying) {
            videoView?.stop()
            isCancelled =true
            isLoading = false
            isPlaying = false
        } else {
            val streamId = data.stream_id
            if (streamId.isEmpty()) {
                return
            }
            isLoading = true
            videoView?.play(streamId.toString())
        }
    }
    /**
     * Playback is only marked as playing and metered when the player reports no error. An error
     * also raises isCancelled, so a countdown left running stops on its next tick.
     */
    override fun onPlayerWillPlay(stream: FKStream?, error: FKError?) {
        isLoading = false
        if (error != null) {
            isPlaying = false
            isCancelled =true
            return
        }
        isPlaying = true
        // one countdown, resumed from the time left when play follows a stop
        countdown?.cancel()
        countdown = timer(time123!!,countDownInterval).start()
        isCancelled =false

    }

    /**
     * Set by back, the stop button, a player error and onDestroyView, and cleared once a new
     * countdown starts. Only onTick reads it, so a stop is acted on up to one interval later.
     */
    private var isCancelled =false
    private var countdown: CountDownTimer? = null
    /**
     * Stopping here with the flag set makes a running countdown cancel itself and report the
     * remaining airtime after the view is gone.
     */
    override fun onDestroyView() {
        videoView?.stop()
        isCancelled =true
        super.onDestroyView()

    }
    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            /**
             * Example: a countdown started from 30000 ms is stopped, and the next tick arrives
             * with 17900 ms left. time123 becomes 17900, timeString gives "17", and because
             * isCancelled is set the timer cancels and selectCountyList1 sends "17".
             */
            override fun onTick(millisUntilFinished: Long) {
                time123 = millisUntilFinished
                val  number = timeString(millisUntilFinished)
                Log.d("devlog",""+number)

                if (isCancelled) {
                    cancel()
                    selectCountyList1(number)
                } else {
                    Log.d("devlog",""+number)
                }
            }
            /**
             * At zero the stream is stopped, and "0" is reported through selectCountyList, which
             * also prompts the user to buy airtime.
             */
            override fun onFinish() {
                time123 = 0

             videoView?.stop()
                Toast.makeText(activity, "Please buy Airtime", Toast.LENGTH_LONG).show()
                selectCountyList("0")

            }
        }
    }

    /**
     * Whole seconds, truncated and padded to at least two digits: 5000 ms gives "05" and 125000 ms
     * gives "125".
     */
    private fun timeString(millisUntilFinished: Long): String {
        return String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
    }

    /**
     * Sends the login id and a remaining-airtime value to Airtimeupdte. When the response status
     * is "200" it shows an alert whose YES button opens the tickets screen.
     */
    fun selectCountyList(id :String){
        ApiUtils.apiService.Airtimeupdte(id1!!,id).enqueue(object : Callback<UpdateAirtimeModel> {
            @SuppressLint("Assert")
            override fun onResponse(call: Call<UpdateAirtimeModel>, response: Response<UpdateAirtimeModel>) {
                var data1 = response.body() as UpdateAirtimeModel
                    if (data1.status=="200"){
                        Log.d("response","gh"+data1.message)
                        // If activity is null because the fragment was detached before the
                        // response arrived, activity!! throws and the catch prints the error
                        // instead of showing the dialog.
                        try{
                            val builder= AlertDialog.Builder(activity!!)
                            builder.setTitle("!Alert")
                            builder.setMessage("Your Airtime is finish please buy to watch video")
                            builder.setPositiveButton("YES"){dialog, which ->
                                LiveBroadcastingvideo.openTickets(Dashboard.fragmentManager)
                            }
                            val dialog: AlertDialog = builder.create()
                            dialog.show()
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
            }

            override fun onFailure(call: Call<UpdateAirtimeModel>, t: Throwable) {
                Log.d("response", "gh"+t.message)
            }


        })

    }
    /**
     * Same update call as selectCountyList, used when playback is stopped early. It only logs the
     * result and shows no dialog.
     */
    fun selectCountyList1(id: String){
        ApiUtils.apiService.Airtimeupdte(id1!!,id).enqueue(object : Callback<UpdateAirtimeModel> {
            @SuppressLint("Assert")
            override fun onResponse(call: Call<UpdateAirtimeModel>, response: Response<UpdateAirtimeModel>) {
                var data1 = response.body() as UpdateAirtimeModel
                if (data1.status=="200"){
                    Log.d("response","gh"+data1.message)
                }
            }

            override fun onFailure(call: Call<UpdateAirtimeModel>, t: Throwable) {
                Log.d("response", "gh"+t.message)
            }
        })

    }
}

/**
 * Shows a short toast with this Context.
 */
fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
