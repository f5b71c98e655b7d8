package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.ResponseParser;

public abstract class GenericLibraryResponse {

    /** The code of response from request generated for the user. */
    private Integer code = null;
    /** The description of response from request generated for the user. */
    private String  description = null;
    /** The field which describes the operation which this request used. */
    private String operation = null;

    /** The object from which this response was parsed. */
    private org.json.JSONObject json = null;

	protected static final String maskTerminalId(String terminalid){
		String reemp= "null";
		if (terminalid == null)
			terminalid= reemp;
		else if (!terminalid.equalsIgnoreCase(reemp)){
			try{
				String subcad= terminalid.substring(0, terminalid.length()-1);
				reemp= subcad.replaceAll(".", "*");
				reemp= reemp + Character.toString(terminalid.charAt(terminalid.length()-1));
				terminalid= reemp;
			}
			catch(Exception e){
				DebugLog.logLong("RedCLSGenericLibraryResponse", "Problema al generar el TermIdDb String");
				terminalid= "*error*";
			}
		}
		return terminalid;
	}

    protected final void setCode(int code){
        this.code = code;
    }
    protected final void setDescription(String description){
        this.description = description;
    }

    protected void parseJson(org.json.JSONObject json) {
        this.json = json;
        setCode(ResponseParser.getInt(json, "code"));
        description = ResponseParser.getString(json, "desc");
        operation = ResponseParser.getString(json, "");
    }

    /**
     * Public method to get the code included in the response.
     * @return code included in response.
     */
    public final Integer getCode() {
        return code;
    }

    /**
     * Public method to get the description included in the response.
     * @return The description included in response.
     */
    public final String getDescription() {
        return description;
    }

    protected final String getOperation() {
        return this.operation;
    }
}
