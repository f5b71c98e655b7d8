/*
 * Queries and updates locally stored notices through an ORMLite DAO, which a subclass must set
 * before any method is called. Reads filter on the leido flag (1 for read, 0 for unread) or on
 * serverId, or list everything by send date. SQL errors are logged and rethrown as
 * DatabaseException. markAsRead writes only when the notice is not yet read.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.Log;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;

public class AvisosManager {


	/**
	 * Injected by AvisosDatabaseManager and null until then; every method dereferences it.
	 */
	RuntimeExceptionDao<AvisoLocal, Integer> avisosDao;

	public AvisosManager() {

	}
	
	public final List<AvisoLocal> getAllAvisos() {

		final List<AvisoLocal> avisos;

		try {

			final QueryBuilder<AvisoLocal, Integer> queryBuilder = this.avisosDao.queryBuilder();

			// false orders by fecenvio descending, so the newest notice comes first.
			queryBuilder.orderBy("fecenvio", false);

			avisos = queryBuilder.query();

		} catch (SQLException e) {
			Log.e("AvisosManager", "obtenerTodasLosAvisos() - ERROR", e);
			throw new DatabaseException("Error al recuperar todas los avisos", e);
		}

		return avisos;

	}

	public final List<AvisoLocal> getAvisosLeidos() {

		final List<AvisoLocal> avisos;

		try {

			final QueryBuilder<AvisoLocal, Integer> queryBuilder = this.avisosDao.queryBuilder();

			final Where<AvisoLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("leido", 1);

			avisos = queryBuilder.query();

		} catch (SQLException e) {
			Log.e("AvisosManager", "obtenerAvisosLeidos() - ERROR", e);
			throw new DatabaseException("Error al recuperar los avisos leidos", e);
		}

		return avisos;

	}

	public final List<AvisoLocal> getAvisosNoLeidos() {

		final List<AvisoLocal> avisos;

		try {

			final QueryBuilder<AvisoLocal, Integer> queryBuilder = this.avisosDao.queryBuilder();

			final Where<AvisoLocal, Integer> whereClause = queryBuilder.where();

			// SQL equality on 0 does not match rows whose leido is null, even though markAsRead
			// treats null as unread.
			whereClause.eq("leido", 0);

			avisos = queryBuilder.query();

		} catch (SQLException e) {
			Log.e("AvisosManager", "obtenerAvisosNoLeidos() - ERROR", e);
			throw new DatabaseException("Error al recuperar los avisos no leidos", e);
		}

		return avisos;

	}

	public final boolean existsAviso(final int serverId) {

		try {

			final QueryBuilder<AvisoLocal, Integer> queryBuilder = this.avisosDao.queryBuilder();

			final Where<AvisoLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("serverId", serverId);

			// queryForFirst returns null when no row matches, which gives false without loading a
			// list.
			return queryBuilder.queryForFirst() != null;

		} catch (SQLException e) {
			Log.e("AvisosManager", "existeAviso() - ERROR", e);
			throw new DatabaseException("Error al comprobar un aviso", e);

		}
	}

	public final AvisoLocal getAvisoByServerId(final int serverId) {

		AvisoLocal aviso = null;

		try {

			final QueryBuilder<AvisoLocal, Integer> queryBuilder = this.avisosDao.queryBuilder();

			final Where<AvisoLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("serverId", serverId);

			// Null when no notice has this serverId. If several rows match, the result is
			// whichever one the database returns first.
			aviso = queryBuilder.queryForFirst();

		} catch (SQLException e) {
			Log.e("AvisosManager", "obtenerAvisoPorServerId() - ERROR", e);
			throw new DatabaseException("Error al obtener un aviso", e);
		}

		return aviso;

	}

	public final void markAsRead(final AvisoLocal aviso) {

		// Null and 0 both count as unread. An already-read notice is left untouched and nothing is
		// written.
		if (aviso.getLeido() == null || aviso.getLeido().shortValue() == 0) {

			aviso.setLeido((short) 1);

			// createOrUpdate inserts the row if its id is not yet stored and otherwise updates it.
			final CreateOrUpdateStatus result = this.avisosDao.createOrUpdate(aviso);

			if (result.isCreated()) {
				Log.i("AvisosManager", "markarAvisoComoLeido: " + aviso.getServerId());
			} else {
				Log.i("AvisosManager", "markarAvisoComoLeido: " + aviso.getServerId());
			}
		}

	}

}
