/*
 * Starts the editor under Robolectric with native graphics, prints its view tree, and writes a PNG
 * of the window's decor view.
 */
package ly.img.android.pesdk.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: `mvn -q test -Dtest=StartEditor` opens the editor, prints its screen and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartEditor {
  private fun print(view: View, indent: String = "") {
    println("$indent${view.javaClass.simpleName}${(view as? TextView)?.let { " \"${it.text}\"" } ?: ""}")
    // Children are printed depth-first, each level indented two more spaces.
    if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
  }

  @Test
  fun start() {
    val root = startEditor().window.decorView
    // Runs pending main-looper tasks so the view tree is settled before printing.
    idle()
    print(root)
    val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(screenshot))
    // The path is relative to the working directory, and the target directory must already exist.
    File("target/editor.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screenshot: target/editor.png (${root.width}x${root.height})")
  }
}
