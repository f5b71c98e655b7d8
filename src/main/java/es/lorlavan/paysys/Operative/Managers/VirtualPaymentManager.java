package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.support.DebugLog;

/**
 * This class consists of methods for virtual payment management.
 */
public final class VirtualPaymentManager
{
	/**
	 * Virtual payment.
	 * @param paramContext Activity context.
	 * @param paramRequest Virtual payment data.
	 * @return Virtual payment response.
	 */
	public static RedCLSVirtualPaymentResponse sendVirtualPayment( Context paramContext, VirtualPaymentRequest paramRequest )
	{
		RedCLSVirtualPaymentResponse loc_Response = new RedCLSVirtualPaymentResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 1, "100301", loc_Response ) )
		{
			DebugLog.info( "RedCLSVirtualPaymentManager", "peticionPaygold: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSVirtualPaymentManager", "peticionPaygold: La validaci√≥n de los datos de entrada ha sido correcta." );
			
			loc_Response = (RedCLSVirtualPaymentResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSVirtualPaymentResponse(), 1);
			
			DebugLog.info( "RedCLSVirtualPaymentManager", "peticionPaygold: La petici√≥n ha finalizado." );
		}
		
		return loc_Response;
	}
}
