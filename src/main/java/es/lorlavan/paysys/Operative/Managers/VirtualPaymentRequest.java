/*
 * Holds the amount, order and customer fields of a virtual payment, and buildRequest turns them
 * into a DATOSENTRADA XML body. The amount is converted to an integer count of hundredths. The
 * terminal's user supplies the DC value and the session key. The signed text combines the request
 * fields with the version tag, device id, package name, session key and user signature, and its
 * SHA-1 hex becomes DS_MERCHANT_MERCHANTSIGNATURE. Customer mobile, mail and description are
 * optional and are emitted only when not empty.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DateFormats;
import es.lorlavan.paysys.support.DebugLog;

/**
 * This class represents virtual payment data.
 */
public final class VirtualPaymentRequest extends RequestBase
{
	/** Amount. */
	private double amount;
	/** Order data. */
	private String order = "";
	/** Currency data. */
	private String currency = "978";
	/** Merchant url data. */
	private String merchantUrl = "";
	/** Customer data. */
	private String customerMobile = "";
	/**
	 * The optional customer email is always part of the signed text, but it is sent as
	 * DS_MERCHANT_CUSTOMER_MAIL only when it is not empty.
	 */
	private String customerMail = "";
	/**
	 * The optional product description is sent only when it is not empty, and it is never included
	 * in the signature.
	 */
	private String productDescription = "";
	
	
	/**
	 * Constructor.
	 * @param paramTerminal Executing terminal.
	 */
	public VirtualPaymentRequest(RedCLSTerminalData paramTerminal)
	{
		// The current day, month, year and time are fixed here, when the request is constructed,
		// and passed to RequestBase.
		super(paramTerminal, DateFormats.currentDayMonthYearTime());
	}
	
	
	@Override
	protected final String buildRequest(Context paramContext) throws ProcessingException
	{
		// Rounds the amount to hundredths: 12.5 becomes "1250" and 3.999 becomes "400". This runs
		// before the terminal null check below.
		String loc_Importe = String.valueOf(Math.round( (amount) * 100 ));
		
		// Only a null terminal is rejected here. A terminal with a null user would fail on the
		// next line with NullPointerException.
		if ( getTerminal() == null )
			throw new ProcessingException( "Null params to generate xml", 1008 );
		
		int loc_DC = getTerminal().getUser().getResultCode(paramContext);
			
		String loc_Comercio = getTerminal().getFuc();
		String loc_Importe_String = loc_Importe;
		// The transaction type is always "F", and it is used both in the signed text and in
		// DS_MERCHANT_TRANSACTIONTYPE.
		String loc_TipoTransaccion_String = "F";
		String loc_DC_String = Integer.toString(loc_DC);
		String loc_Signature_Version = VersionInfo.getLogTag();
		String loc_IdDispositivo = RedCLSUser.getDeviceId(paramContext);
		String loc_ClaveSession = getTerminal().getUser().getSessionKey(paramContext);
		String loc_UserSignature = getTerminal().getUserSignature();
		
		// The fields are signed in exactly this order. An empty optional field adds nothing to the
		// text, so a request with no email signs the same way as one with an empty email.
		String loc_Signature = loc_Importe_String + 
								this.order + 
								loc_Comercio + 
								this.currency +
								this.merchantUrl +
								this.customerMobile +
								this.customerMail +
								loc_TipoTransaccion_String +
								loc_DC_String +
								loc_Signature_Version +
								loc_IdDispositivo +
								RedCLSUser.getPackageName(paramContext) +
								loc_ClaveSession +
								loc_UserSignature;
		
		
		try
		{
			// The plain text is overwritten by its SHA-1 hex, so from here loc_Signature holds the
			// hash that goes into the body. A hashing failure becomes ProcessingException 1008.
			loc_Signature = CipherUtil.sha1Hex( loc_Signature );
		}
		catch ( CifradoException e )
		{
			throw new ProcessingException( e, "Error in encryption signature", 1008 );
		}
		
		// Values are appended as given, with no escaping, so every field must already be valid XML
		// text.
		StringBuilder loc_PostData = new StringBuilder();
		
		loc_PostData.append( "<DATOSENTRADA>" );
		loc_PostData.append( "<DS_MERCHANT_AMOUNT>" );
		loc_PostData.append( loc_Importe_String );
		loc_PostData.append( "</DS_MERCHANT_AMOUNT>" );
		loc_PostData.append( "<DS_MERCHANT_ORDER>" );
		loc_PostData.append( this.order );
		loc_PostData.append( "</DS_MERCHANT_ORDER>" );
		loc_PostData.append( "<DS_MERCHANT_MERCHANTCODE>" );
		loc_PostData.append( getTerminal().getFuc() );
		loc_PostData.append( "</DS_MERCHANT_MERCHANTCODE>" );
        loc_PostData.append( "<DS_MERCHANT_CURRENCY>" );
        loc_PostData.append( this.currency );
        loc_PostData.append( "</DS_MERCHANT_CURRENCY>" );
        loc_PostData.append( "<DS_MERCHANT_TRANSACTIONTYPE>" );
        loc_PostData.append( loc_TipoTransaccion_String );
        loc_PostData.append( "</DS_MERCHANT_TRANSACTIONTYPE>" );
	    loc_PostData.append( "<DS_MERCHANT_MERCHANTURL>" );
        loc_PostData.append( this.merchantUrl );
        loc_PostData.append( "</DS_MERCHANT_MERCHANTURL>" );
        loc_PostData.append( "<DS_MERCHANT_TERMINAL>" );
        loc_PostData.append( getTerminal().getTerminalId() );
        loc_PostData.append( "</DS_MERCHANT_TERMINAL>" ); 
		
		// Calling equals on these fields means a null passed to setCustomerMobile or
		// setCustomerMail throws NullPointerException here. Pass "" to leave the element out.
		if ( !this.customerMobile.equals( "" ) )
		{
			loc_PostData.append( "<DS_MERCHANT_CUSTOMER_MOBILE>" );
			loc_PostData.append( this.customerMobile );
			loc_PostData.append( "</DS_MERCHANT_CUSTOMER_MOBILE>" );
		}
		
		if ( !this.customerMail.equals( "" ) )
		{
			loc_PostData.append( "<DS_MERCHANT_CUSTOMER_MAIL>" );
			loc_PostData.append( this.customerMail );
			loc_PostData.append( "</DS_MERCHANT_CUSTOMER_MAIL>" );
		}
		
		if ( !this.productDescription.equals( "" ) )
		{
			loc_PostData.append( "<DS_MERCHANT_PRODUCTDESCRIPTION>" );
			loc_PostData.append( this.productDescription );
			loc_PostData.append( "</DS_MERCHANT_PRODUCTDESCRIPTION>" );
		}
		
		// The dc element and the signature come last, after the optional customer fields.
		loc_PostData.append( "<dc>" + loc_DC_String + "</dc>" );
		loc_PostData.append( "<DS_MERCHANT_MERCHANTSIGNATURE>" + loc_Signature + "</DS_MERCHANT_MERCHANTSIGNATURE>" );
		loc_PostData.append( "</DATOSENTRADA>" );
		
		DebugLog.info( "RedCLSGenericOperativeData", "peticionPaygold: La petici√≥n est√° preparada y va a ser enviada." );
		
		return loc_PostData.toString();
	}
	
	
	/**
	 * Sets virtual payment amount.
	 * @param paramAmount virtual payment amount.
	 */
	public final void setAmount(double paramAmount)
	{
		this.amount = paramAmount;
	}
	
	
	/**
	 * Sets virtual payment order code.
	 * @param paramOrder virtual payment order code.
	 */
	public final void setOrder(String paramOrder)
	{
		this.order = paramOrder;
	}
	
	
	/**
	 * Sets customer's mobile phone number.
	 * @param paramCustomerMobile customer's mobile.
	 */
	public final void setCustomerMobile(String paramCustomerMobile)
	{
		this.customerMobile = paramCustomerMobile;
	}


	/**
	 * Sets customer's email.
	 * @param paramCustomerMail customer's email.
	 */
	public final void setCustomerMail(String paramCustomerMail)
	{
		this.customerMail = paramCustomerMail;
	}
}
