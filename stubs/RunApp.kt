// Stand-in for the device, for a person to try the app: mvn test -Dtest=RunApp -Dseed=<file.sql>
// starts the Supabase stand-in, runs the seed file against its database, starts MainActivity under
// Robolectric and, once the first round of data has come, taps each tab, prints its texts and
// saves it as target/screens/<tab>.png.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.quararo.cloud.Screen
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        SupabaseStub.start()
        System.getProperty("seed")?.let { SupabaseStub.sql("runscript from ?", it) }
        val activity = Screen.launch()
        File("target/screens").mkdirs()
        for (tab in listOf("Overview", "Devices", "Alerts")) {
            Screen.tap(activity, tab)
            println("== $tab\n" + Screen.texts(activity).joinToString("\n"))
            val view = activity.window.decorView
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target/screens/${tab.lowercase()}.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Screen.close()
        SupabaseStub.stop()
    }
}
