package ly.img.android.pesdk.annotations

/** Marks an object that holds event names. */
@Target(AnnotationTarget.CLASS)
annotation class ImglyEvents

/** Marks a method that the event accessors call when the named event is dispatched. */
@Target(AnnotationTarget.FUNCTION)
annotation class OnEvent(val value: String, val doInitCall: Boolean)
