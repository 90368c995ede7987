package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import co.zaldefen.app.bayaar.activities.ActivityBoarding;

/**
 * The start: from a fresh install the launcher screen checks the version and fetches the boarding
 * pages from the backend stand-in, then shows them. Run alone (README) it prints the screen and
 * its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void freshInstallShowsTheBoardingPagesTheBackendServes() throws Exception {
        Program program = new Program();
        program.start();
        ActivityBoarding boarding = program.until(ActivityBoarding.class);
        ViewPager pager = boarding.findViewById(R.id.fragment);
        program.until(() -> Program.texts(pager).contains("سفرهایت را برنامه‌ریزی کن"));
        assertEquals(3, pager.getAdapter().getCount());

        System.out.println("Showing: " + program.describe());
        View window = boarding.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File picture = new File(System.getProperty("user.dir"), "target/start.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
