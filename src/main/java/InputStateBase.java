/**
 * Base of the player, the boss and the enemy units: the boxes that collisions test, as [left,
 * top, right, bottom], and the damage they take.
 */
public abstract class InputStateBase {
	/**
	 * The getters return these same arrays, so callers' writes change this state directly.
	 */
	public int[] bodyBox = new int[4];
	public int[] attackBox = new int[4];

	public abstract void takeDamage(int damage);

	public final int[] getBodyBox() {
		return bodyBox;
	}

	public final int[] getAttackBox() {
		return attackBox;
	}
}
