/*
 * Immutable dashboard tile data: all three fields are final and are set once by the constructor.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.graphics.drawable.Drawable;

/**
 * A dashboard tile: its title, icon and the id of the tool it opens.
 */
public class ModuleModel {
    public final String title;
    public final Drawable icon;
    public final int moduleId;

    public ModuleModel(String title, Drawable icon, int moduleId) {
        this.title = title;
        this.icon = icon;
        this.moduleId = moduleId;
    }
}
