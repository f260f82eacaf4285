package ly.img.android.pesdk.kotlin_extension

/** This value, or [min] when it is smaller. */
fun Int.butMin(min: Int) = if (this < min) min else this
