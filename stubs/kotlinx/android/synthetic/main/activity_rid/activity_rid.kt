// Stand-in for the kotlinx.android.synthetic views that the Kotlin Android Extensions plugin
// generated from res/layout/activity_rid.xml: each property finds its view by id.
package kotlinx.android.synthetic.main.activity_rid

import android.app.Activity
import com.tortavia.rozonline.R

val Activity.block_description: android.widget.TextView get() = findViewById(R.id.block_description)
val Activity.block_description2: android.widget.TextView get() = findViewById(R.id.block_description2)
val Activity.setting: android.widget.ImageView get() = findViewById(R.id.setting)
