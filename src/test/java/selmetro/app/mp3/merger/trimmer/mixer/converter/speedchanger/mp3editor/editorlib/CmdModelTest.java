/*
 * Checks CmdModel.Builder's argument forms and its Parcelable round trip. A bare name gains one
 * leading dash, an option value is trimmed, an already dashed argument stays as given, and a plain
 * value keeps its inner spaces, each as its own list entry.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdModelTest {
    @Test
    public void builderFormsGiveOneArgumentPerLineAndSurviveAParcel() {
        CmdModel cmd = new CmdModel.Builder()
                .addArg("y")
                .addOption("i", " my song.mp3 ")
                .addArg("-vn")
                .addValue("out file.mp3")
                .build();
        assertEquals(Arrays.asList("-y", "-i", "my song.mp3", "-vn", "out file.mp3"), cmd.getArgs());

        Parcel parcel = Parcel.obtain();
        cmd.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(cmd.getArgs(), CmdModel.CREATOR.createFromParcel(parcel).getArgs());
    }
}
