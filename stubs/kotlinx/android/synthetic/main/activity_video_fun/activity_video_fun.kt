// Stand-in for the view properties that the Kotlin Android Extensions plugin generated for
// res/layout/activity_video_fun.xml (the plugin is gone): each is a findViewById of its id.
package kotlinx.android.synthetic.main.activity_video_fun

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.card.MaterialCardView
import com.tortavia.rozonline.R

val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val Activity.InstructionName: TextView get() = findViewById(R.id.InstructionName)
val Activity.cardInstruction: MaterialCardView get() = findViewById(R.id.cardInstruction)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.llNodata: LinearLayout get() = findViewById(R.id.llNodata)
val Activity.nodata: TextView get() = findViewById(R.id.nodata)
