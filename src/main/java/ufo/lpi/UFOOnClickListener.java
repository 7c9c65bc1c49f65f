/*
 * Callback a UFO view sends when it registers a click.
 */
package ufo.lpi;

public interface UFOOnClickListener {
	void onUFOClicked();
}
