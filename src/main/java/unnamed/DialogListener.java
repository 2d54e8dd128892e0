/*
 * Receives the choice index a TextDialog reports, together with the dialog's mode byte.
 */
package unnamed;

public interface DialogListener {

	public void onChoice(int idx, byte mode);
}
