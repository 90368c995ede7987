// Stand-in for the old support library's AppCompatActivity (UCrop 2.2.0's UCropActivity extends it): only so the class loads and UCrop can start it by intent.
package android.support.v7.app;

/**
 * The superclass UCropActivity names. Its own screen never runs here: the crop activity is
 * answered with a result instead, as Android would after the user crops.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
