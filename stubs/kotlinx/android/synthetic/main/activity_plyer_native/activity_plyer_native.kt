// Stand-in for the kotlinx.android.synthetic views that the Kotlin Android Extensions plugin
// generated from res/layout/activity_plyer_native.xml: each property finds its view by id.
package kotlinx.android.synthetic.main.activity_plyer_native

import android.app.Activity
import com.tortavia.rozonline.R

val Activity.video_preview: android.widget.ImageView get() = findViewById(R.id.video_preview)
val Activity.imgVideo: android.widget.ImageView get() = findViewById(R.id.imgVideo)
val Activity.video_surface: android.view.TextureView get() = findViewById(R.id.video_surface)
val Activity.video_surface_frame: android.widget.FrameLayout get() = findViewById(R.id.video_surface_frame)
val Activity.animationView: com.airbnb.lottie.LottieAnimationView get() = findViewById(R.id.animationView)
val Activity.progressBar: android.widget.ProgressBar get() = findViewById(R.id.progressBar)
val Activity.progressBarApi: android.widget.ProgressBar get() = findViewById(R.id.progressBarApi)
val Activity.videoRelative: android.widget.RelativeLayout get() = findViewById(R.id.videoRelative)
