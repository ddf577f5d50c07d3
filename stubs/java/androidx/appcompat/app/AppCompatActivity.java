// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose toolbar can become the action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    /**
     * Hands the toolbar to the platform setActionBar; unlike AppCompat, there is no
     * getSupportActionBar to read it back.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
