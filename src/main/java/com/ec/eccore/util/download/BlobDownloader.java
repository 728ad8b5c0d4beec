/*
 * Streams one BLOB value, picked from a class's database view by that class's key values, to an
 * output stream as a forced file download. init must run first. It strips the prefixes from the
 * parameter names and reads the class name, the blob function and the response settings. It then
 * looks up the class's key columns and view name in the class metadata and builds a parameterised
 * select, kept in query, with its ordered values in queryParams. writeContent calls
 * getInputStream, which runs that select, loads the bytes into memory and copies them to the
 * caller's stream, while the header getters read the fields init set.
 */
package com.ec.eccore.util.download;

import com.ec.eccore.util.security.validation.TextValidator;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to stream blob content back to the
 * browser, for example forcing the internet browser to download
 * the content as a file (especially when content-type and
 * content-disposition has been set to force downloads).
 * <p>
 * The blob content is read from the view of the given class.
 */
public class BlobDownloader implements IStreamingDownloadContent {
	
	/**
	 * Parameter names are matched only after removeParameterPrefixes has cut everything up to the
	 * last dot and upper-cased the rest.
	 */
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String BLOB_FUNCTION = "BLOB_FUNCTION";
	public static final String HTTP_RESPONSE_MAX_AGE = "HTTP_RESPONSE_MAX_AGE";
	public static final String HTTP_RESPONSE_FILENAME_EXTENSION = "HTTP_RESPONSE_FILENAME_EXTENSION";
	public static final String HTTP_RESPONSE_FILENAME = "HTTP_RESPONSE_FILENAME";
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Holds the prefix-stripped parameters; init later looks up each key column's value here by
	 * column name.
	 */
	private Map<String,String> parameters = null;
	private String className = null;
	private String blobFunction = null;
	private String query = null;
	private List<String> queryParams = null;
	/**
	 * Stays 0 without an HTTP_RESPONSE_MAX_AGE parameter, giving "max-age=0".
	 */
	private int httpResponseMaxAge = 0;
	private String httpResponseFilenameExtension = "txt";
	private String httpResponseFilename = "EnergyComponent";
	
	@Override
	public String getCacheControl() throws DownloadContentException {
		return "max-age=" + httpResponseMaxAge;
	}

	@Override
	public String getContentDisposition() throws DownloadContentException {
		// Example: HTTP_RESPONSE_FILENAME=report with no extension parameter gives report.txt;
		// adding HTTP_RESPONSE_FILENAME_EXTENSION=pdf gives report.pdf.
		return IDownloadContent.attachment(httpResponseFilename + "." + httpResponseFilenameExtension);
	}

	@Override
	public String getContentType() throws DownloadContentException {
		// application/octet-stream will force the browser to download the content.
		return "application/octet-stream";
	}

	@Override
	public void cleanup() {
	}
	
	@Override
	public void writeContent(OutputStream os) throws DownloadContentException {
		// getInputStream returns null when the select matches no row, which is reported below as
		// missing content.
		InputStream is = getInputStream();
		if (is == null) {
			throw new DownloadContentException("No blob content found for class '" + className + "' with the given key parameters.");
		}
		try {
			int nextByte;
			// Copies one byte per call; read returns -1 only at the end of the stream.
			while ((nextByte = is.read()) != -1) {
				os.write(nextByte);
			}
		} catch (IOException e) {
			throw new DownloadContentException("Failed to read/write content of blob stream. ", e);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				// An exception thrown here replaces any exception already leaving the try block.
				throw new DownloadContentException("Failed to close blob stream. ", e);
			}
		}
	}

	@Deprecated
	@Override
	public InputStream getInputStream() throws DownloadContentException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InputStream is = null;
		try {
			log.debug("Preparing query: " + query);
			conn = ConnectionFactory.getConnection();
			stmt = conn.prepareStatement(query);
			// Values are bound in the order init appended their conditions, so parameter i+1 fills
			// the i-th placeholder; init must have run, or queryParams is still null.
			for (int i = 0; i < queryParams.size(); i++) {
				log.debug("Setting query parameter " + (i + 1) + ": " + queryParams.get(i));
				stmt.setString(i + 1, queryParams.get(i));
			}
			rs = stmt.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if (rs.next()) {
				Blob content = rs.getBlob("content");
				long length = rs.getLong("length");
				// The bytes are read here, before cleanUp closes the result set the BLOB belongs to.
				is = new ByteArrayInputStream(content.getBytes(1, (int) length));
				log.debug(length + " bytes loaded from blob.");
			}
		} catch (NamingException | SQLException e) {
			throw new DownloadContentException("Failed to get blob input stream. ", e);
		} finally {
			// Runs on both success and failure, after the bytes have been copied out of the BLOB.
			ConnectionFactory.cleanUp(conn, stmt, rs);
		}
		// Still null here when no row matched.
		return is;
	}
	
	/**
	 * Example: "form.p.class_name" becomes "CLASS_NAME", and "key" becomes "KEY"; entries with a
	 * null name are dropped. If two names reduce to the same key, the one met later in the map's
	 * iteration order wins.
	 */
	public static Map<String,String> removeParameterPrefixes(Map<String,String> parameterMap) {
		Map<String,String> trimmedParameterMap = new HashMap<String,String>();
		for (Entry<String,String> entry : parameterMap.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if (name != null) {
				int dotPos = name.lastIndexOf('.');
				if (dotPos >= 0) {
					name = name.substring(dotPos + 1);
				}
				trimmedParameterMap.put(name.toUpperCase(), value); // Convert name to uppercase!
			}
		}
		return trimmedParameterMap;
	}

	@Override
	public void init(Map<String, String> parameterMap) throws DownloadContentException {
		parameters = removeParameterPrefixes(parameterMap);
		
		// Read the known parameters.
		for (Entry<String,String> entry : parameters.entrySet()) {
			String value = entry.getValue();
			// Names outside these cases are skipped here but stay in parameters, where the
			// key-value lookup below finds them.
			switch (entry.getKey()) {
				case CLASS_NAME:
					className = value;
					break;
				case BLOB_FUNCTION:
					blobFunction = value;
					break;
				case HTTP_RESPONSE_MAX_AGE:
					// A non-numeric value makes Integer.parseInt throw NumberFormatException
					// rather than DownloadContentException.
					httpResponseMaxAge = Integer.parseInt(value);
					break;
				case HTTP_RESPONSE_FILENAME_EXTENSION:
					httpResponseFilenameExtension = value;
					break;
				case HTTP_RESPONSE_FILENAME:
					httpResponseFilename = value;
					break;
			}
		}
		// Checked after the loop, so the order of the incoming parameters does not matter.
		if (className == null) {
			throw new DownloadContentException("Missing mandatory parameter '" + CLASS_NAME + "'.");
		}
		if (blobFunction == null) {
			throw new DownloadContentException("Missing mandatory parameter '" + BLOB_FUNCTION + "'.");
		}
		// The function or column name is put into the query text, so it must be a plain SQL name.
		if (!TextValidator.isValidSqlFunctionName(blobFunction)) {
			throw new DownloadContentException("Invalid parameter '" + BLOB_FUNCTION + "'.");
		}

		// Derive the key columns and the view name of the class from the class metadata.
		String classKeySql =
			"select * from" +
			" (" +
			"    select EcDp_ClassMeta.getClassViewName(a.class_name) as view_name," +
			"a.class_name, a.attribute_name, adb.db_sql_syntax as column_name, a.data_type, ap.sort_order as dao_sort_order" +
			"     from class_attribute a, class_attr_db_mapping adb, class_attr_presentation ap" +
			"     where adb.class_name=a.class_name" +
			"     and adb.attribute_name=a.attribute_name" +
			"     and ap.class_name = a.class_name" +
			"     and ap.attribute_name = a.attribute_name" +
			"     and a.is_key='Y'" +
			"     UNION ALL" +
			"     select EcDp_ClassMeta.getClassViewName(r.to_class_name) as view_name," +
			"r.to_class_name as class_name, r.role_name||'_ID' as attribute_name, rdb.db_sql_syntax as column_name, 'STRING' as data_type, rdb.sort_order as dao_sort_order" +
			"     from class_relation r, class_rel_db_mapping rdb" +
			"     where rdb.to_class_name = r.to_class_name" +
			"     and rdb.role_name = r.role_name" +
			"     and r.is_key='Y'" +
			" \t UNION ALL" +
			" \t select EcDp_ClassMeta.getClassViewName(class_name) as view_name," + 
			"     class_name," +
			"     'DAYTIME' as attribute_name," +
			"     'DAYTIME' as column_name," +
			"     'DATE' as data_type," +
			"     100 as dao_sort_order" +
			"     from " +
			"     class c" +
			"     where " +
			"     c.time_scope_code='VERSIONED'" +
			"   )" +
			" where class_name=? order by dao_sort_order";
		// Map is used to hold column names and the syntax used to be able to read it if it has date format
		Map<String,String> keyNamesSyntax = new HashMap<String,String>();
		// Taken from the first row only; every row passes the same class_name filter.
		String viewName = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			log.debug("Starting to load class key information from database for class " + className + " using query " + classKeySql + ".");
			conn = ConnectionFactory.getConnection();
			stmt = conn.prepareStatement(classKeySql);
			stmt.setString(1, className.toUpperCase());
			rs = stmt.executeQuery();
			while (rs.next()) {
				String columnName = rs.getString("column_name");
				String dataType = rs.getString("data_type");
				// Non-date keys bind the text value directly.
				String sqlSyntax = "?";
				if (viewName == null) {
					viewName = rs.getString("view_name");
				}
				if ("DATE".equals(dataType)) {
					// DATE keys, including the DAYTIME column added for versioned classes, expect
					// text of the form year-month-day, a literal T, then a 24-hour time.
					sqlSyntax = "to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss')";
				}
				// A column name returned twice keeps the syntax of its last row.
				keyNamesSyntax.put(columnName, sqlSyntax);
			}
		} catch (SQLException | NamingException e) {
			throw new DownloadContentException("Failed to find class keys for '" + className + "'. ", e);
		} finally {
			ConnectionFactory.cleanUp(conn, stmt, rs);
			log.debug("Done loading class key information from database.");
		}
		List<String> paramValues = new ArrayList<String>();
		StringBuilder blobQuery = new StringBuilder();
		// Example: with blob function DOC, view V and keys CODE and DAYTIME this builds "select
		// dbms_lob.getlength(DOC) as length,DOC as content from V where CODE=? and
		// DAYTIME=to_date(?,...)".
		blobQuery.append("select dbms_lob.getlength(").append(blobFunction).append(") as length,")
			.append(blobFunction).append(" as content from ").append(viewName).append(" where ");
		boolean firstParam = true;
		// HashMap iteration order sets the order of the conditions; paramValues is filled in the
		// same loop, so each value stays aligned with its placeholder.
		for (Entry<String,String> keyNamesSyntaxEntry : keyNamesSyntax.entrySet()) {
			String keyName = keyNamesSyntaxEntry.getKey();
			// Looked up by the column name in the upper-cased, prefix-stripped parameters, so the
			// request must send a parameter named after each key column.
			String value = parameters.get(keyName);
			if (value == null) {
				throw new DownloadContentException("Missing class key parameter '" + keyName + "'.");
			}
			paramValues.add(value);
			if (firstParam) {
				firstParam = false;
			} else {
				blobQuery.append(" and ");
			}
			// The query parameter has the same name as the key column.
			blobQuery.append(keyName).append('=').append(keyNamesSyntaxEntry.getValue());
		}
		// getInputStream reads these two fields, so it only works after init has returned
		// normally.
		query = blobQuery.toString();
		queryParams = paramValues;
		log.debug("Done building blob query: " + query);
	}

}
