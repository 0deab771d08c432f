package ly.warp.sdk.io.models;

/**
 * Tells the app whether the pacing (steps) view should be shown.
 */
public class WarplyPacingEventModel {

	private boolean visible = false;

	public boolean isVisible() { return visible; }

	public void setVisible(boolean visible) { this.visible = visible; }
}
