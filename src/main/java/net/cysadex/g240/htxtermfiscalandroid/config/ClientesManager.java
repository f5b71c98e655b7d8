/*
 * Looks up locally stored clients through an ORMLite DAO that is assigned outside this class
 * before use. Clients are split by the recap flag (1 or 0) or found by nif. Query failures are
 * logged and rethrown as DatabaseException.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;

public class ClientesManager {

	RuntimeExceptionDao<ClienteLocal, Integer> clientesDao;

	public final List<ClienteLocal> getAllClientes() {
		// queryForAll goes through the runtime DAO, so a SQL failure surfaces as its
		// RuntimeException rather than as DatabaseException.
		return this.clientesDao.queryForAll();
	}

	public final List<ClienteLocal> getClientesRecapitulativos() {

		final List<ClienteLocal> clientes;

		try {

			final QueryBuilder<ClienteLocal, Integer> queryBuilder = this.clientesDao.queryBuilder();

			final Where<ClienteLocal, Integer> whereClause = queryBuilder.where();

			// Only rows with recap exactly 1 are returned. Rows with a null recap appear in
			// neither this list nor the non-recap one.
			whereClause.eq("recap", 1);

			clientes = queryBuilder.query();

		} catch (SQLException e) {
			Log.e("ClientesManager", "obtenerTodosLosClientesRecapitulativos() - ERROR", e);
			throw new DatabaseException("Error al obtener clientes recapitulativos", e);
		}

		return clientes;

	}

	public final List<ClienteLocal> getClientesNoRecapitulativos() {

		final List<ClienteLocal> clientes;

		try {

			final QueryBuilder<ClienteLocal, Integer> queryBuilder = this.clientesDao.queryBuilder();

			final Where<ClienteLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("recap", 0);

			clientes = queryBuilder.query();

		} catch (SQLException e) {
			Log.e("ClientesManager", "obtenerTodosLosClientesNoRecapitulativos() - ERROR", e);
			throw new DatabaseException("Error al obtener clientes no recapitulativos", e);
		}

		return clientes;

	}

	public final boolean existsByNif(final String nif) {

		try {

			final QueryBuilder<ClienteLocal, Integer> queryBuilder = this.clientesDao.queryBuilder();

			final Where<ClienteLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("nif", nif);

			// Stops at the first match, so duplicate rows for one nif still give true.
			return queryBuilder.queryForFirst() != null;

		} catch (SQLException e) {
			Log.e("ClientesManager", "existeCliente() - ERROR", e);
			throw new DatabaseException("Error al comprobar un cliente", e);

		}

	}

	public final ClienteLocal findByNif(final String nif) {

		ClienteLocal cliente = null;

		try {

			final QueryBuilder<ClienteLocal, Integer> queryBuilder = this.clientesDao.queryBuilder();

			final Where<ClienteLocal, Integer> whereClause = queryBuilder.where();

			whereClause.eq("nif", nif);

			// Null when no client has this nif. With duplicate nifs, the result is whichever row
			// the database yields first.
			cliente = queryBuilder.queryForFirst();

		} catch (SQLException e) {
			Log.e("ClientesManager", "obtenerClientePorNif() - ERROR", e);
			throw new DatabaseException("Error al obtener un cliente", e);
		}

		return cliente;

	}

}
