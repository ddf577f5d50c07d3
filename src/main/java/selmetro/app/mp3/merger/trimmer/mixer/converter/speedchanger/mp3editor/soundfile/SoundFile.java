/*
 * Loads a whole MP3 or WAV file into memory and indexes it as a list of frames, for the waveform
 * and for cutting. create picks the parser by extension and reads all the bytes into data. readMp3
 * or readWav then walks those bytes and calls addFrame once per frame, filling the parallel
 * offset, length and gain arrays. sampleRate, channels, samplesPerFrame and wavFormat are set
 * during that walk, so the getters mean something only after create returns. writeFile later
 * copies the bytes of a frame range, adding a fresh header for WAV.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * An audio file split into frames, each with a level for the waveform. MP3 (MPEG audio layer
 * III) frames are kept as they are and their level is the global gain of their side info, so no
 * decoder is needed; a cut copies whole frames. WAV (PCM) is split into frames of
 * SAMPLES_PER_WAV_FRAME samples whose level is the peak amplitude.
 */
public class SoundFile {
    public interface ProgressListener {
        /** fractionComplete from 0 to 1; returning false stops reading. */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * 1152 samples per channel, the sample count of an MPEG-1 frame, so at the same sample rate a
     * WAV frame lasts as long as an MP3 frame.
     */
    private static final int SAMPLES_PER_WAV_FRAME = 1152;
    /**
     * Kilobits per second, indexed by the header's 4-bit bitrate index. The array stops at index
     * 14, which is why mp3FrameLength must reject 15 before the lookup.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Rows are indexed by the 2-bit version field (0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1) and
     * columns by the rate index. The zero row is never read, because version 1 is rejected.
     */
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final String filetype;
    private byte[] data;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int numFrames;
    /**
     * Parallel arrays with one entry per frame up to numFrames; they start at 1024 entries and
     * grow when full.
     */
    private int[] frameOffsets = new int[1024];
    private int[] frameLengths = new int[1024];
    private int[] frameGains = new int[1024];
    /** WAV only: the format chunk, written back as it was. */
    private byte[] wavFormat;

    private SoundFile(String filetype) {
        this.filetype = filetype;
    }

    /**
     * Reads a file. Null when its extension is missing or not MP3 or WAV; throws when the file
     * can't be read as one. A listener that returns false ends the reading early.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        // Lowercasing makes Song.MP3 count as mp3. A name with no dot gets an empty extension, and
        // create returns null.
        String name = new File(path).getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        SoundFile soundFile;
        if (extension.equals("mp3")) {
            soundFile = new SoundFile("MP3");
        } else if (extension.equals("wav")) {
            soundFile = new SoundFile("WAV");
        } else {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            soundFile.data = bytes.toByteArray();
        }
        if (soundFile.filetype.equals("MP3")) {
            soundFile.readMp3(listener);
        } else {
            soundFile.readWav(listener);
        }
        return soundFile;
    }

    /**
     * All three arrays grow together, so index i always describes the same frame in each; the
     * 1025th frame doubles them to 2048.
     */
    private void addFrame(int offset, int length, int gain) {
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    private int u8(int position) {
        return data[position] & 0xff;
    }

    /** The length of the MPEG layer III frame at position, or 0 when no valid header is there. */
    private int mp3FrameLength(int position) {
        // Needs 4 header bytes in range and the 11-bit sync: 0xff, then the top three bits of the
        // next byte set.
        if (position + 4 > data.length || u8(position) != 0xff || (u8(position + 1) & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (u8(position + 1) >> 3) & 3;
        int layer = (u8(position + 1) >> 1) & 3;
        int bitrateIndex = u8(position + 2) >> 4;
        int rateIndex = (u8(position + 2) >> 2) & 3;
        // Rejects the reserved version, any layer but III (bits 01), a free-format or invalid
        // bitrate, and the reserved rate. This also keeps both table lookups in range.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int rate = SAMPLE_RATES[version][rateIndex];
        int padding = (u8(position + 2) >> 1) & 1;
        int bitrate = (version == 3 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
        // An MPEG-1 frame holds 1152 samples, hence 144 (1152 / 8); MPEG-2 and 2.5 hold 576, hence
        // 72. Example: MPEG-1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 after
        // integer division, or 418 with padding.
        return (version == 3 ? 144 : 72) * bitrate / rate + padding;
    }

    private void readMp3(ProgressListener listener) throws IOException {
        int position = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Skips an ID3v2 tag: 10 header bytes plus a size stored as four 7-bit bytes. Size
            // bytes 00 00 02 01 give 2 * 128 + 1 = 257, so the frame search starts at 267.
            position = 10 + ((u8(6) & 0x7f) << 21 | (u8(7) & 0x7f) << 14 | (u8(8) & 0x7f) << 7 | (u8(9) & 0x7f));
        }
        boolean first = true;
        int reported = 0;
        while (position + 4 <= data.length) {
            int length = mp3FrameLength(position);
            // A frame counts only when the next one follows it, or the file ends there.
            if (length == 0 || (position + length < data.length - 4 && mp3FrameLength(position + length) == 0
                    && !(data[position + length] == 'T' && data[position + length + 1] == 'A' && data[position + length + 2] == 'G'))) {
                // A false sync is passed one byte at a time, until a header is followed by another
                // header, by an ID3v1 TAG, or by the last few bytes of the file.
                position++;
                continue;
            }
            // A frame cut short by the end of the file is dropped, and reading stops.
            if (position + length > data.length) {
                break;
            }
            int version = (u8(position + 1) >> 3) & 3;
            boolean mono = (u8(position + 3) >> 6) == 3;
            // Side info starts after the 4-byte header, plus 2 CRC bytes when the protection bit
            // is 0.
            int sideInfo = position + 4 + ((u8(position + 1) & 1) == 0 ? 2 : 0);
            // Only the first accepted frame sets the format; later frames are taken to match it.
            if (first) {
                sampleRate = SAMPLE_RATES[version][(u8(position + 2) >> 2) & 3];
                samplesPerFrame = version == 3 ? 1152 : 576;
                channels = mono ? 1 : 2;
                first = false;
                // A Xing or Info frame holds the encoder's tags, not sound.
                int tag = sideInfo + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                // The tag sits right after the side info, which is 17 or 32 bytes in MPEG-1 (mono
                // or not) and 9 or 17 in MPEG-2. A match skips that frame without adding it, so
                // frame 0 is the first sound frame.
                if (tag + 4 <= data.length) {
                    String id = new String(data, tag, 4, "ISO-8859-1");
                    if (id.equals("Xing") || id.equals("Info")) {
                        position += length;
                        continue;
                    }
                }
            }
            addFrame(position, length, mp3Gain(sideInfo, version == 3, mono));
            position += length;
            // The listener is called only when the whole percentage rises, so at most about 100
            // times. A false answer returns with the frames found so far and skips the check
            // below.
            if (listener != null && position * 100L / data.length > reported) {
                reported = (int) (position * 100L / data.length);
                if (!listener.reportProgress(position / (double) data.length)) {
                    return;
                }
            }
        }
        // Thrown only after a full pass that found no frame.
        if (numFrames == 0) {
            throw new IOException("No MPEG audio frames found");
        }
    }

    /**
     * The largest global gain of the frame's granules and channels that carry data (part2_3_length
     * above 0): in joint stereo an empty channel still has a high gain.
     */
    private int mp3Gain(int sideInfo, boolean mpeg1, boolean mono) {
        // The bit offset of the first granule block. MPEG-1 has 9 bits of main_data_begin, then
        // private bits (5 mono, 3 stereo) and 4 scfsi bits per channel, so MPEG-1 stereo starts 20
        // bits in. MPEG-2 has 8 bits, then 1 or 2 private bits.
        int bit = sideInfo * 8 + (mpeg1 ? 9 + (mono ? 5 + 4 : 3 + 8) : 8 + (mono ? 1 : 2));
        // Each block is 59 bits in MPEG-1 and 63 in MPEG-2. Inside a block, part2_3_length is the
        // first 12 bits and global_gain sits 21 bits in, after big_values.
        int granules = mpeg1 ? 2 : 1, channelCount = mono ? 1 : 2, blockBits = mpeg1 ? 59 : 63;
        int gain = 0;
        for (int i = 0; i < granules * channelCount; i++) {
            // A block with no main data is skipped; the result is 0 when no block has data and at
            // most 255 otherwise.
            if (readBits(bit + i * blockBits, 12) > 0) {
                gain = Math.max(gain, readBits(bit + i * blockBits + 21, 8));
            }
        }
        return gain;
    }

    /**
     * Reads count bits from any bit position, most significant first. Bits past the end read as 0,
     * so a short last frame can't throw.
     */
    private int readBits(int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bit++) {
            int index = bit >> 3;
            value = value << 1 | (index < data.length ? (data[index] >> (7 - (bit & 7))) & 1 : 0);
        }
        return value;
    }

    private void readWav(ProgressListener listener) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the RIFF and WAVE tags at bytes 0 and 8, read as little-endian ints.
        if (data.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) {
            throw new IOException("Not a RIFF WAVE file");
        }
        int position = 12, bitsPerSample = 0, dataStart = -1, dataLength = 0;
        while (position + 8 <= data.length) {
            // Chunks are walked by their declared size, padded to even. The walk stops at the data
            // chunk, so anything after it is ignored, including a fmt chunk placed there.
            int id = buffer.getInt(position), size = buffer.getInt(position + 4);
            if (id == 0x20746d66) { // "fmt "
                // Format tag 1 means integer PCM; channels, rate and bit depth are read from their
                // fixed offsets in the fmt body.
                if (buffer.getShort(position + 8) != 1) {
                    throw new IOException("Only PCM WAV files are supported");
                }
                channels = buffer.getShort(position + 10);
                sampleRate = buffer.getInt(position + 12);
                bitsPerSample = buffer.getShort(position + 22);
                // The whole fmt body is kept, extension bytes included, so writeFile can copy it
                // back.
                wavFormat = Arrays.copyOfRange(data, position + 8, position + 8 + size);
            } else if (id == 0x61746164) { // "data"
                dataStart = position + 8;
                dataLength = Math.min(size, data.length - dataStart);
                break;
            }
            position += 8 + size + (size & 1);
        }
        // Needs both chunks and 8- or 16-bit samples; no frame has been added when this throws.
        if (wavFormat == null || dataStart < 0 || (bitsPerSample != 16 && bitsPerSample != 8)) {
            throw new IOException("Unreadable WAV file");
        }
        samplesPerFrame = SAMPLES_PER_WAV_FRAME;
        int bytesPerSample = bitsPerSample / 8;
        // Example: 16-bit stereo gives 1152 * 2 * 2 = 4608 bytes per frame, and the last frame
        // takes whatever bytes remain.
        int frameBytes = samplesPerFrame * channels * bytesPerSample;
        for (int offset = dataStart; offset < dataStart + dataLength; offset += frameBytes) {
            int length = Math.min(frameBytes, dataStart + dataLength - offset);
            int peak = 0;
            for (int i = offset; i + bytesPerSample <= offset + length; i += bytesPerSample) {
                // Both depths end on one scale. A 16-bit sample gives its absolute value; an
                // unsigned 8-bit sample gives its distance from 128 shifted up 8 bits, so byte 0
                // gives 32768. All channels feed one peak.
                int sample = bytesPerSample == 2 ? Math.abs(buffer.getShort(i)) : Math.abs(u8(i) - 128) << 8;
                peak = Math.max(peak, sample);
            }
            addFrame(offset, length, peak);
            // Progress is reported every 100 frames; stopping keeps the frames added so far.
            if (listener != null && numFrames % 100 == 0 && !listener.reportProgress((offset - dataStart) / (double) dataLength)) {
                return;
            }
        }
    }

    /** Writes frames startFrame to startFrame + numFrames - 1 as a file of the same format. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The numFrames parameter hides the field. The range is clamped to the frames that exist:
        // startFrame -5 with 10 frames gives frames 0 to 4. An empty range writes no audio bytes.
        int first = Math.max(0, startFrame), end = Math.min(this.numFrames, startFrame + numFrames);
        int from = first < end ? frameOffsets[first] : 0;
        // Copies the byte span from the first frame's start to the last frame's end, so for MP3
        // any bytes skipped between those frames go along too.
        int to = first < end ? frameOffsets[end - 1] + frameLengths[end - 1] : 0;
        try (OutputStream out = new FileOutputStream(outputFile)) {
            if (filetype.equals("WAV")) {
                ByteBuffer header = ByteBuffer.allocate(20 + wavFormat.length + 8).order(ByteOrder.LITTLE_ENDIAN);
                // The RIFF size counts everything after its own 8 bytes: 4 for WAVE, then 8 plus
                // the fmt size, then 8 plus the data size. A 16-byte fmt with 4608 data bytes
                // gives 4644, behind a 44-byte header.
                header.putInt(0x46464952).putInt(12 + wavFormat.length + 8 + (to - from)).putInt(0x45564157);
                header.putInt(0x20746d66).putInt(wavFormat.length).put(wavFormat);
                header.putInt(0x61746164).putInt(to - from);
                out.write(header.array());
            }
            out.write(data, from, to - from);
        }
    }

    public String getFiletype() {
        return filetype;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** The level of each frame. */
    public int[] getFrameGains() {
        // Returns a copy trimmed to numFrames, so callers can't change the stored levels. MP3
        // levels run from 0 to 255 and WAV levels from 0 to 32768.
        return Arrays.copyOf(frameGains, numFrames);
    }
}
