package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

/**
 * Receiver order is value, from, to, and the result truncates; for example, 90L.convert(SECONDS,
 * MINUTES) is 1.
 */
fun Long.convert(from: TimeUnit, to: TimeUnit) = to.convert(this, from)

/** The CREATOR a Parcelable class needs, from its Parcel constructor. */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
  override fun createFromParcel(source: Parcel) = create(source)
  override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
