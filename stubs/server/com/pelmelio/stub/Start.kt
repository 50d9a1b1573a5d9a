// The start: runs the stub server, points the control URL at it and launches the launcher activity
// under Robolectric, following the app to the screen it reaches. Not a test.
package com.pelmelio.stub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelmelio.app.ENV
import com.pelmelio.ui.BootActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val server = StubServer().start()
        ENV.CONTROL_URL = server.url
        var activity: Activity = Host.launch(BootActivity::class.java)
        while (true) activity = Host.next(3000) ?: break
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name} (target/start.png)")
    }
}
