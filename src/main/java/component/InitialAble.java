/*
 * Contract for components that record whether a value has been set.
 */
package component;

public interface InitialAble {
	public void doInitial();
	public boolean  isInitial();
}
