/*
 * Splash screen that applies the saved locale, checks storage permissions, and opens
 * DashboardActivity 1800 ms after they are confirmed. On Android M and later, if either read or
 * write storage access is missing, both are requested with code 101. A denial shows a dialog that
 * can't be cancelled, and its button runs the check again. On those versions the dashboard opens
 * only after a grant, while older versions go straight to the delay.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class StartupActivity extends AppCompatActivity
{
    Handler delayHandler;
    private void openDashboardAfterDelay() {
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the launch if the activity is already finishing when the delay ends.
                if (!isFinishing()) {
                    startActivity(new Intent(StartupActivity.this, DashboardActivity.class));
                    finish();
                }
            }
        }, 1800);
    }
    private void checkPermissionsAndProceed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must already be held to skip the request. Below M, install-time
            // permissions make the check unnecessary.
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                openDashboardAfterDelay();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        }
        else {
            openDashboardAfterDelay();
        }
    }
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_startup);
        checkPermissionsAndProceed();
    }
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 101) {
            // Only the first result, the write permission, decides. An empty array, from an
            // interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Granted", "hurray");
                openDashboardAfterDelay();
            }
            else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle(getResources().getString(R.string.permission_text));
                builder.setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n").setCancelable(false).setPositiveButton("Let's Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Runs the check again, which asks for the permissions once more if they
                        // are still missing.
                        checkPermissionsAndProceed();
                    }
                }).show();
            }
        }
    }
}
