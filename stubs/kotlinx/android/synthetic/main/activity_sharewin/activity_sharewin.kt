// Stand-in for the view properties that the Kotlin Android Extensions plugin generated from
// res/layout/activity_sharewin.xml (the plugin no longer exists): each is a findViewById.
package kotlinx.android.synthetic.main.activity_sharewin

import android.app.Activity
import com.tortavia.rozonline.R

/**
 * Every access runs findViewById again, while code that the plugin compiled inside an activity
 * looked each view up once and then took it from a per-activity cache.
 */
val Activity.cv_group1: androidx.cardview.widget.CardView get() = findViewById(R.id.cv_group1)
val Activity.cv_group2: androidx.cardview.widget.CardView get() = findViewById(R.id.cv_group2)
val Activity.cv_group3: androidx.cardview.widget.CardView get() = findViewById(R.id.cv_group3)
val Activity.iv_done_g1: android.widget.ImageView get() = findViewById(R.id.iv_done_g1)
val Activity.iv_done_g2: android.widget.ImageView get() = findViewById(R.id.iv_done_g2)
val Activity.iv_done_g3: android.widget.ImageView get() = findViewById(R.id.iv_done_g3)
val Activity.iv_share_g1: android.widget.ImageView get() = findViewById(R.id.iv_share_g1)
val Activity.iv_share_g2: android.widget.ImageView get() = findViewById(R.id.iv_share_g2)
val Activity.iv_share_g3: android.widget.ImageView get() = findViewById(R.id.iv_share_g3)
val Activity.text_wg1: android.widget.TextView get() = findViewById(R.id.text_wg1)
val Activity.text_wg2: android.widget.TextView get() = findViewById(R.id.text_wg2)
val Activity.text_wg3: android.widget.TextView get() = findViewById(R.id.text_wg3)
val Activity.desc_share: android.widget.TextView get() = findViewById(R.id.desc_share)
val Activity.title_share: android.widget.TextView get() = findViewById(R.id.title_share)
val Activity.iv_banner: crop.CropImageView get() = findViewById(R.id.iv_banner)
val Activity.btnSubmit: android.widget.Button get() = findViewById(R.id.btnSubmit)
val Activity.mainBottomRelative: android.widget.FrameLayout get() = findViewById(R.id.mainBottomRelative)
val Activity.pbar: android.widget.ProgressBar get() = findViewById(R.id.pbar)
