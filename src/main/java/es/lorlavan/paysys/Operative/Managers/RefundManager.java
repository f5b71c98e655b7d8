package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.support.DebugLog;

/**
 * This class consists of methods for refund transactions.
 */
public final class RefundManager
{
	/**
	 * Request for a refund of the referenced transaction.
	 * @param paramContext Activity context.
	 * @param paramRequest Refund data.
	 * @return Refund response.
	 */
	public static RedCLSRefundResponse requestRefund( Context paramContext, RefundRequest paramRequest )
	{
		RedCLSRefundResponse loc_Response = new RedCLSRefundResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100101", loc_Response ) )
		{
			DebugLog.info( "RedCLSRefundManager", "peticionDevolucion: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSRefundManager", "peticionDevolucion: La validaci√≥n de los datos de entrada ha sido correcta." );
			
			loc_Response = (RedCLSRefundResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSRefundResponse(), 0);
			
			DebugLog.info( "RedCLSRefundManager", "peticionDevolucion: La petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
}
