/*
 * Callback for a tap on a dashboard module, given the module's id.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

public interface ModuleClickListener {
    void onModuleClick(int moduleId);
}
