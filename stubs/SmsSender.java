package unnamed;

/**
 * STAND-IN for the SMS billing service of the phone operator, which cannot be reached here.
 * It sends nothing and never charges: every send is answered as failed (onChoice(-1)) on the
 * next update, so every purchase stays unpaid.
 */
public final class SmsSender
{
	/**
	 * The number a real sender would text.
	 */
	public String number;

	private Unlocks owner;
	private boolean pending;

	public SmsSender(Unlocks owner)
	{
		this.owner = owner;
	}

	public final void send(int index)
	{
		pending = true;
	}

	public final void onUpdate()
	{
		if (pending)
		{
			pending = false;
			owner.onChoice(-1);
		}
	}
}
