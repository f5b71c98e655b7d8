package net.cysadex.g240.htxtermfiscalandroid.sync;

/**
 * Outcome of an account creation started by AccountCreator.
 */
public interface AccountListener {

	public void onAccountCreated();

	public void onNoAccount();

}
