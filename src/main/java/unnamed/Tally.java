package unnamed;

/**
 * A running count that the result panel reads.
 */
public final class Tally
{
	public int total;

	/**
	 * Amounts are not checked: a negative one lowers the total.
	 */
	public final void add(int amount)
	{
		total += amount;
	}
}
