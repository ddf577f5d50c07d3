package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds an ffmpeg command line as one string with one argument per line, so an argument may
 * contain spaces but not a newline. It is parcelled as that single string.
 */
public class CmdModel implements Parcelable {
    private String command;

    private CmdModel(String cmd) {
        command = cmd;
    }

    public static final Creator<CmdModel> CREATOR = new CmdModel.ParcelCreator();

    public static final class Builder {
        StringBuilder buffer = new StringBuilder();

        /**
         * Adds a parameter name: appends a new line, prepends a dash
         * if missing, and then the trimmed parameter name.
         */
        public final Builder addArg(String param) {
            if (param != null) {
                buffer.append("\n");
                if (!param.startsWith("-")) {
                    buffer.append("-");
                }
                buffer.append(param.trim());
            }
            return this;
        }

        /**
         * Adds an extra value on its own line, trimmed, without a dash.
         * ex:   ffmpeg ...    -i  "a.input"    "another.mp3"
         */
        public final Builder addValue(String param) {
            if (param != null) {
                buffer.append("\n");
                buffer.append(param.trim());
            }
            return this;
        }

        /**
         * Adds an option (dash prepended if missing) followed by its value on the next line.
         */
        public final Builder addOption(String option, String param) {
            if (option != null) {
                buffer.append("\n");
                if (!option.startsWith("-")) {
                    buffer.append("-");
                }
                buffer.append(option.trim()).append("\n").append(param == null ? null : param.trim());
            }
            return this;
        }

        public final CmdModel build() {
            // The trim drops the newline that the first add call writes in front. For example,
            // addArg("i").addValue("a.mp3") buffers "\n-i\na.mp3" and builds "-i\na.mp3".
            return new CmdModel( buffer.toString().trim() );
        }
    }

    protected CmdModel( Parcel in ) {
        command = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public final ArrayList<String> getArgs() {
        // Splitting on newline gives one element per argument. The copy is a resizable list, so
        // callers can insert in front. An empty command gives a list holding one empty string, not
        // an empty list.
        return new ArrayList<>( Arrays.asList( command.split( "\n" ) ) );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( command );
    }

    static final class ParcelCreator implements Parcelable.Creator<CmdModel> {
        @Override
        public final CmdModel createFromParcel( Parcel source ) {
            return new CmdModel( source);
        }

        @Override
        public final CmdModel[] newArray( int size ) {
            return new CmdModel[size];
        }
    }
}
