public abstract class InputStateBase {
	/**
	 * The getters return these same arrays, so callers' writes change this state directly.
	 */
	public int[] pressed = new int[4];
	public int[] released = new int[4];

	public abstract void onKeyEvent(int keyCode);

	public final int[] getPressed() {
		return pressed;
	}

	public final int[] getReleased() {
		return released;
	}
}
