package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import android.content.Context;
import android.util.Log;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the ffmpeg binary from raw resources into the app's private "bin" directory and runs
 * commands with it, blocking the calling thread until the process exits.
 */
public final class FfmpegExecutor {
    public String binaryPath;

    /**
     * Every construction replaces the installed file. If installation failed, it throws.
     */
    public FfmpegExecutor(Context c) throws IOException {
        binaryPath = installBinary( c, "editorlib");
        if (binaryPath == null) {
            throw new IOException("ffmpeg binary could not be installed");
        }
    }

    private int runProcess( List<String> commands, CommandRunner.CommandCallback listener, File workdir )
    throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder( commands );
        pb.directory( workdir );
        StringBuffer sb = new StringBuffer();

        // join the command into a single line for the callback
        for ( String cmd : commands )
        {
            sb.append(cmd);
            sb.append( ' ' );
        }

        if (listener != null) {
            listener.onOutput(sb.toString());
        }

        Process process = pb.start();
        // Both pipes are drained on their own threads while this thread waits. If they were not,
        // the process could block once a pipe buffer fills, and waitFor would not return.
        StreamPumpThread err = new StreamPumpThread( process.getErrorStream(), "ERROR", listener );
        StreamPumpThread out = new StreamPumpThread( process.getInputStream(), "OUTPUT", listener );

        // first start the pumps!
        err.start();
        out.start();

        // The pump threads are not joined, so onFinish may arrive before the last output lines.
        int ret = process.waitFor();
        if ( listener != null ) {
            listener.onFinish( ret );
        }
        return ret;
    }

    /**
     * Installs the binary that is present inside the res/raw folder.
     * <note>
     * You must place your binary inside res/raw/.
     *</note> *
     * @param path The file name inside the app's "bin" directory.
     * @return the canonical path of the installed binary, or null on failure
     */
    private static String installBinary( Context context, String path )
    {

        try {
            File file = new File(context.getDir("bin", Context.MODE_PRIVATE), path);
            // The old copy is deleted so the file always matches the current resource contents.
            if(file.exists()) {
                file.delete();
            }
            extractBinary(context, file, "0755");
            return file.getCanonicalPath();
        } catch (IOException e) {
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        }

        return null;
    }

    private static void extractBinary(Context context, File outputFile, String chmod) throws IOException, InterruptedException {
        String binaryPath = outputFile.getAbsolutePath();
        FileOutputStream out = new FileOutputStream(outputFile);
        InputStream is = context.getResources().openRawResource(R.raw.ffmpeg);
        byte[] buff = new byte[1024];

        int read;
        while((read = is.read(buff)) > 0) {
            out.write(buff, 0, read);
        }

        out.close();
        is.close();
        // Waiting for chmod makes the file executable before its path is returned.
        Runtime.getRuntime().exec("chmod " + chmod + " " + binaryPath).waitFor();
    }

    /**
     * Makes the installed binary executable and runs it with the given
     * parameters, using the binary's directory as working directory.
     *
     * @param parameter The command line, binary first.
     * @param listener  Receives the command line, output lines and exit code.
     *                  This can be left null.
     * @throws Exception if the process cannot be run
     */
    private void runWithPermissions(List<String> parameter, CommandRunner.CommandCallback listener) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The bin directory is the working directory, so relative paths in the command resolve
        // there.
        File path = new File( binaryPath ).getParentFile();

        sb.append("chmod").append(' ')
                .append("700").append(' ')
                .append(binaryPath);

        String chmod = sb.toString();
       Runtime.getRuntime().exec( chmod ).waitFor();
        runProcess( parameter, listener, path);
    }

    /**
     * Puts the binary path, "-hide_banner" and "-y" in front of the command and runs it.
     * @param ffmpegCommand the command to run
     * @param listener callback, may be null
     * @throws Exception if the command is null or empty, or cannot be run
     */
    public final void execute( CmdModel ffmpegCommand, CommandRunner.CommandCallback listener ) throws Exception {
        if ( ffmpegCommand == null )
        {
            throw new IOException();
        }
        ArrayList<String> commandlist = ffmpegCommand.getArgs();
        if ( commandlist.isEmpty() ) { throw new IOException(); }

        // The path is inserted only if the command does not already start with it, so it is never
        // doubled. "-hide_banner" then goes at index 1 and "-y" at index 2. With "-y", ffmpeg
        // overwrites existing outputs instead of asking on stdin.
        if ( !commandlist.get( 0 ).equals( binaryPath ) ) { commandlist.add( 0, binaryPath ); }

        // always put "-hide_banner" right after the binary
        commandlist.add( 1, "-hide_banner" );

        // if "ffmpeg" has not "-y" written as parameter, add it
        if ( !commandlist.contains( "-y" ) ) { commandlist.add( 2, "-y" ); }

        // final command is like this: ffmpeg -hide_banner -y ...parameters
        runWithPermissions( commandlist, listener );
    }

    public static FfmpegExecutor instance = null;

    /**
     * Thread that reads an {@link InputStream} line by line and passes
     * each line to the callback.
     */
    final class StreamPumpThread extends Thread {
        InputStream stream;
        CommandRunner.CommandCallback listener;
        String tag;

        StreamPumpThread( InputStream stream, String tag, CommandRunner.CommandCallback listener ) {
            this.stream = stream;
            this.tag = tag;
            this.listener = listener;
        }

        @Override
        public final void run() {
            BufferedReader buf = new BufferedReader( new InputStreamReader( stream ) );
            String line;
            // stop at end of stream or at a read error, such as a closed pipe
            while (true) {
                try {
                    while ((line = buf.readLine()) != null) {
                        if (listener != null) {
                            listener.onOutput(line);
                        }
                    }
                    return;
                } catch ( IOException ignore ) {
                    return;
                }
            }
        }
    }
}
