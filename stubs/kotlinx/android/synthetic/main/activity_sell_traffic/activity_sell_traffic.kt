// Stand-in for the kotlinx.android.synthetic views that the Kotlin Android Extensions plugin
// generated from res/layout/activity_sell_traffic.xml: each property finds its view by id.
package kotlinx.android.synthetic.main.activity_sell_traffic

import android.app.Activity
import com.tortavia.rozonline.R

val Activity.name_edittext: android.widget.EditText get() = findViewById(R.id.name_edittext)
val Activity.skype_edittext: android.widget.EditText get() = findViewById(R.id.skype_edittext)
val Activity.whatsapp_edittext: android.widget.EditText get() = findViewById(R.id.whatsapp_edittext)
val Activity.email_edittext: android.widget.EditText get() = findViewById(R.id.email_edittext)
val Activity.message_edittext: android.widget.EditText get() = findViewById(R.id.message_edittext)
