package galdarex;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/** The themes: each is a folder of images under /themes in the resources. */
public class ThemesManager {
	String[] availableThemse = { "classic", "night" };
	String[] themesNames = { "Classic", "Night" };
	String theme = availableThemse[0];

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/** Loads one image of the current theme: grass, lake, red or blue. */
	public Image getImage(Device device, String name) {
		return new Image(device, getClass().getResourceAsStream("/themes/" + theme + "/" + name + ".png"));
	}
}
