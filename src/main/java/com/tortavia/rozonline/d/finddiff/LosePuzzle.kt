package com.tortavia.rozonline.d.finddiff

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound

/**
 * The screen shown when the lives of a find-the-difference stage ("curentlv") run out; OK
 * closes it.
 */
class LosePuzzle : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lose_puzzle)

        findViewById<TextView>(R.id.txtLose).text = getString(R.string.games2_lose_message, intent.getIntExtra("curentlv", 1))

        findViewById<TextView>(R.id.txtLoseOk).setOnClickListener {
            ClickSound(this).playSound()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
