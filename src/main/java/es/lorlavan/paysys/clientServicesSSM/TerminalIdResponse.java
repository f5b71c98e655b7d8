package es.lorlavan.paysys.clientServicesSSM;

/**
 * Class for manage the change password response.
 */
public final class TerminalIdResponse extends GenericLibraryResponse{

	private String terminalIdDb= null;


	protected TerminalIdResponse(){
		
	}

	/**
	 * Protected method to give the whole information about this object.
	 * @return The content of object serialized.
	 */
	protected final String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nTerminalIdDb:" + this.terminalIdDb)
			.append("\nCode: " + this.getCode())
			.append("\nDesc: " + this.getDescription())
			.append("\nOperation: " + this.getOperation());
		return sb.toString();
	}
}
