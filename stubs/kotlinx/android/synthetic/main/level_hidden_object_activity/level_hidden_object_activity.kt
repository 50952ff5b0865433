// Stand-in for the view properties that the Kotlin Android Extensions plugin generated for
// layout level_hidden_object_activity (kotlinx.android.synthetic): each is a findViewById of its id.
package kotlinx.android.synthetic.main.level_hidden_object_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView
import com.tortavia.rozonline.R

val Activity.banner: ImageView get() = findViewById(R.id.banner)
val Activity.InstructionName: TextView get() = findViewById(R.id.InstructionName)
val Activity.cardInstruction: MaterialCardView get() = findViewById(R.id.cardInstruction)
