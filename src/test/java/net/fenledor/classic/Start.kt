package net.fenledor.classic

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Starts the app as its user would and shows its first screen: run with
// mvn -B -ntp test -Dtest=Start (outside the test run's name patterns).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun run() {
        val a = start()
        idle(2000)
        a.all().forEach { v -> println("${v.javaClass.simpleName} ${texts(v)}") }
        val root = a.window.decorView
        val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("target/start.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window: target/start.png")
    }
}
