package com.drarivik.browser;

/**
 * Groups command-related types.
 */
public class Command {


	/**
	 * Pairs a test on a command id with the handler for it.
	 */
	public interface Filter {
		/**
		 * Whether this filter accepts the command.
		 * 
		 * @param cmd
		 *            command id.
		 * @param extras
		 *            extra data.
		 */
		boolean accept(int cmd, Object... extras);

		/**
		 * Handle the command.
		 * 
		 * @param cmd
		 *            command id.
		 * @param extras
		 *            extra data.
		 */
		void handle(int cmd, Object... extras);
	}

}
