/*
 * Declares one no-argument, no-result tick callback for implementing types.
 */
package unnamed;

public interface Tickable
{
	void tick();
}
