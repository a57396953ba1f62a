/*
 * Shows a bottom-navigation screen that swaps a streamer fragment and a player fragment in one
 * container. onCreate copies the broadcast details from the launching intent into top-level
 * variables, then selects the streamer item so the streamer fragment appears first. Choosing the
 * player item fetches the live broadcasting list for the logged-in user, and the response callback
 * builds the player's arguments from those variables and the user's air time.
 */
package com.beltavia.demo

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.beltavia.Api.Apis
import com.beltavia.Extra.Utility
import com.beltavia.Model.LiveBroadcastingModel
import com.beltavia.R
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The player callback reads these shared values later, when its response arrives.
        des = intent.getStringExtra("des")
        date = intent.getStringExtra("date")
        location = intent.getStringExtra("location")
        broadcastTitle = intent.getStringExtra("title")
        // The listener must be set before the selection below, because setting selectedItemId is
        // what fires it and shows the first fragment.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.navigation_streamer


    }

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val navigation =  findViewById<BottomNavigationView>(R.id.navigation)
            // Reselecting the current tab does nothing once a fragment is shown
            if (navigation.selectedItemId == item.itemId) {
                // At startup the item may already be selected while no fragment exists yet, so the
                // check falls through and the fragment is still added.
                val manager = supportFragmentManager
                val hasFragment = manager.fragments.isNotEmpty()
                if (hasFragment) return false
            }

            when (item.itemId) {
                R.id.navigation_player -> {
                    // This activity's broadcast, with the user's air time as the live list passes it
                    Apis.getAPIService().getStreamBroadcastingList(Utility.getLoginId(this@MainActivity)).enqueue(object : Callback<LiveBroadcastingModel> {
                        override fun onResponse(call: Call<LiveBroadcastingModel>, response: Response<LiveBroadcastingModel>) {
                            val transaction = supportFragmentManager.beginTransaction()
                            val playerFragment = PlayerFragment()
                            playerFragment.arguments = Bundle().apply {
                                // The id argument is a JSON object string with keys title, des and
                                // stream_id.
                                putString("id", Gson().toJson(mapOf("title" to broadcastTitle, "des" to des, "stream_id" to stremeid)))
                                // Example: airtime "30" passes as "30", while an empty airtime, a
                                // missing user or a null body all give "1".
                                putString("time", response.body()?.user?.airtime?.ifEmpty { null } ?: "1")
                            }
                            transaction
                                .replace(R.id.fragmentContainer, playerFragment)
                                .commit()
                        }

                        // On failure nothing is replaced, so the previous fragment stays on
                        // screen.
                        override fun onFailure(call: Call<LiveBroadcastingModel>, t: Throwable) {}
                    })
                    return true
                }

                R.id.navigation_streamer -> {

                    val transaction = supportFragmentManager.beginTransaction()
                    val streamerFragment = StreamerFragment()
                    transaction
                        .replace(R.id.fragmentContainer, streamerFragment)
                        .commit()
                    return true
                }
            }
            // Any other item id returns false and leaves the selection unchanged.
            return false
        }
    }

}
