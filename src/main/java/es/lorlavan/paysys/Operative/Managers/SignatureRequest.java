package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.support.DateFormats;

/**
 * This class represents signature data.
 */
public final class SignatureRequest extends RequestBase
{
	/** Signed transaction data. */
	private RedCLSTransactionData transactionData = null;
	/** Signature data. */
	private byte[] signatureData = null;
	/** Signature type. */
	private Integer signatureType = null;

	
	/**
	 * Constructor.
	 * @param paramTerminal Executing terminal.
	 * @param paramTransactionData Signed transaction data.
	 * @param paramSignatureData Signature data.
	 */
    public SignatureRequest( RedCLSTerminalData paramTerminal, RedCLSTransactionData paramTransactionData, byte[] paramSignatureData )
    {
		super(paramTerminal, DateFormats.currentDayMonthYearTime());
		
		this.transactionData = paramTransactionData;
		this.signatureData = paramSignatureData;
		this.signatureType = 2;
	}


	@Override
	protected final String buildRequest(Context paramContext)
	{
        return null;
	}
	

	/**
	 * Gets signature data.
	 * @return signature data.
	 */
	public final byte[] getSignatureData()
	{
		return this.signatureData;
	}
	
	
	/**
	 * Gets signature type.
	 * @return signature type.
	 */
	public final Integer getSignatureType()
	{
		return this.signatureType;
	}
	
	
	/**
	 * Gets transaction data.
	 * @return signed transaction data.
	 */
	public final RedCLSTransactionData getTransactionData()
	{
		return this.transactionData;
	}
}
