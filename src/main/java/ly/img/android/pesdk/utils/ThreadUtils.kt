package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

object ThreadUtils {
  /**
   * The threads are daemons, so queued work never keeps the JVM alive.
   */
  private val workers = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
  private val waiting = ConcurrentHashMap<String, ReplaceThreadRunnable>()

  private val isMainThread get() = Looper.myLooper() == Looper.getMainLooper()

  @JvmStatic
  fun runAsync(block: () -> Unit) {
    workers.execute(block)
  }

  /** Runs at once on the main thread, or posts it to the main looper from any other. */
  @JvmStatic
  fun runOnMainThread(runnable: MainThreadRunnable) {
    // On the main thread it runs before this returns; from other threads it runs later.
    if (isMainThread) runnable.run() else Handler(Looper.getMainLooper()).post(runnable::run)
  }

  /** Runs the block on the main thread and waits for its value. */
  @JvmStatic
  fun <T> syncWithMainThread(block: () -> T): T {
    // Run directly on the main thread: waiting there for a task posted to the main looper would
    // never end.
    if (isMainThread) return block()
    val task = FutureTask(block)
    Handler(Looper.getMainLooper()).post(task)
    // This blocks the caller; an exception from the block arrives wrapped in an
    // ExecutionException.
    return task.get()
  }

  fun interface MainThreadRunnable {
    fun run()
  }

  /** A worker task of one name: a newer one replaces one of that name that still waits to run. */
  abstract class ReplaceThreadRunnable(private val name: String) : Runnable {
    fun invoke() {
      // Only the first put schedules a worker. Later invokes before it starts replace the stored
      // task, and the worker runs whatever is stored then. After removal, the next invoke
      // schedules again.
      if (waiting.put(name, this) == null) runAsync { waiting.remove(name)?.run() }
    }
  }
}
