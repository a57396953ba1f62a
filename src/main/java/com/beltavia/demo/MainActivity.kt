package com.beltavia.demo

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.beltavia.R

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A missing extra throws, because these top-level values are non-null Strings.
        des = intent.getStringExtra("des")
        date = intent.getStringExtra("date")
        location = intent.getStringExtra("location")
        title1 = intent.getStringExtra("title")
        // The listener must be attached before selectedItemId is set, so that the selection below
        // loads StreamerFragment.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.navigation_streamer


    }

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val navigation =  findViewById<BottomNavigationView>(R.id.navigation)
            // Reselecting the current tab does nothing once a fragment is shown
            if (navigation.selectedItemId == item.itemId) {
                val manager = supportFragmentManager
                // On the first selection no fragment exists yet, so the initial tab still loads.
                val count = manager.fragments.isNotEmpty()
                if (count) return false
            }

            when (item.itemId) {
                R.id.navigation_player -> {
                    val transaction = supportFragmentManager.beginTransaction()
                    val playerFragment = PlayerFragment()
                    // Replace drops the previous fragment and adds no back stack entry, so each
                    // switch builds a fresh instance.
                    transaction
                        .replace(R.id.fragmentContainer, playerFragment)
                        .commit()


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
            // Returning false for unknown ids leaves the selection unchanged.
            return false
        }
    }

}
