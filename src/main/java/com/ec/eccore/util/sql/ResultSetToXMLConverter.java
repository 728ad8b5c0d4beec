/*
 * Converts a JDBC result set into a dom4j XML document in one of two layouts: a recordset layout
 * with column metadata followed by rows of indexed col_id/value pairs, or an object layout with a
 * class description followed by one object element per row. Callers first call setResultSet, then
 * optionally set key columns, meta attributes (editable, unit or arbitrary) and a
 * column-to-property mapper, and finally call toXML. Both layouts walk the result set forward with
 * rs.next, so one result set yields one document. Per-column meta attributes live in
 * metaAttributeMap and are merged into the column descriptions. Each row also gets an identifier
 * built from its column values through Base64.encode.
 */
package com.ec.eccore.util.sql;

import com.ec.eccore.util.Base64;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ResultSetToXMLConverter implements Serializable {


    private static final Logger log = Logger.getLogger(ResultSetToXMLConverter.class);

    /**
     * Format selectors accepted by toXML(int): 0 gives the recordset layout, 1 gives the object
     * layout.
     */
    public static final int XML_RECORDSET=0;
    public static final int XML_DATA=1;
    /**
     * Holds property names for the object layout, compared with the mapped names. When empty,
     * every non-CLOB column joins the row id. The recordset layout ignores it.
     */
    private Set primaryKey = new HashSet();
    private ResultSet rs;
    private String recordSetId;
    private String recordSetLabel;
    private String recordSetType;
    /**
     * Maps an attribute name to a map from column key to value. The recordset layout looks values
     * up by raw column name, and the object layout by mapped column label.
     */
    private HashMap<String,Map<String,String>> metaAttributeMap = new HashMap();

    /**
     * The default mapper is the identity, so property names equal the column labels until
     * setColumnToPropertyMapper replaces it.
     */
    private ColumnToPropertyNameMapper columnToPropertyMapper =
           new ColumnToPropertyNameMapper(){
                @Override
                public String getPropertyName(String dbColumnName) {
                    return dbColumnName;
                }

                @Override
                public String getDBColumnName(String propertyName) {
                    return propertyName;
                } 

            };

    /**
     * Uses the recordset layout directly, without the deprecation warning that
     * toXML(XML_RECORDSET) logs.
     */
    public Document toXML() throws SQLException {
        return toRecordSetXML();
    }


    /**
     * Any version other than XML_RECORDSET or XML_DATA is rejected with an SQLException before the
     * result set is touched.
     */
    public Document toXML(int version) throws SQLException {
        if(version==XML_RECORDSET) {
            log.warn("Called with deprecated format version.");
            return toRecordSetXML();
        }
        else if(version==XML_DATA)
            return toObjectXML();
        else {
            log.fatal("Called with unsupported record set format.");
            throw new SQLException("No such record set format.");
        }
    }

    /**
     * Requires setResultSet to have been called first, because the metadata and rows both come
     * from rs.
     */
    protected Document toRecordSetXML() throws SQLException {

        ResultSetMetaData md = rs.getMetaData();
        int cols = md.getColumnCount();

        Element elmRecordSet = DocumentHelper.createElement("recordset");
        Element elmRecordSetID = DocumentHelper.createElement("recordset_id");
        elmRecordSet.add(elmRecordSetID);
        elmRecordSetID.setText(recordSetId);
        if(recordSetLabel!=null){
            Element elmRecordSetLabel = DocumentHelper.createElement("label_id");
            elmRecordSet.add(elmRecordSetLabel);
            elmRecordSetLabel.setText(recordSetLabel);
        }
        if(recordSetType!=null){
            Element elmRecordSetType = DocumentHelper.createElement("type");
            elmRecordSet.add(elmRecordSetType);
            elmRecordSetType.setText(recordSetType);
        }
        Element elmMetadata = DocumentHelper.createElement("metadata");
        elmRecordSet.add(elmMetadata);
        for(int i=1;i<=cols;i++){
            Element elmMetadataCol = DocumentHelper.createElement("col");
            elmMetadata.add(elmMetadataCol);
            Element elmMetadataColID = DocumentHelper.createElement("col_id");
            elmMetadataCol.add(elmMetadataColID);
            // The 1-based index prefix keeps ids distinct when names repeat; for example, column 2
            // named NAME becomes "2_NAME". Row cells below reuse the same id.
            elmMetadataColID.setText(i + "_" + md.getColumnName(i));
            Element elmMetadataColLabelID = DocumentHelper.createElement("label_id");
            elmMetadataCol.add(elmMetadataColLabelID);
            elmMetadataColLabelID.setText(md.getColumnLabel(i));

            // Meta attributes are matched by raw column name here, whereas addMetaAttribute fills
            // defaults by column label and the object layout matches by mapped label.
            String columnName = md.getColumnName(i);

            Iterator ite = metaAttributeMap.entrySet().iterator();

            while(ite.hasNext()){

                Map.Entry metaAttrEntry = (Map.Entry) ite.next();
                String attrName = (String) metaAttrEntry.getKey();

                if(log.isDebugEnabled())
                    log.debug("Attr name: " + attrName);

                Map map = (Map)metaAttrEntry.getValue();
                String attrValue = (String) map.get(columnName);

                if(attrValue!=null){
                    if(log.isDebugEnabled())
                        log.debug("Setting attr: " + columnName + ", " + attrName + ", " + attrValue);

                    // The attribute name is used directly as the child element's tag name.
                    Element elmTmp = DocumentHelper.createElement(attrName);
                    elmMetadataCol.add(elmTmp);
                    elmTmp.setText(attrValue);
                }
            }
        }
        Element elmData = DocumentHelper.createElement("data");
        elmRecordSet.add(elmData);
        Base64 base64 = new Base64();
        // Row numbers start at 1 and increase once per fetched row.
        int row=1;

        while(rs.next()){
            Element elmDataRow = DocumentHelper.createElement("row");
            elmData.add(elmDataRow);
            Element elmDataRowID = DocumentHelper.createElement("row_id");
            elmDataRowID.setText(Integer.toString(row++));
            elmDataRow.add(elmDataRowID);

            // Unlike the object layout, this row key takes every column, whatever primaryKey
            // holds, keyed by the indexed column id.
            HashMap<String, String> rowpk = new HashMap<String, String>();
            for(int i=1;i<=cols;i++){
                Element elmDataRowCol = DocumentHelper.createElement("col");
                elmDataRow.add(elmDataRowCol);
                Element elmDataRowColID = DocumentHelper.createElement("col_id");
                elmDataRowCol.add(elmDataRowColID);
		 String indexedColumnName = i + "_" + md.getColumnName(i);
                elmDataRowColID.setText(indexedColumnName);
                Element elmDataRowColValue = DocumentHelper.createElement("value");
                elmDataRowCol.add(elmDataRowColValue);
                // A SQL NULL yields a null string here, and that null is also stored in the row
                // key.
                String columnValue = rs.getString(i);
                elmDataRowColValue.setText(columnValue);
		 rowpk.put(indexedColumnName, columnValue);
            }
            Element elmDataRowPK = DocumentHelper.createElement("row_pk");
            try {
                elmDataRowPK.setText(base64.encode(rowpk));
            } catch (IOException e) {
                // An encoding failure is rethrown as SQLException, so callers only handle the
                // declared exception type.
                throw new SQLException(e);
            }
            elmDataRow.add(elmDataRowPK);
        }

        return DocumentHelper.createDocument(elmRecordSet);
    }

    public Document toObjectXML() throws SQLException {

        if(log.isDebugEnabled()) {

            log.debug("Number of attributes set  :" + metaAttributeMap.size());
            log.debug("Number of primary keys set:" + primaryKey.size());
        }


        try {
            ResultSetMetaData md = rs.getMetaData();
            int cols = md.getColumnCount();
            // The root element is data. The class description is its first child, and each row's
            // object element is appended after it as a sibling.
            Element elmData = DocumentHelper.createElement("data");
            Element elmClass = DocumentHelper.createElement("class");
            elmData.add(elmClass);
            elmClass.addAttribute("name",recordSetId);
            if(recordSetLabel!=null)
                elmClass.addAttribute("viewlabel",recordSetLabel);
            if(recordSetType!=null) {
                elmClass.addAttribute("datatype",recordSetType);
            }
            String datatype;
            for(int i=1;i<=cols;i++){

                Element elmProperty = DocumentHelper.createElement("property");
                elmClass.add(elmProperty);
                // The label is passed through the mapper. Rows use the same mapping, so meta
                // attribute keys and primaryKey entries must use the mapped names.
                String columnLabel =  columnToPropertyMapper.getPropertyName(md.getColumnLabel(i));
                elmProperty.addAttribute("name",columnLabel);
                datatype = getECDatatypeFromResultSet(md.getColumnType(i));
                elmProperty.addAttribute("datatype", datatype);

                Iterator ite = metaAttributeMap.entrySet().iterator();

                while(ite.hasNext()){

                    Map.Entry metaAttrEntry = (Map.Entry) ite.next();
                    String attrName = (String) metaAttrEntry.getKey();

                    if(log.isDebugEnabled())
                    log.debug("Attr name: " + attrName);

                    Map map = (Map)metaAttrEntry.getValue();
                    if(log.isDebugEnabled()) {
                        for (Object o : map.keySet()) {
                            log.debug("col: '" + o + "', '" + columnLabel + "', " + map.get(columnLabel));
                        }
                    }
                    // The lookup uses the mapped label; a meta attribute added under any other key
                    // never matches this column.
                    String attrValue = (String) map.get(columnLabel);

                    if(attrValue!=null){
                        if(log.isDebugEnabled())
                            log.debug("Setting attr: " + columnLabel + ", " + attrName + ", " + attrValue);

                        elmProperty.addAttribute(attrName,attrValue);
                    }
                }
            }
            Base64 base64 = new Base64();
            // One formatter serves all rows. It writes no fraction of a second and no zone,
            // formatting in the JVM default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            // Sets a fetch-size hint of 100 rows before iteration starts.
            rs.setFetchSize(100);
            while(rs.next()){

                Element elmObject = DocumentHelper.createElement("object");
                elmData.add(elmObject);
                elmObject.addAttribute("name",this.recordSetId);
                // Each object, and each property below, is marked unchanged on output.
                elmObject.addAttribute("status","unchanged");
                Element elmObjectId = DocumentHelper.createElement("id");
                elmObject.add(elmObjectId);
                HashMap<String, String> rowpk = new HashMap<String, String>();

                for(int i=1;i<=cols;i++){

                    Element elmProperty = DocumentHelper.createElement("property");
                    elmObject.add(elmProperty);
                    String id = columnToPropertyMapper.getPropertyName(md.getColumnLabel(i));
                    String value=null;

                    // Only the CLOB branch clears this flag, so CLOB columns never take part in
                    // the row id.
                    boolean isKeyCandidate=true;
                    switch(md.getColumnType(i)){
                        case Types.VARCHAR:
                        case Types.CHAR:
                        case Types.NVARCHAR:
                        case Types.INTEGER:
                        case Types.TINYINT:
                        case Types.SMALLINT:
                        case Types.BIGINT:
                        case Types.BIT:
                            // Text, integer and bit columns are read as strings; a SQL NULL leaves
                            // value null, which is later written as an empty datavalue.
                            value= rs.getString(i);
                            break;
                        case Types.NULL:
                            // Columns reported as Types.NULL get the literal text "NULL" rather
                            // than an empty value.
                            value="NULL";
                            break;
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                        case Types.FLOAT:
                        case Types.REAL:
                            value= rs.getString(i);
                            // Stopping on wasNull keeps the null value out of the indexOf checks
                            // below.
                            if( rs.wasNull())
                                break;
                            // Exponent notation is rewritten as a plain decimal. For example,
                            // "1.5E3" parses to 1500.0 and formats as "1500", and "1.25E-2"
                            // becomes "0.0125". The separator is forced to '.', the pattern has no
                            // grouping, and up to 38 fraction digits are kept. Precision is that
                            // of a double.
                            if(value.indexOf("e")>=0 || value.indexOf("E")>=0) {
                                if (log.isDebugEnabled())
                                    log.debug("Scientific numeric value: " + value);
                                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                                decimalFormatSymbols.setDecimalSeparator('.');
                                DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                                decimalFormat.applyPattern("0.######################################");
                                double dValue = Double.parseDouble(value);
                                value = decimalFormat.format(dValue);
                                if (log.isDebugEnabled())
                                    log.debug("Numeric value: " + value);
                            }
                            break;
                        case Types.TIME:
                        case Types.DATE:
                        case Types.TIMESTAMP:
                            // TIME and DATE columns are also read through getTimestamp, so each
                            // one is written in the same full date-time pattern.
                            Date date = rs.getTimestamp(i);
                            if(date!=null){
                                value=dateFormat.format(date);
                            }
                            break;
                        case Types.CLOB:
                            isKeyCandidate=false;
                            // Starts empty, so a NULL CLOB is written as an empty string rather
                            // than being omitted.
                            value = "";
                            Clob clob = rs.getClob(i);
                            if( ! rs.wasNull()){
                                StringWriter writer = new StringWriter();
                                try {
                                    // Reads the character stream in 4096-character chunks until
                                    // read returns -1. The readers are closed by
                                    // try-with-resources before the finally block runs.
                                    try ( Reader clobReader = clob.getCharacterStream();
                                          LineNumberReader reader = new LineNumberReader(clobReader) ) {
                                        char[] buf = new char[4096];
                                        int len;
                                        while((len = reader.read(buf))>=0){
                                            writer.write(buf,0,len);
                                        }
                                        value = writer.toString();
                                    }
                                }
                                finally {
                                    // Frees the CLOB even when reading throws, after the stream
                                    // has been closed.
                                    clob.free();
                                }
                            }
                            break;
                        // Unlisted types leave value null, so they are written empty and enter
                        // the key as null.
                        default:
				log.warn("Object type not handled: (" + Types.DATE + ") " + md.getColumnType(i) + ", " + md.getColumnTypeName(i));
                    }

                    elmProperty.addAttribute("name",id);
                    elmProperty.addAttribute("status","unchanged");
                    // Null and empty values both end up as datavalue="", so the output cannot tell
                    // them apart.
                    if(value==null)
                        elmProperty.addAttribute("datavalue","");
                    else
                        elmProperty.addAttribute("datavalue",value);

                    // With no key columns configured, every candidate column is added. Otherwise
                    // only listed ids are added, and listed names that match no column are
                    // ignored.
                    if(isKeyCandidate){
                        if(primaryKey.isEmpty()){
                            rowpk.put(id, value);
                        } else if(primaryKey.contains(id)){
                            rowpk.put(id, value);
                        }
                    }
                }

                // A single key column is written as plain text. If that column is missing from the
                // result set, or is a CLOB, rowpk.get returns null and the id is left empty.
                if(primaryKey.size()==1)
                    elmObjectId.setText(Objects.toString(rowpk.get(primaryKey.iterator().next()), ""));
                else {
                    // Zero or several key columns give an encoded map. For example, with
                    // primaryKey {A, B}, the two-entry map {A, B} is encoded; with an empty
                    // primaryKey, all non-CLOB columns are encoded.
                    elmObjectId.setText(base64.encode(rowpk));
                }
            }
            return DocumentHelper.createDocument(elmData);
        } catch (IOException e) {
            if(log.isDebugEnabled())
                log.debug("Got an exception: " + e.getMessage(),e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Gives the datatype attribute of the class description. Type codes not listed, such as
     * SMALLINT, BIT or NVARCHAR, fall through to STRING.
     */
    private String getECDatatypeFromResultSet(int columnType) {
        String ecDatatype;
        switch (columnType) {
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.FLOAT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.BIGINT:
                ecDatatype = "NUMBER";
                break;
            case Types.CLOB:
                ecDatatype = "BOOLEAN";
                break;
            case Types.TIMESTAMP:
            case Types.DATE:
            case Types.TIME:
                ecDatatype = "DATE";
                break;
            case Types.VARCHAR:
            case Types.CHAR:
            default:
                ecDatatype = "STRING";
        }
        return ecDatatype;
    }
    /**
     * Specify the columns which together make up the primary key. <b>Note:</b> If
     * this argument is not specified, all columns will be added as primary key columns.
     */
    public void setPrimaryKey(Set pk){
        // Replaces the previous key set and copies the elements into the converter's own set, so
        // later changes to the caller's set are not seen.
        this.primaryKey.clear();
        this.primaryKey.addAll(pk);
    }

    /**
     * Specify the columns which together make up the primary key.
     */
    public void addPrimaryKey(String colId){
        // Adds to any keys already set; the key set is never cleared here, including between
        // result sets.
        this.primaryKey.add(colId);
    }

    /**
     * Specify which properties are editable.
     */
    public void setEditable(Set editable){
        // A null set is ignored. Each listed property gets the meta attribute editable=yes, with
        // no default applied to the other columns.
        if(editable==null)
            return;
        try {
            for (Iterator it = editable.iterator(); it.hasNext();) {
                String property = (String) it.next();
                this.addMetaAttribute(property,"editable","yes");
            }
        } catch (SQLException e) {
            log.fatal("Got an exception setting editable properties: " + e.getMessage(),e);
        }
    }

    /**
     * Specify the units of columns.
     */
    public void setUnit(Properties unit){
        try {
            for(Enumeration enumeration = unit.keys();enumeration.hasMoreElements(); ){
                String property = (String) enumeration.nextElement();
                // Each key, which must be a String, gets a unit attribute carrying its property
                // value.
                this.addMetaAttribute(property,"unit",unit.getProperty(property));
            }
        } catch (SQLException e) {
            log.fatal("Got an exception setting unit properties: " + e.getMessage(),e);
        }
    }

    /**
     * Set the ResultSet which should be converted to XML.
     */
    public void setResultSet(ResultSet res, String name){
         // Passes a null type, so neither layout writes a type element or datatype attribute.
         setResultSet(res,name,null);
    }

    /**
     * Set the ResultSet which should be converted to XML.
     */
    public void setResultSet(ResultSet res, String name, String type){
        // Only the result set, id and type are replaced. Key columns, meta attributes and the
        // mapper carry over to the next conversion.
        this.rs = res;
        recordSetId = name;
        this.recordSetType = type;
    }

    /**
     * Add meta information for the columns.
     */
    public void addMetaAttribute(String colId, String name, String value, String defaultValue) throws SQLException {

        if(log.isDebugEnabled())
            log.debug("Adding meta attribute: " + colId + ", " + name + ", " + value + ", " + defaultValue);

        // A map is created per attribute name on first use. The default is applied only at that
        // moment, so a default passed in later calls for the same name is ignored.
        Map<String, String> map = metaAttributeMap.get(name);
        if(map==null){

            map = new HashMap();
            if(defaultValue!=null){
                // Fill default values
                ResultSetMetaData md = rs.getMetaData();
                int cols = md.getColumnCount();

                for(int i=1;i<=cols;i++){
                    // For example, on a first call ("PRICE", "unit", "EUR", "-") over columns A,
                    // PRICE and C, the map becomes {A:"-", PRICE:"EUR", C:"-"}.
                    map.put(md.getColumnLabel(i),defaultValue);
                }
            }
        }
        // The explicit value overwrites any default for that column, and a repeated colId keeps
        // only the last value.
        map.put(colId,value);
        this.metaAttributeMap.put(name, map);
    }

    public void addMetaAttribute(String colId, String name, String value) throws SQLException {

        // With a null default, only the given column gets the attribute and the result set is not
        // consulted.
        addMetaAttribute(colId, name, value, null);
    }

    public void setColumnToPropertyMapper(ColumnToPropertyNameMapper columnToPropertyMapper) {
        // The mapper affects only the object layout's property names and key matching; the
        // recordset layout never calls it.
        this.columnToPropertyMapper = columnToPropertyMapper;
    }
}
