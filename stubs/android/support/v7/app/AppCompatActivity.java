// Stand-in for the old support library's android.support.v7.app.AppCompatActivity, the superclass
// of uCrop 2.2.0's UCropActivity (uCrop 2.2.0 is built on the support library, which cannot sit
// beside androidx here: its resources clash with appcompat's). It lets UCropActivity's class and
// constants resolve so the crop can be requested; the crop screen itself does not run on it.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
