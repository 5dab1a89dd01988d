/*
 * Stores a library's media in an embedded Derby database, using one row table named by tableName
 * and a companion "_IMG" table keyed by id and definition. Methods that read or write rows first
 * call the synchronized open, which connects lazily and creates both tables on first use. The
 * where and prepare methods turn queries into parameterised WHERE clauses, readMedia turns a row
 * back into a media, and saveMediaToDerby writes the meta values column by column. A refresh
 * brackets its saves between markEntriesForUpdate and deleteMarkedEntries, so rows that are not
 * saved again are dropped.
 */
package org.midatra.libraries.common.sql;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.derby.jdbc.EmbeddedDriver;
import org.eclipse.core.runtime.IProgressMonitor;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.common.AbstractLibrary;
import org.midatra.libraries.common.AbstractMedia;
import org.midatra.libraries.common.NullValue;
import org.midatra.libraries.query.AndQuery;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.FullTextQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.InQuery;
import org.midatra.libraries.query.LikeQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.libraries.query.OrQuery;
import org.midatra.utils.SettingsUtils;

/**
 * A library kept in a table of an embedded Derby database: one row per media with its meta values,
 * and the images of each definition in a second table. The date (meta 1) is also kept as year (2),
 * month (6) and day (7).
 */
public abstract class AbstractSQLLibrary extends AbstractLibrary {

	/** the metas kept as dates, as numbers; the others are text */
	private static final int[] DATE_METAS = { 1, 46 };
	/**
	 * Each number in these arrays becomes a column named "M" plus the number. A meta that is in
	 * none of them has no column, so it is neither saved nor read back.
	 */
	private static final int[] INT_METAS = { 2, 4, 5, 6, 7, 45, 48, 50, 51 };
	private static final int[] TEXT_METAS = { 40, 41, 42, 43, 44, 47, 254 };

	static {
		// Runs once when the class loads and only when no value was set beforehand, so Derby
		// writes derby.log under the share home.
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", SettingsUtils.getShareMediaHome() + File.separator + "derby.log");
	}

	private String path;
	protected String tableName;
	private Class<? extends IMedia> mediaClass;
	/**
	 * A single connection is shared by all the synchronized methods; it is null until open runs
	 * and again after shutdown.
	 */
	private Connection connection;

	public AbstractSQLLibrary(String path, String tableName, Class<? extends IMedia> mediaClass) {
		this.path = path;
		this.tableName = tableName;
		this.mediaClass = mediaClass;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Opens the database, made when missing, and the tables of the library; a library without a
	 * table name gets a new one.
	 */
	public void startup() throws Exception {
		open();
	}

	private synchronized void open() throws SQLException {
		// A connection that is already open is reused, so repeated calls to open cost nothing.
		if (connection != null)
			return;
		if (tableName == null)
			tableName = "M" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// create=true makes Derby build the database at the path when it does not exist yet.
		connection = new EmbeddedDriver().connect("jdbc:derby:" + path + ";create=true", new Properties());
		// Derby stores unquoted identifiers in upper case, so the table lookup uses the
		// upper-cased name.
		ResultSet tables = connection.getMetaData().getTables(null, null, tableName.toUpperCase(), null);
		boolean exists = tables.next();
		tables.close();
		if (!exists) {
			// SEQ is an identity column that records insertion order and serves as the last sort
			// key. MARKED defaults to 0, so a new row is not taken for a stale one.
			StringBuilder columns = new StringBuilder(
					"ID VARCHAR(64) PRIMARY KEY, SEQ BIGINT GENERATED ALWAYS AS IDENTITY, MARKED SMALLINT DEFAULT 0, DATA CLOB, FILENAME VARCHAR(1024), DATETEXT VARCHAR(64)");
			for (int meta : DATE_METAS)
				columns.append(", M").append(meta).append(" TIMESTAMP");
			for (int meta : INT_METAS)
				columns.append(", M").append(meta).append(" BIGINT");
			for (int meta : TEXT_METAS)
				columns.append(", M").append(meta).append(" VARCHAR(4000)");
			Statement statement = connection.createStatement();
			statement.execute("CREATE TABLE " + tableName + " (" + columns + ")");
			// Keying the image table by (ID, DEF) allows at most one image per definition of each
			// media.
			statement.execute("CREATE TABLE " + tableName + "_IMG (ID VARCHAR(64), DEF INT, DATA BLOB, PRIMARY KEY (ID, DEF))");
			statement.close();
		}
	}

	public synchronized void shutdown() throws Exception {
		if (connection != null)
			connection.close();
		// Clearing the field lets a later call to open reconnect.
		connection = null;
	}

	/**
	 * Drops the tables of the library.
	 */
	public synchronized void delete() {
		try {
			// Opening first guarantees the tables exist before they are dropped, even for a
			// library that was never started; the connection is closed afterwards.
			open();
			Statement statement = connection.createStatement();
			statement.execute("DROP TABLE " + tableName);
			statement.execute("DROP TABLE " + tableName + "_IMG");
			statement.close();
			shutdown();
		} catch (Exception e) {
			// Any failure is logged and swallowed, and nothing is thrown to the caller.
			logger.error(e, e);
		}
	}

	private static boolean contains(int[] metas, int meta) {
		for (int m : metas) {
			if (m == meta)
				return true;
		}
		return false;
	}

	/**
	 * Maps a meta number to its column: 255 is the ID, and a meta in one of the three arrays is
	 * "M" plus the number (45 gives "M45"). Any other meta gives null.
	 */
	private static String column(int meta) {
		if (meta == 255)
			return "ID";
		if (contains(DATE_METAS, meta) || contains(INT_METAS, meta) || contains(TEXT_METAS, meta))
			return "M" + meta;
		return null;
	}

	/**
	 * Adds the SQL condition of the query to the buffer and its values to the list.
	 */
	private void where(IQuery query, StringBuilder sql, List<Object> values) {
		// A null query or a NullQuery matches every row through the always-true "1=1".
		if (query == null || query instanceof NullQuery) {
			sql.append("1=1");
		} else if (query instanceof AndQuery || query instanceof OrQuery) {
			// And and Or are handled alike: both sides recurse into the same buffer and list,
			// wrapped in parentheses so nesting keeps its grouping. Values are added in the same
			// order as their "?" marks appear, which prepare relies on when binding.
			IQuery left = query instanceof AndQuery ? ((AndQuery) query).getLeft() : ((OrQuery) query).getLeft();
			IQuery right = query instanceof AndQuery ? ((AndQuery) query).getRight() : ((OrQuery) query).getRight();
			sql.append("(");
			where(left, sql, values);
			sql.append(query instanceof AndQuery ? " AND " : " OR ");
			where(right, sql, values);
			sql.append(")");
		} else if (query instanceof EqualsQuery) {
			EqualsQuery q = (EqualsQuery) query;
			String column = column(q.getMetaData());
			// A null value becomes IS NULL and adds no parameter, which keeps the placeholders and
			// the values in step.
			if (q.getValue() == null) {
				sql.append(column).append(" IS NULL");
			} else if (q.getValue() instanceof String && !contains(INT_METAS, q.getMetaData()) && !q.isCaseSensitive()) {
				sql.append("LOWER(").append(column).append(") = LOWER(?)");
				values.add(q.getValue());
			} else {
				sql.append(column).append(" = ?");
				values.add(q.getValue());
			}
		} else if (query instanceof LikeQuery) {
			sql.append("LOWER(").append(column(((LikeQuery) query).getMetaData())).append(") LIKE ?");
			// The value is lower-cased and wrapped in %, so LIKE matches it anywhere in the
			// lower-cased column.
			values.add("%" + ((LikeQuery) query).getValue().toLowerCase() + "%");
		} else if (query instanceof FullTextQuery) {
			// Full text search ORs a contains match over these six columns. The same lower-cased
			// pattern is added once per column, so one query adds six values.
			String[] columns = { "M43", "M42", "M40", "M41", "FILENAME", "DATETEXT" };
			sql.append("(");
			for (int i = 0; i < columns.length; i++) {
				sql.append(i > 0 ? " OR " : "").append("LOWER(").append(columns[i]).append(") LIKE ?");
				values.add("%" + ((FullTextQuery) query).getValue().toLowerCase() + "%");
			}
			sql.append(")");
		} else if (query instanceof InQuery) {
			InQuery q = (InQuery) query;
			if (q.getValues() == null || q.getValues().isEmpty()) {
				// A null or empty list matches nothing through the always-false "1=0", since "IN
				// ()" would not be valid SQL.
				sql.append("1=0");
			} else {
				sql.append(column(q.getMetaData())).append(" IN (");
				for (int i = 0; i < q.getValues().size(); i++) {
					sql.append(i > 0 ? ", ?" : "?");
					values.add(q.getValues().get(i));
				}
				sql.append(")");
			}
		} else {
			// Any other kind of query throws an IllegalArgumentException, which the public query
			// methods catch and log.
			throw new IllegalArgumentException("Unknown query " + query);
		}
	}

	private PreparedStatement prepare(String select, IQuery query, String end) throws SQLException {
		// The WHERE keyword is always safe to append, because where writes at least "1=1" or
		// "1=0".
		StringBuilder sql = new StringBuilder(select).append(" FROM ").append(tableName).append(" WHERE ");
		List<Object> values = new ArrayList<Object>();
		where(query, sql, values);
		PreparedStatement statement = connection.prepareStatement(sql.append(end).toString());
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			// Parameters are bound by position from 1, in the order where collected them. A
			// java.util.Date is turned into a Timestamp so it compares against the TIMESTAMP
			// columns.
			statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
		}
		return statement;
	}

	/**
	 * The sort column goes first, descending if asked, and SEQ always follows, so equal values
	 * keep insertion order and paging stays stable. Sort 2 descending gives " ORDER BY M2 DESC,
	 * SEQ", while -1 or a meta without a column gives " ORDER BY SEQ".
	 */
	private String orderBy(int sort, boolean descending) {
		String column = sort >= 0 ? column(sort) : null;
		return " ORDER BY " + (column != null ? column + (descending ? " DESC" : "") + ", " : "") + "SEQ";
	}

	public synchronized int countMedia(IQuery query, List<IACLItem> acl) {
		try {
			open();
			// A count needs no ordering, so the end of the statement is empty.
			PreparedStatement statement = prepare("SELECT COUNT(*)", query, "");
			ResultSet result = statement.executeQuery();
			result.next();
			int count = result.getInt(1);
			statement.close();
			return count;
		} catch (Exception e) {
			// Any failure, such as an unknown query kind, is logged and reported as zero media.
			logger.error(e, e);
			return 0;
		}
	}

	public synchronized List<String> selectMedia(IQuery query, List<IACLItem> acl, int sort, boolean descending) {
		List<String> ids = new ArrayList<String>();
		try {
			open();
			PreparedStatement statement = prepare("SELECT ID", query, orderBy(sort, descending));
			ResultSet result = statement.executeQuery();
			while (result.next())
				ids.add(result.getString(1));
			statement.close();
		} catch (Exception e) {
			logger.error(e, e);
		}
		return ids;
	}

	public synchronized IMedia getMedia(int pos, IQuery query, List<IACLItem> acl, int sort, boolean descending) {
		try {
			open();
			// Picks the media at zero-based position pos in the sorted result by skipping pos rows
			// and fetching one. Pos 3 gives "OFFSET 3 ROWS FETCH NEXT 1 ROWS ONLY", which is the
			// fourth media; a position past the end makes readMedia return null.
			PreparedStatement statement = prepare("SELECT *", query, orderBy(sort, descending) + " OFFSET " + pos
					+ " ROWS FETCH NEXT 1 ROWS ONLY");
			IMedia media = readMedia(statement);
			statement.close();
			return media;
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	public synchronized IMedia getMedia(String id) {
		try {
			open();
			// Looks the row up directly by its primary key, bypassing the query conversion.
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + tableName + " WHERE ID = ?");
			statement.setString(1, id);
			IMedia media = readMedia(statement);
			statement.close();
			return media;
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	/**
	 * The distinct values of the meta among the matching media, in ascending order; a missing value
	 * is a NullValue.
	 */
	public synchronized List<Object> getDistinctMeta(IQuery query, int meta, List<IACLItem> acl, boolean distinct) {
		List<Object> values = new ArrayList<Object>();
		try {
			open();
			String column = column(meta);
			// DISTINCT together with ORDER BY on the same column returns each stored value once,
			// in ascending order.
			PreparedStatement statement = prepare("SELECT DISTINCT " + column, query, " ORDER BY " + column);
			ResultSet result = statement.executeQuery();
			while (result.next()) {
				Object value = result.getObject(1);
				// JDBC returns BIGINT as Long and TIMESTAMP as Timestamp. These are turned back
				// into the Integer and Date types that the media use, so they compare equal to the
				// values from getMetaAsInteger and getMetaAsDate.
				if (value == null)
					value = new NullValue();
				else if (value instanceof Long)
					value = Integer.valueOf(((Long) value).intValue());
				else if (value instanceof Timestamp)
					value = new Date(((Timestamp) value).getTime());
				values.add(value);
			}
			statement.close();
		} catch (Exception e) {
			logger.error(e, e);
		}
		return values;
	}

	/**
	 * Creates an empty media of the library's kind, which the row then fills.
	 */
	protected IMedia createMedia(String id) {
		try {
			// The media class needs an accessible no-argument constructor, and any failure becomes
			// an IllegalStateException. The id is not used here; readMedia sets it afterwards.
			return mediaClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private IMedia readMedia(PreparedStatement statement) throws Exception {
		ResultSet result = statement.executeQuery();
		// Only the first row is read, and an empty result gives null.
		if (!result.next())
			return null;
		String id = result.getString("ID");
		IMedia media = createMedia(id);
		if (media instanceof AbstractSQLMedia) {
			AbstractSQLMedia sqlMedia = (AbstractSQLMedia) media;
			// Only an AbstractSQLMedia receives the id, the owning library and the DATA
			// properties; other media types receive just the meta values.
			sqlMedia.setId(id);
			sqlMedia.setLibrary(this);
			String data = result.getString("DATA");
			if (data != null)
				sqlMedia.data.load(new StringReader(data));
		}
		for (int meta : DATE_METAS) {
			Timestamp value = result.getTimestamp("M" + meta);
			if (value != null)
				media.setMeta(meta, new Date(value.getTime()));
		}
		for (int meta : INT_METAS) {
			// getLong returns 0 for SQL NULL, so wasNull tells a stored zero from a missing value.
			// The long is narrowed to int on the way in.
			long value = result.getLong("M" + meta);
			if (!result.wasNull())
				media.setMeta(meta, (int) value);
		}
		for (int meta : TEXT_METAS) {
			String value = result.getString("M" + meta);
			if (value != null)
				media.setMeta(meta, value);
		}
		return media;
	}

	/**
	 * Marks every media, so that deleteMarkedEntries removes those that a refresh did not save
	 * again.
	 */
	public synchronized void markEntriesForUpdate() throws SQLException {
		open();
		Statement statement = connection.createStatement();
		// Every row gets MARKED = 1, and saveMediaToDerby writes it back to 0 for each row saved
		// afterwards.
		statement.executeUpdate("UPDATE " + tableName + " SET MARKED = 1");
		statement.close();
	}

	public synchronized void deleteMarkedEntries() throws SQLException {
		open();
		Statement statement = connection.createStatement();
		// Images are deleted first, while the marked rows still exist for the sub-select to find.
		statement.executeUpdate("DELETE FROM " + tableName + "_IMG WHERE ID IN (SELECT ID FROM " + tableName
				+ " WHERE MARKED = 1)");
		statement.executeUpdate("DELETE FROM " + tableName + " WHERE MARKED = 1");
		statement.close();
		notifyLibraryContentUpdateListeners();
	}

	/**
	 * Saves the meta values of the media in its row, a new row when isNew; a media without an id
	 * gets one. The media then belongs to this library.
	 */
	public synchronized void saveMediaToDerby(IMedia media, boolean isNew) throws SQLException {
		open();
		AbstractSQLMedia sqlMedia = media instanceof AbstractSQLMedia ? (AbstractSQLMedia) media : null;
		if (sqlMedia != null && sqlMedia.getId() == null)
			sqlMedia.setId(UUID.randomUUID().toString());
		// Year, month and day are derived from the date on every save, using the default time
		// zone. Calendar months count from 0, hence the +1, so the third month is stored as 3.
		Date date = media.getMetaAsDate(1);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			media.setMeta(2, calendar.get(Calendar.YEAR));
			media.setMeta(6, calendar.get(Calendar.MONTH) + 1);
			media.setMeta(7, calendar.get(Calendar.DAY_OF_MONTH));
		}
		// The columns come from a HashMap, so their order is not fixed. The same list drives both
		// the SQL text and the binding, which keeps each "?" paired with its value.
		Map<String, Object> values = new HashMap<String, Object>();
		for (int meta : DATE_METAS) {
			Date value = media.getMetaAsDate(meta);
			values.put("M" + meta, value == null ? null : new Timestamp(value.getTime()));
		}
		for (int meta : INT_METAS) {
			Integer value = media.getMetaAsInteger(meta);
			// The Integer is widened to Long to match the BIGINT columns.
			values.put("M" + meta, value == null ? null : Long.valueOf(value));
		}
		for (int meta : TEXT_METAS)
			values.put("M" + meta, media.getMetaAsString(meta));
		// Only the last name of the path is stored, and full text search matches against it.
		values.put("FILENAME", media.getAbsolutePath() == null ? null : FilenameUtils.getName(media.getAbsolutePath()));
		// DATETEXT holds the text of Date.toString, so full text search can match the words of the
		// date.
		values.put("DATETEXT", date == null ? null : date.toString());
		StringWriter data = new StringWriter();
		try {
			if (sqlMedia != null)
				sqlMedia.data.store(data, null);
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
		values.put("DATA", data.toString());
		// Writing MARKED = 0 clears the mark left by markEntriesForUpdate, so the saved row
		// survives deleteMarkedEntries.
		values.put("MARKED", Integer.valueOf(0));

		List<String> columns = new ArrayList<String>(values.keySet());
		StringBuilder sql = new StringBuilder();
		// Parameter 1 is always the ID, and column values start at 2. With the 22 columns
		// collected above, INSERT has 23 placeholders and UPDATE has 24, the last one bound to the
		// WHERE ID.
		if (isNew) {
			sql.append("INSERT INTO ").append(tableName).append(" (ID");
			for (String column : columns)
				sql.append(", ").append(column);
			sql.append(") VALUES (?");
			for (int i = 0; i < columns.size(); i++)
				sql.append(", ?");
			sql.append(")");
		} else {
			sql.append("UPDATE ").append(tableName).append(" SET ID = ?");
			for (String column : columns)
				sql.append(", ").append(column).append(" = ?");
			sql.append(" WHERE ID = ?");
		}
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		statement.setString(1, media.getId());
		for (int i = 0; i < columns.size(); i++) {
			Object value = values.get(columns.get(i));
			if (value == null)
				statement.setNull(i + 2, sqlType(columns.get(i)));
			else
				statement.setObject(i + 2, value);
		}
		if (!isNew)
			statement.setString(columns.size() + 2, media.getId());
		statement.executeUpdate();
		statement.close();
		if (sqlMedia != null)
			sqlMedia.setLibrary(this);
	}

	private static int sqlType(String column) {
		// Only names of the form "M" plus digits map to a meta number. Other names get -1 and fall
		// through to VARCHAR.
		int meta = column.matches("M\\d+") ? Integer.parseInt(column.substring(1)) : -1;
		if (contains(DATE_METAS, meta))
			return Types.TIMESTAMP;
		if (contains(INT_METAS, meta))
			return Types.BIGINT;
		return Types.VARCHAR;
	}

	/**
	 * Stores the image of a definition of the media; null removes it.
	 */
	public synchronized void setImage(IMedia media, int definition, byte[] image) {
		try {
			open();
			// Deleting first lets a new image replace an existing one, since (ID, DEF) is the key
			// and a plain insert would collide.
			PreparedStatement delete = connection.prepareStatement("DELETE FROM " + tableName
					+ "_IMG WHERE ID = ? AND DEF = ?");
			delete.setString(1, media.getId());
			delete.setInt(2, definition);
			delete.executeUpdate();
			delete.close();
			if (image != null) {
				PreparedStatement insert = connection.prepareStatement("INSERT INTO " + tableName
						+ "_IMG (ID, DEF, DATA) VALUES (?, ?, ?)");
				insert.setString(1, media.getId());
				insert.setInt(2, definition);
				insert.setBytes(3, image);
				insert.executeUpdate();
				insert.close();
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * The stored image of a definition of the media, or null.
	 */
	public synchronized byte[] getImage(IMedia media, int definition) {
		try {
			open();
			PreparedStatement statement = connection.prepareStatement("SELECT DATA FROM " + tableName
					+ "_IMG WHERE ID = ? AND DEF = ?");
			statement.setString(1, media.getId());
			statement.setInt(2, definition);
			ResultSet result = statement.executeQuery();
			// No stored image for that definition gives null.
			byte[] image = result.next() ? result.getBytes(1) : null;
			statement.close();
			return image;
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		List<IMedia> added = new ArrayList<IMedia>();
		// Media are added one at a time, so the library's listeners are told once per media.
		for (IMedia m : media)
			added.add(addMedia(m, monitor));
		return added;
	}

	public IMedia addMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		// With isNew set to true a row is inserted, and a media whose id already has a row fails
		// on the primary key, with the exception reaching the caller.
		saveMediaToDerby(media, true);
		notifyLibraryContentUpdateListeners();
		return media;
	}

	/**
	 * Saves the media, then tells their listeners and the library's.
	 */
	public void saveMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		// All rows are written before any listener is told, so every listener sees the complete
		// batch.
		for (IMedia m : media)
			saveMediaToDerby(m, false);
		for (IMedia m : media) {
			if (m instanceof AbstractMedia)
				((AbstractMedia) m).notifyListeners();
		}
		notifyLibraryContentUpdateListeners();
	}

	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		List<IMedia> list = new ArrayList<IMedia>();
		list.add(media);
		saveMedia(list, monitor);
	}

	public synchronized void deleteMedia(List<String> ids, IProgressMonitor monitor) throws Exception {
		open();
		for (String id : ids) {
			// For each id, the image rows are deleted before the media row; an unknown id deletes
			// nothing.
			for (String table : new String[] { tableName + "_IMG", tableName }) {
				PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table + " WHERE ID = ?");
				statement.setString(1, id);
				statement.executeUpdate();
				statement.close();
			}
		}
		// Listeners are told once for the whole list rather than once per id.
		notifyLibraryContentUpdateListeners();
	}

	public void deleteMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		List<String> ids = new ArrayList<String>();
		ids.add(media.getId());
		deleteMedia(ids, monitor);
	}

}
