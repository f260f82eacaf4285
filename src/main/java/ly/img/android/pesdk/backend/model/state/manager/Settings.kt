package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ly.img.android.Feature

/** A state that can be saved into a Parcel and copied. */
abstract class Settings<T : Settings<T>> : ImglyState(), Parcelable, Cloneable {
  public override fun clone(): Any = super.clone()
}

/**
 * Settings whose `value()` properties are written to a Parcel and read back, in the order they are
 * declared.
 */
abstract class ImglySettings(src: Parcel?) : Settings<ImglySettings>() {
  /**
   * Null for new settings; otherwise the parcelled values, read before any subclass value()
   * delegate is created.
   */
  private val restored: List<*>? = src?.readArrayList(javaClass.classLoader)
  private val values = ArrayList<Value<*>>()

  protected fun <T> value(default: T): ReadWriteProperty<Any?, T> {
    @Suppress("UNCHECKED_CAST")
    val value = Value(default, if (restored == null) default else restored[values.size] as T)
    values += value
    return value
  }

  open fun hasChanges() = hasNonDefaults()

  /**
   * Compared with equals, so a value equal to its default counts as unchanged.
   */
  open fun hasNonDefaults() = values.any { it.value != it.default }

  open fun isAllowedWithLicensed() = true

  fun hasFeature(feature: Feature) = feature.isLicensed

  /**
   * Written as one list; every value must be a type Parcel.writeList accepts.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(values.map { it.value })

  override fun describeContents() = 0

  /** A copy with values of its own, through the Parcel constructor: a shallow copy would share them. */
  override fun clone(): Any {
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    // Each subclass needs a public constructor taking one Parcel.
    return javaClass.getConstructor(Parcel::class.java).newInstance(parcel).also { parcel.recycle() }
  }

  private class Value<T>(val default: T, var value: T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = value
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      this.value = value
    }
  }
}
