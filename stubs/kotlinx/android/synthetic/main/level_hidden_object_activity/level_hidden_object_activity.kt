// Stand-in for the views that the Kotlin Android Extensions plugin generated for the layout
// level_hidden_object_activity: each property finds its view by id. Only those that the code uses.
package kotlinx.android.synthetic.main.level_hidden_object_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView
import com.tortavia.rozonline.R

val Activity.banner: ImageView get() = findViewById(R.id.banner)

val Activity.InstructionName: TextView get() = findViewById(R.id.InstructionName)

val Activity.cardInstruction: MaterialCardView get() = findViewById(R.id.cardInstruction)
