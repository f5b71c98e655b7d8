/*
 * Runs five query operations (daily totals, date, virtual-terminal date, RTS and amount range)
 * that all follow one pattern. Each builds an empty typed response and calls
 * ManagerUtils.checkPermission with a required terminal type and the permission code "100201".
 * Only if the check passes does it hand the request, a fresh response template and an integer code
 * to OperativeRequestHelper.sendRequest. When the check fails, the caller gets the pre-built
 * response, which holds the error that checkPermission stored in it. requestDailyTotals takes a
 * separate path: it posts an empty form through HttpRequester to a fixed servlet under
 * ServiceUrls.getServiceUrl().
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.exception.OtherException;
import es.lorlavan.paysys.exception.SimpleException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.HttpRequester;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * This class consists of methods for several consults interactions: daily totals,
 * dates, RTS and amount ranges.
 */
public final class ConsultingManager
{
	/**
	 * Amount range query.
	 * @param paramContext Activity context.
	 * @param paramRequest Amount range query (ranges) data.
	 * @return Amount range query response.
	 */
	public static RedCLSDateQueryResponse queryAmountRange( Context paramContext, QueryRequest paramRequest )
	{
		// The caller gets this object as is when the check fails, because checkPermission stores
		// its ProcessingException in it. On success it is replaced by the result of sendRequest.
		RedCLSDateQueryResponse loc_Response = new RedCLSDateQueryResponse();
		
		// Requires terminal type 2 and permission "100201". A null terminal passes, because
		// checkPermission only rejects a non-null terminal.
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100201", loc_Response ) )
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRts: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRts: La validaci√≥n de los datos de entrada ha sido correcta" );
			
			// A new template instance is passed, not loc_Response, and the result is cast back;
			// the cast throws ClassCastException if another response type comes back. This query
			// and queryDate share both the request and the response type, so the trailing int (6
			// here, 3 there) is the only argument that tells them apart.
			loc_Response = (RedCLSDateQueryResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSDateQueryResponse(), 6);
			
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRangoImportes: petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
	
	
	/**
	 * RTS query.
	 * @param paramContext Activity context.
	 * @param paramRequest RTS query data.
	 * @return RTS query response.
	 */
	public static RedCLSRtsQueryResponse queryRts( Context paramContext, QueryRequest paramRequest )
	{
		RedCLSRtsQueryResponse loc_Response = new RedCLSRtsQueryResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100201", loc_Response ) )
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRts: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRts: La validaci√≥n de los datos de entrada ha sido correcta" );
			
			loc_Response = (RedCLSRtsQueryResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSRtsQueryResponse(), 5);
			
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaRts: petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
	
	
	/**
	 * Date query.
	 * @param paramContext Activity context.
	 * @param paramRequest Date query data.
	 * @return Date query response.
	 */
	public static RedCLSDateQueryResponse queryDate( Context paramContext, QueryRequest paramRequest )
	{
		RedCLSDateQueryResponse loc_Response = new RedCLSDateQueryResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100201", loc_Response ) )
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFecha: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFecha: La validaci√≥n de los datos de entrada ha sido correcta" );

			loc_Response = (RedCLSDateQueryResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSDateQueryResponse(), 3);
			
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFecha: petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
	
	
	/**
	 * Virtual payment date.
	 * @param paramContext Activity context.
	 * @param paramRequest Virtual payment date query data.
	 * @return Virtual payment date query response.
	 */
	public static RedCLSDateVirtualQueryResponse queryVirtualDate( Context paramContext, QueryRequest paramRequest )
	{
		RedCLSDateVirtualQueryResponse loc_Response = new RedCLSDateVirtualQueryResponse();
		
		// Unlike the other queries, this one requires terminal type 1, so a type-2 terminal gets
		// error 1022 in the returned response.
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 1, "100201", loc_Response ) )
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: La validaci√≥n de los datos de entrada ha sido correcta" );
			
			loc_Response = (RedCLSDateVirtualQueryResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSDateVirtualQueryResponse(), 4);
			
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
	
	
	/**
	 * Daily totals query.
	 * @param paramContext Activity context.
	 * @param paramRequest Daily totals query data.
	 * @return Daily totals query response.
	 */
	public static RedCLSTotalsQueryResponse queryDailyTotals( Context paramContext, QueryRequest paramRequest )
	{
		RedCLSTotalsQueryResponse loc_Response = new RedCLSTotalsQueryResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100201", loc_Response ) )
		{
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaTotalesDia: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
		
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaTotalesDia:La validaci√≥n de los datos de entrada es correcta" );
			
			// The response comes back from the helper with code 2; the RTS, date and virtual-date
			// queries use 5, 3 and 4.
			loc_Response = (RedCLSTotalsQueryResponse) OperativeRequestHelper.sendRequest(paramContext, paramRequest, new RedCLSTotalsQueryResponse(), 2);
			
			DebugLog.info( "RedCLSConsultingManager", "peticionConsultaTotalesDia:La petici√≥n ha finalizado" );
		}
		
		return loc_Response;
	}
	
	
	/**
	 * Posts the daily totals request to the service and consumes the response.
	 * Connection errors are logged.
	 * @param paramContext Activity context.
	 */
	public static void requestDailyTotals( Context paramContext )
	{
		HttpResponse loc_HttpResponse = null;
		// The form body is empty. The servlet path, the prefix "consultaTotales" and an empty
		// suffix are passed to HttpRequester.postForm as separate arguments.
		String loc_PostData = "";
		
		String lorlavanURL = ServiceUrls.getServiceUrl();
		String servlet = "/consultaTotalesDiaTPVPC";
		String prefijo = "consultaTotales";
		String sufijo = "";
		
		try
		{
			// Either exception leaves loc_HttpResponse null, which ends the method at the check
			// below. Errors go only to the log, and the void method has no way to report them to
			// the caller.
			loc_HttpResponse = HttpRequester.postForm(paramContext, lorlavanURL, servlet, prefijo, sufijo, loc_PostData);
		}
		catch (OtherException e)
		{
			DebugLog.error("RedCLSConsultingManager", "ERROR, Inaccesible server: 1010", e);
		}
		catch (SimpleException e)
		{
			DebugLog.error("RedCLSConsultingManager", "ERROR, No Connection: 1004", e);
		}
		
		if (loc_HttpResponse == null)
		{
			return;
		}
		
		try
		{
			// Reading the entity fully into a string consumes the response body; the text is not
			// kept or returned.
			EntityUtils.toString(loc_HttpResponse.getEntity());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
