// Host stand-in for MediaMetadataRetriever's duration: read from the file with Debian's ffprobe.
package androidhost;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class HostMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        // Only the duration is filled from the file; other keys not set on the shadow stay null,
        // unlike Android, which reads them from the file.
        if (value == null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
            try {
                java.lang.reflect.Field field = ShadowMediaMetadataRetriever.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                String path = Host.pathOf(field.get(this));
                int duration = path == null ? 0 : Host.durationMs(path);
                return duration > 0 ? String.valueOf(duration) : null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return value;
    }
}
