/**
 * Provides basic control for applications states
 */
public interface StateControl {
	/**
	 * Clean up resources before application exit
	 */
	public void stateControlDestroy();

	
}
